/*
 * Configures the address mask for other addresses as plain JuristischePerson records,
 * distinguished by the person type SONSTIGE_ADRESSE and their own right.
 */
package dan.stammdaten.adressen.sonstigeadresse;

import dan.shared.StatPflegeRechte;
import dan.stammdaten.adressen.AdressenController;
import dan.stammdaten.businessObjects.JuristischePerson;
import dan.util.Personentyp;

/**
 * Maske der Adressen: sonstige Adressen.
 */
public class SonstigeAdresseController extends AdressenController
{
	public SonstigeAdresseController()
	{
		super(Personentyp.SONSTIGE_ADRESSE, JuristischePerson.class, StatPflegeRechte.TAB_ADRESSEN_SONSTIGE_ADRESSEN, "sonstigeAdresse.titel");
	}
}
