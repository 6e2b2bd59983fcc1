package dan.util;

/**
 * Modell einer Ampel-Schaltfläche (grün, gelb, rot); den Zustand hält die Schaltfläche.
 */
public class DanAmpelModel
{
}
