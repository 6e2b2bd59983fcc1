/*
 * Links one KIM message to one mailbox owner and keeps a read flag for that delivery, and finds a
 * user's unread messages. The table description references TiKimMessage and TiKimMailboxOwner.
 * queryUnreadMessagesForUser queries these rows joined to their messages and limits the owners
 * through a subquery on the owner table, ordered by receive time. getMessage returns the message
 * referenced by a row.
 */
package dan.stammdaten.businessObjects.telematik.kim;

import dan.database.DanConnection;
import dan.database.QueryDefinition;
import dan.database.implementation.DatabaseFormatter;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.ColumnDescription.DanBoolBit;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.Mitarbeiter;

import java.util.ArrayList;

/**
 * Zustellung einer KIM-Nachricht an einen Postfach-Inhaber (Benutzer) mit Gelesen-Kennzeichen.
 */
public class TiKimMessageRecipient extends BusinessObject
{
  public static final String TIKIMMESSAGERECIPIENT = "TIKIMMESSAGERECIPIENT";

  public static final String KMRP_ID = "KMRP_ID";
  public static final String KMRP_KMSG_ID = "KMRP_KMSG_ID";
  public static final String KMRP_KMOW_ID = "KMRP_KMOW_ID";
  /**
   * ISREAD defaults to FALSE in getTableDescription, so a new delivery counts as unread until the
   * flag is set.
   */
  public static final String KMRP_READ = "ISREAD";

  public TiKimMessageRecipient()
  {
  }

  public TiKimMessageRecipient(final Long id)
  {
    super(id);
  }

  public TiKimMessageRecipient(final TiKimMessageRecipient pRecipient)
  {
    super(pRecipient);
  }

  @Override
  public Object clone()
  {
    return new TiKimMessageRecipient(this);
  }

  public static TableDescription getTableDescription() throws Exception
  {
    TableDescription lTable = new TableDescription(TIKIMMESSAGERECIPIENT, (StatPflegeRechte) null, "kim", "onlyItem.kim.messagerecipient");
    lTable.setAlias("KMRP");
    lTable.setInReportAnzeigen(false);
    lTable.setTiServiceTable(true);
    lTable.setCopyWithMandant(false);
    lTable.setCorrespondingClass(TiKimMessageRecipient.class);
    lTable.getColumn("KMRP_LAST_USER").setCanBeNull(true);
    lTable.getColumn("KMRP_TIMESTAMP").setCanBeNull(true);

    // KMRP_KMOW_ID points to an owner entry, not directly to a user, which is why the unread query
    // finds a user's rows through TiKimMailboxOwner.
    lTable.addColumn(new ColumnDescription(KMRP_KMSG_ID, lTable, false, 15, TiKimMessage.class, true));
    lTable.addColumn(new ColumnDescription(KMRP_KMOW_ID, lTable, false, 15, TiKimMailboxOwner.class, true));
    ColumnDescription lColumnDescription = new ColumnDescription(KMRP_READ, lTable, false, DanBoolBit.class, true);
    lColumnDescription.setDefaultValue(DanBoolBit.FALSE);
    lTable.addColumn(lColumnDescription);
    return lTable;
  }

  public TiKimMessage getMessage()
  {
    // The cast relies on the column being declared with TiKimMessage.class in getTableDescription.
    return (TiKimMessage) getValue(KMRP_KMSG_ID);
  }

  /**
   * Ungelesene, nicht geloeschte Nachrichten des aktuellen Mandanten, die dem Benutzer ueber eines
   * seiner (nicht geloeschten) Postfaecher zugestellt wurden, mit der Nachricht.
   */
  public static ArrayList<TiKimMessageRecipient> queryUnreadMessagesForUser(final DanConnection pDanConnection, final Mitarbeiter pMitarbeiter) throws Exception
  {
    // The formatter builds each condition in the syntax of this connection's database, so boolean,
    // id and Mandant comparisons are not written by hand.
    DatabaseFormatter lFormat = pDanConnection.getDatabaseFormatter();
    QueryDefinition lDefinition = new QueryDefinition(TiKimMessageRecipient.class);
    // Joining the message table makes KMSG_DELE and KMSG_RCVD available to the where and order
    // clauses.
    lDefinition.addJoinQuery(KMRP_KMSG_ID, new QueryDefinition(TiKimMessage.class));
    // Three conditions: the delivery is unread, the message is not deleted, and the owner id is
    // among the owner rows of pMitarbeiter that belong to the current Mandant and are not deleted.
    // A user without such owner rows gets an empty list.
    lDefinition.setWhereClause(lFormat.formatWhereDanBoolBit(KMRP_READ, DanBoolBit.FALSE)
        + " AND " + lFormat.formatWhereDanBoolBit(TiKimMessage.KMSG_DELE, DanBoolBit.FALSE)
        + " AND " + KMRP_KMOW_ID + " IN "
        + " ( "
        + " SELECT " + TiKimMailboxOwner.KMOW_ID + " FROM " + TiKimMailboxOwner.TIKIMMAILBOXOWNER
        + " WHERE " + lFormat.formatWhereLong(TiKimMailboxOwner.KMOW_MITA_ID, pMitarbeiter)
        + " AND " + lFormat.formatWhereCurrentMandant(TiKimMailboxOwner.class, pDanConnection)
        + " AND " + lFormat.formatWhereDanBoolBit(TiKimMailboxOwner.KMOW_DELE, DanBoolBit.FALSE)
        + " ) ");
    // ORDER BY without a direction sorts ascending, so the oldest received message comes first.
    lDefinition.setOrderByClause(" ORDER BY " + TiKimMessage.KMSG_RCVD);
    return lDefinition.executeQuery(pDanConnection);
  }
}
