/*
 * Stores a copy of a resident's absence tied to one invoice, kept for printing the invoice.
 * setAbwesenheit takes the source absence, its resident and its start and end in one call, so
 * these four columns are filled together. setRechnung is package-private, so only code in this
 * package attaches a copy to an invoice. Both date columns are declared with
 * setZeitSpeichern(true), unlike the date columns of the other invoice tables here.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;
import dan.util.DanDate;

/**
 * Abwesenheit eines Bewohners im Zeitraum einer Rechnung (Kopie fuer den Ausdruck der Rechnung).
 */
public class RechnungsAbwesenheit extends BusinessObject
{
	public static final String RECH_ABWESENHEITEN = "RECH_ABWESENHEITEN";
	public static final String RABW_RECG_ID = "RABW_RECG_ID";
	public static final String RABW_PERSCLIENT_ID = "RABW_PERSCLIENT_ID";
	public static final String RABW_ABWE_ID = "RABW_ABWE_ID";
	public static final String RABW_VON = "RABW_VON";
	public static final String RABW_BIS = "RABW_BIS";

	public RechnungsAbwesenheit()
	{
		super();
	}

	public RechnungsAbwesenheit(Long pId)
	{
		super(pId);
	}

	protected RechnungsAbwesenheit(RechnungsAbwesenheit pAbwesenheit)
	{
		super(pAbwesenheit);
	}

	@Override
	public Object clone()
	{
		return new RechnungsAbwesenheit(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		// Uses the absences right TAB_BEWOHNER_ABWESENHEITEN, where the sibling invoice tables use
		// TAB_BEWOHNER_LEISTUNGEN.
		TableDescription lTable = new TableDescription(RECH_ABWESENHEITEN, StatPflegeRechte.TAB_BEWOHNER_ABWESENHEITEN, "abrechnung", "onlyItem.rechnungsAbwesenheit");
		lTable.setAlias("RABW");
		lTable.setCorrespondingClass(RechnungsAbwesenheit.class);
		lTable.addColumn(new ColumnDescription(RABW_RECG_ID, lTable, false, 15, Rechnung.class, true));
		lTable.addColumn(new ColumnDescription(RABW_PERSCLIENT_ID, lTable, false, 15, Bewohner.class, true));
		// Reference back to the source Abwesenheit; setAbwesenheit fills it together with
		// resident, start and end.
		lTable.addColumn(new ColumnDescription(RABW_ABWE_ID, lTable, true, 15, Abwesenheit.class, true));
		ColumnDescription lColumn = new ColumnDescription(RABW_VON, lTable, false, DanDate.class, "label.von");
		// Both the start and the end column get setZeitSpeichern(true) before being added.
		lColumn.setZeitSpeichern(true);
		lTable.addColumn(lColumn);
		lColumn = new ColumnDescription(RABW_BIS, lTable, true, DanDate.class, "label.bis");
		lColumn.setZeitSpeichern(true);
		lTable.addColumn(lColumn);
		return lTable;
	}

	/** Uebernimmt Bewohner und Zeitraum der Abwesenheit. */
	public void setAbwesenheit(Abwesenheit pAbwesenheit)
	{
		// pAbwesenheit must not be null, since getBewohner and getValue are called on it directly.
		setValue(RABW_ABWE_ID, pAbwesenheit);
		setValue(RABW_PERSCLIENT_ID, pAbwesenheit.getBewohner());
		// Start and end are read from the absence's ABWE_VON and ABWE_BIS columns when this method
		// runs.
		setValue(RABW_VON, pAbwesenheit.getValue(Abwesenheit.ABWE_VON));
		setValue(RABW_BIS, pAbwesenheit.getValue(Abwesenheit.ABWE_BIS));
	}

	/**
	 * Package-private, so only classes in this package can link the copy to its invoice.
	 */
	void setRechnung(Rechnung pRechnung)
	{
		setValue(RABW_RECG_ID, pRechnung);
	}
}
