/*
 * Shows the current resident's absences in a history dialog whose base class takes its columns
 * from buildColumns and its rows from queryHistorie. Four string columns show each absence's
 * start, end, reason and cancelled flag, with Boolean values turned into "ja" or "nein". The rows
 * come from an Abwesenheit query restricted to the controller's current business object and sorted
 * newest first. A button at the bottom calls the controller's printDetailData.
 */
package dan.bewegungsdaten.bewohner.dialogs;

import dan.bewegungsdaten.bewohner.BewohnerController;
import dan.controlling.basic.BasicController;
import dan.controlling.basic.detaildata.BasicTablePanelColumnDef;
import dan.controlling.basic.detaildata.BasicTablePanelColumnDefAdapter;
import dan.controlling.basic.dialog.BasicOldHistorieDialog;
import dan.database.QueryDefinition;
import dan.gui.GUIFactory;
import dan.stammdaten.businessObjects.Abwesenheit;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.BusinessObjectUtil;

import java.awt.BorderLayout;
import java.awt.Window;
import java.util.ArrayList;

/**
 * Historie aller Abwesenheiten des Bewohners (auch der stornierten); für die gewählte kann die
 * Änderungsmeldung gedruckt werden.
 */
public class BewohnerAbwesenheitenHistorieDialog extends BasicOldHistorieDialog
{
	public BewohnerAbwesenheitenHistorieDialog(Window pOwner, BasicController pController)
	{
		super(pOwner, pController, BewohnerController.getResources(), BewohnerController.getResources().getString("dialog.abwesenheitshistorie"));
		// The button goes into the SOUTH region of the content pane, and its handler calls
		// controller.printDetailData at click time, not at construction.
		getWindow().getContentPane().add(GUIFactory.getButtonText(true, BewohnerController.getResources().getString("button.aenderungsmeldung"),
			pE -> controller.printDetailData()), BorderLayout.SOUTH);
	}

	protected ArrayList<BasicTablePanelColumnDef> buildColumns()
	{
		ArrayList<BasicTablePanelColumnDef> lSpalten = new ArrayList<BasicTablePanelColumnDef>();
		// Each pair is the column name, which is also the key for reading the row's value,
		// followed by the resource key for the header.
		String[][] lDefinition = { { Abwesenheit.ABWE_VON, "label.abwesendVon" }, { Abwesenheit.ABWE_BIS, "label.abwesendBis" },
			{ Abwesenheit.ABWE_GRUND, "label.abwesenheitsgrund" }, { Abwesenheit.ABWE_STORNIERT_KZ, "label.storniert" } };
		for (String[] lSpalte : lDefinition)
		{
			// Every column is 150 wide and typed String, the dates included.
			lSpalten.add(new BasicTablePanelColumnDefAdapter(150, lSpalte[0], BewohnerController.getResources().getString(lSpalte[1]), String.class,
				(pColDef, pRowObject) -> {
					Object lWert = ((BusinessObject) pRowObject).getValue(pColDef.getName());
					// Boolean values become "ja" or "nein", so a cancelled absence shows "ja"
					// under storniert. Every other value, null included, is passed on unchanged.
					return lWert instanceof Boolean ? (((Boolean) lWert).booleanValue() ? "ja" : "nein") : lWert;
				}));
		}
		return lSpalten;
	}

	protected ArrayList<? extends BusinessObject> queryHistorie() throws Exception
	{
		QueryDefinition lQuery = new QueryDefinition(Abwesenheit.class);
		// formatWhereLong is given the current business object itself, not an extracted id.
		lQuery.setWhereClause(BusinessObjectUtil.getFormat().formatWhereLong(Abwesenheit.ABWE_PERSCLIENT_ID, controller.getCurrentBusinessObject()));
		// Sorted by start date, latest first.
		lQuery.setOrderByClause(" ORDER BY " + Abwesenheit.ABWE_VON + " DESC");
		return lQuery.executeQuery(controller.getDanConnection());
	}
}
