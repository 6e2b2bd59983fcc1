package dan.application;

import dan.controlling.basic.BasicController;
import dan.controlling.errorInfoHandling.ErrorHandling;
import dan.database.User;
import dan.util.DanMethod;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

import javax.swing.JInternalFrame;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

/**
 * Startet die Masken: erzeugt den Controller, ruft die {@link DanMethod}s mit dem Status
 * {@link DanMethod#STATUS_INIT_PRE} auf, lässt den Controller Model, Panel, Fenster aufbauen und abschließen
 * ({@link BasicController#buildMaske(BasicController.DISPLAY_TYPE, Window)}) und zeigt ihn als inneres Fenster des
 * Hauptfensters oder als Dialog. Sobald die Maske zu sehen ist, laufen die Methoden mit dem Status
 * {@link DanMethod#STATUS_SHOW_POST}.
 */
public class ApplicationProgrammLauncher {
	/** die als innere Fenster geöffneten Masken */
	private static final ArrayList<BasicController> sGestartet = new ArrayList<BasicController>();

	private ApplicationProgrammLauncher() {
	}

	/**
	 * Startet die Maske; mit pModal als Dialog, der erst nach dem Schließen zurückkehrt, sonst im Hauptfenster.
	 * 
	 * @param pTitel Fenstertitel statt des Titels der Maske (kann null sein)
	 * @param pMethods Methoden, die am Controller aufgerufen werden (kann null sein)
	 */
	public static BasicController startMaske(Class<? extends BasicController> pClass, Window pOwner, String pTitel,
			ArrayList<DanMethod> pMethods, boolean pModal) {
		return start(pClass, pOwner, pTitel, pMethods, pModal ? BasicController.DISPLAY_TYPE.DIALOG : BasicController.DISPLAY_TYPE.FRAME, null);
	}

	/**
	 * Startet die Maske in der angegebenen Darstellung.
	 * 
	 * @param pNachDemSchliessen läuft, wenn das Fenster der Maske geschlossen wurde (kann null sein)
	 * @return der Controller der Maske, null wenn sie nicht gestartet werden konnte
	 */
	public static BasicController start(Class<? extends BasicController> pClass, Window pOwner, String pTitel,
			ArrayList<DanMethod> pMethods, BasicController.DISPLAY_TYPE pDisplayType, Runnable pNachDemSchliessen) {
		Application.startWaitCursor();
		final BasicController lController;
		try {
			lController = pClass.getDeclaredConstructor().newInstance();
			invoke(lController, pMethods, DanMethod.STATUS_INIT_PRE);
			lController.buildMaske(pDisplayType, pOwner);
		}
		catch (Exception pEx) {
			Application.showErrorMessage(pEx, pOwner);
			return null;
		}
		finally {
			Application.stopWaitCursor();
		}

		final Object lDisplay = lController.getBasicDisplay();
		if (pTitel != null) {
			setTitel(lDisplay, pTitel);
		}
		if (lDisplay instanceof JInternalFrame) {
			final JInternalFrame lFrame = (JInternalFrame) lDisplay;
			sGestartet.add(lController);
			lFrame.addInternalFrameListener(new InternalFrameAdapter() {
				@Override
				public void internalFrameOpened(InternalFrameEvent pEvent) {
					invoke(lController, pMethods, DanMethod.STATUS_SHOW_POST);
				}

				@Override
				public void internalFrameActivated(InternalFrameEvent pEvent) {
					Application.getInstance().setController(lController);
				}

				@Override
				public void internalFrameClosed(InternalFrameEvent pEvent) {
					sGestartet.remove(lController);
					if (Application.getInstance().getController() == lController) {
						Application.getInstance().setController(null);
					}
					if (pNachDemSchliessen != null) {
						pNachDemSchliessen.run();
					}
				}
			});
			Application.getControllerHandler().showController(lController);
		}
		else if (lDisplay instanceof Window) {
			final Window lWindow = (Window) lDisplay;
			lWindow.addWindowListener(new WindowAdapter() {
				@Override
				public void windowOpened(WindowEvent pEvent) {
					invoke(lController, pMethods, DanMethod.STATUS_SHOW_POST);
				}
			});
			lWindow.setLocationRelativeTo(pOwner);
			if (lWindow instanceof Dialog && ((Dialog) lWindow).isModal()) {
				// der modale Dialog ist die aktive Maske, bis er geschlossen ist
				final BasicController lVorher = Application.getInstance().getController();
				Application.getInstance().setController(lController);
				lWindow.setVisible(true);
				Application.getInstance().setController(lVorher);
				if (pNachDemSchliessen != null) {
					pNachDemSchliessen.run();
				}
			}
			else {
				if (pNachDemSchliessen != null) {
					lWindow.addWindowListener(new WindowAdapter() {
						@Override
						public void windowClosed(WindowEvent pEvent) {
							pNachDemSchliessen.run();
						}
					});
				}
				lWindow.setVisible(true);
			}
		}
		return lController;
	}

	private static void invoke(BasicController pController, ArrayList<DanMethod> pMethods, int pStatus) {
		if (pMethods == null) {
			return;
		}
		for (DanMethod lMethod : pMethods) {
			if (lMethod.getStatus() == pStatus) {
				try {
					lMethod.invoke(pController);
				}
				catch (Exception pEx) {
					ErrorHandling.printStackTraceOfException(pEx);
				}
			}
		}
	}

	private static void setTitel(Object pDisplay, String pTitel) {
		if (pDisplay instanceof JInternalFrame) {
			((JInternalFrame) pDisplay).setTitle(pTitel);
		}
		else if (pDisplay instanceof Dialog) {
			((Dialog) pDisplay).setTitle(pTitel);
		}
		else if (pDisplay instanceof Frame) {
			((Frame) pDisplay).setTitle(pTitel);
		}
	}

	/**
	 * Schließt das Fenster der Maske.
	 */
	static void disposeDisplay(BasicController pController) {
		final Object lDisplay = pController.getBasicDisplay();
		if (lDisplay instanceof JInternalFrame) {
			((JInternalFrame) lDisplay).dispose();
		}
		else if (lDisplay instanceof Window) {
			((Window) lDisplay).dispose();
		}
	}

	/**
	 * Wird beim Wechsel des Benutzers aufgerufen: ohne Benutzer (Abmeldung) werden alle geöffneten Masken
	 * geschlossen.
	 */
	public static void update(User pUser) {
		if (pUser == null) {
			for (BasicController lController : new ArrayList<BasicController>(sGestartet)) {
				disposeDisplay(lController);
			}
			sGestartet.clear();
			Application.getInstance().setController(null);
		}
	}
}
