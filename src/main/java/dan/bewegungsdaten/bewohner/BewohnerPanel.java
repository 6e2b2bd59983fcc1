/*
 * Builds the main panel of the stationary client mask by putting one register panel on each of the
 * controller's tab constants. Every planning question the controller asks (billing start, filter
 * month, Korrektur, Automatik, per run, per budget, separate invoice) is answered by delegating to
 * the Leistungen register, the carer/representative view to the Betreuer register, and the Fibu
 * reset to the personal-data register. The constructor finishes by making Persönliche Daten the
 * controller's active tab.
 */
package dan.bewegungsdaten.bewohner;

import dan.util.DanDate;

import java.util.ResourceBundle;

/**
 * Hauptpanel der (stationären) Klienten-Maske mit den Registern Persönliche Daten, Leistungen, Abwesenheiten,
 * Angehörige, Betreuer, Ärzte, Kassen, Sozialämter, Rentenstellen, Dokumente/Fristen, Eigentum und Sonstige
 * Adressen. Die Register des neuen Frameworks (Budgets, Aufgabenteilung) gibt es ohne dessen Module nicht.
 */
public class BewohnerPanel extends BewohnerPanelAbstract
{
	private static final long serialVersionUID = 1L;

	/**
	 * These three registers are kept as fields because the delegating methods below reach them
	 * later; all other tabs are created inline and not referenced again.
	 */
	private final BewohnerPersoenlicheDatenPanel iPersoenlicheDaten;
	private final BewohnerLeistungenPanel iLeistungen;
	private final BewohnerBetreuerRegisterPanel iBetreuer;

	public BewohnerPanel(BewohnerController pController, ResourceBundle pResources)
	{
		super(pController, pResources);
		iPersoenlicheDaten = new BewohnerPersoenlicheDatenPanel(pController, pResources);
		iLeistungen = new BewohnerLeistungenPanel(pController, pResources);
		iBetreuer = new BewohnerBetreuerRegisterPanel(pController, pResources);
		addTabPanel(pController.PERSOENLICHE_DATEN_TAB, iPersoenlicheDaten);
		addTabPanel(pController.LEISTUNGEN_TAB, iLeistungen);
		addTabPanel(pController.ABWESENHEITEN_TAB, new BewohnerAbwesenheitenPanel(pController, pResources));
		addTabPanel(pController.ANGEHOERIGE_TAB, new BewohnerAngehoerigeRegisterPanel(pController, pResources));
		addTabPanel(pController.BETREUER_TAB, iBetreuer);
		addTabPanel(pController.AERZTE_TAB, new BewohnerAerztePanel(pController, pResources));
		addTabPanel(pController.KRANKENKASSEN_TAB, new BewohnerKrankenkassenPanel(pController, pResources));
		addTabPanel(pController.PFLEGEKASSEN_TAB, new BewohnerPflegekassenPanel(pController, pResources));
		addTabPanel(pController.SOZIALAEMTER_TAB, new BewohnerSozialaemterPanel(pController, pResources));
		addTabPanel(pController.RENTENSTELLEN_TAB, new BewohnerRentenstellenPanel(pController, pResources));
		addTabPanel(pController.DOKUMENTE_FRISTEN_TAB, new BewohnerDokumenteFristenPanel(pController, pResources));
		addTabPanel(pController.EIGENTUM_LEIHSTELLUNG_TAB, new BewohnerEigentumLeihstellungPanel(pController, pResources));
		addTabPanel(pController.SONSTIGE_ADRESSEN_TAB, new BewohnerSonstigeAdressenPanel(pController, pResources));
		// initDefaultLayout runs before anything is added; the register pane then takes grid cell
		// 0,0, one column wide, stretching in both directions.
		initDefaultLayout();
		addToPanel(basicRegisterPane, 0, 0, 1, BOTH);
		// die Unterregister haben beim Aufbau ihren Titel als aktives Register gesetzt
		pController.setCurrentActivatedTab(pController.PERSOENLICHE_DATEN_TAB);
	}

	public DanDate getAbrechnungVon()
	{
		// Derived from the Leistungen filter date through getMonatsanfang, so it follows whichever
		// month the user has chosen on that tab.
		return iLeistungen.getFilterDate().getMonatsanfang();
	}

	public DanDate getFilterDateOfLeistungenPanel()
	{
		return iLeistungen.getFilterDate();
	}

	public boolean isKorrektur()
	{
		return iLeistungen.isKorrektur();
	}

	public boolean isAutomatik()
	{
		return iLeistungen.isAutomatik();
	}

	public boolean isProRechnungslauf()
	{
		return iLeistungen.isProRechnungslauf();
	}

	public boolean isProBudget()
	{
		return iLeistungen.isProBudget();
	}

	public boolean isSeparateRechnungFuer43cSGBXI()
	{
		return iLeistungen.isSeparateRechnungFuer43cSGBXI();
	}

	/**
	 * Die Angehörigen werden gelesen, wenn der Benutzer sie sehen darf.
	 */
	public boolean isLoadAngehoerige()
	{
		// Depends only on the user's display right for the Angehörige register, not on which tab
		// is currently open.
		return controller.isDisplayAllowed(BewohnerController.RECHT_ANGEHOERIGE);
	}

	public boolean isBetreuerActiveCard()
	{
		// The card queries and flipCards all go through the same inner Betreuer/Vertreter panel of
		// the Betreuer register, so they always describe one shared card state.
		return iBetreuer.getBetreuerVertreterPanel().isBetreuerActiveCard();
	}

	public boolean isVertreterActiveCard()
	{
		return iBetreuer.getBetreuerVertreterPanel().isVertreterActiveCard();
	}

	public void flipBewohnerVertreterCards()
	{
		iBetreuer.getBetreuerVertreterPanel().flipCards();
	}

	public void setStichtagLeistungstraeger(DanDate pStichtag)
	{
		// Only the Leistungen register receives the reference date; no other tab added in the
		// constructor is given it here.
		iLeistungen.setStichtag(pStichtag);
	}

	public void restoreLastFibuNr()
	{
		iPersoenlicheDaten.restoreLastFibuNr();
	}
}
