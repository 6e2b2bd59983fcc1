/*
 * Implements the shared master-data queries of StammdatenQueryHandler on top of a DanConnection
 * and its DatabaseFormatter, which renders the where-clause fragments. Most lookups build a
 * QueryDefinition for a business-object class, set a where and an order clause, and execute it on
 * the connection. All cost-bearer relationship lookups go through queryBeziehungen, which derives
 * its filter columns from the table description. getNextFibuKontoNr instead runs raw SQL through a
 * DanResultSet. The class is abstract, so a subclass per database system supplies what is not
 * implemented here.
 */
package dan.database.implementation;

import dan.database.DanConnection;
import dan.database.QueryDefinition;
import dan.database.StammdatenQueryHandler;
import dan.database.User;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.database.privileges.FunktionsRechtImpl;
import dan.exceptionHandling.DanException;
import dan.stammdaten.businessObjects.Bettenbelegung;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.shared.DanUserAuthorization;
import dan.stammdaten.businessObjects.BusinessObjectUtil;
import dan.stammdaten.businessObjects.KostentraegerBeziehung;
import dan.stammdaten.businessObjects.KrankenkassenBeziehung;
import dan.stammdaten.businessObjects.Mandant;
import dan.stammdaten.businessObjects.NatuerlichePerson;
import dan.stammdaten.businessObjects.Person;
import dan.stammdaten.businessObjects.Pflegeart;
import dan.stammdaten.businessObjects.Pflegekasse;
import dan.stammdaten.businessObjects.PflegekassenBeziehung;
import dan.stammdaten.businessObjects.Recht;
import dan.stammdaten.businessObjects.Sozialamt;
import dan.stammdaten.businessObjects.SozialamtBeziehung;
import dan.util.DanDate;
import dan.util.KostentraegerArt;
import dan.util.Uhr;
import dan.util.logging.DanLogger;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.logging.log4j.Logger;

/**
 * Gemeinsame Abfragen fuer Datenbanken nach SQL:2003; die Katalogabfragen liefern die
 * Ableitungen je Datenbanksystem.
 */
public abstract class SQL2003Query implements StammdatenQueryHandler
{
	protected static final Logger sLog = DanLogger.getLogger();

	protected final DanConnection danConnection;
	/**
	 * Taken from the connection so that every generated clause matches that connection's database
	 * system.
	 */
	protected final DatabaseFormatter format;

	public SQL2003Query(DanConnection pDanConnection) throws DanException
	{
		// Rejected here so that the formatter lookup below never runs on a null connection.
		if (pDanConnection == null)
		{
			throw new DanException("Keine Datenbankverbindung");
		}
		danConnection = pDanConnection;
		format = pDanConnection.getDatabaseFormatter();
	}

	@Override
	public BusinessObject getBusinessObject(Long pId, Class<? extends BusinessObject> pKlasse) throws Exception
	{
		return BusinessObjectUtil.getBusinessObject(pId, pKlasse, danConnection);
	}

	/**
	 * Rechte aus der Tabelle RECHTE; eine Zeile des Mitarbeiters geht der Vorgabe des Mandanten vor.
	 */
	@Override
	public HashMap getFunktionsRechte(User pUser, boolean pMitVorgaben, Mandant pMandant) throws Exception
	{
		QueryDefinition lQuery = new QueryDefinition(Recht.class);
		String lWhere = format.formatWhereLong(Recht.RECH_PERSMITA_ID, pUser.getId());
		// Mandant defaults are the rows without an employee; they are added only when requested
		// and when the user has an id.
		if (pMitVorgaben && pUser.getId() != null)
		{
			lWhere = "( " + lWhere + " OR " + format.formatWhereLong(Recht.RECH_PERSMITA_ID, (Long)null) + " )";
		}
		lQuery.setWhereClause(format.formatWhereLong(Recht.RECH_MAND_ID, pMandant) + " AND " + lWhere);
		// NULLS FIRST processes the defaults before the user's own rows, so in the loop a user row
		// overwrites or removes the default for the same authorization. A different order would
		// let the defaults win.
		lQuery.setOrderByClause(" ORDER BY " + Recht.RECH_PERSMITA_ID + " NULLS FIRST");
		HashMap<DanUserAuthorization, FunktionsRechtImpl> lRechte = new HashMap<>();
		for (Object lObject : lQuery.executeQuery(danConnection))
		{
			Recht lRecht = (Recht)lObject;
			DanUserAuthorization lAuthorization = lRecht.getStatPflegeRecht();
			// Rows without a mapped authorization are skipped.
			if (lAuthorization != null)
			{
				// A readable row stores the right, with change permission taken from isAendern. A
				// non-readable row removes any earlier entry: if the default grants read but the
				// user's row has read false, the authorization is missing from the result.
				if (lRecht.isLesen())
				{
					lRechte.put(lAuthorization, new FunktionsRechtImpl(lAuthorization, lRecht.isAendern()));
				}
				else
				{
					lRechte.remove(lAuthorization);
				}
			}
		}
		return lRechte;
	}

	@Override
	public <T extends BusinessObject> ArrayList<T> queryBusinessObjects(Class<T> pKlasse) throws Exception
	{
		return new QueryDefinition(pKlasse).executeQuery(danConnection);
	}

	@Override
	public Long getNextFibuKontoNr(Class pKlasse, String pColumnName, Long pPersonentyp, int pSchritt) throws Exception
	{
		// Selects the highest value of the given column among persons of the type in the current
		// mandant.
		String lSql = "SELECT MAX(" + pColumnName + ") AS MAXIMUM FROM PERSONEN WHERE "
						+ format.formatWhereCurrentMandant(Person.class, danConnection) + " AND " + format.formatWhereLong("PERS_PTYP_ID", pPersonentyp);
		Long lMaximum;
		DanResultSet lResultSet = danConnection.executeQuery(lSql);
		try
		{
			// An aggregate query returns exactly one row, so next() is not checked; MAX is NULL
			// when no person matches.
			lResultSet.next();
			lMaximum = lResultSet.getLongNull("MAXIMUM");
		}
		catch (SQLException lEx)
		{
			// Converts the SQLException into the program's exception and attaches the SQL text.
			throw danConnection.buildDanSqlException(lEx, lSql);
		}
		finally
		{
			// Closed in finally so the statement is released on errors as well.
			lResultSet.close();
		}
		if (lMaximum == null)
		{
			// Without any existing number, the first entry of the mandant's number boundaries for
			// the class is returned unchanged; if that entry is null, pSchritt itself is returned.
			Long lUntergrenze = (Long)danConnection.getCurrentMandant().getNrBoundariesForClass(pKlasse).get(0);
			return lUntergrenze != null ? lUntergrenze : Long.valueOf(pSchritt);
		}
		// Otherwise the maximum plus the step; for example, maximum 4711 with step 1 gives 4712.
		return Long.valueOf(lMaximum.longValue() + pSchritt);
	}

	@Override
	public NatuerlichePerson getNatuerlichePerson(Long pId) throws Exception
	{
		return (NatuerlichePerson)getBusinessObject(pId, NatuerlichePerson.class);
	}

	@Override
	public ArrayList<Pflegeart> queryPflegearten() throws Exception
	{
		return queryBusinessObjects(Pflegeart.class);
	}

	@Override
	public ArrayList<Pflegekasse> queryPflegekassen() throws Exception
	{
		return queryPersonen(Pflegekasse.class, Person.PTYP_KRANKEN_PFLEGE_KASSE);
	}

	@Override
	public ArrayList<Sozialamt> querySozialaemter() throws Exception
	{
		return queryPersonen(Sozialamt.class, Person.PTYP_SOZIALAMT);
	}

	/** Personen des Typs im aktuellen Mandanten */
	private ArrayList queryPersonen(Class<? extends Person> pKlasse, Long pPersonentyp) throws Exception
	{
		QueryDefinition lQuery = new QueryDefinition(pKlasse);
		// Restricts the query to the current mandant and to the given person type; both the
		// Pflegekasse and the Sozialamt lookups use this.
		lQuery.setWhereClause(format.formatWhereCurrentMandant(pKlasse, danConnection) + " AND " + format.formatWhereLong("PERS_PTYP_ID", pPersonentyp));
		return lQuery.executeQuery(danConnection);
	}

	@Override
	public ArrayList<Bettenbelegung> queryBettenbelegungEinfach(Long pBewohnerId) throws Exception
	{
		QueryDefinition lQuery = new QueryDefinition(Bettenbelegung.class);
		// Cancelled occupancies are excluded, and the result is ordered by the start of occupancy.
		lQuery.setWhereClause(format.formatWhereLong(Bettenbelegung.BEBE_PERSCLIENT_ID, pBewohnerId)
						+ " AND " + format.formatWhereBoolean(Bettenbelegung.BEBE_STORNIERT_KZ, Boolean.FALSE));
		lQuery.setOrderByClause(" ORDER BY " + Bettenbelegung.BEBE_BELEGT_VON);
		return lQuery.executeQuery(danConnection);
	}

	@Override
	public ArrayList queryKostentraegerBeziehungen(Long pBewohnerId, DanDate pVon, DanDate pBis) throws Exception
	{
		// With no art and no cost-bearer id, this returns every non-cancelled relationship of the
		// resident that overlaps the period.
		return queryBeziehungen(KostentraegerBeziehung.class, null, pBewohnerId, null, pVon, pBis);
	}

	@Override
	public ArrayList<KrankenkassenBeziehung> queryKrankenkassenBeziehungen(Long pBewohnerId, DanDate pVon, DanDate pBis) throws Exception
	{
		return queryBeziehungen(KrankenkassenBeziehung.class, KostentraegerArt.createKrankenkasseKostentraegerArt(), pBewohnerId, null, pVon, pBis);
	}

	@Override
	public ArrayList<PflegekassenBeziehung> queryPflegekassenBeziehungen(Bewohner pBewohner) throws Exception
	{
		// Passing no bounds skips the period filter, so every non-cancelled relationship is
		// returned, whatever its validity.
		return queryBeziehungen(PflegekassenBeziehung.class, KostentraegerArt.createPflegekasseKostentraegerArt(), pBewohner.getId(), null, null, null);
	}

	@Override
	public KrankenkassenBeziehung getKrankenkassenBeziehung(Long pBewohnerId, Long pKasseId) throws Exception
	{
		// Uses today as both bounds, so only relationships valid now qualify. Results come newest
		// start first when the table has a validity period, so getErste picks the latest-starting
		// one.
		return (KrankenkassenBeziehung)getErste(queryBeziehungen(KrankenkassenBeziehung.class, KostentraegerArt.createKrankenkasseKostentraegerArt(), pBewohnerId, pKasseId, Uhr.getTime(), Uhr.getTime()));
	}

	@Override
	public PflegekassenBeziehung getPflegekassenBeziehung(Long pBewohnerId, Long pKasseId) throws Exception
	{
		return (PflegekassenBeziehung)getErste(queryBeziehungen(PflegekassenBeziehung.class, KostentraegerArt.createPflegekasseKostentraegerArt(), pBewohnerId, pKasseId, Uhr.getTime(), Uhr.getTime()));
	}

	@Override
	public SozialamtBeziehung getSozialamtBeziehung(Long pBewohnerId, Long pSozialamtId) throws Exception
	{
		return (SozialamtBeziehung)getErste(queryBeziehungen(SozialamtBeziehung.class, KostentraegerArt.createSozialhilfeKostentraegerArt(), pBewohnerId, pSozialamtId, Uhr.getTime(), Uhr.getTime()));
	}

	@Override
	public SozialamtBeziehung getSozialamtBeziehungOhneBearbeiter(Long pBewohnerId, DanDate pStichtag) throws Exception
	{
		// Same lookup on a given key date, for any social office.
		return (SozialamtBeziehung)getErste(queryBeziehungen(SozialamtBeziehung.class, KostentraegerArt.createSozialhilfeKostentraegerArt(), pBewohnerId, null, pStichtag, pStichtag));
	}

	private static Object getErste(ArrayList pListe)
	{
		// An empty list yields null instead of an exception.
		return pListe.isEmpty() ? null : pListe.get(0);
	}

	/**
	 * Beziehungen eines Bewohners zu Kostentraegern: Spalten ALIAS_PERSCLIENT_ID (Bewohner),
	 * CLKO_PERSKOST_ID (der Kostentraeger), die Spalte mit der
	 * Kostentraegerart, ALIAS_STORNIERT_KZ und der Zeitraum ALIAS_GUELTIG_VON/_BIS; die neueste zuerst.
	 * @param pArt Kostentraegerart oder null fuer alle
	 * @param pKostentraegerId Kostentraeger oder null fuer alle
	 */
	private ArrayList queryBeziehungen(Class<? extends BusinessObject> pKlasse, KostentraegerArt pArt, Long pBewohnerId, Long pKostentraegerId, DanDate pVon, DanDate pBis) throws Exception
	{
		TableDescription lTable = BusinessObject.getTableDescription(pKlasse);
		String lAlias = lTable.getAlias();
		// The resident filter always applies; its column name is built from the table alias, so an
		// alias XY gives XY_PERSCLIENT_ID.
		StringBuilder lWhere = new StringBuilder(format.formatWhereLong(lAlias + "_PERSCLIENT_ID", pBewohnerId));
		for (ColumnDescription lColumn : lTable.getColumnsWithoutStandardColumns())
		{
			// Every column typed KostentraegerArt gets the art filter. The cost-bearer id is
			// attached only to a column named exactly CLKO_PERSKOST_ID.
			if (pArt != null && KostentraegerArt.class.isAssignableFrom(lColumn.getDatentyp()))
			{
				lWhere.append(" AND ").append(format.formatWhereKostentraegerArt(pArt, lColumn));
			}
			else if (pKostentraegerId != null && lColumn.getName().equals(KostentraegerBeziehung.CLKO_PERSKOST_ID))
			{
				lWhere.append(" AND ").append(format.formatWhereLong(lColumn.getName(), pKostentraegerId));
			}
		}
		// The cancellation filter is added only when the table has the column.
		if (lTable.getColumn(lAlias + "_STORNIERT_KZ") != null)
		{
			lWhere.append(" AND ").append(format.formatWhereBoolean(lAlias + "_STORNIERT_KZ", Boolean.FALSE));
		}
		boolean lMitZeitraum = lTable.getColumn(lAlias + "_GUELTIG_VON") != null && lTable.getColumn(lAlias + "_GUELTIG_BIS") != null;
		// The period filter needs both validity columns and at least one bound. Bounds are reduced
		// to the date without time, and Validation supplies the overlap condition.
		if (lMitZeitraum && (pVon != null || pBis != null))
		{
			lWhere.append(" AND ").append(Validation.getWhereFuerUeberschneidungsPruefung(pKlasse, lAlias + "_GUELTIG_VON", lAlias + "_GUELTIG_BIS",
							pVon == null ? null : pVon.getDatumOhneZeit(), pBis == null ? null : pBis.getDatumOhneZeit(), format, false, true));
		}
		QueryDefinition lQuery = new QueryDefinition(pKlasse);
		lQuery.setWhereClause(lWhere.toString());
		// Sorts by start descending only for tables with a validity period, which is what getErste
		// relies on for "newest first".
		if (lMitZeitraum)
		{
			lQuery.setOrderByClause(" ORDER BY " + lAlias + "_GUELTIG_VON DESC");
		}
		return lQuery.executeQuery(danConnection);
	}
}
