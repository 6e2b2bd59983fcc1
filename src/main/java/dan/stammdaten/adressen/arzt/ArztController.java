/*
 * Configures the address mask for doctors by handing the base controller the person type ARZT, the
 * class Arzt, its right and title key.
 */
package dan.stammdaten.adressen.arzt;

import dan.shared.StatPflegeRechte;
import dan.stammdaten.adressen.AdressenController;
import dan.stammdaten.businessObjects.Arzt;
import dan.util.Personentyp;

/**
 * Maske der Adressen: Ärzte.
 */
public class ArztController extends AdressenController
{
	public ArztController()
	{
		super(Personentyp.ARZT, Arzt.class, StatPflegeRechte.TAB_ADRESSEN_ARZT, "arzt.titel");
	}
}
