/*
 * Runs the edit step for a multi-order action: it finds the parent frame and symbol data stored in
 * the action's order attributes, logs in, then either shows a confirm dialog or applies a stored
 * default choice. The choice is to modify the whole series or a single order. The chosen result is
 * recorded back on the action when it is a ScaledOrderAction.
 */
package com.rentazo.fa.view.action.defaultactions;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.helpers.OEAuthenticator;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.plugin.EditAbility;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.data.plugin.PluginAttributes;
import com.rentazo.fa.data.plugin.action.defaultactions.MultiOrderAction;
import com.rentazo.fa.data.plugin.action.defaultactions.ScaledOrderAction;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.oe.MultiOrderConfirmChange;
import com.rentazo.fa.view.oe.helpers.MultiActionHelper;

import javax.swing.JOptionPane;

public class GroupOrderEditAbility implements EditAbility {

   public GroupOrderEditAbility() {
   }

   @Override
   public boolean performAbility(NeoPlugin action) {
      // A fresh frame is the fallback owner for the login and the dialogs when the attributes hold
      // no ILFrame parent.
      ILFrame parentFrame = new ILFrame();

      PluginAttributes actionAttributes = action.getAttributes();
      if (actionAttributes instanceof OrderAttributes) {
         OrderAttributes orderAttributes = (OrderAttributes) actionAttributes;

         // find the parent frame
         Object temp = orderAttributes.get(PARENT_FRAME_INTEGER);
         // Key 65334 is the same key under which DefaultOrderHandleTriggerAbility stores the
         // resolved parent frame before confirming.
         if (temp instanceof ILFrame) {
            parentFrame = (ILFrame) temp;
         }

         // try to login
         boolean loggedOn = OEAuthenticator.synchronousLogin(parentFrame.getFrame());
         // A failed login ends the edit with nothing modified, yet still reports true like every
         // other path.
         if (!loggedOn)
            return true;

         // verify if SymbolData exists
         temp = orderAttributes.get(65335);
         // A missing SymbolData only shows a message; the edit carries on regardless.
         if (!(temp instanceof SymbolData)) {
            JOptionPane.showMessageDialog(parentFrame.getFrame(), "No instance of SymbolData found");
         }

         // Check the registry setting: oe.key.verifyModifySeries
         OrderEntryDefaults defaults = OESettingsData.getDefaults();
         boolean showConfirm = true;
         // If no defaults exist, showConfirm stays true, so the else branch below runs only with
         // non-null defaults.
         if (defaults != null) {
            showConfirm = defaults.getBooleanProperty(null, "oe.key.verifyModifySeries", true);
         }

         ScaledOrderAction.ActionResult actionResult = ScaledOrderAction.ActionResult.NO_ACTION;
         // Present the confirm dialog
         if (showConfirm == true) {
            MultiOrderConfirmChange confirmChangeDialog = new MultiOrderConfirmChange(parentFrame);
            // The action must be a MultiOrderAction here and in the helper below, or the cast
            // throws ClassCastException.
            confirmChangeDialog.updatePanel((MultiOrderAction) action);
            confirmChangeDialog.setVisible(true);
            actionResult = confirmChangeDialog.getActionResult();
         }
         else {
            // If registry setting says not to show the confirm panel, complete the
            // initial action based on the value of verifyModifySeriesAllOrders
            boolean modifyAllOrders = defaults.getBooleanProperty(null, "oe.key.verifyModifySeriesAllOrders", false);
            // Construct a new MultiActionHelper and perform the action based
            // on the registry setting selected.
            MultiActionHelper actionHelper = new MultiActionHelper((MultiOrderAction) action);
            // The setting picks the result without asking: true modifies every order in the series
            // (MULTIPLE_ORDERS), false only the one order (SINGLE_ORDER).
            if (modifyAllOrders) {
               actionHelper.modifySeries();
               actionResult = ScaledOrderAction.ActionResult.MULTIPLE_ORDERS;
            }
            else {
               actionHelper.modifySingleOrder();
               actionResult = ScaledOrderAction.ActionResult.SINGLE_ORDER;
            }
         }
         // Other action types run the dialog or helper but keep no record of the result.
         if (action instanceof ScaledOrderAction) {
            ((ScaledOrderAction) action).setActionResult(actionResult);
         }
      }
      return true;
   }

   private static final Integer PARENT_FRAME_INTEGER = new Integer(65334);

   @Override
   public Object clone() {
      return null;
   }

   @Override
   public void cleanup() {
   }
}
