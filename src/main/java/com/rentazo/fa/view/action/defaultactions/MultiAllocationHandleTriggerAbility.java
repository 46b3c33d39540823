/*
 * Reacts to a finish trigger by building allocation actions for the selected trades of the
 * plugin's source account, then confirming them together under one parent action. The
 * trigger-handling performAbility moves to the Swing event thread and resolves the parent frame
 * from the trigger. It then asks ABCView to refresh allocation accounts for the plugin's
 * from-account and passes preparePluginsAndConfirm as the callback. That method adds enabled auto
 * plugins to the helper map and clones the plugin into an emptied parent action. It then adds one
 * child clone per eligible trade: over-limit trades are warned about and skipped, and a repeated
 * symbol under leveling aborts the run. The parent frame, confirmation and leveling values travel
 * by integer key on the trigger and on the clones' attributes, and
 * MultiAllocationInitializeAbility reads the parent frame back by the same key.
 */
package com.rentazo.fa.view.action.defaultactions;

import com.rentazo.allocationBunching.ABCMainFrame;
import com.rentazo.allocationBunching.MultiAllocationAction;
import com.rentazo.allocationBunching.data.commission.ABCommissionMap;
import com.rentazo.allocationBunching.resources.AllocationBunchingBundle;
import com.rentazo.allocationBunching.view.ABCView;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEMessageAccountGroup;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.plugin.AutoPluginList;
import com.rentazo.fa.data.plugin.AutoPluginTag;
import com.rentazo.fa.data.plugin.HandleTriggerAbility;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.data.plugin.action.OrderAction;
import com.rentazo.fa.data.plugin.action.defaultactions.MultiOrderAction;
import com.rentazo.fa.data.trigger.FinishTriggeredEvent;
import com.rentazo.fa.event.trigger.TriggerReceivedEvent;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.NILFrame;
import com.rentazo.fa.view.NILInternalFrame;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.StringOut;

import java.awt.Container;
import java.awt.KeyboardFocusManager;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

public class MultiAllocationHandleTriggerAbility implements HandleTriggerAbility {

    //FIXME put these in allocation util
    protected static final Integer LEVELING_ENABLED = new Integer(65059);
    /**
     * These keys are shared with MultiAllocationInitializeAbility, which looks up the parent frame
     * by PARENT_FRAME_INTEGER, so changing a value breaks that lookup.
     */
    protected static final Integer REQUIRE_CONFIRM_INTEGER = new Integer(65462);
    protected static final Integer PARENT_FRAME_INTEGER = new Integer(65334);
    //todo this need to be exported.
    private static ResourceHandler resourceHandler = ResourceManager.getResourceHandler(AllocationBunchingBundle.class, IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
    /**
     * A MessageFormat pattern, filled with the order id as the first argument and the order limit
     * as the second.
     */
    private static final String TOO_MANY_ORDERS = resourceHandler.getResourceString("Warning_TooManyOrders");


    @Override
    public void performAbility(final NeoPlugin plugin, TriggerReceivedEvent triggerEvent) {
        // Only FinishTriggeredEvent triggers are handled; any other trigger is ignored.
        final Object triggeredEvent = triggerEvent.getTrigger();
        if (triggeredEvent instanceof FinishTriggeredEvent) {
            // The work goes to the Swing event thread because it reads the view selection and
            // shows dialogs.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    ILFrame parent = getParentFrame((FinishTriggeredEvent)triggeredEvent);
                    // A missing frame fails fast on the event thread, while a frame that is not an
                    // ABCMainFrame is silently skipped.
                    if (parent == null) {
                        throw new NullPointerException("missing parent");
                    }
                    if (parent instanceof ABCMainFrame) {
                        final ABCMainFrame abcParent = (ABCMainFrame)parent;
                        StringOut.println("preparePluginsAndConfirm -- begin");
                        // -1 is passed to the refresh when the plugin carries no from-account.
                        int accountNum = -1;
                        if (plugin instanceof MultiAllocationAction) {
                            accountNum = ((MultiAllocationAction)plugin).getFromAccount();
                        }

                        // Preparation is passed as a callback to the account refresh rather than
                        // run here, so ABCView decides when it runs.
                        ABCView.beginRefreshAllocationAccounts(accountNum, new Runnable() {
                           @Override
                           public void run() {
                              preparePluginsAndConfirm(abcParent, (OrderAction)plugin, (FinishTriggeredEvent)triggeredEvent);
                              StringOut.println("preparePluginsAndConfirm -- end");
                           }
                        });
                    }
                }
            });
        }
    }

    public void preparePluginsAndConfirm(ABCMainFrame parent, OrderAction plugin, FinishTriggeredEvent finishTrigger) {

       // Both values may be null; they are copied as they are onto the cloned actions.
       Object requireConfirm = finishTrigger.get(REQUIRE_CONFIRM_INTEGER);
       Object levelingEnabled = finishTrigger.get(LEVELING_ENABLED);

       // The optional helper map from the trigger; null is allowed and handled below.
       HashMap<Class<?>, NeoPlugin> moreHelperPlugins = (HashMap<Class<?>, NeoPlugin>)finishTrigger.get(new Integer(65342));

       List<Class<?>> acceptablePluginClasses = plugin.getAcceptableAutoPluginClasses();
       // With no acceptable classes, the trigger's helper map is used as it is, which may be null.
       if (acceptablePluginClasses.size() > 0) {
         // We have the base list of helpers that were defined when the bulk edit was created.
         // Now filter the list so that we only include enabled auto plugins as described by the acceptable classes.
         HashMap<Class<?>, NeoPlugin> clonedHelperPlugins = null;
         if (moreHelperPlugins != null) {
           // HashMap.clone is shallow, so adding auto plugins below leaves the trigger's own map
           // unchanged.
           clonedHelperPlugins = (HashMap<Class<?>, NeoPlugin>)moreHelperPlugins.clone();
         }
         else {
           clonedHelperPlugins = new HashMap<Class<?>, NeoPlugin>();
         }

         List<NeoPlugin> allAutoPlugins = AutoPluginList.getAutoPluginsList();
         for (NeoPlugin autoPlugin : allAutoPlugins) {
           boolean isAcceptable = false;
           for (Class<?> acceptableAutoPluginClass : acceptablePluginClasses) {
             // A match is the acceptable class itself or any subtype of it; an acceptable
             // interface matches every auto plugin that implements it.
             if (acceptableAutoPluginClass.isAssignableFrom(autoPlugin.getClass())) {
               // We want to be sure that the plugin is enabled as it may be part of a plugin list.
               if (autoPlugin instanceof AutoPluginTag) {
                 AutoPluginTag aPlugin = (AutoPluginTag)autoPlugin;
                 if (aPlugin.isEnabled()) {
                   isAcceptable = true;
                 }
               }
               else {
                 // not a tag so you always good.
                 isAcceptable = true;
               }
               // The scan stops at the first class that accepts; a matching but disabled tag keeps
               // checking the remaining classes.
               if (isAcceptable) {
                 break;
               }
             }
           }
           if (isAcceptable == true) {
             // The map is keyed by concrete class, so this replaces any helper already stored
             // under the same class.
             clonedHelperPlugins.put(autoPlugin.getClass(), autoPlugin);
           }
         }
         moreHelperPlugins = clonedHelperPlugins;
       }


       if (parent != null) {
           ABCView abcView = parent.getMainView();
           if ((abcView != null) && (plugin instanceof MultiAllocationAction)) {
               int accountNumber = ((MultiAllocationAction)plugin).getFromAccount();
               List<OEMessage> selectedTrades = getSelectedTrades(abcView, accountNumber);
               // The user may stop here when auto bunching or allocating is unfinished; no actions
               // are built or confirmed.
               boolean continueAllocate = ABCView.warnIfAutoBunchAllocateNotComplete(abcView, selectedTrades);
               if (!continueAllocate) {
                   return;
               }
               // The parent clone collects one child per eligible trade and, unlike the children,
               // also receives the leveling flag.
               NeoPlugin multiClonedActionWithHelpers = plugin.cloneAndMergeHelpers(moreHelperPlugins);
               OrderAttributes parentAttributes = (OrderAttributes) multiClonedActionWithHelpers.getAttributes();
               parentAttributes.put(MultiAllocationHandleTriggerAbility.PARENT_FRAME_INTEGER, parent);
               parentAttributes.put(MultiAllocationHandleTriggerAbility.REQUIRE_CONFIRM_INTEGER, requireConfirm);
               parentAttributes.put(MultiAllocationHandleTriggerAbility.LEVELING_ENABLED, levelingEnabled);

               if (multiClonedActionWithHelpers instanceof MultiOrderAction) {
                 ((MultiOrderAction)multiClonedActionWithHelpers).cloneHelperPluginsIntoSubActions();
               }

               // The child list is emptied so that only the children added below get confirmed.
               if (multiClonedActionWithHelpers instanceof MultiAllocationAction) {
                  ((MultiAllocationAction) multiClonedActionWithHelpers).getActions().clear(); //remove previous actions
                  ABCommissionMap commissionMap = ABCView.getCommissionMap();
                  //set the CommissionMap into the parent DEF Action
                  if (commissionMap != null) {
                      ((MultiAllocationAction)multiClonedActionWithHelpers).setCommissionMap(commissionMap);
                  }

               }
               // This turns true only once a child is attached, so if every trade is skipped,
               // nothing is confirmed.
               boolean confirmTrades = false;

               HashSet<String> uniqueSymbolSet = new HashSet<String>();
               // Leveling stays on unless the trigger holds a Boolean for it.
               boolean leveling =  true;
               if (levelingEnabled instanceof Boolean) {
                   leveling = ((Boolean)levelingEnabled).booleanValue();
               }
               System.out.println("selected trades = " + selectedTrades.size());
               for (OEMessage message : selectedTrades) {
                   // field 1394 holds the order count, field 17 the order id
                   OEFieldLong order_count_field = message.getLong(1394);
                   // The limit is strict: a count of 1000 passes, while 1001 shows a warning and
                   // skips only that trade.
                   if ((order_count_field != null) && (order_count_field.getLongInteger() > 1000) ) {
                       String orderID = message.getString(17);
                       // A blank stands in for a missing id so the warning still formats.
                       if (orderID == null) {
                           orderID = " ";
                       }

                       String warningString = MessageFormat.format(TOO_MANY_ORDERS, orderID, Long.toString(1000));
                       JOptionPane.showMessageDialog(null, warningString, "Warning", JOptionPane.ERROR_MESSAGE);
                   } else {

                       String symbol = message.getSymbol();
                       // HashSet.add returns false for a repeat; for symbols A, B, A, the third
                       // row is flagged.
                       boolean doesContain = !(uniqueSymbolSet.add(symbol));
                       // A repeated symbol under leveling ends the whole run, so children added so
                       // far are never confirmed.
                       if (doesContain && leveling) {
                         String errorMessage = "Cannot allocate mutiple rows of the same symbol while leveling. \n" +
                                               "Try bunching rows with the same symbol or disable leveling";
                         JTextArea jtf = new JTextArea(errorMessage);
                         jtf.setOpaque(false);
                         JOptionPane.showMessageDialog(parent.getFrame(), jtf,
                             "Leveling Error", JOptionPane.ERROR_MESSAGE);
                         return;
                       }
                       // Each trade gets its own fresh clone of the original plugin, merged with
                       // the same helpers.
                       NeoPlugin clonedActionWithHelpers = plugin.cloneAndMergeHelpers(moreHelperPlugins);
                       if (clonedActionWithHelpers instanceof MultiOrderAction) {
                         ((MultiOrderAction)clonedActionWithHelpers).cloneHelperPluginsIntoSubActions();
                       }
                       OrderAttributes attributes = (OrderAttributes)clonedActionWithHelpers.getAttributes();
                       // Children get the parent frame and the confirmation flag, but not the
                       // leveling value.
                       attributes.put(MultiAllocationHandleTriggerAbility.PARENT_FRAME_INTEGER, parent);
                       attributes.put(MultiAllocationHandleTriggerAbility.REQUIRE_CONFIRM_INTEGER, requireConfirm);

                       if (clonedActionWithHelpers instanceof MultiAllocationAction) {
                           if (message != null) {
                               ((MultiAllocationAction)clonedActionWithHelpers).setTradeMessage(message);
                           }
                           ((MultiAllocationAction)clonedActionWithHelpers).setFromAccount(accountNumber);

                           ABCommissionMap commissionMap = ABCView.getCommissionMap();
                           //set the CommissionMap into the DEF Action
                           if (commissionMap != null) {
                               ((MultiAllocationAction)clonedActionWithHelpers).setCommissionMap(commissionMap);
                           }
                           // A child is attached only when the parent clone is itself a
                           // MultiAllocationAction.
                           if (multiClonedActionWithHelpers instanceof MultiAllocationAction) {
                               ((MultiAllocationAction)multiClonedActionWithHelpers).addAction((MultiAllocationAction) clonedActionWithHelpers);
                               confirmTrades = true;
                           }

                       }
                   }

               }

               if (confirmTrades) {
                   // A single confirm on the parent covers every child added in the loop.
                   multiClonedActionWithHelpers.confirm();
               }

           }
       }
   }



    /**
     * getParentFrame
     *
     * @param finishTrigger FinishTriggeredEvent
     * @return ILFrame
     */
    private ILFrame getParentFrame(FinishTriggeredEvent finishTrigger) {
        ILFrame parent = null;
        // An ILFrame is used directly and a NILFrame is unwrapped; any other value gives null.
        Object tempObj = finishTrigger.get(MultiAllocationHandleTriggerAbility.PARENT_FRAME_INTEGER);
        if (tempObj instanceof ILFrame) {
            parent =(ILFrame) tempObj;
        } else if (tempObj instanceof NILFrame) {
            NILFrame nilFrame = (NILFrame)tempObj;
            parent = nilFrame.getIlFrame();
        } else if (tempObj instanceof JFrame) {
            // For a JFrame, the stored object is not used: the frame comes from the current focus
            // cycle root, and only a NILInternalFrame yields one.
            KeyboardFocusManager focusManager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
            if (focusManager != null) {
                Container focusedContainer  = focusManager.getCurrentFocusCycleRoot();
                if (focusedContainer instanceof NILInternalFrame) {
                    parent = ((NILInternalFrame)focusedContainer).getIlFrame();
                }
            }

        }



        return parent;
    }


    /**
     * For an account group, every account-number field becomes an entry; otherwise the single
     * account number is used, and a failing lookup or a null account leaves the empty array.
     */
    private int[] getSelectedAccounts(ABCView abcView) {
        int[] selectedAccounts = new int[0];
        OEMessageAccount account = abcView.getAccount();
        if (account instanceof OEMessageAccountGroup) {
            OEMessageAccountGroup accountGroup = (OEMessageAccountGroup) account;
            // field 60 holds the account number
            Vector<OEField> accountNumbers = accountGroup.findFieldsVector(60);
            selectedAccounts = new int[accountNumbers.size()];
            for (int i = 0; i < accountNumbers.size(); i++) {
                OEFieldLong numberField = (OEFieldLong) accountNumbers.get(i);
                int accountNumber = numberField.getInteger();
                selectedAccounts[i] = accountNumber;
            }
        } else {
            try {
                int accountNumber = account.getAccountNumber();
                selectedAccounts = new int[1];
                selectedAccounts[0] = accountNumber;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return selectedAccounts;
    }

    /**
     * Keeps only selected trades whose account field equals accountNumber; trades without that
     * field are dropped, so -1 keeps only trades storing -1.
     */
    private List<OEMessage> getSelectedTrades(ABCView abcView, int accountNumber) {
        ArrayList<OEMessage> selectedTrades = new ArrayList<OEMessage>();
        if (abcView != null) {
            List<OEMessage> allSelectedTrades = abcView.getSelectedTrades();
            for (OEMessage selectedTrade : allSelectedTrades) {
                // field 60 holds the account number
                OEFieldLong longField = selectedTrade.getLong(60);
                if (longField != null) {
                    int selectedAccountNumber = longField.getInteger();
                    if (accountNumber == selectedAccountNumber) {
                        selectedTrades.add(selectedTrade);
                    }
                }
            }

        }
        return selectedTrades;
    }


    /**
     * This overload reports success without doing anything; the trigger overload does the work.
     */
    @Override
    public boolean performAbility(NeoPlugin plugin) {
        return true;
    }

    @Override
    public Object clone() {
        Object returnObject = null;
        try {
            // If cloning is refused, null is returned.
            returnObject = super.clone();
        } catch (CloneNotSupportedException e) {
            // DO NOTHING SINCE WE'RE ALL CLONEABLE
        }
        return returnObject;
    }

    /**
     * There is nothing to release because the class keeps no instance state.
     */
    @Override
    public void cleanup() {

    }
}
