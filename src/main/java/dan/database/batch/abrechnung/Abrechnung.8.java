package dan.database.batch.abrechnung;

import dan.application.Application;
import dan.database.ColumnNames;
import dan.database.batch.Fehlermeldung;
import dan.database.batch.FehlermeldungenListe;
import dan.exceptionHandling.DanValidationException;
import dan.exceptionHandling.DanWrappedRunTimeException;
import dan.finanz.abrechnung.AbrechnungData;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.Budget;
import dan.stammdaten.businessObjects.BusinessObjectUtil;
import dan.stammdaten.businessObjects.JuristischePerson;
import dan.stammdaten.businessObjects.KrankenPflegeKasse;
import dan.stammdaten.businessObjects.Pflegeart;
import dan.stammdaten.businessObjects.Rechnung;
import dan.stammdaten.businessObjects.RechnungsPosition;
import dan.stammdaten.businessObjects.RechnungsPruefZeitraum;
import dan.stammdaten.businessObjects.Rechnungslauf;
import dan.stammdaten.businessObjects.VereinbarteLeistung;
import dan.stammdaten.businessObjects.VerwahrgeldBeziehung;
import dan.stammdaten.businessObjects.Verwahrgeldkasse;
import dan.stammdaten.businessObjects.VerwahrgeldkassePosition;
import dan.stammdaten.shared.AktuellComboBoxModel;
import dan.util.DanDate;
import dan.util.DanProgressView;
import dan.util.DanUtil;
import dan.util.KostentraegerArt;
import dan.util.Monat;
import dan.util.Money;
import dan.util.Personentyp;
import dan.util.Prozentsatz;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.ResourceBundle;

public class Abrechnung implements ColumnNames
{
    
    private FehlermeldungenListe fehlermeldungen = new FehlermeldungenListe();
    
    private ArrayList iRechnungsPositionenFuerPlanung = new ArrayList();
    private HashMap iPruefungen;
    private ResourceBundle resources = ResourceBundle.getBundle("dan.resources.abrechnung");
   
    private boolean iPruefRuecksetzenErlaubt = false;
    
    /**
     * Liste der neu erzeugten Rechnungen
     */
    private ArrayList<Rechnung> iRechnungen = new ArrayList<>();
    private final DanDate iAbrechnungBis;
    private AbrechnungsCache iCache = new AbrechnungsCache();
    private ArrayList iGepruefteAlteRechnungen = new ArrayList();
    private boolean iSeparateRechnung43cSGBXIproKasse = lSystemParameterHandler.isSeparateRechnung43cSGBXIproKasse();
 
       
    /**
     * Wandelt eine Rechnungsposition in eine VerwahrgeldkassePosition um, falls das angegebene Einnahmekennzeichen korrekt gesetzt ist.
     * @param pIstFuerLeistungsplanungsRechnung Wenn gesetzt, wird keine VerwahrgeldkassePosition gebildet
     * @param pAlteRechnung ggfs. altes Storno der Rechnungsposition
     */
    private static VerwahrgeldkassePosition erzeugeVerwahrgeldkassenPosition(RechnungsPosition pRechnungsPosition,
                                                                             Rechnung pRechnung,
                                                                             ResourceBundle resources,
                                                                             HashMap pVerwahrgeldkassen,
                                                                             ArrayList fehlermeldungen,
                                                                             boolean pIstFuerLeistungsplanungsRechnung,
                                                                             HashMap pVerwahrgeldBeziehungen,
                                                                             Rechnung pAlteRechnung,
                                                                             Long pOldPositionsId) throws Exception
    {
        Long bewohnerId = pRechnungsPosition.getBewohnerId();
        if (pRechnungsPosition.getIstVerwahrgeldEinnahme() == null)
        {
            Bewohner lBewohner = Bewohner.getBewohner(bewohnerId);
            String positionText = pRechnungsPosition.getLeistungsNummer() + ", " + pRechnungsPosition.getBezeichnung();
            if (pAlteRechnung != null && pAlteRechnung.getNummer() != null)
            {
                positionText += " " + pAlteRechnung.getRechnungsArt() + " " + pAlteRechnung.getNummer();
            }
            String text = resources.getString("error.keinEinnahmeKennzeichen.part1") + " " + positionText + " " +
                    resources.getString("error.keinEinnahmeKennzeichen.part2");
            if (fehlermeldungen == null)
            {
                throw new DanValidationException(text);
            }
            fehlermeldungen.add(new Fehlermeldung(Fehlermeldung.FEHLER, 13, text, lBewohner));
            pRechnung.setFehlerhaft();
            return null;
        }
        
        if (pRechnungsPosition.getBetrag().isNull()) //Hinweis an User
        {
            Bewohner lBewohner = Bewohner.getBewohner(bewohnerId);
            String text = resources.getString("error.verwahrgeldkasse.betragNull");
            text = text.replace("<leistung>", pRechnungsPosition.getLeistungsNummer() + ", " + pRechnungsPosition.getLeistung().getBezeichnung());
            if (fehlermeldungen != null)
            {
                fehlermeldungen.add(new Fehlermeldung(Fehlermeldung.HINWEIS, 100, text, lBewohner));
            }
        }
        
        if (pRechnungsPosition.getAnzahl().doubleValue() == 0) //Hinweis an User
        {
            Bewohner lBewohner = Bewohner.getBewohner(bewohnerId);
            String text = resources.getString("error.verwahrgeldkasse.anzahlNull");
            text = text.replace("<leistung>", pRechnungsPosition.getLeistungsNummer() + ", " + pRechnungsPosition.getLeistung().getBezeichnung());
            if (fehlermeldungen != null)
            {
                fehlermeldungen.add(new Fehlermeldung(Fehlermeldung.HINWEIS, 101, text, lBewohner));
            }
        }
        
        if (pRechnungsPosition.getAnzahl() < 0)
        {
            Bewohner lBewohner = Bewohner.getBewohner(bewohnerId);
            String text = resources.getString("error.verwahrgeldkasse.anzahlNegativ");
            text = text.replace("<leistung>", pRechnungsPosition.getLeistungsNummer() + ", " + pRechnungsPosition.getLeistung().getBezeichnung());
            if (fehlermeldungen == null)
            {
                throw new DanValidationException(text);
            }
            fehlermeldungen.add(new Fehlermeldung(Fehlermeldung.FEHLER, 102, text, lBewohner));
            pRechnung.setFehlerhaft();
            return null;
        }

        VerwahrgeldBeziehung verwBeziehung = getVerwahrgeldBeziehung(pRechnungsPosition, resources, fehlermeldungen, pVerwahrgeldBeziehungen, pOldPositionsId);
        if (verwBeziehung == null || verwBeziehung.getVerwahrgeldkasse() == null)
        {
            pRechnung.setFehlerhaft();
            return null;
        }
        Verwahrgeldkasse kasse = getVerwahrgeldkasse(verwBeziehung.getVerwahrgeldkasse().getId(), pVerwahrgeldkassen);
        DanDate offenerMonat = kasse.getOffenerMonat().getBuchungsmonat().getMonatsanfang();
        DanDate belegdatum = pRechnung.getDatum();
        if (offenerMonat.isGreaterThan(belegdatum) && !pIstFuerLeistungsplanungsRechnung) //Wenn keine Leistungsplanungsrechnung wird das Belegdatum auf den offenen Monat geändert
        {
            Bewohner lBewohner = Bewohner.getBewohner(bewohnerId);
            belegdatum = offenerMonat;
            String text = resources.getString("error.verwahrgeldkasseOffenerMonat.part1") + " " + pRechnungsPosition.getLeistungsNummer() + ", " +
                          pRechnungsPosition.getLeistung().getBezeichnung() + " " + resources.getString("error.verwahrgeldkasseOffenerMonat.part2") + " " +
                          lBewohner + " " + resources.getString("error.verwahrgeldkasseOffenerMonat.part3") + " " +
                          kasse.getNummer() + ", " + kasse.getBezeichnung() + " " + resources.getString("error.verwahrgeldkasseOffenerMonat.part4") + " " +
                          Monat.getMonatsnameUndJahr(pRechnung.getDatum()) + " " + resources.getString("error.verwahrgeldkasseOffenerMonat.part5") + " " +
                          Monat.getMonatsnameUndJahr(belegdatum) + " " + resources.getString("error.verwahrgeldkasseOffenerMonat.part6");
            if (fehlermeldungen != null)
            {
                fehlermeldungen.add(new Fehlermeldung(Fehlermeldung.HINWEIS, 103, text, lBewohner));
            }
        }
        if (!pIstFuerLeistungsplanungsRechnung)
        {
            VerwahrgeldkassePosition verwPosition = new VerwahrgeldkassePosition();
            Money betrag = (Money)pRechnungsPosition.getBetrag().clone();
            if (pRechnungsPosition.getIstVerwahrgeldEinnahme() != null && !pRechnungsPosition.getIstVerwahrgeldEinnahme())
            {
                betrag = betrag.negate();
            }
            verwPosition.setAnzahl(pRechnungsPosition.getAnzahl());
            verwPosition.setBelegdatum(belegdatum);
            verwPosition.setBetrag(betrag);  
            verwPosition.setBuchungstext(pRechnungsPosition.getBezeichnung());
            verwPosition.setLeistung(pRechnungsPosition.getLeistung());
            verwPosition.setBewohner(verwBeziehung.getBewohner());
            verwPosition.setVerwahrgeldkasse(kasse);
            verwPosition.setRechnungsPosition(pRechnungsPosition);
            return verwPosition;
        }
        else
        {
            return null;
        }
    }

    

    /**
     * Liefert die Verwahrgeldbeziehung des Bewohners der angegebenen Rechnungsposition.
     * @param pVerwahrgeldBeziehungen Cache der Verwahrgeldbeziehungen je Bewohner-Id
     * @param pOldPositionsId ggfs. Id der alten Rechnungsposition
     */
    private static VerwahrgeldBeziehung getVerwahrgeldBeziehung(RechnungsPosition pRechnungsPosition, 
                                                                ResourceBundle resources, 
                                                                ArrayList fehlermeldungen,
                                                                HashMap pVerwahrgeldBeziehungen,
                                                                Long pOldPositionsId) throws Exception
    {
        Long bewohnerId = pRechnungsPosition.getBewohnerId();
        VerwahrgeldBeziehung verwBeziehung = (VerwahrgeldBeziehung)pVerwahrgeldBeziehungen.get(bewohnerId);
        if (verwBeziehung != null)
        {
            return verwBeziehung;
        }
        verwBeziehung = VerwahrgeldBeziehung.getVerwahrgeldBeziehung(pRechnungsPosition.getBewohner());
        pVerwahrgeldBeziehungen.put(bewohnerId, verwBeziehung);
        if (verwBeziehung == null || verwBeziehung.getVerwahrgeldkasse() == null)
        {
            Bewohner lBewohner = Bewohner.getBewohner(bewohnerId);
            String text = resources.getString("error.keineVerwahrgeldkasse.part1") + " " + lBewohner + " " +
                          resources.getString("error.keineVerwahrgeldkasse.part2") + " " + pRechnungsPosition.getLeistungsNummer() + ", " +
                          pRechnungsPosition.getLeistung().getBezeichnung() + " " + resources.getString("error.keineVerwahrgeldkasse.part3");
            if (fehlermeldungen == null)
            {
                if (Personentyp.GELOESCHTER_BEWOHNER.equals(lBewohner.getPersonentyp()) &&
                    pOldPositionsId != null)
                {
                    VerwahrgeldkassePosition lPosition = VerwahrgeldkassePosition.queryFuerRechnungsPosition(pOldPositionsId);
                    if (lPosition != null)
                    {
                        verwBeziehung = new VerwahrgeldBeziehung();
                        verwBeziehung.setBewohner(lPosition.getBewohner());
                        verwBeziehung.setVerwahrgeldkasse(lPosition.getVerwahrgeldkasse());
                        pVerwahrgeldBeziehungen.put(bewohnerId, verwBeziehung);
                        return verwBeziehung;
                    }
                }
                throw new DanValidationException(text);
            }
            fehlermeldungen.add(new Fehlermeldung(Fehlermeldung.FEHLER, 104, text, lBewohner));
        }
        return verwBeziehung;
    }


    private static Verwahrgeldkasse getVerwahrgeldkasse(Long kassenId, HashMap verwahrgeldkassen) throws Exception
    {
        if (verwahrgeldkassen.isEmpty())
        {
            ArrayList kassen = Verwahrgeldkasse.queryVerwahrgeldkassen(Application.getInstance().getDanConnection(), AktuellComboBoxModel.ALLE);
            for (int i = 0; i < kassen.size(); i++)
            {
                Verwahrgeldkasse kasse = (Verwahrgeldkasse)kassen.get(i);
                verwahrgeldkassen.put(kasse.getId(), kasse);
            }
        }
        return (Verwahrgeldkasse)verwahrgeldkassen.get(kassenId);
    }
    

    private Prozentsatz bestimmeAnteil(Long empfaengerId, RechnungsPosition position) throws Exception
    {
        VereinbarteLeistung vLeistung = position.getVereinbarteLeistung();
        if (vLeistung == null)
        {
            return null;
        }
        if (vLeistung.getRechnungsEmpfaenger() == null ) //Leistung ohne Rechnungsempfänger neu laden
        {
            vLeistung = (VereinbarteLeistung)BusinessObjectUtil.getBusinessObject(vLeistung.getId(), VereinbarteLeistung.class);
        }
        if (vLeistung.getRechnungsEmpfaenger().getId().equals(empfaengerId))
        {     
            return vLeistung.getAnteilErsterRechnungsempfaenger();
        }
        
        if (vLeistung.getMaxbetragErsterRechnungsempfaenger() == null)
        {
            return vLeistung.getAnteilZweiterRechnungsempfaenger();
        }
        return null;
    }






    private boolean rechnungGefunden(Rechnung rechnung, Long empfaengerId, KostentraegerArt kostentraegerArt, 
                                     DanDate rechnungGueltigVon, DanDate rechnungGueltigBis, boolean pEineRechnungProMonat,
                                     boolean pProRechnungslaufEineRechnung, Rechnungslauf pRechnungslauf, boolean pProBudget,
                                     Budget pBudget, boolean p43cSGBXI, Pflegeart pHilfsmittelIKPflegart, RechnungsPosition pPosition) throws Exception
    {
        if (!rechnung.getEmpfaenger().getId().equals(empfaengerId)) //empfaengerId nicht gleich
        {
            return false;
        }
        if ((kostentraegerArt.equals(KostentraegerArt.createPflegekasseKostentraegerArt()) || kostentraegerArt.equals(KostentraegerArt.createKrankenkasseKostentraegerArt()))
            && !rechnung.getKostentraegerArt().equals(kostentraegerArt)) // P <-> K wird nicht zusammengezählt
        {
            return false;
        }
        if (KostentraegerArt.createPflegekasseKostentraegerArt().equals(rechnung.getKostentraegerArt()))
        {
            if (!rechnung.getKostentraegerArt().equals(kostentraegerArt))//Pflegekassen-Rechnungen nehmen keine anderen Kostenträgerarten auf
            {
                return false;
            }
        }

        if (pEineRechnungProMonat)
        {
            boolean isSelberMonat = DanDate.isGleicherMonat(rechnungGueltigVon, rechnung.getGueltigVon())//von und bis liegen alle
                    && DanDate.isGleicherMonat(rechnungGueltigBis, rechnung.getGueltigBis())             //im selben Monat
                    && DanDate.isGleicherMonat(rechnungGueltigVon, rechnungGueltigBis);
            if (!isSelberMonat)
            {
                return false;
            }
        }

        if (!isPassendeRechnung(rechnung, pProRechnungslaufEineRechnung, pRechnungslauf, pProBudget, pBudget, p43cSGBXI, pHilfsmittelIKPflegart, pPosition))
        {
            return false;
        }

        if (rechnung.getGueltigVon().isGreaterThan(rechnungGueltigVon))
        {
            rechnung.setGueltigVon(rechnungGueltigVon);
        }
        if (rechnungGueltigBis.isGreaterThan(rechnung.getGueltigBis()))
        {
            rechnung.setGueltigBis(rechnungGueltigBis);
        }
        return true;
    }


    private boolean isPassendeRechnung(Rechnung pRechnung, boolean pProRechnungslaufEineRechnung,
                                       Rechnungslauf pRechnungslauf, boolean pProBudget, Budget pBudget, boolean p43cSGBXI,
                                       Pflegeart pHilfsmittelIKPflegart, RechnungsPosition pRechnungsPosition) throws Exception
    {
        if (pProRechnungslaufEineRechnung)
        {
            ArrayList<RechnungsPosition> lRechnungsPositionen = pRechnung.getRechnungsPositionen();
            if (!lRechnungsPositionen.get(0).getLeistung().getRechnungslauf().equals(pRechnungslauf))
            {
                return false;
            }
        }
        if (pProBudget)
        {
            //alle Positionen der Rechnung müssen zum selben Budget gehören
            ArrayList<RechnungsPosition> lRechnungsPositionen = pRechnung.getRechnungsPositionen();
            if (!lRechnungsPositionen.stream()
                    .allMatch(lPos -> DanUtil.equals(pBudget,
                    lPos.getBudgetForPosition(pPosition -> queryBudgetPositionen(pPosition), iCache.getBudgetCache(),
                    iAbrechnungBis))))
            {
                return false;
            }
        }
        if (iSeparateRechnung43cSGBXIproKasse)
        {
            if (isSeparateRechnung43cSGBXI(pRechnung) && isRechnungPositionMatch(pRechnungsPosition, pRechnung))
            {
                return false;
            }
        }
        else if (p43cSGBXI && isRechnungPositionMatch(pRechnungsPosition, pRechnung))
        {
            return false;
        }
        if (pHilfsmittelIKPflegart != null)
        {
            //Pflegeart der Rechnung nur, wenn alle Positionen dieselbe haben
            Pflegeart lRechnungsPflegeart = null;
            if (pRechnung.getRechnungsPositionen().stream().map(RechnungsPosition::getPflegeartIdFuerAbrechnung)
                    .distinct().count() == 1L)
            {
                lRechnungsPflegeart = iCache.getPflegeart(pRechnung.getRechnungsPositionen().get(0)
                        .getPflegeartIdFuerAbrechnung());
            }
            if (DanUtil.isEmpty(pHilfsmittelIKPflegart.getHilfsmittelIK()))
            {
                return lRechnungsPflegeart == null || DanUtil.isEmpty(lRechnungsPflegeart.getHilfsmittelIK());
            }
            return pHilfsmittelIKPflegart.equals(lRechnungsPflegeart);
        }
        return true;
    }


    private boolean isSeparateRechnung43cSGBXI(Rechnung pRechnung)
    {
        boolean isSeparateRechnungSGBXI43 = false;
        if (pRechnung != null && pRechnung.getEmpfaenger() != null
                && pRechnung.getEmpfaenger() instanceof KrankenPflegeKasse)
        {
            try
            {
                iCache.fillEmpfaengerDtaEinstellungen((JuristischePerson)pRechnung.getEmpfaenger());
                isSeparateRechnungSGBXI43 = ((JuristischePerson)pRechnung.getEmpfaenger()).isSeparateRechnungSGBXI43();
            }
            catch (Exception lEx)
            {
                throw new DanWrappedRunTimeException(lEx);
            }
        }
        return isSeparateRechnungSGBXI43;
    }


    /**
     * Liefert true, wenn die Rechnung keine Positionen hat oder eine Position mit anderem 43c-Kennzeichen als die angegebene Position enthält.
     */
    private boolean isRechnungPositionMatch(RechnungsPosition pRechnungsPosition, Rechnung pRechnung)
    {
        ArrayList<RechnungsPosition> lRechnungsPositionen = pRechnung.getRechnungsPositionen();
        return lRechnungsPositionen.isEmpty()
                || !lRechnungsPositionen.stream().allMatch(lPos -> pRechnungsPosition.is43cSGBXI() == lPos.is43cSGBXI());
    }


    public ArrayList getFehlermeldungen()
    {
        return fehlermeldungen;
    }


    public HashMap getRechnungsPruefungen()
    {
        return iPruefungen;
    }


    public boolean getPruefRuecksetzenErlaubt()
    {
        return iPruefRuecksetzenErlaubt;
    }


    public ArrayList getRechnungsPositionenVonLeistungsplanung()
    {
        return iRechnungsPositionenFuerPlanung;
    }


    /**
     * Vergleicht die neu erzeugten Rechnungen im Korrekturlauf mit den vorhandenen alten Rechnungen
     * und behält in iRechnungen nur die zu übernehmenden Rechnungen.
     * @param pBewohnerListe
     * @param pAbrechnungDaten
     * @param pRechnungsDatum
     * @param pProgress 
     * @throws java.lang.Exception
     */
    private void vergleicheMitVorhandenenRechnungen(ArrayList pBewohnerListe, AbrechnungData pAbrechnungDaten, DanDate pRechnungsDatum, DanProgressView pProgress) throws Exception
    {
        if (pProgress != null)
        {
            pProgress.setDisplayText(resources.getString("progress.vergleichAlteRechnung"));
            pProgress.setMaxValue(iRechnungen.size());
            pProgress.setCanBeCancelled(false);
        }
        
        ArrayList rechnungenOhneFehler = new ArrayList(iRechnungen.size());
        
        for (int i = 0; i < iRechnungen.size(); i++)
        {
            Rechnung rechnung = (Rechnung)iRechnungen.get(i);
            
            if (pAbrechnungDaten.isKorrektur())
            {
                if (rechnung.isFehlerhaft())
                {
                    setPruefungFehlerhaft(rechnung);
                }
                ArrayList<Rechnung> alteRechnungen = queryAlteRechnungen(rechnung, pAbrechnungDaten);
                if (alteRechnungen.isEmpty() ||
                    !esGibtFuerJedenMonatEineAlteRechnung(rechnung, alteRechnungen))
                {
                    setDifferenzMonate(rechnung);
                }
                alteRechnungen.removeIf(pAlteRechnung -> iGepruefteAlteRechnungen.contains(pAlteRechnung));
                addAlteRechnungen(alteRechnungen);
                if (isPotentielleDTARechnung(rechnung) && !alteRechnungen.isEmpty())
                {
                    vergleicheUndKorrigiereDTARechnungen(alteRechnungen, iRechnungen, pRechnungsDatum, pAbrechnungDaten); //iRechnungen enthält die neuen Rechnungen
                }
                
                for (int k = 0; k < alteRechnungen.size(); k++)
                {
                    Rechnung alteRechnung = (Rechnung)alteRechnungen.get(k);
                    iGepruefteAlteRechnungen.add(alteRechnung);

                    if (rechnungHatSichGeaendert(alteRechnung, iRechnungen, pBewohnerListe, pRechnungsDatum, pAbrechnungDaten.isProRechnungslaufEineRechnung(), 
                                                 pAbrechnungDaten.isProBudgetEineRechnung(), pAbrechnungDaten.isSeparateRechnungFuer43cSGBXI(),
                                                 pAbrechnungDaten.isEineRechnungProMonat()))
                    {
                    }
                }
            }

            
            removePositionenMitFalschenParameternAndSetSollPflegeart(rechnung, pAbrechnungDaten.getSollPflegeartenIds(), pAbrechnungDaten.getSollRechnungslaufIds());
            if (rechnung.isSammelrechnung())
            {
                removeUeberfluessigeInfoPositionen(rechnung);
            }
            //im Korrekturlauf nur fehlerfreie Rechnungen mit Positionen übernehmen
            if (!pAbrechnungDaten.isKorrektur() ||
                 (!rechnung.isFehlerhaft() && rechnungHatPositionen(rechnung)))
            {
                rechnungenOhneFehler.add(rechnung);
            }            
            if (pProgress != null)
            {
                pProgress.setValue(i + 1);
            }
        }
        iRechnungen = rechnungenOhneFehler;
        
        if (pAbrechnungDaten.isKorrektur())
        {
            RechnungsPruefZeitraum.save(iPruefungen, false, iPruefRuecksetzenErlaubt);
        }
    }

}
