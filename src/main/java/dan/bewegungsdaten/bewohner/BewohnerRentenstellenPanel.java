/*
 * Sets up the cost-bearer register for pension offices without a fixed cost-bearer type, so the
 * kind of each row is chosen by the user. getBasicDetailFields takes the components built by the
 * superclass and replaces the one for the kind column with a selection offering three kinds. Rows
 * come from the client object's pension-office list.
 */
package dan.bewegungsdaten.bewohner;

import dan.controlling.basic.component.BasicComponent;
import dan.gui.GUIFactory;
import dan.gui.comboBox.DanMutableComboBoxModel;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.KostentraegerBeziehung;
import dan.stammdaten.businessObjects.Person;
import dan.stammdaten.businessObjects.RentenstellenBeziehung;
import dan.util.KostentraegerArt;

import java.util.ArrayList;
import java.util.ResourceBundle;

/**
 * Register "Rentenstellen": Rentenstellen und sonstige Kostenträger (auch für Inkontinenzleistungen) des
 * Bewohners; die Art der Beziehung wird gewählt.
 */
public class BewohnerRentenstellenPanel extends BewohnerKostentraegerPanel
{
	private static final long serialVersionUID = 1L;

	public BewohnerRentenstellenPanel(BewohnerController pController, ResourceBundle pResources)
	{
		// null is passed for the cost-bearer type, where the Pflegekassen and Sozialämter tabs
		// pass a fixed one; the CLKO_ART field makes it selectable instead.
		super(pController, pResources, BewohnerController.RECHT_RENTENSTELLEN, RentenstellenBeziehung.class, null, Person.PTYP_RENTENSTELLE,
			new Feld(KostentraegerBeziehung.CLKO_ART, "label.kostentraegerart"),
			new Feld(KostentraegerBeziehung.CLKO_VERSICH_NR_AZ, "label.aktenzeichen"),
			new Feld(KostentraegerBeziehung.CLKO_BEMERKUNG_RECHNUNG, "label.bemerkungRechnung"));
	}

	/**
	 * Die Art der Beziehung: Rentenstelle, Sonstige oder Inkontinenz.
	 */
	protected ArrayList<BasicComponent> getBasicDetailFields() throws Exception
	{
		ArrayList<BasicComponent> lListe = super.getBasicDetailFields();
		// Every component whose name matches the kind column is replaced in place, so its position
		// in the list and its table stay the same.
		for (int i = 0; i < lListe.size(); i++)
		{
			if (KostentraegerBeziehung.CLKO_ART.equals(lListe.get(i).getName()))
			{
				DanMutableComboBoxModel lModel = new DanMutableComboBoxModel(controller, true, false)
				{
					private static final long serialVersionUID = 1L;

					protected void requeryInternal()
					{
						// reDoBaseRequery runs first, so each requery rebuilds the list, which
						// then gets exactly these three entries in this order.
						reDoBaseRequery();
						addElement(KostentraegerArt.createRentenstelleKostentraegerArt());
						addElement(KostentraegerArt.createSonstigeKostentraegerArt());
						addElement(KostentraegerArt.createInkontinenzKostentraegerArt());
					}
				};
				// The new combo box is 150 wide and reports to this panel; its label is read from
				// the resources again.
				lListe.set(i, new BasicComponent(lListe.get(i).getTable(), GUIFactory.getFieldComboBox2(lModel, 150, this),
					resources.getString("label.kostentraegerart"), KostentraegerBeziehung.CLKO_ART));
			}
		}
		return lListe;
	}

	protected ArrayList<? extends BusinessObject> getZeilen(Bewohner pBewohner)
	{
		return pBewohner.getRentenstellen();
	}
}
