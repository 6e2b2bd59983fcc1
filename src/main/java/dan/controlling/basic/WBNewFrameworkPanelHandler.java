package dan.controlling.basic;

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
	}

	private final WBNewFrameworkPanelHandlerInit iInit;

	public WBNewFrameworkPanelHandler(BasicController pController, WBNewFrameworkPanelHandlerInit pInit)
	{
		iInit = pInit;
	}

	public WBNewFrameworkPanelHandlerInit getInit()
	{
		return iInit;
	}
}
