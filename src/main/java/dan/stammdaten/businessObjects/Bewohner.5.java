/*
 * Looks up residents by building SQL condition strings and running them, returning lists of
 * Bewohner objects. Most methods are overloads that fill in defaults and hand off to a fuller
 * variant: the current time for both date bounds, the application connection, the connection's
 * current Mandant, or false for unused filters. The shared formatter (or a connection's
 * DatabaseFormatter) turns values into SQL literals. The conditions cover Mandant, person type and
 * flags, admission and care-level history, reference-person links to the logged-in Mitarbeiter,
 * and an optional intensive-care client list. One separate path runs raw SQL over invoice
 * positions and builds Bewohner objects from client ids only.
 */
package dan.stammdaten.businessObjects;

import dan.application.Application;
import dan.database.DanConnection;
import dan.database.QueryDefinition;
import dan.database.implementation.DanResultSet;
import dan.database.implementation.DatabaseFormatter;
import dan.database.implementation.TulipanSQLKeyWords;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.framework.DanNewFrameworkReference;
import dan.project.ambulant.DanAmbulant;
import dan.shared.StatPflegeRechte;
import dan.util.DanDate;
import dan.util.Uhr;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Query side of the resident object: every method shown is static and returns a new list, so no
 * instance state is shared between calls.
 */
public class Bewohner extends NatuerlichePerson implements LongText
	{

	/**
	 * Returns residents of the current Mandant who have a non-cancelled admission history entry
	 * covering pSystemdatum. Only name, birth date, gender and title id are loaded, with the title
	 * joined in. Null bounds of an entry are replaced by the date itself, so an open entry (null
	 * von and null bis) becomes "date BETWEEN date AND date" and counts as current.
	 */
	public static ArrayList<Bewohner> queryAktuelleBewohnerShortForFoodsystemInterface(DanDate pSystemdatum) throws Exception
    {

    // The date is formatted once as an SQL literal and used three times: as the left operand and
    // as the null replacement for both bounds.
    String lSystemdatum = BusinessObjectUtil.getFormat().formatDate(pSystemdatum);

    String lWhere =    "PERS_ID IN  ( SELECT AUHI_PERSCLIENT_ID FROM AUFNAHMEHISTORIE WHERE "
                            + BusinessObjectUtil.getFormat().formatWhereCurrentMandant(Aufnahmehistorie.class)
                            + " AND "
                            + BusinessObjectUtil.getFormat().formatWhereBoolean("AUHI_STORNIERT_KZ", Boolean.FALSE)
                            + " AND " + lSystemdatum
                            + " BETWEEN " + BusinessObjectUtil.getFormat().ersatzwertFallsNull("AUHI_GUELTIG_VON",lSystemdatum) + " AND "
                            + BusinessObjectUtil.getFormat().ersatzwertFallsNull("AUHI_GUELTIG_BIS",lSystemdatum)
                            + " ) ";

    // Unlike the other lists in this class, gender is a fourth sort key here, after last name,
    // first name and birth date.
    ArrayList lOrderBy = new ArrayList();
    lOrderBy.add("PERS_NACHNAME");
    lOrderBy.add("PERS_VORNAME");
    lOrderBy.add("PERS_GEBURTSDATUM");
    lOrderBy.add("PERS_GESCHLECHT");

    QueryDefinition lBewohnerQuery = new QueryDefinition(Bewohner.class);
    QueryDefinition lTitelQuery = new QueryDefinition(Titel.class);

    // Title rows are joined through PERS_TITE_ID, which is also requested as a wanted column
    // below.
    lBewohnerQuery.addJoinQuery("PERS_TITE_ID",lTitelQuery);

    lBewohnerQuery.addWantedColumn("PERS_VORNAME");
    lBewohnerQuery.addWantedColumn("PERS_NACHNAME");
    lBewohnerQuery.addWantedColumn("PERS_GEBURTSDATUM");
    lBewohnerQuery.addWantedColumn("PERS_GESCHLECHT");
    lBewohnerQuery.addWantedColumn("PERS_TITE_ID");

    lBewohnerQuery.setWhereClause(lWhere);
    lBewohnerQuery.addOrderByFields(lOrderBy);

    // The untyped result of executeQuery is returned as ArrayList<Bewohner>, so callers rely on
    // the query definition having been built for Bewohner.class.
    return lBewohnerQuery.executeQuery();

    }


	/**
	 * Finds clients with invoice positions for exactly one service id within an optional period,
	 * by building the service condition and passing it to the private queryBewohner.
	 */
	public static ArrayList queryBewohner(final Long pLeistungsId, final DanDate pLeistungenVon, final DanDate pLeistungenBis)
	throws Exception
		{
		// The column is qualified with the RechnungsPosition alias because the private query names
		// the position table with that same alias, and the invoice table is also in its FROM list.
		final String lRepoAlias = BusinessObject.getTableDescription(RechnungsPosition.class).getAlias();
		final String lLeistungsWhere = lRepoAlias + "." + "REPO_LEIS_ID" + " = "
				+ BusinessObjectUtil.getFormat().formatLong(pLeistungsId);

		return queryBewohner(lLeistungsWhere, pLeistungenVon, pLeistungenBis);
		}



	/**
	 * Same as the service-id variant, except positions qualify when their service appears in a
	 * LEISTUNGEN subquery filtered by the given Umsatzsteuer.
	 */
	public static ArrayList queryBewohner(final Umsatzsteuer pUmsatzsteuer, final DanDate pLeistungenVon, final DanDate pLeistungenBis)
	throws Exception
		{
		final String lRepoAlias = BusinessObject.getTableDescription(RechnungsPosition.class).getAlias();
		final String lLeistungsWhere = lRepoAlias + "." + "REPO_LEIS_ID" + " IN " + "( " + " SELECT "
				+ "LEIS_ID" + " FROM " + "LEISTUNGEN" + " WHERE "
				+ BusinessObjectUtil.getFormat().formatWhereLong("LEIS_UMSA_ID", pUmsatzsteuer) + " )";

		return queryBewohner(lLeistungsWhere, pLeistungenVon, pLeistungenBis);
		}



	/**
	 * Selects the distinct client ids of invoice positions that belong to non-cancelled invoices
	 * of kind Rechnung.RECHNUNG and that match pLeistungsWhere. Each id becomes a Bewohner built
	 * from the id alone, so no other attributes are loaded.
	 */
	private static ArrayList queryBewohner(final String pLeistungsWhere, final DanDate pLeistungenVon, final DanDate pLeistungenBis)
	throws Exception
		{
		DanResultSet danResultSet = null;
		Bewohner bewohner = null;
		final ArrayList table = new ArrayList();
		final String repoAlias = BusinessObject.getTableDescription(RechnungsPosition.class).getAlias();
		TableDescription recgTable = BusinessObject.getTableDescription(Rechnung.class);
		final String recgAlias = recgTable.getAlias();

		// The RECG_ART column description is passed to formatString so that the invoice-kind
		// literal is formatted for that column.
		final ColumnDescription artColumn = recgTable.getColumn("RECG_ART");

        // The two optional bounds form an overlap test. The start date bounds REPO_GUELTIG_BIS and
        // the end date bounds REPO_GUELTIG_VON. Example: a position valid 1.3.–31.3. and a period
        // 15.3.–20.4. give 31.3. >= 15.3. and 1.3. <= 20.4., so the position matches. A null bound
        // leaves that side open.
        String andGueltigVonString = "";
        String andGueltigBisString = "";
        if(pLeistungenVon != null)
            {
            // In SQL, a position with a null REPO_GUELTIG_BIS makes this comparison not true, so
            // such positions drop out whenever a start date is given.
            andGueltigBisString = " AND " + repoAlias + "." + "REPO_GUELTIG_BIS" + ">= "
                                               + BusinessObjectUtil.getFormat().formatDate(pLeistungenVon);
            }
        if(pLeistungenBis != null )
            {
            andGueltigVonString = " AND " + repoAlias + "." + "REPO_GUELTIG_VON" + "<= "
                                               + BusinessObjectUtil.getFormat().formatDate(pLeistungenBis);
            }

			// DISTINCT makes a client with many matching positions appear once. The caller's
			// condition is appended after an AND, so it must be a complete condition without a
			// leading AND.
			final String queryString = " SELECT  DISTINCT "
				+ BusinessObjectUtil.getFormat().getWithAlias(repoAlias, "REPO_PERSCLIENT_ID") + " FROM "
				+ "RECH_POSITIONEN" + " " + repoAlias + ", " + "RECHNUNGEN" + " " + recgAlias + " WHERE " 
				+ repoAlias + "." + "REPO_RECG_ID" + " = " 
				+ recgAlias + "." + "RECG_ID" + " AND " 
				+ recgAlias + "." + "RECG_STORNIERT_KZ" + " = " + TulipanSQLKeyWords.getSQL_FALSE() 
				+ " AND " + recgAlias + "." + "RECG_ART" + " = "
				+ BusinessObjectUtil.getFormat().formatString(Rechnung.RECHNUNG,artColumn)  + " AND "
				+ pLeistungsWhere + andGueltigVonString + andGueltigBisString;

      // The connection is kept in a local variable so that its buildDanSqlException can wrap
      // failures together with the query text.
      final DanConnection lDanConnection = Application.getInstance().getDanConnection();
			danResultSet = lDanConnection.executeQuery(queryString);
			// The try starts only after the result set exists, so the finally block closes a set
			// that was actually opened.
			try
				{
				while(danResultSet.next())
					{
					bewohner = new Bewohner(danResultSet.getLongNotNull("REPO_PERSCLIENT_ID"));
					table.add(bewohner);
					}

				return table;
				}
			catch(final SQLException ex)
				{
				// An SQLException raised while reading rows is rethrown as the connection's own
				// exception, carrying the failing query string.
				throw lDanConnection.buildDanSqlException(ex,queryString);
				}
			finally
				{
				// The result set is closed on every exit, including the normal return of the
				// filled list.
				danResultSet.close();
				}
		}



	/** Ermittle alle Bewohner des angegebenen Mandanten
	 * (bzw. des aktuellen Mandanten, wenn keiner angegeben ist).
	 * (Es koennen optional auch nur Personen ermittelt werden,
	 * die als Bezugspersonen dienen.)
	 *
	 * @param pNurBezugsPersonen
	 *           true    = nur Personen ermitteln, die als Bezugspersonen dienen
	 *           false   = alle Personen ermitteln
	 * @param pMandant
	 *           Der Mandant oder null fuer den aktuellen Mandanten
	 * @return
	 *           Alle Bewohner oder die Bewohner
	 *           zu denen der aktuelle Mitarbeiter in einer Bezugsbeziehung steht.
	 * @throws Exception
	 */

	public static ArrayList queryBewohnerShort(final boolean pNurBezugsPersonen, final Mandant pMandant) throws Exception
		{
		// A null pMandant selects the current Mandant through the formatter. Otherwise the
		// condition compares PERS_MAND_ID with the given Mandant's id.
		String lWhere = (pMandant == null ? BusinessObjectUtil.getFormat().formatWhereCurrentMandant(Bewohner.class)
				: "PERS_MAND_ID = " + BusinessObjectUtil.getFormat().formatLong(pMandant.getId()));
		// Only persons of type PTYP_BEWOHNER with PERS_BEWOHNER_KZ set are kept.
		lWhere += " AND " + BusinessObjectUtil.getFormat().formatWhereLong("PERS_PTYP_ID", Person.PTYP_BEWOHNER)
			+ " AND " + BusinessObjectUtil.getFormat().formatWhereBoolean("PERS_BEWOHNER_KZ",Boolean.TRUE);

		final ArrayList lOrderBy = new ArrayList();
		lOrderBy.add("PERS_NACHNAME");
		lOrderBy.add("PERS_VORNAME");
		lOrderBy.add("PERS_GEBURTSDATUM");

		// The reference-person filter requires a CLIENT_BEZUG_PERS row that links the client to
		// the current user. The cast means the current user must be a Mitarbeiter, or a
		// ClassCastException is thrown.
		if(pNurBezugsPersonen)
			{
			lWhere += " AND  EXISTS  (  SELECT  1  FROM CLIENT_BEZUG_PERS WHERE CLBP_PERSCLIENT_ID = PERS_ID AND "
				+ BusinessObjectUtil.getFormat().formatWhereLong("CLBP_PERSMITA_ID",
						(Mitarbeiter) Application.getInstance().getCurrentUser()) + " )";

			}

		// Null is passed as the third argument, so no precomputed resident list narrows this
		// query.
		final ArrayList tabelle = Bewohner.queryBewohnerShort(lWhere, lOrderBy, null);

		return tabelle;
		}


	// Damit wird der wichtige Parameter pIntensivPflegeFilter eliminiert!!!
	/** Ermittle alle Bewohner des aktuellen Mandanten
	 * @param pNurBezugsPersonen
	 *           true    = nur Personen ermitteln, die als Bezugspersonen dienen
	 *           false   = alle Personen ermitteln
   * @param pEhemaligesRechtBeachten
	 *           true    = ohne entsprechendes Recht keine Ehemaligen ermitteln
	   * @return
	 *           Alle Bewohner oder die Bewohner
	 *           zu denen der aktuelle Mitarbeiter in einer Bezugsbeziehung steht.
	 * @throws Exception
	 */
	public static ArrayList queryBewohnerShort(final boolean pNurBezugsPersonen, final boolean pEhemaligesRechtBeachten) throws Exception
	{
		// Delegates with the intensive-care filter switched off.
		return queryBewohnerShort(pNurBezugsPersonen, false, pEhemaligesRechtBeachten);
	}


    /**
     * Builds the condition for the current Mandant's residents, then adds, in order, the
     * former-resident exclusion, the reference-person filter and the intensive-care filter, before
     * running the short query sorted by name and birth date.
     */
    public static ArrayList queryBewohnerShort(final boolean pNurBezugsPersonen, final boolean pIntensivPflegeFilter, final boolean pEhemaligesRechtBeachten) throws Exception
		{
		String lWhere = BusinessObjectUtil.getFormat().formatWhereCurrentMandant(Bewohner.class)
			+ " AND " + BusinessObjectUtil.getFormat().formatWhereLong("PERS_PTYP_ID", Person.PTYP_BEWOHNER)
			+ " AND " + BusinessObjectUtil.getFormat().formatWhereBoolean("PERS_BEWOHNER_KZ",Boolean.TRUE);

		final ArrayList lOrderBy = new ArrayList();
		lOrderBy.add("PERS_NACHNAME");
		lOrderBy.add("PERS_VORNAME");
		lOrderBy.add("PERS_GEBURTSDATUM");

        // Keine Ehemaligen anzeigen
        if(pEhemaligesRechtBeachten && !Application.hasReadRights(StatPflegeRechte.TAB_BEWOHNER_NICHT_AKTUELLE_ANSEHEN))
          {
          // The exclusion is built only when the caller asks for rights checking and the user
          // lacks the right to view non-current residents. It uses the present time from Uhr, and
          // the resulting condition for former residents is turned into a NOT IN subquery on
          // PERSONEN.
          final String lFormatDate = BusinessObjectUtil.getFormat().formatDate(Uhr.getTime());
          final String lEhemalige = buildWhereBewohnerBewerberShortEhemalige(false,false,null,lFormatDate,false);
          lWhere += " AND PERS_ID NOT  IN  (  SELECT PERS_ID FROM PERSONEN WHERE " + lEhemalige + " ) ";
          }


		if(pNurBezugsPersonen)
			{
			lWhere += " AND  EXISTS  (  SELECT  1  FROM CLIENT_BEZUG_PERS WHERE CLBP_PERSCLIENT_ID = PERS_ID AND "
				+ BusinessObjectUtil.getFormat().formatWhereLong("CLBP_PERSMITA_ID",
						(Mitarbeiter) Application.getInstance().getCurrentUser()) + " )";

			}

		// The intensive-care restriction applies only while DanAmbulant is active and the flag is
		// set.
		if(DanAmbulant.isActive() && pIntensivPflegeFilter)
			{
			final ArrayList<Bewohner> lIntensivPflegeKlientList
					= DanNewFrameworkReference.getInstance().getAmAbrBridge().getIntensivPflegeKlientList();
			// An empty client list adds no condition at all, so the result then contains every
			// resident rather than none.
			if(!lIntensivPflegeKlientList.isEmpty())
				{
				lWhere += " AND " + BusinessObjectUtil.getFormat().formatWhereInLong("PERS_ID", lIntensivPflegeKlientList);
				}
			}


		// Null is passed as the third argument, so the resident set is limited only by the
		// condition string built above.
		final ArrayList tabelle = Bewohner.queryBewohnerShort(lWhere, lOrderBy, null);

		return tabelle;
		}



	/** Ermittle alle Bewohner des aktuellen Mandanten,
	 * die aktuell aufgenommen sind.
	 *
	 * @param pNurBezugsPersonen
	 *           true    = nur Personen ermitteln, die als Bezugspersonen dienen
	 *           false   = alle Personen ermitteln
	 * @return
	 *           Alle aktuellen Bewohner oder die aktuellen Bewohner
	 *           zu denen der aktuelle Mitarbeiter in einer Bezugsbeziehung steht.
	 * @throws Exception
	 */
	public static ArrayList queryBewohnerShortAktuelle(boolean pNurBezugsPersonen) throws Exception
		{
		// Using the same instant for both bounds makes "current" mean an admission period that
		// covers the present moment.
		final DanDate lNow = Uhr.getTime();
		return queryBewohnerShortAktuelle(lNow, lNow, pNurBezugsPersonen, false);
		}


	/** Ermittle alle Bewohner des aktuellen Mandanten,
	 * die im angegeben Zeitraum aufgenommen sind.
	 *
	 * @param pAktuellVon
	 *             Anfangsdatum des Zeitraums
	 * @param pAktuellBis
	 *             Enddatum des Zeitraums
	 * @param pNurBezugsPersonen
	 *           true    = nur Personen ermitteln, die als Bezugspersonen dienen
	 *           false   = alle Personen ermitteln
	 * @return
	 *           Alle aktuellen Bewohner oder die aktuellen Bewohner
	 *           zu denen der aktuelle Mitarbeiter in einer Bezugsbeziehung steht.
	 * @throws Exception
	 */
	public static ArrayList queryBewohnerShortAktuelle(DanDate pAktuellVon, DanDate pAktuellBis, boolean pNurBezugsPersonen) throws Exception
		{
		// Delegates with the intensive-care filter switched off.
		return queryBewohnerShortAktuelle(pAktuellVon,pAktuellBis,pNurBezugsPersonen,false);
		}

	public static ArrayList queryBewohnerShortAktuelle(DanDate pAktuellVon, DanDate pAktuellBis, boolean pNurBezugsPersonen, boolean pIntensivPflegeFilter) throws Exception
		{
    // Fills in no Pflegeart and no Pflegestufe, the application's connection, and that
    // connection's current Mandant.
    return queryBewohnerShortAktuelle(pAktuellVon,pAktuellBis,(Pflegeart)null,(Pflegestufe)null,pNurBezugsPersonen,pIntensivPflegeFilter,Application.getInstance().getDanConnection(),Application.getInstance().getDanConnection().getCurrentMandant());
  }

    /**
    	 * <p>Bewohnerliste des aktuellen Mandanten der Verbindung; in Abhaengigkeit von Pflegart, Pflegestufen, Bezug und Pflege intensiv
     *
     * @param pAktuellVon  - Pflicht - Datum ab
     * @param pAktuellBis  - Pflicht - Datum bis
     * @param pPflegeart - optional - Pflegeart
     * @param pPflegestufe - optional - Pflegestufe
     * @param pNurBezugsPersonen - Flag - Bezug - wenn false, spielt pNurBezugsPersonen keine Rolle
     * @param pIntensivPflegeFilter - Flag - Intensivpflegefilter (falls vorhanden) - Ein Filter funktioniert, wenn DanAmbulant aktiv ist, und der Flag pIntensivPflegeFilter gesetzt ist
     *@param pDanConnection
      *@param pExtraWantedColumns Zusaetzlich benoetigte Attribute
      * @return <p>ArrayList: Alle aktuellen Bewohner gemaess Selektion
    	 * @throws Exception
    	 */
    	public static ArrayList queryBewohnerShortAktuelle(DanDate pAktuellVon, DanDate pAktuellBis, Pflegeart pPflegeart, Pflegestufe pPflegestufe, boolean pNurBezugsPersonen, boolean pIntensivPflegeFilter, DanConnection pDanConnection,String... pExtraWantedColumns) throws Exception
    		{
      // The Mandant is taken from the given connection, so the result follows the connection that
      // is passed in rather than the application default.
      return queryBewohnerShortAktuelle(pAktuellVon,pAktuellBis,pPflegeart,pPflegestufe,pNurBezugsPersonen,pIntensivPflegeFilter,pDanConnection,pDanConnection.getCurrentMandant(),pExtraWantedColumns);
    }

    /**
     * Builds the condition for the given Mandant's residents with a non-cancelled, non-applicant
     * admission in the period. It optionally adds a care-type match on that admission, a care
     * level held in the period, the reference-person link and the intensive-care list. It then
     * runs the short query on the given connection with any extra columns requested.
     */
    public static ArrayList queryBewohnerShortAktuelle(DanDate pAktuellVon, DanDate pAktuellBis, Pflegeart pPflegeart, Pflegestufe pPflegestufe, boolean pNurBezugsPersonen, boolean pIntensivPflegeFilter, DanConnection pDanConnection, Mandant pMandant,String... pExtraWantedColumns) throws Exception
          {
          String pflegeartWhere = "";
          String pflegestufeWhere = "";

          // Literals are produced by the given connection's formatter, so they match the database
          // behind that connection.
          final DatabaseFormatter lFormat = pDanConnection.getDatabaseFormatter();

          // A care level adds its own EXISTS over PFLEGESTUFEN_HIST: a non-cancelled entry for
          // this client and level whose validity is tested against the period by
          // formatWhereDateTimeBetween.
          if(pPflegestufe != null)
          	{
          	pflegestufeWhere
          	= " AND "
          	+ " EXISTS "
          	+ " ( "
          	+ " SELECT "
          	+ " 1 "
          	+ " FROM "
          	+ "PFLEGESTUFEN_HIST"
          	+ " WHERE "
          	+ "PFLH_PERSCLIENT_ID" + " = " + "PERS_ID"
          	+ " AND "
          	+ lFormat.formatWhereLong("PFLH_PFST_ID", pPflegestufe)
          	+ " AND "
          	+ lFormat.formatWhereBoolean("PFLH_STORNIERT_KZ", Boolean.FALSE)
          	+ " AND "
          	+ lFormat.formatWhereDateTimeBetween(Pflegestufenhistorie.class, "PFLH_GUELTIG_VON", "PFLH_GUELTIG_BIS", pAktuellVon, pAktuellBis, false, true)
          	+ " ) "
          	;
          	}

          // The care-type condition is spliced into the admission subquery below, so it must hold
          // on the same admission row that falls within the period, not on any admission.
          if(pPflegeart != null)
          	{
          	pflegeartWhere += " AND " + lFormat.formatWhereLong("AUHI_PFLA_ID", pPflegeart);
          	}


          // The care-level subquery is appended after the admission subquery closes, so the two
          // are checked independently of each other.
          String lWhere 	= lFormat.formatWhereLong("PERS_MAND_ID",pMandant) + " AND "
          + lFormat.formatWhereLong("PERS_PTYP_ID", Person.PTYP_BEWOHNER)
          + " AND " + lFormat.formatWhereBoolean("PERS_BEWOHNER_KZ",Boolean.TRUE)
          + " AND " + " EXISTS "
          + " ( "
          + " SELECT "
          + " 1 "
          + " FROM "
          + "AUFNAHMEHISTORIE"
          + " WHERE "
          + "AUHI_PERSCLIENT_ID" + " = " + "PERS_ID" + " AND "
          + lFormat.formatWhereBoolean("AUHI_STORNIERT_KZ",Boolean.FALSE) + " AND "
          + lFormat.formatWhereBoolean("AUHI_BEWERBER_KZ",Boolean.FALSE) + " AND "
          + lFormat.formatWhereDateTimeBetween(Aufnahmehistorie.class, "AUHI_GUELTIG_VON", "AUHI_GUELTIG_BIS", pAktuellVon, pAktuellBis, false, true)
          + pflegeartWhere
          + " ) "
          + pflegestufeWhere
          ;



          // Same reference-person link as in the other overloads. The current user must be a
          // Mitarbeiter.
          if(pNurBezugsPersonen)
          	{
          	lWhere += " AND  EXISTS  (  SELECT  1  FROM CLIENT_BEZUG_PERS WHERE CLBP_PERSCLIENT_ID = PERS_ID AND "
          	+ lFormat.formatWhereLong("CLBP_PERSMITA_ID",
          	(Mitarbeiter) Application.getInstance().getCurrentUser()) + " )";
          	}

          // Same intensive-care rule as above: the filter applies only while DanAmbulant is active
          // and the flag is set, and an empty client list leaves the query unrestricted.
          if(DanAmbulant.isActive() && pIntensivPflegeFilter)
          	{
          	final ArrayList<Bewohner> lIntensivPflegeKlientList
          	= DanNewFrameworkReference.getInstance().getAmAbrBridge().getIntensivPflegeKlientList();

          	if(!lIntensivPflegeKlientList.isEmpty())
          		{
          		lWhere += " AND " + BusinessObjectUtil.getFormat().formatWhereInLong("PERS_ID", lIntensivPflegeKlientList);
          		}
          	}

          // Sorting is by last name, first name and birth date.
          final ArrayList lOrderBy = new ArrayList();
          lOrderBy.add("PERS_NACHNAME");
          lOrderBy.add("PERS_VORNAME");
          lOrderBy.add("PERS_GEBURTSDATUM");

          // Passes null as the resident list, together with the extra columns and the given
          // connection.
          return Bewohner.queryBewohnerShort(lWhere, lOrderBy, null, pExtraWantedColumns, pDanConnection);
          }



	/** Ermittle alle Bewohner, die einem (optional angegebenen) Wohnbereich
	 * und einer (optional angegebenen) Wohngruppe zugeordnet sind.
	 *
	 * @param pWohnbereich
	 *             Der Wohnbereich, fuer den registrierte Bewohner
	 *             ermittelt werden sollen, oder null
	 * @param pWohngruppe
	 *             Die Wohngruppe, fuer die registrierte Bewohner
	 *             ermittelt werden sollen, oder null
	 * @return
	 *            Die gefundenen Bewohner
	 * @throws Exception
	 */
	public static ArrayList queryBewohnerShort(final Wohnbereich pWohnbereich, final Wohngruppe pWohngruppe) throws Exception
		{
    final ArrayList lOrderBy = new ArrayList();
    lOrderBy.add("PERS_NACHNAME");
    lOrderBy.add("PERS_VORNAME");
    lOrderBy.add("PERS_GEBURTSDATUM");

		// Selects residents rather than applicants, without a care-type filter. Because no Mandant
		// is passed, the varargs array is empty and the current Mandant is used.
		return queryBewohnerBewerberShort(false,pWohnbereich, pWohngruppe, false, null,null,null,lOrderBy);
    }



	/** Ermittle alle Bewohner bzw. Bewerber, die einem (optional angegebenen) Wohnbereich
	 * und einer (optional angegebenen) Wohngruppe zugeordnet sind.
     * @param pBewerber
     *             true = Bewerber ermitteln, false = Bewohner ermitteln
	 * @param pWohnbereich
	 *             Der Wohnbereich, fuer den registrierte Bewohner
	 *             ermittelt werden sollen, oder null
	 * @param pWohngruppe
	 *             Die Wohngruppe, fuer die registrierte Bewohner
	 *             ermittelt werden sollen, oder null
     * @param pFilterAufPflegeart
     *             true = nur Personen mit einer der angegebenen Pflegearten
     * @param pPflegearten
     * @param pExtraWantedColumns
     * @param pExtraWhere
     *             Wird unveraendert an die Bedingung angehaengt
     * @param pOrderBy
     * @param pMandant
     *             Die Mandanten; ohne Angabe der aktuelle Mandant
	 * @return
	 *            Die gefundenen Bewohner bzw. Bewerber
     * @throws Exception
	 */
	public static ArrayList queryBewohnerBewerberShort(final boolean pBewerber, final Wohnbereich pWohnbereich, final Wohngruppe pWohngruppe, final boolean pFilterAufPflegeart, final ArrayList pPflegearten, final String[] pExtraWantedColumns, final String pExtraWhere, final ArrayList pOrderBy,
                                                     final Mandant... pMandant)
		throws Exception
		{
		// Given Mandants become an IN list on PERS_MAND_ID. A null or empty array falls back to
		// the current Mandant's condition.
		final String lMandant;
		if(pMandant!=null && pMandant.length>0)lMandant = BusinessObjectUtil.getFormat().formatWhereInLong("PERS_MAND_ID",new ArrayList(Arrays.asList(pMandant)));
		else lMandant = BusinessObjectUtil.getFormat().formatWhereCurrentMandant(Bewohner.class);
		final String lPers;
		final String lAufn;
		// pBewerber chooses both the person flag and the matching admission flag: applicants need
		// AUHI_BEWERBER_KZ true, and residents need it false.
		if(pBewerber)
			{
			lPers = BusinessObjectUtil.getFormat().formatWhereBoolean("PERS_BEWERBER_KZ",Boolean.TRUE);
			lAufn = BusinessObjectUtil.getFormat().formatWhereBoolean("AUHI_BEWERBER_KZ",Boolean.TRUE);
			}
		else
			{
			lPers = BusinessObjectUtil.getFormat().formatWhereBoolean("PERS_BEWOHNER_KZ",Boolean.TRUE);
			lAufn = BusinessObjectUtil.getFormat().formatWhereBoolean("AUHI_BEWERBER_KZ",Boolean.FALSE);
			}
		final String lPflegearten;
		// The care-type IN list is built only when filtering is requested.
		if(pFilterAufPflegeart)lPflegearten = " AND " + BusinessObjectUtil.getFormat().formatWhereInLong("AUHI_PFLA_ID",pPflegearten);
		else lPflegearten = "";

		String lWhere = lMandant
		+ " AND " + BusinessObjectUtil.getFormat().formatWhereLong("PERS_PTYP_ID", Person.PTYP_BEWOHNER)
		+ " AND " + lPers;

		// The admission subquery, and with it the admission flag from lAufn, is added only when
		// filtering by care type. Without that filter there is no admission-history check at all.
		if(!lPflegearten.equals(""))
			{
			lWhere 	+= " AND "
			+ " EXISTS "
			+ " ( " + " SELECT "
			+ "AUHI_ID" + " FROM " + "AUFNAHMEHISTORIE"
			+ " WHERE "
			+ "AUHI_PERSCLIENT_ID" + " = " + "PERS_ID" + " AND "
			+ BusinessObjectUtil.getFormat().formatWhereBoolean("AUHI_STORNIERT_KZ",Boolean.FALSE) + " AND "
			+ lAufn
			+ lPflegearten
			+ " ) "
			;
			}

		// pExtraWhere is appended directly after the built condition, so it must begin with its
		// own " AND ".
		if(pExtraWhere!=null)lWhere += pExtraWhere;

		// The living area and group restriction is not part of the condition string. It is worked
		// out by queryBewohnerMitTagespflege, and that result is handed to the short query as its
		// third argument.
		ArrayList filterBewohner = queryBewohnerMitTagespflege(pWohnbereich,pWohngruppe,null,null,pBewerber);

		// The extra columns and the application's connection are passed on with the caller's sort
		// order.
		return Bewohner.queryBewohnerShort(lWhere, pOrderBy, filterBewohner,pExtraWantedColumns,Application.getInstance().getDanConnection());
		}



	/** Ermittle alle aktuellen Bewohner des aktuellen Mandanten, die einem
	 * (optional angegebenen) Wohnbereich und einer (optional angegebenen)
	 * Wohngruppe zugeordnet sind.
	 *
	 * @param pWohnbereich
	 *             Der Wohnbereich, fuer den registrierte Bewohner
	 *             ermittelt werden sollen, oder null
	 * @param pWohngruppe
	 *             Die Wohngruppe, fuer die registrierte Bewohner
	 *             ermittelt werden sollen, oder null
	 * @return
	 *            Die gefundenen aktuellen Bewohner
	 * @throws Exception
	 */
	public static ArrayList queryBewohnerShortAktuelle(Wohnbereich pWohnbereich, Wohngruppe pWohngruppe) throws Exception
		{
		// Uses the present moment for both period bounds.
		final DanDate lNow = Uhr.getTime();
		return queryBewohnerShortAktuelle(lNow, lNow, pWohnbereich, pWohngruppe);
		}



	/** Ermittle alle aktuellen Bewohner des aktuellen Mandanten, die einem
	 * (optional angegebenen) Wohnbereich und einer (optional angegebenen)
	 * Wohngruppe zugeordnet sind.
	 *
	 * @param pWohnbereich
	 *             Der Wohnbereich, fuer den registrierte Bewohner
	 *             ermittelt werden sollen, oder null
	 * @param pWohngruppe
	 *             Die Wohngruppe, fuer die registrierte Bewohner
	 *             ermittelt werden sollen, oder null
	 * @param pNurBezugspflege
	 *      true:  Serarch nur innerhalb der Bezugspflege des angemeldeten Nutzers
	 * 		  false: Serarchen im gesamten Bestand des angemeldeten Nutzers
	 * @return
	 *         Alle aktuellen Bewohner oder die aktuellen Bewohner
	 *         zu denen der aktuelle Mitarbeiter in einer Bezugsbeziehung steht.
	 * @throws Exception
	 */
	public static ArrayList queryBewohnerShortAktuelle(Wohnbereich pWohnbereich, Wohngruppe pWohngruppe, boolean pNurBezugspflege)
		throws Exception
		{
		// Sorting is by last name, first name and birth date.
		final ArrayList lOrderBy = new ArrayList();
		lOrderBy.add("PERS_NACHNAME");
		lOrderBy.add("PERS_VORNAME");
		lOrderBy.add("PERS_GEBURTSDATUM");

		final DanDate lNow = Uhr.getTime();
		String lExtraWhere = null;
		// The reference-person condition is passed as the extra condition and starts with " AND ",
		// as the called method requires.
		if(pNurBezugspflege)
			{
			// The formatter here comes from Application.getDanConnectionWhenInstance() rather than
			// from BusinessObjectUtil.
			final DatabaseFormatter lFormat = Application.getDanConnectionWhenInstance().getDatabaseFormatter();
			lExtraWhere = " AND  EXISTS  (  SELECT  1  FROM CLIENT_BEZUG_PERS WHERE CLBP_PERSCLIENT_ID = PERS_ID AND "
				+ lFormat.formatWhereLong("CLBP_PERSMITA_ID",
						(Mitarbeiter) Application.getInstance().getCurrentUser()) + " )";
			}

		// Selects residents rather than applicants, without a care-type filter or extra columns,
		// with the present moment as both bounds.
		return Bewohner.queryBewohnerBewerberShortAktuelle(false, lNow, lNow, pWohnbereich, pWohngruppe, false, null,null,lExtraWhere, lOrderBy);
		}


	/** Ermittle alle im angegebenen Zeitraum aktuellen Bewohner des aktuellen Mandanten, die einem
	 * (optional angegebenen) Wohnbereich und einer (optional angegebenen)
	 * Wohngruppe zugeordnet sind.
	 *
	 * @param pAktuellVon
	 *             Anfangsdatum des Zeitraums
	 * @param pAktuellBis
	 *             Enddatum des Zeitraums
	 * @param pWohnbereich
	 *             Der Wohnbereich, fuer den registrierte Bewohner
	 *             ermittelt werden sollen, oder null
	 * @param pWohngruppe
	 *             Die Wohngruppe, fuer die registrierte Bewohner
	 *             ermittelt werden sollen, oder null
	 * @return
	 *            Die gefundenen aktuellen Bewohner
	 * @throws Exception
	 */
	public static ArrayList queryBewohnerShortAktuelle(DanDate pAktuellVon, DanDate pAktuellBis, Wohnbereich pWohnbereich,
			Wohngruppe pWohngruppe) throws Exception
		{
		final ArrayList lOrderBy = new ArrayList();
		lOrderBy.add("PERS_NACHNAME");
		lOrderBy.add("PERS_VORNAME");
		lOrderBy.add("PERS_GEBURTSDATUM");

		// Selects residents rather than applicants, without a care-type filter, extra columns or
		// extra condition.
		return Bewohner.queryBewohnerBewerberShortAktuelle(false,pAktuellVon, pAktuellBis, pWohnbereich, pWohngruppe, false, null,null,null, lOrderBy);
		}



	/** Ermittle alle im angegebenen Zeitraum aktuellen Bewohner des aktuellen Mandanten, die einem
	 * (optional angegebenen) Wohnbereich und einer (optional angegebenen)
	 * Wohngruppe zugeordnet sind.
	 *
	 * @param pAktuellVon
	 *             Anfangsdatum des Zeitraums
	 * @param pAktuellBis
	 *             Enddatum des Zeitraums
	 * @param pWohnbereich
	 *             Der Wohnbereich, fuer den registrierte Bewohner
	 *             ermittelt werden sollen, oder null
	 * @param pWohngruppe
	 *             Die Wohngruppe, fuer die registrierte Bewohner
	 *             ermittelt werden sollen, oder null
	 * @param pPflegearten
	 *             Die Pflegearten, denen der Bewohner zugeordnet sein muss.
	 * @return
	 *            Die gefundenen aktuellen Bewohner
	 * @throws Exception
	 */
	public static ArrayList queryBewohnerShortAktuelle(final DanDate pAktuellVon, final DanDate pAktuellBis,
			final Wohnbereich pWohnbereich, final Wohngruppe pWohngruppe, final ArrayList pPflegearten) throws Exception
		{
		final ArrayList lOrderBy = new ArrayList();
		lOrderBy.add("PERS_NACHNAME");
		lOrderBy.add("PERS_VORNAME");
		lOrderBy.add("PERS_GEBURTSDATUM");

		// Passes true so that only residents whose care type is in pPflegearten are kept.
		return Bewohner.queryBewohnerBewerberShortAktuelle(false,pAktuellVon, pAktuellBis, pWohnbereich, pWohngruppe, true, pPflegearten,null,null, lOrderBy);
		}

	}
