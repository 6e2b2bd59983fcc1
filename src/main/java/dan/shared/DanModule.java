package dan.shared;

import dan.util.logging.DanLogger;

import java.util.LinkedHashMap;

/**
 * Ein Modul eines anderen Programms (VSoft, AmAbr, IdA, Rip, Enp, ...), das in dieses Programm eingebunden sein
 * kann. Die bekannten Module stehen in {@link DanModuleRegister}. In dieser Installation ist keines installiert:
 * {@link #isInstalled()} ist false und {@link #start(String, Object...)} findet keinen Einstieg.
 */
public class DanModule
{
	private static final ModuleHandler sHandler = new ModuleHandler();

	private final String iName;

	protected DanModule(String pName)
	{
		iName = pName;
		sHandler.register(this);
	}

	public static ModuleHandler getHandler()
	{
		return sHandler;
	}

	public String getName()
	{
		return iName;
	}

	/**
	 * Ein Modul ist installiert, wenn seine Implementierung zum Programm gehört; hier gehört keine dazu.
	 */
	public boolean isInstalled()
	{
		return false;
	}

	/**
	 * Ein Modul darf benutzt werden, wenn es installiert ist.
	 */
	public boolean isAllowed()
	{
		return isInstalled();
	}

	/**
	 * Startet den Einstieg pEntryPoint des Moduls.
	 */
	public Object start(String pEntryPoint, Object... pArgs) throws DanCanNotFindEntryPoint
	{
		throw new DanCanNotFindEntryPoint(iName, pEntryPoint);
	}

	@Override
	public String toString()
	{
		return iName;
	}

	/**
	 * Der Einstieg eines Moduls wurde nicht gefunden (z.B. weil das Modul nicht installiert ist).
	 */
	public static class DanCanNotFindEntryPoint extends Exception
	{
		private static final long serialVersionUID = 1L;

		public DanCanNotFindEntryPoint(String pModul, String pEntryPoint)
		{
			super("Einstieg \"" + pEntryPoint + "\" im Modul " + pModul + " nicht gefunden: das Modul ist nicht installiert.");
		}
	}

	/**
	 * Verwaltung der Module.
	 */
	public static class ModuleHandler
	{
		private final LinkedHashMap<String, DanModule> iModule = new LinkedHashMap<String, DanModule>();

		synchronized void register(DanModule pModule)
		{
			iModule.put(pModule.getName(), pModule);
		}

		/**
		 * Lädt das Register der bekannten Module.
		 */
		public void initialize()
		{
			DanLogger.getLogger().debug("Module: " + DanModuleRegister.getModule());
		}

		/**
		 * Liefert das Modul mit dem Namen; ein unbekanntes Modul ist nicht installiert.
		 */
		public DanModule find(String pName)
		{
			initialize();
			synchronized (this)
			{
				DanModule lModule = iModule.get(pName);
				return lModule != null ? lModule : new DanModule(pName);
			}
		}

		synchronized java.util.ArrayList<DanModule> getAll()
		{
			return new java.util.ArrayList<DanModule>(iModule.values());
		}

		/**
		 * Aktualisiert die Stammdaten der installierten Module für den Mandanten der übergebenen Handler.
		 */
		public void aktualisiereStammdatenDefault(boolean pNurNeue, Object pMandantHandler, Object pResourceHandler)
		{
			for (DanModule lModule : getAll())
			{
				if (lModule.isInstalled())
				{
					DanLogger.getLogger().info("    Stammdaten des Moduls " + lModule);
				}
			}
		}
	}
}
