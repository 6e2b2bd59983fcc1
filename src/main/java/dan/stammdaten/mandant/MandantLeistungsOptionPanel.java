/*
 * Edits the service options of one Mandant record. Some fields are bound directly to Mandant
 * columns; others are held in separate per-Mandant SystemParameter rows. Which fields exist
 * depends on two modes fixed at construction: DanProgram.TulZZ2.isActive() and
 * DanAmbulant.isActive(). The getBasic* methods return BasicComponent lists positioned by gridbag
 * coordinates, and jbInit adds the remark field, the renumber button and the yes/no group by hand.
 * setBusinessObject reads each SystemParameter into its LOCAL_ field and caches the row in a
 * field, and getSaveDetailDataList reuses those cached rows, or creates new ones for iMandant, to
 * build the list of objects to persist. Values set from code are wrapped in
 * controller.setIgnoreSaveEvents(true/false), so the anonymous listeners do not enable the save
 * button during loading. Those listeners also require a loaded iMandant before they enable it.
 */
package dan.stammdaten.mandant;

import dan.application.Application;
import dan.controlling.AbstractController;
import dan.controlling.basic.BasicPanel;
import dan.controlling.basic.component.BasicComponent;
import dan.controlling.basic.detaildata.BasicTable;
import dan.database.metaData.TableDescription;
import dan.exceptionHandling.database.DanFieldValidationException;
import dan.gui.DanButton;
import dan.gui.DanCheckBox;
import dan.gui.DanDateCalendarFieldPanel;
import dan.gui.DanLabel;
import dan.gui.DanMultilineTextField;
import dan.gui.DanMultilineTextFieldScroll;
import dan.gui.DanNumberField;
import dan.gui.DanPanel;
import dan.gui.DanYesNoOptionGroup;
import dan.gui.GUIFactory;
import dan.gui.comboBox.DanComboBox2;
import dan.gui.filterpanel.DanMonthYearFilterPanel;
import dan.project.ambulant.DanAmbulant;
import dan.project.licence.WBModuleLicenceTypes;
import dan.shared.DanProgram;
import dan.shared.StatPflegeRechte;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.Mandant;
import dan.stammdaten.businessObjects.Rechnung;
import dan.stammdaten.businessObjects.RechnungsPruefZeitraum;
import dan.stammdaten.businessObjects.SystemParameter;
import dan.stammdaten.businessObjects.Transaction;
import dan.stammdaten.businessObjects.TransactionHandler;
import dan.stammdaten.businessObjects.util.AusbildungsumlageImEEE;
import dan.stammdaten.businessObjects.util.AutomatikBudgetsParameter;
import dan.stammdaten.businessObjects.util.AutomatikInvestKostenInKostenaufteilungParameter;
import dan.stammdaten.businessObjects.util.EigenanteilSozialhilfePerKostenaufteilung;
import dan.stammdaten.businessObjects.util.EinsatzbeginnDefiniertLeistungstag_Ab;
import dan.stammdaten.businessObjects.util.KostenaufteilungID47370_GueltigVon;
import dan.stammdaten.businessObjects.util.PreisJeEinsatzBerechnen;
import dan.stammdaten.businessObjects.util.SeparateRechnung43cSGBXIproKasse;
import dan.stammdaten.businessObjects.util.VerwahrgeldOhneNegative;
import dan.stammdaten.mandant.dialogs.AlleRechnungsnummernAnpassenDialog;
import dan.stammdaten.shared.BundeslaenderComboBoxModel;
import dan.stammdaten.shared.WaehrungenComboboxModel;
import dan.util.DanDate;
import dan.util.DanUtil;
import dan.util.OffeneAbwesenheitsBehandlung;
import dan.util.Uhr;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.JComponent;

/**
 * Components keyed by a LOCAL_ constant are not tied to a Mandant column. setBusinessObject fills
 * them by hand from SystemParameter handlers, and getSaveDetailDataList turns them back into
 * SystemParameter objects.
 */
public class MandantLeistungsOptionPanel extends BasicPanel {

	// Wir geben hier nicht die Methode preferFocus über..

	// Konstanten
	public final String LOCAL_VERWAHRGELD = "LOCAL_VERWAHRGELD";
	/**
	 * Key of the titled "Zahlungsziel" container. getBasicFields places every payment-term field
	 * into it by passing this key as the gridbag parent.
	 */
	private static final String PANEL_ZAHLUNGSZIELE = "PANEL_ZAHLUNGSZIELE";
	/**
	 * Key of the date-plus-label row backed by KostenaufteilungID47370_GueltigVon. The row is
	 * visible only when the stored date differs from DanDate.BEGINN_DER_ZEITRECHNUNG.
	 */
	public final String LOCAL_ID47370 = "LOCAL_ID47370";
    /**
     * Key of the ambulant-only date row backed by EinsatzbeginnDefiniertLeistungstag_Ab. It uses
     * the same visibility rule as LOCAL_ID47370 and is always left disabled, so it is display
     * only.
     */
    public final String LOCAL_EINSATZ_BEGINN_DATUM_AB = "LOCAL_EINSATZ_BEGINN_DATUM_AB";
	/**
	 * Key of the date picker stored in the SystemParameter "MANDANT_ABRECHNUNG_MIT_DAN_AB". Saving
	 * a changed, non-null date can delete or shorten RechnungsPruefZeitraum rows after the user
	 * confirms.
	 */
	public final String LOCAL_ABRECHNUNG_MIT_DAN_AB = "LOCAL_ABRECHNUNG_MIT_DAN_AB";
	public final String LOCAL_EIGENANTEIL_SOZIALHILFE = "LOCAL_EIGENANTEIL_SOZIALHILFE";
	public final String LOCAL_AUSBILDUNGSUMLAGE_IM_EEE = "LOCAL_AUSBILDUNGSUMLAGE_IM_EEE";
	public final String LOCAL_SEPARATE_RECHNUNG_43C_SGB_XI_PRO_KASSE = "LOCAL_SEPARATE_RECHNUNG_43C_SGB_XI_PRO_KASSE";
	/**
	 * Key of the sub-panel holding the next invoice number and next credit note number fields,
	 * plus the renumber button when the user has the right.
	 */
	public final String PANEL_NUMMER = "PANEL_NUMMER";

	/**
	 * Keys of the two automatic panels. Those panels are created only under TulZZ2; in any other
	 * mode their fields stay null, and every later use checks for that.
	 */
	public final String PANEL_BUDGET_AUTOMATIK = "PANEL_BUDGET_AUTOMATIK";
	public final String PANEL_INVEST_AUTOMATIK = "PANEL_INVEST_AUTOMATIK";
	
	/**
	 * Key of the ambulant sub-panel whose column 1 holds the rounding warning label; the
	 * price-per-visit checkbox is placed into its column 0.
	 */
	public final String PANEL_PREIS_JE_EINSATZ = "PANEL_PREIS_JE_EINSATZ";
	/**
	 * Key of the ambulant checkbox backed by PreisJeEinsatzBerechnen and stored as
	 * "MANDANT_PREIS_JE_EINSATZ_BERECHNEN".
	 */
	public final String LOCAL_PREIS_JE_EINSATZ = "LOCAL_PREIS_JE_EINSATZ";
	  

	// Variablen
	private DanPanel iPanelNummer;
	/**
	 * jbInit replaces this instance with a GUIFactory field limited to 254 characters. Its text is
	 * stored in the SystemParameter "MANDANT_LEISTUNGSOPTION_BEMERKUNG", not in a Mandant column.
	 */
	protected DanMultilineTextField iBemerkung = new DanMultilineTextFieldScroll();
    /**
     * True only when ambulant mode is active and the MANUELLE_DOKUMENTATION licence is valid.
     * iMDLeistungen is created only in that case, so every use of it is guarded by this flag.
     */
    private final boolean iManuelleDokumentation;
	private DanComboBox2 iComboBoxBundesland;
	private DanYesNoOptionGroup iMDLeistungen;
	/**
	 * Cached row for the manual documentation option; null means no row exists yet for the loaded
	 * Mandant.
	 */
	private SystemParameter iMDParam;
	/**
	 * Null until setBusinessObject runs and reset to null by newBusinessObject. The save-button
	 * listeners check it, so edits made before a record is loaded never flag changes.
	 */
	private Mandant iMandant = null;
	/**
	 * Cached row read in setBusinessObject. If it is still null at save time,
	 * getSaveDetailDataList creates one for iMandant named
	 * "MANDANT_NEG_VERWAHRGELDKONTO_VERHINDERN".
	 */
	private SystemParameter iNegativVerwahrgeldParameter;
   	/**
   	 * Created disabled. setBusinessObject enables it only in ambulant mode, when the row is
   	 * visible and three more conditions hold.
   	 */
   	private DanDateCalendarFieldPanel iInnovativeAbrechnungDatum;
	/**
	 * Shows "Erfasst am <timestamp> von <last user>" of the stored row, or stays empty when no row
	 * exists.
	 */
	private DanLabel iInnovativeAbrechnungErfasstAmVon;
	/**
	 * Backs iInnovativeAbrechnungDatum. It is read in both modes but written back only in ambulant
	 * mode.
	 */
	private SystemParameter iKostenautfteilungUmstellungVon;
    /**
     * Display-only date. setBusinessObject always disables it, and getSaveDetailDataList never
     * reads it.
     */
    private DanDateCalendarFieldPanel iEinsatzBeginnDatum;
	/**
	 * Cached row for the DAN billing start date. It is always added to the save list under TulZZ2,
	 * even when unchanged.
	 */
	private SystemParameter iAbrechnungAbParam;
	private SystemParameter iBemerkungParam;
	private SystemParameter iEigenanteilSozialhilfeParameter;
	private SystemParameter iAusbildungsumlageImEEEParameter;
	private SystemParameter iSeparateRechnung43cSGBXIproKasseParameter;
	/**
	 * Null unless PANEL_NUMMER exists and the user has the renumber right. When present, it is
	 * visible only while a master Mandant is loaded.
	 */
	private DanButton iButtonNummernAnpassen;
	private SystemParameter iPreisJeEinsatzParameter;
	private MandantAutomatikBudgetPanel iMandantAutomatikBudgetPanel;
	private MandantAutomatikInvestkostenInKAPanel iMandantAutomatikInvestkostenInKAPanel;
    /**
     * Evaluated once at construction, like iManuelleDokumentation, so mode changes at runtime are
     * not picked up by this panel.
     */
    private final boolean iAmbulantActive = DanAmbulant.isActive();

	/**
	 * Field initializers such as iAmbulantActive run right after super(...), so the flag is
	 * already set when iManuelleDokumentation is computed. Both flags must be set before jbInit,
	 * which reads them.
	 */
	public MandantLeistungsOptionPanel(MandantController pController, ResourceBundle pResources) {
		super(pController, pResources);
        // The && short-circuits, so the licence handler is only consulted in ambulant mode.
        iManuelleDokumentation = iAmbulantActive
                && DanProgram.getActivatedProgram().getLicenceHandler().getLicence(WBModuleLicenceTypes.LICENCE.MANUELLE_DOKUMENTATION).isValid();
    	// An exception from jbInit is shown to the user instead of being thrown, so construction
    	// still completes with whatever was built up to that point.
    	try {
			jbInit();
		} catch (Exception e) {
			controller.findAndShowErrorMessage(e);
		}
	}

	/**
	 * Returns the container components that other fields refer to by key. The payment-term
	 * container is always present, the number and automatic panels are added only under TulZZ2,
	 * and the price warning panel only in ambulant mode.
	 */
	protected ArrayList<BasicComponent> getBasicPanels() throws Exception {
		ArrayList<BasicComponent> lList = new ArrayList<BasicComponent>();

		DanPanel lZahlungszielePanel = GUIFactory.getPanelBorderTiteled("Zahlungsziel");
		BasicComponent lComponent = new BasicComponent(lZahlungszielePanel, null, PANEL_ZAHLUNGSZIELE);
		// Row 28, spanning two columns, below every field row used by the other builder methods.
		lComponent.setGridbag(null, 0, 28, 2, 1, HORIZONTAL);
		lList.add(lComponent);

		if (DanProgram.TulZZ2.isActive()) {
			iPanelNummer = GUIFactory.getPanelSub();
			BasicComponent lBasicComponent = new BasicComponent(iPanelNummer, null, PANEL_NUMMER);
			lBasicComponent.setGridbag(null, 1, 4, 1, 2, HORIZONTAL);
			lList.add(lBasicComponent);

			// The panel gets two listeners: this panel's own actionPerformed, and an anonymous one
			// that enables the save button.
			iMandantAutomatikBudgetPanel = new MandantAutomatikBudgetPanel();
			iMandantAutomatikBudgetPanel.addActionListener(this);
			iMandantAutomatikBudgetPanel.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent pE) {
					// Same guard as in every listener in this panel: no dirty flag while values
					// are loaded programmatically or while no Mandant is loaded.
					if (!controller.ignoreSaveEvents() && iMandant != null) {
						controller.setSaveDetailDataListButtonStatus(true);
					}
				}
			});
			lBasicComponent = new BasicComponent(iMandantAutomatikBudgetPanel, null, PANEL_BUDGET_AUTOMATIK);
			lBasicComponent.setGridbag(null, 0, 26, 2, 1, HORIZONTAL);
			lList.add(lBasicComponent);
			
			iMandantAutomatikInvestkostenInKAPanel = new MandantAutomatikInvestkostenInKAPanel();
			iMandantAutomatikInvestkostenInKAPanel.addActionListener(this);
			iMandantAutomatikInvestkostenInKAPanel.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent pE) {
					if (!controller.ignoreSaveEvents() && iMandant != null) {
						controller.setSaveDetailDataListButtonStatus(true);
					}
				}
			});
			lBasicComponent = new BasicComponent(iMandantAutomatikInvestkostenInKAPanel, null, PANEL_INVEST_AUTOMATIK);
			lBasicComponent.setGridbag(null, 0, 27, 2, 1, HORIZONTAL);
			lList.add(lBasicComponent);
			
		}
		
        // The warning sits in column 1 so that the checkbox added in getBasicOtherFields can take
        // column 0 of the same sub-panel.
        if(iAmbulantActive) {
            DanPanel lPanelSub = GUIFactory.getPanelSub();
            lPanelSub.addToPanel(GUIFactory.getLabelWithout("Achtung: Bei Änderung kann es aufgrund von Rundungsdifferenzen zu neuen Rechnungen kommen!"), 1,0,1,1,HORIZONTAL);
            BasicComponent lBasicComponent = new BasicComponent(lPanelSub, null, PANEL_PREIS_JE_EINSATZ);
            lBasicComponent.setGridbag(null, 1, 29, 1, 1, HORIZONTAL);
            lList.add(lBasicComponent);
        }
		
		return lList;
	}

	/**
	 * Builds a new BasicTable bound to Mandant on each call; every builder method obtains its own
	 * instance.
	 */
	protected BasicTable getBasicTable() {
		return new BasicTable(controller, Mandant.class);
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	protected ArrayList getBasicFields() throws Exception {
		BasicTable lTable = getBasicTable();
		ArrayList lList = new ArrayList();

		TableDescription desc = BusinessObject.getTableDescription(Mandant.class);
		// Kept in a field so that clearAll can reset its selection.
		iComboBoxBundesland = GUIFactory.getFieldComboBox2(new BundeslaenderComboBoxModel(controller, false, false), 120,this);
		BasicComponent lComponent = new BasicComponent(lTable, iComboBoxBundesland, resources.getString("label.leistungsOptionen.bundesland"), "MAND_BULA_ID");
		lList.add(lComponent);
		lComponent.setGridbag(null, 0, 0, 1, 1, HORIZONTAL);

		if (DanProgram.TulZZ2.isActive()) {
			DanComboBox2 lCombo = GUIFactory.getFieldComboBox2(new WaehrungenComboboxModel(controller, false, false), 120, null);
			lComponent = new BasicComponent(lTable, lCombo, resources.getString("label.leistungsOptionen.waehrung"), "HAUSWAEHRUNG_ID");
			// The currency is shown but can never be edited here.
			lComponent.setModify(false);
			lList.add(lComponent);
			lComponent.setGridbag(null, 0, 1, 1, 1, HORIZONTAL);

			DanNumberField lNumber = GUIFactory.getFieldNumber(4, 120, this);
			lComponent = new BasicComponent(lTable, lNumber, resources.getString("label.leistungsOptionen.tageimmonat"), "MAND_TAGE_IM_MONAT");
			// The default comes from the column metadata, resolved with a null connection.
			lComponent.setDefaultValue(lTable.getTableDescription().getColumn("MAND_TAGE_IM_MONAT").getDefaultValue(null));
			lList.add(lComponent);
			lComponent.setGridbag(null, 0, 2, 1, 1, HORIZONTAL);

			DanDate today = Uhr.getTime();
			lComponent = new BasicComponent(lTable, resources.getString("label.leistungsOptionen.naechsterechnungsnr"), "RECHNUNGS_START_NR", this);
			// The default next number is the short year times 100000 plus 1; for example, a short
			// year value of 7 gives 700001. The credit note number below uses the same default.
			lComponent.setDefaultValue(new Long((today.getYearShort() * 100000) + 1));
			lList.add(lComponent);
			// The field sits at column 0, row 0 inside PANEL_NUMMER and the credit note field at
			// row 1, leaving column 1 for the renumber button, which spans both rows.
			lComponent.setGridbag(null, 0, 4, 1, 1, NONE, PANEL_NUMMER, 0, 0, 1, 1, HORIZONTAL);

			lComponent = new BasicComponent(lTable, resources.getString("label.leistungsOptionen.naechstegutschriftsnr"), "GUTSCHR_START_NR", this);
			lComponent.setDefaultValue(new Long((today.getYearShort() * 100000) + 1));
			lList.add(lComponent);
			lComponent.setGridbag(null, 0, 5, 1, 1, NONE, PANEL_NUMMER, 0, 1, 1, 1, HORIZONTAL);
      
			lCombo = GUIFactory.getFieldComboBox2(OffeneAbwesenheitsBehandlung.getComboBoxModel(), 120, this);
			lComponent = new BasicComponent(lTable, lCombo, resources.getString("label.leistungsOptionen.offeneAbwesenheiten"), "MAND_OFFABW_ABR_KZ");
			lComponent.setDefaultValue(desc.getColumn("MAND_OFFABW_ABR_KZ").getDefaultValue(getDanConnection()));
			lList.add(lComponent);
			lComponent.setGridbag(null, 0, 6, 1, 1, HORIZONTAL);

			lComponent = new BasicComponent(lTable, resources.getString("label.leistungsOptionen.abwesenheitenDrucken"), "MAND_ABWE_DRUCK_KZ", this);
			lList.add(lComponent);
			lComponent.setGridbag(null, 0, 7, 1, 1, HORIZONTAL);
      }
      // The Sunday/holiday option appears under TulZZ2, or whenever the ambulant billing licence
      // is valid, even outside ambulant mode.
      if(DanProgram.TulZZ2.isActive() || DanAmbulant.isLicenceAmbulantAbrechnungValid()){
        	lComponent = new BasicComponent(lTable, resources.getString("label.leistungsOptionen.sonnFeiertagInPrenot"), "MAND_PRENOT_SONNTAG_KZ", this);
        	lList.add(lComponent);
        	lComponent.setGridbag(null, 0, 8, 1, 1, HORIZONTAL);
		}
        if (DanProgram.TulZZ2.isActive()) {
        	DanMonthYearFilterPanel lFieldMonthYearFilterPanel = new DanMonthYearFilterPanel(controller);
        	// Null is allowed, so the date can be left empty; the day field is switched on so that
        	// a full date can be chosen.
        	lFieldMonthYearFilterPanel.setAllowNull(true);
        	lFieldMonthYearFilterPanel.addActionListener(this);
			lFieldMonthYearFilterPanel.activateDayField(true);
			lComponent = new BasicComponent(lTable, lFieldMonthYearFilterPanel, resources.getString("label.MAND_ABWE_TAGESPFLEGE_SEIT"), "MAND_ABWE_TAGESPFLEGE_SEIT");
			lList.add(lComponent);
			lComponent.setGridbag(null, 0, 9, 1, 1, HORIZONTAL);
		}

		if (DanProgram.TulZZ2.isActive()) {
		    // This second picker is keyed by LOCAL_ABRECHNUNG_MIT_DAN_AB rather than a column. Its
		    // value is saved only through iAbrechnungAbParam, which is why it gets its own
		    // save-button listener.
		    DanMonthYearFilterPanel lFieldMonthYearFilterPanel = new DanMonthYearFilterPanel(controller);
			lFieldMonthYearFilterPanel.setAllowNull(true);
			lFieldMonthYearFilterPanel.addActionListener(this);
			lFieldMonthYearFilterPanel.addActionListener(new ActionListener() {	
				@Override
				public void actionPerformed(ActionEvent pE) {
					if (!controller.ignoreSaveEvents() && iMandant != null) {
						controller.setSaveDetailDataListButtonStatus(true);
					}					
				}
				
			});
			lFieldMonthYearFilterPanel.activateDayField(true);
			lComponent = new BasicComponent(lTable, lFieldMonthYearFilterPanel, resources.getString("label.leistungsOptionen.abrechnungMitDanAb"), LOCAL_ABRECHNUNG_MIT_DAN_AB);
			lList.add(lComponent);
			lComponent.setGridbag(null, 0, 10, 1, 1, HORIZONTAL);
		}

		// For each key of ZUORDNUNG_ZAHLUNGSZIEL_KOSTENTRAEGERART, one row inside the payment-term
		// container gets a number field in column 1 (default 14, label "label.<column>") and a
		// "Tage" label in column 3. The row order follows the map's key iteration order, and lY
		// counts the rows.
		int lY = 0;
		for (String lZahlungsZielColumn : Mandant.ZUORDNUNG_ZAHLUNGSZIEL_KOSTENTRAEGERART.keySet()) {
			lComponent = new BasicComponent(lTable, resources.getString("label." + lZahlungsZielColumn), lZahlungsZielColumn, this);
			lComponent.setGridbag(PANEL_ZAHLUNGSZIELE, 1, lY, 1, 1, DanPanel.NONE);
			lComponent.setDefaultValue(14L);
			lList.add(lComponent);
			lComponent = new BasicComponent(new DanLabel("Tage"), "Tage");
			lComponent.setGridbag(PANEL_ZAHLUNGSZIELE, 3, lY, 1, 1, HORIZONTAL);
			lList.add(lComponent);
			lY++;
		}
		return lList;
	}

	/**
	 * Returns the LOCAL_ fields backed by SystemParameter rows. Row 29 holds either the negative
	 * Verwahrgeld checkbox (TulZZ2) or the price-per-visit checkbox (ambulant only); the two are
	 * exclusive because of the else-if.
	 */
	protected ArrayList<BasicComponent> getBasicOtherFields() throws Exception {
		BasicTable lTable = getBasicTable();
		ArrayList<BasicComponent> lList = new ArrayList<BasicComponent>();
		BusinessObject.getTableDescription(Mandant.class);
        if(DanProgram.TulZZ2.isActive()){
			DanCheckBox lFieldCheckBox = GUIFactory.getFieldCheckBox(false, this);
			lFieldCheckBox.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent pE) {
					if (!controller.ignoreSaveEvents() && iMandant != null) {
						controller.setSaveDetailDataListButtonStatus(true);
					}
				}
			});
			BasicComponent lComponent = new BasicComponent(lTable, lFieldCheckBox, resources.getString("label.leistungsOptionen.negativ.verwahrgeld"), LOCAL_VERWAHRGELD);
			lList.add(lComponent);
			lComponent.setGridbag(null, 0, 29, 1, 1, HORIZONTAL);
        }
        else if(iAmbulantActive){
            DanCheckBox lFieldCheckBox = GUIFactory.getFieldCheckBox(false, this);
            lFieldCheckBox.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent pE) {
                    if (!controller.ignoreSaveEvents() && iMandant != null) {
                        controller.setSaveDetailDataListButtonStatus(true);
                    }
                }
            });
            BasicComponent lComponent = new BasicComponent(lTable, lFieldCheckBox, resources.getString("label.leistungsOptionen.preis.je.einsatz.berechnen"), LOCAL_PREIS_JE_EINSATZ);
            lList.add(lComponent);
            // Placed at column 0 of PANEL_PREIS_JE_EINSATZ, beside the warning label added in
            // getBasicPanels.
            lComponent.setGridbag(null, 0, 29, 1, 1, NONE, PANEL_PREIS_JE_EINSATZ, 0, 0, 1, 1, NONE);
        }
        
        if(DanProgram.TulZZ2.isActive() || iAmbulantActive){
            DanPanel lPanelSub = GUIFactory.getPanelSub();
        	iInnovativeAbrechnungDatum = GUIFactory.getFieldDateCalendarPanel(DanProgram.getActivatedProgram().getFontHandler().getWidthMask(90), null);
	    	// Only ambulant mode gets a listener. Outside ambulant mode the date is never enabled
	    	// by setBusinessObject, so no user edit can occur there.
	    	if (iAmbulantActive) {
	    		iInnovativeAbrechnungDatum.addActionListener(new ActionListener() {
	    			public void actionPerformed(ActionEvent pE) {
	    				if (!controller.ignoreSaveEvents() && iMandant != null) {
	    					controller.setSaveDetailDataListButtonStatus(true);
	    					MandantLeistungsOptionPanel.this.actionPerformed(pE);
	    				}
	    			}
	    		});	    		
	    	}
	    	iInnovativeAbrechnungDatum.setEnabled(false);
	    	lPanelSub.addToPanel(iInnovativeAbrechnungDatum, 0, 0, 1, 1, NONE);
        	iInnovativeAbrechnungErfasstAmVon = GUIFactory.getLabelWithout("");
        	lPanelSub.addToPanel(iInnovativeAbrechnungErfasstAmVon, 1, 0, 1, 1, HORIZONTAL);
	    	// The caption depends on the mode; the row itself always shows the date plus the
	    	// "Erfasst am" label.
	    	BasicComponent lComponent = new BasicComponent(lTable, lPanelSub, iAmbulantActive ? "Vergütungsgruppen im Rechnungslayout ab" : "Premium Abrechnung ab", LOCAL_ID47370);
        	lList.add(lComponent);
	    	lComponent.setGridbag(null, 0, 21, 1, 1, HORIZONTAL);
			
		}
        
        if(iAmbulantActive){
            DanPanel lPanelSub = GUIFactory.getPanelSub();
            iEinsatzBeginnDatum = GUIFactory.getFieldDateCalendarPanel(DanProgram.getActivatedProgram().getFontHandler().getWidthMask(90), null);
            iEinsatzBeginnDatum.setEnabled(false);
            lPanelSub.addToPanel(iEinsatzBeginnDatum, 0, 0, 1, 1, NONE);

            // The filler takes the horizontal slack, so the date keeps its fixed width.
            lPanelSub.addToPanel(GUIFactory.getDummy(), 1, 0, 1, 1, HORIZONTAL);
            BasicComponent lComponent = new BasicComponent(lTable, lPanelSub, "Leistungen zum Einsatzbeginn abrechnen ab", LOCAL_EINSATZ_BEGINN_DATUM_AB);
            lList.add(lComponent);
            lComponent.setGridbag(null, 0, 22, 1, 1, HORIZONTAL);
        }
        // Rows 23 to 25 are three TulZZ2 checkboxes. Each is saved only when its value differs
        // from the cached row.
        if(DanProgram.TulZZ2.isActive()){
	    	DanCheckBox lFieldCheckBox = GUIFactory.getFieldCheckBox(false, this);
			lFieldCheckBox.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent pE) {
					if (!controller.ignoreSaveEvents() && iMandant != null) {
						controller.setSaveDetailDataListButtonStatus(true);
					}
				}
			});
			BasicComponent lComponent = new BasicComponent(lTable, lFieldCheckBox, resources.getString("label.leistungsOptionen.eigenanteil.sozialhilfe"), LOCAL_EIGENANTEIL_SOZIALHILFE);
			lList.add(lComponent);
			lComponent.setGridbag(null, 0, 23, 1, 1, HORIZONTAL);
			
			lFieldCheckBox = GUIFactory.getFieldCheckBox(false, this);
	    	lFieldCheckBox.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent pE) {
					if (!controller.ignoreSaveEvents() && iMandant != null) {
						controller.setSaveDetailDataListButtonStatus(true);
					}
				}
			});
			lComponent = new BasicComponent(lTable, lFieldCheckBox, resources.getString("label.leistungsOptionen.ausbildungsumlage.im.eee"), LOCAL_AUSBILDUNGSUMLAGE_IM_EEE);
			lList.add(lComponent);
			lComponent.setGridbag(null, 0, 24, 1, 1, HORIZONTAL);
			
	    	lFieldCheckBox = GUIFactory.getFieldCheckBox(false, this);
			lFieldCheckBox.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent pE) {
					if (!controller.ignoreSaveEvents() && iMandant != null) {
						controller.setSaveDetailDataListButtonStatus(true);
					}
				}
			});
			lComponent = new BasicComponent(lTable, lFieldCheckBox, resources.getString("label.leistungsOptionen.separateRechnung.43c.SGBXI.proKasse"), LOCAL_SEPARATE_RECHNUNG_43C_SGB_XI_PRO_KASSE);
			lList.add(lComponent);
			lComponent.setGridbag(null, 0, 25, 1, 1, HORIZONTAL);
        }

        return lList;
	}

	@Override
	public void newBusinessObject() {
		super.newBusinessObject();
		iMandant = null;
        if(iManuelleDokumentation){
            iMDLeistungen.clearOptions();
            iMDParam = null;
        }
		if (iMandantAutomatikBudgetPanel != null) {
	    	controller.setIgnoreSaveEvents(true);
			try {
				iMandantAutomatikBudgetPanel.setValues(new AutomatikBudgetsParameter(null));
			}
			catch (Exception lEx) {
				controller.findAndShowErrorMessage(lEx);
			}
			finally {
				controller.setIgnoreSaveEvents(false);
			}
		}
		if (iMandantAutomatikInvestkostenInKAPanel != null) {
	    	controller.setIgnoreSaveEvents(true);
			try {
				iMandantAutomatikInvestkostenInKAPanel.setValues(new AutomatikInvestKostenInKostenaufteilungParameter(null));
			}
			catch (Exception lEx) {
				controller.findAndShowErrorMessage(lEx);
			}
			finally {
				controller.setIgnoreSaveEvents(false);
			}
		}
	}

	@Override
	public void setBusinessObject(BusinessObject pBusinessObject) {
		super.setBusinessObject(pBusinessObject);
        if(iManuelleDokumentation){
            try
            {
                // A missing row, or a row whose boolean value is not TRUE, selects No.
                iMDParam = SystemParameter.getParameterForMand((Mandant)pBusinessObject, "MANDANT_CANNYLINE_MANUELLE_DOKUMENATION_LEISTUNGEN");
                controller.setIgnoreSaveEvents(true);
                try
                {
                    if(iMDParam != null && Boolean.TRUE.equals(iMDParam.getWertBoolean()))
                        iMDLeistungen.setPreferredValue(Boolean.TRUE);
                    else
                        iMDLeistungen.setPreferredValue(Boolean.FALSE);
                }
        		finally{
        	    	controller.setIgnoreSaveEvents(false);
        		}
            }
            catch(Exception pEx)
            {
                // On failure, the cache and the selection are both cleared, so the next save
                // treats the option as unset.
                iMDParam = null;
                iMDLeistungen.clearOptions();
                controller.findAndShowErrorMessage(pEx);
            }
        }
		// The business object must be a Mandant, because the cast is unchecked and the following
		// code uses Mandant-only methods.
		iMandant = (Mandant) pBusinessObject;
		if (iButtonNummernAnpassen != null) {
			// A null getIstMastermandant counts as not master and hides the button.
			iButtonNummernAnpassen.setVisible(Boolean.TRUE.equals(iMandant.getIstMastermandant()));
		}
		if (DanProgram.TulZZ2.isActive()) {
			controller.setIgnoreSaveEvents(true);
			try {
				VerwahrgeldOhneNegative lSystemParameterHandler = iMandant.getVerwahrgeldOhneNegative();
				// The cached row may be null; getSaveDetailDataList then creates a new one.
				iNegativVerwahrgeldParameter = lSystemParameterHandler.getSystemParameter();
				getBasicField(LOCAL_VERWAHRGELD).setPreferredValue(lSystemParameterHandler.isOhneNegative());
			}
			catch (Exception e) {
				controller.findAndShowErrorMessage(e);
			}
			controller.setIgnoreSaveEvents(false);
		}

    	if(DanProgram.TulZZ2.isActive()){
	    	controller.setIgnoreSaveEvents(true);
			try {
				EigenanteilSozialhilfePerKostenaufteilung lSystemParameterHandler = new EigenanteilSozialhilfePerKostenaufteilung(iMandant);
				iEigenanteilSozialhilfeParameter = lSystemParameterHandler.getSystemParameter();
				getBasicField(LOCAL_EIGENANTEIL_SOZIALHILFE).setPreferredValue(lSystemParameterHandler.isPerKostenaufteilung());
			}
			catch (Exception e) {
				controller.findAndShowErrorMessage(e);
			}
			try {
				AusbildungsumlageImEEE lSystemParameterHandler = new AusbildungsumlageImEEE(iMandant);
				iAusbildungsumlageImEEEParameter = lSystemParameterHandler.getSystemParameter();
				// isAusbildungsumlageImEEE is called with null as its argument here.
				getBasicField(LOCAL_AUSBILDUNGSUMLAGE_IM_EEE).setPreferredValue(lSystemParameterHandler.isAusbildungsumlageImEEE(null));
			}
			catch (Exception e) {
				controller.findAndShowErrorMessage(e);
			}
			try {
				SeparateRechnung43cSGBXIproKasse lSystemParameterHandler = new SeparateRechnung43cSGBXIproKasse(iMandant);
				iSeparateRechnung43cSGBXIproKasseParameter = lSystemParameterHandler.getSystemParameter();
				getBasicField(LOCAL_SEPARATE_RECHNUNG_43C_SGB_XI_PRO_KASSE).setPreferredValue(lSystemParameterHandler.isSeparateRechnung43cSGBXIproKasse());
			}
			catch (Exception e) {
				controller.findAndShowErrorMessage(e);
			}
			controller.setIgnoreSaveEvents(false);
    	}

        if(DanProgram.TulZZ2.isActive() || iAmbulantActive){
			try {
				KostenaufteilungID47370_GueltigVon lSystemParameterHandler = new KostenaufteilungID47370_GueltigVon((Mandant) pBusinessObject);
				iKostenautfteilungUmstellungVon = lSystemParameterHandler.getSystemParameter();
		    	controller.setIgnoreSaveEvents(true);
				iInnovativeAbrechnungDatum.setPreferredValue(lSystemParameterHandler.getGueltigVon());
		    	controller.setIgnoreSaveEvents(false);
				// The timestamp and last user of an existing row are shown next to the date.
				if(lSystemParameterHandler.getSystemParameter() != null){
					iInnovativeAbrechnungErfasstAmVon.setText("Erfasst am "+lSystemParameterHandler.getSystemParameter().getTimestamp()+" von "+lSystemParameterHandler.getSystemParameter().getLastUser());
				}
				else{
					iInnovativeAbrechnungErfasstAmVon.setText("");
				}
		    	// BEGINN_DER_ZEITRECHNUNG is treated as "no date set", which hides both the field
		    	// and its label.
		    	boolean lSichtbar = !DanDate.BEGINN_DER_ZEITRECHNUNG.equals(lSystemParameterHandler.getGueltigVon());
		    	getBasicField(LOCAL_ID47370).setVisible(lSichtbar);
		    	getBasicField(LOCAL_ID47370).getSecondComponent().setVisible(lSichtbar);
		    	if (lSichtbar && iAmbulantActive) {
		        	// All of these must hold: the register modify right, the shown Mandant is the
		        	// connection's current Mandant, and Rechnung.isV2RechnungVorhanden returns
		        	// false for it.
		        	iInnovativeAbrechnungDatum.setEnabled(Application.hasModifyRights(StatPflegeRechte.TAB_MANDANTEN_LEISTUNGSOPTIONEN)
		        			&& Application.getInstance().getDanConnection().getCurrentMandant().equals((Mandant) pBusinessObject)
		        			&& !Rechnung.isV2RechnungVorhanden((Mandant) pBusinessObject));
		    	}
		    	else {
		    		iInnovativeAbrechnungDatum.setEnabled(false);
		    	}
		    	// The framework's modify flag follows the widget's enabled state, so a disabled
		    	// date also stays read-only after updatePanel.
		    	getBasicField(LOCAL_ID47370).setModify(iInnovativeAbrechnungDatum.isEnabled());
			}
			catch (Exception e) {
				controller.findAndShowErrorMessage(e);
			}
        }
        if(iAmbulantActive){
			try {
				EinsatzbeginnDefiniertLeistungstag_Ab lSystemParameterHandler = new EinsatzbeginnDefiniertLeistungstag_Ab(Application.getInstance().getDanConnection(), (Mandant) pBusinessObject);
		    	controller.setIgnoreSaveEvents(true);
				iEinsatzBeginnDatum.setPreferredValue(lSystemParameterHandler.getGueltigVon());
		    	controller.setIgnoreSaveEvents(false);
		    	// Same visibility rule as for LOCAL_ID47370, but this date is disabled
		    	// unconditionally on the next lines.
		    	boolean lSichtbar = !DanDate.BEGINN_DER_ZEITRECHNUNG.equals(lSystemParameterHandler.getGueltigVon());
		    	getBasicField(LOCAL_EINSATZ_BEGINN_DATUM_AB).setVisible(lSichtbar);
		    	getBasicField(LOCAL_EINSATZ_BEGINN_DATUM_AB).getSecondComponent().setVisible(lSichtbar);
		        iEinsatzBeginnDatum.setEnabled(false);
		    	getBasicField(LOCAL_EINSATZ_BEGINN_DATUM_AB).setModify(iEinsatzBeginnDatum.isEnabled());
			}
			catch (Exception e) {
				controller.findAndShowErrorMessage(e);
			}
        }
        if(iAmbulantActive){
        	controller.setIgnoreSaveEvents(true);
			try {
				PreisJeEinsatzBerechnen lSystemParameterHandler = new PreisJeEinsatzBerechnen(getDanConnection(), iMandant);
				iPreisJeEinsatzParameter = lSystemParameterHandler.getSystemParameter();
				getBasicField(LOCAL_PREIS_JE_EINSATZ).setPreferredValue(lSystemParameterHandler.isPreisJeEinsaztBerechnen());
			}
			catch (Exception e) {
				controller.findAndShowErrorMessage(e);
			}
			controller.setIgnoreSaveEvents(false);
        }
        
		if (DanProgram.TulZZ2.isActive()) {
			controller.setIgnoreSaveEvents(true);
			try {
				// If no row exists, the picker is not touched here and keeps whatever value it
				// already had.
				iAbrechnungAbParam = SystemParameter.getParameterForMand((Mandant)pBusinessObject, "MANDANT_ABRECHNUNG_MIT_DAN_AB");
				if (iAbrechnungAbParam != null) {
					getBasicField(LOCAL_ABRECHNUNG_MIT_DAN_AB).setPreferredValue(iAbrechnungAbParam.getWertDanDate());
				}
			}
			catch (Exception pEx) {
				controller.findAndShowErrorMessage(pEx);
			}
			controller.setIgnoreSaveEvents(false);
		}
			controller.setIgnoreSaveEvents(true);
			try {
				iBemerkungParam = SystemParameter.getParameterForMand((Mandant)pBusinessObject, "MANDANT_LEISTUNGSOPTION_BEMERKUNG");
				if (iBemerkungParam != null) {
					iBemerkung.setPreferredValue(iBemerkungParam.getWert());
				}
				else {
					// Clearing the field prevents a remark from the previously shown Mandant from
					// staying on screen.
					iBemerkung.clearValue();
				}
			}
			catch (Exception pEx) {
				controller.findAndShowErrorMessage(pEx);
			}
			controller.setIgnoreSaveEvents(false);
		if (iMandantAutomatikBudgetPanel != null) {
	    	controller.setIgnoreSaveEvents(true);
			try {
				// Both automatic panels are reloaded from parameters for the now-set iMandant,
				// each under ignored save events with a finally reset.
				iMandantAutomatikBudgetPanel.setValues(new AutomatikBudgetsParameter(iMandant));
			}
			catch (Exception lEx) {
				controller.findAndShowErrorMessage(lEx);
			}
			finally {
				controller.setIgnoreSaveEvents(false);
			}
		}
		if (iMandantAutomatikInvestkostenInKAPanel != null) {
	    	controller.setIgnoreSaveEvents(true);
			try {
				iMandantAutomatikInvestkostenInKAPanel.setValues(new AutomatikInvestKostenInKostenaufteilungParameter(iMandant));
			}
			catch (Exception lEx) {
				controller.findAndShowErrorMessage(lEx);
			}
			finally {
				controller.setIgnoreSaveEvents(false);
			}
		}
	}

	@SuppressWarnings("serial")
	public ArrayList<? extends BusinessObject> getSaveDetailDataList() throws Exception {
		ArrayList<BusinessObject> lReturn = new ArrayList<BusinessObject>();
        // Yes with no row gives a new TRUE row. Yes with a row that is not TRUE gives a clone set
        // to TRUE. Any other choice with an existing row gives a clone marked for deletion.
        // Because clones are used, iMDParam itself stays unchanged until the next load.
        if(iManuelleDokumentation){
            Object lPreferredValue = iMDLeistungen.getPreferredValue();
            if(Boolean.TRUE.equals(lPreferredValue)){
                if(iMDParam == null){
                    SystemParameter lMDParam = new SystemParameter();
                    lMDParam.setMandant(iMandant);
                    lMDParam.setBezeichnung("MANDANT_CANNYLINE_MANUELLE_DOKUMENATION_LEISTUNGEN");
                    lMDParam.setWert(Boolean.TRUE);
                    lReturn.add(lMDParam);
                }
                else if(!Boolean.TRUE.equals(iMDParam.getWertBoolean())){
                    SystemParameter lMDParam = (SystemParameter) iMDParam.clone();
                    lMDParam.setWert(Boolean.TRUE);
                    lReturn.add(lMDParam);
                }
            }
            else if(iMDParam != null){
                SystemParameter lMDParam = (SystemParameter) iMDParam.clone();
                lMDParam.setShouldBeDeleted(true);
                lReturn.add(lMDParam);
            }
        }
        {
    		String lPreferredValue = (String) iBemerkung.getPreferredValue();
    		if (iBemerkungParam == null && lPreferredValue != null) {
    			iBemerkungParam = new SystemParameter();
    			iBemerkungParam.setMandant(iMandant);
    			iBemerkungParam.setBezeichnung("MANDANT_LEISTUNGSOPTION_BEMERKUNG");
    			iBemerkungParam.setWert(lPreferredValue);
    			lReturn.add(iBemerkungParam);
    		}
    		else if (lPreferredValue == null && iBemerkungParam != null) {
    			iBemerkungParam.setShouldBeDeleted(true);
    			lReturn.add(iBemerkungParam);
    		}
    		else if (iBemerkungParam != null && !DanUtil.equals(iBemerkungParam.getWert(), lPreferredValue)) {
    			iBemerkungParam.setWert(lPreferredValue);
    			lReturn.add(iBemerkungParam);
    		}
        }
		if (DanProgram.TulZZ2.isActive()) {
	    	if (iNegativVerwahrgeldParameter == null) {
				iNegativVerwahrgeldParameter = new SystemParameter();
				iNegativVerwahrgeldParameter.setMandant(iMandant);
				iNegativVerwahrgeldParameter.setBezeichnung("MANDANT_NEG_VERWAHRGELDKONTO_VERHINDERN");
	    	}
			// The checkbox value is written and added without comparing it to the stored value.
			iNegativVerwahrgeldParameter.setWert((Boolean)getBasicField(LOCAL_VERWAHRGELD).getPreferredValue());
			lReturn.add(iNegativVerwahrgeldParameter);
		}

    	if(DanProgram.TulZZ2.isActive()){
	    		if (iEigenanteilSozialhilfeParameter == null) {
		    		iEigenanteilSozialhilfeParameter = new SystemParameter();
		    		iEigenanteilSozialhilfeParameter.setMandant(iMandant);
		    		iEigenanteilSozialhilfeParameter.setBezeichnung("ABRECHNUNG_KOSTENAUFTEILUNG_EIGENANTEIL_SOZ");
	    		}
	    		Boolean lPreferredValue = (Boolean)getBasicField(LOCAL_EIGENANTEIL_SOZIALHILFE).getPreferredValue();
	    		// A row is added only when its boolean differs from the box. For example, stored
	    		// TRUE with the box still ticked adds nothing.
	    		if(!DanUtil.equals(iEigenanteilSozialhilfeParameter.getWertBoolean(), lPreferredValue)){
	    			iEigenanteilSozialhilfeParameter.setWert(lPreferredValue);
					lReturn.add(iEigenanteilSozialhilfeParameter);
	    		}

	    		if (iAusbildungsumlageImEEEParameter == null) {
	    			iAusbildungsumlageImEEEParameter = new SystemParameter();
	    			iAusbildungsumlageImEEEParameter.setMandant(iMandant);
	    			iAusbildungsumlageImEEEParameter.setBezeichnung("ABRECHNUNG_AUSBILDUNGSUMLAGE_IM_EEE");
	    		}
	    		lPreferredValue = (Boolean)getBasicField(LOCAL_AUSBILDUNGSUMLAGE_IM_EEE).getPreferredValue();
	    		if(!DanUtil.equals(iAusbildungsumlageImEEEParameter.getWertBoolean(), lPreferredValue)){
	    			iAusbildungsumlageImEEEParameter.setWert(lPreferredValue);
	    			lReturn.add(iAusbildungsumlageImEEEParameter);
	    		}
	    		
	    		if (iSeparateRechnung43cSGBXIproKasseParameter == null) {
	    			iSeparateRechnung43cSGBXIproKasseParameter = new SystemParameter();
	    			iSeparateRechnung43cSGBXIproKasseParameter.setMandant(iMandant);
	    			iSeparateRechnung43cSGBXIproKasseParameter.setBezeichnung("ABRECHNUNG_SEPARATE_RECHNUNG_43C_SGB_XI_PRO_KASSE");
	    		}
	    		lPreferredValue = (Boolean)getBasicField(LOCAL_SEPARATE_RECHNUNG_43C_SGB_XI_PRO_KASSE).getPreferredValue();
	    		if(!DanUtil.equals(iSeparateRechnung43cSGBXIproKasseParameter.getWertBoolean(), lPreferredValue)){
	    			iSeparateRechnung43cSGBXIproKasseParameter.setWert(lPreferredValue);
	    			lReturn.add(iSeparateRechnung43cSGBXIproKasseParameter);
	    		}
	    	}

        if(iAmbulantActive){
    		if (iPreisJeEinsatzParameter == null) {
	    		iPreisJeEinsatzParameter = new SystemParameter();
	    		iPreisJeEinsatzParameter.setMandant(iMandant);
	    		iPreisJeEinsatzParameter.setBezeichnung("MANDANT_PREIS_JE_EINSATZ_BERECHNEN");
    		}
    		// As with Verwahrgeld, this row is written and added on every save in ambulant mode.
    		iPreisJeEinsatzParameter.setWert((Boolean)getBasicField(LOCAL_PREIS_JE_EINSATZ).getPreferredValue());
    		lReturn.add(iPreisJeEinsatzParameter);
		}

		if(iAmbulantActive){
	    	if (iKostenautfteilungUmstellungVon == null) {
		    	iKostenautfteilungUmstellungVon = new SystemParameter();
		    	iKostenautfteilungUmstellungVon.setMandant(iMandant);
		    	iKostenautfteilungUmstellungVon.setBezeichnung("ABRECHNUNG_KOSTENAUFTEILUNG_SI47370_GUELTIG_VON");
	    	}
			// The row is written only when the field's date differs from the stored date, using
			// DanUtil.equals for the comparison.
			if(!DanUtil.equals(iKostenautfteilungUmstellungVon.getWertDanDate(), iInnovativeAbrechnungDatum.getDate())){
	    		iKostenautfteilungUmstellungVon.setWert(iInnovativeAbrechnungDatum.getDate());
				lReturn.add(iKostenautfteilungUmstellungVon);
			}
		}

		if (DanProgram.TulZZ2.isActive()) {
			if (iAbrechnungAbParam == null) {
				iAbrechnungAbParam = new SystemParameter();
				iAbrechnungAbParam.setMandant(iMandant);
				iAbrechnungAbParam.setBezeichnung("MANDANT_ABRECHNUNG_MIT_DAN_AB");
			}
			final DanDate lAbrechnungAb = ((DanMonthYearFilterPanel)getBasicField(LOCAL_ABRECHNUNG_MIT_DAN_AB).getComponent()).getDate();
			// Only a changed, non-null date triggers the confirmation; the "<Datum>" placeholder
			// in the message is replaced with the new date.
			if (lAbrechnungAb != null && !DanUtil.equals(iAbrechnungAbParam.getWertDanDate(), lAbrechnungAb)) {
				String lReply = AbstractController.showOkCancelMessageBox(
						resources.getString("messagesbox.hinweis.leistungsoptionen.abrechnungab.pruefzeitraeumeLoeschen").replace("<Datum>", lAbrechnungAb.toDateString()),
						controller.getBasicWindow());
				if (AbstractController.OK_OPTION.equals(lReply)) {
					// On OK, the periods with residents are adjusted for cut-off date D. A period
					// ending before D is deleted, one starting before D but ending on or after D
					// gets its start moved to D, and all later periods are saved unchanged. This
					// happens right away within this call, separately from the returned list. On
					// Cancel, the row keeps its old date.
					final ArrayList<RechnungsPruefZeitraum> lPruefzeitraeume = RechnungsPruefZeitraum.queryZeitraeumeMitBewohnern(true);
					TransactionHandler.save(new Transaction() {
						
						public void rollback() throws Exception {
						}
						
						public Object save() throws Exception {
							for (RechnungsPruefZeitraum lPruefzeitraum : lPruefzeitraeume) {
								if (lPruefzeitraum.getGueltigBis().isSmallerThan(lAbrechnungAb)) {
									lPruefzeitraum.setShouldBeDeleted(true);
								}
								else if (lPruefzeitraum.getGueltigVon().isSmallerThan(lAbrechnungAb)) {
									lPruefzeitraum.setGueltigVon(lAbrechnungAb);
								}
								lPruefzeitraum.save(null);
							}
							return null;
						}
					});
					iAbrechnungAbParam.setWert(lAbrechnungAb);
				}
			}
			else if (lAbrechnungAb == null) {
				// An emptied picker marks the row for deletion; it is still added to the list
				// below, including a row that was just created.
				iAbrechnungAbParam.setShouldBeDeleted(true);
			}
			lReturn.add(iAbrechnungAbParam);
		}
		// Each automatic panel contributes its own objects for iMandant.
		if (iMandantAutomatikBudgetPanel != null) {
			lReturn.addAll(iMandantAutomatikBudgetPanel.getSaveValues(iMandant));
		}
		if (iMandantAutomatikInvestkostenInKAPanel != null) {
			lReturn.addAll(iMandantAutomatikInvestkostenInKAPanel.getSaveValues(iMandant));
		}		
		return lReturn;
	}

	/**
	 * The builder methods must run before the default layout is created, and the hand-added
	 * widgets come after it. The remark field goes to row 31 and the manual documentation group to
	 * row 20.
	 */
	protected void jbInit() throws Exception {
		buildBasicComponents();

		initDefaultLayout();
		buildBasicComponentsGUI();
		finishDefaultPanelOld();

		DanLabel iLabelFussBemerkung = GUIFactory.getLabel(DanProgram.getActivatedProgram().getFontHandler().getWidthMask(150), "Bemerkungen");
		// This replaces the instance from the field initializer; the listener enables save only
		// for a loaded Mandant and forwards the event to this panel.
		iBemerkung = GUIFactory.getFieldMultilineText(DanProgram.getActivatedProgram().getFontHandler().getWidthMask(150), GUIFactory.getKorrektedDialogHeight(100),
				new ActionListener() {
					public void actionPerformed(ActionEvent pEvent) {
						if (!controller.ignoreSaveEvents() && iMandant != null) {
							controller.setSaveDetailDataListButtonStatus(true);
							MandantLeistungsOptionPanel.this.actionPerformed(pEvent);
						}
					}
				}, false);
        iBemerkung.setName("Bemerkungen:");
		iBemerkung.setText("");
		// The remark is limited to 254 characters.
		iBemerkung.setMaximumLength(254);
		addToPanel(iLabelFussBemerkung, 0, 31, 1, 1, NONE);
		addToPanel((JComponent) iBemerkung, 1, 31, 1, 1, BOTH);

		// iPanelNummer exists only under TulZZ2, so the button is built only in that mode and only
		// with the renumber right. It starts hidden until setBusinessObject loads a master
		// Mandant.
		if (iPanelNummer != null && Application.hasModifyRights(StatPflegeRechte.TAB_MANDANTEN_ALLE_RECHNUNGSNR_ANPASSEN)) {
			iButtonNummernAnpassen = GUIFactory.getButtonText(true, "<html>Alle Rechnungsnummern auf<br>neue Jahreszahl umstellen", pE -> doRechnungsnummernUmstellen());
			iButtonNummernAnpassen.setVisible(false);
			GUIFactory.setComponentSize(iButtonNummernAnpassen, DanProgram.getActivatedProgram().getFontHandler().getWidthMask(200), GUIFactory.STANDARD_FIELD_HEIGHT * 2);
			iPanelNummer.addToPanel(iButtonNummernAnpassen, 1, 0, 1, 2, NONE);
		}
		
		if(iManuelleDokumentation){
			iMDLeistungen = new DanYesNoOptionGroup(true);
	        iMDLeistungen.addActionListener(new ActionListener() {
	            public void actionPerformed(ActionEvent pEvent) {
	            	if (!controller.ignoreSaveEvents() && iMandant != null) {
	            		controller.setSaveDetailDataListButtonStatus(true);
	            		MandantLeistungsOptionPanel.this.actionPerformed(pEvent);
	            	}
	            }
	        });
	        // Switches the yes/no group to button-group behaviour.
	        iMDLeistungen.switchToButtonGroup();
	        GUIFactory.setComponentSize(iMDLeistungen, 100);
	        addToPanel(GUIFactory.getLabelWithout(resources.getString("label.leistungsOptionen.cannyline.md")), 0, 20, 1, NONE);
	        addToPanel(iMDLeistungen, 1, 20, 1, NONE);
		}
	}
	
	/**
	 * Opens the dialog for renumbering all invoice numbers, owned by the controller's window.
	 */
	private void doRechnungsnummernUmstellen() {
		new AlleRechnungsnummernAnpassenDialog(controller.getOwner(), controller).setVisible(true);
	}

	@Override
	public void clearAll() {
		iBemerkung.setText("");
		super.clearAll();
		iComboBoxBundesland.setSelectedItem(null);
		if (iButtonNummernAnpassen != null) {
			iButtonNummernAnpassen.setVisible(false);
		}
        BasicComponent lBasicField = getBasicField(LOCAL_ID47370);
        if(lBasicField != null){
		    lBasicField.setVisible(false);
		    lBasicField.getSecondComponent().setVisible(false);
		    iInnovativeAbrechnungDatum.clearValue();
		}
        lBasicField = getBasicField(LOCAL_EINSATZ_BEGINN_DATUM_AB);
        if(lBasicField != null){
    	    lBasicField.setVisible(false);
    	    lBasicField.getSecondComponent().setVisible(false);
    	    iEinsatzBeginnDatum.clearValue();
        }
        if(iAmbulantActive){
			getBasicField(LOCAL_PREIS_JE_EINSATZ).setPreferredValue(Boolean.TRUE);
		}		
	}

	@Override
	public String requestFieldFocus(DanFieldValidationException pEx) {
		String columnName = pEx.getColumnName();
		if ("SYSP_WERT".equals(columnName)) {
			iBemerkung.requestFocus();
			return iBemerkung.getText();
		}
		return super.requestFieldFocus(pEx);
	}

	@Override
	public void updatePanel(boolean pModifyRight) {
        boolean lHasRegisterModifyRight = Application.hasModifyRights(StatPflegeRechte.TAB_MANDANTEN_LEISTUNGSOPTIONEN);
		super.updatePanel(pModifyRight && lHasRegisterModifyRight);

        boolean lNewData = controller.isNewData();
        
		iBemerkung.setEnabled(pModifyRight && lHasRegisterModifyRight && !lNewData);
		if(iManuelleDokumentation){
			iMDLeistungen.setEnabled(pModifyRight && lHasRegisterModifyRight && !lNewData);
		}
		if(iAmbulantActive){
			getBasicEditElement(LOCAL_PREIS_JE_EINSATZ).setEnabled(pModifyRight && lHasRegisterModifyRight && !lNewData);	
		}
		
		if (DanProgram.TulZZ2.isActive()) {
			getBasicEditElement("MAND_ABWE_TAGESPFLEGE_SEIT").setEnabled(pModifyRight && lHasRegisterModifyRight);
		}

		if (DanProgram.TulZZ2.isActive()) {
			getBasicEditElement(LOCAL_ABRECHNUNG_MIT_DAN_AB).setEnabled(pModifyRight && lHasRegisterModifyRight && !lNewData);
		}
		if (iMandantAutomatikBudgetPanel != null) {
			iMandantAutomatikBudgetPanel.updatePanel(pModifyRight && lHasRegisterModifyRight);
		}
		if (iMandantAutomatikInvestkostenInKAPanel != null) {
			iMandantAutomatikInvestkostenInKAPanel.updatePanel(pModifyRight && lHasRegisterModifyRight);
		}
		// The frame title's mode text reflects only the register right, not pModifyRight.
		controller.updateFrameTitleModusString(lHasRegisterModifyRight);
	}

}
