/*
 * Confirms and sends a multi-allocation action. performAbility passes the action to an InvokeLater
 * wrapper, which calls doAbility. That method picks the parent frame and flags from the
 * attributes, requires a login, builds an AllocateTradeActionFrame, restores its saved position
 * and starts leveling. When leveling completes, LevelingCompleteActionListener refreshes the panel
 * and either shows the frame, whose ConfirmDialogActionListener later calls finishConfirm, or
 * calls finishConfirm itself. The parentFrame and multiOrderConfirmDialog fields are shared by all
 * these steps and are replaced on each doAbility call.
 */
package com.rentazo.fa.view.action.defaultactions;

import com.rentazo.allocationBunching.ABCMainFrame;
import com.rentazo.allocationBunching.AllocateTradeActionFrame;
import com.rentazo.allocationBunching.MultiAllocationAction;
import com.rentazo.allocationBunching.view.MultiAllocateAccountPanel;
import com.rentazo.event.InvokeLater;
import com.rentazo.fa.data.attribute.IntegerAttribute;
import com.rentazo.fa.data.oe.helpers.OEAuthenticator;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.plugin.ConfirmAbility;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.data.plugin.PluginAttributes;
import com.rentazo.fa.data.plugin.action.NeoAction;
import com.rentazo.fa.data.plugin.action.defaultactions.MultiOrderAction;
import com.rentazo.fa.data.plugin.action.defaultactions.SingleOrderAction;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.StringOut;

import java.awt.Component;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.JOptionPane;

public class MultiAllocationConfirmAbility implements ConfirmAbility{
    /**
     * Both bundles are looked up once, when the class is initialised, and are shared by all
     * instances.
     */
    protected static ResourceHandler brandBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.Brand",
                                                                                    IdeaLinkResourceLocationIdentifier
                                                                                            .getResourceLocationIdentifier());
    public static final String RESTRICTED_ADDITIONAL_INFO = brandBundle.getString("RestrictedAdditionalInfo");
    protected static ResourceHandler theStringBundle = ResourceManager.
            getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle",
                               IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    protected static final String NO_SYMBOL_ERROR = theStringBundle.getString("MOCA_NoSymbol");
    /**
     * Set by doAbility and read by the position methods, and by finishConfirm as the owner of its
     * error dialog.
     */
    protected ILFrame parentFrame;
    /**
     * Listeners created in doAbility read this field when they fire, so they use whichever frame
     * doAbility stored last.
     */
    protected AllocateTradeActionFrame multiOrderConfirmDialog = null;       

    public MultiAllocationConfirmAbility() {
        super();
    }

    @Override
    public boolean performAbility(NeoPlugin action) {
        System.out.println("performAbility");

        //This needs to happen on the EDT
        InvokeLater invokeLater = new InvokeLater(action) {
            @Override
			public void run() {
                final NeoPlugin parameter = (NeoPlugin) getObject();
                doAbility(parameter);
            }
        };
        invokeLater.invoke();
        // Returns true without waiting for leveling, confirmation or sending.
        return true;
    }

    /**
     * Saves the frame's expanded state and location into the main view of an ABCMainFrame parent
     * so the next doAbility can restore them; with any other parent, or with no frame yet, nothing
     * happens.
     */
    private void getScreenPosition() {
        if (parentFrame instanceof ABCMainFrame) {
            if (multiOrderConfirmDialog != null) {
                boolean isWindowExpanded = multiOrderConfirmDialog.isExpanded();
                ((ABCMainFrame) parentFrame).getMainView().setActionConfirmDialogExpanded(isWindowExpanded);
                Point confirmDialogLocation = multiOrderConfirmDialog.getLocation();
                ((ABCMainFrame) parentFrame).getMainView().setActionConfirmDialogLocation(confirmDialogLocation);
            }
        }
    }

    private void setScreenPosition() {
        if (parentFrame instanceof ABCMainFrame) {
            if (multiOrderConfirmDialog != null) {
                // Restores the state saved by getScreenPosition; a null saved location leaves the
                // frame at its default position.
                boolean isWindowExpanded = (((ABCMainFrame) parentFrame).getMainView()).isActionConfirmDialogExpanded();
                multiOrderConfirmDialog.setExpanded(isWindowExpanded);
                Point  confirmDialogLocation = (((ABCMainFrame) parentFrame).getMainView()).
                        getActionConfirmDialogLocation();
                if (confirmDialogLocation != null) {
                    multiOrderConfirmDialog.setLocation(confirmDialogLocation);
                }
            }
        }
    }

    protected void doAbility(final NeoPlugin action) {
        // A fresh ILFrame is the default, so parentFrame is not null below even when the
        // attributes hold no frame.
        parentFrame = new ILFrame();
        // The settings value is only the default; a non-null attribute below overrides it.
        boolean showConfirmDialog = OESettingsData.requireVerify(1);
        boolean levelEnabled = false;

        // Always true here, so the leveling listener's choice depends only on showConfirmDialog.
        final boolean doFinish = true;
        PluginAttributes actionAttributes = action.getAttributes();
        if (actionAttributes instanceof OrderAttributes) {
            OrderAttributes orderAttributes = (OrderAttributes) actionAttributes;
            Object temp = orderAttributes.get(65334);
            if (temp instanceof ILFrame) {
                parentFrame = (ILFrame) temp;
            }

            // Whether to show the confirm dialog
            temp = orderAttributes.get(65462);
            if (temp != null) {
                // The value must be a Boolean; any other type throws ClassCastException.
                showConfirmDialog = ((Boolean) temp).booleanValue();
            }
            // Whether leveling is enabled
            temp = orderAttributes.get(65059);
            if (temp != null) {
                levelEnabled = ((Boolean) temp).booleanValue();
            }
            // Login is only required when the attributes are OrderAttributes; on failure the
            // method returns before any frame is built.
            boolean loggedOn = OEAuthenticator.synchronousLogin(parentFrame.getFrame());
            // If not, bail.
            if (!loggedOn) {
                return;
            }
        }

        Font prefFont = null;
        // Only an ABCMainFrame parent supplies a font; otherwise null is passed to the frame.
        if (parentFrame instanceof ABCMainFrame) {
            prefFont = ((ABCMainFrame) parentFrame).getMainView().getFont();
        }

        // The cast requires a MultiAllocationAction; any other plugin type throws
        // ClassCastException.
        multiOrderConfirmDialog = new AllocateTradeActionFrame(parentFrame, (MultiAllocationAction) action,
                                                            levelEnabled,prefFont);

        multiOrderConfirmDialog.addWindowListener(new WindowAdapter() {
            @Override
			public void windowClosed(WindowEvent e) {
                // Saving on close lets the next doAbility reopen the frame with the same location
                // and expanded state.
                getScreenPosition();
            }
        });
        // The saved position is applied before leveling, so the frame opens where the last one
        // closed.
        setScreenPosition();
        // Without a confirm dialog, validate the allocation before leveling.
        if (!showConfirmDialog) {
                // If the panel's sendAllocations result is false, leveling never starts, and the
                // action is neither finished nor cleaned up.
                boolean isValid = validateAllocation(action, multiOrderConfirmDialog, levelEnabled);
                if (!isValid) {
                    // Not valid, abort
                    return;
                }
            }

            //Add a listener to complete the process and show the dialog
            LevelingCompleteActionListener levelingDoneListener = new LevelingCompleteActionListener(doFinish,
                    showConfirmDialog,
                    action);
            // Leveling reports completion through the listener, which carries out the rest of the
            // flow.
            multiOrderConfirmDialog.doLeveling(levelingDoneListener);
    }

    /**
     * Reads the allocation method from attribute 1233, using -1 when it is absent, and returns the
     * panel's sendAllocations result for that value. The attributes are cast to OrderAttributes
     * without a check, so other attribute types throw ClassCastException.
     */
    public boolean validateAllocation(NeoPlugin action, AllocateTradeActionFrame multiOrderConfirmDialog, boolean levelEnabled) {
        boolean isValid = false;
        int allocMethodValue = -1;

        PluginAttributes actionAttributes = action.getAttributes();
        OrderAttributes orderAttributes = (OrderAttributes) actionAttributes;
        // Allocation method
        IntegerAttribute allocMethodIntAttribute = (IntegerAttribute) orderAttributes.get(1233);
        if (allocMethodIntAttribute != null) {
            Integer allocMethodInteger = (Integer) allocMethodIntAttribute.getValue();
            allocMethodValue = allocMethodInteger.intValue();
        }
        MultiAllocateAccountPanel panel =
                multiOrderConfirmDialog.getMultiAllocateAccountPanel((MultiAllocationAction) action, levelEnabled,
                                                                     false);
        isValid = panel.sendAllocations(allocMethodValue);// pass in the selected method value
        return isValid;
    }

    /**
     * Runs when leveling completes and decides whether the user confirms first or the action is
     * finished at once.
     */
    class LevelingCompleteActionListener implements ActionListener {
        boolean doFinish = false;
        boolean showConfirmDialog = true;
        NeoPlugin action;

        public LevelingCompleteActionListener(boolean doFinish, boolean showConfirm, NeoPlugin action) {
            this.action = action;
            this.doFinish = doFinish;
            this.showConfirmDialog = showConfirm;
        }

        @Override
		public void actionPerformed(ActionEvent e) {

            // The panel is refreshed before either branch, so the shown frame, or the values read
            // in finishConfirm, reflect the action after leveling.
            multiOrderConfirmDialog.updatePanel((MultiAllocationAction) action);
            System.out.println("loading layout and updating panel...");

            // For example, with showConfirmDialog false the else branch calls finishConfirm with
            // doFinish true right away; with it true, finishing waits for the user's click.
            if (doFinish && showConfirmDialog) {
                ConfirmDialogActionListener listener = new ConfirmDialogActionListener(multiOrderConfirmDialog,
                                                                                       action);
                multiOrderConfirmDialog.setListener(listener);
                StringOut.println("Showing confirm dialog for action: '" + action.getName() + "'"
                                                   + " and key:" + action.getID());
                multiOrderConfirmDialog.setVisible(true);
            } else {
                finishConfirm(multiOrderConfirmDialog, action, doFinish);
            }
        }
    }

    /**
     * Take the values from the dialog and merge them into the plugin's attributes.
     * Also tell the plugin to finish.
     *
     * @param mulitOrderConfirmDialog
     * @param action
     * @param doFinish                This is really should the order be sent or not.
     */
    public void finishConfirm(AllocateTradeActionFrame mulitOrderConfirmDialog, NeoPlugin action, boolean doFinish) {
        String errorMsg;

        // With doFinish false no values are read and nothing is sent, but the helper cleanup below
        // still runs.
        if (doFinish) {
            errorMsg = mulitOrderConfirmDialog.updateValues((MultiAllocationAction) action);

            // A non-null message from updateValues shows an error and returns early, so the action
            // is neither finished nor cleaned up.
            if (errorMsg != null) {
                // A missing parent frame gives the message dialog a null owner.
                Component pcomp = parentFrame == null ? null : parentFrame.getJFrame();
                JOptionPane.showMessageDialog(pcomp, errorMsg, "Error", JOptionPane.OK_OPTION);
                return;
            }
                // An aborted action is not finished but is still cleaned up.
                if (!action.isAborted()) {
                    System.out.println("finishing...");
                    action.finish();
                }
        }

        clearUIHelperComponents(action);

        // Children of a MultiOrderAction are cleaned too, but only those that are
        // SingleOrderAction.
        if (action instanceof MultiOrderAction) {
            // Clean up any actions in the completedGroup
            Iterator<NeoAction> iterator = ((MultiOrderAction) action).actionIterator();
            while (iterator.hasNext()) {
                NeoAction neoAction = iterator.next();
                if (neoAction instanceof SingleOrderAction) {
                    clearUIHelperComponents(neoAction);
                }
            }
        }
    }

    /**
     * Calls cleanup on each helper value that is a NeoPlugin and clears its UI component list;
     * other values are ignored, and an empty map does nothing.
     */
    protected void clearUIHelperComponents(NeoPlugin action) {
        // Clean up any extra UI helpers
        if (action.getHelperPluginMap().size() > 0) {
            
            Collection<Object> helpers = action.getHelperPluginMap().values();
            for (Object helper : helpers) {
                if (helper instanceof NeoPlugin) {
                    NeoPlugin helperPlugin = (NeoPlugin) helper;
                    helperPlugin.cleanup();
                    helperPlugin.getUiComponents().clear();
                }
            }
        }
    }

    /**
     * @see ConfirmAbility#cleanup()
     */
    @Override
    public void cleanup() {
    }

    /**
     * Object.clone gives a shallow copy, so the clone shares parentFrame and the confirm frame
     * with this instance; if cloning is refused, null is returned.
     */
    @Override
    public Object clone() {
        Object returnObject = null;
        try {
            returnObject = super.clone();
        } catch (CloneNotSupportedException e) {
            // ignored
        }
        return returnObject;
    }

    /**
     * Created in the leveling listener and set on the frame; it reads the OK flag when the frame
     * fires its action.
     */
    class ConfirmDialogActionListener implements ActionListener {
        protected AllocateTradeActionFrame mulitOrderConfirmDialog;
        protected NeoPlugin action;

        public ConfirmDialogActionListener(AllocateTradeActionFrame mulitOrderConfirmDialog, NeoPlugin action) {
            this.mulitOrderConfirmDialog = mulitOrderConfirmDialog;
            this.action = action;
        }

        @Override
		public void actionPerformed(ActionEvent e) {
            // OK finishes the action; any other close passes false, so only cleanup runs.
            boolean doFinish = mulitOrderConfirmDialog.getOkButtonClicked();
           
                finishConfirm(mulitOrderConfirmDialog, action, doFinish);
        }
    }
}
