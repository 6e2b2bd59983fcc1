/*
 * The Swing window behind a DanDialog, which keeps a reference back to the DanDialog that owns it.
 */
package dan.gui;

import java.awt.Window;

import javax.swing.JDialog;

/**
 * Das Fenster eines {@link DanDialog}.
 */
public class DanDialogReal extends JDialog
{
	private static final long serialVersionUID = 1L;

	private final DanDialog iDanDialog;

	public DanDialogReal(DanDialog pDanDialog, Window pOwner, String pTitel, boolean pModal)
	{
		// Modal means APPLICATION_MODAL, which blocks every other window of the application;
		// otherwise the dialog is modeless.
		super(pOwner, pTitel, pModal ? ModalityType.APPLICATION_MODAL : ModalityType.MODELESS);
		iDanDialog = pDanDialog;
	}

	public DanDialog getDanDialog()
	{
		return iDanDialog;
	}
}
