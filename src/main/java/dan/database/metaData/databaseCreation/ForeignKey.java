/*
 * Mutable holder for one foreign key read from the database catalog, filled through its setters
 * and rendered by toString for messages and logs.
 */
package dan.database.metaData.databaseCreation;

/**
 * Ein Fremdschlüssel, wie er im Katalog der Datenbank steht: Name, Tabelle mit der Spalte,
 * referenzierte Tabelle und ob beim Löschen kaskadiert wird.
 */
public class ForeignKey
{
	private String	iName;
	private String	iTableName;
	private String	iFkColumnName;
	private String	iRefTableName;
	/**
	 * Starts as FALSE, so a key whose delete rule is never set reads as not cascading; being a
	 * Boolean, the setter can still make it null.
	 */
	private Boolean	iOnDeleteCascade	= Boolean.FALSE;

	public String getName()
	{
		return iName;
	}

	public void setName(String pName)
	{
		iName = pName;
	}

	public String getTableName()
	{
		return iTableName;
	}

	public void setTableName(String pTableName)
	{
		iTableName = pTableName;
	}

	public String getFkColumnName()
	{
		return iFkColumnName;
	}

	public void setFkColumnName(String pFkColumnName)
	{
		iFkColumnName = pFkColumnName;
	}

	public String getRefTableName()
	{
		return iRefTableName;
	}

	public void setRefTableName(String pRefTableName)
	{
		iRefTableName = pRefTableName;
	}

	public Boolean getOnDeleteCascade()
	{
		return iOnDeleteCascade;
	}

	public void setOnDeleteCascade(Boolean pOnDeleteCascade)
	{
		iOnDeleteCascade = pOnDeleteCascade;
	}

	@Override
	public String toString()
	{
		// Example: key FK_A on table T, column C, referencing R prints "FK_A: T.C -> R"; the
		// cascade flag is not shown, and unset fields print as null.
		return iName + ": " + iTableName + "." + iFkColumnName + " -> " + iRefTableName;
	}
}
