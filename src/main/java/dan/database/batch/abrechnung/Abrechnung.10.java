package dan.database.batch.abrechnung;
import dan.database.ColumnNames;
import dan.database.batch.Fehlermeldung;
import dan.database.batch.FehlermeldungenListe;
import dan.exceptionHandling.database.DanRowValidationException;
import dan.finanz.abrechnung.AbrechnungData;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.BewohnerBudget;
import dan.stammdaten.businessObjects.BudgetAnspruch;
import dan.stammdaten.businessObjects.BusinessObjectUtil;
import dan.stammdaten.businessObjects.DatenbankSperre;
import dan.stammdaten.businessObjects.Leistung;
import dan.stammdaten.businessObjects.Leistungsnachweis;
import dan.stammdaten.businessObjects.Pflegeart;
import dan.stammdaten.businessObjects.Rechnung;
import dan.stammdaten.businessObjects.RechnungsPosition;
import dan.stammdaten.businessObjects.RechnungsempfaengerHistorie;
import dan.stammdaten.businessObjects.VerwahrgeldBeziehung;
import dan.stammdaten.businessObjects.Verwahrgeldkasse;
import dan.stammdaten.businessObjects.VerwahrgeldkassePosition;
import dan.stammdaten.businessObjects.util.TagespflegeSozialamtLimits;
import dan.stammdaten.businessObjects.util.WBLeistungsWrapper;
import dan.util.DanDate;
import dan.util.DanDateUtil;
import dan.util.KostentraegerArt;
import dan.util.KostentraegerSammel;
import dan.util.Leistungstyp;
import dan.util.Money;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.ResourceBundle;

/**
 * Klasse für die Rechnungserstellung.
 */
public class Abrechnung implements ColumnNames
{
	/**
	 * Enthält alle erzeugten DanExceptions, 
	 * die aber nicht als Exceptions geworfen werden, 
	 * weil nur eine Mitteilung angezeigt werden soll.
	 */
	private FehlermeldungenListe fehlermeldungen = new FehlermeldungenListe();

	private ArrayList bewohnerMonateFuerLeistungsnachweise = new ArrayList();
	private ArrayList iVerwahrgeldPositionen = new ArrayList();
	
	/**
	 * Key: BewohnerId.
	 * Value: RechnungsPruefung.
	 */
	private HashMap iPruefungen;
	
	/**
	 * ResourceBundle.
	 */
	private ResourceBundle resources = ResourceBundle.getBundle("dan.resources.abrechnung");
	
	/**
	 * Id der Sperre für die Abrechnung.
	 */
	private Long iSperreId = null;
	
	private boolean iPruefRuecksetzenErlaubt = false;
	
	/**
	 * Wird überprüft während Erstellung der Rechnungen und ggf. abgebrochen.
	 */
	private boolean iCancelled = false;
	
	
	/**
	 * Hier werden die erzeugten Rechnungen zwischengespeichert.
	 */
	private ArrayList<Rechnung> iRechnungen = new ArrayList<Rechnung>();
	
	/**
	 * Hier werden alte Rechnungen zwischengespeichert.
	 */
	private ArrayList iAlteRechnungen = null;

	
	/**
	 * Cache für DB-Abfragen.
	 */
	private AbrechnungsCache iCache = new AbrechnungsCache();
	
	/**
	 * Key: kasseId,
	 * Value: Verwahrgeldkasse.
	 */
	private HashMap<Long, Verwahrgeldkasse> iVerwahrgeldkassen = new HashMap<Long, Verwahrgeldkasse>();
	
	/**
	 * HashMap mit allen Beziehungen der Bewohner zu Verwahrgeldkassen.
	 * Key: bewohnerId,
	 * Value: ArrayList<VerwahrgeldBeziehung>
	 */
	private HashMap iVerwahrgeldBeziehungen = new HashMap();
	
	/**
	 * Hier werden alle zu erstellende bzw. aus Vormonat übertragene
	 * Ausgleichspositionen ohne Summenbeträge gespeichert. (Diese Positionen 
	 * werden NICHT zur Fialle hinzugefügt.)
	 */
	private ArrayList iVerwahrgeldAusgleiche = new ArrayList();
	
	/**
	 * Rechtsanspruch Indidvidueller Betrag - Bewohner als Key, Monat und Ansprüche als Positions
	 */
	private HashMap<Bewohner45bKey, HashMap<String, ArrayList<RechnungsPosition>>> i45bBewohnerMap = new HashMap<Abrechnung.Bewohner45bKey, HashMap<String, ArrayList<RechnungsPosition>>>();
	
	/**
	 * Klasse, um Bewohner für die i45bBewohnerMap HashMap als Key benutzen zu können.
	 * Nicht so schön, aber gut...
	 */
	private class Bewohner45bKey
    {
		private final Bewohner iBewohner;
		
		/**
		 * Konstruktor.
		 * @param pBewohner
		 */
		public Bewohner45bKey(Bewohner pBewohner)
        {
			iBewohner = pBewohner;
        }
		
		/**
		 * @see java.lang.Object#hashCode()
		 */
		public int hashCode()
        {
	        return getBewohner().getId().hashCode();
        }
		
		/**
		 * @see java.lang.Object#equals(java.lang.Object)
		 */
		public boolean equals(Object pObj)
        {
			return getBewohner().getId().equals(((Bewohner45bKey)pObj).getBewohner().getId());
        }
		
		/**
		 * Getter für Bewohner.
		 * @return Bewohner
		 */
		public Bewohner  getBewohner()
        {
        	return iBewohner;
        }
    }
	
	/**
	 * Liest die alten Rechnungen zu pRechnung aus und gibt sie zurück.
	 */
	private ArrayList queryAlteRechnungen(Rechnung pRechnung, AbrechnungData pAbrechnungDaten) throws Exception
	{
		if(!pRechnung.isSammelrechnung())
		{
			return queryAlteRechnungen(pRechnung.getBewohnerNICHTSammelrechnung().getId(), 
					pRechnung, 
					pRechnung.getGueltigVon(), 
					pRechnung.getGueltigBis(),
					pAbrechnungDaten);
		}
		else
		{
			Hashtable listeGepruefterBewohner = new Hashtable();
			Hashtable listeGepruefterRechnungen = new Hashtable();
	
			//Liest alte Rechnungen aus.
			ArrayList alteRechnungen = new ArrayList();
			findAlteRechnungen(
				pRechnung, 
				pRechnung.getGueltigVon(), 
				pRechnung.getGueltigBis(), 
				listeGepruefterBewohner, 
				listeGepruefterRechnungen, 
				alteRechnungen,
				pAbrechnungDaten);
			return alteRechnungen;
		}
	}
	
	/**
	 * Findet in pRechnung die Rechnungspositionen, deren Bewohner sich für die
	 * Abrechnung qualifizieren und überprüft ob es alte Rechnungen für diese Bewohner 
	 * bereits gibt. Wenn das so ist, wird die kompletten Rechnungen der Bewohner geladen
	 * und wiederum durchsucht, ob jeweils alte Rechnungen für den/die Bewohner(n) existieren...
	 * <br>
	 * Einmal gesammelte Bewohner bzw. ihre Rechnungen werden nur einmal geladen.<br>
	 * Rekursivfunktion!
	 * 
	 * @param pRechnung Die neue Rechnung die zu überprüfen ist.
	 * @param pVon Von => Beginn der Rechnungsperiode.
	 * @param pBis Bis => Ende der Rechnungsperiode.
	 * @param pListeGepruefterBewohner Hashtable, in der die Bewohner (als Key und Value)
	 *                                 die bereits überprüft wurden, liegen. 
	 * @param pListeGepruefterRechnungen Hashtable, in der die alten Rechnungen die bereits 
	 *                                   eingesammelt wurden (als Key und Value), liegen.
	 * @param pAlteRechnungen Liste in der die alten Rechnungen temporär sich sammeln.
	 */
	private void findAlteRechnungen(Rechnung pRechnung, 
			DanDate pVon, 
			DanDate pBis, 
			Hashtable pListeGepruefterBewohner,
			Hashtable pListeGepruefterRechnungen, 
			ArrayList pAlteRechnungen,
			AbrechnungData pAbrechnungDaten) throws Exception
	{
		//Alle RechungsPositionen der Rechnung holen.
		if(pRechnung.getRechnungsPositionen() == null)
		{
			pRechnung.setRechnungsPositionen(RechnungsPosition.queryRechnungsPositionenMitLeistungenUndSteuern(pRechnung));
		}

		//Durchsuche alle Positionen nach Bewohner-Ids und hole die alten Rechnungen..
		ArrayList rechnungsPositionen = pRechnung.getRechnungsPositionen();
		
		for(int i = 0; i < rechnungsPositionen.size(); i++)
		{ 
			RechnungsPosition position = (RechnungsPosition)rechnungsPositionen.get(i);
			final Long bewohnerId = position.getBewohnerId();
			
			//Wurde der Bewohner bereits überprüft?
			if(!pListeGepruefterBewohner.containsKey(bewohnerId))
			{
				//Bewohner als überprüft markieren.
				pListeGepruefterBewohner.put(bewohnerId, bewohnerId);
				
				ArrayList alteBewohnerRechnungen = queryAlteRechnungen(
					bewohnerId, 
					pRechnung, 
					pVon, 
					pBis, 
					pAbrechnungDaten);
				
				//Gehe alle alten Rechnungen des Bewohners durch.
				for(int k = 0; k < alteBewohnerRechnungen.size(); k++)
				{
					Rechnung alteBewohnerRechnung = (Rechnung)alteBewohnerRechnungen.get(k);
					Long rechId=alteBewohnerRechnung.getId();
					//Wurde schon durchsucht?
					if(!pListeGepruefterRechnungen.containsKey(rechId))
					{
						//Rechnung als geprüft markieren.
						pListeGepruefterRechnungen.put(rechId, alteBewohnerRechnung);
						
						//in die Sammelliste aufnehmen.
						pAlteRechnungen.add(alteBewohnerRechnung);
						
						//Durchsuche diese Rechnung nach Bewohner.
						findAlteRechnungen(alteBewohnerRechnung, 
							pVon, 
							pBis, 
							pListeGepruefterBewohner, 
							pListeGepruefterRechnungen, 
							pAlteRechnungen,
							pAbrechnungDaten);
					}
				}
			}
		}
	}
	
	/**
	 * Liest die alten Rechnungen eines Bewohners über den Rechnungscache aus.
	 * @param pBewohnerId ID des Bewohners deren Rechnungen geholt werden sollen.
	 * @param pRechnung Rechnung für die die alten Rechnungen gesucht werden sollen.
	 * @param pVon Beginn der Rechnungsperiode.
	 * @param pBis Ende der Rechnungsperiode.
	 * @return ArrayList mit einer beliebigen Anzahl an Alten Rechnungen.
	 */
	private ArrayList<Rechnung> queryAlteRechnungen(Long pBewohnerId, 
			Rechnung pRechnung, 
			DanDate pVon, 
			DanDate pBis, 
			AbrechnungData pAbrechnungDaten) throws Exception
	{
		RechnungenCache lRechnungsCache = iCache.getRechnungsCache(pAbrechnungDaten.getAbrechnungVon(), 
				pAbrechnungDaten.getAbrechnungBis(), 
				pAbrechnungDaten.getKostentraegerSammel(),
				pAbrechnungDaten.getBewohner());
		return lRechnungsCache.getRechnungen(pBewohnerId, pRechnung, pVon, pBis, pAbrechnungDaten.getKostentraegerSammel());
	}
		
	/**
	 * Fügt die Rechnungen zu iAlteRechnungen hinzu, sofern sie dort noch nicht enthalten sind.
	 * @param pRechnungen Rechnungen, die hinzugefügt werden sollen.
	 */
	private void addAlteRechnungen(ArrayList pRechnungen)
	{
		for(int i = 0; i < pRechnungen.size(); i++)
		{
			Rechnung rechnung = (Rechnung)pRechnungen.get(i);
			if(!iAlteRechnungen.contains(rechnung))
			{
				iAlteRechnungen.add(rechnung);
			}
		}
	}
	
	/**
	 * Gibt die Rechnungen zurück.
	 * @return iRechnungen.
	 */
	public ArrayList getRechnungen()
	{
		return iRechnungen;
	}
	
	/**
	 * Gibt eine Liste von alten Rechnungen zurück.
	 * @return iAlteRechnungen.
	 */
	public ArrayList getAlteRechnungen()
	{
		return iAlteRechnungen;
	}
	
	/**
	 * Gibt die Sperr-ID zurück.
	 * @return iSperreId
	 */
	public Long getSperreId()
	{
		return iSperreId;
	}
	
	/**
	 * Getter of Verwahrgeldeinnahmen-Rechnungspositionen.
	 * @return a list.
	 */
	public ArrayList getVerwahrgeldPositionen()
	{
		return iVerwahrgeldPositionen;
	}
	
	/**
	 * Getter of bewohnerMonateFuerLeistungsnachweise.
	 * @return a list.
	 */
	public ArrayList getBewohnerMonateFuerLeistungsnachweise()
	{
		return bewohnerMonateFuerLeistungsnachweise;
	}
	
	/**
	 * Erzeugt eine Eintrag in Datenbanktabble für Rechnungserstellungssperre.
	 * iSperreId wird gesetzt.
	 * @param pBewohnerListe
	 * @param pKostentraegerSammel
	 */
	private void setzeAbrechnungsSperre(ArrayList pBewohnerListe, 
	        DanDate pVon, 
	        DanDate pBis, 
	        KostentraegerSammel pKostentraegerSammel,	                
	        boolean pAutomatik) 
	  throws Exception
	{
		iSperreId = DatenbankSperre.insertAbrechnungsSperre(pBewohnerListe, 
														iPruefungen, 
														pKostentraegerSammel);
		ArrayList sperren = DatenbankSperre.queryAbrechungsSperren(pBewohnerListe, 
																pVon, 
																pBis, 
																pKostentraegerSammel,
																iSperreId, 
																pAutomatik, 
																iPruefungen);
		if(!sperren.isEmpty())
		{
			//Abbrechen, es gibt schon andere Sperren.
			DatenbankSperre.deleteAbrechnungsSperre(iSperreId);
			StringBuffer message = new StringBuffer(resources.getString("error.abrechnungsSperre.part1"));
			//Alle vorhandenen Sperren anzeigen.
			for(int i = 0; i < sperren.size(); i++)
			{
				DatenbankSperre sperre = (DatenbankSperre)sperren.get(i);
				message.append(				
				  "\n" 
				  + sperre.getLastUser() 
				  + ": " + sperre.getTimestamp().toDateHourMinuteString()
				  + " : " + sperre.getDisplayText());
			}
			message.append("\n" + resources.getString("error.abrechnungsSperre.part2"));
			
			throw new DanRowValidationException(55, message.toString());
		}	
	}

	private void createVerwahrgeldAusgleiche(
	  DanDate pRechnungsDatum, 
	  HashMap pSollRechnungslaeufeIds,
	  boolean pProMonatEineRechnung, 
	  boolean pProRechnungslaufEineRechnung, 
	  boolean pProBudget,
	  boolean p43cSGBXI) throws Exception
	{
	    
	    
		if(iVerwahrgeldAusgleiche.isEmpty())
		{
			return;
		}
		
		//Positionen Verwahrgeldeinnahmen pro bewohner addieren.
		HashMap verwahrgeldProBewohner = getVerwahrgeldProBewohner();

		for(int i = 0; i < iVerwahrgeldAusgleiche.size(); i++)
		{
			RechnungsPosition rechPos = (RechnungsPosition)iVerwahrgeldAusgleiche.get(i);

			//Fehlerhafte Positionen und Positionen nicht angeforderter Rechnungsläufe überspringen.
			if(rechPos.isFehlerhaft() ||  (pSollRechnungslaeufeIds != null && !pSollRechnungslaeufeIds.containsKey(rechPos.getLeistung().getRechnungslauf().getId())))
			{ 
				continue;
			}
			
			VerwahrgeldBeziehung verwBeziehung = getVerwahrgeldBeziehung(rechPos, 
			        																															resources, 
			        																															fehlermeldungen,
			        																															iVerwahrgeldBeziehungen,
																																								null);
			
			if(verwBeziehung == null || verwBeziehung.getVerwahrgeldkasse() == null)
			{
				continue;
			}

			Verwahrgeldkasse kasse = getVerwahrgeldkasse(verwBeziehung.getVerwahrgeldkasse().getId(), iVerwahrgeldkassen);

			//Ermittle Kontostand.

			//Kontostand am Anfang des Monats (beinhaltet evtl. VormonatsPosition!)
			Money kontostand = Verwahrgeldkasse.getKontostandAnfangMonat(rechPos.getBewohner().getId(), 
																	kasse, 
																	null,
																	false);
			Money summe = Money.createMoneyMitBetragNull();
			if(kontostand != null)
			{
				summe = summe.add(kontostand);
			}
			
			//Im aktuellen Monat zur Fälligkeit anstehend	
			Money verwahrgeldNew = (Money)verwahrgeldProBewohner.get(rechPos.getBewohnerId());
			if(verwahrgeldNew != null)
			{
				summe = summe.add(verwahrgeldNew);
			}

			if(summe.isNegativ() && !summe.isNull())
			{
				//Pos "neutralisiert" Verwahrgeld => Verwahrgeldausgleichsposition abrechnen.
				rechPos.setBetrag(summe.negate());
				
				rechPos.setGesamtSumme(Leistungsplanung.getRechnungsPositionGesamtBetrag(rechPos));
				
				//Selbstzahlerrechnung ermitteln.
				Rechnung rechnung = findeSelbstzahlerrechnung(rechPos,
				        pRechnungsDatum, 
				        pProMonatEineRechnung, 
				        pProRechnungslaufEineRechnung,				        
				        pProBudget,
				        p43cSGBXI);
								
				rechnung.addRechnungsPosition(rechPos, false);
				
				//Damit die richte Bezeichnung angedruckt wird.
				Leistung verwLeistung = (Leistung)rechPos.getLeistung().clone();
				verwLeistung.setLeistungstyp(Leistungstyp.createTypVerwahrgeld());
				rechPos.setLeistung(verwLeistung);
				rechPos.setIstVerwahrgeldEinnahme(Boolean.TRUE);
				
				addGgfVerwahrgeldPositionen(rechPos, rechnung, false, null);
			}
		}
	}
	
	/**
	 * Ermittelt Selbstzahlerrechnung für pPosition im aktuellen 
	 * Monat. Wenn es noch keine Rechnung gibt wird eine neue
	 * Rechnung erzeugt.
	 * 
	 * @param pPosition
	 * @return Die passende Rechnung (keine Sammelrechnung).
	 * @throws Exception
	 */
	private Rechnung findeSelbstzahlerrechnung(RechnungsPosition pPosition,
			DanDate pRechnungsDatum,
			boolean pProMonatEineRechnung,
			boolean pProRechnungslaufEineRechnung,
			boolean pProBudget,
			boolean p43cSGBXI) throws Exception
	{
		Rechnung selbstZahlRech = null;
		
		for(int i = 0; i < iRechnungen.size(); i++)
		{
			Rechnung rechnung = iRechnungen.get(i);
			if((KostentraegerArt.createSelbstzahlerKostentraegerArt().equals(rechnung.getKostentraegerArt()) ||
			  KostentraegerArt.createSonstigePersonKostentraegerArt().equals(rechnung.getKostentraegerArt())) &&
			  !rechnung.isSammelrechnung() && 
			  pPosition.getBewohnerId().equals(rechnung.getBewohnerNICHTSammelrechnung().getId()) &&			
			  pPosition.getRechnungsEmpfaenger().getId().equals(rechnung.getEmpfaenger().getId()) &&
			  !rechnung.getStorniert() && 

			  rechnung.getRechnungsArt().equals(Rechnung.RECHNUNG)&&

			  (!pProMonatEineRechnung || 
			   DanDate.isGleicherMonat(pPosition.getGueltigVon(), rechnung.getGueltigVon())) &&
				
				isPassendeRechnung(rechnung, 
					pProRechnungslaufEineRechnung, 
					pPosition.getLeistung().getRechnungslauf(), 
					pProBudget, 
					null, 
					p43cSGBXI,
					null, 
					pPosition))
			{
				//Ermittle die Rechng. mit dem spätesten gueltigBis Datum. Beim Monatswechsel soll die neue Rechng. verwendet werden.
				if(selbstZahlRech==null || rechnung.getGueltigBis().isGreaterThan(selbstZahlRech.getGueltigBis()))
				{
					selbstZahlRech = rechnung;
				}
			} 
		}
		if(selbstZahlRech == null)
		{
			Bewohner bewohner = (Bewohner)BusinessObjectUtil.getBusinessObject(pPosition.getBewohner().getId(), Bewohner.class);
			selbstZahlRech = createNewRechnung(
								false, 
								bewohner, 
								pRechnungsDatum,
								pPosition.getGueltigVon(), 
								pPosition.getGueltigBis(), 
								pPosition.getRechnungsEmpfaenger(),								 
								pPosition,
								
								RechnungsempfaengerHistorie.getSelbstzahlerRechnungsempfaenger(bewohner, pPosition.getGueltigVon().getMonatsanfang()), 				
								pPosition.getKostentraegerArt(),
								bewohner.getBemerkungSelbstzahlerrechnung() 
			   );									
			iRechnungen.add(selbstZahlRech);
		}

		return selbstZahlRech;
	}


	/**
	 * Addiert alle Verwahrgelder aus iVerwahrgeldPositionen für den Bewohner auf.
	 * @return HashMap of amount per bewohner: bewohnerId->Money
	 */
	private HashMap getVerwahrgeldProBewohner()
	{
		HashMap verwahrgelderProBewohner = new HashMap(iVerwahrgeldPositionen.size());
		for(int i = 0; i < iVerwahrgeldPositionen.size(); i++)
		{
			VerwahrgeldkassePosition verwPos = (VerwahrgeldkassePosition)iVerwahrgeldPositionen.get(i);
			Long bewohnerId = verwPos.getBewohner().getId(); 
			Money summe = (Money)verwahrgelderProBewohner.get(bewohnerId);
			if(summe == null)
			{
				//Muss klonen, nicht das auf das orginale weiter aufaddiert wird!!!! 
				summe = (Money)verwPos.getBetrag().clone();
			}
			else
			{
				//Summe += Betrag
				summe = summe.add(verwPos.getBetrag()); 
			}
			verwahrgelderProBewohner.put(bewohnerId, summe);
		}
		return verwahrgelderProBewohner;
	}
	
	
	/**
	 * @return true: es gibt Differenzen
	 */
	public boolean isEsGibtDifferenzen()
	{
		if(!iPruefRuecksetzenErlaubt)
		{
			return false;
		}
		
		Iterator keys = iPruefungen.keySet().iterator();
		while(keys.hasNext())
		{
			RechnungsPruefung pruefung = (RechnungsPruefung)iPruefungen.get(keys.next());
			if(!pruefung.getMonateMitDifferenzrechnungen().isEmpty())
			{
				return true;
			}
		}

		return false;
	}
	
	
	/**
	 * @return Value of iCanceled.
	 */
	public boolean isCancelled()
	{
		return iCancelled;
	}
	

	/**
	 * Checkt die Obergrenze vom Sozialamt für Tagespflege.
	 * 
	 * Die Obergrenze ist auf mehreren Ebenen verfügbar:
	 * 1. Max Gesamtbetrag für Tagespflege per Monat für einen Bewohner -> Positionen werden NICHT abgeschnitten
	 * 2. Max Anzahl der Tage für Tagespflege per Monat für einen Bewohner
	 * 
	 * Ausgabe:
	 * 550 : HINWEIS, falls der maximale Betrag überschritten wird
	 * 551 : HINWEIS, falls die maximale Anzahl Tage überschritten wird
	 * 
	 * Obergrenze für Tagespflege für den Bewohner auslesen:
	 * -> Wenn nicht vorhanden => Check beenden
	 * -> Wenn vorhanden
	 * 	-> Max Gesamtbetrag prüfen
	 *    -> wenn Rechnung größer
	 * 		=> Hinweis
	 *     -> wenn Rechnung kleiner
	 * 		=> Korrekt
	 *  -> Max Tage prüfen
	 *     -> wenn mehr Tage als max
	 *     	=> Hinweis
	 *     -> wenn weniger Tage als max
	 *      => Korrekt
	 * 
	 * @param pBewohner
	 * @param pAbrechnungsMonat
	 * @param pLeistungsplanung
	 * @param pKostentraegerSammel
	 * @throws Exception
	 */
	private void checkSozialamtobergrenzeInTagespflege(final Bewohner pBewohner, 
	  final DanDate pAbrechnungsMonat,
	  final Leistungsplanung pLeistungsplanung,
	  final KostentraegerSammel pKostentraegerSammel	                                                   
	  ) throws Exception
	{
	  if(!pKostentraegerSammel.contains(KostentraegerArt.createSozialhilfeKostentraegerArt())) return;
		
	  // Obergrenze
	  final TagespflegeSozialamtLimits lTagespflegeSozialamt = BudgetAnspruch.querySozialamtsAnspruecheForBewohner(pBewohner, pAbrechnungsMonat);
	  
	  // Obergrenze real
	  if(lTagespflegeSozialamt != null)
	  {
			// Tagespflegesätze ermitteln
			Pflegeart lPflegeart = null;
			Money lSumme = Money.createMoneyMitBetragNull();
			
			// Sozialamt - liste
			ArrayList<WBLeistungsWrapper> lLeistungenList = new ArrayList<WBLeistungsWrapper>();
			
			final ArrayList<RechnungsPosition> lAlleRechnungspositionen = pLeistungsplanung.getAlleRechnungspositionen();
			for(final RechnungsPosition lPosition : lAlleRechnungspositionen)
			{
				if(!KostentraegerArt.createSozialhilfeKostentraegerArt().equals(lPosition.getKostentraegerArt()))
				{
					continue;
				}
				
				// Nur Positionen - keine Info Positionen, keine Stornos und nur mit Pflegeart
				if(lPosition.getIsInfoPosition() || lPosition.isStornoPosition()
				  || (lPosition.getLeistung().getPflegeart() == null))
				{
				  continue;
				}
				
				// pflegeart auslesen
				Pflegeart lTmpPflegeart = iCache.getPflegeart(lPosition.getLeistung().getPflegeart().getId());
					// Die Tagespflege ermitteln
					if(lTmpPflegeart.getIstTagespflege())
					{
						lSumme = lSumme.add(Leistungsplanung.getRechnungsPositionGesamtBetrag(lPosition));
						lPflegeart = lTmpPflegeart;
						
						// für weiteren cache
						lLeistungenList.add(new WBLeistungsWrapper(lPosition));
					}
			} 
			
			// Summe vergleichen
			final Money lMaxGenehmigterBetrag = lTagespflegeSozialamt.getMaxGenehmigterBetrag();
			
			
			if(lMaxGenehmigterBetrag != null && lSumme.isGreaterThan(lMaxGenehmigterBetrag))
				// Gesamtsumme ueberschritten
			{
			  // Übergrer genehmigter Betrag
			  String text = resources.getString("error.tagespflege.sozialamt.max.betrag");
			  
			  // Bewohner
			  text = text.replace("<Bewohner>", pBewohner.getNachnameVorname());
			    
			  // Monat.Jahr
			  text = text.replace("<Monat.Jahr>", DanDateUtil.getMonatsnamenJahrString(pAbrechnungsMonat));
				  
			  // Pflegeart
			  text = text.replace("<Pflegeart>", 
			    lPflegeart==null
			      ? 
			      "Tagespflege"
			      :
			        lPflegeart.getBezeichnung());
			  
			   // Betrag
  			  text = text.replace("<Betrag>", lMaxGenehmigterBetrag.toString());    
  
			  fehlermeldungen.add(new Fehlermeldung(Fehlermeldung.HINWEIS,  
			    550, 
			    text,
  				pBewohner));     
			}
			
			// maximale Tage: je Datum eines Leistungsnachweises zählt ein Tag
			final Long lMaxGenehmigteTage = lTagespflegeSozialamt.getMaxGenehmigteTage();
			
			if(lMaxGenehmigteTage != null)
			{
				// get cache => get Leistungsnachweise!
				final ArrayList<Leistungsnachweis> lLeistungsnachweise = pLeistungsplanung.getCache().queryLeistungsnachweise(
				  lLeistungenList, 
				  pAbrechnungsMonat.getMonatsanfang(), 
				  pAbrechnungsMonat.getMonatsende());
				
				final long lSozialamtAnzahlLeistungsnachweisTage = lLeistungsnachweise
				  .stream()
				  .map(lNachweis -> lNachweis.getDatum().toString())
				  .distinct()
				  .count();

				// Vergleichen
				if(lSozialamtAnzahlLeistungsnachweisTage > lMaxGenehmigteTage)
				{
				  // Übergrener Tage	  
				  String text = resources.getString("error.tagespflege.sozialamt.max.tage");
				  
				  // Bewohner
				  text = text.replace("<Bewohner>", pBewohner.getNachnameVorname());
				 
				  // Monat.Jahr
				  text = text.replace("<Monat.Jahr>", DanDateUtil.getMonatsnamenJahrString(pAbrechnungsMonat));
				  
				  // tage
				  text = text.replace("<tage>", String.valueOf(lSozialamtAnzahlLeistungsnachweisTage));
				  
				  // Pflegeart
				  text = text.replace("<Pflegeart>", 
				    lPflegeart==null
			      ? 
			      "Tagespflege"
			      :
			        lPflegeart.getBezeichnung());
				  
				  // max tage
					text = text.replace("<maxTage>", lMaxGenehmigteTage.toString());
					
				  // Hinweis hinzufügen
					fehlermeldungen.add(
					  new Fehlermeldung(Fehlermeldung.HINWEIS, 
					  551, 
					  text,
							pBewohner)
							);
				}
				
			}
			
	  }
	}
	
	private void positionenFuer45bSGBXIEintragen(boolean pIsKorrektur) throws Exception
	{
		/*
		 * Zusammenfassen nach 1. Bewohner 2. Zeitpunkt
		 */
		HashMap<Bewohner45bKey, ArrayList<BewohnerBudget>> lBudgetMap = new HashMap<>();
		
		// Alle 45b-Positionen der Rechnungen durchgehen.
		for(int i = 0; i < iRechnungen.size(); i++)
		{
			Rechnung rechnung = iRechnungen.get(i);
			ArrayList rechPositionen = rechnung.getRechnungsPositionen();
			for(int k = 0; k < rechPositionen.size(); k++)
			{
				RechnungsPosition lPosition = (RechnungsPosition)rechPositionen.get(k);
				
				// 45b SGB XI
				if(Leistungstyp.createTypBetreuungsleistung45bSGBXI().equals(lPosition.getLeistung().getLeistungstyp()))
				{
					// fuer 45b SGB XI einen Key erzeugen einfach mit Bewohner.
					Bewohner45bKey lKey = new Bewohner45bKey(lPosition.getBewohner());
					
					if(!lPosition.isStornoPosition())
					{
						final ArrayList<BewohnerBudget> lBewohnerBudget = getCachedBewohnerBudget(lBudgetMap, lKey);
						
						if(lBewohnerBudget.size() == 1)
						{
							// Budgethandler aus dem AbrechnungsCache holen und Position eintragen.
	          
	          // hole max bis monat aus den infos			
	          RechnungsPruefung pruefung = (RechnungsPruefung)iPruefungen.get(lKey.getBewohner().getId());
	       		final DanDate bisMonat = pruefung.getAbrechnungBis();
	       		
	       		
	          // Budget generator selbst
	          iCache.getBudgetCache().getBewohnerBudgetHandler(
	            lBewohnerBudget.get(0), 
	            bisMonat
	            ).createAndAddPosition(lPosition, null, false);
						}
					}

					String lMonthYearString = lPosition.getGueltigVon().toMonthYearString();
					ArrayList<RechnungsPosition> lArrayList = i45bBewohnerMap.get(lKey).get(lMonthYearString);
					
					if(lArrayList == null)
					{
						lArrayList = new ArrayList<>();
						i45bBewohnerMap.get(lKey).put(lMonthYearString, lArrayList);
					}
					
					lArrayList.add(lPosition);
				}
			}
		}
		
		// Nun pruefen wir alle Positionen die wir in 45b geschaufelt haben
		
		
		fuehreKontoPruefeStaende(pIsKorrektur, lBudgetMap);
	}

}
