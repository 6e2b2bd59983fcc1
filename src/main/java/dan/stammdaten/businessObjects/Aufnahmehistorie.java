/*
 * Maps the AUFNAHMEHISTORIE table, which holds a resident's or applicant's stay periods with care
 * type, origin, reasons and short-term-care figures, and offers typed accessors plus many static
 * queries. Each query builds its where clause from shared fragments (getWhereBasis for cancelled
 * and applicant flags, getWhereZeitraum for period overlap, getWherePflegeartTyp for care-type
 * kind) and hands it to the private query helper, which adds optional joins and sorts by start
 * date and id. Methods with a DanConnection parameter use that connection; the others fall back to
 * the application-wide one.
 */
package dan.stammdaten.businessObjects;

import dan.application.Application;
import dan.database.DanConnection;
import dan.database.QueryDefinition;
import dan.database.implementation.DatabaseFormatter;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.IndexDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;
import dan.stammdaten.businessObjects.util.PflegeartTyp;
import dan.util.DanDate;
import dan.util.Money;
import dan.util.Uhr;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Aufnahmezeitraum eines Bewohners (oder Wunschaufnahme eines Bewerbers) mit Pflegeart,
 * Herkunft, Aufnahme- und Entlassungsgrund.
 */
public class Aufnahmehistorie extends BusinessObject
{
	public static final String AUFNAHMEHISTORIE = "AUFNAHMEHISTORIE";
	public static final String AUHI_ID = "AUHI_ID";
	public static final String AUHI_PERSCLIENT_ID = "AUHI_PERSCLIENT_ID";
	public static final String AUHI_GUELTIG_VON = "AUHI_GUELTIG_VON";
	public static final String AUHI_GUELTIG_BIS = "AUHI_GUELTIG_BIS";
	public static final String AUHI_PFLA_ID = "AUHI_PFLA_ID";
	public static final String AUHI_STORNIERT_KZ = "AUHI_STORNIERT_KZ";
	public static final String AUHI_BEWERBER_KZ = "AUHI_BEWERBER_KZ";
	public static final String AUHI_BETT_NOTW_KZ = "AUHI_BETT_NOTW_KZ";
	public static final String AUHI_HERKUNFT_ID = "AUHI_HERKUNFT_ID";
	public static final String ANTRAGSTELLER_ID = "ANTRAGSTELLER_ID";
	public static final String AUHI_AUGR_ID = "AUHI_AUGR_ID";
	public static final String AUHI_ENGR_ID = "AUHI_ENGR_ID";
	public static final String AUHI_BEANTRAGT_AM = "AUHI_BEANTRAGT_AM";
	public static final String AUHI_VERSTERBEZEIT = "AUHI_VERSTERBEZEIT";
	public static final String AUHI_MAX_TAGE_KURZZEIT = "AUHI_MAX_TAGE_KURZZEIT";
	public static final String AUHI_KURZ_TAGE = "AUHI_KURZ_TAGE";
	public static final String AUHI_KURZ_MONEY = "AUHI_KURZ_MONEY";
	public static final String AUHI_WAEH_ID = "AUHI_WAEH_ID";
	public static final String AUHI_VOLLSTAT_BISHER_MONATE = "AUHI_VOLLSTAT_BISHER_MONATE";
	public static final String AUHI_VOLLSTAT_BISHER_DATUM = "AUHI_VOLLSTAT_BISHER_DATUM";

	/** Filter fuer Bewohner, die im Zeitraum ausgezogen sind (Customizing 323110). */
	public static class AufnahmeFilterAuszugID323110
	{
		/**
		 * Both bounds are stored as given; getWhereAuszugID323110 passes them on unchanged as the
		 * range for the end date.
		 */
		private final DanDate iVon;
		private final DanDate iBis;

		public AufnahmeFilterAuszugID323110(DanDate pVon, DanDate pBis)
		{
			iVon = pVon;
			iBis = pBis;
		}

		public DanDate getVon()
		{
			return iVon;
		}

		public DanDate getBis()
		{
			return iBis;
		}
	}

	public Aufnahmehistorie()
	{
		super();
	}

	public Aufnahmehistorie(Long pId)
	{
		super(pId);
	}

	protected Aufnahmehistorie(Aufnahmehistorie pHistorie)
	{
		super(pHistorie);
	}

	@Override
	public Object clone()
	{
		return new Aufnahmehistorie(this);
	}

	/** Kopie, die statt auf den alten auf den neuen (kopierten) Bewohner verweist. */
	public Object cloneFuerBewohner(Bewohner pAlterBewohner, Bewohner pNeuerBewohner)
	{
		// The copy is repointed only when it still refers to the old resident; with a null or
		// different old resident the plain copy is returned.
		Aufnahmehistorie lKopie = (Aufnahmehistorie) clone();
		if (pAlterBewohner != null && pAlterBewohner.equals(getBewohner()))
		{
			lKopie.setBewohner(pNeuerBewohner);
		}
		return lKopie;
	}

	public static TableDescription getTableDescription() throws Exception
	{
		TableDescription lTable = new TableDescription(AUFNAHMEHISTORIE, StatPflegeRechte.TAB_BEWOHNER_PERS_DATEN, "bewohner", "onlyItem.aufnahmehistorie");
		ColumnDescription lColumn;
		lTable.setAlias("AUHI");
		lTable.setCorrespondingClass(Aufnahmehistorie.class);

		// Most queries below filter on the client id, which this index covers.
		IndexDescription lIndex = new IndexDescription("AUHI_PERS_IND");
		lIndex.addColumnName(AUHI_PERSCLIENT_ID);
		lTable.addIndex(lIndex);

		lTable.addColumn(new ColumnDescription(AUHI_PERSCLIENT_ID, lTable, false, 15, Bewohner.class, true));
		lColumn = new ColumnDescription(AUHI_GUELTIG_VON, lTable, true, DanDate.class, "label.gueltigVon");
		// Start and end dates are marked history-relevant; the other columns are not.
		lColumn.setIsHistorienRelevant(true);
		lTable.addColumn(lColumn);
		lColumn = new ColumnDescription(AUHI_GUELTIG_BIS, lTable, true, DanDate.class, "label.gueltigBis");
		lColumn.setIsHistorienRelevant(true);
		lTable.addColumn(lColumn);
		lTable.addColumn(new ColumnDescription(AUHI_PFLA_ID, lTable, true, 15, Pflegeart.class, "label.pflegeart"));
		// The three flags get non-null defaults: cancelled and applicant start false, the
		// bed-needed flag starts true, so a new stay needs a bed unless cleared.
		for (String lKz : new String[] {AUHI_STORNIERT_KZ, AUHI_BEWERBER_KZ, AUHI_BETT_NOTW_KZ})
		{
			lColumn = new ColumnDescription(lKz, lTable, false, Boolean.class, true);
			lColumn.setDefaultValue(AUHI_BETT_NOTW_KZ.equals(lKz) ? Boolean.TRUE : Boolean.FALSE);
			lTable.addColumn(lColumn);
		}
		lTable.addColumn(new ColumnDescription(AUHI_HERKUNFT_ID, lTable, true, 15, Person.class, "label.herkunft"));
		lTable.addColumn(new ColumnDescription(ANTRAGSTELLER_ID, lTable, true, 15, Person.class, "label.antragsteller"));
		lTable.addColumn(new ColumnDescription(AUHI_AUGR_ID, lTable, true, 15, Aufnahmegrund.class, "label.aufnahmegrund"));
		lTable.addColumn(new ColumnDescription(AUHI_ENGR_ID, lTable, true, 15, Entlassungsgrund.class, "label.entlassungsgrund"));
		lTable.addColumn(new ColumnDescription(AUHI_BEANTRAGT_AM, lTable, true, DanDate.class, "label.beantragtAm"));
		lColumn = new ColumnDescription(AUHI_VERSTERBEZEIT, lTable, true, DanDate.class, "label.versterbezeit");
		// The time of death is stored with setZeitSpeichern(true), unlike the other date columns.
		lColumn.setZeitSpeichern(true);
		lTable.addColumn(lColumn);
		lTable.addColumn(new ColumnDescription(AUHI_MAX_TAGE_KURZZEIT, lTable, true, 4, Long.class, true));
		lTable.addColumn(new ColumnDescription(AUHI_KURZ_TAGE, lTable, true, 4, Long.class, true));
		lColumn = new ColumnDescription(AUHI_KURZ_MONEY, lTable, true, 10, Money.class, true);
		// The short-term-care amount has length 10 with two decimals.
		lColumn.setNumberOfDecimals(2);
		lTable.addColumn(lColumn);
		lTable.addColumn(new ColumnDescription(AUHI_WAEH_ID, lTable, true, 15, Waehrung.class, true));
		lTable.addColumn(new ColumnDescription(AUHI_VOLLSTAT_BISHER_MONATE, lTable, true, 4, Long.class, true));
		lTable.addColumn(new ColumnDescription(AUHI_VOLLSTAT_BISHER_DATUM, lTable, true, DanDate.class, true));
		return lTable;
	}

	// ------------------------------------------------------------------ Werte

	public Bewohner getBewohner()
	{
		return (Bewohner) getValue(AUHI_PERSCLIENT_ID);
	}

	public void setBewohner(Bewohner pBewohner)
	{
		setValue(AUHI_PERSCLIENT_ID, pBewohner);
	}

	public DanDate getGueltigVon()
	{
		return (DanDate) getValue(AUHI_GUELTIG_VON);
	}

	public void setGueltigVon(DanDate pVon)
	{
		setValue(AUHI_GUELTIG_VON, pVon);
	}

	public DanDate getGueltigBis()
	{
		return (DanDate) getValue(AUHI_GUELTIG_BIS);
	}

	public void setGueltigBis(DanDate pBis)
	{
		setValue(AUHI_GUELTIG_BIS, pBis);
	}

	public Pflegeart getPflegeart()
	{
		return (Pflegeart) getValue(AUHI_PFLA_ID);
	}

	public Boolean getStorniert()
	{
		return (Boolean) getValue(AUHI_STORNIERT_KZ);
	}

	public Boolean getIsBettenbelegungNotwendig()
	{
		return (Boolean) getValue(AUHI_BETT_NOTW_KZ);
	}

	public Person getHerkunft()
	{
		return (Person) getValue(AUHI_HERKUNFT_ID);
	}

	public Entlassungsgrund getEntlassungsgrund()
	{
		return (Entlassungsgrund) getValue(AUHI_ENGR_ID);
	}

	public DanDate getBeantragtAm()
	{
		return (DanDate) getValue(AUHI_BEANTRAGT_AM);
	}

	public DanDate getVersterbezeit()
	{
		return (DanDate) getValue(AUHI_VERSTERBEZEIT);
	}

	// ------------------------------------------------------------------ Abfragen

	private static String getWhereBasis(DatabaseFormatter pFormat, boolean pBewerber)
	{
		// Every query that uses this excludes cancelled rows and takes either applicant rows or
		// resident rows, never both together.
		return pFormat.formatWhereBoolean(AUHI_STORNIERT_KZ, Boolean.FALSE) + " AND " + pFormat.formatWhereBoolean(AUHI_BEWERBER_KZ, Boolean.valueOf(pBewerber));
	}

	private static String getWhereZeitraum(DatabaseFormatter pFormat, DanDate pVon, DanDate pBis) throws Exception
	{
		// Delegates the overlap test of the stay period against pVon..pBis to the formatter; the
		// Bettenbelegung subquery further down passes the same two flags, so both periods are
		// compared alike.
		return pFormat.formatWhereDateTimeBetween(Aufnahmehistorie.class, AUHI_GUELTIG_VON, AUHI_GUELTIG_BIS, pVon, pBis, false, true);
	}

	private static String getWherePflegeartTyp(DatabaseFormatter pFormat, PflegeartTyp pTyp)
	{
		// Subquery keeping only stays whose care type has the given kind tag in
		// PFLEGEARTEN.PFLA_ART.
		return AUHI_PFLA_ID + " IN ( SELECT " + "PFLA_ID" + " FROM " + "PFLEGEARTEN" + " WHERE " + pFormat.formatWhereLong("PFLA_ART", pTyp.getDatabaseTag()) + " ) ";
	}

	/**
	 * The flags add joins on the care type and on the resident so those references are read with
	 * the same query. Rows are sorted by start date, descending only when asked, then by AUHI_ID
	 * ascending so rows with equal start dates keep a fixed order.
	 */
	private static ArrayList<Aufnahmehistorie> query(String pWhere, boolean pMitPflegeart, boolean pMitBewohner, boolean pAbsteigend, DanConnection pDanConnection) throws Exception
	{
		QueryDefinition lQuery = new QueryDefinition(Aufnahmehistorie.class);
		if (pMitPflegeart)
		{
			lQuery.addJoinQuery(AUHI_PFLA_ID, new QueryDefinition(Pflegeart.class));
		}
		if (pMitBewohner)
		{
			lQuery.addJoinQuery(AUHI_PERSCLIENT_ID, new QueryDefinition(Bewohner.class));
		}
		lQuery.setWhereClause(pWhere);
		lQuery.setOrderByClause(" ORDER BY " + AUHI_GUELTIG_VON + (pAbsteigend ? " DESC" : "") + ", " + AUHI_ID);
		return lQuery.executeQuery(pDanConnection);
	}

	private static DanConnection getDanConnection()
	{
		// Used by every static method here that takes no connection parameter.
		return Application.getInstance().getDanConnection();
	}

	/** Alle nicht stornierten Eintraege (Bewohner oder Bewerber) mit Pflegeart, aufsteigend. */
	public static ArrayList<Aufnahmehistorie> queryAufnahmehistorieKomplettAscending(Bewohner pBewohner, boolean pBewerber) throws Exception
	{
		DatabaseFormatter lFormat = BusinessObjectUtil.getFormat();
		return query(lFormat.formatWhereLong(AUHI_PERSCLIENT_ID, pBewohner) + " AND " + getWhereBasis(lFormat, pBewerber), true, false, false, getDanConnection());
	}

	/** Alle Eintraege (auch stornierte) des Bewohners, ggf. nur die im Zeitraum. */
	public static ArrayList<Aufnahmehistorie> queryAufnahmehistorieEinfach(Long pBewohnerId, boolean pBewerber, DanDate pVon, DanDate pBis) throws Exception
	{
		DatabaseFormatter lFormat = BusinessObjectUtil.getFormat();
		// Unlike getWhereBasis this filter has no cancelled condition, so cancelled rows are
		// returned too.
		String lWhere = lFormat.formatWhereLong(AUHI_PERSCLIENT_ID, pBewohnerId) + " AND " + lFormat.formatWhereBoolean(AUHI_BEWERBER_KZ, Boolean.valueOf(pBewerber));
		// The period filter is added only when at least one bound is given; with both null all
		// rows of the resident are returned.
		if (pVon != null || pBis != null)
		{
			lWhere += " AND " + getWhereZeitraum(lFormat, pVon, pBis);
		}
		return query(lWhere, false, false, false, getDanConnection());
	}

	/** Der am Stichtag (ohne: heute) gueltige Eintrag mit Pflegeart; null, wenn keiner. */
	public static Aufnahmehistorie getAufnahmehistorieMitPflegeartVon(Long pBewohnerId, DanDate pStichtag, boolean pBewerber) throws Exception
	{
		// A null reference date means now. Passing the same date as both bounds turns the overlap
		// test into "valid at that moment"; with descending order the latest-started matching row
		// wins when several match.
		DanDate lStichtag = pStichtag != null ? pStichtag : Uhr.getTime();
		DatabaseFormatter lFormat = BusinessObjectUtil.getFormat();
		ArrayList<Aufnahmehistorie> lListe = query(lFormat.formatWhereLong(AUHI_PERSCLIENT_ID, pBewohnerId) + " AND " + getWhereBasis(lFormat, pBewerber)
				+ " AND " + getWhereZeitraum(lFormat, lStichtag, lStichtag), true, false, true, getDanConnection());
		return lListe.isEmpty() ? null : lListe.get(0);
	}

	/** Der heute gueltige Eintrag, sonst der naechste kuenftige, sonst der letzte vergangene. */
	public static Aufnahmehistorie getRelevanteAufnahmehistorieMitPflegeart(Bewohner pBewohner, boolean pBewerber, DanConnection pDanConnection) throws Exception
	{
		DatabaseFormatter lFormat = pDanConnection.getDatabaseFormatter();
		// Ascending order is required: the loop below relies on meeting past rows before future
		// ones.
		ArrayList<Aufnahmehistorie> lListe = query(lFormat.formatWhereLong(AUHI_PERSCLIENT_ID, pBewohner) + " AND " + getWhereBasis(lFormat, pBewerber), true, false, false, pDanConnection);
		// Midnight today is the reference; an entry starting later today already counts as future
		// in the test below.
		DanDate lHeute = Uhr.getTime().getStartOfDay();
		Aufnahmehistorie lLetzte = null;
		for (Aufnahmehistorie lHistorie : lListe)
		{
			DanDate lVon = lHistorie.getGueltigVon();
			DanDate lBis = lHistorie.getGueltigBis();
			// A row with no start or a start not after today has begun. If it has no end, or its
			// end day is not before today, it is current and returned at once; otherwise it is
			// past and remembered as the latest past row so far.
			if (lVon == null || !lVon.isGreaterThan(lHeute))
			{
				if (lBis == null || !lBis.getStartOfDay().isSmallerThan(lHeute))
				{
					return lHistorie;
				}
				lLetzte = lHistorie;
			}
			else
			{
				// The first row starting after today is the nearest future one, thanks to
				// ascending order; e.g. rows day1-day5 and day20-open with today day10 return the
				// day-20 row.
				return lHistorie;
			}
		}
		// Reached only when no row is current or future: the last past row, or null for an empty
		// list.
		return lLetzte;
	}

	/** Der letzte nicht stornierte Kurzzeitpflege-Eintrag des Bewohners; null, wenn keiner. */
	public static Aufnahmehistorie getLetzteAufnahmehistorieKurzzeitFuerSerienbrief(Long pBewohnerId) throws Exception
	{
		DatabaseFormatter lFormat = BusinessObjectUtil.getFormat();
		// Resident rows only (applicant flag false) whose care type is of kind KURZZEITPFLEGE;
		// descending order makes get(0) the latest start.
		ArrayList<Aufnahmehistorie> lListe = query(lFormat.formatWhereLong(AUHI_PERSCLIENT_ID, pBewohnerId) + " AND " + getWhereBasis(lFormat, false)
				+ " AND " + getWherePflegeartTyp(lFormat, PflegeartTyp.KURZZEITPFLEGE), true, false, true, getDanConnection());
		return lListe.isEmpty() ? null : lListe.get(0);
	}

	/** Ist der Bewohner am Stichtag aufgenommen? */
	public static Boolean isAufgenommen(Bewohner pBewohner, DanDate pStichtag) throws Exception
	{
		DanDate lStichtag = pStichtag != null ? pStichtag : Uhr.getTime();
		// A null reference date means now; resident rows are checked, not applicant rows.
		return isAufgenommen(pBewohner, false, lStichtag, lStichtag);
	}

	/** Hat der Bewohner (Bewerber) einen Eintrag, der sich mit dem Zeitraum ueberschneidet? */
	public static Boolean isAufgenommen(Bewohner pBewohner, boolean pBewerber, DanDate pVon, DanDate pBis) throws Exception
	{
		DatabaseFormatter lFormat = BusinessObjectUtil.getFormat();
		QueryDefinition lQuery = new QueryDefinition(Aufnahmehistorie.class);
		// Only one column is fetched, since only whether any row matches is evaluated.
		lQuery.addWantedColumn(AUHI_GUELTIG_VON);
		lQuery.setWhereClause(lFormat.formatWhereLong(AUHI_PERSCLIENT_ID, pBewohner) + " AND " + getWhereBasis(lFormat, pBewerber)
				+ " AND " + getWhereZeitraum(lFormat, pVon, pBis));
		return Boolean.valueOf(!lQuery.executeQuery().isEmpty());
	}

	/**
	 * Eintraege mit Pflegeart der Bewohner, die sich mit dem Zeitraum ueberschneiden, je Bewohner-Id,
	 * der juengste zuerst.
	 */
	public static Hashtable<Long, ArrayList<Aufnahmehistorie>> queryAufnahmehistorieMitPflegeartBewohner(ArrayList<Bewohner> pBewohnerList, DanDate pVon, DanDate pBis, boolean pBewerber, boolean pMitStornierten) throws Exception
	{
		DatabaseFormatter lFormat = BusinessObjectUtil.getFormat();
		// This method builds its own flag conditions instead of calling getWhereBasis, because
		// that fragment always excludes cancelled rows and here they may be wanted.
		String lWhere = lFormat.formatWhereInLong(AUHI_PERSCLIENT_ID, pBewohnerList, "") + " AND " + lFormat.formatWhereBoolean(AUHI_BEWERBER_KZ, Boolean.valueOf(pBewerber))
				+ " AND " + getWhereZeitraum(lFormat, pVon, pBis);
		if (!pMitStornierten)
		{
			lWhere += " AND " + lFormat.formatWhereBoolean(AUHI_STORNIERT_KZ, Boolean.FALSE);
		}
		Hashtable<Long, ArrayList<Aufnahmehistorie>> lReturn = new Hashtable<>();
		// Rows come newest first, and computeIfAbsent appends them in that order, so each
		// resident's list starts with its most recent stay; residents without a matching row get
		// no key.
		for (Aufnahmehistorie lHistorie : query(lWhere, true, false, true, getDanConnection()))
		{
			lReturn.computeIfAbsent(lHistorie.getBewohner().getId(), pId -> new ArrayList<>()).add(lHistorie);
		}
		return lReturn;
	}

	/** Eintraege (mit Pflegeart) der Bewohner, die sich mit dem Zeitraum ueberschneiden. */
	public static ArrayList<Aufnahmehistorie> queryAufnahmehistorieDanTouch(DanConnection pDanConnection, ArrayList<Bewohner> pBewohnerList, DanDate pVon, DanDate pBis) throws Exception
	{
		DatabaseFormatter lFormat = pDanConnection.getDatabaseFormatter();
		// Resident rows, not cancelled, overlapping the period, read through the given connection
		// in ascending start order.
		return query(lFormat.formatWhereInLong(AUHI_PERSCLIENT_ID, pBewohnerList, "") + " AND " + getWhereBasis(lFormat, false)
				+ " AND " + getWhereZeitraum(lFormat, pVon, pBis), true, false, false, pDanConnection);
	}

	/**
	 * Eintraege (mit Bewohner) des Mandanten im Zeitraum, ggf. nur fuer Bewohner mit einer Bettenbelegung
	 * in der Wohngruppe bzw. dem Wohnbereich und nur mit den Pflegearten.
	 */
	public static ArrayList<Aufnahmehistorie> queryAufnahmeHistorien(Mandant pMandant, DanDate pVon, DanDate pBis, Wohnbereich pWohnbereich, Wohngruppe pWohngruppe, ArrayList<Pflegeart> pPflegearten) throws Exception
	{
		DatabaseFormatter lFormat = BusinessObjectUtil.getFormat();
		// Rows of the given Mandant, resident and not cancelled, overlapping the period. A null
		// care-type list means no care-type restriction.
		String lWhere = lFormat.formatWhereMandant(Aufnahmehistorie.class, pMandant) + " AND " + getWhereBasis(lFormat, false) + " AND " + getWhereZeitraum(lFormat, pVon, pBis);
		if (pPflegearten != null)
		{
			lWhere += " AND " + lFormat.formatWhereInLong(AUHI_PFLA_ID, pPflegearten, "");
		}
		if (pWohnbereich != null || pWohngruppe != null)
		{
			// Subquery of residents with a non-cancelled bed occupancy in the same period, reached
			// through Bett, Wohneinheit and Wohngruppe; the group is matched by its id and the
			// area through WOGR_WOBE_ID, and when both are given both must match.
			lWhere += " AND " + AUHI_PERSCLIENT_ID + " IN ( SELECT " + Bettenbelegung.BEBE_PERSCLIENT_ID
					+ " FROM " + Bettenbelegung.BETTENBELEGUNGEN + ", " + Bett.BETTEN + ", " + Wohneinheit.WOHNEINHEITEN + ", " + Wohngruppe.WOHNGRUPPEN
					+ " WHERE " + Bettenbelegung.BEBE_BETT_ID + " = " + Bett.BETT_ID + " AND " + Bett.BETT_WOEI_ID + " = " + Wohneinheit.WOEI_ID
					+ " AND " + Wohneinheit.WOEI_WOGR_ID + " = " + Wohngruppe.WOGR_ID
					+ " AND " + lFormat.formatWhereBoolean(Bettenbelegung.BEBE_STORNIERT_KZ, Boolean.FALSE)
					+ " AND " + lFormat.formatWhereDateTimeBetween(Bettenbelegung.class, Bettenbelegung.BEBE_BELEGT_VON, Bettenbelegung.BEBE_BELEGT_BIS, pVon, pBis, false, true)
					+ (pWohngruppe != null ? " AND " + lFormat.formatWhereLong(Wohngruppe.WOGR_ID, pWohngruppe) : "")
					+ (pWohnbereich != null ? " AND " + lFormat.formatWhereLong(Wohngruppe.WOGR_WOBE_ID, pWohnbereich) : "")
					+ " ) ";
		}
		return query(lWhere, true, true, false, getDanConnection());
	}

	/**
	 * Tagespflege-Eintraege (Pflegeart pTagespflegeArt oder jede Tagespflege) des aktuellen Mandanten im
	 * Zeitraum; wahlweise nur fuer Bewohner, deren Bezugsperson bzw. Careteam-Mitglied der aktuelle
	 * Benutzer ist, oder nur fuer einen Bewohner.
	 */
	public static ArrayList<Aufnahmehistorie> queryAufnahmehistorieMitTagespflege(DanConnection pDanConnection, boolean pBewerber, DanDate pVon, DanDate pBis, Pflegeart pTagespflegeArt, boolean pMitBewohner, boolean pNurBezugsPersonen, boolean pNurCareteam, Bewohner pBewohner) throws Exception
	{
		DatabaseFormatter lFormat = pDanConnection.getDatabaseFormatter();
		// Restricts to the connection's current Mandant and to either the given care type or any
		// care type of kind TAGESPFLEGE.
		String lWhere = lFormat.formatWhereCurrentMandant(Aufnahmehistorie.class, pDanConnection) + " AND " + getWhereBasis(lFormat, pBewerber) + " AND " + getWhereZeitraum(lFormat, pVon, pBis);
		lWhere += " AND " + (pTagespflegeArt != null ? lFormat.formatWhereLong(AUHI_PFLA_ID, pTagespflegeArt) : getWherePflegeartTyp(lFormat, PflegeartTyp.TAGESPFLEGE));
		if (pBewohner != null)
		{
			lWhere += " AND " + lFormat.formatWhereLong(AUHI_PERSCLIENT_ID, pBewohner);
		}
		// The current user must be a Mitarbeiter, or this cast throws; it runs whether or not
		// either user filter is set.
		Mitarbeiter lBenutzer = (Mitarbeiter) pDanConnection.getCurrentUser();
		if (pNurBezugsPersonen)
		{
			// Correlated EXISTS keeps a stay only if the current user is recorded as reference
			// carer of its resident.
			lWhere += " AND EXISTS ( SELECT 1 FROM " + BewohnerBezugsPflegePerson.CLIENT_BEZUG_PERS + " WHERE " + BewohnerBezugsPflegePerson.CLBP_PERSCLIENT_ID + " = " + AUHI_PERSCLIENT_ID
					+ " AND " + lFormat.formatWhereLong(BewohnerBezugsPflegePerson.CLBP_PERSMITA_ID, lBenutzer) + " ) ";
		}
		if (pNurCareteam)
		{
			// Likewise for care-team membership; with both flags set both conditions must hold.
			lWhere += " AND EXISTS ( SELECT 1 FROM " + Careteam.CARETEAM + " WHERE " + Careteam.CATE_PERSCLIENT_ID + " = " + AUHI_PERSCLIENT_ID
					+ " AND " + lFormat.formatWhereLong(Careteam.CATE_PERSMITA_ID, lBenutzer) + " ) ";
		}
		return query(lWhere, true, pMitBewohner, false, pDanConnection);
	}

	/** Bedingung: nicht stornierter Bewohner-Eintrag, der im Zeitraum des Filters endet. */
	public static String getWhereAuszugID323110(AufnahmeFilterAuszugID323110 pFilter, DanConnection pDanConnection) throws Exception
	{
		DatabaseFormatter lFormat = pDanConnection.getDatabaseFormatter();
		// Returns only a where fragment for callers to combine: resident rows, not cancelled, with
		// an end date that falls within the filter's period.
		return getWhereBasis(lFormat, false) + " AND " + AUHI_GUELTIG_BIS + " IS NOT NULL AND "
				+ lFormat.formatWhereDateTimeBetween(AUHI_GUELTIG_BIS, pFilter.getVon(), pFilter.getBis(), false, true);
	}
}
