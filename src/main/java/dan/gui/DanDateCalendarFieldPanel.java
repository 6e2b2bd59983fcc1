/*
 * A date input made of a text field and a button that opens a spinner dialog. getDate parses the
 * text against several formats and returns null for an empty field. getPreferredValue also turns
 * text that cannot be parsed into null. Enabling, naming, focus and the listeners are passed on to
 * the inner text field, so the panel behaves like a single field.
 */
package dan.gui;

import dan.exceptionHandling.DanDateException;
import dan.util.DanDate;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;

/**
 * Datumsfeld (TT.MM.JJJJ) mit Kalender-Schaltfläche.
 */
public class DanDateCalendarFieldPanel extends JPanel implements DanEditElement
{
	private static final long serialVersionUID = 1L;

	/**
	 * The first format is used for all output. All formats are tried in order for input, and the
	 * first one that matches the whole text wins.
	 */
	private static final String[] FORMATE = { "dd.MM.yyyy", "d.M.yyyy", "dd.MM.yy", "ddMMyyyy", "ddMMyy" };

	private final DanTextField iTextField = new DanTextField();
	private final JButton iKalender = new JButton("...");

	public DanDateCalendarFieldPanel()
	{
		super(new BorderLayout());
		add(iTextField, BorderLayout.CENTER);
		add(iKalender, BorderLayout.EAST);
		iKalender.setMargin(new java.awt.Insets(0, 2, 0, 2));
		iKalender.setPreferredSize(new Dimension(GUIFactory.STANDARD_FIELD_HEIGHT, GUIFactory.STANDARD_FIELD_HEIGHT));
		iKalender.setToolTipText("Kalender");
		iKalender.addActionListener(pEvent -> waehleDatum());
	}

	private void waehleDatum()
	{
		Date lStart;
		try
		{
			DanDate lDatum = getDate();
			// The dialog starts at the entered date, or at today when the field is empty or its
			// text is not a valid date.
			lStart = lDatum != null ? lDatum.getDate() : new Date();
		}
		catch (DanDateException pEx)
		{
			lStart = new Date();
		}
		JSpinner lSpinner = new JSpinner(new SpinnerDateModel(lStart, null, null, java.util.Calendar.DAY_OF_MONTH));
		lSpinner.setEditor(new JSpinner.DateEditor(lSpinner, FORMATE[0]));
		// The field only changes on OK. The chosen date is written in the first format, and then
		// meldeAenderung is called on the field.
		if (JOptionPane.showConfirmDialog(this, lSpinner, "Datum wählen", JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION)
		{
			iTextField.setText(new SimpleDateFormat(FORMATE[0]).format((Date)lSpinner.getValue()));
			iTextField.meldeAenderung();
		}
	}

	/**
	 * Das eingegebene Datum oder null bei leerem Feld.
	 *
	 * @throws DanDateException wenn der Text kein gültiges Datum ist
	 */
	public DanDate getDate() throws DanDateException
	{
		String lText = iTextField.getText().trim();
		if (lText.isEmpty())
		{
			return null;
		}
		for (String lFormat : FORMATE)
		{
			// Turning "yyyy" into "yy" lets one pattern accept both year forms. SimpleDateFormat
			// reads a four-digit year literally. A two-digit year is placed within 80 years before
			// and 20 years after the time the parser is created, so "01.02.24" becomes 01.02.2024.
			SimpleDateFormat lParser = new SimpleDateFormat(lFormat.replace("yyyy", "yy"));
			// Strict parsing rejects impossible dates such as 31.02.2024 instead of rolling them
			// over into March.
			lParser.setLenient(false);
			ParsePosition lPosition = new ParsePosition(0);
			Date lDatum = lParser.parse(lText, lPosition);
			// Requiring the parse to reach the end of the text rejects trailing characters. For
			// example, "01.02.2024x" matches none of the formats.
			if (lDatum != null && lPosition.getIndex() == lText.length())
			{
				return new DanDate(lDatum.getTime());
			}
		}
		throw new DanDateException("\"" + lText + "\" ist kein gültiges Datum (TT.MM.JJJJ).");
	}

	public void setDate(DanDate pDatum)
	{
		iTextField.setText(pDatum == null ? "" : new SimpleDateFormat(FORMATE[0]).format(pDatum.getDate()));
	}

	public void setText(String pText)
	{
		iTextField.setText(pText);
	}

	@Override
	public Object getPreferredValue()
	{
		try
		{
			return getDate();
		}
		catch (DanDateException pEx)
		{
			// Invalid text yields null, so the form cannot tell it apart from an empty field.
			return null;
		}
	}

	@Override
	public void setPreferredValue(Object pValue)
	{
		// Any value that is not null must be a DanDate; other types fail the cast.
		setDate((DanDate)pValue);
	}

	@Override
	public void clearValue()
	{
		iTextField.setText("");
	}

	@Override
	public void addActionListener(ActionListener pListener)
	{
		iTextField.addActionListener(pListener);
	}

	@Override
	public synchronized void addFocusListener(FocusListener pListener)
	{
		super.addFocusListener(pListener);
		// The super constructor can call this before the field initialisers have run, while
		// iTextField is still null.
		if (iTextField != null)
		{
			iTextField.addFocusListener(pListener);
		}
	}

	@Override
	public void setEnabled(boolean pEnabled)
	{
		super.setEnabled(pEnabled);
		iTextField.setEnabled(pEnabled);
		iKalender.setEnabled(pEnabled);
	}

	@Override
	public void setName(String pName)
	{
		super.setName(pName);
		iTextField.setName(pName);
	}

	@Override
	public void requestFocus()
	{
		iTextField.requestFocus();
	}
}
