package dan.util;

import java.awt.GraphicsEnvironment;
import java.io.File;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import dan.util.logging.DanLogger;

/**
 * STAND-IN for Microsoft Word, which this machine lacks. A real installation opens the finished mail-merge document
 * in Word; this stand-in shows the user where the document was written (in a window that, like Word, does not block
 * the program; without a display it only logs the path).
 */
public final class WordApplication
{
	private static final WordApplication INSTANCE = new WordApplication();

	private WordApplication()
	{
	}

	public static WordApplication getInstance()
	{
		return INSTANCE;
	}

	/** Opens the document in Word (here: shows its path). */
	public void open(File pDokument)
	{
		DanLogger.getLogger().info("Word (Stellvertreter): Dokument erstellt: " + pDokument.getAbsolutePath());
		if (!GraphicsEnvironment.isHeadless())
		{
			JDialog lDialog = new JOptionPane("Das Dokument wurde erstellt:\n" + pDokument.getAbsolutePath(), JOptionPane.INFORMATION_MESSAGE)
					.createDialog("Word (Stellvertreter)");
			lDialog.setModal(false);
			lDialog.setVisible(true);
		}
	}
}
