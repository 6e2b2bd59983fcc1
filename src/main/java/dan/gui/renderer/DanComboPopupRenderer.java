package dan.gui.renderer;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Darstellung der Einträge in der aufgeklappten Liste einer Auswahlliste.
 */
public class DanComboPopupRenderer extends DefaultListCellRenderer
{
	private static final long serialVersionUID = 1L;

	/**
	 * Text eines Eintrags in der Liste.
	 */
	protected String getTextForList(Object pValue)
	{
		return pValue == null ? "" : pValue.toString();
	}

	@Override
	public Component getListCellRendererComponent(JList<?> pList, Object pValue, int pIndex, boolean pSelected, boolean pFocus)
	{
		return super.getListCellRendererComponent(pList, pValue == null ? "" : getTextForList(pValue), pIndex, pSelected, pFocus);
	}
}
