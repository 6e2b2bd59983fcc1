package dan.database.metaData.databaseCreation;

/**
 * Eine Spalte, wie sie im Katalog der Datenbank steht (Name, Tabelle, Datentyp, Länge,
 * Nachkommastellen, NULL-Fähigkeit, Sortierrichtung in einem Index).
 */
public class DBColumn
{
	/** Nachkommastellen, wenn die Datenbank keine liefert; derselbe Vorgabewert wie in ColumnDescription */
	public static final int	KEINE_NACHKOMMASTELLEN	= 0;

	/** Länge der Ids und Fremdschlüssel in den TableDescriptions; der Katalog führt ihren Typ BIGINT ohne Länge */
	public static final int	BIGINT_BREITE			= 15;

	private String			iName;
	private String			iTableName;
	private String			iDatentyp;
	private int				iFieldWidth;
	private int				iNumberOfDecimals		= KEINE_NACHKOMMASTELLEN;
	private boolean			iCanBeNull				= true;
	private boolean			iAscending				= true;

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

	/**
	 * Datentyp der Datenbank in Großbuchstaben (z.B. VARCHAR, NUMERIC, DATE, TIMESTAMP)
	 */
	public String getDatentyp()
	{
		return iDatentyp;
	}

	public void setDatentyp(String pDatentyp)
	{
		iDatentyp = pDatentyp;
	}

	/**
	 * Länge; bei Dezimalzahlen die Stellen vor dem Komma
	 */
	public int getFieldWidth()
	{
		return "INT8".equals(iDatentyp) && iFieldWidth < 0 ? BIGINT_BREITE : iFieldWidth;
	}

	public void setFieldWidth(int pFieldWidth)
	{
		iFieldWidth = pFieldWidth;
	}

	public int getNumberOfDecimals()
	{
		return iNumberOfDecimals;
	}

	public void setNumberOfDecimals(int pNumberOfDecimals)
	{
		iNumberOfDecimals = pNumberOfDecimals;
	}

	public boolean canBeNull()
	{
		return iCanBeNull;
	}

	public void setCanBeNull(boolean pCanBeNull)
	{
		iCanBeNull = pCanBeNull;
	}

	public boolean isAscending()
	{
		return iAscending;
	}

	public void setAscending(boolean pAscending)
	{
		iAscending = pAscending;
	}

	@Override
	public String toString()
	{
		return iTableName + "." + iName + " " + iDatentyp + "(" + iFieldWidth
						+ (iNumberOfDecimals != KEINE_NACHKOMMASTELLEN ? "," + iNumberOfDecimals : "") + ")";
	}
}
