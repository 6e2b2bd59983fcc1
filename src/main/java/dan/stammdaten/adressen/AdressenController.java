package dan.stammdaten.adressen;

import dan.controlling.basic.BasicController;
import dan.controlling.basic.BasicModel;
import dan.controlling.basic.BasicPanel;
import dan.shared.DanProgram;
import dan.shared.DanUserAuthorization;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.JuristischePerson;
import dan.stammdaten.businessObjects.Person;
import dan.util.Personentyp;

import java.util.ArrayList;
import java.util.ResourceBundle;

/**
 * Maske der Adressen eines Personentyps (Ärzte, Gerichte, Sozialämter, Kassen ...): die Liste der Personen des Typs
 * im aktuellen Mandanten (Filter aktuelle / ehemalige / alle) und ihre Adressdaten. Juristische Personen zeigt das
 * {@link JuristischePersonAdressenPanel}, natürliche das {@link AdressenPanel}. Aus anderen Masken wird sie mit
 * {@link #setDefaultFilterAlle()} und {@link #selektiereId(Long)} auf eine Person gestellt.
 */
public abstract class AdressenController extends BasicController
{
	public static final String RESOURCES = "dan.resources.adressen";

	private final Personentyp iPersonentyp;
	private final Class<? extends Person> iPersonKlasse;
	private final String iTitelKey;

	/**
	 * @param pPersonKlasse Klasse der Personen (ohne eigene Klasse: JuristischePerson)
	 * @param pTitelKey Schlüssel des Titels der Maske in {@link #RESOURCES}
	 */
	protected AdressenController(Personentyp pPersonentyp, Class<? extends Person> pPersonKlasse, DanUserAuthorization pRecht, String pTitelKey)
	{
		super(getAdressenResources());
		iPersonentyp = pPersonentyp;
		iPersonKlasse = pPersonKlasse;
		iTitelKey = pTitelKey;
		setBasicRecht(pRecht);
	}

	public static ResourceBundle getAdressenResources()
	{
		return DanProgram.getActivatedProgram().getResourceHandler().getResource(RESOURCES);
	}

	public Personentyp getPersonentyp()
	{
		return iPersonentyp;
	}

	public Class<? extends Person> getPersonKlasse()
	{
		return iPersonKlasse;
	}

	protected BasicModel buildModel() throws Exception
	{
		return new AdressenModel(this, resources);
	}

	protected BasicPanel buildPanel() throws Exception
	{
		if (JuristischePerson.class.isAssignableFrom(iPersonKlasse))
		{
			return new JuristischePersonAdressenPanel(this, resources);
		}
		return new AdressenPanel(this, resources);
	}

	protected void buildFinish() throws Exception
	{
		activateBewohnerListFilter();
	}

	/**
	 * Liste der Personen des Typs im aktuellen Mandanten, nach Namen sortiert; das gewählte Objekt wird vollständig
	 * nachgelesen.
	 */
	private static class AdressenModel extends BasicModel
	{
		AdressenModel(AdressenController pController, ResourceBundle pResources)
		{
			super(pController, pResources);
		}

		protected Class<? extends BusinessObject> getBusinessObjectClass()
		{
			return ((AdressenController)controller).getPersonKlasse();
		}

		protected ArrayList queryBusinessObjectList() throws Exception
		{
			return Person.queryPersonenShort(((AdressenController)controller).getPersonentyp(), getFilter());
		}

		public String getTitel()
		{
			return resources.getString(((AdressenController)controller).iTitelKey);
		}
	}
}
