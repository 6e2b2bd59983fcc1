/*
 * Keeps snapshots of a person's history-relevant fields. HISTORIEN_SPALTEN pairs each history
 * column with its PERSONEN source column. The Person constructor copies the current values through
 * those pairs, and getTableDescription derives each history column's type and width from the same
 * pairs. queryHistorie returns all snapshots of one person ordered by id.
 */
package dan.stammdaten.businessObjects;

import dan.database.QueryDefinition;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;
import dan.util.DanDate;

import java.util.ArrayList;

/**
 * Stand der historienrelevanten Daten einer Person (Name, Anschrift, Geburtsdatum, Handzeichen)
 * zum Zeitpunkt einer Aenderung; der Zeitpunkt steht in HPER_TIMESTAMP.
 */
public class PersonenHistorie extends BusinessObject
{
	public static final String PERSONEN_HISTORIE = "PERSONEN_HISTORIE";
	public static final String HPER_ID = "HPER_ID";
	public static final String HPER_PERS_ID = "HPER_PERS_ID";

	/** Historienspalte -> Spalte in PERSONEN */
	private static final String[][] HISTORIEN_SPALTEN = {
		{"HPER_NACHNAME", "PERS_NACHNAME"},
		{"HPER_VORNAME", "PERS_VORNAME"},
		{"HPER_STRASSE", "PERS_STRASSE"},
		{"HPER_POSTLEITZAHL", "PERS_POSTLEITZAHL"},
		{"HPER_ORT", "PERS_ORT"},
		{"HPER_GEBURTSDATUM", "PERS_GEBURTSDATUM"},
		{"HPER_HANDZEICHEN", "PERS_HANDZEICHEN"}};

	public PersonenHistorie()
	{
		super();
	}

	public PersonenHistorie(Long pId)
	{
		super(pId);
	}

	protected PersonenHistorie(PersonenHistorie pHistorie)
	{
		super(pHistorie);
	}

	/** Neuer Historieneintrag mit dem aktuellen Stand der Person. */
	protected PersonenHistorie(Person pPerson)
	{
		super();
		// The person itself is stored as the reference. Each listed value is then taken from the
		// person by column name.
		setValue(HPER_PERS_ID, pPerson);
		for (String[] lSpalte : HISTORIEN_SPALTEN)
		{
			setValue(lSpalte[0], pPerson.getValue(lSpalte[1]));
		}
	}

	@Override
	public Object clone()
	{
		return new PersonenHistorie(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		TableDescription lTable = new TableDescription(PERSONEN_HISTORIE, (StatPflegeRechte) null, "bewohner", "onlyItem.personenHistorie");
		lTable.setAlias("HPER");
		lTable.setCorrespondingClass(PersonenHistorie.class);
		lTable.addColumn(new ColumnDescription(HPER_PERS_ID, lTable, false, 15, Person.class, true));
		for (String[] lSpalte : HISTORIEN_SPALTEN)
		{
			// Each history column takes its type from the matching PERSONEN column. For example,
			// PERS_GEBURTSDATUM as a DanDate gives a DanDate column, and PERS_NACHNAME gives a
			// String column with the same field width.
			ColumnDescription lPersonSpalte = BusinessObject.getTableDescription(Person.class).getColumn(lSpalte[1]);
			if (lPersonSpalte.getDatentyp() == DanDate.class)
			{
				// Every history column is declared with the flag true, unlike the person
				// reference, so snapshots may hold empty fields.
				lTable.addColumn(new ColumnDescription(lSpalte[0], lTable, true, DanDate.class, true));
			}
			else
			{
				// Any non-date source column is declared as String here, whatever its own type.
				lTable.addColumn(new ColumnDescription(lSpalte[0], lTable, true, lPersonSpalte.getFieldWidth(), String.class, true));
			}
		}
		return lTable;
	}

	/** Alle Historieneintraege der Person, der aelteste zuerst. */
	public static ArrayList<PersonenHistorie> queryHistorie(Person pPerson) throws Exception
	{
		QueryDefinition lQuery = new QueryDefinition(PersonenHistorie.class);
		// This query runs without an explicit connection, using BusinessObjectUtil's formatter and
		// the parameterless executeQuery.
		lQuery.setWhereClause(BusinessObjectUtil.getFormat().formatWhereLong(HPER_PERS_ID, pPerson));
		lQuery.setOrderByClause(" ORDER BY " + HPER_ID);
		return lQuery.executeQuery();
	}
}
