/*
 * Loads the resident list for the mask and, one register at a time, the detail rows of the current
 * resident. Each readBewohnerDetail… method does nothing, or yields an empty list, while no saved
 * resident is selected. Most results are stored on the Bewohner; absences, communication,
 * health-insurance and welfare-office relationships and the billing preview are kept in fields
 * here and read back by the panels through getters. queryZeilen builds most detail queries: rows
 * pointing at the resident, optionally joined to a related row, filtered and ordered. Further
 * lookups serve the controller and panels: cost bearers in a period, admissions, employees, rooms,
 * beds and account holders.
 */
package dan.bewegungsdaten.bewohner;

import dan.controlling.basic.BasicModel;
import dan.database.QueryDefinition;
import dan.database.batch.abrechnung.Abrechnung;
import dan.finanz.abrechnung.AbrechnungData;
import dan.stammdaten.businessObjects.Abwesenheit;
import dan.stammdaten.businessObjects.AngehoerigenBeziehung;
import dan.stammdaten.businessObjects.ArztBeziehung;
import dan.stammdaten.businessObjects.Aufnahmehistorie;
import dan.stammdaten.businessObjects.BetreuerBeziehung;
import dan.stammdaten.businessObjects.Bett;
import dan.stammdaten.businessObjects.Bettenbelegung;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.Bezugsperson;
import dan.stammdaten.businessObjects.BezugspersonKommunikation;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.BusinessObjectUtil;
import dan.stammdaten.businessObjects.Eigentum;
import dan.stammdaten.businessObjects.Frist;
import dan.stammdaten.businessObjects.KostentraegerBeziehung;
import dan.stammdaten.businessObjects.KrankenkassenBeziehung;
import dan.stammdaten.businessObjects.Leihvorgang;
import dan.stammdaten.businessObjects.Mitarbeiter;
import dan.stammdaten.businessObjects.Person;
import dan.stammdaten.businessObjects.RentenstellenBeziehung;
import dan.stammdaten.businessObjects.SonstigeAdressenBeziehung;
import dan.stammdaten.businessObjects.Sozialamt;
import dan.stammdaten.businessObjects.SozialamtBeziehung;
import dan.stammdaten.businessObjects.Wohnbereich;
import dan.stammdaten.businessObjects.Wohneinheit;
import dan.stammdaten.shared.AktuellComboBoxModel;
import dan.util.DanDate;
import dan.util.KostentraegerArt;
import dan.util.KostentraegerSammel;
import dan.util.Uhr;

import java.util.ArrayList;
import java.util.ResourceBundle;

/**
 * Modell der Klienten-Maske: die Bewohner (bzw. Bewerber) des Mandanten nach dem Filter der Liste und je Register
 * die Daten des gewählten Bewohners. Die Zeilen der Register stehen am Bewohner (z.B. {@link Bewohner#getAngehoerige()})
 * oder, wo er keinen Platz dafür hat, im Modell.
 */
public class BewohnerModel extends BasicModel
{
	/**
	 * The list fields start empty, so their getters return an empty list before the first read.
	 */
	private ArrayList<Abwesenheit> iAbwesenheiten = new ArrayList<Abwesenheit>();
	private ArrayList<BezugspersonKommunikation> iKommunikation = new ArrayList<BezugspersonKommunikation>();
	private ArrayList<KrankenkassenBeziehung> iKrankenkassen = new ArrayList<KrankenkassenBeziehung>();
	private ArrayList<SozialamtBeziehung> iSozialaemter = new ArrayList<SozialamtBeziehung>();
	/**
	 * Raw lists replaced by the planning run, holding invoices and messages respectively.
	 */
	private ArrayList iPlanungRechnungen = new ArrayList();
	private ArrayList iPlanungFehlermeldungen = new ArrayList();

	public BewohnerModel(BewohnerController pController, ResourceBundle pResources)
	{
		super(pController, pResources);
	}

	private BewohnerController getBewohnerController()
	{
		return (BewohnerController) controller;
	}

	public String getTitel()
	{
		return resources.getString("bewohner.titel");
	}

	/**
	 * Die Bewohner des Mandanten: aktuell aufgenommene, ehemalige oder alle; in der Bewerber-Maske die Bewerber.
	 */
	protected ArrayList queryBusinessObjectList() throws Exception
	{
		// The applicant mask ignores the list filter; otherwise it picks current or former
		// residents, and any other filter value loads all.
		if (getBewohnerController().isBewerber())
		{
			return Bewohner.queryBewerberShort();
		}
		if (AktuellComboBoxModel.AKTUELLE.equals(getFilter()))
		{
			return Bewohner.queryBewohnerShortAktuelle(false);
		}
		if (AktuellComboBoxModel.EHEMALIGE.equals(getFilter()))
		{
			return Bewohner.queryBewohnerShortEhemalige(null, null);
		}
		return Bewohner.queryBewohnerShort(false, true);
	}

	public Bewohner getCurrentBewohner()
	{
		return (Bewohner) getCurrentBusinessObject();
	}

	private Long getBewohnerId()
	{
		// Null both without a selection and for a resident that has not been saved yet; the detail
		// reads treat both the same.
		return getCurrentBewohner() == null ? null : getCurrentBewohner().getId();
	}

	/**
	 * Zeilen einer Tabelle, die auf den Bewohner verweisen, mit der verbundenen Person (oder Zeile) der Spalte
	 * pJoinSpalte.
	 */
	private ArrayList queryZeilen(Class<? extends BusinessObject> pKlasse, String pBewohnerSpalte, String pJoinSpalte,
		Class<? extends BusinessObject> pJoinKlasse, String pWeitereBedingung, String pOrderBy) throws Exception
	{
		// Without a saved resident no query is built and an empty list is returned.
		if (getBewohnerId() == null)
		{
			return new ArrayList();
		}
		QueryDefinition lQuery = new QueryDefinition(pKlasse);
		if (pJoinSpalte != null)
		{
			lQuery.addJoinQuery(pJoinSpalte, new QueryDefinition(pJoinKlasse));
		}
		// The resident condition always comes first, and an extra condition is appended with AND;
		// pJoinKlasse is used only when pJoinSpalte is set.
		lQuery.setWhereClause(BusinessObjectUtil.getFormat().formatWhereLong(pBewohnerSpalte, getBewohnerId())
			+ (pWeitereBedingung == null ? "" : " AND " + pWeitereBedingung));
		if (pOrderBy != null)
		{
			lQuery.setOrderByClause(" ORDER BY " + pOrderBy);
		}
		return lQuery.executeQuery(controller.getDanConnection());
	}

	// ---------------------------------------------------------------- Register

	/**
	 * Liest den Bewohner vollständig neu, dazu seine letzte Abwesenheit.
	 */
	public void readBewohnerDetailPersoenlicheDaten() throws Exception
	{
		// Rereads the resident as a whole; the latest absence is set only when it has an id.
		readCurrentBusinessObject();
		Bewohner lBewohner = getCurrentBewohner();
		if (lBewohner != null && lBewohner.getId() != null)
		{
			readBewohnerDetailAbwesenheiten();
			Abwesenheit lLetzte = null;
			// Absences are sorted by start descending, so the first one not cancelled is the most
			// recent; later matches are skipped by the null check, and a null cancel flag counts
			// as not cancelled.
			for (Abwesenheit lAbwesenheit : iAbwesenheiten)
			{
				if (!Boolean.TRUE.equals(lAbwesenheit.getValue(Abwesenheit.ABWE_STORNIERT_KZ)) && lLetzte == null)
				{
					lLetzte = lAbwesenheit;
				}
			}
			lBewohner.setLetzteAbwesenheit(lLetzte);
		}
	}

	/**
	 * Plant die Rechnungen des Bewohners für den Monat: die Abrechnung läuft nur zur Planung (ohne Sperre und ohne
	 * zu speichern); mit Korrektur werden die gespeicherten Rechnungen mit der Planung verglichen.
	 *
	 * @param pAbrechnungVon Beginn des Zeitraums, null: der Anfang des Monats
	 * @param pFilterMonat der Monat
	 */
	public void readBewohnerDetailLeistungen(DanDate pAbrechnungVon, DanDate pFilterMonat, boolean pKorrektur, boolean pAutomatik,
		boolean pProRechnungslauf, boolean pProBudget, boolean pSeparateRechnungFuer43cSGBXI) throws Exception
	{
		// Both results are reset first, so an early return never leaves the previous resident's or
		// month's planning visible.
		iPlanungRechnungen = new ArrayList();
		iPlanungFehlermeldungen = new ArrayList();
		Bewohner lBewohner = getCurrentBewohner();
		if (lBewohner == null || lBewohner.getId() == null || pFilterMonat == null)
		{
			return;
		}
		ArrayList<Bewohner> lBewohnerListe = new ArrayList<Bewohner>();
		lBewohnerListe.add(lBewohner);
		// The period runs from pAbrechnungVon, or else the first day of the month, to the month's
		// last day; for example a mid-month filter day with no start gives the whole month. Only
		// this one resident is billed, for all cost-bearer groups.
		AbrechnungData lData = new AbrechnungData(lBewohnerListe, pAbrechnungVon != null ? pAbrechnungVon : pFilterMonat.getMonatsanfang(),
			pFilterMonat.getMonatsende(), Uhr.getTime(), KostentraegerSammel.ALLE);
		// Marks the run as planning only and lets locked records be billed too.
		lData.setNurFuerPlanung(true);
		lData.setAuchGesperrteAbrechnen(true);
		lData.setKorrektur(pKorrektur);
		lData.setAutomatik(pAutomatik);
		lData.setProRechnungslaufEineRechnung(pProRechnungslauf);
		lData.setProBudgetEineRechnung(pProBudget);
		lData.setSeparateRechnungFuer43cSGBXI(pSeparateRechnungFuer43cSGBXI);
		// Invoices and messages are read straight after construction, so the Abrechnung computes
		// them while it is being built.
		Abrechnung lAbrechnung = new Abrechnung(getBewohnerController().isBewerber(), controller.getDanConnection(), null, false, lData);
		iPlanungRechnungen = lAbrechnung.getRechnungen();
		iPlanungFehlermeldungen = lAbrechnung.getFehlermeldungen();
	}

	/** Die geplanten Rechnungen des Monats (mit ihren Positionen) */
	public ArrayList getPlanungRechnungen()
	{
		return iPlanungRechnungen;
	}

	/** Die Meldungen der Planung */
	public ArrayList getPlanungFehlermeldungen()
	{
		return iPlanungFehlermeldungen;
	}

	public void readBewohnerDetailAbwesenheiten() throws Exception
	{
		// Newest first, which readBewohnerDetailPersoenlicheDaten relies on to find the latest
		// absence.
		iAbwesenheiten = queryZeilen(Abwesenheit.class, Abwesenheit.ABWE_PERSCLIENT_ID, null, null, null, Abwesenheit.ABWE_VON + " DESC");
	}

	public ArrayList<Abwesenheit> getAbwesenheiten()
	{
		return iAbwesenheiten;
	}

	/**
	 * Die Angehörigen und die Kommunikation mit den Bezugspersonen.
	 */
	public void readBewohnerDetailAngehoerige() throws Exception
	{
		if (getBewohnerId() == null)
		{
			return;
		}
		getCurrentBewohner().setAngehoerige(AngehoerigenBeziehung.queryAktuelleAngehoerigenBeziehungen(getBewohnerId(), true, true, true, false));
		// The communication list is shared with the caregiver register, so both reads refresh it.
		readKommunikation();
	}

	private void readKommunikation() throws Exception
	{
		iKommunikation = queryZeilen(BezugspersonKommunikation.class, BezugspersonKommunikation.BEKO_PERSCLIENT_ID,
			BezugspersonKommunikation.BEKO_BEZUGSPERSON_ID, Bezugsperson.class, null, null);
	}

	public ArrayList<BezugspersonKommunikation> getKommunikation()
	{
		return iKommunikation;
	}

	public void readBewohnerDetailBetreuer() throws Exception
	{
		if (getBewohnerId() == null)
		{
			return;
		}
		getCurrentBewohner().setBetreuer(BetreuerBeziehung.queryBetreuerBeziehungen(getCurrentBewohner()));
		readKommunikation();
	}

	/**
	 * Die Vertreter der Betreuer (Betreuerbeziehungen mit einem vertretenen Betreuer).
	 */
	public void readBewohnerDetailVertreter() throws Exception
	{
		if (getBewohnerId() == null)
		{
			return;
		}
		// Only caregiver relationships that stand in for another caregiver, ordered by priority.
		getCurrentBewohner().setVertreter(queryZeilen(BetreuerBeziehung.class, BetreuerBeziehung.CLBT_PERSCLIENT_ID, BetreuerBeziehung.CLBT_BETREUER_ID,
			dan.stammdaten.businessObjects.Betreuer.class, BetreuerBeziehung.IST_VERTRET_VON_ID + " IS NOT NULL ", BetreuerBeziehung.CLBT_PRIORITAET));
	}

	public void readBewohnerDetailAerzte() throws Exception
	{
		if (getBewohnerId() == null)
		{
			return;
		}
		// Family doctors come first (flag descending), then by relationship id.
		getCurrentBewohner().setAerzte(queryZeilen(ArztBeziehung.class, ArztBeziehung.CLAE_PERSCLIENT_ID, ArztBeziehung.CLAE_PERSARZT_ID,
			dan.stammdaten.businessObjects.Arzt.class, null, ArztBeziehung.IST_HAUSARZT_KZ + " DESC, " + ArztBeziehung.CLAE_ID));
	}

	public void readBewohnerDetailDokumenteFristen() throws Exception
	{
		if (getBewohnerId() == null)
		{
			return;
		}
		getCurrentBewohner().setFristen(queryZeilen(Frist.class, Frist.CLFR_PERSCLIENT_ID, Frist.CLFR_DOAR_ID,
			dan.stammdaten.businessObjects.Dokumentenart.class, null, null));
	}

	public void readBewohnerDetailKrankenkassen() throws Exception
	{
		if (getBewohnerId() == null)
		{
			return;
		}
		// The register list has no date bounds; the second query, bounded to today's date without
		// time, only picks the current relationship, and the first match wins.
		iKrankenkassen = controller.getStammdatenQueryHandler().queryKrankenkassenBeziehungen(getBewohnerId(), null, null);
		ArrayList<KrankenkassenBeziehung> lAktuelle = controller.getStammdatenQueryHandler().queryKrankenkassenBeziehungen(getBewohnerId(),
			Uhr.getTime().getDatumOhneZeit(), Uhr.getTime().getDatumOhneZeit());
		getCurrentBewohner().setKrankenkassenBeziehung(lAktuelle.isEmpty() ? null : lAktuelle.get(0));
	}

	public ArrayList<KrankenkassenBeziehung> getKrankenkassen()
	{
		return iKrankenkassen;
	}

	public void readBewohnerDetailPflegekassen() throws Exception
	{
		if (getBewohnerId() == null)
		{
			return;
		}
		getCurrentBewohner().setPflegekassenBeziehungen(controller.getStammdatenQueryHandler().queryPflegekassenBeziehungen(getCurrentBewohner()));
	}

	public void readBewohnerDetailSozialaemter() throws Exception
	{
		if (getBewohnerId() == null)
		{
			return;
		}
		// Only welfare relationships that are not cancelled, with the welfare office joined,
		// newest validity first.
		iSozialaemter = queryZeilen(SozialamtBeziehung.class, KostentraegerBeziehung.CLKO_PERSCLIENT_ID, KostentraegerBeziehung.CLKO_PERSKOST_ID,
			Sozialamt.class, BusinessObjectUtil.getFormat().formatWhereKostentraegerArt(KostentraegerArt.createSozialhilfeKostentraegerArt(),
				BusinessObject.getTableDescription(SozialamtBeziehung.class).getColumn(KostentraegerBeziehung.CLKO_ART)) + " AND "
				+ BusinessObjectUtil.getFormat().formatWhereBoolean(KostentraegerBeziehung.CLKO_STORNIERT_KZ, Boolean.FALSE),
			KostentraegerBeziehung.CLKO_GUELTIG_VON + " DESC");
		// The current welfare office is the first relationship valid now, or null when none is.
		ArrayList<SozialamtBeziehung> lAktuelle = SozialamtBeziehung.querySozialamtBeziehungen(getBewohnerId(), Uhr.getTime(), Uhr.getTime());
		getCurrentBewohner().setSozialamtBeziehung(lAktuelle.isEmpty() ? null : lAktuelle.get(0));
	}

	public ArrayList<SozialamtBeziehung> getSozialaemter()
	{
		return iSozialaemter;
	}

	public void readBewohnerDetailRentenstellen() throws Exception
	{
		if (getBewohnerId() == null)
		{
			return;
		}
		// No join: a subquery keeps only cost bearers of the pension-office person type; cancelled
		// rows are left out and the newest validity comes first.
		getCurrentBewohner().setRentenstellen(queryZeilen(RentenstellenBeziehung.class, KostentraegerBeziehung.CLKO_PERSCLIENT_ID, null, null,
			KostentraegerBeziehung.CLKO_PERSKOST_ID + " IN ( SELECT PERS_ID FROM PERSONEN WHERE "
				+ BusinessObjectUtil.getFormat().formatWhereLong("PERS_PTYP_ID", Person.PTYP_RENTENSTELLE) + " ) AND "
				+ BusinessObjectUtil.getFormat().formatWhereBoolean(KostentraegerBeziehung.CLKO_STORNIERT_KZ, Boolean.FALSE),
			KostentraegerBeziehung.CLKO_GUELTIG_VON + " DESC"));
	}

	public void readBewohnerDetailEigentumLeihstellungen() throws Exception
	{
		if (getBewohnerId() == null)
		{
			return;
		}
		// Property is sorted by designation, while loans come in query order.
		getCurrentBewohner().setEigentum(queryZeilen(Eigentum.class, Eigentum.CLEI_PERSCLIENT_ID, null, null, null, Eigentum.CLEI_BEZEICHNUNG));
		getCurrentBewohner().setLeihvorgaenge(queryZeilen(Leihvorgang.class, Leihvorgang.CLLE_PERSCLIENT_ID, null, null, null, null));
	}

	public void readBewohnerDetailSonstigeAdressen() throws Exception
	{
		if (getBewohnerId() == null)
		{
			return;
		}
		getCurrentBewohner().setSonstigeAdressenBeziehungen(queryZeilen(SonstigeAdressenBeziehung.class, SonstigeAdressenBeziehung.CLSA_PERSCLIENT_ID,
			null, null, null, null));
	}

	// ---------------------------------------------------------------- Dienste für Controller und Panel

	/**
	 * Die Kostenträgerbeziehungen des Bewohners, die im Zeitraum gelten.
	 */
	public ArrayList readKostentraegerBeziehungen(DanDate pVon, DanDate pBis) throws Exception
	{
		if (getBewohnerId() == null)
		{
			return new ArrayList();
		}
		// Also stores the result on the Bewohner, replacing what was there; without a saved
		// resident the Bewohner is left unchanged.
		ArrayList lBeziehungen = controller.getStammdatenQueryHandler().queryKostentraegerBeziehungen(getBewohnerId(), pVon, pBis);
		getCurrentBewohner().setKostentraegerBeziehungen(lBeziehungen);
		return lBeziehungen;
	}

	/**
	 * Die (nicht stornierten) Aufnahmen des Bewohners im Zeitraum.
	 */
	public ArrayList readAufnahmehistorie(Long pBewohnerId, DanDate pVon, DanDate pBis) throws Exception
	{
		// Uses the given id rather than the current resident, and the applicant flag of the mask.
		return Aufnahmehistorie.queryAufnahmehistorieEinfach(pBewohnerId, getBewohnerController().isBewerber(), pVon, pBis);
	}

	/**
	 * Die Namen ("Nachname, Vorname") der Mitarbeiter des Mandanten.
	 */
	public ArrayList getMitarbeiterShort() throws Exception
	{
		// Employees of the current client by person type, sorted by surname and then first name;
		// only the formatted names are returned.
		QueryDefinition lQuery = new QueryDefinition(Mitarbeiter.class);
		lQuery.setWhereClause(BusinessObjectUtil.getFormat().formatWhereCurrentMandant(Mitarbeiter.class) + " AND "
			+ BusinessObjectUtil.getFormat().formatWhereLong("PERS_PTYP_ID", Person.PTYP_MITARBEITER));
		lQuery.setOrderByClause(" ORDER BY PERS_NACHNAME, PERS_VORNAME");
		ArrayList lNamen = new ArrayList();
		for (Object lMitarbeiter : lQuery.executeQuery(controller.getDanConnection()))
		{
			lNamen.add(((Person) lMitarbeiter).getNachnameVorname());
		}
		return lNamen;
	}

	public BusinessObject readWohnbereich(Long pId) throws Exception
	{
		// A null id yields null without a database call; the same holds for the next two lookups.
		return pId == null ? null : BusinessObjectUtil.getBusinessObject(pId, Wohnbereich.class, controller.getDanConnection());
	}

	public BusinessObject readWohneinheit(Long pId) throws Exception
	{
		return pId == null ? null : BusinessObjectUtil.getBusinessObject(pId, Wohneinheit.class, controller.getDanConnection());
	}

	public Bett readBett(Long pId) throws Exception
	{
		return pId == null ? null : BusinessObjectUtil.getBusinessObject(pId, Bett.class, controller.getDanConnection());
	}

	/**
	 * Die Bettenbelegung des Bewohners am Datum, null wenn er kein Bett belegt.
	 */
	public Bettenbelegung readBettenbelegung(Long pBewohnerId, DanDate pDatum) throws Exception
	{
		for (Bettenbelegung lBelegung : controller.getStammdatenQueryHandler().queryBettenbelegungEinfach(pBewohnerId))
		{
			// Both ends are inclusive and compared without time, and an open end counts as still
			// occupied; for example a stay from day 1 to day 10 matches day 10 but not day 11.
			// Each occupancy must have a start.
			if (!lBelegung.getBelegtVon().isGreaterThanOhneZeit(pDatum)
				&& (lBelegung.getBelegtBis() == null || !pDatum.isGreaterThanOhneZeit(lBelegung.getBelegtBis())))
			{
				return lBelegung;
			}
		}
		return null;
	}

	/**
	 * Der Kontoinhaber, wenn er nicht der Bewohner selbst ist.
	 */
	public Bezugsperson getAbweichenderKontoinhaber(Long pPersonId) throws Exception
	{
		// Null when no id is given or when the account belongs to the current resident.
		if (pPersonId == null || pPersonId.equals(getBewohnerId()))
		{
			return null;
		}
		return BusinessObjectUtil.getBusinessObject(pPersonId, Bezugsperson.class, controller.getDanConnection());
	}
}
