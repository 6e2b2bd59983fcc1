/*
 * Register that holds two sub-tabs under the relatives right: the relatives themselves and
 * communication with reference persons. Its tab pane fills the whole panel.
 */
package dan.bewegungsdaten.bewohner;

import dan.controlling.basic.BasicPanel;

import java.util.ResourceBundle;

/**
 * Register "Angehörige" mit den Unterregistern Angehörige und Kommunikation.
 */
public class BewohnerAngehoerigeRegisterPanel extends BasicPanel
{
	private static final long serialVersionUID = 1L;

	public BewohnerAngehoerigeRegisterPanel(BewohnerController pController, ResourceBundle pResources)
	{
		super(pController, pResources);
		// The register number is RECHT_ANGEHOERIGE, the same value passed to the communication tab
		// below, so both are governed by one right.
		setRegisterNr(BewohnerController.RECHT_ANGEHOERIGE);
		addTabPanel(pResources.getString("register.angehoehrige"), new BewohnerAngehoerigePanel(pController, pResources));
		addTabPanel(pResources.getString("register.kommunikation"),
			new BewohnerBezugspersonKommunikationPanel(pController, pResources, BewohnerController.RECHT_ANGEHOERIGE));
		// basicRegisterPane is the inherited tab pane filled by addTabPanel; it goes at 0,0 and
		// stretches both ways.
		addToPanel(basicRegisterPane, 0, 0, 1, BOTH);
	}
}
