/*
 * Asks the user to confirm a price or size change to an existing order and reports the answer as a
 * boolean. Both verify methods branch the same three ways. Messages of type 8192 are checked by
 * FuturesSpreadVerifier on a deep copy. Option orders build their text through NewOrderVerifier
 * and confirm through OEConfirmPane. All other orders get an HTML yes/no dialog built here, with
 * an optional reference ID combo whose edited value is written back into the order. The private
 * helpers format the price and account text used in those dialogs. verifyPriceAgainstTarget is a
 * separate check of a modified price against the order's portfolio target price.
 */
package com.rentazo.fa.view.spinnerkeys;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldAction;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldPrice;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.ntarget.NTarget;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.oe.target.TargetUtil;
import com.rentazo.fa.data.tm.portfolio.collection.PortfolioQueryCallback;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.fa.view.FontList;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.HTMLMessagePane;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.NewOrderVerifier;
import com.rentazo.fa.view.oe.RefIDComboBox;
import com.rentazo.fa.view.oe.futures.FuturesSpreadVerifier;
import com.rentazo.fa.view.oe.helpers.OEConfirmPane;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.util.OEUtil;
import com.rentazo.util.ScaleUtil;
import com.rentazo.util.StringOut;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.text.DecimalFormat;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Holds only static helpers; the private constructor throws, so no instance can be created.
 */
public class SpinnerChangeVerifier {
    private final static ResourceHandler resources = Resource.getResource(IdeaLinkBundle.class);
    /**
     * Prefixes and yes/no words used when logging each prompt and the user's answer.
     */
    private static final String USER_VERIFICATION_PROMPT = resources.getResourceString("USER_VERIFICATION_Prompt"); //$NON-NLS-1$
    private static final String USER_VERIFICATION_RESPONSE = resources.getResourceString("USER_VERIFICATION_Response"); //$NON-NLS-1$
    private static final String YES_STR = resources.getResourceString("Yes_Str"); //$NON-NLS-1$
    private static final String NO_STR = resources.getResourceString("No_Str"); //$NON-NLS-1$

    private SpinnerChangeVerifier() {
        throw new AssertionError();
    }

    /**
     * Returns true when the new price is accepted. Only the spread branch and the non-option
     * branch's reference ID handling write into the passed order.
     */
    public static boolean verifyPriceChange(final Component parent, final OrderEntryDefaults defaults, final OEMessage order, final double newPrice,
            final SymbolData symbolData) {
        // The spread check runs on a deep copy that carries the new price in field 61 and an
        // action field of 9. The copy's reference ID is then written back into the original order
        // under field 104, whether or not the check passed.
        if (order.isMessageType(8192)) {
            final OEMessage newOrder = order.deepCopy();
            newOrder.replaceField(new OEFieldDouble(61, newPrice));
            newOrder.replaceField(new OEFieldAction(9));
            final FuturesSpreadVerifier verifier = new FuturesSpreadVerifier(parent.getParent(), symbolData, newOrder);
            final boolean isValid = verifier.isValid();
            order.replaceField(new OEFieldString(104, newOrder.getReferenceID()));
            return isValid;
        }

        else if (order.isOption()) {
            // The copy carries the new price, so the option message and priceText show the price
            // being confirmed. Leaves are taken as they are because a price change does not alter
            // quantity.
            final OEMessage newOrder = order.deepCopy();
            newOrder.replaceField(new OEFieldPrice(61, newPrice));

            final String account = getAccountName(newOrder);

            final String priceText = getPriceString(newOrder);

            final int leaves = newOrder.findSharesLeaves();

            final StringBuilder plainText = new StringBuilder();
            final StringBuilder htmlText = NewOrderVerifier.getOptionVerifyMessage(plainText, symbolData, newOrder, priceText, OESettingsData
                    .getDefaults(), account, true, leaves);

            // Both the modified copy and the original order are handed over; the dialog's result
            // is returned directly.
            return OEConfirmPane.confirmWithRefID(parent, htmlText.toString(), plainText.toString(), true, null, newOrder, order);
        }
        else {
            final String symbol = NewOrderVerifier.getOrderSymbolDisplayString(order);
            // The casts assume fields 22 and 37 hold OEFieldLong values; they are shown as size
            // and leaves quantity.
            final int size = ((OEFieldLong) order.findField(22)).getInteger();
            final int leaves = ((OEFieldLong) order.findField(37)).getInteger();
            final String accountName = getAccountName(order);
            final String ttStr = NewOrderVerifier.getTradeTypeHtmlString(order);
            final String ttPlainStr = NewOrderVerifier.getTradeTypeString(order);

            CellConstraints cell = new CellConstraints();
            FormLayout extraLayout = new FormLayout("right:default, 10px, left:pref", "default");
            JPanel extraPanel = new JPanel(extraLayout);
            RefIDComboBox refIDCombo = null;
            /*
             * allow editing of refID for changes to price and size orders.
             */
            Boolean bAllowEditRefID = Boolean.valueOf(defaults.getProperty(null, "oe.key.refrence.id.allow.edit"));
            OEField refIDF = order.findField(104);
            // The combo is added only when field 104 is a string field and the property reads as
            // "true". Boolean.valueOf returns false for null or any other text, so unboxing here
            // cannot fail.
            if (refIDF instanceof OEFieldString && bAllowEditRefID) {
                refIDCombo = new RefIDComboBox();
                refIDCombo.setSelectedItem(((OEFieldString) refIDF).getString());
                JLabel jlRefID = new JLabel(OrderEntryStrings.LABEL_REF_ID);
                // A 10px spacer row and a content row are appended. The layout starts with one
                // row, so getRowCount gives 3, and the label and combo go in columns 1 and 3 of
                // row 3.
                extraLayout.appendRow(RowSpec.decode("10px"));
                extraLayout.appendRow(RowSpec.decode("default"));
                int row = extraLayout.getRowCount();
                extraPanel.add(jlRefID, cell.xy(1, row));
                extraPanel.add(refIDCombo, cell.xy(3, row));
            }
            // Groups thousands and drops any fraction, e.g. 12500 formats as "12,500".
            DecimalFormat sizeFormat = new DecimalFormat("###,###");
            StringBuilder message = new StringBuilder();
            StringBuilder plainText = new StringBuilder();

            // The old price comes from the order's entry price field; the new one is formatted
            // with the same order's context, so both show the same stop prefix and currency
            // suffix.
            String oldPriceString = getPriceString(order);
            String newPriceString = getPriceString(newPrice, order);

            // HTML and plain text are built in step: the HTML goes into the dialog, the plain text
            // into the log.
            message.append("<html><center><b>").append(ttStr).append("</b> <b>").append(sizeFormat.format(size));
            plainText.append(ttPlainStr).append(" ").append(sizeFormat.format(size));
            // Futures and future options are worded in contracts; everything else reaching this
            // branch is worded in shares.
            if (order.isOption() || order.isFuture() || order.isFutureOption()) {
                message.append("</b> contracts (LvsQnty: " + sizeFormat.format(leaves) + ") of <b>");
                plainText.append(" contracts (LvsQnty: " + sizeFormat.format(leaves) + ") of ");

            }
            else {
                message.append("</b> shares (LvsQnty: " + sizeFormat.format(leaves) + ") of <b>");
                plainText.append(" shares (LvsQnty: " + sizeFormat.format(leaves) + ") of ");
            }
            message.append(symbol).append("</b> on account ").append(accountName).append("<br>");
            plainText.append(symbol).append(" on account ").append(accountName);
            message.append("Change price from <b>").append(oldPriceString).append("</b> to <b>").append(newPriceString).append("</b>?").append("</html>");
            plainText.append("Change price from ").append(oldPriceString).append(" to ").append(newPriceString).append("?");

            // Falls back to a plain default font at scaled size 14 when the look-and-feel gives no
            // confirm font.
            Font font = LAFSettings.getConfirmFont();
            if (font == null) {
                font = FontList.getDefaultFont().deriveFont(Font.PLAIN, ScaleUtil.deriveSize(14));
            }
            View.changeFontStatic(extraPanel, font);
            HTMLMessagePane htmlMessagePane = new HTMLMessagePane(font);
            htmlMessagePane.setText(message.toString());
            JPanel mainPanel = new JPanel();
            BoxLayout layout = new BoxLayout(mainPanel, BoxLayout.Y_AXIS);
            mainPanel.setLayout(layout);
            mainPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 20));
            mainPanel.add(htmlMessagePane);
            mainPanel.add(extraPanel);
            // Pins the panel's preferred size to what its current content computes before the
            // dialog lays it out.
            mainPanel.setPreferredSize(mainPanel.getPreferredSize());

            // Only YES_OPTION (0) counts as acceptance; closing the dialog returns CLOSED_OPTION,
            // which is treated as no.
            int retValue = JOptionPane.showConfirmDialog(parent, mainPanel, OrderEntryStrings.resourceHandler.getString("message.title.confirmation"),
                    JOptionPane.YES_NO_OPTION);

            StringOut.println(USER_VERIFICATION_PROMPT + plainText.toString());
            StringOut.println(USER_VERIFICATION_RESPONSE + (retValue == 0 ? YES_STR : NO_STR));
            // Runs regardless of the answer. A blank entry after trimming leaves the existing
            // reference ID in place.
            if (refIDCombo != null) {
                String refID = ((String) refIDCombo.getSelectedItem()).trim();
                //just update if value found
                if (refID.length() > 0) {
                    order.replaceField(new OEFieldString(104, refID));
                }
            }
            return retValue == 0;
        }
    }

    /**
     * Same three-way structure as verifyPriceChange; returns true when the new size is accepted.
     */
    public static boolean verifySizeChange(Component parent, OrderEntryDefaults defaults, OEMessage order, int newSize, final SymbolData symbolData) {

        if (order.isMessageType(8192)) {
            final OEMessage newOrder = order.deepCopy();
            // The spread copy gets the new size in field 22, and its reference ID is copied back
            // into the original order afterwards.
            newOrder.replaceField(new OEFieldLong(22, newSize));
            final FuturesSpreadVerifier verifier = new FuturesSpreadVerifier(parent.getParent(), symbolData, newOrder);
            final boolean isValid = verifier.isValid();
            order.replaceField(new OEFieldString(104, newOrder.getReferenceID()));
            return isValid;
        }

        else if (order.isOption()) {
            final OEMessage newOrder = order.deepCopy();
            newOrder.replaceField(new OEFieldLong(22, newSize));

            final String account = getAccountName(newOrder);

            final String priceText = getPriceString(newOrder);

            final int oldSize = ((OEFieldLong) order.findField(22)).getInteger();
            // Leaves shift by the size difference. Example: leaves 300, old size 500, new size 700
            // gives 300 + 200 = 500.
            final int leaves = newOrder.findSharesLeaves() + (newSize - oldSize);

            final StringBuilder plainText = new StringBuilder();
            final StringBuilder htmlText = NewOrderVerifier.getOptionVerifyMessage(plainText, symbolData, newOrder, priceText, OESettingsData
                    .getDefaults(), account, true, leaves);

            return OEConfirmPane.confirmWithRefID(parent, htmlText.toString(), plainText.toString(), true, null, newOrder, order);
        }
        else {
            final String symbol = NewOrderVerifier.getOrderSymbolDisplayString(order);
            final int oldSize = ((OEFieldLong) order.findField(22)).getInteger();
            final int leaves = ((OEFieldLong) order.findField(37)).getInteger();
            final String accountName = getAccountName(order);
            final String ttStr = NewOrderVerifier.getTradeTypeHtmlString(order);
            final String ttPlainStr = NewOrderVerifier.getTradeTypeString(order);

            CellConstraints cell = new CellConstraints();
            FormLayout extraLayout = new FormLayout("right:default, 10px, left:pref", "default");
            JPanel extraPanel = new JPanel(extraLayout);
            RefIDComboBox refIDCombo = null;
            /*
             * allow editing of refID for changes to price and size orders.
             */
            Boolean bAllowEditRefID = Boolean.valueOf(defaults.getProperty(null, "oe.key.refrence.id.allow.edit"));
            OEField refIDF = order.findField(104);
            if (refIDF instanceof OEFieldString && bAllowEditRefID) {
                refIDCombo = new RefIDComboBox();
                refIDCombo.setSelectedItem(((OEFieldString) refIDF).getString());
                JLabel jlRefID = new JLabel(OrderEntryStrings.LABEL_REF_ID);
                extraLayout.appendRow(RowSpec.decode("10px"));
                extraLayout.appendRow(RowSpec.decode("default"));
                int row = extraLayout.getRowCount();
                extraPanel.add(jlRefID, cell.xy(1, row));
                extraPanel.add(refIDCombo, cell.xy(3, row));
            }
            DecimalFormat sizeFormat = new DecimalFormat("###,###");
            StringBuilder message = new StringBuilder();
            StringBuilder plainText = new StringBuilder();
            // The price shown is the order's current entry price, since only the size changes.
            final String displayPrice = getPriceString(order);

            message.append("<html><center><b>").append(ttStr).append("</b> ").append(" <b>").append(symbol).append("</b> at <b>");
            plainText.append(ttPlainStr).append(" ").append(symbol).append(" at ");
            message.append(displayPrice);
            plainText.append(displayPrice);
            if (order.isOption() || order.isFuture() || order.isFutureOption()) {
                message.append("</b> per contract on account ");
                plainText.append(" per contract on account ");
            }
            else {
                message.append("</b> per share on account ");
                plainText.append(" per share on account ");
            }
            // Old size and leaves are wrapped in one bold run that the following append closes
            // before the new size.
            message.append(accountName).append(".<br>Change order size from <b>").append(sizeFormat.format(oldSize)).append(" (LvsQnty: "
                                                                                                                            + sizeFormat.format(leaves)
                                                                                                                            + ")");
            plainText.append(accountName).append(". Change order size from ").append(sizeFormat.format(oldSize)).append(" (LvsQnty: " + sizeFormat.format(leaves)
                                                                                                                                + ")");

            if (order.isOption() || order.isFuture() || order.isFutureOption()) {
                message.append("</b> contracts to <b>").append(sizeFormat.format(newSize)).append("</b> contracts?</html>");
                plainText.append(" contracts to ").append(sizeFormat.format(newSize)).append(" contracts?");
            }
            else {
                message.append("</b> shares to <b>").append(sizeFormat.format(newSize)).append("</b> shares?</html>");
                plainText.append(" shares to ").append(sizeFormat.format(newSize)).append(" shares?");
            }
            Font font = LAFSettings.getConfirmFont();
            if (font == null) {
                font = FontList.getDefaultFont().deriveFont(Font.PLAIN, ScaleUtil.deriveSize(14));
            }
            View.changeFontStatic(extraPanel, font);
            HTMLMessagePane htmlMessagePane = new HTMLMessagePane(font);
            htmlMessagePane.setText(message.toString());
            JPanel mainPanel = new JPanel();
            BoxLayout layout = new BoxLayout(mainPanel, BoxLayout.Y_AXIS);
            mainPanel.setLayout(layout);
            mainPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 20));
            mainPanel.add(htmlMessagePane);
            mainPanel.add(extraPanel);
            mainPanel.setPreferredSize(mainPanel.getPreferredSize());

            int retValue = JOptionPane.showConfirmDialog(parent, mainPanel, OrderEntryStrings.resourceHandler.getString("message.title.confirmation"),
                    JOptionPane.YES_NO_OPTION);

            StringOut.println(USER_VERIFICATION_PROMPT + plainText.toString());
            StringOut.println(USER_VERIFICATION_RESPONSE + (retValue == 0 ? YES_STR : NO_STR));
            if (refIDCombo != null) {
                // Unlike the price path, this reads getSelectedRefID and guards against null
                // before checking length; an empty value keeps the existing ID.
                String refID = refIDCombo.getSelectedRefID();
                //just update if value found
                if (refID != null && refID.length() > 0) {
                    order.replaceField(new OEFieldString(104, refID));
                }
            }
            return retValue == 0;
        }
    }

    /**
     * Formats a price that is not yet in the order, using the order's context. The start is the
     * exact decimal text. If field 350 is present, the value is re-rendered by
     * roundDoubleToDollarDisplay, with the symbol's server price base when symbol data is found
     * and field 350 otherwise, plus field 350 as the second base.
     */
    private static String getPriceString(double newPrice, final OEMessage order) {
        String result = OEFieldDouble.exactFormatDouble(newPrice);
        OEFieldLong priceBase = order.getLong(350);
        if (priceBase != null) {
            SymbolData sd = OEUtil.getSymbolDataFromMessage(order);
            result = NumberFormatUtil.roundDoubleToDollarDisplay(newPrice, sd != null ? sd.getServerPriceBase() : priceBase.getInteger(), priceBase
                    .getInteger());
        }

        OEFieldPrice priceField = order.findEntryPriceField();
        if (priceField != null) {
            // stop price field
            if (priceField.getFieldId().intValue() == 63) {
                result = "Stop " + result;
            }
        }

        String currencySymbol = order.getString(348);
        // Field 348, when present, is appended in parentheses, e.g. a result of "Stop X" with
        // "CUR" becomes "Stop X (CUR)".
        if (currencySymbol != null) {
            result = result + " (" + currencySymbol + ")";
        }
        return result;
    }

    private static String getPriceString(OEMessage order) {
        OEFieldPrice priceField = order.findEntryPriceField();
        // A missing or non-double entry price field is shown as 0.
        double price = (priceField != null && priceField instanceof OEFieldDouble) ? priceField.getDouble() : 0;
        String result = OEFieldDouble.exactFormatDouble(price);
        OEFieldLong priceBase = order.getLong(350);

        if (priceBase != null) {
            SymbolData sd = OEUtil.getSymbolDataFromMessage(order);
            result = NumberFormatUtil.roundDoubleToDollarDisplay(price, sd != null ? sd.getServerPriceBase() : priceBase.getInteger(), priceBase.getInteger());
        }
        if (priceField != null) {
            // stop price field
            if (priceField.getFieldId().intValue() == 63) {
                result = "Stop " + result;
            }
        }

        String currencySymbol = order.getString(348);
        if (currencySymbol != null) {
            result = result + " (" + currencySymbol + ")";
        }
        return result;
    }

    /**
     * Shows the account's display name, looked up by the number in field 60, alongside the account
     * string in field 24. Example: display "Main" and account "ACC1" give "Main (ACC1)". If the
     * names match ignoring case, only the account string is returned. If no account is found, the
     * result is the empty name plus " (ACC1)".
     */
    private static String getAccountName(OEMessage order) {
        String result = "";
        String account = ((OEFieldString) order.findField(24)).getString();
        int accountNumber = ((OEFieldLong) order.findField(60)).getInteger();
        OEMessageAccount acc = OEServerConnection.getAccountCollection().getAccount(accountNumber);
        if (acc != null) {
            result = acc.getDisplayName();
        }
        if (result.equalsIgnoreCase(account)) {
            result = account;
        }
        else {
            result = result + " (" + account + ")";
        }
        return result;
    }

    /**
     * Check the target price (if the order has an underlying target)
     * @param parentContainer
     * @param defaults
     * @param message
     * @param modifiedPrice
     * @return Whether to submit the message
     */
    public static boolean verifyPriceAgainstTarget(final Container parentContainer, final OrderEntryDefaults defaults, final OEMessage message,
                                                   final double modifiedPrice) {
        // Defaults to submit, so an order with no target id or no resolvable target passes without
        // a prompt.
        boolean isValid = true;
        /*
         * retrieve the portfolio target id and if it exists check the limit price from the order entered against the limit price in the target
         * confirm if logic fails
         */
        //check target
        OEFieldLong targetIdField = TargetUtil.getPortfolioTargetId(message);
        // if target exists
        if (targetIdField != null) {
            final int tradeType = message.getTradeType();
            final int orderType = message.getOrderType();
            NTarget target = PortfolioQueryCallback.getNTarget(targetIdField.getLongInteger(), message, "SpinnerChangeVerifier");
            if (target != null) {
                double targetPrice = target.getPrice();
                boolean showConfirmation = false;
                // A target price of zero or below counts as having no price, so no comparison is
                // made.
                boolean targetHasPrice = (targetPrice > 0);
                // Trade types 1 and 99 confirm when the modified price is above the target; trade
                // types 2 and 3 confirm when it is below. Under either group, order type 0
                // confirms whenever the target has a price. Other trade or order types never
                // confirm. Example: trade type 1, order type 1, target 50.00, modified 50.25 leads
                // to a confirmation.
                switch (tradeType) {
                    case 1 :
                    case 99 :
                        switch (orderType) {
                            case 0 :
                                showConfirmation = targetHasPrice;
                                break;
                            case 1 :
                                if (targetHasPrice && (modifiedPrice > targetPrice)) {
                                    showConfirmation = true;
                                }
                        }
                        break;
                    case 2 :
                    case 3 :
                        switch (orderType) {
                            case 0 :
                                showConfirmation = targetHasPrice;
                                break;
                            case 1 :
                                if (targetHasPrice && (modifiedPrice < targetPrice)) {
                                    showConfirmation = true;
                                }
                        }
                }
                if (showConfirmation) {
                    int targetOrderType = 0;
                    // The target is described to the dialog as order type 1 when it carries a
                    // price and as 0 otherwise.
                    if (targetHasPrice) {
                        targetOrderType = 1;
                    }
                    // The user's answer replaces the default. The target symbol's server and
                    // display price bases control how both prices are shown.
                    isValid = OEConfirmPane.confirmOrderPriceLimit(parentContainer, tradeType, orderType, targetOrderType, targetPrice, modifiedPrice, target
                            .getSymbolData().getServerPriceBase(),  target
                            .getSymbolData().getDisplayPriceBase());
                }
            }
        }
        
        return isValid;
    }
}
