package dan.gui.comboBox;

import dan.gui.DanEditElement;
import dan.gui.renderer.DanComboPopupRenderer;
import dan.gui.renderer.textfield.DanTextFieldRenderer;
import dan.stammdaten.businessObjects.BusinessObject;

import java.awt.Component;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Auswahlliste der Masken. Mit einem {@link DanMutableComboBoxModel} wird die Liste beim Aufklappen neu
 * abgefragt. Der leere Eintrag und der Eintrag zur Neuerfassung sind keine Werte: für sie liefert
 * {@link #getSelectedObject()} null.
 */
public class DanComboBox2 extends JComboBox<Object> implements DanEditElement
{
	private static final long serialVersionUID = 1L;

	private DanComboPopupRenderer iPopupRenderer;
	private DanTextFieldRenderer iTextFieldRenderer;

	public DanComboBox2(ComboBoxModel<Object> pModel)
	{
		super(pModel);
		setRenderer(new DefaultListCellRenderer()
		{
			private static final long serialVersionUID = 1L;

			@Override
			public Component getListCellRendererComponent(JList<?> pList, Object pValue, int pIndex, boolean pSelected, boolean pFocus)
			{
				if (pIndex < 0 && iTextFieldRenderer != null && !isNullWert(pValue))
				{
					return super.getListCellRendererComponent(pList, iTextFieldRenderer.getValue(pValue), pIndex, pSelected, pFocus);
				}
				if (iPopupRenderer != null && !isNullWert(pValue))
				{
					return iPopupRenderer.getListCellRendererComponent(pList, pValue, pIndex, pSelected, pFocus);
				}
				return super.getListCellRendererComponent(pList, pValue, pIndex, pSelected, pFocus);
			}
		});
		addPopupMenuListener(new PopupMenuListener()
		{
			@Override
			public void popupMenuWillBecomeVisible(PopupMenuEvent pEvent)
			{
				if (getDanModel() != null)
				{
					getDanModel().requery();
				}
			}

			@Override
			public void popupMenuWillBecomeInvisible(PopupMenuEvent pEvent)
			{
			}

			@Override
			public void popupMenuCanceled(PopupMenuEvent pEvent)
			{
			}
		});
	}

	/**
	 * Das Modell, wenn es ein {@link DanMutableComboBoxModel} ist, sonst null.
	 */
	public DanMutableComboBoxModel getDanModel()
	{
		return getModel() instanceof DanMutableComboBoxModel ? (DanMutableComboBoxModel)getModel() : null;
	}

	public void setPopupRenderer(DanComboPopupRenderer pRenderer)
	{
		iPopupRenderer = pRenderer;
	}

	public void setTextFieldRenderer(DanTextFieldRenderer pRenderer)
	{
		iTextFieldRenderer = pRenderer;
	}

	private boolean isNullWert(Object pItem)
	{
		return pItem == null || DanMutableComboBoxModel.NULL_WERT.equals(pItem);
	}

	/**
	 * Ist kein Wert gewählt (leerer Eintrag)?
	 */
	public boolean isNullWert()
	{
		return isNullWert(getSelectedItem());
	}

	public void setSelectedNullWert()
	{
		setSelectedItem(null);
	}

	/**
	 * Wählt den Eintrag; null wählt den leeren Eintrag.
	 */
	@Override
	public void setSelectedItem(Object pItem)
	{
		if (pItem == null && getDanModel() != null && getDanModel().isNullWertErlaubt())
		{
			setSelectedItem(DanMutableComboBoxModel.NULL_WERT);
		}
		else if (pItem != null && !isEditable() && !isInListe(pItem))
		{
			// auch ein Wert, der nicht in der Liste steht, wird gewählt und angezeigt (JComboBox übergeht ihn sonst)
			setEditable(true);
			super.setSelectedItem(pItem);
			setEditable(false);
		}
		else
		{
			super.setSelectedItem(pItem);
		}
	}

	private boolean isInListe(Object pItem)
	{
		for (int i = 0; i < getModel().getSize(); i++)
		{
			if (pItem.equals(getModel().getElementAt(i)))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Der gewählte Wert; null beim leeren Eintrag und beim Eintrag zur Neuerfassung.
	 */
	public Object getSelectedObject()
	{
		Object lItem = getSelectedItem();
		if (getDanModel() != null ? getDanModel().isStandardEintrag(lItem) : isNullWert(lItem))
		{
			return null;
		}
		return lItem;
	}

	public Object getSelectedItemFull()
	{
		return getSelectedObject();
	}

	/**
	 * Der gewählte Wert, wenn er ein Business-Object ist, sonst null.
	 */
	public BusinessObject getSelectedBusinessObject()
	{
		Object lItem = getSelectedObject();
		return lItem instanceof BusinessObject ? (BusinessObject)lItem : null;
	}

	public BusinessObject getSelectedBOItemFull()
	{
		return getSelectedBusinessObject();
	}

	@Override
	public Object getPreferredValue()
	{
		return getSelectedObject();
	}

	@Override
	public void setPreferredValue(Object pValue)
	{
		setSelectedItem(pValue);
	}

	@Override
	public void clearValue()
	{
		setSelectedItem(null);
	}
}
