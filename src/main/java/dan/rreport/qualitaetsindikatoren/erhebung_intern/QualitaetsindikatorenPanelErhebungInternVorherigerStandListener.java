/*
 * Steps the internal survey panel back to an earlier stand: it stops any running plausibility
 * check, lowers the panel's stand index, then shows the stand at the new index and asks on save
 * whether to take over the current documentation.
 */
package dan.rreport.qualitaetsindikatoren.erhebung_intern;

import dan.stammdaten.businessObjects.QIErhebung;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Vorheriger Stand der Erhebung anzeigen.
 */
class QualitaetsindikatorenPanelErhebungInternVorherigerStandListener implements ActionListener
{
   private final QualitaetsindikatorenPanel_ErhebungIntern iPanel;

   QualitaetsindikatorenPanelErhebungInternVorherigerStandListener(QualitaetsindikatorenPanel_ErhebungIntern pPanel)
   {
      iPanel = pPanel;
   }

   @Override
   public void actionPerformed(ActionEvent pEvent)
   {
      QualitaetsindikatorenPanel_ErhebungIntern.stopPlausibleWorkerOf(iPanel);
      QualitaetsindikatorenPanel_ErhebungIntern.decrementCurrentStandIndexOf(iPanel);
      // The index is read back from the panel after the decrement, so the panel's own index
      // decides which stand from getAlleStaende is shown.
      iPanel.setStand(iPanel.getAlleStaende().get(QualitaetsindikatorenPanel_ErhebungIntern.getCurrentStandIndexOf(iPanel)),
                      AktionBeimSpeichern.NachfragenObAktuelleDokumentationUebernommenWerdenSoll);
   }
}
