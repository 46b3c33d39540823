package com.rentazo.fa.view.oe.consolidator.confirm.models;

import com.google.common.collect.Sets;
import com.rentazo.fa.data.tm.confirm.OrderConfirmMessage;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.fa.view.oe.consolidator.confirm.listeners.OrderConfirmController;
import com.rentazo.fa.view.oe.consolidator.confirm.listeners.ValidationMessageResolvedListener;
import com.rentazo.fa.view.oe.validation.OEValidationMessage;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.util.StringOut;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;

/** The <code>ValidationMessageModel</code> merges and prunes validation messages resulting from the
 * preparation of initial order messages during the confirm process. Because there are user interactions
 * related to resolving these discrepencies the master list of messages is maintained here.
*/
public class ValidationMessageModel {
    // ========== Constants ============================================================================================
    private static final ResourceHandler resources = Resource.getResource(IdeaLinkBundle.class);
    /**
     * Resource strings are read once, when the class is initialized.
     */
    private static final String USER_VERIFICATION_PROMPT = resources.getResourceString("USER_VERIFICATION_Prompt");
    private static final String USER_VERIFICATION_RESPONSE = resources.getResourceString("USER_VERIFICATION_Response");
    private static final String MUST_BE_CORRECTED_STRING = resources.getResourceString("MUST_BE_CORRECTED_STRING");
    private static final String OK_STR = resources.getResourceString("OK_Str");

    // ========== Fields ===============================================================================================
    private OrderConfirmController controller;
    /**
     * Insertion order is kept, so messages come back in arrival order and resolve(row) finds the
     * earliest match. Duplicate detection in both sets depends on the message's equals and
     * hashCode.
     */
    private final LinkedHashSet<OEValidationMessage> outstanding;
    private HashSet<OEValidationMessage> resolved;
    private ArrayList<ValidationMessageResolvedListener> resolvedListeners;

    // ---------- Constructor --------------------------------------------------------------------------------------

    /** Instantiates the model
     * @param controller controls the interaction with user */
    public ValidationMessageModel(final OrderConfirmController controller) {
        setController(controller);
        resolvedListeners = new ArrayList<ValidationMessageResolvedListener>();
        outstanding = Sets.newLinkedHashSet();  // order matters
        resolved = new HashSet<OEValidationMessage>();
    }

    public OrderConfirmController getController() {
        return controller;
    }

    public void setController(final OrderConfirmController controller) {
        this.controller = controller;
    }

    // ========== Methods ==============================================================================================
    /** Accepts a list of messages to be added to the model. Previously resolved messages are skipped.
     * The outstanding list is then pruned.
     * @param messages latest messages to be merged */
    public void merge(final List<OEValidationMessage> messages) {
        // A message already in the resolved set never returns. Equal messages collapse into one,
        // which keeps its first position.
        for (final OEValidationMessage message : messages) {
            if (!resolved.contains(message)) {
                if (!outstanding.contains(message)) outstanding.add(message);
            }
        }
        prune();
    }

    /** Removes messages from the outstanding list whose source order row is disabled or has already
     * been checked off by the user.
     * 
     * @return boolean true if messages were removed */
    public boolean prune() {
        boolean pruned = false;
        final OrderConfirmModel orderModel = controller.getModel();
        final HashMap<String, OrderConfirmRow> allOrders = orderModel.getOrdersByKey();
        // Iterates over a copy because removing from the set it is iterating would throw
        // ConcurrentModificationException.
        final List<OEValidationMessage> mutable = new ArrayList<OEValidationMessage>( outstanding);
        for (final OEValidationMessage msg : mutable) {
            if (msg.getSource() instanceof OrderConfirmMessage) {
                final OrderConfirmMessage target = (OrderConfirmMessage) msg.getSource();
                final String key = orderModel.getOrderKey(target);
                final OrderConfirmRow order = allOrders.get(key);
                // A message stays outstanding when its row is not in the key map. Messages whose
                // source is not an order message are never pruned.
                final boolean available = (order == null) ? true : (order.isEnabled() && !order.isChecked());
                if (!available) {
                    outstanding.remove(msg);
                    pruned = true;
                }
            }
        }
        return pruned;
    }

    /** Removes the specified message from the outstanding list
     * @param message message to remove */
    public void remove(final OEValidationMessage message) {
        // Unlike resolve, this adds nothing to the resolved set and notifies no one, so a later
        // merge can bring the message back.
        if (message != null) {
            message.setResolved(true);
                outstanding.remove(message);
        }
    }

    /** Resolves the specified message. Also notifies listeners. If the specified message indicates that
     * it must be corrected, it is NOT added to the resolved list.
     * @param message message to be resolved */
    public void resolve(final OEValidationMessage message) {
        if (message != null) {
            /* print the user verification prompt and response */
            StringOut.println( USER_VERIFICATION_PROMPT + message);
            StringOut.println( USER_VERIFICATION_RESPONSE + OK_STR);
            message.setResolved(true);
            // The resolved set and the listeners are updated only if the message was actually
            // outstanding. A message whose text contains the must-be-corrected string is not
            // remembered, so the next merge can add it again.
            if (outstanding.remove(message)) {
                if (!message.toString().contains(MUST_BE_CORRECTED_STRING)) {
                    resolved.add(message);
                }
                notifyResolved(message);
            }
        }
    }

    /** Resolves the first outstanding message whose source is the specified orderConfirmRow
     * @param data the order row that has been acknowledged by the user */
    public void resolve(final OrderConfirmRow data) {
        // The break right after the removal is what keeps this for-each over the set from throwing
        // ConcurrentModificationException. The source is compared by identity.
        for (final OEValidationMessage msg : outstanding) {
            if (msg.getSource() == data) {
                msg.setResolved(true);
                outstanding.remove(msg);
                resolved.add(msg);
                notifyResolved(msg);
                break;
            }
        }
    }

    /** Merges the outstanding messages that are marked resolved back into the model, which prunes the
     * outstanding list. */
    public void revalidate() {
        // Every collected message is already outstanding, so the merge adds nothing. The real
        // effect is the prune it triggers.
        final ArrayList<OEValidationMessage> fixed = new ArrayList<OEValidationMessage>();
        for (final OEValidationMessage msg : outstanding) {
            if (msg.isResolved()) {
                fixed.add(msg);
            }
        }
        merge(fixed);
    }

    /** Returns true if the user has resolved an equal message, which the next merge skips
     * @param message message to look up
     * @return boolean */
    public boolean isResolved(final OEValidationMessage message) {
        return resolved.contains(message);
    }

    /** Returns true if there are outstanding validations
     * @return boolean */
    public boolean hasOutstandingMessages() {
        return outstanding.size() > 0;
    }

    /** Returns all currently outstanding messages
     * @return list of messages */
    public List<OEValidationMessage> getMessages() {
        // Returns a copy, so callers cannot change the outstanding set.
        return new ArrayList<OEValidationMessage>(outstanding);
    }

    /** Returns a copy of the list of ValidationMessageResolvedListener
     * @return list of listeners */
    public List<ValidationMessageResolvedListener> getResolvedListeners() {
        return new ArrayList<ValidationMessageResolvedListener>(resolvedListeners);
    }

    public void addResolvedListener(final ValidationMessageResolvedListener listener) {
        // Null listeners are ignored.
        if (listener != null) {
            resolvedListeners.add(listener);
        }
    }

    public void removeResolvedListener(final ValidationMessageResolvedListener listener) {
        resolvedListeners.remove(listener);
    }

    private void notifyResolved(final OEValidationMessage message) {
        if (message != null) {
            for (final ValidationMessageResolvedListener listener : resolvedListeners) {
                listener.onMessageResolved(message);
            }
        }
    }

    /**
     * Only the controller reference is dropped. The messages and listeners stay in place.
     */
    public void cleanup() {
        controller = null;
    }
}
