/*
 * Describes the table of KIM messages, each tied to one mailbox through KMSG_KMBX_ID, with sender,
 * subject, receive time and a deletion flag. getTableDescription indexes the mailbox column and
 * registers TiKimMessageRecipient as depending on this table through KMRP_KMSG_ID. The recipient
 * query joins this table to drop deleted messages and to sort by RECEIVED.
 */
package dan.stammdaten.businessObjects.telematik.kim;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.ColumnDescription.DanBoolBit;
import dan.database.metaData.ColumnDescription.DanNVarChar;
import dan.database.metaData.IndexDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.util.DanDate;

/**
 * Eine KIM-Nachricht eines Postfachs (Absender, Betreff, Eingang); die Benutzer, die sie lesen
 * sollen, stehen in TiKimMessageRecipient.
 */
public class TiKimMessage extends BusinessObject
{
  public static final String TIKIMMESSAGE = "TIKIMMESSAGE";

  public static final String KMSG_ID = "KMSG_ID";
  public static final String KMSG_KMBX_ID = "KMSG_KMBX_ID";
  public static final String KMSG_SEND = "SENDER";
  public static final String KMSG_SUBJ = "SUBJECT";
  public static final String KMSG_RCVD = "RECEIVED";
  public static final String KMSG_DELE = "ISDELETED";

  public TiKimMessage()
  {
  }

  public TiKimMessage(final Long id)
  {
    super(id);
  }

  public TiKimMessage(final TiKimMessage pMessage)
  {
    super(pMessage);
  }

  @Override
  public Object clone()
  {
    return new TiKimMessage(this);
  }

  public static TableDescription getTableDescription() throws Exception
  {
    TableDescription lTable = new TableDescription(TIKIMMESSAGE, (StatPflegeRechte) null, "kim", "onlyItem.kim.message");
    lTable.setAlias("KMSG");
    lTable.setInReportAnzeigen(false);
    lTable.setTiServiceTable(true);
    lTable.setCopyWithMandant(false);
    lTable.setCorrespondingClass(TiKimMessage.class);
    lTable.getColumn("KMSG_LAST_USER").setCanBeNull(true);
    lTable.getColumn("KMSG_TIMESTAMP").setCanBeNull(true);

    // Recipient rows reference a message by KMRP_KMSG_ID, so they are listed as dependents of this
    // table.
    lTable.addDependedTable(TiKimMessageRecipient.class, TiKimMessageRecipient.KMRP_KMSG_ID);

    // Single-column index on the mailbox reference, for queries that select messages by mailbox.
    IndexDescription lIndex = new IndexDescription("KMSG_KMBX_IND");
    lIndex.addColumnName(KMSG_KMBX_ID);
    lTable.addIndex(lIndex);

    // Typed with TiKimMailbox.class and length 15, so the column holds a reference to a mailbox
    // row rather than text.
    lTable.addColumn(new ColumnDescription(KMSG_KMBX_ID, lTable, false, 15, TiKimMailbox.class, true));
    lTable.addColumn(new ColumnDescription(KMSG_SEND, lTable, true, 255, DanNVarChar.class, true));
    // The subject allows up to 1024 characters, four times the 255 allowed for the sender.
    lTable.addColumn(new ColumnDescription(KMSG_SUBJ, lTable, true, 1024, DanNVarChar.class, true));
    ColumnDescription lColumnDescription = new ColumnDescription(KMSG_RCVD, lTable, true, DanDate.class, true);
    // RECEIVED is a DanDate column with setZeitSpeichern(true);
    // TiKimMessageRecipient.queryUnreadMessagesForUser sorts its result by this column.
    lColumnDescription.setZeitSpeichern(true);
    lTable.addColumn(lColumnDescription);
    lColumnDescription = new ColumnDescription(KMSG_DELE, lTable, false, DanBoolBit.class, true);
    lColumnDescription.setDefaultValue(DanBoolBit.FALSE);
    lTable.addColumn(lColumnDescription);
    return lTable;
  }

  public String getSubject()
  {
    return (String) getValue(KMSG_SUBJ);
  }

  @Override
  public String toString()
  {
    // Returns the subject, or an empty string when none is stored.
    String lSubject = getSubject();
    return lSubject != null ? lSubject : "";
  }
}
