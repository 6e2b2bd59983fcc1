package dan.finanz.interfaces;

import dan.controlling.DanFactory;
import dan.database.DanConnection;
import dan.database.QueryDefinition;
import dan.database.UpdateDefinition;
import dan.database.implementation.DatabaseFormatter;
import dan.finanz.interfaces.util.FibuInterfacesUtils;
import dan.finanz.rechnungReport.RechnungReport2;
import dan.shared.DanProgram;
import dan.stammdaten.businessObjects.AngehoerigenBeziehung;
import dan.stammdaten.businessObjects.Bank;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.BusinessObjectUtil;
import dan.stammdaten.businessObjects.FibuKonto;
import dan.stammdaten.businessObjects.Kostentraeger;
import dan.stammdaten.businessObjects.KostentraegerBeziehung;
import dan.stammdaten.businessObjects.Leistung;
import dan.stammdaten.businessObjects.Mandant;
import dan.stammdaten.businessObjects.NatuerlichePerson;
import dan.stammdaten.businessObjects.Person;
import dan.stammdaten.businessObjects.Rechnung;
import dan.stammdaten.businessObjects.RechnungsPosition;
import dan.stammdaten.businessObjects.RechnungsSteuer;
import dan.stammdaten.businessObjects.Sachkonto;
import dan.stammdaten.businessObjects.Transaction;
import dan.stammdaten.businessObjects.TransactionHandler;
import dan.stammdaten.businessObjects.Zahlung;
import dan.util.DanDate;
import dan.util.DanUtil;
import dan.util.Uhr;

import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.ResourceBundle;

/**
 * Übergabe an die Finanzbuchhaltung: für einen Zeitraum die noch nicht übergebenen Rechnungen des Mandanten
 * (mit ihren Positionen) und die Zahlungen als Buchungen, danach die Personenkonten (Debitoren) der Buchungen.
 * Die Unterklasse schreibt die Sätze ihres Formats in {@link #outputBuffer} bzw. {@link #persKontoOutputBuffer}
 * und legt die Dateinamen fest; übergebene Rechnungen erhalten die Nummer der Übergabe (RECG_FIUE_ID), die
 * übergebenen Personen ihren Exportstatus, der Mandant das Datum der Übergabe.
 */
public abstract class AbstractFibuInterface
{
	private static final String BUNDLE = "dan.resources.finanzbuchhaltung";
	/** Name der Übergabe im Exportordner */
	public static final String EXPORT_NAME = "buchungen";
	/** Übergabe der Buchungen (Rechnungen und Zahlungen) mit ihren Personenkonten */
	public static final String UEBERGABETYP_BUCHUNGEN = "BUCHUNGEN";

	private static final ArrayList<String> SORTIERFELDER = DanUtil.buildArrayList(Rechnung.RECG_DATUM, Rechnung.RECG_NUMMER);

	protected final DanConnection danConnection;
	protected final String uebergabeTyp;
	protected final Mandant mandant;
	protected final ResourceBundle resources;

	/** Personenkonten der gerade geschriebenen Rechnung bzw. Zahlung, vor {@link #exportierePersonenkonten()} alle (Schlüssel: Kontonummer) */
	protected Hashtable<Long, Personenkonto> personen = new Hashtable<Long, Personenkonto>();
	/** Personen, deren Stammdaten übergeben wurden (ihr Exportstatus wird gespeichert) */
	protected HashMap<Long, Person> exportiertePersonen = new HashMap<Long, Person>();
	protected StringBuffer outputBuffer = new StringBuffer();
	protected StringBuffer persKontoOutputBuffer = new StringBuffer();

	protected Rechnung currentRechnung;
	protected RechnungsPosition currentRechnungsPosition;
	protected Zahlung currentZahlung;
	/** Empfänger der aktuellen Rechnung */
	protected Person currentEmpfaenger;
	protected Long currentDebitorNummer;
	/** die aktuelle Position ist die erste (geschriebene) des Bewohners in der Rechnung */
	protected boolean isNewBewohner;
	/** die Unterklasse hat für die aktuelle Position einen neuen Beleg begonnen */
	protected boolean isNewRechnung;

	private File iExportOrdner;
	private String iDatum;
	private String iNameOfExportFile;
	private String iNameOfPersKontoExportFile;
	private ArrayList<RechnungsPosition> iCurrentBewohnerPositionen = new ArrayList<RechnungsPosition>();
	private final Hashtable<Long, Personenkonto> iAllePersonenkonten = new Hashtable<Long, Personenkonto>();
	private final ArrayList<String> iExportErrorMessages = new ArrayList<String>();
	private final ArrayList<FibuKonto> iVerwendeteFibuKonten = new ArrayList<FibuKonto>();
	private final HashMap<String, String> iVersicherungsNrMap = new HashMap<String, String>();
	private final FibuQueryCache iQueryCache = new FibuQueryCache();
	private int iAnzahlRechnungen;

	protected AbstractFibuInterface(DanConnection pDanConnection, String pUebergabeTyp) throws Exception
	{
		danConnection = pDanConnection;
		uebergabeTyp = pUebergabeTyp;
		mandant = pDanConnection.getCurrentMandant();
		resources = DanProgram.getActivatedProgram().getResourceHandler().getResource(BUNDLE);
	}

	// ---------------------------------------------------------------- Schnittstelle der Unterklasse

	/** Legt die Namen der Dateien fest ({@link #setNameOfExportFile(String)}, {@link #setNameOfPersKontoExportFile(String)}). */
	protected abstract void initExportdateiBuchungen() throws Exception;

	/** @return false: die Rechnung wird nicht übergeben */
	protected abstract boolean schreibeCurrentRechnungsPosition() throws Exception;

	protected abstract boolean schreibeSteuerPosition(RechnungsSteuer pSteuerposition) throws Exception;

	/** Die gesammelte Rechnung ist vollständig und wird übernommen. */
	protected abstract boolean schreibeCurrentRechnung() throws Exception;

	/** Die gesammelte Rechnung wird verworfen. */
	protected abstract boolean loescheCurrentRechnung() throws Exception;

	protected abstract boolean schreibeCurrentZahlung() throws Exception;

	/** Schreibt die Personenkonten aus {@link #personen}. */
	public abstract void exportierePersonenkonten() throws Exception;

	public abstract boolean canExportSteuerPositionen();

	public abstract boolean canExportZahlungen() throws Exception;

	/** Beginn der Übergabe: leert die Puffer und legt die Dateinamen fest. */
	protected void initiateInterface() throws Exception
	{
		outputBuffer.setLength(0);
		persKontoOutputBuffer.setLength(0);
		initExportdateiBuchungen();
	}

	protected void initiatePersonenkontenInterface() throws Exception
	{
		persKontoOutputBuffer.setLength(0);
	}

	/** Schreibt die Personenkonten in ihre Datei. */
	protected void finishPersonenkontenInterface() throws Exception
	{
		schreibeDatei(iNameOfPersKontoExportFile, persKontoOutputBuffer);
	}

	// ---------------------------------------------------------------- Übergabe

	/**
	 * Übergibt die Rechnungen (nach Rechnungsdatum) und Zahlungen des Zeitraums.
	 * 
	 * @param pExportOrdner Ordner der Dateien
	 */
	public void exportiere(DanDate pVon, DanDate pBis, File pExportOrdner) throws Exception
	{
		iExportOrdner = pExportOrdner;
		iDatum = Uhr.getTime().toFreeFormatString("yyyyMMddHHmmss");
		initiateInterface();
		ArrayList<Long> lExportiert = new ArrayList<Long>();
		for (Rechnung lRechnung : (ArrayList<Rechnung>) FibuInterfacesUtils.sortiereRechnungen(queryRechnungen(pVon, pBis), SORTIERFELDER))
		{
			if (exportiereRechnung(lRechnung))
			{
				lExportiert.add(lRechnung.getId());
			}
		}
		if (canExportZahlungen())
		{
			for (Zahlung lZahlung : queryZahlungen(pVon, pBis))
			{
				exportiereZahlung(lZahlung);
			}
		}
		personen.clear();
		personen.putAll(iAllePersonenkonten);
		exportierePersonenkonten();
		schreibeDatei(iNameOfExportFile, outputBuffer);
		iAnzahlRechnungen = lExportiert.size();
		speichereExportstatus(lExportiert);
		detectDoppeltVerwendeteDebitorenNummern(new ArrayList<Long>(iAllePersonenkonten.keySet()));
	}

	private boolean exportiereRechnung(Rechnung pRechnung) throws Exception
	{
		currentRechnung = pRechnung;
		currentEmpfaenger = pRechnung.getEmpfaenger();
		currentZahlung = null;
		personen.clear();
		ArrayList<RechnungsPosition> lPositionen = queryPositionen(pRechnung);
		boolean lOk = true;
		Long lBewohnerId = null;
		for (RechnungsPosition lPosition : lPositionen)
		{
			if (!lPosition.getBewohnerId().equals(lBewohnerId))
			{
				isNewBewohner = true;
				lBewohnerId = lPosition.getBewohnerId();
				iCurrentBewohnerPositionen = new ArrayList<RechnungsPosition>();
				for (RechnungsPosition lAndere : lPositionen)
				{
					if (lBewohnerId.equals(lAndere.getBewohnerId()))
					{
						iCurrentBewohnerPositionen.add(lAndere);
					}
				}
				Personenkonto lKonto = ermittlePersonenkonto(pRechnung, lPosition.getBewohner());
				if (lKonto == null)
				{
					addExportErrorMessage(resources.getString("exportErrorMessage.keineDebitorennummer").replace("<NR>", String.valueOf(pRechnung.getNummer()))
							.replace("<BEWOHNER>", String.valueOf(lPosition.getBewohner())));
					lOk = false;
					break;
				}
				currentDebitorNummer = lKonto.getKontonummer();
				personen.put(currentDebitorNummer, lKonto);
			}
			if (Boolean.TRUE.equals(lPosition.getIsInfoPosition()))
			{
				continue;
			}
			currentRechnungsPosition = lPosition;
			isNewRechnung = false;
			if (!schreibeCurrentRechnungsPosition())
			{
				lOk = false;
				break;
			}
			isNewBewohner = false;
		}
		if (lOk && canExportSteuerPositionen())
		{
			for (RechnungsSteuer lSteuer : queryRechnungsSteuern(pRechnung))
			{
				lOk = lOk && schreibeSteuerPosition(lSteuer);
			}
		}
		if (lOk && schreibeCurrentRechnung())
		{
			iAllePersonenkonten.putAll(personen);
		}
		else
		{
			lOk = false;
			loescheCurrentRechnung();
			addExportErrorMessage(resources.getString("exportErrorMessage.rechnungNichtExportiert").replace("<NR>", String.valueOf(pRechnung.getNummer())));
		}
		personen.clear();
		return lOk;
	}

	private void exportiereZahlung(Zahlung pZahlung) throws Exception
	{
		currentZahlung = pZahlung;
		currentRechnungsPosition = null;
		Bewohner lBewohner = (Bewohner) pZahlung.getValue(Zahlung.ZAHL_PERSCLIENT_ID);
		Rechnung lRechnung = (Rechnung) pZahlung.getValue(Zahlung.ZAHL_RECG_ID);
		if (lRechnung != null)
		{
			ArrayList<Rechnung> lGelesen = queryRechnungen(BusinessObjectUtil.getFormat().formatWhereLong(Rechnung.RECG_ID, lRechnung.getId()));
			lRechnung = lGelesen.isEmpty() ? null : lGelesen.get(0);
		}
		currentRechnung = lRechnung;
		currentEmpfaenger = lRechnung == null ? lBewohner : lRechnung.getEmpfaenger();
		Personenkonto lKonto = lRechnung == null ? ermittlePersonenkonto(lBewohner, lBewohner, null) : ermittlePersonenkonto(lRechnung, lBewohner);
		if (lKonto == null)
		{
			addExportErrorMessage(resources.getString("exportErrorMessage.zahlungOhneDebitor").replace("<BEWOHNER>", String.valueOf(lBewohner)));
			return;
		}
		currentDebitorNummer = lKonto.getKontonummer();
		try
		{
			schreibeCurrentZahlung();
			iAllePersonenkonten.put(currentDebitorNummer, lKonto);
		}
		catch (ExportException lEx)
		{
			addExportErrorMessage(lEx.getMessage());
		}
	}

	/**
	 * Das Personenkonto, auf das die Rechnung des Bewohners gebucht wird: die abweichende Debitorennummer der
	 * Beziehung des Bewohners zum Kostenträger, sonst die Nummer des Kostenträgers; bei einer natürlichen Person ihre
	 * eigene, sonst die des Bewohners (wie auf der Rechnung gedruckt).
	 * 
	 * @return null, wenn es keine Nummer gibt
	 */
	private Personenkonto ermittlePersonenkonto(Rechnung pRechnung, Bewohner pBewohner) throws Exception
	{
		Person lEmpfaenger = pRechnung.getEmpfaenger();
		if (lEmpfaenger instanceof Kostentraeger)
		{
			KostentraegerBeziehung lBeziehung = RechnungReport2.readKostentraegerBeziehung(pBewohner, lEmpfaenger, pRechnung.getKostentraegerArt(),
					DanFactory.getStammdatenQueryHandler(danConnection));
			Long lNummer = lBeziehung == null ? null : (Long) lBeziehung.getValue(KostentraegerBeziehung.CLKO_FIBU_KONTO_NR);
			if (lNummer != null)
			{
				return new Personenkonto(lEmpfaenger, lNummer, pBewohner.getId(), isNeu(lEmpfaenger), false, true);
			}
		}
		return ermittlePersonenkonto(lEmpfaenger, pBewohner, lEmpfaenger instanceof Kostentraeger ? ((Kostentraeger) lEmpfaenger).getFibuKontoNr() : null);
	}

	private Personenkonto ermittlePersonenkonto(Person pEmpfaenger, Bewohner pBewohner, Long pKostentraegerNummer)
	{
		Person lPerson = pEmpfaenger;
		Long lNummer = pKostentraegerNummer;
		if (!(pEmpfaenger instanceof Kostentraeger))
		{
			lNummer = pEmpfaenger instanceof NatuerlichePerson ? ((NatuerlichePerson) pEmpfaenger).getFibuKontoNr() : null;
			if (lNummer == null)
			{
				lPerson = pBewohner;
				lNummer = pBewohner.getFibuKontoNr();
			}
		}
		if (lNummer == null)
		{
			return null;
		}
		return new Personenkonto(lPerson, lNummer, pBewohner.getId(), isNeu(lPerson), !lPerson.equals(pEmpfaenger), false);
	}

	private static boolean isNeu(Person pPerson)
	{
		return !Person.EXPORT_STATUS_EXPORTIERT.equals(pPerson.getFibuExportStatus());
	}

	/**
	 * Speichert in einer Transaktion: die Rechnungen erhalten die Nummer der Übergabe, die Personen ihren Exportstatus,
	 * der Mandant das Datum der Übergabe.
	 */
	private void speichereExportstatus(final ArrayList<Long> pRechnungen) throws Exception
	{
		final DanDate lJetzt = Uhr.getTime();
		TransactionHandler.save(new Transaction()
		{
			@Override
			public Object save() throws Exception
			{
				DatabaseFormatter lFormat = BusinessObjectUtil.getFormat();
				for (Object lIds : lFormat.makeTokens(pRechnungen))
				{
					UpdateDefinition lUpdate = new UpdateDefinition(Rechnung.class);
					lUpdate.setValue(Rechnung.RECG_FIUE_ID, Long.valueOf(iDatum));
					lUpdate.setWhereClause(lFormat.formatWhereInLong(Rechnung.RECG_ID, (ArrayList) lIds, ""));
					lUpdate.executeUpdate(danConnection);
				}
				for (Person lPerson : exportiertePersonen.values())
				{
					UpdateDefinition lUpdate = new UpdateDefinition(Person.class);
					lUpdate.setValue("PERS_FIBU_EXP_KZ", lPerson.getFibuExportStatus());
					lUpdate.setValue("PERS_FIBU_TIMESTP", lPerson.getFibuTimestamp());
					lUpdate.setWhereClause(lFormat.formatWhereLong("PERS_ID", lPerson.getId()));
					lUpdate.executeUpdate(danConnection);
				}
				UpdateDefinition lUpdate = new UpdateDefinition(Mandant.class);
				lUpdate.setValue(Mandant.MAND_LAST_FIBU_EXPORT, lJetzt);
				lUpdate.setWhereClause(lFormat.formatWhereLong(Mandant.MAND_ID, mandant.getId()));
				lUpdate.executeUpdate(danConnection);
				return null;
			}

			@Override
			public void rollback() throws Exception
			{
			}
		});
		mandant.setValue(Mandant.MAND_LAST_FIBU_EXPORT, lJetzt);
	}

	// ---------------------------------------------------------------- Abfragen

	/**
	 * @return die noch nicht übergebenen Rechnungen des aktuellen Mandanten mit Rechnungsdatum im Zeitraum (mit Empfänger)
	 */
	public static ArrayList<Rechnung> queryRechnungen(DanDate pVon, DanDate pBis) throws Exception
	{
		DatabaseFormatter lFormat = BusinessObjectUtil.getFormat();
		return queryRechnungen(lFormat.formatWhereCurrentMandant(Rechnung.class) + " AND " + Rechnung.RECG_FIUE_ID + " IS NULL AND "
				+ lFormat.formatWhereDateTimeBetween(Rechnung.RECG_DATUM, pVon, pBis, false, true));
	}

	private static ArrayList<Rechnung> queryRechnungen(String pWhere) throws Exception
	{
		QueryDefinition lQuery = new QueryDefinition(Rechnung.class);
		lQuery.addJoinQuery(Rechnung.RECG_EMPFAENGER_ID, new QueryDefinition(Person.class));
		lQuery.setWhereClause(pWhere);
		lQuery.setOrderByClause(" ORDER BY " + Rechnung.RECG_NUMMER);
		return lQuery.executeQuery();
	}

	/** Die Positionen der Rechnung mit Bewohner, Leistung und Sachkonto, nach Bewohner geordnet */
	private static ArrayList<RechnungsPosition> queryPositionen(Rechnung pRechnung) throws Exception
	{
		QueryDefinition lLeistung = new QueryDefinition(Leistung.class);
		lLeistung.addJoinQuery(Leistung.LEIS_SAKO_ID, new QueryDefinition(Sachkonto.class));
		QueryDefinition lQuery = new QueryDefinition(RechnungsPosition.class);
		lQuery.addJoinQuery(RechnungsPosition.REPO_PERSCLIENT_ID, new QueryDefinition(Bewohner.class));
		lQuery.addJoinQuery(RechnungsPosition.REPO_LEIS_ID, lLeistung);
		lQuery.setWhereClause(BusinessObjectUtil.getFormat().formatWhereLong(RechnungsPosition.REPO_RECG_ID, pRechnung));
		lQuery.setOrderByClause(" ORDER BY " + RechnungsPosition.REPO_PERSCLIENT_ID + ", " + RechnungsPosition.REPO_SORTIER_NR + ", "
				+ RechnungsPosition.REPO_ID);
		return lQuery.executeQuery();
	}

	private static ArrayList<RechnungsSteuer> queryRechnungsSteuern(Rechnung pRechnung) throws Exception
	{
		QueryDefinition lQuery = new QueryDefinition(RechnungsSteuer.class);
		lQuery.setWhereClause(BusinessObjectUtil.getFormat().formatWhereLong(RechnungsSteuer.REST_RECG_ID, pRechnung));
		return lQuery.executeQuery();
	}

	/** Die Zahlungen der Bewohner des aktuellen Mandanten im Zeitraum (mit Bewohner) */
	private static ArrayList<Zahlung> queryZahlungen(DanDate pVon, DanDate pBis) throws Exception
	{
		DatabaseFormatter lFormat = BusinessObjectUtil.getFormat();
		QueryDefinition lQuery = new QueryDefinition(Zahlung.class);
		lQuery.addJoinQuery(Zahlung.ZAHL_PERSCLIENT_ID, new QueryDefinition(Bewohner.class));
		lQuery.setWhereClause(lFormat.formatWhereCurrentMandant(Zahlung.class) + " AND "
				+ lFormat.formatWhereDateTimeBetween(Zahlung.ZAHL_DATUM, pVon, pBis, false, true));
		lQuery.setOrderByClause(" ORDER BY " + Zahlung.ZAHL_DATUM + ", ZAHL_ID");
		return lQuery.executeQuery();
	}

	// ---------------------------------------------------------------- doppelt verwendete Debitorennummern

	/**
	 * Ermittelt die Debitorennummern der Rechnungen, die mehrfach (von mehreren Personen oder Beziehungen)
	 * verwendet werden ({@link #getVerwendeteFibuKonten()}).
	 */
	public void detectDoppeltVerwendeteDebitorenNummern(ArrayList pUebergabeObjekte, String pUebergabeTyp) throws Exception
	{
		ArrayList<Long> lNummern = new ArrayList<Long>();
		for (Object lObjekt : pUebergabeObjekte)
		{
			Rechnung lRechnung = (Rechnung) lObjekt;
			for (RechnungsPosition lPosition : queryPositionen(lRechnung))
			{
				Personenkonto lKonto = ermittlePersonenkonto(lRechnung, lPosition.getBewohner());
				if (lKonto != null && !lNummern.contains(lKonto.getKontonummer()))
				{
					lNummern.add(lKonto.getKontonummer());
				}
			}
		}
		detectDoppeltVerwendeteDebitorenNummern(lNummern);
	}

	private void detectDoppeltVerwendeteDebitorenNummern(ArrayList<Long> pNummern)
	{
		iVerwendeteFibuKonten.clear();
		for (Long lNummer : pNummern)
		{
			iVerwendeteFibuKonten.addAll(FibuInterfacesUtils.getDebitorenMehrfachVerwendet(lNummer));
		}
	}

	/** @return die mehrfach verwendeten Debitorennummern (FibuKonto) der letzten Übergabe bzw. Prüfung */
	public ArrayList getVerwendeteFibuKonten()
	{
		return iVerwendeteFibuKonten;
	}

	// ---------------------------------------------------------------- Bankverbindung

	/**
	 * Die Bankverbindung, von der für das Personenkonto abgebucht wird: die der Angehörigenbeziehung des Bewohners
	 * zum Empfänger, wenn sie eine IBAN hat, sonst die des Empfängers (ohne Empfänger die der Person des Kontos).
	 * 
	 * @param pPersonId die Person des Kontos
	 * @return null ohne IBAN
	 */
	protected static Bankverbindung getBankverbindung(Person pEmpfaenger, Long pPersonId, AbstractFibuInterface pFibu) throws Exception
	{
		Long lEmpfaengerId = pEmpfaenger == null ? pPersonId : pEmpfaenger.getId();
		Person lPerson = Person.getPersonMitBank(lEmpfaengerId);
		if (lPerson == null)
		{
			return null;
		}
		boolean lLastschrift = Boolean.TRUE.equals(lPerson.getLastschrifteinzugErlaubt());
		if (!lEmpfaengerId.equals(pPersonId))
		{
			AngehoerigenBeziehung lBeziehung = AngehoerigenBeziehung.getAngehoerigenBeziehungMitBank(pPersonId, lEmpfaengerId);
			if (lBeziehung != null && lBeziehung.getBankIban() != null)
			{
				return new Bankverbindung(lBeziehung.getBank(), lBeziehung.getBankIban(), lBeziehung.getKontoinhaber(), lBeziehung.getSepaMandatsReferenz(),
						lBeziehung.getSepaMandatsDatum(), lLastschrift);
			}
		}
		if (lPerson.getBankIban() == null)
		{
			if (lLastschrift)
			{
				pFibu.addExportErrorMessage(pFibu.resources.getString("exportErrorMessage.lastschriftOhneIban").replace("<PERSON>", String.valueOf(lPerson)));
			}
			return null;
		}
		Bank lBank = lPerson.getBankverbindung();
		return new Bankverbindung(lBank, lPerson.getBankIban(), lPerson.getKontoinhaber(), lPerson.getSepaMandatsReferenz(), lPerson.getSepaMandatsDatum(),
				lLastschrift);
	}

	// ---------------------------------------------------------------- Dateien

	/** Leert den Ordner der Übergabe (Exportordner/Exportname). */
	protected void emptyBaseDirectory() throws Exception
	{
		File[] lDateien = new File(iExportOrdner, EXPORT_NAME).listFiles();
		if (lDateien != null)
		{
			for (File lDatei : lDateien)
			{
				if (lDatei.isFile())
				{
					Files.delete(lDatei.toPath());
				}
			}
		}
	}

	/** @return der Ordner der Übergabe (Exportordner/Exportname), wenn nötig angelegt */
	protected File createFileAndDirectoryIfNecessary() throws Exception
	{
		File lPfad = new File(iExportOrdner, EXPORT_NAME);
		Files.createDirectories(lPfad.toPath());
		return lPfad;
	}

	/** @return Datum und Uhrzeit der Übergabe für Dateinamen (yyyyMMddHHmmss) */
	protected String createDatumFileName()
	{
		return iDatum;
	}

	protected void setNameOfExportFile(String pName)
	{
		iNameOfExportFile = pName;
	}

	protected void setNameOfPersKontoExportFile(String pName)
	{
		iNameOfPersKontoExportFile = pName;
	}

	public String getNameOfExportFile()
	{
		return iNameOfExportFile;
	}

	public String getNameOfPersKontoExportFile()
	{
		return iNameOfPersKontoExportFile;
	}

	private static void schreibeDatei(String pName, StringBuffer pInhalt) throws IOException
	{
		try (Writer lWriter = new OutputStreamWriter(Files.newOutputStream(new File(pName).toPath()), StandardCharsets.ISO_8859_1))
		{
			lWriter.write(pInhalt.toString());
		}
	}

	// ---------------------------------------------------------------- Meldungen und Stand für die Sätze

	public void addExportErrorMessage(String pMessage)
	{
		iExportErrorMessages.add(pMessage);
	}

	public ArrayList<String> getExportErrorMessages()
	{
		return iExportErrorMessages;
	}

	/** @return Anzahl der übergebenen Rechnungen der letzten Übergabe */
	public int getAnzahlExportierteRechnungen()
	{
		return iAnzahlRechnungen;
	}

	public Mandant getMandant()
	{
		return mandant;
	}

	public DanConnection getDanConnection()
	{
		return danConnection;
	}

	public Rechnung getCurrentRechnung()
	{
		return currentRechnung;
	}

	public RechnungsPosition getCurrentRechnungsPosition()
	{
		return currentRechnungsPosition;
	}

	/** @return die Positionen des Bewohners der aktuellen Position in der aktuellen Rechnung */
	public ArrayList<RechnungsPosition> getCurrentBewohnerPositionen()
	{
		return iCurrentBewohnerPositionen;
	}

	public Zahlung getCurrentZahlung()
	{
		return currentZahlung;
	}

	public Person getCurrentEmpfaenger()
	{
		return currentEmpfaenger;
	}

	public Long getCurrentDebitorNummer()
	{
		return currentDebitorNummer;
	}

	/** Versicherungsnummern je Bewohner, Empfänger und Kostenträgerart (für die Buchungstexte) */
	public HashMap<String, String> getVersicherungsNrMap()
	{
		return iVersicherungsNrMap;
	}

	public FibuQueryCache getFibuQueryCache()
	{
		return iQueryCache;
	}

	public ResourceBundle getResources()
	{
		return resources;
	}
}
