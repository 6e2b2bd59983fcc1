/*
 * Holds the parameters of the manual service entry: the calling controller, the month and whether
 * the month is fixed. Each setter returns this, so calls can be chained.
 */
package dan.bewegungsdaten.bewohner.dialogs;

import dan.controlling.basic.BasicController;
import dan.util.DanDate;

/**
 * Parameter der manuellen Leistungserfassung: aufrufender Controller, Monat und ob der Monat fest ist.
 */
public class ManuelleLeistungsDialogParameter
{
	private BasicController iController;
	private DanDate iDatum;
	/**
	 * The month stays fixed unless setDatumReadonly(false) is called.
	 */
	private boolean iDatumReadonly = true;

	public ManuelleLeistungsDialogParameter setController(BasicController pController)
	{
		iController = pController;
		return this;
	}

	public BasicController getController()
	{
		return iController;
	}

	public ManuelleLeistungsDialogParameter setDatum(DanDate pDatum)
	{
		iDatum = pDatum;
		return this;
	}

	public DanDate getDatum()
	{
		return iDatum;
	}

	public ManuelleLeistungsDialogParameter setDatumReadonly(boolean pDatumReadonly)
	{
		iDatumReadonly = pDatumReadonly;
		return this;
	}

	public boolean isDatumReadonly()
	{
		return iDatumReadonly;
	}
}
