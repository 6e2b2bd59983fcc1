/*
 * Shows the survey values of one Stand in a table, with one row per Bewohner and one column per
 * field. Loading groups the QIVariable records by Bewohner into Zeile objects. Edits are held in
 * each Zeile's iGeaendert map, and getSaveDetailDataList turns them into new, changed or deleted
 * variables. After each load a SwingWorker checks every row in the background; it is registered
 * with the controller, so setBusinessObject and clearAll can stop it before the rows are replaced.
 */
package dan.rreport.qualitaetsindikatoren.erhebung_intern;

import dan.controlling.basic.BasicController;
import dan.controlling.basic.BasicPanel;
import dan.gui.DanAmpelButton;
import dan.gui.DanLabel;
import dan.gui.GUIFactory;
import dan.rreport.qualitaetsindikatoren.erhebung_common.QualitaetsindikatorenController;
import dan.rreport.qualitaetsindikatoren.erhebung_common.QualitaetsindikatorenPanel;
import dan.rreport.qualitaetsindikatoren.erhebung_common.QualitaetsindikatorenProgressRunner;
import dan.stammdaten.businessObjects.Aufnahmehistorie;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.QIErhebung;
import dan.stammdaten.businessObjects.QIVariable;
import dan.util.DanDate;
import dan.util.DanUtil;
import dan.util.versions.qi.QIFeldTyp;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.ResourceBundle;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingWorker;
import javax.swing.table.AbstractTableModel;

/**
 * Register "Bewohnerdaten" der internen Erhebung: die erhobenen Werte des Standes je Bewohner (Pseudonym) und Feld.
 * Die Werte eines gespeicherten, offenen (grünen) Standes können korrigiert werden; die geänderten Werte speichert
 * {@link #getSaveDetailDataList()}. Nach dem Laden prüft eine Plausibilitätsprüfung im Hintergrund jeden Bewohner
 * auf fehlende Angaben und auf die Aufnahme am Stichtag.
 */
public class QualitaetsindikatorenPanel_ErhebungIntern_Bewohnerdaten extends BasicPanel
{
   private static final long serialVersionUID = 1L;

   /**
    * A single model instance stays attached to iTable; loading a Stand only swaps its rows.
    */
   private final DatenModel iModel = new DatenModel();
   private JTable           iTable;
   private DanLabel         iLabelPruefung;
   /**
    * The Stand shown; null after clearAll. It is also set as the owner of newly created variables.
    */
   private QIErhebung       iStand;
   /**
    * Computed in updatePanel and read by DatenModel.isCellEditable.
    */
   private boolean          iModify;

   public QualitaetsindikatorenPanel_ErhebungIntern_Bewohnerdaten(BasicController pController, ResourceBundle pResources)
   {
      super(pController, pResources);
      // Ties the tab to the register number of the internal survey.
      setRegisterNr(QualitaetsindikatorenPanel.REG_NR_ERHEBUNG_INTERN);
      initDefaultLayout();
      iTable = new JTable(iModel);
      // The number of field columns varies by Stand, so columns keep their width and the table
      // scrolls sideways instead.
      iTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
      // Columns stay in model order: Pseudonym, Bewohner, the fields, then Hinweise.
      iTable.getTableHeader().setReorderingAllowed(false);
      addToPanel(new JScrollPane(iTable), 0, 0, 1, BOTH);
      iLabelPruefung = GUIFactory.getLabelWithout("");
      addToPanel(iLabelPruefung, 0, 1, 1, HORIZONTAL);
   }

   @Override
   public void setBusinessObject(BusinessObject pBusinessObject)
   {
      ((QualitaetsindikatorenController)controller).stopPlausibleWorker();
      // The table and label are emptied before the early return, so a null or new Stand shows an
      // empty tab.
      iStand = (QIErhebung)pBusinessObject;
      iModel.setZeilen(new ArrayList<Zeile>());
      iLabelPruefung.clearValue();
      if (iStand == null || iStand.isNew())
      {
         return;
      }
      try
      {
         LinkedHashMap<Bewohner, Zeile> lZeilen = new LinkedHashMap<Bewohner, Zeile>();
         for (QIVariable lVariable : QualitaetsindikatorenProgressRunner.queryVariablen(iStand, true, getDanConnection()))
         {
            Bewohner lBewohner = (Bewohner)lVariable.getValue(QIVariable.QVAR_PERSCLIENT_ID);
            // Rows are keyed by Bewohner in query order. For example, variables (B1,F1), (B2,F1),
            // (B1,F2) give two rows, B1 then B2, and B1 holds F1 and F2. A second variable with
            // the same field for the same Bewohner replaces the first in iVariablen.
            lZeilen.computeIfAbsent(lBewohner, Zeile::new).iVariablen.put(lVariable.getFeldTyp(), lVariable);
         }
         iModel.setZeilen(new ArrayList<Zeile>(lZeilen.values()));
         // The list passed in is the model's own instance; done() compares by identity to detect
         // that the rows were replaced in the meantime.
         startePruefung(iModel.iZeilen, iStand.getStichtag());
      }
      catch (Exception pEx)
      {
         // On failure the table stays empty from the reset above and no check is started.
         controller.findAndShowErrorMessage(pEx);
      }
   }

   @Override
   public void clearAll()
   {
      ((QualitaetsindikatorenController)controller).stopPlausibleWorker();
      iStand = null;
      iModel.setZeilen(new ArrayList<Zeile>());
      iLabelPruefung.clearValue();
   }

   /**
    * Geändert werden können nur die Werte eines gespeicherten, nicht übermittelten, offenen Standes.
    */
   @Override
   public void updatePanel(boolean pModifyRight)
   {
      // Editing needs the right, a saved Stand without a transmission (getDasUebermittlung() null)
      // and a green Ampel; any other case leaves the table read-only.
      iModify = pModifyRight && iStand != null && !iStand.isNew() && iStand.getDasUebermittlung() == null
                && DanAmpelButton.GREEN.equals(iStand.getAmpel());
      if (!iModify && iTable.isEditing())
      {
         // An edit in progress when editing is no longer allowed is discarded, so it never reaches
         // iGeaendert.
         iTable.getCellEditor().cancelCellEditing();
      }
   }

   /**
    * Die geänderten Werte: geänderte Variablen, neue für bisher leere Felder, geleerte werden gelöscht.
    */
   @Override
   public ArrayList<? extends BusinessObject> getSaveDetailDataList() throws Exception
   {
      // Commits a cell still being edited, so its value is included in the list below.
      if (iTable.isEditing())
      {
         iTable.getCellEditor().stopCellEditing();
      }
      ArrayList<QIVariable> lReturn = new ArrayList<QIVariable>();
      for (Zeile lZeile : iModel.iZeilen)
      {
         for (QIFeldTyp lFeldTyp : lZeile.iGeaendert.keySet())
         {
            // Values that DanUtil.isEmpty treats as empty become null; others are trimmed.
            String lWert = DanUtil.isEmpty(lZeile.iGeaendert.get(lFeldTyp)) ? null : lZeile.iGeaendert.get(lFeldTyp).trim();
            QIVariable lVariable = lZeile.iVariablen.get(lFeldTyp);
            if (lVariable == null)
            {
               // An empty edit of a field that had no variable needs no record.
               if (lWert == null)
               {
                  continue;
               }
               // A new variable gets the current Mandant, the Stand, the Bewohner and the field
               // type, then the value below.
               lVariable = new QIVariable();
               lVariable.setCurrentMandant();
               lVariable.setValue(QIVariable.QVAR_QERH_ID, iStand);
               lVariable.setValue(QIVariable.QVAR_PERSCLIENT_ID, lZeile.iBewohner);
               lVariable.setValue(QIVariable.QVAR_FELDTYP, lFeldTyp);
            }
            else
            {
               // Compared after trimming: a stored "3" edited to " 3" gives "3" and is skipped.
               if (DanUtil.equals(lWert, lVariable.getValue(QIVariable.QVAR_WERT)))
               {
                  continue;
               }
               // The clone is changed and returned, while iVariablen keeps the loaded object; an
               // edit that clears the field marks the clone for deletion.
               lVariable = (QIVariable)lVariable.clone();
               lVariable.setShouldBeDeleted(lWert == null);
            }
            lVariable.setValue(QIVariable.QVAR_WERT, lWert);
            lReturn.add(lVariable);
         }
      }
      // iGeaendert is not cleared here, so a second call returns the same changes again.
      return lReturn;
   }

   private void startePruefung(final ArrayList<Zeile> pZeilen, final DanDate pStichtag)
   {
      // The text stays until done() replaces it with the result; a stopped or outdated check
      // leaves it unchanged.
      iLabelPruefung.setText("Plausibilitätsprüfung läuft ...");
      SwingWorker<ArrayList<String>, Void> lWorker = new SwingWorker<ArrayList<String>, Void>()
      {
         @Override
         protected ArrayList<String> doInBackground() throws Exception
         {
            ArrayList<String> lHinweise = new ArrayList<String>();
            for (Zeile lZeile : pZeilen)
            {
               // Cancellation is checked once per Bewohner; a cancelled run returns null, which
               // done() never reads because it checks isCancelled() first.
               if (isCancelled())
               {
                  return null;
               }
               // pruefe runs on the worker thread, including the Aufnahmehistorie lookup; hints
               // are added in row order, so index i belongs to row i.
               lHinweise.add(pruefe(lZeile, pStichtag));
            }
            return lHinweise;
         }

         @Override
         protected void done()
         {
            // Results are dropped when the run was cancelled or when iZeilen has since been
            // replaced by another load or by clearAll.
            if (isCancelled() || iModel.iZeilen != pZeilen)
            {
               return;
            }
            try
            {
               // get() rethrows a failure from doInBackground, which the catch below shows after
               // clearing the label.
               ArrayList<String> lHinweise = get();
               int lMitHinweis = 0;
               for (int i = 0; i < pZeilen.size(); i++)
               {
                  pZeilen.get(i).iHinweis = lHinweise.get(i);
                  // Counts rows with a non-empty hint. For example, hints "", "fehlt: X", "" give
                  // "3 Bewohner, davon 1 mit Hinweisen der Plausibilitätsprüfung".
                  lMitHinweis += lHinweise.get(i).isEmpty() ? 0 : 1;
               }
               iModel.fireTableDataChanged();
               iLabelPruefung.setText(pZeilen.size() + " Bewohner, davon " + lMitHinweis + " mit Hinweisen der Plausibilitätsprüfung");
            }
            catch (Exception pEx)
            {
               iLabelPruefung.clearValue();
               controller.findAndShowErrorMessage(pEx);
            }
         }
      };
      ((QualitaetsindikatorenController)controller).setPlausibleWorker(lWorker);
      // The worker is registered with the controller before it starts, so stopPlausibleWorker can
      // reach it.
      lWorker.execute();
   }

   /**
    * Hinweise zu einem Bewohner: Felder ohne Wert und fehlende Aufnahme am Stichtag; leer, wenn alles passt.
    */
   private String pruefe(Zeile pZeile, DanDate pStichtag) throws Exception
   {
      ArrayList<String> lFehlend = new ArrayList<String>();
      // Only the standard fields in FELDER are checked; extra fields shown for a Stand are not
      // reported as missing.
      for (QIFeldTyp lFeldTyp : QualitaetsindikatorenProgressRunner.FELDER)
      {
         QIVariable lVariable = pZeile.iVariablen.get(lFeldTyp);
         if (lVariable == null || DanUtil.isEmpty((String)lVariable.getValue(QIVariable.QVAR_WERT)))
         {
            lFehlend.add(getFeldName(lFeldTyp));
         }
      }
      String lHinweis = lFehlend.isEmpty() ? "" : "fehlt: " + String.join(", ", lFehlend);
      // Anything other than Boolean.TRUE, including null, counts as not admitted. Missing A and B
      // plus no admission gives "fehlt: A, B; am Stichtag nicht aufgenommen".
      if (!Boolean.TRUE.equals(Aufnahmehistorie.isAufgenommen(pZeile.iBewohner, pStichtag)))
      {
         lHinweis += (lHinweis.isEmpty() ? "" : "; ") + "am Stichtag nicht aufgenommen";
      }
      return lHinweis;
   }

   private String getFeldName(QIFeldTyp pFeldTyp)
   {
      // A resource key "bewohnerdaten.feld." plus the database tag gives the label; without such a
      // key the field type's toString() is used.
      String lKey = "bewohnerdaten.feld." + pFeldTyp.getDatabaseTag();
      return resources.containsKey(lKey) ? resources.getString(lKey) : pFeldTyp.toString();
   }

   /** Werte eines Bewohners */
   private static class Zeile
   {
      private final Bewohner                        iBewohner;
      /**
       * The loaded variables per field; missing keys mean the Bewohner has no value for that
       * field.
       */
      private final HashMap<QIFeldTyp, QIVariable>  iVariablen = new HashMap<QIFeldTyp, QIVariable>();
      /**
       * Edited values per field, which may be empty or null; in getValueAt they take precedence
       * over iVariablen.
       */
      private final HashMap<QIFeldTyp, String>      iGeaendert = new HashMap<QIFeldTyp, String>();
      /**
       * Empty until a check finishes for this row list.
       */
      private String                                iHinweis   = "";

      Zeile(Bewohner pBewohner)
      {
         iBewohner = pBewohner;
      }
   }

   /**
    * Spalten: Pseudonym, Bewohner, die erhobenen Felder (die Standardfelder und weitere des Standes, nach Nummer)
    * und die Hinweise der Plausibilitätsprüfung.
    */
   private class DatenModel extends AbstractTableModel
   {
      private static final long serialVersionUID = 1L;

      private ArrayList<Zeile>     iZeilen = new ArrayList<Zeile>();
      /**
       * The field columns: FELDER first, then extra field types from the rows, without duplicates,
       * before sorting.
       */
      private ArrayList<QIFeldTyp> iFelder = new ArrayList<QIFeldTyp>(QualitaetsindikatorenProgressRunner.FELDER);

      void setZeilen(ArrayList<Zeile> pZeilen)
      {
         iZeilen = pZeilen;
         iFelder = new ArrayList<QIFeldTyp>(QualitaetsindikatorenProgressRunner.FELDER);
         for (Zeile lZeile : pZeilen)
         {
            for (QIFeldTyp lFeldTyp : lZeile.iVariablen.keySet())
            {
               if (!iFelder.contains(lFeldTyp))
               {
                  iFelder.add(lFeldTyp);
               }
            }
         }
         // Sorted by database tag, so standard and extra fields mix by that order; the structure
         // event rebuilds the columns because their number can change.
         iFelder.sort(Comparator.comparing(QIFeldTyp::getDatabaseTag));
         fireTableStructureChanged();
      }

      @Override
      public int getRowCount()
      {
         return iZeilen.size();
      }

      @Override
      public int getColumnCount()
      {
         // Three fixed columns plus the fields: with 4 fields there are 7 columns, fields at 2 to
         // 5 and Hinweise at 6.
         return iFelder.size() + 3;
      }

      @Override
      public String getColumnName(int pColumn)
      {
         if (pColumn == 0)
         {
            return resources.getString("bewohnerdaten.spalte.pseudonym");
         }
         if (pColumn == 1)
         {
            return resources.getString("bewohnerdaten.spalte.bewohner");
         }
         if (pColumn == iFelder.size() + 2)
         {
            return resources.getString("bewohnerdaten.spalte.hinweise");
         }
         return getFeldName(iFelder.get(pColumn - 2));
      }

      @Override
      public boolean isCellEditable(int pRow, int pColumn)
      {
         // Only field columns can be edited, and only while iModify holds.
         return iModify && pColumn >= 2 && pColumn < iFelder.size() + 2;
      }

      @Override
      public Object getValueAt(int pRow, int pColumn)
      {
         Zeile lZeile = iZeilen.get(pRow);
         if (pColumn == 0)
         {
            return lZeile.iBewohner.getPseudonymBewohner();
         }
         if (pColumn == 1)
         {
            return lZeile.iBewohner.getNachnameVorname();
         }
         if (pColumn == iFelder.size() + 2)
         {
            return lZeile.iHinweis;
         }
         QIFeldTyp lFeldTyp = iFelder.get(pColumn - 2);
         if (lZeile.iGeaendert.containsKey(lFeldTyp))
         {
            // An edited value is shown even when it is null or empty, hiding the stored one.
            return lZeile.iGeaendert.get(lFeldTyp);
         }
         QIVariable lVariable = lZeile.iVariablen.get(lFeldTyp);
         return lVariable == null ? null : lVariable.getValue(QIVariable.QVAR_WERT);
      }

      @Override
      public void setValueAt(Object pValue, int pRow, int pColumn)
      {
         // Writing back the value already shown records nothing, so opening and leaving a cell
         // adds no change.
         if (DanUtil.equals(pValue, getValueAt(pRow, pColumn)))
         {
            return;
         }
         // Field columns start at index 2, hence the offset; the value is cast to String.
         iZeilen.get(pRow).iGeaendert.put(iFelder.get(pColumn - 2), (String)pValue);
         fireTableCellUpdated(pRow, pColumn);
         // After recording the edit, the panel's actionPerformed is called with iTable as the
         // source and the command "Bewohnerdaten".
         actionPerformed(new ActionEvent(iTable, ActionEvent.ACTION_PERFORMED, "Bewohnerdaten"));
      }
   }
}
