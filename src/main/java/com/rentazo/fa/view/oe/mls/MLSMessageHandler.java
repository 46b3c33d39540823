/*
 * Builds multi-leg spread orders from the ticket's PairsModel and sends them over the order-entry
 * server connection, and rebuilds that model from existing orders when the ticket opens for
 * cancel/replace. doOrder picks one of three sending paths: doNew and doReplace serialize each leg
 * message into a single parent message, while doReplaceOrig sends one standalone replace message
 * per leg. createParentMessage builds the head fields and addAttributesToMessage builds each leg,
 * both reading the ticket's current strategy, destination and account. Loading runs in order:
 * getModelParamsFromOrders stores the orders, destination, account and parent id, then run calls
 * getLegsFromOrders to fill the model. handleMessage compares incoming messages against the stored
 * parent id and marks the ticket non-replaceable once that order is cancelled, replaced or
 * completed.
 */
package com.rentazo.fa.view.oe.mls;

import com.google.common.base.Strings;
import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.PriceAD;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.common.Log;
import com.rentazo.fa.data.oe.AlwaysTrueOEMessageVerifier;
import com.rentazo.fa.data.oe.DataOEMessageFactory;
import com.rentazo.fa.data.oe.FuturesSpreadUtil;
import com.rentazo.fa.data.oe.LastOrderSent;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldAccountType;
import com.rentazo.fa.data.oe.OEFieldAction;
import com.rentazo.fa.data.oe.OEFieldDateTime;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldMessage;
import com.rentazo.fa.data.oe.OEFieldOrderID;
import com.rentazo.fa.data.oe.OEFieldOrderType;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEFieldTerm;
import com.rentazo.fa.data.oe.OEFieldTradeType;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OEServerConnectionImpl;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.helpers.OEMessageReceivedHandler;
import com.rentazo.fa.data.oe.listeners.OEMessageReceivedListener;
import com.rentazo.fa.data.oe.ntarget.NTarget;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.MultiLegSpread;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;
import com.rentazo.fa.resources.lang.IdeaLinkBundleFactory;
import com.rentazo.fa.view.oe.OEAccountView;
import com.rentazo.fa.view.oe.OETermComboBox;
import com.rentazo.fa.view.oe.OEToolBar;
import com.rentazo.fa.view.oe.OEViewLogUtil;
import com.rentazo.fa.view.oe.helpers.ConfirmDeclinedException;
import com.rentazo.fa.view.oe.mls.strategy.JPMMLSBaseStrategyTicket;
import com.rentazo.fa.view.oe.pairs.AbstractMultiLegTicket;
import com.rentazo.fa.view.oe.pairs.PairsLeg;
import com.rentazo.fa.view.oe.pairs.PairsModel;
import com.rentazo.fa.view.oe.pairs.PairsValueTransformer;
import com.rentazo.fa.view.oe.pairs.attributes.IntegerBasketAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.IntegerLegAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.PairsAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.PairsBasketAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.PairsLegAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.ShortSellLegAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.SideLegAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.StringLegAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.SymbolLegAttribute;
import com.rentazo.util.ExchangeCode;
import com.rentazo.util.NCalendar;
import com.rentazo.util.OEMessageUtil;
import com.rentazo.util.OEUtil;
import com.rentazo.util.StringOut;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JOptionPane;

/**
 * The constructor hands this instance to the listener factory twice, once as the message handler
 * and once as the Runnable. Fields filled while loading existing orders (orders, parentId, dest,
 * accountNumber) are read later by the replace paths, so loading must come before a change order
 * is sent.
 */
public class MLSMessageHandler implements OEMessageReceivedHandler<OEMessageReceivedEvent>, Runnable {

	/**
	 * Name of the leg attribute that getLegsFromOrders adds to each loaded leg, holding the
	 * display string of field 253 from the source order; getMessageFromLeg matches on this value
	 * to find the original order behind a leg.
	 */
	private static final String ORDER_ID = "Order ID";
	private final static String ACCOUNT_ERROR = "Unable to determine account";
	/**
	 * Minutes, read once per handler from the system property with a default of 5; addTerm rejects
	 * a GTD end time that is not later than now plus this gap. A non-numeric property value makes
	 * Long.parseLong throw while the handler is constructed.
	 */
	private final long minExpirationGap = Long.parseLong(System.getProperty("minExpirationGap", "5"));

	private OEMessageReceivedListener<OEMessageReceivedEvent> messageListener;

	/**
	 * Cleared by cleanup; nearly every method dereferences it, so no other call may follow
	 * cleanup.
	 */
	private MLSTicketView ticketView = null;
	/**
	 * Taken from field 60 of the first loaded order; addAttributesToMessage uses it instead of the
	 * account combo box when the ticket is in change-order mode.
	 */
	private int accountNumber;
	private String dest;
	private String exDest;
	private String refID;
	/**
	 * Existing orders being cancelled or replaced; null until getModelParamsFromOrders or doCancel
	 * sets it, and both replace paths return false without sending while it is null.
	 */
	private Collection<OEMessage> orders;
	/**
	 * Field 684 of the first loaded order, set only in change-order mode; handleMessage matches
	 * incoming messages against it and both replace paths write it into field 684 of each leg.
	 */
	private String parentId = null;
	/**
	 * Maps an order's field 17 to its field 37; created only when useLeavesQty returns true, and
	 * cleared at the end of getLegsFromOrders.
	 */
	private Map<String,OEField> remainingShares;
	
	/**
	 * Registers for received-message events right away, so cleanup has to run when the ticket goes
	 * away for the registration to be removed.
	 */
	public MLSMessageHandler(MLSTicketView ticketView) {
		this.ticketView = ticketView;
		messageListener = OEMessageReceivedListener.newListener(this, this);
		EventRegistry.addListener("OEMessageReceivedEvent", messageListener);
	}

	/**
	 * Drops every reference held for the current ticket; remainingShares is emptied before it is
	 * released.
	 */
	public void cleanup() {
		if (messageListener != null) {
			EventRegistry.removeListener("OEMessageReceivedEvent", this);
			messageListener = null;
		}
		ticketView = null;
		dest = null;
		exDest = null;
		refID = null;
		parentId = null;
		orders = null;
		if (remainingShares != null) {
			remainingShares.clear();
			remainingShares = null;
		}
	}

	/**
	 * Returns false without sending anything when there is no server connection or the current
	 * strategy fails its own check. A change order on one of the destinations listed in
	 * useLegacyChangeOrder goes through doReplaceOrig (one message per leg), any other change
	 * order through doReplace (one parent message), and everything else through doNew. Failures
	 * inside those paths have already been shown to the user; only an exception thrown out of them
	 * is reported here.
	 */
	public boolean doOrder(PairsModel model) {
		if (!OEServerConnection.isConnected()) {
			StringOut.println("MLSMessageHandler: unable to send, no OE connection");
			return false;
		}

		if (!ticketView.getCurrentStrategy().isStrategyValid()) {
			StringOut.println("MLSMessageHandler: ticket failed validation, no messages sent");
			return false;
		}

		try {
			boolean status = true;
			if (isChangeOrder()) {
				if (useLegacyChangeOrder()) {
					status = doReplaceOrig(model);
				} else {
					status = doReplace(model);
				}
			} else {
				status = doNew(model);
			}
			return status;
		} catch (Exception e) {
			String errMsg = "There was an error sending the order.\nDetails have been printed to the debug log.\n\nPlease contact Customer Support.";
			StringOut.printException(errMsg, e);
			JOptionPane.showMessageDialog(ticketView, errMsg, "Order Not Sent", JOptionPane.ERROR_MESSAGE);
			return false;
		}
	}

	/**
	 * Creates a parent with action 1 and appends every valid leg to it as a serialized message
	 * field. Legs that fail isValid are skipped but leave their text in validationMessages.
	 * Whether the order is sent rests only on the result of validateAll, which receives those
	 * messages. An addAttributesToMessage or routing failure returns false at once, and nothing is
	 * sent.
	 */
	public boolean doNew(PairsModel model) throws Exception {
		AtomicBoolean parentValid = new AtomicBoolean(true);
		OEMessage parentMessage = createParentMessage(model, parentValid, 1);
		if (!parentValid.get()) {
			return false;
		}

		String dest = model.getDest();
		if (!addJPMRoutingExchangeId(dest, parentMessage)) {
			return false;
		}

		// Starts at 131073 and gains bit 0x2000 for future-spread or future multi-leg legs and bit
		// 0x10000 for inter-commodity legs. With one future-spread leg and one inter-commodity leg
		// the result is 131073 | 8192 | 65536 = 204801.
		long messageTypeMask = 131073L;
		boolean valid = true; // assume all valid
		List<String> validationMessages = new ArrayList<>();
		int legIndex = 0;
		List<PairsLeg> legList = new ArrayList<>();
		List<OEFieldMessage> legMessageFieldList = new ArrayList<>();
		for (PairsLeg leg : model.getLegs()) {
			if (!leg.isValid(validationMessages)) {
				valid = false;
				continue;
			}

			// create and populate order leg
			OEMessage legMessage = OEMessageFactory.createOrderLeg(leg.getLegNum(), null);

			// number of legs in the strategy
			legMessage.addField(new OEFieldLong(1349, model.getLegs().size()));

			// and copy from parent any fields we may have already set
			legMessage.replaceField(parentMessage.findField(1513));
			// Copies the routing fields that addJPMRoutingExchangeId put on the parent, so this
			// loop has to run after that call for the legs to carry them.
			legMessage.replaceField(parentMessage.findField(848));

			// One failing leg abandons the whole order; the legs built so far are discarded
			// unsent.
			if (!addAttributesToMessage(model, leg, legIndex, legMessage)) {
				return false;
			}

			// In target mode each leg that has target data gets the target id in field 36903, plus
			// the compliance fields copied from that target's message.
			if (ticketView.isTargetMode()) {
				MLSTargetLegData targetData = ticketView.getCurrentStrategy().getTargetLegData(leg.getLegNum());
				if (targetData != null) {
					legMessage.addField(new OEFieldLong(36903, targetData.getLegTarget().getTargetID().longValue()));
					appendPMSComplianceFields(legMessage, targetData.getLegTarget());
				}
			}

			if (leg.getSymbolData().isFutureSpread() || leg.getSymbolData().isFutureMultiLeg()) {
				messageTypeMask |= 0x2000L;
			} else if (leg.getSymbolData().isInterCommoditySpread()) {
				messageTypeMask |= 0x10000L;
			}

			
			// create embedded future spread component order legs, then copy the first into parent
			embedFutureSpreadLegs(model.getLeg(legIndex).getSymbolData(), legIndex, legMessage);
			// The embedded component legs are built into legMessage before it is serialized below,
			// so they travel inside the leg's bytes. The leg numbered 0 also writes its symbol
			// fields onto the parent.
			if (leg.getLegNum() == 0) {
				addSymbolFields(parentMessage, leg.getSymbolData());
			}
			// legIndex counts only legs that passed validation; validateAll treats 0 as "no valid
			// legs".
			legIndex++;

			// append legMessage to parentMessage
			OEFieldMessage legMessageField = new OEFieldMessage(legMessage.getBytes());
			parentMessage.addField(legMessageField);

			legList.add(leg);
			legMessageFieldList.add(legMessageField);
		}
		
		// Added after the loop so the mask reflects the type of every leg.
		parentMessage.addField(new OEFieldLong(681, messageTypeMask));

		BigDecimal tickIncrement = ticketView.getCurrentStrategy().getSpread().getTickIncrement();
		valid = validateAll(validationMessages, legIndex, model, parentMessage, legList, legMessageFieldList,
				tickIncrement);

		if (valid) {
			
			boolean printMLSMessage = true;
			// For this one destination the user gets a warning dialog and the message is logged in
			// a different format, but the order is still sent below.
			if("GEL-RV".equalsIgnoreCase(dest)){
				String msg = "Northgate MLS (GEL-RV) orders may not be working yet in OE. " +
						"\n\nHowever, the order OEMessage sent will be printed in \n" +
						"the client debug log for testing purposes. ";
				JOptionPane.showMessageDialog(ticketView, msg, "Warning",JOptionPane.WARNING_MESSAGE);
				StringOut.println("Northgate MLS (GEL-RV) Order\n" + parentMessage.toString(2));
				printMLSMessage = false;
			}
			if(printMLSMessage){
				StringOut.println("Sending new MLS trade:\n" + parentMessage.toString());
			}
			// After sending, the message becomes the last order sent and the strategy is told, in
			// that order.
			OEServerConnection.sendMessage(parentMessage, new AlwaysTrueOEMessageVerifier());
			LastOrderSent.setLastOrder(parentMessage);
			ticketView.getCurrentStrategy().orderSent();
		}
		return valid;
	}

	/**
	 * Adds PMS data to the MLS leg messages
	 */
	protected void appendPMSComplianceFields(OEMessage message, NTarget target) {
		if(message == null){
			return;
		}
		if(target != null && target.getOEMessage() != null){
			OEMessage targetMessage = target.getOEMessage();
			//define references for the default null
			String complianceParams = null;
			String complianceUuid = null;

			//if the new message has parameter or an id, retrieve the corresponding tags
			OEFieldString complianceParamsField = targetMessage.getOEFieldString(1833);
			if(complianceParamsField != null){
				complianceParams = complianceParamsField.getString();
			}

			OEFieldString complianceUuidField = targetMessage.getOEFieldString(1834);
			if(complianceUuidField != null){
				complianceUuid = complianceUuidField.getString();
			}
			//append the retrieved tags
			if (complianceParams != null) {
				message.addField(new OEFieldString(1833, complianceParams));
			}
			if (complianceUuid != null) {
				message.addField(new OEFieldString(1834, complianceUuid));
			}
		}
	}

	/**
	 * Creates parent message
	 *
	 * @param model currently active PairsModel
	 * @param action order action code for the parent message
	 * @return the parent message, or null if it couldn't be created
	 * @throws Exception need to catch exceptions
	 */
	private OEMessage createParentMessage(PairsModel model, AtomicBoolean valid, int action) throws Exception {
		
		//create parent message
		Object accountObject = ticketView.getToolBar().getAccountComboBox().getSelectedItem();
		
		// instanceof is already false for null, so the first check adds nothing to the condition.
		if (accountObject != null && accountObject instanceof OEMessageAccount) {
			OEMessageAccount acct = (OEMessageAccount) accountObject;
			OEMessage parentMessage = DataOEMessageFactory.createOEMessage(23, acct);
			
			parentMessage.addField(new OEFieldAction(action));

			parentMessage.addField(new OEFieldLong(51, OEServerConnection.getConnectionID()));
			parentMessage.addField(OESettingsData.getIDNum());
			parentMessage.addField(new OEFieldOrderID(17, OEServerConnection.getConnectionID(),
					OEServerConnection.getSequenceNumber()));

			parentMessage.addField(new OEFieldString(227, "1"));
			parentMessage.addField(new OEFieldString(24, acct.getAccountName()));
			parentMessage.addField(new OEFieldLong(60, acct.getAccountNumber()));
			parentMessage.addField(new OEFieldAccountType(2));

			// Runs before the destination and term are known; addUserData uses only the message's
			// own reference id, the toolbar and the settings.
			addUserData(parentMessage);

			// add destination(e.g. "QB-MLS")
			String destStr = ticketView.getSelectedDest();
			
			// An unknown destination is reported as no broker selected, and a known but inactive
			// one gets the formatted inactive-destination message.
			OEFieldDestination destinationField = OEServerConnectionImpl.getDestinations().findDestination(destStr);
			if(destinationField == null){
				tellUserOrderFailed(getResource("PAIRS_NoBrokerSelected"));
				valid.set(false);
				return null;				
			}
			
			if(OEServerConnectionImpl.isActiveDestination(destinationField) == false){
				String message = MessageFormat.format(getResource("PAIRS_DestinationInactive"), destStr);
				tellUserOrderFailed(message);
				valid.set(false);
				return null;
			}

			parentMessage.addField(new OEFieldString(42, destStr));

			// add strategy(E.g. "MLS-USRV")
			String exDestStr = ticketView.getSelectedExDest();
			if(exDestStr == null){
				tellUserOrderFailed(getResource("PAIRS_NoStrategySelected"));
				valid.set(false);
				return null;
			}
			
			parentMessage.addField(new OEFieldString(106, exDestStr));
						
			parentMessage.addField(new OEFieldOrderType(0));

			// add expiration data
			OETermComboBox termCombo = ticketView.getCurrentStrategy().getExpireCombo();
			// A null term combo adds no term fields and does not fail; a GTD term with a missing
			// or too-early end time fails the order.
			String termLabel = ticketView.getCurrentStrategy().getExpireGTDText();
			if (!addTerm(parentMessage, termCombo, termLabel)) {
				valid.set(false);
				return null;
			}

			// Fields 678 and 1349 both hold the full number of legs in the model, valid or not.
			int legCount = model.getLegs().size();
			parentMessage.addField(new OEFieldLong(678, legCount));
			parentMessage.addField(new OEFieldLong(1349, legCount));
			parentMessage.addField(new OEFieldString(1348, ticketView.getCurrentStrategy().getSyntheticSymbolName()));
			
			// false means every enabled hidden and basket attribute is written to the parent,
			// whatever its leg-message flag says.
			if (!addHiddenAndBasketAttributes(model, parentMessage, false)) {
				valid.set(false);
				return null;
			}

			// The strategy hook runs before field 844 is read, so the hook or the attributes above
			// have to supply it.
			ticketView.getCurrentStrategy().parentMessageCreated(parentMessage);
			
			String ttypeString = parentMessage.getString(844);
			// A field 844 value of "1" gives trade type 1; any other value gives 2.
			int parentTradeType = ttypeString.compareTo("1") == 0 ? 1 : 2;
			parentMessage.addField(new OEFieldTradeType(parentTradeType));
			
			// The model must define a basket attribute named "Order Qty"; its integer value
			// becomes the parent quantity in field 22.
			PairsBasketAttribute orderQtyAttr = model.getBasketAttribute("Order Qty");
			int parentQty = orderQtyAttr.getIntegerValue();
			parentMessage.addField(new OEFieldLong(22, parentQty)); 

			OEUtil.appendOrderSource(parentMessage, "mls");
			return parentMessage;
		}
		
		tellUserOrderFailed(ACCOUNT_ERROR);
		valid.set(false);
		return null;
	}

	/**
	 * Picks the reference id in this order: the message's own, then the toolbar's, then the one
	 * from settings, and removes any existing field 104 first so the message never holds two. The
	 * first check trims, so a blank id such as "  " falls through to the toolbar, while a blank
	 * toolbar value is kept. In change-order mode an id equal to field 17 of any loaded order is
	 * dropped and no field 104 is sent, so orders must be set before this runs in that mode.
	 */
	private void addUserData(OEMessage message) {
		boolean isReplace = isChangeOrder();
		
		String refID = message.getReferenceID();
		message.deleteField(104); // Remove any existing reference ID from the message
		
		if (refID == null || refID.trim().length() <= 0) {
			OEToolBar toolBar = ticketView.getToolBar();
			if (toolBar != null) {
				refID = toolBar.getRefID();
			}
		}

		if (refID == null || refID.length() == 0) {
			refID = OESettingsData.getRefID(message);
		}
		
		// don't reuse an original order id as the reference id
		if(isReplace && refID != null){
			for(OEMessage origMsg : orders){
				String oid = origMsg.getString(17);
				if(refID.equals(oid)){
					refID = null;
					break;
				}
			}
		}
		
		if (refID != null) {
			message.addField(new OEFieldString(104, refID));
		}
	}

	/**
	 * Stores the orders before delegating, so they stay set even when the user declines and
	 * ConfirmDeclinedException propagates.
	 */
	public void doCancel(Collection<OEMessage> orders) throws ConfirmDeclinedException {
		setOrders(orders);
		OEAccountView.cancelMultiLeg(ticketView, orders);
	}

	/**
	 * Adds PairsAttribute field to message, except for symbol which is a one special
	 * field(generaly composed from many fields) so it needs to be handled differently.
	 *
	 * @param message OEMessage which will get new fields appended
	 * @param attribute PairsAttribute from which to retrieve data for
	 * @return true if everything OK else false
	 */
	private boolean addPairsAttributeField(OEMessage message, PairsAttribute attribute) {
		if (attribute.getName().equals(SymbolLegAttribute.NAME)) {
			return addSymbolFields(message, attribute);
		}

		OEField field = attribute.getOEField();
		if (field != null) {
			message.addField(field);
		}
		return true;
	}

	/**
	 * Handles fields needed to define symbol, such as SEC_TYPE, Tick Price, etc.
	 *
	 * @param message OEMessage to add fields to
	 * @param attribute SymbolLegAttribute from we get SymbolData
	 * @return true if everything OK else false
	 */
	private boolean addSymbolFields(OEMessage message, PairsAttribute attribute) {
		SymbolData symbolData = null;
		 if (attribute instanceof SymbolLegAttribute) {
			symbolData = ((SymbolLegAttribute) attribute).getSymbolData();
		}

		if (symbolData == null) {
			tellUserOrderFailed(getResource("PAIRS_MissingSymbolData"));
			return false;
		}

		if (!symbolData.isSymbolValid()) {
			tellUserOrderFailed(getResource("PAIRS_SymbolNotFound") + ": " + symbolData.getDisplaySymbolString());
			return false;
		}

		addSymbolFields(message, symbolData);
		return true;
	}

	/**
	 * Handles fields needed to define symbol, such as SEC_TYPE, Tick Price, etc.
	 *
	 * @param message OEMessage to add fields to
	 * @param symbolData symbol data from which to extract fields
	 */
	private boolean addSymbolFields(OEMessage message, SymbolData symbolData) {
		message.addField(new OEFieldString(19, symbolData.getRentazoSymbol()));

		int securityType = 3;
		if (symbolData.isFuture() || symbolData.isFutureSpread() || symbolData.isLME() || symbolData.isLMESpread()
			 || symbolData.isFutureMultiLeg() || symbolData.isInterCommoditySpread()) {

			securityType = 1;
			OEUtil.addContractSize(message, symbolData);
			OEUtil.addTickValue(message, symbolData);
		} else if (symbolData.isOption()) {
			securityType = 2;
			OEUtil.addOptionFields(message, symbolData);
		}else if(symbolData.isUSTreasury()){
			securityType = 7;
		}

		OEUtil.addCMEMultiplier(message, symbolData);
		
		// The side is read from field 26 when present; without it the symbol is handled as a buy
		// when the close-or-other fields are added.
		OEFieldLong sideField = (OEFieldLong) message.findField(26);
		Boolean isBuy = sideField != null ? OEUtil.isTradeTypeBuy(sideField.getInteger()) : true;

		OEUtil.addPCloseOrOther(message, symbolData, isBuy);
		
		message.addField(new OEFieldLong(245, securityType));

		OEUtil.addInstrumentType(message, symbolData);
		OEUtil.addFuturesMaturityDay(message, symbolData);
		OEUtil.appendSymbology(symbolData, message);

		// Field 348 is added only when attribute 258 exists; the "NONE" default is never written.
		String currencyName = "NONE";
		SymbolAttributeData sad = symbolData.getAttribute(258);
		if (sad != null) {
			currencyName = sad.getFormattedString();
			message.addField(new OEFieldString(348, currencyName));
		}
		
		SymbolAttributeData issuerAD = symbolData.getAttribute(1589);
		if(issuerAD != null) {
			message.replaceField(new OEFieldString(882, issuerAD.toString()));
		}
	
		message.addField(new OEFieldLong(1201, symbolData.getVolAve20()));
		// The tick increment sent is the one at the price of attribute 116, or at 0 when it is
		// missing.
		PriceAD lastPrice = (PriceAD) symbolData.getAttribute(116);
		double currPrice = lastPrice == null ? 0 : lastPrice.getDoubleValue();
		message.addField(new OEFieldDouble(1202, symbolData.getTickIncrement(currPrice)));
		message.addField(new OEFieldLong(350, symbolData.getDisplayPriceBase()));
		return true;
	}

	/**
	 * A null combo means no term fields and success. For GTD the end date is required and must be
	 * strictly later than now plus minExpirationGap minutes: with a gap of 5 and the clock at
	 * 10:00:00, an end time of 10:05:00 is rejected and 10:05:01 passes. The expire label goes
	 * into field 65256 only when it is non-empty.
	 */
	private boolean addTerm(OEMessage message, OETermComboBox termCombo, String expireLabel) {
		if (termCombo == null) {
			return true; // no term selector, nothing to add
		}

		String term = (String) termCombo.getSelectedItem();
		message.addField(new OEFieldTerm(term));

		if (termCombo.isGTD()) {
			TimeZone timeZone = TimeZone.getTimeZone("America/New_York");
			GregorianCalendar cal = new NCalendar(timeZone);
			// Minutes are converted to milliseconds, so the default gap of 5 adds 300000 ms.
			long currentTime = cal.getTimeInMillis() + (minExpirationGap * 60L *1000L);
			
			OEFieldDateTime endTime = termCombo.getGTDEndDate();
			if (endTime == null) {
				String errorStr = OrderEntryStrings.resourceHandler.getString("message.error.incorrect.value") +
					"\nThe expiration date/time is required for " + term + " orders. " +
					"\nPlease reselect the order expiration to enter the date/time.";
				
				tellUserOrderFailed(errorStr);
				return false;
			} else if (endTime.getTime() <= currentTime) {
				String errorStr = OrderEntryStrings.resourceHandler.getString("message.error.incorrect.value") +
					"\nExpire Time has to be greater than Current Time + " + minExpirationGap + " minutes.";
				tellUserOrderFailed(errorStr);
				return false;
			}
			message.addField(endTime);
		}

		if (!Strings.isNullOrEmpty(expireLabel)) {
			message.addField(new OEFieldString(65256, expireLabel));
		}
		return true;
	}
	
	/**
	 * A key with no bundle entry comes back in brackets, so "PAIRS_Error" would show as
	 * "[PAIRS_Error]" rather than null.
	 */
	private String getResource(String messageKey) {
		String str = IdeaLinkBundleFactory.getString(messageKey);
		
		if(str == null) {
			str = "[" + messageKey + "]";
		}
		
		return(str);
	}

	private void tellUserOrderFailed(String message) {
		tellUserOrderFailed(message, null);
	}

	/**
	 * Logs the message and any exception, then blocks on a modal error dialog owned by the ticket
	 * view.
	 */
	private void tellUserOrderFailed(String message, Exception ex) {
		StringOut.println("MLSMessageHandler MLS Order - " + message);
		if (ex != null) {
			StringOut.printException(ex);
		}
		JOptionPane.showMessageDialog(ticketView, message, "MLS Order", JOptionPane.ERROR_MESSAGE);
	}

	@Override
	public void handleMessage(OEMessageReceivedEvent e) {
		OEMessage message = e.getMessage();
		boolean debugEvent = false;
		
		if(message != null) {
			String textMessage = message.getString(45);
			
			if(textMessage != null) {
				debugEvent = textMessage.contains("Fake");
			}
		}

		if((parentId != null && parentId.equals(message.getString(684)) && !OEMessageUtil.isMLSChildOrder(message)) 
				|| debugEvent) {
			OEField actionField = message.findField(25);
			String user = message.getString(9);
            Log.msg(this, "message received for order while ticket in replace mode, action= "
            		+ (actionField != null ? String.valueOf(actionField.getDataAsInt()) : "none"), message );
			if (actionField != null) {
				int action = actionField.getDataAsInt();
				switch (action) {
					case 4:
						ticketView.setNonReplaceable("it was cancelled by " + user);
						break;
					case 9:
						ticketView.setNonReplaceable("it was replaced by " + user);
						break;
					case 65316:
						ticketView.setNonReplaceable("it has completed");
						break;
				}
			}
		}
	}
	
	@Override
	public void run() {
		try {					
			System.out.println("pairs_cxl/repl: done, finishing ticket");
			ticketView.stopProgressMonitor();
			
			getLegsFromOrders(ticketView.getModel());
		} catch (Exception ex) {
			String errMsg = getResource("PAIRS_ErrorHasOccurred") + "\r\n" + getResource("PAIRS_TicketCannotBePopulated")
					+ "\r\n\r\n" + ex.getMessage();

			Log.err(this, errMsg, ex);
			JOptionPane.showMessageDialog(ticketView, errMsg, getResource("PAIRS_Error"), JOptionPane.ERROR_MESSAGE);
		}
	}
	
	/**
	 * The collection's iteration order decides which order is "first" and so supplies the
	 * destination, strategy (106), reference id (104), account (60) and, in change-order mode, the
	 * parent id (684). Field 60 must be present on that order.
	 */
	public void getModelParamsFromOrders(Collection<OEMessage> messageList) {		
		setOrders(messageList);
		
		if(useLeavesQty()) {
			remainingShares = new HashMap<>();
		}
		
		boolean first = true;
		for(OEMessage msg: getOrders()) {	
			if(first) {
				first = false;
				setDest(msg.getDestination());
				setExDest(msg.getString(106));
				setRefID(msg.getString(104));
				OEFieldLong acctField = msg.getLong(60);
				setAccountNumber(acctField.getInteger());
				if(isChangeOrder()) {
					parentId = msg.getString(684);
				}
			}
			
			if(useLeavesQty()) {
				remainingShares.put(msg.getString(17), msg.findField(37));
			}
		}
	}

	/**
	 * Looks up orders by leg number 1, 2, 3 and so on through field 682 and stops at the first
	 * number with no order, so orders numbered 1, 2 and 4 load only two legs. Parent-level
	 * attributes are filled from leg 1 only, with -1 as the leg number. Each loaded leg gets an
	 * ORDER_ID attribute from field 253 so later replaces can find its source order.
	 */
	public void getLegsFromOrders(PairsModel model) throws Exception {
		List<PairsLeg> legList = new ArrayList<>();
		int legno = 1;
		for (OEMessage msg = getMsgForLegNo(legno); msg != null; msg = getMsgForLegNo(legno)) {
			PairsValueTransformer.setContext(msg);

			if (legno == 1) { //set parent fields
				for (PairsAttribute att : model.getHiddenAttributes()) {
					setAttributeValue(-1, att, msg);
				}
				for (PairsBasketAttribute att : model.getBasketAttributes()) {
					setAttributeValue(-1, att, msg);
				}
			}

			// Field 26 must be present: 1 means buy, 3 means sell short, and any other value is a
			// plain sell.
			int ttype = msg.getLong(26).getInteger();
			PairsLeg.Side side = PairsLeg.Side.SELL;
			boolean isShort = false;
			if (ttype == 1) {
				side = PairsLeg.Side.BUY;	
			} 
			if (side == PairsLeg.Side.SELL && ttype == 3) {
				isShort = true;
			}
			
			int modelLegIndex = model.convertOELegNoToModelIndex(legno);
			PairsLeg leg = null;
			// An existing leg keeps its place; its side is overwritten only in mode 0, with the
			// attribute made editable just long enough to set it. Missing legs are added with the
			// loaded side.
			if (modelLegIndex < model.getLegs().size()) {
				leg = model.getLeg(modelLegIndex);
				if (ticketView.getMode() == 0) {
					SideLegAttribute sideAttr = (SideLegAttribute) leg.getLegAttribute("Side");
					sideAttr.setEditable(true);
					sideAttr.setValue(side);
					sideAttr.setEditable(false);
				}
			} else {
				model.addLeg(side, modelLegIndex);
				leg = model.getLeg(modelLegIndex);
			}

			// Side and symbol are skipped here; side was set above, and the short-sell attribute
			// comes from field 26 instead of a field lookup.
			for (PairsLegAttribute att : leg.getLegAttributes()) {
				if (!(att instanceof SideLegAttribute || att instanceof SymbolLegAttribute)) {
					 if (att instanceof ShortSellLegAttribute) {
						 String value = isShort ? ShortSellLegAttribute.YES : ShortSellLegAttribute.NO;
						 att.setValue(value);
					 } else {
						 setAttributeValue(legno, att, msg);
					 }
				}
			}

			// The ticket id is taken from the leg's first attribute, so every leg must have at
			// least one.
			Integer ticketID = leg.getLegAttributes().get(0).getTicketId();
			PairsLegAttribute orderID = new StringLegAttribute(ticketID, leg, ORDER_ID);
			orderID.setValue(msg.findField(253).getDisplayString());
			leg.addLegAttribute(orderID);

			legList.add(leg);
			ticketView.getCurrentStrategy().legCreatedFromMessage(leg, msg);
			legno++;
		}
		model.loadLegsFromMessage(legList);
		
		// The share map is released and the strategy is told the load finished before the view
		// repaints.
		remainingShares = null;
		ticketView.getCurrentStrategy().setOrdersIsCompleted();
		ticketView.repaint();
	}

	/**
	 * Attributes without a positive OE id are only logged. The name is stripped of line breaks and
	 * HTML tags before matching, so "<html>Limit<br />Price</html>" becomes "Limit Price". For
	 * field 1097 the first repeated field whose text starts with that name is loaded. A missing
	 * 61768 falls back to 1327, and a field still missing loads null only when the attribute asks
	 * for it.
	 */
	private void setAttributeValue(int legno, PairsAttribute att, OEMessage msg) throws Exception {

		String name = att.getName().replace('\r', ' ').replace('\n', ' ').replace("<html>", "").replace("</html>", "")
				.replace("<br />", " ");
		String errText = "";
		if (legno >= 0) {
			errText = "Leg #" + legno;
		}
		int fid = -1;
		if (att.getOeId() > 0) {
			fid = att.getOeId();
		} else {
			Log.put(this, 4L, errText + ", no data for: " + name);
		}
		if (fid > 0) {
			if (fid == 1097) {
				Optional<OEField> value = msg.findFieldsList(fid).stream()
					.filter(af -> af.getDataAsString().startsWith(name)).findFirst();
				if (value.isPresent()) {
					att.setValueFromOE(value.get().getDataAsString(), true);
				}
			} else {
				OEField f = msg.findField(fid);
				if (f == null && fid == 61768) { // fall back to the destination id field
					fid = 1327;
					f = msg.findField(fid);
				}
				if (f == null) {
					if (att.isLoadNullAttrValueIfMissingOEFieldInMessage()) {
						try {
							att.setValueFromOE(null, true);
						} catch (Exception ex) {
							StringOut.println("Unable to load null OEField value for attrubute " + att.getName());
							StringOut.printException(ex);
						}
					}
				} else {
					// The default value is the field's trimmed string; the branches below may
					// replace it with a number, a display string or "".
					Object value = f.toString().trim();
					Log.put(this, 4L, "Attribute: (" + fid + ") " + name + " = " + f + ", incoming value: '" + value + "'");

					if (useLeavesQty() && (att instanceof IntegerLegAttribute || att instanceof IntegerBasketAttribute)) {
						if (att.getOeId() == 22) {
							OEField leavesField = remainingShares.get(msg.getString(17));
							if (leavesField != null) {
								value = leavesField.toString();
							}
						}
						// make sure value is numeric
						value = NumberFormat.getInstance().parse(value.toString()).intValue();
					}

					// The symbol attribute prefers the display string of field 570 and is loaded
					// with false as its second argument, unlike every other attribute here.
					if (att.getName().equals(SymbolLegAttribute.NAME)) {
						f = msg.findField(570);
						if (f != null) {
							value = f.getDisplayString();
						}
						att.setValueFromOE(value, false);
					} else {
						// Fields 376 and 395 are loaded as integers rather than as the trimmed
						// string.
						if (fid == 376 || fid == 395) {
							value = f.getDataAsInt();
							att.setValueFromOE(value, true);
						}
						else {
							// market orders carry no leg limit price
							if (ticketView.getCurrentStrategy().isLegLimitField(name)) {
								
								// A leg limit field is blanked when field 27 is order type 0, so
								// field 27 must be present for such attributes.
								OEField orderTypeField = msg.findField(27);
								if (OEFieldOrderType.getOrderType(orderTypeField.getDisplayString()) == 0) {
									value = "";
								}
							}
							try {
								att.setValueFromOE(value, true);
							} catch (Exception ex) {
								StringOut.print("");
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Linear scan over the loaded orders; the first order whose field 682 equals legNo wins, so a
	 * duplicate leg number is never seen. Returns null when none match, which ends the loop in
	 * getLegsFromOrders.
	 */
	private OEMessage getMsgForLegNo(int legNo) {
		OEMessage msg = null;
		for (OEMessage m : getOrders()) {
			OEField field = m.findField(682);
			if (field != null && field.getDataAsInt() == legNo) {
				msg = m;
				break;
			}
		}
		return msg;
	}

	/**
	 * Finds the loaded order whose field 253 equals the leg's ORDER_ID value; null means no match,
	 * and both replace paths then skip the leg without building a message for it.
	 */
	private OEMessage getMessageFromLeg(PairsLeg leg) {
		PairsAttribute attribute = leg.getLegAttribute(ORDER_ID);
		String value = attribute.getStringValue();
		for (OEMessage message : getOrders()) {
			OEField field = message.findField(253);
			if ((field != null) && field.getDataAsString().equals(value)) {
				return message;
			}
		}
		return null;
	}

	/**
	 * A stored destination decides by a case-insensitive prefix test. Without one (new orders
	 * never set dest), the strategy's type decides, and with no ticket or strategy the answer is
	 * true.
	 */
	private boolean isJPMMLS() {
		if (dest != null && !dest.isEmpty()) {
			return dest.toUpperCase().startsWith("JPM");
		}

		if (ticketView != null) {
			AbstractMultiLegTicket ticket = ticketView.getCurrentStrategy();
			if (ticket != null) {
				return ticket instanceof JPMMLSBaseStrategyTicket;
			}
		}
		return true;
	}

	public String getDest() {
		return dest;
	}

	public void setDest(String dest) {
		this.dest = dest;
	}

	public String getExDest() {
		return exDest;
	}

	public void setExDest(String exDest) {
		this.exDest = exDest;
	}

	public String getRefID() {
		return refID;
	}

	public void setRefID(String refID) {
		this.refID = refID;
	}

	public int getAccountNumber() {
		return accountNumber;
	}

	public void setAccountNumber(int accountNumber) {
		this.accountNumber = accountNumber;
	}

	public Collection<OEMessage> getOrders() {
		return orders;
	}

	public void setOrders(Collection<OEMessage> orderMap) {
		this.orders = orderMap;
	}

	/**
	 * Sends no parent: each valid leg with a matching source order becomes its own message (type
	 * 23, action 9) built on the source's field 60. Fields 29 and 27 and the original leg number
	 * come from the source, which must be between 1 and the leg count. Any early failure returns
	 * false with nothing sent, and all messages go out only after validateAll passes.
	 */
	public boolean doReplaceOrig(PairsModel model) {
		if (orders == null) {
			StringOut.println("MLSMessageHandler doReplace - Original orders not available");
			return false;
		}

		boolean valid = true; // assume all valid
		List<String> validationMessages = new ArrayList<>();
		int legIndex = 0;
		List<PairsLeg> legList = new ArrayList<>();
		List<OEFieldMessage> legMessageList = new ArrayList<>();
		List<OEMessage> replaceMessages = new ArrayList<>();
		OEFieldLong routingExchangeField = null;
		OEFieldString auxRoutingExchangeField = null;

		// If this is a JPM trade then make sure ExchangeId is set
		String dest = model.getDest();
		if (dest != null && dest.startsWith("JPM")) {
			// Starts at 305, and only a thrown lookup exception stops the order; unlike
			// addJPMRoutingExchangeId, a non-positive code from the lookup is used as returned.
			int routingExchangeId = 305;
			try {
				routingExchangeId = ExchangeCode.getExchangeCode("JMS");
			} catch (Exception e) {
				StringOut.println("Error in server configuration exchange JMS not found.");
				JOptionPane.showMessageDialog(ticketView, "Unable to send order. JMS Exchange not found.\r\n"
					+ e.getMessage() + "\r\nPlease contact customer support.", "System Configuration Error",
					JOptionPane.ERROR_MESSAGE);
				return (false);
			}

			routingExchangeField = new OEFieldLong(1513, routingExchangeId);
			auxRoutingExchangeField = new OEFieldString(848, String.valueOf(routingExchangeId));
		}

		ticketView.getCurrentStrategy().getSpread();
		for (PairsLeg leg : model.getLegs()) {
			if (!leg.isValid(validationMessages)) {
				valid = false;
				continue;
			}

			OEMessage sourceMessage = getMessageFromLeg(leg);
			if (sourceMessage == null) {
				continue;
			}

			// create and populate order leg
			OEMessage replaceMessage = DataOEMessageFactory.createOEMessage(23, sourceMessage.findField(60));

			replaceMessage.addField(new OEFieldAction(9));

			replaceMessage.addField(new OEFieldLong(51, OEServerConnection.getConnectionID()));
			replaceMessage.addField(OESettingsData.getIDNum());

			if (routingExchangeField != null) {
				replaceMessage.replaceField(routingExchangeField);
			}

			if (auxRoutingExchangeField != null) {
				replaceMessage.replaceField(auxRoutingExchangeField);
			}
			
			replaceMessage.replaceField(sourceMessage.findField(29));
			replaceMessage.replaceField(sourceMessage.findField(27));

			if (!addAttributesToMessage(model, leg, legIndex, replaceMessage)) {
				return false;
			}

			OEField legNumber = sourceMessage.findField(682);
			if (legNumber == null) {
				return false;
			}

			long value = legNumber.getDataAsInt();
			// Example: with three model legs only 1, 2 and 3 are accepted; 0 or 4 aborts the whole
			// replace.
			if (value <= 0 || value > model.getLegs().size()) {
				StringOut.println("Invalid LEGNO value: " + value);
				return false;
			}

			// keep the original leg number
			replaceMessage.replaceField(new OEFieldLong(682, value));

			legIndex++;
			// The addition matches the OR in doNew because bits 0x2000 and 0x10000 are clear in
			// 131073: a future-spread leg gives 131073 + 8192 = 139265.
			int messageTypeMask = 131073;
			if (leg.getSymbolData().isFutureSpread() || leg.getSymbolData().isFutureMultiLeg()) {
				messageTypeMask += 8192;
				embedFutureSpreadLegs(leg.getSymbolData(), legIndex, replaceMessage);
			} else if (leg.getSymbolData().isInterCommoditySpread()) {
				messageTypeMask += 65536;
				embedFutureSpreadLegs(leg.getSymbolData(), legIndex, replaceMessage);
			}

			replaceMessage.replaceField(new OEFieldLong(681, messageTypeMask));
			replaceMessage.addField(new OEFieldString(684, parentId));
			
			int[] copyFids = {17, 253, 1348, 1349, 462, 9};
			
			// Missing source fields are logged and left out; the message is still sent.
			for(int fid: copyFids) {
				OEField f = sourceMessage.findField(fid);
				
				if(f == null) {
					Log.err(this, "Unable to copy field: " + fid + " into replace message.");
				}else {
					replaceMessage.addField(f);
				}
			}
			
			System.out.println(" -> " + replaceMessage.findField(17));
			System.out.println(" -> " + replaceMessage.findField(253));

			// Rejects a new quantity below the quantity already executed on the source order.
			if (!verifyNewQty(sourceMessage, replaceMessage)) {
				return false;
			}

			legList.add(leg);
			OEFieldMessage legMessageField = new OEFieldMessage(replaceMessage.getBytes());
			legMessageList.add(legMessageField);
			replaceMessages.add(replaceMessage);
		}
		
		BigDecimal tickIncrement = ticketView.getCurrentStrategy().getSpread().getTickIncrement(); 
		// No parent message exists on this path, so the verifier gets null in its place.
		valid = validateAll(validationMessages, legIndex, model, null, legList, legMessageList, tickIncrement);
		
		if (valid) {
			for (OEMessage replaceMessage : replaceMessages) {
				StringOut.println("MLS Leg Replace Message:\n" + replaceMessage.toString());
				OEServerConnection.sendMessage(replaceMessage, new AlwaysTrueOEMessageVerifier());
				LastOrderSent.setLastOrder(replaceMessage);
				ticketView.getCurrentStrategy().orderSent();
			}
		}
		return valid;
	}

	/**
	 * Follows doNew, but the parent is built with action 9 and each leg is built from its matching
	 * source order and keeps that order's leg number. Legs with no matching source order are
	 * dropped. The parent's field 681 accumulates the leg bits, and after the loop it gets
	 * parentId in field 253 plus fields copied from the first matched source leg.
	 */
	public boolean doReplace(PairsModel model) throws Exception {
		if (orders == null) {
			StringOut.println("MLSMessageHandler doReplace - Original orders not available");
			return false;
		}
		
		AtomicBoolean parentValid = new AtomicBoolean(true);
		OEMessage parentMessage = createParentMessage(model, parentValid, 9);
		if (!parentValid.get()) {
			return false;
		}
		
		String dest = model.getDest();
		if (!addJPMRoutingExchangeId(dest, parentMessage)) {
			return false;
		}
		
		long parentMessageTypeMask = 131073L;
		
		boolean valid = true; // assume all valid
		List<String> validationMessages = new ArrayList<>();
		int legIndex = 0;
		List<PairsLeg> legList = new ArrayList<>();
		List<OEFieldMessage> legMessageFieldList = new ArrayList<>();
		// Remembers the first leg that matched a source order; updateParentReplaceMessage copies
		// parent-level fields from it.
		OEMessage firstSourceLegMessage = null;
		for (PairsLeg leg : model.getLegs()) {
			if (!leg.isValid(validationMessages)) {
				valid = false;
				continue;
			}

			OEMessage sourceMessage = getMessageFromLeg(leg);
			if (sourceMessage == null) {
				continue;
			}
			
			if(firstSourceLegMessage == null) {
				firstSourceLegMessage = sourceMessage;
			}

			// create and populate order leg
			OEMessage replaceMessage = OEMessageFactory.createOrderLeg(leg.getLegNum(), null);

			replaceMessage.addField(new OEFieldAction(9));

			replaceMessage.addField(new OEFieldLong(51, OEServerConnection.getConnectionID()));
			replaceMessage.addField(OESettingsData.getIDNum());

			// Takes the routing fields from the parent, so they are present only when
			// addJPMRoutingExchangeId added them there.
			replaceMessage.replaceField(parentMessage.findField(1513));
			replaceMessage.replaceField(parentMessage.findField(848));
			replaceMessage.replaceField(sourceMessage.findField(29));
			replaceMessage.replaceField(sourceMessage.findField(27));

			if (!addAttributesToMessage(model, leg, legIndex, replaceMessage)) {
				return false;
			}

			OEField legNumber = sourceMessage.findField(682);
			if (legNumber == null) {
				return false;
			}

			long value = legNumber.getDataAsInt();
			if (value <= 0 || value > model.getLegs().size()) {
				Log.err(this, "Invalid LEGNO value: " + value);
				return false;
			}

			// keep the original leg number
			replaceMessage.replaceField(new OEFieldLong(682, value));

			legIndex++;
			int legMessageTypeMask = 131073;
			if (leg.getSymbolData().isFutureSpread() || leg.getSymbolData().isFutureMultiLeg()) {
				legMessageTypeMask |= 0x2000;
				parentMessageTypeMask |= 0x2000L;
				embedFutureSpreadLegs(leg.getSymbolData(), legIndex, replaceMessage);
			} else if (leg.getSymbolData().isInterCommoditySpread()) {
				legMessageTypeMask |= 0x10000;
				parentMessageTypeMask |= 0x10000L;
				embedFutureSpreadLegs(leg.getSymbolData(), legIndex, replaceMessage);
			}

			replaceMessage.replaceField(new OEFieldLong(681, legMessageTypeMask));
			replaceMessage.addField(new OEFieldString(684, parentId));
			
			// Applied after addAttributesToMessage, so identifiers, strategy fields and account
			// fields 24 and 60 from the source order overwrite the freshly built values.
			int[] copyFids = {17, 253, 1348, 1349, 842, 843, 462, 9, 24, 60};
			copyFieldsFromTo(copyFids, sourceMessage, replaceMessage);
		
			if (!verifyNewQty(sourceMessage, replaceMessage)) {
				return false;
			}

			legList.add(leg);
			OEFieldMessage legMessageField = new OEFieldMessage(replaceMessage.getBytes());
			legMessageFieldList.add(legMessageField);

			if (leg.getLegNum() == 0) {
				addSymbolFields(parentMessage, leg.getSymbolData());
			}

			parentMessage.addField(legMessageField);
		}
		
		// The parent's field 681 is replaced, not added, so the message carries a single mask that
		// includes the bits of every leg.
		parentMessage.replaceField(new OEFieldLong(681, parentMessageTypeMask));
		updateParentReplaceMessage(parentMessage, firstSourceLegMessage);
		BigDecimal tickIncrement = ticketView.getCurrentStrategy().getSpread().getTickIncrement(); 
		
		valid = validateAll(validationMessages, legIndex, model, null, legList, legMessageFieldList, tickIncrement);

		if (valid) {
			StringOut.println("MLS Replace Message:\n" + parentMessage.toString());
			OEServerConnection.sendMessage(parentMessage, new AlwaysTrueOEMessageVerifier());
			LastOrderSent.setLastOrder(parentMessage);
			ticketView.getCurrentStrategy().orderSent();
		}
		return valid;
	}

	/**
	 * Does nothing when either message is null; otherwise each listed id found on the source is
	 * put on the target with replaceField.
	 */
	private void copyFieldsFromTo(int[] copyFids, OEMessage fromMessage, OEMessage toMessage) {
		if(fromMessage == null || toMessage == null) {
			return;
		}
		
		for(int fid: copyFids) {
			toMessage.replaceField(fromMessage.findField(fid));
		}
	}

	/**
	 * Writes the stored parent id into field 253 and copies fields 842, 843, 1348 and 1349 from
	 * the given leg order; with no matched leg the source is null and only field 253 is set.
	 */
	private void updateParentReplaceMessage(OEMessage parentMessage, OEMessage sourceLegMessage) {
		String mlsSymbol =  ticketView.getCurrentStrategy().getSyntheticSymbolName(); 
		if(mlsSymbol == null || mlsSymbol.isEmpty()){
			MultiLegSpread spread = ticketView.getCurrentStrategy().getSpread();
			if(spread != null){
				mlsSymbol = spread.getName();
			}
		}

		//Set parent orderID to parent order id assigned by service
		parentMessage.addField(new OEFieldString(253, parentId));

		int[] copyFids = {842, 843, 1348, 1349};
		copyFieldsFromTo(copyFids, sourceLegMessage, parentMessage);
	}

	/**
	 * Adds the JPM routing exchange id fields when the destination is a JPM one.
	 * @param dest destination name
	 * @param message message to add the fields to
	 * @return false if the JMS exchange could not be looked up, else true
	 */
	private boolean addJPMRoutingExchangeId(String dest, OEMessage message) {
		if (dest != null && dest.startsWith("JPM")) {
			OEFieldLong routingExchangeField = null;
			OEFieldString auxRoutingExchangeField = null;

			int routingExchangeId = 305;
			try {
				routingExchangeId = ExchangeCode.getExchangeCode("JMS");
				if (routingExchangeId <= 0) {
					routingExchangeId = 305;
					StringOut.println("Error in server configuration exchange JMS not found. "
						+ "Setting to old default of 305");
				}
			} catch (Exception e) {
				StringOut.println("Error in server configuration exchange JMS not found.");
				JOptionPane.showMessageDialog(ticketView, "Unable to send order. JMS Exchange not found.\n"
					+ e.getMessage() + "\nPlease contact customer support.", "System Configuration Error",
					JOptionPane.ERROR_MESSAGE);

				return (false);
			}

			routingExchangeField = new OEFieldLong(1513, routingExchangeId);
			message.addField(routingExchangeField);
			auxRoutingExchangeField = new OEFieldString(848, String.valueOf(routingExchangeId));
			message.addField(auxRoutingExchangeField);
		}
		return true;
	}

	/**
	 * Works on copies of the leg attributes so the strategy hook can adjust values without
	 * changing the ticket's own leg. The transformer context is set to the leg, then to the model,
	 * before the matching attributes are turned into fields. Every failure shows a dialog and
	 * returns false.
	 */
	private boolean addAttributesToMessage(PairsModel model, PairsLeg leg, int legIndex, OEMessage legMessage) {
		SymbolData symbolData  = null;
		List<PairsLegAttribute> copies = new ArrayList<>();
		
		for (PairsLegAttribute att : leg.getLegAttributes()) {
			PairsLegAttribute copy = att.getCopy();
			copies.add(copy);
		}

		ticketView.getCurrentStrategy().creatingMessageFromLeg(copies);

		PairsValueTransformer.setContext(leg);
		
		// add control leg attributes
		for (PairsLegAttribute attribute : copies) {
			if (attribute.isEnabledForMessage()) {
				if (attribute instanceof SymbolLegAttribute) {
					symbolData = ((SymbolLegAttribute) attribute).getSymbolData();
				}
				if (!addPairsAttributeField(legMessage, attribute)) {
					return false;
				}
			}
		}

		PairsValueTransformer.setContext(model);
		// add hidden leg attributes
		if (!addHiddenAndBasketAttributes(model, legMessage, true)) {
			return false;
		}

		// One-based: the first built leg is 1. The replace paths overwrite this value with the
		// source order's leg number.
		legMessage.addField(new OEFieldLong(682, legIndex + 1));

		long messageTypeMask = 131073L;
		if (leg.getSymbolData().isFutureSpread() || leg.getSymbolData().isFutureMultiLeg()) {
			messageTypeMask += 8192L;
		} else if (leg.getSymbolData().isInterCommoditySpread()) {
			messageTypeMask += 65536L;
		}
		legMessage.addField(new OEFieldLong(681, messageTypeMask));

		String dest = ticketView.getSelectedDest();
		// The selected destination is written to fields 42, 885 and 888, and the selected strategy
		// to 106.
		legMessage.addField(new OEFieldString(42, dest));
		legMessage.addField(new OEFieldString(885, dest));
		legMessage.addField(new OEFieldString(888, dest));

		String subDest = ticketView.getSelectedExDest();
		legMessage.addField(new OEFieldString(106, subDest));

		OETermComboBox termCombo = ticketView.getCurrentStrategy().getExpireCombo();
		String termLabel = ticketView.getCurrentStrategy().getExpireGTDText();
		
		if (!addTerm(legMessage, termCombo, termLabel)) {
			return false;
		}

		addUserData(legMessage);
		
		legMessage.addField(new OEFieldString(1348, ticketView.getCurrentStrategy().getSyntheticSymbolName()));

		// Change orders reuse the account number loaded from the original orders; new orders take
		// it from the selected account, which must be an OEMessageAccount.
		Integer accNumber = null;
		if(isChangeOrder()){
			accNumber  = getAccountNumber();
		}else{
			Object o = ticketView.getToolBar().getAccountComboBox().getSelectedItem();
			if(o == null || !(o instanceof OEMessageAccount)){
				tellUserOrderFailed(ACCOUNT_ERROR);
				return false;
			}
			OEMessageAccount acct = (OEMessageAccount)o;
			try{
				accNumber = acct.getAccountNumber();
			}catch(Exception e){
				tellUserOrderFailed(ACCOUNT_ERROR, e);
				return false;
			}
		}
		try {
			legMessage.addField(new OEFieldLong(60, accNumber.intValue()));
			int accountType = 2;
			// Field 26 must already be on the leg from its attributes, or the account error is
			// shown. Trade type 3 gives account type 2 | 4 = 6; anything else gives 2.
			int ttype = legMessage.getLong(26).getInteger();
			if (ttype == 3) {
				accountType |= 4;
			}
			legMessage.addField(new OEFieldAccountType(accountType));
		} catch (Exception e) {
			tellUserOrderFailed(ACCOUNT_ERROR, e);
			return false;
		}
		
		// JPM MLS legs carry an explicit order type and price
		if (isJPMMLS()) {
			// In replace mode a leg whose field 27 is order type 0 gets price 0. New legs without
			// field 61 become order type 0 with price 0, and legs with field 61 become order type
			// 1.
			if(ticketView.isReplaceMode()){
				OEField orderTypeField = legMessage.findField(27);
				if(OEFieldOrderType.getOrderType(orderTypeField.getDisplayString()) == 0){
					legMessage.replaceField(new OEFieldDouble(61, 0.00d));	
				}
			}else{
				OEField priceConstraintField = legMessage.findField(61);
				if(priceConstraintField == null) {
					legMessage.addField(new OEFieldOrderType(0));
					legMessage.replaceField(new OEFieldDouble(61, 0.00d));
				}
				else {
					legMessage.addField(new OEFieldOrderType(1));
				}
			}
		}
		ticketView.getCurrentStrategy().messageCreatedFromLeg(legMessage);
		
		OEUtil.appendOrderSource(legMessage, "mls");
		return true;
	}

	/**
	 * For leg messages, only enabled attributes flagged to go into legs are written; for the
	 * parent every enabled attribute is. A basket attribute whose validate throws
	 * IllegalStateException stops the message with a dialog. Hidden attributes are written without
	 * validation, and their result does not affect the return value.
	 */
	private boolean addHiddenAndBasketAttributes(PairsModel model, OEMessage message, boolean isLegMessage) {
		// Create fields from Hidden attributes
		for (PairsAttribute attribute : model.getHiddenAttributes()) {
			boolean send = attribute.isEnabledForMessage() &&
										(!isLegMessage || (isLegMessage && attribute.isSendHeadAttrInLegMessage()));

			if (send) {
				addPairsAttributeField(message, attribute);
			}
		}

		// Basket attributes (head fields)
		for (PairsBasketAttribute attribute : model.getBasketAttributes()) {
			boolean send = attribute.isEnabledForMessage() &&
										(!isLegMessage || (isLegMessage && attribute.isSendHeadAttrInLegMessage()));
			
			if (send) {
				try {
					attribute.validate();
				} catch (IllegalStateException ex) {
					tellUserOrderFailed(ex.getLocalizedMessage());
					return false;
				}
				addPairsAttributeField(message, attribute);
			}
		}
		return true;
	}

	/**
	 * legIndex is the number of legs actually built; 0 adds the "no valid legs" message. The
	 * verifier makes the final decision from all collected messages.
	 */
	private boolean validateAll(List<String> validationMessages, int legIndex, PairsModel model, OEMessage orderMessage,
		List<PairsLeg> legList, List<OEFieldMessage> legMessageList, BigDecimal tickIncrement) {

		if (legIndex == 0) {
			validationMessages.add(getResource("PAIRS_NoValidLegs"));
		}

		MLSOrderVerifier verifier = new MLSOrderVerifier(ticketView, validationMessages, orderMessage, legMessageList,
			legList, tickIncrement);
				
		return verifier.isValid();
	}

	/**
	 * Compares quantity field 22 of the replacement with executed field 438 of the source: with
	 * 300 executed, a new quantity of 200 is rejected and shown to the user, while 300 passes. If
	 * either field is missing, the check passes.
	 */
	private boolean verifyNewQty(OEMessage sourceMessage, OEMessage replaceMessage) {
		if (sourceMessage != null) {
			OEField executedQtyField = sourceMessage.findField(438);
			
			if (executedQtyField != null) {
				int executedQty = executedQtyField.getDataAsInt();
				OEField newQtyField = replaceMessage.findField(22);
				
				if (newQtyField != null) {
					int newQty = newQtyField.getDataAsInt();
					if (newQty < executedQty) {
						OEViewLogUtil.showErrorMessage("message.error.cannot.edit.size.down", ticketView);
						return false;
					}
				}
			}
		}
		return true;
	}

	// loading leaves quantity into the ticket is currently disabled
	private boolean useLeavesQty() {
		return false;
	}

	/**
	 * The builder comes from the strategy, keyed by the symbol's subscribed symbol string. With no
	 * builder nothing is embedded, and a build exception is only logged, so the leg is still sent
	 * without its embedded legs.
	 */
	private void embedFutureSpreadLegs(SymbolData sd, int legIndex, OEMessage legMessage) {
		FuturesSpreadUtil.Builder builder = ticketView.getCurrentStrategy().getBuilder( sd.getSubscribedSymbolString());
		if(builder != null){
			try {
				builder.build(legIndex, legMessage);
			} catch (Exception e) {
				StringOut.println("MLSMessageHandler - Error building embedded future spread legs", e);
			}
		}
	}

	/**
	 * Builds a type 56 replace (action 9) for a single child order: identity and account fields
	 * come from the parent order, field 61 holds the new price and the symbol comes from the
	 * child. price must not be null because it is unboxed. Returns true in every case, as soon as
	 * the message is handed to the connection.
	 */
	public static boolean doChildOrderReplace(OrderMessage parentOrder, OEMessage childOrder, Double price, String tickStr) {		
		System.out.format("Replace order with price of: %s%n", price);
		OEMessage replaceMessage = DataOEMessageFactory.createOEMessage(56,
			parentOrder.findField(60));

		replaceMessage.addField(new OEFieldAction(9));
		replaceMessage.addField(parentOrder.findField(51));
		replaceMessage.addField(parentOrder.findField(17));
		replaceMessage.addField(parentOrder.findField(421));
		replaceMessage.addField(parentOrder.findField(60));
		replaceMessage.addField(parentOrder.findField(24));
		replaceMessage.addField(new OEFieldDouble(61, price.doubleValue()));
		replaceMessage.addField(childOrder.findField(19));
		
		Log.msg("MLSMessageHandler", "sending MLS replace on child order", replaceMessage);
		
		OEServerConnection.sendMessage(replaceMessage, new AlwaysTrueOEMessageVerifier());
		LastOrderSent.setLastOrder(replaceMessage);
		return(true);
	}
	
	/**
	 * Change-order mode means the ticket's cancel/replace mode equals TRUE; that single check
	 * switches doOrder, addUserData, account selection and getModelParamsFromOrders to their
	 * replace behavior.
	 */
	private boolean isChangeOrder(){
		return ticketView.getCxlReplMode().equals(MLSFrame.CxlReplMode.TRUE);
	}
	
	/**
	 * A fixed set of three destination names, compared case-insensitively, sends replaces leg by
	 * leg through doReplaceOrig instead of as one parent message.
	 */
	private boolean useLegacyChangeOrder(){
		String dest = ticketView.getSelectedDest();
		return "JPM-MLS".equalsIgnoreCase(dest) || "JPM-MLS-OPT".equalsIgnoreCase(dest) || "QB-MLS".equalsIgnoreCase(dest);
	}
}
