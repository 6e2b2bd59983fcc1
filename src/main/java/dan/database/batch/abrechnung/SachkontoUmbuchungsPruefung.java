package dan.database.batch.abrechnung;

import dan.stammdaten.businessObjects.Rechnung;
import dan.stammdaten.businessObjects.RechnungsPosition;
import dan.util.Money;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.function.Consumer;

/**
 * Erkennt Umbuchungen zwischen Sachkonten: auf einer Rechnung heben sich Stornopositionen alter Rechnungen und neue
 * Positionen eines Bewohnermonats in der Summe auf, verteilen den Betrag aber nur anders auf die Sachkonten.
 */
public class SachkontoUmbuchungsPruefung
{
	/**
	 * Fuehrt pAktion fuer die Positionen jeder Rechnung aus, die unter den uebergebenen Positionen (eines Bewohners und
	 * Monats) eine reine Umbuchung bilden: Storno- und neue Positionen mit Gesamtsumme 0.
	 */
	public void doForPositionenUmbuchung(ArrayList<RechnungsPosition> pPositionen, Consumer<List<RechnungsPosition>> pAktion)
	{
		IdentityHashMap<Rechnung, List<RechnungsPosition>> lProRechnung = new IdentityHashMap<Rechnung, List<RechnungsPosition>>();
		for (RechnungsPosition lPosition : pPositionen)
		{
			if (!Boolean.TRUE.equals(lPosition.getIsInfoPosition()))
			{
				lProRechnung.computeIfAbsent(lPosition.getRechnung(), pRechnung -> new ArrayList<RechnungsPosition>()).add(lPosition);
			}
		}
		for (List<RechnungsPosition> lPositionen : lProRechnung.values())
		{
			boolean lMitStorno = lPositionen.stream().anyMatch(pPosition -> pPosition.getStornoVon() != null);
			boolean lMitNeuen = lPositionen.stream().anyMatch(pPosition -> pPosition.getStornoVon() == null);
			Money lSumme = lPositionen.stream().map(RechnungsPosition::getGesamtSumme).reduce(Money.createMoneyMitBetragNull(), Money::add);
			if (lMitStorno && lMitNeuen && lSumme.isNull())
			{
				pAktion.accept(lPositionen);
			}
		}
	}
}
