/*
 * Configures the address mask for social welfare offices by passing the base controller the person
 * type SOZIALAMT, the class Sozialamt, its right and title key.
 */
package dan.stammdaten.adressen.sozialamt;

import dan.shared.StatPflegeRechte;
import dan.stammdaten.adressen.AdressenController;
import dan.stammdaten.businessObjects.Sozialamt;
import dan.util.Personentyp;

/**
 * Maske der Adressen: Sozialämter.
 */
public class SozialamtController extends AdressenController
{
	public SozialamtController()
	{
		super(Personentyp.SOZIALAMT, Sozialamt.class, StatPflegeRechte.TAB_ADRESSEN_SOZIALAMT, "sozialamt.titel");
	}
}
