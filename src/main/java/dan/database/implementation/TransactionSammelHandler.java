package dan.database.implementation;

import dan.database.DanConnection;
import dan.database.metaData.PreCommitValidator;
import dan.database.metaData.PreTransactionZustandCache;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.TransactionParameter;
import dan.stammdaten.businessObjects.transmandant.TableDescriptionTransmandant;

import java.util.ArrayList;

/**
 * Begleitet das Einfuegen vieler Objekte in einem Zug: laedt die Zustaende fuer die Pruefungen vor
 * dem Abschluss und kopiert mandantenuebergreifende Zeilen in die abhaengigen Mandanten.
 */
public class TransactionSammelHandler
{
	private final ArrayList<BusinessObject> iTransmandant = new ArrayList<>();
	private TransactionParameter iTransPara;
	private DanConnection iDanConnection;

	/**
	 * Nimmt das Objekt auf.
	 * @return der Transaktionsparameter (mit Verbindung), der fuer alle Objekte gilt
	 */
	public TransactionParameter addToTransaktionList(BusinessObject pBO, TransactionParameter pTransPara, PreTransactionZustandCache pCache, DanConnection pDanConnection) throws Exception
	{
		TransactionParameter lTransPara = pTransPara != null ? pTransPara : new TransactionParameter(1);
		if (lTransPara.getDanConnection() == null)
		{
			lTransPara.setDanConnection(pDanConnection);
		}
		Object lValidator = pBO.getMyTableDescription().getValidator();
		if (lValidator instanceof PreCommitValidator)
		{
			((PreCommitValidator)lValidator).loadPreTransaktionZustand(pDanConnection, pBO, DMLCommand.CMD.INSERT, lTransPara);
			pCache.add((PreCommitValidator<?>)lValidator);
		}
		if (pBO.getMyTableDescription() instanceof TableDescriptionTransmandant)
		{
			iTransmandant.add(pBO);
		}
		iTransPara = lTransPara;
		iDanConnection = pDanConnection;
		return lTransPara;
	}

	/** Kopiert die eingefuegten Zeilen mandantenuebergreifender Tabellen in die abhaengigen Mandanten. */
	public void copyToAbhaengigeMandanten() throws Exception
	{
		for (BusinessObject lBO : iTransmandant)
		{
			iDanConnection.getStammdatenInsert().copyToAbhaengigeMandanten(lBO, iTransPara);
		}
	}

	public void validatePreCommit(DanConnection pDanConnection, PreTransactionZustandCache pCache) throws Exception
	{
		for (PreCommitValidator<?> lValidator : pCache.getValidatoren())
		{
			lValidator.validatePreCommit(pDanConnection, DMLCommand.CMD.INSERT, iTransPara);
		}
	}
}
