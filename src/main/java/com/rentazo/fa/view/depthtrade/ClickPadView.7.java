package com.rentazo.fa.view.depthtrade;
import com.rentazo.event.InvokeLater;
import com.rentazo.fa.data.FutureSpreadInfoAD;
import com.rentazo.fa.data.FutureSpreadLegsAD;
import com.rentazo.fa.data.FutureSpreadRatioAD;
import com.rentazo.fa.data.FutureSpreadRatioInfo;
import com.rentazo.fa.data.MidAD;
import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.PriceAD;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.SymbolDataUtil;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oc.OCPortfolio;
import com.rentazo.fa.data.oc.OptionData;
import com.rentazo.fa.data.oc.OptionDataRefreshListener;
import com.rentazo.fa.data.oe.FuturesSpreadUtil;
import com.rentazo.fa.data.oe.OEFieldOrderType;
import com.rentazo.fa.data.oe.SettlementType;
import com.rentazo.fa.data.oe.ntarget.NTarget;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.plugin.AutoPluginActionEvent;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.resources.oe.OrderEntryConstants;
import com.rentazo.fa.view.OESymbolTextField;
import com.rentazo.fa.view.SymbolTextFieldChangedListener;
import com.rentazo.fa.view.action.OKButtonNotifier;
import com.rentazo.fa.view.common.ui.EnumComboBox;
import com.rentazo.fa.view.depthtrade.mm.DepthTableClickTrading;
import com.rentazo.fa.view.oe.ComplianceOverrideCheckBox;
import com.rentazo.fa.view.oe.NeoDestinationComboBox;
import com.rentazo.fa.view.oe.OEToolBar;
import com.rentazo.fa.view.oe.OEView;
import com.rentazo.fa.view.oe.OrderMktValueFields;
import com.rentazo.fa.view.oe.futures.SpinnerSkin;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class ClickPadView extends OEView implements OrderEntryConstants, SymbolTextFieldChangedListener,
		OKButtonNotifier
{
	// Fields:
	private final boolean noMarketData = UserData.getMasterUser().isMarketDataDisabled();
	private OESymbolTextField symbolField = new OESymbolTextField();
	private final OrderTypeComponent orderTypeField = new OrderTypeComponent();
	private final NeoDestinationComboBox destinationCombo = new NeoDestinationComboBox(this);
	private EnumComboBox settleTypeCombo = new EnumComboBox<>(SettlementType.class, true);
	private final MySizeSpinner sizeField = new MySizeSpinner(SpinnerSkin.Style.NORMAL, 7);
	private final OrderSizeTypeField orderSizeTypeField = new OrderSizeTypeField();
	private boolean suppressOrderSizeTypeUpdate = false;
	private TradeTypeToggleButton buyTradeTypeToggle = new TradeTypeToggleButton(buySides);
	private TradeTypeToggleButton sellTradeTypeToggle = new TradeTypeToggleButton(sellSides);
	private final OrderMktValueFields orderMktValueFields = new OrderMktValueFields(this, true);
	private final PriceButton lastPriceButton = new PriceButton(" ", true);
	private final PriceButton bidPriceButton = new PriceButton(" ", true);
	private final PriceButton askPriceButton = new PriceButton(" ", true);
	private final PriceButton midPriceButton = new PriceButton(" ", true);
	private final JTextField customText1 = new JTextField();
	private final JTextField customText2 = new JTextField();
	private final JTextField customText3 = new JTextField();
	private final ComplianceOverrideCheckBox complianceOverrideCheckBox = new ComplianceOverrideCheckBox();
	private NTarget cycledTarget = null;
	private SymbolData targetHasSetDefaultsSymbolData = null;
	private final boolean isChangeTicket = false;
	private String symbolSetWhenNotVisible = null;
	private final DecimalFormat dformatter = (DecimalFormat) NumberFormat.getNumberInstance();
	private LoadLayoutCallback loadLayoutCallback = null;

	// Futures spreads
	private boolean bFuturesSpread = false;
	private final List<String> spreadLegSymbols = new ArrayList<>();
	private final HashMap<String, String> legSymbolToSubscribeSymbolMap = new HashMap<>();
	private final HashMap<String, SymbolData> spreadSymbolDataMap = new HashMap<>();
	private final SpreadSymbolChangeListener spreadSymbolChangeListener = new SpreadSymbolChangeListener();
	private OptionDataListener optionDataRefreshListener;
	private OptionData optionData;
	private DepthTicketView parentView = null;

	// ===========================================================================
	// Spread symbol change listener
	// ===========================================================================
	private class SpreadSymbolChangeListener implements NSymbolChangedListener
	{
		@Override
		public void symbolChanged(SymbologyInfo symbologyInfo, NSymbolChangedEvent event)
		{
			String subscribeSymbol = symbologyInfo.getSubscribedString();
			SymbolData symbolData = event.getSymbolData();
			// Only symbols registered by subscribeFuturesSpreadSymbol are stored; any other
			// callback is just logged.
			if (spreadSymbolDataMap.containsKey(subscribeSymbol))
			{
				spreadSymbolDataMap.put(subscribeSymbol, symbolData);
				// A future option spread's own legs are also subscribed through the same path.
				if (symbolData.isFutureOptionSpread())
				{
					FutureSpreadLegsAD spreadLegsAD = (FutureSpreadLegsAD) symbolData
							.getAttribute(4140);
					if (spreadLegsAD != null)
					{
						for (int legNum = 0; legNum < spreadLegsAD.getLegCount(); legNum++)
						{
							FutureSpreadLegsAD.SpreadLeg leg = spreadLegsAD.getLeg(legNum);
							if (leg != null)
							{
								String symbol = leg.getSubscribeSymbol();
								subscribeFuturesSpreadSymbol(symbol, legNum);
							}
						}
					}
				}
			}
			else
			{
				StringOut.println("Subscribe leg symbol not found in map: " + subscribeSymbol);
			}
		}

		@Override
		public int getChangeTypeMask()
		{
			return 1;
		}
	}

	@Override
	public boolean isViewMore()
	{
		return false;
	}

	@Override
	public void viewMore(boolean showit)
	{
	}

	// ===========================================================================
	// Symbol related methods
	// ===========================================================================

	@Override
	protected void unsubscribeSymbol(SymbolData symbolData, boolean doFlush)
	{
		super.unsubscribeSymbol(symbolData, doFlush);
		// The toggles are refreshed with whatever order symbol remains after unsubscribing.
		buyTradeTypeToggle.setSymbolData(getOrderSymbolData());
		sellTradeTypeToggle.setSymbolData(getOrderSymbolData());
	}

	@Override
	protected void changeSymbol()
	{
		SymbolData orderSymbolData = getOrderSymbolData();
		// With no parent view, nothing is changed, including the superclass symbol state.
		if (parentView == null)
			return; // Don't change symbol when Depth view is closed

		// The parent is told about the new symbol before the superclass change runs.
		parentView.symbolDataChanged(orderSymbolData);
		super.changeSymbol();
		symLog.debug("changeSymbol complete: " + orderSymbolData);
		buyTradeTypeToggle.setSymbolData(orderSymbolData);
		sellTradeTypeToggle.setSymbolData(orderSymbolData);
		cycledTarget = null;
		// Take over the cycled target from the symbol field
		if (getSymbolTextField() != null)
		{
			// The cycled target is taken over and cleared on the field, so it is applied to one
			// symbol change only.
			cycledTarget = getSymbolTextField().getCycledTarget();
			getSymbolTextField().clearCycledTarget();
		}
		// The destination filters are reset for every symbol
		destinationCombo.setDestinationFilter(null);
		destinationCombo.setExcludedDestinationFilter(null);
		if (isLayoutFieldUsed("field.settlementtype.combo") && !isChangeTicket())
		{
			settleTypeCombo.setSelectedItem(null);
		}
		OrderEntryDefaults localDefaults = getDefaults();
		boolean cycleDefaults = localDefaults.getBooleanProperty(null, "preference.defaults.cycle", true);
		if (symbolField != null)
		{
			notifyPlugins(this, new AutoPluginActionEvent(symbolField, 1,
					orderSymbolData));
		}
		// When a target has already set defaults for this symbol (ignoring the center), defaults
		// are not cycled again, so they are not overwritten.
		if ((this.targetHasSetDefaultsSymbolData != null)
				&& (this.targetHasSetDefaultsSymbolData.equalsIgnoreCenter(orderSymbolData)))
		{
			cycleDefaults = false;
		}
		defaultDestinationCombo(localDefaults, orderSymbolData, destinationCombo, cycleDefaults);
		updateCycleDefaults(cycleDefaults);
		updatePricesFromSymbolData(orderSymbolData);
		customText1.setText("");
		customText2.setText("");
		customText3.setText("");
		setDefaultMemoField();
		setDefaultSubAccount();
		setDefaultUnderlierPosition();
		setDefaultOptionPosition();
		complianceOverrideCheckBox.setSelected(false);

		updateSymbolDescription(orderSymbolData);
		OEToolBar oeToolBar = getToolBar();
		oeToolBar.updateClearingBrokers();
		oeToolBar.getRefIDComboBox().updateDefaultRefIDList(orderSymbolData);

		// The target is copied locally and the field cleared before plugins run, so a nested
		// change starts without it.
		NTarget target = cycledTarget;
		cycledTarget = null;
		// Plugins and target changes are only handled once the master view exists
		if (masterView != null)
		{
			notifyPlugins(this, new AutoPluginActionEvent(this, 11,
					orderSymbolData));
			if (target != null)
			{
				targetChanged(target);
			}
		}
		// Reset here so the next symbol change cycles defaults again.
		targetHasSetDefaultsSymbolData = null;

		boolean targetOverridesAlreadyHandled = false;
		if (deferredDefaults != null)
		{
			setDefaultsDeferred();
		}
		if (target != null && !targetOverridesAlreadyHandled)
			recheckTargetOverrides(target);

		if (loadLayoutCallback != null)
			loadLayoutCallback.run();
		// For click-trade-only symbols the fields are cleared and a message explains the limit.
		// The symbol field is still selected afterwards.
		if (DepthTableClickTrading.isClickTradeOnlySymbol(orderSymbolData, isOptionsTradingEnabled(orderSymbolData)))
		{
			clearAllFields(false);
			if (orderSymbolData != null)
			{
				String symbol = symbolField.getText();
				if (orderSymbolData.isAnyOption())
				{
					// For Option symbols controlled by Depth Trade flag,
					// suggest how the user can enable these
					parentView
							.showErrorMessage("To enable full Depth Trading for Options, please configure your Depth Ticket to \n"
									+ "include the Option Position and Underlier Position fields. Otherwise, you will only \n"
									+ "be able to Click Trade options if you have enabled Level II Click Trading.");
				}
				else
				{
					// Warn that all ticket functions are disabled for symbol;
					// will only support Level II Click Trading
					parentView
							.showErrorMessage("The Depth view does not support full trading on the symbol " + symbol);
					if (orderSymbolData.isSymbolValid() && orderSymbolData.isSyntheticSymbol())
					{
						parentView.showErrorMessage("You will only be able to Click Trade this instrument type \n"
								+ "if you have enabled Level II Click Trading.");
					}
				}
			}
		}
		symbolField.selectAll();

		checkFirstPack();
	}

	@Override
	public void symbolChanged(SymbologyInfo symbologyInfo, NSymbolChangedEvent event)
	{
		symbolChangedNow(symbologyInfo, event);

		// Subscriptions are rebuilt only for event type 1. Other events only go through
		// symbolChangedNow.
		if (event.isEventType(1))
		{
			// Old leg subscriptions and option state are dropped before new ones are made.
			// Clearing the listener field also makes any reply still pending for the previous
			// symbol ignored.
			unsubscribeAllFuturesSpreadSymbols();
			this.optionDataRefreshListener = null;
			this.optionData = null;

			SymbolData sd = getOrderSymbolData();
			if (sd == null)
				return;
			if (sd.isAnyOption())
			{
				subscribeOptionData(sd);
			}
			else if (SymbolDataUtil.isSpreadOrMultiLegType(sd))
			{
				SymbolAttributeData legInfoSAD = FuturesSpreadUtil.getFutureSpreadLegsAttribute(sd);
				if (legInfoSAD instanceof FutureSpreadLegsAD)
				{
					FutureSpreadLegsAD spreadLegsAD = (FutureSpreadLegsAD) legInfoSAD;
					if (spreadLegsAD != null)
					{
						for (int legNum = 0; legNum < spreadLegsAD.getLegCount(); legNum++)
						{
							FutureSpreadLegsAD.SpreadLeg leg = spreadLegsAD.getLeg(legNum);
							if (leg != null)
							{
								String symbol = leg.getSubscribeSymbol();
								subscribeFuturesSpreadSymbol(symbol, legNum);
							}
						}
					}
				}
				else if (legInfoSAD instanceof FutureSpreadInfoAD)
				{
					FutureSpreadInfoAD futureSpreadInfoAD = (FutureSpreadInfoAD) legInfoSAD;
					for (int legNum = 0; legNum < futureSpreadInfoAD.getLegCount(); legNum++)
					{
						String symbol = futureSpreadInfoAD.getLeg(legNum);
						subscribeFuturesSpreadSymbol(symbol, legNum);
					}
				}
				else if (legInfoSAD instanceof FutureSpreadRatioAD)
				{
					FutureSpreadRatioAD futureSpreadRatioAD = (FutureSpreadRatioAD) legInfoSAD;
					for (int legNum = 0; legNum < futureSpreadRatioAD.getLegCount(); legNum++)
					{
						FutureSpreadRatioInfo futureSpreadRatioInfo = futureSpreadRatioAD.getValue(legNum);
						if (futureSpreadRatioInfo != null)
						{
							String symbol = futureSpreadRatioInfo.getSymbol();
							subscribeFuturesSpreadSymbol(symbol, legNum);
						}
					}
				}
			}
		}
	}

	// ===========================================================================
	// Option Data Refresh Listener
	// ===========================================================================
	private void subscribeOptionData(SymbolData optionSD)
	{
		// State is reset first, so a missing symbol string or OCPortfolio subscriber leaves no
		// option data.
		this.optionData = null;
		this.optionDataRefreshListener = null;

		String optionSymbol = optionSD.getSubscribedSymbolString();
		String rentazoOptionSymbol = optionSD.getRentazoSymbol();
		if (optionSymbol != null && optionSymbol.length() > 0)
		{
			OCPortfolio ocPortfolio = (OCPortfolio) UserData.getMasterUser().getSubscriber("OCPortfolio");
			if (ocPortfolio != null)
			{
				StringOut.println("ClickPadView - subscribing to OptionData for: " + optionSymbol
						+ "; Internal Option Symbol: " + rentazoOptionSymbol);
				this.optionDataRefreshListener = new OptionDataListener();
				ocPortfolio.requestOrphanOptionData(optionSD, true, optionDataRefreshListener);
			}
		}
	}

	private class OptionDataListener implements OptionDataRefreshListener
	{
		@Override
		public void dataRefreshed(OptionData data)
		{
			if (data != null)
			{
				// Only the listener from the latest request may deliver data. Subscribing again or
				// changing symbol replaces or clears the field, so a reply to an older request is
				// ignored here but still unsubscribed below.
				if (optionDataRefreshListener == this)
				{
					optionDataRefreshListener = null;

					StringOut.println("ClickPadView - received OptionData: " + data.getSubscribedSymbolString());

					if (data.getError() != 0)
					{
						StringOut.println("ClickPadView - received OptionData: ERROR " + data.getError());
					}
					else
					{
						// The handler is queued on the Swing event thread because this callback
						// may arrive on another thread.
						SwingUtilities.invokeLater(() -> handleOptionDataReady(data));
					}
				}

				// Unsubscribing happens for every non-null reply, current or stale, so each
				// request is served once.
				OCPortfolio ocPortfolio = (OCPortfolio) UserData.getMasterUser().getSubscriber(
						"OCPortfolio");
				if (ocPortfolio != null)
				{
					StringOut.println("ClickPadView - unsubscribing from OptionData: "
							+ data.getSubscribedSymbolString());
					ocPortfolio.unsubscribeOrphanOptionData(data, this);
				}
			}
		}
	}

	// ===========================================================================
	// Futures spread legs
	// ===========================================================================

	private void subscribeFuturesSpreadSymbol(String legSymbol, int legNum)
	{
		String subscribeSymbol = legSymbol;
		// The second leg may carry a ".R" suffix that is not part of the subscribed symbol
		if (legNum == 1 && legSymbol != null && legSymbol.endsWith(".R"))
		{
			// For example, "XYZ.R" (length 5) becomes substring(0, 3), "XYZ". Legs other than leg
			// 1 keep the suffix.
			subscribeSymbol = legSymbol.substring(0, legSymbol.length() - 2);
		}
		SymbologyInfo symbologyInfo = new SymbologyInfo(subscribeSymbol);
		symbologyInfo.setIdType("T");
		String exchangeCode = symbologyInfo.getExchangeCode();
		// The leg exchange from the order's subscribed spread is used only when the symbol carries
		// no exchange code. With no subscribed symbol, the code stays empty.
		if ((exchangeCode == null || exchangeCode.length() == 0) && subscribedSymbolData != null)
		{
			int legExchange = FuturesSpreadUtil.getLegExchange(subscribedSymbolData, legNum);
			symbologyInfo.setExchangeCode(legExchange);
		}
		symbologyInfo.updateSubscribedString();
		subscribeSymbol = symbologyInfo.getSubscribedString();
		// Legs are deduplicated by their raw symbol. Two raw symbols that resolve to the same
		// subscribe string share one map entry and one listener registration.
		if (!spreadLegSymbols.contains(legSymbol))
		{
			spreadLegSymbols.add(legSymbol);
			legSymbolToSubscribeSymbolMap.put(legSymbol, subscribeSymbol);
			if (!spreadSymbolDataMap.containsKey(subscribeSymbol))
			{
				// The null value is a placeholder. It lets SpreadSymbolChangeListener accept the
				// first callback for this symbol. unsubscribeAllFuturesSpreadSymbols skips entries
				// whose data never arrived.
				spreadSymbolDataMap.put(subscribeSymbol, null);
				UserData.getMasterUser().getPortfolio()
						.addSymbolChangedListener(symbologyInfo, spreadSymbolChangeListener);
			}
		}
	}

	private void unsubscribeAllFuturesSpreadSymbols()
	{
		// Only legs whose data arrived are unsubscribed. Then all three collections are cleared
		// together so they stay in step.
		for (SymbolData symbolData : spreadSymbolDataMap.values())
		{
			if (symbolData != null)
			{
				unsubscribeSpreadSymbol(symbolData, true);
			}
		}
		spreadLegSymbols.clear();
		legSymbolToSubscribeSymbolMap.clear();
		spreadSymbolDataMap.clear();
		bFuturesSpread = false;
	}

	// ===========================================================================
	// Symbol setting
	// ===========================================================================

	@Override
	public void symbolChanged(String symbol)
	{
		symLog.debug("symbol: " + symbol);
		setSymbol(symbol);
	}

	@Override
	public void setSymbol(String symbol)
	{
		symLog.debug("symbol: " + symbol);
		// When the view is not current, the symbol is held in symbolSetWhenNotVisible and no
		// change happens now.
		if (isCurrentView())
		{
			symbolSetWhenNotVisible = null;
			// The change itself is deferred. oeViewSymbolChanged is notified right away, before
			// setSymbolNow has run.
			new InvokeLater(symbol)
			{
				@Override
				public void run()
				{
					String newSymbol = (String) getObject();
					setSymbolNow(newSymbol);
				}
			}.invoke();
			oeViewSymbolChanged(symbol, this);
		}
		else
		{
			symbolSetWhenNotVisible = symbol;
		}
	}

	protected void setSymbolNow(String symbol)
	{
		if (parentView == null)
			return; // Don't change symbol when Depth view is closed

		// Setting the symbol already on the order does nothing; market value fields are not
		// cleared and nothing is resubscribed.
		if (SymbolDataUtil.isMatchForExchangeAndAnySymbology(getOrderSymbolData(), symbol))
		{
			return;
		}
		orderMktValueFields.clear();
		if (Util.isNotEmpty(symbol, true))
		{
			SymbologyInfo newSymbologyInfo = createSymbologyInfo(symbol);
			switchSymbol(subscribedSymbolData, newSymbologyInfo.getSubscribedString());
		}
		else
		{
			// An empty symbol clears the parent view and switches to no symbol.
			parentView.clearSymbol();
			switchSymbol(subscribedSymbolData, null);
		}
		symbolField.selectAll();
		setTitle();
	}

	@Override
	protected void updateSymbol(com.rentazo.fa.data.SymbolData symbolData)
	{
		updatePricesFromSymbolData(symbolData);
	}

	private void updatePricesFromSymbolData(com.rentazo.fa.data.SymbolData symbolData)
	{

		// Buttons are blanked first, so a null symbol or disabled market data leaves them blank.
		// updateSidePlusPriceButtons always runs.
		bidPriceButton.setPrice(0.0, " ");
		askPriceButton.setPrice(0.0, " ");
		lastPriceButton.setPrice(0.0, " ");
		midPriceButton.setPrice(0.0, " ");

		if (symbolData != null && !noMarketData)
		{
			double bid = 0;
			double ask = 0;
			double last = 0;
			double mid = 0;
			String bidStr = " ";
			String askStr = " ";
			String lastStr = " ";
			String midStr = " ";
			PriceAD bidAttr = (PriceAD) symbolData.getAttribute(35);
			PriceAD askAttr = (PriceAD) symbolData.getAttribute(34);
			PriceAD lastAttr = (PriceAD) symbolData.getAttribute(116);
			MidAD midAttr = (MidAD) symbolData.getAttribute(3851);
			// A missing mid attribute is created and stored on the symbol data, so later reads
			// find the same object.
			if (midAttr == null)
			{
				midAttr = new com.rentazo.fa.data.MidAD(3851);
				symbolData.putAttribute(midAttr);
			}
			if (bidAttr != null)
			{
				bid = bidAttr.getDoubleValue();
				bidStr = bidAttr.toString();
			}
			if (askAttr != null)
			{
				ask = askAttr.getDoubleValue();
				askStr = askAttr.toString();
			}
			if (lastAttr != null)
			{
				last = lastAttr.getDoubleValue();
				lastStr = lastAttr.toString();
			}
			if (midAttr != null)
			{
				mid = midAttr.getDoubleValue();
				midStr = midAttr.toString();
			}
			bidPriceButton.setPrice(bid, bidStr);
			askPriceButton.setPrice(ask, askStr);
			lastPriceButton.setPrice(last, lastStr);
			midPriceButton.setPrice(mid, midStr);
		}
		updateSidePlusPriceButtons();
	}

	// ===========================================================================
	// Order related methods
	// ===========================================================================

	public int getBuySideTradeType()
	{
		// Without the toggle in the layout, the fixed side ID 1 is returned (2 for sell below).
		if (isLayoutFieldUsed("toggle.button.buySides"))
		{
			return buyTradeTypeToggle.getSide().getID();
		}
		else
		{
			return 1;
		}
	}

	public int getSellSideTradeType()
	{
		if (isLayoutFieldUsed("toggle.button.sellSides"))
		{
			return sellTradeTypeToggle.getSide().getID();
		}
		else
		{
			return 2;
		}
	}

	public void updateMarketValue(double price, int size)
	{
		orderMktValueFields.setPriceAndSize(price, size);
	}

	public SymbolData getActionButtonSymbolData()
	{
		// Option orders use the underlier for action buttons once option data has arrived and has
		// an underlier; otherwise the option itself is used.
		SymbolData sd = getOrderSymbolData();
		if (sd != null && sd.isAnyOption() && optionData != null)
		{
			SymbolData underlierSD = optionData.getUnderlierSymbolData();
			if (underlierSD != null)
			{
				sd = underlierSD;
			}
		}
		return sd;
	}

	public DepthOrderData getDepthOrderData(DepthOrderData orderData)
	{
		return getDepthOrderData(orderData, false);
	}

	public DepthOrderData getDepthOrderData(DepthOrderData orderData, boolean isForPreview)
	{
		if (orderData == null)
			orderData = new DepthOrderData();

		int orderSize = 0;
		String orderSizeStr = "";

		// Preview reads the raw edit text without committing the spinner. Any failure leaves size
		// 0 and an empty size string.
		if (isForPreview)
		{
			try
			{
				String sizeStr = sizeField.getCurrentEditValue();
				sizeStr = sizeStr.trim();
				// Integer.MAX_VALUE is the "could not parse" marker, so a typed value equal to it
				// is also treated as no size.
				int size = toIntegerValue(sizeStr, Integer.MAX_VALUE);
				if (size != Integer.MAX_VALUE)
				{
					orderSize = size;
					NumberFormat formatter = NumberFormat.getIntegerInstance();
					orderSizeStr = formatter.format(orderSize);
				}

			}
			catch (Exception ex)
			{
				// doNothing
			}
		}
		else
		{
			// The flag stops the commit from changing the order size type while the spinner value
			// is pushed.
			suppressOrderSizeTypeUpdate = true;
			commitSpinnerFields();
			suppressOrderSizeTypeUpdate = false;
			orderSize = sizeField.getInteger();
			String sizeStr = sizeField.getCurrentEditValue();
			sizeStr = sizeStr.trim();
			orderSizeStr = sizeStr;
		}
		SymbolData symbolData = getOrderSymbolData();

		OEFieldOrderType orderType = orderTypeField.getSelectedItem();

		orderData.setSymbolData(symbolData);
		orderData.setOptionData(optionData);
		// With no order type selected, type 1 is sent.
		if (orderType != null)
			orderData.setOrderType(orderType.getInteger());
		else
			orderData.setOrderType(1);

		orderData.setBuySideTradeType(getBuySideTradeType());
		orderData.setSellSideTradeType(getSellSideTradeType());

		orderData.setTicketOrderSize(orderSize);
		orderData.setTicketOrderSizePreview(orderSizeStr); // Size entered in
															// order size box
		orderData.setOrderSizeType(orderSizeTypeField.getOrderSizeType());
		orderData.setTarget(getTargetPluginSelectedTarget());

		return orderData;
	}

	/**
	 * Parsing tries, in order: a rounded double, a plain int, then the default-locale number
	 * format. Null, empty or unparseable input returns defValue.
	 */
	private int toIntegerValue(String s, int defValue)
	{
		int i = defValue;
		if (s != null && !s.isEmpty())
		{
			try
			{
				Double d = Util.round(Util.parseDouble(s), 0);
				i = d.intValue();
			}
			catch (Exception ex)
			{
				try
				{
					i = Integer.parseInt(s);
				}
				catch (Exception ex1)
				{
					try
					{
						i = dformatter.parse(s).intValue();
					}
					catch (Exception ex2)
					{
						i = defValue;
					}
				}
			}
		}
		return i;
	}
}
