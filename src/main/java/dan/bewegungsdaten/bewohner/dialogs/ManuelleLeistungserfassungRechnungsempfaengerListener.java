/*
 * Passes each action event unchanged to comboboxRechnungsEmpfaenger_ActionPerformed of the panel
 * given at construction, and holds no other state.
 */
package dan.bewegungsdaten.bewohner.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Auswahl des Rechnungsempfängers in der manuellen Leistungserfassung.
 */
public class ManuelleLeistungserfassungRechnungsempfaengerListener implements ActionListener
{
	private final ManuelleLeistungserfassung iPanel;

	public ManuelleLeistungserfassungRechnungsempfaengerListener(ManuelleLeistungserfassung pPanel)
	{
		iPanel = pPanel;
	}

	public void actionPerformed(ActionEvent pEvent)
	{
		iPanel.comboboxRechnungsEmpfaenger_ActionPerformed(pEvent);
	}
}
