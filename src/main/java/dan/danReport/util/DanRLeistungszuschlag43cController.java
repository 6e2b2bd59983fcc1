package dan.danReport.util;

import dan.danReport.wizard.DanRZusatzLogikController;
import dan.stammdaten.businessObjects.Bewohner;
import dan.util.ZeitPeriode;

import java.util.ArrayList;

/**
 * Maske der Auswertung "Leistungszuschlag nach § 43c SGB XI" ({@link DanRLeistungszuschlag43c}): Zeitraum,
 * Pflegekassen, Sozialämter, Ja/Nein (auch Bewohner ohne Stufensprung) und Pflegearten. Ausgewertet werden die
 * Bewohner, die im Zeitraum aufgenommen sind.
 */
public class DanRLeistungszuschlag43cController extends DanRZusatzLogikController
{
	/** Nummer der Zusatzlogik */
	public static final long NR = 43L;

	public DanRLeistungszuschlag43cController()
	{
		super(new DanRLeistungszuschlag43c(NR), Bewohner.class, felder(
				"FUNC_COL_REPORT_ZUSATZ_LOGIK_PFLEGEKASSE", "Pflegekasse",
				"FUNC_COL_REPORT_ZUSATZ_LOGIK_SOZIALAMT", "Sozialhilfeträger",
				"FUNC_COL_REPORT_ZUSATZ_LOGIK_BOOLEAN", "Bewohner ohne Stufensprung anzeigen",
				"FUNC_COL_PFLEGEART_STICHTAG", "Pflegeart"));
	}

	@Override
	protected ArrayList<Bewohner> queryBusinessObjects(ZeitPeriode pZeitraum) throws Exception
	{
		return Bewohner.queryBewohnerShortAktuelle(pZeitraum.getFilterVon(), pZeitraum.getFilterBis(), false);
	}
}
