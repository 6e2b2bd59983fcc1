package dan.bewegungsdaten.bewohner;

import dan.controlling.basic.BasicController;
import dan.controlling.basic.BasicPanel;
import dan.util.DanDate;

import java.util.ResourceBundle;

/**
 * Hauptpanel der Klienten-Maske (stationär oder ambulant): liefert dem Controller die Einstellungen seiner
 * Register (Monat und Optionen der Leistungsplanung, Betreuer-/Vertreteransicht).
 */
public abstract class BewohnerPanelAbstract extends BasicPanel
{
	private static final long serialVersionUID = 1L;

	public BewohnerPanelAbstract(BasicController pController, ResourceBundle pResources)
	{
		super(pController, pResources);
	}

	/** Beginn der Abrechnung der Leistungsplanung */
	public abstract DanDate getAbrechnungVon();

	/** Monat der Leistungsplanung */
	public abstract DanDate getFilterDateOfLeistungenPanel();

	public abstract boolean isKorrektur();

	public abstract boolean isAutomatik();

	public abstract boolean isProRechnungslauf();

	public abstract boolean isProBudget();

	public abstract boolean isSeparateRechnungFuer43cSGBXI();

	/** Sollen die Angehörigen gelesen werden? */
	public abstract boolean isLoadAngehoerige();

	public abstract boolean isBetreuerActiveCard();

	public abstract boolean isVertreterActiveCard();

	/** Wechselt zwischen der Betreuer- und der Vertreteransicht */
	public abstract void flipBewohnerVertreterCards();

	/** Stichtag, zu dem die Leistungsträger angezeigt werden */
	public abstract void setStichtagLeistungstraeger(DanDate pStichtag);

	/** Setzt die Fibu-Nummer auf den Wert vor der Änderung zurück (nach einem gescheiterten Speichern) */
	public abstract void restoreLastFibuNr();
}
