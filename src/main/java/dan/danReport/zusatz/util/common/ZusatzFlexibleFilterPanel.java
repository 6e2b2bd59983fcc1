/*
 * Shows one radio button per ZusatzFilterOption, with a CardLayout below that holds each option's
 * input. A button's listener calls zeige, which adds the option's component on first use and shows
 * its card. buildFilter delegates to the option whose button is selected, using the shared list
 * index.
 */
package dan.danReport.zusatz.util.common;

import dan.controlling.basic.BasicController;
import dan.danReport.wizard.filter.AbstractFilterPanel;
import dan.danReport.wizard.filter.DanRFilter;
import dan.gui.DanPanel;
import dan.gui.dantree.DanTreeNode;

import java.awt.CardLayout;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Filter, dessen Art der Benutzer aus mehreren {@link ZusatzFilterOption}s wählt; darunter steht die Eingabe der
 * gewählten Option. Anfangs gilt die erste vorbelegte Option, sonst die Vorgabe.
 */
public class ZusatzFlexibleFilterPanel extends AbstractFilterPanel
{
	private static final long serialVersionUID = 1L;

	private final ArrayList<ZusatzFilterOption> iOptionen;
	private final ArrayList<JRadioButton> iButtons = new ArrayList<JRadioButton>();
	private final JPanel iEingabe = new JPanel(new CardLayout());

	public ZusatzFlexibleFilterPanel(BasicController pController, ResourceBundle pResources, DanTreeNode pNode, ArrayList<ZusatzFilterOption> pOptionen,
			ZusatzFilterOption pDefault)
	{
		super(pController, pResources, pNode);
		iOptionen = pOptionen;
		// The first option reporting isVorbelegt wins over pDefault. If neither matches any list
		// entry, no button starts selected and buildFilter returns null.
		ZusatzFilterOption lStart = pDefault;
		for (ZusatzFilterOption lOption : pOptionen)
		{
			if (lOption.isVorbelegt())
			{
				lStart = lOption;
				break;
			}
		}
		JPanel lAuswahl = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
		ButtonGroup lGroup = new ButtonGroup();
		for (int i = 0; i < pOptionen.size(); i++)
		{
			final ZusatzFilterOption lOption = pOptionen.get(i);
			// The card name is the list index, which also ties each button to its option in
			// buildFilter.
			final String lKarte = String.valueOf(i);
			JRadioButton lButton = new JRadioButton(lOption.toString());
			lButton.addActionListener(pEvent -> zeige(lOption, lKarte));
			lGroup.add(lButton);
			lAuswahl.add(lButton);
			iButtons.add(lButton);
			// An empty placeholder card exists for every option; the real component is added on
			// first display.
			iEingabe.add(new JPanel(), lKarte);
			if (lOption == lStart)
			{
				lButton.setSelected(true);
				zeige(lOption, lKarte);
			}
		}
		addToPanel(lAuswahl, 0, 0, 1, DanPanel.HORIZONTAL);
		addToPanel(iEingabe, 0, 1, 1, DanPanel.BOTH);
	}

	/**
	 * Zeigt die Eingabe der Option (beim ersten Mal wird sie aufgebaut).
	 */
	private void zeige(ZusatzFilterOption pOption, String pKarte)
	{
		// The getParent check adds a component only once, relying on getComponent returning the
		// same instance each time.
		if (pOption.getComponent() != null && pOption.getComponent().getParent() != iEingabe)
		{
			iEingabe.add(pOption.getComponent(), pKarte);
		}
		((CardLayout)iEingabe.getLayout()).show(iEingabe, pKarte);
		revalidate();
	}

	@Override
	public DanRFilter buildFilter() throws Exception
	{
		for (int i = 0; i < iButtons.size(); i++)
		{
			if (iButtons.get(i).isSelected())
			{
				// Index i matches in iButtons and iOptionen because both were filled in the same
				// loop.
				return iOptionen.get(i).buildFilter();
			}
		}
		return null;
	}
}
