/*
 * Builds the main window's toolbar from four text buttons: mail, KIM, connector and news. Their
 * labels come from the resource bundle, and any exception from a button's action is shown as an
 * error message over the active main frame. Login state is applied through setAngemeldet. Mail
 * highlighting follows the MailDetector contract and is tracked in iNewMail. The news button shows
 * only after setNews has received a non-zero count.
 */
package dan.application.frame;

import dan.application.Application;
import dan.application.MailDetector;
import dan.application.dialogs.ApplicationNewsTickerUtil;
import dan.controlling.AbstractController;
import dan.stammdaten.businessObjects.Person;

import java.awt.Color;
import java.awt.Font;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JToolBar;

/**
 * Werkzeugleiste des Hauptfensters: Mail (zeigt neue Mail an), KIM-Nachrichten, Konnektor-Status und
 * Neuigkeiten.
 */
public class ApplicationToolbar extends JToolBar implements MailDetector {
	private static final long serialVersionUID = 1L;

	/**
	 * Field initializers run in textual order, so the bundle must be declared before the buttons,
	 * because knopf reads it. Declared after them, it would still be null when knopf runs.
	 */
	private final ResourceBundle iTexte = ResourceBundle.getBundle("dan.resources.application");
	/**
	 * knopf adds each button to the toolbar as it is created, so the declaration order of these
	 * four fields is their order on screen.
	 */
	private final JButton iMail = knopf("toolbar.mail");
	private final JButton iKIM = knopf("toolbar.kim");
	private final JButton iKonnektor = knopf("toolbar.konnektor");
	private final JButton iNewsTicker = knopf("toolbar.newsticker");
	/**
	 * The mail button's untouched font and colour are captured here so that setMailImageNormal can
	 * restore them after highlighting. This must stay after iMail is initialized.
	 */
	private final Font iNormal = iMail.getFont();
	private final Color iFarbe = iMail.getForeground();
	private boolean iNewMail;
	/**
	 * Stays null until setNews receives a non-zero count; setNewsTickerButtonVisible keys off it.
	 */
	private ApplicationNewsTickerUtil iNews;

	public ApplicationToolbar() {
		setFloatable(false);
		iMail.addActionListener(pEvent -> aktion(Person::checkForNewMail));
		iKIM.addActionListener(pEvent -> aktion(() -> Application.getInstance().showGgfKIMMailDialog()));
		iKonnektor.addActionListener(pEvent -> aktion(() -> Application.getInstance().setKonnektorStatus()));
		iNewsTicker.addActionListener(pEvent -> aktion(() -> iNews.zeigeNews(this)));
		// Starts in the logged-out state: mail is disabled and the other three buttons are hidden.
		setAngemeldet(false);
	}

	/**
	 * Unlike Runnable, this lets button actions throw checked exceptions, which aktion then
	 * reports.
	 */
	private interface Aktion {
		void run() throws Exception;
	}

	private JButton knopf(String pKey) {
		final JButton lKnopf = new JButton(iTexte.getString(pKey));
		// A non-focusable button does not pull keyboard focus away from the open mask when
		// clicked.
		lKnopf.setFocusable(false);
		add(lKnopf);
		return lKnopf;
	}

	private void aktion(Aktion pAktion) {
		try {
			pAktion.run();
		}
		catch (Exception pEx) {
			AbstractController.showErrorMessage(pEx, Application.getActiveMainFrame());
		}
	}

	/**
	 * Ohne angemeldeten Benutzer sind die Knöpfe gesperrt und die Knöpfe zu KIM, Konnektor und Neuigkeiten
	 * ausgeblendet.
	 */
	public void setAngemeldet(boolean pAngemeldet) {
		setMailButtonEnabled(pAngemeldet);
		// Logging out resets the mail highlight and hides the three other buttons. Logging in only
		// re-enables mail and leaves their visibility to the separate setters.
		if (!pAngemeldet) {
			setMailImageNormal();
			setKIMButtonVisible(false);
			setKonnektorButtonVisible(false);
			setNewsTickerButtonVisible(false);
		}
	}

	public void setMailButtonEnabled(boolean pEnabled) {
		iMail.setEnabled(pEnabled);
	}

	public void setKIMButtonVisible(boolean pVisible) {
		iKIM.setVisible(pVisible);
	}

	public void setKIMButtonEnabled(boolean pEnabled) {
		iKIM.setEnabled(pEnabled);
	}

	public void setKonnektorButtonVisible(boolean pVisible) {
		iKonnektor.setVisible(pVisible);
	}

	public void setKonnektorButtonEnabled(boolean pEnabled) {
		iKonnektor.setEnabled(pEnabled);
	}

	public void setNewsTickerButtonVisible(boolean pVisible) {
		// The button stays hidden without news, so setNewsTickerButtonVisible(true) after
		// setNews(x, 0, false) leaves it invisible.
		iNewsTicker.setVisible(pVisible && iNews != null);
	}

	/**
	 * Zeigt die Neuigkeiten am Knopf an; ungelesene hervorgehoben, ohne Neuigkeiten ist der Knopf ausgeblendet.
	 */
	public void setNews(ApplicationNewsTickerUtil pNews, int pAnzahl, boolean pUngelesen) {
		iNews = pAnzahl == 0 ? null : pNews;
		iNewsTicker.setText(iTexte.getString("toolbar.newsticker") + " (" + pAnzahl + ")");
		// Deriving from iNormal, not from the current font, resets the style to bold or plain on
		// each call.
		iNewsTicker.setFont(iNormal.deriveFont(pUngelesen ? Font.BOLD : Font.PLAIN));
		setNewsTickerButtonVisible(true);
	}

	@Override
	public boolean isNewMail() {
		return iNewMail;
	}

	@Override
	public void setMailImageNew() {
		// Sets the flag, then shows the "new" label in bold and darker red; setMailImageNormal
		// undoes all three.
		iNewMail = true;
		iMail.setText(iTexte.getString("toolbar.mail.neu"));
		iMail.setFont(iNormal.deriveFont(Font.BOLD));
		iMail.setForeground(Color.RED.darker());
	}

	@Override
	public void setMailImageNormal() {
		iNewMail = false;
		iMail.setText(iTexte.getString("toolbar.mail"));
		iMail.setFont(iNormal);
		iMail.setForeground(iFarbe);
	}
}
