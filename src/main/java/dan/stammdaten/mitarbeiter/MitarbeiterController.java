/*
 * Mask for the employees of the current Mandant. The model reads persons of type Mitarbeiter
 * belonging to that Mandant, sorted by last name and first name. The panel builds one component
 * per FELDER entry against a BasicTable for Mitarbeiter and lays the components out two per row.
 * When saving, a new record is given the current Mandant and the person type Mitarbeiter.
 */
package dan.stammdaten.mitarbeiter;

import dan.bewegungsdaten.bewohner.BewohnerController;
import dan.bewegungsdaten.bewohner.BewohnerRegisterPanel;
import dan.controlling.basic.BasicController;
import dan.controlling.basic.BasicModel;
import dan.controlling.basic.BasicPanel;
import dan.controlling.basic.component.BasicComponent;
import dan.controlling.basic.detaildata.BasicTable;
import dan.database.QueryDefinition;
import dan.shared.StatPflegeRechte;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.BusinessObjectUtil;
import dan.stammdaten.businessObjects.Mitarbeiter;
import dan.stammdaten.businessObjects.Person;
import dan.util.Personentyp;

import java.util.ArrayList;
import java.util.ResourceBundle;

/**
 * Maske der Mitarbeiter des Mandanten: Liste nach Namen und ihre persönlichen Daten (Name, Handzeichen,
 * Anschrift, Erreichbarkeit).
 */
public class MitarbeiterController extends BasicController
{
	/**
	 * Each entry pairs a column name with a resource key for its label; the order of the entries
	 * sets the order of the fields in the layout.
	 */
	private static final String[][] FELDER = {
		{ "PERS_ANRE_ID", "label.anrede" }, { "PERS_TITE_ID", "label.titel" },
		{ "PERS_NACHNAME", "bewohner.labelName" }, { "PERS_VORNAME", "bewohner.labelVorname" },
		{ "PERS_HANDZEICHEN", "label.handzeichen" }, { "PERS_GEBURTSDATUM", "bewohner.labelGeburtsdatum" },
		{ "PERS_STRASSE", "label.strasse" }, { "PERS_POSTLEITZAHL", "label.postleitzahl" },
		{ "PERS_ORT", "label.ort" }, { "TELEFON_DIENSTLICH", "label.telefon.dienstlich" },
		{ "HANDY_DIENSTLICH", "label.handy.dienstlich" }, { "PERS_EMAIL", "label.email" } };

	public MitarbeiterController()
	{
		// The texts and labels come from the resident mask's resource bundle, so every key in
		// FELDER must exist there.
		super(BewohnerController.getResources());
		setBasicRecht(StatPflegeRechte.TAB_MITARBEITER_PERSOENLICHE_DATEN);
	}

	protected BasicModel buildModel() throws Exception
	{
		return new BasicModel(this, resources)
		{
			protected Class<? extends BusinessObject> getBusinessObjectClass()
			{
				return Mitarbeiter.class;
			}

			public String getTitel()
			{
				return resources.getString("mitarbeiter.titel");
			}

			protected ArrayList queryBusinessObjectList() throws Exception
			{
				QueryDefinition lQuery = new QueryDefinition(Mitarbeiter.class);
				// Two conditions joined with AND: the current Mandant, and the person type ID of
				// an employee.
				lQuery.setWhereClause(BusinessObjectUtil.getFormat().formatWhereCurrentMandant(Mitarbeiter.class) + " AND "
					+ BusinessObjectUtil.getFormat().formatWhereLong("PERS_PTYP_ID", Person.PTYP_MITARBEITER));
				lQuery.setOrderByClause(" ORDER BY PERS_NACHNAME, PERS_VORNAME");
				return lQuery.executeQuery(getDanConnection());
			}
		};
	}

	protected BasicPanel buildPanel() throws Exception
	{
		return new MitarbeiterPanel(this, resources);
	}

	/**
	 * Die persönlichen Daten des Mitarbeiters.
	 */
	private static class MitarbeiterPanel extends BasicPanel
	{
		private static final long serialVersionUID = 1L;

		private final BasicTable iTable;

		MitarbeiterPanel(BasicController pController, ResourceBundle pResources) throws Exception
		{
			super(pController, pResources);
			// iTable is set before the components are built, because getBasicFields passes it to
			// every component.
			iTable = new BasicTable(pController, Mitarbeiter.class);
			buildBasicComponents();
			initDefaultLayout();
			int lNr = 0;
			for (BasicComponent lComponent : getBasicComponents(COMP_MAIN))
			{
				// Two fields per row, x = 0 or 2: field 0 goes to (0,0), 1 to (2,0), 2 to (0,1), 3
				// to (2,1). The 12 fields fill 6 rows.
				addToPanel(lComponent, (lNr % 2) * 2, lNr / 2);
				lNr++;
			}
			finishPanelVertically();
		}

		protected BasicTable getBasicTable()
		{
			return iTable;
		}

		protected ArrayList<BasicComponent> getBasicFields() throws Exception
		{
			ArrayList<BasicComponent> lListe = new ArrayList<BasicComponent>();
			for (String[] lFeld : FELDER)
			{
				// ResourceBundle.getString throws MissingResourceException if a label key is
				// missing, so the panel cannot be built.
				lListe.add(BewohnerRegisterPanel.createComponent(controller, iTable, lFeld[0], resources.getString(lFeld[1]), null, this));
			}
			return lListe;
		}

		/**
		 * Ein neuer Mitarbeiter gehört dem aktuellen Mandanten.
		 */
		public BusinessObject getSaveData() throws Exception
		{
			BusinessObject lMitarbeiter = super.getSaveData();
			// Only a record without an ID, that is a new one, gets the Mandant and the person
			// type; existing employees keep theirs.
			if (lMitarbeiter != null && lMitarbeiter.getId() == null)
			{
				// The current Mandant is stored in the foreign key column PERS_MAND_ID.
				lMitarbeiter.setValue("PERS_MAND_ID", controller.getCurrentMandant());
				((Person) lMitarbeiter).setPersonentyp(Personentyp.MITARBEITER);
			}
			return lMitarbeiter;
		}
	}
}
