/*
 * Swing dialog panel for entering and editing one resident's individually agreed service
 * (VereinbarteLeistung), built on the shared ManuelleLeistungserfassung form. Input is staged:
 * month and first invoice recipient come first, and they unlock and filter the service list.
 * Choosing a service fills price, unit and master data, and decides whether the second-recipient
 * rows act as a cost split, a credit for pass-through items, or a co-payment for the incontinence
 * flat rate. While code fills fields it raises the controller's ignoreSaveEvents flag, and the
 * action handlers return early while that flag is set. On save, getSaveDetailData turns the form
 * back into a VereinbarteLeistung, possibly with a cloned credit or co-payment record attached,
 * and a calling BewohnerZuzahlungController is refreshed afterwards.
 */
package dan.bewegungsdaten.bewohner.dialogs;

import dan.bewegungsdaten.bewohner.BewohnerController;
import dan.bewegungsdaten.bewohner.dialogs.zuzahlung.BewohnerZuzahlungController;
import dan.controlling.AbstractController;
import dan.controlling.DanFactory;
import dan.controlling.basic.BasicController;
import dan.controlling.basic.dialog.BasicInputDialogSaveControl;
import dan.controlling.basic.dialog.DefaultBasicInputDialogSaveControl;
import dan.controlling.systemproperties.customids.CustomID5182;
import dan.database.ColumnNames;
import dan.exceptionHandling.DanException;
import dan.exceptionHandling.DanNumberFormatException;
import dan.exceptionHandling.DanValidationException;
import dan.exceptionHandling.database.DanAbbruchException;
import dan.exceptionHandling.database.DanFieldValidationException;
import dan.gui.DanBorderTiteledPanel;
import dan.gui.DanLabel;
import dan.gui.DanNumberField;
import dan.gui.DanPanel;
import dan.gui.DanProzentField;
import dan.gui.DanTextField;
import dan.gui.DanYesNoOptionGroup;
import dan.gui.GUIFactory;
import dan.gui.comboBox.DanComboBox2;
import dan.gui.filterpanel.DanMonthYearFilterPanel;
import dan.gui.renderer.DanComboPopupRenderer;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.KrankenPflegeKasse;
import dan.stammdaten.businessObjects.Leistung;
import dan.stammdaten.businessObjects.Person;
import dan.stammdaten.businessObjects.RechnungsPosition;
import dan.stammdaten.businessObjects.RechnungsempfaengerHistorie;
import dan.stammdaten.businessObjects.Rentenstelle;
import dan.stammdaten.businessObjects.SozialamtBeziehung;
import dan.stammdaten.businessObjects.TransactionIdentification;
import dan.stammdaten.businessObjects.VereinbarteLeistung;
import dan.stammdaten.businessObjects.Zuzahlungs_Historie;
import dan.stammdaten.shared.LeistungenComboBoxModel;
import dan.stammdaten.shared.RechnungsEmpfaengerComboBoxModel;
import dan.util.DanDate;
import dan.util.Einheit;
import dan.util.KostentraegerArt;
import dan.util.Leistungstyp;
import dan.util.Money;
import dan.util.Prozentsatz;
import dan.util.Uhr;
import dan.util.ZuzahlungsKennzeichen;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.ResourceBundle;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Dialog zur manuellen Leistungserfassung für individuelle Leistungen eines Bewohners
 */
public class BewohnerManuelleLeistungserfassungDialog extends ManuelleLeistungserfassung implements ColumnNames
{

	private DanBorderTiteledPanel panelManuelleLeistungserfassung;
	private DanLabel labelMonatJahr;
	/**
	 * Month selector whose date drives the service filter and the default valid-from date; it
	 * stays disabled until setParameter enables it.
	 */
	private DanMonthYearFilterPanel indivLeistungserfassungDatum;

	/**
	 * Read-only view of the chosen service's master data, refreshed whenever displayLeistung
	 * changes here.
	 */
	private LeistungsstammdatenPanel panelLeistungsstammdaten;

	private DanBorderTiteledPanel panelLeistungen;

	private DanLabel labelLeistungsnummer;
	/**
	 * Holds Leistung objects plus the model's new-entry text item, which is why handlers check
	 * instanceof Leistung before casting.
	 */
	protected DanComboBox2 comboboxLeistungsnummer;

	private DanLabel labelLeistungsbezeichnung;
	private DanTextField textfieldLeistungsbezeichnung;

	private DanLabel labelAnteilEmpf1;
	private DanProzentField prozentFieldAnteilEmpf1;

	private DanLabel labelRechnungsEmpfaenger2;
	private DanComboBox2 comboboxRechnungsEmpfaenger2;

	private DanLabel labelAnteilEmpf2;
	private DanProzentField prozentFieldAnteilEmpf2;

	private DanLabel labelMaxbetragEmpf1;
	private DanNumberField numberfieldMaxbetragEmpf1;
	private DanTextField textfieldWaehrungMaxbetragEmpf1;

	private DanLabel labelMaxbetragEmpf2;
	/**
	 * A text field rather than a number field: it only shows a fixed resource text once recipient
	 * 1 has a maximum amount.
	 */
	private DanTextField textfieldMaxbetragEmpf2;
	private DanTextField textfieldWaehrungMaxbetragEmpf2;

	private DanLabel labelRechnungAn2;
	/**
	 * Cost bearer types offered for recipient 2; setRechnungAn narrows it to the types allowed for
	 * the chosen second recipient.
	 */
	private ManuelleLeistungserfassung.SpecialLeistungstraegerComboBoxModel comboboxModelRechnungAn2;
	private DanComboBox2 comboboxRechnungAn2;

	/**
	 * Kept as a field so changeGGFDurchlaufendePosten can hide the first recipient from the second
	 * list via setDontShowPerson.
	 */
	private RechnungsEmpfaengerComboBoxModel comboboxModelRechnungsEmpfaenger2;

	private DanLabel labelVerwahrgeldBuchung;
	/**
	 * Created only when the system property verwahrgeld.ausgabe is "true"; otherwise it and its
	 * label stay null, so every use checks for null first.
	 */
	private DanYesNoOptionGroup optionGroupVerwahrgeldBuchung;
	
	/**
	 * Credit or co-payment record attached to the shown agreement; on save only its transaction
	 * identification is carried over to the fresh clone. newVereinbarteLeistung resets it to null.
	 */
	private VereinbarteLeistung iGutschrift = null;
	/**
	 * Agreement last shown through setVereinbarteLeistung, the only place it is assigned;
	 * isInkoMitZuzahlung uses it to tell a new entry from an existing one.
	 */
	private VereinbarteLeistung ivLeistung = null;
	
	/**
	 * Sub-panels holding share and maximum for each recipient; both are hidden when the cost-split
	 * feature is active at the entry date.
	 */
	private DanPanel iAnteil1; 
	private DanPanel iAnteil2; 
	/**
	 * Empty spacer placed in grid row 3, the same cell as the recipient-2 label and combo; it is
	 * visible exactly when those are hidden.
	 */
	private DanPanel iPlatzHalterEmpf2Panel; 

	public BewohnerManuelleLeistungserfassungDialog(BasicController pController, ResourceBundle pResources)
	{
		super(pController, pResources);
		// isBewerber and iBewohner must be set before jbInit, which reads isBewerber for the
		// service model and the single-proof checkbox and iBewohner via clearAll paths; build
		// errors are shown by the controller instead of being thrown, so the panel is still
		// created.
		isBewerber = ((BewohnerController) controller).isBewerber();
		iBewohner = (Bewohner) controller.getCurrentBusinessObject();
		try
		{
			jbInit();
		} catch (Exception e)
		{
			controller.findAndShowErrorMessage(e);
		}
	}

	public String getHelpId()
	{
		return "individuelle_leistungserfassung_zus_tzliche_leistungen_planen.htm";
	}

	/**
	 * Erzeugen des Panels mit Auslesen und Setzen der Properties
	 */
	private void jbInit() throws Exception
	{
		// The flag stays raised for the whole build so listeners fired while defaults are written
		// do nothing; it is lowered again as the last step.
		controller.setIgnoreSaveEvents(true);

		labelMonatJahr = GUIFactory.getLabel(resources.getString("label.manuelleLeistungsplanung.monatJahr"));
		indivLeistungserfassungDatum = new DanMonthYearFilterPanel(controller, null);
		indivLeistungserfassungDatum.setName("IndividuelleLeistungserfassung_Datum");
		// Picking a month refilters services and resets the valid-from date through
		// indivLeistungserfassungDatum_ActionPerformed.
		indivLeistungserfassungDatum.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				indivLeistungserfassungDatum_ActionPerformed(e);
			}
		});
		// Date editing is allowed only later, when setParameter reads the dialog parameter.
		indivLeistungserfassungDatum.setEnabled(false);

		panelLeistungsstammdaten = new LeistungsstammdatenPanel(controller, resources);

		labelLeistungsnummer = GUIFactory.getLabel(resources.getString("label.manuelleLeistungsplanung.leistungsnummer"));
		comboboxLeistungsnummer = GUIFactory.getFieldComboBox2(new LeistungenComboBoxModel(controller, false, false, false,
				isBewerber), 60, null);
		comboboxLeistungsnummer.setName("CBX_LEISTUNGSNUMMER");
		// The chosen service is taken over only when the popup closes or is cancelled, not on
		// every highlighted item; a synthetic ActionEvent with id -1 and command comboBoxEdited is
		// passed to the handler. newVereinbarteLeistung fires this close itself after selecting a
		// service in code.
		comboboxLeistungsnummer.addPopupMenuListener(new PopupMenuListener()
		{
			public void popupMenuWillBecomeVisible(PopupMenuEvent pE)
			{

			}

			public void popupMenuWillBecomeInvisible(PopupMenuEvent pE)
			{
				comboboxLeistungsnummer_ActionPerformed(new ActionEvent(comboboxLeistungsnummer,
						-1, "comboBoxEdited"));
			}

			public void popupMenuCanceled(PopupMenuEvent pE)
			{
				popupMenuWillBecomeInvisible(pE);
			}
		});
		comboboxLeistungsnummer.setPopupRenderer(new DanComboPopupRenderer()
		{
			// The model's new-entry text is shown as is; any other item is cast to Leistung and
			// rendered as number, a space and name, e.g. number 4711 with name Friseur gives "4711
			// Friseur".
			protected String getTextForList(Object value)
			{
				String textNeuerfassung = comboboxLeistungsnummer.getDanModel()
						.getTextNeuerfassung();
				if (value.equals(textNeuerfassung))
					return textNeuerfassung;
				Leistung leistung = (Leistung) value;
				return leistung.getNummer() + " " + leistung.getBezeichnung();
			}
		});

		labelLeistungsbezeichnung = GUIFactory.getLabel(resources.getString("label.manuelleLeistungsplanung.leistungsbezeichnung"));
		textfieldLeistungsbezeichnung = GUIFactory.getFieldText(60, this);
		textfieldLeistungsbezeichnung.setText("");

		labelAnteilEmpf1 = GUIFactory.getLabel(resources.getString("label.manuelleLeistungsplanung.anteilEmpf1"));
		// Each change of the first share recomputes the second share as the remainder to 100.
		prozentFieldAnteilEmpf1 = GUIFactory.getFieldProzent(50, new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				prozentFieldAnteilEmpf1_actionPerformed(e);
			}
		});
		prozentFieldAnteilEmpf1.setName("TXT_Anteil_RechnungAn");

		labelMaxbetragEmpf1 = GUIFactory.getLabel(resources.getString("label.manuelleLeistungsplanung.maxbetragEmpf1"));
		numberfieldMaxbetragEmpf1 = GUIFactory.getFieldNumber(60, new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				numberfieldMaxbetragEmpf1_actionPerformed(e);
			}
		});
		numberfieldMaxbetragEmpf1.setName("TXT_MaxBetrag_RechnungAn");

		textfieldWaehrungMaxbetragEmpf1 = GUIFactory.getFieldText(30, this);

		labelMaxbetragEmpf2 = GUIFactory.getLabel(resources.getString("label.manuelleLeistungsplanung.maxbetragEmpf2"));
		textfieldMaxbetragEmpf2 = GUIFactory.getFieldText(60, this);

		textfieldWaehrungMaxbetragEmpf2 = GUIFactory.getFieldText(30, this);

		labelRechnungsEmpfaenger2 = GUIFactory.getLabel(resources
				.getString("label.manuelleLeistungsplanung.RechnungsEmpfaenger2"));
		comboboxModelRechnungsEmpfaenger2 = new RechnungsEmpfaengerComboBoxModel(controller);
		// An empty selection is allowed because a second recipient is optional.
		comboboxModelRechnungsEmpfaenger2.setNullWertErlaubt(true);
		comboboxRechnungsEmpfaenger2 = GUIFactory.getFieldComboBox2(comboboxModelRechnungsEmpfaenger2, 60, new ActionListener()
		{

			public void actionPerformed(ActionEvent e)
			{
				comboboxRechnungsEmpfaenger2_ActionPerformed(e);
			}
		});
		comboboxRechnungsEmpfaenger2.setPopupRenderer(new RechnungsEmpfangerPopupRenderer());
		comboboxRechnungsEmpfaenger2.setName("CBX_RECHNUNGSEMPFAENGER2");

		labelAnteilEmpf2 = GUIFactory.getLabel(resources.getString("label.manuelleLeistungsplanung.anteilEmpf2"));
		prozentFieldAnteilEmpf2 = GUIFactory.getFieldProzent(50, this);

		labelRechnungAn2 = GUIFactory.getLabel(resources.getString("label.manuelleLeistungsplanung.rechnungAn"));
		comboboxModelRechnungAn2 = new SpecialLeistungstraegerComboBoxModel();
		comboboxRechnungAn2 = GUIFactory.getFieldComboBox2(comboboxModelRechnungAn2, 60, this);
		comboboxRechnungAn2.setName("CBX_RECHNUNG_AN2");

		// Recomputes the co-payment whenever the price changes, but only for an incontinence flat
		// rate with co-payment; isInkoMitZuzahlung(false) ignores the cost-split feature date. The
		// co-payment is the price multiplied by the percentage of the resident's
		// Zuzahlungs_Historie valid on the valid-from date, and only if that entry is marked
		// co-payment-liable with a non-zero percentage; otherwise, and for an empty price, the
		// field is cleared.
		numberfieldAktuellerPreis.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent pE)
			{
				if (controller.ignoreSaveEvents())
					return;
				if (isInkoMitZuzahlung(false))
				{
					try
					{
						Money lMoney = numberfieldAktuellerPreis.getMoney();

						if (lMoney == null || lMoney.isNull())
						{
							numberfieldZuzahlungAbwPreis.clearValue();
						}
						else
						{
							DanDate lDate = datefieldGueltigVon.getDate();
							Zuzahlungs_Historie lZuzahlungs_Historie = Zuzahlungs_Historie.queryHistorieDatum(iBewohner,
									lDate);
							if (lZuzahlungs_Historie != null
									&& ZuzahlungsKennzeichen.isZuzahlungspflichtKZ(lZuzahlungs_Historie
											.getZuzahlungsKennzeichen()) && lZuzahlungs_Historie.getProzent() != null
									&& lZuzahlungs_Historie.getProzent().isUngleichNull())
							{
								numberfieldZuzahlungAbwPreis.setMoney(lMoney.multiply(lZuzahlungs_Historie.getProzent()));
							}
							else
							{
								numberfieldZuzahlungAbwPreis.clearValue();
							}
						}
					} catch (Exception lEx)
					{
						controller.findAndShowErrorMessage(lEx);
					}
				}

			}
		});

		numberfieldAktuellerPreis.setText("");

		numberfieldZuzahlungAbwPreis.setText("");
		numberfieldZuzahlungAbwPreis.setName("Betrag_Zuzahlung");

		textfieldWaehrung.setText("");

		numberfieldAnzahl.setText("");

		textfieldEinheit.setText("");

		// The property is compared case-insensitively with "true"; for any other value or none,
		// the Verwahrgeld widgets stay null and grid row 10 is left out.
		String lVerwahrgeld = DanFactory.getSystemProperty("verwahrgeld.ausgabe");
		if (lVerwahrgeld != null && "true".equals(lVerwahrgeld.toLowerCase()))
		{
			labelVerwahrgeldBuchung = GUIFactory
					.getLabel(resources.getString("label.manuelleLeistungsplanung.verwahrgeldBuchung"));
			optionGroupVerwahrgeldBuchung = GUIFactory.getFieldYesNoOptionGroup(60, this);
			optionGroupVerwahrgeldBuchung.setYesButtonLabelText(resources
					.getString("label.manuelleLeistungsplanung.verwahrgeldBuchung.yes"));
			optionGroupVerwahrgeldBuchung
					.setNoButtonLabelText(resources.getString("label.manuelleLeistungsplanung.verwahrgeldBuchung.no"));
		}

		checkBoxEinzelnachweis.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				checkBoxEinzelnachweis_ActionPerformed(e);
			}
		});

		checkBoxEinzelnachweis.setName("checkBoxEinzelnachweis");
		// Applicants cannot request single-item proof.
		if (((BewohnerController) controller).isBewerber())
			checkBoxEinzelnachweis.setEnabled(false);

		datefieldGueltigVon.setText("");
		datefieldGueltigBis.setText("");

		panelLeistungen = GUIFactory.getPanelBorderTiteled(resources.getString("frame.manuelleLeistungsplanung.leistungen"));
		panelLeistungen.setMarginRightColumnNr(2);
		// Grid rows of the service panel run from 0 (first recipient) to 12 (validity dates); row
		// 10 is filled only when the Verwahrgeld option exists.
		panelLeistungen.addToPanel(labelRechnungsEmpfaenger, 0, 0, 1, DanPanel.HORIZONTAL);
		panelLeistungen.addToPanel(comboboxRechnungsEmpfaenger, 1, 0, 2, DanPanel.HORIZONTAL);

		iAnteil1 = GUIFactory.getPanel();
		iAnteil1.setSubPanel();
		iAnteil1.addToPanel(labelAnteilEmpf1, 0, 0, 1, DanPanel.NONE);
		iAnteil1.addToPanel(prozentFieldAnteilEmpf1, 1, 0, 1, DanPanel.HORIZONTAL);
		iAnteil1.addToPanel(labelMaxbetragEmpf1, 2, 0, 1, DanPanel.NONE);
		iAnteil1.addToPanel(numberfieldMaxbetragEmpf1, 3, 0, 1, DanPanel.HORIZONTAL);
		iAnteil1.addToPanel(textfieldWaehrungMaxbetragEmpf1, 4, 0, 1, DanPanel.HORIZONTAL);
		panelLeistungen.addToPanel(iAnteil1, 1, 1, 2, DanPanel.HORIZONTAL);

		panelLeistungen.addToPanel(labelRechnungAn1, 0, 2, 1, DanPanel.HORIZONTAL);
		panelLeistungen.addToPanel(comboboxRechnungAn1, 1, 2, 2, DanPanel.HORIZONTAL);
		
		iPlatzHalterEmpf2Panel = GUIFactory.getPanelSub();
		// Sized to the height of two field rows plus one margin, so hiding the recipient-2 rows
		// does not shrink the grid.
		GUIFactory.setComponentSize(iPlatzHalterEmpf2Panel, 100, GUIFactory.STANDARD_FIELD_HEIGHT * 2 + GUIFactory.getPanelMargin());
		iPlatzHalterEmpf2Panel.setVisible(false);
		panelLeistungen.addToPanel(iPlatzHalterEmpf2Panel, 0, 3, 3, DanPanel.NONE);
		panelLeistungen.addToPanel(labelRechnungsEmpfaenger2, 0, 3, 1, DanPanel.HORIZONTAL);
		panelLeistungen.addToPanel(comboboxRechnungsEmpfaenger2, 1, 3, 2, DanPanel.HORIZONTAL);

		iAnteil2 = GUIFactory.getPanel();
		iAnteil2.setSubPanel();
		iAnteil2.addToPanel(labelAnteilEmpf2, 0, 0, 1, DanPanel.NONE);
		iAnteil2.addToPanel(prozentFieldAnteilEmpf2, 1, 0, 1, DanPanel.HORIZONTAL);
		iAnteil2.addToPanel(labelMaxbetragEmpf2, 2, 0, 1, DanPanel.NONE);
		iAnteil2.addToPanel(textfieldMaxbetragEmpf2, 3, 0, 1, DanPanel.HORIZONTAL);
		iAnteil2.addToPanel(textfieldWaehrungMaxbetragEmpf2, 4, 0, 1, DanPanel.HORIZONTAL);
		panelLeistungen.addToPanel(iAnteil2, 1, 4, 2, DanPanel.HORIZONTAL);

		panelLeistungen.addToPanel(labelRechnungAn2, 0, 5, 1, DanPanel.HORIZONTAL);
		panelLeistungen.addToPanel(comboboxRechnungAn2, 1, 5, 2, DanPanel.HORIZONTAL);

		panelLeistungen.addToPanel(labelLeistungsnummer, 0, 6, 1, DanPanel.HORIZONTAL);
		panelLeistungen.addToPanel(comboboxLeistungsnummer, 1, 6, 2, DanPanel.HORIZONTAL);

		panelLeistungen.addToPanel(labelLeistungsbezeichnung, 0, 7, 1, DanPanel.HORIZONTAL);
		panelLeistungen.addToPanel(textfieldLeistungsbezeichnung, 1, 7, 2, DanPanel.HORIZONTAL);

		// Co-payment amount and currency share one cell to the right of the price field.
		DanPanel panelZuzahlung = GUIFactory.getPanelSub();
		panelZuzahlung.addToPanel(numberfieldZuzahlungAbwPreis, 0, 0, 1, DanPanel.HORIZONTAL);
		panelZuzahlung.addToPanel(textfieldWaehrung, 1, 0, 1, DanPanel.HORIZONTAL);

		panelLeistungen.addToPanel(labelAktuellerPreis, 0, 8, 1, DanPanel.HORIZONTAL);
		panelLeistungen.addToPanel(numberfieldAktuellerPreis, 1, 8, 1, DanPanel.HORIZONTAL);
		panelLeistungen.addToPanel(panelZuzahlung, 2, 8, 1, DanPanel.HORIZONTAL);

		panelLeistungen.addToPanel(labelAnzahlEinheit, 0, 9, 1, DanPanel.HORIZONTAL);
		panelLeistungen.addToPanel(numberfieldAnzahl, 1, 9, 1, DanPanel.HORIZONTAL);
		panelLeistungen.addToPanel(textfieldEinheit, 2, 9, 1, DanPanel.HORIZONTAL);

		if (optionGroupVerwahrgeldBuchung != null)
		{
			panelLeistungen.addToPanel(labelVerwahrgeldBuchung, 0, 10, 1, DanPanel.HORIZONTAL);
			panelLeistungen.addToPanel(optionGroupVerwahrgeldBuchung, 1, 10, 2, DanPanel.HORIZONTAL);
		}

		panelLeistungen.addToPanel(labelEinzelnachweis, 0, 11, 1, DanPanel.HORIZONTAL);
		panelLeistungen.addToPanel(checkBoxEinzelnachweis, 1, 11, 2, DanPanel.HORIZONTAL);

		panelLeistungen.addToPanel(labelGueltigVonBis, 0, 12, 1, DanPanel.HORIZONTAL);
		panelLeistungen.addToPanel(datefieldGueltigVon, 1, 12, 1, DanPanel.HORIZONTAL);
		panelLeistungen.addToPanel(datefieldGueltigBis, 2, 12, 1, DanPanel.HORIZONTAL);

		panelManuelleLeistungserfassung = GUIFactory.getPanelBorderTiteled(resources
				.getString("frame.manuelleLeistungsplanung"));
		panelManuelleLeistungserfassung.setMarginRightColumnNr(3);
		// Month and resident sit in the top rows; the service panel spans columns 0 to 3 and the
		// master-data panel takes column 4 beside it.
		panelManuelleLeistungserfassung.addToPanel(labelMonatJahr, 1, 0, 1, DanPanel.NONE);
		panelManuelleLeistungserfassung.addToPanel(indivLeistungserfassungDatum, 2, 0, 1, DanPanel.NONE);
		panelManuelleLeistungserfassung.addToPanel(labelBewohner, 1, 1, 1, DanPanel.NONE);
		panelManuelleLeistungserfassung.addToPanel(textFieldBewohner, 2, 1, 2, DanPanel.HORIZONTAL);
		panelManuelleLeistungserfassung.addToPanel(panelLeistungen, 0, 2, 4, DanPanel.BOTH);
		panelManuelleLeistungserfassung.addToPanel(panelLeistungsstammdaten, 4, 2, 1, DanPanel.BOTH);

		// Runs before the panel is added to a dialog, when iDialog is still null, so only the
		// field switches are applied.
		updatePanel();

		initDefaultLayout();

		setMargin(0);

		addToPanel(panelManuelleLeistungserfassung, 0, 0, 1, DanPanel.BOTH);
		controller.setIgnoreSaveEvents(false);
	}

	/**
	 * Initialisiert die Grösse und den Titel des Dialoges
	 */
	public void initDialog()
	{
		// Fixed dialog size of 800 by 500 pixels.
		iDialog.setSize(new Dimension(800, 500));
		iDialog.setTitle(resources.getString("dialog.manuelleLeistungsplanung"));
	}

	/**
	 * Speichern mit Schliessen aktiviert
	 */
	public boolean isSaveWithClose()
	{
		// Saving closes the dialog.
		return true;
	}

	/**
	 * Updaten des Dialoges, gibt Funktionsrechte frei
	 */
	public void updatePanel()
	{
		// Only ever disables: with the right to manipulate services the fields keep whatever state
		// the stepwise handlers gave them.
		boolean modify = ((BewohnerController) controller).isLeistungenManipulierenErlaubt();

		if (!modify)
		{
			setFieldsEnabled(modify);
		}

		// Wurde der Dialog schon aufgebaut, müssen die Grundfunktionen (hinzufügen, speichern, entfernen etc.)
		// moduspezifisch gesetzt werden.

		if (iDialog != null)
		{
			// The button panel exists only once the dialog is built, which is why iDialog is
			// checked.
			iDialog.getButtonPanel().updatePanel(modify);
		}
	}

	/**
	 * Setzen der für die Eingabe der Daten notwendigen Felder auf editierbar bzw. nicht editierbar
	 * 
	 * @param modify
	 *            Editieren ermöglichen
	 * 
	 */
	public void setFieldsEnabled(boolean modify)
	{
		// Extends the parent's switch to this dialog's own widgets; the month selector is not
		// touched and follows the date parameter instead.
		super.setFieldsEnabled(modify);
		comboboxRechnungsEmpfaenger2.setEnabled(modify);
		prozentFieldAnteilEmpf1.setEnabled(modify);
		prozentFieldAnteilEmpf2.setEnabled(modify);
		numberfieldMaxbetragEmpf1.setEnabled(modify);
		textfieldMaxbetragEmpf2.setEnabled(modify);
		textfieldWaehrungMaxbetragEmpf1.setEnabled(modify);
		textfieldWaehrungMaxbetragEmpf2.setEnabled(modify);
		comboboxRechnungAn2.setEnabled(modify);
		comboboxLeistungsnummer.setEnabled(modify);
		textfieldLeistungsbezeichnung.setEnabled(modify);
		if (optionGroupVerwahrgeldBuchung != null)
		{
			optionGroupVerwahrgeldBuchung.setEnabled(modify);
		}
	}

	/**
	 * Setzen eines neuen Datensatzes mit notwendigen Vorbelegungen<br>
	 * Übernimmt die Werte einer als Dialog-Parameter mitgegebenen vereinbarten Leistung<br>
	 * <br>
	 */
	public void newVereinbarteLeistung()
	{
		// Forgets the id, timestamp and credit of any previously shown agreement before the form
		// is cleared.
		idMemory = null;
		timestampMemory = null;
		iGutschrift = null;
		clearAll();
		// Only the first recipient stays editable; the other fields are unlocked step by step by
		// the handlers as recipient, service and second recipient are chosen.
		comboboxRechnungsEmpfaenger.setEnabled(true);
		comboboxRechnungsEmpfaenger2.setEnabled(false);
		prozentFieldAnteilEmpf1.setEnabled(false);
		prozentFieldAnteilEmpf2.setEnabled(false);
		numberfieldMaxbetragEmpf1.setEnabled(false);
		textfieldMaxbetragEmpf2.setEnabled(false);
		textfieldWaehrungMaxbetragEmpf1.setEnabled(false);
		textfieldWaehrungMaxbetragEmpf2.setEnabled(false);
		comboboxRechnungAn1.setEnabled(false);
		comboboxRechnungAn2.setEnabled(false);
		comboboxLeistungsnummer.setEnabled(false);
		textfieldLeistungsbezeichnung.setEnabled(false);
		numberfieldAktuellerPreis.setEnabled(false);
		numberfieldZuzahlungAbwPreis.setEnabled(false);
		numberfieldAnzahl.setEnabled(false);
		checkBoxEinzelnachweis.setEnabled(false);

		if (optionGroupVerwahrgeldBuchung != null)
		{
			optionGroupVerwahrgeldBuchung.setEnabled(false);
		}
		datefieldGueltigVon.setEnabled(false);
		datefieldGueltigBis.setEnabled(false);

		updatePanel();

		if (getParamVereinbarteLeistung() != null)
		{
			try
			{
				// The flag is lowered so the selections below run their handlers, which enable and
				// filter the dependent fields just as a user selection would.
				controller.setIgnoreSaveEvents(false);
				// The agreement's valid-from date becomes the entry date first, which sets the
				// month and may hide the recipient-2 rows before recipient and service are chosen.
				VereinbarteLeistung lVereinbarteLeistung = getParamVereinbarteLeistung();
				/*
				 * der Rechnungsempfänger wird vor der Leistung gesetzt
				 */
				setErfassungsdatum(lVereinbarteLeistung.getGueltigVon());
				comboboxRechnungsEmpfaenger.setSelectedItem(lVereinbarteLeistung.getRechnungsEmpfaenger());
				comboboxLeistungsnummer.setSelectedItem(lVereinbarteLeistung.getLeistung());
				// die Auswahl der Leistung wird hier ausgelöst, weil sie nicht über das Popup erfolgt ist
				comboboxLeistungsnummer.firePopupMenuWillBecomeInvisible();
				// Name and price are written after the service so they replace the defaults that
				// setLeistung filled in from the service.
				textfieldLeistungsbezeichnung.setText(lVereinbarteLeistung.getBezeichnung());
				numberfieldAktuellerPreis.setMoney(lVereinbarteLeistung.getEinzelpreis());
				datefieldGueltigVon.setDate(lVereinbarteLeistung.getGueltigVon());
			} catch (Exception lEx)
			{
				controller.findAndShowErrorMessage(lEx);
			}

		}
	}

	/**
	 * Setzen der Felder mit den Daten einer vereinbarten Leistung<br>
	 * <br>
	 * 
	 * @param position
	 *            Leistungsposition
	 * @param erfasstDatum
	 *            Erfassungsdatum
	 */
	private void setVereinbarteLeistung(RechnungsPosition position, DanDate erfasstDatum)
	{
		// A null position falls back to a blank new entry and returns without touching the flag.
		if (position == null)
		{
			newVereinbarteLeistung();
			return;
		}
		controller.setIgnoreSaveEvents(true);

		// clearAll lowers the ignore flag again on return, so the filling that follows runs with
		// handlers active.
		clearAll();
		setErfassungsdatum(erfasstDatum);

		prozentFieldAnteilEmpf2.setEnabled(false);
		textfieldMaxbetragEmpf2.setEnabled(false);

		textfieldWaehrungMaxbetragEmpf1.setEnabled(false);
		textfieldWaehrungMaxbetragEmpf2.setEnabled(false);

		try
		{
			VereinbarteLeistung vLeistung = position.getVereinbarteLeistung();
			Einheit einheit = position.getEinheit();
			Double anzahl = position.getAnzahl();

			// For a split with a maximum for recipient 1 and a unit whose count is not computed,
			// the agreement's count replaces the position's, e.g. position count 3 and agreement
			// count 1 show 1.
			if (vLeistung.getZweitenRechnungsEmpfaenger() != null
					&& vLeistung.getMaxbetragErsterRechnungsempfaenger() != null)
			{
				if (!einheit.isAnzahlBerechnet())
				{
					// bei nicht berechneter Anzahl gilt die Anzahl der vereinbarten Leistung
					anzahl = vLeistung.getAnzahl();
				}
			}

			setVereinbarteLeistung(vLeistung, einheit, anzahl);
			datefieldGueltigVon.setEnabled(true);
			if (optionGroupVerwahrgeldBuchung != null)
			{
				// The Verwahrgeld choice is editable only for a Verwahrgeld-type service and only
				// when modification is allowed.
				optionGroupVerwahrgeldBuchung.setEnabled(iModifyAllowed
						&& Leistungstyp.createTypVerwahrgeld().equals(displayLeistung.getLeistungstyp()));
			}
		} catch (Exception ex)
		{
			controller.findAndShowErrorMessage(ex);
		}

		updatePanel();
		controller.setIgnoreSaveEvents(false);
	}

	/**
	 * Wird von setVereinbarteLeistung aufgereufen und setzt die Werte im überschriebenen Parent und
	 * hier nur die speziellen Felder.<br>
	 * <br>
	 * 
	 * @param vLeistung
	 *            Vereinbarte Leistung
	 * @param einheit
	 *            Die Einheit
	 * @param anzahl
	 *            Die Anzahl
	 */
	protected void setVereinbarteLeistung(VereinbarteLeistung vLeistung, Einheit einheit, Double anzahl)
			throws Exception
	{
		// The parent fills the shared fields first; the code below reads displayLeistung for the
		// service combo, the master data and the type checks.
		super.setVereinbarteLeistung(vLeistung, einheit, anzahl);
		// Stored before the checks below because isInkoMitZuzahlung and disableGGFMaxBetragFuer45b
		// read it.
		ivLeistung = vLeistung;

		iGutschrift = vLeistung.getGutschrift();

		textFieldBewohner.setText(controller.getCurrentBusinessObject());
		// An existing agreement keeps its first recipient.
		comboboxRechnungsEmpfaenger.setEnabled(false);

		// Share and maximum for recipient 1 only make sense with a second recipient, and even then
		// only with the modify right.
		if (vLeistung.getZweitenRechnungsEmpfaenger() != null)
		{
			prozentFieldAnteilEmpf1.setEnabled(iModifyAllowed);
			numberfieldMaxbetragEmpf1.setEnabled(iModifyAllowed);
		}
		else
		{
			prozentFieldAnteilEmpf1.setEnabled(false);
			numberfieldMaxbetragEmpf1.setEnabled(false);
		}

		// Runs after the share fields were enabled, so for 45b, pass-through or co-payment
		// services it clears and disables them again; false means labels and visibility are set
		// without prefilling recipient 2.
		disableGGFMaxBetragFuer45b();
		changeGGFDurchlaufendePosten(false);
		
		// Leistungsnummer
		comboboxLeistungsnummer.setSelectedItem(displayLeistung);
		comboboxLeistungsnummer.setEnabled(false);
		textfieldLeistungsbezeichnung.setText(vLeistung.getBezeichnung());
		textfieldLeistungsbezeichnung.setName("TXT_Leistungsbezeichnung");
		panelLeistungsstammdaten.setLeistung(displayLeistung);
		numberfieldMaxbetragEmpf1.setMoney(vLeistung.getMaxbetragErsterRechnungsempfaenger());
		if (optionGroupVerwahrgeldBuchung != null)
		{
			optionGroupVerwahrgeldBuchung.setValue(vLeistung.getIstVerwahrgeldEinnahme());
		}

		// Leistungsempfänger
		prozentFieldAnteilEmpf1.setProzentsatz(vLeistung.getAnteilErsterRechnungsempfaenger());

		// An ordinary split shows the agreement's own second recipient and cost bearer type;
		// pass-through or co-payment services show the attached credit's recipient and type
		// instead, or empty boxes when there is no credit.
		if (!isDurchlaufendePosten() && !isInkoMitZuzahlung(true))
		{
			// Leistungsempfänger2
			comboboxRechnungsEmpfaenger2.setSelectedItem(vLeistung.getZweitenRechnungsEmpfaenger());
			comboboxRechnungAn2.setSelectedItem(vLeistung.getKostentraegerArtZweiterRechnungsempfaenger());
		}
		else
		{
			VereinbarteLeistung lGutschrift = vLeistung.getGutschrift();
			if (lGutschrift != null)
			{
				comboboxRechnungsEmpfaenger2.setSelectedItem(lGutschrift.getRechnungsEmpfaenger());
				comboboxRechnungAn2.setSelectedItem(lGutschrift.getKostentraegerArt());
			}
			else
			{
				comboboxRechnungsEmpfaenger2.setSelectedItem(null);
				comboboxRechnungAn2.setSelectedItem(null);
			}
		}
		comboboxRechnungsEmpfaenger2.setEnabled(false);

		prozentFieldAnteilEmpf2.setProzentsatz(vLeistung.getAnteilZweiterRechnungsempfaenger());
		comboboxRechnungAn2.setEnabled(false);

		// optionale Daten
		datefieldGueltigVon.setDate(vLeistung.getGueltigVon());
		datefieldGueltigBis.setDate(vLeistung.getGueltigBis());

		// ParentDaten!!!
		comboboxRechnungAn1.setSelectedItem(vLeistung.getKostentraegerArt());
		comboboxRechnungAn1.setEnabled(false);
		textfieldEinheit.setText(einheit);
		numberfieldAnzahl.setDoubleNumber(anzahl, nachkommaStellen, nachkommaStellen);
	}

	/**
	 * Löscht alle Felder und setzt einige panelbasierte Objekte auf Default, nutzt das Parent<br>
	 * <br>
	 */
	public void clearAll()
	{
		// The parent's fields are cleared first; the flag is then raised for this dialog's fields
		// and is false on return whatever its value on entry.
		super.clearAll();
		controller.setIgnoreSaveEvents(true);

		indivLeistungserfassungDatum.clearValue();

		comboboxLeistungsnummer.clearValue();

		textfieldLeistungsbezeichnung.setText("");

		comboboxRechnungsEmpfaenger.clearValue();
		comboboxRechnungsEmpfaenger2.clearValue();

		prozentFieldAnteilEmpf1.setText("");
		prozentFieldAnteilEmpf2.setText("");

		comboboxRechnungAn1.clearValue();
		comboboxRechnungAn2.clearValue();

		numberfieldAktuellerPreis.setText("");
		numberfieldZuzahlungAbwPreis.setText("");
		textfieldWaehrung.setText("");

		numberfieldMaxbetragEmpf1.setText("");
		textfieldMaxbetragEmpf2.setText("");
		textfieldWaehrungMaxbetragEmpf1.setText("");
		textfieldWaehrungMaxbetragEmpf2.setText("");

		numberfieldAnzahl.setText("");

		textfieldEinheit.setText("");

		checkBoxEinzelnachweis.setSelected(false);

		if (optionGroupVerwahrgeldBuchung != null)
		{
			optionGroupVerwahrgeldBuchung.clearOptions();
		}

		datefieldGueltigVon.setText("");
		datefieldGueltigBis.setText("");

		// The resident field is refilled right away so it does not stay empty after clearing.
		textFieldBewohner.setText(iBewohner);
		
		controller.setIgnoreSaveEvents(false);
	}

	/**
	 * Detailwerte aus der Oberfläche auslesen und als Parent Businessobject zurückliefern, hier wird nur
	 * das zu Speichernde Parent-Objekt gesetzt<br>
	 * <br>
	 * 
	 * @return Übergebenes Detail Businessobjekt
	 */
	public BusinessObject getSaveDetailData() throws Exception
	{
		VereinbarteLeistung vLeistung = (VereinbarteLeistung) super.getSaveDetailData();

		// A null from the parent is passed on unchanged, and no checks below run.
		if (vLeistung == null)
			return null;

		// Einzelnachweis ist nicht erlaubt, wenn Kostenstelle oder Kostenart aus dem Zimmer kommen
		if (vLeistung.getIsEinzelnachweisErforderlich() && (vLeistung.getLeistung().getKostenstelleAusZimmerNehmen()
				|| vLeistung.getLeistung().getKostenartAusZimmerNehmen()))
		{
			throw new DanValidationException(vLeistung.getLeistung().getFehlermeldungKostenstelleArtENW());
		}
		/*
		 * Einzelleistungen Stammdaten
		 */
		vLeistung.setBezeichnung(textfieldLeistungsbezeichnung.getText());
		vLeistung.setMaxbetragErsterRechnungsempfaenger(numberfieldMaxbetragEmpf1.getMoney());
		// Without the Verwahrgeld option every agreement is stored as Verwahrgeld income with
		// TRUE.
		if (optionGroupVerwahrgeldBuchung != null)
		{
			vLeistung.setIstVerwahrgeldEinnahme(optionGroupVerwahrgeldBuchung.getValue());
		}
		else
		{
			vLeistung.setIstVerwahrgeldEinnahme(Boolean.TRUE);
		}
		// Three cases: an ordinary split stores recipient 2, both shares and its cost bearer type
		// on the agreement itself; pass-through or co-payment with a recipient 2 builds a separate
		// credit record; co-payment without recipient 2 but with a non-zero co-payment asks for
		// confirmation.
		if (!isDurchlaufendePosten() && !isInkoMitZuzahlung(true))
		{
			vLeistung.setZweitenRechnungsEmpfaenger((Person) comboboxRechnungsEmpfaenger2.getPreferredValue());
			vLeistung.setAnteilErsterRechnungsempfaenger(prozentFieldAnteilEmpf1.getProzentsatz());
			vLeistung.setAnteilZweiterRechnungsempfaenger(prozentFieldAnteilEmpf2.getProzentsatz());
			vLeistung
					.setKostentraegerArtZweiterRechnungsempfaenger((KostentraegerArt) comboboxRechnungAn2.getPreferredValue());
		}
		else if (comboboxRechnungsEmpfaenger2.getPreferredValue() != null)
		{
			// The credit is rebuilt as a fresh clone on each save; only the transaction
			// identification of the credit loaded earlier survives, or null for a first credit.
			VereinbarteLeistung lGutschrift = iGutschrift;
			TransactionIdentification lID = null;
			if (lGutschrift != null)
			{
				lID = lGutschrift.getTransactionIdentification();
			}
			lGutschrift = (VereinbarteLeistung) vLeistung.clone();
			// The clone would otherwise carry the agreement's own credit link, so it is cleared.
			lGutschrift.setGutschrift(null);
			lGutschrift.setTransactionIdentification(lID);

			if (isDurchlaufendePosten())
			{
				if (lGutschrift.getEinzelpreis() != null)
				{
					// For pass-through items the credit carries the negated price, e.g. 120.00
					// becomes -120.00; a null price stays null.
					lGutschrift.setEinzelpreis(lGutschrift.getEinzelpreis().negate());
				}
			}
			else if (isInkoMitZuzahlung(true))
			{
				lGutschrift.changeToZuzahlung();
			}
			lGutschrift.setRechnungsEmpfaenger((Person) comboboxRechnungsEmpfaenger2.getPreferredValue());
			lGutschrift.setKostentraegerArt((KostentraegerArt) comboboxRechnungAn2.getPreferredValue());

			vLeistung.setGutschrift(lGutschrift);
		}
		else if (isInkoMitZuzahlung(true) && vLeistung.getZuzahlung() != null
				&& !vLeistung.getZuzahlung().isNull())
		{
			// Cancel aborts the save with DanAbbruchException; OK saves the agreement without a
			// co-payment recipient.
			if (AbstractController.CANCEL_OPTION
					.equals(controller.showOkCancelMessageBox(
							"Im Feld \"Zuzahlung an\" ist nichts eingetragen.", "Hinweis")))
			{
				throw new DanAbbruchException();
			}
		}

		return vLeistung;
	}

	private void setErfassungsdatum(DanDate date)
	{
		// Keeps month selector, the parent's entry date and the recipient-2 visibility in step for
		// one date.
		indivLeistungserfassungDatum.setDate(date);
		super.setErfassungsDatum(date);
		changeEmpf2Visible(date);
	}

	private void changeEmpf2Visible(DanDate date)
	{
		// Only hides: when the cost-split feature is active at the date, both share rows and the
		// recipient-2 rows disappear; at an earlier date nothing changes, so rows hidden before
		// stay hidden.
		try
		{
			if (iKostenaufteilungID47370_GueltigVon.isActive(date))
			{
				iAnteil1.setVisible(false); 
				iAnteil2.setVisible(false); 
				changeEmpf2Visible(false);
			}
		} catch (Exception lEx)
		{
			controller.findAndShowErrorMessage(lEx);
		}

	}

	private void changeEmpf2Visible(boolean pVisible)
	{
		// The spacer is switched opposite to the recipient-2 widgets so the grid keeps its height.
		labelRechnungsEmpfaenger2.setVisible(pVisible);
		comboboxRechnungsEmpfaenger2.setVisible(pVisible);
		labelRechnungAn2.setVisible(pVisible);
		comboboxRechnungAn2.setVisible(pVisible);
		iPlatzHalterEmpf2Panel.setVisible(!pVisible);
	}

	/**
	 * Wird nach Speicherung in der Datenbank durch ValidationExceptions aufgerufen<br>
	 * Nutzt die Funktion des Parents und ergänzt lokale Felder<br>
	 * Legt das Eingabefeld entsprechend dem aufgetretenen Fehler in den Fokus<br>
	 * <br>
	 * 
	 * @param ex
	 *            Die abgefangene Exception
	 * @return Der von uns eingetragene Labeltext
	 */
	public String requestFieldFocus(DanFieldValidationException ex)
	{
		// The parent handles its own columns first; a result that is not the same String instance
		// as the exception's column name is returned unchanged.
		String columnName = super.requestFieldFocus(ex);

		// Leistungsfelder
		if (columnName != ex.getColumnName())
			return columnName;

		// Each VELE_ column known here is mapped to its widget, which gets the focus, and the
		// label text is returned minus its last character, e.g. a label ending in ":" loses the
		// colon. Unknown columns come back as given.
		if (columnName.equals("VELE_LEIS_ID"))
		{
			comboboxLeistungsnummer.requestFocus();
			String helper = labelLeistungsnummer.getText();
			return helper.substring(0, helper.length() - 1);
		}
		if (columnName.equals("VELE_TEXT"))
		{
			textfieldLeistungsbezeichnung.requestFocus();
			String helper = labelLeistungsbezeichnung.getText();
			return helper.substring(0, helper.length() - 1);
		}
		if (columnName.equals("VELE_KOSTENTRAEG2"))
		{
			comboboxRechnungAn2.requestFocus();
			String helper = labelRechnungAn2.getText();
			return helper.substring(0, helper.length() - 1);
		}
		if (columnName.equals("VELE_PROZENT_EMPF1"))
		{
			prozentFieldAnteilEmpf1.requestFocus();
			String helper = labelAnteilEmpf1.getText();
			return helper.substring(0, helper.length() - 1);
		}
		if (columnName.equals("VELE_PROZENT_EMPF2"))
		{
			prozentFieldAnteilEmpf2.requestFocus();
			String helper = labelAnteilEmpf2.getText();
			return helper.substring(0, helper.length() - 1);
		}
		if (columnName.equals("VELE_MAXBETRAG1"))
		{
			numberfieldMaxbetragEmpf1.requestFocus();
			String helper = labelMaxbetragEmpf1.getText();
			return helper.substring(0, helper.length() - 1);
		}
		if (columnName.equals("VELE_EMPF2_ID"))
		{
			comboboxRechnungsEmpfaenger2.requestFocus();
			String helper = labelRechnungsEmpfaenger2.getText();
			return helper.substring(0, helper.length() - 1);
		}
		// The Verwahrgeld column is handled only when that row exists.
		if (columnName.equals("VELE_EINNAHME_KZ") && optionGroupVerwahrgeldBuchung != null)
		{
			optionGroupVerwahrgeldBuchung.requestFocus();
			String helper = labelVerwahrgeldBuchung.getText();
			return helper.substring(0, helper.length() - 1);
		}

		return columnName;
	}

	/**
	 * Löst auf die Checkbox Einzelnachweis das Vorbelegen der Anzahl aus
	 * 
	 * @param e Event
	 */
	protected void checkBoxEinzelnachweis_ActionPerformed(ActionEvent e)
	{
		// The count prefill happens only for user clicks, not while the flag is raised.
		if (controller.ignoreSaveEvents())
			return;
		vorbelegungAnzahl();
		actionPerformed(e);
	}

	/**
	 * Reagiert auf die Auswahl des Rechnungsempfängers, gibt die Leistungsnummer frei und setzt deren
	 * Filterkriterien<br>
	 * <br>
	 * 
	 * @param e
	 *            Überabenes Event
	 */
	protected void comboboxRechnungsEmpfaenger_ActionPerformed(ActionEvent e)
	{
		if (controller.ignoreSaveEvents())
			return;
		// After the parent's handling the service list is unlocked and refiltered for the newly
		// chosen recipient.
		super.comboboxRechnungsEmpfaenger_ActionPerformed(e);

		comboboxLeistungsnummer.setEnabled(iModifyAllowed);
		setLeistungsFiltercriterium();
	}

	/**
	 * Übernimmt die gewählte Leistung (Preis, Anzahl, Einheit, Rechnung an, Stammdaten) über setLeistung<br>
	 * <br>
	 * 
	 * @param e
	 *            Überabenes Event
	 */
	protected void comboboxLeistungsnummer_ActionPerformed(ActionEvent e)
	{
		// Programmatic changes and the new-entry text item are ignored, so only a real Leistung
		// selection is applied.
		if (controller.ignoreSaveEvents() || !(comboboxLeistungsnummer.getSelectedItemFull() instanceof Leistung))
			return;
		try
		{
			setLeistung((Leistung) comboboxLeistungsnummer.getSelectedItemFull(), iBewohner);
			// With a service chosen the second recipient can be picked; the name is editable only
			// if the service allows text changes.
			comboboxRechnungsEmpfaenger2.setEnabled(iModifyAllowed);
			textfieldLeistungsbezeichnung.setText(displayLeistung.getBezeichnung());
			textfieldLeistungsbezeichnung.setEnabled(iModifyAllowed && displayLeistung.getTextAenderbar());
			panelLeistungsstammdaten.setLeistung(displayLeistung);
			if (optionGroupVerwahrgeldBuchung != null)
			{
				optionGroupVerwahrgeldBuchung.setEnabled(iModifyAllowed
						&& Leistungstyp.createTypVerwahrgeld().equals(displayLeistung.getLeistungstyp()));
			}
		} catch (Exception ex)
		{
			controller.findAndShowErrorMessage(ex);
		}
		// The generic action handling runs even when taking over the service failed.
		actionPerformed(e);
	}

	private void setLeistungsFiltercriterium()
	{
		// Nothing is filtered until a first recipient is chosen; the filter then uses resident id,
		// the first day of the selected month, the recipient's person type tag, an optional type
		// list and whether the cost-split feature is active at the entry date.
		Long bewohnerId = controller.getCurrentBusinessObject().getId();
		try
		{
			Person empfaenger = (Person) comboboxRechnungsEmpfaenger.getPreferredValue();
			if (empfaenger != null)
			{
				ArrayList<Leistungstyp> lTypenList = null;
				LeistungenComboBoxModel lLeistungenComboBoxModel = ((LeistungenComboBoxModel) this.comboboxLeistungsnummer
						.getDanModel());
				// When opened from the co-payment controller, only incontinence flat rates are
				// offered and care type is honoured; for any other caller the type list stays
				// null.
				if (this.getParamBasicController() instanceof BewohnerZuzahlungController)
				{
					lTypenList = Stream.of(Leistungstyp.createTypInkontinenzpauschale()).collect(
							Collectors.toCollection(ArrayList::new));
					lLeistungenComboBoxModel.setPflegeartBeachten(true);
				}

				lLeistungenComboBoxModel.setFiltercriterium(bewohnerId, this.indivLeistungserfassungDatum.getDate()
						.getDayOfMonthFirst(), empfaenger.getPersonentyp().getDatabaseTag(),
						lTypenList, this.iKostenaufteilungID47370_GueltigVon.isActive(erfassungsDatum));
			}
		} catch (DanException ex)
		{
			controller.findAndShowErrorMessage(ex);
		}
	}

	/**
	 * Setzt durch Auswahl des zweiten Rechnungsempfängers die Berechtigungen<br>
	 * für die Prozentsatzerfassung, der Maximalbetragserfassung <br>
	 * und den Leistungsträger neu, nutzt das Parent für Vorbelegungen<br>
	 * <br>
	 * 
	 * @param e
	 *            Überabenes Event
	 */
	protected void comboboxRechnungsEmpfaenger2_ActionPerformed(ActionEvent e)
	{
		if (controller.ignoreSaveEvents())
			return;

		// Choosing or clearing a second recipient locks the service choice.
		comboboxLeistungsnummer.setEnabled(false);

		if (comboboxRechnungsEmpfaenger2.getSelectedItemFull() != null)
		{
			// Shares and maximum open up here, but disableGGFMaxBetragFuer45b may close them again
			// right after.
			prozentFieldAnteilEmpf1.setEnabled(iModifyAllowed);
			numberfieldMaxbetragEmpf1.setEnabled(iModifyAllowed);

			disableGGFMaxBetragFuer45b();
			
			// The service's own cost bearer type is used unless it is null or health insurance;
			// then it is derived from recipient 2 and the resident, and a failed derivation keeps
			// the service's value.
			KostentraegerArt kostentraegerArt = displayLeistung.getKostentraegerArt();
			if (kostentraegerArt == null
					|| kostentraegerArt.equals(KostentraegerArt.createKrankenkasseKostentraegerArt()))
			{
				try
				{
					kostentraegerArt = bestimmeKostentraegerArt(comboboxRechnungsEmpfaenger2, kostentraegerArt,
							(Bewohner) controller.getCurrentBusinessObject());
				} catch (Exception ex)
				{
					controller.findAndShowErrorMessage(ex);
				}
			}

			// With no type known the user must pick one; a known type is selected and then the box
			// is made read-only and disabled.
			if (kostentraegerArt == null)
			{
				comboboxRechnungAn2.setSelectedItem(null);
				comboboxRechnungAn2.setEnabled(iModifyAllowed);
			}
			else
			{
				comboboxRechnungAn2.setEditable(true);
				comboboxRechnungAn2.setSelectedItem(kostentraegerArt);
				comboboxRechnungAn2.setEditable(false);
				comboboxRechnungAn2.setEnabled(false);
			}
		}
		else
		{
			// Without a second recipient there is nothing to split, so share and maximum for
			// recipient 1 are switched off.
			prozentFieldAnteilEmpf1.setEnabled(false);
			numberfieldMaxbetragEmpf1.setEnabled(false);
		}

		actionPerformed(e);
	}

	/**
	 * Es wird das Model entsprechend den zulässigen Leistungsträgern/Versicherungsarten gesetzt<br>
	 * <br>
	 * 
	 * @param pComboBox
	 *            Combobox, die behandelt werden muss
	 * @param pZulaessigeArten
	 *            Zulassungstabelle
	 */
	protected void setRechnungAn(DanComboBox2 pComboBox, Hashtable pZulaessigeArten)
	{
		// The parent handles every box; only the recipient-2 box additionally feeds its allowed
		// types into the recipient-2 cost bearer model.
		super.setRechnungAn(pComboBox, pZulaessigeArten);

		if (pComboBox == comboboxRechnungsEmpfaenger2)
		{
			comboboxModelRechnungAn2.setFiltercriterium(pZulaessigeArten);
		}
	}

	/**
	 * Handelt die Eingabe des ersten Kostenempfangs-Prozentsatzes ab und belegt den Anteil<br>
	 * des zweiten Empfängers mit dem Rest auf 100 vor<br>
	 * <br>
	 * 
	 * @param e
	 *            Überabenes Event
	 */
	public void prozentFieldAnteilEmpf1_actionPerformed(ActionEvent e)
	{
		// Share 2 is the remainder to 100, e.g. 30 gives 70 and 12.5 gives 87.5; unreadable input
		// shows an error and clears share 2.
		Prozentsatz anteil1 = null;
		try
		{
			anteil1 = prozentFieldAnteilEmpf1.getProzentsatz();
		} catch (DanNumberFormatException ex)
		{
			controller.findAndShowErrorMessage(ex);
		}

		if (anteil1 != null)
		{
			double anteil2 = 100 - anteil1.getSatz();
			prozentFieldAnteilEmpf2.setProzentsatz(new Prozentsatz(new Double(anteil2)));
		}
		else
		{
			prozentFieldAnteilEmpf2.setText("");
		}

		actionPerformed(e);
	}

	/**
	 * Handelt die Eingabe des ersten Kostenempfangs-Maxbetragfeldes ab und setzt die abhängigen<br>
	 * Anzeigefelder<br>
	 * <br>
	 * 
	 * @param e
	 *            Überabenes Event
	 */
	protected void numberfieldMaxbetragEmpf1_actionPerformed(ActionEvent e)
	{
		// A readable maximum for recipient 1 shows the fixed recipient-2 text and the house
		// currency on both rows; when getMoney yields null these three fields are cleared.
		Money maxbetrag = null;
		try
		{
			maxbetrag = numberfieldMaxbetragEmpf1.getMoney();
		} catch (DanNumberFormatException ex)
		{
			controller.findAndShowErrorMessage(ex);
		}

		if (maxbetrag != null)
		{
			textfieldMaxbetragEmpf2.setText(resources.getString("inhalt.manuelleLeistungsplanung.maxbetragEmpf2"));
			textfieldWaehrungMaxbetragEmpf1.setText(hauswaehrung.toString());
			textfieldWaehrungMaxbetragEmpf2.setText(hauswaehrung.toString());
		}
		else
		{
			textfieldMaxbetragEmpf2.setText("");
			textfieldWaehrungMaxbetragEmpf1.setText("");
			textfieldWaehrungMaxbetragEmpf2.setText("");
		}

		actionPerformed(e);
	}

	/**
	 * Übernimmt die Parameter und gibt das Datumsfeld je nach Parameter frei.
	 */
	protected void setParameter(Object pParameter)
	{
		// Date editing follows the dialog parameter after the parent has stored it.
		super.setParameter(pParameter);
		indivLeistungserfassungDatum.setEnabled(getParamDatumIsEnabled());

	}

	/**
	 * Bereitet die Erfassung eines neuen Datensatzes vor<br>
	 * <br>
	 */
	public void newBusinessObject()
	{
		// Order matters: clear first, then entry date, then the recipient filter, so the recipient
		// lists only offer recipients for that month.
		controller.setIgnoreSaveEvents(true);
		newVereinbarteLeistung();

		if (getParamDanDate() != null)
		{
			setErfassungsdatum(getParamDanDate());
			setFiltercriteriumRechnungsempfaengerComboBox((Bewohner) controller.getCurrentBusinessObject(),
					getParamDanDate());
		}
		else if (this.getParamBasicController() instanceof BewohnerZuzahlungController)
		{
			setErfassungsdatum(Uhr.getTime());
			setFiltercriteriumRechnungsempfaengerComboBox((Bewohner) controller.getCurrentBusinessObject(),
					Uhr.getTime());
		}

		controller.setIgnoreSaveEvents(false);
	}

	/**
	 * Nach dem Speichern wird ein aufrufender Zuzahlungs-Controller aktualisiert
	 */
	protected BasicInputDialogSaveControl getDefaultBasicInputDialogSaveControl()
	{
		// After a successful save a calling co-payment controller reloads its data; other callers
		// get only the default behaviour.
		return new DefaultBasicInputDialogSaveControl()
		{

			@Override
			public void actionAfterSave()
			{
				super.actionAfterSave();
				if (BewohnerManuelleLeistungserfassungDialog.this.getParamBasicController() instanceof BewohnerZuzahlungController)
				{
					((BewohnerZuzahlungController) BewohnerManuelleLeistungserfassungDialog.this
							.getParamBasicController()).refreshBusinessObject();
				}
			}
		};
	}

	/**
	 * Zeigt die Daten des übergebenen Businessobject an<br>
	 * <br>
	 * 
	 * @param pBusinessObject
	 *            BO
	 */
	public void setBusinessObject(BusinessObject pBusinessObject)
	{
		controller.setIgnoreSaveEvents(true);
		// An agreement is editable only when opened from BewohnerZuzahlungController and not
		// cancelled; otherwise the fields are disabled and iModifyAllowed is cleared, which later
		// enable calls respect.
		if (pBusinessObject instanceof VereinbarteLeistung)
		{
			try
			{
				// The entry date is today while loading, then the recipient-2 visibility is
				// rechecked against the agreement's own valid-from date.
				erfassungsDatum = Uhr.getTime();
				setVereinbarteLeistung((VereinbarteLeistung) pBusinessObject);
				changeEmpf2Visible(((VereinbarteLeistung) pBusinessObject).getGueltigVon());

			} catch (Exception ex)
			{
				controller.findAndShowErrorMessage(ex);
			}
			if (!(this.getParamBasicController() instanceof BewohnerZuzahlungController)
					|| ((VereinbarteLeistung) pBusinessObject).getStorniert())
			{
				// das Businessobjekt ist nicht änderbar
				setFieldsEnabled(false);

				iModifyAllowed = false;

			}
			else
			{
				// Share 2, maximum text for recipient 2 and both currency fields are display-only
				// even in an editable agreement.
				prozentFieldAnteilEmpf2.setEnabled(false);
				textfieldMaxbetragEmpf2.setEnabled(false);

				textfieldWaehrungMaxbetragEmpf1.setEnabled(false);
				textfieldWaehrungMaxbetragEmpf2.setEnabled(false);

				setLeistungsbezeichnungEnable(((VereinbarteLeistung) pBusinessObject));

				updatePanel();

			}
		}
		else if (pBusinessObject instanceof RechnungsPosition)
		{
			// A position is loaded only when a date parameter is present; the name field rule is
			// applied either way.
			if (getParamDanDate() != null)
			{
				setFiltercriteriumRechnungsempfaengerComboBox((Bewohner) controller.getCurrentBusinessObject(),
						getParamDanDate());
				setVereinbarteLeistung((RechnungsPosition) pBusinessObject, getParamDanDate());
			}
			VereinbarteLeistung vLeistung = ((RechnungsPosition) pBusinessObject).getVereinbarteLeistung();

			setLeistungsbezeichnungEnable(vLeistung);
		}

		controller.setIgnoreSaveEvents(false);
	}

	/**
	 * Das Bezeichnungs-Feld ist nur aktiv, wenn zur vereinbarten Leistung noch keine Position existiert
	 * und der Text der Leistung änderbar ist.
	 * 
	 * @param vLeistung
	 */
	private void setLeistungsbezeichnungEnable(VereinbarteLeistung vLeistung)
	{
		try
		{
			// The name is editable only when no invoice position exists yet for the agreement, the
			// service allows text changes and the user may manipulate services.
			if (!RechnungsPosition.isPositionExists(vLeistung) && displayLeistung.getTextAenderbar())
				textfieldLeistungsbezeichnung.setEnabled(((BewohnerController) controller)
						.isLeistungenManipulierenErlaubt());
			else
				textfieldLeistungsbezeichnung.setEnabled(false);
		} catch (Exception ex)
		{
			controller.findAndShowErrorMessage(ex);
		}
	}

	/**
	 * Setzt die Filterkriterien für die Rechnungsempfängercombobox<br>
	 * <br>
	 * 
	 * @param bewohner
	 *            Bewohner
	 * @param monat
	 *            Bezugsdatum
	 */
	private void setFiltercriteriumRechnungsempfaengerComboBox(Bewohner bewohner, DanDate monat)
	{
		((RechnungsEmpfaengerComboBoxModel) comboboxRechnungsEmpfaenger.getDanModel()).setFiltercriterium(bewohner,
				monat);
		((RechnungsEmpfaengerComboBoxModel) comboboxRechnungsEmpfaenger2.getDanModel()).setFiltercriterium(bewohner,
				monat);
	}

	/**
	 * Setzt nach Auswahl des Monats die Filterkriterien der Leistungen und das Gültig-von-Datum<br>
	 * <br>
	 * 
	 * @param e
	 *            Überabenes Event
	 */
	protected void indivLeistungserfassungDatum_ActionPerformed(ActionEvent e)
	{
		// Picking a month sets valid-from to its first day, e.g. any date in March gives 1 March,
		// after the service filter is updated.
		setLeistungsFiltercriterium();
		setGueltigVon(indivLeistungserfassungDatum.getDate().getDayOfMonthFirst());
		actionPerformed(e);
	}

	/**
	 * 
	 * @see dan.bewegungsdaten.bewohner.dialogs.ManuelleLeistungserfassung#setLeistung(dan.stammdaten.businessObjects.Leistung,
	 *      dan.stammdaten.businessObjects.Bewohner)
	 */
	public void setLeistung(Leistung pLeistung, Bewohner pBewohner) throws Exception
	{
		// After the parent has applied the service, the maximum fields and the recipient-2 mode
		// are adjusted, this time with prefilling of recipient 2.
		super.setLeistung(pLeistung, pBewohner);

		disableGGFMaxBetragFuer45b();
		changeGGFDurchlaufendePosten(true);

	}

	/**
	 * Besides 45b services, pass-through and co-payment services also clear and lock both maximums
	 * and both shares; pass-through additionally clears co-payment and single proof, co-payment
	 * only single proof.
	 */
	private void disableGGFMaxBetragFuer45b()
	{
		// sollte die ausgewählte Leistung vom Leistungstyp "45b" sein, dann ist der Maxbetrag deaktiviert
		// und gelöscht, hier wird die Funktionalität für beide Maxbetragsspalten behandelt
		if ((displayLeistung != null
				&& Leistungstyp.createTypBetreuungsleistung45bSGBXI().equals(displayLeistung.getLeistungstyp())
				|| isDurchlaufendePosten() || isInkoMitZuzahlung(true)))
		{
			numberfieldMaxbetragEmpf1.setEnabled(false);
			numberfieldMaxbetragEmpf1.setText(null);
			textfieldWaehrungMaxbetragEmpf1.setText(null);

			textfieldMaxbetragEmpf2.setEnabled(false);
			textfieldMaxbetragEmpf2.setText(null);
			textfieldWaehrungMaxbetragEmpf2.setText(null);
			prozentFieldAnteilEmpf1.setEnabled(false);
			prozentFieldAnteilEmpf1.setText(null);
			prozentFieldAnteilEmpf2.setEnabled(false);
			prozentFieldAnteilEmpf2.setText(null);

			if (isDurchlaufendePosten())
			{
				numberfieldZuzahlungAbwPreis.setEnabled(false);
				numberfieldZuzahlungAbwPreis.setText(null);
				checkBoxEinzelnachweis.setEnabled(false);
				checkBoxEinzelnachweis.setSelected(false);
			}
			else if (isInkoMitZuzahlung(true))
			{
				checkBoxEinzelnachweis.setEnabled(false);
				checkBoxEinzelnachweis.setSelected(false);
			}
		}
	}

	private void changeGGFDurchlaufendePosten(boolean pDoGGFVorbelegung)
	{
		// Three modes for the recipient-2 rows: credit target for pass-through items, co-payment
		// payer for the incontinence flat rate, or an ordinary second recipient.
		if (isDurchlaufendePosten())
		{
			changeEmpf2Visible(true);

			labelRechnungsEmpfaenger2.setText(resources
					.getString("label.manuelleLeistungsplanung.RechnungsEmpfaenger2.gutschrift.an")
					+ ":");
			// The first recipient is left out of the second list so credit or co-payment cannot go
			// to the same person.
			comboboxModelRechnungsEmpfaenger2.setDontShowPerson((Person) comboboxRechnungsEmpfaenger
					.getSelectedItemFull());

			if (pDoGGFVorbelegung)
			{
				try
				{
					DanDate lVon = datefieldGueltigVon.getDate();
					DanDate lBis = datefieldGueltigBis.getDate();

					// A social office is proposed only when the first recipient's cost bearer type
					// is not social assistance.
					if (!KostentraegerArt.createSozialhilfeKostentraegerArt().equals(
							comboboxRechnungAn1.getSelectedObject()))
					{
						ArrayList<SozialamtBeziehung> lSozialamtBeziehungen = SozialamtBeziehung
								.querySozialamtBeziehungen(iBewohner.getId(), lVon, lBis);
						// The social office is proposed only for exactly one relation in the
						// range; with none or several, nothing is preselected.
						if (lSozialamtBeziehungen.size() == 1)
						{
							SozialamtBeziehung lSozialamtBeziehung = lSozialamtBeziehungen.get(0);
							// The relation must cover the whole validity range: its start lies up
							// to the valid-from date and its end from the valid-to date on, with
							// an open start or end counting as unlimited.
							if ((lSozialamtBeziehung.getGueltigVon() == null || (lVon != null && DanDate
									.liegtZwischen(lSozialamtBeziehung.getGueltigVon(), null, lVon)))
									&& (lSozialamtBeziehung.getGueltigBis() == null || (lBis != null && DanDate
											.liegtZwischen(lSozialamtBeziehung.getGueltigBis(), lBis, null))))
							{
								comboboxRechnungsEmpfaenger2.setSelectedItem(lSozialamtBeziehung.getSozialamt()
										.readFallsSpalteNull());
							}
						}
					}
					// Fallback for a pension office as first recipient: the resident's self-payer
					// recipient at the valid-from date.
					if (comboboxRechnungsEmpfaenger2.getSelectedObject() == null
							&& comboboxRechnungsEmpfaenger.getSelectedItemFull() instanceof Rentenstelle)
					{
						comboboxRechnungsEmpfaenger2.setSelectedItem(RechnungsempfaengerHistorie
								.getSelbstzahlerRechnungsempfaenger(iBewohner, lVon));
					}
				} catch (Exception lEx)
				{
					controller.findAndShowErrorMessage(lEx);
				}
			}
		}
		else if (isInkoMitZuzahlung(true))
		{
			changeEmpf2Visible(true);

			labelRechnungsEmpfaenger2.setText(resources
					.getString("label.manuelleLeistungsplanung.RechnungsEmpfaenger2.zuzahlung.an")
					+ ":");
			comboboxModelRechnungsEmpfaenger2.setDontShowPerson((Person) comboboxRechnungsEmpfaenger
					.getSelectedItemFull());
			if (pDoGGFVorbelegung)
			{
				try
				{
					// An existing choice is kept; the self-payer is proposed only when the
					// resident has no co-payment history at valid-from or it is marked
					// co-payment-liable.
					if (comboboxRechnungsEmpfaenger2.getSelectedObject() == null)
					{
						Zuzahlungs_Historie lZuzahlung = Zuzahlungs_Historie.queryHistorieDatum(iBewohner, datefieldGueltigVon.getDate());
						if(lZuzahlung == null
							|| ZuzahlungsKennzeichen.isZuzahlungspflichtKZ(lZuzahlung.getZuzahlungsKennzeichen()))
						{
							comboboxRechnungsEmpfaenger2.setSelectedItem(RechnungsempfaengerHistorie
									.getSelbstzahlerRechnungsempfaenger(iBewohner, datefieldGueltigVon.getDate()));
						}
					}
				} catch (Exception lEx)
				{
					controller.findAndShowErrorMessage(lEx);
				}
			}
		}
		else
		{
			// Ordinary mode restores the default label, applies the date rule for hiding and shows
			// all persons again.
			changeEmpf2Visible(erfassungsDatum);
			labelRechnungsEmpfaenger2.setText(resources
					.getString("label.manuelleLeistungsplanung.RechnungsEmpfaenger2")
					+ ":");
			comboboxModelRechnungsEmpfaenger2.setDontShowPerson(null);
		}
	}

	private boolean isDurchlaufendePosten()
	{
		// Pass-through covers its own service type and, only while CustomID5182 is active, the
		// Pflegewohngeld type as well.
		return displayLeistung != null &&
				(Leistungstyp.createTypDurchlaufendePosten().equals(displayLeistung.getLeistungstyp()) ||
						(CustomID5182.isAktive() &&
								Leistungstyp.createTypPflegewohngeld().equals(displayLeistung.getLeistungstyp())));
	}

	private boolean isInkoMitZuzahlung(boolean pFuerGutschrift)
	{
		// With pFuerGutschrift false the check ignores the cost-split feature; with true it counts
		// as active only when that feature has no valid-from date.
		boolean lActive = !pFuerGutschrift || iKostenaufteilungID47370_GueltigVon.getGueltigVon() == null;
		// True only for an incontinence flat rate billed to a health or care insurer or a pension
		// office, and then either for a new entry while active, or for a loaded agreement without
		// second recipient that is active or already has a credit; e.g. a loaded agreement with a
		// credit passes even once the feature has a valid-from date.
		return displayLeistung != null && Leistungstyp.createTypInkontinenzpauschale().equals(displayLeistung.getLeistungstyp()) &&
				// Rechnungsempfänger muss Pflegekasse oder Rentenstelle sein
				comboboxRechnungsEmpfaenger.getSelectedBusinessObject() != null && (comboboxRechnungsEmpfaenger.getSelectedBusinessObject() instanceof KrankenPflegeKasse ||
						comboboxRechnungsEmpfaenger.getSelectedBusinessObject() instanceof Rentenstelle)
				&&
				// noch keine vereinbarte Leistung oder eine ohne zweiten Rechnungsempfänger
				(ivLeistung == null && lActive ||
						ivLeistung != null && ivLeistung.getZweitenRechnungsEmpfaenger() == null
								&& (lActive || ivLeistung.getGutschrift() != null));
	}
}
