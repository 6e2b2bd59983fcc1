package dan.database.metaData;

import dan.exceptionHandling.DanException;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.util.DanDate;
import dan.util.ZeitPeriode;

import java.lang.reflect.Method;

/**
 * Berechnete Spalte, die nie gespeichert wird. Der Wert wird aus den Basisspalten des
 * BusinessObjects berechnet; diese werden bei Abfragen mit gewuenschten Spalten mitgelesen.
 */
public abstract class FunctionColumn implements ColumnInterface
{
	private final String iName;
	private final TableDescription iTableDescription;
	private final int iFieldWidth;
	private final Class iDatentyp;
	private final String[] iBasisColumns;
	private boolean iCanBeNull = true;
	private boolean iFilterIstListe;

	public FunctionColumn(String pName, TableDescription pTable, int pFieldWidth, Class pDatentyp, String[] pBasisColumns)
	{
		iName = pName;
		iTableDescription = pTable;
		iFieldWidth = pFieldWidth;
		iDatentyp = pDatentyp;
		iBasisColumns = pBasisColumns;
	}

	/**
	 * Berechnet den Wert.
	 * @param pBO Objekt der Tabelle
	 * @param pZeitPeriode Auswertungszeitraum oder null
	 * @param pStichtag Stichtag oder null
	 */
	public abstract Object getValue(BusinessObject pBO, ZeitPeriode pZeitPeriode, DanDate pStichtag);

	/** Setzt den Wert ueber die Basisspalten; nur bei Spalten, die das koennen. */
	public void setValue(BusinessObject pBO, Object pValue) throws Exception
	{
		throw new DanException("Die Funktionsspalte " + iName + " kann nicht gesetzt werden.");
	}

	@Override
	public String getName()
	{
		return iName;
	}

	@Override
	public TableDescription getTableDescription()
	{
		return iTableDescription;
	}

	public int getFieldWidth()
	{
		return iFieldWidth;
	}

	@Override
	public Class getDatentyp()
	{
		return iDatentyp;
	}

	/** false: die Spalte hat immer einen Wert (z.B. fuer Filter in Auswertungen) */
	public void setCanBeNull(boolean pCanBeNull)
	{
		iCanBeNull = pCanBeNull;
	}

	public void setFilterIstListe(boolean pFilterIstListe)
	{
		iFilterIstListe = pFilterIstListe;
	}

	/** Spalten, aus denen der Wert berechnet wird */
	public String[] getBasisColumns()
	{
		return iBasisColumns;
	}

	/** Funktionsspalten werden nicht gespeichert und daher nicht formatiert. */
	@Override
	public Method getDatabaseFormatter() throws Exception
	{
		throw new DanException("Die Funktionsspalte " + iName + " wird nicht gespeichert.");
	}

	@Override
	public boolean databaseFormatterNeedsColumnDescription()
	{
		return false;
	}

	@Override
	public String toString()
	{
		return iName;
	}
}
