/*
 * Presents one bit of a DanBit base column as a Boolean computed column. getValue reads the base
 * value from the BusinessObject, and setValue writes a changed DanBit back into the same column.
 */
package dan.database.metaData;

import dan.stammdaten.businessObjects.BusinessObject;
import dan.util.DanBit;
import dan.util.DanDate;
import dan.util.ZeitPeriode;

/**
 * Funktionsspalte fuer ein einzelnes Bit einer DanBit-Spalte (Boolean).
 */
public class FunctionColumnDanBit extends FunctionColumn
{
	/** Name und Bitnummer einer Bit-Funktionsspalte */
	public static class FunctionColumnDanBitData
	{
		/**
		 * Pairs a column name with a bit number, so bit columns can be defined as data and handed
		 * to the second constructor.
		 */
		private final String iName;
		private final int iBitNr;

		public FunctionColumnDanBitData(String pName, int pBitNr)
		{
			iName = pName;
			iBitNr = pBitNr;
		}

		public String getName()
		{
			return iName;
		}

		public int getBitNr()
		{
			return iBitNr;
		}
	}

	private final String iBitColumn;
	private final int iBitNr;

	public FunctionColumnDanBit(String pName, TableDescription pTable, String pBitColumn, int pBitNr)
	{
		// Field width 1 and a single base column, so only iBitColumn has to be read along when
		// this column is wanted.
		super(pName, pTable, 1, Boolean.class, new String[] { pBitColumn });
		iBitColumn = pBitColumn;
		iBitNr = pBitNr;
	}

	public FunctionColumnDanBit(FunctionColumnDanBitData pData, TableDescription pTable, String pBitColumn)
	{
		this(pData.getName(), pTable, pBitColumn, pData.getBitNr());
	}

	@Override
	public Object getValue(BusinessObject pBO, ZeitPeriode pZeitPeriode, DanDate pStichtag)
	{
		DanBit lBits = (DanBit)pBO.getValue(iBitColumn);
		// Never returns null: a missing base value reads as false.
		return Boolean.valueOf(lBits != null && lBits.getBit(iBitNr));
	}

	/** Setzt das Bit in der Basisspalte. */
	@Override
	public void setValue(BusinessObject pBO, Object pValue)
	{
		DanBit lBits = (DanBit)pBO.getValue(iBitColumn);
		if (lBits == null)
		{
			// A missing base value starts from a new DanBit, so the bit can still be set.
			lBits = new DanBit();
		}
		// Only Boolean.TRUE sets the bit; null, Boolean.FALSE or any other object clears it.
		pBO.setValue(iBitColumn, lBits.getDanBit(iBitNr, Boolean.TRUE.equals(pValue)));
	}
}
