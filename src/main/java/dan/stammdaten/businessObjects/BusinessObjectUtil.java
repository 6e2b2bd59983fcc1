package dan.stammdaten.businessObjects;

import dan.application.Application;
import dan.database.DanConnection;
import dan.database.QueryDefinition;
import dan.database.implementation.DatabaseFormatter;
import dan.database.implementation.StammdatenInsert;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.Function;

/**
 * Hilfen rund um Geschaeftsobjekte: Formatierer und Einfuege-Handler der Anwendung, Lesen per Id,
 * Gruppieren.
 */
public class BusinessObjectUtil
{
	private static volatile DatabaseFormatter sFormat;
	/** die Bewohnerliste muss vollstaendig neu gelesen werden */
	private static volatile boolean sCompleteBewohnerRefresh;

	private BusinessObjectUtil()
	{
	}

	/** Formatierer der Verbindung der Anwendung */
	public static DatabaseFormatter getFormat()
	{
		DatabaseFormatter lFormat = sFormat;
		return lFormat != null ? lFormat : Application.getInstance().getDanConnection().getDatabaseFormatter();
	}

	/** Setzt den Formatierer auf den der (neuen) Verbindung der Anwendung. */
	public static void resetDatabaseFormatter(DanConnection pDanConnection)
	{
		sFormat = pDanConnection == null ? null : pDanConnection.getDatabaseFormatter();
	}

	public static StammdatenInsert getInsertHandler() throws Exception
	{
		return getInsertHandler(Application.getInstance().getDanConnection());
	}

	public static StammdatenInsert getInsertHandler(DanConnection pDanConnection) throws Exception
	{
		return pDanConnection.getStammdatenInsert();
	}

	/** Das vollstaendig gelesene Objekt oder null, wenn es die Id nicht gibt. */
	public static <T extends BusinessObject> T getBusinessObject(Long pId, Class<T> pKlasse) throws Exception
	{
		return getBusinessObject(pId, pKlasse, Application.getInstance().getDanConnection());
	}

	public static <T extends BusinessObject> T getBusinessObject(Long pId, Class<T> pKlasse, DanConnection pDanConnection) throws Exception
	{
		if (pId == null)
		{
			return null;
		}
		QueryDefinition lQuery = new QueryDefinition(pKlasse);
		String lAlias = lQuery.getTableDescription().getAlias();
		lQuery.setWhereClause(pDanConnection.getDatabaseFormatter().formatWhereLong(lAlias + "_ID", pId, lAlias));
		ArrayList lListe = lQuery.executeQuery(pDanConnection);
		return lListe.isEmpty() ? null : pKlasse.cast(lListe.get(0));
	}

	/** Alle Zeilen der Tabelle (aller Mandanten) */
	public static <T extends BusinessObject> ArrayList<T> queryAll(Class<T> pKlasse) throws Exception
	{
		QueryDefinition lQuery = new QueryDefinition(pKlasse);
		lQuery.setNeedsAWhereClause(false);
		return lQuery.executeQuery();
	}

	/** Objekte nach Id (doppelte Ids zaehlen einmal) */
	public static <T extends BusinessObject> HashMap<Long, T> createIdMap(List<T> pListe)
	{
		HashMap<Long, T> lMap = new HashMap<>();
		for (T lBO : pListe)
		{
			lMap.put(lBO.getId(), lBO);
		}
		return lMap;
	}

	/** Objekte gruppiert nach dem Schluessel, den pKey liefert (Reihenfolge bleibt erhalten) */
	public static <K, T> HashMap<K, ArrayList<T>> createGroupingMap(List<T> pListe, Function<T, K> pKey)
	{
		HashMap<K, ArrayList<T>> lMap = new HashMap<>();
		for (T lElement : pListe)
		{
			lMap.computeIfAbsent(pKey.apply(lElement), pK -> new ArrayList<>()).add(lElement);
		}
		return lMap;
	}

	/** Vermerkt, dass die Bewohnerliste vollstaendig neu gelesen werden muss. */
	public static void setCompleteBewohnerRefreshTrue()
	{
		sCompleteBewohnerRefresh = true;
	}
}
