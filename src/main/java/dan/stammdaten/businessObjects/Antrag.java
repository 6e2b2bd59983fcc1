/*
 * Describes the ANTRAEGE table of applications made for residents. It declares references to the
 * resident, to the cost bearer as a Person and to the Antragsart, an AntragsTyp code column,
 * request and completion dates, and a cancelled flag. Most columns carry a label key for display,
 * while the resident column is passed true instead of a label.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;
import dan.stammdaten.businessObjects.util.AntragsTyp;
import dan.util.DanDate;

/**
 * Antrag eines Bewohners bei einem Kostentraeger (Antragsart, Erst-/Folgeantrag, beantragt am, erledigt am).
 */
public class Antrag extends BusinessObject
{
	public static final String ANTRAEGE = "ANTRAEGE";
	public static final String ANTR_PERSCLIENT_ID = "ANTR_PERSCLIENT_ID";
	public static final String ANTR_PERSKOST_ID = "ANTR_PERSKOST_ID";
	public static final String ANTR_ANAR_ID = "ANTR_ANAR_ID";
	public static final String ANTR_TYP = "ANTR_TYP";
	public static final String ANTR_BEANTRAGT_AM = "ANTR_BEANTRAGT_AM";
	public static final String ANTR_ERLEDIGT_AM = "ANTR_ERLEDIGT_AM";
	public static final String ANTR_STORNIERT_KZ = "ANTR_STORNIERT_KZ";

	public Antrag()
	{
		super();
	}

	public Antrag(Long pId)
	{
		super(pId);
	}

	protected Antrag(Antrag pObject)
	{
		super(pObject);
	}

	@Override
	public Object clone()
	{
		return new Antrag(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		TableDescription lTable = new TableDescription(ANTRAEGE, StatPflegeRechte.TAB_BEWOHNER_ANTRAGSMANAGEMENT, "bewohner", "onlyItem.antrag");
		// lColumn is reused for each column so that the cancelled flag can get its default before
		// it is added.
		ColumnDescription lColumn = null;
		lTable.setAlias("ANTR");
		lTable.setCorrespondingClass(Antrag.class);
		lColumn = new ColumnDescription(ANTR_PERSCLIENT_ID, lTable, false, 15, Bewohner.class, true);
		lTable.addColumn(lColumn);
		// The cost bearer is typed as Person rather than a narrower class.
		lColumn = new ColumnDescription(ANTR_PERSKOST_ID, lTable, true, 15, Person.class, "label.kostentraeger");
		lTable.addColumn(lColumn);
		lColumn = new ColumnDescription(ANTR_ANAR_ID, lTable, false, 15, Antragsart.class, "label.antragsart");
		lTable.addColumn(lColumn);
		// The type is stored in a column two characters wide and mapped to AntragsTyp.
		lColumn = new ColumnDescription(ANTR_TYP, lTable, false, 2, AntragsTyp.class, "label.antragstyp");
		lTable.addColumn(lColumn);
		lColumn = new ColumnDescription(ANTR_BEANTRAGT_AM, lTable, true, DanDate.class, "label.beantragtAm");
		lTable.addColumn(lColumn);
		lColumn = new ColumnDescription(ANTR_ERLEDIGT_AM, lTable, true, DanDate.class, "label.erledigtAm");
		lTable.addColumn(lColumn);
		lColumn = new ColumnDescription(ANTR_STORNIERT_KZ, lTable, false, Boolean.class, "label.storniert");
		// New applications start as not cancelled.
		lColumn.setDefaultValue(Boolean.FALSE);
		lTable.addColumn(lColumn);
		return lTable;
	}
}
