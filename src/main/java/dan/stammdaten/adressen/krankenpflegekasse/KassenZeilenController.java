package dan.stammdaten.adressen.krankenpflegekasse;

import dan.controlling.basic.BasicController;
import dan.controlling.basic.BasicModel;
import dan.shared.DanUserAuthorization;
import dan.stammdaten.adressen.AdressenController;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.Kostentraeger;
import dan.util.DTA_Verfahren;

import java.util.ArrayList;

/**
 * Dialog-Maske mit den Zeilen einer Kasse für ein DTA-Verfahren (Sondertarife, Papierannahmestellen): das
 * Haupt-Objekt ist die Kasse, die Zeilen zeigt und bearbeitet das {@link KassenZeilenPanel}. Vor dem Aufbau setzt der
 * Aufrufer Kasse und Verfahren ({@link #setKasseUndVerfahren(Kostentraeger, DTA_Verfahren)}).
 */
abstract class KassenZeilenController extends BasicController
{
	private final String iTitelKey;
	protected Kostentraeger iKasse;
	protected DTA_Verfahren iVerfahren;

	KassenZeilenController(DanUserAuthorization pRecht, String pTitelKey)
	{
		super(AdressenController.getAdressenResources());
		iTitelKey = pTitelKey;
		setBasicRecht(pRecht);
	}

	protected void setKasseUndVerfahren(Kostentraeger pKasse, DTA_Verfahren pVerfahren)
	{
		iKasse = pKasse;
		iVerfahren = pVerfahren;
	}

	public Kostentraeger getKasse()
	{
		return iKasse;
	}

	public DTA_Verfahren getVerfahren()
	{
		return iVerfahren;
	}

	protected boolean isMitNavigation()
	{
		return false;
	}

	protected BasicModel buildModel() throws Exception
	{
		return new BasicModel(this, resources)
		{
			protected Class<? extends BusinessObject> getBusinessObjectClass()
			{
				return iKasse.getClass();
			}

			protected ArrayList queryBusinessObjectList() throws Exception
			{
				ArrayList<BusinessObject> lListe = new ArrayList<BusinessObject>();
				lListe.add(iKasse);
				return lListe;
			}
		};
	}

	protected String buildFrameTitle()
	{
		return resources.getString(iTitelKey) + " " + iVerfahren + ": " + iKasse;
	}

	/**
	 * Löscht nur die gewählte Zeile, nie die Kasse.
	 */
	public void deleteDetailData()
	{
		BusinessObject lZeile = getActivePanel().getCurrentDetailData();
		if (lZeile != null)
		{
			deleteDetailData(lZeile);
		}
	}
}
