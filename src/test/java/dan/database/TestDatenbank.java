package dan.database;

import dan.application.Application;
import dan.shared.DanProgram;
import dan.shared.DanProgramHandlerOldFramework;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.TransactionHandler;
import dan.util.DanDate;
import dan.util.Geschlecht;

import java.util.ArrayList;

/**
 * Verbindung der Tests zur Testdatenbank (database.url aus pom.xml; scripts/test.sh legt sie mit Seed und
 * DatabaseUpdate an): das Basisprogramm wie beim Start, angemeldet als ADMIN im ersten erlaubten Mandanten.
 */
public final class TestDatenbank
{
	private static DanConnection sConnection;

	private TestDatenbank()
	{
	}

	public static synchronized DanConnection verbinden() throws Exception
	{
		if (sConnection == null)
		{
			DanProgram.Basis.setUp("Test");
			new DanProgramHandlerOldFramework().installOldStyleFramework(DanProgram.Basis);
			DanProgram.Basis.activate();
			DanConnection lConnection = DanConnection.getDanConnection();
			Application.getInstance(lConnection);
			lConnection.connect("ADMIN", "ADMIN");
			lConnection.setCurrentMandant(lConnection.getCurrentUser().getErlaubteMandanten().get(0));
			sConnection = lConnection;
		}
		return sConnection;
	}

	/** Ein neuer, noch nicht gespeicherter Bewohner (Anna, weiblich, geboren am 7.3.1940). */
	public static Bewohner neuerBewohner(String pNachname) throws Exception
	{
		verbinden();
		Bewohner lBewohner = new Bewohner();
		lBewohner.setNachname(pNachname);
		lBewohner.setVorname("Anna");
		lBewohner.setGeburtsdatum(new DanDate(7, 3, 1940));
		lBewohner.setGeschlecht(Geschlecht.WEIBLICH);
		return lBewohner;
	}

	public static Bewohner bewohner(String pNachname) throws Exception
	{
		Bewohner lBewohner = neuerBewohner(pNachname);
		TransactionHandler.save(lBewohner);
		return lBewohner;
	}

	public static <T> ArrayList<T> laden(Class<T> pKlasse, String pWhere) throws Exception
	{
		QueryDefinition lQuery = new QueryDefinition(pKlasse);
		lQuery.setWhereClause(pWhere);
		return lQuery.executeQuery();
	}
}
