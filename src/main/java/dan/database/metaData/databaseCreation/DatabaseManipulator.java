package dan.database.metaData.databaseCreation;

import dan.application.Application;
import dan.controlling.DanFactory;
import dan.database.DDLHandler;
import dan.database.DanConnection;
import dan.database.QueryDefinition;
import dan.database.implementation.DatabaseFormatter;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.database.metaData.databaseCreation.dialogs.UpdateProgressDialog;
import dan.exceptionHandling.DanException;
import dan.shared.StatPflegeRechte;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.BusinessObjectUtil;
import dan.stammdaten.businessObjects.Mandant;
import dan.stammdaten.businessObjects.MandantMitarbeiterRecht;
import dan.stammdaten.businessObjects.Mitarbeiter;
import dan.stammdaten.businessObjects.Recht;
import dan.stammdaten.businessObjects.TransactionHandler;
import dan.util.Personentyp;
import dan.util.logging.DanLogger;

import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.apache.logging.log4j.Logger;

/**
 * Basis der Programme, die die Datenbank nach den TableDescriptions der BusinessObjects anlegen und
 * ändern (DatabaseUpdate): Verbindung, DDL-Handler, Formatierer, Fortschrittsanzeige und die
 * Sammlung aller Tabellenbeschreibungen.
 */
public abstract class DatabaseManipulator
{
	/** Paket, unter dem alle BusinessObjects liegen */
	private static final String			BO_PAKET				= "dan/stammdaten/businessObjects";

	/** System-Property: das Update läuft unbeaufsichtigt (ohne Fortschrittsfenster und Lizenz-Export) */
	public static final String			PROPERTY_AUTOMATIC		= "automatic.update";

	private static volatile boolean		sUpdate;

	private static ArrayList<Class<? extends BusinessObject>>	sKlassen;

	protected DanConnection				iDanConnection;
	protected DDLHandler				ddlHandler;
	protected DatabaseFormatter			format;
	protected UpdateProgressDialog		updateProgressDialog;
	protected Logger					iLog					= DanLogger.getLogger();

	/**
	 * Führt die Änderungen aus.
	 */
	protected abstract void start() throws Exception;

	/**
	 * Neue Verbindung (noch nicht verbunden), Application ohne Oberfläche, DDL-Handler und Formatierer.
	 */
	protected void initializeInstanceVariables() throws Exception
	{
		sUpdate = true;
		iDanConnection = DanConnection.getDanConnection();
		Application.getInstance(iDanConnection);
		ddlHandler = DanFactory.getDDLHandler(iDanConnection);
		format = DanFactory.getDatabaseFormatter(iDanConnection);
	}

	/**
	 * Meldung in der Fortschrittsanzeige (und im Log).
	 */
	protected void print(String pText)
	{
		if (updateProgressDialog != null)
		{
			updateProgressDialog.setAktivitaet(pText);
		}
		else
		{
			iLog.info(pText);
		}
	}

	/**
	 * true, wenn das Update unbeaufsichtigt läuft (System-Property {@value #PROPERTY_AUTOMATIC}).
	 */
	public static boolean isAutomaticUpdate()
	{
		return Boolean.getBoolean(PROPERTY_AUTOMATIC);
	}

	/**
	 * true, wenn dieses Programm ein Datenbank-Update ist (seit initializeInstanceVariables).
	 */
	public static boolean isUpdate()
	{
		return sUpdate;
	}

	/**
	 * Die Beschreibungen aller Tabellen: je Tabelle die der Klasse, die sie als erste beschreibt (meist
	 * die direkte Unterklasse von BusinessObject).
	 */
	public static ArrayList getAllTableDescriptionsDirectSubclassBO() throws Exception
	{
		return getDescriptions(true, false);
	}

	/**
	 * Lädt die Tabellenbeschreibungen aller BusinessObjects, die eine eigene Beschreibung haben.
	 * @param pNurTabellen je Tabelle nur die Beschreibung der Klasse, die sie als erste beschreibt;
	 *        sonst auch die der abgeleiteten Klassen, die eine Tabelle teilen
	 * @param pNeuSuchen die Klassen neu suchen statt die zuletzt gefundenen zu nehmen
	 * @return ArrayList der TableDescriptions, nach Klassennamen sortiert
	 */
	public static ArrayList<TableDescription> getDescriptions(boolean pNurTabellen, boolean pNeuSuchen)
					throws Exception
	{
		ArrayList<TableDescription> lListe = new ArrayList<>();
		HashSet<String> lTabellen = new HashSet<>();
		for (Class<? extends BusinessObject> lKlasse : getBusinessObjectKlassen(pNeuSuchen))
		{
			if (pNurTabellen && !isTabellenWurzel(lKlasse))
			{
				continue;
			}
			TableDescription lTable = BusinessObject.getTableDescription(lKlasse);
			if (!pNurTabellen || lTabellen.add(lTable.getTableName()))
			{
				lListe.add(lTable);
			}
		}
		return lListe;
	}

	/**
	 * Alle BusinessObject-Klassen mit eigener Tabellenbeschreibung (statische Methode
	 * getTableDescription() oder getDatabaseTable(Class)), aus dem Klassenpfad gesucht.
	 */
	private static synchronized ArrayList<Class<? extends BusinessObject>> getBusinessObjectKlassen(boolean pNeuSuchen)
					throws Exception
	{
		if (sKlassen != null && !pNeuSuchen)
		{
			return sKlassen;
		}
		TreeSet<String> lNamen = new TreeSet<>();
		ClassLoader lLoader = DatabaseManipulator.class.getClassLoader();
		Enumeration<URL> lUrls = lLoader.getResources(BO_PAKET);
		while (lUrls.hasMoreElements())
		{
			URL lUrl = lUrls.nextElement();
			if ("file".equals(lUrl.getProtocol()))
			{
				sammleKlassen(new File(URLDecoder.decode(lUrl.getPath(), StandardCharsets.UTF_8)), BO_PAKET, lNamen);
			}
			else if ("jar".equals(lUrl.getProtocol()))
			{
				JarFile lJar = ((JarURLConnection)lUrl.openConnection()).getJarFile();
				for (Enumeration<JarEntry> lEntries = lJar.entries(); lEntries.hasMoreElements();)
				{
					String lName = lEntries.nextElement().getName();
					if (lName.startsWith(BO_PAKET + "/") && lName.endsWith(".class") && lName.indexOf('$') < 0)
					{
						lNamen.add(lName.substring(0, lName.length() - 6).replace('/', '.'));
					}
				}
			}
		}
		ArrayList<Class<? extends BusinessObject>> lKlassen = new ArrayList<>();
		for (String lName : lNamen)
		{
			try
			{
				Class<?> lKlasse = Class.forName(lName, false, lLoader);
				if (BusinessObject.class.isAssignableFrom(lKlasse) && lKlasse != BusinessObject.class
								&& hatTabellenbeschreibung(lKlasse))
				{
					lKlassen.add(lKlasse.asSubclass(BusinessObject.class));
				}
			}
			catch (LinkageError | ClassNotFoundException lEx)
			{
				// Ohne die Klasse fehlte ihre Tabelle in der Beschreibung, und das Update würde sie löschen.
				throw new DanException("Klasse " + lName + " nicht ladbar: " + lEx);
			}
		}
		sKlassen = lKlassen;
		return lKlassen;
	}

	private static void sammleKlassen(File pVerzeichnis, String pPfad, TreeSet<String> pNamen)
	{
		File[] lDateien = pVerzeichnis.listFiles();
		if (lDateien == null)
		{
			return;
		}
		for (File lDatei : lDateien)
		{
			String lName = lDatei.getName();
			if (lDatei.isDirectory())
			{
				sammleKlassen(lDatei, pPfad + "/" + lName, pNamen);
			}
			else if (lName.endsWith(".class") && lName.indexOf('$') < 0)
			{
				pNamen.add((pPfad + "/" + lName.substring(0, lName.length() - 6)).replace('/', '.'));
			}
		}
	}

	/**
	 * Keine Oberklasse (unterhalb von BusinessObject) beschreibt eine Tabelle.
	 */
	private static boolean isTabellenWurzel(Class<?> pKlasse)
	{
		for (Class<?> lKlasse = pKlasse.getSuperclass(); lKlasse != BusinessObject.class; lKlasse = lKlasse.getSuperclass())
		{
			if (hatTabellenbeschreibung(lKlasse))
			{
				return false;
			}
		}
		return true;
	}

	private static boolean hatTabellenbeschreibung(Class<?> pKlasse)
	{
		for (Method lMethod : pKlasse.getDeclaredMethods())
		{
			if (Modifier.isStatic(lMethod.getModifiers()) && TableDescription.class.equals(lMethod.getReturnType())
							&& (("getTableDescription".equals(lMethod.getName()) && lMethod.getParameterCount() == 0)
											|| ("getDatabaseTable".equals(lMethod.getName()) && lMethod.getParameterCount() == 1)))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Legt den Administrator (Handzeichen ADMIN, Kennwort zunächst gleich dem Handzeichen) an, wenn es
	 * ihn nicht gibt, lässt ihn in jedem Mandanten zu und gibt ihm dort alle Rechte, die ihm noch fehlen.
	 */
	protected void insertGgfAdministrator() throws Exception
	{
		ArrayList<Mandant> lMandanten = BusinessObjectUtil.queryAll(Mandant.class);
		if (lMandanten.isEmpty())
		{
			return;
		}
		Mitarbeiter lAdmin = Mitarbeiter.getMitarbeiter(Mitarbeiter.HANDZEICHEN_ADMIN, iDanConnection);
		if (lAdmin == null)
		{
			print("  Administrator anlegen");
			lAdmin = new Mitarbeiter();
			lAdmin.setMandant(lMandanten.get(0));
			lAdmin.setPersonentyp(Personentyp.MITARBEITER);
			lAdmin.setNachname("Administrator");
			lAdmin.setValue(Mitarbeiter.PERS_HANDZEICHEN, Mitarbeiter.HANDZEICHEN_ADMIN);
			lAdmin.setKennwortHash(iDanConnection.buildPasswordHash(Mitarbeiter.HANDZEICHEN_ADMIN));
			lAdmin.setAktuell(Boolean.TRUE);
			setzeVorgabewerte(lAdmin);
			TransactionHandler.save(lAdmin);
		}
		ArrayList<Mandant> lErlaubt = MandantMitarbeiterRecht.queryErlaubteMandanten(lAdmin, iDanConnection);
		for (Mandant lMandant : lMandanten)
		{
			if (!lErlaubt.contains(lMandant))
			{
				print("  Administrator in " + lMandant + " zulassen");
				MandantMitarbeiterRecht lZulassung = new MandantMitarbeiterRecht();
				lZulassung.setMandant(lMandant);
				lZulassung.setValue(MandantMitarbeiterRecht.MAMI_PERSMITA_ID, lAdmin);
				lZulassung.setValue(MandantMitarbeiterRecht.MAMI_ERLAUBT_MAND_ID, lMandant);
				TransactionHandler.save(lZulassung);
			}
			HashSet<Long> lVorhanden = new HashSet<>();
			QueryDefinition lQuery = new QueryDefinition(Recht.class);
			lQuery.setWhereClause(format.formatWhereLong(Recht.RECH_MAND_ID, lMandant) + " AND "
							+ format.formatWhereLong(Recht.RECH_PERSMITA_ID, lAdmin));
			for (Object lObject : lQuery.executeQuery(iDanConnection))
			{
				lVorhanden.add(((Recht)lObject).getRechtNr());
			}
			ArrayList<Recht> lNeu = new ArrayList<>();
			for (StatPflegeRechte lStatRecht : StatPflegeRechte.values())
			{
				if (!lVorhanden.contains(lStatRecht.getNummer()))
				{
					Recht lRecht = new Recht();
					lRecht.setMandant(lMandant);
					lRecht.setValue(Recht.RECH_PERSMITA_ID, lAdmin);
					lRecht.setValue(Recht.RECH_RECHT_NR, lStatRecht.getNummer());
					lRecht.setValue(Recht.RECH_LESEN_KZ, Boolean.TRUE);
					lRecht.setValue(Recht.RECH_AENDERN_KZ, Boolean.TRUE);
					lNeu.add(lRecht);
				}
			}
			if (!lNeu.isEmpty())
			{
				print("  " + lNeu.size() + " Rechte für den Administrator in " + lMandant);
				TransactionHandler.save(lNeu);
			}
		}
	}

	/**
	 * Setzt in leeren NOT NULL-Spalten den Vorgabewert der Spalte.
	 */
	private static void setzeVorgabewerte(BusinessObject pBO)
	{
		for (ColumnDescription lColumn : BusinessObject.getTableDescription(pBO.getClass()).getAllColumns())
		{
			if (!lColumn.canBeNull() && lColumn.getDefaultValue() != null && pBO.getValue(lColumn.getName()) == null)
			{
				pBO.setValue(lColumn.getName(), lColumn.getDefaultValue());
			}
		}
	}
}
