/*
 * Exercises residents against the test database: saving, loading through Person, changing and
 * deleting; roll-back of a list save when one object fails field validation; rejection of a
 * duplicate; and the query of current residents and applicants, which goes by admission history.
 * Each test creates its own rows through TestDatenbank and checks them by reloading with a where
 * clause.
 */
package dan.stammdaten.businessObjects;

import static dan.database.TestDatenbank.laden;
import static org.junit.jupiter.api.Assertions.*;

import dan.database.TestDatenbank;
import dan.exceptionHandling.database.DanFieldValidationException;
import dan.exceptionHandling.database.DanRowValidationException;
import dan.util.DanDate;
import dan.util.Geschlecht;
import dan.util.Uhr;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class BewohnerTest
{
	/** Ein Bewohner wird gespeichert, als Person geladen (die Klasse folgt dem Personentyp), geändert und gelöscht. */
	@Test
	void speichernLadenAendernLoeschen() throws Exception
	{
		// The where clause is reused for each reload below; the expected first name, birth date
		// and sex are what the bewohner helper sets.
		String lWhere = "PERS_ID = " + TestDatenbank.bewohner("Muster").getId();
		// Loaded through Person and cast, so the cast only succeeds if loading builds the class
		// from the person type.
		Bewohner lGeladen = (Bewohner)laden(Person.class, lWhere).get(0);
		assertEquals("Muster", lGeladen.getNachname());
		assertEquals("Anna", lGeladen.getVorname());
		assertEquals(new DanDate(7, 3, 1940), lGeladen.getGeburtsdatum());
		assertEquals(Geschlecht.WEIBLICH, lGeladen.getGeschlecht());
		assertEquals(Boolean.TRUE, lGeladen.isBewohner());
		assertEquals(TestDatenbank.verbinden().getCurrentMandant(), lGeladen.getMandant());

		lGeladen.setVorname("Berta");
		TransactionHandler.save(lGeladen);
		assertEquals("Berta", laden(Person.class, lWhere).get(0).getVorname());
		// Deleting is only flagged on the object; the next save carries it out.
		lGeladen.setShouldBeDeleted(true);
		TransactionHandler.save(lGeladen);
		assertTrue(laden(Person.class, lWhere).isEmpty());
	}

	/** Scheitert ein Objekt der Liste, bleibt keines gespeichert, und das neue hat wieder keine Id. */
	@Test
	void fehlerRolltDieTransaktionZurueck() throws Exception
	{
		Bewohner lGut = TestDatenbank.neuerBewohner("Rueckrollung");
		Bewohner lOhneGeschlecht = TestDatenbank.neuerBewohner("Rueckrollung");
		lOhneGeschlecht.setGeschlecht(null);
		// The second resident has no sex and fails validation, so neither of the two may stay
		// stored.
		assertThrows(DanFieldValidationException.class, () -> TransactionHandler.save(new ArrayList<>(List.of(lGut, lOhneGeschlecht))));
		// The valid resident had no id before, and after the failed save its id is null again.
		assertNull(lGut.getId());
		assertTrue(laden(Person.class, "PERS_NACHNAME = 'Rueckrollung'").isEmpty());
	}

	/** Ein zweiter Bewohner mit Name, Vorname und Geburtsdatum eines anderen im Mandanten wird abgelehnt. */
	@Test
	void zwillingWirdAbgelehnt() throws Exception
	{
		TestDatenbank.bewohner("Zwilling");
		// The second call with the same name throws, and the count of 1 confirms that the first
		// resident stays.
		assertThrows(DanRowValidationException.class, () -> TestDatenbank.bewohner("Zwilling"));
		assertEquals(1, laden(Person.class, "PERS_NACHNAME = 'Zwilling'").size());
	}

	/** Aktuelle Bewohner oder Bewerber des Mandanten: mit einer jetzt gültigen Aufnahme ihrer Art. */
	@Test
	void aktuelleBewohnerUndBewerber() throws Exception
	{
		DanDate lHeute = Uhr.getTime();
		// Current since last month with no end, former from last year until last month, applicant
		// since yesterday.
		Bewohner lAktuell = aufgenommen(false, lHeute.getPreviousMonth(), null);
		Bewohner lEhemalig = aufgenommen(false, lHeute.getPreviousYear(), lHeute.getPreviousMonth());
		Bewohner lBewerber = aufgenommen(true, lHeute.getPreviousDay(), null);
		Mandant lMandant = TestDatenbank.verbinden().getCurrentMandant();
		ArrayList<Bewohner> lBewohner = Bewohner.queryAktuelleBewohnerBewerber(lMandant, false);
		assertTrue(lBewohner.contains(lAktuell));
		assertFalse(lBewohner.contains(lEhemalig));
		assertFalse(lBewohner.contains(lBewerber));
		// With true the query returns applicants, and the applicant from above is among them.
		assertTrue(Bewohner.queryAktuelleBewohnerBewerber(lMandant, true).contains(lBewerber));
	}

	private static Bewohner aufgenommen(boolean pBewerber, DanDate pVon, DanDate pBis) throws Exception
	{
		// The start date in the surname keeps the three residents of one test apart, since equal
		// surname, first name and birth date would be rejected as a twin.
		Bewohner lBewohner = TestDatenbank.neuerBewohner("Aufnahme" + pVon.toDateString());
		lBewohner.setBewohner(!pBewerber);
		lBewohner.setBewerber(pBewerber);
		TransactionHandler.save(lBewohner);
		Aufnahmehistorie lAufnahme = new Aufnahmehistorie();
		lAufnahme.setBewohner(lBewohner);
		lAufnahme.setGueltigVon(pVon);
		lAufnahme.setGueltigBis(pBis);
		// The applicant flag of the admission is set through its raw key, matching the flags on
		// the resident.
		lAufnahme.setValue(Aufnahmehistorie.AUHI_BEWERBER_KZ, pBewerber);
		TransactionHandler.save(lAufnahme);
		return lBewohner;
	}
}
