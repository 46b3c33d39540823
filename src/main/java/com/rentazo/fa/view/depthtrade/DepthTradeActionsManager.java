/*
 * Holds the four action-button panels (left, right, top, bottom) of a depth trading ticket and
 * applies every setting, layout, symbol, lock and swappable change to all four in turn. The
 * constructor fills the shared supported-action set first, then builds the panels with it, then
 * applies preferences, so each later call finds the panels already created. Symbol changes disable
 * buttons at once and re-enable them later on the Swing event thread. An event-registry listener
 * watches for setup-dialog changes and prunes deleted toolbars from the visible panels.
 */
package com.rentazo.fa.view.depthtrade;

import com.rentazo.event.EREventListener;
import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.plugin.action.NeoActionSupport;
import com.rentazo.fa.view.LockedLayerUI;
import com.rentazo.fa.view.action.ActionButtonListPanel;
import com.rentazo.fa.view.action.ActionButtonListPanelChangedEvent;
import com.rentazo.fa.view.action.swappable.ActionSwappableSetupDialog;
import com.rentazo.fa.view.depthtrade.prefs.DepthTradingActionPrefs;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeListener;
import java.util.EventObject;
import java.util.HashMap;

import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * This class is used to make it easier to add action buttons to the DepthTradingTicket
 */

public class DepthTradeActionsManager extends WindowAdapter {
   /**
    * Prefix for the four panel names built in createActionButtonPanels, for example
    * "DepthTrading.left.action.panel".
    */
   private static final String DEPTH_TRADING = "DepthTrading";

   /**
    * Suffixes appended to the caller's layout name so each panel saves under its own key, for
    * example "Ticket" becomes "Ticket.TopA".
    */
   private static final String TOP_ACTION_LID = ".TopA";
   private static final String BOTTOM_ACTION_LID = ".BottomA";
   private static final String RIGHT_ACTION_LID = ".RightA";
   private static final String LEFT_ACTION_LID = ".LeftA";

   private ActionButtonListPanel leftActionPanel;
   private ActionButtonListPanel rightActionPanel;
   private ActionButtonListPanel topActionPanel;
   private ActionButtonListPanel bottomActionPanel;

   private SymbolData symbolData = null;
   private DepthTicketFrame depthTicketFrame;
   /**
    * Fallback preferences used whenever null preferences are set or found.
    */
   private DepthTradingActionPrefs defaultActionPrefs = new DepthTradingActionPrefs();
   private DepthTradingActionPrefs actionPrefs = defaultActionPrefs;
   /**
    * One instance shared by all four panels, so a type added here applies to every panel.
    */
   private NeoActionSupport actionsSupported = null;

   /**
    * The order matters: initActionPanel reads actionsSupported, and loadActionPrefs dereferences
    * the panels, so swapping these calls would hand the panels a null support set or throw a
    * NullPointerException.
    */
   public DepthTradeActionsManager(DepthTicketFrame depthTicketFrame) {
      this.depthTicketFrame = depthTicketFrame;
      initActionsSupported();
      createActionButtonPanels();
      loadActionPrefs();
   }

   private void initActionsSupported() {
      actionsSupported = new NeoActionSupport();
      actionsSupported.addSupportedActionType(NeoActionSupport.ActionType.Broker);
      actionsSupported.addSupportedActionType(NeoActionSupport.ActionType.CustomBroker);
      actionsSupported.addSupportedActionType(NeoActionSupport.ActionType.Single);
      actionsSupported.addSupportedActionType(NeoActionSupport.ActionType.CustomSingle);
      actionsSupported.addSupportedActionType(NeoActionSupport.ActionType.PopupTicket);
      actionsSupported.addSupportedActionType(NeoActionSupport.ActionType.OrderTicket);
   }

   /**
    * Never returns null: a null field is reset to defaultActionPrefs before returning.
    */
   public DepthTradingActionPrefs getActionPrefs() {
      if (actionPrefs == null) {
         actionPrefs = defaultActionPrefs;
      }
      return actionPrefs;
   }

   /**
    * Null falls back to the defaults, and the chosen preferences are pushed to the panels at once.
    */
   public void setActionPrefs(DepthTradingActionPrefs actionPrefs) {
      if (actionPrefs != null) {
         this.actionPrefs = actionPrefs;
      } else {
         this.actionPrefs = defaultActionPrefs;
      }
      loadActionPrefs();
   }

   /**
    * Applies the same swappable type, visibility and fonts pattern to each side; only the
    * side-specific swappable type and show flag differ, while both fonts are shared by all four
    * panels.
    */
   private void loadActionPrefs() {
      DepthTradingActionPrefs prefs = getActionPrefs();

      leftActionPanel.setSwappableType(prefs.getSwappableActionLeft());
      leftActionPanel.setVisible(prefs.isShowActionLeft());
      leftActionPanel.setFont(prefs.getActionButtonFont());
      leftActionPanel.setListButtonFont(prefs.getActionButtonListFont());

      rightActionPanel.setSwappableType(prefs.getSwappableActionRight());
      rightActionPanel.setVisible(prefs.isShowActionRight());
      rightActionPanel.setFont(prefs.getActionButtonFont());
      rightActionPanel.setListButtonFont(prefs.getActionButtonListFont());

      topActionPanel.setSwappableType(prefs.getSwappableActionTop());
      topActionPanel.setVisible(prefs.isShowActionTop());
      topActionPanel.setFont(prefs.getActionButtonFont());
      topActionPanel.setListButtonFont(prefs.getActionButtonListFont());

      bottomActionPanel.setSwappableType(prefs.getSwappableActionBottom());
      bottomActionPanel.setVisible(prefs.isShowActionBottom());
      bottomActionPanel.setFont(prefs.getActionButtonFont());
      bottomActionPanel.setListButtonFont(prefs.getActionButtonListFont());
   }

   /**
    * Restores each panel from its suffixed key, then enables buttons only when a symbol is set and
    * its request is complete or it is synthetic; otherwise the buttons keep their current enabled
    * state.
    */
   public void loadLayout(String name, SettingsData layout) {
      leftActionPanel.loadLayout(name + LEFT_ACTION_LID, layout);
      rightActionPanel.loadLayout(name + RIGHT_ACTION_LID, layout);
      topActionPanel.loadLayout(name + TOP_ACTION_LID, layout);
      bottomActionPanel.loadLayout(name + BOTTOM_ACTION_LID, layout);

      SymbolData symbolData = getSymbolData();
      if (symbolData != null && (symbolData.isRequestComplete() || symbolData.isSyntheticSymbol())) {
         enableActionButtons(leftActionPanel);
         enableActionButtons(rightActionPanel);
         enableActionButtons(topActionPanel);
         enableActionButtons(bottomActionPanel);
      }
   }

   /**
    * Writes under the same suffixed keys that loadLayout reads, so both must use the same name for
    * a round trip.
    */
   public void saveLayout(String name, SettingsData layout) {
      leftActionPanel.saveLayout(name + LEFT_ACTION_LID, layout);
      rightActionPanel.saveLayout(name + RIGHT_ACTION_LID, layout);
      topActionPanel.saveLayout(name + TOP_ACTION_LID, layout);
      bottomActionPanel.saveLayout(name + BOTTOM_ACTION_LID, layout);
   }

   /**
    * Returns an empty map unless feature 18 is enabled for the master user; otherwise top is keyed
    * 1, left 2, bottom 3 and right 4.
    */
   public HashMap<Integer, ActionButtonListPanel> getActionButtonPanels() {
      HashMap<Integer, ActionButtonListPanel> map = new HashMap<Integer, ActionButtonListPanel>();
      if (UserData.getMasterUser().isFeatureEnabled(18)) {
         map.put(2, leftActionPanel);
         map.put(4, rightActionPanel);
         map.put(1, topActionPanel);
         map.put(3, bottomActionPanel);
      }
      return map;
   }

   /**
    * Left and right panels are vertical, top and bottom horizontal; calling this again replaces
    * all four panels with new, hidden ones.
    */
   public void createActionButtonPanels() {
      leftActionPanel = initActionPanel(SwingConstants.VERTICAL, DEPTH_TRADING + ".left.action.panel");
      rightActionPanel = initActionPanel(SwingConstants.VERTICAL, DEPTH_TRADING + ".right.action.panel");
      topActionPanel = initActionPanel(SwingConstants.HORIZONTAL, DEPTH_TRADING + ".top.action.panel");
      bottomActionPanel = initActionPanel(SwingConstants.HORIZONTAL, DEPTH_TRADING + ".bottom.action.panel");
   }

   /**
    * Panels start hidden; loadActionPrefs later shows those whose show flag is set.
    */
   private ActionButtonListPanel initActionPanel(int orientation, String panelName) {
      ActionButtonListPanel actionPanel = new ActionButtonListPanel(orientation);
      actionPanel.setVisible(false);
      actionPanel.setButtonPanelName(panelName);
      // Lets a panel hold actions with the same name.
      actionPanel.setAllowDuplicateNames(true);
      actionPanel.setNeoActionSupport(actionsSupported);
      return actionPanel;
   }

   public SymbolData getSymbolData() {
      return symbolData;
   }

   /**
    * A null symbol is stored but leaves the panels untouched; a non-null one is passed to every
    * panel before the buttons are enabled.
    */
   public void setSymbolData(SymbolData symbolData) {
      this.symbolData = symbolData;

      if (symbolData != null) {
         setSwappableSymbol(symbolData);
         // Enabling is queued on the Swing event thread, so it runs after events already waiting
         // there.
         SwingUtilities.invokeLater(new Runnable() {
            public void run() {
               enableActionButtons(leftActionPanel);
               enableActionButtons(rightActionPanel);
               enableActionButtons(topActionPanel);
               enableActionButtons(bottomActionPanel);
            }
         });
      }
   }

   /**
    * Passing false does nothing; true releases each panel that exists.
    */
   public void cleanup(boolean stopThread) {
      if (stopThread) {
         if (leftActionPanel != null) {
            leftActionPanel.cleanup();
         }
         if (rightActionPanel != null) {
            rightActionPanel.cleanup();
         }
         if (topActionPanel != null) {
            topActionPanel.cleanup();
         }
         if (bottomActionPanel != null) {
            bottomActionPanel.cleanup();
         }
      }
   }

   /**
    * Both window callbacks unregister, so whichever fires first, closing or closed, ends event
    * handling for this manager.
    */
   public void windowClosed(WindowEvent e) {
      removeListeners();
   }

   public void windowClosing(WindowEvent e) {
      removeListeners();
   }

   /**
    * Registers a new inner listener built with this manager as its target under the
    * "ActionButtonListPanelChangedEvent" key.
    */
   public void setupListeners() {
      EventRegistry.addListener("ActionButtonListPanelChangedEvent", new ActionButtonListPanelListener(this));
   }

   private void removeListeners() {
      EventRegistry.removeListener("ActionButtonListPanelChangedEvent", this);
   }

   /**
    * Each of these broadcast setters skips a panel that is still null, so they can run before the
    * panels exist.
    */
   public void setSwappableChangeMode(boolean changeMode) {
      if (leftActionPanel != null) {
         leftActionPanel.setSwappableChangeMode(changeMode);
      }
      if (rightActionPanel != null) {
         rightActionPanel.setSwappableChangeMode(changeMode);
      }
      if (topActionPanel != null) {
         topActionPanel.setSwappableChangeMode(changeMode);
      }
      if (bottomActionPanel != null) {
         bottomActionPanel.setSwappableChangeMode(changeMode);
      }
   }

   public void setSwappableDestination(String destDisName) {
      if (leftActionPanel != null) {
         leftActionPanel.setSwappableDestination(destDisName);
      }
      if (rightActionPanel != null) {
         rightActionPanel.setSwappableDestination(destDisName);
      }
      if (topActionPanel != null) {
         topActionPanel.setSwappableDestination(destDisName);
      }
      if (bottomActionPanel != null) {
         bottomActionPanel.setSwappableDestination(destDisName);
      }
   }

   public void setSwappableAccount(String accountName) {
      if (leftActionPanel != null) {
         leftActionPanel.setSwappableAccount(accountName);
      }
      if (rightActionPanel != null) {
         rightActionPanel.setSwappableAccount(accountName);
      }
      if (topActionPanel != null) {
         topActionPanel.setSwappableAccount(accountName);
      }
      if (bottomActionPanel != null) {
         bottomActionPanel.setSwappableAccount(accountName);
      }
   }

   public void setSwappableSymbol(SymbolData symbolData) {
      if (leftActionPanel != null) {
         leftActionPanel.setSwappableSymbol(symbolData);
      }
      if (rightActionPanel != null) {
         rightActionPanel.setSwappableSymbol(symbolData);
      }
      if (topActionPanel != null) {
         topActionPanel.setSwappableSymbol(symbolData);
      }
      if (bottomActionPanel != null) {
         bottomActionPanel.setSwappableSymbol(symbolData);
      }
   }

   /**
    * Leaves swappable change mode on all panels first, then enables the buttons later on the event
    * thread.
    */
   public void enabledChangeButtons() {
      setSwappableChangeMode(false);
      SwingUtilities.invokeLater(new Runnable() {
         public void run() {
            enableActionButtons(leftActionPanel);
            enableActionButtons(rightActionPanel);
            enableActionButtons(topActionPanel);
            enableActionButtons(bottomActionPanel);
         }
      });
   }

   /**
    * Buttons are disabled at once and stay disabled unless the symbol has TSymInfo or is
    * synthetic; a null symbol leaves them disabled.
    */
   public void updateActionsForSymbol(SymbolData symbolData) {
      disableActionButtons(leftActionPanel);
      disableActionButtons(rightActionPanel);
      disableActionButtons(topActionPanel);
      disableActionButtons(bottomActionPanel);

      if (symbolData != null && (symbolData.getTSymInfo() != null || symbolData.isSyntheticSymbol())) {
         // Change mode is turned off before the deferred re-enable, as in enabledChangeButtons.
         setSwappableChangeMode(false);
         SwingUtilities.invokeLater(new Runnable() {
            public void run() {
               // enable action buttons
               enableActionButtons(leftActionPanel);
               enableActionButtons(rightActionPanel);
               enableActionButtons(topActionPanel);
               enableActionButtons(bottomActionPanel);
            }
         });
      }
   }

   //
   // private method to set the button enabled and disabled
   //
   private void enableActionButtons(ActionButtonListPanel buttonPanel) {
      // Null-tolerant so callers need no checks of their own.
      if (buttonPanel != null) buttonPanel.enableButtons();
   }

   private void disableActionButtons(ActionButtonListPanel buttonPanel) {
      if (buttonPanel != null) buttonPanel.disableButtons();
   }

   /**
    * Unlike the swappable setters, the lock methods do not check for null panels.
    */
   public void setLocked(Boolean locked) {
      leftActionPanel.setLocked(locked);
      rightActionPanel.setLocked(locked);
      topActionPanel.setLocked(locked);
      bottomActionPanel.setLocked(locked);
   }

   public void setLockedMethod(LockedLayerUI.SetLockInterfaceMethod setLocked) {
      leftActionPanel.setLockedMethod(setLocked);
      rightActionPanel.setLockedMethod(setLocked);
      topActionPanel.setLockedMethod(setLocked);
      bottomActionPanel.setLockedMethod(setLocked);
   }

   /**
    * True only when all four panels are locked; one unlocked panel makes the whole result false.
    */
   public boolean isLocked() {
      return (leftActionPanel.isLocked() && rightActionPanel.isLocked() && topActionPanel.isLocked() && bottomActionPanel.isLocked());
   }

   /**
    * The same listener is added to all four panels, so it may hear from each of them.
    */
   public void addPropertyChangeListenerToJLayer(PropertyChangeListener listener) {
      leftActionPanel.addPropertyChangeListenerToJLayer(listener);
      rightActionPanel.addPropertyChangeListenerToJLayer(listener);
      topActionPanel.addPropertyChangeListenerToJLayer(listener);
      bottomActionPanel.addPropertyChangeListenerToJLayer(listener);
   }

   /**
    * Inner class, so it reads the manager's current panel fields when an event arrives.
    */
   private class ActionButtonListPanelListener extends EREventListener {
      public ActionButtonListPanelListener(Object target) {
         super(target);
      }

      /**
       * Ignores any event that is not an ActionButtonListPanelChangedEvent; matching ones go to
       * the typed overload.
       */
      public void doEvent(EventObject e) {
         if (e instanceof ActionButtonListPanelChangedEvent) {
            doEvent((ActionButtonListPanelChangedEvent) e);
         }
      }

      /**
       * Events from one of this manager's own panels are matched but cause no action; events from
       * other panels match no branch.
       */
      public void doEvent(ActionButtonListPanelChangedEvent e) {
         if (e.getSource() instanceof ActionButtonListPanel) {
            ActionButtonListPanel source = (ActionButtonListPanel) e.getSource();
            if (source == leftActionPanel) {
               // do nothing for now ...
            } else if (source == rightActionPanel) {
               // do nothing for now ...
            } else if (source == topActionPanel) {
               // do nothing for now ...
            } else if (source == bottomActionPanel) {
               // do nothing for now ...
            }
         } else if (e.getSource() instanceof ActionSwappableSetupDialog) {
            // Only event type 3 from the swappable setup dialog leads to pruning; other types are
            // ignored.
            if (e.getEventType() == 3) {
               // Deferred to the event thread; only panels visible at that moment drop their
               // deleted toolbars, while hidden panels keep them.
               SwingUtilities.invokeLater(new Runnable() {
                  public void run() {
                     if (leftActionPanel.isVisible()) {
                        leftActionPanel.removeDeletedToolbarsFromPanel();
                     }
                     if (rightActionPanel.isVisible()) {
                        rightActionPanel.removeDeletedToolbarsFromPanel();
                     }
                     if (topActionPanel.isVisible()) {
                        topActionPanel.removeDeletedToolbarsFromPanel();
                     }
                     if (bottomActionPanel.isVisible()) {
                        bottomActionPanel.removeDeletedToolbarsFromPanel();
                     }
                  }
               });
            }
         }
      }
   }

}
