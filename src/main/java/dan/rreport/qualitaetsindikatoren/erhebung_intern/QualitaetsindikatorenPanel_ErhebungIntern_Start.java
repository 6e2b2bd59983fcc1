/*
 * Builds the start tab of an internal quality-indicator survey, where the user picks the facility
 * ID, the reference date (Stichtag), the start of the survey period and the interface version.
 * init lays out the rows on a grid with a running row counter and calls two hook methods that are
 * empty here, so subclasses can insert rows such as a timeline or period rows. setBusinessObject
 * stores the displayed QIErhebung and copies it into the fields. updatePanel enables the fields
 * from the edit right and the survey's status colour, and the getters read the entered values
 * back. Choosing a facility ID recomputes both dates from a clone of the displayed survey, so
 * setBusinessObject is expected to have run first. Action events from the fields reach this panel
 * and are forwarded to the currently selected tab.
 */
package dan.rreport.qualitaetsindikatoren.erhebung_intern;

import dan.controlling.basic.BasicController;
import dan.controlling.basic.BasicPanel;
import dan.database.DanConnection;
import dan.exceptionHandling.DanDateException;
import dan.exceptionHandling.DanException;
import dan.exceptionHandling.DanValidationException;
import dan.exceptionHandling.database.DanFieldValidationException;
import dan.gui.DanAmpelButton;
import dan.gui.DanDateCalendarFieldPanel;
import dan.gui.DanLabel;
import dan.gui.GUIFactory;
import dan.gui.comboBox.DanComboBox2;
import dan.gui.comboBox.DanMutableComboBoxModel;
import dan.rreport.qualitaetsindikatoren.erhebung_common.QualitaetsindikatorenPanel;
import dan.shared.DanProgram;
import dan.shared.DanProgramFont;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.Einrichtungskennung;
import dan.stammdaten.businessObjects.QIErhebung;
import dan.util.DanDate;
import dan.util.DanUtil;
import dan.util.versions.qi.QIVersion;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

/**
 * Startregister der internen QI-Erhebung: Einrichtungskennung, Stichtag, Erhebungszeitraum und
 * Schnittstellenversion.
 */
public class QualitaetsindikatorenPanel_ErhebungIntern_Start extends BasicPanel
{
    // Felder fuer das Registerblatt
    protected DanComboBox2 iFieldEinrichtungskennung;

    protected DanDateCalendarFieldPanel iFieldErhebungsstichtag;

    protected DanDateCalendarFieldPanel iFieldErhebungszeitraum;

    private DanComboBox2 iFieldSchnittstellenVersion;

    protected DanLabel iLabelErhebungszeitraum;

    /**
     * Set only by setBusinessObject. updatePanel and the facility-ID listener read it, and the
     * listener clones it.
     */
    protected QIErhebung iCurrentAngezeigterStand;

    /**
     * Attached to the survey-period field only. The reference-date field reports changes through a
     * separate focus listener class instead.
     */
    protected ActionListener iZeitraumChangedListener;

    private DanLabel iLabelKeineUebermittlung;

    public QualitaetsindikatorenPanel_ErhebungIntern_Start(BasicController pController, ResourceBundle pResources)
    {
        super(pController, pResources);
        setRegisterNr(QualitaetsindikatorenPanel.REG_NR_ERHEBUNG_INTERN);
        try
        {
            init();
        } catch (Exception pEx)
        {
            // If building the panel fails, every component is removed so that no half-built form
            // is shown, and the error is then reported through the controller.
            removeAll();
            controller.findAndShowErrorMessage(pEx);
        }
    }

    @Override
    public void actionPerformed(ActionEvent pE)
    {
        // The fields are created with this panel as their listener, so their events are passed on
        // to whichever tab the controller's panel currently has selected.
        controller.getBasicPanel().getTabSelected().actionPerformed(pE);
    }

    protected void init() throws Exception
    {
        initDefaultLayout();
        setMarginRightColumnNr(3);

        DanProgramFont lFH = DanProgram.getActivatedProgram().getFontHandler();

        iZeitraumChangedListener = pEvent ->
        {
            DanDate lDate1 = null;
            DanDate lDate2 = null;
            try
            {
                // An unreadable date is treated like an empty one. Each field is read separately,
                // so a bad reference date does not stop the period date from being read.
                lDate1 = iFieldErhebungsstichtag.getDate();
            } catch (Exception ignored)
            {
            }

            try
            {
                lDate2 = iFieldErhebungszeitraum.getDate();
            } catch (Exception ignored)
            {
            }

            fireZeitraumChanged(lDate1, lDate2);
        };



        int lY = 0;
        addToPanel(GUIFactory.getLabel(resources.getString("erhebung.start.einrichtungskennung")), 0, lY, 1, NONE);
        iFieldEinrichtungskennung = GUIFactory
                .getFieldComboBox2(new QualitaetsindikatorenPanelErhebungInternStartEinrichtungskennungModel(this, controller, false, false),
                        lFH.getWidthMask(300), this);
        iFieldEinrichtungskennung.addActionListener(pE ->
        {
            // This skips the recomputation while the controller ignores save events, for example
            // while setBusinessObject is filling the combo.
            if (!controller.ignoreSaveEvents())
            {
                try
                {
                    Einrichtungskennung lKennung = (Einrichtungskennung)iFieldEinrichtungskennung.getSelectedBusinessObject();
                    if (lKennung == null)
                        throw new DanValidationException("Bitte wählen Sie eine Einrichtungskennung aus.");

                    // The clone receives the new facility ID so the date lookup can see it without
                    // changing the displayed survey. The pair's second element becomes the
                    // reference date and its first element becomes the period start. Any failure
                    // here, including a missing selection, is shown as an error and leaves the
                    // dates unchanged.
                    QIErhebung lClone = (QIErhebung) iCurrentAngezeigterStand.clone();
                    lClone.setValue("QERH_EIKE_ID", lKennung);
                    DanUtil.DanPair<DanDate, DanDate> lVergangenenUndNaechstenStichtag = QIErhebung
                            .getVergangenenUndNaechstenStichtag(lClone, getDanConnection());
                    iFieldErhebungsstichtag.setDate(lVergangenenUndNaechstenStichtag.ii);
                    iFieldErhebungszeitraum.setDate(lVergangenenUndNaechstenStichtag.i);
                } catch (Exception pEx)
                {
                    controller.findAndShowErrorMessage(pEx);
                }
            }
        });
        iFieldEinrichtungskennung.setName("Einrichtungskennung");
        addToPanel(iFieldEinrichtungskennung, 1, lY, 4, NONE);

        lY++;
        addToPanel(GUIFactory.getLabel(resources.getString("erhebung.start.erhebungsstichtag")), 0, lY, 1, NONE);
        iFieldErhebungsstichtag = GUIFactory.getFieldDateCalendarPanel(lFH.getWidthMask(100), this);
        iFieldErhebungsstichtag.setName("DATE_STICHTAG");
        addToPanel(iFieldErhebungsstichtag, 1, lY, 1, NONE);
        iFieldErhebungsstichtag.addFocusListener(new QualitaetsindikatorenPanelErhebungInternStartStichtagListener(this));

        lY++;
        // Hook for subclasses. It is a no-op here, so the survey-period row simply takes the next
        // grid row.
        addZeitstrahlToPanel(lY);
        
        lY++;
        addToPanel(GUIFactory.getLabel(resources.getString("erhebung.start.erhebungszeitraum")), 0, lY, 1, NONE);
        iFieldErhebungszeitraum = GUIFactory.getFieldDateCalendarPanel(lFH.getWidthMask(100), this);
        iFieldErhebungszeitraum.setName("DATE_ZEITRAUM");
        addToPanel(iFieldErhebungszeitraum, 1, lY, 1, NONE);
        iFieldErhebungszeitraum.addActionListener(iZeitraumChangedListener);
        
        iLabelErhebungszeitraum = GUIFactory.getLabel("not set");
        addToPanel(iLabelErhebungszeitraum, 2, lY, 4, HORIZONTAL);
        
        lY++;
        // The hook returns the row counter after any rows it added, and the following jump places
        // the version row well below them.
        lY = addZeitrauemeToPanel(lY);

        lY += 50;

        addToPanel(GUIFactory.getLabel(resources.getString("erhebung.start.schnittstellen.version")), 0, lY, 1, NONE);
        iFieldSchnittstellenVersion = GUIFactory.getFieldComboBox2(
                new DanMutableComboBoxModel(controller, false, false)
                {
                    protected void requeryInternal()
                    {
                        // The base entries are restored first, then every QI version adapter is
                        // added. If loading the adapters fails, only the base entries remain and
                        // the error is shown.
                        reDoBaseRequery();
                        try
                        {
                            addAllElements(QIVersion.getStorage().createAllAdapterList(false));
                        } catch (Exception pEx)
                        {
                            controller.findAndShowErrorMessage(pEx);
                        }
                    }
                }, lFH.getWidthMask(100), this);
        iFieldSchnittstellenVersion.setName("SCHNITTSTELLEN_VERSION");
        addToPanel(iFieldSchnittstellenVersion, 1, lY, 1, NONE);
        
        iLabelKeineUebermittlung = GUIFactory.getLabelWithout("Übermittlung an die DAS per Webservice erst ab Version 01.1 möglich. Bitte neuen Stand anlegen.");
        iLabelKeineUebermittlung.setForeground(Color.red);
        // Shown only while the displayed survey carries version 0. It is hidden again on clearing
        // or when no survey is set.
        iLabelKeineUebermittlung.setVisible(false);
        addToPanel(iLabelKeineUebermittlung, 2, lY, 10, NONE);

        finishPanelVertically();
    }
    
    /**
     * Empty here. Subclasses can add a row at grid row pY.
     */
    protected void addZeitstrahlToPanel(int pY)
    {
    }
    
    /**
     * Returns pY unchanged here. An override must return the next free row after the rows it adds.
     */
    protected int addZeitrauemeToPanel(int pY)
    {
        return pY;
    }

    /**
     * Stichtag oder ErhebungsZeitraum haben sich geaendert.
     */
    protected void fireZeitraumChanged(DanDate pStichtag, DanDate pErhebungszeitraum)
    {
        // Without a reference date the period label is cleared. Otherwise the label shows " -   "
        // followed by the date string, and only pStichtag contributes to the text in this
        // implementation.
        if (pStichtag == null)
        {
            iLabelErhebungszeitraum.clearValue();
            return;
        }

        iLabelErhebungszeitraum.setText(" -   " + pStichtag.toDateString());
    }

    @Override
    public void setBusinessObject(BusinessObject pBusinessObject)
    {
        // A null survey clears every field in the same way clearAll does. A non-null survey fills
        // all four fields and shows the version warning only for version 0.
        iCurrentAngezeigterStand = (QIErhebung) pBusinessObject;

        if (iCurrentAngezeigterStand == null)
        {
            iFieldErhebungsstichtag.clearValue();
            iFieldErhebungszeitraum.clearValue();
            iFieldEinrichtungskennung.clearValue();
            iFieldSchnittstellenVersion.clearValue();
            iLabelKeineUebermittlung.setVisible(false);
        }
        else
        {
            iFieldErhebungsstichtag.setDate(iCurrentAngezeigterStand.getStichtag());
            iFieldErhebungszeitraum.setDate(iCurrentAngezeigterStand.getErhebungVon());
            iFieldEinrichtungskennung.setSelectedItem(iCurrentAngezeigterStand.getEinrichtungskennung());
            iFieldSchnittstellenVersion.setPreferredValue(iCurrentAngezeigterStand.getVersion());
            iLabelKeineUebermittlung.setVisible(QIVersion.getStorage().getVersion_0().equals(iCurrentAngezeigterStand.getVersion()));
        }
    }

    @Override
    public void updatePanel(boolean pModifyRight)
    {
        // The dates and the facility ID can be edited only with the modify right, and only when no
        // survey is shown or the shown survey's status is green. The version can be changed only
        // for a new survey.
        boolean lErhebungsDatumEnabled = pModifyRight
                && (iCurrentAngezeigterStand == null || DanAmpelButton.GREEN.equals(iCurrentAngezeigterStand
                        .getAmpel()));

        iFieldErhebungsstichtag.setEnabled(lErhebungsDatumEnabled); // nur eine gruene Erhebung kann geaendert werden.
        iFieldErhebungszeitraum.setEnabled(lErhebungsDatumEnabled); // nur eine gruene Erhebung kann geaendert werden.

        iFieldEinrichtungskennung.setEnabled(lErhebungsDatumEnabled);

        iFieldSchnittstellenVersion.setEnabled(pModifyRight && iCurrentAngezeigterStand != null
                && iCurrentAngezeigterStand.isNew());
    }

    @Override
    public void clearAll()
    {
        iFieldErhebungsstichtag.clearValue();
        iFieldErhebungszeitraum.clearValue();
        iFieldEinrichtungskennung.clearValue();
        iFieldSchnittstellenVersion.clearValue();
        iLabelKeineUebermittlung.setVisible(false);
    }

    /**
     * @return Returns the iFieldErhebungsstichtag.
     */
    public DanDate getFieldErhebungsstichtag() throws DanDateException
    {
        return iFieldErhebungsstichtag.getDate();
    }

    /**
     * @return Returns the iFieldErhebungszeitraum.
     */
    public DanDate getFieldErhebungszeitraum() throws DanDateException
    {
        return iFieldErhebungszeitraum.getDate();
    }

    public QIVersion getFieldVersion() throws DanException
    {
        // Returns null when the combo holds no QIVersion, for example when it is empty.
        Object lValue = iFieldSchnittstellenVersion.getPreferredValue();
        if (lValue instanceof QIVersion)
            return (QIVersion) lValue;

        return null;
    }

    public Einrichtungskennung getFieldEinrichtungskennung()
    {
        return (Einrichtungskennung) iFieldEinrichtungskennung.getSelectedBusinessObject();
    }


    /**
     * Setzt den Fokus auf das Feld der Spalte, die zu einer Validation-Exception gefuehrt hat.
     */
    @Override
    public String requestFieldFocus(DanFieldValidationException pEx)
    {
        // Maps the failing column to its field and returns the column name. Columns this tab does
        // not show are handed to the base class.
        switch (pEx.getColumnName())
        {
            case "QERH_ERHEBUNG_VON":
                iFieldErhebungszeitraum.requestFocus();
                return pEx.getColumnName();
            case "QERH_STICHTAG":
                iFieldErhebungsstichtag.requestFocus();
                return pEx.getColumnName();
            case "QERH_EIKE_ID":
                iFieldEinrichtungskennung.requestFocus();
                return pEx.getColumnName();

            default:
                return super.requestFieldFocus(pEx);
        }
    }

    /**
     * Package-level access to the panel's connection, so helper classes in this package can run
     * queries on behalf of the panel.
     */
    static DanConnection getDanConnectionOf(QualitaetsindikatorenPanel_ErhebungIntern_Start pPanel)
    {
        return pPanel.getDanConnection();
    }
    
}
