package dan.bewegungsdaten.bewohner.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Auswahl des Rechnungsempfängers in der manuellen Leistungserfassung.
 */
public class ManuelleLeistungserfassungClosure implements ActionListener
{
	private final ManuelleLeistungserfassung iPanel;

	public ManuelleLeistungserfassungClosure(ManuelleLeistungserfassung pPanel)
	{
		iPanel = pPanel;
	}

	public void actionPerformed(ActionEvent pEvent)
	{
		iPanel.comboboxRechnungsEmpfaenger_ActionPerformed(pEvent);
	}
}
