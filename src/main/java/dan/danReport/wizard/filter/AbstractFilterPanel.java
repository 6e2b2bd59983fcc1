package dan.danReport.wizard.filter;

import dan.controlling.basic.BasicController;
import dan.danReport.wizard.FeldauswahlNodeId;
import dan.database.metaData.ColumnInterface;
import dan.gui.DanPanel;
import dan.gui.dantree.DanTreeNode;

import java.util.ResourceBundle;

import javax.swing.BorderFactory;

/**
 * Eingabe des Filters für einen Knoten der Feldauswahl. {@link #uebernehmeFilter()} schreibt den eingegebenen
 * Filter in die Kennung des Knotens ({@link FeldauswahlNodeId}).
 */
public abstract class AbstractFilterPanel extends DanPanel
{
	private static final long serialVersionUID = 1L;

	protected final BasicController iController;
	protected final ResourceBundle iResources;
	protected final DanTreeNode iNode;

	public AbstractFilterPanel(BasicController pController, ResourceBundle pResources, DanTreeNode pNode)
	{
		iController = pController;
		iResources = pResources;
		iNode = pNode;
		initDefaultLayout();
		setBorder(BorderFactory.createTitledBorder(String.valueOf(pNode.getUserObject())));
	}

	/**
	 * @return der eingegebene Filter, null: keine Einschränkung
	 */
	public abstract DanRFilter buildFilter() throws Exception;

	/**
	 * Setzt den eingegebenen Filter am Knoten.
	 */
	public void uebernehmeFilter() throws Exception
	{
		getNodeId().setFilter(buildFilter());
	}

	protected FeldauswahlNodeId getNodeId()
	{
		return (FeldauswahlNodeId)iNode.getId();
	}

	protected ColumnInterface getColumn()
	{
		return getNodeId().getColumn();
	}
}
