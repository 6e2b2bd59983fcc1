package dan.util;

/**
 * Vergleich eines Filters in Auswertungen. {@link #getDatabaseTag()} liefert den SQL-Operator (mit Leerzeichen),
 * der zwischen Spalte und Wert steht. GLEICH_JA_JAVA wird nicht in SQL, sondern im Programm ausgewertet.
 */
public class FilterTyp
{
	public static final FilterTyp GLEICH = new FilterTyp("gleich", " = ");
	public static final FilterTyp GROESSER_GLEICH = new FilterTyp("größer oder gleich", " >= ");
	public static final FilterTyp KLEINER_GLEICH = new FilterTyp("kleiner oder gleich", " <= ");
	public static final FilterTyp GLEICH_NULL = new FilterTyp("leer", " IS NULL ");
	public static final FilterTyp UNGLEICH_NULL = new FilterTyp("nicht leer", " IS NOT NULL ");
	public static final FilterTyp GLEICH_JA = new FilterTyp("ja", " = ");
	public static final FilterTyp GLEICH_JA_JAVA = new FilterTyp("ja", " = ");

	private final String iBezeichnung;
	private final String iOperator;

	private FilterTyp(String pBezeichnung, String pOperator)
	{
		iBezeichnung = pBezeichnung;
		iOperator = pOperator;
	}

	/** @return der SQL-Operator */
	public String getDatabaseTag()
	{
		return iOperator;
	}

	@Override
	public String toString()
	{
		return iBezeichnung;
	}
}
