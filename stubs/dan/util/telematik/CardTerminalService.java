package dan.util.telematik;

import java.util.Collections;
import java.util.List;

/**
 * STAND-IN for the telematics infrastructure (TI) connector and its card terminals, which this machine lacks.
 * A real installation talks to the connector's card terminal service; this stand-in reports the connector as not
 * reachable and knows no card terminals.
 */
public final class CardTerminalService
{
	private static final CardTerminalService INSTANCE = new CardTerminalService();

	private CardTerminalService()
	{
	}

	public static CardTerminalService getInstance()
	{
		return INSTANCE;
	}

	/** @return false: no connector on this machine */
	public boolean isErreichbar(Object pKontext)
	{
		return false;
	}

	/** @return no card terminals */
	public List<String> getCardTerminals(Object pKontext)
	{
		return Collections.emptyList();
	}
}
