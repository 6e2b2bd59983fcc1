/*
 * Register panel for the resident's care-level history, set up through the superclass constructor
 * with the access right, the Pflegestufenhistorie class, its person-id column and three fields.
 * getZeilen queries the given resident's non-cancelled entries from the database, sorted by latest
 * start first.
 */
package dan.bewegungsdaten.bewohner.dialogs;

import dan.bewegungsdaten.bewohner.BewohnerController;
import dan.bewegungsdaten.bewohner.BewohnerRegisterPanel;
import dan.controlling.basic.BasicController;
import dan.database.QueryDefinition;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.BusinessObjectUtil;
import dan.stammdaten.businessObjects.Pflegestufenhistorie;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.ResourceBundle;

/**
 * Dialog der Pflegegrade des Bewohners mit ihren Gültigkeitszeiträumen.
 */
public class BewohnerPflegestufenhistorie extends BewohnerRegisterPanel
{
	private static final long serialVersionUID = 1L;

	public BewohnerPflegestufenhistorie(BasicController pController, ResourceBundle pResources)
	{
		// The fields appear in this order: care level, valid from, valid to.
		super(pController, pResources, BewohnerController.RECHT_PERSOENLICHE_DATEN, Pflegestufenhistorie.class,
			Pflegestufenhistorie.PFLH_PERSCLIENT_ID, new Feld(Pflegestufenhistorie.PFLH_PFST_ID, "label.pflegestufe"),
			new Feld(Pflegestufenhistorie.PFLH_GUELTIG_VON, "label.gueltigVon"), new Feld(Pflegestufenhistorie.PFLH_GUELTIG_BIS, "label.gueltigBis"));
	}

	public void initDialog()
	{
		iDialog.setSize(new Dimension(700, 450));
		iDialog.setTitle(resources.getString("dialog.pflegestufenhistorie"));
	}

	/**
	 * Die nicht stornierten Pflegegrade des Bewohners, der neueste zuerst.
	 */
	protected ArrayList<? extends BusinessObject> getZeilen(Bewohner pBewohner) throws Exception
	{
		QueryDefinition lQuery = new QueryDefinition(Pflegestufenhistorie.class);
		// Both conditions must hold: the person id matches and the cancelled flag is false. Here
		// the cancelled filter runs in the query, whereas the admission history filters in Java.
		lQuery.setWhereClause(BusinessObjectUtil.getFormat().formatWhereLong(Pflegestufenhistorie.PFLH_PERSCLIENT_ID, pBewohner.getId()) + " AND "
			+ BusinessObjectUtil.getFormat().formatWhereBoolean(Pflegestufenhistorie.PFLH_STORNIERT_KZ, Boolean.FALSE));
		// Sorted by valid-from, latest first.
		lQuery.setOrderByClause(" ORDER BY " + Pflegestufenhistorie.PFLH_GUELTIG_VON + " DESC");
		return lQuery.executeQuery(controller.getDanConnection());
	}
}
