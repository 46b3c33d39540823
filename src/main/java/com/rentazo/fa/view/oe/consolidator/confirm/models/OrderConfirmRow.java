/*
 * Wraps one OrderConfirmMessage as an editable row of an order confirmation table and reads and
 * writes order values by integer field id. Reads go through getUiValue, which prefers a message
 * field and falls back to a misc object stored under the same key. Edits land as replaced fields,
 * as misc objects, or both. getForwardingMessage writes edited shares and price back into fields
 * before the message is passed on. The OrderConfirmController supplies the mode during
 * construction and is told about enable, selection and check changes, while the short-sale helpers
 * check and fill locate field 384 and approval field 167 against broker quantity thresholds and
 * the account looked up from field 60.
 */
package com.rentazo.fa.view.oe.consolidator.confirm.models;

import com.rentazo.fa.data.CompanyBrand;
import com.rentazo.fa.data.CustomerFieldCompanyID;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.attribute.DoubleAttribute;
import com.rentazo.fa.data.attribute.IntegerAttribute;
import com.rentazo.fa.data.attribute.StringAttribute;
import com.rentazo.fa.data.oe.BrokerQuantityPair;
import com.rentazo.fa.data.oe.OEDestinations;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldAccountType;
import com.rentazo.fa.data.oe.OEFieldBoolean;
import com.rentazo.fa.data.oe.OEFieldDate;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEFieldTradeType;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEMessageDecorator;
import com.rentazo.fa.data.oe.OEServerConnectionImpl;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.algo.AlgoStrategy;
import com.rentazo.fa.data.oe.algo.AlgoStrategyList;
import com.rentazo.fa.data.oe.algo.AlgoStrategyUtil;
import com.rentazo.fa.data.oe.basket.InvalidSellOrder;
import com.rentazo.fa.data.oe.helpers.AGShortableQuantityHelper;
import com.rentazo.fa.data.tm.confirm.OrderConfirmMessage;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.fa.view.autoborrow.AutoBorrowUtil;
import com.rentazo.fa.view.oe.consolidator.confirm.listeners.OrderConfirmController;
import com.rentazo.fa.view.oe.consolidator.confirm.resources.ConfirmResource;
import com.rentazo.fa.view.oe.consolidator.confirm.resources.OrderActionInitializer;
import com.rentazo.fa.view.oe.helpers.HardToBorrowHandler;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;

/**
 * The InvalidSellOrder overrides here supply position, quantity, symbol, button text and the
 * portfolio and reverse-position flags.
 */
public class OrderConfirmRow implements InvalidSellOrder
{
	/**
	 * The only store for row values: every field edit and misc object is written into this
	 * message, so other holders of the same message see the changes.
	 */
	private final OrderConfirmMessage orderConfirmMessage;
	private boolean enabled;
	private boolean selected;
	private OrderConfirmController controller;
	private Integer orderType;
	/**
	 * These flags start false and change only through their setters below.
	 */
	private boolean securityNotInPortfolio = false, reversePosition = false, orderHandled = false;
	private boolean shortVerified;
	/**
	 * The base values stay null until their getter first reads the message, then keep that first
	 * reading, so later edits do not move them.
	 */
	private BigDecimal basePrice = null;
	private BigDecimal baseShares = null;
	private BigDecimal baseLeaves = null;
	private BigDecimal fillQty = null;
	/**
	 * Reset values start at zero; their setters store a new BigDecimal rebuilt from a double.
	 */
	private BigDecimal resetShares = new BigDecimal(0);
	private BigDecimal resetPrice = new BigDecimal(0);
	/**
	 * The short and long quantities are only stored and returned here; other code sets them.
	 */
	private int startShrtQty = 0;
	private int trdShrtQty = 0;
	private int pendShrtQty = 0;
	private int remShrtQty = 0;
	private int firmLongQty = 0;
	private int acctLongQty = 0;
	private boolean longThresholdConfirmed = false;
	private long longThresholdConfirmedSize = 0;
	/**
	 * The default text comes from the IdeaLinkBundle entry "No_Str".
	 */
	private String buttonText = Resource.getResource(IdeaLinkBundle.class).getString("No_Str");

	public boolean isModify()
	{
		// Without a message the row never reports a modify.
		if (orderConfirmMessage != null)
		{
			return orderConfirmMessage.isModify();
		}
		return false;
	}

	/**
	 * Static, so every row shares one formatter; each constructor call resets its time zone to the
	 * default zone.
	 */
	private static final SimpleDateFormat DATE_TIME_FORMAT = new SimpleDateFormat("yyyyMMdd-HH:mm:ss");
	private boolean shortLocateConfirmed = false;
	/**
	 * Unlike the other flags, this one starts true, so crossover overrides are allowed until
	 * something clears it.
	 */
	private boolean canOverridePositionCrossover = true;

	/**
	 * Converts a field to a plain Java value by testing its subtype in turn. A type outside the
	 * five handled ones falls back to its display string.
	 */
	public static Object getOEFieldValue(OEField oeField)
	{
		Object value = null;
		if (oeField instanceof OEFieldLong)
		{
			// Payloads longer than four bytes do not fit an int, so they are read as a long. For
			// example, an 8-byte field yields a Long and a 4-byte field yields an Integer.
			if (oeField.getBytes().length > 4)
			{
				value = ((OEFieldLong) oeField).getLongInteger();
			}
			else
			{
				value = ((OEFieldLong) oeField).getInteger();
			}
		}
		else if (oeField instanceof OEFieldDouble)
		{
			value = ((OEFieldDouble) oeField).getDouble();
		}
		else if (oeField instanceof OEFieldBoolean)
		{
			value = ((OEFieldBoolean) oeField).getBoolean();
		}
		else if (oeField instanceof OEFieldDate)
		{
			value = ((OEFieldDate) oeField).getDate();
		}
		else if (oeField instanceof OEFieldString)
		{
			value = ((OEFieldString) oeField).getString();
		}
		else
		{
			value = oeField.getDisplayString();
		}
		return value;
	}

	/**
	 * Runs the mode's initializer first so the captured original price and shares reflect any
	 * values it sets. Both are read through getUiValue, so a misc fallback counts too. Java runs
	 * the field initializers of originalShares and originalPrice before the constructor body, so
	 * their zero defaults do not overwrite these values.
	 */
	private void preInitialize()
	{
		int mode = controller.getMode();
		OrderActionInitializer init = ConfirmResource.getOrderInitializer(mode);
		if (init != null)
		{
			// Initializers receive this row while it is only partly built: enabled and the check
			// state are not yet set.
			init.initialize(this);
		}
		OEFieldDouble price = (OEFieldDouble) getUiValue(Integer.valueOf(61));
		if (price != null)
		{
			originalPrice = price.getDouble();
		}
		OEFieldLong quantity = (OEFieldLong) getUiValue(Integer.valueOf(22));
		if (quantity != null)
		{
			originalShares = quantity.getInteger();
		}
	}

	public OrderConfirmRow(OrderConfirmMessage orderConfirmMessage, OrderConfirmController controller)
	{
		// Message and controller must be stored before preInitialize, which uses both.
		this.orderConfirmMessage = orderConfirmMessage;
		this.controller = controller;
		DATE_TIME_FORMAT.setTimeZone(new GregorianCalendar().getTimeZone());
		preInitialize();
		enabled = false;
		int mode = controller.getMode();
		// Rows are editable in mode 1 or when no dark pool observer is set.
		OEFieldString szDarkPoolObserver = (OEFieldString) orderConfirmMessage.getField(790);
		// Example: mode 2 with field 790 holding a non-empty string gives enabled false.
		enabled = mode == 1 || szDarkPoolObserver == null || szDarkPoolObserver.getString().length() <= 0;
		if (!enabled)
		{
			System.out.println("Order cannot be modified because OEMessageInfo.szOE_DARK_POOL_OBSERVER has a value of " + szDarkPoolObserver);
		}
		// Key -1 holds the check state. An existing value on the message is kept so a rebuilt row
		// keeps its prior check, and a missing one becomes FALSE.
		Boolean unchecked = (Boolean) orderConfirmMessage.getMiscObject(-1);
		if (unchecked == null)
		{
			unchecked = Boolean.FALSE;
		}
		this.orderConfirmMessage.addMiscObject(-1, unchecked);
		// initialize the master shares to be the users current value in case it changes.
		long shares = getQuantity();
		this.orderConfirmMessage.addMiscObject(250, shares);
		// Disabled rows start checked and enabled rows unchecked. Because fireListener is false,
		// the model is not given the row, but notifyCheckChanged still fires when the state flips.
		// Example: a disabled row goes from FALSE to true, so the controller is notified once.
		setChecked(!enabled, false);
	}

	private int originalShares = 0;
	private double originalPrice = 0;
	private long position;

	public boolean isEnabled()
	{
		return enabled;
	}

	/**
	 * The controller hears only real changes, and isSelected depends on this flag.
	 */
	public void setEnabled(boolean enabled)
	{
		if (this.enabled != enabled)
		{
			this.enabled = enabled;
			controller.notifyEnableChanged(this);
		}
	}

	public Object getUiValue(ActionFieldColumnModel model)
	{
		// A column key doubles as the field id or misc key.
		return getUiValue(Integer.valueOf(model.getColumnKey()));
	}

	public boolean isChecked()
	{
		// Key -1 is expected to resolve to a Boolean misc object, and a missing value reads as
		// unchecked.
		Boolean checked = (Boolean) getUiValue(Integer.valueOf(-1));
		return checked == null ? false : checked.booleanValue();
	}

	public void setUiValue(ActionFieldColumnModel model, Object value)
	{
		// Column -1 is the checkbox. It goes through setCheckedImpl with fireListener true, so a
		// change adds the row to the model and notifies the controller.
		if (model.getColumnKey() == -1)
		{
			setCheckedImpl(value, true);
		}
		else
		{
			setUiValue(model.getColumnKey(), value);
		}
	}

	/**
	 * Field 437 accepts only an AlgoStrategy and silently ignores any other value. For other ids,
	 * attribute wrappers are first unwrapped to their plain values.
	 */
	public void setUiValue(int fieldId, Object value)
	{
		if (fieldId == 437)
		{
			if (value instanceof AlgoStrategy)
			{
				orderConfirmMessage.setAlgoStrategy((AlgoStrategy) value);
			}
		}
		else
		{
			/**
			 * Most values should be set as OEFields. But sometimes we only have platform objects so we need to set those.
			 */
			if (value instanceof IntegerAttribute)
			{
				IntegerAttribute att = (IntegerAttribute) value;
				value = att.getValue();
			}
			else if (value instanceof DoubleAttribute)
			{
				DoubleAttribute att = (DoubleAttribute) value;
				value = att.getValue();
			}
			else if (value instanceof StringAttribute)
			{
				StringAttribute att = (StringAttribute) value;
				value = att.getValue();
			}
			// The OEField path replaces the field with the id the field itself carries, not
			// fieldId, and stores no misc object.
			if (value instanceof OEField)
			{
				orderConfirmMessage.replaceField((OEField) value);
			}
			else
			{
				// A plain value replaces an existing field only when the types pair up, such as a
				// long field with an Integer or a double field with a Double, and it is always
				// also kept as a misc object. Example: setUiValue(22, 500) with field 22 present
				// replaces the field with 500 and stores misc 22 = 500. Without field 22, only the
				// misc object is stored.
				Object field = orderConfirmMessage.getField(fieldId);
				if (field instanceof OEFieldLong && value instanceof Integer)
				{
					orderConfirmMessage.replaceField(new OEFieldLong(fieldId, ((Integer) value).intValue()));
				}
				else if (field instanceof OEFieldDouble && value instanceof Double)
				{
					orderConfirmMessage.replaceField(new OEFieldDouble(fieldId, ((Double) value).doubleValue()));
				}
				// Remove the old misc object so that the updated one is read afterwards.
				if (orderConfirmMessage.getMiscObject(fieldId) != null)
					orderConfirmMessage.removeMiscObject(fieldId);
				orderConfirmMessage.addMiscObject(fieldId, value);
			}
		}
	}

	public void setChecked(boolean checked, boolean fireListener)
	{
		// With fireListener false, a change still notifies the controller but skips adding the row
		// to the model.
		setCheckedImpl(checked, fireListener);
	}

	/**
	 * Takes an Object because the table passes raw cell values. Comparing the state before and
	 * after means setting the same value twice fires nothing.
	 */
	private void setCheckedImpl(Object value, boolean fireListener)
	{
		boolean wasChecked = isChecked();
		setUiValue(-1, value);
		boolean isChecked = isChecked();
		if (wasChecked != isChecked)
		{
			// Only a change of the checked state updates the model and notifies the controller.
			if (fireListener)
			{
				controller.getModel().addOrder(this);
			}
			controller.notifyCheckChanged(this);
		}
	}

	public Object getUiValue(Object key)
	{
		// The key must be an Integer or the cast throws.
		Object returnObject = orderConfirmMessage.getField((Integer) key);
		if (returnObject == null)
		{
			returnObject = orderConfirmMessage.getMiscObject((Integer) key);
		}
		else
		{
			// The field may be empty; fall back to the misc object if there is one.
			String returnStr = returnObject.toString();
			// Example: a field whose text is "" alongside a misc object "ABC" returns "ABC". A
			// field with non-empty text wins over any misc object, and with no field at all the
			// result is the misc object or null.
			if (returnStr == null || returnStr.isEmpty())
			{
				Object miscObject = orderConfirmMessage.getMiscObject((Integer) key);
				if (miscObject != null)
				{
					returnObject = miscObject;
				}
			}
		}
		return returnObject;
	}

	/**
	 * Gets the value from the misc objects only, without looking at the message fields.
	 */
	public Object getUiValueOnly(Object key)
	{
		// hasLeaves relies on this, so only a misc object under 37 counts, never a field.
		return orderConfirmMessage.getMiscObject((Integer) key);
	}

	public Optional<AlgoStrategy> getAlgoStrategy()
	{
		// setUiValue with id 437 stores the strategy read here.
		return orderConfirmMessage.getAlgoStrategy();
	}

	/**
	 * Changes the message on every call, so getTargetRefID and getMainOrderId also write edits
	 * back. Misc values must be exactly Integer or Double to be copied, so a Long under 22 is
	 * skipped.
	 */
	public OrderConfirmMessage getForwardingMessage()
	{
		// Edited shares and price held as misc objects are written back into the message fields.
		Object miscObject = orderConfirmMessage.getMiscObject(22);
		if (miscObject != null && miscObject instanceof Integer)
		{
			orderConfirmMessage.replaceField(new OEFieldLong(22, ((Integer) miscObject).intValue()));
		}
		miscObject = orderConfirmMessage.getMiscObject(61);
		if (miscObject != null && miscObject instanceof Double)
		{
			orderConfirmMessage.replaceField(new OEFieldDouble(61, ((Double) miscObject).doubleValue()));
			// A stop order (type 2) holds its stop price in 61 and 63 alike, as the ticket sends
			// it, so the edited price is its stop too.
			OEFieldLong orderTypeField = orderConfirmMessage.getFieldLong(27);
			if (orderTypeField != null && orderTypeField.getInteger() == 2)
			{
				// Example: an edited price of 10.5 on an order whose field 27 is 2 sets both 61
				// and 63 to 10.5.
				orderConfirmMessage.replaceField(new OEFieldDouble(63, ((Double) miscObject).doubleValue()));
			}
		}
		// Fields 61775 and 61774 carry the price and shares captured in preInitialize, before any
		// user edit.
		orderConfirmMessage.replaceField(new OEFieldDouble(61775, originalPrice));
		orderConfirmMessage.replaceField(new OEFieldLong(61774, originalShares));
		return orderConfirmMessage;
	}

	public List<Integer> getKeys()
	{
		// Only misc object keys are listed, not message field ids, and each key must be an
		// Integer.
		List<Integer> keys = new ArrayList<Integer>();
		for (Object object : orderConfirmMessage.getMiscObjectKeys())
		{
			keys.add((Integer) object);
		}
		return keys;
	}

	public boolean isGain()
	{
		OEFieldLong tradeType = (OEFieldLong) getUiValue(Integer.valueOf(26));
		// Trade types 1 and 99 are the values setSideToBuy and setSideToBuyCover write, so either
		// makes this true.
		return 1 == tradeType.getLongInteger() || 99 == tradeType.getLongInteger();
	}

	public BigDecimal getPrice()
	{
		OEFieldDouble limitPrice = (OEFieldDouble) getUiValue(Integer.valueOf(61));
		// new BigDecimal(double) keeps the exact binary value, so a price of 0.1 comes back as
		// 0.1000000000000000055511151231257827021181583404541015625.
		return limitPrice == null ? new BigDecimal(0) : new BigDecimal(limitPrice.getDouble());
	}

	public void setPrice(BigDecimal newPrice)
	{
		OEFieldDouble limitPrice = (OEFieldDouble) getUiValue(Integer.valueOf(61));
		// A price is written only when field 61 or a misc object for it already exists. setUiValue
		// then replaces the field and stores misc 61.
		if (newPrice != null && limitPrice != null)
		{
			setUiValue(61, Double.valueOf(newPrice.doubleValue()));
		}
	}

	public void setShares(BigDecimal newPrice)
	{
		OEFieldLong orders = (OEFieldLong) getUiValue(Integer.valueOf(22));
		// intValue drops any fraction, so 150.7 is stored as 150, and nothing is written when
		// field 22 is absent.
		if (newPrice != null && orders != null)
		{
			setUiValue(22, Integer.valueOf(newPrice.intValue()));
		}
	}

	public BigDecimal getEditedShares()
	{
		// Reflects edits because setShares replaces field 22, and gives 0 when there is no value.
		OEFieldLong orders = (OEFieldLong) getUiValue(Integer.valueOf(22));
		if (orders != null)
		{
			return new BigDecimal(orders.getLongInteger());
		}
		else
		{
			return new BigDecimal(0);
		}
	}

	public boolean hasLeaves()
	{
		return getUiValueOnly(37) != null;
	}

	public BigDecimal getUpdatedLeaves()
	{
		// Reads field 37 fresh on every call, unlike getLeaves, which caches its first reading.
		OEFieldLong leaves = orderConfirmMessage.getFieldLong(37);
		if (leaves == null)
		{
			leaves = new OEFieldLong(37, 0);
		}
		return new BigDecimal(leaves.getInteger());
	}

	public BigDecimal getLeaves()
	{
		// The first reading of field 37 is cached, and a missing field counts as 0.
		if (baseLeaves == null)
		{
			OEFieldLong leaves = orderConfirmMessage.getFieldLong(37);
			if (leaves == null)
			{
				leaves = new OEFieldLong(37, 0);
			}
			baseLeaves = new BigDecimal(leaves.getInteger());
		}
		return new BigDecimal(baseLeaves.doubleValue());
	}

	public BigDecimal getFilledQty()
	{
		if (fillQty == null)
		{
			// Field 36 is cached on first read in the same way, with a missing field counting as
			// 0.
			OEFieldLong fills = orderConfirmMessage.getFieldLong(36);
			if (fills == null)
			{
				fills = new OEFieldLong(36, 0);
			}
			fillQty = new BigDecimal(fills.getInteger());
		}
		return new BigDecimal(fillQty.doubleValue());
	}

	public BigDecimal getBasePrice()
	{
		if (basePrice == null)
		{
			// Reads the message field directly with no misc fallback, and the first value read is
			// kept even after setPrice.
			OEFieldDouble limitPrice = orderConfirmMessage.getFieldDouble(61);
			if (limitPrice == null)
			{
				limitPrice = new OEFieldDouble(61, 0.0);
			}
			basePrice = new BigDecimal(limitPrice.getDouble());
		}
		return new BigDecimal(basePrice.doubleValue());
	}

	public BigDecimal getUpdatedBaseShares()
	{
		// Calling getBaseShares first also fills the cache. A field 22 on the underlying
		// OrderMessage takes precedence, and without it the cached base shares are returned.
		BigDecimal newBaseShares = getBaseShares();
		OEFieldLong shares = (OEFieldLong) orderConfirmMessage.getOrderMessage().findField(22);
		if (shares != null)
		{
			newBaseShares = new BigDecimal(shares.getInteger());
		}
		return new BigDecimal(newBaseShares.doubleValue());
	}

	public BigDecimal getBaseShares()
	{
		if (baseShares == null)
		{
			// The first reading of field 22 is cached, and a missing field counts as 0.
			OEFieldLong shares = orderConfirmMessage.getFieldLong(22);
			if (shares == null)
			{
				shares = new OEFieldLong(22, 0);
			}
			baseShares = new BigDecimal(shares.getInteger());
		}
		return new BigDecimal(baseShares.doubleValue());
	}

	public boolean isSelected()
	{
		// A disabled row never reports selected, even when its selected flag is set.
		return isEnabled() && selected;
	}

	public void setSelected(boolean selected)
	{
		// The controller hears only real changes.
		if (this.selected != selected)
		{
			this.selected = selected;
			controller.notifySelectionChanged(this);
		}
	}

	public OrderConfirmController getController()
	{
		return controller;
	}

	public void setMessageDecorator(OEMessageDecorator decorator)
	{
		orderConfirmMessage.setMessageDecorator(decorator);
	}

	public OEMessageDecorator getMessageDecorator()
	{
		return orderConfirmMessage.getMessageDecorator();
	}

	public Integer getOrderType()
	{
		// Only stored here and never read from or written to the message.
		return orderType;
	}

	public void setOrderType(Integer orderType)
	{
		this.orderType = orderType;
	}

	public String getTargetRefID()
	{
		String refId = "";
		// getForwardingMessage writes edits back before field 36903 is read, and a missing field
		// gives "".
		OEFieldLong refID = getForwardingMessage().getFieldLong(36903);
		if (refID != null)
		{
			refId = String.valueOf(refID.getLongInteger());
		}
		return refId;
	}

	public String getMainOrderId()
	{
		String mainOrderId = "";
		OEFieldString mainOrderIdField = getForwardingMessage().getFieldString(253);
		if (mainOrderIdField != null)
		{
			// Uses the field's toString rather than getString, and a missing field 253 gives "".
			mainOrderId = mainOrderIdField.toString();
		}
		return mainOrderId;
	}

	public String getAssignedUserName()
	{
		String assignedUserName = "";
		String targetRefID = getTargetRefID();
		// getTargetRefID returns a String, at least "", so the name is looked up whenever the
		// underlying OrderMessage exists. The result can be null when that message lacks both 517
		// and 9.
		if (targetRefID != null)
		{
			OrderMessage targetMessage = getForwardingMessage().getOrderMessage();
			if (targetMessage != null)
			{
				assignedUserName = getAssignedUserName(targetMessage);
			}
		}
		return assignedUserName;
	}

	public OrderMessage getOrderMessage()
	{
		return orderConfirmMessage.getOrderMessage();
	}

	public SymbolData getSymbolData()
	{
		return orderConfirmMessage.getSymbolData();
	}

	public OEField getOrderStatus()
	{
		// Returns field 300 as stored, or null when absent.
		return orderConfirmMessage.getField(300);
	}

	public int getSide()
	{
		// A missing field 26 gives side 0.
		int side = 0;
		OEFieldLong tradeType = orderConfirmMessage.getFieldLong(26);
		if (tradeType != null)
		{
			side = tradeType.getInteger();
		}
		return side;
	}

	public void setPosition(long position)
	{
		// Set by outside code and returned unchanged by getPosition.
		this.position = position;
	}

	@Override
	public long getPosition()
	{
		return position;
	}

	@Override
	public long getQuantity()
	{
		// Edited shares as a long, 0 when field 22 is absent.
		long quantity = 0;
		BigDecimal quantityDec = getEditedShares();
		if (quantityDec != null)
		{
			quantity = quantityDec.longValue();
		}
		return quantity;
	}

	public void setQuantity(long quantity)
	{
		// Has no effect when field 22 is absent, because setShares requires it.
		BigDecimal quantityDec = new BigDecimal(quantity);
		setShares(quantityDec);
	}

	@Override
	public String getSymbol()
	{
		// Gives "" when there is no symbol data; toString shows this value.
		String symbol = "";
		SymbolData symbolData = getSymbolData();
		if (symbolData != null)
		{
			symbol = symbolData.getDisplaySymbolString();
		}
		return symbol;
	}

	public void setSide(int newSide)
	{
		// Changes only field 26 and leaves the account type as it was, unlike the three helpers
		// below.
		OEFieldLong newSideField = new OEFieldLong(26, newSide);
		orderConfirmMessage.replaceField(newSideField);
	}

	public void setSideToBuyCover()
	{
		// Writes trade type 99 and account type 4, after which isGain returns true.
		orderConfirmMessage.replaceField(new OEFieldTradeType(99));
		orderConfirmMessage.replaceField(new OEFieldAccountType(4));
	}

	public void setSideToBuy()
	{
		orderConfirmMessage.replaceField(new OEFieldTradeType(1));
		orderConfirmMessage.replaceField(new OEFieldAccountType(1));
	}

	public void setSideToSell()
	{
		// Trade type 2 makes isSell true and isGain false.
		orderConfirmMessage.replaceField(new OEFieldTradeType(2));
		orderConfirmMessage.replaceField(new OEFieldAccountType(1));
	}

	/**
	 * With hardToBorrowValue 1, the result is true whenever field 384 holds a string. When feature
	 * 70 is on, an empty locate is filled with the account default by changing the existing field
	 * object. Any other value needs a non-empty locate, plus a non-blank approval when feature 70
	 * is on.
	 */
	public boolean hasHardToBorrowAttributes(int hardToBorrowValue)
	{
		boolean hasHtB = false;
		// A missing field 384, or one holding null, yields false.
		OEFieldString brokerOrder = orderConfirmMessage.getFieldString(384);
		// If we have a broker order, it needs to be HTB or have an approval
		if (brokerOrder != null)
		{
			String locate = brokerOrder.getString();
			if (locate != null)
			{
				if (hardToBorrowValue == 1)
				{
					// Fill in the account's default locate if none has been entered.
					if (UserData.getMasterUser().isFeatureEnabled(70))
					{
						String defaultShortLocate = null;
						OEMessageAccount messageAccount = findMessageAccount(orderConfirmMessage);
						defaultShortLocate = messageAccount == null ? null : messageAccount.getDefaultLocateFirm();
						if (locate.isEmpty() && defaultShortLocate != null)
						{
							// setString changes the existing field object in place, so the message
							// sees the default without replaceField.
							brokerOrder.setString(defaultShortLocate);
						}
					}
					hasHtB = true;
				}
				else
				{
					// Example: value 0, locate "X", feature 70 on and approval "  " gives false,
					// because the blank approval fails.
					hasHtB = locate.isEmpty() ? false : true;
					if (hasHtB)
					{
						if (UserData.getMasterUser().isFeatureEnabled(70))
						{
							String approval = getApproval();
							hasHtB = approval == null || approval.trim().isEmpty() ? false : true;
						}
					}
				}
			}
		}
		return hasHtB;
	}

	/**
	 * Returns whether the locate exists and its threshold covers the quantity. A threshold of -1 means no threshold is known.
	 * 
	 * @param allowNoLocate
	 *            returns true if no locate threshold can be found
	 */
	public boolean canLocateCover(String locate, long qty, BrokerQuantityPair[] locatePairs, boolean allowNoLocate)
	{
		// Examples: threshold 500 with qty 300 gives true. Threshold 500 with qty 800 prints and
		// gives false. A missing pair or threshold -1 gives allowNoLocate.
		if (Util.isEmpty(locate))
		{
			return false;
		}
		BrokerQuantityPair pair = findBrokerQuantity(locate, locatePairs);
		int threshold = 0;
		if (null == pair)
		{
			if (allowNoLocate)
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		else
		{
			threshold = pair.getQuantityInt();
			if (-1 == threshold)
			{
				if (allowNoLocate)
				{
					return true;
				}
				else
				{
					return false;
				}
			}
			else if (threshold >= qty)
			{
				return true;
			}
		}
		// otherwise, the quantity/threshold doesn't cover
		StringOut.println("Locate cannot cover aggregate order size (" + qty + "). Locate threshold is (" + threshold + ").");
		return false;
	}

	private BrokerQuantityPair findBrokerQuantity(String locate, BrokerQuantityPair[] locatePairs)
	{
		// Returns the first pair whose broker exactly equals the locate, using case-sensitive
		// String.equals. Returns null for an empty locate or an empty or null array.
		BrokerQuantityPair foundPair = null;
		if (Util.isNotEmpty(locate) && locatePairs != null && locatePairs.length > 0)
		{
			for (BrokerQuantityPair pair : locatePairs)
			{
				if (pair.getBroker().equals(locate))
				{
					foundPair = pair;
					break;
				}
			}
		}
		return foundPair;
	}

	/**
	 * Checks the hard to borrow locate of the order and fills in a default locate where possible.
	 * 
	 * @return true if no prompt for more information is required
	 */
	public boolean hasHardToBorrowAttributesSAC(int hardToBorrowValue, BrokerQuantityPair[] locatePairs)
	{
		// to control the flow of indicating if the application requires to prompt for more information.
		boolean promptRequired = true;
		String enteredLocate = null;
		OEFieldString broker = orderConfirmMessage.getFieldString(384);
		if (broker != null)
		{
			enteredLocate = broker.getString();
		}
		// The order size comes from the current field 22, edits included.
		long orderSize = getQuantity();
		OEFieldString destination = orderConfirmMessage.getFieldString(42);
		String destStr = destination == null ? "" : destination.getString();
		OEMessageAccount messageAccount = findMessageAccount(orderConfirmMessage);
		String defaultAccountLocate = messageAccount == null ? null : messageAccount.getDefaultLocateFirm();
		// Process locatePairs to see if any have thresholds defined.
		boolean thresholdsDefined = false;
		// Only quantities of 0 or more count as thresholds. For example, pairs X:-1 and Y:-1 leave
		// this false, so an entered hard-to-borrow locate passes without a lookup.
		if ((locatePairs != null) && (locatePairs.length != 0))
		{
			for (BrokerQuantityPair pair : locatePairs)
			{
				if (pair.getQuantityInt() >= 0)
				{
					thresholdsDefined = true;
					break;
				}
			}
		}
		// First, Is the stock HTB?
		boolean HTB = (hardToBorrowValue == 0) ? true : false;
		boolean ETB = !HTB;
		// We have an entered locate
		if (Util.isNotEmpty(enteredLocate))
		{
			StringOut.println("OrderData <hasHardToBorrowAttributesSAC>: HTB locate set to " + enteredLocate);
			if (ETB)
			{
				// ETB locates are not checked against a maximum.
				promptRequired = false;
			}
			else
			{
				if (!thresholdsDefined)
				{
					// There are no broker quantities to check. Treat the entered locate as succeeding.
					promptRequired = false;
				}
				else
				{
					// First look and see if 'enteredLocate' is in locatePairs.
					BrokerQuantityPair pair = findBrokerQuantity(enteredLocate, locatePairs);
					if (pair == null)
					{
						// enteredLocate not in locatePairs, the locate is not valid for the account.
						promptRequired = true;
					}
					else
					{
						// enteredLocate found in locatePairs. Check threshold
						int threshold = pair.getQuantityInt();
						if (threshold == -1)
						{
							// A locate with -1 as the threshold is acceptable.
							promptRequired = false;
						}
						else if (threshold >= orderSize)
						{
							// A locate with a threshold that is >= than the order size is acceptable.
							promptRequired = false;
						}
						else
						{
							// The threshold value is not acceptable. Request that the user select a different locate
							promptRequired = true;
						}
					}
				}
			}
		}
		else
		{
			StringOut.println("OrderData <hasHardToBorrowAttributesSAC>: HTB locate set to none");
			// With no locate entered, a default is tried. Easy-to-borrow uses the account's
			// default locate firm. Hard-to-borrow uses the handler's destination-based default,
			// and only when thresholds exist.
			String initialLocate = null;
			if (ETB)
			{
				// Put in default ETB locate
				if (Util.isNotEmpty(defaultAccountLocate))
				{
					initialLocate = defaultAccountLocate;
				}
			}
			else
			{
				if (thresholdsDefined)
				{
					// Put in default HTB locate based upon the destination.
					String defaultLocate = HardToBorrowHandler.getHTBDefaultLocateSAC(destStr, messageAccount, orderSize, locatePairs);
					if (Util.isNotEmpty(defaultLocate))
					{
						initialLocate = defaultLocate;
					}
				}
			}
			if (Util.isNotEmpty(initialLocate))
			{
				// An initial locate was found, so the user does not need to be prompted.
				StringOut.println("OrderData <hasHardToBorrowAttributesSAC>: Initial HTB locate set to " + initialLocate);
				// The default is written into field 384, so later calls see it as an entered
				// locate.
				orderConfirmMessage.replaceField(new OEFieldString(384, initialLocate));
				promptRequired = false;
			}
			else
			{
				// We have discovered that there is no default locate. Prompting is required.
				StringOut.println("OrderData <hasHardToBorrowAttributesSAC>: Default HTB locate set to none");
			}
		}
		// Second, if the feature is enabled, an approval is required as well
		if (!promptRequired && AGShortableQuantityHelper.isFeatureEnabled())
		{
			String approval = getApproval();
			// Even with a good locate, a prompt is needed when the approval counts as empty to
			// Util.isEmpty(approval, true).
			promptRequired = Util.isEmpty(approval, true);
		}
		// An already confirmed locate needs no prompt
		if (promptRequired && getShortLocateConfirmed() == true)
		{
			promptRequired = false;
		}
		// Example: hard to borrow, locate X with pair X:1000 and order size 1500 needs a prompt
		// and returns false unless shortLocateConfirmed is set. Only a hard-to-borrow pass records
		// field 281.
		if (!ETB && !promptRequired)
		{
			addBrokerQuantityField(locatePairs);
		}
		return !promptRequired;
	}

	public void addBrokerQuantityField(BrokerQuantityPair[] locatePairs)
	{
		String enteredLocate = null;
		OEFieldString field = orderConfirmMessage.getFieldString(384);
		if (field != null)
		{
			enteredLocate = field.getString();
		}
		// Field 281 is always removed first, so a locate absent from the pairs leaves no stale
		// composite behind.
		orderConfirmMessage.removeField(281);
		if (Util.isNotEmpty(enteredLocate))
		{
			BrokerQuantityPair pair = findBrokerQuantity(enteredLocate, locatePairs);
			if (pair != null)
			{
				// create the composite field and add it to the order message.
				int threshold = pair.getQuantityInt();
				// Example: locate X with pair X:1000 writes "X:1000", and a threshold of -1 writes
				// "X:-1".
				String brokerPairString = pair.getBroker() + ":" + threshold;
				orderConfirmMessage.replaceField(new OEFieldString(281, brokerPairString));
			}
		}
	}

	/* Checks that the locate threshold covers the aggregate order size for the symbol and locate. */
	public boolean verifyAggregateHardToBorrowAttributes(HashMap<String, Long> aggregateSizeMap, BrokerQuantityPair[] locatePairs)
	{
		// Outside CompanyBrand.isSAC the check always passes.
		if (CompanyBrand.isSAC())
		{
			OEFieldString enteredLocate = null;
			enteredLocate = orderConfirmMessage.getFieldString(384);
			if (enteredLocate != null)
			{
				String locate = enteredLocate.getString();
				if (locate != null)
				{
					// The key joins the subscribed symbol string and the locate with no separator,
					// e.g. "ABC" and "X" give "ABCX". A key absent from the map passes.
					String symbolLocateKey = getSymbolData().getSubscribedSymbolString() + locate;
					Long lAggregateOrderSize = aggregateSizeMap.get(symbolLocateKey);
					if (lAggregateOrderSize != null)
					{
						// allowNoLocate is true, so a locate not in the pairs, or one with
						// threshold -1, passes.
						boolean canCover = canLocateCover(locate, lAggregateOrderSize, locatePairs, true);
						if (canCover == false)
						{
							return false;
						}
					}
				}
			}
		}
		return true;
	}

	public boolean isUnrestrictedShortAccount()
	{
		boolean isUnrestrictedAccount = false;
		// A missing account makes the call below throw; the catch leaves type 0, so the result is
		// false.
		OEMessageAccount accountMessage = findMessageAccount(orderConfirmMessage);
		int accountType = 0;
		try
		{
			/* the OEMessageAccount could be null if the account is not available on the client. */
			accountType = accountMessage.getAccountType();
		}
		catch (Exception npe)
		{
			// ignore
		}
		// Only bit 0x40000 matters. For example, type 0x40001 gives true and 0x1 gives false.
		isUnrestrictedAccount = (accountType & 0x40000) != 0;
		return isUnrestrictedAccount;
	}

	public boolean isUnrestrictedShortDestination()
	{
		boolean isUnrestrictedDest = false;
		// A missing field 42 gives false, both here and in isDestinationRequiresLocate.
		OEFieldString destination = orderConfirmMessage.getFieldString(42);
		if (destination != null)
		{
			isUnrestrictedDest = OEDestinations.isUnrestrictedShortDestination(destination.getString());
		}
		return isUnrestrictedDest;
	}

	public boolean isDestinationRequiresLocate()
	{
		boolean isDestRequiresLocate = false;
		OEFieldString destination = orderConfirmMessage.getFieldString(42);
		if (destination != null)
		{
			isDestRequiresLocate = OEDestinations.isRequiresLocateDestination(destination.getString());
		}
		return isDestRequiresLocate;
	}

	public String getDestination()
	{
		OEFieldString destField = orderConfirmMessage.getFieldString(42);
		// Uses getDataAsString, unlike the getString calls elsewhere, and gives "" without field
		// 42.
		return destField == null ? "" : destField.getDataAsString();
	}

	@Override
	public String toString()
	{
		return getSymbol();
	}

	public void setShortLocateConfirmed(boolean value)
	{
		// When set, hasHardToBorrowAttributesSAC skips any prompt it would otherwise require.
		shortLocateConfirmed = value;
	}

	public boolean getShortLocateConfirmed()
	{
		return shortLocateConfirmed;
	}

	public void setShortLocate(String shortLocation)
	{
		// Goes through the OEField branch of setUiValue, so field 384 is replaced and no misc
		// object is stored.
		setUiValue(384, new OEFieldString(384, shortLocation));
	}

	public String getShortLocate()
	{
		String shortLocate = "";
		OEFieldString locate = orderConfirmMessage.getFieldString(384);
		if (locate != null && locate.getString() != null)
		{
			shortLocate = locate.getString();
		}
		// With no locate, an auto borrow destination shows as AUTO
		if (shortLocate.isEmpty())
		{
			OEFieldString dest = orderConfirmMessage.getFieldString(42);
			if (dest != null)
			{
				if (AutoBorrowUtil.isDestinationAutoBorrow(dest.getDisplayString()))
				{
					// "AUTO" is only returned for display and is never written to field 384.
					shortLocate = "AUTO";
				}
			}
		}
		return shortLocate;
	}

	public void setApproval(String approval)
	{
		// A null or empty approval is ignored, so this cannot clear an existing approval.
		if (approval != null && approval.length() > 0)
		{
			setUiValue(167, new OEFieldString(167, approval));
		}
	}

	public String getApproval()
	{
		// Gives "" without field 167, but whatever the field holds otherwise, even null.
		String approval = "";
		OEFieldString approvalString = orderConfirmMessage.getFieldString(167);
		if (approvalString != null)
		{
			approval = approvalString.getString();
		}
		return approval;
	}

	public void setWaveID(String waveID)
	{
		// Replaces field 543 through the OEField branch of setUiValue.
		setUiValue(543, new OEFieldString(543, waveID));
	}

	public static OEMessageAccount findMessageAccount(OrderConfirmMessage target)
	{
		OEMessageAccount accountMessage = null;
		int accountNumber = findAccountNumber(target);
		// -1 marks a missing field 60, so no lookup happens then. An account number that is itself
		// -1 gives null the same way.
		if (accountNumber != -1)
		{
			accountMessage = OEServerConnectionImpl.getAccountCollection().findAccount(accountNumber);
		}
		return accountMessage;
	}

	private static int findAccountNumber(OrderConfirmMessage target)
	{
		int accountNumber = -1;
		OEFieldLong field = target.getFieldLong(60);
		if (field != null)
		{
			accountNumber = field.getInteger();
		}
		return accountNumber;
	}

	public OEMessageAccount getAccountMessage()
	{
		return findMessageAccount(orderConfirmMessage);
	}

	public boolean isShortVerified()
	{
		return shortVerified;
	}

	public boolean isSell()
	{
		int side = getSide();
		// Sides 2 and 5 count as sells; setSideToSell writes 2.
		return side == 2 || side == 5;
	}
	
	public void setShortVerified(boolean shortVerified)
	{
		this.shortVerified = shortVerified;
	}

	public CustomerFieldCompanyID getCompanyName()
	{
		OEMessageAccount messageAccount = findMessageAccount(orderConfirmMessage);
		CustomerFieldCompanyID name = null;
		// Gives null when no account is found for field 60.
		if (messageAccount != null)
		{
			name = new CustomerFieldCompanyID(messageAccount);
		}
		return name;
	}

	public String getStrategy()
	{
		String value = "";
		// Read through getUiValue, so a misc fallback under 106 must also be an OEFieldString.
		OEFieldString field = (OEFieldString) getUiValue(Integer.valueOf(106));
		if (field != null)
		{
			value = field.getString();
		}
		return value;
	}

	public void setStrategy(String destination, String strategy, SymbolData security)
	{
		// When no matching strategy is found, the row is left unchanged.
		AlgoStrategyList strategyList = AlgoStrategyUtil.getStrategyList(destination, security, true, false);
		AlgoStrategy algoStrategy = null;
		if (strategyList != null)
		{
			algoStrategy = strategyList.getAlgoStrategy(strategy, true);
		}
		if (algoStrategy != null)
		{
			// Sets both the strategy object and its name in field 106, so getStrategy reflects the
			// choice.
			setUiValue(437, algoStrategy);
			orderConfirmMessage.replaceField(new OEFieldString(106, algoStrategy.getName()));
		}
	}

	public void cleanup()
	{
	}

	@Override
	public String getButtonText()
	{

		return buttonText;
	}

	@Override
	public void setButtonText(String string)
	{
		buttonText = string;
	}

	/**
	 * @return the resetShares
	 */
	public BigDecimal getResetShares()
	{
		return resetShares;
	}

	/**
	 * @param resetShares
	 *            the resetShares to set
	 */
	public void setResetShares(BigDecimal resetShares)
	{
		// Stored by way of a double, so a value such as 0.1 becomes its exact binary value
		// 0.1000000000000000055511151231257827021181583404541015625.
		this.resetShares = new BigDecimal(resetShares.doubleValue());
	}

	/**
	 * @return the resetPrice
	 */
	public BigDecimal getResetPrice()
	{
		return resetPrice;
	}

	/**
	 * @param resetPrice
	 *            the resetPrice to set
	 */
	public void setResetPrice(BigDecimal resetPrice)
	{
		// Converted through a double in the same way as setResetShares.
		this.resetPrice = new BigDecimal(resetPrice.doubleValue());
	}

	/**
	 * @return the startShrtQty
	 */
	public int getStartShrtQty()
	{
		return startShrtQty;
	}

	/**
	 * @param startShrtQty
	 *            the startShrtQty to set
	 */
	public void setStartShrtQty(int startShrtQty)
	{
		this.startShrtQty = startShrtQty;
	}

	/**
	 * @return the trdShrtQty
	 */
	public int getTrdShrtQty()
	{
		return trdShrtQty;
	}

	/**
	 * @param trdShrtQty
	 *            the trdShrtQty to set
	 */
	public void setTrdShrtQty(int trdShrtQty)
	{
		this.trdShrtQty = trdShrtQty;
	}

	/**
	 * @return the pendShrtQty
	 */
	public int getPendShrtQty()
	{
		return pendShrtQty;
	}

	/**
	 * @param pendShrtQty
	 *            the pendShrtQty to set
	 */
	public void setPendShrtQty(int pendShrtQty)
	{
		this.pendShrtQty = pendShrtQty;
	}

	/**
	 * @return the remShrtQty
	 */
	public int getRemShrtQty()
	{
		return remShrtQty;
	}

	/**
	 * @param remShrtQty
	 *            the remShrtQty to set
	 */
	public void setRemShrtQty(int remShrtQty)
	{
		this.remShrtQty = remShrtQty;
	}

	/**
	 * @return the firmLongQty
	 */
	public int getFirmLongQty()
	{
		return firmLongQty;
	}

	/**
	 * @param firmLongQty
	 *            the firmLongQty to set
	 */
	public void setFirmLongQty(int firmLongQty)
	{
		this.firmLongQty = firmLongQty;
	}

	/**
	 * @return the acctLongQty
	 */
	public int getAcctLongQty()
	{
		return acctLongQty;
	}

	/**
	 * @param acctLongQty
	 *            the acctLongQty to set
	 */
	public void setAcctLongQty(int acctLongQty)
	{
		this.acctLongQty = acctLongQty;
	}

	/**
	 * @return the securityNotInPortfolio
	 */
	@Override
	public boolean isSecurityNotInPortfolio()
	{
		return securityNotInPortfolio;
	}

	/**
	 * @param securityNotInPortfolio
	 *            the securityNotInPortfolio to set
	 */
	public void setSecurityNotInPortfolio(boolean securityNotInPortfolio)
	{
		this.securityNotInPortfolio = securityNotInPortfolio;
	}

	/**
	 * @return whether this order is already handled
	 */
	public boolean isOrderHandled()
	{
		return orderHandled;
	}

	/**
	 * @param orderHandled
	 *            whether this order is already handled
	 */
	public void setOrderHandled(boolean orderHandled)
	{
		this.orderHandled = orderHandled;
	}

	/**
	 * @return the reversePosition
	 */
	@Override
	public boolean isReversePosition()
	{
		return reversePosition;
	}

	/**
	 * @param reversePosition
	 *            the reversePosition to set
	 */
	public void setReversePosition(boolean reversePosition)
	{
		this.reversePosition = reversePosition;
	}

	public boolean isLongThresholdConfirmed()
	{
		return longThresholdConfirmed;
	}

	public void setLongThresholdConfirmed(boolean longThresholdConfirmed, long orderSizeConfirmed)
	{
		// The flag and the confirmed size are stored together so later checks can compare the
		// confirmed size with the current quantity.
		this.longThresholdConfirmed = longThresholdConfirmed;
		this.longThresholdConfirmedSize = orderSizeConfirmed;
	}

	public long getLongThresholdConfirmedSize()
	{
		return longThresholdConfirmedSize;
	}

	public boolean isCanOverridePositionCrossover()
	{
		return canOverridePositionCrossover;
	}

	public void setCanOverridePositionCrossover(boolean canOverride)
	{
		this.canOverridePositionCrossover = canOverride;
	}

	// get assigned user name from an order message, falling back to the user name
	static String getAssignedUserName(OrderMessage oeMessage)
	{
		// Field 517 is tried first and field 9 second, giving null when neither is present.
		String assignedUser = oeMessage.getString(517);
		if (assignedUser == null)
		{
			assignedUser = oeMessage.getString(9);
		}
		return assignedUser;
	}
	
	/** Whether this row belongs to a replace rather than a confirm. */

	private boolean isControllerInReplaceMode = false;

	public void setIsReplace(boolean value)
	{
		// Only stored here; nothing in this class reads it besides its getter.
		isControllerInReplaceMode = value;
	}

	public boolean getIsReplace() {
		return isControllerInReplaceMode;
	}
	
	/**
	 * Starts false and changes only through setAggregateQtyConfirmed.
	 */
	private boolean isAggregateQtyConfirmed = false;

	public void setAggregateQtyConfirmed(boolean value)
	{
		isAggregateQtyConfirmed = value;
	}

	public boolean getAggregateQtyConfirmed() {
		return isAggregateQtyConfirmed;
	}
}
