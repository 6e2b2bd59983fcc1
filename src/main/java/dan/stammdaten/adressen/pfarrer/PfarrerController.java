/*
 * Configures the address mask for clergy as JuristischePerson records with the person type
 * PFARRER; the right is named for clergy, TAB_ADRESSEN_GEISTLICHE.
 */
package dan.stammdaten.adressen.pfarrer;

import dan.shared.StatPflegeRechte;
import dan.stammdaten.adressen.AdressenController;
import dan.stammdaten.businessObjects.JuristischePerson;
import dan.util.Personentyp;

/**
 * Maske der Adressen: Geistliche.
 */
public class PfarrerController extends AdressenController
{
	public PfarrerController()
	{
		super(Personentyp.PFARRER, JuristischePerson.class, StatPflegeRechte.TAB_ADRESSEN_GEISTLICHE, "pfarrer.titel");
	}
}
