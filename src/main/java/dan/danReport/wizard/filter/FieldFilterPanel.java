/*
 * Lets the user choose one comparison for a column and, optionally, type a value for it. The radio
 * group in FilterButtonGroup holds the comparison, and the text field holds the value. When
 * AbstractFilterPanel.uebernehmeFilter runs, buildFilter reads the selected comparison, getWert
 * converts the text to the column's data type, and the resulting DanRFilter is stored on the node.
 * The public constructor offers five standard comparisons. The protected constructor lets
 * subclasses such as BooleanFilterPanel leave out the text field and add their own comparisons.
 */
package dan.danReport.wizard.filter;

import dan.controlling.basic.BasicController;
import dan.exceptionHandling.DanValidationException;
import dan.gui.DanLabel;
import dan.gui.DanPanel;
import dan.gui.DanTextField;
import dan.gui.dantree.DanTreeNode;
import dan.util.DanDate;
import dan.util.FilterTyp;

import java.awt.FlowLayout;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Filter auf den Wert einer Spalte: Vergleich (Auswahl in {@link #iSelectionTyp}) und der Wert als Text, der nach
 * dem Datentyp der Spalte gelesen wird.
 */
public class FieldFilterPanel extends AbstractFilterPanel
{
	private static final long serialVersionUID = 1L;

	/**
	 * Auswahl des Vergleichs: je Filtertyp ein Knopf, dazu "kein Filter".
	 */
	public static class FilterButtonGroup extends JPanel
	{
		private static final long serialVersionUID = 1L;

		/**
		 * The ButtonGroup makes all radio buttons mutually exclusive. Because iKeiner starts
		 * selected, a fresh panel yields no filter.
		 */
		private final ButtonGroup iGroup = new ButtonGroup();
		private final JRadioButton iKeiner = new JRadioButton("kein Filter", true);
		/**
		 * The LinkedHashMap keeps the order of the addFilterTyp calls. A second call with the same
		 * type replaces the map entry, so only the newer button is reported.
		 */
		private final LinkedHashMap<FilterTyp, AbstractButton> iFilterTypes = new LinkedHashMap<FilterTyp, AbstractButton>();

		public FilterButtonGroup()
		{
			super(new FlowLayout(FlowLayout.LEFT, 5, 0));
			iGroup.add(iKeiner);
			add(iKeiner);
		}

		public void addFilterTyp(FilterTyp pFilterTyp, String pText)
		{
			JRadioButton lButton = new JRadioButton(pText);
			iGroup.add(lButton);
			add(lButton);
			iFilterTypes.put(pFilterTyp, lButton);
		}

		/**
		 * @return die Knöpfe der Filtertypen (ohne "kein Filter")
		 */
		public HashMap<FilterTyp, AbstractButton> getFilterTypes()
		{
			return iFilterTypes;
		}

		/**
		 * @return der gewählte Filtertyp, null: kein Filter
		 */
		public FilterTyp getSelectedFilterTyp()
		{
			for (Map.Entry<FilterTyp, AbstractButton> lEintrag : iFilterTypes.entrySet())
			{
				// A selected button that has been hidden counts as no choice, so the result falls
				// back to null.
				if (lEintrag.getValue().isSelected() && lEintrag.getValue().isVisible())
				{
					return lEintrag.getKey();
				}
			}
			// This is reached when "kein Filter" is selected, because that button is not in the
			// map.
			return null;
		}
	}

	/** Auswahl des Vergleichs */
	protected JComponent iSelectionTyp;
	private final DanTextField iWert;

	public FieldFilterPanel(BasicController pController, ResourceBundle pResources, DanTreeNode pNode)
	{
		// Delegates with the text field enabled, then adds the five standard comparisons, labelled
		// by FilterTyp.toString.
		this(pController, pResources, pNode, true);
		// This cast holds because the delegated constructor always assigns a FilterButtonGroup.
		FilterButtonGroup lGroup = (FilterButtonGroup)iSelectionTyp;
		lGroup.addFilterTyp(FilterTyp.GLEICH, FilterTyp.GLEICH.toString());
		lGroup.addFilterTyp(FilterTyp.GROESSER_GLEICH, FilterTyp.GROESSER_GLEICH.toString());
		lGroup.addFilterTyp(FilterTyp.KLEINER_GLEICH, FilterTyp.KLEINER_GLEICH.toString());
		lGroup.addFilterTyp(FilterTyp.GLEICH_NULL, FilterTyp.GLEICH_NULL.toString());
		lGroup.addFilterTyp(FilterTyp.UNGLEICH_NULL, FilterTyp.UNGLEICH_NULL.toString());
	}

	/**
	 * @param pMitWert mit Eingabefeld für den Wert
	 */
	protected FieldFilterPanel(BasicController pController, ResourceBundle pResources, DanTreeNode pNode, boolean pMitWert)
	{
		super(pController, pResources, pNode);
		iSelectionTyp = new FilterButtonGroup();
		addToPanel(iSelectionTyp, 0, 0, 2, DanPanel.HORIZONTAL);
		// Without a text field, iWert stays null and getWert treats the text as empty.
		iWert = pMitWert ? new DanTextField() : null;
		if (iWert != null)
		{
			addToPanel(new DanLabel("Wert"), 0, 1, 1, DanPanel.NONE);
			addToPanel(iWert, 1, 1, 1, DanPanel.HORIZONTAL);
		}
	}

	@Override
	public DanRFilter buildFilter() throws Exception
	{
		FilterTyp lTyp = ((FilterButtonGroup)iSelectionTyp).getSelectedFilterTyp();
		// No selected comparison gives null, meaning no restriction. If getWert throws,
		// uebernehmeFilter never reaches setFilter, so the node keeps its previous filter.
		return lTyp == null ? null : new DanRFilter(getColumn(), lTyp, getWert(lTyp));
	}

	/**
	 * Der eingegebene Wert im Datentyp der Spalte; bei leer/nicht leer keiner.
	 */
	protected Object getWert(FilterTyp pTyp) throws Exception
	{
		// A missing field or null text becomes an empty string. Surrounding blanks are trimmed.
		String lText = iWert == null || iWert.getText() == null ? "" : iWert.getText().trim();
		// Empty and not-empty comparisons need no value, so they are checked before the empty-text
		// validation.
		if (FilterTyp.GLEICH_NULL.equals(pTyp) || FilterTyp.UNGLEICH_NULL.equals(pTyp))
		{
			return null;
		}
		if (lText.isEmpty())
		{
			throw new DanValidationException("Bitte geben Sie einen Wert für " + iNode.getUserObject() + " an.");
		}
		// The column's data type selects the parse. For example, on a Double column "3,5" becomes
		// "3.5" and then 3.5. On a Long column "12" becomes 12L, while "1.5" raises
		// NumberFormatException and is reported as "keine Zahl".
		Class<?> lTyp = getColumn().getDatentyp();
		try
		{
			if (Long.class.equals(lTyp))
			{
				return Long.valueOf(lText);
			}
			if (Double.class.equals(lTyp))
			{
				return Double.valueOf(lText.replace(',', '.'));
			}
		}
		catch (NumberFormatException pEx)
		{
			throw new DanValidationException("\"" + lText + "\" ist keine Zahl.");
		}
		if (DanDate.class.equals(lTyp))
		{
			// The date text is read with the pattern day.month.four-digit-year.
			return new DanDate(lText, "dd.MM.yyyy");
		}
		// Any other data type keeps the trimmed text as a String.
		return lText;
	}
}
