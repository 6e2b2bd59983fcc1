/*
 * JuristischePerson stores a legal entity as a Person. The surname column holds the name, the
 * first-name column a name suffix, and the business phone and fax columns serve as the central
 * numbers. Its accessors only read and write Person columns by constant, and the is... checks turn
 * function column values into plain true or false. getTableDescription starts from a copy of the
 * Person schema and narrows it for this type. It replaces the read rights, drops private-person
 * columns, adds billing and DTA columns plus function columns, and hands validation to
 * validatePerson.
 */
package dan.stammdaten.businessObjects;

import dan.database.DanConnection;
import dan.database.metaData.FunctionColumn;
import dan.database.metaData.TableDescription;
import dan.database.metaData.Validator;
import dan.shared.StatPflegeRechte;
import dan.util.DanDate;
import dan.util.ZeitPeriode;

import java.util.ArrayList;

public class JuristischePerson extends Person
{
   /**
    * Konstruktor
    */
   public JuristischePerson()
   {
      super();
   }
   /**
    * Konstruktor
    * @param id Long
    */
   public JuristischePerson(Long id)
   {
      super(id);
   }

   /**
    * Copy-Konstruktor 
    * @param juristischePerson JuristischePerson
    */
   protected JuristischePerson(JuristischePerson juristischePerson)
   {
      super(juristischePerson);
   }

   /**
    * Copy-Konstruktur Mandantenuebernahme 
    * @param juristischePerson JuristischePerson
    * @param pExclude list of Columnnames
    */
   protected JuristischePerson(JuristischePerson juristischePerson, ArrayList pExclude)
   {
      // The exclusion list is passed unchanged to the Person copy constructor, which decides how
      // it is applied.
      super(juristischePerson, pExclude);
   }
   /**
    * @see java.lang.Object#toString()
    */
   @Override
   public String toString()
   {
   	// Shows the name; without a name, the id as text; with neither name nor id, null.
   	String name = getName();
   	
   	if(name == null) 
   	{
   		if(getId() == null) 
   		{
   			return null;
   		}
   		else 
   		{
   			return getId().toString();
   		}
   	}
   	else 
   	{
   		return name;	
   	}
   }

   /** Gibt zurück PERS_NACHNAME*/
   public String getName()
   {
      return (String)getValue(Person.PERS_NACHNAME);
   }
   
   /** Gibt zurück TELEFON_DIENSTLICH*/
   public String getTelefonnummerZentrale()
   {
   	return (String)getValue(Person.TELEFON_DIENSTLICH);
   }
   /** Setzt PERS_NACHNAME*/
   public void setName(String name)
   {
      setValue(Person.PERS_NACHNAME, name);
   }

   @Override
   public String getVornameNachname()
   {
   	// There is no first name here, so the combined name is just PERS_NACHNAME; the suffix in
   	// PERS_VORNAME is left out.
   	return getName();
   }
   
   /** Setzt TELEFON_DIENSTLICH*/
   public void setTelefonnummerZentrale(String telefonZentrale)
   {
   	setValue(Person.TELEFON_DIENSTLICH, telefonZentrale);
   }

   /** Liesst PERS_VORNAME (ZUSATZNAME)*/
   public String getNamensZusatz()
   {
      return (String) getValue(Person.PERS_VORNAME);
   }
   /** Setzt PERS_VORNAME (ZUSATZNAME)*/
   public void setNamensZusatz(String namensZusatz)
   {
      setValue(Person.PERS_VORNAME, namensZusatz);
   }
   
   
   public void setInstitutionsKennzeichenKrankenkasse(String kennzeichen)
   {
      setValue(Person.PERS_IK_NR, kennzeichen);
   }
   
   public String getInstitutionsKennzeichenKrankenkasse()
   {
      return (String) getValue(Person.PERS_IK_NR);
   }

   public void setInstitutionsKennzeichenPflegekasse(String kennzeichen)
   {
      setValue(Person.PERS_IK_NR_PFLEGEKASSE, kennzeichen);
   }
   
   public String getInstitutionsKennzeichenPflegekasse()
   {
      return (String) getValue(Person.PERS_IK_NR_PFLEGEKASSE);
   }
   
   public void setDTATarifbereich(String bereich)
   {
      setValue(Person.PERS_DTA_TARIFBEREICH_SCHL, bereich);
   }

   public String getDTATarifbereich()
   {
      return (String) getValue(Person.PERS_DTA_TARIFBEREICH_SCHL);
   }

   public void setDTATarifbereichPflegekasse(String bereich)
   {
      setValue(Person.PERS_DTA_TARIFBEREICH_SCHL_PK, bereich);
   }

   public String getDTATarifbereichPflegekasse()
   {
      return (String) getValue(Person.PERS_DTA_TARIFBEREICH_SCHL_PK);
   }

   public void setFaxNrZentrale(String nr)
   {
   	setValue(Person.FAX_DIENSTLICH, nr);
   }

   public String getFaxNrZentrale()
   {
   	return (String) getValue(Person.FAX_DIENSTLICH);
   }

   public void setZahlungsziel(Long anzahlTage)
   {
      setValue(Person.PERS_ZAHLUNGSZIEL, anzahlTage);
   }
   
   public Long getZahlungsziel()
   {
      return (Long) getValue(Person.PERS_ZAHLUNGSZIEL);
   }
   
   public void setZahlungszielPflegekasse(Long anzahlTage)
   {
      setValue(Person.PERS_ZAHLZIEL_PK , anzahlTage);
   }
   
   public Long getZahlungszielPflegekasse()
   {
      return (Long) getValue(Person.PERS_ZAHLZIEL_PK );
   }

   public Boolean is45bErlaubt() throws Exception 
   {
      // Boolean.TRUE.equals maps both false and a null function column value to false, so this and
      // the three checks below never return null.
      return Boolean.TRUE.equals( getValueOfFunctionColumn( Person.FUNC_COL_DTA_SGBXI_45B_ERLAUBT ));
   }

   public Boolean isWachKomaErlaubt() throws Exception
   {
      return Boolean.TRUE.equals( getValueOfFunctionColumn( Person.FUNC_COL_DTA_WACHKOMA_ERLAUBT ));
   }
   
   public Boolean isWachKomaGesamtbetragErlaubt() throws Exception
   {
      return Boolean.TRUE.equals( getValueOfFunctionColumn( Person.FUNC_COL_DTA_WACHKOMA_GESAMTBETRAG ));
   }
   
   public Boolean isSeparateRechnungSGBXI43() throws Exception 
   {
      return Boolean.TRUE.equals( getValueOfFunctionColumn( Person.FUNC_COL_SEPARATE_RECHNUNG_SGBXI_43C ));
   }
      
   public static TableDescription getTableDescription() throws Exception 
   {
   	//Tabelle, von der geerbt wird
   	TableDescription rootDescription = getDatabaseTable(Person.class);
   	//Tabelle, die für dieses Objekt definiert werden soll
   	TableDescription table = TableDescription.copyFromSuperclass(JuristischePerson.class);
   	
   	// One read right per address area; changeReadRights applies the whole list to this table at
   	// once.
   	ArrayList lRechteList = new ArrayList();
  
   	lRechteList.add(StatPflegeRechte.TAB_ADRESSEN_APOTHEKEN);         
   	lRechteList.add(StatPflegeRechte.TAB_ADRESSEN_AUFENTHALTSORT);  
   	lRechteList.add(StatPflegeRechte.TAB_ADRESSEN_BESTATTUNGSINSTITUT);
   	lRechteList.add(StatPflegeRechte.TAB_ADRESSEN_GERICHT);            
   	lRechteList.add(StatPflegeRechte.TAB_ADRESSEN_KRANKEN_PFLEGE_KASSE);
   	lRechteList.add(StatPflegeRechte.TAB_ADRESSEN_SONSTIGE_RECHNUNGSEMPFAENGER);
   	lRechteList.add(StatPflegeRechte.TAB_ADRESSEN_SONSTIGE_ADRESSEN);
   	lRechteList.add(StatPflegeRechte.TAB_ADRESSEN_SOZIALAMT);
   	lRechteList.add(StatPflegeRechte.TAB_ADRESSEN_VERLEIHER);
   	lRechteList.add(StatPflegeRechte.TAB_ADRESSEN_PAPIERANNAHMESTELLE);
      
   	table.changeReadRights(lRechteList); 
   	
   	table.setStammdatenUebernahme( false);
   	
      // The label for PERS_VORNAME becomes the name-suffix resource key, so forms do not present
      // it as a first name.
      table.changeDisplayName( PERS_VORNAME, "JuristischePersonAdressenPanel.label.namenszusatz" );
   	
      // Tariff area key and care-insurer payment term are taken from the Person schema and added
      // to this table.
      table.addColumn( rootDescription.getColumn( PERS_DTA_TARIFBEREICH_SCHL ) );

      table.addColumn( rootDescription.getColumn( PERS_ZAHLZIEL_PK ) );

   	// PERS_AKTUELL_KZ becomes mandatory with default TRUE, so a new record is marked current
   	// unless set otherwise.
   	table.changeToNotNull(PERS_AKTUELL_KZ);
   	table.changeDefaultValue(PERS_AKTUELL_KZ, Boolean.TRUE);
   	
   	// Columns for birth date, private phone, mobile and fax, direct debit and several billing
   	// flags are removed; each is found in the root schema by its name.
   	table.removeColumn(rootDescription.getColumn(PERS_GEBURTSDATUM));
   	table.removeColumn(rootDescription.getColumn(PERS_KONTOINHABER));
   	table.removeColumn(rootDescription.getColumn(PERS_LASTSCHR_KZ));
   	table.removeColumn(rootDescription.getColumn(PERS_TITE_ID));
   	table.removeColumn(rootDescription.getColumn(RECHNUNG_BANK_ID)); 
   	table.removeColumn(rootDescription.getColumn(TELEFON_PRIVAT));
   	table.removeColumn(rootDescription.getColumn(HANDY_PRIVAT));  
   	table.removeColumn(rootDescription.getColumn(FAX_PRIVAT));
   	table.removeColumn(rootDescription.getColumn(RECHNUNG_HEIM_KZ));
   	table.removeColumn(rootDescription.getColumn(PERS_FIBU_KONTO_2));
   	table.removeColumn(rootDescription.getColumn(PERS_RECHKOPIEN_PK));
   	table.removeColumn(rootDescription.getColumn(SAMMELRECHNUNG_KZ));
   	table.removeColumn(rootDescription.getColumn(SAMMELRECH_PK_KZ));
      // PERS_DTASAMMEL_KZ, its PK variant, the PK tariff area and PERS_DTA_EINSTELLUNGEN are
      // added, while the plain SAMMELRECHNUNG_KZ and SAMMELRECH_PK_KZ flags above are removed.
      table.addColumn( rootDescription.getColumn( PERS_DTASAMMEL_KZ ));
      table.addColumn( rootDescription.getColumn( PERS_DTASAMMEL_PK_KZ ));
   	table.addColumn( rootDescription.getColumn( PERS_DTA_TARIFBEREICH_SCHL_PK ));
      table.addColumn( rootDescription.getColumn( PERS_DTA_EINSTELLUNGEN ));      
      // These function columns are taken over from Person, so their computation stays there; the
      // is... methods above read four of the six.
      table.addFunctionColumn( rootDescription.getFunctionColumn(Person.FUNC_COL_DTA_SGBXI_45B_ERLAUBT));
   	table.addFunctionColumn( rootDescription.getFunctionColumn(Person.FUNC_COL_DTA_VERSORGUNGSZEITRAUM_HILFSMITTEL));
      table.addFunctionColumn( rootDescription.getFunctionColumn(Person.FUNC_COL_DTA_WACHKOMA_ERLAUBT));
      table.addFunctionColumn( rootDescription.getFunctionColumn(Person.FUNC_COL_DTA_WACHKOMA_GESAMTBETRAG));
      table.addFunctionColumn( rootDescription.getFunctionColumn(Person.FUNC_COL_REPORT_ZUSATZ_LOGIK_SERIENBRIEF_VORLAGE));
      table.addFunctionColumn( rootDescription.getFunctionColumn(Person.FUNC_COL_SEPARATE_RECHNUNG_SGBXI_43C));
      
      // Joins name and suffix on two lines: name "Amtsgericht" with suffix "Nachlass" yields
      // "Amtsgericht", a newline and "Nachlass", and without a suffix the name alone. The row is
      // cast to JuristischePerson to reach the suffix getter.
      table.addFunctionColumn(new FunctionColumn("FUNC_COL_TITEL_VORNAME_NAME", table, 150, String.class, new String[] {Person.PERS_VORNAME, Person.PERS_NACHNAME})
      {
       public Object getValue(BusinessObject pBO, ZeitPeriode pZeitPeriode,  DanDate pStichtag)
       {
          JuristischePerson lJurPers = (JuristischePerson) pBO;
          return lJurPers.getName() + (lJurPers.getNamensZusatz() != null? "\n" + lJurPers.getNamensZusatz() : "");
       }
      });
      
      // Returns the row's getNachname result with no title or suffix added.
      table.addFunctionColumn(new FunctionColumn("FUNC_COL_TITEL_NAME", table, 100, String.class, new String[] {Person.PERS_NACHNAME})
      {
       public Object getValue(BusinessObject pBO, ZeitPeriode pZeitPeriode,  DanDate pStichtag)
       {
          Person lPerson = (Person) pBO;
          String vorname = lPerson.getNachname();

          return vorname;
       }
      });        
     
      // Die Prüfungen für Personen sind in validatePerson implementiert
      
      table.setValidator
      (
            new Validator<Person>()
            {
               @Override
               public void validate
               (
                    DanConnection pDanConnection
                  , TableDescription pTable
                  , Person pBusinessObject
                  , TransactionParameter pTransPara
               ) throws Exception 
               {
                  // No checks specific to this type are added; the validator only forwards
                  // connection and transaction parameters.
                  pBusinessObject.validatePerson(pDanConnection, pTransPara);
               }
            }
      );

      return table;
   }
}
