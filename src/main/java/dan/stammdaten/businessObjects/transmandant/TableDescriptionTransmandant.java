package dan.stammdaten.businessObjects.transmandant;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;
import dan.stammdaten.businessObjects.Mandant;

/**
 * Tabelle, deren Zeilen der Mastermandant pflegt und die in die abhaengigen Mandanten kopiert
 * werden. Die Kopien verweisen mit ALIAS_QUELL_ID und ALIAS_QUELL_MAND_ID auf das Original.
 */
public class TableDescriptionTransmandant extends TableDescription
{
	public TableDescriptionTransmandant(String pTableName, StatPflegeRechte pRecht, String pResourceBundle, String pResourceKey)
	{
		super(pTableName, pRecht, pResourceBundle, pResourceKey);
	}

	@Override
	public void setAlias(String pAlias)
	{
		super.setAlias(pAlias);
		addColumn(new ColumnDescription(pAlias + "_QUELL_ID", this, true, 15, Long.class, false));
		addColumn(new ColumnDescription(pAlias + "_QUELL_MAND_ID", this, true, 15, Mandant.class, false));
	}

	public ColumnDescription getQuellIdColumn()
	{
		return getColumn(getAlias() + "_QUELL_ID");
	}

	public ColumnDescription getQuellMandantColumn()
	{
		return getColumn(getAlias() + "_QUELL_MAND_ID");
	}
}
