package dan.project.medical;

import dan.shared.DanModuleRegister;

/**
 * Anbindung an COMDOXX (medizinische Schnittstelle).
 */
public class DanComdoxx
{
	/**
	 * Die Anbindung ist aktiv, wenn ihr Modul installiert ist.
	 */
	public static boolean isActive()
	{
		return DanModuleRegister.MODULE_COMDOXX.isInstalled();
	}
}
