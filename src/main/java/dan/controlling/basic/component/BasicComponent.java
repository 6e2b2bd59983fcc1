package dan.controlling.basic.component;

import dan.controlling.basic.detaildata.BasicTable;
import dan.database.metaData.ColumnDescription;
import dan.gui.DanEditElement;
import dan.gui.DanLabel;
import dan.gui.GUIFactory;
import dan.gui.comboBox.DanComboBox2;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.util.DanDate;
import dan.util.Money;
import dan.util.Prozentsatz;

import java.awt.event.ActionListener;
import java.lang.reflect.Method;

import javax.swing.ComboBoxModel;
import javax.swing.JComponent;

/**
 * Ein Element einer Maske: Beschriftung und Eingabeelement (oder ein Panel, das weitere Elemente aufnimmt). Der
 * Name ist der Name der Spalte, an die das Element gebunden ist; Namen, die mit LOCAL_ oder PANEL_ beginnen,
 * werden nicht gebunden. Ohne eigenes Eingabeelement wird es nach dem Datentyp der Spalte erzeugt. Die Lage im
 * Panel ({@link #setGridbag}) legt fest, wo {@code BasicPanel.buildBasicComponentsGUI()} Beschriftung und Element
 * einfügt.
 */
public class BasicComponent
{
	public static final String PREFIX_LOCAL = "LOCAL_";
	public static final String PREFIX_PANEL = "PANEL_";

	private final BasicTable iTable;
	private final String iName;
	private final JComponent iComponent;
	private final DanLabel iLabel;
	private boolean iModify = true;
	private Object iDefaultValue;

	private boolean iMitGridbag;
	private String iPanel;
	private int[] iLage;
	private String iFeldPanel;
	private int[] iFeldLage;

	/**
	 * Element ohne Spalte (z.B. ein Panel für weitere Elemente).
	 * 
	 * @param pLabel Beschriftung, null ohne
	 */
	public BasicComponent(JComponent pComponent, String pLabel, String pName)
	{
		this(null, pComponent, pLabel, pName);
	}

	public BasicComponent(JComponent pComponent, String pName)
	{
		this(null, pComponent, null, pName);
	}

	/**
	 * Element der Spalte pColumn mit eigenem Eingabeelement.
	 */
	public BasicComponent(BasicTable pTable, JComponent pComponent, String pLabel, String pColumn)
	{
		iTable = pTable;
		iName = pColumn;
		iComponent = pComponent;
		iLabel = pLabel == null ? null : GUIFactory.getLabel(pLabel);
		if (pComponent != null && pComponent.getName() == null)
		{
			pComponent.setName(pColumn);
		}
		if (iLabel != null && pComponent != null)
		{
			iLabel.setLabelFor(pComponent);
		}
	}

	/**
	 * Element der Spalte pColumn; das Eingabeelement wird nach dem Datentyp der Spalte erzeugt.
	 */
	public BasicComponent(BasicTable pTable, String pLabel, String pColumn, ActionListener pListener)
	{
		this(pTable, createEditElement(pTable, pColumn, pListener), pLabel, pColumn);
	}

	/**
	 * Element der Spalte pColumn mit der Beschriftung aus der Spaltenbeschreibung.
	 */
	public BasicComponent(BasicTable pTable, JComponent pComponent, String pColumn)
	{
		this(pTable, pComponent, pTable.getDisplayName(pColumn), pColumn);
	}

	/**
	 * Element der Spalte pColumn mit Beschriftung aus der Spaltenbeschreibung und Eingabeelement nach dem Datentyp.
	 */
	public BasicComponent(BasicTable pTable, String pColumn, ActionListener pListener)
	{
		this(pTable, pTable.getDisplayName(pColumn), pColumn, pListener);
	}

	/**
	 * Eingabeelement nach dem Datentyp der Spalte: Text, Zahl, Geld, Prozent, Datum, Ja/Nein, oder eine
	 * Auswahlliste für Typen mit einer statischen Methode getComboBoxModel().
	 */
	private static JComponent createEditElement(BasicTable pTable, String pColumn, ActionListener pListener)
	{
		ColumnDescription lColumn = pTable.getColumn(pColumn);
		Class lTyp = lColumn == null ? String.class : lColumn.getDatentyp();
		int lBreite = 100;
		if (Money.class.equals(lTyp))
		{
			return GUIFactory.getFieldMoney(lBreite, pListener);
		}
		if (Prozentsatz.class.equals(lTyp))
		{
			return GUIFactory.getFieldProzent(lBreite, pListener);
		}
		if (DanDate.class.equals(lTyp))
		{
			return GUIFactory.getFieldDateCalendarPanel(lBreite, pListener);
		}
		if (Boolean.class.equals(lTyp))
		{
			return GUIFactory.getFieldCheckBox(false, pListener);
		}
		if (lTyp != null && Number.class.isAssignableFrom(lTyp))
		{
			return GUIFactory.getFieldNumber(lColumn.getNumberOfDecimals(), lBreite, pListener);
		}
		ComboBoxModel lModel = getComboBoxModel(lTyp);
		if (lModel != null)
		{
			return GUIFactory.getFieldComboBox2(lModel, lBreite, pListener);
		}
		return GUIFactory.getFieldText(lColumn == null ? lBreite : Math.min(300, Math.max(lBreite, lColumn.getFieldWidth() * 6)), pListener);
	}

	private static ComboBoxModel getComboBoxModel(Class pTyp)
	{
		if (pTyp == null || String.class.equals(pTyp) || BusinessObject.class.isAssignableFrom(pTyp))
		{
			return null;
		}
		try
		{
			Method lMethod = pTyp.getMethod("getComboBoxModel");
			return (ComboBoxModel)lMethod.invoke(null);
		}
		catch (ReflectiveOperationException | RuntimeException pEx)
		{
			return null;
		}
	}

	public String getName()
	{
		return iName;
	}

	public BasicTable getTable()
	{
		return iTable;
	}

	/**
	 * Das Eingabeelement (oder Panel).
	 */
	public JComponent getComponent()
	{
		return iComponent;
	}

	/**
	 * Das Eingabeelement; null, wenn das Element keines ist.
	 */
	public DanEditElement getEditElement()
	{
		return iComponent instanceof DanEditElement ? (DanEditElement)iComponent : null;
	}

	public DanLabel getLabel()
	{
		return iLabel;
	}

	/**
	 * Das zweite Element neben dem Eingabeelement: die Beschriftung.
	 */
	public JComponent getSecondComponent()
	{
		return iLabel;
	}

	/**
	 * Ist das Element an eine Spalte des Business-Objects gebunden?
	 */
	public boolean isBound()
	{
		return iTable != null && iName != null && getEditElement() != null && !iName.startsWith(PREFIX_LOCAL)
				&& !iName.startsWith(PREFIX_PANEL) && iTable.getColumn(iName) != null;
	}

	public void setVisible(boolean pVisible)
	{
		iComponent.setVisible(pVisible);
	}

	/**
	 * @param pModify false: das Element bleibt auch mit Änderungsrecht gesperrt
	 */
	public void setModify(boolean pModify)
	{
		iModify = pModify;
	}

	public boolean isModify()
	{
		return iModify;
	}

	/**
	 * Aktiviert das Element, wenn pModify und das Element selbst änderbar ist.
	 */
	public void setEnabled(boolean pModify)
	{
		if (getEditElement() != null)
		{
			iComponent.setEnabled(pModify && iModify);
		}
	}

	/**
	 * Wert für ein neues Business-Object.
	 */
	public void setDefaultValue(Object pValue)
	{
		iDefaultValue = pValue;
	}

	/**
	 * Der Wert des Elements im Datentyp der Spalte.
	 */
	public Object getPreferredValue()
	{
		DanEditElement lElement = getEditElement();
		if (lElement == null)
		{
			return null;
		}
		Object lWert = lElement.getPreferredValue();
		if (lElement instanceof DanComboBox2 && ((DanComboBox2)lElement).isNullWert())
		{
			return null;
		}
		if (lWert instanceof String && ((String)lWert).isEmpty())
		{
			return null;
		}
		ColumnDescription lColumn = iTable == null ? null : iTable.getColumn(iName);
		if (lColumn != null && lWert instanceof Number && !(lWert instanceof Money))
		{
			Class lTyp = lColumn.getDatentyp();
			if (Long.class.equals(lTyp))
			{
				return Long.valueOf(((Number)lWert).longValue());
			}
			if (Integer.class.equals(lTyp))
			{
				return Integer.valueOf(((Number)lWert).intValue());
			}
			if (Double.class.equals(lTyp))
			{
				return Double.valueOf(((Number)lWert).doubleValue());
			}
		}
		return lWert;
	}

	public void setPreferredValue(Object pValue)
	{
		DanEditElement lElement = getEditElement();
		if (lElement == null)
		{
			return;
		}
		if (pValue == null)
		{
			lElement.clearValue();
		}
		else
		{
			lElement.setPreferredValue(pValue);
		}
	}

	/**
	 * Leert das Element; ein neues Objekt erhält den Vorgabewert.
	 */
	public void clearValue(boolean pMitVorgabe)
	{
		setPreferredValue(pMitVorgabe ? iDefaultValue : null);
	}

	/**
	 * Lage im Panel pPanel (null: das BasicPanel selbst, sonst der Name eines PANEL_-Elements): mit Beschriftung
	 * steht sie in Spalte pX und das Element ab Spalte pX + 1, ohne steht das Element in Spalte pX.
	 */
	public void setGridbag(String pPanel, int pX, int pY, int pWidth, int pHeight, int pFill)
	{
		iMitGridbag = true;
		iPanel = pPanel;
		iLage = new int[] { pX, pY, pWidth, pHeight, pFill };
		iFeldPanel = null;
		iFeldLage = null;
	}

	/**
	 * Lage der Beschriftung in pPanel und des Elements in pFeldPanel.
	 */
	public void setGridbag(String pPanel, int pX, int pY, int pWidth, int pHeight, int pFill, String pFeldPanel, int pFeldX,
			int pFeldY, int pFeldWidth, int pFeldHeight, int pFeldFill)
	{
		setGridbag(pPanel, pX, pY, pWidth, pHeight, pFill);
		iFeldPanel = pFeldPanel;
		iFeldLage = new int[] { pFeldX, pFeldY, pFeldWidth, pFeldHeight, pFeldFill };
	}

	public boolean isMitGridbag()
	{
		return iMitGridbag;
	}

	public String getGridbagPanel()
	{
		return iPanel;
	}

	/**
	 * @return x, y, Breite, Höhe, Füllart der Beschriftung (bzw. des Elements ohne Beschriftung)
	 */
	public int[] getGridbag()
	{
		return iLage;
	}

	/**
	 * @return Panel des Elements, wenn es getrennt von der Beschriftung liegt (sonst null)
	 */
	public String getGridbagFeldPanel()
	{
		return iFeldPanel;
	}

	public int[] getGridbagFeld()
	{
		return iFeldLage;
	}
}
