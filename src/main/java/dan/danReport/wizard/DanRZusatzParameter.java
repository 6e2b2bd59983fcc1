package dan.danReport.wizard;

/**
 * Zusätzliche Angaben, die der Aufrufer einer Auswertung an ihre Zusatzlogik weitergibt. Die Auswertungen dieses
 * Programms brauchen keine; der Aufruf übergibt ein leeres Objekt.
 */
public class DanRZusatzParameter
{
}
