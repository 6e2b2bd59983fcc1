package dan.stammdaten.businessObjects;

import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;
import dan.util.KostentraegerArt;
import dan.util.Prozentsatz;

/**
 * Beziehung eines Bewohners zu seiner Pflegekasse (Kostentraegerart Pflegekasse) mit Beihilfe.
 * Die Abrechnung liest alle Kostentraegerbeziehungen eines Bewohners in dieser Klasse; der
 * Kostentraeger wird dann als Pflegekasse gefuehrt.
 */
public class PflegekassenBeziehung extends KostentraegerBeziehung
{
	public PflegekassenBeziehung()
	{
		super();
		setKostentraegerArt(KostentraegerArt.createPflegekasseKostentraegerArt());
	}

	public PflegekassenBeziehung(Long pId)
	{
		super(pId);
	}

	protected PflegekassenBeziehung(PflegekassenBeziehung pBeziehung)
	{
		super(pBeziehung);
	}

	@Override
	public Object clone()
	{
		return new PflegekassenBeziehung(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		return getTableDescription(PflegekassenBeziehung.class, Pflegekasse.class, StatPflegeRechte.TAB_BEWOHNER_PFLEGEKASSEN);
	}

	/** der Kostentraeger der Beziehung als Pflegekasse */
	public Pflegekasse getPflegekasse()
	{
		Object lKostentraeger = getValue(CLKO_PERSKOST_ID);
		if (lKostentraeger == null || lKostentraeger instanceof Pflegekasse)
		{
			return (Pflegekasse) lKostentraeger;
		}
		return new Pflegekasse(((BusinessObject) lKostentraeger).getId());
	}

	public void setPflegekasse(Pflegekasse pPflegekasse)
	{
		setValue(CLKO_PERSKOST_ID, pPflegekasse);
	}

	/** Beihilfesatz des Bewohners (Anteil, den die Pflegekasse nicht traegt) */
	public Prozentsatz getBeihilfe()
	{
		return (Prozentsatz) getValue(CLKO_BEIHILFE);
	}

	public void setBeihilfe(Prozentsatz pBeihilfe)
	{
		setValue(CLKO_BEIHILFE, pBeihilfe);
	}

	public Boolean getBeihilfeAutomatischPlanen()
	{
		return (Boolean) getValue(CLKO_BEIHILFE_AUTO_KZ);
	}

	public void setBeihilfeAutomatischPlanen(boolean pAutomatisch)
	{
		setValue(CLKO_BEIHILFE_AUTO_KZ, Boolean.valueOf(pAutomatisch));
	}

	/** Beihilfe-/Privatanteil auf separater Rechnung */
	public Boolean getSeparateRechnung()
	{
		return (Boolean) getValue(CLKO_SEPARATE_RECH_KZ);
	}
}
