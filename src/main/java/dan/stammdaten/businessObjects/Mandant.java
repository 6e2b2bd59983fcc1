/*
 * Describes the client table MANDANTEN under the alias MAND. It holds the name, the address link,
 * billing defaults, Fibu account number ranges, payment terms per payer type and master-client
 * settings. getTableDescription builds some columns in loops, and
 * ZUORDNUNG_ZAHLUNGSZIEL_KOSTENTRAEGERART decides which payment-term columns exist.
 * getFibuBereichSpalten, getNrBoundariesForClass and validateFibuKontoNrBoundaries form a chain:
 * they map a class to its Fibu number range, then clamp or reject a number.
 * isVonMastermandantAbhaengig reads the master table bits to tell whether a table's data comes
 * from the master client.
 */
package dan.stammdaten.businessObjects;

import dan.database.DanConnection;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.exceptionHandling.DanException;
import dan.shared.StatPflegeRechte;
import dan.stammdaten.businessObjects.util.VerwahrgeldOhneNegative;
import dan.util.Buchungstext;
import dan.util.Bundesland;
import dan.util.BzEinheit;
import dan.util.DanBit;
import dan.util.DanDate;
import dan.util.KostentraegerArt;
import dan.util.OffeneAbwesenheitsBehandlung;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Ein Mandant (Einrichtung): Bezeichnung, Adressdaten (eine Person vom Typ MandantAdresse),
 * Abrechnungs- und Fibu-Einstellungen.
 */
public class Mandant extends BusinessObject
{
	public static final String MANDANTEN = "MANDANTEN";
	public static final String MAND_ID = "MAND_ID";
	public static final String MAND_BEZEICHNUNG = "MAND_BEZEICHNUNG";
	public static final String MAND_KUNDENNUMMER = "MAND_KUNDENNUMMER";
	public static final String MAND_PERS_ID = "MAND_PERS_ID";
	public static final String MAND_PERSGRUP_ID = "MAND_PERSGRUP_ID";
	public static final String MAND_BULA_ID = "MAND_BULA_ID";
	public static final String MAND_BZ_EINHEIT = "MAND_BZ_EINHEIT";
	public static final String HAUSWAEHRUNG_ID = "HAUSWAEHRUNG_ID";
	public static final String MAND_TAGE_IM_MONAT = "MAND_TAGE_IM_MONAT";
	public static final String RECHNUNGS_START_NR = "RECHNUNGS_START_NR";
	public static final String GUTSCHR_START_NR = "GUTSCHR_START_NR";
	public static final String MAND_OFFABW_ABR_KZ = "MAND_OFFABW_ABR_KZ";
	public static final String MAND_ABWE_DRUCK_KZ = "MAND_ABWE_DRUCK_KZ";
	public static final String MAND_PRENOT_SONNTAG_KZ = "MAND_PRENOT_SONNTAG_KZ";
	public static final String MAND_ABWE_TAGESPFLEGE_SEIT = "MAND_ABWE_TAGESPFLEGE_SEIT";
	public static final String MAND_BUCHTEXT_RECHNUNG = "MAND_BUCHTEXT_RECHNUNG";
	public static final String MAND_BUCHTEXT_POSITION = "MAND_BUCHTEXT_POSITION";
	public static final String MAND_PROFITCENTER_NR = "MAND_PROFITCENTER_NR";
	public static final String MAND_QI_EINRICHTUNGS_ID = "MAND_QI_EINRICHTUNGS_ID";
	public static final String MAND_LAST_FIBU_EXPORT = "MAND_LAST_FIBU_EXPORT";
	public static final String MAND_MASTER_KZ = "MAND_MASTER_KZ";
	/** Erloese in der Fibu nach Pflegeart aufteilen */
	public static final String MAND_AUFTEILUNG_KZ = "MAND_AUFTEILUNG_KZ";
	/**
	 * Holds a DanBit whose bits mark the tables taken from the master client.
	 * isVonMastermandantAbhaengig limits which bit numbers count.
	 */
	public static final String MAND_MASTER_TABELLEN = "MAND_MASTER_TABELLEN";
	/**
	 * Three pairs of lower and upper bounds for Fibu account numbers, one each for residents,
	 * payers (Kostentraeger) and everything else. getFibuBereichSpalten picks the pair.
	 */
	public static final String MAND_FIBU_KLIENT_VON = "MAND_FIBU_KLIENT_VON";
	public static final String MAND_FIBU_KLIENT_BIS = "MAND_FIBU_KLIENT_BIS";
	public static final String MAND_FIBU_KOTR_VON = "MAND_FIBU_KOTR_VON";
	public static final String MAND_FIBU_KOTR_BIS = "MAND_FIBU_KOTR_BIS";
	public static final String MAND_FIBU_SONST_VON = "MAND_FIBU_SONST_VON";
	public static final String MAND_FIBU_SONST_BIS = "MAND_FIBU_SONST_BIS";

	/** Zahlungsziel-Spalte (in Tagen) je Kostentraegerart. */
	public static final LinkedHashMap<String, KostentraegerArt> ZUORDNUNG_ZAHLUNGSZIEL_KOSTENTRAEGERART = new LinkedHashMap<>();
	/**
	 * Fills the map once at class load. LinkedHashMap keeps this order, so the four payment-term
	 * columns are added in the order Selbstzahler, Pflegekasse, Krankenkasse, Sozialhilfe. Each
	 * key is also a column name.
	 */
	static
	{
		ZUORDNUNG_ZAHLUNGSZIEL_KOSTENTRAEGERART.put("MAND_ZAHLZIEL_SELBSTZAHLER", KostentraegerArt.createSelbstzahlerKostentraegerArt());
		ZUORDNUNG_ZAHLUNGSZIEL_KOSTENTRAEGERART.put("MAND_ZAHLZIEL_PFLEGEKASSE", KostentraegerArt.createPflegekasseKostentraegerArt());
		ZUORDNUNG_ZAHLUNGSZIEL_KOSTENTRAEGERART.put("MAND_ZAHLZIEL_KRANKENKASSE", KostentraegerArt.createKrankenkasseKostentraegerArt());
		ZUORDNUNG_ZAHLUNGSZIEL_KOSTENTRAEGERART.put("MAND_ZAHLZIEL_SOZIALHILFE", KostentraegerArt.createSozialhilfeKostentraegerArt());
	}

	public Mandant()
	{
		super();
	}

	public Mandant(Long pId)
	{
		super(pId);
	}

	protected Mandant(Mandant pMandant)
	{
		super(pMandant);
	}

	@Override
	public Object clone()
	{
		return new Mandant(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		TableDescription lTable = new TableDescription(MANDANTEN, StatPflegeRechte.TAB_MANDANTEN_LEISTUNGSOPTIONEN, "mandant", "onlyItem.mandant");
		ColumnDescription lColumn;
		lTable.setAlias("MAND");
		lTable.setCorrespondingClass(Mandant.class);
		// Switches copy-with-client off for this table; MandantMitarbeiterRecht uses the same
		// setting.
		lTable.setCopyWithMandant(false);

		// Registers MandantMitarbeiterRecht as a dependent table, linked through its
		// MAMI_ERLAUBT_MAND_ID column that refers back to a Mandant.
		lTable.addDependedTable(MandantMitarbeiterRecht.class, "MAMI_ERLAUBT_MAND_ID");

		lColumn = new ColumnDescription(MAND_BEZEICHNUNG, lTable, false, 50, String.class, "label.bezeichnung");
		lColumn.setUnique(true);
		lTable.addColumn(lColumn);
		lTable.addColumn(new ColumnDescription(MAND_KUNDENNUMMER, lTable, true, 20, String.class, true));
		lTable.addColumn(new ColumnDescription(MAND_PERS_ID, lTable, true, 15, MandantAdresse.class, true));
		lTable.addColumn(new ColumnDescription(MAND_PERSGRUP_ID, lTable, true, 15, Bewohner.class, true));
		lTable.addColumn(new ColumnDescription(MAND_BULA_ID, lTable, true, 2, Bundesland.class, "label.leistungsOptionen.bundesland"));
		lColumn = new ColumnDescription(MAND_BZ_EINHEIT, lTable, false, 2, BzEinheit.class, true);
		lColumn.setDefaultValue(BzEinheit.MG_DL);
		lTable.addColumn(lColumn);
		lTable.addColumn(new ColumnDescription(HAUSWAEHRUNG_ID, lTable, true, 15, Waehrung.class, "label.leistungsOptionen.waehrung"));
		lColumn = new ColumnDescription(MAND_TAGE_IM_MONAT, lTable, false, 2, Double.class, "label.leistungsOptionen.tageimmonat");
		lColumn.setNumberOfDecimals(2);
		// The default of 30.42 is 365 divided by 12, rounded to the two decimals set above.
		// getDurchschnittlicheTageImMonat returns this value.
		lColumn.setDefaultValue(Double.valueOf(30.42));
		lTable.addColumn(lColumn);
		lTable.addColumn(new ColumnDescription(RECHNUNGS_START_NR, lTable, true, 15, Long.class, "label.leistungsOptionen.naechsterechnungsnr"));
		lTable.addColumn(new ColumnDescription(GUTSCHR_START_NR, lTable, true, 15, Long.class, "label.leistungsOptionen.naechstegutschriftsnr"));
		lTable.addColumn(new ColumnDescription(MAND_OFFABW_ABR_KZ, lTable, true, 2, OffeneAbwesenheitsBehandlung.class, "label.leistungsOptionen.offeneAbwesenheiten"));
		lTable.addColumn(new ColumnDescription(MAND_ABWE_DRUCK_KZ, lTable, true, Boolean.class, "label.leistungsOptionen.abwesenheitenDrucken"));
		lTable.addColumn(new ColumnDescription(MAND_PRENOT_SONNTAG_KZ, lTable, true, Boolean.class, "label.leistungsOptionen.sonnFeiertagInPrenot"));
		lTable.addColumn(new ColumnDescription(MAND_ABWE_TAGESPFLEGE_SEIT, lTable, true, DanDate.class, "label.MAND_ABWE_TAGESPFLEGE_SEIT"));
		lTable.addColumn(new ColumnDescription(MAND_BUCHTEXT_RECHNUNG, lTable, true, 8, Buchungstext.class, true));
		lTable.addColumn(new ColumnDescription(MAND_BUCHTEXT_POSITION, lTable, true, 8, Buchungstext.class, true));
		lTable.addColumn(new ColumnDescription(MAND_PROFITCENTER_NR, lTable, true, 4, Integer.class, true));
		lTable.addColumn(new ColumnDescription(MAND_QI_EINRICHTUNGS_ID, lTable, true, 20, String.class, true));
		lColumn = new ColumnDescription(MAND_LAST_FIBU_EXPORT, lTable, true, DanDate.class, true);
		// Keeps the time of day of the last Fibu export along with the date.
		lColumn.setZeitSpeichern(true);
		lTable.addColumn(lColumn);
		lTable.addColumn(new ColumnDescription(MAND_MASTER_KZ, lTable, true, Boolean.class, true));
		lTable.addColumn(new ColumnDescription(MAND_AUFTEILUNG_KZ, lTable, true, Boolean.class, true));
		lTable.addColumn(new ColumnDescription(MAND_MASTER_TABELLEN, lTable, true, 15, DanBit.class, true));
		// Defines all six Fibu bound columns the same way, as Long. A bound with no value is
		// returned by getNrBoundariesForClass as null, and validateFibuKontoNrBoundaries treats it
		// as open.
		for (String lName : new String[] {MAND_FIBU_KLIENT_VON, MAND_FIBU_KLIENT_BIS, MAND_FIBU_KOTR_VON, MAND_FIBU_KOTR_BIS, MAND_FIBU_SONST_VON, MAND_FIBU_SONST_BIS})
		{
			lTable.addColumn(new ColumnDescription(lName, lTable, true, 15, Long.class, true));
		}
		// Adds one column per map key, labelled "label." plus the key, for example
		// label.MAND_ZAHLZIEL_PFLEGEKASSE. Each column defaults to 14 days.
		for (String lName : ZUORDNUNG_ZAHLUNGSZIEL_KOSTENTRAEGERART.keySet())
		{
			lColumn = new ColumnDescription(lName, lTable, true, 3, Long.class, "label." + lName);
			lColumn.setDefaultValue(Long.valueOf(14));
			lTable.addColumn(lColumn);
		}
		return lTable;
	}

	public String getBezeichnung()
	{
		return (String) getValue(MAND_BEZEICHNUNG);
	}

	public String getKundennummer()
	{
		return (String) getValue(MAND_KUNDENNUMMER);
	}

	public MandantAdresse getAdressdaten()
	{
		return (MandantAdresse) getGeladen(MAND_PERS_ID);
	}

	public Bewohner getGruppenBewohner()
	{
		return (Bewohner) getValue(MAND_PERSGRUP_ID);
	}

	public Bundesland getBundesland()
	{
		return (Bundesland) getValue(MAND_BULA_ID);
	}

	public BzEinheit getBzEinheit()
	{
		return (BzEinheit) getValue(MAND_BZ_EINHEIT);
	}

	public Waehrung getHauswaehrung()
	{
		return (Waehrung) getGeladen(HAUSWAEHRUNG_ID);
	}

	public Double getDurchschnittlicheTageImMonat()
	{
		return (Double) getValue(MAND_TAGE_IM_MONAT);
	}

	public Buchungstext getBuchungstextRechnung()
	{
		return (Buchungstext) getValue(MAND_BUCHTEXT_RECHNUNG);
	}

	public Buchungstext getBuchungstextPosition()
	{
		return (Buchungstext) getValue(MAND_BUCHTEXT_POSITION);
	}

	public Integer getAlloheimProfitcenterNummer()
	{
		return (Integer) getValue(MAND_PROFITCENTER_NR);
	}

	public DanDate getLastFibuExport()
	{
		return (DanDate) getValue(MAND_LAST_FIBU_EXPORT);
	}

	/** true, wenn die Fibu-Buchungen nach Pflegeart aufgeteilt werden */
	public boolean getAufteilungKennzeichen()
	{
		// Compares against Boolean.TRUE, so a null flag yields false instead of failing on
		// unboxing.
		return Boolean.TRUE.equals(getValue(MAND_AUFTEILUNG_KZ));
	}

	public Boolean getIstMastermandant()
	{
		return (Boolean) getValue(MAND_MASTER_KZ);
	}

	/** Bits der Tabellen, deren Stammdaten aus dem Mastermandanten kommen. */
	public DanBit getMasterTabellen()
	{
		return (DanBit) getValue(MAND_MASTER_TABELLEN);
	}

	/** true, wenn die Daten der Tabelle bei diesem Mandanten aus dem Mastermandanten kommen. */
	public boolean isVonMastermandantAbhaengig(TableDescription pTable)
	{
		int lBitNr = pTable.getMasterMandantBitNrByClass();
		// Only bit numbers 0 to 14 count, and -1 means the class has no bit. Example: bit 3 gives
		// true when bit 3 is set. Bit 15 gives false even if it is set, and so does a null bit
		// field.
		return lBitNr > -1 && lBitNr <= 14 && getMasterTabellen() != null && getMasterTabellen().getBit(lBitNr);
	}

	/**
	 * QI-Einrichtungs-ID fuer einen Bewohner zum Stichtag: die einzige Einrichtungskennung des
	 * Mandanten, sonst die Einrichtungs-ID am Mandanten.
	 */
	public String getQIEinrichtungsID(Bewohner pBewohner, DanDate pStichtag) throws Exception
	{
		// Loads the client's facility identifiers on every call. Exactly one identifier is
		// returned directly. With none or several, the stored column value is returned, and that
		// value may be null.
		ArrayList<Einrichtungskennung> lKennungen = Einrichtungskennung.queryEinrichtungskennungen(this);
		if (lKennungen.size() == 1)
		{
			return lKennungen.get(0).getKennung();
		}
		return (String) getValue(MAND_QI_EINRICHTUNGS_ID);
	}

	public VerwahrgeldOhneNegative getVerwahrgeldOhneNegative() throws Exception
	{
		// Builds a new VerwahrgeldOhneNegative around this client on every call; nothing is
		// cached.
		return new VerwahrgeldOhneNegative(this);
	}

	public Pflegedoku_Tabs getPflegedokuTabs(DanConnection pDanConnection) throws Exception
	{
		// Delegates the query to Pflegedoku_Tabs, passing this client and the caller's connection.
		return Pflegedoku_Tabs.queryPflegedokuTabs(this, pDanConnection);
	}

	private String[] getFibuBereichSpalten(Class pClass)
	{
		// isAssignableFrom also matches subclasses. Bewohner is tested before Kostentraeger, and
		// every other class falls to the range for everything else.
		if (Bewohner.class.isAssignableFrom(pClass))
		{
			return new String[] {MAND_FIBU_KLIENT_VON, MAND_FIBU_KLIENT_BIS};
		}
		if (Kostentraeger.class.isAssignableFrom(pClass))
		{
			return new String[] {MAND_FIBU_KOTR_VON, MAND_FIBU_KOTR_BIS};
		}
		return new String[] {MAND_FIBU_SONST_VON, MAND_FIBU_SONST_BIS};
	}

	/** Untere und obere Grenze (je null = offen) der Fibu-Kontonummern fuer die Klasse. */
	public ArrayList getNrBoundariesForClass(Class pClass)
	{
		String[] lSpalten = getFibuBereichSpalten(pClass);
		// The list always has two entries: the lower bound at index 0 and the upper bound at index
		// 1. Either may be null, which means that side is open.
		ArrayList<Long> lGrenzen = new ArrayList<>();
		lGrenzen.add((Long) getValue(lSpalten[0]));
		lGrenzen.add((Long) getValue(lSpalten[1]));
		return lGrenzen;
	}

	/**
	 * Legt die Nummer in den Nummernkreis der Klasse: unter der Untergrenze wird die Untergrenze
	 * genommen, ueber der Obergrenze gibt es keine freie Nummer mehr.
	 */
	public Long validateFibuKontoNrBoundaries(Class pClass, Long pNr) throws Exception
	{
		ArrayList lGrenzen = getNrBoundariesForClass(pClass);
		Long lVon = (Long) lGrenzen.get(0);
		Long lBis = (Long) lGrenzen.get(1);
		// Worked case with bounds 1000 to 1999: null or 500 gives 1000, 1500 comes back unchanged,
		// and 2000 throws. Without a lower bound, a null number is returned as null, so the upper
		// check below never sees null.
		if (pNr == null || (lVon != null && pNr.longValue() < lVon.longValue()))
		{
			return lVon != null ? lVon : pNr;
		}
		if (lBis != null && pNr.longValue() > lBis.longValue())
		{
			throw new DanException("Im Nummernkreis " + lVon + " bis " + lBis + " ist keine Fibu-Kontonummer mehr frei.");
		}
		return pNr;
	}

	@Override
	public String toString()
	{
		// Falls back to the BusinessObject text when no name is set.
		String lBezeichnung = getBezeichnung();
		return lBezeichnung != null ? lBezeichnung : super.toString();
	}
}
