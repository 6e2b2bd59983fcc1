package dan.database.metaData;

import java.util.LinkedHashSet;

/**
 * Sammelt die Pruefungen vor dem Abschluss fuer mehrere Objekte einer Sammeltransaktion.
 */
public class PreTransactionZustandCache
{
	private final LinkedHashSet<PreCommitValidator<?>> iValidatoren = new LinkedHashSet<>();

	public void add(PreCommitValidator<?> pValidator)
	{
		iValidatoren.add(pValidator);
	}

	public LinkedHashSet<PreCommitValidator<?>> getValidatoren()
	{
		return iValidatoren;
	}
}
