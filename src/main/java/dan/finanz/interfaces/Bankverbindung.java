/*
 * Holds the bank details of a debtor account for the accounting transfer as fixed values.
 * AbstractFibuInterface.getBankverbindung builds it only when an IBAN exists, from either the
 * relative relationship or the person.
 */
package dan.finanz.interfaces;

import dan.stammdaten.businessObjects.Bank;
import dan.util.DanDate;

/**
 * Bankverbindung eines Personenkontos für die Fibu-Übergabe: Bank, IBAN, Kontoinhaber und das
 * SEPA-Lastschriftmandat.
 */
public class Bankverbindung
{
	private final Bank iBank;
	private final String iIban;
	private final String iKontoinhaber;
	private final String iMandatsReferenz;
	private final DanDate iMandatsDatum;
	private final boolean iLastschrift;

	public Bankverbindung(Bank pBank, String pIban, String pKontoinhaber, String pMandatsReferenz, DanDate pMandatsDatum, boolean pLastschrift)
	{
		iBank = pBank;
		iIban = pIban;
		iKontoinhaber = pKontoinhaber;
		iMandatsReferenz = pMandatsReferenz;
		iMandatsDatum = pMandatsDatum;
		iLastschrift = pLastschrift;
	}

	public String getIban()
	{
		return iIban;
	}

	/** Länderkennzeichen der Bank (die ersten beiden Zeichen der IBAN) */
	public String getLand()
	{
		// Takes the first two characters in upper case, so "de12…" gives "DE"; an IBAN shorter
		// than two characters gives null.
		return iIban.length() < 2 ? null : iIban.substring(0, 2).toUpperCase();
	}

	public String getBic()
	{
		// Both BIC and bank code come from the Bank object and are null when no bank was given.
		return iBank == null ? null : (String) iBank.getValue(Bank.BANK_BIC);
	}

	public String getBankleitzahl()
	{
		return iBank == null ? null : (String) iBank.getValue(Bank.BANK_BLZ);
	}

	public String getKontoinhaber()
	{
		return iKontoinhaber;
	}

	public String getMandatsReferenz()
	{
		return iMandatsReferenz;
	}

	public DanDate getMandatsDatum()
	{
		return iMandatsDatum;
	}

	/** Darf vom Konto abgebucht werden? */
	public boolean isLastschrift()
	{
		// Comes from the person's direct-debit permission, even when the IBAN comes from the
		// relative relationship.
		return iLastschrift;
	}
}
