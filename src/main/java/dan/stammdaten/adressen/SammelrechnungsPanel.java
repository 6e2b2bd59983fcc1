package dan.stammdaten.adressen;

import dan.controlling.basic.BasicController;
import dan.controlling.basic.BasicPanel;
import dan.controlling.basic.component.BasicComponent;
import dan.controlling.basic.detaildata.BasicTable;
import dan.gui.DanLabel;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.Kostentraeger;
import dan.stammdaten.businessObjects.Person;

import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;

/**
 * Einstellungen eines Kostenträgers zu seinen Rechnungen, umrahmt mit dem Titel: Sammelrechnung erwünscht,
 * Anzahl der Rechnungskopien, Zahlungsziel in Tagen und DTA-Sammelrechnung. Die Spaltennamen gibt der Aufrufer vor
 * (z.B. die der Krankenkasse oder die der Pflegekasse); die Felder sind an diese Spalten der Klasse gebunden.
 */
public class SammelrechnungsPanel extends BasicPanel
{
	private static final long serialVersionUID = 1L;

	private final Class<? extends BusinessObject> iKlasse;
	private final String[] iSpalten;

	/**
	 * Panel für die Spalten eines Kostenträgers.
	 */
	public SammelrechnungsPanel(BasicController pController, ResourceBundle pResources, String pTitel, String pSammelrechnungColumn,
			String pKopienColumn, String pZahlungszielColumn, String pDtaSammelColumn)
	{
		this(pController, pResources, pTitel, pSammelrechnungColumn, pKopienColumn, pZahlungszielColumn, pDtaSammelColumn, Kostentraeger.class);
	}

	/**
	 * @param pKlasse Klasse, deren Tabelle die Spalten hat
	 */
	public SammelrechnungsPanel(BasicController pController, ResourceBundle pResources, String pTitel, String pSammelrechnungColumn,
			String pKopienColumn, String pZahlungszielColumn, String pDtaSammelColumn, Class<? extends BusinessObject> pKlasse)
	{
		super(pController, pResources);
		iKlasse = pKlasse;
		iSpalten = new String[] { pSammelrechnungColumn, pKopienColumn, pZahlungszielColumn, pDtaSammelColumn };
		setBorder(BorderFactory.createTitledBorder(pTitel));
		try
		{
			initDefaultLayout();
			buildBasicComponents();
			buildBasicComponentsGUI();
			addToPanel(new DanLabel(resources.getString("sammelrechnungsPanel.label.tage")), 2, 2, 1, 1, HORIZONTAL);
		}
		catch (Exception pEx)
		{
			controller.findAndShowErrorMessage(pEx);
		}
	}

	protected BasicTable getBasicTable()
	{
		return new BasicTable(controller, iKlasse);
	}

	protected ArrayList<BasicComponent> getBasicFields() throws Exception
	{
		BasicTable lTable = getBasicTable();
		String[] lLabels = { "sammelrechnungsPanel.label.sammelrechnung", "sammelrechnungsPanel.label.rechnungskopien",
				"sammelrechnungsPanel.label.zahlungsziel", "sammelrechnungsPanel.label.dtaSammelrechnung" };
		ArrayList<BasicComponent> lList = new ArrayList<BasicComponent>();
		for (int i = 0; i < iSpalten.length; i++)
		{
			BasicComponent lComponent = new BasicComponent(lTable, resources.getString(lLabels[i]), iSpalten[i], this);
			lComponent.setGridbag(null, 0, i, 1, 1, NONE);
			lList.add(lComponent);
		}
		return lList;
	}

	/**
	 * Schreibt die Werte der Felder in die Person.
	 * 
	 * @return die Person
	 */
	public Person fillPerson(Person pPerson) throws Exception
	{
		getData(COMP_MAIN, pPerson);
		return pPerson;
	}
}
