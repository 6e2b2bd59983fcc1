package dan.database.metaData.databaseCreation.dialogs;

import dan.util.logging.DanLogger;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.GraphicsEnvironment;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * Fortschrittsanzeige des Datenbank-Updates: jede Aktivität wird protokolliert und, wenn eine
 * Anzeige vorhanden ist, in einem Fenster angehängt. Ohne Anzeige (headless) gibt es kein Fenster.
 */
public class UpdateProgressDialog
{
	private JDialog		iDialog;
	private JTextArea	iTextArea;

	/**
	 * Liefert das Fenster (null ohne Anzeige); es wird beim ersten Aufruf erzeugt.
	 */
	public synchronized Dialog getDialog()
	{
		if (iDialog == null && !GraphicsEnvironment.isHeadless())
		{
			iTextArea = new JTextArea(25, 90);
			iTextArea.setEditable(false);
			iDialog = new JDialog((Dialog)null, "Datenbank-Update", false);
			iDialog.getContentPane().add(new JScrollPane(iTextArea), BorderLayout.CENTER);
			iDialog.pack();
			iDialog.setLocationRelativeTo(null);
		}
		return iDialog;
	}

	/**
	 * Zeigt das Fenster an.
	 */
	public void show()
	{
		final Dialog lDialog = getDialog();
		if (lDialog != null)
		{
			SwingUtilities.invokeLater(() -> lDialog.setVisible(true));
		}
	}

	/**
	 * Schließt das Fenster.
	 */
	public synchronized void closeDialog()
	{
		if (iDialog != null)
		{
			final JDialog lDialog = iDialog;
			SwingUtilities.invokeLater(() -> lDialog.dispose());
		}
	}

	/**
	 * Meldet die aktuelle Aktivität.
	 */
	public void setAktivitaet(String pAktivitaet)
	{
		DanLogger.getLogger().info(pAktivitaet);
		final JTextArea lTextArea;
		synchronized (this)
		{
			lTextArea = iTextArea;
		}
		if (lTextArea != null)
		{
			SwingUtilities.invokeLater(() -> {
				lTextArea.append(pAktivitaet + "\n");
				lTextArea.setCaretPosition(lTextArea.getDocument().getLength());
			});
		}
	}
}
