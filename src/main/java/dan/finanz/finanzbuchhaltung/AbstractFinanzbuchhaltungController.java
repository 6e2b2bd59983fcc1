package dan.finanz.finanzbuchhaltung;

import dan.controlling.basic.BasicController;
import dan.shared.DanProgram;

/**
 * Maske einer Übergabe an die Finanzbuchhaltung: die Liste des Modells sind die zu übergebenden Objekte; die
 * Art der Übergabe ({@link #getUebergabeTyp()}) wählt, was die Fibu-Schnittstelle übergibt. Texte aus dem
 * Bundle dan.resources.finanzbuchhaltung.
 */
public abstract class AbstractFinanzbuchhaltungController extends BasicController
{
	protected AbstractFinanzbuchhaltungController()
	{
		super(DanProgram.getActivatedProgram().getResourceHandler().getResource("dan.resources.finanzbuchhaltung"));
	}

	/** @return die Art der Übergabe (eine Konstante UEBERGABETYP_... der Fibu-Schnittstelle) */
	public abstract String getUebergabeTyp();

	@Override
	protected boolean isMitNavigation()
	{
		return false;
	}

	@Override
	protected boolean isModifyAllowedNewButton()
	{
		return false;
	}
}
