package dan.database.metaData.databaseCreation;

import static org.junit.jupiter.api.Assertions.*;

import dan.database.DanConnection;
import dan.database.TestDatenbank;
import dan.database.implementation.DanResultSet;
import dan.database.metaData.TableDescription;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Hashtable;

import org.junit.jupiter.api.Test;

/**
 * scripts/test.sh legt die Testdatenbank wie das README an: Seed, dann DatabaseUpdate im Wartungsmodus. Danach hat
 * jede beschriebene Tabelle ihren Primärschlüssel, ADMIN darf in beide Mandanten, und ein zweiter Lauf des Programms
 * ändert am Schema nichts (keine Spalte, kein Index, kein Schlüssel, keine Tabelle neu, geändert oder gelöscht).
 */
class DatabaseUpdateTest
{
	@Test
	void schemaAusDenBeschreibungenUndZweiterLaufOhneAenderung() throws Exception
	{
		DanConnection lConnection = TestDatenbank.verbinden();
		Hashtable lPrimaerschluessel = lConnection.getStammdatenQuery().queryPrimaryKeys();
		for (TableDescription lTable : DatabaseManipulator.getDescriptions(true, false))
		{
			assertEquals(lTable.getTableName(), lPrimaerschluessel.get(lTable.getAlias() + "_PK"), lTable.getTableName());
		}
		assertEquals(2, lConnection.getCurrentUser().getErlaubteMandanten().size());

		ArrayList<String> lVorher = schema(lConnection);
		Path lWartung = Files.createTempFile("dan", ".wartung");
		Process lProzess = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
						System.getProperty("java.class.path"), "-Ddatabase.url=" + System.getProperty("database.url"),
						"-Ddan.wartungsdatei=" + lWartung, "-Dautomatic.update=true", "-Djava.awt.headless=true",
						DatabaseUpdate.class.getName(), "-nopause").redirectErrorStream(true).start();
		String lAusgabe = new String(lProzess.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(0, lProzess.waitFor());
		Files.delete(lWartung);
		assertFalse(lAusgabe.contains("Exception"), lAusgabe);
		assertEquals(lVorher, schema(lConnection));
	}

	/** Tabellen, Indizes und Sequenz mit Oid und Datei, ihre Spalten (auch gelöschte), Indexdefinitionen und Schlüssel */
	private static ArrayList<String> schema(DanConnection pConnection) throws Exception
	{
		ArrayList<String> lSchema = new ArrayList<>();
		DanResultSet lResult = pConnection.executeQuery("SELECT concat_ws(' ', c.oid, c.relname, c.relkind, c.relfilenode, a.attnum, a.attname,"
						+ " format_type(a.atttypid, a.atttypmod), a.attnotnull, a.attisdropped,"
						+ " CASE WHEN c.relkind = 'i' AND a.attnum = 1 THEN pg_get_indexdef(c.oid) END) AS ZEILE"
						+ " FROM pg_class c LEFT JOIN pg_attribute a ON a.attrelid = c.oid AND a.attnum > 0"
						+ " WHERE c.relnamespace = 'public'::regnamespace"
						+ " UNION ALL SELECT concat_ws(' ', conname, conrelid, pg_get_constraintdef(oid)) FROM pg_constraint"
						+ " WHERE connamespace = 'public'::regnamespace ORDER BY 1");
		while (lResult.next())
		{
			lSchema.add(lResult.getStringNotNull("ZEILE"));
		}
		lResult.close();
		return lSchema;
	}
}
