/*
 * Register of the resident's documents and deadlines: the document type and a remark. The rows are
 * the resident's deadline records. activateAbgelaufeneFristen only asks the controller to reload
 * the current resident.
 */
package dan.bewegungsdaten.bewohner;

import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.Frist;

import java.util.ArrayList;
import java.util.ResourceBundle;

/**
 * Register "Dokumente/Fristen": die Dokumente des Bewohners mit Bemerkung.
 */
public class BewohnerDokumenteFristenPanel extends BewohnerRegisterPanel
{
	private static final long serialVersionUID = 1L;

	public BewohnerDokumenteFristenPanel(BewohnerController pController, ResourceBundle pResources)
	{
		// The remark reuses the relatives' remark label text.
		super(pController, pResources, BewohnerController.RECHT_DOKUMENTE_FRISTEN, Frist.class, Frist.CLFR_PERSCLIENT_ID,
			new Feld(Frist.CLFR_DOAR_ID, "label.dokumentenart"), new Feld(Frist.CLFR_BEMERKUNG, "label.angehoerige.bemerkung"));
	}

	protected ArrayList<? extends BusinessObject> getZeilen(Bewohner pBewohner)
	{
		return pBewohner.getFristen();
	}

	/**
	 * Zeigt die Dokumente des Bewohners (aus der Fristenverwaltung aufgerufen).
	 */
	public void activateAbgelaufeneFristen()
	{
		// Reloading the current business object re-reads its deadlines into this register; nothing
		// here filters for expired ones.
		controller.refreshBusinessObject();
	}
}
