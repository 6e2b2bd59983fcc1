/*
 * Lists the three kinds of data change; the class cannot be instantiated.
 */
package dan.database.implementation;

/**
 * Art einer Datenaenderung.
 */
public class DMLCommand
{
	public enum CMD
	{
		INSERT,
		UPDATE,
		DELETE
	}

	private DMLCommand()
	{
	}
}
