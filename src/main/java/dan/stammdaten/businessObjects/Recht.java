/*
 * Stores, per Mandant and employee, whether a program right may be read and whether it may be
 * changed; the right is identified by its number from StatPflegeRechte. Rows without an employee
 * are the Mandant's defaults. The table is described as transmandant and has no table right of its
 * own. getStatPflegeRecht maps the stored number back to the right object, and isLesen and
 * isAendern turn the flags into plain booleans.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.IndexDescription;
import dan.database.metaData.TableDescription;
import dan.shared.DanUserAuthorization;
import dan.shared.StatPflegeRechte;
import dan.stammdaten.businessObjects.transmandant.TableDescriptionTransmandant;

/**
 * Ein Recht (Lesen/Aendern) eines Mitarbeiters auf ein Programmrecht aus StatPflegeRechte,
 * je Mandant. Zeilen ohne Mitarbeiter sind die Vorgaben des Mandanten.
 */
public class Recht extends BusinessObject
{
	public static final String RECHTE = "RECHTE";
	public static final String RECH_MAND_ID = "RECH_MAND_ID";
	public static final String RECH_PERSMITA_ID = "RECH_PERSMITA_ID";
	public static final String RECH_RECHT_NR = "RECH_RECHT_NR";
	public static final String RECH_LESEN_KZ = "RECH_LESEN_KZ";
	public static final String RECH_AENDERN_KZ = "RECH_AENDERN_KZ";

	public Recht()
	{
		super();
	}

	public Recht(Long pId)
	{
		super(pId);
	}

	protected Recht(Recht pRecht)
	{
		super(pRecht);
	}

	@Override
	public Object clone()
	{
		return new Recht(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		TableDescription lTable = new TableDescriptionTransmandant(RECHTE, (StatPflegeRechte) null, "mitarbeiter", "onlyItem.rechte");
		ColumnDescription lColumn;
		lTable.setAlias("RECH");
		lTable.setCorrespondingClass(Recht.class);

		// The index on Mandant and employee fits reading all rights of one employee within one
		// Mandant.
		IndexDescription lIndex = new IndexDescription("RECH_MITA_IND");
		lIndex.addColumnName(RECH_MAND_ID);
		lIndex.addColumnName(RECH_PERSMITA_ID);
		lTable.addIndex(lIndex);

		lTable.addColumn(new ColumnDescription(RECH_PERSMITA_ID, lTable, true, 15, Mitarbeiter.class, true));
		lTable.addColumn(new ColumnDescription(RECH_RECHT_NR, lTable, false, 10, Long.class, true));
		lColumn = new ColumnDescription(RECH_LESEN_KZ, lTable, false, Boolean.class, true);
		// Both flags default to FALSE, so a new row grants nothing until a flag is set.
		lColumn.setDefaultValue(Boolean.FALSE);
		lTable.addColumn(lColumn);
		lColumn = new ColumnDescription(RECH_AENDERN_KZ, lTable, false, Boolean.class, true);
		lColumn.setDefaultValue(Boolean.FALSE);
		lTable.addColumn(lColumn);
		return lTable;
	}

	public Mitarbeiter getMitarbeiter()
	{
		return (Mitarbeiter) getValue(RECH_PERSMITA_ID);
	}

	public Long getRechtNr()
	{
		return (Long) getValue(RECH_RECHT_NR);
	}

	/** Das Programmrecht dieser Zeile; null, wenn es das Recht im Programm nicht mehr gibt. */
	public DanUserAuthorization getStatPflegeRecht()
	{
		return StatPflegeRechte.findRecht(getRechtNr());
	}

	public boolean isLesen()
	{
		// Comparing with Boolean.TRUE treats a null flag as false instead of failing on unboxing;
		// isAendern works the same way.
		return Boolean.TRUE.equals(getValue(RECH_LESEN_KZ));
	}

	public boolean isAendern()
	{
		return Boolean.TRUE.equals(getValue(RECH_AENDERN_KZ));
	}
}
