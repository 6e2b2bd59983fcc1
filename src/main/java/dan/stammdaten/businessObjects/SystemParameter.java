/*
 * Stores named text settings in SYSTEMPARAMETER per Mandant, with an optional employee reference
 * in SYSP_USER_ID. Every lookup goes through query, which filters by name and optionally by
 * Mandant, then orders by SYSP_ID so that first can take the lowest id. getSystemParameterForSave
 * reuses or creates a row and sets its value without saving it. The typed setWert overloads and
 * getWert* getters all convert to and from the one text column.
 */
package dan.stammdaten.businessObjects;

import dan.application.Application;
import dan.database.DanConnection;
import dan.database.QueryDefinition;
import dan.database.implementation.DatabaseFormatter;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.IndexDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;
import dan.util.DanDate;

import java.util.ArrayList;

/**
 * Ein Systemparameter: Wert (Text) unter einer Bezeichnung, je Mandant (und ggf. je Benutzer).
 * Typisierte Werte werden als Text gespeichert: Zahlen dezimal, Wahrheitswerte als "1"/"0",
 * Datumswerte als "dd.MM.yyyy".
 */
public class SystemParameter extends BusinessObject
{
	public static final String SYSTEMPARAMETER = "SYSTEMPARAMETER";
	public static final String SYSP_ID = "SYSP_ID";
	public static final String SYSP_MAND_ID = "SYSP_MAND_ID";
	public static final String SYSP_BEZEICHNUNG = "SYSP_BEZEICHNUNG";
	public static final String SYSP_WERT = "SYSP_WERT";
	public static final String SYSP_USER_ID = "SYSP_USER_ID";

	/**
	 * getWertDanDate parses with this pattern, while setWert(DanDate) writes whatever toDateString
	 * produces.
	 */
	private static final String DATUMSFORMAT = "dd.MM.yyyy";

	public SystemParameter()
	{
		super();
	}

	public SystemParameter(Long pId)
	{
		super(pId);
	}

	protected SystemParameter(SystemParameter pParameter)
	{
		super(pParameter);
	}

	@Override
	public Object clone()
	{
		return new SystemParameter(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		TableDescription lTable = new TableDescription(SYSTEMPARAMETER, (StatPflegeRechte) null, "mandant", "onlyItem.systemparameter");
		lTable.setAlias("SYSP");
		lTable.setCorrespondingClass(SystemParameter.class);

		// The index covers name and Mandant, the two columns that query filters on.
		IndexDescription lIndex = new IndexDescription("SYSP_BEZ_IND");
		lIndex.addColumnName(SYSP_BEZEICHNUNG);
		lIndex.addColumnName(SYSP_MAND_ID);
		lTable.addIndex(lIndex);

		lTable.addColumn(new ColumnDescription(SYSP_BEZEICHNUNG, lTable, false, 100, String.class, true));
		lTable.addColumn(new ColumnDescription(SYSP_WERT, lTable, true, 254, String.class, true));
		// None of the lookups in this class filter on this employee column.
		lTable.addColumn(new ColumnDescription(SYSP_USER_ID, lTable, true, 15, Mitarbeiter.class, true));
		return lTable;
	}

	private static ArrayList<SystemParameter> query(String pBezeichnung, Mandant pMandant, boolean pNurMandant, DanConnection pDanConnection) throws Exception
	{
		DatabaseFormatter lFormat = pDanConnection.getDatabaseFormatter();
		// The column description of the name is handed to formatWhereString instead of the bare
		// column name.
		ColumnDescription lColumn = BusinessObject.getTableDescription(SystemParameter.class).getColumn(SYSP_BEZEICHNUNG);
		QueryDefinition lQuery = new QueryDefinition(SystemParameter.class);
		String lWhere = lFormat.formatWhereString(lColumn, pBezeichnung);
		// Without pNurMandant, rows of every Mandant match, so getParameter may return a row that
		// belongs to another Mandant.
		if (pNurMandant)
		{
			lWhere += " AND " + lFormat.formatWhereMandant(SystemParameter.class, pMandant, pDanConnection);
		}
		lQuery.setWhereClause(lWhere);
		// Ordering by SYSP_ID makes first return the smallest id; for example, rows 7 and 12 with
		// the same name yield row 7.
		lQuery.setOrderByClause(" ORDER BY " + SYSP_ID);
		return lQuery.executeQuery(pDanConnection);
	}

	private static SystemParameter first(ArrayList<SystemParameter> pList)
	{
		// An empty result yields null.
		return pList.isEmpty() ? null : pList.get(0);
	}

	/** Parameter mit der Bezeichnung, unabhaengig vom Mandanten (der aelteste zuerst); null, wenn keiner existiert. */
	public static SystemParameter getParameter(String pBezeichnung, DanConnection pDanConnection) throws Exception
	{
		return first(query(pBezeichnung, null, false, pDanConnection));
	}

	public static SystemParameter getParameter(String pBezeichnung) throws Exception
	{
		// Uses the application's default connection.
		return getParameter(pBezeichnung, Application.getInstance().getDanConnection());
	}

	public static SystemParameter getParameterForMand(Mandant pMandant, String pBezeichnung) throws Exception
	{
		return getParameterForMand(pMandant, pBezeichnung, Application.getInstance().getDanConnection());
	}

	/** Parameter des Mandanten (null: aktueller Mandant der Verbindung) mit der Bezeichnung; null, wenn keiner existiert. */
	public static SystemParameter getParameterForMand(Mandant pMandant, String pBezeichnung, DanConnection pDanConnection) throws Exception
	{
		return first(query(pBezeichnung, pMandant, true, pDanConnection));
	}

	public static SystemParameter getParameterForCurrentMand(String pBezeichnung) throws Exception
	{
		// A null Mandant is passed here and forwarded through to query.
		return getParameterForMand(null, pBezeichnung);
	}

	/**
	 * Liefert den Parameter des Mandanten (null = aktueller Mandant) mit dem neuen Wert zum Speichern;
	 * existiert er noch nicht, wird er neu angelegt.
	 */
	public static SystemParameter getSystemParameterForSave(Mandant pMandant, String pBezeichnung, String pWert) throws Exception
	{
		// The lookup runs on the application's default connection, not on one supplied by the
		// caller.
		SystemParameter lParameter = getParameterForMand(pMandant, pBezeichnung);
		if (lParameter == null)
		{
			lParameter = new SystemParameter();
			lParameter.setBezeichnung(pBezeichnung);
			// A new row is bound to the current Mandant when none is given, and to pMandant
			// otherwise, so the next lookup for the same Mandant finds it.
			if (pMandant == null)
			{
				lParameter.setCurrentMandant();
			}
			else
			{
				lParameter.setMandant(pMandant);
			}
		}
		// The value is set on the found or the new row, but nothing is written here; the caller
		// must save the returned object.
		lParameter.setWert(pWert);
		return lParameter;
	}

	public void setBezeichnung(String pBezeichnung)
	{
		setValue(SYSP_BEZEICHNUNG, pBezeichnung);
	}

	public String getBezeichnung()
	{
		return (String) getValue(SYSP_BEZEICHNUNG);
	}

	public String getWert()
	{
		return (String) getValue(SYSP_WERT);
	}

	public void setWert(String pWert)
	{
		setValue(SYSP_WERT, pWert);
	}

	public void setWert(Long pWert)
	{
		// Numbers are stored as decimal text, for example 42 becomes "42", and null clears the
		// value.
		setWert(pWert == null ? null : pWert.toString());
	}

	public void setWert(Integer pWert)
	{
		setWert(pWert == null ? null : pWert.toString());
	}

	public void setWert(Boolean pWert)
	{
		// true is stored as "1" and false as "0".
		setWert(pWert == null ? null : (pWert.booleanValue() ? "1" : "0"));
	}

	public void setWert(DanDate pWert)
	{
		setWert(pWert == null ? null : pWert.toDateString());
	}

	public Long getWertLong()
	{
		String lWert = getWert();
		// The text is trimmed before parsing, so " 42 " reads as 42; text that is not a number
		// makes Long.valueOf throw NumberFormatException.
		return lWert == null ? null : Long.valueOf(lWert.trim());
	}

	public Integer getWertInteger()
	{
		String lWert = getWert();
		// Parsed the same way as getWertLong, but it throws when the number lies outside the int
		// range.
		return lWert == null ? null : Integer.valueOf(lWert.trim());
	}

	public Boolean getWertBoolean()
	{
		String lWert = getWert();
		if (lWert == null)
		{
			return null;
		}
		// "1" and "true" in any letter case count as true, for example " TRUE " gives true; any
		// other text, including "0", gives false.
		return Boolean.valueOf("1".equals(lWert.trim()) || "true".equalsIgnoreCase(lWert.trim()));
	}

	public DanDate getWertDanDate() throws Exception
	{
		String lWert = getWert();
		// The trimmed text is parsed with DATUMSFORMAT.
		return lWert == null ? null : new DanDate(lWert.trim(), DATUMSFORMAT);
	}

	@Override
	public String toString()
	{
		// String concatenation turns missing values into the text "null", so an unset value shows
		// as "name=null".
		return getBezeichnung() + "=" + getWert();
	}
}
