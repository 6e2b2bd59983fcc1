package dan.rreport.qualitaetsindikatoren.erhebung_common;

import dan.controlling.basic.BasicPanel;
import dan.rreport.qualitaetsindikatoren.erhebung_intern.QualitaetsindikatorenPanel_ErhebungIntern;

import java.awt.BorderLayout;
import java.util.ResourceBundle;

/**
 * Hauptpanel der Maske der Qualitätsindikatoren mit dem Register der internen Erhebung.
 */
public class QualitaetsindikatorenPanel extends BasicPanel
{
   private static final long serialVersionUID = 1L;

   /** Registernummer (Rechte) der internen Erhebung */
   public static final int REG_NR_ERHEBUNG_INTERN = 0;

   public QualitaetsindikatorenPanel(QualitaetsindikatorenController pController, ResourceBundle pResources)
   {
      super(pController, pResources);
      addTabPanel(pResources.getString("register.erhebung_intern"), new QualitaetsindikatorenPanel_ErhebungIntern(pController, pResources));
      setLayout(new BorderLayout());
      add(basicRegisterPane, BorderLayout.CENTER);
   }

   /**
    * Die Steuerung der Maske (für die Aktionen der Register).
    */
   public QualitaetsindikatorenController getController()
   {
      return (QualitaetsindikatorenController)controller;
   }
}
