/*
 * Configures the address mask for visiting services; like other general juristic persons, they are
 * stored as JuristischePerson and marked only by the person type BESUCHSDIENST.
 */
package dan.stammdaten.adressen.besuchsdienst;

import dan.shared.StatPflegeRechte;
import dan.stammdaten.adressen.AdressenController;
import dan.stammdaten.businessObjects.JuristischePerson;
import dan.util.Personentyp;

/**
 * Maske der Adressen: Besuchsdienste.
 */
public class BesuchsdienstController extends AdressenController
{
	public BesuchsdienstController()
	{
		super(Personentyp.BESUCHSDIENST, JuristischePerson.class, StatPflegeRechte.TAB_ADRESSEN_BESUCHSDIENST, "besuchsdienst.titel");
	}
}
