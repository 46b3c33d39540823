package com.rentazo.fa.view.action.defaultactions;

import com.google.common.base.Optional;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.attribute.IntegerAttribute;
import com.rentazo.fa.data.oe.ntarget.NTarget;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.plugin.AutoPluginList;
import com.rentazo.fa.data.plugin.AutoPluginTag;
import com.rentazo.fa.data.plugin.HandleTriggerAbility;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.data.plugin.PluginAbility;
import com.rentazo.fa.data.plugin.PluginAbilityCollection;
import com.rentazo.fa.data.plugin.PluginAttributes;
import com.rentazo.fa.data.plugin.action.NeoAction;
import com.rentazo.fa.data.plugin.action.OrderAction;
import com.rentazo.fa.data.plugin.action.defaultactions.MultiOrderAction;
import com.rentazo.fa.data.plugin.action.defaultactions.SingleLeggedOrderActionTM;
import com.rentazo.fa.data.properties.ActionProperties;
import com.rentazo.fa.data.tm.calculator.field.SideValueCalculator;
import com.rentazo.fa.data.trigger.FinishTriggeredEvent;
import com.rentazo.fa.event.trigger.TriggerReceivedEvent;
import com.rentazo.fa.view.ComboFrame;
import com.rentazo.fa.view.ComboView;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.NILFrame;
import com.rentazo.fa.view.NILInternalFrame;
import com.rentazo.fa.view.NILParentFrame;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.action.CBActionButton;
import com.rentazo.fa.view.mm.MMFrame;
import com.rentazo.fa.view.oe.OEMMParentFrame;
import com.rentazo.fa.view.tm.TradeManagerMainFrame;
import com.rentazo.util.StringOut;

import java.awt.Component;
import java.awt.Container;
import java.awt.KeyboardFocusManager;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 * Handles trigger events for order actions. Only a FinishTriggeredEvent leads to any work: the
 * action is cloned with its helper plugins, the parent frame, symbol data and cycled target are
 * written onto the clone's attributes, and then the clone may be confirmed.
 */
public class DefaultOrderHandleTriggerAbility implements HandleTriggerAbility {

   /**
    * Key under which the trigger and the action attributes hold the parent frame.
    * GroupOrderEditAbility reads the parent frame back under the same value, 65334.
    */
   protected static final Integer PARENT_FRAME_INTEGER = 65334;

   /**
    * Perform the ability of this <code>HandleTriggerAbility</code>. Simply send
    * a preparePluginsAndConfirm request to the plugin if it is a FinishTriggerEvent.
    *
    * @param plugin The plugin to perform the ability on.
    * @param triggerEvent  The TriggerReceivedEvent associated with the <code>NeoPlugin</code>
    */
   @Override
   public void performAbility(NeoPlugin plugin, TriggerReceivedEvent triggerEvent) {
      Object triggeredEvent = triggerEvent.getTrigger();
      if (triggeredEvent instanceof FinishTriggeredEvent) {
         // The plugin must be an OrderAction; any other plugin type throws ClassCastException
         // here.
         preparePluginsAndConfirm((OrderAction) plugin, triggerEvent);
      }
   }

   /**
    * Take the Action Plugin and determine it's parent, symbol data and cycled
    * target after which it will check for valid acceptable auto plugins and
    * add them to the Action Plugin helper plugins. After this operation, a confirm
    * Ability is issued for the plugin.
    *
    * @param plugin The plugin to be cloned with auto plugins and confirmed,
    * @param triggerEvent The TriggerReceivedEvent associated with the Action Plugin
    */
   private void preparePluginsAndConfirm(OrderAction plugin, TriggerReceivedEvent triggerEvent) {
      StringOut.println("preparePluginsAndConfirm -- begin");
      FinishTriggeredEvent finishTrigger = (FinishTriggeredEvent) triggerEvent.getTrigger();

      // this is necessary to get the symbol data!
      ILFrame parent = null;
      Object tempObj = finishTrigger.get(PARENT_FRAME_INTEGER);

      // If parent is already an ILFrame, use it directly
      if (tempObj instanceof ILFrame) {
         parent = (ILFrame) tempObj;
      }
      // If parent is a NILFrame, simply retrieve it's ILFrame
      else if (tempObj instanceof NILFrame) {
         NILFrame nilFrame = (NILFrame) tempObj;
         parent = nilFrame.getIlFrame();
      }
      // If its a JFrame or JDialog, take the current focused cycle
      // root and determine if it is either a NILInternalFrame or a
      // NILParentFrame. If it isnt, simply use ViewUtil.getILFrame()
      // to find its ILFrame parent
      else if (tempObj instanceof JFrame || tempObj instanceof JDialog) {
         // For a plain JFrame or JDialog the stored object is not used. The parent comes from the
         // current focus cycle root, so the result depends on which window holds focus when the
         // trigger finishes.
         KeyboardFocusManager focusManager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
         if (focusManager != null) {
            Container focusedContainer = focusManager.getCurrentFocusCycleRoot();
            if (focusedContainer instanceof NILInternalFrame) {
               parent = ((NILInternalFrame) focusedContainer).getIlFrame();
            }
            else if (focusedContainer instanceof NILParentFrame) {
               parent = ((NILParentFrame) focusedContainer).getIlFrame();
            }
            else {
               parent = ViewUtil.getILFrame(focusedContainer);
            }
         }
      }
      // Unsupported parent frame, throw back a StringOut message
      else {
         StringOut.println("Unsupported parent class for action: " + (tempObj == null ? "null" : tempObj.getClass().getSimpleName()));
         StringOut.println("Unable to determine parent");
      }

      // Every branch above that cannot resolve a frame leaves parent null, so the method stops
      // here before any attribute is written or any confirm is issued.
      if (parent == null) {
         throw new NullPointerException("missing parent");
      }
      // Only ComboFrame and MainFrame parents go on. For any other ILFrame only the begin and end
      // lines are logged and nothing is confirmed.
      if (parent instanceof ComboFrame || parent instanceof MainFrame) {
         NTarget cycledTarget = null;
         SymbolData symbolData = null;
         if (parent instanceof ComboFrame) {
            ComboView comboView = ((ComboFrame) parent).getComboView();
            Object source = finishTrigger.getSource();
            // When the trigger source is not a Component, the stored parent frame object is used
            // to find the enclosing view instead.
            if (!(source instanceof Component)) {
               source = finishTrigger.get(PARENT_FRAME_INTEGER);
            }
            View view = comboView.getEnclosingView(source);
            if (view != null) {
               // The symbol is committed before it is read, so getSymbolData reflects the
               // committed state.
               view.commitSymbol();
               symbolData = view.getSymbolData();
            }
         }
         else if (parent instanceof TradeManagerMainFrame) {
            Object source = finishTrigger.get(65466);
            if (source instanceof CBActionButton) {
               CBActionButton cbActionButton = (CBActionButton) source;
               symbolData = cbActionButton.getSelectedSymbolData();
            }
         }
         else if (parent instanceof MainFrame) {
            MainFrame mainFrame = (MainFrame) parent;
            mainFrame.commitSymbol();
            symbolData = mainFrame.getSymbolData();
         }

         // The trigger's target can be overwritten below by the symbol text field's cycled target,
         // and only when that field exists. For a frame that is both MMFrame and OEMMParentFrame,
         // the OEMMParentFrame check runs last and wins.
         cycledTarget = (NTarget) finishTrigger.get(65530);

         // Add-in support to reference any cycled targets setup in the
         // MarketMonitor, if applicable.
         if (parent instanceof MMFrame) {
            if (((MMFrame) parent).getMMParentView().getMmView().getSymbolTextField() != null)
               cycledTarget = ((MMFrame) parent).getMMParentView().getMmView().getSymbolTextField().getCycledTarget();
         }

         // Add-in support to reference any cycled targets setup in the
         // MarketMonitor for orders in the OrderEntry.
         if (parent instanceof OEMMParentFrame) {
            if (((OEMMParentFrame) parent).getMMParentView().getMmView().getSymbolTextField() != null)
               cycledTarget = ((OEMMParentFrame) parent).getMMParentView().getMmView().getSymbolTextField().getCycledTarget();
         }

         // Attempt to retrieve the 65342 HelperPlugins
         HashMap<Class<?>, NeoPlugin> moreHelperPlugins = (HashMap<Class<?>, NeoPlugin>) finishTrigger.get(65342);
         // Auto plugins are merged only when the action declares acceptable classes. Otherwise the
         // trigger's helper map is passed on unchanged, which may be null.
         List<Class<?>> acceptablePluginClasses = plugin.getAcceptableAutoPluginClasses();
         if (acceptablePluginClasses.size() > 0) {
            HashMap<Class<?>, NeoPlugin> clonedHelperPlugins = null;
            if (moreHelperPlugins != null) {
               // HashMap.clone is shallow. Adding auto plugins therefore leaves the map stored in
               // the trigger unchanged, while the plugin objects themselves are shared.
               clonedHelperPlugins = (HashMap<Class<?>, NeoPlugin>) moreHelperPlugins.clone();
            }
            else {
               // New container required
               clonedHelperPlugins = new HashMap<Class<?>, NeoPlugin>();
            }

            List<NeoPlugin> allAutoPlugins = AutoPluginList.getAutoPluginsList();
            for (Iterator<NeoPlugin> iterator = allAutoPlugins.iterator(); iterator.hasNext();) {
               NeoPlugin autoPlugin = iterator.next();
               boolean isAcceptable = false;
               for (Iterator<Class<?>> iterator2 = acceptablePluginClasses.iterator(); iterator2.hasNext();) {
                  Class<?> acceptableAutoPluginClass = iterator2.next();

                  // A plugin of an acceptable class or a subclass qualifies, but an AutoPluginTag
                  // must also be enabled. The first qualifying class ends the inner loop.
                  if (acceptableAutoPluginClass.isAssignableFrom(autoPlugin.getClass())) {
                     // Lastly check for AutoPluginTag good, then check for isEnabled
                     if (autoPlugin instanceof AutoPluginTag) {
                        AutoPluginTag aPlugin = (AutoPluginTag) autoPlugin;
                        if (aPlugin.isEnabled()) {
                           isAcceptable = true;
                        }
                     }
                     else {
                        isAcceptable = true;
                     }
                     if (isAcceptable) {
                        break;
                     }
                  }
               }
               // if still acceptable then add the plugin
               if (isAcceptable) {
                  // Entries are keyed by concrete class, so an auto plugin replaces a trigger
                  // helper of the same class. Of two auto plugins with one class, the later one in
                  // the list wins.
                  clonedHelperPlugins.put(autoPlugin.getClass(), autoPlugin);
               }
            }
            moreHelperPlugins = clonedHelperPlugins;
         }
         // clone the action merging the helper plugins and the auto plugins

         NeoPlugin clonedActionWithHelpers = plugin.cloneAndMergeHelpers(moreHelperPlugins);
         if (clonedActionWithHelpers instanceof MultiOrderAction) {
            ((MultiOrderAction) clonedActionWithHelpers).cloneHelperPluginsIntoSubActions();
         }
         OrderAttributes attributes = (OrderAttributes) clonedActionWithHelpers.getAttributes();

         attributes.put(new Integer(PARENT_FRAME_INTEGER), parent);

         // This is read before the put below, so attSymData holds only what the action already
         // carried. An existing value under 65335 is never replaced by the view's symbol data.
         SymbolData attSymData = (SymbolData) attributes.get(65335);

         if (symbolData != null && attSymData == null) {
            attributes.put(new Integer(65335), symbolData);
         }

         if (cycledTarget != null) {
            // Only a temporary target whose symbol data or TSymInfo is missing gets filled in. The
            // action's own symbol data is preferred over the view's, and each is used only if its
            // basic request is complete and its TSymInfo is present.
            if (cycledTarget.isTmpSymbolData()) {
               SymbolData tmpSD = cycledTarget.getSymbolData();
               if (tmpSD == null || tmpSD.getTSymInfo() == null) {
                  if (attSymData != null && attSymData.isRequestCompleteBasic() && attSymData.getTSymInfo() != null) {
                     StringOut.println("NTarget - (Action) setting target symbol data with OEMessageInfo.oOE_SYMBOL_DATA: " + attSymData.getTSymInfo().getRentazoTSymInfo());
                     cycledTarget.setSymbolData(attSymData);
                  }
                  else if (symbolData != null && symbolData.isRequestCompleteBasic() && symbolData.getTSymInfo() != null) {
                     StringOut.println("NTarget - (Action) setting target symbol data from View or Action button value: "
                           + symbolData.getTSymInfo().getRentazoTSymInfo());
                     cycledTarget.setSymbolData(symbolData);
                  }
               }
            }
            attributes.put(new Integer(65530), cycledTarget);

            // The force flag is copied to the action and to every leg of a multi action. A missing
            // flag leaves both untouched.
            Boolean forceCycledTarget = (Boolean) finishTrigger.get(65097);
            if (forceCycledTarget != null && forceCycledTarget.booleanValue()) {
               // set the actions attribute too
               attributes.put(new Integer(65097), Boolean.TRUE);
               // set the sub-actions in case it's a multi action
               if (clonedActionWithHelpers instanceof MultiOrderAction) {
                  List<NeoAction> actions = ((MultiOrderAction) clonedActionWithHelpers).getActions();
                  for (NeoAction actionLeg : actions) {
                     actionLeg.getAttributes().put(65097, Boolean.TRUE);
                  }
               }
            }
         }

         Object eventSource = finishTrigger.getSource();
         if (eventSource instanceof ActionProperties) {
            ActionProperties aProps = (ActionProperties) eventSource;
            plugin.sendHotKeySystemMessage(symbolData, aProps);
         }

         // With a TradeManager parent, the continuous-hit keys are copied verbatim, nulls
         // included. Otherwise a TradeManagerConfirmAbility is swapped for
         // MultiOrderConfirmAbility by class name. If instantiation fails, the stack trace is
         // printed and the collection is set back as it stands.
         if (clonedActionWithHelpers instanceof SingleLeggedOrderActionTM) {
            PluginAbility confirmAbility = clonedActionWithHelpers.getAbilityCollection().getConfirmAbility();
            // If the parent window is the TradeManager, set some properties
            // needed for continuous hit
            if (parent instanceof TradeManagerMainFrame) {
               Object temp = finishTrigger.get(65466);
               attributes.put(65466, temp);

               temp = finishTrigger.get(65467);
               attributes.put(65467, temp);

               temp = finishTrigger.get(65468);
               attributes.put(65468, temp);

               temp = finishTrigger.get(65469);
               attributes.put(65469, temp);

               temp = finishTrigger.get(65083);
               attributes.put(65083, temp);

               temp = finishTrigger.get(61762);
               attributes.put(61762, temp);

               temp = finishTrigger.get(61763);
               attributes.put(61763, temp);

               temp = finishTrigger.get(61764);
               attributes.put(61764, temp);

            }
            else if (confirmAbility instanceof TradeManagerConfirmAbility) {
               PluginAbilityCollection abilities = clonedActionWithHelpers.getAbilityCollection();

               try {
                  abilities.setConfirmAbility("com.rentazo.fa.view.action.defaultactions.MultiOrderConfirmAbility");
               }
               catch (InstantiationException ie) {
                  ie.printStackTrace();
               }
               catch (IllegalAccessException iae) {
                  iae.printStackTrace();
               }
               clonedActionWithHelpers.setAbilityCollection(abilities);
            }
         }
         // If plugin is any other order action, pass on the FIX account tag (60) if present.
         else if (clonedActionWithHelpers instanceof OrderAction) {
            Object accountField = finishTrigger.get(60);
            if (accountField != null) {
               attributes.put(60, accountField);
            }
         }
         // finally confirm it if there is a symbol
         if ((symbolData != null || attSymData != null) || parent instanceof TradeManagerMainFrame) {
            // Confirm all actions unless matching order types cannot be matched.
            boolean isConfirm = true;
            // From a CBActionButton, the action's attribute 26 must be on the same side as the
            // button's selection. A missing attribute, or one that is not an IntegerAttribute,
            // does not block the confirm.
            if (triggerEvent.getSource() instanceof CBActionButton) {
               int selectedSide = ((CBActionButton) triggerEvent.getSource()).getSelectedSide();
               Optional<Integer> actionTypeOptional = getAttributeInteger(clonedActionWithHelpers, 26);
               if (!actionTypeOptional.isPresent()) {
                  isConfirm = true;
               }
               else if (!isMatchingSide(selectedSide, actionTypeOptional.get())) {
                  isConfirm = false;
               }
            }

            if (isConfirm) {
               clonedActionWithHelpers.confirm();
            }
         }
      }
      StringOut.println("preparePluginsAndConfirm -- end");
   }

   /**
    * Return true if both parameters are either buy side or sell side, otherwise return false.
    *
    * @param sideType1 A side type value.
    * @param sideType2 A side type value.
    * @return true if both parameters are either buy side or sell side, otherwise return false.
    */
   private boolean isMatchingSide(int sideType1, int sideType2) {
      // A value that is neither buy side nor sell side never matches, even when both values are
      // equal.
      if (SideValueCalculator.isBuySide(sideType1) && SideValueCalculator.isBuySide(sideType2)) {
         return true;
      }
      else if (SideValueCalculator.isSellSide(sideType1) && SideValueCalculator.isSellSide(sideType2)) {
         return true;
      }
      else {
         return false;
      }
   }

   /**
    * Perform the 'primary' ability of this <code>HandleTriggerAbility</code>
    *
    * @param plugin The NeoPlugin the primary ability to be performed on
    * @return Always true
    */
   @Override
   public boolean performAbility(NeoPlugin plugin) {
      return true;
   }

   @Override
   public Object clone() {
      Object returnObject = null;
      try {
         returnObject = super.clone();
      }
      catch (CloneNotSupportedException e) {
      }
      return returnObject;
   }

   /**
    * Cleanup any memory
    */
   @Override
   public void cleanup() {
   }

   /**
    * Look up the attribute with the given id in the plugin's PluginAttributes
    * collection and return its integer value if it is an IntegerAttribute.
    *
    * @param neoPlugin The NeoPlugin whose attributes are searched
    * @param fieldId   The id of the attribute
    * @return The attribute's integer value, or absent if there is none
    */
   private static Optional<Integer> getAttributeInteger(NeoPlugin neoPlugin, int fieldId) {
      // Returns absent for a null plugin, for null attributes, or for an attribute that is not an
      // IntegerAttribute.
      if (neoPlugin == null) {
         return Optional.absent();
      }

      PluginAttributes pluginAttributes = neoPlugin.getAttributes();
      if (pluginAttributes == null) {
         return Optional.absent();
      }

      Object obj = pluginAttributes.get(fieldId);
      if (obj instanceof IntegerAttribute) {
         int value = ((IntegerAttribute) obj).getInteger();
         return Optional.of(value);
      }
      return Optional.absent();
   }
}
