/*
 * Builds a one-line order confirmation strip in Swing: the left side shows the order (side, size,
 * symbol, price) above a broker/strategy line, and the right side shows market figures (value,
 * %ADV, volume, shares per $1M, change%). The owning ConfirmOrderPanel pushes order fields in
 * through the setters and then calls updateSummary. doUpdateNow checks the order in a fixed order,
 * shows either the first error or the filled fields, and tells the parent whether sending is
 * allowed. Market data comes from two portfolio subscriptions, the traded symbol and its FX pair
 * against USD, whose listeners only raise a dirty flag. A repeating Swing timer redraws when that
 * flag is set, so bursts of quotes merge into one refresh; dispose stops the timer and drops both
 * subscriptions.
 */
package com.rentazo.fa.view.action;

import com.google.common.base.Strings;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.event.InvokeLater;
import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.FieldIDList;
import com.rentazo.fa.data.LongAD;
import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.NSymbolTradeBidAskChangedEvent;
import com.rentazo.fa.data.NetChangePercentAD;
import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.PortfolioData;
import com.rentazo.fa.data.PriceAD;
import com.rentazo.fa.data.StrictRoundDecimalFormat;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.SymbolDataUtil;
import com.rentazo.fa.data.UniversalNumberFormat;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.attribute.DoubleAttribute;
import com.rentazo.fa.data.attribute.IntegerAttribute;
import com.rentazo.fa.data.oe.CurrencySubscriptionException;
import com.rentazo.fa.data.oe.CustomDestination;
import com.rentazo.fa.data.oe.CustomDestinationUtils;
import com.rentazo.fa.data.oe.Forex;
import com.rentazo.fa.data.oe.OEColorDefaults;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEFieldOrderType;
import com.rentazo.fa.data.oe.OEFieldPrice;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OEServerConnectionImpl;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.TradeType;
import com.rentazo.fa.data.oe.algo.AlgoStrategyUtil;
import com.rentazo.fa.data.oe.currencies.Currencies;
import com.rentazo.fa.data.oe.currencies.Currency;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.plugin.action.NeoAction;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.resources.lang.DefaultActionsLangBundle;
import com.rentazo.fa.resources.oe.CurrencyBundle;
import com.rentazo.fa.resources.oe.OrderTypeConstants;
import com.rentazo.fa.view.PriceIncrementEditor;
import com.rentazo.fa.view.SizeIncrementEditor;
import com.rentazo.fa.view.laf.LookAndFeelUtil;
import com.rentazo.util.OEUtil;
import com.rentazo.util.Util;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Timer;

/**
 * The ActionListener role is the refresh timer's callback; listeners and setters never repaint
 * directly, they only mark data as changed.
 */
public class ConfirmOrderSummaryPanel extends JPanel implements ActionListener, OrderTypeConstants
{
	private static ResourceBundle resources = ResourceBundle.getBundle(DefaultActionsLangBundle.class.getName());
	private static final String NOT_CONNECTED_ERROR = resources.getString("BCOP_NotConnectedError");
	private static final String SELECT_DEST_ERROR = resources.getString("BCOP_SelectDestError");
	private static final String SELECT_DEST_DOWN_ERROR = resources.getString("BCOP_SelectDestDownError");
	private static final String SELECT_ACCT_ERROR = resources.getString("BCOP_SelectAcctError");
	private static final String SELECT_SYM_ERROR = resources.getString("BCOP_SelectSymError");
	private static final String NONE_STRING = OrderEntryStrings.NONE_STRING;
	private static final String VALUE_LABEL = "Value";
	private static final String ADV_LABEL = "%ADV";
	private static final String VOLUME_LABEL = "Volume";
	private static final String CHANGE_LABEL = "Change%";
	private static final String SHARES1M_LABEL = "$1M Shares";
	private static final String BROKER_LABEL = "Broker:";
	private static final String DISCR_FORMAT_STR = "(Discr to {0})";
	private final static String USD_STR = CurrencyBundle.getCurrencyName("usd_key");
	private static final String EMPTY = "";
	private static final String SPACE = " ";
	private static final String SPACES = "  ";
	private static final String PERCENT = "%";
	/**
	 * Side codes compared against the value given to setSide in setMessageAreaColor; SHORT and SSX
	 * share the short colours, and any unknown code gets the buy colours.
	 */
	private static final int BUY = 1;
	private static final int COVER = 99;
	private static final int SELL = 2;
	private static final int SHORT = 3;
	private static final int SSX = 6;
	/**
	 * May be null; every use of the parent is guarded, and then price and size read as 0 and no
	 * send state is reported.
	 */
	private ConfirmOrderPanel parentConfirmOrderPanel = null;
	/**
	 * One constraints object reused for every add call in this panel and its sub-panels.
	 */
	private CellConstraints cell = new CellConstraints();
	private JPanel orderInfoPanel = null;
	private JPanel marketStatsPanel = null;
	private JPanel val1Panel = null;
	private JPanel val2Panel = null;
	private JPanel advPanel = null;
	private JPanel volPanel = null;
	private JPanel s1MPanel = null;
	private JPanel chgPanel = null;
	private JLabel val1Label = new JLabel(VALUE_LABEL);
	private JLabel val1Field = new JLabel();
	private JLabel val2Label = new JLabel(VALUE_LABEL);
	private JLabel val2Field = new JLabel();
	private JLabel advLabel = new JLabel(ADV_LABEL);
	private JLabel advField = new JLabel();
	private JLabel volLabel = new JLabel(VOLUME_LABEL);
	private JLabel volField = new JLabel();
	private JLabel s1MLabel = new JLabel(SHARES1M_LABEL);
	private JLabel s1MField = new JLabel();
	private JLabel chgLabel = new JLabel(CHANGE_LABEL);
	private JLabel chgField = new JLabel();
	private JLabel order = new JLabel();
	private JLabel broker = new JLabel();
	private int orderType = 0;
	private int side = 0;
	private String sideString = EMPTY;
	private String sizeString = EMPTY;
	private String symbolString = EMPTY;
	private String destinationString = NONE_STRING;
	private String exDestString = EMPTY;
	private String instructionString = EMPTY;
	private String accountString = EMPTY;
	private String refIDString = EMPTY;
	/**
	 * Null means no discretionary text; fixString renders it as a single space.
	 */
	private String discrOffsetString = null;
	private Currency tradingCurrency = null;
	/**
	 * Null until FX data arrives, or 1.0 at once for a USD trading currency; only
	 * updateActionFromPanel reads it.
	 */
	private Double conversionRate = null;
	/**
	 * Taken once at construction from the master user; every symbol subscription and
	 * unsubscription goes through this object.
	 */
	private PortfolioData portfolioData = UserData.getMasterUser().getPortfolio();
	private SymbolData currentSymbolData = null;
	private SymbolData fxSymbolData = null;
	private transient NSymbolChangedListener currentSymListener = new CurrentSymInfoListener();
	private transient NSymbolChangedListener fxSymListener = new FXSymInfoListener();
	/**
	 * Null when built without a timer; the summary then changes only when updateSummary is called.
	 */
	private final Timer refreshTimer;
	/**
	 * Set by listeners and setTradingCurrency, cleared by a refresh; getAndSet in actionPerformed
	 * reads and clears it in one step, so a change that lands during a redraw is kept for the next
	 * tick.
	 */
	private AtomicBoolean refreshDataChanged = new AtomicBoolean(false);
	/**
	 * When true, a missing destination is never reported as an error.
	 */
	private final boolean ignoreEmptyDest;

	public ConfirmOrderSummaryPanel(ConfirmOrderPanel parent)
	{
		// Default form: timer refresh on, and an empty destination blocks sending.
		this(parent, true, false);
	}

	public ConfirmOrderSummaryPanel(ConfirmOrderPanel parent, boolean useTimer, boolean ignoreEmptyDest)
	{
		// Three columns: order text on the left, a growing gap, and market figures pushed to the
		// right.
		super(new FormLayout("left:default, 15dlu:grow, right:default", "fill:pref:grow"));

		parentConfirmOrderPanel = parent;
		this.ignoreEmptyDest = ignoreEmptyDest;

		// Nimbus gets black text up front; setMessageAreaColor replaces these colours on the first
		// update.
		if(LookAndFeelUtil.isLookAndFeelNimbus())
		{
			val1Label.setForeground(Color.BLACK);
			val1Field.setForeground(Color.BLACK);
			val2Label.setForeground(Color.BLACK);
			val2Field.setForeground(Color.BLACK);
			advLabel.setForeground(Color.BLACK);
			advField.setForeground(Color.BLACK);
			volLabel.setForeground(Color.BLACK);
			volField.setForeground(Color.BLACK);
			s1MLabel.setForeground(Color.BLACK);
			s1MField.setForeground(Color.BLACK);
			chgLabel.setForeground(Color.BLACK);
			chgField.setForeground(Color.BLACK);
			order.setForeground(Color.BLACK);
			broker.setForeground(Color.BLACK);
		}

		// Order line in row 1 and broker line in row 3, with a growable 1px row between them that
		// spreads them vertically.
		orderInfoPanel = new JPanel(new FormLayout("default", "pref, 1px:grow, pref"));
		orderInfoPanel.setOpaque(false);
		orderInfoPanel.add(order, cell.xy(1, 1));
		orderInfoPanel.add(broker, cell.xy(1, 3));

		FormLayout marketStatsLayout = new FormLayout("center:default, center:default, center:default, center:default, center:default, center:default", "fill:pref:grow");

		marketStatsPanel = new JPanel(marketStatsLayout);
		marketStatsPanel.setOpaque(false);
		val1Panel = labelFieldPanel(val1Label, val1Field);
		// The converted-value column starts hidden; updateMarketValue decides which of the two
		// value columns shows.
		val1Panel.setVisible(false);
		val2Panel = labelFieldPanel(val2Label, val2Field);
		advPanel = labelFieldPanel(advLabel, advField);
		volPanel = labelFieldPanel(volLabel, volField);
		s1MPanel = labelFieldPanel(s1MLabel, s1MField);
		chgPanel = labelFieldPanel(chgLabel, chgField);
		marketStatsPanel.add(val1Panel, cell.xy(1, 1));
		marketStatsPanel.add(val2Panel, cell.xy(2, 1));
		marketStatsPanel.add(advPanel, cell.xy(3, 1));
		marketStatsPanel.add(volPanel, cell.xy(4, 1));
		marketStatsPanel.add(s1MPanel, cell.xy(5, 1));
		marketStatsPanel.add(chgPanel, cell.xy(6, 1));

		add(orderInfoPanel, cell.xy(1, 1));
		add(marketStatsPanel, cell.xy(3, 1));

		this.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.DARK_GRAY), BorderFactory.createEmptyBorder(2, 5, 2, 5)));

		if(useTimer)
		{
			// Timer(1500, this) sets both the first delay and the repeat interval to 1500 ms.
			refreshTimer = new Timer(1500, this); // initial delay 1.5 sec.
			refreshTimer.setRepeats(true);
			// Coalescing drops queued ticks if the event queue falls behind, so slow redraws do
			// not pile up.
			refreshTimer.setCoalesce(true);
			refreshTimer.start();
		}
		else
			refreshTimer = null;
	}

	/**
	 * Stacks a label above its field, centred, with an 8dlu left spacer separating the columns.
	 */
	private JPanel labelFieldPanel(Component label, Component field)
	{
		JPanel panel = new JPanel(new FormLayout("8dlu, center:default", "pref, 1px:grow, pref"));
		panel.setOpaque(false);
		panel.add(label, cell.xy(2, 1));
		panel.add(field, cell.xy(2, 3));
		return panel;
	}

	/**
	 * This stops timer thread and removes listeners
	 */
	public void dispose()
	{
		// Removing this as listener as well as stopping keeps a later start from calling into a
		// disposed panel.
		if(refreshTimer != null)
		{
			refreshTimer.stop();
			refreshTimer.removeActionListener(this);
		}

		if(portfolioData != null)
		{
			if(currentSymbolData != null)
			{
				portfolioData.removeSymbolChangedListener(currentSymbolData, currentSymListener);
				currentSymbolData = null;
			}
			if(fxSymbolData != null)
			{
				portfolioData.removeSymbolChangedListener(fxSymbolData, fxSymListener);
				fxSymbolData = null;
			}
		}
	}

	/**
	 * Subscribe given symbol and update its symbol data.
	 * 
	 * @param subscribedSymbolString
	 */
	public void setSymbolData(String subscribedSymbolString)
	{
		// Only one symbol subscription is kept: the old one is dropped before the new one is made.
		if(currentSymbolData != null)
		{
			portfolioData.removeSymbolChangedListener(currentSymbolData, currentSymListener);
			currentSymbolData = null;
		}
		// Requests the two extra fields read later by getPercentChangeString and
		// getPercentADVString; an id unknown to FieldIDList is skipped rather than added as null.
		List<FieldID> additionalFields = new ArrayList<FieldID>();
		FieldID field = FieldIDList.get(3847);
		if(field != null)
			additionalFields.add(field);
		field = FieldIDList.get(12040);
		if(field != null)
			additionalFields.add(field);

		// The returned data may later be replaced by the listener when the subscription reports
		// new symbol data.
		currentSymbolData = portfolioData.addSymbolChangedListener(new SymbologyInfo(subscribedSymbolString), additionalFields, currentSymListener);
	}

	/**
	 * Unlike the plain setters, this marks the data changed, because a new currency also means a
	 * new FX subscription and rate.
	 */
	public void setTradingCurrency(Currency tradingCurrency)
	{
		this.tradingCurrency = tradingCurrency;
		subscribeFXSymbol();
		setDataChanged();
	}

	public void setAccountString(String accountString)
	{
		this.accountString = accountString;
	}

	public void setRefIDString(String refID)
	{
		this.refIDString = refID;
	}

	public void setInstructionString(String instructionString)
	{
		this.instructionString = instructionString;
	}

	public void setSymbolString(String symbolString)
	{
		this.symbolString = symbolString;
	}

	public void setSizeString(String sizeString)
	{
		this.sizeString = sizeString;
	}

	public void setExDestString(String exDestString)
	{
		this.exDestString = exDestString;
	}

	public void setDestinationString(String brokerDestinationString)
	{
		this.destinationString = brokerDestinationString;
	}

	public void setOrderType(int orderType)
	{
		this.orderType = orderType;
	}

	/**
	 * An unknown side code leaves sideString empty, which the order line shows as a space.
	 */
	public void setSide(int side)
	{
		this.side = side;

		this.sideString = EMPTY;

		TradeType trade = TradeType.fromValue(side);
		if(trade != null)
			sideString = trade.getName();
	}

	/**
	 * For example "0.05" becomes "(Discr to 0.05)"; null or "" clears the text.
	 */
	public void setDiscretionaryOffset(String valueString)
	{
		if(valueString == null || valueString.length() == 0)
		{
			discrOffsetString = null;
		}
		else
		{
			discrOffsetString = MessageFormat.format(DISCR_FORMAT_STR, new Object[] { valueString });
		}
	}

	/**
	 * Restarting the timer first clears the dirty flag, so the next tick does not redraw what this
	 * update has just shown; colours are set after the text so they follow the current side and
	 * size.
	 */
	public void updateSummary()
	{
		new InvokeLater()
		{
			public void run()
			{
				restartTimer();
				doUpdateNow();
				setMessageAreaColor();
			}
		}.invoke();
	}

	private boolean connectedToOrderServer()
	{
		return OEServerConnection.isConnected();
	}

	private int getSide()
	{
		return this.side;
	}

	/**
	 * Fallback price bases are used when no symbol data has arrived yet.
	 */
	private int getDisplayPriceBase()
	{
		int displayPriceBase = 22;

		if(currentSymbolData != null)
		{
			displayPriceBase = currentSymbolData.getDisplayPriceBase();
		}
		return displayPriceBase;
	}

	private int getServerPriceBase()
	{
		int serverPriceBase = -1;

		if(currentSymbolData != null)
		{
			serverPriceBase = currentSymbolData.getServerPriceBase();
		}
		return serverPriceBase;
	}

	/**
	 * Reads the text being edited in the parent's price editor, not a committed value. "MKT" takes
	 * the live price from getMarketPrice with its default attribute; otherwise commas are removed
	 * and the rest is parsed with the symbol's price bases, so "1,234.5" is parsed as "1234.5".
	 * Any failure, or a different editor type, gives 0.
	 */
	public double getOrderPrice()
	{
		double price = 0.000000;

		if(parentConfirmOrderPanel != null)
		{
			JComponent comp = parentConfirmOrderPanel.getOrderPriceComponent();
			if(comp instanceof PriceIncrementEditor)
			{
				PriceIncrementEditor priceSpinner = (PriceIncrementEditor)comp;
				try
				{
					String priceStr = priceSpinner.getCurrentEditValue();
					if("MKT".equals(priceStr))
					{
						price = getMarketPrice(65285);
					}
					else
					{
						priceStr = priceStr.replaceAll(",", EMPTY);
						UniversalNumberFormat format = new UniversalNumberFormat(new StrictRoundDecimalFormat());
						format.setPriceBases(getServerPriceBase(), getDisplayPriceBase());
						Number priceObj = (Number)format.parseObject(priceStr);
						price = priceObj.doubleValue();
					}
				}
				catch(Exception e)
				{
				}
			}
		}

		return price;
	}

	/**
	 * "1,500" becomes 1500; text that is not a plain integer, or a missing editor, gives 0.
	 */
	private int getOrderSize()
	{
		int size = 0;

		if(parentConfirmOrderPanel != null)
		{
			JComponent comp = parentConfirmOrderPanel.getOrderSizeComponent();
			if(comp instanceof SizeIncrementEditor)
			{
				SizeIncrementEditor sizeSpinner = (SizeIncrementEditor)comp;
				try
				{
					String sizeStr = sizeSpinner.getCurrentEditValue();
					sizeStr = sizeStr.replaceAll(",", EMPTY);
					size = Integer.parseInt(sizeStr);
				}
				catch(Exception e)
				{
				}
			}
		}

		return size;
	}

	/**
	 * Order type 0 shows just "MKT"; any other type shows its mapped name, a space and the price
	 * rounded for display, using the symbol's price bases when known.
	 */
	private String getOrderTypeString()
	{
		String orderTypeString = EMPTY;

		if(orderType == 0)
		{
			orderTypeString = "MKT";
		}
		else
		{
			double orderPrice = getOrderPrice();
			if(currentSymbolData != null)
			{
				orderTypeString = OEFieldOrderType.mapOrderTypeName(orderType) + SPACE
						+ NumberFormatUtil.roundDoubleToDollarDisplay(orderPrice, currentSymbolData.getServerPriceBase(), currentSymbolData.getDisplayPriceBase());
			}
			else
			{
				orderTypeString = OEFieldOrderType.mapOrderTypeName(orderType) + SPACE + NumberFormatUtil.roundDoubleToDollarDisplay(orderPrice);
			}
		}

		return orderTypeString;
	}

	private void setDataChanged()
	{
		refreshDataChanged.set(true);
	}

	private void restartTimer()
	{
		// Stopping and starting resets the countdown, so the next automatic refresh comes one full
		// interval after a manual one.
		refreshDataChanged.set(false);
		if(refreshTimer != null)
		{
			refreshTimer.stop();
			refreshTimer.start();
		}
	}

	public void actionPerformed(ActionEvent e)
	{
		// Redraws only if something changed since the last refresh; with no timer this callback is
		// never registered.
		if((refreshTimer != null && refreshTimer.isRunning()) && refreshDataChanged.getAndSet(false))
			doUpdateNow();
	}

	private void setMessageAreaColor()
	{
		Color fgcolor = Color.BLACK;
		Color bgcolor;

		// A size of exactly "0" overrides the side colours with yellow as a warning; text colour
		// stays black.
		if("0".equals(sizeString))
		{
			bgcolor = Color.YELLOW;
		}
		else
		{
			// Colours are looked up in OEColorDefaults under the executed-status key plus the side
			// string, with ".foreground" added for text.
			switch(getSide())
			{
			case SHORT:
			case SSX:
				bgcolor = getShortBgColor();
				fgcolor = getShortFgColor();
				break;
			case SELL:
				bgcolor = getSellBgColor();
				fgcolor = getSellFgColor();
				break;
			case COVER:
				bgcolor = getBCoverBgColor();
				fgcolor = getBCoverFgColor();
				break;
			case BUY:
			default:
				bgcolor = getBuyBgColor();
				fgcolor = getBuyFgColor();
				break;
			}
		}

		this.setBackground(bgcolor);
		// fields
		val1Label.setForeground(fgcolor);
		val1Field.setForeground(fgcolor);
		val2Label.setForeground(fgcolor);
		val2Field.setForeground(fgcolor);
		advLabel.setForeground(fgcolor);
		advField.setForeground(fgcolor);
		volLabel.setForeground(fgcolor);
		volField.setForeground(fgcolor);
		s1MLabel.setForeground(fgcolor);
		s1MField.setForeground(fgcolor);
		chgLabel.setForeground(fgcolor);
		chgField.setForeground(fgcolor);
		order.setForeground(fgcolor);
		broker.setForeground(fgcolor);
	}

	private Color getShortBgColor()
	{
		return OEColorDefaults.getColor(OrderEntryStrings.STATUS_EXECUTED + "." + OrderEntryStrings.SSHORT_STRING);
	}

	private Color getSellBgColor()
	{
		return OEColorDefaults.getColor(OrderEntryStrings.STATUS_EXECUTED + "." + OrderEntryStrings.SELL_STRING);
	}

	private Color getBuyBgColor()
	{
		return OEColorDefaults.getColor(OrderEntryStrings.STATUS_EXECUTED + "." + OrderEntryStrings.BUY_STRING);
	}

	private Color getBCoverBgColor()
	{
		return OEColorDefaults.getColor(OrderEntryStrings.STATUS_EXECUTED + "." + OrderEntryStrings.BCOVER_STRING);
	}

	private Color getShortFgColor()
	{
		return OEColorDefaults.getColor(OrderEntryStrings.STATUS_EXECUTED + "." + OrderEntryStrings.SSHORT_STRING + "." + "foreground");
	}

	private Color getSellFgColor()
	{
		return OEColorDefaults.getColor(OrderEntryStrings.STATUS_EXECUTED + "." + OrderEntryStrings.SELL_STRING + "." + "foreground");
	}

	private Color getBuyFgColor()
	{
		return OEColorDefaults.getColor(OrderEntryStrings.STATUS_EXECUTED + "." + OrderEntryStrings.BUY_STRING + "." + "foreground");
	}

	private Color getBCoverFgColor()
	{
		return OEColorDefaults.getColor(OrderEntryStrings.STATUS_EXECUTED + "." + OrderEntryStrings.BCOVER_STRING + "." + "foreground");
	}

	/**
	 * Destination is considered to be empty if is null or "none" and summary panel is not ignoring empty destination
	 * 
	 * @return true if destination is not defined
	 */
	private boolean isDestinationEmpty()
	{
		// The check is skipped entirely when ignoreEmptyDest is set, so such panels go straight to
		// isDestinationActive.
		boolean retval = false;
		if(!ignoreEmptyDest)
		{
			retval = Strings.isNullOrEmpty(destinationString) || destinationString.equals(NONE_STRING);
		}
		return retval;
	}

	/**
	 * @return true if destination passed is an active one (broker is UP)
	 */
	private boolean isDestinationActive()
	{
		// A custom destination is judged by its parent destination; other names are resolved
		// through AlgoStrategyUtil for the current symbol. If nothing resolves, the destination
		// counts as active only while no symbol data exists, so an unresolved name is not reported
		// down before subscription.
		boolean retval = false;
		OEFieldDestination destination = null;
		// first check custom destination if there is any
		CustomDestination custDestination = CustomDestinationUtils.findCustomDestination(destinationString, false);
		if(custDestination != null)
		{
			destination = custDestination.getParentDest();
		}
		else
		{
			destination = AlgoStrategyUtil.getDestination(destinationString, currentSymbolData, false);
		}
		if(destination != null)
		{
			retval = OEServerConnectionImpl.isActiveDestination(destination);
		}
		else if(currentSymbolData == null)
		{
			retval = true;
		}
		return retval;
	}

	private void doUpdateNow()
	{
		// The checks run in a fixed order, each gated by errorInSend, so only the first failure is
		// shown: connection, symbol, destination set, destination up, account.
		String errorMsg = null;
		boolean errorInSend = false;

		if(!connectedToOrderServer())
		{
			errorInSend = true;
			errorMsg = NOT_CONNECTED_ERROR;
		}
		if(!errorInSend && Util.isEmpty(symbolString))
		{
			errorInSend = true;
			errorMsg = SELECT_SYM_ERROR;
		}
		if(!errorInSend && isDestinationEmpty())
		{
			errorInSend = true;
			errorMsg = SELECT_DEST_ERROR;
		}
		if(!errorInSend && !isDestinationActive())
		{
			errorInSend = true;
			errorMsg = SELECT_DEST_DOWN_ERROR;
		}
		if(!errorInSend && accountString.equals(""))
		{
			errorInSend = true;
			errorMsg = SELECT_ACCT_ERROR;
		}
		if(!errorInSend)
		{
			// Both lines go through fixString so an empty result still occupies a line with a
			// space.
			order.setText(fixString(getOrderInfoString(), SPACE));
			broker.setText(fixString(getBrokerString(), SPACE));
			marketStatsPanel.setVisible(true);

			// Fields are blanked first so a figure whose source is missing shows a space instead
			// of a stale value; the space also keeps the row height.
			val1Field.setText(SPACE);
			val2Field.setText(SPACE);
			advField.setText(SPACE);
			volField.setText(SPACE);
			s1MField.setText(SPACE);
			chgField.setText(SPACE);

			if(currentSymbolData != null)
			{
				updateMarketValue();
				advField.setText(fixString(getPercentADVString(), SPACE));
				volField.setText(fixString(getVolumeString(), SPACE));
				String shares1M = getSharesFor1MillionString();
				// The $1M column disappears when that figure cannot be computed, instead of
				// showing a blank cell.
				if(Util.isNotEmpty(shares1M))
				{
					s1MField.setText(fixString(shares1M, SPACE));
					s1MPanel.setVisible(true);
				}
				else
				{
					s1MPanel.setVisible(false);
				}
				chgField.setText(fixString(getPercentChangeString(), SPACE));
			}
		}
		else
		{
			order.setText(errorMsg);
			broker.setText(SPACE);
			// Market figures are hidden on error, leaving only the message and an empty broker
			// line.
			marketStatsPanel.setVisible(false);
		}

		revalidate();
		repaint();

		// The parent is told on every run, with sending allowed only when all checks passed.
		if(parentConfirmOrderPanel != null)
		{
			parentConfirmOrderPanel.setCanSend(!errorInSend);
			parentConfirmOrderPanel.confirmOrderSummaryUpdated();
		}
	}

	private String fixString(String txt)
	{
		return fixString(txt, SPACE);
	}

	/**
	 * Trims the text; null or empty becomes emptyTxt, or "?" when emptyTxt is null, which is how
	 * getBrokerString shows a missing destination.
	 */
	private String fixString(String txt, String emptyTxt)
	{
		if(txt != null)
			txt = txt.trim();
		if(Util.isEmpty(txt))
			txt = emptyTxt != null ? emptyTxt : "?";
		return txt;
	}

	private String getOrderInfoString()
	{
		StringBuilder confirmString = new StringBuilder();

		// Parts are joined by two spaces with "@ " before the price text; with order type 0 and no
		// discretion the string ends in "@ MKT" plus trailing spaces, which the caller's fixString
		// trims.
		confirmString.append(fixString(sideString)).append(SPACES).append(fixString(sizeString)).append(SPACES).append(fixString(symbolString)).append(SPACES).append("@").append(SPACE)
				.append(fixString(getOrderTypeString())).append(SPACES).append(fixString(discrOffsetString));
		return confirmString.toString();
	}

	private String getBrokerString()
	{
		StringBuilder confirmString = new StringBuilder();

		// An empty value or the none string counts as absent for both strategy and instruction.
		boolean hasStrategy = !(Util.isEmpty(exDestString) || exDestString.equalsIgnoreCase(NONE_STRING));
		boolean hasInstruction = !(Util.isEmpty(instructionString) || instructionString.equalsIgnoreCase(NONE_STRING));

		confirmString.append(BROKER_LABEL).append(SPACES).append(fixString(destinationString, null)).append(" [ "); // $NON-NLS-1$
		// "down" takes precedence over strategy and instruction; with neither present the brackets
		// hold the none string, giving for example "Broker:  DEST [ strategy, instruction ]".
		if(!isDestinationActive())
		{
			confirmString.append("down");
		}
		else if(hasStrategy || hasInstruction)
		{
			if(hasStrategy)
				confirmString.append(exDestString);
			if(hasStrategy && hasInstruction)
				confirmString.append(", ");
			if(hasInstruction)
				confirmString.append(instructionString);
		}
		else
			confirmString.append(NONE_STRING);

		confirmString.append(" ]");

		return confirmString.toString();
	}

	private String getVolumeString()
	{
		String str = null;

		if(currentSymbolData != null)
		{
			LongAD valueAD = (LongAD)currentSymbolData.getAttribute(118);
			if(valueAD != null)
			{
				str = valueAD.toString();
			}
		}

		return str;
	}

	private String getPercentChangeString()
	{
		String str = null;

		if(currentSymbolData != null)
		{
			NetChangePercentAD valueAD = (NetChangePercentAD)currentSymbolData.getAttribute(3847);
			if(valueAD != null)
			{
				str = valueAD.toString();
			}
		}

		return str;
	}

	/**
	 * Order size as a percent of the average volume field. Example: size 6000 against an average
	 * of 200000 gives 6000*100/200000 = 3.0, shown with no decimals plus "%". A zero average is
	 * treated as missing so no division by zero occurs; a size that fails to parse counts as 0 and
	 * shows 0%.
	 */
	private String getPercentADVString()
	{
		String str = null;

		if(currentSymbolData != null)
		{
			str = null;
			Integer volAve60 = null;
			SymbolAttributeData attributeData = currentSymbolData.getAttribute(12040);
			if(attributeData instanceof LongAD)
			{
				volAve60 = ((LongAD)attributeData).getIntValue();
			}
			if((volAve60 != null) && (volAve60.intValue() == 0))
			{
				volAve60 = null;
			}
			if(volAve60 != null)
			{
				Integer size = null;
				try
				{
					size = getOrderSize();
				}
				catch(Exception e)
				{
					size = null;
				}
				if(size != null)
				{
					double adv = (size.intValue() * 100.0) / volAve60.intValue();
					str = NumberFormatUtil.roundDoubleTo(adv, 0, 0) + PERCENT;
				}
			}
		}

		return str;
	}

	private String getSharesFor1MillionString()
	{
		String str = null;

		if(currentSymbolData != null)
		{
			String prefCurrencyName = OEFieldPrice.getSystemCurrency();
			Currency prefCurrency = Currencies.getCurrencyByName(prefCurrencyName);
			// Shown only when currency conversion is on, the system currency is the USD name, and
			// a trading currency other than "none_key" is set.
			boolean showShares = OEFieldPrice.doConvertCurrency() && prefCurrency != null && prefCurrencyName != null && USD_STR.equals(prefCurrencyName) && tradingCurrency != null
					&& !"none_key".equals(tradingCurrency.getID());
			if(showShares)
			{
				try
				{
					boolean forexSupported = true;

					double price = getOrderPrice();
					double adjPrice = price;
					// Converts only when there is a price and the currencies differ; a conversion
					// failure leaves adjPrice equal to price.
					if(price != 0.000000 && prefCurrency.compareTo(tradingCurrency) != 0)
					{
						try
						{
							adjPrice = Currencies.convertCurrency(price, symbolString, tradingCurrency.getName(), prefCurrencyName);
						}
						catch(CurrencySubscriptionException ex)
						{
						}
						// An unchanged price is read as no FX rate being available, and then no
						// figure is shown.
						if(adjPrice == price)
							forexSupported = false;
						else
							forexSupported = true;
					}
					if(forexSupported && adjPrice != 0.000000)
					{

						// Futures scale the $1M notional by tickIncrement/tickValue. Example: tick
						// 0.25 worth 12.5 gives 1000000*0.25/12.5 = 20000, and at a price of 4000
						// that is 5 contracts; a stock at 50 gives 1000000/50 = 20000 shares.
						double value = 1000000.00;
						boolean isFutureInstrumentType = SymbolDataUtil.isFuturesRelated(currentSymbolData);
						if(isFutureInstrumentType)
						{
							double tickValue = OEUtil.getTickValue(currentSymbolData);
							double tickIncrement = currentSymbolData.getTickIncrement(price);
							if(isFutureInstrumentType && tickIncrement != 0.0 && tickValue != 0.0)
							{
								value = value * tickIncrement / tickValue;
							}
						}

						double shares = value / adjPrice;
						str = NumberFormatUtil.roundDoubleTo(shares, 0, 0);
					}
				}
				catch(Exception e)
				{
				}
			}
		}
		return str;
	}

	/**
	 * Fills exactly one of the two value columns: the converted value in the system currency when
	 * conversion applies and a rate exists, otherwise the value in the trading currency.
	 */
	private void updateMarketValue()
	{
		boolean forexSupported = false;
		String prefCurrencyName = OEFieldPrice.getSystemCurrency();
		Currency prefCurrency = Currencies.getCurrencyByName(prefCurrencyName);
		String prefCurrencyUnit = EMPTY;
		String tradingCurrencyUnit = EMPTY;
		if(prefCurrency != null && !"none_key".equals(prefCurrency.getID()))
			prefCurrencyUnit = prefCurrency.getName();
		if(tradingCurrency != null && !"none_key".equals(tradingCurrency.getID()))
			tradingCurrencyUnit = tradingCurrency.getName();

		double price = getOrderPrice();
		double size = getOrderSize();
		double tradingCurrencyValue = price * size;
		double prefCurrencyValue = 0;
		// Futures value is counted in ticks: price 4000, tick 0.25 worth 12.5 and size 2 give
		// (4000/0.25)*12.5*2 = 400000; a zero tick size or tick value keeps plain price*size.
		boolean isFutureInstrumentType = SymbolDataUtil.isFuturesRelated(currentSymbolData);
		if(isFutureInstrumentType)
		{
			double tickValue = OEUtil.getTickValue(currentSymbolData);
			double tickIncrement = currentSymbolData.getTickIncrement(price);

			if(tickIncrement != 0.0 && tickValue != 0.0)
			{
				tradingCurrencyValue = (price / tickIncrement) * tickValue * size;
			}
		}

		// Conversion needs the setting on, both currencies known and different, and a trading
		// currency other than "none_key".
		boolean convertCurrency = OEFieldPrice.doConvertCurrency() && prefCurrency != null && tradingCurrency != null && tradingCurrency.compareTo(prefCurrency) != 0
				&& !"none_key".equals(tradingCurrency.getID());

		try
		{
			if(convertCurrency)
			{
				double adjPrice = price;
				try
				{
					adjPrice = Currencies.convertCurrency(price, symbolString, tradingCurrency.getName(), prefCurrencyName);
				}
				catch(CurrencySubscriptionException ex)
				{
					// A missing FX subscription marks the data changed so a later timer tick
					// retries once the rate arrives.
					setDataChanged();
				}
				if(adjPrice == price)
					forexSupported = false;
				else
				{
					forexSupported = true;
					prefCurrencyValue = adjPrice * size;
				}
			}

			boolean show1 = false;
			boolean show2 = false;
			// show up to 2 rounded digits...
			DecimalFormat valueFormat = new DecimalFormat("#,##0.00");
			if(convertCurrency && forexSupported)
			{
				String valueStr = valueFormat.format(prefCurrencyValue);
				val1Field.setText(valueStr + SPACE + prefCurrencyUnit);
				show1 = true;
			}
			else
			{
				boolean showCurrencyUnit = true;
				// The currency unit is left off when trading and system currencies are the same.
				if(prefCurrency != null && tradingCurrency != null && tradingCurrency.compareTo(prefCurrency) == 0)
				{
					showCurrencyUnit = false;
				}
				String valueStr = valueFormat.format(tradingCurrencyValue);

				if(showCurrencyUnit)
					val2Field.setText(valueStr + SPACE + tradingCurrencyUnit);
				else
					val2Field.setText(valueStr);
				show2 = true;
			}
			val1Panel.setVisible(show1);
			val2Panel.setVisible(show2);
		}
		catch(Exception e)
		{
			// On any failure the converted column is shown blank and the trading-currency column
			// hidden.
			e.printStackTrace();
			val1Field.setText(SPACE);
			val1Panel.setVisible(true);
			val2Panel.setVisible(false);
		}
	}

	/**
	 * Reads the same price attribute that getMarketPrice uses by default; a missing attribute
	 * gives 0.
	 */
	private double getLastTrade(SymbolData sd)
	{
		double value = 0.000000;
		PriceAD valueAD = (PriceAD)sd.getAttribute(116);

		if(valueAD != null)
		{
			value = valueAD.getDoubleValue();
		}
		return value;
	}

	/**
	 * Maps a price-type code to the symbol attribute holding that price; unknown codes keep the
	 * default attribute, and no symbol data or no attribute gives 0.
	 */
	private double getMarketPrice(int priceType)
	{
		double price = 0.000000;

		if(currentSymbolData != null)
		{
			int priceAttribute = 116;
			switch(priceType)
			{
			case 45167:
				priceAttribute = 111;
				break;
			case 45177:
				priceAttribute = 121;
				break;
			case 65285:
				priceAttribute = 116;
				break;
			case 65286:
				priceAttribute = 35;
				break;
			case 65287:
				priceAttribute = 34;
				break;
			case 65327:
				priceAttribute = 3851;
				break;
			default:
				break;
			}
			PriceAD valueAD = (PriceAD)currentSymbolData.getAttribute(priceAttribute);

			if(valueAD != null)
			{
				price = valueAD.getDoubleValue();
			}
		}
		return price;
	}

	public void updateActionFromPanel(NeoAction action)
	{
		// Nothing is written until a trading currency and a non-zero rate are known, so an action
		// built before FX data arrives carries no rate.
		if((tradingCurrency != null) && (conversionRate != null) && (conversionRate.doubleValue() != 0.000000))
		{
			double newConversionRate = conversionRate;
			if(!"usd_key".equals(tradingCurrency.getID()))
			{
				Forex forex = tradingCurrency.getForex(USD_STR);
				if(forex != null)
				{
					// An inverted quote is flipped: a rate of 1.25 becomes 0.8, and the result is
					// then divided by any dependent fixed ratio.
					if(forex.isInvert() && newConversionRate > 0.000000)
					{
						newConversionRate = (1.000000 / conversionRate);
					}
				}
				if(tradingCurrency.getDependentFixedRatio() != null)
				{
					newConversionRate = newConversionRate / tradingCurrency.getDependentFixedRatio();
				}
			}

			// The rate and a companion integer attribute are written into the action's attribute
			// map under fixed ids, replacing any earlier entries with the same ids.
			OrderAttributes attributes = (OrderAttributes)action.getAttributes();
			DoubleAttribute rateAttribute = new DoubleAttribute(514, newConversionRate);
			attributes.put(rateAttribute.getID(), rateAttribute);
			IntegerAttribute calcAttribute = new IntegerAttribute(515, 77);
			attributes.put(calcAttribute.getID(), calcAttribute);
		}
	}

	private void subscribeFXSymbol()
	{
		// Drops any previous FX subscription and forgets the old rate before choosing a new
		// source.
		if(fxSymbolData != null)
		{
			portfolioData.removeSymbolChangedListener(fxSymbolData, fxSymListener);
			fxSymbolData = null;
		}

		conversionRate = null;

		if(tradingCurrency != null)
		{
			String currencyID = tradingCurrency.getID();
			if(currencyID != null && currencyID.length() > 0)
			{
				// USD needs no subscription and gets a rate of 1 at once; an active non-USD
				// currency subscribes to its pair against USD; an inactive currency or empty id
				// leaves the rate null.
				if("usd_key".equals(currencyID))
				{
					conversionRate = 1.000000;
				}
				if((!"usd_key".equals(currencyID)) && CurrencyBundle.isActive(currencyID))
				{
					fxSymbolData = portfolioData.addSymbolChangedListener(new SymbologyInfo(CurrencyBundle.getSymbolKey(currencyID, "usd_key")), fxSymListener);
				}
			}
		}
	}

	private class CurrentSymInfoListener implements NSymbolChangedListener
	{
		/**
		 * Change-type mask selecting which events this listener receives; only bit 1 is inspected
		 * below.
		 */
		public int getChangeTypeMask()
		{
			return 133;
		}

		public void symbolChanged(SymbologyInfo symbologyInfo, NSymbolChangedEvent event)
		{
			int eventType = event.getType();

			// bit 1: the symbol data itself was replaced
			if((eventType & 1) == 1)
			{
				currentSymbolData = event.getSymbolData();
			}

			// Every delivered event marks the data changed, so quote updates reach the screen at
			// the next timer tick.
			setDataChanged();
		}
	}

	private class FXSymInfoListener implements NSymbolChangedListener
	{
		/**
		 * Mask for the FX listener; the two bits handled below are the only ones acted on.
		 */
		public int getChangeTypeMask()
		{
			return 5;
		}

		public void symbolChanged(SymbologyInfo symbologyInfo, NSymbolChangedEvent event)
		{
			int eventType = event.getType();

			if((eventType & 1) == 1)
			{
				fxSymbolData = event.getSymbolData();
				// A fresh subscription seeds the rate from the pair's last trade price, which is 0
				// when none exists yet.
				conversionRate = getLastTrade(fxSymbolData);
				setDataChanged();
			}
			// bit 4: trade/bid/ask update carrying the latest price
			if((eventType & 4) == 4)
			{
				NSymbolTradeBidAskChangedEvent tradeEvent = (NSymbolTradeBidAskChangedEvent)event;

				PriceAD price = tradeEvent.getTradeBidAskInfo().getPrice();
				conversionRate = price.getDoubleValue();
				setDataChanged();
			}

		}
	}

	/**
	 * Lets the parent see whether this panel treats an empty destination as an error.
	 */
	public boolean getIgnoreEmptyDestination()
	{
		return ignoreEmptyDest;
	}

}
