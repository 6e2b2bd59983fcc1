package dan.util.schnittstelle;

/**
 * Pflege-Teil des Hilfsprogramms ({@code DanProgram.Utility.setPflege}) beim Start ohne Datenbank und ohne
 * Schnittstelle ({@link SchnittstelleUtil#startUtilityTouchPflege(String)}). Er kennzeichnet das Hilfsprogramm als
 * Pflegeprogramm; niemand ruft an ihm etwas auf.
 */
final class SchnittstelleUtilPflegeOhneDatenbank {
}
