package dan.util.schnittstelle;

import dan.util.DanDate;

import java.io.OutputStream;

/**
 * Angaben für {@link SchnittstelleUtil#buildExcelExportContainer(SchnittstelleUtilExportContainerBuilder)}: die Namen
 * der System-Properties für Pfad, Dateiname, Datumsformat, Trenn- und Dezimalzeichen und die Vorgaben, wenn sie
 * fehlen. Mit einem Datenstrom wird in ihn geschrieben, sonst in die Datei &lt;pfad&gt;/&lt;dateiname&gt;_&lt;datum&gt;.csv.
 */
public class SchnittstelleUtilExportContainerBuilder {

	private final OutputStream iOut;
	private final String iFilenameDefault;
	private String iPathnameDefault;
	private DanDate iDate;

	public SchnittstelleUtilExportContainerBuilder(final String pFilenameDefault) {
		iOut = null;
		iFilenameDefault = pFilenameDefault;
	}

	public SchnittstelleUtilExportContainerBuilder(final OutputStream pOut) {
		iOut = pOut;
		iFilenameDefault = null;
	}

	public OutputStream getOut() {
		return iOut;
	}

	public String getFilenameDefault() {
		return iFilenameDefault;
	}

	public void setPathnameDefault(final String pPathnameDefault) {
		iPathnameDefault = pPathnameDefault;
	}

	public String getPathnameDefault() {
		return iPathnameDefault;
	}

	/**
	 * @param pDate Datum im Dateinamen; null: heute
	 */
	public void setDate(final DanDate pDate) {
		iDate = pDate;
	}

	public DanDate getDate() {
		return iDate;
	}

	// -------------------------------------------------------- Namen der System-Properties

	public String getPath() {
		return SchnittstelleUtil.fPATH;
	}

	public String getFilename() {
		return SchnittstelleUtil.fDATEINAME;
	}

	public String getDateFormat() {
		return SchnittstelleUtil.fDATUMFORMAT;
	}

	public String getDateFormatDefault() {
		return SchnittstelleUtil.fDATUMFORMAT_DEFAULT;
	}

	public String getTrenn() {
		return SchnittstelleUtil.fTRENNZEICHEN;
	}

	public String getDez() {
		return SchnittstelleUtil.fDEZIMAL;
	}
}
