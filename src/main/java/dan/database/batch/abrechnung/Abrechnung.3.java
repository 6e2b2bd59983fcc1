package dan.database.batch.abrechnung;
import dan.controlling.DanFactory;
import dan.controlling.DanGarbageCollect;
import dan.controlling.systemproperties.customids.CustomID216125;
import dan.database.ColumnNames;
import dan.database.DanConnection;
import dan.database.StammdatenQueryHandler;
import dan.database.batch.Fehlermeldung;
import dan.database.batch.FehlermeldungenListe;
import dan.finanz.abrechnung.AbrechnungData;
import dan.shared.DanProgramGarbageCollectHandler;
import dan.stammdaten.businessObjects.Aufnahmehistorie;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.BusinessObjectUtil;
import dan.stammdaten.businessObjects.Rechnung;
import dan.stammdaten.businessObjects.RechnungsPosition;
import dan.stammdaten.businessObjects.util.PflegeartTyp;
import dan.stammdaten.businessObjects.util.PlanPflegeartTyp;
import dan.util.DanDate;
import dan.util.DanMath;
import dan.util.DanProgressView;
import dan.util.KostentraegerSammel;
import dan.util.Leistungstyp;
import dan.util.Uhr;
import dan.util.bereiche.BereichHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.ResourceBundle;

public class Abrechnung implements ColumnNames {

	private StammdatenQueryHandler stammdatenQuery = null;
	private DanConnection iDanConnection = null;
	private FehlermeldungenListe fehlermeldungen = new FehlermeldungenListe();
	private ArrayList iRechnungsPositionenFuerPlanung = new ArrayList();

	private HashMap iPruefungen; 
	private ResourceBundle resources = ResourceBundle
			.getBundle("dan.resources.abrechnung");
	private boolean isBewerber = false;

	private boolean iPruefRuecksetzenErlaubt = false;

	private boolean iCancelled = false; 

	// Private Members zur Zwischenspeicherung der Rechnungen
	private ArrayList<Rechnung> iRechnungen = new ArrayList<Rechnung>();
	private ArrayList iAlteRechnungen = null;
	private int iMaxRepoTextLength = 0;
	private static double iAnzahlVergleich = 0.0001;

	private AbrechnungsCache iCache = new AbrechnungsCache();
	private ArrayList iGepruefteAlteRechnungen = new ArrayList();
	private ArrayList iSammelRechnungen = null; // Sammelrechnungen werden ganz am Ende zu Rechnungen hinzugefuegt
	private HashMap<Bewohner45bKey, HashMap<String, ArrayList<RechnungsPosition>>> i45bBewohnerMap = new HashMap<Bewohner45bKey, HashMap<String, ArrayList<RechnungsPosition>>>();

	// Schluessel fuer Bewohner, verglichen ueber die Bewohner-ID
	private class Bewohner45bKey{

		private final Bewohner iBewohner;

		public Bewohner45bKey(Bewohner pBewohner){
			iBewohner = pBewohner;

		}

		public int hashCode(){
			return getBewohner().getId().hashCode();
		}

		public boolean equals(Object pObj){

			return getBewohner().getId().equals(((Bewohner45bKey) pObj).getBewohner().getId());
		}

		public Bewohner getBewohner() {
			return iBewohner;
		}
	}

	// Vergleichsgenauigkeit fuer Anzahlen aus den Dezimalstellen von REPO_ANZAHL
	private void setAnzahlVergleich() throws Exception {
		int anzahlDezimalen = BusinessObject.getTableDescription(
				RechnungsPosition.class).getColumn("REPO_ANZAHL")
				.getNumberOfDecimals();
		iAnzahlVergleich = (1d / DanMath.XhochY(10, anzahlDezimalen));
	}

	protected void fuehreAbrechnungDurch(ArrayList<Bewohner> bewohnerListe,
			KostentraegerSammel kostentraegerSammel, boolean nurFuerPlanung,
			boolean pAuchGesperrte, DanConnection pDanConnection, 
			DanProgressView pProgress, boolean eineRechnungProMonat,
			boolean pProRechnungslauf, boolean pProBudget, boolean p43cSGBXI, DanDate pRechnungsDatum, HashMap pSollRechungslaufIDs) throws Exception {
		iDanConnection = pDanConnection;
		stammdatenQuery = DanFactory.getStammdatenQueryHandler(iDanConnection);

		// Alte Rechnungen
		iAlteRechnungen = new ArrayList();
		// Sammelrechnung
		iSammelRechnungen = new ArrayList();

		Bewohner bewohner;
		RechnungsPruefung pruefung;
		DanDate abrechnungsMonat;
		DanDate vonMonat;
		DanDate bisMonat;

		iMaxRepoTextLength = BusinessObject.getTableDescription(RechnungsPosition.class).getColumn("REPO_TEXT").getFieldWidth();
		// Anzahl vergleich

		setAnzahlVergleich();

		if (pRechnungsDatum == null){
			pRechnungsDatum = Uhr.getTime();
		}

		if (pProgress != null) {
			pProgress.setDisplayText(resources.getString("progress.neueRechnung"));
			pProgress.setMaxValue(bewohnerListe.size());
			pProgress.setCanBeCancelled(true);
		}

		if (isBewerber) {
			nurFuerPlanung = true;
		}

		for (int i = 0; (i < bewohnerListe.size() && !iCancelled); i++) {

			if (pProgress != null){
				iCancelled = pProgress.isCancelled();
			}

			// Fuer jeden Bewohner
			// Abrechnungsmonate
			bewohner = (Bewohner) BusinessObjectUtil.getBusinessObject((bewohnerListe.get(i)).getId(), Bewohner.class);
			if (((bewohner.getAbrechnungsSperre()) && (!pAuchGesperrte))||iCancelled) {
				// Fehlermeldung ausgeben
				if (!iCancelled){
					String text = this.resources
							.getString("error.abrechSperre.part1")
							+ " "
							+ bewohner.toString()
							+ " "
							+ this.resources
							.getString("error.abrechSperre.part2");
					fehlermeldungen.add(new Fehlermeldung(
							Fehlermeldung.FEHLER, 75, text, bewohner));
				}
			} else {
				// Pruefung
				pruefung = (RechnungsPruefung) iPruefungen
						.get(bewohner.getId());
				if (pruefung != null) {
					
					//Bewohner Eintragen
					
					i45bBewohnerMap.put(new Bewohner45bKey(bewohner), new HashMap<String, ArrayList<RechnungsPosition>>());

					// Zeitraum setzen
					vonMonat = pruefung.getAbrechnungVon();
					bisMonat = pruefung.getAbrechnungBis();

					// Cache
					// Fuer den gesamten Zeitraum Cache laden
					LeistungsplanungsCache cache = new LeistungsplanungsCache(
							bewohner, isBewerber,
							vonMonat.clone(), bisMonat.clone(), iCache);

					// Zeitraum durchlaufen
					abrechnungsMonat = vonMonat.clone();
					while (bisMonat.isGreaterThanOrEqualTo(abrechnungsMonat)) {

						// Leistungsplanung		
						Leistungsplanung leistungsplanung = new Leistungsplanung(
								bewohner, isBewerber, abrechnungsMonat,
								pRechnungsDatum, cache, iDanConnection, iCache, pSollRechungslaufIDs, iCache.getBudgetCache(), nurFuerPlanung, false); 
						
						// Fehlermeldungen
						fehlermeldungen.addAll(leistungsplanung.getFehlermeldungen());

						// Hinweise auf fehlende Investitionskosten und Betreuungspauschalen, danach Rechnungen erzeugen
						checkInvestKostenAlloheim(leistungsplanung);
						checkBetreuungspauschalenAlloheim(leistungsplanung);
						createRechnungen(leistungsplanung, iRechnungen, iSammelRechnungen,
								kostentraegerSammel, eineRechnungProMonat, pProRechnungslauf, pProBudget, p43cSGBXI, pRechnungsDatum);

						setGgfRechnungspositionenFuerLeitungsnachweis(bewohner, abrechnungsMonat, leistungsplanung, kostentraegerSammel);
						
						// Sozialamtobergrenze bei Tagespflege pruefen
						checkSozialamtobergrenzeInTagespflege(bewohner, abrechnungsMonat, leistungsplanung, kostentraegerSammel);
						
						if (nurFuerPlanung) {
							iRechnungsPositionenFuerPlanung = (ArrayList) leistungsplanung
									.getAlleRechnungspositionen().clone();
							iRechnungsPositionenFuerPlanung.addAll(leistungsplanung.getOriginalKostenaufteilung());
						}

						// Cleanup fuer Leistungsplanung
						leistungsplanung.cleanUp();
						leistungsplanung = null;

						// Garbage Collector
						DanGarbageCollect.getInstance().memoryCheck(
								DanProgramGarbageCollectHandler.TYPE.ABRECHNUNG);
						DanGarbageCollect.garbageCollectOld();

						// Monat incrementieren
						abrechnungsMonat.incrementMonths(+1);

					} // Ende der Monate
				}
			}
			if (pProgress != null) {
				pProgress.setValue(i + 1);
			}
		} // Ende der Bewohner

		if (pProgress != null) {
			pProgress.setCanBeCancelled(false);
			pProgress.setMaxValue(-1);
		}

		// Nun Sammelrechnungen zu Rechnungen
		//Macht nur sinn wenn der Lauf nicht gecancelt wurde
		if (!iCancelled){
			iRechnungen.addAll(iSammelRechnungen);
		}
	}

	//
	// PRIVATE METHODS
	//

	private void checkInvestKostenAlloheim(Leistungsplanung pLeistungsplanung) throws Exception{
		if (!CustomID216125.isAktive()){
			return;
		}

		ArrayList<RechnungsPosition> lAlleRechnungspositionen = pLeistungsplanung.getAlleRechnungspositionen();
		if (lAlleRechnungspositionen == null || lAlleRechnungspositionen.isEmpty()){
			return;
		}
		
		//Hole alle Aufnahmehistorien
		ArrayList<Aufnahmehistorie> lAufnahmehistorien = pLeistungsplanung.getCache().queryAufnahmehistorienAll();
		//Extrahiere die Zeitraeume die nicht fuer Betreutes Wohnen und nicht fuer Sonstige Betreutes Wohnen gueltig sind
		ArrayList<BereichHandler.Bereich<DanDate>> lGueltigeAufnahmenZeitraeumeList = new ArrayList<BereichHandler.Bereich<DanDate>>();
		for (Aufnahmehistorie lAufnahme : lAufnahmehistorien) {
			if (!PlanPflegeartTyp.BETREUTES_WOHNEN.equals(PlanPflegeartTyp.findTypFor(lAufnahme.getPflegeart())) 
					&& !"Sonstige Betreutes Wohnen".equals(lAufnahme.getPflegeart().getBezeichnung())){
				lGueltigeAufnahmenZeitraeumeList.add(new BereichHandler.WBBereich<DanDate>(lAufnahme.getGueltigVon(), lAufnahme.getGueltigBis()));
			}
		}

		//Trenne die Investitionspositionen von den uebrigen Positionen (ohne Infopositionen)
		ArrayList<BereichHandler.Bereich<DanDate>> lPositionZeitraeumeList = new ArrayList<BereichHandler.Bereich<DanDate>>();
		ArrayList<BereichHandler.Bereich<DanDate>> lInvestZeitraeumeList = new ArrayList<BereichHandler.Bereich<DanDate>>();
		for (RechnungsPosition lPosition : lAlleRechnungspositionen) {
			if (!Boolean.TRUE.equals(lPosition.getIsInfoPosition())){
				BereichHandler.WBBereich<DanDate> lWbBereich = new BereichHandler.WBBereich<DanDate>(lPosition.getGueltigVon(), lPosition.getGueltigBis());
				if (Leistungstyp.createTypInvestition().equals(lPosition.getLeistung().getLeistungstyp())){
					lInvestZeitraeumeList.add(lWbBereich);
				}else{
					lPositionZeitraeumeList.add(lWbBereich);
				}
			}
		}

		BereichHandler lBereichHandler = new BereichHandler();
		BereichHandler.WBBereicheComparatorDanDateOhneZeit lComparator = new BereichHandler.WBBereicheComparatorDanDateOhneZeit();
		BereichHandler.WBBereicheChangerDanDateTag lChanger = new BereichHandler.WBBereicheChangerDanDateTag();
		BereichHandler.WBBereicheMergeHandlerDefault<DanDate> lMergeHandler = new BereichHandler.WBBereicheMergeHandlerDefault<DanDate>();
		
		//sortiere die Lisen
		lGueltigeAufnahmenZeitraeumeList = lBereichHandler.sort(lGueltigeAufnahmenZeitraeumeList, lComparator);
		lPositionZeitraeumeList = lBereichHandler.sort(lPositionZeitraeumeList, lComparator);
		//Fuege alle Abschnitte zusammen 
		lPositionZeitraeumeList = lBereichHandler.zusammenfuegenAlleZeitueberlappungen(lPositionZeitraeumeList, lComparator, lChanger, lMergeHandler);
		//filtere alle Positionen die nicht in einem gueltigen Aufnahmezeitraum liegen
		lPositionZeitraeumeList = lBereichHandler.getLogicalAND(lPositionZeitraeumeList, lGueltigeAufnahmenZeitraeumeList, lComparator, lChanger, lMergeHandler);
		//Fuege alle Abschnitte zusammen 
		lPositionZeitraeumeList = lBereichHandler.zusammenfuegenAlleZeitueberlappungen(lPositionZeitraeumeList, lComparator, lChanger, lMergeHandler);
		
		//Sortiere die Investitionskosten Zeitraeume und fuege diese zusammen
		lInvestZeitraeumeList = lBereichHandler.sort(lInvestZeitraeumeList, lComparator);
		lInvestZeitraeumeList = lBereichHandler.zusammenfuegenAlleZeitueberlappungen(lInvestZeitraeumeList, lComparator, lChanger, lMergeHandler);
		
			//Suche fuer alle Positionen die Zeitraeume an denen die Investitionskosten fehlen
			for (BereichHandler.Bereich<DanDate> lBereich : lPositionZeitraeumeList) {
				ArrayList<BereichHandler.Bereich<DanDate>> lLeereBereiche = lBereichHandler.sucheLeereBereiche(lBereich.getVon(), lBereich.getBis(), lInvestZeitraeumeList, lComparator, lChanger, lMergeHandler);
				for (BereichHandler.Bereich<DanDate> lBereichOhneInvestkosten : lLeereBereiche) {
					String lMeldung = resources.getString("error.keine.investitionskosten");
					lMeldung = lMeldung.replace("<von>", lBereichOhneInvestkosten.getVon().toString())
							.replace("<bis>", lBereichOhneInvestkosten.getBis().toString());
					fehlermeldungen.add(new Fehlermeldung(Fehlermeldung.HINWEIS, 88, lMeldung, pLeistungsplanung.getBewohner()));
				}
			}
	}

	private void checkBetreuungspauschalenAlloheim(Leistungsplanung pLeistungsplanung) throws Exception{
		if (!CustomID216125.isAktive()){
			return;
		}

		ArrayList<RechnungsPosition> lAlleRechnungspositionen = pLeistungsplanung.getAlleRechnungspositionen();
		if (lAlleRechnungspositionen == null || lAlleRechnungspositionen.isEmpty()){
			return;
		}

		//Hole alle Aufnahmehistorien
		ArrayList<Aufnahmehistorie> lAufnahmehistorien = pLeistungsplanung.getCache().queryAufnahmehistorienAll();
		//Extrahiere die Zeitraeume die nicht fuer Betreutes Wohnen, Sonstige Betreutes Wohnen oder Kurzzeitpflege gueltig sind
		ArrayList<BereichHandler.Bereich<DanDate>> lGueltigeAufnahmenZeitraeumeList = new ArrayList<BereichHandler.Bereich<DanDate>>();
		for (Aufnahmehistorie lAufnahme : lAufnahmehistorien) {
			if (!PlanPflegeartTyp.BETREUTES_WOHNEN.equals(PlanPflegeartTyp.findTypFor(lAufnahme.getPflegeart())) 
					&& !("Sonstige Betreutes Wohnen".equals(lAufnahme.getPflegeart().getBezeichnung()))
					&& !PflegeartTyp.KURZZEITPFLEGE_39c_SGB_V.equals(lAufnahme.getPflegeart().getTyp())){
				lGueltigeAufnahmenZeitraeumeList.add(new BereichHandler.WBBereich<DanDate>(lAufnahme.getGueltigVon(), lAufnahme.getGueltigBis()));
			}
		}

		//Trenne die Betreuungspositionen (nach Leistungsnummer) von den uebrigen Positionen
		ArrayList<BereichHandler.Bereich<DanDate>> lPositionZeitraeumeList = new ArrayList<BereichHandler.Bereich<DanDate>>();
		ArrayList<BereichHandler.Bereich<DanDate>> lBetreuungZeitraeumeList = new ArrayList<BereichHandler.Bereich<DanDate>>();
		for (RechnungsPosition lPosition : lAlleRechnungspositionen) {
			if (!Boolean.TRUE.equals(lPosition.getIsInfoPosition())){
				BereichHandler.WBBereich<DanDate> lWbBereich = new BereichHandler.WBBereich<DanDate>(lPosition.getGueltigVon(), lPosition.getGueltigBis());
				if (
						lPosition.getLeistung().getNummer().startsWith("423670") ||
						lPosition.getLeistung().getNummer().startsWith("423680") ||
						lPosition.getLeistung().getNummer().startsWith("423950") ||
						lPosition.getLeistung().getNummer().startsWith("423960") ||
						lPosition.getLeistung().getNummer().startsWith("423970") 
					){
					lBetreuungZeitraeumeList.add(lWbBereich);

				}else{
					lPositionZeitraeumeList.add(lWbBereich);
				}
			}
		}

		BereichHandler lBereichHandler = new BereichHandler();
		BereichHandler.WBBereicheComparatorDanDateOhneZeit lComparator = new BereichHandler.WBBereicheComparatorDanDateOhneZeit();
		BereichHandler.WBBereicheChangerDanDateTag lChanger = new BereichHandler.WBBereicheChangerDanDateTag();
		BereichHandler.WBBereicheMergeHandlerDefault<DanDate> lMergeHandler = new BereichHandler.WBBereicheMergeHandlerDefault<DanDate>();

		//sortiere die Lisen
		lGueltigeAufnahmenZeitraeumeList = lBereichHandler.sort(lGueltigeAufnahmenZeitraeumeList, lComparator);
		lPositionZeitraeumeList = lBereichHandler.sort(lPositionZeitraeumeList, lComparator);
		//Fuege alle Abschnitte zusammen 
		lPositionZeitraeumeList = lBereichHandler.zusammenfuegenAlleZeitueberlappungen(lPositionZeitraeumeList, lComparator, lChanger, lMergeHandler);
		//filtere alle Positionen die nicht in einem gueltigen Aufnahmezeitraum liegen
		lPositionZeitraeumeList = lBereichHandler.getLogicalAND(lPositionZeitraeumeList, lGueltigeAufnahmenZeitraeumeList, lComparator, lChanger, lMergeHandler);
		//Fuege alle Abschnitte zusammen 
		lPositionZeitraeumeList = lBereichHandler.zusammenfuegenAlleZeitueberlappungen(lPositionZeitraeumeList, lComparator, lChanger, lMergeHandler);

		//Sortiere die Betreuungspauschalen Zeitraeume und fuege diese zusammen
		lBetreuungZeitraeumeList = lBereichHandler.sort(lBetreuungZeitraeumeList, lComparator);
		lBetreuungZeitraeumeList = lBereichHandler.zusammenfuegenAlleZeitueberlappungen(lBetreuungZeitraeumeList, lComparator, lChanger, lMergeHandler);

		//Suche fuer alle Positionen die Zeitraeume an denen die Betreuungspauschalen fehlen
		for (BereichHandler.Bereich<DanDate> lBereich : lPositionZeitraeumeList) {
			ArrayList<BereichHandler.Bereich<DanDate>> lLeereBereiche = lBereichHandler.sucheLeereBereiche(lBereich.getVon(), lBereich.getBis(), lBetreuungZeitraeumeList, lComparator, lChanger, lMergeHandler);
			for (BereichHandler.Bereich<DanDate> lBereichOhneInvestkosten : lLeereBereiche) {
				String lMeldung = resources.getString("error.keine.betreuungspauschale");
				lMeldung = lMeldung.replace("<von>", lBereichOhneInvestkosten.getVon().toString())
						.replace("<bis>", lBereichOhneInvestkosten.getBis().toString());
				fehlermeldungen.add(new Fehlermeldung(Fehlermeldung.HINWEIS, 89, lMeldung, pLeistungsplanung.getBewohner()));
			}
		}
	}

	private void storniereBewohnerrechnungenOhneNeueRechnungen(
			AbrechnungData pAbrechnungDaten) throws Exception {

		// Abrechnung nur fuer alte Rechnungen
		ArrayList<Bewohner> bewohnerListe = pAbrechnungDaten.getBewohner(); 
		for (int i = 0; i < bewohnerListe.size(); i++) {
			Bewohner bewohner = bewohnerListe.get(i); 

			// Nun auf Pruefung achten
			if ((!bewohner.getAbrechnungsSperre())
					|| pAbrechnungDaten.isAuchGesperrteAbrechnen()) {

				// Suche alte Rechnungen fuer Bewohner
				RechnungsPruefung pruefung = (RechnungsPruefung) iPruefungen
						.get(bewohner.getId());

				// Laden und bei allen alten Rechnungen suchen
				ArrayList alteRechnungen = queryAlteRechnungen(pAbrechnungDaten,
						bewohner, pruefung);
				for (int k = 0; k < alteRechnungen.size(); k++) {
					Rechnung alteRechnung = (Rechnung) alteRechnungen.get(k);

					// Bereits gepruefte alte Rechnungen ignorieren
					boolean gefunden = false;
					if ((!gefunden)
							&& (iGepruefteAlteRechnungen.contains(alteRechnung))) {
						alteRechnungen.remove(k);
						k--;
						gefunden = true;
					}

					// Alte Rechnungen, zu denen es passende neue Rechnungen gibt, ignorieren
					if (!gefunden) {
						
						//Lade alle Positionen der alten Rechnung
						alteRechnung.setRechnungsPositionen(RechnungsPosition
								.queryRechnungsPositionenMitLeistungenUndSteuern(alteRechnung));
						
						for (int l = 0; l < iRechnungen.size(); l++) {
							Rechnung neueRechnung = (Rechnung) iRechnungen
									.get(l);
							if (rechnungenKoenntenGleichSein(alteRechnung, neueRechnung)) {
								alteRechnungen.remove(k);
								k--;
								break;
							}
						}
					}
				}

				// uebriggebliebende alte Rechnungen stornieren
				for (int k = 0; k < alteRechnungen.size(); k++) {
					Rechnung alteRechnung = (Rechnung) alteRechnungen.get(k);
					if (alteRechnung.enthaeltAnderesAusserVerwahrgeldAusgleich()){
						setDifferenzMonate(alteRechnung, bewohner.getId());
						// Stornorechnung erzeugen
						addNewRechnung(bewohner, alteRechnung, (ArrayList) iRechnungen, pAbrechnungDaten);
						
						//in die Liste der geprueften alten Rechnungen eintragen 
						iGepruefteAlteRechnungen.add(alteRechnung);
					}
				}
				addAlteRechnungen(alteRechnungen);

			} // Eine Bewohnerabrechnung beendet
		} // Alle Bewohner durchgearbeitet
	}

	/**
	 * Liefert die alten Rechnungen des Bewohners im Pruefzeitraum aus dem Rechnungscache.
	 */
	protected ArrayList queryAlteRechnungen(AbrechnungData pAbrechnungDaten,
			Bewohner bewohner, RechnungsPruefung pruefung) throws Exception {
		// Alte Rechnungen vor dem Lauf suchen
		RechnungenCache lRechnungsCache = iCache.getRechnungsCache(pAbrechnungDaten.getAbrechnungVon(), pAbrechnungDaten.getAbrechnungBis(), pAbrechnungDaten.getKostentraegerSammel(), pAbrechnungDaten.getBewohner());
		return lRechnungsCache.getRechnungen(bewohner.getId(), pruefung.getAbrechnungVon(), pruefung.getAbrechnungBis(), pAbrechnungDaten.getKostentraegerSammel());
	}

	/**
	 * Setzt die Differenzmonate einmal fuer jeden Bewohner, der in den Positionen der Rechnung vorkommt.
	 */
	private void setDifferenzMonate(Rechnung pRechnung) {
		if (!iPruefRuecksetzenErlaubt) {
			return;
		}
		// Alle Monate durchlaufen
		// Unbedingt ueber die Bewohner gehen
		// Entsteht sonst in der Sammelrechnung ein Fehler
		// weil fuer die Bewohner die Monate u.U. falsch sind
		HashMap bewohnerChecker = new HashMap();
		ArrayList positionen = pRechnung.getRechnungsPositionen();
		for (int i = 0; i < positionen.size(); i++) {
			Long bewohnerId = ((RechnungsPosition) positionen.get(i))
					.getBewohner().getId();
			if (!bewohnerChecker.containsKey(bewohnerId)) {
				bewohnerChecker.put(bewohnerId, bewohnerId);
				setDifferenzMonate(pRechnung, bewohnerId);
			}
		}
	}

}
