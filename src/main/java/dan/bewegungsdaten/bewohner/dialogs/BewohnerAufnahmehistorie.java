/*
 * Register panel listing the resident's admissions and discharges, configured through the
 * superclass constructor with the access right, the Aufnahmehistorie class, its person-id column
 * and the fields to show. getZeilen keeps every non-cancelled entry, oldest first.
 * getSaveDetailData stamps the record to be saved with the applicant flag. That flag comes from
 * the controller, and only a BewohnerController can make it true.
 */
package dan.bewegungsdaten.bewohner.dialogs;

import dan.bewegungsdaten.bewohner.BewohnerController;
import dan.bewegungsdaten.bewohner.BewohnerRegisterPanel;
import dan.controlling.basic.BasicController;
import dan.stammdaten.businessObjects.Aufnahmehistorie;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.Person;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.ResourceBundle;

/**
 * Dialog der Aufnahmehistorie des Bewohners: Aufnahmen und Entlassungen mit Pflegeart und Gründen.
 */
public class BewohnerAufnahmehistorie extends BewohnerRegisterPanel
{
	private static final long serialVersionUID = 1L;

	public BewohnerAufnahmehistorie(BasicController pController, ResourceBundle pResources)
	{
		// Only the herkunft field passes an extra argument, Person.PTYP_AUFENTHALTSORT. The other
		// Feld entries give just a column and a label key.
		super(pController, pResources, BewohnerController.RECHT_PERSOENLICHE_DATEN, Aufnahmehistorie.class, Aufnahmehistorie.AUHI_PERSCLIENT_ID,
			new Feld(Aufnahmehistorie.AUHI_GUELTIG_VON, "label.gueltigVon"), new Feld(Aufnahmehistorie.AUHI_GUELTIG_BIS, "label.gueltigBis"),
			new Feld(Aufnahmehistorie.AUHI_PFLA_ID, "label.pflegeart"), new Feld(Aufnahmehistorie.AUHI_AUGR_ID, "label.aufnahmegrund"),
			new Feld(Aufnahmehistorie.AUHI_ENGR_ID, "label.entlassungsgrund"),
			new Feld(Aufnahmehistorie.AUHI_HERKUNFT_ID, "label.herkunft", Person.PTYP_AUFENTHALTSORT),
			new Feld(Aufnahmehistorie.AUHI_BETT_NOTW_KZ, "label.bettNotwendig"), new Feld(Aufnahmehistorie.AUHI_VERSTERBEZEIT, "label.versterbezeit"));
	}

	public void initDialog()
	{
		iDialog.setSize(new Dimension(800, 500));
		iDialog.setTitle(resources.getString("dialog.aufnahmehistorie"));
	}

	private boolean isBewerber()
	{
		// A controller that is not a BewohnerController counts as not an applicant, so both the
		// query and the saved flag then use false.
		return controller instanceof BewohnerController && ((BewohnerController) controller).isBewerber();
	}

	/**
	 * Alle Aufnahmen des Bewohners (bzw. Bewerbers), die älteste zuerst; stornierte nicht.
	 */
	protected ArrayList<? extends BusinessObject> getZeilen(Bewohner pBewohner) throws Exception
	{
		ArrayList<Aufnahmehistorie> lZeilen = new ArrayList<Aufnahmehistorie>();
		for (Aufnahmehistorie lAufnahme : Aufnahmehistorie.queryAufnahmehistorieKomplettAscending(pBewohner, isBewerber()))
		{
			// Boolean.TRUE.equals keeps entries whose cancelled flag is null or false. Only an
			// explicit TRUE drops the row.
			if (!Boolean.TRUE.equals(lAufnahme.getStorniert()))
			{
				lZeilen.add(lAufnahme);
			}
		}
		return lZeilen;
	}

	public BusinessObject getSaveDetailData() throws Exception
	{
		BusinessObject lAufnahme = super.getSaveDetailData();
		// If the superclass returns null, no flag is set and null is passed on.
		if (lAufnahme != null)
		{
			// The applicant flag is overwritten on every save with the controller's current mode.
			lAufnahme.setValue(Aufnahmehistorie.AUHI_BEWERBER_KZ, Boolean.valueOf(isBewerber()));
		}
		return lAufnahme;
	}

	public int getHistoryTableRowCount()
	{
		// The count comes from the superclass's no-argument getZeilen rather than from a new query
		// in this class.
		return getZeilen().size();
	}
}
