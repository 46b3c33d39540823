package com.rentazo.fa.view.oe.options;
import com.rentazo.fa.data.CompanyBrand;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oc.OptionData;
import com.rentazo.fa.data.oc.OptionRootData;
import com.rentazo.fa.data.oc.OptionTypeFieldColorPrefs;
import com.rentazo.fa.data.oe.DataOEMessageFactory;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEFieldTradeType;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OptionsStrings;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.TradeType;
import com.rentazo.fa.data.oe.ntarget.NTarget;
import com.rentazo.fa.event.CycleEventManager;
import com.rentazo.fa.view.HasExampleImportTemplate;
import com.rentazo.fa.view.SymbolTextFieldChangedListener;
import com.rentazo.fa.view.action.OKButtonNotifier;
import com.rentazo.fa.view.common.ui.NColoredButton;
import com.rentazo.fa.view.common.ui.NJComboBox;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.laf.editor.LAFOptionTypeColors;
import com.rentazo.fa.view.oc.OCDataStateModel;
import com.rentazo.fa.view.oe.OEView;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import javax.swing.BorderFactory;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JRadioButton;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;

public class OptionsTicket extends OEView implements SymbolTextFieldChangedListener, OKButtonNotifier,
                                                     HasExampleImportTemplate {
	public enum Style {
		BUY_SELL_PLAIN_BUTTONS("Style A"),
		CALL_PUT_RADIO_BUTTONS("Style B"),
		BUY_SELL_PLAIN_BUTTONS_REVERSED("Style C"),
		CUSTOM("Custom");

		private final String orderSourceTicketStyle;

		Style(final String orderSourceTicketStyle) { this.orderSourceTicketStyle = orderSourceTicketStyle; }

		public String getOrderSourceTicketStyle() { return orderSourceTicketStyle; }
	}	
	
	// setting order side BUY
    private final JRadioButton buyRadio = new JRadioButton(OptionsStrings.BUY_LABEL2, true);
	// setting order side SELL
    private final JRadioButton sellRadio = new JRadioButton(OptionsStrings.SELL_LABEL2);
    // setting order side BUY
    private final TradeTypeButton buyButton = new TradeTypeButton(OptionsStrings.BUY_LABEL);
    // setting order side SELL
    private final TradeTypeButton sellButton = new TradeTypeButton(OptionsStrings.SELL_LABEL);
    
    protected TradeTypeToggleButton buyToggle =
        new TradeTypeToggleButton(OrderEntryStrings.BUY_BUTTON_STRING, 1, buyButton);

    protected TradeTypeToggleButton sellToggle =
        new TradeTypeToggleButton(OrderEntryStrings.SELL_BUTTON_STRING, 2, sellButton);

    final QuickTradeComboBox sidePositionCombo;
    
    final JButton sendButton;
    private boolean displayAsRoots;
    private Style style;
    private OCDataStateModel ocDataModel;
    
    
	/**
	 * Returns a non-null error string if side can't be changed, null otherwise.
	 *
	 * @param side - one of the TradeType constants
	 * @return the error string
	 */
	@Override
	public String doOrderTicketUpdateSideAction(final int side) {
		// A change ticket keeps its original side, so no error is reported and no control is
		// touched.
		if (isChangeTicket()) { return null; }
		
		boolean supported = false;
		TradeType ttype = null;
		// Only 1 (BUY) and 2 (SELL) can be applied. 99, 3 and 6 get a named refusal, and any other
		// value gets the generic unsupported message.
		if (side == 1) {
			ttype = TradeType.BUY;
			supported = true;
		}
		else if (side == 2) {
			ttype = TradeType.SELL;
			supported = true;
		}
		else if (side == 99) {
			ttype = TradeType.BUY_COVER;
		}
		else if (side == 3) {
			ttype = TradeType.SELL_SHORT;
		}
		else if (side == 6) {
			ttype = TradeType.SELL_SHORT_EXEMPT;
		}
		if (!supported) {
			if (ttype == null) { return "Unable to Update Side - unsupported trade type (side) " + side; }
			return "Unable to Update Side - options ticket does not support " + ttype.getName();
		}
		// With a Target selected, the radios are not changed. The request succeeds only when it
		// already matches the Target's side.
		final NTarget target = getTargetPluginSelectedTarget();
		if (target != null) {
			final int targetSide = target.getSide();
			if (side == targetSide) { return null; }
			return "Unable to Update Side to " + ttype.getName() + " - the order Target controls the side";
		}
		// The side can be pre-selected only if the layout shows at least one buy/sell control.
		final boolean hasSideSelectorControls = isLayoutFieldUsed("button.buy.sell") ||
		                                        isLayoutFieldUsed("toggle.button.buy") ||
		                                        isLayoutFieldUsed("toggle.button.sell");
		if (!hasSideSelectorControls) { return "Unable to Update Side - the current ticket controls do not support pre-selecting the Side"; }
		String error = null;
		if (side == 1) {
			if (isLayoutFieldUsed("toggle.button.buy") || isLayoutFieldUsed("button.buy.sell"))
			{
				// Selecting the radio alone does not refresh the visible side controls, so the
				// buttons are redone right after.
				buyRadio.setSelected(true);
				updateBuySellButton(true);
			}
			else {
				error = "Unable to Update Side to BUY";
			}
		}
		else if (side == 2) {
			if (isLayoutFieldUsed("toggle.button.sell") || isLayoutFieldUsed("button.buy.sell"))
			{
				sellRadio.setSelected(true);
				updateBuySellButton(true);
			}
			else {
				error = "Unable to Update Side to SELL";
			}
		}
		return error;
	}
	
	/**
	 * @return one of {@link TradeType#BUY} or {@link TradeType#SELL} or <code>null</code>.
	 */
    public TradeType getSelectedTradeType() {
		TradeType ttype = null;
		
		// SELL is checked before BUY, so SELL wins if both radios ever report selected.
		if (sellRadio.isSelected()) {
			ttype = TradeType.SELL;
		}
		else if (buyRadio.isSelected()) {
			ttype = TradeType.BUY;
		}
		return ttype;
	}

	public TradeType getSelectedTradeType(final boolean ifHasBuySellSelectorField) {
		return getSelectedTradeTypeForPriceDefaults();
	}
    
	/**
	 * This returns null whenever the layout has no side control, even though a radio is still
	 * selected underneath. Price defaults then do not lean to either side.
	 */
	public TradeType getSelectedTradeTypeForPriceDefaults() {
		TradeType ttype = null;
		if (isLayoutFieldUsed("field.side.position.combo") || isLayoutFieldUsed("button.buy.sell") ||
		    isLayoutFieldUsed("toggle.button.buy") || isLayoutFieldUsed("toggle.button.sell")) { // has a Side control
			if (sellRadio.isSelected())
			{
				ttype = TradeType.SELL;
			}
			else if (buyRadio.isSelected()) {
				ttype = TradeType.BUY;
			}
		}
		return ttype;
	}

	private TradeTypeToggleButton getSelectedTradeTypeToggleButton() {
		TradeTypeToggleButton button = null;
		if (isLayoutFieldUsed("toggle.button.buy") || isLayoutFieldUsed("toggle.button.sell")) {
			if (buyToggle.isSelected()) {
				button = buyToggle;
			}
			else if (sellToggle.isSelected()) {
				button = sellToggle;
			}
		}
		return button;
	}
	
	/**
	 * The button is disabled first, so any path that finds no selection, or no valid side for the
	 * Target, leaves Send disabled with the disabled colours.
	 */
	private void updateSendButtonState() {
		boolean isBuy = false;
		final NTarget target = getCurrentSelectedTarget();
		sendButton.setEnabled(false);
		// The side/position combo takes precedence. The toggle buttons are only looked at when the
		// combo is not in the layout.
		if (isLayoutFieldUsed("field.side.position.combo")) {
			final QuickTradeComboItem item = (QuickTradeComboItem) sidePositionCombo.getSelectedItem();
			if (item != null) {
				isBuy = item.isBuy();
				final boolean enable = (item.isBuy() && buyRadio.isEnabled()) || (item.isSell() && sellRadio.isEnabled());
				sendButton.setEnabled(enable && (isSideValidForTarget(item.getTradeType(), target) || sidePositionCombo.isCreateTargetMode));
			}
		}
		else if (isLayoutFieldUsed("toggle.button.buy") || isLayoutFieldUsed("toggle.button.sell")) {
			final TradeTypeToggleButton button = getSelectedTradeTypeToggleButton();
			if (button != null) {
				isBuy = button == buyToggle;
				final boolean enable = (button == buyToggle && buyRadio.isEnabled()) || (button == sellToggle && sellRadio.isEnabled());
				sendButton.setEnabled(enable && (isSideValidForTarget(button.getTradeType(), target) || button.isCreateTargetMode()));
			}
		}
		// An enabled Send button takes the colours of the BUY or SELL button for the chosen side.
		if (sendButton.isEnabled()) {
			if (isBuy) {
				sendButton.setForeground(buyButton.getForeground());
				sendButton.setBackground(buyButton.getBackground());
			}
			else {
				sendButton.setForeground(sellButton.getForeground());
				sendButton.setBackground(sellButton.getBackground());
			}
		}
		else {
			sendButton.setForeground(LAFSettings.getDisabledTextFgColor());
			sendButton.setBackground(LAFSettings.getDisabledTextBgColor());
		}
	}

	/**
	 * This starts at 0 and never matches a real side. With no selection, the side is -1, so the
	 * first call always cycles once.
	 */
	private int lastSelectedTradeType;
	
	private void selectedTradeTypeChanged() {
		int side = -1;
		final TradeType ttype = getSelectedTradeType();
		if (ttype != null) {
			side = ttype.getValue().intValue();
		}
		// Linked windows and plugins are told only when the side value actually changes, not on
		// every selection event.
		if (lastSelectedTradeType != side) {
			lastSelectedTradeType = side;
			cycleDestRecommendMessage(17);
			cycleIOISide();
			// order plugins
			updatePMSComplianceOrderPlugin();
		}
	}
	
	/**
	 * Notifies the destination recommendation of a criteria change and cycles
	 * an order message to any other windows linked to this one.
	 */
	private void cycleDestRecommendMessage(final int eventType) {
		// notify destination recommendation of the criteria change
		getDRInstance().handleDRCriteriaChange(eventType);
		
		// get window number
		final int linked = getLinked();
		// The destination recommendation above is always notified. Only the cycle to linked
		// windows needs a link, a symbol and an account.
		if (0 == linked) { return; }
		// get symbol data
		final SymbolData symbolData = getOrderSymbolData();
		if (null == symbolData) { return; }
		// get account information
		final OEMessageAccount currentAccount = getAccountInfo();
		if (null == currentAccount) { return; }
		
		try {
			String symbol = null;
			if (getSymbolTextField() != null) {
				symbol = getSymbolTextField().getText();
			}
			
			// A cycle message is built only when there is a side, a positive size and a non-blank
			// symbol.
			if (getSelectedTradeType() != null && getSizeField().getInteger() > 0 && symbol != null && symbol.trim().length() > 0) {
				// create cycle message
				final OEMessage orderMessage;
				
				orderMessage = DataOEMessageFactory.createOEMessage((short) 23, currentAccount);
				orderMessage.addField(new OEFieldString(24, currentAccount.getAccountName()));
				orderMessage.addField(new OEFieldLong(60, currentAccount.getAccountNumber()));
				orderMessage.addField(createFieldString(19, symbolData.getRentazoSymbol(), getSymbolTextField().getText(), getSymbolTextField()));
				final TradeType orderSide = getSelectedTradeType();
				orderMessage.addField(new OEFieldTradeType(orderSide.getValue().intValue()));
				orderMessage.addField(createField(22, getSizeField().getText(), getSizeField()));
				
				CycleEventManager.cycle(new CycleEventManager.CycleEventMap(mainFrame, symbolData.getSubscribedSymbolString())
				                                   .put(CycleEventManager.PARAMS.WINDOWNUM, linked)
				                                   .put(CycleEventManager.PARAMS.DR_OEMESSAGE, orderMessage));
			}
		}
		catch (final Exception notifyFieldError) {
			// ignored
		}
		
	}
	
	private void cycleAccountMessage() {
		// get window number
		final int linked = getLinked();
		if (0 == linked) { return; }
		// get symbol data
		final SymbolData symbolData = getSymbolData();
		if (null == symbolData) { return; }
		// get account information
		final OEMessageAccount currentAccount = getAccountInfo();
		if (null == currentAccount) { return; }
		
		CycleEventManager.cycle(new CycleEventManager.CycleEventMap(mainFrame, symbolData.getSubscribedSymbolString())
		                                   .put(CycleEventManager.PARAMS.WINDOWNUM, linked)
		                                   .put(CycleEventManager.PARAMS.ACCOUNT_MESSAGE, currentAccount));
	}
	
	private void cycleIOISide() {
		// This is cycled only when CompanyBrand.isSAC() is true.
		if (!CompanyBrand.isSAC()) {
			return; // cycle this only if SAC
		}
		final int linked = getLinked();
		if (0 == linked) { return; }
		// get symbol data
		final SymbolData symbolData = getSymbolData();
		if (null == symbolData) { return; }
		
		final TradeType ttype = getSelectedTradeType();
		if (ttype != null) {
			CycleEventManager.cycle(new CycleEventManager.CycleEventMap(mainFrame, symbolData.getSubscribedSymbolString())
			                                   .put(CycleEventManager.PARAMS.WINDOWNUM, linked)
			                                   .put(CycleEventManager.PARAMS.IOI_SIDE_CYCLE, ttype.getValue()));
		}
	}

	public Style getStyle() { return style; }
	
	/**
	 * Returns 0 when nothing is selected in the combo.
	 */
	public int getTradeTypeFromSidePositionCombo() {
		int tradeType = 0;
		final QuickTradeComboItem tradeItem = (QuickTradeComboItem) sidePositionCombo.getSelectedItem();
		if (tradeItem != null) {
			tradeType = tradeItem.getTradeType();
		}
		return tradeType;
	}
	
	/**
	 * Returns 1 for buy, 2 for sell and 0 for any other button class. A TradeTypeButton counts as
	 * sell only when its label equals SELL_LABEL, ignoring case.
	 */
	public int getTradeTypeFromButton(final JButton tradeButton) {
		int tradeType = 0;
		if (tradeButton instanceof TradeTypeButton) {
			tradeType = 1;
			if (((TradeTypeButton) tradeButton).getText().equalsIgnoreCase(OptionsStrings.SELL_LABEL)) {
				tradeType = 2;
			}
		}
		else if (tradeButton instanceof QuickTradeButton) {
			tradeType = 1;
			if (((QuickTradeButton) tradeButton).isSell()) {
				tradeType = 2;
			}
		}
		return tradeType;
	}
	
	public int getTradeTypeFromToggleButton() {
		int tradeType = 0;
		final TradeTypeToggleButton button = getSelectedTradeTypeToggleButton();
		if (button != null) {
			tradeType = button.getTradeType();
		}
		return tradeType;
	}
	
	
	
	private class ExpirationDateComboBox extends OptionTypeColorComboBox {
		public ExpirationDateComboBox(final ComboBoxModel model) { super(model); }
		
		/**
		 * Expiration entries are coloured only when roots are displayed, since that is when each
		 * entry carries a root option type.
		 */
		@Override
		protected boolean isColoringEnabled() { return displayAsRoots && super.isColoringEnabled(); }
		
		@Override
		public int getOptionType(final Object value) {
			int optionType = -1;
			if (value instanceof ExpireMonthComboBoxItem) {
				final ExpireMonthComboBoxItem item = (ExpireMonthComboBoxItem) value;
				final OptionRootData data = item.getOptionRoot();
				if (data != null) {
					optionType = data.getRootOptionType();
				}
			}
			return optionType;
		}
	}
	
	
	
	private class StrikeComboBox extends OptionTypeColorComboBox {
		public StrikeComboBox(final ComboBoxModel model) { super(model); }
		
		@Override
		public int getOptionType(final Object value) {
			int optionType = -1;
			if (value instanceof StrikePriceComboBoxItem) {
				final StrikePriceComboBoxItem item = (StrikePriceComboBoxItem) value;
				final OptionData data = item.getOptionData();
				if (data != null) {
					optionType = data.getOptionType();
				}
			}
			return optionType;
		}
	}
	
	
	private abstract class OptionTypeColorComboBox extends NJComboBox {
		public OptionTypeColorComboBox(final ComboBoxModel model) {
			super(model);
			setOpaque(true);
			setRenderer(new OptionTypeColorRenderer());
		}
		
		/**
		 * A return of -1 means the value has no option type and gets no option colour.
		 */
		public abstract int getOptionType(final Object value);
		
		protected boolean isColoringEnabled() {
			final OptionTypeFieldColorPrefs optionTypeFieldColorPrefs = OptionTypeFieldColorPrefs.getDefaultPrefs();
			return optionTypeFieldColorPrefs.isColorOptionTicketFields();
		}
		
		private class OptionTypeColorRenderer extends DefaultListCellRenderer {
			
			private Color origBgColor = null;
			private Color origFgColor = null;
			private Border origBorder = null;
			private Border emptyBorder = new EmptyBorder(1, 1, 1, 1);
			private Border selectedBorder = new MatteBorder(1, 1, 1, 1, LAFSettings.getTextFgColor());
			
			private Color bgColor = null;
			private boolean coloringEnabled = false;
			
			public OptionTypeColorRenderer() {
				super();
				setBorder(emptyBorder);
			}
			
			@Override
			public Component getListCellRendererComponent(final JList list, final Object value, final int index, final boolean isSelected, final boolean cellHasFocus) {
				super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				
				// With colouring off, the cell keeps the superclass look and paintComponent draws
				// no fill of its own.
				if (!isColoringEnabled()) {
					coloringEnabled = false;
					return this;
				}
				
				// The renderer's own border is captured once, on the first coloured cell. Both
				// borders wrap it in a 1-pixel outer edge, so selected and unselected cells keep
				// the same size.
				if (origBorder == null) {
					origBorder = getBorder();
					if (origBorder == null) {
						// fall back to a default padding
						origBorder = new EmptyBorder(2, 5, 2, 5);
					}
					emptyBorder = BorderFactory.createCompoundBorder(new EmptyBorder(1, 1, 1, 1), origBorder);
					selectedBorder =
					    BorderFactory.createCompoundBorder(new MatteBorder(1, 1, 1, 1, LAFSettings.getTextFgColor()), origBorder);
				}
				
				Border border = null;
				// Index -1 is the combo's closed display area, which shows the plain border and
				// never the selection outline.
				if (index < 0) {
					border = origBorder;
				}
				
				LAFOptionTypeColors.LAFOptionTypeColor color = null;
				boolean optionTypeColorEnabled = false;
				
				final int optionType = getOptionType(value);
				// Colouring is enabled only when the value has an option type whose colour
				// preference is switched on.
				if (optionType != -1) {
					
					final LAFOptionTypeColors colors = LAFSettings.getOptionTypeColors();
					color = colors.getColorPref(optionType);
					if (color != null && color.isEnableColor()) {
						optionTypeColorEnabled = true;
					}
				}
				
				coloringEnabled = optionTypeColorEnabled;
				
				if (coloringEnabled) {
					// The base text colours are read once from LAFSettings and reused for every
					// later cell.
					if (origBgColor == null) {
						origBgColor = LAFSettings.getTextBgColor();
						origFgColor = LAFSettings.getTextFgColor();
					}
					Color fgColor = origFgColor;
					bgColor = origBgColor;
					
					if (index >= 0 && isSelected) {
						bgColor = LAFSettings.getSelectedTextBgColor();
						fgColor = LAFSettings.getSelectedTextFgColor();
					}
					
					// Option colours override the selection colours. A selected coloured entry is
					// marked by the outlined border instead.
					if (optionType != -1) {
						fgColor = color.getFgColor();
						bgColor = color.getBgColor();
						if (index >= 0 && isSelected) {
							border = selectedBorder;
						}
					}
					setForeground(fgColor);
					setBackground(bgColor);
				}
				
				setOpaque(true);
				setFont(list.getFont());
				if (border == null) {
					border = emptyBorder;
				}
				setBorder(border);
				
				return this;
			}
			
			@Override
			public void paintComponent(final Graphics g) {
				if (coloringEnabled) {
					// Under Nimbus the fill uses alpha 220 of 255, so it is slightly translucent.
					// The rounded rectangle starts at x=2 and is 10 wider than the cell, so the
					// clip cuts off its right end and only the left corners show. For example,
					// with w=100 the shape runs from 2 to 112 and is clipped at 100.
					if (LAFSettings.isNimbusLookAndFeel()) {
						final Color rcColor = new Color(bgColor.getRed(), bgColor.getGreen(), bgColor.getBlue(), 220);
						final Graphics2D g2d = (Graphics2D) g.create();
						
						final int w = getWidth();
						final int h = getHeight();
						
						// creates translucent background rectangle
						g2d.setColor(rcColor);
						final Shape clip = new Rectangle2D.Float(0, 0, w, h);
						g2d.clip(clip);
						// Cells 10 pixels or smaller in either direction are filled whole, because
						// the rounded inset would leave little visible colour.
						if (w > 10 && h > 10) {
							g2d.fillRoundRect(2, 1, w + 10, h - 2, 4, 3);
						}
						else {
							g2d.fillRect(0, 0, w, h);
						}
						g2d.dispose();
					}
					else {
						final Graphics2D g2d = (Graphics2D) g.create();
						g2d.setColor(bgColor);
						g2d.fillRect(0, 0, getWidth(), getHeight());
						g2d.dispose();
					}
				}
				// The fill is painted before the superclass so the label text is drawn on top of
				// it.
				super.paintComponent(g);
			}
		}
	}
	
	
	private StrikePriceComboBoxItem.StrikeDisplayStyle getStrikeComboDisplayStyle() {
		StrikePriceComboBoxItem.StrikeDisplayStyle displayStyle = StrikePriceComboBoxItem.StrikeDisplayStyle.PRICE_SYMBOL; // default
		final boolean isStrikeStyle2 = isLayoutFieldUsed("field.option.strike.style2");
		if (isStrikeStyle2) {
			if (displayAsRoots) {
				// Without an expiration field, the strike entries must carry the root and date
				// themselves, whether or not roots are displayed.
				if (!isLayoutFieldUsed("field.option.expiration")) {
					displayStyle = StrikePriceComboBoxItem.StrikeDisplayStyle.PRICE_CALLPUT_ROOT_DATE;
				}
				else {
					displayStyle = StrikePriceComboBoxItem.StrikeDisplayStyle.PRICE_CALLPUT_ONLY;
				}
			}
			else {
				if (!isLayoutFieldUsed("field.option.expiration")) {
					displayStyle = StrikePriceComboBoxItem.StrikeDisplayStyle.PRICE_CALLPUT_ROOT_DATE;
				}
				else {
					displayStyle = StrikePriceComboBoxItem.StrikeDisplayStyle.PRICE_CALLPUT_ROOT_NO_DATE;
				}
			}
		}
		return displayStyle;
	}
	
	
	protected class OptionTypeIndicator extends NColoredButton {
		public OptionTypeIndicator() {
			super(" ");
			setName("field.optionTypeIndicator");
			setFocusable(false);
		}
		
		@Override
		public Dimension getPreferredSize() {
			final Dimension pref = super.getPreferredSize();
			// The indicator is kept at least square, so its one-character text does not shrink it
			// to a sliver.
			if (pref.width < pref.height) {
				pref.width = pref.height;
			}
			return pref;
		}
		
		public void setOptionData(final OptionData data) {
			Color fgColor = LAFSettings.getLabelFgColor();
			Color bgColor = LAFSettings.getPanelBgColor();
			// The indicator is reset to a blank neutral state first, so every early return below
			// leaves no stale type from the previous option.
			setIcon(null);
			setText(" ");
			setBackground(bgColor);
			setForeground(fgColor);
			
			if (data == null) {
				return;
			}
			
			// Options on a future underlier show no type indicator.
			if (ocDataModel != null && ocDataModel.isFutureUnderlier()) {
				return;
			}
			
			final int optionType = data.getOptionType();
			final LAFOptionTypeColors colors = LAFSettings.getOptionTypeColors();
			final LAFOptionTypeColors.LAFOptionTypeColor color = colors.getColorPref(optionType);
			if (color == null) {
				return;
			}
			
			final String text = color.getIconText();
			final String tooltip = color.getDisplayName();
			// The icon text and tooltip come from the preference even when its colour is off. Only
			// the colours fall back to the panel defaults.
			if (color.isEnableColor()) {
				fgColor = color.getFgColor();
				bgColor = color.getBgColor();
			}
			setText(text);
			setToolTipText(tooltip);
			setBackground(bgColor);
			setForeground(fgColor);
		}
	}
	
}
