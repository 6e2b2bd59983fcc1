package dan.danReport.model;

import dan.project.reporter.core.model.DanRColumnDef;

/**
 * Spalte eines Berichtsmodells mit Namen und Datentyp. Optional: Sichtbarkeit im Druck, Überschrift und der Name beim Export (sonst jeweils der Spaltenname).
 */
public class DanRFlexibleColumnDef implements DanRColumnDef
{
	private final String iName;
	private final Class<?> iColumnClass;
	private final boolean iSichtbar;
	private final String iTitel;
	private final String iExportName;
	private Double iMDSize;
	private boolean iBusinessObjectColumn;

	public DanRFlexibleColumnDef(String pName, Class<?> pColumnClass)
	{
		this(pName, pColumnClass, true, 0, null, null);
	}

	/**
	 * @param pSichtbar wird die Spalte gedruckt?
	 * @param pBreite Breite in Zeichen (der Druck richtet die Spalten nach ihrem Inhalt aus)
	 * @param pTitel Überschrift, null: der Spaltenname
	 * @param pExportName Name beim Export, null: der Spaltenname
	 */
	public DanRFlexibleColumnDef(String pName, Class<?> pColumnClass, boolean pSichtbar, int pBreite, String pTitel, String pExportName)
	{
		iName = pName;
		iColumnClass = pColumnClass;
		iSichtbar = pSichtbar;
		iTitel = pTitel;
		iExportName = pExportName;
	}

	@Override
	public String getName()
	{
		return iName;
	}

	public Class<?> getColumnClass()
	{
		return iColumnClass;
	}

	public boolean isSichtbar()
	{
		return iSichtbar;
	}

	public String getTitel()
	{
		return iTitel != null ? iTitel : iName;
	}

	public String getExportName()
	{
		return iExportName != null ? iExportName : iName;
	}

	@Override
	public void setMDSize(double pSize)
	{
		iMDSize = Double.valueOf(pSize);
	}

	/**
	 * @return Breite der Spalte im Dokument (cm), null: nicht vorgegeben
	 */
	public Double getMDSize()
	{
		return iMDSize;
	}

	/**
	 * @return liefert das Business-Object der Zeile den Wert (Spalte seiner Tabelle)?
	 */
	public boolean isBusinessObjectColumn()
	{
		return iBusinessObjectColumn;
	}

	void setBusinessObjectColumn(boolean pBusinessObjectColumn)
	{
		iBusinessObjectColumn = pBusinessObjectColumn;
	}
}
