/*
 * Lets the user pick a month and year, and optionally a day, and turns the choice into a DanDate
 * at midnight of that day, or of the first of the month when the day list is hidden. Calls to
 * setDate raise iSetzen, so the changes they make stay silent. User edits in any of the three
 * controls go through melde to the registered ActionListeners. When null is allowed, a blank first
 * month entry stands for no date.
 */
package dan.gui.filterpanel;

import dan.controlling.basic.BasicController;
import dan.gui.DanEditElement;
import dan.util.DanDate;
import dan.util.Uhr;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.EventListenerList;

/**
 * Auswahl von Monat und Jahr (mit {@link #activateDayField(boolean)} auch des Tages). Das Datum ist der erste
 * des Monats bzw. der gewählte Tag; mit {@link #setAllowNull(boolean)} kann die Auswahl leer sein.
 */
public class DanMonthYearFilterPanel extends JPanel implements DanEditElement
{
	private static final long serialVersionUID = 1L;

	/**
	 * The index in this array equals the zero-based Calendar month, which both getDate and setDate
	 * rely on.
	 */
	private static final String[] MONATE = { "Januar", "Februar", "März", "April", "Mai", "Juni", "Juli", "August",
			"September", "Oktober", "November", "Dezember" };
	private static final String LEER = " ";

	private final BasicController iController;
	private final JComboBox<String> iTag = new JComboBox<String>();
	private final JComboBox<String> iMonat = new JComboBox<String>();
	/**
	 * Years run from 1900 to 2999 in steps of one; setDate in the constructor replaces the start
	 * value.
	 */
	private final JSpinner iJahr = new JSpinner(new SpinnerNumberModel(2000, 1900, 2999, 1));
	private final EventListenerList iListener = new EventListenerList();
	private boolean iAllowNull;
	/**
	 * This flag is raised while setDate writes the controls, so melde swallows the events those
	 * writes cause.
	 */
	private boolean iSetzen;

	public DanMonthYearFilterPanel(BasicController pController)
	{
		this(pController, Uhr.getTime());
	}

	public DanMonthYearFilterPanel(BasicController pController, DanDate pDatum)
	{
		super(new FlowLayout(FlowLayout.LEFT, 2, 0));
		iController = pController;
		for (int i = 1; i <= 31; i++)
		{
			iTag.addItem(String.valueOf(i));
		}
		for (String lMonat : MONATE)
		{
			iMonat.addItem(lMonat);
		}
		iJahr.setEditor(new JSpinner.NumberEditor(iJahr, "0"));
		iTag.setVisible(false);
		add(iTag);
		add(iMonat);
		add(iJahr);
		iTag.addActionListener(pEvent -> melde());
		iMonat.addActionListener(pEvent -> melde());
		iJahr.addChangeListener(pEvent -> melde());
		setDate(pDatum);
	}

	public void setAllowNull(boolean pAllowNull)
	{
		iAllowNull = pAllowNull;
		// The check on the first item keeps repeated calls from adding a second blank entry. This
		// selection is not guarded by iSetzen, so it reaches melde.
		if (pAllowNull && !LEER.equals(iMonat.getItemAt(0)))
		{
			iMonat.insertItemAt(LEER, 0);
			iMonat.setSelectedItem(LEER);
		}
	}

	public void activateDayField(boolean pActivate)
	{
		iTag.setVisible(pActivate);
	}

	private void melde()
	{
		if (iSetzen)
		{
			return;
		}
		ActionEvent lEvent = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "dateChanged");
		for (ActionListener lListener : iListener.getListeners(ActionListener.class))
		{
			lListener.actionPerformed(lEvent);
		}
	}

	/**
	 * Das gewählte Datum oder null bei leerer Auswahl.
	 */
	public DanDate getDate()
	{
		Object lMonat = iMonat.getSelectedItem();
		if (lMonat == null || LEER.equals(lMonat))
		{
			return null;
		}
		Calendar lKalender = Calendar.getInstance();
		lKalender.clear();
		// Day 1 is set first so that getActualMaximum below measures the chosen month.
		lKalender.set(((Number)iJahr.getValue()).intValue(), java.util.Arrays.asList(MONATE).indexOf(lMonat), 1);
		if (iTag.isVisible())
		{
			// The day is clamped to the length of the month: day 31 in February 2023 gives 28.
			lKalender.set(Calendar.DAY_OF_MONTH, Math.min(iTag.getSelectedIndex() + 1, lKalender.getActualMaximum(Calendar.DAY_OF_MONTH)));
		}
		return new DanDate(lKalender.getTimeInMillis());
	}

	public void setDate(DanDate pDatum)
	{
		iSetzen = true;
		try
		{
			if (pDatum == null)
			{
				// The finally below still clears iSetzen after this early return. When null is not
				// allowed, clearValue calls back into setDate with the current time.
				clearValue();
				return;
			}
			Calendar lKalender = Calendar.getInstance();
			lKalender.setTime(pDatum.getDate());
			// Calendar days start at 1 and list indexes at 0, so day 15 selects index 14.
			iTag.setSelectedIndex(lKalender.get(Calendar.DAY_OF_MONTH) - 1);
			iMonat.setSelectedItem(MONATE[lKalender.get(Calendar.MONTH)]);
			iJahr.setValue(lKalender.get(Calendar.YEAR));
		}
		finally
		{
			iSetzen = false;
		}
	}

	/**
	 * Leert die Auswahl (ohne leere Auswahl: aktueller Monat).
	 */
	@Override
	public void clearValue()
	{
		// When called directly rather than from setDate, this change reaches the listeners through
		// melde.
		if (iAllowNull)
		{
			iMonat.setSelectedItem(LEER);
		}
		else
		{
			setDate(Uhr.getTime());
		}
	}

	@Override
	public void setEnabled(boolean pEnabled)
	{
		super.setEnabled(pEnabled);
		iTag.setEnabled(pEnabled);
		iMonat.setEnabled(pEnabled);
		iJahr.setEnabled(pEnabled);
	}

	@Override
	public void addActionListener(ActionListener pListener)
	{
		iListener.add(ActionListener.class, pListener);
	}

	@Override
	public Object getPreferredValue()
	{
		return getDate();
	}

	@Override
	public void setPreferredValue(Object pValue)
	{
		setDate((DanDate)pValue);
	}
}
