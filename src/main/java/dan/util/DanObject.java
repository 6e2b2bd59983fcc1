package dan.util;

import java.awt.Window;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

import dan.controlling.basic.BasicController;

/**
 * Auswahl von Dateien durch den Anwender.
 */
public final class DanObject
{
	private DanObject()
	{
	}

	/**
	 * Lässt den Anwender ein Bild (JPG, PNG, GIF, BMP) wählen.
	 *
	 * @param pDatei die bisherige Datei (Startpunkt der Auswahl), kann null sein
	 * @return der Pfad der gewählten Datei oder die bisherige Datei, wenn abgebrochen wurde
	 */
	public static String getUserImageSelection(String pDatei, Window pOwner, BasicController pController)
	{
		JFileChooser lChooser = new JFileChooser();
		lChooser.setFileFilter(new FileNameExtensionFilter("Bilder", "jpg", "jpeg", "png", "gif", "bmp"));
		if (DanUtil.isNotEmpty(pDatei))
		{
			lChooser.setSelectedFile(new File(pDatei));
		}
		if (lChooser.showOpenDialog(pOwner) == JFileChooser.APPROVE_OPTION && lChooser.getSelectedFile() != null)
		{
			return lChooser.getSelectedFile().getPath();
		}
		return pDatei;
	}
}
