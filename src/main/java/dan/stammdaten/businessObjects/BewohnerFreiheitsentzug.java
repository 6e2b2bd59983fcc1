/*
 * Describes CLIENT_FREIHEITENT, alias CLFE, which links a Bewohner to a JuristischePerson in the
 * court column. clone copies through the protected copy constructor.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;

/**
 * Freiheitsentziehende Massnahme des Bewohners mit genehmigendem Gericht.
 */
public class BewohnerFreiheitsentzug extends BusinessObject
{
	public static final String CLIENT_FREIHEITENT = "CLIENT_FREIHEITENT";
	public static final String CLFE_PERSCLIENT_ID = "CLFE_PERSCLIENT_ID";
	public static final String CLFE_GERICHT_ID = "CLFE_GERICHT_ID";

	public BewohnerFreiheitsentzug()
	{
		super();
	}

	public BewohnerFreiheitsentzug(Long pId)
	{
		super(pId);
	}

	protected BewohnerFreiheitsentzug(BewohnerFreiheitsentzug pBewohnerFreiheitsentzug)
	{
		super(pBewohnerFreiheitsentzug);
	}

	@Override
	public Object clone()
	{
		return new BewohnerFreiheitsentzug(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		TableDescription lTable = new TableDescription(CLIENT_FREIHEITENT, (StatPflegeRechte) null, "bewohner", "onlyItem.bewohnerFreiheitsentzug");
		lTable.setAlias("CLFE");
		lTable.setCorrespondingClass(BewohnerFreiheitsentzug.class);
		lTable.addColumn(new ColumnDescription(CLFE_PERSCLIENT_ID, lTable, false, 15, Bewohner.class, true));
		// Unlike the resident column, the court column passes true as its third argument and
		// references JuristischePerson instead of Bewohner.
		lTable.addColumn(new ColumnDescription(CLFE_GERICHT_ID, lTable, true, 15, JuristischePerson.class, true));
		return lTable;
	}
}
