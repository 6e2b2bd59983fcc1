package dan.shared;

/**
 * Speichergrenzen, ab denen lange Läufe den Garbage Collector anstoßen.
 */
public class DanProgramGarbageCollectHandler
{
	public enum TYPE
	{
		/** Abrechnungslauf */
		ABRECHNUNG(70);

		private final int iGrenzeProzent;

		TYPE(int pGrenzeProzent)
		{
			iGrenzeProzent = pGrenzeProzent;
		}

		/**
		 * Belegter Anteil des maximalen Speichers in Prozent, ab dem aufgeräumt wird.
		 */
		public int getGrenzeProzent()
		{
			return iGrenzeProzent;
		}
	}
}
