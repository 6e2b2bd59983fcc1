package dan.gui.dantree;

/**
 * Speichert den Zustand eines Baums (z.B. die aufgeklappten Knoten) für den Benutzer.
 */
public interface DanTreeSavingLoading
{
	void saveTree(DanTreeReal pTree) throws Exception;
}
