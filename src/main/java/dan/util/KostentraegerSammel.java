/*
 * Fixed groups of payer kinds choose which payers a billing run covers. Each constant keeps a
 * label and an unmodifiable-size list of KostentraegerArt instances from their factories; contains
 * tests one kind against the group, and getDatabaseTagsAsArrayList turns the group into database
 * codes for a query. The constructor is private, so these eight groups are the only ones.
 */
package dan.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Auswahl der Kostenträgerarten, für die ein Rechnungslauf abrechnet.
 */
public class KostentraegerSammel
{
	/**
	 * All eight kinds; the groups below split them into smaller sets, for example
	 * ALLE_AUSSER_PFLEGEKASSE holds seven and PFLEGEKASSE the remaining one.
	 */
	public static final KostentraegerSammel ALLE = new KostentraegerSammel("Alle Kostenträger",
			KostentraegerArt.createKrankenkasseKostentraegerArt(), KostentraegerArt.createInkontinenzKostentraegerArt(),
			KostentraegerArt.createPflegekasseKostentraegerArt(), KostentraegerArt.createSozialhilfeKostentraegerArt(),
			KostentraegerArt.createSelbstzahlerKostentraegerArt(), KostentraegerArt.createSonstigePersonKostentraegerArt(),
			KostentraegerArt.createRentenstelleKostentraegerArt(), KostentraegerArt.createSonstigeKostentraegerArt());
	public static final KostentraegerSammel ALLE_AUSSER_PFLEGEKASSE = new KostentraegerSammel("Alle außer Pflegekasse",
			KostentraegerArt.createKrankenkasseKostentraegerArt(), KostentraegerArt.createInkontinenzKostentraegerArt(),
			KostentraegerArt.createSozialhilfeKostentraegerArt(), KostentraegerArt.createSelbstzahlerKostentraegerArt(),
			KostentraegerArt.createSonstigePersonKostentraegerArt(), KostentraegerArt.createRentenstelleKostentraegerArt(),
			KostentraegerArt.createSonstigeKostentraegerArt());
	/**
	 * Six kinds: everything except Krankenkasse and Inkontinenz, which KRANKENKASSE_INKONTINENZ
	 * holds as its own group.
	 */
	public static final KostentraegerSammel ALLE_AUSSER_KRANKENKASSE_INKO = new KostentraegerSammel(
			"Alle außer Krankenkasse/Inkontinenz", KostentraegerArt.createPflegekasseKostentraegerArt(),
			KostentraegerArt.createSozialhilfeKostentraegerArt(), KostentraegerArt.createSelbstzahlerKostentraegerArt(),
			KostentraegerArt.createSonstigePersonKostentraegerArt(), KostentraegerArt.createRentenstelleKostentraegerArt(),
			KostentraegerArt.createSonstigeKostentraegerArt());
	public static final KostentraegerSammel KRANKENKASSE_INKONTINENZ = new KostentraegerSammel("Krankenkasse/Inkontinenz",
			KostentraegerArt.createKrankenkasseKostentraegerArt(), KostentraegerArt.createInkontinenzKostentraegerArt());
	public static final KostentraegerSammel PFLEGEKASSE = new KostentraegerSammel("Pflegekasse",
			KostentraegerArt.createPflegekasseKostentraegerArt());
	public static final KostentraegerSammel SOZIALHILFE = new KostentraegerSammel("Sozialhilfeträger",
			KostentraegerArt.createSozialhilfeKostentraegerArt());
	public static final KostentraegerSammel SELBSTZAHLER_SONST_PERS = new KostentraegerSammel(
			"Selbstzahler/sonstige Personen", KostentraegerArt.createSelbstzahlerKostentraegerArt(),
			KostentraegerArt.createSonstigePersonKostentraegerArt());
	public static final KostentraegerSammel RENTENSTELLE_SONSTIGE = new KostentraegerSammel(
			"Rentenstelle/sonstige Kostenträger", KostentraegerArt.createRentenstelleKostentraegerArt(),
			KostentraegerArt.createSonstigeKostentraegerArt());

	private final String iBezeichnung;
	private final List<KostentraegerArt> iArten;

	private KostentraegerSammel(String pBezeichnung, KostentraegerArt... pArten)
	{
		iBezeichnung = pBezeichnung;
		// Arrays.asList keeps the varargs array as a fixed-size list, so adding or removing
		// throws, and the given order is kept.
		iArten = Arrays.asList(pArten);
	}

	public boolean contains(KostentraegerArt pArt)
	{
		// Matches by equals against the listed kinds; null gives false because no group contains a
		// null element.
		return iArten.contains(pArt);
	}

	/** @return die Datenbank-Kürzel der enthaltenen Kostenträgerarten (für IN-Bedingungen) */
	public ArrayList<String> getDatabaseTagsAsArrayList()
	{
		// A new list on each call, in the order the kinds were given, so a caller may change it
		// without touching the group; KRANKENKASSE_INKONTINENZ yields two codes, Krankenkasse
		// first.
		ArrayList<String> lTags = new ArrayList<String>();
		for (KostentraegerArt lArt : iArten)
		{
			lTags.add(lArt.getDatabaseTag());
		}
		return lTags;
	}

	@Override
	public String toString()
	{
		// Only the label, not the contained kinds.
		return iBezeichnung;
	}
}
