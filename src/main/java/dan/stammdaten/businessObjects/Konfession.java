/*
 * Declares the lookup table KONFESSIONEN in group stammdaten with alias KONF and one 50-wide name
 * column labelled label.bezeichnung. toString uses that name as the display text.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;

/**
 * Konfession einer Person.
 */
public class Konfession extends BusinessObject
{
	public static final String KONFESSIONEN = "KONFESSIONEN";
	public static final String KONF_BEZEICHNUNG = "KONF_BEZEICHNUNG";

	public Konfession()
	{
		super();
	}

	public Konfession(Long pId)
	{
		super(pId);
	}

	protected Konfession(Konfession pObject)
	{
		super(pObject);
	}

	@Override
	public Object clone()
	{
		return new Konfession(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		TableDescription lTable = new TableDescription(KONFESSIONEN, (StatPflegeRechte) null, "stammdaten", "onlyItem.konfession");
		lTable.setAlias("KONF");
		lTable.setCorrespondingClass(Konfession.class);
		lTable.addColumn(new ColumnDescription(KONF_BEZEICHNUNG, lTable, false, 50, String.class, "label.bezeichnung"));
		return lTable;
	}

	@Override
	public String toString()
	{
		Object lWert = getValue(KONF_BEZEICHNUNG);
		// Prints the stored name through its own toString. When getValue yields null,
		// BusinessObject.toString is used instead, as in Familienstand and Entlassungsgrund.
		return lWert != null ? lWert.toString() : super.toString();
	}
}
