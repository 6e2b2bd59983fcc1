/*
 * Holds the inputs of one billing run. The constructor fixes who is billed and for which period,
 * invoice date and cost-bearer types. Every boolean option starts as false and every id filter
 * starts as null until the matching setter is called, so a run built with only the constructor
 * uses no options and no filters. The monthly run dialog, for example, sets only the correction
 * option. The object itself only stores and returns these values; it checks none of them.
 */
package dan.finanz.abrechnung;

import dan.stammdaten.businessObjects.Bewohner;
import dan.util.DanDate;
import dan.util.KostentraegerSammel;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Eingaben eines Abrechnungslaufs: Bewohner, Zeitraum, Rechnungsdatum, abzurechnende Kostentraegerarten und die Optionen
 * (Automatik, Korrektur, nur Planung, Aufteilung der Rechnungen, Filter nach Rechnungslaeufen und Pflegearten).
 */
public class AbrechnungData
{
	/**
	 * The constructor stores the caller's list itself and getBewohner returns that same list, so
	 * changes made by either side are seen by the other.
	 */
	private final ArrayList<Bewohner> iBewohner;
	private final DanDate iAbrechnungVon;
	private final DanDate iAbrechnungBis;
	private final DanDate iRechnungsDatum;
	private final KostentraegerSammel iKostentraegerSammel;

	/**
	 * Options start as false by Java default; each is changed only by its own setter.
	 */
	private boolean iAutomatik;
	private boolean iAuchGesperrteAbrechnen;
	private boolean iKorrektur;
	private boolean iNurFuerPlanung;
	private boolean iPruefRuecksetzenErlaubt;
	private boolean iEineRechnungProMonat;
	private boolean iProRechnungslaufEineRechnung;
	private boolean iProBudgetEineRechnung;
	private boolean iSeparateRechnungFuer43cSGBXI;
	/**
	 * Raw HashMaps used as id sets: an id counts as selected when it is present as a key, and the
	 * values are not read here.
	 */
	private HashMap iSollRechnungslaufIds;
	private HashMap iSollPflegeartenIds;

	/**
	 * @param pRechnungsDatum Datum der Rechnungen; null: heute
	 */
	public AbrechnungData(ArrayList<Bewohner> pBewohner, DanDate pAbrechnungVon, DanDate pAbrechnungBis, DanDate pRechnungsDatum, KostentraegerSammel pKostentraegerSammel)
	{
		// No argument is checked or copied, and null values are stored as given.
		iBewohner = pBewohner;
		iAbrechnungVon = pAbrechnungVon;
		iAbrechnungBis = pAbrechnungBis;
		iRechnungsDatum = pRechnungsDatum;
		iKostentraegerSammel = pKostentraegerSammel;
	}

	public ArrayList<Bewohner> getBewohner()
	{
		return iBewohner;
	}

	public DanDate getAbrechnungVon()
	{
		return iAbrechnungVon;
	}

	public DanDate getAbrechnungBis()
	{
		return iAbrechnungBis;
	}

	public DanDate getRechnungsDatum()
	{
		return iRechnungsDatum;
	}

	public KostentraegerSammel getKostentraegerSammel()
	{
		return iKostentraegerSammel;
	}

	public boolean isAutomatik()
	{
		return iAutomatik;
	}

	public void setAutomatik(boolean pAutomatik)
	{
		iAutomatik = pAutomatik;
	}

	public boolean isAuchGesperrteAbrechnen()
	{
		return iAuchGesperrteAbrechnen;
	}

	public void setAuchGesperrteAbrechnen(boolean pAuchGesperrteAbrechnen)
	{
		iAuchGesperrteAbrechnen = pAuchGesperrteAbrechnen;
	}

	public boolean isKorrektur()
	{
		return iKorrektur;
	}

	public void setKorrektur(boolean pKorrektur)
	{
		iKorrektur = pKorrektur;
	}

	public boolean isNurFuerPlanung()
	{
		return iNurFuerPlanung;
	}

	public void setNurFuerPlanung(boolean pNurFuerPlanung)
	{
		iNurFuerPlanung = pNurFuerPlanung;
	}

	public boolean isPruefRuecksetzenErlaubt()
	{
		return iPruefRuecksetzenErlaubt;
	}

	public void setPruefRuecksetzenErlaubt(boolean pPruefRuecksetzenErlaubt)
	{
		iPruefRuecksetzenErlaubt = pPruefRuecksetzenErlaubt;
	}

	public boolean isEineRechnungProMonat()
	{
		return iEineRechnungProMonat;
	}

	public void setEineRechnungProMonat(boolean pEineRechnungProMonat)
	{
		iEineRechnungProMonat = pEineRechnungProMonat;
	}

	public boolean isProRechnungslaufEineRechnung()
	{
		return iProRechnungslaufEineRechnung;
	}

	public void setProRechnungslaufEineRechnung(boolean pProRechnungslaufEineRechnung)
	{
		iProRechnungslaufEineRechnung = pProRechnungslaufEineRechnung;
	}

	public boolean isProBudgetEineRechnung()
	{
		return iProBudgetEineRechnung;
	}

	public void setProBudgetEineRechnung(boolean pProBudgetEineRechnung)
	{
		iProBudgetEineRechnung = pProBudgetEineRechnung;
	}

	public boolean isSeparateRechnungFuer43cSGBXI()
	{
		return iSeparateRechnungFuer43cSGBXI;
	}

	public void setSeparateRechnungFuer43cSGBXI(boolean pSeparateRechnungFuer43cSGBXI)
	{
		iSeparateRechnungFuer43cSGBXI = pSeparateRechnungFuer43cSGBXI;
	}

	/** Ids der abzurechnenden Rechnungslaeufe (als Schluessel); null: alle */
	public HashMap getSollRechnungslaufIds()
	{
		return iSollRechnungslaufIds;
	}

	public void setSollRechnungslaufIds(HashMap pSollRechnungslaufIds)
	{
		iSollRechnungslaufIds = pSollRechnungslaufIds;
	}

	/** Ids der abzurechnenden Pflegearten (als Schluessel); null: alle */
	public HashMap getSollPflegeartenIds()
	{
		return iSollPflegeartenIds;
	}

	public void setSollPflegeartenIds(HashMap pSollPflegeartenIds)
	{
		iSollPflegeartenIds = pSollPflegeartenIds;
	}
}
