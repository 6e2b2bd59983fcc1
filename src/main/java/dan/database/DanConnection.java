/*
 * Wraps one JDBC connection to PostgreSQL together with the session state that the database layer
 * reads from it: the logged-in user, the current Mandant, a MandantenCache, and a formatter and
 * Stammdaten helpers that are created on first use with this connection. Callers first obtain an
 * unconnected instance, then call one of the connect methods, which open the JDBC connection when
 * needed and set the current user. SQL runs through executeQuery, executeUpdate and
 * prepareStatement. saveTransaction turns auto-commit off for the outermost call, lets nested
 * calls join it, and on failure rolls back the database and the Transaction objects involved.
 */
package dan.database;

import dan.application.Application;
import dan.controlling.systemproperties.SystemPropertiesHandler;
import dan.database.implementation.DanResultSet;
import dan.database.implementation.DatabaseFormatter;
import dan.database.implementation.StammdatenUpdate;
import dan.database.implementation.TulipanSQLKeyWords;
import dan.database.implementation.postgresql.PostgresqlDatabaseFormatter;
import dan.database.implementation.postgresql.PostgresqlStammdatenInsert;
import dan.database.implementation.postgresql.PostgresqlStammdatenQuery;
import dan.database.privileges.UserImpl;
import dan.exceptionHandling.DanWrappedRunTimeException;
import dan.exceptionHandling.database.DanSQLException;
import dan.stammdaten.businessObjects.Mandant;
import dan.stammdaten.businessObjects.SystemParameter;
import dan.stammdaten.businessObjects.Transaction;
import dan.stammdaten.businessObjects.Waehrung;
import dan.stammdaten.businessObjects.transmandant.MandantenCache;
import dan.util.Version;
import dan.util.logging.DanLogger;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Base64;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * Verbindung zur PostgreSQL-Datenbank. URL, Benutzer und Kennwort stehen in der Einstellungsdatei
 * (SystemPropertiesHandler, Schluessel database.url, database.user, database.password).<br>
 * Die Verbindung kennt den angemeldeten Benutzer, den aktuellen Mandanten und die laufende
 * Transaktion ({@link #saveTransaction(Transaction)}).
 */
public class DanConnection implements DanConnectionInterface
{
	/** Steuerung fuer das Protokollieren der Statements und den Nur-Lese-Betrieb */
	public static class ReadonlySynchronizer
	{
		/**
		 * Volatile so that a change made by one thread is seen by all others; the single static
		 * instance below is shared by every DanConnection.
		 */
		private volatile boolean iPrintStatement;
		private volatile boolean iReadonly;

		public void setPrintStatement(boolean pPrint)
		{
			iPrintStatement = pPrint;
		}

		public boolean isPrintStatement()
		{
			return iPrintStatement;
		}

		/** Nur-Lese-Betrieb: Aenderungen werden abgewiesen */
		public boolean isReadonly()
		{
			return iReadonly;
		}

		public void setReadonly(boolean pReadonly)
		{
			iReadonly = pReadonly;
		}
	}

	/** Darstellung von Wahr/Falsch in SQL */
	public static class DBValues
	{
		public String getSQL_TRUE()
		{
			return TulipanSQLKeyWords.getSQL_TRUE();
		}

		public String getSQL_FALSE()
		{
			return TulipanSQLKeyWords.getSQL_FALSE();
		}
	}

	/** Rechte des angemeldeten Benutzers */
	public static class UserRightsHandler
	{
		public boolean hasReadRights(Object pRecht)
		{
			return Application.hasReadRights(pRecht);
		}

		public boolean hasModifyRights(Object pRecht)
		{
			return Application.hasModifyRights(pRecht);
		}
	}

	/**
	 * Shared by all connections: print() and saveTransaction() read it on every call, so switching
	 * printing or read-only mode affects every instance at once.
	 */
	public static final ReadonlySynchronizer sReadonlySynchronizer = new ReadonlySynchronizer();

	private static final DBValues sDBValues = new DBValues();

	/** Praefix und Iterationen der gesalzenen Kennwort-Hashes (buildPasswordHash) */
	private static final String PBKDF2_PRAEFIX = "PBKDF2$";
	/**
	 * Used both when creating and when checking hashes; the stored string does not record the
	 * count, so changing it makes existing PBKDF2 hashes no longer match.
	 */
	private static final int PBKDF2_ITERATIONEN = 600000;

	private final String iUrl;
	private final String iUser;
	private final String iPassword;
	/**
	 * Null until open() and set back to null by disconnect(); the SQL methods use it directly, so
	 * they require a prior connect call.
	 */
	private Connection iConnection;
	private User iCurrentUser;
	private Mandant iCurrentMandant;
	/**
	 * Raised only by the outermost saveTransaction; nested calls leave it unchanged.
	 */
	private int iTransactionDepth;
	/** die in der laufenden Transaktion fertig ausgeführten inneren Transaktionen */
	private final ArrayList<Transaction> iInnereTransaktionen = new ArrayList<>();
	private DatabaseFormatter iFormat;
	private PostgresqlStammdatenQuery iStammdatenQuery;
	private StammdatenUpdate iStammdatenUpdate;
	private PostgresqlStammdatenInsert iStammdatenInsert;
	private MandantenCache iMandantenCache = new MandantenCache();

	private DanConnection()
	{
		iUrl = getSetting("database.url", "jdbc:postgresql://localhost:5432/dan");
		iUser = getSetting("database.user", "dan");
		iPassword = getSetting("database.password", "dan");
	}

	/**
	 * The default is returned only when the property is absent (null); an empty value is used as
	 * it is.
	 */
	private static String getSetting(String pKey, String pDefault)
	{
		String lWert = SystemPropertiesHandler.getInstance().getProperty(pKey);
		return lWert == null ? pDefault : lWert;
	}

	/**
	 * Neue, noch nicht verbundene Verbindung mit den Einstellungen aus der Einstellungsdatei.
	 */
	public static DanConnection getDanConnection()
	{
		return new DanConnection();
	}

	// ------------------------------------------------------------------ Verbinden

	private void open() throws Exception
	{
		// An open connection is reused; a new one is made only when none exists or it was closed,
		// and then the transaction depth restarts at 0 for the fresh connection.
		if (iConnection == null || iConnection.isClosed())
		{
			try
			{
				iConnection = DriverManager.getConnection(iUrl, iUser, iPassword);
			}
			catch (SQLException lEx)
			{
				// The URL is passed as the statement context, so the error shows which database
				// could not be reached.
				throw buildDanSqlException(lEx, iUrl);
			}
			iTransactionDepth = 0;
		}
	}

	/** Verbindet als Eigentuemer der Datenbank (Struktur-Update, Schnittstellen). */
	public void connectOwner() throws Exception
	{
		open();
		// The owner session uses the configured database user, upper-cased, as Handzeichen;
		// isSonderUser recognises the same name.
		iCurrentUser = new UserImpl(iUser.toUpperCase(), this);
	}

	/** Verbindet ohne angemeldeten Benutzer (z.B. fuer die Pruefung eines Schluessels vor der Anmeldung). */
	public void connectSysadmSimple() throws Exception
	{
		open();
		// Clears any user left from an earlier connect on this instance.
		iCurrentUser = null;
	}

	/**
	 * Verbindet und meldet den Mitarbeiter mit Handzeichen und Kennwort an.
	 * @throws Exception wenn die Anmeldung scheitert
	 */
	public void connect(String pHandzeichen, String pKennwort) throws Exception
	{
		open();
		try
		{
			iCurrentUser = UserImpl.login(this, pHandzeichen, pKennwort);
		}
		catch (Exception lEx)
		{
			// A failed login closes the connection that was just opened before the original
			// exception is rethrown.
			disconnect();
			throw lEx;
		}
	}

	public boolean isConnected()
	{
		// A failing closed-check counts as not connected.
		try
		{
			return iConnection != null && !iConnection.isClosed();
		}
		catch (SQLException lEx)
		{
			return false;
		}
	}

	public void disconnect() throws Exception
	{
		if (iConnection != null)
		{
			try
			{
				iConnection.close();
			}
			catch (SQLException lEx)
			{
				throw buildDanSqlException(lEx);
			}
			// Only reached after a successful close; if close throws, the field and the
			// transaction depth keep their values.
			iConnection = null;
		}
		iTransactionDepth = 0;
	}

	public String getURL()
	{
		return iUrl;
	}

	public DatabaseMetaData getMetaData() throws Exception
	{
		return iConnection.getMetaData();
	}

	// ------------------------------------------------------------------ Datenbanksystem

	public DatenbankSystem getDatabaseSystem()
	{
		// Fixed to PostgreSQL, so isDerby, isSybase and isCentura always return false for this
		// class.
		return DatenbankSystem.POSTGRESQL;
	}

	public boolean isPostgresql()
	{
		return getDatabaseSystem() == DatenbankSystem.POSTGRESQL;
	}

	public boolean isDerby()
	{
		return getDatabaseSystem() == DatenbankSystem.DERBY;
	}

	public boolean isSybase()
	{
		return getDatabaseSystem() == DatenbankSystem.SYBASE;
	}

	public boolean isCentura()
	{
		return getDatabaseSystem() == DatenbankSystem.CENTURA;
	}

	/** Startet eine lokale Derby-Datenbank; unter PostgreSQL startet scripts/postgres.sh den Server. */
	public void startDerbyDBAsLocalhost() throws Exception
	{
		// Always throws; this connection never starts a local database.
		throw new DanSQLException(new SQLException("Keine Derby-Datenbank: der PostgreSQL-Server wird mit scripts/postgres.sh gestartet."), iUrl);
	}

	public DBValues getDBValues()
	{
		return sDBValues;
	}

	public DatabaseFormatter getDatabaseFormatter()
	{
		// Created on first use and reused for the life of this connection; the three Stammdaten
		// helpers below follow the same pattern, each built with this connection.
		if (iFormat == null)
		{
			iFormat = new PostgresqlDatabaseFormatter(this);
		}
		return iFormat;
	}

	public StammdatenQueryHandler getStammdatenQuery() throws Exception
	{
		if (iStammdatenQuery == null)
		{
			iStammdatenQuery = new PostgresqlStammdatenQuery(this);
		}
		return iStammdatenQuery;
	}

	public StammdatenUpdate getStammdatenUpdate() throws Exception
	{
		if (iStammdatenUpdate == null)
		{
			iStammdatenUpdate = new StammdatenUpdate(this);
		}
		return iStammdatenUpdate;
	}

	public PostgresqlStammdatenInsert getStammdatenInsert() throws Exception
	{
		if (iStammdatenInsert == null)
		{
			iStammdatenInsert = new PostgresqlStammdatenInsert(this);
		}
		return iStammdatenInsert;
	}

	public MandantenCache getMandantenCache()
	{
		return iMandantenCache;
	}

	/** Verwirft die zwischengespeicherten Daten, die vom Mandanten oder Benutzer abhaengen. */
	public void clearDurchfuehrungsLogger()
	{
		// Replaces the cache with a new one instead of emptying it, so code still holding the old
		// instance from getMandantenCache keeps its entries.
		iMandantenCache = new MandantenCache();
	}

	// ------------------------------------------------------------------ Benutzer und Mandant

	public User getCurrentUser()
	{
		return iCurrentUser;
	}

	public String getHandzeichen()
	{
		// Null when connected without a user (connectSysadmSimple) or before any connect.
		return iCurrentUser == null ? null : iCurrentUser.getHandzeichen();
	}

	/** Technische Benutzer (Eigentuemer der Datenbank), die kein Mitarbeiter sind */
	public boolean isSonderUser(String pHandzeichen)
	{
		// Case-insensitive comparison with the configured database user, e.g. "Dan" matches user
		// "dan"; null never matches.
		return pHandzeichen != null && pHandzeichen.equalsIgnoreCase(iUser);
	}

	public UserRightsHandler getUserRightsHandler()
	{
		// A new handler on each call; the rights come from Application, not from this connection's
		// user.
		return new UserRightsHandler();
	}

	public Mandant getCurrentMandant()
	{
		return iCurrentMandant;
	}

	public void setCurrentMandant(Mandant pMandant)
	{
		iCurrentMandant = pMandant;
	}

	/** Hauswaehrung des aktuellen Mandanten */
	public Waehrung getHauswaehrung() throws Exception
	{
		if (iCurrentMandant == null)
		{
			return null;
		}
		// A Mandant whose Bezeichnung is still null is treated as not fully read, so its missing
		// columns are loaded before the Hauswaehrung is asked for.
		if (iCurrentMandant.getValue(Mandant.MAND_BEZEICHNUNG) == null)
		{
			iCurrentMandant.readFallsSpalteNull();
		}
		return iCurrentMandant.getHauswaehrung();
	}

	/** Version der Datenbank (Systemparameter INTERNAL_VERSION) oder null */
	public Version getDatabaseVersion()
	{
		try
		{
			SystemParameter lParameter = SystemParameter.getParameter("INTERNAL_VERSION", this);
			// Null when the parameter row or its value is missing; read errors are rethrown
			// unchecked.
			return lParameter == null || lParameter.getWert() == null ? null : Version.getVersion(lParameter.getWert());
		}
		catch (Exception lEx)
		{
			throw new DanWrappedRunTimeException(lEx);
		}
	}

	/**
	 * Hash eines Kennworts: PBKDF2 (HMAC-SHA-256) mit zufaelligem Salz, als "PBKDF2$Salz$Hash" (Base64); pruefen mit
	 * {@link #isPasswordHashKorrekt(String, String)}. Kennwoerter unterscheiden keine Gross- und Kleinschreibung: die
	 * Schluessel-Anmeldung legt das Kennwort gross geschrieben ab (Application.keyErkannt).
	 */
	public String buildPasswordHash(String pKennwort) throws Exception
	{
		byte[] lSalz = new byte[16];
		// A fresh 16-byte salt per call, so hashing the same password twice gives different
		// strings that only isPasswordHashKorrekt can compare.
		new SecureRandom().nextBytes(lSalz);
		return buildPasswordHash(pKennwort, lSalz);
	}

	private static String buildPasswordHash(String pKennwort, byte[] pSalz) throws Exception
	{
		// Upper-casing before hashing makes "geheim" and "GEHEIM" produce the same 256-bit key.
		PBEKeySpec lSpec = new PBEKeySpec(pKennwort.toUpperCase().toCharArray(), pSalz, PBKDF2_ITERATIONEN, 256);
		byte[] lHash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(lSpec).getEncoded();
		// The result has the form PBKDF2$salt$hash in Base64; 16 salt bytes encode to 24 Base64
		// characters.
		return PBKDF2_PRAEFIX + Base64.getEncoder().encodeToString(pSalz) + "$" + Base64.getEncoder().encodeToString(lHash);
	}

	/**
	 * true, wenn das Kennwort zum gespeicherten Hash passt; ein Hash ohne Praefix "PBKDF2$" ist der ungesalzene
	 * SHA-256-Hash (hexadezimal in Grossbuchstaben) frueherer Staende und des Seeds.
	 */
	public boolean isPasswordHashKorrekt(String pKennwort, String pHash) throws Exception
	{
		String lErwartet;
		if (pHash.startsWith(PBKDF2_PRAEFIX))
		{
			// The salt is the text between the prefix and the next '$', e.g. "abc" in
			// "PBKDF2$abc$xyz"; recomputing with that salt rebuilds the full stored string, so the
			// whole string is compared.
			String lSalz = pHash.substring(PBKDF2_PRAEFIX.length(), pHash.indexOf('$', PBKDF2_PRAEFIX.length()));
			lErwartet = buildPasswordHash(pKennwort, Base64.getDecoder().decode(lSalz));
		}
		else
		{
			// Format without prefix: SHA-256 of the upper-cased password as UTF-8, without salt.
			byte[] lHash = MessageDigest.getInstance("SHA-256").digest(pKennwort.toUpperCase().getBytes(StandardCharsets.UTF_8));
			StringBuilder lSb = new StringBuilder();
			for (byte lByte : lHash)
			{
				// Two upper-case hex digits per byte, e.g. byte 10 becomes "0A", giving 64
				// characters for the 32-byte digest.
				lSb.append(String.format("%02X", Byte.valueOf(lByte)));
			}
			lErwartet = lSb.toString();
		}
		// Compares expected and stored text as UTF-8 bytes; arrays of different length give false.
		return MessageDigest.isEqual(lErwartet.getBytes(StandardCharsets.UTF_8), pHash.getBytes(StandardCharsets.UTF_8));
	}

	// ------------------------------------------------------------------ SQL

	private void print(String pSql)
	{
		// Logs at info level only while the shared print flag is set.
		if (sReadonlySynchronizer.isPrintStatement())
		{
			DanLogger.getLogger().info(pSql);
		}
	}

	public DanResultSet executeQuery(String pSql) throws Exception
	{
		print(pSql);
		// On success the statement is not closed here but handed to DanResultSet with its results;
		// it is closed here only when the query fails.
		Statement lStatement = iConnection.createStatement();
		try
		{
			return new DanResultSet(lStatement.executeQuery(pSql), lStatement);
		}
		catch (SQLException lEx)
		{
			lStatement.close();
			throw buildDanSqlException(lEx, pSql);
		}
	}

	/** Fuehrt ein vorbereitetes Statement aus; es wird mit dem Ergebnis geschlossen. */
	public DanResultSet executeQuery(PreparedStatementWrapper pStatement) throws Exception
	{
		print(pStatement.getSql());
		try
		{
			// The wrapped statement goes into DanResultSet with its results; on failure it is
			// closed here, so the wrapper cannot run again.
			return new DanResultSet(pStatement.getStatement().executeQuery(), pStatement.getStatement());
		}
		catch (SQLException lEx)
		{
			pStatement.getStatement().close();
			throw buildDanSqlException(lEx, pStatement.getSql());
		}
	}

	public int executeUpdate(String pSql) throws Exception
	{
		print(pSql);
		// try-with-resources closes the statement whether the update succeeds or fails.
		try (Statement lStatement = iConnection.createStatement())
		{
			return lStatement.executeUpdate(pSql);
		}
		catch (SQLException lEx)
		{
			throw buildDanSqlException(lEx, pSql);
		}
	}

	/** Fuehrt das vorbereitete Statement aus (ohne es zu schliessen). */
	public int executeUpdate(PreparedStatementWrapper pStatement) throws Exception
	{
		print(pStatement.getSql());
		// A failing update passes the SQLException on as it is, and the statement stays open so it
		// can run again with new parameters.
		return pStatement.getStatement().executeUpdate();
	}

	public PreparedStatementWrapper prepareStatement(String pSql) throws Exception
	{
		try
		{
			PreparedStatement lStatement = iConnection.prepareStatement(pSql);
			return new PreparedStatementWrapper(lStatement, pSql);
		}
		catch (SQLException lEx)
		{
			throw buildDanSqlException(lEx, pSql);
		}
	}

	public DanSQLException buildDanSqlException(SQLException pEx)
	{
		return buildDanSqlException(pEx, null);
	}

	public DanSQLException buildDanSqlException(SQLException pEx, String pStatement)
	{
		return new DanSQLException(pEx, pStatement);
	}

	public void throwDanSQLException(SQLException pEx) throws DanSQLException
	{
		throw buildDanSqlException(pEx);
	}

	// ------------------------------------------------------------------ Transaktionen

	public void setAutoCommit(boolean pAutoCommit) throws SQLException
	{
		iConnection.setAutoCommit(pAutoCommit);
	}

	public void commit() throws SQLException
	{
		// Does nothing in auto-commit mode, where the driver commits each statement itself.
		if (!iConnection.getAutoCommit())
			iConnection.commit();
	}

	public void rollback() throws SQLException
	{
		if (!iConnection.getAutoCommit())
			iConnection.rollback();
	}

	@Override
	public boolean isInTransaction()
	{
		return iTransactionDepth > 0;
	}

	/**
	 * Fuehrt die Arbeit in einer Datenbanktransaktion aus und liefert ihr Ergebnis. Laeuft bereits
	 * eine Transaktion, wird sie mitbenutzt. Bei einem Fehler wird zurueckgesetzt und
	 * pTransaction.rollback() aufgerufen, ebenso (in umgekehrter Reihenfolge) das rollback() jeder
	 * inneren Transaktion, die in ihr fertig wurde.
	 */
	public Object saveTransaction(Transaction pTransaction) throws Exception
	{
		// Nested call: it runs inside the outer transaction without touching auto-commit or the
		// depth, and only a successful inner save is recorded, so that a later failure of the
		// outer save can undo it.
		if (isInTransaction())
		{
			try
			{
				Object lResult = pTransaction.save();
				iInnereTransaktionen.add(pTransaction);
				return lResult;
			}
			catch (Throwable lEx)
			{
				// A failed inner transaction undoes only itself; the exception then reaches the
				// outer save unless that save catches it.
				pTransaction.rollback();
				throw lEx;
			}
		}
		// Read-only mode blocks only outermost transactions; nested calls have already returned
		// above.
		if (sReadonlySynchronizer.isReadonly())
		{
			throw new DanSQLException(new SQLException("Die Datenbank ist schreibgeschuetzt."), null);
		}
		// With auto-commit off, all statements of pTransaction and its nested calls form one
		// database transaction that is committed once below.
		iConnection.setAutoCommit(false);
		iTransactionDepth++;
		try
		{
			Object lResult = pTransaction.save();
			iConnection.commit();
			return lResult;
		}
		catch (Throwable lEx)
		{
			try
			{
				// The database is rolled back first; the finally makes sure the Transaction
				// objects are rolled back even if that throws.
				iConnection.rollback();
			}
			finally
			{
				pTransaction.rollback();
				// Reverse order: if B and then C finished inside A and A fails, rollback runs for
				// A, then C, then B.
				for (int i = iInnereTransaktionen.size() - 1; i >= 0; i--)
				{
					iInnereTransaktionen.get(i).rollback();
				}
			}
			throw lEx;
		}
		finally
		{
			// Runs on success and on failure: list and depth are reset so the next outermost call
			// starts clean, and auto-commit is restored only on a connection that is still open,
			// since setting it on a closed one would throw.
			iInnereTransaktionen.clear();
			iTransactionDepth--;
			if (!iConnection.isClosed())
			{
				iConnection.setAutoCommit(true);
			}
		}
	}
}
