/*
 * Shows the internal quality-indicator surveys ("Stände") as a toolbar above two register tabs, a
 * Start tab and a Bewohnerdaten tab. The panel lets the user step through the stored stands,
 * create new main stands or correction sub-stands, change the ampel and save. setBusinessObject
 * loads the stand list and picks an index, and setStand pushes the chosen stand into the label,
 * ampel button and register pane. updateToolbar derives every button's enabled state from the
 * shared index, the list, the pending-save status and the modify right. getSaveDetailDataList
 * collects the objects, saves them in its own transaction, refreshes the controller and then
 * aborts the controller's normal save by throwing. Package-level static accessors let the
 * navigation listeners read and move the shared stand index.
 */
package dan.rreport.qualitaetsindikatoren.erhebung_intern;

import dan.controlling.AbstractController;
import dan.controlling.basic.BasicController;
import dan.controlling.basic.BasicPanel;
import dan.database.DanConnection;
import dan.database.implementation.ArchivHandler;
import dan.database.implementation.DatabaseFormatter;
import dan.database.implementation.Validation;
import dan.exceptionHandling.DanValidationException;
import dan.exceptionHandling.database.DanAbbruchException;
import dan.exceptionHandling.database.DanAbortException;
import dan.exceptionHandling.database.DanRowValidationException;
import dan.gui.DanAmpelButton;
import dan.gui.DanButton;
import dan.gui.DanLabel;
import dan.gui.DanPanel;
import dan.gui.GUIFactory;
import dan.gui.progressbar.DanProgressRunner;
import dan.rreport.qualitaetsindikatoren.erhebung_common.QualitaetsindikatorenController;
import dan.rreport.qualitaetsindikatoren.erhebung_common.QualitaetsindikatorenPanel;
import dan.rreport.qualitaetsindikatoren.erhebung_common.QualitaetsindikatorenProgressRunner;
import dan.rreport.qualitaetsindikatoren.erhebung_extern.QualitaetsindikatorenPanel_ErhebungExtern_Start;
import dan.rreport.qualitaetsindikatoren.erhebung_extern.QualitaetsindikatorenPanel_ErhebungExtern_Uebermittlung;
import dan.shared.DanProgram;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.QIErhebung;
import dan.stammdaten.businessObjects.QIVariable;
import dan.stammdaten.businessObjects.Transaction;
import dan.stammdaten.businessObjects.TransactionHandler;
import dan.stammdaten.businessObjects.TransactionParameter;
import dan.util.AmpelForDatabase;
import dan.util.DanAmpelModel;
import dan.util.DanDate;
import dan.util.DanUtil;
import dan.util.Personentyp;
import dan.util.versions.qi.QIFeldTyp;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;

public class QualitaetsindikatorenPanel_ErhebungIntern extends BasicPanel
{

   private DanButton              iButtonNeu              ;
   private DanButton              iButtonSpeichern        ;
   private DanButton              iButtonAbbrechen        ;
   protected DanButton            iButtonStornieren       ;
   protected DanAmpelButton       iButtonAmpel            ;

   private DanButton              iButtonErster           ;
   private DanButton              iButtonVorheriger       ;
   private DanButton              iButtonNaechster        ;
   private DanButton              iButtonLetzter          ;

   private DanLabel               iLabelStand             ;

   /**
    * Position of the displayed stand in iAlleStaendeList. The value -1 means nothing is selected,
    * or that a new unsaved stand is shown, because createNeuenStand resets it and the new stand is
    * not in the list.
    */
   private int iCurrentStandIndex = -1;

   /**
    * The stand currently handed to the register pane and toolbar label. It may be a new object
    * that is not in iAlleStaendeList yet, and it is null when there is no stand.
    */
   protected QIErhebung iCurrentAngezeigterStand               ;
   /**
    * Filled by setBusinessObject and null before its first call, which is why updateToolbar checks
    * it for null before every index access.
    */
   private ArrayList<QIErhebung>     iAlleStaendeList           ;
   /**
    * Saved by createNeuenStand before a new stand replaces the display. setBusinessObject uses it
    * to return to the previously shown stand when the new one is still unsaved.
    */
   private QIErhebung                iVorherAngezeigterStand    ;

   protected QualitaetsindikatorenPanel_ErhebungIntern_Start iSubPanelStart;
   protected QualitaetsindikatorenPanel_ErhebungIntern_Bewohnerdaten     iSubPanelBewohnerDaten;

   /**
    * Errors from init are shown through the controller instead of being thrown, so a failed init
    * can leave the panel only partly built.
    */
   public QualitaetsindikatorenPanel_ErhebungIntern(BasicController pController, ResourceBundle pResources)
   {
      super(pController, pResources);
      setName("QI_INTERN_PANEL");
      setRegisterNr(QualitaetsindikatorenPanel.REG_NR_ERHEBUNG_INTERN);
      try
      {
         init();
      }
      catch (Exception pEx)
      {
         controller.findAndShowErrorMessage(pEx);
      }
   }


   public String getHelpId()
   {
      return "erhebung_intern.htm";
   }

   //---- Initialisierung-------------------------------------------

   protected void init() throws Exception
   {
      // The tabs are built first, so the register pane exists for the null check below. The
      // toolbar goes into row 0 at full width and the register pane into row 3.
      initDefaultLayout();
      buildAllRegisters();

      add(buildToolbar(), new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
            ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
            new Insets(GUIFactory.getPanelMargin(),
                  GUIFactory.getPanelMargin(),
                  0,
                  GUIFactory.getPanelMargin()), 0, 0));

      if (basicRegisterPane != null)
      {
         basicRegisterPane.setRegisterRechteDisable(true);
         this.addToPanel(basicRegisterPane, 0, 3, 4, GridBagConstraints.BOTH);
      }

      // Every sub panel reports its edits to this panel's actionPerformed, which turns on the save
      // status.
      for (BasicPanel lPanel : getSubPanels())
      {
         lPanel.addActionListener(this);
      }

   }

   /**
    * Returns the tab panels in tab order, or an empty list when there is no register pane.
    */
   private ArrayList<BasicPanel> getSubPanels()
   {
      ArrayList<BasicPanel> lReturn = new ArrayList<BasicPanel>();
      if (basicRegisterPane != null)
      {
         for (int i=0; i<basicRegisterPane.getTabCount(); i++)
         {
            lReturn.add(getTab(i));
         }
      }
      return lReturn;
   }



   /**
    * Returns the stored list itself, which stays null until setBusinessObject has run.
    */
   public ArrayList<QIErhebung> getAlleStaende()
   {
      return iAlleStaendeList;
   }



   /**
    * Every button is created and disabled even when it is not added to the toolbar, so
    * updateToolbar can call setEnabled on all of them without null checks. lX only advances for
    * added components, so the columns stay contiguous.
    */
   private DanPanel buildToolbar() throws Exception
   {
      DanPanel lReturn = GUIFactory.getPanel();
      int lX = 0;
      iButtonNeu = GUIFactory.getButtonNeu(GUIFactory.getResourceString("danDetailButtonPanel.newButton.tooltip"),
                                           p -> buttonNeuPressed());
      iButtonNeu.setEnabled(false);
      if (!isOnlyStandNavigation())
      {
         lReturn.add(iButtonNeu, new GridBagConstraints(lX++, 0, 1, 1, 0.0, 0.0
               ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
               new Insets(0,
                     0,
                     0,
                     0), 0, 0));

      }

      //---------------------------------------------------------------------------
      iButtonSpeichern = GUIFactory.getButtonSpeichern(GUIFactory.getResourceString("danDetailButtonPanel.SaveButton.tooltip"),
                                                       new QualitaetsindikatorenPanelErhebungInternSpeichernListener(this));
      iButtonSpeichern.setEnabled(false);
      if (!isOnlyStandNavigation())
      {
         lReturn.add(iButtonSpeichern, new GridBagConstraints(lX++, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
            new Insets(0,
                  0,
                  0,
                  0), 0, 0));

      }

      //---------------------------------------------------------------------------

      iButtonAbbrechen = GUIFactory.getButtonAbbrechen(GUIFactory.getResourceString("danDetailButtonPanel.cancelButton.tooltip"),
                                                       new QualitaetsindikatorenPanelErhebungInternAbbrechenListener(this));
      iButtonAbbrechen.setEnabled(false);
      if (!isOnlyStandNavigation())
      {
         lReturn.add(iButtonAbbrechen, new GridBagConstraints(lX++, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
            new Insets(0,
                  0,
                  0,
                  0), 0, 0));

      }

      //---------------------------------------------------------------------------

      iButtonStornieren = GUIFactory.getButtonStornier(GUIFactory.getResourceString("danDetailButtonPanel.stornoButton.tooltip"),
                                                     new QualitaetsindikatorenPanelErhebungInternStornierenListener(this));
      iButtonStornieren.setEnabled(false);
      if (!isOnlyStandNavigation())
      {
         lReturn.add(iButtonStornieren, new GridBagConstraints(lX++, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
            new Insets(0,
                  0,
                  0,
                  0), 0, 0));
      }



      // The ampel starts red. The before-change listener is registered on it so that the listener
      // can react before the ampel state changes.
      iButtonAmpel =  createAmpelButton();
      iButtonAmpel.setAmpelRed();
      iButtonAmpel.setController(controller);
      iButtonAmpel.addBeforeChangeListener(new QualitaetsindikatorenPanelErhebungInternAmpelListener(this));
      if (!isOnlyStandNavigation())
      {
         lReturn.add(iButtonAmpel, new GridBagConstraints(lX++, 0, 1, 1, 0.0, 0.0
               ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
               new Insets(0,
                     10,
                     0,
                     0), 0, 0));
      }
      //---------------------------------------------------------------------------

      iButtonErster = GUIFactory.getButtonImage("firstrec.gif", GUIFactory.getResourceString("toolbar.firstButton.tooltip"),
                                              new QualitaetsindikatorenPanelErhebungInternErsterStandListener(this));
      GUIFactory.setComponentSize(iButtonErster,
                                  GUIFactory.BUTTON_SIZE_X,
                                  GUIFactory.BUTTON_SIZE_Y);
      iButtonErster.setEnabled(false);
      lReturn.add(iButtonErster, new GridBagConstraints(lX++, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
            new Insets(0,
                  10,
                  0,
                  0), 0, 0));
      //---------------------------------------------------------------------------
      iButtonVorheriger = GUIFactory.getButtonImage("prevrec.gif", GUIFactory.getResourceString("toolbar.previousButton.tooltip"),
                                              new QualitaetsindikatorenPanelErhebungInternVorherigerStandListener(this));
      GUIFactory.setComponentSize(iButtonVorheriger,
                                  GUIFactory.BUTTON_SIZE_X,
                                  GUIFactory.BUTTON_SIZE_Y);
      iButtonVorheriger.setEnabled(false);
      lReturn.add(iButtonVorheriger, new GridBagConstraints(lX++, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
            new Insets(0,
                  0,
                  0,
                  0), 0, 0));

      //---------------------------------------------------------------------------
      iButtonNaechster = GUIFactory.getButtonImage("nextrec.gif", GUIFactory.getResourceString("toolbar.nextButton.tooltip"),
                                              new QualitaetsindikatorenPanelErhebungInternNaechsterStandListener(this));
      GUIFactory.setComponentSize(iButtonNaechster,
                                  GUIFactory.BUTTON_SIZE_X,
                                  GUIFactory.BUTTON_SIZE_Y);
      iButtonNaechster.setEnabled(false);
      lReturn.add(iButtonNaechster, new GridBagConstraints(lX++, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
            new Insets(0,
                  0,
                  0,
                  0), 0, 0));

      //---------------------------------------------------------------------------
      iButtonLetzter = GUIFactory.getButtonImage("lastrec.gif", GUIFactory.getResourceString("toolbar.lastButton.tooltip"),
                                              new QualitaetsindikatorenPanelErhebungInternLetzterStandListener(this));
      GUIFactory.setComponentSize(iButtonLetzter,
                                  GUIFactory.BUTTON_SIZE_X,
                                  GUIFactory.BUTTON_SIZE_Y);
      iButtonLetzter.setEnabled(false);
      lReturn.add(iButtonLetzter, new GridBagConstraints(lX++, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
            new Insets(0,
                  0,
                  0,
                  0), 0, 0));

      //---------------------------------------------------------------------------
      iLabelStand = GUIFactory.getLabelWithout(80, "");
      iLabelStand.setName("Quali_Stand");
      iLabelStand.setVerticalAlignment(SwingConstants.TOP);
      GUIFactory.setComponentSize(iLabelStand, 100, GUIFactory.STANDARD_FIELD_HEIGHT+10);
      // A weight of 1.0 in both directions lets the stand label take all remaining toolbar space.
      lReturn.add(iLabelStand, new GridBagConstraints(lX++, 0, 1, 1, 1.0, 1.0
            ,GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
            new Insets(5,
                  10,
                  0,
                  0), 0, 0));

      //---------------------------------------------------------------------------

      return lReturn;
   }

   /**
    * This is a hook that returns false here, so every editing button appears in this panel.
    */
   protected boolean isOnlyStandNavigation()
   {
      return false;
   }

   /**
    * Gives one tooltip per ampel state, three in total. The middle entry is fixed text instead of
    * a resource, since a yellow ampel does not apply to internal surveys (see
    * isAmpelAufRotStellenErlaubt).
    */
   protected DanAmpelButton createAmpelButton()
   {
      return GUIFactory.getAmpel(new DanAmpelModel(),
                                 new String[] {
                                                 resources.getString("erhebung.toolbar.ampel.tooltip.green.intern"),
                                                 "Nur extern möglich",
                                                 resources.getString("erhebung.toolbar.ampel.tooltip.red.intern")}, null);
   }

   /**
    * Picks how a new stand is created. With no stand, or with a red (closed) current stand, a main
    * stand is created directly. Otherwise a new main stand is also created directly when the query
    * returns no sub-stand. When a sub-stand is found, a dialog offers either a correction (a
    * sub-stand of the current stand) or a new main stand.
    */
   private void buttonNeuPressed()
   {
      // Stops the controller's plausibility worker first, so it does not keep running while the
      // stand is replaced.
      stopPlausibleWorker();
      if (iCurrentAngezeigterStand == null)
      {
         createNeuenStand(true, AktionBeimSpeichern.AktuelleDokumentationUebernehmen);
         return;
      }
      if (DanAmpelButton.RED.equals(iCurrentAngezeigterStand.getAmpel()))
      {
         createNeuenStand(true, AktionBeimSpeichern.AktuelleDokumentationUebernehmen);
         return;
      }
      try
      {
         QIErhebung lLetzterNichtStornierterUnterstand = iCurrentAngezeigterStand.queryLetztenUnterstandDiesesStandes(controller.getDanConnection());
         if (lLetzterNichtStornierterUnterstand == null)
         {
            createNeuenStand(true, AktionBeimSpeichern.AktuelleDokumentationUebernehmen);
            return;
         }
         GUIFactory.showButtonDialog (controller.getOwner(),
               "Neuen Stand erfassen",
               300,
               95,
               new DanButton[]{
               GUIFactory.getButtonImageText("Korrektur der aktuellen Erhebung vornehmen", "new.gif",
                     p -> {
                        try
                        {
                           // A non-null message means a correction is not allowed, and it is shown
                           // as a validation error. An allowed correction is created with the
                           // non-adopting action and saved right away through
                           // controller.save(false).
                           String lMessage = iCurrentAngezeigterStand.isNeuenUnterstandAnlegenErlaubt(controller.getDanConnection());
                           if (lMessage != null)
                           {
                              throw new DanValidationException(lMessage);
                           }
                           createNeuenStand(false, AktionBeimSpeichern.NichtAktuelleDokumentationUebernehmen);
                           controller.save(false);
                        }
                        catch (Exception pEx)
                        {
                           controller.findAndShowErrorMessage(pEx);
                        }
                     }),
               GUIFactory.getButtonImageText("Neue Erhebung anlegen","new.gif",
                  p -> createNeuenStand(true, AktionBeimSpeichern.AktuelleDokumentationUebernehmen))

               });
      }
      catch (Exception pEx)
      {
         controller.findAndShowErrorMessage(pEx);
      }
   }

   /**
    * Requires the controller to be a QualitaetsindikatorenController; any other type fails with a
    * ClassCastException.
    */
   private void stopPlausibleWorker()
   {
      ((QualitaetsindikatorenController)controller).stopPlausibleWorker();
   }

   /**
    * Returns null when the ampel may turn red, otherwise the reason for refusing. The checks run
    * in this order: no stand, already red, yellow, too early. Example: with a Stichtag on the
    * 10th, a request on the 10th is refused by the date comparison and a request on the 11th
    * passes.
    */
   protected String isAmpelAufRotStellenErlaubt()
   {
      if (iCurrentAngezeigterStand == null)
      {
         return "Es wird kein Stand bearbeitet!";
      }

      if (DanAmpelButton.RED.equals(iCurrentAngezeigterStand.getAmpel()))
      {
         return "Dieser Stand ist bereits abgeschlossen";
      }

      if (DanAmpelButton.YELLOW.equals(iCurrentAngezeigterStand.getAmpel()))
      {
         return "Bei internen Erhebungen kann die Ampel nicht gelb sein!";
      }

      DanDate lNow       = DanProgram.getActivatedProgram().getUhrHandler().getTime();
      if (lNow.isSmallerThanOrEqualToOhneZeit(iCurrentAngezeigterStand.getStichtag()))
      {
         return "Eine Erhebung darf frühstens einen Tag nach dem Stichtag abgeschlossen werden.";
      }
      return null;
   }

   //---- Register--------------------------------------------------

   protected void buildAllRegisters() throws Exception
   {
      // The Start tab must stay at index 0. getSaveDetailDataList casts tab 0 to the Start panel,
      // and setAllTabsButFirstEnabled never disables tab 0.
      iSubPanelStart = new QualitaetsindikatorenPanel_ErhebungIntern_Start(controller, resources);
      iSubPanelStart.setParentPanel(this);
      addTabPanel(resources.getString("register.erhebung_intern.start"), iSubPanelStart);
      //---
      iSubPanelBewohnerDaten = new QualitaetsindikatorenPanel_ErhebungIntern_Bewohnerdaten(controller, resources);
      iSubPanelBewohnerDaten.setParentPanel(this);
      addTabPanel(resources.getString("register.erhebung_intern.bewohnerdaten"), iSubPanelBewohnerDaten);
   }

   /**
    * The passed object is ignored and the stand list is reloaded instead. Clearing runs while save
    * events are ignored, so emptying the fields does not count as an edit.
    */
   @Override
   public void setBusinessObject(BusinessObject pBusinessObject)
   {
      controller.setIgnoreSaveEvents(true);
      if (basicRegisterPane != null)
      {
         basicRegisterPane.clearAll();
      }
      controller.setIgnoreSaveEvents(false);

      try
      {
         iAlleStaendeList = QIErhebung.queryStaende(isIntern(), controller.getDanConnection());

         // Chooses the index in priority order: the previously shown stand while the current one
         // is new, then the current stand, then the last non-cancelled stand, then the last stand.
         // Example: for [A, B cancelled, C cancelled] with nothing shown, index 0 (A) is chosen;
         // if all three are cancelled, index 2 is chosen.
         iCurrentStandIndex = -1;
         if (iCurrentAngezeigterStand != null)
         {
            if (iCurrentAngezeigterStand.isNew() &&
                iVorherAngezeigterStand != null)
            {
               for (int i=0; i<iAlleStaendeList.size(); i++)
               {
                  if (iAlleStaendeList.get(i).equals(iVorherAngezeigterStand))
                  {
                     iCurrentStandIndex = i;
                     break;
                  }
               }
            }
            if (iCurrentStandIndex == -1)
            {
               for (int i=0; i<iAlleStaendeList.size(); i++)
               {
                  if (iAlleStaendeList.get(i).equals(iCurrentAngezeigterStand))
                  {
                     iCurrentStandIndex = i;
                     break;
                  }
               }
            }
         }
         if (iCurrentStandIndex == -1 && !iAlleStaendeList.isEmpty() )
         {
            iCurrentStandIndex = getLastNichtStorniertenStand();
         }
         // For an empty list, size()-1 is also -1, so the next branch shows no stand.
         if (iCurrentStandIndex == -1)
         {
            //alle Staende sind storniert...
            iCurrentStandIndex = iAlleStaendeList.size()-1;
         }
         if (iCurrentStandIndex == -1)
         {
            setStand(null, null);
         }
         else
         {
            // Reloaded stands use the asking action, so a later save can still ask whether the
            // current documentation should be adopted.
            setStand(iAlleStaendeList.get(iCurrentStandIndex),
                                          AktionBeimSpeichern.NachfragenObAktuelleDokumentationUebernommenWerdenSoll);
         }

      }
      catch (Exception lEx)
      {
         controller.findAndShowErrorMessage(lEx);
      }

      // Re-enables the tabs that createNeuenStand disabled for a new main stand.
      setAllTabsButFirstEnabled(true);
   } // setBusinessObject


   /**
    * Creating a new business object reloads the stand list exactly like setBusinessObject does.
    */
   @Override
   public void newBusinessObject()
   {
      setBusinessObject(null);
   } // newBusinessObject


   /**
    * The index is set to -1 because the new stand is not in the list. This disables stornieren and
    * the ampel, and it disables the first and previous buttons while next and last stay available
    * for a non-empty list.
    */
   protected void createNeuenStand(boolean pHauptstand, AktionBeimSpeichern pAktionBeimSpeichern)
   {
      try
      {
         iVorherAngezeigterStand = iCurrentAngezeigterStand;
         iCurrentStandIndex = -1;

         QIErhebung lNeu;
         if (pHauptstand)
         {
            // A new main stand is limited to the Start tab until setBusinessObject runs again. A
            // sub-stand is built from the current stand and keeps all tabs.
            setAllTabsButFirstEnabled(false);
            lNeu = QIErhebung.createNeuenHauptstand(isIntern(), controller.getDanConnection());
         }
         else
         {
            lNeu = QIErhebung.createNeuenUnterstand(iCurrentAngezeigterStand, controller.getDanConnection());
         }
         setStand(lNeu, pAktionBeimSpeichern);
         // actionPerformed(null) marks the panel as changed, so save and cancel become enabled for
         // the unsaved stand.
         actionPerformed(null);
      }
      catch (Exception pEx)
      {
         controller.findAndShowErrorMessage(pEx);
      }
   }

   /**
    * Boolean.TRUE selects internal surveys both when querying the stand list and when creating
    * main stands.
    */
   protected Boolean isIntern()
   {
     return Boolean.TRUE;
   }

   /**
    * Returns the validation error instead of throwing it. Null and new stands are never checked.
    * The Stichtag is checked before ErhebungVon, and the first failing check is returned.
    */
   private DanValidationException isVorLoeschgrenze(QIErhebung pStand)
   {
      if (pStand == null)
      {
         return null;
      }
      if (pStand.isNew())
      {
         return null;
      }
      try
      {
         ArchivHandler.getInstance().checkLoeschgrenzeErrorWithNull(pStand.getStichtag());
         ArchivHandler.getInstance().checkLoeschgrenzeErrorWithNull(pStand.getErhebungVon());
         return null;
      }
      catch (DanValidationException pEx)
      {
         return pEx;
      }
   }

   /**
    * A stand before the Löschgrenze still becomes current and appears in the label and ampel, but
    * the register pane gets null, tab 0 is selected and the pane is disabled. Save events are
    * ignored while the fields are filled.
    */
   public void setStand(QIErhebung pStand, AktionBeimSpeichern pAktionBeimSpeichern )
   {
      DanValidationException lVorLoeschGrenze = null;
      lVorLoeschGrenze = isVorLoeschgrenze(pStand);
      if (lVorLoeschGrenze != null)
      {
         controller.findAndShowErrorMessage(lVorLoeschGrenze);
      }
      controller.setIgnoreSaveEvents(true);
      iCurrentAngezeigterStand = pStand;
      if (pStand == null)
      {
         iLabelStand.clearValue();
         iButtonAmpel.clearAmpel();
      }
      else
      {
         String lCaption = pStand.getStandText(true, true, isMitStichtag());
         iLabelStand.setText(lCaption);
         iButtonAmpel.setAmpel(pStand.getAmpel());
         // getSaveDetailDataList later reads this action from the transaction parameter. It is
         // only set for a non-null stand.
         iCurrentAngezeigterStand.setTransactionParameter(TransactionParameter.getInstance("QIERHEBUNG_AKTUELLE_DOKU_UEBERNEHMEN", pAktionBeimSpeichern));
      }//pStand == null

      if (basicRegisterPane != null)
      {
         if (lVorLoeschGrenze == null)
         {
            basicRegisterPane.setBusinessObject(pStand);
            basicRegisterPane.setEnabled(true);
         }
         else
         {
            basicRegisterPane.setBusinessObject(null);
            setTabSelected(0);
            basicRegisterPane.setEnabled(false);
         }
      }
      updatePanel(controller.isModifyAllowed(getRegisterNr()));
      updateToolbar();
      controller.setIgnoreSaveEvents(false);
   }

   /**
    * This is a hook that returns false here and is passed on to getStandText for the label
    * caption.
    */
   protected boolean isMitStichtag()
   {
      return false;
   }

   /**
    * Fields are editable only with the modify right, a current stand that is not cancelled, and a
    * stand that is not before the Löschgrenze. Boolean.TRUE.equals treats a null cancellation flag
    * as not cancelled.
    */
   @Override
   public void updatePanel(boolean pModifyRight)
   {
      boolean lMyModifyRight = pModifyRight &&
                               iCurrentAngezeigterStand != null &&
                               (!Boolean.TRUE.equals(iCurrentAngezeigterStand.getStorniert())) &&
                               isVorLoeschgrenze(iCurrentAngezeigterStand) == null;
      if (basicRegisterPane != null)
      {
         basicRegisterPane.updatePanel(lMyModifyRight);
      }
      updateToolbar();

   }

   /**
    * lAnySaveButton means unsaved changes are pending. New needs no pending changes, while save
    * and cancel need them. Navigation ignores the modify right. Example: with 3 stands at index 0,
    * first and previous are off and next and last are on.
    */
   protected void updateToolbar()
   {
      boolean lAnySaveButton = controller.getSaveButtonStatusAny();
      boolean lModifyRight   = controller.isModifyAllowed(getRegisterNr());
      iButtonNeu          .setEnabled(lModifyRight && !lAnySaveButton);
      iButtonSpeichern    .setEnabled(lModifyRight && lAnySaveButton);
      iButtonAbbrechen    .setEnabled(lModifyRight && lAnySaveButton);
      // Stornieren and the ampel need a real list index, so a new unsaved stand (index -1) can use
      // neither.
      iButtonStornieren   .setEnabled(lModifyRight && !lAnySaveButton && iAlleStaendeList != null && !iAlleStaendeList.isEmpty() && iCurrentStandIndex >= 0 &&
                                      iAlleStaendeList.get(iCurrentStandIndex).isStornierenErlaubt() && !iAlleStaendeList.get(iCurrentStandIndex).getStorniert()   );
      iButtonErster       .setEnabled(!lAnySaveButton && iAlleStaendeList != null && !iAlleStaendeList.isEmpty() && iCurrentStandIndex > 0);
      iButtonVorheriger   .setEnabled(!lAnySaveButton && iAlleStaendeList != null && !iAlleStaendeList.isEmpty() && iCurrentStandIndex > 0);
      iButtonNaechster    .setEnabled(!lAnySaveButton && iAlleStaendeList != null && !iAlleStaendeList.isEmpty() && iCurrentStandIndex < iAlleStaendeList.size()-1);
      iButtonLetzter      .setEnabled(!lAnySaveButton && iAlleStaendeList != null && !iAlleStaendeList.isEmpty() && iCurrentStandIndex < iAlleStaendeList.size()-1);
      iButtonAmpel        .setEnabled(lModifyRight && !lAnySaveButton && iAlleStaendeList != null && !iAlleStaendeList.isEmpty() && iCurrentStandIndex >= 0 &&
                                      iAlleStaendeList.get(iCurrentStandIndex).isStornierenErlaubt() && !iAlleStaendeList.get(iCurrentStandIndex).getStorniert()   );

   }

   /**
    * Before disabling, tab 0 is selected so that the selected tab never becomes a disabled one.
    * The loop starts at 1, so tab 0 is never changed.
    */
   private void setAllTabsButFirstEnabled(boolean pEnabled)
   {
      if (basicRegisterPane == null)
      {
         return;
      }

      if (!pEnabled)
      {
         setTabSelected(0);
      }
      for (int i=1; i<basicRegisterPane.getTabCount(); i++)
      {
         setTabPanelEnabled(i, pEnabled);
      }
   }

   /**
    * Scans from the end of the list and returns -1 when the list is empty or every stand is
    * cancelled.
    */
   protected int getLastNichtStorniertenStand()
   {
      for (int i = iAlleStaendeList.size()-1; i >= 0; i--)
      {
         if (!iAlleStaendeList.get(i).getStorniert())
         {
            return i;
         }
      }
      return -1;
   }

   //---- Speichern und Loeschen -----------------------------------

   public ArrayList<? extends BusinessObject> getSaveDetailDataList() throws Exception
   {
      ((QualitaetsindikatorenController)controller).setOwnSaveStatus(false);

      // On the extern Übermittlung tab the tab's own data is returned, unless the action is the
      // non-adopting one.
      if (basicRegisterPane.getSelectedBasicPanel() instanceof QualitaetsindikatorenPanel_ErhebungExtern_Uebermittlung &&
          !AktionBeimSpeichern.NichtAktuelleDokumentationUebernehmen.equals(iCurrentAngezeigterStand.getTransactionParameter().get("QIERHEBUNG_AKTUELLE_DOKU_UEBERNEHMEN")))
      {
         return basicRegisterPane.getSaveDetailDataList();
      }
      ArrayList<BusinessObject> lReturn =  new ArrayList<BusinessObject>();
      // Im Start-Register die dynamischen Daten auch irgendwie ins Businessobject bringen:
      if (basicRegisterPane.getSelectedBasicPanel() instanceof QualitaetsindikatorenPanel_ErhebungExtern_Start)
      {
         lReturn.addAll(basicRegisterPane.getSaveDetailDataList());
         if (!lReturn.isEmpty())
         {
            // Replaces the metadata entry for each field type of a collected variable. A variable
            // marked for deletion only removes its entry.
            Map<QIFeldTyp, List<QIVariable>> lMetaDatenStartRegister = iCurrentAngezeigterStand.queryMetaDatenStartRegister(getDanConnection());
            for(BusinessObject lBO : lReturn)
            {
               if (lBO instanceof QIVariable)
               {
                  lMetaDatenStartRegister.remove(((QIVariable)lBO).getFeldTyp());
                  if (!lBO.isShouldBeDeleted())
                  {
                     lMetaDatenStartRegister.put(((QIVariable)lBO).getFeldTyp(),
                                                 DanUtil.createArrayList(new QIVariable[] {(QIVariable) lBO}));
                  }
               }
            }
         }
      }

      // Prüfen, ob die Doku aktualisiert werden soll

      AktionBeimSpeichern lAktionBeimSpeichern = (AktionBeimSpeichern)iCurrentAngezeigterStand.getTransactionParameter().get("QIERHEBUNG_AKTUELLE_DOKU_UEBERNEHMEN");

      // Only a stand without an Übermittlung is validated and rebuilt. Start-tab values are copied
      // into it only when the Start tab is selected.
      if (iCurrentAngezeigterStand.getDasUebermittlung() == null)
      {
         QualitaetsindikatorenPanel_ErhebungIntern_Start lSubPanel1 = (QualitaetsindikatorenPanel_ErhebungIntern_Start)basicRegisterPane.getBasicPanelAt(0);
         if (basicRegisterPane.getSelectedBasicPanel() == lSubPanel1)
         {
            // Werte aus dem Start-Register in den Stand übernehmen
            iCurrentAngezeigterStand.setStichtag(lSubPanel1.getFieldErhebungsstichtag());
            iCurrentAngezeigterStand.setErhebungVon(lSubPanel1.getFieldErhebungszeitraum());
            iCurrentAngezeigterStand.setVersion(lSubPanel1.getFieldVersion());
            iCurrentAngezeigterStand.setValue("QERH_EIKE_ID", lSubPanel1.getFieldEinrichtungskennung());
         }
         iCurrentAngezeigterStand.preInsert();

         Validation.validate(controller.getDanConnection(),
                              BusinessObject.getTableDescription(QIErhebung.class),
                              iCurrentAngezeigterStand,
                              iCurrentAngezeigterStand.getTransactionParameter(),
                              controller.getDanConnection().getDatabaseFormatter());
         // Soll die aktuelle Dokumentation übernommen werden?
         if (iCurrentAngezeigterStand.getTransactionParameter() == null ||
             !iCurrentAngezeigterStand.getTransactionParameter().containsKey("QIERHEBUNG_AKTUELLE_DOKU_UEBERNEHMEN"))
         {
            throw new Exception ("Die Aktion beim Speichern wurde nicht definiert.");
         }
         // When the action is to ask, an existing stand whose Einrichtungskennung, Stichtag and
         // ErhebungVon match the stored version is saved without adopting. Otherwise the user is
         // asked. Example: if only the Stichtag changed, the question appears.
         if (AktionBeimSpeichern.NachfragenObAktuelleDokumentationUebernommenWerdenSoll.equals(lAktionBeimSpeichern))
         {
            if (!iCurrentAngezeigterStand.isNew())
            {
               QIErhebung lErhebungVorher = QIErhebung.getErhebung(iCurrentAngezeigterStand.getId(), getDanConnection());
               if (lErhebungVorher != null && DanUtil.equals(iCurrentAngezeigterStand.getEinrichtungskennung(),      lErhebungVorher.getEinrichtungskennung()) &&
                                        DanUtil.equals(iCurrentAngezeigterStand.getStichtag(),      lErhebungVorher.getStichtag()) &&
                                        DanUtil.equals(iCurrentAngezeigterStand.getErhebungVon(),      lErhebungVorher.getErhebungVon()))
               {
                  lAktionBeimSpeichern = AktionBeimSpeichern.NichtAktuelleDokumentationUebernehmen;
               }
            }
            // Rückfrage nur bei Aktion Nachfragen

            if (AktionBeimSpeichern.NachfragenObAktuelleDokumentationUebernommenWerdenSoll.equals(lAktionBeimSpeichern))
            {
               String lSelection = AbstractController.showYesCancelMessageBox(resources.getString("erhebung.start.aktualisieren.body"),
                                                                      resources.getString("erhebung.start.aktualisieren.title"),
                                                                      controller.getBasicWindow(),
                                                                      AbstractController.YES_OPTION);
               // Cancelling clears the save status, cancels the controller and ends the save with
               // DanAbbruchException.
               if (!AbstractController.YES_OPTION.equals(lSelection))
               {
                  controller.clearAllSaveButtonStatus();
                  controller.cancel();
                  throw new DanAbbruchException();
               }
               lAktionBeimSpeichern = AktionBeimSpeichern.AktuelleDokumentationUebernehmen;
            }
         }
         // The runner returns either an exception, which is rethrown, or the list of objects to
         // save.
         QualitaetsindikatorenProgressRunner lRunner = new QualitaetsindikatorenProgressRunner(controller,
                                                                                 controller.getBasicWindow(),
                                                                                 iCurrentAngezeigterStand,
                                                                                 lAktionBeimSpeichern);
         lRunner.startProgress();
         if (lRunner.getReturn() instanceof Exception)
         {
            throw (Exception)lRunner.getReturn();
         }
         lReturn.addAll((ArrayList)lRunner.getReturn());

      }

      // If nothing was collected and the Bewohnerdaten tab is selected, a stored, untransmitted
      // stand saved without adoption contributes the tab's own data.
      if (lReturn.isEmpty() && basicRegisterPane.getSelectedBasicPanel() instanceof QualitaetsindikatorenPanel_ErhebungIntern_Bewohnerdaten)
      {
         if (lAktionBeimSpeichern == AktionBeimSpeichern.NichtAktuelleDokumentationUebernehmen &&
             !iCurrentAngezeigterStand.isNew() &&
             iCurrentAngezeigterStand.getDasUebermittlung() == null)
         {
            lReturn.addAll(basicRegisterPane.getSaveDetailDataList());
         }
      }

      // Den Stand hinzufügen
      if (iCurrentAngezeigterStand.getDasUebermittlung() == null || AmpelForDatabase.RED.equals(iCurrentAngezeigterStand.getAmpelArchiv()))
      {
         lReturn.add(0, iCurrentAngezeigterStand);
      }

      // More than 100 objects are saved inside a progress runner. Example: with 101 objects the
      // runner is used, while 100 objects are saved directly without progress feedback.
      if (lReturn.size() > 100)
      {
         ArrayList<BusinessObject> lFinalReturn = lReturn;
         DanProgressRunner lSaveThread = new DanProgressRunner(controller, controller.getBasicWindow())
         {
            // Lasst uns speichern
            @SuppressWarnings("synthetic-access")
            @Override
            public void    construct() throws Exception
            {
               doSaveTransaction(lFinalReturn, this, QualitaetsindikatorenPanel_ErhebungIntern.this.getDanConnection());


            }//Runner construct()
         }; // lSaveThread = new DanProgressRunner(...
         lSaveThread.startProgress();
         if (lSaveThread.getReturn() instanceof Exception)
         {
            throw (Exception)lSaveThread.getReturn();
         }

      }
      else
      {
         doSaveTransaction(lReturn, null, getDanConnection());
      }

      ((QualitaetsindikatorenController)controller).setOwnSaveStatus(true);
      controller.clearAllSaveButtonStatus();

      controller.refreshBusinessObject();
      controller.clearAllSaveButtonStatus();
      controller.getBasicPanel().updatePanel(isModifyAllowed());
      controller.updateMask();

      throw new DanAbortException();
   } // getSaveDetailDataList()

   /**
    * Builds a transaction-parameter list parallel to pReturn: one entry per object, holding the
    * skip-PLZ parameter for a Bewohner and null for anything else. The objects are saved without
    * validation.
    */
   public static void doSaveTransaction(final ArrayList<BusinessObject> pReturn,
                                        final DanProgressRunner pDanProgressRunner,
                                        DanConnection pDanConnection) throws Exception
   {
      pDanConnection.saveTransaction(new Transaction()
      {
         @Override
         public Object save() throws Exception
         {
            ArrayList<TransactionParameter> lTransParaList = new ArrayList<TransactionParameter>();

            for (BusinessObject lBO : pReturn)
            {
               if (lBO instanceof Bewohner)
               {
                  lTransParaList.add(TransactionParameter.getInstance("SKIP_PERSON_PLZ_VALIDIERUNG",
                                                                      "SKIP_PERSON_PLZ_VALIDIERUNG"));
               }
               else
               {
                  lTransParaList.add(null);
               }
            }
            TransactionHandler.saveBOListe(pReturn,
                                           lTransParaList,
                                           pDanProgressRunner,
                                           false/*pWithValidation*/);
            DatabaseFormatter lFormatter = pDanConnection.getDatabaseFormatter();
            // Checks that the QI pseudonyms of the current mandant's residents are unique,
            // considering only persons of type Bewohner that have a non-null pseudonym.
            String lWhereClause = lFormatter.formatWhereCurrentMandant(Bewohner.class) +
                                  " AND " + lFormatter.formatWhereLong("PERS_PTYP_ID", Personentyp.BEWOHNER) +
                                  " AND " + "PERS_QI_PSEUDONYM" + " IS NOT NULL ";

            if (Validation.checkNotUnique(pDanConnection, BusinessObject.getTableDescription(Bewohner.class).getTableName(), lWhereClause, "PERS_QI_PSEUDONYM"))
            {
               String lMessage= "Die Bewohner-Pseudonyme sind nicht eindeutig. Bitte versuchen Sie es nochmal.";
               DanRowValidationException lDanRowValidationException = new DanRowValidationException(3,
                                                                                                    new Bewohner(),
                                                                                                    lMessage);
               lDanRowValidationException.setExtraMessageList(new String[] {lMessage}, true);
               throw lDanRowValidationException;
            }
            return null;
         }

         // The rollback hook does nothing here, so any undo is left to
         // DanConnection.saveTransaction.
         @Override
         public void rollback() throws Exception
         {
         }
      });
   }


   /**
    * Skipped while save events are ignored, which is how setStand and tab switches avoid counting
    * as edits. In all other cases the toolbar is refreshed and the save status is set, including
    * for the null event sent by createNeuenStand.
    */
   @Override
   public void actionPerformed(ActionEvent pE)
   {
	   if (controller.ignoreSaveEvents())
	   {
		   return;
	   }
      super.actionPerformed(pE);
      updateToolbar();
      controller.setSaveDetailDataListButtonStatus(true);
   }

   public void stateChanged(ChangeEvent e)
   {
      try
      {
         if (ignoreStateChange)
         {
            return;
         }

         try
         {
            // holdRestore is paired with freeRestore in the finally block, so the toolbar restore
            // is released even when the tab switch fails.
            controller.getToolbarStatus().holdRestore();
            String titleOfSelectedTab = this.basicRegisterPane.getTitleAt(this.basicRegisterPane.getSelectedIndex());
            final String currentActivatedTab = this.controller.getCurrentActivatedTab();
            if (  (currentActivatedTab == null) ||
                  (!currentActivatedTab.equals(titleOfSelectedTab)))
            {
               controller.setCurrentActivatedTab(titleOfSelectedTab);
            }
            stopPlausibleWorker();
            controller.setIgnoreSaveEvents(true);

            // The newly selected tab receives the current stand, and this happens while save
            // events are ignored.
            basicRegisterPane.getSelectedBasicPanel().setBusinessObject(iCurrentAngezeigterStand);

            updatePanel(isModifyAllowed());
            controller.setIgnoreSaveEvents(false);
            resetFocusOrder();
         }
         finally
         {
            controller.getToolbarStatus().freeRestore();
         }
      }
      catch (Exception ex)
      {
         controller.findAndShowErrorMessage(ex);
      }
   }

   /**
    * Reloads the stand by its id and shows it with the asking action, so a later save asks again
    * unless its key fields are unchanged.
    */
   public void reloadBusinessObject(QIErhebung pErhebung) throws Exception
   {
      final QIErhebung lNewLoaded = QIErhebung.getErhebung(pErhebung.getId(), getDanConnection());
      setStand(lNewLoaded, AktionBeimSpeichern.NachfragenObAktuelleDokumentationUebernommenWerdenSoll);

   }

   /**
    * These package-level accessors let the listeners in this package stop the worker and read or
    * move the shared stand index.
    */
   static void stopPlausibleWorkerOf(QualitaetsindikatorenPanel_ErhebungIntern pPanel)
   {
      pPanel.stopPlausibleWorker();
   }

   /**
    * Sets the index without showing the stand at that position and returns the new value.
    */
   static int setCurrentStandIndexOf(QualitaetsindikatorenPanel_ErhebungIntern pPanel, int pIndex)
   {
      pPanel.iCurrentStandIndex = pIndex;
      return pIndex;
   }

   static int getCurrentStandIndexOf(QualitaetsindikatorenPanel_ErhebungIntern pPanel)
   {
      return pPanel.iCurrentStandIndex;
   }

   /**
    * Returns the stored list itself, not a copy, with a raw type.
    */
   static ArrayList getAlleStaendeOf(QualitaetsindikatorenPanel_ErhebungIntern pPanel)
   {
      return pPanel.iAlleStaendeList;
   }

   /**
    * Post-decrement returns the old value. Example: at index 2 this returns 2 and leaves the field
    * at 1.
    */
   static int decrementCurrentStandIndexOf(QualitaetsindikatorenPanel_ErhebungIntern pPanel)
   {
      return pPanel.iCurrentStandIndex--;
   }

   /**
    * Post-increment returns the old value. Example: at index 0 this returns 0 and leaves the field
    * at 1.
    */
   static int incrementCurrentStandIndexOf(QualitaetsindikatorenPanel_ErhebungIntern pPanel)
   {
      return pPanel.iCurrentStandIndex++;
   }

}
