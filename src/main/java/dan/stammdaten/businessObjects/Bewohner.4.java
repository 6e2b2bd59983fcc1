/*
 * Stores and loads resident and applicant persons. Insert and update follow the same path:
 * validate the birth date and FIBU account number, store the photo on the application server,
 * write the row, then write dependent rows (invoice recipient history, care level history, person
 * history, automatic history) and mark the resident caches for refresh. If any step after the
 * photo is stored throws, the photo reference is handed to the image exception handler and the
 * exception is rethrown. Delete removes history and dependent rows before the person row. The
 * static query helpers build SQL WHERE strings and pass them to queryBewohnerShort.
 */
package dan.stammdaten.businessObjects;

import dan.application.Application;
import dan.bewegungsdaten.bewohner.archivierung.MDBewohnerLoeschHandler;
import dan.controlling.DanFactory;
import dan.controlling.basic.BasicBewohnerCache;
import dan.controlling.errorInfoHandling.ErrorInfoHandling;
import dan.controlling.systemproperties.customids.CustomID87361;
import dan.database.DanConnection;
import dan.database.StammdatenQueryHandler;
import dan.database.StammdatenUpdateHandler;
import dan.database.batch.zippzappinterface.schnittstelleID87361.SchnittstelleID87361_ZippZapp;
import dan.database.implementation.DatabaseFormatter;
import dan.database.implementation.StammdatenInsert;
import dan.database.implementation.StammdatenUpdate;
import dan.database.implementation.UpdateReturn;
import dan.database.implementation.Validation;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.database.metaData.archivierung.BewohnerArchivDescription;
import dan.exceptionHandling.database.DanFibuException;
import dan.exceptionHandling.database.DanFieldValidationException;
import dan.exceptionHandling.database.DanRowValidationException;
import dan.framework.DanNewFrameworkReference;
import dan.gui.GUIFactory;
import dan.project.ambulant.DanAmbulant;
import dan.project.medical.DanComdoxx;
import dan.shared.DanProgram;
import dan.shared.DanProgramAppServerBildHandler;
import dan.shared.StatPflegeRechte;
import dan.stammdaten.businessObjects.util.AutomatikHistorieTyp;
import dan.stammdaten.businessObjects.util.KostenaufteilungID47370_GueltigVon;
import dan.stammdaten.businessObjects.util.PflegedokuRegister;
import dan.util.ApplicationServerDBConnectionMode;
import dan.util.DanDate;
import dan.util.DanMedicalUtil;
import dan.util.DanUtil;
import dan.util.Personentyp;
import dan.util.Uhr;
import dan.util.UtilTypeHandler;
import dan.util.WBAppServerBildUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class Bewohner extends NatuerlichePerson implements LongText
{	
	
	/**
	 * Start date of the invoice recipient history row that insert writes for every new resident.
	 */
	public static final DanDate DEFAULT_VON = new DanDate(1,1,1900);
	
	/**
	 * When true, the next update in ambulant mode calls saveAerztlicheDiagnosen once and clears
	 * the flag, unless the transaction skips the client move. Nothing in this class sets it to
	 * true.
	 */
	private boolean iDiagnoseSpeichern = false;

	/**
	 * Returns null for a null resident. If a Sozialamt relation exists on the reference date, its
	 * Kostentraeger is returned; otherwise the self-payer invoice recipient from the history is
	 * returned.
	 */
	public static Person getLeistungstraeger(Bewohner pBewohner, DanDate pStichtag) throws Exception
	{
		if (pBewohner == null)
		{
			return null;
		}
		StammdatenQueryHandler query = DanFactory.getStammdatenQueryHandler();
		SozialamtBeziehung beziehung = query.getSozialamtBeziehungOhneBearbeiter(pBewohner.getId(), pStichtag);
		if (beziehung == null)
		{
			return RechnungsempfaengerHistorie.getSelbstzahlerRechnungsempfaenger(pBewohner, pStichtag);
		}
		else
		{
			return beziehung.getKostentraeger();
		}

	}
	
	@SuppressWarnings("unchecked")
	public static <E extends BusinessObject> HashMap<Long, ArrayList<E>> groupByBewohner(ArrayList<Bewohner> pBewohnerListe, ArrayList<E> pBO)
	{
		// Each resident of the list gets a key that maps to null until a matching object is found.
		// Objects whose resident is not in the list still get their own entry. For resident ids 1
		// and 2 and objects a, b for 1 and c for 3, the result is {1:[a,b], 2:null, 3:[c]}.
		HashMap<Long, ArrayList<E>> groupMap = new HashMap<Long, ArrayList<E>>(pBewohnerListe.size());
		for (int i = 0; i < pBewohnerListe.size(); i++)
		{
			groupMap.put(pBewohnerListe.get(i).getId() , null);
		}
		for (int i = 0; i < pBO.size(); i++)
		{
			// Every element must implement BewohnerDependend, or this cast throws
			// ClassCastException.
			BewohnerDependend bo = (BewohnerDependend) pBO.get(i);
			Long bewohnerId = ((BusinessObject)bo.getBewohner()).getId();
			ArrayList<E> boListe = groupMap.get(bewohnerId); 
			if (boListe == null)
			{
				boListe = new ArrayList<E>(); 
				groupMap.put(bewohnerId, boListe);
			}
			boListe.add((E)bo);
		}
		return groupMap; 
	}
	
	@Override
	public void preInsert() throws Exception
	{
		// An archive date the caller has already set is kept; it is only derived from the archive
		// description when it is absent.
		if (getArchivdatum() == null)
		{
			BewohnerArchivDescription archivDesc = (BewohnerArchivDescription) getMyTableDescription().getArchivDescription();
			setArchivdatum(archivDesc.createArchivdatum(this));
		}
		// Spalte VERSION muss beim Insert gesetzt werden
		if (getValue("PERS_VERSION") == null)
		{
			// A missing version is taken from the current person version storage.
			setVersion(UtilTypeHandler.getInstance().getStammdaten().getPersonVersionStorage().getCurrentVersion());
		}
	}
	
	protected TransactionIdentification insert(TransactionParameter transPara)
			throws Exception
	{	
		TransactionIdentification bewohnerTransId = null;		
		// The person type is always forced to BEWOHNER, whatever the caller set.
		setPersonentyp(Personentyp.BEWOHNER);
		StammdatenInsert insert = BusinessObjectUtil.getInsertHandler();
		
		TableDescription description = this.getMyTableDescription();
		//Prüfe ob Geburtsdatum nicht in Zukunft liegt
		checkGeburtsdatumNichtInZukunft();
		
		//save image
		final String lPathOfPhotodatei = this.getPathOfPhotodatei();		
		// The photo is stored before the try block so the catch can pass this file reference and
		// the path back for handling if any later step fails.
		final String lFileRef = new WBAppServerBildUtil().checkBildAppServerImageNew(this, "FOTODATEI_PFAD", lPathOfPhotodatei, DanProgramAppServerBildHandler.BILD_TYPE.BEWOHNER, GUIFactory.BEWOHNER_BILD_WIDTH, GUIFactory.BEWOHNER_BILD_HEIGHT);
		
		try
		{	
			// The FIBU account number is checked before the row is written.
			Validation.isNewFibuNumberInUse(getFibuKontoNr(), this, true, transPara);
			
			DanConnection lDanConnection = Application.getInstance().getDanConnection();
			
			Pflegedoku_Tabs lPflegedokuTabs = lDanConnection.getCurrentMandant().getPflegedokuTabs(lDanConnection);
			
			// Register bits come from the mandant's Pflegedoku tabs if it has any, otherwise from
			// the default; both use the connection's Handzeichen.
			if (lPflegedokuTabs != null)
			{			
				//setze PflegeDokuRegisterBit aus Mandant
				this.setPflegeDokuRegisterBit(lPflegedokuTabs.getPflegeDokuRegisterBit(), 
						lDanConnection.getHandzeichen());
			}
			else
			{
				//Standard-Register setzen
				this.setPflegeDokuRegisterBit(PflegedokuRegister.getDefault(), 
						lDanConnection.getHandzeichen());
			}
			
			// The returned id and timestamp are needed by the dependent rows and timestamp updates
			// below.
			bewohnerTransId = insert.insertTable(this, transPara);
			setTransactionIdentification(bewohnerTransId);
			
			// Logik aktiv
			if (isZZTimestampAktivCRM(transPara))
			{	
				insert.updateZZTimestamp(transPara, description, bewohnerTransId.getTimestamp(), bewohnerTransId.getId());
			}
			
			RechnungsempfaengerHistorie rechEmpfHist = new RechnungsempfaengerHistorie();
			// A new object that carries only the generated id is used as the reference for the
			// dependent rows.
			Bewohner newBewohner = new Bewohner(bewohnerTransId.getId());
			rechEmpfHist.setBewohner(newBewohner);
			// The resident starts as its own invoice recipient from DEFAULT_VON. Update throws if
			// no current recipient history exists, so this row must be written.
			rechEmpfHist.setRechnungsempfaenger(newBewohner);
			rechEmpfHist.setGueltigVon(Bewohner.DEFAULT_VON);
			insert.insertTable(rechEmpfHist, transPara);
	
			Pflegestufenhistorie historie = getAktuellePflegestufenhistorie();
			// Only a care level history that has not been saved yet (id null) is inserted here.
			if ( (historie != null) && (historie.getId() == null))
			{
				historie.setBewohner(newBewohner);
				historie.insert(transPara);
			}
			
			// Calls the developer hook registered under this name with the resident.
			DanUtil.callDeveloperFunction("insertBewohner", new Class[] {Bewohner.class}, new Object[]{this});
			
			BusinessObjectUtil.setCompleteBewohnerRefreshTrue();
			DanNewFrameworkReference.getInstance().getCacheBridge().getCacheBewohnerBridge().change(bewohnerTransId.getId());
			
			//historie speichern
			PersonenHistorieBewohner lHistorie = new PersonenHistorieBewohner(this);
			lHistorie.save(transPara);
			
			// An automatic history row with automatic service planning off is written only when
			// KostenaufteilungID47370_GueltigVon is not active at the current time and ambulant
			// mode is off. It is saved with its own parameter carrying
			// SKIP_INSERT_RECH_PRUEF_ZEITRAUM, not with transPara.
			if (!new KostenaufteilungID47370_GueltigVon().isActive(Uhr.getTime()) && !DanAmbulant.isActive())
			{
				AutomatikHistorie lAutomatikHistorie = new AutomatikHistorie();
				lAutomatikHistorie.setValueChanged(true);
				lAutomatikHistorie.setAutomatischeLeistungsplanungAn(Boolean.FALSE);
				lAutomatikHistorie.setBewohner(this);
				lAutomatikHistorie.setGueltigVon(DanDate.BEGINN_DER_ZEITRECHNUNG);
				lAutomatikHistorie.setValue("AUTH_TYP", AutomatikHistorieTyp.KOSTENAUFTEILUNG);
				lAutomatikHistorie.save(TransactionParameter.getInstance("SKIP_INSERT_RECH_PRUEF_ZEITRAUM", "SKIP_INSERT_RECH_PRUEF_ZEITRAUM"));
			}			
			
			return bewohnerTransId;
		}catch(Exception pEx)
		{
			new WBAppServerBildUtil().exceptionHandlerBilderAppServer(pEx, lFileRef, this, "FOTODATEI_PFAD", lPathOfPhotodatei);
			throw pEx;
		}
	}
	
	private void checkGeburtsdatumNichtInZukunft() throws Exception
	{
		DanDate lGeburtsdatum = this.getGeburtsdatum();
		
		// The comparison ignores the time of day, so a birth date of today passes. A later date
		// fails with code 5 on PERS_GEBURTSDATUM.
		if ( lGeburtsdatum != null && lGeburtsdatum.isGreaterThanOhneZeit(Uhr.getTime()) )
		{
			throw new DanFieldValidationException(5, "PERS_GEBURTSDATUM", this);
		}
	}

	protected void delete(TransactionParameter transPara) throws Exception
	{
		// Person history rows are deleted first, in the same transaction.
		ArrayList<PersonenHistorie> lHistorieList = PersonenHistorie.queryHistorie(this); 
		for (PersonenHistorie hist : lHistorieList)
		{
			hist.setShouldBeDeleted(true);
			hist.save(transPara);
		}
		
		if (DanComdoxx.isActive())
		{
			DanMedicalUtil.getDanBridge().comdoxx_fireBewohnerDeleted(this);
		}		
		
		// Dependent rows are removed before the person row. The helper also collects the
		// applicant's reference persons, which are still needed after the row is gone.
		DeleteDependendRows lDeleteDependendRows = new Bewohner.DeleteDependendRows(this);
        lDeleteDependendRows.deleteAllDependendRows();		
		
		super.delete(transPara);
		
		//Bezugspersonen des Bewerbers loeschen, falls nur noch dieser Bewerber existiert
		deleteGgfBewerberBezugspersonen(lDeleteDependendRows.getBewerberBezugspersonen());
		
		// Caches are invalidated only after the row is deleted.
		BasicBewohnerCache.getInstance().rejectCache(this);
		
		BusinessObjectUtil.setCompleteBewohnerRefreshTrue();
		DanNewFrameworkReference.getInstance().getCacheBridge().getCacheBewohnerBridge().change(this.getId());
	}
	
	/**
	 * Bei Löschen von Bewerber überprüfen, ob Bezugspersonen noch von anderen Bewerbern oder Bewohnern referenziert werden
	 * @throws Exception
	 */
	private void deleteGgfBewerberBezugspersonen(HashSet<Bezugsperson> pBewerberBezugspersonen) throws Exception
	{
		
		// Runs only when the deleted person is not a resident. A non-empty message returned by the
		// handler is shown to the user.
		if (!this.isBewohner())
		{
			//dann muss gelöschter Bewerber gewesen sein
			
			String lMeldung = MDBewohnerLoeschHandler.deleteGgfBezugsperson(pBewerberBezugspersonen, null);
			
			if (!DanUtil.isEmpty(lMeldung))
			{
				ErrorInfoHandling.showDanMessageBoxOk(lMeldung, "Achtung!", null);
			}			
		}
	}

	protected UpdateReturn update(TransactionParameter transPara) throws Exception
	{
		setPersonentyp(Personentyp.BEWOHNER);
		DanConnection lDanConnection = null;
		// Uses the transaction's connection when it has one, otherwise the application connection.
		if (transPara != null)
		{
			lDanConnection = (DanConnection) transPara.getDanConnection();
		}
		if (lDanConnection == null)
		{
			lDanConnection = Application.getInstance().getDanConnection();
		}
		
		StammdatenUpdate stammdatenUpdate = lDanConnection.getStammdatenUpdate();
		
		UpdateReturn updateReturn = null;
		
		// Reads the stored state through the same connection; the change checks below compare
		// against it.
		Bewohner oldBewohner = Bewohner.getBewohner(this.getId(), lDanConnection);
		
		//Archivdatum neu bestimmen, wenn sich Bewohner- oder Bewerberstatus geändert hat
		if ( ! DanUtil.equals(oldBewohner.isBewohner(), this.isBewohner()) || ! DanUtil.equals(oldBewohner.isBewerber(), this.isBewerber()))
		{
			BewohnerArchivDescription archivDesc = (BewohnerArchivDescription) getMyTableDescription().getArchivDescription();
			DanDate newArchivDatum = archivDesc.createArchivdatum(this);
			this.setArchivdatum(newArchivDatum);
		}
		
		//Prüfe ob Geburtsdatum nicht in Zukunft liegt, nur wenn neu gesetzt
		if (oldBewohner.getGeburtsdatum() == null)
		{
			checkGeburtsdatumNichtInZukunft();
		}
		
		//save image
		final String lPathOfPhotodatei = this.getPathOfPhotodatei();
		final String lFileRef = new WBAppServerBildUtil().checkBildAppServerImageNew(this, "FOTODATEI_PFAD", lPathOfPhotodatei, DanProgramAppServerBildHandler.BILD_TYPE.BEWOHNER, GUIFactory.BEWOHNER_BILD_WIDTH, GUIFactory.BEWOHNER_BILD_HEIGHT);
		
		try
		{	
			//prüfe FibuNr: nur bei änderung
			if (DanUtil.hasValueChanged(oldBewohner.getFibuKontoNr(), this.getFibuKontoNr())
					&& ! TransactionParameter.isSkipKlientFibuChangeValidation(transPara))
			{
				Validation.isNewFibuNumberInUse(this.getFibuKontoNr(), this, true, transPara);
			}
			
			updateReturn = ((StammdatenUpdateHandler)stammdatenUpdate).updateTable(this, transPara);
				
			// After the row is written, a current invoice recipient history must exist. Otherwise
			// error 1 is raised on REEH_PERSEMPF_ID, inside the try block, so the image handler
			// also runs.
			if (RechnungsempfaengerHistorie.getAktuelleHistorie(this.getId(), lDanConnection) == null )
			{
				ColumnDescription lColumn = BusinessObject.getTableDescription(RechnungsempfaengerHistorie.class).getColumn("REEH_PERSEMPF_ID");
				
				throw new DanFieldValidationException(1, lColumn, this);
			}
			
			// The resource text is passed to allowFibuNrChange. The change check is skipped if
			// either the client move flag or the FIBU validation skip flag is set, and a refused
			// change throws DanFibuException(1).
			String bewohner = DanProgram.getActivatedProgram().getResourceHandler().getResource("dan.resources.bewohner").getString("messagebox.error.fibuNr.bewohner");
			if (!TransactionParameter.isSkipUmzugVonKlient(transPara))
			{
				if (!TransactionParameter.isSkipKlientFibuChangeValidation(transPara))
				{					
					if (!Validation.allowFibuNrChange(oldBewohner.getFibuKontoNr(),this.getFibuKontoNr(), bewohner))
					{
						throw new DanFibuException(1);
					}
				}
			}
			
			// The timestamp is set for the CustomID87361 interface from the old and new state and
			// the update result.
			if (CustomID87361.isAktive())
			{
				SchnittstelleID87361_ZippZapp.setZippZappTimestampUpdate(this, oldBewohner, transPara, updateReturn);
			}
			
			// The ZZ timestamp takes the timestamp returned by updateTable.
			if (Validation.updateIstZippZappRelevant(oldBewohner, this)
					&& isZZTimestampAktivCRM(transPara))
			{
				((StammdatenUpdateHandler)stammdatenUpdate).updateZZTimestamp(transPara, this.getMyTableDescription(), updateReturn.getTimestamp(), this.getId());
			}
						
			if (Validation.updateIstFibuRelevant(oldBewohner, this))
			{
				((StammdatenUpdateHandler)stammdatenUpdate).updateFibuTimestamp(this.getMyTableDescription(), this.getId());
			}
			
			if (Validation.updateIsBewohnerRefreshRelevant(oldBewohner, this))
			{	
				BusinessObjectUtil.setCompleteBewohnerRefreshTrue();
			}
			
			// Caches are invalidated here only when the application server connection mode is not
			// active.
			if (ApplicationServerDBConnectionMode.getInstance().isNotActive())
			{
				BasicBewohnerCache.getInstance().rejectCache(this);
				DanNewFrameworkReference.getInstance().getCacheBridge().getCacheBewohnerBridge().change(this.getId());
			}
			
			// A person history row is written only when the validation finds relevant fields
			// changed.
			if (Validation.updateIstHistorienRelevant(oldBewohner, this))
			{
				//historie speichern
				PersonenHistorieBewohner lHistorie = new PersonenHistorieBewohner(this);
				lHistorie.save(transPara);
			}
			
			if (DanAmbulant.isActive() && !TransactionParameter.isSkipUmzugVonKlient(transPara))
			{
				if (iDiagnoseSpeichern)
				{
					iDiagnoseSpeichern = false;//reset des flags sobald gespeichert
					saveAerztlicheDiagnosen();
				}
				
			}
			
			return updateReturn;
		}catch(Exception pEx)
		{
			new WBAppServerBildUtil().exceptionHandlerBilderAppServer(pEx, lFileRef, this, "FOTODATEI_PFAD", lPathOfPhotodatei);
			throw pEx;
		}
	}
	
	/**
	 * Once PERS_SGBXI37_3_KZ is set, both the matching HDZ and TIMESTAMP columns must be non-null.
	 */
	private void checkSGB373Consistency() throws Exception
	{
		if (getValue("PERS_SGBXI37_3_KZ") != null)
		{
			Validation.checkNotNull(this, "PERS_SGBXI37_3_HDZ");
			Validation.checkNotNull(this, "PERS_SGBXI37_3_TIMESTAMP");
		}
	}

/**
 * Queries Bewohner with the same WHERE and ORDERBY Condition as short.
 */
public static Bewohner getBewohnerShort(Long pBewohnerID) throws Exception
{
	// Queries by PERS_ID. An empty result throws DanRowValidationException code 2 with a resident
	// carrying only the requested id; otherwise the first row is returned.
	ArrayList lList = queryBewohnerShort(BusinessObjectUtil.getFormat().formatWhereLong("PERS_ID", pBewohnerID), null, null);
	if (lList.isEmpty())
	{
		throw new DanRowValidationException(2, new Bewohner(pBewohnerID));
	}
	else
	{
		return (Bewohner) lList.get(0);
	}

}

public static Bewohner getBewohnerShort(Long pBewohnerID, DanConnection pDanConnection) throws Exception
{
	// Same as the single-argument version, but the WHERE clause is formatted and the query run
	// through the given connection.
	DatabaseFormatter lFormatter = pDanConnection.getDatabaseFormatter();
	ArrayList lList = queryBewohnerShort(lFormatter.formatWhereLong("PERS_ID", pBewohnerID), null, null, null, pDanConnection);
	if (lList.isEmpty())
	{
		throw new DanRowValidationException(2, new Bewohner(pBewohnerID));
	}
	else
	{
		return (Bewohner) lList.get(0);
	}
}

public static ArrayList queryBewerberShort() throws Exception
{	
	// Defaults: no intensive care filter, and the right for non-current applicants is respected.
	return queryBewerberShort(false, true);
}

public static ArrayList queryBewerberShort(boolean pIntensivPflegeFilter, boolean pEhemaligesRechtBeachten) throws Exception
{
	// Base condition: current mandant, person type Bewohner, applicant flag true.
	String lWhere = BusinessObjectUtil.getFormat().formatWhereCurrentMandant(Bewohner.class) + " AND "
			+ BusinessObjectUtil.getFormat().formatWhereLong("PERS_PTYP_ID", Person.PTYP_BEWOHNER) + " AND " 
			+ BusinessObjectUtil.getFormat().formatWhereBoolean("PERS_BEWERBER_KZ", Boolean.TRUE);
	
	// Users without the right to see non-current applicants get a narrower list. In ambulant mode
	// only current persons that are not residents remain; otherwise ids that match the
	// former-person condition for today are excluded.
	if(pEhemaligesRechtBeachten && !Application.hasReadRights(StatPflegeRechte.TAB_BEWERBER_NICHT_AKTUELLE_ANSEHEN))
	{
		if(DanAmbulant.isActive())
		{
			lWhere += " AND " + BusinessObjectUtil.getFormat().formatWhereBoolean("PERS_AKTUELL_KZ", Boolean.TRUE) + " AND " + BusinessObjectUtil.getFormat().formatWhereBoolean("PERS_BEWOHNER_KZ", Boolean.FALSE);
		}
		else
		{
			String lFormatDate = BusinessObjectUtil.getFormat().formatDate(Uhr.getTime());
			String lEhemalige = buildWhereBewohnerBewerberShortEhemalige(true, false, null, lFormatDate, false);	
			lWhere +=  " AND PERS_ID NOT  IN  (  SELECT PERS_ID FROM PERSONEN WHERE " + lEhemalige + " ) ";
		}
	}
	
	// An empty intensive care list adds no restriction, so all applicants are returned.
	if(DanAmbulant.isActive()&&pIntensivPflegeFilter)
	{
		ArrayList<Bewohner> lIntensivPflegeKlientList = DanNewFrameworkReference.getInstance().getAmAbrBridge().getIntensivPflegeKlientList();
		
		if(!lIntensivPflegeKlientList.isEmpty())
		{
			lWhere += " AND " + BusinessObjectUtil.getFormat().formatWhereInLong("PERS_ID", lIntensivPflegeKlientList); 
		}
	}
	
	ArrayList lOrderBy = new ArrayList();
	lOrderBy.add("PERS_NACHNAME");
	lOrderBy.add("PERS_VORNAME");
	lOrderBy.add("PERS_GEBURTSDATUM");
	return queryBewohnerShort(lWhere, lOrderBy, null);
}

public static ArrayList queryAktuelleBewohnerShort(Long pWithoutBewohnerId, boolean pOrderByFibuNr) throws Exception
{
	DanDate systemdatum = Uhr.getTime();
	String systemdatumString =  BusinessObjectUtil.getFormat().formatDate(systemdatum);
	
	// Selects ids that have an admission history for the current mandant that is not cancelled and
	// whose range covers today. Null bounds are replaced by today, so an open start or end counts
	// as covering: with both bounds null the test becomes today BETWEEN today AND today, which is
	// true.
	String lWhere = "PERS_ID" + " IN  ( SELECT " + "AUHI_PERSCLIENT_ID" + " FROM AUFNAHMEHISTORIE WHERE " +
	BusinessObjectUtil.getFormat().formatWhereCurrentMandant(Aufnahmehistorie.class) + " AND " +
	BusinessObjectUtil.getFormat().formatWhereBoolean("AUHI_STORNIERT_KZ", Boolean.FALSE) + " AND " + 
	systemdatumString + " BETWEEN " +
	BusinessObjectUtil.getFormat().ersatzwertFallsNull("AUHI_GUELTIG_VON", systemdatumString) + " AND " +
	BusinessObjectUtil.getFormat().ersatzwertFallsNull("AUHI_GUELTIG_BIS", systemdatumString) + " ) "; 
	
	// Optionally excludes one resident, for example the one being edited.
	if(pWithoutBewohnerId!=null){
		lWhere += " AND " + "PERS_ID" + " != " + BusinessObjectUtil.getFormat().formatLong(pWithoutBewohnerId);
	}
	
	ArrayList lOrderBy = new ArrayList();
	// With FIBU ordering, the account number sorts first and the name keys break ties.
	if(pOrderByFibuNr){
		lOrderBy.add("PERS_FIBU_KONTO_NR");
		lOrderBy.add("PERS_NACHNAME");
		lOrderBy.add("PERS_VORNAME");
		lOrderBy.add("PERS_GEBURTSDATUM");
	}
	else
	{
		lOrderBy.add("PERS_NACHNAME");
		lOrderBy.add("PERS_VORNAME");
		lOrderBy.add("PERS_GEBURTSDATUM");
	}
	return queryBewohnerShort(lWhere, lOrderBy, null);
}
	
public static ArrayList queryAktuelleBewohnerShort(DanDate pVon, DanDate pBis) throws Exception
{
	String lVon = BusinessObjectUtil.getFormat().formatDate(pVon);
	String lBis = BusinessObjectUtil.getFormat().formatDate(pBis);
	
	// Overlap test: the stay starts on or before pBis and ends on or after pVon. A null start is
	// replaced by pBis and a null end by pVon, so open-ended stays that touch the range are
	// included.
	String lWhere = "PERS_ID" + " IN  ( SELECT " + "AUHI_PERSCLIENT_ID" + " FROM AUFNAHMEHISTORIE WHERE " +
		BusinessObjectUtil.getFormat().formatWhereCurrentMandant(Aufnahmehistorie.class) + " AND " +
		BusinessObjectUtil.getFormat().formatWhereBoolean("AUHI_STORNIERT_KZ", Boolean.FALSE) + " AND " + 
		BusinessObjectUtil.getFormat().ersatzwertFallsNull("AUHI_GUELTIG_VON", lVon) + " <= " + lBis + " AND " +
		BusinessObjectUtil.getFormat().ersatzwertFallsNull("AUHI_GUELTIG_BIS", lBis) + " >= " + lVon + " ) ";
	return queryBewohnerShort(lWhere, null, null);
}

public static ArrayList queryBewohnerAuszugID323110(Aufnahmehistorie.AufnahmeFilterAuszugID323110 pFilter, DanConnection pDanConnection) throws Exception
{
	// The subquery is tied to the outer person row by PERS_ID = AUHI_PERSCLIENT_ID and adds the
	// filter's condition from Aufnahmehistorie. It runs through the given connection.
	String lWhere = "PERS_ID" +
					" IN  ( SELECT " + "AUHI_PERSCLIENT_ID" + " FROM AUFNAHMEHISTORIE WHERE " +
					BusinessObjectUtil.getFormat().formatWhereCurrentMandant(Aufnahmehistorie.class) + " AND " +
					"PERS_ID" + " = " + "AUHI_PERSCLIENT_ID" + " AND " +
					Aufnahmehistorie.getWhereAuszugID323110(pFilter, pDanConnection) + " ) ";
	return queryBewohnerShort(lWhere, null, null, null, pDanConnection);
}
}
