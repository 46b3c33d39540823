package com.rentazo.fa.view.oe.futures;
import com.rentazo.fa.data.FutureSpreadLegsAD;
import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.StrictRoundDecimalFormat;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.SymbolDataUtil;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEFieldOrderType;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.TradeType;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.resources.oe.OrderEntryConstants;
import com.rentazo.fa.view.HasExampleImportTemplate;
import com.rentazo.fa.view.RESTExampleImportTemplate;
import com.rentazo.fa.view.SymbolTextFieldChangedListener;
import com.rentazo.fa.view.action.OKButtonNotifier;
import com.rentazo.fa.view.common.ui.NColoredButton;
import com.rentazo.fa.view.laf.LAFFocusCheckBox;
import com.rentazo.fa.view.oe.OEView;
import com.rentazo.fa.view.oe.OrderTypeComboBox;
import com.rentazo.fa.view.oe.algo.AlgoStrategyComboBox;
import com.rentazo.fa.view.oe.calculator.QuantityCalculatorListener;
import com.rentazo.util.Util;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.HashMap;
import java.util.Optional;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FuturesTicket 
    extends OEView 
    implements OrderEntryConstants,
        SymbolTextFieldChangedListener,
        OKButtonNotifier,
        HasExampleImportTemplate,
        QuantityCalculatorListener,
        RESTExampleImportTemplate
{
    private final static Logger futuresLog = LoggerFactory.getLogger(FuturesTicket.class);

    protected final boolean noMarketData = UserData.getMasterUser().isMarketDataDisabled();
    protected final OrderTypeComboBox orderTypeCombo = new OrderTypeComboBox(this);
    protected final AlgoStrategyComboBox exDestCombo = new StrategyComboBox();
    protected final JTextField memoTextField = new JTextField();
    protected final LAFFocusCheckBox displaySizeCheckBox = new LAFFocusCheckBox("Display");

    protected final SpinnerSkin.StyledPriceSpinner limitPriceField = SpinnerSkin.createStyledPriceSpinner(SpinnerSkin.Style.NORMAL, 7, false, true);
    protected final SpinnerSkin.StyledPriceSpinner buyLimitPriceField = SpinnerSkin.createStyledPriceSpinner(SpinnerSkin.Style.NORMAL, 7, false, true);
    protected final SpinnerSkin.StyledPriceSpinner sellLimitPriceField = SpinnerSkin.createStyledPriceSpinner(SpinnerSkin.Style.NORMAL, 7, false, true);
    protected final SpinnerSkin.StyledINCASpinner displaySizeField = SpinnerSkin.createStyledINCASpinner(SpinnerSkin.Style.NORMAL, 6);
    protected final SpinnerSkin.StyledPriceSpinner stopPriceField = SpinnerSkin.createStyledPriceSpinner(SpinnerSkin.Style.NORMAL, 7, false, true);

    protected final JRadioButton buyRadio = new JRadioButton(BUY_STRING, true);
    protected final JRadioButton sellRadio = new JRadioButton(SELL_STRING);

    protected final NColoredButton buySellButton = new NColoredButton(BUY_STRING.toUpperCase()){
		@Override
		public void setFont(Font font) {
			// Each call scales the font it is given by 1.5 and makes it bold, so a 12 point font
			// becomes 18 point. Passing an already scaled font scales it again.
			final float newSize = (float) (font.getSize() * 1.5);
			final Font newFont = font.deriveFont(font.getStyle() | Font.BOLD, newSize);
			super.setFont(newFont);
		}
    };
    protected final TradeTypeButton buyButton = new TradeTypeButton(BUY_STRING);
    protected final TradeTypeButton sellButton = new TradeTypeButton(SELL_STRING);
    protected NColoredButton sendButton = new NColoredButton(OrderEntryStrings.SEND_BUTTON_STRING);
    private boolean isChangeTicket = false;
    private boolean needsLimitPrice = false;
    private boolean expertMode = false;

    /**
     * Keys are subscription strings, and an entry must exist before its symbol update arrives or
     * the update is ignored.
     */
    private HashMap<String, SymbolData> spreadSymbolDataMap = new HashMap<String, SymbolData>();

	private void updateDefaultLimitPrice(boolean updateLimit, boolean updateStop)
	{
		// While click trading is cycling symbols the fields are left as they are, so the cycle
		// does not overwrite prices.
		if (clickTradingSymbolCycled) 
		{
			return;
		}
		futuresLog.debug("");
		final double price = getDefaultPrice(Optional.<TradeType>empty());
		// The buy and sell fields get their own side's default only when they are used; otherwise
		// they share the side-less price.
		final double buyPrice = isBuyLimitPriceFieldUsed() ? getDefaultPrice(Optional.of(TradeType.BUY)) : price;
		final double sellPrice = isSellLimitPriceFieldUsed() ? getDefaultPrice(Optional.of(TradeType.SELL)) : price;
		
		
        // With no usable price and market data on, every field is zeroed and the ticket is marked
        // as still needing a limit price. With market data off, a NaN price goes on to the
        // formatting branch instead.
        if (Double.isNaN(price) && !noMarketData)
        {
            if (limitPriceField.isLimitPriceFieldEnabled())
                limitPriceField.setPrice(0.0);
            if (buyLimitPriceField.isEnabled())
                buyLimitPriceField.setPrice(0.0);
            if (sellLimitPriceField.isEnabled())
                sellLimitPriceField.setPrice(0.0);
            stopPriceField.setPrice(0.0);
            setNeedsLimitPrice(true);
        }
        else
        {
            final String priceStringFormatted;
            final String buyPriceStringFormatted;
            final String sellPriceStringFormatted;
            
            final int priceBase = getSymbolDisplayPriceBase();
            if (NumberFormatUtil.isDecimal(priceBase))
            {
                // The configured decimal places default to "4" when the futures set has no value.
                // A non-numeric value makes parseInt throw.
                final String decimalPlaceString = getDefaults().getProperty(getFuturesSetID(), "oe.default.decimal.places", "4");
                int decimalplace = Integer.parseInt(decimalPlaceString);
                int priceBaseDecimalPlace = NumberFormatUtil.getMaxNumFractionDigits(priceBase);
                // The price base's own digits win when it has more than 4, when the setting is 4
                // or more, or for any futures-related symbol. For example, a setting of 2 on a
                // non-futures symbol whose base has 2 digits keeps 2, while a setting of 4 always
                // switches to the base's digit count.
                if (priceBaseDecimalPlace > 4 || decimalplace >= 4 || SymbolDataUtil.isFuturesRelated(getSubscribedSymbolData()))
                {
                    decimalplace = priceBaseDecimalPlace;
                }
                StrictRoundDecimalFormat format = new StrictRoundDecimalFormat();
                format.setMaximumFractionDigits(decimalplace);
                // The minimum is set after the maximum, so a whole price such as 100 is shown as
                // "100.00".
                format.setMinimumFractionDigits(2);
                priceStringFormatted = format.format(Double.valueOf(price));
                buyPriceStringFormatted = format.format(Double.valueOf(buyPrice));
                sellPriceStringFormatted = format.format(Double.valueOf(sellPrice));
            }
            else {
                priceStringFormatted = getDefaultPriceString(Optional.<TradeType>empty());
                buyPriceStringFormatted = isBuyLimitPriceFieldUsed() ? getDefaultPriceString(Optional.of(TradeType.BUY)) : priceStringFormatted;
                sellPriceStringFormatted = isSellLimitPriceFieldUsed() ? getDefaultPriceString(Optional.of(TradeType.SELL)) : priceStringFormatted;
            }
            
            // The spinners are given the current symbol data before their text is set, so the new
            // text is read with that symbol's increments.
            setPriceIncrementsPriceBase();
            if (updateLimit)
            {
	            limitPriceField.setText(priceStringFormatted);
            }
            // Selecting a focused field's text lets the next keystroke replace the default rather
            // than append to it.
            if (limitPriceField.isLimitPriceFieldEnabled())
            {
	            final boolean hasFocus = limitPriceField.getTextField().hasFocus();
                if (hasFocus)
                    limitPriceField.selectAll();
            }
            if (isBuyLimitPriceFieldUsed())
            {
            	if (updateLimit)
            	{
            		buyLimitPriceField.setText(buyPriceStringFormatted);
            	}
            	if (buyLimitPriceField.isEnabled())
	            {
		            final boolean hasFocus = buyLimitPriceField.getTextField().hasFocus();
	                if (hasFocus)
	                    buyLimitPriceField.selectAll();
	            }
            }
            if (isSellLimitPriceFieldUsed())
            {
            	if (updateLimit)
            	{
		            sellLimitPriceField.setText(sellPriceStringFormatted);
            	}
	            if (sellLimitPriceField.isEnabled())
	            {
		            final boolean hasFocus = sellLimitPriceField.getTextField().hasFocus();
		            if (hasFocus)
		                sellLimitPriceField.selectAll();
	            }
            }
            
            // A disabled stop field is always reset to 0. An enabled one is refilled only when
            // updateStop asks for it.
            if (stopPriceField.isEnabled())
            {
            	if (updateStop)
            	{
            		stopPriceField.setPrice(priceStringFormatted);
            	}
            }
            else {
                stopPriceField.setPrice(0.0);
            }
            setNeedsLimitPrice(false);
            checkIfLimitPriceShouldBeMarket();
        }
    } 
    private void setNeedsLimitPrice(boolean needsPrice)
    {
        this.needsLimitPrice = needsPrice;
    }
    private boolean getNeedsLimitPrice()
    {
        return this.needsLimitPrice;
    }

	public NColoredButton getBuySellButton()
	{
		return buySellButton;
	}

	private void disablePrice()
	{
		final boolean launchedByClickTrade = isLaunchedByClickTrading();
		// Tickets launched by click trading keep their price fields enabled.
		if (!launchedByClickTrade)
		{
			limitPriceField.setLimitPriceFieldEnabled(false);
			buyLimitPriceField.setEnabled(false);
			sellLimitPriceField.setEnabled(false);
		}
	}

	private void enablePrice(boolean updateDefaultPrice)
	{
        boolean fieldEnabled = false;
		if (!limitPriceField.isLimitPriceFieldEnabled())
		{
			limitPriceField.setLimitPriceFieldEnabled(true);
            fieldEnabled = true;
            
		}
		// On a change ticket only the side already chosen can have its limit field turned back on.
		if (isBuyLimitPriceFieldUsed() && !buyLimitPriceField.isEnabled() && buyButton.isEnabled() && (!isChangeTicket || buyRadio.isSelected()))
		{
			buyLimitPriceField.setEnabled(true);
            fieldEnabled = true;
		}
		if (isSellLimitPriceFieldUsed() && !sellLimitPriceField.isEnabled() && sellButton.isEnabled() && (!isChangeTicket || sellRadio.isSelected()))
		{
			sellLimitPriceField.setEnabled(true);
            fieldEnabled = true;
		}
		
		// Defaults are reloaded only when a field was actually switched on, so prices already
		// typed in enabled fields are kept. The stop price is never touched here.
		if (fieldEnabled)
		{
			updateDefaultLimitPrice(updateDefaultPrice, false);
		}
	}

	private void disableStopLimit()
	{
		// Work happens only on a real state change, which avoids needless relayouts and keeps an
		// entered stop price while the field stays enabled.
		if (stopPriceField.isEnabled())
		{
			stopPriceField.setEnabled(false);
            setPriceIncrementsPriceBase();
            stopPriceField.setPrice(0.0);
            adjustVisibleFields();
		}
	}

	private void enableStopLimit(boolean updateDefaultPrice)
	{
		if (!stopPriceField.isEnabled())
		{
			stopPriceField.setEnabled(true);
            setPriceIncrementsPriceBase();
			// Only the stop price may be refilled here; limit text is left alone.
			updateDefaultLimitPrice(false, updateDefaultPrice);
            adjustVisibleFields();
		}
	}

	private void disableDisplaySize()
	{
		if (displaySizeField.isEnabled())
		{
			displaySizeField.setEnabled(false);
			displaySizeCheckBox.setEnabled(false);
			// Unchecking the box as well means a later re-enable starts with no display size.
			displaySizeCheckBox.setSelected(false);
            adjustVisibleFields();
		}
	}

	private void enableDisplaySize(OEFieldDestination dest)
	{
		updateDisplaySize(dest, false);
	}

    private void setPriceIncrementsPriceBase()
    {
            buyLimitPriceField.setSymbolData(getSymbolData());
            sellLimitPriceField.setSymbolData(getSymbolData());
            limitPriceField.setSymbolData(getSymbolData());
            stopPriceField.setSymbolData(getSymbolData());
    }
    
    private void setPriceIncrementsPriceBase(SpinnerSkin.StyledPriceSpinner priceSpinner)
    {
    	priceSpinner.setSymbolData(getSymbolData());
    }

    protected void enableSendButtons(boolean enable)
	{
        // The combined button is enabled when either side is enabled for the target.
        buySellButton.setEnabled(enable && (buyButton.isEnabledForTarget() || sellButton.isEnabledForTarget()));
		buyButton.setEnabled(enable && buyButton.isEnabledForTarget());
		sellButton.setEnabled(enable && sellButton.isEnabledForTarget());

        if(isLayoutFieldUsed("button.send")) {
            updateSendButtonState();
        } else {
            sendButton.setEnabled(buySellButton.isEnabled());
        }
        
        // Each side's limit field follows its side button, so a side that cannot be sent has no
        // editable price.
        if (isBuyLimitPriceFieldUsed())
        {
        	buyLimitPriceField.setEnabled(buyButton.isEnabled());
        }
        if (isSellLimitPriceFieldUsed())
        {
        	sellLimitPriceField.setEnabled(sellButton.isEnabled());
        }
        
		// Cancel buttons are off for change tickets whatever the enable flag says.
		jbCancelLast.setEnabled(enable && !isChangeTicket);
		jbCancelSymbol.setEnabled(enable && !isChangeTicket);
		jbCancelAll.setEnabled(enable && !isChangeTicket);
		
		updateSidePlusPriceButtons();
	}

    private class OrderTypeActionListener implements ActionListener
    {
        public OrderTypeActionListener()
        {
        }

        @Override
        public void actionPerformed(ActionEvent e)
        {
            orderTypeChanged();
        }
    }
    
    /**
     * These are null until the first order type change with a destination. A default price is
     * loaded only when coming from a type that was not already limit or stop, so a switch between
     * two limit types keeps the entered price.
     */
    private Boolean lastWasLimit=null;
    private Boolean lastWasStop=null;
    protected void orderTypeChanged()
    {
    	// Both flags are read before the switch below changes any field.
    	final boolean isStop=isStopPrice();
    	final boolean isLimit=isLimitPrice();
        final Object itemObj = orderTypeCombo.getSelectedItem();
        if (itemObj instanceof OEFieldOrderType)
        {
            int orderType = ((OEFieldOrderType)itemObj).getInteger();

            if (!isChangeTicket)
            {
                exDestCombo.setEnabled(true);
            }
            OEFieldDestination dest = getSelectedDestination();
            if (dest != null)
            {
                final boolean isBrut = destinationIs(dest, 2);
                final boolean isInca = destinationIs(dest, 3);
                if (isBrut) {
                    updateExDestList(dest, true);

                }
                if (isInca) {
                    updateExDestList(dest, true);
                }
                switch (orderType)
                {
                    case 0:
                    case 4:
                        disablePrice();
                        disableStopLimit();
                        enableDisplaySize(dest);
                        fireAutoPluginActionEvent(5);
                        break;
                    case 1:
                        enablePrice(lastWasLimit==null || !lastWasLimit.booleanValue());
                        disableStopLimit();
                        enableDisplaySize(dest);
                        break;
                    case 2:
                        // Unlike disablePrice, this disables the limit fields even for
                        // click-trading tickets.
                        limitPriceField.setLimitPriceFieldEnabled(false);
                        buyLimitPriceField.setEnabled(false);
                        sellLimitPriceField.setEnabled(false);
                        enableStopLimit(lastWasStop==null || !lastWasStop.booleanValue());
                        enableDisplaySize(dest);
                        break;
                    case 3:
                        enablePrice(lastWasLimit==null || !lastWasLimit.booleanValue());
                        enableStopLimit(lastWasStop==null || !lastWasStop.booleanValue());
                        enableDisplaySize(dest);
                        break;

                    // After its extra step, this type falls through to the default handling.
                    case 24:
                        if (!isBrut) {
                            if (isInca) {
                                updateSubDestinationsForIncaPegging();
                                }
                        }
                        // falls through to the default handling
                    default:
                        enablePrice(lastWasLimit==null || !lastWasLimit.booleanValue());
                        disableStopLimit();
                        enableDisplaySize(dest);
                        break;
                }
                // The previous-state flags are updated only when a destination is selected.
                lastWasLimit=Boolean.valueOf(isLimit);
                lastWasStop=Boolean.valueOf(isStop);
            }
            setAlgoStrategyOrderType(orderType);
        }
        else
        if (itemObj == null)
        {
            disablePrice();
            // With no order type, a stop field that is on screen keeps its state.
            if (!stopPriceField.isShowing())
            {
                disableStopLimit();
            }
            enableDisplaySize(null);
        }
        checkIfLimitPriceShouldBeMarket();
        updatePMSComplianceOrderPlugin();
    }

	private class StrategyComboBox extends AlgoStrategyComboBox
	{
		@Override
		public boolean enableStrategyDisplayName(String name) 
		{
			return enableInstruction(name);
		}
		
	}
	
    private boolean enableInstruction(String valueStr)
    {
        boolean enableIt = true;
        // Instructions are restricted only for destination 2 with a MKT order, where "Brut-Out"
        // alone stays enabled. A null name is always enabled.
        if (valueStr != null && destinationIs(2))
        {
            OEFieldOrderType orderTypeField = (OEFieldOrderType)orderTypeCombo.getSelectedItem();
            if (orderTypeField != null)
            {
                String itemStr = orderTypeField.getDisplayString();
                if (itemStr.equals("MKT") && (!valueStr.equals("Brut-Out")))
                {
                    enableIt = false;
                }
            }
        }
        return enableIt;
    }

	private class ViewItemListener implements ItemListener {
		@Override
		public void itemStateChanged(ItemEvent e) {
			Object obj = e.getSource();
			if (obj instanceof JCheckBoxMenuItem) {
				JCheckBoxMenuItem jc = (JCheckBoxMenuItem) obj;
				// This bit handles de-linking of the ticket
				FuturesTicket.this.setIsLinked(jc.isSelected());
			}
		}
	}

	private class SpreadSymbolChangeListener implements NSymbolChangedListener
	{
		@Override
		public void symbolChanged(SymbologyInfo symbologyInfo, final NSymbolChangedEvent event)
		{
			String subscribeSymbol = symbologyInfo.getSubscribedString();

			SymbolData symbolData = event.getSymbolData();
			debug("subscription complete leg symbol: " + subscribeSymbol);

			// Only legs already keyed in the map are updated; symbols that were not placed there
			// first are just logged.
			if (spreadSymbolDataMap.containsKey(subscribeSymbol) )
			{
				spreadSymbolDataMap.put(subscribeSymbol, symbolData);
				if (event.isEventType(1))
				{
					// The description is refreshed later on the Swing event thread, from
					// subscribedSymbolData rather than this leg's data.
					SwingUtilities.invokeLater(()-> updateSymbolDescription(subscribedSymbolData));
				}
				if (symbolData.isFutureOptionSpread())
				{
					final FutureSpreadLegsAD spreadLegsAD = (FutureSpreadLegsAD) symbolData.getAttribute(4140);
					if (spreadLegsAD != null)
					{
						// Null legs are skipped, but their leg numbers still count, so each
						// remaining leg keeps its index.
						for (int legNum = 0; legNum < spreadLegsAD.getLegCount(); legNum++)
						{
							final FutureSpreadLegsAD.SpreadLeg leg = spreadLegsAD.getLeg(legNum);
							if (leg != null )
							{
								final String symbol = leg.getSubscribeSymbol();
								subscribeFuturesSpreadSymbol(symbol, legNum) ;
							}
						}
					}
				}
			}
			else 
			{
				debug("subscribed leg symbol not found in map: " + subscribeSymbol);
			}
		}

		@Override
		public int getChangeTypeMask()
		{
			// The mask asks for event type 1 only, the same type tested above.
			return 1;
		}		
	}

    @Override
	public boolean isViewMore()
	{
		return expertMode;
	}
	@Override
	public void viewMore(boolean showit)
	{
		// Intentionally left empty.
	}

	private class ExpertItemListener implements ItemListener {
		@Override
		public void itemStateChanged(ItemEvent e) {
		}
	}

	/**
	 * A button that shows a price as its text or acts as a plain square button, and records which
	 * buy or sell limit field focus came from.
	 */
	protected class PriceButton
	extends NColoredButton
	implements FocusListener
{
	private Component focusGainedOppositeComponent = null;
	String priceString = null;
	boolean isPriceText = false;
	double price = 0;
	
	public PriceButton(String text, boolean isPriceText)
	{
		super(text);
		this.isPriceText = isPriceText;
		// Only buttons that show a price can take focus.
		setFocusable(isPriceText);
		if (isPriceText==false)
		{
			setBorderInsets(new Insets(2,2,2,2));
		}
		addFocusListener(this);
	}
	
	public void setPrice(double price, String priceString)
	{
		// The fields keep the price string exactly as passed, even null or empty. Only the
		// displayed text is swapped for a blank.
		this.price = price;
		this.priceString = priceString;
		if (isPriceText) {
			// show a blank entry instead of an empty text
			if (Util.isEmpty(priceString)) {
				priceString = " ";
			}
			super.setText(priceString);
		}
	}
	
	public double getPrice()
	{
		return price;
	}
	
	public String getPriceString()
	{
		return priceString;
	}
	
	@Override
	public Dimension getPreferredSize()
	{
		Dimension pref = super.getPreferredSize();
		if (isPriceText) {
			FontMetrics fm = getFontMetrics(getFont());
			// Price buttons are at least as wide as "999,999.99" plus 6 pixels, so prices up to
			// that width never get cut off.
			int w = fm.stringWidth("999,999.99");
			if (pref.width < w+6) {
				pref.width = w+6;
			}
		}
		else {
			// Other buttons are made square, at least one pixel taller than the memo field.
			Dimension dim = memoTextField.getPreferredSize();
			if (pref.height < dim.height + 1) {
				pref.height = dim.height + 1;
			}
			if (pref.height > pref.width) {
				pref.width = pref.height;
			} else {
				pref.height = pref.width;
			}
		}
		
		return pref;
	}
	
	@Override
	public Dimension getMinimumSize()
	{
		// Returning the preferred size stops layouts from shrinking the button below it.
		return getPreferredSize();
	}
	
	@Override
	public void focusGained(FocusEvent e)
	{
		// Remember which limit price field the focus came from
		Component comp = e.getOppositeComponent();
		// Focus from anywhere other than a buy or sell limit field leaves the previous value
		// unchanged, so this always names the last of the two used.
		if (comp==buyLimitPriceField || comp==buyLimitPriceField.getTextField()) {
			focusGainedOppositeComponent = buyLimitPriceField;
		}
		if (comp==sellLimitPriceField || comp==sellLimitPriceField.getTextField()) {
			focusGainedOppositeComponent = sellLimitPriceField;
		}
	}
	
	@Override
	public void focusLost(FocusEvent e)
	{
	}
	
	public Component getFocusGainedOppositeComponent()
	{
		return focusGainedOppositeComponent;
	}
	}
}
