package dan.gui;

import dan.controlling.basic.component.BasicComponent;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Panel der Masken mit GridBag-Layout. Komponenten werden mit Spalte, Zeile, Breite (und Höhe) und Füllart
 * ({@link #NONE}, {@link #HORIZONTAL}, {@link #BOTH}) eingefügt; zwischen den Komponenten liegt der Rand
 * ({@link GUIFactory#getPanelMargin()}). Ein Unterpanel ({@link #setSubPanel()}) hat außen keinen Rand.
 */
public class DanPanel extends JPanel
{
	private static final long serialVersionUID = 1L;

	public static final int NONE = GridBagConstraints.NONE;
	public static final int HORIZONTAL = GridBagConstraints.HORIZONTAL;
	public static final int VERTICAL = GridBagConstraints.VERTICAL;
	public static final int BOTH = GridBagConstraints.BOTH;

	private int iMargin = GUIFactory.getPanelMargin();
	private boolean iSubPanel;
	private int iMarginRightColumnNr = -1;
	private Integer iMarginTopOnce;
	private Integer iMarginLeftOnce;
	private int iMaxZeile = -1;

	public DanPanel()
	{
		super();
	}

	/**
	 * Setzt das GridBag-Layout.
	 */
	public void initDefaultLayout()
	{
		setLayout(new GridBagLayout());
	}

	/**
	 * Unterpanel: kein Rand am linken und oberen Außenrand.
	 */
	public void setSubPanel()
	{
		iSubPanel = true;
		if (!(getLayout() instanceof GridBagLayout))
		{
			initDefaultLayout();
		}
	}

	public void setMargin(int pMargin)
	{
		iMargin = pMargin;
	}

	/**
	 * Komponenten, die bis an diese Spalte reichen, erhalten rechts den Rand.
	 */
	public void setMarginRightColumnNr(int pColumnNr)
	{
		iMarginRightColumnNr = pColumnNr;
	}

	/**
	 * Oberer Rand nur für die nächste eingefügte Komponente.
	 */
	public DanPanel setMarginTopOnce(int pMargin)
	{
		iMarginTopOnce = pMargin;
		return this;
	}

	/**
	 * Linker Rand (relativ zum Standardrand) nur für die nächste eingefügte Komponente.
	 */
	public DanPanel setMarginLeftOnce(int pMargin)
	{
		iMarginLeftOnce = pMargin;
		return this;
	}

	public void addToPanel(JComponent pComponent, int pX, int pY, int pWidth, int pFill)
	{
		addToPanel(pComponent, pX, pY, pWidth, 1, pFill);
	}

	public void addToPanel(JComponent pComponent, int pX, int pY, int pWidth, int pHeight, int pFill)
	{
		if (!(getLayout() instanceof GridBagLayout))
		{
			initDefaultLayout();
		}
		int lOben = iMarginTopOnce != null ? iMarginTopOnce : (iSubPanel && pY == 0 ? 0 : iMargin);
		int lLinks = iMarginLeftOnce != null ? iMargin + iMarginLeftOnce : (iSubPanel && pX == 0 ? 0 : iMargin);
		int lRechts = iMarginRightColumnNr >= 0 && pX + pWidth - 1 >= iMarginRightColumnNr ? iMargin : 0;
		iMarginTopOnce = null;
		iMarginLeftOnce = null;
		double lGewichtX = pFill == HORIZONTAL || pFill == BOTH ? 1.0 : 0.0;
		double lGewichtY = pFill == VERTICAL || pFill == BOTH ? 1.0 : 0.0;
		add(pComponent, new GridBagConstraints(pX, pY, pWidth, pHeight, lGewichtX, lGewichtY, GridBagConstraints.NORTHWEST,
				pFill, new Insets(lOben, lLinks, 0, lRechts), 0, 0));
		iMaxZeile = Math.max(iMaxZeile, pY + pHeight - 1);
	}

	/**
	 * Fügt Beschriftung und Eingabeelement einer Maskenkomponente nebeneinander ein: die Beschriftung ab Spalte
	 * pX, das Element ab Spalte pX + pLabelWidth.
	 */
	public void addToPanel(BasicComponent pComponent, int pX, int pY, int pLabelWidth, int pLabelFill, int pFieldWidth, int pFieldFill)
	{
		if (pComponent.getLabel() != null)
		{
			addToPanel(pComponent.getLabel(), pX, pY, pLabelWidth, pLabelFill);
		}
		addToPanel(pComponent.getComponent(), pX + pLabelWidth, pY, pFieldWidth, pFieldFill);
	}

	/**
	 * Maskenkomponente mit einspaltiger Beschriftung und einspaltigem Eingabeelement.
	 */
	public void addToPanel(BasicComponent pComponent, int pX, int pY)
	{
		addToPanel(pComponent, pX, pY, 1, NONE, 1, HORIZONTAL);
	}

	/**
	 * Schiebt den Inhalt nach oben: unter der letzten Zeile nimmt ein leeres Element den restlichen Platz ein.
	 */
	public void finishPanelVertically()
	{
		Component lFueller = Box.createVerticalGlue();
		add(lFueller, new GridBagConstraints(0, iMaxZeile + 1, 1, 1, 0.0, 1.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 0, 0));
	}
}
