/*
 * Builds and runs one SELECT for a BusinessObject class and turns each row into an object. Joined
 * queries form a tree: appendFrom walks it to write FROM, assign unique aliases and decide column
 * renaming; buildSelect walks it in the same order to number the selected columns; readObject
 * reads each row back through those numbers, building joined objects for foreign-key columns.
 * Aliases and positions are stored on the instances and recomputed on every execution. Conditions
 * and sort order are caller SQL text joined with AND.
 */
package dan.database;

import dan.application.Application;
import dan.database.implementation.DanResultSet;
import dan.database.implementation.DatabaseFormatter;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.ColumnInterface;
import dan.database.metaData.FunctionColumn;
import dan.database.metaData.TableDescription;
import dan.exceptionHandling.DanException;
import dan.stammdaten.businessObjects.BusinessObject;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Abfrage von Geschaeftsobjekten einer Klasse: SELECT ... FROM TABELLE ALIAS, verbundene Tabellen
 * (Fremdschluessel -> Objekt der Zielklasse), Bedingung und Sortierung als Text des Aufrufers.
 * Ohne Bedingung werden die Zeilen des aktuellen Mandanten gelesen (siehe
 * {@link #setNeedsAWhereClause(boolean)}).
 */
public class QueryDefinition
{
	private final Class<? extends BusinessObject> iKlasse;
	private final TableDescription iTable;
	private String iWhereClause;
	private String iOrderByClause;
	/**
	 * Raw list of sort expressions, used only when no ORDER BY text is set; each entry is written
	 * in its toString form.
	 */
	private ArrayList iOrderByFields;
	/** gewuenschte Spalten; null: alle */
	private ArrayList<String> iWantedColumns;
	/**
	 * Keyed by foreign-key column name; insertion order fixes the join order in FROM and the order
	 * of the joined columns in SELECT.
	 */
	private final LinkedHashMap<String, QueryDefinition> iJoins = new LinkedHashMap<>();
	/**
	 * Tables used only in conditions; their columns are never selected.
	 */
	private final LinkedHashMap<String, QueryDefinition> iExtraTables = new LinkedHashMap<>();
	/**
	 * 0 means no prefix (see getSqlAliasVorschlag).
	 */
	private char iAlternativeAlias;
	private boolean iNeedsAWhereClause = true;

	/** Alias in der aktuellen Abfrage und die gelesenen Spalten (Position im Ergebnis) */
	private String iSqlAlias;
	/** Spalten umbenannt, weil ihre Namen schon in der Abfrage vorkommen (gleiche Tabelle mehrfach) */
	private boolean iUmbenannt;
	/**
	 * 1-based JDBC positions of the selected columns, filled by buildSelect and read by
	 * readObject; it holds only the latest execution.
	 */
	private final LinkedHashMap<ColumnDescription, Integer> iSelected = new LinkedHashMap<>();

	public QueryDefinition(Class pKlasse)
	{
		iKlasse = pKlasse;
		iTable = BusinessObject.getTableDescription(iKlasse);
	}

	public TableDescription getTableDescription()
	{
		return iTable;
	}

	public void setWhereClause(String pWhereClause)
	{
		iWhereClause = pWhereClause;
	}

	/** Sortierung einschliesslich " ORDER BY " */
	public void setOrderByClause(String pOrderByClause)
	{
		iOrderByClause = pOrderByClause;
	}

	/** Sortierung nach Spaltennamen (wenn keine Sortierung als Text gesetzt ist) */
	public void addOrderByFields(ArrayList pFields)
	{
		if (iOrderByFields == null)
		{
			iOrderByFields = new ArrayList();
		}
		// A null argument still creates the list, which then stays empty and is ignored by
		// getOrderBy.
		if (pFields != null)
		{
			iOrderByFields.addAll(pFields);
		}
	}

	public ArrayList getOrderByFields()
	{
		return iOrderByFields;
	}

	/** Liest nur diese Spalten (und die Standardspalten); bei Funktionsspalten deren Basisspalten. */
	public void addWantedColumn(String pColumnName)
	{
		if (iWantedColumns == null)
		{
			iWantedColumns = new ArrayList<>();
		}
		// A function column is not read itself; its basis columns are requested instead.
		FunctionColumn lFunctionColumn = iTable.getFunctionColumn(pColumnName);
		if (lFunctionColumn != null)
		{
			for (String lBasis : lFunctionColumn.getBasisColumns())
			{
				iWantedColumns.add(lBasis);
			}
		}
		else
		{
			iWantedColumns.add(pColumnName);
		}
	}

	public void addWantedColumn(ColumnInterface pColumn)
	{
		addWantedColumn(pColumn.getName());
	}

	/** Verbindet die Zielklasse des Fremdschluessels pFkColumn; ihre Objekte werden vollstaendig gelesen. */
	public void addJoinQuery(String pFkColumn, QueryDefinition pQuery)
	{
		iJoins.put(pFkColumn, pQuery);
	}

	/**
	 * Nimmt eine Tabelle nur fuer die Bedingung auf; ihre Spalte pFkColumn verweist auf diese
	 * Tabelle. Jedes Objekt wird einmal geliefert.
	 */
	public void addExtraTableForFromClause(String pFkColumn, QueryDefinition pQuery)
	{
		iExtraTables.put(pFkColumn, pQuery);
	}

	/** Buchstabe vor dem Alias, wenn dieselbe Tabelle mehrfach verbunden wird */
	public void setAlternativeAlias(char pAlias)
	{
		iAlternativeAlias = pAlias;
	}

	/** false: ohne Bedingung alle Zeilen lesen (statt der des aktuellen Mandanten) */
	public void setNeedsAWhereClause(boolean pNeedsAWhereClause)
	{
		iNeedsAWhereClause = pNeedsAWhereClause;
	}

	// ------------------------------------------------------------------ Ausfuehren

	public ArrayList executeQuery() throws Exception
	{
		return executeQuery(Application.getInstance().getDanConnection());
	}

	public ArrayList executeQuery(DanConnection pDanConnection) throws Exception
	{
		return execute(pDanConnection, null);
	}

	/** Nur Zeilen, deren Spalte einen der Werte (Ids, Objekte, Tags) hat. */
	public ArrayList executeQuery(String pColumnName, ArrayList pValues) throws Exception
	{
		return executeQuery(Application.getInstance().getDanConnection(), pColumnName, pValues);
	}

	public ArrayList executeQuery(DanConnection pDanConnection, String pColumnName, ArrayList pValues) throws Exception
	{
		ArrayList lResult = new ArrayList();
		DatabaseFormatter lFormat = pDanConnection.getDatabaseFormatter();
		// The column is qualified with the table alias only when it belongs to this table;
		// otherwise it is passed without an alias.
		String lAlias = iTable.getColumn(pColumnName) != null ? getSqlAliasVorschlag() : "";
		// Each token is a list of values formatted into one IN condition and run as its own query;
		// the results are appended in token order.
		for (Object lToken : lFormat.makeTokens(pValues))
		{
			lResult.addAll(execute(pDanConnection, lFormat.formatWhereInLong(pColumnName, (ArrayList)lToken, lAlias)));
		}
		return lResult;
	}

	/** Anzahl der Zeilen */
	public Long executeQueryCount() throws Exception
	{
		DanConnection lDanConnection = Application.getInstance().getDanConnection();
		// Must run before the SELECT text is built, because appendFrom sets iSqlAlias and
		// iUmbenannt, which getSpalte reads.
		String lFromWhere = buildFromWhere(lDanConnection, null, new HashSet<>());
		// With extra tables, an object repeats once per matching extra row, so distinct IDs are
		// counted; one object with three matching rows counts as 1.
		String lSql = "SELECT COUNT(" + (iExtraTables.isEmpty() ? "*" : "DISTINCT " + getSpalte(iTable.getAlias() + "_ID")) + ") " + lFromWhere;
		DanResultSet lResultSet = lDanConnection.executeQuery(lSql);
		try
		{
			// COUNT returns exactly one row, so the result of next() is not checked.
			lResultSet.next();
			return Long.valueOf(lResultSet.getResultSet().getLong(1));
		}
		catch (SQLException lEx)
		{
			throw lDanConnection.buildDanSqlException(lEx, lSql);
		}
		finally
		{
			lResultSet.close();
		}
	}

	private ArrayList execute(DanConnection pDanConnection, String pZusatzWhere) throws Exception
	{
		HashSet<String> lAliase = new HashSet<>();
		// DISTINCT removes the repeated rows that the extra-table joins can produce.
		StringBuilder lSelect = new StringBuilder(iExtraTables.isEmpty() ? "SELECT " : "SELECT DISTINCT ");
		String lFromWhere = buildFromWhere(pDanConnection, pZusatzWhere, lAliase);
		// An array, so that the recursive buildSelect calls on joined queries share one running
		// position counter.
		int[] lPosition = { 0 };
		buildSelect(lSelect, lPosition);
		String lSql = lSelect + " " + lFromWhere + getOrderBy();
		ArrayList lResult = new ArrayList();
		DanResultSet lResultSet = pDanConnection.executeQuery(lSql);
		try
		{
			ResultSet lRs = lResultSet.getResultSet();
			while (lRs.next())
			{
				lResult.add(readObject(lRs, pDanConnection));
			}
		}
		catch (SQLException lEx)
		{
			throw pDanConnection.buildDanSqlException(lEx, lSql);
		}
		finally
		{
			lResultSet.close();
		}
		return lResult;
	}

	private String getSqlAliasVorschlag()
	{
		// A char followed by a String concatenates, e.g. 'B' and table alias "ABC" give "BABC".
		return iAlternativeAlias == 0 ? iTable.getAlias() : iAlternativeAlias + iTable.getAlias();
	}

	/** FROM mit Joins und WHERE; vergibt dabei die Aliase (eindeutig innerhalb der Abfrage). */
	private String buildFromWhere(DanConnection pDanConnection, String pZusatzWhere, HashSet<String> pAliase) throws Exception
	{
		StringBuilder lFrom = new StringBuilder("FROM ");
		StringBuilder lWhere = new StringBuilder();
		appendFrom(lFrom, lWhere, pAliase, new HashSet<>(), null, null);
		if (iWhereClause == null || iWhereClause.trim().isEmpty())
		{
			// The Mandant restriction is added only when there is no caller condition, the flag is
			// set, the table is marked Mandant-vorbelegt and a Mandant is selected.
			if (iNeedsAWhereClause && iTable.isMandantVorbelegt() && pDanConnection.getCurrentMandant() != null)
			{
				appendAnd(lWhere, iSqlAlias + "." + pDanConnection.getDatabaseFormatter().formatWhereCurrentMandant(iKlasse, pDanConnection));
			}
		}
		else
		{
			appendAnd(lWhere, iWhereClause);
		}
		if (pZusatzWhere != null)
		{
			appendAnd(lWhere, pZusatzWhere);
		}
		// Without any condition there is no WHERE at all and every row is read.
		return lWhere.length() == 0 ? lFrom.toString() : lFrom + " WHERE " + lWhere;
	}

	private static void appendAnd(StringBuilder pWhere, String pBedingung)
	{
		// Each condition is put in parentheses so an OR inside it stays within it: "a OR b"
		// followed by "c" gives "( a OR b ) AND ( c )".
		pWhere.append(pWhere.length() == 0 ? "( " : " AND ( ").append(pBedingung).append(" )");
	}

	/** Spalte mit Alias (und ggf. umbenannt) */
	private String getSpalte(String pColumnName)
	{
		// E.g. alias "X2" gives "X2.NAME", or "X2.X2_NAME" when the table was renamed.
		return iSqlAlias + "." + (iUmbenannt ? iSqlAlias + "_" + pColumnName : pColumnName);
	}

	private void appendFrom(StringBuilder pFrom, StringBuilder pWhere, HashSet<String> pAliase, HashSet<String> pSpalten, String pJoin, String pOn)
	{
		iSqlAlias = getSqlAliasVorschlag();
		// The alias is made unique within the query by numbering from 2: a second join of the same
		// table with alias "X" gets "X2", a third gets "X3".
		for (int i = 2; !pAliase.add(iSqlAlias); i++)
		{
			iSqlAlias = getSqlAliasVorschlag() + i;
		}
		StringBuilder lTabelle = new StringBuilder(iTable.getTableName());
		iUmbenannt = false;
		// pSpalten collects the column names of the whole join tree; |= does not short-circuit, so
		// every name is added even after the first clash.
		for (ColumnDescription lColumn : iTable.getAllColumns())
		{
			iUmbenannt |= !pSpalten.add(lColumn.getName());
		}
		if (iUmbenannt)
		{
			// Spaltennamen bleiben in Bedingung und Sortierung eindeutig
			lTabelle.setLength(0);
			for (ColumnDescription lColumn : iTable.getAllColumns())
			{
				// Renaming wraps the table in a subselect that prefixes every column with the
				// alias, e.g. NAME becomes X2_NAME in "(SELECT NAME AS X2_NAME, ... FROM TABLE)".
				lTabelle.append(lTabelle.length() == 0 ? "(SELECT " : ", ").append(lColumn.getName()).append(" AS ").append(iSqlAlias).append('_').append(lColumn.getName());
			}
			lTabelle.append(" FROM ").append(iTable.getTableName()).append(')');
		}
		if (pJoin == null)
		{
			pFrom.append(lTabelle).append(' ').append(iSqlAlias);
		}
		else
		{
			// '#' in the join condition stands for this table's column prefix: "#A_ID" becomes
			// "A.A_ID", or "A2.A2_A_ID" when renamed under alias A2.
			pFrom.append(pJoin).append(lTabelle).append(' ').append(iSqlAlias).append(" ON ").append(pOn.replace("#", iSqlAlias + "." + (iUmbenannt ? iSqlAlias + "_" : "")));
		}
		for (Map.Entry<String, QueryDefinition> lEntry : iJoins.entrySet())
		{
			ColumnDescription lFk = iTable.getColumn(lEntry.getKey());
			QueryDefinition lJoin = lEntry.getValue();
			// A NOT NULL foreign key uses an inner join; a nullable one uses a left outer join, so
			// rows without a reference are kept and get a null object.
			String lJoinArt = lFk != null && !lFk.canBeNull() ? " JOIN " : " LEFT OUTER JOIN ";
			lJoin.appendFrom(pFrom, pWhere, pAliase, pSpalten, lJoinArt, getSpalte(lEntry.getKey()) + " = #" + lJoin.iTable.getAlias() + "_ID");
			// A joined query's own condition is added to the outer WHERE; its Mandant default is
			// not applied.
			if (lJoin.iWhereClause != null && !lJoin.iWhereClause.trim().isEmpty())
			{
				appendAnd(pWhere, lJoin.iWhereClause);
			}
		}
		for (Map.Entry<String, QueryDefinition> lEntry : iExtraTables.entrySet())
		{
			QueryDefinition lExtra = lEntry.getValue();
			// Here the extra table's column points at this table's ID, the reverse direction of
			// iJoins.
			lExtra.appendFrom(pFrom, pWhere, pAliase, pSpalten, " JOIN ", "#" + lEntry.getKey() + " = " + getSpalte(iTable.getAlias() + "_ID"));
			if (lExtra.iWhereClause != null && !lExtra.iWhereClause.trim().isEmpty())
			{
				appendAnd(pWhere, lExtra.iWhereClause);
			}
		}
	}

	private void buildSelect(StringBuilder pSelect, int[] pPosition)
	{
		// Cleared so that repeated executions, such as one per value token, number the columns
		// from scratch.
		iSelected.clear();
		for (ColumnDescription lColumn : iTable.getAllColumns())
		{
			String lName = lColumn.getName();
			// Without a wanted-column list every column is read; otherwise only standard and
			// wanted columns, the foreign keys of joins (readObject looks joins up by them) and
			// the person-type column (used to pick the class) are read.
			boolean lGewuenscht = iWantedColumns == null || iTable.isStandardColumn(lName) || iWantedColumns.contains(lName)
							|| iJoins.containsKey(lName) || lName.equals("PERS_PTYP_ID");
			if (lGewuenscht)
			{
				pSelect.append(pPosition[0] == 0 ? "" : ", ").append(getSpalte(lName));
				iSelected.put(lColumn, Integer.valueOf(++pPosition[0]));
			}
		}
		for (QueryDefinition lJoin : iJoins.values())
		{
			// Joined columns follow this table's, in the same join order that appendFrom used for
			// the aliases.
			lJoin.buildSelect(pSelect, pPosition);
		}
	}

	private String getOrderBy()
	{
		if (iOrderByClause != null && !iOrderByClause.trim().isEmpty())
		{
			// A sort order given as text takes precedence over the field list.
			return " " + iOrderByClause;
		}
		if (iOrderByFields == null || iOrderByFields.isEmpty())
		{
			return "";
		}
		StringBuilder lOrderBy = new StringBuilder(" ORDER BY ");
		for (int i = 0; i < iOrderByFields.size(); i++)
		{
			lOrderBy.append(i == 0 ? "" : ", ").append(iOrderByFields.get(i));
		}
		return lOrderBy.toString();
	}

	/** Erzeugt das Objekt der Zeile (bei Personen die Klasse des Personentyps) mit den gelesenen Werten. */
	private BusinessObject readObject(ResultSet pRs, DanConnection pDanConnection) throws Exception
	{
		ColumnDescription lIdColumn = iTable.getIdColumn();
		// The ID column must be among the selected columns; a null ID, as from a left outer join
		// without a match, yields no object.
		long lId = pRs.getLong(iSelected.get(lIdColumn).intValue());
		if (pRs.wasNull())
		{
			return null;
		}
		Class<? extends BusinessObject> lKlasse = iKlasse;
		ColumnDescription lTypColumn = iTable.getColumn("PERS_PTYP_ID");
		if (lTypColumn != null && iSelected.containsKey(lTypColumn))
		{
			long lTyp = pRs.getLong(iSelected.get(lTypColumn).intValue());
			// If present, the person type may choose a more specific class; a null type is passed
			// on as null.
			lKlasse = BusinessObject.getKlasseZuPersonentyp(iKlasse, pRs.wasNull() ? null : Long.valueOf(lTyp));
		}
		BusinessObject lBO = BusinessObject.createBusinessObject(lKlasse, Long.valueOf(lId));
		for (Map.Entry<ColumnDescription, Integer> lEntry : iSelected.entrySet())
		{
			ColumnDescription lColumn = lEntry.getKey();
			if (lColumn == lIdColumn)
			{
				continue;
			}
			QueryDefinition lJoin = iJoins.get(lColumn.getName());
			// A foreign-key column with a join is replaced by the joined object, read from the
			// same row through that query's own positions.
			Object lValue = lJoin != null ? lJoin.readObject(pRs, pDanConnection) : lColumn.fromDatabaseValue(pRs.getObject(lEntry.getValue().intValue()), pDanConnection);
			lBO.setValue(lColumn.getName(), lValue);
		}
		// Marked fully loaded only when every column was read and the person type did not change
		// the class.
		lBO.setVollstaendigGeladen(iWantedColumns == null && lKlasse == iKlasse);
		return lBO;
	}
}
