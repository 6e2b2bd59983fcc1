/*
 * Assigns a person to a named category. The PERSONEN_KATEGORIEN table holds a reference to the
 * person and a category text of up to 50 characters. toString shows that text so the object can be
 * displayed directly in lists.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;

/**
 * Kategorie, der eine Person (Adresse) zugeordnet ist.
 */
public class PersonenKategorie extends BusinessObject
{
	public static final String PERSONEN_KATEGORIEN = "PERSONEN_KATEGORIEN";
	public static final String PEKA_PERS_ID = "PEKA_PERS_ID";
	public static final String PEKA_KATEGORIE = "PEKA_KATEGORIE";

	public PersonenKategorie()
	{
		super();
	}

	public PersonenKategorie(Long pId)
	{
		super(pId);
	}

	protected PersonenKategorie(PersonenKategorie pObject)
	{
		super(pObject);
	}

	@Override
	public Object clone()
	{
		return new PersonenKategorie(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		TableDescription lTable = new TableDescription(PERSONEN_KATEGORIEN, (StatPflegeRechte) null, "bewohner", "onlyItem.personenKategorie");
		lTable.setAlias("PEKA");
		lTable.setCorrespondingClass(PersonenKategorie.class);
		lTable.addColumn(new ColumnDescription(PEKA_PERS_ID, lTable, false, 15, Person.class, true));
		// The label key is what the UI uses to caption this column.
		lTable.addColumn(new ColumnDescription(PEKA_KATEGORIE, lTable, false, 50, String.class, "label.kategorie"));
		return lTable;
	}

	@Override
	public String toString()
	{
		Object lWert = getValue(PEKA_KATEGORIE);
		// An object whose category is not set falls back to BusinessObject's toString instead of
		// printing null.
		return lWert != null ? lWert.toString() : super.toString();
	}
}
