/*
 * Two list models hold the selectable and the chosen wrappers, and the four arrow buttons move
 * entries between them through verschiebe. initAuswahl reads the data once through buildDataList,
 * and fillDefaultData moves the objects of the node's existing filter to the chosen side.
 * getComponent and getGewaehlteObjekte both call initAuswahl first, so either may come first.
 * buildFilter turns the chosen unwrapped objects into an equality filter. isVorbelegt reports
 * false until initAuswahl has run.
 */
package dan.danReport.zusatz.util.common;

import dan.controlling.basic.BasicController;
import dan.controlling.basic.detaildata.BasicTablePanelColumnDef;
import dan.controlling.basic.detaildata.BasicTablePanelColumnDefAdapter;
import dan.controlling.basic.detaildata.BasicTablePanelColumnDefValueAdapter;
import dan.danReport.wizard.FeldauswahlNodeId;
import dan.danReport.wizard.filter.DanRFilter;
import dan.danReport.zusatz.util.sorting.ZusatzObjectSorterDefault;
import dan.database.metaData.ColumnInterface;
import dan.exceptionHandling.DanWrappedRunTimeException;
import dan.gui.DanButton;
import dan.gui.DanPanel;
import dan.gui.dantree.DanTreeNode;
import dan.util.FilterTyp;

import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JScrollPane;

/**
 * Mehrfachauswahl: links die wählbaren Objekte, rechts die gewählten; der Filter ist die Liste der gewählten
 * Objekte (Vergleich "gleich"). Die Daten werden beim ersten Zeigen gelesen ({@link #initAuswahl()}), ein schon
 * gesetzter Filter des Knotens wird dabei übernommen.
 */
public abstract class ZusatzFilterOptionAuswahlM<T extends ZusatzObjectSorterDefault<?>> extends ZusatzFilterOption
{
	/**
	 * iAuswahl holds the selectable entries and iGewaehlt the chosen ones; verschiebe removes an
	 * entry from one before adding it to the other.
	 */
	private final DefaultListModel<T> iAuswahl = new DefaultListModel<T>();
	private final DefaultListModel<T> iGewaehlt = new DefaultListModel<T>();
	private DanPanel iPanel;
	/**
	 * This flag is set only after both models are filled. If reading fails, it stays false and the
	 * next call tries again.
	 */
	private boolean iInitialisiert;

	public ZusatzFilterOptionAuswahlM(BasicController pController, ResourceBundle pResources, DanTreeNode pNode)
	{
		super(pController, pResources, pNode);
	}

	/**
	 * Text einer Zeile der Listen
	 */
	protected abstract BasicTablePanelColumnDefValueAdapter buildColumnValue();

	/**
	 * Alle wählbaren Objekte
	 */
	protected abstract ArrayList<T> buildDataList() throws Exception;

	/**
	 * Verteilt die Objekte auf Auswahl und gewählte: die Objekte des bisherigen Filters werden gewählt.
	 * 
	 * @param pFilterValue Wert des bisherigen Filters (Liste der Objekte), null ohne
	 */
	protected void fillDefaultData(ArrayList pFilterValue, ArrayList<T> pLSelectionList, ArrayList<T> pLSelectedList)
	{
		// Without a previous filter, every entry stays selectable.
		if (pFilterValue == null)
		{
			return;
		}
		// Iterates over a copy because entries are removed from pLSelectionList inside the loop.
		// Matching compares the unwrapped objects with equals through contains.
		for (T lEintrag : new ArrayList<T>(pLSelectionList))
		{
			if (pFilterValue.contains(lEintrag.getObject()))
			{
				pLSelectionList.remove(lEintrag);
				pLSelectedList.add(lEintrag);
			}
		}
	}

	/**
	 * Liest die Objekte und verteilt sie (einmal).
	 */
	protected void initAuswahl()
	{
		if (iInitialisiert)
		{
			return;
		}
		try
		{
			ArrayList<T> lAuswahl = buildDataList();
			ArrayList<T> lGewaehlt = new ArrayList<T>();
			DanRFilter lFilter = getBisherigerFilter();
			// Only an ArrayList value counts as a previous selection. For example, with the
			// previous value [A, C] and the data [A, B, C], B stays selectable and A and C are
			// chosen.
			fillDefaultData(lFilter != null && lFilter.getValue() instanceof ArrayList ? (ArrayList)lFilter.getValue() : null, lAuswahl, lGewaehlt);
			fuelle(iAuswahl, lAuswahl);
			fuelle(iGewaehlt, lGewaehlt);
			iInitialisiert = true;
		}
		catch (Exception pEx)
		{
			// Wraps checked exceptions so that getComponent and getGewaehlteObjekte need no throws
			// clause.
			throw new DanWrappedRunTimeException(pEx);
		}
	}

	private void fuelle(DefaultListModel<T> pModel, List<T> pEintraege)
	{
		ArrayList<T> lSortiert = new ArrayList<T>(pEintraege);
		// Both models are always rebuilt sorted by the entries' text, ignoring case.
		Collections.sort(lSortiert, (pEintrag1, pEintrag2) -> String.valueOf(pEintrag1).compareToIgnoreCase(String.valueOf(pEintrag2)));
		pModel.clear();
		lSortiert.forEach(pModel::addElement);
	}

	@Override
	public boolean isVorbelegt()
	{
		// This is false both before initialisation and when nothing is chosen.
		return iInitialisiert && !iGewaehlt.isEmpty();
	}

	@Override
	public JComponent getComponent()
	{
		// The panel is built once; later calls return the same instance, which
		// ZusatzFlexibleFilterPanel relies on when checking getParent.
		if (iPanel == null)
		{
			initAuswahl();
			// The column definition supplies the list width and the text of each row.
			BasicTablePanelColumnDef lColumn = new BasicTablePanelColumnDefAdapter(200, "AUSWAHL", buildTitel(), String.class, buildColumnValue());
			JList<T> lAuswahl = buildList(iAuswahl, lColumn);
			JList<T> lGewaehlt = buildList(iGewaehlt, lColumn);
			DanButton lHinzu = new DanButton(">", null);
			DanButton lAlleHinzu = new DanButton(">>", null);
			DanButton lWeg = new DanButton("<", null);
			DanButton lAlleWeg = new DanButton("<<", null);
			// ">" and "<" move the marked entries; ">>" and "<<" move every entry of one side.
			lHinzu.addActionListener(pEvent -> verschiebe(lAuswahl.getSelectedValuesList(), iAuswahl, iGewaehlt));
			lAlleHinzu.addActionListener(pEvent -> verschiebe(Collections.list(iAuswahl.elements()), iAuswahl, iGewaehlt));
			lWeg.addActionListener(pEvent -> verschiebe(lGewaehlt.getSelectedValuesList(), iGewaehlt, iAuswahl));
			lAlleWeg.addActionListener(pEvent -> verschiebe(Collections.list(iGewaehlt.elements()), iGewaehlt, iAuswahl));
			iPanel = new DanPanel();
			iPanel.setSubPanel();
			iPanel.setBorder(BorderFactory.createTitledBorder(buildTitel()));
			// The left list is in column 0 spanning four rows, the buttons are in column 1 rows 0
			// to 3, and the right list is in column 2.
			iPanel.addToPanel(new JScrollPane(lAuswahl), 0, 0, 1, 4, DanPanel.BOTH);
			iPanel.addToPanel(lHinzu, 1, 0, 1, DanPanel.HORIZONTAL);
			iPanel.addToPanel(lAlleHinzu, 1, 1, 1, DanPanel.HORIZONTAL);
			iPanel.addToPanel(lWeg, 1, 2, 1, DanPanel.HORIZONTAL);
			iPanel.addToPanel(lAlleWeg, 1, 3, 1, DanPanel.HORIZONTAL);
			iPanel.addToPanel(new JScrollPane(lGewaehlt), 2, 0, 1, 4, DanPanel.BOTH);
		}
		return iPanel;
	}

	private JList<T> buildList(DefaultListModel<T> pModel, BasicTablePanelColumnDef pColumn)
	{
		JList<T> lListe = new JList<T>(pModel);
		lListe.setVisibleRowCount(6);
		lListe.setFixedCellWidth(pColumn.getWidth());
		lListe.setCellRenderer(new DefaultListCellRenderer()
		{
			private static final long serialVersionUID = 1L;

			@Override
			public Component getListCellRendererComponent(JList<?> pList, Object pValue, int pIndex, boolean pSelected, boolean pFocus)
			{
				// Renders the column's value text instead of the entry's toString.
				return super.getListCellRendererComponent(pList, pColumn.getValue(pValue), pIndex, pSelected, pFocus);
			}
		});
		lListe.setMinimumSize(new Dimension(pColumn.getWidth(), 80));
		return lListe;
	}

	private void verschiebe(List<T> pEintraege, DefaultListModel<T> pVon, DefaultListModel<T> pNach)
	{
		ArrayList<T> lNach = Collections.list(pNach.elements());
		for (T lEintrag : pEintraege)
		{
			pVon.removeElement(lEintrag);
			lNach.add(lEintrag);
		}
		// Only the destination is re-sorted; removing entries keeps the source in its sorted
		// order.
		fuelle(pNach, lNach);
	}

	/**
	 * @return die gewählten Objekte (ohne Hülle)
	 */
	public ArrayList<Object> getGewaehlteObjekte()
	{
		initAuswahl();
		ArrayList<Object> lObjekte = new ArrayList<Object>();
		for (T lEintrag : Collections.list(iGewaehlt.elements()))
		{
			lObjekte.add(lEintrag.getObject());
		}
		return lObjekte;
	}

	@Override
	public DanRFilter buildFilter()
	{
		ArrayList<Object> lObjekte = getGewaehlteObjekte();
		// No choice gives null, meaning no restriction, rather than an empty list. The column is
		// null when the node's id is not a FeldauswahlNodeId.
		return lObjekte.isEmpty() ? null : new DanRFilter(getColumn(), FilterTyp.GLEICH, lObjekte);
	}

	private ColumnInterface getColumn()
	{
		return iNode.getId() instanceof FeldauswahlNodeId ? ((FeldauswahlNodeId)iNode.getId()).getColumn() : null;
	}
}
