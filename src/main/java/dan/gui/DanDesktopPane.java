package dan.gui;

import dan.shared.DanLicence;
import dan.shared.DanProgram;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.JDesktopPane;

/**
 * Desktop des Hauptfensters. Im Hintergrund steht der Programmname und, ohne gültige Lizenz, "nicht registriert".
 */
public class DanDesktopPane extends JDesktopPane
{
	private static final long serialVersionUID = 1L;

	private String iHintergrundText = "";

	public DanDesktopPane()
	{
		setBackground(new Color(230, 235, 240));
	}

	/**
	 * Passt den Hintergrund an das aktive Programm und die Lizenz an.
	 */
	public void changeDesktopToCurrentLicence()
	{
		iHintergrundText = DanProgram.getActivatedProgram().getName()
				+ (DanLicence.getHandler().hasValidLicence() ? "" : " - nicht registriert");
		repaint();
	}

	@Override
	protected void paintComponent(Graphics pGraphics)
	{
		super.paintComponent(pGraphics);
		pGraphics.setColor(Color.GRAY);
		pGraphics.setFont(getFont().deriveFont(Font.BOLD, 18f));
		pGraphics.drawString(iHintergrundText, 20, getHeight() - 20);
	}
}
