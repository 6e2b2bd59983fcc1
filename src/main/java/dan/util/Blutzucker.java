package dan.util;

/**
 * Ein Blutzuckerwert, umrechenbar zwischen mg/dl und mmol/l (1 mmol/l = 18,016 mg/dl).
 */
public class Blutzucker
{
	private static final double FAKTOR_MG_JE_MMOL = 18.016;

	private final double iMmol;

	/** @param pMgDl Wert in mg/dl */
	public Blutzucker(Long pMgDl)
	{
		iMmol = pMgDl.doubleValue() / FAKTOR_MG_JE_MMOL;
	}

	/** @param pMmolL Wert in mmol/l */
	public Blutzucker(Double pMmolL)
	{
		iMmol = pMmolL.doubleValue();
	}

	/** @return Wert in mmol/l, auf eine Nachkommastelle gerundet */
	public Double getZuckerMMOL()
	{
		return Double.valueOf(Math.round(iMmol * 10d) / 10d);
	}

	/** @return Wert in mg/dl, ganzzahlig gerundet */
	public Long getZuckerMG()
	{
		return Long.valueOf(Math.round(iMmol * FAKTOR_MG_JE_MMOL));
	}
}
