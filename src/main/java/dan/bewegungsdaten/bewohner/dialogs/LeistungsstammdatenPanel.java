/*
 * Read-only panel that shows the master data of one service as caption and value rows. The
 * constructor builds one caption label and one value label per entry of BESCHRIFTUNGEN.
 * setLeistung fills the value labels in that same order, or clears them all when given null.
 */
package dan.bewegungsdaten.bewohner.dialogs;

import dan.controlling.basic.BasicController;
import dan.controlling.basic.BasicPanel;
import dan.gui.DanLabel;
import dan.gui.GUIFactory;
import dan.stammdaten.businessObjects.Leistung;

import java.util.ResourceBundle;

import javax.swing.BorderFactory;

/**
 * Zeigt die Stammdaten der gewählten Leistung (nur lesend): Nummer, Bezeichnung, Einheit, Art, Kostenträger,
 * Pflegeart, Pflegegrad, Sachkonto, Umsatzsteuer, Rechnungslauf, Zuzahlung, Einzelnachweis und aktueller Preis.
 */
public class LeistungsstammdatenPanel extends BasicPanel
{
	private static final long serialVersionUID = 1L;

	/**
	 * Captions in display order. The value array in setLeistung must list its values in exactly
	 * this order and number.
	 */
	private static final String[] BESCHRIFTUNGEN = { "Nummer", "Bezeichnung", "Einheit", "Leistungstyp", "Kostenträgerart", "Pflegeart",
		"Pflegegrad", "Sachkonto", "Umsatzsteuer", "Rechnungslauf", "Zuzahlung erlaubt", "Einzelnachweis", "Aktueller Preis" };

	/**
	 * One value label per caption, indexed like BESCHRIFTUNGEN.
	 */
	private final DanLabel[] iWerte = new DanLabel[BESCHRIFTUNGEN.length];

	public LeistungsstammdatenPanel(BasicController pController, ResourceBundle pResources)
	{
		super(pController, pResources);
		initDefaultLayout();
		setBorder(BorderFactory.createTitledBorder(resources.getString("frame.manuelleLeistungsplanung.leistungsstammdaten")));
		for (int i = 0; i < BESCHRIFTUNGEN.length; i++)
		{
			iWerte[i] = GUIFactory.getLabelWithout("");
			addToPanel(GUIFactory.getLabel(BESCHRIFTUNGEN[i]), 0, i, 1, NONE);
			addToPanel(iWerte[i], 1, i, 1, HORIZONTAL);
		}
		finishPanelVertically();
	}

	/**
	 * Zeigt die Leistung; null leert die Anzeige.
	 */
	public void setLeistung(Leistung pLeistung)
	{
		// The array starts all null, so a null service blanks every label.
		Object[] lWerte = new Object[BESCHRIFTUNGEN.length];
		if (pLeistung != null)
		{
			// The array has 13 entries, one per caption. A shorter array would make the loop throw
			// ArrayIndexOutOfBoundsException. The tax rate and the current price are read behind
			// null checks, so a missing one shows as empty.
			lWerte = new Object[] { pLeistung.getNummer(), pLeistung.getBezeichnung(), pLeistung.getEinheit(), pLeistung.getLeistungstyp(),
				pLeistung.getKostentraegerArt(), pLeistung.getPflegeart(), pLeistung.getPflegestufe(), pLeistung.getSachkonto(),
				pLeistung.getUmsatzsteuer() == null ? null : pLeistung.getUmsatzsteuer().getSteuersatz(), pLeistung.getRechnungslauf(), pLeistung.isZuzahlungErlaubt() ? "ja" : "nein",
				pLeistung.isEinzelnachweis() ? "ja" : "nein", pLeistung.getAktuellerPreis() == null ? null : pLeistung.getAktuellerPreis().getBetrag() };
		}
		for (int i = 0; i < iWerte.length; i++)
		{
			// Null values show as empty text, and all others through toString.
			iWerte[i].setText(lWerte[i] == null ? "" : lWerte[i].toString());
		}
	}
}
