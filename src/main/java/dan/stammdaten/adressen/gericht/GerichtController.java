/*
 * Configures the address mask for courts as plain JuristischePerson records, distinguished by the
 * person type GERICHT, with their own right and title key.
 */
package dan.stammdaten.adressen.gericht;

import dan.shared.StatPflegeRechte;
import dan.stammdaten.adressen.AdressenController;
import dan.stammdaten.businessObjects.JuristischePerson;
import dan.util.Personentyp;

/**
 * Maske der Adressen: Gerichte.
 */
public class GerichtController extends AdressenController
{
	public GerichtController()
	{
		super(Personentyp.GERICHT, JuristischePerson.class, StatPflegeRechte.TAB_ADRESSEN_GERICHT, "gericht.titel");
	}
}
