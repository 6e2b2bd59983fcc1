package dan.application;

import dan.keyreader.events.DanKeyReaderListenerWithStatus;
import dan.keyreader.events.DanKeyReaderSchluessel;

/**
 * Gibt die Ereignisse des Schlüssellesers an die Anwendung weiter ({@link Application#keyErkannt(String)},
 * {@link Application#keyNichtErkannt()}), solange sie nicht ignoriert werden sollen
 * ({@link Application#getIgnoreKeyHolderChangeEvents()}). Fehler werden protokolliert.
 */
public class ApplicationKeyReaderListener extends DanKeyReaderListenerWithStatus {

	@Override
	protected void keyErkannt(DanKeyReaderSchluessel pSchluessel) {
		if (Application.getIgnoreKeyHolderChangeEvents()) {
			return;
		}
		try {
			Application.getInstance().keyErkannt(pSchluessel.getKeyCode());
		}
		catch (Throwable pThrowable) {
			Application.handleThrowableOf(pThrowable);
		}
	}

	@Override
	protected void keyNichtErkannt() {
		if (Application.getIgnoreKeyHolderChangeEvents()) {
			return;
		}
		try {
			Application.getInstance().keyNichtErkannt();
		}
		catch (Throwable pThrowable) {
			Application.handleThrowableOf(pThrowable);
		}
	}
}
