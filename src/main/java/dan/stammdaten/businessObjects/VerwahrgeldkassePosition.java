/*
 * Maps the VERWAHRGELD_POSITIONEN table: each row is one booked amount for a resident in a
 * Verwahrgeldkasse, with a Belegdatum, an optional quantity, a text, a service and an invoice
 * position. queryPositionen selects a resident's bookings up to a given moment, and summiere adds
 * up their amounts. Verwahrgeldkasse chains these two package-private methods to compute a balance
 * at a month start or an opening balance. queryFuerRechnungsPosition looks up the booking created
 * from a given invoice position.
 */
package dan.stammdaten.businessObjects;

import dan.database.QueryDefinition;
import dan.database.implementation.DatabaseFormatter;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.IndexDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;
import dan.util.DanDate;
import dan.util.Money;

import java.util.ArrayList;
import java.util.List;

/**
 * Buchung in einer Verwahrgeldkasse fuer einen Bewohner (Einnahme positiv, Ausgabe negativ),
 * ggf. aus einer Rechnungsposition entstanden.
 */
public class VerwahrgeldkassePosition extends BusinessObject
{
	/**
	 * Table and column names; every accessor and query here uses them as keys.
	 */
	public static final String VERWAHRGELD_POSITIONEN = "VERWAHRGELD_POSITIONEN";
	public static final String VWPO_PERSCLIENT_ID = "VWPO_PERSCLIENT_ID";
	public static final String VWPO_VWKA_ID = "VWPO_VWKA_ID";
	public static final String VWPO_BELEGDATUM = "VWPO_BELEGDATUM";
	public static final String VWPO_BETRAG = "VWPO_BETRAG";
	public static final String VWPO_ANZAHL = "VWPO_ANZAHL";
	public static final String VWPO_BUCHUNGSTEXT = "VWPO_BUCHUNGSTEXT";
	public static final String VWPO_LEIS_ID = "VWPO_LEIS_ID";
	public static final String VWPO_REPO_ID = "VWPO_REPO_ID";

	public VerwahrgeldkassePosition()
	{
		super();
	}

	public VerwahrgeldkassePosition(Long pId)
	{
		super(pId);
	}

	protected VerwahrgeldkassePosition(VerwahrgeldkassePosition pPosition)
	{
		super(pPosition);
	}

	@Override
	public Object clone()
	{
		return new VerwahrgeldkassePosition(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		TableDescription lTable = new TableDescription(VERWAHRGELD_POSITIONEN, (StatPflegeRechte) null, "verwahrgeld", "onlyItem.verwahrgeldkassePosition");
		ColumnDescription lColumn = null;
		lTable.setAlias("VWPO");
		lTable.setCorrespondingClass(VerwahrgeldkassePosition.class);
		// The index spans the resident and Kasse columns, which are the same columns
		// queryPositionen filters on.
		IndexDescription lIndex = new IndexDescription("VWPO_CLIENT_IND");
		lIndex.addColumnName(VWPO_PERSCLIENT_ID);
		lIndex.addColumnName(VWPO_VWKA_ID);
		lTable.addIndex(lIndex);
		lTable.addColumn(new ColumnDescription(VWPO_PERSCLIENT_ID, lTable, false, 15, Bewohner.class, true));
		lTable.addColumn(new ColumnDescription(VWPO_VWKA_ID, lTable, false, 15, Verwahrgeldkasse.class, "label.verwahrgeldkasse"));
		lTable.addColumn(new ColumnDescription(VWPO_BELEGDATUM, lTable, false, DanDate.class, "label.belegdatum"));
		// The amount is stored as Money with two decimals; summiere adds these values and skips
		// rows where the amount is null.
		lColumn = new ColumnDescription(VWPO_BETRAG, lTable, false, 10, Money.class, "label.betrag");
		lColumn.setNumberOfDecimals(2);
		lTable.addColumn(lColumn);
		// The quantity is a Double with two decimals and, in the shown code, can only be set,
		// never read.
		lColumn = new ColumnDescription(VWPO_ANZAHL, lTable, true, 8, Double.class, "label.anzahl");
		lColumn.setNumberOfDecimals(2);
		lTable.addColumn(lColumn);
		lTable.addColumn(new ColumnDescription(VWPO_BUCHUNGSTEXT, lTable, true, 254, String.class, "label.buchungstext"));
		lTable.addColumn(new ColumnDescription(VWPO_LEIS_ID, lTable, true, 15, Leistung.class, "label.leistung"));
		// Link to the invoice position this booking came from; queryFuerRechnungsPosition filters
		// on this column.
		lTable.addColumn(new ColumnDescription(VWPO_REPO_ID, lTable, true, 15, RechnungsPosition.class, true));
		return lTable;
	}

	public Bewohner getBewohner()
	{
		return (Bewohner) getValue(VWPO_PERSCLIENT_ID);
	}

	public void setBewohner(Bewohner pBewohner)
	{
		setValue(VWPO_PERSCLIENT_ID, pBewohner);
	}

	public Verwahrgeldkasse getVerwahrgeldkasse()
	{
		return (Verwahrgeldkasse) getValue(VWPO_VWKA_ID);
	}

	public void setVerwahrgeldkasse(Verwahrgeldkasse pKasse)
	{
		setValue(VWPO_VWKA_ID, pKasse);
	}

	public void setBelegdatum(DanDate pDatum)
	{
		setValue(VWPO_BELEGDATUM, pDatum);
	}

	public Money getBetrag()
	{
		return (Money) getValue(VWPO_BETRAG);
	}

	public void setBetrag(Money pBetrag)
	{
		setValue(VWPO_BETRAG, pBetrag);
	}

	public void setAnzahl(Double pAnzahl)
	{
		setValue(VWPO_ANZAHL, pAnzahl);
	}

	public void setBuchungstext(String pText)
	{
		setValue(VWPO_BUCHUNGSTEXT, pText);
	}

	public void setLeistung(Leistung pLeistung)
	{
		setValue(VWPO_LEIS_ID, pLeistung);
	}

	public void setRechnungsPosition(RechnungsPosition pPosition)
	{
		setValue(VWPO_REPO_ID, pPosition);
	}

	/** Die Buchung zur Rechnungsposition oder null. */
	public static VerwahrgeldkassePosition queryFuerRechnungsPosition(Long pRechnungsPositionId) throws Exception
	{
		QueryDefinition lQuery = new QueryDefinition(VerwahrgeldkassePosition.class);
		// Filters only on the invoice-position column; an empty result gives null, otherwise the
		// first row is returned.
		lQuery.setWhereClause(BusinessObjectUtil.getFormat().formatWhereLong(VWPO_REPO_ID, pRechnungsPositionId));
		ArrayList<VerwahrgeldkassePosition> lListe = lQuery.executeQuery();
		return lListe.isEmpty() ? null : lListe.get(0);
	}

	/** Buchungen des Bewohners (einer Kasse oder aller) bis einschliesslich pBis. */
	static ArrayList<VerwahrgeldkassePosition> queryPositionen(Long pBewohnerId, Verwahrgeldkasse pKasse, DanDate pBis) throws Exception
	{
		DatabaseFormatter lFormat = BusinessObjectUtil.getFormat();
		QueryDefinition lQuery = new QueryDefinition(VerwahrgeldkassePosition.class);
		// The lower date bound is null, so the range is open at the start and every booking up to
		// pBis counts. Verwahrgeldkasse passes the end of the day before a month start, so for
		// March it collects all bookings through the last day of February.
		String lWhere = lFormat.formatWhereLong(VWPO_PERSCLIENT_ID, pBewohnerId) + " AND " + lFormat.formatWhereDateTimeBetween(VWPO_BELEGDATUM, null, pBis, false, true);
		// With no Kasse given, bookings from all of the resident's Kassen are included, as
		// readAnfangsbestand does for its all-Kassen total.
		if (pKasse != null)
		{
			lWhere += " AND " + lFormat.formatWhereLong(VWPO_VWKA_ID, pKasse);
		}
		lQuery.setWhereClause(lWhere);
		return lQuery.executeQuery();
	}

	/** Summe der Betraege, ohne Buchungen null */
	static Money summiere(List<VerwahrgeldkassePosition> pPositionen)
	{
		// Starts as null rather than zero, so an empty list, or one with only null amounts,
		// returns null. getKontostandAnfangMonat passes that null on, while readAnfangsbestand
		// turns it into a zero amount.
		Money lSumme = null;
		for (VerwahrgeldkassePosition lPosition : pPositionen)
		{
			if (lPosition.getBetrag() != null)
			{
				// The first non-null amount is taken as it is, and later ones are added to it. For
				// example, 50.00, null and -20.00 give 30.00.
				lSumme = lSumme == null ? lPosition.getBetrag() : lSumme.add(lPosition.getBetrag());
			}
		}
		return lSumme;
	}
}
