package dan.database.metaData;

/**
 * Eindeutiger Schluessel einer Tabelle. Ohne Namen vergibt die Tabelle beim Hinzufuegen
 * den Namen ALIAS_UK&lt;n&gt;.
 */
public class UniqueKeyDescription extends IndexDescription
{
	public UniqueKeyDescription()
	{
		super(null);
	}

	public UniqueKeyDescription(String pName)
	{
		super(pName);
	}
}
