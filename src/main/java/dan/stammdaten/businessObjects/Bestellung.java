/*
 * Declares the BESTELLUNG table. Its supplier column references a JuristischePerson, and its
 * doctor column references an Arzt. Only the table description, the constructors and clone are
 * defined.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;

/**
 * Bestellung bei Apotheke oder Fachhandel, ggf. mit verordnendem Arzt.
 */
public class Bestellung extends BusinessObject
{
	public static final String BESTELLUNG = "BESTELLUNG";
	public static final String BSTL_APO_FACH_ID = "BSTL_APO_FACH_ID";
	public static final String BSTL_ARZT_ID = "BSTL_ARZT_ID";

	public Bestellung()
	{
		super();
	}

	public Bestellung(Long pId)
	{
		super(pId);
	}

	protected Bestellung(Bestellung pBestellung)
	{
		super(pBestellung);
	}

	@Override
	public Object clone()
	{
		return new Bestellung(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		TableDescription lTable = new TableDescription(BESTELLUNG, (StatPflegeRechte) null, "pflegedok", "onlyItem.bestellung");
		lTable.setAlias("BSTL");
		lTable.setCorrespondingClass(Bestellung.class);
		// The supplier column is typed as a JuristischePerson, so any legal-person row can be
		// referenced.
		lTable.addColumn(new ColumnDescription(BSTL_APO_FACH_ID, lTable, false, 15, JuristischePerson.class, true));
		// The doctor column is declared with true as its third argument, unlike the supplier
		// column.
		lTable.addColumn(new ColumnDescription(BSTL_ARZT_ID, lTable, true, 15, Arzt.class, true));
		return lTable;
	}
}
