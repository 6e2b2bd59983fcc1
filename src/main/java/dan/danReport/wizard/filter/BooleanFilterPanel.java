package dan.danReport.wizard.filter;

import dan.controlling.basic.BasicController;
import dan.database.metaData.FunctionColumn;
import dan.gui.dantree.DanTreeNode;
import dan.util.FilterTyp;

import java.util.ResourceBundle;

/**
 * Filter auf eine Ja/Nein-Spalte: ja, nein, leer oder nicht leer. Bei einer Funktionsspalte prüft das Programm
 * "ja" selbst ({@link FilterTyp#GLEICH_JA_JAVA}), sonst die Datenbank ({@link FilterTyp#GLEICH_JA}); "nein" ist
 * der Vergleich mit falsch.
 */
public class BooleanFilterPanel extends FieldFilterPanel
{
	private static final long serialVersionUID = 1L;

	public BooleanFilterPanel(BasicController pController, ResourceBundle pResources, DanTreeNode pNode)
	{
		super(pController, pResources, pNode, false);
		FilterButtonGroup lGroup = (FilterButtonGroup)iSelectionTyp;
		lGroup.addFilterTyp(getColumn() instanceof FunctionColumn ? FilterTyp.GLEICH_JA_JAVA : FilterTyp.GLEICH_JA, "Ja");
		lGroup.addFilterTyp(FilterTyp.GLEICH, "Nein");
		lGroup.addFilterTyp(FilterTyp.GLEICH_NULL, "leer");
		lGroup.addFilterTyp(FilterTyp.UNGLEICH_NULL, "nicht leer");
	}

	@Override
	protected Object getWert(FilterTyp pTyp)
	{
		if (FilterTyp.GLEICH_JA.equals(pTyp) || FilterTyp.GLEICH_JA_JAVA.equals(pTyp))
		{
			return Boolean.TRUE;
		}
		return FilterTyp.GLEICH.equals(pTyp) ? Boolean.FALSE : null;
	}
}
