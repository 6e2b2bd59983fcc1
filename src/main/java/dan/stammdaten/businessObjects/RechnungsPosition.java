/*
 * Represents one invoice line and its table: a service with count, unit, unit amount and total for
 * a resident over a period, billed to a recipient of a KostentraegerArt, with flags for rest
 * share, info-only lines and a reference for reversal lines. insert and update first run the base
 * save and then save the attached BudgetPosition objects, linking each unlinked one to this line.
 * Four values live only in memory: the budget positions, the planning's RechnungsInformation list,
 * the Pflegepauschale line this one belongs to and the old id of a reversed line; clone keeps only
 * the second and third. Static helpers count lines per agreed service, load an invoice's lines,
 * and build a sorted, info-free RechnungsPositionen for the service record.
 */
package dan.stammdaten.businessObjects;

import dan.database.QueryDefinition;
import dan.database.batch.FehlermeldungenListe;
import dan.database.batch.abrechnung.budget.WBBudgetCache;
import dan.database.implementation.UpdateReturn;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.IndexDescription;
import dan.database.metaData.TableDescription;
import dan.exceptionHandling.DanWrappedRunTimeException;
import dan.finanz.dta.DTA_StammdatenHandler;
import dan.shared.StatPflegeRechte;
import dan.stammdaten.businessObjects.util.BudgetKennzeichen;
import dan.util.DTA_Verfahren;
import dan.util.DanDate;
import dan.util.Einheit;
import dan.util.KostentraegerArt;
import dan.util.Leistungstyp;
import dan.util.Money;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Locale;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * Position einer Rechnung: Leistung mit Anzahl, Einzelbetrag und Gesamtsumme fuer einen Bewohner
 * in einem Zeitraum, an einen Rechnungsempfaenger einer Kostentraegerart. Anteilspositionen der
 * Kostenaufteilung, Info- und Stornopositionen (Gegenbuchung einer alten Position) sind ebenfalls
 * Positionen.
 */
public class RechnungsPosition extends BusinessObject
{
	public static final String RECH_POSITIONEN = "RECH_POSITIONEN";
	/**
	 * REPO_ID is the last sort key in the ORDER BY of
	 * queryRechnungsPositionenMitLeistungenUndSteuern.
	 */
	public static final String REPO_ID = "REPO_ID";
	public static final String REPO_RECG_ID = "REPO_RECG_ID";
	public static final String REPO_PERSCLIENT_ID = "REPO_PERSCLIENT_ID";
	public static final String REPO_LEIS_ID = "REPO_LEIS_ID";
	public static final String REPO_VELE_ID = "REPO_VELE_ID";
	public static final String REPO_TEXT = "REPO_TEXT";
	public static final String REPO_ANZAHL = "REPO_ANZAHL";
	public static final String REPO_EINHEIT = "REPO_EINHEIT";
	public static final String REPO_BETRAG = "REPO_BETRAG";
	public static final String REPO_GESAMT_SUMME = "REPO_GESAMT_SUMME";
	public static final String REPO_ZUZAHLUNG = "REPO_ZUZAHLUNG";
	public static final String REPO_ORIG_BETRAG = "REPO_ORIG_BETRAG";
	public static final String REPO_ORIG_EINHEIT = "REPO_ORIG_EINHEIT";
	public static final String REPO_GUELTIG_VON = "REPO_GUELTIG_VON";
	public static final String REPO_GUELTIG_BIS = "REPO_GUELTIG_BIS";
	public static final String REPO_KOSTENTRAEGER = "REPO_KOSTENTRAEGER";
	public static final String REPO_EMPFAENGER_ID = "REPO_EMPFAENGER_ID";
	/** Empfaenger der Pflegepauschale */
	public static final String REPO_PP_EMPF_ID = "REPO_PP_EMPF_ID";
	/** Empfaenger eines Anteils der Kostenaufteilung */
	public static final String REPO_ANTEIL_EMPF_ID = "REPO_ANTEIL_EMPF_ID";
	public static final String REPO_ANTEIL_BEZEICHNUNG = "REPO_ANTEIL_BEZEICHNUNG";
	public static final String REPO_KENNZEICHEN = "REPO_KENNZEICHEN";
	public static final String REPO_REST_ANTEIL_KZ = "REPO_REST_ANTEIL_KZ";
	public static final String REPO_INFO_KZ = "REPO_INFO_KZ";
	public static final String REPO_SORTIER_NR = "REPO_SORTIER_NR";
	public static final String REPO_PFLA_ID = "REPO_PFLA_ID";
	public static final String REPO_STORNO_VON_ID = "REPO_STORNO_VON_ID";
	public static final String REPO_URSPR_RECG_ID = "REPO_URSPR_RECG_ID";
	public static final String REPO_REST_ID = "REPO_REST_ID";
	public static final String REPO_EINNAHME_KZ = "REPO_EINNAHME_KZ";
	/** verbleibender Anspruch Kurzzeitpflege nach dieser Position */
	public static final String REPO_RESTANSPRUCH_KURZZEIT = "REPO_RESTANSPRUCH_KURZZEIT";

	/** die mit dieser Position gebuchten Budgetpositionen (gespeichert mit der Position) */
	private ArrayList<BudgetPosition> iBudgetPositionen;
	/** Rechnungsinformationen der Planung zu dieser Position */
	private ArrayList<RechnungsInformation> iRechnungsInformationen;
	/** die Position der Pflegepauschale, zu der diese Position gehoert */
	private RechnungsPosition iPflegepauschale;
	/** Id der alten Position, aus der die Gegenbuchung entstand */
	private Long iAlteId;

	public RechnungsPosition()
	{
		super();
	}

	public RechnungsPosition(Long pId)
	{
		super(pId);
	}

	/** Kopie ohne die gebuchten Budgetpositionen */
	protected RechnungsPosition(RechnungsPosition pPosition)
	{
		// The clone starts without budget positions and without the old id, so saving it saves no
		// budget positions.
		super(pPosition);
		// The information list is shared by reference, so adding to or removing from it shows in
		// the source and in the clone.
		iRechnungsInformationen = pPosition.iRechnungsInformationen;
		iPflegepauschale = pPosition.iPflegepauschale;
	}

	@Override
	public Object clone()
	{
		return new RechnungsPosition(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		TableDescription lTable = new TableDescription(RECH_POSITIONEN, StatPflegeRechte.TAB_BEWOHNER_LEISTUNGEN, "abrechnung", "onlyItem.rechnungsPosition");
		ColumnDescription lColumn = null;
		lTable.setAlias("REPO");
		lTable.setCorrespondingClass(RechnungsPosition.class);
		// One index on the invoice id, which is the column in the where clause of
		// queryRechnungsPositionenMitLeistungenUndSteuern, and one on resident plus start date.
		IndexDescription lIndex = new IndexDescription("REPO_RECG_IND");
		lIndex.addColumnName(REPO_RECG_ID);
		lTable.addIndex(lIndex);
		lIndex = new IndexDescription("REPO_CLIENT_IND");
		lIndex.addColumnName(REPO_PERSCLIENT_ID);
		lIndex.addColumnName(REPO_GUELTIG_VON);
		lTable.addIndex(lIndex);
		// Registers tables whose rows point at a position: reversal lines through
		// REPO_STORNO_VON_ID, budget positions and Verwahrgeld cash positions through their REPO
		// references.
		lTable.addDependedTable(RechnungsPosition.class, REPO_STORNO_VON_ID);
		lTable.addDependedTable(BudgetPosition.class, BudgetPosition.BUPO_REPO_ID);
		lTable.addDependedTable(VerwahrgeldkassePosition.class, VerwahrgeldkassePosition.VWPO_REPO_ID);

		lTable.addColumn(new ColumnDescription(REPO_RECG_ID, lTable, false, 15, Rechnung.class, true));
		lTable.addColumn(new ColumnDescription(REPO_PERSCLIENT_ID, lTable, false, 15, Bewohner.class, true));
		lTable.addColumn(new ColumnDescription(REPO_LEIS_ID, lTable, false, 15, Leistung.class, "label.leistung"));
		lTable.addColumn(new ColumnDescription(REPO_VELE_ID, lTable, true, 15, VereinbarteLeistung.class, true));
		lTable.addColumn(new ColumnDescription(REPO_TEXT, lTable, true, 254, String.class, "label.bezeichnung"));
		lColumn = new ColumnDescription(REPO_ANZAHL, lTable, false, 8, Double.class, "label.anzahl");
		lColumn.setNumberOfDecimals(2);
		lTable.addColumn(lColumn);
		lTable.addColumn(new ColumnDescription(REPO_EINHEIT, lTable, true, 1, Einheit.class, "label.einheit"));
		lTable.addColumn(new ColumnDescription(REPO_ORIG_EINHEIT, lTable, true, 1, Einheit.class, true));
		for (String lName : new String[] { REPO_BETRAG, REPO_GESAMT_SUMME, REPO_ZUZAHLUNG, REPO_ORIG_BETRAG, REPO_RESTANSPRUCH_KURZZEIT })
		{
			// The third argument is false only for REPO_GESAMT_SUMME and true for the other four
			// money columns; all five get two decimals and a label key "label." plus the column
			// name.
			lColumn = new ColumnDescription(lName, lTable, !lName.equals(REPO_GESAMT_SUMME), 10, Money.class, "label." + lName);
			lColumn.setNumberOfDecimals(2);
			lTable.addColumn(lColumn);
		}
		lTable.addColumn(new ColumnDescription(REPO_GUELTIG_VON, lTable, false, DanDate.class, "label.gueltigVon"));
		lTable.addColumn(new ColumnDescription(REPO_GUELTIG_BIS, lTable, false, DanDate.class, "label.gueltigBis"));
		lTable.addColumn(new ColumnDescription(REPO_KOSTENTRAEGER, lTable, false, 2, KostentraegerArt.class, "label.kostentraegerart"));
		lTable.addColumn(new ColumnDescription(REPO_EMPFAENGER_ID, lTable, true, 15, Person.class, "label.rechnungsempfaenger"));
		lTable.addColumn(new ColumnDescription(REPO_PP_EMPF_ID, lTable, true, 15, Person.class, true));
		lTable.addColumn(new ColumnDescription(REPO_ANTEIL_EMPF_ID, lTable, true, 15, Person.class, true));
		lTable.addColumn(new ColumnDescription(REPO_ANTEIL_BEZEICHNUNG, lTable, true, 254, String.class, true));
		lTable.addColumn(new ColumnDescription(REPO_KENNZEICHEN, lTable, true, 2, BudgetKennzeichen.class, true));
		lTable.addColumn(new ColumnDescription(REPO_SORTIER_NR, lTable, true, 5, Long.class, false));
		lTable.addColumn(new ColumnDescription(REPO_PFLA_ID, lTable, true, 15, Pflegeart.class, "label.pflegeart"));
		lTable.addColumn(new ColumnDescription(REPO_STORNO_VON_ID, lTable, true, 15, RechnungsPosition.class, true));
		lTable.addColumn(new ColumnDescription(REPO_URSPR_RECG_ID, lTable, true, 15, Rechnung.class, true));
		lTable.addColumn(new ColumnDescription(REPO_REST_ID, lTable, true, 15, RechnungsSteuer.class, true));
		// Both flags are declared with false and default FALSE; REPO_EINNAHME_KZ below has
		// neither, so getIstVerwahrgeldEinnahme can return null while isRestAnteil and
		// getIsInfoPosition never do.
		for (String lName : new String[] { REPO_REST_ANTEIL_KZ, REPO_INFO_KZ })
		{
			lColumn = new ColumnDescription(lName, lTable, false, Boolean.class, true);
			lColumn.setDefaultValue(Boolean.FALSE);
			lTable.addColumn(lColumn);
		}
		lTable.addColumn(new ColumnDescription(REPO_EINNAHME_KZ, lTable, true, Boolean.class, true));
		return lTable;
	}

	/** Mit der Position werden ihre Budgetpositionen gespeichert. */
	@Override
	protected TransactionIdentification insert(TransactionParameter pTransPara) throws Exception
	{
		// The position is saved first, then its budget positions, which saveBudgetPositionen
		// points at this position before saving them.
		TransactionIdentification lTransId = super.insert(pTransPara);
		saveBudgetPositionen(pTransPara);
		return lTransId;
	}

	@Override
	protected UpdateReturn update(TransactionParameter pTransPara) throws Exception
	{
		// Each update saves again every budget position still attached to this line.
		UpdateReturn lReturn = super.update(pTransPara);
		saveBudgetPositionen(pTransPara);
		return lReturn;
	}

	private void saveBudgetPositionen(TransactionParameter pTransPara) throws Exception
	{
		// A null list, as after clone or before any addBudgetPosition call, means there is nothing
		// to save.
		if (iBudgetPositionen != null)
		{
			for (BudgetPosition lBudgetPosition : iBudgetPositionen)
			{
				// Compared by identity: a budget position already pointing at another
				// RechnungsPosition object is skipped, so each one is saved only by its own line;
				// an unlinked one is claimed by this line.
				if (lBudgetPosition.getRechnungsPosition() == null || lBudgetPosition.getRechnungsPosition() == this)
				{
					lBudgetPosition.setRechnungsPosition(this);
					lBudgetPosition.save(pTransPara);
				}
			}
		}
	}

	public Rechnung getRechnung()
	{
		return (Rechnung) getValue(REPO_RECG_ID);
	}

	public void setRechnung(Rechnung pRechnung)
	{
		setValue(REPO_RECG_ID, pRechnung);
	}

	public void setUrspruenglicheRechnung(Rechnung pRechnung)
	{
		setValue(REPO_URSPR_RECG_ID, pRechnung);
	}

	public Bewohner getBewohner()
	{
		return (Bewohner) getValue(REPO_PERSCLIENT_ID);
	}

	public Long getBewohnerId()
	{
		Bewohner lBewohner = getBewohner();
		// Returns null when no resident is set instead of failing.
		return lBewohner == null ? null : lBewohner.getId();
	}

	public Leistung getLeistung()
	{
		return (Leistung) getValue(REPO_LEIS_ID);
	}

	public void setLeistung(Leistung pLeistung)
	{
		setValue(REPO_LEIS_ID, pLeistung);
	}

	public String getLeistungsNummer()
	{
		// Null when no service is set.
		return getLeistung() == null ? null : getLeistung().getNummer();
	}

	/** Die Leistung vollstaendig gelesen (fuer den Leistungsnachweis) */
	public Leistung getLeistungFuerNachweisAusdruck()
	{
		try
		{
			// readFallsSpalteNull runs on the stored service; null when there is none.
			return getLeistung() == null ? null : getLeistung().readFallsSpalteNull();
		}
		catch (Exception lEx)
		{
			// Checked exceptions are wrapped in DanWrappedRunTimeException, so callers need no
			// throws clause.
			throw new DanWrappedRunTimeException(lEx);
		}
	}

	public VereinbarteLeistung getVereinbarteLeistung()
	{
		return (VereinbarteLeistung) getValue(REPO_VELE_ID);
	}

	public void setVereinbarteLeistung(VereinbarteLeistung pLeistung)
	{
		setValue(REPO_VELE_ID, pLeistung);
	}

	public String getBezeichnung()
	{
		return (String) getValue(REPO_TEXT);
	}

	public void setBezeichnung(String pText)
	{
		setValue(REPO_TEXT, pText);
	}

	public Double getAnzahl()
	{
		return (Double) getValue(REPO_ANZAHL);
	}

	/** Anzahl mit pNachkommastellen Nachkommastellen (deutsches Format) */
	public String getAnzahlFormatted(int pNachkommastellen)
	{
		Double lAnzahl = getAnzahl();
		// Example: count 2.345 with 2 decimals becomes BigDecimal 2.345, HALF_UP gives 2.35, and
		// the German format prints "2,35"; a null count gives an empty string.
		return lAnzahl == null ? "" : String.format(Locale.GERMANY, "%." + pNachkommastellen + "f", BigDecimal.valueOf(lAnzahl.doubleValue()).setScale(pNachkommastellen, RoundingMode.HALF_UP));
	}

	public Einheit getEinheit()
	{
		return (Einheit) getValue(REPO_EINHEIT);
	}

	public void setEinheit(Einheit pEinheit)
	{
		setValue(REPO_EINHEIT, pEinheit);
	}

	/** Einzelbetrag */
	public Money getBetrag()
	{
		return (Money) getValue(REPO_BETRAG);
	}

	public void setBetrag(Money pBetrag)
	{
		setValue(REPO_BETRAG, pBetrag);
	}

	public Money getGesamtSumme()
	{
		return (Money) getValue(REPO_GESAMT_SUMME);
	}

	public void setGesamtSumme(Money pSumme)
	{
		setValue(REPO_GESAMT_SUMME, pSumme);
	}

	public Money getZuzahlung()
	{
		return (Money) getValue(REPO_ZUZAHLUNG);
	}

	public void setZuzahlung(Money pZuzahlung)
	{
		setValue(REPO_ZUZAHLUNG, pZuzahlung);
	}

	public DanDate getGueltigVon()
	{
		return (DanDate) getValue(REPO_GUELTIG_VON);
	}

	public DanDate getGueltigBis()
	{
		return (DanDate) getValue(REPO_GUELTIG_BIS);
	}

	/** Beginn, bei Quartalsleistungen der Quartalsanfang */
	public DanDate getGueltigVonInclQuartal()
	{
		DanDate lVon = getGueltigVon();
		// For a quarterly unit the start is replaced by lVon.getQuartalsanfang(); for any other
		// unit, or no start, the stored start is returned unchanged.
		return lVon != null && Einheit.QUARTAL.equals(getEinheit()) ? lVon.getQuartalsanfang() : lVon;
	}

	/** Ende, bei Quartalsleistungen das Quartalsende */
	public DanDate getGueltigBisInclQuartal()
	{
		DanDate lVon = getGueltigVon();
		// For a quarterly unit the end is derived from the start, not from REPO_GUELTIG_BIS: the
		// quarter start moved on by two months and taken to its month end; other units return the
		// stored end.
		return lVon != null && Einheit.QUARTAL.equals(getEinheit()) ? lVon.getQuartalsanfang().getNextMonth(2).getMonatsende() : getGueltigBis();
	}

	public KostentraegerArt getKostentraegerArt()
	{
		return (KostentraegerArt) getValue(REPO_KOSTENTRAEGER);
	}

	public void setKostentraegerArt(KostentraegerArt pArt)
	{
		setValue(REPO_KOSTENTRAEGER, pArt);
	}

	public Person getRechnungsEmpfaenger()
	{
		return (Person) getValue(REPO_EMPFAENGER_ID);
	}

	public void setRechnungsEmpfaenger(Person pEmpfaenger)
	{
		setValue(REPO_EMPFAENGER_ID, pEmpfaenger);
	}

	public Person getEmpfaengerPflegepauschale()
	{
		return (Person) getValue(REPO_PP_EMPF_ID);
	}

	public void setEmpfaengerPflegepauschale(Person pEmpfaenger)
	{
		setValue(REPO_PP_EMPF_ID, pEmpfaenger);
	}

	/** Die Position der Pflegepauschale, zu der diese Position gehoert; null: keine */
	public RechnungsPosition getPflegepauschale()
	{
		return iPflegepauschale;
	}

	public void setPflegepauschale(RechnungsPosition pPflegepauschale)
	{
		iPflegepauschale = pPflegepauschale;
	}

	public Person getAnteilEmpfaenger()
	{
		return (Person) getValue(REPO_ANTEIL_EMPF_ID);
	}

	public String getAnteilUrsprungBezeichnung()
	{
		return (String) getValue(REPO_ANTEIL_BEZEICHNUNG);
	}

	public void setAnteilUrsprungBezeichnung(String pBezeichnung)
	{
		setValue(REPO_ANTEIL_BEZEICHNUNG, pBezeichnung);
	}

	public BudgetKennzeichen getKennzeichen()
	{
		return (BudgetKennzeichen) getValue(REPO_KENNZEICHEN);
	}

	public void setKennzeichen(BudgetKennzeichen pKennzeichen)
	{
		setValue(REPO_KENNZEICHEN, pKennzeichen);
	}

	/** Restanteil (was nach der Kostenaufteilung beim Zahler bleibt) */
	public boolean isRestAnteil()
	{
		// A null flag and FALSE both give false.
		return Boolean.TRUE.equals(getValue(REPO_REST_ANTEIL_KZ));
	}

	public void setRestAnteil(boolean pRestAnteil)
	{
		setValue(REPO_REST_ANTEIL_KZ, Boolean.valueOf(pRestAnteil));
	}

	/** Leistungszuschlag nach §43c SGB XI */
	public boolean is43cSGBXI()
	{
		return BudgetKennzeichen.LEISTUNGSZUSCHLAG_43C.equals(getKennzeichen());
	}

	/** Infoposition: erscheint auf der Rechnung, zaehlt aber nicht zur Summe; nie null */
	public Boolean getIsInfoPosition()
	{
		// Always returns a Boolean; a null passed to setIsInfoPosition reads back as FALSE.
		return Boolean.valueOf(Boolean.TRUE.equals(getValue(REPO_INFO_KZ)));
	}

	public void setIsInfoPosition(Boolean pInfo)
	{
		setValue(REPO_INFO_KZ, pInfo);
	}

	public Long getSortierNr()
	{
		return (Long) getValue(REPO_SORTIER_NR);
	}

	public void setSortierNr(Long pNr)
	{
		setValue(REPO_SORTIER_NR, pNr);
	}

	public Long getPflegeartIdFuerAbrechnung()
	{
		Pflegeart lPflegeart = (Pflegeart) getValue(REPO_PFLA_ID);
		// Returns the id of the referenced Pflegeart, or null when none is set.
		return lPflegeart == null ? null : lPflegeart.getId();
	}

	public void setPflegeartIdFuerAbrechnung(Long pPflegeartId)
	{
		setValue(REPO_PFLA_ID, pPflegeartId);
	}

	public RechnungsPosition getStornoVon()
	{
		return (RechnungsPosition) getValue(REPO_STORNO_VON_ID);
	}

	public void setStornoVon(RechnungsPosition pPosition)
	{
		setValue(REPO_STORNO_VON_ID, pPosition);
	}

	public boolean isStornoPosition()
	{
		// A reversal line is recognised only by its REPO_STORNO_VON_ID reference.
		return getStornoVon() != null;
	}

	public void setAlteID(Long pId)
	{
		iAlteId = pId;
	}

	public RechnungsSteuer getRechnungsSteuer()
	{
		return (RechnungsSteuer) getValue(REPO_REST_ID);
	}

	public void setRechnungsSteuer(RechnungsSteuer pSteuer)
	{
		setValue(REPO_REST_ID, pSteuer);
	}

	public Boolean getIstVerwahrgeldEinnahme()
	{
		return (Boolean) getValue(REPO_EINNAHME_KZ);
	}

	public void setIstVerwahrgeldEinnahme(Boolean pEinnahme)
	{
		setValue(REPO_EINNAHME_KZ, pEinnahme);
	}

	public Money getRestanspruchKurzzeit()
	{
		return (Money) getValue(REPO_RESTANSPRUCH_KURZZEIT);
	}

	public boolean isHatRestanspruchKurzzeit()
	{
		// Only a null amount counts as no remaining claim; a zero Money still returns true.
		return getRestanspruchKurzzeit() != null;
	}

	/** Zuzahlung zu einer Inkontinenzleistung: Position der Gutschrift (Zuzahlung) einer vereinbarten Inkontinenzleistung */
	public boolean isZuzahlungsPosition()
	{
		VereinbarteLeistung lVereinbarteLeistung = getVereinbarteLeistung();
		Leistung lLeistung = getLeistung();
		// True only if there is an agreed service that is a credit, there is a service, and that
		// service has the incontinence flat-rate Leistungstyp or the incontinence
		// KostentraegerArt.
		return lVereinbarteLeistung != null && lVereinbarteLeistung.isGutschrift() && lLeistung != null
						&& (Leistungstyp.createTypInkontinenzpauschale().equals(lLeistung.getLeistungstyp())
										|| KostentraegerArt.createInkontinenzKostentraegerArt().equals(lLeistung.getKostentraegerArt()));
	}

	/** Die Rechnung der Position ist fehlerhaft. */
	public boolean isFehlerhaft()
	{
		// False when the position has no invoice.
		return getRechnung() != null && getRechnung().isFehlerhaft();
	}

	/** Per Datentraegeraustausch abzurechnen: Kostentraegerart einer Kasse und Leistung mit DTA-Schluessel */
	public boolean isDTAPosition()
	{
		// Needs both a KostentraegerArt among those of DTA_Verfahren and a DTA procedure for the
		// service; the handler lookup runs last, only when the cheaper checks pass, with a new
		// DTA_StammdatenHandler on each call.
		return DTA_Verfahren.getAlleKostentraegerArten().contains(getKostentraegerArt()) && getLeistung() != null
						&& new DTA_StammdatenHandler().getDTAVerfahren(getLeistung()) != null;
	}

	public ArrayList<BudgetPosition> getBudgetPosition()
	{
		// Null until addBudgetPosition is called; the live list is returned.
		return iBudgetPositionen;
	}

	public void addBudgetPosition(ArrayList<BudgetPosition> pPositionen)
	{
		// The list is created on the first call.
		if (iBudgetPositionen == null)
		{
			iBudgetPositionen = new ArrayList<>();
		}
		for (BudgetPosition lPosition : pPositionen)
		{
			// contains uses equals, so passing the same positions twice adds each only once.
			if (!iBudgetPositionen.contains(lPosition))
			{
				iBudgetPositionen.add(lPosition);
			}
		}
	}

	public ArrayList<RechnungsInformation> getRechnungsInformationen()
	{
		// After clone the same list instance is shared with the copy.
		return iRechnungsInformationen;
	}

	public void setRechnungsInformationen(ArrayList<RechnungsInformation> pInformationen)
	{
		iRechnungsInformationen = pInformationen;
	}

	/**
	 * Das Budget, auf das die Position gebucht ist: ueber ihre Budgetpositionen (pQuery) und die
	 * Bewohnerbudgets im Cache; null ohne Budget.
	 */
	public Budget getBudgetForPosition(Function<RechnungsPosition, ArrayList<BudgetPosition>> pQuery, WBBudgetCache pCache, DanDate pBis)
	{
		// pQuery supplies the budget positions for this line; a null result means no budget.
		ArrayList<BudgetPosition> lBudgetPositionen = pQuery.apply(this);
		if (lBudgetPositionen == null)
		{
			return null;
		}
		try
		{
			for (BudgetPosition lBudgetPosition : lBudgetPositionen)
			{
				BewohnerBudget lBewohnerBudget = lBudgetPosition.getBewohnerBudget();
				// Budget positions without a resident budget are skipped.
				if (lBewohnerBudget == null)
				{
					continue;
				}
				// For each budget position the resident's budgets are taken from the cache; the
				// first one equal to it that has a Budget wins, and that Budget is read through
				// readFallsSpalteNull.
				for (BewohnerBudget lBudget : pCache.getBewohnerBudgets(getBewohner()))
				{
					if (lBudget.equals(lBewohnerBudget) && lBudget.getBudget() != null)
					{
						return lBudget.getBudget().readFallsSpalteNull();
					}
				}
			}
			return null;
		}
		catch (Exception lEx)
		{
			// Checked exceptions from the reads are wrapped in DanWrappedRunTimeException.
			throw new DanWrappedRunTimeException(lEx);
		}
	}

	/** Gibt es Rechnungspositionen zur vereinbarten Leistung? */
	public static boolean isPositionExists(VereinbarteLeistung pLeistung) throws Exception
	{
		// An absent or unsaved agreed service gives false without querying.
		if (pLeistung == null || pLeistung.getId() == null)
		{
			return false;
		}
		QueryDefinition lQuery = new QueryDefinition(RechnungsPosition.class);
		lQuery.setWhereClause(BusinessObjectUtil.getFormat().formatWhereLong(REPO_VELE_ID, pLeistung));
		// Counts rows instead of loading them; any count above zero means positions exist.
		return lQuery.executeQueryCount().longValue() > 0;
	}

	/** Die Positionen der Rechnung mit Leistung und Steuer; sie verweisen auf pRechnung. */
	public static ArrayList<RechnungsPosition> queryRechnungsPositionenMitLeistungenUndSteuern(Rechnung pRechnung) throws Exception
	{
		QueryDefinition lQuery = new QueryDefinition(RechnungsPosition.class);
		lQuery.addJoinQuery(REPO_LEIS_ID, new QueryDefinition(Leistung.class));
		lQuery.addJoinQuery(REPO_REST_ID, new QueryDefinition(RechnungsSteuer.class));
		lQuery.setWhereClause(BusinessObjectUtil.getFormat().formatWhereLong(REPO_RECG_ID, pRechnung));
		// Sorted by start date, then sort number, then id, so lines with the same start and sort
		// number keep a fixed order.
		lQuery.setOrderByClause(" ORDER BY " + REPO_GUELTIG_VON + ", " + REPO_SORTIER_NR + ", " + REPO_ID);
		ArrayList<RechnungsPosition> lPositionen = lQuery.executeQuery();
		for (RechnungsPosition lPosition : lPositionen)
		{
			// Each loaded line gets pRechnung set, so getRechnung returns the caller's object.
			lPosition.setRechnung(pRechnung);
		}
		return lPositionen;
	}

	/** Die (nicht Info-)Positionen fuer den Leistungsnachweis, nach Leistung und Beginn sortiert. */
	public static RechnungsPositionen createRechnungsPositionen(ArrayList<RechnungsPosition> pPositionen, FehlermeldungenListe pFehlermeldungen)
	{
		// Info lines are dropped, then lines are sorted by service number as text and then by
		// start date. Text order puts "10" before "9", and a line without a service sorts under
		// the string "null".
		return new RechnungsPositionen(pPositionen.stream().filter(pPosition -> !pPosition.getIsInfoPosition().booleanValue())
						.sorted(Comparator.comparing((RechnungsPosition pPosition) -> String.valueOf(pPosition.getLeistungsNummer())).thenComparing(RechnungsPosition::getGueltigVon))
						.collect(Collectors.toList()), pFehlermeldungen);
	}
}
