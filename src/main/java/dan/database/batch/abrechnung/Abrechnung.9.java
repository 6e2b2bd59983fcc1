package dan.database.batch.abrechnung;
import dan.database.ColumnNames;
import dan.finanz.abrechnung.AbrechnungData;
import dan.finanz.dta.DTA_StammdatenHandler;
import dan.stammdaten.businessObjects.Budget;
import dan.stammdaten.businessObjects.Pflegeart;
import dan.stammdaten.businessObjects.Rechnung;
import dan.stammdaten.businessObjects.RechnungsPosition;
import dan.util.DTA_Verfahren;
import dan.util.DanDate;
import dan.util.KostentraegerArt;
import dan.util.ZeitPeriode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class Abrechnung implements ColumnNames
{
  private HashMap iPruefungen; // der key ist die bewohnerId und der value das RechnunsPruefungsObjekt

  private final DanDate iAbrechnungBis;

  private boolean iPruefRuecksetzenErlaubt = false;

  private ArrayList<Rechnung> iRechnungen = new ArrayList<>(); // die in der Pruefung erzeugten Rechnungen mit Ihren Positionen
  private AbrechnungsCache iCache = new AbrechnungsCache();

  private void vergleicheUndKorrigiereDTARechnungen(ArrayList<Rechnung> pAlteRechnungen, ArrayList<Rechnung> pNeueRechnungen,
          DanDate pRechnungsDatum, AbrechnungData pAbrechnungDaten)
          throws Exception
  {
    // Alle alten DTA-Positionen ohne Teilstornos
    ArrayList<RechnungsPosition> lAltePositionList = getAlteDTAPositionenOhneTeilstornos(pAlteRechnungen);

    // Erstelle eine HashMap der Positionen, die in dieser Gruppe abgerechnet werden sollen
    HashMap<String, ArrayList<RechnungsPosition>> lNeueDTAPositionenMap = new HashMap<>();

    // Erstelle eine HashMap der Positionen, die auf bereits gestellten Rechnungen abgerechnet wurden
    HashMap<String, ArrayList<RechnungsPosition>> lBereitsAbgerechneteDTAPositionenMap = new HashMap<>();

    for (RechnungsPosition lPos : new ArrayList<>(lAltePositionList))
    {
      lBereitsAbgerechneteDTAPositionenMap.computeIfAbsent(buildDTAPositionenMapKey(lPos, pAbrechnungDaten), pKey -> new ArrayList<>()).add(lPos);
    }

    if (lBereitsAbgerechneteDTAPositionenMap.isEmpty())
    {
      return;
    }

    // Sammle die DTA-Positionen der neuen Rechnungen an denselben Empfaenger
    for (Rechnung lNeueRechnung : pNeueRechnungen)
    {
      if (lNeueRechnung.getEmpfaenger().getId().equals(pAlteRechnungen.get(0).getEmpfaenger().getId()) &&
              (lNeueRechnung.getKostentraegerArt().equals(pAlteRechnungen.get(0).getKostentraegerArt())
                      || (!lNeueRechnung.getKostentraegerArt().equals(pAlteRechnungen.get(0).getKostentraegerArt())
                      && (!KostentraegerArt.createPflegekasseKostentraegerArt().equals(lNeueRechnung.getKostentraegerArt())
                      && !KostentraegerArt.createKrankenkasseKostentraegerArt().equals(lNeueRechnung.getKostentraegerArt())
                      && !KostentraegerArt.createPflegekasseKostentraegerArt().equals(pAlteRechnungen.get(0).getKostentraegerArt())
                      && !KostentraegerArt.createKrankenkasseKostentraegerArt().equals(pAlteRechnungen.get(0).getKostentraegerArt())))))
      {
        for (RechnungsPosition lPos : new ArrayList<>(lNeueRechnung.getRechnungsPositionen()))
        {
          if (lPos.isDTAPosition())
          {
            lNeueDTAPositionenMap.computeIfAbsent(buildDTAPositionenMapKey(lPos, pAbrechnungDaten), pKey -> new ArrayList<>()).add(lPos);
          }
        }
      }
    }

    lBereitsAbgerechneteDTAPositionenMap.remove(null);
    lNeueDTAPositionenMap.remove(null);
    ArrayList<Rechnung> lDTAKorrekturRechnungen = new ArrayList<>();

    // Vergleiche neue Positionen mit alten Positionen
    for (String lKey : new ArrayList<>(lBereitsAbgerechneteDTAPositionenMap.keySet()))
    {
      ArrayList<RechnungsPosition> lNeueList = lNeueDTAPositionenMap.get(lKey);
      ArrayList<RechnungsPosition> lAlteList = lBereitsAbgerechneteDTAPositionenMap.get(lKey);
      if (lAlteList != null && lNeueList != null)
      {
        lBereitsAbgerechneteDTAPositionenMap.remove(lKey);

        ArrayList<RechnungsPosition> lNeueAbweichungList = (ArrayList<RechnungsPosition>) lNeueList.clone();
        ArrayList<RechnungsPosition> lAlteAbweichungList = (ArrayList<RechnungsPosition>) lAlteList.clone();

        for (RechnungsPosition lNeuePos : (ArrayList<RechnungsPosition>) lNeueAbweichungList.clone())
        {
          loopAlteAbweichungList:
          {
            for (RechnungsPosition lAltePos : (ArrayList<RechnungsPosition>) lAlteAbweichungList.clone())
            {
              // Eine neue und eine alte Position im gleichen Monat heben sich gegenseitig auf
              if (isEqualMonat(lNeuePos, lAltePos))
              {
                lAlteAbweichungList.remove(lAltePos);
                lNeueAbweichungList.remove(lNeuePos);
                break loopAlteAbweichungList;
              }
            }
          }
        }

        if (!isEmptyOrAlleKontenAusgeglichen(lNeueAbweichungList) || !lAlteAbweichungList.isEmpty())
        {
          erstelleStornoRechnung(pRechnungsDatum, pAbrechnungDaten, lAlteList, lDTAKorrekturRechnungen);
        }
        else
        {
          for (RechnungsPosition lPos : lNeueList)
          {
            lPos.getRechnung().getRechnungsPositionen().remove(lPos);
          }
        }
      }
    }

    for (String lKey : lBereitsAbgerechneteDTAPositionenMap.keySet())
    {
      ArrayList<RechnungsPosition> lAlteList = lBereitsAbgerechneteDTAPositionenMap.get(lKey);
      erstelleStornoRechnung(pRechnungsDatum, pAbrechnungDaten, lAlteList, lDTAKorrekturRechnungen);
    }
  }

  private boolean isEmptyOrAlleKontenAusgeglichen(ArrayList<RechnungsPosition> pPositionList) throws Exception
  {
    if (pPositionList.isEmpty())
    {
      return true;
    }
    else
    {
      pPositionList.stream().forEach(pPosition -> pPosition.setGesamtSumme(Leistungsplanung.getRechnungsPositionGesamtBetrag(pPosition)));
      return isAlleKontenAusgeglichen(pPositionList);
    }
  }

  private void erstelleStornoRechnung(DanDate pRechnungsDatum, AbrechnungData pAbrechnungDaten,
                                      ArrayList<RechnungsPosition> lAlteList,
                                      ArrayList<Rechnung> pDTAKorrekturRechnungen)
          throws Exception
  {
    Map<Rechnung, List<RechnungsPosition>> lMap = lAlteList.stream().collect(Collectors.groupingBy(RechnungsPosition::getRechnung));
    for (Rechnung lRechnung : lMap.keySet())
    {
      Rechnung lClone = (Rechnung) lRechnung.clone();
      lClone.setRechnungsPositionen(new ArrayList<>(lMap.get(lRechnung)));
      positionenSindVerschieden(lClone, new ArrayList<>(), pDTAKorrekturRechnungen, pAbrechnungDaten.getBewohner(), pRechnungsDatum,
              pAbrechnungDaten.isProRechnungslaufEineRechnung(), pAbrechnungDaten.isProBudgetEineRechnung(),
              pAbrechnungDaten.isSeparateRechnungFuer43cSGBXI(),
              pAbrechnungDaten.isEineRechnungProMonat());
    }
  }

  private String buildDTAPositionenMapKey(RechnungsPosition pPos, AbrechnungData pAbrechnungDaten)
  {
    if (pAbrechnungDaten.getBewohner().contains(pPos.getBewohner())
            && (pAbrechnungDaten.isAutomatik() ||
            ZeitPeriode.hatUeberschneidung(pAbrechnungDaten.getAbrechnungVon(), pAbrechnungDaten.getAbrechnungBis(),
                    pPos.getGueltigVon().getStartOfDay(), pPos.getGueltigBis().getEndOfDay()))
            && !((Double) 0.0).equals(pPos.getAnzahl()) && !pPos.getBetrag().isNull())
    {
      String lString = pPos.getBewohnerId() + "#" + pPos.getGueltigVon().toMonthYearString();

      if (pAbrechnungDaten.isProRechnungslaufEineRechnung())
      {
        lString += "#" + pPos.getLeistung().getRechnungslauf().getId();
      }

      if (pAbrechnungDaten.isProBudgetEineRechnung())
      {
        Budget lBudget = pPos.getBudgetForPosition(pPosition -> queryBudgetPositionen(pPosition), iCache.getBudgetCache(), iAbrechnungBis);
        lString += "#" + (lBudget != null ? lBudget.getId() : "");
      }
      if (iSeparateRechnung43cSGBXIproKasse)
      {
        if (isSeparateRechnung43cSGBXI(pPos.getRechnung()))
        {
          lString += "#" + pPos.is43cSGBXI();
        }
      }
      else
      {
        if (pAbrechnungDaten.isSeparateRechnungFuer43cSGBXI())
        {
          lString += "#" + pPos.is43cSGBXI();
        }
      }

      DTA_Verfahren lVerfahren = new DTA_StammdatenHandler().getDTAVerfahren(pPos.getLeistung());
      if (DTA_Verfahren.SGB_V.equals(lVerfahren) ||
              (lVerfahren == null && pPos.getLeistung().getVerzeichnisnummer() != null))
      {
        return lString + "#" + DTA_Verfahren.SGB_V + "#" + pPos.getLeistung().getSammelgruppe();
      }
      else if (DTA_Verfahren.SGB_XI.equals(lVerfahren) ||
              (lVerfahren == null && (pPos.getLeistung().getZuschlagsart() != null || pPos.getLeistung().getLeistungsart() != null))
      )
      {
        if (pPos.getLeistung().getPflegeart() != null)
        {
          return lString + "#" + DTA_Verfahren.SGB_XI + "#" + pPos.getLeistung().getPflegeart().getId().toString() +
                  "#" + pPos.getBudgetForPosition(pPosition -> queryBudgetPositionen(pPosition), iCache.getBudgetCache(), iAbrechnungBis);
        }
      }
    }
    return null;
  }

  private ArrayList<RechnungsPosition> getAlteDTAPositionenOhneTeilstornos(ArrayList<Rechnung> pAlteRechnungen) throws Exception
  {
    ArrayList<RechnungsPosition> lPositionList = new ArrayList<>();
    HashMap<RechnungsPosition, ArrayList<RechnungsPosition>> lTeilstornoMap = new HashMap<>();
    for (Rechnung lAlteRechnung : pAlteRechnungen)
    {
      if (lAlteRechnung.getRechnungsPositionen() == null)
      {
        lAlteRechnung.setRechnungsPositionen(RechnungsPosition.queryRechnungsPositionenMitLeistungenUndSteuern(lAlteRechnung));
      }

      for (RechnungsPosition lPosition : new ArrayList<>(lAlteRechnung.getRechnungsPositionen()))
      {
        Pflegeart lPflegeart = lPosition.getLeistung().getPflegeart();
        if (lPflegeart != null && lPflegeart.isNotNullSpalteLeer())
        {
          lAlteRechnung.setPflegeart(iCache.getPflegeart(lPflegeart.getId()));
        }
        if (lPosition.isDTAPosition())
        {
          lAlteRechnung.getRechnungsPositionen().remove(lPosition);
          lPosition.setRechnung(lAlteRechnung);
          RechnungsPosition lStorno = lPosition.getStornoVon();
          if (lStorno == null)
          {
            lPositionList.add(lPosition);
          }
          else
          {
            lTeilstornoMap.computeIfAbsent(lStorno, pKey -> new ArrayList<>()).add(lPosition);
          }
        }
      }
    }
    for (RechnungsPosition lPos : new ArrayList<>(lPositionList))
    {
      checkTeilstornoAndRemove(lPositionList, lTeilstornoMap, lPos);
    }
    lTeilstornoMap.values().forEach(pList -> lPositionList.addAll(pList));
    return lPositionList;
  }

  private void checkTeilstornoAndRemove(ArrayList<RechnungsPosition> pPositionList,
                                        HashMap<RechnungsPosition, ArrayList<RechnungsPosition>> pTeilstornoMap,
                                        RechnungsPosition pPos)
  {
    if (pTeilstornoMap.containsKey(pPos))
    {
      RechnungsPosition lRemove = removeOnePositionFromMap(pTeilstornoMap, pPos);
      while (pTeilstornoMap.containsKey(lRemove) && pTeilstornoMap.containsKey(pTeilstornoMap.get(lRemove).get(0)))
      {
        lRemove = removeOnePositionFromMap(pTeilstornoMap, lRemove);
        lRemove = removeOnePositionFromMap(pTeilstornoMap, lRemove);
      }
      pPositionList.remove(pPos);
      ArrayList<RechnungsPosition> lArrayList = pTeilstornoMap.get(pPos);
      if (lArrayList != null)
      {
        for (RechnungsPosition lLoopPos : new ArrayList<>(lArrayList))
        {
          checkTeilstornoAndRemove(lArrayList, pTeilstornoMap, lLoopPos);
        }
      }
    }
  }

  private RechnungsPosition removeOnePositionFromMap(HashMap<RechnungsPosition, ArrayList<RechnungsPosition>> pTeilstornoMap,
                                                     RechnungsPosition pPos)
  {
    ArrayList<RechnungsPosition> lArrayList = pTeilstornoMap.get(pPos);
    if (lArrayList.size() == 1)
    {
      pTeilstornoMap.remove(pPos);
      return lArrayList.get(0);
    }
    else
    {
      return lArrayList.remove(0);
    }
  }

  private boolean isPotentielleDTARechnung(Rechnung pRechnung)
  {
    return DTA_Verfahren.getAlleKostentraegerArten().contains(pRechnung.getKostentraegerArt());
  }

  private void setPruefungFehlerhaft(Rechnung pRechnung)
  {
    setDifferenzMonate(pRechnung);
    ArrayList lPositionen = pRechnung.getRechnungsPositionen();
    if (lPositionen != null)
    {
      DanDate von = pRechnung.getGueltigVon();
      DanDate bis = pRechnung.getGueltigBis();
      for (int p = 0; p < lPositionen.size(); p++)
      {
        RechnungsPosition position = (RechnungsPosition) lPositionen.get(p);
        RechnungsPruefung pruefung = (RechnungsPruefung) iPruefungen.get(position.getBewohnerId());
        if (pruefung != null)
        {
          pruefung.setFehlerhaft(von, bis);
        }
      }
    }
  }

  private boolean esGibtFuerJedenMonatEineAlteRechnung(Rechnung pRechnung, ArrayList pAlteRechnungen)
  {
    DanDate von = pRechnung.getGueltigVon();
    DanDate bis = pRechnung.getGueltigBis();
    DanDate monat = von.clone();
    while (bis.isGreaterThanOrEqualTo(monat))
    {
      if (esGibtAlteRechnung(monat, pAlteRechnungen))
      {
        monat.incrementMonths(1);
      }
      else
      {
        return false;
      }
    }
    return true;
  }

  private boolean esGibtAlteRechnung(DanDate pMonat, ArrayList pAlteRechnungen)
  {
    for (int i = 0; i < pAlteRechnungen.size(); i++)
    {
      Rechnung alteRechnung = (Rechnung) pAlteRechnungen.get(i);
      if (DanDate.liegtZwischen(pMonat, alteRechnung.getGueltigVon(), alteRechnung.getGueltigBis()))
      {
        return true;
      }
    }
    return false;
  }

  private void setDifferenzMonat(RechnungsPosition pPosition)
  {
    if (iPruefRuecksetzenErlaubt)
    {
      RechnungsPruefung pruefung = (RechnungsPruefung) iPruefungen.get(pPosition.getBewohnerId());
      if (pruefung != null)
      {
        pruefung.addMonatMitDifferenzrechnung(pPosition.getGueltigVon().getMonatsanfang());
      }
    }
  }

  private void verwahrgeldPositionenEintragen() throws Exception
  {
    for (int i = 0; i < iRechnungen.size(); i++)
    {
      Rechnung rechnung = iRechnungen.get(i);
      ArrayList rechPositionen = rechnung.getRechnungsPositionen();
      for (int k = 0; k < rechPositionen.size(); k++)
      {
        addGgfVerwahrgeldPositionen((RechnungsPosition) rechPositionen.get(k), rechnung, false, null);
      }
    }
  }

  private boolean iSeparateRechnung43cSGBXIproKasse = lSystemParameterHandler.isSeparateRechnung43cSGBXIproKasse();

  private void removePositionenMitFalschenParameternAndSetSollPflegeart(Rechnung pRechnung,
                                                                        HashMap pSollPflegeartenIds, HashMap pSollRechnungslaeufeIds)
          throws Exception
  {
    HashMap rechPflegeartenIds = new HashMap();
    HashSet<String> lStornoRemoveAusgeglichenesKontoSet = new HashSet<>();
    for (int i = 0; i < pRechnung.getRechnungsPositionen().size(); i++)
    {
      RechnungsPosition lPosition = (RechnungsPosition) pRechnung.getRechnungsPositionen().get(i);
      if (!lPosition.getIsInfoPosition())
      {
        if (pSollRechnungslaeufeIds != null && !pSollRechnungslaeufeIds.containsKey(lPosition.getLeistung().getRechnungslauf().getId()))
        {
          pRechnung.getRechnungsPositionen().remove(i);
          i--;
        }
        else
        {
          Long pflegeartId = lPosition.getPflegeartIdFuerAbrechnung();
          if (pflegeartId == null)
          {
            if (lPosition.getLeistung() != null && lPosition.getLeistung().getPflegeart() != null)
            {
              pflegeartId = lPosition.getLeistung().getPflegeart().getId();
            }
          }

          if (pflegeartId != null && pSollPflegeartenIds != null && !pSollPflegeartenIds.containsKey(pflegeartId))
          {
            // Bei Storno-Positionen: ergeben alle Positionen desselben Kontos, Monats und Bewohners zusammen 0,
            // werden sie gemeinsam entfernt und die Schleife beginnt von vorn
            if (lPosition.getStornoVon() != null)
            {
              // Schluessel merken, damit dieselbe Gruppe nach dem Neustart der Schleife nicht erneut geprueft wird
              String lKey = lPosition.getLeistung().getSachkonto().getId() + "#" + lPosition.getGueltigVon().toMonthYearString() + "#" + lPosition.getBewohner().getId();
              if (!lStornoRemoveAusgeglichenesKontoSet.contains(lKey))
              {
                lStornoRemoveAusgeglichenesKontoSet.add(lKey);
                ArrayList<RechnungsPosition> lPositionenList = new ArrayList<>();
                for (RechnungsPosition lLoopPosition : pRechnung.getRechnungsPositionen())
                {
                  if (lPosition.getLeistung().getSachkonto().equals(lLoopPosition.getLeistung().getSachkonto()) &&
                          DanDate.isGleicherMonat(lPosition.getGueltigVon(), lLoopPosition.getGueltigVon()) &&
                          lPosition.getBewohner().equals(lLoopPosition.getBewohner()))
                  {
                    lLoopPosition.setGesamtSumme(Leistungsplanung.getRechnungsPositionGesamtBetrag(lLoopPosition));
                    lPositionenList.add(lLoopPosition);
                  }
                }
                if (isAlleKontenAusgeglichen(lPositionenList))
                {
                  pRechnung.getRechnungsPositionen().removeAll(lPositionenList);
                  i = -1;
                  continue;
                }
              }
            }
            pRechnung.getRechnungsPositionen().remove(i);
            i--;
          }
          else if (pflegeartId != null)
          {
            if (!rechPflegeartenIds.containsKey(pflegeartId))
            {
              rechPflegeartenIds.put(pflegeartId, pflegeartId);
            }
          }
        }
      }
    }

    if (rechPflegeartenIds.size() == 1)
    {
      Iterator keys = rechPflegeartenIds.keySet().iterator();
      Long pflegeartId = (Long) keys.next();
      if (pflegeartId != null)
      {
        pRechnung.setPflegeart(iCache.getPflegeart(pflegeartId));
      }
    }
    else if (pRechnung.getPflegeart() != null)
    {
      pRechnung.setPflegeart(iCache.getPflegeart(pRechnung.getPflegeart().getId()));
    }
  }

  private boolean rechnungHatPositionen(Rechnung pRechnung)
  {
    ArrayList positionen = pRechnung.getRechnungsPositionen();
    if (positionen == null)
    {
      return false;
    }
    for (int i = 0; i < positionen.size(); i++)
    {
      RechnungsPosition position = (RechnungsPosition) positionen.get(i);
      if (!position.getIsInfoPosition())
      {
        return true;
      }
    }
    return false;
  }

  /**
   * Entfernt aus der Rechnung alle Positionen der Bewohner, die dort nur Infopositionen und keine echten Positionen haben.
   */
  private void removeUeberfluessigeInfoPositionen(Rechnung pRechnung)
  {
    HashMap bewohnerMitInfoPositionen = new HashMap();
    HashMap bewohnerMitRichtigenPositionen = new HashMap();

    ArrayList lPositionen = pRechnung.getRechnungsPositionen();
    for (int i = 0; i < lPositionen.size(); i++)
    {
      RechnungsPosition lPosition = (RechnungsPosition) lPositionen.get(i);
      Long lBewohnerId = lPosition.getBewohnerId();
      if (lPosition.getIsInfoPosition())
      {
        if (!bewohnerMitInfoPositionen.containsKey(lBewohnerId))
        {
          bewohnerMitInfoPositionen.put(lBewohnerId, lBewohnerId);
        }
      }
      else
      {
        if (!bewohnerMitRichtigenPositionen.containsKey(lBewohnerId))
        {
          bewohnerMitRichtigenPositionen.put(lBewohnerId, lBewohnerId);
        }
      }
    }
    Iterator keys = bewohnerMitInfoPositionen.keySet().iterator();
    while (keys.hasNext())
    {
      Long lBewohnerId = (Long) keys.next();
      if (!bewohnerMitRichtigenPositionen.containsKey(lBewohnerId))
      {
        for (int i = 0; i < pRechnung.getRechnungsPositionen().size(); i++)
        {
          RechnungsPosition lPosition = (RechnungsPosition) pRechnung.getRechnungsPositionen().get(i);
          if (lPosition.getBewohnerId().equals(lBewohnerId))
          {
            pRechnung.getRechnungsPositionen().remove(i);
            i--;
          }
        }
      }
    }
  }
}
