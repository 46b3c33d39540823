package com.rentazo.fa.data.oe;

import com.rentazo.fa.view.oe.validation.OEMessageVerificationObserver;
import com.rentazo.fa.view.oe.validation.OEValidationMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects what checking the orders that close positions found, without asking the user about
 * each order: errors, and warnings for questions and user verifications. The caller then shows
 * them all at once and lets the user decide.
 */
public class ClosePositionVerifyObserver extends OEMessageVerificationObserver {

    private final List<String> warningList = new ArrayList<>();
    private final List<String> errorList = new ArrayList<>();

    /** @return the questions and verifications found, as text */
    public List<String> getWarningList() {
        return warningList;
    }

    /** @return the errors found, as text */
    public List<String> getErrorList() {
        return errorList;
    }

    /** a question is kept as a warning and counted as answered yes for now */
    @Override
    protected boolean processConfirm(OEValidationMessage msg) {
        warningList.add(String.valueOf(msg.getMessage()));
        return true;
    }

    @Override
    protected void processError(OEValidationMessage msg) {
        errorList.add(String.valueOf(msg.getMessage()));
    }

    /** a verification is kept as a warning, so the user approves it with the others */
    @Override
    protected boolean processVerifyUser(OEValidationMessage msg) {
        warningList.add(String.valueOf(msg.getMessage()));
        return true;
    }

    @Override
    public boolean hasError() {
        return !errorList.isEmpty();
    }
}
