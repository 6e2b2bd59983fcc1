/*
 * Models one stand of a quality-indicator survey, stored in QI_ERHEBUNGEN, whose collected values
 * are dependent QIVariable rows. The static helpers read all stands of the current mandant with
 * the same intern flag, ordered by Hauptstand and Unterstand, and derive the next numbers from
 * that list. createNeuenHauptstand takes the highest Hauptstand plus one and copies version and
 * Einrichtungskennung from the last stand that is not cancelled. createNeuenUnterstand clones a
 * stand with the highest Unterstand of its Hauptstand plus one. The start-register values are read
 * once per instance and then cached, and the reporting dates are derived six months apart from
 * earlier stands.
 */
package dan.stammdaten.businessObjects;

import dan.database.DanConnection;
import dan.database.QueryDefinition;
import dan.database.implementation.DatabaseFormatter;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.gui.DanAmpelButton;
import dan.shared.StatPflegeRechte;
import dan.util.AmpelForDatabase;
import dan.util.DanDate;
import dan.util.DanUtil;
import dan.util.Uhr;
import dan.util.versions.qi.QIFeldTyp;
import dan.util.versions.qi.QIVersion;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand einer Erhebung der Qualitaetsindikatoren (intern oder extern) fuer eine
 * Einrichtungskennung, Stichtag und Erhebungszeitraum. Ein Hauptstand ist eine Erhebung,
 * Unterstaende sind ihre Korrekturen. Die Ampel zeigt, ob der Stand offen (gruen) oder
 * abgeschlossen (rot) ist.
 */
public class QIErhebung extends BusinessObject
{
	public static final String QI_ERHEBUNGEN = "QI_ERHEBUNGEN";
	public static final String QERH_ID = "QERH_ID";
	public static final String QERH_EIKE_ID = "QERH_EIKE_ID";
	public static final String QERH_STICHTAG = "QERH_STICHTAG";
	public static final String QERH_ERHEBUNG_VON = "QERH_ERHEBUNG_VON";
	public static final String QERH_VERSION = "QERH_VERSION";
	public static final String QERH_INTERN_KZ = "QERH_INTERN_KZ";
	public static final String QERH_HAUPTSTAND = "QERH_HAUPTSTAND";
	public static final String QERH_UNTERSTAND = "QERH_UNTERSTAND";
	public static final String QERH_AMPEL = "QERH_AMPEL";
	/** Ampel der an die Datenauswertungsstelle uebermittelten Daten */
	public static final String QERH_AMPEL_ARCHIV = "QERH_AMPEL_ARCHIV";
	public static final String QERH_DAS_UEBERMITTLUNG = "QERH_DAS_UEBERMITTLUNG";
	public static final String QERH_STORNIERT_KZ = "QERH_STORNIERT_KZ";

	/** Abstand der Stichtage in Monaten */
	private static final int STICHTAG_ABSTAND_MONATE = 6;

	/**
	 * Not a table column; the copy constructor carries it over, so a clone shares the same
	 * parameter object.
	 */
	private TransactionParameter iTransactionParameter;
	/** die Werte des Start-Registers je Feldtyp (einmal gelesen) */
	private Map<QIFeldTyp, List<QIVariable>> iMetaDatenStartRegister;

	public QIErhebung()
	{
		super();
	}

	public QIErhebung(Long pId)
	{
		super(pId);
	}

	protected QIErhebung(QIErhebung pErhebung)
	{
		super(pErhebung);
		// Only the transaction parameter is carried over, so the start-register cache of a copy
		// starts out null.
		iTransactionParameter = pErhebung.iTransactionParameter;
	}

	@Override
	public Object clone()
	{
		return new QIErhebung(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		TableDescription lTable = new TableDescription(QI_ERHEBUNGEN, (StatPflegeRechte) null, "qualitaetsindikatoren", "onlyItem.qiErhebung");
		ColumnDescription lColumn = null;
		lTable.setAlias("QERH");
		lTable.setCorrespondingClass(QIErhebung.class);
		// QIVariable rows point to this table through their QVAR_QERH_ID column.
		lTable.addDependedTable(QIVariable.class, QIVariable.QVAR_QERH_ID, true);
		lTable.addColumn(new ColumnDescription(QERH_EIKE_ID, lTable, false, 15, Einrichtungskennung.class, "erhebung.start.einrichtungskennung"));
		lTable.addColumn(new ColumnDescription(QERH_STICHTAG, lTable, false, DanDate.class, "erhebung.start.erhebungsstichtag"));
		lTable.addColumn(new ColumnDescription(QERH_ERHEBUNG_VON, lTable, false, DanDate.class, "erhebung.start.erhebungszeitraum"));
		lTable.addColumn(new ColumnDescription(QERH_VERSION, lTable, false, 3, QIVersion.class, "erhebung.start.schnittstellen.version"));
		lColumn = new ColumnDescription(QERH_INTERN_KZ, lTable, false, Boolean.class, true);
		// Without an explicit value a stand counts as an internal survey.
		lColumn.setDefaultValue(Boolean.TRUE);
		lTable.addColumn(lColumn);
		lTable.addColumn(new ColumnDescription(QERH_HAUPTSTAND, lTable, false, 5, Long.class, true));
		lTable.addColumn(new ColumnDescription(QERH_UNTERSTAND, lTable, false, 5, Long.class, true));
		lColumn = new ColumnDescription(QERH_AMPEL, lTable, false, 1, AmpelForDatabase.class, true);
		// New rows start green, which getAmpel reports as open.
		lColumn.setDefaultValue(AmpelForDatabase.GREEN);
		lTable.addColumn(lColumn);
		// Unlike QERH_AMPEL, this column is nullable and has no default; createNeuenUnterstand
		// clears it on every correction.
		lTable.addColumn(new ColumnDescription(QERH_AMPEL_ARCHIV, lTable, true, 1, AmpelForDatabase.class, true));
		lColumn = new ColumnDescription(QERH_DAS_UEBERMITTLUNG, lTable, true, DanDate.class, true);
		lColumn.setZeitSpeichern(true);
		lTable.addColumn(lColumn);
		lColumn = new ColumnDescription(QERH_STORNIERT_KZ, lTable, false, Boolean.class, true);
		// Rows start as not cancelled, and getStorniert also reads a null here as false.
		lColumn.setDefaultValue(Boolean.FALSE);
		lTable.addColumn(lColumn);
		return lTable;
	}

	public Einrichtungskennung getEinrichtungskennung()
	{
		return (Einrichtungskennung) getValue(QERH_EIKE_ID);
	}

	public DanDate getStichtag()
	{
		return (DanDate) getValue(QERH_STICHTAG);
	}

	public void setStichtag(DanDate pStichtag)
	{
		setValue(QERH_STICHTAG, pStichtag);
	}

	public DanDate getErhebungVon()
	{
		return (DanDate) getValue(QERH_ERHEBUNG_VON);
	}

	public void setErhebungVon(DanDate pVon)
	{
		setValue(QERH_ERHEBUNG_VON, pVon);
	}

	public QIVersion getVersion()
	{
		return (QIVersion) getValue(QERH_VERSION);
	}

	public void setVersion(QIVersion pVersion)
	{
		setValue(QERH_VERSION, pVersion);
	}

	private Long getHauptstand()
	{
		return (Long) getValue(QERH_HAUPTSTAND);
	}

	private Long getUnterstand()
	{
		return (Long) getValue(QERH_UNTERSTAND);
	}

	/** Ampel als Zustand des Ampelknopfs (DanAmpelButton.GREEN/YELLOW/RED) */
	public Integer getAmpel()
	{
		// Maps the stored value to the button constants: RED to RED and YELLOW to YELLOW. Every
		// other value, including null, gives GREEN.
		AmpelForDatabase lAmpel = (AmpelForDatabase) getValue(QERH_AMPEL);
		if (AmpelForDatabase.RED.equals(lAmpel))
		{
			return DanAmpelButton.RED;
		}
		return AmpelForDatabase.YELLOW.equals(lAmpel) ? DanAmpelButton.YELLOW : DanAmpelButton.GREEN;
	}

	public AmpelForDatabase getAmpelArchiv()
	{
		return (AmpelForDatabase) getValue(QERH_AMPEL_ARCHIV);
	}

	/** Zeitpunkt der Uebermittlung an die Datenauswertungsstelle; null: nicht uebermittelt */
	public DanDate getDasUebermittlung()
	{
		return (DanDate) getValue(QERH_DAS_UEBERMITTLUNG);
	}

	public Boolean getStorniert()
	{
		// Wrapping the comparison keeps the result non-null even when the column is empty.
		return Boolean.valueOf(Boolean.TRUE.equals(getValue(QERH_STORNIERT_KZ)));
	}

	/** Ein gespeicherter, nicht stornierter und nicht uebermittelter Stand darf storniert werden. */
	public boolean isStornierenErlaubt()
	{
		return !isNew() && !getStorniert().booleanValue() && getDasUebermittlung() == null;
	}

	public TransactionParameter getTransactionParameter()
	{
		return iTransactionParameter;
	}

	public void setTransactionParameter(TransactionParameter pTransactionParameter)
	{
		iTransactionParameter = pTransactionParameter;
	}

	/** z.B. "Stand 2.1 vom 01.03.2024 (Stichtag 15.03.2024)" */
	public String getStandText(boolean pMitNummer, boolean pMitDatum, boolean pMitStichtag)
	{
		// Unsaved objects read "Neuer Stand". For example, Hauptstand 2 with Unterstand 0 gives
		// "Stand 2", and Unterstand 1 gives "Stand 2.1".
		StringBuilder lText = new StringBuilder(isNew() ? "Neuer Stand" : "Stand");
		if (pMitNummer && getHauptstand() != null)
		{
			lText.append(" ").append(getHauptstand());
			// Unterstand 0 is the survey itself, so the decimal suffix only appears for
			// corrections.
			if (getUnterstand() != null && getUnterstand().longValue() > 0)
			{
				lText.append(".").append(getUnterstand());
			}
		}
		if (pMitDatum && getTimestamp() != null)
		{
			lText.append(" vom ").append(getTimestamp().toDateString());
		}
		if (pMitStichtag && getStichtag() != null)
		{
			lText.append(" (Stichtag ").append(getStichtag().toDateString()).append(")");
		}
		// The cancellation suffix does not depend on the three flags and is appended whenever the
		// stand is cancelled.
		if (getStorniert().booleanValue())
		{
			lText.append(" - storniert");
		}
		return lText.toString();
	}

	/**
	 * Filters to the current mandant and the given intern flag, and joins the Einrichtungskennung
	 * into each row. Callers such as createNeuenHauptstand and queryLetztenUnterstandDiesesStandes
	 * rely on this ordering when they keep the last matching element.
	 */
	private static QueryDefinition createQuery(Boolean pIntern, DanConnection pDanConnection) throws Exception
	{
		DatabaseFormatter lFormat = pDanConnection.getDatabaseFormatter();
		QueryDefinition lQuery = new QueryDefinition(QIErhebung.class);
		lQuery.addJoinQuery(QERH_EIKE_ID, new QueryDefinition(Einrichtungskennung.class));
		lQuery.setWhereClause(lFormat.formatWhereCurrentMandant(QIErhebung.class) + " AND " + lFormat.formatWhereBoolean(QERH_INTERN_KZ, pIntern));
		lQuery.setOrderByClause(" ORDER BY " + QERH_HAUPTSTAND + ", " + QERH_UNTERSTAND);
		return lQuery;
	}

	/** Alle Staende (interne oder externe Erhebungen) des Mandanten nach Haupt- und Unterstand. */
	public static ArrayList<QIErhebung> queryStaende(Boolean pIntern, DanConnection pDanConnection) throws Exception
	{
		return createQuery(pIntern, pDanConnection).executeQuery(pDanConnection);
	}

	/** Der Stand mit der Id oder null. */
	public static QIErhebung getErhebung(Long pId, DanConnection pDanConnection) throws Exception
	{
		// Filters only by id, with no mandant or intern condition, unlike createQuery.
		QueryDefinition lQuery = new QueryDefinition(QIErhebung.class);
		lQuery.addJoinQuery(QERH_EIKE_ID, new QueryDefinition(Einrichtungskennung.class));
		lQuery.setWhereClause(pDanConnection.getDatabaseFormatter().formatWhereLong(QERH_ID, pId));
		ArrayList<QIErhebung> lListe = lQuery.executeQuery(pDanConnection);
		return lListe.isEmpty() ? null : lListe.get(0);
	}

	/** Neue Erhebung mit der naechsten Hauptstandnummer, gruen, Stichtage nach der vorherigen Erhebung. */
	public static QIErhebung createNeuenHauptstand(Boolean pIntern, DanConnection pDanConnection) throws Exception
	{
		ArrayList<QIErhebung> lStaende = queryStaende(pIntern, pDanConnection);
		// Starts at 0 so that the first survey of a mandant gets Hauptstand 1.
		long lHauptstand = 0;
		QIErhebung lLetzte = null;
		for (QIErhebung lStand : lStaende)
		{
			// Cancelled stands still raise the maximum, so their numbers are not reused. For
			// example, stands 1.0, 1.1 and a cancelled 2.0 give the new Hauptstand 3, while
			// lLetzte ends as 1.1, the last non-cancelled stand in list order.
			lHauptstand = Math.max(lHauptstand, lStand.getHauptstand().longValue());
			if (!lStand.getStorniert().booleanValue())
			{
				lLetzte = lStand;
			}
		}
		QIErhebung lNeu = new QIErhebung();
		lNeu.setCurrentMandant();
		lNeu.setValue(QERH_INTERN_KZ, pIntern);
		lNeu.setValue(QERH_HAUPTSTAND, Long.valueOf(lHauptstand + 1));
		lNeu.setValue(QERH_UNTERSTAND, Long.valueOf(0));
		lNeu.setValue(QERH_AMPEL, AmpelForDatabase.GREEN);
		// Without a previous stand, the version falls back to the last entry of the list from
		// QIVersion's storage.
		ArrayList<QIVersion> lVersionen = QIVersion.getStorage().createAllAdapterList(false);
		lNeu.setVersion(lLetzte != null ? lLetzte.getVersion() : lVersionen.get(lVersionen.size() - 1));
		// Without a previous stand, the Einrichtungskennung, the Stichtag and the start of the
		// period stay unset.
		if (lLetzte != null)
		{
			lNeu.setValue(QERH_EIKE_ID, lLetzte.getEinrichtungskennung());
			// Runs after the Einrichtungskennung is set because the helper matches other stands by
			// it. The new Hauptstand is above all existing ones, so no earlier stand is excluded
			// by its same-Hauptstand test.
			DanUtil.DanPair<DanDate, DanDate> lStichtage = getVergangenenUndNaechstenStichtag(lNeu, pDanConnection);
			lNeu.setErhebungVon(lStichtage.i);
			lNeu.setStichtag(lStichtage.ii);
		}
		return lNeu;
	}

	/** Korrektur des Standes: Kopie mit der naechsten Unterstandnummer des Hauptstands, gruen, nicht uebermittelt. */
	public static QIErhebung createNeuenUnterstand(QIErhebung pStand, DanConnection pDanConnection) throws Exception
	{
		// Cancelled corrections also count. For example, 2.0, 2.1 and a cancelled 2.2 lead to
		// Unterstand 3.
		long lUnterstand = 0;
		for (QIErhebung lStand : queryStaende((Boolean) pStand.getValue(QERH_INTERN_KZ), pDanConnection))
		{
			if (pStand.getHauptstand().equals(lStand.getHauptstand()))
			{
				lUnterstand = Math.max(lUnterstand, lStand.getUnterstand().longValue());
			}
		}
		// The copy keeps Einrichtungskennung, Stichtag, period start, version, intern flag and
		// Hauptstand of pStand; its transaction identification is cleared.
		QIErhebung lNeu = (QIErhebung) pStand.clone();
		lNeu.setTransactionIdentification(null);
		// Lets the copy read its own start register instead of using any map of pStand.
		lNeu.iMetaDatenStartRegister = null;
		lNeu.setValue(QERH_UNTERSTAND, Long.valueOf(lUnterstand + 1));
		lNeu.setValue(QERH_AMPEL, AmpelForDatabase.GREEN);
		// The correction starts open, not transmitted and without an archive light, and it is not
		// cancelled even when pStand is.
		lNeu.setValue(QERH_AMPEL_ARCHIV, null);
		lNeu.setValue(QERH_DAS_UEBERMITTLUNG, null);
		lNeu.setValue(QERH_STORNIERT_KZ, Boolean.FALSE);
		return lNeu;
	}

	/** Der letzte nicht stornierte Unterstand (Korrektur) des Hauptstands dieses Standes oder null. */
	public QIErhebung queryLetztenUnterstandDiesesStandes(DanConnection pDanConnection) throws Exception
	{
		// Because queryStaende is ordered by Hauptstand and Unterstand, the last match has the
		// highest Unterstand. The main stand (Unterstand 0) also matches, so without a correction
		// it is returned itself.
		QIErhebung lLetzter = null;
		for (QIErhebung lStand : queryStaende((Boolean) getValue(QERH_INTERN_KZ), pDanConnection))
		{
			if (getHauptstand().equals(lStand.getHauptstand()) && !lStand.getStorniert().booleanValue())
			{
				lLetzter = lStand;
			}
		}
		return lLetzter;
	}

	/** Meldung, warum keine Korrektur angelegt werden darf; null: erlaubt. */
	public String isNeuenUnterstandAnlegenErlaubt(DanConnection pDanConnection) throws Exception
	{
		// A cancelled stand is refused before any query runs.
		if (getStorniert().booleanValue())
		{
			return "Zu einem stornierten Stand kann keine Korrektur angelegt werden.";
		}
		for (QIErhebung lStand : queryStaende((Boolean) getValue(QERH_INTERN_KZ), pDanConnection))
		{
			// An open correction has Unterstand above 0, is green, is not transmitted and is not
			// cancelled, so the main stand itself never blocks. The message names the first such
			// correction in list order, which can be this stand itself.
			if (getHauptstand().equals(lStand.getHauptstand()) && !lStand.getStorniert().booleanValue() && DanAmpelButton.GREEN.equals(lStand.getAmpel())
							&& lStand.getDasUebermittlung() == null && lStand.getUnterstand().longValue() > 0)
			{
				return "Es gibt bereits eine offene Korrektur dieser Erhebung (Stand " + lStand.getHauptstand() + "." + lStand.getUnterstand() + ").";
			}
		}
		return null;
	}

	/** Die Angaben der Einrichtung (Werte ohne Bewohner) dieses Standes je Feldtyp; einmal gelesen und dann veraenderbar. */
	public Map<QIFeldTyp, List<QIVariable>> queryMetaDatenStartRegister(DanConnection pDanConnection) throws Exception
	{
		// The map is built only once per instance. A new object caches an empty map without
		// querying, and that map is kept even after the object is saved.
		if (iMetaDatenStartRegister == null)
		{
			iMetaDatenStartRegister = new LinkedHashMap<>();
			if (!isNew())
			{
				QueryDefinition lQuery = new QueryDefinition(QIVariable.class);
				// Only rows of this survey without a resident belong to the start register.
				lQuery.setWhereClause(pDanConnection.getDatabaseFormatter().formatWhereLong(QIVariable.QVAR_QERH_ID, this) + " AND " + QIVariable.QVAR_PERSCLIENT_ID + " IS NULL ");
				ArrayList<QIVariable> lListe = lQuery.executeQuery(pDanConnection);
				for (QIVariable lVariable : lListe)
				{
					// Groups the rows by field type; the LinkedHashMap keeps the types in the
					// order they first appear in the query result.
					iMetaDatenStartRegister.computeIfAbsent(lVariable.getFeldTyp(), pKey -> new ArrayList<>()).add(lVariable);
				}
			}
		}
		return iMetaDatenStartRegister;
	}

	/**
	 * Vergangener (i) und naechster (ii) Stichtag fuer die Einrichtungskennung des Standes: nach dem
	 * Stichtag der letzten nicht stornierten anderen Erhebung dieser Kennung im Abstand von sechs
	 * Monaten; ohne solche Erhebung ist der naechste Stichtag heute.
	 */
	public static DanUtil.DanPair<DanDate, DanDate> getVergangenenUndNaechstenStichtag(QIErhebung pStand, DanConnection pDanConnection) throws Exception
	{
		// With a null Einrichtungskennung no stand matches, so the branch based on today's date is
		// taken.
		DanDate lVergangener = null;
		Einrichtungskennung lKennung = pStand.getEinrichtungskennung();
		for (QIErhebung lStand : queryStaende((Boolean) pStand.getValue(QERH_INTERN_KZ), pDanConnection))
		{
			// Stands with the same Hauptstand as pStand, i.e. its own corrections, are skipped.
			// The greatest Stichtag wins, not the last in list order.
			if (lKennung != null && lKennung.equals(lStand.getEinrichtungskennung()) && !lStand.getStorniert().booleanValue() && lStand.getStichtag() != null
							&& !lStand.getHauptstand().equals(pStand.getHauptstand()) && (lVergangener == null || lStand.getStichtag().isGreaterThan(lVergangener)))
			{
				lVergangener = lStand.getStichtag();
			}
		}
		DanDate lNaechster;
		if (lVergangener == null)
		{
			// Without an earlier stand, the next date is the start of today and the previous one
			// lies six months before it.
			lNaechster = Uhr.getTime().getStartOfDay();
			lVergangener = lNaechster.getNextMonth(-STICHTAG_ABSTAND_MONATE);
		}
		else
		{
			// For example, if the latest earlier Stichtag is in March, the pair is that March date
			// and the same day six months later, in September.
			lNaechster = lVergangener.getNextMonth(STICHTAG_ABSTAND_MONATE);
		}
		return new DanUtil.DanPair<DanDate, DanDate>(lVergangener, lNaechster);
	}
}
