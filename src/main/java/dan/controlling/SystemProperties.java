package dan.controlling;

/**
 * Kennzeichnet Klassen, die die Einstellungen des Programms (Haupt-Einstellungsdatei, System-Properties) benutzen.
 */
public interface SystemProperties
{
}
