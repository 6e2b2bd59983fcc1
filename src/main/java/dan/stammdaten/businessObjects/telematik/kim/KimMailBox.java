package dan.stammdaten.businessObjects.telematik.kim;

import dan.stammdaten.businessObjects.telematik.konnektor.TiAufrufKontext;

/**
 * Ein KIM-Postfach des Benutzers zusammen mit dem Aufrufkontext des Konnektors, ueber den es
 * erreicht wird.
 */
public class KimMailBox
{
  private final TiAufrufKontext iAufrufKontext;
  private final TiKimMailbox iMailbox;

  public KimMailBox(final TiAufrufKontext pAufrufKontext, final TiKimMailbox pMailbox)
  {
    iAufrufKontext = pAufrufKontext;
    iMailbox = pMailbox;
  }

  public TiAufrufKontext getAufrufKontext()
  {
    return iAufrufKontext;
  }

  public TiKimMailbox getMailbox()
  {
    return iMailbox;
  }

  @Override
  public String toString()
  {
    return iMailbox.toString();
  }
}
