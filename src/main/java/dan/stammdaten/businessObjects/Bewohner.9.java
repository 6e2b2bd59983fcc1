/*
 * Static helpers that read and update residents. The billing query builds raw SQL from a date
 * window, a list of care types and a cost-bearer group. It turns each row into a lightweight
 * Bewohner, attaches a cost-bearer relation where the group calls for one, and drops duplicate
 * rows. Other helpers load residents for the master-data check sorted by name, set resident and
 * applicant flags and save them, and assign Fibu numbers through TransactionHandler. All short
 * searches funnel into queryBewohnerBewerberShort, which picks the ambulant or the base filter
 * handler by licence.
 */
package dan.stammdaten.businessObjects;

import dan.application.Application;
import dan.controlling.basic.BasicBewohnerCache;
import dan.controlling.systemproperties.CustomID184493;
import dan.database.DanConnection;
import dan.database.QueryDefinition;
import dan.database.implementation.DanResultSet;
import dan.database.implementation.DatabaseFormatter;
import dan.database.implementation.TulipanSQLKeyWords;
import dan.database.metaData.ColumnDescription;
import dan.project.ambulant.DanAmbulant;
import dan.shared.DanProgram;
import dan.shared.StatPflegeRechte;
import dan.util.DanDate;
import dan.util.KostentraegerSammel;
import dan.util.Uhr;
import dan.util.comparator.BusinessObjectFieldsComparator;
import dan.util.comparator.BusinessObjectFieldsDefinition;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

public class Bewohner extends NatuerlichePerson implements LongText {



	/**
	 * Liest die von PflegeArt, Zeitraum und Kostenträgersammel definierten Bewohner ein und hängt an jeden Bewohner
	 * je nach Kostenträgersammel die passende Kostenträger-Beziehung.
	 * @param pPflegearten Pfelgearten, die gelten, PFLA_IDs vom Typ Long
	 * @param pAbrechnungVon Ab wann wird abgerechnet?
	 * @param pAbrechnungBis Bis wann wird abgerechnet?
	 * @param pKostentraegerSammel Für welche Kostenträger wird abgerechnet?
	 * @param pWohnbereich Bewohner aus welchem Wohnbereich?
	 * @param pWohngruppe Bewohner aus welcher Wohngruppe?
	 * @param pNurPruefBewohner Zusatzfilter auf Bewohner, für die Prüfzeiten vorliegen?
	 * @param pMandant Mandant der Bewohner
	 * @return Collection of Bewohner Objekte mit Beziehungen zu Krankenkasse, Pflegekasse, Sozialamt oder Rentenstelle, je nach Sammel.
	 * @throws Exception
	 */
	public static ArrayList queryBewohnerAbrechnung(
		ArrayList pPflegearten,
		DanDate pAbrechnungVon, DanDate pAbrechnungBis,
		KostentraegerSammel pKostentraegerSammel,
		Wohnbereich pWohnbereich, Wohngruppe pWohngruppe,
		boolean pNurPruefBewohner,
		Mandant pMandant) throws Exception {

		// The same connection runs the query and also wraps a failing SQLException together with
		// the query text.
		DanConnection danConnection = Application.getInstance().getDanConnection();
		DanResultSet danResultSet = null;
		Bewohner readBewohner = null;
		ArrayList bewohner;
		HashMap distinctCheck;
		String extraFelder;
		String extraTabellen;
		String extraWhere;
		String extraAuhiWhere;
		String queryString;
		String distinctChecker;
		String auhiWhereVonBis;
		String kostenWhere;
		String veleWhere;
		String lAbrechnungVon = null;
		String lAbrechnungBis = null;
		ColumnDescription veleKArt;
		ColumnDescription lClkoArt;

		bewohner = new ArrayList();
		distinctCheck = new HashMap();
		// Column description of CLKO_ART, used below to limit the joined cost-bearer relations to
		// the tags of the chosen group.
		lClkoArt = BusinessObject.getTableDescription(KostentraegerBeziehung.class).getColumn("CLKO_ART");

		// A null or empty care-type list returns an empty list without touching the database,
		// through the else branch at the end.
		if (pPflegearten != null && !pPflegearten.isEmpty()) {
			if (pAbrechnungVon != null) {
				// Dates are turned into SQL literals once here and then spliced into every window
				// test below.
				lAbrechnungVon = BusinessObjectUtil.getFormat().formatDate(pAbrechnungVon);
			}
			if (pAbrechnungBis != null) {
				lAbrechnungBis = BusinessObjectUtil.getFormat().formatDate(pAbrechnungBis);
			}
			// wir lesen übergebene Pflegearten mit o.g. Zeitfenster als Zusatzbedienung ein
			extraFelder = "";
			extraTabellen = "";
			extraWhere = "";
			extraAuhiWhere = "";

			// Limits the admission-history subquery to the passed care types (PFLA_IDs), using
			// formatWhereInLong.
			extraAuhiWhere = extraAuhiWhere + " AND " + BusinessObjectUtil.getFormat().formatWhereInLong("AUHI_PFLA_ID", pPflegearten);
			// Wenn keine Eingrenzung getroffen wird, werden alle Bewohner selektiert.
			if (!(KostentraegerSammel.ALLE.equals(pKostentraegerSammel))
			&& !(KostentraegerSammel.ALLE_AUSSER_PFLEGEKASSE.equals(pKostentraegerSammel))
			&& !(KostentraegerSammel.ALLE_AUSSER_KRANKENKASSE_INKO.equals(pKostentraegerSammel))
			&& !(KostentraegerSammel.SELBSTZAHLER_SONST_PERS.equals(pKostentraegerSammel))) {
				// jetzt kommen noch Extra-Kostenträger hinzu für dieses Versionsinterval
				veleKArt = BusinessObject.getTableDescription(VereinbarteLeistung.class).getColumn("VELE_KOSTENTRAEGER");
				// This block is only reached for groups other than ALLE, ALLE_AUSSER_PFLEGEKASSE,
				// ALLE_AUSSER_KRANKENKASSE_INKO and SELBSTZAHLER_SONST_PERS, where a concrete
				// cost-bearer relation is joined. It matches an agreed service that is neither
				// cancelled nor an applicant entry, overlaps the billing window, carries one of
				// the group's tags and is paid to the same cost bearer as the joined CLKO row.
				veleWhere =
					" EXISTS "
					+ " ( "
					+ " SELECT " + TulipanSQLKeyWords.getSQL_TRUE()
					+ " FROM " + "VEREINBARTE_LEIST"
					+ " WHERE " + "VELE_PERSCLIENT_ID" + " = " + "PERS_ID"
					+ " AND " + "VELE_STORNIERT_KZ" + " = " + TulipanSQLKeyWords.getSQL_FALSE()
					+ " AND " + "VELE_BEWERBER_KZ" + " = " + TulipanSQLKeyWords.getSQL_FALSE()
					+ " AND " + "VELE_GUELTIG_VON" + " <= " + lAbrechnungBis
					+ " AND " + BusinessObjectUtil.getFormat().ersatzwertFallsNull("VELE_GUELTIG_BIS", lAbrechnungVon) + " >= " + lAbrechnungVon
					+ " AND " + BusinessObjectUtil.getFormat().formatWhereInString(veleKArt, pKostentraegerSammel.getDatabaseTagsAsArrayList())
					+ " AND " + "VELE_EMPFAENGER_ID" + " = " + "CLKO_PERSKOST_ID"
					+ " ) ";
				// Same overlap and tag test as the agreed-service subquery, applied to the
				// stationary cost splits, again tied to the cost bearer of the joined relation.
				kostenWhere =
					" EXISTS "
					+ " ( "
					+ " SELECT " + TulipanSQLKeyWords.getSQL_TRUE()
					+ " FROM " + "KOSTENAUFTEILUNGEN_STAT"
					+ " WHERE " + "KOAS_PERSCLIENT_ID" + " = " + "PERS_ID"
					+ " AND " + "KOAS_GUELTIG_VON" + " <= " + lAbrechnungBis
					+ " AND " + BusinessObjectUtil.getFormat().ersatzwertFallsNull("KOAS_GUELTIG_BIS", lAbrechnungVon) + " >= " + lAbrechnungVon
					+ " AND " + BusinessObjectUtil.getFormat().formatWhereInString(BusinessObject.getTableDescription(KostenaufteilungStationaer.class).getColumn("KOAS_KOSTENTRAEGER"), pKostentraegerSammel.getDatabaseTagsAsArrayList())
					+ " AND " + "KOAS_PERSEMPF_ID" + " = " + "CLKO_PERSKOST_ID"
					+ " ) ";

				// CLKO_PERSKOST_ID must be selected because the read loop fetches it for the four
				// relation-building groups. The join yields one row per matching relation, so a
				// resident can come back several times.
				extraFelder = extraFelder + ", " + "CLKO_PERSKOST_ID";
				extraTabellen = extraTabellen + ", " + "CLIENT_KOSTENTRAEG";
				// Open bounds are replaced so they always pass. A null GUELTIG_VON becomes the
				// window end and a null GUELTIG_BIS becomes the window start.
				extraWhere =
					extraWhere
					+ " AND " + "CLKO_PERSCLIENT_ID" + " = " + "PERS_ID"
					+ " AND " + BusinessObjectUtil.getFormat().ersatzwertFallsNull("CLKO_GUELTIG_VON", lAbrechnungBis) + " <= " + lAbrechnungBis
					+ " AND " + BusinessObjectUtil.getFormat().ersatzwertFallsNull("CLKO_GUELTIG_BIS", lAbrechnungVon) + " >= " + lAbrechnungVon
					+ " AND " + BusinessObjectUtil.getFormat().formatWhereInString(lClkoArt, pKostentraegerSammel.getDatabaseTagsAsArrayList())
				;
				// A cancelled cost-bearer relation still qualifies when an agreed service or a
				// cost split in the window still points to that cost bearer.
				extraWhere =
					extraWhere + 
					" AND "
					+ " ( "
					+ "CLKO_STORNIERT_KZ" + " = " + TulipanSQLKeyWords.getSQL_FALSE()
					+ " OR " + veleWhere
					+ " OR " + kostenWhere
					+ " ) ";
			}
			// Always added, regardless of the group. Restricts by the billing window, Wohnbereich
			// and Wohngruppe through getWhereMitTagespflege, with false as the last argument.
			extraWhere = extraWhere + " AND " + Bewohner.getWhereMitTagespflege(pAbrechnungVon, pAbrechnungBis, pWohnbereich, pWohngruppe, false);
			// Joining the check times yields one row per check-time entry. The distinct check in
			// the loop removes the extra copies.
			if (pNurPruefBewohner) {
				extraTabellen = extraTabellen + ", " + "RECH_PRUEF_ZEITEN";
				extraWhere = extraWhere + " AND " + "PERS_ID" + " = " + "REPZ_PERSCLIENT_ID";
			}

			// The admission history must overlap the window, using the same replacement of a
			// missing end by the window start.
			auhiWhereVonBis =
				" AND AUHI_GUELTIG_VON <= " + lAbrechnungBis
				+ " AND " + BusinessObjectUtil.getFormat().ersatzwertFallsNull("AUHI_GUELTIG_BIS", lAbrechnungVon) + " >= " + lAbrechnungVon;

			// Selects residents of the mandant with person type resident that have a
			// non-cancelled, non-applicant admission in the window with one of the care types,
			// then appends extraWhere. The selected column names must match those read in the
			// loop.
			queryString =
				" SELECT PERS_ID ,PERS_LAST_USER ,PERS_TIMESTAMP ,PERS_VORNAME ,PERS_NACHNAME ,PERS_GEBURTSDATUM ,PERS_LASTSCHR_KZ ,ABRECH_SPERRE_KZ ,PERS_ZIPPZAPP_ID"
				+ extraFelder
				+ " FROM " + "PERSONEN"
				+ extraTabellen
				+ " WHERE " + "PERS_MAND_ID" + " = " + BusinessObjectUtil.getFormat().formatLong(pMandant.getId())
				+ " AND " + "PERS_PTYP_ID" + " = " + BusinessObjectUtil.getFormat().formatLong(Person.PTYP_BEWOHNER)
				+ " AND "
				+ " EXISTS "
				+ " ( "
				+ " SELECT " + TulipanSQLKeyWords.getSQL_TRUE()
				+ " FROM " + "AUFNAHMEHISTORIE"
				+ " WHERE " + "PERS_ID" + " = " + "AUHI_PERSCLIENT_ID"
				+ " AND " + "AUHI_STORNIERT_KZ" + " = " + TulipanSQLKeyWords.getSQL_FALSE()
				+ " AND " + "AUHI_BEWERBER_KZ" + " = " + TulipanSQLKeyWords.getSQL_FALSE()
				+ auhiWhereVonBis
				 + extraAuhiWhere
				 + " ) "
				+ extraWhere;

			// The query runs before the try block, so an SQLException thrown here is not wrapped
			// with the query text and the finally block does not run for it.
			danResultSet = danConnection.executeQuery(queryString);
			try {
				while (danResultSet.next()) {
					// Each row gets a fresh object with only the selected columns filled. Other
					// fields stay at their defaults.
					readBewohner = new Bewohner();

					readBewohner.setId(danResultSet.getLongNotNull("PERS_ID"));

					readBewohner.setLastUser(danResultSet.getStringNotNull("PERS_LAST_USER"));
					readBewohner.setTimestamp(danResultSet.getDatetimeNotNull("PERS_TIMESTAMP"));
					readBewohner.setVorname(danResultSet.getStringNull("PERS_VORNAME"));
					readBewohner.setNachname(danResultSet.getStringNotNull("PERS_NACHNAME"));
					readBewohner.setGeburtsdatum(danResultSet.getDateNull("PERS_GEBURTSDATUM"));
					readBewohner.setLastschrifteinzugErlaubt(danResultSet.getBooleanNotNull("PERS_LASTSCHR_KZ"));
					readBewohner.setAbrechnungsSperre(danResultSet.getBooleanNotNull("ABRECH_SPERRE_KZ"));
					readBewohner.setZippZappId(danResultSet.getLongNull("PERS_ZIPPZAPP_ID"));

					// The distinct key is the resident id, extended by the cost-bearer id for the
					// four relation-building groups. Example: resident 42 with Pflegekasse
					// relations 7 and 9 gives keys "42:7" and "42:9", so both objects are kept.
					// Without an extension both rows give "42" and the second is dropped.
					distinctChecker = readBewohner.getId().toString();

					// Only these four groups attach a relation. They are all outside the excluded
					// groups, so CLKO_PERSKOST_ID is present in their rows.
					if (KostentraegerSammel.KRANKENKASSE_INKONTINENZ.equals(pKostentraegerSammel)) {
						Krankenkasse lObject = new Krankenkasse();
						lObject.setId(danResultSet.getLongNotNull("CLKO_PERSKOST_ID"));
						distinctChecker = distinctChecker + ":" + lObject.getId().toString();
						KrankenkassenBeziehung lBeziehung = new KrankenkassenBeziehung();
						lBeziehung.setKrankenkasse(lObject);
						readBewohner.setKrankenkassenBeziehung(lBeziehung);
					}
					if (KostentraegerSammel.PFLEGEKASSE.equals(pKostentraegerSammel)) {
						Pflegekasse lObject = new Pflegekasse();
						lObject.setId(danResultSet.getLongNotNull("CLKO_PERSKOST_ID"));
						distinctChecker = distinctChecker + ":" + lObject.getId().toString();
						PflegekassenBeziehung lBeziehung = new PflegekassenBeziehung();
						lBeziehung.setPflegekasse(lObject);
						// The Pflegekasse setter takes a list, so the single relation of this row
						// is wrapped in a one-element list.
						ArrayList lArrayList = new ArrayList(1);
						lArrayList.add(lBeziehung);
						readBewohner.setPflegekassenBeziehungen(lArrayList);
					}
					if (KostentraegerSammel.SOZIALHILFE.equals(pKostentraegerSammel)) {
						Sozialamt lObject = new Sozialamt();
						lObject.setId(danResultSet.getLongNotNull("CLKO_PERSKOST_ID"));
						distinctChecker = distinctChecker + ":" + lObject.getId().toString();
						SozialamtBeziehung lBeziehung = new SozialamtBeziehung();
						lBeziehung.setSozialamt(lObject);
						readBewohner.setSozialamtBeziehung(lBeziehung);
					}
					if (KostentraegerSammel.RENTENSTELLE_SONSTIGE.equals(pKostentraegerSammel)) {
						Rentenstelle lObject = new Rentenstelle();
						lObject.setId(danResultSet.getLongNotNull("CLKO_PERSKOST_ID"));
						distinctChecker = distinctChecker + ":" + lObject.getId().toString();
						RentenstellenBeziehung lBeziehung = new RentenstellenBeziehung();
						lBeziehung.setRentenstelle(lObject);
						readBewohner.setRentenstellenBeziehung(lBeziehung);
					}

					// The first row for a key wins. The map value is stored but only the key
					// lookup is used.
					if (!distinctCheck.containsKey(distinctChecker)) {
						bewohner.add(readBewohner);
						distinctCheck.put(distinctChecker, readBewohner);
					}
				}
				// The list keeps query order. The finally block still closes the result set after
				// this return.
				return bewohner;
			} catch (SQLException ex) {
				// Wraps the driver error together with the failing query text.
				throw danConnection.buildDanSqlException(ex, queryString);
			} finally {
				danResultSet.close();
			}
		} else {
			return bewohner;
		}
	}


	/**
	 * Liest alle Bewohner ein, die zur Stammdaten-Pruefung markiert sind. 
	 * @return Collection of Bewohner Objekte mit ID, NN, VN, GD und Anschrift
	 * @throws Exception
	 */
	public static ArrayList<Bewohner> queryBewohnerFuerStammdatenPruefung() throws Exception {
		// Only the listed columns plus what QueryDefinition adds itself are loaded, which matches
		// the ID, names, birth date and address promised in the Javadoc.
		QueryDefinition lQuery = new QueryDefinition(Bewohner.class);
		lQuery.addWantedColumn("PERS_NACHNAME");
		lQuery.addWantedColumn("PERS_VORNAME");
		lQuery.addWantedColumn("PERS_GEBURTSDATUM");
		lQuery.addWantedColumn("PERS_STRASSE");
		lQuery.addWantedColumn("PERS_ORT");
		lQuery.addWantedColumn("PERS_POSTLEITZAHL");
		
		DanConnection lConnection = Application.getDanConnectionWhenInstance();
		DatabaseFormatter lFormat = lConnection.getDatabaseFormatter();
		// Filters to the current mandant, residents flagged PERS_BEWOHNER_KZ, and the check
		// condition that KostentraegerBeziehung builds on PERS_ID.
		String lWhere = lFormat.formatWhereCurrentMandant(Bewohner.class);
		lWhere = lWhere + " AND " + lFormat.formatWhereBoolean("PERS_BEWOHNER_KZ", Boolean.TRUE);
		lWhere = lWhere + " AND " + KostentraegerBeziehung.getWhereForStammdatenPruefung("PERS_ID");
		lQuery.setWhereClause(lWhere);
		
		ArrayList<Bewohner> lBewohnerList = lQuery.executeQuery();
		
		// wir definieren ein Comparator Objekt welches ein Sortieren nach variable Anzahl von Feldnamen ermoeglicht
		BusinessObjectFieldsComparator lComparator = new BusinessObjectFieldsComparator();
		// The order of addColumn sets the sort priority: last name, then first name, then birth
		// date.
		lComparator.addColumn(new BusinessObjectFieldsDefinition("PERS_NACHNAME"));
		lComparator.addColumn(new BusinessObjectFieldsDefinition("PERS_VORNAME"));
		lComparator.addColumn(new BusinessObjectFieldsDefinition("PERS_GEBURTSDATUM"));
		
		// The sort happens in memory after the query. Collections.sort is stable, so entries that
		// compare equal keep their query order.
		Collections.sort(lBewohnerList, lComparator);
		return lBewohnerList;
	}
	
	
	/**
	 * Setzt Bewohner- und Bewerber-Status auf dem übergebenen Objekt und speichert es explizit mit der DB.
	 * Falls im Ambulantbetrieb Bewerber Status gesetzt ist, wird grundsätzlich Aktuell auch gesetzt, die Flags für Ambulant-Betrieb
	 * SGB V, SGB XI, sonstige Leistungen und Hauswirtschaft werden hier deaktiviert.
	 * @param pBewohner
	 * @param pBewohnerKz
	 * @param pBewerberKz
	 * @throws Exception
	 */
	public static void updateBewohnerBewerber(Bewohner pBewohner, boolean pBewohnerKz, boolean pBewerberKz) throws Exception {
	
		// A local copy is kept because the resident flag may be forced below, while the applicant
		// flag is used as passed.
		boolean lBewohnerKz = pBewohnerKz;
	
		//Ist weder Bewohner noch Bewerber gesetzt, wird der Klient als Bewohner markiert
		if (lBewohnerKz == false && pBewerberKz == false) { 
			// Example: (false, false) is saved as resident and not applicant, so no record ends up
			// with neither flag.
			lBewohnerKz = true; 
		}
		
		//damit das Bewohner-Objekt nicht veraltet im Cache steht, das Objekt invalidieren
		BasicBewohnerCache.getInstance().rejectCache(pBewohner);
	
		//Vor dem Update den Zipp-Zapp-Timestamp auf die aktuelle Systemzeit setzen
		pBewohner.setValue("PERS_ZZ_TIMESTAMP", Uhr.getTime());
		// The flags are set after the cache is rejected and the ZZ timestamp is set, and before
		// the save.
		pBewohner.setBewohner(lBewohnerKz);
		pBewohner.setBewerber(pBewerberKz);
		
		//Bei Setzen des Bewerber-Flags soll im Ambulantbetrieb Aktuell gesetzt werden, die Leistungs-Flags sollen deaktiviert werden
		if (DanProgram.Ambulant.isActive() && pBewerberKz) {
			// Only for ambulant operation with the applicant flag. Aktuell is forced to true and
			// the four service flags are cleared. With pBewerberKz false these fields keep their
			// current values.
			pBewohner.setAktuell(Boolean.TRUE);
			pBewohner.setValue("PERS_SGB_V_KZ", Boolean.FALSE);
			pBewohner.setValue("PERS_SGB_XI_KZ", Boolean.FALSE);
			pBewohner.setValue("PERS_SONSTIGE_LEIST_KZ", Boolean.FALSE);
			pBewohner.setValue("PERS_HAUSWIRTSCHAFT_KZ", Boolean.FALSE);
		}
		
		// Writes the object directly with a null argument, unlike the methods below, which go
		// through TransactionHandler with an action object.
		pBewohner.save(null);
	}


	/**
	 * Aktualisiert den PERS_ZZ_TIMESTAMP der übergebenen Person / Bewerber in einer Transaktion.
	 * @param pBewohner
	 * @param pReservierungVorhanden
	 * @throws Exception
	 */
	public static void updateBewohnerBewerberZZTimestamp(Bewohner pBewohner, boolean pReservierungVorhanden) throws Exception {
		// The action object carries the resident and the reservation flag. TransactionHandler.save
		// runs it.
		UpdateBewohnerBewerberZZTimestamp update = new UpdateBewohnerBewerberZZTimestamp(pBewohner, pReservierungVorhanden);
		TransactionHandler.save(update);
	}


	/**
	 * Weist dem Bewohner eine Fibu-KlientNr (nur bei aktivem Systemparameter ID 184493) bzw. eine Fibu-Kontonr. zu,
	 * sofern TulZZ2 aktiv ist oder Leserechte auf die Tulipan-Felder bestehen.
	 * @param pBewohner
	 * @return generierte Fibu-Kontonr., sonst null
	 */
	public static Long updateBewohnerDebNr(Bewohner pBewohner) throws Exception {
		// If neither the program nor the read right applies, nothing is written and null is
		// returned.
		if (DanProgram.TulZZ2.isActive() || Application.hasReadRights(StatPflegeRechte.EXEC_TULIPAN_FELDER)) {
			// A client number is only assigned when the custom setting is active and the field is
			// still empty, so repeated calls do not overwrite it.
			if (CustomID184493.isAktive() && pBewohner.getValue("PERS_FIBU_KLIENT_NR") == null) {			
				TransactionHandler.save(
						new UpdateFibuKlientNrAction(pBewohner));
			}
			// The new account number is the result of the transaction, cast to Long. If the
			// resident already has one, null is returned instead of the existing number.
			if (pBewohner.getFibuKontoNr() == null) {
				return (Long)TransactionHandler.save(
						new UpdateFibuKontoNrAction(pBewohner));
			}
		}		
		return null;
	}	
	
	
	/**
	 * sucht Bewohner über den Filter
	 * @param pFilter Filter
	 * @param pNurBezugsPersonen Suche nach Bewohner oder Bezugspersonen?
	 */
	public static ArrayList queryBewohnerShort(Liste pFilter, boolean pNurBezugsPersonen) throws Exception {
		// The two-argument form is the three-argument form with the intensive-care limit switched
		// off.
		return Bewohner.queryBewohnerShort(pFilter, pNurBezugsPersonen, false);		
	}

	/**
	 * sucht Bewohner über den Filter
	 * @param pFilter Filter
	 * @param pNurBezugsPersonen Suche nach Bewohner oder Bezugspersonen?
	 * @param pIntensivPflegeLimit Einschränkung auf Intensivpflege
	 */
	public static ArrayList queryBewohnerShort(Liste pFilter, boolean pNurBezugsPersonen, boolean pIntensivPflegeLimit) throws Exception {
		// The cast passes null as the whole Mandant array rather than as an array holding one null
		// element.
		return Bewohner.queryBewohnerBewerberShort(pFilter, false, null, null, pNurBezugsPersonen, pIntensivPflegeLimit, (Mandant[])null);		
	}

	/**
	 * sucht Bewohner über den Filter
	 * @param pFilter Filter
	 * @param pVon von
	 * @param pBis bis
	 */
	public static ArrayList queryBewohnerShort(Liste pFilter, DanDate pVon, DanDate pBis) throws Exception {
		// Resolves to the private overload without the intensive flag, which then passes false for
		// it.
		return Bewohner.queryBewohnerBewerberShort(pFilter, false, pVon, pBis, false, (Mandant[])null);
	}

	/**
	 * sucht Bewerber über den Filter
	 * @param pFilter Filter
	 */
	public static ArrayList queryBewerberShort(Liste pFilter) throws Exception {
		// Same search with the applicant switch set and no date window.
		return Bewohner.queryBewohnerBewerberShort(pFilter, true, null, null, false, (Mandant[])null);
	}

	/**
	 * sucht Bewohner über den Filter
	 * @param pFilter Filter
	 * @param pVon von
	 * @param pBis bis
	 * @param pMandant Mandanten für MandantenÜberschreitende Bewohnersuche
	 */
	public static ArrayList queryBewohnerShort(Liste pFilter, DanDate pVon, DanDate pBis, Mandant ... pMandant) throws Exception {
		// The varargs are forwarded as an array. A call without mandants passes an empty array.
		return Bewohner.queryBewohnerBewerberShort(pFilter, false, pVon, pBis, false, pMandant);
	}
	
	/**
	 * sucht Bewohner bzw. Bewerber über den Filter
	 * @param pFilter Filter
	 * @param pBewerber Bewerber oder Bewohner
	 * @param pMandant Mandanten für MandantenÜberschreitende Bewohnersuche
	 */
	public static ArrayList queryZentraleBewohnersuche(Liste pFilter, boolean pBewerber, Mandant[] pMandant) throws Exception {
		// Calls the full public form directly, with no date window, no reference-person filter and
		// no intensive limit.
		return Bewohner.queryBewohnerBewerberShort(pFilter, pBewerber, null, null, false, false, pMandant);
	}
		
	/**
	 * sucht Bewohner bzw. Bewerber über den Filter
	 * @param pFilter Filter
	 * @param pBewerber Bewerber oder Bewohner
	 * @param pAktuellVon Bereich für die Überprüfung des Aufnahmedatums
	 * @param pAktuellBis Bereich für die Überprüfung des Aufnahmedatums
	 * @param pNurBezugsPersonen True, wenn nur Bezugspersonen gesucht werden sollen
	 * @param pMandant Mandanten für MandantenÜberschreitende Bewohnersuche
	 */
	private static ArrayList queryBewohnerBewerberShort(Liste pFilter, boolean pBewerber, DanDate pAktuellVon, DanDate pAktuellBis, boolean pNurBezugsPersonen, Mandant ... pMandant) throws Exception {	
		// Fills in false for the intensive-care filter.
		return Bewohner.queryBewohnerBewerberShort(pFilter, pBewerber, pAktuellVon, pAktuellBis, pNurBezugsPersonen, false, pMandant);
	}

	/**
	 * sucht Bewohner bzw. Bewerber über den Filter
	 * @param pFilter Filter
	 * @param pBewerber Bewerber oder Bewohner
	 * @param pAktuellVon Bereich für die Überprüfung des Aufnahmedatums
	 * @param pAktuellBis Bereich für die Überprüfung des Aufnahmedatums
	 * @param pNurBezugsPersonen True, wenn nur Bezugspersonen gesucht werden sollen
	 * @param pIntensivPflegeFilter  Falls true, wird die Suche auf Intensivpflege-Beziehungen eingeschränkt (nur mit Ambulant-Lizenz)!
	 * @param pMandant Mandanten für MandantenÜberschreitende Bewohnersuche
	 */
	public static ArrayList queryBewohnerBewerberShort(Liste pFilter, boolean pBewerber, DanDate pAktuellVon, DanDate pAktuellBis, boolean pNurBezugsPersonen, boolean pIntensivPflegeFilter, Mandant ... pMandant) throws Exception {
		// The licence alone chooses the handler. The intensive-care filter only reaches the
		// ambulant handler and is not passed on otherwise.
		if (DanAmbulant.isAnyLicenceAmbulantValid()) {
			WBQueryBewohnerWithFilterHandler lHandler = new WBQueryBewohnerWithFilterHandlerAmbulant(
					pFilter, pBewerber, pAktuellVon, pAktuellBis, pNurBezugsPersonen, pIntensivPflegeFilter, pMandant);
			return lHandler.query();
		} else {
			WBQueryBewohnerWithFilterHandler lHandler = new WBQueryBewohnerWithFilterHandler(
					pFilter, pBewerber, pAktuellVon, pAktuellBis, pNurBezugsPersonen, pMandant);
			return lHandler.query();
		}
	}

	/**
	 * eine Prima Liste aller aktuellen Klienten
	 * @param pWithInteressenten mit Interessenten
	 * @param pAktuellVon evtl. nur aktive in diesem Zeitraum
	 * @param pAktuellBis evtl. nur aktive in diesem Zeitraum
	 * @param pOrderBy wie sortiert
	 * @param pExtraWhere Einschränkung für alle!
	 * @param pMandant Mandanten für MandantenÜberschreitende Bewohnersuche
	 * @return Eintragsliste von Bewohner
	 */
	private static ArrayList queryKlientenShortAktuelle(boolean pWithInteressenten, DanDate pAktuellVon, DanDate pAktuellBis, ArrayList pOrderBy, String pExtraWhere, Mandant ... pMandant) throws Exception {
		String lWhere = "";

		// A null or empty mandant array limits the search to the current mandant. Otherwise the
		// given mandants are used in a formatWhereInLong restriction on PERS_MAND_ID.
		if (pMandant == null || pMandant.length < 1) {				
			lWhere = BusinessObjectUtil.getFormat().formatWhereCurrentMandant(Bewohner.class);			
		} else {
			lWhere = BusinessObjectUtil.getFormat().formatWhereInLong("PERS_MAND_ID", new ArrayList(Arrays.asList(pMandant)));
		}	
		// With interested persons, the opening parenthesis groups the resident branch so that the
		// OR appended below gives (resident with a valid admission in the range) OR (applicant),
		// closed by the final parenthesis.
		lWhere = lWhere + " AND " + BusinessObjectUtil.getFormat().formatWhereLong("PERS_PTYP_ID", Person.PTYP_BEWOHNER)
				+ " AND "
				+ (pWithInteressenten ? " ( " : "")
				+ BusinessObjectUtil.getFormat().formatWhereBoolean("PERS_BEWOHNER_KZ", Boolean.TRUE)
				+ " AND "
				+ " EXISTS "
				+ " ( "
				+ " SELECT "
				+ " 1 "
				+ " FROM " + "AUFNAHMEHISTORIE"
				+ " WHERE " + "AUHI_PERSCLIENT_ID" + " = " + "PERS_ID"
				+ " AND " + BusinessObjectUtil.getFormat().formatWhereBoolean("AUHI_STORNIERT_KZ", Boolean.FALSE)
				+ " AND " + BusinessObjectUtil.getFormat().formatWhereBoolean("AUHI_BEWERBER_KZ", Boolean.FALSE)
				+ " AND "
				+ BusinessObjectUtil.getFormat().formatWhereDateTimeBetween(Aufnahmehistorie.class, "AUHI_GUELTIG_VON", "AUHI_GUELTIG_BIS", pAktuellVon, pAktuellBis, false, true)
				+ " ) ";
		if (pWithInteressenten) {
			lWhere = lWhere + " OR ("
					+ BusinessObjectUtil.getFormat().formatWhereBoolean("PERS_BEWERBER_KZ", Boolean.TRUE)
					+ ")"
					+ " )";
		}
		// The extra clause is appended without a connector, so it must start with its own AND or
		// OR.
		if (pExtraWhere != null) {
			lWhere = lWhere + pExtraWhere;
		}
		// Passes the finished where text and the order list on to the queryBewohnerShort form that
		// takes a where string, with null as the last argument.
		return Bewohner.queryBewohnerShort(lWhere, pOrderBy, null);
	}
}
