/*
 * Describes the CLIENT_SONSTIGE_ADRESSEN link table, which joins a resident to a JuristischePerson
 * entry under the TAB_BEWOHNER_SONSTIGE_ADRESSE right. A unique key over the two references allows
 * each pair only once. A third column, of type DanDate, is flagged with setZeitSpeichern.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.database.metaData.UniqueKeyDescription;
import dan.shared.StatPflegeRechte;
import dan.util.DanDate;

/**
 * Sonstige Adresse, die einem Bewohner zugeordnet ist (jede hoechstens einmal).
 */
public class SonstigeAdressenBeziehung extends BusinessObject
{
	public static final String CLIENT_SONSTIGE_ADRESSEN = "CLIENT_SONSTIGE_ADRESSEN";
	public static final String CLSA_PERSCLIENT_ID = "CLSA_PERSCLIENT_ID";
	public static final String CLSA_SONSTIGE_ID = "CLSA_SONSTIGE_ID";
	public static final String CLSA_ZZ_TIMESTAMP = "CLSA_ZZ_TIMESTAMP";

	public SonstigeAdressenBeziehung()
	{
		super();
	}

	public SonstigeAdressenBeziehung(Long pId)
	{
		super(pId);
	}

	protected SonstigeAdressenBeziehung(SonstigeAdressenBeziehung pSonstigeAdressenBeziehung)
	{
		super(pSonstigeAdressenBeziehung);
	}

	@Override
	public Object clone()
	{
		return new SonstigeAdressenBeziehung(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		TableDescription lTable = new TableDescription(CLIENT_SONSTIGE_ADRESSEN, StatPflegeRechte.TAB_BEWOHNER_SONSTIGE_ADRESSE, "bewohner", "onlyItem.sonstigeAdressenBeziehung");
		ColumnDescription lColumn = null;
		lTable.setAlias("CLSA");
		lTable.setCorrespondingClass(SonstigeAdressenBeziehung.class);
		// The unique key is declared by column name and is added before the columns it names exist
		// in the description.
		UniqueKeyDescription lKey = new UniqueKeyDescription();
		lKey.addColumnName(CLSA_PERSCLIENT_ID);
		lKey.addColumnName(CLSA_SONSTIGE_ID);
		lTable.addUniqueKey(lKey);
		lTable.addColumn(new ColumnDescription(CLSA_PERSCLIENT_ID, lTable, false, 15, Bewohner.class, true));
		// The address side is typed as JuristischePerson, so the link points at an entry of that
		// class.
		lTable.addColumn(new ColumnDescription(CLSA_SONSTIGE_ID, lTable, false, 15, JuristischePerson.class, true));
		lColumn = new ColumnDescription(CLSA_ZZ_TIMESTAMP, lTable, true, DanDate.class, true);
		// This is the only column in these files with setZeitSpeichern(true).
		lColumn.setZeitSpeichern(true);
		lTable.addColumn(lColumn);
		return lTable;
	}
}
