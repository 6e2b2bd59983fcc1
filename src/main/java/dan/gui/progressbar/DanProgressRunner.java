package dan.gui.progressbar;

import dan.controlling.basic.BasicController;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.GraphicsEnvironment;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.WindowConstants;

/**
 * Führt eine lange Arbeit ({@link #construct()}) aus. Auf dem Event-Dispatch-Thread läuft sie im Hintergrund,
 * während ein modales Fortschrittsfenster die Oberfläche sperrt; sonst läuft sie direkt im aufrufenden Thread.
 * {@link #startProgress()} kehrt erst nach dem Ende der Arbeit zurück; {@link #getReturn()} liefert dann die
 * aufgetretene Exception, sonst null; eine Unterklasse mit Ergebnis liefert es, indem sie getReturn() überschreibt.
 */
public abstract class DanProgressRunner
{
	private final Window iOwner;
	private volatile Object iReturn;
	private volatile boolean iFertig;
	private JDialog iDialog;

	public DanProgressRunner(BasicController pController, Window pOwner)
	{
		iOwner = pOwner != null || pController == null ? pOwner : pController.getOwner();
	}

	/**
	 * Die eigentliche Arbeit.
	 */
	public abstract void construct() throws Exception;

	public Object getReturn()
	{
		return iReturn;
	}

	public void startProgress()
	{
		if (!EventQueue.isDispatchThread() || GraphicsEnvironment.isHeadless())
		{
			ausfuehren();
			return;
		}
		iDialog = new JDialog(iOwner, "Bitte warten", Dialog.ModalityType.APPLICATION_MODAL);
		iDialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		JProgressBar lBalken = new JProgressBar();
		lBalken.setIndeterminate(true);
		JLabel lText = new JLabel("Die Daten werden verarbeitet ...");
		lText.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		iDialog.getContentPane().add(lText, BorderLayout.NORTH);
		iDialog.getContentPane().add(lBalken, BorderLayout.CENTER);
		iDialog.pack();
		iDialog.setLocationRelativeTo(iOwner);
		iFertig = false;
		Thread lThread = new Thread(() -> {
			ausfuehren();
			EventQueue.invokeLater(() -> iDialog.dispose());
		}, "DanProgressRunner");
		lThread.start();
		if (!iFertig)
		{
			iDialog.setVisible(true);
		}
	}

	private void ausfuehren()
	{
		try
		{
			construct();
		}
		catch (Exception pEx)
		{
			iReturn = pEx;
		}
		finally
		{
			iFertig = true;
		}
	}
}
