package dan.stammdaten.businessObjects;

import dan.database.DanConnection;
import dan.database.QueryDefinition;
import dan.database.implementation.DatabaseFormatter;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.database.metaData.Validator;
import dan.shared.StatPflegeRechte;
import dan.util.DanUtil;
import dan.util.Personentyp;

import java.util.ArrayList;

/**
 * Ein Mitarbeiter und Benutzer des Programms: Handzeichen (Anmeldename), Kennwort-Hash,
 * Schluessel-Code fuer die Anmeldung per Hardware-Schluessel und das dafuer verschluesselt
 * abgelegte Kennwort (Bemerkung 3).
 */
public class Mitarbeiter extends NatuerlichePerson
{
	public static final String PERS_HANDZEICHEN = "PERS_HANDZEICHEN";
	public static final String PERS_KEY_CODE = "PERS_KEY_CODE";
	public static final String PERS_BEMERKUNG_3 = "PERS_BEMERKUNG_3";
	/** Hash des Kennworts (DanConnection.buildPasswordHash) */
	public static final String PERS_KENNWORT_HASH = "PERS_RED_USER_KEY";
	/** Handzeichen des Administrators */
	public static final String HANDZEICHEN_ADMIN = "ADMIN";

	public Mitarbeiter()
	{
		super();
	}

	public Mitarbeiter(Long pId)
	{
		super(pId);
	}

	protected Mitarbeiter(Mitarbeiter pMitarbeiter)
	{
		super(pMitarbeiter);
	}

	@Override
	public Object clone()
	{
		return new Mitarbeiter(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		TableDescription lTable = TableDescription.copyFromSuperclass(Mitarbeiter.class, "onlyItem.mitarbeiter", true, true, true);
		ArrayList lRechte = new ArrayList();
		lRechte.add(StatPflegeRechte.TAB_MITARBEITER_PERSOENLICHE_DATEN);
		lTable.changeReadRights(lRechte);
		lTable.changeToNotNull(PERS_HANDZEICHEN);
		lTable.setValidator(new Validator<Person>()
		{
			@Override
			public void validate(DanConnection pDanConnection, TableDescription pTable, Person pBusinessObject, TransactionParameter pTransPara) throws Exception
			{
				pBusinessObject.validatePerson(pDanConnection, pTransPara);
			}
		});
		return lTable;
	}

	/** Der Name des Mitarbeiters ("Nachname, Vorname"), so zeigt ihn z.B. der Fenstertitel */
	@Override
	public String toString()
	{
		return getNachnameVorname();
	}

	public String getHandzeichen()
	{
		return (String) getValue(PERS_HANDZEICHEN);
	}

	public String getKeyCode()
	{
		return (String) getValue(PERS_KEY_CODE);
	}

	public void setKeyCode(String pKeyCode)
	{
		setValue(PERS_KEY_CODE, pKeyCode);
	}

	/** Das fuer die Schluessel-Anmeldung verschluesselt abgelegte Kennwort. */
	public String getBemerkung3()
	{
		return (String) getValue(PERS_BEMERKUNG_3);
	}

	public void setBemerkung3(String pBemerkung3)
	{
		setValue(PERS_BEMERKUNG_3, pBemerkung3);
	}

	public String getKennwortHash()
	{
		return (String) getValue(PERS_KENNWORT_HASH);
	}

	public void setKennwortHash(String pHash)
	{
		setValue(PERS_KENNWORT_HASH, pHash);
	}

	/** true, wenn das Kennwort zum gespeicherten Hash passt. */
	public boolean isKennwortKorrekt(String pKennwort) throws Exception
	{
		return pKennwort != null && getKennwortHash() != null
				&& DanConnection.getDanConnection().isPasswordHashKorrekt(pKennwort, getKennwortHash());
	}

	/** Die Geocon-Schnittstelle ist nicht installiert: kein Mitarbeiter ist ihr technischer Benutzer. */
	public boolean isGeocon(DanConnection pDanConnection)
	{
		return false;
	}

	private static ArrayList<Mitarbeiter> queryMitarbeiter(DanConnection pDanConnection, String pSpalte, String pWert) throws Exception
	{
		DatabaseFormatter lFormat = pDanConnection.getDatabaseFormatter();
		ColumnDescription lColumn = BusinessObject.getTableDescription(Mitarbeiter.class).getColumn(pSpalte);
		QueryDefinition lQuery = new QueryDefinition(Mitarbeiter.class);
		lQuery.setWhereClause(lFormat.formatWhereLong("PERS_PTYP_ID", Personentyp.MITARBEITER.getDatabaseTag())
				+ " AND " + lFormat.formatWhereString(lColumn, pWert));
		return lQuery.executeQuery(pDanConnection);
	}

	/** Der Mitarbeiter mit dem Handzeichen (gross geschrieben); null, wenn es keinen gibt. */
	public static Mitarbeiter getMitarbeiter(String pHandzeichen, DanConnection pDanConnection) throws Exception
	{
		if (DanUtil.isEmpty(pHandzeichen))
		{
			return null;
		}
		ArrayList<Mitarbeiter> lListe = queryMitarbeiter(pDanConnection, PERS_HANDZEICHEN, pHandzeichen.toUpperCase());
		return lListe.isEmpty() ? null : lListe.get(0);
	}

	/** Der Mitarbeiter, dem der Schluessel-Code zugeordnet ist; null, wenn keiner. */
	public static Mitarbeiter queryMitarbeiterWithKeyCode(DanConnection pDanConnection, String pKeyCode) throws Exception
	{
		if (DanUtil.isEmpty(pKeyCode))
		{
			return null;
		}
		ArrayList<Mitarbeiter> lListe = queryMitarbeiter(pDanConnection, PERS_KEY_CODE, pKeyCode);
		return lListe.isEmpty() ? null : lListe.get(0);
	}

	/** Hat der Benutzer (Handzeichen und richtiges Kennwort) schon einen Schluessel? */
	public static boolean hasMitarbeiterAlreadyKeyCode(DanConnection pDanConnection, String pHandzeichen, String pKennwort) throws Exception
	{
		Mitarbeiter lMitarbeiter = getMitarbeiter(pHandzeichen, pDanConnection);
		return lMitarbeiter != null && lMitarbeiter.isKennwortKorrekt(pKennwort) && !DanUtil.isEmpty(lMitarbeiter.getKeyCode());
	}

	/** Hat der Mitarbeiter (Stand der Datenbank) schon einen Schluessel? */
	public static boolean hasMitarbeiterAlreadyKeyCode(DanConnection pDanConnection, Mitarbeiter pMitarbeiter) throws Exception
	{
		if (pMitarbeiter == null)
		{
			return false;
		}
		Mitarbeiter lMitarbeiter = getMitarbeiter(pMitarbeiter.getHandzeichen(), pDanConnection);
		return lMitarbeiter != null && !DanUtil.isEmpty(lMitarbeiter.getKeyCode());
	}

	private static String getWhereOhneAdmin() throws Exception
	{
		String lAlias = BusinessObject.getTableDescription(Person.class).getAlias();
		ColumnDescription lColumn = BusinessObject.getTableDescription(Mitarbeiter.class).getColumn(PERS_HANDZEICHEN);
		return " AND ( " + lAlias + "." + PERS_HANDZEICHEN + " IS NULL OR " + lAlias + "." + PERS_HANDZEICHEN + " <> "
				+ BusinessObjectUtil.getFormat().formatString(HANDZEICHEN_ADMIN, lColumn) + " )";
	}

	/** Alle Mitarbeiter des aktuellen Mandanten (aktuelle und ehemalige), kurz geladen. */
	public static ArrayList queryMitarbeiterShort() throws Exception
	{
		return queryPersonenShort(Personentyp.MITARBEITER, null, "", false, false);
	}

	/** Mitarbeiter ohne den Administrator; pAlle: AktuellComboBoxModel.AKTUELLE, EHEMALIGE oder alle. */
	public static ArrayList queryMitarbeiterShortOhneAdmin(String pAlle) throws Exception
	{
		return queryPersonenShort(Personentyp.MITARBEITER, pAlle, getWhereOhneAdmin(), false, false);
	}

	public static ArrayList queryMitarbeiterShortOhneAdminOrderByFibuNr(String pAlle) throws Exception
	{
		return queryPersonenShort(Personentyp.MITARBEITER, pAlle, getWhereOhneAdmin(), true, false);
	}
}
