package dan.database;

import dan.shared.DanUserAuthorization;

/**
 * Recht eines Benutzers auf eine Programmfunktion.
 */
public interface FunktionsRecht
{
	DanUserAuthorization getRecht();

	/** Aendern erlaubt */
	boolean isManipulErlaubt();
}
