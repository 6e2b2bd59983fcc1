/*
 * Configures the address mask for reference persons with the class Bezugsperson; note that the
 * right used is the one for relatives, TAB_ADRESSEN_ANGEHOERIGE.
 */
package dan.stammdaten.adressen.bezugsperson;

import dan.shared.StatPflegeRechte;
import dan.stammdaten.adressen.AdressenController;
import dan.stammdaten.businessObjects.Bezugsperson;
import dan.util.Personentyp;

/**
 * Maske der Adressen: Bezugspersonen (Angehörige).
 */
public class BezugspersonController extends AdressenController
{
	public BezugspersonController()
	{
		super(Personentyp.BEZUGSPERSON, Bezugsperson.class, StatPflegeRechte.TAB_ADRESSEN_ANGEHOERIGE, "bezugsperson.titel");
	}
}
