/*
 * Declares the EINRICHTUNGSKENNUNGEN table, alias EIKE, in the area "qualitaetsindikatoren". It
 * holds a facility code of up to 20 characters and a designation of up to 50.
 * queryEinrichtungskennungen lists one Mandant's codes in sorted order. toString shows the code
 * alone.
 */
package dan.stammdaten.businessObjects;

import dan.database.QueryDefinition;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;

import java.util.ArrayList;

/**
 * Einrichtungskennung (Einrichtungs-ID) fuer die Qualitaetsindikatoren eines Mandanten.
 */
public class Einrichtungskennung extends BusinessObject
{
	public static final String EINRICHTUNGSKENNUNGEN = "EINRICHTUNGSKENNUNGEN";
	public static final String EIKE_KENNUNG = "EIKE_KENNUNG";
	public static final String EIKE_BEZEICHNUNG = "EIKE_BEZEICHNUNG";

	public Einrichtungskennung()
	{
		super();
	}

	public Einrichtungskennung(Long pId)
	{
		super(pId);
	}

	protected Einrichtungskennung(Einrichtungskennung pObject)
	{
		super(pObject);
	}

	@Override
	public Object clone()
	{
		return new Einrichtungskennung(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		TableDescription lTable = new TableDescription(EINRICHTUNGSKENNUNGEN, (StatPflegeRechte) null, "qualitaetsindikatoren", "onlyItem.einrichtungskennung");
		lTable.setAlias("EIKE");
		lTable.setCorrespondingClass(Einrichtungskennung.class);
		lTable.addColumn(new ColumnDescription(EIKE_KENNUNG, lTable, false, 20, String.class, "label.einrichtungskennung"));
		lTable.addColumn(new ColumnDescription(EIKE_BEZEICHNUNG, lTable, true, 50, String.class, "label.bezeichnung"));
		return lTable;
	}

	public String getKennung()
	{
		return (String) getValue(EIKE_KENNUNG);
	}
	/** Alle Einrichtungskennungen des Mandanten (null: aktueller Mandant), nach Kennung sortiert. */

	public static ArrayList<Einrichtungskennung> queryEinrichtungskennungen(Mandant pMandant) throws Exception
	{
		QueryDefinition lQuery = new QueryDefinition(Einrichtungskennung.class);
		// formatWhereMandant restricts the rows to pMandant. It is the only filter.
		lQuery.setWhereClause(BusinessObjectUtil.getFormat().formatWhereMandant(Einrichtungskennung.class, pMandant));
		// The sort is on the String column, so the codes order as text rather than as numbers.
		lQuery.setOrderByClause(" ORDER BY " + EIKE_KENNUNG);
		return lQuery.executeQuery();
	}

	@Override
	public String toString()
	{
		// The designation is never part of the text. A null code falls back to the inherited
		// toString.
		Object lWert = getValue(EIKE_KENNUNG);
		return lWert != null ? lWert.toString() : super.toString();
	}
}
