/*
 * Maps one KIM account configuration row to a business object. getTableDescription builds the
 * table metadata: alias KMCF, a mail address, a user name and a deletion flag that defaults to
 * false. It also registers the mailbox and call-context tables that point at this table through
 * their foreign-key columns. Instances read their values through the inherited getValue, and
 * toString shows the mail address or an empty string.
 */
package dan.stammdaten.businessObjects.telematik.kim;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.ColumnDescription.DanBoolBit;
import dan.database.metaData.ColumnDescription.DanNVarChar;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.telematik.konnektor.TiAufrufKontext;

/**
 * Konfiguration eines KIM-Kontos: Mailadresse und Benutzername beim KIM-Dienst. Die Zugangsdaten
 * selbst liegen nicht in der Datenbank.
 */
public class TiKimMailboxConfiguration extends BusinessObject
{
  /**
   * Table name, passed as the first argument of the TableDescription built in getTableDescription.
   */
  public static final String TIKIMMAILBOXCONFIGURATION = "TIKIMMAILBOXCONFIGURATION";

  public static final String KMCF_ID = "KMCF_ID";
  public static final String KMCF_ADDR = "MAILADDRESS";
  public static final String KMCF_USER = "USERNAME";
  public static final String KMCF_DELE = "ISDELETED";

  public TiKimMailboxConfiguration()
  {
  }

  public TiKimMailboxConfiguration(final Long id)
  {
    super(id);
  }

  /**
   * Copy constructor used by clone, so a clone has the runtime type TiKimMailboxConfiguration
   * rather than the base type.
   */
  public TiKimMailboxConfiguration(final TiKimMailboxConfiguration pConfiguration)
  {
    super(pConfiguration);
  }

  @Override
  public Object clone()
  {
    return new TiKimMailboxConfiguration(this);
  }

  public static TableDescription getTableDescription() throws Exception
  {
    TableDescription lTable = new TableDescription(TIKIMMAILBOXCONFIGURATION, (StatPflegeRechte) null, "kim", "onlyItem.kim.mailboxconfiguration");
    lTable.setAlias("KMCF");
    lTable.setInReportAnzeigen(false);
    lTable.setTiServiceTable(true);
    lTable.setCopyWithMandant(false);
    lTable.setCorrespondingClass(TiKimMailboxConfiguration.class);
    // These two columns are not added in this method, so they already come with the
    // TableDescription; both are made nullable here.
    lTable.getColumn("KMCF_LAST_USER").setCanBeNull(true);
    lTable.getColumn("KMCF_TIMESTAMP").setCanBeNull(true);

    // Registers each table whose rows reference this configuration by its class and its
    // referencing column: TiKimMailbox through KMBX_KMCF_ID and TiAufrufKontext through
    // AUKT_KMCF_ID.
    lTable.addDependedTable(TiKimMailbox.class, TiKimMailbox.KMBX_KMCF_ID);
    lTable.addDependedTable(TiAufrufKontext.class, TiAufrufKontext.AUKT_KMCF_ID);

    lTable.addColumn(new ColumnDescription(KMCF_ADDR, lTable, false, 255, DanNVarChar.class, true));
    lTable.addColumn(new ColumnDescription(KMCF_USER, lTable, true, 255, DanNVarChar.class, true));
    // The deletion flag starts as DanBoolBit.FALSE, so new rows match queries that filter
    // ISDELETED on FALSE.
    ColumnDescription lColumnDescription = new ColumnDescription(KMCF_DELE, lTable, false, DanBoolBit.class, true);
    lColumnDescription.setDefaultValue(DanBoolBit.FALSE);
    lTable.addColumn(lColumnDescription);
    return lTable;
  }

  public String getMailAdresse()
  {
    return (String) getValue(KMCF_ADDR);
  }

  @Override
  public String toString()
  {
    // A missing address yields an empty string, so toString never returns null.
    String lAdresse = getMailAdresse();
    return lAdresse != null ? lAdresse : "";
  }
}
