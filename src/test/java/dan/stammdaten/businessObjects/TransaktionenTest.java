/*
 * Checks two side effects of saving: lock runs take consecutive numbers that are kept in a system
 * parameter, and updating a resident's flags writes a fresh ZZ timestamp to the resident and to a
 * row depending on it.
 */
package dan.stammdaten.businessObjects;

import static dan.database.TestDatenbank.laden;
import static org.junit.jupiter.api.Assertions.*;

import dan.database.TestDatenbank;
import dan.util.DanDate;
import dan.util.Uhr;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Transaktionen, die TransactionHandler.save ausführt: NextSequenceNr und UpdateBewohnerBewerberZZTimestamp. */
class TransaktionenTest
{
	/** Jeder Sperr-Lauf erhält die nächste Nummer, die NextSequenceNr im Systemparameter fortschreibt. */
	@Test
	void sperrNummernFolgenAufeinander() throws Exception
	{
		ArrayList<Bewohner> lBewohner = new ArrayList<>(List.of(TestDatenbank.bewohner("Sperre")));
		// Each call creates a lock for the given residents and returns its run number.
		Long lErste = DatenbankSperre.insertAbrechnungsSperre(lBewohner, null, null);
		Long lZweite = DatenbankSperre.insertAbrechnungsSperre(lBewohner, null, null);
		assertEquals(lErste + 1, lZweite);
		// The parameter holds the next number to hand out, so after the second run it is that
		// run's number plus one.
		assertEquals(String.valueOf(lZweite + 1), SystemParameter.getParameterForCurrentMand("DATENBANKSPERRE_SPERR_NR").getWert());
		ArrayList<DatenbankSperre> lSperren = laden(DatenbankSperre.class, "DBSP_SPERR_NR = " + lZweite);
		// The lock row of the second run refers to the one resident given.
		assertEquals(lBewohner, List.of(lSperren.get(0).getValue(DatenbankSperre.DBSP_PERSCLIENT_ID)));
	}

	/** Mit Reservierung wird der Bewohner auch Bewerber; er und seine abhängigen Zeilen erhalten den ZZ-Zeitstempel. */
	@Test
	void zzZeitstempelDesBewohnersUndSeinerZeilen() throws Exception
	{
		Bewohner lBewohner = TestDatenbank.bewohner("Zeitstempel");
		Eigentum lEigentum = new Eigentum();
		lEigentum.setBewohner(lBewohner);
		lEigentum.setBezeichnung("Armbanduhr");
		TransactionHandler.save(lEigentum);
		// One second back, because stored timestamps may be coarser than the clock.
		DanDate lVorher = new DanDate(Uhr.getTime().getTimeInMillis() - 1000);

		// With true the resident also becomes an applicant, as the assertions below show.
		Bewohner.updateBewohnerBewerberZZTimestamp(lBewohner, true);

		Bewohner lGeladen = laden(Bewohner.class, "PERS_ID = " + lBewohner.getId()).get(0);
		assertEquals(Boolean.TRUE, lGeladen.isBewohner());
		assertEquals(Boolean.TRUE, lGeladen.isBewerber());
		// Not earlier than lVorher means the timestamp was written by the update, not when the
		// resident was created.
		assertFalse(((DanDate)lGeladen.getValue("PERS_ZZ_TIMESTAMP")).isSmallerThan(lVorher));
		Eigentum lEigentumGeladen = laden(Eigentum.class, "CLEI_ID = " + lEigentum.getId()).get(0);
		assertFalse(((DanDate)lEigentumGeladen.getValue(Eigentum.CLEI_ZZ_TIMESTAMP)).isSmallerThan(lVorher));
	}
}
