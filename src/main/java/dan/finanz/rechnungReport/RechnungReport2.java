/*
 * Builds the print document of an invoice from two models: the header model fed by a small adapter
 * over the invoice, and the content model fed by the invoice and the caller's query cache. Before
 * that it looks up the resident's relationship to the recipient for the invoice's payer type; the
 * header uses it for the debtor number and insurance number. Collective invoices have no single
 * resident, so they get no relationship.
 */
package dan.finanz.rechnungReport;

import dan.controlling.DanFactory;
import dan.danReport.print.builder.DanRReportDocumentClassicDefault;
import dan.database.StammdatenQueryHandler;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.KostentraegerBeziehung;
import dan.stammdaten.businessObjects.Person;
import dan.stammdaten.businessObjects.Rechnung;
import dan.util.DanDate;
import dan.util.KostentraegerArt;

/**
 * Druck einer Rechnung mit dem Berichtsmodell: Kopf ({@link RechnungHeaderRModel}) und Inhalt
 * ({@link RechnungRModel}).
 */
public class RechnungReport2
{
	/**
	 * Die Kopfangaben einer Rechnung.
	 */
	private static class RechnungDaten implements RechnungHeaderRModel.RechnungHeaderRDataSupply
	{
		/**
		 * The payer relationship found for the header, or null; the adapter only passes it on and
		 * does not look it up itself.
		 */
		private final Rechnung iRechnung;
		private final KostentraegerBeziehung iBeziehung;

		RechnungDaten(Rechnung pRechnung, KostentraegerBeziehung pBeziehung)
		{
			iRechnung = pRechnung;
			iBeziehung = pBeziehung;
		}

		/**
		 * The remaining methods hand the invoice's own values straight to the header model.
		 */
		public Person getEmpfaenger()
		{
			return iRechnung.getEmpfaenger();
		}

		public KostentraegerArt getKostentraegerArt()
		{
			return iRechnung.getKostentraegerArt();
		}

		public KostentraegerBeziehung getKostentraegerBeziehung()
		{
			return iBeziehung;
		}

		public Bewohner getBewohnerNICHTSammelrechnung()
		{
			return iRechnung.getBewohnerNICHTSammelrechnung();
		}

		public boolean isSammelrechnung()
		{
			return iRechnung.isSammelrechnung();
		}

		public Long getNummer()
		{
			return iRechnung.getNummer();
		}

		public DanDate getDatum()
		{
			return iRechnung.getDatum();
		}

		public DanDate getGueltigVon()
		{
			return iRechnung.getGueltigVon();
		}

		public DanDate getGueltigBis()
		{
			return iRechnung.getGueltigBis();
		}
	}

	/**
	 * Only static methods, so no instances.
	 */
	private RechnungReport2()
	{
	}

	/**
	 * @return die (neueste, nicht stornierte) Beziehung des Bewohners zum Empfänger in der Kostenträgerart, null ohne
	 */
	public static KostentraegerBeziehung readKostentraegerBeziehung(Bewohner pBewohner, Person pEmpfaenger, KostentraegerArt pArt, StammdatenQueryHandler pQuery)
			throws Exception
	{
		// No lookup without a resident or recipient, which is always the case for collective
		// invoices.
		if (pBewohner == null || pEmpfaenger == null)
		{
			return null;
		}
		// Returns the first match in the order the query handler delivers the relationships, with
		// no further sorting here.
		for (Object lObjekt : pQuery.queryKostentraegerBeziehungen(pBewohner.getId(), null, null))
		{
			KostentraegerBeziehung lBeziehung = (KostentraegerBeziehung)lObjekt;
			// The recipient must be the relationship's payer by id; a null payer type on the
			// invoice accepts a relationship of any type.
			if (lBeziehung.getKostentraeger() != null && pEmpfaenger.getId().equals(lBeziehung.getKostentraeger().getId())
					&& (pArt == null || pArt.equals(lBeziehung.getKostentraegerArt())))
			{
				return lBeziehung;
			}
		}
		return null;
	}

	/**
	 * @param pTitel Titel des Dokuments (z.B. "Rechnung" oder "Rechnung (Planung)")
	 * @return das Dokument der Rechnung
	 */
	public static DanRReportDocumentClassicDefault buildDocument(Rechnung pRechnung, RechnungQueryCache pCache, String pTitel) throws Exception
	{
		// For a collective invoice the resident is null, so readKostentraegerBeziehung returns
		// null and the header falls back to the recipient's own numbers.
		Bewohner lBewohner = pRechnung.isSammelrechnung() ? null : pRechnung.getBewohnerNICHTSammelrechnung();
		KostentraegerBeziehung lBeziehung = readKostentraegerBeziehung(lBewohner, pRechnung.getEmpfaenger(), pRechnung.getKostentraegerArt(),
				DanFactory.getStammdatenQueryHandler());
		return new DanRReportDocumentClassicDefault(pTitel, new RechnungHeaderRModel(new RechnungDaten(pRechnung, lBeziehung)), new RechnungRModel(pRechnung, pCache));
	}
}
