/*
 * Keeps a resident's co-payment history rows and checks them against the agreed services
 * (VereinbarteLeistung). getTableDescription defines the columns plus an index on the resident id,
 * and preInsert fills the capture time and user before a row is inserted. checkForAbweichungen
 * finds the first service that does not match a row, generiereAbweichungsZuzahlungenVonLeistungen
 * adds unsaved rows flagged in iAbweichung for uncovered services, and buildComparatorForTable
 * orders both kinds in one list. The two query methods load every row of a resident or the one
 * valid on a date.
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
import dan.util.Prozentsatz;
import dan.util.Uhr;
import dan.util.ZeitPeriode;
import dan.util.ZuzahlungsKennzeichen;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * Historie der Zuzahlungspflicht eines Bewohners (Hilfsmittel/Inkontinenz): Kennzeichen
 * zuzahlungspflichtig/befreit mit Prozentsatz und DTA-Hilfsmittelkennzeichen in einem Zeitraum.
 */
public class Zuzahlungs_Historie extends BusinessObject implements ErfasstAmVon
{
	public static final String ZUZAHLUNGS_HISTORIE = "ZUZAHLUNGS_HISTORIE";
	public static final String ZUHI_PERSCLIENT_ID = "ZUHI_PERSCLIENT_ID";
	public static final String ZUHI_KENNZEICHEN = "ZUHI_KENNZEICHEN";
	public static final String ZUHI_GUELTIG_VON = "ZUHI_GUELTIG_VON";
	public static final String ZUHI_GUELTIG_BIS = "ZUHI_GUELTIG_BIS";
	public static final String ZUHI_PROZENT = "ZUHI_PROZENT";
	public static final String ZUHI_DTA_HILFSMITTEL = "ZUHI_DTA_HILFSMITTEL";
	public static final String ZUHI_BEMERKUNG = "ZUHI_BEMERKUNG";
	public static final String ZUHI_STORNIERT_KZ = "ZUHI_STORNIERT_KZ";
	public static final String ZUHI_STORNOGRUND = "ZUHI_STORNOGRUND";
	public static final String ZUHI_ERFASST_AM = "ZUHI_ERFASST_AM";
	public static final String ZUHI_ERFASST_VON = "ZUHI_ERFASST_VON";

	/** die vereinbarten Inkontinenzleistungen passen nicht zu diesem Eintrag */
	private boolean iAbweichung;

	public Zuzahlungs_Historie()
	{
		super();
	}

	public Zuzahlungs_Historie(Long pId)
	{
		super(pId);
	}

	protected Zuzahlungs_Historie(Zuzahlungs_Historie pHistorie)
	{
		super(pHistorie);
		// iAbweichung is no column, so the base copy cannot carry it; it is copied here so clones
		// keep the flag.
		iAbweichung = pHistorie.iAbweichung;
	}

	@Override
	public Object clone()
	{
		return new Zuzahlungs_Historie(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		TableDescription lTable = new TableDescription(ZUZAHLUNGS_HISTORIE, StatPflegeRechte.TAB_BEWOHNER_LEISTUNGEN, "bewohner", "onlyItem.zuzahlungsHistorie");
		ColumnDescription lColumn = null;
		lTable.setAlias("ZUHI");
		lTable.setCorrespondingClass(Zuzahlungs_Historie.class);
		// Index on the resident column, which both query methods filter by.
		IndexDescription lIndex = new IndexDescription("ZUHI_CLIENT_IND");
		lIndex.addColumnName(ZUHI_PERSCLIENT_ID);
		lTable.addIndex(lIndex);
		lTable.addColumn(new ColumnDescription(ZUHI_PERSCLIENT_ID, lTable, false, 15, Bewohner.class, true));
		lTable.addColumn(new ColumnDescription(ZUHI_KENNZEICHEN, lTable, false, 1, ZuzahlungsKennzeichen.class, "label.zuzahlung.kennzeichen"));
		lTable.addColumn(new ColumnDescription(ZUHI_GUELTIG_VON, lTable, false, DanDate.class, "label.gueltigVon"));
		lTable.addColumn(new ColumnDescription(ZUHI_GUELTIG_BIS, lTable, true, DanDate.class, "label.gueltigBis"));
		// Percentage column of length 3; its decimals are set to 2 before it is added.
		lColumn = new ColumnDescription(ZUHI_PROZENT, lTable, true, 3, Prozentsatz.class, "label.zuzahlung.prozent");
		lColumn.setNumberOfDecimals(2);
		lTable.addColumn(lColumn);
		lTable.addColumn(new ColumnDescription(ZUHI_DTA_HILFSMITTEL, lTable, true, 2, String.class, "label.dta.hilfsmittelkennzeichen"));
		lTable.addColumn(new ColumnDescription(ZUHI_BEMERKUNG, lTable, true, 254, String.class, "label.bemerkung"));
		lColumn = new ColumnDescription(ZUHI_STORNIERT_KZ, lTable, false, Boolean.class, "label.storniert");
		// New rows start as not cancelled; isStorniert also treats a null value as not cancelled.
		lColumn.setDefaultValue(Boolean.FALSE);
		lTable.addColumn(lColumn);
		lTable.addColumn(new ColumnDescription(ZUHI_STORNOGRUND, lTable, true, 254, String.class, "label.stornogrund"));
		lColumn = new ColumnDescription(ZUHI_ERFASST_AM, lTable, false, DanDate.class, true);
		// The capture column keeps the time of day, not only the date.
		lColumn.setZeitSpeichern(true);
		lTable.addColumn(lColumn);
		lTable.addColumn(new ColumnDescription(ZUHI_ERFASST_VON, lTable, false, 30, String.class, true));
		return lTable;
	}

	/** Erfassungszeitpunkt und -benutzer, soweit nicht gesetzt */
	@Override
	public void preInsert() throws Exception
	{
		// Only empty values are filled, so values a caller set before the insert are kept.
		if (getErfasstAm() == null)
		{
			setErfasstAm(Uhr.getTime());
		}
		if (getErfasstVon() == null)
		{
			setErfasstVon(getDanConnection(null).getHandzeichen());
		}
	}

	public ZuzahlungsKennzeichen getZuzahlungsKennzeichen()
	{
		return (ZuzahlungsKennzeichen) getValue(ZUHI_KENNZEICHEN);
	}

	public DanDate getGueltigVon()
	{
		return (DanDate) getValue(ZUHI_GUELTIG_VON);
	}

	public void setGueltigVon(DanDate pDatum)
	{
		setValue(ZUHI_GUELTIG_VON, pDatum);
	}

	public DanDate getGueltigBis()
	{
		return (DanDate) getValue(ZUHI_GUELTIG_BIS);
	}

	public Prozentsatz getProzent()
	{
		return (Prozentsatz) getValue(ZUHI_PROZENT);
	}

	/** Schluessel des DTA-Hilfsmittelkennzeichens ("08", "09") */
	public String getDTA_Hilfsmittel()
	{
		return (String) getValue(ZUHI_DTA_HILFSMITTEL);
	}

	public Boolean getStorniert()
	{
		// Wraps isStorniert, so it returns TRUE or FALSE and never null.
		return Boolean.valueOf(isStorniert());
	}

	public boolean isStorniert()
	{
		// Boolean.TRUE.equals makes a null column value count as not cancelled.
		return Boolean.TRUE.equals(getValue(ZUHI_STORNIERT_KZ));
	}

	public String getStornogrund()
	{
		return (String) getValue(ZUHI_STORNOGRUND);
	}

	@Override
	public void setErfasstAm(DanDate pZeitpunkt)
	{
		setValue(ZUHI_ERFASST_AM, pZeitpunkt);
	}

	@Override
	public DanDate getErfasstAm()
	{
		return (DanDate) getValue(ZUHI_ERFASST_AM);
	}

	@Override
	public void setErfasstVon(String pErfasser)
	{
		setValue(ZUHI_ERFASST_VON, pErfasser);
	}

	@Override
	public String getErfasstVon()
	{
		return (String) getValue(ZUHI_ERFASST_VON);
	}

	public boolean isAbweichung()
	{
		// Held only in memory and stored in no column, so a row loaded from the database starts
		// with false; generated rows get true.
		return iAbweichung;
	}

	public void setAbweichung(boolean pAbweichung)
	{
		iAbweichung = pAbweichung;
	}

	/** zuzahlungspflichtig mit Prozentsatz ungleich 0 */
	private boolean isMitZuzahlung()
	{
		// True only for a Kennzeichen that isZuzahlungspflichtKZ accepts together with a non-null
		// percentage that isUngleichNull; for example, an accepted Kennzeichen with a null
		// percentage gives false.
		return ZuzahlungsKennzeichen.isZuzahlungspflichtKZ(getZuzahlungsKennzeichen()) && getProzent() != null && getProzent().isUngleichNull();
	}

	private static boolean hatZuzahlung(VereinbarteLeistung pLeistung)
	{
		Money lZuzahlung = pLeistung.getZuzahlung();
		// Both a null Money and one for which isNull holds count as no co-payment.
		return lZuzahlung != null && !lZuzahlung.isNull();
	}

	/**
	 * Die erste nicht stornierte vereinbarte Leistung (keine Gutschrift) im Zeitraum dieses Eintrags,
	 * deren Zuzahlung nicht zum Kennzeichen passt (Zuzahlung trotz Befreiung bzw. keine trotz Pflicht,
	 * oder der Eintrag hat kein Kennzeichen); null, wenn alle passen.
	 */
	public VereinbarteLeistung checkForAbweichungen(ArrayList<VereinbarteLeistung> pLeistungen)
	{
		for (VereinbarteLeistung lLeistung : pLeistungen)
		{
			// Cancelled services, credit notes and services whose validity range does not overlap
			// this row's von/bis are skipped; a null bis is passed on to hatUeberschneidung
			// unchanged.
			if (lLeistung.getStorniert().booleanValue() || lLeistung.isGutschrift()
							|| !ZeitPeriode.hatUeberschneidung(getGueltigVon(), getGueltigBis(), lLeistung.getGueltigVon(), lLeistung.getGueltigBis()))
			{
				continue;
			}
			// A row without Kennzeichen fails against every remaining service; otherwise a
			// mismatch means one side has a co-payment and the other has none. Example: the row
			// has no co-payment, the service has a non-null Zuzahlung, so that service is
			// returned.
			if (getZuzahlungsKennzeichen() == null || isMitZuzahlung() != hatZuzahlung(lLeistung))
			{
				return lLeistung;
			}
		}
		// Reached for an empty list or when every service that is not skipped matches.
		return null;
	}

	/**
	 * Ergaenzt die Historie um (nicht gespeicherte, als Abweichung markierte) Eintraege ohne
	 * Kennzeichen fuer vereinbarte Leistungen, deren Beginn in keinem nicht stornierten Eintrag liegt.
	 */
	public static void generiereAbweichungsZuzahlungenVonLeistungen(ArrayList<Zuzahlungs_Historie> pHistorie, ArrayList<VereinbarteLeistung> pLeistungen)
	{
		for (VereinbarteLeistung lLeistung : pLeistungen)
		{
			DanDate lVon = lLeistung.getGueltigVon();
			// Services without a start cannot be placed in any range and are skipped, as are
			// cancelled ones and credit notes.
			if (lLeistung.getStorniert().booleanValue() || lLeistung.isGutschrift() || lVon == null)
			{
				continue;
			}
			// A start counts as covered when it lies between a non-cancelled row's von and the end
			// of its bis day; a null bis goes in as null without calling getEndOfDay. Rows added
			// earlier in this loop are searched too, so a second service starting inside a
			// generated row's range adds no further row.
			boolean lAbgedeckt = pHistorie.stream().anyMatch(pEintrag -> !pEintrag.isStorniert()
							&& DanDate.liegtZwischen(lVon, pEintrag.getGueltigVon(), pEintrag.getGueltigBis() == null ? null : pEintrag.getGueltigBis().getEndOfDay()));
			if (!lAbgedeckt)
			{
				// The new row has no Kennzeichen, is not saved here and copies the service's
				// resident and range; checkForAbweichungen returns that service for it, since the
				// Kennzeichen is null.
				Zuzahlungs_Historie lEintrag = new Zuzahlungs_Historie();
				lEintrag.setValue(ZUHI_PERSCLIENT_ID, lLeistung.getBewohner());
				lEintrag.setGueltigVon(lVon);
				lEintrag.setValue(ZUHI_GUELTIG_BIS, lLeistung.getGueltigBis());
				lEintrag.setAbweichung(true);
				pHistorie.add(lEintrag);
			}
		}
	}

	/** Sortierung der Tabelle (Historie und vereinbarte Leistungen): neuester Beginn zuerst, bei gleichem Beginn die Historie zuerst. */
	public static Comparator<BusinessObject> buildComparatorForTable()
	{
		// The key is gueltigVon of either type, newest first, with null dates last; on equal dates
		// history rows (0) come before services (1). The list may only hold these two types,
		// because any other fails the cast.
		return Comparator.comparing((BusinessObject pObject) -> pObject instanceof Zuzahlungs_Historie ? ((Zuzahlungs_Historie) pObject).getGueltigVon()
						: ((VereinbarteLeistung) pObject).getGueltigVon(), Comparator.nullsLast(Comparator.reverseOrder()))
						.thenComparing(pObject -> pObject instanceof Zuzahlungs_Historie ? 0 : 1);
	}

	/** Alle Eintraege des Bewohners (auch stornierte), nach Beginn. */
	public static ArrayList<Zuzahlungs_Historie> queryHistorieKomplett(Bewohner pBewohner) throws Exception
	{
		QueryDefinition lQuery = new QueryDefinition(Zuzahlungs_Historie.class);
		// Filters by resident only, so cancelled rows are included, ordered by ascending start.
		lQuery.setWhereClause(BusinessObjectUtil.getFormat().formatWhereLong(ZUHI_PERSCLIENT_ID, pBewohner));
		lQuery.setOrderByClause(" ORDER BY " + ZUHI_GUELTIG_VON);
		return lQuery.executeQuery();
	}

	/** Der am Datum gueltige, nicht stornierte Eintrag des Bewohners oder null. */
	public static Zuzahlungs_Historie queryHistorieDatum(Bewohner pBewohner, DanDate pDatum) throws Exception
	{
		// A null date gives null without a query.
		if (pDatum == null)
		{
			return null;
		}
		DatabaseFormatter lFormat = BusinessObjectUtil.getFormat();
		QueryDefinition lQuery = new QueryDefinition(Zuzahlungs_Historie.class);
		// Keeps the resident's non-cancelled rows whose von/bis range contains the date, which is
		// passed as both bounds of formatWhereDateTimeBetween.
		lQuery.setWhereClause(lFormat.formatWhereLong(ZUHI_PERSCLIENT_ID, pBewohner) + " AND " + lFormat.formatWhereBoolean(ZUHI_STORNIERT_KZ, Boolean.FALSE)
						+ " AND " + lFormat.formatWhereDateTimeBetween(Zuzahlungs_Historie.class, ZUHI_GUELTIG_VON, ZUHI_GUELTIG_BIS, pDatum, pDatum, false, true));
		// If several rows match, descending start order makes the one that began last win.
		lQuery.setOrderByClause(" ORDER BY " + ZUHI_GUELTIG_VON + " DESC");
		ArrayList<Zuzahlungs_Historie> lListe = lQuery.executeQuery();
		return lListe.isEmpty() ? null : lListe.get(0);
	}
}
