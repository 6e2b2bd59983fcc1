package dan.controlling.basic.dialog;

/**
 * Nach dem Speichern gilt der Dialog als gespeichert; seine Schaltflächen zeigen den ungeänderten Zustand.
 */
public class DefaultBasicInputDialogSaveControl implements BasicInputDialogSaveControl
{
	private BasicInputDialog iDialog;

	public void setDialog(BasicInputDialog pDialog)
	{
		iDialog = pDialog;
	}

	public void actionAfterSave()
	{
		if (iDialog != null)
		{
			iDialog.setGespeichert(true);
			iDialog.updateButtonStatus(false);
		}
	}
}
