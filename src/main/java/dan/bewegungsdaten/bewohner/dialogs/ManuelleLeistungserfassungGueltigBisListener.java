/*
 * Passes each action event unchanged to datefieldGueltigVonBis_ActionPerformed of the panel given
 * at construction, the same method the GueltigVon listener calls.
 */
package dan.bewegungsdaten.bewohner.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Änderung des Datums "gültig bis" in der manuellen Leistungserfassung.
 */
public class ManuelleLeistungserfassungGueltigBisListener implements ActionListener
{
	private final ManuelleLeistungserfassung iPanel;

	public ManuelleLeistungserfassungGueltigBisListener(ManuelleLeistungserfassung pPanel)
	{
		iPanel = pPanel;
	}

	public void actionPerformed(ActionEvent pEvent)
	{
		iPanel.datefieldGueltigVonBis_ActionPerformed(pEvent);
	}
}
