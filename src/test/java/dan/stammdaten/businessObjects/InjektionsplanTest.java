/*
 * Checks insulin plans of a medical prescription: saving converts the blood sugar range between
 * mg/dl and mmol/l by the mandant's unit, ranges of one prescription may not overlap, and the dose
 * lookup by value returns a dose only when exactly one range matches. The helpers create a
 * prescription for a new resident and save plans with either mg/dl or mmol/l values.
 */
package dan.stammdaten.businessObjects;

import static dan.database.TestDatenbank.laden;
import static dan.stammdaten.businessObjects.Injektionsplan.*;
import static org.junit.jupiter.api.Assertions.*;

import dan.database.TestDatenbank;
import dan.exceptionHandling.database.DanFieldValidationException;
import dan.exceptionHandling.database.DanRowValidationException;
import dan.util.BzEinheit;

import java.util.ArrayList;

import org.junit.jupiter.api.Test;

class InjektionsplanTest
{
	/** Beim Einfügen und Ändern rechnet der Plan die Werte aus der Einheit des Mandanten in die andere um. */
	@Test
	void umrechnungNachDerEinheitDesMandanten() throws Exception
	{
		AerztlicheVerordnung lVerordnung = verordnung();
		Mandant lMandant = TestDatenbank.verbinden().getCurrentMandant();
		// The conversions below assume mg/dl as the mandant's unit; the assertion stops the test
		// before anything is saved if it is not set.
		assertSame(BzEinheit.MG_DL, lMandant.getBzEinheit());
		// Values given in mg/dl; the expected mmol/l values show a factor of 18: 90 / 18 = 5.0 and
		// 126 / 18 = 7.0.
		Injektionsplan lPlan = plan(lVerordnung, 90L, 126L, 2.0);
		assertEquals(Double.valueOf(5.0), geladen(lPlan).getBlutzuckerMmolVon());
		assertEquals(Double.valueOf(7.0), geladen(lPlan).getBlutzuckerMmolBis());
		// Changing the upper value and saving converts again: 180 / 18 = 10.0.
		lPlan.setValue(INPL_BLUTZ_MG_BIS, 180L);
		TransactionHandler.save(lPlan);
		assertEquals(Double.valueOf(10.0), geladen(lPlan).getBlutzuckerMmolBis());
		try
		{
			// The unit is changed on the shared mandant, so the finally block sets mg/dl back for
			// later tests.
			lMandant.setValue(Mandant.MAND_BZ_EINHEIT, BzEinheit.MMOL_L);
			// Double values go to the mmol/l columns, and the mg/dl values follow: 11.0 * 18 = 198
			// and 12.0 * 18 = 216.
			Injektionsplan lMmol = plan(lVerordnung, 11.0, 12.0, 1.5);
			assertEquals(Long.valueOf(198), geladen(lMmol).getBlutzuckerMgVon());
			assertEquals(Long.valueOf(216), geladen(lMmol).getBlutzuckerMgBis());
			lMandant.setValue(Mandant.MAND_BZ_EINHEIT, null);
			// With no unit on the mandant the plan cannot be converted, and saving fails with a
			// field validation error.
			assertThrows(DanFieldValidationException.class, () -> plan(lVerordnung, 250L, 260L, 2.0));
		}
		finally
		{
			lMandant.setValue(Mandant.MAND_BZ_EINHEIT, BzEinheit.MG_DL);
		}
	}

	/**
	 * Die Bereiche einer Verordnung überschneiden sich nicht (in mg/dl); die Dosis gilt nur, wenn genau ein Bereich
	 * den Wert enthält (in mmol/l teilen sich 120 und 121 mg/dl den Wert 6,7).
	 */
	@Test
	void dosisZumBlutzucker() throws Exception
	{
		AerztlicheVerordnung lVerordnung = verordnung();
		// 121 to 200 and 60 to 120 only touch, so both are accepted; 190 to 300 overlaps the first
		// range and is rejected.
		plan(lVerordnung, 121L, 200L, 4.0);
		plan(lVerordnung, 60L, 120L, 2.0);
		assertThrows(DanRowValidationException.class, () -> plan(lVerordnung, 190L, 300L, 6.0));
		ArrayList<Injektionsplan> lPlan = queryInjektionsplan(lVerordnung, TestDatenbank.verbinden());
		assertEquals(2, lPlan.size());
		// The range saved second comes first, so the query returns plans by ascending lower value.
		assertEquals(Long.valueOf(60), lPlan.get(0).getBlutzuckerMgVon());
		assertEquals(Double.valueOf(2.0), getInjektionsplanDosisMg(lPlan, 120L));
		assertEquals(Double.valueOf(4.0), getInjektionsplanDosisMg(lPlan, 121L));
		// 40 lies below every range, so there is no dose.
		assertNull(getInjektionsplanDosisMg(lPlan, 40L));
		// 8.0 mmol/l is 144 mg/dl and falls only into 121 to 200.
		assertEquals(Double.valueOf(4.0), getInjektionsplanDosisMmol(lPlan, 8.0));
		// 120 / 18 ≈ 6.67 and 121 / 18 ≈ 6.72 both read as 6.7, so two ranges contain it and the
		// lookup returns null.
		assertNull(getInjektionsplanDosisMmol(lPlan, 6.7));
	}

	private static AerztlicheVerordnung verordnung() throws Exception
	{
		AerztlicheVerordnung lVerordnung = new AerztlicheVerordnung();
		// nanoTime in the name gives each prescription a new resident, so repeated calls are not
		// rejected as twins.
		lVerordnung.setValue(AerztlicheVerordnung.AEVO_PERSCLIENT_ID, TestDatenbank.bewohner("Insulin" + System.nanoTime()));
		TransactionHandler.save(lVerordnung);
		return lVerordnung;
	}

	/** Ein Bereich in mg/dl (Long) oder mmol/l (Double) */
	private static Injektionsplan plan(AerztlicheVerordnung pVerordnung, Number pVon, Number pBis, Double pDosis) throws Exception
	{
		// A Long selects the mg/dl columns; any other Number, such as a Double, goes to the mmol/l
		// columns.
		boolean lMg = pVon instanceof Long;
		Injektionsplan lPlan = new Injektionsplan();
		lPlan.setValue(INPL_AEVO_ID, pVerordnung);
		// The plan carries the same resident as its prescription.
		lPlan.setValue(INPL_PERSCLIENT_ID, pVerordnung.getValue(AerztlicheVerordnung.AEVO_PERSCLIENT_ID));
		lPlan.setValue(lMg ? INPL_BLUTZ_MG_VON : INPL_BLUTZ_MMOL_VON, pVon);
		lPlan.setValue(lMg ? INPL_BLUTZ_MG_BIS : INPL_BLUTZ_MMOL_BIS, pBis);
		lPlan.setValue(INPL_DOSIS, pDosis);
		TransactionHandler.save(lPlan);
		return lPlan;
	}

	private static Injektionsplan geladen(Injektionsplan pPlan) throws Exception
	{
		return laden(Injektionsplan.class, "INPL_ID = " + pPlan.getId()).get(0);
	}
}
