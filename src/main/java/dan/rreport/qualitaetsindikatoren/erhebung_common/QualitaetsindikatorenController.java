package dan.rreport.qualitaetsindikatoren.erhebung_common;

import dan.controlling.basic.BasicController;
import dan.controlling.basic.BasicModel;
import dan.controlling.basic.BasicPanel;
import dan.shared.DanProgram;

import javax.swing.SwingWorker;

/**
 * Maske der Qualitätsindikatoren (Menü des Hauptfensters). Sie hat keine Liste: die Stände der Erhebung
 * wählt das Register der Erhebung selbst ({@link QualitaetsindikatorenPanel}).
 */
public class QualitaetsindikatorenController extends BasicController
{
   public static final String RESOURCES = "dan.resources.qualitaetsindikatoren";

   /** false, solange das Register seine Daten selbst speichert und damit nicht fertig ist */
   private boolean iOwnSaveStatus = true;
   private SwingWorker<?, ?> iPlausibleWorker;

   public QualitaetsindikatorenController()
   {
      super(DanProgram.getActivatedProgram().getResourceHandler().getResource(RESOURCES));
   }

   @Override
   protected BasicModel buildModel() throws Exception
   {
      return new BasicModel(this, resources)
      {
         @Override
         public String getTitel()
         {
            return resources.getString("maske.titel");
         }
      };
   }

   @Override
   protected BasicPanel buildPanel() throws Exception
   {
      return new QualitaetsindikatorenPanel(this, resources);
   }

   @Override
   protected boolean isMitNavigation()
   {
      return false;
   }

   /**
    * Das Register meldet Beginn (false) und erfolgreiches Ende (true) seines eigenen Speicherns.
    */
   public void setOwnSaveStatus(boolean pStatus)
   {
      iOwnSaveStatus = pStatus;
   }

   /**
    * Gespeichert ist nur, wenn auch das eigene Speichern des Registers zu Ende gelaufen ist.
    */
   @Override
   public void save(boolean pWhileClosing)
   {
      super.save(pWhileClosing);
      saveStatus = saveStatus && iOwnSaveStatus;
   }

   /**
    * Meldet die laufende Plausibilitätsprüfung an; eine vorherige wird beendet.
    */
   public void setPlausibleWorker(SwingWorker<?, ?> pWorker)
   {
      stopPlausibleWorker();
      iPlausibleWorker = pWorker;
   }

   /**
    * Beendet die laufende Plausibilitätsprüfung (vor einem Wechsel des Standes, Speichern oder Abbrechen).
    */
   public void stopPlausibleWorker()
   {
      if (iPlausibleWorker != null)
      {
         iPlausibleWorker.cancel(false);
         iPlausibleWorker = null;
      }
   }
}
