/*
 * Shared base of the number-tagged type classes. It holds the concrete type class, a Long tag and
 * a display text, and defines equality and hashing on class plus tag, so subclasses only need to
 * call the constructor.
 */
package dan.util;

import java.io.Serializable;

/**
 * Basis der Typklassen mit Zahlen-Tag: Klasse, Tag und Anzeigetext. Gleich sind Objekte derselben Typklasse mit
 * demselben Tag; toString liefert den Anzeigetext.
 */
public class UtilLongTypAdapter implements UtilLongTyp, Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Compared by reference in equals. Passing each subclass's own class keeps equal tags of
	 * different type classes apart; for example, Personentyp tag 1 is not equal to MassnahmeArt
	 * tag 1.
	 */
	private final Class<?> iTypKlasse;
	private final Long iDatabaseTag;
	private final String iDisplayText;

	public UtilLongTypAdapter(Class<?> pTypKlasse, Long pDatabaseTag, String pDisplayText)
	{
		iTypKlasse = pTypKlasse;
		iDatabaseTag = pDatabaseTag;
		iDisplayText = pDisplayText;
	}

	@Override
	public Long getDatabaseTag()
	{
		return iDatabaseTag;
	}

	public String getDisplayText()
	{
		return iDisplayText;
	}

	@Override
	public boolean equals(Object pObject)
	{
		// The display text plays no part, so two objects with the same class and tag are equal
		// even if their texts differ.
		return pObject instanceof UtilLongTypAdapter && ((UtilLongTypAdapter)pObject).iTypKlasse == iTypKlasse
				&& DanUtil.equals(((UtilLongTypAdapter)pObject).iDatabaseTag, iDatabaseTag);
	}

	@Override
	public int hashCode()
	{
		// Combines class and tag to agree with equals; a null tag contributes 0.
		return iTypKlasse.hashCode() * 31 + (iDatabaseTag == null ? 0 : iDatabaseTag.hashCode());
	}

	@Override
	public String toString()
	{
		return iDisplayText;
	}
}
