/*
 * Fixed registers of a resident's care documentation; each constant carries a database tag, a bit
 * number and a standard flag. getDefault combines the bits of all standard registers into one
 * DanBit, the register set a new resident gets when the Mandant gives none.
 */
package dan.stammdaten.businessObjects.util;

import dan.util.DanBit;
import dan.util.UtilLongTypAdapter;

/**
 * Register der Pflegedokumentation eines Bewohners; jedes hat ein Bit in der Register-Einstellung.
 */
public class PflegedokuRegister extends UtilLongTypAdapter
{
	/**
	 * Bit numbers 0 to 9 run one below the tags 1 to 10, so each register has its own bit.
	 */
	public static final PflegedokuRegister STAMMBLATT = new PflegedokuRegister(1L, "Stammblatt", 0, true);
	public static final PflegedokuRegister ANAMNESE = new PflegedokuRegister(2L, "Anamnese", 1, true);
	public static final PflegedokuRegister PFLEGEPLANUNG = new PflegedokuRegister(3L, "Pflegeplanung", 2, true);
	public static final PflegedokuRegister BERICHTE = new PflegedokuRegister(4L, "Berichte", 3, true);
	public static final PflegedokuRegister VITALWERTE = new PflegedokuRegister(5L, "Vitalwerte", 4, true);
	public static final PflegedokuRegister MEDIKAMENTE = new PflegedokuRegister(6L, "Medikamente", 5, true);
	/**
	 * From WUNDEN on the standard flag is false, so these four registers are left out of
	 * getDefault.
	 */
	public static final PflegedokuRegister WUNDEN = new PflegedokuRegister(7L, "Wunden", 6, false);
	public static final PflegedokuRegister TRINKPLAN = new PflegedokuRegister(8L, "Trinkplan", 7, false);
	public static final PflegedokuRegister SCHMERZ = new PflegedokuRegister(9L, "Schmerz", 8, false);
	public static final PflegedokuRegister BIOGRAFIE = new PflegedokuRegister(10L, "Biografie", 9, false);

	private final int iBitNr;
	private final boolean iStandard;

	private PflegedokuRegister(long pDatabaseTag, String pDisplayText, int pBitNr, boolean pStandard)
	{
		super(PflegedokuRegister.class, Long.valueOf(pDatabaseTag), pDisplayText);
		iBitNr = pBitNr;
		iStandard = pStandard;
	}

	public int getBitNr()
	{
		return iBitNr;
	}

	/** Die Register, die ein neuer Bewohner ohne Vorgabe des Mandanten hat. */
	public static DanBit getDefault()
	{
		// Starts from 0 and sets one bit per standard register with getDanBit(bitNr, true),
		// keeping the returned value. With the six standard registers on bits 0 to 5, the result
		// has exactly bits 0 to 5 set.
		DanBit lBit = new DanBit(0L);
		// The array names every constant explicitly, so a new register must also be added here, or
		// getDefault never considers it.
		for (PflegedokuRegister lRegister : new PflegedokuRegister[] {STAMMBLATT, ANAMNESE, PFLEGEPLANUNG, BERICHTE, VITALWERTE, MEDIKAMENTE, WUNDEN, TRINKPLAN, SCHMERZ, BIOGRAFIE})
		{
			if (lRegister.iStandard)
			{
				lBit = lBit.getDanBit(lRegister.iBitNr, true);
			}
		}
		return lBit;
	}
}
