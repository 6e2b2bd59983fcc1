/*
 * Builds a report that lists, for each resident, the first month in the chosen date range in which
 * the surcharge percentage changes, together with care type, care grade, care insurer and social
 * welfare bearers. isVisible exposes the four filter columns, buildFilter supplies their panels,
 * and executeFormatter reads the chosen values back from the selected fields and applies them
 * while walking the sorted resident list. executeFormatter needs a query model that is a
 * BusinessObjectModel of residents and a range with both bounds set. addAdditionalDocument then
 * swaps the single generated document for one built from the same filter and main models. The
 * three inner panel classes supply the selectable insurers, welfare offices and care types.
 */
package dan.danReport.util;

import dan.controlling.DanFactory;
import dan.controlling.basic.BasicController;
import dan.controlling.basic.detaildata.BasicTablePanelColumnDef;
import dan.controlling.basic.detaildata.BasicTablePanelColumnDefValueAdapter;
import dan.danReport.model.BusinessObjectModel;
import dan.danReport.model.DanRFlexibleColumnDef;
import dan.danReport.model.DanRFlexibleModel;
import dan.danReport.model.DanRFlexibleModelDef;
import dan.danReport.print.builder.DanRReportDocumentClassicDefault;
import dan.danReport.util.allergienKostform.MDDanReporterReportHandler;
import dan.danReport.wizard.DanRZusatzParameter;
import dan.danReport.wizard.FeldauswahlNodeId;
import dan.danReport.wizard.filter.AbstractFilterPanel;
import dan.danReport.wizard.filter.BooleanFilterPanel;
import dan.danReport.wizard.filter.DanRFilter;
import dan.danReport.wizard.filter.FieldFilterPanel;
import dan.danReport.zusatz.util.common.AbstractFilterPanelFactory;
import dan.danReport.zusatz.util.common.ZusatzFilterOption;
import dan.danReport.zusatz.util.common.ZusatzFilterOptionAuswahlM;
import dan.danReport.zusatz.util.common.ZusatzFlexibleFilterPanel;
import dan.danReport.zusatz.util.sorting.ZusatzObjectSorterDefault;
import dan.database.ReportQuery;
import dan.database.batch.abrechnung.AbrechnungsCache;
import dan.database.batch.abrechnung.LeistungsplanungsCache;
import dan.database.batch.abrechnung.WBTagespflegeKostenaufteilungHandler;
import dan.database.metaData.FunctionColumn;
import dan.exceptionHandling.DanValidationException;
import dan.exceptionHandling.DanWrappedRunTimeException;
import dan.gui.dantree.DanTreeNode;
import dan.project.reporter.core.model.DanRModel;
import dan.project.reporter.core.model.implementation.DanRModelDefault;
import dan.stammdaten.businessObjects.Aufnahmehistorie;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.KostentraegerBeziehung;
import dan.stammdaten.businessObjects.Pflegeart;
import dan.stammdaten.businessObjects.Pflegekasse;
import dan.stammdaten.businessObjects.Pflegestufenhistorie;
import dan.stammdaten.businessObjects.Report;
import dan.stammdaten.businessObjects.Sozialamt;
import dan.stammdaten.businessObjects.util.PflegestufenTyp;
import dan.util.DanDate;
import dan.util.FilterTyp;
import dan.util.KostentraegerArt;
import dan.util.Prozentsatz;
import dan.util.Uhr;
import dan.util.ZeitPeriode;
import dan.util.comparator.BewohnerComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;

/**
 * Report zum Leistungszuschlag gemäß § 43c SGB XI
 */
public class DanRLeistungszuschlag43c extends DanRZusatzLogik
{
	
	/**
	 * Passes the number and the report title on to DanRZusatzLogik.
	 */
	public DanRLeistungszuschlag43c(long pNr)
	{
		super(pNr, "Leistungszuschlag nach § 43c SGB XI");
	}
	
	/**
	 * reportfeld anzeigen
	 */
	@Override
	public boolean isVisible(FunctionColumn pFunctionColumn)
	{
		// Pflegekasse anzeigen
		if("FUNC_COL_REPORT_ZUSATZ_LOGIK_PFLEGEKASSE".equals(pFunctionColumn.getName()))
		{
			// These four column names are exactly the keys executeFormatter looks up in the
			// extracted filter map, so hiding one here would silently drop that filter.
			return true;
		}
		// Sozialämter anzeigen
		else if("FUNC_COL_REPORT_ZUSATZ_LOGIK_SOZIALAMT".equals(pFunctionColumn.getName()))
		{
			return true;
		}
		// für Ja/Nein-Filter
		else if("FUNC_COL_REPORT_ZUSATZ_LOGIK_BOOLEAN".equals(pFunctionColumn.getName()))
		{
			return true;
		}		
		// für Pflegeartfilter
		else if("FUNC_COL_PFLEGEART_STICHTAG".equals(pFunctionColumn.getName()))
		{
			return true;
		}		
		// Any other column is left to the superclass's visibility rule.
		return super.isVisible(pFunctionColumn);
	}

	/**
	 * Prüft die Leserechte für die in executeFormatter gelesenen Daten.
	 */
	public void checkReportRights(DanTreeNode pSelectedFields) throws Exception
	{
		// Covers every entity class that executeFormatter queries; the checks run in this order
		// and a throwing check skips the remaining ones.
		ReportQuery.checkReadRights(Bewohner.class);
		ReportQuery.checkReadRights(Aufnahmehistorie.class);
		ReportQuery.checkReadRights(Pflegestufenhistorie.class);
		ReportQuery.checkReadRights(Sozialamt.class);
		ReportQuery.checkReadRights(Pflegekasse.class);
	}
	
	/**
	 * Erstellt das Reportmodel mit dem nächsten Stufensprung des Leistungszuschlags je Bewohner.
	 */
	public DanRModel executeFormatter(Report pReport, DanTreeNode pSelectedFields, DanRModel pQueryModel, ZeitPeriode pListenZeitRaum, DanDate pStichtag, boolean pExcelExport, DanRZusatzParameter pDanRZusatzParameter)
		throws Exception
	{
		// prüfen ob die geforderten Parameter übergeben wurden
		if(pListenZeitRaum == null || pListenZeitRaum.getFilterVon() == null || pListenZeitRaum.getFilterBis() == null)
		{
			// Both bounds are needed later: von seeds the month walk and the planning cache, and
			// bis ends the walk, so a missing bound stops the report before any query runs.
			throw new DanWrappedRunTimeException(new DanValidationException("Bite geben Sie ein von und ein bis Datum an!"));
		}

		// Column widths set via setMDSize add up to 26.5 for the nine columns, and the order of
		// addColumnDef below fixes their left-to-right order.
		DanRFlexibleColumnDef lColName = new DanRFlexibleColumnDef("Name, Vorname", String.class);
		lColName.setMDSize(new Double(5.2));

		DanRFlexibleColumnDef lColGeburtsdatum = new DanRFlexibleColumnDef("Geburtsdatum", String.class);
		lColGeburtsdatum.setMDSize(new Double(2.6));
		
		DanRFlexibleColumnDef lColNextStufenSprung = new DanRFlexibleColumnDef("nächster Stufensprung", String.class);
		lColNextStufenSprung.setMDSize(new Double(2.5));
		
		DanRFlexibleColumnDef lColVorher = new DanRFlexibleColumnDef("vorher", Prozentsatz.class);
		lColVorher.setMDSize(new Double(1.8));
		
		DanRFlexibleColumnDef lColNachher = new DanRFlexibleColumnDef("nachher", Prozentsatz.class);
		lColNachher.setMDSize(new Double(1.8));
		
		DanRFlexibleColumnDef lColPflegeart = new DanRFlexibleColumnDef("Pflegeart", String.class);
		lColPflegeart.setMDSize(new Double(4.0));
		
		DanRFlexibleColumnDef lColPflegegrad = new DanRFlexibleColumnDef("Pflege- grad", String.class);
		lColPflegegrad.setMDSize(new Double(1.5));
		
		DanRFlexibleColumnDef lColPflegegkasse = new DanRFlexibleColumnDef("Pflegekasse", String.class);
		lColPflegegkasse.setMDSize(new Double(3.7));
		
		DanRFlexibleColumnDef lColSozialhilfetraeger = new DanRFlexibleColumnDef("Sozialhilfeträger", String.class);
		lColSozialhilfetraeger.setMDSize(new Double(3.4));
		
		// The main model has a single column whose value is the whole nested "43c" table; it is
		// filled at row 0 at the end of this method.
		DanRFlexibleModelDef lMainModelDef = new DanRFlexibleModelDef("MainModel");
			DanRFlexibleModelDef lErhebungsbogenModelDef = new DanRFlexibleModelDef("43c");
			lMainModelDef.addColumnDef(lErhebungsbogenModelDef);
				lErhebungsbogenModelDef.addColumnDef(lColName);
				lErhebungsbogenModelDef.addColumnDef(lColGeburtsdatum);
				lErhebungsbogenModelDef.addColumnDef(lColNextStufenSprung);
				lErhebungsbogenModelDef.addColumnDef(lColVorher);
				lErhebungsbogenModelDef.addColumnDef(lColNachher);
				lErhebungsbogenModelDef.addColumnDef(lColPflegeart);
				lErhebungsbogenModelDef.addColumnDef(lColPflegegrad);
				lErhebungsbogenModelDef.addColumnDef(lColPflegegkasse);
				lErhebungsbogenModelDef.addColumnDef(lColSozialhilfetraeger);
		
		// Incremented only when a row is actually written, so skipped residents leave no gaps in
		// the table.
		int lLineCounter = 0;
		// The cast requires the query model to be a BusinessObjectModel; this list object is
		// sorted in place further down.
		ArrayList<Bewohner> lBewohnerList = ((BusinessObjectModel) pQueryModel).getBusinessObjectList();
		ArrayList<Pflegekasse> lPflegekasseList = new ArrayList<Pflegekasse>();
		ArrayList<Sozialamt> lSozialamtList = new ArrayList<Sozialamt>();
		ArrayList<Pflegeart> lPflegeartList = new ArrayList<Pflegeart>();
		// Three states: null when no yes/no filter was set, TRUE when the filter type is
		// GLEICH_JA_JAVA, FALSE for any other type or a filter without type.
		Boolean l43c = null;
		boolean lFoundData = false;
		
		// Filter holen, wenn vorhanden
		HashMap<String, DanRFilter> lFilters = extractFilter(pSelectedFields);

		DanRFilter lFilter = lFilters.get("FUNC_COL_REPORT_ZUSATZ_LOGIK_PFLEGEKASSE");
		if(lFilter != null)
		{
			// An empty list here means no insurer restriction, which is what the isEmpty checks in
			// the loop rely on.
			lPflegekasseList = (ArrayList<Pflegekasse>)lFilter.getValue();
		}
	
		DanRFilter lFilter1 = lFilters.get("FUNC_COL_REPORT_ZUSATZ_LOGIK_SOZIALAMT");
		if(lFilter1 != null)
		{
			lSozialamtList = (ArrayList<Sozialamt>)lFilter1.getValue();
		}
		
		DanRFilter lFilter2 = lFilters.get("FUNC_COL_PFLEGEART_STICHTAG");
		// An absent or empty care type filter falls back to all care types from master data, so
		// the care type check in the loop still runs and then only rejects residents whose care
		// type is not in master data.
		if(lFilter2 != null && ((ArrayList<Pflegeart>)lFilter2.getValue()).isEmpty() == false)
		{
			lPflegeartList = (ArrayList<Pflegeart>)lFilter2.getValue();
		}
		else
		{
			// Pflegearten aus Stammdaten
			lPflegeartList = DanFactory.getStammdatenQueryHandler().queryPflegearten();
		}
		
		DanRFilter lFilter3 = lFilters.get("FUNC_COL_REPORT_ZUSATZ_LOGIK_BOOLEAN");
		if(lFilter3 != null)
		{
			// A filter whose type is null counts as "no" here, not as "no filter".
			l43c = new Boolean(lFilter3.getFilterTyp() != null && lFilter3.getFilterTyp().equals(FilterTyp.GLEICH_JA_JAVA));
		}
		
		// Bewohner sortieren
		Collections.sort(lBewohnerList, new BewohnerComparator());
		
		// Caches anlegen
		AbrechnungsCache lCache =  new AbrechnungsCache();	
		DanRFlexibleModel lErhebungsbogenModel = new DanRFlexibleModel(lErhebungsbogenModelDef);
		
		// All histories and cost-bearer relations are fetched in bulk before the loop, keyed by
		// resident id for the histories and by the resident object for the relations; the
		// histories are requested with the current time for both time arguments, independent of
		// pListenZeitRaum.
		Hashtable<Long, ArrayList<Aufnahmehistorie>> lQueryAufnahmehistorieMitPflegeartBewohner = Aufnahmehistorie.queryAufnahmehistorieMitPflegeartBewohner(lBewohnerList, Uhr.getTime(), Uhr.getTime(), false, false);
		Hashtable<Long, ArrayList<Pflegestufenhistorie>> lQueryPflegestufenhistorieBewohner = Pflegestufenhistorie.queryPflegestufenhistorieBewohner(lBewohnerList, Uhr.getTime(),  Uhr.getTime(), PflegestufenTyp.PFLEGEGRAD);
		Map<Bewohner, List<KostentraegerBeziehung>> lQuerySozialhilfeBeziehungen = KostentraegerBeziehung.queryKostentraegerBeziehungen(lBewohnerList, KostentraegerArt.createSozialhilfeKostentraegerArt());		
		Map<Bewohner, List<KostentraegerBeziehung>> lQueryPflegekasssenBeziehungen = KostentraegerBeziehung.queryKostentraegerBeziehungen(lBewohnerList, KostentraegerArt.createPflegekasseKostentraegerArt());
		
		for(Bewohner lBewohner : lBewohnerList)
		{
			// Only the first admission history entry is used, both for the care type filter and
			// for the displayed care type.
			ArrayList<Aufnahmehistorie> lQueryAufnahmehistorieKomplett = lQueryAufnahmehistorieMitPflegeartBewohner.get(lBewohner.getId());
			
			// Ohne Aufnahmehistorie geht gar nix
			if(lQueryAufnahmehistorieKomplett == null || lQueryAufnahmehistorieKomplett.isEmpty() == true)
			{
				continue;
			}
			// Prüfen, ob Bewohner in Pflegeart Filter ist
			else if(lPflegeartList != null && lPflegeartList.isEmpty() == false && lPflegeartList.contains(lQueryAufnahmehistorieKomplett.get(0).getPflegeart()) == false)
			{
				continue;
			}
			
			String lPflegeart = lQueryAufnahmehistorieKomplett.get(0).getPflegeart().getBezeichnung();
			
			/**
			 * Pflegekasse holen und zum Filter prüfen
			 */
			List<KostentraegerBeziehung> lQueryPflegekasse = lQueryPflegekasssenBeziehungen.get(lBewohner);
			// Replacing a missing entry with an empty list lets the isEmpty checks below treat "no
			// relation" uniformly.
			if(lQueryPflegekasse == null)
			{
				lQueryPflegekasse = new ArrayList<KostentraegerBeziehung>();
			}
			
			// keine Pflegekasse und Liste enthält Pflegekassen -> raus
			if(lPflegekasseList != null && lPflegekasseList.isEmpty() == false && lQueryPflegekasse.isEmpty() == true)
			{
				continue;
			}
			
			// Pflegekasse zu String nach Report
			String lPflegekassenString = "";
			
			// Keine Pflegekasse und Liste enthält Pflegekassen -> raus
			if(lPflegekasseList != null && lPflegekasseList.isEmpty() == false && lQueryPflegekasse.isEmpty() == true)
			{
				continue;
			}
			// Prüfen, ob Pflegekasse die wir Gefunden haben in der Pflegekassenliste vorhanden ist.
			else if(lPflegekasseList != null && lPflegekasseList.isEmpty() == false)
			{
				// With a filter active the displayed string still lists every insurer of the
				// resident, not only the matching ones; example: filter [A], relations B and A
				// give "B, A" and the resident is kept, relations B alone drop the resident.
				boolean lBeziehungInFiter = false;
				for(KostentraegerBeziehung lKostentraegerBeziehung : lQueryPflegekasse)
				{
					if(lPflegekassenString.isEmpty() == false)
					{
						lPflegekassenString = lPflegekassenString + ", ";
					}
					
					lPflegekassenString = lPflegekassenString + ((KostentraegerBeziehung)lKostentraegerBeziehung).getKostentraeger().getName();
					
					if(lPflegekasseList.contains(((KostentraegerBeziehung)lKostentraegerBeziehung).getKostentraeger()) == true)
					{
						lBeziehungInFiter = true;
					}
				}
				// Pflegekasse nicht vorhanden, nächster Bewohner
				if(lBeziehungInFiter == false)
				{
					continue;
				}
			}
			// Pflegekassen wurde nicht vorgegeben
			else if(lPflegekasseList == null || lPflegekasseList.isEmpty() == true)
			{				
				// Without a filter all insurer names are joined with ", " purely for display; an
				// empty relation list leaves the cell empty.
				for(KostentraegerBeziehung lKostentraegerBeziehung : lQueryPflegekasse)
				{
					if(lPflegekassenString.isEmpty() == false)
					{
						lPflegekassenString = lPflegekassenString + ", ";
					}
					
					lPflegekassenString = lPflegekassenString + ((KostentraegerBeziehung)lKostentraegerBeziehung).getKostentraeger().getName();
				}
			}			
			
			/**
			 * Sozialhilfeträger holen und zum Filter prüfen
			 */
			List<KostentraegerBeziehung> lQuerySozialamt = lQuerySozialhilfeBeziehungen.get(lBewohner);
			// The welfare bearer handling mirrors the insurer block above: missing becomes empty,
			// an active filter requires at least one relation and at least one match, and the
			// displayed string lists all names.
			if(lQuerySozialamt == null)
			{
				lQuerySozialamt = new ArrayList<KostentraegerBeziehung>();
			}
			
			// kein Sozialhilfeträger, Liste aber wohl
			if(lSozialamtList != null && lSozialamtList.isEmpty() == false && lQuerySozialamt.isEmpty() == true)
			{
				continue;
			}
			
			// Sozialhilfeträger zu String nach Report
			String lSozialamtString = "";
			
			// Kein Sozialhilfeträger, Liste aber wohl
			if(lSozialamtList != null && lSozialamtList.isEmpty() == false && lQuerySozialamt.isEmpty() == true)
			{
				continue;
			}
			// Prüfen, ob Sozialhilfeträger die wir Gefunden haben in der Sozialhilfeträgerliste vorhanden ist.
			else if(lSozialamtList != null && lSozialamtList.isEmpty() == false)
			{
				// Example: filter [S1], relations S2 and S1 give "S2, S1" and the resident is
				// kept; only S2 drops the resident.
				boolean lBeziehungInFiter = false;
				for(KostentraegerBeziehung lKostentraegerBeziehung : lQuerySozialamt)
				{
					if(lSozialamtString.isEmpty() == false)
					{
						lSozialamtString = lSozialamtString + ", ";
					}
					
					lSozialamtString = lSozialamtString + ((KostentraegerBeziehung)lKostentraegerBeziehung).getKostentraeger().getName();
					
					if(lSozialamtList.contains(((KostentraegerBeziehung)lKostentraegerBeziehung).getKostentraeger()) == true)
					{
						lBeziehungInFiter = true;
					}
				}
				// Sozialamt nicht vorhanden, nächster Bewohner
				if(lBeziehungInFiter == false)
				{
					continue;
				}
			}
			// Sozialhilfeträger wurde nicht vorgegeben
			else if(lSozialamtList == null || lSozialamtList.isEmpty() == true)
			{				
				for(KostentraegerBeziehung lKostentraegerBeziehung : lQuerySozialamt)
				{
					if(lSozialamtString.isEmpty() == false)
					{
						lSozialamtString = lSozialamtString + ", ";
					}
					
					lSozialamtString = lSozialamtString + ((KostentraegerBeziehung)lKostentraegerBeziehung).getKostentraeger().getName();
				}
			}
			
			// Neuen Leistungsplanungscache anlegen
			LeistungsplanungsCache lLeistungsplanungsCache = new LeistungsplanungsCache(lBewohner, false, pListenZeitRaum.getFilterVon(), pListenZeitRaum.getFilterBis(), lCache);
			// The walk starts one month before von so that the rate of that month becomes the
			// baseline and a change in the very first month of the range is still detected.
			DanDate lMonat =  pListenZeitRaum.getFilterVon().getPreviousMonth();
			Prozentsatz lProzentVorher = null;
			// Starts at 0 percent; when no change is found it is overwritten with the previous
			// rate for displayed rows.
			Prozentsatz lProzentNachher = new Prozentsatz(0.0);
			
			DanDate lNextStufenSprung = null;
			
			Prozentsatz lProzentsatz = null;
			
			// Monatsweise bis zum ersten Wechsel des Prozentsatzes suchen
			while(lMonat.isSmallerThanOrEqualTo(pListenZeitRaum.getFilterBis()))
			{
				// The rate is derived from the number of admission months the planning cache
				// counts for this month, not from calendar position.
				Long lMonate = lLeistungsplanungsCache.getAnzahlAufnahmeMonateHandler().getAnzahlMonate(lMonat);
				
				// From a fixed cutoff month onward the newer rate method is used, before it the
				// older one, so a change of rate tables can itself produce a step.
				if(lMonat.isGreaterThanOrEqualToOhneZeit(new DanDate(1, 1, 2024)) == true)
				{
					lProzentsatz = WBTagespflegeKostenaufteilungHandler.getProzentsatznach2024(lMonate);
				}
				else
				{
					lProzentsatz = WBTagespflegeKostenaufteilungHandler.getProzentsatz(lMonate);
				}
				
				// A month without a rate is treated as 0 percent, so moving from no rate to a rate
				// also counts as a step.
				if(lProzentsatz == null)
					lProzentsatz = new Prozentsatz(0.0);
				
				// Only true on the first pass, which makes the month before von the baseline.
				if(lProzentVorher == null)
					lProzentVorher = lProzentsatz;
				
				// Example: range March to June, walk from February: February 10 %, March 10 %,
				// April 15 % gives step April, before 10 %, after 15 %; the loop stops at the
				// first change, so later steps in the range are not reported.
				if(lProzentsatz.equals(lProzentVorher) == false)
				{
					lProzentNachher = lProzentsatz;
					lNextStufenSprung = new DanDate(lMonat.getTimeInMillis());
					break;
				}
				lProzentVorher = lProzentsatz;
				lMonat = lMonat.getNextMonth();
			}
			//Ohne Ja/Nein-Filter oder mit "Ja" werden auch Bewohner ohne Stufensprung angezeigt,
			//mit "Nein" nur Bewohner mit Stufensprung im Zeitraum.
			if(lNextStufenSprung != null || false == Boolean.FALSE.equals(l43c))
			{
				//Ohne Stufensprung bleibt der Prozentsatz gleich, daher wird der bisherige als nachher angezeigt.
				if(lNextStufenSprung == null && false == Boolean.FALSE.equals(l43c))
				{
					// Without this, residents without a step would show the initial 0 percent as
					// the after value.
					lProzentNachher = lProzentVorher;
				}
				
				// Set only when a row is written, so the no-data check at the end counts rows, not
				// residents.
				lFoundData = true;
				
				// Pflegestufenhistorie von Bewohner holen. 
				ArrayList<Pflegestufenhistorie> lPglegestufenList = lQueryPflegestufenhistorieBewohner.get(lBewohner.getId());
				
				// daraus die Erste holen
				Pflegestufenhistorie lAktuellePflegestufenhistorie = null;
				// Only the first care grade history entry is shown; without any entry the cell
				// stays empty.
				if(lPglegestufenList != null && lPglegestufenList.isEmpty() == false)
				{
					lAktuellePflegestufenhistorie = (Pflegestufenhistorie)lPglegestufenList.get(0);
				}
				//Belegen der Zeile
				lErhebungsbogenModel.setValueAt(lBewohner.getNachnameVorname(), lLineCounter, lColName);
				lErhebungsbogenModel.setValueAt(lBewohner.getGeburtsdatumToDateStringNullsafe(), lLineCounter, lColGeburtsdatum);
				// Excel export gets the full date text, the printed report only month and year; no
				// step gives an empty cell.
				lErhebungsbogenModel.setValueAt(lNextStufenSprung == null ? "" : (pExcelExport ? lNextStufenSprung.toString(): lNextStufenSprung.toMonthYearString()), lLineCounter, lColNextStufenSprung);
				// lProzentVorher stays null only when the loop body never ran, i.e. when the month
				// before von already lies after bis.
				lErhebungsbogenModel.setValueAt(lProzentVorher == null ? "" : lProzentVorher.toString(), lLineCounter, lColVorher);
				lErhebungsbogenModel.setValueAt(lProzentNachher == null ? "" : lProzentNachher.toString(), lLineCounter, lColNachher);
				lErhebungsbogenModel.setValueAt(lPflegeart, lLineCounter, lColPflegeart);
				lErhebungsbogenModel.setValueAt(lAktuellePflegestufenhistorie == null ? "" : lAktuellePflegestufenhistorie.getPflegestufe().getBezeichnung(), lLineCounter, lColPflegegrad);
				lErhebungsbogenModel.setValueAt(lPflegekassenString, lLineCounter, lColPflegegkasse);
				lErhebungsbogenModel.setValueAt(lSozialamtString, lLineCounter, lColSozialhilfetraeger);
				
				
				// Zeilenzahl zählen
				lLineCounter++;
			}
		}
		// An empty result is reported as a validation error instead of returning an empty table.
		if(lFoundData == false)
		{
			throw new DanWrappedRunTimeException(new DanValidationException("Es wurden keine Daten gefunden."));
		}
		
		// jetzt neues Report Model erstellen
		DanRModelDefault lMainModel = new DanRModelDefault(lMainModelDef);
		// Leistungsdatenmodel eintragen
		lMainModel.setValueAt(lErhebungsbogenModel, 0, lErhebungsbogenModelDef);
		
		return lMainModel;
	}

	/**
	 * Ersetzt das erzeugte Dokument durch ein eigenes Dokument aus Filter- und Hauptmodel.
	 */
	public void addAdditionalDocument(Report pReport, boolean pEditable, DanRZusatzParameter pDanRZusatzParameter, DanTreeNode pSelectedFields, BasicController pController, ZeitPeriode pPeriode, DanDate pStichtag, ArrayList<DanRReportDocumentClassicDefault> pDanRDefinitionDataObjectList) throws Exception
	{
		// Exactly one generated document is expected; any other count aborts with a generic
		// exception.
		if (pDanRDefinitionDataObjectList.size() != 1)
		{
			throw new Exception("DanRZuzahlung: Zusatzlogik problem mit Dokumenten");
		}

		// The document is removed and its replacement appended, so the list again holds exactly
		// one document.
		DanRReportDocumentClassicDefault lRemove = pDanRDefinitionDataObjectList.remove(0);
		DanRModel lMainModel = lRemove.getMainModel();
		DanRModel lFilterModel = lRemove.getFilterModel();

		// Widens the first column of the filter model to 8.0 before the new document is built from
		// it.
		lFilterModel.getModelDef().getColumnDef(0).setMDSize(8.0);

		MDDanReporterReportHandler lReportHandler = new MDDanReporterReportHandler();
		// Passes a long and a short title, an empty map and null to the handler.
		lReportHandler.setData(lFilterModel, lMainModel, "Leistungszuschlag nach § 43c SGB XI", "Leistungszus. § 43c SGB XI", new HashMap<>(), null);
		pDanRDefinitionDataObjectList.add(lReportHandler.buildDocument());
	}

	public boolean useExtraFilterFields()
	{
		return true;
	}

	@Override
	public AbstractFilterPanel buildFilter(DanTreeNode pNode, BasicController pController, ResourceBundle pResources)
			throws Exception
	{
		// Each list filter gets a "Keine" option as default plus a selection panel, so leaving the
		// default keeps that filter unrestricted.
		ArrayList<ZusatzFilterOption> lList = new ArrayList<ZusatzFilterOption>();
		if(pNode != null)
		{
			Object lNodeId = pNode.getId();
			// Nodes are matched by the suffix of their unique name; nodes without a
			// FeldauswahlNodeId or with another name fall through to the superclass.
			if(lNodeId instanceof FeldauswahlNodeId)
			{
				String lUniqueName = ((FeldauswahlNodeId) lNodeId).getUniqueName();
				
				if(lUniqueName != null && lUniqueName.endsWith("FUNC_COL_REPORT_ZUSATZ_LOGIK_SOZIALAMT"))
				{
					ZusatzFilterOption lDefault = AbstractFilterPanelFactory.buildKeine(pController, pResources, pNode);
					lList.add(lDefault);
					lList.add(new AuswahlPanelFuerSozialaemter(pController, pResources, pNode));
					return new ZusatzFlexibleFilterPanel(pController, pResources, pNode, lList, lDefault);
				}
				else if(lUniqueName != null && lUniqueName.endsWith("FUNC_COL_REPORT_ZUSATZ_LOGIK_PFLEGEKASSE"))
				{
					ZusatzFilterOption lDefault = AbstractFilterPanelFactory.buildKeine(pController, pResources, pNode);
					lList.add(lDefault);
					lList.add(new AuswahlPanelFuerPflegekassen(pController, pResources, pNode));
					return new ZusatzFlexibleFilterPanel(pController, pResources, pNode, lList, lDefault);
				}				
				else if(lUniqueName != null && lUniqueName.endsWith("FUNC_COL_REPORT_ZUSATZ_LOGIK_BOOLEAN"))
				{
					return new BooleanFilterPanel(pController, pResources, pNode)
					{
						//Die Nullfilter werden für dieses Panel ausgeblendet.
						{
							// Runs after the BooleanFilterPanel constructor; hiding the two null
							// options leaves choices that executeFormatter can map, since it only
							// distinguishes GLEICH_JA_JAVA from any other filter type.
							HashMap<FilterTyp, AbstractButton> lMap = ((FieldFilterPanel.FilterButtonGroup) iSelectionTyp).getFilterTypes();
							lMap.get(FilterTyp.GLEICH_NULL).setVisible(false);
							lMap.get(FilterTyp.UNGLEICH_NULL).setVisible(false);
						}
					};
				}
				else if(lUniqueName != null && lUniqueName.endsWith("FUNC_COL_PFLEGEART_STICHTAG"))
				{
					ZusatzFilterOption lDefault = AbstractFilterPanelFactory.buildKeine(pController, pResources, pNode);
					lList.add(lDefault);
					lList.add(new AuswahlPanelFuerPflegeart(pController, pResources, pNode));
					return new ZusatzFlexibleFilterPanel(pController, pResources, pNode, lList, lDefault);
				}
			}
		}
		return super.buildFilter(pNode, pController, pResources);
	}

	/**
	 * Selection list of care insurers, shown by name and loaded from master data through
	 * buildSortedList.
	 */
	private class AuswahlPanelFuerPflegekassen extends ZusatzFilterOptionAuswahlM<ZusatzObjectSorterDefault<Pflegekasse>>
	{
		public AuswahlPanelFuerPflegekassen(BasicController pController, ResourceBundle pResources, DanTreeNode pNode)
		{
			super(pController, pResources, pNode);
		}

		protected String buildTitel()
		{
			return "Pflegekassen";
		}

		protected BasicTablePanelColumnDefValueAdapter buildColumnValue()
		{
			return new BasicTablePanelColumnDefValueAdapter()
			{

				public Object getValue(BasicTablePanelColumnDef pColDef, Object pRowObject)
				{
					// Each row object is a ZusatzObjectSorterDefault wrapping a Pflegekasse; the
					// cell shows the insurer name.
					return ((Pflegekasse) ((ZusatzObjectSorterDefault<Pflegekasse>) pRowObject).getObject()).getName();
				}
			};
		}

		protected ArrayList<ZusatzObjectSorterDefault<Pflegekasse>> buildDataList()
				throws Exception
		{
			return AbstractFilterPanelFactory.buildSortedList(DanFactory.getStammdatenQueryHandler().queryPflegekassen());
		}

	}

	/**
	 * Selection list of social welfare offices, shown by name and loaded from master data.
	 */
	private class AuswahlPanelFuerSozialaemter extends ZusatzFilterOptionAuswahlM<ZusatzObjectSorterDefault<Sozialamt>>
	{
		public AuswahlPanelFuerSozialaemter(BasicController pController, ResourceBundle pResources, DanTreeNode pNode)
		{
			super(pController, pResources, pNode);
		}

		protected String buildTitel()
		{
			return "Sozialämter";
		}
		
		/*
		 * @see dan.danReport.zusatz.util.common.ZusatzFilterOptionAuswahlM#fillDefaultData()
		 */
		@Override
		protected void fillDefaultData(
				ArrayList pFilterValue,
				ArrayList<ZusatzObjectSorterDefault<Sozialamt>> pLSelectionList,
				ArrayList<ZusatzObjectSorterDefault<Sozialamt>> pLSelectedList
		)
		{
			// Delegates unchanged to the superclass, so the default selection follows its rules.
			super.fillDefaultData(pFilterValue, pLSelectionList, pLSelectedList);
		}
		

		protected BasicTablePanelColumnDefValueAdapter buildColumnValue()
		{
			return new BasicTablePanelColumnDefValueAdapter()
			{

				public Object getValue(BasicTablePanelColumnDef pColDef, Object pRowObject)
				{
					return ((Sozialamt) ((ZusatzObjectSorterDefault<Sozialamt>) pRowObject).getObject()).getName();
				}
			};
		}

		protected ArrayList<ZusatzObjectSorterDefault<Sozialamt>> buildDataList()
				throws Exception
		{
			return AbstractFilterPanelFactory.buildSortedList(DanFactory.getStammdatenQueryHandler().querySozialaemter());
		}

	}
	
	/**
	 * Selection list of care types with a preset choice of current full-inpatient types.
	 */
	private class AuswahlPanelFuerPflegeart extends ZusatzFilterOptionAuswahlM<ZusatzObjectSorterDefault<Pflegeart>>
	{
		public AuswahlPanelFuerPflegeart(BasicController pController, ResourceBundle pResources, DanTreeNode pNode)
		{
			super(pController, pResources, pNode);
			// Called after the superclass constructor, once the panel exists.
			initAuswahl();
		}

		protected String buildTitel()
		{
			return "Pflegeart";
		}

		/*
		 * Aktuelle vollstationäre Pflegearten vorauswählen, nicht aktuelle Pflegearten ausblenden
		 */
		@Override
		protected void fillDefaultData(
				ArrayList pFilterValue,
				ArrayList<ZusatzObjectSorterDefault<Pflegeart>> pLSelectionList,
				ArrayList<ZusatzObjectSorterDefault<Pflegeart>> pLSelectedList
		)
		{
			// Example: X current and full-inpatient, Y current but not full-inpatient, Z not
			// current: X is preselected, Y stays selectable, Z disappears from both lists.
			ArrayList<ZusatzObjectSorterDefault<Pflegeart>> pNichtAktuellRemoveList = new ArrayList<ZusatzObjectSorterDefault<Pflegeart>>();
			
			for(ZusatzObjectSorterDefault<Pflegeart> lZusatzObjectSorterDefault : pLSelectionList)
			{
				// vollstationär und aktuell rein in Pflegeart entsprechend.
				if(((Pflegeart) lZusatzObjectSorterDefault.getObject()).isAktuell()  && ((Pflegeart) lZusatzObjectSorterDefault.getObject()).isVollstationaer())
				{
					pLSelectedList.add(lZusatzObjectSorterDefault);
				}
				// Was nicht aktuell ist, wird aus der Auswahl entfernt.
				else if (((Pflegeart) lZusatzObjectSorterDefault.getObject()).isAktuell() == false)
				{
					pNichtAktuellRemoveList.add(lZusatzObjectSorterDefault);
				}
			}
			// Ausgewählte und nicht aktuelle Pflegearten aus der Auswahlliste entfernen
			pLSelectionList.removeAll(pLSelectedList);
			
			pLSelectionList.removeAll(pNichtAktuellRemoveList);
			
			// The superclass receives the already adjusted lists, so its defaults build on this
			// preselection.
			super.fillDefaultData(pFilterValue, pLSelectionList, pLSelectedList);
		}
		
		protected BasicTablePanelColumnDefValueAdapter buildColumnValue()
		{
			return new BasicTablePanelColumnDefValueAdapter()
			{

				public Object getValue(BasicTablePanelColumnDef pColDef, Object pRowObject)
				{
					// The cell shows the care type's designation rather than a name.
					return ((Pflegeart) ((ZusatzObjectSorterDefault<Pflegeart>) pRowObject).getObject()).getBezeichnung();
				}
			};
		}

		protected ArrayList<ZusatzObjectSorterDefault<Pflegeart>> buildDataList()
				throws Exception
		{
			// Offers every care type from master data; fillDefaultData then removes the
			// non-current ones.
			return AbstractFilterPanelFactory.buildSortedList(DanFactory.getStammdatenQueryHandler().queryPflegearten());
		}

		
	}
}
