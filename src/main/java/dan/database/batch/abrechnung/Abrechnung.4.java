package dan.database.batch.abrechnung;
import dan.database.ColumnNames;
import dan.database.DanConnection;
import dan.finanz.abrechnung.AbrechnungData;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.Rechnung;
import dan.stammdaten.businessObjects.RechnungsPosition;
import dan.stammdaten.businessObjects.RechnungsSteuer;
import dan.stammdaten.businessObjects.util.KostenaufteilungID47370_GueltigVon;
import dan.util.DanDate;
import dan.util.DanUtil;
import dan.util.KostentraegerArt;
import dan.util.KostentraegerSammel;
import dan.util.Money;
import dan.util.ZeitPeriode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.stream.Collectors;

public class Abrechnung implements ColumnNames
{
  private DanConnection     iDanConnection = null;
  
  /***************************************************************************************************************
   * Alle BewohnerMonate, für die Leistungsnachweise erzeugt werden sollen
   **************************************************************/
  private ArrayList         bewohnerMonateFuerLeistungsnachweise = new ArrayList();

  /**
   * Speichert für Bewohner das zugehörige Prüf-Objekt ab
   */
  private HashMap           iPruefungen;
  private boolean           iPruefRuecksetzenErlaubt = false;
  


  /**
   * Alle im angegebenen Zeitraum bestehenden Rechnungen. 
   */
  private ArrayList<Rechnung>           iRechnungen = new ArrayList<Rechnung>();
  private AbrechnungsCache  iCache = new AbrechnungsCache();

  /**
   * Übernimmt die Informationen, in welchem Monat Differenzrechnungen erzeugt wurden, in die Prüfung-Objekte
   * der Bewohner.  
   */
  private void setDifferenzMonate(Rechnung pRechnung, Long pBewohnerId)
  {
    if(!iPruefRuecksetzenErlaubt)
      return;
    RechnungsPruefung pruefung = (RechnungsPruefung) iPruefungen.get(pBewohnerId);
    if(pruefung == null)
      return;
      
    for(DanDate monat = pRechnung.getGueltigVon(); pRechnung.getGueltigBis().isGreaterThanOrEqualTo(monat);
        monat = monat.getNextMonth())
    {
      pruefung.addMonatMitDifferenzrechnung(monat);
    }
  }

  private boolean rechnungenKoenntenGleichSein(Rechnung pAlteRechnung, Rechnung pNeueRechnung)
  {
    // Rechnungen an Kranken- oder Pflegekasse werden nicht mit Rechnungen anderer Kostenträgerarten zusammengefasst:
    KostentraegerArt kArtOld = pAlteRechnung.getKostentraegerArt();
    KostentraegerArt kArtNew = pNeueRechnung.getKostentraegerArt();
    if(!kArtOld.equals(kArtNew) &&
        (        KostentraegerArt.createKrankenkasseKostentraegerArt().equals(kArtOld) 
         || KostentraegerArt.createKrankenkasseKostentraegerArt().equals(kArtNew)
         || KostentraegerArt.createPflegekasseKostentraegerArt().equals(kArtOld)
         || KostentraegerArt.createPflegekasseKostentraegerArt().equals(kArtNew)) )
      return false;
    return (!DanUtil.hasValueChanged(pAlteRechnung.getBewohnerNICHTSammelrechnung(), pNeueRechnung.getBewohnerNICHTSammelrechnung()) 
          || rechnungenEnthaltenGleichenBewohner(pAlteRechnung, pNeueRechnung))
      && pAlteRechnung.getEmpfaenger().getId().equals(pNeueRechnung.getEmpfaenger().getId())
      && ZeitPeriode.hatUeberschneidung(pAlteRechnung.getGueltigVon(), pAlteRechnung.getGueltigBis(),
                                        pNeueRechnung.getGueltigVon(), pNeueRechnung.getGueltigBis());
  }

  /**
   * Erzeugt die Rechnungspositionen für die Leistungsnachweise. Erzeugte Rechnungspositionen, die
   * sich auf einen Kostenträger beziehen, der nicht im KostenträgerSammel enthalten ist, werden
   * nicht gespeichert.  
   */

  private void setGgfRechnungspositionenFuerLeitungsnachweis(Bewohner bewohner, DanDate abrechnungsMonat, Leistungsplanung leistungsplanung, KostentraegerSammel pSollKostentraegerSammel)
  {
    BewohnerMonatContainer container = new BewohnerMonatContainer(bewohner, abrechnungsMonat);
    int index = bewohnerMonateFuerLeistungsnachweise.indexOf(container);
    if(index != -1)
    {
      container = (BewohnerMonatContainer) bewohnerMonateFuerLeistungsnachweise.get(index);
      container.getBewohner().setRechnungsPositionen
      (
        RechnungsPosition.createRechnungsPositionen
        (
          filterKostentraeger(leistungsplanung.getAlleRechnungspositionen(), pSollKostentraegerSammel), leistungsplanung.getFehlermeldungen()
        )
      );
    }
  }
  
  /**
   * Liefert nur die Positionen zurück, deren Kostenträger im angegebenen Kostenträgersammel zu finden sind
   */
  private ArrayList<RechnungsPosition> filterKostentraeger(ArrayList<RechnungsPosition> pPositionen, KostentraegerSammel pSollKostentraegerSammel)
  {
    ArrayList<RechnungsPosition> newPositionen = new ArrayList<RechnungsPosition>(pPositionen.size());
    for(RechnungsPosition position : pPositionen)
    {
      if(pSollKostentraegerSammel.contains(position.getKostentraegerArt()))
        newPositionen.add(position);
    }
    return newPositionen;
  }
  
  /**
   * Berechnet für alle Rechnungspositionen die Summen und speichert die Ergebnisse in den Positionen ab. 
   * Positionen, deren Gesamtsumme null ergibt, werden von der Rechnung entfernt. Rechnungen ohne Positionen
   * oder mit ausgeglichenen Konten werden entfernt, Rechnungen mit Summe null werden ggf. aufgeteilt.
   */

  private void berechnePositionsSummen(AbrechnungData pAbrechnungsData) throws Exception
  {
    HashMap<String,ArrayList<RechnungsPosition>> lGruppiereProBewohnerMonat = berechnePositionsSummenGruppiereProBewohnerMonat(pAbrechnungsData);
    removeGgfUmbuchungImUmstellungsmonat(lGruppiereProBewohnerMonat, pAbrechnungsData);
    berechneRechnungssteuerUndBetraege();
  }

  private HashMap<String,ArrayList<RechnungsPosition>> berechnePositionsSummenGruppiereProBewohnerMonat(AbrechnungData pAbrechnungsData) 
    throws Exception
  {
    HashMap<String,ArrayList<RechnungsPosition>> lPositionenProBewohnerMonatMap = new HashMap<String,ArrayList<RechnungsPosition>>();
    Rechnung rechnung;
    RechnungsPosition lPosition;
    for(int r = 0; r < iRechnungen.size(); ++r)
    {
      rechnung = (Rechnung) iRechnungen.get(r);
      ArrayList<RechnungsPosition> positionen = rechnung.getRechnungsPositionen();
      HashMap<String,ArrayList<RechnungsPosition>> lPositionenProMonatMap = new HashMap<String,ArrayList<RechnungsPosition>>();
      for(int p = 0; p < positionen.size(); ++p)
      {
        lPosition = (RechnungsPosition) positionen.get(p);
        Money posSumme = Leistungsplanung.getRechnungsPositionGesamtBetrag(lPosition);
        if(!posSumme.isNull())
        {
          lPosition.setGesamtSumme(posSumme);
          String lKey =  lPosition.getBewohnerId() + "#" + lPosition.getGueltigVon().toMonthYearString(); 
          lPositionenProMonatMap.computeIfAbsent(lKey, pKey -> new ArrayList<RechnungsPosition>()).add(lPosition);
        }
        else
        {
          /**
           * Rechnungspositionen ohne Betrag werden geloescht  
           */
          positionen.remove(p);
          --p;
        }
      }
      
      for(String lKey: lPositionenProMonatMap.keySet())
      {
        ArrayList<RechnungsPosition> lArrayList = lPositionenProMonatMap.get(lKey);
        if(isAlleKontenAusgeglichen(lArrayList))
          positionen.removeAll(lArrayList);
        else
          removeGGFNullKontenDurchUmstellung(pAbrechnungsData, positionen, lArrayList);
      }
      for(RechnungsPosition _lPosition: positionen)
      {
        String lKey =  _lPosition.getBewohnerId() + "#" + _lPosition.getGueltigVon().toMonthYearString(); 
        lPositionenProBewohnerMonatMap.computeIfAbsent(lKey, pKey -> new ArrayList<RechnungsPosition>()).add(_lPosition);
      }
    }
    return (lPositionenProBewohnerMonatMap);
  }
  
  private void removeGGFNullKontenDurchUmstellung(
    AbrechnungData pAbrechnungsData,
    ArrayList<RechnungsPosition> positionen, 
    ArrayList<RechnungsPosition> lArrayList) throws Exception
  {
    /** 
     * Ist die Kostenaufteilung aktiv und eine alte Rechnung vorhanden, werden je Sachkonto die Positionen
     * entfernt, deren Konto ausgeglichen ist und die eine Stornoposition enthalten.
     */
          
    KostenaufteilungID47370_GueltigVon lKostenaufteilung = iCache.getKostenaufteilung();
    if(lKostenaufteilung.isActive(lArrayList.get(0).getGueltigVon()) && 
       !DanDate.BEGINN_DER_ZEITRECHNUNG.equals(lKostenaufteilung.getGueltigVon()))
    {
      if(isAlteRechnungVorhanden(lArrayList.get(0).getBewohnerId(), lArrayList.get(0).getGueltigVon(), pAbrechnungsData, lKostenaufteilung))
      {
        HashMap<Long,ArrayList<RechnungsPosition>> lPositionenProMonatKontoMap = new HashMap<Long,ArrayList<RechnungsPosition>>();
        for(RechnungsPosition lPosition: lArrayList)
        {
          lPositionenProMonatKontoMap.computeIfAbsent(
            lPosition.getLeistung().getSachkonto().getId(),
            pKey -> new ArrayList<RechnungsPosition>()
          ).add(lPosition);
        }
        for(Long lKontoKey: lPositionenProMonatKontoMap.keySet())
        {
          ArrayList<RechnungsPosition> lKontenListList = lPositionenProMonatKontoMap.get(lKontoKey);
          if(isAlleKontenAusgeglichen(lKontenListList) && lKontenListList.stream().anyMatch(lPos -> lPos.getStornoVon() != null))
          {
            positionen.removeAll(lKontenListList);
          }
        }
      }
    }
  }
  
  private void removeGgfUmbuchungImUmstellungsmonat(HashMap<String,ArrayList<RechnungsPosition>> pGruppiereProBewohnerMonat, AbrechnungData pAbrechnungsData) throws Exception
  {
    for(String lKey: pGruppiereProBewohnerMonat.keySet())
    {
      ArrayList<RechnungsPosition> lArrayList = pGruppiereProBewohnerMonat.get(lKey);
      DanDate lMonat = lArrayList.get(0).getGueltigVon();
      KostenaufteilungID47370_GueltigVon lKostenaufteilung = iCache.getKostenaufteilung();
      if(lKostenaufteilung.isActive(lMonat) &&
         !DanDate.BEGINN_DER_ZEITRECHNUNG.equals(lKostenaufteilung.getGueltigVon()) &&
         isNullRechnungVorhanden(lArrayList))
      {
        if(isAlteRechnungVorhanden(lArrayList.get(0).getBewohnerId(), lMonat, pAbrechnungsData, lKostenaufteilung))
        {
          new SachkontoUmbuchungsPruefung().doForPositionenUmbuchung(
            lArrayList, 
            pList -> 
            {
              pList.forEach(lPos -> lPos.getRechnung().getRechnungsPositionen().remove(lPos));
            }
          );
        }
      }
    }
  }
  
  private boolean isNullRechnungVorhanden(ArrayList<RechnungsPosition> pArrayList)
  {
    Map<Rechnung,Money> lMap = pArrayList.stream().collect(
      Collectors.groupingBy(
        RechnungsPosition::getRechnung, 
        Collectors.mapping( RechnungsPosition::getGesamtSumme, 
        Collectors.reducing
        (
          Money.createMoneyMitBetragNull(), 
          (pMoney1, pMoney2) -> pMoney1.add(pMoney2)
        ))));
    return lMap.values().stream().anyMatch(pMoney -> pMoney.isNull());
  }
  
  private boolean isAlteRechnungVorhanden(Long pBewohnerId, DanDate pMonat, AbrechnungData pAbrechnungsData, KostenaufteilungID47370_GueltigVon lKostenaufteilung) throws Exception
  {
    RechnungenCache lRechnungsCache = iCache.getRechnungsCache(pAbrechnungsData.getAbrechnungVon(), pAbrechnungsData.getAbrechnungBis(), pAbrechnungsData.getKostentraegerSammel(),pAbrechnungsData.getBewohner());
    ArrayList<Rechnung> lRechnungen = lRechnungsCache.getRechnungen(pBewohnerId, pMonat.getMonatsanfang(), pMonat.getMonatsende(), pAbrechnungsData.getKostentraegerSammel());
    if(lRechnungen.stream().anyMatch(lRechnung -> 
        {
          return !Boolean.TRUE.equals(lRechnung.getStorniert()) &&
                 !lRechnung.isStornoRechnung() &&
                 !lRechnung.isVersion2oderGroesser(lKostenaufteilung);
          }))
    {
      return true;
    }
    return false;
  }
  
  private void berechneRechnungssteuerUndBetraege() throws Exception
  {
    Rechnung rechnung;
    Money rechSumme;
    ArrayList positionen;
    HashMap rechSteuern;
    for(int r = 0; r < iRechnungen.size(); ++r)
    {
      rechnung = (Rechnung) iRechnungen.get(r);
      positionen = rechnung.getRechnungsPositionen();

      rechSumme = new Money(Money.BD_NULL, iDanConnection.getCurrentMandant().getHauswaehrung());
      rechSteuern = new HashMap();
      for(int p = 0; p < positionen.size(); ++p)
      {
        RechnungsPosition position = (RechnungsPosition) positionen.get(p);
        if(!position.getIsInfoPosition())
        {
          rechSumme = rechSumme.add(position.getGesamtSumme());
          addGgfUmsatzsteuern(position, rechSteuern);
        }
        if (position.getPflegepauschale() != null)
        {
          position.setEmpfaengerPflegepauschale(position.getPflegepauschale().getRechnungsEmpfaenger());
        }
      }

      //Summen der Umsatzsteuerbeträge in alle Rechnungssummen einrechnen
      Iterator keys = rechSteuern.keySet().iterator();
      while (keys.hasNext())
      {
        RechnungsSteuer rechSteuer = (RechnungsSteuer) rechSteuern.get(keys.next());
        rechSumme = rechSumme.add(rechSteuer.berechneSteuerBetrag());
      }

      if(!rechnungHatPositionen(rechnung))
      {
        iRechnungen.remove(r);
        --r;
      }
      else if(rechSumme.isNull())
      {
        if(isAlleKontenAusgeglichen(rechnung.getRechnungsPositionen()))
        {
          iRechnungen.remove(r);
          --r;
        }
        else
        {
          splitRechnung(rechnung);
          if(!rechnungHatPositionen(rechnung))
          {
            iRechnungen.remove(r);
            --r;
          }
        }
      }
    }
  }
  
  private boolean isAlleKontenAusgeglichen(ArrayList<RechnungsPosition> pPositionenList) throws Exception
  {
    HashMap lKonten = new HashMap();
    for(int i = 0; i < pPositionenList.size(); ++i)
    {
      RechnungsPosition lPosition = pPositionenList.get(i);
      if(!lPosition.getIsInfoPosition())
      {
        /** 
         * Auszugleichende Konten ermitteln ....
         */
        String lKey = lPosition.getBewohnerId() + "#" + lPosition.getLeistung().getSachkonto().getId();
        Money lBetragKonto = (Money)lKonten.get(lKey);
        if(lBetragKonto == null)
          lBetragKonto = lPosition.getGesamtSumme();
        else
          lBetragKonto = lBetragKonto.add(lPosition.getGesamtSumme());
        lKonten.put(lKey, lBetragKonto);
        
        /**
         * mit Umsatzsteuerbetragen .....
         */
        RechnungsSteuer  lRechnungsSteuer = lPosition.getRechnungsSteuer();
        if(lRechnungsSteuer != null)
        {
          String lKeySteuer = lPosition.getBewohnerId() + "#" + iCache.getUmsatzsteuer(lRechnungsSteuer.getUmsatzsteuer()).getSachkonto().getId();
          Money  lSteuerBetrag = lPosition.getGesamtSumme().multiply(lRechnungsSteuer.getSteuersatz());
          
          Money lBetragSteuerKonto = (Money)lKonten.get(lKeySteuer);
          if(lBetragSteuerKonto == null)
            lBetragSteuerKonto = lSteuerBetrag;
          else
            lBetragSteuerKonto = lBetragSteuerKonto.add(lSteuerBetrag);
          lKonten.put(lKeySteuer, lBetragSteuerKonto);
        }
      }
    }
    
    Iterator lKeys = lKonten.keySet().iterator();
    while(lKeys.hasNext())
    {
      Money lBetragKonto = (Money)lKonten.get(lKeys.next());
      if(!lBetragKonto.isNull())
        return (false);
    }
    return (true);
  }

  /**
   * Teilt eine Rechnung mit Summe null auf: Stornopositionen bzw. negative Positionen werden
   * in eine zweite Rechnung verschoben.
   */
  private void splitRechnung(Rechnung pRechnung)
  {
    if(pRechnung.getId() != null) // bereits gespeicherte Rechnung wird nicht aufgeteilt

      return;
    if(removeGegengleichePositionen(pRechnung) == 0)
    // Positionen waren rein gegengleich

    {
      return;
    }

    if(!rechnungHatPositionen(pRechnung))
    {
      return;
    }

    pRechnung.setAbbuchenVon(null); // Abbuchen-Von wird zurückgesetzt, bevor die Zweitrechnung kopiert wird

    Rechnung zweiteRechnung = ((Rechnung) pRechnung.clone());
    zweiteRechnung.removeAllRechnungsPositionen();

    ArrayList<RechnungsPosition> positionen = pRechnung.getRechnungsPositionen();
    if(aufteilungNachStornoMoeglich(pRechnung))
  
    {
      ArrayList<RechnungsPosition> lNichtVerschobenePosList = new ArrayList<RechnungsPosition>();
      for(int i = 0; i < positionen.size(); ++i)
      {
        RechnungsPosition position = (RechnungsPosition) positionen.get(i);
        if (position.getStornoVon() != null && !position.getIsInfoPosition() )
        {
          if(lNichtVerschobenePosList.stream().anyMatch(lPos -> 
              isEqual(lPos, position) &&
              DanUtil.equals(lPos.getBezeichnung(), position.getBezeichnung()) &&
              DanUtil.equals(lPos.getValue("REPO_ANTEIL_EMPF_ID"),position.getValue("REPO_ANTEIL_EMPF_ID"))))
          {
            if(position.getRechnungsSteuer() != null)
            {
              position.setRechnungsSteuer((RechnungsSteuer) position.getRechnungsSteuer().clone());
            }
            zweiteRechnung.addRechnungsPosition(position, false);
            positionen.remove(i);
            --i;
          }
          else
          {
            lNichtVerschobenePosList.add(position);
          }
        }
      }
      /*
       * Ergeben die verbleibenden Positionen in Summe null, werden auch die
       * nicht verschobenen Stornopositionen verschoben.
       */
      Money lSummeVerbleibenderPositionen = 
        positionen.stream().filter(pPosition -> !pPosition.getIsInfoPosition()).map(RechnungsPosition::getGesamtSumme).reduce(Money.createMoneyMitBetragNull(), (pMoney1, pMoney2) -> pMoney1.add(pMoney2));
      if(lSummeVerbleibenderPositionen.isNull())
      {
        for(RechnungsPosition lPosition : lNichtVerschobenePosList)
        {
          if(lPosition.getRechnungsSteuer() != null)
          {
            lPosition.setRechnungsSteuer((RechnungsSteuer) lPosition.getRechnungsSteuer().clone());
          }
          zweiteRechnung.addRechnungsPosition(lPosition, false);
          positionen.remove(lPosition);
        }
      }
    }
    else
    {
      for(int i = 0; i < positionen.size(); ++i)
      {
        RechnungsPosition position = (RechnungsPosition) positionen.get(i);
        if(position.getGesamtSumme().isNegativ() && !position.getIsInfoPosition())
        {
          if(position.getRechnungsSteuer() != null)
          {
            position.setRechnungsSteuer((RechnungsSteuer) position.getRechnungsSteuer().clone());
          }
          zweiteRechnung.addRechnungsPosition(position, false);
          positionen.remove(i);
          --i;
        }
      }
    }

    iRechnungen.add(zweiteRechnung);
  }

  private int removeGegengleichePositionen(Rechnung pRechnung)
  {
    RechnungsPosition p1;
    RechnungsPosition p2;
    ArrayList positionen = pRechnung.getRechnungsPositionen();
    for(int i = 0; i < positionen.size(); ++i)
    {
      p1 = (RechnungsPosition) positionen.get(i);
      if(p1.isShouldBeDeleted())
        continue; // wird schon geloescht

      for(int k = 0; k < positionen.size(); ++k)
      {
        p2 = (RechnungsPosition) ((RechnungsPosition) (positionen.get(k))).clone();

        p2.setBetrag(p2.getBetrag().negate());
        if(p2.isShouldBeDeleted())
          continue; // wird schon geloescht

        if(isEqual(p1, p2))
        {
          p1.setShouldBeDeleted(true);
          p2.setShouldBeDeleted(true);
        
          break;
        }
      }

    }
    // Jetzt alle Positionen wirklich loeschen

    for(int i = 0; i < positionen.size(); ++i)
    {
      p1 = (RechnungsPosition) positionen.get(i);
      if(p1.isShouldBeDeleted())
      {
        positionen.remove(i);
        --i;
      }
    }
    return (positionen.size());
  }

  private boolean aufteilungNachStornoMoeglich(Rechnung pRechnung)
  {
    Money summe1 = Money.createMoneyMitBetragNull();
    Money summe2 = Money.createMoneyMitBetragNull();
    RechnungsPosition position;
    ArrayList positionen = pRechnung.getRechnungsPositionen();
    for(int i = 0; i < positionen.size(); ++i)
    {
      position = (RechnungsPosition) positionen.get(i);
      if(!position.getIsInfoPosition())
      {
        if(position.getStornoVon() == null)
          summe1 = summe1.add(position.getGesamtSumme());
        else
          summe2 = summe2.add(position.getGesamtSumme());
      }
    }

    return (!summe1.isNull() && !summe2.isNull());
  }

  
}
