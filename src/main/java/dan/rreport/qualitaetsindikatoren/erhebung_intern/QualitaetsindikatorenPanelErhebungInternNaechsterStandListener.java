/*
 * Shows the next Stand of the survey. The plausibility check is stopped, the panel's stored index
 * is moved up by one and the Stand at the new index is shown.
 */
package dan.rreport.qualitaetsindikatoren.erhebung_intern;

import dan.stammdaten.businessObjects.QIErhebung;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Nächster Stand der Erhebung anzeigen.
 */
class QualitaetsindikatorenPanelErhebungInternNaechsterStandListener implements ActionListener
{
   private final QualitaetsindikatorenPanel_ErhebungIntern iPanel;

   QualitaetsindikatorenPanelErhebungInternNaechsterStandListener(QualitaetsindikatorenPanel_ErhebungIntern pPanel)
   {
      iPanel = pPanel;
   }

   @Override
   public void actionPerformed(ActionEvent pEvent)
   {
      QualitaetsindikatorenPanel_ErhebungIntern.stopPlausibleWorkerOf(iPanel);
      // The index is changed through the panel's static helper and then read back, so the panel
      // and this listener work from the same index.
      QualitaetsindikatorenPanel_ErhebungIntern.incrementCurrentStandIndexOf(iPanel);
      iPanel.setStand(iPanel.getAlleStaende().get(QualitaetsindikatorenPanel_ErhebungIntern.getCurrentStandIndexOf(iPanel)),
                      AktionBeimSpeichern.NachfragenObAktuelleDokumentationUebernommenWerdenSoll);
   }
}
