/*
 * Business object for a person of the resident person type; it also serves as a LongText by
 * passing every text call to a held diagnosis text object. Static helpers compute the next
 * resident pseudonym and the next yearly Fibu client number, using a max+1 query on PERSONEN and a
 * gap search as fallback. Other helpers query residents by Mandant and care type, find a resident
 * by Fibu number, and load Mandant ids onto a list. One helper sets a register bit and saves,
 * joining the caller's transaction if there is one. The inner class deletes dependent rows of a
 * non-resident interested person recursively and remembers the reference persons whose
 * relationships it removes.
 */
package dan.stammdaten.businessObjects;
import dan.controlling.systemproperties.SystemPropertiesHandler;
import dan.database.DanConnection;
import dan.database.DanConnectionInterface;
import dan.database.DeleteDefinition;
import dan.database.QueryDefinition;
import dan.database.implementation.DanResultSet;
import dan.database.implementation.DatabaseFormatter;
import dan.database.implementation.Validation;
import dan.database.metaData.DependendTable;
import dan.exceptionHandling.database.DanRowValidationException;
import dan.framework.DanNewFrameworkReference;
import dan.shared.DanModule;
import dan.shared.DanModuleRegister;
import dan.shared.DanProgram;
import dan.stammdaten.businessObjects.util.PflegedokuRegister;
import dan.util.DanBit;
import dan.util.DanDate;
import dan.util.DanUtil;
import dan.util.Personentyp;
import dan.util.Uhr;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Bewohner Objekt in der Datenhaltung
 * Ein Bewohner ist immer ueber eine Person mit dem
 * Personentyp Bewohner definiert
*/
public class Bewohner
    extends NatuerlichePerson implements LongText
{
    /**
     * Backing store for the diagnosis texts; getText, setText, getTextAll and isErrorReadFromDB
     * all delegate to it, so it must be set before any of them runs.
     * buildDiagnosenLongTextImplementor yields a LongTextImplementor, the VSOFT bridge's
     * implementor or a no-op text.
     */
    private LongText iDiagnoseLongText;
    /**
     * Starts false and is switched to true by setDiagnosen, marking that a diagnosis value was
     * written through that method.
     */
    private boolean iDiagnoseSpeichern = false;
    /**
     * Has no initializer, so it is null until assigned, and getKostentraegerBeziehungen returns
     * the list itself, not a copy.
     */
    private ArrayList<KostentraegerBeziehung> kostentraegerbeziehungen;

    /**
     * Ermittlung der naechsten Pseudonummer
     * letzte vergebene Pseudonummer + 1
     * Auswahl der Mandanten mit dem aktuell angemeldeten Benutzer
     * Auswahl aller Bewohner Personen zu einem bestimmten Personentyp.
     * (Bewohner Pseudonummer werden nur fuer Bewohner vergeben)
     * @param pDanConnection zum NEW DB zugriff
     * @throws DanSQLException
     * @return the nextpseudonym
     */
    public static Long getNextPseudonymNr(DanConnection pDanConnection)
        throws Exception
    {
        // Select Statement Felder zuordnen
        String lQueryString = " SELECT max(PERS_QI_PSEUDONYM) +1  AS PERS_QI_PSEUDONYM " // ans SQL Statement den Resultfelder zuweisen
            + "FROM PERSONEN WHERE "
            + pDanConnection.getDatabaseFormatter().formatWhereCurrentMandant(Bewohner.class)
            + " AND " // ans SQL Statement den Where Clause mit der Konstante des Mandanten und Login
            + pDanConnection.getDatabaseFormatter().formatWhereLong("PERS_PTYP_ID",Personentyp.BEWOHNER); // und Personentyp anhaengen.
        // Resultmenge der aktuellen DB Verbindung abrufen
        DanResultSet lDanResultSet = pDanConnection.executeQuery(lQueryString);
        // Stays null when max() finds no pseudonym for a resident of the current Mandant, because
        // SQL max over no values is NULL.
        Long lNextPseudonym = null;
        try
        {
            // Dieser Aufruf muss erfolgen, da sich der Cursor sonst in einer illegalen Position befindet
            lDanResultSet.next();
            // getLongNull maps the NULL aggregate to null; otherwise the value is already max+1,
            // e.g. highest pseudonym 41 yields 42.
            lNextPseudonym = (Long) lDanResultSet.getLongNull("PERS_QI_PSEUDONYM");
        }
        catch (SQLException pEx)
        {
            // The SQLException is rethrown with the query text attached; the finally block still
            // closes the result set first.
            throw(pDanConnection.buildDanSqlException(pEx, lQueryString));
        }
        finally
        {
            // Closing here covers both the normal path and the exception path.
            lDanResultSet.close();
        }
        // falls keine Pseudonummer vergeben ist erhaelt diese die 1
        if (lNextPseudonym != null)
        {
            return (lNextPseudonym);
        }
        // With no pseudonym assigned yet in this Mandant, numbering starts at 1.
        return (new Long(1));
    }

    /**
     * geht nach der uebergebenen letzten Pseudonym Nr auf die Suche nach der naechsten freien
     * dazu wird das Pseudonym + 1 gesucht, fuer die der gleiche Mandant, der Personentyp Bewohner gilt
     * und nicht in den benutzen Pseudonymen vorhanden ist.
     * Vorbedingung ist, dass das uebergebene Pseudonym bereits vergeben ist
     * @param pDanConnection aktuelle Verbindung
     * @param pLastFound letzte gefundende Pseudonym Nr
     * @throws DanSQLException  bei SQL Exception im Statement
     * @return naechste freie Pseudonym Nr oder null
     */
    public static Long getNextFreePseudonymNr(DanConnection pDanConnection, Long pLastFound)
        throws Exception
    {
        // A null pLastFound returns null at once without any database access, so callers get "no
        // value" back.
        if (pLastFound == null)
        { // Falls keine Pseudonummer übergeben wird, wird diese zurückgegeben.
            return (pLastFound);
        }
        // This Mandant and resident-type filter is shared by the quick existence check and by both
        // levels of the gap query. If pLastFound+1 is unused, that value is returned at once (e.g.
        // 5 given, 6 free, returns 6); only when it is taken does the gap query run.
        String lWhereClause = pDanConnection.getDatabaseFormatter().formatWhereCurrentMandant(Bewohner.class) // Ausfiltrierung des Mandanten
            + " AND " // und mit dem
            + pDanConnection.getDatabaseFormatter().formatWhereLong("PERS_PTYP_ID",Personentyp.BEWOHNER); // und Personentyp anhänge
        // gib es genau ein Pseudonym mit dem letzte Pseudonum + 1
        // wenn nicht, ist dies der neue Wert
        if (!Validation.rowExists("PERSONEN", lWhereClause + " AND "
            + pDanConnection.getDatabaseFormatter().formatWhereLong("PERS_QI_PSEUDONYM",Long.valueOf(pLastFound.longValue() + 1L))))
        {
        	// wenn es kein weiteres Pseudonym gibt, so wird dieses zurückgegeben.
            return (pLastFound + 1L);
        }
        // Select Statement Felder zuordnen
        String lQueryString = " SELECT PERS_QI_PSEUDONYM +1  AS newPlusOne FROM PERSONEN WHERE "
            + lWhereClause // ans SQL Statement den normalen Where Clause anhängen
			+ " AND " + "PERS_QI_PSEUDONYM" + " >= " // ans SQL Statement den Where Clause mit der letzten gültigen Pseudonymnummer anhängen
						+ pDanConnection.getDatabaseFormatter().formatLong(pLastFound)
			+ " AND " + "( newPlusOne" + " NOT " + " IN " + "( " + " SELECT " + "PERS_QI_PSEUDONYM" + " FROM " + "PERSONEN"
			+ " WHERE " + lWhereClause + " AND " + "PERS_QI_PSEUDONYM" + " IS NOT NULL " + ")) " + " ORDER BY "
			+ "PERS_QI_PSEUDONYM";
        // Resultmenge der aktuellen DB Verbindung abrufen
        DanResultSet lDanResultSet = pDanConnection.executeQuery(lQueryString);
        // The gap query lists every pseudonym from pLastFound upward whose successor is not used,
        // sorted ascending, so the first row is the smallest gap. Example: 5 given, 5 and 6 used,
        // 7 free, so row 6 yields 7.
        try
        {
            if (lDanResultSet.next())
            {
                // The value comes from the newPlusOne alias, which is the found pseudonym plus
                // one.
                return (lDanResultSet.getLongNull("newPlusOne")); // erste Pseudonum, die nicht in den benutzen steht
            }
		} catch (SQLException pEx)
		{
			// SQL errors are wrapped with the query text as in getNextPseudonymNr.
			throw(pDanConnection.buildDanSqlException(pEx, lQueryString));
		} finally
		{
			lDanResultSet.close();
		}
		// Reached only when the gap query returns no row.
		return (null);
    }

    /**
     * Updaten des gruen / rot Flags mit default Handzeichen
     * @param pDanConnection die connection
     * @param pBewohner der Bewohner
     * @param pRegister das zu setzende Register
     * @throws Exception on error
     */
    public static boolean updateGGFPflegedokuRegisterActive(DanConnectionInterface pDanConnection, Bewohner pBewohner, PflegedokuRegister pRegister)
        throws Exception
    {
        // Passes a null Handzeichen, which makes the four-argument version use the connection's
        // own Handzeichen.
        return (updateGGFPflegedokuRegisterActive(pDanConnection, pBewohner, pRegister, null));
    }

    /**
     * Updaten des gruen / rot Flags
     * @param pDanConnection die connection
     * @param pBewohner der Bewohner
     * @param pRegister das zu setzende Register
     * @param pHandzeichen zu uebergebenes Handzeichen
     * @throws Exception on error
     */
    public static boolean updateGGFPflegedokuRegisterActive(DanConnectionInterface pDanConnection, Bewohner pBewohner, PflegedokuRegister pRegister, String pHandzeichen)
        throws Exception
    {
        // ist der Bewohner der Gruppenbewohner des Mandanten, dann Update nicht ausfuehren
        if (pBewohner == null || DanUtil.equals( ((DanConnection) pDanConnection).getCurrentMandant().getGruppenBewohner(), pBewohner))
        {
            // A null resident or the Mandant's group resident returns false without reading or
            // saving anything.
            return (false);
        }
        // Objekt auf aktuellen Stand bringen
        DanConnection lDanConnection = (DanConnection) pDanConnection;
        // Reloads the resident by id so that the bit check and the save act on current database
        // state; the passed pBewohner object is not changed.
        Bewohner lBewohner = (Bewohner) lDanConnection.getStammdatenQuery().getBusinessObject(pBewohner.getId(), Bewohner.class);
        // The register bit set is read through the "OhnePflicht" getter; the chosen register is
        // identified by its bit number in this set.
        DanBit lPflegeDokuRegisterBit = lBewohner.getPflegedokuRegisterBitOhnePflicht();

        DanBit lBitSet = null;
        // Only an unset bit leads to a save, so calling again for an already active register
        // returns false and writes nothing.
        if (!lPflegeDokuRegisterBit.getBit(pRegister.getBitNr()))
        {
            // getDanBit builds the bit set with the register's bit switched on, and that set is
            // stored on the reloaded resident together with the Handzeichen.
            lBitSet = lPflegeDokuRegisterBit.getDanBit(pRegister.getBitNr(), true);
            // Bit setzen
            lBewohner.setPflegeDokuRegisterBit(lBitSet, (pHandzeichen == null) ? lDanConnection.getHandzeichen() : pHandzeichen);
            TransactionParameter<Object, Object> lTransactionParameter = new TransactionParameter<Object, Object>(0);
            // The save needs the connection carried in the transaction parameter.
            lTransactionParameter.setDanConnection(lDanConnection);
            // If a transaction is already running, the object is saved directly so the change
            // joins the caller's commit or rollback; otherwise TransactionHandler.save handles the
            // transaction itself.
            if (pDanConnection.isInTransaction())
            {
                lBewohner.save(lTransactionParameter);
            }
            else
            {
                TransactionHandler.save(lBewohner, lTransactionParameter);
            }
            // true tells the caller that the bit was newly set and saved.
            return (true);
        }
        // false here means the register bit was already set.
        return (false);
    }

    /**
     * Anfrage der Leistungsbeauftragten Bewohner nach gueltiger Pflegeart
     * 
     * @param pMandant aktuelle Auswahl des Mandanten
     * @param pGgfPflegearten ggf. aktuelle Pflegearten
     * @param pDanConnection aktuelle DB Verbindung
     * @throws Exception bei Fehler
     * @return liste der passenden Bewohner
     */
    public static ArrayList<Bewohner> queryAktuelleBewohnerNachPflegeart(Mandant pMandant, ArrayList<Pflegeart> pGgfPflegearten, DanConnection pDanConnection)
        throws Exception
    {
        // The formatter builds every literal and where fragment below, so the SQL fits the
        // connection's database.
        DatabaseFormatter lFormat = pDanConnection.getDatabaseFormatter();
        // aktueller Tag
        String lSystemDatumString = lFormat.formatDate(DanProgram.getActivatedProgram().getUhrHandler().getTime());
        // An empty extra clause means no filter on care type; a null list therefore selects
        // residents of all care types.
        String lPflegeartenClause;
        if (pGgfPflegearten == null)
        {
            lPflegeartenClause = "";
        }
        else
        {
            // Restricts the admission history to the given care types through an IN list on
            // AUHI_PFLA_ID.
            lPflegeartenClause = " AND " + lFormat.formatWhereInLong("AUHI_PFLA_ID", pGgfPflegearten);
        }

        // Only name, pseudonym and birth date are requested, so the returned objects are partly
        // loaded.
        QueryDefinition lQueryBewohner = new QueryDefinition(Bewohner.class);
        lQueryBewohner.addWantedColumn("PERS_NACHNAME");
        lQueryBewohner.addWantedColumn("PERS_VORNAME");
        lQueryBewohner.addWantedColumn("PERS_QI_PSEUDONYM");
        lQueryBewohner.addWantedColumn("PERS_GEBURTSDATUM");
        // A person matches when flagged and typed as resident of pMandant and at least one
        // admission history row exists that is neither cancelled nor an application and whose
        // validity range covers today. ersatzwertFallsNull puts today in place of a NULL bound, so
        // open ends count as valid; with both bounds NULL the test reads today BETWEEN today AND
        // today, which is true.
        lQueryBewohner.setWhereClause(
            lFormat.formatWhereBoolean("PERS_BEWOHNER_KZ", Boolean.TRUE)
            + " AND " + lFormat.formatWhereLong("PERS_PTYP_ID", Person.PTYP_BEWOHNER)
            + " AND " + lFormat.formatWhereLong("PERS_MAND_ID", pMandant)
            + " AND "
            + " EXISTS " + " ( "
                + " SELECT " + "AUHI_ID" + " FROM " + "AUFNAHMEHISTORIE" + " WHERE "
                + "AUHI_PERSCLIENT_ID" + " = " + "PERS_ID"
                + " AND " + lFormat.formatWhereBoolean("AUHI_STORNIERT_KZ", Boolean.FALSE)
                + " AND " + lFormat.formatWhereBoolean("AUHI_BEWERBER_KZ", Boolean.FALSE)
                + " AND " + lSystemDatumString
                + " BETWEEN "
						+ lFormat.ersatzwertFallsNull("AUHI_GUELTIG_VON", lSystemDatumString)
	    		+ " AND "  + lFormat.ersatzwertFallsNull("AUHI_GUELTIG_BIS", lSystemDatumString)
                + lPflegeartenClause + " ) ");
        // Results are sorted by surname and then by first name.
        lQueryBewohner.setOrderByClause(" ORDER BY PERS_NACHNAME,PERS_VORNAME");
        return lQueryBewohner.executeQuery(pDanConnection);
    }

    /**
     * Anfrage der Bewohner mit dieser Fibu KlientenNr im kompletten Mandantennbereich
     * 
     * @param pFibuKlientNr eindeutige Identifikationsnummer des Bewohners
     * @param pDanConnection aktuelle DB Verbindung
     * @throws Exception bei Fehler
     * @return Bewohnerobjekt
     */
    static public Bewohner queryBewohnerMitMandantForFibuKlientenNr(Long pFibuKlientNr, DanConnection pDanConnection)
        throws Exception
    {
        // Unlike the other queries there is no Mandant filter, so the search spans all Mandants.
        DatabaseFormatter lFormat = pDanConnection.getDatabaseFormatter();
        QueryDefinition lQueryBewohner = new QueryDefinition(Bewohner.class);
        lQueryBewohner.addWantedColumn("PERS_NACHNAME");
        lQueryBewohner.addWantedColumn("PERS_VORNAME");
        // Loads the Mandant column so the caller can see which Mandant the found resident belongs
        // to.
        lQueryBewohner.addWantedColumn(lQueryBewohner.getTableDescription().getMandantColumn());
        lQueryBewohner.setWhereClause(
            lFormat.formatWhereLong("PERS_PTYP_ID", Person.PTYP_BEWOHNER)
            + " AND " + lFormat.formatWhereLong("PERS_FIBU_KLIENT_NR", pFibuKlientNr));
        ArrayList<Bewohner> lExecuteQuery = lQueryBewohner.executeQuery(pDanConnection);
        // No match returns null.
        if (lExecuteQuery.isEmpty())
        {
            return (null);
        }
        // If several residents share the number, the first row is returned, and no ORDER BY makes
        // that row fixed.
        return (lExecuteQuery.get(0));
    }

    /**
     * Funktion welche den Mandanten aus der DB liest
     * <p>
     * Die Klasse Bewohner ist nicht bei allen Objekten instanziert, somit ist es etwas anderes, den Mandanten zu laden
     * 
     * @return Liste der Bewohner mit gesetzter Mandanten Nr
     * @throws Exception bei Fehler
     */
    public static ArrayList<Bewohner> getMandIdForBewohnerList(DanConnection pDanConnection, ArrayList<Bewohner> pBewohnerList)
        throws Exception
    {
        // Keys the input residents by id, so that each result row can be matched to its object and
        // duplicate ids collapse to one entry.
        HashMap<Long, Bewohner> lCacheMap = (HashMap<Long, Bewohner>) BusinessObjectUtil.createIdMap(pBewohnerList);
        DatabaseFormatter lFormat = pDanConnection.getDatabaseFormatter();
        DanResultSet lDanResultSet = null;
        // A single IN query over all ids fetches the Mandant ids, instead of one query per
        // resident.
        String lQueryString = " SELECT PERS_MAND_ID ,PERS_ID FROM PERSONEN" +
            " WHERE " +  lFormat.formatWhereInLong("PERS_ID", new ArrayList<Long>(lCacheMap.keySet()));
        try
        {
            // The result set is assigned inside try, so the null check in finally covers a failing
            // executeQuery.
            lDanResultSet = pDanConnection.executeQuery(lQueryString);
            // Die ResultSets stehen initial nicht am ersten Record
            while (lDanResultSet.next())
            {
                // in Bewohnerobjekt Mandantennummer setzen
                Bewohner lBewohner = lCacheMap.get(lDanResultSet.getLongNull("PERS_ID"));
                // The row's PERS_ID comes from the map's own keys, so the lookup finds the object,
                // which then gets its Mandant id set in place.
                lBewohner.setValue("PERS_MAND_ID", lDanResultSet.getLongNull("PERS_MAND_ID"));
            } // end while
        }
        finally
        {
            // Null only when executeQuery threw before assignment.
            if (lDanResultSet != null)
            {
                lDanResultSet.close();
            }
        }
        // Returns the map's values, so the order follows the HashMap and not the input list.
        return (new ArrayList<Bewohner>(lCacheMap.values()));
    }

	/**
	 * Prueft, ob bei diesem Bewohner kein ZZ Timestamp gesetzt ist und die ZippZappId im Bereich des CRM liegt
	 * @return true bei fehlendem ZZ Timestamp und ZippZappId im Bereich des CRM
	 */
	public boolean isNichtAktivCRM()
	{
		// A set ZZ timestamp always gives false; the id range is checked only while it is missing.
		if(getValue("PERS_ZZ_TIMESTAMP") == null)
		{
			Long lZippZappId = getZippZappId();
			// Both bounds are exclusive: an id equal to either limit, or a null id, gives false.
			return(lZippZappId != null && lZippZappId.longValue() > 7500000000L && lZippZappId.longValue() < 10000000000L);
		}
		return(false);
	}
	
	public boolean isAbtretungserklaerung() throws Exception
	{
		// Boolean.TRUE.equals turns a null or false function column value into false.
		return(Boolean.TRUE.equals(getValueOfFunctionColumn("FUNC_COL_DTA_ABTRETUNGSERKLAERUNG")));
	}

	/**
	 * Prueft ob das ZZ Timestamp Flag gesetzt ist. Dieser Wert ist true, solange das CSB aktiv ist und der Bewohner nicht von ZZ abgemeldet ist. Bei einem inaktiven Modul ZZ ist der
	 * Wert ebenso true.
	 * 
	 * @return true wenn das CSB nicht aktiv ist oder ein abgemeldeter Bewohner von zz vorliegt, wenn der Parameter auf null gesetzt ist.
	 * @throws Exception bei Fehler
	 */
	public boolean isZZTimestampAktivCRM(TransactionParameter pTransPara) throws Exception
	{
		// Wenn CSB aktiv
		if(SystemPropertiesHandler.getInstance().getIsCustomizingId4424().isAktive())
		{
			// Umgehungsflag fuer CRM
			if(pTransPara != null && pTransPara.containsKey("SET_ZZ_TIMESTAMP_NULL"))
			{
				// Only the presence of this key counts; its value is never read.
				return(true);
			}
			
			// frischer Read um nWW zu uebergehen
			Bewohner lBewohner = (Bewohner)readFallsSpalteNull();
			
			// Wenn Bewohner nicht aktiv fuer CRM
			if(lBewohner.isNichtAktivCRM())
			{
				// false only while the customizing is active, the bypass key is absent and the
				// freshly read resident fails the isNichtAktivCRM range test.
				return(false);
			}
		}
		// With the customizing inactive the method always returns true, without reading anything.
		return(true);
	}

	/**
     * Liefert den Langtext der Diagnosen.
     * Dabei gibt es drei Moeglichkeiten:
     * - einen im pBewohner vorhandenen LongText verwenden
     * - ohne pBewohner wird ein LongText ueber die ambulante Transparanz Bridge
     *   des Moduls VSOFT instanziert - dieser LongText muss dann auch spaeter beim speichern verwendet
     *   werden, denn damit steht fest, welche DB abgefragt werden muss.
     * - bei der "neutralen Version" - also ohne ambulante Datenhaltung - wird ein
     *   pseudo Langtext erzeugt, der keine Texte annimmt
     *
     * @param pBewohner
     * @return neuer LongText
     */
    private LongText buildDiagnosenLongTextImplementor(Bewohner pBewohner)
    {
        // Three cases: the ambulant module is installed and a resident is given, it is installed
        // and none is given, or it is not installed.
        if (DanNewFrameworkReference.getInstance().isModuleAmbulantInstalled())
        {
            if (pBewohner != null)
            {
                // Builds on the given resident's existing text; the cast requires that resident's
                // iDiagnoseLongText to be a LongTextImplementor or null.
                return new LongTextImplementor(this, (LongTextImplementor) pBewohner.iDiagnoseLongText);
            }
            // The module is looked up by name and cast through Object; the bridge's implementor
            // decides which database later reads and saves use.
            DanModuleRegister.WBModuleVSoft lVsoft = (DanModuleRegister.WBModuleVSoft) (Object) DanModule.getHandler().find("MODULE_VSOFT");
            return (LongText) lVsoft.getAmbulantTransparanzBridge().getBewohnerDiagnoseLongTextImplementor(this);
        }

        // No-op text: getTextAll gives an empty map, getText gives null, setText drops its input
        // and no read error is ever reported, so setDiagnosen followed by getDiagnosen gives null
        // here.
        return new LongText()
        {
            @Override
            public HashMap getTextAll()
            {
                return new HashMap();
            }

            @Override
            public void setText(String pTextName, String pText)
            {

            }

            @Override
            public boolean isErrorReadFromDB()
            {
                return false;
            }

            @Override
            public String getText(String pTextName)
            {
                return null;
            }
        };
    }

    /*
     * Speichern der aerztlichen Diagnosen.
     *
     * ACHTUNG: Dies darf NICHT ueber den normalen Zugriff erfolgen,
     * sondern hier muss der Umweg ueber die Methode
     * saveBewohnerDiagnoseLongTextList(pBewohner, pLongText) der
     * AmbulantTransparanzBridge gemacht werden, da hier
     * ggf. das Uebertragen in eine andere Datenbank notwendig ist.
     */
    public void saveAerztlicheDiagnosen() throws Exception
    {
        // Always goes through the VSOFT module, whatever kind iDiagnoseLongText is, so the lookup
        // must find that module.
        DanModuleRegister.WBModuleVSoft lVsoft = (DanModuleRegister.WBModuleVSoft) (Object) DanModule.getHandler().find("MODULE_VSOFT");
        // Hands over the current diagnosis text object, so values written by setDiagnosen are the
        // ones saved.
        lVsoft.getAmbulantTransparanzBridge().saveBewohnerDiagnoseLongTextList(this, iDiagnoseLongText);
    }

    /**
     * Methode setzt Diagnosen, welche aus externem Grund in UI und Bewohnerobjekt Daten abweichen
     *
     * @param pDiagnose the diagnose
     */
    public void setDiagnosen(String pDiagnose)
    {
        // The flag is raised before the text is written, so it is true even if setText does
        // nothing.
        iDiagnoseSpeichern = true;
        // The diagnosis is stored under the key TEXT_DIAGNOSE, the same key both getDiagnosen
        // variants read.
        setText("TEXT_DIAGNOSE", pDiagnose);
    }

    /**
     * Liefert den Wert aus dem Objekt
     *
     * @return diagnosen
     */
    public String getDiagnosen()
    {
        // Reads the in-memory value only; unlike the overload, no connection is used.
        return getText("TEXT_DIAGNOSE");
    }

    /**
     * Liefert von der Datenhaltung den Inhalt der Diagnosen eines Bewohners
     *
     * @param pDanConnection the connection
     * @return Diagnosen - kann auch null zurueck geben
     */
    public String getDiagnosen(DanConnection pDanConnection)
    {
        // Only a LongTextImplementor reads from the database with the given connection; any other
        // kind ignores pDanConnection and returns the held value.
        if (iDiagnoseLongText instanceof LongTextImplementor)
        {
            // Fall nDB
            return ((LongTextImplementor) iDiagnoseLongText).getText("TEXT_DIAGNOSE", pDanConnection);
        }
        else
        {
            return(getText("TEXT_DIAGNOSE"));
        }
    }

    /**
     * Liefert alle Texte des LongText zurueck.
     *
     * @return Text
     */
    @Override
	public HashMap getTextAll()
    {
        // Pure delegation, like the three methods that follow; a null iDiagnoseLongText makes each
        // of them throw NullPointerException.
        return(iDiagnoseLongText.getTextAll());
    }

    /**
     * Liefert Text zu dem LongText zurueck.
     *
     * @param pTextName
     * @return Text
     */
    @Override
	public String getText(String pTextName)
    {
        return iDiagnoseLongText.getText(pTextName);
    }

    /**
     * Setzt Text im LongText.
     */
    @Override
	public void setText(String pTextName, String pText)
    {
    	iDiagnoseLongText.setText(pTextName, pText);
    }

    /**
     * Liefert Status ob beim Lesen des LongText aus der DB ein Fehler auftrat
     *
     * @return
     */
    @Override
	public boolean isErrorReadFromDB()
    {
        return iDiagnoseLongText.isErrorReadFromDB();
    }

    /**
     * Ermittlung der interen naechsten Fibu Klientennr (immer neu bei Jahreswechsel)
     * mit fuehrender Jahresangabe
     *
     * @param pDanConnection to use
     * @throws Exception db error
     * @return naechste fuer diesen User erlaubte Fibu Klientennd
     */
    public static Long getNextFibuKlientenNr(DanConnection pDanConnection)
        throws Exception
    {
        // Stays null when no resident has a Fibu client number yet.
        Long lNextFibuKlientenNr = null;
        // naechste Bewohnernr bei Jahreswechsel immer diejenige. mit den fuehrenden Zweien des aktuellen Jahres
        int lYear = Uhr.getTime().getYear();
        // Keeps the third and fourth characters of the year, so a four-digit year ending in 31
        // gives prefix 31 and the range 31000001 to 31999999; a year string shorter than four
        // characters would make substring throw.
        String lJahrPraefix = String.valueOf(lYear).substring(2, 4);
        // Only the person type is filtered, with no Mandant clause, so numbers are handed out
        // across all Mandants.
        String lWhereClause = pDanConnection.getDatabaseFormatter().formatWhereLong("PERS_PTYP_ID",Personentyp.BEWOHNER);
        // Select Statement Felder zuordnen
        String lQueryString = " SELECT max(PERS_FIBU_KLIENT_NR) +1  AS PERS_FIBU_KLIENT_NR FROM "
            + "PERSONEN" + " WHERE " + lWhereClause;
        // Resultmenge der aktuellen DB Verbindung abrufen
        DanResultSet lDanResultSet = pDanConnection.executeQuery(lQueryString);
        try
        {
            // Dieser Aufruf muss erfolgen, da sich der Cursor sonst in einer illegalen Position befindet
            lDanResultSet.next();
            // The value is already max+1 from the query, or null when no number exists.
            lNextFibuKlientenNr = (Long) lDanResultSet.getLongNull("PERS_FIBU_KLIENT_NR");
        }
        catch (SQLException pEx)
        {
            pDanConnection.throwDanSQLException(pEx);
        }
        finally
        {
            lDanResultSet.close();
        }

        // NULL Value endet immer in der 000001
        if (lNextFibuKlientenNr == null)
        {
            // With no number in use, the year's first number, prefix plus 000001, is returned.
            return (new Long(lJahrPraefix + "000001"));
        }
        // Nummer liegt im Bereich des aktuellen Jahres
        if (lNextFibuKlientenNr > Long.valueOf(lJahrPraefix + "000000") && lNextFibuKlientenNr <= Long.valueOf(lJahrPraefix + "999999"))
        {
            return (lNextFibuKlientenNr);
        }
        // Nummer unterhalb des aktuellen Jahres => es geht wieder mit der "1" los
        if (lNextFibuKlientenNr <= Long.valueOf(lJahrPraefix + "999999"))
        {
            // max+1 at or below prefix plus 000000, e.g. a number from a lower prefix, restarts
            // the count at prefix plus 000001.
            return (new Long(lJahrPraefix + "000001"));
        }
        // Nummer ueber der 999999 im Jahr => wir suchen! hierzu suchen wir nach dem
        // FiBuNumber + 1, das fuer das Jahr noch nicht in den benutzten enthalten ist
        lQueryString = " SELECT PERS_FIBU_KLIENT_NR +1  AS newPlusOne FROM "
            + "PERSONEN" + " WHERE " + lWhereClause
            + " AND " + "PERS_FIBU_KLIENT_NR" + " > " + pDanConnection.getDatabaseFormatter().formatLong(Long.valueOf(lJahrPraefix + "000000"))
            + " AND " + "PERS_FIBU_KLIENT_NR" + " < " + pDanConnection.getDatabaseFormatter().formatLong(Long.valueOf(lJahrPraefix + "999999"))
            + " AND " + "( newPlusOne" + " NOT " + " IN " + "( "
            + " SELECT " + "PERS_FIBU_KLIENT_NR" + " FROM " + "PERSONEN" + " WHERE "
            + lWhereClause + " AND " + "PERS_FIBU_KLIENT_NR" + " IS NOT NULL " + ")) "
            + " ORDER BY " + "PERS_FIBU_KLIENT_NR";
        // Reached when max+1 is above the year range, e.g. max 31999999 or numbers with a higher
        // prefix. The query lists in-year numbers whose successor is unused, ascending, so the
        // first row gives the smallest free in-year number.
        lDanResultSet = pDanConnection.executeQuery(lQueryString);
        try
        {
            if (lDanResultSet.next())
            {
                // First gap found inside the current year.
                return (lDanResultSet.getLongNull("newPlusOne"));
            }
            else // geht nimmer => nix mit naechster Zahl
            {
                // This filter matches every number of the current year's range, with both ends
                // exclusive.
                String lJahrWhereClause = lWhereClause + " AND " + "PERS_FIBU_KLIENT_NR" + " > "
                    + pDanConnection.getDatabaseFormatter().formatLong(Long.valueOf(lJahrPraefix + "000000"))
                    + " AND " + "PERS_FIBU_KLIENT_NR" + " < "
                    + pDanConnection.getDatabaseFormatter().formatLong(Long.valueOf(lJahrPraefix + "999999"));
                // No gap but numbers in the year's range means that range is full, so null is
                // returned as "no number available".
                if (Validation.rowExists("PERSONEN", lJahrWhereClause))
                {
                    return (null);
                }
            }
        }
        catch (SQLException pEx)
        {
            pDanConnection.throwDanSQLException(pEx);
        }
        finally
        {
            lDanResultSet.close();
        }
        // Reached when no gap row exists and the year's range holds no numbers, so numbering
        // starts at prefix plus 000001.
        return (new Long(lJahrPraefix + "000001"));
    }

	/**
	 * @return Wunschkrankenhaus des Bewohners, falls bereits im WWM gesetzt
	*/
    public Aufenthaltsort getWunschkrankenhaus()
    {
        // The stored value is cast straight to Aufenthaltsort; null if nothing is set.
        return (Aufenthaltsort) getValue("PERS_PERSWUNSCH_KH_ID");
    }

    /**
     * @return Problem Nr fuer die Bedarfsmedikation
     */
    public Long getBedarfsProblemNr()
    {
        // Null when no problem number has been stored for the as-needed medication.
        return (Long) getValue("PERS_PROBLEM_NR_BEDARF_MEDI");
    }

    /**
     * @return the kostentraegerbeziehungen
     */
    public ArrayList<KostentraegerBeziehung> getKostentraegerBeziehungen()
    {
        return kostentraegerbeziehungen;
    }

	/**
	 * diese private Klasse kann fuer einen Bewohner in der Interessentendatenhaltung
	 * die ganzen Rows in abhaengigen Tabellen loeschen - inkl. Merkemechanismus
	 * fuer die Bezugspersonen, deren Beziehungen zu dem Bewohner geloescht sind
	 *
	 * rekursive Anwendung loescht auch die Rows der Folgetabellen
	 */
	private class DeleteDependendRows
	{
		/**
		 * The person whose dependent rows are removed; deleteAllDependendRows acts only if this
		 * person is not a resident.
		 */
		private Bewohner iInteressent;
		/**
		 * Collects the reference persons found through relative and carer relationships during
		 * deletion; as a HashSet it holds each person once, as far as equals allows.
		 */
		private HashSet<Bezugsperson> iBewerberBezugspersonen = new HashSet<Bezugsperson>();

		public DeleteDependendRows(Bewohner pInteressent)
		{
			iInteressent = pInteressent;
		}

		public void deleteAllDependendRows() throws Exception
		{
			// Residents are left untouched; only a non-resident interested person has its
			// dependent rows removed.
			if(!iInteressent.isBewohner())
				deleteAllDependendRows(iInteressent);
		}

		/**
		 * Depth-first: the dependent rows of every found row are removed before that row itself,
		 * so rows in further tables that point at it are gone before it is deleted.
		 */
		private void deleteAllDependendRows(BusinessObject pBusinessObject) throws Exception
		{
			DatabaseFormatter lFormat = BusinessObjectUtil.getFormat();
			ArrayList<DependendTable> dependendTableList = pBusinessObject.getMyTableDescription().getDependedTables();
			// A table without dependent tables ends the recursion here.
			if (dependendTableList == null) // herausfinden von denen, die abhaengig sind
				return;
			for (DependendTable lDeptTable : dependendTableList)
			{
				Class lCorrespondingClass = lDeptTable.getCorrespondingClass();
				TableDescription lABTableDescription = BusinessObject.getTableDescription(lCorrespondingClass);
				// Dependent tables whose description has purpose -1 are skipped entirely.
				if(lABTableDescription.getPurpose() != -1)
				{
					QueryDefinition query = new QueryDefinition(lCorrespondingClass);
					// Selects the rows whose foreign key column points at the current object; the
					// same clause is used again for the delete.
					String whereClause = lFormat.formatWhereLong(lDeptTable.getFkColumnName(), pBusinessObject);
					query.setWhereClause(whereClause);
					ArrayList results = query.executeQuery();
					if (lCorrespondingClass == AngehoerigenBeziehung.class ||
						lCorrespondingClass == BetreuerBeziehung.class)
					{// hier die Bezugspersonen merken...
						// The related persons are remembered before the relationship rows are
						// deleted, because the relationships are no longer there to read
						// afterwards.
						merkeBezugspersonen(results);
					}
					if (!results.isEmpty())
					{// Ergebnisse vorhanden - dann loeschen
						for (Object bo : results)
						{// Aktion fuer jedes Objekt der Ergebnisliste ausfuehren
							BusinessObject businessObject = (BusinessObject) bo;
							// rekursiv die abhaengigen Rows dieses Objekts loeschen
							deleteAllDependendRows(businessObject);
						}
						// One delete statement removes all rows of this table that point at the
						// current object, after their own dependent rows are gone.
						DeleteDefinition deleteDef = new DeleteDefinition(lCorrespondingClass);
						deleteDef.setWhereClause(whereClause);
						deleteDef.executeUpdate();
					}
				}
			}
		}

		private void merkeBezugspersonen(ArrayList<BusinessObject> lBezPersBeziehungen) throws Exception
		{
			for (BusinessObject lBezPersBeziehung : lBezPersBeziehungen)
			{// Bezugspersonen merken
				if (lBezPersBeziehung instanceof AngehoerigenBeziehung)
				{
					// readFallsSpalteNull returns the relative as the object kept, cast to
					// Bezugsperson.
					iBewerberBezugspersonen.add((Bezugsperson) ((AngehoerigenBeziehung) lBezPersBeziehung).getAngehoeriger().readFallsSpalteNull());
				}
				else if (lBezPersBeziehung instanceof BetreuerBeziehung)
				{
					iBewerberBezugspersonen.add((Bezugsperson) ((BetreuerBeziehung) lBezPersBeziehung).getBetreuer().readFallsSpalteNull());
				}
			}
		}

		/**
		 * Returns the live set, not a copy, so changes by the caller affect this instance.
		 */
		private HashSet<Bezugsperson> getBewerberBezugspersonen()
		{
			return iBewerberBezugspersonen;
		}
	}
}
