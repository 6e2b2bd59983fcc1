/*
 * Two-valued client setting for how billing treats an absence that has not ended yet, stored by
 * numeric tag. getComboBoxModel offers both constants in a combo box model, and each requery
 * refills it from the fixed list.
 */
package dan.util;

import java.util.Arrays;
import java.util.List;

import javax.swing.ComboBoxModel;

import dan.gui.comboBox.DanMutableComboBoxModel;

/**
 * Wie der Rechnungslauf eine noch offene (nicht beendete) Abwesenheit abrechnet (Einstellung des Mandanten).
 */
public class OffeneAbwesenheitsBehandlung extends UtilLongTypAdapter
{
	private static final long serialVersionUID = 1L;

	public static final OffeneAbwesenheitsBehandlung BIS_MONATSENDE = new OffeneAbwesenheitsBehandlung(1L,
			"als abwesend bis Monatsende abrechnen");
	public static final OffeneAbwesenheitsBehandlung NICHT_BERUECKSICHTIGEN = new OffeneAbwesenheitsBehandlung(2L,
			"erst nach Ende der Abwesenheit abrechnen");

	/**
	 * Fixed order in which the two choices appear in the combo box.
	 */
	private static final List<OffeneAbwesenheitsBehandlung> ALLE = Arrays.asList(BIS_MONATSENDE, NICHT_BERUECKSICHTIGEN);

	private OffeneAbwesenheitsBehandlung(Long pDatabaseTag, String pDisplayText)
	{
		super(OffeneAbwesenheitsBehandlung.class, pDatabaseTag, pDisplayText);
	}

	/** @return Auswahlliste aller Behandlungen mit leerem Eintrag */
	public static ComboBoxModel<Object> getComboBoxModel()
	{
		// The anonymous subclass defines what a requery loads. Requery is called once before
		// returning, so the caller receives a model that is already filled.
		DanMutableComboBoxModel lModel = new DanMutableComboBoxModel(null, true, false)
		{
			private static final long serialVersionUID = 1L;

			@Override
			protected void requeryInternal()
			{
				// The base requery step runs before the two constants are appended.
				reDoBaseRequery();
				addAllElements(ALLE);
			}
		};
		lModel.requery();
		return lModel;
	}
}
