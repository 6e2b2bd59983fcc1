package dan.util.schnittstelle;

/**
 * Pflege-Teil des Hilfsprogramms ({@code DanProgram.Utility.setPflege}) beim Start einer Schnittstelle mit
 * Datenbank ({@link SchnittstelleUtil#startUtilityTouchPflege(Schnittstelle)}). Er kennzeichnet das Hilfsprogramm als
 * Pflegeprogramm; die Schnittstellen rufen an ihm nichts auf.
 */
final class SchnittstelleUtilPflegeMitDatenbank {
}
