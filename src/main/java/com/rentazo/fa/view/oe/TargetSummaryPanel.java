package com.rentazo.fa.view.oe;

import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.ntarget.NTarget;
import com.rentazo.fa.event.ObjectReadyListener;
import com.rentazo.fa.plugin.targetManager.TargetPluginServiceImpl;
import com.rentazo.fa.view.laf.LAFSettings;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Display orders' targets on the ticket so that no clicks have to be wasted.
 *
 */
public class TargetSummaryPanel extends JPanel {
    /**
     * Set only in the constructor. When false, nothing is laid out and every setter below does
     * nothing.
     */
    private boolean supported = false;
    private OrderMessage orderMessage = null;
    private SymbolData symbolData = null;
    private boolean hasTargetID = false;
    private NTarget inTarget = null;
    private NTarget targetLookup = null;
    private int lookupGeneration = 0;

    private JLabel targetLabel = new JLabel("Target:");
    private JLabel leavesLabel = new JLabel("Target Leaves:");
    private JLabel priceLabel = new JLabel("Target Price:");
    private JLabel targetField = new JLabel(" ");
    private JLabel leavesField = new JLabel(" ");
    private JLabel priceField = new JLabel(" ");

    /**
     * @wbp.parser.constructor
     */
    public TargetSummaryPanel() {
        // Checked only at construction, so a feature change takes effect only in panels created
        // afterwards.
        supported = UserData.getMasterUser().isFeatureEnabled(99);

        if (supported) {
            targetField.setForeground(LAFSettings.getReadOnlyLabelColor());
            leavesField.setForeground(LAFSettings.getReadOnlyLabelColor());
            priceField.setForeground(LAFSettings.getReadOnlyLabelColor());

            // Thirteen columns with label/value pairs in columns 2-4, 6-8 and 10-12, 2dlu inside a
            // pair and 6dlu between pairs. There is one content row, row 2.
            setLayout(new FormLayout("5dlu, default, 2dlu, default, 6dlu, default, 2dlu, default, 6dlu, default, 2dlu, default, 5dlu", "2dlu, default, 3dlu"));
            add(targetLabel, "2, 2");
            add(targetField, "4, 2");
            add(leavesLabel, "6, 2");
            add(leavesField, "8, 2");
            add(priceLabel, "10, 2");
            add(priceField, "12, 2");
            updateState();
        }
    }

    /**
     * Release resources.
     */
    public void dispose() {
        // Clears references only; the displayed text and the panel's visibility are left as they
        // are.
        clear();
    }

    /**
     * Reset members.
     */
    public void clear() {
        orderMessage = null;
        symbolData = null;
        hasTargetID = false;
        inTarget = null;
        targetLookup = null;
        lookupGeneration++;
    }

    /**
     * @return the target (if any). This may be the target we set directly or
     *         one it found by looking up the id on the order message and
     *         symbol. See {@link #setOrderMessage(OrderMessage)} and
     *         {@link #setSymbolData(SymbolData)}. You can ignore the field in
     *         your order message if {@link #getTarget()} returns non-null.
     */
    public NTarget getTarget() {
        // A target set directly takes precedence over one found by lookup.
        if (inTarget != null)
            return inTarget;
        return targetLookup;
    }

    /**
     * Set the target to use.
     *
     * @param inTarget the target to use.
     */
    public void setTarget(NTarget inTarget) {
        if (supported) {
            this.inTarget = inTarget;
            // Drop any earlier lookup result so getTarget() cannot return a target from the
            // previous order.
            targetLookup = null;
            updateState();
        }
    }

    /**
     * Set the symbol. We use this, in combination with the order message, to
     * look up a target.
     *
     * @param sd the symbol data we need to look up the target.
     */
    public void setSymbolData(SymbolData sd) {
        if (supported) {
            this.symbolData = sd;
            updateState();
        }
    }

    /**
     * Set the message. We use this, in combination with the symbol, to look up
     * a target.
     *
     * @param changeOrderMessage the order message we need to look up a target.
     */
    public void setOrderMessage(OrderMessage changeOrderMessage) {
        if (supported) {

            this.orderMessage = changeOrderMessage;
            targetLookup = null;
            updateState();

        }
    }

    /**
     * Update the displayed state for changed/incoming/outgoing information. All
     * private updates to the display should be done from this method.
     */
    private void updateState() {
        final int generation = ++lookupGeneration;

        // A single space rather than an empty string keeps the labels at their text height.
        targetField.setText(" ");
        priceField.setText(" ");
        leavesField.setText(" ");

        hasTargetID = false;

        if (inTarget != null) {
            hasTargetID = true;
            // A direct target replaces lookup. The message and symbol must both be set again
            // before a lookup can happen.
            setTargetSummary(inTarget);
            orderMessage = null;
            symbolData = null;
        } else {
            // A lookup needs both the message and the symbol; until then the fields stay blank.
            if (orderMessage != null && symbolData != null) {

                String accountName = getAccountName(orderMessage);
                if (accountName == null) {
                    targetField.setText("(account information not available)");
                } else {
                    // No target id on the order means nothing to look up, and
                    // setTargetSummary(null) then hides the panel.
                    Long targetID = orderMessage.getLongValue(36903);
                    if (targetID == null) {

                        hasTargetID = false;
                        setTargetSummary(null);

                    } else {
                        // Set before the lookup so a null or failed result reads as "not
                        // available" rather than "no target".
                        hasTargetID = true;

                        // show a placeholder while the target is looked up
                        targetField.setText("(finding target)");

                        // The callback's thread is not assumed, so all display work in it is
                        // posted to the event dispatch thread.
                        TargetPluginServiceImpl.getTarget(targetID, symbolData, accountName, new ObjectReadyListener<NTarget>() {

                            // the lookup is asynchronous; update the display on the EDT
                            public void objectReady(final NTarget target, final int ccode) {
                                SwingUtilities.invokeLater(() -> {
                                    if (generation != lookupGeneration)
                                        return;
                                    // Stored whatever the result code; only ccode 0 shows the
                                    // target's details.
                                    targetLookup = target;

                                    if (ccode == 0) {
                                        setTargetSummary(target);
                                    } else {
                                        setTargetSummary(null);
                                    }
                                });

                            }
                        });

                    }
                }
            }
        }

        // Text changes alter label sizes, so the panel is laid out again and repainted.
        targetField.invalidate();
        validate();
        repaint();
    }

    /**
     * Update the display to reflect the state of the given target. Handles the
     * case where the target is null (not found).
     *
     * @param target the target data to use to update the display. ok to pass
     *        null.
     */
    private void setTargetSummary(NTarget target) {

        if (target == null) {
            if (hasTargetID)
                targetField.setText("(target information not available)");
            else {
                targetField.setText("(no target)");
                // Only the no-target-id case hides the whole panel.
                setVisible(false);
            }
        } else {
            double price = target.getPrice();
            // A price of exactly 0.0 is shown as MKT. Any other price is formatted with the
            // symbol's server and display price bases.
            boolean targetIsLMT = price != 0.0;
            String priceStr = "MKT";
            if (targetIsLMT)
                priceStr = NumberFormatUtil.roundDoubleToDollarDisplay(price, symbolData.getServerPriceBase(), symbolData.getDisplayPriceBase());
            priceField.setText(priceStr);

            leavesField.setText(Integer.toString(target.getLeavesQuantity()));

            // Side, target quantity and preferred symbol joined by spaces, e.g. "<side> 500 ABC".
            String summary = target.getSideString() + " " + target.getTargetQuantity() + " " + target.getPreferredSymbol();
            targetField.setText(summary);
        }

        targetField.invalidate();
        validate();
        repaint();
    }

    /**
     * Look up the account name. This is not sent in message in this case. We
     * only have the account number or the displayed account (which often is the
     * name).
     *
     * @param message the order.
     *
     * @return the account name or null if not applicable, not available or an
     *         error occured.
     */
    private String getAccountName(OrderMessage message) {
        String accountName = null;

        if (message != null) {
            // The account number field is tried first. The display-name field is used only when
            // the number field is absent or not a long.
            OEField field = message.findField(60);
            if (field instanceof OEFieldLong) {
                int accountNum = ((OEFieldLong)field).getInteger();
                try {
                    OEMessageAccount accountMessage = OEServerConnection.getAccountCollection().getAccount(accountNum);
                    if (accountMessage != null) {
                        accountName = accountMessage.getAccountName();
                    }
                } catch (Exception e) {
                    // A failed lookup is printed and yields null, which updateState shows as
                    // "account information not available".
                    e.printStackTrace();
                }
            } else {
                field = message.findField(24);
                if (field instanceof OEFieldString) {
                    String account = ((OEFieldString)field).getString();

                    try {
                        // search the account collection for the Account object
                        OEMessageAccount accountMessage = OEServerConnection.getAccountCollection().getAccountByDisplayName(account);
                        if (accountMessage != null) {
                            accountName = accountMessage.getAccountName();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return accountName;
    }
}
