package dan.shared;

import java.awt.Font;

import javax.swing.UIManager;

/**
 * Schriftgrößen-abhängige Maße der Oberfläche. Breitenangaben der Masken sind für eine 12-Punkt-Schrift gemacht
 * und werden an die eingestellte Schrift angepasst.
 */
public class DanProgramFont
{
	private static final int BASIS_SCHRIFTGROESSE = 12;

	/**
	 * Passt eine Breite (in Pixeln bei 12-Punkt-Schrift) an die aktuelle Schriftgröße an.
	 */
	public int getWidthMask(int pBreite)
	{
		return Math.round(pBreite * (float)getSchriftgroesse() / BASIS_SCHRIFTGROESSE);
	}

	public int getSchriftgroesse()
	{
		Font lFont = UIManager.getFont("Label.font");
		return lFont != null ? lFont.getSize() : BASIS_SCHRIFTGROESSE;
	}
}
