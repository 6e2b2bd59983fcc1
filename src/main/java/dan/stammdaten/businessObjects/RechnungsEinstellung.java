/*
 * Describes the table of invoice settings per resident and cost bearer: the resident, the cost
 * bearer person, its KostentraegerArt and a flag for not being put into a collective invoice. Only
 * constructors, clone and the table description are defined; values are read and written through
 * the inherited accessors under the column constants.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;
import dan.util.KostentraegerArt;

/**
 * Rechnungseinstellung eines Bewohners fuer einen Kostentraeger (z.B. eigene Rechnung statt Sammelrechnung).
 */
public class RechnungsEinstellung extends BusinessObject
{
	public static final String RECHNUNGS_EINSTELLUNGEN = "RECHNUNGS_EINSTELLUNGEN";
	public static final String REEI_PERSCLIENT_ID = "REEI_PERSCLIENT_ID";
	public static final String REEI_PERSKOST_ID = "REEI_PERSKOST_ID";
	public static final String REEI_KOSTENTRAEGER = "REEI_KOSTENTRAEGER";
	public static final String REEI_KEINE_SAMMELRECHNUNG_KZ = "REEI_KEINE_SAMMELRECHNUNG_KZ";

	public RechnungsEinstellung()
	{
		super();
	}

	public RechnungsEinstellung(Long pId)
	{
		super(pId);
	}

	protected RechnungsEinstellung(RechnungsEinstellung pObject)
	{
		super(pObject);
	}

	@Override
	public Object clone()
	{
		return new RechnungsEinstellung(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		// Grouped under "bewohner", unlike the invoice tables in this package, which use
		// "abrechnung".
		TableDescription lTable = new TableDescription(RECHNUNGS_EINSTELLUNGEN, StatPflegeRechte.TAB_BEWOHNER_LEISTUNGEN, "bewohner", "onlyItem.rechnungsEinstellung");
		// One variable is reused for each column before it is handed to addColumn.
		ColumnDescription lColumn = null;
		lTable.setAlias("REEI");
		lTable.setCorrespondingClass(RechnungsEinstellung.class);
		lColumn = new ColumnDescription(REEI_PERSCLIENT_ID, lTable, false, 15, Bewohner.class, true);
		lTable.addColumn(lColumn);
		lColumn = new ColumnDescription(REEI_PERSKOST_ID, lTable, false, 15, Kostentraeger.class, "label.kostentraeger");
		lTable.addColumn(lColumn);
		lColumn = new ColumnDescription(REEI_KOSTENTRAEGER, lTable, false, 2, KostentraegerArt.class, "label.kostentraegerart");
		lTable.addColumn(lColumn);
		lColumn = new ColumnDescription(REEI_KEINE_SAMMELRECHNUNG_KZ, lTable, false, Boolean.class, "label.keineSammelrechnung");
		// The flag defaults to FALSE, so a new setting keeps the resident in the collective
		// invoice unless the flag is set.
		lColumn.setDefaultValue(Boolean.FALSE);
		lTable.addColumn(lColumn);
		return lTable;
	}
}
