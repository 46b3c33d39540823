package com.rentazo.fa.view.oe.options;
import com.jgoodies.forms.layout.CellConstraints;
import com.rentazo.event.EREventListener;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UniversalNumberFormat;
import com.rentazo.fa.data.oc.OCPortfolio;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OptionsStrings;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.listeners.OEMessageReceivedListener;
import com.rentazo.fa.data.oe.listeners.OEServiceChangedListener;
import com.rentazo.fa.data.oe.ntarget.NTarget;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.HasExampleImportTemplate;
import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.OESymbolTextField;
import com.rentazo.fa.view.SymbolTextFieldChangedListener;
import com.rentazo.fa.view.action.HeldCheckBox;
import com.rentazo.fa.view.action.OKButtonNotifier;
import com.rentazo.fa.view.common.ui.NColoredButton;
import com.rentazo.fa.view.common.ui.NColoredToggleButton;
import com.rentazo.fa.view.common.ui.NJComboBox;
import com.rentazo.fa.view.laf.LAFFocusLabel;
import com.rentazo.fa.view.oc.OCDataStateModel;
import com.rentazo.fa.view.oe.CommodityRiskField;
import com.rentazo.fa.view.oe.ComplianceOverrideCheckBox;
import com.rentazo.fa.view.oe.CreateTargetTicket;
import com.rentazo.fa.view.oe.NeoDestinationComboBox;
import com.rentazo.fa.view.oe.OETermComboBox;
import com.rentazo.fa.view.oe.OEView;
import com.rentazo.fa.view.oe.OrderMktValueFields;
import com.rentazo.fa.view.oe.OrderTypeComboBox;
import com.rentazo.fa.view.oe.SpecialHandlingInstructions;
import com.rentazo.fa.view.oe.SubAccountComboBox;
import com.rentazo.fa.view.oe.algo.AlgoStrategyComboBox;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicket;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicketLayoutField;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicketSweepOverWaveLayerUI;
import com.rentazo.fa.view.oe.futures.SizeButtonGrid;
import com.rentazo.fa.view.oe.futures.SpinnerSkin;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.Util;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OptionsTicket extends OEView implements 
	SymbolTextFieldChangedListener, OKButtonNotifier,
	HasExampleImportTemplate {

	public enum WindowStyle {
		STANDALONE, COMPONENT
	}

	/**
	 * Ticket layout variants; each carries the style string that is reported as the order source
	 * ticket style, e.g. CALL_PUT_RADIO_BUTTONS gives "Style B".
	 */
	public enum Style {
		BUY_SELL_PLAIN_BUTTONS("Style A"),
		CALL_PUT_RADIO_BUTTONS("Style B"),
		BUY_SELL_PLAIN_BUTTONS_REVERSED("Style C"),
		CUSTOM("Custom");
		
		private final String orderSourceTicketStyle;
		
		private Style(String orderSourceTicketStyle) {
			this.orderSourceTicketStyle = orderSourceTicketStyle;
		}
		
		public String getOrderSourceTicketStyle() {
			return orderSourceTicketStyle;
		}
	}
	
	protected static ResourceHandler brandBundle = ResourceManager.getResourceHandler(
			"com.rentazo.fa.resources.Brand", IdeaLinkResourceLocationIdentifier
					.getResourceLocationIdentifier());
	private static final Logger log = LoggerFactory
			.getLogger(OptionsTicket.class);
	/**
	 * A named logger separate from the class logger, so ticket creation output can be routed or
	 * leveled on its own.
	 */
	private static final Logger oeLog = LoggerFactory.getLogger("oe.ticket.create");
	private static final String MKT_VALUE_LABEL = "Value";
	private static final String MKT_ADV_LABEL = "%ADV";
	private static final String MKT_VOLUME_LABEL = "Volume";
	private static final String MKT_CHANGE_LABEL = "Chg%";
	private static final String MKT_SHARES1M_LABEL = "Size/$1M";
	public static final String STOCK_VIEW = "Stock Ticket";
	public static final String OPTION_VIEW = "Option Ticket";
	/**
	 * This reads brandBundle during class initialization, so brandBundle must stay declared above
	 * it; static fields initialize in textual order, and moving line 99 below this would leave
	 * brandBundle null here.
	 */
	private static final String RESTRICTED_ADDITIONAL_INFO = brandBundle
	.getString("RestrictedAdditionalInfo");
	private static final String UNKNOWN = "???";
	private static final String COPY_OPTION_STRING = "Copy Option Symbol";
	private static final String STRIKE_DISPLAY_LABEL = "Strike (style 2)";
	
	private static final String CALL_PUT_RADIO_PANEL = "Call / Put Radio Buttons";
	private static final String CALL_PUT_TOGGLE_BUTTON = "Call / Put Toggle Buttons";
	
	private static final String BUY_LIMIT_PRICE_LABEL = "Buy Limit Price";
	private static final String SELL_LIMIT_PRICE_LABEL = "Sell Limit Price";
	private static final String BUY_SELL_BUTTON_LABEL = "Buy / Sell Button";
	private static final String BUY_SELL_RADIO_LABEL = "Buy / Sell Radio Buttons";
	
	private static final String POSITION_FIELD_NAME = "Position Open/Close";
	private static final String EQUITY_POSITION_FIELD = "Equity Position";
	private static final String FILL_FIELD_LABEL = "Fill Part/AON";
	private static final String SIZE_KEYPAD_LABEL = OptionsStrings.SIZE_LABEL + " Keypad";
	private static final String SYMBOL_DESC_LABEL = "Symbol Description";
	private static final String SYMBOL_DESC_TEXT = "(symbol description)";
	private static final String ORDER_SUMMARY_LABEL = "Order Summary";
	
	private static final String COPY_OPTION_ACTION = "copyOptionSymbolAction";

	private static final String LAST_LABEL = OrderEntryStrings.LAST_STRING;
	private static final String BID_LABEL = OrderEntryStrings.BID_STRING;
	private static final String ASK_LABEL = OrderEntryStrings.ASK_STRING;
	private static final String MID_LABEL = "Mid";

	private static final String MEMO_LABEL = "Memo";
	private static final String CUSTOM_TEXT_1 = "Custom Text 1";
	private static final String CUSTOM_TEXT_2 = "Custom Text 2";
	private static final String CUSTOM_TEXT_3 = "Custom Text 3";
	private static final String SUB_ACCOUNT = OrderEntryStrings.LABEL_SUB_ACCOUNT;
	private static final String SPACE = " ";
	
	private static final boolean DEFAULT_SHOW_CONFIRM = true;
	private static final int INT_ADJUST_VALUE = 100;
	private static final double DOUBLE_ADJUST_VALUE = 0.25;
	
	/**
	 * Ctrl+C accelerator used for the copy option symbol action.
	 */
	private static KeyStroke COPY_OPTION_ACCELERATOR = KeyStroke.getKeyStroke(KeyEvent.VK_C, Event.CTRL_MASK);
	private CellConstraints cell = new CellConstraints();

	private OptionTicketToolBar optionsToolBar;

	private final JLabel symbolLabel = new MinJLabel(OptionsStrings.SYMBOL_LABEL);
	private final JLabel monthLabel = new MinJLabel(OptionsStrings.MONTH_LABEL);
	/**
	 * The two trailing spaces widen the strike label beyond its text.
	 */
	private final JLabel strikeLabel = new MinJLabel(OptionsStrings.STRIKE_LABEL + "  ");
	private final JLabel callPutLabel = new MinJLabel(OptionsStrings.CALL_PUT_LABEL);
	private final JLabel equityPosLabel = new MinJLabel(OptionsStrings.EQUITY_POS_LABEL);
	private final JLabel positionLabel = new MinJLabel(OptionsStrings.POSITION_LABEL);
	private final JLabel destLabel = new MinJLabel(OptionsStrings.DEST_LABEL);
	private final JLabel exDestLabel = new MinJLabel(OptionsStrings.EXDEST_LABEL);
	private final JLabel expireLabel = new MinJLabel(OptionsStrings.EXPIRE_LABEL);
	private final JLabel sizeLabel = new MinJLabel(OptionsStrings.SIZE_LABEL);
	private final JLabel orderTypeLabel = new MinJLabel(OptionsStrings.ORDER_TYPE_LABEL);
	private final JLabel limitPriceLabel = new MinJLabel(OptionsStrings.LIMIT_PRICE_LABEL);
	private final JLabel limitPriceLabelBuy = new MinJLabel(OptionsStrings.BUY_LIMIT_LABEL);
	private final JLabel limitPriceLabelSell = new MinJLabel(OptionsStrings.SELL_LIMIT_LABEL);
	private final JLabel stopLimitLabel = new MinJLabel(OptionsStrings.STOP_LIMIT_LABEL);
	private final JLabel fillLabel = new MinJLabel(OptionsStrings.FILL_LABEL);
	
	private final JLabel comdtyRiskLabel = new MinJLabel("Commodity Risk");
	/**
	 * The leading space offsets the text inside the label.
	 */
	private final JLabel lastPriceLabel = new LAFFocusLabel(SPACE + LAST_LABEL);
	private final JLabel bidPriceLabel = new LAFFocusLabel(SPACE + BID_LABEL);
	private final JLabel askPriceLabel = new LAFFocusLabel(SPACE + ASK_LABEL);
	private final JLabel midPriceLabel = new LAFFocusLabel(SPACE + MID_LABEL);
	
	/**
	 * They start as a single space, matching what setPrice shows for an empty string.
	 */
	private final PriceButton lastPriceButton = new PriceButton(SPACE);
	private final PriceButton bidPriceButton = new PriceButton(SPACE);
	private final PriceButton askPriceButton = new PriceButton(SPACE);
	private final PriceButton midPriceButton = new PriceButton(SPACE);
	
	private final JPanel strikeLabelPanel = new JPanel();
	private final JPanel strikeFieldPanel = new JPanel();
	private final JPanel callPutRadioPanel = new JPanel();
	private final JPanel buySellLabelPanel = new JPanel();
	private final JPanel buySellRadioPanel = new JPanel();
	
	private final OESymbolTextField symbolField = new OESymbolTextField();
	private final OESymbolTextField optionSymbolField = new OESymbolTextField();
	private final SymbolDescField symbolDescLabel = new SymbolDescField();
	
	private final CallPutToggleButton callPutButton = new CallPutToggleButton();
	/**
	 * Call is selected at start, matching isCall's role as the option type flag.
	 */
	private final JRadioButton callRadio = new JRadioButton(
			OptionsStrings.CALL_LABEL, true);
	private final JRadioButton putRadio = new JRadioButton(
			OptionsStrings.PUT_LABEL);
	
	/**
	 * Buy is selected at start among the radio buttons.
	 */
	private final JRadioButton buyRadio = new JRadioButton(
			OptionsStrings.BUY_LABEL2, true);
	private final JRadioButton sellRadio = new JRadioButton(
			OptionsStrings.SELL_LABEL2);
	
	private final List<JButton> tradeTypeButtons = new ArrayList<JButton>();
	private final TradeTypeButton buyButton = new TradeTypeButton(
			OptionsStrings.BUY_LABEL);
	private final TradeTypeButton sellButton = new TradeTypeButton(
			OptionsStrings.SELL_LABEL);
	/**
	 * Shares the sell caption with sellButton until its text is changed.
	 */
	private final TradeTypeButton buySellButton = new TradeTypeButton(
			OptionsStrings.SELL_LABEL); // default = sell
	
	// trade type / side: 1 = buy, 2 = sell
	private final List<TradeTypeToggleButton> tradeTypeToggleButtons = new ArrayList<TradeTypeToggleButton>();
	protected ButtonGroup tradeTypeToggleButtonGroup = new ButtonGroup();
	/**
	 * Each toggle carries its side code and is tied to the matching trade button, so buyToggle and
	 * sellToggle must stay paired with buyButton and sellButton.
	 */
	protected TradeTypeToggleButton buyToggle = new TradeTypeToggleButton(
			OrderEntryStrings.BUY_BUTTON_STRING, 1, buyButton);
	protected TradeTypeToggleButton sellToggle = new TradeTypeToggleButton(
			OrderEntryStrings.SELL_BUTTON_STRING, 2, sellButton);
	private boolean openPosEnabled = true;
	private boolean closePosEnabled = true;

	/**
	 * The third argument is 0 for the open variants and 1 for the close variants; side codes
	 * follow the 1 = buy, 2 = sell rule above.
	 */
	protected final QuickTradeButton buyOpenButton = new QuickTradeButton(
			1, buyButton, 0);
	protected final QuickTradeButton buyCloseButton = new QuickTradeButton(
			1, buyButton, 1);
	protected final QuickTradeButton sellOpenButton = new QuickTradeButton(
			2, sellButton, 0);
	protected final QuickTradeButton sellCloseButton = new QuickTradeButton(
			2, sellButton, 1);

	/**
	 * Bid variants pass bidPriceButton with true and ask variants pass askPriceButton with false;
	 * the plain bid/ask buttons pass null where the open/close ones pass 0 or 1.
	 */
	protected final QuickTradeButton buyBidButton = new QuickTradeButton(
			1, buyButton, null, 1, bidPriceButton, true);
	protected final QuickTradeButton buyAskButton = new QuickTradeButton(
			1, buyButton, null, 1, askPriceButton, false);
	protected final QuickTradeButton sellBidButton = new QuickTradeButton(
			2, sellButton, null, 1, bidPriceButton, true);
	protected final QuickTradeButton sellAskButton = new QuickTradeButton(
			2, sellButton, null, 1, askPriceButton, false);

	protected final QuickTradeButton buyBidOpenButton = new QuickTradeButton(
			1, buyButton, 0, 1, bidPriceButton, true);
	protected final QuickTradeButton buyAskOpenButton = new QuickTradeButton(
			1, buyButton, 0, 1, askPriceButton, false);
	protected final QuickTradeButton sellBidOpenButton = new QuickTradeButton(
			2, sellButton, 0, 1, bidPriceButton, true);
	protected final QuickTradeButton sellAskOpenButton = new QuickTradeButton(
			2, sellButton, 0, 1, askPriceButton, false);
	protected final QuickTradeButton buyBidCloseButton = new QuickTradeButton(
			1, buyButton, 1, 1, bidPriceButton, true);
	protected final QuickTradeButton buyAskCloseButton = new QuickTradeButton(
			1, buyButton, 1, 1, askPriceButton, false);
	protected final QuickTradeButton sellBidCloseButton = new QuickTradeButton(
			2, sellButton, 1, 1, bidPriceButton, true);
	protected final QuickTradeButton sellAskCloseButton = new QuickTradeButton(
			2, sellButton, 1, 1, askPriceButton, false);
	
	/**
	 * Market buttons pass 0 as the fourth argument where every price-linked button passes 1, and
	 * they take no price button.
	 */
	protected final QuickTradeButton buyMktButton = new QuickTradeButton(
			1, buyButton, null, 0);
	protected final QuickTradeButton sellMktButton = new QuickTradeButton(
			2, sellButton, null, 0);

	private final List<QuickTradeButton> quickTradeButtonList = new ArrayList<QuickTradeButton>();
	final QuickTradeComboBox sidePositionCombo;

	final JButton clearButton;
	
	final JButton sendButton;

	private final DefaultComboBoxModel expMonthModel;
	private final JComboBox expMonthCombo;

	private final DefaultComboBoxModel strikePriceModel;
	private final NJComboBox strikePriceCombo;
	
	private final OptionTypeIndicator optionTypeIndicator;
	
	private final JComboBox equityPosCombo;
	private final JComboBox positionCombo;
	
	private final NeoDestinationComboBox destinationCombo;
	private final AlgoStrategyComboBox exDestCombo;

	private final OETermComboBox expireCombo;
	
	private final OrderTypeComboBox orderTypeCombo;
	
	private final JComboBox fillCombo;
	private SizeButtonGrid sizeButtonGrid;
	
	protected final SpinnerSkin.StyledSizeSpinner sizeField;
	protected final SpinnerSkin.StyledPriceSpinner limitPriceField;
	protected final SpinnerSkin.StyledPriceSpinner limitPriceFieldBuy;
	protected final SpinnerSkin.StyledPriceSpinner limitPriceFieldSell;
	protected final SpinnerSkin.StyledPriceSpinner stopPriceField;
	protected final JCheckBox displaySizeCheckBox;
	protected final SpinnerSkin.StyledSizeSpinner displaySizeField;
	protected   SpecialHandlingInstructions specialHandlingInstructions;
	protected final ComplianceOverrideCheckBox complianceOverrideCheckBox;
	protected final CommodityRiskField comdtyRiskCombo;
	
	protected JPanel targetDetailsHolderPanel;
	
	private JPanel confirmPanel;
	private JPanel confirmInnerPanel;
	private JLabel confirmLabel;
	private final JPanel mainStylePanel;
	
	private  JPanel ticketButtonBar;
	private OECustomTicketSweepOverWaveLayerUI sweepOverLayerUI;
	
	private Font fConfirmFont;
	
	private UniversalNumberFormat universalFormat;

	private HeldCheckBox jcbHeld;

	private final OrderMktValueFields orderMktValueFields;
	private final CreateTargetTicket createTargetField;
	private final JLabel memoLabel;
	private final JLabel customText1Label;
	private final JLabel customText2Label;
	private final JLabel customText3Label;
	private final JLabel subAccountLabel;
	protected final JTextField memoTextField;
	protected final JTextField customText1;
	protected final JTextField customText2;
	protected final JTextField customText3;
	protected final SubAccountComboBox subAccountCombo;


	private SymbolData subscribedOptionSymbolData;
	private SymbolData tmpOptionSymbolData;
	private SymbologyInfo optionSymbologyInfo;
	private String symbolSetWhenNotVisible;
	private String initialAccount;
	private OCPortfolio ocPortfolio;
	private NTarget currentSelectedTarget;

	private int expirationLevels;
	private int strikeLevels;
	private boolean displayAsRoots;
	private boolean initializing;
	private boolean loadingSymbolFromLayout;
	private boolean loadingSymbolFromCycleIn;
	private boolean orderTypeComboIsChanging;
	private boolean isConfirmShowing;

	private boolean isCall;
	private boolean canCycle;
	private boolean canExecuteActionListeners;
	private Style style;

	private boolean isCustomTicket;

	private OECustomTicket customTicket;

	private boolean wizardCustomTicket;

	private boolean isOptionsComboView;

	private boolean isNewOptionChain;

	private final WindowStyle windowStyle;

	private boolean cycledByClickTrading;

	private AtomicBoolean changeOptionSymbolCalled;

	private boolean hideClrBroker;

	private final boolean noMarketData;

	private ComboBoxListener destinationListener, exDestListener;
	private ComboBoxListener orderTypeListener;
	private OEMessageReceivedListener<OEMessageReceivedEvent> messageListener;
	private OEServiceChangedListener serviceChangedListener;
	private final OptionSymbolListener optionSymbolListener;

	private EREventListener customTicketSettingsListener;
	private EREventListener optionDisplaySettingsListener;
	private SubAccountListener subAccountListener;
	private  KeyListener enterSendsOrderKeyListener;

	private OCDataStateModel ocDataModel;
	private OptionDataStateListener ocDataStateListener;
	private boolean inOCDataModelEvent;
	private OEMessage resendOrderMessage;
	private boolean wasResend;
	private boolean inOrderTicketUpdateDestAction;
	private Object saveExpire;
	private long lastDoOrderTimestamp;
	boolean listenToDestinationChanges;
	private boolean layoutComponentMapInitialized;
	private Map<String, OECustomTicketLayoutField> layoutComponentMap;
	
	
	/**
	 * The cast pins null to the MainFrame parameter when choosing the constructor; the ticket
	 * starts standalone with no parent frame.
	 */
	public OptionsTicket() {
		this((MainFrame) null, WindowStyle.STANDALONE);
	}

	/**
	 * Defaults to STANDALONE; a COMPONENT window style must go through the two-argument
	 * constructor.
	 */
	public OptionsTicket(final MainFrame parentFrame) {
		this(parentFrame, WindowStyle.STANDALONE);
	}

	/**
	 * One instance can serve all three combos; it dispatches on the event source, and a source
	 * matching none of them is ignored.
	 */
	private class ComboBoxListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			Object obj = e.getSource();
			if (destinationCombo.equals(obj)) {
				destinationComboStateChanged();
			} else if (orderTypeCombo.equals(obj)) {
				// The confirm label is refreshed only after the order type state has changed, so
				// it reflects the new type.
				orderTypeComboStateChanged();
				updateConfirmLabel();
			} else if (exDestCombo.equals(obj)) {
				updateBrokerStrategySettingsPanel();
			}
		}
	}

	/**
	 * Label whose minimum width is fixed at 40 px whatever its text, so layouts may shrink it to
	 * that; the minimum height comes from super.
	 */
	private static class MinJLabel extends LAFFocusLabel {
		public MinJLabel(String label) {
			super(label);
		}

		/**
		 * super.getMinimumSize() returns a Dimension that is changed in place before it is
		 * returned.
		 */
		public Dimension getMinimumSize() {
			Dimension dim = super.getMinimumSize();
			dim.width = 40;
			return dim;
		}
	}

	/**
	 * Button that shows a price. It keeps the numeric value and its formatted string apart from
	 * the label text.
	 */
	protected class PriceButton extends NColoredButton {
		String priceString = null;
		double price = 0;

		public PriceButton(String label) {
			super(label);
			setPaintDisabledGray(true);
			setUseMargins(false);

		}

		/**
		 * The raw string is kept as given, including null or empty, for getPriceString(), while
		 * the displayed text falls back to a single space so the button never shows empty text.
		 */
		public void setPrice(double price, String s) {
			this.price = price;
			priceString = s;
			if (Util.isEmpty(s)) {
				s = SPACE;
			}
			super.setText(s);
		}

		/**
		 * Returns 0 until setPrice has been called.
		 */
		public double getPrice() {
			return price;
		}

		public String getPriceString() {
			return priceString;
		}

		/**
		 * The width is at least that of "99,999.99" plus 6 px, so a button does not resize as
		 * prices change; if that string measures 60 px, the preferred width becomes at least 66.
		 * Height comes from super unchanged.
		 */
		public Dimension getPreferredSize() {
			Dimension pref = super.getPreferredSize();
			final FontMetrics fm = getFontMetrics(getFont());
			int w = fm.stringWidth("99,999.99");
			if (pref.width < w + 6) {
				pref.width = w + 6;
			}
			return pref;
		}

		/**
		 * Minimum equals preferred, so layouts never squeeze a price below the width reserved
		 * above.
		 */
		public Dimension getMinimumSize() {
			return getPreferredSize();
		}
	}

	/**
	 * Any sub-account selection event refreshes the fields that depend on it, whatever the event's
	 * source.
	 */
	private class SubAccountListener implements ActionListener {
		public void actionPerformed(final ActionEvent e) {
			updateSubAccountDependentFields();
		}
	}

	// Shows "Put" when selected, "Call" otherwise
	private static class CallPutToggleButton extends NColoredToggleButton {
		public CallPutToggleButton() {
			setBorderInsets(new Insets(3, 4, 5, 4));
			setUseMargins(false);
		}

		/**
		 * The text follows the selection only when this method is called; a change made directly
		 * on the button model does not pass through here.
		 */
		public void setSelected(final boolean b) {
			super.setSelected(b);
			// This reads isSelected() after the super call, so the text matches the state the
			// button actually took, not just the argument.
			if (isSelected()) {
				setText(OptionsStrings.PUT_LABEL);
			} else {
				setText(OptionsStrings.CALL_LABEL);
			}
		}
	}

}
