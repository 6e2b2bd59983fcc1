/*
 * Describes the MASSNAHMEN_TERMINE table (alias MATE) with its reference to a resident. It also
 * offers a static presence check, isAnwesend. That check combines three caller-supplied lists
 * (admissions, care days, absences) to decide whether a resident counts as present on one calendar
 * day.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;
import dan.util.DanDate;

import java.util.ArrayList;

/**
 * Termin einer Massnahme fuer einen Bewohner.
 */
public class MassnahmenTermin extends BusinessObject
{
	public static final String MASSNAHMEN_TERMINE = "MASSNAHMEN_TERMINE";
	public static final String MATE_PERSCLIENT_ID = "MATE_PERSCLIENT_ID";

	public MassnahmenTermin()
	{
		super();
	}

	public MassnahmenTermin(Long pId)
	{
		super(pId);
	}

	protected MassnahmenTermin(MassnahmenTermin pMassnahmenTermin)
	{
		super(pMassnahmenTermin);
	}

	@Override
	public Object clone()
	{
		return new MassnahmenTermin(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		TableDescription lTable = new TableDescription(MASSNAHMEN_TERMINE, (StatPflegeRechte) null, "pflegedok", "onlyItem.massnahmenTermin");
		lTable.setAlias("MATE");
		lTable.setCorrespondingClass(MassnahmenTermin.class);
		lTable.addColumn(new ColumnDescription(MATE_PERSCLIENT_ID, lTable, false, 15, Bewohner.class, true));
		return lTable;
	}

	/**
	 * Ist der Bewohner am Tag anwesend: aufgenommen, mit einem Pflegetag an dem Tag und nicht abwesend?
	 */
	public static boolean isAnwesend(Bewohner pBewohner, DanDate pDatum, ArrayList<Abwesenheit> pAbwesenheiten,
			ArrayList<Aufnahmehistorie> pAufnahmen, ArrayList<Pflegetag> pPflegetage, Object pNichtVerwendet1, Object pNichtVerwendet2)
	{
		// The time part is dropped so that every later comparison works on whole days.
		DanDate lTag = pDatum.getDatumOhneZeit();
		boolean lAufgenommen = false;
		// Only the admission list may be null, in which case the resident is never counted as
		// admitted. The care-day and absence lists are iterated without a check and must not be
		// null.
		if (pAufnahmen != null)
			for (Aufnahmehistorie lAufnahme : pAufnahmen)
				if (!Boolean.TRUE.equals(lAufnahme.getStorniert())
						&& DanDate.liegtZwischen(lTag, lAufnahme.getGueltigVon().getDatumOhneZeit(), lAufnahme.getGueltigBis() == null ? null : lAufnahme.getGueltigBis().getDatumOhneZeit()))
					lAufgenommen = true;
		boolean lPflegetag = false;
		// At least one care-day entry must fall on the same day. Entries without a date are
		// skipped.
		for (Pflegetag lPflegetagEintrag : pPflegetage)
			if (lPflegetagEintrag.getDatum() != null && lPflegetagEintrag.getDatum().equalsDatumOhneZeit(lTag))
				lPflegetag = true;
		// Any absence covering the day returns false at once, whatever the admissions and care
		// days say. For example, admitted from day 1 with no end, a care day on day 5, and an
		// absence from day 4 to day 6 gives false for day 5. Without that absence the result is
		// true.
		for (Abwesenheit lAbwesenheit : pAbwesenheiten)
		{
			DanDate lVon = (DanDate) lAbwesenheit.getValue(Abwesenheit.ABWE_VON);
			DanDate lBis = (DanDate) lAbwesenheit.getValue(Abwesenheit.ABWE_BIS);
			// An absence without a start date is ignored. One without an end date counts as
			// lasting from its start onward.
			if (lVon != null && lVon.getDatumOhneZeit().isSmallerThanOrEqualTo(lTag) && (lBis == null || lBis.getDatumOhneZeit().isGreaterThanOrEqualTo(lTag)))
				return false;
		}
		return lAufgenommen && lPflegetag;
	}
}
