package dan.bewegungsdaten.bewohner.archivierung;

import dan.stammdaten.businessObjects.AngehoerigenBeziehung;
import dan.stammdaten.businessObjects.BetreuerBeziehung;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.BusinessObjectUtil;
import dan.stammdaten.businessObjects.Bezugsperson;
import dan.stammdaten.businessObjects.Person;
import dan.stammdaten.businessObjects.TransactionParameter;
import dan.database.QueryDefinition;
import dan.util.DanUtil;
import dan.util.logging.DanLogger;

import java.io.File;
import java.util.Collection;

/**
 * Aufräumen beim Löschen von Bewohnern und Bewerbern: nicht mehr benötigte Bezugspersonen und Fotodateien.
 */
public class MDBewohnerLoeschHandler
{
	/**
	 * Löscht die Bezugspersonen, die weder als Angehörige noch als Betreuer eines Bewohners oder Bewerbers mehr
	 * eingetragen sind.
	 *
	 * @param pTransPara laufende Transaktion, null: je Bezugsperson eine eigene
	 * @return Hinweis auf Bezugspersonen, die nicht gelöscht werden konnten, "" wenn keine
	 */
	public static String deleteGgfBezugsperson(Collection<Bezugsperson> pBezugspersonen, TransactionParameter pTransPara)
		throws Exception
	{
		StringBuilder lMeldung = new StringBuilder();
		for (Bezugsperson lBezugsperson : pBezugspersonen)
		{
			if (lBezugsperson == null || lBezugsperson.getId() == null
				|| !AngehoerigenBeziehung.queryAngehoerigenBeziehungen(lBezugsperson.getId()).isEmpty()
				|| !BetreuerBeziehung.queryBetreuerBeziehungen(lBezugsperson.getId()).isEmpty())
			{
				continue;
			}
			BusinessObject lLoeschen = (BusinessObject) lBezugsperson.clone();
			lLoeschen.setShouldBeDeleted(true);
			try
			{
				lLoeschen.save(pTransPara);
			}
			catch (Exception lEx)
			{
				DanLogger.getLogger().warn("Bezugsperson " + lBezugsperson.getId() + " nicht gelöscht", lEx);
				lMeldung.append(lMeldung.length() == 0 ? "Folgende Bezugspersonen werden noch verwendet und wurden nicht gelöscht:" : "")
					.append("\n").append(lBezugsperson.getNachnameVorname());
			}
		}
		return lMeldung.toString();
	}

	/**
	 * Löscht die Dateien (z.B. Fotos gelöschter Personen).
	 *
	 * @param pNurUnbenutzte true: eine Datei, die noch als Foto einer Person eingetragen ist, bleibt
	 */
	public void deleteFiles(Collection<String> pPfade, boolean pNurUnbenutzte) throws Exception
	{
		for (String lPfad : pPfade)
		{
			if (DanUtil.isEmpty(lPfad) || (pNurUnbenutzte && isFotoInVerwendung(lPfad)))
			{
				continue;
			}
			File lDatei = new File(lPfad);
			if (lDatei.isFile() && !lDatei.delete())
			{
				DanLogger.getLogger().warn("Datei " + lPfad + " konnte nicht gelöscht werden");
			}
		}
	}

	private boolean isFotoInVerwendung(String pPfad) throws Exception
	{
		QueryDefinition lQuery = new QueryDefinition(Person.class);
		lQuery.addWantedColumn("FOTODATEI_PFAD");
		lQuery.setWhereClause(BusinessObjectUtil.getFormat().formatWhereString(
			BusinessObject.getTableDescription(Person.class).getColumn("FOTODATEI_PFAD"), pPfad));
		return !lQuery.executeQuery().isEmpty();
	}
}
