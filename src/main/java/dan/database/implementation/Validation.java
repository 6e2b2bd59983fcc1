/*
 * Static checks run before business objects are saved, plus helpers that build SQL conditions for
 * such checks. validate walks the non-standard columns, fills defaults for new objects and rejects
 * missing or invalid values. It then checks unique keys against the database and finally calls the
 * table's own validator. Each database check ends in rowExists, which runs SELECT 1 ... LIMIT 1 on
 * a where clause assembled as text. The remaining helpers check single fields and Fibu account
 * numbers, and test whether changed columns carry a relevance flag.
 */
package dan.database.implementation;

import dan.application.Application;
import dan.database.DanConnection;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.IndexColumnDescription;
import dan.database.metaData.TableDescription;
import dan.database.metaData.UniqueKeyDescription;
import dan.database.metaData.Validator;
import dan.exceptionHandling.database.DanFieldValidationException;
import dan.exceptionHandling.database.DanRowValidationException;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.BusinessObjectUtil;
import dan.stammdaten.businessObjects.Person;
import dan.stammdaten.businessObjects.TransactionParameter;
import dan.util.DanDate;
import dan.util.DanUtil;
import dan.util.Money;
import dan.util.Prozentsatz;

import java.awt.GraphicsEnvironment;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;

/**
 * Pruefungen vor dem Speichern (Pflichtfelder, Breiten, Grenzen, erlaubte Werte, eindeutige
 * Schluessel, Validator der Tabelle) und Hilfen fuer Pruefabfragen.
 */
public class Validation
{
	private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

	private Validation()
	{
	}

	/**
	 * Prueft das Objekt gegen die Beschreibung der Tabelle und ruft den Validator der Tabelle.
	 * Neue Objekte erhalten vorher die Standardwerte der Spalten, deren Wert fehlt.
	 */
	public static void validate(DanConnection pDanConnection, TableDescription pTable, BusinessObject pBO, TransactionParameter pTransPara, DatabaseFormatter pFormat) throws Exception
	{
		// An object without an id counts as new: every column is checked and defaults are applied.
		// For existing objects, only columns the object holds a value for are checked.
		boolean lNeu = pBO.getId() == null;
		for (ColumnDescription lColumn : pTable.getColumnsWithoutStandardColumns())
		{
			String lName = lColumn.getName();
			if (!lNeu && !pBO.hasValue(lName))
			{
				continue;
			}
			Object lValue = pBO.getValue(lName);
			// A default is used only for new objects and is written back to the object.
			if (lValue == null && lNeu && lColumn.getDefaultValue() != null)
			{
				lValue = lColumn.getDefaultValue();
				pBO.setValue(lName, lValue);
			}
			// Blank strings count as missing for the null check, but the object keeps the blank
			// string.
			if (lValue instanceof String && ((String)lValue).trim().isEmpty())
			{
				lValue = null;
			}
			if (lValue == null)
			{
				if (!lColumn.canBeNull())
				{
					throw new DanFieldValidationException(DanFieldValidationException.MISSING_VALUE, lColumn, pBO);
				}
				continue;
			}
			if (!isGueltig(lColumn, lValue, pFormat))
			{
				throw new DanFieldValidationException(DanFieldValidationException.INVALID_VALUE, lColumn, pBO);
			}
		}
		// Unique keys are checked only after all column checks pass, and the table validator runs
		// last.
		validateTableUniqueKeys(lNeu, pDanConnection, pTable, pBO, pFormat);
		Validator lValidator = pTable.getValidator();
		if (lValidator != null)
		{
			lValidator.validate(pDanConnection, pTable, pBO, pTransPara);
		}
	}

	/** Breite, Grenzen und erlaubte Werte */
	private static boolean isGueltig(ColumnDescription pColumn, Object pValue, DatabaseFormatter pFormat)
	{
		// Width is measured on the stored form returned by toDatabaseValue. Example: with field
		// width 10, a value whose stored form has 11 characters fails.
		if (pValue instanceof String)
		{
			Object lGespeichert = pColumn.toDatabaseValue(pValue);
			if (lGespeichert != null && ((String)lGespeichert).length() > pColumn.getFieldWidth())
			{
				return false;
			}
		}
		// Numbers, Money and Prozentsatz are compared as doubles against inclusive limits, and a
		// missing limit imposes no bound. Example: min 0, max 100 accepts 100 and rejects 100.5.
		Double lZahl = toDouble(pValue);
		if (lZahl != null)
		{
			Double lMin = toDouble(pColumn.getMinimumLimit());
			Double lMax = toDouble(pColumn.getMaximumLimit());
			if ((lMin != null && lZahl.doubleValue() < lMin.doubleValue()) || (lMax != null && lZahl.doubleValue() > lMax.doubleValue()))
			{
				return false;
			}
		}
		// If a set of allowed values is defined, the value must be contained in it according to
		// its contains method.
		return pColumn.getAllowedValues() == null || pColumn.getAllowedValues().contains(pValue);
	}

	/**
	 * Any other type yields null, which turns off the limit check for that value.
	 */
	private static Double toDouble(Object pValue)
	{
		if (pValue instanceof Number)
		{
			return Double.valueOf(((Number)pValue).doubleValue());
		}
		if (pValue instanceof Money)
		{
			return Double.valueOf(((Money)pValue).getWert().doubleValue());
		}
		if (pValue instanceof Prozentsatz)
		{
			return ((Prozentsatz)pValue).getSatz();
		}
		return null;
	}

	/**
	 * Prueft, ob die referenzierten Datensaetze der Fremdschluessel existieren.
	 */
	public static void validateForeignKeys(DanConnection pDanConnection, TableDescription pTable, BusinessObject pBO, DatabaseFormatter pFormat) throws Exception
	{
		// Only foreign-key columns whose value is a business object are checked; null and other
		// values pass.
		for (ColumnDescription lColumn : pTable.getColumnsWithoutStandardColumns())
		{
			Object lValue = pBO.getValue(lColumn.getName());
			if (lColumn.isForeignKey() && lValue instanceof BusinessObject)
			{
				TableDescription lZiel = ((BusinessObject)lValue).getMyTableDescription();
				// The target row is looked up by the target table's alias_ID column.
				if (!rowExists(pDanConnection, lZiel.getTableName(), pFormat.formatWhereLong(lZiel.getAlias() + "_ID", (BusinessObject)lValue)))
				{
					throw new DanFieldValidationException(DanFieldValidationException.INVALID_VALUE, lColumn, pBO);
				}
			}
		}
	}

	/**
	 * Prueft die eindeutigen Schluessel der Tabelle (innerhalb des Mandanten bei Tabellen mit
	 * Mandant).
	 * @param pInsert true fuer ein neues Objekt (sonst wird der Datensatz selbst ausgenommen)
	 */
	public static void validateTableUniqueKeys(boolean pInsert, DanConnection pDanConnection, TableDescription pTable, BusinessObject pBO, DatabaseFormatter pFormat) throws Exception
	{
		for (UniqueKeyDescription lKey : pTable.getUniqueKeys())
		{
			ArrayList<IndexColumnDescription> lSpalten = lKey.getIndexColumns();
			String[][] lPairs = new String[lSpalten.size()][2];
			// The condition starts with WHERE_TRUE so that each key column can be appended with
			// AND.
			StringBuilder lWhere = new StringBuilder(DatabaseFormatter.WHERE_TRUE);
			for (int i = 0; i < lSpalten.size(); i++)
			{
				ColumnDescription lColumn = pTable.getColumn(lSpalten.get(i).getColumnName());
				Object lValue = pBO.getValue(lColumn.getName());
				// For tables whose client is preset, a missing client value is replaced by the
				// current client, so the check matches what the insert will store.
				if (lValue == null && pTable.isMandantVorbelegt() && lColumn.getName().equals(pTable.getAlias() + "_MAND_ID"))
				{
					// der Mandant wird erst beim Einfuegen vorbelegt
					lValue = pDanConnection.getCurrentMandant();
				}
				lPairs[i][0] = lColumn.getName();
				// Column names and values are collected for the exception raised on a duplicate.
				lPairs[i][1] = String.valueOf(lValue);
				// Null values are compared with IS NULL, because = NULL never matches in SQL.
				lWhere.append(" AND ").append(lColumn.getName()).append(lValue == null ? " IS NULL " : " = " + toLiteral(lColumn, lValue, pFormat));
			}
			// Limits the check to the object's client, or to the current client when the object
			// holds no client business object.
			if (pTable.isMandantVorbelegt() && pDanConnection.getCurrentMandant() != null)
			{
				Object lMandant = pBO.getValue(pTable.getAlias() + "_MAND_ID");
				lWhere.append(" AND ").append(pFormat.formatWhereLong(pTable.getAlias() + "_MAND_ID",
								lMandant instanceof BusinessObject ? (BusinessObject)lMandant : pDanConnection.getCurrentMandant()));
			}
			// On update, the row itself is excluded, so keeping an unchanged key does not count as
			// a duplicate.
			if (!pInsert && pBO.getId() != null)
			{
				lWhere.append(" AND ").append(pFormat.formatWhereNotLong(pTable.getAlias() + "_ID", pBO.getId()));
			}
			if (rowExists(pDanConnection, pTable.getTableName(), lWhere.toString()))
			{
				throw new DanRowValidationException(DanRowValidationException.UNIQUE_KEY_VIOLATED, pBO, lPairs);
			}
		}
	}

	/** SQL-Literal des gespeicherten Werts */
	private static String toLiteral(ColumnDescription pColumn, Object pValue, DatabaseFormatter pFormat)
	{
		Object lWert = pColumn.toDatabaseValue(pValue);
		// Timestamps and dates become typed literals, strings are quoted with inner single quotes
		// doubled, and anything else uses String.valueOf. Example: O'Neil becomes 'O''Neil'.
		if (lWert instanceof java.sql.Timestamp)
		{
			return "TIMESTAMP '" + lWert + "'";
		}
		if (lWert instanceof java.sql.Date)
		{
			return "DATE '" + lWert + "'";
		}
		return lWert instanceof String ? "'" + ((String)lWert).replace("'", "''") + "'" : String.valueOf(lWert);
	}

	// ------------------------------------------------------------------ Abfragen

	public static boolean rowExists(String pTableName, String pWhereClause) throws Exception
	{
		// Runs on the application's connection.
		return rowExists(Application.getInstance().getDanConnection(), pTableName, pWhereClause);
	}

	/** true, wenn es in der Tabelle eine Zeile zur Bedingung gibt */
	public static boolean rowExists(DanConnection pDanConnection, String pTableName, String pWhereClause) throws Exception
	{
		// LIMIT 1 lets the query stop at the first match, since only presence matters.
		String lSql = "SELECT 1 FROM " + pTableName + " WHERE " + pWhereClause + " LIMIT 1";
		DanResultSet lResultSet = pDanConnection.executeQuery(lSql);
		try
		{
			return lResultSet.next();
		}
		catch (SQLException lEx)
		{
			throw pDanConnection.buildDanSqlException(lEx, lSql);
		}
		finally
		{
			// The result set is closed in every case, including after an error.
			lResultSet.close();
		}
	}

	/** true, wenn ein Wert der Spalte unter der Bedingung mehrfach vorkommt */
	public static boolean checkNotUnique(DanConnection pDanConnection, String pTableName, String pWhereClause, String pColumnName) throws Exception
	{
		// Groups the matching rows by the column and asks rowExists whether any group has more
		// than one row. Example: values 1, 2, 2 leave group 2 with count 2, so the result is true.
		return rowExists(pDanConnection, "(SELECT " + pColumnName + " FROM " + pTableName + " WHERE " + pWhereClause
						+ " GROUP BY " + pColumnName + " HAVING COUNT(*) > 1) MEHRFACH", DatabaseFormatter.WHERE_TRUE);
	}

	/**
	 * Bedingung fuer Zeitraeume (Spalten von/bis), die sich mit pVon..pBis ueberschneiden
	 * (Grenzen eingeschlossen; ohne pVon bzw. pBis offen).
	 * @param pBOKlasse Klasse der Tabelle (die Spalten muessen dort beschrieben sein)
	 * @param pMitZeit true: Zeitpunkte vergleichen, sonst Tage
	 * @param pBisNullIsOffenePeriode true: ein leeres Bis ist ein offener Zeitraum
	 */
	public static String getWhereFuerUeberschneidungsPruefung(Class pBOKlasse, String pFromColumn, String pToColumn, DanDate pVon, DanDate pBis, DatabaseFormatter pFormat, boolean pMitZeit, boolean pBisNullIsOffenePeriode) throws Exception
	{
		TableDescription lTable = BusinessObject.getTableDescription(pBOKlasse);
		// Both columns must be described in the table; otherwise an IllegalArgumentException is
		// thrown.
		if (lTable.getColumn(pFromColumn) == null || lTable.getColumn(pToColumn) == null)
		{
			throw new IllegalArgumentException(pFromColumn + "/" + pToColumn + " gehoeren nicht zu " + lTable.getTableName());
		}
		// An existing period overlaps pVon..pBis when its start is at or before pBis and its end
		// is at or after pVon; a missing bound drops that half of the test. Example: existing days
		// 1..10 against 10..20 gives 1 <= 20 and 10 >= 10, so the periods overlap.
		StringBuilder lWhere = new StringBuilder(" ( ").append(DatabaseFormatter.WHERE_TRUE);
		if (pBis != null)
		{
			lWhere.append(" AND ").append(pFromColumn).append(" <= ").append(pMitZeit ? pFormat.formatTimestamp(pBis) : pFormat.formatDate(pBis));
		}
		if (pVon != null)
		{
			lWhere.append(" AND ( ").append(pToColumn).append(" >= ").append(pMitZeit ? pFormat.formatTimestamp(pVon) : pFormat.formatDate(pVon));
			if (pBisNullIsOffenePeriode)
			{
				// With the flag set, a null end counts as a period that is still open and
				// therefore overlaps.
				lWhere.append(" OR ").append(pToColumn).append(" IS NULL ");
			}
			lWhere.append(" ) ");
		}
		return lWhere.append(" ) ").toString();
	}

	// ------------------------------------------------------------------ Einzelpruefungen

	public static void checkNotNull(BusinessObject pBO, String pColumnName) throws DanFieldValidationException
	{
		Object lValue = pBO.getValue(pColumnName);
		// Blank strings count as missing here as well.
		if (lValue == null || (lValue instanceof String && ((String)lValue).trim().isEmpty()))
		{
			throw new DanFieldValidationException(DanFieldValidationException.MISSING_VALUE, pColumnName, pBO);
		}
	}

	/** Die Spalte muss leer sein. */
	public static void checkNull(BusinessObject pBO, String pColumnName) throws DanFieldValidationException
	{
		if (pBO.getValue(pColumnName) != null)
		{
			throw new DanFieldValidationException(DanFieldValidationException.INVALID_VALUE, pColumnName, pBO);
		}
	}

	/** Eine angegebene E-Mail-Adresse muss die Form name@domain.tld haben. */
	public static void checkEMail(BusinessObject pBO, String pColumnName) throws DanFieldValidationException
	{
		String lEMail = (String)pBO.getValue(pColumnName);
		// Null or blank addresses pass; any other value is trimmed and must match EMAIL.
		if (lEMail != null && !lEMail.trim().isEmpty() && !EMAIL.matcher(lEMail.trim()).matches())
		{
			throw new DanFieldValidationException(DanFieldValidationException.INVALID_VALUE, pColumnName, pBO);
		}
	}

	// ------------------------------------------------------------------ Fibu-Nummern

	/**
	 * Prueft, ob die Fibu-Kontonummer schon von einer anderen Person des Mandanten benutzt wird.
	 * @param pPerson die Person selbst (wird ausgenommen) oder null
	 * @param pMitException true: statt true zu liefern eine DanFieldValidationException werfen
	 */
	public static boolean isNewFibuNumberInUse(Long pFibuKontoNr, BusinessObject pPerson, boolean pMitException, TransactionParameter pTransPara) throws Exception
	{
		if (pFibuKontoNr == null)
		{
			return false;
		}
		DatabaseFormatter lFormat = BusinessObjectUtil.getFormat();
		// The number is checked against both Fibu account columns of the persons of the current
		// client.
		String lWhere = lFormat.formatWhereCurrentMandant(Person.class)
						+ " AND ( " + lFormat.formatWhereLong("PERS_FIBU_KONTO_NR", pFibuKontoNr)
						+ " OR " + lFormat.formatWhereLong("PERS_FIBU_KONTO_2", pFibuKontoNr) + " ) ";
		// The person's own row is excluded, so keeping its own number is not a conflict.
		if (pPerson != null && pPerson.getId() != null)
		{
			lWhere += " AND " + lFormat.formatWhereNotLong("PERS_ID", pPerson.getId());
		}
		// Runs through the application's connection.
		boolean lInUse = rowExists("PERSONEN", lWhere);
		if (lInUse && pMitException)
		{
			throw new DanFieldValidationException(DanFieldValidationException.INVALID_VALUE, "PERS_FIBU_KONTO_NR", pPerson);
		}
		return lInUse;
	}

	/**
	 * Eine bereits vergebene Fibu-Nummer darf nur nach Rueckfrage geaendert werden.
	 * @param pFrage Text der Rueckfrage
	 * @return true, wenn die Aenderung erlaubt ist
	 */
	public static boolean allowFibuNrChange(Long pAlt, Long pNeu, String pFrage)
	{
		// An unset old number, or an unchanged one, needs no confirmation.
		if (pAlt == null || DanUtil.equals(pAlt, pNeu))
		{
			return true;
		}
		// In a headless environment the change is refused; otherwise the user must answer Yes in
		// the dialog.
		return !GraphicsEnvironment.isHeadless()
						&& JOptionPane.showConfirmDialog(null, pFrage, "Fibu", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
	}

	// ------------------------------------------------------------------ Relevante Aenderungen

	public static boolean updateIstZippZappRelevant(BusinessObject pAlt, BusinessObject pNeu)
	{
		// Each of the four wrappers passes its kind code to hatGeaenderteSpalte.
		return hatGeaenderteSpalte(pAlt, pNeu, 0);
	}

	public static boolean updateIstFibuRelevant(BusinessObject pAlt, BusinessObject pNeu)
	{
		return hatGeaenderteSpalte(pAlt, pNeu, 1);
	}

	public static boolean updateIstHistorienRelevant(BusinessObject pAlt, BusinessObject pNeu)
	{
		return hatGeaenderteSpalte(pAlt, pNeu, 2);
	}

	public static boolean updateIsBewohnerRefreshRelevant(BusinessObject pAlt, BusinessObject pNeu)
	{
		return hatGeaenderteSpalte(pAlt, pNeu, 3);
	}

	/**
	 * true, wenn sich eine Spalte der Art geaendert hat (0 ZippZapp, 1 Fibu, 2 Historie,
	 * 3 Bewohner-Aktualisierung).
	 */
	private static boolean hatGeaenderteSpalte(BusinessObject pAlt, BusinessObject pNeu, int pArt)
	{
		for (ColumnDescription lColumn : pNeu.getMyTableDescription().getColumnsWithoutStandardColumns())
		{
			// Any kind other than 0, 1 or 2 uses the Bewohner refresh flag.
			boolean lRelevant = pArt == 0 ? lColumn.isIstZippZappRelevant() : pArt == 1 ? lColumn.isIstFibuRelevant()
							: pArt == 2 ? lColumn.isHistorienRelevant() : lColumn.isBewohnerRefreshRelevant();
			// The columns come from the new object's table. The method returns true at the first
			// relevant column whose value changed according to DanUtil.hasValueChanged.
			if (lRelevant && DanUtil.hasValueChanged(pAlt.getValue(lColumn.getName()), pNeu.getValue(lColumn.getName())))
			{
				return true;
			}
		}
		return false;
	}
}
