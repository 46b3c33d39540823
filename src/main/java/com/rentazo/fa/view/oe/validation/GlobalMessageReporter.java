/*
 * Provides a single process-wide entry point through which order-entry code asks for
 * confirmations, option choices and error messages. Each call first stores the caller's parent
 * component on the current observer, then forwards the request to one of the observer's add
 * methods, so how or whether anything is shown depends on the observer set at that moment. When no
 * observer is supplied, a PopupOEMessageObserver is used. Boolean results are turned back into
 * JOptionPane result codes, so callers can test them like dialog return values.
 */
package com.rentazo.fa.view.oe.validation;

import com.rentazo.fa.data.oe.OrderEntryStrings;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JOptionPane;

public class GlobalMessageReporter {
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private final static GlobalMessageReporter GLOBAL = new GlobalMessageReporter();

    public static GlobalMessageReporter getInstance() {
        return GLOBAL;
    }

    /**
     * Never null, because both the constructor and setObserver substitute a PopupOEMessageObserver
     * for null. It is shared by every caller, so the parent component set by one call stays until
     * the next call replaces it.
     */
    private OEMessageVerificationObserver observer;

    private GlobalMessageReporter() {
        setObserver(null);
    }

    public OEMessageVerificationObserver getObserver() {
        return observer;
    }

    public void setObserver(OEMessageVerificationObserver observer) {
        this.observer = (observer == null ? new PopupOEMessageObserver() : observer);
    }

    /**
     * Uses the question message type and no key, so the message's own title, text, type and
     * options form its comparison key.
     */
    public boolean isConfirm(Component parentComponent, Object message, String titleString, int options) {
        return isConfirm(parentComponent, message, titleString, options, JOptionPane.QUESTION_MESSAGE, null);
    }

    public boolean isConfirm(Component parentComponent,
                             Object message, String titleString, int options, int type, String comparableKey) {
        observer.setParentComponent(parentComponent);
        return observer.addConfirm(message, titleString, options, type, comparableKey);
    }

    /**
     * Same as the six-argument form, with the warning message type.
     */
    public int showConfirm(Component parentComponent,
                           Object message, String titleString, int options, String comparableKey) {
        return showConfirm(parentComponent, message, titleString,
                options, JOptionPane.WARNING_MESSAGE, comparableKey);
    }

    public int showConfirm(Component parentComponent, Object message, String titleString, int options, int type, String comparableKey) {
        observer.setParentComponent(parentComponent);
        boolean success = observer.addConfirm(message, titleString, options, type, comparableKey);
        return getConfirmCode(success, options);
    }

    /**
     * The return is not the chosen option's index: success only means the observer matched
     * successOption, and the result is mapped from optionType like a confirmation.
     */
    public int showOption(Component parentComponent, Object message,
                          String titleString, int optionType, int type,
                          String comparableKey, Object[] options,
                          Object initialValue, int successOption) {
        observer.setParentComponent(parentComponent);
        boolean success = observer.addOption(message, titleString, optionType,
                type, comparableKey, options, initialValue, successOption);
        return getConfirmCode(success, optionType);
    }

    public void message(Container parentComponent, String errorStr) {
        String titleString =
                OrderEntryStrings.resourceHandler.getString("message.title.informational");
        message(parentComponent, errorStr, titleString);
    }

    /**
     * Always shown with the error message type, whatever the wording of the text.
     */
    public void message(Container parentComponent, String errorStr,
                        String titleString) {
        observer.setParentComponent(parentComponent);
        observer.addError(errorStr, titleString, JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Maps the confirmation result to a JOptionPane result code for the given option type.
     *
     * @param confirm true if the message was confirmed
     * @param options the JOptionPane option type
     * @return the JOptionPane result code
     */
    private int getConfirmCode(boolean confirm, int options) {
        // A confirmed YES_NO_OPTION returns YES_OPTION and a refused OK_CANCEL_OPTION returns
        // CANCEL_OPTION; any other option type, such as DEFAULT_OPTION, falls back to YES_OPTION
        // or CANCEL_OPTION.
        if (confirm) {
            switch (options) {
                case JOptionPane.YES_NO_CANCEL_OPTION:
                    return JOptionPane.YES_OPTION;
                case JOptionPane.YES_NO_OPTION:
                    return JOptionPane.YES_OPTION;
                case JOptionPane.OK_CANCEL_OPTION:
                    return JOptionPane.OK_OPTION;
            }
            return JOptionPane.YES_OPTION;
        } else {
            switch (options) {
                case JOptionPane.YES_NO_CANCEL_OPTION:
                    return JOptionPane.NO_OPTION;
                case JOptionPane.YES_NO_OPTION:
                    return JOptionPane.NO_OPTION;
                case JOptionPane.OK_CANCEL_OPTION:
                    return JOptionPane.CANCEL_OPTION;
            }
            return JOptionPane.CANCEL_OPTION;
        }
    }
}
