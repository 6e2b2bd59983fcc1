/*
 * Persists an invoice or credit note together with five kinds of dependent rows, held in in-memory
 * lists. insert and update write the invoice row first and then each dependent through
 * saveAbhaengige. insert also fills in a missing mandant, number and version: the number comes
 * from the mandant's counter column for invoices or for credit notes, and the version from whether
 * the Kostenaufteilung is active at the start of the period. The other members are accessors,
 * checks over the position list, and helpers for follow-up invoices, direct-debit payers and a
 * version lookup.
 */
package dan.stammdaten.businessObjects;

import dan.database.DanConnection;
import dan.database.QueryDefinition;
import dan.database.UpdateDefinition;
import dan.database.implementation.DatabaseFormatter;
import dan.database.implementation.UpdateReturn;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.IndexDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;
import dan.stammdaten.businessObjects.util.KostenaufteilungID47370_GueltigVon;
import dan.util.DanDate;
import dan.util.KostentraegerArt;
import dan.util.Leistungstyp;
import dan.util.Money;
import dan.util.Prozentsatz;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * Rechnung (oder Gutschrift zu einer stornierten Rechnung) an einen Empfaenger einer
 * Kostentraegerart fuer einen Zeitraum; fuer einen Bewohner oder als Sammelrechnung (ohne
 * Bewohner). Positionen, Steuern, Informationen, Pflegestufen und Abwesenheiten werden mit der
 * Rechnung gespeichert.
 */
public class Rechnung extends BusinessObject
{
	public static final String RECHNUNGEN = "RECHNUNGEN";
	public static final String RECG_ID = "RECG_ID";
	public static final String RECG_NUMMER = "RECG_NUMMER";
	public static final String RECG_ART = "RECG_ART";
	public static final String RECG_DATUM = "RECG_DATUM";
	public static final String RECG_GUELTIG_VON = "RECG_GUELTIG_VON";
	public static final String RECG_GUELTIG_BIS = "RECG_GUELTIG_BIS";
	public static final String RECG_PERSCLIENT_ID = "RECG_PERSCLIENT_ID";
	public static final String RECG_EMPFAENGER_ID = "RECG_EMPFAENGER_ID";
	public static final String RECG_ABBUCHEN_ID = "RECG_ABBUCHEN_ID";
	public static final String RECG_KOSTENTRAEGER = "RECG_KOSTENTRAEGER";
	public static final String RECG_ANTEIL = "RECG_ANTEIL";
	public static final String RECG_NETTO_SUMME = "RECG_NETTO_SUMME";
	public static final String RECG_GESAMT_SUMME = "RECG_GESAMT_SUMME";
	public static final String RECG_BEMERKUNG = "RECG_BEMERKUNG";
	public static final String RECG_PFLA_ID = "RECG_PFLA_ID";
	/** bei einer Gutschrift: die stornierte Rechnung */
	public static final String RECG_GUTSCHRIFT_ID = "RECG_GUTSCHRIFT_ID";
	public static final String RECG_STORNIERT_KZ = "RECG_STORNIERT_KZ";
	public static final String RECG_ERSTE_PK_RECHNUNG_KZ = "RECG_ERSTE_PK_RECHNUNG_KZ";
	/** Id der Uebergabe an die Finanzbuchhaltung */
	public static final String RECG_FIUE_ID = "RECG_FIUE_ID";
	/** Abrechnungsversion: 2 ab Beginn der Kostenaufteilung (ID 47370), sonst 1 */
	public static final String RECG_VERSION = "RECG_VERSION";

	/** Rechnungsart Rechnung */
	public static final String RECHNUNG = "Rechnung";
	/** Rechnungsart Gutschrift (Storno einer Rechnung) */
	public static final String GUTSCHRIFT = "Gutschrift";

	/**
	 * These lists stay null until they are set or first added to; saveAbhaengige skips a null
	 * list.
	 */
	private ArrayList<RechnungsPosition> iRechnungsPositionen;
	private ArrayList<RechnungsSteuer> iRechnungsSteuern;
	private ArrayList<RechnungsInformation> iRechnungsInformationen;
	private ArrayList<RechnungPflegestufen> iRechnungsPflegestufen;
	private ArrayList<RechnungsAbwesenheit> iRechnungsAbwesenheiten;
	/** in der Abrechnung als fehlerhaft erkannt (wird nicht erzeugt) */
	private boolean iFehlerhaft;

	public Rechnung()
	{
		super();
	}

	public Rechnung(Long pId)
	{
		super(pId);
	}

	/** Kopie mit eigenen Listen (gleiche Elemente) */
	protected Rechnung(Rechnung pRechnung)
	{
		super(pRechnung);
		iRechnungsPositionen = kopie(pRechnung.iRechnungsPositionen);
		iRechnungsSteuern = kopie(pRechnung.iRechnungsSteuern);
		iRechnungsInformationen = kopie(pRechnung.iRechnungsInformationen);
		iRechnungsPflegestufen = kopie(pRechnung.iRechnungsPflegestufen);
		iRechnungsAbwesenheiten = kopie(pRechnung.iRechnungsAbwesenheiten);
		iFehlerhaft = pRechnung.iFehlerhaft;
	}

	/**
	 * A null list stays null in the copy; otherwise the copy is a new list holding the same
	 * element objects.
	 */
	private static <T> ArrayList<T> kopie(ArrayList<T> pListe)
	{
		return pListe == null ? null : new ArrayList<>(pListe);
	}

	@Override
	public Object clone()
	{
		return new Rechnung(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		TableDescription lTable = new TableDescription(RECHNUNGEN, StatPflegeRechte.TAB_BEWOHNER_LEISTUNGEN, "abrechnung", "onlyItem.rechnung");
		ColumnDescription lColumn = null;
		lTable.setAlias("RECG");
		lTable.setCorrespondingClass(Rechnung.class);
		// Pairs the mandant column with the number because naechsteNummer counts numbers per
		// mandant.
		IndexDescription lIndex = new IndexDescription("RECG_NUMMER_IND");
		lIndex.addColumnName("RECG_MAND_ID");
		lIndex.addColumnName(RECG_NUMMER);
		lTable.addIndex(lIndex);
		lIndex = new IndexDescription("RECG_EMPF_IND");
		lIndex.addColumnName(RECG_EMPFAENGER_ID);
		lTable.addIndex(lIndex);
		lTable.addDependedTable(RechnungsPosition.class, RechnungsPosition.REPO_RECG_ID, true);
		lTable.addDependedTable(RechnungsSteuer.class, RechnungsSteuer.REST_RECG_ID, true);
		lTable.addDependedTable(RechnungsInformation.class, RechnungsInformation.REIN_RECG_ID, true);
		lTable.addDependedTable(RechnungPflegestufen.class, RechnungPflegestufen.REPF_RECG_ID, true);
		lTable.addDependedTable(RechnungsAbwesenheit.class, RechnungsAbwesenheit.RABW_RECG_ID, true);
		// Self-reference: a credit note points to the cancelled invoice through
		// RECG_GUTSCHRIFT_ID.
		lTable.addDependedTable(Rechnung.class, RECG_GUTSCHRIFT_ID);

		lTable.addColumn(new ColumnDescription(RECG_NUMMER, lTable, false, 12, Long.class, "label.rechnung.nummer"));
		lTable.addColumn(new ColumnDescription(RECG_ART, lTable, false, 10, String.class, "label.rechnung.art"));
		lTable.addColumn(new ColumnDescription(RECG_DATUM, lTable, false, DanDate.class, "label.rechnung.datum"));
		lTable.addColumn(new ColumnDescription(RECG_GUELTIG_VON, lTable, false, DanDate.class, "label.gueltigVon"));
		lTable.addColumn(new ColumnDescription(RECG_GUELTIG_BIS, lTable, false, DanDate.class, "label.gueltigBis"));
		lTable.addColumn(new ColumnDescription(RECG_PERSCLIENT_ID, lTable, true, 15, Bewohner.class, true));
		lTable.addColumn(new ColumnDescription(RECG_EMPFAENGER_ID, lTable, false, 15, Person.class, "label.rechnungsempfaenger"));
		lTable.addColumn(new ColumnDescription(RECG_ABBUCHEN_ID, lTable, true, 15, Person.class, "label.abbuchenVon"));
		lTable.addColumn(new ColumnDescription(RECG_KOSTENTRAEGER, lTable, false, 2, KostentraegerArt.class, "label.kostentraegerart"));
		lColumn = new ColumnDescription(RECG_ANTEIL, lTable, true, 3, Prozentsatz.class, "label.anteil");
		lColumn.setNumberOfDecimals(2);
		lTable.addColumn(lColumn);
		// Both sums share length 12 and two decimals; their label keys are built from the column
		// name, e.g. label.RECG_NETTO_SUMME.
		for (String lName : new String[] { RECG_NETTO_SUMME, RECG_GESAMT_SUMME })
		{
			lColumn = new ColumnDescription(lName, lTable, true, 12, Money.class, "label." + lName);
			lColumn.setNumberOfDecimals(2);
			lTable.addColumn(lColumn);
		}
		lTable.addColumn(new ColumnDescription(RECG_BEMERKUNG, lTable, true, 4000, String.class, "label.bemerkung"));
		lTable.addColumn(new ColumnDescription(RECG_PFLA_ID, lTable, true, 15, Pflegeart.class, "label.pflegeart"));
		lTable.addColumn(new ColumnDescription(RECG_GUTSCHRIFT_ID, lTable, true, 15, Rechnung.class, true));
		for (String lName : new String[] { RECG_STORNIERT_KZ, RECG_ERSTE_PK_RECHNUNG_KZ })
		{
			lColumn = new ColumnDescription(lName, lTable, false, Boolean.class, true);
			lColumn.setDefaultValue(Boolean.FALSE);
			lTable.addColumn(lColumn);
		}
		// Both columns are nullable; isVersion2oderGroesser derives the version from the
		// Kostenaufteilung when none is stored.
		lTable.addColumn(new ColumnDescription(RECG_FIUE_ID, lTable, true, 15, Long.class, false));
		lTable.addColumn(new ColumnDescription(RECG_VERSION, lTable, true, 2, Long.class, false));
		return lTable;
	}

	/** Vergibt die Nummer (naechste Rechnungs- bzw. Gutschriftsnummer des Mandanten) und die Version. */
	@Override
	protected TransactionIdentification insert(TransactionParameter pTransPara) throws Exception
	{
		DanConnection lDanConnection = getDanConnection(pTransPara);
		// The mandant must be set before the number, because naechsteNummer reads the counter from
		// it.
		if (getMandant() == null)
		{
			setMandant(lDanConnection.getCurrentMandant());
		}
		if (getNummer() == null)
		{
			// A number that is already set is kept; only a missing one draws from the counter.
			setValue(RECG_NUMMER, naechsteNummer(pTransPara));
		}
		if (getValue(RECG_VERSION) == null)
		{
			// For example, if the Kostenaufteilung is active on the start date of the period the
			// row gets version 2, otherwise 1.
			setValue(RECG_VERSION, Long.valueOf(new KostenaufteilungID47370_GueltigVon(getMandant()).isActive(getGueltigVon()) ? 2 : 1));
		}
		// The invoice row is written before its dependents, which reference this object.
		TransactionIdentification lTransId = super.insert(pTransPara);
		saveAbhaengige(pTransPara);
		return lTransId;
	}

	@Override
	protected UpdateReturn update(TransactionParameter pTransPara) throws Exception
	{
		// Dependents are saved again on every update, not only on insert.
		UpdateReturn lReturn = super.update(pTransPara);
		saveAbhaengige(pTransPara);
		return lReturn;
	}

	/** naechste Nummer aus dem Mandanten (Rechnung bzw. Gutschrift); der Zaehler des Mandanten wird weitergesetzt */
	private Long naechsteNummer(TransactionParameter pTransPara) throws Exception
	{
		DanConnection lDanConnection = getDanConnection(pTransPara);
		String lSpalte = GUTSCHRIFT.equals(getRechnungsArt()) ? Mandant.GUTSCHR_START_NR : Mandant.RECHNUNGS_START_NR;
		// Reads the mandant again through BusinessObjectUtil instead of using the object held by
		// the invoice, so the counter value comes from the database.
		Mandant lMandant = BusinessObjectUtil.getBusinessObject(getMandant().getId(), Mandant.class, lDanConnection);
		Long lNummer = (Long) lMandant.getValue(lSpalte);
		// An empty counter starts at 1 and then stores 2.
		if (lNummer == null)
		{
			lNummer = Long.valueOf(1);
		}
		UpdateDefinition lUpdate = new UpdateDefinition(Mandant.class);
		lUpdate.setValue(lSpalte, Long.valueOf(lNummer.longValue() + 1));
		// The key column name is built from the mandant's table alias plus _ID. For example, a
		// counter of 1000 gives this invoice 1000 and writes back 1001.
		lUpdate.setWhereClause(lDanConnection.getDatabaseFormatter().formatWhereLong(lMandant.getMyTableDescription().getAlias() + "_ID", lMandant));
		lUpdate.executeUpdate(lDanConnection);
		return lNummer;
	}

	/** Steuern vor den Positionen (die auf sie verweisen), dann Informationen, Pflegestufen, Abwesenheiten */
	private void saveAbhaengige(TransactionParameter pTransPara) throws Exception
	{
		if (iRechnungsSteuern != null)
		{
			for (RechnungsSteuer lSteuer : iRechnungsSteuern)
			{
				// Sets the invoice reference on every save, so dependents added before the first
				// insert are linked too.
				lSteuer.setValue(RechnungsSteuer.REST_RECG_ID, this);
				if (lSteuer.getBewohner() == null)
				{
					// Taxes without their own resident take the invoice's resident, which is null
					// on a Sammelrechnung.
					lSteuer.setValue(RechnungsSteuer.REST_PERSCLIENT_ID, getBewohnerNICHTSammelrechnung());
				}
				lSteuer.save(pTransPara);
			}
		}
		if (iRechnungsPositionen != null)
		{
			for (RechnungsPosition lPosition : iRechnungsPositionen)
			{
				lPosition.setRechnung(this);
				lPosition.save(pTransPara);
			}
		}
		if (iRechnungsInformationen != null)
		{
			for (RechnungsInformation lInformation : iRechnungsInformationen)
			{
				lInformation.setValue(RechnungsInformation.REIN_RECG_ID, this);
				lInformation.save(pTransPara);
			}
		}
		if (iRechnungsPflegestufen != null)
		{
			for (RechnungPflegestufen lPflegestufe : iRechnungsPflegestufen)
			{
				lPflegestufe.setRechnung(this);
				lPflegestufe.save(pTransPara);
			}
		}
		if (iRechnungsAbwesenheiten != null)
		{
			for (RechnungsAbwesenheit lAbwesenheit : iRechnungsAbwesenheiten)
			{
				lAbwesenheit.setRechnung(this);
				lAbwesenheit.save(pTransPara);
			}
		}
	}

	public Long getNummer()
	{
		return (Long) getValue(RECG_NUMMER);
	}

	public String getRechnungsArt()
	{
		return (String) getValue(RECG_ART);
	}

	public void setRechnungsArt(String pArt)
	{
		setValue(RECG_ART, pArt);
	}

	public DanDate getDatum()
	{
		return (DanDate) getValue(RECG_DATUM);
	}

	public void setDatum(DanDate pDatum)
	{
		setValue(RECG_DATUM, pDatum);
	}

	public DanDate getGueltigVon()
	{
		return (DanDate) getValue(RECG_GUELTIG_VON);
	}

	public void setGueltigVon(DanDate pDatum)
	{
		setValue(RECG_GUELTIG_VON, pDatum);
	}

	public DanDate getGueltigBis()
	{
		return (DanDate) getValue(RECG_GUELTIG_BIS);
	}

	public void setGueltigBis(DanDate pDatum)
	{
		setValue(RECG_GUELTIG_BIS, pDatum);
	}

	/** Der Bewohner; bei einer Sammelrechnung null */
	public Bewohner getBewohnerNICHTSammelrechnung()
	{
		return (Bewohner) getValue(RECG_PERSCLIENT_ID);
	}

	public Long getBewohnerIdNICHTSammelrechnung()
	{
		Bewohner lBewohner = getBewohnerNICHTSammelrechnung();
		return lBewohner == null ? null : lBewohner.getId();
	}

	public void setBewohner(Bewohner pBewohner)
	{
		setValue(RECG_PERSCLIENT_ID, pBewohner);
	}

	/** Sammelrechnung: Rechnung ohne Bewohner (fuer mehrere Bewohner) */
	public boolean isSammelrechnung()
	{
		return getBewohnerNICHTSammelrechnung() == null;
	}

	public Person getEmpfaenger()
	{
		return (Person) getValue(RECG_EMPFAENGER_ID);
	}

	public void setEmpfaenger(Person pEmpfaenger)
	{
		setValue(RECG_EMPFAENGER_ID, pEmpfaenger);
	}

	public void setAbbuchenVon(Person pPerson)
	{
		setValue(RECG_ABBUCHEN_ID, pPerson);
	}

	public KostentraegerArt getKostentraegerArt()
	{
		return (KostentraegerArt) getValue(RECG_KOSTENTRAEGER);
	}

	public void setKostentraegerArt(KostentraegerArt pArt)
	{
		setValue(RECG_KOSTENTRAEGER, pArt);
	}

	public void setAnteil(Prozentsatz pAnteil)
	{
		setValue(RECG_ANTEIL, pAnteil);
	}

	public void setNettoSumme(Money pSumme)
	{
		setValue(RECG_NETTO_SUMME, pSumme);
	}

	public Money getGesamtSumme()
	{
		return (Money) getValue(RECG_GESAMT_SUMME);
	}

	public void setGesamtSumme(Money pSumme)
	{
		setValue(RECG_GESAMT_SUMME, pSumme);
	}

	public void setBemerkung(String pBemerkung)
	{
		setValue(RECG_BEMERKUNG, pBemerkung);
	}

	public Pflegeart getPflegeart()
	{
		return (Pflegeart) getValue(RECG_PFLA_ID);
	}

	public void setPflegeart(Pflegeart pPflegeart)
	{
		setValue(RECG_PFLA_ID, pPflegeart);
	}

	/** Bei einer Gutschrift die stornierte Rechnung */
	public Rechnung getGutschriftFuerRechnung()
	{
		return (Rechnung) getValue(RECG_GUTSCHRIFT_ID);
	}

	/** Gutschrift zu einer stornierten Rechnung */
	public boolean isStornoRechnung()
	{
		// Either the type or the reference marks a credit note, so a row with only one of the two
		// set still counts.
		return GUTSCHRIFT.equals(getRechnungsArt()) || getGutschriftFuerRechnung() != null;
	}

	public Boolean getStorniert()
	{
		return Boolean.valueOf(Boolean.TRUE.equals(getValue(RECG_STORNIERT_KZ)));
	}

	public void setStorniert(Boolean pStorniert)
	{
		setValue(RECG_STORNIERT_KZ, pStorniert);
	}

	public boolean isErstePKRechnung()
	{
		return Boolean.TRUE.equals(getValue(RECG_ERSTE_PK_RECHNUNG_KZ));
	}

	public boolean isFehlerhaft()
	{
		return iFehlerhaft;
	}

	public void setFehlerhaft()
	{
		iFehlerhaft = true;
	}

	/** Erstellt mit der Abrechnungsversion 2 (Kostenaufteilung); ohne gespeicherte Version nach dem Beginn der Kostenaufteilung. */
	public boolean isVersion2oderGroesser(KostenaufteilungID47370_GueltigVon pKostenaufteilung)
	{
		// A stored version decides on its own. Only rows without a version fall back to the
		// Kostenaufteilung check, and with a null pKostenaufteilung they count as version 1.
		Long lVersion = (Long) getValue(RECG_VERSION);
		if (lVersion != null)
		{
			return lVersion.longValue() >= 2;
		}
		return pKostenaufteilung != null && pKostenaufteilung.isActive(getGueltigVon());
	}

	public ArrayList<RechnungsPosition> getRechnungsPositionen()
	{
		return iRechnungsPositionen;
	}

	public void setRechnungsPositionen(ArrayList<RechnungsPosition> pPositionen)
	{
		iRechnungsPositionen = pPositionen;
	}

	/**
	 * Fuegt die Position hinzu (sie verweist danach auf diese Rechnung).
	 * @param pSortiert nach Beginn einsortieren statt anhaengen
	 */
	public void addRechnungsPosition(RechnungsPosition pPosition, boolean pSortiert)
	{
		if (iRechnungsPositionen == null)
		{
			iRechnungsPositionen = new ArrayList<>();
		}
		// The reference is set before sorting so every position in the list points to this
		// invoice.
		pPosition.setRechnung(this);
		iRechnungsPositionen.add(pPosition);
		if (pSortiert)
		{
			// Positions without a start date go last. List.sort is stable, so equal dates keep
			// their insertion order.
			iRechnungsPositionen.sort(Comparator.comparing(RechnungsPosition::getGueltigVon, Comparator.nullsLast(Comparator.naturalOrder())));
		}
	}

	public void removeAllRechnungsPositionen()
	{
		iRechnungsPositionen = new ArrayList<>();
	}

	/** Enthaelt die Rechnung schon die Gegenbuchung (Storno) der Position? */
	public boolean enthaeltGegenbuchung(RechnungsPosition pPosition)
	{
		// Matches the same object or, when pPosition has an id, a reversal whose storno reference
		// carries that id, so a reference to a separately loaded copy is found too.
		return iRechnungsPositionen != null && iRechnungsPositionen.stream()
						.anyMatch(pPos -> pPos.getStornoVon() != null && (pPos.getStornoVon() == pPosition || pPosition.getId() != null && pPosition.getId().equals(pPos.getStornoVon().getId())));
	}

	/** Enthaelt die Rechnung andere Positionen als den Verwahrgeldausgleich? */
	public boolean enthaeltAnderesAusserVerwahrgeldAusgleich()
	{
		// A position without a service counts as other content. A null or empty list returns
		// false, and so does a list made only of Verwahrgeld balancing positions.
		return iRechnungsPositionen != null
						&& iRechnungsPositionen.stream().anyMatch(pPos -> pPos.getLeistung() == null || !Leistungstyp.createTypVerwahrgeldAusgleich().equals(pPos.getLeistung().getLeistungstyp()));
	}

	/** Enthaelt die Rechnung Heimkosten (keine Info-Position), die keine Anteilsposition der Kostenaufteilung sind? */
	public boolean enthaeltHeimkostenAusserEigenanteilen()
	{
		// A position counts only if it is not an info position, has no share recipient
		// (Anteilsempfaenger) and its service type is a Heimkosten type.
		return iRechnungsPositionen != null && iRechnungsPositionen.stream().anyMatch(pPos -> !pPos.getIsInfoPosition().booleanValue() && pPos.getAnteilEmpfaenger() == null
						&& pPos.getLeistung() != null && Leistungstyp.isHeimkostenLeistungstyp(pPos.getLeistung().getLeistungstyp()));
	}

	public ArrayList<RechnungsSteuer> getRechnungsSteuern()
	{
		return iRechnungsSteuern;
	}

	public void addRechnungsSteuer(RechnungsSteuer pSteuer)
	{
		if (iRechnungsSteuern == null)
		{
			iRechnungsSteuern = new ArrayList<>();
		}
		iRechnungsSteuern.add(pSteuer);
	}

	public ArrayList<RechnungsInformation> getRechnungsInformationen()
	{
		return iRechnungsInformationen;
	}

	public void setRechnungsInformationen(ArrayList<RechnungsInformation> pInformationen)
	{
		iRechnungsInformationen = pInformationen;
	}

	public void setRechnungsPflegestufen(ArrayList<RechnungPflegestufen> pPflegestufen)
	{
		iRechnungsPflegestufen = pPflegestufen;
	}

	/** Fuegt eine Kopie der Abwesenheit hinzu (dieselbe Abwesenheit kann auf mehreren Rechnungen stehen). */
	public void addRechnungsAbwesenheit(RechnungsAbwesenheit pAbwesenheit)
	{
		if (iRechnungsAbwesenheiten == null)
		{
			iRechnungsAbwesenheiten = new ArrayList<>();
		}
		// Storing a clone keeps saveAbhaengige from setting this invoice on the caller's object.
		iRechnungsAbwesenheiten.add((RechnungsAbwesenheit) pAbwesenheit.clone());
	}

	/**
	 * Neue Rechnung wie die alte (Empfaenger, Kostentraegerart, Zeitraum, Bewohner, Pflegeart,
	 * Abbuchung) zum Rechnungsdatum, ohne Positionen.
	 */
	public static Rechnung cloneForAbrechnung(Rechnung pAlteRechnung, DanDate pRechnungsDatum)
	{
		Rechnung lNeu = new Rechnung();
		// Number, version, sums, credit-note reference and flags are not copied, so insert draws a
		// fresh number and version for the new invoice.
		for (String lSpalte : new String[] { RECG_EMPFAENGER_ID, RECG_KOSTENTRAEGER, RECG_GUELTIG_VON, RECG_GUELTIG_BIS, RECG_PERSCLIENT_ID, RECG_PFLA_ID,
						RECG_ABBUCHEN_ID, RECG_ANTEIL, RECG_BEMERKUNG })
		{
			lNeu.setValue(lSpalte, pAlteRechnung.getValue(lSpalte));
		}
		lNeu.setDatum(pRechnungsDatum);
		lNeu.setRechnungsArt(RECHNUNG);
		lNeu.setStorniert(Boolean.FALSE);
		return lNeu;
	}

	/**
	 * Von wem abgebucht wird: vom Empfaenger einer Selbstzahler-/Personenrechnung, wenn er dem
	 * Lastschrifteinzug zugestimmt hat; bei Kostentraegern nie.
	 */
	public static Person getLastschriftEmpfaenger(Bewohner pBewohner, Person pEmpfaenger) throws Exception
	{
		// Kostentraeger, a missing person and an unsaved person (no id) never yield a payer.
		if (pEmpfaenger == null || pEmpfaenger instanceof Kostentraeger || pEmpfaenger.getId() == null)
		{
			return null;
		}
		// If the passed person has no direct-debit flag loaded, it is read again by id; only a
		// flag of TRUE returns the person.
		Person lEmpfaenger = pEmpfaenger.getLastschrifteinzugErlaubt() != null ? pEmpfaenger : BusinessObjectUtil.getBusinessObject(pEmpfaenger.getId(), Person.class);
		return lEmpfaenger != null && Boolean.TRUE.equals(lEmpfaenger.getLastschrifteinzugErlaubt()) ? lEmpfaenger : null;
	}

	/** Gibt es fuer den Mandanten Rechnungen der Abrechnungsversion 2? */
	public static boolean isV2RechnungVorhanden(Mandant pMandant) throws Exception
	{
		if (pMandant == null)
		{
			return false;
		}
		DatabaseFormatter lFormat = BusinessObjectUtil.getFormat();
		QueryDefinition lQuery = new QueryDefinition(Rechnung.class);
		// The comparison counts only rows with a stored version of 2 or more; under SQL comparison
		// rules, rows with a null version do not match.
		lQuery.setWhereClause(lFormat.formatWhereLong("RECG_MAND_ID", pMandant) + " AND " + RECG_VERSION + " >= " + lFormat.formatLong(Long.valueOf(2)));
		return lQuery.executeQueryCount().longValue() > 0;
	}
}
