package dan.util.versions.qi;

import dan.util.UtilLongTypAdapter;

/**
 * Feld des Erhebungsbogens der Qualitätsindikatoren, zu dem eine QI-Variable gehört (Tag = Feldnummer).
 */
public class QIFeldTyp extends UtilLongTypAdapter
{
	private static final long serialVersionUID = 1L;

	public QIFeldTyp(Long pDatabaseTag)
	{
		super(QIFeldTyp.class, pDatabaseTag, "Feld " + pDatabaseTag);
	}
}
