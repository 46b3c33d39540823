/*
 * Streams FX quotes for one quote request panel: sendQuoteRequest records the quote ID and sends
 * the request. Each received OE message is moved through InvokeLater to handleMessageEDT, which
 * checks for a quote-service error and otherwise handles a message only when its field 1128
 * matches that ID. Quote replies reach the panel unless the spot rate is unchanged, a rejected
 * settlement date is retried with the next business day, and other rejections open a dialog
 * guarded by a flag shared by all instances. An accepted book trade reply clears the quote state
 * and, if setMarkedForDisposal was called first, disposes the handler and notifies the disposal
 * listener. setQuoteRequestPanel must be called before any message reaches the panel.
 */
package com.rentazo.fa.view.oe.fx;

import com.rentazo.event.EventRegistry;
import com.rentazo.event.InvokeLater;
import com.rentazo.fa.data.common.Log;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldAction;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.helpers.OEMessageReceivedHandler;
import com.rentazo.fa.data.oe.listeners.OEMessageReceivedListener;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;
import com.rentazo.fa.msg.FxTrading.FxTrade;
import com.rentazo.fa.msg.FxTrading.QuoteCancel;
import com.rentazo.fa.msg.FxTrading.QuoteReply;
import com.rentazo.fa.msg.FxTrading.QuoteRequest;
import com.rentazo.fa.resources.lang.IdeaLinkBundleFactory;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;
import java.util.Calendar;

import javax.swing.JOptionPane;

public class FxMessageHandler implements OEMessageReceivedHandler<OEMessageReceivedEvent> {
    public final static String ACTION_DISPOSED = "DISPOSED";
    public final static String QUOTE_SERVICE_ERROR_NOT_AVAILABLE = IdeaLinkBundleFactory.getString("FX_NoQuoteService");
    /**
     * Static, so a dialog opened by any handler holds back further dialogs from every handler
     * until it is dismissed.
     */
    private static boolean isQuoteErrorDisplayed = false;
    /**
     * Set by sendQuoteRequest and cleared by cancelQuoteStream or an accepted book trade reply;
     * while null, every message except the quote-service error is ignored.
     */
    String currentQuoteID = null;
    /**
     * While false, quote replies (ID 1012) for the current quote are dropped in handleMessageEDT.
     */
    boolean isQuoteNeeded = false;
    boolean isMarkedForDisposal = false;
    // this should be null until set, but is done externally.
    ActionListener disposalListener;
    /**
     * Only mask-zero replies are stored here; used to suppress unchanged rates and to supply the
     * bank and neo quote IDs for a cancel.
     */
    QuoteReply lastQuote;
    protected OEMessageReceivedListener<OEMessageReceivedEvent> messageListener;
    public final static String INVALID_SETTLEMENT_DATE = "not a valid settlement date";
    // must be set externally before use.
    QuoteRequestPanel quoteRequestPanel;

    /**
     * The listener is registered at construction, so messages can arrive before
     * setQuoteRequestPanel is called; any path that reaches the panel then throws
     * IllegalStateException.
     */
    public FxMessageHandler() {
        Log.put(this, 6, hashCode() + " created");
        messageListener = OEMessageReceivedListener.newListener(this, this);
        EventRegistry.addListener("OEMessageReceivedEvent", messageListener);
    }

    public void dispose() {
        Log.put(this, 6, hashCode() + " disposed");
        cancelQuoteStream();
        EventRegistry.removeListener("OEMessageReceivedEvent", this);
    }

    /**
     * Defers disposal to the next accepted book trade reply, which then calls this listener with
     * ACTION_DISPOSED.
     */
    public void setMarkedForDisposal(ActionListener disposalListener) {
        Log.put(this, 4, " marked for disposal");
        this.disposalListener = disposalListener;
        isMarkedForDisposal = true;
    }

    /**
     * The quote ID is recorded before sending so that replies carrying it in field 1128 pass the
     * filter in handleMessageEDT; the connection ID goes in field 51 and the settings ID is
     * appended before the tenor fields are adjusted.
     */
    public void sendQuoteRequest(QuoteRequest qr) {
        isQuoteNeeded = true;
        currentQuoteID = qr.getFxNeoQuoteId();
        OEMessage msg = qr.toOEMessage();
        msg.addField(new OEFieldLong(51, OEServerConnection.getConnectionID()));
        msg.addField(OESettingsData.getIDNum());
        // adjust the tenor related fields
        Tenor.adjustFields(msg);
        Log.msg(this, hashCode() + " " + currentQuoteID + " Sending FX Quote Request ---------------------", msg);
        OEServerConnection.sendMessage(msg, 1027);
    }

    /**
     * Example of the suppression check: a last rate of 1.23450 and a new rate of 1.234505 differ
     * by 0.000005, below 0.00001, so the reply never reaches the panel; since lastQuote changes
     * only for mask-zero replies, the comparison is against the last usable rate.
     */
    public void handleQuoteReply(OEMessage msg) {
        QuoteReply quote = new QuoteReply(msg);
        if (lastQuote != null) {
            if (Math.abs(quote.getFxSpotRate() - lastQuote.getFxSpotRate()) < .00001d) {
                Log.put(this, 2, "FX Quote Reply Suppressed, rate not changed");
                return;
            }
        }
        if (quote.getPmPricingMask() == 0L) {
            lastQuote = quote;
            getQuoteRequestPanel().handleQuoteReply(quote);
        } else if (quote.getPmPricingMask() == 64L) {
            // Field 1129 holds the text searched for INVALID_SETTLEMENT_DATE.
            String txt = msg.getString(1129);
            if (txt != null && txt.indexOf(INVALID_SETTLEMENT_DATE) >= 0) {
                // invalid settlement date: drop it and re-send with the next business day
                msg.deleteField(45);
                msg.deleteField(1129);
                // The reply message itself, without fields 45 and 1129, becomes the body of the
                // new request.
                QuoteRequest rqst = new QuoteRequest(msg);
                // now we set settlement date
                try {
                    // The rejected date is replaced by the business day after it; if the date
                    // cannot be parsed, only an error is logged and nothing is re-sent.
                    Calendar cal = Tenor.getNextBusinessDay(rqst.getSettlementDate());
                    String settlementDate = Tenor.format(cal);
                    rqst.setSettlementDate(settlementDate);
                    // resend the request
                    Log.msg(this, "Re-Sending FX Quote Request with new settlement date", rqst.getOeMessage());
                    OEServerConnection.sendMessage(rqst.getOeMessage(), 1027);

                } catch (ParseException e1) {
                    Log.err(this, "Error getting nest business day");
                }
            } else {
                // Other mask-64 replies still reach the panel; the dialog text is the quote text
                // plus, when field 1129 was present, the bank text.
                getQuoteRequestPanel().handleQuoteReply(quote);
                String str = quote.getText();
                if (txt != null) {
                    str += ("\r\n" + quote.getFxBankText());
                }
                // While a dialog is open, further rejections in this branch are neither logged nor
                // shown, because the flag is cleared only after the dialog returns.
                if (isQuoteErrorDisplayed == false) {
                    isQuoteErrorDisplayed = true;
                    Log.put(this, 4, "Quote Request rejected by bank: " + str);
                    new InvokeLater(str) {
                        @Override
                        public void run() {
                            JOptionPane.showMessageDialog(getQuoteRequestPanel(), getObject().toString());
                            isQuoteErrorDisplayed = false;
                        }
                    }.invoke();
                }
            }
        } else {
            String str = quote.getText();
            Log.put(this, 4, "Quote Request rejected: " + str + ", error already displayed= " + isQuoteErrorDisplayed);
            // Unlike the mask-64 branch, the rejection is logged even when a dialog is already
            // open, and the panel is told after the dialog is scheduled.
            if (isQuoteErrorDisplayed == false) {
                isQuoteErrorDisplayed = true;
                new InvokeLater(str) {
                    @Override
                    public void run() {
                        JOptionPane.showMessageDialog(getQuoteRequestPanel(), getObject().toString());
                        isQuoteErrorDisplayed = false;
                    }
                }.invoke();
            }
            getQuoteRequestPanel().handleQuoteReply(quote);
        }
    }

    /**
     * Clears the stream state even when no quote has arrived, but sends a cancel only when
     * lastQuote exists, since the cancel needs its bank and neo quote IDs.
     */
    public void cancelQuoteStream() {
        if (currentQuoteID == null) {
            return;
        } // required because dispose calls this after book trade calls this
        isQuoteNeeded = false;
        currentQuoteID = null;
        if (lastQuote == null) {
            return;
        }
        QuoteCancel quoteCxl = new QuoteCancel();
        quoteCxl.setFxBankQuoteId(lastQuote.getFxBankQuoteId());
        quoteCxl.setFxNeoQuoteId(lastQuote.getFxNeoQuoteId());
        OEMessage msg = quoteCxl.toOEMessage();
        msg.addField(new OEFieldLong(51, OEServerConnection.getConnectionID()));
        msg.addField(OESettingsData.getIDNum());
        Log.msg(this, hashCode() + " " + currentQuoteID + " Sending FX Cancel Quote Request", msg);
        OEServerConnection.sendMessage(msg, 1027);
        lastQuote = null;
    }

    /**
     * currentQuoteID is left set, so the book trade reply carrying that ID still passes the filter
     * in handleMessageEDT; unlike quote requests and cancels, the message is sent without 1027.
     */
    public void sendBookTradeRequest(FxTrade txn, String fxPortfolio) {
        isQuoteNeeded = false; // no more quotes needed once the trade is booked
        OEMessage msg = txn.toOEMessage();
        msg.replaceField(new OEFieldAction(1));
        msg.replaceField(new OEFieldLong(87, 1));
        msg.replaceField(new OEFieldLong(245, 6)); // order entry
        msg.replaceField(new OEFieldLong(27, 16));
        // A null, empty or whitespace-only portfolio sets no reference ID here.
        if ((fxPortfolio != null) && (fxPortfolio.trim().length() > 0)) {
            msg.setReferenceID(fxPortfolio);
        }
        Log.msg(this, hashCode() + " " + currentQuoteID + " Sending FX Book Trade Request", msg);
        OEServerConnection.sendMessage(msg);
    }

    @Override
    public void handleMessage(OEMessageReceivedEvent event) {
        // Every received message, whatever its type, is moved through InvokeLater before any
        // check, so handleMessageEDT and the dialogs it opens run there.
        new InvokeLater(event.getMessage()) {
            @Override
            public void run() {
                handleMessageEDT((OEMessage) getObject());
            }
        }.invoke();
    }


    private void handleMessageEDT(OEMessage msg) {
        // see if the composite service message indicates that the quote service is unavailable.
        if ((msg.getID() == 20480)
                && (msg.getLongValue(Integer.valueOf(179)) == 1027L)) {
            // This check comes before the quote ID filter, so every registered handler passes a
            // null reply to its panel; showMessageDialog blocks until dismissed, so the flag is
            // clear again once this returns.
            getQuoteRequestPanel().handleQuoteReply(null);
            Log.msg(this, "Received FX Quote Service Error", msg);
            if (isQuoteErrorDisplayed == false) {
                isQuoteErrorDisplayed = true;
                JOptionPane.showMessageDialog(getQuoteRequestPanel(), QUOTE_SERVICE_ERROR_NOT_AVAILABLE);
                isQuoteErrorDisplayed = false;
            }
        }
        // end unavailable quote service error.
        String recdId = msg.getString(1128);
        // only messages carrying the current quote ID are handled below
        if ((recdId == null) || (currentQuoteID == null) || (recdId.equals(currentQuoteID) == false)) {
            return;
            // not for us (or we are not for it)
        }
        // A book trade reply counts only when field 25 is 65315 or 14; a missing field gives -1,
        // and any other value leaves the quote state unchanged.
        if (msg.isFx() && msg.getID() == 16) {
            Log.msg(this, hashCode() + " " + recdId + " Received FX Book Trade Reply", msg);
            OEField fld = msg.findField(25);
            int reply = fld == null ? -1 : fld.getDataAsInt();
            if ((reply == 65315) || (reply == 14)) {
                // Clearing currentQuoteID makes the cancelQuoteStream call inside dispose return
                // at once, so no cancel is sent for a booked trade.
                isQuoteNeeded = false;
                currentQuoteID = null;
                lastQuote = null;
                getQuoteRequestPanel().handleBookTradeReply(msg);
                // setMarkedForDisposal is the only place this flag becomes true, and it stores the
                // listener at the same time.
                if (isMarkedForDisposal) {
                    dispose();
                    // tell the disposal listener that this handler is disposed
                    disposalListener.actionPerformed(new ActionEvent(this, 0, ACTION_DISPOSED));
                }
            }
        } else if (msg.getID() == 1012) {
            if (isQuoteNeeded) { // once not needed, get out
                Log.msg(this, hashCode() + " " + recdId + " Received FX Quote Reply", msg);
                handleQuoteReply(msg);
            }
        } else if (msg.getID() == 1010) {
            // Acknowledgements for quote requests (1010) and cancels (1011) are only logged.
            Log.msg(this, hashCode() + " " + recdId + " Received FX Quote Request ack", msg);
        } else if (msg.getID() == 1011) {
            Log.msg(this, hashCode() + " " + recdId + " Received FX Quote Cancel ack", msg);
        }
    }

    /**
     * Throws rather than returning null, so no caller has to check for a missing panel.
     */
    public QuoteRequestPanel getQuoteRequestPanel() {
        if (quoteRequestPanel == null) {
            throw new IllegalStateException("QuoteRequestPanel must be set prior to using this class");
        }
        return quoteRequestPanel;
    }

    public void setQuoteRequestPanel(QuoteRequestPanel quoteRequestPanel) {
        this.quoteRequestPanel = quoteRequestPanel;
    }

}
