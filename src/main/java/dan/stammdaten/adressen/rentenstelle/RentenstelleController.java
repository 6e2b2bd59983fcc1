/*
 * Configures the address mask for pension offices with the class Rentenstelle; its right and the
 * class comment call them other invoice recipients.
 */
package dan.stammdaten.adressen.rentenstelle;

import dan.shared.StatPflegeRechte;
import dan.stammdaten.adressen.AdressenController;
import dan.stammdaten.businessObjects.Rentenstelle;
import dan.util.Personentyp;

/**
 * Maske der Adressen: Rentenstellen (sonstige Rechnungsempfänger).
 */
public class RentenstelleController extends AdressenController
{
	public RentenstelleController()
	{
		super(Personentyp.RENTENSTELLE, Rentenstelle.class, StatPflegeRechte.TAB_ADRESSEN_SONSTIGE_RECHNUNGSEMPFAENGER, "rentenstelle.titel");
	}
}
