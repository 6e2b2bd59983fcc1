package dan.stammdaten.adressen;

import dan.controlling.basic.BasicController;
import dan.controlling.basic.component.BasicComponent;
import dan.database.QueryDefinition;
import dan.database.implementation.DatabaseFormatter;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.exceptionHandling.DanWrappedRunTimeException;
import dan.gui.DanButton;
import dan.gui.DanPanel;
import dan.gui.DanTextField;
import dan.gui.GUIFactory;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.DTA_Kostentraeger;
import dan.stammdaten.businessObjects.JuristischePerson;
import dan.stammdaten.businessObjects.Kostentraeger;
import dan.util.DTA_Verfahren;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.ResourceBundle;

/**
 * Adressdaten einer juristischen Person (Gericht, Sozialamt, Kasse ...): die Felder des {@link AdressenPanel} mit
 * Namenszusatz statt Vorname und bei Kostenträgern das Institutionskennzeichen (SGB V). Gespeichert wird die Person,
 * die {@link #getBusinessObject()} aus den Feldern baut; Unterklassen überschreiben sie und füllen dabei mit
 * {@link #fillJuristischePerson(JuristischePerson)} die Daten dieses Panels.
 */
public class JuristischePersonAdressenPanel extends AdressenPanel
{
	private static final long serialVersionUID = 1L;

	protected DanTextField textfieldInstitutionsKz;
	private DanButton iButtonInstitutionsKz;

	public JuristischePersonAdressenPanel(BasicController pController, ResourceBundle pResources)
	{
		super(pController, pResources);
		if (getIsKNummerFieldAllowed())
		{
			addInstitutionsKzZeile();
		}
	}

	protected String getVornameLabel()
	{
		return iLocalResources.getString("JuristischePersonAdressenPanel.label.namenszusatz");
	}

	/**
	 * Das Institutionskennzeichen gibt es bei Kostenträgern, wenn die Abrechnungsfelder angezeigt werden.
	 */
	protected boolean getIsKNummerFieldAllowed()
	{
		return controller.isTulipanFieldsDisplayAllowed() && Kostentraeger.class.isAssignableFrom(iAdressenController.getPersonKlasse());
	}

	/**
	 * Gibt an, ob neben dem Institutionskennzeichen der Knopf zum Befüllen aus der IK-Nummer steht.
	 */
	protected boolean isButtonIKSuchenVisible()
	{
		return false;
	}

	protected ArrayList<BasicComponent> getBasicFields() throws Exception
	{
		ArrayList<BasicComponent> lList = super.getBasicFields();
		if (getIsKNummerFieldAllowed())
		{
			textfieldInstitutionsKz = GUIFactory.getFieldText(150, this);
			// steht mit seinem Knopf in einer eigenen Zeile (addInstitutionsKzZeile)
			lList.add(new BasicComponent(getBasicTable(), textfieldInstitutionsKz, null, "PERS_IK_NR"));
		}
		else
		{
			textfieldInstitutionsKz = new DanTextField();
		}
		return lList;
	}

	private void addInstitutionsKzZeile()
	{
		DanPanel lPanelSub = GUIFactory.getPanelSub();
		lPanelSub.addToPanel(textfieldInstitutionsKz, 0, 0, 1, 1, HORIZONTAL);
		if (isButtonIKSuchenVisible())
		{
			iButtonInstitutionsKz = GUIFactory.getButtonImage("uebersicht.gif",
					iLocalResources.getString("JuristischePersonAdressenPanel.button.ikSuchen.tooltip"), pE -> openIKNrSuche(DTA_Verfahren.SGB_V, textfieldInstitutionsKz));
			iButtonInstitutionsKz.setName("buttonInstitutionsKz");
			GUIFactory.setComponentSize(iButtonInstitutionsKz, new Dimension(GUIFactory.STANDARD_FIELD_HEIGHT, GUIFactory.STANDARD_FIELD_HEIGHT));
			lPanelSub.addToPanel(iButtonInstitutionsKz, 1, 0, 1, 1, NONE);
		}
		addToPanel(GUIFactory.getLabel(iLocalResources.getString("JuristischePersonAdressenPanel.label.institutionskz")), 10, 50, 1, 1, NONE);
		addToPanel(lPanelSub, 20, 50, 1, 1, HORIZONTAL);
	}

	public void updatePanel(boolean pModify)
	{
		super.updatePanel(pModify);
		if (iButtonInstitutionsKz != null)
		{
			iButtonInstitutionsKz.setEnabled(pModify);
		}
	}

	/**
	 * Befüllt den Namen aus dem Eintrag der Kostenträgerdatei (des aktuellen Mandanten) zur IK-Nummer im Feld pFeld
	 * für das Verfahren; ohne Eintrag kommt ein Hinweis.
	 */
	protected void openIKNrSuche(DTA_Verfahren pVerfahren, DanTextField pFeld)
	{
		String lIK = pFeld.getText() == null ? "" : pFeld.getText().trim();
		if (lIK.isEmpty())
		{
			controller.showInformationMessageBox(iLocalResources.getString("JuristischePersonAdressenPanel.message.ikSuchen.ohneIK"));
			return;
		}
		try
		{
			DatabaseFormatter lFormat = controller.getDanConnection().getDatabaseFormatter();
			QueryDefinition lQuery = new QueryDefinition(DTA_Kostentraeger.class);
			TableDescription lTable = lQuery.getTableDescription();
			lQuery.setWhereClause(lFormat.formatWhereString(lTable.getColumn(DTA_Kostentraeger.DTAK_IK), lIK) + " AND "
					+ lFormat.formatWhereString(lTable.getColumn(DTA_Kostentraeger.DTAK_VERFAHREN), pVerfahren.getDatabaseTag()) + " AND "
					+ lFormat.formatWhereLong("DTAK_MAND_ID", controller.getCurrentMandant()));
			ArrayList<DTA_Kostentraeger> lEintraege = lQuery.executeQuery(controller.getDanConnection());
			String lName = lEintraege.isEmpty() ? null : (String)lEintraege.get(0).getValue(DTA_Kostentraeger.DTAK_NAME);
			if (lName == null)
			{
				controller.showInformationMessageBox(iLocalResources.getString("JuristischePersonAdressenPanel.message.ikSuchen.keinEintrag")
						.replace("<IK>", lIK).replace("<VERFAHREN>", pVerfahren.toString()));
				return;
			}
			getBasicField("PERS_NACHNAME").setPreferredValue(lName);
			controller.setSaveButtonStatus(true);
		}
		catch (Exception pEx)
		{
			controller.findAndShowErrorMessage(pEx);
		}
	}

	/**
	 * Die zu speichernde Person: eine Kopie der angezeigten (neu: eine neue) mit den Werten der Felder.
	 */
	public BusinessObject getSaveData() throws Exception
	{
		return getBusinessObject();
	}

	/**
	 * Baut die Person aus den Feldern. Unterklassen mit weiteren Feldern überschreiben die Methode und rufen
	 * {@link #fillJuristischePerson(JuristischePerson)} auf.
	 */
	public BusinessObject getBusinessObject() throws Exception
	{
		JuristischePerson lPerson = (JuristischePerson)iAdressenController.getPersonKlasse().getDeclaredConstructor().newInstance();
		fillJuristischePerson(lPerson);
		return lPerson;
	}

	/**
	 * Überträgt die angezeigte Person (Id, Zeitstempel und alle gelesenen Spalten) und die Felder dieses Panels in
	 * pJuristischePerson.
	 */
	public void fillJuristischePerson(JuristischePerson pJuristischePerson)
	{
		BusinessObject lAktuell = controller.isNewData() ? null : controller.getCurrentBusinessObject();
		if (lAktuell != null && lAktuell != pJuristischePerson)
		{
			pJuristischePerson.setId(lAktuell.getId());
			pJuristischePerson.setTimestamp(lAktuell.getTimestamp());
			pJuristischePerson.setMandant(lAktuell.getMandant());
			for (ColumnDescription lColumn : lAktuell.getMyTableDescription().getColumnsWithoutStandardColumns())
			{
				if (lAktuell.hasValue(lColumn.getName()))
				{
					pJuristischePerson.setValue(lColumn.getName(), lAktuell.getValue(lColumn.getName()));
				}
			}
		}
		pJuristischePerson.setPersonentyp(iAdressenController.getPersonentyp());
		try
		{
			getData(COMP_MAIN, pJuristischePerson);
		}
		catch (Exception pEx)
		{
			throw new DanWrappedRunTimeException(pEx);
		}
	}
}
