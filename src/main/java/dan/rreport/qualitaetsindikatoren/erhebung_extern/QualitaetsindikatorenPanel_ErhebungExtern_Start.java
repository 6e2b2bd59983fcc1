package dan.rreport.qualitaetsindikatoren.erhebung_extern;

import dan.controlling.basic.BasicController;
import dan.rreport.qualitaetsindikatoren.erhebung_intern.QualitaetsindikatorenPanel_ErhebungIntern_Start;

import java.util.ResourceBundle;

/**
 * Startregister der externen Erhebung (Übermittlung an die Datenauswertungsstelle); es zeigt die Felder der internen
 * Erhebung. Die interne Erhebung prüft beim Speichern, ob dieses Register gewählt ist.
 */
public class QualitaetsindikatorenPanel_ErhebungExtern_Start extends QualitaetsindikatorenPanel_ErhebungIntern_Start
{
   private static final long serialVersionUID = 1L;

   public QualitaetsindikatorenPanel_ErhebungExtern_Start(BasicController pController, ResourceBundle pResources)
   {
      super(pController, pResources);
   }
}
