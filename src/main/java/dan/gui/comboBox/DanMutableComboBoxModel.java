package dan.gui.comboBox;

import dan.controlling.basic.BasicController;

import java.util.Collection;
import java.util.Objects;

import javax.swing.DefaultComboBoxModel;

/**
 * Modell einer Auswahlliste, dessen Einträge neu abgefragt werden können ({@link #requery()}). Unterklassen
 * füllen die Liste in {@link #requeryInternal()}; {@link #baseRequery()} ergänzt die Standardeinträge am Anfang
 * der Liste: den leeren Eintrag ({@link #NULL_WERT}, wenn erlaubt) und den Eintrag zur Neuerfassung.
 */
public class DanMutableComboBoxModel extends DefaultComboBoxModel<Object>
{
	private static final long serialVersionUID = 1L;

	/** Leerer Eintrag (kein Wert) */
	public static final String NULL_WERT = " ";

	private static final String TEXT_NEUERFASSUNG = "<Neuerfassung>";

	protected final BasicController controller;
	private boolean iNullWertErlaubt;
	private final boolean iNeuerfassung;
	private boolean iSelectedItemOk;
	private boolean iRequery;

	public DanMutableComboBoxModel()
	{
		this(null, false, false);
	}

	public DanMutableComboBoxModel(BasicController pController, boolean pNullWertErlaubt, boolean pNeuerfassung)
	{
		controller = pController;
		iNullWertErlaubt = pNullWertErlaubt;
		iNeuerfassung = pNeuerfassung;
	}

	public void setNullWertErlaubt(boolean pNullWertErlaubt)
	{
		iNullWertErlaubt = pNullWertErlaubt;
	}

	public boolean isNullWertErlaubt()
	{
		return iNullWertErlaubt;
	}

	public String getTextNeuerfassung()
	{
		return TEXT_NEUERFASSUNG;
	}

	/**
	 * Der gewählte Eintrag bleibt bei der nächsten Abfrage erhalten, auch wenn er nicht mehr in der Liste steht.
	 */
	public void setSelectedItemOk(boolean pOk)
	{
		iSelectedItemOk = pOk;
	}

	/**
	 * Fragt die Einträge neu ab; die Auswahl bleibt erhalten, wenn der Eintrag noch vorhanden ist.
	 */
	public void requery()
	{
		Object lAuswahl = getSelectedItem();
		// Die Auswahlliste erfährt erst das Ergebnis: sonst meldet sie die Zwischenstände (leer, erster Eintrag)
		// als Auswahl des Benutzers.
		iRequery = true;
		try
		{
			requeryInternal();
			if (lAuswahl != null && (getIndexOf(lAuswahl) >= 0 || iSelectedItemOk))
			{
				setSelectedItem(lAuswahl);
			}
			else
			{
				setSelectedItem(iNullWertErlaubt ? NULL_WERT : null);
			}
		}
		finally
		{
			iRequery = false;
		}
		if (Objects.equals(lAuswahl, getSelectedItem()))
		{
			// nur die Einträge sind neu (die Auswahlliste meldet keine Auswahl)
			if (getSize() > 0)
			{
				fireIntervalAdded(this, 0, getSize() - 1);
			}
		}
		else
		{
			fireContentsChanged(this, -1, -1);
		}
	}

	@Override
	protected void fireContentsChanged(Object pSource, int pIndex0, int pIndex1)
	{
		if (!iRequery)
		{
			super.fireContentsChanged(pSource, pIndex0, pIndex1);
		}
	}

	@Override
	protected void fireIntervalAdded(Object pSource, int pIndex0, int pIndex1)
	{
		if (!iRequery)
		{
			super.fireIntervalAdded(pSource, pIndex0, pIndex1);
		}
	}

	@Override
	protected void fireIntervalRemoved(Object pSource, int pIndex0, int pIndex1)
	{
		if (!iRequery)
		{
			super.fireIntervalRemoved(pSource, pIndex0, pIndex1);
		}
	}

	/**
	 * Füllt die Liste; ohne eigene Einträge nur mit den Standardeinträgen.
	 */
	protected void requeryInternal()
	{
		reDoBaseRequery();
	}

	/**
	 * Leert die Liste und setzt die Standardeinträge.
	 */
	protected void reDoBaseRequery()
	{
		removeAllElements();
		baseRequery();
	}

	/**
	 * Ergänzt die Standardeinträge.
	 */
	protected void baseRequery()
	{
		if (iNullWertErlaubt && getIndexOf(NULL_WERT) < 0)
		{
			insertElementAt(NULL_WERT, 0);
		}
		if (iNeuerfassung && getIndexOf(TEXT_NEUERFASSUNG) < 0)
		{
			insertElementAt(TEXT_NEUERFASSUNG, getIndexOf(NULL_WERT) + 1);
		}
	}

	protected void addAllElements(Collection<?> pElemente)
	{
		for (Object lElement : pElemente)
		{
			addElement(lElement);
		}
	}

	/**
	 * Ist pItem ein Standardeintrag (leer oder Neuerfassung)?
	 */
	public boolean isStandardEintrag(Object pItem)
	{
		return pItem == null || NULL_WERT.equals(pItem) || TEXT_NEUERFASSUNG.equals(pItem);
	}
}
