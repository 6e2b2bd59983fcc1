/*
 * Maps the TIKIMMAILBOXOWNER table, which links a mailbox to an employee and carries a deletion
 * flag, and offers static queries over these links. All three queries restrict the rows to the
 * given mailbox and the current mandant. queryMailboxOwner returns the link rows,
 * queryMailboxOwnerMitarbeiter extracts their joined employees, and getMailboxOwner looks for the
 * current user's non-deleted link. TiKimMailbox.queryMailBox builds its ownership subquery from
 * the column constants declared here.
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
import dan.stammdaten.businessObjects.BusinessObjectUtil;
import dan.stammdaten.businessObjects.Mitarbeiter;
import dan.util.DanUtil;

import java.util.ArrayList;

public class TiKimMailboxOwner extends BusinessObject
{
  private static final String KMOW = "KMOW";

  public static final String KMOW_ID = "KMOW_ID";

  public static final String TIKIMMAILBOXOWNER = "TIKIMMAILBOXOWNER";

  // Foreign Keys
  public static final String KMOW_KMBX_ID = "KMOW_KMBX_ID";
  public static final String KMOW_MITA_ID = "KMOW_MITA_ID";

  public static final String KMOW_MAND_ID = "KMOW_MAND_ID";
  
  /**
   * Resolves to the same unprefixed ISDELETED column name that TiKimMailbox uses.
   */
  public static final String KMOW_DELE = "ISDELETED";

  public TiKimMailboxOwner()
  {
  }

  public TiKimMailboxOwner(final Long id)
  {
    super(id);
  }

  public TiKimMailboxOwner(final TiKimMailboxOwner pKimMailboxAufrufKontext)
  {
    super(pKimMailboxAufrufKontext);
  }

  @Override
  public Object clone()
  {
    return new TiKimMailboxOwner(this);
  }
  
  /**
   * The cast expects KMOW_MITA_ID to hold a Mitarbeiter object, as the Mitarbeiter join in the
   * owner queries supplies.
   */
  public Mitarbeiter getMitarbeiter()
  {
    return (Mitarbeiter)getValue(KMOW_MITA_ID);
  }
  
  public static TableDescription getTableDescription() throws Exception
  {
    TableDescription lTable = new TableDescription(TIKIMMAILBOXOWNER, (StatPflegeRechte) null, "kim", "onlyItem.kim.mailboxowner");
    lTable.setAlias(KMOW);
    lTable.setInReportAnzeigen(false);
    lTable.setCopyWithMandant(false);
    lTable.setTiServiceTable(true);
    lTable.setCorrespondingClass(TiKimMailboxOwner.class);
    // Rows may leave the last-user and timestamp columns empty.
    lTable.getColumn("KMOW_LAST_USER").setCanBeNull(true);
    lTable.getColumn("KMOW_TIMESTAMP").setCanBeNull(true);
    
    // TiKimMessageRecipient rows reference an owner row through KMRP_KMOW_ID.
    lTable.addDependedTable(TiKimMessageRecipient.class, "KMRP_KMOW_ID");
    
    // The mailbox and employee foreign keys are declared the same way, each with length 15.
    lTable.addColumn(new ColumnDescription(KMOW_KMBX_ID, lTable, false, 15, TiKimMailbox.class, true));
    lTable.addColumn(new ColumnDescription(KMOW_MITA_ID, lTable, false, 15, Mitarbeiter.class, true));
    
    ColumnDescription lColumnDescription  = new ColumnDescription(KMOW_DELE, lTable,
        false,  DanBoolBit.class, true);
    // A new link starts as not deleted.
    lColumnDescription.setDefaultValue(DanBoolBit.FALSE);
    lTable.addColumn(lColumnDescription);
    
    return lTable;
  }

  
  /**
   * Never returns null; the list is empty when nothing matches. Links with no employee are
   * skipped. Employees are not de-duplicated, so one linked twice appears twice. With
   * pGeloeschteRausFiltern false, deleted links contribute as well.
   */
  public static ArrayList<Mitarbeiter> queryMailboxOwnerMitarbeiter(final TiKimMailbox pKimMailbox, final boolean pGeloeschteRausFiltern) throws Exception
  {
    ArrayList<TiKimMailboxOwner> lOwnerList = new ArrayList<>();
    ArrayList<Mitarbeiter> lReturn = new ArrayList<>(); 
    DatabaseFormatter lFormat = BusinessObjectUtil.getFormat();
    QueryDefinition lDefinition = new QueryDefinition(TiKimMailboxOwner.class);
    QueryDefinition lDefinitionMITA = new QueryDefinition(Mitarbeiter.class);
    // The join makes KMOW_MITA_ID hold Mitarbeiter objects, which the loop below reads.
    lDefinition.addJoinQuery(KMOW_MITA_ID, lDefinitionMITA);
    String lWhere = "";
    lWhere = lFormat.formatWhereLong(KMOW_KMBX_ID, pKimMailbox);
    lWhere += " AND " + lFormat.formatWhereCurrentMandant(TiKimMailboxOwner.class);
    // The deletion filter is optional; without it, deleted links are returned too.
    if (pGeloeschteRausFiltern)
    {
      lWhere += " AND " + lFormat.formatWhereDanBoolBit(KMOW_DELE, DanBoolBit.FALSE);
    }
    lDefinition.setWhereClause(lWhere);
    lOwnerList = lDefinition.executeQuery();
    if (!DanUtil.isEmpty(lOwnerList))
    {
      for (TiKimMailboxOwner lOwner : lOwnerList)
      {
        Mitarbeiter lMitarbeiter = (Mitarbeiter) lOwner.getValue(KMOW_MITA_ID);
        if (lMitarbeiter != null)
        {
          lReturn.add(lMitarbeiter);
        }
      }
    }

    return lReturn;
  }

  /**
   * Builds the same filter as queryMailboxOwnerMitarbeiter but returns the link rows themselves,
   * with their employees joined.
   */
  public static ArrayList<TiKimMailboxOwner> queryMailboxOwner(final TiKimMailbox pKimMailbox, final boolean pGeloeschteRausFiltern) throws Exception
  {
    DatabaseFormatter lFormat = BusinessObjectUtil.getFormat();
  
    QueryDefinition lDefinition = new QueryDefinition(TiKimMailboxOwner.class);
    QueryDefinition lMitaDef = new QueryDefinition(Mitarbeiter.class);
    lDefinition.addJoinQuery(KMOW_MITA_ID, lMitaDef); 
    String lWhere = "";
    lWhere = lFormat.formatWhereLong(KMOW_KMBX_ID, pKimMailbox);
    lWhere += " AND " + lFormat.formatWhereCurrentMandant(TiKimMailboxOwner.class);
    if (pGeloeschteRausFiltern)
    {
      lWhere += " AND " + lFormat.formatWhereDanBoolBit(KMOW_DELE, DanBoolBit.FALSE);
    }
    lDefinition.setWhereClause(lWhere);

    return lDefinition.executeQuery();
  }

  /**
   * Returns the first non-deleted link between the mailbox and the current user in the current
   * mandant, or null if there is none. This query has no Mitarbeiter join.
   */
  public static TiKimMailboxOwner getMailboxOwner(DanConnection pDanConnection, TiKimMailbox pKimMailbox) throws Exception
  {
    ArrayList<TiKimMailboxOwner> lOwnerList = new ArrayList<>();
    // Both the formatter and the current user come from the passed connection, not from
    // BusinessObjectUtil.
    DatabaseFormatter lFormat = pDanConnection.getDatabaseFormatter();
    QueryDefinition lDefinition = new QueryDefinition(TiKimMailboxOwner.class);
    String lWhere = lFormat.formatWhereLong(KMOW_KMBX_ID, pKimMailbox) + " AND " + 
              lFormat.formatWhereCurrentMandant(TiKimMailboxOwner.class)+ " AND " + 
              lFormat.formatWhereLong(KMOW_MITA_ID, pDanConnection.getCurrentUser().getId())+ " AND " + 
              lFormat.formatWhereDanBoolBit(KMOW_DELE, DanBoolBit.FALSE);
    lDefinition.setWhereClause(lWhere);
    lOwnerList = lDefinition.executeQuery();
    if (!DanUtil.isEmpty(lOwnerList))
    {
      return lOwnerList.get(0);
    }
  
    return null;
  }
}
