/*
 * Decides the switch of the Ampel to red on the internal survey panel. The plausibility check is
 * stopped first. A refusal reason from the panel becomes a veto; otherwise the shown Stand is
 * saved with a red Ampel and the controller reloads the business object.
 */
package dan.rreport.qualitaetsindikatoren.erhebung_intern;

import dan.rreport.qualitaetsindikatoren.erhebung_common.QualitaetsindikatorenPanel;
import dan.stammdaten.businessObjects.QIErhebung;
import dan.stammdaten.businessObjects.TransactionHandler;
import dan.util.AmpelForDatabase;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;

/**
 * Ampel auf Rot (Erhebung abschließen): verhindert mit der Begründung aus
 * {@link QualitaetsindikatorenPanel_ErhebungIntern#isAmpelAufRotStellenErlaubt()}, sonst wird der Stand als
 * abgeschlossen gespeichert und neu angezeigt.
 */
class QualitaetsindikatorenPanelErhebungInternAmpelListener implements VetoableChangeListener
{
   private final QualitaetsindikatorenPanel_ErhebungIntern iPanel;

   QualitaetsindikatorenPanelErhebungInternAmpelListener(QualitaetsindikatorenPanel_ErhebungIntern pPanel)
   {
      iPanel = pPanel;
   }

   @Override
   public void vetoableChange(PropertyChangeEvent pEvent) throws PropertyVetoException
   {
      QualitaetsindikatorenPanel_ErhebungIntern.stopPlausibleWorkerOf(iPanel);
      // A non-null result is the text of the refusal, and throwing stops the property change; null
      // means the switch may go ahead.
      String lMeldung = iPanel.isAmpelAufRotStellenErlaubt();
      if (lMeldung != null)
      {
         throw new PropertyVetoException(lMeldung, pEvent);
      }
      try
      {
         // The red Ampel is set on the object returned by clone(), and iCurrentAngezeigterStand
         // itself is left untouched.
         QIErhebung lStand = (QIErhebung)iPanel.iCurrentAngezeigterStand.clone();
         lStand.setValue(QIErhebung.QERH_AMPEL, AmpelForDatabase.RED);
         TransactionHandler.save(lStand);
      }
      catch (Exception pEx)
      {
         // A failed save also becomes a veto, using toString() when the exception has no message.
         // The refresh below only runs after a successful save.
         throw new PropertyVetoException(pEx.getMessage() != null ? pEx.getMessage() : pEx.toString(), pEvent);
      }
      ((QualitaetsindikatorenPanel)iPanel.getParentPanel()).getController().refreshBusinessObject();
   }
}
