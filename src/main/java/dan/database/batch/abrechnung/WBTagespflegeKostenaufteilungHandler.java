package dan.database.batch.abrechnung;

import dan.util.Prozentsatz;

/**
 * Prozentsaetze des Leistungszuschlags nach §43c SGB XI: die Pflegekasse traegt einen Anteil am pflegebedingten
 * Eigenanteil, gestaffelt nach der Zahl der (angefangenen) Monate in vollstationaerer Pflege.
 */
public class WBTagespflegeKostenaufteilungHandler
{
	private static final double[] PROZENTSAETZE_BIS_2023 = { 5d, 25d, 45d, 70d };
	private static final double[] PROZENTSAETZE_AB_2024 = { 15d, 30d, 50d, 75d };

	private WBTagespflegeKostenaufteilungHandler()
	{
	}

	/** Prozentsatz 2022 bis 2023; null ohne Monate in vollstationaerer Pflege */
	public static Prozentsatz getProzentsatz(Long pAnzahlMonate)
	{
		return getProzentsatz(pAnzahlMonate, PROZENTSAETZE_BIS_2023);
	}

	/** Prozentsatz ab 2024; null ohne Monate in vollstationaerer Pflege */
	public static Prozentsatz getProzentsatznach2024(Long pAnzahlMonate)
	{
		return getProzentsatz(pAnzahlMonate, PROZENTSAETZE_AB_2024);
	}

	private static Prozentsatz getProzentsatz(Long pAnzahlMonate, double[] pStaffel)
	{
		if (pAnzahlMonate == null || pAnzahlMonate.longValue() <= 0)
		{
			return null;
		}
		int lStufe = (int) Math.min((pAnzahlMonate.longValue() - 1) / 12, pStaffel.length - 1);
		return new Prozentsatz(pStaffel[lStufe]);
	}
}
