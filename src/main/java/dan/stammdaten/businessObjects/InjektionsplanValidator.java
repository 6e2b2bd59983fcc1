/*
 * Validates one Injektionsplan row against the other plans of the same AerztlicheVerordnung. It
 * first checks the row's own blood sugar range, then queries all plans of that order and tests
 * each one for interval overlap. A row with an incomplete range skips all checks.
 */
package dan.stammdaten.businessObjects;

import dan.application.Application;
import dan.database.DanConnection;
import dan.database.metaData.TableDescription;
import dan.database.metaData.Validator;
import dan.exceptionHandling.database.DanFieldValidationException;
import dan.exceptionHandling.database.DanRowValidationException;

/**
 * Prueft einen Bereich des Injektionsplans: "bis" darf nicht unter "von" liegen, und die Bereiche
 * einer Verordnung duerfen sich nicht ueberschneiden, damit die Dosis eindeutig bleibt
 * (siehe Injektionsplan.getInjektionsplanDosisMg).
 */
class InjektionsplanValidator extends Validator<Injektionsplan>
{
	@Override
	public void validate(DanConnection pDanConnection, TableDescription pTable, Injektionsplan pPlan, TransactionParameter pTransPara) throws Exception
	{
		Long lVon = pPlan.getBlutzuckerMgVon();
		Long lBis = pPlan.getBlutzuckerMgBis();
		// A missing bound ends the check early, so an incomplete range is neither checked for
		// order nor tested for overlap.
		if (lVon == null || lBis == null)
		{
			return;
		}
		// Equal bounds pass, for example 120 to 120; only a reversed range such as 150 to 120
		// fails, and the error is reported on the BIS field.
		if (lVon > lBis)
		{
			throw new DanFieldValidationException(DanFieldValidationException.INVALID_VALUE, Injektionsplan.INPL_BLUTZ_MG_BIS, pPlan);
		}
		DanConnection lDanConnection = pDanConnection != null ? pDanConnection : Application.getInstance().getDanConnection();
		AerztlicheVerordnung lVerordnung = (AerztlicheVerordnung) pPlan.getValue(Injektionsplan.INPL_AEVO_ID);
		// Two ranges overlap when each starts no later than the other ends. A stored 100–150 and a
		// new 140–200 give 100 <= 200 and 150 >= 140, so they clash. Ranges that share an endpoint
		// also clash, so after 100–150 the next range must start at 151.
		for (Injektionsplan lAnderer : Injektionsplan.queryInjektionsplan(lVerordnung, lDanConnection))
		{
			// The equals test keeps a stored plan from clashing with itself, since any valid range
			// overlaps itself. Other plans with a missing bound are ignored.
			if (!lAnderer.equals(pPlan) && lAnderer.getBlutzuckerMgVon() != null && lAnderer.getBlutzuckerMgBis() != null
				&& lAnderer.getBlutzuckerMgVon() <= lBis && lAnderer.getBlutzuckerMgBis() >= lVon)
			{
				throw new DanRowValidationException(DanRowValidationException.UEBERSCHNEIDUNG, pPlan);
			}
		}
	}
}
