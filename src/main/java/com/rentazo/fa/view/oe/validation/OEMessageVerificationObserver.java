/*
 * Keeps a thread-safe list of validation messages and runs each new message through a protected
 * hook that decides its outcome. Each addConfirm, addOption and addVerifyUser call resolves the
 * text, builds an OEValidationMessage, appends it, calls the matching hook and stores the hook's
 * answer with setResolved; addError calls its hook without setting a result. The hooks here refuse
 * or do nothing, so subclasses that override them decide what the user sees. isValid then reports
 * whether every stored message ended up resolved, and the current message source set by callers is
 * carried into every message built afterwards.
 */
package com.rentazo.fa.view.oe.validation;

import com.rentazo.fa.data.Html2Text;
import com.rentazo.fa.data.oe.OEMessageVerifyObserver;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JTextPane;
import javax.swing.text.JTextComponent;

public class OEMessageVerificationObserver implements OEMessageVerifyObserver {

    /**
     * A copy-on-write list lets isValid and getMessages iterate a snapshot while other threads add
     * or remove messages.
     */
    private final List<OEValidationMessage> messages = new CopyOnWriteArrayList<OEValidationMessage>();
    private Component target;

    /**
     * Stamped into every message and comparison key built after it is set, until it is changed
     * again.
     */
    private Object currentMessageSource;

    public void add(Object msg) {
        // The cast means that anything other than an OEValidationMessage fails with
        // ClassCastException.
        messages.add((OEValidationMessage) msg);
    }

    public boolean remove(OEValidationMessage msg) {
        // Removal uses OEValidationMessage.equals, so it removes the first stored message with the
        // same comparison key, not necessarily this instance.
        return messages.remove(msg);
    }

    public boolean isValid() {
        // An empty list counts as valid; one unresolved message, including any added by addError,
        // makes it invalid.
        for (OEValidationMessage msg : messages) {
            if (!msg.isResolved()) {
                return false;
            }
        }
        return true;
    }

    public List<OEValidationMessage> getMessages() {
        return new ArrayList<OEValidationMessage>(messages);
    }

    public int size() {
        return messages.size();
    }

    public OEValidationMessage addMessage(Object message, String titleStr,
                                 int options, int type,
                                 String messageKey) {
        message = resolveMessage(message);
        VMComparable comparable = null;
        // With a key, the message text is left out of the comparison key, so two messages with the
        // same title, key, type, options and source are equal whatever their text; without one,
        // OEValidationMessage builds the key from the text.
        if (messageKey != null) {
            comparable = new VMComparable(titleStr, messageKey, type, options,
                    currentMessageSource);
        }
        OEValidationMessage msg = new OEValidationMessage(titleStr, message, type, options,
                currentMessageSource, comparable);
        add(msg);

        return msg;
    }

    public OEValidationMessage addOptionMessage(Object message, String titleStr,
                                       int optionType, int type,
                                       String messageKey, Object[] options,
                                       Object initialValue, int successOption) {
        message = resolveMessage(message);
        VMComparable comparable = null;
        if (messageKey != null) {
            comparable = new VMComparable(titleStr, messageKey, type,
                    optionType, currentMessageSource);
        }
        OEValidationMessage msg =
                new OEValidationMessage(titleStr, message, type, optionType,

                        currentMessageSource, comparable,
                        options, initialValue, successOption);
        add(msg);
        return msg;
    }

    public boolean addConfirm(Object message, String titleStr,
                            int options, int type,
                            String messageKey) {
        OEValidationMessage msg = addMessage(message, titleStr,
                options, type, messageKey);
        // The message is stored before the hook runs, and it stays stored with its result whether
        // the hook accepts or refuses.
        boolean resolved = processConfirm(msg);
        msg.setResolved(resolved);
        return resolved;
    }

    public boolean addOption(Object message, String titleStr,
                                    int optionType, int type,
                                    String messageKey, Object[] options,
                                    Object initialValue, int successOption) {
        OEValidationMessage msg = addOptionMessage(message, titleStr,
                optionType, type, messageKey,
                options, initialValue, successOption);
        boolean resolved = processOption(msg);
        msg.setResolved(resolved);
        return resolved;
    }

    public void addError(Object message, String titleStr, int type) {
        // Errors get option type 0 and no key, and their resolved flag is never set here.
        OEValidationMessage msg = addMessage(message, titleStr, 0, type,
                null);
        processError(msg);
    }

    public boolean addVerifyUser(Object message) {
        // Stored under the title "Verify User" and type -99; the result of processVerifyUser
        // becomes the resolved flag.
        OEValidationMessage msg = addMessage(message, "Verify User",
                0,
                -99, null);
        boolean resolved = this.processVerifyUser(msg);
        msg.setResolved(resolved);
        return resolved;
    }

    /**
     * The base hooks refuse every confirmation, option and verification and show nothing; a
     * subclass must override them to ask the user.
     */
    protected boolean processConfirm(OEValidationMessage msg) {
        return false;
    }

    protected boolean processOption(OEValidationMessage msg) {
        return false;
    }

    protected void processError(OEValidationMessage msg) {
    }

    protected boolean processVerifyUser(OEValidationMessage msg) {
        return false;
    }

    public Component getTarget() {
        return target;
    }

    public void setParentComponent(Component target) {
        this.target = target;
    }

    public boolean hasError() {
        return false;
    }

    public Object getCurrentMessageSource() {
        return currentMessageSource;
    }

    public void setCurrentMessageSource(Object currentMessageSource) {
        this.currentMessageSource = currentMessageSource;
    }


    /**
     * This method pulls the text out of the component or
     * object passed in and converts HTML text to plain text.
     *
     * @param message the message or component holding it
     * @return the resolved message
     */
    protected Object resolveMessage(final Object message) {
        // A component is replaced by the first text found inside it, or kept as is when none is
        // found. A string then has each "<br>" turned into a space before Html2Text converts it,
        // so "a<br>b" reaches it as "a b".
        Object tmp = message;
        if (tmp instanceof Component) {
            String txt = findText((Component) tmp);
            tmp = txt == null ? tmp : txt;
        }
        if (tmp instanceof String) {
            tmp = ((String) tmp).replaceAll("<br>"," ");
            tmp = Html2Text.doHtml2Text((String) tmp);
        }
        return tmp;
    }

    /**
     * For the specified component, this method returns the text of the first text component
     * found in it or its children, or null if there is none.
     *
     * @param component the component to search
     * @return the text found, or null
     */
    private String findText(Component component) {
        String text = null;
        // A text component ends the search even when its text is empty, and its own children are
        // not searched; other containers are searched depth first in child order, stopping at the
        // first non-null text.
        if (component instanceof JTextComponent) {
            JTextComponent txt = (JTextComponent) component;
            if (txt instanceof JTextPane) {
                String type = ((JTextPane) txt).getContentType();
                // Only a JTextPane whose content type is text/html, compared case-insensitively,
                // takes the HTML path.
                if (type.toLowerCase().equals("text/html")) {
                    return getHTMLText((JTextPane) txt);
                }
            }
            text = txt.getText();
        } else if (component instanceof Container) {
            Container container = (Container) component;
            int count = container.getComponentCount();
            for (int i = 0; i < count; i++) {
                Component comp = container.getComponent(i);
                text = findText(comp);
                if (text != null) {
                    break;
                }
            }
        }
        return text;
    }

    private String getHTMLText(JTextPane txt) {
        // Selecting everything and reading the selected text yields the document's content without
        // markup, while getText on an HTML pane returns the markup; the getText fallback covers a
        // null selection.
        int start = txt.getSelectionStart();
        int end = txt.getSelectionEnd();
        txt.setSelectionStart(0);
        txt.setSelectionEnd(txt.getText().length());
        String str = txt.getSelectedText();
        if (str == null) {
            str = txt.getText();
        }
        str = str == null ? "" : str.trim();
        // The caller's selection is restored, so reading the message does not change what the user
        // sees selected.
        txt.setSelectionStart(start);
        txt.setSelectionEnd(end);
        //Replace any carriage returns or newlines with ` - `
        str = str.replaceAll("\\r\\n", " - ");
        // Windows line breaks are replaced first, so "a\r\nb" becomes "a - b" with one separator
        // and no stray carriage return.
        str = str.replaceAll("\\n", " - ");
        return str;
    }
}
