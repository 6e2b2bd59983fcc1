/*
 * Configures the health-insurance register on top of the shared cost-bearer panel. New
 * relationships get the health-insurance cost-bearer type, and the cost-bearer field is given the
 * health/care-fund person type. Insurance number, insured status and invoice remark follow the
 * common fields.
 */
package dan.bewegungsdaten.bewohner;

import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.KostentraegerBeziehung;
import dan.stammdaten.businessObjects.KrankenkassenBeziehung;
import dan.stammdaten.businessObjects.Person;
import dan.util.KostentraegerArt;

import java.util.ArrayList;
import java.util.ResourceBundle;

/**
 * Register "Krankenkassen": die Krankenkassen des Bewohners mit Versicherungsnummer und -status.
 */
public class BewohnerKrankenkassenPanel extends BewohnerKostentraegerPanel
{
	private static final long serialVersionUID = 1L;

	public BewohnerKrankenkassenPanel(BewohnerController pController, ResourceBundle pResources)
	{
		super(pController, pResources, BewohnerController.RECHT_KRANKENKASSEN, KrankenkassenBeziehung.class,
			KostentraegerArt.createKrankenkasseKostentraegerArt(), Person.PTYP_KRANKEN_PFLEGE_KASSE,
			new Feld(KostentraegerBeziehung.CLKO_VERSICH_NR_AZ, "label.versicherungsNr"),
			new Feld(KostentraegerBeziehung.CLKO_VERSICHSTATUS, "label.versichertenstatus"),
			new Feld(KostentraegerBeziehung.CLKO_BEMERKUNG_RECHNUNG, "label.bemerkungRechnung"));
	}

	protected ArrayList<? extends BusinessObject> getZeilen(Bewohner pBewohner)
	{
		// pBewohner is ignored: the rows are the model's list of all health-insurance
		// relationships, with no date bounds, so readBewohnerDetailKrankenkassen must have run;
		// the Bewohner itself only holds the one valid today.
		return getBewohnerController().getBewohnerModel().getKrankenkassen();
	}
}
