package dan.stammdaten.adressen.krankenpflegekasse;

import dan.controlling.basic.BasicPanel;
import dan.finanz.abrechnung.dialogs.AbrechnungHistorieDialog;
import dan.shared.StatPflegeRechte;
import dan.stammdaten.adressen.AdressenController;
import dan.stammdaten.businessObjects.KrankenPflegeKasse;
import dan.stammdaten.businessObjects.Person;
import dan.util.Personentyp;

/**
 * Maske der Kranken- und Pflegekassen: Liste der Kassen des Mandanten und ihre Daten im {@link KrankenPflegeKassePanel}.
 */
public class KrankenPflegeKasseController extends AdressenController
{
	public KrankenPflegeKasseController()
	{
		super(Personentyp.KRANKEN_PFLEGE_KASSE, KrankenPflegeKasse.class, StatPflegeRechte.TAB_ADRESSEN_KRANKEN_PFLEGE_KASSE, "krankenPflegeKasse.titel");
	}

	protected BasicPanel buildPanel() throws Exception
	{
		return new KrankenPflegeKassePanel(this, resources);
	}

	/**
	 * Der Dialog mit den Rechnungen an die angezeigte Kasse (als aktueller Dialog der Maske angemeldet).
	 */
	public AbrechnungHistorieDialog getDialogAbrechnungshistorie()
	{
		AbrechnungHistorieDialog lDialog = new AbrechnungHistorieDialog(getBasicWindow(), this, (Person)getCurrentBusinessObject(), false);
		addCurrentDialog(lDialog);
		return lDialog;
	}
}
