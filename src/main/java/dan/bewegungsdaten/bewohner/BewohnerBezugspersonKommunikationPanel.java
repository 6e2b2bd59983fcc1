/*
 * Register of communication with the resident's reference persons: the person, restricted by
 * Person.PTYP_BEZUGSPERSON, and a done flag. The register number comes from the caller, so one
 * class serves both the relatives and the guardian registers.
 */
package dan.bewegungsdaten.bewohner;

import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.BezugspersonKommunikation;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.Person;

import java.util.ArrayList;
import java.util.ResourceBundle;

/**
 * Die Kommunikation mit den Bezugspersonen (Angehörige, Betreuer) des Bewohners und ob sie erledigt ist.
 */
public class BewohnerBezugspersonKommunikationPanel extends BewohnerRegisterPanel
{
	private static final long serialVersionUID = 1L;

	public BewohnerBezugspersonKommunikationPanel(BewohnerController pController, ResourceBundle pResources, int pRegisterNr)
	{
		// pRegisterNr is passed through as the register's right, so the rights of this sub-tab
		// follow whichever parent register embeds it.
		super(pController, pResources, pRegisterNr, BezugspersonKommunikation.class, BezugspersonKommunikation.BEKO_PERSCLIENT_ID,
			new Feld(BezugspersonKommunikation.BEKO_BEZUGSPERSON_ID, "label.bezugsperson", Person.PTYP_BEZUGSPERSON),
			new Feld(BezugspersonKommunikation.BEKO_ERLEDIGT_KZ, "label.erledigt"));
	}

	protected ArrayList<? extends BusinessObject> getZeilen(Bewohner pBewohner)
	{
		// Rows come from the controller's resident model and not from pBewohner, so both embedding
		// registers show the same communication list.
		return getBewohnerController().getBewohnerModel().getKommunikation();
	}
}
