package dan.project.reporter.core.model;

/**
 * Daten eines Berichts: Zeilen mit den Werten der Spalten seiner {@link DanRModelDef}.
 */
public interface DanRModel
{
	DanRModelDef getModelDef();

	int getRowCount();

	Object getValueAt(int pRow, int pColumn);
}
