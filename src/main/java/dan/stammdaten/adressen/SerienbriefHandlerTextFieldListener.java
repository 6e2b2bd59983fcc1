package dan.stammdaten.adressen;

import dan.gui.DanTextField;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Ändert sich der Text des Textfeldes neben dem Serienbrief-Knopf, ist der Knopf nur mit Änderungsrecht und nicht
 * leerem Text aktiv.
 */
class SerienbriefHandlerTextFieldListener implements ActionListener {
  private final SerienbriefHandler iHandler;
  private final boolean iHasModifyRightSerienbrief;

  SerienbriefHandlerTextFieldListener(SerienbriefHandler pHandler, boolean pHasModifyRightSerienbrief) {
    iHandler = pHandler;
    iHasModifyRightSerienbrief = pHasModifyRightSerienbrief;
  }

  @Override
  public void actionPerformed(ActionEvent pE) {
    DanTextField lTextField = SerienbriefHandler.getTextFieldOf(iHandler);
    SerienbriefHandler.getSerienbriefButtonOf(iHandler).setEnabled(iHasModifyRightSerienbrief && lTextField.getText() != null && !lTextField.getText().isEmpty());
  }
}
