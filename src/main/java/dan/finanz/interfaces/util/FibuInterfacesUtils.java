/*
 * Static helpers for the accounting export: they cache salutation records, find and show debtor
 * account numbers used more than once, collect the personal accounts affected by a changed person
 * into a table keyed by account number, and build the posting texts for invoices and invoice
 * positions. The posting-text methods read the mandant's configured Buchungstext and compare it
 * with each factory-built variant in turn. For the first match they join the needed pieces
 * (resident, recipient, invoice number, month, service, insurance number) with colons, semicolons
 * or slashes. The resource bundle and the query handler are loaded once in the static initializer
 * and shared by all methods, while the salutation map is filled on first lookup. Insurance numbers
 * are kept in a caller-supplied map, so repeated lookups for the same resident, recipient and
 * cost-bearer type read the relation only once.
 */
package dan.finanz.interfaces.util;

import dan.application.Application;
import dan.controlling.AbstractController;
import dan.controlling.DanFactory;
import dan.controlling.DanFactoryFibu;
import dan.controlling.basic.BasicController;
import dan.controlling.basic.dialog.BasicInputDialog;
import dan.controlling.errorInfoHandling.ErrorInfoHandling;
import dan.database.StammdatenQueryHandler;
import dan.finanz.finanzbuchhaltung.AbstractFinanzbuchhaltungController;
import dan.finanz.finanzbuchhaltung.dialogs.DoppeltVerwendeteDebNrDialog;
import dan.finanz.interfaces.AbstractFibuInterface;
import dan.finanz.interfaces.FibuQueryCache;
import dan.finanz.interfaces.Personenkonto;
import dan.finanz.rechnungReport.RechnungHeaderRModel;
import dan.finanz.rechnungReport.RechnungReport2;
import dan.shared.DanProgram;
import dan.stammdaten.businessObjects.AngehoerigenBeziehung;
import dan.stammdaten.businessObjects.Anrede;
import dan.stammdaten.businessObjects.BetreuerBeziehung;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.BusinessObjectUtil;
import dan.stammdaten.businessObjects.FibuKonto;
import dan.stammdaten.businessObjects.JuristischePerson;
import dan.stammdaten.businessObjects.Kostentraeger;
import dan.stammdaten.businessObjects.KostentraegerBeziehung;
import dan.stammdaten.businessObjects.Mandant;
import dan.stammdaten.businessObjects.NatuerlichePerson;
import dan.stammdaten.businessObjects.Person;
import dan.stammdaten.businessObjects.Pflegestufe;
import dan.stammdaten.businessObjects.Rechnung;
import dan.stammdaten.businessObjects.RechnungsPosition;
import dan.stammdaten.businessObjects.RechnungsSteuer;
import dan.stammdaten.businessObjects.Sachkonto;
import dan.util.Buchungstext;
import dan.util.DanNumberFormat;
import dan.util.DanString;
import dan.util.Leistungstyp;
import dan.util.Money;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

/**
 * All members are static, so state such as the salutation cache and the resource bundle is shared
 * across the whole program.
 */
public class FibuInterfacesUtils {

    /**
     * Obtained once in the static initializer. It stays null when the factory throws, because that
     * error is only displayed.
     */
    private static StammdatenQueryHandler iStammdatenQuery = null;
    /**
     * Salutations keyed by their id. It is null until the first call of getAnrede or initAnreden,
     * and each initAnreden call replaces it with a new map instead of merging.
     */
    private static HashMap<Long, Anrede> sAnredenMap = null;
    
    /**
     * Finance resource bundle used for dialog titles, export error messages and the invoice or
     * credit-note prefix of posting texts.
     */
    private static ResourceBundle iResourceFibu = null;

    
	static {
		// Sits outside the try block, so an activated program must exist when the class is loaded;
		// any exception here aborts class initialisation.
		iResourceFibu = DanProgram.getActivatedProgram().getResourceHandler().getResource(
                "dan.resources.finanzbuchhaltung");

        // Only the query handler lookup is guarded. A failure is shown to the user and the class
        // still loads.
        try {
            iStammdatenQuery = DanFactory.getStammdatenQueryHandler();
        } catch (Exception pEx) {
            AbstractController.showErrorMessage(pEx, null);
        }
	}

    /**
     * Loads every Anrede and rebuilds the id map. It is synchronized on the class together with
     * getAnrede, so a lookup through getAnrede never runs while the map is being refilled.
     */
    public synchronized static void initAnreden() throws Exception {
        ArrayList<Anrede> lAnreden = iStammdatenQuery.queryBusinessObjects(Anrede.class);
        sAnredenMap = new HashMap<Long, Anrede>(lAnreden.size());
        for (Anrede lAnrede : lAnreden) {
            sAnredenMap.put(lAnrede.getId(), lAnrede);
        }
    }
    
    /**
     * Returns the cached salutation for the id, filling the cache on first use. A null id, or an
     * id not in the cache, yields null; query errors from the initial load reach the caller.
     */
    public synchronized static Anrede getAnrede(Long pAnredeId) throws Exception {
        if (sAnredenMap == null) {
            initAnreden();
        }
        if (pAnredeId != null) {
            return sAnredenMap.get(pAnredeId);
        } else {
            return null;
        }
    }
    
    /**
     * Creates the export interface for the controller's transfer type, lets it scan the transfer
     * objects for debtor numbers used more than once, and then shows what it collected. If
     * creating the interface throws, the error is shown and nothing else happens. If only the
     * detection throws, the interface exists and the accounts it gathered so far are still shown.
     */
    public static void detectAndShowDoppeltVerwendeteDebitorenNummern(ArrayList pUebergabeObjekte,
            AbstractFinanzbuchhaltungController pController) {
        AbstractFibuInterface lFibuInterface = null;
        try {
            Application.startWaitCursor();
            lFibuInterface = DanFactoryFibu.getFibuInterface(Application.getInstance()
                    .getDanConnection(), pController.getUebergabeTyp());
            lFibuInterface.detectDoppeltVerwendeteDebitorenNummern(pUebergabeObjekte,
                    pController.getUebergabeTyp());
        } catch (Exception e) {
            AbstractController.showErrorMessage(e, Application.getInstance().getOwner());
        } finally {
            // Resetting the cursor in finally clears it even when the factory or the detection
            // throws.
            Application.stopWaitCursor();
        }
        // Null only when the factory call threw, so there is nothing to show.
        if (lFibuInterface == null) {
            return;
        }
        ArrayList lKontenListe = lFibuInterface.getVerwendeteFibuKonten();
        showDoppeltVerwendeteDebitorenNummern(pController, lKontenListe, false);
    }

    /**
     * Opens the duplicate dialog when at least one account is passed. With none, the information
     * box saying there is no multiple use appears only when pFuerExport is false, so an export run
     * without duplicates stays silent.
     */
    public static void showDoppeltVerwendeteDebitorenNummern(AbstractFinanzbuchhaltungController pController,
            ArrayList pDoppelteFibuKonten, boolean pFuerExport) {
        if (pDoppelteFibuKonten != null && pDoppelteFibuKonten.size() > 0) {
            // The dialog receives a positional list: index 0 holds the account list and index 1
            // the export flag.
            ArrayList lParameter = new ArrayList();
            lParameter.add(pDoppelteFibuKonten);
            lParameter.add(new Boolean(pFuerExport));

            BasicInputDialog.start(pController, iResourceFibu, DoppeltVerwendeteDebNrDialog.class,
                    null, lParameter, BasicController.DIALOG_CLOSE_REFRESH_NEVER, null);
        } else if (pFuerExport == false) {
            ErrorInfoHandling.showInformationMessageBox(
                    iResourceFibu.getString("finanzbuchhaltung.dialog.doppelte.zuordnung.title"), iResourceFibu
                            .getString("finanzbuchhaltung.dialog.doppelte.zuordnung.keine.mehrfachverwendung"),
                    pController.getBasicWindow());
        }
    }
    
    /**
     * Looks up the number and returns a list holding at most one FibuKonto: the first match, and
     * only if its usage count is above one. A number used by two persons gives a count of 2 and a
     * one-element list, while a number used once or not at all gives an empty list. Query errors
     * are shown and also give an empty list.
     */
    public static ArrayList getDebitorenMehrfachVerwendet(Long pDebitorenNummer) {
        ArrayList lDebitorenMehrfachVerwendet = new ArrayList();
        try {
            ArrayList lPersonenOderBeziehungen = FibuKonto
                    .getExistingFibuKontoNumbers(pDebitorenNummer, null, false);
            if (lPersonenOderBeziehungen != null && lPersonenOderBeziehungen.size() > 0) {
                FibuKonto lFibuKonto = (FibuKonto) lPersonenOderBeziehungen.get(0);
                if (lFibuKonto.getWieHaeufigVerwendet() > 1) {
                    lDebitorenMehrfachVerwendet.add(lFibuKonto);
                }
            }
        } catch (Exception e) {
            AbstractController.showErrorMessage(e, Application.getInstance().getOwner());
        }
        return lDebitorenMehrfachVerwendet;
    }

    /**
     * Adds to the table every personal account that shares the changed person's data. That is the
     * person's own account when requested, the relative and carer relations of a natural person,
     * and the cost-bearer relations of a legal person. Persons of other types add nothing beyond
     * the optional own entry. Keys are account numbers, so a later entry with the same number
     * overwrites an earlier one.
     */
    public static void addAllChangedPersonenkontenMatchingPerson(Hashtable pPersonenHashTable,
            Personenkonto pPersonenKonto, boolean pErmittleStammDebNr) throws Exception {
		// The person itself is passed as a one-element list, and addToHashTable then picks its
		// number through its type checks.
		if (pErmittleStammDebNr) {
			ArrayList lMatchingPersonenkonten = new ArrayList();
			lMatchingPersonenkonten.add(pPersonenKonto.getPerson());
			addToHashTable(pPersonenHashTable, lMatchingPersonenkonten, pPersonenKonto);
		}
        ArrayList lMatchingPersonenkonten;
        // A natural person is queried by id both as a relative and as a carer of residents.
        if (pPersonenKonto.getPerson() instanceof NatuerlichePerson) {
            lMatchingPersonenkonten = AngehoerigenBeziehung.queryAngehoerigenBeziehungen(pPersonenKonto
                    .getPerson().getId());
            if (lMatchingPersonenkonten.size() > 0) {
                addToHashTable(pPersonenHashTable, lMatchingPersonenkonten, pPersonenKonto);
            }
            lMatchingPersonenkonten = BetreuerBeziehung.queryBetreuerBeziehungen(pPersonenKonto
                    .getPerson().getId());
            if (lMatchingPersonenkonten.size() > 0) {
                addToHashTable(pPersonenHashTable, lMatchingPersonenkonten, pPersonenKonto);
            }
        } else {
            // Only legal persons are checked for cost-bearer relations.
            if (pPersonenKonto.getPerson() instanceof JuristischePerson) {
                lMatchingPersonenkonten = KostentraegerBeziehung
                        .queryKostentraegerBeziehungenMitFibuNr(pPersonenKonto.getPerson().getId());
                if (lMatchingPersonenkonten.size() > 0) {
                    addToHashTable(pPersonenHashTable, lMatchingPersonenkonten, pPersonenKonto);
                }
            }
        }
    }

    /**
     * For each person or relation in the list, finds the account number to use and stores a new
     * Personenkonto under that number. The new account keeps the person and the new-account and
     * deviating-master-data flags, but takes the number and the resident id from the relation.
     * Relation entries are marked as a deviating debtor number when they supply a number, while a
     * person's own number leaves that flag false.
     */
    private static void addToHashTable(Hashtable pPersonenHashTable, ArrayList pBeziehungen,
            Personenkonto pPersonenKonto) {
        if (pBeziehungen != null && pBeziehungen.size() > 0) {
            // Declared outside the loop, so each keeps its value from the previous element unless
            // the current element sets it.
            Long lFibuNummer = null;
            Long lFibuNummer2 = null;

            for (int i = 0; i < pBeziehungen.size(); i++) {
                BusinessObject lBeziehung = (BusinessObject) pBeziehungen.get(i);
                
                // Defaults to the resident of the incoming account; the relation branches replace
                // it with the relation's own resident.
                Long bewohnerId = pPersonenKonto.getBewohnerId();
                boolean isAbweichendeDebitorennummer = false;
                
                // A cost bearer can supply two numbers, its main account and a deviating one, and
                // both are registered when they differ.
                if (lBeziehung instanceof Kostentraeger) {
                    lFibuNummer = ((Kostentraeger) lBeziehung).getFibuKontoNr();
                    lFibuNummer2 = ((Kostentraeger) lBeziehung).getAbweichendeFibuNr();
                }
                
                // At most one branch of this else-if chain applies per element. For a
                // Kostentraeger the numbers taken above are kept unless the element also matches
                // one of these types.
                if (lBeziehung instanceof NatuerlichePerson) {
                    lFibuNummer = ((NatuerlichePerson) lBeziehung).getFibuKontoNr();
                } else if (lBeziehung instanceof AngehoerigenBeziehung) {
                    lFibuNummer = ((AngehoerigenBeziehung) lBeziehung).getBewohnerbeziehungFibuNummer();
                    bewohnerId = ((AngehoerigenBeziehung) lBeziehung).getBewohner().getId();
                    isAbweichendeDebitorennummer = lFibuNummer != null;
                } else if (lBeziehung instanceof BetreuerBeziehung) {
                    lFibuNummer = ((BetreuerBeziehung) lBeziehung).getBewohnerbeziehungFibuNummer();
                    bewohnerId = ((BetreuerBeziehung) lBeziehung).getBewohner().getId();
                    isAbweichendeDebitorennummer = lFibuNummer != null;
                } else if (lBeziehung instanceof KostentraegerBeziehung) {
                    // The number is read from the relation's raw column value rather than from a
                    // typed getter.
                    lFibuNummer = (Long)((KostentraegerBeziehung) lBeziehung).getValue("CLKO_FIBU_KONTO_NR");
                    bewohnerId = ((KostentraegerBeziehung) lBeziehung).getBewohner().getId();
                    isAbweichendeDebitorennummer = lFibuNummer != null;
                }
                
                // pPersonenKonto is reassigned, so the second-number step and the following
                // elements copy their person and flags from this new account, which carries the
                // same values.
                if (lFibuNummer != null) {
                    pPersonenKonto = new Personenkonto(pPersonenKonto.getPerson(), 
                    		lFibuNummer,
                    		bewohnerId,
                    		pPersonenKonto.isNewKonto(), 
                    		pPersonenKonto.isAbweichendeStammdaten(),
                    		isAbweichendeDebitorennummer);
                    pPersonenHashTable.put(lFibuNummer, pPersonenKonto);
                }
                // Skipped when the deviating number equals the main one, so the same key is not
                // written twice. For example, main 10010 with deviating 10010 gives one entry, and
                // 10010 with 20010 gives two.
                if (lFibuNummer2 != null && !lFibuNummer2.equals(lFibuNummer)) {
                    pPersonenKonto = new Personenkonto(pPersonenKonto.getPerson(), 
                    		lFibuNummer2,
                            bewohnerId,
                            pPersonenKonto.isNewKonto(), 
                            pPersonenKonto.isAbweichendeStammdaten(),
                            isAbweichendeDebitorennummer);
                        pPersonenHashTable.put(lFibuNummer2, pPersonenKonto);
                }
            }
        }
    }

    /**
     * Builds the posting text for one invoice position, or for a tax line when pRechnungsSteuer is
     * given, from the mandant's position text setting. Each branch compares the setting with a
     * freshly created Buchungstext variant, and the first match wins. Several variants appear
     * twice with opposite tax conditions. The method returns null when the mandant has no setting
     * or no branch matches, for example BEWOHNER_GEB_VER_AKT together with a tax line.
     */
    public static String getBuchungstextPosition(Mandant pMandant, RechnungsPosition pRechnungsPosition,
            Person pRechnungsempfeanger, Rechnung pRechnung, RechnungsSteuer pRechnungsSteuer,
            HashMap<String, String> pVersicherungsNrAktenzeichenMap,
            AbstractFibuInterface pFibu)
            throws Exception {
        String buchtextPosition = null;

        Buchungstext buchtext = pMandant.getBuchungstextPosition();
        
        if (buchtext != null) {
	        
            // The plain name variant always uses the resident's name. The two storno variants use
            // the plain name only for tax lines.
            if (Buchungstext.createBuchungstextBEWOHNER_NAME().equals(buchtext)
	                || ((Buchungstext.createBuchungstextBEWOHNER_NAME_STORNO().equals(buchtext)
	                        || Buchungstext.createBuchungstextSTORNO_BEWOHNER_NAME().equals(buchtext))
	                        && pRechnungsSteuer != null)) {
	            buchtextPosition = pRechnungsPosition.getBewohner().toString();
	        } else if (Buchungstext.createBuchungstextBEWOHNER_NAME_STORNO().equals(buchtext)
	                && pRechnungsSteuer == null) {
	            // Without a tax line: the resident name first, followed by the position's extra
	            // description lines.
	            buchtextPosition = getBuchungstextWithBewohnername(pRechnungsPosition, true);
	        } else if (Buchungstext.createBuchungstextSTORNO_BEWOHNER_NAME().equals(buchtext)
	                && pRechnungsSteuer == null) {
	            // The extra description lines first, in reversed order, and the resident name
	            // last.
	            buchtextPosition = getBuchungstextWithBewohnername(pRechnungsPosition, false);
	        } else if (Buchungstext.createBuchungstextSTORNO_RECHNR_MONAT_BEWOHNER_NAME().equals(buchtext)) {
	            buchtextPosition = 
	            	getBuchungstextSTORNO_RECHNR_MONAT_BEWOHNER_NAME(pRechnungsPosition, pRechnung, pRechnungsSteuer);
	        } else if ((Buchungstext.createBuchungstextLEISTUNG().equals(buchtext)
	                || Buchungstext.createBuchungstextLEISTUNG_STORNO().equals(buchtext)
	                || Buchungstext.createBuchungstextSTORNO_LEISTUNG().equals(buchtext))
	                && pRechnungsSteuer != null) {
	            // Tax lines use the tax rate's text up to the first line break instead of the
	            // service description.
	            buchtextPosition = DanString.cutBeforeCarrigeReturnLineFeed(pRechnungsSteuer.getSteuersatz()
	                    .toString());
	        } else if (Buchungstext.createBuchungstextLEISTUNG().equals(buchtext)
	                && pRechnungsSteuer == null) {
	            buchtextPosition = DanString.cutBeforeCarrigeReturnLineFeed(pRechnungsPosition
	                    .getBezeichnung());
	        } else if (Buchungstext.createBuchungstextBEWOHNER_RECHNUNGSEMPF_LEISTUNG().equals(buchtext)) {
	            // Resident, recipient and the first line of the position description, separated by
	            // colons.
	            buchtextPosition = pRechnungsPosition.getBewohner() + ":" + pRechnung.getEmpfaenger() + ":"
	                    + DanString.cutBeforeCarrigeReturnLineFeed(pRechnungsPosition.getBezeichnung());
	        } else if (Buchungstext.createBuchungstextLEISTUNG_STORNO().equals(buchtext)
	                && pRechnungsSteuer == null) {
	            buchtextPosition = getBuchungstextWithLeistung(pRechnungsPosition, true);
	        } else if (Buchungstext.createBuchungstextSTORNO_LEISTUNG().equals(buchtext)
	                && pRechnungsSteuer == null) {
	            buchtextPosition = getBuchungstextWithLeistung(pRechnungsPosition, false);
	        } else if (Buchungstext.createBuchungstextRECHNUNG_RECHNUNGSNR_BEWOHNER().equals(buchtext)) {
	            buchtextPosition = pRechnung.getNummer() + ":" + pRechnungsPosition.getBewohner().toString();
	        } else if (Buchungstext.createBuchungstextBEWOHNER_RECHNUNGSNR().equals(buchtext)) {
	            buchtextPosition = pRechnungsPosition.getBewohner().toString() + ":" + pRechnung.getNummer();
	        } else if (Buchungstext.createBuchungstextBEWOHNER_NR_NAME().equals(buchtext)) {
	            // The resident's account number, or empty when it is not set, then the name; with
	            // no number the text starts with a colon.
	            buchtextPosition = DanString.getEmptyStringForNull(pRechnungsPosition.getBewohner().getFibuKontoNr()) + ":"
	            + pRechnungsPosition.getBewohner();
	        } else if (Buchungstext.createBuchungstextBEWOHNER_NR_LEISTUNG().equals(buchtext)) {
	            if (pRechnungsSteuer != null) {
	                // Tax lines get the marker ST before the rate text.
	                buchtextPosition = DanString.getEmptyStringForNull(pRechnungsPosition.getBewohner().getFibuKontoNr()) + ":ST "
	                        + DanString.cutBeforeCarrigeReturnLineFeed(pRechnungsSteuer.getSteuersatz()
	                                .toString());
	            } else {
	                buchtextPosition = DanString.getEmptyStringForNull(pRechnungsPosition.getBewohner().getFibuKontoNr()) + ":"
	                        + DanString.cutBeforeCarrigeReturnLineFeed(pRechnungsPosition.getBezeichnung());
	            }
	            
	        } else if (Buchungstext.createBuchungstextBEWOHNER_GEB_VER_AKT().equals(buchtext)
	                && pRechnungsSteuer == null) {
	            // The name has all its spaces removed. The birth date and the insurance or file
	            // number follow, each added with a comma only when it is not empty.
	            Bewohner lBewohner = pRechnungsPosition.getBewohner();
	            String lBewohnerName = lBewohner.toString().replaceAll(" ", "");
	            String lBewohnerGeb = DanString.getEmptyStringForNull(lBewohner.getGeburtsdatum());
	            
	            // Passing true requests the complete insurance number and file reference text.
	            String lVersicherungsNrAktZeichen = 
	            	getVersicherungsNr(lBewohner, 
	            			pRechnung, 
	            			pVersicherungsNrAktenzeichenMap,
	            			true);
	            
	            buchtextPosition = lBewohnerName;
	            if (!"".equals(lBewohnerGeb)) {
	                buchtextPosition += "," + lBewohnerGeb;
	            }
	            if (lVersicherungsNrAktZeichen != null && !"".equals(lVersicherungsNrAktZeichen)) {
	            	buchtextPosition += "," + lVersicherungsNrAktZeichen;
	            }
	        } else if (Buchungstext.createBuchungstextBEWOHNER_NAME_RECHEMPF().equals(buchtext)) {
	            buchtextPosition = pRechnungsPosition.getBewohner().getNachnameVorname() + ":" + pRechnungsempfeanger.toString();
	        } else if (Buchungstext.createBuchungstextRECHEMPFAENGER().equals(buchtext)) {
	            buchtextPosition = pRechnungsempfeanger.toString();
	        } else if (Buchungstext.createBuchungstextRECHNUNG_DEB_BEW_EMPFAENGER().equals(buchtext)) {
	        	
	            // Compact form: invoice number, debtor number, first initial plus at most seven
	            // characters of the surname with umlauts replaced, and the recipient's surname.
	            Long lRechNr = pRechnung.getNummer();
	            Long lDebNr = pRechnungsPosition.getBewohner().getFibuKontoNr();
	            String lNachname = DanString.ersetzeUmlaute(pRechnungsPosition.getBewohner().getNachname());
	            // For example, a nine-character surname is cut to its first seven characters.
	            if (pRechnungsPosition.getBewohner().getNachname().length() >= 7) {
	                lNachname = lNachname.substring(0, 7);
	            }
	            // A missing first name gives no initial; otherwise only the first character and a
	            // space are used.
	            String lVorname = pRechnungsPosition.getBewohner().getVorname() == null ? "" : pRechnungsPosition.getBewohner()
	                    .getVorname().substring(0, 1) + " ";
	            String lBewohner = lVorname + lNachname;
	            String lEmpfaenger = pRechnungsempfeanger.getNachname();
	            // With no debtor number the second field is empty, for example 4711::<initial>
	            // <surname>:<recipient>.
	            buchtextPosition = DanString.getEmptyStringForNull(lRechNr + ":" + DanString.getEmptyStringForNull(lDebNr) + ":" + lBewohner
	                    + ":" + lEmpfaenger);
	            
	        } else if (Buchungstext.createBuchungstextRECHNUNG_MONATJAHR_EMPF_LEISTUNG().equals(buchtext)) {
	            // Two-digit month and year of the position's start date.
	            String lMonat = pRechnungsPosition.getGueltigVon().toFreeFormatString("MM/yy");
	            String lEmpfaenger = pRechnungsempfeanger.getNachname();
	            
	            // A natural person gets a comma, a space and their first initial with a dot after
	            // the surname; other recipients use the surname alone.
	            if (pRechnungsempfeanger instanceof NatuerlichePerson) {
	                String lVorname = pRechnungsempfeanger.getVorname();
                    lEmpfaenger += lVorname == null ? "" : ", " + lVorname.substring(0, 1) + ".";	                
	            }
                // The tax rate text for tax lines, otherwise the first description line.
                String lLeistung = getBuchungstextLeistung(pRechnungsPosition, pRechnungsSteuer);
                buchtextPosition = DanString.getEmptyStringForNull(lMonat + ":" + lEmpfaenger + ":" + lLeistung);
	            
	        } else if (Buchungstext.createBuchungstextRECHNUNG_DEBNR_MONATJAHR_BEWOHNERNAME().equals(buchtext)) {
	            Long lDebNr = pRechnungsPosition.getBewohner().getFibuKontoNr();
	            buchtextPosition = DanString.getEmptyStringForNull(DanString.getEmptyStringForNull(lDebNr) + ":"
	                    + getBuchungstextMonatJahrBewohner(pRechnungsPosition));
	            
	        } else if (Buchungstext.createBuchungstextRECHNUNG_MONATJAHR_BEWOHNERNAME().equals(buchtext)) {
	            buchtextPosition = getBuchungstextMonatJahrBewohner(pRechnungsPosition);
	            
	        } else if (Buchungstext.createBuchungstextRECHNUNG_RECHNUNGSNR_MONATJAHR().equals(buchtext)) {
	            Long lRechNr = pRechnung.getNummer();
	            String lMonatJahr = pRechnungsPosition.getGueltigVon().toFreeFormatString("MM/yyyy");
	            buchtextPosition = DanString.getEmptyStringForNull(lRechNr + ":" + lMonatJahr);
	            
	        } else if (Buchungstext.createBuchungstextRECHNUNG_MONATJAHR_BEWOHNER_LEISTUNG().equals(buchtext)) {
                buchtextPosition = getBuchungstextMonatJahrBewohner(pRechnungsPosition) + ":" + getBuchungstextLeistung(pRechnungsPosition, pRechnungsSteuer);
                
            } else if (Buchungstext.createBuchungstext_EMPF_RECHNUNG_LEISTUNG_MONATJAHR().equals(buchtext)) {

                // The shortcut is the part of the service number after the first '#'. A '#' in
                // position 0 counts as absent because indexOf must be greater than 0; for example
                // AB#XY gives XY.
                String lLeistungKuerzel = pRechnungsPosition.getLeistung().getNummer(); 

                if (lLeistungKuerzel.indexOf("#") > 0) {
                    lLeistungKuerzel = lLeistungKuerzel.substring(lLeistungKuerzel.indexOf("#") + 1);
                } else {
                	// Without a shortcut, services that are neither home-cost nor care-flat-rate
                	// types use '_'. Home-cost or care-flat-rate services keep their full number
                	// and add an export error that names the number and the service.
                	Leistungstyp lLeistungstyp = pRechnungsPosition.getLeistung().getLeistungstyp();
                    if (!Leistungstyp.isHeimkostenLeistungstyp(lLeistungstyp)
                            && !Leistungstyp.isPflegepauschale(lLeistungstyp)) {
                    	lLeistungKuerzel = "_";
                    } else {
                    	String lMessage = iResourceFibu.getString("exportErrorMessage.keineKuerzelInLeistungNr");
                        lMessage = lMessage.replace("<NR>", pRechnungsPosition.getLeistung().getNummer());
                        lMessage = lMessage.replace("<LEISTUNG>", pRechnungsPosition.getLeistung().getBezeichnung());
                        pFibu.addExportErrorMessage(lMessage);
                    }
                }
                
                // The care level is added with a leading space, using its label or, when the label
                // is null, its number.
                Pflegestufe lPflegestufe = pRechnungsPosition.getLeistung().getPflegestufe();
                String lPflege = "";
                if (lPflegestufe != null) {
                	lPflege = lPflegestufe.getBezeichnung();
                	if (lPflege == null) {
                		lPflege = lPflegestufe.getNummer();
                	}
                	lPflege = " " + lPflege;
                }
                
                
                String lBewohner = pRechnungsPosition.getBewohner().toString();
                String lMonat = pRechnungsPosition.getGueltigVon().toFreeFormatString("MM.yyyy");
                
                // Fields are separated by slashes, with an empty '_' field after the resident,
                // e.g. <resident>/_/XY <level>/MM.yyyy.
                buchtextPosition = 
                	DanString.getEmptyStringForNull(lBewohner + "/_/" + lLeistungKuerzel + lPflege + "/" + lMonat);
                
            } else if (Buchungstext.createBuchungstextRECHNUNG_BEWOHNERNAME_DEBNR_MONATJAHR().equals(buchtext)) {
                String lBewohner = pRechnungsPosition.getBewohner().getNachnameVorname();
                Long lDebNr = pRechnungsPosition.getBewohner().getFibuKontoNr();
                String lMonatJahr = pRechnungsPosition.getGueltigVon().toFreeFormatString("MM/yyyy");
                buchtextPosition = DanString.getEmptyStringForNull(lBewohner + ":" + DanString.getEmptyStringForNull(lDebNr) + ":" + lMonatJahr);
                
            } else if (Buchungstext.createBuchungstextRECHNUNG_BEWOHNERNAME_MONATJAHR_EMPF().equals(buchtext)) {
                String lBewohner = pRechnungsPosition.getBewohner().getNachnameVorname();
                String lMonatJahr = pRechnungsPosition.getGueltigVon().toFreeFormatString("MM/yyyy");
                buchtextPosition = DanString.getEmptyStringForNull(lBewohner + ":" + lMonatJahr + ":"
                        + pRechnungsempfeanger.getNachname());
            } else if (Buchungstext
					.createBuchungstextRECHNUNG_DEBITOR_BEW_VERSICHNR_BEWOHNERNAME_MONATJAHR().equals(buchtext)) {
				// Insurance number from the cost-bearer relation column. It falls back to the
				// resident's debtor number, or an empty string, when none was found.
				Bewohner lBewohner = pRechnungsPosition.getBewohner();
				
				String lDebitorGgfVersicherNr = getVersicherungsNr(lBewohner,
						pRechnung, pVersicherungsNrAktenzeichenMap, false);

				if (lDebitorGgfVersicherNr == null) {
					lDebitorGgfVersicherNr = (lBewohner.getFibuKontoNr() != null) ? lBewohner.getFibuKontoNr().toString(): "";
				}

				String lMonatJahr = pRechnungsPosition.getGueltigVon().toFreeFormatString("MM/yy");
				buchtextPosition = lDebitorGgfVersicherNr + ":" + lBewohner + ":" + lMonatJahr;
            } else if (Buchungstext.createBuchungstextNACHNAME_VORNAME_VERSICHNR_MONATJAHR().equals(buchtext)) {
            	buchtextPosition = 
            		getBuchungstextBewohnerVersichNrMonatJahr(pRechnungsPosition.getBewohner(), pRechnung, pVersicherungsNrAktenzeichenMap);
            	
            } else if (Buchungstext.createBuchungstextMONATJAHR_LEISTUNGNR_NACHNAME_VORNAME().equals(buchtext)) {
                // Two-digit month and year, the raw service number and the resident, separated by
                // colons.
                String lMonatJahr = pRechnungsPosition.getGueltigVon().toFreeFormatString("MM/yy");
                String lNummer = pRechnungsPosition.getLeistung().getNummer();
                Bewohner lBewohner = pRechnungsPosition.getBewohner() ;
            	buchtextPosition = lMonatJahr + ":" + lNummer + ":" + lBewohner;
            	
            } else if (Buchungstext.createBuchungstextMONATJAHR_BEWOHNERNAME_RECHEMPF_LEISTUNG().equals(buchtext)) {
                String lMonatJahr = pRechnungsPosition.getGueltigVon().toFreeFormatString("MM/yy");
                Bewohner lBewohner = pRechnungsPosition.getBewohner();
                String lEmpfaenger = pRechnungsempfeanger.getNachname();
                String lLeistung = getBuchungstextLeistung(pRechnungsPosition, pRechnungsSteuer);
                buchtextPosition = lMonatJahr + ":" + lBewohner + ":" + lEmpfaenger + ":" + lLeistung;
            }
            
        }

        return buchtextPosition;
    }

	/**
	 * Returns the insurance number for the resident, the invoice's recipient and its cost-bearer
	 * type, reading the cost-bearer relation only on a cache miss. The key joins resident id,
	 * recipient id and cost-bearer type with hyphens, e.g. 12-34-<type>. Both pKomplett modes
	 * share the map, so the mode that fills a key first decides what later calls get. If the
	 * lookup throws, null is returned and nothing is stored. A stored null still counts as a miss
	 * on the next call.
	 */
	public static String getVersicherungsNr(Bewohner pBewohner,
			Rechnung pRechnung,
			HashMap<String, String> pVersicherungsNrAktenzeichenMap,
			boolean pKomplett) {
		String lVersAktZeichenKey = 
			pBewohner.getId() + "-" + pRechnung.getEmpfaenger().getId() + "-" + pRechnung.getKostentraegerArt();

		String lVersicherNr = pVersicherungsNrAktenzeichenMap.get(lVersAktZeichenKey);
		
		if (lVersicherNr == null) {
			try {
				KostentraegerBeziehung lBeziehung = RechnungReport2.readKostentraegerBeziehung(pBewohner, 
						pRechnung.getEmpfaenger(), 
						pRechnung.getKostentraegerArt(), DanFactory.getStammdatenQueryHandler());
				
				if (pKomplett) {
					lVersicherNr = RechnungHeaderRModel.getVersicherungsNrAktenzeichen(lBeziehung, true);
				} else {
					lVersicherNr = (String)lBeziehung.getValue("CLKO_VERSICH_NR_AZ");
				}
				
				pVersicherungsNrAktenzeichenMap.put(lVersAktZeichenKey, lVersicherNr);
					
			} catch (Exception e) {
			}
		}
		
		return lVersicherNr; 
	}
    
    /**
     * Tax lines use the tax rate text and other positions their description, each cut at the first
     * line break.
     */
    public static String getBuchungstextLeistung(RechnungsPosition pRechnungsPosition,
			RechnungsSteuer pRechnungsSteuer) {
		if (pRechnungsSteuer != null) {
            return DanString.cutBeforeCarrigeReturnLineFeed(pRechnungsSteuer.getSteuersatz().toString());
        }
		return DanString.cutBeforeCarrigeReturnLineFeed(pRechnungsPosition.getBezeichnung());
	}

	/**
	 * Invoices of type RECHNUNG get the prefix R: and their own number. Any other type gets S: and
	 * the number of the invoice it credits, loaded by id. Positions add their own month and
	 * resident; tax lines add the invoice's month and the tax line's resident.
	 */
	private static String getBuchungstextSTORNO_RECHNR_MONAT_BEWOHNER_NAME(
			RechnungsPosition pRechnungsPosition,
			Rechnung pRechnung,
			RechnungsSteuer pRechnungsSteuer) 
		throws Exception {
		
        String rechnungsText = null;
        
        if (Rechnung.RECHNUNG.equals(pRechnung.getRechnungsArt())) {
        	rechnungsText = "R:" + pRechnung.getNummer();
        } else {
        	Rechnung original = (Rechnung)BusinessObjectUtil.
        		getBusinessObject(pRechnung.getGutschriftFuerRechnung().getId(), Rechnung.class);
        	rechnungsText = "S:" + original.getNummer();
        }
        
        String positionsText = null;
        if (pRechnungsSteuer == null) {
        	positionsText = ":" + pRechnungsPosition.getGueltigVon().toFreeFormatString("MM/yy")
        		+ ":" + pRechnungsPosition.getBewohner().toString();
        } else {
        	Bewohner bewohner = pRechnungsPosition.getBewohner();
        	// When the tax line belongs to a different resident than the position, a short
        	// resident record is loaded for the tax line's resident id.
        	if (!bewohner.equals(pRechnungsSteuer.getBewohner())) {
        		bewohner = Bewohner.getBewohnerShort(pRechnungsSteuer.getBewohner().getId());
        	}
        	
        	// Tax lines take their month from the invoice, not from the position.
        	positionsText = ":" + pRechnung.getGueltigVon().toFreeFormatString("MM/yy") +
        		":" + bewohner.toString();        		
        }
        
        return rechnungsText + positionsText;
	}

	/**
	 * Builds the posting text for the invoice header from the mandant's invoice text setting,
	 * picking the first matching variant as the position texts do. It returns null when no setting
	 * exists or none matches. Variants using getBewohnerBuchungstext(Bewohner) get an empty
	 * resident part when the invoice has no single resident. The pCache-based variants reload a
	 * resident whose surname or debtor number is missing.
	 */
	public static String getBuchungstextRechnung(Mandant pMandant,
            Rechnung pRechnung, Person pCurrentEmpfaenger,
            HashMap<String, String> pVersicherNrMap,
            FibuQueryCache pCache
            )
            throws Exception {
        String lBuchtextRechnung = null;

        Buchungstext lBuchtext = pMandant.getBuchungstextRechnung();
        if (lBuchtext != null) {
            // Returns at once with the invoice or credit-note prefix, chosen by the sign of the
            // total, followed by the number.
            if (Buchungstext.createBuchungstextRECHNUNGSNR().equals(lBuchtext)) {
                return getBuchungstextRechnungsNr(pRechnung);
            } else if (Buchungstext.createBuchungstextRECHNUNGSEMPFAENGER().equals(lBuchtext)) {
                lBuchtextRechnung = pCurrentEmpfaenger.toString();
            } else if (Buchungstext.createBuchungstextRECHNUNGSNR_RECHEMPF().equals(lBuchtext)) {
                lBuchtextRechnung = getBuchungstextRechnungsNr(pRechnung) + ":" + pCurrentEmpfaenger.toString();
            } else if (Buchungstext.createBuchungstextRECHNUNG_BEWOHNER().equals(lBuchtext)) {
                lBuchtextRechnung = getBewohnerBuchungstext(pRechnung.getBewohnerNICHTSammelrechnung());
            } else if (Buchungstext.createBuchungstextRECHNUNG_BEWOHNER_STORNO().equals(lBuchtext)) {
                // Adds ', ST: ' and the number of the cancelled invoice, loaded by id, only when
                // this invoice credits another one.
                Rechnung stornierteRechnung = pRechnung.getGutschriftFuerRechnung();
                lBuchtextRechnung = getBewohnerBuchungstext(pRechnung.getBewohnerNICHTSammelrechnung());
                if (stornierteRechnung != null) {
                    lBuchtextRechnung += ", ST: "
                            + ((Rechnung) BusinessObjectUtil.getBusinessObject(stornierteRechnung.getId(), Rechnung.class)).getNummer();
                }
            } else if (Buchungstext.createBuchungstextRECHNUNG_BEWOHNER_RECHEMPF().equals(lBuchtext)) {
                lBuchtextRechnung = getBewohnerBuchungstext(pRechnung.getBewohnerNICHTSammelrechnung()) + ":"
                        + pCurrentEmpfaenger.toString();
            } else if (Buchungstext.createBuchungstextRECHNUNG_RECHNUNGSNR_BEWOHNER().equals(lBuchtext)) {
                lBuchtextRechnung = pRechnung.getNummer() + ":"
                        + getBewohnerBuchungstext(pRechnung.getBewohnerNICHTSammelrechnung());
            } else if (Buchungstext.createBuchungstextBEWOHNER_RECHNUNGSNR().equals(lBuchtext)) {
                lBuchtextRechnung = getBewohnerBuchungstext(pRechnung.getBewohnerNICHTSammelrechnung()) + ":"
                        + pRechnung.getNummer();
            } else if (Buchungstext.createBuchungstextRECHNUNG_MONATJAHR_BEWOHNER().equals(lBuchtext)) {
                lBuchtextRechnung = getBuchungstextRechnungMonatJahr(pRechnung) + ":"
                        + getBewohnerBuchungstext(pRechnung.getBewohnerNICHTSammelrechnung());
            } else if (Buchungstext.createBuchungstextRECHNUNGNR_MONATJAHR().equals(lBuchtext)) {
                lBuchtextRechnung = getBuchungstextRechnungsNr(pRechnung) + ":" + getBuchungstextRechnungMonatJahr(pRechnung);
            } else if (Buchungstext.createBuchungstextRECHNUNG_DEBNR_MONATJAHR_BEWOHNERNAME().equals(lBuchtext)) {
            	// Debtor number and name stay empty when no resident is found, which gives
            	// :<month>/<year>:.
            	Long lDebNr = null;
                String lMonatJahr = getBuchungstextRechnungMonatJahr(pRechnung);
                Bewohner lBewohner = getBewohnerBuchungstext(pRechnung, pCache);
                String lName = "";
                if (lBewohner != null) {
                	lDebNr = lBewohner.getFibuKontoNr();
                	lName = lBewohner.getNachnameVorname();
                }
                lBuchtextRechnung = DanString.getEmptyStringForNull(DanString.getEmptyStringForNull(lDebNr) + ":" + lMonatJahr + ":" + lName);

            } else if (Buchungstext.createBuchungstextRECHNUNG_BEWOHNERNAME_DEBNR_MONATJAHR().equals(lBuchtext)) {
            	Long lDebNr = null;
                String lMonatJahr = getBuchungstextRechnungMonatJahr(pRechnung);
                Bewohner lBewohner = getBewohnerBuchungstext(pRechnung, pCache);
                String lName = "";
                if (lBewohner != null) {
                	lDebNr = lBewohner.getFibuKontoNr();
                	lName = lBewohner.getNachnameVorname();
                }
                lBuchtextRechnung = DanString.getEmptyStringForNull(lName + ":" + DanString.getEmptyStringForNull(lDebNr) + ":" + lMonatJahr);
            } else if (Buchungstext.createBuchungstextRECHNUNG_BEWOHNERNAME_MONATJAHR().equals(lBuchtext)) {
            	String lMonatJahr = getBuchungstextRechnungMonatJahr(pRechnung);
                Bewohner lBewohner = getBewohnerBuchungstext(pRechnung, pCache);
                String lName = "";
                if (lBewohner != null) {
                	lName = lBewohner.getNachnameVorname();
                }
            	lBuchtextRechnung = DanString.getEmptyStringForNull(lName + ":" + lMonatJahr);
            } else if (Buchungstext.createBuchungstextRECHNUNG_BEWOHNERNAME_MONATJAHR_EMPF().equals(lBuchtext)) {
                String lBewohner = getBewohnerBuchungstext(pRechnung.getBewohnerNICHTSammelrechnung());
                String lMonatJahr = getBuchungstextRechnungMonatJahr(pRechnung);
                lBuchtextRechnung = lBewohner + ":" + lMonatJahr + ":" + pCurrentEmpfaenger.getNachname();
            } else if (Buchungstext
					.createBuchungstextRECHNUNG_DEBITOR_BEW_VERSICHNR_BEWOHNERNAME_MONATJAHR().equals(lBuchtext)) {
				// The insurance number is looked up only when a resident exists; a null result
				// falls back to the debtor number.
				Bewohner lBewohner = getBewohnerBuchungstext(pRechnung, pCache);
				String lDebitorGgfVersicherNr = lBewohner == null ? "" : getVersicherungsNr(lBewohner,
						pRechnung, pVersicherNrMap, false);

				if (lDebitorGgfVersicherNr == null) {
					lDebitorGgfVersicherNr = (lBewohner.getFibuKontoNr() != null) ? lBewohner.getFibuKontoNr().toString(): "";
				}

				String lMonatJahr = pRechnung.getGueltigVon().toFreeFormatString("MM/yy");
				// getEmptyStringForNull turns a missing resident into an empty middle field.
				lBuchtextRechnung = lDebitorGgfVersicherNr + ":" + DanString.getEmptyStringForNull(lBewohner) + ":" + lMonatJahr;
            } else if (Buchungstext.createBuchungstextNACHNAME_VORNAME_VERSICHNR_MONATJAHR().equals(lBuchtext)) {
            	lBuchtextRechnung = 
            		getBuchungstextBewohnerVersichNrMonatJahr(getBewohnerBuchungstext(pRechnung, pCache), pRechnung, pVersicherNrMap);
            }
        }
        
        return lBuchtextRechnung;
    }

	/**
	 * Formats name;insurance number;MM/yy, with the name cut to 30 characters and the insurance
	 * number to 10. For example, a 12-character number keeps its first 10 characters. A null
	 * resident gives an empty name and skips the lookup.
	 */
	private static String getBuchungstextBewohnerVersichNrMonatJahr(Bewohner pBewohner, Rechnung pRechnung,
			HashMap<String, String> pVersicherungsNrAktenzeichenMap) {
		String lVersicherNrTemp = pBewohner == null ? null :
			getVersicherungsNr(pBewohner, pRechnung, pVersicherungsNrAktenzeichenMap, false);
		
		String lVersicherNr = "";
		
		if (lVersicherNrTemp != null && lVersicherNrTemp.length() > 10) {
			lVersicherNr = lVersicherNrTemp.substring(0, 10);
        } else if (lVersicherNrTemp != null) {
        	lVersicherNr = lVersicherNrTemp;
        }
		
		String lBewohnerName = pBewohner == null ? "" : pBewohner.getNachnameVorname();
		if (lBewohnerName.length() > 30) {
			lBewohnerName = lBewohnerName.substring(0, 30);
		}
			
		// The month comes from the invoice, even when the text is built for a position.
		String lMonatJahr = pRechnung.getGueltigVon().toFreeFormatString("MM/yy");
				
		return lBewohnerName + ";" + lVersicherNr + ";" + lMonatJahr;
	}

	/**
	 * Form with a four-digit year, used by the header texts and several position texts.
	 */
	public static String getBuchungstextRechnungMonatJahr(Rechnung pRechnung) {
		return pRechnung.getGueltigVon().toFreeFormatString("MM/yyyy");
	}
    
    /**
     * Returns the invoice's single resident, replaced by the cached full record when its surname
     * or debtor number is missing; null stays null.
     */
    private static Bewohner getBewohnerBuchungstext(Rechnung pRechnung, FibuQueryCache pCache) throws Exception {
    	Bewohner lBewohner = pRechnung.getBewohnerNICHTSammelrechnung();
    	if (lBewohner != null && (lBewohner.getNachname() == null || lBewohner
				.getFibuKontoNr() == null)) {
			lBewohner = pCache.getBewohner(lBewohner.getId());
		}
		return lBewohner;
	}

    /**
     * MM/yyyy of the position's start date, then the resident with the surname first.
     */
    private static String getBuchungstextMonatJahrBewohner(RechnungsPosition pRechnungsPosition) {
        String lMonatJahr = pRechnungsPosition.getGueltigVon().toFreeFormatString("MM/yyyy");
        String lBewohner = pRechnungsPosition.getBewohner().getNachnameVorname();
        return DanString.getEmptyStringForNull(lMonatJahr + ":" + lBewohner);
    }
    
    /**
     * Empty for no resident. A short record is loaded by id when the surname is missing, so
     * toString has a name to print.
     */
    private static String getBewohnerBuchungstext(Bewohner pBewohner) throws Exception {
    	if (pBewohner == null) {
    		return "";
    	}
    	Bewohner lBewohner = pBewohner;
    	if (pBewohner.getNachname() == null) {
			lBewohner = Bewohner.getBewohnerShort(lBewohner.getId());
    	}
    	return lBewohner.toString();
    }
    
    /**
     * Empty string when the tax account has no description.
     */
    public static String getBuchungstextRechnungSteuerKonto(Sachkonto pSteuerkonto) throws Exception {
        return DanString.getEmptyStringForNull(pSteuerkonto.getBezeichnung());
    }

    /**
     * Negative totals are labelled as credit notes and zero or positive totals as invoices, each
     * followed by a space and the number.
     */
    private static String getBuchungstextRechnungsNr(Rechnung pRechung) {
        if (pRechung.getGesamtSumme().isNegativ()) {
            return iResourceFibu.getString("finanzbuchhaltung.buchungstext.rechnung.gutschrift") + " "
                    + pRechung.getNummer();
        } else {
            return iResourceFibu.getString("finanzbuchhaltung.buchungstext.rechnung.rechnung") + " "
                    + pRechung.getNummer();
        }
    }

    /**
     * Splits the position description into its lines. Empty lines are dropped because
     * StringTokenizer skips consecutive delimiters.
     */
    private static ArrayList getBuchungstextItems(RechnungsPosition pRechnungsPosition) {
        ArrayList lItems = new ArrayList();
        String lBuchungstext = pRechnungsPosition.getBezeichnung();
        
        StringTokenizer lTokenizer = new StringTokenizer(lBuchungstext, "\n", false);
        while (lTokenizer.hasMoreTokens()) {
            lItems.add(lTokenizer.nextToken());
        }
        return lItems;
    }
    
    /**
     * Joins all description lines except the first with semicolons, in reversed order when
     * requested. A description with at most one line gives an empty string. For example, lines A,
     * B, C give B;C, or C;B when reversed.
     */
    private static String getNurStornoBuchungstextString(RechnungsPosition pRechnungsPosition, boolean pReverseOrder) {
        StringBuffer lStornoStringBuffer = new StringBuffer();
        ArrayList lItems = getBuchungstextItems(pRechnungsPosition);
        
        int lItemsSize = lItems.size();
        
        if (lItemsSize > 0) {
            if (lItemsSize == 1) {
                return lStornoStringBuffer.toString();   
            }
            lItems.remove(0);
            lItemsSize--;
            if (pReverseOrder == true) {
                Collections.reverse(lItems);
            }
            for (int i = 0; i < lItems.size()-1; i++) {
                lStornoStringBuffer.append(lItems.get(i));
                lStornoStringBuffer.append(";");
            }
            lStornoStringBuffer.append(lItems.get(lItemsSize-1));
        }
        return lStornoStringBuffer.toString();
    }

    /**
     * Combines the resident name with the extra description lines. A leading name keeps the lines
     * in order, and a trailing name gets them reversed. For example, lines A, B, C give <name>;B;C
     * when leading and C;B;<name> when trailing. With no extra lines only the name remains.
     */
    private static String getBuchungstextWithBewohnername(RechnungsPosition pRechnungsPosition, boolean pLeadingBewohnername) {
        String lBuchungstextBewohner = pRechnungsPosition.getBewohner().toString();
        String lStornoPositionenText = getNurStornoBuchungstextString(pRechnungsPosition, !pLeadingBewohnername);
        String lBuchungstext = "";
        
        if (!"".equals(lStornoPositionenText)) {
            if (pLeadingBewohnername == true) {
                lBuchungstext = lBuchungstextBewohner + ";" + lStornoPositionenText;  
            } else {
                lBuchungstext = lStornoPositionenText + ";" + lBuchungstextBewohner;
            }
        } else {
            lBuchungstext = lBuchungstextBewohner;
        }

        return lBuchungstext;
    }
    
    /**
     * Joins all description lines with semicolons, in order or reversed; for example, lines A and
     * B give A;B or B;A. An empty description gives an empty string.
     */
    private static String getBuchungstextWithLeistung(RechnungsPosition pRechnungsPosition, boolean pLeadingLeistungsbezeichnung) {
        ArrayList lBuchungstextLeistungList = getBuchungstextItems(pRechnungsPosition);
        StringBuffer lBuchungstextLeistung = new StringBuffer();
        
        if (pLeadingLeistungsbezeichnung == false) {
            Collections.reverse(lBuchungstextLeistungList);
        }
        
        for (int i = 0; i < lBuchungstextLeistungList.size()-1; i++) {
            lBuchungstextLeistung.append(lBuchungstextLeistungList.get(i));
            lBuchungstextLeistung.append(";");
        }
        if (lBuchungstextLeistungList.size() > 0) {
            lBuchungstextLeistung.append(lBuchungstextLeistungList.get(lBuchungstextLeistungList.size()-1));
        }
        
        return lBuchungstextLeistung.toString();
    }

    
    /**
     * Converts an amount to whole cents without sign or separator; for example, -12.34 gives 1234.
     * Null gives an empty string, and intValue drops any fraction left after the multiplication.
     */
    public static String getWertAbsolutOhneDezimaltrennzeichen(BigDecimal pWert) {
        String iWert = "";
        if (pWert != null) {
        	BigDecimal bdWert = pWert;
        	
        	BigDecimal result = DanNumberFormat.getProdukt2(bdWert, new BigDecimal("100.0"));
            
        	if (result.signum() == -1) {
        		result = result.negate();
        	}
        	iWert = Integer.toString(result.intValue());
        }
        
        return iWert;
    }

	/**
	 * Sums the positions that are neither info positions nor linked to a tax line; a null or empty
	 * list gives zero.
	 */
	public static Money getGesamtSummePositionenOhneOderNullMehrwertsteuer(ArrayList pPositionen) {
		Money lSumme = Money.createMoneyMitBetragNull();
		if (pPositionen != null) {
			for(int i=0;i<pPositionen.size();i++) {
				RechnungsPosition lPosition = (RechnungsPosition)pPositionen.get(i);
				
				if (lPosition.getIsInfoPosition() == false && lPosition.getRechnungsSteuer() == null) {
					lSumme = lSumme.add(lPosition.getGesamtSumme());
				}
			}
		}
		return lSumme;
	}

	/**
	 * Sorts the given list in place with FibuRechnungenComparator and returns the same list. A
	 * null or single-element list is returned untouched.
	 */
	public static ArrayList sortiereRechnungen(ArrayList pRechnungen, ArrayList pSortierfelder) {
		if (pRechnungen != null && pRechnungen.size() > 1) {
			Collections.sort(pRechnungen, new FibuRechnungenComparator(pSortierfelder));
		}
		return pRechnungen;
	}
}
