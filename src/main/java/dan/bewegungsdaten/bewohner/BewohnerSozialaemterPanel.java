/*
 * Sets up the cost-bearer register for welfare offices with the Sozialhilfe cost-bearer type, the
 * welfare-office person type and two row fields (file reference and invoice remark). Unlike the
 * neighbouring tabs, its rows come from the BewohnerModel held by the controller, not from the
 * client object passed in.
 */
package dan.bewegungsdaten.bewohner;

import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.KostentraegerBeziehung;
import dan.stammdaten.businessObjects.Person;
import dan.stammdaten.businessObjects.SozialamtBeziehung;
import dan.util.KostentraegerArt;

import java.util.ArrayList;
import java.util.ResourceBundle;

/**
 * Register "Sozialämter": die Sozialhilfeträger des Bewohners mit Aktenzeichen.
 */
public class BewohnerSozialaemterPanel extends BewohnerKostentraegerPanel
{
	private static final long serialVersionUID = 1L;

	public BewohnerSozialaemterPanel(BewohnerController pController, ResourceBundle pResources)
	{
		super(pController, pResources, BewohnerController.RECHT_SOZIALAEMTER, SozialamtBeziehung.class,
			KostentraegerArt.createSozialhilfeKostentraegerArt(), Person.PTYP_SOZIALAMT,
			new Feld(KostentraegerBeziehung.CLKO_VERSICH_NR_AZ, "label.aktenzeichen"),
			new Feld(KostentraegerBeziehung.CLKO_BEMERKUNG_RECHNUNG, "label.bemerkungRechnung"));
	}

	protected ArrayList<? extends BusinessObject> getZeilen(Bewohner pBewohner)
	{
		// pBewohner is ignored; the list is whatever the model last loaded.
		return getBewohnerController().getBewohnerModel().getSozialaemter();
	}
}
