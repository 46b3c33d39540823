/*
 * Runs an alert's configured action once data for the alert's symbol arrives. The static
 * fireAction checks that the alert has an action and a non-empty symbol. It then creates a handler
 * whose constructor registers a symbol-changed listener with the master user's portfolio. On an
 * event of type 1 the listener runs the private fireAction with the received SymbolData and then
 * unregisters itself. That method resolves the plugin by ID, clones it, copies the size, price
 * type and offset onto the clone, and hands it a trigger event; if no plugin is found it posts an
 * AlertMessageEvent instead.
 */
package com.rentazo.fa.view.alert;

import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.alert.Alert;
import com.rentazo.fa.data.alert.AlertActionSettings;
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
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.event.alert.AlertMessageEvent;
import com.rentazo.fa.event.trigger.TriggerReceivedEvent;
import com.rentazo.fa.view.WindowManager;
import com.rentazo.util.StringOut;

import java.util.Collection;

public class AlertActionHandler {

  public AlertActionHandler(final Alert alert, final String symbol) {
    // The handler itself holds no state, so the listener registered here is what carries the alert
    // forward.
    UserData.getMasterUser().getPortfolio().addSymbolChangedListener(new SymbologyInfo(symbol), (Collection)null,
            new AlertActionSymbolChangedListener(alert));
  }

  /**
   * Starts the alert's action once the symbol data is available.
   *
   * @param alert the alert
   */
  public static void fireAction(final Alert alert, final String symbol) {
    if (alert.getAction() != null) {
      if (symbol != null && !symbol.isEmpty()) {
        // The new handler is not stored anywhere; its work continues only through the listener it
        // registers.
        new AlertActionHandler(alert, symbol);
      }
      else {
        StringOut.println("ALERT ACTION: Can't process action, there is no symbol from the alert fire");
      }
    }
  }

  class AlertActionSymbolChangedListener implements NSymbolChangedListener {
    private Alert alert;

    public AlertActionSymbolChangedListener(Alert alert) {
      this.alert = alert;
    }

    @Override
    public void symbolChanged(final SymbologyInfo symbologyInfo, final NSymbolChangedEvent event) {
      // Only type 1 events act, which matches the mask returned by getChangeTypeMask. The listener
      // removes itself after the first such event, so each registration fires the action once.
      if (event.getType() == 1) {
        final SymbolData symbolData = event.getSymbolData();
        // This resolves to the enclosing handler's private fireAction that takes SymbolData, not
        // to the static overload that takes a String.
        fireAction(alert, symbolData);
        UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(symbolData, this);
      }
    }

    @Override
    public int getChangeTypeMask() {
      return 1;
    }
  }

  private void fireAction(final Alert alert, final SymbolData symbolData) {
    // The action is skipped entirely unless feature 18 is enabled for the master user.
    boolean doAction = UserData.getMasterUser().isFeatureEnabled(18);
    if (doAction) {
      if (alert != null) {
        AlertActionSettings alertActionSettings = alert.getAction();
        if (alertActionSettings != null) {
          // find the action plugin to execute
          NeoPluginNamedList pluginList = NeoPluginNamedListCollection.getCompleteActionsList(UserData.getMasterUser());
          // The stored plugin ID is resolved against the actions list at fire time, so an action
          // removed since it was configured reaches the else branch below.
          NeoPluginDescription description = pluginList.findPluginFromID(alertActionSettings.getPluginID());
          if (description != null) {
            NeoPlugin parentPlugin = description.getPlugin(NeoAction.class);
            // The overrides below are applied to the object returned by clone, not to the plugin
            // held in the list.
            NeoPlugin plugin = parentPlugin.clone();

            // get the data from the alert action settings
            int priceType = alertActionSettings.getPriceType();
            double priceOffset = alertActionSettings.getOffset();
            int size = alertActionSettings.getSize();
            boolean doSize = alertActionSettings.isDoSize();
            boolean doPrice = alertActionSettings.isDoPrice();

            PluginAttributes actionAttributes = plugin.getAttributes();

            // if the action uses order attributes set them
            if (actionAttributes instanceof OrderAttributes) {
              AlertParentFrame alertParentFrame = WindowManager.getInstance().getAlertParentFrame();
              FinishTriggeredEvent event = new FinishTriggeredEvent();
              event.put(65334, alertParentFrame);
              // place the attributes on the action
              OrderAttributes orderAttributes = (OrderAttributes)actionAttributes;
              // put the symbol on the attributes in case the action template did not contain them
              orderAttributes.put(65335, symbolData);
              // Removing the key first means that when no alert parent frame exists, no earlier
              // value stays under that key.
              orderAttributes.remove(65334);
              // Add the frame so that we know where to position the confirmation window
              if (alertParentFrame != null) {
                orderAttributes.put(65334, alertParentFrame);
              }

              // if the action is a basic buy or sell action we can place the data as order attributes
              if (plugin instanceof BrokerAction) {
                // For a BrokerAction each value is written only if its flag was set in the
                // settings; the price offset and the price type are written together under
                // doPrice.
                if (doSize) {
                  orderAttributes.put(22, new IntegerAttribute(22, size));
                }
                if (doPrice) {
                  orderAttributes.put(61, new DoubleAttribute(61, priceOffset));
                  orderAttributes.put(65328, new IntegerAttribute(65328, priceType));
                }
              }
              else if (plugin instanceof MultiOrderAction) {
                // if the action is a Multi order action then place the data using the action override methods
                MultiOrderAction action = (MultiOrderAction)plugin;
                // A value is applied only when the action allows that override and the saved
                // settings also enabled it.
                if (action.overrideSize() && doSize) {
                  action.setOverrideSize(size);
                }

                if (action.overridePrice() && doPrice) {
                  action.setOverridePriceOffset(priceOffset);
                  action.setOverridePriceType(priceType);
                }
                // make sure to set this flag to run automatically.
                ((MultiOrderAction)plugin).setActionFlag(1);
              }

              // The trigger is delivered only when the plugin reports a handle-trigger ability;
              // the event carries the alert and the FinishTriggeredEvent holding the parent frame.
              if (plugin.getAbilityCollection().getHandleTriggerAbility() != null) {
                TriggerReceivedEvent triggerReceivedEvent = new TriggerReceivedEvent(alert, event);
                ((OrderAction)plugin).handleTrigger(triggerReceivedEvent);
              }
            }
          }
          else {
            // The short text goes into the posted event, while the logged text also names the
            // missing plugin ID.
            String message1 = "The configured Alert Action no longer exists.";
            String message2 = "The configured Alert Action (" + alertActionSettings.getPluginID() + ") no longer exists.";
            StringOut.println("Alert: " + message2);
            // post the message on the event registry
            EventRegistry.postEvent("AlertMessageEvent", new AlertMessageEvent(alert, message1, alert.getId()));
          }
        }
      }
    }
  }
}
