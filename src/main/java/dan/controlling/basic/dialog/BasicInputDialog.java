package dan.controlling.basic.dialog;

import dan.controlling.AbstractController;
import dan.controlling.basic.BasicController;
import dan.exceptionHandling.database.DanAbbruchException;
import dan.exceptionHandling.database.DanAbortException;
import dan.exceptionHandling.database.DanFieldValidationException;
import dan.gui.buttonpanel.DanDetailDefaultAdapter;
import dan.gui.buttonpanel.DanDetailSaveButtonPanel;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.TransactionHandler;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.JScrollPane;
import javax.swing.WindowConstants;

/**
 * Modaler Dialog, in dem ein {@link BasicInputDialogPanel} ein Objekt erfasst oder bearbeitet, mit den
 * Schaltflächen Neu, Speichern, Abbrechen und Drucken. Gespeichert wird das Objekt des Panels
 * ({@link BasicInputDialogPanel#getSaveDetailData()}) nach dessen Prüfung
 * ({@link BasicInputDialogPanel#checkCurrentRegister(Object, Object)}).
 */
public class BasicInputDialog extends BasicDialog
{
	private final BasicInputDialogPanel iPanel;
	private final DanDetailSaveButtonPanel iButtonPanel;

	private BasicInputDialog(Window pOwner, BasicController pController, BasicInputDialogPanel pPanel)
	{
		super(pOwner, pController, "", true);
		iPanel = pPanel;
		iButtonPanel = new DanDetailSaveButtonPanel(pController);
		iButtonPanel.setDeleteButtonVisible(false);
		iButtonPanel.setDanDetailListener(new DanDetailDefaultAdapter()
		{
			@Override
			public void newButton_actionPerformed()
			{
				neu();
			}

			@Override
			public boolean saveButton_actionPerformed()
			{
				return save();
			}

			@Override
			public void cancelButton_actionPerformed()
			{
				cancel();
			}

			@Override
			public void printButton_actionPerformed()
			{
				controller.printDetailData();
			}
		});
		getWindow().setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		getWindow().addWindowListener(new WindowAdapter()
		{
			@Override
			public void windowClosing(WindowEvent pEvent)
			{
				cancel();
			}
		});
		getWindow().getContentPane().setLayout(new BorderLayout());
		getWindow().getContentPane().add(iButtonPanel, BorderLayout.NORTH);
		getWindow().getContentPane().add(new JScrollPane(pPanel), BorderLayout.CENTER);
		getWindow().setSize(700, 450);
	}

	/**
	 * Öffnet den Dialog mit einem Panel der Klasse pPanelClass (Konstruktor (BasicController, ResourceBundle)).
	 * 
	 * @param pBusinessObject das zu bearbeitende Objekt, null für ein neues
	 * @param pParameter Parameter für das Panel
	 * @param pCloseMode wann der Controller nach dem Schließen neu liest (null: nach dem Speichern)
	 * @param pOwner Besitzer (null: das Fenster des Controllers)
	 * @return der (schon wieder geschlossene) Dialog, null wenn er nicht geöffnet wurde
	 */
	public static BasicInputDialog start(BasicController pController, ResourceBundle pResources, Class<? extends BasicInputDialogPanel> pPanelClass,
			BusinessObject pBusinessObject, Object pParameter, Integer pCloseMode, Window pOwner)
	{
		if (!pController.checkSaveAndContinue())
		{
			return null;
		}
		BasicInputDialog lDialog;
		try
		{
			BasicInputDialogPanel lPanel = pPanelClass.getConstructor(BasicController.class, ResourceBundle.class).newInstance(pController, pResources);
			lDialog = new BasicInputDialog(pOwner, pController, lPanel);
			lPanel.setDialog(lDialog);
			lDialog.setCloseMode(pCloseMode);
			pController.addCurrentDialog(lDialog);
			pController.setIgnoreSaveDetailDataEvents(true);
			try
			{
				lPanel.setParameter(pParameter);
				if (pBusinessObject != null)
				{
					lPanel.setBusinessObject(pBusinessObject);
				}
				else
				{
					lPanel.newBusinessObject();
				}
			}
			finally
			{
				pController.setIgnoreSaveDetailDataEvents(false);
			}
			pController.clearAllSaveButtonStatus();
			lDialog.iButtonPanel.updatePanel(lPanel.isDialogModifyAllowed());
			lPanel.initDialog();
		}
		catch (Exception pEx)
		{
			if (pController.getCurrentDialog() instanceof BasicInputDialog && ((BasicInputDialog)pController.getCurrentDialog()).getPanel().getClass() == pPanelClass)
			{
				pController.dialogFinished(BasicController.DIALOG_CLOSE_REFRESH_NEVER);
			}
			pController.findAndShowErrorMessage(pEx);
			return null;
		}
		lDialog.show();
		return lDialog;
	}

	public BasicInputDialogPanel getPanel()
	{
		return iPanel;
	}

	public DanDetailSaveButtonPanel getButtonPanel()
	{
		return iButtonPanel;
	}

	public void setSize(Dimension pSize)
	{
		getWindow().setSize(pSize);
	}

	public void setTitle(String pTitel)
	{
		getWindow().setTitle(pTitel);
	}

	/**
	 * @param pGeaendert true: es gibt ungespeicherte Änderungen (Speichern und Abbrechen sind aktiv)
	 */
	public void updateButtonStatus(boolean pGeaendert)
	{
		if (pGeaendert)
		{
			iButtonPanel.setEdit();
		}
		else
		{
			iButtonPanel.setNormal();
		}
	}

	private void neu()
	{
		if (controller.checkSaveAndContinue())
		{
			controller.setIgnoreSaveDetailDataEvents(true);
			try
			{
				iPanel.newBusinessObject();
			}
			finally
			{
				controller.setIgnoreSaveDetailDataEvents(false);
			}
			controller.clearAllSaveButtonStatus();
		}
	}

	/**
	 * Speichert das Objekt des Panels; danach schließt sich der Dialog, wenn das Panel es so will.
	 * 
	 * @return true, wenn gespeichert wurde
	 */
	public boolean save()
	{
		try
		{
			if (!iPanel.isDialogModifyAllowed())
			{
				return false;
			}
			BusinessObject lObject = iPanel.getSaveDetailData();
			if (lObject == null)
			{
				return false;
			}
			iPanel.checkCurrentRegister(lObject, null);
			ArrayList<BusinessObject> lListe = new ArrayList<BusinessObject>();
			lListe.add(lObject);
			lListe.addAll(iPanel.getSaveDetailDataList());
			TransactionHandler.save(lListe);
			nachDemSpeichern(lObject);
			return true;
		}
		catch (DanAbortException pEx)
		{
			nachDemSpeichern(null);
			return true;
		}
		catch (DanAbbruchException pEx)
		{
			return false;
		}
		catch (Exception pEx)
		{
			controller.findAndShowErrorMessage(pEx);
			return false;
		}
	}

	private void nachDemSpeichern(BusinessObject pObject)
	{
		setGespeichert(true);
		controller.bewohnerGeaendert();
		controller.clearAllSaveButtonStatus();
		BasicInputDialogSaveControl lSaveControl = iPanel.getDefaultBasicInputDialogSaveControl();
		lSaveControl.setDialog(this);
		lSaveControl.actionAfterSave();
		if (iPanel.isSaveWithClose())
		{
			close();
		}
		else if (pObject != null)
		{
			controller.setIgnoreSaveDetailDataEvents(true);
			try
			{
				iPanel.setBusinessObject(pObject);
			}
			finally
			{
				controller.setIgnoreSaveDetailDataEvents(false);
			}
			controller.clearAllSaveButtonStatus();
		}
	}

	/**
	 * Schließt den Dialog; ungespeicherte Änderungen werden nach Rückfrage verworfen.
	 */
	public void cancel()
	{
		if (controller.getSaveButtonStatusAny()
				&& !AbstractController.YES_OPTION.equals(AbstractController.showYesNoMessageBox("Die \u00c4nderungen sind nicht gespeichert. Sollen sie verworfen werden?", getWindow())))
		{
			return;
		}
		controller.clearAllSaveButtonStatus();
		close();
	}

	@Override
	public String requestFieldFocus(DanFieldValidationException pEx)
	{
		return iPanel.requestFieldFocus(pEx);
	}
}
