/*
 * Links a resident to a Sozialamt as a KostentraegerBeziehung of the social-assistance kind. The
 * Sozialamt is held in CLKO_PERSKOST_ID and the file number in CLKO_VERSICH_NR_AZ.
 * querySozialamtBeziehungen uses those inherited columns to load a resident's links for a period,
 * joined with their Sozialamt.
 */
package dan.stammdaten.businessObjects;

import dan.database.QueryDefinition;
import dan.database.implementation.DatabaseFormatter;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;
import dan.util.DanDate;
import dan.util.KostentraegerArt;

import java.util.ArrayList;

/**
 * Beziehung eines Bewohners zum Sozialamt (Kostentraegerart Sozialhilfe) mit Aktenzeichen.
 */
public class SozialamtBeziehung extends KostentraegerBeziehung
{
	public SozialamtBeziehung()
	{
		super();
		// Only the no-argument constructor sets the social-assistance kind; an object built from
		// an id keeps whatever kind it is given later.
		setKostentraegerArt(KostentraegerArt.createSozialhilfeKostentraegerArt());
	}

	public SozialamtBeziehung(Long pId)
	{
		super(pId);
	}

	protected SozialamtBeziehung(SozialamtBeziehung pBeziehung)
	{
		super(pBeziehung);
	}

	@Override
	public Object clone()
	{
		return new SozialamtBeziehung(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		// The superclass helper builds the table with Sozialamt as the target type and
		// TAB_BEWOHNER_SOZIALAEMTER as the right.
		return getTableDescription(SozialamtBeziehung.class, Sozialamt.class, StatPflegeRechte.TAB_BEWOHNER_SOZIALAEMTER);
	}

	public Sozialamt getSozialamt()
	{
		return (Sozialamt) getValue(CLKO_PERSKOST_ID);
	}

	public void setSozialamt(Sozialamt pSozialamt)
	{
		setValue(CLKO_PERSKOST_ID, pSozialamt);
	}

	public String getAktenzeichen()
	{
		return (String) getValue(CLKO_VERSICH_NR_AZ);
	}

	public void setAktenzeichen(String pAktenzeichen)
	{
		setValue(CLKO_VERSICH_NR_AZ, pAktenzeichen);
	}

	/** Nicht stornierte Sozialamtbeziehungen des Bewohners, die den Zeitraum beruehren, mit Sozialamt. */
	public static ArrayList<SozialamtBeziehung> querySozialamtBeziehungen(Long pBewohnerId, DanDate pVon, DanDate pBis) throws Exception
	{
		DatabaseFormatter lFormat = BusinessObjectUtil.getFormat();
		QueryDefinition lQuery = new QueryDefinition(SozialamtBeziehung.class);
		// Joining on CLKO_PERSKOST_ID fetches the referenced Sozialamt in the same query as each
		// link.
		lQuery.addJoinQuery(CLKO_PERSKOST_ID, new QueryDefinition(Sozialamt.class));
		// The rows must belong to this resident, be of the social-assistance kind, have
		// CLKO_STORNIERT_KZ false, and have a validity period that falls in the range pVon to pBis
		// as built by formatWhereDateTimeBetween.
		lQuery.setWhereClause(lFormat.formatWhereLong(CLKO_PERSCLIENT_ID, pBewohnerId) + " AND "
						+ lFormat.formatWhereKostentraegerArt(KostentraegerArt.createSozialhilfeKostentraegerArt(), lQuery.getTableDescription().getColumn(CLKO_ART))
						+ " AND " + lFormat.formatWhereBoolean(CLKO_STORNIERT_KZ, Boolean.FALSE) + " AND "
						+ lFormat.formatWhereDateTimeBetween(SozialamtBeziehung.class, CLKO_GUELTIG_VON, CLKO_GUELTIG_BIS, pVon, pBis, false, true));
		// Ascending start dates return the links in chronological order.
		lQuery.setOrderByClause(" ORDER BY " + CLKO_GUELTIG_VON);
		return lQuery.executeQuery();
	}
}
