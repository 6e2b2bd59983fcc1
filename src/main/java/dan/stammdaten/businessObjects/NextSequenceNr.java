/*
 * NextSequenceNr is a Transaction that hands out the next number of a named counter kept as a
 * SystemParameter of the current Mandant.
 */
package dan.stammdaten.businessObjects;

/**
 * Transaction die die nächste Paketnummer holt und diese für das nächste
 * Paket erneut abspeichert.
 *
 */
class NextSequenceNr implements Transaction
{
   String iName;

   /**
    * Konstruktor.
    * @param pName String
    */
   public NextSequenceNr(String pName)
   {
      iName = pName;
   }

   public Object save() throws Exception
   {
      SystemParameter paramSequence = SystemParameter.getParameterForCurrentMand(iName);
      // Without a parameter, or with no value, numbering starts at 1; otherwise the stored value
      // is returned and that value plus one is saved, so a stored 7 returns 7 and saves 8.
      long paketNr = 1;

      if(paramSequence == null)
      {
         paramSequence = new SystemParameter();
         paramSequence.setBezeichnung(iName);
         paramSequence.setCurrentMandant();
      }
      else if(paramSequence.getWert() != null)
      {
         paketNr = Long.valueOf(paramSequence.getWert());
      }

      paramSequence.setWert(Long.valueOf(paketNr + 1));
      paramSequence.save(null); 

      return Long.valueOf(paketNr);
   }

   public void rollback() throws Exception
   {
   }
}
