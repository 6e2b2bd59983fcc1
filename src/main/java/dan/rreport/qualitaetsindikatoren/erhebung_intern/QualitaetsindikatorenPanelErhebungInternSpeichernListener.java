/*
 * Handles the Speichern button of the internal survey. The plausibility check is stopped, then the
 * enclosing panel's controller saves with save(false).
 */
package dan.rreport.qualitaetsindikatoren.erhebung_intern;

import dan.rreport.qualitaetsindikatoren.erhebung_common.QualitaetsindikatorenPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Speichern der internen Erhebung: beendet die Plausibilitätsprüfung und speichert über die Maske.
 */
class QualitaetsindikatorenPanelErhebungInternSpeichernListener implements ActionListener
{
   private final QualitaetsindikatorenPanel_ErhebungIntern iPanel;

   QualitaetsindikatorenPanelErhebungInternSpeichernListener(QualitaetsindikatorenPanel_ErhebungIntern pPanel)
   {
      iPanel = pPanel;
   }

   @Override
   public void actionPerformed(ActionEvent pEvent)
   {
      // The check is stopped before the save is started; the parent panel must be a
      // QualitaetsindikatorenPanel for the cast below.
      QualitaetsindikatorenPanel_ErhebungIntern.stopPlausibleWorkerOf(iPanel);
      ((QualitaetsindikatorenPanel)iPanel.getParentPanel()).getController().save(false);
   }
}
