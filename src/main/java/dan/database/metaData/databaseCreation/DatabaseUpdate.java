/*
 * Runs the schema and master-data upgrade of the application database. main reads the start-up
 * arguments and checks the maintenance state, then calls start. start connects as owner and
 * refuses to continue if an earlier update was left unfinished or the database version is below
 * the smallest supported one. It changes the database only when the application version is at
 * least the database version. A marker system parameter is saved before the module updates and
 * deleted after them. repairDatabase then compares the table descriptions with the owner's tables,
 * columns, indices, primary keys and foreign keys, and creates, alters or drops objects until they
 * match. After that come master data, version entries and old change logs. Inherited connection,
 * DDL handler, formatter and progress dialog fields carry the shared state, together with the
 * static pause flag and the extra message that main shows after success.
 */
package dan.database.metaData.databaseCreation;

import dan.application.Application;
import dan.application.ApplicationStartupArguments;
import dan.application.ApplicationWelcomeFrame;
import dan.application.sessions.DanWartungCheck;
import dan.controlling.AbstractController;
import dan.controlling.DanFactory;
import dan.controlling.basic.DanDebug;
import dan.controlling.errorInfoHandling.ErrorHandling;
import dan.controlling.systemproperties.CustomIDUtil;
import dan.controlling.systemproperties.SystemPropertiesHandler;
import dan.database.DDLHandler;
import dan.database.DanConnection;
import dan.database.DeleteDefinition;
import dan.database.IndexNames;
import dan.database.QueryDefinition;
import dan.database.StammdatenQueryHandler;
import dan.database.TableNames;
import dan.database.UpdateDefinition;
import dan.database.User;
import dan.database.batch.DescriptionAbhaengigkeiten;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.ColumnInterface;
import dan.database.metaData.DependendTable;
import dan.database.metaData.IndexColumnDescription;
import dan.database.metaData.IndexDescription;
import dan.database.metaData.TableDescription;
import dan.database.metaData.UniqueKeyDescription;
import dan.database.metaData.databaseCreation.dialogs.UpdateProgressDialog;
import dan.database.testdata.QueriesNachUpdateDBStruktur;
import dan.database.testdata.StandardStammdatenInsert;
import dan.exceptionHandling.DanException;
import dan.exceptionHandling.database.DanSQLException;
import dan.exceptionHandling.database.SystemPropertiesException;
import dan.framework.DanNewFrameworkReference;
import dan.shared.DanLicence;
import dan.shared.DanModule;
import dan.shared.DanModuleRegister;
import dan.shared.DanProgram;
import dan.shared.DanProgramHandlerOldFramework;
import dan.stammdaten.businessObjects.AEDL_Info_Textunte;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.BusinessObjectUtil;
import dan.stammdaten.businessObjects.DML_Protokoll;
import dan.stammdaten.businessObjects.Mandant;
import dan.stammdaten.businessObjects.MandantAdresse;
import dan.stammdaten.businessObjects.MassnahmenDurchfuehrung;
import dan.stammdaten.businessObjects.Mitarbeiter;
import dan.stammdaten.businessObjects.Recht;
import dan.stammdaten.businessObjects.SystemParameter;
import dan.stammdaten.businessObjects.TMassnahmenVerzeichnis;
import dan.stammdaten.businessObjects.TransactionHandler;
import dan.stammdaten.businessObjects.TransactionHandlerApplicationServer;
import dan.stammdaten.businessObjects.Versionshistorie;
import dan.stammdaten.businessObjects.risicare.RCKriterium;
import dan.stammdaten.businessObjects.transmandant.TableDescriptionTransmandant;
import dan.util.DanBit;
import dan.util.DanByteArray;
import dan.util.DanDate;
import dan.util.DanUtil;
import dan.util.Uhr;
import dan.util.Version;
import dan.util.logging.DanLogger;

import java.awt.Window;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.ResourceBundle;

/**
 * Works on the connection, DDL handler, formatter, progress dialog and logger fields inherited
 * from DatabaseManipulator, so callers must set these up (through a constructor and, for a full
 * run, init) before any check or DDL step runs.
 */
public class DatabaseUpdate extends DatabaseManipulator implements TableNames, IndexNames
{

	/**
	 * Supplies the text for the version-too-small error in checkVersion and the success message
	 * body in main.
	 */
	private static ResourceBundle	abstractResources	= AbstractController.getResourcesAbstract();

	/**
	 * Pause bei Update-Anzeige
	 */
	protected static boolean		sPause				= true;

	/**
	 * Filled by start with the result of the DDL handler's post-update statements. It is static so
	 * that main, which holds no instance, can append it to the success message when it is not
	 * null.
	 */
	private static String			sZusatzMessage;

	/**
	 * Der Konstruktor
	 */
	protected DatabaseUpdate() throws Exception
	{
		// Used by startDatabaseUpdate. start builds its own progress dialog and connects in init,
		// so this constructor only prepares the inherited instance variables.
		initializeInstanceVariables();
	}

	/**
	 * Der Konstruktor
	 */
	private DatabaseUpdate(DanConnection pDanConnection) throws Exception
	{
		// Takes a connection that is already open and does not call start or init.
		// checkTableDependendObjects and the test factory use this path to run single checks
		// against a given connection.
		iDanConnection = pDanConnection;
		// Called with this connection before the DDL handler and formatter are obtained from the
		// factory for the same connection.
		Application.getInstance(iDanConnection);
		ddlHandler = DanFactory.getDDLHandler(iDanConnection);
		format = DanFactory.getDatabaseFormatter(iDanConnection);
		// The dialog receives progress text even when it is never shown, for example from
		// modifyGgfLength.
		updateProgressDialog = new UpdateProgressDialog();
	}

	/**
	 * Startet das Update und liefert den Dialog als Owner für weitere Meldungen.
	 */
	private static Window startDatabaseUpdate() throws Exception
	{
		DatabaseManipulator dbUpdate = null;
		dbUpdate = new DatabaseUpdate();
		try
		{
			// Runs the whole update. On success the dialog is returned so that main can use it as
			// the owner of the success message box.
			dbUpdate.start();
			return dbUpdate.updateProgressDialog.getDialog();
		}
		catch (Exception lEx)
		{
			// The dialog is closed before rethrowing, so main shows the error box on a new welcome
			// frame instead of the closed dialog.
			dbUpdate.updateProgressDialog.closeDialog();
			throw lEx;
		}
	}

	/**
	 * Startet das Datenbank-Update
	 */
	@Override
	protected void start() throws Exception
	{
		// Replaces any dialog made earlier. In automatic mode it is created but not shown, and
		// progress text still goes to it.
		updateProgressDialog = new UpdateProgressDialog();
		if (!DatabaseManipulator.isAutomaticUpdate())
		{
			Application.getInstance().setMainDialog(updateProgressDialog.getDialog());
			updateProgressDialog.getDialog().setAlwaysOnTop(true);
			updateProgressDialog.show();
		}
		print("DatabaseUpdate.updateDatabase start " + Uhr.getTime().toDateHourMinuteString());
		// beginn is reset after the one-off updates so that each printed duration covers one
		// phase. beginnDBUpdate keeps the overall start, which postRepairStatements uses to store
		// the total duration.
		long beginn = Uhr.getClientTimeInMillis();
		long beginnDBUpdate = beginn;

		try
		{
			init();
		}
		catch (Exception ex)
		{
			// A failed connect is tolerated only on Derby, where the local database server is
			// started. For every other database the exception is passed on and the update stops.
			if (iDanConnection.isDerby())
			{
				// Evtl. muss die Datenbank zuerst gestartet werden.
				iDanConnection.startDerbyDBAsLocalhost();
			}
			else
			{
				throw ex;
			}
		}
		// Logged before any check, so a log shows both versions even when a later check aborts.
		print("Datenbank-Version:   " + iDanConnection.getDatabaseVersion() + "\nApplication-Version: "
						+ Application.getVersion());

		// Abbruch, wenn das letzte Update unvollständig war.
		checkEinmaligesUpdateUnvollstaendig();

		// Throws before any change is made if the database is older than the smallest supported
		// version.
		checkVersion();
		// Example: application version equal to the database version still runs the repair,
		// because an equal version passes. A database version above the application version skips
		// every change and only disconnects.
		if (Application.getVersion().istGroesserOderGleich(iDanConnection.getDatabaseVersion()))
		{
			// The marker is written before the first change. If anything fails before
			// deleteEinmaligeUpdatesUnvollstaendig, the marker stays behind and the next run is
			// refused by checkEinmaligesUpdateUnvollstaendig. In developer mode no marker is
			// written.
			SystemParameter lParameter = saveEinmaligeUpdatesUnvollstaendig();

			preUpdateStatements();
			ddlHandler.preUpdateStatements(updateProgressDialog);

			updateProgressDialog.setAktivitaet("EinmaligeUpdates.dispatch start");
			boolean lUpdateDone = false;
			// With no database version the module updates are skipped, lUpdateDone stays false and
			// only the info line is logged.
			if (iDanConnection.getDatabaseVersion() != null)
			{
				lUpdateDone = DanModuleRegister.updateModules(iDanConnection, updateProgressDialog);
			}
			if (!lUpdateDone)
			{
				iLog.info("Kein Update für " + Version.CURRENT_DAN_VERSION);
			}
			// The marker covers only the preUpdateStatements and module-update phase. A failure in
			// repairDatabase or later leaves no marker behind.
			deleteEinmaligeUpdatesUnvollstaendig(lParameter);
			updateProgressDialog.setAktivitaet("EinmaligeUpdates.dispatch ende");

			print("DatabaseUpdate.updateDatabase, Dauer EinmaligeUpdates: "
							+ (Uhr.getClientTimeInMillis() - beginn) / 1000 + " s");
			beginn = Uhr.getClientTimeInMillis();

			// Clears earlier debug entries so the following debugInfo calls trace only the
			// structure repair.
			DanDebug.getInstance().reset();
			DanDebug.getInstance().debugInfo("Start updateDatabase");

			// Update bzw. Reparatur der Tabellenstruktur
			repairDatabase();

			// Master data, version entries and change-log cleanup run only after the table
			// structure has been repaired, and the DDL handler's post-update statements run after
			// those.
			postRepairStatements(beginnDBUpdate);
			sZusatzMessage = ddlHandler.postUpdateStatements(updateProgressDialog);
			DanDebug.getInstance().debugInfo("Nach postUpdateStatements");

			SystemPropertiesHandler.getInstance().deleteGGFOldCustomIDSystemParameter();
		}
		else
		{
			print("Kein Datenbank-Update zulässig, da Datenbank-Version > Application-Version.");
		}

		// Reached in both branches, but not when an exception was thrown earlier. In that case the
		// connection and application instance are left as they are.
		iDanConnection.disconnect();
		Application.clearInstance();
		print("DatabaseUpdate.updateDatabase ende, Dauer Datenbank-Anpassungen: "
						+ (Uhr.getClientTimeInMillis() - beginn) / 1000 + " s");

	}

	/**
	 * Prüft ob das letzte Update unvollständig war.
	 */
	private void checkEinmaligesUpdateUnvollstaendig() throws Exception
	{
		// Turns the message of the static check into an exception, so start aborts before any
		// change.
		String lMessage = checkEinmaligesUpdateUnvollstaendig(iDanConnection);
		if (lMessage != null)
		{
			throw new DanException(lMessage);
		}
	}

	/**
	 * Prüft ob das letzte Update unvollständig war.
	 */
	public static String checkEinmaligesUpdateUnvollstaendig(DanConnection pDanConnection) throws Exception
	{
		// The parameter exists only if a previous start saved it and did not reach the point where
		// it is deleted. Its value is not read.
		if (SystemParameter.getParameter("INTERNAL_EINMALIGE_UPDATES_UNVOLLSTAENDIG", pDanConnection) != null)
		{
			return "Beim letzten Update der Datenbank ist ein Fehler aufgetreten. Bitte das Backup, das vor dem Start des letzten Updates angelegt wurde, einspielen.";
		}
		else
		{
			return null;
		}
	}

	private SystemParameter saveEinmaligeUpdatesUnvollstaendig() throws Exception
	{
		// Developers get no marker, so an aborted developer run does not block the next one.
		if (DanProgram.getActivatedProgram().getDeveloperStatus().isDeveloper())
		{
			return null;
		}
		SystemParameter lParameter = new SystemParameter();
		lParameter.setBezeichnung("INTERNAL_EINMALIGE_UPDATES_UNVOLLSTAENDIG");
		lParameter.setWert("1");
		TransactionHandler.save(lParameter);
		return lParameter;
	}

	private void deleteEinmaligeUpdatesUnvollstaendig(SystemParameter pParameter) throws Exception
	{
		if (pParameter != null)
		{
			// Deletion goes through the normal save with the delete flag set. A null parameter
			// (developer mode) means there is nothing to remove.
			pParameter.setShouldBeDeleted(true);
			TransactionHandler.save(pParameter);
		}
	}

	private void postRepairStatements(long pUpdateBeginn) throws Exception
	{
		// aktualisiereVersion runs after master data and the post-structure queries. The stored
		// version is therefore only raised once both have succeeded.
		aktualisiereStammdaten();
		DanDebug.getInstance().debugInfo("Nach update Stammdaten");

		QueriesNachUpdateDBStruktur.start(iDanConnection, updateProgressDialog);
		DanDebug.getInstance().debugInfo("Nach QueriesNachUpdateDBStruktur");

		print("  Version aktualisieren auf " + Application.getVersion());
		aktualisiereVersion(iDanConnection);
		print("  Version aktualisieren Ende ");
		DanDebug.getInstance().debugInfo("Nach aktualisiereVersion");

		print("  Änderungsprotokolle Älter als 183 Tage löschen");
		loescheAenderungsprotokolle();
		print("  Änderungsprotokolle löschen Ende");
		DanDebug.getInstance().debugInfo("Nach Änderungsprotokolle Löschen");

		if (!isAutomaticUpdate())
		{
			try
			{
				boolean lDatabaseSize = true;
				// For Centura the licence export is made without the database size. For every
				// other database the size is included.
				if (iDanConnection.isCentura())
				{
					lDatabaseSize = false;
				}

				// Total runtime in milliseconds since start began, stored as the
				// LETZTE_DB_UPDATE_DAUER parameter.
				long lUpdateDauer = Uhr.getClientTimeInMillis() - pUpdateBeginn;

				SystemParameter lLetzteUpdateDauer = SystemParameter.getSystemParameterForSave(null,
								"LETZTE_DB_UPDATE_DAUER", String.valueOf(lUpdateDauer));
				TransactionHandler.save(lLetzteUpdateDauer);

				DanNewFrameworkReference.getInstance().getLicenceBridge()
								.exportLicenceInfo(iDanConnection, lDatabaseSize);
			}
			catch (Exception pEx)
			{
				// Errors from storing the duration or exporting the licence info are only logged.
				// They do not fail an update whose structure is already done.
				DanLogger.getLogger().error("Problem beim Lizenz Export.", pEx);
			}
		}
	}

	/**
	 * Löscht alle Änderungsprotokolle die älter als 183 Tage sind
	 */
	private void loescheAenderungsprotokolle() throws Exception
	{
		// The current Mandant of the connection is switched before each delete, so the old
		// protocols are removed for every Mandant in turn.
		for (Mandant mandant : BusinessObjectUtil.queryAll(Mandant.class))
		{
			iDanConnection.setCurrentMandant(mandant);
			iLog.info("    Lösche Änderungsprotokolle " + mandant);
			DML_Protokoll.deleteProtokolleAelterAls183Tage(iDanConnection);
		}
	}

	private void preUpdateStatements() throws Exception
	{
		// Adds missing columns of the rights, Mandant, Mandant address and employee tables before
		// the Mandant and rights queries below read those tables.
		legeAlleRechteSpaltenAn();
		legeAlleMandantenSpaltenAn();

		QueryDefinition query = new QueryDefinition(Mandant.class);
		// No where clause, so every Mandant is returned.
		query.setNeedsAWhereClause(false);
		ArrayList<Mandant> mandantenListe = query.executeQuery();

		// Nicht mehr aktuelle Rechte je Mandant löschen
		for (Mandant mandant : mandantenListe)
		{
			deleteNichtAktuelleRechte(mandant);

			// Commits after each Mandant, so rights already deleted for earlier Mandanten stay
			// deleted if a later one fails.
			iDanConnection.commit();
		}
	}

	private void legeAlleRechteSpaltenAn() throws Exception
	{
		TableDescriptionTransmandant table = (TableDescriptionTransmandant)BusinessObject
						.getTableDescription(Recht.class);
		StammdatenQueryHandler query = DanFactory.getStammdatenQueryHandler(iDanConnection);
		// Adds the source id and source Mandant columns of the rights table only where they are
		// missing.
		ddlHandler.addGgfColumn(table.getQuellIdColumn());
		ddlHandler.addGgfColumn(table.getQuellMandantColumn());

		DBColumn lColumnAktuell = new DBColumn();

		lColumnAktuell.setTableName("RECHTE");
		lColumnAktuell.setName("RECH_AKTUELL_KZ");

		// Runs only while RECH_AKTUELL_KZ still exists. The flag decides which rows are deleted
		// and must therefore be evaluated before the column is dropped. On later runs the column
		// is gone and this block is skipped.
		if (query.columnExists(lColumnAktuell.getName()))
		{
			DeleteDefinition lDeleteDefinition = new DeleteDefinition(Recht.class);
			lDeleteDefinition.setWhereClause(iDanConnection.getDatabaseFormatter().formatWhereBoolean(
							lColumnAktuell.getName(), Boolean.FALSE));
			// Alle Rechte die NICHT Aktuell_kz haben sollen gelöscht werden.
			int lExecuteUpdate = lDeleteDefinition.executeUpdate(iDanConnection);
			// Example: 12 rights with the flag set to false produce the log line "12 nicht
			// aktuelle Rechte gelöscht".
			DanLogger.getLogger().info("    " + lExecuteUpdate + " nicht aktuelle Rechte gelöscht ");

			// Jetzt kann das Feld gelöscht werden.
			DanFactory.getDDLHandler(iDanConnection).dropColumn(lColumnAktuell);
		}
	}

	private void legeAlleMandantenSpaltenAn() throws Exception
	{
		TableDescription table = BusinessObject.getTableDescription(Mandant.class);
		StammdatenQueryHandler query = DanFactory.getStammdatenQueryHandler(iDanConnection);
		addTableColumns(table, query);

		table = BusinessObject.getTableDescription(MandantAdresse.class);
		addTableColumns(table, query);

		table = BusinessObject.getTableDescription(Mitarbeiter.class);
		addTableColumns(table, query);
	}

	/**
	 * Casts every column interface to ColumnDescription and adds only the columns for which the
	 * query handler reports no matching database column.
	 */
	private void addTableColumns(TableDescription table, StammdatenQueryHandler query) throws Exception
	{
		ColumnDescription lColumn;
		for (ColumnInterface lColumnInterface : table.getAllColumns())
		{
			lColumn = (ColumnDescription)lColumnInterface;

			if (!query.columnExists(lColumn))
			{
				ddlHandler.addGgfColumn(lColumn);
			}
		}
	}

	/**
	 * Startet die Connection zur Datenbank
	 */
	protected void init() throws Exception
	{
		// Connects as owner, because creating, altering and dropping tables needs the owner's
		// rights.
		iDanConnection.connectOwner();
		Application.getInstance(iDanConnection);
	}

	/**
	 * Führt Versions-Tests aus
	 */
	private void checkVersion() throws Exception
	{
		// Example: if the smallest supported version is greater than the stored database version,
		// both versions are inserted into the resource text and the update stops.
		if (Version.KLEINSTE_UNTERSTUETZTE_VERSION.istGroesserAls(iDanConnection.getDatabaseVersion()))
		{
			String message = abstractResources.getString("messagebox.error.versionZuKlein");
			message = message.replace("<dbVersion>", iDanConnection.getDatabaseVersion().toString());
			message = message.replace("<kleinsteVersion>", Version.KLEINSTE_UNTERSTUETZTE_VERSION.toString());
			throw new DanException(message);
		}
		// Runs only after the version floor has passed.
		DanModuleRegister.checkModulesTowardDB();
	}

	/**
	 * Überprüft ob
	 * <ul>
	 * <li>alle Tabellen vorhanden sind. -> Tabellen anlegen</li>
	 * <li>alle Columns vorhanden sind. -> Columns hinzufügen</li>
	 * <li>alle nicht mehr benötigten Tabellen gelöscht werden sollen.</li>
	 * <li>alle nicht mehr benötigten Indices gelöscht werden sollen.</li>
	 * <li>alle nicht mehr benötigten Columns gelöscht werden sollen.</li>
	 * <li>die Längen von Spalten angepasst werden sollen.</li>
	 * <li>Fremdschlüssel gelöscht werden sollen.</li>
	 * <li>Rechte erteilt werden sollen.</li>
	 * </ul>
	 */
	protected void repairDatabase() throws Exception
	{
		ddlHandler.preRepairStatements();
		StammdatenQueryHandler query = DanFactory.getStammdatenQueryHandler(iDanConnection);
		// List of the owner's existing tables. Matched entries are removed below, so what is left
		// afterwards are tables without a description.
		ArrayList tables = query.queryOwnerTabellen();
		ArrayList tableDescriptions = getAllTableDescriptionsDirectSubclassBO();
		TableDescription description;
		DBTable table;
		String tableName;
		int i, k;
		boolean tabelleVorhanden;

		// Sortierung der TableDescriptions nach ihren Abhängigkeiten
		DescriptionAbhaengigkeiten.createSortedTableDescriptions(false);

		// Abbrechen wenn in der Doku das ForeignKey-Feld nicht enthalten ist
		// oder der Datentyp nicht stimmt
		checkForeignKeyDocumentation(tableDescriptions);

		// Löscht alle ForeignKeys welche nicht in der Doku vorhanden sind.
		dropGgfForeignKeys(tableDescriptions, query);

		// Löscht alle Index die in der Datenbank vorhanden aber nicht in der
		// Doku enthalten sind.
		dropGgfIndices(tableDescriptions, query);

		// Holt alle in der Doku gespeicherten ForeignKeys in eine HashMap.
		// Indexfeld ist der ColumnName
		HashMap allForeignKeys = getAllForeignKeys(tableDescriptions);
		// Users loaded once and passed to every grant and createTable call.
		ArrayList<User> userListe = query.queryUserAll();

		DanDebug.getInstance().debugInfo("vor RepairTables");

		// Descriptions are processed in list order. Each existing table gets its columns
		// synchronised and its grants renewed. Each missing table is created.
		for (i = 0; i < tableDescriptions.size(); i++)
		{
			description = (TableDescription)tableDescriptions.get(i);
			tableName = description.getTableName();
			tabelleVorhanden = false;
			// Untersuche ob alle Tabellen vorhanden sind
			for (k = 0; k < tables.size(); k++)
			{
				table = (DBTable)tables.get(k);
				if (tableName.equals(table.getName()))
				{
					// Removing the match shortens the remaining search and leaves only undescribed
					// tables for the drop loop.
					tables.remove(k);
					tabelleVorhanden = true;
					break;
				}
			}
			// Naming and length rules are enforced only in developer mode. Any violation throws
			// and stops the update.
			if (Application.isDeveloper())
			{
				checkNamensKonventionen(description);
				checkLaengen();
			}

			if (tabelleVorhanden)
			{
				updateColumns(description, allForeignKeys, query);
				// Statement printing is switched off only around the grants, to keep them out of
				// the output, and switched back on afterwards.
				DanConnection.sReadonlySynchronizer.setPrintStatement(false);
				ddlHandler.grant(userListe, description);
				DanConnection.sReadonlySynchronizer.setPrintStatement(true);
			}
			else
			{
				print("  Create table " + tableName);
				ddlHandler.createTable(userListe, description, false);
			}
		}
		// Die übrig gebliebenen Tabellen werden gelöscht, außer 'DUMMY'
		for (k = 0; k < tables.size(); k++)
		{
			tableName = ((DBTable)tables.get(k)).getName();

			// Every owner table that no description matched is dropped together with its data,
			// with DUMMY as the only exception.
			if (!tableName.equals("DUMMY"))
			{
				print("  Drop table " + tableName);
				ddlHandler.dropTable(tableName);
			}
		}

		// Indices, primary keys, foreign keys, synonyms and views are added only after all tables
		// exist and their columns match, because these objects refer to the tables and columns.
		checkTableDependendObjects(tableDescriptions, query);

		insertGgfAdministrator();
		ddlHandler.createUserTIService();
	}

	/**
	 * Massnahmendurchführung darf nicht kleiner werden.
	 */
	private void checkLaengen() throws Exception
	{
		// Example: a TMVE_BEZEICHNUNG width of 200 with an MSDU_BESONDERHEIT width of 100 throws.
		// Equal widths pass.
		int laengeDurchf = BusinessObject.getTableDescription(MassnahmenDurchfuehrung.class)
						.getColumn("MSDU_BESONDERHEIT").getFieldWidth();
		int laengeVerzeich = BusinessObject.getTableDescription(TMassnahmenVerzeichnis.class)
						.getColumn("TMVE_BEZEICHNUNG").getFieldWidth();
		if (laengeVerzeich > laengeDurchf)
		{
			throw new DanException(" Das Feld MSDU_BESONDERHEIT muss mindestens so groß sein wie das Feld TMVE_BEZEICHNUNG");
		}
	}

	/**
	 * Überprüft die Tabellenbeschreibungen auf Namenskonventionen
	 */
	private void checkNamensKonventionen(TableDescription pDescription) throws Exception
	{
		// Example: a 31-character table or column name throws. A 30-character name passes.
		int maxLaenge = 30;
		if (pDescription.getName().length() > maxLaenge)
		{
			throw new DanException(pDescription.getCorrespondingClassName() + "." + pDescription.getName()
							+ ": Tabellennamen dürfen nicht länger sein als " + maxLaenge + " Zeichen.");
		}
		for (ColumnDescription column : pDescription.getColumnsWithoutStandardColumns())
		{
			// The else-if means a Boolean column is checked only for the _KZ suffix, and a
			// business-object column only for _ID.
			if (column.getDatentyp() == Boolean.class && !column.getName().endsWith("_KZ"))
			{
				throw new DanException(pDescription.getCorrespondingClassName() + "." + column
								+ ": Alle Boolean-Spalten sollen mit _KZ enden!");
			}
			else if (BusinessObject.class.isAssignableFrom(column.getDatentyp())
							&& !column.getName().endsWith("_ID"))
			{
				throw new DanException(pDescription.getCorrespondingClassName() + "." + column
								+ ": Alle ForeignKey-Spalten sollen mit _ID enden!");
			}
			if (column.getName().length() > maxLaenge)
			{
				throw new DanException(pDescription.getCorrespondingClassName() + "." + column.getName()
								+ ": Spaltennamen dürfen nicht länger sein als " + maxLaenge + " Zeichen.");
			}
		}
	}

	/**
	 * Erlaubt den Prüfung von Indices, UniqueKeys, Primary-Keys, ForeignKeys, Sequenzen, ... von
	 * außerhalb des Updates.
	 */
	public static void checkTableDependendObjects(ArrayList tableDescriptions, DanConnection pDanConnection)
					throws Exception
	{
		// Builds a throwaway instance on the given connection, so the index, key, synonym and view
		// checks can run without a full update.
		DatabaseUpdate update = new DatabaseUpdate(pDanConnection);
		update.checkTableDependendObjects(tableDescriptions,
						DanFactory.getStammdatenQueryHandler(pDanConnection));
	}

	/**
	 * Überprüft alle Objekte die von der Tabelle abhängig sind
	 */
	private void checkTableDependendObjects(ArrayList tableDescriptions, StammdatenQueryHandler query)
					throws Exception
	{
		// Ergänzt alle Indexe die in der Doku vorhanden aber in der Datenbank
		// nicht enthalten sind.
		DanDebug.getInstance().debugInfo("Vor addGgfIndices");
		// Order matters: unique-key indices must exist before foreign keys are added that may rely
		// on them, and primary keys are added once their indices are in place.
		addGgfIndices(tableDescriptions, query);
		DanDebug.getInstance().debugInfo("Nach addGgfIndices");

		// Ergänzt alle PrimaryKeys die in der Doku vorhanden aber in
		// der Datenbank nicht enthalten sind.
		addGgfPrimaryKeys(tableDescriptions, query);
		DanDebug.getInstance().debugInfo("Nach addGgfPrimaryKeys");

		// Ergänzt alle ForeignKeys die in der Doku vorhanden aber in der Datenbank
		// nicht enthalten sind.
		addGgfForeignKeys(tableDescriptions, query);
		DanDebug.getInstance().debugInfo("Nach addGgfForeignKeys");

		ddlHandler.checkSynonyms(tableDescriptions);
		DanDebug.getInstance().debugInfo("Nach addGgfSynonyms");

		// Ergänzt alle Views, die in der Dokumentation vorhanden sind.
		ddlHandler.checkViews();
		DanDebug.getInstance().debugInfo("Nach checkViews");

	}

	/**
	 * Aktualisiert nach einem Update die Version
	 */
	private void aktualisiereVersion(DanConnection pDanConnection) throws Exception
	{
		// The database version is read before reconnecting, because it serves as the old version
		// in the history entry and for the password change.
		Version dbVersion = pDanConnection.getDatabaseVersion();
		String ownerName = pDanConnection.getCurrentUser().getHandzeichen();

		// Können die Passworte des Owners und DanSysadm geändert werden?
		ddlHandler.changePasswordOwnerUndDanSysadm(ownerName, dbVersion);

		// Verbindung mit Owner herstellen
		pDanConnection.disconnect();
		// Reconnects as owner, because the passwords of the owner and DanSysadm may have just
		// changed.
		pDanConnection.connectOwner();
		aktualisiereVersionshistorie(dbVersion);
		aktualisiereVersionSystem(pDanConnection);
		aktualisiereHotfixVersion(pDanConnection);

		// Modules are registered against the new version only after the version rows are written.
		DanModuleRegister.registerModules(pDanConnection);
	}

	private static void aktualisiereVersionshistorie(Version pDBVersion) throws Exception
	{
		// A history row is written only if the version actually changes. A pure repair at the same
		// version adds none.
		if (!pDBVersion.equals(Application.getVersion()))
		{
			Versionshistorie versionshistorie = new Versionshistorie();
			versionshistorie.setOldVersion(pDBVersion);
			versionshistorie.setNewVersion(Application.getVersion());
			TransactionHandler.save(versionshistorie);
		}
	}

	private static void aktualisiereVersionSystem(DanConnection pDanConnection) throws Exception
	{
		ColumnDescription bezeichnungColumn = BusinessObject.getTableDescription(SystemParameter.class)
						.getColumn("SYSP_BEZEICHNUNG");
		UpdateDefinition update = new UpdateDefinition(SystemParameter.class);
		// An SQL UPDATE on the INTERNAL_VERSION row. If that row does not exist, no row is
		// affected and no row is inserted.
		update.setValue("SYSP_WERT", Application.getVersion().getDatabaseTag());
		update.setWhereClause("SYSP_BEZEICHNUNG = "
						+ DanFactory.getDatabaseFormatter(pDanConnection).formatString("INTERNAL_VERSION",
										bezeichnungColumn));
		update.executeUpdate(pDanConnection);
	}

	/**
	 * Aktualisiert nach dem Update die MIN_HOTFIX_VERSION.
	 */
	private void aktualisiereHotfixVersion(DanConnection pDanConnection) throws Exception
	{
		// Created when missing. The hotfix number is stored whether or not it changed.
		SystemParameter lParameter = SystemParameter.getParameter("MIN_HOTFIX_VERSION", pDanConnection);
		if (lParameter == null)
		{
			lParameter = new SystemParameter();
			lParameter.setBezeichnung("MIN_HOTFIX_VERSION");
		}
		lParameter.setWert(Application.getVersion().getHotfixNr());
		TransactionHandlerApplicationServer.getInstance().save(pDanConnection, lParameter);
	}

	/**
	 * Sind alle Foreignkeys-Columns in der Doku enthalten und stimmen die Datentypen
	 */
	private void checkForeignKeyDocumentation(ArrayList pTableDescriptions) throws Exception
	{
		int i, d;

		// For each master description, every dependent table must have the named foreign-key
		// column, and that column's master class must be set and related to the master class.
		for (i = 0; i < pTableDescriptions.size(); i++)
		{
			TableDescription masterDesc = (TableDescription)pTableDescriptions.get(i);
			ArrayList dependendTables = masterDesc.getDependedTables();
			if (dependendTables != null)
			{
				for (d = 0; d < dependendTables.size(); d++)
				{
					DependendTable dependendTable = (DependendTable)dependendTables.get(d);
					TableDescription dependendDesc = dependendTable.getDatabaseTable();

					ColumnDescription detailColumn = dependendDesc.getColumn(dependendTable.getFkColumnName());
					// A missing column is accepted only for the MANDANTEN master when the
					// dependent description has a preset Mandant. Every other case throws.
					if (detailColumn == null)
					{
						// Eine Ausnahme für die Tabelle MANDANTEN bei vorbelegtem Mandanten.
						if (masterDesc.getTableName() != "MANDANTEN" || !dependendDesc.isMandantVorbelegt())
						{
							throw new DanException("In der Description " + dependendDesc.getTableName()
											+ " " + dependendDesc.getCorrespondingClass().getName()
											+ " gibt es keine Spalte " + dependendTable.getFkColumnName());
						}
					}
					else
					{
						if (detailColumn.getMasterBusinessObjectClass() == null)
						{
							String message = "In der Description der Klasse "
											+ DanUtil.getNameWithoutPath(dependendDesc.getCorrespondingClass())
											+ " muss für die Spalte " + dependendTable.getFkColumnName()
											+ " der Datentyp "
											+ DanUtil.getNameWithoutPath(masterDesc.getCorrespondingClass())
											+ ".class gesetzt werden oder eine passende Ableitung davon.";
							throw new DanException(message);
						}
						Class masterClass = masterDesc.getCorrespondingClass();
						Class detailClass = detailColumn.getMasterBusinessObjectClass();
						// Passes when the classes are the same or DanUtil.isInstanceOf holds in
						// either direction, so a subclass given as the column's master class is
						// accepted.
						if (masterClass != detailClass
										&& !DanUtil.isInstanceOf(masterClass, detailClass)
										&& !DanUtil.isInstanceOf(detailClass, masterClass))
						{
							throw new DanException("In der Klasse "
											+ DanUtil.getNameWithoutPath(dependendDesc.getCorrespondingClass())
											+ " wurde in der Spalte " + dependendTable.getFkColumnName()
											+ " die falsche Klasse der Master-Table eingetragen.  Der richtige Eintrag lautet: column.setMasterBusinessObjectClass( "
											+ DanUtil.getNameWithoutPath(masterDesc.getCorrespondingClass())
											+ ".class );");
						}
					}
				}
			}
		}
	}

	private void dropGgfIndices(ArrayList tableDescriptions, StammdatenQueryHandler query) throws Exception
	{
		// Holt alle Indices für alle Tabellen, bis auf die PrimaryKeys, die
		// in der Datenbank vorhanden sind.
		ArrayList indices = query.queryIndicesNotPK();
		Index index;
		int i, k, m;
		boolean gefunden;
		TableDescription description;
		ArrayList uniqueKeys, indDescriptions;
		IndexDescription indDescription = null;

		// Überprüft ob alle Indices die in der Datenbank vorhanden sind
		// auch in der Doku vorhanden sind.
		// Ist dem nicht so so wird der Index in der Datenbank wieder gelöscht.
		for (k = 0; k < indices.size(); k++)
		{
			// A unique database index can match only a unique-key description, and a non-unique
			// one only an index description. A same-named index whose uniqueness differs counts as
			// not found and is dropped.
			index = (Index)indices.get(k);
			gefunden = false;
			indDescription = null;
			for (i = 0; i < tableDescriptions.size(); i++)
			{
				description = (TableDescription)tableDescriptions.get(i);
				if (index.getTableName().equals(description.getTableName()))
				{
					uniqueKeys = description.getUniqueKeys();
					if (uniqueKeys != null)
					{
						for (m = 0; m < uniqueKeys.size(); m++)
						{
							indDescription = (UniqueKeyDescription)uniqueKeys.get(m);
							if (indDescription.getName().equals(index.getName()) && index.isUnique())
							{
								gefunden = true;
								break;
							}
						}
					}
					if (gefunden)
					{
						break;
					}
					indDescriptions = description.getIndices();
					if (indDescriptions != null)
					{
						for (m = 0; m < indDescriptions.size(); m++)
						{
							indDescription = (IndexDescription)indDescriptions.get(m);
							if (indDescription.getName().equals(index.getName()) && !index.isUnique())
							{
								gefunden = true;
								break;
							}
						}
					}
				}
				if (gefunden)
				{
					break;
				}
			}
			// Also dropped when a description exists but the DDL handler says it should not be
			// created. The second test runs only when gefunden is true, so indDescription is then
			// the matched description.
			if (!gefunden || !ddlHandler.isIndexShouldBeCreated(indDescription))
			{
				// The log line is printed only when the handler reports that the drop happened.
				if (ddlHandler.dropIndex(index.getName()))
				{
					print("  Drop Index " + index.getName());
				}
			}
		}
	}

	/**
	 * Erstellt die PK-Indices, die Unique- und Non-Unique-Indices
	 */
	private void addGgfIndices(ArrayList tableDescriptions, StammdatenQueryHandler query) throws Exception
	{
		int i;
		TableDescription description;
		ArrayList indices;

		for (i = 0; i < tableDescriptions.size(); i++)
		{
			description = (TableDescription)tableDescriptions.get(i);
			// The index list is fetched per table and shared by the three checks. Each check
			// removes the entries it matches.
			indices = query.queryIndicesAll(description.getTableName());

			checkPKIndex(indices, description);
			checkUniqueKeys(indices, description, query);
			checkIndices(indices, description, query);
		}
	}

	/**
	 * Erstellt den PK-Index wenn er noch nicht existiert. Unter Derby, Sybase und Postgresql wird
	 * kein PK-Index angelegt.
	 */
	private void checkPKIndex(ArrayList pIndices, TableDescription pTable) throws Exception
	{
		UniqueKeyDescription pkInd;
		// These three databases get no separate PK index, and the list is left as it is.
		if (iDanConnection.isDerby() || iDanConnection.isSybase() || iDanConnection.isPostgresql())
		{
			// macht unter Derby und Sybase und Postgresql keinen Sinn
			return;
		}
		else
		{
			// Alias-Feld einlesen. Dieser Eintrag muss zwingend vorhanden sein.
			String alias = pTable.getAlias();
			// Example: alias ABC gives index ABC_PK on column ABC_ID. A found entry is removed
			// from the list so the later checks do not see it again.
			String pkIndexName = alias + "_PK";
			Index index;
			for (int k = 0; k < pIndices.size(); k++)
			{
				index = (Index)pIndices.get(k);
				if (index.getName().equals(pkIndexName))
				{
					pIndices.remove(k);
					return;
				}
			}

			// erstellt ein Unique-Key für das Feld _PK
			print("  Create Index " + pkIndexName);

			pkInd = new UniqueKeyDescription(pkIndexName);
			pkInd.setTableDescription(pTable);
			pkInd.addColumnName(alias + "_ID");
			ddlHandler.createIndex(pkInd, true, pTable);
		}
	}

	/**
	 * Erstellt alle nicht vorhandenen Indices
	 */
	private void checkIndices(ArrayList pIndices, TableDescription pTable, StammdatenQueryHandler pQuery)
					throws Exception
	{
		IndexDescription indexDescription;
		ArrayList indexDescriptions = pTable.getIndices();
		if (indexDescriptions != null)
		{
			boolean gefunden;

			for (int m = 0; m < indexDescriptions.size(); m++)
			{
				indexDescription = (IndexDescription)indexDescriptions.get(m);

				gefunden = false;
				// Looks for the index by name only. A match is removed from the shared list.
				for (int k = 0; k < pIndices.size(); k++)
				{
					Index index = (Index)pIndices.get(k);
					if (index.getName().equals(indexDescription.getName()))
					{
						gefunden = true;
						pIndices.remove(k);
						break;
					}
				}
				// If the handler says the index should not be created, nothing happens, whether or
				// not it exists.
				if (ddlHandler.isIndexShouldBeCreated(indexDescription))
				{
					if (!gefunden)
					{
						print("  Create Index " + indexDescription.getName() + " - "
										+ new DanDate(System.currentTimeMillis()).toDateTimeString());
						ddlHandler.createIndex(indexDescription, false, pTable);
					}
					else
					{
						// Only an index that already exists is compared column by column. A new
						// one was just built from the description.
						recreateGgfIndex(indexDescription, pTable, pQuery);
					}
				}
			}
		}
	}

	/**
	 * Erstellt alle nicht vorhandenen UniqueKeys
	 */
	private void checkUniqueKeys(ArrayList pIndices, TableDescription pTable, StammdatenQueryHandler pQuery)
					throws Exception
	{
		UniqueKeyDescription ukDescription;
		ArrayList ukDescriptions = pTable.getUniqueKeys();
		if (ukDescriptions != null)
		{
			boolean gefunden;

			for (int m = 0; m < ukDescriptions.size(); m++)
			{
				ukDescription = (UniqueKeyDescription)ukDescriptions.get(m);

				gefunden = false;
				for (int k = 0; k < pIndices.size(); k++)
				{
					Index index = (Index)pIndices.get(k);
					if (index.getName().equals(ukDescription.getName()))
					{
						gefunden = true;
						pIndices.remove(k);
						break;
					}
				}
				if (ddlHandler.isIndexShouldBeCreated(ukDescription))
				{
					if (!gefunden)
					{
						print("  Create UniqueKey " + ukDescription.getName() + " - "
										+ new DanDate(System.currentTimeMillis()).toDateTimeString());
						ddlHandler.createIndex(ukDescription, true, pTable);
					}
					else
					{
						recreateGgfIndex(ukDescription, pTable, pQuery);
					}
				}
			}
		}
	}

	private void recreateGgfIndex(IndexDescription indDescription, TableDescription tableDescription,
					StammdatenQueryHandler query) throws Exception
	{
		// Columns are compared by position. Example: described (A asc, B desc) against database (A
		// asc, B asc) differs in direction and is recreated. Two described columns against three
		// in the database differ in count and are recreated without comparing names.
		ArrayList<DBColumn> indexColumnsDB = query.queryIndexColumns(indDescription);
		ArrayList<IndexColumnDescription> indexColumnsAppl = indDescription.getIndexColumns();
		if (indexColumnsDB.size() == indexColumnsAppl.size())
		{
			boolean recreate = false;
			for (int i = 0; i < indexColumnsAppl.size(); i++)
			{
				IndexColumnDescription applColumn = indexColumnsAppl.get(i);
				DBColumn dbColumn = indexColumnsDB.get(i);
				if (!applColumn.getColumnName().equals(dbColumn.getName())
								|| (applColumn.isAscending() && !dbColumn.isAscending())
								|| (!applColumn.isAscending() && dbColumn.isAscending()))
				{
					recreate = true;
					break;
				}
			}
			if (recreate)
			{
				recreateIndex(indDescription, tableDescription);
			}
		}
		else
		{
			recreateIndex(indDescription, tableDescription);
		}
	}

	private void recreateIndex(IndexDescription indDescription, TableDescription table) throws Exception
	{
		print("  Recreate Index " + indDescription.getName() + " - "
						+ new DanDate(System.currentTimeMillis()).toDateTimeString());
		ddlHandler.dropIndex(indDescription.getName());
		// Uniqueness comes from the description type, so a recreated unique key stays unique.
		boolean unique = (indDescription instanceof UniqueKeyDescription);
		ddlHandler.createIndex(indDescription, unique, table);
	}

	/**
	 * Löscht alle nicht mehr benötigten ForeignKeys
	 */
	private void dropGgfForeignKeys(ArrayList tableDescriptions, StammdatenQueryHandler query) throws Exception
	{
		// Every foreign key in the owner's schema, checked against the dependent tables of the
		// table it references.
		ArrayList foreignKeys = query.queryForeignKeys();
		boolean gefunden;
		ForeignKey foreignKey;
		TableDescription description;
		DependendTable dependendTable;
		ArrayList dependendTables;
		int i, k, m;

		// Überprüft ob alle ForeignKey, die in der Datenbank vorhanden sind,
		// noch benötigt werden. Die ForeignKeys die nicht in der Doku vorhanden
		// sind, werden in der Datenbank gelöscht.

		for (k = 0; k < foreignKeys.size(); k++)
		{
			foreignKey = (ForeignKey)foreignKeys.get(k);
			gefunden = false;

			for (i = 0; i < tableDescriptions.size(); i++)
			{
				description = (TableDescription)tableDescriptions.get(i);
				if (foreignKey.getRefTableName().equals(description.getTableName()))
				{
					dependendTables = description.getDependedTables();
					if (dependendTables != null)
					{
						for (m = 0; m < dependendTables.size(); m++)
						{
							dependendTable = (DependendTable)dependendTables.get(m);
							// A match needs the same name and the same cascade setting, and must
							// not be the special mass-execution case. A key whose cascade differs
							// is dropped here and is then missing when addGgfForeignKeys runs,
							// which may create it again with the described setting.
							if (dependendTable.getFkName().equals(foreignKey.getName())
											&& dependendTable.isOnDeleteCascade() == foreignKey
															.getOnDeleteCascade().booleanValue()
											&& !dependendTable.isSpecialForMassDurchfuehrung(iDanConnection))
							{
								gefunden = true;
								break;
							}
						}
					}
				}
				if (gefunden)
				{
					break;
				}
			}
			if (!gefunden)
			{
				print("  Drop ForeignKey " + foreignKey.getName());
				ddlHandler.dropForeignKey(foreignKey.getTableName(), foreignKey.getName());
			}
		}
	}

	/**
	 * Liest die ForeignKeys aus der TableDescription und gibt diese als HashMap zurück.
	 */
	private static HashMap getAllForeignKeys(ArrayList tableDescriptions) throws Exception
	{
		// Keyed by foreign-key column name with the key name as value. If two descriptions use the
		// same column name, the one later in the list wins.
		HashMap allForeignKeys = new HashMap();
		TableDescription description;
		ArrayList dependendTables;
		DependendTable dependendTable;
		int i, m;

		for (i = 0; i < tableDescriptions.size(); i++)
		{
			description = (TableDescription)tableDescriptions.get(i);
			dependendTables = description.getDependedTables();
			if (dependendTables != null)
			{
				for (m = 0; m < dependendTables.size(); m++)
				{
					dependendTable = (DependendTable)dependendTables.get(m);
					allForeignKeys.put(dependendTable.getFkColumnName(), dependendTable.getFkName());
				}
			}
		}

		return allForeignKeys;
	}

	/**
	 * Ergänzt alle Foreignkeys, die in der TableDescription vorhanden sind, aber in der Datenbank
	 * fehlen.
	 */
	private void addGgfForeignKeys(ArrayList tableDescriptions, StammdatenQueryHandler query) throws Exception
	{
		int i, k, m;
		ArrayList foreignKeys, dependendTables;
		DependendTable dependendTable;
		ForeignKey foreignKey;
		TableDescription description;
		boolean gefunden;

		for (i = 0; i < tableDescriptions.size(); i++)
		{
			description = (TableDescription)tableDescriptions.get(i);
			// lfd. Tabelle in der Datenbank auswählen.
			foreignKeys = query.queryForeignKeys(description);
			dependendTables = description.getDependedTables();
			if (dependendTables != null)
			{
				for (m = 0; m < dependendTables.size(); m++)
				{
					dependendTable = (DependendTable)dependendTables.get(m);
					gefunden = false;
					for (k = 0; k < foreignKeys.size(); k++)
					{
						foreignKey = (ForeignKey)foreignKeys.get(k);
						if (dependendTable.getFkName().equals(foreignKey.getName()))
						{
							gefunden = true;
							foreignKeys.remove(k);
							break;
						}
					}
					// A missing key is created only when it is not the special mass-execution case
					// and the dependent table's description returns true for isForTulipanZZ2Touch.
					if (!gefunden && !dependendTable.isSpecialForMassDurchfuehrung(iDanConnection)
									&& dependendTable.getTableDescription().isForTulipanZZ2Touch())
					{
						print("  ADD ForeignKey " + dependendTable.getFkName() + " - "
										+ new DanDate(System.currentTimeMillis()).toDateTimeString());
						ddlHandler.createForeignKey(description, dependendTable);
					}
				}
			}
		}
	}

	/**
	 * Ergänzt alle Primary-Keys, die in der TableDescription vorhanden sind, aber in der Datenbank
	 * fehlen.
	 */
	private void addGgfPrimaryKeys(ArrayList tableDescriptions, StammdatenQueryHandler query) throws Exception
	{
		int i;
		// Existing primary keys keyed by name. The expected name is the alias plus _PK, as in
		// checkPKIndex.
		Hashtable primaryKeys = query.queryPrimaryKeys();
		TableDescription table;
		String pkName;

		for (i = 0; i < tableDescriptions.size(); i++)
		{
			table = (TableDescription)tableDescriptions.get(i);
			pkName = table.getAlias() + "_PK";
			if (!primaryKeys.containsKey(pkName))
			{
				print("  ADD Primary Key " + pkName + " TO " + table.getName() + " - "
								+ new DanDate(System.currentTimeMillis()).toDateTimeString());
				ddlHandler.createPrimaryKey(table, false);
			}
		}
	}

	/**
	 * Ergänzt alle Columns, die in der TableDescription vorhanden sind, aber in der Datenbank fehlen
	 */
	private void updateColumns(TableDescription tabDescription, HashMap allForeignKeys, StammdatenQueryHandler query)
					throws Exception
	{
		String tabName = tabDescription.getTableName();
		int k;
		int i;
		// Database columns of the table. Matched ones are removed, so the rest are the standard
		// columns plus columns without a description.
		ArrayList columns = query.querySystemColumns(tabName);
		// Standard columns are left out here and handled by checkSystemColumns.
		ArrayList columnDescriptions = tabDescription.getColumnsWithoutStandardColumns();
		String alias;
		ColumnDescription colDescription;
		String colName;
		DBColumn column = null;
		boolean columnVorhanden;

		// Alle Columns die in der Datenbank fehlen werden angelegt,
		// vorhandene Columns werden mit der Doku abgeglichen.

		for (i = 0; i < columnDescriptions.size(); i++)
		{
			colDescription = (ColumnDescription)columnDescriptions.get(i);
			colName = colDescription.getName();
			columnVorhanden = false;

			for (k = 0; k < columns.size(); k++)
			{
				column = (DBColumn)columns.get(k);
				if (colName.equals(column.getName()))
				{
					// Die Column wurde in der Datenbank gefunden
					columns.remove(k);
					columnVorhanden = true;
					break;
				}
			}
			if (columnVorhanden)
			{
				// Column gefunden. Nun aber mit der Doku synchronisieren.
				modifyGgfNotNull(colDescription, column);
				modifyGgfLength(colDescription, column, allForeignKeys, false, updateProgressDialog);
				ddlHandler.modifyGgfType(colDescription, column, allForeignKeys);
			}
			else
			{
				// Column neu anlegen.
				print("  Add Column " + colName + " to " + tabName);
				ddlHandler.addColumn(colDescription);
			}
		}
		// Prüfen, ob die Standard-Columns vorhanden sind.
		alias = tabDescription.getAlias();
		// Example: alias ABC gives ABC_ID, ABC_TIMESTAMP, ABC_LAST_USER and ABC_MAND_ID. These
		// four are excluded from the drop below.
		String idColumn = alias + "_ID";
		String timestampColumn = alias + "_TIMESTAMP";
		String lastUserColumn = alias + "_LAST_USER";
		String mandColumn = alias + "_MAND_ID";
		// Receives the leftover database columns, which at this point still include the standard
		// columns.
		ddlHandler.checkSystemColumns(columns, tabDescription, idColumn, timestampColumn, lastUserColumn,
						mandColumn, query);

		// Alle übrig bleibenden in der Datenbank vorhandenen Columns sollen
		// gelöscht werden, da diese nicht mehr in der Doku enthalten sind.
		for (k = 0; k < columns.size(); k++)
		{
			column = (DBColumn)columns.get(k);
			colName = column.getName();
			if (!colName.equals(idColumn) && !colName.equals(timestampColumn)
							&& !colName.equals(lastUserColumn) && !colName.equals(mandColumn))
			{
				// In MASS_DURCHFUEHRUNG werden zusätzliche Spalten nicht gelöscht.
				if ("MASS_DURCHFUEHRUNG".equals(tabDescription.getName()))
				{

					if (column.canBeNull())
					{
						// Nullbare Spalten bleiben erhalten.
					}
					else
					{
						throw new DanException("Spalte " + column.getTableName() + "." + column.getName()
										+ " muss auf NULL gestellt werden.");
					}
				}
				else
				{
					print("  Drop column " + colName + " in " + tabName);
					// Any other leftover column is dropped along with its data.
					ddlHandler.dropColumn(column);
				}
			}
		}
	}

	public static void modifyGgfLength(ColumnDescription applColumn, DBColumn dbColumn, boolean pForceChange)
					throws Exception
	{
		// Public entry point for use outside the update run. It builds the foreign-key map from
		// all descriptions and passes no dialog, so any mismatch message goes to the log as a
		// warning.
		modifyGgfLength(applColumn, dbColumn, getAllForeignKeys(getAllTableDescriptionsDirectSubclassBO()),
						pForceChange, null);
	}

	private static void modifyGgfLength(ColumnDescription applColumn, DBColumn dbColumn, HashMap allForeignKeys,
					boolean pForceChange, UpdateProgressDialog pUpdateProgressDialog) throws Exception
	{
		// Uses the handler of the application's current connection rather than an instance field,
		// because this method is static.
		DDLHandler ddlHandler = DanFactory.getDDLHandler(Application.getInstance().getDanConnection());
		Class applDataTyp = applColumn.getDatentyp();
		// Date, boolean, integer, bit, byte-array, bool-bit and NVarChar types carry no comparable
		// length and are skipped.
		if (applDataTyp != DanDate.class && applDataTyp != Boolean.class && applDataTyp != Integer.class
						&& applDataTyp != DanBit.class && applDataTyp != DanByteArray.class
						&& applDataTyp != ColumnDescription.DanBoolBit.class
						&& applDataTyp != ColumnDescription.DanNVarChar.class)
		{
			// Nur bei abweichender Länge oder abweichenden Nachkommastellen ändern
			if (applColumn.getFieldWidth() != dbColumn.getFieldWidth()
							|| applColumn.getNumberOfDecimals() != dbColumn.getNumberOfDecimals())
			{
				printUngleichMeldung(applColumn, dbColumn, pUpdateProgressDialog);
				ddlHandler.modifyColumnLength(applColumn, dbColumn, allForeignKeys, pForceChange);
			}
		}
	}

	private static void printUngleichMeldung(ColumnDescription applColumn, DBColumn dbColumn,
					UpdateProgressDialog pUpdateProgressDialog) throws Exception
	{
		StringBuffer meldung = new StringBuffer("   Ungleiche Längen " + applColumn.getName());
		meldung.append(" Appl.: (" + applColumn.getFieldWidth());
		// A value of -1 is left out of the message. Example: description (10,2) against database
		// (8,2) prints "Appl.: (10,2), DB: (8,2)".
		if (applColumn.getNumberOfDecimals() != -1)
		{
			meldung.append("," + applColumn.getNumberOfDecimals());
		}
		meldung.append("), DB: (" + dbColumn.getFieldWidth());
		if (dbColumn.getNumberOfDecimals() != -1)
		{
			meldung.append("," + dbColumn.getNumberOfDecimals());
		}
		meldung.append(")");
		if (pUpdateProgressDialog != null)
		{
			pUpdateProgressDialog.setAktivitaet(meldung.toString());
		}
		else
		{
			DanLogger.getLogger().warn(meldung);
		}
	}

	/**
	 * Vergleicht das NOT-NULL-Flag bei der Applikation und der Datenbank und ändert ggf. die
	 * Eigenschaft in der Datenbank.
	 */
	private void modifyGgfNotNull(ColumnDescription applColumn, DBColumn dbColumn) throws Exception
	{
		// Changed only when the description and the database differ. A column the description
		// allows to be null is made nullable in the database, and the DDL handler's
		// dropGgfForeignKey is called for it.
		if (applColumn.canBeNull())
		{
			if (!dbColumn.canBeNull())
			{
				print("  " + applColumn.getTableDescription().getTableName() + "." + applColumn.getName()
								+ " auf NULL umstellen.");
				ddlHandler.changeToNull(applColumn);
				ddlHandler.dropGgfForeignKey(applColumn);
			}
		}
		else
		{
			if (dbColumn.canBeNull())
			{
				print("  " + applColumn.getTableDescription().getTableName() + "." + applColumn.getName()
								+ " auf NOT NULL umstellen.");
				ddlHandler.changeToNotNull(applColumn);
			}
		}
	}

	/**
	 * Startet das Datenbank-Update
	 */
	@SuppressWarnings("cast")
	public static void main(String[] pArgs) throws Exception
	{
		// Zuerst die Startup-Parameter einlesen und speichern.
		ApplicationStartupArguments.readStartupArguments(pArgs);

		// The database-service program must be set up and activated before the maintenance,
		// developer and licence checks, which ask for the activated program.
		DanProgram.DatabaseService.setUp("DatabaseUpdate");
		DanProgram.DatabaseService.setUtilityResourceHandler();
		new DanProgramHandlerOldFramework().activateDatabaseServiceProgram();

		// Prüfen, ob die Anwendung in Wartung versetzt ist
		if (!DanWartungCheck.inWartungFileExists())
		{
			if (!DatabaseManipulator.isAutomaticUpdate()
							|| (!DanProgram.getActivatedProgram().getDeveloperStatus().isDeveloper() && !CustomIDUtil
											.isAktive("dev.update.ohne.wartung")))
			{
				String lMessage = "Bitte erst die Anwendung 'In Wartung' versetzen.";
				DanLogger.getLogger().error(lMessage, new Exception(lMessage));
				AbstractController.showInformationMessageBox(lMessage, new ApplicationWelcomeFrame());
				// Exits with status 0 even though nothing was updated.
				System.exit(0);
			}
		}

		if (DanProgram.getActivatedProgram().getDeveloperStatus().isDeveloper())
		{
			DanUtil.callDeveloperFunction("checkDsmDbVersion", new Class[] {String.class},
							new Object[] {"B23_11_0"});
		}

		// Licence-reading dialogs are turned off so the update runs without those prompts.
		DanLicence.getHandler().setShowLicenceReadingDialogs(false);
		// Prüfen, ob der Parameter -nopause gesetzt wurde.
		for (String lElement: pArgs)
		{
			// -nopause suppresses both the success box and the error box. Errors are still logged
			// and reflected in the exit status.
			if (lElement.equals("-nopause"))
			{
				sPause = false;
			}
		}
		int lExitStatus = 0;
		try
		{
			Window lOwner = startDatabaseUpdate();
			if (sPause)
			{
				String meldung = abstractResources.getString("messagebox.info.databaseUpdateErfolg.body");
				if (sZusatzMessage != null)
				{
					meldung += "\n" + sZusatzMessage;
				}
				AbstractController.showInformationMessageBox(meldung, lOwner);
			}
		}
		catch (Exception e)
		{
			Exception ex = e;
			// If the root cause is a SystemPropertiesException, that exception and its message are
			// reported instead of the wrapper.
			Throwable lExceptionCause = DanUtil.getExceptionCause(ex);
			if (lExceptionCause instanceof SystemPropertiesException)
			{
				ex = (Exception)lExceptionCause;
			}
			if (ex instanceof DanSQLException)
			{
				DanLogger.getLogger().error("Statement: " + ((DanSQLException)ex).getStatement());
			}
			ErrorHandling.printStackTraceOfException(ex);
			ex.printStackTrace();
			// Exit status 1 marks a failed update. A successful run exits with 0.
			lExitStatus = 1;
			if (sPause)
			{
				AbstractController.showInformationMessageBox(ex.getMessage(), new ApplicationWelcomeFrame());
			}
		}
		DanLogger.getLogger().info("DatabaseUpdate.main beendet.");
		System.exit(lExitStatus);
	}

	/**
	 * Pause bei Update-Anzeige
	 */
	public static boolean isPause()
	{
		// Reports the -nopause setting. It is false only after main has seen that argument.
		return sPause;
	}

	private void aktualisiereStammdaten() throws Exception
	{
		try
		{
			// Autocommit is off so that each Mandant's master data commits as one unit. The
			// finally block switches it back on.
			iDanConnection.setAutoCommit(false);

			// Runs once before the Mandant loop, not per Mandant.
			AEDL_Info_Textunte.deleteDanOriginalEintraege();

			// Alle RC-Kriterien werden erstellt damit alle Werte überprüft werden können
			ArrayList<RCKriterium> kriterienListe = (new StandardStammdatenInsert.InsertRisicareKriterien())
							.createRCKriterien();

			// Each Mandant is made current on the connection before its inserts. The criteria list
			// built above is shared by all of them.
			for (Mandant mandant : BusinessObjectUtil.queryAll(Mandant.class))
			{
				iDanConnection.setCurrentMandant(mandant);
				iLog.info("  aktualisiereStammdaten " + mandant);

				iLog.info("    insertMassnahmenVerzeichnis");
				(new StandardStammdatenInsert.InsertTMassnahmenVerzeichnis(true)).insert();

				iLog.info("    insertAEDL_Info_TextUnterstuetzung");
				(new StandardStammdatenInsert.InsertAEDL_Info_TextUnterstuetzung()).insert();

				iLog.info("    aktualisiere RC-Kriterien");
				RCKriteriumAktualisierer aktualisierer = new RCKriteriumAktualisierer(this, kriterienListe);
				aktualisierer.start();

				// Stammdaten der Module
				iLog.info("    aktualisiere Stammdaten der Module");
				DanModule.getHandler().aktualisiereStammdatenDefault(false,
								new StandardStammdatenInsert.WBNewFrameworkMandantHandler(iDanConnection, mandant,
												mandant, mandant),
								new StandardStammdatenInsert.WBNewFrameworkResourceHandler());

				iLog.info("    aktualisiere Stammdaten der Darreichungsformen");
				(new StandardStammdatenInsert()).aktualisiereDarreichungsformen(iDanConnection);

				// A commit per Mandant means a failure rolls back only the current Mandant's work.
				// Earlier Mandanten stay updated.
				iDanConnection.commit();
			}
		}
		catch (Throwable ex)
		{
			// The rollback also catches errors, then rethrows, so the update still fails.
			iDanConnection.rollback();
			throw ex;
		}
		finally
		{
			iDanConnection.setAutoCommit(true);
		}
	}

	private void deleteNichtAktuelleRechte(Mandant pMandant) throws Exception
	{
		iLog.info("    aktualisiere Rechte " + pMandant);

		// berechtigungen löschen die nicht mehr aktuell sind
		ArrayList<Recht> saveListe = new ArrayList<>();
		QueryDefinition query = new QueryDefinition(Recht.class);
		// Loads only this Mandant's rights by RECH_MAND_ID.
		query.setWhereClause(format.formatWhereLong("RECH_MAND_ID", pMandant));
		ArrayList<Recht> rechteListe = query.executeQuery();

		for (Recht recht : rechteListe)
		{
			// A right with no StatPflegeRecht is deleted if the Mandant does not depend on the
			// master Mandant for this table, or if the right belongs to an employee. Rights that
			// have a StatPflegeRecht are kept.
			if ((recht.getStatPflegeRecht() == null)
							&& (!pMandant.isVonMastermandantAbhaengig(query.getTableDescription()) || (recht
											.getMitarbeiter() != null)))
			{
				recht.setShouldBeDeleted(true);
				saveListe.add(recht);
			}
		}
		// All deletions for the Mandant go through a single save of the collected list.
		TransactionHandler.save(saveListe);
	}

	// -------- für Tests ---------------------------------------------------

	/**
	 * Nur für Testfälle.
	 */
	public static DatabaseUpdate DatabaseUpdateTest(DanConnection pDanConnection) throws Exception
	{
		// Returns an instance on the given connection only while the no-column-adding test mode is
		// active. Otherwise it returns null.
		if (DanProgram.isNoColumnAddingAllowedTest())
		{
			return new DatabaseUpdate(pDanConnection);
		}
		else
		{
			return null;
		}
	}
}
