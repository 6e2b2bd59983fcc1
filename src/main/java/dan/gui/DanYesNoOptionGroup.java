/*
 * Panel with a Ja and a Nein radio button whose value is TRUE, FALSE or null. Both buttons share
 * one listener. While no ButtonGroup exists, that listener deselects the other button by hand,
 * then re-sends the event, with the panel as source, to the listeners added through
 * addActionListener. Only user clicks reach those listeners, because setSelected fires no action
 * events. Once switchToButtonGroup has joined the buttons, the group keeps them exclusive, and
 * clearing then needs clearSelection.
 */
package dan.gui;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JToggleButton;
import javax.swing.event.EventListenerList;

/**
 * Auswahl Ja/Nein. Der Wert ist Boolean.TRUE (Ja), Boolean.FALSE (Nein) oder null (keine Auswahl).
 */
public class DanYesNoOptionGroup extends JPanel implements DanEditElement
{
	private static final long serialVersionUID = 1L;

	private final JToggleButton iJa = new JRadioButton("Ja");
	private final JToggleButton iNein = new JRadioButton("Nein");
	private ButtonGroup iGruppe;
	/**
	 * Separate listener list, because the panel has no action listeners of its own.
	 * addActionListener fills it and each button click reads it.
	 */
	private final EventListenerList iListener = new EventListenerList();

	/**
	 * Ja und Nein schließen sich aus.
	 */
	public DanYesNoOptionGroup()
	{
		this(false);
		switchToButtonGroup();
	}

	/**
	 * Ja und Nein als einzelne Schalter, bis {@link #switchToButtonGroup()} sie zu einer Gruppe verbindet; mit
	 * pOhneAuswahl ist zunächst keiner gewählt.
	 */
	public DanYesNoOptionGroup(boolean pOhneAuswahl)
	{
		super(new FlowLayout(FlowLayout.LEFT, 5, 0));
		add(iJa);
		add(iNein);
		ActionListener lWeiter = pEvent -> {
			// Without a group, a second click can also deselect a button, so the value may become
			// null. The other button is cleared only when the clicked one ended up selected.
			if (iGruppe == null && pEvent.getSource() == iJa && iJa.isSelected())
			{
				iNein.setSelected(false);
			}
			else if (iGruppe == null && pEvent.getSource() == iNein && iNein.isSelected())
			{
				iJa.setSelected(false);
			}
			ActionEvent lEvent = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, pEvent.getActionCommand());
			for (ActionListener lListener : iListener.getListeners(ActionListener.class))
			{
				lListener.actionPerformed(lEvent);
			}
		};
		iJa.addActionListener(lWeiter);
		iNein.addActionListener(lWeiter);
		if (!pOhneAuswahl)
		{
			iJa.setSelected(true);
		}
	}

	public void switchToButtonGroup()
	{
		if (iGruppe == null)
		{
			iGruppe = new ButtonGroup();
			iGruppe.add(iJa);
			iGruppe.add(iNein);
		}
	}

	public void setYesButton()
	{
		iJa.setSelected(true);
		iNein.setSelected(false);
	}

	public void setYesButtonLabelText(String pText)
	{
		iJa.setText(pText);
	}

	public void setNoButtonLabelText(String pText)
	{
		iNein.setText(pText);
	}

	public Boolean getValue()
	{
		return iJa.isSelected() ? Boolean.TRUE : iNein.isSelected() ? Boolean.FALSE : null;
	}

	public void setValue(Boolean pValue)
	{
		if (pValue == null)
		{
			clearOptions();
		}
		else
		{
			iJa.setSelected(pValue.booleanValue());
			iNein.setSelected(!pValue.booleanValue());
		}
	}

	/**
	 * Hebt die Auswahl auf.
	 */
	public void clearOptions()
	{
		if (iGruppe != null)
		{
			// A ButtonGroup ignores setSelected(false) on its selected button, so the group
			// selection must be cleared first for the null value to stick.
			iGruppe.clearSelection();
		}
		iJa.setSelected(false);
		iNein.setSelected(false);
	}

	@Override
	public void setEnabled(boolean pEnabled)
	{
		super.setEnabled(pEnabled);
		iJa.setEnabled(pEnabled);
		iNein.setEnabled(pEnabled);
	}

	@Override
	public void addActionListener(ActionListener pListener)
	{
		iListener.add(ActionListener.class, pListener);
	}

	@Override
	public Object getPreferredValue()
	{
		return getValue();
	}

	@Override
	public void setPreferredValue(Object pValue)
	{
		// pValue must be a Boolean or null.
		setValue((Boolean)pValue);
	}

	@Override
	public void clearValue()
	{
		clearOptions();
	}
}
