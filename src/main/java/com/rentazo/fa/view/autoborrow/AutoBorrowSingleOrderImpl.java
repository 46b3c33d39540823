/*
 * Keeps the auto-borrow locate state for one order entry screen, driven by an AutoBorrowButton and
 * an optional AutoBorrowSingleOrderModel callback. Button actions reach the inner NewLocateAction.
 * It either records a provider change or runs a locate request through an AutoBorrowWaitDialog,
 * storing the approved quantity, ids, provider and rate in the current AutoBorrowData. updateState
 * copies symbol, quantity, account and providers from the model into that data and sets the
 * button's visibility. Size increases beyond an approved locate prompt the user and request an
 * amend. Clearing an approved locate sends a cancel through a lazily created message handler;
 * after cleanup, the disposed-guarded methods return early.
 */
package com.rentazo.fa.view.autoborrow;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OEAutoBorrowProvider;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.fa.resources.lang.IdeaLinkBundleFactory;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Utility class that handles single order entry aspects of auto borrow.
 */
public class AutoBorrowSingleOrderImpl
{
    private static ResourceHandler resources = Resource.getResource(IdeaLinkBundle.class);
    private static String WARNING_PATTERN = resources.getResourceString("AB_SizeGTLocate");
    private static String SIZE_GT_LOCATE = resources.getResourceString("AB_SizeGTLocateTitle");
    private static final String YES_STR = resources.getResourceString("Yes_Str");
    private static final String NO_STR = resources.getResourceString("No_Str");

    private static final String USER_VERIFICATION_PROMPT = resources.getResourceString("USER_VERIFICATION_Prompt");
    private static final String USER_VERIFICATION_RESPONSE = resources.getResourceString("USER_VERIFICATION_Response");


    /**
     * Set once by cleanup; guarded methods check it because cleanup nulls the fields they use.
     */
    private boolean disposed = false;
    /**
     * Created on first use by getMessageHandler and shut down by cleanup; null until a cancel or
     * locate needs it.
     */
    private AutoBorrowMessageHandler messageHandler = null;
    /**
     * Replaced by reset and setAutoBorrowData, and only nulled by cleanup, so guarded methods can
     * dereference it.
     */
    private AutoBorrowData autoBorrowData = new AutoBorrowData();
    private AutoBorrowButton locateButton = new AutoBorrowButton();
    private NewLocateAction newLocateAction = new NewLocateAction();
    private AutoBorrowSingleOrderModel model;

    /**
     * Without a model, updateState only toggles visibility, and locate outcomes are not reported
     * anywhere.
     */
    public AutoBorrowSingleOrderImpl()
    {
        this(null);
    }

    public AutoBorrowSingleOrderImpl(AutoBorrowSingleOrderModel model)
    {
        this.model = model;
        // Routes every action from the button to NewLocateAction, which branches on the action
        // command.
        locateButton.addActionListener(newLocateAction);
    }

    public AutoBorrowSingleOrderModel getModel()
    {
        return model;
    }

    private AutoBorrowMessageHandler getMessageHandler()
    {
        if (messageHandler == null)
        {
            messageHandler = new AutoBorrowMessageHandler();
        }
        return messageHandler;
    }

    /**
     * Runs its body at most once: it shuts down the handler, detaches the button listener, then
     * drops all references, so later calls are no-ops.
     */
    public void cleanup()
    {
        if (!disposed)
        {
            disposed = true;
            if (messageHandler != null)
            {
                messageHandler.shutdown();
            }
            if (newLocateAction != null && locateButton != null)
            {
                locateButton.removeActionListener(newLocateAction);
            }
            messageHandler = null;
            locateButton = null;
            newLocateAction = null;
            autoBorrowData = null;
            model = null;
        }
    }

    /**
     * The order that this panel may have been tracking was canceled / rejected etc
     */
    public void notifyCanceled()
    {
        // Uses the static AutoBorrowMessageHandler.cancelRequest with just the two request ids,
        // and only when a last request id exists.
        if (disposed)
        {
            return;
        }
        String lastRequestId = autoBorrowData.getLastRequestId();
        String origRequestId = autoBorrowData.getOrigRequestId();
        if (!Util.isEmpty(lastRequestId))
        {
            AutoBorrowMessageHandler.cancelRequest(lastRequestId, origRequestId);
        }
    }


    /**
     * Sends a cancel for the given locate request
     */
    public void cancelLocate(String lastLocateId, String origLocateId, int providerId, int companyId)
    {
        // Goes through this instance's lazily created handler, passing null for the two middle
        // arguments.
        getMessageHandler().cancelRequest(lastLocateId, origLocateId, providerId, null, null, companyId);
    }


    /**
     * get the AutoBorrowData assoc with this panel
     */
    public AutoBorrowData getAutoBorrowData()
    {
        return autoBorrowData;
    }

    /**
     * get the AutoBorrowData assoc with this panel
     */
    public AutoBorrowData getAutoBorrowData(String currentLocate)
    {
        // A locate approved for a different short locate is cancelled and cleared before the data
        // is returned; clearAutoLocate does nothing unless the data is approved.
        if (model != null &&
            !autoBorrowData.isShortLocateAutoBorrow(model.getAutoBorrowProviders(), currentLocate))
        {
            // this has been approved but not for this short locate any more so clear it
            clearAutoLocate(true);
        }
        return autoBorrowData;
    }

    public void setAutoBorrowData(AutoBorrowData autoBorrowData)
    {
        // Null is replaced with fresh data so the field stays non-null; updateState then refills
        // it from the model.
        if (autoBorrowData == null)
        {
            this.autoBorrowData = new AutoBorrowData();
        }
        else
        {
            this.autoBorrowData = autoBorrowData;
        }
        updateState();
    }

    /**
     * Port for callers to access the auto borrow component
     */
    public AutoBorrowButton getComponent()
    {
        return locateButton;
    }

    /**
     * Does nothing after cleanup. Visibility requires feature support and, when a model and data
     * exist, the model's shouldShowAutoLocate.
     */
    public void updateState()
    {
        if (disposed)
        {
            return;
        }
        boolean supported = AutoBorrowUtil.isAutoBorrowFeatureSupported();
        boolean showLocate = supported;
        if (supported && model != null && autoBorrowData != null)
        {
            showLocate = model.shouldShowAutoLocate();
            SymbolData sd = model.getSymbolData();
            int qty = model.getOrderQuantity(false);
            // When setAutoBorrowProviders returns true, the button's selected provider (or null)
            // is copied into the data and the model is told. Any approved locate is then cancelled
            // and cleared.
            if (locateButton.setAutoBorrowProviders(model.getAutoBorrowProviders()))
            {
                OEAutoBorrowProvider provider = locateButton.getSelectedAutoBorrowProvider();
                if (provider != null)
                {
                    autoBorrowData.setAutoBorrowProvider(provider);
                    model.autoBorrowProviderChanged(provider);
                }
                else
                {
                    autoBorrowData.setAutoBorrowProvider(null);
                }
                // clear the previous selected one
                clearAutoLocate(true);
            }

            // Provider selection is enabled or disabled on every refresh according to the model.
            locateButton.setCanChangeAutoBorrowProvider(model.allowProviderChange());

            autoBorrowData.setSymbolData(sd);
            // updateState passes false to getOrderQuantity, whereas a new locate re-reads the
            // quantity with true.
            autoBorrowData.setRequestedQuantity(qty);
            autoBorrowData.setOEAccountMessage(getAccountMessage());
        }
        JComponent comp = getComponent();
        if (comp != null)
        {
            comp.setVisible(supported && showLocate);
        }
    }

    /**
     * get the account of the model.
     *
     * @return the model's OEMessageAccount, or null if it has none
     */
    private OEMessageAccount getAccountMessage()
    {
        // Called only from updateState under its non-null model guard; returns the model's account
        // unchanged, including null.
        OEMessageAccount accountMessage = model.getAccount();
        if (accountMessage != null)
        {
            return accountMessage;
        }
        return null;
    }

    /**
     * With cancelAutoBorrowLoan true, an approved locate is cancelled first. Otherwise the old
     * data is dropped without a cancel. The fresh data keeps the button's selected provider and is
     * refilled by updateState.
     */
    public void reset(boolean cancelAutoBorrowLoan)
    {
        if (disposed)
        {
            return;
        }
        if (cancelAutoBorrowLoan)
        {
            clearAutoLocate(true);
        }

        autoBorrowData = new AutoBorrowData();
        OEAutoBorrowProvider provider = locateButton.getSelectedAutoBorrowProvider();
        if (provider != null)
        {
            autoBorrowData.setAutoBorrowProvider(provider);
        }
        updateState();
    }

    /**
     * Same check as getAutoBorrowData(String): an approved locate that no longer matches the new
     * short locate is cancelled and cleared.
     */
    public void shortLocateChanged(String locate)
    {
        if (disposed)
        {
            return;
        }
        if (model != null &&
            !autoBorrowData.isShortLocateAutoBorrow(model.getAutoBorrowProviders(), locate))
        {
            // this has been approved but not for this short locate any more so clear it
            clearAutoLocate(true);
        }

    }

    /**
     * does this order have an approved auto locate
     */
    public boolean isApproved()
    {
        if (autoBorrowData != null && autoBorrowData.isApproved())
        {
            return true;
        }
        return false;
    }

    /**
     * Returns false only when the user declines or the amend is not approved; otherwise the caller
     * may apply the new size.
     */
    public boolean confirmSizeChange(Window parent, int newSize)
    {
        return confirmSizeChangeAmend(parent, newSize);
    }

    /**
     * Does this order have an existing approved auto locate but not enough to cover the new size. If so prompt the
     * user.
     *
     * @param newSize
     * @return boolean false if the user declined the amend or the amend was not approved,
     *         true otherwise.
     */
    private boolean confirmSizeChangeAmend(Window parent, int newSize)
    {
        boolean doSizeChange = true;
        if (autoBorrowData != null)
        {
            JComponent comp = getComponent();
            // The button's visibility, as set by updateState, decides whether the user is asked or
            // the locate is dropped silently.
            boolean autoLocateEnabled = comp == null ? false : comp.isVisible();
            int approvedQuantity = autoBorrowData.getApprovedQuantity();
            // Only an increase past the approved amount matters. With 500 approved, a new size of
            // 800 prompts, while 400 returns true without a prompt.
            if (autoBorrowData.isApproved() && newSize > approvedQuantity)
            {
                if (autoLocateEnabled)
                {
                    String sizeExceedsApprovedQtyWarning = MessageFormat.format(WARNING_PATTERN, approvedQuantity);
                    int selection = JOptionPane.showConfirmDialog(parent, sizeExceedsApprovedQtyWarning, SIZE_GT_LOCATE, JOptionPane.YES_NO_OPTION);
                    // The prompt and the user's answer are both logged.
                    StringOut.println(USER_VERIFICATION_PROMPT + sizeExceedsApprovedQtyWarning);
                    StringOut.println(USER_VERIFICATION_RESPONSE + ((selection == JOptionPane.YES_OPTION) ? YES_STR : NO_STR));

                    if (selection == JOptionPane.YES_OPTION)
                    {
                        doSizeChange = amendLocateAction(parent, autoBorrowData, newSize);
                    }
                    else
                    {
                        doSizeChange = false;
                    }
                }
                else
                {
                    // With the button hidden, the approved locate is cancelled and cleared, and
                    // the size change is allowed (doSizeChange stays true).
                    clearAutoLocate(true);
                }
            }
        }
        return doSizeChange;
    }

    /**
     * Returns true only when an approved locate existed and was cleared. The ids, provider and
     * company are captured, and the cancel sent, before clearLocate runs on the same data.
     */
    private boolean clearAutoLocate(boolean sendCancelIfNeeded)
    {
        if (disposed)
        {
            return false;
        }
        boolean cleared = isApproved();
        if (cleared && autoBorrowData != null)
        {
            if (sendCancelIfNeeded)
            {
                String lastRequestId = autoBorrowData.getLastRequestId();
                String origRequestId = autoBorrowData.getOrigRequestId();
                int providerId = autoBorrowData.getApprovedProviderId();
                int companyId = autoBorrowData.getCompanyId();

                StringOut.println("clearAutoLocate: sending cancel for " + autoBorrowData.toString());
                cancelLocate(lastRequestId, origRequestId, providerId, companyId);
            }
            autoBorrowData.clearLocate();
            if (model != null)
            {
                String locate = model.getShortLocate();
                // The model is called back only if the cleared data still matches the order's
                // current short locate.
                if (locate != null &&
                    autoBorrowData.isShortLocateAutoBorrow(model.getAutoBorrowProviders(), locate))
                {
                    // the cleared auto locate is still for the current short locate so call back
                    model.autoLocateCleared(autoBorrowData);
                }
            }
            // Refreshes the data and visibility from the model after the clear.
            updateState();
        }
        return cleared;
    }

    /**
     * Provides handling for the 'New' locate action
     */
    private class NewLocateAction implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            String cmd = e.getActionCommand();
            if ("ProviderChanged".equals(cmd))
            {
                OEAutoBorrowProvider provider = locateButton.getSelectedAutoBorrowProvider();
                if (provider != null)
                {
                    autoBorrowData.setAutoBorrowProvider(provider);
                    if (model != null)
                    {
                        model.autoBorrowProviderChanged(provider);
                    }
                }
                if (e.getSource() instanceof AutoBorrowButton)
                {
                    AutoBorrowButton abb = (AutoBorrowButton) e.getSource();
                    abb.clearActionPerformedTime();
                }
            }
            else
            {
                // The wait dialog is parented to the button's window and shares this instance's
                // message handler.
                AutoBorrowWaitDialog waitDialog = new AutoBorrowWaitDialog(SwingUtilities.windowForComponent(locateButton), getMessageHandler());

                // make sure we have the current quantity
                if (model != null)
                {
                    autoBorrowData.setRequestedQuantity(model.getOrderQuantity(true));
                }

                // Partial-acceptance and mode preferences come from the button; the call returns
                // true when the locate is approved.
                boolean located = waitDialog.newLocate(locateButton.isAcceptPartialLocate(), locateButton.isLocateModeBoth(), autoBorrowData);
                if (located)
                {
                    // clear existing one
                    clearAutoLocate(true);

                    autoBorrowData.setApprovedQuantity(waitDialog.getLocateQuantity());
                    autoBorrowData.setLoanReferenceId(waitDialog.getLocateLoanReferenceId());
                    autoBorrowData.setLastRequestId(waitDialog.getLocateId());
                    autoBorrowData.setApprovedProviderId(waitDialog.getProviderId());
                    autoBorrowData.setRate(waitDialog.getLocateRate());
                    StringOut.println("OE_AUTO_BORROW - New Locate approved and accepted: " + autoBorrowData.toString());
                    // The wait dialog is disposed on both paths before the model is told the
                    // outcome.
                    waitDialog.dispose();
                    if (model != null)
                    {
                        model.autoLocateComplete(true, autoBorrowData);
                    }
                }
                else
                {
                    waitDialog.dispose();
                    if (model != null)
                    {
                        model.autoLocateComplete(false, autoBorrowData);
                    }
                }
                waitDialog = null;
            }
        }
    }

    /**
     * Requests an amend of the existing locate to the new size and updates origData when it is approved.
     *
     * @param newSize
     * @return true if the amended locate was approved, false otherwise
     */
    public boolean amendLocateAction(Window parent, AutoBorrowData origData, int newSize)
    {
        // Partial acceptance is always false here, and the locate mode comes from AutoBorrowUtil
        // rather than the button. The requested quantity on origData is updated to newSize only
        // when the amend is approved.
        boolean success = false;
        AutoBorrowWaitDialog waitDialog = new AutoBorrowWaitDialog(parent, getMessageHandler());
        boolean located = waitDialog.amendLocate(false,
                                                 AutoBorrowUtil.isLocateModeBoth(),
                                                 origData,
                                                 newSize,
                                                 origData.getLastRequestId(),
                                                 origData.getOrigRequestId());
        if (located)
        {
            origData.setRequestedQuantity(newSize);
            origData.setApprovedQuantity(waitDialog.getLocateQuantity());
            origData.setLoanReferenceId(waitDialog.getLocateLoanReferenceId());
            origData.setLastRequestId(waitDialog.getLocateId());
            origData.setApprovedProviderId(waitDialog.getProviderId());
            StringOut.println("OE_AUTO_BORROW - Amend Locate approved and accepted: " + origData.toString());
            waitDialog.dispose();
            success = true;
            if (model != null)
            {
                model.autoLocateComplete(true, origData);
            }
        }
        else
        {
            waitDialog.dispose();
            success = false;
            if (model != null)
            {
                model.autoLocateComplete(false, origData);
            }
        }
        waitDialog = null;
        return success;
    }

    /**
     * Works on locate data loaded from an order message rather than this instance's field. With
     * 1000 approved and a new size of 1500, the user is prompted. Declining returns false.
     * Accepting makes the loaded data current, requests an amend, and on success writes it back to
     * the message. A size within the approval returns true.
     */
    public boolean confirmSizeChangeAutoBorrow(Window parent, int newSize, OEMessage orderMessage, SymbolData sd)
    {
        AutoBorrowData autoBorrowData = new AutoBorrowData();
        autoBorrowData.loadFrom(orderMessage);

        if (autoBorrowData.isApproved() && newSize > autoBorrowData.getApprovedQuantity())
        {
            boolean doSizeChange = false;

            int approvedQuantity = autoBorrowData.getApprovedQuantity();
            String WARNING_PATTERN = IdeaLinkBundleFactory.getString("AB_SizeGTLocate");
            String SIZE_GT_LOCATE = IdeaLinkBundleFactory.getString("AB_SizeGTLocateTitle");
            String sizeExceedsApprovedQtyWarning = MessageFormat.format(WARNING_PATTERN, approvedQuantity);
            int selection = JOptionPane.showConfirmDialog(parent, sizeExceedsApprovedQtyWarning, SIZE_GT_LOCATE, JOptionPane.YES_NO_OPTION);
            StringOut.println(USER_VERIFICATION_PROMPT + sizeExceedsApprovedQtyWarning);
            StringOut.println(USER_VERIFICATION_RESPONSE + ((selection == JOptionPane.YES_OPTION) ? YES_STR : NO_STR));

            if (selection == JOptionPane.YES_OPTION)
            {
                autoBorrowData.setSymbolData(sd);
                // setAutoBorrowData runs updateState, which overwrites the quantity from the
                // model; amendLocateAction then sets it to newSize if approved.
                setAutoBorrowData(autoBorrowData);
                boolean success = amendLocateAction(parent, autoBorrowData, newSize);
                if (success)
                {
                    doSizeChange = true;
                    autoBorrowData.saveTo(orderMessage);
                }
            }
            // The loaded data is disposed only when the user declined; after yes it remains this
            // instance's current data.
            if (selection != JOptionPane.YES_OPTION)
            {
                autoBorrowData.dispose();
            }
            return doSizeChange;
        }
        else
        {
            // Nothing needed confirming, so the temporary data is disposed and the size change is
            // allowed.
            autoBorrowData.dispose();
            return true;
        }
    }
}
