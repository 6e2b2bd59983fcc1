package dan.database;

import dan.controlling.DanFactory;
import dan.database.implementation.DanResultSet;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.DependendTable;
import dan.database.metaData.IndexColumnDescription;
import dan.database.metaData.IndexDescription;
import dan.database.metaData.TableDescription;
import dan.database.metaData.databaseCreation.DBColumn;
import dan.database.metaData.databaseCreation.dialogs.UpdateProgressDialog;
import dan.util.Version;
import dan.util.logging.DanLogger;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.logging.log4j.Logger;

/**
 * DDL für PostgreSQL: Tabellen, Spalten, Indices, Primär- und Fremdschlüssel, die Sequenz der Ids,
 * Rechte und Views. Namen werden ohne Anführungszeichen geschrieben (PostgreSQL legt sie klein ab,
 * die Katalogabfragen vergleichen in Großbuchstaben).
 */
public class DDLHandler
{
	/** Sequenz, aus der alle Ids stammen */
	public static final String	SEQUENCE	= "VSHI_seq";

	private static final String	SCHEMA		= "public";

	private final DanConnection	iDanConnection;
	private final Logger		iLog		= DanLogger.getLogger();

	public DDLHandler(DanConnection pDanConnection)
	{
		iDanConnection = pDanConnection;
	}

	private void execute(String pStatement) throws Exception
	{
		iLog.debug(pStatement);
		iDanConnection.executeUpdate(pStatement);
	}

	private ArrayList<String> queryStrings(String pQuery) throws Exception
	{
		ArrayList<String> lListe = new ArrayList<>();
		DanResultSet lResultSet = iDanConnection.executeQuery(pQuery);
		try
		{
			while (lResultSet.next())
			{
				lListe.add(lResultSet.getResultSet().getString(1));
			}
		}
		finally
		{
			lResultSet.close();
		}
		return lListe;
	}

	// ------------------------------------------------------------------ Ablauf des Updates

	/**
	 * Vor dem Update: die Sequenz der Ids anlegen, falls sie fehlt.
	 */
	public void preUpdateStatements(UpdateProgressDialog pUpdateProgressDialog) throws Exception
	{
		if (queryStrings("SELECT sequence_name FROM information_schema.sequences WHERE sequence_schema = '" + SCHEMA
						+ "' AND UPPER(sequence_name) = '" + SEQUENCE.toUpperCase() + "'").isEmpty())
		{
			pUpdateProgressDialog.setAktivitaet("  Create sequence " + SEQUENCE);
			execute("CREATE SEQUENCE " + SEQUENCE);
		}
	}

	/**
	 * Vor der Reparatur der Tabellen: Views löschen, da sie das Ändern und Löschen von Spalten
	 * verhindern; checkViews legt die beschriebenen wieder an.
	 */
	public void preRepairStatements() throws Exception
	{
		for (String lView : queryStrings("SELECT table_name FROM information_schema.views WHERE table_schema = '"
						+ SCHEMA + "'"))
		{
			iLog.info("  Drop view " + lView);
			execute("DROP VIEW IF EXISTS " + lView + " CASCADE");
		}
	}

	/**
	 * Nach dem Update: Statistiken der Tabellen für den Optimierer neu ermitteln.
	 * @return zusätzliche Meldung an den Anwender (keine)
	 */
	public String postUpdateStatements(UpdateProgressDialog pUpdateProgressDialog) throws Exception
	{
		pUpdateProgressDialog.setAktivitaet("  Analyze");
		for (String lTabelle : queryStrings("SELECT table_name FROM information_schema.tables WHERE table_schema = '"
						+ SCHEMA + "' AND table_type = 'BASE TABLE'"))
		{
			execute("ANALYZE " + lTabelle);
		}
		return null;
	}

	/**
	 * Views werden in keiner TableDescription beschrieben: es gibt keine anzulegen.
	 */
	public void checkViews() throws Exception
	{
		iLog.debug("Keine Views beschrieben.");
	}

	/**
	 * PostgreSQL kennt keine Synonyme; alle Benutzer arbeiten im Schema public.
	 */
	public void checkSynonyms(ArrayList pTableDescriptions) throws Exception
	{
		iLog.debug("Keine Synonyme unter PostgreSQL (" + pTableDescriptions.size() + " Tabellen im Schema " + SCHEMA + ").");
	}

	/**
	 * Der Datenbankbenutzer und sein Kennwort stehen in der Einstellungsdatei; das Update ändert sie
	 * nicht.
	 */
	public void changePasswordOwnerUndDanSysadm(String pOwnerName, Version pDBVersion) throws Exception
	{
		iLog.info("  Kennwort des Datenbankbenutzers " + pOwnerName + " bleibt unverändert (Version " + pDBVersion + ").");
	}

	/**
	 * Der TI-Dienst (Konnektor, KIM) ist auf diesem Rechner nicht vorhanden: es wird kein eigener
	 * Datenbankbenutzer für ihn angelegt.
	 */
	public void createUserTIService() throws Exception
	{
		iLog.info("  Kein TI-Dienst installiert, kein Datenbankbenutzer für ihn.");
	}

	// ------------------------------------------------------------------ Tabellen

	/**
	 * Legt die Tabelle mit allen Spalten und dem Primärschlüssel an und erteilt die Rechte.
	 * @param pMitIndices auch die beschriebenen Indices und eindeutigen Schlüssel anlegen
	 */
	public void createTable(ArrayList<User> pUserListe, TableDescription pTable, boolean pMitIndices) throws Exception
	{
		StringBuilder lSql = new StringBuilder("CREATE TABLE " + pTable.getTableName() + " (");
		String lTrenner = "";
		for (ColumnDescription lColumn : pTable.getAllColumns())
		{
			lSql.append(lTrenner).append(getColumnDefinition(lColumn));
			lTrenner = ", ";
		}
		if (pTable.getIdColumn() != null)
		{
			lSql.append(", CONSTRAINT ").append(getPrimaryKeyName(pTable)).append(" PRIMARY KEY (")
							.append(pTable.getIdColumn().getName()).append(")");
		}
		lSql.append(")");
		if (pTable.getPctfree() > 0)
		{
			lSql.append(" WITH (fillfactor = ").append(100 - pTable.getPctfree()).append(")");
		}
		execute(lSql.toString());
		grant(pUserListe, pTable);
		if (pMitIndices)
		{
			for (IndexDescription lIndex : pTable.getUniqueKeys())
			{
				createIndex(lIndex, true, pTable);
			}
			for (IndexDescription lIndex : pTable.getIndices())
			{
				createIndex(lIndex, false, pTable);
			}
		}
	}

	public void dropTable(String pTableName) throws Exception
	{
		execute("DROP TABLE " + pTableName);
	}

	/**
	 * Erteilt den Benutzern Lese- und Schreibrechte auf die Tabelle. Ohne Benutzerliste (null) gibt es
	 * nichts zu erteilen.
	 */
	public void grant(ArrayList<User> pUserListe, TableDescription pTable) throws Exception
	{
		if (pUserListe == null)
		{
			return;
		}
		for (User lUser : pUserListe)
		{
			execute("GRANT SELECT, INSERT, UPDATE, DELETE ON " + pTable.getTableName() + " TO " + lUser.getHandzeichen());
		}
	}

	// ------------------------------------------------------------------ Spalten

	private static String getColumnDefinition(ColumnDescription pColumn)
	{
		return pColumn.getName() + " " + pColumn.getSqlDatentyp() + (pColumn.canBeNull() ? "" : " NOT NULL");
	}

	/**
	 * Typname im Katalog (pg_type.typname in Großbuchstaben) zum SQL-Typ einer Spalte
	 */
	private static String getKatalogTyp(String pSqlDatentyp)
	{
		int lKlammer = pSqlDatentyp.indexOf('(');
		String lTyp = lKlammer < 0 ? pSqlDatentyp : pSqlDatentyp.substring(0, lKlammer);
		if ("BIGINT".equals(lTyp))
		{
			return "INT8";
		}
		if ("INTEGER".equals(lTyp))
		{
			return "INT4";
		}
		return lTyp;
	}

	/** Typ mit Länge (VARCHAR(n), NUMERIC(p,s)) */
	private static boolean hatLaenge(String pSqlDatentyp)
	{
		return pSqlDatentyp.indexOf('(') > 0;
	}

	/**
	 * Legt die Spalte an. Eine NOT NULL-Spalte wird erst mit ihrem Vorgabewert gefüllt und dann auf
	 * NOT NULL gestellt.
	 */
	public void addColumn(ColumnDescription pColumn) throws Exception
	{
		execute("ALTER TABLE " + pColumn.getTableName() + " ADD COLUMN " + pColumn.getName() + " " + pColumn.getSqlDatentyp());
		if (!pColumn.canBeNull())
		{
			changeToNotNull(pColumn);
		}
	}

	/**
	 * Legt die Spalte an, wenn es sie in der Tabelle noch nicht gibt.
	 */
	public void addGgfColumn(ColumnDescription pColumn) throws Exception
	{
		StammdatenQueryHandler lQuery = DanFactory.getStammdatenQueryHandler(iDanConnection);
		if (!lQuery.columnExists(pColumn.getTableName(), pColumn.getName()))
		{
			iLog.info("  Add Column " + pColumn.getName() + " to " + pColumn.getTableName());
			addColumn(pColumn);
		}
	}

	public void dropColumn(DBColumn pColumn) throws Exception
	{
		execute("ALTER TABLE " + pColumn.getTableName() + " DROP COLUMN " + pColumn.getName());
	}

	public void changeToNull(ColumnDescription pColumn) throws Exception
	{
		execute("ALTER TABLE " + pColumn.getTableName() + " ALTER COLUMN " + pColumn.getName() + " DROP NOT NULL");
	}

	/**
	 * Stellt die Spalte auf NOT NULL. Leere Werte erhalten vorher den Vorgabewert der Spalte; bleiben
	 * Zeilen ohne Wert, bleibt die Spalte NULL-fähig (mit Warnung).
	 */
	public void changeToNotNull(ColumnDescription pColumn) throws Exception
	{
		String lTabelle = pColumn.getTableName();
		if (pColumn.getDefaultValue() != null)
		{
			PreparedStatementWrapper lStatement = iDanConnection.prepareStatement("UPDATE " + lTabelle + " SET "
							+ pColumn.getName() + " = ? WHERE " + pColumn.getName() + " IS NULL");
			PreparedStatement lPs = lStatement.getStatement();
			try
			{
				lPs.setObject(1, pColumn.toDatabaseValue(pColumn.getDefaultValue()));
				lPs.executeUpdate();
			}
			finally
			{
				lPs.close();
			}
		}
		long lOhneWert;
		DanResultSet lResultSet = iDanConnection.executeQuery("SELECT COUNT(*) AS ANZAHL FROM " + lTabelle + " WHERE "
						+ pColumn.getName() + " IS NULL");
		try
		{
			lResultSet.next();
			lOhneWert = lResultSet.getLongNotNull("ANZAHL").longValue();
		}
		finally
		{
			lResultSet.close();
		}
		if (lOhneWert > 0)
		{
			iLog.warn("  " + lTabelle + "." + pColumn.getName() + " bleibt NULL-fähig: " + lOhneWert + " Zeilen ohne Wert.");
			return;
		}
		execute("ALTER TABLE " + lTabelle + " ALTER COLUMN " + pColumn.getName() + " SET NOT NULL");
	}

	private void alterType(ColumnDescription pColumn) throws Exception
	{
		String lTyp = pColumn.getSqlDatentyp();
		execute("ALTER TABLE " + pColumn.getTableName() + " ALTER COLUMN " + pColumn.getName() + " TYPE " + lTyp
						+ " USING " + pColumn.getName() + "::" + lTyp);
	}

	/**
	 * Ändert den Datentyp, wenn er in der Datenbank ein anderer ist als beschrieben.
	 */
	public void modifyGgfType(ColumnDescription pApplColumn, DBColumn pDBColumn, HashMap pAllForeignKeys) throws Exception
	{
		String lKatalogTyp = getKatalogTyp(pApplColumn.getSqlDatentyp());
		if (!lKatalogTyp.equals(pDBColumn.getDatentyp()))
		{
			iLog.info("  Typ von " + pDBColumn.getTableName() + "." + pDBColumn.getName() + ": " + pDBColumn.getDatentyp()
							+ " -> " + pApplColumn.getSqlDatentyp());
			alterType(pApplColumn);
		}
	}

	/**
	 * Passt Länge und Nachkommastellen an die Beschreibung an. Verkleinert wird nur mit pForceChange.
	 * Typen ohne Länge (Fremdschlüssel, Ids als BIGINT) bleiben, wenn der Typ schon stimmt.
	 */
	public void modifyColumnLength(ColumnDescription pApplColumn, DBColumn pDBColumn, HashMap pAllForeignKeys,
					boolean pForceChange) throws Exception
	{
		String lTyp = pApplColumn.getSqlDatentyp();
		if (!getKatalogTyp(lTyp).equals(pDBColumn.getDatentyp()))
		{
			// Anderer Typ: modifyGgfType stellt ihn um.
			return;
		}
		if (!hatLaenge(lTyp))
		{
			return;
		}
		boolean lVerkleinert = pApplColumn.getFieldWidth() < pDBColumn.getFieldWidth()
						|| (lTyp.indexOf(',') > 0 && pApplColumn.getNumberOfDecimals() < pDBColumn.getNumberOfDecimals());
		if (lVerkleinert && !pForceChange)
		{
			iLog.warn("  " + pDBColumn.getTableName() + "." + pDBColumn.getName() + " wird nicht verkleinert: " + pDBColumn
							+ " -> " + lTyp);
			return;
		}
		alterType(pApplColumn);
	}

	/**
	 * Gleicht die Standardspalten (Id, Timestamp, letzter Benutzer, Mandant) mit der Beschreibung ab:
	 * fehlende werden angelegt, NULL-Fähigkeit, Typ und Länge angepasst. Die Liste der übrigen
	 * Datenbankspalten bleibt unverändert.
	 */
	public void checkSystemColumns(ArrayList pColumns, TableDescription pTable, String pIdColumn, String pTimestampColumn,
					String pLastUserColumn, String pMandColumn, StammdatenQueryHandler pQuery) throws Exception
	{
		for (String lName : new String[] {pIdColumn, pTimestampColumn, pLastUserColumn, pMandColumn})
		{
			ColumnDescription lColumn = pTable.getColumn(lName);
			if (lColumn == null)
			{
				continue;
			}
			DBColumn lDBColumn = null;
			for (Object lObject : pColumns)
			{
				if (lName.equals(((DBColumn)lObject).getName()))
				{
					lDBColumn = (DBColumn)lObject;
					break;
				}
			}
			if (lDBColumn == null)
			{
				iLog.info("  Add Column " + lName + " to " + pTable.getTableName());
				addColumn(lColumn);
				continue;
			}
			if (lColumn.canBeNull() && !lDBColumn.canBeNull())
			{
				changeToNull(lColumn);
			}
			else if (!lColumn.canBeNull() && lDBColumn.canBeNull())
			{
				changeToNotNull(lColumn);
			}
			if (lColumn.getFieldWidth() != lDBColumn.getFieldWidth()
							|| lColumn.getNumberOfDecimals() != lDBColumn.getNumberOfDecimals())
			{
				modifyColumnLength(lColumn, lDBColumn, null, false);
			}
			modifyGgfType(lColumn, lDBColumn, null);
		}
	}

	// ------------------------------------------------------------------ Indices und Schlüssel

	private static String getPrimaryKeyName(TableDescription pTable)
	{
		return pTable.getAlias() + "_PK";
	}

	/**
	 * Ein Index nur auf der Id ist unter PostgreSQL überflüssig: der Primärschlüssel hat schon einen.
	 */
	public boolean isIndexShouldBeCreated(IndexDescription pIndex)
	{
		if (pIndex == null || pIndex.getIndexColumns().isEmpty())
		{
			return false;
		}
		TableDescription lTable = pIndex.getTableDescription();
		return !(lTable != null && pIndex.getIndexColumns().size() == 1
						&& pIndex.getIndexColumns().get(0).getColumnName().equals(lTable.getAlias() + "_ID"));
	}

	public void createIndex(IndexDescription pIndex, boolean pUnique, TableDescription pTable) throws Exception
	{
		StringBuilder lSql = new StringBuilder("CREATE ");
		if (pUnique)
		{
			lSql.append("UNIQUE ");
		}
		lSql.append("INDEX ").append(pIndex.getName()).append(" ON ").append(pTable.getTableName()).append(" (");
		String lTrenner = "";
		for (IndexColumnDescription lColumn : pIndex.getIndexColumns())
		{
			lSql.append(lTrenner).append(lColumn.getColumnName()).append(lColumn.isAscending() ? "" : " DESC");
			lTrenner = ", ";
		}
		lSql.append(")");
		execute(lSql.toString());
	}

	/**
	 * Löscht den Index.
	 * @return false, wenn es ihn nicht gab
	 */
	public boolean dropIndex(String pIndexName) throws Exception
	{
		StammdatenQueryHandler lQuery = DanFactory.getStammdatenQueryHandler(iDanConnection);
		if (!lQuery.indexExists(pIndexName))
		{
			return false;
		}
		execute("DROP INDEX " + pIndexName);
		return true;
	}

	/**
	 * Legt den Primärschlüssel ALIAS_PK auf der Id an.
	 * @param pIndexVorhanden der eindeutige Index ALIAS_PK existiert schon und wird übernommen
	 */
	public void createPrimaryKey(TableDescription pTable, boolean pIndexVorhanden) throws Exception
	{
		String lName = getPrimaryKeyName(pTable);
		if (pIndexVorhanden)
		{
			execute("ALTER TABLE " + pTable.getTableName() + " ADD CONSTRAINT " + lName + " PRIMARY KEY USING INDEX " + lName);
		}
		else
		{
			execute("ALTER TABLE " + pTable.getTableName() + " ADD CONSTRAINT " + lName + " PRIMARY KEY ("
							+ pTable.getIdColumn().getName() + ")");
		}
	}

	/**
	 * Fremdschlüssel der abhängigen Tabelle auf die Id der Master-Tabelle
	 */
	public void createForeignKey(TableDescription pMasterTable, DependendTable pDependendTable) throws Exception
	{
		execute("ALTER TABLE " + pDependendTable.getDatabaseTable().getTableName() + " ADD CONSTRAINT "
						+ pDependendTable.getFkName() + " FOREIGN KEY (" + pDependendTable.getFkColumnName() + ") REFERENCES "
						+ pMasterTable.getTableName() + " (" + pMasterTable.getIdColumn().getName() + ")"
						+ (pDependendTable.isOnDeleteCascade() ? " ON DELETE CASCADE" : ""));
	}

	public void dropForeignKey(String pTableName, String pForeignKeyName) throws Exception
	{
		execute("ALTER TABLE " + pTableName + " DROP CONSTRAINT " + pForeignKeyName);
	}

	/**
	 * Löscht die Fremdschlüssel, die auf der Spalte liegen.
	 */
	public void dropGgfForeignKey(ColumnDescription pColumn) throws Exception
	{
		ArrayList<String> lNamen = new ArrayList<>();
		ResultSet lResultSet = iDanConnection.getMetaData().getImportedKeys(null, SCHEMA, pColumn.getTableName().toLowerCase());
		try
		{
			while (lResultSet.next())
			{
				if (pColumn.getName().equalsIgnoreCase(lResultSet.getString("FKCOLUMN_NAME")))
				{
					lNamen.add(lResultSet.getString("FK_NAME"));
				}
			}
		}
		finally
		{
			lResultSet.close();
		}
		for (String lName : lNamen)
		{
			dropForeignKey(pColumn.getTableName(), lName);
		}
	}
}
