package dan.stammdaten.shared;

import dan.controlling.basic.BasicController;
import dan.database.QueryDefinition;
import dan.database.implementation.DatabaseFormatter;
import dan.exceptionHandling.DanException;
import dan.gui.comboBox.DanMutableComboBoxModel;
import dan.stammdaten.businessObjects.Aufnahmehistorie;
import dan.stammdaten.businessObjects.BusinessObjectUtil;
import dan.stammdaten.businessObjects.Leistung;
import dan.stammdaten.businessObjects.Person;
import dan.stammdaten.businessObjects.Pflegeart;
import dan.stammdaten.businessObjects.Preis;
import dan.util.DanDate;
import dan.util.KostentraegerArt;
import dan.util.Leistungstyp;

import java.util.ArrayList;

/**
 * Auswahl der Leistungen, die für den Bewohner im Monat manuell erfasst werden können: Leistungen des Mandanten
 * mit einem am Stichtag gültigen Preis, deren Kostenträgerart zum Rechnungsempfänger passt (eine Leistung der
 * Krankenkasse passt zu jedem Empfänger, die Kostenträgerart wird dann nach dem Empfänger bestimmt).
 */
public class LeistungenComboBoxModel extends DanMutableComboBoxModel
{
	private static final long serialVersionUID = 1L;

	private final boolean iMitAutomatikLeistungen;
	private final boolean iBewerber;
	private boolean iPflegeartBeachten;
	private ArrayList<Leistung> iLeistungen = new ArrayList<Leistung>();

	/**
	 * @param pMitAutomatikLeistungen false: Leistungen, die am Stichtag automatisch geplant werden, fehlen
	 * @param pBewerber die Leistungen sind für einen Bewerber (seine Aufnahmehistorie bestimmt die Pflegeart)
	 */
	public LeistungenComboBoxModel(BasicController pController, boolean pNullWertErlaubt, boolean pNeuerfassung, boolean pMitAutomatikLeistungen,
			boolean pBewerber)
	{
		super(pController, pNullWertErlaubt, pNeuerfassung);
		iMitAutomatikLeistungen = pMitAutomatikLeistungen;
		iBewerber = pBewerber;
	}

	/**
	 * @param pBeachten true: nur Leistungen ohne Pflegeart oder mit der Pflegeart des Bewohners am Stichtag
	 */
	public void setPflegeartBeachten(boolean pBeachten)
	{
		iPflegeartBeachten = pBeachten;
	}

	/**
	 * Liest die Leistungen für den Bewohner am Stichtag und einen Rechnungsempfänger des Personentyps.
	 * 
	 * @param pLeistungstypen nur Leistungen dieser Typen (null: alle)
	 * @param pKostenaufteilungAktiv die Kostenaufteilung gilt: den Anteil der Pflegekasse an Heimkosten ohne
	 *            Eigenanteil berechnet sie, solche Leistungen der Pflegekasse werden nicht manuell erfasst
	 */
	public void setFiltercriterium(Long pBewohnerId, DanDate pStichtag, Long pPersonentyp, ArrayList<Leistungstyp> pLeistungstypen,
			boolean pKostenaufteilungAktiv) throws DanException
	{
		try
		{
			Pflegeart lPflegeart = null;
			if (iPflegeartBeachten)
			{
				Aufnahmehistorie lAufnahme = Aufnahmehistorie.getAufnahmehistorieMitPflegeartVon(pBewohnerId, pStichtag, iBewerber);
				lPflegeart = lAufnahme == null ? null : lAufnahme.getPflegeart();
			}
			ArrayList<Leistung> lLeistungen = new ArrayList<Leistung>();
			for (Leistung lLeistung : queryLeistungen(pStichtag))
			{
				if (isPassend(lLeistung, pStichtag, pPersonentyp, pLeistungstypen, pKostenaufteilungAktiv, lPflegeart))
				{
					lLeistungen.add(lLeistung);
				}
			}
			iLeistungen = lLeistungen;
		}
		catch (Exception pEx)
		{
			throw new DanException(pEx);
		}
		requery();
	}

	private ArrayList<Leistung> queryLeistungen(DanDate pStichtag) throws Exception
	{
		DatabaseFormatter lFormat = BusinessObjectUtil.getFormat();
		QueryDefinition lQuery = new QueryDefinition(Leistung.class);
		lQuery.addJoinQuery(Leistung.LEIS_PFLA_ID, new QueryDefinition(Pflegeart.class));
		lQuery.setWhereClause(lFormat.formatWhereCurrentMandant(Leistung.class) + " AND " + Leistung.LEIS_ID + " IN ( SELECT " + Preis.PREI_LEIS_ID
				+ " FROM " + Preis.PREISE + " WHERE "
				+ lFormat.formatWhereDateTimeBetween(Preis.class, Preis.PREI_GUELTIG_VON, Preis.PREI_GUELTIG_BIS, pStichtag, pStichtag, false, true) + " ) ");
		lQuery.setOrderByClause(" ORDER BY " + Leistung.LEIS_NUMMER);
		return lQuery.executeQuery(controller.getDanConnection());
	}

	private boolean isPassend(Leistung pLeistung, DanDate pStichtag, Long pPersonentyp, ArrayList<Leistungstyp> pLeistungstypen,
			boolean pKostenaufteilungAktiv, Pflegeart pPflegeart)
	{
		KostentraegerArt lArt = pLeistung.getKostentraegerArt();
		if (pLeistungstypen != null && !pLeistungstypen.contains(pLeistung.getLeistungstyp()))
		{
			return false;
		}
		if (iPflegeartBeachten && pLeistung.getPflegeart() != null && !pLeistung.getPflegeart().equals(pPflegeart))
		{
			return false;
		}
		if (!iMitAutomatikLeistungen && pLeistung.getAutomatikGueltigVon() != null
				&& DanDate.liegtZwischen(pStichtag, pLeistung.getAutomatikGueltigVon(), pLeistung.getAutomatikGueltigBis()))
		{
			return false;
		}
		if (pKostenaufteilungAktiv && KostentraegerArt.createPflegekasseKostentraegerArt().equals(lArt)
				&& Leistungstyp.isHeimkostenLeistungstypOhneEigenanteil(pLeistung.getLeistungstyp()))
		{
			return false;
		}
		return lArt == null || KostentraegerArt.createKrankenkasseKostentraegerArt().equals(lArt) || getArten(pPersonentyp).contains(lArt);
	}

	/**
	 * Die Kostenträgerarten, die ein Rechnungsempfänger des Personentyps trägt.
	 */
	private static ArrayList<KostentraegerArt> getArten(Long pPersonentyp)
	{
		ArrayList<KostentraegerArt> lArten = new ArrayList<KostentraegerArt>();
		if (Person.PTYP_SOZIALAMT.equals(pPersonentyp))
		{
			lArten.add(KostentraegerArt.createSozialhilfeKostentraegerArt());
		}
		else if (Person.PTYP_KRANKEN_PFLEGE_KASSE.equals(pPersonentyp))
		{
			lArten.add(KostentraegerArt.createPflegekasseKostentraegerArt());
		}
		else if (Person.PTYP_RENTENSTELLE.equals(pPersonentyp))
		{
			lArten.add(KostentraegerArt.createRentenstelleKostentraegerArt());
			lArten.add(KostentraegerArt.createSonstigeKostentraegerArt());
			lArten.add(KostentraegerArt.createInkontinenzKostentraegerArt());
		}
		else
		{
			lArten.add(KostentraegerArt.createSelbstzahlerKostentraegerArt());
			lArten.add(KostentraegerArt.createSonstigePersonKostentraegerArt());
		}
		return lArten;
	}

	@Override
	protected void requeryInternal()
	{
		reDoBaseRequery();
		addAllElements(iLeistungen);
	}
}
