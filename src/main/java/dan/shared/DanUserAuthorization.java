package dan.shared;

/**
 * Ein Recht, das einem Benutzer erteilt sein kann (siehe {@link StatPflegeRechte}).
 */
public interface DanUserAuthorization
{
	String getBezeichnung();
}
