/*
 * Shows the last Stand of the survey. The plausibility check is stopped, the index is set to the
 * last position and that Stand is passed to setStand.
 */
package dan.rreport.qualitaetsindikatoren.erhebung_intern;

import dan.stammdaten.businessObjects.QIErhebung;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Letzter Stand der Erhebung anzeigen.
 */
class QualitaetsindikatorenPanelErhebungInternLetzterStandListener implements ActionListener
{
   private final QualitaetsindikatorenPanel_ErhebungIntern iPanel;

   QualitaetsindikatorenPanelErhebungInternLetzterStandListener(QualitaetsindikatorenPanel_ErhebungIntern pPanel)
   {
      iPanel = pPanel;
   }

   @Override
   public void actionPerformed(ActionEvent pEvent)
   {
      QualitaetsindikatorenPanel_ErhebungIntern.stopPlausibleWorkerOf(iPanel);
      // The last position is size() - 1; with four Stände, for example, the index becomes 3.
      QualitaetsindikatorenPanel_ErhebungIntern.setCurrentStandIndexOf(iPanel, iPanel.getAlleStaende().size() - 1);
      iPanel.setStand(iPanel.getAlleStaende().get(QualitaetsindikatorenPanel_ErhebungIntern.getCurrentStandIndexOf(iPanel)),
                      AktionBeimSpeichern.NachfragenObAktuelleDokumentationUebernommenWerdenSoll);
   }
}
