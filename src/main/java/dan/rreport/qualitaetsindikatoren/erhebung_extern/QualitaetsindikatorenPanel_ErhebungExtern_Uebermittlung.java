package dan.rreport.qualitaetsindikatoren.erhebung_extern;

import dan.controlling.basic.BasicController;
import dan.controlling.basic.BasicPanel;

import java.util.ResourceBundle;

/**
 * Register der Übermittlung der externen Erhebung an die Datenauswertungsstelle. Die interne Erhebung prüft beim
 * Speichern, ob dieses Register gewählt ist.
 */
public class QualitaetsindikatorenPanel_ErhebungExtern_Uebermittlung extends BasicPanel
{
   private static final long serialVersionUID = 1L;

   public QualitaetsindikatorenPanel_ErhebungExtern_Uebermittlung(BasicController pController, ResourceBundle pResources)
   {
      super(pController, pResources);
   }
}
