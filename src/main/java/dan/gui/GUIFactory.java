/*
 * Static factory for the screen elements. Each field getter creates the element, attaches the
 * optional listener through mitListener and sizes it through breite. breite sets preferred and
 * minimum size at the standard height of 22 but leaves the maximum open. Images are loaded from
 * the class path under BILDER and cached by name; a missing image becomes a transparent 16 x 16
 * placeholder. A missing text key is logged and shown as the key itself. initiateDanLookAndFeel
 * sets the German default locale, the cross-platform look and feel and German texts for the
 * option-pane buttons.
 */
package dan.gui;

import dan.gui.comboBox.DanComboBox2;
import dan.gui.comboBox.DanMutableComboBoxModel;
import dan.shared.DanProgram;
import dan.util.DanAmpelModel;
import dan.util.logging.DanLogger;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.imageio.ImageIO;
import javax.swing.Box;
import javax.swing.ComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * Erzeugt die Elemente der Oberfläche in einheitlicher Größe und Gestalt, setzt das Look and Feel und liefert
 * die Texte ({@value #RESOURCES}) und Bilder ({@value #BILDER}) der Oberfläche. Ein Bild, das es nicht gibt,
 * wird als leerer Platzhalter gezeigt.
 */
public class GUIFactory
{
	public static final String RESOURCES = "dan.resources.gui";
	public static final String BILDER = "dan/resources/images/";

	public static final int STANDARD_FIELD_HEIGHT = 22;
	public static final int BUTTON_SIZE_X = 26;
	public static final int BUTTON_SIZE_Y = 26;
	public static final int BEWOHNER_BILD_WIDTH = 150;
	public static final int BEWOHNER_BILD_HEIGHT = 200;
	public static final Dimension STANDARD_DETAILPANEL_MIN_DIMENSION = new Dimension(600, 300);
	public static final Dimension STANDARD_DETAILPANEL_PREFERRED_DIMENSION = new Dimension(900, 500);
	/**
	 * Short.MAX_VALUE in both directions is the usual Swing value for an effectively unbounded
	 * maximum size.
	 */
	public static final Dimension STANDARD_DETAILPANEL_MAX_DIMENSION = new Dimension(Short.MAX_VALUE, Short.MAX_VALUE);

	private static final int PANEL_MARGIN = 5;
	/**
	 * Holds loaded icons and placeholders by file name. It is accessed only inside the
	 * synchronized getIcon.
	 */
	private static final HashMap<String, ImageIcon> sIcons = new HashMap<String, ImageIcon>();

	// ---------------------------------------------------------------- Look and Feel

	/**
	 * Setzt das Look and Feel der Anwendung und die deutschen Standardtexte.
	 */
	public static void initiateDanLookAndFeel() throws Exception
	{
		// The default locale is set first, so later formatting and messages that use the default
		// locale are German.
		Locale.setDefault(Locale.GERMANY);
		UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
		UIManager.put("OptionPane.yesButtonText", "Ja");
		UIManager.put("OptionPane.noButtonText", "Nein");
		UIManager.put("OptionPane.cancelButtonText", "Abbrechen");
		UIManager.put("OptionPane.okButtonText", "OK");
	}

	/**
	 * Look and Feel von Risicare (eigene Hintergrundfarbe).
	 */
	public static void setLookAndFeelRisicare() throws Exception
	{
		initiateDanLookAndFeel();
		// Added after the base setup. UIManager.put stores the color as an application default,
		// which takes priority over the look-and-feel value.
		UIManager.put("Panel.background", new Color(235, 242, 250));
	}

	// ---------------------------------------------------------------- Texte und Bilder

	/**
	 * Text der Oberfläche; ein fehlender Schlüssel wird selbst gezeigt.
	 */
	public static String getResourceString(String pKey)
	{
		try
		{
			// A missing bundle and a missing key both raise MissingResourceException, so both end
			// in the catch below and return the key.
			return ResourceBundle.getBundle(RESOURCES, Locale.GERMANY).getString(pKey);
		}
		catch (MissingResourceException pEx)
		{
			DanLogger.getLogger().warn("Text fehlt: " + pKey);
			return pKey;
		}
	}

	/**
	 * Das Bild pName aus {@value #BILDER}; fehlt es, ein leerer Platzhalter (16 x 16).
	 */
	public static synchronized ImageIcon getIcon(String pName) throws IOException
	{
		// A placeholder is cached like a real image, so a missing file is looked up only once per
		// name. An IOException leaves nothing cached, and the next call tries again.
		ImageIcon lIcon = sIcons.get(pName);
		if (lIcon == null)
		{
			try (InputStream lIn = GUIFactory.class.getClassLoader().getResourceAsStream(BILDER + pName))
			{
				// getResourceAsStream returns null for a missing file, and ImageIO.read returns
				// null when no reader handles the format. Both cases lead to the transparent 16 x
				// 16 placeholder.
				BufferedImage lBild = lIn == null ? null : ImageIO.read(lIn);
				lIcon = new ImageIcon(lBild != null ? lBild : new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));
			}
			sIcons.put(pName, lIcon);
		}
		return lIcon;
	}

	private static ImageIcon getIconOderPlatzhalter(String pName)
	{
		try
		{
			return getIcon(pName);
		}
		catch (IOException pEx)
		{
			DanLogger.getLogger().warn("Bild " + pName + " nicht lesbar", pEx);
			// Button builders get a blank icon here instead of the exception. This placeholder is
			// created fresh on each failure and is not cached.
			return new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));
		}
	}

	// ---------------------------------------------------------------- Größen

	public static int getPanelMargin()
	{
		return PANEL_MARGIN;
	}

	/**
	 * Passt eine Dialoghöhe an die Schriftgröße an.
	 */
	public static int getKorrektedDialogHeight(int pHoehe)
	{
		// The result comes entirely from getWidthMask of the active program's font handler.
		return DanProgram.getActivatedProgram().getFontHandler().getWidthMask(pHoehe);
	}

	public static void setComponentSize(JComponent pComponent, Dimension pSize)
	{
		// Setting minimum, preferred and maximum to the same size pins the component, so layout
		// managers neither grow nor shrink it.
		pComponent.setMinimumSize(pSize);
		pComponent.setPreferredSize(pSize);
		pComponent.setMaximumSize(pSize);
	}

	public static void setComponentSize(JComponent pComponent, int pBreite, int pHoehe)
	{
		setComponentSize(pComponent, new Dimension(pBreite, pHoehe));
	}

	/**
	 * Setzt die Breite bei Standardhöhe.
	 */
	public static void setComponentSize(JComponent pComponent, int pBreite)
	{
		setComponentSize(pComponent, pBreite, STANDARD_FIELD_HEIGHT);
	}

	/**
	 * Höhe pHoehe; die Breite reicht für den Text pText (zuzüglich pZusatzBreite).
	 */
	public static void setComponentSize(JComponent pComponent, int pHoehe, int pZusatzBreite, String pText)
	{
		FontMetrics lMetrics = pComponent.getFontMetrics(pComponent.getFont());
		Insets lInsets = pComponent.getInsets();
		// Width is the text width plus left and right insets, the extra width and 4 pixels. For
		// example, text 40, insets 2 and 2 and no extra give 48. A null text counts as empty.
		int lBreite = lMetrics.stringWidth(pText == null ? "" : pText) + lInsets.left + lInsets.right + pZusatzBreite + 4;
		// The width never falls below the height, so a short or empty text still gives at least a
		// square. For example, height 22 with a computed width of 10 gives 22 x 22.
		setComponentSize(pComponent, Math.max(lBreite, pHoehe), pHoehe);
	}

	private static <T extends JComponent> T breite(T pComponent, int pBreite)
	{
		// Unlike setComponentSize, only preferred and minimum size are set. The maximum stays
		// free, so a filling layout can widen the element.
		Dimension lGroesse = new Dimension(pBreite, STANDARD_FIELD_HEIGHT);
		pComponent.setPreferredSize(lGroesse);
		pComponent.setMinimumSize(lGroesse);
		return pComponent;
	}

	// ---------------------------------------------------------------- Beschriftungen und Panels

	/**
	 * Beschriftung eines Feldes (mit Doppelpunkt).
	 */
	public static DanLabel getLabel(String pText)
	{
		// The colon is appended here, so callers pass the bare text.
		return new DanLabel(pText + ":");
	}

	public static DanLabel getLabel(int pBreite, String pText)
	{
		return breite(getLabel(pText), pBreite);
	}

	/**
	 * Beschriftung ohne Doppelpunkt.
	 */
	public static DanLabel getLabelWithout(String pText)
	{
		return new DanLabel(pText);
	}

	public static DanLabel getLabelWithout(int pBreite, String pText)
	{
		return breite(getLabelWithout(pText), pBreite);
	}

	public static DanPanel getPanel()
	{
		DanPanel lPanel = new DanPanel();
		lPanel.initDefaultLayout();
		return lPanel;
	}

	/**
	 * Unterpanel ohne Außenrand.
	 */
	public static DanPanel getPanelSub()
	{
		DanPanel lPanel = getPanel();
		lPanel.setSubPanel();
		return lPanel;
	}

	public static DanBorderTiteledPanel getPanelBorderTiteled(String pTitel)
	{
		return new DanBorderTiteledPanel(pTitel);
	}

	/**
	 * Leeres Element als Platzhalter.
	 */
	public static JComponent getDummy()
	{
		return (JComponent)Box.createHorizontalGlue();
	}

	// ---------------------------------------------------------------- Eingabefelder

	private static <T extends DanEditElement> T mitListener(T pElement, ActionListener pListener)
	{
		if (pListener != null)
		{
			// A null listener is allowed and simply skipped.
			pElement.addActionListener(pListener);
		}
		return pElement;
	}

	public static DanTextField getFieldText(int pBreite, ActionListener pListener)
	{
		return breite(mitListener(new DanTextField(), pListener), pBreite);
	}

	public static DanCheckBox getFieldCheckBox(boolean pSelected, ActionListener pListener)
	{
		return mitListener(new DanCheckBox(null, pSelected), pListener);
	}

	public static DanCheckBox getFieldCheckBox(int pBreite, String pText, boolean pSelected, ActionListener pListener)
	{
		return breite(mitListener(new DanCheckBox(pText, pSelected), pListener), pBreite);
	}

	public static DanNumberField getFieldNumber(int pBreite, ActionListener pListener)
	{
		return getFieldNumber(2, pBreite, pListener);
	}

	public static DanNumberField getFieldNumber(int pNachkommastellen, int pBreite, ActionListener pListener)
	{
		// Plain number field: the money flag is false, so its preferred value is a Double.
		return breite(mitListener(new DanNumberField(pNachkommastellen, false), pListener), pBreite);
	}

	/**
	 * Geldfeld (zwei Nachkommastellen, Hauswährung).
	 */
	public static DanNumberField getFieldMoney(int pBreite, ActionListener pListener)
	{
		// Money flag true: the field yields Money in the home currency and shows two decimals.
		return breite(mitListener(new DanNumberField(2, true), pListener), pBreite);
	}

	public static DanProzentField getFieldProzent(int pBreite, ActionListener pListener)
	{
		return breite(mitListener(new DanProzentField(), pListener), pBreite);
	}

	public static DanDateCalendarFieldPanel getFieldDateCalendarPanel(int pBreite, ActionListener pListener)
	{
		// The width grows by one standard field height, e.g. 100 becomes 122.
		return breite(mitListener(new DanDateCalendarFieldPanel(), pListener), pBreite + STANDARD_FIELD_HEIGHT);
	}

	/**
	 * Mehrzeiliges Textfeld; mit pNurLesen kann der Text nicht geändert werden.
	 */
	public static DanMultilineTextField getFieldMultilineText(int pBreite, int pHoehe, ActionListener pListener, boolean pNurLesen)
	{
		// Size is set directly rather than through breite, because the height here is pHoehe
		// instead of the standard field height.
		DanMultilineTextFieldScroll lFeld = mitListener(new DanMultilineTextFieldScroll(), pListener);
		lFeld.setEditable(!pNurLesen);
		lFeld.setPreferredSize(new Dimension(pBreite, pHoehe));
		lFeld.setMinimumSize(new Dimension(pBreite, pHoehe));
		return lFeld;
	}

	public static DanYesNoOptionGroup getFieldYesNoOptionGroup(int pBreite, ActionListener pListener)
	{
		// The no-argument constructor starts with Ja selected and the two buttons already grouped.
		return mitListener(new DanYesNoOptionGroup(), pListener);
	}

	/**
	 * Auswahlliste; ein {@link DanMutableComboBoxModel} wird dabei zum ersten Mal abgefragt.
	 */
	@SuppressWarnings("unchecked")
	public static DanComboBox2 getFieldComboBox2(@SuppressWarnings("rawtypes") ComboBoxModel pModel, int pBreite, ActionListener pListener)
	{
		// The model is requeried before the combo box is built, so the box starts with current
		// entries.
		if (pModel instanceof DanMutableComboBoxModel)
		{
			((DanMutableComboBoxModel)pModel).requery();
		}
		return breite(mitListener(new DanComboBox2(pModel), pListener), pBreite);
	}

	public static DanAmpelButton getAmpel(DanAmpelModel pModel, String[] pTooltips, ActionListener pListener)
	{
		DanAmpelButton lAmpel = new DanAmpelButton(pModel, pTooltips);
		if (pListener != null)
		{
			lAmpel.addActionListener(pListener);
		}
		// Pinned to the 26 x 26 button size, like the image buttons.
		setComponentSize(lAmpel, BUTTON_SIZE_X, BUTTON_SIZE_Y);
		return lAmpel;
	}

	// ---------------------------------------------------------------- Schaltflächen

	/**
	 * Schaltfläche mit Bild und Tooltip.
	 */
	public static DanButton getButtonImage(String pBild, String pTooltip, ActionListener pListener)
	{
		// A missing or unreadable image yields a blank icon instead of an exception, so creating
		// the button does not fail.
		DanButton lButton = new DanButton(null, getIconOderPlatzhalter(pBild));
		lButton.setToolTipText(pTooltip);
		if (pListener != null)
		{
			lButton.addActionListener(pListener);
		}
		setComponentSize(lButton, BUTTON_SIZE_X, BUTTON_SIZE_Y);
		return lButton;
	}

	public static DanButton getButtonImageText(String pText, String pBild, ActionListener pListener)
	{
		DanButton lButton = new DanButton(pText, getIconOderPlatzhalter(pBild));
		if (pListener != null)
		{
			lButton.addActionListener(pListener);
		}
		return lButton;
	}

	public static DanButton getButtonText(boolean pEnabled, String pText, ActionListener pListener)
	{
		DanButton lButton = new DanButton(pText, null);
		lButton.setEnabled(pEnabled);
		if (pListener != null)
		{
			lButton.addActionListener(pListener);
		}
		return lButton;
	}

	public static DanButton getButtonNeu(String pTooltip, ActionListener pListener)
	{
		return getButtonImage("new.gif", pTooltip, pListener);
	}

	public static DanButton getButtonSpeichern(String pTooltip, ActionListener pListener)
	{
		return getButtonImage("save.gif", pTooltip, pListener);
	}

	public static DanButton getButtonAbbrechen(String pTooltip, ActionListener pListener)
	{
		return getButtonImage("cancel.gif", pTooltip, pListener);
	}

	public static DanButton getButtonStornier(String pTooltip, ActionListener pListener)
	{
		return getButtonImage("storno.gif", pTooltip, pListener);
	}

	public static DanButton getButtonHistorie(String pTooltip, ActionListener pListener)
	{
		return getButtonImage("historie.gif", pTooltip, pListener);
	}

	/**
	 * Zeigt einen modalen Dialog mit den Schaltflächen; ein Klick führt deren Aktion aus und schließt ihn.
	 */
	public static void showButtonDialog(Window pOwner, String pTitel, int pBreite, int pHoehe, DanButton[] pButtons)
	{
		// APPLICATION_MODAL makes the final setVisible(true) block until the dialog is disposed.
		JDialog lDialog = new JDialog(pOwner, pTitel, JDialog.ModalityType.APPLICATION_MODAL);
		JPanel lPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, PANEL_MARGIN, PANEL_MARGIN));
		for (DanButton lButton : pButtons)
		{
			// Each button gets an extra listener that disposes the dialog, next to any listener it
			// already has, so one click both runs its action and closes the dialog.
			lButton.addActionListener(pEvent -> lDialog.dispose());
			lPanel.add(lButton);
		}
		lDialog.getContentPane().add(lPanel);
		lDialog.pack();
		// pack gives the natural size, and the requested size can only enlarge it. For example,
		// packed 180 x 60 with a request of 300 x 50 gives 300 x 60.
		lDialog.setSize(Math.max(pBreite, lDialog.getWidth()), Math.max(pHoehe, lDialog.getHeight()));
		lDialog.setLocationRelativeTo(pOwner);
		lDialog.setVisible(true);
	}
}
