package dan.controlling.basic.dialog;

/**
 * Was ein Eingabedialog nach dem Speichern tut.
 */
public interface BasicInputDialogSaveControl
{
	void setDialog(BasicInputDialog pDialog);

	void actionAfterSave();
}
