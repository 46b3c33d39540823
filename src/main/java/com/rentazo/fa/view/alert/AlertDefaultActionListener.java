/*
 * Processes a fired alert. It shows a popup when the alert window is open with popups on, then
 * feeds a shared one-second cycle timer. When feature 18 is enabled and the action settings name a
 * plugin, it clones that action plugin, loads its order attributes from the settings and triggers
 * it. Every path posts exactly one AlertMessageEvent: the original event, or a replacement message
 * when the configured plugin cannot be found. Nothing is read or kept between calls except the
 * static CycleTimer.
 */
package com.rentazo.fa.view.alert;

import com.rentazo.event.EventRegistry;
import com.rentazo.event.InvokeLater;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.alert.AlertActionListener;
import com.rentazo.fa.data.alert.AlertActionSettings;
import com.rentazo.fa.data.alert.AlertCustomDataItem;
import com.rentazo.fa.data.alert.AlertDataModel;
import com.rentazo.fa.data.attribute.DoubleAttribute;
import com.rentazo.fa.data.attribute.IntegerAttribute;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.data.plugin.NeoPluginDescription;
import com.rentazo.fa.data.plugin.NeoPluginNamedList;
import com.rentazo.fa.data.plugin.NeoPluginNamedListCollection;
import com.rentazo.fa.data.plugin.PluginAttributes;
import com.rentazo.fa.data.plugin.action.NeoAction;
import com.rentazo.fa.data.plugin.action.OrderAction;
import com.rentazo.fa.data.plugin.action.defaultactions.BrokerAction;
import com.rentazo.fa.data.plugin.action.defaultactions.MultiOrderAction;
import com.rentazo.fa.data.trigger.FinishTriggeredEvent;
import com.rentazo.fa.event.CycleEventManager;
import com.rentazo.fa.event.alert.AlertMessageEvent;
import com.rentazo.fa.event.trigger.TriggerReceivedEvent;
import com.rentazo.fa.view.WindowManager;
import com.rentazo.fa.view.alert.popup.FadeAlertPopupDialog;
import com.rentazo.util.StringOut;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class AlertDefaultActionListener implements AlertActionListener {
  /**
   * The parameters are final so that the anonymous InvokeLater class can capture them; all of the
   * work happens in fireAlactionNow's body through that run.
   */
  public void fireAlertAction(final com.rentazo.fa.data.alert.AlertCustomDataItem alert, final com.rentazo.fa.data.alert.AlertDataModel data, final AlertMessageEvent alertEvent) {

    new InvokeLater() {
      public void run() {
        fireAlertActionNow(alert, data, alertEvent);
      }
    }.invoke();

  }

  /**
   * alertFrame is null when no alert window exists. Popups are then skipped, and no frame is put
   * into the order attributes.
   */
  private void fireAlertActionNow(com.rentazo.fa.data.alert.AlertCustomDataItem alert, com.rentazo.fa.data.alert.AlertDataModel data, AlertMessageEvent alertEvent) {
    AlertParentFrame alertFrame = WindowManager.getInstance().getAlertParentFrame();
    if (alertFrame != null && alertFrame.getAlertMainView().isDoPopups()) {
      FadeAlertPopupDialog.handleAlertPopup(alertEvent);
    }

    CycleTimer cycleTimer = CycleTimer.getSingleton();
    if (cycleTimer != null) {
      cycleTimer.checkCycle(alert, data);
    }

    // An action runs only when the master user has feature 18 and the settings hold a non-empty
    // plugin ID. Otherwise the final else branch just posts the incoming event.
    boolean doAction = UserData.getMasterUser().isFeatureEnabled(18);
    if (doAction && data.getAlertActionSettings() != null && data.getAlertActionSettings().getPluginID().length() > 0) {
      //handle Alert Action
      AlertActionSettings alertActionSettings = data.getAlertActionSettings();
      NeoPluginNamedList pluginList = NeoPluginNamedListCollection.getCompleteActionsList(UserData.getMasterUser());
      // The ID is searched across the complete actions list. A null result means the configured
      // plugin is gone, which leads to the reset branch.
      NeoPluginDescription description = pluginList.findPluginFromID(alertActionSettings.getPluginID());

      if (description != null) {
        // The alert event is posted before the action is built and triggered, so listeners see it
        // even if the steps below fail.
        EventRegistry.postEvent(AlertMessageEvent.class.getSimpleName(), alertEvent);

        NeoPlugin parentPlugin = description.getPlugin(NeoAction.class);
        // All attribute and override edits below are made on this clone returned by clone(), not
        // on parentPlugin itself.
        NeoPlugin plugin = parentPlugin.clone();

        int priceType = alertActionSettings.getPriceType();
        double priceOffset = alertActionSettings.getOffset();
        int size = alertActionSettings.getSize();
        boolean doSize = alertActionSettings.isDoSize();
        boolean doPrice = alertActionSettings.isDoPrice();
        PluginAttributes actionAttributes = plugin.getAttributes();
        // Only plugins whose attributes are OrderAttributes get the symbol, size and price values
        // and a trigger. Other plugins get nothing beyond the event already posted.
        if (actionAttributes instanceof OrderAttributes) {
          FinishTriggeredEvent _event;

          _event = new FinishTriggeredEvent();
          // The trigger event carries the alert frame under key 65334, even when alertFrame is
          // null.
          _event.put(65334, alertFrame);


          OrderAttributes orderAttributes = ((OrderAttributes) actionAttributes);

          orderAttributes.put(Integer.valueOf(65335), data.getSymbolData());
          // The 65334 entry is removed first, so the key is absent, rather than holding an earlier
          // value, when no alert window is open.
          orderAttributes.remove(Integer.valueOf(65334));

          if (alertFrame != null) {
            orderAttributes.put(Integer.valueOf(65334), alertFrame);
          }

          // A BrokerAction takes size under key 22, price offset under 61 and price type under
          // 65328, each only when its do-flag is set. For example, doSize true with size 100
          // stores IntegerAttribute(22, 100) and leaves the price keys untouched.
          if (plugin instanceof BrokerAction) {
            if (doSize) {
              orderAttributes.put(Integer.valueOf(22), new IntegerAttribute(22, size));
            }

            if (doPrice) {
              orderAttributes.put(Integer.valueOf(61), new DoubleAttribute(61, priceOffset));
              orderAttributes.put(Integer.valueOf(65328), new IntegerAttribute(65328, priceType));
            }
          } else if (plugin instanceof MultiOrderAction) {

            MultiOrderAction multiOrderAction = ((MultiOrderAction) plugin);

            // For a MultiOrderAction, an override applies only when the plugin allows it and the
            // settings ask for it. The action flag is set to 1 in every case.
            if (multiOrderAction.overrideSize() && doSize) {
              multiOrderAction.setOverrideSize(size);
            }

            if (multiOrderAction.overridePrice() && doPrice) {
              multiOrderAction.setOverridePriceOffset(priceOffset);
              multiOrderAction.setOverridePriceType(priceType);
            }
            ((MultiOrderAction) plugin).setActionFlag(1);

          }

          // The trigger runs only when the plugin has a handle-trigger ability. The cast assumes
          // such plugins are OrderActions.
          if (plugin.getAbilityCollection().getHandleTriggerAbility() != null) {
            TriggerReceivedEvent triggerReceivedEvent = new TriggerReceivedEvent(this, _event);
            ((OrderAction) plugin).handleTrigger(triggerReceivedEvent);

          }
        }
      } else {
        // The user sees a generic message, while the log line also carries the missing plugin ID.
        String msg = "The configured Alert Action no longer exists.";
        String logMsg = "The configured Alert Action (" + alertActionSettings.getPluginID() + ") no longer exists.";
        // The reset settings are written back to the data model through setAction before the
        // replacement message is posted.
        alertActionSettings.reset();
        data.setAction(alertActionSettings);
        StringOut.println("Alert: " + logMsg);
        EventRegistry.postEvent(AlertMessageEvent.class.getSimpleName(), new AlertMessageEvent(alert, msg, null));
      }
    } else {

      EventRegistry.postEvent(AlertMessageEvent.class.getSimpleName(), alertEvent);

    }
  }

  /**
   * Limits linked-symbol cycling to one call per burst of alerts. Each checkCycle restarts a
   * single-shot 1000 ms timer, but it cycles only when the timer was not already running. The
   * quiet gap is therefore measured from the latest alert. For alerts at 0 s, 0.4 s and 0.9 s, one
   * cycle happens at 0 s, the timer lapses at 1.9 s, and an alert at 2.5 s cycles again.
   */
  private static class CycleTimer implements ActionListener {

    private final int QUIET_TIME_BEFORE_NEXT_CYCLE = 1000;
    private javax.swing.Timer alertTimer = new javax.swing.Timer(QUIET_TIME_BEFORE_NEXT_CYCLE, this);
    private static CycleTimer cycleTimer = new CycleTimer();

    private CycleTimer() {
      alertTimer.setCoalesce(true);
      alertTimer.setRepeats(false);
    }

    public static CycleTimer getSingleton() {
      return cycleTimer;
    }

    public void checkCycle(AlertCustomDataItem alert, AlertDataModel alertModel) {
      if (alert == null || alertModel == null) {
        return;
      }

      int linked = 0;
      if (alert.getAlertScheme() != null) {
        linked = alert.getAlertScheme().getLinkedValue();
      }

      // A linked value of 0, or a missing scheme, means the alert is not linked, so the timer is
      // left alone.
      if (linked == 0) {
        return;
      }

      boolean startTimer = !alertTimer.isRunning();
      alertTimer.stop();
      alertTimer.start();
      if (startTimer) {
        CycleEventManager.cycle(alert, alertModel.getSymbolData().getSubscribedSymbolString(), linked);
      }

    }

    /**
     * Expiry itself does no work; only isRunning matters to checkCycle.
     */
    public void actionPerformed(ActionEvent e) {
    }
  }

}
