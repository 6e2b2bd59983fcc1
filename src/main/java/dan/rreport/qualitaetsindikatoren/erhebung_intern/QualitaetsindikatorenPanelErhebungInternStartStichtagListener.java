/*
 * Turns focus loss on the Stichtag field into an action on the panel's iZeitraumChangedListener,
 * so the Erhebungszeitraum is recalculated the same way as after an action event.
 */
package dan.rreport.qualitaetsindikatoren.erhebung_intern;

import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

/**
 * Verlässt der Fokus den Stichtag, wird der angezeigte Erhebungszeitraum neu berechnet.
 */
class QualitaetsindikatorenPanelErhebungInternStartStichtagListener extends FocusAdapter
{
   private final QualitaetsindikatorenPanel_ErhebungIntern_Start iPanel;

   QualitaetsindikatorenPanelErhebungInternStartStichtagListener(QualitaetsindikatorenPanel_ErhebungIntern_Start pPanel)
   {
      iPanel = pPanel;
   }

   @Override
   public void focusLost(FocusEvent pEvent)
   {
      // The event keeps the original source and uses the command "focusLost", so the receiving
      // listener can tell where it came from.
      iPanel.iZeitraumChangedListener.actionPerformed(new ActionEvent(pEvent.getSource(), ActionEvent.ACTION_PERFORMED, "focusLost"));
   }
}
