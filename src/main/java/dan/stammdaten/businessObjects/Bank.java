/*
 * Declares the BANKEN table with name, bank code and BIC columns. The class also has a name getter
 * and a toString that shows the name. readFallsSpalteNull is overridden only to narrow its return
 * type to Bank.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;

/**
 * Bank (Name, Bankleitzahl, BIC).
 */
public class Bank extends BusinessObject
{
	public static final String BANKEN = "BANKEN";
	public static final String BANK_NAME = "BANK_NAME";
	public static final String BANK_BLZ = "BANK_BLZ";
	public static final String BANK_BIC = "BANK_BIC";

	public Bank()
	{
		super();
	}

	public Bank(Long pId)
	{
		super(pId);
	}

	protected Bank(Bank pObject)
	{
		super(pObject);
	}

	@Override
	public Object clone()
	{
		return new Bank(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		TableDescription lTable = new TableDescription(BANKEN, (StatPflegeRechte) null, "stammdaten", "onlyItem.bank");
		lTable.setAlias("BANK");
		lTable.setCorrespondingClass(Bank.class);
		lTable.addColumn(new ColumnDescription(BANK_NAME, lTable, false, 50, String.class, "label.bezeichnung"));
		// The bank code column has length 8 and the BIC column length 11; only the name column is
		// declared with false as its third argument.
		lTable.addColumn(new ColumnDescription(BANK_BLZ, lTable, true, 8, String.class, "label.bank.blz"));
		lTable.addColumn(new ColumnDescription(BANK_BIC, lTable, true, 11, String.class, "label.bank.bic"));
		return lTable;
	}

	public String getName()
	{
		return (String) getValue(BANK_NAME);
	}

	@Override
	public Bank readFallsSpalteNull() throws Exception
	{
		// Covariant override: callers get a Bank without casting, while the loading itself stays
		// in the superclass.
		return (Bank) super.readFallsSpalteNull();
	}

	@Override
	public String toString()
	{
		Object lWert = getValue(BANK_NAME);
		// Falls back to the superclass text when no name is loaded or set, so display never yields
		// the string "null".
		return lWert != null ? lWert.toString() : super.toString();
	}
}
