package dan.database;

import dan.database.metaData.ColumnDescription;
import dan.database.metaData.IndexDescription;
import dan.database.metaData.TableDescription;
import dan.database.metaData.databaseCreation.DBColumn;
import dan.database.metaData.databaseCreation.DBSize;
import dan.database.metaData.databaseCreation.ForeignKey;
import dan.stammdaten.businessObjects.Bettenbelegung;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.KrankenkassenBeziehung;
import dan.stammdaten.businessObjects.Mandant;
import dan.stammdaten.businessObjects.NatuerlichePerson;
import dan.stammdaten.businessObjects.Pflegeart;
import dan.stammdaten.businessObjects.Pflegekasse;
import dan.stammdaten.businessObjects.PflegekassenBeziehung;
import dan.stammdaten.businessObjects.Sozialamt;
import dan.stammdaten.businessObjects.SozialamtBeziehung;
import dan.util.DanDate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

/**
 * Abfragen auf die Datenbank: neue Ids, Katalog (Tabellen, Spalten, Indices, Schluessel) und
 * haeufige fachliche Abfragen.
 */
public interface StammdatenQueryHandler
{
	/** naechste Id aus der Sequenz */
	Long getId() throws Exception;

	/** das vollstaendig gelesene Objekt oder null */
	BusinessObject getBusinessObject(Long pId, Class<? extends BusinessObject> pKlasse) throws Exception;

	/**
	 * Lesbare Rechte des Benutzers im Mandanten (Recht -> FunktionsRechtImpl).
	 * @param pMitVorgaben auch die Vorgaben des Mandanten (Zeilen ohne Mitarbeiter)
	 */
	HashMap getFunktionsRechte(User pUser, boolean pMitVorgaben, Mandant pMandant) throws Exception;

	/** alle Objekte der Klasse im aktuellen Mandanten */
	<T extends BusinessObject> ArrayList<T> queryBusinessObjects(Class<T> pKlasse) throws Exception;

	/** naechste Fibu-Kontonummer der Personen des Typs (groesste vergebene + pSchritt) */
	Long getNextFibuKontoNr(Class pKlasse, String pColumnName, Long pPersonentyp, int pSchritt) throws Exception;

	NatuerlichePerson getNatuerlichePerson(Long pId) throws Exception;

	ArrayList<Pflegeart> queryPflegearten() throws Exception;

	ArrayList<Pflegekasse> queryPflegekassen() throws Exception;

	ArrayList<Sozialamt> querySozialaemter() throws Exception;

	/** Bettenbelegungen des Bewohners (nicht storniert), nach Beginn */
	ArrayList<Bettenbelegung> queryBettenbelegungEinfach(Long pBewohnerId) throws Exception;

	/** alle Kostentraegerbeziehungen des Bewohners, die den Zeitraum beruehren */
	ArrayList queryKostentraegerBeziehungen(Long pBewohnerId, DanDate pVon, DanDate pBis) throws Exception;

	ArrayList<KrankenkassenBeziehung> queryKrankenkassenBeziehungen(Long pBewohnerId, DanDate pVon, DanDate pBis) throws Exception;

	ArrayList<PflegekassenBeziehung> queryPflegekassenBeziehungen(Bewohner pBewohner) throws Exception;

	/** heute gueltige Beziehung des Bewohners zur Kasse oder null */
	KrankenkassenBeziehung getKrankenkassenBeziehung(Long pBewohnerId, Long pKasseId) throws Exception;

	PflegekassenBeziehung getPflegekassenBeziehung(Long pBewohnerId, Long pKasseId) throws Exception;

	SozialamtBeziehung getSozialamtBeziehung(Long pBewohnerId, Long pSozialamtId) throws Exception;

	/** am Stichtag gueltige Sozialamtsbeziehung des Bewohners oder null */
	SozialamtBeziehung getSozialamtBeziehungOhneBearbeiter(Long pBewohnerId, DanDate pStichtag) throws Exception;

	boolean tableExists(String pTableName) throws Exception;

	boolean columnExists(ColumnDescription pColumn) throws Exception;

	boolean columnExists(String pColumnName) throws Exception;

	boolean columnExists(String pTableName, String pColumnName) throws Exception;

	boolean indexExists(String pIndexName) throws Exception;

	boolean userExists(String pOwnerName) throws Exception;

	DBColumn getSystemColumn(ColumnDescription pColumn) throws Exception;

	ArrayList querySystemColumns(String pTableName) throws Exception;

	ArrayList queryOwnerTabellen() throws Exception;

	ArrayList queryIndicesAll(String pTableName) throws Exception;

	ArrayList queryIndicesNotPK() throws Exception;

	ArrayList queryIndexColumns(IndexDescription pIndexDescription) throws Exception;

	Hashtable queryPrimaryKeys() throws Exception;

	ArrayList<ForeignKey> queryForeignKeys(TableDescription pMasterTable) throws Exception;

	ArrayList<ForeignKey> queryForeignKeys() throws Exception;

	HashMap queryAllSynonyms(int pAnzahl) throws Exception;

	ArrayList<User> queryUserAll() throws Exception;

	DBSize queryDatenbankgroesse() throws Exception;
}
