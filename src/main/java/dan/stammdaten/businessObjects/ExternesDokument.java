/*
 * Declares EXTERNES_DOKUMENT with alias EXDO and one reference column to Person, so a row can hang
 * on any Person rather than only on a Bewohner, as in the neighbouring care tables. clone goes
 * through the protected copy constructor.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;

/**
 * Externes Dokument zu einer Person.
 */
public class ExternesDokument extends BusinessObject
{
	public static final String EXTERNES_DOKUMENT = "EXTERNES_DOKUMENT";
	public static final String EXDO_PERS_ID = "EXDO_PERS_ID";

	public ExternesDokument()
	{
		super();
	}

	public ExternesDokument(Long pId)
	{
		super(pId);
	}

	protected ExternesDokument(ExternesDokument pExternesDokument)
	{
		super(pExternesDokument);
	}

	@Override
	public Object clone()
	{
		return new ExternesDokument(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		// A null right is cast to StatPflegeRechte to fix the constructor overload, which leaves
		// the table without a right constant.
		TableDescription lTable = new TableDescription(EXTERNES_DOKUMENT, (StatPflegeRechte) null, "bewohner", "onlyItem.externesDokument");
		lTable.setAlias("EXDO");
		lTable.setCorrespondingClass(ExternesDokument.class);
		lTable.addColumn(new ColumnDescription(EXDO_PERS_ID, lTable, false, 15, Person.class, true));
		return lTable;
	}
}
