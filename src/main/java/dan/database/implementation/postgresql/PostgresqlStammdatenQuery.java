/*
 * Reads PostgreSQL catalog metadata and turns the rows into Index, DBColumn, DBTable and
 * ForeignKey objects, existence flags and a primary-key map. Most methods build an SQL string from
 * the shared constant fragments, splice in escaped names, run it through the inherited
 * danConnection, read the DanResultSet, close it in a finally block and rethrow any SQLException
 * through buildDanSqlException. The private helpers queryIndices, querySystemColumns and
 * queryIndexColumns each hold one fixed catalog join and take a caller's where fragment plus an
 * order-by tail, so several public entry points share the same join. Foreign keys come from JDBC
 * DatabaseMetaData, and the owner table list comes from information_schema.tables.
 */
package dan.database.implementation.postgresql;

import dan.database.DanConnection;
import dan.database.User;
import dan.database.implementation.DanResultSet;
import dan.database.implementation.SQL2003Query;
import dan.database.implementation.Validation;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.IndexDescription;
import dan.database.metaData.TableDescription;
import dan.database.metaData.databaseCreation.DBColumn;
import dan.database.metaData.databaseCreation.DBSize;
import dan.database.metaData.databaseCreation.DBTable;
import dan.database.metaData.databaseCreation.ForeignKey;
import dan.database.metaData.databaseCreation.Index;
import dan.exceptionHandling.DanException;
import dan.exceptionHandling.database.DanQueryException;
import dan.util.DanUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

/**
 * Queries metadata of PostgreSQL.
 */
public class PostgresqlStammdatenQuery extends SQL2003Query {

	private static final String AKTUELLER_WERT = "AKTUELLER_WERT";
	private static final String ATTNAME = "ATTNAME";
	private static final String ATTNOTNULL = "ATTNOTNULL";
	private static final String ATTRELID = "ATTRELID";
	private static final String ATTTYPID = "ATTTYPID";
	private static final String ATTNUM = "ATTNUM";
	/**
	 * Catalog table names carry a space on each side so they can be concatenated straight after
	 * FROM and straight before an alias without extra spacing.
	 */
	private static final String PG_INDEX = " PG_INDEX ";
 	protected static final String PG_CLASS = " PG_CLASS ";
	private static final String PG_ATTRIBUTE = " PG_ATTRIBUTE ";
	private static final String PG_TYPE = " PG_TYPE ";
	protected static final String PG_AUTHID = " PG_AUTHID ";
	protected static final String PG_USER = " PG_USER ";
	private static final String PG_NAMESPACE = " PG_NAMESPACE ";
	private static final String INDRELID = "INDRELID";
	private static final String INDEXRELID = "INDEXRELID";
	private static final String INDKEY = "INDKEY";
	private static final String INDISUNIQUE = "INDISUNIQUE";
	private static final String INDISPRIMARY = "INDISPRIMARY";

	private static final String OID = "OID";

	protected static final String ROLNAME = "ROLNAME";
	protected static final String USENAME = "USENAME";
	protected static final String RELNAME = "RELNAME";
	protected static final String RELKIND = "RELKIND";
	private static final String RELNAMESPACE = "RELNAMESPACE";
	private static final String NSPNAME = "NSPNAME";
	/**
	 * Ready-made parenthesised list for NOT IN, so index queries leave out the pg_catalog and
	 * pg_toast schemas.
	 */
	private static final String NSPNAME_SYS = "('pg_catalog', 'pg_toast')";

	/**
	 * Stored with its quotes so it can be compared directly against relkind in generated SQL.
	 */
	private static final String RELKIND_TABLE = "'r'";
	protected static final String RELKIND_INDEX = "'i'";

	private static final String TYPNAME = "TYPNAME";
	private static final String NUMBER_IN_INDEX = "NUMBER_IN_INDEX";
	private static final String ORDER_ALIAS = "RAUF_RUNTER";
	private static final String WIDTH = "WIDTH";

	/**
	 * For type id 1700, precision sits in the upper 16 bits of atttypmod minus 4, e.g. atttypmod
	 * 655366 gives 655362, which shifts right to 10. For every other type the width is atttypmod
	 * minus 4, e.g. 54 gives 50.
	 */
	private static final String CALC_WIDTH =
			"CASE atttypid" +
					" WHEN 1700 THEN " +
					"CASE WHEN atttypmod = -1 THEN null ELSE ((atttypmod - 4) >> 16) & 65535 END " +
					"ELSE atttypmod - 4 END AS WIDTH";

	private static final String NUMERIC_SCALE = "NUMERIC_SCALE";
	/**
	 * Scale is the lower 16 bits of atttypmod minus 4, only for type id 1700, e.g. 655366 gives
	 * 655362 & 65535 = 2. Every other type, and a typmod of -1, yields NULL.
	 */
	private static final String CALC_SCALE =
			"CASE " +
					" WHEN atttypid IN (1700) THEN " +
					"CASE WHEN atttypmod = -1 THEN null ELSE (atttypmod - 4) & 65535  END " +
					" ELSE NULL " +
					" END AS NUMERIC_SCALE";

	public PostgresqlStammdatenQuery(DanConnection danConnection) throws DanException {
		super(danConnection);
	}

	// Doubles single quotes so the value can be placed inside an SQL string literal.
	private static String escapeLiteral(final String pValue) {
		// Java string concatenation renders a null result as the text null, so callers passing
		// null compare against the literal 'null'.
		return pValue == null ? null : pValue.replace("'", "''");
	}

	/**
	 * Draws the next value of VSHI_seq. The query runs before the try, so if executeQuery throws
	 * there is no result set to close.
	 */
	@Override public Long getId() throws Exception {
		DanResultSet danResultSet = null;
		String queryString = " SELECT nextval('VSHI_seq') AS " + AKTUELLER_WERT;
		
		danResultSet = danConnection.executeQuery(queryString);
		
		try {
			// nextval always returns one row, and a missing row is reported as a DanQueryException
			// carrying code 1 and the query text.
			if (!danResultSet.next()) {
				throw new DanQueryException(1, queryString);
			}
			return danResultSet.getLongNotNull(AKTUELLER_WERT);
		} catch (SQLException ex) {
			throw danConnection.buildDanSqlException(ex);
		} finally {
			danResultSet.close();
		}
		
	}
	
	@Override
	public boolean tableExists(final String tableName) throws Exception {
		// Matches any pg_class row with that name, whatever its relkind or schema, so an index or
		// view with the name also counts.
		return Validation.rowExists(danConnection, PG_CLASS, format.getUpper(RELNAME) + " = '" + escapeLiteral(tableName) + "'");
	}

	@Override
	public ArrayList queryIndicesAll(final String tabellenName) throws Exception {
		final String whereClause = format.getUpper(" a." + RELNAME) + " = '" + escapeLiteral(tabellenName) + "'";
		return queryIndices(whereClause, "");
	}
	
	/**
	 * The whereClause is appended after a trailing AND, so it must be a non-empty condition.
	 * orderByClause is appended raw, so it must be empty or start with a space.
	 */
	@SuppressWarnings("boxing")
	private ArrayList queryIndices(final String whereClause, final String orderByClause) throws Exception {
		DanResultSet danResultSet = null;
		Index readIndex = null;
		ArrayList liste = new ArrayList();
		
		// Unterlegen der Spaltennamen:
		final String lPraefixTable = " a.";
		final String lPraefixIndex = " b.";
		// Generieren des Query-Strings:
		String queryString = " SELECT ";
		// The alias becomes " bRELNAME" because the prefix keeps its leading space. The reads
		// below trim it to bRELNAME, so the prefix and the trim must change together.
		queryString = queryString + format.getUpper(lPraefixIndex + RELNAME) +  " AS " + (lPraefixIndex.replace(".", "")) + RELNAME + " ,";
		queryString = queryString + format.getUpper(lPraefixTable + RELNAME) +  " AS " + (lPraefixTable.replace(".", "")) + RELNAME + " ,";
		queryString = queryString + INDISUNIQUE;
		queryString = queryString + " FROM ";
		queryString = queryString + PG_INDEX + " i ,";
		queryString = queryString + PG_CLASS  + lPraefixTable.replace(".", "") + " ,";
		queryString = queryString + PG_CLASS  + lPraefixIndex.replace(".", "") + " ,";
		queryString = queryString + PG_NAMESPACE + " o";
		queryString = queryString + " WHERE ";
		// Joins the index to its table through indrelid and to its own pg_class row through
		// indexrelid. It keeps only ordinary tables outside the system schemas.
		queryString = queryString + "i." + INDRELID + " = " 
								+ lPraefixTable + OID + " AND ";
		queryString = queryString + "i." + INDEXRELID + " = " + lPraefixIndex + OID + " AND ";
		queryString = queryString + lPraefixTable + RELNAMESPACE + " =  o." + OID + " AND ";
		queryString = queryString + lPraefixTable + RELKIND + " = " + RELKIND_TABLE + " AND ";
		queryString = queryString + " o." + NSPNAME + " NOT " + " IN " + NSPNAME_SYS + " AND ";
		queryString = queryString + whereClause;
		
		queryString = queryString + orderByClause;
		
		
		danResultSet = danConnection.executeQuery(queryString);
		try {
			int lauf = 0;
			while (danResultSet.next()) {
				readIndex = new Index();
				readIndex.setName(danResultSet.getStringNotNull(lPraefixIndex.replace(".", "").trim() + RELNAME));
				readIndex.setTableName(danResultSet.getStringNotNull(lPraefixTable.replace(".", "").trim() + RELNAME));
				// getRealBoolean reads the boolean indisunique column into the Index's unique
				// flag.
				readIndex.setUnique(danResultSet.getRealBoolean(INDISUNIQUE));
				
				liste.add(readIndex);
				
				lauf++;
			}
		} catch (SQLException ex) {
			throw danConnection.buildDanSqlException(ex, queryString);
		} finally {
			danResultSet.close();
		}
		return liste;
	}

	@Override
	public Hashtable queryPrimaryKeys() throws Exception {
		DanResultSet danResultSet = null;
		Hashtable liste = new Hashtable();
		
		// Unterlegen der Spaltennamen:
		final String lPraefixIndex = " b.";
		final String lPraefixTable = " a.";
		// Generieren des Query-Strings:
		String queryString = " SELECT ";
		queryString += format.getUpper(lPraefixIndex + RELNAME) +  " AS " + (lPraefixIndex.replace(".", "")) + RELNAME + " ,";
		queryString += format.getUpper(lPraefixTable + RELNAME) +  " AS " + (lPraefixTable.replace(".", "")) + RELNAME;
		queryString += " FROM ";
		queryString += PG_INDEX + " i ,";
		queryString += PG_CLASS  + lPraefixTable.replace(".", "") + " ,";
		queryString += PG_CLASS  + lPraefixIndex.replace(".", "") + " ,";
		queryString += PG_NAMESPACE + " o";
		queryString += " WHERE ";
		queryString += "i." + INDRELID + " = " 
								+ lPraefixTable + OID + " AND ";
		queryString += "i." + INDEXRELID + " = " + lPraefixIndex + OID + " AND ";
		queryString += lPraefixTable + RELNAMESPACE + " =  o." + OID + " AND ";
		queryString += lPraefixTable + RELKIND + " = " + RELKIND_TABLE + " AND ";
		// indisprimary is a boolean, and PostgreSQL accepts the quoted '1' as true.
		queryString += "i." + INDISPRIMARY + " = '1' ";
		queryString += " AND ";
		queryString += " o." + NSPNAME + " NOT " + " IN " + NSPNAME_SYS;

		danResultSet = danConnection.executeQuery(queryString);
		
		try {
			int lauf = 0;
			while (danResultSet.next()) {
				liste.put(
						danResultSet.getStringNotNull(lPraefixIndex.replace(".", "").trim() + RELNAME),
						danResultSet.getStringNotNull(lPraefixTable.replace(".", "").trim() + RELNAME));
				lauf ++;
			}
		} catch (SQLException ex) {
			throw danConnection.buildDanSqlException(ex, queryString);
		} finally {
			danResultSet.close();
		}		
		return liste;
	}

	@Override
	public boolean columnExists(ColumnDescription column) throws Exception {
		return columnExists(column.getTableDescription().getTableName(), column.getName());
	}

	@Override
	public boolean columnExists(String columnName) throws Exception {
		// Looks in pg_attribute across all relations, so the name matches if any table, index or
		// view has such a column.
		return Validation.rowExists(danConnection, PG_ATTRIBUTE, format.getUpper(ATTNAME) + " = '" + escapeLiteral(columnName) + "'");
	}

	@Override
	public boolean columnExists(final String pTableName, final String pColumnName) throws Exception {
		ArrayList<DBColumn> lQuerySystemColumns = querySystemColumns(pTableName);
		for (DBColumn lColumn : lQuerySystemColumns) {
			if (DanUtil.equals(lColumn.getName(), pColumnName)) {
				return true;
			}
		}
		return false;
	}
	
	@Override
	public DBColumn getSystemColumn(final ColumnDescription pColumn) throws Exception {
		// Filters on both column name and table name. Since the name filter ignores schema, tables
		// with the same name in several schemas can yield several rows, and only the first is
		// returned.
		String whereClause = format.getUpper(ATTNAME) + " = '" + escapeLiteral(pColumn.getName()) + "'" +
							" AND " + format.getUpper(RELNAME) + " = '" + escapeLiteral(pColumn.getTableDescription().getTableName()) + "'";
		ArrayList columns = querySystemColumns(whereClause, "");
		if (columns.isEmpty()) {
			return null;
		}
		
		return (DBColumn) columns.get(0);
	}
	
	@Override
	public ArrayList querySystemColumns(final String tableName) throws Exception {
		// Wraps the table name into the where fragment the private helper expects, with no
		// ordering.
		return querySystemColumns(format.getUpper(RELNAME) + " = '" + escapeLiteral(tableName) + "'", "");
	}
	
	/**
	 * Joins pg_attribute c to its table in pg_class t and its type in pg_type d, for ordinary
	 * tables only. Each row becomes a DBColumn with an upper-cased type name, a width and decimals
	 * derived from CALC_WIDTH and CALC_SCALE, and a nullable flag.
	 */
	@SuppressWarnings("boxing")
	private ArrayList querySystemColumns(final String whereClause, final String orderByClause) throws Exception {
		DanResultSet danResultSet = null;
		DBColumn readColumn = null;
		ArrayList liste = new ArrayList();
		
		// Generieren des Query-Strings:
		String queryString = " SELECT ";
		queryString = queryString + format.getUpper(ATTNAME) +  " AS " + ATTNAME + " ,";
		queryString = queryString + format.getUpper(RELNAME) +  " AS " + RELNAME + " ,";
		queryString = queryString + TYPNAME + " ,";
		queryString = queryString + CALC_WIDTH + " ,";
		queryString = queryString + CALC_SCALE + " ,";
		queryString = queryString + ATTNOTNULL;
		queryString = queryString + " FROM ";
		queryString = queryString + PG_ATTRIBUTE + " c, ";
		queryString = queryString + PG_CLASS + " t, ";
		queryString = queryString + PG_TYPE + " d";
		queryString = queryString + " WHERE ";
		queryString = queryString + "c." + ATTRELID + " = t." + OID + " AND ";
		queryString = queryString + "c." + ATTTYPID + " = d." + OID + " AND ";
		queryString = queryString + "t." + RELKIND + " = " + RELKIND_TABLE + " AND ";
		// Columns whose type id is 26, 27, 28 or 29 are left out of the result.
		queryString = queryString + "c." + ATTTYPID + " NOT " + " IN " + "(26, 27, 28, 29)" + " AND ";
		queryString = queryString + whereClause;
		
		queryString = queryString + orderByClause;
		
		danResultSet = danConnection.executeQuery(queryString);
		try {
			int lauf = 0;
			while (danResultSet.next()) {
				readColumn = new DBColumn();
				readColumn.setName(danResultSet.getStringNotNull(ATTNAME));
			
				readColumn.setTableName(danResultSet.getStringNotNull(RELNAME));
				readColumn.setDatentyp(danResultSet.getStringNotNull(TYPNAME).toUpperCase());
				// Both values come back null when atttypmod is -1 for type 1700. Scale is non-null
				// only for that type, and then width is non-null as well.
				final Long length = danResultSet.getLongNull(WIDTH);
				final Long scale = danResultSet.getLongNull(NUMERIC_SCALE);
				// A non-zero scale splits the width into integer digits and decimals, e.g. WIDTH
				// 10 and NUMERIC_SCALE 2 give field width 8 and 2 decimals. Zero scale or a BIT or
				// TEXT type falls through to the plain width.
				if (scale != null && scale.intValue() != 0 && !"BIT".trim().equals(readColumn.getDatentyp()) && !"TEXT".trim().equals(readColumn.getDatentyp())) {
					readColumn.setFieldWidth(length.intValue() - scale.intValue());
					readColumn.setNumberOfDecimals(scale.intValue());
				} else if (length != null) {
					readColumn.setFieldWidth(length.intValue());
				}
				// Hole Empty: da NotNull-Feld
				readColumn.setCanBeNull(!danResultSet.getRealBoolean(ATTNOTNULL));
				
				liste.add(readColumn);
				
				lauf++;
			}
		} catch (SQLException ex) {
			throw danConnection.buildDanSqlException(ex, queryString);
		} finally {
			danResultSet.close();
		}
		return liste;
	}
	
	@Override
	public ArrayList queryOwnerTabellen() throws Exception {
		return querySystemTabellen();
	}

	/**
	 * Reads table names from information_schema.tables in the public schema only, and wraps each
	 * one in a DBTable with no columns read.
	 */
	private ArrayList querySystemTabellen() throws Exception {
		DanResultSet danResultSet = null;
		DBTable readTable = null;
		ArrayList liste = new ArrayList();
		
		String queryString = " SELECT ";
		queryString = queryString + format.getUpper("table_name") + " AS " + RELNAME;
		queryString = queryString + " FROM " + "information_schema.tables";
		queryString = queryString + " WHERE " + "table_schema='public'";
		
		danResultSet = danConnection.executeQuery(queryString);
		try {
			int lauf = 0;
			while (danResultSet.next()) {
				readTable = new DBTable(danResultSet.getStringNotNull(RELNAME));
				liste.add(readTable);
				
				lauf++;
			}
		} catch (SQLException ex) {
			throw danConnection.buildDanSqlException(ex, queryString);
		} finally {
			danResultSet.close();
		}
		return liste;
	}

	@Override
	public ArrayList<ForeignKey> queryForeignKeys(final TableDescription pMasterTable) throws Exception {
		return queryForeignKeys(pMasterTable.getTableName());
	}

	@Override
	public ArrayList<ForeignKey> queryForeignKeys() throws Exception {
		final ArrayList<DBTable> tables = queryOwnerTabellen();
		final ArrayList foreignKeys = new ArrayList();
		for (DBTable table : tables) {
			foreignKeys.addAll(queryForeignKeys(table.getName()));
		}
		return foreignKeys;
	}
	
	/**
	 * Uses JDBC exported keys, that is foreign keys in other tables that point at this table's
	 * primary key. Unlike the SQL-based methods, any SQLException propagates unchanged, and only
	 * the close is guaranteed.
	 */
	private ArrayList<ForeignKey> queryForeignKeys(final String pTableName) throws Exception {
		final String DELETE_RULE = "DELETE_RULE";
		ForeignKey readFk = null;
		ArrayList liste = new ArrayList();
		
		// Catalog and schema are null, so the lookup is not narrowed by them. The name is
		// lowercased because unquoted PostgreSQL identifiers are stored in lower case.
		ResultSet resultSet = danConnection.getMetaData().getExportedKeys(null, null, pTableName.toLowerCase());
		
		try {
			int lauf = 0;
			while (resultSet.next()) {
				readFk = new ForeignKey();
				// All names are upper-cased so they match the upper-case form used by the other
				// queries.
				readFk.setName(resultSet.getString("FK_NAME").toUpperCase());
				readFk.setTableName(resultSet.getString("FKTABLE_NAME").toUpperCase());
				readFk.setFkColumnName(resultSet.getString("FKCOLUMN_NAME").toUpperCase());
				readFk.setRefTableName(resultSet.getString("PKTABLE_NAME").toUpperCase());
				
				final short deleteRule = resultSet.getShort(DELETE_RULE);
				if (deleteRule == 0) {
					// 0: importedKeyCascade
					readFk.setOnDeleteCascade(Boolean.TRUE);
				} else {
					// any other rule, e.g. 3: importedKeyNoAction
					readFk.setOnDeleteCascade(Boolean.FALSE);
				}
				
				liste.add(readFk);
				lauf++;
			}
		} finally {
			resultSet.close();
		}
		return liste;
	}
	
	@Override
	public ArrayList queryIndicesNotPK() throws Exception {
		// Excludes indices whose name ends in PK, e.g. ORDERS_PK is dropped and ORDERS_IDX is
		// kept, so this relies on a naming convention rather than indisprimary.
		String  whereClause =  format.getUpper(" b." + RELNAME) + " NOT " + " LIKE " + "'%PK'";

		return queryIndices(whereClause, "");
	}
	
	@Override
	public ArrayList queryIndexColumns(final IndexDescription pIndexDescription) throws Exception {
		return queryIndexColumns(format.getUpper(" b." + RELNAME) + " = '" + escapeLiteral(pIndexDescription.getName()) + "'", " ORDER BY " +NUMBER_IN_INDEX);
	}
	
	@SuppressWarnings("boxing")
	private ArrayList queryIndexColumns(final String whereClause, final String orderByClause) throws Exception {
		DanResultSet danResultSet = null;
		DBColumn readColumn = null;
		ArrayList liste = new ArrayList();

		// Position der Spalte im Index ermitteln:
		final String lOrder = "(select temp.i + 1 from ( SELECT generate_series(array_lower(d.indkey,1),array_upper(d.indkey,1)) as i ) temp where d.indkey[i] = c.attnum) ";
		// Generieren des Query-Strings:
		String queryString = " SELECT ";
		queryString += format.getUpper(" c." + ATTNAME)  +  " AS " + " c" + ATTNAME + ", ";
		// The correlated subquery walks the subscripts of indkey, finds the one holding this
		// attnum and adds 1. With indkey subscripts starting at 0, the first key column gets
		// NUMBER_IN_INDEX 1.
		queryString += lOrder + " AS " + NUMBER_IN_INDEX;
		// Subtracting 1 gets back the indkey subscript, which indexes indoption for the same
		// column. If bit 1 is set the column is marked 'D', otherwise 'A'; e.g. the second column
		// of (b, a DESC) reads indoption[1] = 1 and gives 'D'.
		queryString += ", CASE WHEN d.INDOPTION[" + lOrder + "-1] " + " & 1 = 1 THEN 'D'" + " ELSE 'A'" + " END AS " + ORDER_ALIAS;
		queryString += " FROM "; 
		queryString += PG_CLASS + " a, ";
		queryString += PG_CLASS + " b, ";
		queryString += PG_ATTRIBUTE + " c, ";
		queryString += PG_INDEX + " d";
		queryString += " WHERE ";
		queryString += "d." + INDRELID + " = a." + OID + " AND ";
		queryString += "d." + INDEXRELID + " = b." + OID + " AND ";
		queryString += "c." + ATTRELID + " = a." + OID + " AND ";
		queryString += "c." + ATTNUM + " = ANY(  d." + INDKEY + " ) " + " AND ";
		queryString += "a." +RELKIND + " = " + RELKIND_TABLE + " AND ";
		queryString += whereClause;
		
		queryString +=orderByClause;
		
		danResultSet = danConnection.executeQuery(queryString);
		
		try {	
			int lauf = 0;
			while (danResultSet.next()) {
				readColumn = new DBColumn();
				readColumn.setName(danResultSet.getStringNotNull("c" + ATTNAME));
			
				final String ordering = danResultSet.getStringNull(ORDER_ALIAS);
				// Only 'D' changes the column; 'A' or null leaves the DBColumn's default ascending
				// value.
				if ("D".equals(ordering)) {
					readColumn.setAscending(false);
				}
				liste.add(readColumn);
				lauf++;
			}
		} catch (SQLException ex) {
			throw danConnection.buildDanSqlException(ex, queryString);
		} finally {
			danResultSet.close();
		}		

		return liste;
	}
	
	@Override
	public HashMap queryAllSynonyms(final int pAnzahl) throws Exception {
		throw new DanException("Noch nicht implementiert");
	}

	@Override
	public boolean indexExists(String indexName) throws Exception {
		return Validation.rowExists(danConnection, PG_CLASS,
				format.getUpper(RELNAME) + " = '" + escapeLiteral(indexName) + "'" +
				" AND " + RELKIND + " = " + RELKIND_INDEX);
	}

    /**
     * Finds every index, on any table or schema, that contains a column with the given name. It
     * returns Index objects that carry only their name.
     */
    public ArrayList queryIndices(String columnName) throws Exception {
        DanResultSet danResultSet = null;
        Index readIndex = null;
        ArrayList<Index> liste = new ArrayList<Index>();

        String queryString = " SELECT ";
        queryString += format.getUpper(RELNAME) +  " AS " + RELNAME;
        queryString += " FROM ";
        queryString += PG_CLASS + " ic, ";
        queryString += PG_ATTRIBUTE + " c, ";
        queryString += PG_INDEX + " i";
        queryString += " WHERE ";
        queryString += "i." + INDEXRELID + " = ic." + OID + " AND ";
        queryString += "c." + ATTRELID + " = i." + INDRELID + " AND ";
        // Matching attnum against indkey ties the column to the index's key columns of the same
        // table through attrelid = indrelid.
        queryString += "c." + ATTNUM + " = ANY(  i." + INDKEY + " )  AND ";
        queryString += format.getUpper("c." + ATTNAME) + " = '" + escapeLiteral(columnName) + "'";

        danResultSet = danConnection.executeQuery(queryString);
        try {
            int lauf = 0;
            while (danResultSet.next()) {
                readIndex = new Index();
                readIndex.setName(danResultSet.getStringNotNull(RELNAME));

                liste.add(readIndex);

                lauf++;
            }
        } catch (SQLException ex) {
            throw danConnection.buildDanSqlException(ex, queryString);
        } finally {
            danResultSet.close();
        }
        return liste;
    }

	/**
	 * now() returns the start time of the current transaction, read under the alias SYSTEMZEIT.
	 */
	protected String getSysdatetimeQueryString() {
		return "SELECT " + " now() as SYSTEMZEIT";
	}

    @Override
    public boolean userExists(String pOwnerName) throws Exception {
        throw new RuntimeException("Muss noch implementiert werden");
    }

    @Override
    public ArrayList<User> queryUserAll() throws Exception {
        sLog.warn(this.getClass().getSimpleName() + ".queryUserAll() Noch nicht implementiert");
        return null;
    }

    @Override
    public DBSize queryDatenbankgroesse() throws Exception {
        throw new RuntimeException("Muss noch implementiert werden");
    }
}
