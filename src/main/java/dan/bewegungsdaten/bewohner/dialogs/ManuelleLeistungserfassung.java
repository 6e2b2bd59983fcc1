/*
 * Lets the user enter or edit an agreed service (VereinbarteLeistung) for one resident in one
 * booking month, and turns the fields back into a VereinbarteLeistung for saving.
 * setErfassungsDatum must run before anything that fills fields, because getStichtag, the date
 * defaults and the day counting all dereference erfassungsDatum. setLeistung or
 * setVereinbarteLeistung load the full Leistung into displayLeistung and derive from it the count,
 * the prices, the Einzelnachweis flag and the cost bearer kind. Date listeners re-run the count
 * default, and actionPerformed enables the save button. getSaveDetailData builds the object from
 * the fields, and checkCurrentRegister adds a §45b budget check that asks the user to confirm.
 */
package dan.bewegungsdaten.bewohner.dialogs;

import dan.application.Application;
import dan.controlling.AbstractController;
import dan.controlling.DanFactory;
import dan.controlling.basic.BasicController;
import dan.controlling.basic.dialog.BasicInputDialogPanel;
import dan.controlling.errorInfoHandling.DefaultDanDialogOptions;
import dan.controlling.errorInfoHandling.ErrorInfoHandling;
import dan.database.batch.abrechnung.budget.WBBudgetVerlaufHandler;
import dan.exceptionHandling.DanDateException;
import dan.exceptionHandling.DanException;
import dan.exceptionHandling.database.DanAbbruchException;
import dan.exceptionHandling.database.DanFieldValidationException;
import dan.gui.DanCheckBox;
import dan.gui.DanDateCalendarFieldPanel;
import dan.gui.DanLabel;
import dan.gui.DanNumberField;
import dan.gui.DanTextField;
import dan.gui.GUIFactory;
import dan.gui.comboBox.DanComboBox2;
import dan.gui.comboBox.DanMutableComboBoxModel;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.BewohnerBudget;
import dan.stammdaten.businessObjects.BudgetPosition;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.DatenbankSperre;
import dan.stammdaten.businessObjects.KostentraegerBeziehung;
import dan.stammdaten.businessObjects.Leistung;
import dan.stammdaten.businessObjects.Person;
import dan.stammdaten.businessObjects.Preis;
import dan.stammdaten.businessObjects.RechnungsPosition;
import dan.stammdaten.businessObjects.RechnungsempfaengerHistorie;
import dan.stammdaten.businessObjects.TransactionHandler;
import dan.stammdaten.businessObjects.VereinbarteLeistung;
import dan.stammdaten.businessObjects.Waehrung;
import dan.stammdaten.businessObjects.util.KostenaufteilungID47370_GueltigVon;
import dan.stammdaten.shared.RechnungsEmpfaengerComboBoxModel;
import dan.stammdaten.shared.RechnungsempfaengerComboPopupRenderer;
import dan.util.DanDate;
import dan.util.DanUtil;
import dan.util.Einheit;
import dan.util.KostentraegerArt;
import dan.util.Leistungstyp;
import dan.util.Monat;
import dan.util.Money;
import dan.util.Uhr;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.ResourceBundle;

public class ManuelleLeistungserfassung extends BasicInputDialogPanel {

  /**
   * Reference date of the booking month. It stays null until setErfassungsDatum is called, and
   * every use dereferences it without a null check.
   */
  protected DanDate erfassungsDatum = null;
  /**
   * Home currency of the current mandant, shown in the currency field whenever no price is set.
   */
  protected Waehrung hauswaehrung = null;
  /**
   * General edit permission; it starts as true. Per-field rules are ANDed with it when fields are
   * enabled.
   */
  protected boolean iModifyAllowed = true;
  /**
   * Decimal places for the count. 4 is only a fallback: the constructor replaces it with the
   * decimals of column REPO_ANZAHL, unless an earlier step throws.
   */
  protected int nachkommaStellen = 4;
  /**
   * Complete Leistung loaded at the Stichtag. Price handling, field enabling, the label and the
   * save all branch on it, and null means no service is chosen.
   */
  protected Leistung displayLeistung = null;
  // Sind wir im Bewerbermodus?
  protected boolean isBewerber = false;
  // Werte zwischenspeichern, falls wir im Bewerbermodus sind
  protected Long idMemory = null;
  /**
   * Together with idMemory, copied onto the new VereinbarteLeistung in getSaveDetailData, so the
   * built object carries the identity and timestamp of the record loaded by
   * setVereinbarteLeistung. Both are null when no record was loaded.
   */
  protected DanDate timestampMemory = null;

  /**
   * Resident used for the display field, the popup renderer, the §45b budget query and the saved
   * resident id.
   */
  protected Bewohner iBewohner = null;

  protected DanLabel labelBewohner;
  
  protected DanTextField textFieldBewohner;
  
  protected DanLabel labelRechnungsEmpfaenger;
  
  protected DanComboBox2 comboboxRechnungsEmpfaenger;
  
  protected RechnungsEmpfaengerComboBoxModel comboboxModelRechnungsEmpfaenger;
  
  protected DanLabel labelRechnungAn1;
  
  /**
   * Entries of this model are limited to the kinds handed over by setRechnungAn.
   */
  protected SpecialLeistungstraegerComboBoxModel comboboxModelRechnungAn1;
  
  protected DanComboBox2 comboboxRechnungAn1;
  
  protected DanLabel labelAktuellerPreis;
  
  protected DanNumberField numberfieldAktuellerPreis;
  
  /**
   * Has two uses: normally the Zuzahlung, but for a Heimkosten-Leistungstyp ohne Eigenanteil it
   * holds the Pflegekasse price (EinzelpreisPflegekasse).
   */
  protected DanNumberField numberfieldZuzahlungAbwPreis;
  
  protected DanTextField textfieldWaehrung;
  
  protected DanLabel labelAnzahlEinheit;
  
  protected DanNumberField numberfieldAnzahl;
  
  protected DanTextField textfieldEinheit;
  
  protected DanLabel labelGueltigVonBis;
  
  protected DanDateCalendarFieldPanel datefieldGueltigVon;
  
  protected DanDateCalendarFieldPanel datefieldGueltigBis;  
  
  protected DanLabel labelEinzelnachweis;
  
  protected DanCheckBox checkBoxEinzelnachweis;

  /**
   * Whether its getGueltigVon() is null switches the rules in isZuzahlungAllowedOrHeimleistung and
   * setLabelEinzelpreis.
   */
  protected KostenaufteilungID47370_GueltigVon iKostenaufteilungID47370_GueltigVon;

  /**
   * Errors while building are shown through the controller instead of being thrown, so a panel can
   * come back only partly initialised.
   */
  public ManuelleLeistungserfassung(BasicController pController,
      ResourceBundle pResources) {
    super(pController, pResources);

    hauswaehrung = controller.getCurrentMandant().getHauswaehrung();

    try {
      iKostenaufteilungID47370_GueltigVon = new KostenaufteilungID47370_GueltigVon();

      // Components are built before the decimals are read; if jbInit throws, the REPO_ANZAHL
      // lookup is skipped and nachkommaStellen stays 4.
      this.jbInit();

      // Nachkommastellen der Anzahl aus der Tabellenbeschreibung von REPO_ANZAHL
      nachkommaStellen = BusinessObject.getTableDescription(RechnungsPosition.class)
          .getColumn("REPO_ANZAHL").getNumberOfDecimals();
    } catch (Exception e) {
      controller.findAndShowErrorMessage(e);
    }
  }

  public void initDialog() {
  }

  /**
   * Creates every component. Some factory calls receive this panel as third argument and others
   * null. The Rechnungsempfaenger combo and both date fields also get dedicated listener objects
   * built with this panel.
   */
  private void jbInit() throws Exception {
    labelBewohner = GUIFactory.getLabel(resources
        .getString("label.manuelleLeistungsplanung.bewohner"));

    textFieldBewohner = GUIFactory.getFieldText(60, this);
    // Display only; clearAll writes the resident into it.
    textFieldBewohner.setEnabled(false);

    labelRechnungsEmpfaenger = GUIFactory.getLabel(resources
        .getString("label.manuelleLeistungsplanung.RechnungsEmpfaenger"));

    comboboxModelRechnungsEmpfaenger = new RechnungsEmpfaengerComboBoxModel(
        controller);
    comboboxRechnungsEmpfaenger = GUIFactory.getFieldComboBox2(
        comboboxModelRechnungsEmpfaenger, 60, null);
    comboboxRechnungsEmpfaenger.setName("CBX_RECHNUNSEMPFAENGER");
    // The renderer reads iBewohner and erfassungsDatum through getters each time it is used, so
    // later changes to those fields are visible to it.
    comboboxRechnungsEmpfaenger.setPopupRenderer(new RechnungsEmpfangerPopupRenderer());

    comboboxRechnungsEmpfaenger.addActionListener(new ManuelleLeistungserfassungRechnungsempfaengerListener(this));

    labelRechnungAn1 = GUIFactory.getLabel(resources
        .getString("label.manuelleLeistungsplanung.rechnungAn"));

    // Anstatt des Standard-Leistungsträger-Models wird hier das speziell
    // entwickelte Model verwendet
    comboboxModelRechnungAn1 = new SpecialLeistungstraegerComboBoxModel();
    comboboxRechnungAn1 = GUIFactory.getFieldComboBox2(comboboxModelRechnungAn1,
        60, this);
    comboboxRechnungAn1.setName("CBX_LEISTUNGSTRAEGER");

    labelAktuellerPreis = GUIFactory.getLabel(resources
        .getString("label.manuelleLeistungsplanung.aktuellerPreis"));

    numberfieldAktuellerPreis = GUIFactory.getFieldMoney(60, this);
    numberfieldAktuellerPreis.setName("TXT_AktuellerPreis");

    // Shares the price row with the price field, hence the narrower width.
    numberfieldZuzahlungAbwPreis = GUIFactory.getFieldMoney(30, this);

    textfieldWaehrung = GUIFactory.getFieldText(30, this);
    textfieldWaehrung.setEnabled(false);

    labelAnzahlEinheit = GUIFactory.getLabel(resources
        .getString("label.manuelleLeistungsplanung.anzahlEinheit"));

    numberfieldAnzahl = GUIFactory.getFieldNumber(60, this);

    textfieldEinheit = GUIFactory.getFieldText(60, this);
    textfieldEinheit.setEnabled(false);

    labelGueltigVonBis = GUIFactory.getLabel(resources
        .getString("label.manuelleLeistungsplanung.gueltigVonBis"));

    datefieldGueltigVon = GUIFactory.getFieldDateCalendarPanel(60, this);
    datefieldGueltigVon.setName("TXT_DatumVon");

    datefieldGueltigVon.addActionListener(new ManuelleLeistungserfassungGueltigVonListener(this));

    // Unlike the Von field, the Bis field is created with null; its changes arrive only through
    // its own listener.
    datefieldGueltigBis = GUIFactory.getFieldDateCalendarPanel(60, null);
    datefieldGueltigBis.setName("TXT_DatumBis");
    datefieldGueltigBis.addActionListener(new ManuelleLeistungserfassungGueltigBisListener(this));

    labelEinzelnachweis = GUIFactory.getLabel(resources
        .getString("label.manuelleLeistungsplanung.einzelnachweis"));

    checkBoxEinzelnachweis = GUIFactory.getFieldCheckBox(60,
        null, false, null);
  }

  /**
   * Takes the count from the agreed service and the Einheit from its Leistung, then delegates.
   * Despite the throws clause, errors (including a null vLeistung) are shown and not rethrown.
   */
  public void setVereinbarteLeistung(VereinbarteLeistung vLeistung) throws Exception {
    try {
      Double anzahl = null;
      if (vLeistung.getAnzahl() != null) {
          anzahl = vLeistung.getAnzahl();
      }

      Einheit einheit = null;
      if (vLeistung.getLeistung() != null) {
          einheit = vLeistung.getLeistung().getEinheit();
      }

      this.setVereinbarteLeistung(vLeistung, einheit, anzahl);
    } catch (Exception ex) {
      controller.findAndShowErrorMessage(ex);
    }
  }

  /**
   * The order matters: displayLeistung must be set before setBetrag, the enable checks and the
   * label, because all of them read it.
   */
  protected void setVereinbarteLeistung(VereinbarteLeistung vLeistung,
      Einheit einheit, Double anzahl) throws Exception {

    idMemory = vLeistung.getId();
    timestampMemory = vLeistung.getTimestamp();

    if (vLeistung.getLeistung() != null) {
        // Reloads the complete Leistung at the Stichtag. Without a Leistung, displayLeistung keeps
        // whatever it held before.
        displayLeistung = Leistung.getLeistungKomplett(vLeistung.getLeistung().getId(), getStichtag());
    }

    // Runs before the Zuzahlung check below, because that check and setLabelEinzelpreis read the
    // text this call writes into the second field.
    setBetrag(vLeistung.getEinzelpreis(), vLeistung.getZuzahlung(),
        vLeistung.getEinzelpreisPflegekasse());

    // The price is editable only with edit permission, and never for the Verwahrgeld-Ausgleich
    // Leistungstyp.
    numberfieldAktuellerPreis.setEnabled(isEinzelpreisModifyAllowed(iModifyAllowed, displayLeistung));
    numberfieldZuzahlungAbwPreis.setEnabled(iModifyAllowed
        && isZuzahlungAllowedOrHeimleistung(displayLeistung));

    setGgfAnzahlEnabled(einheit);

    setLabelEinzelpreis();

    // A null flag leaves the checkbox at its previous selection.
    if (vLeistung.getIsEinzelnachweisErforderlich() != null) {
        checkBoxEinzelnachweis.setSelected(vLeistung.getIsEinzelnachweisErforderlich().booleanValue());
    }

    // Die Checkbox ist bei einer bestehenden vereinbarten Leistung nicht änderbar.
    checkBoxEinzelnachweis.setEnabled(false);

    // The Rechnungsempfaenger is selected last, after all fields derived from the Leistung are
    // set.
    comboboxRechnungsEmpfaenger.setSelectedItem(vLeistung
        .getRechnungsEmpfaenger());
    comboboxRechnungsEmpfaenger.getDanModel().setSelectedItemOk(true);
  }

  /**
   * Applies one flag to all inputs. Only the Zuzahlung field also needs
   * isZuzahlungAllowedOrHeimleistung; the price, count and checkbox follow modify alone, without
   * the Einheit or Leistungstyp checks setLeistung uses.
   */
  public void setFieldsEnabled(boolean modify) {
    comboboxRechnungsEmpfaenger.setEnabled(modify);
    comboboxRechnungAn1.setEnabled(modify);
    numberfieldAktuellerPreis.setEnabled(modify);
    numberfieldZuzahlungAbwPreis.setEnabled(modify
        && isZuzahlungAllowedOrHeimleistung(displayLeistung));
    numberfieldAnzahl.setEnabled(modify);
    checkBoxEinzelnachweis.setEnabled(modify);

    datefieldGueltigVon.setEnabled(modify);
    datefieldGueltigBis.setEnabled(modify);
  }

  /**
   * While the controller's ignore flag is set, actionPerformed returns at once, so clearing does
   * not mark the dialog as changed. displayLeistung, idMemory and timestampMemory are left
   * untouched.
   */
  public void clearAll() {
    controller.setIgnoreSaveEvents(true);

    comboboxRechnungsEmpfaenger.clearValue();
    comboboxRechnungAn1.clearValue();

    numberfieldAktuellerPreis.setText("");
    numberfieldZuzahlungAbwPreis.setText("");
    textfieldWaehrung.setText("");

    numberfieldAnzahl.setText("");
    textfieldEinheit.setText("");
    checkBoxEinzelnachweis.setSelected(false);

    datefieldGueltigVon.setText("");
    datefieldGueltigBis.setText("");
    textFieldBewohner.setText(iBewohner);

    controller.setIgnoreSaveEvents(false);
  }

  /**
   * Combo changes are dropped while save events are ignored; otherwise they are forwarded to
   * actionPerformed.
   */
  protected void comboboxRechnungsEmpfaenger_ActionPerformed(ActionEvent e) {
    if (controller.ignoreSaveEvents()) {
        return;
    }

    actionPerformed(e);
  }

  /**
   * Wird von beiden Datumsfeldern (gültig von/bis) aufgerufen: belegt die
   * Anzahl neu vor und meldet die Änderung weiter.
   *
   * @param e das auslösende Ereignis
   */
  protected void datefieldGueltigVonBis_ActionPerformed(ActionEvent e) {
    // The count is recomputed before the change is reported, so the following save-button handling
    // already sees the new count.
    vorbelegungAnzahl();
    
    actionPerformed(e);
  }

  public void setGueltigVon(DanDate pdate) {
    datefieldGueltigVon.setPreferredValue(pdate);
  }

  /**
   * A null Einheit leaves the enabled state unchanged. A calculated count is always locked; any
   * other count follows iModifyAllowed.
   */
  protected void setGgfAnzahlEnabled(Einheit einheit) {
    if (einheit == null) {
        return;
    }

    if (einheit.isAnzahlBerechnet()) {
      numberfieldAnzahl.setEnabled(false);
    } else {
      numberfieldAnzahl.setEnabled(iModifyAllowed);
    }
  }

  /**
   * With Einzelnachweis checked, the count is forced to 0 and locked. Otherwise it is derived from
   * the Einheit: TAG and FAKTOR from the date range, JAHR, MONAT and QUARTAL to 1, and any other
   * unit keeps the current text.
   */
  protected void vorbelegungAnzahl() {
    if (checkBoxEinzelnachweis.isSelected()) {
      numberfieldAnzahl.setText("0");
      numberfieldAnzahl.setEnabled(false);
    } else {
      if (displayLeistung == null) {
          return;
      }

      Einheit einheit = displayLeistung.getEinheit();
      // The unit text is written only when getText() returns null; a non-null existing text is
      // kept.
      if (textfieldEinheit.getText() == null) {
          textfieldEinheit.setText(einheit);
      }

      setGgfAnzahlEnabled(einheit);

      if (Einheit.TAG.equals(einheit) || Einheit.FAKTOR.equals(einheit)) {
        DanDate beginn = null;
        DanDate ende = null;
        try {
          // Invalid date input throws DanDateException, which is swallowed here. The count then
          // keeps its previous value, and the dates are checked again later.
          beginn = datefieldGueltigVon.getDate();
          ende = datefieldGueltigBis.getDate();
          // Bei Tag ist es ein Long, bei Faktor ggf. ein Double
          Number number = getAnzahlTagFaktor(beginn, ende, einheit);
          // Dispatches on the boxed type from getAnzahlTagFaktor: Long for a day count, Double for
          // the mandant average, passing nachkommaStellen for both decimal arguments.
          if (number instanceof Long) {
            numberfieldAnzahl.setLongNumber((Long) number);
          } else if (number instanceof Double) {
            numberfieldAnzahl.setDoubleNumber((Double) number, nachkommaStellen, nachkommaStellen);
          }
        } catch (DanDateException e) {
          // Das sind die Checks auf das Datum, die gleich noch auf normalem
          // Wege kommen.
        }
      }

      if (Einheit.JAHR.equals(einheit) || Einheit.MONAT.equals(einheit)
          || Einheit.QUARTAL.equals(einheit)) {
          numberfieldAnzahl.setText("1");
      }
    }
  }

    /**
     * Clamps the range to the booking month: a null or earlier begin becomes the month start, and
     * a null or later end becomes the month end. For example, in a 30-day month with begin on the
     * 10th and no end, the end becomes the 30th and the result is 20 + 1 = 21.
     */
    public Number getAnzahlTagFaktor(DanDate pBeginn, DanDate pEnde, Einheit pEinheit) {
        DanDate beginn = pBeginn;
        DanDate ende = pEnde;

        if (beginn == null
            || erfassungsDatum.getMonatsanfang().isGreaterThan(beginn)) {
            beginn = erfassungsDatum.getMonatsanfang();
        }

        if (ende == null
            || ende.isGreaterThan(erfassungsDatum.getMonatsende())) {
            ende = erfassungsDatum.getMonatsende();
        }

        // Bei Faktor über den ganzen Monat die durchschnittlichen Tage im
        // Monat des Mandanten verwenden, sofern gepflegt
        if (Einheit.FAKTOR.equals(pEinheit)) {
            Double durchschnitt =
                    controller.getCurrentMandant().getDurchschnittlicheTageImMonat();
            // For FAKTOR, the mandant's average days per month replaces the real count only when
            // the range covers the whole month and an average is set. With an average of 30.4, a
            // full 31-day month returns 30.4 instead of 31.
            if (durchschnitt != null
                && beginn.equals(erfassungsDatum.getMonatsanfang())
                && ende.equals(erfassungsDatum.getMonatsende())) {
                return durchschnitt;
            }
        }

        // Wirklich tageweise abrechnen
        int anzahlTage = DanDate.getDifferenzInTagen(ende, beginn) + 1;

        // Boxed as Long so that vorbelegungAnzahl takes its integer branch.
        return new Long(anzahlTage);
    }

  /**
   * A price object supplies only the amount, with no Zuzahlung or Pflegekasse part; a null price
   * clears the price fields.
   */
  protected void setPreis(Preis preis) {
    if (preis != null) {
      setBetrag(preis.getBetrag(), null, null);
    } else {
      setBetrag(null, null, null);
    }
  }

  /**
   * The price field shows amount plus Zuzahlung, which getSaveDetailData subtracts again: amount
   * 100 and Zuzahlung 20 show 120 and are saved as 120 - 20 = 100.
   */
  private void setBetrag(Money pBetrag, Money pZuzahlung, Money pBetragPK) {
    if (pBetrag != null) {
      // Erst löschen, denn Leistung überschreibt.
      numberfieldZuzahlungAbwPreis.clearValue();

      numberfieldAktuellerPreis.setMoney(pBetrag.add(pZuzahlung));
      textfieldWaehrung.setText(pBetrag.getWaehrung().toString());

      // For a Heimkosten-Leistungstyp ohne Eigenanteil, the second field receives the Pflegekasse
      // price instead of the Zuzahlung.
      if (displayLeistung != null && Leistungstyp.isHeimkostenLeistungstypOhneEigenanteil(displayLeistung.getLeistungstyp())) {
        numberfieldZuzahlungAbwPreis.setMoney(pBetragPK);
      } else if (pZuzahlung != null) {
        numberfieldZuzahlungAbwPreis.setMoney(pZuzahlung);
      }

    } else { // Felder allesamt löschen
      numberfieldAktuellerPreis.clearValue();
      numberfieldZuzahlungAbwPreis.clearValue();
      textfieldWaehrung.setText(hauswaehrung.toString());
    }
  }

  /**
   * Uses today when the booking month is the current calendar month (year and month compared), and
   * otherwise the booking date itself. This decides which version of the Leistung is loaded.
   */
  private DanDate getStichtag() throws Exception {
    DanDate systemDatum = Uhr.getTime();
    if (systemDatum.getYear() == erfassungsDatum.getYear()
        && systemDatum.getMonth() == erfassungsDatum.getMonth()) {
        return systemDatum;
    }

    return erfassungsDatum;
  }

  /**
   * Without a Leistung, only the general permission counts; a Verwahrgeld-Ausgleich Leistung
   * always locks the price.
   */
  protected boolean isEinzelpreisModifyAllowed(boolean pModifyAllowed, Leistung pLeistung) {
      if (pLeistung == null) {
          return pModifyAllowed;
      }

      return pModifyAllowed
          && (!Leistungstyp.createTypVerwahrgeldAusgleich()
              .equals(pLeistung.getLeistungstyp()));
  }

  /**
   * A null Leistung clears all fields instead. Otherwise the fields are filled in dependency
   * order: Leistung, unit, Einzelnachweis, dates, price, count, enabling, cost bearer kind and
   * label.
   */
  public void setLeistung(Leistung pLeistung, Bewohner pBewohner) throws Exception {
    if (pLeistung != null) {
      // Vollständige Leistung zum Stichtag holen
      displayLeistung = Leistung.getLeistungKomplett(pLeistung.getId(),
          getStichtag());

      Einheit einheit = displayLeistung.getEinheit();

      // Provisional count; vorbelegungAnzahl below overwrites it for TAG and FAKTOR.
      numberfieldAnzahl.setText("1");
      textfieldEinheit.setText(displayLeistung.getEinheit().toString());
      // Einzelnachweis can be toggled only for units that support it and never in Bewerber mode.
      // It is preselected only if the Leistung also has a Tagespflege Pflegeart and
      // isEinzelnachweis.
      checkBoxEinzelnachweis.setEnabled(einheit.isEinzelnachweisEinheit()
          && (!isBewerber));
      checkBoxEinzelnachweis.setSelected(einheit.isEinzelnachweisEinheit()
          && (!isBewerber) && displayLeistung.getPflegeart() != null
          && displayLeistung.getPflegeart().getIstTagespflege()
          && displayLeistung.isEinzelnachweis());

      datefieldGueltigVon.setEnabled(iModifyAllowed);
      datefieldGueltigBis.setEnabled(iModifyAllowed);

      // The dates must be set before vorbelegungAnzahl, which reads them to count days.
      vorbelegungGueltigVonBis();

      // With a price, setBetrag clears the Zuzahlung field, so in the check below the filled-field
      // clause under an active Kostenaufteilung date is false.
      setPreis(displayLeistung.getAktuellerPreis());

      vorbelegungAnzahl();

      numberfieldAktuellerPreis.setEnabled(isEinzelpreisModifyAllowed(iModifyAllowed, displayLeistung));
      // Evaluated on pLeistung as passed, while the other checks use displayLeistung loaded at the
      // Stichtag. The same result also decides the clearing further down.
      boolean isZuzahlungAllowedOrHeimleistung = isZuzahlungAllowedOrHeimleistung(pLeistung);
      numberfieldZuzahlungAbwPreis.setEnabled(iModifyAllowed && isZuzahlungAllowedOrHeimleistung);

      setGgfAnzahlEnabled(einheit);

      // Every unit other than TAG and FAKTOR ends with count 1, whatever vorbelegungAnzahl wrote
      // before.
      if (!einheit.equals(Einheit.TAG) && !einheit.equals(Einheit.FAKTOR)) {
          numberfieldAnzahl.setText("1");
      }

      // Runs after the count and price, and reads the Rechnungsempfaenger currently selected in
      // its combo.
      setKostentraegerArt(pBewohner);

      if (!isZuzahlungAllowedOrHeimleistung) {
          numberfieldZuzahlungAbwPreis.clearValue();
      }

      setLabelEinzelpreis();

    } else {
      this.clearAll();
    }
  }

  private void setLabelEinzelpreis() {
    // Label mit ".pk" nur bei Heimkosten-Leistungstyp ohne Eigenanteil, wenn
    // keine Kostenaufteilung gilt oder das Feld dazu befüllt ist.
    // Sonst das Label OHNE ".pk".
    if (displayLeistung != null
        && Leistungstyp.isHeimkostenLeistungstypOhneEigenanteil(displayLeistung.getLeistungstyp())
        && (iKostenaufteilungID47370_GueltigVon.getGueltigVon() == null
            || !DanUtil.isEmpty(numberfieldZuzahlungAbwPreis.getText()))) {
      // The trailing ":" appended here is the character requestFieldFocus strips off again.
      labelAktuellerPreis.setText(resources
          .getString("label.manuelleLeistungsplanung.aktuellerPreis.pk") + ":");
    } else {
      labelAktuellerPreis.setText(resources
          .getString("label.manuelleLeistungsplanung.aktuellerPreis") + ":");
    }
  }

  /**
   * Allowed when the Leistung permits a Zuzahlung, when there is no Kostenaufteilung date and the
   * type is Heimkosten ohne Eigenanteil, or when there is such a date and the field already has
   * text. Because of the last case, the result depends on when it is called.
   */
  private boolean isZuzahlungAllowedOrHeimleistung(Leistung pLeistung) {
    if (pLeistung == null) {
        return false;
    }

    return pLeistung.isZuzahlungErlaubt()
        || (iKostenaufteilungID47370_GueltigVon.getGueltigVon() == null
            && Leistungstyp.isHeimkostenLeistungstypOhneEigenanteil(pLeistung.getLeistungstyp()))
        || (iKostenaufteilungID47370_GueltigVon.getGueltigVon() != null
            && !DanUtil.isEmpty(numberfieldZuzahlungAbwPreis.getText()));
  }

  protected void setKostentraegerArt(Bewohner pBewohner) throws Exception {
    if (displayLeistung == null) {
        return;
    }

    // Ggf. Kostenträgerart überschreiben. Dabei anhand der gestellten
    // Information auf den Personentyp schliessen, um so den
    // Leistungsträger besser zu bestimmen.
    KostentraegerArt lKostentraegerart = displayLeistung.getKostentraegerArt();
    // Only a missing or Krankenkasse kind is derived from the recipient; any other kind fixed on
    // the Leistung is used unchanged.
    if (lKostentraegerart == null || lKostentraegerart.equals(KostentraegerArt.createKrankenkasseKostentraegerArt())) {
      lKostentraegerart = this.bestimmeKostentraegerArt(
        comboboxRechnungsEmpfaenger
        , lKostentraegerart
        , pBewohner);
    }
    // Without a derived kind, the user chooses it. A derived kind is shown and locked.
    if (lKostentraegerart == null) {
      comboboxRechnungAn1.setSelectedItem(null);
      // Hier wird benutzerseitig festgelegt.
      comboboxRechnungAn1.setEnabled(iModifyAllowed);
    } else {
      comboboxRechnungAn1.setSelectedItem(lKostentraegerart);
      comboboxRechnungAn1.setEnabled(false);
    }
  }

  public Leistung getDisplayLeistung() {
    return displayLeistung;
  }

  /**
   * The range starts at the first day of the booking month and stays open-ended.
   */
  protected void vorbelegungGueltigVonBis() {
    datefieldGueltigVon.setDate(erfassungsDatum.getMonatsanfang());
    datefieldGueltigBis.setDate(null);
  }

  /**
   * Bestimmt die Kostenträgerart anhand des eingestellten Rechnungsempfängers.
   *
   * @param comboBox Combobox mit dem Rechnungsempfänger
   * @param pLeistungKostentraegerArt Kostenträgerart der Leistung; ist es die
   *          Krankenkasse, wird sie bei einer Kranken-/Pflegekasse direkt übernommen
   * @param pBewohner der Bewohner
   * @return die Kostenträgerart oder null, wenn sie nicht eindeutig ist
   * @throws Exception
   */
  protected KostentraegerArt bestimmeKostentraegerArt(DanComboBox2 comboBox
    , KostentraegerArt pLeistungKostentraegerArt
    , Bewohner pBewohner)
  throws Exception {
    // The Selbstzahler recipient is looked up at the booking date before the selection is checked.
    Person selbstzahlerEmpfaenger = RechnungsempfaengerHistorie.getSelbstzahlerRechnungsempfaenger(
      pBewohner, erfassungsDatum);

    Object selectedItem = comboBox.getSelectedItemFull();
    // With no Person selected, no kind is derived, and the caller leaves the choice to the user.
    if (!(selectedItem instanceof Person)) {
        return null;
    }
    Person eingestellterEmpfaenger = (Person) selectedItem;
    Long personentyp = eingestellterEmpfaenger.getPersonentyp().getDatabaseTag();

    // Selbstzahler dem Selbstzahler gutschreiben.
    if (selbstzahlerEmpfaenger != null
      && DanUtil.equals(eingestellterEmpfaenger.getId(), selbstzahlerEmpfaenger.getId())) {
        return KostentraegerArt.createSelbstzahlerKostentraegerArt();
    }

    // Bewohner wird als SonstigePerson (= Privat) betrachtet.
    else if (personentyp.equals(Person.PTYP_BEWOHNER)) {
        return KostentraegerArt.createSonstigePersonKostentraegerArt();

    }

    // Angehörige, Betreuer und Sonstige ebenfalls als SonstigePerson.
    else if (personentyp.equals(Person.PTYP_BEZUGSPERSON)
      || personentyp.equals(Person.PTYP_BEARBEITER)
      || personentyp.equals(Person.PTYP_BESUCHSDIENST)
      || personentyp.equals(Person.PTYP_MITARBEITER)
      || personentyp.equals(Person.PTYP_PFARRER)
      || personentyp.equals(Person.PTYP_ARZT)) {
      return KostentraegerArt.createSonstigePersonKostentraegerArt();

    } else if (personentyp.equals(Person.PTYP_SOZIALAMT)) {
        return KostentraegerArt.createSozialhilfeKostentraegerArt();

    } else if (personentyp.equals(Person.PTYP_KRANKEN_PFLEGE_KASSE) && KostentraegerArt.createKrankenkasseKostentraegerArt().equals(pLeistungKostentraegerArt)) {
        return KostentraegerArt.createKrankenkasseKostentraegerArt();

    } else if (personentyp.equals(Person.PTYP_KRANKEN_PFLEGE_KASSE)
      || personentyp.equals(Person.PTYP_RENTENSTELLE)) {

      // Reads the resident's cost bearer relations within the booking month. Only kinds from
      // relations whose Kostentraeger is the selected person are kept: Kranken- or Pflegekasse for
      // a Kasse, and Rentenstelle, Sonstige or Inkontinenz for a Rentenstelle.
      ArrayList beziehungen = DanFactory.getStammdatenQueryHandler(
        Application.getInstance().getDanConnection())
        .queryKostentraegerBeziehungen(pBewohner.getId(),
        erfassungsDatum.getMonatsanfang(),
        erfassungsDatum.getMonatsende());

      // Zulässige Kostenträgerarten des eingestellten Empfängers sammeln
      Hashtable zulaessigeArten = new Hashtable(1);

      for (int i = 0; i < beziehungen.size(); i++) {
        KostentraegerBeziehung beziehung = (KostentraegerBeziehung) beziehungen.get(i);
        KostentraegerArt beziehungsArt = beziehung
          .getKostentraegerArt();

        if (beziehung
          .getKostentraeger().getId().equals(
          eingestellterEmpfaenger.getId())) {
          if (personentyp.equals(Person.PTYP_KRANKEN_PFLEGE_KASSE)) {
            if ((beziehungsArt.equals(KostentraegerArt
              .createKrankenkasseKostentraegerArt())
              || beziehungsArt.equals(KostentraegerArt
                .createPflegekasseKostentraegerArt()))
              && !zulaessigeArten.containsKey(beziehungsArt)) {
                zulaessigeArten.put(beziehungsArt, beziehungsArt);
              }

          } else if ((beziehungsArt.equals(KostentraegerArt
            .createRentenstelleKostentraegerArt())
            || beziehungsArt.equals(KostentraegerArt
              .createSonstigeKostentraegerArt()) || beziehungsArt
            .equals(KostentraegerArt
            .createInkontinenzKostentraegerArt()))
            && !zulaessigeArten.containsKey(beziehungsArt)) {
              zulaessigeArten.put(beziehungsArt, beziehungsArt);
            }
        }
      }

      // Exactly one kind is unique and returned.
      if (zulaessigeArten.size() == 1) {
        return (KostentraegerArt) zulaessigeArten.keys().nextElement();
      }

      // With zero or several kinds, the combo is restricted to them (possibly to nothing) and null
      // is returned, so setKostentraegerArt lets the user choose.
      this.setRechnungAn(comboBox, zulaessigeArten);
      return null;

    } else {
      // Any other Personentyp throws, and the exception propagates out of setKostentraegerArt and
      // setLeistung.
      throw new DanException("Für den Personentyp " + personentyp
        + " ist noch keine Behandlung implementiert.");
    }
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    // Events are dropped while either ignore flag is set; otherwise the superclass handles them
    // first and the save button is enabled.
    if (controller.ignoreSaveEvents() || controller.ignoreSaveDetailDataEvents()) {
      return;
    }

    super.actionPerformed(e);

    controller.setSaveDetailDataButtonStatus(true);
  }

  @Override
  public void checkCurrentRegister(Object pData, Object pTransactionParameter) throws Exception {
    super.checkCurrentRegister(pData, pTransactionParameter);

    // The extra check applies only to a Leistung of type §45b SGB XI Betreuungsleistung; every
    // other Leistungstyp passes with the superclass check alone.
    VereinbarteLeistung lVereinbarteLeistung = (VereinbarteLeistung) pData;

    // Plausibilitätsprüfung nach §45b SGB XI
    if (lVereinbarteLeistung != null && lVereinbarteLeistung.getLeistung() != null
        && Leistungstyp.createTypBetreuungsleistung45bSGBXI().equals(lVereinbarteLeistung.getLeistung().getLeistungstyp())) {

      // Budget (bewohnerbezogen, monatsübergreifend) ermitteln
      ArrayList<BewohnerBudget> lBewohnerBudget = BewohnerBudget.query45bForBewohner(iBewohner);
      // With no budget or several budgets, the user is asked. Cancel aborts through
      // DanAbbruchException, and save continues without the budget comparison.
      if (lBewohnerBudget.size() != 1) {
          String lMessage = "Es wurde kein eindeutiges Budget für §45b SGB XI Leistungen gefunden.";
          Object[] options = { AbstractController.SAVE_OPTION, AbstractController.CANCEL_OPTION };
          String lResult = (String)ErrorInfoHandling.showDanMessageBox(
                  new DefaultDanDialogOptions(controller.getBasicWindow(), lMessage, "Hinweis", 2, null
                          , options, options[ 1 ], null));
          if (AbstractController.CANCEL_OPTION.equals(lResult)) {
              throw new DanAbbruchException();
          }
          return;
      }

      // The handler works on the single budget as of the end of the booking month.
      WBBudgetVerlaufHandler lVerlaufHandler = new WBBudgetVerlaufHandler(lBewohnerBudget.get(0), erfassungsDatum.getMonatsende());

      ArrayList<BudgetPosition> lSaveListAnspruchVerfall = lVerlaufHandler.generateSaveListAnspruchVerfall(true);
      
      // The computed positions are saved during this check, before the record itself, and only if
      // the resident has no billing lock.
      if (!lSaveListAnspruchVerfall.isEmpty()) {
        // Nur speichern, wenn keine Abrechnungssperren bestehen
        if (!DatenbankSperre.existsAnyAbrechungsSperren(iBewohner)) {
          TransactionHandler.save(lSaveListAnspruchVerfall);
        }
      }

      // The account history also covers the positions just computed, whether or not they were
      // saved. Its first entry's Kostenstand is the amount compared below, and zero when the
      // history is empty.
      ArrayList<BudgetPosition> lKontoVerlauf = lVerlaufHandler.generateKontoVerlauf(lSaveListAnspruchVerfall, true
        , WBBudgetVerlaufHandler.IGNORE_REPO.IGNORE_ALL);

      Money lKostenstand = Money.createMoneyMitBetragNull();
      if (!lKontoVerlauf.isEmpty()) { 
        lKostenstand = lKontoVerlauf.get(0).getKostenstand();
      }

      Money lEinzelpreis = lVereinbarteLeistung.getEinzelpreis();
                
      // A null Einzelpreis skips the comparison. Equal amounts pass silently. With Kostenstand
      // 125, an Einzelpreis of 100 shows the not-exhausted message and 150 shows the exceed
      // warning, each with 125 inserted.
      if (lEinzelpreis != null) {
          String lMessage = "";
          if (lEinzelpreis.isSmallerThan(lKostenstand)) {
              lMessage = "Sie haben das Budget in Höhe von <Betrag> für diesen Monat nicht ausgeschöpft.";
          } else if (lEinzelpreis.isGreaterThan(lKostenstand)) {
              lMessage = "Achtung, sie stellen mehr in Rechnung, als das Budget in Höhe von <Betrag> für § 45b SGB XI zulässt.";
          } else {
              // Genau identisch
              return;
          }
          
          lMessage = lMessage.replace("<Betrag>", lKostenstand.toString());

          Object[] options = { AbstractController.SAVE_OPTION, AbstractController.CANCEL_OPTION };
          String lResult = (String)ErrorInfoHandling.showDanMessageBox(
                  new DefaultDanDialogOptions(controller.getBasicWindow(), lMessage, "Hinweis", 2, null
                          , options, options[ 1 ], null));

          // The default option options[1] is cancel; choosing it aborts the save.
          if (AbstractController.CANCEL_OPTION.equals(lResult)) {
              throw new DanAbbruchException();
          }
      }
    }
  }

  /**
   * Only the Rechnungsempfaenger combo drives the filter; calls for other combos are ignored. The
   * model only stores the table, and its entries change at its next requeryInternal.
   */
  protected void setRechnungAn(DanComboBox2 pComboBox, Hashtable pZulaessigeArten) {
    if (pComboBox == comboboxRechnungsEmpfaenger) {
        comboboxModelRechnungAn1.setFiltercriterium(pZulaessigeArten);
    }
  }

  /**
   * Stored by reference; it must be set before setLeistung, setVereinbarteLeistung or
   * getSaveDetailData.
   */
  public void setErfassungsDatum(DanDate pDate) {
    erfassungsDatum = pDate;
  }

  /**
   * Always builds a new object from the fields. Errors are shown and null is returned, so callers
   * must handle null.
   */
  public BusinessObject getSaveDetailData() throws Exception {
    try {
      VereinbarteLeistung vLeistung = new VereinbarteLeistung();
      vLeistung.setId(idMemory);
      vLeistung.setTimestamp(timestampMemory);
      vLeistung.setIsBewerber(isBewerber);

      Money zuzahlung = null;
      // In the Heimkosten ohne Eigenanteil case, the second field is saved as the Pflegekasse
      // price and zuzahlung stays null.
      if (displayLeistung != null
          && Leistungstyp.isHeimkostenLeistungstypOhneEigenanteil(displayLeistung.getLeistungstyp())) {
        vLeistung.setEinzelpreisPflegekasse(numberfieldZuzahlungAbwPreis.getMoney());
      } else {
        zuzahlung = numberfieldZuzahlungAbwPreis.getMoney();
        vLeistung.setZuzahlung(zuzahlung);
      }

      // Einzelpreis ohne Zuzahlung speichern
      Money einzelpreis = numberfieldAktuellerPreis.getMoney();
      Money differenz = null;
      if (einzelpreis != null) {
        differenz = einzelpreis.subtract(zuzahlung);
      }
      vLeistung.setEinzelpreis(differenz);

      // For TAG units, or without a Leistung, the count is not stored on the object.
      if (displayLeistung != null && !displayLeistung.getEinheit().equals(Einheit.TAG)) {
        vLeistung.setAnzahl(numberfieldAnzahl.getDoubleNumber());
      }

      vLeistung.setGueltigVon(datefieldGueltigVon.getDate());
      vLeistung.setGueltigBis(datefieldGueltigBis.getDate());
      // Only the month of the booking date is stored as Buchungsmonat.
      vLeistung.setBuchungsmonat(Monat.createMonat(erfassungsDatum.getMonth()));
      vLeistung.setLeistung(displayLeistung);
      vLeistung.setBewohnerId(iBewohner.getId());
      vLeistung.setRechnungsEmpfaenger((Person) comboboxRechnungsEmpfaenger.getPreferredValue());
      vLeistung.setKostentraegerArt((KostentraegerArt) comboboxRechnungAn1.getPreferredValue());

      if (checkBoxEinzelnachweis.isSelected()) {
        vLeistung.setIsEinzelnachweisErforderlich(Boolean.TRUE);
      } else {
        vLeistung.setIsEinzelnachweisErforderlich(Boolean.FALSE);
      }

      // Only Verwahrgeld is marked as an Einnahme; for other types the flag is left unset.
      if (displayLeistung != null && Leistungstyp.createTypVerwahrgeld().equals(displayLeistung.getLeistungstyp())) {
        vLeistung.setIstVerwahrgeldEinnahme(Boolean.TRUE);
      }

      return vLeistung;
    } catch (Exception ex) {
      controller.findAndShowErrorMessage(ex);
      return null;
    }
  }

  /**
   * Maps the column of a validation error to its field and focuses it. It returns that field's
   * label text without its last character; for the price label that character is the ":" set by
   * setLabelEinzelpreis. An unknown column is returned unchanged.
   */
  public String requestFieldFocus(DanFieldValidationException ex) {
    String columnName = ex.getColumnName();

    // Label ohne abschliessendes Zeichen zurückgeben
    if (columnName.equals("VELE_KOSTENTRAEGER")) {
      comboboxRechnungAn1.requestFocus();
      String helper = labelRechnungAn1.getText();
      return helper.substring(0, helper.length() - 1);
    } else if (columnName.equals("VELE_EMPFAENGER_ID")) {
      comboboxRechnungsEmpfaenger.requestFocus();
      String helper = labelRechnungsEmpfaenger.getText();
      return helper.substring(0, helper.length() - 1);
    } else if (columnName.equals("VELE_EINZELPREIS")) {
      numberfieldAktuellerPreis.requestFocus();
      String helper = labelAktuellerPreis.getText();
      return helper.substring(0, helper.length() - 1);
    } else if (columnName.equals("VELE_ZUZAHLUNG") || columnName.equals("VELE_EINZELPREI_PK")) {
      numberfieldZuzahlungAbwPreis.requestFocus();
      String helper = labelAktuellerPreis.getText();
      return helper.substring(0, helper.length() - 1);
    } else if (columnName.equals("VELE_ANZAHL")) {
      numberfieldAnzahl.requestFocus();
      String helper = labelAnzahlEinheit.getText();
      return helper.substring(0, helper.length() - 1);
    } else if (columnName.equals("VELE_GUELTIG_VON")) {
      datefieldGueltigVon.requestFocus();
      String helper = labelGueltigVonBis.getText();
      return helper.substring(0, helper.length() - 1);
    } else if (columnName.equals("VELE_GUELTIG_BIS")) {
      datefieldGueltigBis.requestFocus();
      String helper = labelGueltigVonBis.getText();
      return helper.substring(0, helper.length() - 1);
    }

    return columnName;
  }

  /**
   * Supplies the renderer with the enclosing panel's current resident, booking date and
   * controller.
   */
  protected class RechnungsEmpfangerPopupRenderer extends RechnungsempfaengerComboPopupRenderer {

    public RechnungsEmpfangerPopupRenderer() {
      super(comboboxModelRechnungsEmpfaenger);
    }

    protected Bewohner getBewohner() {
      return iBewohner;
    }

    protected DanDate getSelectedDate() {
      return erfassungsDatum;
    }

    protected BasicController getController() {
      return controller;
    }
  }

  /**
   * Combo model whose entries are exactly the keys of a table set from outside; with no table it
   * stays empty.
   */
  protected class SpecialLeistungstraegerComboBoxModel extends DanMutableComboBoxModel {

    // Nur die zulässigen Eintrage
    private Hashtable kostentraegerArtListe = null;

    public SpecialLeistungstraegerComboBoxModel() {
      super();
    }

    /**
     * Rebuilds from the table's keys, in the order Hashtable enumerates them, before the base
     * requery runs.
     */
    public void requeryInternal() {
      removeAllElements();
      if (kostentraegerArtListe != null) {
        Enumeration keys = kostentraegerArtListe.keys();
        while (keys.hasMoreElements()) {
            addElement(keys.nextElement());
        }
      }

      super.baseRequery();
    }

    /**
     * Stores the reference only; the visible entries change at the next requery.
     */
    public void setFiltercriterium(Hashtable kostentraegerArtListe) {
      this.kostentraegerArtListe = kostentraegerArtListe;
    }

  }

  public boolean isDialogModifyAllowed() {
    return this.controller.isModifyAllowed(1);
  }

    protected VereinbarteLeistung getParamVereinbarteLeistung() {
      // Each accessor accepts the parameter either directly or wrapped in a
      // ManuelleLeistungsDialogParameter, and returns null when it has another type.
      if (iParameter instanceof VereinbarteLeistung) {
        return (VereinbarteLeistung)iParameter;
      }
      return null;
    }

    protected BasicController getParamBasicController() {
      if (iParameter instanceof BasicController) {
        return (BasicController)iParameter;
      }
      if (iParameter instanceof ManuelleLeistungsDialogParameter) {
        return ((ManuelleLeistungsDialogParameter)iParameter).getController();
      }
      return null;
    }

    protected DanDate getParamDanDate() {
      if (iParameter instanceof DanDate) {
        return (DanDate)iParameter;
      }
      if (iParameter instanceof ManuelleLeistungsDialogParameter) {
        return ((ManuelleLeistungsDialogParameter)iParameter).getDatum();
      }
      return null;
    }

    /**
     * The date is editable only for a wrapped parameter that is not marked read-only; every other
     * parameter gives false.
     */
    protected boolean getParamDatumIsEnabled() {
      if (iParameter instanceof ManuelleLeistungsDialogParameter) {
        return !((ManuelleLeistungsDialogParameter)iParameter).isDatumReadonly();
      }
      return false;
    }

}
