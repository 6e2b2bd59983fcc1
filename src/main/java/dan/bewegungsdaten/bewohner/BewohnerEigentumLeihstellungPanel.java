/*
 * Defines the register tab for a resident's brought-along property. The base register panel
 * receives the access right, the Eigentum row class, the column that links a row to the resident,
 * and two fields: designation and date brought. The rows are the Bewohner's property list, which
 * BewohnerModel.readBewohnerDetailEigentumLeihstellungen fills sorted by designation.
 */
package dan.bewegungsdaten.bewohner;

import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.Eigentum;

import java.util.ArrayList;
import java.util.ResourceBundle;

/**
 * Register "Eigentum/Leihstellung": das mitgebrachte Eigentum des Bewohners.
 */
public class BewohnerEigentumLeihstellungPanel extends BewohnerRegisterPanel
{
	private static final long serialVersionUID = 1L;

	public BewohnerEigentumLeihstellungPanel(BewohnerController pController, ResourceBundle pResources)
	{
		super(pController, pResources, BewohnerController.RECHT_EIGENTUM_LEIHSTELLUNG, Eigentum.class, Eigentum.CLEI_PERSCLIENT_ID,
			new Feld(Eigentum.CLEI_BEZEICHNUNG, "label.eigentum"), new Feld(Eigentum.CLEI_MITGEBRACHT_AM, "label.mitgebrachtAm"));
	}

	protected ArrayList<? extends BusinessObject> getZeilen(Bewohner pBewohner)
	{
		return pBewohner.getEigentum();
	}
}
