package com.rentazo.fa.view.oe.consolidator.confirm.actions;

import com.rentazo.fa.data.oe.DefaultOEMessageVerifier;
import com.rentazo.fa.data.oe.LastOrderSent;
import com.rentazo.fa.data.oe.OEMessageVerifier;
import com.rentazo.fa.data.oe.OEMessageVerifyObserver;
import com.rentazo.fa.view.action.SendMessageCommand;
import com.rentazo.fa.view.oe.NewOrderVerifier;
import com.rentazo.fa.view.oe.consolidator.confirm.models.ValidationMessageModel;
import com.rentazo.fa.view.oe.validation.GlobalMessageReporter;
import com.rentazo.fa.view.oe.validation.OEMessageVerificationObserver;
import com.rentazo.fa.view.oe.validation.OEValidationMessage;
import com.rentazo.util.OEUtil;
import com.rentazo.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * Variation of base class. Orders submitted are validated and added to a commit list instead of being sent.
 * Committing sends them all, assigning a common wave ID to those that have none.
 */
public class SendSingleOrderInBatchCommand extends SendMessageCommand {
    /**
     * Holds the verifier's own observer while the batch observer is swapped in for validation.
     */
    private OEMessageVerifyObserver oldObserver;
    private ValidationMessageModel accepted;
    private OEMessageVerificationObserver observer = new OEMessageVerificationObserver() {
        // A warning the user has accepted in the confirm console passes, so the order is queued.
        @Override
        protected boolean processConfirm(OEValidationMessage msg) {
            return accepted.isResolved(msg);
        }
    };
    /**
     * Validated commands wait here until commit. Commit does not clear the list, so calling it
     * again resends every command.
     */
    private ArrayList<SendMessageCommand> commits = new ArrayList<SendMessageCommand>();

    public SendSingleOrderInBatchCommand(ValidationMessageModel accepted) {
        this.accepted = accepted;
    }

    /**
     * A true result means the order was validated and queued, not sent.
     */
    protected boolean sendMessage() {
        setupObserver();

        // validate the message
        boolean valid = validate();

        // If the message is still valid
        if (valid) {
            // Save the parameters
            OEUtil.createAlgoParametersOrder(message);
            // Add the message to the list to commit after all orders have been validated
            commits.add(createSendMessageCommand());
        }

        // Teardown restores the verifier's observer but leaves the global reporter with no
        // observer, not the previous one.
        teardownObserver();

        return valid;
    }

    /**
     * Performs validation
     * 
     * @return true if the message is valid, else false
     */
    private boolean validate() {
        // The previous message source is saved and restored, so one validation does not change the
        // source seen by another.
        Object oldSrc = observer.getCurrentMessageSource();

        observer.setCurrentMessageSource(messageSource);

        // The verifier is told it is checking part of a batch.
        verifier.setBatchOrder(true);

        boolean valid = verifier.isValid();

        observer.setCurrentMessageSource(oldSrc);
        return valid;
    }

    private void setupObserver() {
        if (verifier instanceof NewOrderVerifier) {
            NewOrderVerifier nov = (NewOrderVerifier) verifier;
            oldObserver = nov.getObserver();
            nov.setObserver(observer);
        }

        GlobalMessageReporter.getInstance().setObserver(observer);
    }

    private void teardownObserver() {
        if (verifier instanceof NewOrderVerifier) {
            ((NewOrderVerifier) verifier).setObserver(oldObserver);
        }

        oldObserver = null;
        GlobalMessageReporter.getInstance().setObserver(null);
    }

    /**
     * Commit the confirm
     * 
     * @return true if every message was sent, else false
     */
    public boolean commit() {
        boolean success = true;

        // One wave ID is generated per commit. Every command without a wave ID gets it, and
        // commands that already have one keep theirs.
        String waveID = Util.generateGUID();

        // Iterate over the commands
        for (SendMessageCommand command : commits) {
            // Obtain the waveID
            String currentWaveID = command.getWaveID();

            // If no waveID is set for this command
            if (currentWaveID == null || currentWaveID.isEmpty()) {
                // Set the new waveID
                command.setWaveID(waveID);
            }

            // If we are unable to execute the command
            if (!executePrevalidatedCommit(command)) {
                // Mark the success as false
                success = false;
                // A failed send does not stop the rest. The result is false if any send fails.
                continue;
            }

            // Recorded only for sent commands, so it ends on the last one that succeeded.
            LastOrderSent.setLastOrder(command.getMessage());

        }

        return success;
    }

    /**
     * Sends with a default verifier so the order is not validated a second time, then puts the
     * original verifier back.
     */
    private boolean executePrevalidatedCommit(SendMessageCommand command) {
        // store verifier
        OEMessageVerifier original = command.getVerifier();
        // the order was already validated, so send it with the default verifier
        command.setVerifier(new DefaultOEMessageVerifier());

        // Execute the command
        boolean success = command.execute();

        // restore verifier
        command.setVerifier(original);

        // Return the success
        return success;
    }

    /**
     * @return whether validation of the submitted orders succeeded
     */
    public boolean wasSuccessful() {
        // Reflects every message the observer collected across all submitted orders.
        return this.observer.isValid();
    }

    /**
     * Access to the validation results
     * 
     * @return - the collected validation messages
     */
    public List<OEValidationMessage> getValidationMessages() {
        return this.observer.getMessages();
    }

    /**
     * Wraps the current message and verifier in a plain SendMessageCommand.
     * 
     * @return the new command
     */
    private SendMessageCommand createSendMessageCommand() {
        // The new command shares the message and verifier instances with this one.
        return new SendMessageCommand(message, verifier);
    }

    /**
     * Allow insertion of an additional message into the list
     */
    public void injectValidationMessage(Object message, String title, int options, int type) {
        // The message is added to the same collection that wasSuccessful and getValidationMessages
        // read.
        this.observer.addMessage(message, title, options, type, null);
    }

}
