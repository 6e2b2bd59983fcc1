/*
 * Builds SQL where clauses over PERS_ and AUHI_ columns to list Bewohner or Bewerber of one or
 * more Mandanten as current, former or future at given dates, and runs them through
 * QueryDefinition. Each public query combines the same pieces: a Mandant condition, the person
 * type and Bewohner/Bewerber flag, EXISTS and NOT EXISTS subqueries on AUFNAHMEHISTORIE that
 * ignore cancelled rows, an optional Pflegeart filter and the Pflegestufe subquery from
 * getWherePflegestufe. Most then hand the clause, the order fields and the person list from
 * queryBewohnerMitTagespflege to queryBewohnerShort, which loads a reduced column set and, when a
 * list is given, passes it with PERS_ID to executeQuery and re-sorts the result.
 * queryBewohnerTagespflegeHeuteAnwesend instead loads histories, Pflegetag rows and absences for
 * many persons at once and asks MassnahmenTermin which persons are present.
 */
package dan.stammdaten.businessObjects;

import dan.application.Application;
import dan.database.DanConnection;
import dan.database.QueryDefinition;
import dan.database.implementation.DatabaseFormatter;
import dan.project.ambulant.DanAmbulant;
import dan.util.ApplicationServerDBConnectionMode;
import dan.util.DanDate;
import dan.util.DanUtil;
import dan.util.Uhr;
import dan.util.comparator.BusinessObjectFieldsComparator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Every query below restricts PERS_PTYP_ID to Person.PTYP_BEWOHNER and then tells Bewohner from
 * Bewerber by the PERS_BEWOHNER_KZ or PERS_BEWERBER_KZ flag.
 */
public class Bewohner extends NatuerlichePerson implements LongText {

	/**
	 * Returns short Bewohner, or Bewerber when pBewerber is true, that have at least one
	 * non-cancelled AUFNAHMEHISTORIE row of the same kind matching the period pAktuellVon to
	 * pAktuellBis as formatWhereDateTimeBetween applies it; Pflegeart, Pflegestufe and pExtraWhere
	 * narrow the result further, and pOrderBy sets its order.
	 */
	public static ArrayList queryBewohnerBewerberShortAktuelle(boolean pBewerber, 
	        DanDate pAktuellVon,
	        DanDate pAktuellBis,
	        Wohnbereich pWohnbereich, 
	        Wohngruppe pWohngruppe,
	        boolean pFilterAufPflegeart, 
	        ArrayList pPflegearten,
	        String pPflegestufeId,
	        String pExtraWhere,
	        ArrayList pOrderBy,
	        Mandant... pMandant) throws Exception {
		
		Mandant[] lMandant = pMandant;
        // A call without Mandant arguments yields an empty varargs array rather than null, so
        // usually the length check triggers; the Mandant of the current application connection
        // then becomes the only entry of the IN list.
        if (null == lMandant || 0 == lMandant.length) {
            lMandant = new Mandant[1];
            lMandant[0] = Application.getInstance().getDanConnection().getCurrentMandant();
        }
		
		String lPers = "";
		String lAufn = "";
		// Person flag and history flag must agree: Bewerber need PERS_BEWERBER_KZ plus a row with
		// AUHI_BEWERBER_KZ true, Bewohner need PERS_BEWOHNER_KZ plus a row with AUHI_BEWERBER_KZ
		// false, so an applicant's admission row never makes a person count as Bewohner.
		if (pBewerber) {
			lPers = BusinessObjectUtil.getFormat().formatWhereBoolean("PERS_BEWERBER_KZ",Boolean.TRUE);
			lAufn = BusinessObjectUtil.getFormat().formatWhereBoolean("AUHI_BEWERBER_KZ",Boolean.TRUE);
		} else {
			lPers = BusinessObjectUtil.getFormat().formatWhereBoolean("PERS_BEWOHNER_KZ",Boolean.TRUE);
			lAufn = BusinessObjectUtil.getFormat().formatWhereBoolean("AUHI_BEWERBER_KZ",Boolean.FALSE);
		}

		String lPflegearten = "";

		// This condition is placed inside the EXISTS subquery below, so the same history row must
		// satisfy both the period and the Pflegeart; with pFilterAufPflegeart false, pPflegearten
		// is never read and may be null.
		if (pFilterAufPflegeart) {
			lPflegearten = " AND " + BusinessObjectUtil.getFormat().formatWhereInLong("AUHI_PFLA_ID", pPflegearten);
		}
		
		String lWhere = 
				BusinessObjectUtil.getFormat().formatWhereInLong("PERS_MAND_ID",DanUtil.buildArrayList(lMandant))
				+ " AND " + BusinessObjectUtil.getFormat().formatWhereLong("PERS_PTYP_ID" , Person.PTYP_BEWOHNER)
				+ " AND " + lPers;
		

		// AUHI_PERSCLIENT_ID = PERS_ID ties the subquery to the outer person row; SELECT 1 only
		// tests whether such a row exists.
		lWhere = lWhere + " AND "
				+ " EXISTS "
				+ " ( "
				+ " SELECT "
				+ " 1 "
				+ " FROM "
				+ "AUFNAHMEHISTORIE"
				+ " WHERE "
				+ "AUHI_PERSCLIENT_ID"
				+ " = "
				+ "PERS_ID"
				+ " AND "
				+ BusinessObjectUtil.getFormat().formatWhereBoolean("AUHI_STORNIERT_KZ" , Boolean.FALSE)
				+ " AND "
				+ lAufn
				+ " AND "
                + BusinessObjectUtil.getFormat().formatWhereDateTimeBetween(Aufnahmehistorie.class,
                                                                            "AUHI_GUELTIG_VON",
                                                                            "AUHI_GUELTIG_BIS",
                                                                            pAktuellVon,
                                                                            pAktuellBis,
                                                                            false,
                                                                            true)
				+ lPflegearten
				+ " ) "
				;
		
		// Appended after the EXISTS block; it yields an empty string for a null pPflegestufeId,
		// and otherwise brings its own leading AND.
		lWhere = lWhere + getWherePflegestufe(pPflegestufeId,pAktuellVon,pAktuellBis);
		
        // pExtraWhere is concatenated verbatim with no connector, so a caller must begin it with a
        // space and its own AND or OR.
        if (null != pExtraWhere) {
            lWhere += pExtraWhere;
        }

        // The list returned here is handed to queryBewohnerShort as the person filter; a null list
        // leaves the decision to the SQL clause alone.
        ArrayList lFilterBewohner = queryBewohnerMitTagespflege(pWohnbereich,pWohngruppe,pAktuellVon,pAktuellBis,pBewerber);

        ArrayList lReturnList;         
        lReturnList = queryBewohnerShort(lWhere, pOrderBy, lFilterBewohner);

        return lReturnList;
    }
    
    /**
     * Builds an AND EXISTS fragment requiring a non-cancelled PFLEGESTUFEN_HIST row for the person
     * with PFLH_PFST_ID equal to the given id and validity matched against pVon to pBis; the
     * current, former and future queries call it with different period bounds, the future query
     * with a null pBis.
     */
    public static String getWherePflegestufe(String pPflegestufeId,DanDate pVon,DanDate pBis) throws Exception {
		String lWhere = "";
		// The id arrives as text; Long.parseLong after trim turns " 3 " into 3 and throws
		// NumberFormatException for non-numeric text, and the parsed long rather than the raw
		// string is what enters the clause.
		if (pPflegestufeId != null) {
			lWhere += 
					 " AND "
					 + " "
					 + " EXISTS "
					 + " "
					 + "( "
					 + " SELECT "
					 + " 1 "
					 + " FROM "
					 + "PFLEGESTUFEN_HIST"
					 + " "
					 + "WHERE "
					 + "PFLH_PERSCLIENT_ID"
					 + " = "
					 + "PERS_ID"
					 + " "
					 + "AND "
					 + BusinessObjectUtil.getFormat().formatWhereBoolean("PFLH_STORNIERT_KZ" , Boolean.FALSE)
					 + " AND "
					 + "PFLH_PFST_ID"
					 + " "
					 + "= "
					 + Long.parseLong(pPflegestufeId.trim())
					 + " " 
					 + "AND "
					 + BusinessObjectUtil.getFormat().formatWhereDateTimeBetween(Pflegestufenhistorie.class,
                                                                                 "PFLH_GUELTIG_VON",
                                                                                 "PFLH_GUELTIG_BIS",
                                                                                 pVon,
                                                                                 pBis,
                                                                                 false,
                                                                                 true)
					 + " ) ";
		}
		return lWhere;

    }

    /**
     * Liefert alle aktuellen Bewohner oder alle aktuellen Bewerber eines Mandanten
     *
     * @param pMandant aktuelle Mandant
     * @param pBewerber wenn true werden die Bewerber geliefert sonst die Bewohner
     * @return Liste der Bewohner oder Bewerber
     * @throws Exception
     */
    public static ArrayList<Bewohner> queryAktuelleBewohnerBewerber(Mandant pMandant, boolean pBewerber) throws Exception {
        // Unlike the varargs variants this takes exactly one Mandant and sets no wanted columns,
        // in contrast to queryBewohnerShort.
        DatabaseFormatter lFormat = BusinessObjectUtil.getFormat();
        // Both ends of the period are this one instant, so a history row counts only when it is
        // valid at the moment of the call.
        DanDate lTime = Uhr.getTime();
		
        String lWhere = 
				  lFormat.formatWhereLong("PERS_MAND_ID", pMandant)
				+ " AND " + lFormat.formatWhereLong("PERS_PTYP_ID" , Person.PTYP_BEWOHNER)
				+ " AND " + lFormat.formatWhereBoolean(pBewerber ? "PERS_BEWERBER_KZ" : "PERS_BEWOHNER_KZ", Boolean.TRUE);
		// AUHI_BEWERBER_KZ is compared directly with pBewerber, which gives the same pairing of
		// person flag and history flag as the other queries.
		lWhere = lWhere + " AND "
				+ " EXISTS "
				+ " ( "
				+ " SELECT "
				+ " 1 "
				+ " FROM "
				+ "AUFNAHMEHISTORIE"
				+ " WHERE "
				+ "AUHI_PERSCLIENT_ID"
				+ " = "
				+ "PERS_ID"
				+ " AND "
				+ lFormat.formatWhereBoolean("AUHI_STORNIERT_KZ" , Boolean.FALSE)
				+ " AND "
				+ lFormat.formatWhereBoolean("AUHI_BEWERBER_KZ" , pBewerber)
				+ " AND "
                + lFormat.formatWhereDateTimeBetween(Aufnahmehistorie.class,
                                                     "AUHI_GUELTIG_VON",
                                                     "AUHI_GUELTIG_BIS",
                                                     lTime, lTime,
                                                     false,
                                                     true)
				+ " ) "
				;

        // No order fields and no person filter are set, so the result order is whatever the query
        // returns.
        QueryDefinition lQueryDefinition = new QueryDefinition(Bewohner.class);
        lQueryDefinition.setWhereClause(lWhere);
        return (ArrayList<Bewohner>)lQueryDefinition.executeQuery();
    }
	
    /**
     * Liefert Liste aller ehemaligen Bewohner des Mandanten in dem sich der aktuelle User befindet.
     * Verwendet die aktuelle Uhrzeit zur Bestimmung des Datums, ab dem die Bewohner ehemalig waren
     * @param pWohnbereich Aktuelle Wohnbereich oder null für alle
     * @param pWohngruppe aktuelle Wohngruppe oder null für alle
     * @return Liste der ehemaligen Bewohner
     * @throws Exception
     */
	public static ArrayList queryBewohnerShortEhemalige(Wohnbereich pWohnbereich, Wohngruppe pWohngruppe) throws Exception {
		// Delegates with the current time as the date from which persons count as former.
		return queryBewohnerShortEhemalige(Uhr.getTime(), pWohnbereich, pWohngruppe);
	}

    /**
     * Liefert Liste aller ehemaligen Bewohner des Mandanten in dem sich der aktuelle User befindet
     * @param pEhemaligAb Absolutes Datum, ab dem die Bewohner ehemalig geworden sind
     * @param pWohnbereich Aktuelle Wohnbereich oder null für alle
     * @param pWohngruppe aktuelle Wohngruppe oder null für alle
     * @return Liste der ehemaligen Bewohner
     * @throws Exception 
     */
    public static ArrayList queryBewohnerShortEhemalige(DanDate pEhemaligAb,
            Wohnbereich pWohnbereich,
            Wohngruppe pWohngruppe) throws Exception {
        
        // Fixed order PERS_NACHNAME, PERS_VORNAME, PERS_GEBURTSDATUM; the call asks only for
        // Bewohner, with no Pflegeart, Pflegestufe, extra columns, extra clause or Mandant, so the
        // current Mandant condition from the builder applies.
        ArrayList lOrderBy = new ArrayList();
        lOrderBy.add("PERS_NACHNAME");
        lOrderBy.add("PERS_VORNAME");
        lOrderBy.add("PERS_GEBURTSDATUM");
        
        return queryBewohnerBewerberShortEhemalige(false,
                                                   pEhemaligAb,
                                                   null,
                                                   pWohnbereich,
                                                   pWohngruppe,
                                                   false,
                                                   null,
                                                   null,
                                                   null,
                                                   null,
                                                   lOrderBy);
	}


	/**
	 * Overload that leaves persons without any matching history row out of the result by passing
	 * pAuchOhneHistorie as false.
	 */
	public static ArrayList queryBewohnerBewerberShortEhemalige(boolean pBewerber, 
                                                                DanDate pEhemaligAb,
                                                                DanDate pPflegestufeBis,
                                                                Wohnbereich pWohnbereich, 
                                                                Wohngruppe pWohngruppe,
                                                                boolean pFilterAufPflegeart, 
                                                                ArrayList pPflegearten,
                                                                String pPflegestufeId,
                                                                String[] pExtraWantedColumns,
                                                                String pExtraWhere,
                                                                ArrayList pOrderBy,
                                                                Mandant... pMandant)
            throws Exception {
        
        return queryBewohnerBewerberShortEhemalige(pBewerber, 
                                                   pEhemaligAb, 
													pPflegestufeBis,
                                                   pWohnbereich, 
                                                   pWohngruppe,
                                                   pFilterAufPflegeart, 
                                                   pPflegearten,
                                                   pPflegestufeId,
                                                   pExtraWantedColumns,
                                                   pExtraWhere,
                                                   pOrderBy,
                                                   false,
                                                   pMandant);
    }
    
    /**
     * Returns short Bewohner or Bewerber whose admissions of the matching kind have all ended
     * before pEhemaligAb; the builder's clause is extended by pExtraWhere and the Pflegestufe
     * condition for pEhemaligAb to pPflegestufeBis, and pExtraWantedColumns are loaded in addition
     * to the short columns.
     */
    public static ArrayList queryBewohnerBewerberShortEhemalige(boolean pBewerber, 
                                                                DanDate pEhemaligAb,
                                                                DanDate pPflegestufeBis,
                                                                Wohnbereich pWohnbereich, 
                                                                Wohngruppe pWohngruppe,
                                                                boolean pFilterAufPflegeart, 
                                                                ArrayList pPflegearten,
                                                                String pPflegestufeId,
                                                                String[] pExtraWantedColumns,
                                                                String pExtraWhere,
                                                                ArrayList pOrderBy,
                                                                boolean pAuchOhneHistorie,
                                                                Mandant... pMandant)
            throws Exception {
        
		// The date is formatted once and then compared directly with AUHI_GUELTIG_VON and
		// AUHI_GUELTIG_BIS in the builder, not through formatWhereDateTimeBetween.
		String lEhemaligAb = BusinessObjectUtil.getFormat().formatDate(pEhemaligAb);
        
        String lWhere = buildWhereBewohnerBewerberShortEhemalige(pBewerber,
                pFilterAufPflegeart,
                pPflegearten,
                lEhemaligAb,
                pAuchOhneHistorie,
                pMandant);
		
        if (null != pExtraWhere) {
            lWhere += pExtraWhere;
        }
		lWhere = lWhere + getWherePflegestufe(pPflegestufeId,pEhemaligAb,pPflegestufeBis);
        // The person filter is requested with a null start and pEhemaligAb as end.
        ArrayList lFilterBewohner = queryBewohnerMitTagespflege(pWohnbereich,pWohngruppe,null,pEhemaligAb,pBewerber);
        ArrayList lReturnList;         
        // This path passes the application connection and the extra columns explicitly to the
        // five-argument queryBewohnerShort.
        lReturnList = queryBewohnerShort(lWhere, pOrderBy, lFilterBewohner, pExtraWantedColumns, 
                Application.getInstance().getDanConnection());
		return lReturnList;
	}

    /**
     * Erstellt die Where Klausel zur abfrage der ehemaligen Bewohner bzw. Bewerber
     *
     * @param pBewerber             Gibt an, ob ehemalige Bewohner oder Bewerber gesucht werden sollen
     * @param pFilterAufPflegeart   Gibt an ob ehemalige Bewohner oder Bewerber mit bestimmter Pflegeart gesucht werden sollen
     * @param pPflegearten          Filter Pflegearten
     * @param lEhemaligAb           Seit welchem Datum ist der Bewohner ehemalig geworden
     * @param pAuchOhneHistorie     Ermittle auch Bewohner oder Bewerber ohne einen Aufnahmehistorieneintrag
     * @param pMandant              Filter auf bestimmte Mandanten
     * @return                      Where Klasuel fuer die Bewohner Where abfrage welche ehemalige Bewohner oder Bewerber enthaelt
     * @throws Exception
     */
    private static String buildWhereBewohnerBewerberShortEhemalige(boolean pBewerber, boolean pFilterAufPflegeart, ArrayList pPflegearten, String lEhemaligAb, boolean pAuchOhneHistorie, Mandant... pMandant) throws Exception {
        // Defaults to the current Mandant condition; a non-empty pMandant array replaces it with
        // an IN list on PERS_MAND_ID.
        String lMandant = BusinessObjectUtil.getFormat().formatWhereCurrentMandant(Bewohner.class);
        if (null != pMandant && pMandant.length > 0) {
            lMandant = BusinessObjectUtil.getFormat().formatWhereInLong("PERS_MAND_ID", new ArrayList(Arrays.asList(pMandant)));
        }
        String lPers = "";
        String lAufn = "";
        // lAufn is reused in all three subqueries, so each only looks at history rows of the same
        // kind as the person flag.
        if (pBewerber) {
            lPers = BusinessObjectUtil.getFormat().formatWhereBoolean("PERS_BEWERBER_KZ",Boolean.TRUE);
            lAufn = BusinessObjectUtil.getFormat().formatWhereBoolean("AUHI_BEWERBER_KZ",Boolean.TRUE);
        } else {
            lPers = BusinessObjectUtil.getFormat().formatWhereBoolean("PERS_BEWOHNER_KZ",Boolean.TRUE);
            lAufn = BusinessObjectUtil.getFormat().formatWhereBoolean("AUHI_BEWERBER_KZ",Boolean.FALSE);
        }

        String lPflegearten = "";
        // The Pflegeart filter goes only into the first EXISTS, so a former person must have had a
        // started admission with one of these Pflegearten, while the NOT EXISTS check rejects any
        // running admission regardless of Pflegeart.
        if (pFilterAufPflegeart) {
            lPflegearten = " AND " + BusinessObjectUtil.getFormat().formatWhereInLong("AUHI_PFLA_ID", pPflegearten);
        }
            
        String lAuchOhneHistorie = "";
        // Produces a NOT EXISTS ... OR prefix in front of the EXISTS and NOT EXISTS pair; since
        // AND binds tighter than OR it reads as no history OR (started AND not running), and the
        // enclosing parentheses keep the OR from detaching the Mandant and flag conditions.
        if (pAuchOhneHistorie) {
            lAuchOhneHistorie = 
					" NOT  EXISTS  (  SELECT AUHI_ID FROM AUFNAHMEHISTORIE" +
					" WHERE AUHI_PERSCLIENT_ID = PERS_ID AND " +
					BusinessObjectUtil.getFormat().formatWhereBoolean("AUHI_STORNIERT_KZ" , Boolean.FALSE) +
					" AND " +
					lAufn + " ) " +
					" OR ";
        }


        String lWhere;
        // Example: an admission valid from day 10 to day 20 with pEhemaligAb on day 25 passes the
        // EXISTS because day 25 >= day 10, and day 25 <= day 20 is false with a set end, so NOT
        // EXISTS holds and the person is former; with pEhemaligAb on day 15 the row is still
        // running and the person is excluded, as is anyone with an open AUHI_GUELTIG_BIS.
        lWhere = lMandant
                + " AND " + BusinessObjectUtil.getFormat().formatWhereLong("PERS_PTYP_ID" , Person.PTYP_BEWOHNER)
                + " AND " + lPers
                + " AND " + " ( "
                + lAuchOhneHistorie
                + " EXISTS "
                + " ( "
                + " SELECT "
                + "AUHI_ID" 
                + " FROM "
                + "AUFNAHMEHISTORIE"
                + " WHERE "
                + "AUHI_PERSCLIENT_ID"
                + " = "
                + "PERS_ID"
                + " AND "
                + BusinessObjectUtil.getFormat().formatWhereBoolean("AUHI_STORNIERT_KZ" , Boolean.FALSE)
                + " AND "
                + lAufn
                + " AND "
                + lEhemaligAb +" >= " + "AUHI_GUELTIG_VON"
                + lPflegearten
                + " ) "
                + " AND "
                + " NOT "
                + " EXISTS "
                + " ( "
                + " SELECT "
                + "AUHI_ID" 
                + " FROM "
                + "AUFNAHMEHISTORIE"
                + " WHERE "
                + "AUHI_PERSCLIENT_ID"
                + " = "
                + "PERS_ID"
                + " AND "
                + BusinessObjectUtil.getFormat().formatWhereBoolean("AUHI_STORNIERT_KZ" , Boolean.FALSE)
                + " AND "
                + lAufn
                + " AND "
                + " ( "
                + lEhemaligAb +" <= " + "AUHI_GUELTIG_BIS" + " OR " + "AUHI_GUELTIG_BIS" + " IS NULL "
                + " ) "
                + " ) "
                + " ) ";
        return lWhere;
    }
	
	/**
	 * Returns short Bewohner or Bewerber with a non-cancelled admission of the matching kind that
	 * starts strictly after pZukuenftigeAb and no such admission matching the period pAktuellVon
	 * to pZukuenftigeAb; pZukuenftigeAb must not be null because getNextDay is called on it
	 * further down.
	 */
	public static ArrayList queryBewohnerBewerberShortZukuenftige(
            boolean pBewerber,
            DanDate pAktuellVon,
            DanDate pZukuenftigeAb,
            Wohnbereich pWohnbereich, 
            Wohngruppe pWohngruppe,
            boolean pFilterAufPflegeart, 
            ArrayList pPflegearten,
            String pPflegestufeId,
            String pExtraWhere,
            ArrayList pOrderBy,
            Mandant... pMandant) throws Exception {
        
        ArrayList lReturnList;

		String lZukuenftigeAb = BusinessObjectUtil.getFormat().formatDate(pZukuenftigeAb);

        // Same Mandant rule as in the former query: current Mandant unless a non-empty pMandant
        // array is given.
        String lMandant = BusinessObjectUtil.getFormat().formatWhereCurrentMandant(Bewohner.class);

        if (null != pMandant && pMandant.length > 0) {
            lMandant = BusinessObjectUtil.getFormat().formatWhereInLong("PERS_MAND_ID", new ArrayList(Arrays.asList(pMandant)));
        }

		String lPers = "";
		String lAufn = "";

		if (pBewerber) {
			lPers = BusinessObjectUtil.getFormat().formatWhereBoolean("PERS_BEWERBER_KZ",Boolean.TRUE);
			lAufn = BusinessObjectUtil.getFormat().formatWhereBoolean("AUHI_BEWERBER_KZ",Boolean.TRUE);
		} else {
			lPers = BusinessObjectUtil.getFormat().formatWhereBoolean("PERS_BEWOHNER_KZ",Boolean.TRUE);
			lAufn = BusinessObjectUtil.getFormat().formatWhereBoolean("AUHI_BEWERBER_KZ",Boolean.FALSE);
		}

		String lPflegearten = "";

		if (pFilterAufPflegeart) {
			lPflegearten = " AND " + BusinessObjectUtil.getFormat().formatWhereInLong("AUHI_PFLA_ID", pPflegearten);
		}
		
		// The start comparison is strict: with pZukuenftigeAb on day 10 an admission starting on
		// day 11 qualifies, one starting on day 10 does not; the Pflegeart filter applies only to
		// that future row, not to the NOT EXISTS part.
		String lWhere = lMandant
				+ " AND " + BusinessObjectUtil.getFormat().formatWhereLong("PERS_PTYP_ID" , Person.PTYP_BEWOHNER)
				+ " AND " + lPers
				+ " AND " + " EXISTS " + " ( "
				+ " SELECT "
				+ "AUHI_ID" 
				+ " FROM "
				+ "AUFNAHMEHISTORIE"
				+ " WHERE "
				+ "AUHI_PERSCLIENT_ID"
				+ " = "
				+ "PERS_ID"
				+ " AND "
				+ BusinessObjectUtil.getFormat().formatWhereBoolean("AUHI_STORNIERT_KZ" , Boolean.FALSE)
				+ " AND "
				+ lAufn
				+ " AND "
				+ "AUHI_GUELTIG_VON" + " > " + lZukuenftigeAb
				+ lPflegearten
				+ " ) "
				+ " AND "
				+ " NOT "
				+ " EXISTS " + " ( "
				+ " SELECT "
				+ "AUHI_ID" 
				+ " FROM "
				+ "AUFNAHMEHISTORIE"
				+ " WHERE "
				+ "AUHI_PERSCLIENT_ID"
				+ " = "
				+ "PERS_ID"
				+ " AND "
				+ BusinessObjectUtil.getFormat().formatWhereBoolean("AUHI_STORNIERT_KZ" , Boolean.FALSE)
				+ " AND "
				+ lAufn
				+ " AND "
				+ " ( "
				+ BusinessObjectUtil.getFormat().formatWhereDateTimeBetween(Aufnahmehistorie.class,
                                                                            "AUHI_GUELTIG_VON",
                                                                            "AUHI_GUELTIG_BIS",
                                                                            pAktuellVon,
                                                                            pZukuenftigeAb,
                                                                            false,
                                                                            true)
				+ " ) "
				+ " ) ";

        
        // pExtraWhere is appended verbatim, so it must bring its own connector.
        if (null != pExtraWhere) {
            lWhere += pExtraWhere;
        }
        
        // Pflegestufe period and person filter both start the day after pZukuenftigeAb with no
        // end, matching the strict comparison on AUHI_GUELTIG_VON.
        lWhere = lWhere + getWherePflegestufe(pPflegestufeId,pZukuenftigeAb.getNextDay(),null);
		
        ArrayList lFilterBewohner = queryBewohnerMitTagespflege(pWohnbereich,pWohngruppe, pZukuenftigeAb.getNextDay(),null,pBewerber);
         
        lReturnList = queryBewohnerShort(lWhere, pOrderBy, lFilterBewohner);

        return lReturnList;
    }
	
	/**
	 * Returns those persons from queryBewohnerTagespflege for the period whom
	 * MassnahmenTermin.isAnwesend reports as present on pAktuellVon.
	 */
	public static ArrayList<Bewohner> queryBewohnerTagespflegeHeuteAnwesend(DanDate pAktuellVon, DanDate pAktuellBis) throws Exception {
		ArrayList<Bewohner> lReturnList = new ArrayList<Bewohner>();
		ArrayList<Bewohner> lBewohnerTagespflege = queryBewohnerTagespflege(pAktuellVon,pAktuellBis);
		// An empty list skips all three follow-up queries and the method returns an empty list.
		if (!lBewohnerTagespflege.isEmpty()) {
			// Histories, merged Pflegetag rows and absences are each queried once for all persons
			// and grouped per Bewohner with groupingBy, which keys on Bewohner equals and
			// hashCode; the loop then only does map lookups instead of one query per person.
			ArrayList<Aufnahmehistorie> lAufnahmeList = Aufnahmehistorie.queryAufnahmehistorieDanTouch(Application.getDanConnectionWhenInstance(), lBewohnerTagespflege, pAktuellVon, pAktuellBis);
			Map<Bewohner, ArrayList<Aufnahmehistorie>> lAufnahmeMap = lAufnahmeList.stream().collect(
							Collectors.groupingBy(
											Aufnahmehistorie::getBewohner, Collectors.toCollection(ArrayList::new)));

			ArrayList<Pflegetag> lPflegetageList = Pflegetag.queryPflegetageGemerget(lBewohnerTagespflege,pAktuellVon,pAktuellBis);
			Map<Bewohner, ArrayList<Pflegetag>> lPflegetagMap = lPflegetageList.stream().collect(
					Collectors.groupingBy(
							Pflegetag::getBewohner, Collectors.toCollection(ArrayList::new)));

			ArrayList<Abwesenheit> lAbwesenheitenList = Abwesenheit.queryAbwesenheitDateDanTouch(lBewohnerTagespflege, pAktuellVon, pAktuellBis);
			Map<Bewohner, ArrayList<Abwesenheit>> lAbwesenheitMap = lAbwesenheitenList.stream().collect(
					Collectors.groupingBy(
							Abwesenheit::getBewohner, Collectors.toCollection(ArrayList::new)));
			for (Bewohner lBewohner: lBewohnerTagespflege) {
				// A person without absences gets an empty list instead of null, while the history
				// list taken from lAufnahmeMap may still be null when passed on.
				ArrayList<Abwesenheit> lAbwesenheitenAll = lAbwesenheitMap.get(lBewohner);
				if (lAbwesenheitenAll == null) {
					lAbwesenheitenAll = new ArrayList<>();
				}
				ArrayList<Pflegetag> lArrayList = lPflegetagMap.get(lBewohner);
				// Persons without any Pflegetag in the period are skipped before isAnwesend is
				// called, and short-circuit evaluation ensures isAnwesend never receives a null
				// Pflegetag list; the last two arguments are passed as null.
				if (null != lArrayList && MassnahmenTermin.isAnwesend(lBewohner, pAktuellVon, lAbwesenheitenAll,
                       lAufnahmeMap.get(lBewohner), lArrayList, null, null)) {
					lReturnList.add(lBewohner);
				}
			}
		}
		return lReturnList;
	}

    
    /*
     * Gibt eine AL mit den kurzen Werten fuer die Bewohner Uebergabeparameter zurueck
     */
	private static ArrayList queryBewohnerShort(String whereClause, ArrayList orderByFields, ArrayList<Bewohner> pFilterBewohner) throws Exception {
	    // Runs on the application's current connection with no extra columns.
	    return queryBewohnerShort(whereClause, orderByFields, pFilterBewohner, null, Application.getInstance().getDanConnection());
	}

    /**
     * Builds a QueryDefinition limited to a fixed set of PERS_ columns, adds columns depending on
     * the ambulant configuration and pExtraWantedColumns, and runs it on pDanConnection either
     * unfiltered or with pFilterBewohner matched on PERS_ID.
     */
    private static ArrayList queryBewohnerShort(String whereClause, ArrayList orderByFields, ArrayList<Bewohner> pFilterBewohner, String[] pExtraWantedColumns, DanConnection pDanConnection) throws Exception {
        QueryDefinition lBewohnerShort = new QueryDefinition(Bewohner.class);
        
        lBewohnerShort.addWantedColumn("PERS_VORNAME"); 
		lBewohnerShort.addWantedColumn("PERS_NACHNAME"); 
		lBewohnerShort.addWantedColumn("PERS_GEBURTSDATUM");
		lBewohnerShort.addWantedColumn("PERS_QI_PSEUDONYM");
		lBewohnerShort.addWantedColumn("LISTEN_ERLAUBT_KZ");
		lBewohnerShort.addWantedColumn("PERS_FIBU_KONTO_NR");
		lBewohnerShort.addWantedColumn("PERS_BMI_KORREKTURFAKTOR");
		lBewohnerShort.addWantedColumn("PERS_ZUSATZ_GEWICHT");
		lBewohnerShort.addWantedColumn("PERS_VITALWERTE_FILTER");
		lBewohnerShort.addWantedColumn("PERS_BEWERBER_KZ");
		lBewohnerShort.addWantedColumn("PERS_BEWOHNER_KZ");
		lBewohnerShort.addWantedColumn("PERS_ZIPPZAPP_ID");
		lBewohnerShort.addWantedColumn("PERS_LETZTER_STUHLGANG");

        // Address columns are added only when ambulant mode is not active on the server connection
        // and DanAmbulant.isAmbulantPflegeOhneAbrechnung is true; both checks are evaluated on
        // every call, so the column set can change between calls.
        if (ApplicationServerDBConnectionMode.getInstance().isNotActiveAmbulant() && DanAmbulant.isAmbulantPflegeOhneAbrechnung()) {
            lBewohnerShort.addWantedColumn("PERS_STRASSE");
            lBewohnerShort.addWantedColumn("PERS_POSTLEITZAHL");
            lBewohnerShort.addWantedColumn("PERS_ORT");
        }

        // PERS_MAPPE is loaded when either ambulant check reports active.
        if (ApplicationServerDBConnectionMode.getInstance().isActiveAmbulant() || DanAmbulant.isActive()) {
            lBewohnerShort.addWantedColumn("PERS_MAPPE");
        }

        // Extra columns are added after the defaults; a name already in the default list is handed
        // to addWantedColumn again as given.
        if (null != pExtraWantedColumns) {
            for (String lWantedColumn : pExtraWantedColumns) {
                lBewohnerShort.addWantedColumn(lWantedColumn);
            }
        }

        lBewohnerShort.setWhereClause(whereClause);
        lBewohnerShort.addOrderByFields(orderByFields);
        // A null filter runs the query directly and keeps the order from the SQL ORDER BY; any
        // non-null filter, even an empty list, takes the filtered path.
        if (null == pFilterBewohner) {
            return lBewohnerShort.executeQuery(pDanConnection);
        } else {
        	ArrayList bewohnerListe = lBewohnerShort.executeQuery(pDanConnection, "PERS_ID", pFilterBewohner);

			// Ergebnis der gefilterten Abfrage erneut nach den Order-By-Feldern sortieren
			ArrayList lOrderByFields = lBewohnerShort.getOrderByFields();
			// The in-memory sort uses the order fields as stored in the QueryDefinition; with none
			// set, the filtered list is returned in the order executeQuery delivered.
			if (null != lOrderByFields && !lOrderByFields.isEmpty()) {
				BusinessObjectFieldsComparator lComparator = new BusinessObjectFieldsComparator();
				lComparator.addColumns(lOrderByFields);
				Collections.sort(bewohnerListe, lComparator);
			}
			return bewohnerListe;
        }
	}

}
