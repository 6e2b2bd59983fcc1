/*
 * Edit panel for a record that is both a health insurer and a care insurer. It adds SGB V and SGB
 * XI billing fields to the inherited address panel: tariff areas and special-tariff buttons, two
 * Fibu account numbers, an absence-report yes/no option, two Sammelrechnung sub-panels, a
 * Pflegekasse IK field and several billing checkboxes. jbInit builds and places the components,
 * and which rows appear depends on controller permissions and on whether the ambulant part is
 * running. setBusinessObject copies a loaded record into the fields and getBusinessObject builds a
 * fresh record back from them. updatePanel, clearAll and newBusinessObject switch the fields on or
 * off, empty them or prefill them. Programmatic field writes are wrapped in
 * controller.setIgnoreSaveEvents(true/false), and the buttons open dialogs through
 * ApplicationProgrammLauncher with a DanMethod hook that sets each dialog's filter.
 */
package dan.stammdaten.adressen.krankenpflegekasse;

import dan.application.Application;
import dan.application.ApplicationProgrammLauncher;
import dan.controlling.basic.BasicController;
import dan.controlling.systemproperties.customids.CustomID5182;
import dan.controlling.systemproperties.customids.CustomID82531;
import dan.database.implementation.Validation;
import dan.exceptionHandling.DanWrappedRunTimeException;
import dan.exceptionHandling.database.DanFieldValidationException;
import dan.finanz.abrechnung.dialogs.AbrechnungHistorieDialog;
import dan.framework.DanNewFrameworkReference;
import dan.gui.DanButton;
import dan.gui.DanCheckBox;
import dan.gui.DanDigitField;
import dan.gui.DanLabel;
import dan.gui.DanPanel;
import dan.gui.DanTextField;
import dan.gui.DanYesNoOptionGroup;
import dan.gui.GUIFactory;
import dan.project.ambulant.DanAmbulant;
import dan.project.licence.WBModuleLicenceTypes;
import dan.shared.DanModule;
import dan.shared.DanProgram;
import dan.shared.StatPflegeRechte;
import dan.stammdaten.adressen.JuristischePersonAdressenPanel;
import dan.stammdaten.adressen.SammelrechnungsPanel;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.DTA_Kostentraeger;
import dan.stammdaten.businessObjects.DtaSondertarifHistorie;
import dan.stammdaten.businessObjects.JuristischePerson;
import dan.stammdaten.businessObjects.Kostentraeger;
import dan.stammdaten.businessObjects.KrankenPflegeKasse;
import dan.stammdaten.businessObjects.Krankenkasse;
import dan.stammdaten.businessObjects.Person;
import dan.stammdaten.businessObjects.Pflegekasse;
import dan.stammdaten.businessObjects.util.KostenaufteilungID47370_GueltigVon;
import dan.stammdaten.businessObjects.util.SeparateRechnung43cSGBXIproKasse;
import dan.util.DTA_Verfahren;
import dan.util.DanMethod;
import dan.util.DanUtil;
import dan.util.Uhr;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.ResourceBundle;

/**
 * Detail panel for KrankenPflegeKasse records, built on JuristischePersonAdressenPanel. It keeps
 * SGB V components and SGB XI (Pflegekasse) components side by side, and delegates the
 * Sammelrechnung columns of each branch to its own SammelrechnungsPanel.
 */
public class KrankenPflegeKassePanel extends JuristischePersonAdressenPanel
{

    /**
     * Copied into the inherited rightLabelWidth at the start of jbInit. Most right-hand labels
     * pass it through the font handler's getWidthMask, but labelAnzahlTageImMonat uses the raw 140
     * as its pixel width.
     */
    protected static final int fRIGHT_LABEL_WIDTH = 140;
    private DanLabel labelDTATarif;
    /**
     * Declared as a text field despite its name. It holds the SGB V DTA tariff area and is read
     * and written with getText/setText.
     */
    private DanTextField digitfieldDTATarifbereich;
    /**
     * Its caption shows the tariff of the current SGB V special-tariff history entry, or
     * "Sondertarif" when there is none. Clicking it opens that history filtered to SGB_V. jbInit
     * replaces the instance created here before it attaches the listener.
     */
    private DanButton iSgbVButtonDTATarif = new DanButton();
    /**
     * In ambulant mode setDTASondertarif writes the SGB V Abrechnungscode into its caption and
     * tooltip, and updatePanel switches it with the edit mode.
     */
    protected DanButton iSgbVButtonAC = new DanButton();
    private DanLabel labelAbwesenheitsmeldung = new DanLabel();
    private DanYesNoOptionGroup yesnooptiongroupAbwesenheitsmeldung = new DanYesNoOptionGroup();
    /**
     * Sammelrechnung sub-panel for the health-insurer side, bound to the KK column names in
     * jbInit. It is loaded, filled, cleared and enabled together with its PK twin.
     */
    private SammelrechnungsPanel iSammelrechPanelKK;
    /**
     * Sammelrechnung sub-panel for the care-insurer side. It uses the _PK column variants and also
     * receives the KrankenPflegeKasse class.
     */
    private SammelrechnungsPanel iSammelrechPanelPK;
    private DanLabel labelFibunummer = new DanLabel();
    private DanDigitField digitfieldFibunummer = new DanDigitField();
    private DanLabel labelAbweichendeFibunummer = new DanLabel();
    /**
     * Stays null until jbInit obtains it from GUIFactory. It is hidden when the user has neither
     * of the two billing display rights.
     */
    private DanButton buttonLeistungenHistorie = null;
    private DanDigitField digitfieldAbweichendeFibunummer = new DanDigitField();
    private DanLabel labelAnzahlTageImMonat = new DanLabel();

    // felder fuer sgbxi
    private DanLabel labelDTATarif_PK;
    private DanTextField digitfieldDTATarifbereich_Pflegekasse;
    private DanButton iSgbXIButtonDTATarif = new DanButton();
    protected DanButton iSgbXIButtonAC = new DanButton();
    protected DanButton buttonInstitutionsKzPflegekasse = new DanButton();
    protected DanLabel labelInstitutionsKzPflegekasse = new DanLabel();
    protected DanTextField textfieldInstitutionsKzPflegekasse = new DanTextField();
    protected DanButton buttonPapierannahmePflegekasse = new DanButton();
    private DanLabel label_45b;
    private DanCheckBox checkbox_45b;

    // Elemente fuer die Wachkoma Funktionalitaet
    private DanLabel label_DTA_Gesamtbetrag;
    private DanCheckBox checkbox_DTA_Gesamtbetrag;
    private DanLabel label_DTA_Wachkoma;
    private DanCheckBox checkbox_DTA_Wachkoma;

    // 43c SGB XI separate Rechnung
    private DanLabel label_Separate_Rechnung_43c_SGBXI;
    private DanCheckBox checkbox_Separate_Rechnung_43c_SGBXI;
    /**
     * Groups the SGB V tariff-area field and its special-tariff button so that both take a single
     * grid cell at column 40, row 50.
     */
    protected DanPanel iDTASubPanel = GUIFactory.getPanelSub();
    /**
     * Same grouping for the SGB XI tariff-area field and its button, placed at column 40, row 51.
     */
    protected DanPanel iDTASubPanel_PK = GUIFactory.getPanelSub();

    /**
     * Fibu account number from the last setBusinessObject call, and abweichende Fibu number in the
     * next field. restoreLastFibuNr writes both back into the fields. clearAll leaves them
     * untouched, so they still hold the last loaded record's values.
     */
    private Long lastKKFibuNr;
    private Long lastPKFibuNr;
    /**
     * Average days per month from the loaded record. No field edits it here: setBusinessObject
     * stores it and getBusinessObject passes it back unchanged, so a save keeps the value.
     * clearAll resets it to null.
     */
    private Double iAnzahlTageImMonat;

    /**
     * Exceptions from jbInit, including the wrapped IOException from the icon load, go to the
     * controller's error display instead of propagating. The panel object is therefore still
     * created, possibly with only part of its layout.
     */
    public KrankenPflegeKassePanel(KrankenPflegeKasseController pController, ResourceBundle pResources)
    {
        super(pController, pResources);
        try
        {
            jbInit();
        }
        catch (Exception e)
        {
            controller.findAndShowErrorMessage(e);
        }

    }

    /**
     * Initialisierung des Panels.
     */
    private void jbInit() throws Exception
    {
        // Save events are ignored while the components are being configured, so setup changes do
        // not mark the record as modified. The flag is reset at the end of jbInit.
        controller.setIgnoreSaveEvents(true);
        // Must run before any getWidthMask(rightLabelWidth) call below, or those labels would be
        // sized with the superclass's default width.
        super.rightLabelWidth = fRIGHT_LABEL_WIDTH;
        labelDTATarif = GUIFactory.getLabel(resources.getString("krankenPflegeKasse.label.dtaTarif"));
        digitfieldDTATarifbereich = GUIFactory.getFieldText(100, this);
        digitfieldDTATarifbereich.setName("DTATarifBereich");
        // Replaces the instance from the field initializer. The listener and size must be set on
        // this new instance, so they come after this line.
        iSgbVButtonDTATarif = new DanButton();
        iSgbVButtonDTATarif.setToolTipText("Sondertarif");
        iSgbVButtonDTATarif.setName("DTATarifSGBV");
        iSgbVButtonDTATarif.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                openSondertarifHistorie(DTA_Verfahren.SGB_V);
            }
        });
        GUIFactory.setComponentSize(iSgbVButtonDTATarif, GUIFactory.STANDARD_FIELD_HEIGHT, 0, "Sondertarif");

        // Field at column 1 and button at column 2 of the sub-panel. The field fills horizontally
        // and the button fills both ways.
        iDTASubPanel.addToPanel(digitfieldDTATarifbereich, 1, 0, 1, HORIZONTAL);
        iDTASubPanel.addToPanel(iSgbVButtonDTATarif, 2, 0, 1, BOTH);

        labelAbwesenheitsmeldung.setText(resources.getString("krankenPflegeKasse.label.abwesenheitsmeldung") + ":");
        labelAbwesenheitsmeldung.setMaximumSize(new Dimension(DanProgram
                .getActivatedProgram().getFontHandler().getWidthMask(rightLabelWidth), GUIFactory.STANDARD_FIELD_HEIGHT));
        labelAbwesenheitsmeldung.setMinimumSize(new Dimension(DanProgram
                .getActivatedProgram().getFontHandler().getWidthMask(rightLabelWidth), GUIFactory.STANDARD_FIELD_HEIGHT));
        labelAbwesenheitsmeldung.setPreferredSize(new Dimension(DanProgram
                .getActivatedProgram().getFontHandler().getWidthMask(rightLabelWidth), GUIFactory.STANDARD_FIELD_HEIGHT));
        yesnooptiongroupAbwesenheitsmeldung.setMaximumSize(new Dimension(200, GUIFactory.STANDARD_FIELD_HEIGHT));
        yesnooptiongroupAbwesenheitsmeldung.setMinimumSize(new Dimension(100, GUIFactory.STANDARD_FIELD_HEIGHT));
        yesnooptiongroupAbwesenheitsmeldung.setPreferredSize(new Dimension(150, GUIFactory.STANDARD_FIELD_HEIGHT));
        yesnooptiongroupAbwesenheitsmeldung.setYesButton();
        yesnooptiongroupAbwesenheitsmeldung.setName("Abwes");
        // Any change to the yes/no group enables the save button. setBusinessObject and clearAll
        // write it only while save events are ignored.
        yesnooptiongroupAbwesenheitsmeldung.addActionListener(new ActionListener()
        {

            @Override
            public void actionPerformed(ActionEvent e)
            {
                controller.setSaveButtonStatus(true);

            }
        });
        // The title key gets a ".5182" suffix when either custom ID is active. For example, with
        // only CustomID82531 active the key becomes
        // "krankenPflegeKasse.title.sammelrechnungsPanel.KK.5182". The four strings are the KK
        // column names this sub-panel works on.
        iSammelrechPanelKK = new SammelrechnungsPanel(
                controller, resources, resources
                .getString("krankenPflegeKasse.title.sammelrechnungsPanel.KK" +
                        (CustomID5182.isAktive() || CustomID82531.isAktive() ? ".5182" : "")),
                "SAMMELRECHNUNG_KZ",
                "PERS_RECH_KOPIEN",
                "PERS_ZAHLUNGSZIEL",
                "PERS_DTASAMMEL_KZ");
        // Same construction as the KK panel, but with the PK column names and the
        // KrankenPflegeKasse class as an extra argument.
        iSammelrechPanelPK = new SammelrechnungsPanel(
                controller, resources,
                resources.getString("krankenPflegeKasse.title.sammelrechnungsPanel.PK" +
                        (CustomID5182.isAktive() || CustomID82531.isAktive() ? ".5182" : "")),
                "SAMMELRECH_PK_KZ",
                "PERS_RECHKOPIEN_PK",
                "PERS_ZAHLZIEL_PK",
                "PERS_DTASAMMEL_PK_KZ", KrankenPflegeKasse.class);

        labelFibunummer.setText(resources.getString("krankenPflegeKasse.label.fibunummer") + ":");
        labelFibunummer.setMaximumSize(new Dimension(DanProgram.getActivatedProgram().getFontHandler().
                getWidthMask(rightLabelWidth), GUIFactory.STANDARD_FIELD_HEIGHT));
        labelFibunummer.setMinimumSize(new Dimension(DanProgram.getActivatedProgram().getFontHandler().
                getWidthMask(rightLabelWidth), GUIFactory.STANDARD_FIELD_HEIGHT));
        labelFibunummer.setPreferredSize(new Dimension(DanProgram.getActivatedProgram().getFontHandler().
                getWidthMask(rightLabelWidth), GUIFactory.STANDARD_FIELD_HEIGHT));
        digitfieldFibunummer.setMaximumSize(new Dimension(200, GUIFactory.STANDARD_FIELD_HEIGHT));
        digitfieldFibunummer.setMinimumSize(new Dimension(100, GUIFactory.STANDARD_FIELD_HEIGHT));
        digitfieldFibunummer.setPreferredSize(new Dimension(150, GUIFactory.STANDARD_FIELD_HEIGHT));
        digitfieldFibunummer.setText("");
        digitfieldFibunummer.setName("Fibu_Nr");
        // Editing the main Fibu number enables the save button. The listener on the abweichende
        // Fibu field below does the same.
        digitfieldFibunummer.addActionListener(new ActionListener()
        {

            @Override
            public void actionPerformed(ActionEvent e)
            {
                controller.setSaveButtonStatus(true);
            }
        });

        labelAbweichendeFibunummer.setText(resources.getString("krankenPflegeKasse.label.abweichendeFibunummer") + ":");
        labelAbweichendeFibunummer.setMaximumSize(new Dimension(DanProgram.getActivatedProgram().getFontHandler().
                getWidthMask(rightLabelWidth), GUIFactory.STANDARD_FIELD_HEIGHT));
        labelAbweichendeFibunummer.setMinimumSize(new Dimension(DanProgram.getActivatedProgram().getFontHandler().
                getWidthMask(rightLabelWidth), GUIFactory.STANDARD_FIELD_HEIGHT));
        labelAbweichendeFibunummer.setPreferredSize(new Dimension(DanProgram.getActivatedProgram().getFontHandler().
                getWidthMask(rightLabelWidth), GUIFactory.STANDARD_FIELD_HEIGHT));
        digitfieldAbweichendeFibunummer.setMaximumSize(new Dimension(200, GUIFactory.STANDARD_FIELD_HEIGHT));
        digitfieldAbweichendeFibunummer.setMinimumSize(new Dimension(100, GUIFactory.STANDARD_FIELD_HEIGHT));
        digitfieldAbweichendeFibunummer.setPreferredSize(new Dimension(150, GUIFactory.STANDARD_FIELD_HEIGHT));
        digitfieldAbweichendeFibunummer.setText("");
        digitfieldAbweichendeFibunummer.setName("Abweich_Fibu_Nr");
        digitfieldAbweichendeFibunummer.addActionListener(new ActionListener()
        {

            @Override
            public void actionPerformed(ActionEvent e)
            {
                controller.setSaveButtonStatus(true);
            }
        });
        // GUIFactory builds the history button with the tooltip from the resources. The click
        // handler only delegates to buttonLeistungenHistorie_ActionPerformed.
        buttonLeistungenHistorie = GUIFactory.getButtonHistorie(
                resources.getString("krankenPflegeKasse.button.leistungenHistorie.tooltipText"),
                new ActionListener()
                {
                    @Override
                    public void actionPerformed(ActionEvent e)
                    {
                        buttonLeistungenHistorie_ActionPerformed();
                    }
                });

        // The button stays visible if the user has at least one of the two display rights,
        // EXEC_ABRECHNUNGSINFO or TAB_AMABR_RECHNUNGEN. It is hidden only when both are missing.
        if (!(controller.isDisplayAllowed(StatPflegeRechte.EXEC_ABRECHNUNGSINFO)
                || controller.isDisplayAllowed(StatPflegeRechte.TAB_AMABR_RECHNUNGEN)))
        {
            buttonLeistungenHistorie.setVisible(false);
        }

        labelAnzahlTageImMonat.setText(resources.getString("krankenPflegeKasse.label.anzahlTageImMonat") + ":");
        labelAnzahlTageImMonat.setMaximumSize(new Dimension(rightLabelWidth, GUIFactory.STANDARD_FIELD_HEIGHT));
        labelAnzahlTageImMonat.setMinimumSize(new Dimension(rightLabelWidth, GUIFactory.STANDARD_FIELD_HEIGHT));
        labelAnzahlTageImMonat.setPreferredSize(new Dimension(rightLabelWidth, GUIFactory.STANDARD_FIELD_HEIGHT));

        // This label text comes from iLocalResources, the superclass's bundle, not from resources
        // like the other labels of this panel.
        labelInstitutionsKzPflegekasse
                .setText(iLocalResources.getString("JuristischePersonAdressenPanel.label.institutionskzPflegekasse") + ":");
        textfieldInstitutionsKzPflegekasse.setText("");
        textfieldInstitutionsKzPflegekasse.addActionListener(this);
        textfieldInstitutionsKzPflegekasse.setName("InstitutKzPflege");
        GUIFactory.setComponentSize(labelInstitutionsKzPflegekasse, leftLabelWidth, GUIFactory.STANDARD_FIELD_HEIGHT);
        textfieldInstitutionsKzPflegekasse.setMaximumSize(new Dimension(200, GUIFactory.STANDARD_FIELD_HEIGHT));
        textfieldInstitutionsKzPflegekasse.setMinimumSize(new Dimension(100, GUIFactory.STANDARD_FIELD_HEIGHT));
        textfieldInstitutionsKzPflegekasse.setPreferredSize(new Dimension(150, GUIFactory.STANDARD_FIELD_HEIGHT));

        // Loading the icon can throw IOException. It is wrapped in an unchecked exception, so it
        // reaches the catch in the constructor.
        try
        {
            buttonInstitutionsKzPflegekasse.setIcon(GUIFactory.getIcon("uebersicht.gif"));
            buttonInstitutionsKzPflegekasse.setName("buttonInstitutionsKzPflegekasse");
        }
        catch (IOException lEx)
        {
            throw new DanWrappedRunTimeException(lEx);
        }
        buttonInstitutionsKzPflegekasse.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent pE)
            {
                // Starts the inherited IK search for the SGB_XI procedure and targets the
                // Pflegekasse IK field, not the SGB V one.
                openIKNrSuche(DTA_Verfahren.SGB_XI, textfieldInstitutionsKzPflegekasse);
            }
        });
        GUIFactory.setComponentSize(buttonInstitutionsKzPflegekasse,
                new Dimension(GUIFactory.STANDARD_FIELD_HEIGHT, GUIFactory.STANDARD_FIELD_HEIGHT));

        labelDTATarif_PK = GUIFactory.getLabel(resources.getString("krankenPflegeKasse.label.dtaTarif.sgbxi"));

        // Replaces the initializer instance. Its click opens the SGB_XI special-tariff history,
        // the same action as iSgbXIButtonDTATarif.
        iSgbXIButtonAC = new DanButton();
        iSgbXIButtonAC.setToolTipText("Abrechnungscode");
        iSgbXIButtonAC.setName("DTAAbrechnungscodeSGBXI");
        iSgbXIButtonAC.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                openSondertarifHistorie(DTA_Verfahren.SGB_XI);
            }
        });

        GUIFactory.setComponentSize(iSgbXIButtonAC, GUIFactory.STANDARD_FIELD_HEIGHT, 0, "Abrechnungscode");

        digitfieldDTATarifbereich_Pflegekasse = GUIFactory.getFieldText(100, this);
        digitfieldDTATarifbereich_Pflegekasse.setName("DTATarifBereichPflegekasse");
        iSgbXIButtonDTATarif = new DanButton();
        // This SGB XI button gets its "Sondertarif" caption at once. The SGB V button only gets a
        // caption in setBusinessObject or newBusinessObject.
        iSgbXIButtonDTATarif.setText("Sondertarif");
        iSgbXIButtonDTATarif.setToolTipText("Sondertarif");
        iSgbXIButtonDTATarif.setName("DTATarifPflegekasseSGBXI");
        iSgbXIButtonDTATarif.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                openSondertarifHistorie(DTA_Verfahren.SGB_XI);
            }
        });
        GUIFactory.setComponentSize(iSgbXIButtonDTATarif, GUIFactory.STANDARD_FIELD_HEIGHT, 0, "Sondertarif");

        buttonPapierannahmePflegekasse = new DanButton();
        buttonPapierannahmePflegekasse.setText(iLocalResources
                .getString("JuristischePersonAdressenPanel.button.papierannahmestelle"));
        buttonPapierannahmePflegekasse.setToolTipText(iLocalResources
                .getString("JuristischePersonAdressenPanel.button.papierannahmestelle.tooltip"));
        buttonPapierannahmePflegekasse.setName("BTN_PAPIERANNAHMESTELLE_PKS");
        buttonPapierannahmePflegekasse.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent pE)
            {
                openPapierannahmestelle(DTA_Verfahren.SGB_XI);
            }
        });
        // Narrow one-pixel insets; the button is then sized from its own label text.
        buttonPapierannahmePflegekasse.setMargin(new Insets(1, 1, 1, 1));
        GUIFactory.setComponentSize(buttonPapierannahmePflegekasse, GUIFactory.STANDARD_FIELD_HEIGHT, 0, iLocalResources
                .getString("JuristischePersonAdressenPanel.button.papierannahmestelle"));

        // True only when KostenaufteilungID47370_GueltigVon is active at the current time, the
        // ambulant part is not active, and the extra fields may be shown. One flag drives the
        // visibility of the 45b pair and both Wachkoma pairs. getBusinessObject and
        // setBusinessObject later test that visibility before touching the three matching columns.
        boolean lShow45b = new KostenaufteilungID47370_GueltigVon().isActive(Uhr.getTime()) && !DanAmbulant.isActive() && controller.isTulipanFieldsDisplayAllowed();
        label_45b = GUIFactory.getLabel(resources.getString("krankenPflegeKasse.label.dta.\u00a745b.erlaubt"));
        label_45b.setVisible(lShow45b);
        checkbox_45b = GUIFactory.getFieldCheckBox(false, this);
        checkbox_45b.setName("DTA45bZuschlag");
        checkbox_45b.setVisible(lShow45b);

        label_DTA_Gesamtbetrag = GUIFactory.getLabel(resources.getString("krankenPflegeKasse.label.faktorleistung.als.monatsleistung.erlaubt"));
        label_DTA_Gesamtbetrag.setVisible(lShow45b);
        checkbox_DTA_Gesamtbetrag = GUIFactory.getFieldCheckBox(false, this);
        checkbox_DTA_Gesamtbetrag.setName("DTA Wachkoma: U+V als Gesamtbetrag");
        checkbox_DTA_Gesamtbetrag.setVisible(lShow45b);
        label_DTA_Wachkoma = GUIFactory.getLabel(resources.getString("krankenPflegeKasse.label.dta.Wachkoma.erlaubt"));
        label_DTA_Wachkoma.setVisible(lShow45b);
        checkbox_DTA_Wachkoma = GUIFactory.getFieldCheckBox(false, this);
        checkbox_DTA_Wachkoma.setVisible(lShow45b);
        checkbox_DTA_Wachkoma.setName("FaktorAlsMonat");

        // Visibility of the 43c pair is not set here. setBusinessObject decides it from a system
        // parameter each time a record is loaded.
        label_Separate_Rechnung_43c_SGBXI = GUIFactory.getLabel(resources.getString("krankenPflegeKasse.label.separateRechnung.43c.SGBXI"));
        checkbox_Separate_Rechnung_43c_SGBXI = GUIFactory.getFieldCheckBox(false, this);

        // Without this permission none of the fields in this block are placed. They are still
        // constructed, so the other methods can use them without null checks.
        if (controller.isTulipanFieldsDisplayAllowed())
        {
            // Grid convention: columns 10/20 hold the left label and field, columns 30/40 the
            // right label and field. The rows run from 50 to 55 in the order the mask shows them.
            addToPanel(labelDTATarif, 30, 50, 1, 1, NONE);
            addToPanel(iDTASubPanel, 40, 50, 1, 1, HORIZONTAL);
            addToPanel(labelFibunummer, 10, 53, 1, 1, NONE);
            addToPanel(digitfieldFibunummer, 20, 53, 1, 1, HORIZONTAL);
            addToPanel(labelAbweichendeFibunummer, 10, 54, 1, 1, NONE);
            addToPanel(digitfieldAbweichendeFibunummer, 20, 54, 1, 1, HORIZONTAL);
            addToPanel(labelInstitutionsKzPflegekasse, 10, 51, 1, 1, NONE);

            // In this class the hook always returns true, which puts the IK field, the search
            // button and the Papierannahmestelle button in one sub-panel. An override returning
            // false places only the bare text field.
            if (isButtonIKSuchenVisible())
            {
                DanPanel lPanelSub = GUIFactory.getPanelSub();
                lPanelSub.addToPanel(textfieldInstitutionsKzPflegekasse, 0, 0, 1, 1, HORIZONTAL);
                lPanelSub.addToPanel(buttonInstitutionsKzPflegekasse, 1, 0, 1, 1, NONE);
                lPanelSub.addToPanel(buttonPapierannahmePflegekasse, 2, 0, 1, 1, NONE);
                addToPanel(lPanelSub, 20, 51, 1, 1, HORIZONTAL);
            }
            else
            {
                addToPanel(textfieldInstitutionsKzPflegekasse, 20, 51, 1, 1, HORIZONTAL);
            }

            iDTASubPanel_PK.addToPanel(digitfieldDTATarifbereich_Pflegekasse, 1, 0, 1, HORIZONTAL);
            iDTASubPanel_PK.addToPanel(iSgbXIButtonDTATarif, 2, 0, 1, HORIZONTAL);
            addToPanel(labelDTATarif_PK, 30, 51, 1, 1, NONE);
            addToPanel(iDTASubPanel_PK, 40, 51, 1, 1, HORIZONTAL);
            // The 45b, Wachkoma and 43c rows are added only when the controller was not started in
            // ambulant mode.
            if (!controller.isAmbulantGestartet())
            {
                addToPanel(label_45b, 30, 53, 1, 2, NONE);
                addToPanel(checkbox_45b, 40, 53, 1, 1, HORIZONTAL);

                // Checkboxen fuer Wachkoma in die Maske setzen
                addToPanel(label_DTA_Wachkoma, 30, 54, 1, 2, NONE);
                // 43c SGB XI separate Rechnung
                addToPanel(label_Separate_Rechnung_43c_SGBXI, 30, 55, 1, 2, NONE);
                addToPanel(checkbox_Separate_Rechnung_43c_SGBXI, 40, 55, 1, 1, HORIZONTAL);
                setMarginTopOnce(10);
                // The Wachkoma checkbox, the Gesamtbetrag label and its checkbox share the single
                // cell at column 40, row 54 through this sub-panel. The margin calls adjust the
                // spacing around it.
                DanPanel lSub = GUIFactory.getPanelSub();
                setMarginLeftOnce(-1).addToPanel(lSub, 40, 54, 1, 1, NONE);
                lSub.setMarginRightColumnNr(4);
                lSub.setMarginLeftOnce(-3).addToPanel(checkbox_DTA_Wachkoma, 0, 0, 1, 1, NONE);
                lSub.addToPanel(label_DTA_Gesamtbetrag, 1, 0, 1, 1, NONE);
                lSub.addToPanel(checkbox_DTA_Gesamtbetrag, 2, 0, 1, 1, NONE);
            }
        }
        // The absence-report row does not depend on the extra-field permission, only on the
        // controller not being started in ambulant mode.
        if (!controller.isAmbulantGestartet())
        {
            addToPanel(labelAbwesenheitsmeldung, 10, 55, 1, 1, NONE);
            addToPanel(yesnooptiongroupAbwesenheitsmeldung, 20, 55, 1, 1, HORIZONTAL);
        }
        if (controller.isTulipanFieldsDisplayAllowed())
        {
            addToPanel(buttonLeistungenHistorie, 40, 60, 1, 20, NONE);
            // Both Sammelrechnung panels start at column 20, span 21 columns and 3 rows, and sit
            // at rows 140 and 150.
            addToPanel(iSammelrechPanelKK, 20, 140, 21, 3, HORIZONTAL);
            addToPanel(iSammelrechPanelPK, 20, 150, 21, 3, HORIZONTAL);
        }

        setMaximumSize(GUIFactory.STANDARD_DETAILPANEL_MAX_DIMENSION);
        setMinimumSize(GUIFactory.STANDARD_DETAILPANEL_MIN_DIMENSION);
        setPreferredSize(GUIFactory.STANDARD_DETAILPANEL_PREFERRED_DIMENSION);
        controller.setIgnoreSaveEvents(false);
    }

    /**
     * Restores both Fibu fields to the numbers of the last loaded record. Before any
     * setBusinessObject call both values are null.
     */
    public void restoreLastFibuNr()
    {
        digitfieldFibunummer.setText(lastKKFibuNr);
        digitfieldAbweichendeFibunummer.setText(lastPKFibuNr);
    }

    /**
     * Diese Methode muss immer dann überschrieben werden, wenn dieses Panel mit neuen Daten betrieben werden soll. Dann
     * muss trotzdem immer noch die Methode fillPerson(...) der Basisklasse aufgerufen werden, damit die Daten der
     * Basisklasse korrekt dem Businessobjekt zugeordnet werden können.
     */
    public BusinessObject getBusinessObject() throws Exception
    {
        // A new object is built on every call instead of changing the loaded one.
        // fillJuristischePerson fills the inherited fields and, when permitted, the Pflegekasse IK
        // and tariff area.
        KrankenPflegeKasse krankenPflegeKasse = new KrankenPflegeKasse();
        fillJuristischePerson(krankenPflegeKasse);
        krankenPflegeKasse.setDTATarifbereich(digitfieldDTATarifbereich.getText());
        krankenPflegeKasse.setFibuKontoNr(digitfieldFibunummer.getLongNumber());
        krankenPflegeKasse.setAbweichendeFibuNr(digitfieldAbweichendeFibunummer.getLongNumber());
        krankenPflegeKasse.setDurchschnittlicheTageImMonat(iAnzahlTageImMonat);
        krankenPflegeKasse.setAbwesenheitsMeldungenDrucken(yesnooptiongroupAbwesenheitsmeldung.getValue());
        // Each Sammelrechnung panel returns the object it filled, which is cast back. KK runs
        // first and PK second, and each writes only its own column names.
        krankenPflegeKasse = (KrankenPflegeKasse) iSammelrechPanelKK.fillPerson(krankenPflegeKasse);
        krankenPflegeKasse = (KrankenPflegeKasse) iSammelrechPanelPK.fillPerson(krankenPflegeKasse);
        // The 45b checkbox's visibility stands for all three columns because lShow45b drives them
        // together. When it is hidden, the three function columns are not set at all, rather than
        // set to false.
        if (checkbox_45b.isVisible())
        {
            krankenPflegeKasse.setValueOfFunctionColumn("FUNC_COL_DTA_SGBXI_45B_ERLAUBT", checkbox_45b.isSelected());
            krankenPflegeKasse.setValueOfFunctionColumn("FUNC_COL_DTA_WACHKOMA_ERLAUBT", checkbox_DTA_Wachkoma.isSelected());
            krankenPflegeKasse.setValueOfFunctionColumn("FUNC_COL_DTA_WACHKOMA_GESAMTBETRAG", checkbox_DTA_Gesamtbetrag.isSelected());
        }
        // 43c SGB XI separate Rechnung
        if (checkbox_Separate_Rechnung_43c_SGBXI.isVisible())
        {
            krankenPflegeKasse.setValueOfFunctionColumn("FUNC_COL_SEPARATE_RECHNUNG_SGBXI_43C", checkbox_Separate_Rechnung_43c_SGBXI.isSelected());
        }
        // Only objects without an id get these checks, and only while CustomID5182 is active. They
        // run after all fill steps, so they see the postcode and town just read from the mask.
        if (CustomID5182.isAktive() && krankenPflegeKasse.getId() == null)
        {
            Validation.checkNotNull(krankenPflegeKasse, "PERS_POSTLEITZAHL");
            Validation.checkNotNull(krankenPflegeKasse, "PERS_ORT");
        }
        return krankenPflegeKasse;
    }

    /**
     * Gibt an ob der Button befuellen aus IK Nr angezeigt werden soll
     *
     * @return the isButtonIKSuchenVisible
     */
    protected boolean isButtonIKSuchenVisible()
    {
        // Hook that jbInit reads while laying out the Pflegekasse IK row. It returns true here.
        return true;
    }

    protected boolean isButtonPapierannahmstelleVisible()
    {
        return true;
    }

    /**
     * Das Businessobjekt muss jedem Panel bekannt gemacht werden. Diese Funktion muss immer dann ueberschrieben werden,
     * wenn das Panel mit neuen Daten betrieben werden soll!
     *
     * @param businessObject
     */
    @Override
    public void setBusinessObject(BusinessObject businessObject)
    {
        // Both current special-tariff entries are queried before anything else. A query failure is
        // rethrown unchecked before the ignore flag is set and before any field changes.
        KrankenPflegeKasse krankenPflegeKasse = (KrankenPflegeKasse) businessObject;
        DtaSondertarifHistorie lQueryDtaSondertarifHistorieSGBV;
        DtaSondertarifHistorie lQueryDtaSondertarifHistorieSGBXI;
        try
        {
            lQueryDtaSondertarifHistorieSGBV = DtaSondertarifHistorie.queryDtaSondertarifHistorieAktuellesElement(
                    krankenPflegeKasse, DTA_Verfahren.SGB_V, getDanConnection());
            lQueryDtaSondertarifHistorieSGBXI = DtaSondertarifHistorie.queryDtaSondertarifHistorieAktuellesElement(
                    krankenPflegeKasse, DTA_Verfahren.SGB_XI, getDanConnection());
        }
        catch (Exception pEx)
        {
            throw new DanWrappedRunTimeException(pEx);
        }
        // Every programmatic field write below happens with save events ignored. The flag is reset
        // after the if/else, on both the null and the non-null path.
        controller.setIgnoreSaveEvents(true);
        // A null record empties the whole mask through clearAll. That method toggles the ignore
        // flag itself and ends with it set to false.
        if (krankenPflegeKasse == null)
        {
            clearAll();
        }
        else
        {
            super.setBusinessObject(krankenPflegeKasse);
            // Remember the loaded Fibu numbers so that restoreLastFibuNr can bring them back
            // later.
            lastKKFibuNr = krankenPflegeKasse.getFibuKontoNr();
            lastPKFibuNr = krankenPflegeKasse.getAbweichendeFibuNr();

            digitfieldDTATarifbereich.setText(krankenPflegeKasse
                    .getDTATarifbereich());
            // The button shows the tariff of the current SGB V history entry. Without an entry it
            // falls back to "Sondertarif", so a caption from a previously loaded record does not
            // remain.
            if (lQueryDtaSondertarifHistorieSGBV != null)
            {
                iSgbVButtonDTATarif.setText(lQueryDtaSondertarifHistorieSGBV.getTarif());
            }
            else
            {
                iSgbVButtonDTATarif.setText("Sondertarif");
            }
            // Has an effect only in ambulant mode, where it fills the Abrechnungscode buttons from
            // the same two history entries.
            setDTASondertarif(
                    lQueryDtaSondertarifHistorieSGBV
                    , lQueryDtaSondertarifHistorieSGBXI);

            // A null number becomes empty text, because setLongNumber is used only with a value
            // present. The abweichende Fibu number below is handled the same way.
            if (krankenPflegeKasse.getFibuKontoNr() != null)
            {
                digitfieldFibunummer.setLongNumber(krankenPflegeKasse.getFibuKontoNr());
            }
            else
            {
                digitfieldFibunummer.setText("");
            }
            if (krankenPflegeKasse.getAbweichendeFibuNr() != null)
            {
                digitfieldAbweichendeFibunummer.setLongNumber(krankenPflegeKasse.getAbweichendeFibuNr());
            }
            else
            {
                digitfieldAbweichendeFibunummer.setText("");
            }

            // Kept only so that getBusinessObject can pass the value through unchanged.
            iAnzahlTageImMonat = krankenPflegeKasse.getDurchschnittlicheTageImMonat();
            yesnooptiongroupAbwesenheitsmeldung.setValue(krankenPflegeKasse
                    .getAbwesenheitsMeldungenDrucken());
            iSammelrechPanelKK.setBusinessObject(krankenPflegeKasse);
            iSammelrechPanelPK.setBusinessObject(krankenPflegeKasse);
            // Zuweisung fuer die PK Daten
            digitfieldDTATarifbereich_Pflegekasse.setText(krankenPflegeKasse
                    .getDTATarifbereichPflegekasse());
            if (lQueryDtaSondertarifHistorieSGBXI != null)
            {
                iSgbXIButtonDTATarif.setText(lQueryDtaSondertarifHistorieSGBXI.getTarif());
            }
            else
            {
                iSgbXIButtonDTATarif.setText("Sondertarif");
            }

            // When the IK-number field is not allowed, the Pflegekasse IK text is not written here
            // and keeps what it held before.
            if (getIsKNummerFieldAllowed())
            {
                textfieldInstitutionsKzPflegekasse.setText(krankenPflegeKasse.getInstitutionsKennzeichenPflegekasse());
            }
            // Failures in this block are shown through the controller instead of being thrown.
            // Everything after the failing step is then skipped; for example, a tooltip error
            // leaves the checkboxes and the 43c visibility unchanged.
            try
            {
                // The DAV info for the SGB V IK (the inherited field) and for the SGB XI IK is
                // fetched as HTML for the current Mandant and shown as each field's tooltip.
                if (textfieldInstitutionsKz.getText() != null)
                    textfieldInstitutionsKz
                            .setToolTipText(DTA_Kostentraeger.getDAV_Info_as_HTML(
                                    krankenPflegeKasse, DTA_Verfahren.SGB_V, textfieldInstitutionsKz
                                    , Application.getInstance().getDanConnection().getCurrentMandant()));
                if (textfieldInstitutionsKzPflegekasse.getText() != null)
                {
                    String lToolTip = DTA_Kostentraeger.getDAV_Info_as_HTML(krankenPflegeKasse, DTA_Verfahren.SGB_XI, textfieldInstitutionsKzPflegekasse
                            , Application.getInstance().getDanConnection().getCurrentMandant());
                    textfieldInstitutionsKzPflegekasse.setToolTipText(lToolTip);
                }
                // Loaded only when the 45b group is visible, the same condition getBusinessObject
                // uses to write the three values back. The Boolean getters are unboxed with
                // booleanValue.
                if (checkbox_45b.isVisible())
                {
                    checkbox_45b.setSelected(krankenPflegeKasse.is45bErlaubt().booleanValue());
                    checkbox_DTA_Wachkoma.setSelected(krankenPflegeKasse.isWachKomaErlaubt().booleanValue());
                    checkbox_DTA_Gesamtbetrag.setSelected(krankenPflegeKasse.isWachKomaGesamtbetragErlaubt().booleanValue());
                }
                // 43c SGB XI separate Rechnung
                SeparateRechnung43cSGBXIproKasse lSystemParameterHandler = new SeparateRechnung43cSGBXIproKasse();
                boolean lShow43c = lSystemParameterHandler.isSeparateRechnung43cSGBXIproKasse();
                label_Separate_Rechnung_43c_SGBXI.setVisible(lShow43c);
                checkbox_Separate_Rechnung_43c_SGBXI.setVisible(lShow43c);
                if (checkbox_Separate_Rechnung_43c_SGBXI.isVisible())
                {
                    checkbox_Separate_Rechnung_43c_SGBXI.setSelected(krankenPflegeKasse.isSeparateRechnungSGBXI43().booleanValue());
                }
            }
            catch (Exception e)
            {
                controller.findAndShowErrorMessage(e);
            }
        }
        controller.setIgnoreSaveEvents(false);
    }

    /**
     * Works only in ambulant mode; otherwise it changes nothing. For each procedure it uses the
     * Abrechnungscode of the current history entry. If there is no entry or the code is empty, the
     * caption comes from the AmAbr bridge default for that procedure with the tooltip
     * "Abrechnungscode". Otherwise the entry's own code is shown with the tooltip " abweichender
     * Abrechnungscode".
     */
    protected void setDTASondertarif(DtaSondertarifHistorie pQueryDtaSondertarifHistorieSGBV, DtaSondertarifHistorie pQueryDtaSondertarifHistorieSGBXI)
    {
        // DTA Ambulant
        if (DanAmbulant.isActive())
        {
            String lAbrechnungscodeSGBV = null;
            String lAbrechnungscodeSGBXI = null;
            if (pQueryDtaSondertarifHistorieSGBV != null)
            {
                lAbrechnungscodeSGBV = pQueryDtaSondertarifHistorieSGBV.getAbrechnungscode();
            }
            if (pQueryDtaSondertarifHistorieSGBXI != null)
            {
                lAbrechnungscodeSGBXI = pQueryDtaSondertarifHistorieSGBXI.getAbrechnungscode();
            }
            // text fuer den Abrechnungscode
            if (DanUtil.isEmpty(lAbrechnungscodeSGBV))
            {
                DTA_Verfahren lVerfahren = DTA_Verfahren.SGB_V;
                lAbrechnungscodeSGBV = DanNewFrameworkReference.getInstance().getAmAbrBridge().getAbrechnungscodeButtonText(lVerfahren);
                iSgbVButtonAC.setToolTipText("Abrechnungscode");
            }
            else
            {
                iSgbVButtonAC.setToolTipText(" abweichender Abrechnungscode");
            }
            // text fuer den Abrechnungscode
            if (DanUtil.isEmpty(lAbrechnungscodeSGBXI))
            {
                DTA_Verfahren lVerfahren = DTA_Verfahren.SGB_XI;
                lAbrechnungscodeSGBXI = DanNewFrameworkReference.getInstance().getAmAbrBridge().getAbrechnungscodeButtonText(lVerfahren);
                iSgbXIButtonAC.setToolTipText("Abrechnungscode");
            }
            else
            {
                iSgbXIButtonAC.setToolTipText(" abweichender Abrechnungscode");
            }

            iSgbVButtonAC.setText(lAbrechnungscodeSGBV);
            iSgbXIButtonAC.setText(lAbrechnungscodeSGBXI);
        }
    }

    /**
     * Dient zum Aktivieren / Deaktivieren der Felder des Panels
     *
     * @param modify
     */
    @Override
    public void updatePanel(boolean modify)
    {
        // Editable fields follow the modify flag. The history button is the exception: it is
        // enabled only when no unsaved changes exist and the record is not new, whatever modify
        // is.
        super.updatePanel(modify);
        digitfieldDTATarifbereich.setEnabled(modify);
        iSgbVButtonAC.setEnabled(modify);
        iSgbVButtonDTATarif.setEnabled(modify);
        digitfieldFibunummer.setEnabled(modify);
        digitfieldAbweichendeFibunummer.setEnabled(modify);
        yesnooptiongroupAbwesenheitsmeldung.setEnabled(modify);
        iSammelrechPanelKK.updatePanel(modify);
        iSammelrechPanelPK.updatePanel(modify);
        buttonLeistungenHistorie.setEnabled(!controller.getSaveButtonStatus()
                && !controller.isNewData());

        // The SGB XI controls change their enabled state only when the extra fields may be shown,
        // which matches the case where jbInit placed them.
        if (controller.isTulipanFieldsDisplayAllowed())
        {
            textfieldInstitutionsKzPflegekasse.setEnabled(modify);
            digitfieldDTATarifbereich_Pflegekasse.setEnabled(modify);
            iSgbXIButtonDTATarif.setEnabled(modify);
            buttonPapierannahmePflegekasse.setEnabled(modify);
            checkbox_45b.setEnabled(modify);
            checkbox_DTA_Wachkoma.setEnabled(modify);
            checkbox_DTA_Gesamtbetrag.setEnabled(modify);

            // 43c SGB XI separate Rechnung
            checkbox_Separate_Rechnung_43c_SGBXI.setEnabled(modify);
        }
    }

    @Override
    public void clearAll()
    {
        // Clearing runs with save events ignored so that resetting the fields does not enable the
        // save button.
        controller.setIgnoreSaveEvents(true);
        super.clearAll();
        digitfieldDTATarifbereich.setText("");
        digitfieldFibunummer.setText("");
        digitfieldAbweichendeFibunummer.setText("");
        iAnzahlTageImMonat = null;
        // Yes is the same default that jbInit sets.
        yesnooptiongroupAbwesenheitsmeldung.setYesButton();
        iSammelrechPanelKK.clearAll();
        iSammelrechPanelPK.clearAll();
        textfieldInstitutionsKzPflegekasse.setText("");
        digitfieldDTATarifbereich_Pflegekasse.setText("");
        checkbox_45b.setSelected(false);
        checkbox_DTA_Wachkoma.setSelected(false);
        checkbox_DTA_Gesamtbetrag.setSelected(false);
        checkbox_Separate_Rechnung_43c_SGBXI.setSelected(false);
        controller.setIgnoreSaveEvents(false);
    }

    @Override
    public void newBusinessObject()
    {
        // After the inherited new-record handling, it prefills the next free Fibu numbers. The
        // main number uses the Krankenkasse class with column PERS_FIBU_KONTO_NR, and the
        // abweichende number uses the Pflegekasse class with PERS_FIBU_KONTO_2, both for
        // PTYP_KRANKEN_PFLEGE_KASSE. Both tariff areas come from the current Mandant's Bundesland,
        // and both special-tariff captions are set to "000". Errors are shown, and updateMask runs
        // either way.
        super.newBusinessObject();
        try
        {
            if (controller.isTulipanFieldsDisplayAllowed())
            {
                digitfieldFibunummer.setLongNumber(Person
                        .getNextFibuKontoNr(
                                Krankenkasse.class,
                                "PERS_FIBU_KONTO_NR",
                                Person.PTYP_KRANKEN_PFLEGE_KASSE));
                digitfieldAbweichendeFibunummer
                        .setLongNumber(Person
                                .getNextFibuKontoNr(
                                        Pflegekasse.class,
                                        "PERS_FIBU_KONTO_2",
                                        Person.PTYP_KRANKEN_PFLEGE_KASSE));
                digitfieldDTATarifbereich.setText(controller.getCurrentMandant().getBundesland().getTarifbereich());
                iSgbVButtonDTATarif.setText("000");
                //Pflegekasse SGB XI Felder fuellen
                digitfieldDTATarifbereich_Pflegekasse.setText(controller.getCurrentMandant().getBundesland().getTarifbereich());
                iSgbXIButtonDTATarif.setText("000");
            }
        }
        catch (Exception ex)
        {
            controller.findAndShowErrorMessage(ex);
        }
        controller.updateMask();
    }

    @Override
    public String requestFieldFocus(DanFieldValidationException ex)
    {
        // Each Sammelrechnung panel gets the first chance to handle the error. When the string it
        // returns is a different reference from the exception's column name, that panel is taken
        // to have focused a field, and its return value goes to the caller.
        String columnName = iSammelrechPanelKK.requestFieldFocus(ex);
        if (columnName != ex.getColumnName())
        {
            return columnName;
        }
        columnName = iSammelrechPanelPK.requestFieldFocus(ex);
        if (columnName != ex.getColumnName())
        {
            return columnName;
        }
        // After the second sub-panel check, columnName is the exception's own column name. The
        // tests on columnName and those on ex.getColumnName() therefore look at the same value.
        // Each match focuses its field and returns that field's label text.
        if (columnName == "PERS_FIBU_KONTO_NR")
        {
            digitfieldFibunummer.requestFocusInWindow();
            return labelFibunummer.getText();
        }
        if (columnName == "PERS_FIBU_KONTO_2")
        {
            digitfieldAbweichendeFibunummer.requestFocusInWindow();
            return labelAbweichendeFibunummer.getText();
        }
        if (columnName == "ABW_MELD_DRUCK_KZ")
        {
            yesnooptiongroupAbwesenheitsmeldung.requestFocusInWindow();
            return labelAbwesenheitsmeldung.getText();
        }
        if (columnName == "PERS_DTA_TARIFBEREICH_SCHL")
        {
            digitfieldDTATarifbereich.requestFocusInWindow();
            return labelDTATarif.getText();
        }
        if (ex.getColumnName() == "PERS_IK_NR_PFLEGEKASSE")
        {
            textfieldInstitutionsKzPflegekasse.requestFocus();
            return labelInstitutionsKzPflegekasse.getText();
        }
        if (ex.getColumnName() == "PERS_DTA_TARIFBEREICH_SCHL_PK")
        {
            digitfieldDTATarifbereich_Pflegekasse.requestFocusInWindow();
            return labelDTATarif_PK.getText();
        }
        // Columns not handled here go to the superclass handler.
        return super.requestFieldFocus(ex);
    }

    @Override
    public void fillJuristischePerson(JuristischePerson pJuristischePerson)
    {
        // The Pflegekasse IK and SGB XI tariff area are copied only when the extra fields may be
        // shown. Otherwise this panel leaves those attributes as the superclass fill left them.
        super.fillJuristischePerson(pJuristischePerson);
        if (controller.isTulipanFieldsDisplayAllowed())
        {
            pJuristischePerson.setInstitutionsKennzeichenPflegekasse(textfieldInstitutionsKzPflegekasse.getText());
            pJuristischePerson.setDTATarifbereichPflegekasse(digitfieldDTATarifbereich_Pflegekasse.getText());
        }
    }

    /**
     * Oeffnet die Abrechnungshistorie der Kasse.
     */
    public void buttonLeistungenHistorie_ActionPerformed()
    {
        // Without a valid ambulant-billing licence, the controller's own AbrechnungHistorieDialog
        // is shown. With the licence, the module entry "StartRechnungshistorie" starts with the
        // current record's id. A missing entry point is rethrown unchecked.
        if (!DanProgram.getActivatedProgram().getLicenceHandler().getLicence(WBModuleLicenceTypes.LICENCE.AMBULANT_ABRECHNUNG).isValid())
        {
            AbrechnungHistorieDialog dialog = ((KrankenPflegeKasseController) controller).getDialogAbrechnungshistorie();
            dialog.show();
        }
        else
        {
            try
            {
                DanModule.getHandler().find("MODULE_AMBULANT_ABRECHNUNG").start("StartRechnungshistorie", controller.getCurrentBusinessObject().getId());
            }
            catch (DanModule.DanCanNotFindEntryPoint e)
            {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Oeffnet die Maske der alternativen Papierannahmestellen fuer das angegebene Verfahren.
     *
     * @param pVerfahren
     */
    protected void openPapierannahmestelle(final DTA_Verfahren pVerfahren)
    {
        // The save-button status is read before checkSaveAndContinue. The refresh decision
        // therefore depends on whether there were unsaved edits before the check.
        boolean lSaveButtonStatus = controller.getSaveButtonStatus();
        if (controller.checkSaveAndContinue())
        {
            if (lSaveButtonStatus)
            {
                controller.refreshBusinessObject();
            }
            ArrayList<DanMethod> lMethods = new ArrayList<DanMethod>();
            // The STATUS_INIT_PRE hook receives the started controller. It sets that controller's
            // filter to the given procedure and the current KrankenPflegeKasse.
            lMethods.add(new DanMethod(DanMethod.STATUS_INIT_PRE)
            {
                /**
                 * {@inheritDoc}
                 *
                 * @param pMethodObject
                 * @see dan.util.DanMethod#invoke(java.lang.Object)
                 */
                @Override
                public void invoke(Object pMethodObject) throws Exception
                {
                    ((AlternativePapierannahmestellenController) pMethodObject).setPapierannahmestelleFilter(
                            pVerfahren, (KrankenPflegeKasse) KrankenPflegeKassePanel.this.controller.getCurrentBusinessObject());
                }
            });
            // Opens the alternative Papierannahmestellen controller as a dialog owned by this
            // controller's owner. The hook list is the only extra argument.
            ApplicationProgrammLauncher.start(AlternativePapierannahmestellenController.class
                    , controller.getOwner(), null, lMethods, BasicController.DISPLAY_TYPE.DIALOG, null);
            // Runs after start returns and reloads this mask, so changes made in the dialog become
            // visible.
            controller.reloadAndRequeryMaske(null);
        }
    }

    /**
     * Diese Funktion setzt den Filter und startet dann die Maske Sondertarif Historie
     *
     */
    protected void openSondertarifHistorie(final DTA_Verfahren pVerfahren)
    {
        // Nothing opens if checkSaveAndContinue returns false. Unlike openPapierannahmestelle,
        // this method neither refreshes the record beforehand nor reloads the mask afterwards.
        if (controller.checkSaveAndContinue())
        {
            ArrayList<DanMethod> lMethods = new ArrayList<DanMethod>();
            // Before the dialog initialises, the hook passes the procedure, the current record as
            // a Kostentraeger and this controller to setSondertarifFilter.
            DanMethod lDanMethodVerfahrenFilter = new DanMethod(DanMethod.STATUS_INIT_PRE)
            {
                /**
                 * {@inheritDoc}
                 *
                 * @param pMethodObject
                 * @see dan.util.DanMethod#invoke(java.lang.Object)
                 */
                @Override
                public void invoke(Object pMethodObject) throws Exception
                {
                    ((SondertarifHistorieController) pMethodObject).setSondertarifFilter(
                            pVerfahren, (Kostentraeger) controller.getCurrentBusinessObject(), controller);
                }
            };
            lMethods.add(lDanMethodVerfahrenFilter);
            ApplicationProgrammLauncher.start(SondertarifHistorieController.class
                    , controller.getOwner(), null, lMethods, BasicController.DISPLAY_TYPE.DIALOG, null);
        }
    }
}
