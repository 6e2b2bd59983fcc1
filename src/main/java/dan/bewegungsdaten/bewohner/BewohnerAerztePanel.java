/*
 * Register of the resident's doctors: the doctor reference, restricted by Person.PTYP_ARZT, and
 * the family-doctor flag. The rows are the resident's doctor relations.
 */
package dan.bewegungsdaten.bewohner;

import dan.stammdaten.businessObjects.ArztBeziehung;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.Person;

import java.util.ArrayList;
import java.util.ResourceBundle;

/**
 * Die Ärzte des Bewohners, der Hausarzt zuerst.
 */
public class BewohnerAerztePanel extends BewohnerRegisterPanel
{
	private static final long serialVersionUID = 1L;

	public BewohnerAerztePanel(BewohnerController pController, ResourceBundle pResources)
	{
		super(pController, pResources, BewohnerController.RECHT_AERZTE, ArztBeziehung.class, ArztBeziehung.CLAE_PERSCLIENT_ID,
			new Feld(ArztBeziehung.CLAE_PERSARZT_ID, "label.arzt", Person.PTYP_ARZT),
			new Feld(ArztBeziehung.IST_HAUSARZT_KZ, "label.hausarzt"));
	}

	protected ArrayList<? extends BusinessObject> getZeilen(Bewohner pBewohner)
	{
		// Rows come straight from the resident object in whatever order getAerzte returns them.
		return pBewohner.getAerzte();
	}
}
