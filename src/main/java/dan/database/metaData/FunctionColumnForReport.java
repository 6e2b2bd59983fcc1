package dan.database.metaData;

import dan.stammdaten.businessObjects.BusinessObject;
import dan.util.DanDate;
import dan.util.ZeitPeriode;

/**
 * Funktionsspalte, deren Wert die Zusatzlogik einer Auswertung liefert; am BusinessObject
 * selbst hat sie keinen Wert.
 */
public class FunctionColumnForReport extends FunctionColumn
{
	public FunctionColumnForReport(String pName, TableDescription pTable, Class pDatentyp)
	{
		super(pName, pTable, 0, pDatentyp, new String[0]);
	}

	@Override
	public Object getValue(BusinessObject pBO, ZeitPeriode pZeitPeriode, DanDate pStichtag)
	{
		return null;
	}
}
