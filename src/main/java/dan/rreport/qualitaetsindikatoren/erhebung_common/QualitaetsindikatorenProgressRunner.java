/*
 * Runs as a progress task that prepares, but does not save, the business objects for a stand of
 * the QI survey. construct chooses a path from the action and from whether the stand is new, fills
 * a list and keeps it in iErgebnis. getReturn hands that list on unless the base class already
 * holds a return value. queryVariablen reads the stored variables for both paths.
 */
package dan.rreport.qualitaetsindikatoren.erhebung_common;

import dan.controlling.basic.BasicController;
import dan.database.DanConnection;
import dan.database.QueryDefinition;
import dan.gui.progressbar.DanProgressRunner;
import dan.rreport.qualitaetsindikatoren.erhebung_intern.AktionBeimSpeichern;
import dan.stammdaten.businessObjects.Aufnahmehistorie;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.Person;
import dan.stammdaten.businessObjects.Pflegeart;
import dan.stammdaten.businessObjects.Pflegestufe;
import dan.stammdaten.businessObjects.Pflegestufenhistorie;
import dan.stammdaten.businessObjects.QIErhebung;
import dan.stammdaten.businessObjects.QIVariable;
import dan.util.DanDate;
import dan.util.versions.qi.QIFeldTyp;

import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

/**
 * Stellt beim Speichern eines Standes der QI-Erhebung die zu speichernden Daten der Bewohner zusammen (Ergebnis in
 * {@link #getReturn()}: die Liste der Business-Objects oder die aufgetretene Exception):
 * <ul>
 * <li>{@link AktionBeimSpeichern#AktuelleDokumentationUebernehmen}: die bisherigen Bewohnerdaten des Standes werden
 * gelöscht und für jeden am Stichtag aufgenommenen Bewohner des Mandanten aus der aktuellen Dokumentation neu erhoben;
 * Bewohner ohne Pseudonym erhalten das nächste freie.</li>
 * <li>sonst erhält eine neue Korrektur eine Kopie der Daten des korrigierten Standes; ein gespeicherter Stand bleibt.</li>
 * </ul>
 */
public class QualitaetsindikatorenProgressRunner extends DanProgressRunner
{
   /**
    * Field type keys written into QVAR_FELDTYP of each collected variable.
    */
   public static final QIFeldTyp FELD_GEBURTSJAHR   = new QIFeldTyp(Long.valueOf(1));
   public static final QIFeldTyp FELD_GEBURTSMONAT  = new QIFeldTyp(Long.valueOf(2));
   public static final QIFeldTyp FELD_GESCHLECHT    = new QIFeldTyp(Long.valueOf(3));
   public static final QIFeldTyp FELD_EINZUGSDATUM  = new QIFeldTyp(Long.valueOf(4));
   public static final QIFeldTyp FELD_PFLEGEGRAD    = new QIFeldTyp(Long.valueOf(5));

   /** die Felder, die für jeden Bewohner erhoben werden */
   public static final List<QIFeldTyp> FELDER = List.of(FELD_GEBURTSJAHR, FELD_GEBURTSMONAT, FELD_GESCHLECHT,
                                                        FELD_EINZUGSDATUM, FELD_PFLEGEGRAD);

   private final BasicController        iController;
   private final QIErhebung             iStand;
   private final AktionBeimSpeichern    iAktion;
   /**
    * Null until construct completes.
    */
   private ArrayList<BusinessObject>    iErgebnis;

   public QualitaetsindikatorenProgressRunner(BasicController pController, Window pOwner, QIErhebung pStand,
                                              AktionBeimSpeichern pAktion)
   {
      super(pController, pOwner);
      iController = pController;
      iStand      = pStand;
      iAktion     = pAktion;
   }

   @Override
   public void construct() throws Exception
   {
      DanConnection lConnection = iController.getDanConnection();
      ArrayList<BusinessObject> lListe = new ArrayList<BusinessObject>();
      if (AktionBeimSpeichern.AktuelleDokumentationUebernehmen.equals(iAktion))
      {
         // A new stand has nothing stored, so only an existing stand's resident variables are
         // marked for deletion; they enter the list before the newly collected ones.
         if (!iStand.isNew())
         {
            // With true, variables that belong to no resident are not deleted.
            for (QIVariable lVariable : queryVariablen(iStand, true, lConnection))
            {
               lVariable.setShouldBeDeleted(true);
               lListe.add(lVariable);
            }
         }
         erhebeDokumentation(lListe, lConnection);
      }
      else if (iStand.isNew())
      {
         // A correction copies the variables of the stand it corrects; if there is no such stand,
         // the list stays empty.
         QIErhebung lKorrigiert = getKorrigiertenStand(lConnection);
         if (lKorrigiert != null)
         {
            for (QIVariable lVariable : queryVariablen(lKorrigiert, false, lConnection))
            {
               QIVariable lKopie = (QIVariable)lVariable.clone();
               // The copy gets no transaction identification and points to the new stand, while
               // the original variable stays with the corrected stand.
               lKopie.setTransactionIdentification(null);
               lKopie.setValue(QIVariable.QVAR_QERH_ID, iStand);
               lListe.add(lKopie);
            }
         }
      }
      // For an existing stand with any other action the list stays empty, so nothing is changed.
      iErgebnis = lListe;
   }

   @Override
   public Object getReturn()
   {
      // A return value stored in the base class takes precedence; otherwise the collected list is
      // returned.
      return super.getReturn() != null ? super.getReturn() : iErgebnis;
   }

   /**
    * Die Variablen des Standes; mit pNurBewohner nur die der Bewohner (mit den Bewohnern gelesen).
    */
   public static ArrayList<QIVariable> queryVariablen(QIErhebung pStand, boolean pNurBewohner, DanConnection pDanConnection) throws Exception
   {
      QueryDefinition lQuery = new QueryDefinition(QIVariable.class);
      String lWhere = pDanConnection.getDatabaseFormatter().formatWhereLong(QIVariable.QVAR_QERH_ID, pStand);
      if (pNurBewohner)
      {
         // The join reads each variable's resident along with it, and the added condition drops
         // variables that belong to no resident.
         lQuery.addJoinQuery(QIVariable.QVAR_PERSCLIENT_ID, new QueryDefinition(Bewohner.class));
         lWhere += " AND " + QIVariable.QVAR_PERSCLIENT_ID + " IS NOT NULL ";
      }
      lQuery.setWhereClause(lWhere);
      // Sorting by resident and then by field type keeps each resident's variables together in
      // field order.
      lQuery.setOrderByClause(" ORDER BY " + QIVariable.QVAR_PERSCLIENT_ID + ", " + QIVariable.QVAR_FELDTYP);
      return lQuery.executeQuery(pDanConnection);
   }

   /**
    * Der letzte gespeicherte, nicht stornierte Stand derselben Erhebung (Hauptstand) wie der neue Stand.
    */
   private QIErhebung getKorrigiertenStand(DanConnection pDanConnection) throws Exception
   {
      QIErhebung lKorrigiert = null;
      // Looks at every stand with the same intern flag as the new stand.
      for (QIErhebung lStand : QIErhebung.queryStaende((Boolean)iStand.getValue(QIErhebung.QERH_INTERN_KZ), pDanConnection))
      {
         // A match shares the main stand and is not cancelled; each later match replaces the
         // earlier one, so the last in query order wins.
         if (lStand.getValue(QIErhebung.QERH_HAUPTSTAND).equals(iStand.getValue(QIErhebung.QERH_HAUPTSTAND)) && !lStand.getStorniert().booleanValue())
         {
            lKorrigiert = lStand;
         }
      }
      return lKorrigiert;
   }

   private void erhebeDokumentation(ArrayList<BusinessObject> pListe, DanConnection pDanConnection) throws Exception
   {
      DanDate lStichtag = iStand.getStichtag();
      // Both date bounds are the stichtag, and care type and care level are not restricted.
      ArrayList lBewohnerListe = Bewohner.queryBewohnerShortAktuelle(lStichtag, lStichtag, (Pflegeart)null, (Pflegestufe)null, false, false,
                                                                     pDanConnection, "PERS_GESCHLECHT");
      Long lPseudonym = null;
      for (Object lObject : lBewohnerListe)
      {
         Bewohner lBewohner = (Bewohner)lObject;
         if (lBewohner.getValue(Person.PERS_QI_PSEUDONYM) == null)
         {
            // The next free number is fetched once and then counted up locally: if it is 40, three
            // residents without a pseudonym get 40, 41 and 42.
            if (lPseudonym == null)
            {
               lPseudonym = Bewohner.getNextPseudonymNr(pDanConnection);
            }
            // The full resident is loaded to carry the pseudonym into the list; the short list
            // entry is only read.
            Bewohner lGeladen = Bewohner.getBewohner(lBewohner.getId(), pDanConnection);
            lGeladen.setValue(Person.PERS_QI_PSEUDONYM, lPseudonym);
            pListe.add(lGeladen);
            lPseudonym = Long.valueOf(lPseudonym.longValue() + 1);
         }
         // Each field is written only when its source value is present, so a resident can end up
         // with fewer than five variables.
         DanDate lGeburtsdatum = lBewohner.getGeburtsdatum();
         if (lGeburtsdatum != null)
         {
            addVariable(pListe, lBewohner, FELD_GEBURTSJAHR, String.valueOf(lGeburtsdatum.getYear()));
            addVariable(pListe, lBewohner, FELD_GEBURTSMONAT, String.valueOf(lGeburtsdatum.getMonth()));
         }
         if (lBewohner.getGeschlecht() != null)
         {
            addVariable(pListe, lBewohner, FELD_GESCHLECHT, lBewohner.getGeschlecht().getDatabaseTag());
         }
         // Admission and care level are both taken as of the stichtag.
         Aufnahmehistorie lAufnahme = Aufnahmehistorie.getAufnahmehistorieMitPflegeartVon(lBewohner.getId(), lStichtag, false);
         if (lAufnahme != null && lAufnahme.getGueltigVon() != null)
         {
            addVariable(pListe, lBewohner, FELD_EINZUGSDATUM, lAufnahme.getGueltigVon().toDateString());
         }
         Pflegestufenhistorie lPflegestufe = Pflegestufenhistorie.getPflegestufenhistorieVon(lBewohner.getId(), lStichtag);
         if (lPflegestufe != null && lPflegestufe.getPflegestufe() != null && lPflegestufe.getPflegestufe().getGrad() != null)
         {
            addVariable(pListe, lBewohner, FELD_PFLEGEGRAD, lPflegestufe.getPflegestufe().getGrad().toString());
         }
      }
   }

   private void addVariable(ArrayList<BusinessObject> pListe, Bewohner pBewohner, QIFeldTyp pFeldTyp, String pWert)
   {
      QIVariable lVariable = new QIVariable();
      // Each new variable gets the current Mandant and is linked to iStand, the resident, the
      // field type and the text value.
      lVariable.setCurrentMandant();
      lVariable.setValue(QIVariable.QVAR_QERH_ID, iStand);
      lVariable.setValue(QIVariable.QVAR_PERSCLIENT_ID, pBewohner);
      lVariable.setValue(QIVariable.QVAR_FELDTYP, pFeldTyp);
      lVariable.setValue(QIVariable.QVAR_WERT, pWert);
      pListe.add(lVariable);
   }
}
