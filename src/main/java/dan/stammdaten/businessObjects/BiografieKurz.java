/*
 * Describes BIOGRAFIE_KURZ, alias BIKU, with one Bewohner reference column.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;

/**
 * Kurzbiografie.
 */
public class BiografieKurz extends BusinessObject
{
	public static final String BIOGRAFIE_KURZ = "BIOGRAFIE_KURZ";
	public static final String BIKU_PERSCLIENT_ID = "BIKU_PERSCLIENT_ID";

	public BiografieKurz()
	{
		super();
	}

	public BiografieKurz(Long pId)
	{
		super(pId);
	}

	protected BiografieKurz(BiografieKurz pBiografieKurz)
	{
		super(pBiografieKurz);
	}

	@Override
	public Object clone()
	{
		return new BiografieKurz(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		// Same construction as BiografieDemenziell except for the names.
		TableDescription lTable = new TableDescription(BIOGRAFIE_KURZ, (StatPflegeRechte) null, "pflegedok", "onlyItem.biografieKurz");
		lTable.setAlias("BIKU");
		lTable.setCorrespondingClass(BiografieKurz.class);
		lTable.addColumn(new ColumnDescription(BIKU_PERSCLIENT_ID, lTable, false, 15, Bewohner.class, true));
		return lTable;
	}
}
