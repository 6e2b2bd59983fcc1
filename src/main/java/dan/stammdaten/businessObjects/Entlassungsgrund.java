/*
 * Describes one discharge reason as a business object. The static getTableDescription builds the
 * ENTLASSUNGSGRUENDE table metadata with a name column and a Boolean facility-change flag, and the
 * instance methods read those columns back through getValue. Instances are copied only through the
 * protected copy constructor that clone calls.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;

/**
 * Grund einer Entlassung; ggf. ein Wechsel in eine andere Einrichtung.
 */
public class Entlassungsgrund extends BusinessObject
{
	public static final String ENTLASSUNGSGRUENDE = "ENTLASSUNGSGRUENDE";
	public static final String ENGR_BEZEICHNUNG = "ENGR_BEZEICHNUNG";
	public static final String ENGR_EINRICHTUNGSWECHSEL_KZ = "ENGR_EINRICHTUNGSWECHSEL_KZ";

	public Entlassungsgrund()
	{
		super();
	}

	public Entlassungsgrund(Long pId)
	{
		super(pId);
	}

	protected Entlassungsgrund(Entlassungsgrund pObject)
	{
		super(pObject);
	}

	@Override
	public Object clone()
	{
		return new Entlassungsgrund(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		TableDescription lTable = new TableDescription(ENTLASSUNGSGRUENDE, (StatPflegeRechte) null, "bewohner", "onlyItem.entlassungsgrund");
		ColumnDescription lColumn;
		lTable.setAlias("ENGR");
		lTable.setCorrespondingClass(Entlassungsgrund.class);
		lTable.addColumn(new ColumnDescription(ENGR_BEZEICHNUNG, lTable, false, 50, String.class, "label.bezeichnung"));
		// The flag column gets Boolean.FALSE as its declared default before it is added. It uses
		// the label-key constructor form without a length, unlike the 50-wide text column above.
		lColumn = new ColumnDescription(ENGR_EINRICHTUNGSWECHSEL_KZ, lTable, false, Boolean.class, "label.entlassungsgrund.einrichtungswechsel");
		lColumn.setDefaultValue(Boolean.FALSE);
		lTable.addColumn(lColumn);
		return lTable;
	}

	/**
	 * Returns the raw column value cast to Boolean, so the result is null whenever getValue yields
	 * null. Unboxing it directly in a condition would then throw NullPointerException.
	 */
	public Boolean isEinrichtungswechsel()
	{
		return (Boolean) getValue(ENGR_EINRICHTUNGSWECHSEL_KZ);
	}

	@Override
	public String toString()
	{
		Object lWert = getValue(ENGR_BEZEICHNUNG);
		return lWert != null ? lWert.toString() : super.toString();
	}
}
