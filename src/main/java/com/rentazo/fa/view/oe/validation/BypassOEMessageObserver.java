package com.rentazo.fa.view.oe.validation;

/**
 *
 * This is a dummy version of the global OE message observer, it intentionally
 * does all of its work WITHOUT displaying messages
 *
 */
public class BypassOEMessageObserver extends OEMessageVerificationObserver {

    public void add(OEValidationMessage msg) {
    }

    @Override
    public void add(Object msg) {
    }

    @Override
    public boolean remove(OEValidationMessage msg) {
        return true;
    }

    @Override
    public boolean isValid() {
        return true;
    }

    /**
     * Every confirmation succeeds without a dialog, and errors are dropped silently.
     */
    @Override
    protected boolean processConfirm(OEValidationMessage msg) {
        return true;
    }

    @Override
    protected void processError(OEValidationMessage msg) {
    }
}
