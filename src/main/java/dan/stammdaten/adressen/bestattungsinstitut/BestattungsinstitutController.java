/*
 * Configures the address mask for funeral homes with the general JuristischePerson class, so the
 * person type BESTATTUNGSINSTITUT passed here is what sets these addresses apart.
 */
package dan.stammdaten.adressen.bestattungsinstitut;

import dan.shared.StatPflegeRechte;
import dan.stammdaten.adressen.AdressenController;
import dan.stammdaten.businessObjects.JuristischePerson;
import dan.util.Personentyp;

/**
 * Maske der Adressen: Bestattungsinstitute.
 */
public class BestattungsinstitutController extends AdressenController
{
	public BestattungsinstitutController()
	{
		super(Personentyp.BESTATTUNGSINSTITUT, JuristischePerson.class, StatPflegeRechte.TAB_ADRESSEN_BESTATTUNGSINSTITUT, "bestattungsinstitut.titel");
	}
}
