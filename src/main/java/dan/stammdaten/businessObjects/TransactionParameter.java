package dan.stammdaten.businessObjects;

import dan.database.DanConnection;
import dan.database.DanConnectionInterface;

import java.util.HashMap;

/**
 * Schalter fuer einen Speichervorgang (Schluessel -> Wert) und optional die zu verwendende
 * Verbindung.
 * @param <K> Schluessel (Text)
 * @param <V> Wert
 */
public class TransactionParameter<K, V> extends HashMap<K, V>
{
	private static final long serialVersionUID = 1L;

	private transient DanConnection iDanConnection;

	public TransactionParameter(int pInitialCapacity)
	{
		super(pInitialCapacity);
	}

	/** Parameter mit einem Eintrag */
	public static TransactionParameter getInstance(String pKey, Object pValue)
	{
		TransactionParameter<String, Object> lTransPara = new TransactionParameter<>(1);
		lTransPara.put(pKey, pValue);
		return lTransPara;
	}

	public DanConnectionInterface getDanConnection()
	{
		return iDanConnection;
	}

	public void setDanConnection(DanConnection pDanConnection)
	{
		iDanConnection = pDanConnection;
	}

	private static boolean isSet(TransactionParameter pTransPara, String pKey)
	{
		return pTransPara != null && pTransPara.containsKey(pKey);
	}

	/** Id und Mandant des Objekts werden beim Einfuegen uebernommen */
	public static boolean isKeepIdAndMandant(TransactionParameter pTransPara)
	{
		return isSet(pTransPara, "KEEP_ID_AND_MANDANT");
	}

	/** Benutzer (LAST_USER) des Objekts wird beim Einfuegen uebernommen */
	public static boolean isKeepLastUser(TransactionParameter pTransPara)
	{
		return isSet(pTransPara, "KEEP_LAST_USER");
	}

	/** Nur pruefen, nichts in die Datenbank schreiben */
	public static boolean isSuppressDBAction(TransactionParameter pTransPara)
	{
		return isSet(pTransPara, "SUPPRESS_DB_ACTION");
	}

	public static boolean isSkipUmzugVonKlient(TransactionParameter pTransPara)
	{
		return isSet(pTransPara, "SKIP_UMZUG_VON_KLIENT");
	}

	public static boolean isSkipKlientFibuChangeValidation(TransactionParameter pTransPara)
	{
		return isSet(pTransPara, "SKIP_KLIENT_FIBU_CHANGE_VALIDATION");
	}
}
