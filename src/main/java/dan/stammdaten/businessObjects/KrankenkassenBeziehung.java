/*
 * Links a resident to a health insurance fund in the shared CLIENT_KOSTENTRAEG table, with the
 * payer column typed Krankenkasse and reading limited to the health insurance register right.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;
import dan.util.KostentraegerArt;

/**
 * Beziehung eines Bewohners zu seiner Krankenkasse (Kostentraegerart Krankenkasse).
 */
public class KrankenkassenBeziehung extends KostentraegerBeziehung
{
	public KrankenkassenBeziehung()
	{
		super();
		// Only a new object gets the kind preset; an id-only instance keeps whatever kind is later
		// loaded.
		setKostentraegerArt(KostentraegerArt.createKrankenkasseKostentraegerArt());
	}

	public KrankenkassenBeziehung(Long pId)
	{
		super(pId);
	}

	protected KrankenkassenBeziehung(KrankenkassenBeziehung pBeziehung)
	{
		super(pBeziehung);
	}

	@Override
	public Object clone()
	{
		return new KrankenkassenBeziehung(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		return getTableDescription(KrankenkassenBeziehung.class, Krankenkasse.class, StatPflegeRechte.TAB_BEWOHNER_KRANKENKASSEN);
	}

	/** der Kostentraeger der Beziehung als Krankenkasse */
	public Krankenkasse getKrankenkasse()
	{
		Object lKostentraeger = getValue(CLKO_PERSKOST_ID);
		if (lKostentraeger == null || lKostentraeger instanceof Krankenkasse)
		{
			return (Krankenkasse) lKostentraeger;
		}
		// For a payer of another class, a fresh Krankenkasse with the same id is returned; none of
		// the loaded payer's other values are carried over, and the stored value stays unchanged.
		return new Krankenkasse(((BusinessObject) lKostentraeger).getId());
	}

	public void setKrankenkasse(Krankenkasse pKrankenkasse)
	{
		setValue(CLKO_PERSKOST_ID, pKrankenkasse);
	}
}
