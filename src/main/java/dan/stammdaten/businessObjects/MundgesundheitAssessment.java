/*
 * Describes the MUNDGESUNDHEIT_ASSESSMENT table for the persistence layer: the alias MGAS, the
 * binding to this class, and a single width-15 column referring to the Bewohner the assessment
 * belongs to. Constructors and clone pass straight through to BusinessObject, which holds all
 * values.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;

/**
 * Assessment zur Mundgesundheit.
 */
public class MundgesundheitAssessment extends BusinessObject
{
	public static final String MUNDGESUNDHEIT_ASSESSMENT = "MUNDGESUNDHEIT_ASSESSMENT";
	public static final String MGAS_PERSCLIENT_ID = "MGAS_PERSCLIENT_ID";

	public MundgesundheitAssessment()
	{
		super();
	}

	public MundgesundheitAssessment(Long pId)
	{
		super(pId);
	}

	protected MundgesundheitAssessment(MundgesundheitAssessment pMundgesundheitAssessment)
	{
		super(pMundgesundheitAssessment);
	}

	@Override
	public Object clone()
	{
		return new MundgesundheitAssessment(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		// The cast of null to StatPflegeRechte picks the overload with a rights parameter.
		TableDescription lTable = new TableDescription(MUNDGESUNDHEIT_ASSESSMENT, (StatPflegeRechte) null, "pflegedok", "onlyItem.mundgesundheitAssessment");
		lTable.setAlias("MGAS");
		lTable.setCorrespondingClass(MundgesundheitAssessment.class);
		lTable.addColumn(new ColumnDescription(MGAS_PERSCLIENT_ID, lTable, false, 15, Bewohner.class, true));
		return lTable;
	}
}
