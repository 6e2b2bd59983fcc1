/*
 * The controller builds a model that lists every Mandant sorted by name and a panel with a single
 * tab for the service options. Access to the mask and to that tab both depend on the same right,
 * and the New button stays disabled.
 */
package dan.stammdaten.mandant;

import dan.controlling.basic.BasicController;
import dan.controlling.basic.BasicModel;
import dan.controlling.basic.BasicPanel;
import dan.database.QueryDefinition;
import dan.shared.DanProgram;
import dan.shared.StatPflegeRechte;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.Mandant;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.ResourceBundle;

/**
 * Maske der Mandanten: die Liste aller Mandanten und ihre Einstellungen im Register "Leistungsoptionen"
 * ({@link MandantLeistungsOptionPanel}). Mandanten werden hier nicht angelegt, nur bearbeitet.
 */
public class MandantController extends BasicController
{
	public static final String RESOURCES = "dan.resources.mandant";

	public MandantController()
	{
		// Texts come from the resource bundle RESOURCES of the active program; the panel later
		// reads the tab title from it.
		super(DanProgram.getActivatedProgram().getResourceHandler().getResource(RESOURCES));
		setBasicRecht(StatPflegeRechte.TAB_MANDANTEN_LEISTUNGSOPTIONEN);
		// The register rights list holds only the one tab right, which matches the single tab
		// added in MandantPanel.
		ArrayList lRegisterRechte = new ArrayList();
		lRegisterRechte.add(StatPflegeRechte.TAB_MANDANTEN_LEISTUNGSOPTIONEN);
		setBasicRegisterRecht(lRegisterRechte);
	}

	protected BasicModel buildModel() throws Exception
	{
		return new BasicModel(this, resources)
		{
			protected Class<? extends BusinessObject> getBusinessObjectClass()
			{
				return Mandant.class;
			}

			protected ArrayList queryBusinessObjectList() throws Exception
			{
				QueryDefinition lQuery = new QueryDefinition(Mandant.class);
				// No WHERE clause: all Mandanten are read, across Mandanten.
				lQuery.setNeedsAWhereClause(false);
				lQuery.setOrderByClause(" ORDER BY " + Mandant.MAND_BEZEICHNUNG);
				return lQuery.executeQuery(controller.getDanConnection());
			}
		};
	}

	protected BasicPanel buildPanel() throws Exception
	{
		return new MandantPanel(this, resources);
	}

	/**
	 * Returning false keeps the New button off, so records can only be edited.
	 */
	protected boolean isModifyAllowedNewButton()
	{
		return false;
	}

	/**
	 * Hauptpanel mit den Registern der Mandanten-Maske.
	 */
	private static class MandantPanel extends BasicPanel
	{
		private static final long serialVersionUID = 1L;

		MandantPanel(MandantController pController, ResourceBundle pResources)
		{
			super(pController, pResources);
			// Register number 0 matches the single tab and the single register right.
			MandantLeistungsOptionPanel lLeistungsOptionen = new MandantLeistungsOptionPanel(pController, pResources);
			lLeistungsOptionen.setRegisterNr(0);
			addTabPanel(pResources.getString("register.leistungsOptionen"), lLeistungsOptionen);
			// Only the register pane is shown, and it fills the whole panel.
			setLayout(new BorderLayout());
			add(basicRegisterPane, BorderLayout.CENTER);
		}
	}
}
