/*
 * Builds and shows the Swing dialog that reports missing alternate identifiers (AltIDs), either
 * for one symbol or for a list of entries the caller supplies. The private constructor lets the
 * base class supply errorList and displaySymbol, and then builds the dialog content straight away.
 * The static entry points create a verifier and then either show that content in a JOptionPane or
 * wrap the base class's validation message. Every dialog is built by getAltIdDialogPanel, which
 * stacks an optional "Using:" and header pane, the error and warning list panes, and a prompt
 * pane. When dontAllowSendOnMissingAltIds is true, the dialogs shown by checkAltId and
 * continueWithInvalidAltIds offer only an OK button and return false.
 */
package com.rentazo.fa.view.oe;

import com.rentazo.fa.data.AltIdVerifierBase;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.view.common.ui.HTMLMessagePane;
import com.rentazo.fa.view.oe.validation.OEValidationMessage;
import com.rentazo.util.Util;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

/**
 * Checks a symbol for missing alternate identifiers (AltIDs) and builds the dialog content shown to the trader.
 */
public class AltIdVerifier extends AltIdVerifierBase {
    private static final String NBSP = "\u00A0";

    public static final String TITLE_WARN = "Verify Warnings";
    public static final String TITLE_ERROR = "AltID Errors";

    public static final String MSG_ERROR = "There are AltID errors.";
    public static final String PROMPT_CANNOT_CONTINUE = "<br>You cannot continue.<br>" + NBSP;
    public static final String PROMPT_CONTINUE = "<br>Continue with the orders that can be sent?<br>" + NBSP;

    private static final String PROMPT_CONTINUE2 = "<br>Do you want to continue?<br>" + NBSP;

    private static final String ALT_ID_FILE_VM_OPTION = "RequiredAltIDErrMsg";

    /**
     * Chosen once, when the class initializes: the error icon if sending is blocked on missing
     * AltIDs, else the warning icon. checkAltId and the validation message use it, while
     * getOKFromShownDialog picks its icon from its own flag.
     */
    private static final int MSG_TYPE = dontAllowSendOnMissingAltIds() ? JOptionPane.ERROR_MESSAGE : 
        JOptionPane.WARNING_MESSAGE;

    private final Container parent;
    /**
     * Built once in the constructor by init; null means the symbol has no missing AltIDs, which
     * checkAltId treats as success.
     */
    private final Object[] dialogContent;

    private AltIdVerifier(Container parent, SymbolData symbolData) {
        super(symbolData);

        this.parent = parent;
        // When errors exist, building the content may read the template file named by the
        // RequiredAltIDErrMsg property, and it shows a message dialog if that read fails, so
        // construction can have UI side effects.
        dialogContent = init();
    }

    /**
     * @returns the dialog content listing the missing identifying codes for the symbol, followed by the prompt, or
     *          <code>null</code> if nothing is missing
     */
    private Object[] init() {
        // Returns null rather than empty content, because callers test for null to decide whether
        // to show anything.
        if (errorList == null || errorList.isEmpty()) return null;

        String displayLine = String.format("The identifying codes are missing for %s:", displaySymbol);

        String errorMsg = displayLine + "<br>";
        String prompt = dontAllowSendOnMissingAltIds() ? PROMPT_CANNOT_CONTINUE : PROMPT_CONTINUE2;

        // useCustomHtml is true, so the list pane is formatted through the file template whenever
        // one is available; no warning list is passed.
        return getAltIdDialogPanel(parent, errorMsg, errorList, null, null, prompt, true);
    }

    /**
     * Joins the entries with <br> into one HTML string (entries "A" and "B" give "A<br>B") and
     * returns an editor pane for it, or null for a null or empty list. Custom formatting is used
     * when the flag is set or any entry contains "The identifying codes are missing for ". It runs
     * String.format with the file template as the format and the joined text as its only argument,
     * and it is skipped if no template is available.
     */
    private static JComponent getAltIdDialogPaneFromList(Component parent, List<String> errorList,
            boolean useCustomHtml) {

        JComponent retval = null;

        if (errorList != null && !errorList.isEmpty()) {
            String errMsg = "";

            for (Iterator<String> iter = errorList.iterator(); iter.hasNext();) {
                errMsg += iter.next();

                if (!useCustomHtml) {
                    // Tested against the text accumulated so far, so once any entry contains the
                    // phrase the flag stays set for the rest of the loop.
                    if (errMsg.contains("The identifying codes are missing for ")) {
                        useCustomHtml = true;
                    }
                }

                if (iter.hasNext()) errMsg += "<br>";
            }

            if (useCustomHtml) {
                String formatStr = getErrorFormatTemplateFromFile(parent);
                if (formatStr != null) {
                    errMsg = String.format(formatStr, errMsg);
                }
            }

            JEditorPane pane = new JEditorPane("text/html", errMsg);

            // Ten or more entries, say 12, go in a scroll pane whose preferred height is pinned at
            // 160 pixels while the width follows the content; with 9 entries the editor pane is
            // returned bare.
            if (errorList.size() >= 10) {
                retval = new JScrollPane(pane) {

                    @Override
                    public Dimension getPreferredSize() {
                        final Dimension dim = super.getPreferredSize();
                        int width = dim.width;
                        return new Dimension(width, 160);
                    }
                };

                // Moves the caret to the first character so the scroll pane shows the top of the
                // list.
                pane.setCaretPosition(0);
            } else {
                retval = pane;
            }
        }

        return retval;
    }

    /**
     * Returns "Using: " followed by the display names of the comma-separated PARAMS entries joined
     * with ", ", or an empty string when AltID VM parameters are not in use. Example: PARAMS "a,b"
     * gives "Using: " plus the display name of a, then ", ", then that of b.
     */
    private static String getUsingLine() {
        if (!usingAltIdVmParams()) return "";

        List<String> paramList = new ArrayList<String>(Arrays.asList(PARAMS.split(",")));

        String msg = "";

        for (int ii = 0; ii < paramList.size(); ii++) {
            if (ii != 0) msg += ", ";

            String param = paramList.get(ii);
            String displayName = getDisplayNameOfParam(param);
            msg += displayName;
        }

        return "Using: " + msg;
    }

    /**
     * Returns null when the property is unset or empty, the file is empty, or the read fails. A
     * failed read also shows a dialog, and this happens again on every call that builds a list
     * pane with custom formatting.
     */
    private static String getErrorFormatTemplateFromFile(Component parent) {
        String retval = null;

        String filename = System.getProperty(ALT_ID_FILE_VM_OPTION);

        if (filename != null && !filename.isEmpty()) {
            List<String> lines = null;

            try {
                filename = Util.resolveWindowsVariables(filename);
                // The path is expanded for Windows variables first, and the lines are decoded in
                // the platform default charset.
                lines = Files.readAllLines(Paths.get(filename), Charset.defaultCharset());
            } catch (IOException ex) {
                final String msg = "You are using the VM Option:\n" + "-D" + ALT_ID_FILE_VM_OPTION + "=" + filename + "\n"
                        + "However, that file does NOT exist, so it will be ignored.";
                JOptionPane.showMessageDialog(parent, msg);
            }

            if (lines != null && !lines.isEmpty()) {
                // the template lines are joined without separators
                retval = "";
                for (String line : lines) {
                    retval += line;
                }
            }
        }

        return retval;
    }

    private Object[] getErrors() {
        return dialogContent;
    }

    /**
     * Wraps the base class's validation text in an OEValidationMessage with the class-wide
     * MSG_TYPE; a null text gives null.
     */
    private OEValidationMessage getOEValidationMessage() {
        final String msg = getValidationMessage();
        if (msg == null) return null;

        return new OEValidationMessage("", msg, MSG_TYPE, 0, null, null);
    }

    /**
     * @return true if no identifying codes are missing or the user chose to continue
     */
    public static boolean checkAltId(Container parent, SymbolData symbolData) {
        // Starts true, so a symbol with no missing AltIDs passes without any dialog.
        boolean isOK = true;

        AltIdVerifier altIdVerifier = new AltIdVerifier(parent, symbolData);
        Object[] dialogContent = altIdVerifier.getErrors();

        if (dialogContent != null) {
            final String title = OrderEntryStrings.CONFIRM_ORDER;

            int result = JOptionPane.NO_OPTION;

            // When sending is blocked, only an OK button is offered and its result is ignored, so
            // result stays NO_OPTION and the method returns false.
            if (dontAllowSendOnMissingAltIds()) {
                String[] options = new String[] { "OK" };

                JOptionPane.showOptionDialog(parent, dialogContent, title, JOptionPane.YES_NO_OPTION, MSG_TYPE, null,
                        options, options[0]);
            } else {
                result = JOptionPane.showOptionDialog(parent, dialogContent, title, JOptionPane.YES_NO_OPTION, MSG_TYPE, null,
                        null, null);
            }

            // OK_OPTION and YES_OPTION share the value 0, so the Yes button counts as continuing;
            // No or closing the dialog (CLOSED_OPTION) gives false.
            isOK = (result == JOptionPane.OK_OPTION);
        }

        return isOK;
    }

    public static OEValidationMessage getAltIdValidationMessage(Container parent, SymbolData symbolData) {
        // Returns null for a null or invalid symbol before any verifier, and so any dialog
        // content, is built.
        if (symbolData == null || !symbolData.isSymbolValid()) return null;

        AltIdVerifier altIdVerifier = new AltIdVerifier(parent, symbolData);
        return altIdVerifier.getOEValidationMessage();
    }

    /**
     * @return <code>null</code> if no error, else the error message
     */
    public static String getAltIdValidationMessageString(Container parent, SymbolData symbolData) {
        String retval = null;

        OEValidationMessage oevm = getAltIdValidationMessage(parent, symbolData);
        if (oevm != null) {
            // An empty message is treated like no message, so callers need only a null check.
            String err = (String) oevm.getMessage();
            if (err != null && !err.isEmpty()) {
                retval = err;
            }
        }

        return retval;
    }

    /**
     * @returns the message pane if there is a message; then the error pane if there are errors; then a spacer and the
     *          warning pane if there are warnings; then a mandatory prompt pane, even if <code>prompt</code> is
     *          <code>null</code>. Lists of 10 or more entries are wrapped in a {@link JScrollPane} 160 pixels tall.
     */
    private static Object[] getAltIdDialogPanel(Component parent, String errorMsg, List<String> errList, String warningMsg,
            List<String> warningList, String prompt, boolean useCustomHtml) {
        HTMLMessagePane messagePane = null;

        StringBuilder messageBuilder = new StringBuilder();

        // The "Using:" line and the header message share one HTML pane, each followed by <br>;
        // that pane is left out when both are empty.
        final String using = getUsingLine();
        if (using != null && using.length() > 0) {
            messageBuilder.append(using).append("<br>");
        }

        if (errorMsg != null && errorMsg.length() > 0) {
            messageBuilder.append(errorMsg).append("<br>");
        }

        if (messageBuilder.length() > 0) {
            messagePane = new HTMLMessagePane(messageBuilder.toString());
        }

        JComponent errorPane = null;

        if (errList != null && !errList.isEmpty()) {
            errorPane = getAltIdDialogPaneFromList(parent, errList, useCustomHtml);
        }

        JComponent warningPane = null;

        if (warningList != null && !warningList.isEmpty()) {
            warningPane = getAltIdDialogPaneFromList(parent, warningList, useCustomHtml);
        }

        HTMLMessagePane promptPane = new HTMLMessagePane(prompt);

        List<Object> retval = new ArrayList<>();
        if (messagePane != null) retval.add(messagePane);
        if (errorPane != null) retval.add(errorPane);
        if (warningPane != null) {
            retval.add(new JLabel(" "));
            retval.add(warningPane);
        }

        retval.add(promptPane);

        return retval.toArray();
    }

    /**
     * Returns true with no dialog for a null or empty list. If sending is blocked, the entries are
     * shown as errors under MSG_ERROR in an OK-only dialog with no prompt, and the result is
     * false. Otherwise they are shown as warnings under the continue prompt, and only Yes gives
     * true.
     */
    public static boolean continueWithInvalidAltIds(Container parent, List<String> list) {
        boolean retval = true;
        final boolean dontAllow = dontAllowSendOnMissingAltIds();

        if (list != null && list.size() > 0) {
            String title;

            List<String> errorList = null;
            List<String> warningList = null;

            String errorMsg = null;
            String warningMsg = null;
            String prompt = null;

            if (dontAllow) {
                title = TITLE_ERROR;
                errorMsg = MSG_ERROR;
                errorList = list;
            } else {
                title = TITLE_WARN;
                prompt = PROMPT_CONTINUE;
                warningList = list;
            }

            // useCustomHtml is false here, but an entry containing the missing-codes phrase still
            // turns custom formatting on inside the list pane.
            retval = getOKFromShownDialog(title, parent, errorMsg, errorList, warningMsg, warningList, prompt, false,
                    dontAllow);
        }

        return retval;
    }

    /**
     * Returns true only if the user chooses to continue; always false when continuing is not allowed.
     */
    public static boolean getOKFromShownDialog(
            final String title,
            Component parent,
            String errorMsg, List<String> errorList,
            String warningMsg, List<String> warningList,
            String prompt,
            boolean useCustomHtml,
            boolean dontAllowContinue) {

        boolean okToContinue = false;

        Object[] dialogContent = getAltIdDialogPanel(parent, errorMsg, errorList, warningMsg, warningList, prompt,
                useCustomHtml);

        if (dontAllowContinue) {
            final String[] options = new String[] { "OK" };

            // The icon type here comes from the flag, not from MSG_TYPE.
            JOptionPane.showOptionDialog(parent, dialogContent, title, JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE,
                    null, options, options[0]);
        } else {
            int result = JOptionPane.showOptionDialog(parent, dialogContent, title, JOptionPane.YES_NO_OPTION,
                    JOptionPane.WARNING_MESSAGE, null, null, null);

            okToContinue = (result == JOptionPane.OK_OPTION);
        }

        return okToContinue;
    }

}
