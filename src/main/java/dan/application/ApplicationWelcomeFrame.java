/*
 * Undecorated splash window shown during start-up: the program name in bold, the version, and a
 * start message on a white panel.
 */
package dan.application;

import dan.application.dialogs.ApplicationDialog;
import dan.gui.DanFrame;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Begrüßungsfenster, das während des Starts gezeigt wird: Programmname, Version und "wird gestartet".
 */
public class ApplicationWelcomeFrame extends DanFrame {
	private static final long serialVersionUID = 1L;

	public ApplicationWelcomeFrame() {
		super(Application.getProgramName());
		// Has no title bar or border from the window system; the panel border below draws the only
		// frame.
		setUndecorated(true);
		final JPanel lPanel = new JPanel(new BorderLayout(0, 10));
		lPanel.setBackground(Color.WHITE);
		// A gray line outside, then 30 pixels of space at top and bottom and 50 pixels on the left
		// and right.
		lPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY),
				BorderFactory.createEmptyBorder(30, 50, 30, 50)));
		final JLabel lName = new JLabel(Application.getProgramName(), SwingConstants.CENTER);
		lName.setFont(lName.getFont().deriveFont(Font.BOLD, 24f));
		lPanel.add(lName, BorderLayout.NORTH);
		// The label is the version text, a space, then the version number.
		lPanel.add(new JLabel(ApplicationDialog.getText("willkommen.version") + " " + Application.getVersion(), SwingConstants.CENTER), BorderLayout.CENTER);
		lPanel.add(new JLabel(ApplicationDialog.getText("willkommen.start"), SwingConstants.CENTER), BorderLayout.SOUTH);
		setContentPane(lPanel);
		// pack sizes the window to fit the labels before setLocationRelativeTo(null) centers it on
		// the screen.
		pack();
		setLocationRelativeTo(null);
	}
}
