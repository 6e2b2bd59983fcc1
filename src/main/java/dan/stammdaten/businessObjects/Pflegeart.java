/*
 * Describes a care type of the client organisation. getTableDescription declares its columns and
 * requires the TAB_MANDANTEN_LEISTUNGSOPTIONEN right. The accessors read those columns, and the
 * typed checks map PFLA_ART onto PflegeartTyp constants. isNotNullSpalteLeer inspects the column
 * metadata to tell whether a loaded object lacks a required value.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;
import dan.stammdaten.businessObjects.util.PflegeartTyp;

/**
 * Pflegeart des Mandanten (vollstationaer, Kurzzeit-, Verhinderungs-, Tagespflege ...), nach der
 * Aufnahmen und Leistungen unterschieden werden.
 */
public class Pflegeart extends BusinessObject
{
	public static final String PFLEGEARTEN = "PFLEGEARTEN";
	public static final String PFLA_ID = "PFLA_ID";
	public static final String PFLA_BEZEICHNUNG = "PFLA_BEZEICHNUNG";
	public static final String PFLA_ART = "PFLA_ART";
	/**
	 * Maximum number of days, at most 3 digits.
	 */
	public static final String PFLA_MAX_TAGE = "PFLA_MAX_TAGE";
	/** IK fuer Hilfsmittelabrechnungen dieser Pflegeart */
	public static final String PFLA_HILFSMITTEL_IK = "PFLA_HILFSMITTEL_IK";
	public static final String PFLA_AKTUELL_KZ = "PFLA_AKTUELL_KZ";

	public Pflegeart()
	{
		super();
	}

	public Pflegeart(Long pId)
	{
		super(pId);
	}

	protected Pflegeart(Pflegeart pPflegeart)
	{
		super(pPflegeart);
	}

	@Override
	public Object clone()
	{
		return new Pflegeart(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		TableDescription lTable = new TableDescription(PFLEGEARTEN, StatPflegeRechte.TAB_MANDANTEN_LEISTUNGSOPTIONEN, "leistungen", "onlyItem.pflegeart");
		lTable.setAlias("PFLA");
		lTable.setCorrespondingClass(Pflegeart.class);
		lTable.addColumn(new ColumnDescription(PFLA_BEZEICHNUNG, lTable, false, 50, String.class, "label.bezeichnung"));
		lTable.addColumn(new ColumnDescription(PFLA_ART, lTable, false, 2, PflegeartTyp.class, "label.pflegeart.typ"));
		lTable.addColumn(new ColumnDescription(PFLA_MAX_TAGE, lTable, true, 3, Long.class, "label.pflegeart.maxTage"));
		lTable.addColumn(new ColumnDescription(PFLA_HILFSMITTEL_IK, lTable, true, 20, String.class, "label.pflegeart.hilfsmittelIK"));
		// New rows start as current because the default value is TRUE.
		ColumnDescription lColumn = new ColumnDescription(PFLA_AKTUELL_KZ, lTable, false, Boolean.class, "label.aktuell");
		lColumn.setDefaultValue(Boolean.TRUE);
		lTable.addColumn(lColumn);
		return lTable;
	}

	@Override
	public Pflegeart readFallsSpalteNull() throws Exception
	{
		// Narrows the return type for callers. The cast holds as long as the superclass returns an
		// object of this class.
		return (Pflegeart) super.readFallsSpalteNull();
	}

	public String getBezeichnung()
	{
		return (String) getValue(PFLA_BEZEICHNUNG);
	}

	public PflegeartTyp getTyp()
	{
		return (PflegeartTyp) getValue(PFLA_ART);
	}

	public Long getMaxTage()
	{
		return (Long) getValue(PFLA_MAX_TAGE);
	}

	public String getHilfsmittelIK()
	{
		return (String) getValue(PFLA_HILFSMITTEL_IK);
	}

	public boolean isAktuell()
	{
		// Only an explicit FALSE marks a care type as not current. A null flag counts as current.
		return !Boolean.FALSE.equals(getValue(PFLA_AKTUELL_KZ));
	}

	public boolean getIstTagespflege()
	{
		// Each check calls equals on the constant, so a null type simply yields false.
		return PflegeartTyp.TAGESPFLEGE.equals(getTyp());
	}

	public boolean isVollstationaer()
	{
		return PflegeartTyp.VOLLSTATIONAEREPFLEGE.equals(getTyp());
	}

	public boolean isKurzzeitOderVerhinderung()
	{
		PflegeartTyp lTyp = getTyp();
		// Three types count here: short-term care, respite care, and short-term care under section
		// 39c SGB V.
		return PflegeartTyp.KURZZEITPFLEGE.equals(lTyp) || PflegeartTyp.VERHINDERUNGSPFLEGE.equals(lTyp) || PflegeartTyp.KURZZEITPFLEGE_39c_SGB_V.equals(lTyp);
	}

	/** true, wenn eine Pflichtspalte keinen Wert hat (das Objekt also nicht vollstaendig gelesen ist) */
	public boolean isNotNullSpalteLeer()
	{
		// Standard columns are skipped, and only the columns declared in getTableDescription are
		// checked.
		for (ColumnDescription lColumn : getMyTableDescription().getColumnsWithoutStandardColumns())
		{
			if (!lColumn.canBeNull() && getValue(lColumn.getName()) == null)
			{
				// The first required column that holds null decides the result. For example, an
				// object known only by its id, with PFLA_BEZEICHNUNG still null, returns true.
				return true;
			}
		}
		return false;
	}

	@Override
	public String toString()
	{
		// An unnamed care type falls back to BusinessObject's text.
		return getBezeichnung() == null ? super.toString() : getBezeichnung();
	}
}
