/*
 * Builds the popup text for invoice recipients. A Person shows its name plus, when the combo model
 * returns a role, that role in parentheses. Any other value falls back to the base renderer's
 * text.
 */
package dan.stammdaten.shared;

import dan.gui.renderer.DanComboPopupRenderer;
import dan.stammdaten.businessObjects.JuristischePerson;
import dan.stammdaten.businessObjects.Person;

/**
 * Zeigt in der Auswahl der Rechnungsempfänger den Namen und die Rolle des Empfängers für den Bewohner.
 */
public class RechnungsempfaengerComboPopupRenderer extends DanComboPopupRenderer
{
	private static final long serialVersionUID = 1L;

	private final RechnungsEmpfaengerComboBoxModel iModel;

	public RechnungsempfaengerComboPopupRenderer(RechnungsEmpfaengerComboBoxModel pModel)
	{
		iModel = pModel;
	}

	@Override
	protected String getTextForList(Object pValue)
	{
		if (!(pValue instanceof Person))
		{
			return super.getTextForList(pValue);
		}
		Person lPerson = (Person)pValue;
		// Legal persons use toString; natural persons use the surname-first form.
		String lName = lPerson instanceof JuristischePerson ? lPerson.toString() : lPerson.getNachnameVorname();
		String lRolle = iModel.getRolle(lPerson);
		// For example, name N with role R gives "N (R)"; a null role leaves just N.
		return lRolle == null ? lName : lName + " (" + lRolle + ")";
	}
}
