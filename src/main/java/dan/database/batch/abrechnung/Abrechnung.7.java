package dan.database.batch.abrechnung;
import dan.controlling.basic.BasicBewohnerCache;
import dan.database.ColumnNames;
import dan.database.StammdatenQueryHandler;
import dan.database.batch.FehlermeldungenListe;
import dan.finanz.abrechnung.AbrechnungData;
import dan.stammdaten.businessObjects.Aufnahmehistorie;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.BusinessObjectUtil;
import dan.stammdaten.businessObjects.Kostentraeger;
import dan.stammdaten.businessObjects.KostentraegerBeziehung;
import dan.stammdaten.businessObjects.KrankenPflegeKasse;
import dan.stammdaten.businessObjects.KrankenkassenBeziehung;
import dan.stammdaten.businessObjects.Person;
import dan.stammdaten.businessObjects.Pflegekasse;
import dan.stammdaten.businessObjects.PflegekassenBeziehung;
import dan.stammdaten.businessObjects.Rechnung;
import dan.stammdaten.businessObjects.RechnungsAbwesenheit;
import dan.stammdaten.businessObjects.RechnungsPosition;
import dan.stammdaten.businessObjects.Rentenstelle;
import dan.stammdaten.businessObjects.RentenstellenBeziehung;
import dan.stammdaten.businessObjects.Sozialamt;
import dan.stammdaten.businessObjects.Verwahrgeldkasse;
import dan.stammdaten.businessObjects.VerwahrgeldkassePosition;
import dan.stammdaten.businessObjects.util.PflegeartTyp;
import dan.util.DanDate;
import dan.util.DanUtil;
import dan.util.KostentraegerArt;
import dan.util.Leistungstyp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.ResourceBundle;

/** Erzeugt Rechnungen fuer diverse Kostentraeger des Bewohners.
  * Mit wahlweiser Behandlung von Sammelrechnungen.
  */
public class Abrechnung implements ColumnNames
{
  /** Zugriff auf die Stammdaten */
  private StammdatenQueryHandler stammdatenQuery = null;

  private FehlermeldungenListe fehlermeldungen = new FehlermeldungenListe();

  private ArrayList bewohnerMonateFuerLeistungsnachweise = new ArrayList();
  private ArrayList iVerwahrgeldPositionen = new ArrayList();


  /** HashMap mit den Pruefungen pro Bewohner
    * key: Bewohnerid als Long
    * object: RechnungsPruefung
    */
  private HashMap iPruefungen;

  /** Lokalisierung des Programms */
  private ResourceBundle resources = ResourceBundle.getBundle("dan.resources.abrechnung");




  private ArrayList<Rechnung> iRechnungen = new ArrayList<Rechnung>();
  private HashMap<Long, Verwahrgeldkasse> iVerwahrgeldkassen = new HashMap<Long, Verwahrgeldkasse>();
  private HashMap iVerwahrgeldBeziehungen = new HashMap();
  /** Array mit RechnungsPosition, die den Saldo des Verwahrgeldkontos auf 0 ausgleichen */
  private ArrayList iVerwahrgeldAusgleiche = new ArrayList();


  /** Liefert den Index des Verwahrgeldausgleichs des Bewohners in iVerwahrgeldAusgleiche.
    * @param pBewohnerId Id des Bewohners
    * @return Index des Ausgleichs, oder -1 wenn keiner vorhanden ist
    */
  private int getIndexVerwahrgeldausgleich (Long pBewohnerId)
  {
    for (int i = 0; i < iVerwahrgeldAusgleiche.size(); i++)
    {
      RechnungsPosition ausgleich = (RechnungsPosition) iVerwahrgeldAusgleiche.get(i);
      if (pBewohnerId.equals(ausgleich.getBewohnerId()))
      {
        return i;
      }
    }
    return -1;
  }


  /** Fuegt zwei Rechnungen mit identischem Empfaenger zu genau einer zusammen.
    * Die Positionen der alten Rechnung werden zu Neuen hinzugefuegt.
    * Bereits beinhaltete Positionen werden in der neuen Rechnung ignoriert.
    * Wichtig beim Mischen von geloeschten Storno-Gegenbuchungen. (Siehe Hashcode und equals von RechnungsPostion)
    */
  private void addNewRechnung(Bewohner pBewohner, Rechnung pAlteRechnung, ArrayList pRechnungenListe, AbrechnungData pAbrechnungsDaten) throws Exception
  {
    ArrayList altePositionen = RechnungsPosition.queryRechnungsPositionenMitLeistungenUndSteuern( pAlteRechnung );
    
    // pAlteRechnung auf durch Monate gesplittet...
    if ( pAbrechnungsDaten.isEineRechnungProMonat() )
    {
      // fenster erzeugen
      DanDate altVon = pAlteRechnung.getGueltigVon().getMonatsanfang();
      DanDate altBis = pAlteRechnung.getGueltigBis();

      // Monate erzeugen
      for (DanDate von = altVon.clone(); altBis.isGreaterThanOrEqualTo(von); von.incrementMonths(1) )
      {
        Rechnung alteRechnungClone = (Rechnung)pAlteRechnung.clone();
        
        alteRechnungClone.setGueltigVon(von.getMonatsanfang());
        alteRechnungClone.setGueltigBis(von.getMonatsende());
        
        addNewRechnung(pBewohner, alteRechnungClone, altePositionen, pRechnungenListe, pAbrechnungsDaten);
      }      
    }
    else // keine aufteilung
    {
      addNewRechnung(pBewohner, pAlteRechnung, altePositionen, pRechnungenListe, pAbrechnungsDaten);
    }
  }
  
  /** Sucht eine passende Rechnung (oder erzeugt eine neue) und fuegt ihr die Gutschriftspositionen
    * der stornierten Rechnung hinzu.
    * @param pBewohner Bewohner des Monats der abgerechnet wird
    * @param pRechnungenListe in der aktuellen Rechnungsliste wird gesucht nach einer passenden vorhandenen Rechnung
    * @param pAlteRechnung storniere Rechnung
    * @param pAltePositionen Positionen der stornierten Rechnung
    */
  private void addNewRechnung(Bewohner pBewohner, Rechnung pAlteRechnung, ArrayList pAltePositionen, ArrayList pRechnungenListe, AbrechnungData pAbrechnungsDaten) throws Exception
  {
    Rechnung newRechnung = findPassendeRechnung(pAlteRechnung, pRechnungenListe, pAbrechnungsDaten.isEineRechnungProMonat());

    // falls passende Rechnung NICHT gefunden wurde, eine neue erzeugen
    if ( newRechnung == null )
    {
      newRechnung = Rechnung.cloneForAbrechnung( pAlteRechnung, pAbrechnungsDaten.getRechnungsDatum() );
      if (!sammelrechnungErwuenscht( pAlteRechnung ))
      {
        newRechnung.setBewohner(pBewohner);
      }
      pRechnungenListe.add(newRechnung);
    }

    // Abrechnungszeitraum der Pruefung des Bewohners
    RechnungsPruefung pruefung = (RechnungsPruefung)iPruefungen.get(pBewohner.getId());
    DanDate lAbrechnungVon = pruefung.getAbrechnungVon();
    DanDate lAbrechnungBis = pruefung.getAbrechnungBis();

    ArrayList<Bewohner> abzurechnendeBewohner = pAbrechnungsDaten.getBewohner();
    
    for (int i = 0; i < pAltePositionen.size(); i++)
    {
      RechnungsPosition position = (RechnungsPosition)pAltePositionen.get(i);

      if (isPositionForGGFTeilStorno( pBewohner, pAlteRechnung, newRechnung, lAbrechnungVon, lAbrechnungBis, abzurechnendeBewohner, position ) )
      {
        if (isUeberschneidungPositionMitPruefung(position))
        {
          newRechnung.addRechnungsPosition(getGutschriftsPosition( position, pAlteRechnung ), false);
  
        }
      }
    }
  }



  /** 
   * Prueft, ob fuer die Position der alten Rechnung eine Gutschrift in die neue Rechnung aufgenommen werden soll.
   */
  protected boolean isPositionForGGFTeilStorno(Bewohner pBewohner, Rechnung pAlteRechnung, Rechnung newRechnung, DanDate lAbrechnungVon, DanDate lAbrechnungBis, ArrayList<Bewohner> abzurechnendeBewohner, RechnungsPosition position)
  {
    return 
                                       // der zu bearbeitende Bewohner - gilt nicht fuer echte Sammelrechnungen
                                       (position.getBewohner().getId().equals(pBewohner.getId()) || (pAlteRechnung.getBewohnerNICHTSammelrechnung() == null) && abzurechnendeBewohner.contains( position.getBewohner() ) )
                                      &&
                                      !position.getIsInfoPosition() &&
                                      // Position darf nicht der Verwahrgeldausgleich sein, da dieser nur mit Vorsicht gesondert behandelt wird !
                                      !Leistungstyp.createTypVerwahrgeldAusgleich().equals(position.getLeistung().getLeistungstyp()) &&
                                      // Position muss vollstaendig in die Rechnung enthalten sein
                                      position.getGueltigVon().isGreaterThanOrEqualTo( pAlteRechnung.getGueltigVon() ) &&
                                      pAlteRechnung.getGueltigBis().isGreaterThanOrEqualTo( position.getGueltigBis() ) &&
                                      // neue Rechnung darf noch keine Gegenbuchung besitzen
                                      !newRechnung.enthaeltGegenbuchung( position ) &&
                                      // Position liegt im Abrechnungszeitraum der Pruefung
                                      position.getGueltigVon().isGreaterThanOrEqualTo( lAbrechnungVon)
                                      && position.getGueltigBis().isSmallerThanOrEqualTo(lAbrechnungBis);
  }


  /**
   * Liefert zurück, ob ein Kostentraeger (:Kostentraeger) eine Sammelrechnung erhalten will oder nicht.
   * @param  pRechnung Die Rechnung als Konstrukt für das Ermitteln des Empfanegers und der Kostentraegerart.
   * @return boolean Ist Sammelrechnung gewünscht?
   * @throws Exception Datenhaltungsfehler.
   */
  private boolean sammelrechnungErwuenscht (Rechnung pRechnung) throws Exception
  {
    Person empfaenger = (Person)BusinessObjectUtil.getBusinessObject(pRechnung.getEmpfaenger().getId(), Person.class);
    KostentraegerArt kostentraegerArt = pRechnung.getKostentraegerArt();
    // pruefen, ob Sammelrechnung ueberhaupt gewuenscht und erlaubt ist
    if (KostentraegerArt.createPflegekasseKostentraegerArt().equals(kostentraegerArt) &&
        (empfaenger instanceof Pflegekasse))
    {
      return (((Pflegekasse)empfaenger).getSammelrechnungErwuenschtPflegekasse());
    }
    else
    {
      return (empfaenger instanceof Kostentraeger) && (((Kostentraeger)empfaenger).getSammelrechnungErwuenscht());
    }
  }


  /** Sucht in der Rechnungsliste eine zur stornierten Rechnung passende Rechnung.
    * @param pAlteRechnung storniere Rechnung
    * @param pRechnungenListe in der aktuellen Rechnungsliste wird gesucht nach einer passenden vorhandenen Rechnung
    * @return Wenn eine passende Rechnung gefunden wurde, so wird diese zurueckgeliefert, ansonsten null
    */
  private Rechnung findPassendeRechnung (Rechnung pAlteRechnung, ArrayList pRechnungenListe, boolean pEineRechnungProMonat) throws Exception
  {
    Rechnung lRechnung;
    // Pruefen, ob Rechnung mit selbem Kostentraeger, Gueltgikeit und Datum schon existiert
    for (int r = 0; r < pRechnungenListe.size(); r++)
    {
      lRechnung = (Rechnung)pRechnungenListe.get(r);
      if (  ( !DanUtil.hasValueChanged( lRechnung.getBewohnerNICHTSammelrechnung(), pAlteRechnung.getBewohnerNICHTSammelrechnung() ) ||
               rechnungenEnthaltenGleichenBewohner( pAlteRechnung, lRechnung )
             )
          &&
          rechnungGefunden(lRechnung, pAlteRechnung.getEmpfaenger().getId(),
          pAlteRechnung.getKostentraegerArt(), pAlteRechnung.getGueltigVon(), pAlteRechnung.getGueltigBis(), pEineRechnungProMonat, false, null, false, null, false, null ,null))
      {
        return lRechnung;
      }
    }
    return null;
  }





  /** Erzeugt eine neue Rechnung fuer den Empfaenger.
    */
  private Rechnung createNewRechnung(boolean pIsSammelrechnung,
          Bewohner pBewohner,
          DanDate pRechnungsDatum,
          DanDate pGueltigVon,
          DanDate pGueltigBis,
          Person pEmpfaenger,
          RechnungsPosition pPosition,
          Person pSelbstzahlerRechEmpf,
          KostentraegerArt pKostentraegerArt,
    String pBemerkung) throws Exception
  {
    Rechnung lRechnung = new Rechnung();

    // Bewohnerbezug nur setzen wenn KEINE Sammelrechnung
    if (!pIsSammelrechnung)
    {
      lRechnung.setBewohner(pBewohner);

      // Bemerkung nur setzen, wenn KEINE Sammelrechnung
      lRechnung.setBemerkung(pBemerkung);
    }

    lRechnung.setDatum(pRechnungsDatum);
    lRechnung.setGueltigVon(pGueltigVon);
    lRechnung.setGueltigBis(pGueltigBis);
    lRechnung.setRechnungsArt(Rechnung.RECHNUNG);
    lRechnung.setStorniert(Boolean.FALSE);
    lRechnung.setEmpfaenger(pEmpfaenger);
    
    lRechnung.setAnteil(bestimmeAnteil(pEmpfaenger.getId(), pPosition));

    lRechnung.setAbbuchenVon(Rechnung.getLastschriftEmpfaenger(pBewohner, pEmpfaenger));
    if (pEmpfaenger.getId().equals(pSelbstzahlerRechEmpf.getId()) && !KostentraegerArt.createPflegekasseKostentraegerArt().equals(pKostentraegerArt))
    {
      lRechnung.setKostentraegerArt(KostentraegerArt.createSelbstzahlerKostentraegerArt());
    }
    else
    {
      lRechnung.setKostentraegerArt(pKostentraegerArt);
    }
    return lRechnung;
  }

  /** er erzeugte, oder gefundenen Rechnungen des Bewohners werden die Abwesendheiten hinzugefuegt,
    * falls diese Rechnung Heimkosten ausser Eigenanteilen enthaelt
    * @param pRechnungen ArrayList mit <code>Rechnung</code>
    * @param pAbwesenheiten ArrayList mit <code>RechnungsAbwesenheit</code>
    */
  private void addGgfAbwesenheiten(ArrayList pRechnungen, ArrayList pAbwesenheiten)
  {
    if (pRechnungen == null || pRechnungen.isEmpty() || pAbwesenheiten.isEmpty()){
      return;
    }
    Rechnung rechnung;

    for (int i = 0; i < pRechnungen.size(); i++)
    {
      rechnung = (Rechnung)pRechnungen.get(i);
      if (rechnung.enthaeltHeimkostenAusserEigenanteilen())
      {
        for (int k = 0; k < pAbwesenheiten.size(); k++)
        {
          rechnung.addRechnungsAbwesenheit((RechnungsAbwesenheit)pAbwesenheiten.get(k));
        }
      }
    }
  }

  /** Merkt Bewohner und Monat fuer Leistungsnachweise vor, wenn die Leistung der Position
    * einen Einzelnachweis erfordert und die Anzahl nicht 0 ist.
    */
  private void addGgfLeistungsnachweise(RechnungsPosition position, Bewohner bewohner)
  {
    if ((position.getVereinbarteLeistung() != null &&
         position.getVereinbarteLeistung().getIsEinzelnachweisErforderlich())
        || (position.getVereinbarteLeistung() == null &&
            position.getLeistungFuerNachweisAusdruck().isEinzelnachweis()))
    {
      if (!new Double(0d).equals(position.getAnzahl()))
      {
        BewohnerMonatContainer container = new BewohnerMonatContainer(bewohner,
                                                                      position.getGueltigVon().getMonatsanfang());
        if (!bewohnerMonateFuerLeistungsnachweise.contains(container))
        {
          bewohnerMonateFuerLeistungsnachweise.add(container);
        }
      }
    }
  }

  /** 
   * Fuer Rechnungen an die Pflegekasse werden Bewohner und Monat fuer Leistungsnachweise vorgemerkt,
   * wenn der Bewohner in diesem Monat laut Aufnahmehistorie in der Tagespflege war.
   */
  private void addGgfLeistungsnachweiseBayern() throws Exception
  {
    for (Rechnung lRechnung : iRechnungen)
    {
      if (KostentraegerArt.createPflegekasseKostentraegerArt().equals (lRechnung.getKostentraegerArt()))
      {
        for (RechnungsPosition lPosition : lRechnung.getRechnungsPositionen())
        {
          BewohnerMonatContainer lContainer = new BewohnerMonatContainer(lPosition.getBewohner(), lPosition.getGueltigVon().getMonatsanfang());
          if (!bewohnerMonateFuerLeistungsnachweise.contains(lContainer))
          {
            Bewohner lBewohner = lContainer.getBewohner();
            DanDate lMonat = lContainer.getMonat();
            ArrayList<Aufnahmehistorie> lAufnahmehistorie = BasicBewohnerCache.getInstance().getAufnahmehistorie(lBewohner, lMonat.getMonatsanfang().getStartOfDay(), lMonat.getMonatsende().getEndOfDay());
            for (Aufnahmehistorie lHistorie : lAufnahmehistorie)
            {
              if (PflegeartTyp.TAGESPFLEGE.equals(lHistorie.getPflegeart().getTyp()))
              {
                bewohnerMonateFuerLeistungsnachweise.add(lContainer);
                break;
              }
            }
          }
        }
      }
    }
  }

  /** ermittelt passende Kostentraegerbeziehung des Bewohners zum Empfaenger.
    */
  private KostentraegerBeziehung getKostentraegerBeziehung(Person empfaenger, Long bewohnerId, KostentraegerArt pKostentraegerArt, ArrayList kostentraegerBeziehungen) throws Exception
  {
    if (empfaenger instanceof KrankenPflegeKasse || empfaenger instanceof Sozialamt)
    {
      if (kostentraegerBeziehungen != null)
      {
        for (int i = 0; i < kostentraegerBeziehungen.size(); i++)
        {
          PflegekassenBeziehung beziehung = (PflegekassenBeziehung)kostentraegerBeziehungen.get(i);
          if ( beziehung.getPflegekasse().getId().equals( empfaenger.getId()  )
              && beziehung.getKostentraegerArt().equals( pKostentraegerArt )
            )
          {
            return beziehung;
          }
        }
      }
      // Beziehung wurde nicht gefunden, deshalb aus DB holen.
      // Nicht davon ausgehen, dass Leistungen (kostentraegerBeziehungen) drin sind
      if (empfaenger instanceof Sozialamt)
      {
        return stammdatenQuery.getSozialamtBeziehung(bewohnerId, empfaenger.getId());
      }
      else
      if (empfaenger instanceof KrankenPflegeKasse)
      {
        if (KostentraegerArt.createKrankenkasseKostentraegerArt().equals(pKostentraegerArt))
        {
          KrankenkassenBeziehung kkBeziehung = stammdatenQuery.getKrankenkassenBeziehung(bewohnerId, empfaenger.getId());
          if (kkBeziehung != null)
          {
            return kkBeziehung;
          }
          else
          {
            // Sonderfall falls Pflegekassen vergesen wurde für die Kombikasse
            return stammdatenQuery.getPflegekassenBeziehung(bewohnerId, empfaenger.getId());
          }
        }
        if (KostentraegerArt.createPflegekasseKostentraegerArt().equals(pKostentraegerArt))
        {
          // Sonderfall falls Krankenkassen vergesen wurde für die Kombikasse
          PflegekassenBeziehung pkBeziehung = stammdatenQuery.getPflegekassenBeziehung(bewohnerId, empfaenger.getId());
          if (pkBeziehung != null)
          {
            return pkBeziehung;
          }
          else
          {
            return stammdatenQuery.getKrankenkassenBeziehung(bewohnerId, empfaenger.getId());
          }
        }
      }
    }
    if (empfaenger instanceof Rentenstelle)
    {
      if (kostentraegerBeziehungen != null)
      {
        for (int i = 0; i < kostentraegerBeziehungen.size(); i++)
        {
          PflegekassenBeziehung lBeziehung = (PflegekassenBeziehung)kostentraegerBeziehungen.get(i);
          if ( lBeziehung.getPflegekasse().getId().equals( empfaenger.getId()  )
              && lBeziehung.getKostentraegerArt().equals( pKostentraegerArt )
            )
          {
            return lBeziehung;
          }
        }
      }
      // Beziehung wurde nicht gefunden, deshalb aus DB holen.
      // Nicht davon ausgehen, dass Leistungen (kostentraegerBeziehungen) drin sind
      return RentenstellenBeziehung.getRentenstellenBeziehung(bewohnerId, empfaenger.getId());
    }
    return null;
  }


  /** Erzeugt fuer Verwahrgeld-Positionen eine Verwahrgeldkassenposition und merkt sie vor.
    */
  private void addGgfVerwahrgeldPositionen(RechnungsPosition position, Rechnung rechnung, boolean nurFuerPlanung, Rechnung sollstornoRechnung) throws Exception
  {
    if (Leistungstyp.createTypVerwahrgeld().equals(position.getLeistung().getLeistungstyp()))
    {
      VerwahrgeldkassePosition verwPosition = erzeugeVerwahrgeldkassenPosition(position, rechnung, resources, iVerwahrgeldkassen, fehlermeldungen, nurFuerPlanung, iVerwahrgeldBeziehungen,sollstornoRechnung, null);
      if (verwPosition != null)
      {
        iVerwahrgeldPositionen.add(verwPosition);
      }
    }
  }
  
  /** Erzeugt eine Verwahrgeldkassenposition zur Rechnungsposition, ohne Planung und mit eigenen Zwischenspeichern.
    */
  public static VerwahrgeldkassePosition erzeugeVerwahrgeldkassenPosition(RechnungsPosition rechPosition, Rechnung rechnung, Long pOldPositionsId) throws Exception
  {
    return erzeugeVerwahrgeldkassenPosition(rechPosition, rechnung, ResourceBundle.getBundle("dan.resources.abrechnung"),  new HashMap(), null, false, new HashMap(), null, pOldPositionsId);
  }
}
