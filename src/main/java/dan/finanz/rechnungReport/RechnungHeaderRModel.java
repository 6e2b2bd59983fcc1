/*
 * Builds the one-row data model for the header of a printed invoice from a
 * RechnungHeaderRDataSupply. That supply can come from an invoice or from another source. The
 * constructor fills the named columns. The two public static helpers derive the debtor number and
 * the insurance number or file reference from the payer relationship; other code can call them
 * too. For collective invoices no resident is named, so those helpers fall back to the recipient
 * alone.
 */
package dan.finanz.rechnungReport;

import dan.danReport.model.DanRFlexibleColumnDef;
import dan.danReport.model.DanRFlexibleModel;
import dan.danReport.model.DanRFlexibleModelDef;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.KostentraegerBeziehung;
import dan.stammdaten.businessObjects.Kostentraeger;
import dan.stammdaten.businessObjects.NatuerlichePerson;
import dan.stammdaten.businessObjects.Person;
import dan.util.DanDate;
import dan.util.KostentraegerArt;

/**
 * Kopf einer Rechnung (als Formular gedruckt): Empfänger mit Anschrift, Nummer, Datum, Zeitraum, Bewohner,
 * Debitorennummer und Versicherungsnummer bzw. Aktenzeichen.
 */
public class RechnungHeaderRModel extends DanRFlexibleModel
{
	/**
	 * Die Angaben, aus denen der Kopf entsteht (Rechnung, Serienbrief, ...).
	 */
	public interface RechnungHeaderRDataSupply
	{
		/**
		 * The recipient whose name, address and debtor number appear in the header.
		 */
		Person getEmpfaenger();

		KostentraegerArt getKostentraegerArt();

		KostentraegerBeziehung getKostentraegerBeziehung();

		/**
		 * Asked for only when isSammelrechnung is false, because the constructor checks that
		 * first.
		 */
		Bewohner getBewohnerNICHTSammelrechnung();

		boolean isSammelrechnung();

		Long getNummer();

		DanDate getDatum();

		DanDate getGueltigVon();

		DanDate getGueltigBis();
	}

	/**
	 * The column names of the model; the constructor and buildModelDef use these same strings, so
	 * renaming one changes both the column and the printed title.
	 */
	public static final String EMPFAENGER = "Empfänger";
	public static final String ANSCHRIFT = "Anschrift";
	public static final String NUMMER = "Rechnungsnummer";
	public static final String DATUM = "Rechnungsdatum";
	public static final String ZEITRAUM = "Zeitraum";
	public static final String BEWOHNER = "Bewohner";
	public static final String DEBITORENNUMMER = "Debitorennummer";
	public static final String VERSICHERUNGSNUMMER = "Versicherungsnr./Aktenzeichen";

	/**
	 * Every value goes into row 0; columns not set stay empty, for example the address when there
	 * is no recipient or the period without a start date.
	 */
	public RechnungHeaderRModel(RechnungHeaderRDataSupply pDaten)
	{
		super(buildModelDef());
		Person lEmpfaenger = pDaten.getEmpfaenger();
		Bewohner lBewohner = pDaten.isSammelrechnung() ? null : pDaten.getBewohnerNICHTSammelrechnung();
		setValueAt(lEmpfaenger == null ? null : lEmpfaenger.toString(), 0, EMPFAENGER);
		if (lEmpfaenger != null)
		{
			// Missing parts become empty text, so a recipient without a street gives an address
			// that starts with ", " followed by postal code and town.
			setValueAt(text(lEmpfaenger.getStrasse()) + ", " + text(lEmpfaenger.getPostleitzahl()) + " " + text(lEmpfaenger.getOrt()), 0, ANSCHRIFT);
		}
		setValueAt(pDaten.getNummer(), 0, NUMMER);
		setValueAt(pDaten.getDatum(), 0, DATUM);
		if (pDaten.getGueltigVon() != null)
		{
			// An open-ended period prints as the start date followed by " - " and nothing after
			// it.
			setValueAt(pDaten.getGueltigVon().toDateString() + " - " + (pDaten.getGueltigBis() == null ? "" : pDaten.getGueltigBis().toDateString()), 0, ZEITRAUM);
		}
		setValueAt(lBewohner == null ? null : lBewohner.getNachnameVorname(), 0, BEWOHNER);
		// For a collective invoice lBewohner is null, so the debtor number can come only from the
		// relationship or the recipient.
		setValueAt(getFibuNrForEmpfaenger(pDaten, lBewohner, pDaten.getKostentraegerBeziehung()), 0, DEBITORENNUMMER);
		// The number is printed without its label, so the column title carries the meaning.
		setValueAt(getVersicherungsNrAktenzeichen(pDaten.getKostentraegerBeziehung(), false), 0, VERSICHERUNGSNUMMER);
	}

	private static String text(String pText)
	{
		return pText == null ? "" : pText;
	}

	private static DanRFlexibleModelDef buildModelDef()
	{
		// Builds the column definitions in the order listed below, so the fields of the form keep
		// this order.
		DanRFlexibleModelDef lDef = new DanRFlexibleModelDef("Rechnung", false);
		for (String lSpalte : new String[] { EMPFAENGER, ANSCHRIFT, NUMMER, DATUM, ZEITRAUM, BEWOHNER, DEBITORENNUMMER, VERSICHERUNGSNUMMER })
		{
			// Invoice number and debtor number are Long columns, the invoice date a DanDate
			// column, all others text.
			lDef.addColumnDef(new DanRFlexibleColumnDef(lSpalte, NUMMER.equals(lSpalte) || DEBITORENNUMMER.equals(lSpalte) ? Long.class
					: DATUM.equals(lSpalte) ? DanDate.class : String.class));
		}
		return lDef;
	}

	/**
	 * Debitorennummer des Empfängers: die abweichende Nummer der Beziehung zum Kostenträger, sonst die des
	 * Kostenträgers; bei einer natürlichen Person ihre eigene, sonst die des Bewohners.
	 */
	public static Long getFibuNrForEmpfaenger(RechnungHeaderRDataSupply pDaten, Bewohner pBewohner, KostentraegerBeziehung pBeziehung)
	{
		// A debtor number stored on the payer relationship takes precedence over any number on the
		// recipient or the resident.
		if (pBeziehung != null && pBeziehung.getValue(KostentraegerBeziehung.CLKO_FIBU_KONTO_NR) != null)
		{
			return (Long)pBeziehung.getValue(KostentraegerBeziehung.CLKO_FIBU_KONTO_NR);
		}
		Person lEmpfaenger = pDaten.getEmpfaenger();
		if (lEmpfaenger instanceof Kostentraeger)
		{
			// For a payer recipient its own number is returned even when it is null; the resident
			// is not tried.
			return ((Kostentraeger)lEmpfaenger).getFibuKontoNr();
		}
		Long lNummer = lEmpfaenger instanceof NatuerlichePerson ? ((NatuerlichePerson)lEmpfaenger).getFibuKontoNr() : null;
		// Falls back to the resident's number only when the recipient is not a natural person or
		// has none, and only when a resident is given.
		return lNummer == null && pBewohner != null ? pBewohner.getFibuKontoNr() : lNummer;
	}

	/**
	 * @param pMitBezeichnung mit "Aktenzeichen: " (Sozialhilfe) bzw. "Versicherungsnummer: " davor
	 * @return Versicherungsnummer bzw. Aktenzeichen der Beziehung, null ohne
	 */
	public static String getVersicherungsNrAktenzeichen(KostentraegerBeziehung pBeziehung, boolean pMitBezeichnung)
	{
		// Null when there is no relationship or it has no insurance number; the caller then leaves
		// the column empty.
		if (pBeziehung == null || pBeziehung.getVersicherungsNr() == null)
		{
			return null;
		}
		if (!pMitBezeichnung)
		{
			return pBeziehung.getVersicherungsNr();
		}
		// The label depends only on whether the relationship's payer type equals the welfare payer
		// type; every other type gets the insurance-number label.
		return (KostentraegerArt.createSozialhilfeKostentraegerArt().equals(pBeziehung.getKostentraegerArt()) ? "Aktenzeichen: " : "Versicherungsnummer: ")
				+ pBeziehung.getVersicherungsNr();
	}
}
