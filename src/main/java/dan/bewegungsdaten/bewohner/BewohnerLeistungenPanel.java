/*
 * Shows one month's billing preview for the selected resident. The month picker and five option
 * boxes all call controller.filterHasChanged, and the options are read back through the is…
 * getters. setBusinessObject refills the table from the model's planned invoices, flattened into
 * their positions, and prints the planning messages. It also lists the cost bearers valid in the
 * target month. Buttons beside the table open dialogs for agreed services, service records and
 * billing history, plus the co-payment mask, after which the resident is reloaded.
 */
package dan.bewegungsdaten.bewohner;

import dan.application.ApplicationProgrammLauncher;
import dan.bewegungsdaten.bewohner.dialogs.zuzahlung.BewohnerZuzahlungController;
import dan.controlling.basic.BasicController;
import dan.controlling.basic.BasicPanel;
import dan.controlling.basic.detaildata.BasicTablePanelColumnDef;
import dan.controlling.basic.detaildata.BasicTablePanelColumnDefAdapter;
import dan.controlling.basic.detaildata.BasicTablePanelWithColumns;
import dan.gui.DanCheckBox;
import dan.gui.DanLabel;
import dan.gui.DanPanel;
import dan.gui.GUIFactory;
import dan.gui.filterpanel.DanMonthYearFilterPanel;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.KostentraegerBeziehung;
import dan.stammdaten.businessObjects.Rechnung;
import dan.stammdaten.businessObjects.RechnungsPosition;
import dan.util.DanDate;
import dan.util.DanMethod;
import dan.util.Uhr;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Register "Leistungen": die für den Monat geplanten Rechnungen des Bewohners mit ihren Positionen und die
 * Meldungen der Planung; dazu die vereinbarten Leistungen, Leistungsnachweise, Abrechnungshistorie und Zuzahlung.
 */
public class BewohnerLeistungenPanel extends BasicPanel
{
	private static final long serialVersionUID = 1L;

	private final DanMonthYearFilterPanel iMonat;
	private final DanCheckBox iKorrektur;
	private final DanCheckBox iAutomatik;
	private final DanCheckBox iProRechnungslauf;
	private final DanCheckBox iProBudget;
	private final DanCheckBox iSeparat43c;
	private final DanLabel iLeistungstraeger = GUIFactory.getLabelWithout("");
	private final JTextArea iMeldungen = new JTextArea(4, 60);
	private final BasicTablePanelWithColumns iPositionen;
	/**
	 * Optional day that overrides the filter month when the cost-bearer line is built; once set it
	 * stays in effect until set back to null.
	 */
	private DanDate iStichtag;

	public BewohnerLeistungenPanel(BewohnerController pController, ResourceBundle pResources)
	{
		super(pController, pResources);
		setRegisterNr(BewohnerController.RECHT_LEISTUNGEN);
		initDefaultLayout();
		// Starts on the first day of the current month, so a fresh panel previews the running
		// month.
		iMonat = new DanMonthYearFilterPanel(pController, Uhr.getTime().getMonatsanfang());
		iMonat.setName("LOCAL_MONAT");
		iMonat.addActionListener(pE -> controller.filterHasChanged());
		// Of the five options, only Automatik starts selected; any toggle triggers
		// filterHasChanged just like a month change.
		iKorrektur = option("label.leistungen.korrektur", false);
		iAutomatik = option("label.leistungen.automatik", true);
		iProRechnungslauf = option("label.leistungen.proRechnungslauf", false);
		iProBudget = option("label.leistungen.proBudget", false);
		iSeparat43c = option("label.leistungen.separat43c", false);

		DanPanel lFilter = GUIFactory.getPanelSub();
		lFilter.addToPanel(GUIFactory.getLabel(resources.getString("label.leistungen.monat")), 0, 0, 1, NONE);
		lFilter.addToPanel(iMonat, 1, 0, 1, NONE);
		int lX = 2;
		// The options sit in one row to the right of the month picker, at columns 2 to 6 in this
		// array order.
		for (DanCheckBox lOption : new DanCheckBox[] { iKorrektur, iAutomatik, iProRechnungslauf, iProBudget, iSeparat43c })
		{
			lFilter.addToPanel(lOption, lX++, 0, 1, NONE);
		}
		addToPanel(lFilter, 0, 0, 2, HORIZONTAL);
		addToPanel(GUIFactory.getLabel(resources.getString("label.leistungen.leistungstraeger")), 0, 1, 1, NONE);
		addToPanel(iLeistungstraeger, 1, 1, 1, HORIZONTAL);

		// Grid rows: 0 filter, 1 cost bearers, 2 table, 3 messages label, 4 messages area.
		iPositionen = new BasicTablePanelWithColumns(pController, pResources, null, buildColumns())
		{
			private static final long serialVersionUID = 1L;

			public ArrayList getModelData()
			{
				ArrayList<RechnungsPosition> lPositionen = new ArrayList<RechnungsPosition>();
				// Rows follow the invoices in model order, and each invoice's positions keep their
				// own order; with no planning the table is empty.
				for (Object lRechnung : pController.getBewohnerModel().getPlanungRechnungen())
				{
					lPositionen.addAll(((Rechnung) lRechnung).getRechnungsPositionen());
				}
				return lPositionen;
			}

			public BusinessObject getCurrentDetailData()
			{
				// gelöscht wird die vereinbarte Leistung der Position (über den Storno-Dialog)
				Object lObject = getCurrentObject();
				// A position without an agreed service falls back to the table's default selection
				// behaviour.
				return lObject instanceof RechnungsPosition && ((RechnungsPosition) lObject).getVereinbarteLeistung() != null
					? ((RechnungsPosition) lObject).getVereinbarteLeistung() : super.getCurrentDetailData();
			}

			public void actionOnDoubleClick(int pRowNr, int pColumnNr, Object pObject)
			{
				// Only positions backed by an agreed service open manual service entry, and it is
				// opened for the filter month; all other double-clicks do nothing.
				if (((RechnungsPosition) pObject).getVereinbarteLeistung() != null)
				{
					pController.showDialogManuelleLeistungserfassung(getFilterDate(), (RechnungsPosition) pObject);
				}
			}
		};
		iPositionen.doJbInit();
		iPositionen.setMouseClickActivated(true);
		iPositionen.getButtonPanel().setPrintButtonVisible(false);
		iPositionen.getButtonPanel().addRight(GUIFactory.getButtonText(true, resources.getString("button.vereinbarteLeistungen"),
			pE -> pController.getDialogVereinbarteLeistungHistorie().show()));
		iPositionen.getButtonPanel().addRight(GUIFactory.getButtonText(true, resources.getString("button.leistungsnachweise"),
			pE -> pController.showDialogLeistungsnachweise(getFilterDate())));
		iPositionen.getButtonPanel().addRight(GUIFactory.getButtonText(true, resources.getString("button.abrechnungshistorie"),
			pE -> pController.getDialogAbrechnungshistorie().show()));
		iPositionen.getButtonPanel().addRight(GUIFactory.getButtonText(true, resources.getString("button.zuzahlung"), pE -> zuzahlung()));
		iPositionen.setPreferredSize(new Dimension(800, 300));
		addToPanel(iPositionen, 0, 2, 2, BOTH);

		iMeldungen.setEditable(false);
		iMeldungen.setName("LOCAL_MELDUNGEN");
		addToPanel(GUIFactory.getLabel(resources.getString("label.leistungen.meldungen")), 0, 3, 2, NONE);
		addToPanel(new JScrollPane(iMeldungen), 0, 4, 2, HORIZONTAL);
	}

	/**
	 * Builds a checkbox with a localized caption; its component name is "LOCAL_" plus the resource
	 * key, for example "LOCAL_label.leistungen.korrektur".
	 */
	private DanCheckBox option(String pKey, boolean pSelected)
	{
		DanCheckBox lOption = GUIFactory.getFieldCheckBox(pSelected, pE -> controller.filterHasChanged());
		lOption.setText(resources.getString(pKey));
		lOption.setName("LOCAL_" + pKey);
		return lOption;
	}

	private static ArrayList<BasicTablePanelColumnDef> buildColumns()
	{
		ArrayList<BasicTablePanelColumnDef> lSpalten = new ArrayList<BasicTablePanelColumnDef>();
		// Each column reads its value from the row cast to RechnungsPosition; the first two
		// columns go through the position's invoice.
		lSpalten.add(new BasicTablePanelColumnDefAdapter(160, "Empfaenger", "Rechnungsempfänger", String.class,
			(pColDef, pRow) -> BewohnerAuswahlComboBoxModel.getText(((RechnungsPosition) pRow).getRechnung().getEmpfaenger())));
		lSpalten.add(new BasicTablePanelColumnDefAdapter(90, "Art", "Kostenträgerart", String.class,
			(pColDef, pRow) -> ((RechnungsPosition) pRow).getRechnung().getKostentraegerArt()));
		lSpalten.add(new BasicTablePanelColumnDefAdapter(200, "Leistung", "Leistung", String.class, (pColDef, pRow) -> {
			RechnungsPosition lPosition = (RechnungsPosition) pRow;
			// Prefers the position's own description and shows the service only when there is
			// none.
			return lPosition.getBezeichnung() != null ? lPosition.getBezeichnung() : lPosition.getLeistung();
		}));
		lSpalten.add(new BasicTablePanelColumnDefAdapter(75, "Von", "von", String.class, (pColDef, pRow) -> ((RechnungsPosition) pRow).getGueltigVon()));
		lSpalten.add(new BasicTablePanelColumnDefAdapter(75, "Bis", "bis", String.class, (pColDef, pRow) -> ((RechnungsPosition) pRow).getGueltigBis()));
		lSpalten.add(new BasicTablePanelColumnDefAdapter(60, "Anzahl", "Anzahl", String.class, (pColDef, pRow) -> ((RechnungsPosition) pRow).getAnzahl()));
		lSpalten.add(new BasicTablePanelColumnDefAdapter(60, "Einheit", "Einheit", String.class, (pColDef, pRow) -> ((RechnungsPosition) pRow).getEinheit()));
		lSpalten.add(new BasicTablePanelColumnDefAdapter(90, "Betrag", "Betrag", String.class, (pColDef, pRow) -> ((RechnungsPosition) pRow).getGesamtSumme()));
		return lSpalten;
	}

	/**
	 * Öffnet die Zuzahlungen des Bewohners; danach werden die Leistungen neu gelesen.
	 */
	private void zuzahlung()
	{
		// Does nothing without a selected resident or when the pending-save check does not let the
		// user continue.
		if (controller.getCurrentBusinessObject() == null || !controller.checkSaveAndContinue())
		{
			return;
		}
		ArrayList<DanMethod> lMethoden = new ArrayList<DanMethod>();
		// Hands this controller to the co-payment mask through setController at the
		// STATUS_INIT_PRE stage of its start.
		lMethoden.add(new DanMethod(DanMethod.STATUS_INIT_PRE, "setController", new Class[] { BasicController.class }, new Object[] { controller }));
		ApplicationProgrammLauncher.startMaske(BewohnerZuzahlungController.class, controller.getBasicWindow(), null, lMethoden, true);
		// Runs once startMaske has returned, so any co-payment changes show up in the reloaded
		// resident.
		controller.refreshBusinessObject();
	}

	/**
	 * Zeigt die Planung des Monats, die Meldungen und die Leistungsträger am Stichtag.
	 */
	public void setBusinessObject(BusinessObject pBusinessObject)
	{
		super.setBusinessObject(pBusinessObject);
		// Reloads the table through getModelData, so the model's planning must already be read for
		// this resident.
		iPositionen.updateModel();
		StringBuilder lMeldungen = new StringBuilder();
		for (Object lMeldung : ((BewohnerController) controller).getBewohnerModel().getPlanungFehlermeldungen())
		{
			lMeldungen.append(lMeldung).append('\n');
		}
		iMeldungen.setText(lMeldungen.toString());
		StringBuilder lTraeger = new StringBuilder();
		// An unsaved or missing resident gets an empty cost-bearer line; the table and messages
		// are still filled from the model.
		if (pBusinessObject != null && pBusinessObject.getId() != null)
		{
			// The range is the whole month around the chosen day: the Stichtag if set, otherwise
			// the filter month.
			DanDate lStichtag = iStichtag != null ? iStichtag : getFilterDate();
			for (Object lBeziehung : ((BewohnerController) controller).readKostentraegerBeziehungen(lStichtag.getMonatsanfang(), lStichtag.getMonatsende()))
			{
				// Joins entries as "type: name" separated by "; ", for example two relationships
				// give "A: X; B: Y"; readKostentraegerBeziehungen also stores the list on the
				// Bewohner.
				lTraeger.append(lTraeger.length() == 0 ? "" : "; ").append(((KostentraegerBeziehung) lBeziehung).getKostentraegerArt()).append(": ")
					.append(BewohnerAuswahlComboBoxModel.getText(((KostentraegerBeziehung) lBeziehung).getKostentraeger()));
			}
		}
		iLeistungstraeger.setText(lTraeger.toString());
	}

	public void updatePanel(boolean pModify)
	{
		super.updatePanel(pModify);
		iPositionen.updatePanel(pModify);
	}

	/**
	 * Der gewählte Monat (sein erster Tag).
	 */
	public DanDate getFilterDate()
	{
		// A cleared picker falls back to today; either way the result is moved to the first of its
		// month.
		DanDate lMonat = iMonat.getDate();
		return (lMonat != null ? lMonat : Uhr.getTime()).getMonatsanfang();
	}

	public void setStichtag(DanDate pStichtag)
	{
		iStichtag = pStichtag;
	}

	/**
	 * These five flags match, in order, the option parameters of
	 * BewohnerModel.readBewohnerDetailLeistungen.
	 */
	public boolean isKorrektur()
	{
		return iKorrektur.isSelected();
	}

	public boolean isAutomatik()
	{
		return iAutomatik.isSelected();
	}

	public boolean isProRechnungslauf()
	{
		return iProRechnungslauf.isSelected();
	}

	public boolean isProBudget()
	{
		return iProBudget.isSelected();
	}

	public boolean isSeparateRechnungFuer43cSGBXI()
	{
		return iSeparat43c.isSelected();
	}
}
