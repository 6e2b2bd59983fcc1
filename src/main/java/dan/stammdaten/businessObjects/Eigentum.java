/*
 * Declares the CLIENT_EIGENTUM table, alias CLEI, under the right
 * StatPflegeRechte.TAB_BEWOHNER_EIGENTUM_LEIHSTELLUNG. Each row holds a resident's item: the
 * resident link, a designation of up to 100 characters, the date it was brought in and a
 * timestamp. Setters cover all columns except the timestamp.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;
import dan.util.DanDate;

/**
 * Eigentum (z.B. mitgebrachte Moebel) des Bewohners.
 */
public class Eigentum extends BusinessObject
{
	public static final String CLIENT_EIGENTUM = "CLIENT_EIGENTUM";
	public static final String CLEI_PERSCLIENT_ID = "CLEI_PERSCLIENT_ID";
	public static final String CLEI_BEZEICHNUNG = "CLEI_BEZEICHNUNG";
	public static final String CLEI_MITGEBRACHT_AM = "CLEI_MITGEBRACHT_AM";
	public static final String CLEI_ZZ_TIMESTAMP = "CLEI_ZZ_TIMESTAMP";

	public Eigentum()
	{
		super();
	}

	public Eigentum(Long pId)
	{
		super(pId);
	}

	protected Eigentum(Eigentum pEigentum)
	{
		super(pEigentum);
	}

	@Override
	public Object clone()
	{
		return new Eigentum(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		TableDescription lTable = new TableDescription(CLIENT_EIGENTUM, StatPflegeRechte.TAB_BEWOHNER_EIGENTUM_LEIHSTELLUNG, "bewohner", "onlyItem.eigentum");
		// lColumn is needed only for the timestamp column, which must be configured before it is
		// added.
		ColumnDescription lColumn = null;
		lTable.setAlias("CLEI");
		lTable.setCorrespondingClass(Eigentum.class);
		lTable.addColumn(new ColumnDescription(CLEI_PERSCLIENT_ID, lTable, false, 15, Bewohner.class, true));
		lTable.addColumn(new ColumnDescription(CLEI_BEZEICHNUNG, lTable, false, 100, String.class, true));
		lTable.addColumn(new ColumnDescription(CLEI_MITGEBRACHT_AM, lTable, true, DanDate.class, true));
		// Of all the columns here, only CLEI_ZZ_TIMESTAMP gets setZeitSpeichern(true).
		// CLEI_MITGEBRACHT_AM, also a DanDate, gets no such call.
		lColumn = new ColumnDescription(CLEI_ZZ_TIMESTAMP, lTable, true, DanDate.class, true);
		lColumn.setZeitSpeichern(true);
		lTable.addColumn(lColumn);
		return lTable;
	}

	/**
	 * No setter exists for CLEI_ZZ_TIMESTAMP; these three cover the other columns.
	 */
	public void setBewohner(Bewohner pBewohner)
	{
		setValue(CLEI_PERSCLIENT_ID, pBewohner);
	}

	public void setBezeichnung(String pBezeichnung)
	{
		setValue(CLEI_BEZEICHNUNG, pBezeichnung);
	}

	public void setMitgebrachtAm(DanDate pMitgebrachtAm)
	{
		setValue(CLEI_MITGEBRACHT_AM, pMitgebrachtAm);
	}
}
