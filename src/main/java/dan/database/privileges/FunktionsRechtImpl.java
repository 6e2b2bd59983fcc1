/*
 * Immutable pair of an authorization and a flag for whether changes are allowed, both fixed by the
 * constructor and returned unchanged by the FunktionsRecht getters.
 */
package dan.database.privileges;

import dan.database.FunktionsRecht;
import dan.shared.DanUserAuthorization;

/**
 * Lese- bzw. Aenderungsrecht auf eine Programmfunktion (aus der Tabelle RECHTE).
 */
public class FunktionsRechtImpl implements FunktionsRecht
{
	private final DanUserAuthorization iRecht;
	private final boolean iManipulErlaubt;

	public FunktionsRechtImpl(DanUserAuthorization pRecht, boolean pManipulErlaubt)
	{
		iRecht = pRecht;
		iManipulErlaubt = pManipulErlaubt;
	}

	@Override
	public DanUserAuthorization getRecht()
	{
		return iRecht;
	}

	@Override
	public boolean isManipulErlaubt()
	{
		return iManipulErlaubt;
	}
}
