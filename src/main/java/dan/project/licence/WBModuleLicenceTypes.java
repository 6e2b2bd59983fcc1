/*
 * Holds the LICENCE enum of module licence kinds, which DanAmbulant passes to the licence handler.
 */
package dan.project.licence;

/**
 * Die Lizenzarten der Module.
 */
public class WBModuleLicenceTypes
{
	public enum LICENCE
	{
		TOUCH,
		TULIPAN,
		MANUELLE_DOKUMENTATION,
		DOKUMENTATION_OHNE_MAPPE,
		AMBULANT_ABRECHNUNG,
		AMBULANT_PFLEGE,
		DTA_KURZZEITPFLEGE,
		DTA_TAGESPFLEGE
	}
}
