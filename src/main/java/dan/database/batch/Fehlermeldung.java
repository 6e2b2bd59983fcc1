/*
 * Immutable message of a billing run, holding its kind, message number, text and affected
 * resident. toString prints "Fehler" only for FEHLER and "Hinweis" for any other kind, so message
 * 58 of kind FEHLER reads "Fehler 58: ...".
 */
package dan.database.batch;

import dan.stammdaten.businessObjects.Bewohner;

/**
 * Eine Meldung eines Abrechnungslaufs (Fehler oder Hinweis) mit Nummer, Text und betroffenem Bewohner.
 */
public class Fehlermeldung
{
	public static final int FEHLER = 1;
	public static final int HINWEIS = 2;

	private final int iTyp;
	private final int iNummer;
	private final String iText;
	private final Bewohner iBewohner;

	public Fehlermeldung(int pTyp, int pNummer, String pText, Bewohner pBewohner)
	{
		iTyp = pTyp;
		iNummer = pNummer;
		iText = pText;
		iBewohner = pBewohner;
	}

	public int getTyp()
	{
		return iTyp;
	}

	public int getNummer()
	{
		return iNummer;
	}

	public String getText()
	{
		return iText;
	}

	public Bewohner getBewohner()
	{
		return iBewohner;
	}

	@Override
	public String toString()
	{
		return (iTyp == FEHLER ? "Fehler " : "Hinweis ") + iNummer + ": " + iText;
	}
}
