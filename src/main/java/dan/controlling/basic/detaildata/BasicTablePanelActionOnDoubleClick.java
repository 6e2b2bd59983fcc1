package dan.controlling.basic.detaildata;

import javax.swing.JTable;

/**
 * Aktion beim Doppelklick auf eine Zelle einer Spalte.
 */
public interface BasicTablePanelActionOnDoubleClick
{
	void actionOnDoubleClick(JTable pTable, BasicTablePanelWithColumns pPanel, Object pRowObject);
}
