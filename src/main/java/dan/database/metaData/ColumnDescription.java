/*
 * Holds the metadata of one stored column and converts its values in both directions. The declared
 * type class drives every decision: the constructor derives a master class or a formatting handler
 * from it, and getDatabaseFormatter picks a DatabaseFormatter method by reflection. getSqlDatentyp
 * chooses the column type for DDL, while toDatabaseValue and fromDatabaseValue map between Java
 * objects and JDBC values. Types without a built-in rule go through a static per-class cache of
 * their instances keyed by database tag, filled on first use by reflection over public static
 * constants and create methods. The nested DanBoolBit, DanNVarChar and DanUUID serve as type
 * markers and values.
 */
package dan.database.metaData;

import dan.database.DanConnection;
import dan.database.DanPersistentEnum;
import dan.database.DanPersistentObject;
import dan.database.implementation.DanResultSet;
import dan.database.implementation.DatabaseFormatter;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.util.DanBit;
import dan.util.DanByteArray;
import dan.util.DanColor;
import dan.util.DanDate;
import dan.util.KostentraegerArt;
import dan.util.Leistungstyp;
import dan.util.Money;
import dan.util.Prozentsatz;
import dan.util.UtilLongTyp;
import dan.util.UtilStringTyp;
import dan.util.Version;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Beschreibung einer gespeicherten Spalte: Name, Datentyp (Java-Klasse oder Klasse des
 * Fremdschluessel-Ziels), Breite, Nachkommastellen, NULL-Erlaubnis und Pruefregeln.<br>
 * Die Umwandlung zwischen Java-Wert und JDBC-Wert geschieht hier ({@link #toDatabaseValue},
 * {@link #fromDatabaseValue}), ebenso der PostgreSQL-Typ ({@link #getSqlDatentyp()}).
 */
public class ColumnDescription implements ColumnInterface, Cloneable
{
	/** Bit-Wert 0/1, gespeichert als Zahl */
	public static final class DanBoolBit
	{
		/**
		 * The constructor is private, so TRUE and FALSE are the only instances and
		 * fromDatabaseValue always returns one of them; comparing by identity therefore works.
		 */
		public static final DanBoolBit TRUE = new DanBoolBit(1);
		public static final DanBoolBit FALSE = new DanBoolBit(0);
		private final int iBit;

		private DanBoolBit(int pBit)
		{
			iBit = pBit;
		}

		public Integer getBit()
		{
			// The same bit as an Integer, which is what toDatabaseValue writes; getLong gives it
			// as a Long.
			return Integer.valueOf(iBit);
		}

		public Long getLong()
		{
			return Long.valueOf(iBit);
		}

		public boolean booleanValue()
		{
			return iBit == 1;
		}

		@Override
		public String toString()
		{
			// Prints true or false, not the stored 0 or 1.
			return String.valueOf(iBit == 1);
		}
	}

	/** Datentyp fuer Unicode-Texte; die Werte sind Strings */
	public static final class DanNVarChar
	{
		/**
		 * Never instantiated: the class only marks Unicode text columns, whose values are Strings.
		 */
		private DanNVarChar()
		{
		}
	}

	/** UUID, gespeichert als Text */
	public static final class DanUUID
	{
		private final String iUUID;

		public DanUUID(String pUUID)
		{
			iUUID = pUUID;
		}

		@Override
		public boolean equals(Object pObj)
		{
			// Equality compares the text exactly, so two spellings that differ in case are
			// different UUIDs.
			return pObj instanceof DanUUID && ((DanUUID)pObj).iUUID.equals(iUUID);
		}

		@Override
		public int hashCode()
		{
			return iUUID.hashCode();
		}

		@Override
		public String toString()
		{
			return iUUID;
		}
	}

	/** Formatiert Werte von Spalten mit eigener Speicherlogik */
	public interface FieldPersistenceHandler
	{
		/**
		 * Installed by the constructor for DanPersistentEnum types. When it is set,
		 * getDatabaseFormatter routes formatting to formatPersistenceField and
		 * databaseFormatterNeedsColumnDescription returns true.
		 */
		String formatValue(DatabaseFormatter pFormat, Object pValue, ColumnDescription pColumn);
	}

	/** Datenbank-Tag -> Instanz, je Typklasse */
	private static final Map<Class<?>, Map<Object, Object>> sTypInstanzen = new ConcurrentHashMap<>();

	private String iName;
	private TableDescription iTableDescription;
	private boolean iCanBeNull;
	private int iFieldWidth;
	/**
	 * The only final field; copyFor and all setters leave the type unchanged.
	 */
	private final Class iDatentyp;
	private String iDisplayNameKey;
	private boolean iInReportAnzeigen;
	private int iNumberOfDecimals;
	private boolean iZeitSpeichern;
	private boolean iIngoreTimeForTest;
	private Object iDefaultValue;
	private Object iMinimumLimit;
	private Object iMaximumLimit;
	private ArrayList<Object> iAllowedValues;
	private boolean iUpperCase;
	private boolean iUnique;
	private boolean iIstZippZappRelevant;
	private boolean iIstFibuRelevant;
	private boolean iHistorienRelevant;
	private boolean iBewohnerRefreshRelevant;
	private Version iSince;
	private String iArchivDisplayName;
	private String iGeoconName;
	private Class iMasterBusinessObjectClass;
	private FieldPersistenceHandler iFieldPersistenceHandler;

	public ColumnDescription(String pName, TableDescription pTable, boolean pCanBeNull, int pFieldWidth, Class pDatentyp, boolean pInReportAnzeigen)
	{
		iName = pName;
		iTableDescription = pTable;
		iCanBeNull = pCanBeNull;
		iFieldWidth = pFieldWidth;
		iDatentyp = pDatentyp;
		iInReportAnzeigen = pInReportAnzeigen;
		// Foreign-key types get their master class here, and DanPersistentEnum types get a handler
		// that formats the database tag as a number. Because of the else, a class matching both is
		// treated only as a foreign key.
		if (BusinessObject.class.isAssignableFrom(pDatentyp))
		{
			iMasterBusinessObjectClass = pDatentyp;
		}
		else if (DanPersistentEnum.class.isAssignableFrom(pDatentyp))
		{
			iFieldPersistenceHandler = (pFormat, pValue, pColumn) -> pFormat.formatLong(pValue == null ? null : ((DanPersistentEnum<?>)pValue).getDatabaseTag());
		}
	}

	public ColumnDescription(String pName, TableDescription pTable, boolean pCanBeNull, int pFieldWidth, Class pDatentyp, String pDisplayNameKey)
	{
		this(pName, pTable, pCanBeNull, pFieldWidth, pDatentyp, true);
		iDisplayNameKey = pDisplayNameKey;
	}

	public ColumnDescription(String pName, TableDescription pTable, boolean pCanBeNull, int pFieldWidth, Class pDatentyp)
	{
		this(pName, pTable, pCanBeNull, pFieldWidth, pDatentyp, true);
	}

	/** Ohne Breite: die Breite ergibt sich aus dem Datentyp. */
	public ColumnDescription(String pName, TableDescription pTable, boolean pCanBeNull, Class pDatentyp, boolean pInReportAnzeigen)
	{
		// For example, a DanUUID column gets width 36, a DanBit column 19, a Boolean column 1, and
		// any other type 15.
		this(pName, pTable, pCanBeNull, getStandardBreite(pDatentyp), pDatentyp, pInReportAnzeigen);
	}

	public ColumnDescription(String pName, TableDescription pTable, boolean pCanBeNull, Class pDatentyp, String pDisplayNameKey)
	{
		this(pName, pTable, pCanBeNull, getStandardBreite(pDatentyp), pDatentyp, pDisplayNameKey);
	}

	private static int getStandardBreite(Class pDatentyp)
	{
		if (pDatentyp == Boolean.class || pDatentyp == DanBoolBit.class)
		{
			return 1;
		}
		if (pDatentyp == DanBit.class)
		{
			return 19;
		}
		if (pDatentyp == DanUUID.class)
		{
			return 36;
		}
		return 15;
	}

	/** Kopie fuer eine andere Tabellenbeschreibung */
	ColumnDescription copyFor(TableDescription pTable)
	{
		try
		{
			// The clone is shallow: apart from the table and a fresh list of allowed values, the
			// copy shares the handler, limits and default value with the original.
			ColumnDescription lCopy = (ColumnDescription)super.clone();
			lCopy.iTableDescription = pTable;
			if (iAllowedValues != null)
			{
				lCopy.iAllowedValues = new ArrayList<>(iAllowedValues);
			}
			return lCopy;
		}
		catch (CloneNotSupportedException lEx)
		{
			// The class implements Cloneable, so this branch only satisfies the checked exception.
			throw new IllegalStateException(lEx);
		}
	}

	@Override
	public String getName()
	{
		return iName;
	}

	/** Spaltenname im Ergebnis einer Abfrage: immer mit dem Alias der Tabelle als Praefix */
	public String getAliasName()
	{
		// With alias KUN, KUN_NAME stays KUN_NAME and NAME becomes KUN_NAME; a null alias returns
		// the plain name.
		String lAlias = iTableDescription.getAlias();
		if (lAlias == null || iName.startsWith(lAlias + "_"))
		{
			return iName;
		}
		return lAlias + "_" + iName;
	}

	@Override
	public TableDescription getTableDescription()
	{
		return iTableDescription;
	}

	public String getTableName()
	{
		return iTableDescription.getTableName();
	}

	@Override
	public Class getDatentyp()
	{
		return iDatentyp;
	}

	/** Klasse der Werte im BusinessObject */
	public Class getCorrespondingClass()
	{
		// Values of a DanNVarChar column are plain Strings, so the marker class is replaced here.
		return iDatentyp == DanNVarChar.class ? String.class : iDatentyp;
	}

	public boolean canBeNull()
	{
		return iCanBeNull;
	}

	public void setCanBeNull(boolean pCanBeNull)
	{
		iCanBeNull = pCanBeNull;
	}

	public int getFieldWidth()
	{
		return iFieldWidth;
	}

	public void setFieldWidth(int pFieldWidth)
	{
		iFieldWidth = pFieldWidth;
	}

	public int getNumberOfDecimals()
	{
		return iNumberOfDecimals;
	}

	public void setNumberOfDecimals(int pNumberOfDecimals)
	{
		iNumberOfDecimals = pNumberOfDecimals;
	}

	public boolean zeitSpeichern()
	{
		return iZeitSpeichern;
	}

	public void setZeitSpeichern(boolean pZeitSpeichern)
	{
		iZeitSpeichern = pZeitSpeichern;
	}

	public void setIngoreTimeForTest(boolean pIgnore)
	{
		iIngoreTimeForTest = pIgnore;
	}

	public Object getDefaultValue()
	{
		return iDefaultValue;
	}

	/** Vorgabewert fuer eine neue Zeile; die Verbindung (oder null) wird fuer feste Vorgabewerte nicht gebraucht */
	public Object getDefaultValue(Object pDanConnection)
	{
		// Returns the same value as the parameterless getter; the argument is not used.
		return iDefaultValue;
	}

	public void setDefaultValue(Object pDefaultValue)
	{
		iDefaultValue = pDefaultValue;
	}

	public Object getMinimumLimit()
	{
		return iMinimumLimit;
	}

	public void setMinimumLimit(Object pLimit)
	{
		iMinimumLimit = pLimit;
	}

	public Object getMaximumLimit()
	{
		return iMaximumLimit;
	}

	public void setMaximumLimit(Object pLimit)
	{
		iMaximumLimit = pLimit;
	}

	public void addAllowedValue(Object pValue)
	{
		if (iAllowedValues == null)
		{
			iAllowedValues = new ArrayList<>();
		}
		iAllowedValues.add(pValue);
	}

	/** @return erlaubte Werte oder null, wenn alle erlaubt sind */
	public ArrayList<Object> getAllowedValues()
	{
		return iAllowedValues;
	}

	public boolean isUpperCase()
	{
		return iUpperCase;
	}

	public void setUpperCase(boolean pUpperCase)
	{
		iUpperCase = pUpperCase;
	}

	/** Texte werden vor dem Speichern getrimmt */
	public boolean isTrimStrings()
	{
		// True for String and DanNVarChar columns, because both map to String.
		return getCorrespondingClass() == String.class;
	}

	/** Unicode-Spalten (DanNVarChar) */
	public boolean isUnicode()
	{
		return iDatentyp == DanNVarChar.class;
	}

	public void setUnique(boolean pUnique)
	{
		iUnique = pUnique;
	}

	public boolean isIstZippZappRelevant()
	{
		return iIstZippZappRelevant;
	}

	public void setIstZippZappRelevant(boolean pRelevant)
	{
		iIstZippZappRelevant = pRelevant;
	}

	public boolean isIstFibuRelevant()
	{
		return iIstFibuRelevant;
	}

	public void setIstFibuRelevant(boolean pRelevant)
	{
		iIstFibuRelevant = pRelevant;
	}

	public boolean isHistorienRelevant()
	{
		return iHistorienRelevant;
	}

	public void setIsHistorienRelevant(boolean pRelevant)
	{
		iHistorienRelevant = pRelevant;
	}

	public boolean isBewohnerRefreshRelevant()
	{
		return iBewohnerRefreshRelevant;
	}

	public void setIsBewohnerRefreshRelevant(boolean pRelevant)
	{
		iBewohnerRefreshRelevant = pRelevant;
	}

	public void setSince(Version pSince)
	{
		iSince = pSince;
	}

	public void setInReportAnzeigen(boolean pInReportAnzeigen)
	{
		iInReportAnzeigen = pInReportAnzeigen;
	}

	void setDisplayNameKey(String pKey)
	{
		iDisplayNameKey = pKey;
	}

	/**
	 * Anzeigename: Text zum Schluessel aus dem Resource-Bundle der Tabelle, sonst der Spaltenname.
	 */
	public String getDisplayName()
	{
		return iTableDescription.getResourceText(iDisplayNameKey, iName);
	}

	public void setArchivDisplayName(String pName)
	{
		iArchivDisplayName = pName;
	}

	public void setGeoconName(String pName)
	{
		iGeoconName = pName;
	}

	public Class getMasterBusinessObjectClass()
	{
		return iMasterBusinessObjectClass;
	}

	public void setMasterBusinessObjectClass(Class pClass)
	{
		iMasterBusinessObjectClass = pClass;
	}

	public FieldPersistenceHandler getFieldPersistenceHandler()
	{
		return iFieldPersistenceHandler;
	}

	/** Fremdschluessel auf ein BusinessObject */
	public boolean isForeignKey()
	{
		return BusinessObject.class.isAssignableFrom(iDatentyp);
	}

	// ------------------------------------------------------------------ Formatierung

	@Override
	public Method getDatabaseFormatter() throws Exception
	{
		// Branches are checked top to bottom and the first match wins. A handler overrides the
		// type, exact classes come before subclass tests, and a type that is both a BusinessObject
		// and a UtilStringTyp resolves to formatBusinessObject. lParam is the parameter type of
		// the looked-up overload, which differs from the column type for marker and
		// subclass-matched types.
		String lName;
		Class lParam = iDatentyp;
		if (iFieldPersistenceHandler != null)
		{
			lName = "formatPersistenceField";
			lParam = Object.class;
		}
		else if (iDatentyp == String.class) lName = "formatString";
		else if (iDatentyp == DanNVarChar.class) { lName = "formatDanNVarChar"; lParam = String.class; }
		else if (iDatentyp == Long.class) lName = "formatLong";
		else if (iDatentyp == Integer.class) lName = "formatInteger";
		else if (iDatentyp == Double.class) lName = "formatDouble";
		else if (iDatentyp == BigDecimal.class) lName = "formatBigDecimal";
		else if (iDatentyp == Money.class) lName = "formatMoney";
		else if (iDatentyp == Prozentsatz.class) lName = "formatProzentsatz";
		else if (iDatentyp == Boolean.class) lName = "formatBoolean";
		else if (iDatentyp == DanDate.class) lName = iZeitSpeichern ? "formatTimestamp" : "formatDate";
		else if (iDatentyp == DanBit.class) lName = "formatDanBit";
		else if (iDatentyp == DanBoolBit.class) lName = "formatDanBoolBit";
		else if (iDatentyp == DanUUID.class) lName = "formatDanUUID";
		else if (iDatentyp == DanByteArray.class) lName = "formatDanByteArray";
		else if (iDatentyp == DanColor.class) lName = "formatDanColor";
		else if (KostentraegerArt.class.isAssignableFrom(iDatentyp)) { lName = "formatKostentraegerArt"; lParam = KostentraegerArt.class; }
		else if (Leistungstyp.class.isAssignableFrom(iDatentyp)) { lName = "formatLeistungstyp"; lParam = Leistungstyp.class; }
		else if (isForeignKey()) { lName = "formatBusinessObject"; lParam = BusinessObject.class; }
		else if (UtilStringTyp.class.isAssignableFrom(iDatentyp)) { lName = "formatUtilStringTyp"; lParam = UtilStringTyp.class; }
		else if (UtilLongTyp.class.isAssignableFrom(iDatentyp)) { lName = "formatUtilLongTyp"; lParam = UtilLongTyp.class; }
		else if (DanPersistentObject.class.isAssignableFrom(iDatentyp)) { lName = "formatPersistentObject"; lParam = DanPersistentObject.class; }
		else if (de.danprodukte.amboff.database.types.DanPersistentEnum.class.isAssignableFrom(iDatentyp)) { lName = "formatEnumTypCL"; lParam = de.danprodukte.amboff.database.types.DanPersistentEnum.class; }
		else throw new IllegalStateException("Kein Formatierer fuer " + iDatentyp.getName() + " in " + iName);
		// getMethod throws NoSuchMethodException when DatabaseFormatter has no overload with this
		// exact signature. This choice and databaseFormatterNeedsColumnDescription must therefore
		// match the formatter's methods.
		if (databaseFormatterNeedsColumnDescription())
		{
			return DatabaseFormatter.class.getMethod(lName, lParam, ColumnDescription.class);
		}
		return DatabaseFormatter.class.getMethod(lName, lParam);
	}

	@Override
	public boolean databaseFormatterNeedsColumnDescription()
	{
		// Lists the types whose formatter overload takes the column as a second argument. The
		// UtilStringTyp clause excludes foreign keys because getDatabaseFormatter sends them to
		// the one-argument formatBusinessObject.
		return iFieldPersistenceHandler != null
						|| iDatentyp == String.class || iDatentyp == DanNVarChar.class || iDatentyp == Double.class
						|| iDatentyp == BigDecimal.class || iDatentyp == Money.class || iDatentyp == Prozentsatz.class
						|| iDatentyp == DanColor.class || KostentraegerArt.class.isAssignableFrom(iDatentyp)
						|| Leistungstyp.class.isAssignableFrom(iDatentyp)
						|| (!isForeignKey() && UtilStringTyp.class.isAssignableFrom(iDatentyp));
	}

	/** Getter von DanResultSet, der beim Kopieren zwischen Datenbanken den Wert uebertraegt */
	public Method getResultSetGetterForCopy() throws Exception
	{
		// One getter serves every column type, looked up with the signature (ColumnDescription,
		// Integer, PreparedStatement).
		return DanResultSet.class.getMethod("getObject", ColumnDescription.class, Integer.class, PreparedStatement.class);
	}

	// ------------------------------------------------------------------ Typumwandlung

	/** PostgreSQL-Datentyp dieser Spalte fuer CREATE/ALTER TABLE */
	public String getSqlDatentyp()
	{
		// The table's own id column is treated like a foreign key, e.g. KUN_ID in a table with
		// alias KUN becomes BIGINT.
		String lStandardSpalte = iTableDescription == null ? null : iTableDescription.getAlias() + "_ID";
		if (isForeignKey() || iName.equals(lStandardSpalte))
		{
			return "BIGINT";
		}
		if (iDatentyp == DanDate.class)
		{
			return iZeitSpeichern ? "TIMESTAMP" : "DATE";
		}
		if (iDatentyp == Boolean.class || iDatentyp == DanBoolBit.class)
		{
			return "NUMERIC(1)";
		}
		if (iDatentyp == DanBit.class)
		{
			return "BIGINT";
		}
		if (iDatentyp == Integer.class)
		{
			return "INTEGER";
		}
		if (iDatentyp == DanByteArray.class)
		{
			return "BYTEA";
		}
		if (iDatentyp == Double.class || iDatentyp == Money.class || iDatentyp == Prozentsatz.class || iDatentyp == BigDecimal.class)
		{
			// The field width counts only the integer digits, e.g. width 10 with 2 decimals gives
			// NUMERIC(12,2).
			return "NUMERIC(" + (iFieldWidth + iNumberOfDecimals) + "," + iNumberOfDecimals + ")";
		}
		// Types stored by a numeric tag get NUMERIC of the width. Everything else, including
		// String, DanUUID and DanColor, becomes VARCHAR, e.g. VARCHAR(36) for a UUID with standard
		// width.
		if (iDatentyp == Long.class || getTagKlasse() == Long.class)
		{
			return "NUMERIC(" + iFieldWidth + ")";
		}
		return "VARCHAR(" + iFieldWidth + ")";
	}

	/** Klasse des Datenbank-Tags eines Typs (Long oder String) */
	private Class getTagKlasse()
	{
		// Known tag types are answered directly. Otherwise the class of the first cached
		// instance's tag is used, and a type with no cached instances falls back to String. The
		// cache map has no defined order, so mixed tag classes would make the answer vary.
		if (DanPersistentEnum.class.isAssignableFrom(iDatentyp) || UtilLongTyp.class.isAssignableFrom(iDatentyp)
						|| DanPersistentObject.class.isAssignableFrom(iDatentyp)
						|| de.danprodukte.amboff.database.types.DanPersistentEnum.class.isAssignableFrom(iDatentyp))
		{
			return Long.class;
		}
		for (Object lTag : getTypInstanzen(iDatentyp).keySet())
		{
			return lTag.getClass();
		}
		return String.class;
	}

	/**
	 * Java-Wert -> JDBC-Wert (Long, Integer, String, BigDecimal, Double, Timestamp, Date, byte[]).
	 * Texte werden wie in formatString behandelt (Grossschreibung, Trimmen; leer = NULL); die
	 * Datenbank speichert Unicode unmittelbar.
	 */
	public Object toDatabaseValue(Object pValue)
	{
		// Checks run in this order and the first matching type decides. The specific types are
		// converted before the general Number case, which passes any other number through
		// unchanged; a value of none of these types must offer a public getDatabaseTag.
		if (pValue == null)
		{
			return null;
		}
		if (pValue instanceof BusinessObject)
		{
			return ((BusinessObject)pValue).getId();
		}
		if (pValue instanceof String)
		{
			String lString = (String)pValue;
			if (iUpperCase)
			{
				// Upper-casing happens before trimming and the empty check. For a text column with
				// upper case on, '  ab ' becomes 'AB' and '   ' becomes null.
				lString = lString.toUpperCase();
			}
			if (isTrimStrings())
			{
				lString = lString.trim();
			}
			return lString.isEmpty() ? null : lString;
		}
		if (pValue instanceof Boolean)
		{
			// Integer 1 or 0, matching the NUMERIC(1) column type.
			return Integer.valueOf(((Boolean)pValue).booleanValue() ? 1 : 0);
		}
		if (pValue instanceof DanDate)
		{
			return iZeitSpeichern ? ((DanDate)pValue).toSQLTimestamp() : ((DanDate)pValue).toSQLDate();
		}
		if (pValue instanceof Money)
		{
			// Rounded half up to the column's decimals, e.g. 1.005 with 2 decimals gives 1.01.
			return ((Money)pValue).getWert().setScale(iNumberOfDecimals, java.math.RoundingMode.HALF_UP);
		}
		if (pValue instanceof Prozentsatz)
		{
			return ((Prozentsatz)pValue).getSatz();
		}
		if (pValue instanceof DanBoolBit)
		{
			return ((DanBoolBit)pValue).getBit();
		}
		if (pValue instanceof DanBit)
		{
			return Long.valueOf(((DanBit)pValue).getBitsInteger().longValue());
		}
		if (pValue instanceof DanByteArray)
		{
			return ((DanByteArray)pValue).getBytes();
		}
		if (pValue instanceof DanColor)
		{
			return ((DanColor)pValue).getHex();
		}
		if (pValue instanceof DanUUID)
		{
			return pValue.toString();
		}
		if (pValue instanceof DanPersistentEnum)
		{
			return ((DanPersistentEnum<?>)pValue).getDatabaseTag();
		}
		if (pValue instanceof DanPersistentObject)
		{
			return ((DanPersistentObject)pValue).getInterimId();
		}
		if (pValue instanceof Number)
		{
			return pValue;
		}
		return getDatabaseTag(pValue);
	}

	/** wie {@link #toDatabaseValue(Object)}; der Formatierer wird unter PostgreSQL nicht gebraucht */
	public Object toDatabaseValue(Object pValue, DatabaseFormatter pFormat)
	{
		return toDatabaseValue(pValue);
	}

	/** Tag eines Typobjekts ueber dessen Methode getDatabaseTag() */
	private static Object getDatabaseTag(Object pTyp)
	{
		try
		{
			// getMethod finds only public methods; any lookup or invocation failure becomes an
			// IllegalArgumentException.
			return pTyp.getClass().getMethod("getDatabaseTag").invoke(pTyp);
		}
		catch (Exception lEx)
		{
			throw new IllegalArgumentException("Wert ohne Datenbank-Tag: " + pTyp.getClass().getName(), lEx);
		}
	}

	/**
	 * JDBC-Wert -> Java-Wert des Datentyps. Fremdschluessel werden zu Objekten der Zielklasse,
	 * die nur die Id kennen.
	 */
	public Object fromDatabaseValue(Object pValue, DanConnection pDanConnection) throws Exception
	{
		// Dispatches on the declared column type, not on the runtime class of the JDBC value; the
		// Number and Date casts throw ClassCastException when the driver returns another class.
		// Long is tested before isForeignKey, and a Money column needs a non-null connection for
		// the house currency.
		if (pValue == null)
		{
			return null;
		}
		Class lTyp = iDatentyp;
		if (lTyp == String.class || lTyp == DanNVarChar.class)
		{
			return pValue.toString();
		}
		if (lTyp == Long.class)
		{
			return Long.valueOf(((Number)pValue).longValue());
		}
		if (isForeignKey())
		{
			return BusinessObject.createBusinessObject(lTyp, Long.valueOf(((Number)pValue).longValue()));
		}
		if (lTyp == Integer.class)
		{
			return Integer.valueOf(((Number)pValue).intValue());
		}
		if (lTyp == Double.class)
		{
			return Double.valueOf(((Number)pValue).doubleValue());
		}
		if (lTyp == BigDecimal.class)
		{
			// A BigDecimal is kept as is; other values go through their text, so e.g. a Double 0.1
			// becomes exactly 0.1, not its binary expansion.
			return pValue instanceof BigDecimal ? pValue : new BigDecimal(pValue.toString());
		}
		if (lTyp == Boolean.class)
		{
			// Accepts a driver Boolean or any number; only 0 means false.
			return Boolean.valueOf(pValue instanceof Boolean ? ((Boolean)pValue).booleanValue() : ((Number)pValue).intValue() != 0);
		}
		if (lTyp == DanBoolBit.class)
		{
			return ((Number)pValue).intValue() != 0 ? DanBoolBit.TRUE : DanBoolBit.FALSE;
		}
		if (lTyp == DanDate.class)
		{
			// java.sql.Date and java.sql.Timestamp are subclasses of java.util.Date, so both
			// column kinds pass this cast.
			return new DanDate(((java.util.Date)pValue).getTime());
		}
		if (lTyp == Money.class)
		{
			BigDecimal lWert = pValue instanceof BigDecimal ? (BigDecimal)pValue : new BigDecimal(pValue.toString());
			return new Money(lWert, pDanConnection.getHauswaehrung());
		}
		if (lTyp == Prozentsatz.class)
		{
			return new Prozentsatz(Double.valueOf(((Number)pValue).doubleValue()));
		}
		if (lTyp == DanBit.class)
		{
			return new DanBit(((Number)pValue).longValue());
		}
		if (lTyp == DanByteArray.class)
		{
			return new DanByteArray((byte[])pValue);
		}
		if (lTyp == DanColor.class)
		{
			return new DanColor(pValue.toString());
		}
		if (lTyp == DanUUID.class)
		{
			return new DanUUID(pValue.toString());
		}
		// Numbers are normalized to Long, so e.g. a BigDecimal 3 from a NUMERIC column looks up
		// the key 3L; other values are looked up by their text.
		Object lTag = pValue instanceof Number ? Long.valueOf(((Number)pValue).longValue()) : pValue.toString();
		Object lTyped = getTypInstanzen(lTyp).get(lTag);
		if (lTyped == null)
		{
			// Unknown tags fall back to a constructor call. Such instances are not added to the
			// cache, so each read creates a new object.
			lTyped = newTypInstanz(lTyp, lTag);
		}
		return lTyped;
	}

	/**
	 * Alle bekannten Instanzen einer Typklasse, nach Datenbank-Tag: Enum-Konstanten,
	 * oeffentliche statische Konstanten und statische parameterlose Fabrikmethoden (create...).
	 */
	private static Map<Object, Object> getTypInstanzen(Class pTyp)
	{
		// Built once per class inside computeIfAbsent. Public static fields are collected before
		// public static parameterless create methods, and putIfAbsent keeps the first candidate
		// per tag, so a constant wins over a factory result with the same tag. Null candidates and
		// null tags are skipped, but a candidate without a public getDatabaseTag makes the whole
		// computation throw.
		return sTypInstanzen.computeIfAbsent(pTyp, pKlasse ->
		{
			Map<Object, Object> lMap = new ConcurrentHashMap<>();
			ArrayList<Object> lKandidaten = new ArrayList<>();
			for (Field lField : pKlasse.getFields())
			{
				// Only fields whose declared type is the class itself or a subtype count as
				// instances.
				if (Modifier.isStatic(lField.getModifiers()) && pKlasse.isAssignableFrom(lField.getType()))
				{
					try
					{
						lKandidaten.add(lField.get(null));
					}
					catch (Exception lEx)
					{
						// nicht lesbar: keine Konstante
					}
				}
			}
			for (Method lMethod : pKlasse.getMethods())
			{
				if (Modifier.isStatic(lMethod.getModifiers()) && lMethod.getParameterCount() == 0
								&& pKlasse.isAssignableFrom(lMethod.getReturnType()) && lMethod.getName().startsWith("create"))
				{
					try
					{
						lKandidaten.add(lMethod.invoke(null));
					}
					catch (Exception lEx)
					{
						// Fabrikmethode nicht nutzbar
					}
				}
			}
			for (Object lKandidat : lKandidaten)
			{
				if (lKandidat != null)
				{
					Object lTag = getDatabaseTag(lKandidat);
					if (lTag != null)
					{
						lMap.putIfAbsent(lTag, lKandidat);
					}
				}
			}
			return lMap;
		});
	}

	/** Instanz ueber einen Konstruktor, der den Tag nimmt */
	private static Object newTypInstanz(Class pTyp, Object pTag) throws Exception
	{
		// Takes the first public one-argument constructor whose parameter type accepts the tag,
		// e.g. a Long tag fits a Long or Number parameter. getConstructors has no fixed order, so
		// with several fits the choice is not defined.
		for (Constructor lConstructor : pTyp.getConstructors())
		{
			if (lConstructor.getParameterCount() == 1 && lConstructor.getParameterTypes()[0].isInstance(pTag))
			{
				return lConstructor.newInstance(pTag);
			}
		}
		throw new IllegalArgumentException("Unbekannter Datenbankwert " + pTag + " fuer " + pTyp.getName());
	}

	@Override
	public String toString()
	{
		return iName;
	}
}
