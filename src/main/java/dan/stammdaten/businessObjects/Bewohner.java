/*
 * Holds a resident's master data and the objects related to it. Plain attributes are stored
 * through the inherited setValue/getValue under column-name keys. Related objects stay null in
 * ordinary fields until a caller sets them or a load method queries them: histories, relatives,
 * doctors, insurers, signals and time-of-day sums. Function-column values (bed occupancy,
 * admission time, care-level history at a reference date) go into the lazily created iSonstiges
 * map. Public constructors run init() to set the person type and default flags. The protected copy
 * constructor serves clone() and cloneWithoutReferences(), copying either only inherited data or
 * also the reference fields.
 */
package dan.stammdaten.businessObjects;

import dan.application.Application;
import dan.application.appServer.server.TageszeitenSumme;
import dan.bewegungsdaten.bewohner.archivierung.MDBewohnerLoeschHandler;
import dan.controlling.DanFactory;
import dan.controlling.basic.BasicBewohnerCache;
import dan.controlling.errorInfoHandling.ErrorInfoHandling;
import dan.controlling.systemproperties.CustomID184493;
import dan.controlling.systemproperties.SystemPropertiesHandler;
import dan.controlling.systemproperties.customids.CustomID328288;
import dan.controlling.systemproperties.customids.CustomID87361;
import dan.controlling.systemproperties.customids.CustomID95294;
import dan.danReport.util.BelegungsInfo;
import dan.danReport.wizard.filter.DanRFilter;
import dan.database.DanConnection;
import dan.database.DanConnectionInterface;
import dan.database.DeleteDefinition;
import dan.database.QueryDefinition;
import dan.database.StammdatenQueryHandler;
import dan.database.StammdatenUpdateHandler;
import dan.database.batch.zippzappinterface.schnittstelleID87361.SchnittstelleID87361_ZippZapp;
import dan.database.implementation.DanResultSet;
import dan.database.implementation.DatabaseFormatter;
import dan.database.implementation.StammdatenInsert;
import dan.database.implementation.StammdatenUpdate;
import dan.database.implementation.TulipanSQLKeyWords;
import dan.database.implementation.UpdateReturn;
import dan.database.implementation.Validation;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.DependendTable;
import dan.database.metaData.DependendTableOnDeleteRule;
import dan.database.metaData.TableDescription;
import dan.database.metaData.UniqueKeyDescription;
import dan.database.metaData.Validator;
import dan.database.metaData.archivierung.BewohnerArchivDescription;
import dan.database.metaData.archivierung.BiConsumerWithExceptionNullable;
import dan.database.metaData.archivierung.ILongTextLongModuleIntegration;
import dan.database.metaData.archivierung.columns.ArchivColumnHandler;
import dan.database.metaData.archivierung.columns.ArchivColumnHandlerBuilderAbstract;
import dan.database.metaData.archivierung.columns.ArchivColumnHandlerBuilderIgnore;
import dan.database.metaData.archivierung.columns.ArchivColumnHandlerBuilderImage;
import dan.database.metaData.archivierung.columns.ArchivColumnHandlerIntegerIgnore;
import dan.database.metaData.archivierung.columns.ArchivColumnHandlerString;
import dan.database.metaData.archivierung.columns.Column;
import dan.exceptionHandling.DanWrappedRunTimeException;
import dan.exceptionHandling.database.DanFibuException;
import dan.exceptionHandling.database.DanFieldValidationException;
import dan.exceptionHandling.database.DanRowValidationException;
import dan.framework.DanNewFrameworkReference;
import dan.gui.GUIFactory;
import dan.project.ambulant.DanAmbulant;
import dan.project.licence.WBModuleLicenceTypes;
import dan.project.medical.DanComdoxx;
import dan.shared.DanModule;
import dan.shared.DanModuleRegister;
import dan.shared.DanProgram;
import dan.shared.DanProgramAppServerBildHandler;
import dan.shared.StatPflegeRechte;
import dan.stammdaten.businessObjects.util.AutomatikHistorieTyp;
import dan.stammdaten.businessObjects.util.KeinWiegenTyp;
import dan.stammdaten.businessObjects.util.KostenaufteilungID47370_GueltigVon;
import dan.stammdaten.businessObjects.util.PflegeartTyp;
import dan.stammdaten.businessObjects.util.PflegedokuRegister;
import dan.stammdaten.businessObjects.util.WBBeschraenkteAlltagskompetenzHandler;
import dan.util.AnamneseTyp;
import dan.util.ApplicationServerDBConnectionMode;
import dan.util.AufnahmeZeit;
import dan.util.CannylineMappeTyp;
import dan.util.DanBit;
import dan.util.DanDate;
import dan.util.DanHashtable;
import dan.util.DanMedicalUtil;
import dan.util.DanString;
import dan.util.DanUtil;
import dan.util.FilterTyp;
import dan.util.KostentraegerArt;
import dan.util.KostentraegerSammel;
import dan.util.Personentyp;
import dan.util.Prozentsatz;
import dan.util.Uhr;
import dan.util.UtilTypeHandler;
import dan.util.WBAppServerBildUtil;
import dan.util.comparator.BusinessObjectFieldsComparator;
import dan.util.comparator.BusinessObjectFieldsDefinition;
import dan.util.versions.PersonVersion;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class Bewohner extends NatuerlichePerson implements LongText {
  public static final String TEXT_DIAGNOSE = "TEXT_DIAGNOSE";
  public final static String FUNC_COL_PERS_CUSTOMID197839_RZ = "FUNC_COL_PERS_CUSTOMID197839_RZ";
  public static final DanDate DEFAULT_VON = new DanDate(1, 1, 1900);

  /**
   * die aktuell gueltige Historie mit dem aktuellen Pflegegrad des Bewohners
   *
   */
  private Pflegestufenhistorie aktuellePflegestufenhistorie = null;

  /** Die gerade aktuelle Aufnahmehistorie
   *
   */
  private Aufnahmehistorie aktuelleAufnahmehistorie = null;

  /** Die Wohneinheit in der der Bewohner wohnt
   *
   */
  private Wohneinheit wohneinheit = null;

  /** Die Rechnungspositionen des Bewohners falls vorhanden
   *
   */
  private RechnungsPositionen rechnungsPositionen=null;

  /**
   * Wird gesetzt, wenn eine Abwesenheit existiert (auch wenn diese beendet ist).
   */
  private Abwesenheit letzteAbwesenheit = null;

  /** Die Liste der Angehoerigen des Bewohners
   *
   */
  private ArrayList angehoerige = null;

  /** Die Liste der rechtlichen Betreuer des Bewohners
   *
   */
  private ArrayList betreuer = null;

  /**Vertreterberechtigte*/
  private ArrayList vertreter = null;

  /** Die Liste der Aerzte des Bewohners
   *
   */
  private ArrayList<ArztBeziehung> aerzte = null;

  /** Die Beziehung des Bewohners zur Krankenkasse
   *
   */
  private KrankenkassenBeziehung krankenkassenbeziehung = null;

  /** Die Beziehungen des Bewohners zu den Pflegekassen
   *
   */
  private ArrayList pflegekassenbeziehungen = null;

  /** Die Beziehung des Bewohners zum Sozialamt
   *
   */
  private SozialamtBeziehung sozialamtbeziehung = null;

  /** Beziehungen des Bewohners zu den sonstigen Arten von Adressen
   *
   */
  private ArrayList sonstigeAdressenBeziehungen = null;

  /** Die aktuelle Beziehung des Bewohners zur Rentenstelle des Bewohners
   *
   */
  private RentenstellenBeziehung rentenstellenbeziehung = null;

  /** Die historie der Rentenstellenbeziehungen des Bewohners
   *
   */
  private ArrayList rentenstellen = null;

  /** Die Liste der Fristen, die zu dem Bewohner gehoeren
   *
   */
  private ArrayList fristen = null;

  /** Die Liste der Behinderungen des Bewohners
   *
   */
  private ArrayList behinderungen = null;
  /** Liste der Eigentums-Gegenstaende des Bewohners
   *
   */
  private ArrayList eigentum = null;
  /** Liste der Leihvorgaenge des Bewohners
   *
   */
  private ArrayList leihvorgaenge = null;

  /** Die aktuelle Beziehung des Bewohners zum Verwahrgeldkonto
   *
   */
  private VerwahrgeldBeziehung verwahrgeldbeziehung = null;

  /**
   * Liste der aktuellen Bewohnersignale, je Signal ein Eintrag.
   */
  private HashMap<Signal, BewohnerSignal> bewohnerSignalList = new HashMap<Signal, BewohnerSignal>();

  /**
   * Liste der Dauersignale falls vorhanden, sonst null
   */
  private ArrayList bewohnerDauerSignale = null;


  /**
   * Reference list that stays null until setBezugsPflegePersonen is called; the copy constructor
   * copies it shallowly like the other lists.
   */
  private ArrayList bezugsPflegePersonen = null;

  /**
   * Der aktuelle Rechnungsempfaenger des Bewohners.
   */
  private Person iRechnungsempfaenger;

  /**
   * Der aktuelle Selbstzahler des Bewohners.
   */
  private Person iSelbstZahler;


  /**
   * Hier sind die Tageszeitensummen des Bewohners gespeichert.
   */
  private HashMap<String, TageszeitenSumme> iSummen;


  /**
  * Attribute zur Ausfuellung der sonstigen Funktionsspalten
  *
  */
  protected HashMap iSonstiges;

  /**
   * Hier sind alle offenen Antraege aufgelistet.
   */
  private String[] iOffeneAntragString = null;


  /**
   * Ordnung der Anamnese des Bewohners
   */
  private Anamnese_Ordnung iAnamneseOrdnung = null;
  /**
   * Wurde schon ein Ladeversuch fuer die Anamnese unternommen?
   */
  private boolean iAnamneseOrdnungGeladen = false;

  /**
   * Cached value paired with its own loaded flag, in the same way as iAnamneseOrdnung and
   * iAnamneseOrdnungGeladen; the copy constructor copies neither field, so a clone starts
   * unloaded.
   */
  private Amputation iAmputation = null;
  private boolean iAmputationGeladen = false;

  /**
   * Same pairing of cached value and loaded flag as the amputation fields; neither is copied to a
   * clone.
   */
  private SGBXI_45A_Historie iAktuelleSGB45aHistorie;

  private boolean iAktuelleSGB45aHistorieGeladen;

  /**
   * Cache map that the copy constructor never copies, so every clone starts with it null.
   */
  private Map<MassnahmenTermin, List<MassnahmenTerminSortierHistorie>> iMassnahmenTerminSortierungCache;

  /**
   * Boxed Booleans, so null stays available as a third state next to TRUE and FALSE; neither field
   * is copied to a clone.
   */
  private Boolean iNichtErledigteAngehoerigenKommunikation = null;
  private Boolean iNichtErledigteBetreuerKommunikation = null;


  /**
   * Text Implementierung fuer Diagnosen Texte
   */
  private LongText iDiagnoseLongText;

  /**
   * Legt fest, ob Diagnosen Texte persistent gespeichert werden sollen.
   */
  private boolean iDiagnoseSpeichern = false;


  /**
   * Liste der Kostentraegerbeziehungen
   */
  private ArrayList<KostentraegerBeziehung> kostentraegerbeziehungen;

  /**
   * Der Default-Konstruktor.
   *
   */
  public Bewohner() {
    // init() must run after super(), because it writes its defaults through setValue into the
    // value storage that the superclass sets up.
    super();
    init();
  }


  /**
   * Zweiter Konstruktor. Setzt die id.
   *
   * @param pId  die neue id.
   */
  public Bewohner(Long pId) {
    // The superclass takes the id; init() then applies the same defaults as the default
    // constructor.
    super(pId);
    init();
  }


  /**
   * Used only by the two public constructors. The copy constructors skip it, because
   * super(pBewohner) already copies the flag values from the source, including any that differ
   * from these defaults.
   */
  private void init() {
    setPersonentyp(Personentyp.BEWOHNER);
    setInFristenverwaltungAnzeigen(Boolean.TRUE);

    // The runtime class is checked, not the declared type. A GruppenBewohner keeps the bill in the
    // home even when ambulant mode is active. Any other Bewohner gets FALSE only while
    // DanAmbulant.isActive() is true; otherwise it gets TRUE.
    if (DanUtil.isInstanceOf(getClass(), GruppenBewohner.class) || !DanAmbulant.isActive()) {
      setRechnungVerbleibtImHeim(Boolean.TRUE);
    }
    else {
      setRechnungVerbleibtImHeim(Boolean.FALSE);
    }

    setAbrechnungsSperre(Boolean.FALSE);
    setPersonenbezogeneListenErlaubt(Boolean.TRUE);
    setAnzeichenBewohnerverwaltung(Boolean.TRUE);
    setAnzeichenBewerberverwaltung(Boolean.FALSE);
    // Null is passed because a new resident has no source object; the copy constructor passes the
    // original instead.
    iDiagnoseLongText = buildDiagnosenLongTextImplementor(null);
  }


  /**
   * Full copy including reference fields; clone() uses it.
   */
  protected Bewohner(Bewohner pBewohner) {
    this(pBewohner, true);
  }


  /**
   * The superclass copies the inherited values, and the diagnosis text implementor is built from
   * the source. Some fields are never copied in either mode: bewohnerSignalList keeps its new
   * empty map, and iSonstiges, iOffeneAntragString, the anamnesis, amputation and SGB histories,
   * the cache, the communication flags and kostentraegerbeziehungen stay at their initial values.
   */
  protected Bewohner(Bewohner pBewohner, boolean pWithReferences) {
    super(pBewohner);
    this.iDiagnoseLongText = buildDiagnosenLongTextImplementor(pBewohner);

    // Without references the method returns here, so every reference field keeps its null
    // initializer; cloneWithoutReferences() relies on this.
    if (!pWithReferences) {
      return;
    }


    // A resident can be its own bill recipient. In that case the copy must point to itself.
    // Calling clone() on the source would run this constructor on the same source again, reach
    // this field again and recurse without end.
    if (pBewohner.iRechnungsempfaenger == null) {
      iRechnungsempfaenger = null;
    }
    else if (pBewohner.iRechnungsempfaenger == pBewohner) {
      iRechnungsempfaenger = this;
    }
    else {
      iRechnungsempfaenger = (Person)pBewohner.iRechnungsempfaenger.clone();
    }

    // Same self-reference rule as for the bill recipient: a self-paying resident's copy refers to
    // the copy itself.
    if (pBewohner.iSelbstZahler == null) {
      iSelbstZahler = null;
    }
    else if (pBewohner.iSelbstZahler == pBewohner) {
      iSelbstZahler = this;
    }
    else {
      iSelbstZahler = (Person)pBewohner.iSelbstZahler.clone();
    }

    if (pBewohner.aktuelleAufnahmehistorie == null) {
      aktuelleAufnahmehistorie = null;
    }
    else {
      // cloneFuerBewohner receives both the old and the new owner, so the cloned admission history
      // can be tied to the copy instead of the original.
      aktuelleAufnahmehistorie = (Aufnahmehistorie)pBewohner.aktuelleAufnahmehistorie.cloneFuerBewohner(pBewohner, this);
    }

    if (pBewohner.aktuellePflegestufenhistorie == null) {
      aktuellePflegestufenhistorie = null;
    }
    else {
      // Single related objects are cloned through their own clone(), so changes to the copy's
      // object do not reach the original's.
      aktuellePflegestufenhistorie = (Pflegestufenhistorie)pBewohner.aktuellePflegestufenhistorie.clone();
    }

    if (pBewohner.wohneinheit == null) {
      wohneinheit = null;
    }
    else {
      wohneinheit = (Wohneinheit)pBewohner.wohneinheit.clone();
    }

    if (pBewohner.rechnungsPositionen == null) {
      rechnungsPositionen=null;
    }
    else {
      rechnungsPositionen= (RechnungsPositionen)pBewohner.rechnungsPositionen.clone();
    }

    if (pBewohner.letzteAbwesenheit == null) {
      letzteAbwesenheit = null;
    }
    else {
      letzteAbwesenheit = (Abwesenheit)pBewohner.letzteAbwesenheit.clone();
    }


    // Lists are copied shallowly. Adding to or removing from the copy leaves the source list
    // alone, but both lists share the same element objects. The same holds for every list copied
    // below.
    if (pBewohner.angehoerige == null) {
      angehoerige = null;
    }
    else {
      angehoerige = new ArrayList(pBewohner.angehoerige);
    }

    if (pBewohner.betreuer == null) {
      betreuer = null;
    }
    else {
      betreuer = new ArrayList(pBewohner.betreuer);
    }

    if (pBewohner.vertreter == null) {
      vertreter = null;
    }
    else {
      vertreter = new ArrayList(pBewohner.vertreter);
    }

    if (pBewohner.aerzte == null) {
      aerzte = null;
    }
    else {
      aerzte = new ArrayList<ArztBeziehung>(pBewohner.aerzte);
    }

    if (pBewohner.krankenkassenbeziehung == null) {
      krankenkassenbeziehung = null;
    }
    else {
      krankenkassenbeziehung = (KrankenkassenBeziehung)pBewohner.krankenkassenbeziehung.clone();
    }

    if (pBewohner.pflegekassenbeziehungen == null) {
      pflegekassenbeziehungen = null;
    }
    else {
      pflegekassenbeziehungen = new ArrayList(pBewohner.pflegekassenbeziehungen);
    }


    if (pBewohner.sozialamtbeziehung == null) {
      sozialamtbeziehung = null;
    }
    else {
      sozialamtbeziehung = (SozialamtBeziehung)pBewohner.sozialamtbeziehung.clone();
    }

    if (pBewohner.rentenstellenbeziehung == null) {
      rentenstellenbeziehung = null;
    }
    else {
      rentenstellenbeziehung = (RentenstellenBeziehung)pBewohner.rentenstellenbeziehung.clone();
    }

    if (pBewohner.rentenstellen == null) {
      rentenstellen = null;
    }
    else {
      rentenstellen = new ArrayList(pBewohner.rentenstellen);
    }

    if (pBewohner.fristen == null) {
      fristen = null;
    }
    else {
      fristen = new ArrayList(pBewohner.fristen);
    }

    if (pBewohner.behinderungen == null) {
      behinderungen = null;
    }
    else {
      behinderungen = new ArrayList(pBewohner.behinderungen);
    }

    if (pBewohner.eigentum == null) {
      eigentum = null;
    }
    else {
      eigentum = new ArrayList(pBewohner.eigentum);
    }

    if (pBewohner.leihvorgaenge == null) {
      leihvorgaenge = null;
    }
    else {
      leihvorgaenge = new ArrayList(pBewohner.leihvorgaenge);
    }

    // Handled like the admission history: cloneFuerBewohner is given the old and the new owner.
    verwahrgeldbeziehung = pBewohner.verwahrgeldbeziehung == null ? null : (VerwahrgeldBeziehung)pBewohner.verwahrgeldbeziehung.cloneFuerBewohner(pBewohner, this);

    if (pBewohner.bezugsPflegePersonen == null) {
      bezugsPflegePersonen = null;
    }
    else {
      bezugsPflegePersonen = new ArrayList(pBewohner.bezugsPflegePersonen);
    }

    if (pBewohner.iSummen == null) {
      iSummen = null;
    }
    else {
      // The map is copied, but the TageszeitenSumme values are shared with the source.
      iSummen = new HashMap(pBewohner.iSummen);
    }

  }


  /**
   * Setzt die aktuelle Bettenbelegung.
   * @param pBelegung
   *
   */
  public void setAktuelleBettenbelegung(BelegungsInfo pBelegung) {
    // The map is created on first write only. The matching getters return null while it does not
    // exist, so a read never creates it.
    if (iSonstiges == null) {
      iSonstiges = new HashMap();
    }

    // The getter casts the entry under this key back to BelegungsInfo. Anything else stored under
    // the key, for example by a subclass through the protected map, makes that cast throw
    // ClassCastException.
    iSonstiges.put("FUNC_COL_BETT", pBelegung);
  }


  public BelegungsInfo getAktuelleBettenbelegung() {
    if (iSonstiges == null) {
      return null;
    }

    // Returns null both when the map is missing and when no occupancy was set.
    return (BelegungsInfo)iSonstiges.get("FUNC_COL_BETT");
  }


  /**
   * Hier kann die Aufnahmezeit gesetzt werden.
   * @param pZeit
   */
  public void setAufnahmeZeit(AufnahmeZeit pZeit) {
    if (iSonstiges == null) {
      iSonstiges = new HashMap();
    }

    // Stored under its own key in the shared iSonstiges map, next to the bed occupancy and the
    // reference-date care level.
    iSonstiges.put("FUNC_COL_AKTUELL", pZeit);
  }


  protected AufnahmeZeit getAufnahmeZeit() {
    if (iSonstiges == null) {
      return null;
    }

    // Protected; null until setAufnahmeZeit has been called.
    return (AufnahmeZeit)iSonstiges.get("FUNC_COL_AKTUELL");
  }


  /**
   * Hier kann eine Pflegestufenhistorie mit Stichtag gesetzt werden.
   * @param pHistorie
   */
  public void setPflegestufenhistorieStichtag(Pflegestufenhistorie pHistorie) {
    if (iSonstiges == null) {
      iSonstiges = new HashMap();
    }

    // Kept apart from aktuellePflegestufenhistorie; this entry holds the history valid at a
    // reference date, not the current one.
    iSonstiges.put("FUNC_COL_PFLEGESTUFE_STICHTAG", pHistorie);
  }


  protected Pflegestufenhistorie getPflegestufenhistorieStichtag() {
    if (iSonstiges == null) {
      return null;
    }

    // Null until setPflegestufenhistorieStichtag has been called.
    return (Pflegestufenhistorie)iSonstiges.get("FUNC_COL_PFLEGESTUFE_STICHTAG");
  }


  /** Setzt den Geburtsnamen
   *
   * @param newGeburtsname  der neue Geburtsname.
   */
  public void setGeburtsname(String newGeburtsname) {
    // Getter and setter must use the same column name. The value sits in the inherited storage
    // under that key, and a mismatch would make the getter return null.
    setValue("PERS_GEBURTSNAME", newGeburtsname);
  }


  /** Liefert den Geburtsnamen
   *
   * @return der Geburtsname.
   */
  public String getGeburtsname() {
    return (String)getValue("PERS_GEBURTSNAME");
  }


  /** Setzt den Geburtsort
   *
   * @param newGeburtsort der neue Geburtsort.
   */
  public void setGeburtsort(String newGeburtsort) {
    setValue("PERS_GEBURTSORT", newGeburtsort);
  }


  /** Liefert den Geburtsort
   *
   * @return der Geburtsort
   */
  public String getGeburtsort() {
    return (String)getValue("PERS_GEBURTSORT");
  }


  /**
   * Setzt den Familienstand.
   *
   * @param newFamilienstand neuer Familienstand
   */
  public void setFamilienstand(Familienstand newFamilienstand) {
    setValue("PERS_FAMI_ID", newFamilienstand);
  }


  /**
   * Liefert den Familienstand.
   *
   * @return Familienstand
   */
  public Familienstand getFamilienstand() {
    // The cast expects that only a Familienstand was stored under this key.
    return (Familienstand)getValue("PERS_FAMI_ID");
  }


  /**
   * Setzt das Datum, seit wann der Bewohner den jetzigen Familienstand hat
   *
   * @param newFamilienstandSeit neues Datum
   */
  public void setFamilienstandSeit(DanDate newFamilienstandSeit) {
    setValue("FAMILIENSTAND_SEIT", newFamilienstandSeit);
  }


  /**
   * Liefert das Datum, seit wann der Bewohner den jetzigen Familienstand hat
   *
   * @return familienstandSeit
   */
  public DanDate getFamilienstandSeit() {
    return (DanDate)getValue("FAMILIENSTAND_SEIT");
  }


  /**
   * Setzt die Durchwahl
   *
   * @param newDurchwahl die neue Durchwahl.
   */
  public void setDurchwahl(String newDurchwahl) {
    setValue("PERS_DURCHWAHL", newDurchwahl);
  }


  /** Liefert die Durchwahl
   *
   * @return  Die Durchwahl.
   */
  public String getDurchwahl() {
    return (String)getValue("PERS_DURCHWAHL");
  }


  /**
   * Liefert die Durchwahl des Bewohners ueber die Funktionsspalte mit Ersatzwert
   * @return die Durchwahl oder den Ersatzwert
   * @throws Exception
   */
  public String getDurchwahlMitFallback() throws Exception {
    // Goes through the function column rather than reading PERS_DURCHWAHL directly, so the result
    // depends on the inherited getValueOfFunctionColumn. That call may throw.
    return (String)getValueOfFunctionColumn("FUNC_COL_DURCHWAHL");
  }


  /** Liefert den Pfad der Photodatei
   *
   * @return  der Pfad
   */
  public String getPathOfPhotodatei() {
    return (String)getValue("FOTODATEI_PFAD");
  }


  /** Setzt den Pfad auf die Photodatei
   *
   * @param newPath  der neue Pfad.
   */
  public void setPathOfPhotodatei(String newPath) {
    setValue("FOTODATEI_PFAD", newPath);
  }


  public String getPathOfExterneDokumente() {
    return (String)getValue("PERS_EXTERNE_DOKUMENTE_PFAD");
  }


  public void setPathOfExterneDokumente(String newPath) {
    setValue("PERS_EXTERNE_DOKUMENTE_PFAD", newPath);
  }


  /** Liefert die Konfession des Bewohners
   *
   * @return  die Konfession des Bewohners
   */
  public Konfession getKonfession() {
    return (Konfession)getValue("PERS_KONF_ID");
  }


  /** Setzt die Konfession
   *
   * @param newKonfession die neue Konfession
   */
  public void setKonfession(Konfession newKonfession) {
    setValue("PERS_KONF_ID", newKonfession);
  }


  /** Liefert die Nationalitaet des Bewohners
   *
   * @return  die Nationalitaet
   */
  public Staat getNationalitaet() {
    return (Staat)getValue("NATIONALITAET_ID");
  }


  /** Setzt die Nationalitaet des Bewohners
   *
   * @param newNationalitaet die neue Nationalitaet.
   */
  public void setNationalitaet(Staat newNationalitaet) {
    setValue("NATIONALITAET_ID", newNationalitaet);
  }


  /** Liefert die Sprache des Bewohners
   *
   * @return  die Sprache des Bewohners
   */
  public Staat getSprache() {
    return (Staat)getValue("PERS_SPRACHE_ID");
  }


  /** Setzt die Sprache.
   *
   * @param newSprache die neue Sprache des Bewohners.
   */
  public void setSprache(Staat newSprache) {
    setValue("PERS_SPRACHE_ID", newSprache);
  }


  /** Liefert die Wohnregion des Bewohners
   *
   * @return  die Wohnregion des Bewohners
   */
  public Wohnregion getWohnregion() {
    return (Wohnregion)getValue("PERS_WORE_ID");
  }


  /** Setzt die Wohnregion des Bewohners
   *
   * @param newWohnregion die neue Wohnregion des Bewohners
   */
  public void setWohnregion(Wohnregion newWohnregion) {
    setValue("PERS_WORE_ID", newWohnregion);
  }


  /** Liefert den Beruf des Bewohners
   *
   * @return  der Beruf
   */
  public Beruf getBeruf() {
    return (Beruf)getValue("PERS_BERU_ID");
  }


  /** Setzt den Beruf des Bewohners
   *
   * @param newBeruf  der neue Beruf.
   */
  public void setBeruf(Beruf newBeruf) {
    setValue("PERS_BERU_ID", newBeruf);
  }


  /** retuniert true, wenn Person Bewohner ist
   *
   * @return Bewohnerflag
   */
  public Boolean isBewohner(){
    // Returns the boxed value. While the flag is unset it is null, and unboxing it to boolean
    // would throw NullPointerException.
    return (Boolean)getValue("PERS_BEWOHNER_KZ");
  }


   /** Setzt das Bewohnerflag
   */
  public void setBewohner(Boolean flag){
    setValue("PERS_BEWOHNER_KZ", flag);
  }


  /** retuniert true, wenn Person Interessent ist
   *
   * @return Bewerberflag
   */
  public Boolean isBewerber(){
    return (Boolean)getValue("PERS_BEWERBER_KZ");
  }


   /** Setzt das Bewerberflag
   */
  public void setBewerber(Boolean flag) {
    setValue("PERS_BEWERBER_KZ", flag);
  }


  /**
   * Liefert die Version der Person, ohne gesetzten Wert die Version 1.
   *
   * @return
   */
  public PersonVersion getVersion() {
    Object version = getValue("PERS_VERSION");

    if (version == null) {
      // Version 1 is only returned here, never stored. The value therefore stays unset until
      // setVersion is called, and each call asks the storage again.
      return UtilTypeHandler.getInstance().getStammdaten().getPersonVersionStorage().getVersion_1();
    }

    return (PersonVersion)version;
  }


  /**
   * Setzt die Version der Person.
   *
   * @param pVersion
   */
  public void setVersion(PersonVersion pVersion) {
    setValue("PERS_VERSION", pVersion);
  }


  /**
   * init() sets this to TRUE for every newly built resident.
   */
  public Boolean getInFristenverwaltungAnzeigen() {
    return (Boolean)getValue("TERMIN_ANZEIGEN_KZ");
  }


  public void setInFristenverwaltungAnzeigen(Boolean flag) {
    setValue("TERMIN_ANZEIGEN_KZ", flag);
  }


  public Prozentsatz getBehinderungsgrad() {
    return (Prozentsatz)getValue("BEHINDERUNGSGRAD");
  }


  public void setBehinderungsgrad(Prozentsatz grad) {
    setValue("BEHINDERUNGSGRAD", grad);
  }


  /**
   * Liegt die Rechnungsstellung im Heim?
   *
   * @return true:    Rechnungsstellung liegt im Heim
   * false:   Rechnungsstellung liegt nicht im Heim
   */
  public Boolean getRechnungVerbleibtImHeim() {
    // init() sets this to TRUE or FALSE depending on the class and ambulant mode; see init.
    return (Boolean)getValue("RECHNUNG_HEIM_KZ");
  }


  /**
   * Setzt, ob die Rechnungsstellung im Heim liegt
   *
   * @param pRechnungHeimKz true:    Rechnungsstellung liegt im Heim
   *                        false:   Rechnungsstellung liegt nicht im Heim
   */
  public void setRechnungVerbleibtImHeim(Boolean pRechnungHeimKz) {
    setValue("RECHNUNG_HEIM_KZ", pRechnungHeimKz);
  }


  /**
   * Liegt eine Abrechnungssperre vor?
   *
   * @return true:    Abrechnungssperre vorhanden
   * false:   Keine Abrechnungssperre vorhanden
   */
  public Boolean getAbrechnungsSperre() {
    // init() sets this to FALSE for new residents.
    return (Boolean)getValue("ABRECH_SPERRE_KZ");
  }


  /**
   * Setzt, ob eine Abrechnungssperre vorliegt
   *
   * @param pAbrechnungSperre true:    Abrechnungssperre vorhanden
   *                          false:   Keine Abrechnungssperre vorhanden
   */
  public void setAbrechnungsSperre(Boolean pAbrechnungSperre) {
    setValue("ABRECH_SPERRE_KZ", pAbrechnungSperre);
  }


  /**
   * Liefert den Wert zum letzten Stuhlgang, ohne gesetzten Wert 3.
   *
   * @return
   */
  public Long getLetzterStuhlgang() {
    // A stored value of null means unset.
    Long lLetzter = (Long)getValue("PERS_LETZTER_STUHLGANG");

    if (lLetzter == null) {
      // The default 3 is returned but not stored, so the field stays null.
      return 3l;
    }

    return lLetzter;
  }


  /**
   * @return Die Rechnungspositionen des Bewohners
   */
  public RechnungsPositionen getRechnungsPositionen() {
    // Plain field outside the value storage; the copy constructor clones it rather than sharing
    // it.
    return rechnungsPositionen;
  }


  /** Setzt die Rechnungspositionen des Bewohners
   *
   * @param rechnungsPositionen Die Rechnungspositionen des Bewohners
   */
  public void setRechnungsPositionen(RechnungsPositionen rechnungsPositionen) {
    this.rechnungsPositionen = rechnungsPositionen;
  }


  /**
   * Liefert die letzte Abwesenheit des Bewohners
   *
   * @return  die letzte Abwesenheit
   */
  public Abwesenheit getLetzteAbwesenheit() {
    return letzteAbwesenheit;
  }


  /**
   * Setzt die letzte Abwesenheit des Bewohners
   *
   * @param aktuelleAbwesenheit neue Abwesenheit
   */
  public void setLetzteAbwesenheit(Abwesenheit aktuelleAbwesenheit) {
    this.letzteAbwesenheit = aktuelleAbwesenheit;
  }


  /**
   * Liefert die Angehoerigen des Bewohners oder null, falls sie nie gesetzt wurden.
   *
   * @return  die Angehoerigen des Bewohners
   */
  public ArrayList getAngehoerige() {
    // Returns the live list, so a caller that changes it changes this resident.
    return angehoerige;
  }


  /**
   * Setzt die Angehoerigen des Bewohners
   *
   * @param angehoerige neue Liste der Angehoerigen
   */
  public void setAngehoerige(ArrayList angehoerige) {
    this.angehoerige = angehoerige;
  }


  /**
   * Liefert den Einsatzhinweis
   *
   */
  public String getHinweis() {
    // Read-only here; no setter for this column is shown.
    return (String)getValue("PERS_EINSATZ_HINWEIS");
  }


  /**
   * Liefert die Betreuer des Bewohners oder null, falls sie nie gesetzt wurden.
   *
   * @return  die Betreuer des Bewohners
   */
  public ArrayList getBetreuer() {
    return betreuer;
  }


  /**
   * Setzt die Betreuer des Bewohners
   *
   * @param betreuer neue Liste der Betreuer
   */
  public void setBetreuer(ArrayList betreuer) {
    this.betreuer = betreuer;
  }


  /**
   * Liefert die Vertreterberechtigten des Bewohners oder null, falls sie nie gesetzt wurden.
   *
   * @return  die Vertreterberechtigten des Bewohners
   */
  public ArrayList getVertreter() {
    return vertreter;
  }


  /**
   * Setzt die Vertreterberechtigten des Bewohners
   *
   * @param pVertreter neue Liste der Vertreter
   */
  public void setVertreter(ArrayList pVertreter) {
    vertreter = pVertreter;
  }


  /**
   * Liefert die Aerzte des Bewohners oder null, falls sie nie gesetzt wurden.
   *
   * @return  die Aerzte des Bewohners
   */
  public ArrayList<ArztBeziehung> getAerzte() {
    return aerzte;
  }


  /**
   * Setzt die Aerzte des Bewohners
   *
   * @param aerzte neue Liste der Aerzte
   */
  public void setAerzte(ArrayList<ArztBeziehung> aerzte) {
    this.aerzte = aerzte;
  }


  /**
   * Liefert die Krankenkassenbeziehung des Bewohners oder null, falls sie nie gesetzt wurde.
   *
   * @return  die Krankenkassenbeziehung
   */
  public KrankenkassenBeziehung getKrankenkassenBeziehung() {
    return krankenkassenbeziehung;
  }


  /**
   * Setzt die Krankenkasse, mit der der Bewohner in einer Beziehung steht
   *
   * @param krankenkassenbeziehung die neue Krankenkasse
   */
  public void setKrankenkassenBeziehung(KrankenkassenBeziehung krankenkassenbeziehung) {
    this.krankenkassenbeziehung = krankenkassenbeziehung;
  }


  /**
   * Setze die Kostentraeger des Bewohners
   *
   * @param pKostentraegerbeziehungen
   */
  public void setKostentraegerBeziehungen(ArrayList<KostentraegerBeziehung> pKostentraegerbeziehungen) {
    kostentraegerbeziehungen = pKostentraegerbeziehungen;
  }


  /**
   * Laedt die aktuelle KrankenkassenBeziehung
   *
   * @param pDanConnection
   */
  public void loadKrankenkassenBeziehung(DanConnection pDanConnection) throws Exception {
    // Today's date without time is passed as both the start and the end of the period, so only
    // relations valid today come back.
    ArrayList<KrankenkassenBeziehung> lKrankenkassenBeziehungen = pDanConnection.getStammdatenQuery()
        .queryKrankenkassenBeziehungen(getId(), Uhr.getTime().getDatumOhneZeit(), Uhr.getTime().getDatumOhneZeit());

    // Only the first result is used. An empty result leaves any previously set relation in place
    // instead of clearing it.
    if (DanUtil.isNotEmpty(lKrankenkassenBeziehungen)) {
      setKrankenkassenBeziehung(lKrankenkassenBeziehungen.get(0));
    }
  }


  /**
   * Liefert die Pflegekassenbeziehungen des Bewohners oder null, falls sie nie gesetzt wurden.
   *
   * @return  die Pflegekassenbeziehungen
   */
  public ArrayList getPflegekassenBeziehungen() {
    return pflegekassenbeziehungen;
  }


  /**
   * Setzt die Pflegekassen des Bewohners
   *
   * @param pflegekassenbeziehungen neue Liste mit Beziehungen
   */
  public void setPflegekassenBeziehungen(ArrayList pflegekassenbeziehungen) {
    this.pflegekassenbeziehungen = pflegekassenbeziehungen;
  }


  /**
   * Laedt die Pflegekassenbeziehungen
   *
   * @param pDanConnection
   */
  public void loadPflegegassenBeziehungen(DanConnection pDanConnection) throws Exception {
    ArrayList beziehungen = pDanConnection.getStammdatenQuery().queryPflegekassenBeziehungen(this);
    // The query result is sorted in place with PflegekassenComparator before it is stored, so the
    // getter returns the list in that order.
    Collections.sort(beziehungen, new PflegekassenComparator());
    setPflegekassenBeziehungen(beziehungen);
  }


  /**
   * Laedt die Aerzte des Bewohners
   *
   * @throws Exception
   */
  public void loadArztBeziehungen() throws Exception {
    // Replaces the whole list with the query result, discarding any doctors set before.
    setAerzte(ArztBeziehung.queryAerzteBeziehungen(getId()));
  }


  /**
   * Liefert die Sozialamtbeziehung des Bewohners oder null, falls sie nie gesetzt wurde.
   *
   * @return  die Sozialamtbeziehung des Bewohners
   */
  public SozialamtBeziehung getSozialamtBeziehung() {
    return sozialamtbeziehung;
  }


  /**
   * Setzt die Sozialamtbeziehung des Bewohners
   *
   * @param sozialamtbeziehung neue Sozialamtbeziehung
   */
  public void setSozialamtBeziehung(SozialamtBeziehung sozialamtbeziehung) {
    this.sozialamtbeziehung = sozialamtbeziehung;
  }


  /**
   * Liefert die Beziehungen des Bewohners zu den Adressen vom Typ "sonstige" oder null, falls sie nie gesetzt wurden.
   *
   * @return  die Beziehungen zu den sonstigen Adressen
   */
  public ArrayList getSonstigeAdressenBeziehungen() {
    return sonstigeAdressenBeziehungen;
  }


  /**
   * Setzt die Beziehung des Bewohners zu den Adressen vom Typ "sonstige".
   *
   * @param sonstigeAdressenBeziehungen neue Liste der Beziehungen
   */
  public void setSonstigeAdressenBeziehungen(ArrayList sonstigeAdressenBeziehungen) {
    this.sonstigeAdressenBeziehungen = sonstigeAdressenBeziehungen;
  }


  /**
   * Liefert die aktuelle Beziehung des Bewohners zur Rentenstelle. die Beziehung ist <code>null</code>
   * ,falls kein Mal gesetzt wurde
   *
   * @return  die Beziehung zur Rentenstelle
   */
  public RentenstellenBeziehung getRentenstellenBeziehung() {
    return rentenstellenbeziehung;
  }


  /**
   * Setzt die neue Rentenstelle.
   *
   * @param rentenstellenbeziehung
   */
  public void setRentenstellenBeziehung(RentenstellenBeziehung rentenstellenbeziehung) {
    this.rentenstellenbeziehung = rentenstellenbeziehung;
  }


  /**
   * Liefert die historie der Rentenstellen der Bewohners. Die Liste ist <code>null</code>,
   * falls kein Mal gesetzt wurde
   *
   * @return  die Rentenstellen
   */
  public ArrayList getRentenstellen() {
    return rentenstellen;
  }


  /**
   * Setzt die Liste der Rentenstellen
   *
   * @param rentenstellen neue Rentenstellen
   */
  public void setRentenstellen(ArrayList rentenstellen) {
    this.rentenstellen = rentenstellen;
  }


  /**
   * Liefert die Fristen, die zu dem Bewohner gehoeren, oder null, falls sie nie gesetzt wurden.
   *
   * @return  die Fristen des Bewohners
   */
  public ArrayList getFristen() {
    return fristen;
  }


  /**
   * Setzt die Fristen
   *
   * @param fristen Liste der Fristen
   */
  public void setFristen(ArrayList fristen) {
    this.fristen = fristen;
  }


  /**
   * Liefert die Behinderungen des Bewohners oder null, falls sie nie gesetzt wurden.
   *
   * @return  die Behinderungen des Bewohners
   */
  public ArrayList getBehinderungen() {
    return behinderungen;
  }


  /**
   * Setzt die Behinderungen des Bewohners
   *
   * @param behinderungen neue Liste der Behinderungen
   */
  public void setBehinderungen(ArrayList behinderungen) {
    this.behinderungen = behinderungen;
  }


  /**
   * Liefert das Eigentum des Bewohners oder null, falls es nie gesetzt wurde.
   *
   * @return  das Eigentum des Bewohners
   */
  public ArrayList getEigentum() {
    return eigentum;
  }


  /**
   * Setzt das Eigentum des Bewohners
   *
   * @param pEigentum neue Liste des Eigentums
   */
  public void setEigentum(ArrayList pEigentum) {
    this.eigentum = pEigentum;
  }


  /**
   * Liefert die Leihvorgaenge des Bewohners oder null, falls sie nie gesetzt wurden.
   *
   * @return  die Leihvorgaenge des Bewohners
   */
  public ArrayList getLeihvorgaenge() {
    return leihvorgaenge;
  }


  /**
   * Setzt die Leihvorgaenge des Bewohners
   *
   * @param pLeihvorgaenge neue Liste der Leihvorgaenge
   */
  public void setLeihvorgaenge(ArrayList pLeihvorgaenge) {
    this.leihvorgaenge = pLeihvorgaenge;
  }


  /**
   * Loescht die Liste der bestellten Bewohnersignale
   */
  public void clearBewohnerSignals() {
    // A new map replaces the old one instead of clearing it. A map a caller got earlier through
    // getBewohnersignalList keeps its old entries and is no longer attached.
    bewohnerSignalList = new HashMap<Signal, BewohnerSignal>();
  }


  /**
   * Liefert die Liste der bestellten Bewohnersignale
   *
   * @return
   */
  public HashMap<Signal, BewohnerSignal> getBewohnersignalList() {
    // Returns the live map; changes by the caller go directly into this resident's signals.
    return bewohnerSignalList;
  }


  /**
   * Fuegt das bestellte Bewohnersignal hinzu, ein vorhandenes mit demselben Signal wird ersetzt.
   *
   * @param pBewohnerSignal
   */
  public void addBewohnerSignal(BewohnerSignal pBewohnerSignal) {
    // Null is ignored. The key is the signal, so a second BewohnerSignal with the same Signal
    // replaces the first: adding A(x) and then B(x) leaves only B.
    if (pBewohnerSignal != null) {
      bewohnerSignalList.put(pBewohnerSignal.getSignal(), pBewohnerSignal);
    }
  }


  /**
   * Ersetzt die Bewohnersignale durch die uebergebenen.
   *
   * @param pSignalen
   */
  public void setBewohnerSignal(ArrayList<BewohnerSignal> pSignalen) {
    // Existing entries are dropped first. A null list therefore leaves an empty map rather than
    // the old signals.
    clearBewohnerSignals();

    if (pSignalen != null) {
      // The list is applied in order, so for duplicate signals the last one in the list wins.
      for (int i = 0; i < pSignalen.size(); i++) {
        addBewohnerSignal(pSignalen.get(i));
      }
    }
  }


  /**
   * Liefert die bestellten Bewohnerdauersignale
   *
   * @return - ArrayList mit Signal, evtl. <code>null</code>
   */
  public ArrayList getBewohnerDauersignale() {
    // Kept separately from bewohnerSignalList; null when never set.
    return bewohnerDauerSignale;
  }


  /**
   * @param pBewohnerDauerSignale
   */
  public void setBewohnerDauersignale(ArrayList pBewohnerDauerSignale) {
    bewohnerDauerSignale = pBewohnerDauerSignale;
  }


  /**
   * May return this resident itself; the copy constructor keeps such a self-reference when
   * copying.
   */
  public Person getAktuellenRechnungsempfaenger() {
    return iRechnungsempfaenger;
  }


  public void setAktuellenRechnungsempfaenger(Person pEmpfaenger) {
    iRechnungsempfaenger = pEmpfaenger;
  }


  /**
   * Like the bill recipient, this may be the resident itself.
   */
  public Person getAktuellenSelbstZahler() {
    return iSelbstZahler;
  }


  public void setAktuellenSelbstZahler(Person pEmpfaenger) {
    iSelbstZahler = pEmpfaenger;
  }


  /**
   * Returns the live map; null until set or copied.
   */
  public HashMap<String, TageszeitenSumme> getTageszeitenSummen() {
    return iSummen;
  }


  public void setTageszeitenSummen(HashMap<String, TageszeitenSumme> pSummen) {
    iSummen = pSummen;
  }


  public ArrayList getBezugsPflegePersonen() {
    return bezugsPflegePersonen;
  }


  public void setBezugsPflegePersonen(ArrayList pBezugsPflegePersonen) {
    bezugsPflegePersonen = pBezugsPflegePersonen;
  }


  /**
   * Returns true if the given object is a Bewohner and equal to this object, false otherwise.
   *
   * @param obj an object of type Bewohner
   * @return true if obj is equal to this object, false otherwise
   */
  @Override
  public boolean equals(Object obj) {
    // Only the type is checked here; the actual comparison of values is left to the superclass.
    if (obj instanceof Bewohner) {
      return super.equals(obj);
    }
    else {
      return false;
    }

  }


  /**
   * Erzeugt eine exakte Kopie des aktuellen (this) Objektes.
   *
   * @return eine exakte Kopie
   */
  @Override
  public Object clone() {
    // Full copy through the copy constructor with references: lists copied shallowly, single
    // objects cloned, self-references kept.
    return new Bewohner(this);
  }


  /**
   * Copies only inherited values and the diagnosis text implementor; all reference fields stay
   * null.
   */
  public Object cloneWithoutReferences() {
    return new Bewohner(this, false);
  }


  /**
   * init() sets this to TRUE; no setter is shown in this class.
   */
  public Boolean getPersonenbezogeneListenErlaubt() {
    return (Boolean)getValue("LISTEN_ERLAUBT_KZ");
  }

    /**
     Festlegen, ob fuer diesen Bewohner personenbezogene Listen erstellt
     werden duerfen
     @param personenbezogeneListenErlaubt true, wenn Listenerstellung
     erlaubt ist, sonst false
     */
    public void setPersonenbezogeneListenErlaubt(
            Boolean personenbezogeneListenErlaubt)
    {
        // The Boolean is stored as given, so null is stored as well, leaving the flag neither true
        // nor false for readers of LISTEN_ERLAUBT_KZ.
        this.setValue("LISTEN_ERLAUBT_KZ", personenbezogeneListenErlaubt);
    }

  public String getBemerkungSelbstzahlerrechnung() {
    // The stored value is cast to String, so a value of another type under BEMERKUNG_SELBSTZA
    // throws ClassCastException here.
    return (String)this.getValue("BEMERKUNG_SELBSTZA");
  }

  public void setBemerkungSelbstzahlerrechnung(String bemerkung) {
    this.setValue("BEMERKUNG_SELBSTZA", bemerkung);
  }

    /**
     liefert die aktuelle Aufnahmehistorie dieses Bewohners
     @return die aktuelle Aufnahmehistorie
     */
    public Aufnahmehistorie getAktuelleAufnahmehistorie()
    {
        return aktuelleAufnahmehistorie;
    }

    /**
     setzt eine neue aktuelle Aufnahmehistorie fuer diesen Bewohner
     @param aktuelleAufnahmehistorie die neue aktuelle Aufnahmehistorie
     */
    public void setAktuelleAufnahmehistorie(
            Aufnahmehistorie aktuelleAufnahmehistorie)
    {
        this.aktuelleAufnahmehistorie = aktuelleAufnahmehistorie;
    }

      /**
       liefert die aktuelle Pflegestufenhistorie dieses Bewohners
       @return die aktuelle Pflegestufenhistorie
       */
      public Pflegestufenhistorie getAktuellePflegestufenhistorie()
      {
          return aktuellePflegestufenhistorie;
      }

      /**
       setzt eine neue aktuelle Pflegestufenhistorie fuer diesen Bewohner
       @param aktuellePflegestufenhistorie die neue aktuelle Pflegestufenhistorie
       */
      public void setAktuellePflegestufenhistorie(
              Pflegestufenhistorie aktuellePflegestufenhistorie)
      {
          this.aktuellePflegestufenhistorie = aktuellePflegestufenhistorie;
      }

    /**
     * Liefert die Verwahrgeld-Beziehung
     */
    public VerwahrgeldBeziehung getVerwahrgeldBeziehung() {
        return this.verwahrgeldbeziehung;
    }

    /**
     * Setzt die Verwahrgeld-Beziehung
     */
    public void setVerwahrgeldBeziehung(VerwahrgeldBeziehung verwahrgeldbeziehung) {
        this.verwahrgeldbeziehung = verwahrgeldbeziehung;
    }
    /**
     * Liefert die Wohneinheit, in der der Bewohner aktuell wohnt
     */
    public Wohneinheit getWohneinheit(){
        return wohneinheit;
    }

    /**
     * Setzt die Wohneinheit, in der der Bewohner aktuell wohnt
     */
    public void setWohneinheit(Wohneinheit newWohneinheit) {
        this.wohneinheit = newWohneinheit;
    }

    /**
      * Liefert <code>true</code>, wenn angezeigt werden soll, dass dieser
      * NatuerlichePerson als Bewohner in der Bewohnerverwaltung verwendet wird.
      */
     public Boolean getAnzeichenBewohnerverwaltung() {
         // Reads the same PERS_BEWOHNER_KZ key that the setter below writes, so both must keep the
         // key in step.
         return (Boolean) getValue("PERS_BEWOHNER_KZ");
     }

     /**
      * Signalisiert, ob dieser NatuerlichePerson als Bewohner in der
      * Bewohnerverwaltung verwendet werden soll.
      */
     public void setAnzeichenBewohnerverwaltung(Boolean pValue) {
         setValue("PERS_BEWOHNER_KZ", pValue);
     }

     /**
      * Liefert <code>true</code>, wenn angezeigt werden soll, dass dieser
      * NatuerlichePerson als Bewerber in der Bewohnerverwaltung verwendet wird.
      */
     public Boolean getAnzeichenBewerberverwaltung() {
         return (Boolean) getValue("PERS_BEWERBER_KZ");
     }

     /**
      * Signalisiert, ob dieser NatuerlichePerson als Bewerber in der
      * Bewohnerverwaltung verwendet werden soll.
      */
     public void setAnzeichenBewerberverwaltung(Boolean pValue) {
         setValue("PERS_BEWERBER_KZ", pValue);
     }

     /**
      * Liefert die Wohngruppe und das Zimmer des Bewerbers als String.
      */
     public String getBewerberWohngruppeZimmer() {
         // The unit and room are one free-text value, not a link to a Wohneinheit, unlike the
         // wohneinheit field used for residents.
         return (String) getValue("PERS_BEWERBER_WGZI");
     }

     /**
      * Setzt die Wohngruppe und das Zimmer fuer einen Bewerber als String.
      */
     public void setBewerberWohngruppeZimmer(String bewerberWohngruppeZimmer) {
         setValue("PERS_BEWERBER_WGZI", bewerberWohngruppeZimmer);
     }

    /**
     * Dient dem Zugriff auf die Kassenbeziehungen. Bei der Pflegekasse wird
     * die erste Pflegekassenbeziehung geliefert.
     */
    public KostentraegerBeziehung getKostentraegerBeziehung(KostentraegerArt pKostentraegerArt, Person pEmpfaenger) throws Exception
    {

        // The checks run in a fixed order: health insurance, then care insurance, then welfare
        // office, and only then the recipient type. A Rentenstelle recipient asked for with the
        // health-insurance kind therefore gets krankenkassenbeziehung, not rentenstellenbeziehung.
        if(KostentraegerArt.createKrankenkasseKostentraegerArt().equals(pKostentraegerArt))
            return krankenkassenbeziehung;
        else if(KostentraegerArt.createPflegekasseKostentraegerArt().equals(pKostentraegerArt)){
            // A null list yields null. A non-null list must hold at least one entry, because
            // get(0) on an empty ArrayList throws IndexOutOfBoundsException.
            if(pflegekassenbeziehungen==null) return null;
            else return (PflegekassenBeziehung)pflegekassenbeziehungen.get(0);
        }
        else if(KostentraegerArt.createSozialhilfeKostentraegerArt().equals(pKostentraegerArt))
            return sozialamtbeziehung;
        else if(pEmpfaenger instanceof Rentenstelle)
            return rentenstellenbeziehung;
        else return null;
    }

    public KeinWiegenTyp getKeinWiegenTyp() {
		// The stored object is cast to KeinWiegenTyp, so the setter below is the intended writer
		// of PERS_KEIN_WIEGEN.
		return (KeinWiegenTyp)getValue("PERS_KEIN_WIEGEN");
	}
	
	public void setKeinWiegenTyp(KeinWiegenTyp pTyp) {
		setValue("PERS_KEIN_WIEGEN", pTyp);
	}

    /**
     * Assembles the resident description step by step and returns it. Any exception from a lookup
     * or framework call is not caught here and reaches the caller, apart from the long-text
     * history query below, which logs its own errors.
     */
    public static TableDescription getTableDescription() throws Exception {
        // The Person description is used only as a pool. Columns and function columns are copied
        // from it by name into the copy below, so a name missing there cannot be added here.
        TableDescription rootDescription = Person.getDatabaseTable(Person.class);

        // The working description is a copy derived from the superclass mapping, under the key
        // onlyItem.bewohner. Every following call changes this copy, and this copy is the one
        // returned at the end.
        final TableDescription table = TableDescription.copyFromSuperclass(Bewohner.class, "onlyItem.bewohner", true, false, false);
        // The Geocon table name and its id name are set as a pair, "bewohner" and "bewoID".
        table.setGeoconName("bewohner");
        table.setGeoconNameForId("bewoID");
        // The archive description must be set before the lines below. Every later
        // getArchivDescription() call configures this very instance.
        table.setArchivDescription(new BewohnerArchivDescription());
        // Each call of the supplier builds a fresh, modifiable ArrayList with the last name, first
        // name and PTYP id columns, which are wanted when the archive joins this table. A caller
        // that changes one list does not affect the next one.
        table.getArchivDescription().setBuildWantedColumnsOnJoinSupplier(() -> Stream.of("PERS_NACHNAME", "PERS_VORNAME", "PERS_PTYP_ID").collect(Collectors.toCollection(ArrayList::new)));
        // The photo path column gets an image handler, so the archive treats it as an image
        // reference rather than as plain text.
        table.getArchivDescription().addColumnHandlerBuilder("FOTODATEI_PFAD", new ArchivColumnHandlerBuilderImage("FOTODATEI_PFAD", false));
        // This builder is registered with a null key instead of a column name. For whatever column
        // it is asked to handle, it builds an integer-ignore handler named after that column's
        // table name.
        table.getArchivDescription().addColumnHandlerBuilder(null, new ArchivColumnHandlerBuilderAbstract() {
            @Override
            public ArchivColumnHandler buildArchivColumnHandler(Column pColumn, boolean pForJoin) {
                return new ArchivColumnHandlerIntegerIgnore(pColumn.getColumnNameInTable()) {
                    @Override
                    public String buildWinIniFileSection(Connection pConn, Integer pConvertFromId, String pMetaEntryId) throws SQLException {
                        // When there is no source id to convert from, the section is the empty
                        // string. Only a non-null id reaches the base class, so the base logic
                        // never sees a null id.
                        if (pConvertFromId == null) {
                            return "";
                        }
                        return super.buildWinIniFileSection(pConn, pConvertFromId, pMetaEntryId);
                    }
                };
            }
        });
        // The next seven columns get the ignore builder, so archiving does not handle their values
        // like normal data. PERS_BEMERKUNG_3, PERS_TABS_DOKU_1/2 and PERS_PROBLEM_NR_BEDARF_MEDI
        // are still added to the table further down; only the archive skips them.
        table.getArchivDescription().addColumnHandlerBuilder("PERS_BEMERKUNG_3", new ArchivColumnHandlerBuilderIgnore());
        table.getArchivDescription().addColumnHandlerBuilder("PERS_KEY_CODE", new ArchivColumnHandlerBuilderIgnore());
        table.getArchivDescription().addColumnHandlerBuilder("PERS_RED_USER_KEY", new ArchivColumnHandlerBuilderIgnore());
        table.getArchivDescription().addColumnHandlerBuilder("PERS_NEUE_MAIL_KZ", new ArchivColumnHandlerBuilderIgnore());
        table.getArchivDescription().addColumnHandlerBuilder("PERS_TABS_DOKU_1", new ArchivColumnHandlerBuilderIgnore());
        table.getArchivDescription().addColumnHandlerBuilder("PERS_TABS_DOKU_2", new ArchivColumnHandlerBuilderIgnore());
        table.getArchivDescription().addColumnHandlerBuilder("PERS_PROBLEM_NR_BEDARF_MEDI", new ArchivColumnHandlerBuilderIgnore());
        // The QI pseudonym keeps an ordinary string handler, but nullyfie is overridden to return
        // "". Wherever the archive blanks this column, it therefore writes an empty string instead
        // of the base class's null value.
        table.getArchivDescription().addColumnHandlerBuilder("PERS_QI_PSEUDONYM", new ArchivColumnHandlerBuilderAbstract() {
            @Override
            public ArchivColumnHandler buildArchivColumnHandler(Column pColumn, boolean pForJoin) {

                ArchivColumnHandlerString lArchivColumnHandlerString = new ArchivColumnHandlerString(pColumn.getColumnNameInTable(), pForJoin) {
                    @Override
                    public Object nullyfie() {
                        return "";
                    }
                };
                return lArchivColumnHandlerString;
            }
        });
        // After the archive deletes rows, the diagnosis order is recalculated on the same
        // connection. The list of deleted rows passed in is ignored, so one call always runs for
        // the whole set regardless of which residents were removed.
        table.getArchivDescription().setBuildAfterDeleteRunnable(new BiConsumerWithExceptionNullable() {
            @Override
            public void accept(Connection pConn, List pResultList) throws Exception {
                Bewohner_DB_DanNewDB.updateAllDiagnosenReihenfolge(pConn, null);
            }
        });

        // For one resident id, the mapping collects every long-text id that must be archived with
        // that resident. It first takes the keys from the long-text assignment for residents, then
        // every history id recorded for this id in Z_ALT_NEU_HIST.
        table.getArchivDescription().setLongTextMapping(new ILongTextLongModuleIntegration() {
            @Override
            public List<Integer> getIdsForHuge_id(Connection pConn, Integer pId) throws Exception {
                List<Integer> lResult = new ArrayList<>();
                // A null id gives an empty list, never null, and no database work is done. Callers
                // can iterate over the result without a null check.
                if (pId == null) {
                    return lResult;
                }
                // The assignment lookup is keyed by the id as a string, for example 42 becomes
                // "42". A null answer is treated as having no keys. distinct applies only inside
                // the history query, so an id found both here and in the history is added to the
                // result twice.
                List<Integer> lKeys = ZuordnungFksLangtextDefinitionBewohner.getKeysForAll_id(pId.toString(), pConn, null, null);

                if (lKeys != null) {
                    for (Integer lKey : lKeys) {
                        lResult.add(lKey);
                    }
                }

                // die komplette "Langtext"-Historie wollen wir auch archivieren
                Statement lStatement = null;
                ResultSet lResultSet = null;
                // The statement and result set start as null and are only assigned inside try, so
                // the finally block can close whatever was opened, even when opening failed
                // halfway.
                try {
                    lStatement = pConn.createStatement();
                    // The query keeps only HUGE_STRING rows for this long-text definition whose
                    // alte_id is the resident's id, and reads the distinct neue_hist_id values.
                    // Both numbers are appended as text, for example pId 42 ends the SQL with
                    // "alte_id = 42". Each row read is added after the assignment keys.
                    lResultSet = lStatement.executeQuery("select distinct(neue_hist_id) from Z_ALT_NEU_HIST where ALT_NEU_TABLE = 'HUGE_STRING' and LANGLABEL_DEFINITION_ID = " + ZuordnungFksLangtextDefinitionBewohner.ID + " and alte_id = " + pId);
                    while (lResultSet.next()) {
                        lResult.add(lResultSet.getInt(1));
                    }
                } catch (Exception pExc) {
                    // A failing history query is logged and swallowed. The caller still receives
                    // the assignment keys plus any history ids read before the error, so an
                    // incomplete list is possible and is not reported as an error.
                    Logger.printMessage(pExc, Bewohner.class);
                } finally {
                    // The result set is closed before its statement, and both closes run on
                    // success and on failure alike.
                    SqlHelper.closeStatement(lResultSet);
                    SqlHelper.closeStatement(lStatement);
                }

                return lResult;
            }
        });

        // Read rights for this table are changed to the personal-data tab rights for Bewohner and
        // Bewerber. The list is a raw ArrayList handed over as is.
        ArrayList lRechteList = new ArrayList();
        lRechteList.add(StatPflegeRechte.TAB_BEWOHNER_PERS_DATEN);
        lRechteList.add(StatPflegeRechte.TAB_BEWERBER_PERS_DATEN);
        table.changeReadRights(lRechteList);
        // The framework's standard dependent tables are installed first. Every explicit
        // registration below comes on top of that set.
        DanNewFrameworkReference.getInstance().installClassicDependentTables(table);
        // Each addDependedTable names a class and its column that holds a resident id. A class
        // with several such columns, for example Aufnahmehistorie, Rechnung or
        // VereinbarteLeistung, is registered once per column. The two-argument form uses whatever
        // defaults TableDescription applies.
        table.addDependedTable(Abwesenheit.class, "ABWE_PERSCLIENT_ID");
        table.addDependedTable(Aerztliche_Information.class, "AEIN_PERSCLIENT_ID");
        table.addDependedTable(AerztlicheVerordnung.class, "AEVO_PERSCLIENT_ID");
        table.addDependedTable(AerztlicheVerordnungTermin.class, "AETE_PERSCLIENT_ID");
        table.addDependedTable(Amputation.class, "AMPU_PERSCLIENT_ID");
        table.addDependedTable(Anamnese_AEDL.class, "ANAE_PERSCLIENT_ID");
        table.addDependedTable(Anamnese_ATL.class, "ANAT_PERSCLIENT_ID");
        table.addDependedTable(AEDL_Info_Sammlung.class, "AEIS_PERSCLIENT_ID");
        table.addDependedTable(Aufnahmehistorie.class, "AUHI_PERSCLIENT_ID");
        table.addDependedTable(Aufnahmehistorie.class, "ANTRAGSTELLER_ID");
        table.addDependedTable(Aufnahmehistorie.class, "AUHI_HERKUNFT_ID");
        // AutomatikHistorie is registered with an explicit false flag and
        // DependendTableOnDeleteRule.CASCADE instead of the defaults. DatenbankSperre,
        // RechnungsEinstellung, RechnungsempfaengerHistorie and RechnungsSteuer are the other
        // entries with this rule.
        table.addDependedTable(AutomatikHistorie.class, "AUTH_PERSCLIENT_ID", false, DependendTableOnDeleteRule.CASCADE);
        table.addDependedTable(Bericht.class, "BERI_PERSCLIENT_ID");
        table.addDependedTable(Bettenbelegung.class, "BEBE_PERSCLIENT_ID");
        table.addDependedTable(BewohnerDauersignal.class, "CLDA_PERSCLIENT_ID");
        table.addDependedTable(BewohnerTagespflegeTour.class, "CLTT_PERSCLIENT_ID");
        table.addDependedTable(BewohnerBezugsPflegePerson.class, "CLBP_PERSCLIENT_ID");
        table.addDependedTable(BezugspersonKommunikation.class, "BEKO_PERSCLIENT_ID");
        table.addDependedTable(Careteam.class, "CATE_PERSCLIENT_ID");
        table.addDependedTable(BiografieDemenziell.class, "BIDE_PERSCLIENT_ID");
        table.addDependedTable(BiografieKurz.class, "BIKU_PERSCLIENT_ID");
        table.addDependedTable(Frist.class, "CLFR_PERSCLIENT_ID");
        table.addDependedTable(ArztBeziehung.class, "CLAE_PERSCLIENT_ID");
        table.addDependedTable(AngehoerigenBeziehung.class, "CLAN_PERSCLIENT_ID");
        table.addDependedTable(AngehoerigenBeziehung.class, "CLAN_ANGEHOER_ID");
        table.addDependedTable(BewohnerBehinderung.class, "CLBE_PERSCLIENT_ID");
        table.addDependedTable(BetreuerBeziehung.class, "CLBT_PERSCLIENT_ID");
        table.addDependedTable(BetreuerBeziehung.class, "CLBT_BETREUER_ID");
        table.addDependedTable(PflegediagnosenBeziehung.class, "CLDI_PERSCLIENT_ID");
        table.addDependedTable(Eigentum.class, "CLEI_PERSCLIENT_ID");
        table.addDependedTable(Ernaehrung.class, "ERNA_PERSCLIENT_ID");
        table.addDependedTable(Engel.class, "ENGE_PERSCLIENT_ID");
        table.addDependedTable(ExternesDokument.class, "EXDO_PERS_ID");
        table.addDependedTable(BewohnerFreiheitsentzug.class, "CLFE_PERSCLIENT_ID");
        table.addDependedTable(SozialamtBeziehung.class, "CLKO_PERSCLIENT_ID");
        table.addDependedTable(KontrakturAnamnese.class, "KANA_PERSCLIENT_ID");
        // Pflegekassen-, Krankenkassen- and RentenstellenBeziehung, like SozialamtBeziehung above,
        // all use the column name CLKO_PERSCLIENT_ID. The same column name therefore appears for
        // four classes.
        table.addDependedTable(PflegekassenBeziehung.class, "CLKO_PERSCLIENT_ID");
        table.addDependedTable(KrankenkassenBeziehung.class, "CLKO_PERSCLIENT_ID");
        table.addDependedTable(RentenstellenBeziehung.class, "CLKO_PERSCLIENT_ID");
        table.addDependedTable(Leihvorgang.class, "CLLE_PERSCLIENT_ID");
        table.addDependedTable(Leihvorgang.class, "CLLE_VERLEIHER_ID");
        table.addDependedTable(GeplanteTrinkmenge.class, "GPTM_PERSCLIENT_ID");
        table.addDependedTable(BewohnerMassnahme.class, "CLMS_PERSCLIENT_ID");
        table.addDependedTable(BewohnerMassnahmeFilterBeziehung.class, "BMFB_PERSCLIENT_ID");
        table.addDependedTable(BewohnerMangelernaehrungScreening.class, "MASC_PERSCLIENT_ID");
        table.addDependedTable(BewohnerMangelernaehrungAssessment.class, "MAAS_PERSCLIENT_ID");
        table.addDependedTable(BewohnerSignal.class, "CLSI_PERSCLIENT_ID");
        table.addDependedTable(SonstigeAdressenBeziehung.class, "CLSA_PERSCLIENT_ID");
        table.addDependedTable(VerwahrgeldBeziehung.class, "CLVW_PERSCLIENT_ID");
        table.addDependedTable(DatenbankSperre.class, "DBSP_PERSCLIENT_ID", false, DependendTableOnDeleteRule.CASCADE);
        table.addDependedTable(DekubitusRisiko.class, "DEKU_PERSCLIENT_ID");
        table.addDependedTable(Gewohnheit.class, "GEWO_PERSCLIENT_ID");
        table.addDependedTable(Injektionen.class, "INJE_PERSCLIENT_ID");
        table.addDependedTable(Injektionsplan.class, "INPL_PERSCLIENT_ID");
        table.addDependedTable(InkontinenzVersorgung.class, "INVS_PERSCLIENT_ID");
        table.addDependedTable(Massnahme.class, "MASS_PERSCLIENT_ID");
        table.addDependedTable(MassnahmenDurchfuehrung.class, "MSDU_PERSCLIENT_ID");
        table.addDependedTable(Pflegestufenhistorie.class, "PFLH_PERSCLIENT_ID");
        table.addDependedTable(Pflegetag.class, "PFTA_PERSCLIENT_ID");
        table.addDependedTable(Pflegeueberleitung.class, "PFUL_PERSCLIENT_ID");
        table.addDependedTable(PflegevisiteBewohner.class, "PVBE_PERSCLIENT_ID");
        table.addDependedTable(PflegevisiteMass.class, "PVMA_PERSCLIENT_ID");
        table.addDependedTable(PflegevisiteCheckup.class, "PVCH_PERSCLIENT_ID");
        table.addDependedTable(RechnungsAbwesenheit.class, "RABW_PERSCLIENT_ID");
        table.addDependedTable(RechnungsEinstellung.class, "REEI_PERSCLIENT_ID", false,
                DependendTableOnDeleteRule.CASCADE);
        table.addDependedTable(RechnungsempfaengerHistorie.class, "REEH_PERSCLIENT_ID", false,
                DependendTableOnDeleteRule.CASCADE);
        table.addDependedTable(RechnungsPruefZeitraum.class, "REPZ_PERSCLIENT_ID");
        table.addDependedTable(Rechnung.class, "RECG_PERSCLIENT_ID");
        table.addDependedTable(Rechnung.class, "RECG_ABBUCHEN_ID");
        table.addDependedTable(Rechnung.class, "RECG_EMPFAENGER_ID");
        table.addDependedTable(RechnungsPosition.class, "REPO_EMPFAENGER_ID");
        table.addDependedTable(RechnungsPosition.class, "REPO_PERSCLIENT_ID");
        table.addDependedTable(RechnungsSteuer.class, "REST_PERSCLIENT_ID", false, DependendTableOnDeleteRule.CASCADE);
        table.addDependedTable(RipBewohner.class, "RIPB_PERSCLIENT_ID");
        table.addDependedTable(Schmerzeinschaetzung.class, "SCHM_PERSCLIENT_ID");
        table.addDependedTable(SchwellenParameter.class, "SCHW_PERSCLIENT_ID");
        table.addDependedTable(SturzprotokollRisiko.class, "STPR_PERSCLIENT_ID");
        table.addDependedTable(TBerichtEntwurf.class, "TBEN_PERSCLIENT_ID");
        table.addDependedTable(TMitarbeiterStatus.class, "TMST_PERSCLIENT_ID");
        table.addDependedTable(TrinkplanBilanzierung.class, "TRBI_PERSCLIENT_ID");
        table.addDependedTable(Termine.class, "TERM_PERS_ID");
        table.addDependedTable(VereinbarteLeistung.class, "VELE_EMPFAENGER_ID");
        table.addDependedTable(VereinbarteLeistung.class, "VELE_EMPF2_ID");
        table.addDependedTable(VereinbarteLeistung.class, "VELE_PERSCLIENT_ID");
        table.addDependedTable(VerwahrgeldkassePosition.class, "VWPO_PERSCLIENT_ID");
        table.addDependedTable(Vitalwert.class, "VITA_PERSCLIENT_ID");
        table.addDependedTable(Aufgabe.class, "WBKA_PERSCLIENT_ID");
        table.addDependedTable(WundAnamnese.class, "WDAE_PERSCLIENT_ID");
        table.addDependedTable(Wunde.class, "WUND_PERSCLIENT_ID");
        table.addDependedTable(WundVerhaeltnis.class, "WDVH_PERSCLIENT_ID");
        table.addDependedTable(BudgetAnspruch.class, "BUAN_PERSCLIENT_ID");
        table.addDependedTable(BudgetPosition.class, "BUPO_PERSCLIENT_ID");
        table.addDependedTable(BewohnerBudget.class, "CLBU_PERSCLIENT_ID");
        table.addDependedTable(KostenaufteilungStationaer.class, "KOAS_PERSCLIENT_ID");
        table.addDependedTable(KostenaufteilungLeistung.class, "KOAL_PERSCLIENT_ID");
        table.addDependedTable(Antrag.class, "ANTR_PERSCLIENT_ID");
        table.addDependedTable(EdFED_Stand.class, "EDFS_PERSCLIENT_ID");
        table.addDependedTable(EdFED_Wert.class, "EDFW_PERSCLIENT_ID");
        table.addDependedTable(BewohnerKostform.class, "CLKF_PERSCLIENT_ID");
        table.addDependedTable(ZuordnungKostformBewohnerKostform.class, "ZKCK_PERSCLIENT_ID");
        table.addDependedTable(Kontinenz.class, "KONT_PERSCLIENT_ID");
        table.addDependedTable(Anamnese_Ordnung.class, "ANOR_PERSCLIENT_ID");
        table.addDependedTable(Anamnese_Stand.class, "ANST_PERSCLIENT_ID");
        table.addDependedTable(Anamnese_Feld.class, "ANFE_PERSCLIENT_ID");
        table.addDependedTable(Massnahme_Feld.class, "MAFE_PERSCLIENT_ID");
        table.addDependedTable(Bericht_Feld.class, "BEFE_PERSCLIENT_ID");
        table.addDependedTable(ZuordnungExternesDokumentFrist.class, "ZEDF_PERSCLIENT_ID");
        table.addDependedTable(SGBXI_45A_Historie.class, "XI45_PERSCLIENT_ID");
        table.addDependedTable(Zuzahlungs_Historie.class, "ZUHI_PERSCLIENT_ID");
        table.addDependedTable(Binaerdatei.class, "BIDA_PERS_ID");
        table.addDependedTable(Schmerz.class, "SMRZ_PERSCLIENT_ID");
        table.addDependedTable(MassnahmenTerminSortierHistorie.class, "MTSH_PERSCLIENT_ID");
        table.addDependedTable(NBA_Stand.class, "NBAS_PERSCLIENT_ID");
        table.addDependedTable(NBA_Item.class, "NBAI_PERSCLIENT_ID");
        table.addDependedTable(Einzelmahnung.class, "EIMA_PERSCLIENT_ID");
        table.addDependedTable(RechnungsInformation.class, "REIN_PERSCLIENT_ID");
        table.addDependedTable(Leistungsnachweis.class, "LENA_PERSCLIENT_ID");
        table.addDependedTable(ZuordnungAerzlicheInformationImpfung.class, "AIIM_PERSCLIENT_ID");
        table.addDependedTable(BettenReservierung.class, "BERE_PERSCLIENT_ID");
        table.addDependedTable(BESD.class, "BESD_PERSCLIENT_ID");
        table.addDependedTable(BewohnerBeatmungsmodus.class, "CLBM_PERSCLIENT_ID");
        table.addDependedTable(Durchfuehrung_Feld.class, "MSDF_PERSCLIENT_ID");
        table.addDependedTable(ZuordnungKlientenDiagnosen.class, "CLAD_PERSCLIENT_ID");
        table.addDependedTable(QIVariable.class, "QVAR_PERSCLIENT_ID");
        table.addDependedTable(Dispenser.class, "DISP_PERSCLIENT_ID");
        table.addDependedTable(Protokoll_SI164503.class, "PR16_PERSCLIENT_ID");
        table.addDependedTable(Intensivpflege_Historie.class, "IPHI_PERSCLIENT_ID");
        table.addDependedTable(FachleistungGenehmigt.class, "FAGE_PERSCLIENT_ID");
        table.addDependedTable(MundgesundheitScreening.class, "MGSC_PERSCLIENT_ID");
        table.addDependedTable(MundgesundheitAssessment.class, "MGAS_PERSCLIENT_ID");
        table.addDependedTable(SturzScreening.class, "STSC_PERSCLIENT_ID");

        // The first unique key covers six columns. Two residents with the same last name, first
        // name and birth date collide unless PERS_MAND_ID, PERS_PTYP_ID or PERS_ZIPPZAPP_ID
        // differ.
        UniqueKeyDescription uk = new UniqueKeyDescription();
        uk.addColumnName("PERS_MAND_ID");
        uk.addColumnName("PERS_PTYP_ID");
        uk.addColumnName("PERS_NACHNAME");
        uk.addColumnName("PERS_VORNAME");
        uk.addColumnName("PERS_GEBURTSDATUM");
        uk.addColumnName("PERS_ZIPPZAPP_ID");
        table.addUniqueKey(uk);

        // The key on the FiBu client number exists only while CustomID184493 is active. Reusing
        // the variable uk creates a new object, so the key already added is not changed.
        if (CustomID184493.isAktive()) {
            uk = new UniqueKeyDescription("UK_PERS_KLIENTEN_NR");
            uk.addColumnName("PERS_FIBU_KLIENT_NR");
            table.addUniqueKey(uk);
        }

        // Columns that already came with the copy are only adjusted here. The other columns are
        // first copied from the Person description and then, where needed, made not-null.
        table.changeToNotNull("PERS_GESCHLECHT");
        table.addColumn(rootDescription.getColumn("PERS_GEBURTSNAME"));
        table.addColumn(rootDescription.getColumn("PERS_GEBURTSORT"));
        table.addColumn(rootDescription.getColumn("NATIONALITAET_ID"));
        table.addColumn(rootDescription.getColumn("RECHNUNG_HEIM_KZ"));
        // The not-null and zipp-zapp changes come after addColumn, so they apply to the
        // RECHNUNG_HEIM_KZ column just attached to this table.
        table.changeToNotNull("RECHNUNG_HEIM_KZ");
        table.changeToZippZappRelevant("RECHNUNG_HEIM_KZ");
        // addWithNotNull does in one step what addColumn followed by changeToNotNull does above:
        // it copies the named Person column and makes it not-null.
        table.addWithNotNull(rootDescription, "ABRECH_SPERRE_KZ");

        table.addColumn(rootDescription.getColumn("PERS_DURCHWAHL"));
        table.addColumn(rootDescription.getColumn("FOTODATEI_PFAD"));
        table.addColumn(rootDescription.getColumn("PERS_EXTERNE_DOKUMENTE_PFAD"));
        table.addColumn(rootDescription.getColumn("PERS_FAMI_ID"));
        table.addColumn(rootDescription.getColumn("FAMILIENSTAND_SEIT"));
        table.addColumn(rootDescription.getColumn("PERS_KONF_ID"));
        table.addColumn(rootDescription.getColumn("PERS_WORE_ID"));
        table.addColumn(rootDescription.getColumn("PERS_BERU_ID"));
        table.addWithNotNull(rootDescription, "TERMIN_ANZEIGEN_KZ");
        table.addColumn(rootDescription.getColumn("BEHINDERUNGSGRAD"));
        table.addWithNotNull(rootDescription, "LISTEN_ERLAUBT_KZ");
        table.changeToNotNull("PERS_LASTSCHR_KZ");

        table.addColumn(rootDescription.getColumn("BEMERKUNG_SELBSTZA"));
        table.addWithNotNull(rootDescription, "PERS_BEWOHNER_KZ");
        table.addWithNotNull(rootDescription, "PERS_BEWERBER_KZ");
        table.addColumn(rootDescription.getColumn("PERS_BEWERBER_WGZI"));
        // The birth date is flagged as zipp-zapp relevant, just like RECHNUNG_HEIM_KZ. It is also
        // one of the six columns of the first unique key.
        table.changeToZippZappRelevant("PERS_GEBURTSDATUM");
        // Only the display name key of the remark column changes; the column itself is untouched.
        table.changeDisplayName("PERS_BEMERKUNG", "frame.sonstiges.bemerkung");
        // PERS_AKTUELL_KZ stays in the table but is hidden from report display.
        table.changeToNotInReportAnzeigen("PERS_AKTUELL_KZ");

        table.addColumn(rootDescription.getColumn("PERS_BEMERKUNG_TP"));
        table.addColumn(rootDescription.getColumn("PERS_INFO_FAHRER"));
        table.addColumn(rootDescription.getColumn("PERS_BMI_KORREKTURFAKTOR"));

        table.addColumn(rootDescription.getColumn("PERS_VERSION"));

        // Biografisch ermittelter Wert fuer BMI
        table.addColumn(rootDescription.getColumn("PERS_BMI_BIOGRAPHISCH"));

        table.addColumn(rootDescription.getColumn("PERS_VITALWERTE_FILTER"));
        table.addColumn(rootDescription.getColumn("PERS_VERWAHRGELD_EMPF_ID"));
        table.addColumn(rootDescription.getColumn("PERS_LETZTER_STUHLGANG"));

        // Function columns are fetched from the Person description by name. The vital-value filter
        // columns take their names from the FUNC_COL_DATA_VITALWERTE_FILTER_* constants through
        // getName(); the later ones use string literals.
        table.addFunctionColumn(rootDescription.getFunctionColumn(FUNC_COL_DATA_VITALWERTE_FILTER_RR.getName()));
        table.addFunctionColumn(rootDescription.getFunctionColumn(FUNC_COL_DATA_VITALWERTE_FILTER_PULS.getName()));
        table.addFunctionColumn(rootDescription.getFunctionColumn(FUNC_COL_DATA_VITALWERTE_FILTER_TEMPERATUR.getName()));
        table.addFunctionColumn(rootDescription.getFunctionColumn(FUNC_COL_DATA_VITALWERTE_FILTER_GEWICHT.getName()));
        table.addFunctionColumn(rootDescription.getFunctionColumn(FUNC_COL_DATA_VITALWERTE_FILTER_GEWICHT_TENDENZ.getName()));
        table.addFunctionColumn(rootDescription.getFunctionColumn(FUNC_COL_DATA_VITALWERTE_FILTER_GROESSE.getName()));
        table.addFunctionColumn(rootDescription.getFunctionColumn(FUNC_COL_DATA_VITALWERTE_FILTER_BMI.getName()));
        table.addFunctionColumn(rootDescription.getFunctionColumn(FUNC_COL_DATA_VITALWERTE_FILTER_BLUTZ_MG.getName()));
        table.addFunctionColumn(rootDescription.getFunctionColumn(FUNC_COL_DATA_VITALWERTE_FILTER_BLUTZ_MMOL.getName()));
        table.addFunctionColumn(rootDescription.getFunctionColumn(FUNC_COL_DATA_VITALWERTE_FILTER_URIN.getName()));
        table.addFunctionColumn(rootDescription.getFunctionColumn(FUNC_COL_DATA_VITALWERTE_FILTER_QUICKWERT.getName()));
        table.addFunctionColumn(rootDescription.getFunctionColumn(FUNC_COL_DATA_VITALWERTE_FILTER_SAUERS_SAETTIG.getName()));
        table.addFunctionColumn(rootDescription.getFunctionColumn(FUNC_COL_DATA_VITALWERTE_FILTER_ATEMFREQUENZ.getName()));
        table.addFunctionColumn(rootDescription.getFunctionColumn(FUNC_COL_DATA_VITALWERTE_FILTER_BEWUSSTSEIN.getName()));
        table.addFunctionColumn(rootDescription.getFunctionColumn(FUNC_COL_DATA_VITALWERTE_FILTER_GEWICHT_GRUND.getName()));

        table.addColumn(rootDescription.getColumn("PERS_LOESCHEN_VON"));
        table.addColumn(rootDescription.getColumn("PERS_ARCHIVDATUM"));
        table.addColumn(rootDescription.getColumn("PERS_LETZTE_ARCHIVIERUNG_UM"));
        table.addColumn(rootDescription.getColumn("PERS_ARCHIV_VON"));

        // PERS_BEMERKUNG_3 and the two PERS_TABS_DOKU columns below are real table columns, but
        // the archive handlers registered above ignore them.
        table.addColumn(rootDescription.getColumn("PERS_BEMERKUNG_3"));
        table.addColumn(rootDescription.getColumn("PERS_GERA_ID"));

        table.addColumn(rootDescription.getColumn("PERS_TABS_DOKU_1"));
        table.addColumn(rootDescription.getColumn("PERS_TABS_DOKU_2"));
        table.addColumn(rootDescription.getColumn("PERS_TABS_DOKU_DATUM"));
        table.addColumn(rootDescription.getColumn("PERS_TABS_DOKU_HDZ"));

        table.addColumn(rootDescription.getColumn("PERS_KEIN_WIEGEN"));
        // This column is the one whose archive handler returns "" when nulling. The pseudonym
        // function column follows right after it.
        table.addColumn(rootDescription.getColumn("PERS_QI_PSEUDONYM"));
        table.addFunctionColumn(rootDescription.getFunctionColumn("FUNC_COL_PERS_PSEUDONYM"));

        // daten, die es nur im ambulant gibt
        if (DanAmbulant.isModuleAmbulantInstalled()) {
            table.addColumn(rootDescription.getColumn("PERS_BEMERKUNG_LEIST_ANGEHOER"));
            table.addColumn(rootDescription.getColumn("PERS_BEVORZUG_GESCHLECHT_MITA"));
            table.addColumn(rootDescription.getColumn("PERS_EINSATZ_HINWEIS"));
            table.addColumn(rootDescription.getColumn("PERS_SCHLUESSEL_NR"));
            table.addColumn(rootDescription.getColumn("PERS_SGB_V_KZ"));
            table.addColumn(rootDescription.getColumn("PERS_SGB_XI_KZ"));
            table.addColumn(rootDescription.getColumn("PERS_HAUSWIRTSCHAFT_KZ"));
            table.addColumn(rootDescription.getColumn("PERS_SONSTIGE_LEIST_KZ"));
            table.addColumn(rootDescription.getColumn("PERS_SGBXI37_3_KZ"));
            table.addColumn(rootDescription.getColumn("PERS_SGBXI37_3_HDZ"));
            table.addColumn(rootDescription.getColumn("PERS_SGBXI37_3_TIMESTAMP"));
            table.addColumn(rootDescription.getColumn("PERS_MAPPE"));
            table.addColumn(rootDescription.getColumn("PERS_MAPPE_APP"));
        }

        table.addColumn(rootDescription.getColumn("PERS_BEM_KOSTENAUFTEILUNG"));
        table.addColumn(rootDescription.getColumn("PERS_FAHRT_ENTFERNUNG"));
        table.addColumn(rootDescription.getColumn("PERS_DTA_EINSTELLUNGEN"));
        // The FiBu client number column is added whether or not CustomID184493 is active. Only the
        // unique key on it depends on that switch.
        table.addColumn(rootDescription.getColumn("PERS_FIBU_KLIENT_NR"));

        table.addFunctionColumn(rootDescription.getFunctionColumn("FUNC_COL_DTA_ABTRETUNGSERKLAERUNG"));
        table.addFunctionColumn(rootDescription.getFunctionColumn("FUNC_COL_AKTUELL"));
        table.addFunctionColumn(rootDescription.getFunctionColumn("FUNC_COL_PFLEGESTUFE"));
        table.addFunctionColumn(rootDescription.getFunctionColumn("FUNC_COL_PFLEGESTUFE_STICHTAG"));
        table.addFunctionColumn(rootDescription.getFunctionColumn("FUNC_COL_PFLEGEART"));
        table.addFunctionColumn(rootDescription.getFunctionColumn("FUNC_COL_PFLEGEART_STICHTAG"));
        table.addFunctionColumn(rootDescription.getFunctionColumn("FUNC_COL_BETT"));
        table.addFunctionColumn(rootDescription.getFunctionColumn("FUNC_COL_WOHNEINHEIT"));
        table.addFunctionColumn(rootDescription.getFunctionColumn("FUNC_COL_WOHNGRUPPE"));
        table.addFunctionColumn(rootDescription.getFunctionColumn("FUNC_COL_WOHNBEREICH"));
        table.addFunctionColumn(rootDescription.getFunctionColumn("FUNC_COL_WOHNBEREICH_TOSTRING"));
        table.addFunctionColumn(rootDescription.getFunctionColumn("FUNC_COL_DURCHWAHL"));
        table.addFunctionColumn(rootDescription.getFunctionColumn("FUNC_COL_AUHI_ANTRAGSDATUM"));
        table.addFunctionColumn(rootDescription.getFunctionColumn("FUNC_COL_VWKASSE_ANFANG"));
        table.addFunctionColumn(rootDescription.getFunctionColumn("FUNC_COL_ABWESEND"));
        table.addFunctionColumn(rootDescription.getFunctionColumn("FUNC_COL_AUFGENOMMEN"));
        table.addFunctionColumn(rootDescription.getFunctionColumn("FUNC_COL_AUFGENOMMEN_LISTENZEITRAUM"));
        table.addFunctionColumn(rootDescription.getFunctionColumn("FUNC_COL_SACHKONTO_VERWAHRGELD"));
        table.addFunctionColumn(rootDescription.getFunctionColumn("FUNC_COL_ADRESS_ORT"));
        table.addFunctionColumn(rootDescription.getFunctionColumn("FUNC_COL_ADRESS_LAND"));
        table.addFunctionColumn(rootDescription.getFunctionColumn("FUNC_COL_ADRESS_LAND_NAME"));
        table.addFunctionColumn(rootDescription.getFunctionColumn("FUNC_COL_ADRESS_STRASSE"));
        table.addFunctionColumn(rootDescription.getFunctionColumn("FUNC_COL_ADRESS_POSTLEITZAHL"));
        table.addFunctionColumn(rootDescription.getFunctionColumn("FUNC_COL_ADRESS_POSTFACH"));
        table.addFunctionColumn(rootDescription.getFunctionColumn("FUNC_COL_ADRESS_ZIMMER"));
        table.addFunctionColumn(rootDescription.getFunctionColumn("FUNC_COL_BESCHRAENKTE_ALLTAGSKOMPETENZ"));
        table.addFunctionColumn(rootDescription.getFunctionColumn("FUNC_COL_AKTUELLER_ANAMNESETYP"));
        table.addFunctionColumn(rootDescription.getFunctionColumn("FUNC_COL_REPORT_ZUSATZ_LOGIK_MART"));
        table.addFunctionColumn(rootDescription.getFunctionColumn("FUNC_COL_REPORT_ZUSATZ_LOGIK_DAUERSIGNAL"));
        table.addFunctionColumn(rootDescription.getFunctionColumn("FUNC_COL_REPORT_ZUSATZ_LOGIK_MONEY"));
        table.addFunctionColumn(rootDescription.getFunctionColumn("FUNC_COL_REPORT_ZUSATZ_LOGIK_PROTOKOLLART"));
        table.addFunctionColumn(rootDescription.getFunctionColumn("FUNC_COL_REPORT_ZUSATZ_LOGIK_FILTER"));
        table.addFunctionColumn(rootDescription.getFunctionColumn("FUNC_COL_REPORT_ZUSATZ_LOGIK_BOOLEAN"));
        table.addFunctionColumn(rootDescription.getFunctionColumn("FUNC_COL_REPORT_ZUSATZ_LOGIK_LEISTUNG"));
        table.addFunctionColumn(rootDescription.getFunctionColumn("FUNC_COL_REPORT_ZUSATZ_LOGIK_SGBXI_KLIENTEN"));
        table.addFunctionColumn(rootDescription.getFunctionColumn("FUNC_COL_REPORT_ZUSATZ_LOGIK_PFLEGEKASSE"));
        table.addFunctionColumn(rootDescription.getFunctionColumn("FUNC_COL_REPORT_ZUSATZ_LOGIK_SOZIALAMT"));
        table.addFunctionColumn(rootDescription.getFunctionColumn("FUNC_COL_REPORT_ZUSATZ_LOGIK_BUDGETUEBERSICHT"));
        // The evaluation-group report column is offered only while CustomID95294 is active.
        if (CustomID95294.isAktive()){
            table.addFunctionColumn(rootDescription.getFunctionColumn("FUNC_COL_REPORT_ZUSATZ_LOGIK_AUSWERTUNGSGRUPPEN"));
        }
        // The two interface columns, debtor number and profit center, are added only when
        // CustomID328288 reports edit or interface mode.
        if (CustomID328288.isEditOderSchnittstelle()) {
            table.addFunctionColumn(rootDescription.getFunctionColumn("FUNC_COL_SCHNITTSTELLE_DEBNR"));
            table.addFunctionColumn(rootDescription.getFunctionColumn("FUNC_COL_SCHNITTSTELLE_PROFITCENTER"));
        }
        table.addFunctionColumn(rootDescription.getFunctionColumn("FUNC_COL_REPORT_ZUSATZ_LOGIK_DARSTELLUNG_TYP"));

        table.addColumn(rootDescription.getColumn("PERS_TRIFFT_NICHT_ZU"));
        table.addFunctionColumn(rootDescription.getFunctionColumn("FUNC_COL_PERS_ZZKEINE_DIAGNOSEN"));

        table.addColumn(rootDescription.getColumn("PERS_BEMERKUNG_GEWICHT"));
        table.addColumn(rootDescription.getColumn("PERS_ZUSATZ_GEWICHT"));
        table.addColumn(rootDescription.getColumn("PERS_PERSWUNSCH_KH_ID"));
        table.addColumn(rootDescription.getColumn("PERS_SPRACHE_ID"));
        table.addColumn(rootDescription.getColumn("PERS_PROBLEM_NR_BEDARF_MEDI"));

        // By default only rows whose PERS_BEWOHNER_KZ equals yes are shown. The column is fetched
        // from this table, so this step must come after that column was added with addWithNotNull.
        table.setDefaultFilter(new DanRFilter[]{new DanRFilter(table.getColumn("PERS_BEWOHNER_KZ"), FilterTyp.GLEICH_JA, null)});


        // The framework's classic columns are installed last, from the Person description into
        // this one, after all explicit columns and the filter are in place.
        DanNewFrameworkReference.getInstance().installClassicTableDescriptionColumns(rootDescription, table);
        
        table.setValidator(new Validator<Bewohner>() {
            @Override
            protected void validate(Bewohner pBewohner) {
            }

            @Override
            public IFilterValuesGetter<Bewohner> getFilterValuesGetter() {
                // For any Bewohner, the filter getter wraps the object itself together with the
                // flag true.
                return new IFilterValuesGetter<Bewohner>() {
                    @Override
                    public FilterValues<Bewohner> getValuesToFilter(Bewohner pViewObject) {
                        return new FilterValues<Bewohner>(true, pViewObject);
                    }
                };
            }
        });
        

        // The fully configured copy is returned. Each call builds and returns a separate instance.
        return table;
    }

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

    /**
     * Address-oriented reduced query over several Mandanten: each returned Bewohner holds name,
     * birth date, accounting number, address, its Mandant and the joined Staat. The Mandant
     * restriction comes only from the qualifier list passed to executeQuery, not from the where
     * clause, so the caller's selection decides which Mandanten are searched.
     */
    public static ArrayList<Bewohner> queryBewohnerShortMitMandant(ArrayList<Mandant> pSelektierteMandanten) throws Exception {

        QueryDefinition lBewohnerShort = new QueryDefinition(Bewohner.class);

        // Da es hier hauptsaechlich darum geht, die Adressdaten zu
        // selektieren, werden die definierenden Spalten nicht explizit
        // angegeben.
        lBewohnerShort.addWantedColumn("PERS_VORNAME");
        lBewohnerShort.addWantedColumn("PERS_NACHNAME");
        lBewohnerShort.addWantedColumn("PERS_GEBURTSDATUM");
        lBewohnerShort.addWantedColumn("PERS_FIBU_KONTO_NR");
        lBewohnerShort.addWantedColumn("PERS_STRASSE");
        lBewohnerShort.addWantedColumn("PERS_POSTLEITZAHL");
        lBewohnerShort.addWantedColumn("PERS_ORT");
        // The Mandant column has to be named explicitly, because the wanted-column list above
        // would not otherwise include it, and results are grouped by PERS_MAND_ID.
        lBewohnerShort.addWantedColumn(lBewohnerShort.getTableDescription().getMandantColumn());

        // PERS_LAND_ID is the foreign key to Staat; the join loads the country together with the
        // rest of the address instead of leaving it as a bare ID.
        lBewohnerShort.addJoinQuery("PERS_LAND_ID", new QueryDefinition(Staat.class));

        // The where clause here filters only on person type and resident flag; leaving out
        // formatWhereCurrentMandant is what lets the query reach Mandanten other than the
        // connection's current one.
        DatabaseFormatter lFormat = BusinessObjectUtil.getFormat();
        // Nur Personen mit PtypId Bewohner sind von Interesse
        lBewohnerShort.setWhereClause(lFormat.formatWhereLong("PERS_PTYP_ID", Person.PTYP_BEWOHNER)
                + " AND " + lFormat.formatWhereBoolean("PERS_BEWOHNER_KZ", Boolean.TRUE));

        // Mandant der Person ist Qualifikatorspalte
        return lBewohnerShort.executeQuery("PERS_MAND_ID", pSelektierteMandanten);
    }

    /**
     * Diese Methode liest alle Bewohner aus der Bewohnerliste komplett nach und
     * liefert sie geordnet zurueck.
     *
     * @param pBewohnerListe Die Liste mit Bewohnerdaten (z. B. Monatsliste)
     *
     * @return Alle Bewohner angeordnet nach Namen
     *
     * @throws Exception wenn etwas schief geht.
     */
    public static ArrayList<Bewohner> queryBewohnerNachladenAusListe(ArrayList<Bewohner> pBewohnerListe) throws Exception {

        // No wanted columns are added, so the definition is not narrowed and the listed residents
        // come back fully loaded. Selection is by PERS_ID, so only the IDs of the passed Bewohner
        // objects matter.
        QueryDefinition lBewohnerQueryDefinition = new QueryDefinition(Bewohner.class);

        // The leading space keeps the clause apart from whatever text the query definition puts
        // before it; the order is last name, then first name, then birth date as the final
        // tie-breaker.
        String lOrderByClause = " ORDER BY " + "PERS_NACHNAME"
                + ", " + "PERS_VORNAME" + ", " + "PERS_GEBURTSDATUM";
        lBewohnerQueryDefinition.setOrderByClause(lOrderByClause);

        // Attribut der Person ist Qualifikatorspalte
        return lBewohnerQueryDefinition.executeQuery("PERS_ID", pBewohnerListe);
    }

    /**
     * Liest die Bewohner mit den angegebenen IDs komplett nach.
     *
     * @param pBewohnerIDListe Liste der Bewohner-IDs
     *
     * @return Liste der nachgeladenen Bewohner
     *
     * @throws Exception wenn etwas schief geht.
     */
    public static ArrayList<Bewohner> queryBewohnerNachladenAusIDListe(ArrayList<Long> pBewohnerIDListe) throws Exception {

        // Same full reload as queryBewohnerNachladenAusListe, but it takes plain Long IDs and sets
        // no ORDER BY, so the result order is whatever executeQuery produces.
        QueryDefinition lBewohnerQueryDefinition = new QueryDefinition(Bewohner.class);

        // Attribut der Person ist Qualifikatorspalte
        return lBewohnerQueryDefinition.executeQuery("PERS_ID", pBewohnerIDListe);
    }

    /**
     * <p>
     * Liest alle Bewohner nach, die als Felder minimal PERS_VORNAME,
     * PERS_NACHNAME, PERS_GEBURTSDATUM, PERS_SGBXI37_3_KZ,
     * PERS_SGBXI37_3_HDZ, PERS_SGBXI37_3_TIMESTAMP haben.
     * </p>
     *
     * @return ArrayList<Bewohner>
     *
     * @throws Exception
     */
    public static ArrayList<Bewohner> queryBewohnerBeratungsEinsaetzeFaelligkeit() throws Exception {

        // The formatter comes from the connection instance; the same object renders the mandant
        // filter, boolean and date literals and the null substitutes below.
        final DatabaseFormatter format = Application.getDanConnectionWhenInstance().getDatabaseFormatter();

        //die Definition aller Bewohner fuer diesen Mandanten
        QueryDefinition lBewohnerShort = new QueryDefinition(Bewohner.class);

        // Only names, birth date and the three PERS_SGBXI37_3 fields are loaded; the comparator at
        // the end sorts on the flag, so it must stay in this list.
        lBewohnerShort.addWantedColumn("PERS_VORNAME");
        lBewohnerShort.addWantedColumn("PERS_NACHNAME");
        lBewohnerShort.addWantedColumn("PERS_GEBURTSDATUM");
        lBewohnerShort.addWantedColumn("PERS_SGBXI37_3_KZ");
        lBewohnerShort.addWantedColumn("PERS_SGBXI37_3_HDZ");
        lBewohnerShort.addWantedColumn("PERS_SGBXI37_3_TIMESTAMP");

        // The current time is taken from the active program's clock once and formatted as a
        // literal, so the whole query compares against one fixed instant.
        final String lNow = format.formatDate(DanProgram.getActivatedProgram().getUhrHandler().getTime());

        // Keeps current-Mandant residents whose PERS_SGBXI37_3_KZ is true or null (false excludes
        // them) and who have at least one admission history row that is not cancelled, is not an
        // applicant and is valid now. Null validity bounds are replaced by lNow, so an open bound
        // always passes: with VON set and BIS null the test becomes lNow BETWEEN VON AND lNow,
        // which holds whenever VON is not after now. The subselect links to the outer row through
        // AUHI_PERSCLIENT_ID = PERS_ID.
        final StringBuilder where =
                new StringBuilder(format.formatWhereCurrentMandant(Bewohner.class))
                .append(" AND ")
                .append(format.formatWhereLong("PERS_PTYP_ID", Person.PTYP_BEWOHNER))
                .append(" AND ")
                .append(format.formatWhereBoolean("PERS_BEWOHNER_KZ", Boolean.TRUE))
                .append(" AND ")
                .append(" ( ")
                .append(format.formatWhereBoolean("PERS_SGBXI37_3_KZ", Boolean.TRUE))
                .append(" OR ")
                .append(format.formatWhereBoolean("PERS_SGBXI37_3_KZ", null))
                .append(" ) ")
                .append(" AND ")
                .append(" EXISTS ")
                .append(" ( ")
                .append(" SELECT ")
                .append("AUHI_ID")
                .append(" FROM ")
                .append("AUFNAHMEHISTORIE")
                .append(" WHERE ")
                .append(format.formatWhereCurrentMandant(Aufnahmehistorie.class))
                .append(" AND ")
                .append("AUHI_PERSCLIENT_ID").append(" = ").append("PERS_ID")
                .append(" AND ")
                .append(format.formatWhereBoolean("AUHI_STORNIERT_KZ", Boolean.FALSE))
                .append(" AND ")
            //Bewerber ausfiltern
                .append(format.formatWhereBoolean("AUHI_BEWERBER_KZ", Boolean.FALSE))
                .append(" AND ")
                .append(lNow)
                .append(" BETWEEN ")
                .append(format.ersatzwertFallsNull("AUHI_GUELTIG_VON", lNow))
                .append(" AND ")
                .append(format.ersatzwertFallsNull("AUHI_GUELTIG_BIS", lNow))
                .append(" ) ")
            ;

        lBewohnerShort.setWhereClause(where.toString());

        // The raw list returned here holds Bewohner objects; it is sorted in memory below rather
        // than with an SQL ORDER BY.
        ArrayList lBewohnerListe = lBewohnerShort.executeQuery();


        // Sortieren: Flag, Nachname, Vorname, Geburtsdatum
        ArrayList<BusinessObjectFieldsDefinition> lOrderByFields = new ArrayList<BusinessObjectFieldsDefinition>();
        // The flag is the first sort key, so residents are grouped by their PERS_SGBXI37_3_KZ
        // value before names are compared; how null compares to true is up to
        // BusinessObjectFieldsComparator.
        lOrderByFields.add(new BusinessObjectFieldsDefinition("PERS_SGBXI37_3_KZ"));
        // Als 2. Sortierkriterium Nachname
        lOrderByFields.add(new BusinessObjectFieldsDefinition("PERS_NACHNAME"));
        // Als 3. Sortierkriterium Vorname
        lOrderByFields.add(new BusinessObjectFieldsDefinition("PERS_VORNAME"));
        // Als 4. Sortierkriterium Geburtsdatum
        lOrderByFields.add(new BusinessObjectFieldsDefinition("PERS_GEBURTSDATUM"));

        // Columns are compared in the order they were added, so a later key only decides when all
        // earlier ones are equal.
        BusinessObjectFieldsComparator lComparator = new BusinessObjectFieldsComparator();
        lComparator.addColumns(lOrderByFields);

        // Sorts the query result in place, and that same list object is what the method returns.
        Collections.sort(lBewohnerListe, lComparator);

        return lBewohnerListe;
    }

    /**
     * Diese Methode liest die Bewohner mit den angegebenen IDs aus der
     * Datenbank nach.
     *
     * @param pBewohnerIds Eine Liste von IDs (Element: Long)
     *
     * @return Eine Liste aller Bewohnerobjekte entsprechend der IDs in der Liste
     *
     * @throws Exception wenn etwas schief geht.
     */
    public static ArrayList<Bewohner> queryBewohnerShort(ArrayList pBewohnerIds) throws Exception {
        // A null connection makes the overload below fall back to the single-argument
        // executeQuery, which uses the default connection.
        return queryBewohnerShort(pBewohnerIds, null);
    }

    /**
     * Short form for display: only names, birth date, accounting number and QI pseudonym are
     * loaded, selected by PERS_ID from pBewohnerIds. A non-null pDanConnection runs the query on
     * that connection, for example one the caller already holds.
     */
    public static ArrayList<Bewohner> queryBewohnerShort(ArrayList pBewohnerIds, DanConnection pDanConnection) throws Exception {

        QueryDefinition lBewohnerShort = new QueryDefinition(Bewohner.class);

        // Nur die fuer die Kurzanzeige benoetigten Spalten selektieren
        lBewohnerShort.addWantedColumn("PERS_VORNAME");
        lBewohnerShort.addWantedColumn("PERS_NACHNAME");
        lBewohnerShort.addWantedColumn("PERS_GEBURTSDATUM");
        lBewohnerShort.addWantedColumn("PERS_FIBU_KONTO_NR");
        lBewohnerShort.addWantedColumn("PERS_QI_PSEUDONYM");

        // Attribut der Person ist Qualifikatorspalte
        if (pDanConnection == null) {
            return lBewohnerShort.executeQuery("PERS_ID", pBewohnerIds);
        } else {
            return lBewohnerShort.executeQuery(pDanConnection, "PERS_ID", pBewohnerIds);
        }
    }

    /**
     * Full-column counterpart of queryBewohnerShort with the same connection rule: null means the
     * default connection, anything else is used as given.
     */
    public static ArrayList<Bewohner> queryBewohner(ArrayList pBewohnerIds, DanConnection pDanConnection) throws Exception {
        QueryDefinition lBewohnerShort = new QueryDefinition(Bewohner.class);

        // Attribut der Person ist Qualifikatorspalte
        if (pDanConnection == null) {
            return lBewohnerShort.executeQuery("PERS_ID", pBewohnerIds);
        } else {
            return lBewohnerShort.executeQuery(pDanConnection, "PERS_ID", pBewohnerIds);
        }
    }

    /**
     * Liefert alle Bewohner, die im Zeitraum eine Aufnahme mit einer
     * Tagespflegeart haben, und deren jeweilige Aufnahmehistorien gruppiert
     * nach Bewohner in einer Hashtable
     *
     * @param pVon Startdatum
     * @param pBis Enddatum
     *
     * @return Bewohner -> Liste seiner Historieneintraege
     *
     * @throws Exception wenn was schief geht
     */
    public static Hashtable<Bewohner, ArrayList<Aufnahmehistorie>> queryBewohnerTagespflegeMonatsuebersicht(DanDate pVon, DanDate pBis) throws Exception {
        //Abfrage fuer die Aufnahmehistorien
        QueryDefinition auhiQuery = new QueryDefinition(Aufnahmehistorie.class);
        //Abfrage fuer den Bewohner
        QueryDefinition bewoQuery = new QueryDefinition(Bewohner.class);
        //Auhi-Bewo verbinden
        auhiQuery.addJoinQuery("AUHI_PERSCLIENT_ID",
                bewoQuery);
        //benötigte Bewohnerfelder hinzufuegen
        bewoQuery.addWantedColumn("PERS_VORNAME");
        // These Bewohner columns arrive through the join on AUHI_PERSCLIENT_ID, so each history's
        // getBewohner() already carries name, address and driver data.
        bewoQuery.addWantedColumn("PERS_NACHNAME");
        bewoQuery.addWantedColumn("PERS_STRASSE");
        bewoQuery.addWantedColumn("PERS_POSTLEITZAHL");
        bewoQuery.addWantedColumn("PERS_ORT");
        bewoQuery.addWantedColumn("PERS_INFO_FAHRER");
        bewoQuery.addWantedColumn("PERS_FAHRT_ENTFERNUNG");
        // The validity bounds are loaded so callers can tell, for each grouped history entry,
        // which part of the month it covers.
        auhiQuery.addWantedColumn("AUHI_GUELTIG_VON");
        auhiQuery.addWantedColumn("AUHI_GUELTIG_BIS");
        // Aliases are needed because the joined query has more than one table, and the PFLEGEARTEN
        // subselect must qualify its own columns.
        String auhiAlias = auhiQuery.getTableDescription().getAlias();
        String pflaAlias = BusinessObject.getTableDescription(Pflegeart.class).getAlias();
        // Both bounds are formatted once and reused as literals in the overlap test.
        String vonString =
                BusinessObjectUtil.getFormat().formatDate(pVon);
        String bisString =
                BusinessObjectUtil.getFormat().formatDate(pBis);
        //verknuepfung von Pflegearten
        String whereClause = BusinessObjectUtil.getFormat().formatWhereCurrentMandantWithAlias(
                Aufnahmehistorie.class)
                + " AND "
                //Bewerber ausfiltern
                + BusinessObjectUtil.getFormat().formatWhereBoolean(
                "AUHI_BEWERBER_KZ",
                Boolean.FALSE,
                auhiAlias)
                //Keine stornierte Aufnahmen
                + " AND "
                + BusinessObjectUtil.getFormat().formatWhereBoolean(
                "AUHI_STORNIERT_KZ",
                Boolean.FALSE,
                auhiAlias)
                //Bereich selektieren
                + " AND "
                + BusinessObjectUtil.getFormat().ersatzwertFallsNull(
                auhiAlias
                + "."
                + "AUHI_GUELTIG_BIS",
                vonString
                )
                + ">= "
                + vonString
                + " AND "
                + auhiAlias
                + "."
                + "AUHI_GUELTIG_VON"
                + "<= "
                + bisString
                + " AND "
                + auhiAlias
                + "."
                + "AUHI_PFLA_ID"
                + " IN "
                + "("
                + " SELECT "
                + pflaAlias
                + "."
                + "PFLA_ID"
                + " FROM "
                + "PFLEGEARTEN"
                + " "
                + pflaAlias
                + " WHERE "
                + BusinessObjectUtil.getFormat().formatWhereCurrentMandantWithAlias(Pflegeart.class)
                + " AND "
                + BusinessObjectUtil.getFormat().formatWhereLong(
                "PFLA_ART", PflegeartTyp.TAGESPFLEGE.getDatabaseTag(), pflaAlias)
                + ")";
        // The history keeps its place in the month if it overlaps [pVon, pBis]: COALESCE(BIS,
        // pVon) >= pVon and VON <= pBis. An open BIS is replaced by pVon, so any open-ended
        // admission that started by pBis counts. Only histories whose Pflegeart in the current
        // Mandant has PFLA_ART equal to the TAGESPFLEGE tag are kept.
        auhiQuery.setWhereClause(whereClause);
        ArrayList lAufnahmeList = auhiQuery.executeQuery();
        //Hashtable erzeugen
        DanHashtable<Bewohner, ArrayList<Aufnahmehistorie>> lBewohnerMap =
                new DanHashtable<Bewohner, ArrayList<Aufnahmehistorie>>();
        //Nun gruppieren wir die Historien nach Bewohnern
        for (int i = 0; i < lAufnahmeList.size(); i++) {
            // Grouping uses the equals and hashCode of the Bewohner objects returned by
            // getBewohner, so two histories land in one list only if their residents compare
            // equal.
            Aufnahmehistorie lHist = (Aufnahmehistorie) lAufnahmeList.get(i);
            Bewohner lAufnBewohner = lHist.getBewohner();

            //Liste der Aufnahmehistorien dieses bewohners laden
            ArrayList lBewHistList = lBewohnerMap.get(lAufnBewohner);

            // Creates the list on the first history of a resident. For example, histories A1, B1,
            // A2 in query order give A -> [A1, A2] and B -> [B1].
            if (lBewHistList == null) {
                lBewHistList = new ArrayList();
                lBewohnerMap.put(lAufnBewohner, lBewHistList);
            }

            //Historieneintrag hinzufuegen
            lBewHistList.add(lHist);
        }

        return lBewohnerMap;
    }

    /**
     * <p>
     * Hilfsmethode fuer die Tagespflege. Ermittelt die Menge der Bewohner, die
     * im Referenzintervall [pVon, pBis] eine Aufnahme mit einer Tagespflegeart
     * aufweisen.
     * </p>
     *
     * @param pVon Beginn des Referenzintervalls
     * @param pBis Ende des Referenzintervalls
     *
     * @return ArrayList<Bewohner> Liste der Bewohner (Element: Bewohner)
     */
    public static ArrayList queryBewohnerTagespflege(DanDate pVon, DanDate pBis) throws Exception {

        //Abfrage fuer die Aufnahmehistorien
        QueryDefinition auhiQuery = new QueryDefinition(Aufnahmehistorie.class);
        //Abfrage fuer den Bewohner
        QueryDefinition bewoQuery = new QueryDefinition(Bewohner.class);
        //Auhi-Bewo verbinden
        auhiQuery.addJoinQuery("AUHI_PERSCLIENT_ID", bewoQuery);
        //benötigte Bewohnerfelder hinzufuegen
        bewoQuery.addWantedColumn("PERS_VORNAME");
        // Same join and column approach as the monthly overview, but with the pseudonym, without
        // distance, and with the bed-required flag from the history.
        bewoQuery.addWantedColumn("PERS_NACHNAME");
        bewoQuery.addWantedColumn("PERS_QI_PSEUDONYM");
        bewoQuery.addWantedColumn("PERS_STRASSE");
        bewoQuery.addWantedColumn("PERS_POSTLEITZAHL");
        bewoQuery.addWantedColumn("PERS_ORT");
        bewoQuery.addWantedColumn("PERS_INFO_FAHRER");

        auhiQuery.addWantedColumn("AUHI_BETT_NOTW_KZ");

        // The where clause below repeats the one in queryBewohnerTagespflegeMonatsuebersicht; the
        // two methods should select the same residents, so a change to one must be made in both.
        String auhiAlias = auhiQuery.getTableDescription().getAlias();
        String pflaAlias = BusinessObject.getTableDescription(Pflegeart.class).getAlias();

        String vonString =
                BusinessObjectUtil.getFormat().formatDate(pVon);
        String bisString =
                BusinessObjectUtil.getFormat().formatDate(pBis);

        //verknuepfung von Pflegearten
        String whereClause = BusinessObjectUtil.getFormat().formatWhereCurrentMandantWithAlias(
                Aufnahmehistorie.class)
                + " AND "
                //Bewerber ausfiltern
                + BusinessObjectUtil.getFormat().formatWhereBoolean(
                "AUHI_BEWERBER_KZ",
                Boolean.FALSE,
                auhiAlias)
                //Keine stornierte Aufnahmen
                + " AND "
                + BusinessObjectUtil.getFormat().formatWhereBoolean(
                "AUHI_STORNIERT_KZ",
                Boolean.FALSE,
                auhiAlias)
                //Bereich selektieren
                + " AND "
                + BusinessObjectUtil.getFormat().ersatzwertFallsNull(
                auhiAlias
                + "."
                + "AUHI_GUELTIG_BIS",
                vonString
                )
                + ">= "
                + vonString
                + " AND "
                + auhiAlias
                + "."
                + "AUHI_GUELTIG_VON"
                + "<= "
                + bisString
                + " AND "
                + auhiAlias
                + "."
                + "AUHI_PFLA_ID"
                + " IN "
                + "("
                + " SELECT "
                + pflaAlias
                + "."
                + "PFLA_ID"
                + " FROM "
                + "PFLEGEARTEN"
                + " "
                + pflaAlias
                + " WHERE "
                + BusinessObjectUtil.getFormat().formatWhereCurrentMandantWithAlias(Pflegeart.class)
                + " AND "
                + BusinessObjectUtil.getFormat().formatWhereLong(
                "PFLA_ART", PflegeartTyp.TAGESPFLEGE.getDatabaseTag(), pflaAlias)
                + ")";

        // Same overlap and Tagespflege filter as the monthly overview: a history counts if
        // COALESCE(BIS, pVon) >= pVon and VON <= pBis.
        auhiQuery.setWhereClause(whereClause);

        ArrayList lAufnahmeList = auhiQuery.executeQuery();

        //Ergebnisliste der Bewohner vorbereiten
        ArrayList lBewohnerList = new ArrayList();
        //Liste der Bewohner ausfiltern
        for (int i = 0; i < lAufnahmeList.size(); i++) {
            // A resident with several matching histories appears once, at the position of their
            // first history; contains relies on Bewohner.equals and scans the list each time, so
            // cost grows quadratically with the number of histories.
            Aufnahmehistorie lHist = (Aufnahmehistorie) (lAufnahmeList.get(i));

            Bewohner lAufnBewohner = lHist.getBewohner();

            if (!lBewohnerList.contains(lAufnBewohner)) {
                lBewohnerList.add(lAufnBewohner);
            }
        }

        // The list holds the Bewohner objects loaded through the join, with only the wanted
        // columns filled.
        return lBewohnerList;
    }

    /**
     * <p>
     * Ermittelt alle Bewohner eines Wohnbereichs, die heute eine gueltige,
     * nicht stornierte Bettenbelegung haben. Hat der Wohnbereich eine
     * Tagespflege, werden die Tagespflegegaeste mit ermittelt.
     * </p>
     *
     * @param pWohnbereich Bezugswohnbereich
     * @param pNurBezugsPersonen Liste der Bewohner auf Bezugspersonen einschraenken?
     *
     * @return ArrayList<Bewohner>
     *
     * @throws Exception
     */
    public static ArrayList queryBewohner(Wohnbereich pWohnbereich, boolean pNurBezugsPersonen) throws Exception {
        // One reading of the clock is used as both bounds, so the queries below ask for occupancy
        // at this single instant.
        DanDate lSystemdate = Uhr.getTime();
        // Besonderheit: wenn der Wohnbereich eine Tagespflege hat, werden die
        // Tagespflegegaeste beruecksichtigt.
        if (pWohnbereich == null || pWohnbereich.getTagespflege() == null) {
            // Without a Tagespflege the pure bed occupancy query is used; otherwise
            // queryBewohnerMitTagespflege is called with fixed flags and the caller's
            // pNurBezugsPersonen, so day-care guests are included too.
            return queryBewohner(pWohnbereich, lSystemdate, lSystemdate, pNurBezugsPersonen);
        } else {
            // eine der Tagespflegearten
            return Bewohner.queryBewohnerMitTagespflege(pWohnbereich, lSystemdate, lSystemdate,
                    false,
                    true,
                    pNurBezugsPersonen, false);
        }
    }

    /**
     * <p>
     * Ermittelt alle Bewohner eines Wohnbereichs, die im Zeitraum
     * [pVon, pBis] eine nicht stornierte Bettenbelegung haben.
     * </p>
     *
     * @param pWohnbereich Bezugswohnbereich
     * @param pVon Beginn des Zeitraums
     * @param pBis Ende des Zeitraums
     * @param pNurBezugsPersonen Liste der Bewohner auf Bezugspersonen einschraenken?
     *
     * @return ArrayList<Bewohner>
     *
     * @throws Exception
     */
    private static ArrayList queryBewohner(Wohnbereich pWohnbereich,
            DanDate pVon,
            DanDate pBis,
            boolean pNurBezugsPersonen) throws Exception {
        // Joins occupancy to bed, living unit, group and person through equality conditions in the
        // WHERE clause, and keeps non-cancelled occupancies of the current Mandant whose group
        // belongs to the given Wohnbereich and whose BELEGT_VON/BIS range meets [pVon, pBis].
        // DISTINCT collapses several occupancy rows of one resident into one row; the birth date
        // belongs to the person, so it never splits them.
        String lQuery = " SELECT "
                + " DISTINCT "
                + "BEBE_PERSCLIENT_ID"
                + ", "
                + "PERS_GEBURTSDATUM"
                + " FROM "
                + "BETTENBELEGUNGEN"
                + ", "
                + "BETTEN"
                + ", "
                + "WOHNEINHEITEN"
                + ", "
                + "WOHNGRUPPEN"
                + ", "
                + "PERSONEN"
                + " WHERE "
                + BusinessObjectUtil.getFormat().formatWhereCurrentMandant(Bettenbelegung.class)
                + " AND "
                + BusinessObjectUtil.getFormat().formatWhereBoolean(
                "BEBE_STORNIERT_KZ", Boolean.FALSE)
                + " AND "
                + "BEBE_PERSCLIENT_ID"
                + " = "
                + "PERS_ID"
                + " AND "
                + BusinessObjectUtil.getFormat().formatWhereBoolean(
                "PERS_BEWOHNER_KZ", Boolean.TRUE)
                + " AND "
                + BusinessObjectUtil.getFormat().formatWhereLong("PERS_PTYP_ID", Person.PTYP_BEWOHNER)
                + " AND "
                + "BEBE_BETT_ID"
                + " = "
                + "BETT_ID"
                + " AND "
                + "BETT_WOEI_ID"
                + " = "
                + "WOEI_ID"
                + " AND "
                + "WOEI_WOGR_ID"
                + " = "
                + "WOGR_ID"
                + " AND "
                + BusinessObjectUtil.getFormat().formatWhereLong(
                "WOGR_WOBE_ID", pWohnbereich == null ? null : pWohnbereich.getId())
                + " AND "
                + BusinessObjectUtil.getFormat().formatWhereDateTimeBetween(Bettenbelegung.class,
                "BEBE_BELEGT_VON",
                "BEBE_BELEGT_BIS",
                pVon, pBis, false, true);

        // Narrows to residents for whom CLIENT_BEZUG_PERS links the current user as reference
        // person; the cast throws ClassCastException if the current user is not a Mitarbeiter.
        if (pNurBezugsPersonen) {
            lQuery += " AND " +
                    " EXISTS " +
                    " ( " +
                    " SELECT " +
                    " 1 " +
                    " FROM " +
                    "CLIENT_BEZUG_PERS" +
                    " WHERE " +
                    "CLBP_PERSCLIENT_ID" + " = " + "PERS_ID" + " AND " +
                    BusinessObjectUtil.getFormat().formatWhereLong("CLBP_PERSMITA_ID",
                    (Mitarbeiter) Application.getInstance().getCurrentUser()) + " )";
        }

        // Falls kein Wohnbereich spezifiziert ist, muessen noch alle
        // Bewohner aus den Wohneinheiten beruecksichtigt werden, die
        // keiner Wohngruppe angehoeren.
        if (pWohnbereich == null || pWohnbereich.getId() == null) {
            // With no Wohnbereich ID, units outside any group (WOEI_WOGR_ID IS NULL) are added
            // through a second SELECT of the same shape. UNION also removes rows that occur in
            // both parts. The reference-person restriction above belongs to the first SELECT only.
            lQuery += " UNION "
                    + " SELECT "
                    + " DISTINCT "
                    + "BEBE_PERSCLIENT_ID"
                    + ", "
                    + "PERS_GEBURTSDATUM"
                    + " FROM "
                    + "BETTENBELEGUNGEN"
                    + ", "
                    + "BETTEN"
                    + ", "
                    + "WOHNEINHEITEN"
                    + ", "
                    + "PERSONEN"
                    + " WHERE "
                    + BusinessObjectUtil.getFormat().formatWhereCurrentMandant(Bettenbelegung.class)
                    + " AND "
                    + BusinessObjectUtil.getFormat().formatWhereBoolean(
                    "BEBE_STORNIERT_KZ", Boolean.FALSE)
                    + " AND "
                    + "BEBE_PERSCLIENT_ID"
                    + " = "
                    + "PERS_ID"
                    + " AND "
                    + BusinessObjectUtil.getFormat().formatWhereBoolean(
                    "PERS_BEWOHNER_KZ", Boolean.TRUE)
                    + " AND "
                    + BusinessObjectUtil.getFormat().formatWhereLong("PERS_PTYP_ID", Person.PTYP_BEWOHNER)
                    + " AND "
                    + "BEBE_BETT_ID"
                    + " = "
                    + "BETT_ID"
                    + " AND "
                    + "BETT_WOEI_ID"
                    + " = "
                    + "WOEI_ID"
                    + " AND "
                    + "WOEI_WOGR_ID"
                    + " IS NULL "
                    + " AND "
                    + BusinessObjectUtil.getFormat().formatWhereDateTimeBetween(Bettenbelegung.class,
                    "BEBE_BELEGT_VON",
                    "BEBE_BELEGT_BIS",
                    pVon, pBis, false, true);
        }

        // Each row becomes a new Bewohner holding only its ID and birth date, so callers that need
        // more fields must reload it, for example with queryBewohnerNachladenAusListe.
        ArrayList lReturn = new ArrayList();
        DanResultSet danResultSet;
        Bewohner bewohner;
        DanConnection lDanConnection = Application.getInstance().getDanConnection();

        // The query runs outside the try, so a failure here is neither wrapped by
        // buildDanSqlException nor followed by a close, because no result set exists yet.
        danResultSet = lDanConnection.executeQuery(lQuery);
        try {
            while (danResultSet.next()) {
                bewohner = new Bewohner(danResultSet.getLongNotNull(
                        "BEBE_PERSCLIENT_ID"));
                bewohner.setGeburtsdatum(danResultSet.getDateNull(
                        "PERS_GEBURTSDATUM"));
                lReturn.add(bewohner);
            }
        } catch (SQLException ex) {
            // Wraps the SQLException together with the SQL text so the failing statement can be
            // seen in the error.
            throw lDanConnection.buildDanSqlException(ex, lQuery);
        } finally {
            // Closing in finally frees the result set on normal exit, on the wrapped SQLException
            // and on any other exception thrown while reading.
            danResultSet.close();
        }
        return lReturn;
    }

    /**
     * @param pMandant
     * @param pVon
     * @param pBis
     * @param pWohnbereich
     * @param pWohngruppe
     * @param pSelectedBewohner
     *
     * @return ArrayList<Bewohner>
     *
     * @throws Exception
     */
    public static ArrayList<Bewohner> queryBewohner(Mandant pMandant, DanDate pVon, DanDate pBis, Wohnbereich pWohnbereich, Wohngruppe pWohngruppe, ArrayList pSelectedBewohner) throws Exception {
        // Residents are taken from the admission histories matching Mandant, period, Wohnbereich
        // and Wohngruppe; the last filter argument is passed as null.
        ArrayList historien = Aufnahmehistorie.queryAufnahmeHistorien(pMandant, pVon, pBis, pWohnbereich, pWohngruppe, null);

        // The capacity is the history count, an upper bound, because each history contributes at
        // most one resident.
        ArrayList<Bewohner> bewohnerListe =
                new ArrayList<Bewohner>(historien.size());

        for (int i = 0; i < historien.size(); i++) {
            Bewohner bewohner = ((Aufnahmehistorie) historien.get(i)).getBewohner();

            // Skips duplicates and the residents in pSelectedBewohner, which therefore must not be
            // null; both checks rely on Bewohner.equals.
            if (!bewohnerListe.contains(bewohner) && !pSelectedBewohner.contains(bewohner)) {
                bewohnerListe.add(bewohner);
            }
        }

        return bewohnerListe;
    }

    /**
     * Queries all residents of the selected ward/ward group (for the
     * finances overview)
     *
     * @param pWohnbereich The ward, if present
     * @param pWohngruppe The ward group, if present
     * @param pSelectedBewohner A list of residents to exclude
     *
     * @return <Bewohner.class> The list of queried residents
     *
     * @throws Exception
     */
    public static ArrayList queryBewohnerFuerOffenePostenUebersicht(Wohnbereich pWohnbereich, Wohngruppe pWohngruppe, ArrayList pSelectedBewohner)
            throws Exception {
        // The current Mandant of the connection
        Mandant lMandant = Application.getDanConnectionWhenInstance().getCurrentMandant();
        // With a ward or group given, only residents admitted at the current instant are listed;
        // without either, null dates are passed, and how queryAufnahmeHistorien handles them
        // decides the range.
        if (pWohnbereich != null || pWohngruppe != null) {
            // One clock reading serves as both von and bis, as in queryBewohner(Wohnbereich,
            // boolean).
            DanDate lSystemdate = Uhr.getTime();
            return queryBewohner(lMandant, lSystemdate, lSystemdate, pWohnbereich, pWohngruppe, pSelectedBewohner);

        } else {
            return queryBewohner(lMandant, null, null, pWohnbereich, pWohngruppe, pSelectedBewohner);
        }
    }

    /**
     * Returns current Bewohner for group work in a Wohnbereich or Wohngruppe, sorted by last name
     * and then first name. When pDauersignal is given, only Bewohner with that Dauersignal active
     * right now are returned. Bewohner in pSelectedBewohner or pGeplanteBewohnerList are excluded.
     * pSelectedBewohner must not be null, because contains is called on it for every hit;
     * pGeplanteBewohnerList may be null. Each returned Bewohner gets its Wohneinheit from its
     * current Bettenbelegung when one is found.
     */
    public static ArrayList queryBewohnerFuerGruppenarbeit(Wohnbereich pWohnbereich,
                                                           Wohngruppe pWohngruppe,
                                                           Dauersignal pDauersignal,
                                                           ArrayList pSelectedBewohner,
                                                           List<Bewohner> pGeplanteBewohnerList) throws Exception
      {
        // The query is rooted at Aufnahmehistorie so that admission conditions can be tested.
        // Bewohner is joined on AUHI_PERSCLIENT_ID, and the wanted columns, the alias and the
        // optional Dauersignal table all hang off that joined query.
        QueryDefinition auhiQuery = new QueryDefinition(Aufnahmehistorie.class);
        QueryDefinition bewoQuery = new QueryDefinition(Bewohner.class);
        if (pDauersignal != null)
          {
            QueryDefinition cldsQuery = new QueryDefinition(BewohnerDauersignal.class);
            // The BewohnerDauersignal table is added only when a Dauersignal is given. The CLDA_
            // conditions further down refer to this table and are added under the same condition.
            bewoQuery.addExtraTableForFromClause("CLDA_PERSCLIENT_ID", cldsQuery);
          }
        auhiQuery.addJoinQuery("AUHI_PERSCLIENT_ID", bewoQuery);
        // One timestamp serves every date test in this method. The history validity, the location
        // filter, the Dauersignal check and the occupancy lookup therefore all refer to the same
        // instant.
        DanDate    lSystemdate = Uhr.getTime();
        bewoQuery.addWantedColumn("PERS_VORNAME");
        bewoQuery.addWantedColumn("PERS_NACHNAME");
        // The alias qualifies the name columns in ORDER BY, because the statement spans several
        // tables.
        String    alias = bewoQuery.getTableDescription().getAlias();
        DatabaseFormatter lFormat = BusinessObjectUtil.getFormat();
        // The combined condition requires the current Mandant, person type Bewohner,
        // AUHI_STORNIERT_KZ and AUHI_BEWERBER_KZ false, and AUHI_GUELTIG_BIS either open or not
        // before now. It also adds the PERS_ID restriction for the place. With neither Wohnbereich
        // nor Wohngruppe, that last part is the always-true ' 1 = 1 '.
        String whereClause = lFormat.formatWhereCurrentMandant(Bewohner.class)
                                                               + " AND "
                                                               + lFormat.formatWhereLong("PERS_PTYP_ID", Personentyp.BEWOHNER.getDatabaseTag())
                                                               + " AND "
                                                               + "AUHI_STORNIERT_KZ" + " = " + TulipanSQLKeyWords.getSQL_FALSE()
                                                               + " AND "
                                                               + "AUHI_BEWERBER_KZ" + " = " + TulipanSQLKeyWords.getSQL_FALSE()
                                                               + " AND "
                                                               + " (" + "AUHI_GUELTIG_BIS" + " IS NULL "
                                                               + " OR " + "AUHI_GUELTIG_BIS"
                                                               + " >= " + lFormat.formatDate(lSystemdate) + ") "
                                                               + " AND "
                                                               + Bewohner.getWhereMitTagespflege(lSystemdate, lSystemdate, pWohnbereich, pWohngruppe, false);
        if (pDauersignal != null)
          {
            // Seconds are cut so the overlap test compares whole minutes. The same instant is
            // passed as both start and end, so the test asks whether the Dauersignal period
            // overlaps that single moment.
            DanDate lDate = lSystemdate.clone();  // Sekunden abschneiden
            lDate.setSecond(0);
            whereClause = whereClause
                        + " AND " + lFormat.formatWhereLong("CLDA_DAUERSIGN_ID", pDauersignal.getId())
                        + " AND " + Validation.getWhereFuerUeberschneidungsPruefung(BewohnerDauersignal.class, "CLDA_GUELTIG_VON", "CLDA_GUELTIG_BIS",
                                                                                    lDate, lDate, BusinessObjectUtil.getFormat(),
                                                                                    true, true);
          }
        // The where clause goes on the root Aufnahmehistorie query, even though it also tests
        // Bewohner and Dauersignal columns from the joined tables.
        auhiQuery.setWhereClause(whereClause);
        auhiQuery.setOrderByClause(" ORDER BY " + alias + "." + "PERS_NACHNAME"
                                    + ", "    + alias + "." + "PERS_VORNAME");
        // A Bewohner with several matching Aufnahmehistorie rows appears more than once in the
        // result. The loop keeps only the first occurrence, so the name order from the query is
        // preserved.
        ArrayList<Aufnahmehistorie> historien = auhiQuery.executeQuery();
        ArrayList<Bewohner>       bewohnerListe = new ArrayList<Bewohner>(historien.size());
        for (Aufnahmehistorie lAufnahmehistorie : historien)
          {
            Bewohner bewohner = lAufnahmehistorie.getBewohner();
            // contains relies on Bewohner equality. Example: histories for A, A and B, with B
            // already selected by the caller, give [A].
            if (!bewohnerListe.contains(bewohner) && !pSelectedBewohner.contains(bewohner))
              {
                bewohnerListe.add(bewohner);
              }
          }

        // Bereits geplante Bewohner nicht mehr anbieten
        if (pGeplanteBewohnerList != null)
          {
            for (Bewohner lBewohner : pGeplanteBewohnerList)
              {
                // remove drops only the first equal element. That is enough here, because the list
                // holds each Bewohner once at this point.
                bewohnerListe.remove(lBewohner);
              }
          }
        // Occupancies for all remaining Bewohner at the same instant are loaded in one query and
        // matched in memory. The break keeps the first matching Bettenbelegung. A Bewohner without
        // a match is left unchanged.
        ArrayList<Bettenbelegung> lBettenbelegungList = Bettenbelegung.queryBettenbelegungenKomplett(bewohnerListe, lSystemdate, lSystemdate);
        for (Bewohner lBewohner : bewohnerListe)
          {
            for (Bettenbelegung lBettenbelegung : lBettenbelegungList)
              {
                if(lBewohner.equals(lBettenbelegung.getBewohner()))
                  {
                    lBewohner.setWohneinheit(lBettenbelegung.getBett().getWohneinheit());
                    break;
                  }
              }
          }

        return bewohnerListe;
      }

    /**
     * Returns an SQL condition on PERS_ID that selects the Bewohner of a place in the period. A
     * Wohnbereich with a Tagespflege takes the Tagespflege route, which ignores pWohngruppe.
     * Otherwise the ids come from bed occupancy via getWhere. pBewerber is used only on the
     * Tagespflege route.
     */
    public static String getWhereMitTagespflege(DanDate pVon, DanDate pBis, Wohnbereich pWohnbereich, Wohngruppe pWohngruppe, boolean pBewerber) throws Exception
      {
        if (pWohnbereich != null && pWohnbereich.getTagespflege() != null)
          {
            // The three false flags switch off pMitBewohner, pNurBezugsPersonen and pNurCareteam
            // for this lookup.
            ArrayList bewohnerIds = queryBewohnerMitTagespflege(pWohnbereich, pVon, pBis, pBewerber, false, false, false);
            return BusinessObjectUtil.getFormat().formatWhereInLong("PERS_ID", bewohnerIds);
          }
        else
          {
            return getWhere(pVon, pBis, pWohnbereich, pWohngruppe);
          }
      }


    /**
     * Null ids mean no place was given. The tautology ' 1 = 1 ' then lets callers append the
     * result after AND without a special case. When a place is given but nothing is occupied, the
     * empty id list is still passed to formatWhereInLong.
     */
    public static String getWhere(DanDate pVon, DanDate pBis, Wohnbereich pWohnbereich,  Wohngruppe pWohngruppe) throws Exception
      {
        ArrayList bewohnerIds = getBewohnerIds(pVon, pBis, pWohnbereich, pWohngruppe);
        if (bewohnerIds == null)
          {
            return " 1 = 1 ";
          }
        else
          {
            return BusinessObjectUtil.getFormat().formatWhereInLong("PERS_ID", bewohnerIds);
          }
      }

    /**
     * Collects distinct person ids from the Bettenbelegung rows in the period. pWohngruppe takes
     * precedence over pWohnbereich when both are set. Null is returned when neither is set, and
     * getWhere reads that as no restriction.
     */
    private static ArrayList getBewohnerIds(DanDate pVon, DanDate pBis, Wohnbereich pWohnbereich,  Wohngruppe pWohngruppe) throws Exception
      {
        if (pWohnbereich != null || pWohngruppe != null)
          {
            ArrayList bettenbelegungen = null;
            if (pWohngruppe != null)
              {
               bettenbelegungen = Bettenbelegung.queryBettenbelegungen(pWohngruppe, pVon, pBis);
              }
            else
              {
                bettenbelegungen = Bettenbelegung.queryBettenbelegungen(pWohnbereich, pVon, pBis);
              }
            ArrayList bewohnerIds = new ArrayList(bettenbelegungen.size());
            // Deduplication keeps first-seen order and compares the Long values with equals.
            // Example: two occupancies for Bewohner 7 and one for 9 give [7, 9].
            for (int i = 0; i < bettenbelegungen.size(); i++)
              {
                Long bewohnerId = ((Bettenbelegung)bettenbelegungen.get(i)).getBewohner().getId();
                if (!bewohnerIds.contains(bewohnerId))
                  {
                    bewohnerIds.add(bewohnerId);
                  }
              }
            return bewohnerIds;
          }
        else
          {
            return null;
          }
      }

    /**
     * Returns null when no place is given. When the Wohnbereich has a Tagespflege, it returns the
     * Bewohner from that Tagespflege. Otherwise it returns the result of the private queryBewohner
     * for area and group.
     */
    private static ArrayList queryBewohnerMitTagespflege(Wohnbereich pWohnbereich, Wohngruppe pWohngruppe,
                                                         DanDate     pVon,         DanDate     pBis,
                                                         boolean     pBewerber) throws Exception
      {
        if (pWohnbereich == null && pWohngruppe == null)
          {
            return null;
          }
        else if (pWohnbereich != null && pWohnbereich.getTagespflege() != null)
          {
            return queryBewohnerMitTagespflege(pWohnbereich, pVon, pBis, pBewerber, false, false, false);
          }
        else
          {
            return Bewohner.queryBewohner(pWohnbereich, pWohngruppe, pVon, pBis);
          }
      }

    public static ArrayList<Bewohner> queryBewohnerMitTagespflege(Wohnbereich     pWohnbereich,
                                                                  DanDate         pVon,
                                                                  DanDate         pBis,
                                                                  boolean         pBewerber,
                                                                  boolean         pMitBewohner,
                                                                  boolean         pNurBezugsPersonen,
                                                                  boolean         pNurCareteam) throws Exception
     {
        // pWohnbereich must not be null, because its Tagespflege is read directly. The Pflegeart
        // overload does the actual work.
        return queryBewohnerMitTagespflege(pWohnbereich.getTagespflege(),
                                           pVon,
                                           pBis,
                                           pBewerber,
                                           pMitBewohner,
                                           pNurBezugsPersonen,
                                           pNurCareteam);
     }
    public static ArrayList<Bewohner> queryBewohnerMitTagespflege(Pflegeart   pTagespflegeArt,
                                                                  DanDate     pVon,
                                                                  DanDate     pBis,
                                                                  boolean     pBewerber,
                                                                  boolean     pMitBewohner,
                                                                  boolean     pNurBezugsPersonen,
                                                                  boolean     pNurCareteam) throws Exception
     {
       // Uses the connection returned by Application.getDanConnectionWhenInstance() and passes
       // null for pBewohner.
       return queryBewohnerMitTagespflege(Application.getDanConnectionWhenInstance(),
                                           pTagespflegeArt,
                                           pVon,
                                           pBis,
                                           pBewerber,
                                           pMitBewohner,
                                           pNurBezugsPersonen,
                                           pNurCareteam,
                                           null);
     }

    /**
     * Loads the matching Aufnahmehistorie rows on the given connection through
     * Aufnahmehistorie.queryAufnahmehistorieMitTagespflege, passing every filter flag through
     * unchanged. It then reduces the rows to distinct Bewohner in order of first appearance.
     */
    public static ArrayList<Bewohner> queryBewohnerMitTagespflege(DanConnection pDanConnection,
                                                                                Pflegeart       pTagespflegeArt,
                                                                                DanDate         pVon,
                                                                                DanDate         pBis,
                                                                                boolean         pBewerber,
                                                                                boolean         pMitBewohner,
                                                                                boolean         pNurBezugsPersonen,
                                                                                boolean         pNurCareteam,
                                                                                Bewohner        pBewohner) throws Exception
      {
        ArrayList<Aufnahmehistorie> aufnahmehistorien = Aufnahmehistorie.queryAufnahmehistorieMitTagespflege(pDanConnection,
                                                                                                              pBewerber,
                                                                                                              pVon,
                                                                                                              pBis,
                                                                                                              pTagespflegeArt,
                                                                                                              pMitBewohner,
                                                                                                              pNurBezugsPersonen,
                                                                                                              pNurCareteam,
                                                                                                              pBewohner);
        // Historien auf Bewohner aufsplitten
        ArrayList<Bewohner> bewohnerListe = new ArrayList<Bewohner>(aufnahmehistorien.size());
        for (int i = 0; i < aufnahmehistorien.size(); i++)
          {
            Aufnahmehistorie historie = aufnahmehistorien.get(i);
            Bewohner      bewohner = historie.getBewohner();
            // One Bewohner can have several histories, so contains removes repeats. This is a
            // linear scan per row, so the loop grows quadratically with the number of histories.
            if (!bewohnerListe.contains(bewohner))
              {
                bewohnerListe.add(bewohner);
              }
          }

        return bewohnerListe;
      }

    /**
     * Dispatches on which places are given. Neither gives an empty list, and one alone goes to the
     * matching overload with pNurBezugsPersonen false. When both are given, the SQL below runs and
     * requires the Wohneinheit to belong to pWohngruppe and that group to belong to pWohnbereich.
     * This branch returns the values read with getLongNotNull, not Bewohner objects.
     */
    private static ArrayList queryBewohner(Wohnbereich pWohnbereich, Wohngruppe pWohngruppe, DanDate pVon, DanDate pBis) throws Exception
      {
        if (pWohnbereich == null && pWohngruppe == null)
          {
            return new ArrayList();
          }
        if (pWohnbereich == null)
          {
            return queryBewohner(pWohngruppe, pVon, pBis, false);
          }
        if (pWohngruppe == null)
          {
            return queryBewohner(pWohnbereich, pVon, pBis, false);
          }

        // Joins occupancy to bed, Wohneinheit, Wohngruppe and person through their id columns.
        // DISTINCT ensures a resident with several occupancies in the period yields only one row.
        String lQuery = " SELECT  DISTINCT " + "BEBE_PERSCLIENT_ID" + " FROM " + "BETTENBELEGUNGEN" + ", "
                                             + "BETTEN" + ", "
                                             + "WOHNEINHEITEN" + ", "
                                             + "WOHNGRUPPEN" + ", "
                                             + "PERSONEN" + " WHERE "
                           + BusinessObjectUtil.getFormat().formatWhereCurrentMandant(Bettenbelegung.class)
                        + " AND "
                        + BusinessObjectUtil.getFormat().formatWhereBoolean("BEBE_STORNIERT_KZ", Boolean.FALSE)
                        + " AND "
                        + "BEBE_PERSCLIENT_ID" + " = " + "PERS_ID"
                        + " AND "
                        + BusinessObjectUtil.getFormat().formatWhereBoolean("PERS_BEWOHNER_KZ", Boolean.TRUE)
                        + " AND "
                        + BusinessObjectUtil.getFormat().formatWhereLong("PERS_PTYP_ID", Person.PTYP_BEWOHNER)
                        + " AND "
                        + "BEBE_BETT_ID" + " = " + "BETT_ID"
                        + " AND "
                        + "BETT_WOEI_ID" + " = " + "WOEI_ID"
                        + " AND "
                        + "WOEI_WOGR_ID" + " = " + "WOGR_ID"
                        + " AND "
                        + BusinessObjectUtil.getFormat().formatWhereLong("WOEI_WOGR_ID", pWohngruppe.getId())
                        + " AND "
                        + BusinessObjectUtil.getFormat().formatWhereLong("WOGR_WOBE_ID", pWohnbereich.getId())
                        + " AND "
                        + BusinessObjectUtil.getFormat().formatWhereDateTimeBetween(Bettenbelegung.class, "BEBE_BELEGT_VON", "BEBE_BELEGT_BIS", pVon, pBis, false, true);
        ArrayList lReturn = new ArrayList();
        // The result set is opened outside try, so a failing executeQuery leaves nothing to close.
        // Once the set is open, finally closes it whether reading succeeds or not.
        DanConnection lDanConnection = Application.getInstance().getDanConnection();
        DanResultSet danResultSet = lDanConnection.executeQuery(lQuery);
        try
          {
            while (danResultSet.next())
              {
                lReturn.add(danResultSet.getLongNotNull("BEBE_PERSCLIENT_ID"));
              }
          }
        catch (SQLException ex)
          {
            // A SQLException is rethrown as the connection's own exception, built with the query
            // text attached.
            throw lDanConnection.buildDanSqlException(ex, lQuery);
          }
        finally
          {
            danResultSet.close();
          }

        return lReturn;
      }

    /**
     * Uses the same join as the single-place query, but with lists. The area and group filters are
     * appended only for non-empty lists. If both lists are non-null but empty, no place filter
     * applies, and every Bewohner occupied in the period for the current Mandant is returned. If
     * both lists are null, the result is empty.
     */
    public static ArrayList<Bewohner> queryBewohner(ArrayList<Wohnbereich> pWohnbereich, ArrayList<Wohngruppe> pWohngruppe, DanDate pVon, DanDate pBis) throws Exception
      {
        if (pWohnbereich == null && pWohngruppe == null)
          {
            return new ArrayList<Bewohner>();
          }
        StringBuffer lQuery = new StringBuffer( " SELECT  DISTINCT " + "BEBE_PERSCLIENT_ID" + " FROM " + "BETTENBELEGUNGEN" + ", "
                                                + "BETTEN" + ", "
                                                + "WOHNEINHEITEN" + ", "
                                                + "WOHNGRUPPEN" + ", "
                                                + "PERSONEN" + " WHERE "
                          + BusinessObjectUtil.getFormat().formatWhereCurrentMandant(Bettenbelegung.class)
                       + " AND "
                       + BusinessObjectUtil.getFormat().formatWhereBoolean("BEBE_STORNIERT_KZ", Boolean.FALSE)
                       + " AND "
                       + "BEBE_PERSCLIENT_ID" + " = " + "PERS_ID"
                       + " AND "
                       + BusinessObjectUtil.getFormat().formatWhereBoolean("PERS_BEWOHNER_KZ", Boolean.TRUE)
                       + " AND "
                       + BusinessObjectUtil.getFormat().formatWhereLong("PERS_PTYP_ID", Person.PTYP_BEWOHNER)
                       + " AND "
                       + "BEBE_BETT_ID" + " = " + "BETT_ID"
                       + " AND "
                       + "BETT_WOEI_ID" + " = " + "WOEI_ID"
                       + " AND "
                       + "WOEI_WOGR_ID" + " = " + "WOGR_ID"
                       + " AND "
                       + BusinessObjectUtil.getFormat().formatWhereDateTimeBetween(Bettenbelegung.class, "BEBE_BELEGT_VON", "BEBE_BELEGT_BIS", pVon, pBis, false, true));
        if (DanUtil.isNotEmpty(pWohnbereich))
          {
            lQuery.append(" AND ");

            // formatWhereInLong receives the Wohnbereich objects themselves and builds the IN list
            // on WOGR_WOBE_ID from them.
            lQuery.append(BusinessObjectUtil.getFormat().formatWhereInLong("WOGR_WOBE_ID", pWohnbereich));

          }
        if (DanUtil.isNotEmpty(pWohngruppe))
          {
            lQuery.append(" AND ");

            lQuery.append(BusinessObjectUtil.getFormat().formatWhereInLong("WOEI_WOGR_ID", pWohngruppe));

          }
        ArrayList<Bewohner> lReturn = new ArrayList<Bewohner>();
        DanConnection lDanConnection = Application.getInstance().getDanConnection();
        DanResultSet danResultSet = lDanConnection.executeQuery(lQuery.toString());
        try
          {
            while (danResultSet.next())
              {
                // Each result is a new Bewohner built from the id alone; no other person columns
                // are read.
                lReturn.add(new Bewohner(danResultSet.getLongNotNull("BEBE_PERSCLIENT_ID")));
              }
          }
        catch (SQLException ex)
          {
            throw lDanConnection.buildDanSqlException(ex, lQuery.toString());
          }
        finally
          {
            danResultSet.close();
          }

        return lReturn;
      }

    /**
     * Uses the current time as both start and end, so it returns the Bewohner occupying a bed in
     * pWohngruppe at this moment.
     */
    public static ArrayList queryBewohner(Wohngruppe pWohngruppe, boolean pNurBezugsPersonen) throws Exception
      {
        DanDate lSystemdate = Uhr.getTime();
        return queryBewohner(pWohngruppe, lSystemdate, lSystemdate, pNurBezugsPersonen);
      }

    private static ArrayList queryBewohner(Wohngruppe pWohngruppe, DanDate pVon, DanDate pBis, boolean pNurBezugsPersonen) throws Exception
      {
        // PERS_GEBURTSDATUM is selected so each returned Bewohner carries its birth date. The
        // value comes from the single joined person row, so DISTINCT still yields one row per
        // person. WOHNGRUPPEN is not joined, because the group is tested directly on WOEI_WOGR_ID.
        String lQuery = " SELECT  DISTINCT " + "BEBE_PERSCLIENT_ID" + ", " + "PERS_GEBURTSDATUM" + " FROM " + "BETTENBELEGUNGEN" + ", "
                                             + "BETTEN" + ", "
                                             + "WOHNEINHEITEN" + ", "
                                             + "PERSONEN" + " WHERE "
                           + BusinessObjectUtil.getFormat().formatWhereCurrentMandant(Bettenbelegung.class)
                        + " AND "
                        + BusinessObjectUtil.getFormat().formatWhereBoolean("BEBE_STORNIERT_KZ", Boolean.FALSE)
                        + " AND "
                        + "BEBE_PERSCLIENT_ID" + " = " + "PERS_ID"
                        + " AND "
                        + BusinessObjectUtil.getFormat().formatWhereBoolean("PERS_BEWOHNER_KZ", Boolean.TRUE)
                        + " AND "
                        + BusinessObjectUtil.getFormat().formatWhereLong("PERS_PTYP_ID", Person.PTYP_BEWOHNER)
                        + " AND "
                        + "BEBE_BETT_ID" + " = " + "BETT_ID"
                        + " AND "
                        + "BETT_WOEI_ID" + " = " + "WOEI_ID"
                        + " AND "
                        + BusinessObjectUtil.getFormat().formatWhereLong("WOEI_WOGR_ID", pWohngruppe.getId())
                        + " AND "
                        + BusinessObjectUtil.getFormat().formatWhereDateTimeBetween(Bettenbelegung.class, "BEBE_BELEGT_VON", "BEBE_BELEGT_BIS", pVon, pBis, false, true);
        // Keeps only Bewohner that have a CLIENT_BEZUG_PERS row for the current user. The cast
        // requires the current user to be a Mitarbeiter; otherwise a ClassCastException is thrown
        // while the query is built.
        if (pNurBezugsPersonen)
          {
            lQuery += " AND "
                    + " EXISTS "
                    + " ( "
                    + " SELECT "
                    + " 1 "
                    + " FROM "
                    + "CLIENT_BEZUG_PERS"
                    + " WHERE "
                    + "CLBP_PERSCLIENT_ID"
                    + " = "
                    + "PERS_ID"
                    + " AND "
                    + BusinessObjectUtil.getFormat().formatWhereLong("CLBP_PERSMITA_ID",
                                                                     (Mitarbeiter) Application.getInstance().getCurrentUser())
                    + " )";
          }
        ArrayList lReturn = new ArrayList();
        DanConnection lDanConnection = Application.getInstance().getDanConnection();
        DanResultSet danResultSet = lDanConnection.executeQuery(lQuery);
        try
          {
            while (danResultSet.next())
              {
                Bewohner bewohner =  new Bewohner(danResultSet.getLongNotNull("BEBE_PERSCLIENT_ID"));
                // getDateNull allows the birth date to be missing.
                bewohner.setGeburtsdatum(danResultSet.getDateNull("PERS_GEBURTSDATUM"));
                lReturn.add(bewohner);
              }
          }
        catch (SQLException ex)
          {
            throw lDanConnection.buildDanSqlException(ex, lQuery);
          }
        finally
          {
            danResultSet.close();
          }

        return lReturn;
      }

    /**
     * Delegates to the overload that takes a Mandant, passing the current Mandant of the
     * application's connection. All other arguments are passed through unchanged.
     */
    public static ArrayList queryBewohnerAbrechnung(ArrayList             pPflegearten,
                                                    DanDate               pAbrechnungVon,
                                                    DanDate               pAbrechnungBis,
                                                    KostentraegerSammel   pKostentraegerSammel,
                                                    Wohnbereich           pWohnbereich,
                                                    Wohngruppe            pWohngruppe,
                                                    boolean               pNurPruefBewohner) throws Exception
      {
        return queryBewohnerAbrechnung(pPflegearten,
                                       pAbrechnungVon,
                                       pAbrechnungBis,
                                       pKostentraegerSammel,
                                       pWohnbereich,
                                       pWohngruppe,
                                       pNurPruefBewohner,
                                       Application.getInstance().getDanConnection().getCurrentMandant());
      }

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

    /**
     * Keeps persons who have a valid admission that started on or before pEhemaligAb and no valid
     * admission that is still open or reaches pEhemaligAb. Example with pEhemaligAb at day 25: an
     * admission from day 10 to day 20 passes the EXISTS check (25 >= 10) and fails the NOT EXISTS
     * check (25 <= 20 is false and the end is set), so the person counts as former. If that
     * admission had a null end, the person would be dropped.
     */
    private static ArrayList queryKlientenShortEhemalige(boolean pWithInteressenten, DanDate pEhemaligAb, Object pExtraWhere,
            ArrayList pOrderBy, Mandant... pMandant) throws Exception {

        // The date is formatted once as a literal and placed on the left side of both comparisons
        // in the subqueries.
        String lEhemaligAb = BusinessObjectUtil.getFormat().formatDate(pEhemaligAb);
        String lWhere = "";
        // Calling with no Mandant gives an empty varargs array, which falls back to the current
        // Mandant just like an explicit null.
        if (pMandant != null && pMandant.length >= 1) {
            // Nur entsprechende Mandanten lesen
            lWhere = BusinessObjectUtil.getFormat().formatWhereInLong("PERS_MAND_ID", new ArrayList(Arrays.asList(pMandant)));
        } else {
            lWhere = BusinessObjectUtil.getFormat().formatWhereCurrentMandant(Bewohner.class);
        }
        // Nur Bewohner oder Interessenten lesen
        lWhere = lWhere + " AND " + BusinessObjectUtil.getFormat().formatWhereLong("PERS_PTYP_ID", Person.PTYP_BEWOHNER) + " AND "
                + (pWithInteressenten ? " ( " : "") + BusinessObjectUtil.getFormat().formatWhereBoolean("PERS_BEWOHNER_KZ", Boolean.TRUE) + " AND " + " EXISTS " + " ( "
                + " SELECT " + "AUHI_ID" + " FROM " + "AUFNAHMEHISTORIE" + " WHERE " + "AUHI_PERSCLIENT_ID" + " = "
                + "PERS_ID" + " AND " + BusinessObjectUtil.getFormat().formatWhereBoolean("AUHI_STORNIERT_KZ", Boolean.FALSE) + " AND "
                + BusinessObjectUtil.getFormat().formatWhereBoolean("AUHI_BEWERBER_KZ", Boolean.FALSE) + " AND " + lEhemaligAb
                + " >= " + "AUHI_GUELTIG_VON" + " ) " + " AND " + " NOT " + " EXISTS " + " ( " + " SELECT " + "AUHI_ID"
                + " FROM " + "AUFNAHMEHISTORIE" + " WHERE " + "AUHI_PERSCLIENT_ID" + " = " + "PERS_ID" + " AND "
                + BusinessObjectUtil.getFormat().formatWhereBoolean("AUHI_STORNIERT_KZ", Boolean.FALSE) + " AND "
                + BusinessObjectUtil.getFormat().formatWhereBoolean("AUHI_BEWERBER_KZ", Boolean.FALSE) + " AND " + " ( "
                + lEhemaligAb + " <= " + "AUHI_GUELTIG_BIS" + " OR " + "AUHI_GUELTIG_BIS" + " IS NULL " + " )  ) ";
        // Closes the parenthesis that the ternary opened before PERS_BEWOHNER_KZ, so that OR
        // PERS_BEWERBER_KZ only competes with the resident and history conditions and not with the
        // Mandant and type checks. Applicants therefore pass without any admission history at all.
        if (pWithInteressenten) {
            lWhere = lWhere + " OR  ( " + BusinessObjectUtil.getFormat().formatWhereBoolean("PERS_BEWERBER_KZ", Boolean.TRUE)
                    + " ) ) ";
        }

        // pExtraWhere is an Object and is appended through string conversion without a separator,
        // so the caller must supply a leading connector such as AND.
        if (pExtraWhere != null) {
            lWhere = lWhere + pExtraWhere;
        }

        // The null third argument is passed unchanged to queryBewohnerShort, the same as in the
        // sibling finders.
        return queryBewohnerShort(lWhere, pOrderBy, null);
    }

    /**
     * Keeps persons who have a valid admission starting strictly after pZukuenftigeAb and none
     * that covers pZukuenftigeAb itself. The second check calls formatWhereDateTimeBetween with
     * the same start and end. Example at day 25: an admission starting on day 30 qualifies. If
     * another admission runs from day 20 with an open end, it covers day 25, so the person counts
     * as current and is excluded.
     */
    private static ArrayList queryKlientenShortZukuenftige(boolean pWithInteressenten,
            DanDate pZukuenftigeAb, Object pExtraWhere, ArrayList pOrderBy, Mandant... pMandant) throws Exception {

        String lZukuenftigAb = BusinessObjectUtil.getFormat().formatDate(pZukuenftigeAb);

        String lWhere;
        if (pMandant != null && pMandant.length >= 1) {
            // Nur entsprechende Mandanten lesen
            lWhere = BusinessObjectUtil.getFormat().formatWhereInLong("PERS_MAND_ID", new ArrayList(Arrays.asList(pMandant)));
        } else {
            lWhere = BusinessObjectUtil.getFormat().formatWhereCurrentMandant(Bewohner.class);
        }

        // Nur Bewohner oder Interessenten lesen
        lWhere = lWhere + " AND " + BusinessObjectUtil.getFormat().formatWhereLong("PERS_PTYP_ID", Person.PTYP_BEWOHNER)
                + " AND " + (pWithInteressenten ? " ( " : "") + BusinessObjectUtil.getFormat().formatWhereBoolean("PERS_BEWOHNER_KZ", Boolean.TRUE) + " AND "
                + " EXISTS " + " ( " + " SELECT " + "AUHI_ID" + " FROM " + "AUFNAHMEHISTORIE"
                + " WHERE " + "AUHI_PERSCLIENT_ID" + " = " + "PERS_ID" + " AND "
                + BusinessObjectUtil.getFormat().formatWhereBoolean("AUHI_STORNIERT_KZ", Boolean.FALSE) + " AND "
                + BusinessObjectUtil.getFormat().formatWhereBoolean("AUHI_BEWERBER_KZ", Boolean.FALSE)
                + " AND " + "AUHI_GUELTIG_VON" + " > " + lZukuenftigAb + " ) " + " AND " + " NOT "
                + " EXISTS " + " ( " + " SELECT " + "AUHI_ID" + " FROM " + "AUFNAHMEHISTORIE"
                + " WHERE " + "AUHI_PERSCLIENT_ID" + " = " + "PERS_ID" + " AND "
                + BusinessObjectUtil.getFormat().formatWhereBoolean("AUHI_STORNIERT_KZ", Boolean.FALSE) + " AND "
                + BusinessObjectUtil.getFormat().formatWhereBoolean("AUHI_BEWERBER_KZ", Boolean.FALSE)
                + " AND " + " ( " + BusinessObjectUtil.getFormat().formatWhereDateTimeBetween(Aufnahmehistorie.class,
                        "AUHI_GUELTIG_VON", "AUHI_GUELTIG_BIS", pZukuenftigeAb, pZukuenftigeAb, false, true)
                + " )  ) ";
        // This gives the same grouping as in the former-residents query: applicants are added by
        // OR and skip both admission subqueries.
        if (pWithInteressenten) {
            lWhere = lWhere + " OR  ( " + BusinessObjectUtil.getFormat().formatWhereBoolean("PERS_BEWERBER_KZ", Boolean.TRUE)
                    + " ) ) ";
        }

        if (pExtraWhere != null) {
            lWhere = lWhere + pExtraWhere;
        }

        return queryBewohnerShort(lWhere, pOrderBy, null);
    }

    /**
     * Has no time condition at all. Without applicants it requires PERS_BEWOHNER_KZ. With
     * applicants the condition becomes (PERS_BEWOHNER_KZ OR PERS_BEWERBER_KZ), and the closing
     * parenthesis is added below.
     */
    private static ArrayList queryKlientenShort(boolean pWithInteressenten, String pExtraWhere, ArrayList pOrderBy, Mandant... pMandant) throws Exception {

        String lWhere;
        if (pMandant != null && pMandant.length >= 1) {
            // Nur entsprechende Mandanten lesen
            lWhere = BusinessObjectUtil.getFormat().formatWhereInLong("PERS_MAND_ID", new ArrayList(Arrays.asList(pMandant)));
        } else {
            lWhere = BusinessObjectUtil.getFormat().formatWhereCurrentMandant(Bewohner.class);
        }

        // Nur Bewohner oder Interessenten lesen
        lWhere = lWhere + " AND " + BusinessObjectUtil.getFormat().formatWhereLong("PERS_PTYP_ID", Person.PTYP_BEWOHNER)
                + " AND " + (pWithInteressenten ? " ( " : "") + BusinessObjectUtil.getFormat().formatWhereBoolean("PERS_BEWOHNER_KZ", Boolean.TRUE);
        if (pWithInteressenten) {
            lWhere = lWhere + " OR " + BusinessObjectUtil.getFormat().formatWhereBoolean("PERS_BEWERBER_KZ", Boolean.TRUE)
                    + " ) ";
        }

        // As in the other finders, pExtraWhere is appended raw and needs its own leading
        // connector.
        if (pExtraWhere != null) {
            lWhere = lWhere + pExtraWhere;
        }

        return queryBewohnerShort(lWhere, pOrderBy, null);
    }

    /**
     * Selects only persons flagged as applicants of the Bewohner type. The time history is not
     * checked here.
     */
    private static ArrayList queryInteressentenShort(String pExtraWhere, ArrayList pOrderBy, boolean pEhemaligenKlientenOnly, Mandant... pMandant)
            throws Exception {

        String lWhere;

        if (pMandant != null && pMandant.length >= 1) {
            // Nur entsprechende Mandanten lesen
            lWhere = BusinessObjectUtil.getFormat().formatWhereInLong("PERS_MAND_ID", new ArrayList(Arrays.asList(pMandant)));
        } else {
            lWhere = BusinessObjectUtil.getFormat().formatWhereCurrentMandant(Bewohner.class);
        }

        // Nur Interessenten lesen
        lWhere = lWhere + " AND " + BusinessObjectUtil.getFormat().formatWhereLong("PERS_PTYP_ID", Person.PTYP_BEWOHNER)
                + " AND " + BusinessObjectUtil.getFormat().formatWhereBoolean("PERS_BEWERBER_KZ", Boolean.TRUE);

        // Adding PERS_BEWOHNER_KZ limits the result to applicants who are also flagged as
        // residents.
        if (pEhemaligenKlientenOnly) {
            // Nur ehemalige Klienten, die zugleich Interessenten sind
            lWhere = lWhere + " AND " + BusinessObjectUtil.getFormat().formatWhereBoolean("PERS_BEWOHNER_KZ", Boolean.TRUE);
        }

        if (pExtraWhere != null) {
            lWhere = lWhere + pExtraWhere;
        }

        return queryBewohnerShort(lWhere, pOrderBy, null);
    }

    /**
     * Liefert Filterstring für aktuelle und/oder ehemalige Bewohner
     * 
     * @param pFilter Von Liste angereichertes BO
     * @param pBusinessObject Klasse des Gesamtobjekts, auf das der Zeitbereich angewendet werden soll
     * @param pGueltigVon Feld "gültig von" des Zeitbereichs
     * @param pGueltigBis Feld "gültig bis" des Zeitbereichs
     * @return Die Zeitbereichsklausel, beginnend mit AND, oder ein leerer String
     */
    private static String getFilterZeitBereich(Liste pFilter, Class pBusinessObject, String pGueltigVon,
            String pGueltigBis, DanDate pAktuellVon, DanDate pAktuellBis) throws Exception {
        // Report flags on the Liste may be null. getBoolean treats null as false, so an unset flag
        // excludes its group.
        boolean lAktuell = getBoolean(pFilter.getAktuelleBewohnerReport());
        boolean lEhemalig = getBoolean(pFilter.getEhemaligeBewohnerReport());
        boolean lAlle = getBoolean(pFilter.getAlleBewohnerReport());
        boolean lZukuenftige = getBoolean(pFilter.getZukuenftigeBewohnerReport());
        boolean lTagespflege = getBoolean(pFilter.getTagespflegeBewohnerReport());
        return getFilterZeitBereich(lAktuell, lEhemalig, lAlle, lZukuenftige, lTagespflege, pBusinessObject, pGueltigVon,
                pGueltigBis, pAktuellVon, pAktuellBis);
    }

    /**
     * Turns a nullable Boolean into a primitive, mapping null to false.
     */
    private static boolean getBoolean(Boolean pBoolean) {
        if (pBoolean != null) {
            return pBoolean.booleanValue();
        } else {
            return false;
        }
    }

    /**
     * Liefert Filterstring für aktuelle und/oder ehemalige Bewohner
     * 
     * @param pAktuelle Aktuelle mit anzeigen
     * @param pEhemalige Ehemalige mit anzeigen
     * @param pAlle Alle anzeigen
     * @param pZukuenftige Zukünftige mit anzeigen
     * @param pTagespflege Nur den Tageszeitraum ab pAktuellVon filtern
     * @param pBusinessObject Klasse des Gesamtobjekts, auf das der Zeitbereich angewendet werden soll
     * @param pGueltigVon Feld "gültig von" des Zeitbereichs
     * @param pGueltigBis Feld "gültig bis" des Zeitbereichs
     * @return Die Zeitbereichsklausel, beginnend mit AND, oder ein leerer String
     */
    private static String getFilterZeitBereich(boolean pAktuelle, boolean pEhemalige, boolean pAlle, boolean pZukuenftige, boolean pTagespflege,
            Class pBusinessObject, String pGueltigVon, String pGueltigBis, DanDate pAktuellVon, DanDate pAktuellBis) throws Exception {
        DatabaseFormatter format;
        String lWhere;
        // Showing every group means no restriction, so the clause stays empty. pTagespflege below
        // can still replace it.
        if (pAlle || (pAktuelle && pEhemalige && pZukuenftige)) {
            // Egal
            lWhere = "";
        } else {
            // Auf Zeitbereich Filtern
            format = BusinessObjectUtil.getFormat();
            // Pairs are tested before single flags, so the order of the branches matters. Current
            // plus future covers ranges that overlap the period or start after the day of
            // pAktuellVon. Former plus future covers ranges that start after that day or that
            // ended before pAktuellVon. Single flags use one range test each. If no flag is set,
            // the condition is never true and the result is empty. In the former test, a null end
            // is replaced by pAktuellVon so that the strict < rejects open ranges. Example at day
            // 10: a range from day 3 to day 5 passes (5 < 10, 3 < 10), but an open range from day
            // 3 compares 10 < 10 and fails.
            if (pAktuelle && pEhemalige) {
                // Aktuelle und ehemalige, zukuenftige nicht
                lWhere = " AND  (  ( " + format.formatWhereDateTimeBetween(pBusinessObject, pGueltigVon, pGueltigBis,
                        pAktuellVon, pAktuellBis, false, true) + " ) " + " OR " + " ( "
                        + format.ersatzwertFallsNull(pGueltigBis, format.formatDate(pAktuellVon))
                        + " < " + format.formatDate(pAktuellVon) + " AND " + pGueltigVon + " < "
                        + format.formatDate(pAktuellVon) + " )  ) ";
            } else if (pAktuelle && pZukuenftige) {
                // Aktuelle und zukuenftige, ehemalige nicht
                lWhere = " AND  (  ( " + format.formatWhereDateTimeBetween(pBusinessObject, pGueltigVon, pGueltigBis,
                        pAktuellVon, pAktuellBis, false, true) + " ) " + " OR " + " ( "
                        + format.formatWhereDateTimeBetween(pGueltigVon, pAktuellVon.getNextDay(), null, false, true) + " )  ) ";
            } else if (pEhemalige && pZukuenftige) {
                // Egal, nur aktuelle nicht
                lWhere = " AND  (  ( " + format.formatWhereDateTimeBetween(pGueltigVon, pAktuellVon.getNextDay(), null, false, true)
                        + " ) " + " OR " + " ( "
                        + format.ersatzwertFallsNull(pGueltigBis, format.formatDate(pAktuellVon))
                        + " < " + format.formatDate(pAktuellVon) + " AND " + pGueltigVon + " < "
                        + format.formatDate(pAktuellVon) + " )  ) ";
            } else if (pAktuelle) {
                // Nur aktuelle
                lWhere = " AND "
                        + format.formatWhereDateTimeBetween(pBusinessObject, pGueltigVon, pGueltigBis, pAktuellVon,
                                pAktuellBis, false, true);
            } else  if (pEhemalige) {
                // Nur ehemalige
                lWhere = " AND "
                        + format.formatWhereDateTimeBetween(pBusinessObject, pGueltigVon, pGueltigBis, null,
                                pAktuellVon, false, true);
            } else if (pZukuenftige) {
                // Nur zukuenftige
                lWhere = " AND "
                        + format.formatWhereDateTimeBetween(pGueltigVon, pAktuellVon.getNextDay(), null, false, true);
            }  else {
                // Gar nicht
                lWhere = " AND + 1 = 0 ";
            }

        }

        // Day care overrides the clause built above, including the empty one for all residents,
        // and keeps only the overlap with a single day's window.
        if (pTagespflege) {
            // Bei Tagespflege gilt nur der Tageszeitraum als Filter
            DanDate lAktuellVon = pAktuellVon;
            // Without a start, the current time from Uhr is used.
            if (lAktuellVon == null) {
                lAktuellVon = Uhr.getTime(); 
            }
            // Cutting back to the start of the day widens the window to the full day. Example: a
            // call during the afternoon with no bounds gives the span from midnight to the end of
            // that same day.
            lAktuellVon = lAktuellVon.getStartOfDay();
            DanDate lAktuellBis = pAktuellBis;
            // The end defaults to the end of the start's day only when the caller gives none. An
            // explicit end is kept even if it lies on a later day.
            if (lAktuellBis == null) {
                lAktuellBis = lAktuellVon.getEndOfDay();
            }
            lWhere = " AND "
                + BusinessObjectUtil.getFormat().formatWhereDateTimeBetween(pBusinessObject, pGueltigVon, pGueltigBis, lAktuellVon,
                        lAktuellBis, false, true);
        }
        // The result is empty or begins with AND, so callers can append it directly after an
        // existing condition.
        return lWhere;
    }

    /**
     * Liefert die Bewohner des aktuellen Mandanten, die noch keine ZippZapp-ID haben.
     * @return Die Bewohner, sortiert nach Nachname, Vorname und Geburtsdatum
     */
    public static ArrayList queryBewohnerOhneZippZappId() throws Exception {
        // Only flagged residents of the current Mandant whose ZippZapp ID is still null are
        // selected.
        String whereClause = BusinessObjectUtil.getFormat().formatWhereCurrentMandant(
                Bewohner.class) + " AND " + "PERS_PTYP_ID" + " = " + BusinessObjectUtil.getFormat().formatLong(
                Person.PTYP_BEWOHNER) + " AND " + "PERS_BEWOHNER_KZ" + " = " + BusinessObjectUtil.getFormat().formatBoolean(
                Boolean.TRUE) + " AND " + "PERS_ZIPPZAPP_ID" + " IS NULL ";
        // Sorting by birth date as the third key keeps people with the same name in a fixed order.
        String orderByClause = " ORDER BY PERS_NACHNAME, PERS_VORNAME, PERS_GEBURTSDATUM";
        return queryBewohner(whereClause, orderByClause);
    }

    /**
     * Liefert den Bewohner des aktuellen Mandanten mit der angegebenen ZippZapp-ID.
     * @return Der Bewohner oder null, wenn keiner gefunden wurde
     */
    public static Bewohner getBewohnerPerZippZappId(Long zippZappId) throws Exception {
        // The clause matches residents of the current Mandant with the given ZippZapp ID.
        String whereClause = BusinessObjectUtil.getFormat().formatWhereCurrentMandant(
                Bewohner.class) + " AND " + "PERS_PTYP_ID" + " = " + BusinessObjectUtil.getFormat().formatLong(
                Person.PTYP_BEWOHNER) + " AND " + "PERS_BEWOHNER_KZ" + " = " + BusinessObjectUtil.getFormat().formatBoolean(
                Boolean.TRUE) + " AND " + "PERS_ZIPPZAPP_ID" + " = " + BusinessObjectUtil.getFormat().formatLong(
                        zippZappId);
        // No ORDER BY is given, so if several residents share the ID, which one comes first is up
        // to the database. Only that first row is returned.
        ArrayList liste = queryBewohner(whereClause, "");
        if (liste.isEmpty()) {
            return null;
        } else {
            return (Bewohner) liste.get(0);
        }
    }

    /**
     * Liefert den Bewohner des aktuellen Mandanten mit Nachname, Vorname und Geburtsdatum.
     * @return Der Bewohner oder null, wenn keiner gefunden wurde
     */
    public static Bewohner getBewohner(String nachname, String vorname, DanDate geburtsdatum) throws Exception {
        return getBewohner(nachname, vorname, geburtsdatum, false);
    }

    /**
     * pNoGeburtsdatum drops the birth date condition, so name alone then decides the match. Unlike
     * the ZippZapp lookup, this one does not require PERS_BEWOHNER_KZ.
     */
    public static Bewohner getBewohner(String nachname, String vorname, DanDate geburtsdatum, boolean pNoGeburtsdatum) throws Exception {
        // The column descriptions are looked up because formatWhereString takes the column
        // metadata rather than just a column name.
        TableDescription bewohnerTable = BusinessObject.getTableDescription(Bewohner.class);
        ColumnDescription nachnameColumn = bewohnerTable.getColumn("PERS_NACHNAME");
        ColumnDescription vornameColumn = bewohnerTable.getColumn("PERS_VORNAME");

        String whereClause = BusinessObjectUtil.getFormat().formatWhereCurrentMandant(
                Bewohner.class) + " AND " + "PERS_PTYP_ID" + " = " + BusinessObjectUtil.getFormat().formatLong(
                Person.PTYP_BEWOHNER) + " AND " +

                BusinessObjectUtil.getFormat().formatWhereString(nachnameColumn, nachname) + " AND " + BusinessObjectUtil.getFormat().formatWhereString(
                vornameColumn, vorname) + (pNoGeburtsdatum ? "" : " AND " + BusinessObjectUtil.getFormat().formatWhereDate("PERS_GEBURTSDATUM", geburtsdatum));
        // With no sort order, the first of several matching people is chosen by the database. An
        // empty result gives null.
        ArrayList liste = queryBewohner(whereClause, "");
        if (liste.isEmpty()) {
            return null;
        } else {
            return (Bewohner) liste.get(0);
        }
    }

    /**
     * Liefert den Bewohner zur ID
     * @param pId ID des Bewohners
     * @return Bewohner
     * @throws Exception
     */
    public static Bewohner getBewohner(Long pId) throws Exception {
        // Uses the application's default connection.
        return getBewohner(pId, Application.getInstance().getDanConnection());
    }

    public static Bewohner getBewohner(Long pId, DanConnection pDanConnection) throws Exception {
        return getBewohner(pId, false, pDanConnection);
    }

    /**
     * Unlike the other single lookups here, a missing row raises DanRowValidationException with
     * code 2 and a Bewohner built from the ID instead of returning null.
     */
    public static Bewohner getBewohner(Long pId, boolean pWithAnrede, DanConnection pDanConnection) throws Exception {
        QueryDefinition bewohnerQuery = new QueryDefinition(Bewohner.class);
        if (pWithAnrede) {
            bewohnerQuery.addJoinQuery("PERS_ANRE_ID", new QueryDefinition(Anrede.class));
        }
        // The ID literal comes from the formatter of the given connection, so it matches the
        // database that runs the query.
        bewohnerQuery.setWhereClause("PERS_ID = " + pDanConnection.getDatabaseFormatter().formatLong(pId));
        ArrayList liste = bewohnerQuery.executeQuery(pDanConnection);
        if (liste.isEmpty()) {
            throw new DanRowValidationException(2, new Bewohner(pId));
        } else {
            return (Bewohner) liste.get(0);
        }
    }

    /**
     * Liefert denn Bewohner und gleich noch das Land des Bewohners mit
     */
    public static Bewohner getBewohnerMitLand(Long id) throws Exception {
        // Joins Staat over PERS_LAND_ID so the country comes back with the resident in one query
        // on the default connection. Returns null if the ID does not exist.
        QueryDefinition bewoQuery = new QueryDefinition(Bewohner.class);
        QueryDefinition staatQuery = new QueryDefinition(Staat.class);
        bewoQuery.addJoinQuery("PERS_LAND_ID", staatQuery);
        bewoQuery.setWhereClause("PERS_ID = " + BusinessObjectUtil.getFormat().formatLong(id));
        ArrayList liste = bewoQuery.executeQuery();
        if (liste.isEmpty()) {
            return null;
        } else {
            return (Bewohner) liste.get(0);
        }
    }

    /**
     * Liefert Bewohner inkl. Anrede
     */
    public static Bewohner getBewohnerMitAnrede(DanConnection pDanConnection, Bewohner pBewohner) throws Exception {
        // Only the ID of pBewohner is used. The result is a freshly loaded object with Anrede
        // joined, or null if the row is gone.
        QueryDefinition lBewohnerQuery = new QueryDefinition(Bewohner.class);
        QueryDefinition lAnredeQuery = new QueryDefinition(Anrede.class);
        lBewohnerQuery.addJoinQuery("PERS_ANRE_ID", lAnredeQuery);

        lBewohnerQuery.setWhereClause("PERS_ID = " + pDanConnection.getDatabaseFormatter().formatLong(pBewohner.getId()));
        ArrayList liste = lBewohnerQuery.executeQuery(pDanConnection);
        if (liste.isEmpty()) {
            return null;
        } else {
            return (Bewohner) liste.get(0);
        }
    }

    /**
     * Liefert Bewohner inkl. Titel
     */
    public static Bewohner getBewohnerMitTitel(Bewohner pBewohner) throws Exception {
        // Works like the Anrede variant but joins Titel over PERS_TITE_ID and uses the default
        // connection and its formatter.
        QueryDefinition lBewohnerQuery = new QueryDefinition(Bewohner.class);
        QueryDefinition lTitelQuery = new QueryDefinition(Titel.class);
        lBewohnerQuery.addJoinQuery("PERS_TITE_ID", lTitelQuery);

        lBewohnerQuery.setWhereClause("PERS_ID = " + BusinessObjectUtil.getFormat().formatLong(pBewohner.getId()));
        ArrayList liste = lBewohnerQuery.executeQuery();
        if (liste.isEmpty()) {
            return null;
        } else {
            return (Bewohner) liste.get(0);
        }
    }


    /**
     * Liefert die Anzahl Bewohner im angegebenen Mandanten.
     * @param pMandant Mandant, in dem gezählt wird
     * @return Anzahl Bewohner zum angegebenen Mandanten
     */
    public static Long getAnzahlBewohner(Mandant pMandant) throws Exception {
        // Counts every person of the Bewohner type in the Mandant, whatever the resident and
        // applicant flags say. It uses Personentyp.BEWOHNER instead of Person.PTYP_BEWOHNER.
        QueryDefinition query = new QueryDefinition(Bewohner.class);
        query.setWhereClause(BusinessObjectUtil.getFormat().formatWhereLong("PERS_MAND_ID", pMandant)
                + " AND " + BusinessObjectUtil.getFormat().formatWhereLong("PERS_PTYP_ID", Personentyp.BEWOHNER));
        return query.executeQueryCount();
    }

    /**
     * Liefert die Bewohner für die manuelle Dokumentation, sortiert nach Nachname und Vorname
     * @return Gefundene Bewohner
     */
    public static ArrayList<Bewohner> queryBewohnerManuelleDokumentation() throws Exception {
        // The helper returns a holder with linked Bewohner and admission queries. The sorting
        // below relies on PERS_NACHNAME and PERS_VORNAME being among the wanted columns.
        QueryForManuelleDok lQuery = buildQueryForManuelleDokumentation();
        lQuery.bewohnerQuery.addWantedColumn("PERS_NACHNAME");
        lQuery.bewohnerQuery.addWantedColumn("PERS_VORNAME");
        lQuery.bewohnerQuery.addWantedColumn("PERS_MAPPE");
        lQuery.bewohnerQuery.addWantedColumn("PERS_GEBURTSDATUM");
        
        // The query runs on admission histories, so a resident with several histories shows up
        // several times.
        ArrayList<Aufnahmehistorie> lAufnahmeList = lQuery.aufnahmeQuery.executeQuery();
        // Jetzt von den Aufnahmehistorien noch zu den Bewohnern gehen
        ArrayList<Bewohner> lList = new ArrayList<Bewohner>();

        for (Aufnahmehistorie lHistorie : lAufnahmeList) {
            Bewohner lBewohner = lHistorie.getBewohner();
            // contains relies on equals and scans the list each time, removing duplicates while
            // keeping the first occurrence of each resident.
            if (!lList.contains(lBewohner)) {
                lList.add(lBewohner);
            }
        }

        BusinessObjectFieldsComparator lComparator = new BusinessObjectFieldsComparator();
        lComparator.addColumn(new BusinessObjectFieldsDefinition("PERS_NACHNAME"));
        lComparator.addColumn(new BusinessObjectFieldsDefinition("PERS_VORNAME"));
        // Collections.sort is stable, so residents with the same surname and first name keep the
        // order in which their histories arrived.
        Collections.sort(lList, lComparator);
        return lList;
    }

   /**
    * Loads only name and folder columns for Bewohner of the given Mandant who have an active
    * admission today. An admission counts as active when it is neither cancelled
    * (AUHI_STORNIERT_KZ) nor an applicant entry (AUHI_BEWERBER_KZ), and today lies between its
    * start and end. The result is sorted by surname, then first name, and the folder type list is
    * passed to executeQuery keyed on PERS_MAPPE.
    */
   public static ArrayList<Bewohner> queryAktuelleBewohnerMitMappenTypUndAppVersion(ArrayList<CannylineMappeTyp> pMappeTypen,
         Mandant pMandant) throws Exception
   {
      DatabaseFormatter lFormat = Application.getDanConnectionWhenInstance().getDatabaseFormatter();
      String lSystemDatumString = lFormat.formatDate(DanProgram.getActivatedProgram().getUhrHandler().getTime());
      QueryDefinition lBewohner = new QueryDefinition(Bewohner.class);
      DanProgram.getActivatedProgram().getUhrHandler().getTime();
      StringBuilder lWhereBuilder = new StringBuilder();
      lWhereBuilder.append(lFormat.formatWhereMandant(Bewohner.class, pMandant));

      lWhereBuilder.append(" AND ");

      lWhereBuilder.append("PERS_ID");
      lWhereBuilder.append(" IN ");
      lWhereBuilder.append(" (");
      lWhereBuilder.append(" SELECT ");
      lWhereBuilder.append("AUHI_PERSCLIENT_ID");
      lWhereBuilder.append(" FROM ");
      lWhereBuilder.append("AUFNAHMEHISTORIE");
      lWhereBuilder.append(" WHERE ");
      lWhereBuilder.append(lFormat.formatWhereMandant(Aufnahmehistorie.class, pMandant));
      lWhereBuilder.append(" AND ");
      lWhereBuilder.append(lFormat.formatWhereBoolean("AUHI_STORNIERT_KZ", Boolean.FALSE));
      lWhereBuilder.append(" AND ");
      lWhereBuilder.append(lFormat.formatWhereBoolean("AUHI_BEWERBER_KZ", Boolean.FALSE));
      lWhereBuilder.append(" AND ");
      lWhereBuilder.append(lSystemDatumString);
      lWhereBuilder.append(" BETWEEN ");
      // A missing start or end is replaced by today's date, so an open bound always matches. With
      // AUHI_GUELTIG_VON null and AUHI_GUELTIG_BIS tomorrow, the test becomes today BETWEEN today
      // AND tomorrow, which holds.
      lWhereBuilder.append(lFormat.ersatzwertFallsNull("AUHI_GUELTIG_VON", lSystemDatumString));
      lWhereBuilder.append(" AND ");
      lWhereBuilder.append(lFormat.ersatzwertFallsNull("AUHI_GUELTIG_BIS", lSystemDatumString));
      lWhereBuilder.append(" ) ");
      String lWhere = lWhereBuilder.toString();
      lBewohner.setWhereClause(lWhere);
      String lOrderByClause = " ORDER BY PERS_NACHNAME, PERS_VORNAME";
      lBewohner.setOrderByClause(lOrderByClause);
      lBewohner.addWantedColumn("PERS_NACHNAME");
      lBewohner.addWantedColumn("PERS_VORNAME");
      lBewohner.addWantedColumn("PERS_MAPPE");
      lBewohner.addWantedColumn("PERS_MAPPE_APP");
      ArrayList<Bewohner> lWantedResidents = lBewohner.executeQuery("PERS_MAPPE", pMappeTypen);

      return (ArrayList<Bewohner>) lWantedResidents;
   }


   /**
    * Prepares an admission query joined to Bewohner for folder types that are licensed for manual
    * or folder-less documentation. It only builds the two QueryDefinitions and returns them
    * together in a QueryForManuelleDok, without executing anything.
    */
   private static QueryForManuelleDok buildQueryForManuelleDokumentation() throws Exception
   {
      DatabaseFormatter format = Application.getDanConnectionWhenInstance().getDatabaseFormatter();
      QueryDefinition lAufnahme = new QueryDefinition(Aufnahmehistorie.class);
      QueryDefinition lBewohner = new QueryDefinition(Bewohner.class);
      lAufnahme.addJoinQuery("AUHI_PERSCLIENT_ID", lBewohner);
      ArrayList<Long> lMappeTypen = new ArrayList<Long>();
      // Each licence adds its folder type's database tag independently, so zero, one or both types
      // end up in the PERS_MAPPE filter below.
      if (DanProgram.getActivatedProgram().getLicenceHandler().getLicence(WBModuleLicenceTypes.LICENCE.MANUELLE_DOKUMENTATION)
            .isValid())
      {
         lMappeTypen.add(UtilTypeHandler.getInstance().getStammdaten().getCannylineMappeTypen().getManuelleDokumentation()
               .getDatabaseTag());
      }
      if (DanProgram.getActivatedProgram().getLicenceHandler().getLicence(WBModuleLicenceTypes.LICENCE.DOKUMENTATION_OHNE_MAPPE)
            .isValid())
      {
         lMappeTypen.add(UtilTypeHandler.getInstance().getStammdaten().getCannylineMappeTypen().getKeineMappe().getDatabaseTag());
      }

      DanDate lNow = DanProgram.getActivatedProgram().getUhrHandler().getTime();
      StringBuilder lWhereClause = new StringBuilder();
      lWhereClause.append(format.formatWhereCurrentMandant(Aufnahmehistorie.class));
      lWhereClause.append(" AND ");
      lWhereClause.append("AUHI_PERSCLIENT_ID");
      lWhereClause.append(" = ");
      // Links each admission row to its Bewohner row alongside the join registered on
      // AUHI_PERSCLIENT_ID above.
      lWhereClause.append("PERS_ID");
      lWhereClause.append(" AND ");
      lWhereClause.append(format.formatWhereBoolean("AUHI_STORNIERT_KZ", Boolean.FALSE));
      lWhereClause.append(" AND ");
      lWhereClause.append(format.formatWhereBoolean("AUHI_BEWERBER_KZ", Boolean.FALSE));
      lWhereClause.append(" AND ");
      // Keeps only admissions whose validity period overlaps the window from now to 28 days ahead,
      // using the shared overlap check on AUHI_GUELTIG_VON and AUHI_GUELTIG_BIS.
      lWhereClause.append(Validation.getWhereFuerUeberschneidungsPruefung(Aufnahmehistorie.class, "AUHI_GUELTIG_VON",
            "AUHI_GUELTIG_BIS", lNow, lNow.getNextDay(28), format, false, true));
      lWhereClause.append(" AND ");
      lWhereClause.append(format.formatWhereCurrentMandant(Bewohner.class));
      lWhereClause.append(" AND ");
      lWhereClause.append(format.formatWhereInLong("PERS_MAPPE", lMappeTypen));

      lAufnahme.setWhereClause(lWhereClause.toString());

      return new QueryForManuelleDok(lAufnahme, lBewohner);
   }


   /**
    * Loads all Bewohner-type persons of the current Mandant as full objects, sorted by surname,
    * first name and birth date.
    */
   public static ArrayList queryBewohner() throws Exception
   {
      return queryBewohner(BusinessObjectUtil.getFormat().formatWhereCurrentMandant(Bewohner.class) + " AND " + "PERS_PTYP_ID"
                  + " = " + BusinessObjectUtil.getFormat().formatLong(Person.PTYP_BEWOHNER),
            " ORDER BY PERS_NACHNAME, PERS_VORNAME, PERS_GEBURTSDATUM");
   } 


   /**
    * Narrows queryBewohner() to rows flagged with PERS_BEWOHNER_KZ. PERS_ZIPPZAPP_ID is added as a
    * final sort key so that persons with equal names and birth dates still come back in a stable
    * order.
    */
   public static ArrayList queryBewohnerFuerNeueDebitorennummerVergabe() throws Exception
   {
      DatabaseFormatter lFormat = BusinessObjectUtil.getFormat();
      return queryBewohner(BusinessObjectUtil.getFormat().formatWhereCurrentMandant(Bewohner.class)
                  + " AND " +
                  lFormat.formatWhereLong("PERS_PTYP_ID", Person.PTYP_BEWOHNER)
                  + " AND " +
                  lFormat.formatWhereBoolean("PERS_BEWOHNER_KZ", Boolean.TRUE),
            " ORDER BY PERS_NACHNAME, PERS_VORNAME, PERS_GEBURTSDATUM, PERS_ZIPPZAPP_ID");
   } 


   /**
    * Reloads the given Bewohner from the database and swaps each fresh object into the list at the
    * position of its old counterpart. An empty list causes no query at all.
    */
   public static void queryBewohnerRefresh(ArrayList bewohner) throws Exception
   {
      if (bewohner.size() > 0)
      {
         DatabaseFormatter format = BusinessObjectUtil.getFormat();

         String where = format.formatWhereCurrentMandant(Bewohner.class) +
               " AND " +
               "PERS_PTYP_ID" + " = " + format.formatLong(Person.PTYP_BEWOHNER);
         String orderBy = " ORDER BY PERS_NACHNAME, PERS_VORNAME, PERS_GEBURTSDATUM";

         QueryDefinition bewohnerQuery = new QueryDefinition(Bewohner.class);

         bewohnerQuery.setWhereClause(where);
         bewohnerQuery.setOrderByClause(orderBy);

         ArrayList refreshBewohnerList = bewohnerQuery.executeQuery("PERS_ID", bewohner);
         int index;

         // Replace the entries of the passed list with their freshly loaded counterparts
         for (int i = 0; i < refreshBewohnerList.size(); i++)
         {
            // Matching relies on Bewohner.equals. Entries the query does not return, for example
            // persons of another Mandant or type, keep their old object.
            index = bewohner.indexOf(refreshBewohnerList.get(i));
            if (index != -1)
            {
               bewohner.set(index, refreshBewohnerList.get(i));
            }
         }
      }
   }


   /**
    * Returns Bewohner changed after the given timestamp. The comparison is strict, so a row
    * stamped exactly at the timestamp is skipped, and rows whose PERS_ZZ_TIMESTAMP is NULL never
    * match.
    */
   public static ArrayList queryBewohnerZZExport(DanDate timestamp) throws Exception
   {
      String whereClause = BusinessObjectUtil.getFormat().formatWhereCurrentMandant(Bewohner.class) +
            " AND " + "PERS_PTYP_ID" + " = " +
            BusinessObjectUtil.getFormat().formatLong(Person.PTYP_BEWOHNER) +
            " AND " + "PERS_BEWOHNER_KZ" + " = " +
            BusinessObjectUtil.getFormat().formatBoolean(Boolean.TRUE) +
            " AND " + "PERS_ZZ_TIMESTAMP" + " > " +
            BusinessObjectUtil.getFormat().formatTimestamp(timestamp);

      String orderByClause = " ORDER BY PERS_NACHNAME, PERS_VORNAME, PERS_GEBURTSDATUM";

      return queryBewohner(whereClause, orderByClause);
   }


   /**
    * Finds Bewohner whose accounting-relevant data changed since the Mandant's last Fibu export,
    * including rows never stamped at all.
    */
   public static ArrayList<Bewohner> queryBewohnerMitFibuRelevanterAenderung() throws Exception
   {
      DanConnection danConnectionWhenInstance = Application.getDanConnectionWhenInstance();
      DanDate lMandantFibuExport = danConnectionWhenInstance.getCurrentMandant().getLastFibuExport();
      // Without a previous export, the earliest DanDate is used, so every stamped row counts as
      // changed.
      if (lMandantFibuExport == null)
      {
         lMandantFibuExport = DanDate.BEGINN_DER_ZEITRECHNUNG;
      }
      String whereClause = BusinessObjectUtil.getFormat().formatWhereCurrentMandant(Bewohner.class) +
            " AND " + "PERS_PTYP_ID" + " = " +
            BusinessObjectUtil.getFormat().formatLong(Person.PTYP_BEWOHNER) +
            " AND " + "PERS_BEWOHNER_KZ" + " = " +
            BusinessObjectUtil.getFormat().formatBoolean(Boolean.TRUE) +
            " AND ( " + "PERS_FIBU_TIMESTP" + " > " +
            BusinessObjectUtil.getFormat().formatTimestamp(lMandantFibuExport) +
            " OR " + "PERS_FIBU_TIMESTP" + " IS NULL " + ")";

      String orderByClause = " ORDER BY PERS_NACHNAME, PERS_VORNAME, PERS_GEBURTSDATUM";

      return queryBewohner(whereClause, orderByClause);
   }


   /**
    * Selects Bewohner that already have a PERS_ZIPPZAPP_ID but have never been exported, meaning
    * their PERS_ZZ_TIMESTAMP is still NULL.
    */
   public static ArrayList queryBewohnerZZExportNochNie() throws Exception
   {
      String whereClause = BusinessObjectUtil.getFormat().formatWhereCurrentMandant(Bewohner.class) +
            " AND " + "PERS_PTYP_ID" + " = " +
            BusinessObjectUtil.getFormat().formatLong(Person.PTYP_BEWOHNER) +
            " AND " + "PERS_BEWOHNER_KZ" + " = " +
            BusinessObjectUtil.getFormat().formatBoolean(Boolean.TRUE) +
            " AND " + "PERS_ZIPPZAPP_ID" + " IS NOT NULL " +
            " AND " + "PERS_ZZ_TIMESTAMP" + " IS NULL ";

      String orderByClause = " ORDER BY PERS_NACHNAME, PERS_VORNAME, PERS_GEBURTSDATUM";

      return queryBewohner(whereClause, orderByClause);
   }


   /**
    * Dispatches between the two export queries; the timestamp is ignored when pNochnie is true.
    */
   public static ArrayList queryBewohnerZZExport(DanDate timestamp,
      Boolean pNochnie) throws Exception
   {
      // pNochnie must not be null, since the negation unboxes it and a null would throw a
      // NullPointerException.
      if (!pNochnie)
      {
         return queryBewohnerZZExport(timestamp);
      }

      return queryBewohnerZZExportNochNie();
   }


   /**
    * Finds flagged Bewohner with no non-cancelled admission that has already started. Only PERS_ID
    * is loaded, so the returned objects serve as identifiers.
    */
   public static ArrayList<Bewohner> queryBewohnerOhneAufnahmehistorie(ArrayList<Bewohner> pBewohnerList) throws Exception
   {
      DatabaseFormatter format = BusinessObjectUtil.getFormat();
      String whereClause = BusinessObjectUtil.getFormat().formatWhereCurrentMandant(Bewohner.class) +
            " AND " + "PERS_PTYP_ID" + " = " +
            BusinessObjectUtil.getFormat().formatLong(Person.PTYP_BEWOHNER) +
            " AND " + "PERS_BEWOHNER_KZ" + " = " +
            BusinessObjectUtil.getFormat().formatBoolean(Boolean.TRUE) +
            " AND " + "PERS_ID" + " NOT " + " IN " + "(" + " SELECT " +
            "AUHI_PERSCLIENT_ID" + " FROM " +
            "AUFNAHMEHISTORIE" + " WHERE " +
            "AUHI_STORNIERT_KZ" + " = " +
            BusinessObjectUtil.getFormat().formatBoolean(Boolean.FALSE) + " AND " +
            format.ersatzwertFallsNull("AUHI_GUELTIG_VON", format.formatDate(Uhr.getTime())) + " <= " +
            format.formatDate(Uhr.getTime()) + ")";

      QueryDefinition bewohnerQuery = new QueryDefinition(Bewohner.class);
      bewohnerQuery.addWantedColumn("PERS_ID");
      bewohnerQuery.setWhereClause(whereClause);

      // A null or empty list means no restriction, so the query then covers every matching
      // Bewohner instead of none.
      if (pBewohnerList == null || pBewohnerList.isEmpty())
      {
         return bewohnerQuery.executeQuery();
      }

      return bewohnerQuery.executeQuery("PERS_ID", pBewohnerList);
   }


   /**
    * Finds flagged Bewohner without any non-cancelled PFLEGESTUFEN_HIST row, whatever its dates.
    * As above, a null or empty list leaves the query unrestricted.
    */
   public static ArrayList<Bewohner> queryBewohnerOhnePflegegrad(ArrayList<Bewohner> pBewohnerList) throws Exception
   {
      String whereClause = BusinessObjectUtil.getFormat().formatWhereCurrentMandant(Bewohner.class) +
            " AND " + "PERS_PTYP_ID" + " = " +
            BusinessObjectUtil.getFormat().formatLong(Person.PTYP_BEWOHNER) +
            " AND " + "PERS_BEWOHNER_KZ" + " = " +
            BusinessObjectUtil.getFormat().formatBoolean(Boolean.TRUE) +
            " AND " + "PERS_ID" + " NOT " + " IN " + "(" + " SELECT " +
            "PFLH_PERSCLIENT_ID" + " FROM " +
            "PFLEGESTUFEN_HIST" + " WHERE " +
            "PFLH_STORNIERT_KZ" + " = " +
            BusinessObjectUtil.getFormat().formatBoolean(Boolean.FALSE) + ")";

      QueryDefinition bewohnerQuery = new QueryDefinition(Bewohner.class);
      bewohnerQuery.setWhereClause(whereClause);

      if (pBewohnerList == null || pBewohnerList.isEmpty())
      {
         return bewohnerQuery.executeQuery();
      }

      return bewohnerQuery.executeQuery("PERS_ID", pBewohnerList);
   }


   /**
    * Finds flagged Bewohner where at least one of first name, street, postcode, town, gender or
    * birth date is NULL. A null or empty list again means all of them are checked.
    */
   public static ArrayList<Bewohner> queryBewohnerMitFehlendenStammblattDatenKorian(ArrayList<Bewohner> pBewohnerList) throws Exception
   {
      String whereClause = BusinessObjectUtil.getFormat().formatWhereCurrentMandant(Bewohner.class) +
            " AND " + "PERS_PTYP_ID" + " = " +
            BusinessObjectUtil.getFormat().formatLong(Person.PTYP_BEWOHNER) +
            " AND " + "PERS_BEWOHNER_KZ" + " = " +
            BusinessObjectUtil.getFormat().formatBoolean(Boolean.TRUE) +
            " AND " + "(" + "PERS_VORNAME" + " IS NULL " + " OR " + "PERS_STRASSE" + " IS NULL "
            + " OR " + "PERS_POSTLEITZAHL" + " IS NULL " + " OR " +
            "PERS_ORT" + " IS NULL " + " OR " +
            "PERS_GESCHLECHT" + " IS NULL " + " OR " +
            "PERS_GEBURTSDATUM" + " IS NULL " + ")";

      QueryDefinition bewohnerQuery = new QueryDefinition(Bewohner.class);
      bewohnerQuery.setWhereClause(whereClause);

      if (pBewohnerList == null || pBewohnerList.isEmpty())
      {
         return bewohnerQuery.executeQuery();
      }

      return bewohnerQuery.executeQuery("PERS_ID", pBewohnerList);
   }


   /**
    * Shared helper for the list queries above; it loads full objects with no join and no column
    * restriction.
    */
   private static ArrayList queryBewohner(String whereClause,
      String orderByClause) throws Exception
   {
      QueryDefinition bewohnerQuery = new QueryDefinition(Bewohner.class);

      bewohnerQuery.setWhereClause(whereClause);
      bewohnerQuery.setOrderByClause(orderByClause);

      return bewohnerQuery.executeQuery();
   }


   /**
    * Loads title, confession, nationality, language and address fields for the listed Bewohner
    * through the given connection rather than the application's current one. Each reference is
    * resolved to its label through a join.
    */
   public static ArrayList queryBewohnerZusatzdatenWeb(DanConnection pDanConnection, ArrayList<Bewohner> pBewohnerListe)
         throws Exception
   {
      QueryDefinition lBewohnerQuery = new QueryDefinition(Bewohner.class);
      lBewohnerQuery.addWantedColumn("PERS_ID");
      lBewohnerQuery.addWantedColumn("PERS_TITE_ID");
      lBewohnerQuery.addWantedColumn("PERS_KONF_ID");
      lBewohnerQuery.addWantedColumn("NATIONALITAET_ID");
      lBewohnerQuery.addWantedColumn("PERS_SPRACHE_ID");
      lBewohnerQuery.addWantedColumn("PERS_DURCHWAHL");
      lBewohnerQuery.addWantedColumn("PERS_STRASSE");
      lBewohnerQuery.addWantedColumn("PERS_POSTLEITZAHL");
      lBewohnerQuery.addWantedColumn("PERS_ORT");

      QueryDefinition lTitelQuery = new QueryDefinition(Titel.class);
      lTitelQuery.addWantedColumn("TITE_BEZEICHNUNG");
      lBewohnerQuery.addJoinQuery("PERS_TITE_ID", lTitelQuery);

      QueryDefinition lKonfessionQuery = new QueryDefinition(Konfession.class);
      lKonfessionQuery.addWantedColumn("KONF_BEZEICHNUNG");
      lBewohnerQuery.addJoinQuery("PERS_KONF_ID", lKonfessionQuery);

      // Nationality and language both join the state table, so they need distinct aliases
      QueryDefinition lNationalitaetQuery = new QueryDefinition(Nationalitaet.class);
      lNationalitaetQuery.setAlternativeAlias('N');
      lNationalitaetQuery.addWantedColumn("STAA_NATIONALITAET");
      lBewohnerQuery.addJoinQuery("NATIONALITAET_ID", lNationalitaetQuery);

      QueryDefinition lSpracheQuery = new QueryDefinition(Staat.class);
      lSpracheQuery.setAlternativeAlias('S');
      lSpracheQuery.addWantedColumn("STAA_NATIONALITAET");
      lBewohnerQuery.addJoinQuery("PERS_SPRACHE_ID", lSpracheQuery);

      return lBewohnerQuery.executeQuery(pDanConnection, "PERS_ID", pBewohnerListe);
   }


   /**
    * Chooses the party whose address applies. When getRechnungVerbleibtImHeim yields Boolean.TRUE,
    * the current Mandant's address data is returned; for FALSE or null, the Bewohner itself is
    * returned.
    */
   public Person getAdressPerson()
   {
      if (Boolean.TRUE == getRechnungVerbleibtImHeim())
      {
         MandantAdresse mandantAdresse = Application.getInstance()
               .getDanConnection()
               .getCurrentMandant()
               .getAdressdaten();

         return mandantAdresse;
      }

      return this;
   }


   /**
    * Checks the cached copy of this Bewohner from BasicBewohnerCache first, so that copy's cached
    * 45a history is reused rather than this instance's. A match inside the validity period returns
    * true, and the end date is widened to end of day so the last day still counts.
    */
   public boolean isBeschraenkteAlltagskompetenz(DanDate pStichtag) throws Exception
   {
      Bewohner lBewohner = BasicBewohnerCache.getInstance().getBewohner(this);
      SGBXI_45A_Historie lAktuelleSGB45aHistorie = lBewohner.getAktuelleSGB45aHistorie(Application.getInstance().getDanConnection());
      if (lAktuelleSGB45aHistorie != null && DanDate.liegtZwischen(pStichtag, lAktuelleSGB45aHistorie.getGueltigVon(), lAktuelleSGB45aHistorie.getGueltigBis() == null ? null : lAktuelleSGB45aHistorie.getGueltigBis().getEndOfDay()))
      {
         return true;
      }
      // For today's date, a miss on the current history is final. Only other dates fall through to
      // the full handler, which is built for a single-element list containing this Bewohner.
      if (Uhr.getTime().equalsDatumOhneZeit(pStichtag))
      {
         return false;
      }
      ArrayList<Bewohner> lArrayList = new ArrayList<Bewohner>();
      lArrayList.add(this);
      return new WBBeschraenkteAlltagskompetenzHandler(lArrayList, pStichtag).isBeschraenkteAlltagskompetenz(this);
   }


   /**
    * Returns each Bewohner that appears on at least one position of the given invoice, once each,
    * because the match uses an IN subquery.
    */
   public static ArrayList<Bewohner> queryBewohnerFromRechnung(Rechnung pRechnung) throws Exception
   {

      QueryDefinition lQDBewohner = new QueryDefinition(Bewohner.class);
      DatabaseFormatter lFormat = BusinessObjectUtil.getFormat();

      String lWhere = "PERS_ID" + " IN " + " ( "
            + " SELECT " + "REPO_PERSCLIENT_ID" + " FROM " + "RECH_POSITIONEN"
            + " WHERE " + lFormat.formatWhereLong("REPO_RECG_ID", pRechnung)
            + " ) ";

      lQDBewohner.setWhereClause(lWhere);
      lQDBewohner.setOrderByClause(" ORDER BY PERS_NACHNAME, PERS_VORNAME, PERS_GEBURTSDATUM");

      return lQDBewohner.executeQuery();
   }


   public String[] getOffeneAntragString() throws Exception
   {
      // A Bewohner needs the resident application-management read right, and an applicant needs
      // the applicant one. A null flag counts as false.
      if (((isBewohner() != null && isBewohner()) && Application.hasReadRights(StatPflegeRechte.TAB_BEWOHNER_ANTRAGSMANAGEMENT))
            || (isBewerber() != null && isBewerber()) && Application.hasReadRights(StatPflegeRechte.TAB_BEWERBER_ANTRAGSMANAGEMENT))
      {
         if (iOffeneAntragString == null)
         {
            iOffeneAntragString = Antragsart.queryOffeneAntragString(this);
         }

         return iOffeneAntragString;
      }

      // Without rights, a fresh pair of empty strings is returned and nothing is cached, so a
      // later caller who has the rights still triggers the query.
      return new String[]
      { "", "" };
   }


   public void resetOffeneAntragString()
   {
      iOffeneAntragString = null;
   }

   /**
    * The connection is used only on the first call; later calls return the cached value whatever
    * connection is passed, until resetAnamneseOrdnung clears it.
    */
   public Anamnese_Ordnung getLetzteAnamnese(DanConnection pDanConnection) throws Exception
   {
      if (!iAnamneseOrdnungGeladen)
      {
         iAnamneseOrdnung = Anamnese_Ordnung.getLetztenStand(this, pDanConnection);
         iAnamneseOrdnungGeladen = true;
      }

      return iAnamneseOrdnung;
   }


   public void resetAnamneseOrdnung()
   {
      iAnamneseOrdnung = null;
      iAnamneseOrdnungGeladen = false;
   }

   /**
    * Caches the result of Amputation.queryLastStandBisHeuteReal, including null, on the first
    * call. Because the cached value is kept, a Bewohner object held across midnight keeps
    * yesterday's answer until resetAmputation is called.
    */
   public Amputation getLetzteAmputationBisHeute(DanConnection pDanConnection) throws Exception
   {
      if (!iAmputationGeladen)
      {
         iAmputation = Amputation.queryLastStandBisHeuteReal(this, pDanConnection);
         iAmputationGeladen = true;
      }

      return iAmputation;
   }


   public void resetAmputation()
   {
      iAmputation = null;
      iAmputationGeladen = false;
   }

   /**
    * Like the other lookups, this queries once per instance and then returns the stored result,
    * even when it is null, whatever connection is passed.
    */
   public SGBXI_45A_Historie getAktuelleSGB45aHistorie(DanConnection pDanConnection) throws Exception
   {
      if (!iAktuelleSGB45aHistorieGeladen)
      {
         iAktuelleSGB45aHistorie = SGBXI_45A_Historie.queryAktuelle45bHistorie(this, pDanConnection);
         iAktuelleSGB45aHistorieGeladen = true;
      }

      return iAktuelleSGB45aHistorie;
   }

/**
 * Setzt die aktuelle {@link SGBXI_45A_Historie §45a-Historie} zurück. Im Cache wird auf ungeladen gesetzt, so dass
 * ein Nachladen erzwungen erfolgt.
 */
public void resetSGB45aHistorie() {
  // The separate loaded flag exists because a null history can itself be a loaded result; setting
  // the flag back to false is what marks the cache as unloaded.
  iAktuelleSGB45aHistorie = null;
  iAktuelleSGB45aHistorieGeladen = false;
} // public void resetSGB45aHistorie() {

/**
 * Überprüft den BMI Korrekturfaktor, ob er nicht negativ ist, wenn er gesetzt ist.
 * @throws DanRowValidationException
 */
@SuppressWarnings("unused")
private void validateBMIKorrekturFaktor() throws DanRowValidationException {
  // The cast expects the column to hold a Double, and null means the factor is unset and passes.
  // Only values below 0 fail: -0.5 throws, while 0.0 and 1.2 are accepted.
  Double lFaktor = (Double) getValue("PERS_BMI_KORREKTURFAKTOR");
  if (lFaktor != null && lFaktor < 0d) {
    // Error number 128 is created with this row attached, the specific message is added with the
    // flag true, and the exception is then thrown to the caller of the validation.
    DanRowValidationException lDanRowValidationException =
        new DanRowValidationException(128,
        this);
    lDanRowValidationException.setExtraMessageList(new String[] {
        "Der Korrekturfaktor BMI muss größer als 0 sein."},
        true);
    throw lDanRowValidationException;
  }
} // private void validateBMIKorrekturFaktor() throws DanRowValidationException {

/**
 * Überprüft das Feld Zusatzgewicht, das nicht negativ sein darf, wenn es nicht
 * null ist.
 *
 */
@SuppressWarnings("unused")
private void validateZusatzGewicht() throws DanRowValidationException {
  // Same rule as for the BMI factor: a null weight is allowed, 0 passes, and a negative value such
  // as -2.0 raises error 128 with its own message.
  Double lFaktor = (Double) getValue("PERS_ZUSATZ_GEWICHT");
  if (lFaktor != null && lFaktor < 0d) {
    DanRowValidationException lDanRowValidationException =
        new DanRowValidationException(128,
        this);
    lDanRowValidationException.setExtraMessageList(new String[] {
        "Das Zusatzgewicht muss größer als 0 sein."},
        true);
    throw lDanRowValidationException;
  }
} // private void validateZusatzGewicht() throws DanRowValidationException {

/**
 * Überprüft den biographischen BMI, ob er nicht negativ ist, wenn er gesetzt ist.
 * @throws DanRowValidationException
 */
@SuppressWarnings("unused")
private void validateBMIBiographisch() throws DanRowValidationException {
  // Null and non-negative values pass, so 18.5 or 0 are accepted, while -1 raises error 128 with
  // the biographical BMI message.
  Double lFaktor = (Double) getValue("PERS_BMI_BIOGRAPHISCH");
  if (lFaktor != null && lFaktor < 0d) {
    DanRowValidationException lDanRowValidationException =
        new DanRowValidationException(128,
        this);
    lDanRowValidationException.setExtraMessageList(new String[] {
        "Der biographische BMI muss größer als 0 sein."},
        true);
    throw lDanRowValidationException;
  }
} // private void validateBMIBiographisch() throws DanRowValidationException {

/**
 * Statische Methode, die für ein ArrayList mit Bewohnern diejenigen IDs ermittelt, die für einen
 * Lastschrifteinzug vorgesehen sind. Berücksichtigt wird dabei, ob der Bewohner selbst als Lastschriftempfänger konfiguriert wurde, oder ob
 * einer seiner Angehörigen bzw. Betreuer für den Lastschrifteinzug vorgesehen ist.
 *
 * @param pArrayList ArrayList mit Bewohnern, die bereits vorher in den Speicher eingelesen wurden und in denen nach
 *                   Lastschriftempfängern gesucht werden soll.
 * @return Liste der IDs der Bewohner, bei denen der Bewohner selbst, ein Angehöriger oder ein Betreuer für den Lastschrifteinzug
 * vorgesehen ist.
 * @throws Exception z.B. bei Datenbankproblemen
 */
public static ArrayList<Long> queryBewohnerIDsFuerLastschriftEmpfaenger( ArrayList<Bewohner> pArrayList) throws Exception {
  // Only PERS_ID is requested, because nothing but the IDs of the matching residents is returned.
  QueryDefinition lQueryDefinition = new QueryDefinition(Bewohner.class);
  lQueryDefinition.addWantedColumn("PERS_ID");
  DatabaseFormatter lFormat = BusinessObjectUtil.getFormat();
  // A resident qualifies if any of three sources carries the direct-debit flag: the resident's own
  // PERS_LASTSCHR_KZ, a CLIENT_ANGEHOERIGE row with CLAN_LASTSCHR_KZ, or a CLIENT_BETREUER row
  // with CLBT_LASTSCHR_KZ. The subqueries are correlated over PERS_ID. The outer parentheses keep
  // the OR group from escaping the person-type and resident-flag conditions. A resident with two
  // flagged relatives still appears only once, because EXISTS does not multiply rows.
  String lWhere =
      lFormat.formatWhereLong("PERS_PTYP_ID", Person.PTYP_BEWOHNER) + " AND " +
      lFormat.formatWhereBoolean("PERS_BEWOHNER_KZ", Boolean.TRUE) + " AND " +
      " ( " +
        // direkt am Bewohner konfiguriert
        lFormat.formatWhereBoolean("PERS_LASTSCHR_KZ", Boolean.TRUE) +
        // andere EP, angehörige
      " OR " +
        " EXISTS " +
          " ( " +
            " SELECT " +
              " 1 " +
            " FROM " +
              "CLIENT_ANGEHOERIGE" +
            " WHERE " +
              "CLAN_PERSCLIENT_ID" +
            " = " +
              "PERS_ID" +
            " AND " +
              lFormat.formatWhereBoolean("CLAN_LASTSCHR_KZ", Boolean.TRUE) +
          " ) " +
        " OR " +
          " EXISTS " +
            " ( " +
            " SELECT " +
              " 1 " +
            " FROM " +
              "CLIENT_BETREUER" +
            " WHERE " +
              "CLBT_PERSCLIENT_ID" +
            " = " +
              "PERS_ID" +
            " AND " +
              lFormat.formatWhereBoolean("CLBT_LASTSCHR_KZ", Boolean.TRUE) +
            " )  " +
      ") ";
  lQueryDefinition.setWhereClause(lWhere);
  // The caller's already loaded list is handed to executeQuery with PERS_ID as key column. The
  // where clause itself contains no mandant condition.
  ArrayList<Bewohner> lBewohnerMitLastschrift = lQueryDefinition.executeQuery("PERS_ID",pArrayList);
  // The result is always a fresh list, empty when no resident qualifies and never null, so callers
  // can test membership with contains directly.
  ArrayList<Long> lArrayList = new ArrayList<Long>();
  // Schleife um IDs der Bewohner zu ermitteln, die das Lastschriftkennzeichen gesetzt haben
  for(Bewohner lLastSchrift : lBewohnerMitLastschrift) {
    lArrayList.add(lLastSchrift.getId());
  } // for(Bewohner lLastSchrift: lBewohnerMitLastschrift) {
  return lArrayList;
} // public static ArrayList<Long> queryBewohnerIDsFuerLastschriftEmpfaenger( ArrayList<Bewohner> pArrayList) throws Exception {


/**
 * analog zum Lastschrift Einzug. Ermittelt werden die Bewohner, die im angegebenen Zeitraum eine nicht stornierte
 * Sozialamtbeziehung haben.
 * @param pArrayList     ArrayList mit Bewohnern, die bereits vorher in den Speicher eingelesen wurden und in denen nach
 *                       Sozialhilfeempfängern gesucht werden soll.
 * @param pVon           Beginn des Zeitraums, für den die Bewohner mit Sozialamtbeziehung ermittelt werden sollen
 * @param pBis           Ende des Zeitraums, für den die Bewohner mit Sozialamtbeziehung ermittelt werden sollen
 * @return Liste der IDs der Bewohner mit Sozialamtbeziehung im Zeitraum
 * @throws Exception z.B. bei Datenbankproblemen
 */

public static ArrayList<Long> queryBewohnerIDsFuerSozialhilfeEmpfaenger(
  ArrayList<Bewohner> pArrayList, DanDate pVon, DanDate pBis)
  throws Exception {
  QueryDefinition lQueryDefinition = new QueryDefinition(Bewohner.class);
  lQueryDefinition.addWantedColumn("PERS_ID");
  DatabaseFormatter lFormat = BusinessObjectUtil.getFormat();
  // The column description of CLKO_ART is taken from the SozialamtBeziehung table, so that the
  // literal SH is formatted to that column's type in the subquery below.
  TableDescription lTable = BusinessObject.getTableDescription(
      SozialamtBeziehung.class);
  ColumnDescription lKostentraegerArtColumn = lTable.getColumn(
      "CLKO_ART");
  // A resident matches if at least one uncancelled CLIENT_KOSTENTRAEG row of kind SH exists whose
  // validity CLKO_GUELTIG_VON..CLKO_GUELTIG_BIS overlaps the range pVon..pBis. The overlap
  // condition is built by Validation.getWhereFuerUeberschneidungsPruefung. Overlap is tested, not
  // containment, so a relation starting on the 15th of a month counts for a range covering that
  // whole month.
  String lWhere =
      lFormat.formatWhereLong("PERS_PTYP_ID",
                              Person.PTYP_BEWOHNER) + " AND " +
      lFormat.formatWhereBoolean("PERS_BEWOHNER_KZ",
                                 Boolean.TRUE) +
      " AND " +
      " EXISTS " +
      " ( " +
      " SELECT " +
      " 1 " +
      " FROM " +
      "CLIENT_KOSTENTRAEG" +
      " WHERE " +
      "CLKO_PERSCLIENT_ID" + " = " +
      "PERS_ID" + " AND " +
      "CLKO_ART" + " = " +
      BusinessObjectUtil.getFormat().formatString(
          "SH", lKostentraegerArtColumn) +
      " AND " +
      lFormat.formatWhereBoolean(
          "CLKO_STORNIERT_KZ", Boolean.FALSE) +
      " AND " +
      Validation.getWhereFuerUeberschneidungsPruefung(
          SozialamtBeziehung.class,
          "CLKO_GUELTIG_VON",
          "CLKO_GUELTIG_BIS",
          pVon, pBis, lFormat, false, true) +
      " ) ";
  lQueryDefinition.setWhereClause(lWhere);
  // As in the direct-debit query, the caller's list is passed with PERS_ID, and only the IDs of
  // the returned residents are copied into a new list.
  ArrayList<Bewohner> lBewohnerMitSozialamt = lQueryDefinition.
      executeQuery("PERS_ID", pArrayList);
  ArrayList<Long> lArrayList = new ArrayList<Long> ();
  // Schleife um IDs der Bewohner zu ermitteln, die eine Sozialamtbeziehung haben
  for (Bewohner lLastSchrift : lBewohnerMitSozialamt) {
    lArrayList.add(lLastSchrift.getId());
  } // for(Bewohner lLastSchrift: lBewohnerMitSozialamt) {
  return lArrayList;
} // public static ArrayList<Long> queryBewohnerIDsFuerSozialhilfeEmpfaenger


/**
 * Ermittelt die Bewohner des aktuellen Mandanten, die zum Stichtag keine gültige Sozialamtbeziehung haben, laut
 * Aufnahmehistorie aber im Haus sind.
 *
 * @param pStichtag aktuelles Druckdatum
 * @return Bewohner, die keine Bezüge auf diesen Stichtag besitzen, aber dennoch im Haus sind.
 * @throws Exception z.B. bei Datenbankproblemen
 */
public static ArrayList<Bewohner> queryAktuelleBewohnerOhneSozialamt(DanDate pStichtag) throws Exception {
  // Unlike the two ID queries, this one returns full Bewohner objects and restricts them by the
  // current mandant rather than by a caller list.
  QueryDefinition lQueryBewohner = new QueryDefinition(Bewohner.class);
  DatabaseFormatter lFormat = BusinessObjectUtil.getFormat();
  // Entwurfszeit variable von ColumnDescription abfragen
  TableDescription lTable = BusinessObject.getTableDescription(SozialamtBeziehung.class);
  ColumnDescription lKostentraegerArtColumn = lTable.getColumn("CLKO_ART");
  // NOT EXISTS drops residents that have an uncancelled SH cost-bearer row with a non-null start
  // covering the key date. The IN subquery keeps only residents with an uncancelled, non-applicant
  // admission history of the current mandant valid on that date. Both date checks use pStichtag as
  // start and end, so only that single day counts. A welfare relation that ended the day before no
  // longer excludes the resident, and an SH row without CLKO_GUELTIG_VON never counts at all.
  String lWhere
      = // nur für Bewohner
        lFormat.formatWhereLong(
            "PERS_PTYP_ID", Person.PTYP_BEWOHNER) +
        " AND " +
        // nur auf Bewohner
        lFormat.formatWhereBoolean(
        "PERS_BEWOHNER_KZ", Boolean.TRUE) +
        " AND " +
        // mandantgefilete
        lFormat.formatWhereCurrentMandant(Bewohner.class) +
        " AND " +
        // keine gültige Sozialamtbeziehung zum Stichtag
        " NOT " +
          " EXISTS " +
          " ( " +
          " SELECT " +
          " 1 " +
          " FROM " +
          "CLIENT_KOSTENTRAEG" +
          " WHERE " +
          "CLKO_PERSCLIENT_ID" + " = " +
          "PERS_ID" + " AND " +
          "CLKO_ART" + " = " +
          BusinessObjectUtil.getFormat().formatString(
              "SH", lKostentraegerArtColumn) +
             " AND " +
          lFormat.formatWhereBoolean(
              "CLKO_STORNIERT_KZ", Boolean.FALSE) +
              " AND " +
              "CLKO_GUELTIG_VON" + " IS NOT NULL " +
              " AND " +
              lFormat.formatWhereDateTimeBetween(
                  SozialamtBeziehung.class,
                  "CLKO_GUELTIG_VON", "CLKO_GUELTIG_BIS",
                  pStichtag, pStichtag, false, true) +
          " ) " +
      " AND " +
      "PERS_ID" + " IN " +
      " (" +
      " SELECT " +
      "AUHI_PERSCLIENT_ID" +
      " FROM " +
      "AUFNAHMEHISTORIE" +
      " WHERE " +
      lFormat.formatWhereCurrentMandant(Aufnahmehistorie.class) +
      " AND " +
      lFormat.formatWhereBoolean("AUHI_STORNIERT_KZ", Boolean.FALSE) +
      " AND " +
      lFormat.formatWhereBoolean("AUHI_BEWERBER_KZ", Boolean.FALSE) +
      " AND " +
      lFormat.formatWhereDateTimeBetween(
          Aufnahmehistorie.class,
          "AUHI_GUELTIG_VON", "AUHI_GUELTIG_BIS",
          pStichtag, pStichtag, false, true) +
      " ) "
      ;

  lQueryBewohner.setWhereClause(lWhere);
  // Sorting by surname and then first name gives the printed list a stable alphabetical order.
  lQueryBewohner.setOrderByClause(" ORDER BY PERS_NACHNAME, PERS_VORNAME");
  return lQueryBewohner.executeQuery();
} // public static ArrayList<Bewohner> queryAktuelleBewohnerOhneSozialamt(pStichtag) throws Exception {


/**
 * Sucht Bewohner anhand von Nachname, Vorname, Geburtsdatum bzw. Versichertennummer.
 *
 * @param pNachname      String
 * @param pVorname       String
 * @param pGeburtsdatum  DanDate
 * @param pVersichertenNr String
 * @param pDanConnection DanConnection
 * @return ArrayList von Bewohnern
 * @throws Exception z.B. bei Datenbankproblemen
 */
public static ArrayList<Bewohner> queryBewohner(String pNachname
                                                , String pVorname
                                                , DanDate pGeburtsdatum
                                                , String pVersichertenNr
                                                , DanConnection pDanConnection) throws Exception {
  // lWhere collects OR-ed alternatives. It stays empty if the given values complete none of the
  // allowed combinations, which ends the method before any query runs.
  String lWhere = "";

  DatabaseFormatter lFormatter = pDanConnection.getDatabaseFormatter();
  TableDescription lBewohnerTable = BusinessObject.getTableDescription(Bewohner.class);
  ColumnDescription lColNachname = lBewohnerTable.getColumn("PERS_NACHNAME");
  ColumnDescription lColVorname = lBewohnerTable.getColumn("PERS_VORNAME");

  // An empty or null name part, or a null birth date, yields a null fragment, and every
  // combination below needs all of its fragments to be non-null.
  String lWhereNachname = (DanUtil.isNotEmpty(pNachname)?lFormatter.formatWhereString(lColNachname, pNachname):null);
  String lWhereVorname = (DanUtil.isNotEmpty(pVorname)?lFormatter.formatWhereString(lColVorname, pVorname):null);
  String lWhereGebdatum
   = (pGeburtsdatum != null?lFormatter.formatWhereDate("PERS_GEBURTSDATUM", pGeburtsdatum):null);
  // Basis ist Name, Vorname, Geburtsdatum
  if (lWhereNachname != null && lWhereVorname != null && lWhereGebdatum != null) {
    // Without an insurance number, only the full triple of surname, first name and birth date can
    // select a resident.
    lWhere = "(" + lWhereNachname + " AND " + lWhereVorname + " AND " + lWhereGebdatum + ")";
  } // if (lWhereNachname != null && lWhereVorname != null && lWhereGebdatum != null) {
  // Bei Versichertennummer noch setzten  KostentraegerArt.KK
  if (DanUtil.isNotEmpty(pVersichertenNr)) {
    // With an insurance number, any two of the three personal values suffice. Each pair is
    // combined with an EXISTS on an uncancelled health-insurance cost-bearer row of the current
    // resident holding exactly that number.
    TableDescription lKrankenkasseTable = BusinessObject.getTableDescription(KrankenkassenBeziehung.class);
    ColumnDescription lColumnKostentraegerArt = lKrankenkasseTable.getColumn("CLKO_ART");
    ColumnDescription lColumnVersichertenNr
        = lKrankenkasseTable.getColumn("CLKO_VERSICH_NR_AZ");
    String lWhereNr =
      " EXISTS " +
      " ( " +
      " SELECT " +
      " 1 " +
        " FROM " +
        "CLIENT_KOSTENTRAEG" +
        " WHERE " +
      "CLKO_PERSCLIENT_ID" + " = " +
      "PERS_ID" + " AND " +
      lFormatter.formatWhereKostentraegerArt(KostentraegerArt.createKrankenkasseKostentraegerArt(),
                                             lColumnKostentraegerArt) +
      " AND " +
      lFormatter.formatWhereBoolean("CLKO_STORNIERT_KZ", Boolean.FALSE) +
      " AND " +
        lFormatter.formatWhereString(lColumnVersichertenNr,pVersichertenNr) +
      " ) ";

    // Jetzt Mix bilden
    if (lWhereNachname != null && lWhereVorname != null) {
      // The OR separator is added only when an alternative already exists, so lWhere never begins
      // with OR. Example: surname and first name with a number but no birth date give the single
      // alternative (number AND surname AND first name). All three values plus a number give four
      // alternatives.
      if (!lWhere.isEmpty()) {
        lWhere += " OR ";
      }
      lWhere += "(" + lWhereNr + " AND " + lWhereNachname + " AND " + lWhereVorname + ")";
    } // if (lWhereNachname != null && lWhereVorname != null) {
    if (lWhereNachname != null && lWhereGebdatum != null) {
      if (!lWhere.isEmpty()) {
        lWhere += " OR ";
      }
      lWhere += "(" + lWhereNr + " AND " + lWhereNachname + " AND " + lWhereGebdatum + ")";
    } // if (lWhereNachname != null && lWhereGebdatum != null) {
    if (lWhereVorname != null && lWhereGebdatum != null) {
      if (!lWhere.isEmpty()) {
        lWhere += " OR ";
      }
      lWhere += "(" + lWhereNr + " AND " + lWhereVorname + " AND " + lWhereGebdatum + ")";
    } // if (lWhereVorname != null && lWhereGebdatum != null) {
  } // if (DanUtil.isNotEmpty(pVersichertenNr)) {
  // Example: only a surname and an insurance number are passed. No combination is complete, so an
  // empty list is returned without touching the database.
  if (lWhere.isEmpty()) { // Nix passendes gefunden
    return new ArrayList<Bewohner> ();
  }


  // The alternatives are parenthesised before being AND-ed with the mandant, person-type and
  // resident-flag filters; without the parentheses the OR parts would escape those filters. The
  // mandant filter is built for the passed connection, the same one that runs the query.
  lWhere = lFormatter.formatWhereCurrentMandant(Bewohner.class, pDanConnection) +
      " AND " +
      lFormatter.formatWhereLong("PERS_PTYP_ID", Person.PTYP_BEWOHNER) +
      " AND " +
      lFormatter.formatWhereBoolean("PERS_BEWOHNER_KZ", Boolean.TRUE) +
      " AND " +
      "(" + lWhere + ")";
  QueryDefinition lQueryBewohner= new QueryDefinition(Bewohner.class);
  lQueryBewohner.setWhereClause(lWhere);

  return lQueryBewohner.executeQuery(pDanConnection);
} // public static ArrayList<Bewohner> queryBewohner(pNachname,pVorname,pGeburtsdatum,pVersichertenNr, pDanConnection) throws Exception {

/**
 * ermittelt die Wohneinheit eines Bewohners zu einem Stichtag. Mittels Bettenbelegung wird die Wohneinheit ermittelt.
 * Wird kein Stichtag angegeben, wird das aktuelle Datum verwendet.
 *
 * @param pDate                 DanDate der Stichtag
 * @param pBeachteGanzenMonat   boolean true=berücksichtigt alle Belegungen im Monat des Stichtags
 * @return                      Wohneinheit  null wenn der Bewohner keine Wohneinheit hat.
 * @throws Exception z.B. bei Datenbankproblemen
 */
public Wohneinheit queryWohneinheitZumStichtag(DanDate pDate,boolean pBeachteGanzenMonat)throws Exception {
  // A missing key date falls back to the current time from Uhr.
  DanDate lDate = pDate;
  if(lDate == null) {
    lDate  = Uhr.getTime();
  }
  DanConnection lCon = Application.getDanConnectionWhenInstance();
  DatabaseFormatter lFormat = lCon.getDatabaseFormatter();
  // The false literal is read from the connection's database values, so the cancellation-flag
  // comparison matches the database in use.
  String lFalse =lCon.getDBValues().getSQL_FALSE();
  QueryDefinition lBettenBelegung = new QueryDefinition(Bettenbelegung.class);
  QueryDefinition lBett = new QueryDefinition(Bett.class);
  QueryDefinition lWohneinheit = new QueryDefinition(Wohneinheit.class);
  QueryDefinition lWohngruppe = new QueryDefinition(Wohngruppe.class);
  QueryDefinition lWohnbereich = new QueryDefinition(Wohnbereich.class);
  // The joins link the occupancy query through bed and living unit up to living group and living
  // area, using their foreign-key columns.
  lBettenBelegung.addJoinQuery("BEBE_BETT_ID", lBett);
  lBett.addJoinQuery("BETT_WOEI_ID", lWohneinheit);
  lWohneinheit.addJoinQuery("WOEI_WOGR_ID",lWohngruppe);
  lWohngruppe.addJoinQuery("WOGR_WOBE_ID", lWohnbereich);
  // Only uncancelled occupancies of this resident count. The table alias prefix ties both columns
  // to the occupancy table inside the joined query.
  String whereClause =lBettenBelegung.getTableDescription().getAlias()+ "."+"BEBE_PERSCLIENT_ID"+" = "
      + lFormat.formatLong(this.getId())+" AND "+
      lBettenBelegung.getTableDescription().getAlias()+ "."+"BEBE_STORNIERT_KZ"+" = "+lFalse;
  // In month mode, every occupancy overlapping the month of the key date counts. For a key date in
  // mid-March, an occupancy that ended on 3 March still qualifies.
  if (pBeachteGanzenMonat) {
    whereClause += " AND "+
      Validation.getWhereFuerUeberschneidungsPruefung(
          Bettenbelegung.class,
          "BEBE_BELEGT_VON", "BEBE_BELEGT_BIS",
          lDate.getMonatsanfang(), lDate.getMonatsende(), lFormat, false, true);
  } else {
  // Otherwise the key date must lie between the occupancy start and its end. A missing end is
  // replaced by the key date itself, so an open occupancy counts as ongoing: start 1 March, no
  // end, key date 10 March matches.
  whereClause   += " AND "+
      lFormat.formatDate(lDate)+" BETWEEN "
                 +"BEBE_BELEGT_VON"+
      " AND "+ lFormat.ersatzwertFallsNull("BEBE_BELEGT_BIS",lFormat.formatDate(lDate));
  }
  lBettenBelegung.setWhereClause(whereClause);
  // Descending start order puts the most recently begun occupancy first. When several qualify, as
  // after a room change within the month, that one decides the living unit.
  lBettenBelegung.setOrderByClause(" ORDER BY BEBE_BELEGT_VON DESC ");
  final ArrayList lList = lBettenBelegung.executeQuery();
  // The living unit of the first row's bed is returned, or null when no occupancy qualifies.
  if (lList != null && lList.size() > 0) {
     return ((Bettenbelegung)lList.get(0)).getBett().getWohneinheit();
  }
  return null;
}  // public Wohneinheit queryWohneinheitZumStichtag(DanDate pDate,boolean pBeachteGanzenMonat)throws Exception



/**
 * ermittelt, ob der Bewohner für die Entbürokratisierung zugelassen wurde. Bestimmend ist
 * die letzte Anamnese. Sollte die letzte Anamnese vom Typ SIS sein, so ist die Entbürokratisierung aktiv.
 * Ist das Programm TulZZ2 aktiv, wird immer false geliefert.
 * @param pDanConnection DanConnection
 * @return  boolean true = der Bewohner ist entbürokratisiert. In dem Fall muss er auf SIS Angaben
 *          zurückgreifen.
 * @throws Exception z.B. bei Datenbankproblemen
 */
public boolean isEntbuerokratisierung(DanConnection pDanConnection) throws Exception {
  // While the program TulZZ2 is active, false is returned before any database access.
  if (DanProgram.TulZZ2.isActive()) {
    return false ;
  }
  // Only the type of the most recent anamnesis decides. Any other type yields false, and so does a
  // null type, because equals is called on the SIS constant.
  AnamneseTyp lAnamnesetyp = Anamnese_Ordnung.getLastAnamneseTyp(this, pDanConnection);
  return (AnamneseTyp.SIS.equals(lAnamnesetyp));
} // public boolean isEntbuerokratisierung(DanConnection pDanConnection) throws Exception {

/**
 * ermittelt, ob der Bewohner für die Entbürokratisierung zugelassen wurde. Siehe
 * {@link #isEntbuerokratisierung(DanConnection)}; Ausnahmen werden in einer {@link DanWrappedRunTimeException} weitergereicht.
 *
 * @param pDanConnection DanConnection
 * @return  boolean true = der Bewohner ist entbürokratisiert. In dem Fall muss er auf SIS Angaben
 *          zurückgreifen.
 */
public boolean isEntbuerokratisierungWrappedException(DanConnection pDanConnection) {
  try {
    // Checked exceptions are wrapped in DanWrappedRunTimeException, so the check can be used where
    // no checked exception may be declared.
    return isEntbuerokratisierung(pDanConnection);
  } catch (Exception pEx) {
    throw new DanWrappedRunTimeException(pEx);
  }
} // public boolean isEntbuerokratisierungWrappedException(DanConnection pDanConnection) {

/**
 * Liefert den Sortierungscache für die MassnahmenTermine. Dieser wir bei Bedarf geladen.
 *
 * @param pDanConnection Verbindung
 * @return Sortierungscache
 * @throws Exception z.B. bei Datenbankproblemen
 */
public Map<MassnahmenTermin, List<MassnahmenTerminSortierHistorie>> getMassnahmenTerminSortierungCache(DanConnection pDanConnection) throws
    Exception {
  // The map is loaded once per resident object and then reused until
  // rejectMassnahmenTerminSortierungCache sets the field back to null. The connection passed on
  // later calls is not used while the map is cached.
  if (iMassnahmenTerminSortierungCache == null) {
    iMassnahmenTerminSortierungCache = MassnahmenTerminSortierHistorie.queryMassnahmenTermine(this, pDanConnection);
  }
  return iMassnahmenTerminSortierungCache;
} // public Map<MassnahmenTermin, List<MassnahmenTerminSortierHistorie>> getMassnahmenTerminSortierungCache(

/**
 * Löscht den Cache für die MassnahmenTermin Sortierung aus dem Speicher. Nachzuladen verursacht ein Neuladen aus der DB
 */
public void rejectMassnahmenTerminSortierungCache() {
  // Must be called after a sorting was changed; otherwise both getMassnahmenTerminOffset variants
  // keep answering from the old map.
  iMassnahmenTerminSortierungCache = null;
} // public void rejectMassnahmenTerminSortierungCache() {

/**
 * liefert den Offset der Maßnahme für den Bewohner, der sich auf die übergebene Uhrzeit bezieht. Diese Uhrzeit wird gegen die
 * Gültigkeiten der bewohnerabhängigen Sortierungen geprüft. Bei überschneidenden Gültigkeiten wird der erste gefundene zurückgeliefert.
 *
 * @param pTermin Termin für den der Offset ermittelt warden soll
 * @param pSchichtTime Uhrzeitstempel aus der Schicht
 * @param pDanConnection Verbindung, deren Cache verwendet wird
 *
 * @return Sortierungsobjekt des Offsets
 *
 * @throws Exception     z.B. bei Datenbankproblemen
 */
public MassnahmenTerminSortierHistorie getMassnahmenTerminOffset(
    MassnahmenTermin pTermin,
    DanDate pSchichtTime,
    DanConnection pDanConnection) throws Exception {
  // A measure term without an entry in the map gives null here, and the method then returns null.
  List<MassnahmenTerminSortierHistorie> lList = getMassnahmenTerminSortierungCache(pDanConnection).get(pTermin);
  if (lList != null) {
    for (MassnahmenTerminSortierHistorie lSort : lList) {
      // Validity is checked up to the end of the last valid day, so a late shift time on that day
      // still matches. When validities overlap, the first entry in list order wins.
      if (DanDate.liegtZwischen(pSchichtTime, lSort.getGueltigVon(), lSort.getGueltigBisEndOfDay())) {
        return lSort;
      } // if (DanDate.liegtZwischen(pSchichtTime, lSort.getGueltigVon(), lSort.getGueltigBisEndOfDay())) {
    } // for (MassnahmenTerminSortierHistorie lSort : lList) {
  } // if (lList != null) {
  // Null means that no resident-specific sorting applies to this term at the given time.
  return null;
} // public MassnahmenTerminSortierHistorie getMassnahmenTerminOffset( MassnahmenTermin pTermin,DanDate pSchichtTime, DanConnection pDanConnection)

/**
 * Liefert alle Offsets der übergebenen Massnahme zurück. Diese Methode kümmert sich nicht um das Zeitfenster, sondern liefert alle direkt zum
 * Bewohner ermittelten Offsets
 *
 * @param pTermin Termin für den der Offset ermittelt warden soll
 * @param pDanConnection Verbindung, deren Cache verwendet wird
 *
 * @return Sortierungsobjekte des Offsets
 *
 * @throws Exception     z.B. bei Datenbankproblemen
 */
public List<MassnahmenTerminSortierHistorie> getMassnahmenTerminOffset(MassnahmenTermin pTermin,
                                                                       DanConnection pDanConnection) throws Exception {
  // No time window is applied: the full list held in the cache for the term is returned, or null
  // if the term has no entry.
  return getMassnahmenTerminSortierungCache(pDanConnection).get(pTermin);
} // public List<MassnahmenTerminSortierHistorie> getMassnahmenTerminOffset(MassnahmenTermin pTermin,DanConnection pDanConnection)

/**
 * liefert das dem Bewohner zugeordnete Gerät
 *
 * @return Geraet
 */
public Geraet getGeraet() {
  // The value is cast straight to Geraet, so the row holds the referenced object rather than a raw
  // ID. A null value passes the cast unchanged.
  return (Geraet) getValue("PERS_GERA_ID");
}


/**
 * Hier wird ermittelt ob mindestens eine nicht erledigte Angehörigenkommunikation vorliegt. Das Ergebnis wird gecacht.
 *
 * @return Boolean true : min 1 nicht erledigte Angehörigenkommunikation vorhanden
 * @throws Exception f.e.B. DB Fehler.
 */
public boolean isNichtErledigteAngehoerigenKommunikation() throws Exception {
  // Null in the Boolean field means not yet determined. After the first query the answer is kept,
  // so later changes to the communications are not seen by this object.
  if (iNichtErledigteAngehoerigenKommunikation == null){
    iNichtErledigteAngehoerigenKommunikation = BezugspersonKommunikation.isNichtErledigteAngehoerigenKommunikation(this);
  }
  return iNichtErledigteAngehoerigenKommunikation;
} // public boolean isNichtErledigteAngehoerigenKommunikation() throws Exception {

/**
 * Hier wird ermittelt ob mindestens eine nicht erledigte Betreuerkommunikation vorliegt. Das Ergebnis wird gecacht.
 *
 * @return Boolean true : min 1 nicht erledigte Betreuerkommunikation vorhanden
 * @throws Exception f.e.B. DB Fehler.
 */

public boolean isNichtErledigteBetreuerKommunikation() throws Exception {
  // Same lazy pattern as for relatives but with its own field, so each of the two flags costs at
  // most one query per object.
  if (iNichtErledigteBetreuerKommunikation == null) {
    iNichtErledigteBetreuerKommunikation = BezugspersonKommunikation.
        isNichtErledigteBetreuerKommunikation(this);
  }
  return iNichtErledigteBetreuerKommunikation;
} // public boolean isNichtErledigteBetreuerKommunikation() throws Exception {


/**
 * Liefert den strukturierten Pflegedokumentationsregisteranteil eines Bewohners, ergänzt um die Pflichtregister
 * des aktuellen Mandanten.
 *
 * @param pDanConnection notwendig für Prüfung ob Registerpflichttab
 *
 * @return Bitfeld das die Registertabs enthält
 *
 * @throws Exception z.B. Verbindungsprobleme
 */
public DanBit getPflegeDokuRegisterBit(DanConnection pDanConnection) throws Exception {
  // Starts from the resident's own tabs, or from the default register when none are stored.
  DanBit lBit = getPflegedokuRegisterBitOhnePflicht();

  Pflegedoku_Tabs lPflegedokuTabs = pDanConnection.getCurrentMandant().getPflegedokuTabs(pDanConnection);
  // The mandatory tabs of the current mandant are OR-ed in, so a tab the mandant requires is set
  // even if the resident's own bits lack it. Without mandant tabs or mandatory bits, the personal
  // bits are returned unchanged.
  if (lPflegedokuTabs != null && lPflegedokuTabs.getPflegeDokuRegisterPflichtBit() != null) {
    return lBit.OR(lPflegedokuTabs.getPflegeDokuRegisterPflichtBit());
  }
  return lBit;
} // public DanBit getPflegeDokuRegisterBit(DanConnection pDanConnection) throws Exception {


/**
 * Liefert den strukturierten Pflegedokumentationsregisteranteil eines Bewohners ohne die Pflichtregister des Mandanten.
 * Sind keine eigenen Registereinstellungen gespeichert, wird das Standardregister geliefert.
 *
 * @return Bitfeld das die Registertabs enthält
 *
 */
public DanBit getPflegedokuRegisterBitOhnePflicht() {
  DanBit lBit = null;

  // Both halves must be present. If only one field is stored, the default register is used instead
  // of a half-filled bitfield.
  if (getValue("PERS_TABS_DOKU_1") != null
      && getValue("PERS_TABS_DOKU_2") != null) {
    // Beide Hälften des Registers sind gespeichert
    lBit = new DanBit(62); // Anzahl der Bits
    // The 62-bit register is assembled from two 31-bit parts placed at offsets 0 and 31, so bit 0
    // of the second stored field becomes register bit 31.
    lBit.setBits((DanBit) getValue("PERS_TABS_DOKU_1"), 0);
    lBit.setBits((DanBit) getValue("PERS_TABS_DOKU_2"),
                 31);
  } else {
    // Standardregister, falls keine eigenen Registereinstellungen gespeichert sind
    return PflegedokuRegister.getDefault();
  }

  return lBit;
} // public DanBit getPflegedokuRegisterBitOhnePflicht() {


/**
 * Setzt den strukturierten Pflegedokumentationsregisteranteil eines Bewohners. Das Register wird auf zwei Felder
 * zu je 31 Bits aufgeteilt; Datum und Handzeichen der Änderung werden gesetzt.
 *
 * @param pRegister  DanBit das das Registerfeld beinhaltet
 * @param pHandzeichen String Handzeichen des Benutzers der das Update durchführt
 */
public void setPflegeDokuRegisterBit(DanBit pRegister, String pHandzeichen) {
  // erste Hälfte des Registers
  DanBit lBits = new DanBit(31);
  // The first half copies the register bits from offset 0 into a fresh 31-bit field stored as
  // PERS_TABS_DOKU_1.
  lBits.setBits(pRegister, 0);
  setValue("PERS_TABS_DOKU_1", lBits);

  // zweite Hälfte des Registers
  lBits = new DanBit(31);
  // The second half is read from offset 31, the same offset used when reading back. Register bit
  // 40, for example, ends up as bit 9 of PERS_TABS_DOKU_2.
  pRegister.getBits(lBits, 31);
  setValue("PERS_TABS_DOKU_2", lBits);

  // The change timestamp and the user's initials are set on every call, even when the bits are
  // unchanged.
  setValue("PERS_TABS_DOKU_DATUM", Uhr.getTime());
  setValue("PERS_TABS_DOKU_HDZ", pHandzeichen);
} // public void setPflegeDokuRegisterBit(DanBit pRegister, String pHandzeichen) {


/**
 * Liefert Datum der letzten Änderung des strukturierten Pflegedokumentationsregisteranteils
 *
 * @return DanDate
 */
public DanDate getPflegeDokuRegisterDatum() {
  return (DanDate) getValue("PERS_TABS_DOKU_DATUM");
}

/**
 * Liefert das Handzeichen des Benutzers der als letzter im strukturierten Pflegedokumentationsregisteranteil geändert hat
 *
 * @return String
 */
public String getPflegeDokuRegisterHdz() {
  return (String) getValue("PERS_TABS_DOKU_HDZ");
}

// Reads the custodial-money recipient from PERS_VERWAHRGELD_EMPF_ID, cast to Bezugsperson; a null
// value passes the cast unchanged.
public Bezugsperson getVerwahrgeldEmpfaenger() {
  return (Bezugsperson) getValue("PERS_VERWAHRGELD_EMPF_ID");
}

// Stores the given recipient object in PERS_VERWAHRGELD_EMPF_ID, passing null on to setValue as
// given.
public void setVerwahrgeldEmpfaenger(Bezugsperson pVerwahrgeldEmpfaenger) {
  setValue("PERS_VERWAHRGELD_EMPF_ID", pVerwahrgeldEmpfaenger);
}





/**
 * Liefert das vollständige Pseudonym, bestehend aus Einrichtungskennung und Pseudonym des Bewohners. Ist eine
 * Einrichtungskennung übergeben, wird diese verwendet, sonst die QI-EinrichtungsID des Mandanten zum Stichtag.
 *
 * @param pMandant    Mandant-Objekt
 * @param pKennung    Einrichtungskennung des Vertrages
 * @param pStichtag   Stichtag
 * @return Einrichtungskennung + Pseudonym des Bewohners (6stellig), null wenn der Bewohner kein Pseudonym hat
 */
public String getPseudonymKomplett(Mandant pMandant, Einrichtungskennung pKennung, final DanDate pStichtag) {
  try {

    // Without a pseudonym the method returns null before any facility lookup.
    String lPseudonymBewohner = getPseudonymBewohner();
    if (DanUtil.isEmpty(lPseudonymBewohner)) {
      return null;
    }


    String lEinrichtungsID;
    // An explicit facility identifier takes precedence. Only without one is the mandant's QI
    // facility ID for this resident and key date looked up, so pMandant is needed only in that
    // case.
    if (pKennung != null) {
      lEinrichtungsID = pKennung.getKennung();
    } else {
      lEinrichtungsID = pMandant.getQIEinrichtungsID(this, pStichtag);
    }

    // A null or empty facility ID becomes an empty string, so the text null never prefixes the
    // pseudonym. Facility ID ABC with pseudonym 000042 gives ABC000042; no ID gives 000042.
    if (DanUtil.isEmpty(lEinrichtungsID)) {
      lEinrichtungsID = "";
    }
    return lEinrichtungsID + lPseudonymBewohner;
  } catch (Exception pEx) {
    // Any checked exception, for example from the QI facility lookup, is rethrown unchecked inside
    // DanWrappedRunTimeException.
    throw new DanWrappedRunTimeException(pEx);
  }

} // public String getPseudonymKomplett(Mandant pMandant, Einrichtungskennung pKennung, final DanDate pStichtag) {

/**
 * Liefert das Pseudonym des Bewohners, mit Führungsnullen auf 6 Stellen aufgefüllt. Wenn keines existiert, wird
 * null geliefert.
 *
 * @return Pseudonym des Bewohners oder null
 */
public String getPseudonymBewohner() {
  // The pseudonym is stored as a number, and leading zeros are added only when it is returned as
  // text.
  Long lValue = (Long) getValue("PERS_QI_PSEUDONYM");
  if (lValue != null) {
    // Pads with zeros on the left to six characters, so a stored 42 becomes 000042.
    return DanString.konstantString(lValue.toString(), '0', 6, true);
  }
  return null;
} // public String getPseudonymBewohner() {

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
            DanModuleRegister.WBModuleVSoft lVsoft = (DanModuleRegister.WBModuleVSoft) DanModule.getHandler().find("MODULE_VSOFT");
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
        DanModuleRegister.WBModuleVSoft lVsoft = (DanModuleRegister.WBModuleVSoft) DanModule.getHandler().find("MODULE_VSOFT");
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
