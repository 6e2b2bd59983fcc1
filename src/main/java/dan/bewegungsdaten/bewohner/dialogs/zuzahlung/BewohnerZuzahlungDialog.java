/*
 * Edits a resident's co-payment history and shows it in a table. When the Tulipan licence is
 * active, the table also lists the resident's incontinence services. Passing a Bewohner to
 * setBusinessObject reloads the table and selects a history row. Passing a history entry fills the
 * form, except that cancelled entries clear it. Saving first runs the save button listener, which
 * may set saveOption after the "08" duplicate check; getSaveDetailData then builds a fresh
 * Zuzahlungs_Historie from the form and applies that option. The DTA key text field and the DTA
 * combo box keep each other in step, with iIgnoreDTAEvent guarding against feedback loops.
 */
package dan.bewegungsdaten.bewohner.dialogs.zuzahlung;

import dan.application.Application;
import dan.bewegungsdaten.bewohner.BewohnerController;
import dan.bewegungsdaten.bewohner.BewohnerLeistungenPanel;
import dan.bewegungsdaten.bewohner.dialogs.BewohnerManuelleLeistungserfassungDialog;
import dan.bewegungsdaten.bewohner.dialogs.ManuelleLeistungsDialogParameter;
import dan.controlling.AbstractController;
import dan.controlling.basic.BasicController;
import dan.controlling.basic.BasicPanel;
import dan.controlling.basic.component.BasicComponent;
import dan.controlling.basic.detaildata.BasicTable;
import dan.controlling.basic.detaildata.BasicTablePanelActionOnDoubleClick;
import dan.controlling.basic.detaildata.BasicTablePanelColumnDef;
import dan.controlling.basic.detaildata.BasicTablePanelColumnDefAdapter;
import dan.controlling.basic.detaildata.BasicTablePanelColumnDefStornierbar;
import dan.controlling.basic.detaildata.BasicTablePanelColumnDefValueAdapter;
import dan.controlling.basic.detaildata.BasicTablePanelWithColumns;
import dan.controlling.basic.dialog.BasicInputDialog;
import dan.controlling.errorInfoHandling.DefaultDanDialogOptions;
import dan.controlling.errorInfoHandling.ErrorInfoHandling;
import dan.exceptionHandling.database.DanAbbruchException;
import dan.gui.DanButton;
import dan.gui.DanLabel;
import dan.gui.DanMultilineTextField;
import dan.gui.DanPanel;
import dan.gui.DanTextField;
import dan.gui.GUIFactory;
import dan.gui.buttonpanel.DanDetailDefaultAdapter;
import dan.gui.buttonpanel.DanDetailSaveButtonPanel;
import dan.gui.comboBox.DanComboBox2;
import dan.gui.renderer.textfield.DanTextFieldRenderer;
import dan.project.licence.WBModuleLicenceTypes;
import dan.shared.DanProgram;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.VereinbarteLeistung;
import dan.stammdaten.businessObjects.Zuzahlungs_Historie;
import dan.util.DTA_HilfsmittelKZ;
import dan.util.DanDate;
import dan.util.DanNumberFormat;
import dan.util.DanUtil;
import dan.util.Prozentsatz;
import dan.util.Uhr;
import dan.util.ZuzahlungsKennzeichen;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.ResourceBundle;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

/**
 * Detail panel whose form fields are bound by column name (ZUHI_...) to the Zuzahlungs_Historie
 * table, with the inner ZuzahlungHistorieTablePanel supplying the selectable rows below the form.
 */
public class BewohnerZuzahlungDialog extends BasicPanel {

    /**
     * Created at the start of init; updatePanel, clearDetailData and the "08" check dereference it
     * without null checks, so it must exist before they run.
     */
    private ZuzahlungHistorieTablePanel iZuzahlungHistorieTablePanel;

    /**
     * Resident whose history is listed; getModelData queries by it and getSaveDetailData returns
     * null while it is unset.
     */
    private Bewohner iBewohner;

    private DanDetailSaveButtonPanel iButtonPanel;

    /**
     * Entry currently loaded in the form, or null for a new entry. When non-null, its id and
     * recording data go into the saved object, it is skipped by the "08" duplicate check, the code
     * field is locked and the New button is enabled.
     */
    private Zuzahlungs_Historie iCurrentHistorie;

    private DanLabel iErfasstLabel;

    /**
     * Re-entrancy flag for the two DTA listeners: while one of them updates the other component,
     * the event that update fires is ignored, so text field and combo do not keep updating each
     * other.
     */
    private boolean iIgnoreDTAEvent = false;

    /**
     * Exists only when the Tulipan licence is active and stays null otherwise, which is why every
     * use is null-checked.
     */
    private DanComboBox2 iCbxHilfsmittel;

    /**
     * Entry to reselect after the table is reloaded for a resident; set when an entry is shown and
     * when save data is built, cleared on new or cancelled entries.
     */
    private Zuzahlungs_Historie iLastHistorie;

    /**
     * Outcome of the follow-up question on saving a second "08" entry: keep the entered values, or
     * start the saved entry at the next month or next quarter with key "09".
     */
    private enum SaveOption {
        Nichts, NextMonat, NextQuartal;
    }

    /**
     * Reset to Nichts at the start of every save click, new entry and business object change, so
     * an earlier answer never carries over.
     */
    private SaveOption saveOption = SaveOption.Nichts;

    /**
     * Errors during init are shown through the controller rather than thrown, so the panel can end
     * up only partly built.
     */
    public BewohnerZuzahlungDialog(BasicController pController, ResourceBundle pResources) {
        super(pController, pResources);
        try {
            init();
        } catch (Exception e) {
            controller.findAndShowErrorMessage(e);
        }
    }

    public String getHelpId() {
        return "zuzahlung.htm";
    }

    /**
     * Action Event wurde ausgelöst.
     *
     * @param pE Event
     */
    public void actionPerformed(ActionEvent pE) {
        // Unless the controller is ignoring save events, any field action marks the detail data as
        // changed and switches the button panel into edit mode before normal handling.
        if (!(controller.ignoreSaveEvents())) {
            controller.setSaveDetailDataButtonStatus(true);
            iButtonPanel.setEdit();
        }
        super.actionPerformed(pE);
    }

    protected BasicTable getBasicDetailTable() {
        return new BasicTable(controller, Zuzahlungs_Historie.class);
    }

    /**
     * Each component is bound to a ZUHI_ column of a fresh BasicTable; the keys used here are the
     * ones getBasicField and getBasicEditElement look up later.
     */
    protected ArrayList getBasicDetailFields() throws Exception {
        BasicTable lTable = getBasicDetailTable();
        ArrayList<BasicComponent> lList = new ArrayList<BasicComponent>();

        // Zuzahlungs-Kennzeichen laden
        DanComboBox2 comboBoxZuzahlung = GUIFactory.getFieldComboBox2(ZuzahlungsKennzeichen.getComboBoxModel(), 125,
                this);
        // A code that requires co-payment fills the percentage with 10 only if it is empty, so a
        // user-entered value is kept. Any other code clears the percentage. Example: switching
        // from an obligated code at 10 % to a non-obligated one empties the field.
        comboBoxZuzahlung.addActionListener(pE -> {
            try {
                ZuzahlungsKennzeichen lSelectedObject = (ZuzahlungsKennzeichen) ((DanComboBox2) pE.getSource()).getSelectedObject();
                if (ZuzahlungsKennzeichen.isZuzahlungspflichtKZ(lSelectedObject)) {
                    if (getBasicEditElement("ZUHI_PROZENT").getPreferredValue() == null) {
                        getBasicEditElement("ZUHI_PROZENT").setPreferredValue(new Prozentsatz(10.0));
                    }
                } else {
                    getBasicEditElement("ZUHI_PROZENT").clearValue();
                }
            } catch (Exception lEx) {
                controller.findAndShowErrorMessage(lEx);
            }

        });
        lList.add(new BasicComponent(lTable, comboBoxZuzahlung, "ZUHI_KENNZEICHEN"));
        lList.add(new BasicComponent(lTable, "ZUHI_GUELTIG_VON", this));
        lList.add(new BasicComponent(lTable, "ZUHI_GUELTIG_BIS", this));
        BasicComponent lComponent = new BasicComponent(lTable, "ZUHI_PROZENT", this);
        GUIFactory.setComponentSize(lComponent.getComponent(), 60);
        lList.add(lComponent);
        lList.add(new BasicComponent(lTable, "ZUHI_DTA_HILFSMITTEL", this));
        DanMultilineTextField lBemerkung = GUIFactory.getFieldMultilineText(100, 50, this, false);
        lList.add(new BasicComponent(lTable, (JComponent) lBemerkung, "ZUHI_BEMERKUNG"));

        return lList;
    }

    /**
     * Returns true if any other non-cancelled history row in the table has DTA key "08". Service
     * rows, cancelled rows, rows without a key and the entry matching iCurrentHistorie by id are
     * all skipped.
     */
    private boolean hasAndere08ZuzahlungsHistorieImTabelle() {
        ArrayList lAllObjects = iZuzahlungHistorieTablePanel.getAllObjects();
        for (Object lObject : lAllObjects) {
            if (!(lObject instanceof Zuzahlungs_Historie)) {
                continue;
            }
            final Zuzahlungs_Historie lZuzahlungs_Historie = (Zuzahlungs_Historie) lObject;
            // Skipping the loaded entry by id means re-saving an existing "08" entry does not warn
            // about itself.
            if (iCurrentHistorie != null && DanUtil.equals(iCurrentHistorie.getId(), lZuzahlungs_Historie.getId())) {
                continue;
            }
            if (lZuzahlungs_Historie.isStorniert()) {
                continue;
            }
            if (lZuzahlungs_Historie.getDTA_Hilfsmittel() == null) {
                continue;
            }
            if (!"08".equals(lZuzahlungs_Historie.getDTA_Hilfsmittel())) {
                continue;
            }
            return true;
        }
        return false;
    }

    /**
     * Panel wird initialisiert.
     */
    private void init() throws Exception {
        // The title mentions incontinence services only when the Tulipan licence is active,
        // matching the extra rows getModelData then loads.
        DanPanel lHistoriePanel = GUIFactory
                .getPanelBorderTiteled("Zuzahlung" + (isOhneTulipan() ? "" : " und Inkontinenzleistungen"));
        // The table panel's constructor builds its columns through this dialog's buildColumns.
        iZuzahlungHistorieTablePanel = new ZuzahlungHistorieTablePanel(controller, resources);

        // Form components must exist before the getBasicField calls below place them on the panel.
        buildBasicComponents();

        initDefaultLayout(); // this

        lHistoriePanel.initDefaultLayout();
        lHistoriePanel.addToPanel(iZuzahlungHistorieTablePanel, 0, 0, 1, BOTH);

        // Button Panel
        iButtonPanel = new DanDetailSaveButtonPanel(controller);
        iButtonPanel.setDeleteButtonVisible(false);
        iButtonPanel.setPrintButtonVisible(false);
        iButtonPanel.setDanDetailListener(new DanDetailDefaultAdapter() {
            // Closes only if checkSaveAndContinue allows it; a DanAbbruchException from
            // displayClose leaves the panel open.
            public void cancelButton_actionPerformed() {
                if (controller.checkSaveAndContinue()) {
                    try {
                        controller.displayClose();
                    } catch (DanAbbruchException lEx) {
                        // do not close
                    }
                }
            }

            // The extra dialogs appear only when the combo shows the "08" entry and another "08"
            // row exists. Declining the warning returns false and the save does not happen. In the
            // follow-up question, choosing No or closing it keeps saveOption at Nichts and saves
            // the values as entered.
            public boolean saveButton_actionPerformed() {
                saveOption = SaveOption.Nichts;
                if (iCbxHilfsmittel != null) {
                    final Object lSelectedItem = iCbxHilfsmittel.getSelectedItem();
                    if (lSelectedItem != null) {
                        // Matches on the combo item's toString text, so this depends on how
                        // DTA_HilfsmittelKZ renders the "08" entry.
                        if ("08, Verg\u00fctungspauschale".equals(lSelectedItem.toString())) {
                            if (hasAndere08ZuzahlungsHistorieImTabelle()) {
                                String lAntwort = AbstractController.showYesNoMessageBox("Warnung",
                                        "Es gibt bereits einen Eintrag mit dem DTA-Hilfsmittel-Kennzeichen 08 (Verg\u00fctungspauschale). Wollen Sie trotzdem speichern?",
                                        controller.getBasicWindow());
                                // Any answer other than yes, including closing the box, cancels
                                // saving.
                                if (!AbstractController.YES_OPTION.equals(lAntwort)) {
                                    return false;
                                }
                                final String lJaMonat = "Ja, ab dem n\u00e4chsten Monat";
                                final String lJaQuartal = "Ja, ab dem n\u00e4chsten Quartal";
                                String lAnswer = (String) ErrorInfoHandling.showDanMessageBox(
                                        new DefaultDanDialogOptions(controller.getBasicWindow(),
                                                "Soll f\u00fcr den kommenden Monat oder das kommende Quartal auf das abweichende DTA-Hilfsmittelkennzeichen 09 (Folgeverg\u00fctungspauschale) umgestellt werden? ",
                                                "Folgeverg\u00fctungspauschale", JOptionPane.QUESTION_MESSAGE, null,
                                                new Object[]{lJaMonat, lJaQuartal, AbstractController.NO_OPTION},
                                                AbstractController.NO_OPTION, null));
                                if (lJaMonat.equals(lAnswer)) {
                                    saveOption = SaveOption.NextMonat;
                                } else if (lJaQuartal.equals(lAnswer)) {
                                    saveOption = SaveOption.NextQuartal;
                                }
                            }
                        }
                    }
                }
                // saveOption must already be set at this point, because getSaveDetailData reads it
                // when building the object to save.
                return super.saveButton_actionPerformed();
            }
        });
        addToPanel(iButtonPanel, 0, 0, 1, 1, NONE);
        iErfasstLabel = GUIFactory.getLabelWithout("");
        addToPanel(iErfasstLabel, 1, 0, 10, 1, HORIZONTAL);

        // Row 11 holds the code, validity range and percentage. Row 14 holds the DTA fields and
        // the remark.
        addToPanel(getBasicField("ZUHI_KENNZEICHEN"), 0, 11, 1, DanPanel.NONE, 2, DanPanel.HORIZONTAL);
        addToPanel(getBasicField("ZUHI_GUELTIG_VON"), 3, 11);
        addToPanel(getBasicField("ZUHI_GUELTIG_BIS"), 5, 11);
        addToPanel(getBasicField("ZUHI_PROZENT"), 7, 11);

        // Without the licence, neither the DTA key field nor the combo is placed, and
        // iCbxHilfsmittel stays null.
        if (!isOhneTulipan()) {

            BasicComponent lBasicField = getBasicField("ZUHI_DTA_HILFSMITTEL");
            GUIFactory.setComponentSize(lBasicField.getComponent(), 20);
            // Text field to combo: the typed key is compared with each DTA_HilfsmittelKZ key. A
            // match selects that entry; an empty or unknown key selects the combo's null value.
            lBasicField.getEditElement().addActionListener(pE -> {
                if (iIgnoreDTAEvent) {
                    return;
                }
                // Set before touching the combo because changing its selection fires the combo
                // listener, which would otherwise write a key back into this text field.
                iIgnoreDTAEvent = true;
                try {
                    String lSchluessel = ((DanTextField) pE.getSource()).getText();
                    if (!DanUtil.isEmpty(lSchluessel)) {
                        for (Object lValue : DTA_HilfsmittelKZ.getValues()) {
                            DTA_HilfsmittelKZ lGruppe = (DTA_HilfsmittelKZ) lValue;
                            if (lGruppe.getSchluessel().equals(lSchluessel)) {
                                iCbxHilfsmittel.setSelectedItem(lGruppe);
                                // Returning from inside the try still runs the finally block, so
                                // the flag is reset on every path.
                                return;
                            }
                        }
                    }
                    // Leerer oder unbekannter Schluessel
                    iCbxHilfsmittel.setSelectedNullWert();
                } finally {
                    iIgnoreDTAEvent = false;
                }
            });

            // Combo to text field: a null selection writes an empty key, any other selection
            // writes that entry's key, under the same flag as the opposite direction.
            iCbxHilfsmittel = GUIFactory.getFieldComboBox2(DTA_HilfsmittelKZ.getComboBoxModel(), 120,
                    new ActionListener() {
                        public void actionPerformed(ActionEvent pE) {
                            if (iIgnoreDTAEvent) {
                                return;
                            }
                            iIgnoreDTAEvent = true;
                            try {
                                if (iCbxHilfsmittel.isNullWert()) {
                                    getBasicField("ZUHI_DTA_HILFSMITTEL").setPreferredValue("");
                                } else {
                                    getBasicField("ZUHI_DTA_HILFSMITTEL")
                                            .setPreferredValue(((DTA_HilfsmittelKZ) iCbxHilfsmittel.getSelectedItem())
                                                    .getSchluessel());
                                }
                            } finally {
                                iIgnoreDTAEvent = false;
                            }
                        }
                    });
            iCbxHilfsmittel.setName("ComboBox_Hilfsmittel");
            // Shows the entry's Bezeichnung in the combo's text part; any value that is not an
            // entry is cast to String and shown as is.
            iCbxHilfsmittel.setTextFieldRenderer(new DanTextFieldRenderer() {
                public String getValue(Object pValue) {
                    if (pValue != null && pValue instanceof DTA_HilfsmittelKZ) {
                        return ((DTA_HilfsmittelKZ) pValue).getBezeichnung();
                    }
                    return (String) pValue;
                }
            });
            addToPanel(getBasicField("ZUHI_DTA_HILFSMITTEL"), 0, 14);
            addToPanel(iCbxHilfsmittel, 2, 14, 1, DanPanel.HORIZONTAL);
        }

        // The remark takes the remaining width of row 14 and sits in the same place with or
        // without the licence.
        addToPanel(getBasicField("ZUHI_BEMERKUNG"), 3, 14, 1, DanPanel.NONE, 5, DanPanel.HORIZONTAL);

        // The history table spans the full width below the form.
        addToPanel(lHistoriePanel, 0, 20, 10, BOTH);
    }

    /**
     * Setzt das Bewohner Business Object oder die Historie
     */
    public void setBusinessObject(BusinessObject pBusinessObject) {
        // Handles two kinds of object: a Bewohner reloads the table and selects a row, and a
        // Zuzahlungs_Historie fills the form. Row selection calls this method again with the
        // chosen history entry.
        saveOption = SaveOption.Nichts;
        if (pBusinessObject instanceof Bewohner) {
            iBewohner = (Bewohner) pBusinessObject;
            iCurrentHistorie = null;
            // iBewohner is set before this reload because getModelData queries with it.
            iZuzahlungHistorieTablePanel.updateModel();
            if (iZuzahlungHistorieTablePanel.getModelRowCount() > 0) {
                boolean lBOSet = false;
                if (iLastHistorie != null) {
                    // First tries to reselect the previously shown or last saved entry. The
                    // position in getAllObjects is used as the row number, and the match depends
                    // on Zuzahlungs_Historie equality.
                    int lIndexOf = iZuzahlungHistorieTablePanel.getAllObjects().indexOf(iLastHistorie);
                    if (lIndexOf >= 0) {
                        setBusinessObject((Zuzahlungs_Historie) iZuzahlungHistorieTablePanel.getObjectForRow(lIndexOf));
                        lBOSet = true;
                    }
                }
                if (!lBOSet) {
                    // Erste Zeile setzen, welches die Aktuelle Historie ist
                    for (int i = 0; i < iZuzahlungHistorieTablePanel.getModelRowCount(); i++) {
                        Object lObjectForRow = iZuzahlungHistorieTablePanel.getObjectForRow(i);
                        if (lObjectForRow instanceof Zuzahlungs_Historie) {
                            setBusinessObject((Zuzahlungs_Historie) lObjectForRow);
                            break;
                        }
                    }
                }
            }
        } else if (pBusinessObject instanceof Zuzahlungs_Historie) {
            Zuzahlungs_Historie lHistorie = (Zuzahlungs_Historie) pBusinessObject;
            // Cancelled entries cannot be edited. The form is cleared and both references are
            // dropped, and the method returns before updatePanel runs.
            if (lHistorie.getStorniert()) {
                iCurrentHistorie = null;
                iLastHistorie = null;
                clearAll();
                return;
            }
            iCurrentHistorie = lHistorie;
            iLastHistorie = lHistorie;
            // A freshly loaded entry is unchanged, so both save buttons are disabled and the
            // button panel returns to normal mode.
            controller.setSaveDetailDataButtonStatus(false);
            controller.setSaveButtonStatus(false);
            iButtonPanel.setNormal();
            setDetailData(lHistorie);
            // An entry without a code is labelled like a new one, with the current time and user.
            if (lHistorie.getZuzahlungsKennzeichen() == null) {
                setNewErfasstLabelText();
            } else {
                iErfasstLabel.setText(buildErfasstLabel(lHistorie.getErfasstAm(), lHistorie.getErfasstVon(),
                        lHistorie.getTimestamp(), lHistorie.getLastUser(), lHistorie));
            }
        }
        // Refreshes enablement for both branches, so that the code field lock and the New button
        // follow iCurrentHistorie.
        updatePanel(isModifyAllowed());
    }

    /**
     * Builds the HTML status line. The change part is added only if the timestamp differs from the
     * recording time to the minute, or the last user differs from the recorder. Example: same
     * minute and same initials gives just "Erfasst am …, HDZ: …". A cancelled pStand adds its
     * cancellation reason in red; a null pStand never does.
     */
    private String buildErfasstLabel(DanDate pErfasstAm, String pErfasstVon, DanDate pTimestamp, String pLastUser,
                                     Zuzahlungs_Historie pStand) {
        StringBuilder lStringBuilder = new StringBuilder();
        lStringBuilder.append("<html>Erfasst am ");
        lStringBuilder.append(pErfasstAm.toDateHourMinuteString());
        lStringBuilder.append(", HDZ: ");
        lStringBuilder.append(pErfasstVon);

        if (!pErfasstAm.equalsDatumStundeMinute(pTimestamp) || !DanUtil.equals(pErfasstVon, pLastUser)) {
            if (pStand != null && pStand.getStorniert()) {
                lStringBuilder.append(". Storniert am: ");
            } else {
                lStringBuilder.append(". Letzte \u00c4nderung: ");
            }
            lStringBuilder.append(pTimestamp.toDateHourMinuteString());

            lStringBuilder.append(", HDZ: ");
            lStringBuilder.append(pLastUser);
        }
        if (pStand != null && pStand.getStorniert()) {
            lStringBuilder.append(". Storniert, weil: <font color='#ff0000'>");
            lStringBuilder.append(pStand.getStornogrund());
            lStringBuilder.append("</font>");
        }
        lStringBuilder.append("</html>");

        return lStringBuilder.toString();
    }

    /**
     * Alle Felder löschen
     */
    public void clearAll() {
        // The status label is not one of the bound fields, so it is emptied here.
        super.clearAll();
        iErfasstLabel.setText("");
    }

    public void newDetailData() {
        // Clearing both references makes the next save build an entry without a copied id, and
        // also disables the New button through updatePanel.
        saveOption = SaveOption.Nichts;
        super.newDetailData();
        iCurrentHistorie = null;
        iLastHistorie = null;
        updatePanel(isModifyAllowed());
        setNewErfasstLabelText();
        if (iCbxHilfsmittel != null) {
            // If another "08" entry already exists, the new entry is preset to KZ_09.
            if (hasAndere08ZuzahlungsHistorieImTabelle()) {
                iCbxHilfsmittel.setSelectedItem(DTA_HilfsmittelKZ.KZ_09);
            }
        }
    }

    /**
     * A new entry uses the current time and the current user's Handzeichen for both the recorded
     * and the changed part of the label.
     */
    private void setNewErfasstLabelText() {
        iErfasstLabel.setText(buildErfasstLabel(Uhr.getTime(),
                Application.getInstance().getDanConnection().getCurrentUser().getHandzeichen(), Uhr.getTime(),
                Application.getInstance().getDanConnection().getCurrentUser().getHandzeichen(), null));
    }

    /**
     * Daten für das Detailfenster erzeugen
     *
     * @return Business Object
     * @throws Exception Wenn getData() einen Fehler wirft.
     */
    public BusinessObject getSaveDetailData() throws Exception {
        // Each call builds a new object from the form data and links it to the resident. The
        // switch then decides the start date, the DTA key and whether identity data from the
        // loaded entry is copied.
        if (iBewohner == null) {
            return null;
        }
        Zuzahlungs_Historie lHistorie = new Zuzahlungs_Historie();
        lHistorie.setValue("ZUHI_PERSCLIENT_ID", iBewohner);
        getData(COMP_DETAIL, lHistorie);
        iLastHistorie = lHistorie;
        BusinessObject lSaveBO = null;
        switch (saveOption) {
            case NextMonat:
                Zuzahlungs_Historie lNeueNextMonat = lHistorie;
                // Time is truncated to the start of the day before the first of the month is
                // derived.
                DanDate lVon = DanProgram.getActivatedProgram().getUhrHandler().getTime().getTimeToStartOfDay();
                // First day of the current month, then one month on. For any day in a month this
                // gives the first day of the following month, and the DTA key is forced to "09".
                lNeueNextMonat.setGueltigVon(lVon.getDayOfMonthFirst().getNextMonth());
                lNeueNextMonat.setValue("ZUHI_DTA_HILFSMITTEL", "09");
                iLastHistorie = lNeueNextMonat;
                lSaveBO = lNeueNextMonat;
                break;
            case NextQuartal:
                Zuzahlungs_Historie lNeueNextQuartal = lHistorie;
                lVon = DanProgram.getActivatedProgram().getUhrHandler().getTime().getTimeToStartOfDay();
                // Start of the current quarter plus three months, which is the first day of the
                // next quarter, regardless of the day within the quarter.
                lNeueNextQuartal.setGueltigVon(lVon.getQuartalsanfang().getNextMonth(3));
                lNeueNextQuartal.setValue("ZUHI_DTA_HILFSMITTEL", "09");

                // Resets the option so that a later save without a new answer falls back to the
                // default branch.
                saveOption = SaveOption.Nichts;
                iLastHistorie = lNeueNextQuartal;
                lSaveBO = lNeueNextQuartal;
                break;
            default:
                // Only in the default branch do the loaded entry's id, timestamp and recording
                // data carry over; the month and quarter branches produce an object without them.
                if (iCurrentHistorie != null) {
                    lHistorie.setId(iCurrentHistorie.getId());
                    lHistorie.setTimestamp(iCurrentHistorie.getTimestamp());
                    lHistorie.setErfasstAm(iCurrentHistorie.getErfasstAm());
                    lHistorie.setErfasstVon(iCurrentHistorie.getErfasstVon());
                }
                iLastHistorie = lHistorie;
                lSaveBO = lHistorie;
                break;
        }
        return lSaveBO;
    }

    /**
     * Panel zurücksetzen
     */
    public void clearDetailData() {
        // After clearing, enablement and the table's cancel button state are refreshed.
        super.clearDetailData();
        updatePanel(isModifyAllowed());
        iZuzahlungHistorieTablePanel.updateStornoButton();
    }

    public void updatePanel(boolean pModify) {
        super.updatePanel(pModify);
        iZuzahlungHistorieTablePanel.updatePanel(pModify);
        iButtonPanel.updatePanel(pModify);
        // New is enabled only while an entry is loaded and editing is allowed; Cancel stays
        // enabled even in read-only mode.
        iButtonPanel.setNewButtonEnabled(iCurrentHistorie != null && pModify);
        iButtonPanel.setCancelButtonEnabled(true);
        if (iCbxHilfsmittel != null) {
            iCbxHilfsmittel.setEnabled(pModify);
        }
        if (iZuzahlungHistorieTablePanel.iNeueInkoButton != null) {
            iZuzahlungHistorieTablePanel.iNeueInkoButton.setEnabled(pModify);
        }
        // The code of a loaded entry cannot be changed; only new entries get an editable code
        // field.
        if (iCurrentHistorie != null) {
            getBasicEditElement("ZUHI_KENNZEICHEN").setEnabled(false);
        }
    }

    /**
     * Liefert das Objekt der aktuellen Zeile; bei einer Gutschrift die zugehörige Leistung.
     */
    public BusinessObject getCurrentDetailData() {
        // For service rows this resolves a credit to the service it belongs to, via
        // getVereinbarteLeistung.
        BusinessObject lCurrentDetailData = iZuzahlungHistorieTablePanel.getCurrentDetailData();
        if (lCurrentDetailData instanceof VereinbarteLeistung) {
            return iZuzahlungHistorieTablePanel.getVereinbarteLeistung(lCurrentDetailData);
        }
        return lCurrentDetailData;
    }

    /**
     * Rows mix services and history entries, so each column adapter checks the row type.
     * Service-only columns return null for history rows. Without the licence only text and date
     * columns remain, and they are widened (500 and 150 instead of 200 and 50).
     */
    public ArrayList<BasicTablePanelColumnDef> buildColumns() {
        ArrayList<BasicTablePanelColumnDef> lArrayList = new ArrayList<BasicTablePanelColumnDef>();
        lArrayList.add(new BasicTablePanelColumnDefAdapter(isOhneTulipan() ? 500 : 200, "Bezeichnung", "Bezeichnung",
                String.class, new BasicTablePanelColumnDefValueAdapter() {
            public Object getValue(BasicTablePanelColumnDef pColDef, Object pRowObject) {
                if (pRowObject instanceof VereinbarteLeistung) {
                    return ((VereinbarteLeistung) pRowObject).getBezeichnung();
                }
                // Any row that is not a service is cast to Zuzahlungs_Historie; a missing code
                // shows a placeholder text instead.
                ZuzahlungsKennzeichen lZuzahlungsKennzeichen = ((Zuzahlungs_Historie) pRowObject)
                        .getZuzahlungsKennzeichen();
                if (lZuzahlungsKennzeichen == null) {
                    return "Zuzahlungskennzeichen fehlt";
                }
                return lZuzahlungsKennzeichen;
            }
        }));
        if (!isOhneTulipan()) {
            lArrayList.add(new BasicTablePanelColumnDefAdapter(60, "Betrag", "Betrag", String.class,
                    new BasicTablePanelColumnDefValueAdapter() {
                        public Object getValue(BasicTablePanelColumnDef pColDef, Object pRowObject) {
                            if (pRowObject instanceof VereinbarteLeistung) {
                                return ((VereinbarteLeistung) pRowObject).getEinzelpreis();
                            }
                            return null;
                        }

                    }));
            lArrayList.add(new BasicTablePanelColumnDefAdapter(60, "Zuzahlung", "Zuzahlung", String.class,
                    new BasicTablePanelColumnDefValueAdapter() {
                        public Object getValue(BasicTablePanelColumnDef pColDef, Object pRowObject) {
                            if (pRowObject instanceof VereinbarteLeistung) {
                                return ((VereinbarteLeistung) pRowObject).getZuzahlung();
                            }
                            return null;
                        }
                    }));
            lArrayList.add(new BasicTablePanelColumnDefAdapter(50, "Anzahl", "Anzahl", String.class,
                    new BasicTablePanelColumnDefValueAdapter() {
                        public Object getValue(BasicTablePanelColumnDef pColDef, Object pRowObject) {
                            if (pRowObject instanceof VereinbarteLeistung) {
                                // Shows up to four decimals without trailing zeros, for example
                                // 2.5 rather than 2.5000.
                                return DanNumberFormat.decimalFormat("##########.####",
                                        ((VereinbarteLeistung) pRowObject).getAnzahl());
                            }
                            return null;
                        }
                    }));
            lArrayList.add(new BasicTablePanelColumnDefAdapter(60, "Einheit", "Einheit", String.class,
                    new BasicTablePanelColumnDefValueAdapter() {
                        public Object getValue(BasicTablePanelColumnDef pColDef, Object pRowObject) {
                            if (pRowObject instanceof VereinbarteLeistung) {
                                return ((VereinbarteLeistung) pRowObject).getLeistung().getEinheit();
                            }
                            return null;
                        }

                    }));
        }
        lArrayList.add(new BasicTablePanelColumnDefAdapter(isOhneTulipan() ? 150 : 50, "g\u00fcltig von", "g\u00fcltig von",
                String.class, new BasicTablePanelColumnDefValueAdapter() {
            public Object getValue(BasicTablePanelColumnDef pColDef, Object pRowObject) {
                if (pRowObject instanceof VereinbarteLeistung) {
                    return ((VereinbarteLeistung) pRowObject).getGueltigVon();
                }
                return ((Zuzahlungs_Historie) pRowObject).getGueltigVon();
            }

        }));
        lArrayList.add(new BasicTablePanelColumnDefAdapter(isOhneTulipan() ? 150 : 50, "g\u00fcltig bis", "g\u00fcltig bis",
                String.class, new BasicTablePanelColumnDefValueAdapter() {
            public Object getValue(BasicTablePanelColumnDef pColDef, Object pRowObject) {
                if (pRowObject instanceof VereinbarteLeistung) {
                    return ((VereinbarteLeistung) pRowObject).getGueltigBis();
                }
                return ((Zuzahlungs_Historie) pRowObject).getGueltigBis();
            }
        }));
        if (!isOhneTulipan()) {
            lArrayList.add(new BasicTablePanelColumnDefAdapter(150, "Empf\u00e4nger", "Empf\u00e4nger", String.class,
                    new BasicTablePanelColumnDefValueAdapter() {
                        public Object getValue(BasicTablePanelColumnDef pColDef, Object pRowObject) {
                            if (pRowObject instanceof VereinbarteLeistung) {
                                return ((VereinbarteLeistung) pRowObject).getRechnungsEmpfaenger();
                            }
                            return null;
                        }
                    }));
            lArrayList.add(new BasicTablePanelColumnDefAdapter(50, "DTA-Hilfsmittel-Kennzeichen",
                    "DTA-Hilfsmittel-Kennzeichen", String.class, new BasicTablePanelColumnDefValueAdapter() {
                public Object getValue(BasicTablePanelColumnDef pColDef, Object pRowObject) {
                    if (pRowObject instanceof VereinbarteLeistung) {
                        return null;
                    }
                    // Shows the raw DTA key; service rows leave this column empty.
                    return ((Zuzahlungs_Historie) pRowObject).getValue("ZUHI_DTA_HILFSMITTEL");
                }

            }));
        }
        // Cancellation columns are appended after all others.
        new BasicTablePanelColumnDefStornierbar().addStornierbarColumns(lArrayList);
        return lArrayList;
    }

    /**
     * True when the TulZZ2 program is inactive or its Tulipan licence is invalid. It is evaluated
     * on every call, so the layout and the data loading each read the current state.
     */
    private boolean isOhneTulipan() {
        return !DanProgram.TulZZ2.isActive()
                || !DanProgram.TulZZ2.getLicenceHandler().getLicence(WBModuleLicenceTypes.LICENCE.TULIPAN).isValid();
    }

    /**
     * Table of the resident's history entries, plus incontinence services when licensed. It drives
     * the form through double clicks and colours rows whose co-payment deviates.
     */
    class ZuzahlungHistorieTablePanel extends BasicTablePanelWithColumns {

        private DanButton iNeueInkoButton;

        /**
         * Konstruktor
         *
         * @param pController Controller
         * @param pResources  Resources
         */
        public ZuzahlungHistorieTablePanel(BasicController pController, ResourceBundle pResources) throws IOException {
            // Columns come from the enclosing dialog, whose isOhneTulipan decides the set.
            super(pController, pResources, null, BewohnerZuzahlungDialog.this.buildColumns());
            doJbInit();
            setName("Panel_ZuzahlunHistorie");

            setMouseClickActivated(true);
            // Puts the table's button panel into cancellation mode.
            getButtonPanel().setStorniere();

            getButtonPanel().setPrintButtonVisible(false);

            if (!isOhneTulipan()) {
                // Runs only after the unsaved-changes prompt succeeds. It opens the manual service
                // entry dialog on the parent controller, which requires the controller to be a
                // BewohnerZuzahlungController. If the resident view's active tab is the services
                // panel, that panel's filter date is preset.
                iNeueInkoButton = GUIFactory.getButtonImageText("Neue Inkontinenzleistung", "new.gif", pE -> {
                    if (controller.showNotSavedWarningDialogWithSaveYesNoCancel()) {
                        BasicController lRefreshController = ((BewohnerZuzahlungController) controller).getController();
                        ManuelleLeistungsDialogParameter lParam = new ManuelleLeistungsDialogParameter()
                                .setController(controller).setDatumReadonly(false);

                        if (lRefreshController instanceof BewohnerController) {
                            BasicPanel lActivePanel = lRefreshController.getBasicPanel().getTabSelected();
                            if (lActivePanel instanceof BewohnerLeistungenPanel) {
                                lParam.setDatum(((BewohnerLeistungenPanel) lActivePanel).getFilterDate());
                            }
                        }
                        BasicInputDialog.start(lRefreshController, DanProgram.getActivatedProgram().getResourceHandler()
                                        .getResource("dan.resources.bewohner"),
                                BewohnerManuelleLeistungserfassungDialog.class, null, lParam, null, null);
                    }
                });
                getButtonPanel().addRight(iNeueInkoButton);
            }
        }

        public void actionOnDoubleClick(int pRowNr, int pColumnNr, Object pObject) {
            // A double click does nothing unless the unsaved-changes prompt lets it continue; a
            // column's own double-click action takes precedence over the defaults below.
            if (controller.showNotSavedWarningDialogWithSaveYesNoCancel()) {
                // Evtl. Actions in columns
                BasicTablePanelColumnDef lColDef = (BasicTablePanelColumnDef) iColumnList.get(pColumnNr);
                BasicTablePanelActionOnDoubleClick lAction = lColDef.getActionOnDoubleClick();
                if (lAction != null) {
                    lAction.actionOnDoubleClick(getDanTable(), this, pObject);
                } else {
                    // Service rows open the manual entry dialog with credits resolved to their
                    // service. Any other row is loaded into the form as a history entry.
                    if (pObject instanceof VereinbarteLeistung) {
                        BasicInputDialog.start(((BewohnerZuzahlungController) controller).getController(),
                                DanProgram.getActivatedProgram().getResourceHandler()
                                        .getResource("dan.resources.bewohner"),
                                BewohnerManuelleLeistungserfassungDialog.class, getVereinbarteLeistung(pObject),
                                controller, null, null);
                    } else {
                        BewohnerZuzahlungDialog.this.setBusinessObject((Zuzahlungs_Historie) pObject);
                    }
                }
            }
        }

        /**
         * For a credit, returns the service whose getGutschrift equals it. For non-credits, or if
         * no such service is listed, the object itself is returned.
         */
        private VereinbarteLeistung getVereinbarteLeistung(Object pObject) {
            VereinbarteLeistung lCurrentObject = (VereinbarteLeistung) pObject;
            if (lCurrentObject.isGutschrift()) {
                ArrayList<BusinessObject> lAllObjects = getAllObjects();
                for (BusinessObject lVereinbart : lAllObjects) {
                    if ((lVereinbart instanceof VereinbarteLeistung)
                            && (lCurrentObject.equals(((VereinbarteLeistung) lVereinbart).getGutschrift()))) {
                        return (VereinbarteLeistung) lVereinbart;
                    }
                }
            }
            return lCurrentObject;
        }

        public ArrayList getModelData() throws Exception {
            ArrayList<BusinessObject> lArrayList = new ArrayList<>();
            // With the licence, deviation entries are generated from the incontinence services and
            // each non-cancelled history entry is flagged when checkForAbweichungen finds a
            // difference. Services and history rows are then sorted together with the table
            // comparator.
            ArrayList<Zuzahlungs_Historie> lHistorieKomplett = Zuzahlungs_Historie
                    .queryHistorieKomplett(iBewohner);
            if (!isOhneTulipan()) {
                ArrayList<VereinbarteLeistung> lInkontinenzLeistungen = VereinbarteLeistung
                        .queryInkontinenzLeistungen(iBewohner, true);
                Zuzahlungs_Historie.generiereAbweichungsZuzahlungenVonLeistungen(lHistorieKomplett,
                        lInkontinenzLeistungen);
                lArrayList.addAll(lInkontinenzLeistungen);
                for (Zuzahlungs_Historie lZuzahlungs_Historie : lHistorieKomplett) {
                    if (!lZuzahlungs_Historie.getStorniert()) {
                        // Abweichende Zuzahlungen Markieren
                        lZuzahlungs_Historie.setAbweichung(
                                lZuzahlungs_Historie.checkForAbweichungen(lInkontinenzLeistungen) != null);
                    }
                }
            }
            lArrayList.addAll(lHistorieKomplett);
            Collections.sort(lArrayList, Zuzahlungs_Historie.buildComparatorForTable());
            return lArrayList;
        }

        private Color sbg;

        /**
         * Deviating history entries are drawn in red; all other rows use the default colour.
         */
        public Color getModelColorForeground(int pRowNr, int pColumnNr) {
            Object lObjectForRow = getObjectForRow(pRowNr);
            if (lObjectForRow instanceof Zuzahlungs_Historie) {
                if (((Zuzahlungs_Historie) lObjectForRow).isAbweichung()) {
                    return Color.RED;
                }
            }
            return super.getModelColorForeground(pRowNr, pColumnNr);
        }

        /**
         * Deviating entries get a red selection background. For all other rows the look-and-feel
         * selection colours are set again, falling back to the text highlight colours, because
         * otherwise the red selection would remain on later rows.
         */
        public void updateAfterRowChangeGuiFollowUp() {
            super.updateAfterRowChangeGuiFollowUp();
            Object lCurrentObject = getCurrentObject();
            if (lCurrentObject instanceof Zuzahlungs_Historie) {
                if (((Zuzahlungs_Historie) lCurrentObject).isAbweichung()) {
                    getDanTable().setSelectionForeground(Color.WHITE);
                    getDanTable().setSelectionBackground(Color.RED);
                    return;
                }
            }
            Color sbg = UIManager.getColor("Table.selectionBackground");
            getDanTable().setSelectionBackground(sbg != null ? sbg : UIManager.getColor("textHighlight"));
            Color sfg = UIManager.getColor("Table.selectionForeground");
            getDanTable().setSelectionForeground(sfg != null ? sfg : UIManager.getColor("textHighlightText"));
        }
    }
}
