/*
 * Maps CLIENT_AERZTE, the link rows between a Bewohner and an Arzt carrying a family-doctor flag
 * and a timestamp. Accessors read and write the two references, and queryAerzteBeziehungen loads
 * all links of one resident in a fixed order.
 */
package dan.stammdaten.businessObjects;

import dan.database.QueryDefinition;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;
import dan.util.DanDate;

import java.util.ArrayList;

/**
 * Arzt eines Bewohners; einer davon kann der Hausarzt sein.
 */
public class ArztBeziehung extends BusinessObject
{
	public static final String CLIENT_AERZTE = "CLIENT_AERZTE";
	public static final String CLAE_PERSCLIENT_ID = "CLAE_PERSCLIENT_ID";
	public static final String CLAE_PERSARZT_ID = "CLAE_PERSARZT_ID";
	public static final String IST_HAUSARZT_KZ = "IST_HAUSARZT_KZ";
	public static final String CLAE_ZZ_TIMESTAMP = "CLAE_ZZ_TIMESTAMP";
	public static final String CLAE_ID = "CLAE_ID";

	public ArztBeziehung()
	{
		super();
	}

	public ArztBeziehung(Long pId)
	{
		super(pId);
	}

	protected ArztBeziehung(ArztBeziehung pArztBeziehung)
	{
		super(pArztBeziehung);
	}

	@Override
	public Object clone()
	{
		return new ArztBeziehung(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		TableDescription lTable = new TableDescription(CLIENT_AERZTE, StatPflegeRechte.TAB_BEWOHNER_AERZTE, "bewohner", "onlyItem.arztBeziehung");
		ColumnDescription lColumn = null;
		lTable.setAlias("CLAE");
		lTable.setCorrespondingClass(ArztBeziehung.class);
		lTable.addColumn(new ColumnDescription(CLAE_PERSCLIENT_ID, lTable, false, 15, Bewohner.class, true));
		lTable.addColumn(new ColumnDescription(CLAE_PERSARZT_ID, lTable, false, 15, Arzt.class, true));
		lColumn = new ColumnDescription(IST_HAUSARZT_KZ, lTable, false, Boolean.class, true);
		// A new link is not the family doctor unless the flag is set explicitly.
		lColumn.setDefaultValue(Boolean.FALSE);
		lTable.addColumn(lColumn);
		lColumn = new ColumnDescription(CLAE_ZZ_TIMESTAMP, lTable, true, DanDate.class, true);
		// The timestamp column gets setZeitSpeichern(true), as the time-of-death column in
		// Aufnahmehistorie does.
		lColumn.setZeitSpeichern(true);
		lTable.addColumn(lColumn);
		return lTable;
	}

	public void setBewohner(Bewohner pBewohner)
	{
		setValue(CLAE_PERSCLIENT_ID, pBewohner);
	}

	public Arzt getArzt()
	{
		return (Arzt) getValue(CLAE_PERSARZT_ID);
	}

	public void setArzt(Arzt pArzt)
	{
		setValue(CLAE_PERSARZT_ID, pArzt);
	}

	public boolean isHausarzt()
	{
		// Comparing with Boolean.TRUE makes a null flag read as false.
		return Boolean.TRUE.equals(getValue(IST_HAUSARZT_KZ));
	}

	/** Alle Arztbeziehungen des Bewohners, der Hausarzt zuerst. */
	public static ArrayList<ArztBeziehung> queryAerzteBeziehungen(Long pBewohnerId) throws Exception
	{
		QueryDefinition lQuery = new QueryDefinition(ArztBeziehung.class);
		// Filters by the raw resident id, so callers need no loaded Bewohner object.
		lQuery.setWhereClause(BusinessObjectUtil.getFormat().formatWhereLong(CLAE_PERSCLIENT_ID, pBewohnerId));
		// Descending on the flag puts the family doctor ahead of the others; CLAE_ID then keeps
		// the remaining rows in the same order from call to call.
		lQuery.setOrderByClause(" ORDER BY " + IST_HAUSARZT_KZ + " DESC, " + CLAE_ID);
		return lQuery.executeQuery();
	}
}
