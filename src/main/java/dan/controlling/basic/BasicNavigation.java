/*
 * Lists the model's business objects in a single-selection list, with first, previous, next and
 * last buttons and an optional filter above them. Clicks and buttons both go through auswahl. It
 * passes the object to the controller and then marks the controller's current object again, so
 * afterwards the highlight reflects the controller's state. The iSetzen flag mutes the selection
 * listener while the code itself refills or reselects the list, so those changes do not call
 * setBusinessObject again.
 */
package dan.controlling.basic;

import dan.gui.DanButton;
import dan.gui.GUIFactory;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.Person;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Dimension;
import java.util.ArrayList;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * Die Liste einer Maske mit den Business-Objects des Modells, dem Filter der Liste und den Schaltflächen Erster,
 * Vorheriger, Nächster, Letzter. Die Auswahl eines Eintrags zeigt ihn im Panel (nach Rückfrage bei
 * ungespeicherten Änderungen).
 */
public class BasicNavigation extends JPanel
{
	private static final long serialVersionUID = 1L;

	private final BasicController iController;
	private final DefaultListModel<BusinessObject> iListModel = new DefaultListModel<BusinessObject>();
	private final JList<BusinessObject> iList = new JList<BusinessObject>(iListModel);
	private final JPanel iKopf = new JPanel(new BorderLayout());
	private final DanButton[] iButtons;
	private JComponent iFilter;
	/**
	 * This is true only while the list or its selection is being changed by code, not by the user.
	 */
	private boolean iSetzen;

	public BasicNavigation(BasicController pController)
	{
		super(new BorderLayout());
		iController = pController;
		iList.setName("LOCAL_NAVIGATION_LISTE");
		iList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		iList.setCellRenderer(new DefaultListCellRenderer()
		{
			private static final long serialVersionUID = 1L;

			@Override
			public Component getListCellRendererComponent(JList<?> pList, Object pValue, int pIndex, boolean pSelected, boolean pFocus)
			{
				// Personen mit Nachname, Vorname
				Object lText = pValue instanceof Person ? ((Person)pValue).getNachnameVorname() : pValue;
				return super.getListCellRendererComponent(pList, lText, pIndex, pSelected, pFocus);
			}
		});
		iList.addListSelectionListener(pEvent -> {
			// Intermediate events during a mouse drag are skipped, and only the final selection is
			// handled.
			if (!pEvent.getValueIsAdjusting() && !iSetzen)
			{
				auswahl(iList.getSelectedValue());
			}
		});
		// updateButtons depends on this order: index 0 is first, 1 previous, 2 next, 3 last. With
		// no selection the index is -1, so previous asks for -2 (ignored) and next asks for 0 (the
		// first entry).
		iButtons = new DanButton[] {
				GUIFactory.getButtonImage("firstrec.gif", GUIFactory.getResourceString("toolbar.firstButton.tooltip"), pE -> gehe(0)),
				GUIFactory.getButtonImage("prevrec.gif", GUIFactory.getResourceString("toolbar.previousButton.tooltip"), pE -> gehe(iList.getSelectedIndex() - 1)),
				GUIFactory.getButtonImage("nextrec.gif", GUIFactory.getResourceString("toolbar.nextButton.tooltip"), pE -> gehe(iList.getSelectedIndex() + 1)),
				GUIFactory.getButtonImage("lastrec.gif", GUIFactory.getResourceString("toolbar.lastButton.tooltip"), pE -> gehe(iListModel.size() - 1)) };
		JPanel lButtons = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		for (DanButton lButton : iButtons)
		{
			lButtons.add(lButton);
		}
		iKopf.add(lButtons, BorderLayout.SOUTH);
		add(iKopf, BorderLayout.NORTH);
		JScrollPane lScroll = new JScrollPane(iList);
		lScroll.setPreferredSize(new Dimension(220, 300));
		add(lScroll, BorderLayout.CENTER);
	}

	/**
	 * Zeigt über der Liste den Filter.
	 */
	public void setFilterComponent(JComponent pFilter)
	{
		iFilter = pFilter;
		iKopf.add(pFilter, BorderLayout.NORTH);
		revalidate();
	}

	private void gehe(int pIndex)
	{
		// Out-of-range indexes are ignored. For example, previous at index 0 yields -1.
		if (pIndex >= 0 && pIndex < iListModel.size())
		{
			auswahl(iListModel.get(pIndex));
		}
	}

	private void auswahl(BusinessObject pObject)
	{
		// A cleared selection gives null. Reselecting the object the controller already shows, by
		// identity, triggers no reload.
		if (pObject == null || pObject == iController.getCurrentBusinessObject())
		{
			return;
		}
		iController.setBusinessObject(pObject);
		selectCurrent();
	}

	/**
	 * Übernimmt die Liste des Modells.
	 */
	public void updateNavigationPanelModel()
	{
		iSetzen = true;
		try
		{
			// Clearing the model fires selection events. iSetzen keeps them from reaching auswahl,
			// and the finally block resets the flag even if reading the list fails.
			iListModel.clear();
			ArrayList<BusinessObject> lListe = iController.getModel().getBusinessObjectList();
			for (BusinessObject lObject : lListe)
			{
				iListModel.addElement(lObject);
			}
		}
		finally
		{
			iSetzen = false;
		}
		selectCurrent();
	}

	/**
	 * Markiert das aktuelle Objekt des Controllers.
	 */
	public void selectCurrent()
	{
		iSetzen = true;
		try
		{
			// indexOf compares with equals. If the current object is not in the list, the
			// selection is cleared.
			int lIndex = iListModel.indexOf(iController.getCurrentBusinessObject());
			if (lIndex >= 0)
			{
				iList.setSelectedIndex(lIndex);
				iList.ensureIndexIsVisible(lIndex);
			}
			else
			{
				iList.clearSelection();
			}
		}
		finally
		{
			iSetzen = false;
		}
		updateButtons();
	}

	private void updateButtons()
	{
		int lIndex = iList.getSelectedIndex();
		boolean lAktiv = isEnabled();
		// Example with three entries: at index 0, first and previous are off and next and last are
		// on. With no selection (-1), all are on except previous. With an empty list, all four are
		// off.
		iButtons[0].setEnabled(lAktiv && lIndex != 0 && !iListModel.isEmpty());
		iButtons[1].setEnabled(lAktiv && lIndex > 0);
		iButtons[2].setEnabled(lAktiv && lIndex < iListModel.size() - 1);
		iButtons[3].setEnabled(lAktiv && lIndex != iListModel.size() - 1 && !iListModel.isEmpty());
	}

	/**
	 * Sperrt die Auswahl, solange Änderungen nicht gespeichert sind.
	 */
	@Override
	public void setEnabled(boolean pEnabled)
	{
		// The filter is locked along with the list. The buttons are recomputed because
		// updateButtons reads isEnabled.
		super.setEnabled(pEnabled);
		iList.setEnabled(pEnabled);
		if (iFilter != null)
		{
			iFilter.setEnabled(pEnabled);
		}
		updateButtons();
	}
}
