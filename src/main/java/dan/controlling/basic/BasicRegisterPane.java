package dan.controlling.basic;

import dan.stammdaten.businessObjects.BusinessObject;

import java.awt.Component;
import java.util.ArrayList;

import javax.swing.JTabbedPane;

/**
 * Die Register eines {@link BasicPanel}; jedes Register ist ein BasicPanel. Vor einem Wechsel werden
 * ungespeicherte Änderungen erfragt; Register ohne Leserecht sind gesperrt.
 */
public class BasicRegisterPane extends JTabbedPane
{
	private static final long serialVersionUID = 1L;

	private final BasicController iController;
	private boolean iRegisterRechteDisable;
	private boolean iOhnePruefung;

	public BasicRegisterPane(BasicController pController, BasicPanel pPanel)
	{
		iController = pController;
		addChangeListener(pPanel);
	}

	/**
	 * @param pDisable true: die Register werden nicht nach den Leserechten gesperrt
	 */
	public void setRegisterRechteDisable(boolean pDisable)
	{
		iRegisterRechteDisable = pDisable;
	}

	public void addTab(String pTitel, BasicPanel pPanel)
	{
		super.addTab(pTitel, pPanel);
		if (!iRegisterRechteDisable && pPanel.getRegisterNr() >= 0)
		{
			setEnabledAt(getTabCount() - 1, iController.isDisplayAllowed(pPanel.getRegisterNr()));
		}
	}

	@Override
	public void setSelectedIndex(int pIndex)
	{
		if (pIndex != getSelectedIndex() && getSelectedIndex() >= 0 && !iOhnePruefung && !iController.checkSaveAndContinue())
		{
			return;
		}
		super.setSelectedIndex(pIndex);
	}

	/**
	 * Wählt das Register ohne Rückfrage (z.B. um ein Feld mit Fehler zu zeigen).
	 */
	public void selectOhnePruefung(Component pRegister)
	{
		iOhnePruefung = true;
		try
		{
			setSelectedComponent(pRegister);
		}
		finally
		{
			iOhnePruefung = false;
		}
	}

	public BasicPanel getBasicPanelAt(int pIndex)
	{
		return (BasicPanel)getComponentAt(pIndex);
	}

	public BasicPanel getSelectedBasicPanel()
	{
		return (BasicPanel)getSelectedComponent();
	}

	/**
	 * Zeigt das Objekt im gewählten Register.
	 */
	public void setBusinessObject(BusinessObject pBusinessObject)
	{
		if (getSelectedBasicPanel() != null)
		{
			getSelectedBasicPanel().setBusinessObject(pBusinessObject);
		}
	}

	/**
	 * Leert alle Register.
	 */
	public void clearAll()
	{
		for (int i = 0; i < getTabCount(); i++)
		{
			getBasicPanelAt(i).clearAll();
		}
	}

	/**
	 * Aktiviert das gewählte Register nach dem Änderungsrecht (und seinem eigenen Registerrecht).
	 */
	public void updatePanel(boolean pModify)
	{
		BasicPanel lPanel = getSelectedBasicPanel();
		if (lPanel != null)
		{
			lPanel.updatePanel(pModify && (iRegisterRechteDisable || lPanel.getRegisterNr() < 0 || iController.isModifyAllowed(lPanel.getRegisterNr())));
		}
	}

	public ArrayList<? extends BusinessObject> getSaveDetailDataList() throws Exception
	{
		return getSelectedBasicPanel() == null ? new ArrayList<BusinessObject>() : getSelectedBasicPanel().getSaveDetailDataList();
	}
}
