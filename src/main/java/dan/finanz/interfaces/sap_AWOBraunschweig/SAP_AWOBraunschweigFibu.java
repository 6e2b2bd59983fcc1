/*
 * Turns invoices, payments and debtor master data into two text export files, one for bookings and
 * one for debtor accounts. The base class drives the export by calling the protected hooks for
 * each invoice position, payment and invoice commit or rollback. Records for the current invoice
 * collect in a private buffer and move into the shared outputBuffer only when the invoice is
 * committed. A new header is started whenever the invoice id, the debtor number or the resident
 * changes. Debtor accounts are written afterwards from the shared personen table, with a cost
 * bearer replacing the account holder when one of its relations carries the same debtor number.
 */
package dan.finanz.interfaces.sap_AWOBraunschweig;

import dan.database.DanConnection;
import dan.database.QueryDefinition;
import dan.database.implementation.DatabaseFormatter;
import dan.database.metaData.ColumnDescription;
import dan.exceptionHandling.DanValidationException;
import dan.exceptionHandling.DanWrappedRunTimeException;
import dan.finanz.interfaces.AbstractFibuInterface;
import dan.finanz.interfaces.Bankverbindung;
import dan.finanz.interfaces.ExportException;
import dan.finanz.interfaces.Personenkonto;
import dan.finanz.rechnungReport.RechnungQueryCache;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.BusinessObjectUtil;
import dan.stammdaten.businessObjects.Kostentraeger;
import dan.stammdaten.businessObjects.KostentraegerBeziehung;
import dan.stammdaten.businessObjects.Person;
import dan.stammdaten.businessObjects.Rechnung;
import dan.stammdaten.businessObjects.RechnungsSteuer;
import dan.stammdaten.businessObjects.RechnungsempfaengerHistorie;
import dan.util.DanFile;
import dan.util.DanUtil;
import dan.util.Uhr;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

/**
 * Each record writer is created with this instance and reused for every record, so its mode or
 * account must be set before each write.
 */
public class SAP_AWOBraunschweigFibu extends AbstractFibuInterface {

    /**
     * Account group passed to the first XD0x and BKNA1 records of every debtor.
     */
    protected static final String fKONTENGRUPPE_DEBI = "DEBI";
    /**
     * Account group for the BKNB5 record and for the second XD0x and BKNA1 pair.
     */
    protected static final String fKONTENGRUPPE_MAHN = "MAHN";

    private SAP_AWOBraunschweigBuchungenFB01  iBuchungenFB01;
    private SAP_AWOBraunschweigBuchungenBBSEG iBuchungenBBSEG;

    private SAP_AWOBraunschweigPersonenXD0x          iPersonenkontenXD0x;
    private SAP_AWOBraunschweigPersonenBKNA1         iPersonenkontenBKNA1;
    private SAP_AWOBraunschweigPersonenBKNBK         iPersonenkontenBKNBK;
    private SAP_AWOBraunschweigPersonenBKNB1         iPersonenkontenBKNB1;
    private SAP_AWOBraunschweigPersonenBKNB5         iPersonenkontenBKNB5;
    private SAP_AWOBraunschweigPersonenSatz3SEPA     iPersonenkontenSatz3SEPA;

    /**
     * Holds the records of the invoice being built; schreibeCurrentRechnung moves it to
     * outputBuffer and loescheCurrentRechnung drops it.
     */
    private StringBuilder iPositionenBuffer = new StringBuilder();
    private RechnungQueryCache iRechnungQueryCache = new RechnungQueryCache(null);

    /**
     * Invoice id and debtor number of the last header written; starting at 0, the first position
     * of a run normally differs and triggers a header.
     */
    private Long              currentRechnungId = new Long(0);
    private Long              currentDebitorNr = new Long(0);

    /**
     * Maps a resident id to that resident's non-cancelled cost-bearer relations, newest validity
     * first; stays empty unless some account has a differing debtor number, so lookups may return
     * null.
     */
    private HashMap<Long, ArrayList<KostentraegerBeziehung>> iKostentraegerBeziehungMap
                = new HashMap<Long, ArrayList<KostentraegerBeziehung>>();


    public SAP_AWOBraunschweigFibu(DanConnection danConnection, String uebergabeTyp) throws Exception {
        super(danConnection, uebergabeTyp);

        iBuchungenFB01  = new SAP_AWOBraunschweigBuchungenFB01(this);
        iBuchungenBBSEG = new SAP_AWOBraunschweigBuchungenBBSEG(this);

        iPersonenkontenXD0x         = new SAP_AWOBraunschweigPersonenXD0x(this);
        iPersonenkontenBKNA1        = new SAP_AWOBraunschweigPersonenBKNA1(this);
        iPersonenkontenBKNBK        = new SAP_AWOBraunschweigPersonenBKNBK(this);
        iPersonenkontenBKNB1        = new SAP_AWOBraunschweigPersonenBKNB1(this);
        iPersonenkontenBKNB5        = new SAP_AWOBraunschweigPersonenBKNB5(this);
        iPersonenkontenSatz3SEPA    = new SAP_AWOBraunschweigPersonenSatz3SEPA(this);
    }



    @Override
    protected void initiateInterface() throws Exception {
        // Rejects the run before emptyBaseDirectory clears anything, so a refused export leaves
        // existing files in place.
        if (mandant.getAufteilungKennzeichen()) {
            throw new DanValidationException(resources.getString("exportErrorMessage.keineAufteilungPflegeart"));
        }

        emptyBaseDirectory();
        super.initiateInterface();
    }

    /**
     * Both paths sit in the parent of the export path and share one timestamp; for an export path
     * /x/buch and timestamp T the results are /x/buchT.txt for bookings and /x/debiT.txt for
     * debtors.
     */
    protected void initExportdateiBuchungen() throws Exception {
        File lExportPfad = createFileAndDirectoryIfNecessary();

        String lTimestamp               = createDatumFileName();
        String lFileNameUndTimestamp    = lExportPfad.getName() + lTimestamp;

        String lPfadBuchungen           = lExportPfad.getParent()
                                        + DanFile.separator
                                        + lFileNameUndTimestamp
                                        + ".txt";

        String lPfadPersonen            = lExportPfad.getParent()
                                        + DanFile.separator
                                        + "debi"
                                        + lTimestamp
                                        + ".txt";

        setNameOfPersKontoExportFile(lPfadPersonen);
        setNameOfExportFile(lPfadBuchungen);
    }

    protected boolean schreibeCurrentRechnungsPosition() throws Exception {
        try {
            // A header is needed when either key differs from the last header or the base class
            // flagged a new resident, so one invoice split across two debtors gets two headers.
            if(   !currentRechnungId.equals(currentRechnung.getId())
               || !currentDebitorNr.equals(currentDebitorNummer)
               || isNewBewohner) {

                // Remembering the pair means later positions of the same invoice and debtor add
                // only a position record.
                isNewRechnung     = true;
                currentRechnungId = currentRechnung.getId();
                currentDebitorNr  = currentDebitorNummer;

                iPositionenBuffer.append(iBuchungenFB01.getBuchungSatz().write());
                // The BBSEG writer serves invoice, position and payment records, so its mode must
                // be switched before each getBuchungSatz call.
                iBuchungenBBSEG.setModus(SAP_AWOBraunschweigBuchungenBBSEG.MODUS.RECHNUNG);
                iPositionenBuffer.append(iBuchungenBBSEG.getBuchungSatz().write());
            }

            iBuchungenBBSEG.setModus(SAP_AWOBraunschweigBuchungenBBSEG.MODUS.POSITION);
            iPositionenBuffer.append(iBuchungenBBSEG.getBuchungSatz().write());
            return true;

        } catch (ExportException ex) {

            // An ExportException drops the records of the partly built invoice, clears every
            // account collected in personen and reports failure; other exceptions propagate
            // unchanged.
            clearPositionsBuffer();
            personen.clear();
            return false;
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Tax positions produce no record of their own, yet report success so the base class carries
     * on.
     */
    protected boolean schreibeSteuerPosition(RechnungsSteuer steuerposition) throws Exception {
        return true;
    }

    public void exportierePersonenkonten() throws Exception {
        // Changed residents are added first, so they go through the same record sequence as
        // accounts collected from invoices.
        addGeaenderteBewohner(personen);

        if (personen.size() > 0) {
            ArrayList<Long> lIDList = new ArrayList<Long>(0);

            // Only accounts with a differing debtor number need relations, so only their resident
            // ids are queried.
            for (Object debitorNr : personen.keySet()) {
                Personenkonto persKonto = personen.get(debitorNr);
                if (persKonto.isAbweichendeDebitorenNummer()) {
                    lIDList.add(persKonto.getBewohnerId());
                }
            }

            if (!lIDList.isEmpty()) {
                ArrayList<Bewohner> lBewohnerList = Bewohner.queryBewohnerShort(lIDList);
                iKostentraegerBeziehungMap = queryAllKostentraegerBeziehungen(lBewohnerList);
            }

            StringBuffer lPersonenBuffer = new StringBuffer();

            for (Object debNr : personen.keySet()) {

                try {
                    Personenkonto persKonto = personen.get(debNr);
                    Person        person    = persKonto.getPerson();
                    ArrayList<KostentraegerBeziehung> lArrayList = iKostentraegerBeziehungMap.get(persKonto.getBewohnerId());

                    // the first Kostentraeger relation carrying this debitor number replaces the account's person
                    persKontoExport:
                    if (!DanUtil.isEmpty(lArrayList)) {
                        for (KostentraegerBeziehung lBeziehung : lArrayList) {
                            // Relations are ordered newest first, so the most recently valid
                            // relation with this debtor number replaces the person.
                            if (DanUtil.equals(lBeziehung.getValue("CLKO_FIBU_KONTO_NR"), debNr)) {
                                person     = lBeziehung.getKostentraeger();
                                boolean lNewKonto = persKonto.isNewKonto();
                                if (persKonto.isAbweichendeDebitorenNummer()) {
                                    // For a differing debtor number the new-account flag is
                                    // recomputed from booked invoices instead of taken over from
                                    // the account.
                                    lNewKonto = checkIsNewDebitor(debNr, lBeziehung);
                                }
                                // The replacement account keeps the number, resident id and flags
                                // of the old one and changes only the person and possibly the new
                                // flag.
                                persKonto  = new Personenkonto(person, persKonto.getKontonummer(), persKonto.getBewohnerId(), lNewKonto, persKonto.isAbweichendeStammdaten(), persKonto.isAbweichendeDebitorenNummer());
                                break persKontoExport;
                            }
                        }
                    }

                    Person lRechnEmpfaenger = RechnungsempfaengerHistorie.getLetztenSelbstzahlerEmpfaenger(persKonto.getBewohnerId());

                    // Bank details come from the last self-paying recipient together with the
                    // possibly replaced person.
                    Bankverbindung lBankverbindung  = getBankverbindung(lRechnEmpfaenger, person.getId(), this);

                    iPersonenkontenXD0x.setPersonenkontoBankverbindung(persKonto, lRechnEmpfaenger, lBankverbindung);
                    iPersonenkontenXD0x.setKontengruppe(fKONTENGRUPPE_DEBI);
                    // Every debtor gets XD0x and BKNA1 with group DEBI, then BKNB1, then BKNB5
                    // with group MAHN; residents also get BKNBK.
                    lPersonenBuffer.append(iPersonenkontenXD0x.write());

                    iPersonenkontenBKNA1.setPersonenkontoBankverbindung(persKonto, lRechnEmpfaenger, lBankverbindung);
                    iPersonenkontenBKNA1.setKontengruppe(fKONTENGRUPPE_DEBI);
                    lPersonenBuffer.append(iPersonenkontenBKNA1.write());

                    iPersonenkontenBKNB1.setPersonenkontoBankverbindung(persKonto, lRechnEmpfaenger, lBankverbindung);
                    lPersonenBuffer.append(iPersonenkontenBKNB1.write());

                    if (person instanceof Bewohner) { 
                        iPersonenkontenBKNBK.setPersonenkontoBankverbindung(persKonto, lRechnEmpfaenger, lBankverbindung);
                        lPersonenBuffer.append(iPersonenkontenBKNBK.write());
                    }    

                    iPersonenkontenBKNB5.setKontengruppe(fKONTENGRUPPE_MAHN);
                    iPersonenkontenBKNB5.setPersonenkontoBankverbindung(persKonto, lRechnEmpfaenger, lBankverbindung);
                    lPersonenBuffer.append(iPersonenkontenBKNB5.write());

                    // The SEPA record is written only for residents whose bank details were found.
                    if (    (person instanceof Bewohner)
                         && (lBankverbindung != null)) {
                        iPersonenkontenSatz3SEPA.setPersonenkontoBankverbindung(persKonto, lRechnEmpfaenger, lBankverbindung);
                        lPersonenBuffer.append(iPersonenkontenSatz3SEPA.write());
                    }

                    // Residents and accounts with a differing debtor number get a second XD0x and
                    // BKNA1 pair with group MAHN.
                    if (   (person instanceof Bewohner)
                        || (persKonto.isAbweichendeDebitorenNummer())) {

                        if (persKonto.isAbweichendeDebitorenNummer()) {
                            // For a differing debtor number the recipient becomes the account's
                            // person, which is the cost bearer when one replaced it above.
                            lRechnEmpfaenger = persKonto.getPerson();
                        }

                        iPersonenkontenXD0x.setPersonenkontoBankverbindung(persKonto, lRechnEmpfaenger, lBankverbindung);
                        iPersonenkontenXD0x.setKontengruppe(fKONTENGRUPPE_MAHN);
                        lPersonenBuffer.append(iPersonenkontenXD0x.write());

                        iPersonenkontenBKNA1.setPersonenkontoBankverbindung(persKonto, lRechnEmpfaenger, lBankverbindung);
                        iPersonenkontenBKNA1.setKontengruppe(fKONTENGRUPPE_MAHN);
                        lPersonenBuffer.append(iPersonenkontenBKNA1.write());

                    }

                    // Reached only when every record of this person was written, so a failed
                    // person is not marked as exported.
                    person.setFibuExportStatus(Person.EXPORT_STATUS_EXPORTIERT);
                    person.setFibuTimestamp(Uhr.getTime());
                    exportiertePersonen.put(person.getId(), person);
                } catch (ExportException ex) {
                    addExportErrorMessage(ex.getMessage());
                }
            }

            // The debtor file is opened and finished only when at least one record was produced.
            if (lPersonenBuffer.length() > 0) {
                initiatePersonenkontenInterface();
                persKontoOutputBuffer.append(lPersonenBuffer);
                finishPersonenkontenInterface();
            }
        }
    }

    public boolean canExportSteuerPositionen() {
        return true;
    }

    public boolean canExportZahlungen() throws Exception {
        return true;
    }

    /**
     * Payments bypass the invoice buffer and write three records straight to outputBuffer: FB01
     * payment, BBSEG payment and BBSEG payment position.
     */
    protected boolean schreibeCurrentZahlung() throws Exception {
            iBuchungenFB01.setModus(SAP_AWOBraunschweigBuchungenFB01.MODUS.ZAHLUNG);
            outputBuffer.append(iBuchungenFB01.getBuchungSatz().write());

            iBuchungenBBSEG.setModus(SAP_AWOBraunschweigBuchungenBBSEG.MODUS.ZAHLUNG);
            outputBuffer.append(iBuchungenBBSEG.getBuchungSatz().write());

            iBuchungenBBSEG.setModus(SAP_AWOBraunschweigBuchungenBBSEG.MODUS.ZAHLUNG_POSITION);
            outputBuffer.append(iBuchungenBBSEG.getBuchungSatz().write());

        return true;
    }

    /**
     * Drops the buffered records of the current invoice and returns false.
     */
    protected boolean loescheCurrentRechnung() throws Exception {
        iPositionenBuffer = new StringBuilder();
        return false;
    }

    /**
     * Commits the buffered invoice records to the shared output and starts an empty buffer for the
     * next invoice.
     */
    protected boolean schreibeCurrentRechnung() throws Exception {
        outputBuffer.append(iPositionenBuffer);
        clearPositionsBuffer();
        return true;
    }

    private void clearPositionsBuffer() {
        iPositionenBuffer = new StringBuilder();
    }



    /**
     * Returns the live map, not a copy; it is empty until exportierePersonenkonten loads
     * relations.
     */
    public HashMap<Long, ArrayList<KostentraegerBeziehung>> getKostentraegerBeziehungMap() {
        return iKostentraegerBeziehungMap;
    }


    /**
     * Runs one query for all given residents, joining each non-cancelled relation with its cost
     * bearer, and groups the rows by resident id while keeping the newest-first order.
     */
    private HashMap<Long, ArrayList<KostentraegerBeziehung>> queryAllKostentraegerBeziehungen(ArrayList<Bewohner> pBewohner) throws Exception {
        QueryDefinition lBeziehungQuery     = new QueryDefinition(KostentraegerBeziehung.class);
        QueryDefinition lKostentraegerQuery = new QueryDefinition(Kostentraeger.class);

        lBeziehungQuery.addJoinQuery("CLKO_PERSKOST_ID", lKostentraegerQuery);
        lBeziehungQuery.setWhereClause(BusinessObjectUtil.getFormat().formatWhereBoolean("CLKO_STORNIERT_KZ", Boolean.FALSE));
        lBeziehungQuery.setOrderByClause(" ORDER BY CLKO_GUELTIG_VON DESC ");

        ArrayList<KostentraegerBeziehung> lExecuteQuery = lBeziehungQuery.executeQuery("CLKO_PERSCLIENT_ID", pBewohner);

        HashMap<Long, ArrayList<KostentraegerBeziehung>> lHashMap = new HashMap<Long, ArrayList<KostentraegerBeziehung>>();

        for (KostentraegerBeziehung lBeziehung : lExecuteQuery) {
            Long lId = lBeziehung.getBewohner().getId();
            if (!lHashMap.containsKey(lId)) {
                lHashMap.put(lId, new ArrayList<KostentraegerBeziehung>());
            }
            lHashMap.get(lId).add(lBeziehung);
        }

        return lHashMap;
    }

    /**
     * Looks up every non-cancelled relation of the same resident, cost-bearer kind and debtor
     * number, oldest first. The debtor counts as new only when none of those cost bearers has an
     * invoice for this resident with RECG_FIUE_ID set. For example, with two matching relations
     * where the second bearer has one such invoice, the result is false.
     */
    private boolean checkIsNewDebitor(Object pDebNr, KostentraegerBeziehung pBeziehung) throws Exception {
        QueryDefinition lBeziehungQuery     = new QueryDefinition(KostentraegerBeziehung.class);
        QueryDefinition lKostentraegerQuery = new QueryDefinition(Kostentraeger.class);
        ColumnDescription lKostentraegerArtColumn = lBeziehungQuery.getTableDescription().getColumn("CLKO_ART");
        DatabaseFormatter lFormat = BusinessObjectUtil.getFormat();
        
        lBeziehungQuery.addJoinQuery("CLKO_PERSKOST_ID", lKostentraegerQuery);
        
        String lWhere = lFormat.formatWhereBoolean("CLKO_STORNIERT_KZ", Boolean.FALSE)
                      + " AND " + lFormat.formatWhereLong("CLKO_PERSCLIENT_ID", pBeziehung.getBewohner())
                      + " AND " + lFormat.formatWhereString(lKostentraegerArtColumn, (String) pBeziehung.getKostentraegerArt().getDatabaseTag())
                      + " AND " + "CLKO_FIBU_KONTO_NR" + " = " + pDebNr;

        lBeziehungQuery.setWhereClause(lWhere);
        lBeziehungQuery.setOrderByClause(" ORDER BY CLKO_GUELTIG_VON ASC ");

        ArrayList<KostentraegerBeziehung> lExecuteQuery = lBeziehungQuery.executeQuery();

        for (KostentraegerBeziehung lBeziehung : lExecuteQuery) {
            QueryDefinition lRechnungQuery = new QueryDefinition(Rechnung.class);
            lRechnungQuery.setWhereClause(        lFormat.formatWhereLong("RECG_PERSCLIENT_ID", lBeziehung.getBewohner())
                                            + " AND " + lFormat.formatWhereLong("RECG_EMPFAENGER_ID", lBeziehung.getKostentraeger())
                                            + " AND " + "RECG_FIUE_ID" + " IS NOT NULL ");

            // The first relation with a booked invoice settles the answer, so later relations are
            // not queried.
            if (DanUtil.isNotEmpty(lRechnungQuery.executeQuery())) {
                 return false;
            }
        }

        return true;
    }

    /**
     * Residents without a debtor number are skipped, and an entry already present under the same
     * number is kept, so accounts collected from invoices take precedence.
     */
    private void addGeaenderteBewohner(Hashtable<Long, Personenkonto> personen) {
        try {
            ArrayList<Bewohner> lBewohnerList = Bewohner.queryBewohnerMitFibuRelevanterAenderung();
            for (Bewohner lBewohner : lBewohnerList) {
                if (   lBewohner.getFibuKontoNr() != null
                    && !personen.containsKey(lBewohner.getFibuKontoNr())) {
                    // Accounts added here are neither new nor flagged with differing master data
                    // or debtor number.
                    personen.put(lBewohner.getFibuKontoNr(), new Personenkonto(lBewohner, lBewohner.getFibuKontoNr(), lBewohner.getId(), false, false, false));
                }
            }
        } catch (Exception lEx) {
            // Checked exceptions from the query are rethrown wrapped in a runtime exception, which
            // ends the debtor export.
            throw new DanWrappedRunTimeException(lEx);
        }
    }
}
