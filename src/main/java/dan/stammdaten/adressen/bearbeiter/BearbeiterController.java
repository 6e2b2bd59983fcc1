/*
 * Configures the address mask for case workers by passing the base controller the person type
 * BEARBEITER, the class Bearbeiter, the matching right and the title key.
 */
package dan.stammdaten.adressen.bearbeiter;

import dan.shared.StatPflegeRechte;
import dan.stammdaten.adressen.AdressenController;
import dan.stammdaten.businessObjects.Bearbeiter;
import dan.util.Personentyp;

/**
 * Maske der Adressen: Bearbeiter (z.B. der Kostenträger).
 */
public class BearbeiterController extends AdressenController
{
	public BearbeiterController()
	{
		super(Personentyp.BEARBEITER, Bearbeiter.class, StatPflegeRechte.TAB_ADRESSEN_BEARBEITER, "bearbeiter.titel");
	}
}
