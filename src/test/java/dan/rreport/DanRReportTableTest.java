package dan.rreport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dan.danReport.model.DanRFlexibleColumnDef;
import dan.danReport.model.DanRFlexibleModel;
import dan.danReport.model.DanRFlexibleModelDef;
import dan.danReport.model.DanRModelSelectedColumns;
import dan.danReport.preview.WBRPreviewData;
import dan.danReport.print.builder.DanRReportDocumentClassicDefault;
import dan.danReport.util.allergienKostform.MDDanReporterReportHandler;
import dan.project.reporter.core.model.DanRModel;
import dan.project.reporter.core.model.implementation.DanRModelDefault;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Ein Bericht mit Filter- und Hauptmodell (Untermodell wie beim Leistungszuschlag) wird gedruckt: ohne Vorschau
 * schreibt die Druckausgabe die Tabellen in eine Datei.
 */
class DanRReportTableTest
{
	@TempDir
	Path iVerzeichnis;

	@Test
	void druckSchreibtFilterUndZeilen() throws Exception
	{
		System.setProperty("dan.druck.verzeichnis", iVerzeichnis.toString());
		DanRFlexibleColumnDef lName = new DanRFlexibleColumnDef("Name, Vorname", String.class);
		DanRFlexibleColumnDef lSprung = new DanRFlexibleColumnDef("nächster Stufensprung", String.class);
		DanRFlexibleModelDef lMainDef = new DanRFlexibleModelDef("MainModel");
		DanRFlexibleModelDef lListeDef = new DanRFlexibleModelDef("43c");
		lMainDef.addColumnDef(lListeDef);
		lListeDef.addColumnDef(lName);
		lListeDef.addColumnDef(lSprung);
		DanRFlexibleModel lListe = new DanRFlexibleModel(lListeDef);
		lListe.setValueAt("Muster, Anna", 0, lName);
		lListe.setValueAt("03.2024", 0, lSprung);
		lListe.setValueAt("Beispiel, Bernd", 1, lName);
		DanRModelDefault lMain = new DanRModelDefault(lMainDef);
		lMain.setValueAt(lListe, 0, lListeDef);

		DanRFlexibleModelDef lFilterDef = new DanRFlexibleModelDef("Filter");
		lFilterDef.addColumnDef(new DanRFlexibleColumnDef("Auswahl", String.class));
		lFilterDef.addColumnDef(new DanRFlexibleColumnDef("Wert", String.class));
		DanRFlexibleModel lFilter = new DanRFlexibleModel(lFilterDef);
		lFilter.setValueAt("Zeitraum", 0, 0);
		lFilter.setValueAt("01.01.2024 - 31.12.2024", 0, 1);
		lFilter.setValueAt("unbekannt", 0, -1);

		MDDanReporterReportHandler lHandler = new MDDanReporterReportHandler();
		lHandler.setData(lFilter, lMain, "Leistungszuschlag", "LZ", new HashMap<>(), null);
		ArrayList<DanRReportDocumentClassicDefault> lDokumente = new ArrayList<DanRReportDocumentClassicDefault>();
		lDokumente.add(lHandler.buildDocument());
		DanRReportTable lReport = new DanRReportTable(lDokumente, null);
		assertEquals(2, lReport.buildTabellen().size());

		File lDatei = lReport.print(new WBRPreviewData());
		String lText = new String(Files.readAllBytes(lDatei.toPath()), StandardCharsets.UTF_8);
		assertTrue(lText.contains("Zeitraum | 01.01.2024 - 31.12.2024"), lText);
		assertTrue(lText.contains("Muster, Anna    | 03.2024"), lText);
		assertTrue(lText.contains("Beispiel, Bernd"), lText);
	}

	@Test
	void spaltenNachExportnamen()
	{
		DanRFlexibleModelDef lDef = new DanRFlexibleModelDef("SERIENBRIEF", false);
		lDef.addColumnDef(new DanRFlexibleColumnDef("B", String.class));
		lDef.addColumnDef(new DanRFlexibleColumnDef("A", String.class));
		DanRFlexibleModel lModel = new DanRFlexibleModel(lDef);
		lModel.setValueAt("b", 0, "B");
		lModel.setValueAt("a", 0, "A");
		DanRModel lSortiert = DanRModelSelectedColumns.buildColumnSortedModelByExportName(lModel);
		assertEquals("A", lSortiert.getModelDef().getColumnDef(0).getName());
		assertEquals("a", lSortiert.getValueAt(0, 0));
		assertEquals("b", lSortiert.getValueAt(0, 1));
	}
}
