package dan.danReport.preview;

/**
 * Vorgaben für den Druck eines Berichts: mit Vorschau (Anzeige vor dem Drucken) oder direkt gedruckt.
 */
public class WBRPreviewData
{
	private boolean iMitPreview;

	public boolean isMitPreview()
	{
		return iMitPreview;
	}

	public void setMitPreview(boolean pMitPreview)
	{
		iMitPreview = pMitPreview;
	}
}
