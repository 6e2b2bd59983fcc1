/*
 * Describes and reads the connector call contexts of a Mandant. Each row holds Mandant,
 * client-system and workplace ids as 64-character strings, a reference to a
 * TiKimMailboxConfiguration and a deletion flag. getTableDescription defines these columns, and
 * queryTiAufrufKontext loads the current Mandant's rows that are not deleted. getMailBoxConf
 * returns the linked configuration, and toString joins the three ids with slashes.
 */
package dan.stammdaten.businessObjects.telematik.konnektor;

import dan.database.DanConnection;
import dan.database.QueryDefinition;
import dan.database.implementation.DatabaseFormatter;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.ColumnDescription.DanBoolBit;
import dan.database.metaData.ColumnDescription.DanNVarChar;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.telematik.kim.TiKimMailboxConfiguration;

import java.util.ArrayList;

/**
 * Aufrufkontext des TI-Konnektors (Mandant-, Clientsystem- und Arbeitsplatz-ID) eines Mandanten,
 * ggf. mit der KIM-Konfiguration, die ueber ihn erreicht wird.
 */
public class TiAufrufKontext extends BusinessObject
{
  public static final String TIAUFRUFKONTEXT = "TIAUFRUFKONTEXT";

  public static final String AUKT_ID = "AUKT_ID";
  /**
   * TiKimMailboxConfiguration.getTableDescription names this column when it lists this table as a
   * dependent.
   */
  public static final String AUKT_KMCF_ID = "AUKT_KMCF_ID";
  public static final String AUKT_MAID = "MANDANTID";
  public static final String AUKT_CSID = "CLIENTSYSTEMID";
  public static final String AUKT_WPID = "WORKPLACEID";
  public static final String AUKT_DELE = "ISDELETED";

  public TiAufrufKontext()
  {
  }

  public TiAufrufKontext(final Long id)
  {
    super(id);
  }

  public TiAufrufKontext(final TiAufrufKontext pKontext)
  {
    super(pKontext);
  }

  @Override
  public Object clone()
  {
    return new TiAufrufKontext(this);
  }

  public static TableDescription getTableDescription() throws Exception
  {
    // Uses the resource bundle "kim", like the KIM tables, although the class sits in the
    // konnektor package.
    TableDescription lTable = new TableDescription(TIAUFRUFKONTEXT, (StatPflegeRechte) null, "kim", "onlyItem.ti.aufrufkontext");
    lTable.setAlias("AUKT");
    lTable.setInReportAnzeigen(false);
    lTable.setTiServiceTable(true);
    lTable.setCopyWithMandant(false);
    lTable.setCorrespondingClass(TiAufrufKontext.class);
    lTable.getColumn("AUKT_LAST_USER").setCanBeNull(true);
    lTable.getColumn("AUKT_TIMESTAMP").setCanBeNull(true);

    // Because the column type is TiKimMailboxConfiguration.class, getMailBoxConf can cast the
    // stored value to that class.
    lTable.addColumn(new ColumnDescription(AUKT_KMCF_ID, lTable, true, 15, TiKimMailboxConfiguration.class, true));
    // The three id columns are declared the same way with length 64, and toString prints them in
    // this order, so a change to one should be checked against the others.
    lTable.addColumn(new ColumnDescription(AUKT_MAID, lTable, false, 64, DanNVarChar.class, true));
    lTable.addColumn(new ColumnDescription(AUKT_CSID, lTable, false, 64, DanNVarChar.class, true));
    lTable.addColumn(new ColumnDescription(AUKT_WPID, lTable, false, 64, DanNVarChar.class, true));
    ColumnDescription lColumnDescription = new ColumnDescription(AUKT_DELE, lTable, false, DanBoolBit.class, true);
    lColumnDescription.setDefaultValue(DanBoolBit.FALSE);
    lTable.addColumn(lColumnDescription);
    return lTable;
  }

  public TiKimMailboxConfiguration getMailBoxConf()
  {
    return (TiKimMailboxConfiguration) getValue(AUKT_KMCF_ID);
  }

  /** Die nicht geloeschten Aufrufkontexte des aktuellen Mandanten. */
  public static ArrayList<TiAufrufKontext> queryTiAufrufKontext(final DanConnection pDanConnection) throws Exception
  {
    // Filters only on the current Mandant of pDanConnection and on ISDELETED = FALSE; no order is
    // set, so rows come back in database order.
    DatabaseFormatter lFormat = pDanConnection.getDatabaseFormatter();
    QueryDefinition lDefinition = new QueryDefinition(TiAufrufKontext.class);
    lDefinition.setWhereClause(lFormat.formatWhereCurrentMandant(TiAufrufKontext.class, pDanConnection)
        + " AND " + lFormat.formatWhereDanBoolBit(AUKT_DELE, DanBoolBit.FALSE));
    return lDefinition.executeQuery(pDanConnection);
  }

  @Override
  public String toString()
  {
    // String concatenation prints a missing value as the text null, for example M1/null/W1.
    return getValue(AUKT_MAID) + "/" + getValue(AUKT_CSID) + "/" + getValue(AUKT_WPID);
  }
}
