/*
 * Master record of a combined health and care insurance fund, held as a person of type
 * KRANKEN_PFLEGE_KASSE. Its table description is copied from the superclass and readable only with
 * the fund address right. Accessors read and write the average days per month and the flag for
 * printing absence reports, by column name.
 */
package dan.stammdaten.businessObjects;

import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;
import dan.util.Personentyp;

import java.util.ArrayList;

/**
 * Kranken- und Pflegekasse (Personentyp KRANKEN_PFLEGE_KASSE): Stammsatz der Kasse mit den
 * Fibu-Konten fuer Krankenkasse und Pflegekasse, Tagen im Monat und Abwesenheitsmeldung.
 */
public class KrankenPflegeKasse extends Pflegekasse
{
	public static final String PERS_TAGE_IM_MONAT = "PERS_TAGE_IM_MONAT";
	public static final String ABW_MELD_DRUCK_KZ = "ABW_MELD_DRUCK_KZ";

	public KrankenPflegeKasse()
	{
		super();
		// Both the new and the id-only constructor set the person type, so even a bare id instance
		// is typed; the copy constructor takes whatever the source holds.
		setPersonentyp(Personentyp.KRANKEN_PFLEGE_KASSE);
	}

	public KrankenPflegeKasse(Long pId)
	{
		super(pId);
		setPersonentyp(Personentyp.KRANKEN_PFLEGE_KASSE);
	}

	protected KrankenPflegeKasse(KrankenPflegeKasse pKasse)
	{
		super(pKasse);
	}

	@Override
	public Object clone()
	{
		return new KrankenPflegeKasse(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		// The description is copied from the superclass, and its read rights are replaced by the
		// single fund address right.
		TableDescription lTable = TableDescription.copyFromSuperclass(KrankenPflegeKasse.class);
		ArrayList lRechte = new ArrayList();
		lRechte.add(StatPflegeRechte.TAB_ADRESSEN_KRANKEN_PFLEGE_KASSE);
		lTable.changeReadRights(lRechte);
		return lTable;
	}

	@Override
	public KrankenPflegeKasse readFallsSpalteNull() throws Exception
	{
		return (KrankenPflegeKasse) super.readFallsSpalteNull();
	}

	public Double getDurchschnittlicheTageImMonat()
	{
		return (Double) getValue(PERS_TAGE_IM_MONAT);
	}

	public void setDurchschnittlicheTageImMonat(Double pTage)
	{
		setValue(PERS_TAGE_IM_MONAT, pTage);
	}

	public Boolean getAbwesenheitsMeldungenDrucken()
	{
		// The stored Boolean is returned as is, so this can be null, unlike the getters that test
		// Boolean.TRUE.equals.
		return (Boolean) getValue(ABW_MELD_DRUCK_KZ);
	}

	public void setAbwesenheitsMeldungenDrucken(Boolean pDrucken)
	{
		setValue(ABW_MELD_DRUCK_KZ, pDrucken);
	}
}
