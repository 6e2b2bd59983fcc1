/*
 * Records from which date a person receives the Selbstzahler invoices of a Bewohner, one row per
 * change, indexed by Bewohner. All three public lookups go through queryHistorie, which picks the
 * row with the latest start up to a Stichtag. getAktuelleHistorie uses Uhr.getTime() as the
 * Stichtag and getSelbstzahlerRechnungsempfaenger uses a given day.
 * getLetztenSelbstzahlerEmpfaenger passes no day, so it returns the entry with the latest start
 * even if that start lies in the future. The receiving Person is read in the same query.
 */
package dan.stammdaten.businessObjects;

import dan.database.DanConnection;
import dan.database.QueryDefinition;
import dan.database.implementation.DatabaseFormatter;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.IndexDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;
import dan.util.DanDate;
import dan.util.Uhr;

import java.util.ArrayList;

/**
 * Historie des Rechnungsempfaengers der Selbstzahleranteile eines Bewohners: ab dem Datum erhaelt
 * die Person (der Bewohner selbst, ein Angehoeriger, Betreuer ...) die Rechnungen.
 */
public class RechnungsempfaengerHistorie extends BusinessObject
{
	public static final String RECHNUNGSEMPF_HIST = "RECHNUNGSEMPF_HIST";
	public static final String REEH_PERSCLIENT_ID = "REEH_PERSCLIENT_ID";
	public static final String REEH_PERSEMPF_ID = "REEH_PERSEMPF_ID";
	public static final String REEH_GUELTIG_VON = "REEH_GUELTIG_VON";

	public RechnungsempfaengerHistorie()
	{
		super();
	}

	public RechnungsempfaengerHistorie(Long pId)
	{
		super(pId);
	}

	protected RechnungsempfaengerHistorie(RechnungsempfaengerHistorie pHistorie)
	{
		super(pHistorie);
	}

	@Override
	public Object clone()
	{
		return new RechnungsempfaengerHistorie(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		TableDescription lTable = new TableDescription(RECHNUNGSEMPF_HIST, StatPflegeRechte.TAB_BEWOHNER_LEISTUNGEN, "bewohner", "onlyItem.rechnungsempfaengerHistorie");
		lTable.setAlias("REEH");
		lTable.setCorrespondingClass(RechnungsempfaengerHistorie.class);
		// The index on the Bewohner column matches queryHistorie, which filters by that column on
		// every call.
		IndexDescription lIndex = new IndexDescription("REEH_CLIENT_IND");
		lIndex.addColumnName(REEH_PERSCLIENT_ID);
		lTable.addIndex(lIndex);
		lTable.addColumn(new ColumnDescription(REEH_PERSCLIENT_ID, lTable, false, 15, Bewohner.class, true));
		lTable.addColumn(new ColumnDescription(REEH_PERSEMPF_ID, lTable, false, 15, Person.class, "label.rechnungsempfaenger"));
		lTable.addColumn(new ColumnDescription(REEH_GUELTIG_VON, lTable, false, DanDate.class, "label.gueltigVon"));
		return lTable;
	}

	public void setBewohner(Bewohner pBewohner)
	{
		setValue(REEH_PERSCLIENT_ID, pBewohner);
	}

	public Person getRechnungsempfaenger()
	{
		return (Person) getValue(REEH_PERSEMPF_ID);
	}

	public void setRechnungsempfaenger(Person pEmpfaenger)
	{
		setValue(REEH_PERSEMPF_ID, pEmpfaenger);
	}

	public void setGueltigVon(DanDate pDatum)
	{
		setValue(REEH_GUELTIG_VON, pDatum);
	}

	/** Der zum Stichtag gueltige Eintrag (der letzte, der bis dahin beginnt) mit gelesenem Empfaenger; null: keiner */
	private static RechnungsempfaengerHistorie queryHistorie(Long pBewohnerId, DanDate pStichtag, DanConnection pDanConnection) throws Exception
	{
		DatabaseFormatter lFormat = pDanConnection.getDatabaseFormatter();
		QueryDefinition lQuery = new QueryDefinition(RechnungsempfaengerHistorie.class);
		// The join reads the receiving Person together with the entry, so getRechnungsempfaenger
		// returns it already read.
		lQuery.addJoinQuery(REEH_PERSEMPF_ID, new QueryDefinition(Person.class));
		String lWhere = lFormat.formatWhereLong(REEH_PERSCLIENT_ID, pBewohnerId);
		// Without a Stichtag no date condition is added, and every entry of the Bewohner
		// qualifies.
		if (pStichtag != null)
		{
			lWhere += " AND " + lFormat.formatWhereDateTimeBetween(REEH_GUELTIG_VON, null, pStichtag, false, true);
		}
		lQuery.setWhereClause(lWhere);
		// Sorting by start date descending puts the most recently begun entry first, and that row
		// is returned. Example: entries from 1 Jan and 1 Jun with Stichtag 15 Mar leave only 1
		// Jan; with Stichtag 15 Jul both qualify and 1 Jun is returned.
		lQuery.setOrderByClause(" ORDER BY " + REEH_GUELTIG_VON + " DESC, " + REEH_PERSCLIENT_ID);
		ArrayList<RechnungsempfaengerHistorie> lListe = lQuery.executeQuery(pDanConnection);
		return lListe.isEmpty() ? null : lListe.get(0);
	}

	/** Der heute gueltige Eintrag des Bewohners oder null. */
	public static RechnungsempfaengerHistorie getAktuelleHistorie(Long pBewohnerId, DanConnection pDanConnection) throws Exception
	{
		return queryHistorie(pBewohnerId, Uhr.getTime(), pDanConnection);
	}

	/** Der Empfaenger der Selbstzahlerrechnungen des Bewohners zum Stichtag oder null. */
	public static Person getSelbstzahlerRechnungsempfaenger(Bewohner pBewohner, DanDate pStichtag) throws Exception
	{
		// pBewohner must not be null, since its id is read before the query runs.
		RechnungsempfaengerHistorie lHistorie = queryHistorie(pBewohner.getId(), pStichtag, BusinessObject.getDanConnection(null));
		return lHistorie == null ? null : lHistorie.getRechnungsempfaenger();
	}

	/** Der zuletzt eingetragene Empfaenger der Selbstzahlerrechnungen des Bewohners oder null. */
	public static Person getLetztenSelbstzahlerEmpfaenger(Long pBewohnerId) throws Exception
	{
		RechnungsempfaengerHistorie lHistorie = queryHistorie(pBewohnerId, null, BusinessObject.getDanConnection(null));
		return lHistorie == null ? null : lHistorie.getRechnungsempfaenger();
	}
}
