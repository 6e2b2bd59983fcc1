/*
 * Fills the Einrichtungskennung combo box of the start tab with the Einrichtungskennungen of the
 * current Mandant. The panel supplies the database connection.
 */
package dan.rreport.qualitaetsindikatoren.erhebung_intern;

import dan.controlling.basic.BasicController;
import dan.gui.comboBox.DanMutableComboBoxModel;
import dan.stammdaten.businessObjects.Einrichtungskennung;

/**
 * Auswahlliste der Einrichtungskennungen des angemeldeten Mandanten im Startregister.
 */
class QualitaetsindikatorenPanelErhebungInternStartEinrichtungskennungModel extends DanMutableComboBoxModel
{
   private static final long serialVersionUID = 1L;

   private final QualitaetsindikatorenPanel_ErhebungIntern_Start iPanel;

   QualitaetsindikatorenPanelErhebungInternStartEinrichtungskennungModel(QualitaetsindikatorenPanel_ErhebungIntern_Start pPanel,
                                                        BasicController pController,
                                                        boolean pNullWertErlaubt,
                                                        boolean pNeuerfassung)
   {
      // The controller and both flags go unchanged to DanMutableComboBoxModel.
      super(pController, pNullWertErlaubt, pNeuerfassung);
      iPanel = pPanel;
   }

   @Override
   protected void requeryInternal()
   {
      // The base requery runs first, and the Einrichtungskennungen are then added to whatever it
      // leaves in the list.
      reDoBaseRequery();
      try
      {
         // The Mandant comes from the connection of the panel passed to the constructor, so the
         // list follows whoever is logged in at requery time.
         addAllElements(Einrichtungskennung.queryEinrichtungskennungen(QualitaetsindikatorenPanel_ErhebungIntern_Start.getDanConnectionOf(iPanel).getCurrentMandant()));
      }
      catch (Exception pEx)
      {
         // On failure the error is shown through the controller and the list keeps only what
         // reDoBaseRequery produced.
         controller.findAndShowErrorMessage(pEx);
      }
   }
}
