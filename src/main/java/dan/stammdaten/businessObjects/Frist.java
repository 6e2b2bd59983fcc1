/*
 * Records a deadline for a Bewohner, optionally tied to a Dokumentenart and a remark.
 * getTableDescription declares CLIENT_FRISTEN under TAB_BEWOHNER_DOKUMENTE_FRISTEN, and the three
 * setters write the matching columns through setValue. A caller builds a row by constructing a
 * Frist and calling the setters; the class enforces no order between them.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;

/**
 * Frist fuer ein Dokument des Bewohners.
 */
public class Frist extends BusinessObject
{
	public static final String CLIENT_FRISTEN = "CLIENT_FRISTEN";
	public static final String CLFR_PERSCLIENT_ID = "CLFR_PERSCLIENT_ID";
	public static final String CLFR_DOAR_ID = "CLFR_DOAR_ID";
	public static final String CLFR_BEMERKUNG = "CLFR_BEMERKUNG";

	public Frist()
	{
		super();
	}

	public Frist(Long pId)
	{
		super(pId);
	}

	protected Frist(Frist pFrist)
	{
		super(pFrist);
	}

	@Override
	public Object clone()
	{
		return new Frist(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		TableDescription lTable = new TableDescription(CLIENT_FRISTEN, StatPflegeRechte.TAB_BEWOHNER_DOKUMENTE_FRISTEN, "bewohner", "onlyItem.frist");
		lTable.setAlias("CLFR");
		lTable.setCorrespondingClass(Frist.class);
		lTable.addColumn(new ColumnDescription(CLFR_PERSCLIENT_ID, lTable, false, 15, Bewohner.class, true));
		lTable.addColumn(new ColumnDescription(CLFR_DOAR_ID, lTable, true, 15, Dokumentenart.class, true));
		// At 254 the remark is the widest text column here. The remark and the document type are
		// declared with true as third argument, the resident link with false.
		lTable.addColumn(new ColumnDescription(CLFR_BEMERKUNG, lTable, true, 254, String.class, true));
		return lTable;
	}

	public void setBewohner(Bewohner pBewohner)
	{
		// Stores the Bewohner object itself, which matches the Bewohner class declared for
		// CLFR_PERSCLIENT_ID.
		setValue(CLFR_PERSCLIENT_ID, pBewohner);
	}

	public void setDokumentenart(Dokumentenart pDokumentenart)
	{
		setValue(CLFR_DOAR_ID, pDokumentenart);
	}

	public void setBemerkung(String pBemerkung)
	{
		setValue(CLFR_BEMERKUNG, pBemerkung);
	}
}
