package com.rentazo.fa.view.oe.futures;
import com.rentazo.event.EREventListener;
import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OEColorDefaults;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.listeners.OEMessageReceivedListener;
import com.rentazo.fa.data.oe.listeners.OEServiceChangedListener;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.event.CycleEventManager;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;
import com.rentazo.fa.event.oe.OEServiceChangedEvent;
import com.rentazo.fa.resources.oe.OrderEntryConstants;
import com.rentazo.fa.view.HasExampleImportTemplate;
import com.rentazo.fa.view.OESymbolTextField;
import com.rentazo.fa.view.RESTExampleImportTemplate;
import com.rentazo.fa.view.SymbolTextFieldChangedListener;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.action.HeldCheckBox;
import com.rentazo.fa.view.action.OKButtonNotifier;
import com.rentazo.fa.view.oe.AlgoParameterFieldsPanel;
import com.rentazo.fa.view.oe.ComplianceOverrideCheckBox;
import com.rentazo.fa.view.oe.CreateTargetTicket;
import com.rentazo.fa.view.oe.OEMenuConstants;
import com.rentazo.fa.view.oe.OEToolBar;
import com.rentazo.fa.view.oe.OEView;
import com.rentazo.fa.view.oe.OrderMktValueFields;
import com.rentazo.fa.view.oe.SpecialHandlingInstructions;
import com.rentazo.fa.view.oe.calculator.QuantityCalculatorButton;
import com.rentazo.fa.view.oe.calculator.QuantityCalculatorListener;
import com.rentazo.fa.view.oe.customTicket.cm.NotionalValueField;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicket;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicketLayoutField;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;

@SuppressWarnings("serial")
public class FuturesTicket extends OEView implements OrderEntryConstants, SymbolTextFieldChangedListener, OKButtonNotifier, HasExampleImportTemplate, QuantityCalculatorListener, RESTExampleImportTemplate
{

	public enum ViewStyle
	{
		STYLEA("styleA", "Style A"),
		STYLEB("styleB", "Style B"),
		STYLEC("styleC", "Style C"),
		CUSTOM("styleCustom","Custom");

		private final String preferenceKey;
		private final String orderSourceTicketStyle;

		private ViewStyle(final String preferenceKey, final String orderSourceTicketStyle)
		{
			this.preferenceKey = preferenceKey;
			this.orderSourceTicketStyle = orderSourceTicketStyle;
		}

		public String getOrderSourceTicketStyle()
		{
			return orderSourceTicketStyle;
		}

		public String getPreferenceKey()
		{
			return preferenceKey;
		}

		/**
		 * Matching ignores case, so "STYLEB" and "styleb" both give STYLEB. A null key or one that
		 * matches no style gives null, which callers must handle.
		 */
		public static ViewStyle lookupPreferenceKey(String prefKey)
		{
			if (prefKey != null)
			{
				ViewStyle[] all = ViewStyle.values();

				for (ViewStyle item : all)
				{
					if (prefKey.equalsIgnoreCase(item.getPreferenceKey()))
					{
						return item;
					}
				}
			}
			return null;
		}

	}

	protected OESymbolTextField symbolField = new OESymbolTextField();
	protected SizeButtonGrid sizeButtonGrid = null;
	protected final SpinnerSkin.StyledPriceSpinner limitPriceField = SpinnerSkin.createStyledPriceSpinner(SpinnerSkin.Style.NORMAL, 7, false, true);
	protected final SpinnerSkin.StyledPriceSpinner buyLimitPriceField = SpinnerSkin.createStyledPriceSpinner(SpinnerSkin.Style.NORMAL, 7, false, true);
	protected final SpinnerSkin.StyledPriceSpinner sellLimitPriceField = SpinnerSkin.createStyledPriceSpinner(SpinnerSkin.Style.NORMAL, 7, false, true);
	protected final SpinnerSkin.StyledINCASpinner displaySizeField = SpinnerSkin.createStyledINCASpinner(SpinnerSkin.Style.NORMAL, 6);
	protected final SpinnerSkin.StyledPriceSpinner stopPriceField = SpinnerSkin.createStyledPriceSpinner(SpinnerSkin.Style.NORMAL, 7, false, true);
	protected final SizeLeavesComp sizeLeavesFields = new SizeLeavesComp();
	protected final JRadioButton buyRadio = new JRadioButton(BUY_STRING, true);
	protected final JRadioButton sellRadio = new JRadioButton(SELL_STRING);
	protected final TradeTypeButton buyButton = new TradeTypeButton(BUY_STRING);
	protected final TradeTypeButton sellButton = new TradeTypeButton(SELL_STRING);

	protected final HeldCheckBox jcbHeld = new HeldCheckBox();
	protected final SpecialHandlingInstructions specialHandlingInstructions = new SpecialHandlingInstructions();
	protected final OrderMktValueFields orderMktValueFields = new OrderMktValueFields(this);

	private final CreateTargetTicket createTargetField = new CreateTargetTicket(this);
	protected final ComplianceOverrideCheckBox complianceOverrideCheckBox = new ComplianceOverrideCheckBox();
	protected FuturesTicketToolBar futuresToolBar;
	protected LMEMetalsTicketBar metalsToolBar = new LMEMetalsTicketBar();
	protected LMEMetalsLookUpButton metalsLookupButton = new LMEMetalsLookUpButton();
	protected NotionalValueField notionalValueField = new NotionalValueField(this);
	protected QuantityCalculatorButton quantityCalcButton = new QuantityCalculatorButton(this, this);
	private final JPanel mainStylePanel = new JPanel();

	private boolean colorRenderedButtons = true;

	protected ViewStyle viewStyle = DEFAULT_FUTURES_VIEW_STYLE;

	private OECustomTicket customTicket = null;

	private UDSTargetPanel udsTargetPanel = new UDSTargetPanel(this);
	private UDSTargetManager udsTargetManager = null;

	private OEMessageReceivedListener<OEMessageReceivedEvent> messageListener;
	private OEServiceChangedListener serviceChangedListener;
	private EREventListener customTicketSettingsListener;
	private ExpertItemListener expertItemListener;
	private KeyListener enterSendsOrderKeyListener = null;

	private List<String> spreadLegSymbols = new ArrayList<String>();
	private HashMap<String, String> legSymbolToSubscribeSymbolMap = new HashMap<String, String>();
	private HashMap<String, SymbolData> spreadSymbolDataMap = new HashMap<String, SymbolData>();
	private SpreadSymbolChangeListener spreadSymbolChangeListener = new SpreadSymbolChangeListener();

	private class ExpertItemListener implements ItemListener
	{

		@Override
		public void itemStateChanged(ItemEvent e)
		{

		}
	}

	private boolean layoutComponentMapInitialized = false;
	private Map<String, OECustomTicketLayoutField> layoutComponentMap = new HashMap<String, OECustomTicketLayoutField>();

	private final AlgoParameterFieldsPanel algoStrategyParametersPanel = new AlgoParameterFieldsPanel(this);

	@Override
	public void removeListeners()
	{
		// The key listener is taken off the main panel before the superclass removes its own
		// listeners, then dropped so it is not removed twice.
		if (enterSendsOrderKeyListener != null)
		{
			View.removeViewKeyListener(mainStylePanel, enterSendsOrderKeyListener);
			enterSendsOrderKeyListener = null;
		}

		super.removeListeners();

		// Registry removal is keyed by event name with this ticket as owner; the listener fields
		// are nulled so they are not held after removal.
		EventRegistry.removeListener("OEMessageReceivedEvent", this);
		messageListener = null;

		EventRegistry.removeListener(OEServiceChangedEvent.EVENT_STRING, this);
		serviceChangedListener = null;

		EventRegistry.removeListener("CUSTOM_TICKET_SETTINGS_EVENT", this);
		customTicketSettingsListener = null;

		removeToolBarListeners();
	}

	@Override
	public OEToolBar getToolBar()
	{
		return futuresToolBar;
	}

	@Override
	protected void addToolBarListeners()
	{
		super.addToolBarListeners();

		// getToolBar returns futuresToolBar, which may still be null; the expert listener is
		// created only when a toolbar exists.
		OEToolBar oetb = getToolBar();
		if (oetb != null)
		{
			expertItemListener = new ExpertItemListener();
			oetb.addItemListener(OEMenuConstants.MENU_ITEM_EXPERT, expertItemListener);
		}
	}

	@Override
	protected void removeToolBarListeners()
	{
		super.removeToolBarListeners();
		OEToolBar oetb = getToolBar();
		if (oetb != null)
		{
			oetb.removeItemListener(OEMenuConstants.MENU_ITEM_EXPERT, expertItemListener);
		}
	}

	@Override
	public void cleanup()
	{
		cleanup(false);
	}

	/**
	 * Only a true argument disposes the ticket; cleanup() passes false and so leaves everything in
	 * place.
	 */
	public void cleanup(boolean cleanUpModel)
	{
		if (cleanUpModel)
		{
			dispose();
		}
	}

	@Override
	public void dispose()
	{
		removeListeners();

		if (udsTargetManager != null)
		{
			udsTargetManager.dispose();
		}

		if (udsTargetPanel != null)
		{
			udsTargetPanel.dispose();
		}

		// The disposal notice reads the subscribed symbol's display string, so it has to run
		// before the symbol is unsubscribed and the field set to null below. With no subscribed
		// symbol, no notice is sent.
		if (subscribedSymbolData != null)
		{
			// let linked views know that this ticket has gone away
			OEMessage orderMessage = OEMessageFactory.createOEMessage(23);
			orderMessage.addField(new OEFieldString(19, "ticketDisposed"));
			CycleEventManager.cycle(new CycleEventManager.CycleEventMap(mainFrame, subscribedSymbolData.getDisplaySymbolString()).put(CycleEventManager.PARAMS.WINDOWNUM, Integer.valueOf(getLinked())).put(CycleEventManager.PARAMS.DR_OEMESSAGE, orderMessage));
		}

		unsubscribeSymbol(subscribedSymbolData, true);

		subscribedSymbolData = null;

		// Spread symbols are unsubscribed while their collections still exist. From here on the
		// spread list and maps are null, so nothing after dispose may use them.
		unsubscribeAllFuturesSpreadSymbols();
		spreadLegSymbols = null;
		legSymbolToSubscribeSymbolMap = null;
		spreadSymbolDataMap = null;

		OEToolBar toolbar = getToolBar();
		if (toolbar != null)
		{
			toolbar.dispose();
		}

		if (notionalValueField != null)
		{
			notionalValueField.dispose();
		}

		if (metalsToolBar != null)
		{
			metalsToolBar.dispose();
		}

		if (metalsLookupButton != null)
		{
			metalsLookupButton.dispose();
		}

		if (algoStrategyParametersPanel != null)
		{
			algoStrategyParametersPanel.dispose();
		}

		if (jcbHeld != null)
		{
			jcbHeld.dispose();
		}

		if (specialHandlingInstructions != null)
		{
			specialHandlingInstructions.dispose();
		}

		if (orderMktValueFields != null)
		{
			orderMktValueFields.dispose();
		}

		if (createTargetField != null)
		{
			createTargetField.dispose();
		}
		if (complianceOverrideCheckBox != null)
		{
			complianceOverrideCheckBox.dispose();
		}

		if (quantityCalcButton != null)
		{
			quantityCalcButton.dispose();
		}

		symbolField.dispose();
		// symbolField stays null after this, so nothing later in the ticket's life may touch it,
		// including a repeat of dispose.
		symbolField = null;

		// The flag is reset together with the map so an empty map is never treated as already
		// built.
		layoutComponentMap.clear();
		layoutComponentMapInitialized = false;

		getDRInstance().dispose();

		disposePMSComplianceOrderPlugin();

		debug("disposed");
	}

	protected void setBuyButtonColor(JComponent button)
	{
		setButtonColor(button, OEColorDefaults.getColor(OEColorDefaults.makeKey(OEColorDefaults.TRADE_BUTTON.BUY, OEColorDefaults.COLOR_TYPE.FOREGROUND)), OEColorDefaults.getColor(OEColorDefaults.makeKey(OEColorDefaults.TRADE_BUTTON.BUY, OEColorDefaults.COLOR_TYPE.BACKGROUND)));
	}

	protected void setSellButtonColor(JComponent button)
	{
		setButtonColor(button, OEColorDefaults.getColor(OEColorDefaults.makeKey(OEColorDefaults.TRADE_BUTTON.SELL, OEColorDefaults.COLOR_TYPE.FOREGROUND)), OEColorDefaults.getColor(OEColorDefaults.makeKey(OEColorDefaults.TRADE_BUTTON.SELL, OEColorDefaults.COLOR_TYPE.BACKGROUND)));
	}

	protected void setButtonColor(JComponent button, Color fgColor, Color bgColor)
	{
		button.setForeground(fgColor);

		button.setBackground(bgColor);
	}

	protected void setRenderedButtonsColor()
	{
		if (colorRenderedButtons)
		{
			// Shared controls follow the current side color, while the buy and sell limit fields
			// always keep their own side colors.
			Color bgColor = getBuySellColor();

			sizeLeavesFields.setButtonColor(bgColor);
			limitPriceField.setButtonColor(bgColor);
			buyLimitPriceField.setButtonColor(getBuyColor());
			sellLimitPriceField.setButtonColor(getSellColor());
			displaySizeField.setButtonColor(bgColor);
			stopPriceField.setButtonColor(bgColor);
			super.updateCancelButtonColors();
			if (currentAlgoStrategyView != null)
			{
				currentAlgoStrategyView.setBigButtonSpinnerColor(bgColor);
			}
		}
	}

	private Color getBuySellColor()
	{
		Color buttonColor = null;
		// A custom ticket without the combined "button.buy.sell" field takes its color from the
		// separate buy and sell buttons rather than from the side radios.
		if (viewStyle.equals(ViewStyle.CUSTOM) && customTicket != null && !customTicket.containsFieldKey("button.buy.sell"))
		{
			// custom ticket with separate buy and sell buttons: use the side of the only enabled button
			buttonColor = SpinnerSkin.getDefaultButtonColor();
			// When either key is missing, or both buttons are enabled or both disabled, the
			// default spinner color stays.
			if (customTicket.containsFieldKey("button.buy") && customTicket.containsFieldKey("button.sell"))
			{
				if (sellButton.isEnabledForTarget() && !buyButton.isEnabledForTarget())
				{
					buttonColor = getSellColor();
				}
				else if (!sellButton.isEnabledForTarget() && buyButton.isEnabledForTarget())
				{
					buttonColor = getBuyColor();
				}
			}
		}
		else
		{
			if (sellRadio.isSelected())
			{
				buttonColor = getSellColor();
			}
			else
			{
				buttonColor = getBuyColor();
			}
		}
		return buttonColor;
	}

	private Color getBuyColor()
	{
		return OEColorDefaults.getColor(OEColorDefaults.makeKey(OEColorDefaults.TRADE_BUTTON.BUY, OEColorDefaults.COLOR_TYPE.BACKGROUND));
	}

	private Color getSellColor()
	{
		return OEColorDefaults.getColor(OEColorDefaults.makeKey(OEColorDefaults.TRADE_BUTTON.SELL, OEColorDefaults.COLOR_TYPE.BACKGROUND));
	}

	protected void unsubscribeSpreadSymbol(SymbolData symbolData, boolean doFlush)
	{
		if (symbolData != null)
		{
			debug("unsubscribe " + symbolData.getSubscribedSymbolString());
			UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(symbolData, spreadSymbolChangeListener);
		}
	}

	protected void updateBuySellButton()
	{
		updateBuySellButton(false);
	}

	protected void updateBuySellButton(boolean isUserAction)
	{
		// If neither radio is selected, only the button text, color and toggles are left alone;
		// the remaining updates still run.
		if (sellRadio.isSelected())
		{
			buySellButton.setText(sellRadio.getText().toUpperCase());
			setSellButtonColor(buySellButton);
			sellToggle.setSelected(true);
			buyToggle.setSelected(false);
		}
		else if (buyRadio.isSelected())
		{
			buySellButton.setText(buyRadio.getText().toUpperCase());
			setBuyButtonColor(buySellButton);
			buyToggle.setSelected(true);
			sellToggle.setSelected(false);
		}
		updateSendButtonState();
		updateSymbolDescription(getOrderSymbolData());
		updateTitle();
		setRenderedButtonsColor();
		updateSidePlusPriceButtons();
		selectedTradeTypeChanged();

		// Only a user-made side change resets the limit price; programmatic calls leave it as is.
		if (isUserAction && isResetLimitPriceOnSideChange())
		{
			if (getOrderSymbolData() != null)
			{ //only show the price-set-to-default alert when symbol data is available
				// The alert goes to the first field in use, checked in the order limit, buy, sell.
				if (isLimitPriceFieldUsed())
				{
					limitPriceField.showPriceSetToDefaultAlert();
				}
				else if (isBuyLimitPriceFieldUsed())
				{
					buyLimitPriceField.showPriceSetToDefaultAlert();
				}
				else if (isSellLimitPriceFieldUsed())
				{
					sellLimitPriceField.showPriceSetToDefaultAlert();
				}
			}

			// The default price is reset even when no symbol data is loaded, in which case no
			// alert is shown.
			updateDefaultLimitPrice(true, true);
		}
	}

	private void updateQtyButtons(OrderEntryDefaults localDefaults)
	{
		// sizeButtonGrid starts as null, so this must only be called after it has been created.
		sizeButtonGrid.setGridSize(2, 3);
		List<SizeButtonGrid.IntegerOrStringWrapper> values = new ArrayList<SizeButtonGrid.IntegerOrStringWrapper>();
		// The last entry of the default table is never read. With seven defaults, keys
		// qtyPadValue0 to qtyPadValue5 are looked up, giving six values for the 2 x 3 grid.
		for (int i = 0; i < SizeButtonGrid.defaultQuantitiesFutures.length - 1; i++)
		{
			// A saved preference overrides the built-in default for each position.
			String stringValue = localDefaults.getProperty(null, "oe.view.futures.qtyPadValue" + Integer.toString(i), String.valueOf(SizeButtonGrid.defaultQuantitiesFutures[i]));
			SizeButtonGrid.IntegerOrStringWrapper value = sizeButtonGrid.new IntegerOrStringWrapper(stringValue);
			values.add(value);
		}
		sizeButtonGrid.setQuantityValues(values);
	}

	/**
	 * The border goes on the editor's text field when there is one. Otherwise it is set only if
	 * the editor is itself a text field, and the insets are 2 top, 1 left, 2 bottom, 1 right.
	 */
	private void initSpinner(JSpinner spinner)
	{
		JComponent comp = spinner.getEditor();
		if (comp instanceof JSpinner.DefaultEditor)
		{
			comp = ((JSpinner.DefaultEditor)comp).getTextField();
		}

		if (comp instanceof JTextField)
		{
			((JTextField)comp).setBorder(BorderFactory.createEmptyBorder(2, 1, 2, 1));
		}
	}

	@Override
	public void initFont(Font newFont)
	{
		super.initFont(newFont);

		if (isStyleA())
		{
			// style A shows these labels in bold
			Font font = getCurrentFont();
			// ORing in the current style keeps italic when bold is added.
			Font boldFont = font.deriveFont(Font.BOLD | font.getStyle());
			sizeLabel.setFont(boldFont);
			jlLeaves.setFont(boldFont);
			jlLeaves2.setFont(boldFont);
			limitPriceLabel.setFont(boldFont);
		}
		// The window is packed after the font change so its size fits the new label metrics.
		pack();

	}

	@Override
	public void changeFont(Font newFont)
	{
		super.changeFont(newFont);

		if (isStyleA())
		{
			// style A shows these labels in bold
			Font font = getCurrentFont();
			Font boldFont = font.deriveFont(Font.BOLD | font.getStyle());
			sizeLabel.setFont(boldFont);
			jlLeaves.setFont(boldFont);
			jlLeaves2.setFont(boldFont);
			limitPriceLabel.setFont(boldFont);
		}
		// The window is packed again so the new font's sizes take effect.
		pack();
	}


}
