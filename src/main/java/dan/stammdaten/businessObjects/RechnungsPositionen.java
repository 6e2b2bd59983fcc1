package dan.stammdaten.businessObjects;

import dan.database.batch.FehlermeldungenListe;

import java.util.ArrayList;
import java.util.List;

/**
 * Die Rechnungspositionen eines Bewohners in einem Monat fuer den Ausdruck des Leistungsnachweises,
 * mit den Meldungen der Leistungsplanung.
 */
public class RechnungsPositionen extends ArrayList<RechnungsPosition>
{
	private static final long serialVersionUID = 1L;

	private final FehlermeldungenListe iFehlermeldungen;

	public RechnungsPositionen(List<RechnungsPosition> pPositionen, FehlermeldungenListe pFehlermeldungen)
	{
		super(pPositionen);
		iFehlermeldungen = pFehlermeldungen;
	}

	public FehlermeldungenListe getFehlermeldungen()
	{
		return iFehlermeldungen;
	}
}
