package dan.controlling.errorInfoHandling;

import java.awt.Component;
import java.awt.Window;

import javax.swing.Icon;

/**
 * Die Angaben für eine Meldung mit frei wählbaren Antworten ({@link ErrorInfoHandling#showDanMessageBox}).
 * Der Meldungstyp ist einer der Typen von {@link javax.swing.JOptionPane} (z.B. WARNING_MESSAGE).
 */
public class DefaultDanDialogOptions {
	private final Window iOwner;
	private final String iMessage;
	private final String iTitle;
	private final int iMessageType;
	private final Icon iIcon;
	private final Object[] iOptions;
	private final Object iInitialValue;
	private final Component iZusatzKomponente;

	/**
	 * @param pZusatzKomponente wird unter dem Meldungstext angezeigt (kann null sein)
	 */
	public DefaultDanDialogOptions(Window pOwner, String pMessage, String pTitle, int pMessageType, Icon pIcon,
			Object[] pOptions, Object pInitialValue, Component pZusatzKomponente) {
		iOwner = pOwner;
		iMessage = pMessage;
		iTitle = pTitle;
		iMessageType = pMessageType;
		iIcon = pIcon;
		iOptions = pOptions;
		iInitialValue = pInitialValue;
		iZusatzKomponente = pZusatzKomponente;
	}

	public Window getOwner() {
		return iOwner;
	}

	public String getMessage() {
		return iMessage;
	}

	public String getTitle() {
		return iTitle;
	}

	public int getMessageType() {
		return iMessageType;
	}

	public Icon getIcon() {
		return iIcon;
	}

	public Object[] getOptions() {
		return iOptions;
	}

	public Object getInitialValue() {
		return iInitialValue;
	}

	public Component getZusatzKomponente() {
		return iZusatzKomponente;
	}
}
