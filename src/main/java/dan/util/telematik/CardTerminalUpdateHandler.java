package dan.util.telematik;

import java.util.List;

import dan.util.logging.DanLogger;

/**
 * Fragt beim TI-Konnektor die Kartenterminals und ihren Status ab und protokolliert das Ergebnis.
 */
public final class CardTerminalUpdateHandler
{
	private CardTerminalUpdateHandler()
	{
	}

	/**
	 * @param pAktualisieren true: beim Konnektor neu abfragen
	 * @param pKontext Aufrufkontext des Konnektors (null: der Standard des Arbeitsplatzes)
	 */
	public static void setKonnektorStatus(boolean pAktualisieren, Object pKontext) throws Exception
	{
		if (!pAktualisieren)
		{
			return;
		}
		CardTerminalService lService = CardTerminalService.getInstance();
		String lStatus;
		if (!lService.isErreichbar(pKontext))
		{
			lStatus = "Konnektor nicht erreichbar";
		}
		else
		{
			List<String> lTerminals = lService.getCardTerminals(pKontext);
			lStatus = lTerminals.isEmpty() ? "keine Kartenterminals" : String.join(", ", lTerminals);
		}
		DanLogger.getLogger().info("Konnektor-Status: " + lStatus);
	}
}
