/*
 * Models a resident's link to one payer in CLIENT_KOSTENTRAEG, with payer kind, validity dates,
 * cancellation flag and billing details. The base getTableDescription grants all four register
 * read rights. Each derived class per payer kind uses the protected overload to copy that
 * description, keep a single right, and retype the payer column. getKostentraeger lifts a payer
 * that is known only by id into its concrete class and caches it in a transient field keyed by id.
 * isAktuell and the two static queries skip cancelled rows. queryKostentraegerBeziehungen also
 * applies today's date and groups the result per resident. getWhereForStammdatenPruefung returns
 * an SQL fragment that other queries embed.
 */
package dan.stammdaten.businessObjects;

import dan.database.QueryDefinition;
import dan.database.implementation.DatabaseFormatter;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.IndexDescription;
import dan.database.metaData.TableDescription;
import dan.exceptionHandling.DanWrappedRunTimeException;
import dan.shared.StatPflegeRechte;
import dan.util.DanDate;
import dan.util.KostentraegerArt;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Beziehung eines Bewohners zu einem Kostentraeger (Kranken-/Pflegekasse, Sozialamt, Rentenstelle)
 * mit Kostentraegerart und Gueltigkeitszeitraum (Tabelle CLIENT_KOSTENTRAEG). Die Ableitungen je
 * Kostentraegerart teilen die Tabelle.
 */
public class KostentraegerBeziehung extends BusinessObject
{
	/**
	 * These names are used both in the metadata and as getValue keys, and they are concatenated
	 * into the SQL built by the static query methods.
	 */
	public static final String CLIENT_KOSTENTRAEG = "CLIENT_KOSTENTRAEG";
	public static final String CLKO_ID = "CLKO_ID";
	public static final String CLKO_PERSCLIENT_ID = "CLKO_PERSCLIENT_ID";
	public static final String CLKO_PERSKOST_ID = "CLKO_PERSKOST_ID";
	public static final String CLKO_ART = "CLKO_ART";
	public static final String CLKO_GUELTIG_VON = "CLKO_GUELTIG_VON";
	public static final String CLKO_GUELTIG_BIS = "CLKO_GUELTIG_BIS";
	public static final String CLKO_STORNIERT_KZ = "CLKO_STORNIERT_KZ";
	public static final String CLKO_VERSICH_NR_AZ = "CLKO_VERSICH_NR_AZ";
	public static final String CLKO_VERSICHSTATUS = "CLKO_VERSICHSTATUS";
	public static final String CLKO_PRIVAT_KZ = "CLKO_PRIVAT_KZ";
	public static final String CLKO_BEIHILFE = "CLKO_BEIHILFE";
	public static final String CLKO_BEIHILFE_AUTO_KZ = "CLKO_BEIHILFE_AUTO_KZ";
	public static final String CLKO_SEPARATE_RECH_KZ = "CLKO_SEPARATE_RECH_KZ";
	public static final String CLKO_BEMERKUNG_RECHNUNG = "CLKO_BEMERKUNG_RECHNUNG";
	public static final String CLKO_FIBU_KONTO_NR = "CLKO_FIBU_KONTO_NR";
	/** Stammdaten der Beziehung sind zu pruefen (z.B. nach Einlesen der Versichertenkarte) */
	public static final String CLKO_STAMMDATEN_PRUEFEN_KZ = "CLKO_STAMMDATEN_PRUEFEN_KZ";
	/**
	 * Timestamp column; its time of day is stored because getTableDescription calls
	 * setZeitSpeichern on it.
	 */
	public static final String CLKO_ZZ_TIMESTAMP = "CLKO_ZZ_TIMESTAMP";
	/** genehmigender Sachbearbeiter des Kostentraegers */
	public static final String MITA_GENEHM_ID = "MITA_GENEHM_ID";
	/** fuer Rechnungen zustaendiger Sachbearbeiter des Kostentraegers */
	public static final String MITA_RECHNUNG_ID = "MITA_RECHNUNG_ID";

	/** aus der Datenbank ermittelter Kostentraeger in seiner Klasse je Personentyp */
	private transient Kostentraeger iKostentraegerKonkret;

	public KostentraegerBeziehung()
	{
		super();
	}

	public KostentraegerBeziehung(Long pId)
	{
		super(pId);
	}

	protected KostentraegerBeziehung(KostentraegerBeziehung pBeziehung)
	{
		super(pBeziehung);
	}

	@Override
	public Object clone()
	{
		// The copy constructor only calls super, so the clone starts with no cached concrete payer
		// and reads it again on its first getKostentraeger call.
		return new KostentraegerBeziehung(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		// The base table can be read under any of the four register rights; the protected overload
		// replaces this list with the one right of a derived class.
		ArrayList lRechte = new ArrayList();
		lRechte.add(StatPflegeRechte.TAB_BEWOHNER_KRANKENKASSEN);
		lRechte.add(StatPflegeRechte.TAB_BEWOHNER_PFLEGEKASSEN);
		lRechte.add(StatPflegeRechte.TAB_BEWOHNER_SOZIALAEMTER);
		lRechte.add(StatPflegeRechte.TAB_BEWOHNER_RENTENSTELLEN);
		TableDescription lTable = new TableDescription(CLIENT_KOSTENTRAEG, lRechte, "bewohner", "onlyItem.kostentraegerBeziehung");
		ColumnDescription lColumn = null;
		lTable.setAlias("CLKO");
		lTable.setCorrespondingClass(KostentraegerBeziehung.class);

		// There are two indexes, one per foreign key: by resident for the per-resident query, and
		// by payer for queryKostentraegerBeziehungenMitFibuNr.
		IndexDescription lIndex = new IndexDescription("CLKO_CLIENT_IND");
		lIndex.addColumnName(CLKO_PERSCLIENT_ID);
		lTable.addIndex(lIndex);
		lIndex = new IndexDescription("CLKO_KOST_IND");
		lIndex.addColumnName(CLKO_PERSKOST_ID);
		lTable.addIndex(lIndex);

		lTable.addColumn(new ColumnDescription(CLKO_PERSCLIENT_ID, lTable, false, 15, Bewohner.class, true));
		// Here the payer column is typed as the general Kostentraeger; derived tables add it again
		// with a narrower class.
		lTable.addColumn(new ColumnDescription(CLKO_PERSKOST_ID, lTable, false, 15, Kostentraeger.class, "label.kostentraeger"));
		lTable.addColumn(new ColumnDescription(CLKO_ART, lTable, false, 2, KostentraegerArt.class, "label.kostentraegerart"));
		lTable.addColumn(new ColumnDescription(CLKO_GUELTIG_VON, lTable, true, DanDate.class, "label.gueltigVon"));
		lTable.addColumn(new ColumnDescription(CLKO_GUELTIG_BIS, lTable, true, DanDate.class, "label.gueltigBis"));
		// The cancellation flag defaults to FALSE, and getStorniert also treats a missing value as
		// not cancelled.
		lColumn = new ColumnDescription(CLKO_STORNIERT_KZ, lTable, false, Boolean.class, "label.storniert");
		lColumn.setDefaultValue(Boolean.FALSE);
		lTable.addColumn(lColumn);
		lColumn = new ColumnDescription(CLKO_VERSICH_NR_AZ, lTable, true, 30, String.class, "label.versicherungsNr");
		lColumn.setIstZippZappRelevant(true);
		lTable.addColumn(lColumn);
		lTable.addColumn(new ColumnDescription(CLKO_VERSICHSTATUS, lTable, true, 20, String.class, "label.versichertenstatus"));
		lColumn = new ColumnDescription(CLKO_PRIVAT_KZ, lTable, false, Boolean.class, "label.privatversichert");
		lColumn.setDefaultValue(Boolean.FALSE);
		lTable.addColumn(lColumn);
		lColumn = new ColumnDescription(CLKO_BEIHILFE, lTable, true, 3, dan.util.Prozentsatz.class, "label.beihilfe");
		lColumn.setNumberOfDecimals(2);
		lTable.addColumn(lColumn);
		lColumn = new ColumnDescription(CLKO_BEIHILFE_AUTO_KZ, lTable, false, Boolean.class, "label.beihilfe.automatisch");
		lColumn.setDefaultValue(Boolean.FALSE);
		lTable.addColumn(lColumn);
		lColumn = new ColumnDescription(CLKO_SEPARATE_RECH_KZ, lTable, false, Boolean.class, "label.separateRechnung");
		lColumn.setDefaultValue(Boolean.FALSE);
		lTable.addColumn(lColumn);
		lTable.addColumn(new ColumnDescription(CLKO_BEMERKUNG_RECHNUNG, lTable, true, 4000, String.class, "label.bemerkungRechnung"));
		// The deviating debtor number is marked as relevant for accounting;
		// queryKostentraegerBeziehungenMitFibuNr selects exactly the rows where it is set.
		lColumn = new ColumnDescription(CLKO_FIBU_KONTO_NR, lTable, true, 12, Long.class, "label.abweichendeDebitorennummer");
		lColumn.setIstFibuRelevant(true);
		lTable.addColumn(lColumn);
		// This flag defaults to FALSE and is tested by getWhereForStammdatenPruefung together with
		// the cancellation flag.
		lColumn = new ColumnDescription(CLKO_STAMMDATEN_PRUEFEN_KZ, lTable, false, Boolean.class, true);
		lColumn.setDefaultValue(Boolean.FALSE);
		lTable.addColumn(lColumn);
		lColumn = new ColumnDescription(CLKO_ZZ_TIMESTAMP, lTable, true, DanDate.class, false);
		lColumn.setZeitSpeichern(true);
		lTable.addColumn(lColumn);
		lTable.addColumn(new ColumnDescription(MITA_GENEHM_ID, lTable, true, 15, Bearbeiter.class, "label.bearbeiter.genehmigung"));
		lTable.addColumn(new ColumnDescription(MITA_RECHNUNG_ID, lTable, true, 15, Bearbeiter.class, "label.bearbeiter.rechnung"));
		return lTable;
	}

	/**
	 * Beschreibung einer Ableitung: die Tabelle der Oberklasse, der Kostentraeger in der Klasse
	 * pKostentraegerKlasse und das Recht des Registers.
	 */
	protected static TableDescription getTableDescription(Class<? extends KostentraegerBeziehung> pKlasse, Class<? extends Kostentraeger> pKostentraegerKlasse,
					StatPflegeRechte pRecht) throws Exception
	{
		// The description starts as a copy of the base one. Its read rights are narrowed to
		// pRecht, and the payer column is added again, typed with pKostentraegerKlasse. For
		// example, KrankenkassenBeziehung passes Krankenkasse and TAB_BEWOHNER_KRANKENKASSEN.
		TableDescription lTable = TableDescription.copyFromSuperclass(pKlasse);
		ArrayList lRechte = new ArrayList();
		lRechte.add(pRecht);
		lTable.changeReadRights(lRechte);
		lTable.addColumn(new ColumnDescription(CLKO_PERSKOST_ID, lTable, false, 15, pKostentraegerKlasse, "label.kostentraeger"));
		return lTable;
	}

	public Bewohner getBewohner()
	{
		return (Bewohner) getValue(CLKO_PERSCLIENT_ID);
	}

	public void setBewohner(Bewohner pBewohner)
	{
		setValue(CLKO_PERSCLIENT_ID, pBewohner);
	}

	/**
	 * Der Kostentraeger; ist er nur mit der Id und nicht in der Klasse seines Personentyps bekannt,
	 * wird er so gelesen (z.B. als KrankenPflegeKasse).
	 */
	public Kostentraeger getKostentraeger()
	{
		Kostentraeger lKostentraeger = (Kostentraeger) getValue(CLKO_PERSKOST_ID);
		// Nothing is resolved when the payer is missing, has no id, or is already one of the
		// concrete classes; the stored value is returned unchanged.
		if (lKostentraeger == null || lKostentraeger.getId() == null || lKostentraeger instanceof KrankenPflegeKasse
						|| lKostentraeger instanceof Sozialamt || lKostentraeger instanceof Rentenstelle)
		{
			return lKostentraeger;
		}
		// The cache is used only while it holds the same id as the stored payer, so setting a
		// different payer makes the next call read again.
		if (iKostentraegerKonkret == null || !lKostentraeger.getId().equals(iKostentraegerKonkret.getId()))
		{
			try
			{
				// The getter declares no checked exceptions, so a failed read is wrapped in
				// DanWrappedRunTimeException.
				iKostentraegerKonkret = BusinessObjectUtil.getBusinessObject(lKostentraeger.getId(), Kostentraeger.class);
			}
			catch (Exception lEx)
			{
				throw new DanWrappedRunTimeException(lEx);
			}
			// If no record is found, the stored value is returned and the cache stays null, so the
			// next call tries the read again.
			if (iKostentraegerKonkret == null)
			{
				return lKostentraeger;
			}
		}
		return iKostentraegerKonkret;
	}

	public void setKostentraeger(Kostentraeger pKostentraeger)
	{
		setValue(CLKO_PERSKOST_ID, pKostentraeger);
	}

	public KostentraegerArt getKostentraegerArt()
	{
		return (KostentraegerArt) getValue(CLKO_ART);
	}

	public void setKostentraegerArt(KostentraegerArt pArt)
	{
		setValue(CLKO_ART, pArt);
	}

	public DanDate getGueltigVon()
	{
		return (DanDate) getValue(CLKO_GUELTIG_VON);
	}

	public void setGueltigVon(DanDate pDatum)
	{
		setValue(CLKO_GUELTIG_VON, pDatum);
	}

	public DanDate getGueltigBis()
	{
		return (DanDate) getValue(CLKO_GUELTIG_BIS);
	}

	public void setGueltigBis(DanDate pDatum)
	{
		setValue(CLKO_GUELTIG_BIS, pDatum);
	}

	public Boolean getStorniert()
	{
		return Boolean.valueOf(Boolean.TRUE.equals(getValue(CLKO_STORNIERT_KZ)));
	}

	/** nicht storniert und zum Stichtag gueltig (offene Grenzen gelten immer) */
	public boolean isAktuell(DanDate pStichtag)
	{
		// Both bounds are widened to whole days. With a start of 1 March and an end of 31 March,
		// the period runs from the start of 1 March to the end of 31 March, so a time late on 31
		// March is not excluded by its time of day. A missing bound is passed on as null.
		return !getStorniert().booleanValue() && DanDate.liegtZwischen(pStichtag, getGueltigVon() == null ? null : getGueltigVon().getStartOfDay(),
						getGueltigBis() == null ? null : getGueltigBis().getEndOfDay());
	}

	/** Versicherungsnummer (Kassen) bzw. Aktenzeichen (Sozialamt) */
	public String getVersicherungsNr()
	{
		return (String) getValue(CLKO_VERSICH_NR_AZ);
	}

	public void setVersicherungsNr(String pNummer)
	{
		setValue(CLKO_VERSICH_NR_AZ, pNummer);
	}

	public Boolean getPrivatversichert()
	{
		// A null flag counts as not privately insured.
		return Boolean.valueOf(Boolean.TRUE.equals(getValue(CLKO_PRIVAT_KZ)));
	}

	public void setPrivatversichert(boolean pPrivat)
	{
		setValue(CLKO_PRIVAT_KZ, Boolean.valueOf(pPrivat));
	}

	public String getBemerkungRechnung()
	{
		return (String) getValue(CLKO_BEMERKUNG_RECHNUNG);
	}

	/**
	 * Bedingung "Bewohner pIdColumn hat eine nicht stornierte Kostentraegerbeziehung, deren
	 * Stammdaten zu pruefen sind".
	 */
	public static String getWhereForStammdatenPruefung(String pIdColumn)
	{
		// The result has the form "<pIdColumn> IN ( SELECT CLKO_PERSCLIENT_ID FROM
		// CLIENT_KOSTENTRAEG WHERE <check flag true> AND <not cancelled> ) ". pIdColumn is
		// concatenated unchanged, so it must be a column expression of the outer query. The
		// boolean literals come from the database formatter.
		DatabaseFormatter lFormat = BusinessObjectUtil.getFormat();
		return pIdColumn + " IN ( SELECT " + CLKO_PERSCLIENT_ID + " FROM " + CLIENT_KOSTENTRAEG + " WHERE "
						+ lFormat.formatWhereBoolean(CLKO_STAMMDATEN_PRUEFEN_KZ, Boolean.TRUE) + " AND "
						+ lFormat.formatWhereBoolean(CLKO_STORNIERT_KZ, Boolean.FALSE) + " ) ";
	}

	/**
	 * Die heute gueltigen, nicht stornierten Beziehungen der Kostentraegerart je Bewohner, mit
	 * gelesenem Kostentraeger; Bewohner ohne Beziehung fehlen in der Map.
	 */
	public static Map<Bewohner, List<KostentraegerBeziehung>> queryKostentraegerBeziehungen(List<Bewohner> pBewohner, KostentraegerArt pArt) throws Exception
	{
		// In the LinkedHashMap, residents appear in the order of their first row in the result,
		// which is sorted by start date, not in the order of pBewohner.
		Map<Bewohner, List<KostentraegerBeziehung>> lMap = new LinkedHashMap<>();
		// A null or empty list returns an empty map without running a query.
		if (pBewohner == null || pBewohner.isEmpty())
		{
			return lMap;
		}
		DatabaseFormatter lFormat = BusinessObjectUtil.getFormat();
		QueryDefinition lQuery = new QueryDefinition(KostentraegerBeziehung.class);
		// The payer is joined in, so each returned relation already carries its payer record.
		lQuery.addJoinQuery(CLKO_PERSKOST_ID, new QueryDefinition(Kostentraeger.class));
		// The current time is passed as both ends of the range, so only relations valid at this
		// moment match, besides the kind and non-cancelled filters.
		DanDate lHeute = dan.util.Uhr.getTime();
		lQuery.setWhereClause(lFormat.formatWhereKostentraegerArt(pArt, lQuery.getTableDescription().getColumn(CLKO_ART)) + " AND "
						+ lFormat.formatWhereBoolean(CLKO_STORNIERT_KZ, Boolean.FALSE) + " AND "
						+ lFormat.formatWhereDateTimeBetween(KostentraegerBeziehung.class, CLKO_GUELTIG_VON, CLKO_GUELTIG_BIS, lHeute, lHeute, false, true));
		// Each resident's list is in ascending order of start date.
		lQuery.setOrderByClause(" ORDER BY " + CLKO_GUELTIG_VON);
		// Rows are keyed by the caller's Bewohner instances, found by id, rather than by the
		// resident objects that the query builds.
		Map<Long, Bewohner> lBewohnerMap = BusinessObjectUtil.createIdMap(pBewohner);
		// The query is restricted to the listed residents through CLKO_PERSCLIENT_ID; it receives
		// a copy of the list, not the caller's own list.
		ArrayList<KostentraegerBeziehung> lListe = lQuery.executeQuery(CLKO_PERSCLIENT_ID, new ArrayList<>(pBewohner));
		for (KostentraegerBeziehung lBeziehung : lListe)
		{
			Bewohner lBewohner = lBewohnerMap.get(lBeziehung.getBewohner().getId());
			lMap.computeIfAbsent(lBewohner, pKey -> new ArrayList<>()).add(lBeziehung);
		}
		return lMap;
	}

	/** Die nicht stornierten Beziehungen zum Kostentraeger mit eigener Debitorennummer. */
	public static ArrayList<KostentraegerBeziehung> queryKostentraegerBeziehungenMitFibuNr(Long pKostentraegerId) throws Exception
	{
		DatabaseFormatter lFormat = BusinessObjectUtil.getFormat();
		QueryDefinition lQuery = new QueryDefinition(KostentraegerBeziehung.class);
		// The query filters on the payer id, a set debtor number and not cancelled, with no date
		// condition, so expired relations are included.
		lQuery.setWhereClause(lFormat.formatWhereLong(CLKO_PERSKOST_ID, pKostentraegerId) + " AND " + CLKO_FIBU_KONTO_NR + " IS NOT NULL AND "
						+ lFormat.formatWhereBoolean(CLKO_STORNIERT_KZ, Boolean.FALSE));
		return lQuery.executeQuery();
	}
}
