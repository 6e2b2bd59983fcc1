/*
 * Builds the database table description for a resident (Bewohner) by copying the description
 * mapped from the superclass. It then adds archiving rules, read rights, the tables that point at
 * a resident, unique keys, extra plain and computed columns, a default filter and a validator.
 * getTableDescription is a static factory that builds a new description on each call and returns
 * it. Nothing is cached in this class. Most added columns are not created here: they are fetched
 * by name from the Person table description read at the start and attached to the copy. Several
 * blocks depend on runtime switches (custom IDs, the ambulant module), so the result can differ
 * between installations.
 */
package dan.stammdaten.businessObjects;
import dan.controlling.systemproperties.CustomID184493;
import dan.controlling.systemproperties.customids.CustomID328288;
import dan.controlling.systemproperties.customids.CustomID95294;
import dan.danReport.wizard.filter.DanRFilter;
import dan.database.metaData.DependendTableOnDeleteRule;
import dan.database.metaData.TableDescription;
import dan.database.metaData.UniqueKeyDescription;
import dan.database.metaData.Validator;
import dan.database.metaData.archivierung.BewohnerArchivDescription;
import dan.database.metaData.archivierung.columns.ArchivColumnHandlerBuilderIgnore;
import dan.database.metaData.archivierung.columns.ArchivColumnHandlerBuilderImage;
import dan.framework.DanNewFrameworkReference;
import dan.project.ambulant.DanAmbulant;
import dan.shared.StatPflegeRechte;
import dan.util.FilterTyp;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * <b>Dieser Typ verwaltet alle allgemeinen Daten eines Bewohners.</b><br><br>
 * <i>z.B.: Name, Vorname, Geburtsdatum, etc.</i>
 */
public class Bewohner extends NatuerlichePerson implements LongText {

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

}
