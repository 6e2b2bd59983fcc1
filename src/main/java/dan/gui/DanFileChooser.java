/*
 * The file chooser type of the application; it adds nothing to JFileChooser.
 */
package dan.gui;

import javax.swing.JFileChooser;

/**
 * Dateiauswahl der Anwendung.
 */
public class DanFileChooser extends JFileChooser
{
	private static final long serialVersionUID = 1L;
}
