package dan.stammdaten.shared;

import dan.controlling.basic.BasicController;
import dan.gui.comboBox.DanMutableComboBoxModel;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.Person;
import dan.stammdaten.businessObjects.RechnungsempfaengerHistorie;
import dan.util.DanDate;

import java.util.LinkedHashMap;

/**
 * Auswahl des Rechnungsempfängers einer Leistung des Bewohners im Monat: der Selbstzahler-Rechnungsempfänger und
 * die Empfänger von {@link Person#queryRechnungsEmpfaenger(Bewohner, DanDate, dan.util.KostentraegerArt, boolean)}
 * (der Bewohner, seine Angehörigen und Betreuer, die Kostenträger des Monats). Zu jedem Empfänger kennt das Modell
 * seine Rolle ({@link #getRolle(Object)}).
 */
public class RechnungsEmpfaengerComboBoxModel extends DanMutableComboBoxModel
{
	private static final long serialVersionUID = 1L;

	private Bewohner iBewohner;
	private DanDate iMonat;
	private Person iDontShowPerson;
	private final LinkedHashMap<Long, String> iRollen = new LinkedHashMap<Long, String>();

	public RechnungsEmpfaengerComboBoxModel(BasicController pController)
	{
		super(pController, false, false);
	}

	/**
	 * Zeigt die Empfänger des Bewohners im Monat von pMonat.
	 */
	public void setFiltercriterium(Bewohner pBewohner, DanDate pMonat)
	{
		iBewohner = pBewohner;
		iMonat = pMonat;
		requery();
	}

	/**
	 * Diese Person wird nicht angeboten (z.B. der erste Empfänger in der Auswahl des zweiten).
	 */
	public void setDontShowPerson(Person pPerson)
	{
		iDontShowPerson = pPerson;
		requery();
	}

	@Override
	protected void requeryInternal()
	{
		reDoBaseRequery();
		iRollen.clear();
		if (iBewohner == null || iMonat == null)
		{
			return;
		}
		try
		{
			LinkedHashMap<Long, Person> lEmpfaenger = new LinkedHashMap<Long, Person>();
			Person lSelbstzahler = RechnungsempfaengerHistorie.getSelbstzahlerRechnungsempfaenger(iBewohner, iMonat);
			if (lSelbstzahler != null)
			{
				lEmpfaenger.put(lSelbstzahler.getId(), lSelbstzahler);
				iRollen.put(lSelbstzahler.getId(), "Selbstzahler");
			}
			for (Object lObject : Person.queryRechnungsEmpfaenger(iBewohner, iMonat, null, false))
			{
				Person lPerson = (Person)lObject;
				if (!lEmpfaenger.containsKey(lPerson.getId()))
				{
					lEmpfaenger.put(lPerson.getId(), lPerson);
					iRollen.put(lPerson.getId(), lPerson.getPersonentyp() == null ? null : lPerson.getPersonentyp().toString());
				}
			}
			for (Person lPerson : lEmpfaenger.values())
			{
				if (iDontShowPerson == null || !lPerson.getId().equals(iDontShowPerson.getId()))
				{
					addElement(lPerson);
				}
			}
		}
		catch (Exception pEx)
		{
			controller.findAndShowErrorMessage(pEx);
		}
	}

	/**
	 * @return die Rolle des Empfängers für den Bewohner (Selbstzahler, sonst sein Personentyp), null wenn keine
	 */
	public String getRolle(Object pEmpfaenger)
	{
		return pEmpfaenger instanceof Person ? iRollen.get(((Person)pEmpfaenger).getId()) : null;
	}
}
