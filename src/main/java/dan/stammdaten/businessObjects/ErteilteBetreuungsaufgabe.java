/*
 * Models a duty area assigned to a carer relationship. getTableDescription registers
 * ERTEILTE_AUFGABEN under the right TAB_BEWOHNER_BETREUER, with references to BetreuerBeziehung,
 * Betreuungsaufgabe and a JuristischePerson as court, plus a 50-wide file reference text. Only the
 * carer link and the file reference have setters; both write straight through setValue under the
 * same constants the table description declares.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;

/**
 * Aufgabenkreis, den ein Gericht dem Betreuer eines Bewohners uebertragen hat.
 */
public class ErteilteBetreuungsaufgabe extends BusinessObject
{
	public static final String ERTEILTE_AUFGABEN = "ERTEILTE_AUFGABEN";
	public static final String EAUF_CLBT_ID = "EAUF_CLBT_ID";
	public static final String EAUF_BEAU_ID = "EAUF_BEAU_ID";
	public static final String EAUF_GERICHT_ID = "EAUF_GERICHT_ID";
	public static final String EAUF_AKTENZEICHEN = "EAUF_AKTENZEICHEN";

	public ErteilteBetreuungsaufgabe()
	{
		super();
	}

	public ErteilteBetreuungsaufgabe(Long pId)
	{
		super(pId);
	}

	protected ErteilteBetreuungsaufgabe(ErteilteBetreuungsaufgabe pErteilteBetreuungsaufgabe)
	{
		super(pErteilteBetreuungsaufgabe);
	}

	@Override
	public Object clone()
	{
		return new ErteilteBetreuungsaufgabe(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		TableDescription lTable = new TableDescription(ERTEILTE_AUFGABEN, StatPflegeRechte.TAB_BEWOHNER_BETREUER, "bewohner", "onlyItem.erteilteBetreuungsaufgabe");
		lTable.setAlias("EAUF");
		lTable.setCorrespondingClass(ErteilteBetreuungsaufgabe.class);
		// The first two references are declared with false as third argument, while the court and
		// the file reference use true, so the two groups differ in that flag.
		lTable.addColumn(new ColumnDescription(EAUF_CLBT_ID, lTable, false, 15, BetreuerBeziehung.class, true));
		lTable.addColumn(new ColumnDescription(EAUF_BEAU_ID, lTable, false, 15, Betreuungsaufgabe.class, true));
		lTable.addColumn(new ColumnDescription(EAUF_GERICHT_ID, lTable, true, 15, JuristischePerson.class, true));
		lTable.addColumn(new ColumnDescription(EAUF_AKTENZEICHEN, lTable, true, 50, String.class, true));
		return lTable;
	}

	public void setBetreuerBeziehung(BetreuerBeziehung pBetreuerBeziehung)
	{
		// Stores the relationship object itself under EAUF_CLBT_ID, which matches the
		// BetreuerBeziehung class declared for that column.
		setValue(EAUF_CLBT_ID, pBetreuerBeziehung);
	}

	public void setAktenzeichen(String pAktenzeichen)
	{
		setValue(EAUF_AKTENZEICHEN, pAktenzeichen);
	}
}
