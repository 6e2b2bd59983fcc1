/*
 * Writes one line-item record (BBSEG) of an SAP posting file for whatever the export currently
 * holds: an invoice, one invoice line, a payment or the payment's bank account line. The caller
 * sets the mode with setModus and then calls write() from the base class, which empties the line
 * buffer and calls fuelleFelder. fuelleFelder reads the current invoice, line, payment and debtor
 * from the shared SAP_AWOBraunschweigFibu object. Each mode picks a posting key from the sign of
 * the amount and passes the account and text to satz.
 */
package dan.finanz.interfaces.sap_AWOBraunschweig;

import dan.finanz.interfaces.ExportException;
import dan.finanz.interfaces.util.FibuInterfacesUtils;
import dan.stammdaten.businessObjects.Rechnung;
import dan.stammdaten.businessObjects.RechnungsPosition;
import dan.stammdaten.businessObjects.Sachkonto;
import dan.util.Money;

/**
 * Belegposition (BBSEG): Satzart 2, Tabelle (30), Buchungsschlüssel (2), Konto (17), Betrag in Cent (16),
 * Zuordnung = Rechnungsnummer (18), Buchungstext (50).
 * <ul>
 * <li>RECHNUNG: Debitor mit dem Rechnungsbetrag, bei Sammelrechnungen der Summe der Positionen des Bewohners (01 Soll, 11 Haben bei Gutschrift)</li>
 * <li>POSITION: Sachkonto der Leistung (50 Haben, 40 Soll bei negativem Betrag)</li>
 * <li>ZAHLUNG: Debitor (15 Zahlungseingang, 05 Auszahlung)</li>
 * <li>ZAHLUNG_POSITION: Sachkonto für Zahlungen (40 Soll, 50 Haben)</li>
 * </ul>
 */
public class SAP_AWOBraunschweigBuchungenBBSEG extends SAP_AWOBraunschweigSatz
{
	public enum MODUS
	{
		RECHNUNG, POSITION, ZAHLUNG, ZAHLUNG_POSITION
	}

	/**
	 * The mode stays as set across later calls to fuelleFelder until setModus is called again, so
	 * the caller has to switch it before each kind of record.
	 */
	private MODUS iModus = MODUS.RECHNUNG;

	public SAP_AWOBraunschweigBuchungenBBSEG(SAP_AWOBraunschweigFibu pFibu)
	{
		super(pFibu);
	}

	public void setModus(MODUS pModus)
	{
		iModus = pModus;
	}

	/** @return die Belegposition zum aktuellen Stand der Übergabe */
	public SAP_AWOBraunschweigSatz getBuchungSatz()
	{
		// Returns this instance itself, so every caller shares one object whose line is rebuilt on
		// each write().
		return this;
	}

	@Override
	protected void fuelleFelder() throws Exception
	{
		Rechnung lRechnung = iFibu.getCurrentRechnung();
		// In payment modes there may be no current invoice; the assignment field then stays empty
		// and is written as NODATA.
		Long lRechnungsNr = lRechnung == null ? null : lRechnung.getNummer();
		switch (iModus)
		{
			case RECHNUNG:
				// The RECHNUNG mode dereferences lRechnung directly, so it expects a current
				// invoice. For a collective invoice only the sum computed from the current
				// resident's lines is posted, not the whole invoice total.
				Money lSumme = lRechnung.isSammelrechnung() ? FibuInterfacesUtils.getGesamtSummePositionenOhneOderNullMehrwertsteuer(iFibu.getCurrentBewohnerPositionen())
						: lRechnung.getGesamtSumme();
				// A credit of -12.50 gives key 11; the amount field holds it without a sign,
				// because betrag writes the absolute value.
				satz(lSumme.isNegativ() ? "11" : "01", iFibu.getCurrentDebitorNummer(), lSumme, lRechnungsNr, FibuInterfacesUtils.getBuchungstextRechnung(
						iFibu.getMandant(), lRechnung, iFibu.getCurrentEmpfaenger(), iFibu.getVersicherungsNrMap(), iFibu.getFibuQueryCache()));
				break;
			case POSITION:
				RechnungsPosition lPosition = iFibu.getCurrentRechnungsPosition();
				Sachkonto lSachkonto = lPosition.getLeistung().getSachkonto();
				// The line's service must have a ledger account with a number, because that number
				// is the account field of this record.
				if (lSachkonto == null || lSachkonto.getNummer() == null)
				{
					throw new ExportException(iFibu.getResources().getString("exportErrorMessage.keinSachkonto").replace("<LEISTUNG>",
							String.valueOf(lPosition.getLeistung())));
				}
				// For a line of -5.00 the key is 40 (debit), for +5.00 it is 50 (credit), the
				// reverse of the debtor side in RECHNUNG.
				satz(lPosition.getGesamtSumme().isNegativ() ? "40" : "50", lSachkonto.getNummer(), lPosition.getGesamtSumme(), lRechnungsNr,
						FibuInterfacesUtils.getBuchungstextPosition(iFibu.getMandant(), lPosition, iFibu.getCurrentEmpfaenger(), lRechnung, null,
								iFibu.getVersicherungsNrMap(), iFibu));
				break;
			case ZAHLUNG:
				satz(getZahlungsbetrag().isNegativ() ? "05" : "15", iFibu.getCurrentDebitorNummer(), getZahlungsbetrag(), lRechnungsNr, getZahlungstext());
				break;
			// Any mode not listed above lands here, which today is only ZAHLUNG_POSITION. Its keys
			// are the counterpart of ZAHLUNG: a positive payment gives 15 on the debtor and 40
			// here.
			default:
				satz(getZahlungsbetrag().isNegativ() ? "50" : "40", getSachkontoZahlungen(), getZahlungsbetrag(), lRechnungsNr, getZahlungstext());
		}
	}

	/**
	 * The widths add up to 134 characters: 1 + 30 + 2 + 17 + 16 + 18 + 50. The base class pads or
	 * cuts each field, and write() then adds CRLF.
	 */
	private void satz(String pSchluessel, Object pKonto, Money pBetrag, Long pZuordnung, String pText)
	{
		feld("2", 1);
		feld("BBSEG", 30);
		feld(pSchluessel, 2);
		feld(pKonto, 17);
		feld(betrag(pBetrag), 16);
		feld(pZuordnung, 18);
		feld(pText, 50);
	}
}
