/*
 * Register of the resident's relatives: the relative, degree of kinship, remark, direct-debit
 * flag, bank, IBAN, differing account holder and Fibu number. A button opens the notification
 * overview for relatives. The rows are the resident's relative relations.
 */
package dan.bewegungsdaten.bewohner;

import dan.gui.GUIFactory;
import dan.stammdaten.businessObjects.AngehoerigenBeziehung;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.Person;

import java.util.ArrayList;
import java.util.ResourceBundle;

/**
 * Die Angehörigen des Bewohners mit Verwandtschaftsgrad, Bankverbindung für die Rechnung und Fibu-Nummer.
 */
public class BewohnerAngehoerigePanel extends BewohnerRegisterPanel
{
	private static final long serialVersionUID = 1L;

	public BewohnerAngehoerigePanel(BewohnerController pController, ResourceBundle pResources)
	{
		super(pController, pResources, BewohnerController.RECHT_ANGEHOERIGE, AngehoerigenBeziehung.class, AngehoerigenBeziehung.CLAN_PERSCLIENT_ID,
			new Feld(AngehoerigenBeziehung.CLAN_ANGEHOER_ID, "label.angehoeriger", Person.PTYP_BEZUGSPERSON),
			new Feld(AngehoerigenBeziehung.CLAN_VERW_ID, "label.verwandtschaftsgrad"),
			new Feld(AngehoerigenBeziehung.CLAN_BEMERKUNG, "label.angehoerige.bemerkung"),
			new Feld(AngehoerigenBeziehung.CLAN_LASTSCHR_KZ, "label.lastschrifteinzug"),
			new Feld(AngehoerigenBeziehung.CLAN_BANK_ID, "label.bank"),
			new Feld(AngehoerigenBeziehung.CLAN_BANKIBAN, "label.bankIban"),
			new Feld(AngehoerigenBeziehung.CLAN_KONTOINHABER, "label.abweichenderKontoinhaber"),
			new Feld(AngehoerigenBeziehung.CLAN_FIBU_KONTO_NR, "label.fibuNummer"));
		// Points the inherited iFibuSpalte at this relation's Fibu account column;
		// BetreuerBeziehung does the same with its own column.
		iFibuSpalte = AngehoerigenBeziehung.CLAN_FIBU_KONTO_NR;
		// The button is placed on the row after the fields and spans two columns. It reuses the
		// dialog object the controller returns on each click.
		addToPanel(GUIFactory.getButtonText(true, resources.getString("button.benachrichtigung"),
			pE -> pController.getDialogAbwBenachrichtigungUebersichtAngehoerige().show()), 0, iNaechsteZeile, 2, NONE);
	}

	protected ArrayList<? extends BusinessObject> getZeilen(Bewohner pBewohner)
	{
		return pBewohner.getAngehoerige();
	}
}
