/*
 * Loads person records through QueryDefinition builders and allocates FIBU account numbers.
 * Single-person loaders select one row by PERS_ID, either joined with lookup tables or with a
 * small set of wanted columns. The list queries build a where fragment starting with " AND " and
 * pass it to the protected queryPersonenShort, which prefixes the current-mandant condition and
 * sorts the rows in memory. queryPersonenWeb runs a second query to add the Fachgebiet to persons
 * of type ARZT. getNextFibuKontoNr combines the query handler, the custom-ID switches and the
 * mandant's number boundaries to choose an unused number.
 */
package dan.stammdaten.businessObjects;

import dan.application.Application;
import dan.controlling.DanFactory;
import dan.controlling.systemproperties.customids.CustomID260366;
import dan.controlling.systemproperties.customids.CustomID6470;
import dan.danReport.wizard.filter.DanRFilter;
import dan.database.DanConnection;
import dan.database.QueryDefinition;
import dan.database.StammdatenQueryHandler;
import dan.database.implementation.DatabaseFormatter;
import dan.database.implementation.Validation;
import dan.database.metaData.TableDescription;
import dan.stammdaten.shared.AktuellComboBoxModel;
import dan.util.DanDate;
import dan.util.DanUtil;
import dan.util.Personentyp;
import dan.util.Uhr;
import dan.util.ZeitPeriode;
import dan.util.comparator.BusinessObjectFieldsComparator;
import dan.util.comparator.BusinessObjectFieldsDefinition;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class Person extends BusinessObject{
	
	/**
	 * Finds the next birthday on or after a reference date: the current time when no period is
	 * given, else the period's start, else one year before the period's end. The cast means pBO
	 * must be a NatuerlichePerson, otherwise a ClassCastException is thrown.
	 */
	private static final DanDate getGeburtstag(BusinessObject pBO, ZeitPeriode pZeitPeriode)
	{
		NatuerlichePerson lPerson = (NatuerlichePerson)pBO;
		
		DanDate lGeburtsdatum = lPerson.getGeburtsdatum();
		if (lGeburtsdatum==null) return null;
		
		DanDate lVon = null;
		if (pZeitPeriode==null)
		{
			lVon = lGeburtsdatum.getDateWithYearAfterDate(Uhr.getTime()); 
		}
		else if (pZeitPeriode.getFilterVon()!=null )
		{
			lVon = lGeburtsdatum.getDateWithYearAfterDate(pZeitPeriode.getFilterVon());
		}
		else if (pZeitPeriode.getFilterBis() !=null)
		{
			// The clone keeps decrementYears from changing the period's own end date.
			lVon = pZeitPeriode.getFilterBis().clone();
			lVon.decrementYears(1);
		}
	
		DanDate lGeburtstag = lGeburtsdatum.getDateWithYearAfterDate(lVon);
		// A computed date earlier than the birth date itself is rejected, so the method returns
		// null instead.
		if (lGeburtstag.isGreaterThanOrEqualTo(lGeburtsdatum))
		{
			return lGeburtstag;
		}
		else 
			return null;
	}

	/**
	 * Builds "<alias>.PERS_ID = <formatted id>" and returns the first row of the joined query, or
	 * null when no row matches.
	 */
	public static Person getPersonMitAnredeUndTitel(Long personId) throws Exception{

		String persAlias = BusinessObject.getTableDescription(Person.class).getAlias();

		ArrayList lList=queryPersonenMitAnredeUndTitel(persAlias+"."+"PERS_ID"+" = "+
				BusinessObjectUtil.getFormat().formatLong(personId), "");
		
		if(lList!=null && lList.size()>0) return (Person)lList.get(0);
		else return null;
	}
	
	/**
	 * Joins Titel and Anrede through the person's foreign-key columns, so each returned Person
	 * carries those objects. The where clause is used exactly as passed, and an empty order clause
	 * leaves the order to the database.
	 */
	private static ArrayList queryPersonenMitAnredeUndTitel(String whereClause, String orderByClause) throws Exception
	{
		QueryDefinition personQuery=new QueryDefinition(Person.class);
		QueryDefinition anredeQuery = new QueryDefinition(Anrede.class);
		QueryDefinition titelQuery = new QueryDefinition(Titel.class);
		
		personQuery.addJoinQuery("PERS_TITE_ID", titelQuery);
		personQuery.addJoinQuery("PERS_ANRE_ID", anredeQuery);
		
		personQuery.setWhereClause(whereClause);
		personQuery.setOrderByClause(orderByClause);

		return personQuery.executeQuery();
	}
	
	/**
	 * Same lookup as getPersonMitAnredeUndTitel, with the Staat from PERS_LAND_ID also joined.
	 */
	public static Person getPersonMitAnredeTitelUndLand(Long personId) throws Exception{

		String persAlias = BusinessObject.getTableDescription(Person.class).getAlias();

		ArrayList lList=queryPersonenMitAnredeTitelUndLand(persAlias+"."+"PERS_ID"+" = "+
				BusinessObjectUtil.getFormat().formatLong(personId), "");
		
		if(lList!=null && lList.size()>0) return (Person)lList.get(0);
		else return null;
	}
	
	/**
	 * Loads one person with the Bank referenced by RECHNUNG_BANK_ID joined; returns null when the
	 * id matches no row.
	 */
	public static Person getPersonMitBank(Long personId) throws Exception{

		String persAlias = BusinessObject.getTableDescription(Person.class).getAlias();

		ArrayList lList=queryPersonenMitBank(persAlias+"."+"PERS_ID"+" = "+
				BusinessObjectUtil.getFormat().formatLong(personId), "");
		
		if(lList!=null && lList.size()>0) return (Person)lList.get(0);
		else return null;
	}
	
	private static ArrayList queryPersonenMitBank(String whereClause, String orderByClause) throws Exception
	{
		QueryDefinition personQuery=new QueryDefinition(Person.class);
		QueryDefinition bankQuery = new QueryDefinition(Bank.class);
		
		personQuery.addJoinQuery("RECHNUNG_BANK_ID", bankQuery);
		
		personQuery.setWhereClause(whereClause);
		personQuery.setOrderByClause(orderByClause);

		return personQuery.executeQuery();
	}
	
	/**
	 * Like queryPersonenMitAnredeUndTitel, with a third join from PERS_LAND_ID to Staat.
	 */
	private static ArrayList queryPersonenMitAnredeTitelUndLand(String whereClause, String orderByClause) throws Exception
	{
		QueryDefinition personQuery=new QueryDefinition(Person.class);
		QueryDefinition anredeQuery = new QueryDefinition(Anrede.class);
		QueryDefinition titelQuery = new QueryDefinition(Titel.class);
		QueryDefinition landQuery = new QueryDefinition(Staat.class);
		
		personQuery.addJoinQuery("PERS_TITE_ID", titelQuery);
		personQuery.addJoinQuery("PERS_ANRE_ID", anredeQuery);
		personQuery.addJoinQuery("PERS_LAND_ID", landQuery);
		
		personQuery.setWhereClause(whereClause);
		personQuery.setOrderByClause(orderByClause);

		return personQuery.executeQuery();
	}

	/**
	 * Loads contact columns plus title and salutation names for the given ids on the caller's
	 * connection. A second query then fetches the Fachgebiet for those persons whose type is ARZT
	 * and writes it into each matching Person under PERS_FACH_ID.
	 */
	public static ArrayList<Person> queryPersonenWeb(ArrayList<Long> pPersIdList, DanConnection pDanConnection) throws Exception{
		QueryDefinition lPersonQuery = new QueryDefinition(Person.class);
		
		lPersonQuery.addWantedColumn("PERS_NACHNAME");
		lPersonQuery.addWantedColumn("PERS_VORNAME");
		lPersonQuery.addWantedColumn("TELEFON_DIENSTLICH");
		lPersonQuery.addWantedColumn("TELEFON_PRIVAT");
		lPersonQuery.addWantedColumn("HANDY_DIENSTLICH");
		lPersonQuery.addWantedColumn("HANDY_PRIVAT");
		lPersonQuery.addWantedColumn("PERS_EMAIL");
		lPersonQuery.addWantedColumn("PERS_PTYP_ID");
		
		QueryDefinition lTitelQuery = new QueryDefinition(Titel.class);
		lTitelQuery.addWantedColumn("TITE_BEZEICHNUNG");
		lPersonQuery.addJoinQuery("PERS_TITE_ID",lTitelQuery);
		
		QueryDefinition lAnredeQuery = new QueryDefinition(Anrede.class);
		lAnredeQuery.addWantedColumn("ANRE_BEZEICHNUNG");
		lPersonQuery.addJoinQuery("PERS_ANRE_ID", lAnredeQuery);
		
		
		ArrayList<Person> lPersonen = lPersonQuery.executeQuery(pDanConnection, "PERS_ID", pPersIdList);
		ArrayList<Long> lAerzteIds = new ArrayList<Long>();
		// Keyed by id, so each Arzt row from the second query can be paired with the Person object
		// already in lPersonen.
		Map<Long,Person> lAerzteMap = new HashMap<Long, Person>();
		
		for(Person lPerson : lPersonen){
			if(Personentyp.ARZT.equals(lPerson.getPersonentyp())){
				lAerzteIds.add(lPerson.getId());
				lAerzteMap.put(lPerson.getId(), lPerson);
			}
		}
		
		QueryDefinition lAerzteQuery = new QueryDefinition(Arzt.class);
		lAerzteQuery.addWantedColumn("PERS_ID");
		
		QueryDefinition lFachgebietQuery = new QueryDefinition(Fachgebiet.class);
		lFachgebietQuery.addWantedColumn("FACH_BEZEICHNUNG");
		
		lAerzteQuery.addJoinQuery("PERS_FACH_ID", lFachgebietQuery);
		
		// Only the ids collected in lAerzteIds are passed as PERS_ID values, so each returned Arzt
		// has a key in lAerzteMap.
		ArrayList<Arzt> lAerzteMitFachgebiet = (ArrayList<Arzt>)lAerzteQuery.executeQuery(pDanConnection, "PERS_ID", lAerzteIds);
		
		for(Arzt lArzt : lAerzteMitFachgebiet){
			lAerzteMap.get(lArzt.getId()).setValue("PERS_FACH_ID", lArzt.getFachgebiet());
		}
		
		
		return lPersonen;
	}
	
	/**
	 * Returns every person type except MITARBEITER and GRUPPEN_BEWOHNER from the short query, then
	 * adds the employees from Mitarbeiter.queryMitarbeiterShort. The combined list is re-sorted
	 * with the elements' natural ordering, because each part was sorted separately.
	 */
	public static ArrayList queryPersonenShort() throws Exception
	{
		// The fragment starts with " AND " because queryPersonenShort appends it directly after
		// the current-mandant condition.
		String whereClause = " AND "+ "PERS_PTYP_ID"+" != "+
			BusinessObjectUtil.getFormat().formatLong(Personentyp.MITARBEITER.getDatabaseTag())+
			" AND "+ "PERS_PTYP_ID"+" != "+
			BusinessObjectUtil.getFormat().formatLong(Personentyp.GRUPPEN_BEWOHNER.getDatabaseTag());
		
		ArrayList sonstige = queryPersonenShort(whereClause, false, false, false);
	
		ArrayList mitarbeiter = Mitarbeiter.queryMitarbeiterShort();
		sonstige.addAll(mitarbeiter);
		Collections.sort(sonstige);
		
		return sonstige;
	}
	
	/**
	 * Lists persons with a FIBU account number, optionally bounded by two report filters. Each
	 * filter is applied only when its value is a Long, and its filter type's database tag supplies
	 * the comparison operator.
	 */
	public static ArrayList<Person> queryPersonenShortForDebitorListe(DanRFilter pVon, DanRFilter pBis) throws Exception
	{
		DatabaseFormatter lFormat = BusinessObjectUtil.getFormat();
		// With von = 1000 and no bis filter, lZusatzWhere becomes "PERS_FIBU_KONTO_NR IS NOT NULL
		// AND PERS_FIBU_KONTO_NR" + tag + "1000". The replaceAll below turns a copy of it into the
		// same test on PERS_FIBU_KONTO_2.
		String lZusatzWhere = "PERS_FIBU_KONTO_NR" +" IS NOT NULL ";
		if (pVon!=null && pVon.getValue() !=null && pVon.getValue() instanceof Long)
		{
			lZusatzWhere += " AND "+ "PERS_FIBU_KONTO_NR" + pVon.getFilterTyp().getDatabaseTag()+lFormat.formatLong((Long)pVon.getValue());
		}
		if (pBis!=null && pBis.getValue() !=null && pBis.getValue() instanceof Long)
		{
			lZusatzWhere += " AND "+ "PERS_FIBU_KONTO_NR" + pBis.getFilterTyp().getDatabaseTag()+lFormat.formatLong((Long)pBis.getValue());
		}
		// match either the first or the second FIBU account number
		String lWhereClause = " AND " +" ( " +
				" ( "+lZusatzWhere +" ) " +
				" OR " +
				" ( "+lZusatzWhere.replaceAll("PERS_FIBU_KONTO_NR", "PERS_FIBU_KONTO_2")+" )" +
						" ) ";
		// pWithBothFibuNr is true so that PERS_FIBU_KONTO_2 is also loaded for the matched rows.
		return queryPersonenShort(lWhereClause, false, false, true);		
	}
	
	/**
	 * Reloads only the name and FIBU number for pPerson's id. When no row matches, the argument
	 * itself is returned, so the caller never gets null back for a non-null person.
	 */
	public static Person getPersonShort(Person pPerson) throws Exception {
		QueryDefinition  personQuery = new QueryDefinition(Person.class);
		personQuery.addWantedColumn("PERS_VORNAME");
		personQuery.addWantedColumn("PERS_NACHNAME");
		personQuery.addWantedColumn("PERS_FIBU_KONTO_NR");
		personQuery.setWhereClause(BusinessObjectUtil.getFormat().formatWhereLong("PERS_ID", pPerson));
		
		ArrayList liste = personQuery.executeQuery();
		if (liste.isEmpty()) {
			return pPerson;
		} else {
			return (Person)liste.get(0);	
		}
	}
	
	/**
	 * Same pattern as getPersonShort with the second FIBU number, both IK numbers and the person
	 * type; returns pPerson unchanged when no row matches.
	 */
	public static Person getPersonMitFIBUNummern(Person pPerson) throws Exception {
		QueryDefinition  personQuery = new QueryDefinition(Person.class);
		personQuery.addWantedColumn("PERS_VORNAME");
		personQuery.addWantedColumn("PERS_NACHNAME");
		personQuery.addWantedColumn("PERS_FIBU_KONTO_NR");
		personQuery.addWantedColumn("PERS_FIBU_KONTO_2");
		personQuery.addWantedColumn("PERS_IK_NR");
		personQuery.addWantedColumn("PERS_IK_NR_PFLEGEKASSE");
		personQuery.addWantedColumn("PERS_PTYP_ID");
		personQuery.setWhereClause(BusinessObjectUtil.getFormat().formatWhereLong("PERS_ID", pPerson));
		
		ArrayList liste = personQuery.executeQuery();
		if (liste.isEmpty()) {
			return pPerson;
		} else {
			return (Person)liste.get(0);	
		}
	}

	
	/**
	 * Loads the name, address, country and salutation columns for pPerson's id; returns pPerson
	 * itself when no row matches.
	 */
	public static Person getPersonFuerSerienbrief(Person pPerson) throws Exception
	{
		QueryDefinition  lPersonQuery = new QueryDefinition(Person.class);
		
		lPersonQuery.addWantedColumn("PERS_VORNAME");
		lPersonQuery.addWantedColumn("PERS_NACHNAME");
		lPersonQuery.addWantedColumn("PERS_FIBU_KONTO_NR");
		lPersonQuery.addWantedColumn("PERS_STRASSE");
		lPersonQuery.addWantedColumn("PERS_LAND_ID");
		lPersonQuery.addWantedColumn("PERS_POSTLEITZAHL");
		lPersonQuery.addWantedColumn("PERS_ORT");
		lPersonQuery.addWantedColumn("PERS_ANRE_ID");
		lPersonQuery.setWhereClause(BusinessObjectUtil.getFormat().formatWhereLong("PERS_ID", pPerson));
		
		ArrayList lListe = lPersonQuery.executeQuery();
		if (lListe.isEmpty())
		{
			return pPerson;
		}
		else
		{
			return (Person)lListe.get(0);
		}
	}
	
	/**
	 * Central short query: it loads a few columns, restricts the rows to the current mandant plus
	 * pZusatzWhere, and sorts them in Java. pZusatzWhere must be empty or begin with " AND ",
	 * because it is concatenated straight after the mandant condition.
	 */
	protected static ArrayList queryPersonenShort(String pZusatzWhere, boolean pOrderByFibuNr, boolean pMitTitel, boolean pWithBothFibuNr) throws Exception
	{
		QueryDefinition  personQuery = new QueryDefinition(Person.class);
		if(pMitTitel){
			QueryDefinition titelQuery = new QueryDefinition(Titel.class);
			personQuery.addJoinQuery("PERS_TITE_ID", titelQuery);
		}
		TableDescription lDatabaseTable = Person.getDatabaseTable(Person.class);
		personQuery.addWantedColumn("PERS_VORNAME");
		personQuery.addWantedColumn("PERS_NACHNAME");
		personQuery.addWantedColumn("PERS_FIBU_KONTO_NR");
		personQuery.addWantedColumn("PERS_AKTUELL_KZ");
		personQuery.addWantedColumn(lDatabaseTable.getColumnInterface("PERS_BEWERBER_KZ"));
		personQuery.addWantedColumn(lDatabaseTable.getColumnInterface("PERS_BEWOHNER_KZ"));
		
		if (pWithBothFibuNr)
		{
			personQuery.addWantedColumn("PERS_FIBU_KONTO_2");
		}
		String whereClause = BusinessObjectUtil.getFormat().formatWhereCurrentMandantWithAlias(Person.class) + pZusatzWhere;
		personQuery.setWhereClause(whereClause);
		
		// Sorting is done after loading: by FIBU number when pOrderByFibuNr is set, otherwise by
		// last name and then first name.
		BusinessObjectFieldsComparator boComparator = new BusinessObjectFieldsComparator();
		if(pOrderByFibuNr){
			boComparator.addColumn(new BusinessObjectFieldsDefinition("PERS_FIBU_KONTO_NR"));
		}else{
			boComparator.addColumn(new BusinessObjectFieldsDefinition("PERS_NACHNAME"));
			boComparator.addColumn(new BusinessObjectFieldsDefinition("PERS_VORNAME"));
		}
		
		ArrayList liste = personQuery.executeQuery();
		Collections.sort(liste, boComparator);
		return liste;
	}
	
	/**
	 * Shortcut with no extra condition, no FIBU-number ordering and no title join.
	 */
	public static ArrayList queryPersonenShort(Personentyp pTyp, String pAlle) throws Exception
	{
		return queryPersonenShort(pTyp, pAlle, "", false, false);
	}
	
	/**
	 * Chooses a query by type: residents go to Bewohner.queryAktuelleBewohnerShort with
	 * pBewohnerId, and employees go to the Mitarbeiter queries without admin. All other types use
	 * the generic current-only query; pBewohnerId is used only in the resident branch.
	 */
	public static ArrayList queryPersonenShortAktuellOhneBewohner(Personentyp pTyp, Long pBewohnerId, boolean pOrderByFibuNr) throws Exception
	{
		if (Personentyp.BEWOHNER.equals(pTyp))
		{
			return Bewohner.queryAktuelleBewohnerShort(pBewohnerId, pOrderByFibuNr);
		}
		else
		{
			String whereClause = "";
			if (Personentyp.MITARBEITER.equals(pTyp))
			{
				if (pOrderByFibuNr){
					return Mitarbeiter.queryMitarbeiterShortOhneAdminOrderByFibuNr(AktuellComboBoxModel.AKTUELLE);
				}else{
					return Mitarbeiter.queryMitarbeiterShortOhneAdmin(AktuellComboBoxModel.AKTUELLE);
				}
			}
			else
			{
				return queryPersonenShort(pTyp, AktuellComboBoxModel.AKTUELLE, whereClause, pOrderByFibuNr, false);
			}
		}
	}
	
	/**
	 * A null type yields an empty list without a query. The type condition is appended after
	 * pZusatzWhere. pAlle equal to AKTUELLE adds "active = true", EHEMALIGE adds "active = false",
	 * and any other value leaves the active flag unfiltered.
	 */
	protected static ArrayList queryPersonenShort(Personentyp pTyp, String pAlle, String pZusatzWhere, boolean pOrderByFibuNr, boolean pMitTitel) throws Exception
	{
		if (pTyp ==null) return new ArrayList(0);
		String persAlias = BusinessObject.getTableDescription(Person.class).getAlias();
		
		String whereClause = pZusatzWhere+" AND "+
			BusinessObjectUtil.getFormat().formatWhereLong("PERS_PTYP_ID", pTyp.getDatabaseTag(), persAlias);

		if (AktuellComboBoxModel.AKTUELLE.equals(pAlle))
		{
			whereClause +=" AND "+
			BusinessObjectUtil.getFormat().formatWhereBoolean("PERS_AKTUELL_KZ", Boolean.TRUE, persAlias);
		}
		else if (AktuellComboBoxModel.EHEMALIGE.equals(pAlle))
		{
			whereClause +=" AND "+
			BusinessObjectUtil.getFormat().formatWhereBoolean("PERS_AKTUELL_KZ", Boolean.FALSE, persAlias);	
		}
		
		return queryPersonenShort(whereClause, pOrderByFibuNr, pMitTitel, false);
	}
	
	/**
	 * Returns an empty list without querying when DanUtil.isEmpty reports pTypList empty;
	 * otherwise it restricts PERS_PTYP_ID with an IN condition.
	 */
	public static ArrayList queryPersonenByTypShort(ArrayList<Personentyp> pTypList) throws Exception
	{
		if (DanUtil.isEmpty(pTypList))
		{
			return new ArrayList<Person>();
		}
		else
		{
			String lZusatzWhereClause = " AND "+ BusinessObjectUtil.getFormat().formatWhereInLong("PERS_PTYP_ID", pTypList); 
			return queryPersonenShort(lZusatzWhereClause, false, false, false);
		}
		
	}
	
	/**
	 * Loads full active persons of the given mandant, with the type restriction passed to
	 * executeQuery as PERS_PTYP_ID values. Unlike the short queries, no current-mandant condition
	 * is added here.
	 */
	public static ArrayList<Person> queryAktuellePersonen(Mandant pMandant, ArrayList<Personentyp> pTypList) throws Exception
	{
		QueryDefinition lMitarbeiterQuery = new QueryDefinition(Person.class);
		String whereClause = BusinessObjectUtil.getFormat().formatWhereBoolean("PERS_AKTUELL_KZ", Boolean.TRUE) + " AND "+
		BusinessObjectUtil.getFormat().formatWhereLong("PERS_MAND_ID", pMandant);
		lMitarbeiterQuery.setWhereClause(whereClause);
		
		return lMitarbeiterQuery.executeQuery("PERS_PTYP_ID", pTypList);
	}
	
	/**
	 * Covers several mandants through an IN condition. pAktuelle selects either active or inactive
	 * persons, never both.
	 */
	public static ArrayList<Person> queryPersonen(Mandant[] pMandant, ArrayList<Personentyp> pBuildArrayList, boolean pAktuelle) throws Exception
	{
		QueryDefinition lMitarbeiterQuery = new QueryDefinition(Person.class);
		String whereClause = BusinessObjectUtil.getFormat().formatWhereBoolean("PERS_AKTUELL_KZ", Boolean.valueOf(pAktuelle)) + " AND "+
		BusinessObjectUtil.getFormat().formatWhereInLong("PERS_MAND_ID", DanUtil.buildArrayList(pMandant));
		lMitarbeiterQuery.setWhereClause(whereClause);
		
		return lMitarbeiterQuery.executeQuery("PERS_PTYP_ID", pBuildArrayList);
	}	
	
	/**
	 * Returns the next FIBU account number for a class and person type. The step is 1, or 10 for
	 * Bewohner under CustomID6470, or 10 for every class except Bewohner and Bezugsperson under
	 * CustomID260366. Krankenkasse and Pflegekasse share the KrankenPflegeKasse sequence.
	 */
	public static Long getNextFibuKontoNr(Class businessObjectClass, String fibuKontoNrColumnName, Long personTyp) throws Exception
	{
		DanConnection danConnection = Application.getInstance().getDanConnection();
		StammdatenQueryHandler query = DanFactory.getStammdatenQueryHandler(danConnection);
		
		Long fibuKontoNr = null;
		
		int lSchritt = 1;
		
		if (CustomID6470.isAktive() && businessObjectClass.equals(Bewohner.class)){
			lSchritt = 10;
		}
		
		if(CustomID260366.isAktive()){
			if(!businessObjectClass.equals(Bewohner.class) && !businessObjectClass.equals(Bezugsperson.class)){
				lSchritt = 10;
			}	
		}
		
		if (businessObjectClass.equals(Krankenkasse.class) || businessObjectClass.equals(Pflegekasse.class))
		{
			fibuKontoNr = query.getNextFibuKontoNr(KrankenPflegeKasse.class, fibuKontoNrColumnName, personTyp, lSchritt);
		}
		else
		{
			fibuKontoNr = query.getNextFibuKontoNr(businessObjectClass, fibuKontoNrColumnName, personTyp, lSchritt);
		}
						
		// When the suggested number is taken, the search starts one step above it, is raised to
		// the lower boundary if needed, and then advances by the step. For example, with 5000
		// taken, step 10 and lower boundary 1000, it tries 5010, then 5020, and so on.
		if(Validation.isNewFibuNumberInUse(fibuKontoNr, null, false, null)) {
			long lFreeFibuKontoNr = fibuKontoNr + lSchritt;
			
			ArrayList lBoundaries = danConnection.getCurrentMandant().getNrBoundariesForClass(businessObjectClass);
			Long lLowerEnd = (Long)lBoundaries.get(0);
			Long lUpperEnd = (Long)lBoundaries.get(1);
			
			if (lLowerEnd != null && ((long)lLowerEnd)> lFreeFibuKontoNr) {
				lFreeFibuKontoNr = (long)lLowerEnd;
			}
			
			// step to the next unused number below the upper boundary
			while (Validation.isNewFibuNumberInUse(new Long(lFreeFibuKontoNr), null, false, null) && lUpperEnd!=null && ((long)lUpperEnd)> lFreeFibuKontoNr) {
				lFreeFibuKontoNr = lFreeFibuKontoNr + lSchritt;			
			}

			fibuKontoNr = new Long(lFreeFibuKontoNr);
		}
		// Whatever number was chosen, the mandant's boundary check for the class decides the final
		// value.
		fibuKontoNr = danConnection.getCurrentMandant().validateFibuKontoNrBoundaries(businessObjectClass, fibuKontoNr);
	
		return fibuKontoNr;
	}
	
	/**
	 * Collects the resident, the relatives, the carers and the cost bearers for the billing month.
	 * It then reloads all of them by PERS_ID, ordered by last name and first name; a null resident
	 * yields an empty list.
	 */
	private static ArrayList queryRechnungsEmpfaenger(Bewohner pBewohner, DanDate abrechnungsMonat) throws Exception{

		if (pBewohner == null){
			return new ArrayList(0);
		}else{
			ArrayList<Person> rechEmpf = new ArrayList<Person>();
			rechEmpf.add(pBewohner);
			ArrayList<AngehoerigenBeziehung> angehoerigenBeziehungen = queryAngehoerigenBeziehungenShort(pBewohner);
			for (AngehoerigenBeziehung beziehung : angehoerigenBeziehungen){
				rechEmpf.add(beziehung.getAngehoeriger());
			}
			ArrayList<BetreuerBeziehung> betreuerBeziehungen = queryBetreuerBeziehungenShort(pBewohner);
			for (BetreuerBeziehung beziehung : betreuerBeziehungen){
				rechEmpf.add(beziehung.getBetreuer());
			}
			ArrayList<KostentraegerBeziehung> kostentraegerBeziehungen = queryKostentraegerBeziehungenShort(pBewohner, abrechnungsMonat);
			for (KostentraegerBeziehung beziehung : kostentraegerBeziehungen){
				rechEmpf.add(beziehung.getKostentraeger());
			}
			QueryDefinition query = new QueryDefinition(Person.class);
			String alias = query.getTableDescription().getAlias();
			String orderByClause = " ORDER BY "+alias+"."+"PERS_NACHNAME"+", "+alias+"."+"PERS_VORNAME";
			query.setOrderByClause(orderByClause);
			return query.executeQuery("PERS_ID", rechEmpf);
		}
	}
}
