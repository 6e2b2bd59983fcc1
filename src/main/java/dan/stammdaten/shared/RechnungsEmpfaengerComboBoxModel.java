package dan.stammdaten.shared;

import dan.controlling.DanFactory;
import dan.controlling.basic.BasicController;
import dan.gui.comboBox.DanMutableComboBoxModel;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.KostentraegerBeziehung;
import dan.stammdaten.businessObjects.Person;
import dan.stammdaten.businessObjects.RechnungsempfaengerHistorie;
import dan.util.DanDate;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Auswahl des Rechnungsempfängers einer Leistung des Bewohners im Monat: der Selbstzahler-Rechnungsempfänger,
 * der Bewohner selbst und die Kostenträger seiner Kostenträgerbeziehungen im Monat. Zu jedem Empfänger kennt das
 * Modell seine Rolle ({@link #getRolle(Object)}).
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
			if (!lEmpfaenger.containsKey(iBewohner.getId()))
			{
				lEmpfaenger.put(iBewohner.getId(), iBewohner);
				iRollen.put(iBewohner.getId(), "Bewohner");
			}
			ArrayList lBeziehungen = DanFactory.getStammdatenQueryHandler(controller.getDanConnection()).queryKostentraegerBeziehungen(iBewohner.getId(),
					iMonat.getMonatsanfang(), iMonat.getMonatsende());
			for (Object lObject : lBeziehungen)
			{
				KostentraegerBeziehung lBeziehung = (KostentraegerBeziehung)lObject;
				Person lKostentraeger = lBeziehung.getKostentraeger();
				if (lKostentraeger == null || Boolean.TRUE.equals(lBeziehung.getValue(KostentraegerBeziehung.CLKO_STORNIERT_KZ)))
				{
					continue;
				}
				if (!lEmpfaenger.containsKey(lKostentraeger.getId()))
				{
					lEmpfaenger.put(lKostentraeger.getId(), lKostentraeger);
					iRollen.put(lKostentraeger.getId(), lBeziehung.getKostentraegerArt() == null ? null : lBeziehung.getKostentraegerArt().toString());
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
	 * @return die Rolle des Empfängers für den Bewohner (Selbstzahler, Bewohner, Art der Kostenträgerbeziehung),
	 *         null wenn keine
	 */
	public String getRolle(Object pEmpfaenger)
	{
		return pEmpfaenger instanceof Person ? iRollen.get(((Person)pEmpfaenger).getId()) : null;
	}
}
