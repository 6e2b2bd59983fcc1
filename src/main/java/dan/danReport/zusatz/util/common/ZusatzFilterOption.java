package dan.danReport.zusatz.util.common;

import dan.controlling.basic.BasicController;
import dan.danReport.wizard.FeldauswahlNodeId;
import dan.danReport.wizard.filter.DanRFilter;
import dan.gui.dantree.DanTreeNode;

import java.util.ResourceBundle;

import javax.swing.JComponent;

/**
 * Eine Möglichkeit, den Filter eines Knotens der Feldauswahl festzulegen (z.B. "keine Einschränkung" oder eine
 * Auswahl aus einer Liste); {@link ZusatzFlexibleFilterPanel} bietet mehrere zur Wahl an.
 */
public abstract class ZusatzFilterOption
{
	protected final BasicController iController;
	protected final ResourceBundle iResources;
	protected final DanTreeNode iNode;

	public ZusatzFilterOption(BasicController pController, ResourceBundle pResources, DanTreeNode pNode)
	{
		iController = pController;
		iResources = pResources;
		iNode = pNode;
	}

	protected abstract String buildTitel();

	/**
	 * @return Eingabebereich der Option, null ohne
	 */
	public JComponent getComponent()
	{
		return null;
	}

	/**
	 * @return der Filter nach der Eingabe, null: keine Einschränkung
	 */
	public abstract DanRFilter buildFilter() throws Exception;

	/**
	 * @return hat die Option schon eine Vorgabe (dann wird sie anfangs gewählt)?
	 */
	public boolean isVorbelegt()
	{
		return false;
	}

	/**
	 * @return der bisher am Knoten gesetzte Filter, null ohne
	 */
	protected DanRFilter getBisherigerFilter()
	{
		return iNode.getId() instanceof FeldauswahlNodeId ? ((FeldauswahlNodeId)iNode.getId()).getFilter() : null;
	}

	@Override
	public String toString()
	{
		return buildTitel();
	}
}
