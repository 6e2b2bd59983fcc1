/*
 * Handles the Abbrechen button of the internal survey. The panel's background plausibility check
 * is stopped first, then the controller of the enclosing panel is asked to cancel.
 */
package dan.rreport.qualitaetsindikatoren.erhebung_intern;

import dan.rreport.qualitaetsindikatoren.erhebung_common.QualitaetsindikatorenPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Abbrechen in der internen Erhebung: beendet die Plausibilitätsprüfung und verwirft die Änderungen.
 */
class QualitaetsindikatorenPanelErhebungInternAbbrechenListener implements ActionListener
{
   private final QualitaetsindikatorenPanel_ErhebungIntern iPanel;

   QualitaetsindikatorenPanelErhebungInternAbbrechenListener(QualitaetsindikatorenPanel_ErhebungIntern pPanel)
   {
      iPanel = pPanel;
   }

   @Override
   public void actionPerformed(ActionEvent pEvent)
   {
      // getParentPanel() must return a QualitaetsindikatorenPanel, otherwise the cast throws
      // before cancel() is reached.
      QualitaetsindikatorenPanel_ErhebungIntern.stopPlausibleWorkerOf(iPanel);
      ((QualitaetsindikatorenPanel)iPanel.getParentPanel()).getController().cancel();
   }
}
