package dan.database.batch.abrechnung;
import dan.database.ColumnNames;
import dan.database.StammdatenQueryHandler;
import dan.database.batch.Fehlermeldung;
import dan.database.batch.FehlermeldungenListe;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.Budget;
import dan.stammdaten.businessObjects.BusinessObjectUtil;
import dan.stammdaten.businessObjects.Kostentraeger;
import dan.stammdaten.businessObjects.KostentraegerBeziehung;
import dan.stammdaten.businessObjects.KrankenPflegeKasse;
import dan.stammdaten.businessObjects.LeistungsnachweisReporter;
import dan.stammdaten.businessObjects.NatuerlichePerson;
import dan.stammdaten.businessObjects.Person;
import dan.stammdaten.businessObjects.Pflegeart;
import dan.stammdaten.businessObjects.PflegekassenBeziehung;
import dan.stammdaten.businessObjects.Rechnung;
import dan.stammdaten.businessObjects.RechnungsPosition;
import dan.stammdaten.businessObjects.RechnungsempfaengerHistorie;
import dan.util.DanDate;
import dan.util.DanUtil;
import dan.util.KostentraegerArt;
import dan.util.KostentraegerSammel;
import dan.util.Leistungstyp;
import dan.util.Monat;
import dan.util.Sammelgruppe;
import dan.util.ZeitPeriode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.ResourceBundle;

public class Abrechnung implements ColumnNames
{
  private StammdatenQueryHandler stammdatenQuery = null;

  private FehlermeldungenListe fehlermeldungen = new FehlermeldungenListe();

  private HashMap iPruefungen;

  private ResourceBundle resources = ResourceBundle.getBundle("dan.resources.abrechnung");

  private ArrayList<Rechnung> iRechnungen = new ArrayList<Rechnung>();

  private int iMaxRepoTextLength = 0;

  private final DanDate iAbrechnungBis;

  private AbrechnungsCache iCache = new AbrechnungsCache();

  private HashMap bewohnerRechnungsContainer = new HashMap();

  private ArrayList iVerwahrgeldAusgleiche = new ArrayList();

  private Long iLeistungsnachweisLayout = LeistungsnachweisReporter.Layout.STANDARD.getNummer();

  private boolean iSeparateRechnung43cSGBXIproKasse = lSystemParameterHandler.isSeparateRechnung43cSGBXIproKasse();


  private void addToRechnung(RechnungsPosition pGegenbuchung, RechnungsPosition pAltePosition, ArrayList pNeueRechnungen,
      DanDate pRechnungsDatum, boolean pProRechnungslauf, boolean pProBudget, boolean p43cSGBXI,
      boolean pProMonatEineRechnung) throws Exception
  {
    RechnungsPruefung pruefung = (RechnungsPruefung) iPruefungen.get(pAltePosition.getBewohnerId());
    if (pruefung == null)
    {
      return;
    }
    if (!ZeitPeriode.hatUeberschneidung(pruefung.getAbrechnungVon(), pruefung.getAbrechnungBis(),
        pGegenbuchung.getGueltigVon(), pGegenbuchung.getGueltigBis()))
    {
      return;
    }

    ArrayList lNeueRechnungen = new ArrayList();
    ArrayList lNeueRechnungenOhnePositionen = new ArrayList();

    for (int i = 0; i < pNeueRechnungen.size(); i++)
    {
      Rechnung rechnung = (Rechnung) pNeueRechnungen.get(i);
      if (DanUtil.isEmpty(rechnung.getRechnungsPositionen()))
      {
        lNeueRechnungenOhnePositionen.add(pNeueRechnungen.get(i));
      }
      else
      {
        lNeueRechnungen.add(pNeueRechnungen.get(i));
      }
    }
    lNeueRechnungen.addAll(lNeueRechnungenOhnePositionen);

    Rechnung rechnungZurGleichenZeit = null;
    for (int i = 0; i < lNeueRechnungen.size(); i++)
    {
      Rechnung rechnung = (Rechnung) lNeueRechnungen.get(i);
      if ((ZeitPeriode.hatUeberschneidung(rechnung.getGueltigVon().getMonatsanfang(), rechnung.getGueltigBis()
          .getMonatsende(), pGegenbuchung.getGueltigVon(), pGegenbuchung.getGueltigBis()) || !pProMonatEineRechnung))
      {
        if (pProRechnungslauf)
        {
          ArrayList<RechnungsPosition> lRechnungsPositionen = rechnung.getRechnungsPositionen();
          if (!lRechnungsPositionen.isEmpty()
              && !lRechnungsPositionen.get(0).getLeistung().getRechnungslauf()
                  .equals(pGegenbuchung.getLeistung().getRechnungslauf()))
          {
            continue;
          }
        }
        if (pProBudget)
        {
          ArrayList<RechnungsPosition> lRechnungsPositionen = rechnung.getRechnungsPositionen();
          Budget lBudgetForPosition = pGegenbuchung.getBudgetForPosition(pPosition -> queryBudgetPositionen(pPosition),
              iCache.getBudgetCache(), iAbrechnungBis);
          if (!lRechnungsPositionen.isEmpty()
              && !lRechnungsPositionen
                  .stream()
                  .allMatch(
                      lPos -> DanUtil.equals(
                          lBudgetForPosition,
                          lPos.getBudgetForPosition(pPosition -> queryBudgetPositionen(pPosition), iCache.getBudgetCache(),
                              iAbrechnungBis))))
          {
            continue;
          }
        }
        if (iSeparateRechnung43cSGBXIproKasse)
        {
          if (isSeparateRechnung43cSGBXI(rechnung))
          {
            ArrayList<RechnungsPosition> lRechnungsPositionen = rechnung.getRechnungsPositionen();
            if (!lRechnungsPositionen.isEmpty()
                && !lRechnungsPositionen.stream().allMatch(lPos -> pGegenbuchung.is43cSGBXI() == lPos.is43cSGBXI()))
            {
              continue;
            }
          }
        }
        else
        {
          if (p43cSGBXI)
          {
            ArrayList<RechnungsPosition> lRechnungsPositionen = rechnung.getRechnungsPositionen();
            if (!lRechnungsPositionen.isEmpty()
                && !lRechnungsPositionen.stream().allMatch(lPos -> pGegenbuchung.is43cSGBXI() == lPos.is43cSGBXI()))
            {
              continue;
            }
          }
        }

        Long rechnungPflegeartId = null;
        if (rechnung.getPflegeart() != null)
        {
          rechnungPflegeartId = rechnung.getPflegeart().getId();
        }
        if (!DanUtil.hasValueChanged(rechnungPflegeartId, pGegenbuchung.getPflegeartIdFuerAbrechnung())
            && (rechnung.isSammelrechnung()
                || pGegenbuchung.getBewohnerId().equals(rechnung.getBewohnerIdNICHTSammelrechnung())))
        {
          addToRechnungInner(pGegenbuchung, pAltePosition, rechnung);
          return;
        }
        else
        {
          rechnungZurGleichenZeit = rechnung;
        }
      }
    }

    if (rechnungZurGleichenZeit != null
        && (rechnungZurGleichenZeit.isSammelrechnung() || pGegenbuchung.getBewohnerId().equals(
            rechnungZurGleichenZeit.getBewohnerIdNICHTSammelrechnung())))
    {
      addToRechnungInner(pGegenbuchung, pAltePosition, rechnungZurGleichenZeit);
      return;
    }

    Person empfaenger = pGegenbuchung.getRechnungsEmpfaenger();
    if (empfaenger.getNachname() == null)
    {
      //Empfänger muss nachgeladen werden (oder ist Kostenträger!)

      empfaenger = (Person) BusinessObjectUtil.getBusinessObject(empfaenger.getId(), Person.class);
    }
    
    Bewohner lBewohner = (Bewohner) BusinessObjectUtil.getBusinessObject(pGegenbuchung.getBewohner().getId(), Bewohner.class);
    
    String lBemerkung = null;
    if(KostentraegerArt.createSelbstzahlerKostentraegerArt().equals(pGegenbuchung.getKostentraegerArt()))
    {
      lBemerkung = lBewohner.getBemerkungSelbstzahlerrechnung();
    }
    else
    {
      KostentraegerBeziehung lKostentraegerBeziehung = getKostentraegerBeziehung(empfaenger, pGegenbuchung.getBewohnerId(),
          pGegenbuchung.getKostentraegerArt(), null);
      if (lKostentraegerBeziehung != null)
      {
        //es ist nicht zwangsweise eine KostentraegerBeziehung vorhanden, z.B. Selbstzahler
        lBemerkung = lKostentraegerBeziehung.getBemerkungRechnung();
      }
    }
    
    boolean lSammelrechnung = false;
    if(pGegenbuchung.getKostentraegerArt().equals(KostentraegerArt.createPflegekasseKostentraegerArt()))
    {
      lSammelrechnung = (Boolean.TRUE.equals(empfaenger.getValue("SAMMELRECH_PK_KZ")));
    }
    else
    {
      lSammelrechnung = (Boolean.TRUE.equals(empfaenger.getValue("SAMMELRECHNUNG_KZ")));
    }
    
    Rechnung newRechnung = createNewRechnung(lSammelrechnung, lBewohner, pRechnungsDatum, pGegenbuchung.getGueltigVon(), pGegenbuchung
        .getGueltigBis(), empfaenger, pGegenbuchung, RechnungsempfaengerHistorie.getSelbstzahlerRechnungsempfaenger(lBewohner,
        pGegenbuchung.getGueltigVon().getMonatsanfang()), pGegenbuchung.getKostentraegerArt(), lBemerkung);
    addToRechnungInner(pGegenbuchung, pAltePosition, newRechnung);
    iRechnungen.add(newRechnung);
    pNeueRechnungen.add(newRechnung);
  }

  private void addToRechnungInner(RechnungsPosition pGegenbuchung, RechnungsPosition pAltePosition, Rechnung pRechnung)
  {
    pRechnung.addRechnungsPosition(pGegenbuchung, true);
    pGegenbuchung.setUrspruenglicheRechnung(pAltePosition.getRechnung());
  }

  private void setStornoText(RechnungsPosition pPosition, Rechnung pAlteRechnung)
  {
    String text = resources.getString("info.stornogrund.position");
    text = text.replace("<recgNr>", pAlteRechnung.getNummer().toString());
    text = pPosition.getBezeichnung() + "\n" + text;
    if (text.length() > iMaxRepoTextLength)
    {
      text = text.substring(0, iMaxRepoTextLength);
    }
    pPosition.setBezeichnung(text);
  }

  private void createRechnungen(Leistungsplanung leistungsplanung, ArrayList pRechnungen, ArrayList pSammelRechnungen,
      KostentraegerSammel sollKostentraegerSammel, boolean eineRechnungProMonat, boolean pProRechnungslaufEineRechnung,
      boolean pProBudget, boolean p43cSGBXI, DanDate pRechnungsDatum) throws Exception
  {
    RechnungsPosition position = null;
    Rechnung lRechnung = null;
    KostentraegerArt kostentraegerArt = null;
    ArrayList kostentraegerBeziehungen = leistungsplanung.getKostentraegerBeziehungen();
    ArrayList rechnungsPositionen = leistungsplanung.getAlleRechnungspositionen();
    Bewohner bewohner = leistungsplanung.getBewohner();
    DanDate monatsanfang = leistungsplanung.getMonatsanfang();
    DanDate monatsende = leistungsplanung.getMonatsende();
    Person selbstzahlerRechEmpf = leistungsplanung.getCache().getSelbszahler(monatsanfang);
    ArrayList bewohnerRechnungen = null;

    for (int k = 0; k < rechnungsPositionen.size(); k++)
    {
      position = (RechnungsPosition) rechnungsPositionen.get(k);
      Person empfaenger = null;
      DanDate rechnungGueltigVon = monatsanfang;
      DanDate rechnungGueltigBis = monatsende;
      DanDate positionGueltigVon = null;
      boolean sammelrechnung = false;
      String lBemerkung = null;

      kostentraegerArt = position.getKostentraegerArt();

      if (sollKostentraegerSammel.contains(kostentraegerArt))
      {
        //Verwahrgeldausgleich-Positionen werden nicht zu Rechnungen addiert.
        if(Leistungstyp.createTypVerwahrgeldAusgleich().equals(position.getLeistung().getLeistungstyp()))
        {
          int indexVerwahrgeldausgleich = getIndexVerwahrgeldausgleich(position.getBewohnerId());
          if(indexVerwahrgeldausgleich == -1)
          {
            iVerwahrgeldAusgleiche.add(position);
          }
          else
          {
            iVerwahrgeldAusgleiche.set(indexVerwahrgeldausgleich, position);
          }
        }
        else
        {
          positionGueltigVon = position.getGueltigVon();
          if (position.getRechnungsEmpfaenger() != null)
          {
            empfaenger = position.getRechnungsEmpfaenger();
            //für Selbstzahler steht keine KostentraegerBeziehung vor
            if(KostentraegerArt.createSelbstzahlerKostentraegerArt().equals(position.getKostentraegerArt()))
            {
              lBemerkung = position.getBewohner().getBemerkungSelbstzahlerrechnung();
            }
            else
            {
              KostentraegerBeziehung lKostentraegerBeziehung = getKostentraegerBeziehung(empfaenger, position
                  .getBewohnerId(), position.getKostentraegerArt(), kostentraegerBeziehungen);
              if (lKostentraegerBeziehung != null)
              {
                lBemerkung = lKostentraegerBeziehung.getBemerkungRechnung();
                
                Kostentraeger lKostentraeger = lKostentraegerBeziehung.getKostentraeger();
                if(KostentraegerArt.createPflegekasseKostentraegerArt().equals(position.getKostentraegerArt()))
                {
                  sammelrechnung = Boolean.TRUE.equals(((KrankenPflegeKasse) lKostentraeger).
                      getSammelrechnungErwuenschtPflegekasse());      
                }
                else
                {
                  sammelrechnung = Boolean.TRUE.equals(lKostentraeger.getSammelrechnungErwuenscht());
                }
              }
            }
          }
          else
          {
            int i = 0;
            PflegekassenBeziehung beziehung = null;
            if (KostentraegerArt.createSelbstzahlerKostentraegerArt().equals(kostentraegerArt))
            {
              empfaenger = selbstzahlerRechEmpf;
              lBemerkung = position.getBewohner().getBemerkungSelbstzahlerrechnung();
            }
            else
            {
              if (kostentraegerBeziehungen != null)
              {
                for (i = 0; i < kostentraegerBeziehungen.size(); i++)
                {
                  beziehung = (PflegekassenBeziehung) (kostentraegerBeziehungen.get(i));
  
                  if ((kostentraegerArt.equals(KostentraegerArt.createPflegekasseKostentraegerArt())
                      && beziehung.getKostentraegerArt().equals(KostentraegerArt.createPflegekasseKostentraegerArt()) && !beziehung
                      .getPrivatversichert())
                      || (kostentraegerArt.equals(KostentraegerArt.createSozialhilfeKostentraegerArt()) && beziehung
                          .getKostentraegerArt().equals(KostentraegerArt.createSozialhilfeKostentraegerArt())))
                  {
                    DanDate beziehungGueltigVon = beziehung.getGueltigVon();
                    DanDate beziehungGueltigBis = beziehung.getGueltigBis();
                    if ((beziehungGueltigVon == null || positionGueltigVon.isGreaterThanOrEqualTo(beziehungGueltigVon))
                        && (beziehungGueltigBis == null || beziehungGueltigBis.isGreaterThanOrEqualTo(positionGueltigVon)))
                    {
                      empfaenger = beziehung.getPflegekasse();
                      lBemerkung = beziehung.getBemerkungRechnung();
                      if (beziehung.getKostentraegerArt().equals(KostentraegerArt.createKrankenkasseKostentraegerArt())
                          || beziehung.getKostentraegerArt().equals(KostentraegerArt.createSozialhilfeKostentraegerArt()))
                      {
                        sammelrechnung = beziehung.getPflegekasse().getSammelrechnungErwuenscht();
                      }
                      if (beziehung.getKostentraegerArt().equals(KostentraegerArt.createPflegekasseKostentraegerArt()))
                      {
                        sammelrechnung = beziehung.getPflegekasse().getSammelrechnungErwuenschtPflegekasse();
                      }
                      if (beziehungGueltigVon != null && beziehungGueltigVon.isGreaterThan(rechnungGueltigVon))
                      {
                        rechnungGueltigVon = beziehungGueltigVon;
                      }
                      if (beziehungGueltigBis != null && rechnungGueltigBis.isGreaterThan(beziehungGueltigBis))
                      {
                        rechnungGueltigBis = beziehungGueltigBis;
                      }
                    }
                  }
                }
              }
            }
  
            if (empfaenger == null)
            {
              String text = resources.getString("error.keinKostentraeger.part1") + " " + bewohner.toString() + " "
                  + resources.getString("error.keinKostentraeger.part2") + " \"" + kostentraegerArt.getDisplayText()
                  + "\" " + resources.getString("error.keinKostentraeger.part3") + " "
                  + Monat.getMonatsname(monatsanfang.getMonth()) + " " + monatsanfang.getYear() + " "
                  + resources.getString("error.keinKostentraeger.part4");
              fehlermeldungen.add(new Fehlermeldung(Fehlermeldung.HINWEIS, 56, text, bewohner));
              empfaenger = selbstzahlerRechEmpf;
              lBemerkung = position.getBewohner().getBemerkungSelbstzahlerrechnung();
            }
            position.setRechnungsEmpfaenger(empfaenger);
          }
  
          if (empfaenger instanceof NatuerlichePerson && ((NatuerlichePerson) empfaenger).getNachname() == null)
          {
            empfaenger = stammdatenQuery.getNatuerlichePerson(empfaenger.getId());
          }
          Pflegeart lHilfsmittelIKPflegart = null;
          if ((Leistungstyp.createTypInkontinenzpauschale().equals(position.getLeistung().getLeistungstyp()) || 
             (Sammelgruppe.A.getSchluessel().equals(position.getLeistung().getSammelgruppe()) ||
             Sammelgruppe.Q.getSchluessel().equals(position.getLeistung().getSammelgruppe())))
              && !(empfaenger instanceof NatuerlichePerson)
              && position.getPflegeartIdFuerAbrechnung() != null) 
          {
            lHilfsmittelIKPflegart = iCache.getPflegeart(position.getPflegeartIdFuerAbrechnung());
          }
  
          // Wenn eine Rechnung mit dem gleichen Rechnungsempfaenger und der gleichen Rechnungsart
          // gefunden wurde, wird diese Position gleich zur Rechnung addiert.
          boolean bewohnerRechnungGefunden = false;
          bewohnerRechnungen = (ArrayList) bewohnerRechnungsContainer.get(bewohner.getId());
          if (bewohnerRechnungen != null)
          {
            for (int r = 0; r < bewohnerRechnungen.size(); r++)
            {
              lRechnung = (Rechnung) (bewohnerRechnungen.get(r));
              if (rechnungGefunden(lRechnung, empfaenger.getId(), kostentraegerArt, rechnungGueltigVon, rechnungGueltigBis, eineRechnungProMonat,
                  pProRechnungslaufEineRechnung, position.getLeistung().getRechnungslauf(), pProBudget, position
                      .getBudgetForPosition(pPosition -> queryBudgetPositionen(pPosition), iCache.getBudgetCache(),
                          iAbrechnungBis),
                  p43cSGBXI, lHilfsmittelIKPflegart, position))
              {
                bewohnerRechnungGefunden = true;
                break;
              }
            }
          }
          else
          {
            bewohnerRechnungen = new ArrayList();
            bewohnerRechnungsContainer.put(bewohner.getId(), bewohnerRechnungen);
          }
          if (!bewohnerRechnungGefunden)
          {
            boolean sammelrechnungGefunden = false;
            if (sammelrechnung)
            {
              for (int s = 0; s < pSammelRechnungen.size(); s++)
              {
                lRechnung = (Rechnung) (pSammelRechnungen.get(s));
                if (rechnungGefunden(lRechnung, empfaenger.getId(), kostentraegerArt, rechnungGueltigVon, rechnungGueltigBis, eineRechnungProMonat,
                    pProRechnungslaufEineRechnung, position.getLeistung().getRechnungslauf(), pProBudget, position
                        .getBudgetForPosition(pPosition -> queryBudgetPositionen(pPosition), iCache.getBudgetCache(),
                            iAbrechnungBis),
                    p43cSGBXI, lHilfsmittelIKPflegart, position))
                {
                  sammelrechnungGefunden = true;
                  break;
                }
              }
            }
            if (!(sammelrechnung && sammelrechnungGefunden))
            {
              // Wenn keine Rechnung mit dem gleichen Rechnungsempfaenger und
              // der gleichen Rechnungsart gefunden wurde, wird eine neue Rechnung
              // erzeugt.
            	lRechnung = createNewRechnung(sammelrechnung, bewohner, pRechnungsDatum, rechnungGueltigVon, rechnungGueltigBis, empfaenger, position, 
                  selbstzahlerRechEmpf, kostentraegerArt, lBemerkung);
            	
              if (!lRechnung.isFehlerhaft())
              {
                if (sammelrechnung)
                {
                  pSammelRechnungen.add(lRechnung);
                }
                else
                {
                  bewohnerRechnungen.add(lRechnung);
                  pRechnungen.add(lRechnung);
                }
              }
            }
          }
          addGgfVerwahrgeldPositionen(position, lRechnung, true, null);
          
          if (LeistungsnachweisReporter.Layout.STANDARD.getNummer().equals(iLeistungsnachweisLayout))
          {
            addGgfLeistungsnachweise(position, bewohner);
          }
          lRechnung.addRechnungsPosition(position, false);
        }
      }
    }
    addGgfAbwesenheiten(bewohnerRechnungen, leistungsplanung.getAbwesenheitenOhneMinderungen());
  }


}
