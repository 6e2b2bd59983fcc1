/*
 * Declares the DOKUMENTENART table, alias DOAR, in the area "bewohner", with one designation
 * column 60 characters wide. A setter writes that designation.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;

/**
 * Art eines Dokuments in der Fristenverwaltung.
 */
public class Dokumentenart extends BusinessObject
{
	public static final String DOKUMENTENART = "DOKUMENTENART";
	public static final String DOAR_BEZEICHNUNG = "DOAR_BEZEICHNUNG";

	public Dokumentenart()
	{
		super();
	}

	public Dokumentenart(Long pId)
	{
		super(pId);
	}

	protected Dokumentenart(Dokumentenart pDokumentenart)
	{
		super(pDokumentenart);
	}

	@Override
	public Object clone()
	{
		return new Dokumentenart(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		TableDescription lTable = new TableDescription(DOKUMENTENART, (StatPflegeRechte) null, "bewohner", "onlyItem.dokumentenart");
		lTable.setAlias("DOAR");
		lTable.setCorrespondingClass(Dokumentenart.class);
		lTable.addColumn(new ColumnDescription(DOAR_BEZEICHNUNG, lTable, false, 60, String.class, true));
		return lTable;
	}

	/**
	 * The class offers only this setter; reading goes through getValue(DOAR_BEZEICHNUNG). The
	 * column is declared 60 characters wide.
	 */
	public void setBezeichnung(String pBezeichnung)
	{
		setValue(DOAR_BEZEICHNUNG, pBezeichnung);
	}
}
