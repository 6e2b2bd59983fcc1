/*
 * Register of the resident's legal guardians: guardian, represented guardian, priority, direct
 * debit, bank, IBAN, account holder and Fibu number. iVertreterAnsicht switches the rows between
 * guardians and their representatives. The represented-guardian field is shown only in the
 * representative view.
 */
package dan.bewegungsdaten.bewohner;

import dan.controlling.basic.component.BasicComponent;
import dan.stammdaten.businessObjects.BetreuerBeziehung;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.Person;

import java.util.ArrayList;
import java.util.ResourceBundle;

/**
 * Die gesetzlichen Betreuer des Bewohners nach Priorität, mit Bankverbindung und Fibu-Nummer; in der
 * Vertreteransicht die Vertreter der Betreuer.
 */
public class BewohnerBetreuerPanel extends BewohnerRegisterPanel
{
	private static final long serialVersionUID = 1L;

	/** true: die Vertreter statt der Betreuer */
	protected boolean iVertreterAnsicht;

	public BewohnerBetreuerPanel(BewohnerController pController, ResourceBundle pResources)
	{
		// Both person fields are restricted by Person.PTYP_BEZUGSPERSON, the same type used for
		// relatives and communication.
		super(pController, pResources, BewohnerController.RECHT_BETREUER, BetreuerBeziehung.class, BetreuerBeziehung.CLBT_PERSCLIENT_ID,
			new Feld(BetreuerBeziehung.CLBT_BETREUER_ID, "label.betreuer", Person.PTYP_BEZUGSPERSON),
			new Feld(BetreuerBeziehung.IST_VERTRET_VON_ID, "label.vertretenerBetreuer", Person.PTYP_BEZUGSPERSON),
			new Feld(BetreuerBeziehung.CLBT_PRIORITAET, "label.prioritaet"),
			new Feld(BetreuerBeziehung.CLBT_LASTSCHR_KZ, "label.lastschrifteinzug"),
			new Feld(BetreuerBeziehung.CLBT_BANK_ID, "label.bank"),
			new Feld(BetreuerBeziehung.CLBT_BANKIBAN, "label.bankIban"),
			new Feld(BetreuerBeziehung.CLBT_KONTOINHABER, "label.abweichenderKontoinhaber"),
			new Feld(BetreuerBeziehung.CLBT_FIBU_KONTO_NR, "label.fibuNummer"));
		// Points the inherited iFibuSpalte at the guardian relation's Fibu account column.
		iFibuSpalte = BetreuerBeziehung.CLBT_FIBU_KONTO_NR;
		// Starts in the guardian view, so the represented-guardian field is hidden along with its
		// label.
		zeigeVertreterFeld(false);
	}

	/**
	 * Hides or shows both the label and the field, because hiding only the component would leave a
	 * dangling label.
	 */
	protected void zeigeVertreterFeld(boolean pSichtbar)
	{
		BasicComponent lFeld = getBasicField(BetreuerBeziehung.IST_VERTRET_VON_ID);
		lFeld.getLabel().setVisible(pSichtbar);
		lFeld.setVisible(pSichtbar);
	}

	protected ArrayList<? extends BusinessObject> getZeilen(Bewohner pBewohner)
	{
		// Reads the current view on each call, so a view switch takes effect at the next row load.
		return iVertreterAnsicht ? pBewohner.getVertreter() : pBewohner.getBetreuer();
	}
}
