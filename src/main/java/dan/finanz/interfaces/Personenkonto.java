package dan.finanz.interfaces;

import dan.stammdaten.businessObjects.Person;

/**
 * Ein Personenkonto (Debitor) der Fibu-Übergabe: die Person, deren Stammdaten übergeben werden, ihre
 * Kontonummer und der Bewohner, zu dem das Konto gehört.
 */
public class Personenkonto
{
	private final Person iPerson;
	private final Long iKontonummer;
	private final Long iBewohnerId;
	private final boolean iNewKonto;
	private final boolean iAbweichendeStammdaten;
	private final boolean iAbweichendeDebitorenNummer;

	/**
	 * @param pNewKonto das Konto wurde noch nie übergeben (wird angelegt statt geändert)
	 * @param pAbweichendeStammdaten die Rechnungen gehen an eine andere Person als die des Kontos
	 * @param pAbweichendeDebitorenNummer die Nummer ist die abweichende Debitorennummer einer Beziehung des Bewohners
	 */
	public Personenkonto(Person pPerson, Long pKontonummer, Long pBewohnerId, boolean pNewKonto, boolean pAbweichendeStammdaten,
			boolean pAbweichendeDebitorenNummer)
	{
		iPerson = pPerson;
		iKontonummer = pKontonummer;
		iBewohnerId = pBewohnerId;
		iNewKonto = pNewKonto;
		iAbweichendeStammdaten = pAbweichendeStammdaten;
		iAbweichendeDebitorenNummer = pAbweichendeDebitorenNummer;
	}

	public Person getPerson()
	{
		return iPerson;
	}

	public Long getKontonummer()
	{
		return iKontonummer;
	}

	public Long getBewohnerId()
	{
		return iBewohnerId;
	}

	public boolean isNewKonto()
	{
		return iNewKonto;
	}

	public boolean isAbweichendeStammdaten()
	{
		return iAbweichendeStammdaten;
	}

	public boolean isAbweichendeDebitorenNummer()
	{
		return iAbweichendeDebitorenNummer;
	}
}
