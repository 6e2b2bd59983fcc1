/*
 * Shows row objects in a JTable whose columns come from column definitions. The inner model asks
 * each definition for its title and for a row object's value, and the renderer colours cells
 * through getModelColorForeground. Subclasses supply the rows by overriding getModelData;
 * updateModel stores them, refreshes the table and restores the selection. Selection changes,
 * updatePanel and updateModel all end in updateStornoButton, which enables the button panel's
 * buttons. Those buttons call back into deleteCurrentObject, stornoCurrentObject and
 * printDetailData. doJbInit must run after construction to lay out the panel and apply saved
 * column widths.
 */
package dan.controlling.basic.detaildata;

import dan.application.Application;
import dan.controlling.AbstractController;
import dan.controlling.basic.BasicController;
import dan.controlling.basic.BasicPanel;
import dan.gui.DanGUIElementSettings;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.TransactionHandler;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Tabelle der Detail-Objekte eines Registers mit frei definierten Spalten ({@link BasicTablePanelColumnDef}).
 * Die Zeilen liefert {@link #getModelData()}; {@link #updateModel()} liest sie neu. Ein Doppelklick ruft
 * {@link #actionOnDoubleClick(int, int, Object)}, wenn Mausklicks aktiviert sind.
 */
public class BasicTablePanelWithColumns extends BasicPanel
{
	private static final long serialVersionUID = 1L;

	/** die Spalten */
	protected final ArrayList<BasicTablePanelColumnDef> iColumnList;

	private final String iTitel;
	private final JTable iTable;
	private final Modell iModell = new Modell();
	/**
	 * Row objects in model order, so a model row index is a direct index into this list;
	 * updateModel replaces the whole list.
	 */
	private ArrayList iDaten = new ArrayList();
	private BasicTablePanelButtonPanel iButtonPanel;
	/**
	 * Off by default: double clicks do nothing until setMouseClickActivated(true).
	 */
	private boolean iMouseClickActivated;
	/**
	 * Edit mode from the last updatePanel call; while false, delete and storno stay disabled.
	 */
	private boolean iModify;

	/**
	 * @param pTitel Titel des Rahmens, null ohne
	 */
	public BasicTablePanelWithColumns(BasicController pController, ResourceBundle pResources, String pTitel, ArrayList<BasicTablePanelColumnDef> pColumns)
	{
		super(pController, pResources);
		iTitel = pTitel;
		iColumnList = pColumns;
		iTable = new JTable(iModell);
		iTable.setName("LOCAL_TABELLE");
		iTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Auto-resize is off so each column keeps the width set in doJbInit; the scroll pane then
		// scrolls horizontally instead of squeezing columns.
		iTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		iTable.setDefaultRenderer(Object.class, new Renderer());
		iTable.getSelectionModel().addListSelectionListener(pEvent -> {
			// Reacts only once the selection has settled, not for every intermediate event while
			// the mouse is dragged.
			if (!pEvent.getValueIsAdjusting())
			{
				updateAfterRowChangeGuiFollowUp();
			}
		});
		iTable.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent pEvent)
			{
				int lZeile = iTable.rowAtPoint(pEvent.getPoint());
				int lSpalte = iTable.columnAtPoint(pEvent.getPoint());
				// rowAtPoint and columnAtPoint return -1 outside the cells, for example below the
				// last row, so such clicks are ignored. The column and the row object are
				// converted to model indices because columns can be moved in the view.
				if (iMouseClickActivated && pEvent.getClickCount() == 2 && lZeile >= 0 && lSpalte >= 0)
				{
					actionOnDoubleClick(lZeile, iTable.convertColumnIndexToModel(lSpalte), getObjectForRow(iTable.convertRowIndexToModel(lZeile)));
				}
			}
		});
		iButtonPanel = new BasicTablePanelButtonPanel(this);
	}

	/**
	 * Baut das Panel auf: Schaltflächen oben, Tabelle darunter.
	 */
	public void doJbInit()
	{
		setLayout(new BorderLayout());
		if (iTitel != null)
		{
			setBorder(BorderFactory.createTitledBorder(iTitel));
		}
		// Spaltenbreiten, die der Benutzer gezogen hat, gelten wieder; beim Abmelden werden sie gespeichert
		DanGUIElementSettings lGespeichert = Application.getModifiedGUISetting(getClass().getName());
		DanGUIElementSettings lSettings = lGespeichert != null ? lGespeichert : new DanGUIElementSettings(getClass().getName());
		// Relies on the column model holding one TableColumn per definition in model order, as the
		// JTable creates them from the model's column count.
		for (int i = 0; i < iColumnList.size(); i++)
		{
			TableColumn lSpalte = iTable.getColumnModel().getColumn(i);
			String lSchluessel = iColumnList.get(i).getName();
			// A stored width wins over the definition's default: a stored "120" gives 120 even if
			// getWidth returns 60. Widths are keyed by column name under the panel's class name,
			// so each subclass keeps its own set.
			String lBreite = lSettings.getValue(lSchluessel);
			lSpalte.setPreferredWidth(lBreite != null ? Integer.parseInt(lBreite) : iColumnList.get(i).getWidth());
			lSpalte.addPropertyChangeListener(pEvent -> {
				// Records only widths the user drags, because only then is this column the
				// header's resizing column.
				if ("width".equals(pEvent.getPropertyName()) && iTable.getTableHeader().getResizingColumn() == lSpalte)
				{
					lSettings.setValue(lSchluessel, String.valueOf(lSpalte.getWidth()));
				}
			});
		}
		add(iButtonPanel, BorderLayout.NORTH);
		add(new JScrollPane(iTable), BorderLayout.CENTER);
	}

	public BasicTablePanelButtonPanel getButtonPanel()
	{
		return iButtonPanel;
	}

	public void setMouseClickActivated(boolean pActivated)
	{
		iMouseClickActivated = pActivated;
	}

	public JTable getDanTable()
	{
		return iTable;
	}

	/**
	 * Die Zeilen der Tabelle.
	 */
	public ArrayList getModelData() throws Exception
	{
		// Default has no rows; subclasses override this to deliver the row objects, and
		// updateModel handles any exception.
		return new ArrayList();
	}

	/**
	 * Liest die Zeilen neu; die gewählte bleibt gewählt, wenn es sie noch gibt.
	 */
	public void updateModel()
	{
		// The selected object is taken before the list is replaced and found again with indexOf,
		// that is by equals, so a reloaded equal object is selected again.
		Object lAlt = getCurrentObject();
		try
		{
			iDaten = getModelData();
		}
		catch (Exception pEx)
		{
			// On failure the table shows no rows instead of stale ones, and the error is reported.
			iDaten = new ArrayList();
			controller.findAndShowErrorMessage(pEx);
		}
		// Notifying a full data change clears the JTable's selection, which is why it is restored
		// below.
		iModell.fireTableDataChanged();
		int lIndex = lAlt == null ? -1 : iDaten.indexOf(lAlt);
		if (lIndex >= 0)
		{
			int lZeile = iTable.convertRowIndexToView(lIndex);
			iTable.setRowSelectionInterval(lZeile, lZeile);
		}
		// Also runs when nothing is selected, so the print button reflects whether any rows exist.
		updateStornoButton();
	}

	public int getModelRowCount()
	{
		return iDaten.size();
	}

	public Object getObjectForRow(int pRow)
	{
		// Out-of-range indices, including -1, yield null instead of throwing.
		return pRow >= 0 && pRow < iDaten.size() ? iDaten.get(pRow) : null;
	}

	public ArrayList<BusinessObject> getAllObjects()
	{
		ArrayList<BusinessObject> lListe = new ArrayList<BusinessObject>();
		// Rows that are not BusinessObjects are skipped, so the result can be shorter than
		// getModelRowCount.
		for (Object lObject : iDaten)
		{
			if (lObject instanceof BusinessObject)
			{
				lListe.add((BusinessObject)lObject);
			}
		}
		return lListe;
	}

	/**
	 * @return das Objekt der gewählten Zeile
	 */
	public Object getCurrentObject()
	{
		int lZeile = iTable.getSelectedRow();
		return lZeile < 0 ? null : getObjectForRow(iTable.convertRowIndexToModel(lZeile));
	}

	@Override
	public BusinessObject getCurrentDetailData()
	{
		Object lObject = getCurrentObject();
		return lObject instanceof BusinessObject ? (BusinessObject)lObject : null;
	}

	/**
	 * Schriftfarbe einer Zelle; null: die normale.
	 */
	public Color getModelColorForeground(int pRowNr, int pColumnNr)
	{
		return null;
	}

	/**
	 * Nach dem Wechsel der gewählten Zeile.
	 */
	public void updateAfterRowChangeGuiFollowUp()
	{
		updateStornoButton();
	}

	/**
	 * Doppelklick auf eine Zelle.
	 */
	public void actionOnDoubleClick(int pRowNr, int pColumnNr, Object pObject)
	{
		// pColumnNr must be a model index; the mouse listener converts it before calling.
		BasicTablePanelActionOnDoubleClick lAction = iColumnList.get(pColumnNr).getActionOnDoubleClick();
		if (lAction != null)
		{
			lAction.actionOnDoubleClick(iTable, this, pObject);
		}
	}

	@Override
	public void updatePanel(boolean pModify)
	{
		super.updatePanel(pModify);
		iModify = pModify;
		updateStornoButton();
	}

	/**
	 * Löschen bzw. Stornieren ist möglich, wenn eine gespeicherte (nicht stornierte) Zeile gewählt ist.
	 */
	public void updateStornoButton()
	{
		BusinessObject lObject = getCurrentDetailData();
		// Requires edit mode and a saved object (non-null id). In storno mode the object must also
		// have the storno flag column and not be cancelled already, so a saved row whose flag is
		// TRUE disables the button. Print is enabled whenever there are rows.
		boolean lMoeglich = iModify && lObject != null && lObject.getId() != null
				&& (!iButtonPanel.isStorniere() || BasicTablePanelColumnDefStornierbar.isStornierbar(lObject) && !BasicTablePanelColumnDefStornierbar.isStorniert(lObject));
		iButtonPanel.updateButtons(lMoeglich, !iDaten.isEmpty());
	}

	void deleteCurrentObject()
	{
		BusinessObject lObject = getCurrentDetailData();
		// The table is reloaded only if the controller reports that the deletion went through.
		if (lObject != null && controller.deleteDetailData(lObject))
		{
			updateModel();
		}
	}

	/**
	 * Storniert die gewählte Zeile nach Angabe eines Grundes.
	 */
	void stornoCurrentObject()
	{
		BusinessObject lObject = getCurrentDetailData();
		// Nothing happens without a selected BusinessObject or when the controller's
		// checkSaveAndContinue returns false.
		if (lObject == null || !controller.checkSaveAndContinue())
		{
			return;
		}
		String lGrund = JOptionPane.showInputDialog(controller.getBasicWindow(), "Grund der Stornierung:", "Stornieren", JOptionPane.QUESTION_MESSAGE);
		// Null means the input dialog was cancelled; an empty reason is accepted and still cancels
		// the row.
		if (lGrund == null)
		{
			return;
		}
		try
		{
			String lAlias = lObject.getMyTableDescription().getAlias();
			// The flag is set to TRUE on a clone, and the reason is set only if the table has that
			// column. After saving, the controller refreshes and the table reloads, so the row
			// shows as cancelled.
			BusinessObject lStorno = (BusinessObject)lObject.clone();
			lStorno.setValue(lAlias + BasicTablePanelColumnDefStornierbar.STORNIERT_KZ, Boolean.TRUE);
			if (lObject.getMyTableDescription().getColumn(lAlias + BasicTablePanelColumnDefStornierbar.STORNOGRUND) != null)
			{
				lStorno.setValue(lAlias + BasicTablePanelColumnDefStornierbar.STORNOGRUND, lGrund);
			}
			TransactionHandler.save(lStorno);
			controller.refreshBusinessObject();
			updateModel();
		}
		catch (Exception pEx)
		{
			controller.findAndShowErrorMessage(pEx);
		}
	}

	@Override
	public void printDetailData()
	{
		AbstractController.showInformationMessageBox("F\u00fcr diese Tabelle gibt es keinen Ausdruck.", controller.getBasicWindow());
	}

	private class Modell extends AbstractTableModel
	{
		private static final long serialVersionUID = 1L;

		public int getRowCount()
		{
			return iDaten.size();
		}

		public int getColumnCount()
		{
			return iColumnList.size();
		}

		@Override
		public String getColumnName(int pColumn)
		{
			return iColumnList.get(pColumn).getTitle();
		}

		public Object getValueAt(int pRow, int pColumn)
		{
			// Each cell value comes from the column definition applied to the row object, with
			// pRow being a model index.
			return iColumnList.get(pColumn).getValue(iDaten.get(pRow));
		}
	}

	private class Renderer extends DefaultTableCellRenderer
	{
		private static final long serialVersionUID = 1L;

		@Override
		public Component getTableCellRendererComponent(JTable pTable, Object pValue, boolean pSelected, boolean pFocus, int pRow, int pColumn)
		{
			Component lComponent = super.getTableCellRendererComponent(pTable, pValue, pSelected, pFocus, pRow, pColumn);
			// Selected cells keep the selection colour. Other cells take their colour from
			// getModelColorForeground, or the table default when it returns null, which resets
			// colours left on the reused renderer by earlier cells.
			if (!pSelected)
			{
				Color lFarbe = getModelColorForeground(pTable.convertRowIndexToModel(pRow), pTable.convertColumnIndexToModel(pColumn));
				lComponent.setForeground(lFarbe != null ? lFarbe : pTable.getForeground());
			}
			return lComponent;
		}
	}
}
