package de.danprodukte.amboff.database.types;

/**
 * Aufzaehlung des ambulanten Programmteils mit gespeichertem Zahlenwert.
 * @param <T> die Aufzaehlung selbst
 */
public interface DanPersistentEnum<T>
{
	Long getDatabaseTag();
}
