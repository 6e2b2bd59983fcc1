package dan.controlling.basic.dialog;

import dan.controlling.basic.BasicController;
import dan.exceptionHandling.database.DanFieldValidationException;
import dan.gui.DanDialog;

import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.WindowConstants;

/**
 * Ein Dialog einer Maske. Solange er offen ist, ist er der aktuelle Dialog des Controllers
 * ({@link BasicController#getCurrentDialog()}); nach dem Schließen liest der Controller nach dem Schließmodus
 * ({@link #setCloseMode(Integer)}) neu.
 */
public class BasicDialog extends DanDialog
{
	protected final BasicController controller;
	private Integer iCloseMode = BasicController.DIALOG_CLOSE_REFRESH_NORMAL;
	private boolean iGespeichert;
	private boolean iBeendet;

	public BasicDialog(Window pOwner, BasicController pController, String pTitel)
	{
		this(pOwner, pController, pTitel, true);
	}

	public BasicDialog(Window pOwner, BasicController pController, String pTitel, boolean pModal)
	{
		super(pOwner != null ? pOwner : pController.getBasicWindow(), pTitel, pModal);
		controller = pController;
		getWindow().setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		getWindow().addWindowListener(new WindowAdapter()
		{
			@Override
			public void windowClosed(WindowEvent pEvent)
			{
				beendet();
			}
		});
	}

	/**
	 * Das Fenster des Dialogs.
	 */
	public Window getDialog()
	{
		return getWindow();
	}

	public void setCloseMode(Integer pCloseMode)
	{
		iCloseMode = pCloseMode;
	}

	/**
	 * Im Dialog wurde gespeichert (der Controller liest danach neu).
	 */
	public void setGespeichert(boolean pGespeichert)
	{
		iGespeichert = pGespeichert;
	}

	public boolean isGespeichert()
	{
		return iGespeichert;
	}

	/**
	 * Zeigt den Dialog (modal: bis er geschlossen wird) als aktuellen Dialog des Controllers.
	 */
	public void show()
	{
		iBeendet = false;
		if (controller.getCurrentDialog() != this)
		{
			controller.addCurrentDialog(this);
		}
		if (getWindow().getWidth() == 0)
		{
			getWindow().pack();
		}
		getWindow().setLocationRelativeTo(getWindow().getOwner());
		getWindow().setVisible(true);
		if (getWindow().isModal())
		{
			beendet();
		}
	}

	/**
	 * Schließt den Dialog.
	 */
	public void close()
	{
		getWindow().dispose();
		beendet();
	}

	private void beendet()
	{
		if (!iBeendet)
		{
			iBeendet = true;
			getWindow().setVisible(false);
			controller.dialogFinished(iCloseMode);
		}
	}

	/**
	 * Setzt den Fokus auf das Feld des Fehlers.
	 * 
	 * @return die Beschriftung des Feldes, sonst der Spaltenname
	 */
	public String requestFieldFocus(DanFieldValidationException pEx)
	{
		return pEx.getColumnName();
	}
}
