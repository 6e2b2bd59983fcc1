package dan.stammdaten.adressen;

import dan.gui.DanTextField;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Ändert sich der Text des Elements (BasicComponent) neben dem Serienbrief-Knopf, ist der Knopf nur mit
 * Änderungsrecht und nicht leerem Text aktiv.
 */
class SerienbriefHandlerComponentListener implements ActionListener {
  private final SerienbriefHandler iHandler;
  private final boolean iHasModifyRightSerienbrief;

  SerienbriefHandlerComponentListener(SerienbriefHandler pHandler, boolean pHasModifyRightSerienbrief) {
    iHandler = pHandler;
    iHasModifyRightSerienbrief = pHasModifyRightSerienbrief;
  }

  @Override
  public void actionPerformed(ActionEvent pE) {
    String lText = ((DanTextField)SerienbriefHandler.getBasicComponentOf(iHandler).getEditElement()).getText();
    SerienbriefHandler.getSerienbriefButtonOf(iHandler).setEnabled(iHasModifyRightSerienbrief && lText != null && !lText.isEmpty());
  }
}
