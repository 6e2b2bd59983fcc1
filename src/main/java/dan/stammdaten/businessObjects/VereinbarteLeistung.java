/*
 * Maps the VEREINBARTE_LEIST table and keeps a linked credit note (Gutschrift), itself a
 * VereinbarteLeistung, in step with its owner. getTableDescription declares the columns, an index
 * on client and start date, and two dependent tables. insert and update first pass the credit note
 * through saveGutschrift and only then write this row, so a new credit note is saved before the
 * row that refers to it. setGutschrift marks the linked object as a credit note and clears that
 * object's own link. queryInkontinenzLeistungen reads a resident's incontinence agreements with
 * Leistung and Person joined.
 */
package dan.stammdaten.businessObjects;

import dan.database.QueryDefinition;
import dan.database.implementation.DatabaseFormatter;
import dan.database.implementation.UpdateReturn;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.IndexDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;
import dan.util.DanDate;
import dan.util.KostentraegerArt;
import dan.util.Leistungstyp;
import dan.util.Money;
import dan.util.Monat;
import dan.util.Prozentsatz;

import java.util.ArrayList;

/**
 * Individuell fuer einen Bewohner vereinbarte (manuell erfasste) Leistung: Leistung, Preis,
 * Zuzahlung, Zeitraum und bis zu zwei Rechnungsempfaenger mit Anteil; fuer durchlaufende Posten
 * und Inkontinenzleistungen mit Zuzahlung gehoert eine Gutschrift (zweite vereinbarte Leistung) dazu.
 */
public class VereinbarteLeistung extends BusinessObject
{
	public static final String VEREINBARTE_LEIST = "VEREINBARTE_LEIST";
	/**
	 * Used only in the ORDER BY of queryInkontinenzLeistungen; it is not added as a column in
	 * getTableDescription.
	 */
	public static final String VELE_ID = "VELE_ID";
	public static final String VELE_PERSCLIENT_ID = "VELE_PERSCLIENT_ID";
	public static final String VELE_LEIS_ID = "VELE_LEIS_ID";
	public static final String VELE_TEXT = "VELE_TEXT";
	public static final String VELE_ANZAHL = "VELE_ANZAHL";
	public static final String VELE_EINZELPREIS = "VELE_EINZELPREIS";
	public static final String VELE_EINZELPREI_PK = "VELE_EINZELPREI_PK";
	public static final String VELE_ZUZAHLUNG = "VELE_ZUZAHLUNG";
	public static final String VELE_GUELTIG_VON = "VELE_GUELTIG_VON";
	public static final String VELE_GUELTIG_BIS = "VELE_GUELTIG_BIS";
	public static final String VELE_BUCHUNGSMONAT = "VELE_BUCHUNGSMONAT";
	public static final String VELE_EMPFAENGER_ID = "VELE_EMPFAENGER_ID";
	public static final String VELE_KOSTENTRAEGER = "VELE_KOSTENTRAEGER";
	public static final String VELE_PROZENT_EMPF1 = "VELE_PROZENT_EMPF1";
	public static final String VELE_MAXBETRAG1 = "VELE_MAXBETRAG1";
	public static final String VELE_EMPF2_ID = "VELE_EMPF2_ID";
	public static final String VELE_KOSTENTRAEG2 = "VELE_KOSTENTRAEG2";
	public static final String VELE_PROZENT_EMPF2 = "VELE_PROZENT_EMPF2";
	public static final String VELE_EINZELNACHWEIS_KZ = "VELE_EINZELNACHWEIS_KZ";
	/** Verwahrgeld: true Einnahme, false Ausgabe */
	public static final String VELE_EINNAHME_KZ = "VELE_EINNAHME_KZ";
	/**
	 * Set through setIsBewerber; queryInkontinenzLeistungen keeps only rows where this flag is
	 * false.
	 */
	public static final String VELE_BEWERBER_KZ = "VELE_BEWERBER_KZ";
	/**
	 * Read by getStorniert, which treats null as false, and copied onto the credit note each time
	 * saveGutschrift saves it.
	 */
	public static final String VELE_STORNIERT_KZ = "VELE_STORNIERT_KZ";
	/** die zugehoerige Gutschrift */
	public static final String VELE_GUTSCHRIFT_ID = "VELE_GUTSCHRIFT_ID";
	/** diese vereinbarte Leistung ist die Gutschrift einer anderen */
	public static final String VELE_IST_GUTSCHRIFT_KZ = "VELE_IST_GUTSCHRIFT_KZ";

	public VereinbarteLeistung()
	{
		super();
	}

	public VereinbarteLeistung(Long pId)
	{
		super(pId);
	}

	protected VereinbarteLeistung(VereinbarteLeistung pLeistung)
	{
		super(pLeistung);
	}

	@Override
	public Object clone()
	{
		return new VereinbarteLeistung(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		TableDescription lTable = new TableDescription(VEREINBARTE_LEIST, StatPflegeRechte.TAB_BEWOHNER_LEISTUNGEN, "bewohner", "onlyItem.vereinbarteLeistung");
		// Reused for every column that needs extra settings, such as decimals or a default, before
		// it is added.
		ColumnDescription lColumn = null;
		lTable.setAlias("VELE");
		lTable.setCorrespondingClass(VereinbarteLeistung.class);
		// The index covers client and start date, the same columns queryInkontinenzLeistungen
		// filters and sorts by.
		IndexDescription lIndex = new IndexDescription("VELE_CLIENT_IND");
		lIndex.addColumnName(VELE_PERSCLIENT_ID);
		lIndex.addColumnName(VELE_GUELTIG_VON);
		lTable.addIndex(lIndex);
		// Names each class together with its column that refers to this table: VereinbarteLeistung
		// through VELE_GUTSCHRIFT_ID and RechnungsPosition through REPO_VELE_ID.
		lTable.addDependedTable(VereinbarteLeistung.class, VELE_GUTSCHRIFT_ID);
		lTable.addDependedTable(RechnungsPosition.class, RechnungsPosition.REPO_VELE_ID);

		lTable.addColumn(new ColumnDescription(VELE_PERSCLIENT_ID, lTable, false, 15, Bewohner.class, true));
		lTable.addColumn(new ColumnDescription(VELE_LEIS_ID, lTable, false, 15, Leistung.class, "label.leistung"));
		lTable.addColumn(new ColumnDescription(VELE_TEXT, lTable, true, 254, String.class, "label.bezeichnung"));
		// The quantity is declared with four decimals, for example 0.2500.
		lColumn = new ColumnDescription(VELE_ANZAHL, lTable, true, 8, Double.class, "label.anzahl");
		lColumn.setNumberOfDecimals(4);
		lTable.addColumn(lColumn);
		// The four money columns share their type and two decimals; the label key is built from
		// the column name, for example label.VELE_EINZELPREIS.
		for (String lName : new String[] { VELE_EINZELPREIS, VELE_EINZELPREI_PK, VELE_ZUZAHLUNG, VELE_MAXBETRAG1 })
		{
			lColumn = new ColumnDescription(lName, lTable, true, 10, Money.class, "label." + lName);
			lColumn.setNumberOfDecimals(2);
			lTable.addColumn(lColumn);
		}
		lTable.addColumn(new ColumnDescription(VELE_GUELTIG_VON, lTable, false, DanDate.class, "label.gueltigVon"));
		lTable.addColumn(new ColumnDescription(VELE_GUELTIG_BIS, lTable, true, DanDate.class, "label.gueltigBis"));
		lTable.addColumn(new ColumnDescription(VELE_BUCHUNGSMONAT, lTable, true, 2, Monat.class, "label.buchungsmonat"));
		lTable.addColumn(new ColumnDescription(VELE_EMPFAENGER_ID, lTable, false, 15, Person.class, "label.rechnungsempfaenger"));
		lTable.addColumn(new ColumnDescription(VELE_KOSTENTRAEGER, lTable, false, 2, KostentraegerArt.class, "label.kostentraegerart"));
		lTable.addColumn(new ColumnDescription(VELE_EMPF2_ID, lTable, true, 15, Person.class, "label.rechnungsempfaenger2"));
		lTable.addColumn(new ColumnDescription(VELE_KOSTENTRAEG2, lTable, true, 2, KostentraegerArt.class, "label.kostentraegerart2"));
		// Both recipient shares are Prozentsatz values with two decimals, labelled
		// label.VELE_PROZENT_EMPF1 and label.VELE_PROZENT_EMPF2.
		for (String lName : new String[] { VELE_PROZENT_EMPF1, VELE_PROZENT_EMPF2 })
		{
			lColumn = new ColumnDescription(lName, lTable, true, 3, Prozentsatz.class, "label." + lName);
			lColumn.setNumberOfDecimals(2);
			lTable.addColumn(lColumn);
		}
		// Self-reference to the credit note row, which is itself stored in this table.
		lTable.addColumn(new ColumnDescription(VELE_GUTSCHRIFT_ID, lTable, true, 15, VereinbarteLeistung.class, true));
		// The four flags default to FALSE and take their labels from the column name, unlike
		// VELE_EINNAHME_KZ below, which gets no default and a label of its own.
		for (String lName : new String[] { VELE_EINZELNACHWEIS_KZ, VELE_BEWERBER_KZ, VELE_STORNIERT_KZ, VELE_IST_GUTSCHRIFT_KZ })
		{
			lColumn = new ColumnDescription(lName, lTable, false, Boolean.class, "label." + lName);
			lColumn.setDefaultValue(Boolean.FALSE);
			lTable.addColumn(lColumn);
		}
		lTable.addColumn(new ColumnDescription(VELE_EINNAHME_KZ, lTable, true, Boolean.class, "label.verwahrgeld.einnahme"));
		return lTable;
	}

	/** Mit Gutschrift: die Gutschrift wird vorher gespeichert (bzw. geloescht). */
	@Override
	protected TransactionIdentification insert(TransactionParameter pTransPara) throws Exception
	{
		// The credit note is saved first with the same transaction parameter; if that save throws,
		// this row is not inserted.
		saveGutschrift(pTransPara);
		return super.insert(pTransPara);
	}

	@Override
	protected UpdateReturn update(TransactionParameter pTransPara) throws Exception
	{
		// Same order as in insert: an update also runs saveGutschrift before this row is written.
		saveGutschrift(pTransPara);
		return super.update(pTransPara);
	}

	private void saveGutschrift(TransactionParameter pTransPara) throws Exception
	{
		VereinbarteLeistung lGutschrift = getGutschrift();
		// The credit note is saved only when it is new (it has no id) or when hasValue reports
		// VELE_LEIS_ID. An existing note with an id of 42 and no Leistung value is skipped and
		// left unchanged.
		if (lGutschrift != null && (lGutschrift.getId() == null || lGutschrift.hasValue(VELE_LEIS_ID)))
		{
			// Both flags are set again on every save, so the note stays marked as a credit note
			// and takes over this row's cancellation state. Cancelling the owner therefore also
			// cancels the note on the next save.
			lGutschrift.setValue(VELE_IST_GUTSCHRIFT_KZ, Boolean.TRUE);
			lGutschrift.setValue(VELE_STORNIERT_KZ, getStorniert());
			// If this save reaches the note's own insert or update, the note's saveGutschrift
			// finds no further note when the link was made through setGutschrift, because that
			// call cleared it.
			lGutschrift.save(pTransPara);
		}
	}

	public Bewohner getBewohner()
	{
		return (Bewohner) getValue(VELE_PERSCLIENT_ID);
	}

	public void setBewohnerId(Long pBewohnerId)
	{
		// Takes an id, whereas getBewohner returns the column value cast to Bewohner.
		setValue(VELE_PERSCLIENT_ID, pBewohnerId);
	}

	public Leistung getLeistung()
	{
		return (Leistung) getValue(VELE_LEIS_ID);
	}

	public void setLeistung(Leistung pLeistung)
	{
		setValue(VELE_LEIS_ID, pLeistung);
	}

	/** Text der vereinbarten Leistung, ohne eigenen Text die Bezeichnung der Leistung */
	public String getBezeichnung()
	{
		// The row's own text wins. Only a null text falls back to the Leistung's designation; an
		// empty string is returned as it is, and with neither text nor Leistung the result is
		// null.
		String lText = (String) getValue(VELE_TEXT);
		if (lText == null && getLeistung() != null)
		{
			return getLeistung().getBezeichnung();
		}
		return lText;
	}

	public void setBezeichnung(String pText)
	{
		setValue(VELE_TEXT, pText);
	}

	public Double getAnzahl()
	{
		return (Double) getValue(VELE_ANZAHL);
	}

	public void setAnzahl(Double pAnzahl)
	{
		setValue(VELE_ANZAHL, pAnzahl);
	}

	/** Einzelpreis ohne Zuzahlung */
	public Money getEinzelpreis()
	{
		return (Money) getValue(VELE_EINZELPREIS);
	}

	public void setEinzelpreis(Money pPreis)
	{
		setValue(VELE_EINZELPREIS, pPreis);
	}

	/** Anteil der Pflegekasse bei Heimkosten ohne Eigenanteil */
	public Money getEinzelpreisPflegekasse()
	{
		return (Money) getValue(VELE_EINZELPREI_PK);
	}

	public void setEinzelpreisPflegekasse(Money pPreis)
	{
		setValue(VELE_EINZELPREI_PK, pPreis);
	}

	public Money getZuzahlung()
	{
		return (Money) getValue(VELE_ZUZAHLUNG);
	}

	public void setZuzahlung(Money pZuzahlung)
	{
		setValue(VELE_ZUZAHLUNG, pZuzahlung);
	}

	/** Macht aus der (geklonten) Leistung die Zuzahlung: Preis ist die Zuzahlung. */
	public void changeToZuzahlung()
	{
		// The order matters: the co-payment is copied into the price before it is cleared. For
		// example, a price of 120.00 with a co-payment of 15.00 becomes a price of 15.00 with no
		// co-payment and no care-fund price.
		setEinzelpreis(getZuzahlung());
		setZuzahlung(null);
		setEinzelpreisPflegekasse(null);
	}

	public DanDate getGueltigVon()
	{
		return (DanDate) getValue(VELE_GUELTIG_VON);
	}

	public void setGueltigVon(DanDate pDatum)
	{
		setValue(VELE_GUELTIG_VON, pDatum);
	}

	public DanDate getGueltigBis()
	{
		return (DanDate) getValue(VELE_GUELTIG_BIS);
	}

	public void setGueltigBis(DanDate pDatum)
	{
		setValue(VELE_GUELTIG_BIS, pDatum);
	}

	public void setBuchungsmonat(Monat pMonat)
	{
		setValue(VELE_BUCHUNGSMONAT, pMonat);
	}

	public Person getRechnungsEmpfaenger()
	{
		return (Person) getValue(VELE_EMPFAENGER_ID);
	}

	public void setRechnungsEmpfaenger(Person pEmpfaenger)
	{
		setValue(VELE_EMPFAENGER_ID, pEmpfaenger);
	}

	public KostentraegerArt getKostentraegerArt()
	{
		return (KostentraegerArt) getValue(VELE_KOSTENTRAEGER);
	}

	public void setKostentraegerArt(KostentraegerArt pArt)
	{
		setValue(VELE_KOSTENTRAEGER, pArt);
	}

	public Prozentsatz getAnteilErsterRechnungsempfaenger()
	{
		return (Prozentsatz) getValue(VELE_PROZENT_EMPF1);
	}

	public void setAnteilErsterRechnungsempfaenger(Prozentsatz pAnteil)
	{
		setValue(VELE_PROZENT_EMPF1, pAnteil);
	}

	public Money getMaxbetragErsterRechnungsempfaenger()
	{
		return (Money) getValue(VELE_MAXBETRAG1);
	}

	public void setMaxbetragErsterRechnungsempfaenger(Money pBetrag)
	{
		setValue(VELE_MAXBETRAG1, pBetrag);
	}

	public Person getZweitenRechnungsEmpfaenger()
	{
		return (Person) getValue(VELE_EMPF2_ID);
	}

	public void setZweitenRechnungsEmpfaenger(Person pEmpfaenger)
	{
		setValue(VELE_EMPF2_ID, pEmpfaenger);
	}

	public KostentraegerArt getKostentraegerArtZweiterRechnungsempfaenger()
	{
		return (KostentraegerArt) getValue(VELE_KOSTENTRAEG2);
	}

	public void setKostentraegerArtZweiterRechnungsempfaenger(KostentraegerArt pArt)
	{
		setValue(VELE_KOSTENTRAEG2, pArt);
	}

	public Prozentsatz getAnteilZweiterRechnungsempfaenger()
	{
		return (Prozentsatz) getValue(VELE_PROZENT_EMPF2);
	}

	public void setAnteilZweiterRechnungsempfaenger(Prozentsatz pAnteil)
	{
		setValue(VELE_PROZENT_EMPF2, pAnteil);
	}

	public Boolean getIsEinzelnachweisErforderlich()
	{
		return (Boolean) getValue(VELE_EINZELNACHWEIS_KZ);
	}

	public void setIsEinzelnachweisErforderlich(Boolean pErforderlich)
	{
		setValue(VELE_EINZELNACHWEIS_KZ, pErforderlich);
	}

	public Boolean getIstVerwahrgeldEinnahme()
	{
		return (Boolean) getValue(VELE_EINNAHME_KZ);
	}

	public void setIstVerwahrgeldEinnahme(Boolean pEinnahme)
	{
		setValue(VELE_EINNAHME_KZ, pEinnahme);
	}

	public void setIsBewerber(boolean pBewerber)
	{
		setValue(VELE_BEWERBER_KZ, Boolean.valueOf(pBewerber));
	}

	public Boolean getStorniert()
	{
		// Null and FALSE both give FALSE, so callers never receive null.
		return Boolean.valueOf(Boolean.TRUE.equals(getValue(VELE_STORNIERT_KZ)));
	}

	public VereinbarteLeistung getGutschrift()
	{
		return (VereinbarteLeistung) getValue(VELE_GUTSCHRIFT_ID);
	}

	public void setGutschrift(VereinbarteLeistung pGutschrift)
	{
		setValue(VELE_GUTSCHRIFT_ID, pGutschrift);
		// Passing null only clears this link and leaves the former credit note unchanged.
		// Otherwise the note is flagged as a credit note and loses any link of its own, so only
		// one level of nesting exists.
		if (pGutschrift != null)
		{
			pGutschrift.setValue(VELE_IST_GUTSCHRIFT_KZ, Boolean.TRUE);
			pGutschrift.setValue(VELE_GUTSCHRIFT_ID, null);
		}
	}

	/** Diese vereinbarte Leistung ist die Gutschrift einer anderen. */
	public boolean isGutschrift()
	{
		// A missing value counts as false.
		return Boolean.TRUE.equals(getValue(VELE_IST_GUTSCHRIFT_KZ));
	}

	/**
	 * Die vereinbarten Inkontinenzleistungen des Bewohners (Leistungstyp Inkontinenzpauschale oder
	 * Kostentraegerart Krankenkasse Inkontinenz) mit Leistung und Empfaenger, nach Beginn.
	 * @param pMitStornierten auch stornierte
	 */
	public static ArrayList<VereinbarteLeistung> queryInkontinenzLeistungen(Bewohner pBewohner, boolean pMitStornierten) throws Exception
	{
		// The formatter builds the WHERE fragments for the database in use.
		DatabaseFormatter lFormat = BusinessObjectUtil.getFormat();
		QueryDefinition lQuery = new QueryDefinition(VereinbarteLeistung.class);
		QueryDefinition lLeistung = new QueryDefinition(Leistung.class);
		// The join on Leistung is needed for the LEIS_TYP condition below; Person is joined for
		// the first recipient.
		lQuery.addJoinQuery(VELE_LEIS_ID, lLeistung);
		lQuery.addJoinQuery(VELE_EMPFAENGER_ID, new QueryDefinition(Person.class));
		// This resident, not an applicant row, and either an incontinence Kostentraegerart or a
		// Leistung of type incontinence flat rate. The OR is bracketed so it does not bind to the
		// preceding ANDs.
		String lWhere = lFormat.formatWhereLong(VELE_PERSCLIENT_ID, pBewohner) + " AND "
						+ lFormat.formatWhereBoolean(VELE_BEWERBER_KZ, Boolean.FALSE) + " AND ( "
						+ lFormat.formatWhereKostentraegerArt(KostentraegerArt.createInkontinenzKostentraegerArt(), lQuery.getTableDescription().getColumn(VELE_KOSTENTRAEGER))
						+ " OR " + lFormat.formatWhereString(lLeistung.getTableDescription().getColumn(Leistung.LEIS_TYP), Leistungstyp.createTypInkontinenzpauschale().getDatabaseTag())
						+ " ) ";
		// Cancelled rows are excluded unless pMitStornierten is true.
		if (!pMitStornierten)
		{
			lWhere += " AND " + lFormat.formatWhereBoolean(VELE_STORNIERT_KZ, Boolean.FALSE);
		}
		lQuery.setWhereClause(lWhere);
		// Sorted by start date, with the id breaking ties between rows that start on the same day.
		lQuery.setOrderByClause(" ORDER BY " + VELE_GUELTIG_VON + ", " + VELE_ID);
		return lQuery.executeQuery();
	}
}
