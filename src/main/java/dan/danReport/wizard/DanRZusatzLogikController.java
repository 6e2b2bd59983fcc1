/*
 * Drives the screen for one DanRZusatzLogik. The constructor builds a field-selection tree from
 * the given columns, buildPanel turns its nodes into filter inputs below a period selector, and
 * the start button runs printDetailData. starteAuswertung applies the filters, queries the
 * subclass's business objects for the period and wraps them in a BusinessObjectModel. It then lets
 * the logic compute the main model and any extra documents, and DanRReportTable prints or previews
 * them. The tree, the filter panels and the date fields are shared between panel and evaluation,
 * so filters exist only after buildPanel has run.
 */
package dan.danReport.wizard;

import dan.application.Application;
import dan.controlling.AbstractController;
import dan.controlling.basic.BasicController;
import dan.controlling.basic.BasicModel;
import dan.controlling.basic.BasicPanel;
import dan.danReport.model.BusinessObjectModel;
import dan.danReport.model.DanRFlexibleColumnDef;
import dan.danReport.model.DanRFlexibleModel;
import dan.danReport.model.DanRFlexibleModelDef;
import dan.danReport.model.DanRModelDefImplementation;
import dan.danReport.preview.WBRPreviewData;
import dan.danReport.print.builder.DanRReportDocumentClassicDefault;
import dan.danReport.util.DanRZusatzLogik;
import dan.danReport.wizard.filter.AbstractFilterPanel;
import dan.danReport.wizard.filter.DanRFilter;
import dan.database.metaData.ColumnInterface;
import dan.database.metaData.FunctionColumn;
import dan.database.metaData.TableDescription;
import dan.gui.DanButton;
import dan.gui.DanDateCalendarFieldPanel;
import dan.gui.DanLabel;
import dan.gui.DanPanel;
import dan.gui.dantree.DanTreeNode;
import dan.project.reporter.core.model.DanRModel;
import dan.rreport.DanRReportTable;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.Report;
import dan.util.DanDate;
import dan.util.Uhr;
import dan.util.ZeitPeriode;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.tree.TreeNode;

/**
 * Maske einer Auswertung mit Zusatzlogik: Zeitraum, die Filter der Zusatzlogik für ihre Felder (Feldauswahl der
 * Tabelle) und "Auswertung erstellen". Die Auswertung fragt die Objekte der Tabelle im Zeitraum ab
 * ({@link #queryBusinessObjects(ZeitPeriode)}), lässt die Zusatzlogik ihr Modell und ihre Dokumente bilden und zeigt
 * sie in der Druckvorschau.
 */
public abstract class DanRZusatzLogikController extends BasicController
{
	private final DanRZusatzLogik iLogik;
	private final Class<? extends BusinessObject> iKlasse;
	private final LinkedHashMap<String, String> iFelder;
	private final DanTreeNode iFeldauswahl;
	private final ArrayList<AbstractFilterPanel> iFilterPanels = new ArrayList<AbstractFilterPanel>();
	private final DanDateCalendarFieldPanel iVon = new DanDateCalendarFieldPanel();
	private final DanDateCalendarFieldPanel iBis = new DanDateCalendarFieldPanel();

	/**
	 * @param pFelder Spalten der Tabelle (Name -&gt; Beschriftung), deren Filter die Maske anbietet; gezeigt werden die,
	 *            die die Zusatzlogik sichtbar macht
	 */
	protected DanRZusatzLogikController(DanRZusatzLogik pLogik, Class<? extends BusinessObject> pKlasse, LinkedHashMap<String, String> pFelder)
	{
		super(AbstractController.getResourcesAbstract());
		iLogik = pLogik;
		iKlasse = pKlasse;
		iFelder = pFelder;
		TableDescription lTable = BusinessObject.getTableDescription(pKlasse);
		iFeldauswahl = new DanTreeNode(lTable.getTableName(), lTable.getDisplayName());
		// Field names the table does not know are skipped, and function columns appear only if the
		// logic makes them visible, which by default hides report-only ones. Each node's id is the
		// table name plus the column name, and its label is the caption from pFelder.
		for (Map.Entry<String, String> lFeld : pFelder.entrySet())
		{
			ColumnInterface lColumn = lTable.getColumnInterface(lFeld.getKey());
			if (lColumn != null && (!(lColumn instanceof FunctionColumn) || pLogik.isVisible((FunctionColumn)lColumn)))
			{
				iFeldauswahl.add(new DanTreeNode(new FeldauswahlNodeId(lTable.getTableName() + "." + lColumn.getName(), lColumn), lFeld.getValue()));
			}
		}
	}

	/**
	 * @return die Objekte der Tabelle, die die Zusatzlogik auswertet
	 */
	protected abstract ArrayList<? extends BusinessObject> queryBusinessObjects(ZeitPeriode pZeitraum) throws Exception;

	public DanRZusatzLogik getLogik()
	{
		return iLogik;
	}

	public DanDateCalendarFieldPanel getVon()
	{
		return iVon;
	}

	public DanDateCalendarFieldPanel getBis()
	{
		return iBis;
	}

	/**
	 * @return die Eingaben der Filter in der Reihenfolge der Felder
	 */
	public ArrayList<AbstractFilterPanel> getFilterPanels()
	{
		return iFilterPanels;
	}

	@Override
	protected BasicModel buildModel() throws Exception
	{
		return new BasicModel(this, resources);
	}

	@Override
	protected BasicPanel buildPanel() throws Exception
	{
		BasicPanel lPanel = new BasicPanel(this, resources);
		lPanel.initDefaultLayout();
		// The period defaults to the whole current year, from its first day to the day before the
		// next year's first day.
		iVon.setDate(Uhr.getTime().getJahresanfang());
		iBis.setDate(Uhr.getTime().getJahresanfang().getNextYear().getPreviousDay());
		lPanel.addToPanel(new DanLabel("Zeitraum von"), 0, 0, 1, DanPanel.NONE);
		lPanel.addToPanel(iVon, 1, 0, 1, DanPanel.NONE);
		lPanel.addToPanel(new DanLabel("bis"), 2, 0, 1, DanPanel.NONE);
		lPanel.addToPanel(iBis, 3, 0, 1, DanPanel.NONE);
		int lZeile = 1;
		// Only nodes for which the logic returns a filter input get a row. Rows are numbered from
		// 1, beneath the period row, and the button takes the next free row.
		for (TreeNode lKnoten : Collections.list(iFeldauswahl.children()))
		{
			AbstractFilterPanel lFilter = iLogik.buildFilter((DanTreeNode)lKnoten, this, resources);
			if (lFilter != null)
			{
				iFilterPanels.add(lFilter);
				lPanel.addToPanel(lFilter, 0, lZeile++, 5, DanPanel.HORIZONTAL);
			}
		}
		DanButton lStart = new DanButton("Auswertung erstellen", null);
		lStart.setName("LOCAL_AUSWERTUNG");
		lStart.addActionListener(pEvent -> printDetailData());
		lPanel.addToPanel(lStart, 0, lZeile, 2, DanPanel.NONE);
		lPanel.finishPanelVertically();
		return lPanel;
	}

	@Override
	protected boolean isMitNavigation()
	{
		return false;
	}

	@Override
	protected boolean isModifyAllowedNewButton()
	{
		return false;
	}

	@Override
	protected String buildFrameTitle()
	{
		return iLogik.getName();
	}

	/**
	 * Erstellt die Auswertung und zeigt sie in der Vorschau.
	 */
	@Override
	public void printDetailData()
	{
		// The wait cursor is reset in finally, so a failing evaluation still restores it; errors
		// are shown to the user rather than thrown.
		Application.startWaitCursor();
		try
		{
			WBRPreviewData lPreview = new WBRPreviewData();
			lPreview.setMitPreview(true);
			starteAuswertung(lPreview);
		}
		catch (Exception pEx)
		{
			findAndShowErrorMessage(pEx);
		}
		finally
		{
			Application.stopWaitCursor();
		}
	}

	/**
	 * Übernimmt Zeitraum und Filter, erstellt die Dokumente der Auswertung und druckt sie.
	 * 
	 * @return die Datei des Drucks, null bei einer Vorschau im Fenster
	 */
	public File starteAuswertung(WBRPreviewData pPreviewData) throws Exception
	{
		// Each filter input takes over its entry first; the rights check, the logic and
		// buildFilterModel run afterwards on the same field-selection tree.
		for (AbstractFilterPanel lFilter : iFilterPanels)
		{
			lFilter.uebernehmeFilter();
		}
		ZeitPeriode lZeitraum = new ZeitPeriode(iVon.getDate(), iBis.getDate());
		iLogik.checkReportRights(iFeldauswahl);
		// Without a start or an end date nothing is queried, and the evaluation runs on an empty
		// list.
		ArrayList<? extends BusinessObject> lObjekte = lZeitraum.getFilterVon() == null || lZeitraum.getFilterBis() == null ? new ArrayList<BusinessObject>()
				: queryBusinessObjects(lZeitraum);
		TableDescription lTable = BusinessObject.getTableDescription(iKlasse);
		// No columns are added to this definition; the query model only carries the objects, one
		// per row, for the logic to read.
		DanRModel lQueryModel = new BusinessObjectModel(new DanRModelDefImplementation(lTable.getTableName(), lTable.getDisplayName(), true), lObjekte);
		// A fresh Report carries only the logic's name as its description.
		Report lReport = new Report();
		lReport.setValue(Report.REPT_BEZEICHNUNG, iLogik.getName());
		DanRZusatzParameter lParameter = new DanRZusatzParameter();
		// The reference date is the end of the period, so it is null when no end date is set.
		DanDate lStichtag = lZeitraum.getFilterBis();
		// false marks this run as no Excel export. The logic may return the query model unchanged,
		// as the base class does.
		DanRModel lMainModel = iLogik.executeFormatter(lReport, iFeldauswahl, lQueryModel, lZeitraum, lStichtag, false, lParameter);
		ArrayList<DanRReportDocumentClassicDefault> lDokumente = new ArrayList<DanRReportDocumentClassicDefault>();
		// The main document comes first; addAdditionalDocument may add to or replace this list
		// before it is printed.
		lDokumente.add(new DanRReportDocumentClassicDefault(iLogik.getName(), buildFilterModel(lZeitraum), lMainModel));
		iLogik.addAdditionalDocument(lReport, false, lParameter, iFeldauswahl, this, lZeitraum, lStichtag, lDokumente);
		// The result of print is returned as is, and is documented as the printed file, or null
		// for an on-screen preview.
		return new DanRReportTable(lDokumente, getBasicWindow()).print(pPreviewData);
	}

	/**
	 * @return Modell der Filterangaben: Zeitraum und je Feld sein Filter
	 */
	private DanRModel buildFilterModel(ZeitPeriode pZeitraum)
	{
		DanRFlexibleModelDef lDef = new DanRFlexibleModelDef("Filter");
		DanRFlexibleColumnDef lFeld = new DanRFlexibleColumnDef("Auswahl", String.class);
		DanRFlexibleColumnDef lWert = new DanRFlexibleColumnDef("Wert", String.class);
		lDef.addColumnDef(lFeld);
		lDef.addColumnDef(lWert);
		DanRFlexibleModel lModel = new DanRFlexibleModel(lDef);
		// Rows come into being as values are set. Row 0 holds the period as two dates joined by "
		// - ", with an empty side for a missing date.
		lModel.setValueAt("Zeitraum", 0, lFeld);
		lModel.setValueAt((pZeitraum.getFilterVon() == null ? "" : pZeitraum.getFilterVon().toDateString()) + " - "
				+ (pZeitraum.getFilterBis() == null ? "" : pZeitraum.getFilterBis().toDateString()), 0, lWert);
		int lZeile = 1;
		Enumeration<TreeNode> lKnoten = iFeldauswahl.children();
		while (lKnoten.hasMoreElements())
		{
			DanTreeNode lNode = (DanTreeNode)lKnoten.nextElement();
			// The constructor gives every child a FeldauswahlNodeId, so the cast holds. Rows
			// follow the tree order from 1 and include fields that got no filter input.
			DanRFilter lFilter = ((FeldauswahlNodeId)lNode.getId()).getFilter();
			lModel.setValueAt(String.valueOf(lNode.getUserObject()), lZeile, lFeld);
			lModel.setValueAt(lFilter == null ? "keine Einschränkung" : lFilter.getBeschreibung(), lZeile, lWert);
			lZeile++;
		}
		return lModel;
	}

	/**
	 * Beschriftungen der Felder (Name der Spalte -&gt; Text) in ihrer Reihenfolge.
	 */
	protected static LinkedHashMap<String, String> felder(String... pNameUndText)
	{
		LinkedHashMap<String, String> lFelder = new LinkedHashMap<String, String>();
		// Arguments are read as pairs of name and caption, and an odd trailing name is ignored, so
		// five arguments give two fields. A repeated name keeps its first position but takes the
		// later caption.
		for (int i = 0; i + 1 < pNameUndText.length; i += 2)
		{
			lFelder.put(pNameUndText[i], pNameUndText[i + 1]);
		}
		return lFelder;
	}
}
