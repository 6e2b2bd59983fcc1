/*
 * Maps the AUTOMATIK_HISTORIE table and adds one side effect on insert. getTableDescription
 * declares four columns: the resident, the type, the valid-from date and the on/off flag. The
 * setters fill those columns through setValue. The in-memory flag iValueChanged is not a column; a
 * caller sets it before saving, and the overridden insert reads it after the row is written to
 * decide whether to extend the resident's invoice check period.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.IndexDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;
import dan.stammdaten.businessObjects.util.AutomatikHistorieTyp;
import dan.util.DanDate;
import dan.util.Uhr;

/**
 * Historie einer Automatik des Bewohners (automatische Leistungsplanung bzw. Kostenaufteilung):
 * ab wann sie an- oder ausgeschaltet ist.
 */
public class AutomatikHistorie extends BusinessObject
{
	public static final String AUTOMATIK_HISTORIE = "AUTOMATIK_HISTORIE";
	public static final String AUTH_PERSCLIENT_ID = "AUTH_PERSCLIENT_ID";
	public static final String AUTH_TYP = "AUTH_TYP";
	public static final String AUTH_GUELTIG_VON = "AUTH_GUELTIG_VON";
	public static final String AUTH_AN_KZ = "AUTH_AN_KZ";
	/** Schluessel im TransactionParameter: beim Einfuegen keinen Rechnungspruefzeitraum anlegen */
	public static final String SKIP_INSERT_RECH_PRUEF_ZEITRAUM = "SKIP_INSERT_RECH_PRUEF_ZEITRAUM";

	/** der Wert der Automatik wurde geaendert: bereits abgerechnete Monate ab Beginn sind zu pruefen */
	private boolean iValueChanged;

	public AutomatikHistorie()
	{
		super();
	}

	public AutomatikHistorie(Long pId)
	{
		super(pId);
	}

	protected AutomatikHistorie(AutomatikHistorie pHistorie)
	{
		super(pHistorie);
		// The change flag is carried into copies, so a clone that is inserted later still triggers
		// the period extension.
		iValueChanged = pHistorie.iValueChanged;
	}

	@Override
	public Object clone()
	{
		return new AutomatikHistorie(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		TableDescription lTable = new TableDescription(AUTOMATIK_HISTORIE, StatPflegeRechte.TAB_BEWOHNER_LEISTUNGEN, "bewohner", "onlyItem.automatikHistorie");
		lTable.setAlias("AUTH");
		lTable.setCorrespondingClass(AutomatikHistorie.class);
		// The index covers only the resident column, not type or date.
		IndexDescription lIndex = new IndexDescription("AUTH_CLIENT_IND");
		lIndex.addColumnName(AUTH_PERSCLIENT_ID);
		lTable.addIndex(lIndex);
		lTable.addColumn(new ColumnDescription(AUTH_PERSCLIENT_ID, lTable, false, 15, Bewohner.class, true));
		lTable.addColumn(new ColumnDescription(AUTH_TYP, lTable, false, 2, AutomatikHistorieTyp.class, "label.typ"));
		lTable.addColumn(new ColumnDescription(AUTH_GUELTIG_VON, lTable, false, DanDate.class, "label.gueltigVon"));
		ColumnDescription lColumn = new ColumnDescription(AUTH_AN_KZ, lTable, false, Boolean.class, "label.automatik.an");
		// A new row counts as switched off unless a value is set.
		lColumn.setDefaultValue(Boolean.FALSE);
		lTable.addColumn(lColumn);
		return lTable;
	}

	/**
	 * This has an effect only if it is called before insert. Within this class the flag is only
	 * ever changed here and in the copy constructor.
	 */
	public void setValueChanged(boolean pChanged)
	{
		iValueChanged = pChanged;
	}

	public void setBewohner(Bewohner pBewohner)
	{
		setValue(AUTH_PERSCLIENT_ID, pBewohner);
	}

	public void setGueltigVon(DanDate pDatum)
	{
		setValue(AUTH_GUELTIG_VON, pDatum);
	}

	public void setAutomatischeLeistungsplanungAn(Boolean pAn)
	{
		setValue(AUTH_AN_KZ, pAn);
	}

	/** Mit geaendertem Wert wird der Rechnungspruefzeitraum ab Beginn erweitert (ausser mit SKIP_INSERT_RECH_PRUEF_ZEITRAUM). */
	@Override
	protected TransactionIdentification insert(TransactionParameter pTransPara) throws Exception
	{
		// The row is written first; the period extension runs only if super.insert returns without
		// throwing.
		TransactionIdentification lTransId = super.insert(pTransPara);
		// A null parameter counts as no skip request, so the extension still happens.
		if (iValueChanged && (pTransPara == null || !pTransPara.containsKey(SKIP_INSERT_RECH_PRUEF_ZEITRAUM)))
		{
			DanDate lVon = (DanDate) getValue(AUTH_GUELTIG_VON);
			// A start that is not before the current time leaves the period unchanged.
			if (lVon.isSmallerThan(Uhr.getTime()))
			{
				// Example: a start two months back gives a range from that month's first day to
				// the last day of the current month, so three months. The same transaction
				// parameter is passed on.
				RechnungsPruefZeitraum.erweitern((Bewohner) getValue(AUTH_PERSCLIENT_ID), lVon.getMonatsanfang(), Uhr.getTime().getMonatsende(), pTransPara);
			}
		}
		return lTransId;
	}
}
