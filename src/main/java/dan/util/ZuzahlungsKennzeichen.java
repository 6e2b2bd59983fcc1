/*
 * Defines the two fixed co-payment codes of a resident as constants, each with a database tag and
 * a display text, tests whether a code means a co-payment is owed, and builds a combo box model
 * that lists both codes.
 */
package dan.util;

import java.util.Arrays;
import java.util.List;

import javax.swing.ComboBoxModel;

import dan.gui.comboBox.DanMutableComboBoxModel;

/**
 * Zuzahlungskennzeichen eines Bewohners gegenüber der Krankenkasse (Inkontinenzversorgung).
 */
public class ZuzahlungsKennzeichen extends UtilStringTypAdapter
{
	private static final long serialVersionUID = 1L;

	public static final ZuzahlungsKennzeichen ZUZAHLUNGSPFLICHTIG = new ZuzahlungsKennzeichen("1", "zuzahlungspflichtig");
	public static final ZuzahlungsKennzeichen ZUZAHLUNGSBEFREIT = new ZuzahlungsKennzeichen("2", "von der Zuzahlung befreit");

	/**
	 * Sets the order of the choices in the combo box; the list from Arrays.asList cannot grow or
	 * shrink.
	 */
	private static final List<ZuzahlungsKennzeichen> ALLE = Arrays.asList(ZUZAHLUNGSPFLICHTIG, ZUZAHLUNGSBEFREIT);

	private ZuzahlungsKennzeichen(String pDatabaseTag, String pDisplayText)
	{
		super(ZuzahlungsKennzeichen.class, pDatabaseTag, pDisplayText);
	}

	/** @return true, wenn für das Kennzeichen eine Zuzahlung zu leisten ist */
	public static boolean isZuzahlungspflichtKZ(ZuzahlungsKennzeichen pKennzeichen)
	{
		// Calling equals on the constant, not on the argument, means a null argument is never
		// dereferenced here.
		return ZUZAHLUNGSPFLICHTIG.equals(pKennzeichen);
	}

	/** @return Auswahlliste aller Kennzeichen mit leerem Eintrag */
	public static ComboBoxModel<Object> getComboBoxModel()
	{
		DanMutableComboBoxModel lModel = new DanMutableComboBoxModel(null, true, false)
		{
			private static final long serialVersionUID = 1L;

			@Override
			protected void requeryInternal()
			{
				// The base requery runs before both codes are added in the order of ALLE.
				reDoBaseRequery();
				addAllElements(ALLE);
			}
		};
		// Fills the model once before it is handed out.
		lModel.requery();
		return lModel;
	}
}
