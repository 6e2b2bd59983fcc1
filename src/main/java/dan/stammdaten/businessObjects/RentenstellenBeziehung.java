/*
 * Links a Bewohner to a Rentenstelle through the shared Kostentraeger relation. It uses the common
 * table description together with the Rentenstellen right and the Rentenstelle class.
 * getRentenstellenBeziehung finds the relation that is valid now.
 */
package dan.stammdaten.businessObjects;

import dan.database.QueryDefinition;
import dan.database.implementation.DatabaseFormatter;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;
import dan.util.KostentraegerArt;
import dan.util.Uhr;

import java.util.ArrayList;

/**
 * Beziehung eines Bewohners zu einer Rentenstelle (Kostentraegerart Rentenstelle).
 */
public class RentenstellenBeziehung extends KostentraegerBeziehung
{
	public RentenstellenBeziehung()
	{
		super();
		// Only the no-argument constructor sets the Rentenstelle Kostentraegerart; the id and copy
		// constructors do not set it.
		setKostentraegerArt(KostentraegerArt.createRentenstelleKostentraegerArt());
	}

	public RentenstellenBeziehung(Long pId)
	{
		super(pId);
	}

	protected RentenstellenBeziehung(RentenstellenBeziehung pBeziehung)
	{
		super(pBeziehung);
	}

	@Override
	public Object clone()
	{
		return new RentenstellenBeziehung(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		return getTableDescription(RentenstellenBeziehung.class, Rentenstelle.class, StatPflegeRechte.TAB_BEWOHNER_RENTENSTELLEN);
	}

	public Rentenstelle getRentenstelle()
	{
		// The Rentenstelle is kept in the shared Kostentraeger column CLKO_PERSKOST_ID and cast
		// here.
		return (Rentenstelle) getValue(CLKO_PERSKOST_ID);
	}

	public void setRentenstelle(Rentenstelle pRentenstelle)
	{
		setValue(CLKO_PERSKOST_ID, pRentenstelle);
	}

	/** Die heute gueltige, nicht stornierte Beziehung des Bewohners zur Rentenstelle oder null. */
	public static RentenstellenBeziehung getRentenstellenBeziehung(Long pBewohnerId, Long pRentenstelleId) throws Exception
	{
		DatabaseFormatter lFormat = BusinessObjectUtil.getFormat();
		QueryDefinition lQuery = new QueryDefinition(RentenstellenBeziehung.class);
		// Filters by Bewohner and Rentenstelle, leaves out cancelled rows, and requires a validity
		// range covering Uhr.getTime(). If several rows match, the descending start order returns
		// the one that began most recently.
		lQuery.setWhereClause(lFormat.formatWhereLong(CLKO_PERSCLIENT_ID, pBewohnerId) + " AND " + lFormat.formatWhereLong(CLKO_PERSKOST_ID, pRentenstelleId)
						+ " AND " + lFormat.formatWhereBoolean(CLKO_STORNIERT_KZ, Boolean.FALSE) + " AND "
						+ lFormat.formatWhereDateTimeBetween(RentenstellenBeziehung.class, CLKO_GUELTIG_VON, CLKO_GUELTIG_BIS, Uhr.getTime(), Uhr.getTime(), false, true));
		lQuery.setOrderByClause(" ORDER BY " + CLKO_GUELTIG_VON + " DESC");
		ArrayList<RentenstellenBeziehung> lListe = lQuery.executeQuery();
		return lListe.isEmpty() ? null : lListe.get(0);
	}
}
