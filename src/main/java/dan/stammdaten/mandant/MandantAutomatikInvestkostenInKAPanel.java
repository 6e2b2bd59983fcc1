/*
 * Check box panel for the automatic transfer of investment costs. The base panel supplies the
 * parameter name as its key and the label text, and setValues shows the stored parameter with its
 * current switch state.
 */
package dan.stammdaten.mandant;

import dan.stammdaten.businessObjects.util.AutomatikInvestKostenInKostenaufteilungParameter;

/**
 * Schalter: Investitionskosten werden automatisch in die Kostenaufteilung übernommen.
 */
public class MandantAutomatikInvestkostenInKAPanel extends MandantAutomatikPanel
{
	private static final long serialVersionUID = 1L;

	public MandantAutomatikInvestkostenInKAPanel()
	{
		super(AutomatikInvestKostenInKostenaufteilungParameter.BEZEICHNUNG, "Investitionskosten automatisch in die Kostenaufteilung");
	}

	public void setValues(AutomatikInvestKostenInKostenaufteilungParameter pParameter) throws Exception
	{
		// The stored SystemParameter is handed over as well, so that getSaveValues can later tell
		// a change from a first entry.
		setWerte(pParameter.getSystemParameter(), pParameter.isAutomatisch());
	}
}
