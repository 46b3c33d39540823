/*
 * Shows each validation message as a modal JOptionPane dialog, parented on an explicit popup root
 * or otherwise on the active window, and turns the user's answer into the resolved flag the base
 * observer stores. Confirmations, option choices, errors and user verification each override one
 * base hook. Confirmation and option answers are also kept in lastResult for getResolvedResult.
 * Confirmations with string text are logged with the prompt and the answer, and messages skip the
 * base class's text resolution and reach the dialog as given.
 */
package com.rentazo.fa.view.oe.validation;

import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.fa.view.oe.OEViewLogUtil;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.util.StringOut;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;

import javax.swing.FocusManager;
import javax.swing.JOptionPane;

public class PopupOEMessageObserver extends OEMessageVerificationObserver {
    /**
     * The prompt, response and button words are read once from the resource bundle when the class
     * loads and are used only in the confirmation log lines.
     */
    private static final ResourceHandler resources = Resource.getResource(IdeaLinkBundle.class);
    private static final String USER_VERIFICATION_PROMPT = resources.getResourceString("USER_VERIFICATION_Prompt");
    private static final String USER_VERIFICATION_RESPONSE =
            resources.getResourceString("USER_VERIFICATION_Response");
    private static final String YES_STR = resources.getResourceString("Yes_Str");
    private static final String NO_STR = resources.getResourceString("No_Str");
    private static final String OK_STR = resources.getResourceString("OK_Str");
    private static final String CANCEL_STR = resources.getResourceString("Cancel_Str");

    private Component popupRoot;
    /**
     * Starts at -1; showConfirmDialog and showOptionDialog also return -1 when the dialog is
     * closed without a choice.
     */
    int lastResult = -1;

    public Container getLastFocusedContainer() {
        Window window = null;
        window = FocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
        // walk up to the first showing owner window
        while (window != null && !window.isShowing()) {
            window = window.getOwner();
        }
        return window;
    }

    public Component getPopupRoot() {
        // When no popup root is set, the parent is looked up again on each call, so dialogs follow
        // whichever window is active at that moment.
        return popupRoot == null ? getLastFocusedContainer() : popupRoot;
    }

    public void setPopupRoot(Component popupRoot) {
        this.popupRoot = popupRoot;
    }

    protected boolean processConfirm(OEValidationMessage msg) {
        Component parent = getPopupRoot();
        lastResult = JOptionPane.showConfirmDialog(parent, msg.getMessage(),
                msg.getTitle(), msg.getOptionType(), msg.getType());

        // log user verification
        if (msg.getMessage() instanceof String) {
            StringOut.println(USER_VERIFICATION_PROMPT + msg.getTitle() + ": " + msg.getMessage());
            if (msg.getOptionType() == JOptionPane.YES_NO_OPTION) {
                StringOut.println(USER_VERIFICATION_RESPONSE
                        + (lastResult == JOptionPane.YES_OPTION ? YES_STR : NO_STR));
            } else {
                StringOut.println(USER_VERIFICATION_RESPONSE
                        + (lastResult == JOptionPane.YES_OPTION ? OK_STR : CANCEL_STR));
            }
        }

        // YES_OPTION and OK_OPTION are both 0 in JOptionPane, so an OK answer also counts as
        // confirmed; the OK/Cancel log line above relies on the same equality.
        return lastResult == JOptionPane.YES_OPTION;
    }

    protected boolean processOption(OEValidationMessage msg) {
        Component parent = getPopupRoot();
        lastResult = JOptionPane.showOptionDialog(parent, msg.getMessage(),
                msg.getTitle(), msg.getOptionType(), msg.getType(), null,
                msg.getOptions(), msg.getInitialValue());
        // Success is a match on the chosen index: for options {"Send", "Cancel"} with
        // successOption 0, clicking Send returns 0 and resolves the message, while Cancel returns
        // 1 and does not.
        return lastResult == msg.getSuccessOption();
    }

    protected void processError(OEValidationMessage msg) {
        Component parent = getPopupRoot();
        JOptionPane.showMessageDialog(parent, msg.getMessage(), msg.getTitle(),
                msg.getType());
    }

    protected boolean processVerifyUser(final OEValidationMessage msg) {
        boolean valid = false;
        Container parentContainer = null;
        Component parent = getPopupRoot();
        // Only a Container root is passed on; any other component, or no window at all, passes
        // null to verifyOwner.
        if (parent instanceof Container) {
            parentContainer = (Container) parent;
        }
        int authorized = OEViewLogUtil.verifyOwner(parentContainer,
                "username.password.order.entry.dialog.title");
        // -1 shows an error and then refuses, 0 refuses, and 1 accepts. Any other value also
        // refuses. lastResult is OK_OPTION when accepted and CANCEL_OPTION when refused.
        switch (authorized) {
            case -1:
                OEViewLogUtil.showErrorMessage("message.error.not.authorized");
                // falls through
            case 0:
                lastResult = JOptionPane.CANCEL_OPTION;
                break;
            case 1:
                lastResult = JOptionPane.OK_OPTION;
                valid = true;
                break;
        }
        return valid;
    }

    @Override
    protected Object resolveMessage(Object message) {
        // messages are shown as given
        return message;
    }

    public int getResolvedResult() {
        return lastResult;
    }

}
