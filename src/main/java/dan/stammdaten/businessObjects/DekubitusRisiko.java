/*
 * Declares the DEKUBITUS_RISIKO table, alias DEKU, in the area "pflegedok". Its only declared
 * column links each row to a Bewohner, and no rights object is passed.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;

/**
 * Dekubitusrisiko-Einschaetzung.
 */
public class DekubitusRisiko extends BusinessObject
{
	public static final String DEKUBITUS_RISIKO = "DEKUBITUS_RISIKO";
	public static final String DEKU_PERSCLIENT_ID = "DEKU_PERSCLIENT_ID";

	public DekubitusRisiko()
	{
		super();
	}

	public DekubitusRisiko(Long pId)
	{
		super(pId);
	}

	protected DekubitusRisiko(DekubitusRisiko pDekubitusRisiko)
	{
		super(pDekubitusRisiko);
	}

	@Override
	public Object clone()
	{
		return new DekubitusRisiko(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		TableDescription lTable = new TableDescription(DEKUBITUS_RISIKO, (StatPflegeRechte) null, "pflegedok", "onlyItem.dekubitusRisiko");
		lTable.setAlias("DEKU");
		lTable.setCorrespondingClass(DekubitusRisiko.class);
		// The resident reference has width 15, like every Bewohner link declared in these files.
		lTable.addColumn(new ColumnDescription(DEKU_PERSCLIENT_ID, lTable, false, 15, Bewohner.class, true));
		return lTable;
	}
}
