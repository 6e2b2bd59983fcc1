/*
 * A Kostentraeger subtype whose new instances are stamped with the person type SOZIALAMT. It takes
 * its table description from the superclass and replaces only the read right, setting it to
 * TAB_ADRESSEN_SOZIALAMT. readFallsSpalteNull is narrowed to return this type.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;
import dan.util.Personentyp;

import java.util.ArrayList;

/**
 * Sozialamt (Personentyp SOZIALAMT) als Kostentraeger der Sozialhilfe.
 */
public class Sozialamt extends Kostentraeger
{
	public Sozialamt()
	{
		super();
		// Both the plain and the id constructor set the person type after the superclass
		// constructor has run.
		setPersonentyp(Personentyp.SOZIALAMT);
	}

	public Sozialamt(Long pId)
	{
		super(pId);
		setPersonentyp(Personentyp.SOZIALAMT);
	}

	protected Sozialamt(Sozialamt pSozialamt)
	{
		// No type is set here; the copy gets whatever state the superclass copies from pSozialamt.
		super(pSozialamt);
	}

	@Override
	public Object clone()
	{
		return new Sozialamt(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		TableDescription lTable = TableDescription.copyFromSuperclass(Sozialamt.class);
		ArrayList lRechte = new ArrayList();
		lRechte.add(StatPflegeRechte.TAB_ADRESSEN_SOZIALAMT);
		// The list holds exactly one right, so read access depends only on TAB_ADRESSEN_SOZIALAMT.
		lTable.changeReadRights(lRechte);
		return lTable;
	}

	@Override
	public Sozialamt readFallsSpalteNull() throws Exception
	{
		// The override only casts the inherited result, so callers receive a Sozialamt without
		// casting it themselves.
		return (Sozialamt) super.readFallsSpalteNull();
	}
}
