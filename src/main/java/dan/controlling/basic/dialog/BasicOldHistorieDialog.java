/*
 * Shows the earlier entries of an object in a table inside a dialog of 750 by 400. The subclass
 * supplies the columns and the query. The table is built on the first call to show. Every call to
 * show then reruns queryHistorie through the table model, so each opening shows current data.
 * Before the first show, the row count is 0 and the selected entry is null.
 */
package dan.controlling.basic.dialog;

import dan.controlling.basic.BasicController;
import dan.controlling.basic.detaildata.BasicTablePanelColumnDef;
import dan.controlling.basic.detaildata.BasicTablePanelWithColumns;
import dan.stammdaten.businessObjects.BusinessObject;

import java.awt.BorderLayout;
import java.awt.Window;
import java.util.ArrayList;
import java.util.ResourceBundle;

/**
 * Dialog mit der Historie (den früheren Einträgen) eines Objekts in einer Tabelle. Die Unterklasse liefert die
 * Spalten ({@link #buildColumns()}) und die Einträge ({@link #queryHistorie()}).
 */
public abstract class BasicOldHistorieDialog extends BasicDialog
{
	private final ResourceBundle iResources;
	private BasicTablePanelWithColumns iTabelle;

	public BasicOldHistorieDialog(Window pOwner, BasicController pController, ResourceBundle pResources, String pTitel)
	{
		super(pOwner, pController, pTitel, true);
		iResources = pResources;
		getWindow().getContentPane().setLayout(new BorderLayout());
		getWindow().setSize(750, 400);
	}

	protected abstract ArrayList<BasicTablePanelColumnDef> buildColumns();

	protected abstract ArrayList<? extends BusinessObject> queryHistorie() throws Exception;

	/**
	 * Liest die Einträge und zeigt den Dialog.
	 */
	@Override
	public void show()
	{
		// The table is built only once, so repeated calls to show reuse it and do not add a second
		// table to the content pane.
		if (iTabelle == null)
		{
			iTabelle = new BasicTablePanelWithColumns(controller, iResources, null, buildColumns())
			{
				private static final long serialVersionUID = 1L;

				@Override
				public ArrayList getModelData() throws Exception
				{
					// The table's data source passes straight to the subclass, so each updateModel
					// call below runs queryHistorie again.
					return queryHistorie();
				}
			};
			iTabelle.doJbInit();
			// This hides the table panel's own button bar, so the dialog offers only the list of
			// entries.
			iTabelle.getButtonPanel().setVisible(false);
			getWindow().getContentPane().add(iTabelle, BorderLayout.CENTER);
		}
		// The model is reloaded before super.show, so the rows are current when the window
		// appears.
		iTabelle.updateModel();
		super.show();
	}

	public int getHistoryTableRowCount()
	{
		return iTabelle == null ? 0 : iTabelle.getModelRowCount();
	}

	/**
	 * @return der gewählte Eintrag
	 */
	public BusinessObject getCurrentBusinessObject()
	{
		return iTabelle == null ? null : iTabelle.getCurrentDetailData();
	}

	public BasicTablePanelWithColumns getTabelle()
	{
		return iTabelle;
	}
}
