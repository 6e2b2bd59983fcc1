/*
 * A service of the client's catalog in LEISTUNGEN, whose prices live in the dependent Preis table
 * linked by PREI_LEIS_ID. getTableDescription builds the metadata, and typed getters read column
 * values; the flag getters treat null as false. getLeistungKomplett reads one service with its
 * care type, accounts and billing run joined in. It then attaches the price valid at the given
 * date in iAktuellerPreis, which is not a table column and is only set by that method or copied by
 * the copy constructor.
 */
package dan.stammdaten.businessObjects;

import dan.database.QueryDefinition;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;
import dan.util.DanDate;
import dan.util.Einheit;
import dan.util.KostentraegerArt;
import dan.util.Leistungstyp;

import java.util.ArrayList;

/**
 * Leistung des Leistungskatalogs des Mandanten (Nummer, Bezeichnung, Einheit, Kostentraegerart,
 * Leistungstyp, Pflegeart, Konten, DTA-Schluessel) mit ihren Preisen je Zeitraum.
 */
public class Leistung extends BusinessObject
{
	public static final String LEISTUNGEN = "LEISTUNGEN";
	public static final String LEIS_ID = "LEIS_ID";
	public static final String LEIS_NUMMER = "LEIS_NUMMER";
	public static final String LEIS_BEZEICHNUNG = "LEIS_BEZEICHNUNG";
	public static final String LEIS_EINHEIT = "LEIS_EINHEIT";
	public static final String LEIS_KOSTENTRAEGER = "LEIS_KOSTENTRAEGER";
	public static final String LEIS_TYP = "LEIS_TYP";
	public static final String LEIS_PFLA_ID = "LEIS_PFLA_ID";
	public static final String LEIS_PFST_ID = "LEIS_PFST_ID";
	public static final String LEIS_SAKO_ID = "LEIS_SAKO_ID";
	public static final String LEIS_UMSA_ID = "LEIS_UMSA_ID";
	public static final String LEIS_RELA_ID = "LEIS_RELA_ID";
	/** Hilfsmittelverzeichnisnummer (DTA SGB V) */
	public static final String LEIS_VERZEICHNIS_NR = "LEIS_VERZEICHNIS_NR";
	/** Sammelgruppe (DTA SGB V, Schluessel) */
	public static final String LEIS_SAMMELGRUPPE = "LEIS_SAMMELGRUPPE";
	/** Leistungsart (DTA SGB XI) */
	public static final String LEIS_LEISTUNGSART = "LEIS_LEISTUNGSART";
	/** Zuschlagsart (DTA SGB XI) */
	public static final String LEIS_ZUSCHLAGSART = "LEIS_ZUSCHLAGSART";
	public static final String LEIS_EINZELNACHWEIS_KZ = "LEIS_EINZELNACHWEIS_KZ";
	public static final String LEIS_ZUZAHLUNG_KZ = "LEIS_ZUZAHLUNG_KZ";
	public static final String LEIS_TEXT_AENDERBAR_KZ = "LEIS_TEXT_AENDERBAR_KZ";
	public static final String LEIS_KOSTENSTELLE_ZIMMER_KZ = "LEIS_KOSTENSTELLE_ZIMMER_KZ";
	public static final String LEIS_KOSTENART_ZIMMER_KZ = "LEIS_KOSTENART_ZIMMER_KZ";
	/** Zeitraum, in dem die Leistung automatisch geplant wird */
	public static final String LEIS_AUTOMATIK_VON = "LEIS_AUTOMATIK_VON";
	public static final String LEIS_AUTOMATIK_BIS = "LEIS_AUTOMATIK_BIS";

	/** der zum Stichtag von getLeistungKomplett gueltige Preis */
	private Preis iAktuellerPreis;

	public Leistung()
	{
		super();
	}

	public Leistung(Long pId)
	{
		super(pId);
	}

	protected Leistung(Leistung pLeistung)
	{
		super(pLeistung);
		// Only the reference is copied, so the original and the clone share the same Preis object.
		iAktuellerPreis = pLeistung.iAktuellerPreis;
	}

	@Override
	public Object clone()
	{
		return new Leistung(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		TableDescription lTable = new TableDescription(LEISTUNGEN, StatPflegeRechte.TAB_MANDANTEN_LEISTUNGSOPTIONEN, "leistungen", "onlyItem.leistung");
		ColumnDescription lColumn = null;
		lTable.setAlias("LEIS");
		lTable.setCorrespondingClass(Leistung.class);
		// Prices are registered as a dependent table of the service, linked through their
		// PREI_LEIS_ID column.
		lTable.addDependedTable(Preis.class, Preis.PREI_LEIS_ID, true);
		lTable.addColumn(new ColumnDescription(LEIS_NUMMER, lTable, false, 20, String.class, "label.leistung.nummer"));
		lTable.addColumn(new ColumnDescription(LEIS_BEZEICHNUNG, lTable, false, 100, String.class, "label.bezeichnung"));
		lTable.addColumn(new ColumnDescription(LEIS_EINHEIT, lTable, false, 1, Einheit.class, "label.einheit"));
		lTable.addColumn(new ColumnDescription(LEIS_KOSTENTRAEGER, lTable, false, 2, KostentraegerArt.class, "label.kostentraegerart"));
		lTable.addColumn(new ColumnDescription(LEIS_TYP, lTable, true, 2, Leistungstyp.class, "label.leistungstyp"));
		lTable.addColumn(new ColumnDescription(LEIS_PFLA_ID, lTable, true, 15, Pflegeart.class, "label.pflegeart"));
		lTable.addColumn(new ColumnDescription(LEIS_PFST_ID, lTable, true, 15, Pflegestufe.class, "label.pflegestufe"));
		// Sachkonto and Rechnungslauf are passed false like the other required columns, while VAT,
		// care type and care level are passed true.
		lTable.addColumn(new ColumnDescription(LEIS_SAKO_ID, lTable, false, 15, Sachkonto.class, "label.sachkonto"));
		lTable.addColumn(new ColumnDescription(LEIS_UMSA_ID, lTable, true, 15, Umsatzsteuer.class, "label.umsatzsteuer"));
		lTable.addColumn(new ColumnDescription(LEIS_RELA_ID, lTable, false, 15, Rechnungslauf.class, "label.rechnungslauf"));
		lTable.addColumn(new ColumnDescription(LEIS_VERZEICHNIS_NR, lTable, true, 10, String.class, "label.verzeichnisnummer"));
		lTable.addColumn(new ColumnDescription(LEIS_SAMMELGRUPPE, lTable, true, 1, String.class, "label.sammelgruppe"));
		lTable.addColumn(new ColumnDescription(LEIS_LEISTUNGSART, lTable, true, 3, Long.class, "label.leistungsart"));
		lTable.addColumn(new ColumnDescription(LEIS_ZUSCHLAGSART, lTable, true, 3, Long.class, "label.zuschlagsart"));
		// The five flag columns are built the same way: the label key is "label." plus the column
		// name, for example "label.LEIS_ZUZAHLUNG_KZ", and the default is FALSE.
		for (String lName : new String[] { LEIS_EINZELNACHWEIS_KZ, LEIS_ZUZAHLUNG_KZ, LEIS_TEXT_AENDERBAR_KZ, LEIS_KOSTENSTELLE_ZIMMER_KZ, LEIS_KOSTENART_ZIMMER_KZ })
		{
			lColumn = new ColumnDescription(lName, lTable, false, Boolean.class, "label." + lName);
			lColumn.setDefaultValue(Boolean.FALSE);
			lTable.addColumn(lColumn);
		}
		lTable.addColumn(new ColumnDescription(LEIS_AUTOMATIK_VON, lTable, true, DanDate.class, "label.automatikVon"));
		lTable.addColumn(new ColumnDescription(LEIS_AUTOMATIK_BIS, lTable, true, DanDate.class, "label.automatikBis"));
		return lTable;
	}

	@Override
	public Leistung readFallsSpalteNull() throws Exception
	{
		return (Leistung) super.readFallsSpalteNull();
	}

	public String getNummer()
	{
		return (String) getValue(LEIS_NUMMER);
	}

	public String getBezeichnung()
	{
		return (String) getValue(LEIS_BEZEICHNUNG);
	}

	public Einheit getEinheit()
	{
		return (Einheit) getValue(LEIS_EINHEIT);
	}

	public KostentraegerArt getKostentraegerArt()
	{
		return (KostentraegerArt) getValue(LEIS_KOSTENTRAEGER);
	}

	public Leistungstyp getLeistungstyp()
	{
		return (Leistungstyp) getValue(LEIS_TYP);
	}

	public void setLeistungstyp(Leistungstyp pTyp)
	{
		setValue(LEIS_TYP, pTyp);
	}

	public Pflegeart getPflegeart()
	{
		return (Pflegeart) getValue(LEIS_PFLA_ID);
	}

	public void setPflegeart(Pflegeart pPflegeart)
	{
		setValue(LEIS_PFLA_ID, pPflegeart);
	}

	public Pflegestufe getPflegestufe()
	{
		return (Pflegestufe) getValue(LEIS_PFST_ID);
	}

	public Sachkonto getSachkonto()
	{
		return (Sachkonto) getValue(LEIS_SAKO_ID);
	}

	public Umsatzsteuer getUmsatzsteuer()
	{
		return (Umsatzsteuer) getValue(LEIS_UMSA_ID);
	}

	public Rechnungslauf getRechnungslauf()
	{
		return (Rechnungslauf) getValue(LEIS_RELA_ID);
	}

	public String getVerzeichnisnummer()
	{
		return (String) getValue(LEIS_VERZEICHNIS_NR);
	}

	/** Schluessel der Sammelgruppe */
	public String getSammelgruppe()
	{
		return (String) getValue(LEIS_SAMMELGRUPPE);
	}

	public Long getLeistungsart()
	{
		return (Long) getValue(LEIS_LEISTUNGSART);
	}

	public Long getZuschlagsart()
	{
		return (Long) getValue(LEIS_ZUSCHLAGSART);
	}

	public boolean isEinzelnachweis()
	{
		// A flag without a stored value counts as false.
		return Boolean.TRUE.equals(getValue(LEIS_EINZELNACHWEIS_KZ));
	}

	public boolean isZuzahlungErlaubt()
	{
		return Boolean.TRUE.equals(getValue(LEIS_ZUZAHLUNG_KZ));
	}

	public boolean getTextAenderbar()
	{
		return Boolean.TRUE.equals(getValue(LEIS_TEXT_AENDERBAR_KZ));
	}

	/** Kostenstelle fuer die Finanzbuchhaltung aus dem Zimmer des Bewohners */
	public boolean getKostenstelleAusZimmerNehmen()
	{
		return Boolean.TRUE.equals(getValue(LEIS_KOSTENSTELLE_ZIMMER_KZ));
	}

	/** Kostenart fuer die Finanzbuchhaltung aus dem Zimmer des Bewohners */
	public boolean getKostenartAusZimmerNehmen()
	{
		return Boolean.TRUE.equals(getValue(LEIS_KOSTENART_ZIMMER_KZ));
	}

	/** Meldung, wenn Kostenstelle/-art aus dem Zimmer kommen, aber ein Einzelnachweis verlangt ist */
	public String getFehlermeldungKostenstelleArtENW()
	{
		// The text uses the current number and description; a missing value shows as "null"
		// through string concatenation.
		return "Die Leistung " + getNummer() + " " + getBezeichnung() + " nimmt Kostenstelle oder Kostenart aus dem Zimmer des Bewohners;"
						+ " dafür ist kein Einzelnachweis möglich.";
	}

	public DanDate getAutomatikGueltigVon()
	{
		return (DanDate) getValue(LEIS_AUTOMATIK_VON);
	}

	public DanDate getAutomatikGueltigBis()
	{
		return (DanDate) getValue(LEIS_AUTOMATIK_BIS);
	}

	/** der beim Lesen mit {@link #getLeistungKomplett(Long, DanDate)} zum Stichtag gueltige Preis */
	public Preis getAktuellerPreis()
	{
		// This stays null unless the object came from getLeistungKomplett or was copied from one
		// that did.
		return iAktuellerPreis;
	}

	@Override
	public String toString()
	{
		// A service with number "A1" and description "Pflege" prints as "A1 Pflege"; without a
		// number, the text of BusinessObject is used.
		return getNummer() == null ? super.toString() : getNummer() + " " + getBezeichnung();
	}

	/** Die Leistung mit Pflegeart, Konten und Rechnungslauf sowie dem am Stichtag gueltigen Preis. */
	public static Leistung getLeistungKomplett(Long pLeistungId, DanDate pStichtag) throws Exception
	{
		QueryDefinition lQuery = new QueryDefinition(Leistung.class);
		lQuery.addJoinQuery(LEIS_PFLA_ID, new QueryDefinition(Pflegeart.class));
		lQuery.addJoinQuery(LEIS_SAKO_ID, new QueryDefinition(Sachkonto.class));
		lQuery.addJoinQuery(LEIS_UMSA_ID, new QueryDefinition(Umsatzsteuer.class));
		lQuery.addJoinQuery(LEIS_RELA_ID, new QueryDefinition(Rechnungslauf.class));
		// The query filters only on the id; if no row matches, the method returns null and no
		// price is read.
		lQuery.setWhereClause(BusinessObjectUtil.getFormat().formatWhereLong(LEIS_ID, pLeistungId));
		ArrayList<Leistung> lListe = lQuery.executeQuery();
		if (lListe.isEmpty())
		{
			return null;
		}
		Leistung lLeistung = lListe.get(0);
		// The price is read separately with the same id and date, after the service row has been
		// loaded.
		lLeistung.iAktuellerPreis = Preis.queryPreis(pLeistungId, pStichtag);
		return lLeistung;
	}
}
