/*
 * Read-only table of invoice positions that need an individual proof, drawn from the planned
 * invoices in the BewohnerController's model. getModelData walks every planned invoice and its
 * positions and keeps those for which both isEinzelnachweis and isImMonat hold. When iParameter is
 * a DanDate, it selects the month and also goes into the title. newBusinessObject reloads the
 * table, and isDialogModifyAllowed returns false.
 */
package dan.bewegungsdaten.bewohner.dialogs;

import dan.bewegungsdaten.bewohner.BewohnerAuswahlComboBoxModel;
import dan.bewegungsdaten.bewohner.BewohnerController;
import dan.controlling.basic.BasicController;
import dan.controlling.basic.detaildata.BasicTablePanelColumnDef;
import dan.controlling.basic.detaildata.BasicTablePanelColumnDefAdapter;
import dan.controlling.basic.detaildata.BasicTablePanelWithColumns;
import dan.controlling.basic.dialog.BasicInputDialogPanel;
import dan.stammdaten.businessObjects.Rechnung;
import dan.stammdaten.businessObjects.RechnungsPosition;
import dan.util.DanDate;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.ResourceBundle;

/**
 * Die Leistungen des Bewohners im Monat, die einen Einzelnachweis brauchen (aus der Planung des Registers
 * Leistungen), mit Empfänger, Zeitraum und Anzahl.
 */
public class BewohnerLeistungsnachweiseDialog extends BasicInputDialogPanel
{
	private static final long serialVersionUID = 1L;

	private final BasicTablePanelWithColumns iTabelle;

	public BewohnerLeistungsnachweiseDialog(BasicController pController, ResourceBundle pResources)
	{
		super(pController, pResources);
		// An anonymous subclass supplies the rows. The controller must be a BewohnerController, or
		// the cast in getModelData throws ClassCastException.
		iTabelle = new BasicTablePanelWithColumns(pController, pResources, null, buildColumns())
		{
			private static final long serialVersionUID = 1L;

			public ArrayList getModelData()
			{
				ArrayList<RechnungsPosition> lPositionen = new ArrayList<RechnungsPosition>();
				// getPlanungRechnungen yields untyped entries, and each one is cast to Rechnung.
				for (Object lRechnung : ((BewohnerController) controller).getBewohnerModel().getPlanungRechnungen())
				{
					for (RechnungsPosition lPosition : ((Rechnung) lRechnung).getRechnungsPositionen())
					{
						if (isEinzelnachweis(lPosition) && isImMonat(lPosition))
						{
							lPositionen.add(lPosition);
						}
					}
				}
				return lPositionen;
			}
		};
		// doJbInit is called before getButtonPanel is used and before the table is added to the
		// panel.
		iTabelle.doJbInit();
		iTabelle.getButtonPanel().setPrintButtonVisible(false);
		initDefaultLayout();
		addToPanel(iTabelle, 0, 0, 1, BOTH);
	}

	private static boolean isEinzelnachweis(RechnungsPosition pPosition)
	{
		// A linked agreed service decides first, and its flag counts only when it is exactly TRUE.
		// Without one, the catalogue service's isEinzelnachweis is used, and a position with
		// neither is left out.
		return pPosition.getVereinbarteLeistung() != null ? Boolean.TRUE.equals(pPosition.getVereinbarteLeistung().getIsEinzelnachweisErforderlich())
			: pPosition.getLeistung() != null && pPosition.getLeistung().isEinzelnachweis();
	}

	private boolean isImMonat(RechnungsPosition pPosition)
	{
		// Any other parameter type, or null, means no month filter.
		DanDate lMonat = iParameter instanceof DanDate ? (DanDate) iParameter : null;
		// A position is kept when there is no month, when it has no start date, or when its start
		// falls in the same month. For example, with month M set, a position starting in month M+1
		// is dropped.
		return lMonat == null || pPosition.getGueltigVon() == null || DanDate.isGleicherMonat(lMonat, pPosition.getGueltigVon());
	}

	private static ArrayList<BasicTablePanelColumnDef> buildColumns()
	{
		ArrayList<BasicTablePanelColumnDef> lSpalten = new ArrayList<BasicTablePanelColumnDef>();
		// These column names are plain strings, not database columns. Each lambda reads its value
		// through a getter, and all columns are typed String.
		lSpalten.add(new BasicTablePanelColumnDefAdapter(200, "Leistung", "Leistung", String.class, (pColDef, pRow) -> ((RechnungsPosition) pRow).getLeistung()));
		lSpalten.add(new BasicTablePanelColumnDefAdapter(160, "Empfaenger", "Rechnungsempfänger", String.class,
			(pColDef, pRow) -> BewohnerAuswahlComboBoxModel.getText(((RechnungsPosition) pRow).getRechnung().getEmpfaenger())));
		lSpalten.add(new BasicTablePanelColumnDefAdapter(80, "Von", "von", String.class, (pColDef, pRow) -> ((RechnungsPosition) pRow).getGueltigVon()));
		lSpalten.add(new BasicTablePanelColumnDefAdapter(80, "Bis", "bis", String.class, (pColDef, pRow) -> ((RechnungsPosition) pRow).getGueltigBis()));
		lSpalten.add(new BasicTablePanelColumnDefAdapter(60, "Anzahl", "Anzahl", String.class, (pColDef, pRow) -> ((RechnungsPosition) pRow).getAnzahl()));
		lSpalten.add(new BasicTablePanelColumnDefAdapter(60, "Einheit", "Einheit", String.class, (pColDef, pRow) -> ((RechnungsPosition) pRow).getEinheit()));
		return lSpalten;
	}

	public void newBusinessObject()
	{
		// A new business object triggers a reload of the rows from the current planning.
		iTabelle.updateModel();
	}

	public void initDialog()
	{
		iDialog.setSize(new Dimension(750, 400));
		// The month and year are appended to the title only for a DanDate parameter.
		iDialog.setTitle(resources.getString("dialog.leistungsnachweise") + (iParameter instanceof DanDate ? " " + ((DanDate) iParameter).toMonthYearString() : ""));
	}

	/**
	 * Der Dialog zeigt nur an.
	 */
	public boolean isDialogModifyAllowed()
	{
		return false;
	}
}
