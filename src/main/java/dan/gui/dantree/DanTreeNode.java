package dan.gui.dantree;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Knoten eines Baums mit einer Kennung (z.B. der Feldauswahl eines Berichts).
 */
public class DanTreeNode extends DefaultMutableTreeNode
{
	private static final long serialVersionUID = 1L;

	private final Object iId;

	public DanTreeNode(Object pId, Object pUserObject)
	{
		super(pUserObject);
		iId = pId;
	}

	public Object getId()
	{
		return iId;
	}
}
