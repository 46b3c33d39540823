/*
 * Turns a pairs ticket into order-entry messages and follows the cancel/replace cycle for orders
 * already working. For a new order, doNew builds one parent message, embeds each valid leg's
 * message inside it as a message field, and sends the parent once. doReplace instead sends one
 * replace message per leg, each built from an original order's id. Replacing relies on state
 * stored beforehand: getModelParamsFromOrders or doCancel store the original orders, and
 * getModelParamsFromOrders also stores the parent id that handleMessage uses to pick out related
 * server messages. Once every leg's cancel has been answered, processCancelMsg posts run to the
 * Swing event thread, which reloads the ticket's legs from the updated orders, using remaining
 * quantities in FAUX mode.
 */
package com.rentazo.fa.view.oe.pairs;

import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.PriceAD;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.common.Log;
import com.rentazo.fa.data.oe.AlwaysTrueOEMessageVerifier;
import com.rentazo.fa.data.oe.DataOEMessageFactory;
import com.rentazo.fa.data.oe.LastOrderSent;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldAccountType;
import com.rentazo.fa.data.oe.OEFieldAction;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldMessage;
import com.rentazo.fa.data.oe.OEFieldOrderID;
import com.rentazo.fa.data.oe.OEFieldOrderType;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEFieldTradeType;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.helpers.OEMessageReceivedHandler;
import com.rentazo.fa.data.oe.listeners.OEMessageReceivedListener;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;
import com.rentazo.fa.resources.lang.IdeaLinkBundleFactory;
import com.rentazo.fa.view.oe.AltIdVerifier;
import com.rentazo.fa.view.oe.OEAccountView;
import com.rentazo.fa.view.oe.OEToolBar;
import com.rentazo.fa.view.oe.OEViewLogUtil;
import com.rentazo.fa.view.oe.helpers.ConfirmDeclinedException;
import com.rentazo.fa.view.oe.pairs.attributes.DoubleBasketAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.DoubleLegAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.IntegerBasketAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.IntegerLegAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.PairsAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.PairsBasketAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.PairsLegAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.ShortSellLegAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.SideLegAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.SymbolLegAttribute;
import com.rentazo.util.OEUtil;

import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Builds pairs trading messages based on user actions and sends them to the OE server.
 */
public class PairsMessageHandler implements OEMessageReceivedHandler<OEMessageReceivedEvent>,
        Runnable
{
    /**
     * The message received listener
     */
    protected OEMessageReceivedListener<OEMessageReceivedEvent> messageListener;
    protected static String OEMessageEventID = "OEMessageReceivedEvent";

    
    /**
     * The ticket view
     */
    PairsTicketView ticketView;

    /**
     * The order's account
     */
    private int accountNumber;

    /**
     * The order's destination
     */
    private String dest;

    /**
     * The order's execution destination
     */
    private String exDest;

    /**
     * The ref id (used to populate field 104)
     */
    private String refID;

    /**
     * The current orders
     */
    Collection<OEMessage> orders;

    /**
     * When replacing an order keeps track of the parent id of this order so, that when we get message with the corresponding action we know, which message is related to this
     * order
     */
    private String cancelParentId = null;

    /**
     * A map of remaining shares for the current legs (key is order id)
     */
    Map<String, OEField> remainingShares;

    /**
     * Constructor.
     * 
     * @param ticketView
     *            the ticket view
     */
    public PairsMessageHandler(PairsTicketView ticketView)
    {
        this.ticketView = ticketView;
        Log.ui(this, "Adding oe message received listener");
        // The listener is created with this object as its handler and registered under the
        // order-entry event id, so received order-entry messages reach handleMessage from
        // construction until cleanup.
        this.messageListener = OEMessageReceivedListener.newListener(this, this);
        EventRegistry.addListener("OEMessageReceivedEvent", messageListener);
    }

    public void cleanup()
    {
        // Guarded so a second cleanup call leaves the registry alone; the view and destination
        // fields are cleared each time.
        if (messageListener != null)
        {
            Log.ui(this, "Removing oe message received listener");
            EventRegistry.removeListener("OEMessageReceivedEvent", this);
            messageListener = null;
        }
        // After this the handler cannot build orders: doOrder, addUserData and the dialogs all
        // dereference ticketView, so cleanup must be the last call.
        this.ticketView = null;
        this.dest = null;
        this.exDest = null;
    }

    public boolean doOrder(PairsModel model)
    {
        // Checks run cheapest first: without a server connection nothing is built, and a strategy
        // that rejects the ticket stops it before any message exists; both return false with only
        // a log line and no dialog.
        if (!OEServerConnection.isConnected())
        {
            Log.ui(this, ticketView.getCxlReplMode() + ": unable to send, no OE connection");
            return false;
        }

        Log.ui(this, "%s: %s", ticketView.getCxlReplMode(), model.toString());
        if (!ticketView.getCurrentStrategy().isStrategyValid()) {
            Log.ui(this, "ticket failed validation, no messages sent");
            return false;
        }

        // Only TRUE mode replaces the live orders; NONE and FAUX both go to doNew and build a
        // fresh parent order.
        if (ticketView.getCxlReplMode().equals(PairsFrame.CxlReplMode.TRUE))
            return doReplace(model);
        
        return doNew(model);
    }

    public boolean doNew(PairsModel model)
    {
        boolean valid;
        List<String> validationMessages = new ArrayList<String>();
        
        try
        {
            // The account must be an OEMessageAccount picked in the toolbar combo; null or any
            // other item type ends the order with a dialog before any message is created.
            Object o = ticketView.getToolBar().getAccountComboBox().getSelectedItem();
            if ((o == null) || !(o instanceof OEMessageAccount))
            {
                 tellUserOrderFailed(getResource("PAIRS_NoAccountSelected"));
                 return false;
            }
            OEMessageAccount acct = (OEMessageAccount) o;
     
            // create the (empty) parent pairs order
            OEMessage orderMessage = DataOEMessageFactory.createOEMessage(23, acct);
    
            // Fields are appended in a fixed order; the order id is new, built from the connection
            // id and the current sequence number rather than from any original order.
            orderMessage.addField(new OEFieldAction(1));
            orderMessage.addField(new OEFieldLong(51, OEServerConnection.getConnectionID()));
            orderMessage.addField(OESettingsData.getIDNum());
            orderMessage.addField(new OEFieldOrderID(17, OEServerConnection.getConnectionID(), OEServerConnection.getSequenceNumber()));
            orderMessage.addField(new OEFieldString(24, acct.getAccountName()));
            orderMessage.addField(new OEFieldLong(60, acct.getAccountNumber()));
            orderMessage.addField(new OEFieldAccountType(2));
            orderMessage.addField(new OEFieldString(227, "1"));
            // addUserData drops the ref id if it matches an original order id whenever the mode is
            // not NONE, which includes FAUX tickets sent through here.
            addUserData(orderMessage);
            String dest = ticketView.getSelectedDest();
            // The destination is checked only after several fields are already added; returning
            // false simply discards the half-built message, since nothing has been sent yet.
            if ((dest == null) || (dest.equals(OrderEntryStrings.NONE_STRING)))
            {
                tellUserOrderFailed(getResource("PAIRS_NoBrokerSelected"));
                return false;
            }
            orderMessage.addField(new OEFieldString(42, dest));
            String exDest = ticketView.getSelectedExDest();
            // A null execution destination means no strategy; unlike the destination, no NONE
            // sentinel is compared here.
            if (exDest == null)
            {
                tellUserOrderFailed(getResource("PAIRS_NoStrategySelected"));
                return false;
            }
            orderMessage.addField(new OEFieldString(106, exDest));
            orderMessage.addField(new OEFieldLong(681, 513));
            orderMessage.addField(new OEFieldLong(22, 1000));
            int parentTradeType = 1;
            orderMessage.addField(new OEFieldTradeType(parentTradeType));
            orderMessage.addField(new OEFieldOrderType(0));
            
            // Field 1348 carries the strategy's synthetic symbol name only when the strategy
            // supplies one; addAttributesToMessage adds the same field to every leg.
            if (ticketView.getCurrentStrategy().getSyntheticSymbolName() != null)
                orderMessage.addField(new OEFieldString(1348, ticketView.getCurrentStrategy().getSyntheticSymbolName()));
    
            // Hidden and basket attributes go on the parent as well as, through
            // addAttributesToMessage, on each leg; a basket attribute failing validate() stops the
            // order here.
            if (addHiddenAndBasketAttributes(model, orderMessage) == false)
                return false;
    
            // The strategy sees the parent before any leg is attached, so anything it adds
            // precedes the embedded legs.
            ticketView.getCurrentStrategy().parentMessageCreated(orderMessage);
            
            // legIndex counts only legs that passed validation and becomes the leg number (field
            // 682 = legIndex + 1); buyLine and sellLine count every leg by side so error headers
            // match ticket rows. Example: legs buy, buy (invalid), sell: the invalid one is
            // reported as buy leg 2, while the sell leg is sent with leg number 2.
            int legIndex = 0;
            int buyLine = 0;
            int sellLine = 0;
            valid = true;
    
            // create each leg
            List<PairsLeg> legList = new ArrayList<PairsLeg>();
            List<OEFieldMessage> legMessageList = new ArrayList<OEFieldMessage>();
            for (PairsLeg leg : model.getLegs())
            {
                if (leg.isBuySide())
                    buyLine++;
                else
                    sellLine++;
                // The message count before validation lets addValidationHeader tell whether this
                // leg added any messages.
                int lastMessageCount = validationMessages.size();
                // An invalid leg does not stop the loop, so messages for every leg are collected
                // and shown together by validateAll; the leg itself is left out of the order.
                if (leg.isValid(validationMessages) == false)
                    valid = false;
                else
                {
                    // A failed AltIdVerifier check returns at once, without adding anything to the
                    // collected messages.
                    boolean isValid = AltIdVerifier.checkAltId(leg.getParent(), leg.getSymbolData());
                    if (!isValid)
                        return false;
                    // createOrderLeg receives getLegNum(), whereas the leg number written to field
                    // 682 comes from legIndex.
                    OEMessage legMessage = OEMessageFactory.createOrderLeg(leg.getLegNum(), null);
                    if (addAttributesToMessage(model, leg, legIndex, legMessage) == false)
                        return false;
                    // only send symbol info for first leg
                    if (leg.getLegNum() == 0)
                    {
                        addSymbolFields(orderMessage, leg.getSymbolData());
                    }
                    // Incremented only after addAttributesToMessage has written legIndex + 1, so
                    // valid legs are numbered 1, 2, 3 with no gaps.
                    legIndex++;
                    // The leg is serialized here and embedded as a field of the parent; the bytes
                    // are a snapshot, so anything added to legMessage afterwards would not be
                    // sent.
                    OEFieldMessage legMessageField = new OEFieldMessage(legMessage.getBytes());
                    orderMessage.addField(legMessageField);
                    legList.add(leg);
                    legMessageList.add(legMessageField);
                }
                // Called for valid and invalid legs alike; it inserts a header only when this leg
                // added messages.
                addValidationHeader(validationMessages, lastMessageCount, leg, buyLine, sellLine);
            }
            // For a new order the verifier gets the parent message and no replace list.
            if (validateAll(valid, validationMessages, legIndex, model, orderMessage, null, legList, legMessageList) == false)
                return false;
    
            Log.msg(this, "Sending pairs trade:", orderMessage);
    
            // The parent and all embedded legs go out in a single send, then are recorded as the
            // last order sent before the strategy is notified once.
            OEServerConnection.sendMessage(orderMessage, new AlwaysTrueOEMessageVerifier());
            
            LastOrderSent.setLastOrder(orderMessage);

            ticketView.getCurrentStrategy().orderSent();
        }
        catch (Exception ex)
        {
            // make sure we log the exception
            ex.printStackTrace();
            // Any exception while building or sending returns false with only a printed stack
            // trace and no dialog; whether a message already went out depends on where it was
            // thrown.
            return false;
        }
        return true;
    }

  
    private boolean verifyPairsOrder(OEMessage pairsOrderMessage, List<OEMessage> replaceMessages,
            List<OEFieldMessage> pairsLegMessageList, List<PairsLeg> pairsLegList, List<String> errors)
    {
        // The verifier receives either a parent message (new order) or a list of replace messages
        // (replace), with the other null, plus the valid legs and their serialized messages in
        // matching order.
        PairsOrderVerifier verifier = new PairsOrderVerifier(pairsOrderMessage, replaceMessages, pairsLegMessageList, pairsLegList);
        boolean valid = verifier.isValid();
        if (valid == false)
        {

            List<String> messages = verifier.getValidationMessages();
            // Messages are appended only on failure, so a failing verifier with no messages leaves
            // the list unchanged.
            if ((messages != null) && (messages.size() > 0))
                errors.addAll(messages);
        }
        return valid;
    }

    private void addUserData(OEMessage message)
    {
        // Any mode other than NONE counts as a replace here, FAUX included.
        boolean isReplace = ticketView.getCxlReplMode().equals(PairsFrame.CxlReplMode.NONE) == false;
        String refID = null;
         // get ref id from the ToolBar
        OEToolBar toolBar = ticketView.getToolBar();
        // The toolbar value wins; an empty string counts as absent and falls back to the settings
        // value for this message.
        if (toolBar != null)
            refID = toolBar.getRefID();
        // or use config file value, if toolbar is empty 
        if ((refID == null) || (refID.length() == 0))
            refID  = OESettingsData.getRefID(message);
        // A ref id equal to the order id (field 17) of any original order is dropped. Example:
        // toolbar empty, settings yield X, original orders X and Y: no field 104 is added. In
        // replace modes this needs orders to be set.
        if (isReplace && (refID != null))
        {
            // verify is new ref ID is equal to any existing one
            for (OEMessage origMsg : orders)
            {
                String oid = origMsg.getString(17);
                if (refID.equals(oid) == true)
                {
                    // conflict, drop the ID 
                    refID = null;
                    break;
                }
            }
        }
        // When no ref id survives, field 104 is simply omitted.
        if (refID!= null)
            message.addField(new OEFieldString(104, refID));
    }

    public void doCancel(Collection<OEMessage> messages) throws ConfirmDeclinedException
    {
        // The orders are stored before the cancel so processCancelMsg can match replies against
        // them; a declined confirmation propagates as ConfirmDeclinedException with the orders
        // already stored.
        setOrders(messages);
        // cancel the order
        OEAccountView.cancelMultiLeg(ticketView, messages);
    }

    /**
     * Adds the field corresponding to the given attribute to the given message.
     * 
     * @param message
     *            the message
     * @param attribute
     *            the attribute
     * @return true if the attribute's field is added successfully to the message, else false
     */
    private boolean addPairsAttributeField(OEMessage message, PairsAttribute attribute)
    {
        // Symbol attributes go through addSymbolFields, which can return false; for any other
        // attribute a null field is skipped and the result is always true.
        if (attribute.getName().equals(SymbolLegAttribute.NAME))
        {
            // symbols need special logic
            return (addSymbolFields(message, attribute));
        }
        OEField field = attribute.getOEField();
        if (field != null)
            message.addField(field);
        return true;
    }

    /**
     * Adds fields relating to the given attribute's symbol to the given message. This method is called when processing either a basket message or leg
     * message. If the symbol data is missing or invalid, the user is told and false is returned.
     * 
     * @param message
     *            the message
     * @param attribute
     *            the attribute
     * @return true if the attribute's symbol fields are added successfully to the message, else false
     */
    private boolean addSymbolFields(OEMessage message, PairsAttribute attribute)
    {
        SymbolData symbolData = null;
        // Only a SymbolLegAttribute carries symbol data; any other attribute type ends in the
        // missing-data dialog below.
        if (attribute instanceof SymbolLegAttribute)
        {
            symbolData = ((SymbolLegAttribute) attribute).getSymbolData();
        }
        if (symbolData == null)
        {
            tellUserOrderFailed(getResource("PAIRS_MissingSymbolData"));
            return false;
        }
        // An unknown symbol fails with its display string appended, so the user sees which one.
        if (symbolData.isSymbolValid() == false)
        {
            tellUserOrderFailed(getResource("PAIRS_SymbolNotFound") + ": " + symbolData.getDisplaySymbolString());
            return false;
        }
        addSymbolFields(message, symbolData);
        return true;
    }

    /**
     * Adds fields relating to the given symbol to the given message.
     * 
     * @param message
     *            the message
     * @param symbolData
     *            the symbol data
     */
    private boolean addSymbolFields(OEMessage message, SymbolData symbolData)
    {
        message.addField(new OEFieldString(19, symbolData.getRentazoSymbol()));
        // Security type defaults to 3 and becomes 1 for futures or 2 for options; only those two
        // also get contract size and tick value fields.
        int securityType = 3;
        if (symbolData.isFuture())
        {
            securityType = 1;
            OEUtil.addContractSize(message, symbolData);
            OEUtil.addTickValue(message, symbolData);
        }
        else if (symbolData.isOption())
        {
            securityType = 2;
            OEUtil.addContractSize(message, symbolData);
            OEUtil.addTickValue(message, symbolData);
        }
        OEUtil.addCMEMultiplier(message, symbolData);
        // The side comes from whatever field 26 the message holds at this point; if none was added
        // before this call, the symbol is treated as a buy for addPCloseOrOther.
        OEFieldLong sideField = (OEFieldLong)message.findField(26);
        Boolean isBuy = true;
        if (sideField != null)
            isBuy = OEUtil.isTradeTypeBuy(sideField.getInteger());
        OEUtil.addPCloseOrOther(message, symbolData, isBuy.booleanValue());
        message.addField(new OEFieldLong(245, securityType));
        OEUtil.addInstrumentType(message, symbolData);
        OEUtil.addFuturesMaturityDay(message, symbolData);
        OEUtil.appendSymbology(symbolData, message);

        // Field 348 is added only when attribute 258 exists; the NONE default is never sent.
        String currencyName = "NONE";
        SymbolAttributeData sad = symbolData.getAttribute(258);
        if (sad != null)
        {   
            currencyName = sad.getFormattedString(); 
            message.addField(new OEFieldString(348, currencyName));
        }
        // replaceField makes field 882 hold the attribute 1589 text even if the message already
        // had that field.
        SymbolAttributeData issuerAD = symbolData.getAttribute(1589);
        if (issuerAD != null) {
            message.replaceField(new OEFieldString(882, issuerAD.toString()));
        }
        // Field 1201 is always added, taking getVolAve20() as it comes.
        message.addField(new OEFieldLong(1201, symbolData.getVolAve20()));
        // The price of attribute 116, or 0 when it is missing, selects the tick increment sent in
        // field 1202.
        double currPrice = getLastTradePrice(symbolData);
        message.addField(new OEFieldDouble(1202, symbolData.getTickIncrement(currPrice)));
        
        return true;
    }

    /**
     * Returns the resource string corresponding to the given message key.
     * 
     * @param messageKey
     *            the message key
     * @return the resource string
     */
    private String getResource(String messageKey)
    {
        String str = IdeaLinkBundleFactory.getString(messageKey);
        // A missing key yields the key in brackets, e.g. [PAIRS_NoAccountSelected], so the dialog
        // still shows something identifiable.
        if (str == null)
        {
            str = "[" + messageKey + "]";
        }
        return str;
    }

    /**
     * This shows the user an error dialog.
     * 
     * @param message
     *            the message to be displayed
     */
    private void tellUserOrderFailed(String message)
    {
        // Logged before the modal dialog, which blocks the calling thread until dismissed.
        Log.ui(this, message);
        JOptionPane.showMessageDialog(ticketView, message, getResource("PAIRS_PairsOrder"), JOptionPane.ERROR_MESSAGE);
    }

    /**
     * This shows the user an error dialog.
     * 
     * @param messageList
     *            the list of message to be displayed
     */
    private void tellUserOrderFailed(List<String> messageList)
    {
        // A null or empty list shows nothing, so a false result from validateAll is then silent.
        if ((messageList != null) && (messageList.size() > 0))
        {
            // Entries are joined into HTML, which JOptionPane renders; each entry is followed by
            // three non-breaking spaces and a line break, and one more non-breaking space closes
            // the text.
            StringBuilder buffer = new StringBuilder("<html>");
            for (String msg : messageList)
            {
                buffer.append(msg).append("&nbsp;&nbsp;&nbsp;");
                buffer.append("<br>");
            }
            buffer.append("&nbsp;");
            buffer.append("</html>");
            String message = buffer.toString();
            Log.ui(this, message);
            JOptionPane.showMessageDialog(ticketView, message, getResource("PAIRS_PairsOrder"), JOptionPane.ERROR_MESSAGE);
        }
    }
    

    @Override
    public void handleMessage(OEMessageReceivedEvent e)
    {
        OEMessage message = e.getMessage();
        // Only messages whose field 684 equals the stored parent id are handled; while
        // cancelParentId is null (before getModelParamsFromOrders or after all cancels were
        // answered) everything is ignored.
        if ((cancelParentId != null) && (cancelParentId.equals(message.getString(684))))
        {
            OEField actionField = message.findField(25);
            System.out.println("pairs_cxl/repl: message received, orderID =" + message.getString(17) + ", action = " + actionField);
            if (actionField != null)
            {
                // Actions 6, 14 and 65113 go to cancel processing; 99 records remaining quantity
                // in FAUX mode; 65316 disables the ticket; any other action is ignored.
                int action = actionField.getDataAsInt();
                switch (action)
                {
                    // catch only cancel related messages
                    case 6:
                    case 14:
                    case 65113:
                       processCancelMsg(message);
                        break;
                    case 99:
                        // get leavesQty - needed for FAUX cmd 
                        if (useLeavesQty() && (remainingShares != null))
                        {
                            OEField sharesField = message.findField(37);      // use Leaves Qty
                            if ((sharesField == null) || (sharesField.getDataAsInt() == 0))         // in case it is not set
                                sharesField = message.findField(22);           // drop to OrderQty
                            // Keyed by order id (field 17), overwriting the value seeded by
                            // getModelParamsFromOrders, so the latest report wins;
                            // setAttributeValue later reads it for quantity field 22.
                            remainingShares.put(message.getString(17), sharesField);
                        }
                        // FALL THROUGH
                    default:
                        break;
                    case 65316:
                        // disable execution of the ticket
                        ticketView.setExecutable(false);
                        break;
                }
            }
        }
    }

    /**
     * This method processes a cancel related message. It finds out if all of the orders have been answered
     * and if so refreshes the ticket from the orders.
     *  
     * @param message the OE message received from the server
     */
    private synchronized void processCancelMsg(OEMessage message)
    {
        // if orders were not assigned yet, pairs_cxl/repl is not running, hence no need for checking
        if (orders == null)
            return;
        // ok, now check if the message is at the correct legs
        String orderId = message.getString(17);
        // Field 25 is read without a null check; handleMessage routes only messages that have it.
        int action = message.findField(25).getDataAsInt();
        System.out.println("pairs_cxl/repl: processing cancel: " + orderId + ", action=" + message.findField(25).getDataAsInt() + ", " + message.getString(104));
        // for these actions
        if ((action == 14) || (action == 65115) || (action == 65116))
            // then orderId should be get from the ref_id field
            orderId = message.getString(104);
        int cancelsRejected = 0;
        int cancelsApproved = 0;
        // The received message takes the place of the original with the same order id, and the
        // tally runs over the whole updated list, so replies that arrived earlier still count.
        // Actions 6 and 65113 count as approved; 14, 65115 and 65116 count as rejected.
        ArrayList<OEMessage> array = new ArrayList<OEMessage>();
        ArrayList<String> rejectInfo = new ArrayList<String>();
        for (OEMessage msg : orders)
        {
            // we have to build list of valid OEMessages
            OEMessage msg2add = null;
            // For rejections the id came from field 104, so a rejection matches the original whose
            // order id equals that ref id.
            if (orderId.equals(msg.getString(17)))
                msg2add = message;
            else
                msg2add = msg;
            array.add(msg2add);
            int msgAction = msg2add.findField(25).getDataAsInt();
            if ((msgAction == 6)|| (msgAction == 65113))
            {
                cancelsApproved++;
            }
            else
                if ((msgAction == 14) || (msgAction == 65115) || (msgAction == 65116))
                {
                    cancelsRejected++;
                    // Field 45 of each rejected message supplies the text listed in the rejection
                    // dialog.
                    rejectInfo.add(msg2add.getString(45));
                }
        }
        // The updated list replaces orders, carrying this reply into the next call's tally;
        // synchronized keeps two replies from overwriting each other's updates.
        setOrders(array);
        System.out.println("pairs_cxl/repl: cancel received: " +  orderId + ", approved= " + cancelsApproved + ", rejected= " + cancelsRejected);
        // Example with two legs: A approved gives 1 + 0 of 2, so nothing happens yet; then B
        // rejected gives 1 + 1 = 2, so the ticket is refreshed and the rejection dialog shown.
        if (cancelsApproved + cancelsRejected == array.size())
        {
            // all legs answered, either approved or rejected: refresh the ticket on the event thread
            SwingUtilities.invokeLater(this);
            if (cancelsRejected == 0)
            {
                // no cancel rejected, we can replace orders
                System.out.println("pairs_cxl/repl: all cxls ok");

                // OK is enabled only when every leg's cancel was approved; on any rejection it is
                // not touched here.
                ticketView.setOKEnabled(true);
            }
            else
            {
                // there are some rejected cancel messages, we cannot replace
                System.out.println("pairs_cxl/repl: cxls received, one or more rejected");
                StringBuffer infoString = new StringBuffer();
                for (String s : rejectInfo)
                    infoString.append(s + "\r\n");
                String errMsg = getResource("PAIRS_CancelRejectedByDest") + "\r\n" + getResource("PAIRS_UnableToReplaceOrders") + "\r\n" + infoString.toString();
                JOptionPane.showMessageDialog(ticketView, errMsg, getResource("PAIRS_Error"), JOptionPane.ERROR_MESSAGE);
            }
            // Clearing the parent id makes handleMessage ignore further messages for these orders,
            // so the cycle completes once per getModelParamsFromOrders call.
            cancelParentId = null;
        }
    }

    /**
     * The Runnable.run posted to the event thread to finish the cancel/replace logic
     */
    @Override
    public void run()
    {
        // Runs on the Swing event thread after processCancelMsg posts it; legs are rebuilt from
        // orders, which by now hold the cancel replies.
        try
        {
            // it has been posted by cancelled orders to process setup
            System.out.println("pairs_cxl/repl: done, finishing ticket");
            ticketView.stopProgressMonitor();
            getLegsFromOrders(ticketView.getModel());
        }
        catch (Exception ex)
        {
            // Errors from getLegsFromOrders already name the leg and field; their text follows the
            // two resource lines.
            String errMsg = getResource("PAIRS_ErrorHasOccurred") + "\r\n" + getResource("PAIRS_TicketCannotBePopulated") + "\r\n\r\n" + ex.getMessage();
            Log.err(this, errMsg, ex);
            JOptionPane.showMessageDialog(ticketView, errMsg, getResource("PAIRS_Error"), JOptionPane.ERROR_MESSAGE);
        }
    }

    public void getModelParamsFromOrders(Collection<OEMessage> messageList)
    {
        // Must run before the cancel cycle: it stores the orders and the parent id that
        // handleMessage filters on.
        setOrders(messageList);
        // for orders with Leaves Quantity, we have to save amount of remaining shares in each order
        if (useLeavesQty())
            remainingShares = new HashMap<String, OEField>();
        // Destination, execution destination (106), ref id (104), account (60) and parent id (684)
        // are taken only from the first order the collection yields; the other orders' values are
        // not read.
        boolean first = true;
        for (OEMessage msg : getOrders())
        {
            if (first)
            {
                first = false;
                setDest(msg.getDestination());
                setExDest(msg.getString(106));
                setRefID(msg.getString(104));
                OEFieldLong acctField = msg.getLong(60);
                setAccountNumber(acctField.getInteger());
                cancelParentId = msg.getString(684);
            }
            // In FAUX mode each order's field 37 seeds the map, as null when the field is absent;
            // handleMessage may overwrite entries later.
            if (useLeavesQty())
                remainingShares.put(msg.getString(17), msg.findField(37));
        }
    }
    
    
    /**
     * Populates the model's hidden, basket and leg attributes from the original orders.
     */
    public void getLegsFromOrders(PairsModel model) throws Exception
    {
        List<PairsLeg> legList = new ArrayList<PairsLeg>();
        boolean moreLegs = true;
        // Leg numbers are looked up in field 682 from 1 upward and the loop stops at the first
        // number with no order, so numbering must be contiguous; legs after a gap are not loaded.
        for (int legno = 1; moreLegs; legno++)
        {
            OEMessage msg = getMsgForLegNo(legno);  // 1 based
            if (msg != null)
            {
                if (legno == 1)
                {
                    Log.ui(this, "Parsing basket and hidden data from message #1");
                    // First get all the hidden PairsAttributes set
                    // They are read from the first leg's message
                    for (PairsAttribute att : model.getHiddenAttributes())
                        setAttributeValue(-1, att, msg);
                    for (PairsBasketAttribute att : model.getBasketAttributes())
                        setAttributeValue(-1, att, msg);
                }
                //
                Log.ui(this, "Parsing leg data for leg #" + legno);
                // now the side, it determines the group of legs
                int ttype = msg.getLong(26).getInteger();
                // Trade type 1 means buy; anything else is a sell, and 3 additionally marks it
                // short, matching the trade type 3 that addAttributesToMessage writes for
                // short-sell legs.
                PairsLeg.Side side = PairsLeg.Side.SELL;
                boolean isShort = false;
                if (ttype == 1)
                    side = PairsLeg.Side.BUY;
                if ((side == PairsLeg.Side.SELL) && (ttype == 3))
                    isShort = true;

                // get leg corresponding to this side
                int modelLegIndex = model.convertOELegNoToModelIndex(legno); // keep in sync with Buy then Sell data in leg list
                PairsLeg leg = null;
                // Existing model legs are reused in place; a new leg is added at that index only
                // when the model has too few legs.
                if (modelLegIndex < model.getLegs().size())
                {
                    leg = model.getLeg(modelLegIndex);
                }
                else
                {
                    model.addLeg(side, modelLegIndex);
                    leg = model.getLeg(modelLegIndex);
                }

                // Now combine the main leg and multi leg parts together
                for (PairsLegAttribute att : leg.getLegAttributes())
                {
                    // Side and short sell are taken from field 26 above, so only the remaining
                    // attributes are read from their own fields.
                    if (att instanceof SideLegAttribute)
                    {
                        // do nothing, side is handled above
                    }
                    else if (att instanceof ShortSellLegAttribute)
                    {
                        String value = isShort ? ShortSellLegAttribute.YES : ShortSellLegAttribute.NO;
                        att.setValue(value);
                    }
                    else
                        setAttributeValue(legno, att, msg);
                }
                legList.add(leg);
                ticketView.getCurrentStrategy().legCreatedFromMessage(leg, msg);
            }
            else
                moreLegs = false;
        }
        // The collected legs are handed back to the model grouped by side.
        model.loadLegsFromMessageGroupBySide(legList);
        // Dropping the map means action-99 messages are no longer recorded until
        // getModelParamsFromOrders creates a new one.
        remainingShares = null;
        ticketView.getCurrentStrategy().setOrdersIsCompleted();
        ticketView.repaint();
    }

    private void setAttributeValue(int legno, PairsAttribute att, OEMessage msg) throws Exception
    {
        // convert return and linefeeds to spaces
        String name = att.getName().replace('\r', ' ').replace('\n', ' ');
        // errText stays empty for hidden and basket attributes (legno -1), so their log and error
        // lines start with a comma.
        String errText = "";
        if (legno >= 0)
            errText = "Leg #" + legno ;
        int fid = -1;
        try
        {
            // Attributes without a positive OE id are only logged and left unchanged.
            if (att.getOeId() > 0)
            {
                fid = att.getOeId();
            }
            else
            {
                Log.ui(this, errText + ", no data for: " + name);
            }
            if (fid > 0)
            {

                OEField f = msg.findField(fid);
                Log.ui(this, "Attribute: (" + fid + ") " + name + " = " + f);
                // A field missing from the message also leaves the attribute unchanged.
                if (f != null)
                {
                    // Numbers are parsed with the default-locale NumberFormat: in FAUX mode
                    // integer attributes take intValue, so with a US locale 1,500 becomes 1500 and
                    // 12.7 becomes 12; outside FAUX mode integer attributes receive the string;
                    // double attributes are parsed in every mode.
                    Object value = f.toString();
                    // convert for numeric types
                    if (useLeavesQty() && (att instanceof IntegerLegAttribute || att instanceof IntegerBasketAttribute))
                    {
                        // if available, get remaining shares from the map filled in handleMessage()
                        if (att.getOeId() == 22)
                        {
                            // For quantity field 22 the FAUX remaining quantity replaces the
                            // original whenever one is recorded for this order id.
                            OEField leavesField = remainingShares.get(msg.getString(17));
                            if (leavesField != null)
                                value = leavesField.toString();
                        }
                        value = NumberFormat.getInstance().parse(value.toString()).intValue();
                    }
                    else if (att instanceof DoubleLegAttribute || att instanceof DoubleBasketAttribute)
                        value = NumberFormat.getInstance().parse(value.toString()).doubleValue();
                    // Symbols prefer the display string in field 787 and are set without the
                    // validity check; if 787 is absent the field's string is used.
                    if (att.getName().equals(SymbolLegAttribute.NAME))
                    {
                        f = msg.findField(787);
                        if (f != null)
                            value = f.getDisplayString(); // displayable symbol                        
                        att.setValueFromOE(value, false);     // use the symbol as is, without validity check
                    } 
                    else 
                        att.setValueFromOE(value, true);
                }
            }
        }
        catch (Exception ex)
        {
            // Any failure is rethrown with the leg and attribute name, which run shows to the
            // user.
            throw new Exception(errText + ", error parsing field: " + name + "\r\n" + ex.toString(), ex);
        }
    }

    /**
     * This finds the original order message for the given leg number.
     * 
     * @param i
     *            the 1-based leg number
     * @return the matching message, or null if none
     *            
     */
    private OEMessage getMsgForLegNo(int i)
    {
        OEMessage msg = null;
        // Linear scan; the first order whose field 682 equals i is returned, and orders lacking
        // field 682 are skipped.
        for (java.util.Iterator iter = getOrders().iterator(); iter.hasNext();)
        {
            msg = (OEMessage) iter.next();
            OEField field = msg.findField(682);
            if ((field != null) && (field.getDataAsInt() == i))
                return msg;
        }
        return null;
    }
    
        
    private double getLastTradePrice(SymbolData sd)
    {
        if (sd != null)
        {
            // A null symbol data also yields 0.0.
            PriceAD priceAD = ((PriceAD) sd.getAttribute(116));
            if (priceAD != null)
                return priceAD.getDoubleValue();
        }

        return 0.0;
    }
    
    


    /**
     * Returns the destination.
     * 
     * @return the destination
     */
    public String getDest()
    {
        return dest;
    }

    /**
     * Sets the destination.
     * 
     * @param dest
     *            the destination
     */
    public void setDest(String dest)
    {
        this.dest = dest;
    }

    /**
     * Returns the execution destination.
     * 
     * @return the execution destination
     */
    public String getExDest()
    {
        return exDest;
    }

    /**
     * Sets the execution destination.
     * 
     * @param exDest
     *            the execution destination
     */
    public void setExDest(String exDest)
    {
        this.exDest = exDest;
    }

    public String getRefID()
    {
        return refID;
    }

    public void setRefID(String refID)
    {
        this.refID = refID;
    }

    public int getAccountNumber()
    {
        return accountNumber;
    }

    public void setAccountNumber(int accountNumber)
    {
        this.accountNumber = accountNumber;
    }

    public Collection<OEMessage> getOrders()
    {
        return orders;
    }

    public void setOrders(Collection<OEMessage> orderMap)
    {
        // Stores the given collection itself; processCancelMsg swaps in a new list on each reply.
        orders = orderMap;
    }
    
    public boolean doReplace(PairsModel model)
    {
        // Replace needs the original orders stored by getModelParamsFromOrders, doCancel or
        // processCancelMsg; without them nothing is built and only an error is logged.
        if (orders == null)
        {
            Log.err(this, "Original orders not available");
            return false;
        }
        boolean valid;
        List<String> validationMessages = new ArrayList<String>();

        int legIndex = 0;
        int buyLine = 0;
        int sellLine = 0;
        valid = true;

        // create each leg
        List<PairsLeg> legList = new ArrayList<PairsLeg>();
        List<OEFieldMessage> legMessageList = new ArrayList<OEFieldMessage>();
        List<OEMessage> replaceMessages = new ArrayList<OEMessage>();
        for (PairsLeg leg : model.getLegs())
        {
            if (leg.isBuySide())
                buyLine++;
            else
                sellLine++;
            int lastMessageCount = validationMessages.size();
            if (leg.isValid(validationMessages) == false)
                valid = false;
            else
            {
                // get the original message
                OEMessage sourceMessage = getMsgForLegNo(legIndex + 1);
                // The original is found by legIndex + 1, the count of valid legs so far, so the
                // Nth valid ticket leg replaces original leg N; with no such original the leg is
                // skipped.
                if (sourceMessage == null)
                    continue;
                // Each replace is a standalone message (type 23) for the account in the original's
                // field 60, with action 9; its order id is built from the original's field 17 and
                // field 29 is copied over, replacing any already present.
                OEMessage replaceMessage = DataOEMessageFactory.createOEMessage(23, sourceMessage.findField(60));
                replaceMessage.addField(new OEFieldAction(9));
                replaceMessage.addField(new OEFieldLong(51, OEServerConnection.getConnectionID()));
                replaceMessage.addField(OESettingsData.getIDNum());
                OEFieldOrderID orderID = new OEFieldOrderID(sourceMessage.findField(17));
                replaceMessage.addField(orderID);
                replaceMessage.replaceField(sourceMessage.findField(29));
                // Leg, hidden and basket attributes, destinations and account are added exactly as
                // for a new leg, so the replace carries the current ticket values.
                if (addAttributesToMessage(model, leg, legIndex, replaceMessage) == false)
                    return false;
                legIndex++;
                // parent id of the cancel/replace
                replaceMessage.addField(new OEFieldString(684, cancelParentId));
                // verify the new qty isn't < executed shares
                if (verifyNewQty(sourceMessage, replaceMessage) == false)
                    return false;
                legList.add(leg);
                OEFieldMessage legMessageField = new OEFieldMessage(replaceMessage.getBytes());
                legMessageList.add(legMessageField);
                replaceMessages.add(replaceMessage);
            }
            addValidationHeader(validationMessages, lastMessageCount, leg, buyLine, sellLine);
        }
        // No parent message exists in replace mode, so the verifier receives the list of replace
        // messages instead.
        if (validateAll(valid, validationMessages, legIndex, model, null, replaceMessages, legList, legMessageList) == false)
            return false;

        // Messages are sent one by one only after every leg passed; each is recorded as the last
        // order sent and reported to the strategy, so orderSent fires once per leg, unlike doNew.
        for (OEMessage replaceMessage : replaceMessages)
        {
            Log.msg(this, "Sending pairs replace: ", replaceMessage);
            OEServerConnection.sendMessage(replaceMessage, new AlwaysTrueOEMessageVerifier());
            LastOrderSent.setLastOrder(replaceMessage);
            ticketView.getCurrentStrategy().orderSent();
        }
        return true;
    }

    private boolean addAttributesToMessage(PairsModel model, PairsLeg leg, int legIndex, OEMessage legMessage)
    {
        SymbolData symbolData = null;
        // Attributes are copied so changes made by the strategy's creatingMessageFromLeg hook
        // affect only the copies, not the leg shown on the ticket.
        List<PairsLegAttribute> copy = new ArrayList<PairsLegAttribute>();
        for (PairsLegAttribute att : leg.getLegAttributes())
        {
            copy.add(att.getCopy());
        }
        ticketView.getCurrentStrategy().creatingMessageFromLeg(copy);
        
        for (PairsLegAttribute attribute : copy)
        {
            // Disabled attributes add nothing; a symbol attribute that fails stops the message,
            // while other attributes never fail.
            if (attribute.isEnabledForMessage())
            {
                if (attribute instanceof SymbolLegAttribute)
                {
                    symbolData = ((SymbolLegAttribute) attribute).getSymbolData();
                }
                if (addPairsAttributeField(legMessage, attribute) == false)
                    return false;
            }
        }
        
        // Each leg also carries the hidden and basket attributes; a basket validation failure here
        // stops the order.
        if (addHiddenAndBasketAttributes(model, legMessage) == false)
            return false;

        // After the attributes come fixed per-leg fields: leg number legIndex + 1 in 682, the
        // ticket's current destination and execution destination, and field 31 set to 0.
        legMessage.addField(new OEFieldLong(682, legIndex + 1));
        legMessage.addField(new OEFieldLong(681, 513));
        legMessage.addField(new OEFieldString(42, ticketView.getSelectedDest()));
        legMessage.addField(new OEFieldString(106, ticketView.getSelectedExDest()));
        legMessage.addField(new OEFieldLong(31, 0));
        addUserData(legMessage);
        
        if (ticketView.getCurrentStrategy().getSyntheticSymbolName() != null)
            legMessage.addField(new OEFieldString(1348, ticketView.getCurrentStrategy().getSyntheticSymbolName()));

        // account selected in the toolbar
        Object o = ticketView.getToolBar().getAccountComboBox().getSelectedItem();
        // The account is read from the toolbar again for every leg; null or a non-account item
        // fails with a dialog.
        if ((o != null) && (o instanceof OEMessageAccount))
        {
            OEMessageAccount acct = (OEMessageAccount) o;
            try
            {
                legMessage.addField(new OEFieldLong(60, acct.getAccountNumber()));
                // Account type starts at 2; a short-sell leg sets bit 4, giving 6, and its trade
                // type is replaced with 3.
                int accountType = 2;
                if (leg.isShortSell())
                {
                    accountType |= 4;
                    // short sell trade type
                    OEFieldTradeType field6 = new OEFieldTradeType(3);
                    legMessage.replaceField(field6);
                }
                legMessage.addField(new OEFieldAccountType(accountType));
            }            
            catch (Exception e)
            {
                tellUserOrderFailed("Unable to determine account");
                Log.err(this, "Unable to determine account", e);
                return false;
            }
            // Price field 61 decides the order type: missing or 0 sends order type 0 with price 0,
            // any other price sends order type 1. The cast expects field 61, when present, to be
            // an OEFieldDouble.
            OEFieldDouble priceField = (OEFieldDouble) legMessage.findField(61);
            if ((priceField == null) || (priceField.getDouble() == 0))
            {
                legMessage.addField(new OEFieldOrderType(0));
                // only limit orders need actual price set
                legMessage.replaceField(new OEFieldDouble(61, 0));
            }
            else
            {
                legMessage.addField(new OEFieldOrderType(1));
            }
            // The strategy hook runs last, after account, account type and order type are set.
            ticketView.getCurrentStrategy().messageCreatedFromLeg(legMessage);
        }
        else
        {
            tellUserOrderFailed(getResource("PAIRS_NoAccountSelected"));
            return false;
        }
        return true;
    }

    private boolean addHiddenAndBasketAttributes(PairsModel model, OEMessage message)
    {
        // The boolean from addPairsAttributeField is not checked for hidden attributes, so this
        // loop never returns false.
        for (PairsAttribute attribute : model.getHiddenAttributes())
        {
            if (attribute.isEnabledForMessage())
            {
                addPairsAttributeField(message, attribute);
            }
        }
        for (PairsBasketAttribute attribute : model.getBasketAttributes())
        {
            if (attribute.isEnabledForMessage())
            {
                try
                {
                    // validate() signals failure with IllegalStateException, whose message becomes
                    // the dialog text.
                    attribute.validate();
                }
                catch (IllegalStateException ex)
                {
                    tellUserOrderFailed(ex.getLocalizedMessage());
                    return false;
                }
                addPairsAttributeField(message, attribute);
            }
        }
        return true;
    }

    private boolean addValidationHeader(List<String> validationMessages, int lastMessageCount, PairsLeg leg, int buyLine, int sellLine)
    {
        boolean valid = true;
        // Headers go in where this leg's messages start, blank line first. Example: list [p, q],
        // lastMessageCount 2, leg adds x; the header at 2 gives [p, q, H, x], then the blank at 2
        // gives [p, q, blank, H, x]. The return value is always true.
        if (lastMessageCount != validationMessages.size())
        {
            // if any messages added, show header
            if (leg.isBuySide())
                validationMessages.add(lastMessageCount, "<b><u>" + getResource("PAIRS_BuyLeg") + " " + buyLine + "</u></b>");
            else
                validationMessages.add(lastMessageCount, "<b><u>" + getResource("PAIRS_SellLeg") + " " + sellLine + "</u></b>");
            validationMessages.add(lastMessageCount, "");
        }
        return valid;
    }

    /**
     * Finish validation and show error messages, if necessary
     */
    private boolean validateAll(boolean valid, List<String> validationMessages, int legIndex, PairsModel model, OEMessage orderMessage, 
            List<OEMessage> replaceMessages, List<PairsLeg> legList, List<OEFieldMessage> legMessageList)
    {
        // legIndex 0 means no leg passed, and then the side counts are not checked.
        if (legIndex == 0)
        {
            valid = false;
            validationMessages.add("");
            validationMessages.add(getResource("PAIRS_NoValidLegs"));
        }
        else
        {
            // check for valid count for a basket
            int minCount = model.getMinBuySellCount();
            // Side counts come from the model, so invalid legs count too. Example: minCount 2 with
            // one buy leg adds the RequiresNBuyOrders pattern formatted with 2; minCount 1 uses
            // the fixed one-order text.
            if (model.getBuyLegCount() < minCount)
            {
                valid = false;
                validationMessages.add("");
                if (minCount == 1)
                    validationMessages.add(getResource("PAIRS_Requires1BuyOrder"));
                else
                {
                    String pattern = getResource("PAIRS_RequiresNBuyOrders");
                    String msg = MessageFormat.format(pattern, minCount);
                    validationMessages.add(msg);
                }
            }
            if (model.getSellLegCount() < minCount)
            {
                valid = false;
                validationMessages.add("");
                if (minCount == 1)
                    validationMessages.add(getResource("PAIRS_Requires1SellOrder"));
                else
                {
                    String pattern = getResource("PAIRS_RequiresNSellOrders");
                    String msg = MessageFormat.format(pattern, minCount);
                    validationMessages.add(msg);
                }
            }
        }

        // make sure the ticket is completely valid
        if (valid)
        {
            // The verifier runs only when everything else passed, so its messages never mix with
            // leg messages.
            valid = verifyPairsOrder(orderMessage, replaceMessages, legMessageList, legList, validationMessages);
        }
        if (valid == false)
        {
            // One dialog lists all collected messages; an empty list shows nothing.
            tellUserOrderFailed(validationMessages);
            return false;
        }
        return true;
    }

    /**
     * Verify new value of qty for replace messages, it cannot be smaller than executed qty of the original order
     */
    private boolean verifyNewQty(OEMessage sourceMessage, OEMessage replaceMessage)
    {
        // without the source message the check is skipped
        if (sourceMessage != null)
        {
            // Either field missing skips the check. Example: executed 300 with new quantity 200 is
            // refused; new quantity 300 is allowed, since only strictly smaller values fail.
            OEField executedQtyField = sourceMessage.findField(438);
            if (executedQtyField != null)
            {
                int executedQty = executedQtyField.getDataAsInt();
                OEField newQtyField = replaceMessage.findField(22);
                if (newQtyField != null)
                {
                    int newQty = newQtyField.getDataAsInt();
                    if (newQty < executedQty)
                    {
                        // The error is shown through OEViewLogUtil by message key, and the whole
                        // replace stops before anything is sent.
                        OEViewLogUtil.showErrorMessage("message.error.cannot.edit.size.down", ticketView);
                        return false;
                    }
                }
            }
        }
        return true;
    }

    private boolean useLeavesQty()
    {
        // Only FAUX mode tracks remaining quantities; TRUE and NONE use the original order
        // quantities.
        return ticketView.getCxlReplMode().equals(PairsFrame.CxlReplMode.FAUX); 
    }
}
