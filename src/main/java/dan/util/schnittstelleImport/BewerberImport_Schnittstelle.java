/*
 * Imports applicant rows from a UTF-8 file into the care master data. Each row is placed under the
 * Mandant whose name starts with the row's location number. It then becomes a saved Bewohner
 * flagged as applicant, and a fixed list of detail importers registers related objects through
 * addBO: care grade, admission history, document deadlines, insurance and aid relations, doctor,
 * social welfare, furniture, guardians, emergency contact and short-term budget. iMandantList is
 * loaded in doWork before any row is read. Per-row fields carry values between importers:
 * iAufnahmeDatum is set by BewerberWunschAufnahme and read by later entries, and iKrankenkasse is
 * set by BewerberKasseBeziehungen and read by BewerberBeihilfeKasseBeziehung. Input bytes first
 * pass through PreParseInput, which drops a zero byte that directly follows a double quote.
 */
package dan.util.schnittstelleImport;

import dan.database.DanPersistentEnum;
import dan.database.implementation.DatabaseFormatter;
import dan.database.metaData.TableDescription;
import dan.exceptionHandling.DanWrappedRunTimeException;
import dan.exceptionHandling.database.DanFieldValidationException;
import dan.shared.DanProgram;
import dan.stammdaten.businessObjects.AngehoerigenBeziehung;
import dan.stammdaten.businessObjects.Angehoeriger;
import dan.stammdaten.businessObjects.Anrede;
import dan.stammdaten.businessObjects.Antrag;
import dan.stammdaten.businessObjects.Antragsart;
import dan.stammdaten.businessObjects.Arzt;
import dan.stammdaten.businessObjects.ArztBeziehung;
import dan.stammdaten.businessObjects.Aufenthaltsort;
import dan.stammdaten.businessObjects.Aufnahmegrund;
import dan.stammdaten.businessObjects.Aufnahmehistorie;
import dan.stammdaten.businessObjects.Betreuer;
import dan.stammdaten.businessObjects.BetreuerBeziehung;
import dan.stammdaten.businessObjects.Betreuungsaufgabe;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.BewohnerBudget;
import dan.stammdaten.businessObjects.Bezugsperson;
import dan.stammdaten.businessObjects.Budget;
import dan.stammdaten.businessObjects.BudgetAnspruch;
import dan.stammdaten.businessObjects.BudgetPosition;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.Dokumentenart;
import dan.stammdaten.businessObjects.Eigentum;
import dan.stammdaten.businessObjects.ErteilteBetreuungsaufgabe;
import dan.stammdaten.businessObjects.Familienstand;
import dan.stammdaten.businessObjects.Frist;
import dan.stammdaten.businessObjects.Konfession;
import dan.stammdaten.businessObjects.Krankenkasse;
import dan.stammdaten.businessObjects.KrankenkassenBeziehung;
import dan.stammdaten.businessObjects.Mandant;
import dan.stammdaten.businessObjects.Person;
import dan.stammdaten.businessObjects.Pflegeart;
import dan.stammdaten.businessObjects.Pflegekasse;
import dan.stammdaten.businessObjects.PflegekassenBeziehung;
import dan.stammdaten.businessObjects.Pflegestufe;
import dan.stammdaten.businessObjects.Pflegestufenhistorie;
import dan.stammdaten.businessObjects.Sozialamt;
import dan.stammdaten.businessObjects.SozialamtBeziehung;
import dan.stammdaten.businessObjects.Staat;
import dan.stammdaten.businessObjects.TransactionHandler;
import dan.stammdaten.businessObjects.Verwandtschaftsgrad;
import dan.stammdaten.businessObjects.Vollmacht;
import dan.stammdaten.businessObjects.util.AntragsTyp;
import dan.stammdaten.businessObjects.util.AntragsartTyp;
import dan.util.DanDate;
import dan.util.DanUtil;
import dan.util.Geschlecht;
import dan.util.Money;
import dan.util.Personentyp;
import dan.util.Prozentsatz;
import dan.util.WaehrungInterface;
import dan.util.logging.DanLogger;
import dan.util.schnittstelle.SchnittstelleUtil;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.stream.Collectors;

/**
 * Every protected Spalte field below holds the column key that getValue is called with. The row
 * readers read these fields when each row is processed, except SONSTIGE_LIST, which copies three
 * of them once at construction.
 */
public class BewerberImport_Schnittstelle extends ImportAbstract_Schnittstelle
{
  /**
   * The value is matched as a name prefix against iMandantList in setMandant; a row without it is
   * rejected before anything is created.
   */
  protected Spalte STANDORT_NUMMER = new Spalte("standort-nummer");

  /**
   * Its text is mapped to an existing Aufnahmegrund by label, or a new Aufnahmegrund with that
   * label is created.
   */
  protected Spalte AUFNAHME_AUFNAHMEGRUND = new Spalte("herkunft-kontakt");
  /**
   * Parsed with Long.valueOf in BewerberPflegegrad, so a non-numeric cell makes doImport throw
   * NumberFormatException rather than record a mapping error.
   */
  protected Spalte PFLEGEGRAD_NR = new Spalte("Pflegegrad");
  /**
   * A Pflegeart is required before any admission history is created; without it, iAufnahmeDatum
   * stays null for the rest of the row.
   */
  protected Spalte AUFNAHME_PFLEGEART = new Spalte("Pflegeart");
  /**
   * This and the other two BEWERBER_SONSTIGES columns are joined, with a blank line between them,
   * into the applicant's Bemerkung.
   */
  protected Spalte BEWERBER_SONSTIGES_1 = new Spalte("Zimmer");
  protected Spalte BEWERBER_ANREDE = new Spalte("Anrede");
  protected Spalte BEWERBER_GESCHLECHT = new Spalte("Geschlecht");
  protected Spalte BEWERBER_VORNAME = new Spalte("Vorname");
  protected Spalte BEWERBER_NACHNAME = new Spalte("Nachname");
  protected Spalte BEWERBER_TELEFON = new Spalte("Telefon");
  protected Spalte BEWERBER_EMAIL = new Spalte("E-Mail");
  protected Spalte BEWERBER_STRASSE = new Spalte("strasse-nr");
  protected Spalte BEWERBER_PLZ = new Spalte("PLZ");
  protected Spalte BEWERBER_ORT = new Spalte("Ort");
  protected Spalte BEWERBER_SONSTIGES_2 = new Spalte("Sonstiges");

  /**
   * The DOKUMENT_ columns hold free text that becomes the remark of a Frist, unless the text is
   * one of the DOKUMENT_IGNORE_LIST answers.
   */
  protected Spalte DOKUMENT_PERSONALAUSWEIS = new Spalte("Personalausweis");
  /**
   * The admission date; it becomes the history's GueltigVon and iAufnahmeDatum, which the social
   * welfare and furniture importers reuse.
   */
  protected Spalte AUFNAHME_GUELTIG_VON = new Spalte("datum-aufnahme");
  protected Spalte BEWERBER_GEBURTSDATUM = new Spalte("Geburtsdatum");
  protected Spalte BEWERBER_FAMILIENSTAND = new Spalte("Familienstand");
  protected Spalte BEWERBER_NATIONALITAET = new Spalte("staatsangehoerigkeit");
  protected Spalte BEWERBER_KONFESSION = new Spalte("Konfession");
  protected Spalte DOKUMENT_BEHINDERTENAUSWEIS = new Spalte("Behindertenausweis");
  /**
   * A value of "privat", in any case, selects KASSE_PKV as the fund name; any other non-empty
   * value selects KASSE_GKV.
   */
  protected Spalte KASSE_VERSICHERUNG = new Spalte("Versicherung");
  protected Spalte KASSE_GKV = new Spalte("krankenkasse-gkv");
  protected Spalte KASSE_PKV = new Spalte("krankenkasse-pkv");
  protected Spalte KASSEBEIHILFE_NAME = new Spalte("name-kasse-beihilfe");
  protected Spalte KASSE_VERSICHERTENNUMMER = new Spalte("Versichertennummer");
  protected Spalte KASSE_VERSICHERTEKARTE = new Spalte("Versichertenkarte");
  protected Spalte BANK_LASTSCHRIFTEINZUG = new Spalte("liegt-eine-einzugsermaechtigung-vor-z-b-sepa-last");
  protected Spalte BANK_KONTOINHABER = new Spalte("name-des-kunden-zahler");
  protected Spalte BANK_IBAN = new Spalte("iban-zahler");
  /**
   * Only a TRUE value here makes BewerberBeihilfeKasseBeziehung look up KASSEBEIHILFE_NAME;
   * KASSEBEIHILFE_FAKTOR becomes the aid percentage.
   */
  protected Spalte KASSEBEIHILFE_BEIHILFE = new Spalte("Beihilfeberechtigung");
  protected Spalte KASSEBEIHILFE_FAKTOR = new Spalte("faktor-beihilfeberechtigung");
  protected Spalte DOKUMENT_RENTENBESCHEID = new Spalte("Rentenbescheid");
  protected Spalte BEWERBER_SONSTIGES_3 = new Spalte("rentenueberleitung");
  protected Spalte DOKUMENT_PFLEGEWOHNGELD = new Spalte("Pflegewohngeld");

  /**
   * The doctor is found by text containment against all ARZT persons: ARZT_NAME must contain first
   * and last name, and ARZT_ANSCHRIFT must contain street, postcode and town.
   */
  protected Spalte ARZT_HAUSARZT = new Spalte("Hausarzt");
  protected Spalte ARZT_NAME = new Spalte("name-hausarzt");
  protected Spalte ARZT_ANSCHRIFT = new Spalte("anschrift-hausarzt");
  /**
   * A relation is created only when SOZIALHILFE_AKTIV is TRUE and SOZIALHILFE_NAME is non-empty;
   * SOZIALHILFE_ANTRAG additionally adds a first application.
   */
  protected Spalte SOZIALHILFE_AKTIV = new Spalte("Sozialhilfe");
  protected Spalte SOZIALHILFE_ANTRAG = new Spalte("Sozialhilfe-Antrag");
  protected Spalte SOZIALHILFE_NAME = new Spalte("Sozialamt");
  protected Spalte SOZIALHILFE_AKTENZEICHEN = new Spalte("aktenzeichen-sozialamt");

  /**
   * A TRUE flag links a previous KZP/VHP stay as the admission's origin. The _TYP column ("KZP" or
   * "VHP") selects the budget name in BewerberBudgetKurzzeitpflegeKzpKzh. The _AUSZUG date becomes
   * GueltigBis.
   */
  protected Spalte AUFNAHME_VORHERIGEAUFENTHALT2 = new Spalte("vorherige-kzp-vhp");
  protected Spalte AUFNAHME_VORHERIGEAUFENTHALT2_TYP = new Spalte("typ-kzp-vhp");
  protected Spalte AUFNAHME_VORHERIGEAUFENTHALT2_AUSZUG = new Spalte("wann-ist-der-geplante-auszug-kzp-vhp");
  /**
   * Days and euros already used; both are stored negated on a BudgetPosition for the current
   * calendar year.
   */
  protected Spalte BUDGET_TAGEANSPRUCH = new Spalte("wie-viele-tage-wurden-bereits-in-anspruch-genommen");
  protected Spalte BUDGET_AUSGABE = new Spalte("wie-viel-eur-wurde-dafuer-ausgegeben");
  /**
   * Read as a whole number of months and stored together with the admission date as the prior
   * full-time stay.
   */
  protected Spalte AUFNAHME_43VORAUFENTHALTSDAUER = new Spalte("Voraufenthaltsdauer");
  protected Spalte EIGENTUM_MOEBEL = new Spalte("werden-eigene-moebel-mitgebracht");
  /**
   * Only "Betreuer" or "Bevollmächtigter", compared case-insensitively, create a contact person;
   * any other value skips all BEZUGSPERSON_ columns.
   */
  protected Spalte BEZUGSPERSON_TYP = new Spalte("gibt-es-einen-gesetzl-betreuer-oder-bevollmaecht");
  protected Spalte BEZUGSPERSON_ANREDE = new Spalte("anrede-b");
  protected Spalte BEZUGSPERSON_NAME = new Spalte("name-b");
  protected Spalte BEZUGSPERSON_VORNAME = new Spalte("vorname-b");
  protected Spalte BEZUGSPERSON_STRASSE = new Spalte("strasse-nr-b");
  protected Spalte BEZUGSPERSON_PLZ = new Spalte("plz-b");
  protected Spalte BEZUGSPERSON_ORT = new Spalte("ort-b");
  protected Spalte BEZUGSPERSON_TEL = new Spalte("telefon-b");
  protected Spalte BEZUGSPERSON_MOBIL = new Spalte("mobil-b");
  protected Spalte BEZUGSPERSON_EMAIL = new Spalte("e-mail-b");
  protected Spalte BEZUGSPERSON_VOLLMACHT_BEZEICHNUNG = new Spalte("inhalt-der-urkunden-vollmachten");
  protected Spalte BEZUGSPERSON_VOLLMACHT_BEMERKUNG = new Spalte("erlaeuterung-inhalt-urkunden-vollmachten");
  /**
   * Only a TRUE value imports the NOTFALLKONTAKT_ columns, as an Angehoeriger with a relation to
   * the applicant.
   */
  protected Spalte NOTFALLKONTAKT_AKTIV = new Spalte("ist-der-notfallkontakt-der-o-g-interessent-date");
  protected Spalte NOTFALLKONTAKT_ANREDE = new Spalte("anrede-notfallkontakt");
  protected Spalte NOTFALLKONTAKT_NAME = new Spalte("name-notfallkontakt");
  protected Spalte NOTFALLKONTAKT_VORNAME = new Spalte("vorname-notfallkontakt");
  protected Spalte NOTFALLKONTAKT_STRASSE = new Spalte("strasse-nr-notfallkontakt");
  protected Spalte NOTFALLKONTAKT_PLZ = new Spalte("plz-notfallkontakt");
  protected Spalte NOTFALLKONTAKT_ORT = new Spalte("ort-notfallkontakt");
  protected Spalte NOTFALLKONTAKT_TEL = new Spalte("telefon-notfallkontakt");
  protected Spalte NOTFALLKONTAKT_VERBINDUNG = new Spalte("persoenliche-verbindung-zum-pflegenden-notfallkonta");
  protected Spalte NOTFALLKONTAKT_BEMERKUNG = new Spalte("details-persoenliche-verbindung-zum-pflegenden");

  /**
   * Field initializers run in declaration order, so this array must stay below the three fields it
   * copies. Reassigning those fields later does not change what readBewerber joins.
   */
  private Spalte[] SONSTIGE_LIST = {BEWERBER_SONSTIGES_1, BEWERBER_SONSTIGES_2, BEWERBER_SONSTIGES_3};
  /**
   * Matched after trimming and ignoring case by isDokumentToIgnore. A document or furniture cell
   * holding one of these answers produces no object.
   */
  private String[] DOKUMENT_IGNORE_LIST = {"Erfolgt sp\u00e4ter", "Dokument liegt nicht vor", "Nein", "Nein (nicht ben\u00f6tigt)"};

  /**
   * Entry point: hands a new importer instance to SchnittstelleUtil, which drives the run.
   */
  public static void main(String[] args)
  {
    SchnittstelleUtil.startUtilityTouchPflege(new BewerberImport_Schnittstelle());
  }

  /**
   * Supplies the reader whose line reader implements the row logic below; pFehlerList is passed
   * through unchanged.
   */
  @Override
  protected ImportFileReader buildFileReader(String pFileName, ArrayList<String> pFehlerList)
  {
    return new BewerberFileReader(pFileName, pFehlerList);
  }

  /**
   * Every input file is decoded as UTF-8, whatever its name.
   */
  @Override
  protected Charset getCharsetForFile(final String pFilename)
  {
    return StandardCharsets.UTF_8;
  }
  
  /**
   * The base pre-parser runs first and its output is wrapped, so the zero-byte filter sees the
   * bytes after the base pre-parsing.
   */
  @Override
  protected InputStream buildPreParser(final InputStream pInput)
  {
    return new PreParseInput(super.buildPreParser(pInput));
  }
  
  // Skips a 0 byte that directly follows a quote character
  private class PreParseInput extends InputStream
  {
    /**
     * The stream being filtered; it is read one byte at a time.
     */
    private InputStream iInput;
    /**
     * True while iNext holds a byte read ahead after a quote that has not yet been returned.
     */
    private boolean iNextRead;
    private int iNext;

    public PreParseInput(final InputStream pInput)
    {
      this.iInput = pInput;
    }
    
    /**
     * Returns a held look-ahead byte first. Otherwise it reads one byte and, on a quote, reads one
     * more. Trace: bytes '"', 0, 'a' give '"' and then 'a', with the zero dropped. Bytes '"', 'b'
     * give '"', with 'b' held and returned by the next call. InputStream's bulk read methods are
     * built on this method, so they filter too.
     */
    @Override
    public int read() throws IOException
    {
      if(this.iNextRead)
      {
        this.iNextRead = false;
        return this.iNext;
      }
      int lRead = this.iInput.read();
        
      // End of stream (-1) casts to a byte that is not '"', so it is returned without a
      // look-ahead.
      final byte lByte = (byte)lRead;
      if(lByte == '\"')
      {
        // The look-ahead can itself be -1 at end of stream; it is then held and returned as -1 by
        // the next call.
        this.iNext = this.iInput.read();
        if(this.iNext == 0)
        {
          return lRead;
        }
        this.iNextRead = true;
      }
      return lRead;
    }
  };

  /**
   * Loaded once per run in doWork and read by every row's setMandant.
   */
  private ArrayList<Mandant> iMandantList;
  private List<String> iKopf;

  /**
   * The Mandant list must be loaded before super.doWork, because setMandant filters iMandantList
   * for each row.
   */
  @Override
  public void doWork() throws Exception
  {
    this.iMandantList = SchnittstelleUtil.queryMandantList();
    super.doWork();
  }

  /**
   * Only replaces the line-reader factory, so that each row's fields are handled by
   * BewerberLineReader.
   */
  protected class BewerberFileReader extends ImportFileReader
  {
    public BewerberFileReader(final String pFileName, final ArrayList<String> pFehlerList)
    {
      super(pFileName, pFehlerList);
    }

    @Override
    protected ImportLineReader buildLineReader(final List<String> pFields)
    {
      return new BewerberLineReader(pFields);
    }

    /**
     * Holds the state of a single row. The fields are written by readLineDetail and some detail
     * importers and read by others.
     */
    protected class BewerberLineReader extends ImportLineReader
    {
      /**
       * The Mandant chosen in setMandant, also set as current on iDanConnection.
       */
      private Mandant iMandant;
      /**
       * The applicant saved in readLineDetail; every object created by the detail importers refers
       * to it.
       */
      private Bewohner iBewerber;
      /**
       * Null until BewerberWunschAufnahme finds a Pflegeart and an admission date. While null,
       * BewerberSozialhilfe dates an application today and BewerberEigentumMoebel reports an
       * error.
       */
      private DanDate  iAufnahmeDatum;
      /**
       * Rebuilt by BewerberWunschAufnahme; only that importer registers it.
       */
      private Aufnahmehistorie iAufnahmehistorie;
      /**
       * Set from the fund lookup in BewerberKasseBeziehungen, null when not found.
       * BewerberBeihilfeKasseBeziehung uses it to reject the same fund as aid fund.
       */
      private Krankenkasse     iKrankenkasse;

      public BewerberLineReader(final List<String> pFields)
      {
        super(pFields);
      }

      /**
       * Runs three steps: choose the Mandant, build and save the applicant, then run the detail
       * importers. If the Mandant or the applicant is rejected, the row ends without saving
       * anything.
       */
      @Override
      protected void readLineDetail() throws Exception
      {
        if(setMandant() == false)
        {
          return;
        }

        this.iBewerber = readBewerber();
        if(this.iBewerber == null)
        {
          return;
        }
        // The applicant is saved before the detail list is built. The detail objects then refer to
        // a stored record, and queries keyed on iBewerber, such as the BewohnerBudget lookup, run
        // after the save.
        try
        {
          TransactionHandler.save(this.iBewerber);
        }
        catch(final DanFieldValidationException pEx)
        {
          // Only field validation failures are caught; the column name is added to the message,
          // which is logged and rethrown as a plain Exception.
          final String lMessage = pEx.getMessage() + " (" + pEx.getColumnName() + ")";
          DanLogger.getLogger().error(lMessage, pEx);
          throw new Exception(lMessage);
        }

        // The list holds suppliers, so the importer objects are created by readLineDetailData and
        // not here. Entries that read iAufnahmeDatum or iKrankenkasse come after the entries that
        // set them.
        final ArrayList<Supplier<ReadImportDetailData>> lDetailImportList = new ArrayList<>();
        lDetailImportList.add(() -> new BewerberPflegegrad());
        lDetailImportList.add(() -> new BewerberWunschAufnahme());
        lDetailImportList.add(() -> new BewerberPersonalausweis());
        lDetailImportList.add(() -> new BewerberBehindertenausweis());
        lDetailImportList.add(() -> new BewerberKasseBeziehungen());
        lDetailImportList.add(() -> new BewerberBeihilfeKasseBeziehung());
        lDetailImportList.add(() -> new BewerberRentenbescheid());
        lDetailImportList.add(() -> new BewerberPflegewohngeld());
        lDetailImportList.add(() -> new BewerberHausarzt());

        lDetailImportList.add(() -> new BewerberSozialhilfe());
        lDetailImportList.add(() -> new BewerberEigentumMoebel());
        lDetailImportList.add(() -> new BewerberBetreuerBevollmaechtigte());
        lDetailImportList.add(() -> new BewerberNotfallkontakt());
        lDetailImportList.add(() -> new BewerberBudgetKurzzeitpflegeKzpKzh());

        readLineDetailData(lDetailImportList);
      }

      /**
       * Returns false, after adding an error, unless exactly one Mandant name starts with the
       * location number. Example: "12" matches both "12 North" and "123 South", so the row is
       * rejected as ambiguous. On success the Mandant also becomes current on iDanConnection.
       */
      private boolean setMandant() throws Exception
      {
        String lProfitCenterNr = getValue(STANDORT_NUMMER);
        if(DanUtil.isEmpty(lProfitCenterNr))
        {
          // The value is empty at this point, so the message ends with it as read.
          addFehler("Keine Standort-Nummer gefunden: " + lProfitCenterNr);
          return false;
        }
        // The prefix test is case-sensitive and has no separator, which is how one short number
        // can match several Mandanten.
        final ArrayList<Mandant> lMandanten = iMandantList.stream().filter(pMandant ->
        {
          return pMandant.getBezeichnung().startsWith(lProfitCenterNr);
        }).collect(Collectors.toCollection(ArrayList::new));
        if(DanUtil.isEmpty(lMandanten))
        {
          addFehler("Keine Mandant gefunden f\u00fcr Standort-Nummer: " + lProfitCenterNr);
          return false;
        }
        if(lMandanten.size() > 1)
        {
          addFehler("Mehrere Mandanten gefunden f\u00fcr Standort-Nummer: " + lProfitCenterNr);
          return false;
        }
        this.iMandant = lMandanten.get(0);
        iDanConnection.setCurrentMandant(this.iMandant);
        return true;
      }

      /**
       * Builds the applicant without saving it, with type BEWOHNER, the Bewohner flag false and
       * the Bewerber flag true. It returns null after adding an error when the last name is null
       * or the sex cannot be mapped.
       */
      private Bewohner readBewerber() throws Exception
      {
        Bewohner lBewerber = new Bewohner();
        lBewerber.setPersonentyp(Personentyp.BEWOHNER);
        lBewerber.setBewohner(false);
        lBewerber.setBewerber(true);

        lBewerber.setVorname(getValue(BEWERBER_VORNAME));
        lBewerber.setNachname(getValue(BEWERBER_NACHNAME));
        if(lBewerber.getNachname() == null)
        {
          addFehlerFeldFehlt("Bewerber", BEWERBER_NACHNAME);
          return null;
        }
        // getValueGeschlecht yields null for anything but the two known words, so any other value
        // rejects the whole row.
        lBewerber.setGeschlecht(getValueGeschlecht(BEWERBER_GESCHLECHT));
        if(lBewerber.getGeschlecht() == null)
        {
          addFehlerFeldFehlt("Bewerber", BEWERBER_GESCHLECHT);
          return null;
        }

        lBewerber.setTelefonPrivat(getValue(BEWERBER_TELEFON));
        lBewerber.setEmail(getValue(BEWERBER_EMAIL));
        lBewerber.setStrasse(getValue(BEWERBER_STRASSE));
        lBewerber.setPostleitzahl(getValue(BEWERBER_PLZ));
        lBewerber.setOrt(getValue(BEWERBER_ORT));

        lBewerber.setGeburtsdatum(getValueDanDate(BEWERBER_GEBURTSDATUM));

        // Collects the three free-text columns, including empty ones, for DanUtil.append to join
        // with blank lines.
        final ArrayList<String> lValueList = new ArrayList<>();
        for(Spalte lSpalte : SONSTIGE_LIST)
        {
          lValueList.add(getValue(lSpalte));
        }
        lBewerber.setBemerkung(DanUtil.append("\n\n", lValueList));

        lBewerber.setKontoinhaber(getValue(BANK_KONTOINHABER));
        lBewerber.setBankIban(getValue(BANK_IBAN));

        // Each doMapping call gets the column, the lookup class, that class's label column, the
        // target object and the target's foreign-key column.
        this.doMapping(BEWERBER_ANREDE, Anrede.class, "ANRE_BEZEICHNUNG", lBewerber, "PERS_ANRE_ID");
        this.doMapping(BEWERBER_FAMILIENSTAND, Familienstand.class, "FAMI_BEZEICHNUNG", lBewerber, "PERS_FAMI_ID");
        this.doMapping(BEWERBER_NATIONALITAET, Staat.class, "STAA_NAME", lBewerber, "NATIONALITAET_ID");
        this.doMapping(BEWERBER_KONFESSION, Konfession.class, "KONF_BEZEICHNUNG", lBewerber, "PERS_KONF_ID");

        return lBewerber;
      }

      /**
       * Looks up the Pflegestufe whose PFST_GRAD equals the number in the cell. The history entry
       * is valid from the first day of the current month; an empty cell adds nothing.
       */
      private class BewerberPflegegrad extends ReadImportDetailDataBOList
      {
        @Override
        public void doImport() throws Exception
        {
          Spalte lSpalte = PFLEGEGRAD_NR;
          String lValue = getValue(lSpalte);
          if(!DanUtil.isEmpty(lValue))
          {
            String lWhere = iDanConnection.getDatabaseFormatter().formatWhereLong("PFST_GRAD", Long.valueOf(lValue));
            final Pflegestufe lBO = query(Pflegestufe.class, lWhere);
            if(lBO != null)
            {
              final Pflegestufenhistorie lPflegestufenhistorie = new Pflegestufenhistorie();
              lPflegestufenhistorie.setBewohner(iBewerber);
              lPflegestufenhistorie.setPflegestufe(lBO);
              // getDayOfMonth(1) on the current time; a run on any day of a month dates the entry
              // to the 1st of that month.
              lPflegestufenhistorie.setGueltigVon(DanProgram.getActivatedProgram().getUhrHandler().getTime().getDayOfMonth(1));
              addBO(lPflegestufenhistorie);
            }
            else
            {
              addFehlerMappingNichtGefunden(Pflegestufe.class, lSpalte, lValue);
            }
          }
        }
      }

      /**
       * Creates the applicant's admission history. It needs both a mapped Pflegeart and an
       * admission date; if either is missing it returns before addBO, so no history is stored for
       * the row.
       */
      private class BewerberWunschAufnahme extends ReadImportDetailDataBOList
      {
        @Override
        public void doImport() throws Exception
        {
          // Assigned before any check, so an early return leaves an unregistered object in the
          // field.
          iAufnahmehistorie = new Aufnahmehistorie();
          doMapping(AUFNAHME_PFLEGEART, Pflegeart.class, "PFLA_BEZEICHNUNG", iAufnahmehistorie, "AUHI_PFLA_ID");
          if(iAufnahmehistorie.getPflegeart() == null)
          {
            return;
          }
          iAufnahmehistorie.setBewohner(iBewerber);
          iAufnahmehistorie.setValue("AUHI_BEWERBER_KZ", true);
          iAufnahmehistorie.setGueltigVon(getValueDanDate(AUFNAHME_GUELTIG_VON));
          // Copied before the null check, so a missing date leaves iAufnahmeDatum null for the
          // later importers.
          iAufnahmeDatum = iAufnahmehistorie.getGueltigVon();
          if(iAufnahmeDatum == null)
          {
            addFehler("Es ist eine Pflegeart ohne \"" + AUFNAHME_GUELTIG_VON + "\" eingegeben.");
            return;
          }

          final Pflegeart lPflegeart = iAufnahmehistorie.getPflegeart();
          // Short-term and respite types get a maximum day count, a zero euro amount in the house
          // currency and zero used days.
          if(lPflegeart != null && lPflegeart.isKurzzeitOderVerhinderung())
          {
            // Only a type whose name contains "kurz" and whose maximum is exactly 28 days is
            // widened to 56 (8 * 7). Example: "Kurzzeitpflege" with 28 gives 56. The same type
            // with 42, or "Verhinderungspflege" with 28, keeps its own maximum, which may also be
            // null.
            if(!lPflegeart.getBezeichnung().toLowerCase().contains("kurz") || lPflegeart.getMaxTage() == null || 28 != lPflegeart.getMaxTage().longValue()) // Kurzzeitpflege mit 4 Wochen -> max 8 Wochen
            {
              iAufnahmehistorie.setValue("AUHI_MAX_TAGE_KURZZEIT", lPflegeart.getMaxTage());
            }
            else
            {
              iAufnahmehistorie.setValue("AUHI_MAX_TAGE_KURZZEIT", 8 * 7L);
            }
            final WaehrungInterface lHauswaehrung = iDanConnection.getHauswaehrung();
            iAufnahmehistorie.setValue("AUHI_KURZ_MONEY", new Money(new BigDecimal(0), lHauswaehrung));
            iAufnahmehistorie.setValue("AUHI_WAEH_ID", lHauswaehrung);
            iAufnahmehistorie.setValue("AUHI_KURZ_TAGE", 0L);
          }

          // The admission reason is mapped by label; when no label matches, the lambda builds a
          // new Aufnahmegrund named after the cell text.
          doMappingOderNeuAnlegen(AUFNAHME_AUFNAHMEGRUND, Aufnahmegrund.class, "AUGR_BEZEICHNUNG", pValue ->
          {
            final Aufnahmegrund lAufnahme = new Aufnahmegrund();
            lAufnahme.setBezeichnung(pValue);
            return lAufnahme;
          }, iAufnahmehistorie, "AUHI_AUGR_ID");

          // Only a TRUE flag counts; a null or FALSE cell leaves the origin unset.
          boolean lKzpVhp = Boolean.TRUE.equals(getValueBoolean(AUFNAHME_VORHERIGEAUFENTHALT2));
          if(iAufnahmehistorie.getHerkunft() == null && lKzpVhp)
          {
            // Uses the String overload with a fixed text instead of a column. A Person matched by
            // PERS_NACHNAME becomes the origin; otherwise an Aufenthaltsort with that name is
            // built.
            doMappingOderNeuAnlegen("KZP/VHP", Person.class, "PERS_NACHNAME", pName ->
            {
              final Aufenthaltsort lVorherigeAufenthalt = new Aufenthaltsort();
              lVorherigeAufenthalt.setPersonentyp(Personentyp.AUFENTHALTSORT);
              lVorherigeAufenthalt.setNachname(pName);
              return lVorherigeAufenthalt;
            }, iAufnahmehistorie, "AUHI_HERKUNFT_ID");
            // The planned move-out date ends the history only when it is given; otherwise
            // GueltigBis stays as it was.
            DanDate lGueltigBis = getValueDanDate(AUFNAHME_VORHERIGEAUFENTHALT2_AUSZUG);
            if(lGueltigBis != null)
            {
              iAufnahmehistorie.setGueltigBis(lGueltigBis);
            } 
          }

          // The prior stay is stored as months plus the admission date it is counted back from.
          final Long lMonate = getValueLong(AUFNAHME_43VORAUFENTHALTSDAUER);
          if(lMonate != null)
          {
            iAufnahmehistorie.setValue("AUHI_VOLLSTAT_BISHER_MONATE", lMonate);
            iAufnahmehistorie.setValue("AUHI_VOLLSTAT_BISHER_DATUM", iAufnahmeDatum);
          }

          addBO(iAufnahmehistorie);
        }
      }

      /**
       * addDokument yields zero, one or two objects (a new Dokumentenart and a Frist); each is
       * registered.
       */
      private class BewerberPersonalausweis extends ReadImportDetailDataBOList
      {
        @Override
        public void doImport() throws Exception
        {
          addDokument("Ausweis", getValue(DOKUMENT_PERSONALAUSWEIS)).stream().forEach(pBO ->
          {
            addBO(pBO);
          });
        }
      }

      /**
       * Records days and euros already spent from this year's short-term or respite budget as one
       * negative BudgetPosition.
       */
      private class BewerberBudgetKurzzeitpflegeKzpKzh extends ReadImportDetailDataBOList
      {
        @Override
        public void doImport() throws Exception
        {
          final String lTyp = getValue(AUFNAHME_VORHERIGEAUFENTHALT2_TYP);
          final String lBudgetBezeichnung;
          // Only the types "KZP" and "VHP" select a budget; any other or empty type skips the
          // budget entirely.
          if("KZP".equalsIgnoreCase(lTyp))
          {
            lBudgetBezeichnung = "Kurzzeitpflege";
          }
          else if("VHP".equalsIgnoreCase(lTyp))
          {
            lBudgetBezeichnung = "Verhinderungspflege";
          }
          else
          {
            return;
          }

          final Long lAnspruchTage = getValueLong(BUDGET_TAGEANSPRUCH);
          final Money lAnspruchEuro = getValueMoney(BUDGET_AUSGABE);
          // At least one amount must be given; a missing one is stored as null rather than zero.
          if(lAnspruchTage == null && lAnspruchEuro == null)
          {
            return;
          }

          final DatabaseFormatter lFormat = iDanConnection.getDatabaseFormatter();

          // Each of the three lookups must succeed: the Budget by name, the applicant's
          // BewohnerBudget for it, and a BudgetAnspruch on that BewohnerBudget. A missing one adds
          // an error and creates nothing.
          final Budget lBudgetKurzeitPflege = query(Budget.class, "BUDG_BEZEICHNUNG", lBudgetBezeichnung);
          if(lBudgetKurzeitPflege == null)
          {
            addFehler("Kurzzeit Budget fehlt");
            return;
          }

          final String lBewohnerBudgetWhere = lFormat.formatWhereLong("CLBU_PERSCLIENT_ID", iBewerber) + " AND " + lFormat.formatWhereLong("CLBU_BUDG_ID", lBudgetKurzeitPflege);
          final BewohnerBudget lBewohnerBudget = query(BewohnerBudget.class, lBewohnerBudgetWhere);
          if(lBewohnerBudget == null)
          {
            addFehler("BewohnerBudget f\u00fcr " + lBudgetKurzeitPflege + " fehlt");
            return;
          }

          final String lBudgetAnspruchWhere = lFormat.formatWhereLong("BUAN_PERSCLIENT_ID", iBewerber) + " AND " + lFormat.formatWhereLong("BUAN_CLBU_ID", lBewohnerBudget);
          final BudgetAnspruch lBudgetAnspruch = query(BudgetAnspruch.class, lBudgetAnspruchWhere);
          if(lBudgetAnspruch == null)
          {
            addFehler("BudgetAnspruch (f\u00fcr BewohnerBudget f\u00fcr " + lBudgetKurzeitPflege + ") fehlt");
            return;
          }

          // The position spans the current calendar year. Example: any date in year Y gives 1
          // January Y to 31 December Y, taken as the day before 1 January of Y+1. The expiry date
          // is that same last day.
          final DanDate lNow = DanProgram.getActivatedProgram().getUhrHandler().getTime();
          final DanDate lStartOfYear = lNow.getDayOfYearFirst();
          final DanDate lEndOfYear = lStartOfYear.getNextYear().getPreviousDay();

          final BudgetPosition lBudgetPosition = new BudgetPosition();
          lBudgetPosition.setValue("BUPO_CLBU_ID", lBewohnerBudget);
          lBudgetPosition.setValue("BUPO_PERSCLIENT_ID", lBewohnerBudget.getValue("CLBU_PERSCLIENT_ID"));
          lBudgetPosition.setValue("BUPO_BEZEICHNUNG", "Anspruch");
          // Amounts are negated: 10 days and 800 euros spent become BUPO_TAGE -10 and BUPO_BETRAG
          // 0 - 800 = -800 in the house currency.
          lBudgetPosition.setValue("BUPO_BETRAG", lAnspruchEuro == null ? null : new Money(Money.BD_NULL, iDanConnection.getHauswaehrung()).subtract(lAnspruchEuro));
          lBudgetPosition.setValue("BUPO_TAGE", lAnspruchTage == null ? null : 0L - lAnspruchTage);
          lBudgetPosition.setValue("BUPO_GUELTIG_VON", lStartOfYear);
          lBudgetPosition.setValue("BUPO_GUELTIG_BIS", lEndOfYear);
          lBudgetPosition.setValue("BUPO_VERFAELLT_AM", lEndOfYear);
          addBO(lBudgetPosition);
        }
      }

      private class BewerberBehindertenausweis extends ReadImportDetailDataBOList
      {
        @Override
        public void doImport() throws Exception
        {
          addDokument("Behindertenausweis", getValue(DOKUMENT_BEHINDERTENAUSWEIS)).stream().forEach(pBO ->
          {
            addBO(pBO);
          });
        }
      }

      /**
       * Creates a KrankenkassenBeziehung and a matching PflegekassenBeziehung for the fund named
       * in the private or statutory column. It adds an error when the name is set in the other
       * column only, or when no fund has that name.
       */
      private class BewerberKasseBeziehungen extends ReadImportDetailDataBOList
      {
        @Override
        public void doImport() throws Exception
        {
          String lVersicherung = getValue(KASSE_VERSICHERUNG);
          String lGVK = getValue(KASSE_GKV);
          String lPVK = getValue(KASSE_PKV);
          String lNummer = getValue(KASSE_VERSICHERTENNUMMER);
          String lKarte = getValue(KASSE_VERSICHERTEKARTE);
          if(DanUtil.isEmpty(lVersicherung))
          {
            return;
          }

          // The comparison already ignores case; "Privat" and "PRIVAT" both count as private.
          boolean lPrivat = "privat".equalsIgnoreCase(lVersicherung.toLowerCase());

          String lName = null;
          if(lPrivat)
          {
            lName = lPVK;
            // Reports a name in the wrong column, but lName stays null, so the method then returns
            // without a relation.
            if(lName == null && DanUtil.isNotEmpty(lGVK))
            {
              addFehler("Kasse auf privat, aber gesetzliche Kasse name eingegeben");
            }
          }
          else
          {
            if(lPrivat == false)
            {
              lName = lGVK;
              if(lName == null && DanUtil.isNotEmpty(lPVK))
              {
                addFehler("Kasse auf gesetzlich, aber nur private Kasse name eingegeben");
              }
            }
          }

          if(lName == null)
          {
            return;
          }

          // The result overwrites iKrankenkasse even when null, which turns off the same-fund
          // check in BewerberBeihilfeKasseBeziehung.
          iKrankenkasse = query(Krankenkasse.class, "PERS_NACHNAME", lName);
          if(iKrankenkasse != null)
          {
            final KrankenkassenBeziehung lKkBez = new KrankenkassenBeziehung();
            lKkBez.setBewohner(iBewerber);
            lKkBez.setKrankenkasse(iKrankenkasse);
            lKkBez.setValue("CLKO_VERSICH_NR_AZ", lNummer);
            lKkBez.setValue("CLKO_VERSICHSTATUS", lKarte);
            if(lPrivat)
            {
              lKkBez.setPrivatversichert(true);
            }
            addBO(lKkBez);

            final PflegekassenBeziehung lPkBeziehung = new PflegekassenBeziehung();
            lPkBeziehung.setBewohner(iBewerber);
            // The care-insurance relation points at a Pflegekasse built from the health fund's id,
            // so both relations name the same fund.
            lPkBeziehung.setPflegekasse(new Pflegekasse(iKrankenkasse.getId()));
            lPkBeziehung.setValue("CLKO_VERSICH_NR_AZ", lNummer);
            lPkBeziehung.setValue("CLKO_VERSICHSTATUS", lKarte);
            if(lPrivat)
            {
              lPkBeziehung.setPrivatversichert(true);
            }

            addBO(lPkBeziehung);
          }
          else
          {
            if(lPrivat)
            {
              addFehler("private Krankenkasse \"" + KASSE_PKV + "\" nicht gefunden: \"" + lName + "\"");
            }
            else
            {
              addFehler("gesetztliche Krankenkasse \"" + KASSE_GKV + "\" nicht gefunden: \"" + lName + "\"");
            }
          }
        }
      }

      /**
       * Adds a second care-insurance relation as aid fund, with the percentage from
       * KASSEBEIHILFE_FAKTOR and automatic planning. It is refused when it is the same fund as
       * iKrankenkasse, which BewerberKasseBeziehungen has already linked.
       */
      private class BewerberBeihilfeKasseBeziehung extends ReadImportDetailDataBOList
      {
        @Override
        public void doImport() throws Exception
        {
          final String lName = getValue(KASSEBEIHILFE_NAME);
          final Boolean lBerechtigung = getValueBoolean(KASSEBEIHILFE_BEIHILFE);
          final Prozentsatz lFaktor = getValueProzenzsatz(KASSEBEIHILFE_FAKTOR);

          if(Boolean.TRUE.equals(lBerechtigung))
          {
            Pflegekasse lPflegekasse = query(Pflegekasse.class, "PERS_NACHNAME", lName);
            if(lPflegekasse != null)
            {
              // Compared by id. Example: with health fund id 7 and a found aid fund id 7, an error
              // is added and nothing is created.
              if(iKrankenkasse != null && DanUtil.equals(iKrankenkasse.getId(), lPflegekasse.getId()))
              {
                addFehler("Der Pflegekasse und der Beihilfekasse d\u00fcrfen nicht der gleiche Kasse sein (Der Beihilfekasse wird nicht angelegt)");
                return;
              }

              final PflegekassenBeziehung lPkBeziehung = new PflegekassenBeziehung();
              lPkBeziehung.setBewohner(iBewerber);
              lPkBeziehung.setPflegekasse(lPflegekasse);
              lPkBeziehung.setBeihilfe(lFaktor);
              lPkBeziehung.setBeihilfeAutomatischPlanen(true);
              addBO(lPkBeziehung);
            }
            else
            {
              addFehler("Beihilfe Kasse \"" + KASSEBEIHILFE_NAME + "\" nicht gefunden: \"" + lName + "\"");
            }
          }
        }
      }

      private class BewerberRentenbescheid extends ReadImportDetailDataBOList
      {
        @Override
        public void doImport() throws Exception
        {
          addDokument("Rentenbescheid", getValue(DOKUMENT_RENTENBESCHEID)).stream().forEach(pBO ->
          {
            addBO(pBO);
          });
        }
      }

      private class BewerberPflegewohngeld extends ReadImportDetailDataBOList
      {
        @Override
        public void doImport() throws Exception
        {
          addDokument("Pflegewohngeld", getValue(DOKUMENT_PFLEGEWOHNGELD)).stream().forEach(pBO ->
          {
            addBO(pBO);
          });
        }
      }

      /**
       * Links one existing doctor, with the Hausarzt flag taken as read, which may be null. No
       * doctor is ever created; zero or several matches add an error.
       */
      private class BewerberHausarzt extends ReadImportDetailDataBOList
      {
        @Override
        public void doImport() throws Exception
        {
          final Boolean lHausarzt = getValueBoolean(ARZT_HAUSARZT);
          final String lName = getValue(ARZT_NAME);
          final String lAnschrift = getValue(ARZT_ANSCHRIFT);

          if(lName == null)
          {
            return;
          }

          Arzt lArzt = null;
          // Loads every person of type ARZT and tests each in memory with checkFor.
          ArrayList<Arzt> lQueryAll = queryAll(Arzt.class, iDanConnection.getDatabaseFormatter().formatWhereLong("PERS_PTYP_ID", Personentyp.ARZT));
          for(Arzt lTemp : lQueryAll)
          {
            // Example: name "Dr. A B" matches a doctor with first name "A" and last name "B".
            // Address "Main St 1, 12345 Town" must contain that doctor's street, postcode and
            // town.
            if(checkFor(lName, lTemp.getNachname()) && checkFor(lName, lTemp.getVorname()) && checkFor(lAnschrift, lTemp.getStrasse()) && checkFor(lAnschrift, lTemp.getPostleitzahl()) && checkFor(lAnschrift, lTemp.getOrt()))
            {
              // A second match clears the choice and stops, so an ambiguous name never picks one
              // of the doctors.
              if(lArzt != null)
              {
                lArzt = null;
                addFehler("Mehrere \u00c4rzte gefunden f\u00fcr \"" + lName + "\"");
                return;
              }
              lArzt = lTemp;
            }
          }
          if(lArzt == null)
          {
            addFehler("\"" + ARZT_NAME + "\" \"" + lName + "\"/\"" + lAnschrift + "\" nicht gefunden");
            return;
          }

          final ArztBeziehung lBeziehung = new ArztBeziehung();
          lBeziehung.setBewohner(iBewerber);
          lBeziehung.setArzt(lArzt);
          lBeziehung.setValue("IST_HAUSARZT_KZ", lHausarzt);
          addBO(lBeziehung);
        }

        /**
         * True when the cell text contains the stored value, case-sensitively. A null stored value
         * matches anything, and an empty one also matches, since indexOf("") is 0. A null cell
         * never matches, so a missing address rejects every doctor.
         */
        private boolean checkFor(final String pName, final String pCheck)
        {
          if(pName == null)
          {
            return false;
          }
          else if(pCheck == null)
          {
            return true;
          }

          return pName.indexOf(pCheck) != -1;
        }
      }

      /**
       * Links the named welfare office with its file number, and optionally adds a first
       * application of the welfare Antragsart.
       */
      private class BewerberSozialhilfe extends ReadImportDetailDataBOList
      {
        @Override
        public void doImport() throws Exception
        {
          final Boolean lAktiv = getValueBoolean(SOZIALHILFE_AKTIV);
          final Boolean lMitErstantrag = getValueBoolean(SOZIALHILFE_ANTRAG);
          final String lName = getValue(SOZIALHILFE_NAME);
          final String lAktenzeichen = getValue(SOZIALHILFE_AKTENZEICHEN);

          if(!Boolean.TRUE.equals(lAktiv) || DanUtil.isEmpty(lName))
          {
            return;
          }

          final DatabaseFormatter lFormat = iDanConnection.getDatabaseFormatter();

          // The name must equal PERS_NACHNAME of a person of type SOZIALAMT.
          final String lWhere = lFormat.formatWhereString(BusinessObject.getTableDescription(Sozialamt.class).getColumn("PERS_NACHNAME"), lName) + " AND " + lFormat.formatWhereLong("PERS_PTYP_ID", Personentyp.SOZIALAMT);
          Sozialamt lSozialamt = query(Sozialamt.class, lWhere);
          if(lSozialamt == null)
          {
            addFehler("\"" + SOZIALHILFE_NAME + "\" \"" + lName + "\" nicht gefunden");
            return;
          }

          final SozialamtBeziehung lBeziehung = new SozialamtBeziehung();
          lBeziehung.setBewohner(iBewerber);
          lBeziehung.setSozialamt(lSozialamt);
          lBeziehung.setAktenzeichen(lAktenzeichen);
          addBO(lBeziehung);

          if(Boolean.TRUE.equals(lMitErstantrag))
          {
            // The cast selects the formatWhereLong overload for persistent enums; an Antragsart
            // with that type must exist.
            Antragsart lAntragsart = query(Antragsart.class, lFormat.formatWhereLong("ANAR_TYP", (DanPersistentEnum) AntragsartTyp.SOZIALHILFE));
            if(lAntragsart == null)
            {
              addFehler("Antragsart mit Typ \"Sozialhilfe\" nicht eindeutig gefunden");
              return;
            }

            final Antrag lAntrag = new Antrag();
            lAntrag.setValue("ANTR_PERSCLIENT_ID", iBewerber);
            lAntrag.setValue("ANTR_PERSKOST_ID", lSozialamt);
            lAntrag.setValue("ANTR_TYP", AntragsTyp.ERSTANTRAG);

            // The application date is the admission date, moved to today when missing or in the
            // future. Example: an admission next month gives an application dated today.
            DanDate lBeantragtAm = iAufnahmeDatum;
            DanDate lNow = DanProgram.getActivatedProgram().getUhrHandler().getTime();
            if(lBeantragtAm == null || lBeantragtAm.isGreaterThan(lNow))
            {
              lBeantragtAm = lNow;
            }
            lAntrag.setValue("ANTR_BEANTRAGT_AM", lBeantragtAm);
            lAntrag.setValue("ANTR_ANAR_ID", lAntragsart);
            addBO(lAntrag);
          }
        }
      }

      /**
       * Records the furniture text as property brought in on the admission date. Empty text or an
       * ignore-list answer such as "Nein" is skipped, and a missing admission date adds an error
       * instead.
       */
      private class BewerberEigentumMoebel extends ReadImportDetailDataBOList
      {
        @Override
        public void doImport() throws Exception
        {
          final String lMoebel = getValue(EIGENTUM_MOEBEL);

          if(isDokumentToIgnore(lMoebel))
          {
            return;
          }

          if(iAufnahmeDatum == null)
          {
            addFehler("Es fehlt der Aufnahmedatum, daher wird auch dass Feld \"" + EIGENTUM_MOEBEL + "\" ignoriert / nicht angelegt: (\"" + lMoebel + "\")");
            return;
          }

          Eigentum lEigentum = new Eigentum();
          lEigentum.setBewohner(iBewerber);
          lEigentum.setBezeichnung(lMoebel);
          lEigentum.setMitgebrachtAm(iAufnahmeDatum);
          addBO(lEigentum);
        }
      }

      /**
       * Creates or reuses a contact person and links them as guardian (Betreuer) or as authorised
       * representative (Angehoeriger). The text of the authority becomes a Betreuungsaufgabe or a
       * Vollmacht.
       */
      private class BewerberBetreuerBevollmaechtigte extends ReadImportDetailDataBOList
      {
        @Override
        public void doImport() throws Exception
        {
          String lTyp = getValue(BEZUGSPERSON_TYP);
          String lName = getValue(BEZUGSPERSON_NAME);
          String lVorname = getValue(BEZUGSPERSON_VORNAME);
          String lStrasse = getValue(BEZUGSPERSON_STRASSE);
          String lPLZ = getValue(BEZUGSPERSON_PLZ);
          String lOrt = getValue(BEZUGSPERSON_ORT);
          String lTel = getValue(BEZUGSPERSON_TEL);
          String lMobil = getValue(BEZUGSPERSON_MOBIL);
          String lEMail = getValue(BEZUGSPERSON_EMAIL);
          String lVollmachtBezeichnung = getValue(BEZUGSPERSON_VOLLMACHT_BEZEICHNUNG);
          String lVollmachtBemerkung = getValue(BEZUGSPERSON_VOLLMACHT_BEMERKUNG);

          // The Consumer cannot throw checked exceptions, so a doMapping failure is rethrown
          // wrapped in DanWrappedRunTimeException.
          final Consumer<Bezugsperson> lFillNew = (pBezugsperson) ->
          {
            pBezugsperson.setNachname(lName);
            pBezugsperson.setVorname(lVorname);
            pBezugsperson.setStrasse(lStrasse);
            pBezugsperson.setPostleitzahl(lPLZ);
            pBezugsperson.setOrt(lOrt);
            pBezugsperson.setTelefonDienstlich(lTel);
            pBezugsperson.setHandyDienstlich(lMobil);
            pBezugsperson.setEmail(lEMail);
            try
            {
              doMapping(BEZUGSPERSON_ANREDE, Anrede.class, "ANRE_BEZEICHNUNG", pBezugsperson, "PERS_ANRE_ID");
            }
            catch(Exception pEx)
            {
              throw new DanWrappedRunTimeException(pEx);
            }
          };

          boolean lIstBetreuer = "Betreuer".equalsIgnoreCase(lTyp);
          // Despite the name, this is true for "Bevollmächtigter", which is imported as an
          // Angehoeriger.
          boolean lIstAngehoerige = "Bevollm\u00e4chtigter".equalsIgnoreCase(lTyp);

          if(lIstBetreuer || lIstAngehoerige)
          {
            if(DanUtil.isEmpty(lName))
            {
              addFehler("Feld \"" + BEZUGSPERSON_TYP + "\" eingestellt auf \"" + lTyp + "\" aber es fehlt \"" + BEZUGSPERSON_NAME + "\"");
              return;
            }

            final TableDescription lTable = BusinessObject.getTableDescription(Bezugsperson.class);
            final DatabaseFormatter lFormat = iDanConnection.getDatabaseFormatter();
            // A person is reused only when last name, first name, street, postcode and town all
            // match a BEZUGSPERSON; any difference creates a new person.
            final String lWhere = lFormat.formatWhereString(lTable.getColumn("PERS_NACHNAME"), lName) + " AND " + lFormat.formatWhereString(lTable.getColumn("PERS_VORNAME"), lVorname) + " AND " + lFormat.formatWhereString(lTable.getColumn("PERS_STRASSE"), lStrasse) + " AND " + lFormat.formatWhereString(lTable.getColumn("PERS_POSTLEITZAHL"), lPLZ) + " AND " + lFormat.formatWhereString(lTable.getColumn("PERS_ORT"), lOrt) + " AND " + lFormat.formatWhereLong("PERS_PTYP_ID", Personentyp.BEZUGSPERSON);
            Bezugsperson lMappingBezugsperson = query(Bezugsperson.class, lWhere);
            // A reused person is referenced by id only and not registered. A new one is filled and
            // registered before the relation that points to it.
            if(lIstBetreuer)
            {
              final Betreuer lBetreuer;
              if(lMappingBezugsperson == null)
              {
                lBetreuer = new Betreuer();
                lFillNew.accept(lBetreuer);
                addBO(lBetreuer);
              }
              else
              {
                lBetreuer = new Betreuer(lMappingBezugsperson.getId());
              }
              final BetreuerBeziehung lBeziehung = new BetreuerBeziehung();
              lBeziehung.setBewohner(iBewerber);
              lBeziehung.setBetreuer(lBetreuer);
              addBO(lBeziehung);

              if(DanUtil.isNotEmpty(lVollmachtBezeichnung))
              {
                final ErteilteBetreuungsaufgabe lVollmacht = new ErteilteBetreuungsaufgabe();
                lVollmacht.setBetreuerBeziehung(lBeziehung);
                // The authority text is mapped to a Betreuungsaufgabe by label or created new;
                // BEZUGSPERSON_VOLLMACHT_BEMERKUNG is stored as its Aktenzeichen.
                doMappingOderNeuAnlegen(BEZUGSPERSON_VOLLMACHT_BEZEICHNUNG, Betreuungsaufgabe.class, "BEAU_BEZEICHNUNG", pValue ->
                {
                  final Betreuungsaufgabe lBetreuungsaufgabe = new Betreuungsaufgabe();
                  lBetreuungsaufgabe.setBezeichnung(pValue);
                  return lBetreuungsaufgabe;
                }, lVollmacht, "EAUF_BEAU_ID");
                lVollmacht.setAktenzeichen(lVollmachtBemerkung);
                addBO(lVollmacht);
              }
            }
            else
            {
              final Angehoeriger lAngehoeriger;
              if(lMappingBezugsperson == null)
              {
                lAngehoeriger = new Angehoeriger();
                lFillNew.accept(lAngehoeriger);
                addBO(lAngehoeriger);
              }
              else
              {
                lAngehoeriger = new Angehoeriger(lMappingBezugsperson.getId());
              }

              final AngehoerigenBeziehung lBeziehung = new AngehoerigenBeziehung();
              lBeziehung.setBewohner(iBewerber);
              lBeziehung.setAngehoeriger(lAngehoeriger);
              addBO(lBeziehung);

              // For representatives the authority text and remark go straight onto a Vollmacht
              // tied to the relation.
              if(DanUtil.isNotEmpty(lVollmachtBezeichnung))
              {
                final Vollmacht lVollmacht = new Vollmacht();
                lVollmacht.setAngehoerigenBeziehung(lBeziehung);
                lVollmacht.setBezeichnung(lVollmachtBezeichnung);
                lVollmacht.setBemerkung(lVollmachtBemerkung);
                addBO(lVollmacht);
              }
            }
          }
        }
      }

      /**
       * Links an emergency contact as Angehoeriger. The same five-field match decides between
       * reusing an existing BEZUGSPERSON and creating a new one; a new one gets name, address,
       * phone and mapped salutation.
       */
      private class BewerberNotfallkontakt extends ReadImportDetailDataBOList
      {
        @Override
        public void doImport() throws Exception
        {
          final Boolean lAktiv = getValueBoolean(NOTFALLKONTAKT_AKTIV);
          final String lName = getValue(NOTFALLKONTAKT_NAME);
          final String lVorname = getValue(NOTFALLKONTAKT_VORNAME);
          final String lStrasse = getValue(NOTFALLKONTAKT_STRASSE);
          final String lPLZ = getValue(NOTFALLKONTAKT_PLZ);
          final String lOrt = getValue(NOTFALLKONTAKT_ORT);
          final String lTel = getValue(NOTFALLKONTAKT_TEL);
          final String lVerbindung = getValue(NOTFALLKONTAKT_VERBINDUNG);
          final String lVerbindungBemerkung = getValue(NOTFALLKONTAKT_BEMERKUNG);

          // Built before the active check but only called when a new person is needed; checked
          // exceptions are wrapped as in the guardian importer.
          final Consumer<Bezugsperson> lFillNew = (pBezugsperson) ->
          {
            pBezugsperson.setNachname(lName);
            pBezugsperson.setVorname(lVorname);
            pBezugsperson.setStrasse(lStrasse);
            pBezugsperson.setPostleitzahl(lPLZ);
            pBezugsperson.setOrt(lOrt);
            pBezugsperson.setTelefonDienstlich(lTel);
            try
            {
              doMapping(NOTFALLKONTAKT_ANREDE, Anrede.class, "ANRE_BEZEICHNUNG", pBezugsperson, "PERS_ANRE_ID");
            }
            catch(Exception pEx)
            {
              throw new DanWrappedRunTimeException(pEx);
            }
          };

          if(!Boolean.TRUE.equals(lAktiv))
          {
            return;
          }

          if(DanUtil.isEmpty(lName))
          {
            addFehler("Feld \"" + NOTFALLKONTAKT_AKTIV + "\" aktiv aber es fehlt \"" + NOTFALLKONTAKT_NAME + "\"");
            return;
          }

          final TableDescription lTable = BusinessObject.getTableDescription(Bezugsperson.class);
          final DatabaseFormatter lFormat = iDanConnection.getDatabaseFormatter();
          final String lWhere = lFormat.formatWhereString(lTable.getColumn("PERS_NACHNAME"), lName) + " AND " + lFormat.formatWhereString(lTable.getColumn("PERS_VORNAME"), lVorname) + " AND " + lFormat.formatWhereString(lTable.getColumn("PERS_STRASSE"), lStrasse) + " AND " + lFormat.formatWhereString(lTable.getColumn("PERS_POSTLEITZAHL"), lPLZ) + " AND " + lFormat.formatWhereString(lTable.getColumn("PERS_ORT"), lOrt) + " AND " + lFormat.formatWhereLong("PERS_PTYP_ID", Personentyp.BEZUGSPERSON);
          Bezugsperson lMappingBezugsperson = query(Bezugsperson.class, lWhere);
          final Angehoeriger lAngehoeriger;
          if(lMappingBezugsperson == null)
          {
            lAngehoeriger = new Angehoeriger();
            lFillNew.accept(lAngehoeriger);
            addBO(lAngehoeriger);
          }
          else
          {
            lAngehoeriger = new Angehoeriger(lMappingBezugsperson.getId());
          }

          final AngehoerigenBeziehung lBeziehung = new AngehoerigenBeziehung();
          lBeziehung.setBewohner(iBewerber);
          lBeziehung.setAngehoeriger(lAngehoeriger);

          // A relationship degree is mapped or created only for non-empty text; the remark is set
          // in either case.
          if(DanUtil.isNotEmpty(lVerbindung))
          {
            doMappingOderNeuAnlegen(NOTFALLKONTAKT_VERBINDUNG, Verwandtschaftsgrad.class, "VERW_BEZEICHNUNG", pValue ->
            {
              final Verwandtschaftsgrad lVerwandtschaftsgrad = new Verwandtschaftsgrad();
              lVerwandtschaftsgrad.setBezeichnung(pValue);
              return lVerwandtschaftsgrad;
            }, lBeziehung, "CLAN_VERW_ID");
          }
          lBeziehung.setBemerkung(lVerbindungBemerkung);
          addBO(lBeziehung);
        }
      }

      /**
       * Returns the objects to register for one document cell. The list is empty for ignored text.
       * Otherwise it holds a Frist with the text as remark, preceded by a new Dokumentenart when
       * none has that name. Example: "liegt vor" under Ausweis gives a Frist, and "Nein" gives
       * nothing.
       */
      private ArrayList<BusinessObject> addDokument(final String pDokumentArt, final String pBemerkung) throws Exception
      {
        ArrayList<BusinessObject> lList = new ArrayList<>();
        if(isDokumentToIgnore(pBemerkung))
        {
          return lList;
        }

        Dokumentenart lDokumentenart;
        if(DanUtil.isNotEmpty(pDokumentArt))
        {
          // The lookup uses the trimmed type name; a new Dokumentenart keeps the name as passed.
          lDokumentenart = query(Dokumentenart.class, "DOAR_BEZEICHNUNG", pDokumentArt.trim());
          if(lDokumentenart == null)
          {
            lDokumentenart = new Dokumentenart();
            lDokumentenart.setBezeichnung(pDokumentArt);
            // The new type is listed before the Frist that refers to it, so callers register it
            // first.
            lList.add(lDokumentenart);
          }
        }
        else
        {
          lDokumentenart = null;
        }

        final Frist lFrist = new Frist();
        lFrist.setBewohner(this.iBewerber);
        lFrist.setDokumentenart(lDokumentenart);
        lFrist.setBemerkung(pBemerkung);
        lList.add(lFrist);

        return lList;
      }

      /**
       * True for empty text and for any ignore-list answer after trimming, ignoring case. Example:
       * " nein " is ignored, while "Nein, später" is kept. Also used for the furniture column.
       */
      private boolean isDokumentToIgnore(final String pDokumentArt)
      {
        if(DanUtil.isEmpty(pDokumentArt))
        {
          return true;
        }

        final String lDokumentArt = pDokumentArt.trim();
        for(String lTest : DOKUMENT_IGNORE_LIST)
        {
          if(lTest.equalsIgnoreCase(lDokumentArt))
          {
            return true;
          }
        }
        return false;
      }

      /**
       * Maps the lower-cased cell text to MAENNLICH or WEIBLICH. Empty or any other text gives
       * null, which makes readBewerber reject the row.
       */
      protected Geschlecht getValueGeschlecht(final Spalte pSpalte)
      {
        String lValue = getValue(pSpalte);
        if(DanUtil.isEmpty(lValue))
        {
          return null;
        }
        switch(lValue.toLowerCase())
        {
          case "m\u00e4nnlich":
            return Geschlecht.MAENNLICH;
          case "weiblich":
            return Geschlecht.WEIBLICH;
        }
        return null;
      }
    }
  }
}
