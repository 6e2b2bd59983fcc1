package dan.stammdaten.adressen;

import dan.gui.comboBox.DanComboBox2;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Ändert sich die Auswahl der Combobox neben dem Serienbrief-Knopf, ist der Knopf nur mit Änderungsrecht und einer
 * nicht leeren Auswahl aktiv.
 */
class SerienbriefHandlerComboBoxListener implements ItemListener {
  private final SerienbriefHandler iHandler;
  private final boolean iHasModifyRightSerienbrief;

  SerienbriefHandlerComboBoxListener(SerienbriefHandler pHandler, boolean pHasModifyRightSerienbrief) {
    iHandler = pHandler;
    iHasModifyRightSerienbrief = pHasModifyRightSerienbrief;
  }

  @Override
  public void itemStateChanged(ItemEvent pE) {
    DanComboBox2 lCombobox = SerienbriefHandler.getComboboxOf(iHandler);
    SerienbriefHandler.getSerienbriefButtonOf(iHandler).setEnabled(iHasModifyRightSerienbrief && lCombobox.getSelectedItemFull() != null
        && !lCombobox.getSelectedItem().toString().isEmpty());
  }
}
