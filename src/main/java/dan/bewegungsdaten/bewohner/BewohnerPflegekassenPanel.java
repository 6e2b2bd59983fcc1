/*
 * Sets up the generic cost-bearer register for care insurers: the rights number,
 * PflegekassenBeziehung as the row class, the care-insurer cost-bearer type, the insurer person
 * type and five row fields (insurance number, private, Beihilfe, separate invoice, invoice
 * remark). Rows are read directly from the client object's list of care-insurer relations.
 */
package dan.bewegungsdaten.bewohner;

import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.KostentraegerBeziehung;
import dan.stammdaten.businessObjects.PflegekassenBeziehung;
import dan.stammdaten.businessObjects.Person;
import dan.util.KostentraegerArt;

import java.util.ArrayList;
import java.util.ResourceBundle;

/**
 * Register "Pflegekassen": die Pflegekassen des Bewohners mit Versicherungsnummer, Privatversicherung, Beihilfe
 * und separater Rechnung.
 */
public class BewohnerPflegekassenPanel extends BewohnerKostentraegerPanel
{
	private static final long serialVersionUID = 1L;

	public BewohnerPflegekassenPanel(BewohnerController pController, ResourceBundle pResources)
	{
		super(pController, pResources, BewohnerController.RECHT_PFLEGEKASSEN, PflegekassenBeziehung.class,
			KostentraegerArt.createPflegekasseKostentraegerArt(), Person.PTYP_KRANKEN_PFLEGE_KASSE,
			new Feld(KostentraegerBeziehung.CLKO_VERSICH_NR_AZ, "label.versicherungsNr"),
			new Feld(KostentraegerBeziehung.CLKO_PRIVAT_KZ, "label.privatversichert"),
			new Feld(KostentraegerBeziehung.CLKO_BEIHILFE, "label.beihilfe"),
			new Feld(KostentraegerBeziehung.CLKO_SEPARATE_RECH_KZ, "label.separateRechnung"),
			new Feld(KostentraegerBeziehung.CLKO_BEMERKUNG_RECHNUNG, "label.bemerkungRechnung"));
	}

	protected ArrayList<? extends BusinessObject> getZeilen(Bewohner pBewohner)
	{
		// Taken from the Bewohner passed in, unlike the Sozialämter tab, which asks the model.
		return pBewohner.getPflegekassenBeziehungen();
	}
}
