/*
 * Shows the billing history of one person as a table of invoices. buildColumns defines how each
 * Rechnung row is shown. queryHistorie picks invoices by whether the person is a resident (through
 * the resident's invoice positions) or anyone else (as invoice recipient), loads the recipient
 * with each invoice, and sorts by invoice date, newest first. Cancelled invoices are not filtered
 * out.
 */
package dan.finanz.abrechnung.dialogs;

import dan.controlling.basic.BasicController;
import dan.controlling.basic.detaildata.BasicTablePanelColumnDef;
import dan.controlling.basic.detaildata.BasicTablePanelColumnDefAdapter;
import dan.controlling.basic.dialog.BasicOldHistorieDialog;
import dan.database.QueryDefinition;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.BusinessObjectUtil;
import dan.stammdaten.businessObjects.Person;
import dan.stammdaten.businessObjects.Rechnung;
import dan.stammdaten.businessObjects.RechnungsPosition;
import dan.util.DanDate;
import dan.util.Money;

import java.awt.Window;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.ResourceBundle;

/**
 * Abrechnungshistorie: die Rechnungen eines Bewohners (Rechnungen mit seinen Positionen, auch Sammelrechnungen) bzw.
 * eines Kostentraegers (an ihn gestellte Rechnungen), die neuesten zuerst, auch stornierte.
 */
public class AbrechnungHistorieDialog extends BasicOldHistorieDialog
{
	private final Person iPerson;

	/**
	 * @param pPerson Bewohner (Bewerber) oder Kostentraeger
	 * @param pBewerber die Person ist ein Bewerber
	 */
	public AbrechnungHistorieDialog(Window pOwner, BasicController pController, Person pPerson, boolean pBewerber)
	{
		// The title is built from the person's string form, with a different prefix for
		// applicants.
		super(pOwner, pController, ResourceBundle.getBundle("dan.resources.abrechnung"), (pBewerber ? "Abrechnungshistorie des Bewerbers " : "Abrechnungshistorie: ") + pPerson);
		iPerson = pPerson;
	}

	@Override
	protected ArrayList<BasicTablePanelColumnDef> buildColumns()
	{
		ArrayList<BasicTablePanelColumnDef> lColumns = new ArrayList<BasicTablePanelColumnDef>();
		// Each definition gives width, database column, header, value class, and a lambda that
		// casts the row to Rechnung. The casts rely on queryHistorie returning only Rechnung
		// objects.
		lColumns.add(new BasicTablePanelColumnDefAdapter(80, "RECG_NUMMER", "Nummer", Long.class, (pColumn, pRow) -> ((Rechnung) pRow).getNummer()));
		lColumns.add(new BasicTablePanelColumnDefAdapter(80, "RECG_DATUM", "Datum", DanDate.class, (pColumn, pRow) -> ((Rechnung) pRow).getDatum()));
		lColumns.add(new BasicTablePanelColumnDefAdapter(80, "RECG_ART", "Art", String.class, (pColumn, pRow) -> ((Rechnung) pRow).getRechnungsArt()));
		lColumns.add(new BasicTablePanelColumnDefAdapter(80, "RECG_GUELTIG_VON", "von", DanDate.class, (pColumn, pRow) -> ((Rechnung) pRow).getGueltigVon()));
		lColumns.add(new BasicTablePanelColumnDefAdapter(80, "RECG_GUELTIG_BIS", "bis", DanDate.class, (pColumn, pRow) -> ((Rechnung) pRow).getGueltigBis()));
		// String.valueOf turns the recipient and the cost-bearer type into display text.
		lColumns.add(new BasicTablePanelColumnDefAdapter(180, "RECG_EMPFAENGER_ID", "Empfänger", String.class, (pColumn, pRow) -> String.valueOf(((Rechnung) pRow).getEmpfaenger())));
		lColumns.add(new BasicTablePanelColumnDefAdapter(120, "RECG_KOSTENTRAEGER", "Kostenträger", String.class, (pColumn, pRow) -> String.valueOf(((Rechnung) pRow).getKostentraegerArt())));
		lColumns.add(new BasicTablePanelColumnDefAdapter(90, "RECG_GESAMT_SUMME", "Betrag", Money.class, (pColumn, pRow) -> ((Rechnung) pRow).getGesamtSumme()));
		// Boolean.TRUE.equals treats a null flag the same as false, so only invoices explicitly
		// marked as cancelled show "ja".
		lColumns.add(new BasicTablePanelColumnDefAdapter(60, "RECG_STORNIERT_KZ", "storniert", String.class, (pColumn, pRow) -> Boolean.TRUE.equals(((Rechnung) pRow).getStorniert()) ? "ja" : ""));
		return lColumns;
	}

	@Override
	protected ArrayList<? extends BusinessObject> queryHistorie() throws Exception
	{
		QueryDefinition lQuery = new QueryDefinition(Rechnung.class);
		// Joins the recipient Person so it is read together with each invoice for the Empfänger
		// column.
		lQuery.addJoinQuery("RECG_EMPFAENGER_ID", new QueryDefinition(Person.class));
		if (iPerson instanceof Bewohner)
		{
			// A resident is linked through the invoice positions, which finds combined invoices
			// too, as long as any one of their positions belongs to the resident.
			lQuery.setWhereClause("RECG_ID IN ( SELECT REPO_RECG_ID FROM " + BusinessObject.getTableDescription(RechnungsPosition.class).getName() + " WHERE "
					+ BusinessObjectUtil.getFormat().formatWhereLong("REPO_PERSCLIENT_ID", iPerson) + " )");
		}
		else
		{
			// Any other person, such as a cost bearer, matches only invoices addressed to them.
			lQuery.setWhereClause(BusinessObjectUtil.getFormat().formatWhereLong("RECG_EMPFAENGER_ID", iPerson));
		}
		ArrayList<Rechnung> lRechnungen = lQuery.executeQuery();
		// Orders by date, newest first; invoices without a date go to the end.
		lRechnungen.sort(Comparator.comparing(Rechnung::getDatum, Comparator.nullsLast(Comparator.reverseOrder())));
		return lRechnungen;
	}
}
