package dan.stammdaten.businessObjects.telematik.kim;

import dan.database.DanPersistentEnum;

/**
 * Zustand eines KIM-Postfachs (Spalte STATE der TIKIMMAILBOX).
 */
public enum MailboxState implements DanPersistentEnum<MailboxState>
{
  /** Nichts zu tun */
  IDLE(0L),
  /** Das Postfach wird gerade abgeholt bzw. versendet */
  RUNNING(1L),
  /** Der letzte Abruf ist fehlgeschlagen (Meldung in STATEERRORMESSAGE) */
  ERROR(2L);

  private final Long iDatabaseTag;

  MailboxState(final Long pDatabaseTag)
  {
    iDatabaseTag = pDatabaseTag;
  }

  @Override
  public Long getDatabaseTag()
  {
    return iDatabaseTag;
  }
}
