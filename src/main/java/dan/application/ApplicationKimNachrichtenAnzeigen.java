/*
 * Swing task that lists the user's unread KIM messages in one information box, or shows nothing
 * when there are none.
 */
package dan.application;

import dan.application.dialogs.ApplicationDialog;
import dan.controlling.errorInfoHandling.ErrorInfoHandling;
import dan.stammdaten.businessObjects.telematik.kim.TiKimMessageRecipient;
import dan.util.thread.DanSwingInvoker;

import java.util.ArrayList;

/**
 * Zeigt die ungelesenen KIM-Nachrichten des Benutzers, wenn es welche gibt.
 */
class ApplicationKimNachrichtenAnzeigen extends DanSwingInvoker {
	private final Application iApplication;
	private final ArrayList<TiKimMessageRecipient> iMessages;

	ApplicationKimNachrichtenAnzeigen(Application pApplication, ArrayList<TiKimMessageRecipient> pMessages) {
		iApplication = pApplication;
		iMessages = pMessages;
	}

	@Override
	public void construct() {
		// A null or empty list opens no box at all.
		if (iMessages == null || iMessages.isEmpty()) {
			return;
		}
		// With 3 messages, "<Anzahl>" in the body text becomes "3", and each message is then added
		// on its own line starting with "- ".
		final StringBuilder lText = new StringBuilder(ApplicationDialog.getText("kim.ungelesen.body").replace("<Anzahl>", String.valueOf(iMessages.size())));
		for (TiKimMessageRecipient lMessage : iMessages) {
			lText.append("\n- ").append(lMessage.getMessage());
		}
		ErrorInfoHandling.showInformationMessageBox(ApplicationDialog.getText("kim.ungelesen.titel"), lText.toString(), iApplication.getOwner());
	}
}
