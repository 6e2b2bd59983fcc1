/*
 * Declares GRUPPENZUGEHOERIGK in group mitarbeiter with alias GRUZ. Its only column links a row to
 * a Mitarbeiter rather than a Bewohner, so group memberships hang on staff records.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;

/**
 * Gruppenzugehoerigkeit eines Mitarbeiters.
 */
public class Gruppenzugehoerigk extends BusinessObject
{
	public static final String GRUPPENZUGEHOERIGK = "GRUPPENZUGEHOERIGK";
	public static final String GRUZ_PERSMITA_ID = "GRUZ_PERSMITA_ID";

	public Gruppenzugehoerigk()
	{
		super();
	}

	public Gruppenzugehoerigk(Long pId)
	{
		super(pId);
	}

	protected Gruppenzugehoerigk(Gruppenzugehoerigk pGruppenzugehoerigk)
	{
		super(pGruppenzugehoerigk);
	}

	@Override
	public Object clone()
	{
		return new Gruppenzugehoerigk(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		TableDescription lTable = new TableDescription(GRUPPENZUGEHOERIGK, (StatPflegeRechte) null, "mitarbeiter", "onlyItem.gruppenzugehoerigk");
		lTable.setAlias("GRUZ");
		lTable.setCorrespondingClass(Gruppenzugehoerigk.class);
		// The reference type Mitarbeiter ties this column to staff. The width 15 is the same as
		// for the other id link columns in these tables.
		lTable.addColumn(new ColumnDescription(GRUZ_PERSMITA_ID, lTable, false, 15, Mitarbeiter.class, true));
		return lTable;
	}
}
