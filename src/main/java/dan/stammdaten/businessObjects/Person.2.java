/*
 * Holds the stored data of one person record and turns it into display strings: name, address,
 * phone and fax numbers, bank and SEPA direct-debit details, invoice copy counts, finance export
 * flags, archive markers and body-weight values. Nearly every accessor reads or writes one column
 * through the inherited getValue and setValue under a fixed column key, so that data lives in the
 * superclass. Only the sort number and the role are kept in plain fields of this class. The
 * composite methods (name formats, address line, invoice recipient text, phone and fax fallbacks)
 * only combine those getters and never write back. Instances sort by last name, then first name,
 * then the superclass order.
 */
package dan.stammdaten.businessObjects;

import dan.application.Application;
import dan.database.metaData.FunctionColumnDanBit;
import dan.stammdaten.businessObjects.util.DanDataObject;
import dan.util.DanBit;
import dan.util.DanDate;
import dan.util.DanUtil;
import dan.util.KostentraegerArt;
import dan.util.Personentyp;
import dan.util.lastschrift.LastschriftTyp;

import java.util.ArrayList;

/**
 * Bewohner is checked with instanceof on a Person reference in toStringOriginalEmpfaenger, so at
 * least that type is handled through this class.
 */
public class Person
  extends BusinessObject
{
      /**
   * Der Standardwert für das Exportkennzeichen
   */
  public static final Boolean EXPORT_STATUS_NEU = Boolean.FALSE;

  /** Funktionsspalte für die beschränkte Alltagskompetenz */
  public static final String FUNC_COL_BESCHRAENKTE_ALLTAGSKOMPETENZ = "FUNC_COL_BESCHRAENKTE_ALLTAGSKOMPETENZ";

  /** Funktionsspalte für den Aktuellen Anamnesetyp */
  public static final String FUNC_COL_AKTUELLER_ANAMNESETYP = "FUNC_COL_AKTUELLER_ANAMNESETYP";

  /**
   * Formatierung aus Titel, Vorname und Namen ermitteln.
   */
  public static final String FUNC_COL_TITEL_VORNAME_NAME = "FUNC_COL_TITEL_VORNAME_NAME";

  /**
   * Formatierung aus Titel und Namen ermitteln.
   */
  public static final String FUNC_COL_TITEL_NAME = "FUNC_COL_TITEL_NAME";

  /**
   * Funktionsspalte für die Zusatzlogik "Mart" im Report-Assistenten
   */
  public static final String FUNC_COL_REPORT_ZUSATZ_LOGIK_MART = "FUNC_COL_REPORT_ZUSATZ_LOGIK_MART";

  /**
   * Funktionsspalte für die Zusatzlogik "Budgetübersicht" im Report-Assistenten
   */
  public static final String FUNC_COL_REPORT_ZUSATZ_LOGIK_BUDGETUEBERSICHT = "FUNC_COL_REPORT_ZUSATZ_LOGIK_BUDGETUEBERSICHT";

  /**
   * Funktionsspalte für die Zusatzlogik "Dauersignal" im Report-Assistenten
   */
  public static final String FUNC_COL_REPORT_ZUSATZ_LOGIK_DAUERSIGNAL = "FUNC_COL_REPORT_ZUSATZ_LOGIK_DAUERSIGNAL";

  /**
   * Funktionsspalte für die Zusatzlogik "Money" im Report-Assistenten
   */
  public static final String FUNC_COL_REPORT_ZUSATZ_LOGIK_MONEY = "FUNC_COL_REPORT_ZUSATZ_LOGIK_MONEY";

  /**
   * Funktionsspalte für die Zusatzlogik "Protokollart" im Report-Assistenten
   */
  public static final String FUNC_COL_REPORT_ZUSATZ_LOGIK_PROTOKOLLART = "FUNC_COL_REPORT_ZUSATZ_LOGIK_PROTOKOLLART";

  /**
   * Funktionsspalte für die Zusatzlogik "Filter" im Report-Assistenten
   */
  public static final String FUNC_COL_REPORT_ZUSATZ_LOGIK_FILTER = "FUNC_COL_REPORT_ZUSATZ_LOGIK_FILTER";

  /**
   * Funktionsspalte für die Briefvorlagen für Serienbriefe
   */
  public static final String FUNC_COL_REPORT_ZUSATZ_LOGIK_SERIENBRIEF_VORLAGE = "FUNC_COL_REPORT_ZUSATZ_LOGIK_SERIENBRIEF_VORLAGE";

  /**
   * Funktionsspalte für die boolesche Zusatzlogik im Report-Assistenten
   */
  public static final String FUNC_COL_REPORT_ZUSATZ_LOGIK_BOOLEAN = "FUNC_COL_REPORT_ZUSATZ_LOGIK_BOOLEAN";

  /**
   * Funktionsspalte für die Zusatzlogik "Sozialamt" im Report-Assistenten
   */
  public static final String FUNC_COL_REPORT_ZUSATZ_LOGIK_SOZIALAMT = "FUNC_COL_REPORT_ZUSATZ_LOGIK_SOZIALAMT";

  /**
   * Funktionsspalte für die Zusatzlogik "Pflegekasse" im Report-Assistenten
   */
  public static final String FUNC_COL_REPORT_ZUSATZ_LOGIK_PFLEGEKASSE = "FUNC_COL_REPORT_ZUSATZ_LOGIK_PFLEGEKASSE";

  /**
   * Funktionsspalte für die Zusatzlogik "Leistung" im Report-Assistenten
   */
  public static final String FUNC_COL_REPORT_ZUSATZ_LOGIK_LEISTUNG = "FUNC_COL_REPORT_ZUSATZ_LOGIK_LEISTUNG";

  /**
   * Funktionsspalte für die Zusatzlogik "SGB XI Klienten" im Report-Assistenten
   */
  public static final String FUNC_COL_REPORT_ZUSATZ_LOGIK_SGBXI_KLIENTEN = "FUNC_COL_REPORT_ZUSATZ_LOGIK_SGBXI_KLIENTEN";

  /**
   * Funktionsspalte für den Darstellungstyp im Report-Assistenten
   */
  public static final String FUNC_COL_REPORT_ZUSATZ_LOGIK_DARSTELLUNG_TYP = "FUNC_COL_REPORT_ZUSATZ_LOGIK_DARSTELLUNG_TYP";

  /**
   * Funktionsspalte für die Schnittstelle "Debitornummer"
   */
  public static final String FUNC_COL_SCHNITTSTELLE_DEBNR = "FUNC_COL_SCHNITTSTELLE_DEBNR";

  /**
   * Funktionsspalte für die Schnittstelle "Profitcenter"
   */
  public static final String FUNC_COL_SCHNITTSTELLE_PROFITCENTER = "FUNC_COL_SCHNITTSTELLE_PROFITCENTER";

  /**
   * Kept outside the column store and null by default; it is copied only by the Person(Person)
   * constructor, not by the constructor that takes an exclude list.
   */
  private Long iSortierNr = null;
  /**
   * The address role is a plain field, not a column, and Person(Person) does not copy it, which is
   * why clone sets it separately.
   */
  private KostentraegerArt iRolle = null;

  /**
   * Creates a person without an id; both fields of this class start as null.
   */
  public Person()
  {}

  public Person(Long id)
  {
    // The id goes to the superclass; sort number and role stay null.
    super(id);
  }

  protected Person(Person pPerson)
  {
    // The superclass copies the column data first; then only the sort number is taken over here,
    // and the role stays null.
    super(pPerson);
    iSortierNr = pPerson.iSortierNr;
  }

  /**
   * Kopier-Konstruktor.
   * Man hat die Möglichkeit eine Liste von Dateifeldern zu übergeben, die <b>nicht</b> kopiert werden sollen.
   *
   * @param pPerson    die zu kopierende Person
   * @param pExclude   eine Liste von Dateifeldern, die nicht kopiert werden sollen
   */
  protected Person(Person pPerson, ArrayList pExclude)
  {
    // Only the superclass copy runs, with pExclude holding the data fields to skip, so iSortierNr
    // and iRolle are not taken over and stay null.
    super(pPerson, pExclude);
  }

  /**
   * Kopiert die aktuelle Person.
   *
   * @return  die erzeugte Kopie
   */
  @Override
  public Object clone()
  {
    // The protected copy constructor carries over the column data and the sort number, but not the
    // role.
    Person lPerson = new Person(this);
    // Rolle mitkopieren
    lPerson.setRolle(this.getRolle());
    // setRolle stores the same KostentraegerArt reference, so the copy shares the role object with
    // the original instead of getting its own.
    return lPerson;
  }

  /**
   * Vergleicht zwei Stammdaten-Objekte anhand der Nachnamen und Vornamen.
   *
   * @param o wird mit diesem Stammdaten-Objekt  verglichen.
   * @return eine negative Zahl wenn dieses Objekt kleiner ist, Null wenn gleich,
   *         und eine positive Zahl wenn größer als das übergebene Objekt.
   */
  @Override
  public int compareTo(DanDataObject o)
  {
    // A null argument returns -1, so any person sorts before null.
    if (o == null)
    {
      return -1;
    }
    // An argument that is not a Person throws ClassCastException at this cast.
    Person vergleichPerson = (Person)o;

    // DanUtil.compareString is called with the flag true for both name comparisons; a nonzero
    // last-name result decides the order at once.
    int nachnameVergleich =
      DanUtil.compareString(this.getNachname(), vergleichPerson.getNachname(), true);
    if (nachnameVergleich != 0)
    {
      return nachnameVergleich;
    }

    // First names are consulted only when last names compare equal: for "Meier, Anna" against
    // "Meier, Bernd" the last-name result is 0, so the first-name comparison decides.
    int vornameVergleich =
      DanUtil.compareString(this.getVorname(), vergleichPerson.getVorname(), true);
    if (vornameVergleich != 0)
    {
      return vornameVergleich;
    }

    // Persons with equal last and first names still get an order from the superclass comparison,
    // so two different records with the same name do not have to compare as 0.
    return super.compareTo(vergleichPerson);
  }

  /**
   * Erzeugt leichtlesbare Beschreibung der ORIGINAL Rechnungsempfänger.
   * Verbleibt die Rechnung eines Bewohners im Heim, wird die Adresse des aktuellen Mandanten verwendet.
   *
   * @param pPraefix Prefix für den String.
   * @return String mit leichtlesbare Beschreibung dieses Objektes.
   */
  public String toStringOriginalEmpfaenger(String pPraefix)
  {
    // The text starts with the prefix and this person's toString; a null prefix turns into the
    // text "null" through string concatenation.
    StringBuffer originalEmpfaenger = new StringBuffer(pPraefix + this.toString());
    Person lRechEmpf = this;
    // For a Bewohner whose invoice stays in the home, the address parts come from the current
    // Mandant's Adressdaten, reached through the application singleton's connection. The leading
    // name text is still this person's own toString.
    if(lRechEmpf instanceof Bewohner && ((Bewohner)lRechEmpf).getRechnungVerbleibtImHeim())
    {
      lRechEmpf = Application.getInstance().getDanConnection().getCurrentMandant().getAdressdaten();
    }

    // The Adressdaten of the Mandant may be null; then only prefix and name are returned.
    if(lRechEmpf != null)
    {
      // Each part is appended only when it is not null. With prefix "An: ", street "Hauptstr. 1",
      // postcode "12345" and town "Musterstadt" the result is "An: " + toString + ", Hauptstr. 1,
      // 12345 Musterstadt". If only the town is set, it follows the name after a single space.
      if (lRechEmpf.getStrasse() != null)
      {
        originalEmpfaenger.append(", " + lRechEmpf.getStrasse());
      }

      if (lRechEmpf.getPostleitzahl() != null)
      {
        originalEmpfaenger.append(", " + lRechEmpf.getPostleitzahl());
      }

      if (lRechEmpf.getOrt() != null)
      {
        originalEmpfaenger.append(" " + lRechEmpf.getOrt());
      }
    }
    // The buffer is turned into the result once, after all parts are added.
    return originalEmpfaenger.toString();
  }

  /**
   * Liefert die Sortiernummer der Person.
   *
   * @return Sortiernummer
   */
  public Long getSortierNr()
  {
    // Null unless set through setSortierNr or copied by Person(Person).
    return iSortierNr;

  }

  /**
   * Setzt die interne Sortiernummer der Person.
   *
   * @param pNr  Sortiernummer
   */
  public void setSortierNr(Long pNr)
  {
    iSortierNr = pNr;
  }

  /**
   * Liefert die Adressrolle der Person.
   *
   * @return Rolle der Person
   */
  public KostentraegerArt getRolle()
  {
    // Null unless set through setRolle or carried over by clone.
    return iRolle;
  }

  /**
   * Setzt die Adressrolle der Person.
   *
   * @param pRolle  Rolle der Person
   */
  public void setRolle(KostentraegerArt pRolle)
  {
    iRolle = pRolle;
  }

  /**
   * Liefert die Anrede der Person.
   *
   * @return  Anrede
   */
  public Anrede getAnrede()
  {
    // The cast assumes the column holds an Anrede; a value of any other type throws
    // ClassCastException. Every getter below follows this pattern of one column key and one cast,
    // and returns null for an unset column as stored.
    return (Anrede) getValue("PERS_ANRE_ID");
  }

  /**
   * Liefert den Namen.
   *
   * @return  der Name der zugrundeliegenden Person
   */
  public String getNachname()
  {
    return (String) getValue("PERS_NACHNAME");
  }

  /**
   * Liefert den Vornamen.
   *
   * @return  der Vorname der zugrundeliegenden Person
   */
  public String getVorname()
  {
    return (String) getValue("PERS_VORNAME");
  }

  /**
   * Liefert die Postleitzahl der Person.
   *
   * @return Postleitzahl
   */
  public String getPostleitzahl()
  {
    return (String) getValue("PERS_POSTLEITZAHL");
  }

  /**
   * Liefert das Postfach der Person.
   *
   * @return Postfach
   */
  public String getPostfach()
  {
    return (String) getValue("PERS_POSTFACH");
  }

  /**
   * Liefert den Strassennamen mit evtl. Hausnummer der Person.
   *
   * @return Strassennamen mit Hausnummer
   */
  public String getStrasse()
  {
    return (String) getValue("PERS_STRASSE");
  }

  /**
   * Liefert den Ort der Person.
   *
   * @return Ort der Person
   */
  public String getOrt()
  {
    return (String) getValue("PERS_ORT");
  }

  /**
   * Liefert das Land der Person.
   *
   * @return Land der Person
   */
  public Staat getLand()
  {
    return (Staat) getValue("PERS_LAND_ID");
  }

  /**
   * Liefert die private Telefonnummer der Person.
   *
   * @return private Telefonnummer der Person
   */
  public String getTelefonPrivat()
  {
    // The private and business phone numbers are kept in separate columns and are combined in
    // getTelefonDienstlichWennNullPrivat.
    return ((String) getValue("TELEFON_PRIVAT"));
  }

  /**
   * Liefert die dienstliche Telefonnummer der Person.
   *
   * @return dienstliche Telefonnummer der Person
   */
  public String getTelefonDienstlich()
  {
    return (String) getValue("TELEFON_DIENSTLICH");
  }

   /**
    * Liefert gibt die dienstliche Telefonnummer der Person zurück,
    * wenn diese nicht null ist.
    * Ansonsten wird die private Nummer zurückgegeben.
    *
    * @return Telefonnummer der Person, bei Null private Nummer
    */
   public String getTelefonDienstlichWennNullPrivat()
   {
     // Only null triggers the fallback. An empty business number is returned as it is, and the
     // private number is not consulted.
     String lTelefonDienstlich = getTelefonDienstlich();
     if(lTelefonDienstlich != null)
     {
       return lTelefonDienstlich;
     }
     else
     {
       // May still return null when both numbers are unset.
       return getTelefonPrivat();
     }
  }

  /**
   * Liefert die private Telefaxnummer der Person.
   *
   * @return private Telefaxnummer der Person
   */
  public String getTelefaxPrivat()
  {
    return ((String) getValue("FAX_PRIVAT"));
  }

  /**
   * Liefert die dienstliche Telefaxnummer der Person.
   *
   * @return die dienstliche Telefaxnummer der Person
   */
  public String getTelefaxDienstlich()
  {
    // The business and private fax numbers are combined in getTelefaxDienstlichWennNullPrivat, in
    // the same way as the phone numbers.
    return ((String) getValue("FAX_DIENSTLICH"));
  }

  /**
   * Liefert gibt die dienstliche Telefaxnummer der Person zurück,
   * wenn diese nicht null ist.
   * Ansonsten wird die private Nummer zurückgegeben.
   *
   * @return dienstliche Telefaxnummer der Person, bei Null private Nummer
   */
  public String getTelefaxDienstlichWennNullPrivat()
  {
    // Same rule as for phone numbers: only a null business fax falls back to the private fax, so
    // both null gives null.
    String lTelefaxDienstlich = getTelefaxDienstlich();
    if (lTelefaxDienstlich != null)
    {
      return lTelefaxDienstlich;
    }
    else
    {
      return getTelefaxPrivat();
    }
  }

  /**
   * Liefert die Emailadresse der Person.
   *
   * @return Emailadresse der Person
   */
  public String getEmail()
  {
    return (String) getValue("PERS_EMAIL");
  }

  /**
   * Liefert die Homepage.
   *
   * @return Die URL des HomePage
   */
  public String getHomepage()
  {
    return (String) getValue("PERS_HOMEPAGE");
  }

  /**
   * Liefert Werdegang oder sonstige Bemerkungen
   * zur Person.
   *
   * @return  Bemerkungen
   */
  public String getWerdegang()
  {
    return (String) getValue("PERS_WERDEGANG");
  }

  /**
   * Liefert die ZippZapp-ID zu dem entsprechenden BO.
   *
   * @return  die zugehörige ZippZapp-BO-Id
   */
  public Long getZippZappId()
  {
    return  (Long) getValue("PERS_ZIPPZAPP_ID");
  }

  /**
   * Liefert die Schlüsselnummer.
   *
   * @return die Schlüsselnummer
   */
  public String getSchluessel()
  {
    return (String) getValue("PERS_SCHLUESSEL_NR");
  }

  /**
   * Setzt die ZippZapp-ID des entsprechenden BO.
   *
   * @param zippZappId  die zugehörige ZippZapp-BO-Id
   */
  public void setZippZappId(Long zippZappId)
  {
    // Writes the same column that getZippZappId reads.
    setValue("PERS_ZIPPZAPP_ID", zippZappId);
  }

  /**
   * Liefert die Anzahl der Kinder.
   *
   * @return Anzahl der Kinder
   */
  public Integer getAnzahlKinder()
  {
    return (Integer)  getValue("PERS_ANZ_KINDER");
  }

  /**
   * Liefert eine freitextliche Bemerkung zur Person.
   *
   * @return Bemerkung
   */
  public String getBemerkung()
  {
    return (String)  getValue("PERS_BEMERKUNG");
  }

  /**
   * Setzt das Kennzeichen, ob für den Benutzer eine neue Mail im Posteingang liegt.
   *
   * @param pFlag true, wenn neue Mails vorliegen
   */
  public void setHasNeueMail(Boolean pFlag)
  {
    // Written together with getHasNeueMail on PERS_NEUE_MAIL_KZ; there is no default here, so an
    // unset flag reads as null.
    setValue("PERS_NEUE_MAIL_KZ", pFlag);
  }

  /**
   * Sagt, ob für diesen Benutzer neue Mails im Posteingang liegen.
   *
   * @return true, wenn neue Mails vorliegen.
   */
  public Boolean getHasNeueMail()
  {
    return (Boolean) getValue("PERS_NEUE_MAIL_KZ");
  }

  /**
   * Setzt die Anrede der Person.
   *
   * @param anrede  die Anrede
   */
  public void setAnrede(Anrede anrede)
  {
    setValue("PERS_ANRE_ID", anrede);
  }

  /**
   * Setzt den Namen des Ansprechpartners.
   *
   * @param nachname  der Name des Ansprechpartners
   */
  public void setNachname(String nachname)
  {
    setValue("PERS_NACHNAME", nachname);
  }

  /**
   * Setzt den Vornamen des Ansprechpartners.
   *
   * @param vorname  der Vorname des Ansprechpartners
   */
  public void setVorname(String vorname)
  {
    setValue("PERS_VORNAME", vorname);
  }

  /**
   * Setzt Postleitzahl der Person.
   *
   * @param  postleitzahl  die Postleitzahl
   */
  public void setPostleitzahl(String postleitzahl)
  {
    setValue("PERS_POSTLEITZAHL", postleitzahl);
  }

  /**
   * Setzt das Postfach der Person.
   *
   * @param  postfach  das Postfach
   */
  public void setPostfach(String postfach)
  {
    setValue("PERS_POSTFACH", postfach);
  }

  /**
   * Setzt die Strasse mit evtl. Hausnummer der Person.
   *
   * @param strasse  Strassennamen mit Hausnummer
   */
  public void setStrasse(String strasse)
  {
    setValue("PERS_STRASSE", strasse);
  }

  /**
   * Setzt den Ort der Person.
   *
   * @param ort  Ort der Person
   */
  public void setOrt(String ort)
  {
    setValue("PERS_ORT", ort);
  }

  /**
   * Setzt das Land der Person.
   *
   * @param land  Land der Person
   */
  public void setLand(Staat land)
  {
    setValue("PERS_LAND_ID", land);
  }

  /**
   * Setzt die Emailadresse der Person.
   *
   * @param email Emailadresse der Person
   */
  public void setEmail(String email)
  {
    setValue("PERS_EMAIL", email);
  }

  /**
   * Setzt die Homepage.
   *
   * @param homepage  Homepage
   */
  public void setHomepage(String homepage)
  {
    setValue("PERS_HOMEPAGE", homepage);
  }

  /**
   * Setzt die Bemerkung.
   *
   * @param bemerkung  Bemerkung
   */
  public void setBemerkung(String bemerkung)
  {
    setValue("PERS_BEMERKUNG", bemerkung);
  }

  /**
   * Setzt die Anzahl der Kinder.
   *
   * @param  pAnzahlKinder   Anzahl der Kinder
   */
  public void setAnzahlKinder(Integer pAnzahlKinder)
  {
    setValue("PERS_ANZ_KINDER", pAnzahlKinder);
  }

  /**
   * Setzt den Werdegang/die Bemerkung.
   *
   * @param  pWerdegang  Werdegang/Bemerkung
   */
  public void setWerdegang(String pWerdegang)
  {
    setValue("PERS_WERDEGANG", pWerdegang);
  }

  /**
   * Setzt den Personentyp.
   */
  public void setPersonentyp(Personentyp newPersonentyp)
  {
    // The person type is stored as a Personentyp object in the column PERS_PTYP_ID and read back
    // with a cast in getPersonentyp.
    setValue("PERS_PTYP_ID", newPersonentyp);
  }

  /**
   * Liefert den Personentyp.
   *
   * @return  Personentyp
   */
  public Personentyp getPersonentyp()
  {
    return  (Personentyp) getValue("PERS_PTYP_ID");
  }

  /**
   * Setzt die Bankverbindung.
   */
  public void setBankverbindung(Bank newBank)
  {
    // Stores the Bank object itself under RECHNUNG_BANK_ID; the IBAN is a separate column and is
    // not derived from it here.
    setValue("RECHNUNG_BANK_ID", newBank);
  }

  /**
   * Liefert die Bankverbindung.
   *
   * @return   Bankverbindung
   */
  public Bank getBankverbindung()
  {
    return (Bank) getValue("RECHNUNG_BANK_ID");
  }

  /**
   * Setzt die IBAN der Bankverbindung.
   *
   * @param pIban IBAN der Bankverbindung.
   */
  public void setBankIban(String pIban)
  {
    // The IBAN is stored as given; this method does no format or checksum check.
    this.setValue("PERS_BANKIBAN_RECHN", pIban);
  }

  /**
   * Liefert die IBAN der Bankverbindung.
   *
   * @return IBAN der Bankverbindung.
   */
  public String getBankIban()
  {
    return (String) getValue("PERS_BANKIBAN_RECHN");
  }

  /**
   * Setzt den Kontoinhaber.
   */
  public void setKontoinhaber(String newKontoinhaber)
  {
    setValue("PERS_KONTOINHABER", newKontoinhaber);
  }

  /**
   * Liefert den Kontoinhaber.
   *
   * @return  Kontoinhaber
   */
  public String getKontoinhaber()
  {
    return (String)  getValue("PERS_KONTOINHABER");
  }

  /**
   * Setzt die Anzahl, wie oft diese Person eine Rechnung bekommt.
   *
   * @param pAnzahl  Anzahl, wie oft diese Person eine Rechnung bekommt
   */
  public void setAnzahlRechnungsExemplare(Long pAnzahl)
  {
    // The copy counts are Long values; this setter does no range check, so zero, negative or null
    // counts are stored unchanged.
    setValue("PERS_RECH_KOPIEN", pAnzahl);
  }

  /**
   * Liefert die Anzahl, wie oft diese Person eine Rechnung bekommt.
   *
   * @return Anzahl, wie oft diese Person eine Rechnung bekommt
   */
  public Long getAnzahlRechnungsExemplare()
  {
    return (Long) getValue("PERS_RECH_KOPIEN");
  }

  /**
   * Setzt die Anzahl der Rechnungsexemplare für die Pflegekasse.
   *
   * @param pAnzahl  Anzahl der Rechnungsexemplare
   */
  public void setAnzahlRechnungsExemplarePflegekasse(Long pAnzahl)
  {
    // Kept separate from PERS_RECH_KOPIEN, so the Pflegekasse copy count does not follow the
    // general count.
    setValue("PERS_RECHKOPIEN_PK", pAnzahl);
  }

  /**
   * Liefert die Anzahl der Rechnungsexemplare für die Pflegekasse.
   *
   * @return Anzahl der Rechnungsexemplare
   */
  public Long getAnzahlRechnungsExemplarePflegekasse()
  {
    return (Long) getValue("PERS_RECHKOPIEN_PK");
  }

  /**
   * Der Zeitstempel des Fibu-Exports für diese Person.
   */
  public void setFibuTimestamp(DanDate newTimestamp)
  {
    // The export timestamp and the export flag are separate columns and are not updated together
    // here.
    setValue("PERS_FIBU_TIMESTP", newTimestamp);
  }

  /**
   * Der Zeitstempel des Fibu-Exports für diese Person.
   *
   * @return   DanDate
   */
  public DanDate getFibuTimestamp()
  {
    return (DanDate) getValue("PERS_FIBU_TIMESTP");
  }

  /**
   * Setzt das Exportkennzeichen für den Fibu-Export.
   */
  public void setFibuExportStatus(Boolean newFibuExportStatus)
  {
    setValue("PERS_FIBU_EXP_KZ", newFibuExportStatus);
  }

  /**
   * Liefert das Exportkennzeichen für den Fibu-Export.
   * Ist keines gesetzt, wird {@link #EXPORT_STATUS_NEU} geliefert.
   *
   * @return   Boolean
   */
  public Boolean getFibuExportStatus()
  {
    // Unlike the other Boolean getters, this one never returns null: an unset column yields
    // EXPORT_STATUS_NEU, which is Boolean.FALSE.
    Boolean status = (Boolean) getValue("PERS_FIBU_EXP_KZ");
    if(null == status)
    {
      status = Person.EXPORT_STATUS_NEU;
    }
    return status;
  }

  /**
   * Setzt das Kennzeichen, ob dieser Datensatz noch aktuell ist.
   * @param pFlag true, wenn der Datensatz noch aktuell ist.
   */
  public void setAktuell(Boolean pFlag)
  {
    // Stores null as well, which getIsAktuell then returns unchanged.
    setValue("PERS_AKTUELL_KZ", pFlag);
  }

  /**
   * Gibt das Kennzeichen zurück, ob dieser Datensatz noch aktuell ist.
   *
   * @return true, wenn der Datensatz noch aktuell ist.
   */
  public Boolean getIsAktuell()
  {
    // No default is applied, so callers that unbox this value must handle null.
    return (Boolean) getValue("PERS_AKTUELL_KZ");
  }

  /**
   * Setzt das Archivdatum des Datensatzes.
   * @param pDatum Archivdatum
   */
  public void setArchivdatum(DanDate pDatum)
  {
    setValue("PERS_ARCHIVDATUM", pDatum);
  }

  /**
   * Liefert das Archivdatum des Datensatzes.
   * @return  Archivdatum
   */
  public DanDate getArchivdatum()
  {
    // The archive date here and PERS_LETZTE_ARCHIVIERUNG_UM are separate columns.
    return (DanDate) this.getValue("PERS_ARCHIVDATUM");
  }

  /**
   * Liefert, ob diese Person ausschließlich für die Mitarbeiterzuordnung bei bewohnerbezogenen
   * Dokumentationen verwendet werden soll.
   * @return Kennzeichen, ob diese Person ausschl. für die Mitarbeiterzuordnung gedacht ist.
   */
  public Boolean getIsNurBezugsPersonen()
  {
    // May be null when the flag was never set, because no default is applied.
    return (Boolean) getValue("PERS_NUR_BEZUGP_KZ");
  }

  /**
   * Setzt, ob diese Person ausschließlich für die Mitarbeiterzuordnung bei bewohnerbezogenen
   * Dokumentationen verwendet werden soll.
   * @param pFlag Kennzeichen, ob diese Person ausschl. für die Mitarbeiterzuordnung gedacht ist.
   */
  public void setNurBezugsPersonen(Boolean pFlag)
  {
    setValue("PERS_NUR_BEZUGP_KZ", pFlag);
  }

  /**
   * Korrekturfaktor des BMI
   *
   * @return Korrekturfaktor
   */
  public Double getBMIKorrekturfaktor()
  {
    // The BMI correction factor, extra weight and biographical BMI are stored as Double values and
    // returned without any calculation.
    return (Double)getValue("PERS_BMI_KORREKTURFAKTOR");
  }

  /**
   * Setzt den Korrekturfaktor des BMI
   *
   * @param pValue der Korrekturfaktor
   */
  public void setBMIKorrekturfaktor(Double pValue)
  {
    this.setValue("PERS_BMI_KORREKTURFAKTOR",pValue);
  }

  /**
   * Bemerkung zum Gewicht
   *
   * @return Bemerkung zum Gewicht
   */
  public String getBemerkungGewicht()
  {
    return (String)getValue("PERS_BEMERKUNG_GEWICHT");
  }

  /**
   * Setzt die Bemerkung zum Gewicht
   *
   * @param pValue Bemerkung zum Gewicht
   */
  public void setBemerkungGewicht(String pValue)
  {
    this.setValue("PERS_BEMERKUNG_GEWICHT", pValue);
  }

  /**
   * Zusaetzliches Gewicht
   *
   * @return Zusaetzliches Gewicht
   */
  public Double getZusatzGewicht()
  {
    return (Double)getValue("PERS_ZUSATZ_GEWICHT");
  }

  /**
   * Setzt das zusaetzliche Gewicht
   *
   * @param pValue das Gewicht
   */
  public void setZusatzGewicht(Double pValue)
  {
    this.setValue("PERS_ZUSATZ_GEWICHT", pValue);
  }

  /**
   * Gibt den biographischen Body-Mass-Index zurück.
   *
   * @return BMI biographisch
   */
  public Double getBMIBiographisch()
  {
    return (Double)getValue("PERS_BMI_BIOGRAPHISCH");
  }

  /**
   * Setzt den biographischen Body-Mass-Index
   *
   * @param pValue BMI biographisch
   */
  public void setBMIBiographisch(Double pValue)
  {
    this.setValue("PERS_BMI_BIOGRAPHISCH", pValue);
  }

  /**
   * @return DanBit der in den Vitalwerten konfigurierten Vitalwerte
   */
  public DanBit getVitalwerteFilter()
  {
    // May be null; getVitalwerteFilterNotNull supplies an all-on default instead.
    return (DanBit) getValue("PERS_VITALWERTE_FILTER");
  }

  /**
   * Setzt den Vitalwert Filter Wert
   * @param pValue der Filterwert
   */
  public void setVitalwerteFilter(DanBit pValue)
  {
    this.setValue("PERS_VITALWERTE_FILTER", pValue);
  }

  /**
   * @return Liefert ein DanBit, bei dem alle Daten eingeschaltet sind, wenn man keinen hat.
   */
  public DanBit getVitalwerteFilterNotNull()
  {
    // A stored filter is returned as it is, even if none of its bits are set.
    DanBit lValue = (DanBit) getValue("PERS_VITALWERTE_FILTER");
    if(lValue != null)
    {
      return lValue;
    }
    else
    {
      // Wert anlegen, der alles anzeigt
      lValue = new DanBit();
      for(FunctionColumnDanBit.FunctionColumnDanBitData lData : Person.sVitalwertDataList)
      {
        // One bit is switched on for each entry of Person.sVitalwertDataList: for entries with bit
        // numbers 0 and 3, bits 0 and 3 are set and all others stay off.
        lValue.setBit(lData.getBitNr(), true);
      }
    }
    return lValue;
  }

  /**
   * Liefert den Nachnamen und durch ein Komma abgetrennt den Vornamen.
   * Liefert die ID, wenn kein Nachname bekannt ist.
   *
   * @return der Name des Kostenträgers
   */
  public String getNachnameVorname()
  {
    // A null or empty last name makes the id the result: no last name and id 42 gives "42", and no
    // id gives null.
    String nachname = getNachname();
    if((nachname == null) || (nachname.equals("")))
    {
      if(getId() == null)
      {
        return null;
      } else
      {
        return getId().toString();
      }
    } else
    {
      // A null or empty first name leaves just the last name: "Meier" with first name "" gives
      // "Meier", while "Meier" with "Anna" gives "Meier, Anna".
      String vorname = getVorname();
      if((vorname == null) || (vorname.equals("")))
      {
        return nachname;
      } else
      {
        return nachname + ", " + vorname;
      }
    }
  }

  /**
   * Liefert Vor- und Nachname durch ein Leerzeichen abgetrennt, das zur leichteren Bildung von
   * Anreden verwendet werden kann.
   *
   * @return der Name des Kostenträgers
   */
  public String getVornameNachname()
  {
    String vorname = getVorname();
    // Only null is tested here, unlike getNachnameVorname, which also treats empty strings as
    // missing; an empty first name gives a leading space before the last name.
    if (vorname == null)
    {
      return this.getNachname();
    }
   return vorname + " " + this.getNachname();
  }

  /**
   * Liefert die Adresse des Kostenträgers als String (Straße, Postleitzahl und Ort).
   *
   * @return   Adresse als String
   */
  public String getAdresse()
  {
    // Records whether the comma went between street and postcode, so that the town then joins with
    // a space instead of a second comma.
    boolean lCommaAdded = false;
    StringBuilder lAdresse = new StringBuilder();
    // Each part is skipped only when null; empty strings are appended and add no length, so an
    // empty street is followed by no comma before the postcode.
    String lStrasse = getStrasse();
    if(lStrasse != null)
    {
      lAdresse.append(lStrasse);
    }

    String lPostleitzahl = getPostleitzahl();
    if(lPostleitzahl != null)
    {
      // The comma goes in only when a street came before; with no street the postcode starts the
      // text and lCommaAdded stays false.
      if(lAdresse.length() != 0)
      {
        lAdresse.append(", ");
        lCommaAdded = true;
      }
      lAdresse.append(lPostleitzahl);
    }

    String lOrt = getOrt();
    if(lOrt != null)
    {
      if(lAdresse.length() != 0)
      {
        // Traces: street, postcode and town give "Hauptstr. 1, 12345 Musterstadt"; street and town
        // give "Hauptstr. 1, Musterstadt"; postcode and town give "12345, Musterstadt"; town alone
        // gives "Musterstadt".
        if (lCommaAdded)
        {
          lAdresse.append(" ");
        }else
        {
          lAdresse.append(", ");
        }
      }
      lAdresse.append(lOrt);
    }

    // With all three parts null the result is an empty string, never null.
    return lAdresse.toString();
  }

  /**
   * Setzt die Mandatsreferenznummer für das SEPA-Lastschriftverfahren.
   *
   * @param newSepaMandatsReferenz hier wird die Mandatsreferenz gesetzt
   */
  public void setSepaMandatsReferenz(String newSepaMandatsReferenz)
  {
    // The mandate reference is stored as given; its format is not checked here, and the mandate
    // date is a separate column.
    setValue("PERS_SEPA_MANDATSREFERENZ", newSepaMandatsReferenz);
  }

  /**
   * Liefert die Mandatsreferenznummer für das SEPA-Lastschriftverfahren.
   *
   * @return   Sepa-Mandatsreferenz
   */
  public String getSepaMandatsReferenz()
  {
    return (String)getValue("PERS_SEPA_MANDATSREFERENZ");
  }

  /**
   * Setzt das Datum, wann der Kunde dem Lastschrifteinzug zugestimmt hat.
   *
   * @param newMandatsDatum Datum des Lastschrift-Mandats
   */
  public void setSepaMandatsDatum(DanDate newMandatsDatum)
  {
    setValue("PERS_SEPA_MANDATS_DATUM", newMandatsDatum);
  }

  /**
   * Liefert das Datum, wann der Kunde dem Lastschrifteinzug zugestimmt hat.
   *
   * @return        Sepa-Mandats-Datum
   */
  public DanDate getSepaMandatsDatum()
  {
    // Null until setSepaMandatsDatum has stored a date.
    return (DanDate)getValue("PERS_SEPA_MANDATS_DATUM");
  }

  /**
   * Setzt den Lastschrifttyp.
   *
   * @param pLastschriftTyp gewünschter Lastschrifttyp
   */
  public void setLastschriftTyp(LastschriftTyp pLastschriftTyp)
  {
    // The direct-debit type is a separate column from PERS_LASTSCHR_KZ, so setting a type does not
    // switch the permission flag on.
    this.setValue("PERS_LASTSCHRIFTTYP", pLastschriftTyp);
  }

  /**
   * Liefert den Lastschrifttyp.
   *
   * @return Lastschrifttyp
   */
  public LastschriftTyp getLastschriftTyp()
  {
    return (LastschriftTyp) this.getValue("PERS_LASTSCHRIFTTYP");
  }

  /**
   * Setzt das Flag, ob der Lastschrifteinzug erlaubt ist.
   *
   * @param flag auf true gesetzt bedeutet Lastschriftzahlung erlaubt.
   */
  public void setLastschrifteinzugErlaubt(Boolean flag)
  {
    setValue("PERS_LASTSCHR_KZ", flag);
  }

  /**
   * Liest das Flag, ob der Lastschrifteinzug erlaubt ist.
   *
   * @return   Lastschrift -> ja/nein
   */
  public Boolean getLastschrifteinzugErlaubt()
  {
    // May return null when the flag was never set; no default is applied, unlike
    // getFibuExportStatus.
    return (Boolean) getValue("PERS_LASTSCHR_KZ");
  }

  /**
   * Setzt, wer die Person gelöscht hat
   *
   * @param pLoeschenVon  wer die Person gelöscht hat
   */
   public void setLoeschenVon(String pLoeschenVon)
   {
     // Stores the text as given; nothing in this class links it to PERS_AKTUELL_KZ or the archive
     // columns.
     setValue("PERS_LOESCHEN_VON", pLoeschenVon);
   }

   /**
    * Liefert, wer die Person gelöscht hat
    *
    * @return  wer die Person gelöscht hat
    */
   public String getLoeschenVon()
   {
     return (String) getValue("PERS_LOESCHEN_VON");
   }

    /**
    * Setzt, wann zuletzt archiviert wurde.
    *
    * @param pLetzteArchivierungUm Datum der letzten Archivierung
    */
  public void setLetzteArchivierungUm(DanDate pLetzteArchivierungUm)
  {
    // This timestamp is kept apart from PERS_ARCHIVDATUM; each has its own setter.
    setValue("PERS_LETZTE_ARCHIVIERUNG_UM", pLetzteArchivierungUm);
  }

  /**
   * Liefert, wann zuletzt archiviert wurde.
   *
   * @return  Datum der letzten Archivierung
   */
  public DanDate getLetzteArchivierungUm()
  {
    return (DanDate) getValue("PERS_LETZTE_ARCHIVIERUNG_UM");
  }

  /**
   *  Setzt den Wert, von dem die Person archiviert wurde
   *
   * @param pArchivVon  Wert
   */
  public void setArchivVon(String pArchivVon)
  {
    // Stored as given, next to the last-archiving timestamp, and returned unchanged by
    // getArchivVon.
    setValue("PERS_ARCHIV_VON", pArchivVon);
  }

  /**
       * Liest den Wert, von dem die Person archiviert wurde.
       *
       * @return        Wert
       */
  public String getArchivVon()
  {
    // Returns null when the column was never written.
    return (String) getValue("PERS_ARCHIV_VON");
  }
}
