/*
 * Declares the DAUERSIGNAL table, alias DASI, in the area "bewohner", with one designation column
 * of up to 60 characters. That designation also serves as the object's display text.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;

/**
 * Dauersignal (dauerhafter Hinweis), das Bewohnern zugeordnet wird.
 */
public class Dauersignal extends BusinessObject
{
	public static final String DAUERSIGNAL = "DAUERSIGNAL";
	public static final String DASI_BEZEICHNUNG = "DASI_BEZEICHNUNG";

	public Dauersignal()
	{
		super();
	}

	public Dauersignal(Long pId)
	{
		super(pId);
	}

	protected Dauersignal(Dauersignal pDauersignal)
	{
		super(pDauersignal);
	}

	@Override
	public Object clone()
	{
		return new Dauersignal(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		TableDescription lTable = new TableDescription(DAUERSIGNAL, (StatPflegeRechte) null, "bewohner", "onlyItem.dauersignal");
		lTable.setAlias("DASI");
		lTable.setCorrespondingClass(Dauersignal.class);
		lTable.addColumn(new ColumnDescription(DASI_BEZEICHNUNG, lTable, false, 60, String.class, true));
		return lTable;
	}

	public String getBezeichnung()
	{
		return (String) getValue(DASI_BEZEICHNUNG);
	}

	@Override
	public String toString()
	{
		// Falls back to the inherited text while the designation is null, for example on an object
		// with nothing set yet.
		return getBezeichnung() != null ? getBezeichnung() : super.toString();
	}
}
