package dan.controlling.basic.dialog;

import dan.controlling.basic.BasicController;
import dan.controlling.basic.BasicPanel;

import java.util.ResourceBundle;

/**
 * Inhalt eines {@link BasicInputDialog}: erfasst oder bearbeitet ein Objekt ({@link #getSaveDetailData()}).
 * Der Dialog setzt zuerst den Parameter ({@link #setParameter(Object)}), dann das Objekt
 * ({@link #setBusinessObject}) oder ein neues ({@link #newBusinessObject()}) und ruft {@link #initDialog()}.
 */
public class BasicInputDialogPanel extends BasicPanel
{
	private static final long serialVersionUID = 1L;

	/** der Dialog, der das Panel zeigt */
	protected BasicInputDialog iDialog;
	/** der Parameter aus BasicInputDialog.start(...) */
	protected Object iParameter;

	public BasicInputDialogPanel(BasicController pController, ResourceBundle pResources)
	{
		super(pController, pResources);
	}

	void setDialog(BasicInputDialog pDialog)
	{
		iDialog = pDialog;
	}

	protected void setParameter(Object pParameter)
	{
		iParameter = pParameter;
	}

	/**
	 * Größe und Titel des Dialogs.
	 */
	public void initDialog()
	{
	}

	/**
	 * @return true: der Dialog schließt sich nach dem Speichern
	 */
	public boolean isSaveWithClose()
	{
		return false;
	}

	/**
	 * Darf im Dialog geändert werden?
	 */
	public boolean isDialogModifyAllowed()
	{
		return controller.isModifyAllowed();
	}

	protected BasicInputDialogSaveControl getDefaultBasicInputDialogSaveControl()
	{
		return new DefaultBasicInputDialogSaveControl();
	}
}
