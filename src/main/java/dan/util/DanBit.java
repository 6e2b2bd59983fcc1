package dan.util;

import java.io.Serializable;

/**
 * Bitfeld fester Breite (Bit 0 = niederwertigstes Bit). In der Datenbank als Zahl gespeichert.
 */
public class DanBit implements Cloneable, Serializable
{
	private static final long serialVersionUID = 1L;

	/** Standardbreite: passt in eine positive Integer-Zahl */
	private static final int STANDARD_ANZAHL = 31;

	private final int iAnzahl;
	private long iBits;

	/** Leeres Bitfeld mit 31 Bits */
	public DanBit()
	{
		this(STANDARD_ANZAHL);
	}

	/** @param pAnzahlBits Anzahl der Bits (höchstens 63) */
	public DanBit(int pAnzahlBits)
	{
		iAnzahl = pAnzahlBits;
	}

	/** Bitfeld mit 31 Bits aus dem gespeicherten Zahlenwert */
	public DanBit(long pBits)
	{
		this(STANDARD_ANZAHL);
		iBits = pBits;
	}

	public boolean getBit(int pBitNr)
	{
		return pBitNr >= 0 && pBitNr < 64 && (iBits & (1L << pBitNr)) != 0;
	}

	public void setBit(int pBitNr, boolean pWert)
	{
		if (pWert)
		{
			iBits |= (1L << pBitNr);
		}
		else
		{
			iBits &= ~(1L << pBitNr);
		}
	}

	/** @return Kopie dieses Bitfelds, in der das Bit pBitNr auf pWert gesetzt ist */
	public DanBit getDanBit(int pBitNr, boolean pWert)
	{
		DanBit lBit = clone();
		lBit.setBit(pBitNr, pWert);
		return lBit;
	}

	/** Übernimmt alle Bits von pQuelle ab Bitposition pOffset in dieses Bitfeld. */
	public void setBits(DanBit pQuelle, int pOffset)
	{
		if (pQuelle == null)
		{
			return;
		}
		for (int i = 0; i < pQuelle.iAnzahl && i + pOffset < iAnzahl; i++)
		{
			setBit(i + pOffset, pQuelle.getBit(i));
		}
	}

	/** Kopiert die Bits ab Bitposition pOffset dieses Bitfelds in pZiel (ab dessen Bit 0). */
	public void getBits(DanBit pZiel, int pOffset)
	{
		for (int i = 0; i < pZiel.iAnzahl; i++)
		{
			pZiel.setBit(i, getBit(i + pOffset));
		}
	}

	/** @return neues Bitfeld mit allen Bits, die in diesem oder in pOther gesetzt sind */
	public DanBit OR(DanBit pOther)
	{
		DanBit lBit = new DanBit(Math.max(iAnzahl, pOther == null ? 0 : pOther.iAnzahl));
		lBit.iBits = iBits | (pOther == null ? 0L : pOther.iBits);
		return lBit;
	}

	/** @return der Zahlenwert (nur für Bitfelder bis 31 Bit vollständig) */
	public Integer getBitsInteger()
	{
		return Integer.valueOf((int)iBits);
	}

	@Override
	public DanBit clone()
	{
		DanBit lBit = new DanBit(iAnzahl);
		lBit.iBits = iBits;
		return lBit;
	}

	@Override
	public boolean equals(Object pObject)
	{
		return pObject instanceof DanBit && ((DanBit)pObject).iBits == iBits;
	}

	@Override
	public int hashCode()
	{
		return Long.hashCode(iBits);
	}

	@Override
	public String toString()
	{
		return Long.toBinaryString(iBits);
	}
}
