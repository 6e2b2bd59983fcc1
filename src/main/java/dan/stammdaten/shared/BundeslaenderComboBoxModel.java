/*
 * Combo box model listing Bundesland.getBundesland(i) for the indices 0 through 15 in index order,
 * after the base requery; the controller and both flags are passed unchanged to the base model.
 */
package dan.stammdaten.shared;

import dan.controlling.basic.BasicController;
import dan.gui.comboBox.DanMutableComboBoxModel;
import dan.util.Bundesland;

/**
 * Auswahl eines Bundeslandes.
 */
public class BundeslaenderComboBoxModel extends DanMutableComboBoxModel
{
	private static final long serialVersionUID = 1L;

	/**
	 * Number of indices queried, starting at 0.
	 */
	private static final int ANZAHL = 16;

	public BundeslaenderComboBoxModel(BasicController pController, boolean pNullWertErlaubt, boolean pNeuerfassung)
	{
		super(pController, pNullWertErlaubt, pNeuerfassung);
	}

	@Override
	protected void requeryInternal()
	{
		reDoBaseRequery();
		for (int i = 0; i < ANZAHL; i++)
		{
			addElement(Bundesland.getBundesland(i));
		}
	}
}
