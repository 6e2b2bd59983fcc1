/*
 * Collects the news text files, reports to the toolbar how many exist and whether any are unread,
 * and shows them all in one scrolling message. The read date is kept per user in a system
 * parameter named from PARAMETER_GELESEN plus the user's Handzeichen. zeigeNews stores today's
 * date there and then calls check again, so the toolbar reflects the new state.
 */
package dan.application.dialogs;

import dan.application.Application;
import dan.application.frame.ApplicationToolbar;
import dan.database.DanConnection;
import dan.stammdaten.businessObjects.SystemParameter;
import dan.stammdaten.businessObjects.TransactionHandler;
import dan.util.DanDate;
import dan.util.DanRootDir;
import dan.util.Uhr;

import java.awt.Dimension;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Neuigkeiten zum Programm: die Textdateien (*.txt) im Verzeichnis {@link Application#APPLICATION_NEWS_PFAD} des
 * Programms, im Entwicklermodus auch die im Unterverzeichnis "entwicklung". Welche der Benutzer noch nicht gelesen
 * hat, bestimmt das Datum, an dem er sie zuletzt angesehen hat (Systemparameter NEWS_GELESEN#Handzeichen).
 */
public class ApplicationNewsTickerUtil {
	private static final String PARAMETER_GELESEN = "NEWS_GELESEN#";

	private final boolean iDeveloperMode;
	private final DanConnection iDanConnection;

	public ApplicationNewsTickerUtil(boolean pDeveloperMode, DanConnection pDanConnection) {
		iDeveloperMode = pDeveloperMode;
		iDanConnection = pDanConnection;
	}

	private ArrayList<File> getDateien() {
		final ArrayList<File> lDateien = new ArrayList<File>();
		final File lVerzeichnis = new File(DanRootDir.getInstance().getMainDir() + Application.APPLICATION_NEWS_PFAD);
		addDateien(lDateien, lVerzeichnis);
		if (iDeveloperMode) {
			addDateien(lDateien, new File(lVerzeichnis, "entwicklung"));
		}
		return lDateien;
	}

	private static void addDateien(ArrayList<File> pDateien, File pVerzeichnis) {
		// Accepts names ending in .txt in any case. listFiles gives null for a missing directory,
		// which adds nothing. Sorting puts the files in path order.
		final File[] lDateien = pVerzeichnis.listFiles((pDir, pName) -> pName.toLowerCase().endsWith(".txt"));
		if (lDateien != null) {
			Arrays.sort(lDateien);
			pDateien.addAll(Arrays.asList(lDateien));
		}
	}

	private String getParameterName() {
		return PARAMETER_GELESEN + iDanConnection.getCurrentUser().getHandzeichen();
	}

	/**
	 * Zeigt am Knopf der Werkzeugleiste, ob es (ungelesene) Neuigkeiten gibt.
	 */
	public void check(ApplicationToolbar pToolbar) throws Exception {
		final ArrayList<File> lDateien = getDateien();
		final SystemParameter lGelesen = SystemParameter.getParameter(getParameterName(), iDanConnection);
		final DanDate lGelesenAm = lGelesen == null ? null : lGelesen.getWertDanDate();
		boolean lUngelesen = false;
		for (File lDatei : lDateien) {
			// The stored date has no time part, so it is compared against the end of that day. A
			// file modified later on the same day counts as read. Without a stored date every file
			// counts as unread, but with no files the flag stays false.
			lUngelesen |= lGelesenAm == null || lDatei.lastModified() > lGelesenAm.getEndOfDay().getTimeInMillis();
		}
		pToolbar.setNews(this, lDateien.size(), lUngelesen);
	}

	/**
	 * Zeigt die Neuigkeiten und merkt sie als gelesen.
	 */
	public void zeigeNews(ApplicationToolbar pToolbar) throws Exception {
		final StringBuilder lText = new StringBuilder();
		for (File lDatei : getDateien()) {
			lText.append(lDatei.getName()).append("\n\n").append(new String(Files.readAllBytes(lDatei.toPath()), StandardCharsets.UTF_8)).append("\n\n");
		}
		final JTextArea lArea = new JTextArea(lText.toString());
		lArea.setEditable(false);
		lArea.setLineWrap(true);
		lArea.setWrapStyleWord(true);
		final JScrollPane lScroll = new JScrollPane(lArea);
		lScroll.setPreferredSize(new Dimension(600, 400));
		JOptionPane.showMessageDialog(Application.getActiveMainFrame(), lScroll, ApplicationDialog.getText("toolbar.newsticker"), JOptionPane.INFORMATION_MESSAGE);

		// Read and written only after the dialog is closed. A first viewing creates the parameter.
		SystemParameter lGelesen = SystemParameter.getParameter(getParameterName(), iDanConnection);
		if (lGelesen == null) {
			lGelesen = SystemParameter.getSystemParameterForSave(null, getParameterName(), null);
		}
		lGelesen.setWert(Uhr.getTime().getDatumOhneZeit());
		TransactionHandler.save(lGelesen);
		// Recomputes the toolbar flag from the date just saved.
		check(pToolbar);
	}
}
