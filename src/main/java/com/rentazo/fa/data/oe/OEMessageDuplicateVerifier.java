/*
 * Guards against resending the same order. The new order is compared with LastOrderSent's last
 * order when settings require duplicate checks. On a match, a modal Swing yes/no dialog lets the
 * user confirm, and the question and answer are logged through StringOut. isValid picks the
 * comparison: option strategies use isOptionSpreadMatch, which also compares the legs; plain
 * orders use isMatch; multi and bundled orders are never flagged. The batch, order-list and
 * observer methods are no-ops, so this verifier keeps no state beyond the order passed to its
 * constructor.
 */
package com.rentazo.fa.data.oe;

import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.StringOut;

import java.awt.Window;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.FocusManager;
import javax.swing.JOptionPane;

/**
 * The criteria for a duplicate order is that symbol, account, order type, quantity and trade type are the same.
 * Multi orders and bundled orders do not check for a duplicate order.
 */
public class OEMessageDuplicateVerifier implements OEMessageVerifier {

    /**
     * The bundle and the prompt strings below are loaded once, when the class is initialized.
     */
    protected static ResourceHandler theStringBundle = ResourceManager.getResourceHandler( "com.rentazo.fa.resources.lang.IdeaLinkBundle",
            IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier() );

    protected static final String message = theStringBundle.getString( "OEMDV_Message" );

    protected static final String title = theStringBundle.getString( "OEMDV_Title" );

    private static final String USER_VERIFICATION_PROMPT = theStringBundle.getString( "USER_VERIFICATION_Prompt" );
    private static final String USER_VERIFICATION_RESPONSE = theStringBundle.getString( "USER_VERIFICATION_Response" );

    private static final String YES_STR = theStringBundle.getString( "Yes_Str" );
    private static final String NO_STR = theStringBundle.getString( "No_Str" );

    protected OEMessage newOrder = null;

    public OEMessageDuplicateVerifier( OEMessage orderMessage ) {
        newOrder = orderMessage;
    }

    public boolean isBatchOrder() {
        return false;
    }

    public void setBatchOrder( boolean isBatch ) {
    }

    public void addOrderMessage( OEMessage message ) {
    }

    /**
     * Returns true unless a duplicate is found and the user picks anything other than Yes; closing
     * the dialog counts as No. When duplicate checks are off or no order has been sent yet, the
     * result is true without any comparison. The call blocks on the modal dialog.
     */
    public boolean isValid() {
        boolean isValid = true;
        // get last order
        OEMessage lastOrder = LastOrderSent.getLastOrder();
        if (OESettingsData.requireVerifyDuplicateOrder() && (lastOrder != null)) {
            boolean isDuplicate = false;
            boolean isOptionStrategy = newOrder.isOptionStrategy();
            boolean isMultiOrder = false;
            // When field 61761 is absent the order is treated as a single order.
            Boolean multiOrder = newOrder.getBooleanValue( 61761 );
            if (multiOrder != null) {
                isMultiOrder = multiOrder.booleanValue();
            }
            boolean isBundledOrder = OEMessage.isBundledOrder( newOrder );
            // The option-strategy test comes first, so a strategy that is also flagged multi or
            // bundled is still compared leg by leg.
            if (isOptionStrategy) {
                isDuplicate = isOptionSpreadMatch( lastOrder, newOrder );
            } else if (!isMultiOrder && !isBundledOrder) {
                isDuplicate = isMatch( lastOrder, newOrder );
            } else {
                isDuplicate = false; // do not check for duplicates with multi or bundled orders
            }
            if (isDuplicate) {
                // The dialog is parented to whichever window currently has keyboard focus, which
                // may be none.
                Window activeWidow = FocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
                int result = JOptionPane.showConfirmDialog( activeWidow, message, title,
                        JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE );
                if (result != JOptionPane.YES_OPTION) {
                    isValid = false;
                }
                // Both the prompt and the user's answer are logged, whichever choice was made.
                StringOut.println( USER_VERIFICATION_PROMPT + message );
                StringOut.println( USER_VERIFICATION_RESPONSE + ((result == JOptionPane.YES_OPTION) ? YES_STR : NO_STR) );
            }
        }
        return isValid;
    }

    /**
     * A chain of equality tests, each run only when the previous one passed: symbol (ignoring
     * case), account, order type, quantity in field 22, and trade type. Any exception counts as no
     * match and is logged. Examples are a null symbol on the last order, a missing field 22, or a
     * field 60 that is not an OEFieldLong.
     */
    private boolean isMatch( OEMessage lastOrder, OEMessage newOrder ) {
        boolean isMatch = false;
        try {
            String lastSymbol = lastOrder.getSymbol();
            String newSymbol = newOrder.getSymbol();
            if (lastSymbol.equalsIgnoreCase( newSymbol )) {
                String lastAccount = lastOrder.getString( 24 );
                String newAccount = newOrder.getString( 24 );
                boolean accountsEqual = false;
                // Account names in field 24 are preferred; only when either name is missing are
                // the numeric account IDs in field 60 compared, and both must be present.
                if (lastAccount == null || newAccount == null) {
                    OEFieldLong lastAccountIDField = (OEFieldLong) lastOrder.findField( 60 );
                    OEFieldLong newAccountIDField = (OEFieldLong) newOrder.findField( 60 );
                    if (lastAccountIDField != null && newAccountIDField != null) {
                        int lastAccountID = lastAccountIDField.getInteger();
                        int newAccountID = newAccountIDField.getInteger();
                        if (lastAccountID == newAccountID) {
                            accountsEqual = true;
                        }
                    }
                }
                // either the account ID match above or an account name match results in matching account
                if (accountsEqual || (lastAccount != null && lastAccount.equalsIgnoreCase( newOrder.getString( 24 ) ))) {
                    int lastOrderType = lastOrder.getOrderType();
                    int newOrderType = newOrder.getOrderType();
                    if (lastOrderType == newOrderType) {
                        int lastShares = lastOrder.getLong( 22 ).getInteger();
                        int newShares = newOrder.getLong( 22 ).getInteger();
                        if (lastShares == newShares) {
                            int lastTradeType = lastOrder.getTradeType();
                            int newTradeType = newOrder.getTradeType();
                            if (lastTradeType == newTradeType) {
                                isMatch = true;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            StringOut.printException( e );
        }
        return isMatch;
    }


    /**
     * Uses the same criteria as isMatch but prefers the account ID over the name, then requires
     * identical sets of spread legs. It returns false when either order is null, and on any
     * exception, which is logged.
     */
    public static boolean isOptionSpreadMatch( OEMessage lastOrder, OEMessage newOrder ) {
        if (lastOrder != null && newOrder != null) {
            boolean isMatch = false;
            try {
                String lastSymbol = lastOrder.getSymbol();
                String newSymbol = newOrder.getSymbol();
                if (lastSymbol != null) {
                    isMatch = lastSymbol.equalsIgnoreCase( newSymbol );
                }
                if (isMatch) { // check accounts
                    // Null means undecided: the IDs decide when both are present, otherwise the
                    // names when both are present, otherwise the accounts count as different.
                    Boolean accountsEqual = null;
                    OEFieldLong lastAccountNumField = (OEFieldLong) lastOrder.findField( 60 );
                    OEFieldLong newAccountNumField = (OEFieldLong) newOrder.findField( 60 );
                    if (lastAccountNumField != null && newAccountNumField != null) {
                        int lastAccountNum = lastAccountNumField.getInteger();
                        int newAccountNum = newAccountNumField.getInteger();
                        accountsEqual = new Boolean( (lastAccountNum == newAccountNum) );
                    }
                    if (accountsEqual == null) {
                        String lastAccount = lastOrder.getString( 24 );
                        String newAccount = newOrder.getString( 24 );
                        if (lastAccount != null && newAccount != null) {
                            accountsEqual = new Boolean( lastAccount.equalsIgnoreCase( newAccount ) );
                        }
                    }
                    if (accountsEqual == null) {
                        accountsEqual = new Boolean( false );
                    }
                    isMatch = accountsEqual.booleanValue();
                }
                if (isMatch) { // check order type
                    int lastOrderType = lastOrder.getOrderType();
                    int newOrderType = newOrder.getOrderType();
                    isMatch = (lastOrderType == newOrderType);
                }
                if (isMatch) { // check shares
                    int lastShares = lastOrder.getLong( 22 ).getInteger();
                    int newShares = newOrder.getLong( 22 ).getInteger();
                    isMatch = lastShares == newShares;
                }
                if (isMatch) { // check trade type
                    int lastTradeType = lastOrder.getTradeType();
                    int newTradeType = newOrder.getTradeType();
                    isMatch = (lastTradeType == newTradeType);
                }
                // Legs are compared as a multiset: the counts must agree and each new key must
                // remove a distinct entry from the last order's list. For example, last [X~100~1,
                // X~100~1] against new [X~100~1, Y~100~1] fails on Y.
                if (isMatch) { // use to get the match key for the spread legs
                    List<String> lastOrderLegKeys = getOptionSpreadLegKeys( lastOrder );
                    List<String> newOrderLegKeys = getOptionSpreadLegKeys( newOrder );
                    isMatch = lastOrderLegKeys.size() == newOrderLegKeys.size();
                    if (isMatch) {
                        for (Iterator iterator = newOrderLegKeys.iterator(); iterator.hasNext();) {
                            String newLegKey = (String) iterator.next();
                            boolean foundLeg = lastOrderLegKeys.remove( newLegKey );
                            if (!foundLeg) {
                                isMatch = false;
                                break;
                            }
                        }
                    }
                }

            } catch (Exception e) {
                StringOut.printException( e );
            }
            return isMatch;
        } else return false;
    }


    /**
     * Builds one key per nested leg in field 673, in the form symbol~shares~tradeType and
     * upper-cased, so "xyz", 100, 1 becomes "XYZ~100~1". A null symbol becomes empty. On an
     * exception the keys gathered so far are returned.
     */
    private static List<String> getOptionSpreadLegKeys( OEMessage message ) {
        List<String> legKeysList = new ArrayList<String>();
        try {
            List<OEFieldMessage> legs = message.getNestedMessageList( 673 );
            if (legs != null && legs.size() > 0) {
                for (OEFieldMessage messageField : legs) {
                    OEMessage legMessage = messageField.getMessage();
                    String symbol = legMessage.getSymbol();
                    symbol = symbol == null ? "" : symbol;
                    int shares = legMessage.getNumShares();
                    int tradeType = legMessage.getTradeType();
                    String legKey = symbol + "~" + shares + "~" + tradeType; // Looks like: SYMBOL~numShares~tradeType
                    legKey = legKey.toUpperCase();
                    legKeysList.add( legKey );
                }
            }
        } catch (Exception e) {
            StringOut.printException( e );
        }
        return legKeysList;
    }

    public OEMessageVerifyObserver getObserver() {
        return null;
    }

    public void setObserver( OEMessageVerifyObserver observer ) {
    }
}
