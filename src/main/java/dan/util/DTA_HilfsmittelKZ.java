/*
 * Two fixed aid indicators, each pairing a two-digit key with a label. The private constructor
 * keeps the two constants the only instances, and ALLE holds them in order for getValues and the
 * combo box.
 */
package dan.util;

import java.util.Arrays;
import java.util.List;

import javax.swing.ComboBoxModel;

import dan.gui.comboBox.DanMutableComboBoxModel;

/**
 * Kennzeichen Hilfsmittel im Datenträgeraustausch (§ 302 SGB V) für Versorgungspauschalen: 08 Vergütungspauschale,
 * 09 Folgevergütungspauschale. Gespeichert wird der Schlüssel als Text.
 */
public class DTA_HilfsmittelKZ
{
	public static final DTA_HilfsmittelKZ KZ_08 = new DTA_HilfsmittelKZ("08", "Verg\u00fctungspauschale");
	public static final DTA_HilfsmittelKZ KZ_09 = new DTA_HilfsmittelKZ("09", "Folgeverg\u00fctungspauschale");

	/**
	 * Fixed-size list from Arrays.asList, returned directly by getValues, so callers cannot add or
	 * remove elements.
	 */
	private static final List<DTA_HilfsmittelKZ> ALLE = Arrays.asList(KZ_08, KZ_09);

	private final String iSchluessel;
	private final String iBezeichnung;

	private DTA_HilfsmittelKZ(String pSchluessel, String pBezeichnung)
	{
		iSchluessel = pSchluessel;
		iBezeichnung = pBezeichnung;
	}

	public String getSchluessel()
	{
		return iSchluessel;
	}

	public String getBezeichnung()
	{
		return iBezeichnung;
	}

	/** @return alle Kennzeichen */
	public static List<DTA_HilfsmittelKZ> getValues()
	{
		return ALLE;
	}

	/** @return Auswahlliste aller Kennzeichen mit leerem Eintrag */
	public static ComboBoxModel<Object> getComboBoxModel()
	{
		// Anonymous model with no controller and a null value allowed. Each requery runs the base
		// requery and then adds both indicators.
		DanMutableComboBoxModel lModel = new DanMutableComboBoxModel(null, true, false)
		{
			private static final long serialVersionUID = 1L;

			@Override
			protected void requeryInternal()
			{
				reDoBaseRequery();
				addAllElements(ALLE);
			}
		};
		// Filled once before returning, so callers get a model that already holds its entries.
		lModel.requery();
		return lModel;
	}

	@Override
	public String toString()
	{
		// For example, KZ_08 prints as "08, Vergütungspauschale".
		return iSchluessel + ", " + iBezeichnung;
	}
}
