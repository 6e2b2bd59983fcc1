package dan.util;

/**
 * Eine Währung, wie sie ein {@link Money}-Betrag trägt (die Währungen der Datenbank).
 */
public interface WaehrungInterface
{
	/** @return Kürzel bzw. Zeichen der Währung, z.B. "EUR" */
	String getKuerzel();
}
