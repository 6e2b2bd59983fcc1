/*
 * Describes where a CSV export goes, either a file or a caller's stream, and owns the
 * DanReportExportData that its setters change. The constructor decides which of iDatei and iOut is
 * set. buildWriter writes UTF-8 to that target, and isDatei tells the caller whether the writer
 * must be closed.
 */
package dan.project.reporter.export;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * Ziel eines CSV-Exports (Datei oder Datenstrom, UTF-8) mit Trenn- und Dezimalzeichen.
 */
public class ExcelExportContainer
{
	private final File iDatei;
	private final OutputStream iOut;
	private final DanReportExportData iData;

	public ExcelExportContainer(File pDatei, String pTrennzeichen, String pDezimal)
	{
		iDatei = pDatei;
		iOut = null;
		iData = new DanReportExportData(pTrennzeichen, pDezimal);
	}

	public ExcelExportContainer(OutputStream pOut, String pTrennzeichen, String pDezimal)
	{
		iDatei = null;
		iOut = pOut;
		iData = new DanReportExportData(pTrennzeichen, pDezimal);
	}

	public void setHochkommaFuerStrings(Boolean pHochkomma)
	{
		// A null argument counts as false.
		iData.setHochkommaFuerStrings(Boolean.TRUE.equals(pHochkomma));
	}

	public void setHochkommaFuerSerienbrief(boolean pHochkomma)
	{
		iData.setHochkommaFuerSerienbrief(pHochkomma);
	}

	/**
	 * Die Einstellungen des Exports (ohne Datenquelle).
	 */
	public DanReportExportData getCsvDataWithoutDataFactory()
	{
		// Returns the held instance itself, so setters called later still reach an export that
		// uses it.
		return iData;
	}

	/**
	 * Schreiber auf das Ziel; eine Datei wird dabei (mit ihrem Verzeichnis) angelegt.
	 */
	public Writer buildWriter() throws IOException
	{
		OutputStream lOut = iOut;
		if (lOut == null)
		{
			if (iDatei.getAbsoluteFile().getParentFile() != null)
			{
				iDatei.getAbsoluteFile().getParentFile().mkdirs();
			}
			// Each call opens the file anew and replaces its earlier content.
			lOut = new FileOutputStream(iDatei);
		}
		return new BufferedWriter(new OutputStreamWriter(lOut, StandardCharsets.UTF_8));
	}

	boolean isDatei()
	{
		return iDatei != null;
	}
}
