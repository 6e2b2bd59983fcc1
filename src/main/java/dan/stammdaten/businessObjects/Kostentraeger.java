package dan.stammdaten.businessObjects;

import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;

import java.util.ArrayList;

/**
 * Kostentraeger (Kranken-/Pflegekasse, Sozialamt, Rentenstelle): eine juristische Person in PERSONEN
 * mit Fibu-Konten und dem Wunsch nach Sammelrechnungen.
 */
public class Kostentraeger extends JuristischePerson
{
	public Kostentraeger()
	{
		super();
	}

	public Kostentraeger(Long pId)
	{
		super(pId);
	}

	protected Kostentraeger(Kostentraeger pKostentraeger)
	{
		super(pKostentraeger);
	}

	@Override
	public Object clone()
	{
		return new Kostentraeger(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		TableDescription lRoot = getDatabaseTable(Person.class);
		TableDescription lTable = TableDescription.copyFromSuperclass(Kostentraeger.class);
		ArrayList lRechte = new ArrayList();
		lRechte.add(StatPflegeRechte.TAB_ADRESSEN_KRANKEN_PFLEGE_KASSE);
		lRechte.add(StatPflegeRechte.TAB_ADRESSEN_SOZIALAMT);
		lRechte.add(StatPflegeRechte.TAB_ADRESSEN_SONSTIGE_RECHNUNGSEMPFAENGER);
		lTable.changeReadRights(lRechte);
		// von JuristischePerson entfernt, fuer Kostentraeger wieder noetig
		lTable.addColumn(lRoot.getColumn(PERS_FIBU_KONTO_2));
		lTable.addColumn(lRoot.getColumn(SAMMELRECHNUNG_KZ));
		return lTable;
	}

	@Override
	public Kostentraeger readFallsSpalteNull() throws Exception
	{
		return (Kostentraeger) super.readFallsSpalteNull();
	}

	public Long getFibuKontoNr()
	{
		return (Long) getValue("PERS_FIBU_KONTO_NR");
	}

	public void setFibuKontoNr(Long pNr)
	{
		setValue("PERS_FIBU_KONTO_NR", pNr);
	}

	/** zweites Fibu-Konto (bei Kranken-/Pflegekassen das der Pflegekasse) */
	public Long getAbweichendeFibuNr()
	{
		return (Long) getValue(PERS_FIBU_KONTO_2);
	}

	public void setAbweichendeFibuNr(Long pNr)
	{
		setValue(PERS_FIBU_KONTO_2, pNr);
	}

	/** Sammelrechnung erwuenscht (fuer Leistungen ausser denen der Pflegekasse); nie null */
	public Boolean getSammelrechnungErwuenscht() throws Exception
	{
		return Boolean.valueOf(Boolean.TRUE.equals(getGeladenenWert(SAMMELRECHNUNG_KZ)));
	}

	/** Wert der Spalte; ein nur mit der Id bekanntes Objekt wird dazu erst gelesen. */
	protected Object getGeladenenWert(String pColumn) throws Exception
	{
		if (getValue(pColumn) == null && getId() != null)
		{
			readFallsSpalteNull();
		}
		return getValue(pColumn);
	}
}
