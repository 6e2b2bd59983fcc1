package dan.bewegungsdaten.bewerber;

import dan.bewegungsdaten.bewohner.BewohnerController;
import dan.controlling.basic.BasicDisplayTabNameChangeDefaultHandler;
import dan.controlling.basic.BasicDisplayTabNameChangeHandler;
import dan.shared.StatPflegeRechte;

import java.util.ArrayList;

/**
 * Bewerber-Maske: die Klienten-Maske für Interessenten, die noch nicht aufgenommen sind. Ihre persönlichen Daten
 * stehen unter dem Recht für Bewerber.
 */
public class BewerberController extends BewohnerController
{
	public BewerberController()
	{
		super();
		setBasicRecht(StatPflegeRechte.TAB_BEWERBER_PERS_DATEN);
	}

	public boolean isBewerber()
	{
		return true;
	}

	/**
	 * Die Register der Klienten-Maske, die persönlichen Daten mit dem Recht für Bewerber.
	 */
	protected ArrayList getMaskeRechte()
	{
		ArrayList lRechte = BewohnerController.getRegisterRechte();
		lRechte.set(RECHT_PERSOENLICHE_DATEN, StatPflegeRechte.TAB_BEWERBER_PERS_DATEN);
		return lRechte;
	}

	public boolean isPersoenlicheDatenLesenErlaubt()
	{
		return isDisplayAllowed(StatPflegeRechte.TAB_BEWERBER_PERS_DATEN);
	}

	public boolean isPersoenlicheDatenManipulierenErlaubt()
	{
		return isModifyAllowed(StatPflegeRechte.TAB_BEWERBER_PERS_DATEN);
	}

	public BasicDisplayTabNameChangeHandler buildBasicDisplayTabNameChangeHandler()
	{
		return new BasicDisplayTabNameChangeDefaultHandler(this, "bewerberstammblatt", resources.getString("bewerber.titel"),
			StatPflegeRechte.TAB_BEWERBER_PERS_DATEN);
	}
}
