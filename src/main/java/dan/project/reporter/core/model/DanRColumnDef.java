package dan.project.reporter.core.model;

/**
 * Spalte eines Berichtsmodells.
 */
public interface DanRColumnDef
{
	String getName();

	/**
	 * Breite der Spalte im Bericht (in Zeichen).
	 */
	void setMDSize(double pSize);
}
