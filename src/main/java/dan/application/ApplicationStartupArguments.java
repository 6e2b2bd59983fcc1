package dan.application;

/**
 * Die Argumente, mit denen ein Programm gestartet wurde. Argumente der Form <code>-Dname=wert</code> oder
 * <code>name=wert</code> werden als System-Property gespeichert (eine schon gesetzte System-Property behält ihren
 * Wert); Schalter wie <code>-nopause</code> wertet das Programm selbst aus.
 */
public class ApplicationStartupArguments {

	private ApplicationStartupArguments() {
	}

	/**
	 * Liest die Argumente ein und speichert sie.
	 */
	public static void readStartupArguments(String[] pArgs) {
		if (pArgs == null) {
			return;
		}
		for (String lArgument : pArgs) {
			final String lZuweisung = lArgument.startsWith("-D") ? lArgument.substring(2) : lArgument;
			final int lGleich = lZuweisung.indexOf('=');
			if (lGleich > 0 && !lZuweisung.startsWith("-")) {
				final String lName = lZuweisung.substring(0, lGleich);
				if (System.getProperty(lName) == null) {
					System.setProperty(lName, lZuweisung.substring(lGleich + 1));
				}
			}
		}
	}
}
