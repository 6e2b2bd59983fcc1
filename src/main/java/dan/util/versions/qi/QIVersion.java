package dan.util.versions.qi;

import java.util.ArrayList;

import dan.util.DanUtil;
import dan.util.UtilLongTypAdapter;

/**
 * Version der Schnittstelle für die Übermittlung der Qualitätsindikatoren. Version 0 bedeutet: keine Übermittlung.
 */
public class QIVersion extends UtilLongTypAdapter
{
	private static final long serialVersionUID = 1L;

	public static final QIVersion VERSION_0 = new QIVersion(0L, "keine Übermittlung");
	public static final QIVersion VERSION_1 = new QIVersion(1L, "Version 1");

	private static final Storage STORAGE = new Storage();

	private QIVersion(Long pDatabaseTag, String pDisplayText)
	{
		super(QIVersion.class, pDatabaseTag, pDisplayText);
	}

	public static Storage getStorage()
	{
		return STORAGE;
	}

	/** Zugriff auf die Versionen */
	public static class Storage
	{
		public QIVersion getVersion_0()
		{
			return VERSION_0;
		}

		/**
		 * @param pNurUebermittlung true: ohne Version 0 (nur Versionen mit Übermittlung)
		 * @return die Versionen für die Auswahl
		 */
		public ArrayList<QIVersion> createAllAdapterList(boolean pNurUebermittlung)
		{
			return pNurUebermittlung ? DanUtil.buildArrayList(VERSION_1) : DanUtil.buildArrayList(VERSION_0, VERSION_1);
		}
	}
}
