package dan.finanz.interfaces.sap_AWOBraunschweig;

import dan.finanz.interfaces.Bankverbindung;
import dan.finanz.interfaces.ExportException;
import dan.finanz.interfaces.Personenkonto;
import dan.finanz.interfaces.util.FibuInterfacesUtils;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.Person;
import dan.stammdaten.businessObjects.SystemParameter;
import dan.stammdaten.businessObjects.Waehrung;
import dan.stammdaten.businessObjects.Zahlung;
import dan.util.DanDate;
import dan.util.DanString;
import dan.util.Money;

/**
 * Ein Satz der SAP-Batch-Input-Dateien (Buchungen bzw. Debitoren) der AWO Braunschweig: Felder fester Länge
 * hintereinander, Text linksbündig mit Leerzeichen aufgefüllt bzw. abgeschnitten, ein nicht belegtes Feld beginnt
 * mit dem Zeichen für "keine Angabe" ({@link #NODATA}). Die Unterklasse füllt die Felder aus dem Stand der Übergabe
 * ({@link SAP_AWOBraunschweigFibu}) bzw. aus dem gesetzten Personenkonto.
 */
public abstract class SAP_AWOBraunschweigSatz
{
	public static final char NODATA = '/';
	/** Systemparameter des Mandanten: Sachkonto (Geldkonto), auf das Zahlungen gebucht werden */
	public static final String SYSP_SACHKONTO_ZAHLUNGEN = "MANDANT_FIBU_SACHKONTO_ZAHLUNGEN";

	protected final SAP_AWOBraunschweigFibu iFibu;
	protected Personenkonto iPersonenkonto;
	/** Rechnungsempfänger des Personenkontos (kann null sein) */
	protected Person iEmpfaenger;
	protected Bankverbindung iBankverbindung;
	protected String iKontengruppe;
	private final StringBuilder iZeile = new StringBuilder();

	protected SAP_AWOBraunschweigSatz(SAP_AWOBraunschweigFibu pFibu)
	{
		iFibu = pFibu;
	}

	public void setPersonenkontoBankverbindung(Personenkonto pPersonenkonto, Person pEmpfaenger, Bankverbindung pBankverbindung)
	{
		iPersonenkonto = pPersonenkonto;
		iEmpfaenger = pEmpfaenger;
		iBankverbindung = pBankverbindung;
	}

	public void setKontengruppe(String pKontengruppe)
	{
		iKontengruppe = pKontengruppe;
	}

	/**
	 * @return der Satz als Zeile der Datei
	 * @throws ExportException wenn eine nötige Angabe fehlt
	 */
	public String write() throws Exception
	{
		iZeile.setLength(0);
		fuelleFelder();
		return iZeile.append("\r\n").toString();
	}

	protected abstract void fuelleFelder() throws Exception;

	/** Hängt das Feld an; null: keine Angabe. */
	protected void feld(Object pWert, int pLaenge)
	{
		String lText = pWert == null ? String.valueOf(NODATA) : pWert.toString().replace('\r', ' ').replace('\n', ' ');
		iZeile.append(DanString.konstantString(lText, ' ', pLaenge, false));
	}

	protected static String datum(DanDate pDatum)
	{
		return pDatum == null ? null : pDatum.toFreeFormatString("yyyyMMdd");
	}

	/** Betrag in Cent ohne Vorzeichen (das Vorzeichen steckt im Buchungsschlüssel) */
	protected static String betrag(Money pBetrag)
	{
		return FibuInterfacesUtils.getWertAbsolutOhneDezimaltrennzeichen(pBetrag.getWert());
	}

	/** Buchungskreis: die Kundennummer des Mandanten */
	protected String getBuchungskreis()
	{
		return iFibu.getMandant().getKundennummer();
	}

	protected String getWaehrung() throws Exception
	{
		Waehrung lWaehrung = iFibu.getDanConnection().getHauswaehrung();
		if (lWaehrung != null && lWaehrung.getKuerzel() == null)
		{
			lWaehrung.readFallsSpalteNull();
		}
		return lWaehrung == null ? null : lWaehrung.getKuerzel();
	}

	protected Money getZahlungsbetrag()
	{
		return (Money) iFibu.getCurrentZahlung().getValue(Zahlung.ZAHL_BETRAG);
	}

	protected String getZahlungstext()
	{
		Bewohner lBewohner = (Bewohner) iFibu.getCurrentZahlung().getValue(Zahlung.ZAHL_PERSCLIENT_ID);
		return iFibu.getResources().getString("finanzbuchhaltung.buchungstext.zahlung") + " " + lBewohner.getNachnameVorname();
	}

	/**
	 * @return das Sachkonto für Zahlungen (Systemparameter des Mandanten)
	 * @throws ExportException wenn keines eingestellt ist
	 */
	protected String getSachkontoZahlungen() throws Exception
	{
		SystemParameter lParameter = SystemParameter.getParameterForMand(iFibu.getMandant(), SYSP_SACHKONTO_ZAHLUNGEN, iFibu.getDanConnection());
		if (lParameter == null || lParameter.getWert() == null)
		{
			throw new ExportException(iFibu.getResources().getString("exportErrorMessage.keinSachkontoZahlungen"));
		}
		return lParameter.getWert();
	}

	/** Person, deren Anschrift der Satz trägt: bei der Kontengruppe MAHN der Rechnungsempfänger, sonst die des Kontos */
	protected Person getAdressPerson()
	{
		return SAP_AWOBraunschweigFibu.fKONTENGRUPPE_MAHN.equals(iKontengruppe) && iEmpfaenger != null ? iEmpfaenger : iPersonenkonto.getPerson();
	}
}
