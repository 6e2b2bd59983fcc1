/*
 * Keeps, for each Bewohner, the date range in which invoices already created must be checked
 * again, stored in RECH_PRUEF_ZEITEN with a unique key on the Bewohner column. erweitern widens
 * that range, or creates it, when something changes retroactively. The static save shrinks or
 * deletes ranges after a Korrekturabrechnung, working from one RechnungsPruefung per Bewohner, and
 * can also create ranges for months with faulty invoices. queryZeitraeumeMitBewohnern lists the
 * stored ranges together with the Bewohner names, earliest start first.
 */
package dan.stammdaten.businessObjects;

import dan.database.DanConnection;
import dan.database.QueryDefinition;
import dan.database.batch.abrechnung.RechnungsPruefung;
import dan.database.implementation.DatabaseFormatter;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.database.metaData.UniqueKeyDescription;
import dan.shared.StatPflegeRechte;
import dan.util.DanDate;

import java.util.ArrayList;
import java.util.Map;

/**
 * Pruefzeitraum eines Bewohners: in diesem Zeitraum muessen bereits erstellte Rechnungen bei der
 * naechsten Korrekturabrechnung neu geprueft werden (z.B. nach rueckwirkenden Aenderungen).
 * Je Bewohner gibt es hoechstens einen Zeitraum.
 */
public class RechnungsPruefZeitraum extends BusinessObject
{
	public static final String RECH_PRUEF_ZEITEN = "RECH_PRUEF_ZEITEN";
	public static final String REPZ_PERSCLIENT_ID = "REPZ_PERSCLIENT_ID";
	public static final String REPZ_GUELTIG_VON = "REPZ_GUELTIG_VON";
	public static final String REPZ_GUELTIG_BIS = "REPZ_GUELTIG_BIS";

	public RechnungsPruefZeitraum()
	{
		super();
	}

	public RechnungsPruefZeitraum(Long pId)
	{
		super(pId);
	}

	protected RechnungsPruefZeitraum(RechnungsPruefZeitraum pZeitraum)
	{
		super(pZeitraum);
	}

	@Override
	public Object clone()
	{
		return new RechnungsPruefZeitraum(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		TableDescription lTable = new TableDescription(RECH_PRUEF_ZEITEN, StatPflegeRechte.TAB_BEWOHNER_LEISTUNGEN, "abrechnung", "onlyItem.rechnungsPruefZeitraum");
		lTable.setAlias("REPZ");
		lTable.setCorrespondingClass(RechnungsPruefZeitraum.class);
		// The unique key on the Bewohner column is why getPruefZeitraum can treat the first row of
		// its result as the only one.
		UniqueKeyDescription lKey = new UniqueKeyDescription();
		lKey.addColumnName(REPZ_PERSCLIENT_ID);
		lTable.addUniqueKey(lKey);
		lTable.addColumn(new ColumnDescription(REPZ_PERSCLIENT_ID, lTable, false, 15, Bewohner.class, true));
		lTable.addColumn(new ColumnDescription(REPZ_GUELTIG_VON, lTable, false, DanDate.class, "label.gueltigVon"));
		lTable.addColumn(new ColumnDescription(REPZ_GUELTIG_BIS, lTable, false, DanDate.class, "label.gueltigBis"));
		return lTable;
	}

	public Bewohner getBewohner()
	{
		return (Bewohner) getValue(REPZ_PERSCLIENT_ID);
	}

	public void setBewohner(Bewohner pBewohner)
	{
		setValue(REPZ_PERSCLIENT_ID, pBewohner);
	}

	public DanDate getGueltigVon()
	{
		return (DanDate) getValue(REPZ_GUELTIG_VON);
	}

	public void setGueltigVon(DanDate pDatum)
	{
		setValue(REPZ_GUELTIG_VON, pDatum);
	}

	public DanDate getGueltigBis()
	{
		return (DanDate) getValue(REPZ_GUELTIG_BIS);
	}

	public void setGueltigBis(DanDate pDatum)
	{
		setValue(REPZ_GUELTIG_BIS, pDatum);
	}

	/** Der Pruefzeitraum des Bewohners oder null. */
	public static RechnungsPruefZeitraum getPruefZeitraum(Long pBewohnerId, DanConnection pDanConnection) throws Exception
	{
		// Reads by Bewohner id; an empty result gives null, which erweitern takes as the sign to
		// create a new range.
		QueryDefinition lQuery = new QueryDefinition(RechnungsPruefZeitraum.class);
		lQuery.setWhereClause(pDanConnection.getDatabaseFormatter().formatWhereLong(REPZ_PERSCLIENT_ID, pBewohnerId));
		ArrayList<RechnungsPruefZeitraum> lListe = lQuery.executeQuery(pDanConnection);
		return lListe.isEmpty() ? null : lListe.get(0);
	}

	/**
	 * Die Pruefzeitraeume mit gelesenem Bewohner (Name, Vorname).
	 * @param pNurAktuellerMandant nur die des aktuellen Mandanten
	 */
	public static ArrayList<RechnungsPruefZeitraum> queryZeitraeumeMitBewohnern(boolean pNurAktuellerMandant) throws Exception
	{
		DatabaseFormatter lFormat = BusinessObjectUtil.getFormat();
		QueryDefinition lQuery = new QueryDefinition(RechnungsPruefZeitraum.class);
		QueryDefinition lBewohner = new QueryDefinition(Bewohner.class);
		// Only the two name columns of the joined Bewohner are read, which is enough to list the
		// ranges by name.
		lBewohner.addWantedColumn("PERS_NACHNAME");
		lBewohner.addWantedColumn("PERS_VORNAME");
		lQuery.addJoinQuery(REPZ_PERSCLIENT_ID, lBewohner);
		if (pNurAktuellerMandant)
		{
			lQuery.setWhereClause(lFormat.formatWhereCurrentMandant(RechnungsPruefZeitraum.class));
		}
		else
		{
			// Without the Mandant filter there is no where clause, and this flag lets the query
			// run without one, across all Mandanten.
			lQuery.setNeedsAWhereClause(false);
		}
		lQuery.setOrderByClause(" ORDER BY " + REPZ_GUELTIG_VON);
		return lQuery.executeQuery();
	}

	/**
	 * Erweitert den Pruefzeitraum des Bewohners um den Zeitraum (legt ihn an, wenn es keinen gibt).
	 */
	public static void erweitern(Bewohner pBewohner, DanDate pVon, DanDate pBis, TransactionParameter pTransPara) throws Exception
	{
		// The range is looked up inside the caller's transaction, so the later save changes the
		// same row the lookup found.
		RechnungsPruefZeitraum lZeitraum = getPruefZeitraum(pBewohner.getId(), getDanConnection(pTransPara));
		if (lZeitraum == null)
		{
			lZeitraum = new RechnungsPruefZeitraum();
			lZeitraum.setBewohner(pBewohner);
			lZeitraum.setGueltigVon(pVon);
			lZeitraum.setGueltigBis(pBis);
		}
		else
		{
			// The earlier start and the later end win, so the stored range grows to cover both
			// spans. Example: stored 1 Mar to 31 May plus new 1 Feb to 15 Apr gives 1 Feb to 31
			// May. Ranges that do not touch are merged with the gap between them: 1 Jan to 31 Jan
			// plus 1 Jun to 30 Jun gives 1 Jan to 30 Jun.
			lZeitraum.setGueltigVon(pVon.isSmallerThan(lZeitraum.getGueltigVon()) ? pVon : lZeitraum.getGueltigVon());
			lZeitraum.setGueltigBis(DanDate.getMaximum(lZeitraum.getGueltigBis(), pBis));
		}
		lZeitraum.save(pTransPara);
	}

	/**
	 * Nach einer Korrekturabrechnung: der gepruefte Abrechnungszeitraum wird aus dem Pruefzeitraum
	 * des Bewohners entfernt, soweit er an dessen Beginn anschliesst; Monate mit fehlerhaften
	 * Rechnungen bleiben zu pruefen. Ein leerer Zeitraum wird geloescht.
	 * @param pPruefungen RechnungsPruefung je Bewohner-Id
	 * @param pFehlerhafteNeuAnlegen fuer fehlerhafte Rechnungen ohne Pruefzeitraum einen anlegen
	 * @param pRuecksetzenErlaubt nur dann werden Pruefzeitraeume verkuerzt oder geloescht
	 */
	public static void save(Map pPruefungen, boolean pFehlerhafteNeuAnlegen, boolean pRuecksetzenErlaubt) throws Exception
	{
		// Collects only ranges that were created, moved or marked for deletion, so unchanged
		// ranges are not written; if nothing is collected, no save is made.
		ArrayList<RechnungsPruefZeitraum> lSpeichern = new ArrayList<>();
		for (Object lObject : pPruefungen.values())
		{
			RechnungsPruefung lPruefung = (RechnungsPruefung) lObject;
			RechnungsPruefZeitraum lZeitraum = lPruefung.getRechnungsPruefZeitraum();
			DanDate lFehlerVon = lPruefung.getFehlerhaftVon();
			if (lZeitraum == null)
			{
				// A Bewohner without a stored range gets one only if creation is requested and the
				// check found faulty invoices. The new range is stretched to month bounds: faults
				// from 15 Feb to 10 Apr give 1 Feb to 30 Apr.
				if (pFehlerhafteNeuAnlegen && lFehlerVon != null)
				{
					lZeitraum = new RechnungsPruefZeitraum();
					lZeitraum.setBewohner(lPruefung.getBewohner());
					lZeitraum.setGueltigVon(lFehlerVon.getMonatsanfang());
					lZeitraum.setGueltigBis(lPruefung.getFehlerhaftBis().getMonatsende());
					lSpeichern.add(lZeitraum);
				}
				continue;
			}
			// Shortening needs permission and a complete billing period that starts no later than
			// the stored range. Example: a range from 1 Jan with billing from 1 Feb is left alone,
			// because January was not checked.
			if (!pRuecksetzenErlaubt || lPruefung.getAbrechnungVon() == null || lPruefung.getAbrechnungBis() == null
							|| lPruefung.getAbrechnungVon().isGreaterThan(lZeitraum.getGueltigVon()))
			{
				continue;
			}
			// The new start is the day after billing ends, but faulty invoices pull it back to the
			// start of their month. Example: range 1 Jan to 30 Jun with billing 1 Jan to 31 Mar
			// gives 1 Apr; a fault on 15 Feb gives 1 Feb.
			DanDate lNeuVon = lPruefung.getAbrechnungBis().getNextDay().getStartOfDay();
			if (lFehlerVon != null && lFehlerVon.isSmallerThan(lNeuVon))
			{
				lNeuVon = lFehlerVon.getMonatsanfang();
			}
			// A new start after the range end means the whole range was checked. Example: billing
			// 1 Jan to 31 Jul for a range ending 30 Jun gives 1 Aug, so the row is deleted.
			if (lNeuVon.isGreaterThan(lZeitraum.getGueltigBis()))
			{
				lZeitraum.setShouldBeDeleted(true);
			}
			else if (lNeuVon.isGreaterThan(lZeitraum.getGueltigVon()))
			{
				lZeitraum.setGueltigVon(lNeuVon);
			}
			else
			{
				// A new start on or before the current start, for example from a fault in the
				// first month, changes nothing, so the range is not saved.
				continue;
			}
			lSpeichern.add(lZeitraum);
		}
		if (!lSpeichern.isEmpty())
		{
			// Creations, shortened ranges and deletions all go to TransactionHandler.save in one
			// call.
			TransactionHandler.save(lSpeichern);
		}
	}
}
