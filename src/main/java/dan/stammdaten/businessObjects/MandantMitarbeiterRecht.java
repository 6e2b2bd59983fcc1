/*
 * Describes the table that allows a Mitarbeiter to work in a Mandant, under the alias MAMI; each
 * row pairs one employee with one client. Mandant registers this table as dependent through
 * MAMI_ERLAUBT_MAND_ID. queryErlaubteMandanten reads the rows of one employee and turns them into
 * the list of allowed clients.
 */
package dan.stammdaten.businessObjects;

import dan.database.DanConnection;
import dan.database.QueryDefinition;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;

import java.util.ArrayList;

/**
 * Erlaubnis eines Mitarbeiters, im Mandanten zu arbeiten.
 */
public class MandantMitarbeiterRecht extends BusinessObject
{
	public static final String MANDANT_MITARBEITER_RECHT = "MANDANT_MITARBEITER_RECHT";
	public static final String MAMI_PERSMITA_ID = "MAMI_PERSMITA_ID";
	public static final String MAMI_ERLAUBT_MAND_ID = "MAMI_ERLAUBT_MAND_ID";

	public MandantMitarbeiterRecht()
	{
		super();
	}

	public MandantMitarbeiterRecht(Long pId)
	{
		super(pId);
	}

	protected MandantMitarbeiterRecht(MandantMitarbeiterRecht pObject)
	{
		super(pObject);
	}

	@Override
	public Object clone()
	{
		return new MandantMitarbeiterRecht(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		TableDescription lTable = new TableDescription(MANDANT_MITARBEITER_RECHT, (StatPflegeRechte) null, "mitarbeiter", "onlyItem.mandantMitarbeiterRecht");
		lTable.setAlias("MAMI");
		lTable.setCorrespondingClass(MandantMitarbeiterRecht.class);
		// Switches copy-with-client off, matching the setting on the Mandant table.
		lTable.setCopyWithMandant(false);
		lTable.addColumn(new ColumnDescription(MAMI_PERSMITA_ID, lTable, false, 15, Mitarbeiter.class, true));
		lTable.addColumn(new ColumnDescription(MAMI_ERLAUBT_MAND_ID, lTable, false, 15, Mandant.class, true));
		return lTable;
	}
	/** Die Mandanten, in denen der Mitarbeiter arbeiten darf (vollstaendig geladen, nach Bezeichnung). */

	public static ArrayList<Mandant> queryErlaubteMandanten(Mitarbeiter pMitarbeiter, DanConnection pDanConnection) throws Exception
	{
		QueryDefinition lQuery = new QueryDefinition(MandantMitarbeiterRecht.class);
		// The join loads the referenced Mandant into MAMI_ERLAUBT_MAND_ID. That is why the loop
		// below can cast the value to Mandant, and why ordering by the Mandant column
		// MAND_BEZEICHNUNG works.
		lQuery.addJoinQuery(MAMI_ERLAUBT_MAND_ID, new QueryDefinition(Mandant.class));
		// Filters on the employee column, with the condition built by the connection's database
		// formatter.
		lQuery.setWhereClause(pDanConnection.getDatabaseFormatter().formatWhereLong(MAMI_PERSMITA_ID, pMitarbeiter));
		lQuery.setOrderByClause(" ORDER BY " + Mandant.MAND_BEZEICHNUNG);
		ArrayList<MandantMitarbeiterRecht> lRechte = lQuery.executeQuery(pDanConnection);
		ArrayList<Mandant> lMandanten = new ArrayList<>();
		// Keeps the query's order. An employee without rows gets an empty list, not null.
		for (MandantMitarbeiterRecht lRecht : lRechte)
		{
			lMandanten.add((Mandant) lRecht.getValue(MAMI_ERLAUBT_MAND_ID));
		}
		return lMandanten;
	}
}
