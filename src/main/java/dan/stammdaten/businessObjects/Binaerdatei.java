/*
 * Describes BINAERDATEIEN, alias BIDA, where each row holds a file name and content attached to a
 * Person. toString shows the file name when one is set.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;
import dan.util.DanByteArray;

/**
 * Eine an einer Person abgelegte Datei (Name und Inhalt).
 */
public class Binaerdatei extends BusinessObject
{
	public static final String BINAERDATEIEN = "BINAERDATEIEN";
	public static final String BIDA_PERS_ID = "BIDA_PERS_ID";
	public static final String BIDA_DATEINAME = "BIDA_DATEINAME";
	public static final String BIDA_INHALT = "BIDA_INHALT";

	public Binaerdatei()
	{
		super();
	}

	public Binaerdatei(Long pId)
	{
		super(pId);
	}

	protected Binaerdatei(Binaerdatei pObject)
	{
		super(pObject);
	}

	@Override
	public Object clone()
	{
		return new Binaerdatei(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		TableDescription lTable = new TableDescription(BINAERDATEIEN, (StatPflegeRechte) null, "bewohner", "onlyItem.binaerdatei");
		lTable.setAlias("BIDA");
		lTable.setCorrespondingClass(Binaerdatei.class);
		// This column references Person, whereas the other tables here reference Bewohner,
		// Mitarbeiter or other business objects.
		lTable.addColumn(new ColumnDescription(BIDA_PERS_ID, lTable, false, 15, Person.class, true));
		// The file name is limited to 254 characters, and the content column passes true as its
		// third argument, unlike the name column.
		lTable.addColumn(new ColumnDescription(BIDA_DATEINAME, lTable, false, 254, String.class, "label.dateiname"));
		lTable.addColumn(new ColumnDescription(BIDA_INHALT, lTable, true, DanByteArray.class, true));
		return lTable;
	}

	@Override
	public String toString()
	{
		Object lWert = getValue(BIDA_DATEINAME);
		// Falls back to the inherited toString while no file name has been set.
		return lWert != null ? lWert.toString() : super.toString();
	}
}
