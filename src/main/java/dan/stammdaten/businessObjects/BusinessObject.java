package dan.stammdaten.businessObjects;

import dan.application.Application;
import dan.database.DanConnection;
import dan.database.QueryDefinition;
import dan.database.implementation.UpdateReturn;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.FunctionColumn;
import dan.database.metaData.TableDescription;
import dan.exceptionHandling.DanException;
import dan.exceptionHandling.DanWrappedRunTimeException;
import dan.stammdaten.businessObjects.util.DanDataObject;
import dan.util.DanDate;
import dan.util.Uhr;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Basisklasse aller Geschaeftsobjekte: die Werte liegen in einer Map Spaltenname -> Wert.
 * Eine Fremdschluesselspalte haelt ein Objekt der Zielklasse (nur mit Id, bis es mit
 * {@link #readFallsSpalteNull()} gelesen oder per Join geladen wird).<br>
 * Gleichheit: gleiche Klasse und gleiche Id; ohne Id nur das Objekt selbst.
 */
public class BusinessObject implements DanDataObject, Cloneable
{
	private static final Map<Class<?>, TableDescription> sTableDescriptions = new ConcurrentHashMap<>();

	private Long iId;
	private HashMap<String, Object> iValues = new HashMap<>();
	private TransactionIdentification iTransactionIdentification;
	private boolean iShouldBeDeleted;
	/** alle Spalten sind aus der Datenbank gelesen */
	private boolean iVollstaendigGeladen;

	public BusinessObject()
	{
	}

	public BusinessObject(Long pId)
	{
		iId = pId;
	}

	/** Kopie mit allen Werten */
	protected BusinessObject(BusinessObject pBusinessObject)
	{
		this(pBusinessObject, null);
	}

	/**
	 * Kopie ohne die angegebenen Spalten (z.B. fuer die Uebernahme in einen anderen Mandanten).
	 * @param pExclude Spaltennamen, die nicht uebernommen werden, oder null
	 */
	protected BusinessObject(BusinessObject pBusinessObject, ArrayList pExclude)
	{
		iId = pBusinessObject.iId;
		iValues = new HashMap<>(pBusinessObject.iValues);
		iTransactionIdentification = pBusinessObject.iTransactionIdentification;
		iShouldBeDeleted = pBusinessObject.iShouldBeDeleted;
		iVollstaendigGeladen = pBusinessObject.iVollstaendigGeladen;
		if (pExclude != null)
		{
			for (Object lColumn : pExclude)
			{
				setValue((String)lColumn, null);
			}
		}
	}

	@Override
	public Object clone()
	{
		try
		{
			BusinessObject lClone = (BusinessObject)super.clone();
			lClone.iValues = new HashMap<>(iValues);
			return lClone;
		}
		catch (CloneNotSupportedException lEx)
		{
			throw new DanWrappedRunTimeException(lEx);
		}
	}

	// ------------------------------------------------------------------ Beschreibung

	/**
	 * Liefert die (zwischengespeicherte) Tabellenbeschreibung der Klasse: ueber deren statische
	 * Methode getTableDescription() oder, bei Personen, getDatabaseTable(Class).
	 */
	public static TableDescription getTableDescription(Class<? extends BusinessObject> pKlasse)
	{
		TableDescription lTable = sTableDescriptions.get(pKlasse);
		if (lTable == null)
		{
			try
			{
				lTable = (TableDescription)findDescriptionMethod(pKlasse).invoke(null, describesClassParameter(pKlasse));
			}
			catch (InvocationTargetException lEx)
			{
				throw new DanWrappedRunTimeException(lEx.getCause());
			}
			catch (Exception lEx)
			{
				throw new DanWrappedRunTimeException(lEx);
			}
			TableDescription lVorhanden = sTableDescriptions.putIfAbsent(pKlasse, lTable);
			if (lVorhanden != null)
			{
				lTable = lVorhanden;
			}
		}
		return lTable;
	}

	private static Object[] describesClassParameter(Class<?> pKlasse) throws Exception
	{
		return findDescriptionMethod(pKlasse).getParameterCount() == 1 ? new Object[] { pKlasse } : new Object[0];
	}

	private static Method findDescriptionMethod(Class<?> pKlasse) throws Exception
	{
		for (Class<?> lKlasse = pKlasse; lKlasse != BusinessObject.class; lKlasse = lKlasse.getSuperclass())
		{
			for (Method lMethod : lKlasse.getDeclaredMethods())
			{
				if (Modifier.isStatic(lMethod.getModifiers()) && lMethod.getReturnType() == TableDescription.class
								&& ((lMethod.getName().equals("getTableDescription") && lMethod.getParameterCount() == 0)
												|| (lMethod.getName().equals("getDatabaseTable") && lMethod.getParameterCount() == 1)))
				{
					lMethod.setAccessible(true);
					return lMethod;
				}
			}
		}
		throw new DanException("Keine Tabellenbeschreibung fuer " + pKlasse.getName());
	}

	public TableDescription getMyTableDescription()
	{
		return getTableDescription(getClass());
	}

	/**
	 * Erzeugt ein Objekt der Klasse mit der Id (ueber den Konstruktor (Long), sonst den ohne
	 * Parameter).
	 */
	public static BusinessObject createBusinessObject(Class pKlasse, Long pId) throws Exception
	{
		BusinessObject lBO;
		try
		{
			lBO = (BusinessObject)pKlasse.getConstructor(Long.class).newInstance(pId);
		}
		catch (NoSuchMethodException lEx)
		{
			lBO = (BusinessObject)pKlasse.getConstructor().newInstance();
		}
		lBO.iId = pId;
		return lBO;
	}

	/** Klasse je Personentyp (Spalte PERS_PTYP_ID) */
	private static Map<Long, Class<? extends BusinessObject>> sPersonenKlassen;

	/**
	 * Klasse fuer eine Zeile der Tabelle PERSONEN nach ihrem Personentyp, sofern sie von pKlasse
	 * abgeleitet ist; sonst pKlasse.
	 */
	public static Class<? extends BusinessObject> getKlasseZuPersonentyp(Class<? extends BusinessObject> pKlasse, Long pPersonentyp)
	{
		if (pPersonentyp == null || !Person.class.isAssignableFrom(pKlasse))
		{
			return pKlasse;
		}
		if (sPersonenKlassen == null)
		{
			Map<Long, Class<? extends BusinessObject>> lMap = new HashMap<>();
			lMap.put(Person.PTYP_BEWOHNER, Bewohner.class);
			lMap.put(Person.PTYP_MITARBEITER, Mitarbeiter.class);
			lMap.put(Person.PTYP_BEZUGSPERSON, Bezugsperson.class);
			lMap.put(Person.PTYP_ARZT, Arzt.class);
			lMap.put(Person.PTYP_BEARBEITER, Bearbeiter.class);
			lMap.put(Person.PTYP_KRANKEN_PFLEGE_KASSE, KrankenPflegeKasse.class);
			lMap.put(Person.PTYP_SOZIALAMT, Sozialamt.class);
			lMap.put(Person.PTYP_RENTENSTELLE, Rentenstelle.class);
			lMap.put(Person.PTYP_AUFENTHALTSORT, Aufenthaltsort.class);
			sPersonenKlassen = lMap;
		}
		Class<? extends BusinessObject> lKlasse = sPersonenKlassen.get(pPersonentyp);
		if (lKlasse == null)
		{
			lKlasse = JuristischePerson.class;
		}
		return pKlasse.isAssignableFrom(lKlasse) ? lKlasse : pKlasse;
	}

	// ------------------------------------------------------------------ Werte

	public Long getId()
	{
		return iId;
	}

	public void setId(Long pId)
	{
		iId = pId;
	}

	/** Neu, noch nicht gespeichert */
	public boolean isNew()
	{
		return iId == null;
	}

	private String getAlias()
	{
		return getMyTableDescription().getAlias();
	}

	/**
	 * Wert der Spalte; null, wenn die Spalte nicht gelesen wurde oder nicht existiert.
	 */
	public Object getValue(String pColumnName)
	{
		Object lValue = iValues.get(pColumnName);
		if (lValue == null && iId != null && pColumnName.endsWith("_ID") && pColumnName.equals(getAlias() + "_ID"))
		{
			return iId;
		}
		return lValue;
	}

	/**
	 * Setzt den Wert der Spalte. Eine Id (Long) fuer eine Fremdschluesselspalte wird zu einem Objekt
	 * der Zielklasse.
	 */
	public void setValue(String pColumnName, Object pValue)
	{
		if (pColumnName.endsWith("_ID"))
		{
			TableDescription lTable = getMyTableDescription();
			if (pColumnName.equals(lTable.getAlias() + "_ID"))
			{
				iId = (Long)pValue;
				return;
			}
			ColumnDescription lColumn = lTable.getColumn(pColumnName);
			if (pValue instanceof Long && lColumn != null && lColumn.isForeignKey())
			{
				try
				{
					pValue = createBusinessObject(lColumn.getDatentyp(), (Long)pValue);
				}
				catch (Exception lEx)
				{
					throw new DanWrappedRunTimeException(lEx);
				}
			}
		}
		iValues.put(pColumnName, pValue);
	}

	/**
	 * true, wenn der Wert der Spalte bekannt ist (gelesen oder gesetzt, auch null); Aenderungen
	 * schreiben nur bekannte Werte.
	 */
	public boolean hasValue(String pColumnName)
	{
		return iVollstaendigGeladen || iValues.containsKey(pColumnName);
	}

	/** Wert einer Funktionsspalte der Tabelle (ohne Zeitraum und Stichtag) */
	public Object getValueOfFunctionColumn(String pName) throws Exception
	{
		FunctionColumn lColumn = getMyTableDescription().getFunctionColumn(pName);
		if (lColumn == null)
		{
			throw new DanException("Unbekannte Funktionsspalte " + pName + " in " + getClass().getSimpleName());
		}
		return lColumn.getValue(this, null, null);
	}

	public void setValueOfFunctionColumn(String pName, Object pValue) throws Exception
	{
		FunctionColumn lColumn = getMyTableDescription().getFunctionColumn(pName);
		if (lColumn == null)
		{
			throw new DanException("Unbekannte Funktionsspalte " + pName + " in " + getClass().getSimpleName());
		}
		lColumn.setValue(this, pValue);
	}

	public DanDate getTimestamp()
	{
		return (DanDate)iValues.get(getAlias() + "_TIMESTAMP");
	}

	public void setTimestamp(DanDate pTimestamp)
	{
		setValue(getAlias() + "_TIMESTAMP", pTimestamp);
	}

	public String getLastUser()
	{
		return (String)iValues.get(getAlias() + "_LAST_USER");
	}

	public void setLastUser(String pLastUser)
	{
		setValue(getAlias() + "_LAST_USER", pLastUser);
	}

	/** Mandant des Datensatzes */
	public Mandant getMandant()
	{
		return (Mandant)iValues.get(getAlias() + "_MAND_ID");
	}

	public void setMandant(Mandant pMandant)
	{
		setValue(getAlias() + "_MAND_ID", pMandant);
	}

	/** Setzt den aktuellen Mandanten der Anwendung */
	public void setCurrentMandant()
	{
		setMandant(Application.getInstance().getDanConnection().getCurrentMandant());
	}

	public TransactionIdentification getTransactionIdentification()
	{
		return iTransactionIdentification;
	}

	/**
	 * Uebernimmt Id, Zeitstempel und Benutzer der Transaktion; null loest den Bezug zur Datenbank
	 * (das Objekt wird beim naechsten Speichern neu eingefuegt).
	 */
	public void setTransactionIdentification(TransactionIdentification pTransId)
	{
		iTransactionIdentification = pTransId;
		String lAlias = getAlias();
		if (pTransId == null)
		{
			iId = null;
			iValues.remove(lAlias + "_TIMESTAMP");
			iValues.remove(lAlias + "_LAST_USER");
		}
		else
		{
			iId = pTransId.getId();
			setValue(lAlias + "_TIMESTAMP", pTransId.getTimestamp());
			setValue(lAlias + "_LAST_USER", pTransId.getLastUser());
		}
	}

	public boolean isShouldBeDeleted()
	{
		return iShouldBeDeleted;
	}

	/** Beim naechsten Speichern wird das Objekt geloescht. */
	public void setShouldBeDeleted(boolean pShouldBeDeleted)
	{
		iShouldBeDeleted = pShouldBeDeleted;
	}

	public void setVollstaendigGeladen(boolean pGeladen)
	{
		iVollstaendigGeladen = pGeladen;
	}

	/**
	 * Liest das Objekt aus der Datenbank, wenn bisher nur die Id (oder nur einige Spalten) bekannt
	 * ist, und liefert es zurueck.
	 */
	public BusinessObject readFallsSpalteNull() throws Exception
	{
		return readFallsSpalteNull(Application.getInstance().getDanConnection());
	}

	/** Fremdschluessel-Objekt der Spalte, falls noetig vollstaendig nachgelesen. */
	protected BusinessObject getGeladen(String pColumn)
	{
		BusinessObject lBO = (BusinessObject) getValue(pColumn);
		if (lBO == null)
		{
			return null;
		}
		try
		{
			return lBO.readFallsSpalteNull();
		}
		catch (Exception lEx)
		{
			throw new DanWrappedRunTimeException(lEx);
		}
	}

	public BusinessObject readFallsSpalteNull(DanConnection pDanConnection) throws Exception
	{
		if (iId != null && !iVollstaendigGeladen)
		{
			QueryDefinition lQuery = new QueryDefinition(getClass());
			lQuery.setWhereClause(getAlias() + "." + getAlias() + "_ID = " + iId);
			ArrayList lListe = lQuery.executeQuery(pDanConnection);
			if (!lListe.isEmpty())
			{
				BusinessObject lGelesen = (BusinessObject)lListe.get(0);
				for (Map.Entry<String, Object> lEntry : lGelesen.iValues.entrySet())
				{
					if (!iValues.containsKey(lEntry.getKey()))
					{
						iValues.put(lEntry.getKey(), lEntry.getValue());
					}
				}
				iVollstaendigGeladen = true;
			}
		}
		return this;
	}

	/** Spalten und Werte fuer Meldungen */
	public String toColumnValuePairsString()
	{
		StringBuilder lSb = new StringBuilder(getAlias() + "_ID=" + iId);
		for (Map.Entry<String, Object> lEntry : iValues.entrySet())
		{
			lSb.append(", ").append(lEntry.getKey()).append('=').append(lEntry.getValue());
		}
		return lSb.toString();
	}

	// ------------------------------------------------------------------ Speichern

	/**
	 * Speichert das Objekt (Einfuegen, Aendern oder, wenn markiert, Loeschen) in der laufenden
	 * Transaktion oder in einer neuen.
	 */
	public void save(TransactionParameter pTransPara) throws Exception
	{
		TransactionHandler.save(this, pTransPara);
	}

	/** Speichert ohne eigene Transaktionssteuerung (wird von TransactionHandler aufgerufen). */
	void saveInTransaction(TransactionParameter pTransPara) throws Exception
	{
		if (iShouldBeDeleted)
		{
			if (iId != null)
			{
				delete(pTransPara);
			}
		}
		else if (iId == null)
		{
			preInsert();
			insert(pTransPara);
		}
		else
		{
			update(pTransPara);
		}
	}

	/** Vorbereitung vor dem Einfuegen; fuer Ableitungen */
	public void preInsert() throws Exception
	{
	}

	protected TransactionIdentification insert(TransactionParameter pTransPara) throws Exception
	{
		// Erfassungszeitpunkt und Erfasser, soweit nicht gesetzt
		if (this instanceof ErfasstAmVon && ((ErfasstAmVon)this).getErfasstAm() == null)
		{
			((ErfasstAmVon)this).setErfasstAm(Uhr.getTime());
		}
		if (this instanceof ErfasstAmVon && ((ErfasstAmVon)this).getErfasstVon() == null)
		{
			((ErfasstAmVon)this).setErfasstVon(getDanConnection(pTransPara).getHandzeichen());
		}
		TransactionIdentification lTransId = BusinessObjectUtil.getInsertHandler(getDanConnection(pTransPara)).insertTable(this, pTransPara);
		if (lTransId != null)
		{
			setTransactionIdentification(lTransId);
		}
		return lTransId;
	}

	protected UpdateReturn update(TransactionParameter pTransPara) throws Exception
	{
		return getDanConnection(pTransPara).getStammdatenUpdate().updateTable(this, pTransPara);
	}

	protected void delete(TransactionParameter pTransPara) throws Exception
	{
		getDanConnection(pTransPara).getStammdatenUpdate().deleteTable(this, pTransPara);
	}

	/** Verbindung aus dem Transaktionsparameter, sonst die der Anwendung */
	static DanConnection getDanConnection(TransactionParameter pTransPara)
	{
		if (pTransPara != null && pTransPara.getDanConnection() != null)
		{
			return (DanConnection)pTransPara.getDanConnection();
		}
		return Application.getInstance().getDanConnection();
	}

	// ------------------------------------------------------------------ Vergleich

	@Override
	public int compareTo(DanDataObject pObject)
	{
		Long lAndere = pObject instanceof BusinessObject ? ((BusinessObject)pObject).iId : null;
		if (iId == null || lAndere == null)
		{
			return iId == null ? (lAndere == null ? 0 : 1) : -1;
		}
		return iId.compareTo(lAndere);
	}

	@Override
	public boolean equals(Object pObject)
	{
		if (this == pObject)
		{
			return true;
		}
		if (pObject == null || pObject.getClass() != getClass() || iId == null)
		{
			return false;
		}
		return iId.equals(((BusinessObject)pObject).iId);
	}

	@Override
	public int hashCode()
	{
		return iId == null ? System.identityHashCode(this) : iId.hashCode();
	}

	@Override
	public String toString()
	{
		return iId == null ? getClass().getSimpleName() : String.valueOf(iId);
	}
}
