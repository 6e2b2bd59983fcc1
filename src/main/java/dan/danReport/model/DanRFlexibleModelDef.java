package dan.danReport.model;

/**
 * Modellbeschreibung, deren Spalten der Aufrufer frei zusammenstellt.
 */
public class DanRFlexibleModelDef extends DanRModelDefImplementation
{
	public DanRFlexibleModelDef(String pName)
	{
		this(pName, true);
	}

	/**
	 * @param pTabelle true: als Tabelle drucken, false: als Formular
	 */
	public DanRFlexibleModelDef(String pName, boolean pTabelle)
	{
		super(pName, pName, pTabelle);
	}
}
