/*
 * Checks an option-strategy order before it is sent, with OEMessageVerifier's isValid as the entry
 * point. It runs a duplicate check (skipped for action 9), then an optional password prompt, then
 * an optional Yes/No dialog. The dialog lists each leg, the order type or net price, and the
 * account. When allowed, the dialog also lets the user set a reference ID, which is written into
 * the order header and replaces any per-leg reference IDs. The batch flag is only stored, the
 * observer is never kept, and added messages are ignored.
 */
package com.rentazo.fa.view.oe;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldMessage;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageDuplicateVerifier;
import com.rentazo.fa.data.oe.OEMessageVerifier;
import com.rentazo.fa.data.oe.OEMessageVerifyObserver;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.fa.view.FontList;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.HTMLMessagePane;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.util.ScaleUtil;
import com.rentazo.util.StringOut;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class OEOptionStrategyVerifier implements OEMessageVerifier {
    private static final ResourceHandler resources = Resource.getResource(IdeaLinkBundle.class);
    private static final String USER_VERIFICATION_PROMPT = resources.getResourceString("USER_VERIFICATION_Prompt");
    private static final String USER_VERIFICATION_RESPONSE = resources.getResourceString("USER_VERIFICATION_Response");
    private static final String YES_STR = resources.getResourceString("Yes_Str");
    private static final String NO_STR = resources.getResourceString("No_Str");

    private final OEMessage newOrder;
    /**
     * Only set through setBatchOrder and returned by isBatchOrder; no check in this class reads
     * it.
     */
    private boolean batchOrder = false;
    private final Container parent;

    private final SymbolData symbolData;

    /**
     * Constructor for OEOptionStrategyVerifier.
     *
     * @param parent
     * @param newOrder
     * @param symbolData
     */
    public OEOptionStrategyVerifier(Container parent, OEMessage newOrder, SymbolData symbolData) {
        this.parent = parent;
        this.newOrder = newOrder;
        this.symbolData = symbolData;
    }

    @Override
    public boolean isBatchOrder() {
        return batchOrder;
    }

    /**
     * The steps run in order and stop at the first failure, so a rejected duplicate or password
     * never opens the confirmation dialog.
     */
    @Override
    public boolean isValid() {
        int action = newOrder.findField(25).getDataAsInt();
        boolean isValid;
        // Action 9 skips the duplicate check and counts as passed; every other action value runs
        // OEMessageDuplicateVerifier over the whole order.
        if (action != 9) {
            OEMessageDuplicateVerifier messageDuplicateVerifier = new OEMessageDuplicateVerifier(newOrder);
            isValid = messageDuplicateVerifier.isValid();
        } else {
            isValid = true;
        }

        if (isValid) {
            isValid = confirmPass();
            if (isValid) {
                // The confirmation dialog appears only when the settings require it for this
                // action; otherwise passing the password gate is enough.
                if (OESettingsData.requireVerify(action)) {
                    isValid = verifyOrder();
                }
            }
        }
        return isValid;
    }

    private static final String HTML_BEGIN = "<html><body>";
    private static final String HTML_END = "</body></html>";
    private static final String NEWLINE = "<br/>";
    private static final String BLANKLINE = "<br/><br/>";

    /**
     * Builds an HTML summary plus an optional reference-ID editor, shows them in a Yes/No dialog,
     * and returns true only on Yes, applying any entered reference ID to the order first.
     */
    private boolean verifyOrder() {
        boolean isValid = false;
        boolean hasLegRefId = false;
        StringBuffer sbuf = new StringBuffer();
        sbuf.append(HTML_BEGIN);

        // The same leg list is used twice: once to build the summary lines and again, after Yes,
        // to clear the legs' reference IDs.
        List<OEFieldMessage> legs = newOrder.getNestedMessageList(673);

        int action = newOrder.findField(25).getDataAsInt();
        // Only actions 1 and 9 get a headline; any other value leaves the summary starting with
        // the blank line.
        switch (action) {
            case 1: {
                sbuf.append("<b>New</b> Option Strategy");
                break;
            }
            case 9: {
                sbuf.append("<b>Replace</b> Option Strategy");
                break;
            }
            default: {
                break;
            }
        }
        sbuf.append(BLANKLINE);
        // Each leg gives one line: a trade-type string from field 26 and the leg's own integer
        // value, then field 22, then option or share details, followed by a reference-ID line when
        // the leg carries field 104.
        for (OEFieldMessage f : legs) {
            OEMessage msg = f.getMessage();
            int atype = f.getDataAsInt();
            sbuf.append(NewOrderVerifier.getTradeTypeHtmlString(msg.findField(26).getDataAsInt(), atype));
            sbuf.append("  " + msg.findField(22).getDisplayString());

            if (msg.isOption()) {
                sbuf.append(" contracts of ");
                sbuf.append("  " + msg.findField(388).getDisplayString());

                String date = msg.findField(836).getDisplayString();
                // Keeps the display string from index 6 onward.
                sbuf.append("  " + date.substring(6));

                sbuf.append("  " + msg.findField(377).getDisplayString());
                sbuf.append("  " + msg.findField(379).getDisplayString());
                sbuf.append("  " + msg.findField(378).getDisplayString());

            } else {
                sbuf.append(" shares of ");
                sbuf.append("  " + msg.findField(19).getDisplayString());
            }

            sbuf.append(NEWLINE);

            OEField refIdField = msg.findField(104);
            if (refIdField != null) {
                // Set when any leg has field 104; it later decides whether the override warning is
                // shown and whether leg IDs are cleared.
                hasLegRefId = true;
                sbuf.append(OrderEntryStrings.LABEL_REF_ID + ": " + refIdField.getDisplayString());
                sbuf.append(NEWLINE);
            }

        }
        sbuf.append(NEWLINE);

        OEField oTypeField = newOrder.findField(27);
        String oType = null;
        boolean isMkt = false;
        if (oTypeField != null) {
            oType = oTypeField.getDisplayString();
            // For MKT or MOC the summary shows the order type instead of a price.
            if (oType.equals("MKT") || oType.equals("MOC")) {
                isMkt = true;
            }
        }

        OEField price = newOrder.findField(61);
        if (price != null) {
            if (isMkt) {
                sbuf.append(" at " + oType);
            } else {
                // The sign picks the wording and the absolute value is shown: -1.25 becomes "at a
                // Credit of" 1.25, and 2.00 becomes "at a Debit of" 2.00. The copy reuses the
                // field ID so it is displayed through an OEFieldDouble with the same ID.
                String creditOrDebit = (price.getDataAsDouble() < 0.0 ? "Credit" : "Debit");
                OEFieldDouble priceCopy = new OEFieldDouble(price.getID(), Math.abs(price.getDataAsDouble()));
                sbuf.append(" at a " + creditOrDebit + " of " + priceCopy.getDisplayString());
            }
        }
        sbuf.append(" on account: " + (newOrder.findField(24).getDisplayString()));

        sbuf.append(HTML_END);

        JPanel mainPanel = new JPanel();
        BoxLayout layout = new BoxLayout(mainPanel, BoxLayout.Y_AXIS);
        mainPanel.setLayout(layout);
        mainPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 20));

        FormLayout extraLayout = new FormLayout("right:default, 10px, left:pref, F:D:G", "default");

        JPanel extraPanel = new JPanel(extraLayout);
        Font font = getFont();

        RefIDComboBox refIDCombo = null;
        // Boolean.valueOf yields false for a missing property or any text other than "true" (case
        // ignored), so the editor then stays hidden.
        Boolean bAllowEditRefID = Boolean.valueOf(OESettingsData.getDefaults().getProperty(null, "oe.key.refrence.id.allow.edit"));
        OEField refIDF = newOrder.findField(104);
        // The editor is offered only when the header has no reference ID or a string one, and
        // editing is enabled; the combo starts empty or with the current value.
        if ((refIDF == null || refIDF instanceof OEFieldString) && bAllowEditRefID) {
            refIDCombo = new RefIDComboBox();
            refIDCombo.setSelectedItem((refIDF == null) ? "" : ((OEFieldString) refIDF).getString());

            JLabel jlRefID = new JLabel(OrderEntryStrings.LABEL_REF_ID);
            extraLayout.appendRow(RowSpec.decode("10px")); // spacer
            extraLayout.appendRow(RowSpec.decode("default"));
            // The layout starts with one row, so after adding the spacer and editor rows, row is
            // 3; the warning goes on row 4 and spans all four columns.
            int row = extraLayout.getRowCount();

            CellConstraints cell = new CellConstraints();
            extraPanel.add(jlRefID, cell.xy(1, row));
            extraPanel.add(refIDCombo, cell.xy(3, row));

            if (hasLegRefId) {
                JLabel jlRefIdWarn = new JLabel("(This will override current Legs' Ref. IDs)");
                jlRefIdWarn.setForeground(Color.RED);

                extraLayout.appendRow(RowSpec.decode("F:D:G"));
                extraPanel.add(jlRefIdWarn, cell.xyw(1, row + 1, 4));
            }
            View.changeFontStatic(extraPanel, font);
        }

        HTMLMessagePane jtpMessage = new HTMLMessagePane(font);
        jtpMessage.setText(sbuf.toString());
        mainPanel.add(jtpMessage);
        mainPanel.add(extraPanel);
        // Sets the preferred size to the size computed now, so Swing returns that fixed value
        // instead of recomputing it.
        mainPanel.setPreferredSize(mainPanel.getPreferredSize());

        // JOptionPane returns 0 for Yes, 1 for No and -1 when the dialog is closed; only 0 is
        // logged as Yes and accepted.
        int optionSelection = JOptionPane.showConfirmDialog(parent, mainPanel, "Confirm Option Strategy", JOptionPane.YES_NO_OPTION);

        StringOut.println(USER_VERIFICATION_PROMPT + "Send Option Strategy?");
        StringOut.println(USER_VERIFICATION_RESPONSE + ((optionSelection == 0) ? YES_STR : NO_STR));

        if (optionSelection == JOptionPane.YES_OPTION) {
            if (refIDCombo != null) {
                String refID = ((String) refIDCombo.getSelectedItem()).trim();
                // A blank or all-space entry leaves both the header and the legs unchanged.
                if (refID.length() > 0) {

                    // set header
                    newOrder.replaceField(new OEFieldString(104, refID));

                    // override legs ref id's
                    if (hasLegRefId) {
                        // Each leg message has field 104 removed and is stored back into its
                        // nested field as bytes, so only the header reference ID remains.
                        for (OEFieldMessage f : legs) {
                            OEMessage msg = f.getMessage();
                            msg.deleteField(104);
                            f.setMessage(msg.getBytes());
                        }
                    }
                }
            }
            // Yes is accepted whether or not a reference ID was applied.
            isValid = true;
        }

        return isValid;
    }

    /**
     * When a password is required, verifyOwner decides the result: -1 shows a not-authorized error
     * and fails, 0 fails silently, and any other value passes. With no password requirement it
     * passes at once.
     */
    protected boolean confirmPass() {

        if (OESettingsData.requirePass()) {
            switch (OEViewLogUtil.verifyOwner(parent, "username.password.order.entry.dialog.title")) {
                case -1: {
                    OEViewLogUtil.showErrorMessage("message.error.not.authorized");
                    break;
                }
                case 0: {
                    break;
                }
                default: {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public void setBatchOrder(boolean bo) {
        batchOrder = bo;
    }

    @Override
    public void addOrderMessage(OEMessage aMessage) {
        // nop
    }

    /**
     * Uses the confirm font from the look-and-feel settings, or the default font at
     * ScaleUtil.deriveSize(14) when none is set.
     */
    private Font getFont() {
        Font font = LAFSettings.getConfirmFont();
        if (font == null) {
            font = FontList.getDefaultFont().deriveFont((float) ScaleUtil.deriveSize(14));
        }
        return font;
    }

    /**
     * The observer is discarded, and getObserver always returns null.
     */
    @Override
    public void setObserver(OEMessageVerifyObserver observer) {
    }

    @Override
    public OEMessageVerifyObserver getObserver() {
        return null;
    }
}
