package dan.gui;

import java.awt.Window;

/**
 * Ein Dialog der Anwendung; das Fenster ist ein {@link DanDialogReal}. Die Dialoge der Masken (BasicDialog)
 * leiten von dieser Klasse ab.
 */
public class DanDialog
{
	private final DanDialogReal iWindow;

	public DanDialog(Window pOwner, String pTitel, boolean pModal)
	{
		iWindow = new DanDialogReal(this, pOwner, pTitel, pModal);
	}

	public DanDialogReal getWindow()
	{
		return iWindow;
	}
}
