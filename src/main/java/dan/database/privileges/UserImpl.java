package dan.database.privileges;

import dan.database.DanConnection;
import dan.database.QueryDefinition;
import dan.database.User;
import dan.exceptionHandling.DanValidationException;
import dan.exceptionHandling.DanWrappedRunTimeException;
import dan.stammdaten.businessObjects.Mandant;
import dan.stammdaten.businessObjects.MandantMitarbeiterRecht;
import dan.stammdaten.businessObjects.Mitarbeiter;

import java.util.ArrayList;

/**
 * Angemeldeter Mitarbeiter einer Verbindung mit dem Kennwort der Anmeldung. Ohne Id ist es ein
 * technischer Benutzer (Eigentuemer der Datenbank), der alle Mandanten sieht.
 */
public class UserImpl extends Mitarbeiter implements User
{
	private DanConnection iDanConnection;
	private String iPassword;
	private ArrayList<Mandant> iErlaubteMandanten;

	/** Technischer Benutzer mit dem Handzeichen */
	public UserImpl(String pHandzeichen, DanConnection pDanConnection)
	{
		setValue(PERS_HANDZEICHEN, pHandzeichen);
		iDanConnection = pDanConnection;
	}

	private UserImpl(Mitarbeiter pMitarbeiter, DanConnection pDanConnection, String pPassword)
	{
		super(pMitarbeiter);
		iDanConnection = pDanConnection;
		iPassword = pPassword;
	}

	/**
	 * Meldet den Mitarbeiter an: das Kennwort muss zum gespeicherten Hash passen.
	 * @throws DanValidationException bei unbekanntem Handzeichen oder falschem Kennwort
	 */
	public static UserImpl login(DanConnection pDanConnection, String pHandzeichen, String pPassword) throws Exception
	{
		Mitarbeiter lMitarbeiter = Mitarbeiter.getMitarbeiter(pHandzeichen, pDanConnection);
		if (lMitarbeiter == null || !lMitarbeiter.isKennwortKorrekt(pPassword))
		{
			throw new DanValidationException("Anmeldung fehlgeschlagen: Handzeichen oder Kennwort ist falsch.");
		}
		return new UserImpl(lMitarbeiter, pDanConnection, pPassword);
	}

	/** Kennwort der Anmeldung */
	public String getPassword()
	{
		return iPassword;
	}

	/** Nach einer Kennwortaenderung: das Kennwort, das z.B. die Schluessel-Zuordnung ablegt */
	public void setPassword(String pPassword)
	{
		iPassword = pPassword;
	}

	@Override
	public Mandant getCurrentMandant()
	{
		return iDanConnection == null ? null : iDanConnection.getCurrentMandant();
	}

	@Override
	public ArrayList<Mandant> getErlaubteMandanten()
	{
		if (iErlaubteMandanten == null)
		{
			try
			{
				if (getId() == null)
				{
					QueryDefinition lQuery = new QueryDefinition(Mandant.class);
					lQuery.setNeedsAWhereClause(false);
					iErlaubteMandanten = lQuery.executeQuery(iDanConnection);
				}
				else
				{
					iErlaubteMandanten = MandantMitarbeiterRecht.queryErlaubteMandanten(this, iDanConnection);
				}
			}
			catch (Exception lEx)
			{
				throw new DanWrappedRunTimeException(lEx);
			}
		}
		return iErlaubteMandanten;
	}
}
