package dan.util;

import dan.stammdaten.businessObjects.Bewohner;

/**
 * Zugang zur Brücke des medizinischen Moduls (u.a. COMDOXX). Das Modul ist nicht installiert.
 */
public final class DanMedicalUtil
{
	/** Meldungen an das medizinische Modul */
	public interface DanBridge
	{
		void comdoxx_fireBewohnerDeleted(Bewohner pBewohner);
	}

	private DanMedicalUtil()
	{
	}

	/** @return die Brücke des Moduls; ohne installiertes Modul eine IllegalStateException */
	public static DanBridge getDanBridge()
	{
		throw new IllegalStateException("Das medizinische Modul ist nicht installiert");
	}
}
