/*
 * Turns a report model into CSV text on a Writer, using the settings from DanReportExportData.
 * export walks the column definitions once for the header and once per row, and skips each column
 * whose definition is itself a model. anhaengen places the separators, and format, text and zahl
 * turn each value into a field. A line end is written before each data row, so the last row gets
 * one only when isWithoutLastEnter is false.
 */
package dan.project.reporter.export;

import dan.project.reporter.core.model.DanRModel;
import dan.project.reporter.core.model.DanRModelDef;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.util.DanDate;
import dan.util.Money;
import dan.util.Prozentsatz;

import java.io.IOException;
import java.io.Writer;
import java.math.BigDecimal;

/**
 * Schreibt ein Berichtsmodell als CSV: eine Kopfzeile mit den Spaltennamen, dann eine Zeile je Datensatz.
 * Untermodelle (Spalten, die selbst Modelle sind) werden nicht exportiert.
 */
public class DanReportExportHandler
{
	private static final String ZEILENENDE = "\r\n";

	private final DanReportExportData iData;
	private final DanRModel iModel;

	public DanReportExportHandler(DanReportExportData pData, DanRModel pModel)
	{
		iData = pData;
		iModel = pModel;
	}

	public void export(Writer pWriter) throws IOException
	{
		DanRModelDef lDef = iModel.getModelDef();
		StringBuilder lZeile = new StringBuilder();
		for (int lSpalte = 0; lSpalte < lDef.getColumnCount(); lSpalte++)
		{
			if (!(lDef.getColumnDef(lSpalte) instanceof DanRModelDef))
			{
				// Header names are quoted only for Serienbrief or when they contain the separator,
				// a newline or a double quote.
				anhaengen(lZeile, lSpalte, text(lDef.getColumnDef(lSpalte).getName(), iData.isHochkommaFuerSerienbrief()));
			}
		}
		pWriter.write(lZeile.toString());
		for (int lNr = 0; lNr < iModel.getRowCount(); lNr++)
		{
			lZeile.setLength(0);
			for (int lSpalte = 0; lSpalte < lDef.getColumnCount(); lSpalte++)
			{
				if (!(lDef.getColumnDef(lSpalte) instanceof DanRModelDef))
				{
					anhaengen(lZeile, lSpalte, format(iModel.getValueAt(lNr, lSpalte)));
				}
			}
			// Writing the line end before the row, not after it, leaves the trailing line end to
			// the final check below.
			pWriter.write(ZEILENENDE);
			pWriter.write(lZeile.toString());
		}
		if (!iData.isWithoutLastEnter())
		{
			pWriter.write(ZEILENENDE);
		}
	}

	/** Hängt den Wert an; vor jeder Spalte außer der ersten exportierten steht das Trennzeichen (auch bei leeren Werten). */
	private void anhaengen(StringBuilder pZeile, int pSpalte, String pWert)
	{
		// Finds the first column that is not a submodel. With column 0 a submodel and columns 1
		// and 2 plain, column 1 gets no separator and column 2 gets one.
		int lErste = 0;
		while (iModel.getModelDef().getColumnDef(lErste) instanceof DanRModelDef)
		{
			lErste++;
		}
		if (pSpalte > lErste)
		{
			pZeile.append(iData.getTrennzeichen());
		}
		pZeile.append(pWert);
	}

	private String text(String pText, boolean pHochkomma)
	{
		// Embedded quotes are doubled: ab"c becomes "ab""c".
		if (pHochkomma || pText.contains(iData.getTrennzeichen()) || pText.contains("\n") || pText.contains("\""))
		{
			return "\"" + pText.replace("\"", "\"\"") + "\"";
		}
		return pText;
	}

	private String zahl(BigDecimal pZahl)
	{
		// Only the point is replaced, so with "," as decimal mark 1234.5 becomes 1234,5;
		// toPlainString keeps exponent notation out of the field.
		return pZahl.toPlainString().replace(".", iData.getDezimal());
	}

	/**
	 * Der Wert als CSV-Feld. Texte werden wie sie sind geschrieben (führende Nullen bleiben erhalten).
	 */
	protected String format(Object pWert)
	{
		if (pWert == null)
		{
			return iData.isHochkommaFuerSerienbrief() ? "\"\"" : "";
		}
		String lText;
		if (pWert instanceof Money)
		{
			// Money is rounded to two places half up, so 2.005 becomes 2,01 with "," as decimal
			// mark; a Money without a value gives an empty field.
			lText = ((Money)pWert).getWert() == null ? "" : zahl(((Money)pWert).getWert().setScale(2, java.math.RoundingMode.HALF_UP));
		}
		else if (pWert instanceof Prozentsatz)
		{
			Number lSatz = ((Prozentsatz)pWert).getSatz();
			lText = lSatz == null ? "" : zahl(BigDecimal.valueOf(lSatz.doubleValue()));
		}
		else if (pWert instanceof BigDecimal)
		{
			lText = zahl((BigDecimal)pWert);
		}
		else if (pWert instanceof Double || pWert instanceof Float)
		{
			// Going through toString keeps the short decimal form of the value, for example 2.5,
			// rather than its exact binary expansion.
			lText = zahl(new BigDecimal(pWert.toString()));
		}
		else if (pWert instanceof DanDate)
		{
			lText = ((DanDate)pWert).toDateString();
		}
		else if (pWert instanceof Boolean)
		{
			lText = ((Boolean)pWert).booleanValue() ? "1" : "0";
		}
		else if (pWert instanceof BusinessObject)
		{
			lText = String.valueOf(((BusinessObject)pWert).getId());
		}
		else if (pWert instanceof String)
		{
			return text((String)pWert, iData.isHochkommaFuerStrings() || iData.isHochkommaFuerSerienbrief());
		}
		else
		{
			lText = pWert.toString();
		}
		// For Serienbrief, non-string values are wrapped in quotes without doubling any quotes
		// inside them.
		return iData.isHochkommaFuerSerienbrief() ? "\"" + lText + "\"" : lText;
	}
}
