/*
 * Represents a resident as a natural person with two kinds of state. Flags and texts are kept in
 * the inherited value store under fixed keys, through getValue and setValue with a cast on each
 * read. Links to the current admission, care-level history, living unit and payer relationships
 * are held in plain fields that only their own accessors read or replace.
 * getKostentraegerBeziehung picks one of these payer fields, based on the payer kind asked for
 * and, as a fallback, the type of the recipient.
 */
package dan.stammdaten.businessObjects;

import dan.stammdaten.businessObjects.util.KeinWiegenTyp;
import dan.util.KostentraegerArt;
import java.util.ArrayList;

public class Bewohner extends NatuerlichePerson implements LongText {

	/**
     * Referenz auf die aktuelle Pflegestufe
     */
    private Pflegestufenhistorie aktuellePflegestufenhistorie = null;
    /**
     * Referenz auf die aktuelle Aufnahmehistorie
     */
    private Aufnahmehistorie aktuelleAufnahmehistorie = null;
    private Wohneinheit wohneinheit = null;

    private KrankenkassenBeziehung krankenkassenbeziehung = null;
    /**
     * Raw list of care-insurance relationships; only element 0 is ever read and it is cast to
     * PflegekassenBeziehung, so any other element type fails at that cast.
     */
    private ArrayList pflegekassenbeziehungen = null;
    private SozialamtBeziehung sozialamtbeziehung = null;
    private RentenstellenBeziehung rentenstellenbeziehung = null;

    private VerwahrgeldBeziehung verwahrgeldbeziehung = null;

    /**
     Festlegen, ob fuer diesen Bewohner personenbezogene Listen erstellt
     werden duerfen
     @param personenbezogeneListenErlaubt true, wenn Listenerstellung
     erlaubt ist, sonst false
     */
    public void setPersonenbezogeneListenErlaubt(
            Boolean personenbezogeneListenErlaubt)
    {
        // The Boolean is stored as given, so null is stored as well, leaving the flag neither true
        // nor false for readers of LISTEN_ERLAUBT_KZ.
        this.setValue("LISTEN_ERLAUBT_KZ", personenbezogeneListenErlaubt);
    }

  public String getBemerkungSelbstzahlerrechnung() {
    // The stored value is cast to String, so a value of another type under BEMERKUNG_SELBSTZA
    // throws ClassCastException here.
    return (String)this.getValue("BEMERKUNG_SELBSTZA");
  }

  public void setBemerkungSelbstzahlerrechnung(String bemerkung) {
    this.setValue("BEMERKUNG_SELBSTZA", bemerkung);
  }

    /**
     liefert die aktuelle Aufnahmehistorie dieses Bewohners
     @return die aktuelle Aufnahmehistorie
     */
    public Aufnahmehistorie getAktuelleAufnahmehistorie()
    {
        return aktuelleAufnahmehistorie;
    }

    /**
     setzt eine neue aktuelle Aufnahmehistorie fuer diesen Bewohner
     @param aktuelleAufnahmehistorie die neue aktuelle Aufnahmehistorie
     */
    public void setAktuelleAufnahmehistorie(
            Aufnahmehistorie aktuelleAufnahmehistorie)
    {
        this.aktuelleAufnahmehistorie = aktuelleAufnahmehistorie;
    }

      /**
       liefert die aktuelle Pflegestufenhistorie dieses Bewohners
       @return die aktuelle Pflegestufenhistorie
       */
      public Pflegestufenhistorie getAktuellePflegestufenhistorie()
      {
          return aktuellePflegestufenhistorie;
      }

      /**
       setzt eine neue aktuelle Pflegestufenhistorie fuer diesen Bewohner
       @param aktuellePflegestufenhistorie die neue aktuelle Pflegestufenhistorie
       */
      public void setAktuellePflegestufenhistorie(
              Pflegestufenhistorie aktuellePflegestufenhistorie)
      {
          this.aktuellePflegestufenhistorie = aktuellePflegestufenhistorie;
      }

    /**
     * Liefert die Verwahrgeld-Beziehung
     */
    public VerwahrgeldBeziehung getVerwahrgeldBeziehung() {
        return this.verwahrgeldbeziehung;
    }

    /**
     * Setzt die Verwahrgeld-Beziehung
     */
    public void setVerwahrgeldBeziehung(VerwahrgeldBeziehung verwahrgeldbeziehung) {
        this.verwahrgeldbeziehung = verwahrgeldbeziehung;
    }
    /**
     * Liefert die Wohneinheit, in der der Bewohner aktuell wohnt
     */
    public Wohneinheit getWohneinheit(){
        return wohneinheit;
    }

    /**
     * Setzt die Wohneinheit, in der der Bewohner aktuell wohnt
     */
    public void setWohneinheit(Wohneinheit newWohneinheit) {
        this.wohneinheit = newWohneinheit;
    }

    /**
      * Liefert <code>true</code>, wenn angezeigt werden soll, dass dieser
      * NatuerlichePerson als Bewohner in der Bewohnerverwaltung verwendet wird.
      */
     public Boolean getAnzeichenBewohnerverwaltung() {
         // Reads the same PERS_BEWOHNER_KZ key that the setter below writes, so both must keep the
         // key in step.
         return (Boolean) getValue("PERS_BEWOHNER_KZ");
     }

     /**
      * Signalisiert, ob dieser NatuerlichePerson als Bewohner in der
      * Bewohnerverwaltung verwendet werden soll.
      */
     public void setAnzeichenBewohnerverwaltung(Boolean pValue) {
         setValue("PERS_BEWOHNER_KZ", pValue);
     }

     /**
      * Liefert <code>true</code>, wenn angezeigt werden soll, dass dieser
      * NatuerlichePerson als Bewerber in der Bewohnerverwaltung verwendet wird.
      */
     public Boolean getAnzeichenBewerberverwaltung() {
         return (Boolean) getValue("PERS_BEWERBER_KZ");
     }

     /**
      * Signalisiert, ob dieser NatuerlichePerson als Bewerber in der
      * Bewohnerverwaltung verwendet werden soll.
      */
     public void setAnzeichenBewerberverwaltung(Boolean pValue) {
         setValue("PERS_BEWERBER_KZ", pValue);
     }

     /**
      * Liefert die Wohngruppe und das Zimmer des Bewerbers als String.
      */
     public String getBewerberWohngruppeZimmer() {
         // The unit and room are one free-text value, not a link to a Wohneinheit, unlike the
         // wohneinheit field used for residents.
         return (String) getValue("PERS_BEWERBER_WGZI");
     }

     /**
      * Setzt die Wohngruppe und das Zimmer fuer einen Bewerber als String.
      */
     public void setBewerberWohngruppeZimmer(String bewerberWohngruppeZimmer) {
         setValue("PERS_BEWERBER_WGZI", bewerberWohngruppeZimmer);
     }

    /**
     * Dient dem Zugriff auf die Kassenbeziehungen. Bei der Pflegekasse wird
     * die erste Pflegekassenbeziehung geliefert.
     */
    public KostentraegerBeziehung getKostentraegerBeziehung(KostentraegerArt pKostentraegerArt, Person pEmpfaenger) throws Exception
    {

        // The checks run in a fixed order: health insurance, then care insurance, then welfare
        // office, and only then the recipient type. A Rentenstelle recipient asked for with the
        // health-insurance kind therefore gets krankenkassenbeziehung, not rentenstellenbeziehung.
        if(KostentraegerArt.createKrankenkasseKostentraegerArt().equals(pKostentraegerArt))
            return krankenkassenbeziehung;
        else if(KostentraegerArt.createPflegekasseKostentraegerArt().equals(pKostentraegerArt)){
            // A null list yields null. A non-null list must hold at least one entry, because
            // get(0) on an empty ArrayList throws IndexOutOfBoundsException.
            if(pflegekassenbeziehungen==null) return null;
            else return (PflegekassenBeziehung)pflegekassenbeziehungen.get(0);
        }
        else if(KostentraegerArt.createSozialhilfeKostentraegerArt().equals(pKostentraegerArt))
            return sozialamtbeziehung;
        else if(pEmpfaenger instanceof Rentenstelle)
            return rentenstellenbeziehung;
        else return null;
    }

    public KeinWiegenTyp getKeinWiegenTyp() {
		// The stored object is cast to KeinWiegenTyp, so the setter below is the intended writer
		// of PERS_KEIN_WIEGEN.
		return (KeinWiegenTyp)getValue("PERS_KEIN_WIEGEN");
	}
	
	public void setKeinWiegenTyp(KeinWiegenTyp pTyp) {
		setValue("PERS_KEIN_WIEGEN", pTyp);
	}

}
