/*
 * Maps one row of the table that records a resident's Pflegestufe on an invoice for a validity
 * span. getTableDescription declares the table, its alias, the class that belongs to it and its
 * five columns. The setters write through the inherited setValue under the same name constants the
 * description registers, so renaming a constant changes both the column and what its setter
 * writes. No getters are defined here; values are read back through the inherited getValue.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;
import dan.util.DanDate;

/**
 * Pflegestufe bzw. Pflegegrad eines Bewohners im Zeitraum einer Rechnung (fuer den Ausdruck).
 */
public class RechnungPflegestufen extends BusinessObject
{
	/**
	 * Table name, passed as the first argument of the TableDescription built below.
	 */
	public static final String RECH_PFLEGESTUFEN = "RECH_PFLEGESTUFEN";
	public static final String REPF_RECG_ID = "REPF_RECG_ID";
	public static final String REPF_PERSCLIENT_ID = "REPF_PERSCLIENT_ID";
	public static final String REPF_PFST_ID = "REPF_PFST_ID";
	public static final String REPF_GUELTIG_VON = "REPF_GUELTIG_VON";
	public static final String REPF_GUELTIG_BIS = "REPF_GUELTIG_BIS";

	public RechnungPflegestufen()
	{
		super();
	}

	public RechnungPflegestufen(Long pId)
	{
		super(pId);
	}

	/**
	 * Used by clone, which builds a new RechnungPflegestufen from this one through the super copy
	 * constructor.
	 */
	protected RechnungPflegestufen(RechnungPflegestufen pPflegestufen)
	{
		super(pPflegestufen);
	}

	@Override
	public Object clone()
	{
		return new RechnungPflegestufen(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		// The right TAB_BEWOHNER_LEISTUNGEN and the group "abrechnung" are the same ones
		// RechnungsInformation and RechnungsPosition use.
		TableDescription lTable = new TableDescription(RECH_PFLEGESTUFEN, StatPflegeRechte.TAB_BEWOHNER_LEISTUNGEN, "abrechnung", "onlyItem.rechnungPflegestufen");
		lTable.setAlias("REPF");
		lTable.setCorrespondingClass(RechnungPflegestufen.class);
		lTable.addColumn(new ColumnDescription(REPF_RECG_ID, lTable, false, 15, Rechnung.class, true));
		lTable.addColumn(new ColumnDescription(REPF_PERSCLIENT_ID, lTable, false, 15, Bewohner.class, true));
		lTable.addColumn(new ColumnDescription(REPF_PFST_ID, lTable, false, 15, Pflegestufe.class, "label.pflegestufe"));
		lTable.addColumn(new ColumnDescription(REPF_GUELTIG_VON, lTable, false, DanDate.class, "label.gueltigVon"));
		// The end date is the only column here declared with true as third argument; the start
		// date and the three references use false.
		lTable.addColumn(new ColumnDescription(REPF_GUELTIG_BIS, lTable, true, DanDate.class, "label.gueltigBis"));
		return lTable;
	}

	public void setRechnung(Rechnung pRechnung)
	{
		setValue(REPF_RECG_ID, pRechnung);
	}

	public void setKlient(Bewohner pBewohner)
	{
		setValue(REPF_PERSCLIENT_ID, pBewohner);
	}

	public void setPflegestufe(Pflegestufe pPflegestufe)
	{
		setValue(REPF_PFST_ID, pPflegestufe);
	}

	public void setGueltigVon(DanDate pDatum)
	{
		setValue(REPF_GUELTIG_VON, pDatum);
	}

	public void setGueltigBis(DanDate pDatum)
	{
		setValue(REPF_GUELTIG_BIS, pDatum);
	}
}
