/*
 * Describes the ZUORDNUNG_PAPIER_KASSE table, alias ZPAK, in group adressen: each row links a
 * KrankenPflegeKasse and a JuristischePerson under a DTA_Verfahren value. Unlike most tables here
 * it passes a StatPflegeRechte constant instead of null when built. clone keeps the type through
 * the protected copy constructor.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;
import dan.util.DTA_Verfahren;

/**
 * Zuordnung einer Papierannahmestelle zu einer Kranken-/Pflegekasse (je DTA-Verfahren).
 */
public class ZuordnungPapierKasse extends BusinessObject
{
	public static final String ZUORDNUNG_PAPIER_KASSE = "ZUORDNUNG_PAPIER_KASSE";
	public static final String ZPAK_PERSKASSE_ID = "ZPAK_PERSKASSE_ID";
	public static final String ZPAK_PERSPAPIER_ID = "ZPAK_PERSPAPIER_ID";
	public static final String ZPAK_VERFAHREN = "ZPAK_VERFAHREN";

	public ZuordnungPapierKasse()
	{
		super();
	}

	public ZuordnungPapierKasse(Long pId)
	{
		super(pId);
	}

	protected ZuordnungPapierKasse(ZuordnungPapierKasse pObject)
	{
		super(pObject);
	}

	@Override
	public Object clone()
	{
		return new ZuordnungPapierKasse(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		// The rights constant TAB_ADRESSEN_PAPIERANNAHMESTELLE is handed to the table description,
		// where most other tables pass null.
		TableDescription lTable = new TableDescription(ZUORDNUNG_PAPIER_KASSE, StatPflegeRechte.TAB_ADRESSEN_PAPIERANNAHMESTELLE, "adressen", "onlyItem.zuordnungPapierKasse");
		ColumnDescription lColumn = null;
		lTable.setAlias("ZPAK");
		lTable.setCorrespondingClass(ZuordnungPapierKasse.class);
		lColumn = new ColumnDescription(ZPAK_PERSKASSE_ID, lTable, false, 15, KrankenPflegeKasse.class, "label.kasse");
		lTable.addColumn(lColumn);
		// The Papierannahmestelle column is typed JuristischePerson, not a more specific class.
		lColumn = new ColumnDescription(ZPAK_PERSPAPIER_ID, lTable, false, 15, JuristischePerson.class, "label.papierannahmestelle");
		lTable.addColumn(lColumn);
		// DTA_Verfahren values are stored in a column of length 2; all three columns pass false as
		// third argument.
		lColumn = new ColumnDescription(ZPAK_VERFAHREN, lTable, false, 2, DTA_Verfahren.class, "label.dtaVerfahren");
		lTable.addColumn(lColumn);
		return lTable;
	}
}
