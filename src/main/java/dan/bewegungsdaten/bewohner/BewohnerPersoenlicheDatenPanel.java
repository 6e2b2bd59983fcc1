/*
 * Shows the client's personal fields as a two-column grid built from the FELDER table, with a
 * button row underneath that opens the admission history and the care-grade history. Components
 * come from BewohnerRegisterPanel.createComponent, so reference columns become selection lists and
 * the sex column a male/female choice. setBusinessObject remembers the loaded Fibu number so that
 * restoreLastFibuNr can put it back, and getSaveData stamps a new client with the current mandant
 * and its Bewohner/Bewerber flags. Both history buttons act only on an already stored client,
 * after pending changes have been handled.
 */
package dan.bewegungsdaten.bewohner;

import dan.bewegungsdaten.bewohner.dialogs.BewohnerAufnahmehistorie;
import dan.bewegungsdaten.bewohner.dialogs.BewohnerPflegestufenhistorie;
import dan.controlling.basic.BasicController;
import dan.controlling.basic.BasicPanel;
import dan.controlling.basic.component.BasicComponent;
import dan.controlling.basic.detaildata.BasicTable;
import dan.controlling.basic.dialog.BasicInputDialog;
import dan.gui.DanButton;
import dan.gui.DanPanel;
import dan.gui.GUIFactory;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.BusinessObject;

import java.util.ArrayList;
import java.util.ResourceBundle;

/**
 * Register "Persönliche Daten": Name, Geburt, Anschrift, Familienstand, Fibu-Nummer und die Einstellungen des
 * Bewohners; von hier aus werden die Aufnahmehistorie und die Pflegegrade bearbeitet.
 */
public class BewohnerPersoenlicheDatenPanel extends BasicPanel
{
	private static final long serialVersionUID = 1L;

	/**
	 * Each pair is a column of the Bewohner table and the resource key of its label; the order
	 * here is the on-screen order, filled left to right, two fields per row.
	 */
	private static final String[][] FELDER = {
		{ "PERS_ANRE_ID", "label.anrede" }, { "PERS_TITE_ID", "label.titel" },
		{ "PERS_NACHNAME", "bewohner.labelName" }, { "PERS_VORNAME", "bewohner.labelVorname" },
		{ "PERS_GEBURTSNAME", "label.geburtsname" }, { "PERS_GEBURTSDATUM", "bewohner.labelGeburtsdatum" },
		{ "PERS_GEBURTSORT", "label.geburtsOrt" }, { "PERS_GESCHLECHT", "label.geschlecht" },
		{ "PERS_STRASSE", "label.strasse" }, { "PERS_POSTLEITZAHL", "label.postleitzahl" },
		{ "PERS_ORT", "label.ort" }, { "PERS_LAND_ID", "label.land" },
		{ "PERS_FAMI_ID", "label.familienstand" }, { "PERS_KONF_ID", "label.konfession" },
		{ "NATIONALITAET_ID", "label.nationalitaet" }, { "TELEFON_PRIVAT", "label.telefon.privat" },
		{ "PERS_DURCHWAHL", "bewohner.labelTelefonDurchwahl" }, { "PERS_EMAIL", "label.email" },
		{ "PERS_FIBU_KONTO_NR", "bewohner.labelNummer" }, { "RECHNUNG_HEIM_KZ", "label.rechnungsverbleib" },
		{ "ABRECH_SPERRE_KZ", "label.leistungen.fuerDenRechnungslaufSperren" },
		{ "LISTEN_ERLAUBT_KZ", "label.sonstiges.auswertungseinstellungen.drucken" },
		{ "TERMIN_ANZEIGEN_KZ", "label.dokumenteFristen.inFristenverwaltungAnzeigen" } };

	/**
	 * Column description of Bewohner, from which createComponent reads each column's data type.
	 */
	private final BasicTable iTable;
	/**
	 * Fibu number as loaded with the current client; null when no client is shown or the column is
	 * empty.
	 */
	private Long iLetzteFibuNr;

	public BewohnerPersoenlicheDatenPanel(BewohnerController pController, ResourceBundle pResources)
	{
		super(pController, pResources);
		setRegisterNr(BewohnerController.RECHT_PERSOENLICHE_DATEN);
		iTable = new BasicTable(pController, Bewohner.class);
		// A failure while building is shown to the user instead of being thrown, so the panel
		// still exists, possibly without fields.
		try
		{
			buildBasicComponents();
			jbInit();
		}
		catch (Exception lEx)
		{
			controller.findAndShowErrorMessage(lEx);
		}
	}

	private void jbInit()
	{
		initDefaultLayout();
		int lNr = 0;
		for (BasicComponent lComponent : getBasicComponents(COMP_MAIN))
		{
			// Grid column is 0 for an even counter and 2 for an odd one, leaving a column for each
			// label; e.g. lNr 4 goes to column 0, row 2.
			addToPanel(lComponent, (lNr % 2) * 2, lNr / 2);
			lNr++;
		}
		DanPanel lKnoepfe = GUIFactory.getPanelSub();
		DanButton lAufnahme = GUIFactory.getButtonText(true, resources.getString("button.aufnahmehistorie"), pE -> buttonAufnahmehistorie_ActionPerformed());
		lAufnahme.setName("LOCAL_AUFNAHMEHISTORIE");
		DanButton lPflege = GUIFactory.getButtonText(true, resources.getString("button.pflegehistorie"), pE -> buttonPflegeHistorie_ActionPerformed());
		lPflege.setName("LOCAL_PFLEGEHISTORIE");
		lKnoepfe.addToPanel(lAufnahme, 0, 0, 1, NONE);
		lKnoepfe.addToPanel(lPflege, 1, 0, 1, NONE);
		// The button row sits below the last field row and spans four grid columns; if all 23
		// FELDER entries are placed, lNr ends at 23 and the row is 23 / 2 + 1 = 12.
		addToPanel(lKnoepfe, 0, lNr / 2 + 1, 4, HORIZONTAL);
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
			// The panel itself is passed as the listener, so edits in any field are reported to
			// it.
			lListe.add(BewohnerRegisterPanel.createComponent(controller, iTable, lFeld[0], resources.getString(lFeld[1]), null, this));
		}
		return lListe;
	}

	public void setBusinessObject(BusinessObject pBusinessObject)
	{
		super.setBusinessObject(pBusinessObject);
		// The cast assumes the Fibu column holds a Long.
		iLetzteFibuNr = pBusinessObject == null ? null : (Long) pBusinessObject.getValue("PERS_FIBU_KONTO_NR");
	}

	/**
	 * Ein neuer Bewohner gehört dem aktuellen Mandanten und ist Bewohner bzw. Bewerber der Maske.
	 */
	public BusinessObject getSaveData() throws Exception
	{
		Bewohner lBewohner = (Bewohner) super.getSaveData();
		// Only a client without an id, i.e. not yet stored, gets these defaults; an existing
		// record is returned unchanged.
		if (lBewohner != null && lBewohner.getId() == null)
		{
			boolean lBewerber = ((BewohnerController) controller).isBewerber();
			// A mandant that is already set is kept; only an empty one is filled.
			if (lBewohner.getValue("PERS_MAND_ID") == null)
			{
				lBewohner.setValue("PERS_MAND_ID", controller.getCurrentMandant());
			}
			// The two flags are always opposite, both taken from whether the controller works on
			// applicants.
			lBewohner.setBewohner(Boolean.valueOf(!lBewerber));
			lBewohner.setBewerber(Boolean.valueOf(lBewerber));
		}
		return lBewohner;
	}

	/**
	 * Setzt die Fibu-Nummer auf den Wert vor der Änderung zurück.
	 */
	public void restoreLastFibuNr()
	{
		// Puts back the value remembered in setBusinessObject; if that was null, the field is
		// cleared.
		getBasicField("PERS_FIBU_KONTO_NR").setPreferredValue(iLetzteFibuNr);
	}

	private boolean isBewohnerGespeichert()
	{
		// Short-circuits in order: with no current client or one without an id, the save prompt is
		// not shown at all; if checkSaveAndContinue returns false, the dialog is not opened
		// either.
		return controller.getCurrentBusinessObject() != null && controller.getCurrentBusinessObject().getId() != null
			&& controller.checkSaveAndContinue();
	}

	private void buttonAufnahmehistorie_ActionPerformed()
	{
		if (isBewohnerGespeichert())
		{
			BasicInputDialog.start(controller, resources, BewohnerAufnahmehistorie.class, null, null, BasicController.DIALOG_CLOSE_REFRESH_ALLWAYS, null);
		}
	}

	/**
	 * Öffnet die Historie der Pflegegrade des Bewohners.
	 */
	public void buttonPflegeHistorie_ActionPerformed()
	{
		if (isBewohnerGespeichert())
		{
			BasicInputDialog.start(controller, resources, BewohnerPflegestufenhistorie.class, null, null, BasicController.DIALOG_CLOSE_REFRESH_ALLWAYS, null);
		}
	}
}
