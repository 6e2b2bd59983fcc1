/*
 * Holds the metadata of one table: alias-based standard columns, stored and computed columns keyed
 * by name, dependent tables, indices, unique keys and per-table settings. setAlias must run before
 * the standard-column getters or isStandardColumn can find anything, because every standard name
 * is built from the alias. Column edits replace the map entry with copyFor(this) of the column.
 * Function columns, dependent tables, indices and unique keys are shared by reference with the
 * superclass description in copyFromSuperclass.
 */
package dan.database.metaData;

import dan.database.metaData.archivierung.ArchivDescription;
import dan.shared.StatPflegeRechte;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.Mandant;
import dan.util.DanDate;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Beschreibung einer Datenbanktabelle und der zugehoerigen BusinessObject-Klasse:
 * Tabellenname, Alias, Standardspalten (ALIAS_ID, ALIAS_MAND_ID, ALIAS_LAST_USER, ALIAS_TIMESTAMP),
 * Spalten, Funktionsspalten, abhaengige Tabellen, Indices, eindeutige Schluessel, Validator und
 * Rechte.
 */
public class TableDescription
{
	private final String iTableName;
	private String iAlias;
	/**
	 * Holds either a StatPflegeRechte or an ArrayList, depending on the constructor used; callers
	 * of getReadRights must check which.
	 */
	private Object iReadRights;
	private final String iResourceBundle;
	private String iResourceKey;
	private Class<? extends BusinessObject> iCorrespondingClass;
	/**
	 * Insertion order is kept, so standard columns come first in getAllColumns only if setAlias
	 * runs before addColumn.
	 */
	private LinkedHashMap<String, ColumnDescription> iColumns = new LinkedHashMap<>();
	/**
	 * Kept apart from iColumns, so getAllColumns and getColumn never return computed columns.
	 */
	private LinkedHashMap<String, FunctionColumn> iFunctionColumns = new LinkedHashMap<>();
	private ArrayList<DependendTable> iDependedTables = new ArrayList<>();
	private ArrayList<IndexDescription> iIndices = new ArrayList<>();
	private ArrayList<UniqueKeyDescription> iUniqueKeys = new ArrayList<>();
	private Validator iValidator;
	private Object[] iDefaultFilter;
	private ArchivDescription iArchivDescription;
	private boolean iInReportAnzeigen = true;
	private boolean iTiServiceTable;
	private boolean iCopyWithMandant = true;
	private boolean iStammdatenUebernahme = true;
	private int iPctfree;
	private String iGeoconName;
	private String iGeoconNameForId;
	/** Bitnummer in Mandant.getMasterTabellen(); -1: keine Tabelle des Mastermandanten */
	private final int iMasterMandantBitNr = -1;
	/** Verwendungszweck; -1: beim Loeschen abhaengiger Zeilen uebergehen, 5: Portierung */
	private final int iPurpose = 0;
	/** nur solche Tabellen erhalten Fremdschluessel in der Datenbank */
	private final boolean iForTulipanZZ2Touch = false;

	public TableDescription(String pTableName, StatPflegeRechte pRecht, String pResourceBundle, String pResourceKey)
	{
		// The cast to Object selects the private constructor instead of this overload calling
		// itself.
		this(pTableName, (Object)pRecht, pResourceBundle, pResourceKey);
	}

	public TableDescription(String pTableName, ArrayList pRechte, String pResourceBundle, String pResourceKey)
	{
		this(pTableName, (Object)pRechte, pResourceBundle, pResourceKey);
	}

	private TableDescription(String pTableName, Object pRechte, String pResourceBundle, String pResourceKey)
	{
		iTableName = pTableName;
		iReadRights = pRechte;
		iResourceBundle = pResourceBundle;
		iResourceKey = pResourceKey;
	}

	/**
	 * Beschreibung fuer eine abgeleitete Klasse, die die Tabelle der Oberklasse teilt
	 * (Spalten, Funktionsspalten und abhaengige Tabellen werden uebernommen).
	 */
	public static TableDescription copyFromSuperclass(Class<? extends BusinessObject> pKlasse) throws Exception
	{
		// Takes over all columns, function columns and dependent tables, and keeps the superclass
		// display key.
		return copyFromSuperclass(pKlasse, null, true, true, true);
	}

	/**
	 * Beschreibung fuer eine abgeleitete Klasse, die die Tabelle der Oberklasse teilt.
	 * @param pKlasse abgeleitete Klasse
	 * @param pResourceKey Anzeigename, null: der der Oberklasse
	 * @param pMitSpalten Spalten uebernehmen
	 * @param pMitFunktionsspalten Funktionsspalten uebernehmen
	 * @param pMitAbhaengigenTabellen abhaengige Tabellen uebernehmen
	 */
	public static TableDescription copyFromSuperclass(Class<? extends BusinessObject> pKlasse, String pResourceKey, boolean pMitSpalten, boolean pMitFunktionsspalten, boolean pMitAbhaengigenTabellen) throws Exception
	{
		// The superclass must have a description. The new one keeps its table name, rights, bundle
		// and alias, so both classes map to the same table.
		TableDescription lSuper = BusinessObject.getTableDescription((Class<? extends BusinessObject>)pKlasse.getSuperclass());
		// A null pResourceKey keeps the superclass display key.
		TableDescription lTable = new TableDescription(lSuper.iTableName, lSuper.iReadRights, lSuper.iResourceBundle, pResourceKey != null ? pResourceKey : lSuper.iResourceKey);
		lTable.iAlias = lSuper.iAlias;
		lTable.iCorrespondingClass = pKlasse;
		for (ColumnDescription lColumn : lSuper.iColumns.values())
		{
			// Standard columns are copied even when pMitSpalten is false, so ID, mandant, user and
			// timestamp columns remain whenever the superclass alias is set.
			if (pMitSpalten || lSuper.isStandardColumn(lColumn.getName()))
			{
				lTable.iColumns.put(lColumn.getName(), lColumn.copyFor(lTable));
			}
		}
		if (pMitFunktionsspalten)
		{
			// Shares the FunctionColumn objects, which still report the superclass description
			// from getTableDescription.
			lTable.iFunctionColumns.putAll(lSuper.iFunctionColumns);
		}
		if (pMitAbhaengigenTabellen)
		{
			lTable.iDependedTables.addAll(lSuper.iDependedTables);
		}
		// Indices and unique keys are taken over whatever the flags say, and are shared, so their
		// table reference stays the superclass description.
		lTable.iIndices.addAll(lSuper.iIndices);
		lTable.iUniqueKeys.addAll(lSuper.iUniqueKeys);
		lTable.iArchivDescription = lSuper.iArchivDescription;
		lTable.iCopyWithMandant = lSuper.iCopyWithMandant;
		// Validator, default filter, rights changes and the other flags are not copied; they start
		// at their defaults.
		return lTable;
	}

	// ------------------------------------------------------------------ Tabelle

	public String getTableName()
	{
		return iTableName;
	}

	public String getName()
	{
		return iTableName;
	}

	public String getAlias()
	{
		return iAlias;
	}

	/**
	 * Setzt den Alias und legt die Standardspalten ALIAS_ID, ALIAS_MAND_ID, ALIAS_LAST_USER und
	 * ALIAS_TIMESTAMP an.
	 */
	public void setAlias(String pAlias)
	{
		// Example: alias BEW adds BEW_ID (Long, width 15), BEW_MAND_ID (Mandant, width 15),
		// BEW_LAST_USER (String, width 30) and BEW_TIMESTAMP. A second call with another alias
		// adds a new set and leaves the old one in the map.
		iAlias = pAlias;
		iColumns.put(pAlias + "_ID", new ColumnDescription(pAlias + "_ID", this, false, 15, Long.class, false));
		iColumns.put(pAlias + "_MAND_ID", new ColumnDescription(pAlias + "_MAND_ID", this, true, 15, Mandant.class, false));
		iColumns.put(pAlias + "_LAST_USER", new ColumnDescription(pAlias + "_LAST_USER", this, false, 30, String.class, false));
		// setZeitSpeichern(true) makes the timestamp keep the time of day as well.
		ColumnDescription lTimestamp = new ColumnDescription(pAlias + "_TIMESTAMP", this, false, DanDate.class, false);
		lTimestamp.setZeitSpeichern(true);
		iColumns.put(pAlias + "_TIMESTAMP", lTimestamp);
	}

	public Class<? extends BusinessObject> getCorrespondingClass()
	{
		return iCorrespondingClass;
	}

	public String getCorrespondingClassName()
	{
		// Falls back to the table name while no class is set.
		return iCorrespondingClass == null ? iTableName : iCorrespondingClass.getName();
	}

	public void setCorrespondingClass(Class<? extends BusinessObject> pClass)
	{
		iCorrespondingClass = pClass;
	}

	/** Anzeigename der Tabelle */
	public String getDisplayName()
	{
		// Without a key, a bundle or a matching entry, the table name is shown.
		return getResourceText(iResourceKey, iTableName);
	}

	/** Text aus dem Bundle dan.resources.&lt;bundle&gt; der Tabelle, sonst pDefault */
	String getResourceText(String pKey, String pDefault)
	{
		// No lookup happens when either the key or the bundle name is null.
		if (pKey == null || iResourceBundle == null)
		{
			return pDefault;
		}
		try
		{
			return ResourceBundle.getBundle("dan.resources." + iResourceBundle).getString(pKey);
		}
		catch (MissingResourceException lEx)
		{
			// getBundle and getString both throw MissingResourceException, so a missing bundle and
			// a missing key both end here with the default.
			return pDefault;
		}
	}

	public Object getReadRights()
	{
		return iReadRights;
	}

	public void changeReadRights(ArrayList pRechte)
	{
		// Replaces rights of either form with the list form.
		iReadRights = pRechte;
	}

	public boolean isMandantVorbelegt()
	{
		// True after setAlias, until removeColumn takes the MAND_ID column away.
		return iAlias != null && iColumns.containsKey(iAlias + "_MAND_ID");
	}

	public int getMasterMandantBitNrByClass()
	{
		// The field is final and set to -1, so every description returns -1 here.
		return iMasterMandantBitNr;
	}

	public int getPurpose()
	{
		return iPurpose;
	}

	public boolean isForTulipanZZ2Touch()
	{
		return iForTulipanZZ2Touch;
	}

	public void setInReportAnzeigen(boolean pInReportAnzeigen)
	{
		iInReportAnzeigen = pInReportAnzeigen;
	}

	public void setTiServiceTable(boolean pTiServiceTable)
	{
		iTiServiceTable = pTiServiceTable;
	}

	public void setCopyWithMandant(boolean pCopyWithMandant)
	{
		iCopyWithMandant = pCopyWithMandant;
	}

	public void setStammdatenUebernahme(boolean pUebernahme)
	{
		iStammdatenUebernahme = pUebernahme;
	}

	/** Freiraum je Datenblock in Prozent (Oracle PCTFREE, unter PostgreSQL FILLFACTOR = 100 - Wert) */
	public int getPctfree()
	{
		return iPctfree;
	}

	public void setPctfree(int pPctfree)
	{
		iPctfree = pPctfree;
	}

	public void setGeoconName(String pName)
	{
		iGeoconName = pName;
	}

	public void setGeoconNameForId(String pName)
	{
		iGeoconNameForId = pName;
	}

	public Validator getValidator()
	{
		return iValidator;
	}

	public void setValidator(Validator pValidator)
	{
		iValidator = pValidator;
	}

	public void setDefaultFilter(Object[] pFilter)
	{
		iDefaultFilter = pFilter;
	}

	public ArchivDescription getArchivDescription()
	{
		return iArchivDescription;
	}

	public void setArchivDescription(ArchivDescription pArchivDescription)
	{
		iArchivDescription = pArchivDescription;
	}

	// ------------------------------------------------------------------ Spalten

	/** Fuegt die Spalte hinzu oder ersetzt eine gleichnamige. */
	public void addColumn(ColumnDescription pColumn)
	{
		// A column owned by another description is stored as copyFor(this). A name already present
		// is replaced in place, keeping its position in the order.
		iColumns.put(pColumn.getName(), pColumn.getTableDescription() == this ? pColumn : pColumn.copyFor(this));
	}

	public void removeColumn(ColumnDescription pColumn)
	{
		if (pColumn != null)
		{
			// Removes by name, so a different object with the same name is removed too.
			iColumns.remove(pColumn.getName());
		}
	}

	/** @return Spalte (auch Standardspalte) oder null */
	public ColumnDescription getColumn(String pName)
	{
		return iColumns.get(pName);
	}

	/** @return Spalte oder Funktionsspalte oder null */
	public ColumnInterface getColumnInterface(String pName)
	{
		ColumnInterface lColumn = iColumns.get(pName);
		// A stored column wins over a function column of the same name.
		return lColumn != null ? lColumn : iFunctionColumns.get(pName);
	}

	/** Alle gespeicherten Spalten einschliesslich der Standardspalten */
	public ArrayList<ColumnDescription> getAllColumns()
	{
		// A new list on each call, so changing it leaves the description unchanged.
		return new ArrayList<>(iColumns.values());
	}

	public ArrayList<ColumnDescription> getColumnsWithoutStandardColumns()
	{
		ArrayList<ColumnDescription> lColumns = new ArrayList<>();
		for (ColumnDescription lColumn : iColumns.values())
		{
			if (!isStandardColumn(lColumn.getName()))
			{
				lColumns.add(lColumn);
			}
		}
		return lColumns;
	}

	public boolean isStandardColumn(String pName)
	{
		// Example with alias BEW: BEW_TIMESTAMP is standard and BEW_NAME is not. With no alias,
		// every name counts as non-standard, and getColumnsWithoutStandardColumns returns all
		// columns.
		return iAlias != null && pName.startsWith(iAlias + "_")
						&& (pName.equals(iAlias + "_ID") || pName.equals(iAlias + "_MAND_ID")
										|| pName.equals(iAlias + "_LAST_USER") || pName.equals(iAlias + "_TIMESTAMP"));
	}

	public ColumnDescription getIdColumn()
	{
		// The name is built from the current alias, so this relies on setAlias having run.
		return getColumn(iAlias + "_ID");
	}

	public ColumnDescription getMandantColumn()
	{
		return getColumn(iAlias + "_MAND_ID");
	}

	public ColumnDescription getLastUserColumn()
	{
		return getColumn(iAlias + "_LAST_USER");
	}

	public ColumnDescription getTimestampColumn()
	{
		return getColumn(iAlias + "_TIMESTAMP");
	}

	/** Uebernimmt die Spalte der Basis-Beschreibung als NOT NULL-Spalte. */
	public void addWithNotNull(TableDescription pRoot, String pColumnName)
	{
		// The root description must contain the column, otherwise getColumn returns null and
		// copyFor throws NullPointerException.
		ColumnDescription lColumn = pRoot.getColumn(pColumnName).copyFor(this);
		lColumn.setCanBeNull(false);
		iColumns.put(pColumnName, lColumn);
	}

	/** Kopie der Spalte fuer Aenderungen, damit geteilte Beschreibungen unveraendert bleiben */
	private ColumnDescription getColumnForChange(String pName)
	{
		// An unknown name throws NullPointerException. Each change method copies anew, so two
		// changes to one column create two successive copies.
		ColumnDescription lColumn = iColumns.get(pName).copyFor(this);
		iColumns.put(pName, lColumn);
		return lColumn;
	}

	public void changeToNotNull(String pColumnName)
	{
		// Only the entry in this description becomes NOT NULL.
		getColumnForChange(pColumnName).setCanBeNull(false);
	}

	public void changeToNotNull(ColumnDescription pColumn)
	{
		changeToNotNull(pColumn.getName());
	}

	public void changeDefaultValue(String pColumnName, Object pValue)
	{
		getColumnForChange(pColumnName).setDefaultValue(pValue);
	}

	public void changeDisplayName(String pColumnName, String pResourceKey)
	{
		getColumnForChange(pColumnName).setDisplayNameKey(pResourceKey);
	}

	public void changeToZippZappRelevant(String pColumnName)
	{
		getColumnForChange(pColumnName).setIstZippZappRelevant(true);
	}

	public void changeToNotInReportAnzeigen(String pColumnName)
	{
		getColumnForChange(pColumnName).setInReportAnzeigen(false);
	}

	// ------------------------------------------------------------------ Funktionsspalten

	public void addFunctionColumn(FunctionColumn pColumn)
	{
		// A function column with the same name replaces the earlier one.
		iFunctionColumns.put(pColumn.getName(), pColumn);
	}

	public FunctionColumn getFunctionColumn(String pName)
	{
		return iFunctionColumns.get(pName);
	}

	// ------------------------------------------------------------------ Abhaengigkeiten

	public void addDependedTable(Class<? extends BusinessObject> pKlasse, String pFkColumnName)
	{
		// Defaults: no cascade, no rule and no special mass handling.
		addDependedTable(pKlasse, pFkColumnName, false, null, false);
	}

	public void addDependedTable(Class<? extends BusinessObject> pKlasse, String pFkColumnName, boolean pOnDeleteCascade)
	{
		addDependedTable(pKlasse, pFkColumnName, pOnDeleteCascade, null, false);
	}

	public void addDependedTable(Class<? extends BusinessObject> pKlasse, String pFkColumnName, boolean pOnDeleteCascade, DependendTableOnDeleteRule pRule)
	{
		addDependedTable(pKlasse, pFkColumnName, pOnDeleteCascade, pRule, false);
	}

	/**
	 * @param pOnDeleteCascade abhaengige Zeilen mitloeschen (wenn keine Regel angegeben ist)
	 * @param pRule Regel beim Loeschen, hat Vorrang vor pOnDeleteCascade
	 * @param pSpecialForMassDurchfuehrung kein Fremdschluessel in der Datenbank
	 */
	public void addDependedTable(Class<? extends BusinessObject> pKlasse, String pFkColumnName, boolean pOnDeleteCascade, DependendTableOnDeleteRule pRule, boolean pSpecialForMassDurchfuehrung)
	{
		// The rule takes precedence: RESTRICT with pOnDeleteCascade true gives no cascade, and a
		// null rule falls back to the flag.
		boolean lCascade = pRule != null ? pRule == DependendTableOnDeleteRule.CASCADE : pOnDeleteCascade;
		iDependedTables.add(new DependendTable(this, pKlasse, pFkColumnName, lCascade, pSpecialForMassDurchfuehrung));
	}

	public ArrayList<DependendTable> getDependedTables()
	{
		// Live list; adding to it changes the description, as with getIndices and getUniqueKeys.
		return iDependedTables;
	}

	// ------------------------------------------------------------------ Indices

	public void addIndex(IndexDescription pIndex)
	{
		// Takes ownership: the index now reports this description as its table.
		pIndex.setTableDescription(this);
		iIndices.add(pIndex);
	}

	public ArrayList<IndexDescription> getIndices()
	{
		return iIndices;
	}

	public void addUniqueKey(UniqueKeyDescription pUniqueKey)
	{
		pUniqueKey.setTableDescription(this);
		if (pUniqueKey.getName() == null)
		{
			// Example: with alias BEW and two keys already present, the new key is named BEW_UK3;
			// keys with their own names count too.
			pUniqueKey.setName(iAlias + "_UK" + (iUniqueKeys.size() + 1));
		}
		iUniqueKeys.add(pUniqueKey);
	}

	public ArrayList<UniqueKeyDescription> getUniqueKeys()
	{
		return iUniqueKeys;
	}

	@Override
	public String toString()
	{
		return iTableName;
	}
}
