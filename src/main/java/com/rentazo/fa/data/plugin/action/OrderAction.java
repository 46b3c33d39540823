package com.rentazo.fa.data.plugin.action;

import com.rentazo.event.EventRegistry;
import com.rentazo.event.ServerMessageEvent;
import com.rentazo.fa.data.PriceAD;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.attribute.AbstractAttribute;
import com.rentazo.fa.data.attribute.BooleanAttribute;
import com.rentazo.fa.data.attribute.IntegerAttribute;
import com.rentazo.fa.data.attribute.StringAttribute;
import com.rentazo.fa.data.oe.DependentOrder;
import com.rentazo.fa.data.oe.DependentOrderManager;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldAction;
import com.rentazo.fa.data.oe.OEFieldDateTime;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldOrderID;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageDecorator;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.algo.AlgoStrategy;
import com.rentazo.fa.data.oe.algo.AlgoStrategyUtil;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributeFactory;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.data.plugin.PluginAttributes;
import com.rentazo.fa.data.plugin.action.defaultactions.SingleOrderAction;
import com.rentazo.fa.data.plugin.strategy.slicing.OrderSlicingStrategyTag;
import com.rentazo.fa.data.properties.ActionProperties;
import com.rentazo.fa.data.properties.KeySequence;
import com.rentazo.util.OEUtil;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.MessageFormat;
import java.util.List;
import java.util.Vector;

public abstract class OrderAction extends NeoAction implements OrderActionTag {

	protected List<Class<?>> acceptableAutoPluginClasses;
	private OEMessageDecorator messageDecorator;
	private transient Object source;
	private boolean orderCompleted;
	private boolean sendOrderOnFinish = true;
	private OEMessage oeMessageToSend;
	public static final int	PRICE_ADD			= 0;
	public static final int	PRICE_SUB			= 1;
	public static final int	PRICE_MUL			= 2;
	public static final int	PRICE_DIV			= 3;
	public static final int	PRICE_ADD_BPS		= 4;
	public static final int	PRICE_SUB_BPS		= 5;
	public static final int PRICE_ADD_TICK		= 6;
	public static final int PRICE_SUB_TICK		= 7;
	boolean strategyChanged = false;

	public OrderAction(Class<? extends Object> pluginVarietyClass) {
		super(pluginVarietyClass);
		acceptableAutoPluginClasses = new Vector<Class<?>>();
	}

	public void initAction() {
		// do nothing
	}

	/**
	 * Returns the live list, so anything a caller adds changes this action.
	 */
	public List<Class<?>> getAcceptableAutoPluginClasses() {
		return acceptableAutoPluginClasses;
	}

	/**
	 * With no symbol, the multi-symbol failure text is used and the symbol argument is empty. A
	 * missing key sequence shows as the unknown-hotkey text. Argument 0 is the key sequence and
	 * argument 1 the symbol.
	 */
	public void sendHotKeySystemMessage(SymbolData symbolData, ActionProperties actionProperties) {
		String systemMessage = ActionProperties.MULTISYMBOL_FAIL_MESSAGE;
		String symbolString = "";
		if(symbolData != null) {
			systemMessage = ActionProperties.SYSTEM_MESSAGE;
			symbolString = symbolData.getDisplaySymbolString();
		}
		KeySequence kSequence = actionProperties.getKeySequence();
		String keySequenceString = ActionProperties.UNKNOWN_HOTKEY;
		if(kSequence != null) {
			keySequenceString = kSequence.toString();
		}
		Object[] args = {keySequenceString, symbolString};
		ServerMessageEvent event = new ServerMessageEvent(this, 8, 28, 20, MessageFormat.format(systemMessage, args));
		EventRegistry.postEvent("ServerMessage", event);

	}

	/**
	 * Returns a string describing the variety of the component
	 *
	 * @return the description
	 */
	public String getComponentVarietyDescription() {
		return COMPONENT_NAME;
	}

	/**
	 * Returns the Class of the component variety
	 *
	 * @return the Class representing the variety
	 */
	public Class<?> getComponentVarietyClass() {
		return OrderAction.class;
	}

	/**
	 * Create and return the OEMessage used to send the order.
	 *
	 * @return the order message reflecting the fields on the OrderAttribute object.
	 */
	public OEMessage createOEMessage() {
		OEMessage message = null;
		PluginAttributes attributes = getAttributes();
		if (attributes instanceof OrderAttributes) {
			OEFieldOrderID orderID = null;
			OrderAttributes oeAttributes = (OrderAttributes) attributes;
			Object orderClientObject = oeAttributes.get(17);
			if (orderClientObject instanceof StringAttribute) {
				OEField field = OrderAttributeFactory.createOEField((StringAttribute) orderClientObject);
				if (field instanceof OEFieldOrderID) {
					orderID = (OEFieldOrderID) field;
				}
			}
			if (orderID == null) { // client order id is either null or not a valid OEFieldOrderID
				orderID = new OEFieldOrderID(17, OEServerConnection.getConnectionID(), OEServerConnection.getSequenceNumber());
				// Storing the generated id back means a second call on this action reuses the same
				// client order id.
				StringAttribute orderClientID = new StringAttribute(17, orderID.toString());
				oeAttributes.put(orderClientID.getID(), orderClientID);
			}
			Object tmpAttribute = oeAttributes.get(839);
			if (!(tmpAttribute instanceof StringAttribute)) {
				// originator id defaults to the client order id plus the action name
				tmpAttribute = new StringAttribute(839, orderID.toString() + ":" + getName());
			}
			StringAttribute originatorID = (StringAttribute) tmpAttribute;
			oeAttributes.put(originatorID.getID(), originatorID);
			// Removed before createOrderMessage, so the message is built without it, and it stays
			// removed from the attributes afterwards.
			oeAttributes.remove(28421);
			message = OrderAttributeFactory.createOrderMessage(oeAttributes);
			// ACTION tag must be added to message
			if (message.findField(25) == null) {
				message.addField(new OEFieldAction(1));
			} else if (!isDoneAwayOrder(message)) {
				message.deleteAllField(25);
				message.addField(new OEFieldAction(9));
			}
			message.addField(OESettingsData.getIDNum());
			message.addField(new OEFieldLong(51, OEServerConnection.getConnectionID()));
			OEFieldLong exchangeField = message.getLong(29);
			if (exchangeField == null) {
				StringOut.println("exchange missing: attempting to add one");
				// The exchange is derived from the full symbol only when the attributes did not
				// supply one.
				message.addField(OEUtil.createFieldExchange(OEUtil.getFullSymbol(message)));
			}
			if (getHelperPluginMap().size() > 0) {
				// Only the first slicing helper counts, so setStrategy is called at most once.
				for (Object helper : getHelperPluginMap().values()) {
					if (helper instanceof OrderSlicingStrategyTag) {
						// for auto order slicing strategy, tell the OEMessage its parameters
						message.setStrategy();
						break;
					}
				}
			}
			
			Object objLocateBrokerOrderID = oeAttributes.get(61744);
			Object objLocateQuantity = oeAttributes.get(61745);
			// Locate fields are copied only as a pair; if either one is missing, neither is set.
			if ((objLocateBrokerOrderID instanceof StringAttribute) && (objLocateQuantity instanceof StringAttribute)) {
				StringAttribute locateBrokerOrderIDString = (StringAttribute) objLocateBrokerOrderID;
				message.replaceField(new OEFieldString(61744, locateBrokerOrderIDString.toString()));
				StringAttribute locateQuantityString = (StringAttribute) objLocateQuantity;
				message.replaceField(new OEFieldString(61745, locateQuantityString.toString()));
			}
			
			long sentTimeL = OEServerConnection.getOEServerDateTimeBestGuess();
			message.addField(new OEFieldDateTime(435, sentTimeL));
			
			// Field 838 must hold a StringAttribute when it is present.
			StringAttribute groupAttribute = (StringAttribute) oeAttributes.getAttribute(838);
			//add this order action to the correct DependentOrder
			if(groupAttribute != null) {
				String groupId = groupAttribute.getString();
				if(DependentOrderManager.getOrderManager().isLocalGroup(groupId)) {
					DependentOrder dependentOrder = DependentOrderManager.lookupDependentOrder(groupId);
					if(dependentOrder != null) {
						// Only SingleOrderAction instances join the local group; other actions
						// build their message without registering.
						if(this instanceof SingleOrderAction) {
							dependentOrder.addSingleOrderAction((SingleOrderAction) this);
						}
					}
				}
			}
			
			// Runs after all the fields above are in place and before decoration, so the decorator
			// sees the strategy's changes.
			replaceBrokerStrategyAttributes(message, oeAttributes);
		}

		//decorate message if a decorator is assigned to this action
		decorateMessage(message);

		return message;
	}

	private boolean isDoneAwayOrder(OEMessage message) {
		boolean isDoneAway = false;
		if (message != null) {
			OEField field = message.findField(226);
			isDoneAway = (field != null);
		}
		return isDoneAway;
	}
/**
	 * checks to see if any attached decorator is assigned to this action and applies to the message.
	 *
	 * The creation source parameter of the decorator is set to 'this' prior to invoking decorate
	 * and set to null afterwards, so the decorator can tell which action the message originated from.
	 *
	 * @param message to be decorated
	 */
	private void decorateMessage(OEMessage message) {
		OEMessageDecorator decor = getMessageDecorator();
		if(decor != null) {
			decor.setParameter("OEMessageDecorator.CREATION_SOURCE", this);
			decor.decorate(message);
			decor.setParameter("OEMessageDecorator.CREATION_SOURCE", null);
		}
	}
	/**
	 * Does nothing unless a destination (42) and symbol data (65335) are both present and the
	 * destination name is non-empty. An empty strategy name is passed as null. The strategy is
	 * disposed once its values are transferred into the message.
	 */
	public static void replaceBrokerStrategyAttributes(OEMessage message, OrderAttributes oeAttributes ) {
		StringAttribute destAttribute = (StringAttribute) oeAttributes.getAttribute(42);
		StringAttribute strategyAttribute = (StringAttribute) oeAttributes.getAttribute(106);
		SymbolData symbolData = (SymbolData) oeAttributes.get(65335);
		if (destAttribute == null || symbolData == null) return;
		String destName = destAttribute.getString();
		String strategyName = null;
		if (strategyAttribute != null) {
			strategyName = strategyAttribute.getString();
			if (strategyName.length() == 0) {
				strategyName = null;
			}
		}
		if (destName != null && destName.length() > 0) {
			AlgoStrategy strategy = AlgoStrategyUtil.getAlgoStrategy(destName, strategyName);
			if (strategy != null) {
				strategy.loadFrom(oeAttributes);
				strategy.prepareValuesForOrder(symbolData, false);
				strategy.transfer(oeAttributes, message, symbolData, false);
				strategy.dispose();
			}
		}
	}

	/**
	 * converts the attribute representing a price to double depending on it's content
	 *
	 * @param symbolData
	 * @param attribute
	 * @return price
	 */
	static public double getBrokerStrategyPrice(SymbolData symbolData, AbstractAttribute attribute) {
		return getBrokerStrategyPrice(symbolData, attribute.toString());
	}
	/**
	 * Parses "base;operator;offset", e.g. "Bid;+TICK;2" or "10.5;*;1.01". A base that is not a
	 * number is read as a price type name from symbolData, and a name that is not recognised gives
	 * the last price. With only two tokens the operator is parsed but nothing is applied. A
	 * missing or unknown operator means addition. An offset that is not a number is logged and the
	 * base price is returned unchanged.
	 */
	static public double getBrokerStrategyPrice(SymbolData symbolData, String priceCodeString) {
		String[] tokens = priceCodeString.split(";");
		double price = 0.0;
		if (tokens.length >= 1) {
			try {
				price = Util.parseDouble(tokens[0]);
			} catch (Exception e) {
				price = getPrice(tokens[0], symbolData);
			}
		}
		if (tokens.length >= 2) {
			int operator = getPriceOperatorFromString(tokens[1], 0);
			if (tokens.length >= 3) {
				double offset = 0.0;
				try {
					offset = Util.parseDouble(tokens[2]);
					price = getPriceValueFromMathAttribute(operator, price, offset, symbolData);
				}
				catch (NumberFormatException nfe) {
					StringOut.printException("price type offset not a number <" + tokens[2] + "> ", nfe);
				}
			}
		}
		return price;
	}

	/**
	 * gets the price type id based on priceTypeString
	 *
	 * @param priceTypeString is a string representation of the price on symbolData
	 * @return the price type id, last trade if not recognized
	 */
	public static int getPriceType(String priceTypeString){
		int priceType = 65285;
		if(priceTypeString != null){
			if (priceTypeString.equalsIgnoreCase(OrderEntryStrings.BID_STRING)){
				priceType = 65286;
			}
			else if (priceTypeString.equalsIgnoreCase(OrderEntryStrings.ASK_STRING)){
				priceType = 65287;
			}
			else if (priceTypeString.equalsIgnoreCase(OrderEntryStrings.LAST_STRING)){
				priceType = 65285;
			}
			else if (priceTypeString.equalsIgnoreCase(OrderEntryStrings.MID_STRING)){
				priceType = 65327;
			}
			else if (startsWithIgnoreCase(priceTypeString, "MMBid")){
				priceType = 65329;
			}
			else if (startsWithIgnoreCase(priceTypeString, "MMAsk")){
				priceType = 65330;
			}
		}
		return priceType;
	}

	/**
	 * compares the input string with known strings, if it is found, then return true.
	 * This is to ensure the string is actually a price type, and not a discretionary price.
	 *
	 * @param priceTypeString is a string representation of the price on symbolData
	 * @return
	 */
	public static boolean isPriceType(String priceTypeString){
		boolean isPriceType = false;
		if(priceTypeString != null){
			if (startsWithIgnoreCase(priceTypeString, OrderEntryStrings.BID_STRING)){
				isPriceType = true;
			}
			else if (startsWithIgnoreCase(priceTypeString, OrderEntryStrings.ASK_STRING)){
				isPriceType = true;
			}
			else if (startsWithIgnoreCase(priceTypeString, OrderEntryStrings.LAST_STRING)){
				isPriceType = true;
			}
			else if (startsWithIgnoreCase(priceTypeString, OrderEntryStrings.MID_STRING)){
				isPriceType = true;
			}
			else if (startsWithIgnoreCase(priceTypeString, "MMBid")){
				isPriceType = true;
			}
			else if (startsWithIgnoreCase(priceTypeString, "MMAsk")){
				isPriceType = true;
			}
		}
		return isPriceType;
	}

	private static boolean startsWithIgnoreCase(String s1, String s2) {
		if (s1 != null && s2 != null) {
			return s1.toLowerCase().startsWith(s2.toLowerCase());
		}
		return false;
	}

	/**
	 * returns the price of symbolData for the price type named by priceTypeString
	 * @param priceTypeString
	 * @param symbolData
	 * @return
	 */
	public static double getPrice(String priceTypeString, SymbolData symbolData){
		double price = 0;
		int priceType = getPriceType(priceTypeString);
		price = getPrice(priceType, symbolData);
		return price;
	}

	/**
	 * returns the price of symbolData for the given price type id
	 * @param priceType
	 * @param symbolData
	 * @return the price, 0 if symbolData is null
	 */

	public static double getPrice(int priceType, SymbolData symbolData){
		double price = 0;
		if (symbolData != null){
			if (price == 0) {
				int priceAttribute = 116;
				// Market-maker bid and ask read the same symbol attributes as plain bid and ask,
				// and any other id reads the last-trade attribute. The symbol must hold a PriceAD
				// under the chosen id.
				switch(priceType) {
				case 65286: {priceAttribute = 35;break;}
				case 65287: {priceAttribute = 34;break;}
				case 65327: {priceAttribute = 3851;break;}
				case 65329: {priceAttribute = 35;break;}
				case 65330: {priceAttribute = 34;break;}
				default: {priceAttribute = 116;break;}
				}
				PriceAD priceAD = (PriceAD) symbolData.getAttribute(priceAttribute);
				price = priceAD.getDoubleValue();
			}
		}
		return price;
	}

	/**
	 * Unlike getPriceOperatorFor, this does not trim its input. It returns defaultIfNotFound for
	 * null, empty or unknown text instead of -1.
	 */
	public static int getPriceOperatorFromString(String inOperatorStr, int defaultIfNotFound) {
		if ((inOperatorStr == null) || (inOperatorStr.length() == 0)) {
			return defaultIfNotFound;
		}
		String operatorStr = inOperatorStr.toUpperCase();
		int operatorKey = -1;
		if ("+".equalsIgnoreCase(operatorStr)) {
			operatorKey = PRICE_ADD;
		} else if ("-".equalsIgnoreCase(operatorStr)) {
			operatorKey = PRICE_SUB;
		} else if ("*".equalsIgnoreCase(operatorStr)) {
			operatorKey = PRICE_MUL;
		} else if ("/".equalsIgnoreCase(operatorStr)) {
			operatorKey = PRICE_DIV;
		} else if ("+TICK".equalsIgnoreCase(operatorStr)) {
			operatorKey = PRICE_ADD_TICK;
		} else if ("-TICK".equalsIgnoreCase(operatorStr)) {
			operatorKey = PRICE_SUB_TICK;
		} else if ("+BPS".equalsIgnoreCase(operatorStr)) {
			operatorKey = PRICE_ADD_BPS;
		} else if ("-BPS".equalsIgnoreCase(operatorStr)) {
			operatorKey = PRICE_SUB_BPS;
		}
		if (operatorKey == -1) {
			operatorKey = defaultIfNotFound;
		}
		return operatorKey;
	}

	/**
	 * Rounds price to the nearest multiple of tickIncrement, with halves going up. Both values
	 * pass through String.valueOf, so BigDecimal sees the printed decimal rather than the binary
	 * double, and 0.05 stays exactly 0.05. With a tick of 0.05, 10.07 leaves remainder 0.02 and
	 * becomes 10.05, while 10.08 leaves 0.03, which is at least half a tick (0.025), and becomes
	 * 10.10. A zero tickIncrement makes remainder throw ArithmeticException.
	 */
	public static double getTickIncrementPrice(double price, double tickIncrement) {
		double returnValue = price;
		BigDecimal bdValue = new BigDecimal(String.valueOf(returnValue));
		BigDecimal bdIncrement = new BigDecimal(String.valueOf(tickIncrement));

		//Divide the price by tick size, and calculate
		//the nearest multiple of ticks.
		BigDecimal quotientRemainder = bdValue.remainder(bdIncrement);
		// Truncates the remainder to ten decimal places before it is compared with half a tick.
		quotientRemainder = quotientRemainder.setScale(10, RoundingMode.DOWN);
		// Halving always gives a terminating decimal, so divide without a MathContext cannot throw
		// here.
		if (quotientRemainder.compareTo(bdIncrement.divide(new BigDecimal(2))) >= 0) {
			bdValue = bdValue.add(bdIncrement).subtract(quotientRemainder);
		} else {
			bdValue = bdValue.subtract(quotientRemainder);
		}
		return bdValue.doubleValue();
	}

	public static double getTickIncrementPrice(double price, double tickIncrement, String priceType, int operator, double priceOffset) {
		boolean isMidPrice = startsWithIgnoreCase(priceType, OrderEntryStrings.MID_STRING);
		//without an offset only a mid price is rounded to the tick increment
		if (priceOffset == 0) {
			if (!isMidPrice) {
				return price;
			}
		}
		// First find nearest tick increment
		price = getTickIncrementPrice(price, tickIncrement);
		return price;
	}

	/**
	 * Applies one operator to price. Operator ids that are not handled fall to the default branch
	 * and add the offset, as PRICE_ADD does. Example: price 100 with +BPS 25 gives 100 + 100 *
	 * 0.0025 = 100.25.
	 */
	public static double getPriceValueFromMathAttribute(int operator, double price, double offset, SymbolData symbolData) {
		double returnValue = price;
		switch(operator) {
		// A zero or negative divisor leaves the price unchanged.
		case PRICE_DIV: 	{if (offset > 0) {returnValue = returnValue / offset;}break;}
		case PRICE_MUL: 	{returnValue = returnValue * offset;break;}
		case PRICE_SUB: 	{returnValue = returnValue - offset;break;}
		case PRICE_ADD_BPS: {returnValue = price + price * (offset / 10000);break;}
		case PRICE_SUB_BPS: {returnValue = price - price * (offset / 10000);break;}
		case PRICE_ADD_TICK: 	{if (symbolData != null) {	
			BigDecimal bdValue = new BigDecimal(String.valueOf(returnValue));
			// The tick size is looked up once at the starting price, so every step uses that
			// increment even where later prices would give a different one.
			BigDecimal bdIncrement = new BigDecimal(String.valueOf(symbolData.getTickIncrementForUISpinnersOnly(returnValue)));
			// The loop runs while i < offset, so a fractional offset rounds up (2.5 steps three
			// times), and a zero or negative offset changes nothing.
			for (int i = 0; i < offset; i++) {
				bdValue = bdValue.add(bdIncrement);
			}
			returnValue = bdValue.doubleValue();
		} else {StringOut.println("[Order Action] Could not adjust by Ticks, no symbolData present");}break;}
		case PRICE_SUB_TICK: 	{if (symbolData != null) {
			BigDecimal bdValue = new BigDecimal(String.valueOf(returnValue));
			BigDecimal bdIncrement = new BigDecimal(String.valueOf(symbolData.getTickIncrementForUISpinnersOnly(returnValue)));
			for (int i = 0; i < offset; i++) {
				bdValue = bdValue.subtract(bdIncrement);
			}
			returnValue = bdValue.doubleValue();
		} else {StringOut.println("[Order Action] Could not adjust by Ticks, no symbolData present");}break;}
		case 0: default: {returnValue = returnValue + offset;}
		}
		return returnValue;
	}

	/**
	 * Trims and upper-cases before matching, and returns -1 for null, blank or unknown text.
	 */
	public static int getPriceOperatorFor(String operatorStr) {
		if (operatorStr != null) {
			operatorStr = operatorStr.trim().toUpperCase();
		}
		int operatorId = -1;
		if ((operatorStr != null) && (operatorStr.length() > 0)) {
			if ("+".equalsIgnoreCase(operatorStr)) {
				operatorId = PRICE_ADD;
			} else if ("-".equalsIgnoreCase(operatorStr)) {
				operatorId = PRICE_SUB;
			} else if ("*".equalsIgnoreCase(operatorStr)) {
				operatorId = PRICE_MUL;
			} else if ("/".equalsIgnoreCase(operatorStr)) {
				operatorId = PRICE_DIV;
			} else if ("+TICK".equalsIgnoreCase(operatorStr)) {
				operatorId = PRICE_ADD_TICK;
			} else if ("-TICK".equalsIgnoreCase(operatorStr)) {
				operatorId = PRICE_SUB_TICK;
			} else if ("+BPS".equalsIgnoreCase(operatorStr)) {
				operatorId = PRICE_ADD_BPS;
			} else if ("-BPS".equalsIgnoreCase(operatorStr)) {
				operatorId = PRICE_SUB_BPS;
			}
		}
		return operatorId;
	}
	/**
	 * Inverse of getPriceOperatorFor; returns null for ids outside 0 to 7.
	 */
	public static String getPriceOperatorStrFor(int operatorID) {
		String operatorStr = null;
		switch(operatorID) {
		case PRICE_ADD: {
			operatorStr = "+";
			break;
		}
		case PRICE_SUB: {
			operatorStr = "-";
			break;
		}
		case PRICE_MUL: {
			operatorStr = "*";
			break;
		}
		case PRICE_DIV: {
			operatorStr = "/";
			break;
		}
		case PRICE_ADD_BPS: {
			operatorStr = "+BPS";
			break;
		}
		case PRICE_SUB_BPS: {
			operatorStr = "-BPS";
			break;
		}
		case PRICE_ADD_TICK: {
			operatorStr = "+TICK";
			break;
		}
		case PRICE_SUB_TICK: {
			operatorStr = "-TICK";
			break;
		}
		}
		return operatorStr;
	}

	/**
	 * Returns the messageDecorator.
	 * @return OEMessageDecorator
	 */
	public OEMessageDecorator getMessageDecorator() {
		return messageDecorator;
	}

	/**
	 * sets the messageDecorator.
	 * @param messageDecorator The messageDecorator to set
	 */
	public void setMessageDecorator(OEMessageDecorator messageDecorator) {
		this.messageDecorator = messageDecorator;
	}

	/**
	 * @return source of this action
	 */
	public Object getSource() {
		return source;
	}

	/**
	 * sets the source of this action
	 * @param source
	 */
	public void setSource(Object source) {
		this.source = source;
	}

	/**
	 * @return whether this action has been marked as a hold
	 */
	public boolean isHeld() {
		boolean held = false;
		OrderAttributes attributes = (OrderAttributes)this.attributes;
		//if the is held attribute missing, we assume we're not held
		IntegerAttribute attribute = (IntegerAttribute) attributes.get(892);
		if (attribute != null) {
			held = attribute.getInteger() > 0;
		}
		return held;
	}

	/**
	 *
	 * @param held - whether to mark this action as held or not
	 */
	public void setHeld(boolean held) {
		//if not allowed to hold orders then prevent it
        int intHeld = held && UserData.getMasterUser().isFeatureEnabled(Integer.valueOf(74)) ? 1 : 0;
		// Attribute 892 is always written: 1 only when held is requested and feature 74 is
		// enabled, otherwise 0.
		OrderAttributes attributes = (OrderAttributes)this.attributes;
		attributes.put(892, new IntegerAttribute(892, intHeld));
	}

	/**
	 * @return whether this action is completed (i.e. - was serviced and then finished)
	 */
	public boolean isOrderCompleted() {
		return orderCompleted;
	}

	/**
	 * sets whether this action is completed (i.e. - was serviced and then finished)
	 */
	public void setOrderCompleted(boolean orderCompleted) {
		this.orderCompleted = orderCompleted;
	}

	public int findTradeType() {
		return 0;
	}

	/**
	 * @return whether the order is sent once finished. Defaults to true.
	 */
	public boolean isSendOrderOnFinish() {
		return sendOrderOnFinish;
	}

	/**
	 * sets whether the order is sent once finished.
	 * @param sendOrderOnFinish
	 */
	public void setSendOrderOnFinish(boolean sendOrderOnFinish) {
		this.sendOrderOnFinish = sendOrderOnFinish;
	}

	public void setOEMessageToSend(OEMessage message) {
		this.oeMessageToSend = message;
	}

	/**
	 * @return the OEMessage set to be sent to the server, or null if none was set
	 */
	public OEMessage getOEMessage() {
		return oeMessageToSend ;
	}
	
	/**
	 * Only an editable order whose current strategy equals oldStrategy is switched. An empty or
	 * "N" strategy compares as "None", and a missing editable flag counts as editable. When
	 * oneSideOnly is set and side is non-zero, only orders on that side change; side 0 applies to
	 * every side. side must be non-null whenever oneSideOnly is true. Each switch sets
	 * strategyChanged and clears attributes 352 to 361.
	 */
	public void changeStrategy(String oldStrategy, String newStrategy, Integer side, boolean oneSideOnly) {
		PluginAttributes attributes = getAttributes();
		if (attributes instanceof OrderAttributes) {
			OrderAttributes oeAttributes = (OrderAttributes) attributes;
			StringAttribute brokerStrategyAttribute = (StringAttribute) oeAttributes.getAttribute(106);
			IntegerAttribute sideAttribute = (IntegerAttribute) oeAttributes.getAttribute(26);
			BooleanAttribute editableAttribute = (BooleanAttribute) oeAttributes.getAttribute(65080);
			if (editableAttribute == null) {
		        //set as editable by default
		        editableAttribute = new BooleanAttribute(65080, true );
		    }
			
			if (brokerStrategyAttribute != null) {
				String brokerStrategyString = brokerStrategyAttribute.getString();
				
				if (brokerStrategyString != null) {
					if (brokerStrategyString.length() == 0 || brokerStrategyString.equals("N")) {
						brokerStrategyString = "None";
					}		       
					if (editableAttribute.getBoolean() && brokerStrategyString.equals(oldStrategy)) {
						if (oneSideOnly && side.intValue() != 0) {
							if (sideAttribute.getInteger() == side.intValue()) {
								brokerStrategyAttribute.setString(newStrategy); 
								strategyChanged = true;
								cleanupOldStrategiesAttributes();
							}
						} else {
							brokerStrategyAttribute.setString(newStrategy); 
							strategyChanged = true;
							cleanupOldStrategiesAttributes();
						}
					}
				}
			}
		}
	}
		
	public boolean getStrategyChanged() {
		return strategyChanged;
	}

	public void setStrategyChanged(boolean strategyChanged) {
		this.strategyChanged = strategyChanged;
	}
	
	public void cleanupOldStrategiesAttributes() {
		//clean up previous strategy's attributes
		attributes.remove(Integer.valueOf(352));
		attributes.remove(Integer.valueOf(353));
		attributes.remove(Integer.valueOf(354));
		attributes.remove(Integer.valueOf(355));
		attributes.remove(Integer.valueOf(356));
		attributes.remove(Integer.valueOf(357));
		attributes.remove(Integer.valueOf(358));
		attributes.remove(Integer.valueOf(359));
		attributes.remove(Integer.valueOf(360));
		attributes.remove(Integer.valueOf(361));
	}

	/**
	 * The copy is given the same decorator, source and pending OEMessage objects by reference, so
	 * both actions share them.
	 */
	public NeoPlugin clone() {
		OrderAction plugin = (OrderAction) super.clone();

		plugin.setMessageDecorator(this.getMessageDecorator());
		plugin.setSource(this.getSource());
		plugin.setOrderCompleted(this.isOrderCompleted());
		plugin.setSendOrderOnFinish(this.isSendOrderOnFinish());
		plugin.setOEMessageToSend(this.getOEMessage());
		plugin.setStrategyChanged(this.getStrategyChanged());
		return plugin;
	}
}
