/*
 * Combo box model listing the current client's currencies sorted by designation, loaded afresh on
 * each requery. Errors during loading are reported to the user instead of being thrown.
 */
package dan.stammdaten.shared;

import dan.controlling.basic.BasicController;
import dan.database.QueryDefinition;
import dan.gui.comboBox.DanMutableComboBoxModel;
import dan.stammdaten.businessObjects.BusinessObjectUtil;
import dan.stammdaten.businessObjects.Waehrung;

/**
 * Auswahl einer Währung des Mandanten, nach Bezeichnung sortiert.
 */
public class WaehrungenComboboxModel extends DanMutableComboBoxModel
{
	private static final long serialVersionUID = 1L;

	public WaehrungenComboboxModel(BasicController pController, boolean pNullWertErlaubt, boolean pNeuerfassung)
	{
		super(pController, pNullWertErlaubt, pNeuerfassung);
	}

	@Override
	protected void requeryInternal()
	{
		reDoBaseRequery();
		try
		{
			QueryDefinition lQuery = new QueryDefinition(Waehrung.class);
			// Restricts the query to rows of the current client, using the where clause built by
			// the shared format helper.
			lQuery.setWhereClause(BusinessObjectUtil.getFormat().formatWhereCurrentMandant(Waehrung.class));
			lQuery.setOrderByClause(" ORDER BY " + Waehrung.WAEH_BEZEICHNUNG);
			// Executes on the controller's connection and adds every returned currency in query
			// order.
			addAllElements(lQuery.executeQuery(controller.getDanConnection()));
		}
		catch (Exception pEx)
		{
			// Any failure in building, running or adding is caught here and shown through the
			// controller, so the model keeps only what it held before the failing step.
			controller.findAndShowErrorMessage(pEx);
		}
	}
}
