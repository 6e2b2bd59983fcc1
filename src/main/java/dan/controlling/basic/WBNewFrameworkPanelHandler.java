package dan.controlling.basic;

import dan.framework.DanNewFrameworkReference;

/**
 * Verbindet ein Register einer Maske mit einem Panel des neuen Frameworks. Das neue Framework ist nicht
 * installiert: es gibt kein solches Panel.
 */
public class WBNewFrameworkPanelHandler
{
	/**
	 * Kennung eines Panels des neuen Frameworks.
	 */
	public static class WBNewFrameworkPanelHandlerInit
	{
		private final String iName;

		public WBNewFrameworkPanelHandlerInit(String pName)
		{
			iName = pName;
		}

		public String getName()
		{
			return iName;
		}

		@Override
		public String toString()
		{
			return iName;
		}
	}

	private final BasicController iController;
	private final WBNewFrameworkPanelHandlerInit iInit;

	public WBNewFrameworkPanelHandler(BasicController pController, WBNewFrameworkPanelHandlerInit pInit)
	{
		iController = pController;
		iInit = pInit;
	}

	public BasicController getController()
	{
		return iController;
	}

	public WBNewFrameworkPanelHandlerInit getInit()
	{
		return iInit;
	}

	/**
	 * @return ob das Panel im neuen Framework vorhanden ist (nur mit installiertem ambulanten Modul)
	 */
	public boolean isInstalled()
	{
		return DanNewFrameworkReference.getInstance().isModuleAmbulantInstalled();
	}
}
