package com.rentazo.fa.view.oe;
import com.rentazo.event.InvokeLater;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldBoolean;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldOrderType;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEFieldTradeType;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.TradeType;
import com.rentazo.fa.data.oe.ntarget.NTarget;
import com.rentazo.fa.data.oe.settings.OrderDefaultSet;
import com.rentazo.fa.event.CycleEventManager;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;
import com.rentazo.fa.resources.oe.OrderEntryConstants;
import com.rentazo.fa.view.HasExampleImportTemplate;
import com.rentazo.fa.view.OESymbolTextField;
import com.rentazo.fa.view.RESTExampleImportTemplate;
import com.rentazo.fa.view.SymbolTextFieldChangedListener;
import com.rentazo.fa.view.WindowManager;
import com.rentazo.fa.view.action.HeldCheckBox;
import com.rentazo.fa.view.action.OKButtonNotifier;
import com.rentazo.fa.view.common.ui.NColoredTextButton;
import com.rentazo.fa.view.oe.calculator.QuantityCalculatorButton;
import com.rentazo.fa.view.oe.calculator.QuantityCalculatorListener;
import com.rentazo.fa.view.oe.customTicket.cm.NotionalValueField;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicket;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicketLayoutField;
import com.rentazo.fa.view.oe.futures.SpinnerSkin;
import com.rentazo.fa.view.oe.pretrade.PretradeSizeInterface;
import com.rentazo.fa.view.oe.pretrade.alert.PretradeAlertListener;
import com.rentazo.fa.view.oe.pretrade.alert.PretradeMonitor;
import com.rentazo.fa.view.util.ClickTradingUtil;
import com.rentazo.util.CustomDefaultsUtil;
import java.util.HashMap;
import java.util.Map;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An order entry view.
 */
public abstract class OrderEntryView extends OEView implements OrderEntryConstants, SymbolTextFieldChangedListener, OKButtonNotifier, PretradeSizeInterface, PretradeAlertListener,
		QuantityCalculatorListener, HasExampleImportTemplate, RESTExampleImportTemplate {
	protected final Logger log = LoggerFactory.getLogger("oe.ticket.create");

	protected OESymbolTextField jtfSymbol = new OESymbolTextField(4);
	protected final OrderTypeComboBox jcbOrderType = new OrderTypeComboBox(this);
	protected final SpinnerSkin.StyledSizeSpinner jtfSize = SpinnerSkin.createStyledSizeSpinner(SpinnerSkin.Style.NORMAL, 5);
	protected final SpinnerSkin.StyledPriceSpinner jtfLimitPrice = SpinnerSkin.createStyledPriceSpinner(SpinnerSkin.Style.NORMAL, 6, false);
	protected final SpinnerSkin.StyledPriceSpinner jtfLimitPriceBuy = SpinnerSkin.createStyledPriceSpinner(SpinnerSkin.Style.NORMAL, 6, false);
	protected final SpinnerSkin.StyledPriceSpinner jtfLimitPriceSell = SpinnerSkin.createStyledPriceSpinner(SpinnerSkin.Style.NORMAL, 6, false);

	protected TradeTypeButton jbBuy = new TradeTypeButton(OrderEntryStrings.BUY_BUTTON_STRING, "button.buy", 1);
	protected TradeTypeButton jbSell = new TradeTypeButton(OrderEntryStrings.SELL_BUTTON_STRING, "button.sell", 2);
	protected TradeTypeButton jbSellShort = new TradeTypeButton(OrderEntryStrings.SSELL_BUTTON_STRING, "button.sellshort", 3);
	protected SellShortExemptButton jbSSX = new SellShortExemptButton(OrderEntryStrings.SSELL_EXEMPT_BUTTON_STRING, "button.ssx", 6);
	protected TradeTypeButton jbBuyCover = new TradeTypeButton(OrderEntryStrings.BCOVER_BUTTON_STRING, "button.buycover", 99);

	protected ButtonGroup tradeTypeToggleButtonGroup = new ButtonGroup();
	/**
	 * Each toggle is paired with the trade button of the same side code.
	 */
	protected final TradeTypeToggleButton buyToggle = new TradeTypeToggleButton(OrderEntryStrings.BUY_BUTTON_STRING, "button.buy", 1, jbBuy);
	protected final TradeTypeToggleButton sellToggle = new TradeTypeToggleButton(OrderEntryStrings.SELL_BUTTON_STRING, "button.sell", 2, jbSell);
	protected final TradeTypeToggleButton shortToggle = new TradeTypeToggleButton(OrderEntryStrings.SSELL_BUTTON_STRING, "button.sellshort", 3, jbSellShort);
	protected final TradeTypeToggleButton buyCoverToggle = new TradeTypeToggleButton(OrderEntryStrings.BCOVER_BUTTON_STRING, "button.buycover",
			99, jbBuyCover);

	protected final OEView.SideToggleButton buySidesToggle = new OEView.SideToggleButton(false);
	protected final OEView.SideToggleButton sellSidesToggle = new OEView.SideToggleButton(true);

	protected final TradeTypeComboBox jcbTradeType = new TradeTypeComboBox();
	final JButton jbSend = new NColoredTextButton(OrderEntryStrings.SEND_ENTER_BUTTON_STRING);
	protected QuantityCalculatorButton quantityCalcButton = new QuantityCalculatorButton(this, this);
	protected HeldCheckBox jcbHeld = new HeldCheckBox();
	protected SpecialHandlingInstructions specialHandlingInstructions = new SpecialHandlingInstructions();
	protected OrderMktValueFields orderMktValueFields = new OrderMktValueFields(this);
	protected ShortLocateFields shortLocateFields = new ShortLocateFields();
	protected NotionalValueField notionalValueField = new NotionalValueField(this);
	protected CreateTargetTicket createTargetField = new CreateTargetTicket(this);
	protected ComplianceOverrideCheckBox complianceOverrideCheckBox = new ComplianceOverrideCheckBox();

	private JPanel ticketButtonPanel = null;

	private JPanel ticketTopPanel = null;
	protected final OEView.OEViewMorph viewMorph;

	private OECustomTicket customTicket = null;
	private TradeActionListener tradeAL = new TradeActionListener();

	/**
	 * true if layout component map is initialized
	 */
	private boolean layoutComponentMapInitialized = false;
	private Map<String, OECustomTicketLayoutField> layoutComponentMap = new HashMap<String, OECustomTicketLayoutField>();

	private final AlgoParameterFieldsPanel algoStrategyParametersPanel = new AlgoParameterFieldsPanel(this);

	/**
	 * Removes listeners, notifies the cycle of the disposal, unsubscribes the
	 * symbol and disposes the owned components.
	 */
	@Override
	public void dispose() {
		// Listeners are removed first, so no events reach the view while it is torn down.
		PretradeMonitor.instance().removeListener(this);
		removeListeners();
		if (subscribedSymbolData != null) {
			// The disposal notice needs the subscribed symbol's display string, so it is sent
			// before unsubscribeSymbol. Without a subscribed symbol nothing is cycled.
			OEMessage orderMessage = OEMessageFactory.createOEMessage(23);
			orderMessage.addField(new OEFieldString(19, "ticketDisposed"));
			CycleEventManager.cycle(new CycleEventManager.CycleEventMap(mainFrame, subscribedSymbolData.getDisplaySymbolString())
					.put(CycleEventManager.PARAMS.WINDOWNUM, Integer.valueOf(getLinked()))
					.put(CycleEventManager.PARAMS.DR_OEMESSAGE, orderMessage));
		}
		unsubscribeSymbol(subscribedSymbolData, true);

		OEToolBar toolbar = getToolBar();
		if (toolbar != null) {
			toolbar.dispose();
		}
		disposeobjects();
		log.debug("disposed");
	}

	/**
	 * Disposes the components owned by this view.
	 */
	private void disposeobjects() {
		if (algoStrategyParametersPanel != null) {
			algoStrategyParametersPanel.dispose();
		}
		if (jcbHeld != null) {
			jcbHeld.dispose();
		}
		if (specialHandlingInstructions != null) {
			specialHandlingInstructions.dispose();
		}
		if (orderMktValueFields != null) {
			orderMktValueFields.dispose();
		}
		if (notionalValueField != null) {
			notionalValueField.dispose();
		}
		if (createTargetField != null) {
			createTargetField.dispose();
		}
		if (complianceOverrideCheckBox != null) {
			complianceOverrideCheckBox.dispose();
		}

		if (shortLocateFields != null) {
			shortLocateFields.dispose();
		}
		if (quantityCalcButton != null) {
			quantityCalcButton.dispose();
		}

		getDRInstance().dispose();
		disposePMSComplianceOrderPlugin();
		if (jtfSymbol != null) {
			jtfSymbol.dispose();
			// The symbol field is nulled after disposal, so it is not disposed twice.
			jtfSymbol = null;
		}
		this.tradeAL = null;
		// Clearing the map and resetting the flag means any later layout use rebuilds the map from
		// scratch.
		layoutComponentMap.clear();
		layoutComponentMapInitialized = false;
	}

	/**
	 * handle incoming messages
	 *
	 * @param e OEMessageReceivedEvent
	 */
	@Override
	public void handleMessage(final OEMessageReceivedEvent e) {
		OEMessage message = e.getMessage();
		OEToolBar oetb = getToolBar();
		int type = message.getID();
		switch (type) {
		case 7: {
			setTitle();
			oetb.handleMessage(e);
			break;
		}
		case 65:
			setTitle();
			// need to redo the layout now
			loadLayout();
			oetb.handleMessage(e);
			// Account changes from an AccountListener stop here. Every other case 65 falls through
			// to case 52 and also refreshes the service.
			if (e.getSource() instanceof AccountListener) {
				return;
			}
			// falls through to refresh the service
		case 52:
			// The service refresh is skipped while a window fast load is in progress.
			if (!WindowManager.isFastLoadInProgress()) {
				updateService(false);
			}
			break;
		case 1210:
			OEField field = message.getType();
			if (field instanceof OEFieldLong) {
				int msgType = (((OEFieldLong) field).getInteger());
				// Only sub-type 2 is acted on. Other sub-types of message 1210 are ignored.
				switch (msgType) {
				case 2:
					// The short-locate update is deferred through InvokeLater rather than run
					// inside message handling.
					new InvokeLater() {
						@Override
						public void run() {
							shortLocateFields.updateState();
						}
					}.invoke();
					break;
				}
			}
			break;
		case 1547:
			// The JEXL implementation is set from the message before the DR instance handles that
			// same message.
			drSetJexlImpl(message);
			getDRInstance().handleDRMessage(message);
			break;
		case 61700:
			OEFieldLong field2 = (OEFieldLong) message.findField(65310);
			// A count of zero or less resets the title. Each later message appends one dot, so
			// three messages after a reset show "Order Entry : Connecting....".
			if (field2.getInteger() <= 0) {
				setTitle("Order Entry : Connecting.");
			} else {
				setTitle(getTitle() + ".");
			}
			break;
		case 61701:
			setTitle();
			break;
		}
	}

	protected void disposeParent() {
		// The parent is disposed only when it is an OEParentFrame.
		if (np instanceof OEParentFrame) {
			((OEParentFrame) np).dispose();
		}
	}

	@Override
	public void setClickTradingDefaultsDeferred(OEMessage message) {
		OEFieldString sField = (OEFieldString) message.findField(212);
		if (sField != null) {
			String focusField = sField.getDataAsString();
			if (focusField.equalsIgnoreCase("buySellSend")) {
				clickTradingFocusComponent = jbSend;
			} else if (focusField.equalsIgnoreCase("price")) {
				// Price focus is chosen in this order: the single limit field if used, then the
				// side-specific field matching the trade type, then any used side field. The last
				// fallback is the single limit field, even if it is unused.
				clickTradingFocusComponent = null;
				if (isLimitPriceFieldUsed()) {
					clickTradingFocusComponent = jtfLimitPrice;
				} else {
					int ttype = message.getTradeType();
					if (OEFieldTradeType.isBuyType(ttype) && isBuyLimitPriceFieldUsed()) {
						clickTradingFocusComponent = jtfLimitPriceBuy;
					} else if (OEFieldTradeType.isSellType(ttype) && isSellLimitPriceFieldUsed()) {
						clickTradingFocusComponent = jtfLimitPriceSell;
					}
					if (clickTradingFocusComponent == null) {
						if (isBuyLimitPriceFieldUsed()) {
							clickTradingFocusComponent = jtfLimitPriceBuy;
						} else if (isSellLimitPriceFieldUsed()) {
							clickTradingFocusComponent = jtfLimitPriceSell;
						}
					}
				}
				if (clickTradingFocusComponent == null) {
					clickTradingFocusComponent = jtfLimitPrice;
				}
			} else {
				// Any focus value other than "buySellSend" or "price" focuses the size field. If
				// field 212 is absent, the focus target is left as it was.
				clickTradingFocusComponent = jtfSize;
			}
		}
		// The message is always stored. It is applied now only for tickets launched by click
		// trading or after a click-trading symbol cycle. Otherwise the no-argument method applies
		// it later.
		clickTradingMessage = message;
		if (mainFrame instanceof OEParentFrame) {
			if (((OEParentFrame) mainFrame).isLaunchedByClickTrading() || clickTradingSymbolCycled) {
				setClickTradingDefaultsDeferred();
			}
		} else if (mainFrame instanceof OEMMParentFrame) {
			if (((OEMMParentFrame) mainFrame).isLaunchedByClickTrading() || clickTradingSymbolCycled) {
				setClickTradingDefaultsDeferred();
			}
		}

	}

	@Override
	public void clickTradingInitDone() {
		super.clickTradingInitDone();
		super.initCreateTargetField(createTargetField, customTicket);
	}

	protected void setClickTradingDefaultsDeferred() {
		OEMessage message = clickTradingMessage;
		if (message != null) {
			if (jcbOrderType != null) {
				OrderDefaultSet defaultSet = getDefaults().getOrderDefaultSet(getSubscribedSymbolRootString());
				String orderTypeString = CustomDefaultsUtil.getStringProperty(getSymbolData(), getDefaults(), defaultSet, "oe.default.orderType");
				// A missing or empty configured default falls back to "LMT".
				if (orderTypeString != null && !orderTypeString.isEmpty()) {
					jcbOrderType.setSelectedItem(orderTypeString);
				} else {
					jcbOrderType.setSelectedItem("LMT");
				}

			}

			OEField field = message.findField(61);
			if (field instanceof OEFieldDouble) {
				// The order type is read here, so it must already be set by the default-order-type
				// step above.
				OEFieldOrderType otype = getOrderType();
				// Market-style order types show market in all three price fields and disable them.
				// The message price is then ignored.
				if (otype != null && OEFieldOrderType.isDisplayAsMKT(otype.getInteger())) {
					jtfLimitPrice.setToMarketPrice();
					jtfLimitPriceBuy.setToMarketPrice();
					jtfLimitPriceSell.setToMarketPrice();
					jtfLimitPrice.setLimitPriceFieldEnabled(false);
					jtfLimitPriceBuy.setEnabled(false);
					jtfLimitPriceSell.setEnabled(false);
				} else {
					double price = (((OEFieldDouble) field).getDouble());

					// The buy and sell fields are re-enabled only when the main limit field was
					// disabled. All three fields then get the same price.
					if (!jtfLimitPrice.isLimitPriceFieldEnabled()) {
						jtfLimitPrice.setLimitPriceFieldEnabled(true);
						jtfLimitPriceBuy.setEnabled(true);
						jtfLimitPriceSell.setEnabled(true);
					}
					jtfLimitPrice.setPrice(price);
					jtfLimitPriceBuy.setPrice(price);
					jtfLimitPriceSell.setPrice(price);
				}
			}

			if (overrideClickTradingSize(message)) {
				double size = getOrderSize(message);
				// A negative size leaves the size field unchanged.
				if (size >= 0) {
					jtfSize.setValue(Double.valueOf(size));
				}
			}
			// Only these two morphs sync the trade type combo from the side. The side buttons
			// below are set for every morph.
			if ((viewMorph == OEView.OEViewMorph.JANESTREET) || (viewMorph == OEView.OEViewMorph.STANDARD_CUSTOM)) {
				OEFieldLong sideField = (OEFieldLong) message.findField(26);
				if (sideField != null) {
					int iSide = sideField.getInteger();
					setTradeTypeComboSide(iSide);
				}
			}
			OEFieldString sField = (OEFieldString) message.findField(145);
			if (sField != null) {
				setAccount(sField.getString());
			}
			// When this flag is set and the defaults yield a non-empty account name, that name
			// replaces any account set from field 145.
			OEFieldBoolean bField = (OEFieldBoolean) message.findField(61776);
			if (bField != null && bField.getBoolean()) {
				String accountName = ClickTradingUtil.getAccountName(getDefaults(), getOrderSymbolData());
				if (accountName != null && !accountName.isEmpty()) {
					setAccount(accountName);
				}
			}

			OEField refField = message.findField(64789);
			if (refField instanceof OEFieldString) {
				OEToolBar oeToolBar = getToolBar();
				oeToolBar.setRefID(refField.getDataAsString());
			}

			OEFieldLong sideField = (OEFieldLong) message.findField(26);
			if (sideField != null) {
				int sideType = sideField.getInteger();

				// The buttons are updated later on the Swing event thread. The runnable keeps the
				// side value as read now.
				SwingUtilities.invokeLater(new SetClickTradingSideButtons(sideType));
			}
			setTitle();
			clearClickTradingFlags(2000);
			NTarget target = getCurrentSelectedTarget();
			if (target != null && doesTargetSymbolDataMatch(target, getOrderSymbolData())) {
				recheckTargetOverrides(target);
			}
		}
		// This runs even when no click-trading message is stored.
		startClickTradingFocusCheck();
	}

	@Override
	public void revalidateLayoutForClickTrading() {
		// The top panel is revalidated only when the button panel exists. The button panel is
		// invalidated first, so validation lays it out again.
		if (ticketButtonPanel != null) {
			ticketButtonPanel.invalidate();
			if (ticketTopPanel != null) {
				ticketTopPanel.validate();
				ticketTopPanel.repaint();
			}
		}
	}

	/**
	 * The side codes match the button codes: 1 buy, 99 buy cover, 2 sell, 3 sell short, 6 sell
	 * short exempt. Any other value changes nothing.
	 */
	protected void setTradeTypeComboSide(int iSide) {
		if (iSide == 1) {
			jcbTradeType.setSelectedItemQuietly(TradeType.BUY);
			buyToggle.setSelected(true);
			buySidesToggle.setSide(iSide);
			buySidesToggle.setSelected(true);
		} else if (iSide == 99) {
			jcbTradeType.setSelectedItemQuietly(TradeType.BUY_COVER);
			buyCoverToggle.setSelected(true);
			buySidesToggle.setSide(iSide);
			buySidesToggle.setSelected(true);
		} else if (iSide == 2) {
			jcbTradeType.setSelectedItemQuietly(TradeType.SELL);
			sellToggle.setSelected(true);
			sellSidesToggle.setSide(iSide);
			sellSidesToggle.setSelected(true);
		} else if (iSide == 3) {
			jcbTradeType.setSelectedItemQuietly(TradeType.SELL_SHORT);
			shortToggle.setSelected(true);
			sellSidesToggle.setSide(iSide);
			sellSidesToggle.setSelected(true);
		} else if (iSide == 6) {
			jcbTradeType.setSelectedItemQuietly(TradeType.SELL_SHORT_EXEMPT);
			// Sell short exempt has no toggle button, so the toggle group and both side toggles
			// are cleared instead.
			tradeTypeToggleButtonGroup.clearSelection();
			buySidesToggle.setSelected(false);
			sellSidesToggle.setSelected(false);
		}
	}

	class SetClickTradingSideButtons implements Runnable {
		private final int tradeType;

		/**
		 * pass the tradetype as it currently is
		 */
		public SetClickTradingSideButtons(int tradeType) {
			this.tradeType = tradeType;
		}

		@Override
		public void run() {
			setClickTradingSideButtons(tradeType);
		}
	}

	/**
	 * All four side buttons are shown and sell short exempt is hidden. Only the button for the
	 * given side is enabled. Side 6 or an unknown side leaves all four disabled.
	 */
	protected void setClickTradingSideButtons(int sideType) {
		jbBuy.setVisible(true);
		jbSell.setVisible(true);
		jbSellShort.setVisible(true);
		jbBuyCover.setVisible(true);
		jbSSX.setVisible(false);

		jbBuy.setEnabled(false);
		jbSell.setEnabled(false);
		jbSellShort.setEnabled(false);
		jbBuyCover.setEnabled(false);
		if (sideType == 1) {
			jbBuy.setEnabled(true);
		} else if (sideType == 99) {
			jbBuyCover.setEnabled(true);
		} else if (sideType == 2) {
			jbSell.setEnabled(true);
		} else if (sideType == 3) {
			jbSellShort.setEnabled(true);
		}

		setTradeTypeComboSide(sideType);
		updateSideButtons();
	}

}
