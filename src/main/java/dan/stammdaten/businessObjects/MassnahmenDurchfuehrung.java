/*
 * Describes the MASS_DURCHFUEHRUNG table under the alias MSDU. It has a width-15 reference to a
 * Bewohner and a free-text Besonderheit of up to 254 characters. Construction and clone delegate
 * to BusinessObject, so every value lives in the generic column store.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;

/**
 * Durchfuehrung einer Massnahme beim Bewohner. Die Besonderheit nimmt auch die Bezeichnung
 * eines Eintrags aus dem Massnahmenverzeichnis auf (siehe DatabaseUpdate.checkLaengen).
 */
public class MassnahmenDurchfuehrung extends BusinessObject
{
	public static final String MASS_DURCHFUEHRUNG = "MASS_DURCHFUEHRUNG";
	public static final String MSDU_PERSCLIENT_ID = "MSDU_PERSCLIENT_ID";
	public static final String MSDU_BESONDERHEIT = "MSDU_BESONDERHEIT";

	public MassnahmenDurchfuehrung()
	{
		super();
	}

	public MassnahmenDurchfuehrung(Long pId)
	{
		super(pId);
	}

	protected MassnahmenDurchfuehrung(MassnahmenDurchfuehrung pMassnahmenDurchfuehrung)
	{
		super(pMassnahmenDurchfuehrung);
	}

	@Override
	public Object clone()
	{
		return new MassnahmenDurchfuehrung(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		// The null cast resolves the overload that takes a StatPflegeRechte.
		TableDescription lTable = new TableDescription(MASS_DURCHFUEHRUNG, (StatPflegeRechte) null, "pflegedok", "onlyItem.massnahmenDurchfuehrung");
		lTable.setAlias("MSDU");
		lTable.setCorrespondingClass(MassnahmenDurchfuehrung.class);
		lTable.addColumn(new ColumnDescription(MSDU_PERSCLIENT_ID, lTable, false, 15, Bewohner.class, true));
		// The width of 254 bounds any text stored here, including a copied Massnahmenverzeichnis
		// label. Longer text does not fit the declared column.
		lTable.addColumn(new ColumnDescription(MSDU_BESONDERHEIT, lTable, true, 254, String.class, true));
		return lTable;
	}
}
