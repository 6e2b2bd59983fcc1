/*
 * Holds the settings a CSV export reads: the separator and decimal mark are fixed at construction,
 * and the three switches for quoting and the final line end stay false until they are set.
 */
package dan.project.reporter.export;

/**
 * Einstellungen eines CSV-Exports: Trennzeichen, Dezimalzeichen, Anführungszeichen, Zeilenende.
 */
public class DanReportExportData
{
	private final String iTrennzeichen;
	private final String iDezimal;
	/**
	 * Quote string values; the handler also quotes strings when the Serienbrief switch is on, even
	 * if this one is false.
	 */
	private boolean iHochkommaFuerStrings;
	private boolean iHochkommaFuerSerienbrief;
	/**
	 * When true, the export writes no line end after the last data row.
	 */
	private boolean iWithoutLastEnter;

	public DanReportExportData(String pTrennzeichen, String pDezimal)
	{
		iTrennzeichen = pTrennzeichen;
		iDezimal = pDezimal;
	}

	/**
	 * Copies all five settings from pVorlage, so later changes to the copy leave the template as
	 * it was.
	 */
	DanReportExportData(DanReportExportData pVorlage)
	{
		this(pVorlage.iTrennzeichen, pVorlage.iDezimal);
		iHochkommaFuerStrings = pVorlage.iHochkommaFuerStrings;
		iHochkommaFuerSerienbrief = pVorlage.iHochkommaFuerSerienbrief;
		iWithoutLastEnter = pVorlage.iWithoutLastEnter;
	}

	public String getTrennzeichen()
	{
		return iTrennzeichen;
	}

	public String getDezimal()
	{
		return iDezimal;
	}

	public boolean isHochkommaFuerStrings()
	{
		return iHochkommaFuerStrings;
	}

	public void setHochkommaFuerStrings(boolean pHochkomma)
	{
		iHochkommaFuerStrings = pHochkomma;
	}

	/**
	 * Für den Serienbrief stehen alle Werte und Spaltennamen in Anführungszeichen.
	 */
	public boolean isHochkommaFuerSerienbrief()
	{
		return iHochkommaFuerSerienbrief;
	}

	public void setHochkommaFuerSerienbrief(boolean pHochkomma)
	{
		iHochkommaFuerSerienbrief = pHochkomma;
	}

	public boolean isWithoutLastEnter()
	{
		return iWithoutLastEnter;
	}

	/**
	 * Ohne Zeilenende nach der letzten Zeile.
	 */
	public void setIsWithoutLastEnter(boolean pWithoutLastEnter)
	{
		iWithoutLastEnter = pWithoutLastEnter;
	}
}
