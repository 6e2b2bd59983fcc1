/*
 * Shared base of the text-tagged type classes. It holds the concrete type class, a String tag and
 * a display text, and bases equality and hashing on class plus tag, so subclasses only need to
 * call the constructor.
 */
package dan.util;

import java.io.Serializable;

/**
 * Basis der Typklassen mit Text-Tag: Klasse, Tag und Anzeigetext. Gleich sind Objekte derselben Typklasse mit
 * demselben Tag; toString liefert den Anzeigetext.
 */
public class UtilStringTypAdapter implements UtilStringTyp, Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Compared by reference in equals, so the same tag text in two different type classes gives
	 * unequal objects.
	 */
	private final Class<?> iTypKlasse;
	private final String iDatabaseTag;
	private final String iDisplayText;

	public UtilStringTypAdapter(Class<?> pTypKlasse, String pDatabaseTag, String pDisplayText)
	{
		iTypKlasse = pTypKlasse;
		iDatabaseTag = pDatabaseTag;
		iDisplayText = pDisplayText;
	}

	@Override
	public String getDatabaseTag()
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
		// The display text plays no part: objects with the same class and tag are equal even if
		// their texts differ.
		return pObject instanceof UtilStringTypAdapter && ((UtilStringTypAdapter)pObject).iTypKlasse == iTypKlasse
				&& DanUtil.equals(((UtilStringTypAdapter)pObject).iDatabaseTag, iDatabaseTag);
	}

	@Override
	public int hashCode()
	{
		// Uses the tag's String hash, so tags differing only in case hash and compare differently;
		// a null tag contributes 0.
		return iTypKlasse.hashCode() * 31 + (iDatabaseTag == null ? 0 : iDatabaseTag.hashCode());
	}

	@Override
	public String toString()
	{
		return iDisplayText;
	}
}
