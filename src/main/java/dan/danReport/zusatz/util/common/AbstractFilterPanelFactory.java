/*
 * Provides static helpers for the filter options of the additional logic: a ready-made "no
 * restriction" option, and a sorted list of wrapped objects for selection lists.
 */
package dan.danReport.zusatz.util.common;

import dan.controlling.basic.BasicController;
import dan.danReport.wizard.filter.DanRFilter;
import dan.danReport.zusatz.util.sorting.ZusatzObjectSorterDefault;
import dan.gui.dantree.DanTreeNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.ResourceBundle;

/**
 * Bausteine für die Filter der Zusatzlogiken.
 */
public class AbstractFilterPanelFactory
{
	/**
	 * The class only has static members, so it is never instantiated.
	 */
	private AbstractFilterPanelFactory()
	{
	}

	/**
	 * @return die Option "keine Einschränkung"
	 */
	public static ZusatzFilterOption buildKeine(BasicController pController, ResourceBundle pResources, DanTreeNode pNode)
	{
		// Returning null from buildFilter means choosing this option clears the node's filter. It
		// has no input component.
		return new ZusatzFilterOption(pController, pResources, pNode)
		{
			@Override
			protected String buildTitel()
			{
				return "keine Einschränkung";
			}

			@Override
			public DanRFilter buildFilter()
			{
				return null;
			}
		};
	}

	/**
	 * @return die Objekte in Hüllen, nach ihrem Text sortiert
	 */
	public static <T> ArrayList<ZusatzObjectSorterDefault<T>> buildSortedList(ArrayList<T> pObjekte)
	{
		ArrayList<ZusatzObjectSorterDefault<T>> lListe = new ArrayList<ZusatzObjectSorterDefault<T>>();
		for (T lObjekt : pObjekte)
		{
			lListe.add(new ZusatzObjectSorterDefault<T>(lObjekt));
		}
		// Sorts by the wrappers' compareTo, which compares the objects' text case-insensitively.
		Collections.sort(lListe);
		return lListe;
	}
}
