/*
 * Describes the IDA_HEADER table, alias IDAH, in group ida: a row per resident reference with a
 * timestamp column IDAH_STAND. The class adds no logic; clone copies through the protected
 * constructor and the values go through the inherited access.
 */
package dan.stammdaten.businessObjects.ida;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.util.DanDate;

/**
 * Kopfsatz eines Bewohners im Informationsmodul IdA (nur mit installiertem IdA befuellt).
 */
public class IdAHeader extends BusinessObject
{
	public static final String IDA_HEADER = "IDA_HEADER";
	public static final String IDAH_PERS_ID = "IDAH_PERS_ID";
	public static final String IDAH_STAND = "IDAH_STAND";

	public IdAHeader()
	{
		super();
	}

	public IdAHeader(Long pId)
	{
		super(pId);
	}

	protected IdAHeader(IdAHeader pObject)
	{
		super(pObject);
	}

	@Override
	public Object clone()
	{
		return new IdAHeader(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		TableDescription lTable = new TableDescription(IDA_HEADER, (StatPflegeRechte) null, "ida", "onlyItem.idaHeader");
		ColumnDescription lColumn;
		lTable.setAlias("IDAH");
		lTable.setCorrespondingClass(IdAHeader.class);
		// setInReportAnzeigen is passed false here, a call the other tables in these files do not
		// make.
		lTable.setInReportAnzeigen(false);
		lTable.addColumn(new ColumnDescription(IDAH_PERS_ID, lTable, false, 15, Bewohner.class, true));
		// The stand column passes true as third argument, unlike the resident column, and stores
		// the time of day through setZeitSpeichern.
		lColumn = new ColumnDescription(IDAH_STAND, lTable, true, DanDate.class, true);
		lColumn.setZeitSpeichern(true);
		lTable.addColumn(lColumn);
		return lTable;
	}
}
