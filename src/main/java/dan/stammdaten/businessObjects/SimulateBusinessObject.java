package dan.stammdaten.businessObjects;

/**
 * Stellvertreter fuer ein Geschaeftsobjekt (z.B. ein Listeneintrag), das fuer Abfragen wie das
 * Objekt selbst behandelt wird.
 */
public interface SimulateBusinessObject
{
	BusinessObject getBusinessObject();
}
