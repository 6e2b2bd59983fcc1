/*
 * An ArrayList of Fehlermeldung objects with no behaviour of its own.
 */
package dan.database.batch;

import java.util.ArrayList;

/**
 * Die Meldungen eines Abrechnungslaufs.
 */
public class FehlermeldungenListe extends ArrayList<Fehlermeldung>
{
	private static final long serialVersionUID = 1L;
}
