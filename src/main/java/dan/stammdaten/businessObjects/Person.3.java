/*
 * Builds the database metadata for the PERSONEN table that backs Person objects. It covers the
 * rights guarding the table, archive handling, every child table that references a person row,
 * indexes, stored columns and computed function columns. The single static method creates a fresh
 * TableDescription and fills it in a fixed order, so later steps such as the default filter can
 * look up columns added earlier. Several parts read installation state at build time (the ambulant
 * module, customizing switches, a system property), so the resulting description differs between
 * installations. Two framework hooks, one after the dependents and one at the very end, add
 * further dependents and columns.
 */
package dan.stammdaten.businessObjects;

import dan.application.Application;
import dan.bewegungsdaten.bewohner.archivierung.MDBewohnerLoeschHandler;
import dan.controlling.DanFactory;
import dan.controlling.errorInfoHandling.ErrorHandling;
import dan.controlling.systemproperties.SystemPropertiesHandler;
import dan.controlling.systemproperties.customids.CustomID328288;
import dan.controlling.systemproperties.customids.CustomID95294;
import dan.danReport.util.BelegungsInfo;
import dan.danReport.util.DanRKostendeckungSoll_Ist;
import dan.danReport.util.bewohnerMitSonderprotokollen.DanRBewohnerMitSonderprotokollenProtokollart;
import dan.danReport.wizard.filter.DanRFilter;
import dan.database.QueryDefinition;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.DependendTableOnDeleteRule;
import dan.database.metaData.FunctionColumn;
import dan.database.metaData.FunctionColumnDanBit;
import dan.database.metaData.FunctionColumnForReport;
import dan.database.metaData.IndexDescription;
import dan.database.metaData.TableDescription;
import dan.database.metaData.archivierung.ArchivDescription;
import dan.database.metaData.archivierung.columns.ArchivColumnHandlerBuilderIgnore;
import dan.exceptionHandling.DanWrappedRunTimeException;
import dan.framework.DanNewFrameworkReference;
import dan.project.amabr.WBModuleAmAbrBridge;
import dan.project.ambulant.DanAmbulant;
import dan.rreport.DanReport;
import dan.shared.DanProgram;
import dan.shared.StatPflegeRechte;
import dan.stammdaten.businessObjects.ida.IdAHeader;
import dan.stammdaten.businessObjects.telematik.kim.TiKimMailboxOwner;
import dan.stammdaten.businessObjects.util.BudgetKennzeichen;
import dan.stammdaten.businessObjects.util.KeinWiegenTyp;
import dan.util.AnamneseTyp;
import dan.util.AufnahmeZeit;
import dan.util.CannylineMappeTyp;
import dan.util.DanBit;
import dan.util.DanDate;
import dan.util.DanUtil;
import dan.util.FilterTyp;
import dan.util.Geschlecht;
import dan.util.MassnahmeArt;
import dan.util.Money;
import dan.util.Personentyp;
import dan.util.Prozentsatz;
import dan.util.Uhr;
import dan.util.Version;
import dan.util.ZeitPeriode;
import dan.util.lastschrift.LastschriftTyp;
import dan.util.versions.PersonVersion;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.function.BiFunction;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class Person extends BusinessObject{
    
    /** Vorgabewert fuer PERS_FIBU_EXP_KZ einer neuen Person */
	public static final Boolean EXPORT_STATUS_NEU = Boolean.FALSE;

    /**
     * Returns a newly built description on every call; nothing is cached here, so each call
     * repeats all registration work and reads the installation switches again. The order is
     * rights, table settings, archive rules, dependent tables, indexes, stored columns, function
     * columns, default filter, more function columns and finally the framework columns. Any
     * exception thrown by these steps propagates to the caller unchanged.
     */
    public static TableDescription getDatabaseTable(Class klasse) throws Exception {
        // Gathers the rights handed to the TableDescription constructor below, one
        // StatPflegeRechte tab constant per entry, covering the address, staff, resident,
        // applicant and paper intake tabs; the list is a raw ArrayList.
        ArrayList lRechteList = new ArrayList();
        lRechteList.add(StatPflegeRechte.TAB_ADRESSEN_APOTHEKEN);
        lRechteList.add(StatPflegeRechte.TAB_ADRESSEN_ANGEHOERIGE);
        lRechteList.add(StatPflegeRechte.TAB_ADRESSEN_ARZT);
        lRechteList.add(StatPflegeRechte.TAB_ADRESSEN_AUFENTHALTSORT);
        lRechteList.add(StatPflegeRechte.TAB_ADRESSEN_BEARBEITER);
        lRechteList.add(StatPflegeRechte.TAB_ADRESSEN_BESTATTUNGSINSTITUT);
        lRechteList.add(StatPflegeRechte.TAB_ADRESSEN_BESUCHSDIENST);
        lRechteList.add(StatPflegeRechte.TAB_ADRESSEN_GEISTLICHE);
        lRechteList.add(StatPflegeRechte.TAB_ADRESSEN_GERICHT);
        lRechteList.add(StatPflegeRechte.TAB_ADRESSEN_KRANKEN_PFLEGE_KASSE);
        lRechteList.add(StatPflegeRechte.TAB_ADRESSEN_SONSTIGE_RECHNUNGSEMPFAENGER);
        lRechteList.add(StatPflegeRechte.TAB_ADRESSEN_SONSTIGE_ADRESSEN);
        lRechteList.add(StatPflegeRechte.TAB_ADRESSEN_SOZIALAMT);
        lRechteList.add(StatPflegeRechte.TAB_ADRESSEN_VERLEIHER);
        lRechteList.add(StatPflegeRechte.TAB_MITARBEITER_PERSOENLICHE_DATEN);
        lRechteList.add(StatPflegeRechte.TAB_BEWOHNER_PERS_DATEN);
        lRechteList.add(StatPflegeRechte.TAB_BEWERBER_PERS_DATEN);
        lRechteList.add(StatPflegeRechte.TAB_ADRESSEN_PAPIERANNAHMESTELLE);
        // The remaining constructor arguments are resource keys. The alias PERS set next matches
        // the prefix that most column names in this table share.
        TableDescription table = new TableDescription("PERSONEN", lRechteList, "bewohner", "onlyItem.personen");
        table.setAlias("PERS");
        table.setCorrespondingClass(Person.class);
        table.setPctfree(30);
        // The archive description is attached first, because every following call reads it back
        // through getArchivDescription and would otherwise find nothing to configure.
        table.setArchivDescription(new ArchivDescription());
        // The supplier creates a new list on every call, so a caller may add to or reorder the
        // returned list without changing what the next join receives. It names surname, first
        // name, person type and initials as the columns taken along when archived rows join to a
        // person.
        table.getArchivDescription().setBuildWantedColumnsOnJoinSupplier(
                () -> {
                    return Stream.of("PERS_NACHNAME", "PERS_VORNAME", "PERS_PTYP_ID", "PERS_HANDZEICHEN").collect(Collectors.toCollection(ArrayList::new));
                }
            );
        // These seven columns are registered with ArchivColumnHandlerBuilderIgnore by exact column
        // name; a renamed column would no longer match its registration, and a new column needing
        // the same treatment must be listed here as well.
        table.getArchivDescription().addColumnHandlerBuilder("PERS_BEMERKUNG_3", new ArchivColumnHandlerBuilderIgnore());
        table.getArchivDescription().addColumnHandlerBuilder("PERS_KEY_CODE", new ArchivColumnHandlerBuilderIgnore());
        table.getArchivDescription().addColumnHandlerBuilder("PERS_RED_USER_KEY", new ArchivColumnHandlerBuilderIgnore());
        table.getArchivDescription().addColumnHandlerBuilder("PERS_NEUE_MAIL_KZ", new ArchivColumnHandlerBuilderIgnore());
        table.getArchivDescription().addColumnHandlerBuilder("PERS_TABS_DOKU_1", new ArchivColumnHandlerBuilderIgnore());
        table.getArchivDescription().addColumnHandlerBuilder("PERS_TABS_DOKU_2", new ArchivColumnHandlerBuilderIgnore());
        table.getArchivDescription().addColumnHandlerBuilder("PERS_PROBLEM_NR_BEDARF_MEDI", new ArchivColumnHandlerBuilderIgnore());
		// The factory receives the deletion handler and the WHERE condition selecting the persons
		// being removed, and returns the work to run afterwards. Both the outer method and the
		// returned Runnable wrap checked exceptions in DanWrappedRunTimeException, because neither
		// BiFunction.apply nor Runnable.run may declare them.
		table.getArchivDescription().setBuildAfterDeleteRunnable(new BiFunction<MDBewohnerLoeschHandler, String, Runnable>() {
			@Override
			public Runnable apply(MDBewohnerLoeschHandler pHandler, String pWhere) {
		        // The query runs when apply is called, not when the Runnable runs, so the photo
		        // paths are captured from the rows as they exist at that moment; only the file
		        // removal is deferred into the returned Runnable.
		        try {
		            // A set, so a photo path stored on several of the selected persons is handed
		            // to deleteFiles only once.
		            HashSet<String> lFotoPfade = new HashSet<>();
					QueryDefinition lQueryDefinition = new QueryDefinition(Person.class);
					lQueryDefinition.addWantedColumn("FOTODATEI_PFAD");
					// pWhere is joined to the extra condition with a plain AND and no surrounding
					// parentheses, so it must be a complete condition that keeps its meaning when
					// a further AND term is appended. Rows without a photo path are excluded.
					lQueryDefinition.setWhereClause(pWhere + " AND " + "FOTODATEI_PFAD" + " IS NOT NULL ");
					// The returned objects are used only for their FOTODATEI_PFAD value; an empty
					// result leaves the set empty and the Runnable is still returned.
					ArrayList<Person> lRechnungenFuerSammel = lQueryDefinition.executeQuery();
					for (Person lPerson : lRechnungenFuerSammel) {
						// The value is cast to String, matching the String type given to
						// FOTODATEI_PFAD in its column declaration further down.
						lFotoPfade.add((String)lPerson.getValue("FOTODATEI_PFAD"));
					}
		            // The Runnable closes over the set filled above and passes it together with
		            // true to deleteFiles; its own exceptions are wrapped separately from those of
		            // the query.
		            return () -> {
		                try {
		                    pHandler.deleteFiles(lFotoPfade, true);
		                } catch (Exception lEx) {
		                    throw new DanWrappedRunTimeException(lEx);
		                }
		            };
		        } catch(Exception pEx) {
		            throw new DanWrappedRunTimeException(pEx);
		        }
			}
		});
        // Each entry ties a child class to the column in its table that holds a person id. A class
        // appears once per referencing column, for example AerztlicheVerordnung three times for
        // its PERSCLIENT, VER_ARZT and ABS_ARZT columns, and entries need not be grouped by class.
        table.addDependedTable(Abwesenheit.class, "ABWE_PERSCLIENT_ID");
        table.addDependedTable(Abwesenheit.class, "AUFENTHALTSORT_ID");
        table.addDependedTable(Aerztliche_Information.class, "AEIN_PERSCLIENT_ID");
        table.addDependedTable(AerztlicheVerordnung.class, "AEVO_PERSCLIENT_ID");
        table.addDependedTable(AerztlicheVerordnung.class, "AEVO_VER_ARZT_ID");
        table.addDependedTable(AerztlicheVerordnung.class, "AEVO_ABS_ARZT_ID");
        table.addDependedTable(AerztlicheVerordnungTermin.class, "AETE_PERSCLIENT_ID");
        table.addDependedTable(Amputation.class, "AMPU_PERSCLIENT_ID");
        table.addDependedTable(Anamnese_AEDL.class, "ANAE_PERSCLIENT_ID");
        table.addDependedTable(Anamnese_ATL.class, "ANAT_PERSCLIENT_ID");
        table.addDependedTable(AEDL_Info_Sammlung.class, "AEIS_PERSCLIENT_ID");
        table.addDependedTable(Betaeubungsmittel.class, "BTMI_ARZT_ID");
        table.addDependedTable(Bestellung.class, "BSTL_APO_FACH_ID");
        table.addDependedTable(Bestellung.class, "BSTL_ARZT_ID");
        table.addDependedTable(Aufnahmehistorie.class, "ANTRAGSTELLER_ID");
        table.addDependedTable(Aufnahmehistorie.class, "AUHI_HERKUNFT_ID");
        table.addDependedTable(Aufnahmehistorie.class, "AUHI_PERSCLIENT_ID");
        // Most entries use the two-argument form; this one and a few others pass false and
        // DependendTableOnDeleteRule.CASCADE explicitly, and the rule is chosen per referencing
        // column rather than per class.
        table.addDependedTable(AutomatikHistorie.class, "AUTH_PERSCLIENT_ID", false, DependendTableOnDeleteRule.CASCADE);
        table.addDependedTable(Bericht.class, "BERI_PERSCLIENT_ID");
        table.addDependedTable(Beratungsgespraech.class, "BERA_PERSCLIENT_ID");
        table.addDependedTable(Bettenbelegung.class, "BEBE_PERSCLIENT_ID");
        table.addDependedTable(BiografieDemenziell.class, "BIDE_PERSCLIENT_ID");
        table.addDependedTable(BiografieKurz.class, "BIKU_PERSCLIENT_ID");
        table.addDependedTable(BB_Mita_Konfig.class, "BBMK_PERSMITA_ID");
        table.addDependedTable(ArztBeziehung.class, "CLAE_PERSARZT_ID");
        table.addDependedTable(ArztBeziehung.class, "CLAE_PERSCLIENT_ID");
        table.addDependedTable(AngehoerigenBeziehung.class, "CLAN_ANGEHOER_ID");
        table.addDependedTable(AngehoerigenBeziehung.class, "CLAN_PERSCLIENT_ID");
        table.addDependedTable(ArbeitsBeziehung.class, "ARBZ_PERSMITA_ID");
        table.addDependedTable(BewohnerBehinderung.class, "CLBE_PERSCLIENT_ID");
        table.addDependedTable(BewohnerTagespflegeTour.class, "CLTT_PERSCLIENT_ID");
        table.addDependedTable(BetreuerBeziehung.class, "CLBT_BETREUER_ID");
        table.addDependedTable(BetreuerBeziehung.class, "CLBT_PERSCLIENT_ID");
        table.addDependedTable(BetreuerBeziehung.class, "IST_VERTRET_VON_ID");
        table.addDependedTable(BezugspersonKommunikation.class, "BEKO_BEZUGSPERSON_ID");
        table.addDependedTable(BezugspersonKommunikation.class, "BEKO_PERSCLIENT_ID");
        table.addDependedTable(PflegediagnosenBeziehung.class, "CLDI_PERSCLIENT_ID");
        table.addDependedTable(Eigentum.class, "CLEI_PERSCLIENT_ID");
        table.addDependedTable(Engel.class, "ENGE_PERSCLIENT_ID");
        table.addDependedTable(Ernaehrung.class, "ERNA_PERSCLIENT_ID");
        table.addDependedTable(ExternesDokument.class, "EXDO_PERS_ID");
        table.addDependedTable(BewohnerFreiheitsentzug.class, "CLFE_GERICHT_ID");
        table.addDependedTable(BewohnerFreiheitsentzug.class, "CLFE_PERSCLIENT_ID");
        table.addDependedTable(Frist.class, "CLFR_PERSCLIENT_ID");
        table.addDependedTable(KostentraegerBeziehung.class, "CLKO_PERSCLIENT_ID");
        table.addDependedTable(KostentraegerBeziehung.class, "CLKO_PERSKOST_ID");
        table.addDependedTable(KostentraegerBeziehung.class, "MITA_GENEHM_ID");
        table.addDependedTable(KostentraegerBeziehung.class, "MITA_RECHNUNG_ID");
        table.addDependedTable(Leihvorgang.class, "CLLE_PERSCLIENT_ID");
        table.addDependedTable(Leihvorgang.class, "CLLE_VERLEIHER_ID");
        table.addDependedTable(BewohnerMassnahme.class, "CLMS_PERSCLIENT_ID");
        table.addDependedTable(BewohnerMassnahmeFilterBeziehung.class, "BMFB_PERSCLIENT_ID"); 
        table.addDependedTable(BewohnerMangelernaehrungScreening.class, "MASC_PERSCLIENT_ID");
        table.addDependedTable(BewohnerMangelernaehrungAssessment.class, "MAAS_PERSCLIENT_ID");
        table.addDependedTable(BewohnerBezugsPflegePerson.class, "CLBP_PERSCLIENT_ID");
        table.addDependedTable(BewohnerBezugsPflegePerson.class, "CLBP_PERSMITA_ID");
        table.addDependedTable(Careteam.class, "CATE_PERSCLIENT_ID");
        table.addDependedTable(Careteam.class, "CATE_PERSMITA_ID");
        table.addDependedTable(BewohnerSignal.class, "CLSI_PERSCLIENT_ID");
        table.addDependedTable(BewohnerDauersignal.class, "CLDA_PERSCLIENT_ID");
        table.addDependedTable(SonstigeAdressenBeziehung.class, "CLSA_PERSCLIENT_ID");
        table.addDependedTable(SonstigeAdressenBeziehung.class, "CLSA_SONSTIGE_ID");
        table.addDependedTable(VerwahrgeldBeziehung.class, "CLVW_PERSCLIENT_ID");
        // DatenbankSperre rows referencing a person are registered with the explicit CASCADE rule
        // like AutomatikHistorie above.
        table.addDependedTable(DatenbankSperre.class, "DBSP_PERSCLIENT_ID", false, DependendTableOnDeleteRule.CASCADE);
        table.addDependedTable(DekubitusRisiko.class, "DEKU_PERSCLIENT_ID");
        table.addDependedTable(ErteilteBetreuungsaufgabe.class, "EAUF_GERICHT_ID");
        table.addDependedTable(Gewohnheit.class, "GEWO_PERSCLIENT_ID");
        table.addDependedTable(Gruppenzugehoerigk.class, "GRUZ_PERSMITA_ID");
        table.addDependedTable(GeplanteTrinkmenge.class, "GPTM_PERSCLIENT_ID");
        table.addDependedTable(DtaSondertarifHistorie.class, "HDSO_PERSKOST_ID", false, DependendTableOnDeleteRule.CASCADE);
        table.addDependedTable(IdAHeader.class, "IDAH_PERS_ID");
        table.addDependedTable(Injektionen.class, "INJE_PERSCLIENT_ID");
        table.addDependedTable(Injektionsplan.class, "INPL_PERSCLIENT_ID");
        table.addDependedTable(InkontinenzVersorgung.class, "INVS_PERSCLIENT_ID");
        table.addDependedTable(MailEmpfaenger.class, "MAEM_PERSSENDER_ID");
        table.addDependedTable(MailEmpfaenger.class, "MAEM_PERSEMPF_ID");
        table.addDependedTable(MailMessage.class, "MAIL_PERSSENDER_ID");
        table.addDependedTable(Mandant.class, "MAND_PERS_ID");
        table.addDependedTable(Mandant.class, "MAND_PERSGRUP_ID");
        table.addDependedTable(MandantMitarbeiterRecht.class, "MAMI_PERSMITA_ID");
        table.addDependedTable(Massnahme.class, "MASS_PERSCLIENT_ID");
        table.addDependedTable(MassnahmenDurchfuehrung.class, "MSDU_PERSCLIENT_ID");
        // Person references itself through three columns of its own table; these entries pass five
        // arguments, with CASCADE for IST_MITA_VON_ID and RESTRICT for PERS_VERWAHRGELD_EMPF_ID
        // and PERS_PERSWUNSCH_KH_ID, all of which are declared as columns further down.
        table.addDependedTable(Person.class, "IST_MITA_VON_ID", true, DependendTableOnDeleteRule.CASCADE, true);
        table.addDependedTable(Person.class, "PERS_VERWAHRGELD_EMPF_ID", true, DependendTableOnDeleteRule.RESTRICT, true);
        table.addDependedTable(Person.class, "PERS_PERSWUNSCH_KH_ID", true, DependendTableOnDeleteRule.RESTRICT, true);
        table.addDependedTable(PersonenHistorie.class, "HPER_PERS_ID");
        table.addDependedTable(PersonenKategorie.class, "PEKA_PERS_ID");
        table.addDependedTable(Pflegestufenhistorie.class, "PFLH_PERSCLIENT_ID");
        table.addDependedTable(Pflegetag.class, "PFTA_PERSCLIENT_ID");
        table.addDependedTable(Pflegeueberleitung.class, "PFUL_PERSCLIENT_ID");
        table.addDependedTable(PflegevisiteBewohner.class, "PVBE_PERSCLIENT_ID");
        table.addDependedTable(PflegevisiteBewohner.class, "PVBE_PERSMITA_ID");
        table.addDependedTable(PflegevisiteMass.class, "PVMA_PERSCLIENT_ID");
        table.addDependedTable(PflegevisiteTeilnehmer.class, "PVTN_PERSMITA_ID");
        table.addDependedTable(PflegevisiteCheckup.class, "PVCH_PERSCLIENT_ID");
        table.addDependedTable(PflegevisiteCheckup.class, "PVCH_PERSMITA_ID");
        table.addDependedTable(Rechnung.class, "RECG_ABBUCHEN_ID");
        table.addDependedTable(Rechnung.class, "RECG_EMPFAENGER_ID");
        table.addDependedTable(Rechnung.class, "RECG_PERSCLIENT_ID");
        table.addDependedTable(Recht.class, "RECH_PERSMITA_ID");
        table.addDependedTable(RechnungsAbwesenheit.class, "RABW_PERSCLIENT_ID");
        // RechnungsEinstellung and RechnungsSteuer use the explicit CASCADE form for each of their
        // person columns, including the PERSKOST column.
        table.addDependedTable(RechnungsEinstellung.class, "REEI_PERSCLIENT_ID", false, DependendTableOnDeleteRule.CASCADE);
        table.addDependedTable(RechnungsEinstellung.class, "REEI_PERSKOST_ID", false, DependendTableOnDeleteRule.CASCADE);
        table.addDependedTable(RechnungsSteuer.class, "REST_PERSCLIENT_ID", false, DependendTableOnDeleteRule.CASCADE);
        table.addDependedTable(RechnungsPosition.class, "REPO_EMPFAENGER_ID");
        table.addDependedTable(RechnungsPosition.class, "REPO_PP_EMPF_ID");
        table.addDependedTable(RechnungsPosition.class, "REPO_ANTEIL_EMPF_ID");
        table.addDependedTable(RechnungsempfaengerHistorie.class, "REEH_PERSCLIENT_ID", false, DependendTableOnDeleteRule.CASCADE);
        // Flags may differ between two columns of one class: REEH_PERSCLIENT_ID passes false and
        // REEH_PERSEMPF_ID passes true, both with CASCADE.
        table.addDependedTable(RechnungsempfaengerHistorie.class, "REEH_PERSEMPF_ID", true, DependendTableOnDeleteRule.CASCADE);
        table.addDependedTable(RechnungsPosition.class, "REPO_PERSCLIENT_ID");
        table.addDependedTable(RechnungsPruefZeitraum.class, "REPZ_PERSCLIENT_ID");
        table.addDependedTable(RipBewohner.class, "RIPB_PERSCLIENT_ID");
        table.addDependedTable(Schmerzeinschaetzung.class, "SCHM_PERSCLIENT_ID");
        table.addDependedTable(Schmerz.class, "SMRZ_PERSCLIENT_ID");
        table.addDependedTable(SchwellenParameter.class, "SCHW_PERSCLIENT_ID");
        table.addDependedTable(SturzprotokollRisiko.class, "STPR_PERSCLIENT_ID");
        table.addDependedTable(SystemParameter.class, "SYSP_USER_ID");
        table.addDependedTable(Termine.class, "TERM_PERS_ID");
        table.addDependedTable(TBerichtEntwurf.class, "TBEN_PERSCLIENT_ID");
        table.addDependedTable(TBerichtEntwurf.class, "TBEN_PERSMITA_ID");
        table.addDependedTable(TiKimMailboxOwner.class, "KMOW_MITA_ID");
        table.addDependedTable(Kennworthistorie.class, "KEHI_MITA_ID");
        table.addDependedTable(TMitarbeiterStatus.class, "TMST_PERSCLIENT_ID");
        table.addDependedTable(TMitarbeiterStatus.class, "TMST_PERSMITA_ID");
        table.addDependedTable(TrinkplanBilanzierung.class, "TRBI_PERSCLIENT_ID");
        table.addDependedTable(VereinbarteLeistung.class, "VELE_EMPF2_ID");
        table.addDependedTable(VereinbarteLeistung.class, "VELE_EMPFAENGER_ID");
        table.addDependedTable(VereinbarteLeistung.class, "VELE_PERSCLIENT_ID");
        table.addDependedTable(VerwahrgeldkassePosition.class, "VWPO_PERSCLIENT_ID");
        table.addDependedTable(Vitalwert.class, "VITA_PERSCLIENT_ID");
        table.addDependedTable(Wohnbereich.class, "WOBE_LEITUNG_ID");
        table.addDependedTable(Aufgabe.class, "WBKA_PERSCLIENT_ID");
        table.addDependedTable(Aufgabe.class, "WBKA_PERSMITA_ID");
        table.addDependedTable(Wunde.class, "WUND_PERSCLIENT_ID");
        table.addDependedTable(WundVerhaeltnis.class, "WDVH_PERSCLIENT_ID");
        table.addDependedTable(WundAnamnese.class, "WDAE_PERSCLIENT_ID");
        table.addDependedTable(Zahlung.class, "ZAHL_PERSCLIENT_ID");
        table.addDependedTable(KontrakturAnamnese.class, "KANA_PERSCLIENT_ID");
        table.addDependedTable(BudgetAnspruch.class, "BUAN_PERSCLIENT_ID");
        table.addDependedTable(BudgetPosition.class, "BUPO_PERSCLIENT_ID");
        table.addDependedTable(BewohnerBudget.class, "CLBU_PERSCLIENT_ID");
        table.addDependedTable(KostenaufteilungStationaer.class, "KOAS_PERSCLIENT_ID");
        table.addDependedTable(KostenaufteilungStationaer.class, "KOAS_PERSEMPF_ID");
        table.addDependedTable(KostenaufteilungLeistung.class, "KOAL_PERSCLIENT_ID");
        table.addDependedTable(Antrag.class, "ANTR_PERSCLIENT_ID");
        table.addDependedTable(Antrag.class, "ANTR_PERSKOST_ID");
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
        table.addDependedTable(Bericht_Feld.class, "BEFE_PERSMITA_ID");
        table.addDependedTable(ZuordnungExternesDokumentFrist.class, "ZEDF_PERSCLIENT_ID");
        table.addDependedTable(SGBXI_45A_Historie.class, "XI45_PERSCLIENT_ID");
        table.addDependedTable(Zuzahlungs_Historie.class, "ZUHI_PERSCLIENT_ID");
        table.addDependedTable(MassnahmenTerminSortierHistorie.class, "MTSH_PERSCLIENT_ID");
        table.addDependedTable(Binaerdatei.class, "BIDA_PERS_ID");
        table.addDependedTable(NBA_Stand.class, "NBAS_PERSCLIENT_ID");
        table.addDependedTable(NBA_Item.class, "NBAI_PERSCLIENT_ID");
        table.addDependedTable(RechnungsInformation.class, "REIN_PERSCLIENT_ID");
        table.addDependedTable(Leistungsnachweis.class, "LENA_PERSCLIENT_ID");
        table.addDependedTable(Einzelmahnung.class, "EIMA_PERSCLIENT_ID");
        table.addDependedTable(Mahnung.class, "MAHN_EMPFAENGER_ID");
        table.addDependedTable(ZuordnungAerzlicheInformationImpfung.class, "AIIM_PERSCLIENT_ID");
        table.addDependedTable(BettenReservierung.class, "BERE_PERSCLIENT_ID");
        table.addDependedTable(RechnungPflegestufen.class, "REPF_PERSCLIENT_ID");
        table.addDependedTable(ZuordnungPapierKasse.class, "ZPAK_PERSPAPIER_ID");
        table.addDependedTable(ZuordnungPapierKasse.class, "ZPAK_PERSKASSE_ID");
        table.addDependedTable(BESD.class, "BESD_PERSCLIENT_ID");
        table.addDependedTable(BewohnerBeatmungsmodus.class, "CLBM_PERSCLIENT_ID");
        table.addDependedTable(Durchfuehrung_Feld.class, "MSDF_PERSCLIENT_ID");
        // Bericht is registered a second time here for its doctor column; the earlier entry covers
        // its resident column, so each column of a class needs its own line.
        table.addDependedTable(Bericht.class, "BERI_PERSARZT_ID");
        table.addDependedTable(ZuordnungKlientenDiagnosen.class, "CLAD_PERSCLIENT_ID");
        table.addDependedTable(QIVariable.class, "QVAR_PERSCLIENT_ID");
        table.addDependedTable(Dispenser.class, "DISP_PERSCLIENT_ID");
        table.addDependedTable(Protokoll_SI164503.class, "PR16_PERSCLIENT_ID");
        table.addDependedTable(Leistung_Verzeichnisnummer.class, "LEVN_PERSKOST_ID");
        table.addDependedTable(Intensivpflege_Historie.class, "IPHI_PERSCLIENT_ID");
        table.addDependedTable(FachleistungGenehmigt.class, "FAGE_PERSCLIENT_ID");
        table.addDependedTable(MundgesundheitScreening.class, "MGSC_PERSCLIENT_ID");
        table.addDependedTable(MundgesundheitAssessment.class, "MGAS_PERSCLIENT_ID");
        table.addDependedTable(SturzScreening.class, "STSC_PERSCLIENT_ID");
        // Three further doctor columns of SturzprotokollRisiko; its resident column is registered
        // earlier in the list.
        table.addDependedTable(SturzprotokollRisiko.class, "STPR_ARZT_KOGNITION_ID");
        table.addDependedTable(SturzprotokollRisiko.class, "STPR_ARZT_AUSSCHEIDUNG_ID");
        table.addDependedTable(SturzprotokollRisiko.class, "STPR_ARZT_DEPRESSION_ID");
        // Called after every entry above, so the framework adds its own dependents to a table that
        // already holds the complete classic list.
        DanNewFrameworkReference.getInstance().installClassicDependentTables(table);

        // The variable is reused for each index: columns are added to the new IndexDescription
        // before addIndex, then it is reassigned. Three of the indexes begin with PERS_MAND_ID,
        // followed by the Fibu account number, the person type plus surname, or the person type
        // plus ZippZapp id.
        IndexDescription ind = new IndexDescription("PERS_FIBU_NR_IND");
        ind.addColumnName("PERS_MAND_ID");
        ind.addColumnName("PERS_FIBU_KONTO_NR");
        table.addIndex(ind);
        ind = new IndexDescription("PERS_MITA_VON_IND");
        ind.addColumnName("IST_MITA_VON_ID");
        table.addIndex(ind);
        ind = new IndexDescription("PERS_NAME_IND");
        ind.addColumnName("PERS_MAND_ID");
        ind.addColumnName("PERS_PTYP_ID");
        ind.addColumnName("PERS_NACHNAME");
        table.addIndex(ind);
        // Initials get their own single-column index; the column is also declared unique and upper
        // case further down.
        ind = new IndexDescription("PERS_USERNAME_IND");
        ind.addColumnName("PERS_HANDZEICHEN");
        table.addIndex(ind);
        ind = new IndexDescription("PERS_ZIPPZAPP_IND");
        ind.addColumnName("PERS_MAND_ID");
        ind.addColumnName("PERS_PTYP_ID");
        ind.addColumnName("PERS_ZIPPZAPP_ID");
        table.addIndex(ind);
        // This index and the PERS_SGBXI37_3_KZ column it covers are both created only under the
        // same module check, so the two conditions must be kept in step when either is changed.
        if (DanNewFrameworkReference.getInstance().isModuleAmbulantInstalled()){
            ind = new IndexDescription("PERS_SGBXI37_3_IND");
            ind.addColumnName("PERS_MAND_ID");
            ind.addColumnName("PERS_SGBXI37_3_KZ");
            table.addIndex(ind);
        }

        // Each column is constructed, configured through its setters and passed to addColumn, then
        // the variable is reassigned; every setter for a column must therefore come before the
        // next constructor call.
        ColumnDescription column = null;
        // Salutation and title are stored as references to Anrede and Titel with width 15, the
        // width used throughout for reference columns.
        column = new ColumnDescription("PERS_ANRE_ID", table, true, 15, Anrede.class, "label.anrede");
        table.addColumn(column);
        column = new ColumnDescription("PERS_TITE_ID", table, true, 15, Titel.class, "label.titel");
        table.addColumn(column);
        // The surname is one of the few columns created with false as third argument, carries all
        // four relevance flags and the external name "surname", and is the last key column of
        // PERS_NAME_IND.
        column = new ColumnDescription("PERS_NACHNAME", table, false, 50, String.class, "bewohner.labelName");
        column.setIstZippZappRelevant(true);
        column.setIsBewohnerRefreshRelevant(true);
        column.setIstFibuRelevant(true);
        column.setIsHistorienRelevant(true);
        column.setGeoconName("surname");
        table.addColumn(column);
        // The first name carries the same four relevance flags as the surname but is created with
        // true as third argument, and maps to the external name "firstName".
        column = new ColumnDescription("PERS_VORNAME", table, true, 50, String.class, "bewohner.labelVorname");
        column.setIsBewohnerRefreshRelevant(true);
        column.setIstZippZappRelevant(true);
        column.setIstFibuRelevant(true);
        column.setIsHistorienRelevant(true);
        column.setGeoconName("firstName");
        table.addColumn(column);
        // Postcode, postbox, town and street are all ZippZapp and Fibu relevant; postbox is the
        // only one of them without the history flag.
        column = new ColumnDescription("PERS_POSTLEITZAHL", table, true, 8, String.class, "label.postleitzahl");
        column.setIstZippZappRelevant(true);
        column.setIstFibuRelevant(true);
        column.setIsHistorienRelevant(true);
        table.addColumn(column);
        column = new ColumnDescription("PERS_POSTFACH", table, true, 8, String.class, "bewohner.labelPostfach");
        column.setIstZippZappRelevant(true);
        column.setIstFibuRelevant(true);
        table.addColumn(column);
        column = new ColumnDescription("PERS_ORT", table, true, 50, String.class, "label.ort");
        column.setIstZippZappRelevant(true);
        column.setIstFibuRelevant(true);
        column.setIsHistorienRelevant(true);
        table.addColumn(column);
        column = new ColumnDescription("PERS_STRASSE", table, true, 50, String.class, "label.strasse");
        column.setIstZippZappRelevant(true);
        column.setIstFibuRelevant(true);
        column.setIsHistorienRelevant(true);
        table.addColumn(column);
        column = new ColumnDescription("PERS_FIBU_KONTO_NR", table, true, 12, Long.class, "bewohner.labelNummer");
        column.setIsBewohnerRefreshRelevant(true);
        column.setIstFibuRelevant(true);
        column.setIstZippZappRelevant(true);
        // Hides the account number in reports unless the TulZZ2 program or the ambulant program or
        // app server is active; with either active the column keeps its default report setting.
        if (!DanProgram.TulZZ2.isActive() && !DanAmbulant.isProgramOrAppServerActive()){
            column.setInReportAnzeigen(false);
        }
        table.addColumn(column);
        column = new ColumnDescription("PERS_FIBU_KONTO_2", table, true, 12, Long.class, "krankenPflegeKasse.label.abweichendeFibunummer");
        column.setIstFibuRelevant(true);
        column.setIstZippZappRelevant(true);
        table.addColumn(column);
        // The person type is a Personentyp value created with false as third argument; the archive
        // join columns, PERS_NAME_IND and PERS_ZIPPZAPP_IND all include it.
        column = new ColumnDescription("PERS_PTYP_ID", table, false, 15, Personentyp.class, "label.personentyp");
        table.addColumn(column);
        // IBAN, alternative account holder and bank reference are all flagged for ZippZapp and
        // Fibu, as are the SEPA columns declared later.
        column = new ColumnDescription("PERS_BANKIBAN_RECHN", table, true, 30, String.class, "label.bankIban");
        column.setIstZippZappRelevant(true);
        column.setIstFibuRelevant(true);
        table.addColumn(column);
        column = new ColumnDescription("PERS_KONTOINHABER", table, true, 254, String.class, "label.abweichenderKontoinhaber");
        column.setIstZippZappRelevant(true);
        column.setIstFibuRelevant(true);
        table.addColumn(column);
        column = new ColumnDescription("RECHNUNG_BANK_ID", table, true, 15, Bank.class, "label.bank");
        column.setIstZippZappRelevant(true);
        column.setIstFibuRelevant(true);
        table.addColumn(column);
        column = new ColumnDescription("PERS_EMAIL", table, true, 50, String.class, "label.email");
        // PERS_EMAIL, TELEFON_PRIVAT, HANDY_PRIVAT and TELEFON_DIENSTLICH become ZippZapp relevant
        // only when customizing 4424 or CustomID95294 is active; the same check is repeated for
        // each, so a change to it must be made in all four places.
        if (SystemPropertiesHandler.getInstance().getIsCustomizingId4424().isAktive() || CustomID95294.isAktive()) {
            column.setIstZippZappRelevant(true);
        }
        table.addColumn(column);
        column = new ColumnDescription("PERS_HOMEPAGE", table, true, 100, String.class, "label.homepage");
        table.addColumn(column);
        // Country, nationality and language all reference Staat; the country feeds the
        // FUNC_COL_ADRESS_LAND columns through the address person.
        column = new ColumnDescription("PERS_LAND_ID", table, true, 15, Staat.class, "label.land");
        table.addColumn(column);
        column = new ColumnDescription("TELEFON_PRIVAT", table, true, 20, String.class, "label.telefon.privat");
        column.setIstFibuRelevant(true);
        if (SystemPropertiesHandler.getInstance().getIsCustomizingId4424().isAktive() || CustomID95294.isAktive()) {
            column.setIstZippZappRelevant(true);
        }
        table.addColumn(column);
        column = new ColumnDescription("HANDY_PRIVAT", table, true, 20, String.class, "label.handy.privat");
        column.setIstFibuRelevant(true);
        if (SystemPropertiesHandler.getInstance().getIsCustomizingId4424().isAktive() || CustomID95294.isAktive()) {
            column.setIstZippZappRelevant(true);
        }
        table.addColumn(column);
        column = new ColumnDescription("FAX_PRIVAT", table, true, 20, String.class, "label.fax.privat");
        column.setIstFibuRelevant(true);
        table.addColumn(column);
        column = new ColumnDescription("TELEFON_DIENSTLICH", table, true, 20, String.class, "label.telefon.dienstlich");
        if (SystemPropertiesHandler.getInstance().getIsCustomizingId4424().isAktive() || CustomID95294.isAktive()) {
            column.setIstZippZappRelevant(true);
        }
        table.addColumn(column);
        column = new ColumnDescription("HANDY_DIENSTLICH", table, true, 20, String.class, "label.handy.dienstlich");
        column.setIstFibuRelevant(true);
        table.addColumn(column);
        column = new ColumnDescription("FAX_DIENSTLICH", table, true, 20, String.class, "label.fax.dienstlich");
        table.addColumn(column);
        // SAMMELRECHNUNG_KZ defaults to false, while SAMMELRECH_PK_KZ below gets no default here.
        column = new ColumnDescription("SAMMELRECHNUNG_KZ", table, true, Boolean.class, "label.sammelrechnung");
        column.setDefaultValue(Boolean.FALSE);
        table.addColumn(column);
        column = new ColumnDescription("SAMMELRECH_PK_KZ", table, true, Boolean.class, "label.sammelrechnung.pk");
        table.addColumn(column);
        // IK, business and tax numbers are plain strings of width 20 without relevance flags.
        column = new ColumnDescription("PERS_IK_NR", table, true, 20, String.class, "label.ikNr");
        table.addColumn(column);
        column = new ColumnDescription("PERS_BETRIEBS_NR", table, true, 20, String.class, "label.aerzte.betriebsnummer");
        table.addColumn(column);
        column = new ColumnDescription("PERS_STEUER_NR", table, true, 20, String.class, "label.steuerNr");
        table.addColumn(column);
        // Only the male and female values are added as allowed values and the column is marked
        // upper case; PERS_BEVORZUG_GESCHLECHT_MITA further down uses the same pair.
        column = new ColumnDescription("PERS_GESCHLECHT", table, true, 1, Geschlecht.class, "label.geschlecht");
        column.setIstZippZappRelevant(true);
        column.addAllowedValue(Geschlecht.createMaennlichGeschlecht());
        column.addAllowedValue(Geschlecht.createWeiblichGeschlecht());
        column.setUpperCase(true);
        table.addColumn(column);
        column = new ColumnDescription("PERS_FACH_ID", table, true, 15, Fachgebiet.class, "label.aerzte.fachgebiet");
        column.setIstZippZappRelevant(true);
        table.addColumn(column);
        column = new ColumnDescription("PERS_HEIMARZT_KZ", table, true, Boolean.class, "label.aerzte.heimarzt");
        column.setIstZippZappRelevant(true);
        table.addColumn(column);
        column = new ColumnDescription("PERS_BEMERKUNG", table, true, 4000, String.class, "label.angehoerige.bemerkung");
        column.setIstZippZappRelevant(true);
        table.addColumn(column);
        // The key code, user key and third remark columns are hidden from reports and are also
        // among the columns registered with the ignoring archive handler above.
        column = new ColumnDescription("PERS_KEY_CODE", table, true, 50, String.class, "label.PERS_KEY_CODE");
        column.setInReportAnzeigen(false);
        table.addColumn(column);
        column = new ColumnDescription("PERS_RED_USER_KEY", table, true, 512, String.class, "label.PERS_RED_USER_KEY");
        column.setInReportAnzeigen(false);
        table.addColumn(column);
        column = new ColumnDescription("PERS_BEMERKUNG_3", table, true, 254, String.class);
        column.setInReportAnzeigen(false);
        table.addColumn(column);
        // Created with false as the last constructor argument, whereas the other columns without a
        // label key pass true; it is hidden from reports and tagged V_4_3_0.
        column = new ColumnDescription("PERS_BEM_3_DATUM", table, true, DanDate.class, false);
        column.setInReportAnzeigen(false);
        column.setSince(Version.V_4_3_0);
        table.addColumn(column);
        // PERS_ZIPPZAPP_ID is the last key column of PERS_ZIPPZAPP_IND.
        column = new ColumnDescription("PERS_ZIPPZAPP_ID", table, true, 15, Long.class, "label.zippzappId");
        table.addColumn(column);
        // setZeitSpeichern keeps the time of day along with the date; setIngoreTimeForTest is set
        // here just as on PERS_FIBU_TIMESTP.
        column = new ColumnDescription("PERS_ZZ_TIMESTAMP", table, true, DanDate.class, "label.zippzapp.timestamp");
        column.setZeitSpeichern(true);
	column.setIngoreTimeForTest(true);
        table.addColumn(column);
        // Typed as a Kostentraeger reference; this column is also registered above as a CASCADE
        // self-reference of Person and indexed by PERS_MITA_VON_IND.
        column = new ColumnDescription("IST_MITA_VON_ID", table, true, 15, Kostentraeger.class, "label.dienstherr");
        table.addColumn(column);
        // Person reference tagged V_4_4_05; the RESTRICT self-reference registered above uses this
        // column.
        column = new ColumnDescription("PERS_VERWAHRGELD_EMPF_ID", table, true, 15, Person.class, true);
        column.setSince(Version.V_4_4_05);
        table.addColumn(column);
        // The birth date is history relevant and is the source column of the FUNC_COL_ALTER,
        // FUNC_COL_ALTER_LBIS, FUNC_COL_ALTER_GEBURTSTAG and FUNC_COL_GEBURTSTAG columns below.
        column = new ColumnDescription("PERS_GEBURTSDATUM", table, true, DanDate.class, "bewohner.labelGeburtsdatum");
        column.setIsHistorienRelevant(true);
        table.addColumn(column);
        column = new ColumnDescription("PERS_GEBURTSNAME", table, true, 50, String.class, "label.geburtsname");
        column.setIstZippZappRelevant(true);
        table.addColumn(column);
        column = new ColumnDescription("PERS_BERU_ID", table, true, 15, Qualifikation.class, "label.ehemaligerBeruf");
        table.addColumn(column);
        column = new ColumnDescription("PERS_ANZ_KINDER", table, true, 2, Integer.class, "label.kinderzahl");
        table.addColumn(column);
        column = new ColumnDescription("PERS_WERDEGANG", table, true, 4000, String.class, "label.werdegang");
        table.addColumn(column);
        // Initials are unique, upper case, history relevant, indexed by PERS_USERNAME_IND and part
        // of the archive join columns, so renaming the column touches all of these places.
        column = new ColumnDescription("PERS_HANDZEICHEN", table, true, 8, String.class, "label.handzeichen");
        column.setUnique(true);
        column.setUpperCase(true);
        column.setIsHistorienRelevant(true);
        table.addColumn(column);
        column = new ColumnDescription("PERS_LASTMAND_ID", table, true, 15, Mandant.class, "label.lastmandant");
        table.addColumn(column);
        column = new ColumnDescription("PERS_GEBURTSORT", table, true, 50, String.class, "label.geburtsOrt");
        column.setIstZippZappRelevant(true);
        table.addColumn(column);
        column = new ColumnDescription("NATIONALITAET_ID", table, true, 15, Staat.class, "label.nationalitaet");
        column.setIstZippZappRelevant(true);
        table.addColumn(column);
        // RECHNUNG_HEIM_KZ is listed as a source of every FUNC_COL_ADRESS column below, and the
        // postbox and room columns check getRechnungVerbleibtImHeim directly.
        column = new ColumnDescription("RECHNUNG_HEIM_KZ", table, true, Boolean.class, "label.rechnungsverbleib");
        column.setIstFibuRelevant(true);
        table.addColumn(column);
        column = new ColumnDescription("ABRECH_SPERRE_KZ", table, true, Boolean.class, "label.leistungen.fuerDenRechnungslaufSperren");
        table.addColumn(column);
        column = new ColumnDescription("PERS_DURCHWAHL", table, true, 20, String.class, "bewohner.labelTelefonDurchwahl");
        table.addColumn(column);
        // The paths stored here are what the after-delete runnable above collects for file
        // deletion; the width is 200 characters.
        column = new ColumnDescription("FOTODATEI_PFAD", table, true, 200, String.class, "label.foto");
        table.addColumn(column);
        column = new ColumnDescription("PERS_EXTERNE_DOKUMENTE_PFAD", table, true, 254, String.class, true);
        table.addColumn(column);
        column = new ColumnDescription("PERS_FAMI_ID", table, true, 15, Familienstand.class, "label.familienstand");
        column.setIstZippZappRelevant(true);
        table.addColumn(column);
        column = new ColumnDescription("FAMILIENSTAND_SEIT", table, true, DanDate.class, "label.familienstand.seit");
        table.addColumn(column);
        column = new ColumnDescription("PERS_KONF_ID", table, true, 15, Konfession.class, "label.konfession");
        column.setIstZippZappRelevant(true);
        table.addColumn(column);
        column = new ColumnDescription("PERS_WORE_ID", table, true, 15, Wohnregion.class, "label.region");
        table.addColumn(column);
        // Direct debit flag defaulting to false and flagged for both ZippZapp and Fibu.
        column = new ColumnDescription("PERS_LASTSCHR_KZ", table, true, Boolean.class, "label.lastschrifteinzug");
        column.setDefaultValue(Boolean.FALSE);
        column.setIstZippZappRelevant(true);
        column.setIstFibuRelevant(true);
        table.addColumn(column);
        column = new ColumnDescription("TERMIN_ANZEIGEN_KZ", table, true, Boolean.class, "label.dokumenteFristen.inFristenverwaltungAnzeigen");
        table.addColumn(column);
        // Percentage with a field width of 3, two decimals and an upper limit of 100, so 99.5 lies
        // within the limit and 100.5 is above it.
        column = new ColumnDescription("BEHINDERUNGSGRAD", table, true, Prozentsatz.class, "label.dokumenteFristen.behinderungsgrad");
        column.setFieldWidth(3);
        column.setNumberOfDecimals(2);
        column.setMaximumLimit(new Prozentsatz(new Double(100)));
        table.addColumn(column);
        column = new ColumnDescription("LISTEN_ERLAUBT_KZ", table, true, Boolean.class, "label.sonstiges.auswertungseinstellungen.drucken");
        table.addColumn(column);
        // Declared with true in the constructor and then setCanBeNull(true); its field width is
        // raised to the full 4000 characters of the column.
        column = new ColumnDescription("BEMERKUNG_SELBSTZA", table, true, 4000, String.class, "frame.sonstiges.bemerkungSelbstzahlerRechnung");
        column.setCanBeNull(true);
        column.setFieldWidth(4000);
        table.addColumn(column);
        // Resident and applicant flags are plain Booleans without default, so either can be unset.
        column = new ColumnDescription("PERS_BEWOHNER_KZ", table, true, Boolean.class, "label.bewohner.kz");
        table.addColumn(column);
        column = new ColumnDescription("PERS_BEWERBER_KZ", table, true, Boolean.class, "label.bewerber.kz");
        table.addColumn(column);
        column = new ColumnDescription("ABW_MELD_DRUCK_KZ", table, true, Boolean.class, "label.abwesenheiten.abwesenheitsmeldung");
        table.addColumn(column);
        // Days per month as a Double with four decimals and a maximum of 99.99; for example
        // 30.4167 is accepted while 100 is above the limit.
        column = new ColumnDescription("PERS_TAGE_IM_MONAT", table, true, 2, Double.class, "label.pflegekasse.anzahlTageImMonat");
        column.setMaximumLimit(new Double(99.99));
        column.setNumberOfDecimals(4);
        table.addColumn(column);
        // Created with false as third argument and defaulting to EXPORT_STATUS_NEU, so a new row
        // starts with FALSE until it is changed.
        column = new ColumnDescription("PERS_FIBU_EXP_KZ", table, false, Boolean.class, "label.fibuexport.kz");
        column.setDefaultValue(EXPORT_STATUS_NEU);
        table.addColumn(column);
        column = new ColumnDescription("PERS_FIBU_TIMESTP", table, true, DanDate.class, "label.fibu.timestamp");
        column.setZeitSpeichern( true );
	column.setIngoreTimeForTest(true);
        table.addColumn(column);
        // Payment term and copy count each come in a general and a PK variant; the two copy counts
        // have width 2 and a minimum of 0.
        column = new ColumnDescription("PERS_ZAHLUNGSZIEL", table, true, 3, Long.class, "label.leistungen.zahlungsziel");
        table.addColumn(column);
        column = new ColumnDescription("PERS_ZAHLZIEL_PK", table, true, 3, Long.class, "label.leistungen.zahlungsziel.pk");
        table.addColumn(column);
        column = new ColumnDescription("PERS_RECH_KOPIEN", table, true, 2, Long.class, "label.rechnungskopien.anzahl.column");
        column.setMinimumLimit(new Long(0));
        table.addColumn(column);
        column = new ColumnDescription("PERS_RECHKOPIEN_PK", table, true, 2, Long.class, "label.rechnungskopien.anzahl.column.pk");
        column.setMinimumLimit(new Long(0));
        table.addColumn(column);
        // PERS_AKTUELL_KZ is the column the default filter below refers to by name, so it must be
        // added before that filter is set.
        column = new ColumnDescription("PERS_AKTUELL_KZ", table, true, Boolean.class, "label.aktuell");
        table.addColumn(column);
        column = new ColumnDescription("PERS_NUR_BEZUGP_KZ", table, true, Boolean.class, true);
        table.addColumn(column);
        // Created with false as third argument, defaulting to false, hidden from reports and
        // registered with the ignoring archive handler above.
        column = new ColumnDescription("PERS_NEUE_MAIL_KZ", table, false, Boolean.class, true);
        column.setDefaultValue(Boolean.FALSE);
        column.setInReportAnzeigen(false);
        table.addColumn(column);
        column = new ColumnDescription("PERS_BEWERBER_WGZI", table, true, 100, String.class, true);
        table.addColumn(column);
        column = new ColumnDescription("PERS_BEMERKUNG_TP", table, true, 4000, String.class, true);
        table.addColumn(column);
        column = new ColumnDescription("PERS_INFO_FAHRER", table, true, 254, String.class, true);
        table.addColumn(column);
        column = new ColumnDescription("PERS_BEMERK_INKO", table, true, 254, String.class, true);
        // Report visibility is read from the system property customizing.id3227 each time the
        // table is built, falling back to false when the property yields no value.
        column.setInReportAnzeigen(DanFactory.getSystemPropertyBoolean("customizing.id3227", false));
        table.addColumn(column);
        column = new ColumnDescription("PERS_DTA_TARIFBEREICH_SCHL", table, true, 2, String.class, true);
        // The archive display name gets the suffix " SGB V" here and " SGB XI" on the PK column
        // below, so with a display name X the two appear as "X SGB V" and "X SGB XI".
        column.setArchivDisplayName(column.getDisplayName() + " SGB V");
        table.addColumn(column);
        column = new ColumnDescription("PERS_HILFSMITTEL_IK_NR", table, true, 20, String.class, true);
        table.addColumn(column);
        // The archive date is marked refresh relevant for residents, like the names and the Fibu
        // account number.
        column = new ColumnDescription("PERS_ARCHIVDATUM", table, true, DanDate.class, true);
        column.setIsBewohnerRefreshRelevant(true);
        table.addColumn(column);
        column = new ColumnDescription("PERS_IK_NR_PFLEGEKASSE", table, true, 20, String.class, true);
        // With the ambulant module installed no since-version is set; otherwise V_4_3_0 is used,
        // the same choice as for the PK tariff column below.
        column.setSince(DanAmbulant.isModuleAmbulantInstalled() ? null : Version.V_4_3_0);
        table.addColumn(column);
        column = new ColumnDescription("PERS_DTA_TARIFBEREICH_SCHL_PK", table, true, 2, String.class, true);
        column.setArchivDisplayName(column.getDisplayName() + " SGB XI");
        column.setSince(DanAmbulant.isModuleAmbulantInstalled() ? null : Version.V_4_3_0);
        table.addColumn(column);
        // These ten columns are added only when the ambulant module is installed, so on other
        // installations they are not part of the description at all.
        if (DanAmbulant.isModuleAmbulantInstalled()){
            column = new ColumnDescription("PERS_BEMERKUNG_LEIST_ANGEHOER", table, true, 4000, String.class, true);
            table.addColumn(column);
            column = new ColumnDescription("PERS_BEVORZUG_GESCHLECHT_MITA", table, true, 1, Geschlecht.class, true);
            column.addAllowedValue(Geschlecht.createMaennlichGeschlecht());
            column.addAllowedValue(Geschlecht.createWeiblichGeschlecht());
            table.addColumn(column);
            column = new ColumnDescription("PERS_EINSATZ_HINWEIS", table, true, 4000, String.class, true);
            table.addColumn(column);
            column = new ColumnDescription("PERS_SCHLUESSEL_NR", table, true, 50, String.class, true);
            table.addColumn(column);
            column = new ColumnDescription("PERS_SGB_V_KZ", table, true, Boolean.class, true);
            table.addColumn(column);
            column = new ColumnDescription("PERS_SGB_XI_KZ", table, true, Boolean.class, true);
            table.addColumn(column);
            column = new ColumnDescription("PERS_HAUSWIRTSCHAFT_KZ", table, true, Boolean.class, true);
            table.addColumn(column);
            column = new ColumnDescription("PERS_SONSTIGE_LEIST_KZ", table, true, Boolean.class, true);
            table.addColumn(column);
            // Latitude and longitude keep six decimals with a width argument of 3.
            column = new ColumnDescription("PERS_LATITUDE", table, true, 3, Double.class, true);
            column.setNumberOfDecimals(6);
            table.addColumn(column);
            column = new ColumnDescription("PERS_LONGITUDE", table, true, 3, Double.class, true);
            column.setNumberOfDecimals(6);
            table.addColumn(column);
        }
        // Always added, but tagged V_4_4_0 only when the ambulant module is absent.
        column = new ColumnDescription("PERS_BEM_KOSTENAUFTEILUNG", table, true, 4000, String.class, true);
        if (!DanAmbulant.isModuleAmbulantInstalled()){
            column.setSince(Version.V_4_4_0);
        }
        table.addColumn(column);
        // The BMI correction factor keeps four decimals with width 1; the biographical BMI further
        // down keeps two.
        column = new ColumnDescription("PERS_BMI_KORREKTURFAKTOR", table, true, 1, Double.class, true);
        column.setNumberOfDecimals(4);
        table.addColumn(column);
        column = new ColumnDescription("PERS_BEMERKUNG_GEWICHT", table, true, 4000, String.class, true);
        column.setSince(Version.V_5_2_0);
        table.addColumn(column);
        column = new ColumnDescription("PERS_ZUSATZ_GEWICHT", table, true, 3, Double.class, true);
        column.setSince(Version.V_5_0_05);
        column.setNumberOfDecimals(1);
        table.addColumn(column);
        // SEPA mandate reference and date are flagged for ZippZapp and Fibu like the other bank
        // data columns.
        column = new ColumnDescription("PERS_SEPA_MANDATSREFERENZ", table, true, 50, String.class, true);
        column.setIstZippZappRelevant(true);
        column.setIstFibuRelevant(true);
        table.addColumn(column);
        column = new ColumnDescription("PERS_SEPA_MANDATS_DATUM", table, true, DanDate.class, true);
        column.setIstZippZappRelevant(true);
        column.setIstFibuRelevant(true);
        table.addColumn(column);
        // PERS_VERSION stores a PersonVersion value with width 2.
        column = new ColumnDescription("PERS_VERSION", table, true, 2, PersonVersion.class, true);
        table.addColumn(column);
        column = new ColumnDescription("PERS_LASTSCHRIFTTYP", table, true, 2, LastschriftTyp.class, true);
        column.setIstZippZappRelevant(true);
        table.addColumn(column);
        // The three PERS_SGBXI37_3 columns are added under the same module check as the
        // PERS_SGBXI37_3_IND index above; the timestamp also stores the time of day.
        if (DanNewFrameworkReference.getInstance().isModuleAmbulantInstalled()){
            column = new ColumnDescription("PERS_SGBXI37_3_KZ", table, true, Boolean.class, true);
            table.addColumn(column);
            column = new ColumnDescription("PERS_SGBXI37_3_HDZ", table, true, 30, String.class, true);
            table.addColumn(column);
            column = new ColumnDescription("PERS_SGBXI37_3_TIMESTAMP", table, true, DanDate.class, true);
            column.setZeitSpeichern(true);
            table.addColumn(column);
        }
        // The prefixes "Krankenkassen-" and "Pflegekassen-" keep the two DTA Sammel flags apart in
        // archive displays; with a display name Y they become "Krankenkassen-Y" and
        // "Pflegekassen-Y".
        column = new ColumnDescription("PERS_DTASAMMEL_KZ", table, true, Boolean.class, true);
        column.setArchivDisplayName("Krankenkassen-" + column.getDisplayName());
        table.addColumn(column);
        column = new ColumnDescription("PERS_DTASAMMEL_PK_KZ", table, true, Boolean.class, true);
        column.setArchivDisplayName("Pflegekassen-" + column.getDisplayName());
        table.addColumn(column);
        // The folder type uses CannylineMappeTyp; the separate PERS_MAPPE_APP string column is
        // tagged V_5_0_05.
        column = new ColumnDescription("PERS_MAPPE", table, true, 2, CannylineMappeTyp.class, true);
        table.addColumn(column);
        column = new ColumnDescription("PERS_MAPPE_APP", table, true, 50, String.class, true);
        column.setSince(Version.V_5_0_05);
        table.addColumn(column);
        column = new ColumnDescription("PERS_BMI_BIOGRAPHISCH", table, true, 2, Double.class, true);
        column.setNumberOfDecimals(2);
        table.addColumn(column);
        // DanBit column of width 31 whose individual flags are exposed by the six FUNC_COL_DTA
        // function columns right after the device column.
        column = new ColumnDescription("PERS_DTA_EINSTELLUNGEN", table, true, 31, DanBit.class, true);
        column.setSince(Version.V_4_3_0);
        table.addColumn(column);
        // Reference to a Geraet, tagged V_4_3_05.
        column = new ColumnDescription("PERS_GERA_ID", table, true, 15, Geraet.class, true);
        column.setSince(Version.V_4_3_05);
        table.addColumn(column);

        // Six function columns read single flags of PERS_DTA_EINSTELLUNGEN, each identified by the
        // number 0 to 5 in its last argument; a new flag needs an unused number, because two
        // columns with the same number would read the same flag.
        table.addFunctionColumn(new FunctionColumnDanBit("FUNC_COL_DTA_SGBXI_45B_ERLAUBT", table, "PERS_DTA_EINSTELLUNGEN", 0));
        table.addFunctionColumn(new FunctionColumnDanBit("FUNC_COL_DTA_ABTRETUNGSERKLAERUNG", table, "PERS_DTA_EINSTELLUNGEN", 1));
        table.addFunctionColumn(new FunctionColumnDanBit("FUNC_COL_DTA_VERSORGUNGSZEITRAUM_HILFSMITTEL", table, "PERS_DTA_EINSTELLUNGEN", 2));
        table.addFunctionColumn(new FunctionColumnDanBit("FUNC_COL_DTA_WACHKOMA_ERLAUBT", table, "PERS_DTA_EINSTELLUNGEN", 3));
        table.addFunctionColumn(new FunctionColumnDanBit("FUNC_COL_DTA_WACHKOMA_GESAMTBETRAG", table, "PERS_DTA_EINSTELLUNGEN", 4));
    table.addFunctionColumn(new FunctionColumnDanBit("FUNC_COL_SEPARATE_RECHNUNG_SGBXI_43C", table, "PERS_DTA_EINSTELLUNGEN", 5));

        // The vital value filter flags take their names from the FUNC_COL_DATA_VITALWERTE_FILTER
        // constants and pass no number, unlike the DTA flags above.
        column = new ColumnDescription("PERS_VITALWERTE_FILTER", table, true, DanBit.class, true);
        table.addColumn(column);
        table.addFunctionColumn(new FunctionColumnDanBit(FUNC_COL_DATA_VITALWERTE_FILTER_RR, table, "PERS_VITALWERTE_FILTER"));
        table.addFunctionColumn(new FunctionColumnDanBit(FUNC_COL_DATA_VITALWERTE_FILTER_PULS, table, "PERS_VITALWERTE_FILTER"));
        table.addFunctionColumn(new FunctionColumnDanBit(FUNC_COL_DATA_VITALWERTE_FILTER_TEMPERATUR, table, "PERS_VITALWERTE_FILTER"));
        table.addFunctionColumn(new FunctionColumnDanBit(FUNC_COL_DATA_VITALWERTE_FILTER_GEWICHT, table, "PERS_VITALWERTE_FILTER"));
        table.addFunctionColumn(new FunctionColumnDanBit(FUNC_COL_DATA_VITALWERTE_FILTER_GEWICHT_TENDENZ, table, "PERS_VITALWERTE_FILTER"));
        table.addFunctionColumn(new FunctionColumnDanBit(FUNC_COL_DATA_VITALWERTE_FILTER_GROESSE, table, "PERS_VITALWERTE_FILTER"));
        table.addFunctionColumn(new FunctionColumnDanBit(FUNC_COL_DATA_VITALWERTE_FILTER_BMI, table, "PERS_VITALWERTE_FILTER"));
        table.addFunctionColumn(new FunctionColumnDanBit(FUNC_COL_DATA_VITALWERTE_FILTER_BLUTZ_MG, table, "PERS_VITALWERTE_FILTER"));
        table.addFunctionColumn(new FunctionColumnDanBit(FUNC_COL_DATA_VITALWERTE_FILTER_BLUTZ_MMOL, table, "PERS_VITALWERTE_FILTER"));
        table.addFunctionColumn(new FunctionColumnDanBit(FUNC_COL_DATA_VITALWERTE_FILTER_URIN, table, "PERS_VITALWERTE_FILTER"));
        table.addFunctionColumn(new FunctionColumnDanBit(FUNC_COL_DATA_VITALWERTE_FILTER_QUICKWERT, table, "PERS_VITALWERTE_FILTER"));
        table.addFunctionColumn(new FunctionColumnDanBit(FUNC_COL_DATA_VITALWERTE_FILTER_SAUERS_SAETTIG, table, "PERS_VITALWERTE_FILTER"));
        table.addFunctionColumn(new FunctionColumnDanBit(FUNC_COL_DATA_VITALWERTE_FILTER_ATEMFREQUENZ, table, "PERS_VITALWERTE_FILTER"));
        table.addFunctionColumn(new FunctionColumnDanBit(FUNC_COL_DATA_VITALWERTE_FILTER_BEWUSSTSEIN, table, "PERS_VITALWERTE_FILTER"));
        table.addFunctionColumn(new FunctionColumnDanBit(FUNC_COL_DATA_VITALWERTE_FILTER_GEWICHT_GRUND, table, "PERS_VITALWERTE_FILTER"));
        
        // Records who requested deletion and who archived, as 30-character strings, plus the time
        // of the last archiving; all three are tagged V_4_3_0.
        column = new ColumnDescription("PERS_LOESCHEN_VON", table, true, 30, String.class, true);
        column.setSince(Version.V_4_3_0);
        table.addColumn(column);
        column = new ColumnDescription("PERS_LETZTE_ARCHIVIERUNG_UM", table, true, DanDate.class, true);
        column.setZeitSpeichern(true);
        column.setSince(Version.V_4_3_0);
        table.addColumn(column);
        column = new ColumnDescription("PERS_ARCHIV_VON", table, true, 30, String.class, true);
        column.setSince(Version.V_4_3_0);
        table.addColumn(column);

        // Consent flag created with false as third argument and defaulting to false.
        column = new ColumnDescription("PERS_EINWILLIGUNG_KZ", table, false, Boolean.class, true);
        column.setDefaultValue(Boolean.FALSE);
        column.setSince(Version.V_4_4_0);
        table.addColumn(column);
        column = new ColumnDescription("PERS_KEIN_WIEGEN", table, true, 2, KeinWiegenTyp.class, true);
        column.setSince(Version.V_4_4_05);
        table.addColumn(column);
        // Pseudonym number with width 8 and a maximum of 999999; FUNC_COL_PERS_PSEUDONYM at the
        // end lists it as its source.
        column = new ColumnDescription("PERS_QI_PSEUDONYM", table, true, 8, Long.class, true);
        column.setSince(Version.V_4_4_05);
        column.setMaximumLimit(new Long(999999));
        table.addColumn(column);
        // Added only when the ambulant module is installed, like the other module-dependent
        // columns.
        if (DanNewFrameworkReference.getInstance().isModuleAmbulantInstalled()){
        column = new ColumnDescription("PERS_DIENSTPLAN_ISTZEIT_KZ", table, true, Boolean.class, true);
        column.setSince(Version.V_4_4_0);
        table.addColumn(column);
        }
        // Two DanBit documentation tab columns plus a time-stored date and a 30-character initials
        // column; the two DanBit columns are registered with the ignoring archive handler above.
        column = new ColumnDescription("PERS_TABS_DOKU_1", table, true, DanBit.class, true);
        column.setSince(Version.V_4_4_05);
        table.addColumn(column);
        column = new ColumnDescription("PERS_TABS_DOKU_2", table, true, DanBit.class, true);
        column.setSince(Version.V_4_4_05);
        table.addColumn(column);
        column = new ColumnDescription("PERS_TABS_DOKU_DATUM", table, true, DanDate.class, true);
        column.setZeitSpeichern(true);
        column.setSince(Version.V_4_4_05);
        table.addColumn(column);
        column = new ColumnDescription("PERS_TABS_DOKU_HDZ", table, true, 30, String.class, true);
        column.setSince(Version.V_4_4_05);
        table.addColumn(column);
        column = new ColumnDescription("PERS_FAHRT_ENTFERNUNG", table, true, 3, Double.class, true);
        column.setNumberOfDecimals(2);
        column.setSince(Version.V_4_4_05);
        table.addColumn(column);
        // Flags column whose number 0 is exposed as FUNC_COL_PERS_ZZKEINE_DIAGNOSEN right after
        // it.
        column = new ColumnDescription("PERS_TRIFFT_NICHT_ZU", table, true, DanBit.class, true);
        column.setSince(Version.V_4_4_05);
        table.addColumn(column);
        FunctionColumn lFuncCol = new FunctionColumnDanBit("FUNC_COL_PERS_ZZKEINE_DIAGNOSEN", table, "PERS_TRIFFT_NICHT_ZU", 0);
        table.addFunctionColumn(lFuncCol);

        // Fibu client number as a Long with width 18, wider than the account number columns of
        // width 12.
        column = new ColumnDescription("PERS_FIBU_KLIENT_NR", table, true, 18, Long.class, true);
        column.setSince(Version.V_5_0_05);
        table.addColumn(column);
        // Typed as an Aufenthaltsort reference; it is also registered above as a RESTRICT
        // self-reference of Person.
        column = new ColumnDescription("PERS_PERSWUNSCH_KH_ID", table, true, 15, Aufenthaltsort.class, true );
        column.setSince(Version.V_5_0_0);
        table.addColumn(column);
        column = new ColumnDescription("PERS_SPRACHE_ID", table, true, 15, Staat.class, true );
        column.setSince(Version.V_5_0_0);
        table.addColumn(column);
        // Registered with the ignoring archive handler above.
        column = new ColumnDescription("PERS_PROBLEM_NR_BEDARF_MEDI", table, true, 4, Long.class, true );
        column.setSince(Version.V_5_0_0);
        table.addColumn(column);
        // Invoice e-mail flag, Leitweg id and VAT id are all tagged V_5_0_05.
        column = new ColumnDescription("PERS_EMAIL_RECHNUNG_KZ", table, true, Boolean.class, true );
        column.setSince(Version.V_5_0_05);
        table.addColumn(column);
        column = new ColumnDescription("PERS_LEITWEGID", table, true, 50, String.class, true );
        column.setSince(Version.V_5_0_05);
        table.addColumn(column);
        column = new ColumnDescription("PERS_UMSATZSTEUER_ID_NR", table, true, 50, String.class, true );
        column.setSince(Version.V_5_0_05);
        table.addColumn(column);
        column = new ColumnDescription("PERS_LETZTER_STUHLGANG", table, true, 2, Long.class, true );
        column.setSince(Version.V_5_1_0);
        table.addColumn(column);
        // Each function column gets a name, width, value type and source columns, and its getValue
        // receives the object, an optional period and an optional key date. This one gives the age
        // on the key date and requires a NatuerlichePerson, otherwise the cast fails.
        table.addFunctionColumn(
            new FunctionColumn("FUNC_COL_ALTER", table, 6, Long.class, new String[]{"PERS_GEBURTSDATUM"}){
                public Object getValue(BusinessObject pBO, ZeitPeriode pZeitPeriode, DanDate pStichtag){
                    return ((NatuerlichePerson)pBO).getAlterAuf(pStichtag);
                }
            }
        );
        // Age at the end of the given period; without a period there is no end date, so the value
        // is null rather than an age on some other day.
        table.addFunctionColumn(
                new FunctionColumn("FUNC_COL_ALTER_LBIS", table, 6, Long.class, new String[]{"PERS_GEBURTSDATUM"}){
                    public Object getValue(BusinessObject pBO, ZeitPeriode pZeitPeriode, DanDate pStichtag){
                        if (pZeitPeriode == null){
                            return null;
                        }
                        return ((NatuerlichePerson)pBO).getAlterAuf(pZeitPeriode.getBis());
                    }
                }
            );
        // Name text from getNachnameVorname, listing both name columns as its sources.
        table.addFunctionColumn(
            new FunctionColumn("FUNC_COL_NACHNAME_VORNAME", table, 50, String.class, new String[]{"PERS_NACHNAME", "PERS_VORNAME"}){
                public Object getValue(BusinessObject pBO, ZeitPeriode pZeitPeriode, DanDate pStichtag){
                    Person person = (Person)pBO;
                    return person.getNachnameVorname();
                }
            }
        );
        // Bed, unit, group and area columns all read the current bed occupancy and ignore period
        // and key date, so a report for a past key date still shows the current placement; with no
        // current occupancy the value is null and the object must be a Bewohner.
        table.addFunctionColumn(
            new FunctionColumn("FUNC_COL_BETT", table, 50, Bett.class, new String[]{"PERS_ID"}){
                public Object getValue(BusinessObject pBO, ZeitPeriode pZeitPeriode, DanDate pStichtag){
                    Bewohner bewohner = (Bewohner)pBO;
                    BelegungsInfo belegung = bewohner.getAktuelleBettenbelegung();
                    if (belegung == null){
                        return null;
                    }
                    return belegung.getBett();
                }
            }
        );
        table.addFunctionColumn(
            new FunctionColumn("FUNC_COL_WOHNEINHEIT", table, 50, Wohneinheit.class, new String[]{"PERS_ID"}){
                public Object getValue(BusinessObject pBO, ZeitPeriode pZeitPeriode, DanDate pStichtag){
                    Bewohner bewohner = (Bewohner)pBO;
                    BelegungsInfo belegung = bewohner.getAktuelleBettenbelegung();
                    if (belegung == null){
                        return null;
                    }
                    return belegung.getWohneinheit();
                }
            }
        );
        table.addFunctionColumn(
            new FunctionColumn("FUNC_COL_WOHNGRUPPE", table, 50, Wohngruppe.class, new String[]{"PERS_ID"}){
                public Object getValue(BusinessObject pBO, ZeitPeriode pZeitPeriode, DanDate pStichtag){
                    Bewohner bewohner = (Bewohner)pBO;
                    BelegungsInfo belegung = bewohner.getAktuelleBettenbelegung();
                    if (belegung == null){
                        return null;
                    }
                    return belegung.getWohngruppe();
                }
            }
        );
        table.addFunctionColumn(
            new FunctionColumn("FUNC_COL_WOHNBEREICH", table, 50, Wohnbereich.class, new String[]{"PERS_ID"}){
                public Object getValue(BusinessObject pBO, ZeitPeriode pZeitPeriode, DanDate pStichtag){
                    Bewohner bewohner = (Bewohner)pBO;
                    BelegungsInfo belegung = bewohner.getAktuelleBettenbelegung();
                    if (belegung == null){
                        return null;
                    }
                    return belegung.getWohnbereich();
                }
            }
        );
        // Falls back in three steps: the resident's own extension, then the telephone of the
        // currently occupied bed, then the unit's extension. With an empty own value, a bed
        // without telephone and a unit extension 12, the result is 12. A value counts only when
        // DanUtil.isNotEmpty accepts it; without any, the result is null.
        table.addFunctionColumn(
            new FunctionColumn("FUNC_COL_DURCHWAHL", table, 20, String.class, new String[]{"PERS_ID", "PERS_DURCHWAHL"}){
                public Object getValue(BusinessObject pBO, ZeitPeriode pZeitPeriode, DanDate pStichtag){
                    Bewohner lBewohner = (Bewohner)pBO;
                    String lDurchwahl = lBewohner.getDurchwahl();
                    if ((lDurchwahl != null) && DanUtil.isNotEmpty(lDurchwahl)){
                        return lDurchwahl;
                    }
                    BelegungsInfo lBelegung = lBewohner.getAktuelleBettenbelegung();
                    if (lBelegung != null){
                        Bett lBett = lBelegung.getBett();
                        if (lBett != null){
                            lDurchwahl = lBett.getTelefon();
                            if ((lDurchwahl != null) && DanUtil.isNotEmpty(lDurchwahl)){
                                return lDurchwahl;
                            }
                        }
                        Wohneinheit lWohneinheit = lBelegung.getWohneinheit();
                        if (lWohneinheit != null){
                            lDurchwahl = lWohneinheit.getDurchwahl();
                            if ((lDurchwahl != null) && DanUtil.isNotEmpty(lDurchwahl)){
                                return lDurchwahl;
                            }
                        }
                    }
                    return null;
                }
            }
        );
        // Current admission state from getAufnahmeZeit, without regard to period or key date.
        table.addFunctionColumn(
            new FunctionColumn("FUNC_COL_AKTUELL", table, 13, AufnahmeZeit.class, new String[]{"PERS_ID"}){
                public Object getValue(BusinessObject pBO, ZeitPeriode pZeitPeriode, DanDate pStichtag){
                    Bewohner bewohner = (Bewohner)pBO;
                    return bewohner.getAufnahmeZeit();
                }
            }
        );
        // Admission on the key date; objects that are not Bewohner give null, and an exception is
        // printed and also gives null, so null covers both cases.
        table.addFunctionColumn(
            new FunctionColumn("FUNC_COL_AUFGENOMMEN", table, 1, Boolean.class, new String[]{"PERS_ID"}){
                public Object getValue(BusinessObject pBO, ZeitPeriode pZeitPeriode, DanDate pStichtag){
                	if (pBO instanceof Bewohner){
                		try {
							return Aufnahmehistorie.isAufgenommen((Bewohner)pBO, pStichtag);
						} catch (Exception e) {
			        		ErrorHandling.printStackTraceOfException(e);
						}
                	}
                    return null;
                }
            }
        );
        // Admission within the period from getVon to getBis; the period is read inside the try, so
        // any exception raised there or in the lookup is printed and yields null.
        table.addFunctionColumn(
                new FunctionColumn("FUNC_COL_AUFGENOMMEN_LISTENZEITRAUM", table, 1, Boolean.class, new String[]{"PERS_ID"}){
                    public Object getValue(BusinessObject pBO, ZeitPeriode pZeitPeriode, DanDate pStichtag){
                    	if (pBO instanceof Bewohner){
                    		try {
    							return Aufnahmehistorie.isAufgenommen((Bewohner)pBO, false, pZeitPeriode.getVon(), pZeitPeriode.getBis());
    						} catch (Exception e) {
    			        		ErrorHandling.printStackTraceOfException(e);
    						}
                    	}
                        return null;
                    }
                }
            );
        // Current care level from the current history entry; the key-date variant below looks the
        // history up by object id instead.
        table.addFunctionColumn(
            new FunctionColumn("FUNC_COL_PFLEGESTUFE", table, 50, Pflegestufe.class, new String[]{"PERS_ID"}){
                public Object getValue(BusinessObject pBO, ZeitPeriode pZeitPeriode, DanDate pStichtag){
                    Bewohner bewohner = (Bewohner)pBO;
                    Pflegestufenhistorie historie = bewohner.getAktuellePflegestufenhistorie();
                    if (historie == null){
                        return null;
                    }
                    return historie.getPflegestufe();
                }
            }
        );
        // Static lookup by object id and key date; exceptions are printed and turned into null.
        table.addFunctionColumn(
                new FunctionColumn("FUNC_COL_PFLEGESTUFE_STICHTAG", table, 50, Pflegestufe.class, new String[]{"PERS_ID"}){
                    public Object getValue(BusinessObject pBO, ZeitPeriode pZeitPeriode, DanDate pStichtag){
                    	try {
                    		Pflegestufenhistorie historie = Pflegestufenhistorie.getPflegestufenhistorieVon(pBO.getId(), pStichtag);
   
	                        if (historie == null){
	                            return null;
	                        }
	                        return historie.getPflegestufe();
                    	} catch(Exception e) {
                    		ErrorHandling.printStackTraceOfException(e);
                    		return null;
                    	}
                    }
                }
            );
        // Care type from the current admission history, null when there is none.
        table.addFunctionColumn(
            new FunctionColumn("FUNC_COL_PFLEGEART", table, 50, Pflegeart.class, new String[]{"PERS_ID"}){
                public Object getValue(BusinessObject pBO, ZeitPeriode pZeitPeriode, DanDate pStichtag){
                    Bewohner bewohner = (Bewohner)pBO;
                    Aufnahmehistorie historie = bewohner.getAktuelleAufnahmehistorie();
                    if (historie == null){
                        return null;
                    }
                    return historie.getPflegeart();
                }
            }
        );
        // Key-date variant reading the admission history that carries a care type, with false
        // passed unchanged to the lookup; exceptions give null.
        table.addFunctionColumn(
            new FunctionColumn("FUNC_COL_PFLEGEART_STICHTAG", table, 50, Pflegeart.class, new String[]{"PERS_ID"}){
                public Object getValue(BusinessObject pBO, ZeitPeriode pZeitPeriode, DanDate pStichtag){
                    try {
                        Aufnahmehistorie lHistorie = Aufnahmehistorie.getAufnahmehistorieMitPflegeartVon(pBO.getId(), pStichtag, false);
                        if (lHistorie == null){
                            return null;
                        }
                        return lHistorie.getPflegeart();
                    } catch(Exception e) {
                        ErrorHandling.printStackTraceOfException(e);
                        return null;
                    }
                }
            }
        );
        // getValue returns null for every object, so no per-row value comes from here;
        // setFilterIstListe is set on the column before it is added.
        FunctionColumn funcColumn = new FunctionColumn("FUNC_COL_SACHKONTO_VERWAHRGELD", table, 10, Sachkonto.class, new String[0]){
            public Object getValue(BusinessObject pBO, ZeitPeriode pZeitPeriode, DanDate pStichtag){
                return null;
            }
        };
        funcColumn.setFilterIstListe(true);
        table.addFunctionColumn(
            funcColumn
        );
        // Area text via DanReport.getWohnbereich; unlike most columns here an exception is
        // swallowed without printing and gives null, which includes a failed cast for objects that
        // are not Bewohner.
        table.addFunctionColumn(
            new FunctionColumn("FUNC_COL_WOHNBEREICH_TOSTRING", table, 50, String.class, new String[]{"PERS_ID"}){
                public Object getValue(BusinessObject pBO, ZeitPeriode pZeitPeriode, DanDate pStichtag){
                	try{
                    return DanReport.getWohnbereich((Bewohner)pBO);
                	} catch (Exception e){
                		return null;
                	}
                }
            }
        );
        // Age reached on the birthday that Person.getGeburtstag returns for the chosen period;
        // null when no birth date is stored.
        table.addFunctionColumn(
            new FunctionColumn("FUNC_COL_ALTER_GEBURTSTAG", table, 6, Long.class, new String[]{"PERS_GEBURTSDATUM"}){
                public Object getValue(BusinessObject pBO, ZeitPeriode pZeitPeriode, DanDate pStichtag){
                    NatuerlichePerson lPerson = (NatuerlichePerson) pBO;
                    DanDate lGeburtsdatum = lPerson.getGeburtsdatum();
                    if (lGeburtsdatum == null){
                        return null;
                    }
                    if (pZeitPeriode != null && pStichtag != null){
                    	new Exception("Not implemented").printStackTrace();
                    	//TODO: program
                    	return null;
                    }
                    // Given period first, else a ZeitPeriode built from the key date, else null,
                    // which is passed on to getGeburtstag unchanged.
                    ZeitPeriode lPeriode;
                    if (pZeitPeriode != null) {
                    	lPeriode = pZeitPeriode;
                    } else if (pStichtag != null){
                    	lPeriode = new ZeitPeriode(pStichtag);
                    } else {
                    	lPeriode = null;
                    }
                    DanDate lGeburtstag = Person.getGeburtstag(pBO, lPeriode);
                    return lGeburtsdatum.getAlterAuf(lGeburtstag);
                }
            }
        );
        // Uses the same period selection as the age column above, but returns the birthday date
        // itself.
        table.addFunctionColumn(
            new FunctionColumn("FUNC_COL_GEBURTSTAG", table, 6, DanDate.class, new String[]{"PERS_GEBURTSDATUM"}){
                public Object getValue(BusinessObject pBO, ZeitPeriode pZeitPeriode, DanDate pStichtag){
                    if (pZeitPeriode != null && pStichtag != null){
                    	new Exception("Not implemented").printStackTrace();
                    	//TODO: program
                    	return null;
                    }
                    ZeitPeriode lPeriode;
                    if (pZeitPeriode != null) {
                    	lPeriode = pZeitPeriode;
                    } else if (pStichtag != null){
                    	lPeriode = new ZeitPeriode(pStichtag);
                    } else {
                    	lPeriode = null;
                    }
                    return Person.getGeburtstag(pBO, lPeriode);
                }
            }
        );
        // Value from Verwahrgeldkasse.readAnfangsbestand with period and key date passed unchanged
        // and null as fourth argument; non-Bewohner objects and exceptions give null.
        table.addFunctionColumn(
            new FunctionColumn("FUNC_COL_VWKASSE_ANFANG", table, 10, Money.class, new String[0]){
                public Object getValue(BusinessObject pBO, ZeitPeriode pZeitPeriode, DanDate pStichtag){
                    if (!(pBO instanceof Bewohner)) return null;
                    try {
						return Verwahrgeldkasse.readAnfangsbestand((Bewohner) pBO, pZeitPeriode, pStichtag, null);
					} catch (Exception e) {
			    		ErrorHandling.printStackTraceOfException(e);
			    		return null;
					}
                }
            }
        );
        // Application date from getBeantragtAm of the current admission history, null without one.
        table.addFunctionColumn(
            new FunctionColumn("FUNC_COL_AUHI_ANTRAGSDATUM", table, 50, DanDate.class, new String[]{"PERS_ID"}){
                public Object getValue(BusinessObject pBO, ZeitPeriode pZeitPeriode, DanDate pStichtag){
                    Bewohner bewohner = (Bewohner)pBO;
                    Aufnahmehistorie historie = bewohner.getAktuelleAufnahmehistorie();
                    if (historie == null){
                        return null;
                    }
                    return historie.getBeantragtAm();
                }
            }
        );
        // Falls back to FALSE instead of null for non-Bewohner objects and after a printed
        // exception, matching setCanBeNull(false) set below.
        FunctionColumn lColumnAbwesend = new FunctionColumn("FUNC_COL_ABWESEND", table, 1, Boolean.class, new String[0]){
        	public Object getValue(BusinessObject pBO, ZeitPeriode pZeitPeriode, DanDate pStichtag){
        		try {
					if (pBO instanceof Bewohner){
						return Abwesenheit.isAbwesenheitExists((Bewohner)pBO, pStichtag);
					}
				} catch (Exception e) {
		    		ErrorHandling.printStackTraceOfException(e);
				}
                return Boolean.FALSE;
            }
        };
        lColumnAbwesend.setCanBeNull(false);
        table.addFunctionColumn(lColumnAbwesend);
        // Default filter keeps only rows with PERS_AKTUELL_KZ set to yes; table.getColumn must
        // find that column, so this call has to stay after its addColumn.
        table.setDefaultFilter(
            new DanRFilter[]{
                new DanRFilter(
                    table.getColumn("PERS_AKTUELL_KZ"),
                    FilterTyp.GLEICH_JA,
                    null
                )
            }
        );
        // The address columns read the resident's address person through getAdressPerson and list
        // RECHNUNG_HEIM_KZ among their sources; a missing address person gives null.
        table.addFunctionColumn(
            new FunctionColumn("FUNC_COL_ADRESS_ORT", table, 50, String.class, new String[]{"PERS_ORT", "RECHNUNG_HEIM_KZ"}){
                public Object getValue(BusinessObject pBO, ZeitPeriode pZeitPeriode, DanDate pStichtag){
                    Bewohner bewohner = (Bewohner)pBO;
                    Person lAdressPerson = bewohner.getAdressPerson();
                    if (lAdressPerson != null){
                        return lAdressPerson.getOrt();
                    }
                    return null;
                }
            }
        );
        // Liefert das Kuerzel des Landes der Adressperson des Bewohners.
        table.addFunctionColumn(
            new FunctionColumn("FUNC_COL_ADRESS_LAND", table, 3, String.class, new String[]{"PERS_LAND_ID", "RECHNUNG_HEIM_KZ"}){
                public Object getValue(BusinessObject pBO, ZeitPeriode pZeitPeriode, DanDate pStichtag){
                    Bewohner bewohner = (Bewohner)pBO;
                    Person lAdressPerson = bewohner.getAdressPerson();
                    if (lAdressPerson != null){
                        // Both a missing address person and a missing country give null; the
                        // column width of 3 holds the short code.
                        Staat lLand = lAdressPerson.getLand();
                        if (lLand != null){
                            return lAdressPerson.getLand().getKuerzel();
                        }
                    }
                    return null;
                }
            }
        );
        // Same lookup as the short code column above but returns the country name in a column of
        // width 50.
        table.addFunctionColumn(
            new FunctionColumn("FUNC_COL_ADRESS_LAND_NAME", table, 50, String.class, new String[]{"PERS_LAND_ID", "RECHNUNG_HEIM_KZ"}){
                public Object getValue(BusinessObject pBO, ZeitPeriode pZeitPeriode, DanDate pStichtag){
                    Bewohner bewohner = (Bewohner)pBO;
                    Person lAdressPerson = bewohner.getAdressPerson();
                    if (lAdressPerson != null){
                        Staat lLand = lAdressPerson.getLand();
                        if (lLand != null){
                            return lAdressPerson.getLand().getName();
                        }
                    }
                    return null;
                }
            }
        );
        // Street of the address person, null when there is none.
        table.addFunctionColumn(
                new FunctionColumn("FUNC_COL_ADRESS_STRASSE", table, 50, String.class, new String[]{"PERS_STRASSE", "RECHNUNG_HEIM_KZ"}){
                    public Object getValue(BusinessObject pBO, ZeitPeriode pZeitPeriode, DanDate pStichtag){
                        Bewohner bewohner = (Bewohner)pBO;
                        Person lAdressPerson = bewohner.getAdressPerson();
                        if (lAdressPerson != null){
                            return lAdressPerson.getStrasse();
                        }
                        return null;
                    }
                }
            );
        // Postcode of the address person with width 8, null when there is none.
        table.addFunctionColumn(
            new FunctionColumn("FUNC_COL_ADRESS_POSTLEITZAHL", table, 8, String.class, new String[]{"PERS_POSTLEITZAHL", "RECHNUNG_HEIM_KZ"}){
                public Object getValue(BusinessObject pBO, ZeitPeriode pZeitPeriode, DanDate pStichtag){
                    Bewohner bewohner = (Bewohner)pBO;
                    Person lAdressPerson = bewohner.getAdressPerson();
                    if (lAdressPerson != null){
                        return lAdressPerson.getPostleitzahl();
                    }
                    return null;
                }
            }
        );
        // Unlike the other address columns this one consults no address person: it returns the
        // resident's own postbox, and only when getRechnungVerbleibtImHeim is true, otherwise
        // null.
        table.addFunctionColumn(
            new FunctionColumn("FUNC_COL_ADRESS_POSTFACH", table, 8, String.class, new String[]{"PERS_POSTFACH", "RECHNUNG_HEIM_KZ"}){
                public Object getValue(BusinessObject pBO, ZeitPeriode pZeitPeriode, DanDate pStichtag){
                    Bewohner lBewohner = (Bewohner)pBO;
                    if (lBewohner.getRechnungVerbleibtImHeim()){
                        return lBewohner.getPostfach();
                    }
                    return null;
                }
            }
        );
        // Room text of width 124, only when the invoice stays in the home and a current occupancy
        // with a unit exists; the unit formats itself through toStringForWohneinheitModel.
        table.addFunctionColumn(
            new FunctionColumn("FUNC_COL_ADRESS_ZIMMER", table, 124, String.class, new String[]{"PERS_STRASSE", "RECHNUNG_HEIM_KZ"}){
                public Object getValue(BusinessObject pBO, ZeitPeriode pZeitPeriode, DanDate pStichtag){
                    Bewohner lBewohner = (Bewohner)pBO;
                    if (lBewohner.getRechnungVerbleibtImHeim()) {
                        BelegungsInfo lBelegungsinfo = lBewohner.getAktuelleBettenbelegung();
                        if (lBelegungsinfo != null && lBelegungsinfo.getWohneinheit() != null) {
                            return lBelegungsinfo.getWohneinheit().toStringForWohneinheitModel();
                        }
                    }
                    return null;
                }
            }
        );
        // A missing key date is replaced by Uhr.getTime, so without one the answer refers to the
        // current time; exceptions give FALSE rather than null.
        table.addFunctionColumn(
            new FunctionColumn("FUNC_COL_BESCHRAENKTE_ALLTAGSKOMPETENZ", table, 1, Boolean.class, new String[0]){
                public Object getValue(BusinessObject pBO, ZeitPeriode pZeitPeriode, DanDate pStichtag){
                    try {
                        Bewohner bewohner = (Bewohner)pBO;
                        DanDate lStichtag = pStichtag;
                        if (lStichtag == null){
                            lStichtag = Uhr.getTime();
                        }
                        return bewohner.isBeschraenkteAlltagskompetenz(lStichtag);
                    } catch(Exception e) {
                        ErrorHandling.printStackTraceOfException(e);
                        return Boolean.FALSE;
                    }
                }
            }
        );
        
        // Latest anamnesis type of the resident from Anamnese_Ordnung.getLastAnamneseTyp;
        // exceptions give null.
        table.addFunctionColumn(
            new FunctionColumn("FUNC_COL_AKTUELLER_ANAMNESETYP", table, 1, AnamneseTyp.class, new String[0]){
                public Object getValue(BusinessObject pBO, ZeitPeriode pZeitPeriode, DanDate pStichtag){
                    try {
                        Bewohner lBewohner = (Bewohner)pBO;
                        return Anamnese_Ordnung.getLastAnamneseTyp(lBewohner);
                    } catch(Exception e) {
                        ErrorHandling.printStackTraceOfException(e);
                        return null;
                    }
                }
            }
        );
        // The two interface columns exist only when CustomID328288.isEditOderSchnittstelle is true
        // at build time.
        if (CustomID328288.isEditOderSchnittstelle()){
            // Returns the stored PERS_FIBU_KONTO_NR value through getValue; exceptions are printed
            // and give null.
            table.addFunctionColumn(
                new FunctionColumn("FUNC_COL_SCHNITTSTELLE_DEBNR", table, 1, String.class, new String[]{"PERS_FIBU_KONTO_NR"}){
                    public Object getValue(BusinessObject pBO, ZeitPeriode pZeitPeriode, DanDate pStichtag){
                        try {
                            Bewohner lBewohner = (Bewohner)pBO;
                            return lBewohner.getValue("PERS_FIBU_KONTO_NR");
                        } catch(Exception e) {
                            ErrorHandling.printStackTraceOfException(e);
                            return null;
                        }
                    }
                }
            );
            // The value depends only on the current mandant of the connection, not on the row; the
            // number is turned into text and filled to four characters with "0".
            table.addFunctionColumn(
                new FunctionColumn("FUNC_COL_SCHNITTSTELLE_PROFITCENTER", table, 1, String.class, new String[0]){
                    public Object getValue(BusinessObject pBO, ZeitPeriode pZeitPeriode, DanDate pStichtag){
                        try {
                            return DanUtil.fillWith("" + Application.getDanConnectionWhenInstance().getCurrentMandant().getAlloheimProfitcenterNummer(), 4, "0");
                        } catch(Exception e) {
                            ErrorHandling.printStackTraceOfException(e);
                            return null;
                        }
                    }
                }
            );
        }

        // Report function columns that only receive a name and a value class here; no getValue is
        // defined for them in this method.
        table.addFunctionColumn(new FunctionColumnForReport("FUNC_COL_REPORT_ZUSATZ_LOGIK_MART", table, MassnahmeArt.class));
        table.addFunctionColumn(new FunctionColumnForReport("FUNC_COL_REPORT_ZUSATZ_LOGIK_DAUERSIGNAL", table, Dauersignal.class));
        table.addFunctionColumn(new FunctionColumnForReport("FUNC_COL_REPORT_ZUSATZ_LOGIK_MONEY", table, Money.class));
        table.addFunctionColumn(new FunctionColumnForReport("FUNC_COL_REPORT_ZUSATZ_LOGIK_PROTOKOLLART", table, DanRBewohnerMitSonderprotokollenProtokollart.class));
        table.addFunctionColumn(new FunctionColumnForReport("FUNC_COL_REPORT_ZUSATZ_LOGIK_FILTER", table, Object.class));
        table.addFunctionColumn(new FunctionColumnForReport("FUNC_COL_REPORT_ZUSATZ_LOGIK_SERIENBRIEF_VORLAGE", table, Object.class));
        table.addFunctionColumn(new FunctionColumnForReport("FUNC_COL_REPORT_ZUSATZ_LOGIK_BOOLEAN", table, Boolean.class));
        table.addFunctionColumn(new FunctionColumnForReport("FUNC_COL_REPORT_ZUSATZ_LOGIK_LEISTUNG", table, Leistung.class));
        table.addFunctionColumn(new FunctionColumnForReport("FUNC_COL_REPORT_ZUSATZ_LOGIK_SGBXI_KLIENTEN", table, WBModuleAmAbrBridge.VersorgungData.class));
        table.addFunctionColumn(new FunctionColumnForReport("FUNC_COL_REPORT_ZUSATZ_LOGIK_PFLEGEKASSE", table, Pflegekasse.class));
        table.addFunctionColumn(new FunctionColumnForReport("FUNC_COL_REPORT_ZUSATZ_LOGIK_SOZIALAMT", table, Sozialamt.class));
        table.addFunctionColumn(new FunctionColumnForReport("FUNC_COL_REPORT_ZUSATZ_LOGIK_DARSTELLUNG_TYP", table, DanRKostendeckungSoll_Ist.DarstellungReportTyp.class));
        table.addFunctionColumn(new FunctionColumnForReport("FUNC_COL_REPORT_ZUSATZ_LOGIK_BUDGETUEBERSICHT", table, BudgetKennzeichen.class));
        
        // Full pseudonym of the resident for the current mandant of the application connection,
        // passing null for the two further arguments.
        table.addFunctionColumn(
            new FunctionColumn("FUNC_COL_PERS_PSEUDONYM", table, 12, String.class, new String[]{"PERS_QI_PSEUDONYM"}){
                public Object getValue(BusinessObject pBO, ZeitPeriode pZeitPeriode, DanDate pStichtag){
                    Bewohner lBewohner = (Bewohner)pBO;
                    return lBewohner.getPseudonymKomplett(Application.getInstance().getDanConnection().getCurrentMandant(), null, null);
                }
            }
        );
        // Attention: always add new columns before
        DanNewFrameworkReference.getInstance().installClassicDatabaseTableColumns(table);
       
        // The description now includes the framework columns installed just before; callers
        // receive a new instance on each call.
        return table;
    }

}
