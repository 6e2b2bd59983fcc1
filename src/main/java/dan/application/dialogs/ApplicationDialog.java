/*
 * Builds a dialog with a GridBagLayout form in the centre and a right-aligned button row at the
 * bottom. Subclasses add rows top to bottom with addZeile and buttons left to right with addKnopf.
 * setVisible sizes and centres the window before it is shown.
 */
package dan.application.dialogs;

import dan.gui.DanDialog;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Gemeinsamer Aufbau der Dialoge des Hauptfensters: Formular aus Beschriftung und Feld je Zeile, Knöpfe unten
 * rechts. Die Texte stehen im Bundle dan.resources.application.
 */
public class ApplicationDialog extends DanDialog {
	private final JPanel iFormular = new JPanel(new GridBagLayout());
	private final JPanel iKnoepfe = new JPanel(new FlowLayout(FlowLayout.RIGHT));
	/**
	 * Index of the next form row. Each addZeile call takes one and advances it.
	 */
	private int iZeile = 0;

	public ApplicationDialog(Window pOwner, String pTitel, boolean pModal) {
		super(pOwner, pTitel, pModal);
		iFormular.setBorder(BorderFactory.createEmptyBorder(12, 12, 6, 12));
		getWindow().getContentPane().setLayout(new BorderLayout());
		getWindow().getContentPane().add(iFormular, BorderLayout.CENTER);
		getWindow().getContentPane().add(iKnoepfe, BorderLayout.SOUTH);
	}

	public static String getText(String pKey) {
		// Looks the bundle up again on each call. A missing key raises the standard
		// MissingResourceException.
		return ResourceBundle.getBundle("dan.resources.application").getString(pKey);
	}

	/**
	 * Fügt eine Zeile an; ohne Beschriftung (null) nimmt das Feld die ganze Breite ein.
	 */
	protected void addZeile(String pBeschriftung, JComponent pFeld) {
		final GridBagConstraints lConstraints = new GridBagConstraints();
		// Rows are placed in call order. The third addZeile call, for example, lands at gridy 2.
		lConstraints.gridy = iZeile++;
		lConstraints.insets = new Insets(3, 3, 3, 3);
		lConstraints.anchor = GridBagConstraints.WEST;
		if (pBeschriftung != null) {
			lConstraints.gridx = 0;
			iFormular.add(new JLabel(pBeschriftung), lConstraints);
			lConstraints.gridx = 1;
		}
		else {
			lConstraints.gridx = 0;
			// Without a label the field spans both columns, as used for message lines.
			lConstraints.gridwidth = 2;
		}
		lConstraints.fill = GridBagConstraints.HORIZONTAL;
		lConstraints.weightx = 1.0;
		iFormular.add(pFeld, lConstraints);
	}

	protected JButton addKnopf(String pText, Runnable pAktion) {
		final JButton lKnopf = new JButton(pText);
		lKnopf.addActionListener(pEvent -> pAktion.run());
		iKnoepfe.add(lKnopf);
		return lKnopf;
	}

	public void setVisible(boolean pVisible) {
		if (pVisible) {
			// Packing right before showing lets the window fit rows and buttons added after
			// construction. It is then centred over the owner.
			getWindow().pack();
			getWindow().setLocationRelativeTo(getWindow().getOwner());
		}
		getWindow().setVisible(pVisible);
	}

	public boolean isShowing() {
		return getWindow().isShowing();
	}

	public void dispose() {
		getWindow().dispose();
	}
}
