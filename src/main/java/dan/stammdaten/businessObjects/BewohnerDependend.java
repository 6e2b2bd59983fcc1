package dan.stammdaten.businessObjects;

/**
 * Geschaeftsobjekt, das zu einem Bewohner gehoert (z.B. fuer Bewohner.groupByBewohner).
 */
public interface BewohnerDependend
{
	Bewohner getBewohner();
}
