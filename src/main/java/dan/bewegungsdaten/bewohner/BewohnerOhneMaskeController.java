package dan.bewegungsdaten.bewohner;

import dan.stammdaten.businessObjects.Bewohner;

/**
 * Klienten-Controller ohne Fenster für einen Bewohner: andere Masken nutzen damit die Dialoge und Daten der
 * Klienten-Maske (z.B. Abwesenheitsmeldungen), ohne die Maske zu öffnen.
 */
public class BewohnerOhneMaskeController extends BewohnerController
{
	public BewohnerOhneMaskeController(Bewohner pBewohner) throws Exception
	{
		super();
		iBasicModel = buildModel();
		iBasicModel.setCurrentBusinessObject(pBewohner);
		getBewohnerModel().readBewohnerDetailPersoenlicheDaten();
	}
}
