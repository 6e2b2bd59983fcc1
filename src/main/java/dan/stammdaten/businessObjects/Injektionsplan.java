/*
 * Injektionsplan holds one row of a blood sugar based dosing table: a range kept both in mg/dl and
 * in mmol/l plus a dose, tied by foreign keys to an AerztlicheVerordnung and a Bewohner.
 * getTableDescription supplies the column schema and the validator. insert and update first
 * recompute whichever unit the current Mandant does not enter from the one it does, so both pairs
 * agree before the superclass stores the row. queryInjektionsplan loads all rows of one order,
 * sorted by the lower mg bound. The two static lookups then pick the dose whose inclusive range
 * holds a measured value, in mg/dl or in mmol/l.
 */
package dan.stammdaten.businessObjects;

import dan.application.Application;
import dan.database.DanConnection;
import dan.database.QueryDefinition;
import dan.database.implementation.DatabaseFormatter;
import dan.database.implementation.UpdateReturn;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.IndexDescription;
import dan.database.metaData.TableDescription;
import dan.database.metaData.archivierung.NoExtraPageInArchiv;
import dan.exceptionHandling.database.DanFieldValidationException;
import dan.shared.StatPflegeRechte;
import dan.util.Blutzucker;
import dan.util.BzEinheit;

import java.util.ArrayList;
import java.util.stream.Collectors;

public class Injektionsplan extends BusinessObject implements NoExtraPageInArchiv
{
   /**
    * Table name; the INPL_ constants that follow are its column names and serve both for the
    * schema and as keys for getValue and setValue.
    */
   public static final String INJECTIONSPLAN = "INJECTIONSPLAN"; 
   public static final String INPL_ID = "INPL_ID"; 
   public static final String INPL_MAND_ID = "INPL_MAND_ID"; 
   public static final String INPL_AEVO_ID = "INPL_AEVO_ID";  
   public static final String INPL_PERSCLIENT_ID = "INPL_PERSCLIENT_ID";  
   
   /** Blutzuckerwerte werden sowohl in mg/dl als auch in mmol/l gespeichert.
    *  Bei mmol wird 1 Nachkommastelle abgespeichert */
   public static final String INPL_BLUTZ_MG_VON = "INPL_BLUTZ_MG_VON";  
   
   public static final String INPL_BLUTZ_MMOL_VON = "INPL_BLUTZ_MMOL_VON";  
   public static final String INPL_BLUTZ_MG_BIS = "INPL_BLUTZ_MG_BIS";
   public static final String INPL_BLUTZ_MMOL_BIS = "INPL_BLUTZ_MMOL_BIS";  
   /**
    * Dose per range; the schema gives it two decimals and a minimum of 0, and toString labels it
    * in ml.
    */
   public static final String INPL_DOSIS = "INPL_DOSIS";
   
   /**
    * Konstruktor.
    */
   public Injektionsplan()
   {
      super();
   }

   /**
    * Constructor for BusinessObject.
    * @param id
    */
   public Injektionsplan(Long id)
   {
      super(id);
   }

   /**
    * Copy Konstruktor
    * @param pInjectionsplan Injektionsplan
    */
   protected Injektionsplan(Injektionsplan pInjectionsplan)
   {
      super(pInjectionsplan);
   }

   /**
    * Erzeut eine 1:1 Kopie des Objekts
    *
    */
   @Override
   public Object clone()
   {
      // Copying of the values is left to the BusinessObject copy constructor via the protected
      // constructor above.
      return new Injektionsplan(this);
   }

   /**
    * Liefert die Datenbankbeschreibung für die Tabelle
    * @return TableDescription
    * @throws Exception 
    */
   public static TableDescription getTableDescription() throws Exception
   {
      // column and ind are reused variables; each description is fully configured before it is
      // added to the table.
      TableDescription        table      = new TableDescription(INJECTIONSPLAN, StatPflegeRechte.TAB_PFLEGEDOKUMENTATION_AERZTL_VERORDNUNGEN, "pflegedok", "onlyItem.injektionsplan");
      ColumnDescription       column     = null;
      IndexDescription        ind        = null;

      table.setAlias("INPL");
      table.setCorrespondingClass(Injektionsplan.class);

      // Index auf den FK
      ind = new IndexDescription("INPL_IND");
      // The only index covers the order foreign key, which is the column queryInjektionsplan
      // filters on.
      ind.addColumnName(INPL_AEVO_ID);      
      table.addIndex(ind);

      column = new ColumnDescription(INPL_AEVO_ID, table, false, 15, AerztlicheVerordnung.class, true);
      table.addColumn( column );

      column = new ColumnDescription( INPL_PERSCLIENT_ID, table, false, 15, Bewohner.class, true );
      table.addColumn( column );

      // Both mg bounds are whole numbers of length 3 with a lower limit of 0 and no upper limit,
      // while the mmol bounds below get one decimal and both a lower and an upper limit.
      column = new ColumnDescription( INPL_BLUTZ_MG_VON, table, false, 3, Long.class, true );
      column.setMinimumLimit(Long.valueOf( 0 ));
      table.addColumn( column );
      column = new ColumnDescription( INPL_BLUTZ_MMOL_VON, table, false, 2, Double.class, true );
      column.setNumberOfDecimals( 1 );
      column.setMinimumLimit(Double.valueOf( 0 ));
      column.setMaximumLimit(Double.valueOf( 55.4 ));
      table.addColumn( column );
      column = new ColumnDescription( INPL_BLUTZ_MG_BIS, table, false, 3, Long.class, true );
      column.setMinimumLimit(Long.valueOf( 0 ));
      table.addColumn( column );
      column = new ColumnDescription( INPL_BLUTZ_MMOL_BIS, table, false, 2, Double.class, true );
      column.setNumberOfDecimals( 1 );
      column.setMinimumLimit(Double.valueOf( 0 ));
      column.setMaximumLimit(Double.valueOf( 55.4 ));
      table.addColumn( column );
      // The dose allows two decimals and no negative values; no upper limit is set.
      column = new ColumnDescription( INPL_DOSIS, table, false, 5, Double.class, true );
      column.setNumberOfDecimals( 2 );
      column.setMinimumLimit(Double.valueOf( 0 ));
      table.addColumn( column );

      // Checks that span several fields are left to InjektionsplanValidator.
      table.setValidator( new InjektionsplanValidator() );

      return table;
   }
   
   

   @Override
   protected TransactionIdentification insert(TransactionParameter pTransPara) throws Exception
   {
      // The derived unit must be filled before super.insert so that the row written carries both
      // units.
      updateBlutzuckerWerte();
     return super.insert(pTransPara);
   }

   @Override
   protected UpdateReturn update( TransactionParameter pTransPara ) throws Exception
   {
      // Same recalculation as in insert, so an edit to the entered unit also replaces the derived
      // one.
      updateBlutzuckerWerte();
      return super.update( pTransPara );
   }
   
   
   
   
   /** Darf keine Validierung durchführen, da diese beim Speichern automatisch kommt, dh 
    *  veraendert die Datenbankwerte! */
   private void updateBlutzuckerWerte() throws DanFieldValidationException
   
   { Mandant lCurrentMandant = Application.getInstance().getCurrentUser().getCurrentMandant();
      // The current user's Mandant decides which unit is the input; the other unit is overwritten
      // on every save, so values typed into it are replaced.
      BzEinheit lBzEinheit = lCurrentMandant.getBzEinheit(  );
      
      
      // Only MG_DL and MMOL_L are handled; any other unit, including null, throws a
      // DanFieldValidationException on the Mandant's MAND_BZ_EINHEIT field, which aborts insert or
      // update before super is called.
      if (BzEinheit.MG_DL == lBzEinheit)
       { Long lMg = getBlutzuckerMgVon();
         Double lMmol = null;
         // A missing mg bound clears the mmol bound instead of leaving an old value in place, so
         // the two columns cannot drift apart.
         if (lMg != null)
            lMmol = new Blutzucker( lMg ).getZuckerMMOL();
         
         setValue( INPL_BLUTZ_MMOL_VON, lMmol );
       
         
         lMg = getBlutzuckerMgBis();
         lMmol = null;
         if (lMg != null)
            lMmol = new Blutzucker( lMg ).getZuckerMMOL();
         
         setValue( INPL_BLUTZ_MMOL_BIS, lMmol );
         
       }
      else
      if (BzEinheit.MMOL_L == lBzEinheit)
      {  Double lMmol = getBlutzuckerMmolVon();
         // Mirror of the mg branch: the mmol bounds are the input, the mg bounds are derived
         // through Blutzucker, and null gives null.
         Long lMg = null;
         
         if (lMmol != null)
         {   lMg = new Blutzucker( lMmol ).getZuckerMG();
         }
         
         setValue( INPL_BLUTZ_MG_VON, lMg );
       
         
         lMmol = getBlutzuckerMmolBis();
         lMg = null;
         if (lMmol != null)
            lMg = new Blutzucker( lMmol ).getZuckerMG();
         
         setValue( INPL_BLUTZ_MG_BIS, lMg );
         
       }
      else
         throw  new DanFieldValidationException(
            1,
            Mandant.MAND_BZ_EINHEIT, lCurrentMandant );

      
      
      
   }
   
  public Double getBlutzuckerMmolVon(){
        
        return (Double) getValue( INPL_BLUTZ_MMOL_VON );
    }

  public Double getBlutzuckerMmolBis(){
      
      return (Double) getValue( INPL_BLUTZ_MMOL_BIS );
      
}
   
   public Long getBlutzuckerMgVon()
   {
      // The casts rely on the column types set in getTableDescription: Long for mg, Double for
      // mmol and for the dose.
      return (Long) getValue( INPL_BLUTZ_MG_VON );
   }

   public Long getBlutzuckerMgBis()
   {
      return (Long) getValue( INPL_BLUTZ_MG_BIS );
   }

   public Double getDosis()
   {
      return (Double) getValue( INPL_DOSIS );
   }
   
   
   
   
   /**
    * Returns the dose of the single plan whose inclusive mg range contains pWert, or null when the
    * list or value is null, when no range matches or when several match. Example: with rows 80 to
    * 120 and 121 to 160, a value of 120 matches only the first row and yields its dose; with rows
    * 80 to 120 and 120 to 160 it matches both and yields null.
    */
   public static Double getInjektionsplanDosisMg( ArrayList< Injektionsplan> pInjektionsplan, Long pWert )
   {
      if( ( pInjektionsplan != null ) && ( pWert != null ) )
      {
         ArrayList< Injektionsplan> lCollect = pInjektionsplan.stream().filter(
            ( pPlan ) -> ( ( pWert <= pPlan.getBlutzuckerMgBis() ) && ( pWert >= pPlan.getBlutzuckerMgVon() ) ) ).collect(Collectors.toCollection( ArrayList::new ));
         if (lCollect.size() == 1) // nur bei genau einem passenden Bereich ist die Dosis eindeutig
            return lCollect.get( 0 ).getDosis();
         else
            return null;
         
      }
      else
         return null;
      
   }

   /**
    * Same lookup on the mmol bounds; since these hold one decimal, a value of 6.65 between a row
    * ending at 6.6 and one starting at 6.7 matches no row and gives null.
    */
   public static  Double getInjektionsplanDosisMmol( ArrayList< Injektionsplan> pInjektionsplan, Double pWert )
   {
      if( ( pInjektionsplan != null ) && ( pWert != null ) )
      {
         ArrayList< Injektionsplan> lCollect = pInjektionsplan.stream().filter(
            ( pPlan ) -> ( ( pWert <= pPlan.getBlutzuckerMmolBis() ) && ( pWert >= pPlan.getBlutzuckerMmolVon() ) ) ).collect(Collectors.toCollection( ArrayList::new ));
         if (lCollect.size() == 1) // nur bei genau einem passenden Bereich ist die Dosis eindeutig
            return lCollect.get( 0 ).getDosis();
         else
            return null;
         
      }
      else
         return null;
   }

   /**
    * Die Datensätze des Injlektionsplans, die zu der Verordnung gehören ermitteln
    * @param pVerordnung. Die benötigte Verordnung
    * @param pDanConnection evl. (Clon) DanConnection
    * @return Liste der damit verknüpften InjektionsplanObjekte
    * @throws Exception Bei techinschen und schwerwiegenden Fehlern
    */
   public static ArrayList< Injektionsplan > queryInjektionsplan( AerztlicheVerordnung pVerordnung, DanConnection pDanConnection ) throws Exception
   {
      QueryDefinition lQuery;

      lQuery = new QueryDefinition(Injektionsplan.class );
   
      DatabaseFormatter lFormat = pDanConnection.getDatabaseFormatter();
      // The condition on INPL_AEVO_ID is built from the passed order by the connection's
      // formatter, and ordering by the lower mg bound returns the rows from the lowest range
      // upward.
      lQuery.setWhereClause( lFormat.formatWhereLong(Injektionsplan.INPL_AEVO_ID, pVerordnung )  );
      lQuery.setOrderByClause( " ORDER BY " + INPL_BLUTZ_MG_VON );
      ArrayList< Injektionsplan> lInjektionsplanList  = lQuery.executeQuery( pDanConnection );
   
      return lInjektionsplanList;
   }
   
   @Override
   public String toString()
   {
      // Each part is appended only when its value is set; mg 80 to 120 with dose 2.0 and no mmol
      // values gives "von 80 mg/dl bis 120 mg/dl Dosis 2.0 ml".
      StringBuilder     lSb                     = new StringBuilder();
      
      Long lBlutzuckerMgVon = getBlutzuckerMgVon();
      if (lBlutzuckerMgVon != null)
         lSb.append( "von " ).append( lBlutzuckerMgVon ).append( " mg/dl" ); 
      
      Double lBlutzuckerMmolVon = getBlutzuckerMmolVon();
      if (lBlutzuckerMmolVon != null)
         lSb.append( " (" ).append( lBlutzuckerMmolVon ).append( " mmol/l)" );   
      
      Long lBlutzuckerMgBis = getBlutzuckerMgBis();
      if (lBlutzuckerMgBis != null)
         lSb.append( " bis " ).append( lBlutzuckerMgBis ).append( " mg/dl" );   
      
      Double lBlutzuckerMmolBis = getBlutzuckerMmolBis();
      if (lBlutzuckerMmolBis != null)
         lSb.append( " (" ).append( lBlutzuckerMmolBis ).append( " mmol/l)" );
      
      Double lDosis = getDosis();
      if (lDosis != null)
        lSb.append( " Dosis " ).append( lDosis ).append( " ml" );
      
      // Falls back to the superclass text when no field is set, so an empty row is not shown as an
      // empty string.
      if (lSb.length() == 0)
         return super.toString();
      return lSb.toString();
   }
}
