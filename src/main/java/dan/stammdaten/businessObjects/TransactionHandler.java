package dan.stammdaten.businessObjects;

import dan.application.Application;
import dan.database.DanConnection;
import dan.gui.progressbar.DanProgressRunner;
import dan.util.DanDate;

import java.util.ArrayList;

/**
 * Speichert in einer Datenbanktransaktion auf der Verbindung der Anwendung (oder der des
 * Transaktionsparameters). Laeuft schon eine Transaktion, wird sie mitbenutzt.
 */
public class TransactionHandler
{
	private TransactionHandler()
	{
	}

	/** Fuehrt die Transaktion aus und liefert das Ergebnis von pTransaction.save(). */
	public static Object save(Transaction pTransaction) throws Exception
	{
		return Application.getInstance().getDanConnection().saveTransaction(pTransaction);
	}

	public static void save(BusinessObject pBusinessObject) throws Exception
	{
		save(pBusinessObject, null);
	}

	public static void save(BusinessObject pBusinessObject, TransactionParameter pTransPara) throws Exception
	{
		save(BusinessObject.getDanConnection(pTransPara), pBusinessObject, pTransPara);
	}

	static void save(DanConnection pDanConnection, BusinessObject pBusinessObject, TransactionParameter pTransPara) throws Exception
	{
		ArrayList<BusinessObject> lListe = new ArrayList<>();
		lListe.add(pBusinessObject);
		ArrayList<TransactionParameter> lTransParas = new ArrayList<>();
		lTransParas.add(pTransPara);
		saveListe(pDanConnection, lListe, lTransParas);
	}

	/** Speichert alle Objekte in einer Transaktion. */
	public static void save(ArrayList<? extends BusinessObject> pListe) throws Exception
	{
		saveListe(Application.getInstance().getDanConnection(), pListe, null);
	}

	/**
	 * Speichert alle Objekte in einer Transaktion, jedes mit seinem Parameter.
	 * @param pProgressRunner Fortschrittsanzeige des Aufrufers
	 * @param pWithValidation false: die Pruefungen laufen schon beim Aufrufer (hier werden sie trotzdem
	 *        beim Einfuegen und Aendern ausgefuehrt)
	 */
	public static void saveBOListe(ArrayList<BusinessObject> pListe, ArrayList<TransactionParameter> pTransParas, DanProgressRunner pProgressRunner, boolean pWithValidation) throws Exception
	{
		saveListe(Application.getInstance().getDanConnection(), pListe, pTransParas);
	}

	/**
	 * Speichert die Objekte; nach einem Fehler erhalten neu eingefuegte Objekte wieder ihren
	 * vorherigen Zustand (keine Id), geaenderte ihren vorherigen Zeitstempel und letzten Benutzer.
	 */
	private static void saveListe(DanConnection pDanConnection, ArrayList<? extends BusinessObject> pListe, ArrayList<TransactionParameter> pTransParas) throws Exception
	{
		pDanConnection.saveTransaction(new Transaction()
		{
			private final ArrayList<Runnable> iZuruecksetzen = new ArrayList<>();

			@Override
			public Object save() throws Exception
			{
				for (int i = 0; i < pListe.size(); i++)
				{
					BusinessObject lBO = pListe.get(i);
					TransactionParameter lTransPara = pTransParas == null ? null : pTransParas.get(i);
					if (lTransPara != null && lTransPara.getDanConnection() == null)
					{
						lTransPara.setDanConnection(pDanConnection);
					}
					if (lBO.getId() == null)
					{
						iZuruecksetzen.add(() -> lBO.setTransactionIdentification(null));
					}
					else
					{
						DanDate lTimestamp = lBO.getTimestamp();
						String lLastUser = lBO.getLastUser();
						iZuruecksetzen.add(() -> {
							lBO.setTimestamp(lTimestamp);
							lBO.setLastUser(lLastUser);
						});
					}
					lBO.saveInTransaction(lTransPara);
				}
				return null;
			}

			@Override
			public void rollback()
			{
				for (Runnable lZuruecksetzen : iZuruecksetzen)
				{
					lZuruecksetzen.run();
				}
			}
		});
	}
}
