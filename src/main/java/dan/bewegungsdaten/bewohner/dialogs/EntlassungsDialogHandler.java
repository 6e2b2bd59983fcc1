/*
 * Collects, once at construction, the persons who can receive a change notice for a resident, and
 * answers what the discharge dialog should show. Addressees are gathered in three passes. First
 * come the current cost bearers that are either a KrankenPflegeKasse with its notice flag TRUE or
 * a Sozialamt, then the carers, then the current relatives. A LinkedHashMap keyed by id drops
 * duplicates while keeping first-seen order. isShowEntlassungPanel and
 * isShowEinsatzplanTourenplanHinweis query the admission history again on each call.
 */
package dan.bewegungsdaten.bewohner.dialogs;

import dan.controlling.basic.BasicController;
import dan.framework.DanNewFrameworkReference;
import dan.stammdaten.businessObjects.AngehoerigenBeziehung;
import dan.stammdaten.businessObjects.Aufnahmehistorie;
import dan.stammdaten.businessObjects.BetreuerBeziehung;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.Kostentraeger;
import dan.stammdaten.businessObjects.KostentraegerBeziehung;
import dan.stammdaten.businessObjects.KrankenPflegeKasse;
import dan.stammdaten.businessObjects.Person;
import dan.stammdaten.businessObjects.Sozialamt;
import dan.util.Uhr;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Nach einer Abwesenheit oder Entlassung: wer eine Änderungsmeldung erhalten kann (Kassen, die Meldungen wünschen,
 * das Sozialamt, die Betreuer und Angehörigen des Bewohners) und was der Dialog dazu zeigt.
 */
public class EntlassungsDialogHandler
{
	private final Bewohner iBewohner;
	private final ArrayList<Person> iAdressaten;

	public EntlassungsDialogHandler(BasicController pController, Bewohner pBewohner) throws Exception
	{
		iBewohner = pBewohner;
		// Keyed by person id. When a person appears twice, the first position is kept and put
		// replaces the value with the later object.
		LinkedHashMap<Long, Person> lAdressaten = new LinkedHashMap<Long, Person>();
		// The same current time is passed as both bounds.
		for (Object lObject : pController.getStammdatenQueryHandler().queryKostentraegerBeziehungen(pBewohner.getId(), Uhr.getTime(), Uhr.getTime()))
		{
			Kostentraeger lKostentraeger = ((KostentraegerBeziehung) lObject).getKostentraeger();
			// Relations with no cost bearer, or with one that has no id, are skipped, because the
			// id is the map key.
			if (lKostentraeger != null && lKostentraeger.getId() != null)
			{
				// The cost bearer is read before the instanceof and flag checks.
				lKostentraeger.readFallsSpalteNull(pController.getDanConnection());
				// A Sozialamt is always included. A KrankenPflegeKasse is included only when its
				// flag is exactly TRUE, so null counts as no.
				if ((lKostentraeger instanceof KrankenPflegeKasse && Boolean.TRUE.equals(((KrankenPflegeKasse) lKostentraeger).getAbwesenheitsMeldungenDrucken()))
					|| lKostentraeger instanceof Sozialamt)
				{
					lAdressaten.put(lKostentraeger.getId(), lKostentraeger);
				}
			}
		}
		for (BetreuerBeziehung lBeziehung : BetreuerBeziehung.queryBetreuerBeziehungen(pBewohner))
		{
			lAdressaten.put(lBeziehung.getBetreuer().getId(), lBeziehung.getBetreuer());
		}
		for (AngehoerigenBeziehung lBeziehung : AngehoerigenBeziehung.queryAktuelleAngehoerigenBeziehungen(pBewohner.getId(), true, false, false, false))
		{
			lAdressaten.put(lBeziehung.getAngehoeriger().getId(), lBeziehung.getAngehoeriger());
		}
		// This fixes the order that the selection dialog maps its checkboxes to by index.
		iAdressaten = new ArrayList<Person>(lAdressaten.values());
	}

	/**
	 * Die möglichen Empfänger der Änderungsmeldung.
	 */
	public ArrayList<Person> getAdressaten()
	{
		// Returns the internal list itself. The selection dialog reads it by index, so it must not
		// be reordered.
		return iAdressaten;
	}

	public boolean isAdressatenVorhanden()
	{
		return !iAdressaten.isEmpty();
	}

	/**
	 * Ist der Bewohner entlassen (seine letzte Aufnahme hat ein Ende)?
	 */
	public boolean isShowEntlassungPanel() throws Exception
	{
		// The applicant flag counts only when it is exactly TRUE.
		ArrayList<Aufnahmehistorie> lAufnahmen = Aufnahmehistorie.queryAufnahmehistorieKomplettAscending(iBewohner, Boolean.TRUE.equals(iBewohner.isBewerber()));
		// Walks back from the newest entry to the first one that is not cancelled. For example,
		// with ascending entries [A without end, B cancelled with end], B is skipped and A
		// decides: it has no end, so the result is false.
		for (int i = lAufnahmen.size() - 1; i >= 0; i--)
		{
			if (!Boolean.TRUE.equals(lAufnahmen.get(i).getStorniert()))
			{
				return lAufnahmen.get(i).getGueltigBis() != null;
			}
		}
		// No admissions, or only cancelled ones, count as not discharged.
		return false;
	}

	/**
	 * Hinweis auf Einsatz- und Tourenpläne nach der Entlassung: die gibt es nur mit der ambulanten Pflege.
	 */
	public boolean isShowEinsatzplanTourenplanHinweis() throws Exception
	{
		// The module is checked first, so the history query runs only when the module is
		// installed.
		return DanNewFrameworkReference.getInstance().isModuleAmbulantPflegeInstalled() && isShowEntlassungPanel();
	}
}
