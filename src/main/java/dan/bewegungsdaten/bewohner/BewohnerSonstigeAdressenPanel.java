/*
 * Register of further addresses of the client: a single field selects a person of the
 * Sonstige-Adresse type, and each saved row points to the client through CLSA_PERSCLIENT_ID.
 * Because that field carries a person type other than Aufenthaltsort, the base panel adds an
 * edit-address button for it.
 */
package dan.bewegungsdaten.bewohner;

import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.Person;
import dan.stammdaten.businessObjects.SonstigeAdressenBeziehung;

import java.util.ArrayList;
import java.util.ResourceBundle;

/**
 * Register "Sonstige Adressen": weitere Adressen (Personentyp Sonstige Adresse) des Bewohners.
 */
public class BewohnerSonstigeAdressenPanel extends BewohnerRegisterPanel
{
	private static final long serialVersionUID = 1L;

	public BewohnerSonstigeAdressenPanel(BewohnerController pController, ResourceBundle pResources)
	{
		super(pController, pResources, BewohnerController.RECHT_SONSTIGE_ADRESSEN, SonstigeAdressenBeziehung.class,
			SonstigeAdressenBeziehung.CLSA_PERSCLIENT_ID,
			new Feld(SonstigeAdressenBeziehung.CLSA_SONSTIGE_ID, "label.sonstigeAdresse", Person.PTYP_SONSTIGE_ADRESSE));
	}

	protected ArrayList<? extends BusinessObject> getZeilen(Bewohner pBewohner)
	{
		return pBewohner.getSonstigeAdressenBeziehungen();
	}
}
