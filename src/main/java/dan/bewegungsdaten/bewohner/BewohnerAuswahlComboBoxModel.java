package dan.bewegungsdaten.bewohner;

import dan.controlling.basic.BasicController;
import dan.database.QueryDefinition;
import dan.gui.GUIFactory;
import dan.gui.comboBox.DanComboBox2;
import dan.gui.comboBox.DanMutableComboBoxModel;
import dan.gui.renderer.DanComboPopupRenderer;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.BusinessObjectUtil;
import dan.stammdaten.businessObjects.Person;

import java.awt.event.ActionListener;

/**
 * Auswahlliste für eine Spalte, die auf eine andere Tabelle verweist: alle Einträge der Tabelle, bei Personen die
 * des Personentyps im aktuellen Mandanten nach Namen. Der gewählte Wert wird auf den Eintrag der Liste abgebildet.
 */
public class BewohnerAuswahlComboBoxModel extends DanMutableComboBoxModel
{
	private static final long serialVersionUID = 1L;

	private final Class<? extends BusinessObject> iKlasse;
	private final Long iPersonentyp;

	/**
	 * @param pPersonentyp bei Personen der Personentyp (Person.PTYP_...), sonst null
	 */
	public BewohnerAuswahlComboBoxModel(BasicController pController, Class<? extends BusinessObject> pKlasse, Long pPersonentyp)
	{
		super(pController, true, false);
		iKlasse = pKlasse;
		iPersonentyp = pPersonentyp;
	}

	/**
	 * Auswahlliste mit diesem Modell, die Personen mit Namen zeigt.
	 */
	public static DanComboBox2 createComboBox(BasicController pController, Class<? extends BusinessObject> pKlasse, Long pPersonentyp,
		ActionListener pListener)
	{
		DanComboBox2 lComboBox = GUIFactory.getFieldComboBox2(new BewohnerAuswahlComboBoxModel(pController, pKlasse, pPersonentyp), 150, pListener);
		lComboBox.setPopupRenderer(new DanComboPopupRenderer()
		{
			private static final long serialVersionUID = 1L;

			protected String getTextForList(Object pValue)
			{
				return BewohnerAuswahlComboBoxModel.getText(pValue);
			}
		});
		return lComboBox;
	}

	/**
	 * Anzeigetext eines Wertes: bei Personen "Nachname, Vorname".
	 */
	public static String getText(Object pValue)
	{
		if (pValue instanceof Person)
		{
			return ((Person) pValue).getNachnameVorname();
		}
		return pValue == null ? "" : pValue.toString();
	}

	protected void requeryInternal()
	{
		reDoBaseRequery();
		try
		{
			QueryDefinition lQuery = new QueryDefinition(iKlasse);
			if (iPersonentyp != null)
			{
				lQuery.setWhereClause(BusinessObjectUtil.getFormat().formatWhereCurrentMandant(iKlasse) + " AND "
					+ BusinessObjectUtil.getFormat().formatWhereLong("PERS_PTYP_ID", iPersonentyp));
				lQuery.setOrderByClause(" ORDER BY PERS_NACHNAME, PERS_VORNAME");
			}
			else
			{
				lQuery.setNeedsAWhereClause(false);
			}
			addAllElements(lQuery.executeQuery(controller.getDanConnection()));
		}
		catch (Exception lEx)
		{
			controller.findAndShowErrorMessage(lEx);
		}
	}

	/**
	 * Wählt den Eintrag der Liste mit derselben Id (auch wenn der Wert in einer anderen Klasse gelesen wurde).
	 */
	public void setSelectedItem(Object pItem)
	{
		Object lEintrag = pItem;
		for (int i = 0; pItem instanceof BusinessObject && i < getSize(); i++)
		{
			if (getElementAt(i) instanceof BusinessObject && ((BusinessObject) getElementAt(i)).getId() != null
				&& ((BusinessObject) getElementAt(i)).getId().equals(((BusinessObject) pItem).getId()))
			{
				lEintrag = getElementAt(i);
			}
		}
		super.setSelectedItem(lEintrag);
	}
}
