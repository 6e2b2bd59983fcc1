/*
 * Holds the id, timestamp and last user with which a record was written. Id and timestamp can be
 * replaced later through their setters, while the user is fixed at construction.
 */
package dan.stammdaten.businessObjects;

import dan.util.DanDate;

/**
 * Id, Zeitstempel und Benutzer, mit denen ein Datensatz geschrieben wurde.
 */
public class TransactionIdentification
{
	private Long iId;
	private DanDate iTimestamp;
	private final String iLastUser;

	public TransactionIdentification(Long pId, DanDate pTimestamp, String pLastUser)
	{
		iId = pId;
		iTimestamp = pTimestamp;
		iLastUser = pLastUser;
	}

	public Long getId()
	{
		return iId;
	}

	public void setId(Long pId)
	{
		iId = pId;
	}

	public DanDate getTimestamp()
	{
		return iTimestamp;
	}

	public void setTimestamp(DanDate pTimestamp)
	{
		iTimestamp = pTimestamp;
	}

	public String getLastUser()
	{
		return iLastUser;
	}

	@Override
	public String toString()
	{
		// Any of the three values may be null and is then printed as the text "null".
		return "Id=" + iId + " Timestamp=" + iTimestamp + " User=" + iLastUser;
	}
}
