package dan.danReport.util;

import dan.controlling.basic.BasicController;
import dan.danReport.print.builder.DanRReportDocumentClassicDefault;
import dan.danReport.wizard.DanRZusatzParameter;
import dan.danReport.wizard.FeldauswahlNodeId;
import dan.danReport.wizard.filter.AbstractFilterPanel;
import dan.danReport.wizard.filter.BooleanFilterPanel;
import dan.danReport.wizard.filter.DanRFilter;
import dan.danReport.wizard.filter.FieldFilterPanel;
import dan.database.metaData.FunctionColumn;
import dan.database.metaData.FunctionColumnForReport;
import dan.gui.dantree.DanTreeNode;
import dan.project.reporter.core.model.DanRModel;
import dan.stammdaten.businessObjects.Report;
import dan.util.DanDate;
import dan.util.ZeitPeriode;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.ResourceBundle;

import javax.swing.tree.TreeNode;

/**
 * Zusatzlogik einer Auswertung: eine Auswertung mit eigener Berechnung, die aus den abgefragten Objekten und den
 * Filtern der Feldauswahl ihr eigenes Modell erstellt. Die Funktionsspalten nur für Auswertungen
 * ({@link FunctionColumnForReport}) sind in der Feldauswahl nur zu sehen, wenn die Zusatzlogik sie zeigt.
 * <p>
 * Ablauf: {@link #checkReportRights}, {@link #executeFormatter}, {@link #addAdditionalDocument}.
 */
public abstract class DanRZusatzLogik
{
	private final long iNr;
	private final String iName;

	protected DanRZusatzLogik(long pNr, String pName)
	{
		iNr = pNr;
		iName = pName;
	}

	public long getNr()
	{
		return iNr;
	}

	public String getName()
	{
		return iName;
	}

	/**
	 * @return wird die Funktionsspalte in der Feldauswahl gezeigt?
	 */
	public boolean isVisible(FunctionColumn pFunctionColumn)
	{
		return !(pFunctionColumn instanceof FunctionColumnForReport);
	}

	/**
	 * @return die gesetzten Filter der Knoten unter pSelectedFields nach dem Namen ihrer Spalte
	 */
	public HashMap<String, DanRFilter> extractFilter(DanTreeNode pSelectedFields)
	{
		HashMap<String, DanRFilter> lFilter = new HashMap<String, DanRFilter>();
		if (pSelectedFields == null)
		{
			return lFilter;
		}
		Enumeration<TreeNode> lKnoten = pSelectedFields.depthFirstEnumeration();
		while (lKnoten.hasMoreElements())
		{
			TreeNode lKnoten1 = lKnoten.nextElement();
			Object lId = lKnoten1 instanceof DanTreeNode ? ((DanTreeNode)lKnoten1).getId() : null;
			if (lId instanceof FeldauswahlNodeId && ((FeldauswahlNodeId)lId).getFilter() != null)
			{
				lFilter.put(((FeldauswahlNodeId)lId).getColumn().getName(), ((FeldauswahlNodeId)lId).getFilter());
			}
		}
		return lFilter;
	}

	/**
	 * @return die Eingabe des Filters für den Knoten: Ja/Nein bei Boolean-Spalten, sonst Vergleich mit einem Wert
	 */
	public AbstractFilterPanel buildFilter(DanTreeNode pNode, BasicController pController, ResourceBundle pResources) throws Exception
	{
		if (pNode == null || !(pNode.getId() instanceof FeldauswahlNodeId))
		{
			return null;
		}
		if (Boolean.class.equals(((FeldauswahlNodeId)pNode.getId()).getColumn().getDatentyp()))
		{
			return new BooleanFilterPanel(pController, pResources, pNode);
		}
		return new FieldFilterPanel(pController, pResources, pNode);
	}

	/**
	 * Prüft die Leserechte für die Daten der Auswertung; ohne Recht eine Exception.
	 */
	public void checkReportRights(DanTreeNode pSelectedFields) throws Exception
	{
	}

	/**
	 * @return das Modell der Auswertung; ohne eigene Berechnung das abgefragte Modell
	 */
	public DanRModel executeFormatter(Report pReport, DanTreeNode pSelectedFields, DanRModel pQueryModel, ZeitPeriode pListenZeitRaum, DanDate pStichtag,
			boolean pExcelExport, DanRZusatzParameter pDanRZusatzParameter) throws Exception
	{
		return pQueryModel;
	}

	/**
	 * Ergänzt oder ersetzt die Dokumente der Auswertung; ohne eigene Dokumente bleiben sie.
	 */
	public void addAdditionalDocument(Report pReport, boolean pEditable, DanRZusatzParameter pDanRZusatzParameter, DanTreeNode pSelectedFields,
			BasicController pController, ZeitPeriode pPeriode, DanDate pStichtag, ArrayList<DanRReportDocumentClassicDefault> pDanRDefinitionDataObjectList)
			throws Exception
	{
	}

	/**
	 * @return hat die Auswertung eigene Filterfelder (Funktionsspalten der Zusatzlogik)?
	 */
	public boolean useExtraFilterFields()
	{
		return false;
	}

	@Override
	public String toString()
	{
		return iName;
	}
}
