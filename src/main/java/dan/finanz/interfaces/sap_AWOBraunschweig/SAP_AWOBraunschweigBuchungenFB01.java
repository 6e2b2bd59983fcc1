/*
 * Writes the document header (FB01) that opens a posting in the SAP file, either for the current
 * invoice or for the current payment, chosen by setModus. It takes the date, document type and
 * header text from the shared Fibu state, then writes fixed-width fields through the base class.
 * The same date fills both the document date and the posting date, and its month fills the period
 * field.
 */
package dan.finanz.interfaces.sap_AWOBraunschweig;

import dan.finanz.interfaces.util.FibuInterfacesUtils;
import dan.stammdaten.businessObjects.Rechnung;
import dan.stammdaten.businessObjects.Zahlung;
import dan.util.DanDate;

/**
 * Belegkopf (BBKPF, Transaktion FB01) einer Rechnung bzw. Zahlung: Satzart 1, Transaktion (20), Belegdatum (8),
 * Belegart (2: DR Rechnung, DG Gutschrift, DZ Zahlung), Buchungskreis (4), Buchungsdatum (8), Periode (2),
 * Währung (5), Referenz = Rechnungsnummer (16), Kopftext (25).
 */
public class SAP_AWOBraunschweigBuchungenFB01 extends SAP_AWOBraunschweigSatz
{
	public enum MODUS
	{
		RECHNUNG, ZAHLUNG
	}

	private MODUS iModus = MODUS.RECHNUNG;

	public SAP_AWOBraunschweigBuchungenFB01(SAP_AWOBraunschweigFibu pFibu)
	{
		super(pFibu);
	}

	public void setModus(MODUS pModus)
	{
		iModus = pModus;
	}

	/** @return der Belegkopf zum aktuellen Stand der Übergabe */
	public SAP_AWOBraunschweigSatz getBuchungSatz()
	{
		return this;
	}

	@Override
	protected void fuelleFelder() throws Exception
	{
		Rechnung lRechnung = iFibu.getCurrentRechnung();
		DanDate lDatum;
		String lBelegart;
		String lText;
		if (iModus == MODUS.ZAHLUNG)
		{
			// The return value is ignored. The call is made so that a missing payment ledger
			// account raises ExportException before any header is produced.
			getSachkontoZahlungen();
			lDatum = (DanDate) iFibu.getCurrentZahlung().getValue(Zahlung.ZAHL_DATUM);
			lBelegart = "DZ";
			lText = getZahlungstext();
		}
		else
		{
			lDatum = lRechnung.getDatum();
			// An invoice with a negative total is written as a credit note (DG), any other invoice
			// as DR.
			lBelegart = lRechnung.getGesamtSumme().isNegativ() ? "DG" : "DR";
			lText = FibuInterfacesUtils.getBuchungstextRechnung(iFibu.getMandant(), lRechnung, iFibu.getCurrentEmpfaenger(), iFibu.getVersicherungsNrMap(),
					iFibu.getFibuQueryCache());
		}
		feld("1", 1);
		feld("FB01", 20);
		feld(datum(lDatum), 8);
		feld(lBelegart, 2);
		feld(getBuchungskreis(), 4);
		feld(datum(lDatum), 8);
		// The period is the two-digit month of the document date, for example 03 for March.
		feld(lDatum.toFreeFormatString("MM"), 2);
		feld(getWaehrung(), 5);
		// For a payment with no current invoice the reference field is written as NODATA.
		feld(lRechnung == null ? null : lRechnung.getNummer(), 16);
		feld(lText, 25);
	}
}
