package dan.rreport;

import dan.util.logging.DanLogger;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * STAND-IN for the report renderer and the printer (report preview and printing are not present on this machine).
 * <p>
 * The real renderer lays the report's tables out on pages and sends them to a printer or shows a print preview.
 * This stand-in gets the same tables (computed by the project's report models) and shows them in a window, one
 * table under the other; "Drucken" there, a print without preview, or a machine without display write them as
 * plain text to a file in the directory given by the system property "dan.druck.verzeichnis" (default: the temp
 * directory, sub-directory "dan-druck").
 */
public class DanRDruckausgabe
{
	private static final double PIXEL_JE_CM = 38.0;

	private DanRDruckausgabe()
	{
	}

	/**
	 * @return die geschriebene Datei, null bei einer Vorschau im Fenster
	 */
	public static File ausgeben(Window pOwner, String pTitel, List<DanRReportTable.Tabelle> pTabellen, boolean pMitPreview) throws IOException
	{
		if (pMitPreview && !GraphicsEnvironment.isHeadless())
		{
			zeigeVorschau(pOwner, pTitel, pTabellen);
			return null;
		}
		return schreibeDatei(pTitel, pTabellen);
	}

	private static void zeigeVorschau(Window pOwner, String pTitel, List<DanRReportTable.Tabelle> pTabellen)
	{
		JDialog lDialog = new JDialog(pOwner, "Vorschau: " + pTitel, Dialog.ModalityType.MODELESS);
		JPanel lInhalt = new JPanel();
		lInhalt.setLayout(new BoxLayout(lInhalt, BoxLayout.Y_AXIS));
		for (DanRReportTable.Tabelle lTabelle : pTabellen)
		{
			JTable lTable = new JTable(lTabelle.getZeilen().toArray(new Object[0][]), lTabelle.getSpalten());
			lTable.setDefaultEditor(Object.class, null);
			for (int i = 0; i < lTabelle.getBreiten().length; i++)
			{
				if (lTabelle.getBreiten()[i] != null)
				{
					lTable.getColumnModel().getColumn(i).setPreferredWidth((int)Math.round(lTabelle.getBreiten()[i].doubleValue() * PIXEL_JE_CM));
				}
			}
			JPanel lPanel = new JPanel(new BorderLayout());
			lPanel.setBorder(BorderFactory.createTitledBorder(lTabelle.getTitel()));
			lPanel.add(lTable.getTableHeader(), BorderLayout.NORTH);
			lPanel.add(lTable, BorderLayout.CENTER);
			lInhalt.add(lPanel);
		}
		lInhalt.add(Box.createVerticalGlue());
		JButton lDrucken = new JButton("Drucken");
		lDrucken.addActionListener(pEvent -> {
			try
			{
				File lDatei = schreibeDatei(pTitel, pTabellen);
				JOptionPane.showMessageDialog(lDialog, "Der Druck steht in " + lDatei.getAbsolutePath());
			}
			catch (IOException pEx)
			{
				JOptionPane.showMessageDialog(lDialog, pEx.getMessage(), "Drucken", JOptionPane.ERROR_MESSAGE);
			}
		});
		JButton lSchliessen = new JButton("Schließen");
		lSchliessen.addActionListener(pEvent -> lDialog.dispose());
		JPanel lKnoepfe = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		lKnoepfe.add(lDrucken);
		lKnoepfe.add(lSchliessen);
		lDialog.getContentPane().add(new JScrollPane(lInhalt), BorderLayout.CENTER);
		lDialog.getContentPane().add(lKnoepfe, BorderLayout.SOUTH);
		lDialog.setSize(900, 600);
		lDialog.setLocationRelativeTo(pOwner);
		lDialog.setVisible(true);
	}

	private static File schreibeDatei(String pTitel, List<DanRReportTable.Tabelle> pTabellen) throws IOException
	{
		File lVerzeichnis = new File(System.getProperty("dan.druck.verzeichnis", new File(System.getProperty("java.io.tmpdir"), "dan-druck").getPath()));
		lVerzeichnis.mkdirs();
		File lDatei = new File(lVerzeichnis, pTitel.replaceAll("[^A-Za-z0-9äöüÄÖÜß_-]+", "_") + "_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS").format(new Date()) + ".txt");
		List<String> lZeilen = new ArrayList<String>();
		lZeilen.add(pTitel);
		for (DanRReportTable.Tabelle lTabelle : pTabellen)
		{
			lZeilen.add("");
			lZeilen.add(lTabelle.getTitel());
			int[] lBreiten = new int[lTabelle.getSpalten().length];
			for (int i = 0; i < lBreiten.length; i++)
			{
				lBreiten[i] = lTabelle.getSpalten()[i].length();
				for (String[] lZeile : lTabelle.getZeilen())
				{
					lBreiten[i] = Math.max(lBreiten[i], lZeile[i].length());
				}
			}
			lZeilen.add(zeile(lTabelle.getSpalten(), lBreiten));
			for (String[] lZeile : lTabelle.getZeilen())
			{
				lZeilen.add(zeile(lZeile, lBreiten));
			}
		}
		Files.write(lDatei.toPath(), lZeilen, StandardCharsets.UTF_8);
		DanLogger.getLogger().info("Druck (Stellvertreter) geschrieben: " + lDatei.getAbsolutePath());
		return lDatei;
	}

	private static String zeile(String[] pWerte, int[] pBreiten)
	{
		StringBuilder lZeile = new StringBuilder();
		for (int i = 0; i < pWerte.length; i++)
		{
			if (i > 0)
			{
				lZeile.append(" | ");
			}
			lZeile.append(String.format("%-" + Math.max(1, pBreiten[i]) + "s", pWerte[i]));
		}
		return lZeile.toString().replaceAll("\\s+$", "");
	}
}
