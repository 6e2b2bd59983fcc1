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

import dan.application.appServer.server.TageszeitenSumme;
import dan.danReport.util.BelegungsInfo;
import dan.database.DanConnection;
import dan.project.ambulant.DanAmbulant;
import dan.util.AufnahmeZeit;
import dan.util.DanDate;
import dan.util.DanUtil;
import dan.util.Personentyp;
import dan.util.Prozentsatz;
import dan.util.Uhr;
import dan.util.UtilTypeHandler;
import dan.util.versions.PersonVersion;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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

}
