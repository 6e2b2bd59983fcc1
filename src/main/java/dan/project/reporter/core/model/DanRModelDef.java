package dan.project.reporter.core.model;

/**
 * Beschreibung eines Berichtsmodells: seine Spalten. Ein Modell kann selbst Spalte eines anderen sein
 * (Untermodell).
 */
public interface DanRModelDef extends DanRColumnDef
{
	int getColumnCount();

	DanRColumnDef getColumnDef(int pIndex);

	void addColumnDef(DanRColumnDef pColumnDef);

	/**
	 * Index der Spalte mit dem Namen oder -1.
	 */
	default int getColumnIndex(String pName)
	{
		for (int i = 0; i < getColumnCount(); i++)
		{
			if (getColumnDef(i).getName().equals(pName))
			{
				return i;
			}
		}
		return -1;
	}
}
