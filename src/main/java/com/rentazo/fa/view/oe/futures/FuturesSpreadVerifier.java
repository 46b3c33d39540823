package com.rentazo.fa.view.oe.futures;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldOrderType;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEMessageVerifier;
import com.rentazo.fa.data.oe.OEMessageVerifyObserver;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.oe.NewOrderVerifier;
import com.rentazo.fa.view.oe.NewOrderVerifierOverrides;
import com.rentazo.fa.view.oe.OEViewLogUtil;
import com.rentazo.fa.view.oe.validation.PopupOEMessageObserver;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.StringOut;

import java.awt.Container;

/**
 * Verifies a futures spread order message.
 */
public class FuturesSpreadVerifier implements OEMessageVerifier {
	protected static ResourceHandler theStringBundle = ResourceManager
			.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle",
					IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

	private static final String EMPTY_STRING = "";

	/**
	 * Are we sending a batch order
	 */
	private boolean bBatchOrder = false;

	/**
	 * Order message
	 */
	private OEMessage message;

	/**
	 * containing frame
	 */
	private Container parent;

	private SymbolData symbolData;

	/**
	 * Used to differentiate from depth trading and non-depth trading orders.
	 */
	private boolean isDepthTrading = false;

	/**
	 * Constructs a verifier for a non-depth-trading order.
	 * 
	 * @param parent
	 *            the parent container for the Verifier.
	 * @param message
	 *            message to verify.
	 */
	public FuturesSpreadVerifier(Container parent, SymbolData symbolData,
			OEMessage message)
	{
		//* This overload assumes isDepthTrading to be false.
		this(parent, symbolData, message, false);
	}

	/**
	 * @param isDepthTrading
	 *            Used to differentiate from depth trading and non-depth trading
	 *            orders.
	 */
	public FuturesSpreadVerifier(Container parent, SymbolData symbolData, OEMessage message,
			boolean isDepthTrading)
	{
		// Only the message is mandatory. A null parent is resolved at validation time.
		if (message == null)
		{ throw new IllegalArgumentException(
				"FuturesSpreadVerifier constructor called with a null parameter."); }

		this.parent = parent;
		this.symbolData = symbolData;
		this.message = message;
		bBatchOrder = false;
		this.isDepthTrading = isDepthTrading;
	}

	/**
	 * test if order is valid.
	 */
	@Override
	public boolean isValid()
	{

		// A parent is resolved lazily, so the verifier can be built before any window has focus.
		if (parent == null) // * fall back to the last focused container
		{
			parent = ViewUtil.getLastFocusedContainer();
		}

		try
		{
			// Any Throwable, including Errors, is logged, shown as a popup and reported as invalid
			// rather than propagated.
			return _isValid();
		}
		catch (Throwable ex)
		{
			StringOut.println("Throwable " + ex.getClass().getName()
					+ " raised in sending order: " + message.toString(1));

			StringOut.printException(ex);

			NewOrderVerifier.notifyMessage(new PopupOEMessageObserver(),
					ViewUtil.getLastFocusedContainer(), "Order Failed Verification: "
							+ (symbolData != null ? symbolData.getDisplaySymbolString() : EMPTY_STRING),
					"Future Spread Order Failed"
			);

			return false;
		}
	}

	private boolean _isValid()
	{

		// Every check runs without an early exit, so one missing-value message covers any
		// combination of gaps.
		boolean valid = true;

		// symbol
		if (message.getSymbol() == null)
		{
			valid = false;
		}

		// tradeType
		int tradeType = message.getTradeType();
		// A trade type of 0 counts as unset.
		if (tradeType == 0)
		{
			valid = false;
		}

		// orderType
		OEFieldOrderType orderTypeField = (OEFieldOrderType) message
				.findField(27);
		if (orderTypeField == null)
		{
			valid = false;
		}

		// destination
		String destStr = message.getDestination();
		if (destStr == null)
		{
			valid = false;
		}

		// accountNumber
		OEMessageAccount messageAccount = null;

		// Fields are looked up by numeric id; these checks test only presence.
		OEFieldLong accNumberField = (OEFieldLong) message.findField(60);

		if (accNumberField != null)
		{
			int accountNumber = accNumberField.getInteger();
			// The account number must resolve in the server's account collection. An unknown
			// account counts as missing.
			messageAccount = OEServerConnection.getAccountCollection().getAccount(accountNumber);

		}

		if (messageAccount == null)
		{
			valid = false;
		}

		// quantity
		int size = 0;
		OEFieldLong sharesField = message.getLong(22);
		if (sharesField != null)
		{
			size = sharesField.getInteger();
		}
		else
		{
			valid = false;
		}

		// price
		OEFieldDouble priceField = message.getDouble(61);
		if (priceField == null)
		{
			valid = false;
		}

		// if any fields are missing
		if (!valid)
		{
			OEViewLogUtil.showErrorMessage("message.error.missing.value");
		}

		// else all fields are set so do an order verification
		if (valid)
		{
			// Full verification runs only when every required field is present.
			NewOrderVerifier newOrderVerifier = new NewOrderVerifier(message, symbolData,
					OESettingsData.getDefaults(), EMPTY_STRING,
					EMPTY_STRING);

			// Depth trading changes verification only through this override.
			if (isDepthTrading)
			{
				NewOrderVerifierOverrides overrides = new NewOrderVerifierOverrides();
				overrides.setDepthTradingTicket(true);
				newOrderVerifier.addOverrides(overrides);
			}

			valid = newOrderVerifier.isValid();
		}

		return valid;
	}


	/**
	 * test if order is batch.
	 * 
	 * @return <code>true</code> if order is batch order.
	 */
	@Override
	public boolean isBatchOrder()
	{
		return bBatchOrder;
	}

	/**
	 * Sets orders as a batch.
	 * 
	 * @param b
	 *            <code>true</code> if orders sent as batch.
	 */
	@Override
	public void setBatchOrder(boolean b)
	{
		bBatchOrder = b;
	}

	/**
	 * Batch orders are not accumulated here; only the batch flag is kept.
	 */
	@Override
	public void addOrderMessage(OEMessage newOrder)
	{
		// not used by this verifier
	}

	@Override
	public void setObserver(OEMessageVerifyObserver observer)
	{
		// not used by this verifier
	}

	@Override
	public OEMessageVerifyObserver getObserver()
	{
		// not used by this verifier
		return null;
	}

}
