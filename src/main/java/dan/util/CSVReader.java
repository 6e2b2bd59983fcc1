/*
 * Reads delimiter-separated records one at a time through a reader with one character of pushback.
 * The reader parses one record ahead: hasNext fills the buffer on demand, and next returns the
 * buffer and clears it. An end flag set on exhausted input stops any further reads. Quoted fields
 * may contain the delimiter and line breaks.
 */
package dan.util;

import java.io.IOException;
import java.io.PushbackReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

/**
 * Liest CSV-Daten satzweise: Felder durch das Trennzeichen getrennt, Felder in Anführungszeichen dürfen Trennzeichen,
 * Zeilenumbrüche und verdoppelte Anführungszeichen enthalten. Sätze enden mit LF, CR oder CRLF.
 */
public class CSVReader
{
	private static final char QUOTE = '"';

	private final char iTrennzeichen;
	private final PushbackReader iReader;
	private List<String> iNaechsterSatz;
	private boolean iEnde;

	/**
	 * @param pKopfzeileUeberspringen true: die erste Zeile (Kopf) wird nicht geliefert
	 */
	public CSVReader(boolean pKopfzeileUeberspringen, char pTrennzeichen, Reader pReader) throws IOException
	{
		iTrennzeichen = pTrennzeichen;
		iReader = new PushbackReader(pReader, 1);
		if (pKopfzeileUeberspringen)
		{
			// The header is consumed in the constructor, so the first hasNext already sees the
			// second line.
			readSatz();
		}
	}

	public boolean hasNext() throws IOException
	{
		if (iNaechsterSatz == null && !iEnde)
		{
			iNaechsterSatz = readSatz();
		}
		return iNaechsterSatz != null;
	}

	/** @return die Felder des nächsten Satzes */
	public List<String> next() throws IOException
	{
		if (!hasNext())
		{
			throw new java.util.NoSuchElementException("Keine weiteren Sätze");
		}
		List<String> lSatz = iNaechsterSatz;
		iNaechsterSatz = null;
		return lSatz;
	}

	private List<String> readSatz() throws IOException
	{
		// Peeks at one character so that exhausted input yields null instead of a record with one
		// empty field.
		int lZeichen = iReader.read();
		if (lZeichen < 0)
		{
			iEnde = true;
			return null;
		}
		iReader.unread(lZeichen);
		List<String> lFelder = new ArrayList<String>();
		StringBuilder lFeld = new StringBuilder();
		boolean lInQuotes = false;
		while ((lZeichen = iReader.read()) >= 0)
		{
			char c = (char)lZeichen;
			if (lInQuotes)
			{
				if (c == QUOTE)
				{
					// Inside quotes, a doubled quote stays as one literal quote. Any other
					// following character closes the quotes and is pushed back to be handled
					// normally.
					int lFolgend = iReader.read();
					if (lFolgend == QUOTE)
					{
						lFeld.append(QUOTE);
					}
					else
					{
						lInQuotes = false;
						if (lFolgend >= 0)
						{
							iReader.unread(lFolgend);
						}
					}
				}
				else
				{
					lFeld.append(c);
				}
			}
			else if (c == QUOTE && lFeld.length() == 0)
			{
				// A quote opens quoting only at the start of a field; elsewhere it is kept
				// literally, so a"b stays a"b.
				lInQuotes = true;
			}
			else if (c == iTrennzeichen)
			{
				lFelder.add(lFeld.toString());
				lFeld.setLength(0);
			}
			else if (c == '\n' || c == '\r')
			{
				if (c == '\r')
				{
					// CR followed by LF counts as a single line break; any other following
					// character is pushed back for the next record.
					int lFolgend = iReader.read();
					if (lFolgend >= 0 && lFolgend != '\n')
					{
						iReader.unread(lFolgend);
					}
				}
				break;
			}
			else
			{
				lFeld.append(c);
			}
		}
		// The last field is always added, so a,b, gives three fields and an empty line gives one
		// empty field.
		lFelder.add(lFeld.toString());
		return lFelder;
	}
}
