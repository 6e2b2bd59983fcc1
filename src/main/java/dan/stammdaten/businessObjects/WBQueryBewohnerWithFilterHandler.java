package dan.stammdaten.businessObjects;

import dan.application.Application;
import dan.util.DanDate;
import dan.util.Uhr;
import dan.util.comparator.BusinessObjectFieldsComparator;
import dan.util.comparator.BusinessObjectFieldsDefinition;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Sucht Bewohner bzw. Bewerber (Kurzform) ueber den Filter einer Liste: aktuelle im Zeitraum,
 * ehemalige (vor dem Zeitraum ausgeschieden), zukuenftige (Aufnahme nach dem Zeitraum) oder alle;
 * bei Tagespflege zaehlt nur der Tageszeitraum. Ohne Zeitraum gilt heute.
 */
public class WBQueryBewohnerWithFilterHandler
{
	protected final Liste iFilter;
	protected final boolean iBewerber;
	protected final DanDate iAktuellVon;
	protected final DanDate iAktuellBis;
	protected final boolean iNurBezugsPersonen;
	protected final Mandant[] iMandant;

	/**
	 * @param pNurBezugsPersonen nur Bewohner, zu denen der angemeldete Mitarbeiter Bezugsperson ist
	 * @param pMandant Mandanten; null oder leer: der aktuelle Mandant
	 */
	public WBQueryBewohnerWithFilterHandler(Liste pFilter, boolean pBewerber, DanDate pAktuellVon, DanDate pAktuellBis,
		boolean pNurBezugsPersonen, Mandant... pMandant)
	{
		iFilter = pFilter;
		iBewerber = pBewerber;
		iAktuellVon = pAktuellVon;
		iAktuellBis = pAktuellBis;
		iNurBezugsPersonen = pNurBezugsPersonen;
		iMandant = pMandant;
	}

	/** @return die gefundenen Bewohner, sortiert nach Nachname, Vorname und Geburtsdatum */
	public ArrayList query() throws Exception
	{
		boolean lAktuelle = Boolean.TRUE.equals(iFilter.getAktuelleBewohnerReport());
		boolean lEhemalige = Boolean.TRUE.equals(iFilter.getEhemaligeBewohnerReport());
		boolean lZukuenftige = Boolean.TRUE.equals(iFilter.getZukuenftigeBewohnerReport());
		boolean lAlle = Boolean.TRUE.equals(iFilter.getAlleBewohnerReport()) || (lAktuelle && lEhemalige && lZukuenftige);

		ArrayList lOrderBy = new ArrayList();
		lOrderBy.add("PERS_NACHNAME");
		lOrderBy.add("PERS_VORNAME");
		lOrderBy.add("PERS_GEBURTSDATUM");
		String lExtraWhere = getExtraWhere();
		DanDate lVon = iAktuellVon != null ? iAktuellVon : Uhr.getTime();

		if (Boolean.TRUE.equals(iFilter.getTagespflegeBewohnerReport()))
		{
			// bei Tagespflege gilt nur der Tageszeitraum
			lVon = lVon.getStartOfDay();
			DanDate lBis = iAktuellBis != null ? iAktuellBis : lVon.getEndOfDay();
			return Bewohner.queryBewohnerBewerberShortAktuelle(iBewerber, lVon, lBis, null, null, false, null, null, lExtraWhere, lOrderBy, iMandant);
		}
		if (lAlle)
		{
			return Bewohner.queryBewohnerBewerberShort(iBewerber, null, null, false, null, null, lExtraWhere, lOrderBy, iMandant);
		}

		DanDate lBis = iAktuellBis != null ? iAktuellBis : lVon;
		ArrayList lErgebnis = new ArrayList();
		if (lAktuelle)
		{
			lErgebnis.addAll(Bewohner.queryBewohnerBewerberShortAktuelle(iBewerber, lVon, lBis, null, null, false, null, null, lExtraWhere, lOrderBy, iMandant));
		}
		if (lEhemalige)
		{
			lErgebnis.addAll(Bewohner.queryBewohnerBewerberShortEhemalige(iBewerber, lVon, null, null, null, false, null, null, null, lExtraWhere, lOrderBy, iMandant));
		}
		if (lZukuenftige)
		{
			lErgebnis.addAll(Bewohner.queryBewohnerBewerberShortZukuenftige(iBewerber, lVon, lBis, null, null, false, null, null, lExtraWhere, lOrderBy, iMandant));
		}
		BusinessObjectFieldsComparator lComparator = new BusinessObjectFieldsComparator();
		lComparator.addColumn(new BusinessObjectFieldsDefinition("PERS_NACHNAME"));
		lComparator.addColumn(new BusinessObjectFieldsDefinition("PERS_VORNAME"));
		lComparator.addColumn(new BusinessObjectFieldsDefinition("PERS_GEBURTSDATUM"));
		Collections.sort(lErgebnis, lComparator);
		return lErgebnis;
	}

	/** Zusaetzliche Bedingung (beginnend mit AND) fuer alle Abfragen oder null */
	protected String getExtraWhere() throws Exception
	{
		if (!iNurBezugsPersonen)
		{
			return null;
		}
		return " AND  EXISTS  (  SELECT  1  FROM CLIENT_BEZUG_PERS WHERE CLBP_PERSCLIENT_ID = PERS_ID AND "
			+ BusinessObjectUtil.getFormat().formatWhereLong("CLBP_PERSMITA_ID", (Mitarbeiter) Application.getInstance().getCurrentUser()) + " )";
	}
}
