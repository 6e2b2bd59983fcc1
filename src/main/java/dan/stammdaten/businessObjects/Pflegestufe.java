/*
 * Describes one care level or care grade row. getTableDescription declares number, name, grade and
 * type columns under the service-options right, and the getters cast those values back. isGrad2_5
 * derives a grade check from the type and grade, and toString derives a display text from the name
 * and number.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;
import dan.stammdaten.businessObjects.util.PflegestufenTyp;

/**
 * Pflegestufe bzw. Pflegegrad (Typ), mit Kurznummer, Bezeichnung und Grad.
 */
public class Pflegestufe extends BusinessObject
{
	public static final String PFLEGESTUFEN = "PFLEGESTUFEN";
	public static final String PFST_NUMMER = "PFST_NUMMER";
	public static final String PFST_BEZEICHNUNG = "PFST_BEZEICHNUNG";
	public static final String PFST_GRAD = "PFST_GRAD";
	public static final String PFST_TYP = "PFST_TYP";

	public Pflegestufe()
	{
		super();
	}

	public Pflegestufe(Long pId)
	{
		super(pId);
	}

	protected Pflegestufe(Pflegestufe pPflegestufe)
	{
		super(pPflegestufe);
	}

	@Override
	public Object clone()
	{
		return new Pflegestufe(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		TableDescription lTable = new TableDescription(PFLEGESTUFEN, StatPflegeRechte.TAB_MANDANTEN_LEISTUNGSOPTIONEN, "leistungen", "onlyItem.pflegestufe");
		lTable.setAlias("PFST");
		lTable.setCorrespondingClass(Pflegestufe.class);
		lTable.addColumn(new ColumnDescription(PFST_NUMMER, lTable, false, 5, String.class, "label.nummer"));
		lTable.addColumn(new ColumnDescription(PFST_BEZEICHNUNG, lTable, true, 50, String.class, "label.bezeichnung"));
		lTable.addColumn(new ColumnDescription(PFST_GRAD, lTable, true, 2, Long.class, "label.pflegegrad"));
		lTable.addColumn(new ColumnDescription(PFST_TYP, lTable, false, 2, PflegestufenTyp.class, "label.typ"));
		return lTable;
	}

	@Override
	public Pflegestufe readFallsSpalteNull() throws Exception
	{
		return (Pflegestufe) super.readFallsSpalteNull();
	}

	public String getNummer()
	{
		return (String) getValue(PFST_NUMMER);
	}

	public String getBezeichnung()
	{
		return (String) getValue(PFST_BEZEICHNUNG);
	}

	public Long getGrad()
	{
		return (Long) getValue(PFST_GRAD);
	}

	public PflegestufenTyp getTyp()
	{
		return (PflegestufenTyp) getValue(PFST_TYP);
	}

	/** Pflegegrad 2 bis 5 */
	public boolean isGrad2_5()
	{
		Long lGrad = getGrad();
		// equals is called on the constant, so a null type gives false instead of an exception.
		// The grade must also be set and lie in 2..5 inclusive. For example, type PFLEGEGRAD with
		// grade 3 gives true; grade 1 or no grade gives false; another type with grade 3 gives
		// false.
		return PflegestufenTyp.PFLEGEGRAD.equals(getTyp()) && lGrad != null && lGrad.longValue() >= 2 && lGrad.longValue() <= 5;
	}

	@Override
	public String toString()
	{
		// Returns the name if set, else the number if set, else the inherited BusinessObject text.
		return getBezeichnung() != null ? getBezeichnung() : (getNummer() != null ? getNummer() : super.toString());
	}
}
