package dan.database.batch.abrechnung;
import dan.controlling.DanFactory;
import dan.database.ColumnNames;
import dan.database.DanConnection;
import dan.database.batch.Fehlermeldung;
import dan.database.batch.FehlermeldungenListe;
import dan.exceptionHandling.DanWrappedRunTimeException;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.Leistung;
import dan.stammdaten.businessObjects.Rechnung;
import dan.stammdaten.businessObjects.RechnungsPosition;
import dan.stammdaten.businessObjects.RechnungsSteuer;
import dan.stammdaten.businessObjects.Sachkonto;
import dan.util.DanDate;
import dan.util.DanUtil;
import dan.util.KostentraegerArt;
import dan.util.Leistungstyp;
import dan.util.Money;
import dan.util.ZeitPeriode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.ResourceBundle;

public class Abrechnung implements ColumnNames
{
	private DanConnection iDanConnection = null;
	private FehlermeldungenListe fehlermeldungen = new FehlermeldungenListe();
	private HashMap iPruefungen;
	private ResourceBundle resources = ResourceBundle.getBundle("dan.resources.abrechnung");
	private ArrayList<Rechnung> iRechnungen = new ArrayList<Rechnung>();
	private static double iAnzahlVergleich = 0.0001;
	private final DanDate iAbrechnungBis;
	private AbrechnungsCache iCache = new AbrechnungsCache(); 
	private boolean iSeparateRechnung43cSGBXIproKasse = lSystemParameterHandler.isSeparateRechnung43cSGBXIproKasse();

 private void berechneRechnungsSumme() throws Exception
 {
  for (int r = 0; r < iRechnungen.size(); r++)
  {
   Rechnung rechnung = iRechnungen.get(r);
   DanDate rechnungGueltigVon = null;
   DanDate rechnungGueltigBis = null;
	 ArrayList positionen = rechnung.getRechnungsPositionen();
	 HashMap rechSteuern = new HashMap();
	 Money summe = new Money(Money.BD_NULL, iDanConnection.getCurrentMandant().getHauswaehrung());
   Long rechBewohnerId = rechnung.getBewohnerIdNICHTSammelrechnung();
   ArrayList falscheBewohnerIds = new ArrayList(1);
   boolean lDTACheck = rechnung.getKostentraegerArt().equals(KostentraegerArt.createInkontinenzKostentraegerArt())
                       || rechnung.getKostentraegerArt().equals(KostentraegerArt.createSonstigeKostentraegerArt())
                       || rechnung.getKostentraegerArt().equals(KostentraegerArt.createKrankenkasseKostentraegerArt())
                       || rechnung.getKostentraegerArt().equals(KostentraegerArt.createPflegekasseKostentraegerArt());
   ArrayList<String> lSammelgruppeList = new ArrayList<String>();
   ArrayList<String> lVerzNummerList = new ArrayList<String>();
   ArrayList<Leistung> lLeistungenList = new ArrayList<Leistung>();
     
	 for (int p = 0; p < positionen.size(); p++)
	 {
	  RechnungsPosition position = (RechnungsPosition) positionen.get(p);
    if (!position.getIsInfoPosition())
    {
		  summe = summe.add(position.getGesamtSumme());
		  addGgfUmsatzsteuern(position, rechSteuern);
		  if (rechnungGueltigVon == null || rechnungGueltigVon.isGreaterThan(position.getGueltigVon()))
		   rechnungGueltigVon = position.getGueltigVon();
		  if (rechnungGueltigBis == null || position.getGueltigBis().isGreaterThan(rechnungGueltigBis))
		   rechnungGueltigBis = position.getGueltigBis();
      if (rechBewohnerId != null && !rechBewohnerId.equals(position.getBewohnerId()))
      {
       if (!falscheBewohnerIds.contains(position.getBewohnerId()))
        falscheBewohnerIds.add(position.getBewohnerId());
      }
      if (lDTACheck)
      {
        if (!lLeistungenList.contains(position.getLeistung()))
        {
          lLeistungenList.add(position.getLeistung());
          if (!lVerzNummerList.contains(position.getLeistung().getVerzeichnisnummer()))
            lVerzNummerList.add(position.getLeistung().getVerzeichnisnummer());
          if (!lSammelgruppeList.contains(position.getLeistung().getSammelgruppe()))
            lSammelgruppeList.add(position.getLeistung().getSammelgruppe());
        }
      }
    }
	 }
   if (falscheBewohnerIds.isEmpty() && lSammelgruppeList.size() <= 1 && 
       (!lVerzNummerList.contains(null) || lVerzNummerList.size() <= 1)) 
   {
     rechnung.setNettoSumme((Money) summe.clone());

     Iterator keys = rechSteuern.keySet().iterator();

     while (keys.hasNext())
     {
       RechnungsSteuer rechSteuer = (RechnungsSteuer) rechSteuern.get(keys.next());
       Money steuerBetrag = rechSteuer.berechneSteuerBetrag();
       summe = summe.add(steuerBetrag);
       rechSteuer.setGesamtSumme(steuerBetrag);
       rechnung.addRechnungsSteuer(rechSteuer);
     }

     rechnung.setGesamtSumme(summe);
     rechnung.setGueltigVon(rechnungGueltigVon);
     rechnung.setGueltigBis(rechnungGueltigBis);
     removeGgfInfoPositionenPK(rechnung, positionen);
   }
   else
   {
     // fehlerhafte Rechnung von der Liste entfernen
     iRechnungen.remove(r);
     r--;
     if (!falscheBewohnerIds.isEmpty())
       addFehlermeldungFalscherBewohner(rechnung, falscheBewohnerIds);
     if (lVerzNummerList.contains(null) && lVerzNummerList.size() > 1) 
       addFehlermeldungOhneVerzeichnisnummerAufDTARechnung(rechnung, lLeistungenList);
     if (lSammelgruppeList.size() > 1)
       addFehlermeldungVerschiedeneSammelgruppen(rechnung, lLeistungenList);
   }
  }
 }

 private void addFehlermeldungFalscherBewohner(Rechnung pRechnung, ArrayList pBewohnerIds) throws Exception
 {
   String bewohnerListe = "";

   for (int i = 0; i < pBewohnerIds.size(); i++)
   {
     Bewohner bewohner = Bewohner.getBewohnerShort((Long) pBewohnerIds.get(i));
     if (i > 0)
       bewohnerListe += ", ";
     bewohnerListe += bewohner.toString();
   }

   String text = resources.getString("error.falscher.bewohner");
   text = text.replace("<empfaenger>", pRechnung.getEmpfaenger().toString());
   text = text.replace("<von>", pRechnung.getGueltigVon().toString());
   text = text.replace("<bis>", pRechnung.getGueltigBis().toString());
   text = text.replace("<kostentraeger>", pRechnung.getKostentraegerArt().toString());
   text = text.replace("<bewohnerListe>", bewohnerListe);

   fehlermeldungen.add(new Fehlermeldung(Fehlermeldung.FEHLER, 91, text, pRechnung
         .getBewohnerNICHTSammelrechnung()));
 }

 private void addFehlermeldungOhneVerzeichnisnummerAufDTARechnung(Rechnung pRechnung, ArrayList<Leistung> pLeistungenList)
 {
   String lText = resources.getString("error.ohne.verzeichnis.nummer");
   lText = lText.replace("<empfaenger>", pRechnung.getEmpfaenger().toString());
   lText = lText.replace("<Liste der Leistungen>", getLeistungenListe(pLeistungenList, false));
   fehlermeldungen.add(new Fehlermeldung(Fehlermeldung.FEHLER, 400, lText, pRechnung
       .getBewohnerNICHTSammelrechnung()));
 }

 /**
  * Liefert die Leistungen als "; "-getrennten Text; ohne pIgnoreVerzeichnis
  * nur die Leistungen ohne Verzeichnisnummer.
  */
 private String getLeistungenListe(ArrayList<Leistung> pLeistungenList, boolean pIgnoreVerzeichnis)
 {
   StringBuilder lLeistungList = new StringBuilder();
   for (Leistung lLeistung : pLeistungenList)
   {
     if (!pIgnoreVerzeichnis && lLeistung.getVerzeichnisnummer() != null)
       continue;
     if (lLeistungList.length() > 0)
       lLeistungList.append("; ");
     lLeistungList.append(lLeistung.toString());
   }
   return lLeistungList.toString();
 }

 private void addFehlermeldungVerschiedeneSammelgruppen(Rechnung pRechnung, ArrayList<Leistung> pLeistungenList)
 {
   String lText = resources.getString("error.verschiedene.sammelgruppen");
   lText = lText.replace("<empfaenger>", pRechnung.getEmpfaenger().toString());
   lText = lText.replace("<Liste der Leistungen>", getLeistungenListe(pLeistungenList, true));
   fehlermeldungen.add(new Fehlermeldung(Fehlermeldung.FEHLER, 401, lText, pRechnung
       .getBewohnerNICHTSammelrechnung()));
 }

 public static void addGgfUmsatzsteuern(RechnungsPosition pPosition, HashMap pRechSteuerCache, boolean pMitSteuerGesamtsumme)
 {
   RechnungsSteuer rechSteuer = pPosition.getRechnungsSteuer();

   if (rechSteuer == null)
     return;

   String key = rechSteuer.getHashMapKey();
   RechnungsSteuer cacheSteuer = (RechnungsSteuer) pRechSteuerCache.get(key);

   if (cacheSteuer == null)
   {
     cacheSteuer = rechSteuer;
     cacheSteuer.setTransactionIdentification(null);
     cacheSteuer.setNettoSumme((Money) pPosition.getGesamtSumme().clone());
     if (pMitSteuerGesamtsumme)
     {
       try
       {
         cacheSteuer.getUmsatzsteuer().setSachkonto(
             (Sachkonto) DanFactory.getStammdatenQueryHandler().getBusinessObject(
                 cacheSteuer.getUmsatzsteuer().getSachkonto().getId(), Sachkonto.class));
       }
       catch (Exception e)
       {
         throw new DanWrappedRunTimeException(e);
       }
       pPosition.setRechnungsSteuer(cacheSteuer);
       cacheSteuer.setGesamtSumme(rechSteuer.berechneSteuerBetrag());
     }
     else
     {
       cacheSteuer.setGesamtSumme(null);
     }
     pRechSteuerCache.put(key, cacheSteuer);
   }
   else
   {
     cacheSteuer.setTransactionIdentification(null);
     cacheSteuer.setNettoSumme(cacheSteuer.getNettoSumme().add(pPosition.getGesamtSumme()));
     
     if (pMitSteuerGesamtsumme)
     {
       cacheSteuer.setGesamtSumme(cacheSteuer.berechneSteuerBetrag());
     }
     pPosition.setRechnungsSteuer(cacheSteuer);
   }
 }

 public static void addGgfUmsatzsteuern(RechnungsPosition pPosition, HashMap pRechSteuerCache) {
	 addGgfUmsatzsteuern(pPosition, pRechSteuerCache, false);
 }
 
 private void removeGgfInfoPositionenPK(Rechnung pRechnung, ArrayList pPositionen) {
  // Infopositionen ausserhalb des Rechnungszeitraums entfernen
  if (KostentraegerArt.createPflegekasseKostentraegerArt().equals(pRechnung.getKostentraegerArt())) {
	  for (int p = 0; p < pPositionen.size(); p++) {
		  RechnungsPosition position = (RechnungsPosition) pPositionen.get(p);
		  if (position.getIsInfoPosition()
				  && (pRechnung.getGueltigVon().isGreaterThan(position.getGueltigBis()) || position
							  .getGueltigVon().isGreaterThan(pRechnung.getGueltigBis()))) {
			  pPositionen.remove(p);
			  p--;
		  }
	  }
  }
 }

 /**
	* 
	* @param pAlteRechnung Rechnung mit Positionen
	* @param pNeueRechnungen ArrayList von Rechnungsobjekten
	*/
 private boolean rechnungHatSichGeaendert(Rechnung pAlteRechnung, ArrayList pNeueRechnungen, ArrayList pBewohnerListe,
                                          DanDate pRechnungsDatum, boolean pProRechnungslauf,
                                          boolean pProBudget, boolean p43cSGBXI, boolean pProMonatEineRechnung)
		throws Exception {
	if (pAlteRechnung.getRechnungsPositionen() == null)
		pAlteRechnung.setRechnungsPositionen(RechnungsPosition
				.queryRechnungsPositionenMitLeistungenUndSteuern(pAlteRechnung));
	ArrayList neuePositionen = new ArrayList();
	ArrayList lNeueRechnungen = new ArrayList();
	DanDate gueltigVonAlt = pAlteRechnung.getGueltigVon();
	DanDate gueltigBisAlt = pAlteRechnung.getGueltigBis();
	for (int k = 0; k < pNeueRechnungen.size(); k++) {
		Rechnung neueRechnung = (Rechnung) pNeueRechnungen.get(k);
		if (rechnungenKoenntenGleichSein(pAlteRechnung, neueRechnung)) {
			if (!lNeueRechnungen.contains(neueRechnung))
				lNeueRechnungen.add(neueRechnung);
			if (neueRechnung.getRechnungsPositionen() != null){
				for (int i = 0; i < neueRechnung.getRechnungsPositionen().size(); i++) {
					RechnungsPosition neuePosition = (RechnungsPosition) neueRechnung.getRechnungsPositionen().get(i);
					if (neuePosition.isDTAPosition() && isPotentielleDTARechnung(neueRechnung))
						continue;
					if (ZeitPeriode.hatUeberschneidung(gueltigVonAlt, gueltigBisAlt, neuePosition.getGueltigVon(),
								neuePosition.getGueltigBis()))
						neuePositionen.add(neuePosition);
				}
			}
		}
	}
	return positionenSindVerschieden(pAlteRechnung, neuePositionen, lNeueRechnungen, pBewohnerListe, pRechnungsDatum,
			pProRechnungslauf, pProBudget, p43cSGBXI, pProMonatEineRechnung);
}

 private boolean rechnungenEnthaltenGleichenBewohner(Rechnung pAlteRechnung, Rechnung pNeueRechnung)
 {
   ArrayList neueBewohner = new ArrayList();
   for (int i = 0; i < pNeueRechnung.getRechnungsPositionen().size(); i++)
   {
     Bewohner bewohner = ((RechnungsPosition) pNeueRechnung.getRechnungsPositionen().get(i)).getBewohner();
     if (!neueBewohner.contains(bewohner))
       neueBewohner.add(bewohner);
   }
   for (int i = 0; i < pAlteRechnung.getRechnungsPositionen().size(); i++)
   {
     Bewohner alterBewohner = ((RechnungsPosition) pAlteRechnung.getRechnungsPositionen().get(i)).getBewohner();
     if (neueBewohner.contains(alterBewohner))
       return true;
   }
   return false;
 }

 /**
	* 
	* @param neuePositionen == Liste<RechnungsPosition>
	* @param pNeueRechnungen -- Liste<Rechnung>
	*/
 private boolean positionenSindVerschieden(Rechnung pAlteRechnung, ArrayList neuePositionen, ArrayList pNeueRechnungen,
                                           ArrayList pBewohnerListe, DanDate pRechnungsDatum, boolean pProRechnungslauf,
                                           boolean pProBudget, boolean p43cSGBXI, boolean pProMonatEineRechnung) throws Exception {
	boolean positionenSindVerschieden = false;
	ArrayList altePositionen = pAlteRechnung.getRechnungsPositionen();
	for (int i = 0; i < neuePositionen.size(); i++)	{
		RechnungsPosition neuePosition = (RechnungsPosition) neuePositionen.get(i);
		if (!neuePosition.getIsInfoPosition()) {
			boolean gleichePositionGefunden = false;
			for (int k = 0; k < altePositionen.size(); k++)	{
				RechnungsPosition altePosition = (RechnungsPosition) altePositionen.get(k);
				if (altePosition.getIsInfoPosition())
					continue;
				else if (isEqual(altePosition, neuePosition)) {
					boolean budgetGleich = true;
					if (pProBudget) {
						budgetGleich = DanUtil.equals(
								altePosition.getBudgetForPosition(pPosition -> queryBudgetPositionen(pPosition),
										iCache.getBudgetCache(), iAbrechnungBis),
								neuePosition.getBudgetForPosition(pPosition -> queryBudgetPositionen(pPosition),
										iCache.getBudgetCache(), iAbrechnungBis));
					}
					if (budgetGleich	&& (
								iSeparateRechnung43cSGBXIproKasse ? !isSeparateRechnung43cSGBXI(altePosition.getRechnung()) || altePosition.is43cSGBXI() == neuePosition.is43cSGBXI() :
								!p43cSGBXI || altePosition.is43cSGBXI() == neuePosition.is43cSGBXI())) {
						gleichePositionGefunden = true;
						altePositionen.remove(k);
						Rechnung neueRechnung = neuePosition.getRechnung();
						neueRechnung.getRechnungsPositionen().remove(	neuePosition);
						break;
					}
				}
			}
			if (!gleichePositionGefunden) {
				positionenSindVerschieden = true;
				setDifferenzMonat(neuePosition);
			}
		}
	}
	for (int i = 0; i < altePositionen.size(); i++)	{
		RechnungsPosition altePosition = (RechnungsPosition) altePositionen.get(i);
		if (!altePosition.getIsInfoPosition() 
				&& !Leistungstyp.createTypVerwahrgeldAusgleich().equals(altePosition.getLeistung().getLeistungstyp())
				&& pBewohnerListe.contains(altePosition.getBewohner())
				&& isUeberschneidungPositionMitPruefung(altePosition)) {
			RechnungsPosition gegenbuchung = getGutschriftsPosition(altePosition, pAlteRechnung);
			addToRechnung(gegenbuchung, altePosition, pNeueRechnungen, pRechnungsDatum, pProRechnungslauf,
					pProBudget, p43cSGBXI, pProMonatEineRechnung);
			positionenSindVerschieden = true;
			setDifferenzMonat(altePosition);
			altePositionen.remove(i);
			i--;
		}
	}
	return positionenSindVerschieden;
}

 private boolean isUeberschneidungPositionMitPruefung(RechnungsPosition pAltePosition)
 {
   RechnungsPruefung lPruefung = (RechnungsPruefung) iPruefungen.get(pAltePosition.getBewohner().getId());
   if (lPruefung == null)
     return false;
   return pAltePosition.getGueltigVon().isSmallerThanOrEqualTo(lPruefung.getAbrechnungBis())
   && pAltePosition.getGueltigBis().isGreaterThanOrEqualTo(lPruefung.getAbrechnungVon());
 }

 public static boolean isEqual(RechnungsPosition pP1, RechnungsPosition pP2)
	{
		if(		isEqualMonat(pP1, pP2)
				&&	pP1.getGueltigVon().equalsDatumOhneZeit(pP2.getGueltigVon())
				&&	pP1.getGueltigBis().equalsDatumOhneZeit(pP2.getGueltigBis()) )
				return true;

		return false;
	}

	public static boolean isEqualMonat(RechnungsPosition pP1, RechnungsPosition pP2)
	{
		if(		pP1.getBewohnerId().equals(pP2.getBewohnerId())
				&&	pP1.getLeistung().getId().equals(pP2.getLeistung().getId())
				&&	pP1.getBetrag().equals(pP2.getBetrag())
				&&	DanUtil.equals(pP1.getZuzahlung(), pP2.getZuzahlung())
				&&	anzahlenGleich(pP1.getAnzahl(), pP2.getAnzahl())
				&&	pP1.getEinheit().equals(pP2.getEinheit())
				&&	steuernGleich(pP1.getRechnungsSteuer(), pP2.getRechnungsSteuer())
				&& DanDate.isGleicherMonat(pP1.getGueltigVon(), pP2.getGueltigVon())
				&& DanDate.isGleicherMonat(pP1.getGueltigBis(), pP2.getGueltigBis()) )
				return true;

		return false;
	}
 
 private static boolean anzahlenGleich(Double pAnzahl1, Double pAnzahl2)
 {
   return Math.abs(pAnzahl1.doubleValue() - pAnzahl2.doubleValue()) < iAnzahlVergleich;
 }

 /**
	* 
	* Handelt es sich um zwei Steuer-Objekte, wird der Vergleich anhand des
	* Steuersatzes durchgeführt.
	* Wenn nur eins von beiden null ist, wird verglichen, ob die andere
	* Steuer Null% ist.
	*/
 private static boolean steuernGleich(RechnungsSteuer pSteuer1, RechnungsSteuer pSteuer2)
 {
  // ggf. die Steuersaetze nachladen
  loadGGFSteuersatz(pSteuer1, pSteuer2);

  // Steuer nicht gesetzt ?
  if (pSteuer1 == null)
  {
   if (pSteuer2 == null)
    return true;
   else if (pSteuer2.getSteuersatz().getValue() < 0.01)
    return true;
   else
    return false;
  }
  else if (pSteuer2 == null)
  {
   if (pSteuer1.getSteuersatz().getValue() < 0.01)
    return true;
   else
    return false;
  }
  else
   return pSteuer1.getSteuersatz().equals(pSteuer2.getSteuersatz());
 }

 private static void loadGGFSteuersatz(RechnungsSteuer pSteuer1, RechnungsSteuer pSteuer2)
 {
   try {
     RechnungsSteuer lSteuer;

     // Steuersatz nachladen, falls noetig
     if (pSteuer1 != null && pSteuer1.getSteuersatz() == null && pSteuer1.getId() != null)
     {
       lSteuer = (RechnungsSteuer) pSteuer1.readFallsSpalteNull();
       pSteuer1.setSteuersatz(lSteuer.getSteuersatz());
     }
     if (pSteuer2 != null && pSteuer2.getSteuersatz() == null && pSteuer2.getId() != null)
     {
       lSteuer = ((RechnungsSteuer) pSteuer2.readFallsSpalteNull());
       pSteuer2.setSteuersatz(lSteuer.getSteuersatz());
     }   
   }
   catch (Exception lEx)
   {
     throw new DanWrappedRunTimeException(lEx);
   }
 }
 
}
