package dan.stammdaten.businessObjects;

/**
 * Waehlt den Reporter fuer die Aenderungsmeldung: DanReport, ausser fuer den aktuellen Mandanten
 * ist der Systemparameter AENDERUNGSMELDUNG_ALTER_REPORTER gesetzt.
 */
public class AenderungsmeldungReporter
{
	public static final String SYSP_ALTER_REPORTER = "AENDERUNGSMELDUNG_ALTER_REPORTER";

	public boolean isDanReport() throws Exception
	{
		SystemParameter lParameter = SystemParameter.getParameterForCurrentMand(SYSP_ALTER_REPORTER);
		return lParameter == null || !Boolean.TRUE.equals(lParameter.getWertBoolean());
	}
}
