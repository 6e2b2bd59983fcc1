package dan.stammdaten.mandant;

import dan.gui.DanCheckBox;
import dan.gui.DanPanel;
import dan.gui.GUIFactory;
import dan.stammdaten.businessObjects.Mandant;
import dan.stammdaten.businessObjects.SystemParameter;

import java.awt.event.ActionListener;
import java.util.ArrayList;

/**
 * Eine Automatik des Mandanten zum An- und Ausschalten; gespeichert als Systemparameter des Mandanten (ohne
 * Parameter ist sie aus).
 */
abstract class MandantAutomatikPanel extends DanPanel
{
	private static final long serialVersionUID = 1L;

	private final String iBezeichnung;
	private final DanCheckBox iAutomatisch;
	private SystemParameter iSystemParameter;

	/**
	 * @param pBezeichnung Bezeichnung des Systemparameters
	 */
	MandantAutomatikPanel(String pBezeichnung, String pText)
	{
		iBezeichnung = pBezeichnung;
		setSubPanel();
		iAutomatisch = GUIFactory.getFieldCheckBox(false, null);
		iAutomatisch.setName("LOCAL_" + pBezeichnung);
		addToPanel(GUIFactory.getLabelWithout(pText), 0, 0, 1, 1, NONE);
		addToPanel(iAutomatisch, 1, 0, 1, 1, HORIZONTAL);
	}

	/**
	 * Eine Änderung des Schalters wird den Listenern gemeldet.
	 */
	public void addActionListener(ActionListener pListener)
	{
		iAutomatisch.addActionListener(pListener);
	}

	/**
	 * Zeigt den gespeicherten Parameter (null: keiner) und seinen Wert.
	 */
	protected void setWerte(SystemParameter pSystemParameter, boolean pAutomatisch)
	{
		iSystemParameter = pSystemParameter;
		iAutomatisch.setSelected(pAutomatisch);
	}

	/**
	 * Der geänderte Parameter des Mandanten zum Speichern; leer, wenn sich nichts geändert hat.
	 */
	public ArrayList<SystemParameter> getSaveValues(Mandant pMandant)
	{
		ArrayList<SystemParameter> lList = new ArrayList<SystemParameter>();
		Boolean lWert = Boolean.valueOf(iAutomatisch.isSelected());
		SystemParameter lParameter;
		if (iSystemParameter == null)
		{
			if (!lWert.booleanValue())
			{
				return lList;
			}
			lParameter = new SystemParameter();
			lParameter.setMandant(pMandant);
			lParameter.setBezeichnung(iBezeichnung);
		}
		else if (lWert.equals(iSystemParameter.getWertBoolean()))
		{
			return lList;
		}
		else
		{
			lParameter = (SystemParameter)iSystemParameter.clone();
		}
		lParameter.setWert(lWert);
		lList.add(lParameter);
		return lList;
	}

	public void updatePanel(boolean pModify)
	{
		iAutomatisch.setEnabled(pModify);
	}
}
