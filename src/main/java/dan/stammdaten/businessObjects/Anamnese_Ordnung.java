/*
 * Describes the ANAMNESE_ORDNUNG table, in which each row is a dated anamnesis stand for a
 * resident carrying an AnamneseTyp, and answers which stand is the latest. getLetztenStand loads
 * all of a resident's rows newest first and keeps the first. Both getLastAnamneseTyp overloads
 * build on it; the one without a connection takes the application's DanConnection.
 */
package dan.stammdaten.businessObjects;

import dan.application.Application;
import dan.database.DanConnection;
import dan.database.QueryDefinition;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;
import dan.util.AnamneseTyp;
import dan.util.DanDate;

import java.util.ArrayList;

/**
 * Stand der Anamnese eines Bewohners mit dem verwendeten Anamnesetyp (z.B. SIS).
 */
public class Anamnese_Ordnung extends BusinessObject
{
	public static final String ANAMNESE_ORDNUNG = "ANAMNESE_ORDNUNG";
	public static final String ANOR_PERSCLIENT_ID = "ANOR_PERSCLIENT_ID";
	public static final String ANOR_STAND = "ANOR_STAND";
	public static final String ANOR_TYP = "ANOR_TYP";
	public static final String ANOR_ID = "ANOR_ID";

	public Anamnese_Ordnung()
	{
		super();
	}

	public Anamnese_Ordnung(Long pId)
	{
		super(pId);
	}

	protected Anamnese_Ordnung(Anamnese_Ordnung pAnamnese_Ordnung)
	{
		super(pAnamnese_Ordnung);
	}

	@Override
	public Object clone()
	{
		return new Anamnese_Ordnung(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		TableDescription lTable = new TableDescription(ANAMNESE_ORDNUNG, (StatPflegeRechte) null, "pflegedok", "onlyItem.anamneseOrdnung");
		lTable.setAlias("ANOR");
		lTable.setCorrespondingClass(Anamnese_Ordnung.class);
		lTable.addColumn(new ColumnDescription(ANOR_PERSCLIENT_ID, lTable, false, 15, Bewohner.class, true));
		lTable.addColumn(new ColumnDescription(ANOR_STAND, lTable, false, DanDate.class, true));
		// The type sits in a column two characters wide and is read back as an AnamneseTyp by
		// getAnamneseTyp.
		lTable.addColumn(new ColumnDescription(ANOR_TYP, lTable, false, 2, AnamneseTyp.class, true));
		return lTable;
	}

	public AnamneseTyp getAnamneseTyp()
	{
		return (AnamneseTyp) getValue(ANOR_TYP);
	}

	/** Die juengste Anamnese des Bewohners oder null. */
	public static Anamnese_Ordnung getLetztenStand(Bewohner pBewohner, DanConnection pDanConnection) throws Exception
	{
		QueryDefinition lQuery = new QueryDefinition(Anamnese_Ordnung.class);
		lQuery.setWhereClause(pDanConnection.getDatabaseFormatter().formatWhereLong(ANOR_PERSCLIENT_ID, pBewohner));
		// No date limit applies, so a stand dated in the future counts as the latest. Stands with
		// the same date are ordered by descending ANOR_ID, so the higher id wins.
		lQuery.setOrderByClause(" ORDER BY " + ANOR_STAND + " DESC, " + ANOR_ID + " DESC");
		ArrayList<Anamnese_Ordnung> lListe = lQuery.executeQuery(pDanConnection);
		return lListe.isEmpty() ? null : lListe.get(0);
	}

	/** Typ der juengsten Anamnese des Bewohners; null ohne Anamnese. */
	public static AnamneseTyp getLastAnamneseTyp(Bewohner pBewohner, DanConnection pDanConnection) throws Exception
	{
		Anamnese_Ordnung lStand = getLetztenStand(pBewohner, pDanConnection);
		// A resident with no stand yields null instead of a type, so callers must handle a missing
		// anamnesis.
		return lStand == null ? null : lStand.getAnamneseTyp();
	}

	public static AnamneseTyp getLastAnamneseTyp(Bewohner pBewohner) throws Exception
	{
		// Convenience overload that runs the lookup on the connection from
		// Application.getInstance().
		return getLastAnamneseTyp(pBewohner, Application.getInstance().getDanConnection());
	}
}
