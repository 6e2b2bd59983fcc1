/*
 * Builds a one-row mail-merge table about a resident, the letter's recipient, the logged-in user
 * and the current Mandant, then writes it as CSV beside a copy of a chosen Word template and
 * passes both files to WordDocUtil. A button click reaches actionPerformed, which checks for
 * unsaved changes, lets the user pick a .docx template and calls createModelAndDoWordExport. That
 * method builds the table with createSerienbriefModel and then exports the CSV and the Word file.
 * createSerienbriefModel first sets the shared fields iPerson, iPerson2 and iKostBez from the
 * invoice list, the selected combo-box item or the panel that encloses the text field, falling
 * back to the controller's current object. It then picks the columns of iSerienbriefModelDef and
 * fills row 0 by column name. The addModelDefColumns methods all append to iSerienbriefModelDef,
 * so createSerienbriefModelDefBase must run before them because it replaces that definition.
 */
package dan.stammdaten.adressen;

import dan.application.Application;
import dan.bewegungsdaten.aenderungsmeldung.AenderungsmeldungModelFactory;
import dan.bewegungsdaten.bewerber.BewerberController;
import dan.bewegungsdaten.bewohner.BewohnerKrankenkassenPanel;
import dan.bewegungsdaten.bewohner.BewohnerPflegekassenPanel;
import dan.bewegungsdaten.bewohner.BewohnerRentenstellenPanel;
import dan.bewegungsdaten.bewohner.BewohnerSozialaemterPanel;
import dan.controlling.basic.BasicBewohnerCache;
import dan.controlling.basic.BasicController;
import dan.controlling.basic.BasicPanel;
import dan.controlling.basic.component.BasicComponent;
import dan.controlling.errorInfoHandling.DefaultDanDialogOptionsNotSavedYesCancel;
import dan.danReport.maske.excelExport.ExcelExportInterface;
import dan.danReport.model.DanRFlexibleColumnDef;
import dan.danReport.model.DanRFlexibleModel;
import dan.danReport.model.DanRFlexibleModelDef;
import dan.danReport.model.DanRModelSelectedColumns;
import dan.database.DanConnection;
import dan.database.User;
import dan.exceptionHandling.DanWrappedRunTimeException;
import dan.finanz.rechnungReport.RechnungHeaderRModel;
import dan.framework.DanNewFrameworkReference;
import dan.gui.DanButton;
import dan.gui.DanFileChooser;
import dan.gui.DanFileChooserUtil;
import dan.gui.DanIBANField;
import dan.gui.DanPanel;
import dan.gui.DanTextField;
import dan.gui.GUIFactory;
import dan.gui.comboBox.DanComboBox2;
import dan.project.ambulant.DanAmbulant;
import dan.project.reporter.core.model.DanRModel;
import dan.project.reporter.core.model.DanRModelDef;
import dan.project.reporter.export.DanReportExportData;
import dan.project.reporter.export.DanReportExportHandler;
import dan.project.reporter.export.ExcelExportContainer;
import dan.project.reporter.export.WBModuleReportExportBridge;
import dan.shared.StatPflegeRechte;
import dan.stammdaten.businessObjects.AngehoerigenBeziehung;
import dan.stammdaten.businessObjects.Angehoeriger;
import dan.stammdaten.businessObjects.Anrede;
import dan.stammdaten.businessObjects.ArbeitsBeziehung;
import dan.stammdaten.businessObjects.Arzt;
import dan.stammdaten.businessObjects.ArztBeziehung;
import dan.stammdaten.businessObjects.Aufnahmehistorie;
import dan.stammdaten.businessObjects.Bearbeiter;
import dan.stammdaten.businessObjects.Beruf;
import dan.stammdaten.businessObjects.Betreuer;
import dan.stammdaten.businessObjects.BetreuerBeziehung;
import dan.stammdaten.businessObjects.BettenReservierung;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.Bezugsperson;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.BusinessObjectUtil;
import dan.stammdaten.businessObjects.DTA_Uebergabe;
import dan.stammdaten.businessObjects.JuristischePerson;
import dan.stammdaten.businessObjects.Kostentraeger;
import dan.stammdaten.businessObjects.KostentraegerBeziehung;
import dan.stammdaten.businessObjects.KrankenkassenBeziehung;
import dan.stammdaten.businessObjects.MandantAdresse;
import dan.stammdaten.businessObjects.Mitarbeiter;
import dan.stammdaten.businessObjects.NatuerlichePerson;
import dan.stammdaten.businessObjects.Person;
import dan.stammdaten.businessObjects.Pflegeart;
import dan.stammdaten.businessObjects.Pflegekasse;
import dan.stammdaten.businessObjects.PflegekassenBeziehung;
import dan.stammdaten.businessObjects.Rechnung;
import dan.stammdaten.businessObjects.RechnungsPosition;
import dan.stammdaten.businessObjects.RentenstellenBeziehung;
import dan.stammdaten.businessObjects.SozialamtBeziehung;
import dan.stammdaten.businessObjects.Staat;
import dan.stammdaten.businessObjects.SystemParameter;
import dan.stammdaten.businessObjects.Titel;
import dan.stammdaten.businessObjects.Vollmacht;
import dan.stammdaten.businessObjects.Wohnbereich;
import dan.stammdaten.businessObjects.Wohneinheit;
import dan.stammdaten.businessObjects.Wohngruppe;
import dan.util.DanDate;
import dan.util.DanDateUtil;
import dan.util.DanNumberFormat;
import dan.util.DanRootDir;
import dan.util.DanUtil;
import dan.util.KostentraegerArt;
import dan.util.Money;
import dan.util.Uhr;
import dan.util.WordDocUtil;

import java.awt.Container;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Serves as the action listener of the button that buildSerienbriefPanel creates. The persons and
 * the cost-bearer relation resolved by createSerienbriefModel stay in fields, where the export
 * helpers and retrieveDebitorenNr read them after the model is built.
 */
public class SerienbriefHandler implements ActionListener {
  // Standardverzeichnis für Serienbriefvorlagen
  public static final String DEFAULT_SERIENBRIEF_PATH = DanRootDir.getInstance().getMainDir() + "Serienbrief_Vorlagen" + File.separator;

  // Serienbriefdatenfelder 
  public static final String fBETREUER_STRASSE = "BetreuerStrasse";
  /**
   * The Bearbeiter columns are filled only when the letter goes to a Bearbeiter, from that
   * Bearbeiter's own name and salutation. The unprefixed address columns then receive the
   * Dienstherr's address instead.
   */
  public static final String fBEARBEITER_NAME = "BearbeiterName";
  public static final String fBEARBEITER_VORNAME = "BearbeiterVorname";
  public static final String fBEARBEITER_ANREDE = "BearbeiterAnrede";
  public static final String fBEARBEITER_ANREDE_BEZEICHNUNG = "BearbeiterAnredeBezeichnung";
  /**
   * Filled from Anrede.getBriefAnrede of the addressee. For a Bearbeiter recipient, the
   * Bearbeiter's value is written after the Dienstherr's and replaces it.
   */
  public static final String fBRIEFANREDE = "Briefanrede";
  /**
   * The KLIENT columns describe the resident when a second person, iPerson2, receives the letter.
   * The unprefixed columns then hold that recipient.
   */
  public static final String fKLIENT_DEBITOREN_NR = "KlientDebitorenNr";
  public static final String fKLIENT_VORNAME = "KlientVorname";
  public static final String fKLIENT_NAME = "KlientName";
  public static final String fKLIENT_ANREDE = "KlientAnrede";
  public static final String fKLIENT_ANREDE_BEZEICHNUNG = "KlientAnredeBezeichnung";
  /**
   * Filled from the resident's current care-level history only in the Bearbeiter and
   * juristic-person recipient branches. A letter to the resident directly uses fPFLEGEGRAD
   * instead.
   */
  public static final String fKLIENT_PFLEGEGRAD = "KlientPflegegrad";
  /**
   * The column name has no Klient prefix. It receives the resident's private phone number both for
   * letters to the resident and for letters to a recipient.
   */
  public static final String fKLIENT_TELEFON_PRIVAT = "TelefonPrivat";
  public static final String fKLIENT_MOBIL_PRIVAT = "TelefonMobilPrivat";

  /**
   * Holds the Floskel of the addressee's Anrede. In invoice format (Rechnungsformat) it is
   * replaced by the resident's Floskel, or cleared when the resident has none.
   */
  public static final String fANREDE = "Anrede";
  public static final String fANREDE_BEZEICHNUNG = "AnredeBezeichnung";
  public static final String fORT = "Ort";
  public static final String fPOSTLEITZAHL = "Postleitzahl";
  public static final String fLAND = "Land";
  public static final String fSTRASSE = "Strasse";
  public static final String fNAME = "Name";
  public static final String fTITEL_NAME = "TitelName"; // Titel und Nachname
  public static final String fVORNAME = "Vorname";
  /**
   * Filled at the end of createSerienbriefModel, for every case, from retrieveDebitorenNr, which
   * can return null.
   */
  public static final String fDEBITOREN_NR = "DebitorenNr";
  public static final String fTITEL_VORNAME_NAME = "TitelVornameName"; // Titel, Vorname und Nachname
  public static final String fTITEL = "Titel";
  /**
   * Taken from Person.getEmail inside addAdresse, so it follows whichever person's address is
   * being written.
   */
  public static final String fEMAIL = "Email";
  /**
   * Written as DanDate.toDateString of the SEPA mandate date, and left empty when that date is
   * null.
   */
  public static final String fSEPA_DATUM = "SEPA-Datum";
  public static final String fSEPA_MANDAT = "SEPA-Mandat";
  public static final String fKONTOINHABER = "Kontoinhaber";
  /**
   * Passed through DanIBANField.formatIBAN before it is stored, whether it comes from the
   * resident, from a Bezugsperson or from the bank data of a relation to one.
   */
  public static final String fIBAN = "IBAN";
  public static final String fBANK = "Bank";

  /**
   * The Betreuer columns come from getBetreuerMitHoechsterPrioritaet. Only
   * addModelDefColumnsPersDaten defines them, so they appear only in letters addressed directly to
   * a resident.
   */
  public static final String fBETREUER_BRIEFANREDE = "BetreuerBriefanrede";
  public static final String fBETREUER_ORT = "BetreuerOrt";
  public static final String fBETREUER_POSTLEITZAHL = "BetreuerPostleitzahl";
  public static final String fBETREUER_LAND = "BetreuerLand";
  public static final String fBETREUER_VORNAME = "BetreuerVorname";
  public static final String fBETREUER_NACHNAME = "BetreuerNachname";
  public static final String fBETREUER_DEBITOREN_NR = "BetreuerDebitorenNr";
  public static final String fBETREUER_TITEL = "BetreuerTitel";
  public static final String fBETREUER_ANREDE = "BetreuerAnrede";
  public static final String fBETREUER_ANREDE_BEZEICHNUNG = "BetreuerAnredeBezeichnung";
  public static final String fBETREUER_TELEFON_PRIVAT = "BetreuerTelefonPrivat";
  public static final String fBETREUER_TELEFON_DIENSTLICH = "BetreuerTelefonDienstlich";
  public static final String fBETREUER_MOBIL_PRIVAT = "BetreuerMobilPrivat";
  public static final String fBETREUER_MOBIL_DIENSTLICH = "BetreuerMobilDienstlich";


  /**
   * Set from the resident's Postfach only when the invoice stays in the home
   * (getRechnungVerbleibtImHeim). The base definition declares this column as Long.
   */
  public static final String fKLIENT_POSTFACH = "KlientPostfach";
  public static final String fKLIENT_ZIMMER = "KlientZimmer";
  /**
   * Filled from Wohneinheit.getWohneinheitEzDzMz with its round brackets removed, and only when
   * DanAmbulant is not active.
   */
  public static final String fKLIENT_ZIMMER_EZDZ = "KlientZimmerEZDZ";
  public static final String fKLIENT_ZIMMER_NR = "KlientZimmerNr";
  // Geburtsort
  public static final String fKLIENT_GEBURTSORT = "KlientGeburtsort";
  // Geburtsdatum
  public static final String fKLIENT_GEBURTSDATUM = "KlientGeburtsdatum";
  /**
   * Wohngruppe and Wohnbereich come from a Wohneinheit: the unit of the reserved bed for
   * applicants, the assigned unit for residents. Both stay empty while DanAmbulant is active.
   */
  public static final String fKLIENT_WOHNGRUPPE = "KlientWohngruppe";
  public static final String fKLIENT_WOHNBEREICH = "KlientWohnbereich";
  
  // Arzt
  public static final String fARZT_FAX_DIENST = "ArztFaxDienst";
  public static final String fARZT_FAX_PRIVAT = "ArztFaxPrivat";

  // User
  public static final String fBENUTZER_FUNKTION = "BenutzerFunktion";
  public static final String fBENUTZER_ANREDE = "BenutzerAnrede";
  public static final String fBENUTZER_VORNAME = "BenutzerVorname";
  public static final String fBENUTZER_NAME = "BenutzerName";
  public static final String fBENUTZER_HANDZEICHEN = "BenutzerHandzeichen";
  public static final String fBENUTZER_EMAIL = "BenutzerEmail";
  public static final String fBENUTZER_TITEL = "BenutzerTitel";
  public static final String fBENUTZER_TELEFON = "BenutzerTelefon";
  public static final String fBENUTZER_MOBIL = "BenutzerMobil";
  public static final String fBENUTZER_TELEFAX = "BenutzerTelefax";

  // Mandantadresse
  public static final String fMANDANT_NAME = "MandantName";
  public static final String fMANDANT_NAMENSZUSATZ = "MandantNamenszusatz";
  public static final String fMANDANT_STRASSE = "MandantStrasse";
  public static final String fMANDANT_LAND = "MandantLand";
  public static final String fMANDANT_PLZ = "MandantPostleitzahl";
  public static final String fMANDANT_ORT = "MandantOrt";
  public static final String fMANDANT_EMAIL = "MandantEMail";
  public static final String fMANDANT_TELEFON = "MandantTelefon";
  public static final String fMANDANT_FAX = "MandantFax";
  public static final String fMANDANT_WWW = "MandantWWW";
  /**
   * Both IK numbers are defined and filled only when DanAmbulant.isProgramOrAppServerActive()
   * returns false.
   */
  public static final String fMANDANT_IKNUMMER = "MandantIKNummer";
  public static final String fMANDANT_IKNUMMERHILFSMITTEL = "MandantIKNummerHilfsmittel";
  public static final String fMANDANT_STEUERNR = "MandantSteuerNr";
  public static final String fMANDANT_UMSATZSTEUERIDNR = "MandantUmsatzsteuerIDNr";

  // Versicherungsnummern und Aktenzeichen
  public static final String fVERSICHERTENNUMMER_PK = "VersichertennummerPflegekasse";
  public static final String fVERSICHERTENNUMMER_KK = "VersichertennummerKrankenkasse";
  /**
   * Holds the Aktenzeichen of a current Sozialamt relation, or of iKostBez when that relation is a
   * SozialamtBeziehung.
   */
  public static final String fAKTENZEICHEN = "Aktenzeichen";

  /**
   * These three unprefixed columns belong to letters sent directly to the resident. Einzugsdatum
   * is used outside the ambulant mode and Leistungsbeginn inside it; both take the start of the
   * current admission history.
   */
  public static final String fPFLEGEGRAD = "Pflegegrad";
  public static final String fEINZUGSDATUM = "Einzugsdatum";
  public static final String fLEISTUNGSBEGINN = "Leistungsbeginn";

  public static final String fKLIENT_GEBURTSNAME = "KlientGeburtsname";
  public static final String fKLIENT_GESCHLECHT = "KlientGeschlecht";
  public static final String fKLIENT_KONFESSION = "KlientKonfession";
  public static final String fKLIENT_FAMILIENSTAND = "KlientFamilienstand";
  /**
   * The Vorherige columns take the resident's own stored address fields, not the Wohneinheit, and
   * are filled only outside the ambulant mode.
   */
  public static final String fVORHERIGE_STRASSE = "VorherigeStrasse";
  public static final String fVORHERIGES_LAND = "VorherigesLand";
  public static final String fVORHERIGE_POSTLEITZAHL = "VorherigePostleitzahl";
  public static final String fVORHERIGER_ORT = "VorherigerOrt";
  /**
   * Read from Bewohner.getNationalitaet: the Kuerzel goes into the short column, getNationalitaet
   * into the long one.
   */
  public static final String fKLIENT_NATIONALITAET_KUERZEL = "KlientNationalitaetKuerzel";
  public static final String fKLIENT_NATIONALITAET = "KlientNationalitaet";
  public static final String fPFLEGEART = "Pflegeart";
  public static final String fKLIENT_ZIMMER_WOHNFLAECHE = "KlientZimmerWohnflaeche";

  /**
   * Both are set only when the admission history has a Versterbezeit. The day comes from the
   * history's GueltigBis, and the time is formatted as hours and minutes.
   */
  public static final String fKLIENT_VERSTERBETAG = "KlientVersterbetag";
  public static final String fKLIENT_VERSTERBEZEIT = "KlientVersterbezeit";

  /**
   * Filled when exactly one current relative's Verwandtschaftsgrad matches
   * BEZEICHNUNGEN_EHEPARTNER. With two matches, the first-name and last-name columns read "MEHRERE
   * PARTNER VORHANDEN!" instead.
   */
  public static final String fKLIENT_EHEGATTE_VORNAME = "KlientEhegatteVorname";
  public static final String fKLIENT_EHEGATTE_NACHNAME = "KlientEhegatteNachname";
  public static final String fKLIENT_EHEGATTE_STRASSE = "KlientEhegatteStrasse";
  public static final String fKLIENT_EHEGATTE_POSTLEITZAHL = "KlientEhegattePostleitzahl";
  public static final String fKLIENT_EHEGATTE_ORT = "KlientEhegatteOrt";
  public static final String fKLIENT_EHEGATTE_LAND = "KlientEhegatteLand";

  /**
   * The Bevollmaechtigter columns describe the first relative, in query order, who has at least
   * one valid Vollmacht. They are filled only outside the ambulant mode.
   */
  public static final String fBEVOLLMAECHTIGTER_VORNAME = "BevollmaechtigterVorname";
  public static final String fBEVOLLMAECHTIGTER_NAME = "BevollmaechtigterNachname";
  public static final String fBEVOLLMAECHTIGTER_STRASSE = "BevollmaechtigterStrasse";
  public static final String fBEVOLLMAECHTIGTER_POSTLEITZAHL = "BevollmaechtigterPostleitzahl";
  public static final String fBEVOLLMAECHTIGTER_ORT = "BevollmaechtigterOrt";
  public static final String fBEVOLLMAECHTIGTER_LAND = "BevollmaechtigterLand";
  public static final String fBEVOLLMAECHTIGTER_VERWANDTSCHAFTSGRAD = "BevollmaechtigterVerwandschaftsgrad";
  public static final String fBEVOLLMAECHTIGTER_TELEFON_PRIVAT = "BevollmaechtigterTelefonPrivat";
  public static final String fBEVOLLMAECHTIGTER_TELEFON_DIENSTLICH = "BevollmaechtigterTelefonDienstlich";
  public static final String fBEVOLLMAECHTIGTER_MOBIL_PRIVAT = "BevollmaechtigterMobilPrivat";
  public static final String fBEVOLLMAECHTIGTER_MOBIL_DIENSTLICH = "BevollmaechtigterMobilDienstlich";

  /**
   * Start and end of the resident's latest short-term stay, from
   * Aufnahmehistorie.getLetzteAufnahmehistorieKurzzeitFuerSerienbrief. The end stays empty when
   * GueltigBis is null.
   */
  public static final String fAUFNAHME_KURZZEIT = "AufnahmeKurzzeit";
  public static final String fENTLASSUNG_KURZZEIT = "EntlassungKurzzeit";

  /**
   * Filled from the Pflegekasse of the current relation that createSerienbriefModel selects: a
   * non-private relation is preferred when there are several.
   */
  public static final String fPFLEGEKASSE_NAME = "PflegekasseName";
  public static final String fPFLEGEKASSE_NAMENSZUSATZ = "PflegekasseNamenszusatz";
  public static final String fPFLEGEKASSE_STRASSE = "PflegekasseStrasse";
  public static final String fPFLEGEKASSE_POSTLEITZAHL = "PflegekassePostleitzahl";
  public static final String fPFLEGEKASSE_ORT = "PflegekasseOrt";

  /**
   * Filled from the first ArztBeziehung that is flagged isHausarzt.
   */
  public static final String fHAUSARZT_NACHNAME = "HausarztNachname";
  public static final String fHAUSARZT_VORNAME = "HausarztVorname";
  public static final String fHAUSARZT_TITEL = "HausarztTitel";

  /**
   * Resident address for letters to a Bearbeiter or a juristic person. It is the Mandant's address
   * when the invoice stays in the home and the resident is not an applicant, and the resident's
   * own address otherwise.
   */
  public static final String fKLIENT_STRASSE = "KlientStrasse";
  public static final String fKLIENT_POSTLEITZAHL = "KlientPostleitzahl";
  public static final String fKLIENT_ORT = "KlientOrt";
  public static final String fKLIENT_EINZUGSDATUM = "KlientEinzugsdatum";
  public static final String fKLIENT_LEISTUNGSBEGINN = "KlientLeistungsbeginn";

  /**
   * The invoice columns are filled only when the handler holds a non-empty invoice list and the
   * recipient is not a Bearbeiter. createSerienbriefModelDefFuerRechnungenPerEMail also defines
   * them.
   */
  public static final String fRECHNUNGSZEITRAUM = "Rechnungszeitraum";
  public static final String fRECHNUNGSSUMME = "Rechnungssumme";
  public static final String fRECHNUNGSNUMMER = "Rechnungsnummer";

  // die häufigsten und Standard-Bezeichnungen für Ehepartner
  public static final String[] BEZEICHNUNGEN_EHEPARTNER = {"ehefrau", "ehemann", "ehegattin", "ehegatte", "lebenspartnerin",
                                                "lebenspartner"};

  /**
   * Supplies the unsaved-changes dialog, the current business object, the dialog owner, the error
   * display and, through getDanConnection, the database connection.
   */
  public final BasicController iController;

  /**
   * At most one of these three source components is set, depending on the constructor used.
   * buildSerienbriefPanel places it next to the button, and createSerienbriefModel reads its
   * selection or searches the panels that enclose it.
   */
  private DanComboBox2 iCombobox = null;
  private DanTextField iTextField = null;
  private BasicComponent iBasicComponent = null;

  /**
   * When this list is not empty, its first invoice supplies the resident and the recipient, and
   * the whole list feeds the invoice columns. It takes precedence over all GUI sources.
   */
  private List<Rechnung> iRechnungenList = null;

  /**
   * Main person of the letter. Wherever iPerson2 is set, both createSerienbriefModel and
   * retrieveDebitorenNr cast this field to Bewohner.
   */
  private Person iPerson = null;
  /**
   * Recipient who is not iPerson. Null means the letter goes to iPerson itself, which selects the
   * first large branch of createSerienbriefModel.
   */
  private Person iPerson2 = null;

  /**
   * Cost-bearer relation found through a panel that encloses the text field or combo box. It
   * decides which insurance or file-number column exists and is filled, and retrieveDebitorenNr
   * uses it.
   */
  private KostentraegerBeziehung iKostBez = null;
  /**
   * Reference day, without time of day, for all isAktuell checks. It is taken once, when the
   * handler is created.
   */
  private DanDate iHeute = Uhr.getTime().getDatumOhneZeit();

  /**
   * Built lazily by buildSerienbriefPanel and reused on later calls. removeSerienbriefButton takes
   * the button out of it.
   */
  private DanPanel iSerienbriefPanel;
  private DanButton iSerienbriefButton;
  /**
   * Set by createModelAndDoWordExport and read by buildExport, which writes it as CSV.
   */
  protected DanRModel iSerienbriefModel;
  /**
   * Shared definition: createSerienbriefModelDefBase replaces it, and the addModelDefColumns
   * methods extend it.
   */
  protected DanRModelDef iSerienbriefModelDef;


  /**
   * Combo-box source. A selected Person becomes the recipient; a selected Kostentraeger takes
   * iKostBez from the enclosing Rentenstellen panel.
   */
  public SerienbriefHandler(BasicController pController, DanComboBox2 pCombobox) {
    iController = pController;
    iCombobox = pCombobox;
  }

  /**
   * Text-field source. An enclosing Sozialamt, Pflegekassen, Krankenkassen or Rentenstellen panel
   * supplies iKostBez and the recipient.
   */
  public SerienbriefHandler(BasicController pController, DanTextField pTextField) {
    iController = pController;
    iTextField = pTextField;
  }

  /**
   * BasicComponent source. In this class it only shapes the panel layout; createSerienbriefModel
   * then works from the controller's current business object.
   */
  public SerienbriefHandler(BasicController pController, BasicComponent pBasicComp) {
    iController = pController;
    iBasicComponent = pBasicComp;
  }

  /**
   * Invoice source. There is no GUI component, so buildSerienbriefPanel shows just the button.
   */
  public SerienbriefHandler(BasicController pController, List<Rechnung> pRechnungenList) {
    iController = pController;
    iRechnungenList = pRechnungenList;
  }

  /**
   * Entry point for the button. It stops when the unsaved-changes dialog does not confirm;
   * otherwise it asks for one .docx template and runs the export. Any exception is shown through
   * the controller instead of reaching the Swing event thread.
   */
  @Override
  public void actionPerformed(ActionEvent pE) {
    try {
      // The controller's dialog offers to save pending changes. A false result ends the action
      // before any template is chosen or any data is built.
      if (!iController.showNotSavedWarningDialogWithSaveOptions(new DefaultDanDialogOptionsNotSavedYesCancel(iController))) {
        return;
      }


      // Dateiauswahlbox aufrufen 
      // Dokumentformat eingrenzen
      DanFileChooser fileChooser = new DanFileChooserUtil().buildFileChooser();
      // Single selection, with only the docx filter and no all-files filter, so the chooser lists
      // only .docx files.
      fileChooser.setMultiSelectionEnabled(false);
      fileChooser.setFileFilter(new FileNameExtensionFilter("Word 2013/2016-Dokumente (*.docx)", "docx"));
      fileChooser.setAcceptAllFileFilterUsed(false);
      // Standard-Verzeichnis oder Standard-Vorlagenverzeichnis (Parameter)
      // Serienbriefe befinden sich im Unterverzeichnis "Serienbrief_Vorlagen" vom Root
      fileChooser.setCurrentDirectory(new File(getVorlagenVerzeichnis()));
      // Opens a modal dialog owned by the controller's window. The selected file is used only when
      // the dialog returns APPROVE_OPTION.
      int lDialog = fileChooser.showOpenDialog(iController.getOwner());
     
      if (lDialog == JFileChooser.APPROVE_OPTION) {        
        createModelAndDoWordExport(fileChooser.getSelectedFile());
      }
    }
    catch (Exception pEx) {
      iController.findAndShowErrorMessage(pEx);
    }
  }


  /*
   * Gibt das Standard-Verzeichnis für Serienbriefvorlagen zurück
   * Hierbei wird der Systemparameter "MANDANT_PATH_SERIENBRIEF_VORLAGEN" beachtet 
   */
  public static String getVorlagenVerzeichnis() {
    try {
      // Per-Mandant parameter. When it exists, its value is resolved against the root directory
      // through DanRootDir.getPathWithRootDir.
      SystemParameter lParam = SystemParameter.getParameterForCurrentMand("MANDANT_PATH_SERIENBRIEF_VORLAGEN");
      if (lParam != null) {
        return DanRootDir.getInstance().getPathWithRootDir(lParam.getWert());      
      }
      // Without the parameter, the fixed default below the root directory is returned.
      return DEFAULT_SERIENBRIEF_PATH;
    }
    catch (Exception pEx) {
      // Lookup failures are wrapped in the unchecked DanWrappedRunTimeException, so this static
      // method declares no checked exception.
      throw new DanWrappedRunTimeException(pEx);
    }
  }
  
  
  /**
   * Order matters. The model is stored in iSerienbriefModel first because buildExport reads it
   * from that field, and the CSV is written before WordDocUtil.doExportWord receives its file name
   * together with the copied template's.
   */
  public void createModelAndDoWordExport(File pVorlage) throws Exception {
    // Serienbrieftabelle aufbauen
    iSerienbriefModel = createSerienbriefModel();

    // The template is copied first. The returned pair holds the copy's .docx name in i and the CSV
    // name in ii, as the two calls below use them.
    DanUtil.DanPair<String, String> lDocxAndCsvFilename = WordDocUtil.copyVorlageFileAndReturnDocxAndCsvFilenames(pVorlage.getPath());

    // Serienbrieftabelle in CSV-Datei exportieren
    doExportCSV(lDocxAndCsvFilename.ii);

    // Word-Dokument anlegen
    WordDocUtil.doExportWord(lDocxAndCsvFilename.i, lDocxAndCsvFilename.ii);
  }



  /*
   * Sucht ausgehend von der übergebenen Komponente in den Eltern-Containern
   * nach dem nächsten Panel des übergebenen Typs
   */
  private static <T extends BasicPanel> T findComponentInParents(Container startComponent, Class<T> panelClass) throws Exception {
    // Walks up the Swing parent chain, starting with the component itself, and returns the first
    // container that is an instance of the class, or null when the top is reached without a match.
    // For a text field inside a BewohnerPflegekassenPanel, searching for that class returns the
    // panel, while searching for BewohnerSozialaemterPanel returns null.
    Container currentComponent = startComponent;
    
    while (currentComponent != null) {
      if (panelClass.isInstance(currentComponent)) {
          return panelClass.cast(currentComponent); 
      }

      currentComponent = currentComponent.getParent(); 
    }

    return null; 
  }


  /**
   * Sets the persons first, because their types choose the columns. It then builds the definition,
   * attaches it to the model and writes values into row 0. User, Mandant and debtor-number data
   * are added in every case.
   */
  public DanRModel createSerienbriefModel() throws Exception {
    // Invoice mode: resident and recipient both come from the first invoice. The other invoices
    // matter only to addRechnungData.
    if (!DanUtil.isEmpty(iRechnungenList)) {
      iPerson = iRechnungenList.get(0).getBewohnerNICHTSammelrechnung();
      iPerson2 = iRechnungenList.get(0).getEmpfaenger();
    }
    else {
      // Outside invoice mode the controller's current business object is the main person, and the
      // cast requires it to be a Person.
      iPerson = (Person) iController.getCurrentBusinessObject();

      // The combo box is checked before the text field. With a BasicComponent source neither
      // branch runs, and iPerson2 and iKostBez are not touched.
      if (iCombobox != null) {
        BusinessObject lBO = (BusinessObject)iCombobox.getSelectedBOItemFull();

        if (lBO instanceof Person) {
          iPerson2 = (Person)lBO;
        }

        // A selected Kostentraeger takes its relation from the current detail data of the
        // enclosing BewohnerRentenstellenPanel.
        if (lBO instanceof Kostentraeger) {
          BasicPanel lPanel = findComponentInParents(iCombobox, BewohnerRentenstellenPanel.class);
          iKostBez = (KostentraegerBeziehung)lPanel.getCurrentDetailData();
        }
      }
      else if (iTextField != null) {
        // All four panel types are searched. The first one found, in the order Sozialamt,
        // Pflegekassen, Krankenkassen, Rentenstellen, supplies the relation, and that relation's
        // institution becomes the recipient.
        BewohnerSozialaemterPanel lGgfBewohnerSozialaemterPanel = findComponentInParents(iTextField, BewohnerSozialaemterPanel.class);

        BewohnerPflegekassenPanel lGgfBewohnerPflegekassenPanel = findComponentInParents(iTextField, BewohnerPflegekassenPanel.class);

        BewohnerKrankenkassenPanel lGgfBewohnerKrankenkassenPanel = findComponentInParents(iTextField, BewohnerKrankenkassenPanel.class);

        BewohnerRentenstellenPanel lGgfBewohnerRentenstellenPanel = findComponentInParents(iTextField, BewohnerRentenstellenPanel.class);

        if (lGgfBewohnerSozialaemterPanel != null) {
          iKostBez = (SozialamtBeziehung)lGgfBewohnerSozialaemterPanel.getCurrentDetailData();
          iPerson2 = ((SozialamtBeziehung)iKostBez).getSozialamt();
        }
        else if (lGgfBewohnerPflegekassenPanel != null) {
          iKostBez = (PflegekassenBeziehung)lGgfBewohnerPflegekassenPanel.getCurrentDetailData();
          iPerson2 = ((PflegekassenBeziehung)iKostBez).getPflegekasse();
        }
        else if (lGgfBewohnerKrankenkassenPanel != null) {
          iKostBez = (KrankenkassenBeziehung)lGgfBewohnerKrankenkassenPanel.getCurrentDetailData();
          iPerson2 = ((KrankenkassenBeziehung)iKostBez).getKrankenkasse();
        }
        else if (lGgfBewohnerRentenstellenPanel != null) {
          iKostBez = (RentenstellenBeziehung)lGgfBewohnerRentenstellenPanel.getCurrentDetailData();
          iPerson2 = ((RentenstellenBeziehung)iKostBez).getRentenstelle();
        }
      }
    }


    // Each call uses a fresh model, and createSerienbriefModelDefBase replaces the shared
    // definition, so columns from earlier calls do not carry over.
    DanRFlexibleModel lSerienbriefModel = new DanRFlexibleModel();

    iSerienbriefModelDef = createSerienbriefModelDefBase();

    // The table has a single data row. Every setValueAt below writes to row 0.
    int lRowNr = 0;
    
    // No separate recipient. The columns depend on the type of iPerson, checked in this order; a
    // Mitarbeiter gets only the base columns.
    if (iPerson2 == null) {
      if (iPerson instanceof Bewohner) {
        addModelDefColumnsPersDaten();
      }
      else if (iPerson instanceof Bezugsperson) {
        addModelDefColumnsBezugsperson();
      }
      else if (iPerson instanceof Kostentraeger) {
        addModelDefColumnsKostentraeger();
      }
      else if (iPerson instanceof Mitarbeiter) {
        // für Mitarbeiter keine zusätzlichen Spalten
      }
      else {
        addModelDefColumnsNatuerlichePerson();
      }
      
      
      // All columns are added before the definition is attached and before any value is written,
      // because the setValueAt calls below look columns up in this definition.
      lSerienbriefModel.setModelDef(iSerienbriefModelDef);


      if (iPerson instanceof Bewohner) {
        // The resident is fetched through BasicBewohnerCache, so the values below come from the
        // cached object, not from the instance held in iPerson.
        Bewohner lBew = BasicBewohnerCache.getInstance().getBewohner((Bewohner)iPerson);
        Aufnahmehistorie lAktuelleAufnahmehistorie = null; 
        // In the applicant controller, the relevant admission history with Pflegeart is queried.
        // Elsewhere, the resident's current admission history is used.
        if (iController != null && iController instanceof BewerberController) {
          lAktuelleAufnahmehistorie = Aufnahmehistorie.getRelevanteAufnahmehistorieMitPflegeart(lBew, true, 
              Application.getDanConnectionWhenInstance());
        }
        else {
          lAktuelleAufnahmehistorie = lBew.getAktuelleAufnahmehistorie();
        }
        
        if (lBew.getGeburtsdatum() != null) {
          lSerienbriefModel.setValueAt(lBew.getGeburtsdatum().toDateString(), lRowNr, fKLIENT_GEBURTSDATUM);
        }
        lSerienbriefModel.setValueAt(lBew.getGeburtsort(), lRowNr, fKLIENT_GEBURTSORT);
        // The previous address and the short-term stay dates belong to the stationary mode.
        // addModelDefColumnsPersDaten defines their columns under the same condition.
        if (!DanAmbulant.isProgramOrAppServerActive()) {
          lSerienbriefModel.setValueAt(lBew.getStrasse(), lRowNr, lSerienbriefModel.getModelDef().getColumnIndex(fVORHERIGE_STRASSE));
          if (lBew.getLand() != null) {
            lSerienbriefModel.setValueAt(lBew.getLand().readFallsSpalteNull().getKuerzel(), lRowNr, lSerienbriefModel.getModelDef().getColumnIndex(fVORHERIGES_LAND));
          }
          lSerienbriefModel.setValueAt(lBew.getPostleitzahl(), lRowNr, lSerienbriefModel.getModelDef().getColumnIndex(fVORHERIGE_POSTLEITZAHL));
          lSerienbriefModel.setValueAt(lBew.getOrt(), lRowNr, lSerienbriefModel.getModelDef().getColumnIndex(fVORHERIGER_ORT));

          // Kurzzeit
          Aufnahmehistorie lAufnahmehistorieKurzzeit = Aufnahmehistorie.getLetzteAufnahmehistorieKurzzeitFuerSerienbrief(lBew.getId());
          if (lAufnahmehistorieKurzzeit != null) {
            lSerienbriefModel.setValueAt(lAufnahmehistorieKurzzeit.getGueltigVon().toDateString(), lRowNr, fAUFNAHME_KURZZEIT);
            DanDate lGueltigBis = lAufnahmehistorieKurzzeit.getGueltigBis();
            if (lGueltigBis != null) {
              lSerienbriefModel.setValueAt(lGueltigBis.toDateString(), lRowNr, fENTLASSUNG_KURZZEIT);
            }
          }
        }

        if (lBew.getFamilienstand() != null) {
          lSerienbriefModel.setValueAt(lBew.getFamilienstand().readFallsSpalteNull(), lRowNr, lSerienbriefModel.getModelDef().getColumnIndex(fKLIENT_FAMILIENSTAND));
        }

        // The death time is the trigger: without getVersterbezeit, neither death column is filled,
        // even when GueltigBis is set.
        if (lAktuelleAufnahmehistorie != null && lAktuelleAufnahmehistorie.getVersterbezeit() != null) {
          lSerienbriefModel.setValueAt(lAktuelleAufnahmehistorie.getGueltigBis().toString(), lRowNr, lSerienbriefModel.getModelDef().getColumnIndex(fKLIENT_VERSTERBETAG));
          lSerienbriefModel.setValueAt(lAktuelleAufnahmehistorie.getVersterbezeit().toHourMinuteString(), lRowNr, lSerienbriefModel.getModelDef().getColumnIndex(fKLIENT_VERSTERBEZEIT));
        }


        // Ehepartner
        ArrayList<AngehoerigenBeziehung> lAngehoerigenBeziehungen = AngehoerigenBeziehung.queryAktuelleAngehoerigenBeziehungen(lBew.getId(), true, false, true, true);
        ArrayList<AngehoerigenBeziehung> lEhepartnerBeziehungen = new ArrayList<>();
        // Compares each current relative's Verwandtschaftsgrad with BEZEICHNUNGEN_EHEPARTNER,
        // ignoring case. With two matches such as "Ehefrau" and "Lebenspartner", the second add
        // makes the size 2. The marker text is written, and the labelled break leaves both loops,
        // so the single-spouse block below is skipped.
        outof_for : 
        for (AngehoerigenBeziehung lAngehoerigenBeziehung : lAngehoerigenBeziehungen) {
          if (lAngehoerigenBeziehung.getVerwandtschaftsgrad() != null) {
            for (String lBezeichnungEhepartner : BEZEICHNUNGEN_EHEPARTNER) {
              if (lBezeichnungEhepartner.equalsIgnoreCase(lAngehoerigenBeziehung.getVerwandtschaftsgrad().getBezeichnung())) {
                lEhepartnerBeziehungen.add(lAngehoerigenBeziehung);
                if (lEhepartnerBeziehungen.size() > 1) {
                  lSerienbriefModel.setValueAt("MEHRERE PARTNER VORHANDEN!", lRowNr, lSerienbriefModel.getModelDef().getColumnIndex(fKLIENT_EHEGATTE_VORNAME));
                  lSerienbriefModel.setValueAt("MEHRERE PARTNER VORHANDEN!", lRowNr, lSerienbriefModel.getModelDef().getColumnIndex(fKLIENT_EHEGATTE_NACHNAME));
                  break outof_for;
                }
              }
            }
          }
        }

        // Exactly one match: that relative's name and address fill the spouse columns, and the
        // country is written as its Kuerzel when present.
        if (lEhepartnerBeziehungen.size() == 1) {
          lSerienbriefModel.setValueAt(lEhepartnerBeziehungen.get(0).getAngehoeriger().getVorname(), lRowNr, lSerienbriefModel.getModelDef().getColumnIndex(fKLIENT_EHEGATTE_VORNAME));
          lSerienbriefModel.setValueAt(lEhepartnerBeziehungen.get(0).getAngehoeriger().getNachname(), lRowNr, lSerienbriefModel.getModelDef().getColumnIndex(fKLIENT_EHEGATTE_NACHNAME));
          lSerienbriefModel.setValueAt(lEhepartnerBeziehungen.get(0).getAngehoeriger().getStrasse(), lRowNr, lSerienbriefModel.getModelDef().getColumnIndex(fKLIENT_EHEGATTE_STRASSE));
          if (lEhepartnerBeziehungen.get(0).getAngehoeriger().getLand() != null) {
            lSerienbriefModel.setValueAt(lEhepartnerBeziehungen.get(0).getAngehoeriger().getLand().getKuerzel(), lRowNr, lSerienbriefModel.getModelDef().getColumnIndex(fKLIENT_EHEGATTE_LAND));
          }
          lSerienbriefModel.setValueAt(lEhepartnerBeziehungen.get(0).getAngehoeriger().getPostleitzahl(), lRowNr, lSerienbriefModel.getModelDef().getColumnIndex(fKLIENT_EHEGATTE_POSTLEITZAHL));
          lSerienbriefModel.setValueAt(lEhepartnerBeziehungen.get(0).getAngehoeriger().getOrt(), lRowNr, lSerienbriefModel.getModelDef().getColumnIndex(fKLIENT_EHEGATTE_ORT));
        }


        if (!DanAmbulant.isProgramOrAppServerActive()) {
          // Bevollmächtigte werden über Vollmachten ermittelt
          HashMap<AngehoerigenBeziehung, ArrayList<Vollmacht>> lGueltigeVollmachtenMap = BusinessObjectUtil.createGroupingMap(Vollmacht
              .queryGueltigeVollmachten(lAngehoerigenBeziehungen), Vollmacht::getAngehoerigenBeziehung);

          AngehoerigenBeziehung lAngehoerigenBeziehung = null;

          // The first relation in query order with a non-empty Vollmacht list is taken, and later
          // authorised relatives are ignored.
          for (AngehoerigenBeziehung lAngBez : lAngehoerigenBeziehungen) {
            ArrayList<Vollmacht> lVollmachten = lGueltigeVollmachtenMap.get(lAngBez);
            if (lVollmachten != null && !lVollmachten.isEmpty()) {
              lAngehoerigenBeziehung = lAngBez;
              break;
            }
          }

          if (lAngehoerigenBeziehung != null) {
            if (lAngehoerigenBeziehung.getVerwandtschaftsgrad() != null) {
              lSerienbriefModel.setValueAt(lAngehoerigenBeziehung.getVerwandtschaftsgrad().getBezeichnung(), lRowNr, 
                  lSerienbriefModel.getModelDef().getColumnIndex(fBEVOLLMAECHTIGTER_VERWANDTSCHAFTSGRAD));
            }

            Angehoeriger lAngehoeriger = lAngehoerigenBeziehung.getAngehoeriger();
            lSerienbriefModel.setValueAt(lAngehoeriger.getVorname(), lRowNr, lSerienbriefModel.getModelDef().getColumnIndex(fBEVOLLMAECHTIGTER_VORNAME));
            lSerienbriefModel.setValueAt(lAngehoeriger.getNachname(), lRowNr, lSerienbriefModel.getModelDef().getColumnIndex(fBEVOLLMAECHTIGTER_NAME));
            lSerienbriefModel.setValueAt(lAngehoeriger.getStrasse(), lRowNr, lSerienbriefModel.getModelDef().getColumnIndex(fBEVOLLMAECHTIGTER_STRASSE));
            if (lAngehoeriger.getLand() != null) {
              lSerienbriefModel.setValueAt(lAngehoeriger.getLand().getKuerzel(), lRowNr, lSerienbriefModel.getModelDef().getColumnIndex(fBEVOLLMAECHTIGTER_LAND));
            }
            lSerienbriefModel.setValueAt(lAngehoeriger.getPostleitzahl(), lRowNr, lSerienbriefModel.getModelDef().getColumnIndex(fBEVOLLMAECHTIGTER_POSTLEITZAHL));
            lSerienbriefModel.setValueAt(lAngehoeriger.getOrt(), lRowNr, lSerienbriefModel.getModelDef().getColumnIndex(fBEVOLLMAECHTIGTER_ORT));
            lSerienbriefModel.setValueAt(lAngehoeriger.getTelefonPrivat(), lRowNr, lSerienbriefModel.getModelDef().getColumnIndex(fBEVOLLMAECHTIGTER_TELEFON_PRIVAT));
            lSerienbriefModel.setValueAt(lAngehoeriger.getTelefonDienstlich(), lRowNr, lSerienbriefModel.getModelDef().getColumnIndex(fBEVOLLMAECHTIGTER_TELEFON_DIENSTLICH));
            lSerienbriefModel.setValueAt(lAngehoeriger.getHandyPrivat(), lRowNr, lSerienbriefModel.getModelDef().getColumnIndex(fBEVOLLMAECHTIGTER_MOBIL_PRIVAT));
            lSerienbriefModel.setValueAt(lAngehoeriger.getHandyDienstlich(), lRowNr, lSerienbriefModel.getModelDef().getColumnIndex(fBEVOLLMAECHTIGTER_MOBIL_DIENSTLICH));
          }
        }

        lSerienbriefModel.setValueAt(lBew.getGeburtsname(), lRowNr, lSerienbriefModel.getModelDef().getColumnIndex(fKLIENT_GEBURTSNAME));
        lSerienbriefModel.setValueAt(lBew.getGeschlecht(), lRowNr, lSerienbriefModel.getModelDef().getColumnIndex(fKLIENT_GESCHLECHT));
        if (lBew.getKonfession() != null) {
          lSerienbriefModel.setValueAt(lBew.getKonfession().readFallsSpalteNull(), lRowNr, lSerienbriefModel.getModelDef().getColumnIndex(fKLIENT_KONFESSION));
        }
        lSerienbriefModel.setValueAt(lBew.getTelefonPrivat(), lRowNr, fKLIENT_TELEFON_PRIVAT);
        lSerienbriefModel.setValueAt(lBew.getHandyPrivat(), lRowNr, fKLIENT_MOBIL_PRIVAT);
        if (lBew.getNationalitaet() != null) {
        Staat lNationalitaet = lBew.getNationalitaet().readFallsSpalteNull();
          lSerienbriefModel.setValueAt(lNationalitaet.getKuerzel(), lRowNr, lSerienbriefModel.getModelDef().getColumnIndex(fKLIENT_NATIONALITAET_KUERZEL));
          lSerienbriefModel.setValueAt(lNationalitaet.getNationalitaet(), lRowNr, lSerienbriefModel.getModelDef().getColumnIndex(fKLIENT_NATIONALITAET));
        }


        // An applicant in the applicant controller gets the applicant's own address. Room data
        // come from the first bed reservation, if there is one.
        if (iController instanceof BewerberController && Boolean.TRUE.equals(lBew.isBewerber())) {
          addAdresse(lSerienbriefModel, lBew, lRowNr);

          ArrayList<BettenReservierung> lBettenReservierungen = BettenReservierung.queryReservierungenKomplett(lBew.getId());
          if (!lBettenReservierungen.isEmpty()) {
            // The first reservation in the list from queryReservierungenKomplett decides the room.
            Wohneinheit lWohneinheit = lBettenReservierungen.get(0).getBett().getWohneinheit();

            if (!DanAmbulant.isActive()) {
              // Both round brackets are removed from the unit's getWohneinheitEzDzMz text; for
              // example "(X)" becomes "X".
              lSerienbriefModel.setValueAt(lWohneinheit.getWohneinheitEzDzMz().replaceAll("\\(", "").replaceAll("\\)", ""), lRowNr,
                                           fKLIENT_ZIMMER_EZDZ);
              Wohngruppe lWohngruppe = lWohneinheit.getWohngruppe();
              if (lWohngruppe != null) {
                lSerienbriefModel.setValueAt(lWohngruppe.toString(), lRowNr, fKLIENT_WOHNGRUPPE);
              }
              Wohnbereich lWohnbereich = lWohneinheit.getGgfWohnbereich();
              if (lWohnbereich != null) {
                lSerienbriefModel.setValueAt(lWohnbereich.getBezeichnung(), lRowNr, fKLIENT_WOHNBEREICH);
              }
            }
            // Room number and living area are written in both modes. Only the bracket text,
            // Wohngruppe and Wohnbereich depend on DanAmbulant.
            lSerienbriefModel.setValueAt(lWohneinheit.getNummer(), lRowNr, fKLIENT_ZIMMER_NR);
            Double lWohnflaeche = lWohneinheit.getWohnflaeche();
            if (lWohnflaeche != null) {
              // The area is formatted by DanNumberFormat.numberFormatRoundSkipZeros with two
              // decimal places. A null area leaves the column empty.
              lSerienbriefModel.setValueAt(DanNumberFormat.numberFormatRoundSkipZeros(lWohnflaeche, 2), lRowNr, fKLIENT_ZIMMER_WOHNFLAECHE);
            }
          }
        }
        else if (Boolean.TRUE.equals(lBew.isBewohner())) {

          // Falls die Rechnung im Heim verbleibt Mandantenadresse nehmen, sonst Bewohner
          MandantAdresse lMandAdr = Application.getInstance().getDanConnection().getCurrentMandant().getAdressdaten();
          // With Mandant address data and the invoice-stays-in-home flag set, the letter address
          // is the Mandant's. Otherwise the resident's own address is used, including when no
          // Mandant address exists.
          if (lMandAdr != null ? lBew.getRechnungVerbleibtImHeim() : false) {
            addAdresse(lSerienbriefModel, lMandAdr, lRowNr);
          }
          else {
            addAdresse(lSerienbriefModel, lBew, lRowNr);
          }

          Wohneinheit lWohneinheit = lBew.getWohneinheit();
          if (lWohneinheit != null) {
            // Zimmer fuellen, falls die Rechnung im Heim verbleibt
            if (lBew.getRechnungVerbleibtImHeim()) {
              // The full Wohneinheit description goes into KlientZimmer only when the invoice
              // stays in the home, while the room number and area are written in either case.
              lSerienbriefModel.setValueAt(lWohneinheit.toStringForWohneinheitModel(), lRowNr, fKLIENT_ZIMMER);
            }
            lSerienbriefModel.setValueAt(lWohneinheit.getNummer(), lRowNr, fKLIENT_ZIMMER_NR);
            Double lWohnflaeche = lWohneinheit.getWohnflaeche();
            if (lWohnflaeche != null) {
              lSerienbriefModel.setValueAt(DanNumberFormat.numberFormatRoundSkipZeros(lWohnflaeche, 2), lRowNr, fKLIENT_ZIMMER_WOHNFLAECHE);
            }
          }

          if (!DanAmbulant.isActive()) {
            if (lWohneinheit != null) {
              lSerienbriefModel.setValueAt(lWohneinheit.getWohneinheitEzDzMz().replaceAll("\\(", "").replaceAll("\\)", ""), lRowNr,
                                           fKLIENT_ZIMMER_EZDZ);

              Wohngruppe lWohngruppe = lWohneinheit.getWohngruppe();
              if (lWohngruppe != null) {
                lSerienbriefModel.setValueAt(lWohngruppe.toString(), lRowNr, fKLIENT_WOHNGRUPPE);
              }
              Wohnbereich lWohnbereich = lWohneinheit.getGgfWohnbereich();
              if (lWohnbereich != null) {
                lSerienbriefModel.setValueAt(lWohnbereich.getBezeichnung(), lRowNr, fKLIENT_WOHNBEREICH);
              }
            }
          }



          // Das Postfach muss nur gefüllt werden wenn die Rechnung im Heim verbleibt 
          if (lBew.getRechnungVerbleibtImHeim()) {
            // The Postfach is written under the same invoice-stays-in-home condition as the Zimmer
            // text.
            lSerienbriefModel.setValueAt(lBew.getPostfach(), lRowNr, fKLIENT_POSTFACH);
          }

        }
        // Fills the Betreuer columns from the relation with the lowest non-null priority. Country,
        // Anrede, Floskel and Briefanrede are written only when present.
        Betreuer lBetr = getBetreuerMitHoechsterPrioritaet(lBew);
        if (lBetr != null) {
          lSerienbriefModel.setValueAt(lBetr.getTitel(), lRowNr, fBETREUER_TITEL);
          lSerienbriefModel.setValueAt(lBetr.getFibuKontoNr(), lRowNr, fBETREUER_DEBITOREN_NR);
          lSerienbriefModel.setValueAt(lBetr.getNachname(), lRowNr, fBETREUER_NACHNAME);
          lSerienbriefModel.setValueAt(lBetr.getVorname(), lRowNr, fBETREUER_VORNAME);
          lSerienbriefModel.setValueAt(lBetr.getStrasse(), lRowNr, fBETREUER_STRASSE);
          if (lBetr.getLand() != null) {
            lSerienbriefModel.setValueAt(lBetr.getLand().getKuerzel(), lRowNr, fBETREUER_LAND);
          }
          lSerienbriefModel.setValueAt(lBetr.getPostleitzahl(), lRowNr, fBETREUER_POSTLEITZAHL);
          lSerienbriefModel.setValueAt(lBetr.getOrt(), lRowNr, fBETREUER_ORT);
          if (lBetr.getAnrede() != null) {
            lSerienbriefModel.setValueAt(lBetr.getAnrede().getFloskel(), lRowNr, fBETREUER_ANREDE);
            lSerienbriefModel.setValueAt(lBetr.getAnrede().getBezeichnung(), lRowNr, fBETREUER_ANREDE_BEZEICHNUNG);
            lSerienbriefModel.setValueAt(lBetr.getAnrede().getBriefAnrede(), lRowNr, fBETREUER_BRIEFANREDE);
          }
          lSerienbriefModel.setValueAt(lBetr.getTelefonPrivat(), lRowNr, fBETREUER_TELEFON_PRIVAT);
          lSerienbriefModel.setValueAt(lBetr.getTelefonDienstlich(), lRowNr, fBETREUER_TELEFON_DIENSTLICH);
          lSerienbriefModel.setValueAt(lBetr.getHandyPrivat(), lRowNr, fBETREUER_MOBIL_PRIVAT);
          lSerienbriefModel.setValueAt(lBetr.getHandyDienstlich(), lRowNr, fBETREUER_MOBIL_DIENSTLICH);
        }

        // The bank name is read after readFallsSpalteNull. IBAN, account holder and SEPA data come
        // directly from the resident.
        if (lBew.getBankverbindung() != null) {
          lSerienbriefModel.setValueAt(lBew.getBankverbindung().readFallsSpalteNull().getName(), lRowNr, fBANK);
        }
        lSerienbriefModel.setValueAt(DanIBANField.formatIBAN(lBew.getBankIban()), lRowNr, fIBAN);
        lSerienbriefModel.setValueAt(lBew.getKontoinhaber(), lRowNr, fKONTOINHABER);
        lSerienbriefModel.setValueAt(lBew.getSepaMandatsReferenz(), lRowNr, fSEPA_MANDAT);
        if (lBew.getSepaMandatsDatum() != null) {
          lSerienbriefModel.setValueAt(lBew.getSepaMandatsDatum().toDateString(), lRowNr, fSEPA_DATUM);
        }


        // The start of the admission history goes into Einzugsdatum in stationary mode and into
        // Leistungsbeginn in ambulant mode, matching the column that addModelDefColumnsPersDaten
        // defined.
        if (lAktuelleAufnahmehistorie != null) {
          if (lAktuelleAufnahmehistorie.getGueltigVon() != null) {
            lSerienbriefModel.setValueAt(lAktuelleAufnahmehistorie.getGueltigVon().toDateString(), lRowNr,
                                         (!DanAmbulant.isProgramOrAppServerActive() ? fEINZUGSDATUM : fLEISTUNGSBEGINN));
          }
          lSerienbriefModel.setValueAt(lAktuelleAufnahmehistorie.getPflegeart().getBezeichnung(), lRowNr, fPFLEGEART);
        }

        if (lBew.getAktuellePflegestufenhistorie() != null) {
          lSerienbriefModel.setValueAt(lBew.getAktuellePflegestufenhistorie().getPflegestufe().getBezeichnung(), lRowNr, fPFLEGEGRAD);
        }


        PflegekassenBeziehung lPflegekassenBeziehung = null;

        // Es kann mehrere aktuelle Pflegekassenbeziehungen geben, z.B. eine private und eine gesetzliche Versicherung.
        // In diesem Fall wird eine nicht private Versicherung bevorzugt.

        ArrayList<PflegekassenBeziehung> lPflegekassenBeziehungen = lBew.getPflegekassenBeziehungen();

        // A null list means the relations are not loaded yet. They are loaded through
        // getDanConnection and read again, while an empty list counts as loaded.
        if (lPflegekassenBeziehungen == null) {
          lBew.loadPflegegassenBeziehungen(getDanConnection());
          lPflegekassenBeziehungen = lBew.getPflegekassenBeziehungen();
        }

        if (lPflegekassenBeziehungen != null && !lPflegekassenBeziehungen.isEmpty()) {
          // Keeps the relations that are current on iHeute. A single current relation is used as
          // it is. With several, a non-private one is preferred: a private and a statutory
          // relation give the statutory one, and two private ones give the first in the list.
          ArrayList<PflegekassenBeziehung> lBeziehungenAktuell = lPflegekassenBeziehungen.stream()
              .filter((lBez) -> lBez.isAktuell(iHeute)).collect(Collectors.toCollection(ArrayList::new));

          if (lBeziehungenAktuell.size() == 1) {
            lPflegekassenBeziehung = lBeziehungenAktuell.get(0);
          }
          else if (lBeziehungenAktuell.size() > 1) {
            Optional<PflegekassenBeziehung> lBezOpt = lBeziehungenAktuell.stream().filter((lBez) -> !lBez.getPrivatversichert()).findAny();

            if (lBezOpt.isPresent()) {
              lPflegekassenBeziehung = lBezOpt.get();
            }
            else {
              lPflegekassenBeziehung = lBeziehungenAktuell.get(0);
            }
          }
        }

        if (lPflegekassenBeziehung != null) {
          lSerienbriefModel.setValueAt(lPflegekassenBeziehung.getVersicherungsNr(), lRowNr, fVERSICHERTENNUMMER_PK);

          // The Pflegekasse is read after readFallsSpalteNull, and its name, suffix and address
          // fill the Pflegekasse columns.
          Pflegekasse lPflegekasse = lPflegekassenBeziehung.getPflegekasse().readFallsSpalteNull();
          lSerienbriefModel.setValueAt(lPflegekasse.getName(), lRowNr, fPFLEGEKASSE_NAME);
          lSerienbriefModel.setValueAt(lPflegekasse.getNamensZusatz(), lRowNr, fPFLEGEKASSE_NAMENSZUSATZ);
          lSerienbriefModel.setValueAt(lPflegekasse.getOrt(), lRowNr, fPFLEGEKASSE_ORT);
          lSerienbriefModel.setValueAt(lPflegekasse.getPostleitzahl(), lRowNr, fPFLEGEKASSE_POSTLEITZAHL);
          lSerienbriefModel.setValueAt(lPflegekasse.getStrasse(), lRowNr, fPFLEGEKASSE_STRASSE);
        }

        // Krankenkasse
        KrankenkassenBeziehung lKrankenkassenBeziehung = lBew.getKrankenkassenBeziehung();

        // Same lazy loading as for the Pflegekassen relations. The insurance number is written
        // only when the relation is current on iHeute.
        if (lKrankenkassenBeziehung == null) {
          lBew.loadKrankenkassenBeziehung(getDanConnection());
          lKrankenkassenBeziehung = lBew.getKrankenkassenBeziehung();
        }

        if (lKrankenkassenBeziehung != null && lKrankenkassenBeziehung.isAktuell(iHeute)) {
          lSerienbriefModel.setValueAt(lKrankenkassenBeziehung.getVersicherungsNr(), lRowNr, fVERSICHERTENNUMMER_KK);
        }

        // Aktenzeichen des Sozialamts
        SozialamtBeziehung lSozialamtBeziehung = lBew.getSozialamtBeziehung();
        // The Sozialamt relation is used as stored, without a load step, and only when it is
        // current on iHeute.
        if (lSozialamtBeziehung != null && lSozialamtBeziehung.isAktuell(iHeute)) {
          lSerienbriefModel.setValueAt(lSozialamtBeziehung.getAktenzeichen(), lRowNr, fAKTENZEICHEN);
        }

        ArrayList<ArztBeziehung> lArztBeziehungen = lBew.getAerzte();

        // When getAerzte is null, the doctors are loaded through loadArztBeziehungen and read
        // again.
        if (lArztBeziehungen == null) {
          lBew.loadArztBeziehungen();
          lArztBeziehungen = lBew.getAerzte();
        }

        Arzt lHausarzt = null;
        if (lArztBeziehungen != null) {
          // The first Hausarzt in list order is used. Its title is stored as a Titel object, or
          // null when there is none.
          for (ArztBeziehung lArztBez : lArztBeziehungen) {
            if (lArztBez.isHausarzt()) {
              lHausarzt = lArztBez.getArzt().readFallsSpalteNull();
              break;
            }
          }
          if (lHausarzt != null) {
            lSerienbriefModel.setValueAt(lHausarzt.getVorname(), lRowNr, fHAUSARZT_VORNAME);
            lSerienbriefModel.setValueAt(lHausarzt.getNachname(), lRowNr, fHAUSARZT_NACHNAME);

            Titel lTitel = null;
            if (lHausarzt.getTitel() != null) {
              lTitel = lHausarzt.getTitel().readFallsSpalteNull();
            }

            lSerienbriefModel.setValueAt(lTitel, lRowNr, fHAUSARZT_TITEL);
          }
        }

      }

      // For natural persons the title is resolved once and reused as the prefix of both combined
      // name columns.
      if (iPerson instanceof NatuerlichePerson) {
        NatuerlichePerson lNatPers = (NatuerlichePerson)iPerson;
        Titel lTitel = lNatPers.getTitel();
        if (lTitel != null) {
          lTitel = lNatPers.getTitel().readFallsSpalteNull();
        }
        lSerienbriefModel.setValueAt(lTitel, lRowNr, fTITEL);
        if (lNatPers instanceof Bezugsperson) {
          Bezugsperson lBezPers = (Bezugsperson)lNatPers;
          if (lBezPers.getBankverbindung() != null) {
            lSerienbriefModel.setValueAt(lBezPers.getBankverbindung().getName(), lRowNr, fBANK);
          }
          lSerienbriefModel.setValueAt(DanIBANField.formatIBAN(lBezPers.getBankIban()), lRowNr, fIBAN);
          lSerienbriefModel.setValueAt(lBezPers.getKontoinhaber(), lRowNr, fKONTOINHABER);
          lSerienbriefModel.setValueAt(lBezPers.getSepaMandatsReferenz(), lRowNr, fSEPA_MANDAT);
          if (lBezPers.getSepaMandatsDatum() != null) {
            lSerienbriefModel.setValueAt(lBezPers.getSepaMandatsDatum().toDateString(), lRowNr, fSEPA_DATUM);
          }
        }
        lSerienbriefModel.setValueAt(lNatPers.getVorname(), lRowNr, fVORNAME);
        // Title and a space, then the surname. With title "Dr." and surname "X", TitelName is "Dr.
        // X"; without a title it is just "X". TitelVornameName follows the same pattern with
        // getVornameNachname.
        StringBuilder lTitelName = new StringBuilder();
        lTitelName.append(lTitel != null ? lTitel + " " : "");
        lTitelName.append(lNatPers.getNachname());
        lSerienbriefModel.setValueAt(lTitelName, lRowNr, fTITEL_NAME);
        StringBuilder lTitelVornameName = new StringBuilder();
        lTitelVornameName.append(lTitel != null ? lTitel + " " : "");
        lTitelVornameName.append(lNatPers.getVornameNachname());
        lSerienbriefModel.setValueAt(lTitelVornameName, lRowNr, fTITEL_VORNAME_NAME);
      }
      else if (iPerson instanceof JuristischePerson) {
        JuristischePerson lJurPers = (JuristischePerson)iPerson;
        lSerienbriefModel.setValueAt(lJurPers.getName(), lRowNr, fTITEL_NAME);
        StringBuilder lTitelVornameName = new StringBuilder();
        lTitelVornameName.append(lJurPers.getName());
        lTitelVornameName.append(lJurPers.getNamensZusatz() != null ? "\n" + lJurPers.getNamensZusatz() : "");       
        lSerienbriefModel.setValueAt(lTitelVornameName, lRowNr, fTITEL_VORNAME_NAME);
        lSerienbriefModel.setValueAt(lJurPers.getNamensZusatz(), lRowNr, fVORNAME);
      }

      // A Bearbeiter is addressed at the Dienstherr's address. The Dienstherr is resolved through
      // Person.getPersonFuerSerienbrief and cast to Kostentraeger.
      if (iPerson instanceof Bearbeiter) {
        Bearbeiter lBearbeiter = (Bearbeiter)iPerson;
        Kostentraeger lDienstherr = (Kostentraeger)Person.getPersonFuerSerienbrief(lBearbeiter.getDienstherr());
        addAdresse(lSerienbriefModel, lDienstherr, lRowNr);
      }
      // beim Bewohner wurde die Adresse bereits oben eingetragen
      else if (!(iPerson instanceof Bewohner)) {
        // Residents already received their address above, so only other person types get it here.
        addAdresse(lSerienbriefModel, iPerson, lRowNr);
      }

      lSerienbriefModel.setValueAt(iPerson.getNachname(), lRowNr, fNAME);
      Anrede lAnrede = iPerson.getAnrede();
      if (lAnrede != null) {
        // When the attached Anrede lacks its Floskel or Briefanrede, the full Anrede is read by
        // its id before the three salutation columns are written.
        if (lAnrede.getFloskel() == null || lAnrede.getBriefAnrede() == null) {
          lAnrede = BusinessObjectUtil.getBusinessObject(iPerson.getAnrede().getId(), Anrede.class);
        }

        lSerienbriefModel.setValueAt(lAnrede.getFloskel(), lRowNr, fANREDE);
        lSerienbriefModel.setValueAt(lAnrede.getBezeichnung(), lRowNr, fANREDE_BEZEICHNUNG);
        lSerienbriefModel.setValueAt(lAnrede.getBriefAnrede(), lRowNr, fBRIEFANREDE);
      }
    }
    else {

      // With a recipient, the columns follow the recipient's type. Each of these methods adds the
      // KLIENT columns that hold the resident's data.
      if (iPerson2 instanceof Bezugsperson) {
        // iPerson ist der Bewohner und iPerson2 die Bezugsperson
        addModelDefColumnsBezugsperson();
      }
      else if (iPerson2 instanceof Kostentraeger) {
        addModelDefColumnsKostentraeger();
      }
      else if (iPerson2 instanceof Bearbeiter) {
          // A Bearbeiter recipient gets an extra Bearbeiter first-name column plus the cost-bearer
          // columns. The other Bearbeiter columns come from the base definition.
          iSerienbriefModelDef.addColumnDef(new DanRFlexibleColumnDef(fBEARBEITER_VORNAME, String.class));
          addModelDefColumnsKostentraeger();

      }
      else {
        addModelDefColumnsNatuerlichePerson();

        if (iPerson2 instanceof Arzt) {
          addModelDefColumnsArzt();
        }
      }


      lSerienbriefModel.setModelDef(iSerienbriefModelDef);
    
      // In this branch iPerson has to be a Bewohner, or the cast throws.
      Bewohner lBew = (Bewohner)iPerson;
      if (lBew.getAnrede() != null) {
        lSerienbriefModel.setValueAt(lBew.getAnrede().readFallsSpalteNull().getFloskel(), lRowNr, fKLIENT_ANREDE);
        lSerienbriefModel.setValueAt(lBew.getAnrede().readFallsSpalteNull().getBezeichnung(), lRowNr, fKLIENT_ANREDE_BEZEICHNUNG);
      }
      lSerienbriefModel.setValueAt(lBew.getNachname(), lRowNr, fKLIENT_NAME);
      lSerienbriefModel.setValueAt(lBew.getVorname(), lRowNr, fKLIENT_VORNAME);
      lSerienbriefModel.setValueAt(lBew.getFibuKontoNr(), lRowNr, fKLIENT_DEBITOREN_NR);

      if (lBew.getGeburtsdatum() != null) {
        lSerienbriefModel.setValueAt(lBew.getGeburtsdatum().toDateString(), lRowNr, fKLIENT_GEBURTSDATUM);
      }
      lSerienbriefModel.setValueAt(lBew.getGeburtsort(), lRowNr, fKLIENT_GEBURTSORT);

      lSerienbriefModel.setValueAt(lBew.getGeburtsname(), lRowNr, lSerienbriefModel.getModelDef().getColumnIndex(fKLIENT_GEBURTSNAME));
      lSerienbriefModel.setValueAt(lBew.getGeschlecht(), lRowNr, lSerienbriefModel.getModelDef().getColumnIndex(fKLIENT_GESCHLECHT));
      if (lBew.getKonfession() != null) {
        lSerienbriefModel.setValueAt(lBew.getKonfession().readFallsSpalteNull(), lRowNr, lSerienbriefModel.getModelDef().getColumnIndex(fKLIENT_KONFESSION));
      }
      lSerienbriefModel.setValueAt(lBew.getTelefonPrivat(), lRowNr, fKLIENT_TELEFON_PRIVAT);
      lSerienbriefModel.setValueAt(lBew.getHandyPrivat(), lRowNr, fKLIENT_MOBIL_PRIVAT);
      if (lBew.getNationalitaet() != null) {
         Staat lNationalitaet = lBew.getNationalitaet().readFallsSpalteNull();
         lSerienbriefModel.setValueAt(lNationalitaet.getKuerzel(), lRowNr, lSerienbriefModel.getModelDef().getColumnIndex(fKLIENT_NATIONALITAET_KUERZEL));
         lSerienbriefModel.setValueAt(lNationalitaet.getNationalitaet(), lRowNr, lSerienbriefModel.getModelDef().getColumnIndex(fKLIENT_NATIONALITAET));
      }
      // Outside the ambulant mode, the Wohngruppe and Wohnbereich of the resident's unit are
      // filled when present.
      if (!DanAmbulant.isActive()) {
        if (lBew.getWohneinheit() != null) {
          Wohngruppe lWohngruppe = lBew.getWohneinheit().getWohngruppe();
          if (lWohngruppe != null) {
            lSerienbriefModel.setValueAt(lWohngruppe.toString(), lRowNr, fKLIENT_WOHNGRUPPE);
          }
          Wohnbereich lWohnbereich = lBew.getWohneinheit().getGgfWohnbereich();
          if (lWohnbereich != null) {
            lSerienbriefModel.setValueAt(lWohnbereich.getBezeichnung(), lRowNr, fKLIENT_WOHNBEREICH);
          }
        }

      }
      // Letter to a Bearbeiter: the address and Anrede come from the Dienstherr, and the name
      // columns mix the Dienstherr's name with the Bearbeiter's own data.
      if (iPerson2 instanceof Bearbeiter) {
        Bearbeiter lBearbeiter = (Bearbeiter)iPerson2;
        Kostentraeger lDienstherr = (Kostentraeger)Person.getPersonFuerSerienbrief(lBearbeiter.getDienstherr());

        addAdresse(lSerienbriefModel, lDienstherr, lRowNr);

        // Anrede
        if (lDienstherr.getAnrede() != null) {
          lSerienbriefModel.setValueAt(lDienstherr.getAnrede().getFloskel(), lRowNr, fANREDE);
          lSerienbriefModel.setValueAt(lDienstherr.getAnrede().getBezeichnung(), lRowNr, fANREDE_BEZEICHNUNG);
        }

        // Titel, Vorname, Name
        StringBuilder lTitelVornameName = new StringBuilder();
        // Name and suffix are separated by a newline: name "A" with suffix "B" gives "A\nB", and
        // without a suffix only "A".
        lTitelVornameName.append(lDienstherr.getName());
        lTitelVornameName.append(lDienstherr.getNamensZusatz() != null
                                 ? "\n" + lDienstherr.getNamensZusatz() : "");       
        lSerienbriefModel.setValueAt(lTitelVornameName, lRowNr, fTITEL_VORNAME_NAME);
        lSerienbriefModel.setValueAt(lDienstherr.getNamensZusatz(), lRowNr, fVORNAME);

        if (lBearbeiter.getDienstherr().getAnrede() != null) {
          lSerienbriefModel.setValueAt(lDienstherr.getAnrede().getBriefAnrede(), lRowNr, fBRIEFANREDE);
        }

        // The Bearbeiter's own salutation goes into the Bearbeiter columns. Its Briefanrede is
        // written below after the Dienstherr's, so it replaces that value whenever the Bearbeiter
        // has an Anrede.
        if (lBearbeiter.getAnrede() != null) {
          lSerienbriefModel.setValueAt(lBearbeiter.getAnrede().getFloskel(), lRowNr, fBEARBEITER_ANREDE);
          lSerienbriefModel.setValueAt(lBearbeiter.getAnrede().getBezeichnung(), lRowNr, fBEARBEITER_ANREDE_BEZEICHNUNG);
        }

        lSerienbriefModel.setValueAt(lBearbeiter.getVorname(), lRowNr, fBEARBEITER_VORNAME);
        lSerienbriefModel.setValueAt(lBearbeiter.getNachname(), lRowNr, fBEARBEITER_NAME);

        if (lBearbeiter.getAnrede() != null) {
          lSerienbriefModel.setValueAt(iPerson2.getAnrede().getBriefAnrede(), lRowNr, fBRIEFANREDE);
        }

        // Title and a space, then the Bearbeiter's surname, following the same pattern as for
        // natural persons.
        StringBuilder lTitelName = new StringBuilder();
        lTitelName.append(lBearbeiter.getTitel() != null ? lBearbeiter.getTitel() + " " : "");
        lTitelName.append(lBearbeiter.getNachname());
        lSerienbriefModel.setValueAt(lTitelName, lRowNr, fTITEL_NAME);

        // Krankenkassen/Pflegekassen/Sozialamt:
        // Immer die jeweilige Versicherungsnr. oder Aktenzeichen eintragen!
        addVersicherungsnummerOderAktenzeichen(lSerienbriefModel, lRowNr);


        // Hier wird die Adresse eingetragen
        // wenn rechnung im Heim, dann Mandantadresse
        if (lBew.getRechnungVerbleibtImHeim() && !lBew.isBewerber()) {
          // When the invoice stays in the home and the resident is not an applicant, the KLIENT
          // address columns take the Mandant's address. Without Mandant address data they stay
          // empty.
          MandantAdresse lMandAdr = Application.getInstance().getDanConnection().getCurrentMandant().getAdressdaten();
          if (lMandAdr != null) {
            lSerienbriefModel.setValueAt(lMandAdr.getStrasse(), lRowNr, fKLIENT_STRASSE);
            lSerienbriefModel.setValueAt(lMandAdr.getPostleitzahl(), lRowNr, fKLIENT_POSTLEITZAHL);
            lSerienbriefModel.setValueAt(lMandAdr.getOrt(), lRowNr, fKLIENT_ORT);
          }
        }
        else {
          lSerienbriefModel.setValueAt(lBew.getStrasse(), lRowNr, fKLIENT_STRASSE);
          lSerienbriefModel.setValueAt(lBew.getPostleitzahl(), lRowNr, fKLIENT_POSTLEITZAHL);
          lSerienbriefModel.setValueAt(lBew.getOrt(), lRowNr, fKLIENT_ORT);
        }


        // The resident's care level goes into KlientPflegegrad, because the unprefixed columns
        // hold the recipient here.
        if (lBew.getAktuellePflegestufenhistorie() != null) {
          lSerienbriefModel.setValueAt(lBew.getAktuellePflegestufenhistorie().getPflegestufe().getBezeichnung(), lRowNr, fKLIENT_PFLEGEGRAD);
        }

        // Einzugsdatum bzw. Leistungsbeginn aus der aktuellen Aufnahmehistorie
        Aufnahmehistorie lAktuelleAufnahmehistorie = BasicBewohnerCache.getInstance().getBewohner(lBew).getAktuelleAufnahmehistorie();
        // Uses the current admission history of the cached resident. Its start goes into
        // Einzugsdatum or Leistungsbeginn depending on the ambulant mode.
        if (lAktuelleAufnahmehistorie != null) {
          lSerienbriefModel.setValueAt(lAktuelleAufnahmehistorie.getGueltigVon().toDateString(), lRowNr,
                                       (!DanAmbulant.isProgramOrAppServerActive() ? fKLIENT_EINZUGSDATUM : fKLIENT_LEISTUNGSBEGINN));
        }
      }
      else {
        // The invoice-format flag comes from the resident's relation to the recipient. The
        // Betreuer relation is checked before the relative relation, and the flag stays false when
        // neither exists.
        Boolean lRechFormat = false;
        BetreuerBeziehung lBeziehungBetreuer = BetreuerBeziehung.getBetreuerBeziehung(lBew, iPerson2.getId());
        AngehoerigenBeziehung lBeziehungAngehoeriger = AngehoerigenBeziehung.getAngehoerigenBeziehung(lBew, iPerson2.getId());

        // Rechnungsformat
        if (lBeziehungBetreuer != null) {
          lRechFormat = lBeziehungBetreuer.isRechnungsFormat();
        }
        else if (lBeziehungAngehoeriger != null) {
          lRechFormat = lBeziehungAngehoeriger.isRechnungsFormat();
        }

        // The recipient's address, surname and Anrede fill the unprefixed columns.
        addAdresse(lSerienbriefModel, iPerson2, lRowNr);

        lSerienbriefModel.setValueAt(iPerson2.getNachname(), lRowNr, fNAME);
        if (iPerson2.getAnrede() != null) {
          lSerienbriefModel.setValueAt(iPerson2.getAnrede().getFloskel(), lRowNr, fANREDE);
          lSerienbriefModel.setValueAt(iPerson2.getAnrede().getBezeichnung(), lRowNr, fANREDE_BEZEICHNUNG);
        }


        // In invoice format the Anrede column receives the resident's Floskel, or null when the
        // resident has none, replacing the recipient's value written above.
        if (lRechFormat) {
          if (lBew.getAnrede() != null) {
            lSerienbriefModel.setValueAt(lBew.getAnrede().getFloskel(), lRowNr, fANREDE);
          }
          else {
            lSerienbriefModel.setValueAt(null, lRowNr, fANREDE);
          }
        }

        if (iPerson2 instanceof NatuerlichePerson) {
          NatuerlichePerson lNatPers = (NatuerlichePerson)iPerson2;

          lSerienbriefModel.setValueAt(lNatPers.getTitel(), lRowNr, fTITEL);

          StringBuilder lTitelVornameName = new StringBuilder();
          lTitelVornameName.append(lNatPers.getTitel() != null ? lNatPers.getTitel() + " " : "");
          lTitelVornameName.append(lNatPers.getVornameNachname());
          lSerienbriefModel.setValueAt(lTitelVornameName, lRowNr, fTITEL_VORNAME_NAME);

          // Invoice format addresses the resident in care of the recipient. Resident "A B" and
          // recipient "Dr. C D" give "A B\nc/o Dr. C D", which replaces the plain recipient name.
          if (lRechFormat) {
            lTitelVornameName = new StringBuilder();
            lTitelVornameName.append(lBew.getTitel() != null ? lBew.getTitel().readFallsSpalteNull() + " " : "");
            lTitelVornameName.append(lBew.getVornameNachname());
            lTitelVornameName.append("\nc/o ");
            lTitelVornameName.append(lNatPers.getTitel() != null ? lNatPers.getTitel() + " " : "");
            lTitelVornameName.append(lNatPers.getVornameNachname());
            lSerienbriefModel.setValueAt(lTitelVornameName, lRowNr, fTITEL_VORNAME_NAME);
          }

          lSerienbriefModel.setValueAt(lNatPers.getVorname(), lRowNr, fVORNAME);
          StringBuilder lTitelName = new StringBuilder();
          lTitelName.append(lNatPers.getTitel() != null ? lNatPers.getTitel() + " " : "");
          lTitelName.append(lNatPers.getNachname());
          lSerienbriefModel.setValueAt(lTitelName, lRowNr, fTITEL_NAME);

          // The Briefanrede is read from iPerson2, which is the same object as lNatPers.
          if (lNatPers.getAnrede() != null) {
            lSerienbriefModel.setValueAt(iPerson2.getAnrede().getBriefAnrede(), lRowNr, fBRIEFANREDE);
          }

          // Fax numbers are written only when they are not null.
          if (lNatPers.getFaxDienstlich() != null) {
            lSerienbriefModel.setValueAt(lNatPers.getFaxDienstlich(), lRowNr, fARZT_FAX_DIENST);
          }
          if (lNatPers.getFaxPrivat() != null) {
            lSerienbriefModel.setValueAt(lNatPers.getFaxPrivat(), lRowNr, fARZT_FAX_PRIVAT);
          }


          // Same lazy load and current-day check for the Krankenkassen relation as in the resident
          // branch.
          KrankenkassenBeziehung lKrankenkassenBeziehung = lBew.getKrankenkassenBeziehung();

          if (lKrankenkassenBeziehung == null) {
            lBew.loadKrankenkassenBeziehung(getDanConnection());
            lKrankenkassenBeziehung = lBew.getKrankenkassenBeziehung();
          }

          if (lKrankenkassenBeziehung != null && lKrankenkassenBeziehung.isAktuell(iHeute)) {
            lSerienbriefModel.setValueAt(lKrankenkassenBeziehung.getVersicherungsNr(), lRowNr, fVERSICHERTENNUMMER_KK);
          }

          // Einzugsdatum bzw. Leistungsbeginn aus der aktuellen Aufnahmehistorie
          Aufnahmehistorie lAktuelleAufnahmehistorie = BasicBewohnerCache.getInstance().getBewohner(lBew).getAktuelleAufnahmehistorie();
          if (lAktuelleAufnahmehistorie != null) {
            lSerienbriefModel.setValueAt(lAktuelleAufnahmehistorie.getGueltigVon().toDateString(), lRowNr,
                                         (!DanAmbulant.isProgramOrAppServerActive() ? fKLIENT_EINZUGSDATUM : fKLIENT_LEISTUNGSBEGINN));
          }

        }
        else if (iPerson2 instanceof JuristischePerson) {
          // Juristic recipient: the suffix goes into Vorname, the name into TitelName, and the
          // resident's address and care level follow the same logic as for Bearbeiter recipients.
          JuristischePerson lJurPers = (JuristischePerson)iPerson2;
          lSerienbriefModel.setValueAt(lJurPers.getNamensZusatz(), lRowNr, fVORNAME);
          lSerienbriefModel.setValueAt(lJurPers.getName(), lRowNr, fTITEL_NAME);

          StringBuilder lTitelVornameName = new StringBuilder();
          lTitelVornameName.append(lJurPers.getName());
          lTitelVornameName.append(lJurPers.getNamensZusatz() != null ? "\n" + lJurPers.getNamensZusatz() : "");       
          lSerienbriefModel.setValueAt(lTitelVornameName, lRowNr, fTITEL_VORNAME_NAME);

          // Krankenkassen/Pflegekassen/Sozialamt:
          // Immer die jeweilige Versicherungsnr. oder Aktenzeichen eintragen!
          addVersicherungsnummerOderAktenzeichen(lSerienbriefModel, lRowNr);

          // Hier wird die Adresse eingetragen
          // wenn rechnung im Heim, dann Mandantadresse
          if (lBew.getRechnungVerbleibtImHeim() && !lBew.isBewerber()) {
            MandantAdresse lMandAdr = Application.getInstance().getDanConnection().getCurrentMandant().getAdressdaten();
            if (lMandAdr != null) {
              lSerienbriefModel.setValueAt(lMandAdr.getStrasse(), lRowNr, fKLIENT_STRASSE);
              lSerienbriefModel.setValueAt(lMandAdr.getPostleitzahl(), lRowNr, fKLIENT_POSTLEITZAHL);
              lSerienbriefModel.setValueAt(lMandAdr.getOrt(), lRowNr, fKLIENT_ORT);
            }
          }
          else {
            lSerienbriefModel.setValueAt(lBew.getStrasse(), lRowNr, fKLIENT_STRASSE);
            lSerienbriefModel.setValueAt(lBew.getPostleitzahl(), lRowNr, fKLIENT_POSTLEITZAHL);
            lSerienbriefModel.setValueAt(lBew.getOrt(), lRowNr, fKLIENT_ORT);
          }

          if (lBew.getAktuellePflegestufenhistorie() != null) {
            lSerienbriefModel.setValueAt(lBew.getAktuellePflegestufenhistorie().getPflegestufe().getBezeichnung(), lRowNr, fKLIENT_PFLEGEGRAD);
          }

          // Einzugsdatum bzw. Leistungsbeginn aus der aktuellen Aufnahmehistorie
          Aufnahmehistorie lAktuelleAufnahmehistorie = BasicBewohnerCache.getInstance().getBewohner(lBew).getAktuelleAufnahmehistorie();
          if (lAktuelleAufnahmehistorie != null) {
            lSerienbriefModel.setValueAt(lAktuelleAufnahmehistorie.getGueltigVon().toDateString(), lRowNr,
                                         (!DanAmbulant.isProgramOrAppServerActive() ? fKLIENT_EINZUGSDATUM : fKLIENT_LEISTUNGSBEGINN));
          }
        }

        // For a Bezugsperson the bank data come from the relation: the relative relation with bank
        // data is tried first, and the Betreuer relation only when none is found.
        if (iPerson2 instanceof Bezugsperson) {
          AngehoerigenBeziehung lAngehBez = AngehoerigenBeziehung.getAngehoerigenBeziehungMitBank(iPerson.getId(), iPerson2.getId());

          if (lAngehBez != null) {
            if (lAngehBez.getBank() != null) {
              lSerienbriefModel.setValueAt(lAngehBez.getBank().getName(), lRowNr, fBANK);
            }
            lSerienbriefModel.setValueAt(DanIBANField.formatIBAN(lAngehBez.getBankIban()), lRowNr, fIBAN);
            lSerienbriefModel.setValueAt(lAngehBez.getKontoinhaber(), lRowNr, fKONTOINHABER);
            lSerienbriefModel.setValueAt(lAngehBez.getSepaMandatsReferenz(), lRowNr, fSEPA_MANDAT);
            if (lAngehBez.getSepaMandatsDatum() != null) {
              lSerienbriefModel.setValueAt(lAngehBez.getSepaMandatsDatum().toDateString(), lRowNr, fSEPA_DATUM);
            }
          }
          else {
            BetreuerBeziehung lBetreuerBez = BetreuerBeziehung.getBetreuerBeziehungMitBank(iPerson.getId(), iPerson2.getId());
            if (lBetreuerBez != null) {
              if (lBetreuerBez.getBank() != null) {
                lSerienbriefModel.setValueAt(lBetreuerBez.getBank().getName(), lRowNr, fBANK);
              }
              lSerienbriefModel.setValueAt(DanIBANField.formatIBAN(lBetreuerBez.getBankIban()), lRowNr, fIBAN);
              lSerienbriefModel.setValueAt(lBetreuerBez.getKontoinhaber(), lRowNr, fKONTOINHABER);
              lSerienbriefModel.setValueAt(lBetreuerBez.getSepaMandatsReferenz(), lRowNr, fSEPA_MANDAT);
              if (lBetreuerBez.getSepaMandatsDatum() != null) {
                lSerienbriefModel.setValueAt(lBetreuerBez.getSepaMandatsDatum().toDateString(), lRowNr, fSEPA_DATUM);
              }
            }
          }
        }

        // Rechnungsdaten einbauen
        if (!DanUtil.isEmpty(iRechnungenList)) {
          // Invoice columns and values are added only in this branch and only when the handler
          // holds invoices.
          addModelDefColumnsRechnung();
          addRechnungData(lSerienbriefModel, lRowNr);
        }

      }
    }

    // Runs for every case. retrieveDebitorenNr returns null when none of its cases applies.
    lSerienbriefModel.setValueAt(retrieveDebitorenNr(), lRowNr, fDEBITOREN_NR);

    // User and Mandant data go last, into the columns that createSerienbriefModelDefBase added.
    addUserAndMandantData(lSerienbriefModel, lRowNr);

    return lSerienbriefModel;
  }


  /**
   * Falls back to the application-wide connection when no controller is set.
   */
  private DanConnection getDanConnection() {
    if (iController == null) {
      return Application.getInstance().getDanConnection();
    }
    else {
      return iController.getDanConnection();
    }
  }


  /**
   * Builds the period, the total and the invoice numbers from all invoices. The caller checks that
   * the list is not empty, so the min and max below have a value.
   */
  private void addRechnungData(DanRFlexibleModel lSerienbriefModel, int lRowNr) throws Exception {
    // Earliest GueltigVon and latest GueltigBis across all invoices, compared with
    // DanUtil.comparingDanDate.
    DanDate lVon = iRechnungenList.stream().map(Rechnung::getGueltigVon).min(DanUtil.comparingDanDate(Function.identity(), true)).get();
    DanDate lBis = iRechnungenList.stream().map(Rechnung::getGueltigBis).max(DanUtil.comparingDanDate(Function.identity(), true)).get();
    // One month name with its year when start and end fall in the same month. Otherwise the text
    // is "start - end", each part as a month name with its year.
    String lZeitraum = DanDateUtil.getMonatsnamenJahrString(lVon);
    if (!DanDate.isGleicherMonat(lVon, lBis)) {
      lZeitraum += " - " + DanDateUtil.getMonatsnamenJahrString(lBis);
    }
    lSerienbriefModel.setValueAt(lZeitraum, lRowNr, fRECHNUNGSZEITRAUM);
    // Adds up all invoice totals, starting from a zero Money amount.
    lSerienbriefModel.setValueAt(
        iRechnungenList.stream().map(Rechnung::getGesamtSumme).reduce(Money.createMoneyMitBetragNull(), (pMoney1, pMoney2) -> pMoney1.add(pMoney2)),
        lRowNr, fRECHNUNGSSUMME);
    // Invoice numbers are turned into strings, sorted with DanUtil.comparingString and joined with
    // ", ".
    String lRechnNr =
        iRechnungenList.stream().map(pRechnung -> pRechnung.getNummer().toString()).sorted(DanUtil.comparingString(Function.identity(), true))
            .collect(Collectors.joining(", "));
    lSerienbriefModel.setValueAt(lRechnNr, lRowNr, fRECHNUNGSNUMMER);
  }


  /**
   * Writes street, country code, postcode, town and e-mail of the given person into the unprefixed
   * address columns. The country stays empty when the person has none.
   */
  protected void addAdresse(DanRFlexibleModel pSerienbriefModel, Person pPerson, int lRowNr) throws Exception {
    pSerienbriefModel.setValueAt(pPerson.getStrasse(), lRowNr, fSTRASSE);
    if (pPerson.getLand() != null) {
      pSerienbriefModel.setValueAt(pPerson.getLand().readFallsSpalteNull().getKuerzel(), lRowNr, fLAND);
    }
    pSerienbriefModel.setValueAt(pPerson.getPostleitzahl(), lRowNr, fPOSTLEITZAHL);
    pSerienbriefModel.setValueAt(pPerson.getOrt(), lRowNr, fORT);
    pSerienbriefModel.setValueAt(pPerson.getEmail(), lRowNr, fEMAIL);
  }
  
  
  /**
   * Fills the user and Mandant columns from the logged-in user. This runs for every kind of
   * letter.
   */
  protected void addUserAndMandantData(DanRFlexibleModel lSerienbriefModel, int lRowNr) throws Exception {
    // User
    User lCurrentUser = Application.getInstance().getCurrentUser();
    if (lCurrentUser.getAnrede() != null) {
      lSerienbriefModel.setValueAt(lCurrentUser.getAnrede().getBezeichnung(), lRowNr, fBENUTZER_ANREDE);
    }
    lSerienbriefModel.setValueAt(lCurrentUser.getVorname(), lRowNr, fBENUTZER_VORNAME);
    lSerienbriefModel.setValueAt(lCurrentUser.getNachname(), lRowNr, fBENUTZER_NAME);
    lSerienbriefModel.setValueAt(lCurrentUser.getHandzeichen(), lRowNr, fBENUTZER_HANDZEICHEN);
    lSerienbriefModel.setValueAt(lCurrentUser.getEmail(), lRowNr, fBENUTZER_EMAIL);
    if (lCurrentUser.getTitel() != null) {
      lSerienbriefModel.setValueAt(lCurrentUser.getTitel().readFallsSpalteNull().getBezeichnung(), lRowNr, fBENUTZER_TITEL);
    }
    lSerienbriefModel.setValueAt(lCurrentUser.getTelefonDienstlich(), lRowNr, fBENUTZER_TELEFON);
    lSerienbriefModel.setValueAt(lCurrentUser.getHandyDienstlich(), lRowNr, fBENUTZER_MOBIL);
    lSerienbriefModel.setValueAt(lCurrentUser.getFaxDienstlich(), lRowNr, fBENUTZER_TELEFAX);
    
    // The user is matched to a Mitarbeiter by Handzeichen. Without a match, or without a current
    // work relation that has a function, the function column stays empty.
    Mitarbeiter lMitarbeiter = Mitarbeiter.getMitarbeiter(lCurrentUser.getHandzeichen(), getDanConnection());
    // Qualifikation/Funktion
    if (lMitarbeiter != null) {
      ArbeitsBeziehung lArbeitsBezh = ArbeitsBeziehung.getAktuelleArbeitsbeziehungMitQualifikation(lMitarbeiter, getDanConnection());
      if (lArbeitsBezh != null && lArbeitsBezh.getFunktion() != null) {
        Beruf lBeruf = lArbeitsBezh.getFunktion().readFallsSpalteNull(getDanConnection());
        if (lBeruf != null) {
          lSerienbriefModel.setValueAt(lBeruf.getBezeichnung(), lRowNr, fBENUTZER_FUNKTION);
        }
      }
    }
    
    // Mandant
    MandantAdresse lMandAdresse = lCurrentUser.getCurrentMandant().getAdressdaten();
    if (lMandAdresse != null) {
      lSerienbriefModel.setValueAt(lMandAdresse.getVornameNachname(), lRowNr, fMANDANT_NAME);
      lSerienbriefModel.setValueAt(lMandAdresse.getNamensZusatz(), lRowNr, fMANDANT_NAMENSZUSATZ);
      DanUtil.DanPair<String, String> lStrasseUndHausnummer = lMandAdresse.getStrasseUndHausnummer();
      if (lStrasseUndHausnummer != null) {
        // Street and house number are joined with a space and trimmed, so "Street" and "" give
        // "Street".
        lSerienbriefModel.setValueAt((lStrasseUndHausnummer.i + " " + lStrasseUndHausnummer.ii).trim(), lRowNr, fMANDANT_STRASSE);
      }
      Staat lLand = lMandAdresse.getLand();
      if (lLand != null) {
        lSerienbriefModel.setValueAt(lLand.getKuerzel(), lRowNr, fMANDANT_LAND);
      }
      lSerienbriefModel.setValueAt(lMandAdresse.getPostleitzahl(), lRowNr, fMANDANT_PLZ);
      lSerienbriefModel.setValueAt(lMandAdresse.getOrt(), lRowNr, fMANDANT_ORT);
      lSerienbriefModel.setValueAt(lMandAdresse.getEmail(), lRowNr, fMANDANT_EMAIL);
      lSerienbriefModel.setValueAt(lMandAdresse.getTelefonnummerZentrale(), lRowNr, fMANDANT_TELEFON);
      lSerienbriefModel.setValueAt(lMandAdresse.getFaxNrZentrale(), lRowNr, fMANDANT_FAX);
      lSerienbriefModel.setValueAt(lMandAdresse.getHomepage(), lRowNr, fMANDANT_WWW);
      lSerienbriefModel.setValueAt(lMandAdresse.getSteuerNr(), lRowNr, fMANDANT_STEUERNR);
      lSerienbriefModel.setValueAt(lMandAdresse.getUmsatzsteuerIDNr(), lRowNr, fMANDANT_UMSATZSTEUERIDNR);

      // The IK numbers are filled under the same stationary condition that
      // addModelDefColumnsUserAndMandant uses to define them.
      if (!DanAmbulant.isProgramOrAppServerActive()) {
        lSerienbriefModel.setValueAt(lMandAdresse.getInstitutionsKennzeichenKrankenkasse(), lRowNr, fMANDANT_IKNUMMER);
        lSerienbriefModel.setValueAt(lMandAdresse.getHilfsmittelIKNr(), lRowNr, fMANDANT_IKNUMMERHILFSMITTEL);
      }
    }
  }

  
  /**
   * Writes only the number that matches the type of iKostBez, mirroring the column choice in
   * addModelDefColumnsKostentraeger. Nothing is written when iKostBez is null.
   */
  private void addVersicherungsnummerOderAktenzeichen(DanRFlexibleModel lSerienbriefModel, int lRowNr) throws Exception {

    if (iKostBez instanceof KrankenkassenBeziehung) {
      lSerienbriefModel.setValueAt(((KrankenkassenBeziehung)iKostBez).getVersicherungsNr(), lRowNr, fVERSICHERTENNUMMER_KK);
    }
    else if (iKostBez instanceof PflegekassenBeziehung) {
      lSerienbriefModel.setValueAt(((PflegekassenBeziehung)iKostBez).getVersicherungsNr(), lRowNr, fVERSICHERTENNUMMER_PK);
    }
    else if (iKostBez instanceof SozialamtBeziehung) {
      // Aktenzeichen des Sozialamts
      lSerienbriefModel.setValueAt(((SozialamtBeziehung)iKostBez).getAktenzeichen(), lRowNr, fAKTENZEICHEN);
    }
    
  }


  /**
   * Chooses the FiBu number for the letter. For a Bezugsperson recipient, or when a cost-bearer
   * relation exists, it asks RechnungHeaderRModel.getFibuNrForEmpfaenger through a
   * SerienbriefHeaderDataHandler. Without a recipient it takes the account number of a
   * Kostentraeger or natural person; otherwise it returns null.
   */
  private Long retrieveDebitorenNr() throws Exception {
    Bewohner lBewohner = null;

    if (iPerson != null) {
      if (iPerson2 != null) {
        lBewohner = (Bewohner)iPerson;
        if (iPerson2 instanceof Bezugsperson) {
          Bezugsperson lBezPers = (Bezugsperson)iPerson2;
          return RechnungHeaderRModel.getFibuNrForEmpfaenger(new SerienbriefHeaderDataHandler(lBezPers), lBewohner, null);
        }
        else if (iKostBez != null) {
          Kostentraeger lKostentraeger = iKostBez.getKostentraeger();
          return RechnungHeaderRModel.getFibuNrForEmpfaenger(new SerienbriefHeaderDataHandler(lKostentraeger, iKostBez), lBewohner, iKostBez);
        }
      }
      else {
        if (iPerson instanceof Kostentraeger) {
          return ((Kostentraeger)iPerson).getFibuKontoNr();
        }
        else if (iPerson instanceof NatuerlichePerson) {
          return ((NatuerlichePerson)iPerson).getFibuKontoNr();
        }
      }
    }
    return null;
  }

  /**
   * Erstellt die Basis-Modelldefinition des Serienbriefs mit den
   * Adress-, Benutzer- und Mandantenspalten
   * 
   * @return die erstellte Modelldefinition
   */
  protected DanRModelDef createSerienbriefModelDefBase() {
    // Each call starts a new definition named "SERIENBRIEF" and stores it in the shared field, so
    // earlier columns are dropped.
    iSerienbriefModelDef = new DanRFlexibleModelDef("SERIENBRIEF", false);
    iSerienbriefModelDef.addColumnDef(new DanRFlexibleColumnDef(fANREDE, String.class));
    iSerienbriefModelDef.addColumnDef(new DanRFlexibleColumnDef(fANREDE_BEZEICHNUNG, String.class));
    iSerienbriefModelDef.addColumnDef(new DanRFlexibleColumnDef(fBRIEFANREDE, String.class));
    iSerienbriefModelDef.addColumnDef(new DanRFlexibleColumnDef(fTITEL, String.class));
    iSerienbriefModelDef.addColumnDef(new DanRFlexibleColumnDef(fVORNAME, String.class));
    iSerienbriefModelDef.addColumnDef(new DanRFlexibleColumnDef(fNAME, String.class));
    iSerienbriefModelDef.addColumnDef(new DanRFlexibleColumnDef(fTITEL_NAME, String.class));
    iSerienbriefModelDef.addColumnDef(new DanRFlexibleColumnDef(fTITEL_VORNAME_NAME, String.class));
    iSerienbriefModelDef.addColumnDef(new DanRFlexibleColumnDef(fDEBITOREN_NR, Long.class));
    iSerienbriefModelDef.addColumnDef(new DanRFlexibleColumnDef(fSTRASSE, String.class));
    iSerienbriefModelDef.addColumnDef(new DanRFlexibleColumnDef(fLAND, String.class));
    iSerienbriefModelDef.addColumnDef(new DanRFlexibleColumnDef(fPOSTLEITZAHL, String.class));
    iSerienbriefModelDef.addColumnDef(new DanRFlexibleColumnDef(fORT, String.class));
    iSerienbriefModelDef.addColumnDef(new DanRFlexibleColumnDef(fEMAIL, String.class));

    // Room and Bearbeiter columns belong to the base for every case. Values that do not apply stay
    // empty.
    iSerienbriefModelDef.addColumnDef(new DanRFlexibleColumnDef(fKLIENT_ZIMMER, String.class));
    iSerienbriefModelDef.addColumnDef(new DanRFlexibleColumnDef(fKLIENT_ZIMMER_NR, String.class));
    iSerienbriefModelDef.addColumnDef(new DanRFlexibleColumnDef(fKLIENT_WOHNBEREICH, String.class));
    iSerienbriefModelDef.addColumnDef(new DanRFlexibleColumnDef(fKLIENT_WOHNGRUPPE, String.class));
    iSerienbriefModelDef.addColumnDef(new DanRFlexibleColumnDef(fKLIENT_POSTFACH, Long.class));

    iSerienbriefModelDef.addColumnDef(new DanRFlexibleColumnDef(fBEARBEITER_ANREDE, String.class));
    iSerienbriefModelDef.addColumnDef(new DanRFlexibleColumnDef(fBEARBEITER_ANREDE_BEZEICHNUNG, String.class));
    iSerienbriefModelDef.addColumnDef(new DanRFlexibleColumnDef(fBEARBEITER_NAME, String.class));

    addModelDefColumnsUserAndMandant();

    return iSerienbriefModelDef;
  }
  

  /**
   * Builds the definition for invoices sent by e-mail without any data: base, Bezugsperson and
   * invoice columns. The result also stays in iSerienbriefModelDef.
   */
  public DanRModelDef createSerienbriefModelDefFuerRechnungenPerEMail() {
    createSerienbriefModelDefBase();
    addModelDefColumnsBezugsperson();
    addModelDefColumnsRechnung();

    return iSerienbriefModelDef;
  }


  private void addModelDefColumnsRechnung() {
    iSerienbriefModelDef.addColumnDef(new DanRFlexibleColumnDef(fRECHNUNGSZEITRAUM, String.class));
    iSerienbriefModelDef.addColumnDef(new DanRFlexibleColumnDef(fRECHNUNGSSUMME, String.class));
    iSerienbriefModelDef.addColumnDef(new DanRFlexibleColumnDef(fRECHNUNGSNUMMER, String.class));
  }


  /**
   * Columns for a letter addressed directly to the resident. Part of them depends on the ambulant
   * mode, and createSerienbriefModel fills them under the same conditions.
   */
  private void addModelDefColumnsPersDaten() {
    iSerienbriefModelDef.addColumnDef(new DanRFlexibleColumnDef(fKLIENT_GEBURTSDATUM, String.class));
    iSerienbriefModelDef.addColumnDef(new DanRFlexibleColumnDef(fKLIENT_GEBURTSORT, String.class));

    // Betreuerdaten
    iSerienbriefModelDef.addColumnDef(new DanRFlexibleColumnDef(fBETREUER_ANREDE, String.class));
    iSerienbriefModelDef.addColumnDef(new DanRFlexibleColumnDef(fBETREUER_ANREDE_BEZEICHNUNG, String.class));
    iSerienbriefModelDef.addColumnDef(new DanRFlexibleColumnDef(fBETREUER_TITEL, String.class));
    iSerienbriefModelDef.addColumnDef(new DanRFlexibleColumnDef(fBETREUER_DEBITOREN_NR, Long.class));
    iSerienbriefModelDef.addColumnDef(new DanRFlexibleColumnDef(fBETREUER_NACHNAME, String.class));
    iSerienbriefModelDef.addColumnDef(new DanRFlexibleColumnDef(fBETREUER_VORNAME, String.class));
    iSerienbriefModelDef.addColumnDef(new DanRFlexibleColumnDef(fBETREUER_STRASSE, String.class));
    iSerienbriefModelDef.addColumnDef(new DanRFlexibleColumnDef(fBETREUER_LAND, String.class));
    iSerienbriefModelDef.addColumnDef(new DanRFlexibleColumnDef(fBETREUER_POSTLEITZAHL, Long.class));
    iSerienbriefModelDef.addColumnDef(new DanRFlexibleColumnDef(fBETREUER_ORT, String.class));
    iSerienbriefModelDef.addColumnDef(new DanRFlexibleColumnDef(fBETREUER_BRIEFANREDE, String.class));

    iSerienbriefModelDef.addColumnDef(new DanRFlexibleColumnDef(fBANK, String.class));
    iSerienbriefModelDef.addColumnDef(new DanRFlexibleColumnDef(fIBAN, Long.class));
    iSerienbriefModelDef.addColumnDef(new DanRFlexibleColumnDef(fKONTOINHABER, String.class));
    iSerienbriefModelDef.addColumnDef(new DanRFlexibleColumnDef(fSEPA_MANDAT, String.class));
    iSerienbriefModelDef.addColumnDef(new DanRFlexibleColumnDef(fSEPA_DATUM, String.class));

    iSerienbriefModelDef.addColumnDef(new DanRFlexibleColumnDef(fVERSICHERTENNUMMER_PK, Long.class));
    iSerienbriefModelDef.addColumnDef(new DanRFlexibleColumnDef(fVERSICHERTENNUMMER_KK, Long.class));
    iSerienbriefModelDef.addColumnDef(new DanRFlexibleColumnDef(fAKTENZEICHEN, Long.class));

    iSerienbriefModelDef.addColumnDef(new DanRFlexibleColumnDef(fPFLEGEGRAD, String.class));

    iSerienbriefModelDef.addColumnDef(new DanRFlexibleColumnDef(fKLIENT_GEBURTSNAME, String.class));
    iSerienbriefModelDef.addColumnDef(new DanRFlexibleColumnDef(fKLIENT_GESCHLECHT, String.class));
    iSerienbriefModelDef.addColumnDef(new DanRFlexibleColumnDef(fKLIENT_KONFESSION, String.class));

    iSerienbriefModelDef.addColumnDef(new DanRFlexibleColumnDef(fKLIENT_TELEFON_PRIVAT, String.class));
    iSerienbriefModelDef.addColumnDef(new DanRFlexibleColumnDef(fKLIENT_MOBIL_PRIVAT, String.class));
    if (!DanAmbulant.isProgramOrAppServerActive()) {
      iSerienbriefModelDef.addColumnDef(new DanRFlexibleColumnDef(fPFLEGEART, String.class));
      iSerienbriefModelDef.addColumnDef(new DanRFlexibleColumnDef(fKLIENT_ZIMMER_EZDZ, String.class));
      iSerienbriefModelDef.addColumnDef(new DanRFlexibleColumnDef(fKLIENT_ZIMMER_WOHNFLAECHE, String.class));
      iSerienbriefModelDef.addColumnDef(new DanRFlexibleColumnDef(fVORHERIGE_STRASSE, String.class));
      iSerienbriefModelDef.addColumnDef(new DanRFlexibleColumnDef(fVORHERIGES_LAND, String.class));
      iSerienbriefModelDef.addColumnDef(new DanRFlexibleColumnDef(fVORHERIGE_POSTLEITZAHL, String.class));
      iSerienbriefModelDef.addColumnDef(new DanRFlexibleColumnDef(fVORHERIGER_ORT, String.class));
      iSerienbriefModelDef.addColumnDef(new DanRFlexibleColumnDef(fEINZUGSDATUM, String.class));
      iSerienbriefModelDef.addColumnDef(new DanRFlexibleColumnDef(fAUFNAHME_KURZZEIT, String.class));
      iSerienbriefModelDef.addColumnDef(new DanRFlexibleColumnDef(fENTLASSUNG_KURZZEIT, String.class));

      // Bevollmächtigte
      iSerienbriefModelDef.addColumnDef(new DanRFlexibleColumnDef(fBEVOLLMAECHTIGTER_VORNAME, String.class));
      iSerienbriefModelDef.addColumnDef(new DanRFlexibleColumnDef(fBEVOLLMAECHTIGTER_NAME, String.class));
      iSerienbriefModelDef.addColumnDef(new DanRFlexibleColumnDef(fBEVOLLMAECHTIGTER_STRASSE, String.class));
      iSerienbriefModelDef.addColumnDef(new DanRFlexibleColumnDef(fBEVOLLMAECHTIGTER_LAND, String.class));
      iSerienbriefModelDef.addColumnDef(new DanRFlexibleColumnDef(fBEVOLLMAECHTIGTER_POSTLEITZAHL, String.class));
      iSerienbriefModelDef.addColumnDef(new DanRFlexibleColumnDef(fBEVOLLMAECHTIGTER_ORT, String.class));
      iSerienbriefModelDef.addColumnDef(new DanRFlexibleColumnDef(fBEVOLLMAECHTIGTER_VERWANDTSCHAFTSGRAD, String.class));
      iSerienbriefModelDef.addColumnDef(new DanRFlexibleColumnDef(fBEVOLLMAECHTIGTER_TELEFON_PRIVAT, String.class));
      iSerienbriefModelDef.addColumnDef(new DanRFlexibleColumnDef(fBEVOLLMAECHTIGTER_TELEFON_DIENSTLICH, String.class));
      iSerienbriefModelDef.addColumnDef(new DanRFlexibleColumnDef(fBEVOLLMAECHTIGTER_MOBIL_PRIVAT, String.class));
      iSerienbriefModelDef.addColumnDef(new DanRFlexibleColumnDef(fBEVOLLMAECHTIGTER_MOBIL_DIENSTLICH, String.class));

    }
    else {
      iSerienbriefModelDef.addColumnDef(new DanRFlexibleColumnDef(fLEISTUNGSBEGINN, String.class));
    }

    iSerienbriefModelDef.addColumnDef(new DanRFlexibleColumnDef(fKLIENT_NATIONALITAET_KUERZEL, String.class));
    iSerienbriefModelDef.addColumnDef(new DanRFlexibleColumnDef(fKLIENT_NATIONALITAET, String.class));

    iSerienbriefModelDef.addColumnDef(new DanRFlexibleColumnDef(fKLIENT_FAMILIENSTAND, String.class));
    iSerienbriefModelDef.addColumnDef(new DanRFlexibleColumnDef(fKLIENT_VERSTERBETAG, String.class));
    iSerienbriefModelDef.addColumnDef(new DanRFlexibleColumnDef(fKLIENT_VERSTERBEZEIT, String.class));

    iSerienbriefModelDef.addColumnDef(new DanRFlexibleColumnDef(fKLIENT_EHEGATTE_VORNAME, String.class));
    iSerienbriefModelDef.addColumnDef(new DanRFlexibleColumnDef(fKLIENT_EHEGATTE_NACHNAME, String.class));
    iSerienbriefModelDef.addColumnDef(new DanRFlexibleColumnDef(fKLIENT_EHEGATTE_STRASSE, String.class));
    iSerienbriefModelDef.addColumnDef(new DanRFlexibleColumnDef(fKLIENT_EHEGATTE_LAND, String.class));
    iSerienbriefModelDef.addColumnDef(new DanRFlexibleColumnDef(fKLIENT_EHEGATTE_POSTLEITZAHL, String.class));
    iSerienbriefModelDef.addColumnDef(new DanRFlexibleColumnDef(fKLIENT_EHEGATTE_ORT, String.class));

    iSerienbriefModelDef.addColumnDef(new DanRFlexibleColumnDef(fPFLEGEKASSE_NAME, String.class));
    iSerienbriefModelDef.addColumnDef(new DanRFlexibleColumnDef(fPFLEGEKASSE_NAMENSZUSATZ, String.class));
    iSerienbriefModelDef.addColumnDef(new DanRFlexibleColumnDef(fPFLEGEKASSE_STRASSE, String.class));
    iSerienbriefModelDef.addColumnDef(new DanRFlexibleColumnDef(fPFLEGEKASSE_POSTLEITZAHL, String.class));
    iSerienbriefModelDef.addColumnDef(new DanRFlexibleColumnDef(fPFLEGEKASSE_ORT, String.class));
    iSerienbriefModelDef.addColumnDef(new DanRFlexibleColumnDef(fHAUSARZT_VORNAME, String.class));
    iSerienbriefModelDef.addColumnDef(new DanRFlexibleColumnDef(fHAUSARZT_NACHNAME, String.class));
    iSerienbriefModelDef.addColumnDef(new DanRFlexibleColumnDef(fHAUSARZT_TITEL, String.class));
    iSerienbriefModelDef.addColumnDef(new DanRFlexibleColumnDef(fBETREUER_TELEFON_PRIVAT, String.class));
    iSerienbriefModelDef.addColumnDef(new DanRFlexibleColumnDef(fBETREUER_TELEFON_DIENSTLICH, String.class));
    iSerienbriefModelDef.addColumnDef(new DanRFlexibleColumnDef(fBETREUER_MOBIL_PRIVAT, String.class));
    iSerienbriefModelDef.addColumnDef(new DanRFlexibleColumnDef(fBETREUER_MOBIL_DIENSTLICH, String.class));
  }

  
  /**
   * User and Mandant columns, matching the values written by addUserAndMandantData. The IK columns
   * depend on the ambulant mode.
   */
  protected void addModelDefColumnsUserAndMandant() {
    // User
    iSerienbriefModelDef.addColumnDef(new DanRFlexibleColumnDef(fBENUTZER_FUNKTION, String.class));
    iSerienbriefModelDef.addColumnDef(new DanRFlexibleColumnDef(fBENUTZER_ANREDE, String.class));
    iSerienbriefModelDef.addColumnDef(new DanRFlexibleColumnDef(fBENUTZER_VORNAME, String.class));
    iSerienbriefModelDef.addColumnDef(new DanRFlexibleColumnDef(fBENUTZER_NAME, String.class));
    iSerienbriefModelDef.addColumnDef(new DanRFlexibleColumnDef(fBENUTZER_HANDZEICHEN, String.class));
    iSerienbriefModelDef.addColumnDef(new DanRFlexibleColumnDef(fBENUTZER_EMAIL, String.class));
    iSerienbriefModelDef.addColumnDef(new DanRFlexibleColumnDef(fBENUTZER_TITEL, String.class));
    iSerienbriefModelDef.addColumnDef(new DanRFlexibleColumnDef(fBENUTZER_TELEFON, String.class));
    iSerienbriefModelDef.addColumnDef(new DanRFlexibleColumnDef(fBENUTZER_MOBIL, String.class));
    iSerienbriefModelDef.addColumnDef(new DanRFlexibleColumnDef(fBENUTZER_TELEFAX, String.class));

    // Mandant
    iSerienbriefModelDef.addColumnDef(new DanRFlexibleColumnDef(fMANDANT_NAME, String.class));
    iSerienbriefModelDef.addColumnDef(new DanRFlexibleColumnDef(fMANDANT_NAMENSZUSATZ, String.class));
    iSerienbriefModelDef.addColumnDef(new DanRFlexibleColumnDef(fMANDANT_STRASSE, String.class));
    iSerienbriefModelDef.addColumnDef(new DanRFlexibleColumnDef(fMANDANT_LAND, String.class));
    iSerienbriefModelDef.addColumnDef(new DanRFlexibleColumnDef(fMANDANT_PLZ, Long.class));
    iSerienbriefModelDef.addColumnDef(new DanRFlexibleColumnDef(fMANDANT_ORT, String.class));
    iSerienbriefModelDef.addColumnDef(new DanRFlexibleColumnDef(fMANDANT_EMAIL, String.class));
    iSerienbriefModelDef.addColumnDef(new DanRFlexibleColumnDef(fMANDANT_TELEFON, String.class));
    iSerienbriefModelDef.addColumnDef(new DanRFlexibleColumnDef(fMANDANT_FAX, String.class));
    iSerienbriefModelDef.addColumnDef(new DanRFlexibleColumnDef(fMANDANT_WWW, String.class));
    iSerienbriefModelDef.addColumnDef(new DanRFlexibleColumnDef(fMANDANT_STEUERNR, String.class));
    iSerienbriefModelDef.addColumnDef(new DanRFlexibleColumnDef(fMANDANT_UMSATZSTEUERIDNR, String.class));
    if (!DanAmbulant.isProgramOrAppServerActive()) {
      iSerienbriefModelDef.addColumnDef(new DanRFlexibleColumnDef(fMANDANT_IKNUMMER, String.class));
      iSerienbriefModelDef.addColumnDef(new DanRFlexibleColumnDef(fMANDANT_IKNUMMERHILFSMITTEL, String.class));
    }
  }


  /**
   * Cost-bearer columns: the natural-person KLIENT columns, one number column chosen by the type
   * of iKostBez, and the resident's address and care level.
   */
  private void addModelDefColumnsKostentraeger() {
    addModelDefColumnsNatuerlichePerson();

    if (iKostBez instanceof KrankenkassenBeziehung) {
      iSerienbriefModelDef.addColumnDef(new DanRFlexibleColumnDef(fVERSICHERTENNUMMER_KK, Long.class));
    }
    else if (iKostBez instanceof PflegekassenBeziehung) {
      iSerienbriefModelDef.addColumnDef(new DanRFlexibleColumnDef(fVERSICHERTENNUMMER_PK, Long.class));
    }
    else if (iKostBez instanceof SozialamtBeziehung) {
      // Aktenzeichen des Sozialamts
      iSerienbriefModelDef.addColumnDef(new DanRFlexibleColumnDef(fAKTENZEICHEN, Long.class));
    }
    iSerienbriefModelDef.addColumnDef(new DanRFlexibleColumnDef(fKLIENT_STRASSE, String.class));
    iSerienbriefModelDef.addColumnDef(new DanRFlexibleColumnDef(fKLIENT_ORT, String.class));
    iSerienbriefModelDef.addColumnDef(new DanRFlexibleColumnDef(fKLIENT_POSTLEITZAHL, String.class));
    iSerienbriefModelDef.addColumnDef(new DanRFlexibleColumnDef(fKLIENT_PFLEGEGRAD, String.class));
  }


  /**
   * Recipient columns for a Bezugsperson: the natural-person KLIENT columns plus bank and SEPA
   * columns.
   */
  private void addModelDefColumnsBezugsperson() {
    addModelDefColumnsNatuerlichePerson();

    iSerienbriefModelDef.addColumnDef(new DanRFlexibleColumnDef(fBANK, String.class));
    iSerienbriefModelDef.addColumnDef(new DanRFlexibleColumnDef(fIBAN, Long.class));
    iSerienbriefModelDef.addColumnDef(new DanRFlexibleColumnDef(fKONTOINHABER, String.class));
    iSerienbriefModelDef.addColumnDef(new DanRFlexibleColumnDef(fSEPA_MANDAT, String.class));
    iSerienbriefModelDef.addColumnDef(new DanRFlexibleColumnDef(fSEPA_DATUM, String.class));
  }


  /**
   * KLIENT columns for the resident when someone else receives the letter. Einzugsdatum or
   * Leistungsbeginn is added depending on the ambulant mode.
   */
  private void addModelDefColumnsNatuerlichePerson() {
    iSerienbriefModelDef.addColumnDef(new DanRFlexibleColumnDef(fKLIENT_ANREDE, String.class));
    iSerienbriefModelDef.addColumnDef(new DanRFlexibleColumnDef(fKLIENT_ANREDE_BEZEICHNUNG, String.class));
    iSerienbriefModelDef.addColumnDef(new DanRFlexibleColumnDef(fKLIENT_NAME, String.class));
    iSerienbriefModelDef.addColumnDef(new DanRFlexibleColumnDef(fKLIENT_VORNAME, String.class));
    iSerienbriefModelDef.addColumnDef(new DanRFlexibleColumnDef(fKLIENT_DEBITOREN_NR, Long.class));
    iSerienbriefModelDef.addColumnDef(new DanRFlexibleColumnDef(fKLIENT_GEBURTSDATUM, String.class));
    iSerienbriefModelDef.addColumnDef(new DanRFlexibleColumnDef(fKLIENT_GEBURTSORT, String.class));

    iSerienbriefModelDef.addColumnDef(new DanRFlexibleColumnDef(fKLIENT_GEBURTSNAME, String.class));
    iSerienbriefModelDef.addColumnDef(new DanRFlexibleColumnDef(fKLIENT_GESCHLECHT, String.class));
    iSerienbriefModelDef.addColumnDef(new DanRFlexibleColumnDef(fKLIENT_KONFESSION, String.class));

    iSerienbriefModelDef.addColumnDef(new DanRFlexibleColumnDef(fKLIENT_TELEFON_PRIVAT, String.class));
    iSerienbriefModelDef.addColumnDef(new DanRFlexibleColumnDef(fKLIENT_MOBIL_PRIVAT, String.class));

    iSerienbriefModelDef.addColumnDef(new DanRFlexibleColumnDef(fKLIENT_NATIONALITAET_KUERZEL, String.class));
    iSerienbriefModelDef.addColumnDef(new DanRFlexibleColumnDef(fKLIENT_NATIONALITAET, String.class));

    if (!DanAmbulant.isProgramOrAppServerActive()) {
      iSerienbriefModelDef.addColumnDef(new DanRFlexibleColumnDef(fKLIENT_EINZUGSDATUM, String.class));
    }
    else {
      iSerienbriefModelDef.addColumnDef(new DanRFlexibleColumnDef(fKLIENT_LEISTUNGSBEGINN, String.class));
    }
  }


  /**
   * Adds the fax columns and the Krankenkasse insurance number for recipients of type Arzt.
   */
  private void addModelDefColumnsArzt() {
    iSerienbriefModelDef.addColumnDef(new DanRFlexibleColumnDef(fARZT_FAX_DIENST, String.class));
    iSerienbriefModelDef.addColumnDef(new DanRFlexibleColumnDef(fARZT_FAX_PRIVAT, Long.class));

    // Kostenträger
    iSerienbriefModelDef.addColumnDef(new DanRFlexibleColumnDef(fVERSICHERTENNUMMER_KK, Long.class));
  }


  /**
   * Builds the panel once, with the source component on the left and the button after it. Later
   * calls return the same panel without checking the rights again.
   */
  public DanPanel buildSerienbriefPanel() throws Exception {
    // Leserechte
    boolean lHasReadRightSerienbrief = Application.hasReadRights(StatPflegeRechte.TAB_MSWORD_SERIENBRIEF);
    // Änderungsrechte
    boolean lHasModifyRightSerienbrief = Application.hasModifyRights(StatPflegeRechte.TAB_MSWORD_SERIENBRIEF);

    if (iSerienbriefPanel == null) {
      int lPosX = 0;
      iSerienbriefPanel = new DanPanel();
      iSerienbriefPanel.setLayout(new GridBagLayout());
      iSerienbriefPanel.setSubPanel();

      iSerienbriefButton = GUIFactory.getButtonImage("mail_neu.gif", "Anschreiben erstellen", null);
      iSerienbriefButton.setName("SerienbriefButton");
      iSerienbriefButton.addActionListener(this);

      if (iBasicComponent != null) {
        // lPosX is incremented twice here, so the component takes column 0 and the button lands in
        // column 2.
        iSerienbriefPanel.addToPanel(iBasicComponent, lPosX++, 0, 1, DanPanel.NONE, 1, DanPanel.HORIZONTAL);
        lPosX++;
        
        // The edit element is cast to DanTextField to read its text, so a BasicComponent source
        // has to wrap a text field.
        String lEditElementText = ((DanTextField)iBasicComponent.getEditElement()).getText();
        // The button starts enabled only with modify rights and a non-empty value. The registered
        // listener receives the same modify flag.
        boolean lInitButtonStatus = lHasModifyRightSerienbrief && lEditElementText != null && !lEditElementText.isEmpty();
        iSerienbriefButton.setEnabled(lInitButtonStatus);

        iBasicComponent.getEditElement().addActionListener(new SerienbriefHandlerComponentListener(this, lHasModifyRightSerienbrief));
      }
      else if (iTextField != null) {
        // Text field in column 0, button in column 1.
        iSerienbriefPanel.addToPanel(iTextField, lPosX++, 0, 1, DanPanel.HORIZONTAL);
        
        boolean lInitButtonStatus = lHasModifyRightSerienbrief && iTextField.getText() != null && !iTextField.getText().isEmpty();
        iSerienbriefButton.setEnabled(lInitButtonStatus);

        iTextField.addActionListener(new SerienbriefHandlerTextFieldListener(this, lHasModifyRightSerienbrief));

      }
      else if (iCombobox != null) {
        iSerienbriefPanel.addToPanel(iCombobox, lPosX++, 0, 1, DanPanel.HORIZONTAL);
        
        // Enabled only with modify rights and a selected item whose text is not empty.
        boolean lInitButtonStatus = lHasModifyRightSerienbrief && iCombobox.getSelectedItemFull() != null && 
            !iCombobox.getSelectedItem().toString().isEmpty();
        iSerienbriefButton.setEnabled(lInitButtonStatus);

        iCombobox.addItemListener(new SerienbriefHandlerComboBoxListener(this, lHasModifyRightSerienbrief));
      }
      
      // Without read rights the button is not added, although the listeners above are already
      // registered.
      if (lHasReadRightSerienbrief) {
        iSerienbriefPanel.addToPanel(iSerienbriefButton, lPosX, 0, 1, DanPanel.NONE);
      }
    }
    return iSerienbriefPanel;
  }


  // Exportiert das Serienbriefmodell in die übergebene CSV-Datei
  protected void doExportCSV(String pTargetFile) throws Exception {
    // The CSV target file comes from the SerienbriefHandlerCsvExport parameter object, and
    // setHochkommaFuerSerienbrief is switched on before the export.
    ExcelExportInterface lParameter = new SerienbriefHandlerCsvExport(this, pTargetFile);
    ExcelExportContainer lExport = new ExcelExportContainer(new File(lParameter.getDefaultFileName()), ";", ".");
    lExport.setHochkommaFuerSerienbrief(true);
    lParameter.exportToFile(lExport);
  }

  
  /**
   * Writes iSerienbriefModel through the framework's report export bridge: CSV data without a
   * final line break, with columns ordered by export name.
   */
  protected void buildExport(ExcelExportContainer pExport) throws Exception {
    WBModuleReportExportBridge lExportBridge = DanNewFrameworkReference.getInstance().getReportExportBridge();

    pExport.setHochkommaFuerSerienbrief(true);
    DanReportExportData lDataCsv = lExportBridge.getDataCsv(pExport.getCsvDataWithoutDataFactory());
    lDataCsv.setIsWithoutLastEnter(true);
    DanReportExportHandler lHandler = lExportBridge.getHandler(lDataCsv, 
        DanRModelSelectedColumns.buildColumnSortedModelByExportName(iSerienbriefModel));
    // The writer is closed in finally, so the file handle is released even when the export or the
    // flush throws.
    Writer lFileWriter = pExport.buildWriter();
    try {
      lHandler.export(lFileWriter);
      lFileWriter.flush();
    }
    finally {
      lFileWriter.close();
    }
  }


  /**
   * The lowest non-null priority wins, and null counts as having no priority. With priorities
   * null, 3, 1 in list order, the first relation is the start value; 3 replaces it because it has
   * none, and 1 replaces 3 because it is smaller. When all priorities are null the first relation
   * is used, and no relations give null.
   */
  private Betreuer getBetreuerMitHoechsterPrioritaet(Bewohner pBew) throws Exception {
    ArrayList<BetreuerBeziehung> lBetreuerBeziehungen = BetreuerBeziehung.queryBetreuerBeziehungen(pBew);
    BetreuerBeziehung lBetrBezPrio = null;
    if (lBetreuerBeziehungen != null && !lBetreuerBeziehungen.isEmpty()) {
      lBetrBezPrio = lBetreuerBeziehungen.get(0);
      for (BetreuerBeziehung lBez : lBetreuerBeziehungen) {
        if (lBez.getPrioriaet() != null) {
          if (lBetrBezPrio.getPrioriaet() == null || lBez.getPrioriaet() < lBetrBezPrio.getPrioriaet()) {
            lBetrBezPrio = lBez;
          }
        }
      }
    }
    if (lBetrBezPrio != null) {
      return lBetrBezPrio.getBetreuer();
    }
    else {
      return null;
    }
  }


  /**
   * Takes the button out of the panel when both exist. The handler stays registered as the
   * button's listener.
   */
  public void removeSerienbriefButton() {
    if (iSerienbriefPanel != null && iSerienbriefButton != null) {
      iSerienbriefPanel.remove(iSerienbriefButton);
    }
  }


  /**
   * Package-private static accessors that expose the components and the button to other classes in
   * this package.
   */
  static BasicComponent getBasicComponentOf(SerienbriefHandler pHandler) {
    return pHandler.iBasicComponent;
  }

  static DanButton getSerienbriefButtonOf(SerienbriefHandler pHandler) {
    return pHandler.iSerienbriefButton;
  }

  static DanTextField getTextFieldOf(SerienbriefHandler pHandler) {
    return pHandler.iTextField;
  }

  static DanComboBox2 getComboboxOf(SerienbriefHandler pHandler) {
    return pHandler.iCombobox;
  }


  /**
   * Minimal header data source for RechnungHeaderRModel.getFibuNrForEmpfaenger. It carries only
   * the recipient and an optional cost-bearer relation; apart from those, its getters return null
   * or false.
   */
  public class SerienbriefHeaderDataHandler implements RechnungHeaderRModel.RechnungHeaderRDataSupply {
    private Person iEmpfaenger;
    /**
     * A separate field from the outer handler's iKostBez, set by the constructor.
     */
    private KostentraegerBeziehung iKostBez;

    public SerienbriefHeaderDataHandler(Person pEmpfaenger) {
      this(pEmpfaenger, null);
    }

    public SerienbriefHeaderDataHandler(Person pEmpfaenger, KostentraegerBeziehung pKostBez) {
      iEmpfaenger = pEmpfaenger;
      iKostBez = pKostBez;
    }

    public boolean isFuerLeistungsnachweis() {
      return false;
    }

    public boolean isFuerAenderungsmeldung() {
      return false;
    }

    public Rechnung getRechnung() {
      return null;
    }

    public AenderungsmeldungModelFactory.MELDUNG_EMPF_TYPE getAenderungsmeldungsEmpfaengerTyp() {
      return null;
    }

    public Person getEmpfaenger() {
      return iEmpfaenger;
    }

    /**
     * Derived from the stored relation. It is null when the handler was built without one, as for
     * a Bezugsperson recipient.
     */
    public KostentraegerArt getKostentraegerArt() {
      if (iKostBez != null) {
        return iKostBez.getKostentraegerArt();
      }
      else {
        return null;
      }
    }

    public ArrayList getRechnungsPositionen() {
      return null;
    }

    public String getAbrechnungscodeDTA(ArrayList<RechnungsPosition> pPositionen) throws Exception {
      return null;
    }

    public Bewohner getBewohnerNICHTSammelrechnung() {
      return null;
    }

    public boolean isSammelrechnung() {
      return false;
    }

    /**
     * Ignores the resident; getBewohnerNICHTSammelrechnung returns null in any case.
     */
    public void setBewohner(Bewohner pBewohner) {
    }

    public KostentraegerBeziehung getKostentraegerBeziehung() {
      return iKostBez;
    }

    /**
     * Replaces the recipient that getEmpfaenger returns.
     */
    public void setEmpfaenger(Person pEmpfaenger) {
      iEmpfaenger = pEmpfaenger;
    }

    public Pflegeart getPflegeart() {
      return null;
    }

    public DTA_Uebergabe getDTAUebergabe() {
      return null;
    }

    public DanDate getDatum() {
      return null;
    }

    public DanDate getGedrucktAm() {
      return null;
    }

    public boolean isRechnungsKopie() {
      return false;
    }

    public Long getNummer() {
      return null;
    }

    public String getRechnungsArt() {
      return null;
    }

    public DanDate getGueltigVon() {
      return null;
    }

    public DanDate getGueltigBis() {
      return null;
    }

    public Rechnung getGutschriftFuerRechnung() {
      return null;
    }

    public Person getOriginalEmpfaenger() {
      return null;
    }
  }

}
