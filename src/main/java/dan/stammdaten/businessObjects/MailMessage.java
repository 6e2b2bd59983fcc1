/*
 * Describes an internal message row, under the alias MAIL, holding a sending Mitarbeiter, a
 * subject and a text. toString shows the subject whenever one is stored.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;

/**
 * Eine interne Nachricht (Betreff, Text) eines Absenders; die Empfaenger stehen in MailEmpfaenger.
 */
public class MailMessage extends BusinessObject
{
	public static final String MAIL_MESSAGES = "MAIL_MESSAGES";
	public static final String MAIL_PERSSENDER_ID = "MAIL_PERSSENDER_ID";
	public static final String MAIL_BETREFF = "MAIL_BETREFF";
	public static final String MAIL_TEXT = "MAIL_TEXT";

	public MailMessage()
	{
		super();
	}

	public MailMessage(Long pId)
	{
		super(pId);
	}

	protected MailMessage(MailMessage pObject)
	{
		super(pObject);
	}

	@Override
	public Object clone()
	{
		// Copies through the protected constructor, so clone keeps the MailMessage type.
		return new MailMessage(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		TableDescription lTable = new TableDescription(MAIL_MESSAGES, (StatPflegeRechte) null, "mail", "onlyItem.mailMessage");
		lTable.setAlias("MAIL");
		lTable.setCorrespondingClass(MailMessage.class);
		lTable.addColumn(new ColumnDescription(MAIL_PERSSENDER_ID, lTable, false, 15, Mitarbeiter.class, true));
		lTable.addColumn(new ColumnDescription(MAIL_BETREFF, lTable, true, 254, String.class, "label.betreff"));
		lTable.addColumn(new ColumnDescription(MAIL_TEXT, lTable, true, 4000, String.class, "label.text"));
		return lTable;
	}

	@Override
	public String toString()
	{
		// Reads the raw column value. Only null falls back to the BusinessObject text; an empty
		// subject string is still returned as it is.
		Object lWert = getValue(MAIL_BETREFF);
		return lWert != null ? lWert.toString() : super.toString();
	}
}
