package com.rentazo.fa.data.oe;

import com.rentazo.fa.view.oe.validation.OEValidationMessage;

import java.awt.Component;
import java.util.List;

/**
 * Collects what checking an order found: errors, questions for the user to confirm and requests
 * to verify the user, and shows them over a parent component.
 */
public interface OEMessageVerifyObserver {

    /** adds a message made elsewhere */
    void add(Object message);

    /** adds an error, which keeps the order from being sent */
    void addError(Object message, String title, int type);

    /** @return true when the user confirmed the question */
    boolean addConfirm(Object message, String title, int options, int type, String messageKey);

    /** @return true when the user verified */
    boolean addVerifyUser(Object message);

    OEValidationMessage addMessage(Object message, String title, int options, int type, String messageKey);

    List<OEValidationMessage> getMessages();

    /** @return true when an error was found */
    boolean hasError();

    /** @return true when nothing found is left unresolved */
    boolean isValid();

    void setParentComponent(Component parent);

    Object getCurrentMessageSource();

    void setCurrentMessageSource(Object currentMessageSource);
}
