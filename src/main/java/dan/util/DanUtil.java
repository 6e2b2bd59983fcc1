package dan.util;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Array;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Allgemeine Hilfsmethoden (Leerprüfungen, null-sichere Vergleiche, Listen, Texte, Dateien).
 */
public final class DanUtil
{
	/** Zeichen, die in Dateinamen nicht erlaubt sind */
	private static final String FALSCHE_DATEINAMEN_ZEICHEN = "[\\\\/:*?\"<>|]";

	/** Straße und Hausnummer: die Hausnummer beginnt mit der letzten Ziffernfolge ("Hauptstr. 12a", "Weg 3 - 5") */
	private static final Pattern STRASSE_HAUSNUMMER = Pattern.compile("^(.*?)\\s*(\\d+\\s*[a-zA-Z]?(\\s*[-/]\\s*\\d+\\s*[a-zA-Z]?)?)\\s*$");

	private DanUtil()
	{
	}

	/**
	 * Ein Paar zweier Werte.
	 */
	public static class DanPair<I, II>
	{
		public I i;
		public II ii;

		public DanPair(I pI, II pII)
		{
			i = pI;
			ii = pII;
		}

		@Override
		public String toString()
		{
			return "(" + i + ", " + ii + ")";
		}
	}

	// ------------------------------------------------------------------ leer / gleich

	/**
	 * @return true für null, einen leeren oder nur aus Leerzeichen bestehenden Text, eine leere Collection, Map
	 *         oder ein leeres Array
	 */
	public static boolean isEmpty(Object pObject)
	{
		if (pObject == null)
		{
			return true;
		}
		if (pObject instanceof CharSequence)
		{
			return pObject.toString().trim().isEmpty();
		}
		if (pObject instanceof Collection)
		{
			return ((Collection<?>)pObject).isEmpty();
		}
		if (pObject instanceof Map)
		{
			return ((Map<?, ?>)pObject).isEmpty();
		}
		if (pObject.getClass().isArray())
		{
			return Array.getLength(pObject) == 0;
		}
		return false;
	}

	public static boolean isNotEmpty(Object pObject)
	{
		return !isEmpty(pObject);
	}

	/** null-sicherer Vergleich mit equals (null gleich null) */
	public static boolean equals(Object pObject1, Object pObject2)
	{
		return pObject1 == null ? pObject2 == null : pObject1.equals(pObject2);
	}

	/** @return true, wenn sich der Wert geändert hat (null-sicher) */
	public static boolean hasValueChanged(Object pAlt, Object pNeu)
	{
		return !equals(pAlt, pNeu);
	}

	/** @return true, wenn pKlasse gleich pOberklasse ist oder davon erbt bzw. sie implementiert */
	public static boolean isInstanceOf(Class<?> pKlasse, Class<?> pOberklasse)
	{
		return pKlasse != null && pOberklasse != null && pOberklasse.isAssignableFrom(pKlasse);
	}

	// ------------------------------------------------------------------ vergleichen

	/**
	 * Vergleicht zwei Texte; null steht vor jedem Text.
	 * @param pIgnoreCase true: Groß-/Kleinschreibung zählt nicht
	 */
	public static int compareString(String pString1, String pString2, boolean pIgnoreCase)
	{
		if (pString1 == null || pString2 == null)
		{
			return pString1 == pString2 ? 0 : pString1 == null ? -1 : 1;
		}
		return pIgnoreCase ? pString1.compareToIgnoreCase(pString2) : pString1.compareTo(pString2);
	}

	/**
	 * Vergleicht zwei Werte null-sicher.
	 * @param pNullAmEnde true: null ist größer als jeder Wert, false: kleiner
	 */
	public static <T extends Comparable<? super T>> int compareTo(T pWert1, T pWert2, boolean pNullAmEnde)
	{
		if (pWert1 == null || pWert2 == null)
		{
			if (pWert1 == pWert2)
			{
				return 0;
			}
			return (pWert1 == null) == pNullAmEnde ? 1 : -1;
		}
		return pWert1.compareTo(pWert2);
	}

	/** Comparator über einen Text des Objekts (siehe {@link #compareString(String, String, boolean)}) */
	public static <T> Comparator<T> comparingString(Function<? super T, String> pGetter, boolean pIgnoreCase)
	{
		return (pO1, pO2) -> compareString(pGetter.apply(pO1), pGetter.apply(pO2), pIgnoreCase);
	}

	/** Comparator über ein Datum des Objekts (siehe {@link #compareTo(Comparable, Comparable, boolean)}) */
	public static <T> Comparator<T> comparingDanDate(Function<? super T, DanDate> pGetter, boolean pNullAmEnde)
	{
		return (pO1, pO2) -> compareTo(pGetter.apply(pO1), pGetter.apply(pO2), pNullAmEnde);
	}

	// ------------------------------------------------------------------ Listen

	@SafeVarargs
	public static <T> ArrayList<T> buildArrayList(T... pElemente)
	{
		return new ArrayList<T>(Arrays.asList(pElemente));
	}

	public static <T> ArrayList<T> createArrayList(T[] pElemente)
	{
		return pElemente == null ? new ArrayList<T>() : new ArrayList<T>(Arrays.asList(pElemente));
	}

	// ------------------------------------------------------------------ Texte

	/** Verbindet die Texte der Elemente mit dem Trenner (null wird zu ""). */
	public static String append(String pTrenner, Collection<?> pElemente)
	{
		return append(pTrenner, pElemente, (Object pElement) -> pElement == null ? "" : pElement.toString());
	}

	/** Verbindet die mit pText erzeugten Texte der Elemente mit dem Trenner. */
	public static <T> String append(String pTrenner, Collection<T> pElemente, Function<? super T, String> pText)
	{
		StringBuilder lBuilder = new StringBuilder();
		if (pElemente != null)
		{
			boolean lErstes = true;
			for (T lElement : pElemente)
			{
				if (!lErstes)
				{
					lBuilder.append(pTrenner);
				}
				lErstes = false;
				lBuilder.append(pText.apply(lElement));
			}
		}
		return lBuilder.toString();
	}

	/** @return die durch den Trenner getrennten Teile (ohne Regex); null ergibt eine leere Liste */
	public static ArrayList<String> split(String pText, String pTrenner)
	{
		ArrayList<String> lListe = new ArrayList<String>();
		if (pText == null)
		{
			return lListe;
		}
		int lStart = 0;
		int lPos;
		while ((lPos = pText.indexOf(pTrenner, lStart)) >= 0)
		{
			lListe.add(pText.substring(lStart, lPos));
			lStart = lPos + pTrenner.length();
		}
		lListe.add(pText.substring(lStart));
		return lListe;
	}

	/** Ersetzt jedes Vorkommen von pAlt (kein Regex) durch pNeu (null wie ""). */
	public static String replaceAll(String pText, String pAlt, String pNeu)
	{
		if (pText == null)
		{
			return null;
		}
		return pText.replace(pAlt, pNeu == null ? "" : pNeu);
	}

	/** Füllt den Text links mit pZeichen auf die Länge pLaenge auf. */
	public static String fillWith(String pText, int pLaenge, String pZeichen)
	{
		StringBuilder lBuilder = new StringBuilder(pText == null ? "" : pText);
		while (lBuilder.length() < pLaenge)
		{
			lBuilder.insert(0, pZeichen);
		}
		return lBuilder.toString();
	}

	/** Ersetzt Zeichen, die in Dateinamen nicht erlaubt sind. */
	public static String replaceFalseFileNameCharactersWith(String pDateiname, String pErsatz)
	{
		return pDateiname == null ? null : pDateiname.replaceAll(FALSCHE_DATEINAMEN_ZEICHEN, Matcher.quoteReplacement(pErsatz));
	}

	/**
	 * Trennt "Hauptstraße 12a" in ("Hauptstraße", "12a"). Ohne erkennbare Hausnummer steht alles in der Straße.
	 */
	public static DanPair<String, String> splitToStrasseUndHausnummer(String pStrasse)
	{
		if (pStrasse == null)
		{
			return new DanPair<String, String>(null, null);
		}
		Matcher lMatcher = STRASSE_HAUSNUMMER.matcher(pStrasse.trim());
		if (lMatcher.matches() && lMatcher.group(1).length() > 0)
		{
			return new DanPair<String, String>(lMatcher.group(1), lMatcher.group(2));
		}
		return new DanPair<String, String>(pStrasse.trim(), "");
	}

	/** @return Klassenname ohne Paket */
	public static String getNameWithoutPath(Class<?> pKlasse)
	{
		return pKlasse == null ? null : pKlasse.getSimpleName();
	}

	// ------------------------------------------------------------------ Dateien, Ausnahmen

	/** Hängt einen Dateinamen an einen Pfad an. */
	public static String addFilenames(String pPfad, String pDateiname)
	{
		if (isEmpty(pPfad))
		{
			return pDateiname;
		}
		return new File(pPfad, pDateiname).getPath();
	}

	/** Schreibt die Zeilen als UTF-8-Textdatei (eine vorhandene Datei wird ersetzt). */
	public static void writeFile(String pDateiname, List<String> pZeilen) throws IOException
	{
		Files.write(new File(pDateiname).toPath(), pZeilen, StandardCharsets.UTF_8);
	}

	/** @return die innerste Ursache der Ausnahme (oder die Ausnahme selbst) */
	public static Throwable getExceptionCause(Throwable pThrowable)
	{
		Throwable lCause = pThrowable;
		while (lCause != null && lCause.getCause() != null && lCause.getCause() != lCause)
		{
			lCause = lCause.getCause();
		}
		return lCause;
	}

	/**
	 * Ruft eine Entwicklerfunktion auf. Die Entwicklerwerkzeuge gehören nicht zur Auslieferung; ohne sie
	 * gibt es kein Ergebnis (null).
	 */
	public static Object callDeveloperFunction(String pName, Class<?>[] pParameterTypen, Object[] pParameter)
	{
		return null;
	}
}
