package dan.finanz.rechnungReport;

import dan.danReport.model.BusinessObjectModel;
import dan.danReport.model.DanRModelDefImplementation;
import dan.danReport.model.DanRModelSelectedColumns;
import dan.database.batch.abrechnung.AbrechnungsCache;
import dan.project.reporter.core.model.DanRModel;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.Leistung;
import dan.stammdaten.businessObjects.Rechnung;
import dan.stammdaten.businessObjects.RechnungsInformation;
import dan.stammdaten.businessObjects.RechnungsPosition;
import dan.stammdaten.businessObjects.util.AusbildungsumlageImEEE;
import dan.util.DanDate;
import dan.util.Leistungstyp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * Rechnungsinformationen einer Rechnung (was andere Kostenträger übernehmen) und ihre Ermittlung aus den
 * Anteilspositionen.
 */
public class RechnungsInformationenRModel extends BusinessObjectModel
{
	public RechnungsInformationenRModel(ArrayList<RechnungsInformation> pInformationen)
	{
		super(buildModelDef(), pInformationen);
	}

	private static DanRModelDefImplementation buildModelDef()
	{
		DanRModelDefImplementation lDef = new DanRModelDefImplementation("RECHNUNGSINFORMATIONEN", "Rechnungsinformationen", true);
		lDef.addBusinessObjectColumns(RechnungsInformation.class, null);
		return lDef;
	}

	/**
	 * @return die Informationen mit Bezeichnung, Zeitraum, Tagen und Betrag für den Druck
	 */
	public DanRModel buildDruckModel()
	{
		return DanRModelSelectedColumns.buildModel(this, null, "REIN_BEZEICHNUNG", "REIN_GUELTIG_VON", "REIN_GUELTIG_BIS", "REIN_TAGE", "REIN_BETRAG");
	}

	/**
	 * Die Anteilspositionen des Bewohners im Monat auf der Rechnung, nach Bezeichnung (pBezeichnung) gruppiert und
	 * danach getrennt, ob sie zum einrichtungseinheitlichen Eigenanteil gehören (true: Pflege, bei der Einstellung
	 * {@link AusbildungsumlageImEEE} auch die Ausbildungsumlage).
	 * 
	 * @param pCache liest die Leistungen vollständig, null: die Leistung der Position
	 * @param pPositionen die Positionen, null: die der Rechnung
	 */
	public static Map<Boolean, Map<String, List<RechnungsPosition>>> buildAnteileMap(Bewohner pBewohner, DanDate pMonat, Rechnung pRechnung, AbrechnungsCache pCache,
			Function<RechnungsPosition, String> pBezeichnung, AusbildungsumlageImEEE pAusbildungsumlageImEEE, List<RechnungsPosition> pPositionen) throws Exception
	{
		List<RechnungsPosition> lPositionen = pPositionen != null ? pPositionen : pRechnung.getRechnungsPositionen();
		ArrayList<RechnungsPosition> lAnteile = new ArrayList<RechnungsPosition>();
		Set<RechnungsPosition> lEEE = Collections.newSetFromMap(new IdentityHashMap<RechnungsPosition, Boolean>());
		boolean lAusbildungsumlage = pAusbildungsumlageImEEE != null && pAusbildungsumlageImEEE.isAusbildungsumlageImEEE(pMonat);
		for (RechnungsPosition lPosition : lPositionen)
		{
			if (pBezeichnung.apply(lPosition) == null || !pBewohner.getId().equals(lPosition.getBewohner().getId())
					|| !DanDate.isGleicherMonat(pMonat, lPosition.getGueltigVon()))
			{
				continue;
			}
			lAnteile.add(lPosition);
			Leistung lLeistung = lPosition.getLeistung() == null || pCache == null ? lPosition.getLeistung()
					: pCache.getLeistungKomplett(lPosition.getLeistung().getId(), lPosition.getGueltigVon());
			Leistungstyp lTyp = lLeistung == null ? null : lLeistung.getLeistungstyp();
			if (Leistungstyp.createTypPflegeleistung().equals(lTyp) || lAusbildungsumlage && Leistungstyp.createTypAusbildungsumlage().equals(lTyp))
			{
				lEEE.add(lPosition);
			}
		}
		return lAnteile.stream().collect(Collectors.partitioningBy(pPosition -> lEEE.contains(pPosition),
				Collectors.groupingBy(pBezeichnung, Collectors.toList())));
	}
}
