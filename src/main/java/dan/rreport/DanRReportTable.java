/*
 * Converts report documents into simple text tables and passes them to DanRDruckausgabe.
 * buildTabellen works document by document: the header details become an Angabe/Wert table, then
 * the filter model and the main model are added. addModel adds a table for a model's visible
 * columns and then recurses into the submodels held in its cells, so nested tables follow their
 * parent. Every cell value passes through format, which turns dates, booleans and floating-point
 * numbers into printable text.
 */
package dan.rreport;

import dan.danReport.model.DanRFlexibleColumnDef;
import dan.danReport.model.DanRModelDefImplementation;
import dan.danReport.preview.WBRPreviewData;
import dan.danReport.print.builder.DanRReportDocumentClassicDefault;
import dan.project.reporter.core.model.DanRColumnDef;
import dan.project.reporter.core.model.DanRModel;
import dan.project.reporter.core.model.DanRModelDef;
import dan.stammdaten.businessObjects.Bewohner;
import dan.util.DanDate;

import java.awt.Window;
import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Map;

/**
 * Druck der Dokumente eines Berichts. Jedes Dokument wird zu Tabellen aufbereitet: Kopfangaben, Filterangaben,
 * dann das Hauptmodell und seine Untermodelle (ein Modell, das nicht als Tabelle gedruckt wird, erscheint als
 * Formular "Feld: Wert"). Die Tabellen gibt {@link DanRDruckausgabe} aus (Vorschau oder Druck).
 */
public class DanRReportTable
{
	/**
	 * Eine gedruckte Tabelle: Überschrift, Spaltenköpfe und die Zeilen als Texte.
	 */
	public static class Tabelle
	{
		private final String iTitel;
		private final String[] iSpalten;
		/**
		 * A null entry leaves that column's width to its content, as in the two-column tables
		 * built with new Double[2].
		 */
		private final Double[] iBreiten;
		private final ArrayList<String[]> iZeilen = new ArrayList<String[]>();

		/**
		 * @param pBreiten Breite je Spalte in cm (null: nach Inhalt)
		 */
		public Tabelle(String pTitel, String[] pSpalten, Double[] pBreiten)
		{
			iTitel = pTitel;
			iSpalten = pSpalten;
			iBreiten = pBreiten;
		}

		public String getTitel()
		{
			return iTitel;
		}

		public String[] getSpalten()
		{
			return iSpalten;
		}

		public Double[] getBreiten()
		{
			return iBreiten;
		}

		public ArrayList<String[]> getZeilen()
		{
			return iZeilen;
		}
	}

	private final ArrayList<DanRReportDocumentClassicDefault> iDokumente;
	private final Window iOwner;
	private Bewohner iBewohner;

	public DanRReportTable(ArrayList<DanRReportDocumentClassicDefault> pDokumente, Window pOwner)
	{
		iDokumente = pDokumente;
		iOwner = pOwner;
	}

	/**
	 * Der Bewohner, um den es im Bericht geht (steht im Titel).
	 */
	public void setBewohner(Bewohner pBewohner)
	{
		iBewohner = pBewohner;
	}

	/**
	 * Druckt die Dokumente, mit Vorschau, wenn pPreviewData es vorgibt.
	 * 
	 * @return die Datei des Drucks, null bei einer Vorschau im Fenster
	 */
	public File print(WBRPreviewData pPreviewData) throws Exception
	{
		// A null pPreviewData means printing without preview.
		return DanRDruckausgabe.ausgeben(iOwner, getTitel(), buildTabellen(), pPreviewData != null && pPreviewData.isMitPreview());
	}

	public String getTitel()
	{
		String lTitel = iDokumente.isEmpty() ? "Bericht" : iDokumente.get(0).getTitel();
		// With no documents the title is "Bericht"; otherwise it is the first document's title,
		// followed by " - " and the resident's name when one is set.
		return iBewohner == null ? lTitel : lTitel + " - " + iBewohner.getNachnameVorname();
	}

	/**
	 * @return die Tabellen aller Dokumente in der Reihenfolge des Drucks
	 */
	public ArrayList<Tabelle> buildTabellen()
	{
		ArrayList<Tabelle> lTabellen = new ArrayList<Tabelle>();
		for (DanRReportDocumentClassicDefault lDokument : iDokumente)
		{
			if (!lDokument.getKopfangaben().isEmpty())
			{
				Tabelle lAngaben = new Tabelle(lDokument.getTitel(), new String[] { "Angabe", "Wert" }, new Double[2]);
				for (Map.Entry<String, String> lAngabe : lDokument.getKopfangaben().entrySet())
				{
					// Header values are already strings, so format only maps null to an empty
					// cell.
					lAngaben.getZeilen().add(new String[] { lAngabe.getKey(), format(lAngabe.getValue()) });
				}
				lTabellen.add(lAngaben);
			}
			if (lDokument.getFilterModel() != null)
			{
				addModel(lDokument.getFilterModel(), lDokument.getTitel() + " - Auswahl", lTabellen);
			}
			addModel(lDokument.getMainModel(), lDokument.getTitel(), lTabellen);
		}
		return lTabellen;
	}

	private void addModel(DanRModel pModel, String pTitel, ArrayList<Tabelle> pTabellen)
	{
		DanRModelDef lDef = pModel.getModelDef();
		ArrayList<Integer> lSpalten = new ArrayList<Integer>();
		ArrayList<Integer> lUntermodelle = new ArrayList<Integer>();
		// Sorts the columns: submodel columns go to lUntermodelle, plain columns always print, and
		// flexible columns print only when marked visible.
		for (int i = 0; i < lDef.getColumnCount(); i++)
		{
			DanRColumnDef lColumn = lDef.getColumnDef(i);
			if (lColumn instanceof DanRModelDef)
			{
				lUntermodelle.add(Integer.valueOf(i));
			}
			else if (!(lColumn instanceof DanRFlexibleColumnDef) || ((DanRFlexibleColumnDef)lColumn).isSichtbar())
			{
				lSpalten.add(Integer.valueOf(i));
			}
		}
		// A DanRModelDefImplementation whose title differs from its name uses that title;
		// otherwise the caller's title applies.
		String lTitel = lDef instanceof DanRModelDefImplementation && !lDef.getName().equals(((DanRModelDefImplementation)lDef).getTitel())
				? ((DanRModelDefImplementation)lDef).getTitel() : pTitel;
		// A model without visible columns adds no table but its submodels are still visited; a
		// model without rows adds nothing at all.
		if (!lSpalten.isEmpty() && pModel.getRowCount() > 0)
		{
			// Only a DanRModelDefImplementation can choose form layout; any other definition
			// prints as a table.
			boolean lAlsTabelle = !(lDef instanceof DanRModelDefImplementation) || ((DanRModelDefImplementation)lDef).isTabelle();
			Tabelle lTabelle;
			if (lAlsTabelle)
			{
				String[] lKoepfe = new String[lSpalten.size()];
				Double[] lBreiten = new Double[lSpalten.size()];
				for (int i = 0; i < lKoepfe.length; i++)
				{
					DanRColumnDef lColumn = lDef.getColumnDef(lSpalten.get(i).intValue());
					lKoepfe[i] = getTitel(lColumn);
					lBreiten[i] = lColumn instanceof DanRFlexibleColumnDef ? ((DanRFlexibleColumnDef)lColumn).getMDSize() : null;
				}
				lTabelle = new Tabelle(lTitel, lKoepfe, lBreiten);
			}
			else
			{
				lTabelle = new Tabelle(lTitel, new String[] { "Feld", "Wert" }, new Double[2]);
			}
			for (int lZeile = 0; lZeile < pModel.getRowCount(); lZeile++)
			{
				String[] lWerte = new String[lSpalten.size()];
				for (int i = 0; i < lWerte.length; i++)
				{
					lWerte[i] = format(pModel.getValueAt(lZeile, lSpalten.get(i).intValue()));
					// In form layout each value becomes its own Feld/Wert line, so 2 rows of 3
					// columns give 6 lines in one table.
					if (!lAlsTabelle)
					{
						lTabelle.getZeilen().add(new String[] { getTitel(lDef.getColumnDef(lSpalten.get(i).intValue())), lWerte[i] });
					}
				}
				if (lAlsTabelle)
				{
					lTabelle.getZeilen().add(lWerte);
				}
			}
			pTabellen.add(lTabelle);
		}
		for (int lZeile = 0; lZeile < pModel.getRowCount(); lZeile++)
		{
			for (Integer lSpalte : lUntermodelle)
			{
				Object lWert = pModel.getValueAt(lZeile, lSpalte.intValue());
				if (lWert instanceof DanRModel)
				{
					// Submodels get the caller's pTitel, not the title chosen above, and are added
					// after the parent's table, row by row in order.
					addModel((DanRModel)lWert, pTitel, pTabellen);
				}
			}
		}
	}

	private static String getTitel(DanRColumnDef pColumn)
	{
		// Flexible columns show their display title, other columns their name.
		return pColumn instanceof DanRFlexibleColumnDef ? ((DanRFlexibleColumnDef)pColumn).getTitel() : pColumn.getName();
	}

	/**
	 * @return der Wert als Text im Druck
	 */
	public static String format(Object pWert)
	{
		if (pWert == null)
		{
			return "";
		}
		if (pWert instanceof DanDate)
		{
			return ((DanDate)pWert).toDateString();
		}
		if (pWert instanceof Boolean)
		{
			return ((Boolean)pWert).booleanValue() ? "ja" : "nein";
		}
		if (pWert instanceof Double || pWert instanceof Float)
		{
			// Trailing zeros are dropped and the point becomes a comma: 1.50 prints as 1,5 and
			// 100.0 as 100.
			return new BigDecimal(pWert.toString()).stripTrailingZeros().toPlainString().replace('.', ',');
		}
		return pWert.toString();
	}
}
