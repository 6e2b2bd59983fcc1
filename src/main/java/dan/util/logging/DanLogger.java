package dan.util.logging;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.ThreadContext;
import org.apache.logging.log4j.core.config.Configurator;

import dan.shared.DanProgram;

/**
 * Zugang zum Logging (log4j 2). Der Logger trägt den Namen der aufrufenden Klasse.
 */
public final class DanLogger
{
	/** Schlüssel im ThreadContext für das laufende Programm (für Layouts: %X{program}) */
	public static final String CONTEXT_PROGRAMM = "program";

	private static final StackWalker sStackWalker = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE);

	private DanLogger()
	{
	}

	/** @return der Logger der aufrufenden Klasse */
	public static Logger getLogger()
	{
		return LogManager.getLogger(sStackWalker.getCallerClass());
	}

	/**
	 * Liest die Logging-Konfiguration neu ein (z.B. nach einem Mandantenwechsel) und trägt das Programm in den
	 * ThreadContext ein.
	 */
	public static void reConfigure(DanProgram pProgram)
	{
		if (pProgram != null)
		{
			ThreadContext.put(CONTEXT_PROGRAMM, pProgram.toString());
		}
		Configurator.reconfigure();
	}
}
