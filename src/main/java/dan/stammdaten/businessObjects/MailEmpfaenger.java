/*
 * Describes one recipient row of an internal message, under the alias MAEM. Each row links the
 * MailMessage, the sending Mitarbeiter, the receiving Mitarbeiter and a read flag. The sender is
 * stored here as well as in MailMessage, so each recipient row carries it directly.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;

/**
 * Empfaenger einer internen Nachricht mit Gelesen-Kennzeichen.
 */
public class MailEmpfaenger extends BusinessObject
{
	public static final String MAIL_EMPFAENGER = "MAIL_EMPFAENGER";
	public static final String MAEM_MAIL_ID = "MAEM_MAIL_ID";
	public static final String MAEM_PERSSENDER_ID = "MAEM_PERSSENDER_ID";
	public static final String MAEM_PERSEMPF_ID = "MAEM_PERSEMPF_ID";
	public static final String MAEM_GELESEN_KZ = "MAEM_GELESEN_KZ";

	public MailEmpfaenger()
	{
		super();
	}

	public MailEmpfaenger(Long pId)
	{
		super(pId);
	}

	protected MailEmpfaenger(MailEmpfaenger pObject)
	{
		super(pObject);
	}

	@Override
	public Object clone()
	{
		return new MailEmpfaenger(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		TableDescription lTable = new TableDescription(MAIL_EMPFAENGER, (StatPflegeRechte) null, "mail", "onlyItem.mailEmpfaenger");
		ColumnDescription lColumn;
		lTable.setAlias("MAEM");
		lTable.setCorrespondingClass(MailEmpfaenger.class);
		// The message column and both person columns are typed by business object class, which
		// ties each recipient row to one MailMessage and two Mitarbeiter.
		lTable.addColumn(new ColumnDescription(MAEM_MAIL_ID, lTable, false, 15, MailMessage.class, true));
		lTable.addColumn(new ColumnDescription(MAEM_PERSSENDER_ID, lTable, false, 15, Mitarbeiter.class, true));
		lTable.addColumn(new ColumnDescription(MAEM_PERSEMPF_ID, lTable, false, 15, Mitarbeiter.class, true));
		// The read flag defaults to Boolean.FALSE, so a newly created recipient row counts as
		// unread until the flag is set.
		lColumn = new ColumnDescription(MAEM_GELESEN_KZ, lTable, false, Boolean.class, true);
		lColumn.setDefaultValue(Boolean.FALSE);
		lTable.addColumn(lColumn);
		return lTable;
	}
}
