/*
 * Stores dated special-tariff rows per Kostentraeger and Verfahren and finds the row valid today.
 * getTableDescription declares the Kostentraeger link, the Verfahren, a 3-character tariff mark, a
 * 2-character billing code and a validity range. queryDtaSondertarifHistorieAktuellesElement
 * filters on Kasse, Verfahren and today's date, then returns the row that started latest. It uses
 * the DanConnection passed in and that connection's formatter, not BusinessObjectUtil.getFormat().
 */
package dan.stammdaten.businessObjects;

import dan.database.DanConnection;
import dan.database.QueryDefinition;
import dan.database.implementation.DatabaseFormatter;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;
import dan.util.DTA_Verfahren;
import dan.util.DanDate;
import dan.util.Uhr;

import java.util.ArrayList;

/**
 * Historie der DTA-Sondertarife (Tarifkennzeichen, abweichender Abrechnungscode) einer Kasse je
 * Verfahren (SGB V / SGB XI).
 */
public class DtaSondertarifHistorie extends BusinessObject
{
	public static final String DTA_SONDERTARIF_HIST = "DTA_SONDERTARIF_HIST";
	public static final String HDSO_PERSKOST_ID = "HDSO_PERSKOST_ID";
	public static final String HDSO_VERFAHREN = "HDSO_VERFAHREN";
	public static final String HDSO_TARIF = "HDSO_TARIF";
	public static final String HDSO_ABRECHNUNGSCODE = "HDSO_ABRECHNUNGSCODE";
	public static final String HDSO_GUELTIG_VON = "HDSO_GUELTIG_VON";
	public static final String HDSO_GUELTIG_BIS = "HDSO_GUELTIG_BIS";

	public DtaSondertarifHistorie()
	{
		super();
	}

	public DtaSondertarifHistorie(Long pId)
	{
		super(pId);
	}

	protected DtaSondertarifHistorie(DtaSondertarifHistorie pHistorie)
	{
		super(pHistorie);
	}

	@Override
	public Object clone()
	{
		return new DtaSondertarifHistorie(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		TableDescription lTable = new TableDescription(DTA_SONDERTARIF_HIST, StatPflegeRechte.TAB_ADRESSEN_KRANKEN_PFLEGE_KASSE, "adressen", "onlyItem.dtaSondertarifHistorie");
		lTable.setAlias("HDSO");
		lTable.setCorrespondingClass(DtaSondertarifHistorie.class);
		lTable.addColumn(new ColumnDescription(HDSO_PERSKOST_ID, lTable, false, 15, Kostentraeger.class, true));
		lTable.addColumn(new ColumnDescription(HDSO_VERFAHREN, lTable, false, 2, DTA_Verfahren.class, "label.dtaVerfahren"));
		lTable.addColumn(new ColumnDescription(HDSO_TARIF, lTable, false, 3, String.class, "label.dtaTarif"));
		lTable.addColumn(new ColumnDescription(HDSO_ABRECHNUNGSCODE, lTable, true, 2, String.class, "label.abrechnungscode"));
		lTable.addColumn(new ColumnDescription(HDSO_GUELTIG_VON, lTable, false, DanDate.class, "label.gueltigVon"));
		lTable.addColumn(new ColumnDescription(HDSO_GUELTIG_BIS, lTable, true, DanDate.class, "label.gueltigBis"));
		return lTable;
	}

	/** Tarifkennzeichen des Sondertarifs */
	public String getTarif()
	{
		return (String) getValue(HDSO_TARIF);
	}

	/** abweichender Abrechnungscode */
	public String getAbrechnungscode()
	{
		return (String) getValue(HDSO_ABRECHNUNGSCODE);
	}

	/** Der heute gueltige Sondertarif der Kasse im Verfahren oder null. */
	public static DtaSondertarifHistorie queryDtaSondertarifHistorieAktuellesElement(Kostentraeger pKasse, DTA_Verfahren pVerfahren, DanConnection pDanConnection) throws Exception
	{
		// A Kasse without an id cannot match HDSO_PERSKOST_ID, so null is returned without a
		// query.
		if (pKasse == null || pKasse.getId() == null)
		{
			return null;
		}
		DatabaseFormatter lFormat = pDanConnection.getDatabaseFormatter();
		QueryDefinition lQuery = new QueryDefinition(DtaSondertarifHistorie.class);
		// Today is passed as both the start and the end of the range, so the condition asks which
		// rows cover today.
		DanDate lHeute = Uhr.getTime();
		lQuery.setWhereClause(lFormat.formatWhereLong(HDSO_PERSKOST_ID, pKasse) + " AND "
						+ lFormat.formatWhereString(lQuery.getTableDescription().getColumn(HDSO_VERFAHREN), pVerfahren.getDatabaseTag()) + " AND "
						+ lFormat.formatWhereDateTimeBetween(DtaSondertarifHistorie.class, HDSO_GUELTIG_VON, HDSO_GUELTIG_BIS, lHeute, lHeute, false, true));
		// When several rows cover today, the latest HDSO_GUELTIG_VON wins. Example: rows valid
		// from 01.01. and from 01.06. that both cover today return the 01.06. row.
		lQuery.setOrderByClause(" ORDER BY " + HDSO_GUELTIG_VON + " DESC");
		ArrayList<DtaSondertarifHistorie> lListe = lQuery.executeQuery(pDanConnection);
		return lListe.isEmpty() ? null : lListe.get(0);
	}
}
