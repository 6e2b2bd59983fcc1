/*
 * Represents a resident's snapshot in the shared PERSONEN_HISTORIE table. The table description is
 * copied from PersonenHistorie. The Bewohner constructor reuses the parent's copying of the
 * tracked columns.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.TableDescription;

/**
 * Historieneintrag eines Bewohners (in PERSONEN_HISTORIE), geschrieben beim Anlegen und bei
 * historienrelevanten Aenderungen.
 */
public class PersonenHistorieBewohner extends PersonenHistorie
{
	public PersonenHistorieBewohner()
	{
		super();
	}

	public PersonenHistorieBewohner(Long pId)
	{
		super(pId);
	}

	protected PersonenHistorieBewohner(PersonenHistorieBewohner pHistorie)
	{
		super(pHistorie);
	}

	/**
	 * This public constructor exposes the parent's protected Person snapshot constructor for
	 * residents only.
	 */
	public PersonenHistorieBewohner(Bewohner pBewohner)
	{
		super(pBewohner);
	}

	@Override
	public Object clone()
	{
		return new PersonenHistorieBewohner(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		return TableDescription.copyFromSuperclass(PersonenHistorieBewohner.class);
	}
}
