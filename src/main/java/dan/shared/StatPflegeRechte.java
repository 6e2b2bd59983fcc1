/*
 * Lists the user rights as enum constants, each with a fixed Long number and a display label. The
 * number is the key under which a right is stored, and findRecht turns a stored number back into a
 * constant by searching all values. getBezeichnung fulfils DanUserAuthorization, so the constants
 * can be passed wherever that interface is expected, for example as the right of an address mask.
 */
package dan.shared;

/**
 * Die Rechte des Programms. Jedes Recht hat eine feste Nummer, unter der es in der Datenbank gespeichert wird
 * (siehe {@link #getNummer()} und {@link #findRecht(Long)}).
 */
public enum StatPflegeRechte implements DanUserAuthorization
{
	/**
	 * The numbers run from 1 to 61 in declaration order without gaps or duplicates; a new right
	 * takes the next free number, 62, and existing numbers must not change or stored rights would
	 * map to the wrong constant.
	 */
	TAB_BEWOHNER_PERS_DATEN(1L, "Bewohner: Persönliche Daten"),
	TAB_BEWOHNER_NICHT_AKTUELLE_ANSEHEN(2L, "Bewohner: Nicht aktuelle ansehen"),
	TAB_BEWOHNER_ABWESENHEITEN(3L, "Bewohner: Abwesenheiten"),
	TAB_BEWOHNER_AERZTE(4L, "Bewohner: Ärzte"),
	TAB_BEWOHNER_ANGEHOERIGE(5L, "Bewohner: Angehörige"),
	TAB_BEWOHNER_ANTRAGSMANAGEMENT(6L, "Bewohner: Antragsmanagement"),
	TAB_BEWOHNER_BETREUER(7L, "Bewohner: Betreuer"),
	TAB_BEWOHNER_BUDGETS(8L, "Bewohner: Budgets"),
	TAB_BEWOHNER_DOKUMENTE_FRISTEN(9L, "Bewohner: Dokumente und Fristen"),
	TAB_BEWOHNER_EIGENTUM_LEIHSTELLUNG(10L, "Bewohner: Eigentum und Leihstellung"),
	TAB_BEWOHNER_KRANKENKASSEN(11L, "Bewohner: Krankenkassen"),
	TAB_BEWOHNER_LEISTUNGEN(12L, "Bewohner: Leistungen"),
	TAB_BEWOHNER_LEISTUNGEN_PLANUNG_INTENSIVPFLEGE(13L, "Bewohner: Leistungsplanung Intensivpflege"),
	TAB_BEWOHNER_LEISTUNGSNACHWEIS(14L, "Bewohner: Leistungsnachweis"),
	TAB_BEWOHNER_PFLEGEKASSEN(15L, "Bewohner: Pflegekassen"),
	TAB_BEWOHNER_RENTENSTELLEN(16L, "Bewohner: Rentenstellen"),
	TAB_BEWOHNER_SONSTIGE_ADRESSE(17L, "Bewohner: Sonstige Adressen"),
	TAB_BEWOHNER_SOZIALAEMTER(18L, "Bewohner: Sozialämter"),
	TAB_BEWOHNER_TOUREN(19L, "Bewohner: Touren"),
	TAB_BEWERBER_PERS_DATEN(20L, "Bewerber: Persönliche Daten"),
	TAB_BEWERBER_NICHT_AKTUELLE_ANSEHEN(21L, "Bewerber: Nicht aktuelle ansehen"),
	TAB_BEWERBER_ANTRAGSMANAGEMENT(22L, "Bewerber: Antragsmanagement"),
	TAB_ADRESSEN_ANGEHOERIGE(23L, "Adressen: Angehörige"),
	TAB_ADRESSEN_APOTHEKEN(24L, "Adressen: Apotheken"),
	TAB_ADRESSEN_ARZT(25L, "Adressen: Ärzte"),
	TAB_ADRESSEN_AUFENTHALTSORT(26L, "Adressen: Aufenthaltsorte"),
	TAB_ADRESSEN_BEARBEITER(27L, "Adressen: Bearbeiter"),
	TAB_ADRESSEN_BESTATTUNGSINSTITUT(28L, "Adressen: Bestattungsinstitute"),
	TAB_ADRESSEN_BESUCHSDIENST(29L, "Adressen: Besuchsdienste"),
	TAB_ADRESSEN_GEISTLICHE(30L, "Adressen: Geistliche"),
	TAB_ADRESSEN_GERICHT(31L, "Adressen: Gerichte"),
	TAB_ADRESSEN_KRANKEN_PFLEGE_KASSE(32L, "Adressen: Kranken- und Pflegekassen"),
	TAB_ADRESSEN_PAPIERANNAHMESTELLE(33L, "Adressen: Papierannahmestellen"),
	TAB_ADRESSEN_SONSTIGE_ADRESSEN(34L, "Adressen: Sonstige Adressen"),
	TAB_ADRESSEN_SONSTIGE_RECHNUNGSEMPFAENGER(35L, "Adressen: Sonstige Rechnungsempfänger"),
	TAB_ADRESSEN_SOZIALAMT(36L, "Adressen: Sozialämter"),
	TAB_ADRESSEN_VERLEIHER(37L, "Adressen: Verleiher"),
	TAB_MITARBEITER_PERSOENLICHE_DATEN(38L, "Mitarbeiter: Persönliche Daten"),
	TAB_MANDANTEN_LEISTUNGSOPTIONEN(39L, "Mandanten: Leistungsoptionen"),
	TAB_MANDANTEN_ALLE_RECHNUNGSNR_ANPASSEN(40L, "Mandanten: Alle Rechnungsnummern anpassen"),
	TAB_AMABR_BUDGETS(41L, "Ambulante Abrechnung: Budgets"),
	TAB_AMABR_RECHNUNGEN(42L, "Ambulante Abrechnung: Rechnungen"),
	TAB_AUFGABENTEILUNG_ANGEHOERIGE(43L, "Aufgabenteilung Angehörige"),
	TAB_MSWORD_SERIENBRIEF(44L, "MS Word Serienbrief"),
	TAB_PFLEGEDOKUMENTATION_AERZTL_VERORDNUNGEN(45L, "Pflegedokumentation: Ärztliche Verordnungen"),
	TAB_KIM(46L, "KIM"),
	TAB_TELEAMTIK(47L, "Telematik"),
	TAB_VITALWERTE_ATEMFREQUENZ(48L, "Vitalwerte: Atemfrequenz"),
	TAB_VITALWERTE_BEWUSSTSEIN(49L, "Vitalwerte: Bewusstsein"),
	TAB_VITALWERTE_BLUTZUCKER(50L, "Vitalwerte: Blutzucker"),
	TAB_VITALWERTE_GEWICHT(51L, "Vitalwerte: Gewicht"),
	TAB_VITALWERTE_GROESSE(52L, "Vitalwerte: Größe"),
	TAB_VITALWERTE_PULS(53L, "Vitalwerte: Puls"),
	TAB_VITALWERTE_QUICKWERT(54L, "Vitalwerte: Quickwert"),
	TAB_VITALWERTE_RR(55L, "Vitalwerte: Blutdruck"),
	TAB_VITALWERTE_SAUERS_SAETTIG(56L, "Vitalwerte: Sauerstoffsättigung"),
	TAB_VITALWERTE_TEMPERATUR(57L, "Vitalwerte: Temperatur"),
	TAB_VITALWERTE_URIN(58L, "Vitalwerte: Urin"),
	EXEC_ABRECHNUNGSINFO(59L, "Abrechnungsinformationen ansehen"),
	EXEC_KONFLIKTE(60L, "Konflikte ermitteln"),
	EXEC_TULIPAN_FELDER(61L, "Tulipan-Felder anzeigen");

	/**
	 * A Long rather than a long, so findRecht can compare it directly with the boxed number passed
	 * in.
	 */
	private final Long iNummer;
	private final String iBezeichnung;

	/**
	 * The label is the text shown for the right; the number only identifies it.
	 */
	StatPflegeRechte(Long pNummer, String pBezeichnung)
	{
		iNummer = pNummer;
		iBezeichnung = pBezeichnung;
	}

	/**
	 * This is the value written to the database for the right.
	 */
	public Long getNummer()
	{
		return iNummer;
	}

	@Override
	public String getBezeichnung()
	{
		return iBezeichnung;
	}

	/**
	 * Liefert das Recht zur gespeicherten Nummer oder null, wenn es das Recht nicht (mehr) gibt.
	 */
	public static StatPflegeRechte findRecht(Long pNummer)
	{
		// A null number finds no right and returns null without searching.
		if (pNummer != null)
		{
			// Linear search over all 61 constants in declaration order; if two constants ever
			// shared a number, the first declared would win.
			for (StatPflegeRechte lRecht : values())
			{
				// Compares with equals, not ==, because boxed Longs above 127 are usually distinct
				// objects; for example findRecht(46L) matches TAB_KIM even though 46L and the
				// stored value may be different instances.
				if (lRecht.iNummer.equals(pNummer))
				{
					return lRecht;
				}
			}
		}
		// Also reached for a number that no constant carries, such as 0 or 62, so callers must
		// handle null.
		return null;
	}
}
