package dan.gui.dantree;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JTree;
import javax.swing.tree.TreeModel;

/**
 * Baum der Oberfläche, dessen Zustand beim Abmelden gespeichert wird.
 */
public class DanTreeReal extends JTree
{
	private static final long serialVersionUID = 1L;

	public DanTreeReal(TreeModel pModel)
	{
		super(pModel);
	}

	/**
	 * Speichert den Zustand aller geänderten Bäume und leert die Liste.
	 */
	public static void flushModifiedTrees(HashMap<DanTreeReal, DanTreeSavingLoading> pModifiedTrees) throws Exception
	{
		for (Map.Entry<DanTreeReal, DanTreeSavingLoading> lEintrag : pModifiedTrees.entrySet())
		{
			lEintrag.getValue().saveTree(lEintrag.getKey());
		}
		pModifiedTrees.clear();
	}
}
