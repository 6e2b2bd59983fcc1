/*
 * Cancels (storniert) the Stand selected by the panel's current index. A copy is saved with the
 * storno flag set, and the controller then reloads the business object. Failures are shown through
 * the controller rather than thrown.
 */
package dan.rreport.qualitaetsindikatoren.erhebung_intern;

import dan.rreport.qualitaetsindikatoren.erhebung_common.QualitaetsindikatorenController;
import dan.rreport.qualitaetsindikatoren.erhebung_common.QualitaetsindikatorenPanel;
import dan.stammdaten.businessObjects.QIErhebung;
import dan.stammdaten.businessObjects.TransactionHandler;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Stornieren: der gewählte Stand wird als storniert gespeichert und neu angezeigt.
 */
class QualitaetsindikatorenPanelErhebungInternStornierenListener implements ActionListener
{
   private final QualitaetsindikatorenPanel_ErhebungIntern iPanel;

   QualitaetsindikatorenPanelErhebungInternStornierenListener(QualitaetsindikatorenPanel_ErhebungIntern pPanel)
   {
      iPanel = pPanel;
   }

   @Override
   public void actionPerformed(ActionEvent pEvent)
   {
      QualitaetsindikatorenPanel_ErhebungIntern.stopPlausibleWorkerOf(iPanel);
      QualitaetsindikatorenController lController = ((QualitaetsindikatorenPanel)iPanel.getParentPanel()).getController();
      try
      {
         // The Stand is taken from getAlleStaende() at the stored index, not from the displayed
         // object, and the flag is set on the clone.
         QIErhebung lStand = (QIErhebung)iPanel.getAlleStaende()
                                          .get(QualitaetsindikatorenPanel_ErhebungIntern.getCurrentStandIndexOf(iPanel)).clone();
         lStand.setValue(QIErhebung.QERH_STORNIERT_KZ, Boolean.TRUE);
         TransactionHandler.save(lStand);
         // The refresh only runs when the save succeeded; otherwise the catch below shows the
         // error and the display is left as it was.
         lController.refreshBusinessObject();
      }
      catch (Exception pEx)
      {
         lController.findAndShowErrorMessage(pEx);
      }
   }
}
