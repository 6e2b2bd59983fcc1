/*
 * Register that holds two sub-tabs under the guardian right: guardians (switchable to
 * representatives) and communication. It keeps the guardian sub-tab so callers can reach its view
 * state.
 */
package dan.bewegungsdaten.bewohner;

import dan.controlling.basic.BasicPanel;

import java.util.ResourceBundle;

/**
 * Register "Betreuer" mit den Unterregistern Betreuer (und Vertreter) und Kommunikation.
 */
public class BewohnerBetreuerRegisterPanel extends BasicPanel
{
	private static final long serialVersionUID = 1L;

	/**
	 * Kept as a field because getBetreuerVertreterPanel hands it out, which lets the controller
	 * query or flip its view.
	 */
	private final BewohnerBetreuerVertreterPanel iBetreuerVertreterPanel;

	public BewohnerBetreuerRegisterPanel(BewohnerController pController, ResourceBundle pResources)
	{
		super(pController, pResources);
		setRegisterNr(BewohnerController.RECHT_BETREUER);
		// Created before addTabPanel, so the getter returns the same instance that is shown.
		iBetreuerVertreterPanel = new BewohnerBetreuerVertreterPanel(pController, pResources);
		addTabPanel(pResources.getString("register.betreuer"), iBetreuerVertreterPanel);
		addTabPanel(pResources.getString("register.kommunikation"),
			new BewohnerBezugspersonKommunikationPanel(pController, pResources, BewohnerController.RECHT_BETREUER));
		addToPanel(basicRegisterPane, 0, 0, 1, BOTH);
	}

	public BewohnerBetreuerVertreterPanel getBetreuerVertreterPanel()
	{
		return iBetreuerVertreterPanel;
	}
}
