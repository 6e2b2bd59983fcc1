package dan.bewegungsdaten.bewohner.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Änderung des Datums "gültig bis" in der manuellen Leistungserfassung.
 */
public class ManuelleLeistungserfassungClosure3 implements ActionListener
{
	private final ManuelleLeistungserfassung iPanel;

	public ManuelleLeistungserfassungClosure3(ManuelleLeistungserfassung pPanel)
	{
		iPanel = pPanel;
	}

	public void actionPerformed(ActionEvent pEvent)
	{
		iPanel.datefieldGueltigVonBis_ActionPerformed(pEvent);
	}
}
