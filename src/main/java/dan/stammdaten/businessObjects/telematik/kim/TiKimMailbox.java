/*
 * Maps the TIKIMMAILBOX table as a business object and offers static queries for mailboxes.
 * getTableDescription declares the configuration foreign key, a unique label, state columns with
 * STATE defaulting to IDLE, and a deletion flag defaulting to false, plus the owner and message
 * tables that depend on a mailbox. The query methods join the configuration so it is loaded with
 * each mailbox. Some of them then reload the mailbox through BusinessObjectUtil.getBusinessObject
 * and copy the joined configuration onto the reloaded object. queryMailBox pairs the current
 * user's owned mailboxes with call contexts that share their configuration.
 */
package dan.stammdaten.businessObjects.telematik.kim;

import dan.database.DanConnection;
import dan.database.QueryDefinition;
import dan.database.implementation.DatabaseFormatter;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.ColumnDescription.DanBoolBit;
import dan.database.metaData.ColumnDescription.DanNVarChar;
import dan.database.metaData.TableDescription;
import dan.database.metaData.UniqueKeyDescription;
import dan.exceptionHandling.DanValidationException;
import dan.shared.StatPflegeRechte;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.BusinessObjectUtil;
import dan.stammdaten.businessObjects.telematik.konnektor.TiAufrufKontext;
import dan.util.DanUtil;
import dan.util.comparator.BusinessObjectFieldsComparator;
import dan.util.comparator.BusinessObjectFieldsDefinition;

import java.util.ArrayList;
import java.util.Collections;
import java.util.stream.Collectors;

public class TiKimMailbox extends BusinessObject
{
  private static final String KMBX = "KMBX";

  public static final String KMBX_ID = "KMBX_ID";

  public static final String TIKIMMAILBOX = "TIKIMMAILBOX";

  // Foreign Keys
  public static final String KMBX_MAND_ID = "KMBX_MAND_ID";
  
  public static final String KMBX_KMCF_ID = "KMBX_KMCF_ID";

  /**
   * These constants keep KMBX_ names in Java but resolve to unprefixed column names, so where
   * clauses built from them use LABEL, STATE and so on.
   */
  public static final String KMBX_LABL = "LABEL";
  public static final String KMBX_STAT = "STATE";
  public static final String KMBX_STAD = "STATEADDITIONAL";
  public static final String KMBX_STER = "STATEERRORMESSAGE";
  
  /**
   * Read by isStorniert and filtered in queryKimMailBoxCurrentMandant and in the owner subquery of
   * queryMailBox.
   */
  public static final String KMBX_DELE = "ISDELETED";

  public TiKimMailbox()
  {
  }

  public TiKimMailbox(final Long id)
  {
    super(id);
  }

  /**
   * Copy constructor used by clone.
   */
  public TiKimMailbox(final TiKimMailbox pKimMailbox)
  {
    super(pKimMailbox);
  }

  @Override
  public Object clone()
  {
    return new TiKimMailbox(this);
  }

  public static TableDescription getTableDescription() throws Exception
  {
    TableDescription lTable = new TableDescription(TIKIMMAILBOX, (StatPflegeRechte) null, "kim", "onlyItem.kim.mailbox");
    lTable.setAlias("KMBX");
    lTable.setInReportAnzeigen(false);
    lTable.setTiServiceTable(true);
    lTable.setCopyWithMandant(false);
    lTable.setCorrespondingClass(TiKimMailbox.class);
    // Rows may leave the last-user and timestamp columns empty.
    lTable.getColumn("KMBX_LAST_USER").setCanBeNull(true);
    lTable.getColumn("KMBX_TIMESTAMP").setCanBeNull(true);
    
    // Registers the owner and message tables as referencing a mailbox through KMOW_KMBX_ID and
    // KMSG_KMBX_ID.
    lTable.addDependedTable(TiKimMailboxOwner.class, "KMOW_KMBX_ID");
    lTable.addDependedTable(TiKimMessage.class, "KMSG_KMBX_ID");

    // The unique key holds only LABEL, so a label may appear once in the table regardless of
    // mandant.
    UniqueKeyDescription lDescription = new UniqueKeyDescription();
    lDescription.addColumnName(KMBX_LABL);
    lTable.addUniqueKey(lDescription);

    lTable.addColumn(new ColumnDescription(
        KMBX_KMCF_ID, lTable, true, 15, TiKimMailboxConfiguration.class, true));
    lTable.addColumn(new ColumnDescription(
        KMBX_LABL, lTable, false, 255, DanNVarChar.class, true));
    ColumnDescription lColumnDescription = new ColumnDescription(
        KMBX_STAT, lTable, false, 2, MailboxState.class, true);
    // A new mailbox starts in MailboxState.IDLE.
    lColumnDescription.setDefaultValue(MailboxState.IDLE);
    lTable.addColumn(lColumnDescription);
    lTable.addColumn(new ColumnDescription(
        KMBX_STAD, lTable, true, 255, DanNVarChar.class, true));
    lTable.addColumn(new ColumnDescription(
        KMBX_STER, lTable, true, 1024, DanNVarChar.class, true));
    lColumnDescription  = new ColumnDescription(KMBX_DELE, lTable,
        false,  DanBoolBit.class, true);
    // A new mailbox starts as not deleted.
    lColumnDescription.setDefaultValue(DanBoolBit.FALSE);
    lTable.addColumn(lColumnDescription);
    
    return lTable;
  }

  /**
   * Never returns null. It throws DanValidationException both when no mailbox has the id and when
   * the mailbox has no configuration.
   */
  public static TiKimMailboxConfiguration queryKimMailBoxConfigurationByMailBoxId(final Long pMailBoxId) throws Exception
  {
    DatabaseFormatter lFormat = BusinessObjectUtil.getFormat();
    QueryDefinition lDefinition = new QueryDefinition(TiKimMailbox.class);
    QueryDefinition lConfigurationDefinition = new QueryDefinition(TiKimMailboxConfiguration.class);
    lDefinition.addJoinQuery(KMBX_KMCF_ID, lConfigurationDefinition);
    lDefinition.setWhereClause(lFormat.formatWhereLong(KMBX_ID, pMailBoxId));
    ArrayList<TiKimMailbox> lReturn = lDefinition.executeQuery();
    if (!DanUtil.isEmpty(lReturn))
    {
      TiKimMailbox lMailBox = lReturn.get(0);
      // Because of the join, KMBX_KMCF_ID holds the configuration object rather than a raw id,
      // which makes this cast possible.
      TiKimMailboxConfiguration lConf = (TiKimMailboxConfiguration) lMailBox.getValue(KMBX_KMCF_ID);
      if (lConf != null)
      {
        return lConf;
      }
    }
    throw new DanValidationException("Es wurde keine Konfiguration zu dieser Mailbox gefunden!");
  }

  /**
   * Returns the first mailbox using the given configuration id, or null if there is none. If
   * several mailboxes share a configuration, the query order decides which one is returned.
   */
  public static TiKimMailbox queryKimMailBoxByConfId(final Long pConfId) throws Exception
  {
    DatabaseFormatter lFormat = BusinessObjectUtil.getFormat();
    QueryDefinition lDefinition = new QueryDefinition(TiKimMailbox.class);
    QueryDefinition lConfigurationDefinition = new QueryDefinition(TiKimMailboxConfiguration.class);
    lDefinition.addJoinQuery(KMBX_KMCF_ID, lConfigurationDefinition);
    lDefinition.setWhereClause(lFormat.formatWhereLong(KMBX_KMCF_ID, pConfId));
    ArrayList<TiKimMailbox> lReturn = lDefinition.executeQuery();
    if (!DanUtil.isEmpty(lReturn))
    {
      return lReturn.get(0);
    }

    return null;
  }
  
  /**
   * The joined row supplies only its id and configuration. The returned object is fetched again by
   * id, and the joined configuration is copied onto it. Returns null when no row matches.
   */
  public static TiKimMailbox queryKimMailBox(final Long pId) throws Exception
  {
    DatabaseFormatter lFormat = BusinessObjectUtil.getFormat();
    QueryDefinition lDefinition = new QueryDefinition(TiKimMailbox.class);
    QueryDefinition lConfigurationDefinition = new QueryDefinition(TiKimMailboxConfiguration.class);
    lDefinition.addJoinQuery(KMBX_KMCF_ID, lConfigurationDefinition);
    lDefinition.setWhereClause(lFormat.formatWhereLong(KMBX_ID, pId));
    ArrayList<TiKimMailbox> lReturn = lDefinition.executeQuery();
    if (!DanUtil.isEmpty(lReturn))
    {
      TiKimMailbox lBroken = lReturn.get(0);
      TiKimMailbox lMailbox = (TiKimMailbox) BusinessObjectUtil.getBusinessObject(lBroken.getId(), TiKimMailbox.class);
      lMailbox.setValue(KMBX_KMCF_ID, lBroken.getValue(KMBX_KMCF_ID));
      return lMailbox;
    }

    return null;
  }

  /**
   * pStoniert selects one side of the deletion flag: true returns only deleted mailboxes of the
   * current mandant, false only non-deleted ones. Returns null rather than an empty list when
   * nothing matches.
   */
  public static ArrayList<TiKimMailbox> queryKimMailBoxCurrentMandant(final boolean pStoniert) throws Exception
  {
    DatabaseFormatter lFormat = BusinessObjectUtil.getFormat();
    QueryDefinition lMailboxDefinition = new QueryDefinition(TiKimMailbox.class);
    QueryDefinition lConfigurationDefinition = new QueryDefinition(TiKimMailboxConfiguration.class);
    String lWhere = lFormat.formatWhereCurrentMandant(TiKimMailbox.class) + " AND " + lFormat.
        formatWhereDanBoolBit(KMBX_DELE, pStoniert ? DanBoolBit.TRUE : DanBoolBit.FALSE);
    lMailboxDefinition.setWhereClause(lWhere);
    lMailboxDefinition.addJoinQuery(KMBX_KMCF_ID, lConfigurationDefinition);
    ArrayList<TiKimMailbox> lBrokenList = lMailboxDefinition.executeQuery();
    if (!DanUtil.isEmpty(lBrokenList))
    {
      // Sorting happens before the reload loop, and the loop preserves order, so the returned list
      // is in label order.
      sortMailList(lBrokenList);
      ArrayList<TiKimMailbox> lReturn = new ArrayList<>();
      for (TiKimMailbox lBroken : lBrokenList)
      {
        TiKimMailbox lMailbox = (TiKimMailbox) BusinessObjectUtil.
            getBusinessObject(lBroken.getId(), TiKimMailbox.class);
        lMailbox.setValue(KMBX_KMCF_ID, lBroken.getValue(KMBX_KMCF_ID));
        lReturn.add(lMailbox);
      }
      return lReturn;
    }

    return null;
  }

  /**
   * Never returns null; a missing label becomes the empty string.
   */
  public String getLabel()
  {
    if (getValue(KMBX_LABL) != null)
    {
      return (String) getValue(KMBX_LABL);
    }
    return "";
  }

  public TiKimMailboxConfiguration getMailBoxConf()
  {
    return (TiKimMailboxConfiguration) getValue(KMBX_KMCF_ID);
  }

  @Override
  public String toString()
  {
    String lValue = (String) getValue(KMBX_LABL);
    return !DanUtil.isEmpty(lValue) ? lValue : "";
  }

  /**
   * Sorts the list in place using TiKimMailboxLabelComparator.
   */
  private static void sortMailList(final ArrayList<TiKimMailbox> pMailList)
  {
    BusinessObjectFieldsComparator lComparator = new BusinessObjectFieldsComparator();
    lComparator.addColumn(new BusinessObjectFieldsDefinition(KMBX_LABL));
    Collections.sort(pMailList, new TiKimMailboxLabelComparator());
  }

  /**
   * Loads the call contexts on the given connection and collects their distinct non-null
   * configurations. It then selects the mailboxes linked to the current user through a non-deleted
   * owner row, handing that configuration list with KMBX_KMCF_ID to executeQuery. Each mailbox is
   * wrapped in a KimMailBox together with a matching context.
   */
  public static ArrayList<KimMailBox> queryMailBox(final DanConnection pDanConnection) throws Exception
  {
    ArrayList<TiAufrufKontext> lAufrufKtxList = TiAufrufKontext.queryTiAufrufKontext(pDanConnection);
    // distinct relies on the equals of TiKimMailboxConfiguration to drop repeated configurations.
    ArrayList<TiKimMailboxConfiguration> lMailConfList = lAufrufKtxList.stream().map(p -> p.getMailBoxConf()).filter(c -> c != null).distinct().collect(Collectors.toCollection(ArrayList::new));
    DatabaseFormatter lFormat = pDanConnection.getDatabaseFormatter();
    QueryDefinition lMailboxDefinition = new QueryDefinition(TiKimMailbox.class);
    QueryDefinition lMailBoxConf = new QueryDefinition(TiKimMailboxConfiguration.class);
    lMailboxDefinition.setAlternativeAlias('B');
    // Subquery over TIKIMMAILBOXOWNER: a mailbox qualifies when one of its owner rows points to
    // the current user and is not flagged as deleted.
    lMailboxDefinition.setWhereClause(
        KMBX_ID + " IN " 
        +" ( " 
        + " SELECT " + TiKimMailboxOwner.KMOW_KMBX_ID + " FROM " + TiKimMailboxOwner.TIKIMMAILBOXOWNER 
        + " WHERE " + lFormat.formatWhereLong(TiKimMailboxOwner.KMOW_MITA_ID, pDanConnection.getCurrentUser().getId())
        + " AND " + lFormat.formatWhereDanBoolBit(TiKimMailboxOwner.KMOW_DELE, DanBoolBit.FALSE) 
        + " ) ");
    lMailboxDefinition.addJoinQuery(KMBX_KMCF_ID, lMailBoxConf);
    ArrayList<TiKimMailbox> lMailBoxList = lMailboxDefinition.executeQuery(pDanConnection, KMBX_KMCF_ID, lMailConfList);
    ArrayList<KimMailBox> lKimMailBoxList = new ArrayList<>(); 
    for (TiKimMailbox lMailbox : lMailBoxList)
    {
      // May be null when no call context shares the mailbox's configuration; KimMailBox then
      // receives null.
      TiAufrufKontext lFindAufKtx = findAufKtx(lMailbox, lAufrufKtxList);
      lKimMailBoxList.add(new KimMailBox(lFindAufKtx, lMailbox));
    }
    return lKimMailBoxList;
  }

  private static TiAufrufKontext findAufKtx(final TiKimMailbox pMailbox, final ArrayList<TiAufrufKontext> pAufrufKtxList)
  {
    // If several contexts share the configuration, findAny may return any of them.
    return  pAufrufKtxList.stream().filter(p->DanUtil.equals(p.getMailBoxConf(), pMailbox.getMailBoxConf())).findAny().orElse(null);
  }

  /**
   * A missing flag counts as not deleted; only a stored TRUE yields true.
   */
  public boolean isStorniert()
  {
    DanBoolBit lValue = (DanBoolBit)getValue(KMBX_DELE);
    return lValue != null && lValue.booleanValue();
  }
}
