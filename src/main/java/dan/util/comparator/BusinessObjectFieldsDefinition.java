package dan.util.comparator;

/**
 * Eine Spalte, nach der Business Objects sortiert werden (aufsteigend).
 */
public class BusinessObjectFieldsDefinition
{
	private final String iColumnName;

	public BusinessObjectFieldsDefinition(String pColumnName)
	{
		iColumnName = pColumnName;
	}

	public String getColumnName()
	{
		return iColumnName;
	}

	/** @return der Spaltenname (so steht er in einer ORDER BY-Klausel) */
	@Override
	public String toString()
	{
		return iColumnName;
	}
}
