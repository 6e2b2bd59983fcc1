/*
 * Builds the body of a printed invoice as a one-row model whose columns are submodels. The
 * constructor sorts the invoice lines into four groups (care-home costs and other services, each
 * split into charges and deductions). It then adds one submodel for each non-empty group, the
 * invoice information if there is any, and a final amounts form with the tax lines and the invoice
 * total. The RechnungQueryCache is passed on to the line models. getDuplicates is a separate
 * static check for repeated lines.
 */
package dan.finanz.rechnungReport;

import dan.danReport.model.DanRFlexibleColumnDef;
import dan.danReport.model.DanRFlexibleModel;
import dan.danReport.model.DanRFlexibleModelDef;
import dan.danReport.model.DanRModelSelectedColumns;
import dan.database.batch.abrechnung.Abrechnung;
import dan.project.reporter.core.model.DanRModel;
import dan.project.reporter.core.model.implementation.DanRModelDefault;
import dan.stammdaten.businessObjects.Rechnung;
import dan.stammdaten.businessObjects.RechnungsInformation;
import dan.stammdaten.businessObjects.RechnungsPosition;
import dan.stammdaten.businessObjects.RechnungsSteuer;
import dan.util.DanUtil;
import dan.util.Leistungstyp;
import dan.util.Money;

import java.util.ArrayList;
import java.util.List;

/**
 * Inhalt einer gedruckten Rechnung: die Positionen nach Heimkosten und sonstigen Leistungen (jeweils Beträge und
 * Abzüge), die Rechnungsinformationen, die Umsatzsteuer und der Rechnungsbetrag, jeweils als Untermodell.
 */
public class RechnungRModel extends DanRModelDefault
{
	/** Spalten der Positionen im Druck */
	private static final String[] POSITIONEN_SPALTEN = { "REPO_TEXT", "REPO_GUELTIG_VON", "REPO_GUELTIG_BIS", PositionenRModel.REPO_ANZAHL_FORMATIERT,
			"REPO_GESAMT_SUMME" };

	/**
	 * The submodels are added as columns in the order the code adds them: the four line groups,
	 * the information, then the amounts.
	 */
	public RechnungRModel(Rechnung pRechnung, RechnungQueryCache pCache) throws Exception
	{
		super(new DanRFlexibleModelDef("RECHNUNG"));
		ArrayList<RechnungsPosition> lHeimkosten = new ArrayList<RechnungsPosition>();
		ArrayList<RechnungsPosition> lHeimkostenAbzuege = new ArrayList<RechnungsPosition>();
		ArrayList<RechnungsPosition> lSonstige = new ArrayList<RechnungsPosition>();
		ArrayList<RechnungsPosition> lSonstigeAbzuege = new ArrayList<RechnungsPosition>();
		for (RechnungsPosition lPosition : pRechnung.getRechnungsPositionen())
		{
			// A line is a deduction only if its total is negative; a line with no total counts as
			// a charge.
			boolean lAbzug = lPosition.getGesamtSumme() != null && lPosition.getGesamtSumme().isNegativ();
			// A line without a service always goes to the other-services groups.
			if (lPosition.getLeistung() != null && Leistungstyp.isHeimkostenLeistungstyp(lPosition.getLeistung().getLeistungstyp()))
			{
				(lAbzug ? lHeimkostenAbzuege : lHeimkosten).add(lPosition);
			}
			else
			{
				(lAbzug ? lSonstigeAbzuege : lSonstige).add(lPosition);
			}
		}
		// Each call returns at once for an empty group, so no heading is printed for it.
		addPositionen(PositionenRModel.HEIMKOSTEN_MODEL, "Heimkosten", lHeimkosten, pRechnung, pCache);
		addPositionen(PositionenRModel.HEIMKOSTEN_ABZUEGE_MODEL, "Abzüge Heimkosten", lHeimkostenAbzuege, pRechnung, pCache);
		addPositionen(PositionenRModel.SONSTIGE_MODEL, "Sonstige Leistungen", lSonstige, pRechnung, pCache);
		addPositionen(PositionenRModel.SONSTIGE_ABZUEGE_MODEL, "Abzüge sonstige Leistungen", lSonstigeAbzuege, pRechnung, pCache);
		ArrayList<RechnungsInformation> lInformationen = pRechnung.getRechnungsInformationen();
		// Invoice information is added only if the list is neither null nor empty, as decided by
		// DanUtil.isEmpty.
		if (!DanUtil.isEmpty(lInformationen))
		{
			addUntermodell(new RechnungsInformationenRModel(lInformationen).buildDruckModel());
		}
		// One form with one row, where each amount becomes its own column, built up by addBetrag.
		DanRFlexibleModel lBetrag = new DanRFlexibleModel(new DanRFlexibleModelDef("Rechnungsbetrag", false));
		if (pRechnung.getRechnungsSteuern() != null)
		{
			for (RechnungsSteuer lSteuer : pRechnung.getRechnungsSteuern())
			{
				// One tax line per tax rate, titled with the rate and the net amount it applies
				// to, before the invoice total.
				addBetrag(lBetrag, "Umsatzsteuer " + lSteuer.getSteuersatz() + " auf " + lSteuer.getNettoSumme(), lSteuer.getValue(RechnungsSteuer.REST_GESAMT_SUMME));
			}
		}
		addBetrag(lBetrag, "Rechnungsbetrag", pRechnung.getGesamtSumme());
		addUntermodell(lBetrag);
	}

	/** Zeile "Titel: Betrag" im Formular der Beträge */
	private static void addBetrag(DanRFlexibleModel pModel, String pTitel, Object pBetrag)
	{
		// The title doubles as the column name, so two amounts with the same title would get two
		// columns of the same name.
		DanRFlexibleColumnDef lColumn = new DanRFlexibleColumnDef(pTitel, Money.class);
		pModel.getModelDef().addColumnDef(lColumn);
		pModel.setValueAt(pBetrag, 0, lColumn);
	}

	private void addPositionen(String pModelName, String pTitel, ArrayList<RechnungsPosition> pPositionen, Rechnung pRechnung, RechnungQueryCache pCache)
			throws Exception
	{
		if (pPositionen.isEmpty())
		{
			return;
		}
		// Only the columns in POSITIONEN_SPALTEN are shown, under the given group title.
		PositionenRModel lModel = new PositionenRModel(PositionenRModel.getPositionenModelDef(pModelName), pPositionen, pRechnung, pCache);
		addUntermodell(DanRModelSelectedColumns.buildModel(lModel, pTitel, POSITIONEN_SPALTEN));
	}

	private void addUntermodell(DanRModel pModel)
	{
		// A submodel is registered by its own definition as column and stored as the value of row
		// 0, so the report nests it there.
		getModelDef().addColumnDef(pModel.getModelDef());
		setValueAt(pModel, 0, pModel.getModelDef());
	}

	/**
	 * @return die Positionen der Liste, die einer früheren gleichen (Bewohner, Leistung, Betrag, Anzahl, Zeitraum) mit
	 *         derselben Gesamtsumme entsprechen
	 */
	public static List<RechnungsPosition> getDuplicates(List<RechnungsPosition> pPositionen)
	{
		ArrayList<RechnungsPosition> lDuplikate = new ArrayList<RechnungsPosition>();
		// Each line is compared with all earlier lines. The first of several equal lines stays,
		// and every later one is reported.
		for (int i = 1; i < pPositionen.size(); i++)
		{
			for (int j = 0; j < i; j++)
			{
				// Earlier lines already marked as duplicates are skipped as partners. With three
				// equal lines A, B, C: at B, A matches and B is added; at C, A matches again and C
				// is added, giving [B, C].
				if (!lDuplikate.contains(pPositionen.get(j)) && Abrechnung.isEqual(pPositionen.get(i), pPositionen.get(j))
						&& DanUtil.equals(pPositionen.get(i).getGesamtSumme(), pPositionen.get(j).getGesamtSumme()))
				{
					lDuplikate.add(pPositionen.get(i));
					break;
				}
			}
		}
		return lDuplikate;
	}
}
