package dan.stammdaten.businessObjects;

import dan.database.DanConnection;
import dan.database.QueryDefinition;
import dan.database.implementation.DatabaseFormatter;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;
import dan.stammdaten.shared.AktuellComboBoxModel;
import dan.util.DanDate;
import dan.util.Money;
import dan.util.Uhr;
import dan.util.ZeitPeriode;

import java.util.ArrayList;

/**
 * Verwahrgeldkasse: Kasse fuer das Verwahrgeld der Bewohner. Gebucht wird nur im offenen Monat
 * und danach; frueher liegende Monate sind abgeschlossen.
 */
public class Verwahrgeldkasse extends BusinessObject
{
	public static final String VERWAHRGELDKASSEN = "VERWAHRGELDKASSEN";
	public static final String VWKA_NUMMER = "VWKA_NUMMER";
	public static final String VWKA_BEZEICHNUNG = "VWKA_BEZEICHNUNG";
	/** erster nicht abgeschlossener Buchungsmonat */
	public static final String VWKA_OFFENER_MONAT = "VWKA_OFFENER_MONAT";
	public static final String VWKA_AKTUELL_KZ = "VWKA_AKTUELL_KZ";

	/** Der offene Buchungsmonat einer Kasse. */
	public static class OffenerMonat
	{
		private final DanDate iBuchungsmonat;

		public OffenerMonat(DanDate pBuchungsmonat)
		{
			iBuchungsmonat = pBuchungsmonat;
		}

		public DanDate getBuchungsmonat()
		{
			return iBuchungsmonat;
		}
	}

	public Verwahrgeldkasse()
	{
		super();
	}

	public Verwahrgeldkasse(Long pId)
	{
		super(pId);
	}

	protected Verwahrgeldkasse(Verwahrgeldkasse pKasse)
	{
		super(pKasse);
	}

	@Override
	public Object clone()
	{
		return new Verwahrgeldkasse(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		TableDescription lTable = new TableDescription(VERWAHRGELDKASSEN, (StatPflegeRechte) null, "verwahrgeld", "onlyItem.verwahrgeldkasse");
		ColumnDescription lColumn = null;
		lTable.setAlias("VWKA");
		lTable.setCorrespondingClass(Verwahrgeldkasse.class);
		lTable.addColumn(new ColumnDescription(VWKA_NUMMER, lTable, false, 10, Long.class, "label.nummer"));
		lTable.addColumn(new ColumnDescription(VWKA_BEZEICHNUNG, lTable, false, 50, String.class, "label.bezeichnung"));
		lTable.addColumn(new ColumnDescription(VWKA_OFFENER_MONAT, lTable, false, DanDate.class, "label.offenerMonat"));
		lColumn = new ColumnDescription(VWKA_AKTUELL_KZ, lTable, false, Boolean.class, "label.aktuell");
		lColumn.setDefaultValue(Boolean.TRUE);
		lTable.addColumn(lColumn);
		return lTable;
	}

	public Long getNummer()
	{
		return (Long) getValue(VWKA_NUMMER);
	}

	public String getBezeichnung()
	{
		return (String) getValue(VWKA_BEZEICHNUNG);
	}

	/** Der offene Buchungsmonat (ohne Eintrag der aktuelle Monat) */
	public OffenerMonat getOffenerMonat()
	{
		DanDate lMonat = (DanDate) getValue(VWKA_OFFENER_MONAT);
		return new OffenerMonat((lMonat == null ? Uhr.getTime() : lMonat).getMonatsanfang());
	}

	@Override
	public String toString()
	{
		return getBezeichnung() == null ? super.toString() : getBezeichnung();
	}

	/**
	 * Die Kassen des aktuellen Mandanten nach Nummer.
	 * @param pAktuell {@link AktuellComboBoxModel#ALLE}: alle, sonst nur die aktuellen
	 */
	public static ArrayList<Verwahrgeldkasse> queryVerwahrgeldkassen(DanConnection pDanConnection, String pAktuell) throws Exception
	{
		DatabaseFormatter lFormat = pDanConnection.getDatabaseFormatter();
		QueryDefinition lQuery = new QueryDefinition(Verwahrgeldkasse.class);
		String lWhere = lFormat.formatWhereCurrentMandant(Verwahrgeldkasse.class);
		if (!AktuellComboBoxModel.ALLE.equals(pAktuell))
		{
			lWhere += " AND " + lFormat.formatWhereBoolean(VWKA_AKTUELL_KZ, Boolean.TRUE);
		}
		lQuery.setWhereClause(lWhere);
		lQuery.setOrderByClause(" ORDER BY " + VWKA_NUMMER);
		return lQuery.executeQuery(pDanConnection);
	}

	/**
	 * Kontostand des Bewohners in der Kasse am Anfang des Monats (ohne pMonat der offene Monat der
	 * Kasse); mit pInklusiveMonat am Ende des Monats. Ohne Buchungen null.
	 */
	public static Money getKontostandAnfangMonat(Long pBewohnerId, Verwahrgeldkasse pKasse, DanDate pMonat, boolean pInklusiveMonat) throws Exception
	{
		DanDate lMonat = pMonat != null ? pMonat.getMonatsanfang() : pKasse.getOffenerMonat().getBuchungsmonat();
		DanDate lBis = pInklusiveMonat ? lMonat.getMonatsende().getEndOfDay() : lMonat.getPreviousDay().getEndOfDay();
		return VerwahrgeldkassePosition.summiere(VerwahrgeldkassePosition.queryPositionen(pBewohnerId, pKasse, lBis));
	}

	/**
	 * Anfangsbestand des Verwahrgelds des Bewohners (alle Kassen oder nur pKasse) vor dem Beginn
	 * des Zeitraums, sonst vor dem Stichtag, sonst vor heute.
	 */
	public static Money readAnfangsbestand(Bewohner pBewohner, ZeitPeriode pZeitPeriode, DanDate pStichtag, Verwahrgeldkasse pKasse) throws Exception
	{
		DanDate lAb = pZeitPeriode != null && pZeitPeriode.getVon() != null ? pZeitPeriode.getVon() : (pStichtag != null ? pStichtag : Uhr.getTime());
		Money lSumme = VerwahrgeldkassePosition.summiere(VerwahrgeldkassePosition.queryPositionen(pBewohner.getId(), pKasse, lAb.getPreviousDay().getEndOfDay()));
		return lSumme == null ? Money.createMoneyMitBetragNull() : lSumme;
	}
}
