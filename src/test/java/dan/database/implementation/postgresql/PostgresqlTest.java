/*
 * Tests the PostgreSQL layer against the test database. Where clauses from the formatter are run
 * against freshly saved residents. An insert is checked against the current value of its sequence
 * and against the stored mandant and user. The catalog queries are compared with the table
 * descriptions of the business objects.
 */
package dan.database.implementation.postgresql;

import static dan.database.TestDatenbank.laden;
import static org.junit.jupiter.api.Assertions.*;

import dan.database.DanConnection;
import dan.database.TestDatenbank;
import dan.database.implementation.DanResultSet;
import dan.database.implementation.DatabaseFormatter;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.IndexDescription;
import dan.database.metaData.databaseCreation.DBColumn;
import dan.database.metaData.databaseCreation.DBTable;
import dan.database.metaData.databaseCreation.Index;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.Eigentum;
import dan.stammdaten.businessObjects.Injektionsplan;
import dan.stammdaten.businessObjects.Person;
import dan.stammdaten.businessObjects.TransactionHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

/** Die PostgreSQL-Teile der Persistenz: Formatierer, Einfügen mit Ids aus der Sequenz, Lesen des Katalogs. */
class PostgresqlTest
{
	/** IN und NOT IN mit einem und mehreren Werten; NOT IN auf einer nullbaren Long-Spalte schließt NULL ein. */
	@Test
	void whereInUndNotIn() throws Exception
	{
		// The test connection must use the PostgreSQL formatter.
		DatabaseFormatter lFormat = TestDatenbank.verbinden().getDatabaseFormatter();
		assertTrue(lFormat instanceof PostgresqlDatabaseFormatter);
		ColumnDescription lVorname = BusinessObject.getTableDescription(Person.class).getColumn("PERS_VORNAME");
		ColumnDescription lZahlungsziel = BusinessObject.getTableDescription(Person.class).getColumn("PERS_ZAHLUNGSZIEL");
		// A unique surname, so each query sees only the three residents saved here.
		String lName = "Filter" + System.nanoTime();
		// Payment terms are 14, 30 and null; the null term serves the NOT IN cases.
		Bewohner lAnna = bewohner(lName, "Anna", 14L);
		Bewohner lBernd = bewohner(lName, "Bernd", 30L);
		Bewohner lCarla = bewohner(lName, "Carla", null);

		assertEquals(Set.of(lAnna, lBernd), personen(lName, lFormat.formatWhereInLong("PERS_ID", liste(lAnna, lBernd))));
		assertEquals(Set.of(lAnna), personen(lName, lFormat.formatWhereInLong("PERS_ID", liste(lAnna))));
		// The resident with a null term is expected in NOT IN (14), although a plain SQL NOT IN
		// would leave that row out.
		assertEquals(Set.of(lBernd, lCarla), personen(lName, lFormat.formatWhereNotInLong(lZahlungsziel, liste(14L), "")));
		assertEquals(Set.of(lCarla), personen(lName, lFormat.formatWhereNotInLong(lZahlungsziel, liste(14L, 30L), "")));
		assertEquals(Set.of(lAnna, lBernd), personen(lName, lFormat.formatWhereInString(lVorname, liste("Anna", "Bernd"))));
		assertEquals(Set.of(lBernd, lCarla), personen(lName, lFormat.formatWhereNotInString(lVorname, liste("Anna"), "")));
	}

	/** Die Id eines neuen Objekts kommt aus der Sequenz; Mandant und letzter Benutzer sind die der Anmeldung. */
	@Test
	void einfuegenMitIdAusDerSequenz() throws Exception
	{
		DanConnection lConnection = TestDatenbank.verbinden();
		Eigentum lEigentum = new Eigentum();
		lEigentum.setBewohner(TestDatenbank.bewohner("Sequenz"));
		lEigentum.setBezeichnung("Brille");
		TransactionHandler.save(lEigentum);
		// In PostgreSQL, currval returns the value last drawn in this session, so the query must
		// run on the connection that saved the object.
		DanResultSet lResult = lConnection.executeQuery("SELECT currval('vshi_seq') AS WERT");
		lResult.next();
		assertEquals(lResult.getLongNotNull("WERT"), lEigentum.getId());
		lResult.close();
		Eigentum lGeladen = laden(Eigentum.class, "CLEI_ID = " + lEigentum.getId()).get(0);
		// ADMIN is the login used by TestDatenbank.verbinden.
		assertEquals("ADMIN", lGeladen.getLastUser());
		assertEquals(lConnection.getCurrentMandant(), lGeladen.getMandant());
	}

	/** Tabellen, Spalten (Länge, Nachkommastellen und NULL wie beschrieben), Indizes mit ihren Spalten, Primärschlüssel */
	@Test
	void katalogLesen() throws Exception
	{
		PostgresqlStammdatenQuery lQuery = (PostgresqlStammdatenQuery)TestDatenbank.verbinden().getStammdatenQuery();
		assertTrue(((ArrayList<DBTable>)lQuery.queryOwnerTabellen()).stream().anyMatch(pTabelle -> pTabelle.getName().equals("INJECTIONSPLAN")));
		for (DBColumn lSpalte : (ArrayList<DBColumn>)lQuery.querySystemColumns("INJECTIONSPLAN"))
		{
			ColumnDescription lColumn = BusinessObject.getTableDescription(Injektionsplan.class).getColumn(lSpalte.getName());
			// Timestamp columns are skipped. For every other column, width, decimals and
			// nullability must match the description, with the column name as the failure message.
			if (!lColumn.getName().endsWith("_TIMESTAMP"))
			{
				assertEquals(List.of(lColumn.getFieldWidth(), lColumn.getNumberOfDecimals(), lColumn.canBeNull()),
								List.of(lSpalte.getFieldWidth(), lSpalte.getNumberOfDecimals(), lSpalte.canBeNull()), lSpalte.getName());
			}
		}
		Set<String> lIndizes = new HashSet<>();
		for (Index lIndex : (ArrayList<Index>)lQuery.queryIndicesAll("CLIENT_BUDGETS"))
		{
			lIndizes.add(lIndex.getName() + " " + lIndex.isUnique());
		}
		// Exactly two indexes, both unique.
		assertEquals(Set.of("CLBU_PK true", "CLBU_UK1 true"), lIndizes);
		// The columns of the unique index, in their order.
		assertEquals(List.of("CLBU_PERSCLIENT_ID", "CLBU_BUDG_ID"),
						((ArrayList<DBColumn>)lQuery.queryIndexColumns(new IndexDescription("CLBU_UK1"))).stream().map(DBColumn::getName).toList());
		// Maps the primary key constraint name to its table name.
		assertEquals("INJECTIONSPLAN", lQuery.queryPrimaryKeys().get("INPL_PK"));
	}

	/**
	 * A mutable ArrayList of mixed values for the formatter methods.
	 */
	private static ArrayList<Object> liste(Object... pWerte)
	{
		return new ArrayList<>(Arrays.asList(pWerte));
	}

	private static Bewohner bewohner(String pNachname, String pVorname, Long pZahlungsziel) throws Exception
	{
		Bewohner lBewohner = TestDatenbank.neuerBewohner(pNachname);
		lBewohner.setVorname(pVorname);
		// Set through the column name, so the third resident stores null.
		lBewohner.setValue("PERS_ZAHLUNGSZIEL", pZahlungsziel);
		TransactionHandler.save(lBewohner);
		return lBewohner;
	}

	private static Set<Person> personen(String pNachname, String pWhere) throws Exception
	{
		// A set ignores row order. The comparison with the saved residents relies on the business
		// objects' equals across Person and Bewohner.
		return Set.copyOf(laden(Person.class, "PERS_NACHNAME = '" + pNachname + "' AND " + pWhere));
	}
}
