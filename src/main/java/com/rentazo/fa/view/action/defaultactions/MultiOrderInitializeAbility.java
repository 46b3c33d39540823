/*
 * Runs the create or edit dialog for a multi-leg order action and copies the user's choices into
 * it. setAbilityType chooses edit or init mode, which is passed to MultiActionCreateDialog.
 * performAbility first requires an order library with configured destinations. It then fills each
 * leg through SingleOrderInitializeAbility.fillInActionInfo and, for a MultiOrderAction, sets the
 * flag bits and overrides through fillInOverrideInfo. Confirmed actions are added to the master
 * user's completed-actions list, and the return value reports whether OK was clicked.
 */
package com.rentazo.fa.view.action.defaultactions;

import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.orderlibrary.Library;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.data.plugin.NeoPluginNamedList;
import com.rentazo.fa.data.plugin.NeoPluginNamedListCollection;
import com.rentazo.fa.data.plugin.PluginAbility;
import com.rentazo.fa.data.plugin.PluginAbilityType;
import com.rentazo.fa.data.plugin.PluginAttributes;
import com.rentazo.fa.data.plugin.action.MultiAction;
import com.rentazo.fa.data.plugin.action.defaultactions.MultiOrderAction;
import com.rentazo.fa.data.plugin.action.defaultactions.SingleOrderAction;
import com.rentazo.fa.resources.lang.DefaultActionsLangBundle;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.action.MultiActionCreateDialog;
import com.rentazo.fa.view.action.OrderActionCreateBrokerStrategyPanel;
import com.rentazo.fa.view.action.OrderActionCreateDefaultSettings;
import com.rentazo.fa.view.action.OrderActionCreateOverrideSettings;
import com.rentazo.fa.view.action.SingleOrderActionPanel;

import java.awt.Container;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;

public class MultiOrderInitializeAbility implements PluginAbility, PluginAbilityType {

    protected static ResourceBundle theStringBundle = ResourceBundle.getBundle(DefaultActionsLangBundle.class.getName());
    protected static final String BAD_ORDER_LIBRARIES = theStringBundle.getString("ACD_BadOrderLibraries");

    /**
     * Defaults to edit mode. Only "init", in any letter case, switches it off, other values leave
     * it unchanged, and nothing switches it back on.
     */
    private boolean isEditAbility = true;

    public void setAbilityType(String abilityType) {
        // The constant comes first in the comparison, so a null abilityType simply leaves edit
        // mode on.
        if ("init".equalsIgnoreCase(abilityType)) {
            isEditAbility = false;
        }
    }

    public boolean performAbility(NeoPlugin action) {

        boolean okButtonClicked = false;
        MultiAction multiAction = (MultiAction) action;

        // Both stay null when the attributes hold no ILFrame. The dialog and the error box then
        // receive a null parent, which JOptionPane places on its default frame.
        ILFrame parentFrame = null;
        Container parentContainer = null;
        PluginAttributes actionAttributes = action.getAttributes();
        if (actionAttributes instanceof OrderAttributes) {
            OrderAttributes orderAttributes = (OrderAttributes) actionAttributes;
            // parent frame attribute
            Object parent = orderAttributes.get(65334);
            if (parent instanceof ILFrame) {
                parentFrame = (ILFrame) parent;
                parentContainer = parentFrame.getFrame();
            }
        }

        boolean orderLibraryOK = false;

        // A missing library or unconfigured destinations leaves orderLibraryOK false. The user
        // then sees an error, and the method returns false.
        Library orderLibrary = OEServerConnection.getOrderLibrary();
        if (orderLibrary != null) {
            orderLibraryOK = orderLibrary.destinationsAreConfigured();

        }
        if (orderLibraryOK) {
            MultiActionCreateDialog multiActionPanelDialog = new MultiActionCreateDialog(parentContainer, multiAction, isEditAbility);

            // Nothing is written to the action unless OK was clicked.
            if (multiActionPanelDialog.getOkButtonClicked()) {
                int numberOfLegs = multiActionPanelDialog.getNumberOfLegs();
                SingleOrderActionPanel[] singleOrderActionPanels = multiActionPanelDialog.getSingleActionPanels();
                OrderActionCreateDefaultSettings[] orderActionCreateDefaultSettings = multiActionPanelDialog.getOrderActionCreateDefaultSettings();
                OrderActionCreateBrokerStrategyPanel[] orderActionCreateBrokerStrategyPanels =
                        multiActionPanelDialog.getOrderActionCreateBrokerStrategyPanels();
                String shortLocation = multiActionPanelDialog.getOrderActionCreateOverrideSettings().getShortLocation();
                // Legs are indexed 0 to numberOfLegs - 1 across the three panel arrays and the
                // action's legs, so each must hold at least that many entries. Every leg gets the
                // same short location.
                for (int i = 0; i < numberOfLegs; i++) {
                    SingleOrderAction singleAction = (SingleOrderAction) multiAction.getActionAt(i);
                    SingleOrderInitializeAbility.fillInActionInfo(singleAction,
                            singleOrderActionPanels[i],
                            orderActionCreateDefaultSettings[i],
                            orderActionCreateBrokerStrategyPanels[i],
                            shortLocation);
                }
                if (multiAction instanceof MultiOrderAction) {
                    MultiOrderAction multiOrderAction = (MultiOrderAction) multiAction;
                    // The first leg's library attributes alone decide which overrides are
                    // permitted for the whole multi action.
                    fillInOverrideInfo(multiOrderAction, multiActionPanelDialog.getOrderActionCreateOverrideSettings(), orderActionCreateDefaultSettings[0].getOrderLibraryAttributes());
                }
                NeoPluginNamedList completedList = NeoPluginNamedListCollection.getCompleteActionsList(UserData.getMasterUser());
                completedList.add(multiAction);

                okButtonClicked = true;
            }
        } else {
            JOptionPane.showMessageDialog(parentContainer, BAD_ORDER_LIBRARIES);
        }
        return okButtonClicked;

    }

    public void cleanup() {
    }

    /**
     * Packs the switches into bits 1, 2, 4, 8 and 0x10. For example, confirm plus totals plus
     * rounding gives 1|4|16 = 21. MultiOrderConfirmAbility reads bit 1 to force its confirm
     * dialog.
     */
    protected void fillInOverrideInfo(MultiOrderAction action, OrderActionCreateOverrideSettings orderActionCreateOverrideSettings,
                                      OrderAttributes orderLibraryAttributes) {
        boolean confirmOrder = orderActionCreateOverrideSettings.getDoConfirm();
        boolean autoRefID = orderActionCreateOverrideSettings.getGenerateRefID();
        boolean showTotals = orderActionCreateOverrideSettings.getShowTotals();
        boolean manageTogether = orderActionCreateOverrideSettings.getManageTogether();
        boolean useExchangeRounding = orderActionCreateOverrideSettings.getUseExchangeRounding();

        int actionFlag = 0;
        if (confirmOrder) actionFlag |= 1;
        if (autoRefID) actionFlag |= 2;
        if (showTotals) actionFlag |= 4;
        if (manageTogether) actionFlag |= 8;
        if (useExchangeRounding) actionFlag |= 0x10;
        action.setActionFlag(actionFlag);

        // size attribute
        if (orderActionCreateOverrideSettings.getCanOverrideSize() && orderLibraryAttributes.isPermissibleAttribute(1)) {
            action.setOverrideSize(orderActionCreateOverrideSettings.getOverrideSize());
        } else {
            action.setNoOverrideSize();
        }

        // price attribute
        if (orderActionCreateOverrideSettings.getCanOverridePrice() && orderLibraryAttributes.isPermissibleAttribute(8)) {
            action.setOverridePriceType(orderActionCreateOverrideSettings.getOverridePriceType());
            action.setOverridePriceOffset(orderActionCreateOverrideSettings.getOverridePriceOffset());
        } else {
            action.setNoOverridePrice();
        }

        // display price attribute
        if (orderActionCreateOverrideSettings.getCanOverrideDisplayPrice() && orderLibraryAttributes.isPermissibleAttribute(4096)) {
            action.setOverrideDisplayPriceType(orderActionCreateOverrideSettings.getOverrideDisplayPriceType());
            action.setOverrideDisplayPriceOffset(orderActionCreateOverrideSettings.getOverrideDisplayPriceOffset());
        } else {
            action.setNoOverrideDisplayPrice();
        }

        // Held only when the held override is positive. Zero or a negative value clears it.
        action.setHeld(orderActionCreateOverrideSettings.getOverrideHeld() > 0);
    }

    /**
     * Returns a fresh instance of the runtime class, so isEditAbility returns to its default of
     * true rather than being copied. A reflection failure prints the stack trace, and the method
     * returns null.
     */
    public Object clone() {
        try {
            return getClass().newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }
}
