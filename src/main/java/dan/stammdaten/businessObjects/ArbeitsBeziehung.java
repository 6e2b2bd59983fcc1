/*
 * Maps the ARBEITS_BEZIEHUNG table, which ties a Mitarbeiter to a Beruf over a validity period,
 * and exposes that Beruf as the function. The static lookup builds a where clause from the
 * connection's DatabaseFormatter and today's date, sorts the matches and keeps only the first.
 */
package dan.stammdaten.businessObjects;

import dan.database.DanConnection;
import dan.database.QueryDefinition;
import dan.database.implementation.DatabaseFormatter;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;
import dan.util.DanDate;
import dan.util.Uhr;

import java.util.ArrayList;

/**
 * Arbeitsverhaeltnis eines Mitarbeiters mit Zeitraum und Funktion (Beruf/Qualifikation).
 */
public class ArbeitsBeziehung extends BusinessObject
{
	public static final String ARBEITS_BEZIEHUNG = "ARBEITS_BEZIEHUNG";
	public static final String ARBZ_PERSMITA_ID = "ARBZ_PERSMITA_ID";
	public static final String ARBZ_BERU_ID = "ARBZ_BERU_ID";
	public static final String ARBZ_GUELTIG_VON = "ARBZ_GUELTIG_VON";
	public static final String ARBZ_GUELTIG_BIS = "ARBZ_GUELTIG_BIS";

	public ArbeitsBeziehung()
	{
		super();
	}

	public ArbeitsBeziehung(Long pId)
	{
		super(pId);
	}

	protected ArbeitsBeziehung(ArbeitsBeziehung pArbeitsBeziehung)
	{
		super(pArbeitsBeziehung);
	}

	@Override
	public Object clone()
	{
		return new ArbeitsBeziehung(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		TableDescription lTable = new TableDescription(ARBEITS_BEZIEHUNG, StatPflegeRechte.TAB_MITARBEITER_PERSOENLICHE_DATEN, "mitarbeiter", "onlyItem.arbeitsBeziehung");
		lTable.setAlias("ARBZ");
		lTable.setCorrespondingClass(ArbeitsBeziehung.class);
		lTable.addColumn(new ColumnDescription(ARBZ_PERSMITA_ID, lTable, false, 15, Mitarbeiter.class, true));
		lTable.addColumn(new ColumnDescription(ARBZ_BERU_ID, lTable, true, 15, Beruf.class, true));
		lTable.addColumn(new ColumnDescription(ARBZ_GUELTIG_VON, lTable, false, DanDate.class, true));
		lTable.addColumn(new ColumnDescription(ARBZ_GUELTIG_BIS, lTable, true, DanDate.class, true));
		return lTable;
	}

	public Beruf getFunktion()
	{
		return (Beruf) getValue(ARBZ_BERU_ID);
	}

	/**
	 * Liefert das heute gueltige Arbeitsverhaeltnis des Mitarbeiters, fuer das eine Funktion
	 * eingetragen ist (bei mehreren das zuletzt begonnene), sonst null.
	 */
	public static ArbeitsBeziehung getAktuelleArbeitsbeziehungMitQualifikation(Mitarbeiter pMitarbeiter, DanConnection pDanConnection) throws Exception
	{
		// The formatter comes from the given connection, so the date literal and clauses are
		// written for that connection's database.
		DatabaseFormatter lFormat = pDanConnection.getDatabaseFormatter();
		String lHeute = lFormat.formatDate(Uhr.getTime());
		QueryDefinition lQuery = new QueryDefinition(ArbeitsBeziehung.class);
		// A row qualifies when it has a Beruf, has started by today and either has no end or ends
		// today or later; an open end counts as still valid.
		lQuery.setWhereClause(lFormat.formatWhereLong(ARBZ_PERSMITA_ID, pMitarbeiter) + " AND " + ARBZ_BERU_ID + " IS NOT NULL AND "
			+ ARBZ_GUELTIG_VON + " <= " + lHeute + " AND (" + ARBZ_GUELTIG_BIS + " IS NULL OR " + ARBZ_GUELTIG_BIS + " >= " + lHeute + ")");
		// Newest start first, so get(0) is the most recently begun qualifying row; e.g. rows
		// starting on day 10 and day 20, both still open, yield the day-20 row.
		lQuery.setOrderByClause(" ORDER BY " + ARBZ_GUELTIG_VON + " DESC");
		ArrayList<ArbeitsBeziehung> lListe = lQuery.executeQuery(pDanConnection);
		// An empty result gives null, so callers must handle an employee without a current
		// relation.
		return lListe.isEmpty() ? null : lListe.get(0);
	}
}
