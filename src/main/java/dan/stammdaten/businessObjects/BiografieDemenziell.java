/*
 * Describes BIOGRAFIE_DEMENZIELL, alias BIDE, whose single declared column references the owning
 * Bewohner.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;

/**
 * Biografie bei Demenz.
 */
public class BiografieDemenziell extends BusinessObject
{
	public static final String BIOGRAFIE_DEMENZIELL = "BIOGRAFIE_DEMENZIELL";
	public static final String BIDE_PERSCLIENT_ID = "BIDE_PERSCLIENT_ID";

	public BiografieDemenziell()
	{
		super();
	}

	public BiografieDemenziell(Long pId)
	{
		super(pId);
	}

	protected BiografieDemenziell(BiografieDemenziell pBiografieDemenziell)
	{
		super(pBiografieDemenziell);
	}

	@Override
	public Object clone()
	{
		return new BiografieDemenziell(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		// Passes a cast null rights value and pflegedok as the third argument.
		TableDescription lTable = new TableDescription(BIOGRAFIE_DEMENZIELL, (StatPflegeRechte) null, "pflegedok", "onlyItem.biografieDemenziell");
		lTable.setAlias("BIDE");
		lTable.setCorrespondingClass(BiografieDemenziell.class);
		lTable.addColumn(new ColumnDescription(BIDE_PERSCLIENT_ID, lTable, false, 15, Bewohner.class, true));
		return lTable;
	}
}
