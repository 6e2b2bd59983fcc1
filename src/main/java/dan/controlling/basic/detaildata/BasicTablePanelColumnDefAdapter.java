/*
 * Column definition with a fixed width, name, title and class that hands each cell value to a
 * value adapter. The adapter receives this definition, so one adapter can serve several columns.
 * The double-click action is the only part that can change after construction.
 */
package dan.controlling.basic.detaildata;

/**
 * Spalte, deren Wert ein {@link BasicTablePanelColumnDefValueAdapter} liefert.
 */
public class BasicTablePanelColumnDefAdapter implements BasicTablePanelColumnDef
{
	private final int iWidth;
	private final String iName;
	private final String iTitle;
	private final Class<?> iColumnClass;
	private final BasicTablePanelColumnDefValueAdapter iValueAdapter;
	/**
	 * Stays null until setActionOnDoubleClick is called; while null, the table panel ignores
	 * double clicks on this column.
	 */
	private BasicTablePanelActionOnDoubleClick iActionOnDoubleClick;

	public BasicTablePanelColumnDefAdapter(int pWidth, String pName, String pTitle, Class<?> pColumnClass, BasicTablePanelColumnDefValueAdapter pValueAdapter)
	{
		iWidth = pWidth;
		iName = pName;
		iTitle = pTitle;
		iColumnClass = pColumnClass;
		iValueAdapter = pValueAdapter;
	}

	public String getName()
	{
		return iName;
	}

	public String getTitle()
	{
		return iTitle;
	}

	public int getWidth()
	{
		return iWidth;
	}

	public Class<?> getColumnClass()
	{
		return iColumnClass;
	}

	public Object getValue(Object pRowObject)
	{
		return iValueAdapter.getValue(this, pRowObject);
	}

	public void setActionOnDoubleClick(BasicTablePanelActionOnDoubleClick pAction)
	{
		iActionOnDoubleClick = pAction;
	}

	public BasicTablePanelActionOnDoubleClick getActionOnDoubleClick()
	{
		return iActionOnDoubleClick;
	}
}
