/*
 * Guardian register with two extra buttons. One switches to the representatives through the
 * controller, and its label names the view it leads to. The other opens the guardian notification
 * overview. flipCards toggles the inherited view flag and the represented-guardian field together.
 */
package dan.bewegungsdaten.bewohner;

import dan.gui.DanButton;
import dan.gui.GUIFactory;

import java.util.ResourceBundle;

/**
 * Betreuer des Bewohners mit Umschaltung auf die Ansicht ihrer Vertreter.
 */
public class BewohnerBetreuerVertreterPanel extends BewohnerBetreuerPanel
{
	private static final long serialVersionUID = 1L;

	private final DanButton iUmschalten;

	public BewohnerBetreuerVertreterPanel(BewohnerController pController, ResourceBundle pResources)
	{
		super(pController, pResources);
		// The click goes through the controller's flipBewohnerVertreterCards instead of calling
		// flipCards directly.
		iUmschalten = GUIFactory.getButtonText(true, resources.getString("button.vertreter"), pE -> pController.flipBewohnerVertreterCards());
		// The component is named LOCAL_VERTRETER so it can be found by that name.
		iUmschalten.setName("LOCAL_VERTRETER");
		addToPanel(iUmschalten, 0, iNaechsteZeile, 2, NONE);
		// Placed in column 2 of the same row as the switch button, so both sit side by side.
		addToPanel(GUIFactory.getButtonText(true, resources.getString("button.benachrichtigung"),
			pE -> pController.getDialogAbwBenachrichtigungUebersichtBetreuer().show()), 2, iNaechsteZeile, 2, NONE);
	}

	public boolean isBetreuerActiveCard()
	{
		return !iVertreterAnsicht;
	}

	public boolean isVertreterActiveCard()
	{
		return iVertreterAnsicht;
	}

	/**
	 * Wechselt zwischen den Betreuern und ihren Vertretern.
	 */
	public void flipCards()
	{
		// Flag, field visibility and button text change together. In the representative view the
		// button reads "button.betreuer", offering the way back.
		iVertreterAnsicht = !iVertreterAnsicht;
		zeigeVertreterFeld(iVertreterAnsicht);
		iUmschalten.setText(resources.getString(iVertreterAnsicht ? "button.betreuer" : "button.vertreter"));
	}
}
