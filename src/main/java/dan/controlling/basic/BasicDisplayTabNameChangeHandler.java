package dan.controlling.basic;

import dan.shared.DanUserAuthorization;

/**
 * Name einer Maske (Fenstertitel und Menüeintrag), ihre Hilfe-Id und das Recht, sie zu öffnen.
 */
public interface BasicDisplayTabNameChangeHandler
{
	String getName();

	String getHelpId();

	DanUserAuthorization getRecht();
}
