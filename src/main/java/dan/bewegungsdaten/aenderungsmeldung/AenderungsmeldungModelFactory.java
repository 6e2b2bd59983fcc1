/*
 * Builds a single-recipient change notice (absence, or admission/discharge) as a one-row report
 * model. The two build methods fill an insertion-ordered map of label to value: first the header
 * from buildKopf, then the event fields, with referenced objects turned into display values by
 * getName. buildModel turns each map key into a column. buildDocument wraps such a model with a
 * title chosen by the event type and a header of the current mandant and today's date. buildReport
 * bundles several documents into one report table owned by the given window.
 */
package dan.bewegungsdaten.aenderungsmeldung;

import dan.application.Application;
import dan.danReport.model.DanRFlexibleColumnDef;
import dan.danReport.model.DanRFlexibleModel;
import dan.danReport.model.DanRFlexibleModelDef;
import dan.danReport.print.builder.DanRReportDocumentClassicDefault;
import dan.project.reporter.core.model.DanRModel;
import dan.rreport.DanRReportTable;
import dan.stammdaten.businessObjects.Abwesenheit;
import dan.stammdaten.businessObjects.Angehoeriger;
import dan.stammdaten.businessObjects.Aufnahmehistorie;
import dan.stammdaten.businessObjects.Betreuer;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.Kostentraeger;
import dan.stammdaten.businessObjects.KostentraegerBeziehung;
import dan.stammdaten.businessObjects.Person;
import dan.stammdaten.businessObjects.Sozialamt;
import dan.util.Uhr;

import java.awt.Window;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Baut die Änderungsmeldung (Abwesenheit oder Aufnahme/Entlassung eines Bewohners) für einen Empfänger als
 * Berichtsmodell und die Dokumente und den Bericht für den Druck.
 */
public class AenderungsmeldungModelFactory
{
	/**
	 * Art des Empfängers einer Meldung.
	 */
	public enum MELDUNG_EMPF_TYPE
	{
		/**
		 * SONSTIGE is the fallback for any recipient that matches none of the checked types.
		 */
		KASSE("Kasse"), SOZIALAMT("Sozialamt"), BETREUER("Betreuer"), ANGEHOERIGER("Angehöriger"), SONSTIGE("Empfänger");

		private final String iText;

		MELDUNG_EMPF_TYPE(String pText)
		{
			iText = pText;
		}

		public String getText()
		{
			return iText;
		}

		/**
		 * Sozialamt is tested before Kostentraeger, so an object that is both yields SOZIALAMT. A
		 * null recipient fails every instanceof test and yields SONSTIGE.
		 */
		public static MELDUNG_EMPF_TYPE getTyp(Object pEmpfaenger)
		{
			if (pEmpfaenger instanceof Sozialamt)
			{
				return SOZIALAMT;
			}
			if (pEmpfaenger instanceof Kostentraeger)
			{
				return KASSE;
			}
			if (pEmpfaenger instanceof Betreuer)
			{
				return BETREUER;
			}
			return pEmpfaenger instanceof Angehoeriger ? ANGEHOERIGER : SONSTIGE;
		}
	}

	public DanRModel buildMeldungAbwesenheit(Bewohner pBewohner, Abwesenheit pAbwesenheit, Object pEmpfaenger) throws Exception
	{
		// The put order here fixes the column order of the printed form, after the header columns.
		LinkedHashMap<String, Object> lWerte = buildKopf(pBewohner, pEmpfaenger);
		lWerte.put("Abwesend von", pAbwesenheit.getValue(Abwesenheit.ABWE_VON));
		lWerte.put("Abwesend bis", pAbwesenheit.getValue(Abwesenheit.ABWE_BIS));
		// The place of stay is a reference, so getName replaces it with the person's name or the
		// read object.
		lWerte.put("Aufenthaltsort", getName(pAbwesenheit.getValue(Abwesenheit.AUFENTHALTSORT_ID)));
		lWerte.put("Grund", pAbwesenheit.getValue(Abwesenheit.ABWE_GRUND));
		return buildModel("Abwesenheitsmeldung", lWerte);
	}

	public DanRModel buildMeldungAufnahme(Bewohner pBewohner, Aufnahmehistorie pAufnahme, Object pEmpfaenger) throws Exception
	{
		LinkedHashMap<String, Object> lWerte = buildKopf(pBewohner, pEmpfaenger);
		lWerte.put("Aufnahme am", pAufnahme.getGueltigVon());
		lWerte.put("Entlassung am", pAufnahme.getGueltigBis());
		// Only Pflegeart is null-checked before its method call. The other values are stored as
		// they are, null included.
		lWerte.put("Pflegeart", pAufnahme.getPflegeart() == null ? null : pAufnahme.getPflegeart().readFallsSpalteNull());
		lWerte.put("Aufnahmegrund", getName(pAufnahme.getValue(Aufnahmehistorie.AUHI_AUGR_ID)));
		lWerte.put("Entlassungsgrund", getName(pAufnahme.getEntlassungsgrund()));
		lWerte.put("Verstorben am", pAufnahme.getVersterbezeit());
		return buildModel("Aufnahme-/Entlassungsmeldung", lWerte);
	}

	/**
	 * Empfänger mit Anschrift, Bewohner mit Geburtsdatum und, bei einem Kostenträger, die Versicherungsnummer bzw.
	 * das Aktenzeichen des Bewohners dort.
	 */
	private LinkedHashMap<String, Object> buildKopf(Bewohner pBewohner, Object pEmpfaenger) throws Exception
	{
		LinkedHashMap<String, Object> lWerte = new LinkedHashMap<String, Object>();
		// Only Person recipients get name and address columns; for any other recipient the header
		// starts with the resident.
		if (pEmpfaenger instanceof Person)
		{
			Person lEmpfaenger = (Person) ((Person) pEmpfaenger).readFallsSpalteNull();
			lWerte.put("Empfänger", lEmpfaenger.getNachnameVorname());
			lWerte.put("Straße", lEmpfaenger.getStrasse());
			// Postcode "12345" and town "Musterstadt" give "12345 Musterstadt". A null postcode
			// gives just the town, and both null give "".
			lWerte.put("Ort", (lEmpfaenger.getPostleitzahl() == null ? "" : lEmpfaenger.getPostleitzahl() + " ") + (lEmpfaenger.getOrt() == null ? "" : lEmpfaenger.getOrt()));
		}
		lWerte.put("Bewohner", pBewohner.getNachnameVorname());
		lWerte.put("Geburtsdatum", pBewohner.getValue("PERS_GEBURTSDATUM"));
		if (pEmpfaenger instanceof Kostentraeger)
		{
			// Scans every payer relation of the resident. Each one pointing at this recipient
			// overwrites the same key, so with several matches the last one's number is printed.
			for (Object lObject : Application.getInstance().getDanConnection().getStammdatenQuery().queryKostentraegerBeziehungen(pBewohner.getId(), null, null))
			{
				KostentraegerBeziehung lBeziehung = (KostentraegerBeziehung) lObject;
				// Relations without a payer reference are skipped before the id comparison, which
				// would otherwise fail on null.
				if (lBeziehung.getValue(KostentraegerBeziehung.CLKO_PERSKOST_ID) != null
					&& ((Person) pEmpfaenger).getId().equals(((BusinessObject) lBeziehung.getValue(KostentraegerBeziehung.CLKO_PERSKOST_ID)).getId()))
				{
					lWerte.put("Versicherungsnr./Aktenzeichen", lBeziehung.getValue(KostentraegerBeziehung.CLKO_VERSICH_NR_AZ));
				}
			}
		}
		return lWerte;
	}

	/**
	 * A Person becomes "Nachname, Vorname", another BusinessObject becomes the result of
	 * readFallsSpalteNull, and anything else (null, dates, text) is returned unchanged.
	 */
	private static Object getName(Object pWert) throws Exception
	{
		if (pWert instanceof Person)
		{
			return ((Person) ((Person) pWert).readFallsSpalteNull()).getNachnameVorname();
		}
		return pWert instanceof BusinessObject ? ((BusinessObject) pWert).readFallsSpalteNull() : pWert;
	}

	/**
	 * Ein Modell mit einer Zeile, das als Formular "Feld: Wert" gedruckt wird.
	 */
	private static DanRModel buildModel(String pName, LinkedHashMap<String, Object> pWerte)
	{
		// Each key becomes an Object column, and its value goes into row 0 at the next index. For
		// example, the keys Bewohner and Geburtsdatum land in columns 0 and 1.
		DanRFlexibleModelDef lDef = new DanRFlexibleModelDef(pName, false);
		DanRFlexibleModel lModel = new DanRFlexibleModel(lDef);
		int lSpalte = 0;
		for (String lFeld : pWerte.keySet())
		{
			lDef.addColumnDef(new DanRFlexibleColumnDef(lFeld, Object.class));
			lModel.setValueAt(pWerte.get(lFeld), 0, lSpalte++);
		}
		return lModel;
	}

	/**
	 * Das Dokument der Meldung mit dem Mandanten und dem Datum als Kopfangaben.
	 *
	 * @param pAnlass die Abwesenheit oder Aufnahme, über die gemeldet wird
	 */
	public DanRReportDocumentClassicDefault buildDocument(DanRModel pModel, BusinessObject pAnlass)
	{
		// Any cause other than an Abwesenheit, including null, gets the admission/discharge title.
		DanRReportDocumentClassicDefault lDokument = new DanRReportDocumentClassicDefault(
			pAnlass instanceof Abwesenheit ? "Änderungsmeldung Abwesenheit" : "Änderungsmeldung Aufnahme/Entlassung", null, pModel);
		LinkedHashMap<String, String> lKopf = new LinkedHashMap<String, String>();
		// String.valueOf turns a null mandant name into the text "null" instead of throwing.
		lKopf.put("Absender", String.valueOf(Application.getInstance().getDanConnection().getCurrentMandant().getBezeichnung()));
		lKopf.put("Datum", Uhr.getTime().toDateString());
		lDokument.setKopfangaben(lKopf);
		return lDokument;
	}

	public static DanRReportTable buildReport(ArrayList<DanRReportDocumentClassicDefault> pDokumente, Window pOwner)
	{
		return new DanRReportTable(pDokumente, pOwner);
	}
}
