package dan.rreport.qualitaetsindikatoren.erhebung_intern;

import dan.stammdaten.businessObjects.QIErhebung;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Nächster Stand der Erhebung anzeigen.
 */
class QualitaetsindikatorenPanelErhebungInternClosure7 implements ActionListener
{
   private final QualitaetsindikatorenPanel_ErhebungIntern iPanel;

   QualitaetsindikatorenPanelErhebungInternClosure7(QualitaetsindikatorenPanel_ErhebungIntern pPanel)
   {
      iPanel = pPanel;
   }

   @Override
   public void actionPerformed(ActionEvent pEvent)
   {
      QualitaetsindikatorenPanel_ErhebungIntern.access$000(iPanel);
      QualitaetsindikatorenPanel_ErhebungIntern.access$108(iPanel);
      iPanel.setStand((QIErhebung)QualitaetsindikatorenPanel_ErhebungIntern.access$200(iPanel).get(QualitaetsindikatorenPanel_ErhebungIntern.access$100(iPanel)),
                      AktionBeimSpeichern.NachfragenObAktuelleDokumentationUebernommenWerdenSoll);
   }
}
