/*
 * Maps the CLIENT_VERWAHRGELD table, where each row links one resident to the Verwahrgeldkasse
 * that holds their Verwahrgeld. Values are stored and read through getValue and setValue under the
 * column name constants. The table description puts a unique key on the resident column, so a
 * resident has at most one such row. getVerwahrgeldBeziehung loads that row by resident.
 * cloneFuerBewohner copies a row for another resident and keeps the Kasse.
 */
package dan.stammdaten.businessObjects;

import dan.database.QueryDefinition;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.database.metaData.UniqueKeyDescription;
import dan.shared.StatPflegeRechte;
import dan.util.DanUtil;

import java.util.ArrayList;

/**
 * Zuordnung eines Bewohners zu der Verwahrgeldkasse, ueber die sein Verwahrgeld gebucht wird.
 */
public class VerwahrgeldBeziehung extends BusinessObject
{
	/**
	 * Table and column names; the accessors below use them as keys into the stored values.
	 */
	public static final String CLIENT_VERWAHRGELD = "CLIENT_VERWAHRGELD";
	public static final String CLVW_PERSCLIENT_ID = "CLVW_PERSCLIENT_ID";
	public static final String CLVW_VWKA_ID = "CLVW_VWKA_ID";

	public VerwahrgeldBeziehung()
	{
		super();
	}

	public VerwahrgeldBeziehung(Long pId)
	{
		super(pId);
	}

	protected VerwahrgeldBeziehung(VerwahrgeldBeziehung pBeziehung)
	{
		super(pBeziehung);
	}

	@Override
	public Object clone()
	{
		// Goes through the protected copy constructor so the copy has the subclass type, which
		// cloneFuerBewohner relies on when it casts.
		return new VerwahrgeldBeziehung(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		// Access is tied to the resident personal-data right, whereas the Kasse and booking tables
		// pass no right.
		TableDescription lTable = new TableDescription(CLIENT_VERWAHRGELD, StatPflegeRechte.TAB_BEWOHNER_PERS_DATEN, "bewohner", "onlyItem.verwahrgeldBeziehung");
		lTable.setAlias("CLVW");
		lTable.setCorrespondingClass(VerwahrgeldBeziehung.class);
		// The unique key on the resident column allows at most one row per resident;
		// getVerwahrgeldBeziehung depends on this when it takes only the first result.
		UniqueKeyDescription lKey = new UniqueKeyDescription();
		lKey.addColumnName(CLVW_PERSCLIENT_ID);
		lTable.addUniqueKey(lKey);
		lTable.addColumn(new ColumnDescription(CLVW_PERSCLIENT_ID, lTable, false, 15, Bewohner.class, true));
		lTable.addColumn(new ColumnDescription(CLVW_VWKA_ID, lTable, true, 15, Verwahrgeldkasse.class, "label.verwahrgeldkasse"));
		return lTable;
	}

	/**
	 * Kopie fuer den Bewohner pNeuerBewohner (gleiche Kasse); ist es ein anderer Bewohner, ohne Id.
	 * @param pAlterBewohner Bewohner der Beziehung
	 * @param pNeuerBewohner Bewohner der Kopie
	 */
	public Object cloneFuerBewohner(Bewohner pAlterBewohner, Bewohner pNeuerBewohner)
	{
		VerwahrgeldBeziehung lKopie = (VerwahrgeldBeziehung) clone();
		// The transaction identification is kept only when both residents are non-null and their
		// ids are equal by DanUtil.equals. For example, resident 7 to resident 7 keeps it, while 7
		// to 9, or null on either side, clears it.
		if (pNeuerBewohner == null || pAlterBewohner == null || !DanUtil.equals(pNeuerBewohner.getId(), pAlterBewohner.getId()))
		{
			lKopie.setTransactionIdentification(null);
		}
		// The new resident is set only after the comparison, so the check above sees the arguments
		// and not the copy's state.
		lKopie.setBewohner(pNeuerBewohner);
		return lKopie;
	}

	public Bewohner getBewohner()
	{
		return (Bewohner) getValue(CLVW_PERSCLIENT_ID);
	}

	public void setBewohner(Bewohner pBewohner)
	{
		setValue(CLVW_PERSCLIENT_ID, pBewohner);
	}

	public Verwahrgeldkasse getVerwahrgeldkasse()
	{
		return (Verwahrgeldkasse) getValue(CLVW_VWKA_ID);
	}

	public void setVerwahrgeldkasse(Verwahrgeldkasse pKasse)
	{
		setValue(CLVW_VWKA_ID, pKasse);
	}

	/** Die Verwahrgeldbeziehung des Bewohners oder null. */
	public static VerwahrgeldBeziehung getVerwahrgeldBeziehung(Bewohner pBewohner) throws Exception
	{
		QueryDefinition lQuery = new QueryDefinition(VerwahrgeldBeziehung.class);
		// The where clause is built from the resident object itself through formatWhereLong on the
		// resident column.
		lQuery.setWhereClause(BusinessObjectUtil.getFormat().formatWhereLong(CLVW_PERSCLIENT_ID, pBewohner));
		ArrayList<VerwahrgeldBeziehung> lListe = lQuery.executeQuery();
		// An empty result gives null; otherwise the first row is returned, which the unique key
		// makes the only one.
		return lListe.isEmpty() ? null : lListe.get(0);
	}
}
