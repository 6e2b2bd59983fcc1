/*
 * Shows a traffic light as a button whose circular icon is painted from the current value (GREEN
 * 0, YELLOW 1, RED 2, or null for none). Clicking asks the registered before-change listeners
 * first and only sets RED if none vetoes; a veto's message is shown in a dialog. setAmpel,
 * setAmpelRed and clearAmpel change the value directly, without asking the listeners. Each change
 * updates the tooltip and repaints the icon.
 */
package dan.gui;

import dan.controlling.basic.BasicController;
import dan.util.DanAmpelModel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.RenderingHints;
import java.awt.Graphics2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.beans.VetoableChangeSupport;

import javax.swing.Icon;
import javax.swing.JOptionPane;

/**
 * Ampel (grün, gelb, rot) als Schaltfläche. Ein Klick stellt die Ampel auf Rot (Abschluss); die
 * "before change"-Listener können das mit einer Begründung verhindern, die dann angezeigt wird.
 */
public class DanAmpelButton extends DanButton
{
	private static final long serialVersionUID = 1L;

	/**
	 * The values double as indexes into FARBEN and into the tooltip array, so their order (green,
	 * yellow, red) must match both.
	 */
	public static final Integer GREEN = Integer.valueOf(0);
	public static final Integer YELLOW = Integer.valueOf(1);
	public static final Integer RED = Integer.valueOf(2);

	private static final Color[] FARBEN = { new Color(0, 160, 0), new Color(230, 190, 0), new Color(200, 0, 0) };

	private final DanAmpelModel iModel;
	private final String[] iTooltips;
	private final VetoableChangeSupport iVetoSupport = new VetoableChangeSupport(this);
	private Integer iAmpel;
	private BasicController iController;

	/**
	 * @param pTooltips Tooltips für grün, gelb und rot
	 */
	public DanAmpelButton(DanAmpelModel pModel, String[] pTooltips)
	{
		// The model is only stored here; this class never reads it again.
		iModel = pModel;
		iTooltips = pTooltips;
		setIcon(new AmpelIcon());
		// Not focusable, so a click does not take the focus away from the field being edited.
		setFocusable(false);
		addActionListener(pEvent -> aufRotStellen());
	}

	private void aufRotStellen()
	{
		try
		{
			// The event carries the current value as old and RED as new. VetoableChangeSupport
			// fires nothing when old and new are equal and non-null, so a light that is already
			// red skips the listeners and is set to RED again.
			iVetoSupport.fireVetoableChange(new PropertyChangeEvent(this, "ampel", iAmpel, RED));
			setAmpel(RED);
		}
		catch (PropertyVetoException pEx)
		{
			// The veto message is shown over the controller's owner window, or over the button
			// itself when no controller has been set.
			JOptionPane.showMessageDialog(iController != null ? iController.getOwner() : this, pEx.getMessage(), "Ampel",
					JOptionPane.INFORMATION_MESSAGE);
		}
	}

	public void setController(BasicController pController)
	{
		iController = pController;
	}

	public void addBeforeChangeListener(VetoableChangeListener pListener)
	{
		iVetoSupport.addVetoableChangeListener(pListener);
	}

	public Integer getAmpel()
	{
		return iAmpel;
	}

	public void setAmpel(Integer pAmpel)
	{
		iAmpel = pAmpel;
		// The tooltip is chosen by the value as an index. For example, RED (2) with three tooltips
		// gives iTooltips[2]. It becomes null when the value is null, when no tooltips were given,
		// or when the array is too short.
		setToolTipText(pAmpel != null && iTooltips != null && pAmpel.intValue() < iTooltips.length ? iTooltips[pAmpel.intValue()] : null);
		// The icon reads iAmpel while painting, so it only shows the new value after a repaint.
		repaint();
	}

	public void setAmpelRed()
	{
		// Bypasses the before-change listeners, unlike a click.
		setAmpel(RED);
	}

	public void clearAmpel()
	{
		setAmpel(null);
	}

	/**
	 * Kreis in der Farbe der Ampel; ohne Ampelwert grau umrandet.
	 */
	private class AmpelIcon implements Icon
	{
		@Override
		public void paintIcon(Component pComponent, Graphics pGraphics, int pX, int pY)
		{
			// Draws on a copy of the Graphics, so the antialiasing hint and the colour do not leak
			// into the button's other painting. The copy is disposed at the end.
			Graphics2D lGraphics = (Graphics2D)pGraphics.create();
			lGraphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			if (iAmpel != null)
			{
				lGraphics.setColor(FARBEN[iAmpel.intValue()]);
				// The circle is one pixel smaller than the 16-pixel icon, so the right and bottom
				// edges of the outline still fit inside it.
				lGraphics.fillOval(pX, pY, getIconWidth() - 1, getIconHeight() - 1);
			}
			lGraphics.setColor(Color.GRAY);
			lGraphics.drawOval(pX, pY, getIconWidth() - 1, getIconHeight() - 1);
			lGraphics.dispose();
		}

		@Override
		public int getIconWidth()
		{
			return 16;
		}

		@Override
		public int getIconHeight()
		{
			return 16;
		}
	}
}
