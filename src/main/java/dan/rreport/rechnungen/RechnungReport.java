/*
 * Prints the planned invoices of one Bewohner for the month shown in the Bewohner tab. Each
 * Rechnung from the BewohnerModel becomes its own print document. The documents are passed
 * together to one DanRReportTable linked to the Bewohner and printed with preview.
 */
package dan.rreport.rechnungen;

import dan.bewegungsdaten.bewohner.BewohnerController;
import dan.danReport.preview.WBRPreviewData;
import dan.danReport.print.builder.DanRReportDocumentClassicDefault;
import dan.database.DanConnection;
import dan.exceptionHandling.DanValidationException;
import dan.finanz.rechnungReport.RechnungQueryCache;
import dan.finanz.rechnungReport.RechnungReport2;
import dan.rreport.DanRReportTable;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.Rechnung;
import dan.util.DanUtil;

import java.awt.Window;
import java.util.ArrayList;

/**
 * Druck von Rechnungen aus der Bewohnermaske.
 */
public class RechnungReport
{
	/**
	 * Only the static method is used; no instances are made.
	 */
	private RechnungReport()
	{
	}

	/**
	 * Druckt die geplanten Rechnungen, die das Leistungsregister des Bewohners zeigt (die Planung der Abrechnung für
	 * seinen Monat, {@link dan.bewegungsdaten.bewohner.BewohnerModel#getPlanungRechnungen()}).
	 */
	public static void printRechnungLeistungsplanung(BewohnerController pController, Bewohner pBewohner, boolean pBewerber, DanConnection pDanConnection, Window pOwner)
			throws Exception
	{
		ArrayList<DanRReportDocumentClassicDefault> lDokumente = new ArrayList<DanRReportDocumentClassicDefault>();
		// The list is untyped, so each element is cast to Rechnung when its document is built.
		ArrayList lRechnungen = pController.getBewohnerModel().getPlanungRechnungen();
		if (!DanUtil.isEmpty(lRechnungen))
		{
			for (Object lRechnung : lRechnungen)
			{
				// Each Rechnung gets a new RechnungQueryCache(null); the title says whether the
				// Bewohner is a Bewerber.
				lDokumente.add(RechnungReport2.buildDocument((Rechnung)lRechnung, new RechnungQueryCache(null), pBewerber ? "Rechnung (Planung, Bewerber)" : "Rechnung (Planung)"));
			}
		}
		if (lDokumente.isEmpty())
		{
			// A null or empty plan, or one that yields no document, fails before any report object
			// is created.
			throw new DanValidationException("Für den gewählten Monat sind keine Rechnungen geplant.");
		}
		DanRReportTable lReport = new DanRReportTable(lDokumente, pOwner);
		lReport.setBewohner(pBewohner);
		WBRPreviewData lPreview = new WBRPreviewData();
		// With preview on, the documents are shown before printing.
		lPreview.setMitPreview(true);
		lReport.print(lPreview);
	}
}
