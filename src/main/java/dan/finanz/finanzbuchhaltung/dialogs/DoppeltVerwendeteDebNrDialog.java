/*
 * Builds a read-only text list of debtor accounts whose numbers are used more than once and shows
 * it in a dialog. The parameter must be an ArrayList: index 0 holds the FibuKonto objects and
 * index 1 a Boolean that picks the heading. setParameter fills the text area, and initDialog sets
 * the title and size.
 */
package dan.finanz.finanzbuchhaltung.dialogs;

import dan.controlling.basic.BasicController;
import dan.controlling.basic.dialog.BasicInputDialogPanel;
import dan.stammdaten.businessObjects.FibuKonto;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Zeigt die mehrfach verwendeten Debitorennummern (je Nummer, wie oft und von wem sie verwendet wird). Parameter:
 * die Liste der {@link FibuKonto}s und Boolean "nach einer Übergabe".
 */
public class DoppeltVerwendeteDebNrDialog extends BasicInputDialogPanel
{
	private static final long serialVersionUID = 1L;

	/**
	 * Holds the whole list as one text, 15 rows by 70 columns, inside a scroll pane; the
	 * constructor makes it read-only.
	 */
	private final JTextArea iListe = new JTextArea(15, 70);

	public DoppeltVerwendeteDebNrDialog(BasicController pController, ResourceBundle pResources)
	{
		super(pController, pResources);
		initDefaultLayout();
		iListe.setEditable(false);
		addToPanel(new JScrollPane(iListe), 0, 0, 1, BOTH);
	}

	@Override
	protected void setParameter(Object pParameter)
	{
		super.setParameter(pParameter);
		ArrayList lParameter = (ArrayList) pParameter;
		// Only Boolean.TRUE at index 1 selects the heading for the case after a transfer; false or
		// null selects the plain heading.
		StringBuilder lText = new StringBuilder(resources.getString(Boolean.TRUE.equals(lParameter.get(1)) ? "finanzbuchhaltung.dialog.doppelte.zuordnung.export"
				: "finanzbuchhaltung.dialog.doppelte.zuordnung.text"));
		for (Object lObjekt : (ArrayList) lParameter.get(0))
		{
			FibuKonto lKonto = (FibuKonto) lObjekt;
			// Each account adds a line from the row template: for number 4711 used 3 times, <NR>
			// becomes 4711 and <ANZAHL> becomes 3, followed by a space and the account's string
			// form.
			lText.append("\n").append(resources.getString("finanzbuchhaltung.dialog.doppelte.zuordnung.zeile")
					.replace("<NR>", String.valueOf(lKonto.getNummer())).replace("<ANZAHL>", String.valueOf(lKonto.getWieHaeufigVerwendet())))
					.append(" ").append(lKonto);
		}
		iListe.setText(lText.toString());
	}

	@Override
	public void initDialog()
	{
		iDialog.setTitle(resources.getString("finanzbuchhaltung.dialog.doppelte.zuordnung.title"));
		iDialog.setSize(new Dimension(800, 400));
	}

	@Override
	public boolean isDialogModifyAllowed()
	{
		return false;
	}
}
