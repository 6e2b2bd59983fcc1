package dan.stammdaten.businessObjects;

import dan.util.DanDate;

/**
 * Business Objects, die Erfassungszeitpunkt und Erfasser festhalten.
 */
public interface ErfasstAmVon
{
	void setErfasstAm(DanDate pErfassungszeitpunkt);

	DanDate getErfasstAm();

	void setErfasstVon(String pErfasser);

	String getErfasstVon();
}
