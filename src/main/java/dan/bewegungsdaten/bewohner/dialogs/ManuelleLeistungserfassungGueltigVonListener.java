/*
 * Passes each action event unchanged to datefieldGueltigVonBis_ActionPerformed of the panel given
 * at construction, the same method the GueltigBis listener calls.
 */
package dan.bewegungsdaten.bewohner.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Änderung des Datums "gültig von" in der manuellen Leistungserfassung.
 */
public class ManuelleLeistungserfassungGueltigVonListener implements ActionListener
{
	private final ManuelleLeistungserfassung iPanel;

	public ManuelleLeistungserfassungGueltigVonListener(ManuelleLeistungserfassung pPanel)
	{
		iPanel = pPanel;
	}

	public void actionPerformed(ActionEvent pEvent)
	{
		iPanel.datefieldGueltigVonBis_ActionPerformed(pEvent);
	}
}
