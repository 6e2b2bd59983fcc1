/*
 * Describes the RC_KRITERIEN table, alias RCKR, in group risicare, with a numeric column and a
 * label column of length 254. clone keeps the type through the protected copy constructor, and
 * toString shows the label when it is set.
 */
package dan.stammdaten.businessObjects.risicare;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;
import dan.stammdaten.businessObjects.BusinessObject;

/**
 * Ein Risikokriterium des Programms Risicare je Mandant (Nummer und Bezeichnung).
 */
public class RCKriterium extends BusinessObject
{
	public static final String RC_KRITERIEN = "RC_KRITERIEN";
	public static final String RCKR_NUMMER = "RCKR_NUMMER";
	public static final String RCKR_BEZEICHNUNG = "RCKR_BEZEICHNUNG";

	public RCKriterium()
	{
		super();
	}

	public RCKriterium(Long pId)
	{
		super(pId);
	}

	protected RCKriterium(RCKriterium pObject)
	{
		super(pObject);
	}

	@Override
	public Object clone()
	{
		return new RCKriterium(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		TableDescription lTable = new TableDescription(RC_KRITERIEN, (StatPflegeRechte) null, "risicare", "onlyItem.rcKriterium");
		lTable.setAlias("RCKR");
		lTable.setCorrespondingClass(RCKriterium.class);
		// Number column of type Long and length 10, passed true in place of a label key.
		lTable.addColumn(new ColumnDescription(RCKR_NUMMER, lTable, false, 10, Long.class, true));
		lTable.addColumn(new ColumnDescription(RCKR_BEZEICHNUNG, lTable, false, 254, String.class, "label.bezeichnung"));
		return lTable;
	}

	@Override
	public String toString()
	{
		Object lWert = getValue(RCKR_BEZEICHNUNG);
		// A null label falls back to the base toString.
		return lWert != null ? lWert.toString() : super.toString();
	}
}
