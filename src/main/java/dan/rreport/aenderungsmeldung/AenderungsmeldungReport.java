/*
 * Builds change notices for a resident and prints them through DanRReportTable with a preview.
 * Each public overload collects the notice's details in a LinkedHashMap, whose insertion order
 * becomes the order of the printed lines, and hands it to print. print builds one single-row model
 * per addressee with the recipient, address, resident, birth date, current time and those details,
 * then prints all the documents together.
 */
package dan.rreport.aenderungsmeldung;

import dan.danReport.model.DanRFlexibleColumnDef;
import dan.danReport.model.DanRFlexibleModel;
import dan.danReport.model.DanRFlexibleModelDef;
import dan.danReport.preview.WBRPreviewData;
import dan.danReport.print.builder.DanRReportDocumentClassicDefault;
import dan.database.DanConnection;
import dan.exceptionHandling.DanValidationException;
import dan.rreport.DanRReportTable;
import dan.stammdaten.businessObjects.Abwesenheit;
import dan.stammdaten.businessObjects.Aufnahmehistorie;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.Person;
import dan.util.Uhr;

import java.awt.Window;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Änderungsmeldung (mit dem bisherigen Reporter): je Adressat ein Schreiben mit Empfänger, Bewohner und der
 * gemeldeten Abwesenheit bzw. Aufnahme.
 */
public class AenderungsmeldungReport
{
	private AenderungsmeldungReport()
	{
	}

	/**
	 * Meldet eine Abwesenheit an die Adressaten.
	 */
	public static void printAenderungsmeldung(Bewohner pBewohner, boolean pBewerber, Abwesenheit pAbwesenheit, DanConnection pDanConnection, Window pOwner,
			ArrayList pAdressaten) throws Exception
	{
		LinkedHashMap<String, Object> lMeldung = new LinkedHashMap<String, Object>();
		lMeldung.put("Meldung", "Abwesenheit");
		lMeldung.put("abwesend von", pAbwesenheit.getValue(Abwesenheit.ABWE_VON));
		lMeldung.put("abwesend bis", pAbwesenheit.getValue(Abwesenheit.ABWE_BIS));
		lMeldung.put("Grund", pAbwesenheit.getValue(Abwesenheit.ABWE_GRUND));
		print(pBewohner, pBewerber, lMeldung, pOwner, pAdressaten);
	}

	/**
	 * Meldet eine Aufnahme (oder ihr Ende) an die Adressaten.
	 */
	public static void printAenderungsmeldung(Bewohner pBewohner, boolean pBewerber, Aufnahmehistorie pAufnahmehistorie, DanConnection pDanConnection, Window pOwner,
			ArrayList pAdressaten) throws Exception
	{
		LinkedHashMap<String, Object> lMeldung = new LinkedHashMap<String, Object>();
		// Entries with a null value, such as "entlassen am" while the stay is still open, are
		// still added and print as empty cells.
		lMeldung.put("Meldung", pAufnahmehistorie.getGueltigBis() == null ? "Aufnahme" : "Aufnahme und Entlassung");
		lMeldung.put("aufgenommen am", pAufnahmehistorie.getGueltigVon());
		lMeldung.put("Pflegeart", pAufnahmehistorie.getPflegeart() == null ? null : pAufnahmehistorie.getPflegeart().readFallsSpalteNull());
		lMeldung.put("entlassen am", pAufnahmehistorie.getGueltigBis());
		lMeldung.put("Entlassungsgrund", pAufnahmehistorie.getEntlassungsgrund() == null ? null : pAufnahmehistorie.getEntlassungsgrund().readFallsSpalteNull());
		print(pBewohner, pBewerber, lMeldung, pOwner, pAdressaten);
	}

	private static void print(Bewohner pBewohner, boolean pBewerber, LinkedHashMap<String, Object> pMeldung, Window pOwner, ArrayList pAdressaten) throws Exception
	{
		// Stops before building anything when no addressee is given, and reports this to the
		// caller as a DanValidationException.
		if (pAdressaten == null || pAdressaten.isEmpty())
		{
			throw new DanValidationException("Es ist kein Adressat für die Änderungsmeldung gewählt.");
		}
		ArrayList<DanRReportDocumentClassicDefault> lDokumente = new ArrayList<DanRReportDocumentClassicDefault>();
		for (Object lAdressat : pAdressaten)
		{
			// Each addressee gets a fresh definition, because add appends one column per field and
			// a shared definition would collect the fields of every addressee.
			DanRFlexibleModelDef lDef = new DanRFlexibleModelDef("Änderungsmeldung", false);
			DanRFlexibleModel lModel = new DanRFlexibleModel(lDef);
			// The addressee object itself is the value, so the print shows its toString text.
			add(lModel, "Empfänger", lAdressat);
			if (lAdressat instanceof Person)
			{
				Person lPerson = (Person)lAdressat;
				// Missing parts become empty text: street S, postcode null and town O give "S,
				// O".
				add(lModel, "Anschrift", (lPerson.getStrasse() == null ? "" : lPerson.getStrasse()) + ", " + (lPerson.getPostleitzahl() == null ? "" : lPerson.getPostleitzahl())
						+ " " + (lPerson.getOrt() == null ? "" : lPerson.getOrt()));
			}
			add(lModel, pBewerber ? "Bewerber" : "Bewohner", pBewohner.getNachnameVorname());
			add(lModel, "Geburtsdatum", pBewohner.getGeburtsdatumToDateStringNullsafe());
			// The current time from Uhr serves as the notice date.
			add(lModel, "Datum", Uhr.getTime());
			for (Map.Entry<String, Object> lAngabe : pMeldung.entrySet())
			{
				add(lModel, lAngabe.getKey(), lAngabe.getValue());
			}
			lDokumente.add(new DanRReportDocumentClassicDefault("Änderungsmeldung", null, lModel));
		}
		DanRReportTable lReport = new DanRReportTable(lDokumente, pOwner);
		lReport.setBewohner(pBewohner);
		WBRPreviewData lPreview = new WBRPreviewData();
		lPreview.setMitPreview(true);
		// Preview is always switched on here.
		lReport.print(lPreview);
	}

	private static void add(DanRFlexibleModel pModel, String pFeld, Object pWert)
	{
		// The column type is the value's class, or String when the value is null; every value goes
		// into row 0, so each model has values only in that row.
		DanRFlexibleColumnDef lColumn = new DanRFlexibleColumnDef(pFeld, pWert == null ? String.class : pWert.getClass());
		pModel.getModelDef().addColumnDef(lColumn);
		pModel.setValueAt(pWert, 0, lColumn);
	}
}
