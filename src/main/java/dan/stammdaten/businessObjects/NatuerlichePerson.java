/*
 * Adds personal data for natural persons on top of Person. Examples are title, birth date and
 * name, sex, private and business phone and fax numbers, and a bookkeeping account number. Each
 * accessor reads or writes a PERSONEN column through the generic value store by its literal column
 * name. The table description is copied from the superclass, and validation is routed to
 * validatePerson.
 */
package dan.stammdaten.businessObjects;

import dan.database.DanConnection;
import dan.database.metaData.TableDescription;
import dan.database.metaData.Validator;
import dan.util.DanDate;
import dan.util.Geschlecht;
import dan.util.Uhr;

import java.util.ArrayList;

/**
 * Eine natuerliche Person (Bewohner, Mitarbeiter, Angehoerige, Aerzte ...): Titel, Geburtsdaten,
 * Geschlecht und private Kontaktdaten. Die Zeilen stehen in PERSONEN.
 */
public class NatuerlichePerson extends Person
{
	public NatuerlichePerson()
	{
		super();
	}

	public NatuerlichePerson(Long pId)
	{
		super(pId);
	}

	protected NatuerlichePerson(NatuerlichePerson pPerson)
	{
		super(pPerson);
	}

	/**
	 * This copy-constructor variant hands an exclusion list on to Person's copy constructor.
	 */
	protected NatuerlichePerson(NatuerlichePerson pPerson, ArrayList pExclude)
	{
		super(pPerson, pExclude);
	}

	@Override
	public Object clone()
	{
		return new NatuerlichePerson(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		// The description is inherited from the superclass table rather than built column by
		// column. Only the validator is replaced.
		TableDescription lTable = TableDescription.copyFromSuperclass(NatuerlichePerson.class);
		// Die Pruefungen fuer Personen sind in validatePerson implementiert
		lTable.setValidator(new Validator<Person>()
		{
			@Override
			public void validate(DanConnection pDanConnection, TableDescription pTable, Person pBusinessObject, TransactionParameter pTransPara) throws Exception
			{
				pBusinessObject.validatePerson(pDanConnection, pTransPara);
			}
		});
		return lTable;
	}

	public Titel getTitel()
	{
		// The column names in these accessors are string literals, so they must match the PERSONEN
		// column names exactly.
		return (Titel) getValue("PERS_TITE_ID");
	}

	public DanDate getGeburtsdatum()
	{
		return (DanDate) getValue("PERS_GEBURTSDATUM");
	}

	public void setGeburtsdatum(DanDate pGeburtsdatum)
	{
		setValue("PERS_GEBURTSDATUM", pGeburtsdatum);
	}

	public String getGeburtsdatumToDateStringNullsafe()
	{
		DanDate lGeburtsdatum = getGeburtsdatum();
		// Without a birth date, callers get an empty string instead of null, so they can
		// concatenate the result directly.
		return lGeburtsdatum == null ? "" : lGeburtsdatum.toDateString();
	}

	public String getGeburtsname()
	{
		return (String) getValue("PERS_GEBURTSNAME");
	}

	public Geschlecht getGeschlecht()
	{
		return (Geschlecht) getValue("PERS_GESCHLECHT");
	}

	public void setGeschlecht(Geschlecht pGeschlecht)
	{
		setValue("PERS_GESCHLECHT", pGeschlecht);
	}

	public void setTelefonPrivat(String pTelefon)
	{
		setValue("TELEFON_PRIVAT", pTelefon);
	}

	public String getHandyDienstlich()
	{
		return (String) getValue("HANDY_DIENSTLICH");
	}

	public void setHandyDienstlich(String pHandy)
	{
		setValue("HANDY_DIENSTLICH", pHandy);
	}

	public String getHandyPrivat()
	{
		return (String) getValue("HANDY_PRIVAT");
	}

	public String getFaxPrivat()
	{
		return (String) getValue("FAX_PRIVAT");
	}

	public String getFaxDienstlich()
	{
		return (String) getValue("FAX_DIENSTLICH");
	}

	public Long getFibuKontoNr()
	{
		return (Long) getValue("PERS_FIBU_KONTO_NR");
	}

	/** Alter in vollendeten Jahren am Stichtag (ohne Stichtag: heute); null ohne Geburtsdatum. */
	public Long getAlterAuf(DanDate pStichtag)
	{
		DanDate lGeburtsdatum = getGeburtsdatum();
		// Falls back to the current time from Uhr when no reference day is given. The computation
		// itself is left to DanDate.getAlterAuf.
		return lGeburtsdatum == null ? null : lGeburtsdatum.getAlterAuf(pStichtag != null ? pStichtag : Uhr.getTime());
	}
}
