/*
 * Declares KONTRAKTUR_ANAMNESE in group pflegedok with alias KANA and one column linking each row
 * to a Bewohner. clone copies through the protected constructor.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;

/**
 * Kontrakturanamnese.
 */
public class KontrakturAnamnese extends BusinessObject
{
	public static final String KONTRAKTUR_ANAMNESE = "KONTRAKTUR_ANAMNESE";
	public static final String KANA_PERSCLIENT_ID = "KANA_PERSCLIENT_ID";

	public KontrakturAnamnese()
	{
		super();
	}

	public KontrakturAnamnese(Long pId)
	{
		super(pId);
	}

	protected KontrakturAnamnese(KontrakturAnamnese pKontrakturAnamnese)
	{
		super(pKontrakturAnamnese);
	}

	@Override
	public Object clone()
	{
		return new KontrakturAnamnese(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		// The alias KANA matches the prefix of the column constant KANA_PERSCLIENT_ID, as every
		// alias in these classes does for its own columns.
		TableDescription lTable = new TableDescription(KONTRAKTUR_ANAMNESE, (StatPflegeRechte) null, "pflegedok", "onlyItem.kontrakturAnamnese");
		lTable.setAlias("KANA");
		lTable.setCorrespondingClass(KontrakturAnamnese.class);
		lTable.addColumn(new ColumnDescription(KANA_PERSCLIENT_ID, lTable, false, 15, Bewohner.class, true));
		return lTable;
	}
}
