package dan.finanz.interfaces.sap_AWOBraunschweig;

import dan.finanz.interfaces.util.FibuInterfacesUtils;
import dan.stammdaten.businessObjects.Anrede;
import dan.stammdaten.businessObjects.Person;
import dan.stammdaten.businessObjects.Staat;

/**
 * Allgemeine Daten (BKNA1) eines Debitors: Satzart 2, Tabelle (30), Anrede (15), Name 1 = Nachname bzw. Name (35),
 * Name 2 = Vorname (35), Suchbegriff (10), Straße (35), Postleitzahl (10), Ort (35), Land (3), Telefon (16).
 * Die Anschrift ist die der Person des Kontos, bei der Kontengruppe MAHN die des Rechnungsempfängers.
 */
public class SAP_AWOBraunschweigPersonenBKNA1 extends SAP_AWOBraunschweigSatz
{
	public SAP_AWOBraunschweigPersonenBKNA1(SAP_AWOBraunschweigFibu pFibu)
	{
		super(pFibu);
	}

	@Override
	protected void fuelleFelder() throws Exception
	{
		Person lPerson = getAdressPerson();
		Anrede lAnrede = lPerson.getAnrede() == null ? null : FibuInterfacesUtils.getAnrede(lPerson.getAnrede().getId());
		Staat lLand = lPerson.getLand() == null ? null : lPerson.getLand().readFallsSpalteNull();
		String lNachname = lPerson.getNachname();
		feld("2", 1);
		feld("BKNA1", 30);
		feld(lAnrede == null ? null : lAnrede.getBezeichnung(), 15);
		feld(lNachname, 35);
		feld(lPerson.getVorname(), 35);
		feld(lNachname == null ? null : lNachname.toUpperCase(), 10);
		feld(lPerson.getStrasse(), 35);
		feld(lPerson.getPostleitzahl(), 10);
		feld(lPerson.getOrt(), 35);
		feld(lLand == null ? null : lLand.getKuerzel(), 3);
		feld(lPerson.getTelefonPrivat(), 16);
	}
}
