package com.rentazo.fa.view.util;

import com.rentazo.event.EREventListener;
import com.rentazo.event.EventRegistry;
import com.rentazo.event.InvokeLater;
import com.rentazo.fa.clicktrading.ClickTradingException;
import com.rentazo.fa.clicktrading.ClickTradingLauncher;
import com.rentazo.fa.clicktrading.ClickTradingLauncherUtil;
import com.rentazo.fa.clicktrading.KeyboardTradingFocusHandler;
import com.rentazo.fa.clicktrading.Level;
import com.rentazo.fa.data.FutureSpreadAD;
import com.rentazo.fa.data.IntegerAD;
import com.rentazo.fa.data.PriceAD;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.SymbolDataUtil;
import com.rentazo.fa.data.UniversalNumberFormat;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.attribute.BooleanAttribute;
import com.rentazo.fa.data.attribute.DoubleAttribute;
import com.rentazo.fa.data.attribute.IntegerAttribute;
import com.rentazo.fa.data.attribute.StringAttribute;
import com.rentazo.fa.data.lme.LMEMetalsUtil;
import com.rentazo.fa.data.oe.OEAccountCollection;
import com.rentazo.fa.data.oe.OEFieldBoolean;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEFields;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.ntarget.NTarget;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderDefaultSet;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.plugin.HandleTriggerAbility;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.data.plugin.NeoPluginDescription;
import com.rentazo.fa.data.plugin.NeoPluginNamedList;
import com.rentazo.fa.data.plugin.NeoPluginNamedListCollection;
import com.rentazo.fa.data.plugin.PluginAbilityCollection;
import com.rentazo.fa.data.plugin.PluginAttributes;
import com.rentazo.fa.data.plugin.action.NeoAction;
import com.rentazo.fa.data.plugin.action.OrderAction;
import com.rentazo.fa.data.plugin.action.defaultactions.BrokerAction;
import com.rentazo.fa.data.plugin.action.defaultactions.MultiOrderAction;
import com.rentazo.fa.data.plugin.action.defaultactions.PairsAction;
import com.rentazo.fa.data.plugin.action.defaultactions.RoutingAction;
import com.rentazo.fa.data.plugin.action.defaultactions.SingleOrderAction;
import com.rentazo.fa.data.properties.ClickTradingProperties;
import com.rentazo.fa.data.properties.ExtendedProperties;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.MultiLegSpreadMgr;
import com.rentazo.fa.data.syntheticSymbol.multileg.pairs.MonitoredPair;
import com.rentazo.fa.data.syntheticSymbol.multileg.pairs.MonitoredPairMgr;
import com.rentazo.fa.data.trigger.FinishTriggeredEvent;
import com.rentazo.fa.event.ObjectReadyListener;
import com.rentazo.fa.event.OpenWindowEvent;
import com.rentazo.fa.event.oe.OEMessageEventFactory;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;
import com.rentazo.fa.event.oe.OEServiceChangedEvent;
import com.rentazo.fa.event.trigger.TriggerReceivedEvent;
import com.rentazo.fa.plugin.targetManager.TargetPluginServiceImpl;
import com.rentazo.fa.view.DockingLayout;
import com.rentazo.fa.view.DockingState;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.LinkButton;
import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.NFrameType;
import com.rentazo.fa.view.NTabbedPanel;
import com.rentazo.fa.view.SymbolTextFieldChangedListener;
import com.rentazo.fa.view.WindowManager;
import com.rentazo.fa.view.action.HeldCheckBox;
import com.rentazo.fa.view.action.NActionButton;
import com.rentazo.fa.view.future.spreads.FutureSpreadsFrame;
import com.rentazo.fa.view.mm.MMFrame;
import com.rentazo.fa.view.mm.MMViewModel;
import com.rentazo.fa.view.mm.OEMMParentView;
import com.rentazo.fa.view.oc.OCFrame;
import com.rentazo.fa.view.oc.OCView;
import com.rentazo.fa.view.oe.OEMMParentFrame;
import com.rentazo.fa.view.oe.OEMasterView;
import com.rentazo.fa.view.oe.OEParentFrame;
import com.rentazo.fa.view.oe.OEToolBar;
import com.rentazo.fa.view.oe.OEView;
import com.rentazo.fa.view.oe.OEViewBaseline;
import com.rentazo.fa.view.oe.OEViewMini;
import com.rentazo.fa.view.oe.OEViewStandard;
import com.rentazo.fa.view.oe.OrderEntryView;
import com.rentazo.fa.view.oe.futures.FuturesTicket;
import com.rentazo.fa.view.oe.mls.MLSClickTrading;
import com.rentazo.fa.view.oe.options.OptionsTicket;
import com.rentazo.fa.view.oe.pairsNew.PairsClickTrading;
import com.rentazo.fa.view.oe.preferences.ClickTradingPrefsView;
import com.rentazo.fa.view.oe.userspread.UserSpreadFrame;
import com.rentazo.fa.view.quickquote.QQFrame;
import com.rentazo.fa.view.qw.LMEParentFrame;
import com.rentazo.fa.view.qw.QuoteWatchParentFrame;
import com.rentazo.fa.view.tm.TradeManagerMainFrame;
import com.rentazo.util.CustomDefaultsUtil;
import com.rentazo.util.OEUtil;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.awt.AWTException;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Enumeration;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.concurrent.CompletableFuture;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import net.infonode.tabbedpanel.titledtab.TitledTab;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds only static members and state, so every window that triggers click trading shares the same
 * frame cache and registered listener.
 */
public class ClickTradingUtil 
{
	/**
	 * Loaded once when the class initialises, at size 12, and handed out by
	 * getClickTradingColumnIcon to tables that mark click-tradable columns.
	 */
	static Icon clickTradingColumnIcon = ImageUtil.loadImageIcon("/com/rentazo/fa/resources/images/SVG/click.svg", 12);
	private static final Logger logger = LoggerFactory.getLogger(ClickTradingUtil.class);
	public static Icon getClickTradingColumnIcon()
	{
		return clickTradingColumnIcon;
	
	}
    /**
     * STANDARD and STYLE_A are the fallback ticket types for hot-key trades. LEFT and RIGHT are
     * stored as the click side and compared case-insensitively in launchAction. The three field
     * names are the values getFocusField can return.
     */
    public static final String STANDARD = "Standard";
    public static final String STYLE_A = "Style A";
    public static final String LEFT = "LEFT";
    public static final String RIGHT = "RIGHT";
    public static final String PRICE_FIELD = "price";
    public static final String SIZE_FIELD = "size";
    public static final String BUY_SELL_SEND_FIELD = "buySellSend";
	
    /**
     * These labels are resolved from the order-entry resource bundle when the class loads. The two
     * ticket strings become the pushpin tooltip: TICKET_OPEN_STR when the ticket is auto-pinned,
     * TICKET_CLOSE_STR otherwise.
     */
    public static final String DISABLED_STR = OrderEntryStrings.resourceHandler.getString("click.trading.disabled");
	public static final String ENABLED_STR = OrderEntryStrings.resourceHandler.getString("click.trading.enabled");
	public static final String BUY_STR = OrderEntryStrings.resourceHandler.getString("click.trading.buy");
	public static final String BCOVER_STR = OrderEntryStrings.resourceHandler.getString("click.trading.bcover");
	public static final String SELL_STR = OrderEntryStrings.resourceHandler.getString("click.trading.sell");
	public static final String SSHORT_STR = OrderEntryStrings.resourceHandler.getString("click.trading.sshort");
    public static final String TICKET_OPEN_STR = OrderEntryStrings.resourceHandler.getString("ticket.will.stay.open");
    public static final String TICKET_CLOSE_STR = OrderEntryStrings.resourceHandler.getString("ticket.will.close");
    
	/**
	 * Product codes returned by getClickTradeType. LEVEL_I and LEVEL_II are stored on
	 * ClickTradingData by the perform* methods, read back in launchAction to pick the wrapper
	 * level, and written into the trade message by getOEMessage.
	 */
	public static final int ALL_TYPES = 0;
	public static final int STOCKS_TYPE = 1;
	public static final int OPTIONS_TYPE = 2;
	public static final int FUTURES_TYPE = 3;
	public static final int MLS_TYPE = 4;
	public static final int PAIRS_TYPE = 4;
	public static final int LME_TYPE = 5;
	public static final int LAST_TYPE_USED = 5;
	public static final int LEVEL_I = 1;
	public static final int LEVEL_II = 2;
	
	/**
	 * Set by the private getOEParentFrame when it builds a new frame, then read and cleared by the
	 * public getOEParentFrame so that the default layout is loaded only for new frames. Both calls
	 * must therefore run back to back.
	 */
	private static boolean frameCreated = false;
	/**
	 * Cache of ticket frames keyed by createFrameKey. An unpinned cached frame is reused for the
	 * next click with the same key; a pinned one is replaced in the map by a new frame and stays
	 * open on its own.
	 */
	private static HashMap<String, OEParentFrame>oeFrames = new HashMap<String, OEParentFrame>();
    /**
     * Passed as the target of the preference listener registered below.
     */
    static Object prefChangedlistenerObj = new Object();
    /**
     * Every ticket and montage frame created here opens floating.
     */
    private static final Set<DockingState> dockingState;
    static
    {
        // Runs once per class load, so the defaults-changed listener is registered a single time
        // no matter how many windows use click trading.
        EventRegistry.addListener(OEServiceChangedEvent.EVENT_STRING, new ClickTradingPrefChangedListener(prefChangedlistenerObj));  
        dockingState = EnumSet.of(DockingState.OPEN_AS_FLOATING); 
    }
	/**
	 * The order of the checks matters. A multi-leg spread is classified before the option test. A
	 * futures-related symbol is LME only when it is an LME future or LME future spread and the LME
	 * feature is supported; for example, an LME future with the feature off is reported as
	 * FUTURES_TYPE. A null symbol counts as stocks.
	 */
	public static int getClickTradeType(SymbolData symbolData) 
	{
		if (symbolData==null)
			return STOCKS_TYPE;
		else if (MultiLegSpreadMgr.isMultiLegSpread(symbolData))
			return MLS_TYPE;
		
		else if (symbolData.isOption())
		{
			return OPTIONS_TYPE;

		}
		else if (SymbolDataUtil.isFuturesRelated(symbolData))
		{
			if ((SymbolDataUtil.isLMEFuture(symbolData) ||
				 SymbolDataUtil.isLMEFutureSpread(symbolData)) &&
				 LMEMetalsUtil.isFeatureSupported())
				return LME_TYPE;
			else
			return FUTURES_TYPE;
		}
		else
			return STOCKS_TYPE;
	}
	
	/**
	 * Null defaults mean disabled. The sibling predicates below dereference their argument without
	 * this guard, so callers must pass non-null defaults to them.
	 */
	public static boolean isClickTradingEnabled(OrderEntryDefaults defaults)
	{
		if (defaults == null)
		{
			return false;
		}
		return defaults.getBooleanProperty(null, "click.trading.enabled", false);
	}
	
	public static boolean isSingleClickEnabled(OrderEntryDefaults defaults)
	{
		return defaults.getBooleanProperty(null, "click.trading.single.click.enabled", false);
	}
	
	public static boolean isDoubleClickEnabled(OrderEntryDefaults defaults)
	{
		return defaults.getBooleanProperty(null, "click.trading.double.click.enabled", false);
	}

	/**
	 * Only a stored placement of 1 centres the ticket on screen. A missing property reads as 0,
	 * which keeps the ticket near the mouse; setClickTradingLocation uses this flag.
	 */
	public static boolean isCenterOnScreen(OrderEntryDefaults defaults)
	{
		int ticketPlacement = defaults.getIntProperty(null, "click.trading.ticketPlacement", 0);
		return ticketPlacement == 1;
	}
	
	public static void performClickTrade(ClickTradingData ctData)
	{
		if (ctData == null || ctData.getSymbolData() == null)
		{
			return;
		}

		// Alt-clicks and any button other than left or right do not trade, so normal selection and
		// context behaviour are left to the table.
		if (!isClickTradingMouseEvent(ctData.getMouseEvent()))
		{
			return;
		}
		
		// The level must be stored before launchAction runs, because launchAction rebuilds its own
		// wrapper from this value.
		ctData.setClickTradingLevel(LEVEL_I);

		SymbolData sd = ctData.getSymbolData();
		ClickTradingDefaults wrapper = new ClickTradingDefaults(Level.I, ctData.getOEDefaults());
		wrapper.setProductType(sd);
		wrapper.setLeftRightClick(ctData.getMouseEvent());
		
		if (wrapper.isLeftClick())
		{
			ctData.setMouseClickSide(LEFT);
		}
		else
		{
			ctData.setMouseClickSide(RIGHT);
		}

		// A multi-leg symbol whose display string is registered as a monitored pair goes to pairs
		// click trading; any other multi-leg symbol goes to MLS click trading. Both return before
		// a view is chosen, because those handlers do their own launching.
		if (wrapper.isMLS())
		{
			MonitoredPair mpair = MonitoredPairMgr.getPair(sd.getDisplaySymbolString());
			boolean pair = (mpair!=null);
			if(pair)
			{
				PairsClickTrading.doClickTrade(ctData, Level.I);
			}
			else
			{
				MLSClickTrading.doMLSClickTrade(ctData, Level.I);
			}
			return;
		}
		
		if (wrapper.isOptions())
		{
			ctData.setView(OEMasterView.OPTION_VIEW);
		}
		else if ((wrapper.isFutures()) || (wrapper.isLME()))
		{
			ctData.setView(OEMasterView.FUTURES_VIEW);
		}
		else
		{
			ctData.setView(OEMasterView.STOCK_VIEW);
		}
		
		// A column with an enabled action never opens a ticket, even if a ticket is also
		// configured for it. The action path runs only when the wrapper resolves a non-null
		// action.
		if (wrapper.isActionEnabledForColumn(ctData.getColumnName()))
		{
			ctData.setAction(wrapper.getActionForColumn(ctData.getColumnName()));
			if (ctData.getAction() != null)
			{
				ctData.setAlsoLoad(wrapper.isAlsoLoadSizeForColumn(ctData.getColumnName()));
				ClickTradingUtil.launchAction(ctData);
			}
		}
		else if (wrapper.isTicketEnabledForColumn(ctData.getColumnName()))
		{
			// A null ticket type means no ticket is configured for this click, and nothing is
			// launched.
			ctData.setViewType(wrapper.getTicketType());
			if (ctData.getViewType() != null)
			{
				ctData.setCustomTicketKey(wrapper.getCustomTicketKey());
				ctData.setSideType(wrapper.getSideForColumn(ctData.getColumnName()));
				ctData.setAlsoLoad(wrapper.isAlsoLoadSizeForColumn(ctData.getColumnName()));
				ctData.setOpenMontage(wrapper.isOpenOEMontage());
				ctData.setAutoPin(wrapper.isAutoPin());
				ctData.setOpenPaused(wrapper.isOpenPaused());
				ctData.setOpenAsTabs(wrapper.isOpenAsTabs());
				ctData.setCursorOverBuySell(wrapper.isCursorOverBuySell());
				// The montage and the plain ticket take the same prepared ctData. The only
				// difference is which window hosts the order-entry view.
				if (ctData.isOpenMontage())
				{
					ClickTradingUtil.launchOEMontage(ctData);
				}
				else
				{
					ClickTradingUtil.launchOrderEntry(ctData);
				}
			}	
		}	
	}
	
	/**
	 * Level II variant used from montage-style windows. Unlike level I, it first rewrites a
	 * generic Price column to Ask or Bid using the row under the mouse, and it always opens a
	 * plain ticket. The montage and open-as-tabs flags are not copied from the wrapper, so they
	 * keep whatever values ctData already carries.
	 */
	public static void performClickTradeLevelII(ClickTradingData ctData)
	{
		if (ctData == null || ctData.getSymbolData() == null)
		{
			return;
		}

		// The remap runs before the mouse check because the column name is needed later even when
		// the event is ignored. It requires a non-null column name.
		ctData.setColumnName(getClickTradingColumnIfPriceColumn(ctData.getParentFrame(), ctData.getMouseEvent(), ctData.getColumnName()));
		
		if (!isClickTradingMouseEvent(ctData.getMouseEvent()))
		{
			return;
		}

		ctData.setClickTradingLevel(LEVEL_II);
		
		ClickTradingDefaults wrapper = new ClickTradingDefaults(Level.II, ctData.getOEDefaults());
		wrapper.setProductType(ctData.getSymbolData());
		wrapper.setLeftRightClick(ctData.getMouseEvent());
		
		if (wrapper.isLeftClick())
		{
			ctData.setMouseClickSide(LEFT);
		}
		else
		{
			ctData.setMouseClickSide(RIGHT);
		}

		if (wrapper.isMLS())
		{
			MonitoredPair  mpair = MonitoredPairMgr.getPair(ctData.getSymbolData().getDisplaySymbolString());
			boolean pair = (mpair!=null);
			if(pair)
			{
				PairsClickTrading.doClickTrade(ctData, Level.II);
			}
			else
			{
				MLSClickTrading.doMLSClickTrade(ctData, Level.II);
			}
			return;
		}
		
		if (wrapper.isOptions())
		{
			ctData.setView(OEMasterView.OPTION_VIEW);
		}
		else if ((wrapper.isFutures()) || (wrapper.isLME()))
		{
			ctData.setView(OEMasterView.FUTURES_VIEW);
		}
		else
		{
			ctData.setView(OEMasterView.STOCK_VIEW);
		}
		
		if (wrapper.isActionEnabledForColumn(ctData.getColumnName()))
		{
			ctData.setAction(wrapper.getActionForColumn(ctData.getColumnName()));
			if (ctData.getAction() != null)
			{
				ctData.setAlsoLoad(wrapper.isAlsoLoadSizeForColumn(ctData.getColumnName()));
				ClickTradingUtil.launchAction(ctData);
			}
		}
		else if (wrapper.isTicketEnabledForColumn(ctData.getColumnName()))
		{
			ctData.setViewType(wrapper.getTicketType());
			if (ctData.getViewType() != null)
			{
				ctData.setCustomTicketKey(wrapper.getCustomTicketKey());
				ctData.setSideType(wrapper.getSideForColumn(ctData.getColumnName()));
				ctData.setAlsoLoad(wrapper.isAlsoLoadSizeForColumn(ctData.getColumnName()));
				ctData.setOpenPaused(wrapper.isOpenPaused());
				ctData.setCursorOverBuySell(wrapper.isCursorOverBuySell());
				ctData.setAutoPin(wrapper.isAutoPin());
				ClickTradingUtil.launchOrderEntry(ctData);
			}	
		}	
	}
	
	/**
	 * Hot-key variant. The side comes from the pressed key's property key instead of from a mouse
	 * button, and no mouse-event check applies. A key that is neither the left nor the right hot
	 * key does nothing.
	 */
	public static void performHotKeyTrade(ClickTradingData ctData)
	{
		if (ctData == null || ctData.getSymbolData() == null)
		{
			return;
		}

		ctData.setIsKeyboardTrade(true);
		ctData.setClickTradingLevel(LEVEL_I);
		
		ClickTradingDefaults wrapper = new ClickTradingDefaults(Level.I, ctData.getOEDefaults());
		wrapper.setProductType(ctData.getSymbolData());
		// The extended properties must be ClickTradingProperties, or this cast throws.
		ClickTradingProperties clickTradingProperties = (ClickTradingProperties) ctData.getExtendedProperties();

		if (isLeftHotKey(clickTradingProperties))
		{
			wrapper.setLeftClick();
			ctData.setMouseClickSide(LEFT);
		}
		else if (isRightHotKey(clickTradingProperties))
		{
			wrapper.setRightClick();
			ctData.setMouseClickSide(RIGHT);
		}
		else
		{
			return;
		}

		if (wrapper.isMLS())
		{
			//MLS Keyboard Trading not supported yet
			return;
		}
		
		// The fallback ticket type if preferences give none: Style A for options and futures,
		// Standard for stocks.
		String defaultViewType = null; 
		if (wrapper.isOptions())
		{
			ctData.setView(OEMasterView.OPTION_VIEW);
			defaultViewType = STYLE_A;
		}
		else if ((wrapper.isFutures()) || (wrapper.isLME()))
		{
			ctData.setView(OEMasterView.FUTURES_VIEW);
			defaultViewType = STYLE_A;
		}
		else
		{
			ctData.setView(OEMasterView.STOCK_VIEW);
			defaultViewType = STANDARD;
		}
		
		String viewType = null;
		// When click trading is disabled, the configured ticket type is ignored and the fallback
		// is used. For example, a hot key on a stock with click trading off opens a Standard stock
		// ticket.
		if (isClickTradingEnabled(ctData.getOEDefaults()))
		{
			viewType = wrapper.getTicketType();	
		}		
		if ((viewType == null) || (viewType.length() == 0))
		{
			viewType = defaultViewType;
		}
		// A ticket type equal to the preferences' action label means the hot key fires the
		// column's action instead of opening a ticket.
		if (ClickTradingPrefsView.ACTION_STR.equalsIgnoreCase(viewType))
		{
			ctData.setAction(wrapper.getActionForColumn(ctData.getColumnName()));
			if (ctData.getAction() != null)
			{
				ctData.setAlsoLoad(wrapper.isAlsoLoadSizeForColumn(ctData.getColumnName()));
				ClickTradingUtil.launchAction(ctData);
			}
		}
		else 
		{
			// Unlike the mouse paths, this branch always launches, because viewType is never null
			// here after the fallback.
			ctData.setViewType(viewType);
			ctData.setCustomTicketKey(wrapper.getCustomTicketKey());
			ctData.setSideType(wrapper.getSideForColumn(ctData.getColumnName()));
			ctData.setAlsoLoad(wrapper.isAlsoLoadSizeForColumn(ctData.getColumnName()));
			ctData.setOpenMontage(wrapper.isOpenOEMontage());
			ctData.setAutoPin(wrapper.isAutoPin());
			ctData.setOpenPaused(wrapper.isOpenPaused());
			ctData.setOpenAsTabs(wrapper.isOpenAsTabs());
			ctData.setCursorOverBuySell(wrapper.isCursorOverBuySell());
			
			if (ctData.isOpenMontage())
			{
				ClickTradingUtil.launchOEMontage(ctData);
			}
			else
			{
				ClickTradingUtil.launchOrderEntry(ctData);
			}
		}	
	}
	
    /**
     * Both checks ask the properties object whether its own property key is bound to the left or
     * the right hot key.
     */
    private static boolean isLeftHotKey(ClickTradingProperties clickTradingProperties)
    {
        return clickTradingProperties.isLeftHotKey(clickTradingProperties.getPropertyKey());
    }
    
    private static boolean isRightHotKey(ClickTradingProperties clickTradingProperties)
    {
    	return clickTradingProperties.isRightHotKey(clickTradingProperties.getPropertyKey());
    }
	
	/**
	 * Only a column named Price in an order montage, montage or option chain window is resolved.
	 * The row under the mouse is tested with the view model's isAskColumn and becomes Ask or Bid.
	 * Any other frame or column name returns the name unchanged; for example, Price in a quote
	 * window stays Price.
	 */
	public static String getClickTradingColumnIfPriceColumn(ILFrame parentFrame, MouseEvent mouseEvent, String columnName)
	{
		if (columnName.equalsIgnoreCase("Price"))
		{
			MMViewModel viewModel = null;
			JTable mmTable = null;
			
			if (parentFrame instanceof OEMMParentFrame)
			{
				OEMMParentFrame frame = (OEMMParentFrame)parentFrame;
				mmTable = frame.getMMParentView().getMmView().getTable();
				viewModel = frame.getMMParentView().getMmView().getTableModel();
			}
			else if (parentFrame instanceof MMFrame)
			{
				MMFrame frame = (MMFrame) parentFrame;
				mmTable = frame.getMMParentView().getMmView().getTable();
				viewModel = frame.getMMParentView().getMmView().getTableModel();
			}				
			else if (parentFrame instanceof OCFrame)
			{
				OCFrame frame = (OCFrame) parentFrame;
				if (frame.getViewContainer().getView() instanceof OCView)
				{
					 OCView view = (OCView) frame.getViewContainer().getView();
					 mmTable = view.getMontage().getMmView().getTable();
					 viewModel = view.getMontage().getMmView().getTableModel();
				}
			}
				

			// If either the table or its model was not found, the name stays Price, and
			// getTradePrice then reads the Price-column attribute.
			if (viewModel != null && mmTable != null)
			{
				int selectedRow = mmTable.rowAtPoint(mouseEvent.getPoint());
				
				if (viewModel.isAskColumn(selectedRow, 2500))
				{
					columnName = "Ask";
				}
				else
				{
					columnName = "Bid";
				}
			}
		}
		
		return columnName;
	}
	
	/**
	 * Maps the originating window class to a short source tag; the first matching instanceof wins.
	 * Any other frame, or null, yields null.
	 */
	public static String clickTradeSource(ILFrame parentFrame)
	{
		String clickTradeSource = null;
		
		if (parentFrame instanceof FutureSpreadsFrame)
		{
			clickTradeSource = "spread-matrix";
		}
		else if (parentFrame instanceof QQFrame)
		{
			clickTradeSource = "quick-quote";
		}
		else if (parentFrame instanceof QuoteWatchParentFrame)
		{
			clickTradeSource = "quote-watch";
		}
		else if (parentFrame instanceof LMEParentFrame)
		{
			clickTradeSource = "lme-quote-watch";
		}
		else if (parentFrame instanceof OEMMParentFrame)
		{
			clickTradeSource = "oe-montage";
		}
		else if (parentFrame instanceof MMFrame)
		{
			clickTradeSource = "montage";
		}
		else if (parentFrame instanceof OCFrame)
		{
			clickTradeSource = "option-chain";
		}
		else if (parentFrame instanceof TradeManagerMainFrame)
		{
			clickTradeSource = "trade-manager";
		}
		else if (parentFrame instanceof UserSpreadFrame)
		{
			clickTradeSource = "uds-view";
		}
		return clickTradeSource;
	}
	
	/**
	 * Resolves the action configured for the clicked column into a plugin and runs its trigger
	 * ability with the click data injected. The wrapper is rebuilt from the stored level and click
	 * side, loads the action into a temporary button, and only the first trigger key is used.
	 * Nothing happens if the button yields no keys, the key matches no plugin in the user's
	 * complete actions list, or the plugin lacks a trigger-handling ability.
	 */
	public static void launchAction(ClickTradingData ctData)
	{
        List<Class<?>> buttonTypesAccepted = new ArrayList<Class<?>>();
		buttonTypesAccepted.add(ExtendedProperties.class);
        buttonTypesAccepted.add(OrderAction.class);
        buttonTypesAccepted.add(RoutingAction.class);

        NActionButton actionButton = new NActionButton("");
		// This wrapper is built without a level and is never given a mouse event, so both the
		// level and the side are reapplied from ctData below.
		ClickTradingDefaults wrapper = new ClickTradingDefaults(ctData.getOEDefaults());
		wrapper.setProductType(ctData.getSymbolData());
		
		if (ctData.getClickTradingLevel() == LEVEL_II)
		{
			wrapper.setLevelII();
		}
		else
		{
			wrapper.setLevelI();
		}
		
		if (ClickTradingUtil.RIGHT.equalsIgnoreCase(ctData.getMouseClickSide()))
		{
			wrapper.setRightClick();
		}
		else
		{
			wrapper.setLeftClick();
		}
		
		wrapper.loadActionButtonForColumn(actionButton, ctData.getColumnName());
		
        List<String> list = actionButton.getTriggerKeyList(ctData.getSymbolData(), buttonTypesAccepted);
        if (list != null && list.size() > 0) 
        {
            NeoPluginNamedList neoPluginNamedList = NeoPluginNamedListCollection.getCompleteActionsList(UserData.getMasterUser());
            NeoPluginDescription neoPluginDescreption = neoPluginNamedList.findPluginFromID(list.get(0));
            if (neoPluginDescreption != null) 
            {
            	NeoPlugin neoPlugin = neoPluginDescreption.getPlugin();
            	// The clone is the object that receives the symbol, price, size and account in
            	// transferDataToNeoPlugin and performs the ability. The side, however, is read
            	// from the listed plugin's attributes.
            	NeoPlugin cloneNeoPlugin = neoPlugin.clone();
                PluginAbilityCollection abilityCollection = cloneNeoPlugin.getAbilityCollection();
                if (abilityCollection != null) 
                {
                    final HandleTriggerAbility handleTriggerAbility = abilityCollection.getHandleTriggerAbility();
                    if (handleTriggerAbility != null) 
                    {
                        PluginAttributes attributes = ((OrderAction)neoPlugin).getAttributes();
                        // Side defaults to 1 when the action has no side attribute. It is used
                        // only to choose which pending target can supply a leaves quantity.
                        int side = 1;
                        IntegerAttribute sideActionAttribute = (IntegerAttribute) attributes.get(26);
                        if (sideActionAttribute != null) 
                        {
                            side = sideActionAttribute.getInteger();
                        }
                        
                        // The target lookup may query asynchronously. The plugin is filled in and
                        // triggered only in the callback, which always runs on the Swing event
                        // thread.
                        ClickTradingUtil.getActionTradeDataTarget(ctData, side, new ObjectReadyListener<NTarget>()
                        {
							@Override
							public void objectReady(NTarget target, int ccode) 
							{
								ClickTradingUtil.transferDataToNeoPlugin(ctData.getParentFrame(), cloneNeoPlugin, ctData.getSymbolData(), ctData.getOEDefaults(), ctData.getColumnName(), ctData.isAlsoLoad(), ctData.isStock(), ctData.isFromTM(), ctData.getTgtLvsQty(), ctData.getAccountName(), ctData.getPrice(), ctData.getSize(), ctData.getMouseEvent(), target); 
				                FinishTriggeredEvent finishTriggeredEvent = new FinishTriggeredEvent();
				        		// The finish event carries the parent frame under the same
				        		// attribute key that transferDataToNeoPlugin uses for the parent
				        		// frame.
				        		finishTriggeredEvent.put(65334, ctData.getParentFrame());
				        		TriggerReceivedEvent triggerReceivedEvent = new TriggerReceivedEvent(ctData.getParentFrame(), finishTriggeredEvent);
				                handleTriggerAbility.performAbility(cloneNeoPlugin, triggerReceivedEvent);
							}
                        });
                    }
                }
            }
        }
	}
	
    /**
     * Trade values for an action. The account is taken directly from the caller, the side is not
     * used, and when the action has a size attribute, that size replaces the order-entry default
     * as the fallback quantity.
     */
    private static ClickTradingData getActionTradeData(OrderEntryDefaults defaults, SymbolData symbolData, OrderAttributes attributes, String columnName, int sideType, boolean alsoLoad, boolean isStock, boolean fromTM, int tgtLvsQty, String accountName, double inPrice, long inSize, NTarget target)
	{
		ClickTradingData tradeData = new ClickTradingData();
		
		tradeData.setAccountName(accountName);
				
		getTradePrice(tradeData, symbolData, columnName, inPrice);
		getTradeSize(tradeData, defaults, symbolData, isStock, columnName, inSize, alsoLoad, fromTM, tgtLvsQty, target, attributes);
		
		return tradeData;
	}

    /**
     * Trade values for a ticket. A trade-manager click keeps the account it was given. Otherwise
     * the account comes from the symbol's defaults, and an empty or missing result is replaced by
     * the NONE string so that a name is always present.
     */
    private static ClickTradingData getOrderEntryTradeData(OrderEntryDefaults defaults, SymbolData symbolData, String columnName, int sideType, boolean alsoLoad, boolean isStock, boolean fromTM, int tgtLvsQty, String accountName, double inPrice, long inSize, NTarget target)
	{
		ClickTradingData tradeData = new ClickTradingData();
		
		tradeData.setSideType(sideType);
		
		if (fromTM)
		{
			tradeData.setAccountName(accountName);
		}
		else
		{
			String accName = getAccountName(defaults, symbolData);
			if ((accName == null) || (accName.isEmpty()))
			{
				tradeData.setAccountName(OrderEntryStrings.NONE_STRING);
			}
			else
			{
				tradeData.setAccountName(accName);
			}
		}
				
		getTradePrice(tradeData, symbolData, columnName, inPrice);
		getTradeSize(tradeData, defaults, symbolData, isStock, columnName, inSize, alsoLoad, fromTM, tgtLvsQty, target, null);
		
		return tradeData;
	}
    
    /**
     * String-input variant. Commas are stripped from the price before parsing, so "1,234.50"
     * becomes 1234.5; an unparsable price stays at -1. The size is parsed only when alsoLoad is
     * set, and "200.0" becomes 200. Because the attribute argument passed is -1, symbol attributes
     * are never consulted and a size of -1 falls back to the default size. Columns outside the
     * four families get neither price nor size.
     */
    private static ClickTradingData getOrderEntryTradeData(OrderEntryDefaults defaults, SymbolData symbolData, String columnName, int sideType, boolean alsoLoad, boolean isStock, String inPriceStr, String inSizeStr, NTarget target)
	{
		ClickTradingData tradeData = new ClickTradingData();
		
		tradeData.setSideType(sideType);
		
		long inSize = -1;
		double inPrice = -1;

		try
		{
			inPriceStr = inPriceStr.replace(",", "");
			inPrice = Double.valueOf(inPriceStr).doubleValue();
		}
		catch (Exception e){}

		if (alsoLoad)
		{
			try
			{
				inSize = Double.valueOf(inSizeStr).longValue();
			}
			catch (Exception e){}
		}
		
		if (columnName.equalsIgnoreCase("Ask") || columnName.equalsIgnoreCase("ASize") || columnName.equalsIgnoreCase("Other Ask"))
		{
			tradeData.setPrice(inPrice);	
			long size = initTradeSize(defaults, symbolData, isStock, inSize, alsoLoad, -1, false, false, -1, target, null);
			tradeData.setSize(size);
		}
		else if (columnName.equalsIgnoreCase("Bid") || columnName.equalsIgnoreCase("BSize") || columnName.equalsIgnoreCase("Other Bid"))
		{
			tradeData.setPrice(inPrice);	
			long size = initTradeSize(defaults, symbolData, isStock, inSize, alsoLoad, -1, false, false, -1, target, null);
			tradeData.setSize(size);
		}		
		else if (columnName.equalsIgnoreCase("Last") || columnName.equalsIgnoreCase("LSize"))
		{
			tradeData.setPrice(inPrice);	
			long size = initTradeSize(defaults, symbolData, isStock, inSize, alsoLoad, -1, false, false, -1, target, null);
			tradeData.setSize(size);
		}
		else if (columnName.equalsIgnoreCase("Last+") || columnName.equalsIgnoreCase("LSize+"))
		{
			tradeData.setPrice(inPrice);	
			long size = initTradeSize(defaults, symbolData, isStock, inSize, alsoLoad, -1, false, false, -1, target, null);
			tradeData.setSize(size);
		}
		
		return tradeData;
	}
	
    /**
     * Sets the price from the column family and leaves it untouched for unknown columns or
     * non-price attributes. A passed price of -1 means none was given: Ask, Bid and Price prefer a
     * given price, whereas Last and Last+ always read the symbol's attribute. The four
     * spread-column families parse a spread attribute and produce 0 when it is unavailable.
     */
    private static void getTradePrice(ClickTradingData tradeData, SymbolData symbolData, String columnName, double inPrice)
    {
    	SymbolAttributeData sad = null;
		if (columnName.equalsIgnoreCase("Ask") || columnName.equalsIgnoreCase("ASize") || columnName.equalsIgnoreCase("Other Ask"))
		{
			if (inPrice != -1)
			{
				tradeData.setPrice(inPrice);
			}
			else
			{
				sad = symbolData.getAttribute(34);
				if (sad instanceof PriceAD)
				{
					tradeData.setPrice(((PriceAD) sad).getDoubleValue());
				}
			}
		}
		else if (columnName.equalsIgnoreCase("Bid") || columnName.equalsIgnoreCase("BSize") || columnName.equalsIgnoreCase("Other Bid"))
		{
			if (inPrice != -1)
			{
				tradeData.setPrice(inPrice);
			}
			else
			{
				sad = symbolData.getAttribute(35);
				if (sad instanceof PriceAD)
				{
					tradeData.setPrice(((PriceAD) sad).getDoubleValue());
				}
			}
		}		
		else if (columnName.equalsIgnoreCase("Last") || columnName.equalsIgnoreCase("LSize"))
		{
			sad = symbolData.getAttribute(116);
			if (sad instanceof PriceAD)
			{
				tradeData.setPrice(((PriceAD) sad).getDoubleValue());
			}
		}
		else if (columnName.equalsIgnoreCase("Last+") || columnName.equalsIgnoreCase("LSize+"))
		{
			sad = symbolData.getAttribute(202);
			if (sad instanceof PriceAD)
			{
				tradeData.setPrice(((PriceAD) sad).getDoubleValue());
			}
		}
		else if (columnName.equalsIgnoreCase("Price"))
		{
			if (inPrice != -1)
			{
				tradeData.setPrice(inPrice);
			}
			else
			{
				sad = symbolData.getAttribute(116);
				if (sad instanceof PriceAD)
				{
					tradeData.setPrice(((PriceAD) sad).getDoubleValue());
				}
			}
		}		
		else if ((columnName.equalsIgnoreCase("CPBid")) || (columnName.equalsIgnoreCase("CQBid")) || 
				 (columnName.equalsIgnoreCase("CP Bid")) || (columnName.equalsIgnoreCase("CQ Bid")))
		{
			tradeData.setPrice(getFutureSpreadPrice(symbolData, 3925));
		}
		else if ((columnName.equalsIgnoreCase("CPAsk")) || (columnName.equalsIgnoreCase("CQAsk")) || 
				 (columnName.equalsIgnoreCase("CP Ask")) || (columnName.equalsIgnoreCase("CQ Ask")))
		{
			tradeData.setPrice(getFutureSpreadPrice(symbolData, 3926));
		}
		else if ((columnName.equalsIgnoreCase("IPBid")) || (columnName.equalsIgnoreCase("IQBid")) || 
				 (columnName.equalsIgnoreCase("IP Bid")) || (columnName.equalsIgnoreCase("IQ Bid")))
		{
			tradeData.setPrice(getFutureSpreadPrice(symbolData, 3929));
		}
		else if ((columnName.equalsIgnoreCase("IPAsk")) || (columnName.equalsIgnoreCase("IQAsk")) || 
				 (columnName.equalsIgnoreCase("IP Ask")) || (columnName.equalsIgnoreCase("IQ Ask")))
		{
			tradeData.setPrice(getFutureSpreadPrice(symbolData, 3930));
		}
    }
    
    /**
     * Chooses which symbol attribute can supply the quantity for the clicked column, and marks the
     * spread columns whose attribute holds a text value. Unknown columns pass -1, which leaves
     * only the passed size, the default size and the leaves override.
     */
    private static void getTradeSize(ClickTradingData tradeData, OrderEntryDefaults defaults, SymbolData symbolData, boolean isStock, String columnName, long inSize, boolean alsoLoad, boolean fromTM, int tgtLvsQty, NTarget target, OrderAttributes attributes)
    {
		long size = inSize;
		int alsoLoadSymbolAttr = -1;
		boolean isFutureSpreadSize = false;

    	if (columnName.equalsIgnoreCase("Ask") || columnName.equalsIgnoreCase("ASize") || columnName.equalsIgnoreCase("Other Ask"))
		{
			alsoLoadSymbolAttr = 103;
		}
		else if (columnName.equalsIgnoreCase("Bid") || columnName.equalsIgnoreCase("BSize") || columnName.equalsIgnoreCase("Other Bid"))
		{
			alsoLoadSymbolAttr = 112;
		}		
		else if (columnName.equalsIgnoreCase("Last") || columnName.equalsIgnoreCase("LSize"))
		{
			alsoLoadSymbolAttr = 3867;
		}		
		else if (columnName.equalsIgnoreCase("Last+") || columnName.equalsIgnoreCase("LSize+"))
		{
			alsoLoadSymbolAttr = 3864;
		}		
		else if ((columnName.equalsIgnoreCase("CPBid")) || (columnName.equalsIgnoreCase("CQBid")) || 
				 (columnName.equalsIgnoreCase("CP Bid")) || (columnName.equalsIgnoreCase("CQ Bid")))
		{
			alsoLoadSymbolAttr = 3927;
			isFutureSpreadSize = true;
		}		
		else if ((columnName.equalsIgnoreCase("CPAsk")) || (columnName.equalsIgnoreCase("CQAsk")) || 
				 (columnName.equalsIgnoreCase("CP Ask")) || (columnName.equalsIgnoreCase("CQ Ask")))
		{
			alsoLoadSymbolAttr = 3928;
			isFutureSpreadSize = true;
		}		
		else if ((columnName.equalsIgnoreCase("IPBid")) || (columnName.equalsIgnoreCase("IQBid")) || 
				 (columnName.equalsIgnoreCase("IP Bid")) || (columnName.equalsIgnoreCase("IQ Bid")))
		{
			alsoLoadSymbolAttr = 3931;
			isFutureSpreadSize = true;
		}		
		else if ((columnName.equalsIgnoreCase("IPAsk")) || (columnName.equalsIgnoreCase("IQAsk")) || 
				 (columnName.equalsIgnoreCase("IP Ask")) || (columnName.equalsIgnoreCase("IQ Ask")))
		{	
			alsoLoadSymbolAttr = 3932;
			isFutureSpreadSize = true;
		}
		
		size = initTradeSize(defaults, symbolData, isStock, size, alsoLoad, alsoLoadSymbolAttr, isFutureSpreadSize, fromTM, tgtLvsQty, target, attributes);
		
		tradeData.setSize(size);
    }
    
    /**
     * Resolves the order quantity in stages. First the passed size, a symbol size when alsoLoad is
     * set, or the default size. Then, if the override setting is on, a pending target's leaves
     * quantity. Example: Ask click, alsoLoad off, no passed size, default 500, minimum mode with
     * 300 leaves gives min(500, 300) = 300. Leaves mode would give 300 even with a default of
     * 1000. The result stays -1 when no default is configured and nothing else applies.
     */
    private static long initTradeSize(OrderEntryDefaults defaults, SymbolData symbolData, boolean isStock, long inSize, boolean alsoLoad, int alsoLoadSymbolAttr, boolean isFuturesSpreadAttr, boolean fromTM, int tgtLvsQty, NTarget target, OrderAttributes attributes)
    {
		long retSize = inSize;
		
		// The -1 fallback lets a missing default show up as -1 rather than as 100. When an
		// action's attributes are supplied, the action's own size replaces it.
		long defaultSize = getDefaultSize(defaults, symbolData, -1);
		if (attributes != null)
		{
			defaultSize = getDefaultSize(attributes);
		}
				
		// A passed size only beats the symbol attribute for the Ask and Bid families. For Last and
		// Last+, alsoLoad replaces even a passed size with the symbol's size attribute.
		if (alsoLoad)
		{
			//if alsoload is true and inSize is not -1 for an ask or bid size attribute, set the retsize to inSize 
			if ((inSize != -1) && ((alsoLoadSymbolAttr == 103) ||(alsoLoadSymbolAttr == 112)  ) )
			{
				retSize = inSize;
			}
			//else if alsoload is true and the alsoloadsymbol attr is not -1 retsize will be the size of the symbolattribute 
			else if (alsoLoadSymbolAttr != -1)
			{
				if (isFuturesSpreadAttr)
				{
					retSize = getFutureSpreadSize(symbolData,alsoLoadSymbolAttr, inSize);
				}
				else
				{
					retSize = getSymbolAttrSize(symbolData, isStock, alsoLoadSymbolAttr, inSize);
				}
			}
		}
		//if alsoload is false and inSize is not -1 for an ask or bid size attribute, set the retsize to inSize 
		else if ((inSize != -1) && ((alsoLoadSymbolAttr == 103) ||(alsoLoadSymbolAttr == 112)  ) )
		{
				retSize = inSize;
		}
		
		if (retSize == -1)
		{
			retSize = defaultSize;
		}
		
		// The leaves override needs a positive leaves quantity. A trade-manager click with a
		// positive tgtLvsQty takes precedence over the target's leaves. Leaves mode wins over
		// minimum mode when both are set.
		boolean overrideQuantity = defaults.getBooleanProperty(null, "tms.overrideQuantity", false);
		if(overrideQuantity)
		{
			boolean overrideQuantityLeaves = defaults.getBooleanProperty(null, "tms.overrideQuantity.leaves", false);
			boolean overrideQuantityMinimum = defaults.getBooleanProperty(null, "tms.overrideQuantity.minimum", false);
			long leaves = -1;
			
			//If fromTM and we have the leaves quantity passed in use it
			if(fromTM && tgtLvsQty > 0)
			{
				leaves = tgtLvsQty;
			}
			else if(target != null)
			{
				tgtLvsQty = target.getLeavesQuantity();
				if (tgtLvsQty > 0)
				{
					leaves = tgtLvsQty;		
				}
			}
			
			if(overrideQuantityLeaves)
			{
				if (leaves > 0)
				{
					retSize = leaves;
				}			
			}
			else if(overrideQuantityMinimum)
			{
				if (leaves > 0)
				{
					// In minimum mode a non-positive size, such as -1 when no default exists, is
					// replaced by the leaves quantity outright rather than taking the minimum.
					if (retSize > 0)
					{
						retSize = Math.min(retSize, leaves);
					}
					else
					{
						retSize = leaves;
					}
				}
			}
		}
		
		return retSize;
    }
    
    /**
     * Reads an integer size attribute; if the attribute is absent or not an IntegerAD, the passed
     * size is returned. For stocks, the bid, ask and last size attributes are scaled by 100, so a
     * stored 5 becomes 500.
     */
    private static long getSymbolAttrSize(SymbolData symbolData, boolean isStock, int sizeAttrID, long inSize)
    {
    	long size = inSize;
    	
    	SymbolAttributeData sad = symbolData.getAttribute(sizeAttrID);
		if (sad instanceof IntegerAD)
		{
			size = ((IntegerAD) sad).getLongValue();
			if (isStock && ((sizeAttrID == 103) || 
							(sizeAttrID == 112) || 
							(sizeAttrID == 3867)))
			{
				size = size * 100;
			}		
		}
		
		return size;
    }
    
    /**
     * Spread size attributes hold text. The text is parsed as a double and truncated, so "12.0"
     * gives 12. An absent or empty value returns the passed size, and a non-numeric value throws
     * NumberFormatException out of this method.
     */
    private static long getFutureSpreadSize(SymbolData symbolData, int sizeAttrID, long inSize)
    {
    	long size = inSize;
    	
    	SymbolAttributeData sad = symbolData.getAttribute(sizeAttrID);
		if (sad instanceof FutureSpreadAD)
		{
			String value = (String) ((FutureSpreadAD) sad).getValue();
			if ((value != null) && (value.length() != 0))
			{
				size = Double.valueOf(value).longValue();
			}
		}
		
		return size;
    }
	
    /**
     * Spread prices are text in the symbol's price format. They are parsed with
     * UniversalNumberFormat set to the symbol's server and display price bases. A missing
     * attribute, an empty value or a parse failure all yield 0, not -1.
     */
    private static double getFutureSpreadPrice(SymbolData symbolData, int priceField)
    {
		SymbolAttributeData sad = symbolData.getAttribute(priceField);
		double price = 0;
		if (sad instanceof FutureSpreadAD)
		{
			String value = (String) ((FutureSpreadAD) sad).getValue();
			if ((value != null) && (value.length() != 0))
			{
                UniversalNumberFormat nfe = new UniversalNumberFormat();
                nfe.setPriceBases(symbolData.getServerPriceBase(), symbolData.getDisplayPriceBase());
                try
                {
                    Number parseNum = nfe.parse(value);
                    price = parseNum.doubleValue();
                }
                catch (ParseException e){}
			}
		}
		return price;
    }

	/**
	 * The action path supplies the side read from the plugin; the ticket path below uses the side
	 * already stored in ctData.
	 */
	private static void getActionTradeDataTarget(ClickTradingData ctData, int sideType, ObjectReadyListener<NTarget> listener)
	{
		getTradeDataTarget(ctData, sideType, listener);
	}

    private static void getOrderEntryTradeDataTarget(ClickTradingData ctData, ObjectReadyListener<NTarget> listener)
	{
		getTradeDataTarget(ctData, ctData.getSideType(), listener);
	}
    
    /**
     * Public entry for callers outside click trading. It builds a minimal ClickTradingData without
     * a clicked target, so a target is queried only if the quantity override is on and alsoLoad is
     * set.
     */
    public static void getOrderEntryTradeDataTarget(OrderEntryDefaults defaults, SymbolData symbolData, int sideType, boolean alsoLoad, ObjectReadyListener<NTarget> listener)
    {
		ClickTradingData ctData = new ClickTradingData();
		ctData.setOEDefaults(defaults);
    	ctData.setSymbolData(symbolData);
		ctData.setSideType(sideType);
		ctData.setAlsoLoad(alsoLoad);
		getTradeDataTarget(ctData, sideType, listener);
    }

    /**
     * Same as above, but also marks trade-manager origin. With fromTM true, no query is made and
     * the listener gets null.
     */
    public static void getOrderEntryTradeDataTarget(OrderEntryDefaults defaults, SymbolData symbolData, int sideType, boolean alsoLoad, boolean fromTM, String accountName, ObjectReadyListener<NTarget> listener)
    {
		ClickTradingData ctData = new ClickTradingData();
		ctData.setOEDefaults(defaults);
    	ctData.setSymbolData(symbolData);
		ctData.setSideType(sideType);
		ctData.setAlsoLoad(alsoLoad);
		ctData.setFromTM(fromTM);
		ctData.setAccountName(accountName);
		getTradeDataTarget(ctData, sideType, listener);
    }
    
	/**
	 * Decides whether a pending target is needed. Override off gives null. A target the user
	 * clicked is returned as is. Otherwise a query runs only for non-trade-manager clicks with
	 * alsoLoad set, for the account resolved from the defaults. Every path answers the listener
	 * later on the Swing thread, and defaults must be non-null.
	 */
	private static void getTradeDataTarget(ClickTradingData ctData, int sideType, ObjectReadyListener<NTarget> listener)
	{
		OrderEntryDefaults defaults = ctData.getOEDefaults();
		boolean overrideQuantity = defaults.getBooleanProperty(null, "tms.overrideQuantity", false);
		if(!overrideQuantity)
		{
			notifyObjectReadyListenerLater(listener, null, 0);
			return;
		}
		else
		{
			NTarget target = ctData.getTargetClicked();
			if (target != null)
			{
				notifyObjectReadyListenerLater(listener, target, 0);
				return;
			}
			SymbolData symbolData = ctData.getSymbolData();			
			boolean alsoLoad = ctData.isAlsoLoad();
			boolean fromTM = ctData.isFromTM();
			
			if (!fromTM && alsoLoad)
			{	
				getTarget(symbolData, getAccountName(defaults, symbolData), sideType, listener);
			}
			else
			{
				notifyObjectReadyListenerLater(listener, null, 0);
			}
		}
	}
	
	/**
	 * Without a symbol or a non-empty account, the listener gets null and no query is made. The
	 * 3000 is handed to the target service unchanged. A side of -1 matches any side; otherwise
	 * only targets on that side qualify.
	 */
	private static void getTarget(SymbolData symbolData, String accountName, int sideType, ObjectReadyListener<NTarget> listener)
    {
    	if ((symbolData == null) || (!Util.isNotEmpty(accountName)))
    	{
			notifyObjectReadyListenerLater(listener, null, 0);
    		return;
    	}

		StringOut.println("ClickTradingUtil click trade target query begin");
		TargetPluginServiceImpl.getTargetList(symbolData, accountName, 3000, new ObjectReadyListener<List<NTarget>>()
		{
			@Override
			public void objectReady(List<NTarget> list, int ccode)
			{
				StringOut.println("ClickTradingUtil click trade target query complete");
				
				NTarget target = null;
				
				if ((list != null) && (list.size() > 0))
				{
					if (sideType == -1)
					{
						target = findOldestTarget(list);
					}
					else
					{
						target = findOldestTargetMatchingSide(list, sideType);
					}
				}
				
				notifyObjectReadyListenerLater(listener, target, ccode);
			}
		});
    }
	
	/**
	 * Results are always posted with invokeLater, even when they are known immediately. Listeners
	 * therefore run on the event thread after the current event finishes, whichever path produced
	 * them. A null listener is ignored.
	 */
	private static void notifyObjectReadyListenerLater(final ObjectReadyListener<NTarget> listener, final NTarget target, final int ccode)
	{
		if (listener != null)
		{
			SwingUtilities.invokeLater(new Runnable()
			{
				@Override
				public void run()
				{
					listener.objectReady(target, ccode);
				}
			});
		}
	}
	
	/**
	 * An action's size comes from its attribute 22, or -1 if the action has none.
	 */
	private static long getDefaultSize(OrderAttributes attributes)
	{
		long size = -1;
		
		IntegerAttribute shares = (IntegerAttribute) attributes.get(22);
		if (shares != null)
		{
			size = shares.getInteger();
		}
		
		return size;
	}
	
	/**
	 * Public callers get 100 when no initial size is configured. The private overload lets
	 * initTradeSize use -1 instead to tell that case apart.
	 */
	public static long getDefaultSize(OrderEntryDefaults defaults, SymbolData symbolData)
	{
		return getDefaultSize(defaults, symbolData, 100);
	}
	
	/**
	 * Reads the initial size from the symbol's order default set and truncates it, so "250.0"
	 * gives 250. A missing set, a missing value or unparsable text leaves the fallback.
	 */
	private static long getDefaultSize(OrderEntryDefaults defaults, SymbolData symbolData, long defaultSizeIfNotFound)
	{
		long size = defaultSizeIfNotFound;
		
        OrderDefaultSet defaultSet = defaults.getOrderDefaultSet(symbolData.getSubscribedSymbolString());
        if (defaultSet != null)
        {
            String value = CustomDefaultsUtil.getStringProperty(symbolData, defaults, defaultSet, "oe.default.initialSize");
            if (value != null)
            {
                try
                {
                   size = Double.valueOf(value).longValue();
                }
                catch (Exception e){}
            }
        }
		
		return size;
	}

    /**
     * The configured account is stored as a display name and translated to the real account name
     * when the server's collection knows it; otherwise the configured text is kept. A NONE or
     * blank setting skips the translation and is returned as stored. Only when no name was read at
     * all is the first account from the server collection used, which needs that collection to
     * exist.
     */
    public static String getAccountName(OrderEntryDefaults defaults, SymbolData symbolData)
    {
		String accountName = null;
		if (symbolData != null)
		{
			OrderDefaultSet defaultSet = defaults.getOrderDefaultSet(symbolData.getSubscribedSymbolString());
			if (defaultSet != null)
			{
				// Resolve the display name to the account name unless the account is 'none'
				accountName = CustomDefaultsUtil.getStringProperty(symbolData, defaults, defaultSet, "oe.account.name", null);
				if ((accountName != null) && (accountName.trim().length() > 0) && (!accountName.equalsIgnoreCase(OrderEntryStrings.NONE_STRING)))
				{
					OEAccountCollection collection = OEServerConnection.getAccountCollection();
					if (collection != null)
					{
						OEMessageAccount account = collection.getAccountByDisplayName(accountName);
						if (account != null)
						{
							try
							{
								accountName = account.getAccountName();
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
						}
					}
				}
			}
		}
		
		if (accountName == null)
		{
			List<OEMessageAccount> accounts = OEServerConnection.getAccountCollection().getAccountList();
			if (accounts.size() > 0)
			{
				try
				{
					accountName = accounts.get(0).getAccountName();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		return accountName;
	}
	
	/**
	 * Returns the pending target with positive leaves that has the earliest init time; ties keep
	 * the first one in the list, and if none qualify the result is null. Example: pending targets
	 * created at times 200 and 100, both with leaves, give the one at 100.
	 */
	private static NTarget findOldestTarget(List<NTarget> targetList)
	{
		NTarget oldestTarget = null;
		long oldestTime = Long.MAX_VALUE;
		
		NTarget target;
		long subTargetTime;
		for (NTarget x : targetList)
		{
			target = x;
			if ((target.getLeavesQuantity() > 0) && (target.isPending()))
			{
				subTargetTime = target.getInitTime().getTime();
				if (subTargetTime < oldestTime)
				{
					oldestTime = subTargetTime;
					oldestTarget = target;
				}
			}
		}
		
		return oldestTarget;
	}
	
	/**
	 * Same search restricted to targets whose side equals the requested side.
	 */
	private static NTarget findOldestTargetMatchingSide(List<NTarget> targetList, int side)
	{
		NTarget oldestTarget = null;
		long oldestTime = Long.MAX_VALUE;
		
		NTarget target;
		long subTargetTime;
		for (NTarget x : targetList)
		{
			target = x;
			if ((target.getLeavesQuantity() > 0) && (target.isPending()) && (target.getSide() == side))
			{
				subTargetTime = target.getInitTime().getTime();
				if (subTargetTime < oldestTime)
				{
					oldestTime = subTargetTime;
					oldestTarget = target;
				}
			}
		}
		
		return oldestTarget;
	}
	 
    /**
     * Builds the message a ticket uses to prefill itself. Price goes in field 61, size in 22 and
     * level in 61773. The side is added only when it is not -1, the focus field goes in 212, and
     * the account goes in 145 when one was resolved.
     */
    public static OEMessage getOEMessage(OrderEntryDefaults defaults, SymbolData symbolData, String columnName, int sideType, boolean alsoLoad, boolean isStock, boolean fromTM, int tgtLvsQty, String accountName, double price, long size, NTarget target, boolean cursorOverBuySell, int clickTradingLevel)
    {
		ClickTradingData tradeData = getOrderEntryTradeData(defaults, symbolData, columnName, sideType, alsoLoad, isStock, fromTM, tgtLvsQty, accountName, price, size, target);    	
	    OEMessage oeMessage = OEMessageFactory.createOETradeMessage();
	    
		oeMessage.addField(new OEFieldDouble(61, tradeData.getPrice()));
		oeMessage.addField(new OEFieldLong(22, tradeData.getSize()));
		oeMessage.addField(new OEFieldLong(61773, clickTradingLevel));
		if (sideType != -1)
		{
			oeMessage.addField(new OEFieldLong(26, sideType));
		}
		String focusField = getFocusField(columnName, cursorOverBuySell);
		oeMessage.addField(new OEFieldString(212, focusField));
		if (tradeData.getAccountName() != null)
		{
			oeMessage.addField(new OEFieldString(145, tradeData.getAccountName()));			
		}
		
	    return oeMessage;
    }
    
    /**
     * String-input variant. It adds the same fields except the account, so the ticket keeps its
     * own account selection.
     */
    public static OEMessage getOEMessage(OrderEntryDefaults defaults, SymbolData symbolData, String columnName, int sideType, boolean alsoLoad, boolean isStock, String price, String size, NTarget target, boolean cursorOverBuySell, int clickTradingLevel)
    {
		ClickTradingData tradeData = getOrderEntryTradeData(defaults, symbolData, columnName, sideType, alsoLoad, isStock, price, size, target);    	
	    OEMessage oeMessage = OEMessageFactory.createOETradeMessage();
	    
		oeMessage.addField(new OEFieldDouble(61, tradeData.getPrice()));
		oeMessage.addField(new OEFieldLong(22, tradeData.getSize()));
		oeMessage.addField(new OEFieldLong(61773, clickTradingLevel));
		if (sideType != -1)
		{
			oeMessage.addField(new OEFieldLong(26, sideType));
		}
		String focusField = getFocusField(columnName, cursorOverBuySell);
		oeMessage.addField(new OEFieldString(212, focusField));
		
	    return oeMessage;
    }

    /**
     * Builds the symbol message a ticket or montage loads when it switches symbol. The security
     * type is 3 unless the symbol is a future (1), a futures-related spread or multi-leg (1, plus
     * field 681), or an option (2). Futures and options also get contract size and tick value. The
     * trade type chooses the buy or sell flavour of the previous-close data.
     */
    public static OEMessage getOEMessage(SymbolData symbolData, int tradeType)
    {
        OEMessage oeMessage = OEMessageFactory.createOETradeMessage();

        // Add the alternate IDs of the symbol
        OEUtil.appendAlternateIDs(symbolData, oeMessage);

        OEFieldString oeSymbolField = new OEFieldString(19, symbolData.getRentazoSymbol());
        oeMessage.addField(oeSymbolField);

		int securityType = 3;
        if (symbolData.isFuture())
        {
        	securityType = 1;
			// Get contract size and tick value
			OEUtil.addContractSize(oeMessage, symbolData);
			OEUtil.addTickValue(oeMessage, symbolData);
        }
        else if (SymbolDataUtil.isFuturesRelated(symbolData) && SymbolDataUtil.isSpreadOrMultiLegType(symbolData))
        {
        	securityType = 1;
        	OEUtil.addContractSize(oeMessage, symbolData);
        	OEUtil.addTickValue(oeMessage, symbolData);
        	oeMessage.replaceField(new OEFieldLong(681, 8192));
        }
        else if (symbolData.isOption())
        {
        	securityType = 2;
			OEUtil.addContractSize(oeMessage, symbolData);
			OEUtil.addTickValue(oeMessage, symbolData);
        }
        OEUtil.addCMEMultiplier(oeMessage, symbolData);
        OEUtil.addPCloseOrOther(oeMessage, symbolData, OEUtil.isTradeTypeBuy(tradeType));

        oeMessage.replaceField(new OEFieldLong(245, securityType));

        OEUtil.addInstrumentType(oeMessage, symbolData);
        
        oeMessage.replaceField(new OEFieldLong(29, symbolData.getExchangeInt()));
        
        return oeMessage;
    }
	
	/**
	 * Chooses which ticket field takes focus. Cursor-over-buy/sell wins outright. A price column
	 * focuses size, because the price has already been filled from the click. Any other column
	 * focuses price.
	 */
	private static String getFocusField(String columnName, boolean cursorOverBuySell)
	{
		String field = PRICE_FIELD;
		
		if (cursorOverBuySell)
		{
			field = BUY_SELL_SEND_FIELD;
		}
		else if (ClickTradingColumns.isAnyPriceColumn(columnName))
		{
			field = SIZE_FIELD;
		}
		
		return field;
	}
	
	/**
	 * Opens the order montage for a click. In tab mode, unpinned tickets are hidden first, and the
	 * first showing montage that has a pushpin and a tabbed panel gets a new order-entry tab,
	 * after which the method returns. If no such montage exists, a new montage frame is built;
	 * unpinned montages are closed, unpinned tickets are hidden, and the new frame is registered
	 * and configured.
	 */
	public static void launchOEMontage(ClickTradingData ctData)
	{
		if (ctData.isOpenAsTabs())
		{
			WindowManager winManager = WindowManager.getInstance();
			Iterator<MainFrame> it = winManager.getShowing().iterator();
			while (it.hasNext())
			{
				MainFrame frame = it.next();
				
				// hide any unpinned Order Entry windows
				if (frame instanceof OEParentFrame)
				{
					OEParentFrame oeParentFrame = (OEParentFrame)frame;
					OEToolBar toolBar = oeParentFrame.getMasterView().getCurrentView().getToolBar();
					
					if (!toolBar.isPushPinSelected())
					{
						if (oeParentFrame.getMasterView() != null)
							oeParentFrame.getMasterView().getCurrentView().closingClickTradingWindow();
						
						oeParentFrame.setVisible(false);
						
					}
				}
			}
			
			WindowManager windowManager = WindowManager.getInstance();
			Iterator<MainFrame> iterator  = windowManager.getShowing().iterator();
			while(iterator.hasNext())
			{
				MainFrame frame = iterator.next();
				if (frame instanceof OEMMParentFrame)
				{
					OEMMParentFrame oeMMParentFrame = (OEMMParentFrame)frame;
					if (!oeMMParentFrame.isVisible())
					{
						// A montage that is listed as showing but is not visible is disposed and
						// skipped, so it can't receive the new tab.
						oeMMParentFrame.dispose();
						oeMMParentFrame = null;
						continue;
					}
					
					OEMMParentView oeMMParentView = oeMMParentFrame.getOEMMView().getMMView();
					if (oeMMParentView.isPushPinAvailable())
					{
						NTabbedPanel tabbedPanel = oeMMParentFrame.getOEMMView().getTabbedPanel();
						if (tabbedPanel != null)
						{
							OEMMParentView mmv = oeMMParentFrame.getOEMMView().getMMView();
							TitledTab tab = (TitledTab) tabbedPanel.getSelectedTab();
							if (tab != null && tab.getContentComponent() instanceof OEMasterView)
							{
								
								// The previous tab's master view is unlinked from the montage in
								// both directions before the new master view is linked, so montage
								// events reach only the newest tab.
								OEMasterView prevOEMaster = (OEMasterView) tab.getContentComponent();
								prevOEMaster.removeOEViewListener(mmv);
								OEViewBaseline oev = prevOEMaster.getOEView();
								mmv.removeOEMMListener(oev);

							}
							try
							{
								OEMasterView oeMaster = oeMMParentFrame.getOEMMView().createOEMasterView(ctData.getOEDefaults(), ctData.getView());
								oeMMParentFrame.getOEMMView().setOEMasterView(oeMaster);
								String windowID = oeMMParentFrame.getLayoutID();
								mmv.addOEMMListener(oeMaster.getOEView());
								oeMaster.addOEViewListener(mmv);
								oeMMParentFrame.getOEMMView().setupLinkage();
								// The new tab is appended at the end and selected.
								// setInitialDefaultsForTicket and getOEMasterView take the last
								// tab, and delayedSetVisible takes the selected one.
								tabbedPanel.addTabWithCloseButton("", oeMaster, -1);
								tabbedPanel.setSelectedIndex(tabbedPanel.getTabCount() - 1);
								setPushPin(ctData);
								setInitialView(ctData);
								setInitialDefaultsForMontage(oeMMParentFrame, ctData);
								setClickTradingLayoutForMontage(oeMaster, windowID, ctData);
								setClickTradingDefaultsForMontage(oeMMParentFrame, ctData);
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
							return;
						}
					}

				}
			}
		}
        

		try
		{
			// The new montage opens floating. The ticket action properties are copied only after
			// loadDefaultLayout, because the layout supplies the values being copied.
			OEMMParentFrame oeMMFrame = new OEMMParentFrame(true, ctData.isOpenAsTabs(), dockingState, ctData.getView());
			oeMMFrame.loadDefaultLayout();
			// Copy the ticket action properties after the default layout is loaded
			transferTicketActionProperties(oeMMFrame.getMasterView(), ctData);
			
			setPushPin(ctData);
			setInitialView(ctData);
			setInitialDefaultsForMontage(oeMMFrame, ctData);
			setClickTradingLocation(oeMMFrame, ctData);
			
			WindowManager windowManager = WindowManager.getInstance();
			Iterator<MainFrame> iterator  = windowManager.getShowing().iterator();
			while(iterator.hasNext())
			{
				MainFrame frame = iterator.next();
				// close any unpinned Order Montage windows
				if (frame instanceof OEMMParentFrame)
				{
					OEMMParentFrame oeMMParentFrame = (OEMMParentFrame)frame;
					OEMMParentView oeMMParentView = oeMMParentFrame.getOEMMView().getMMView();
					if (!oeMMParentView.isPushPinSelected())
					{
						oeMMParentFrame.dispose();
						windowManager.removeWindow(oeMMParentFrame);
					}
				}
				// hide any unpinned Order Entry windows
				else if (frame instanceof OEParentFrame)
				{
					OEParentFrame oeParentFrame = (OEParentFrame)frame;
					OEToolBar toolBar = oeParentFrame.getMasterView().getCurrentView().getToolBar();
					if (!toolBar.isPushPinSelected())
					{
						if (oeParentFrame.getMasterView() != null)
							oeParentFrame.getMasterView().getCurrentView().closingClickTradingWindow();
						oeParentFrame.setVisible(false);
					}
				}
			}
			// The new frame is added to the window manager only after the sweep above. The saved
			// click-trading layout and the symbol timers are then applied to it.
			windowManager.addWindow(oeMMFrame);
			setClickTradingLayoutForMontage(oeMMFrame.getMasterView(), oeMMFrame.getLayoutID(), ctData);
			setClickTradingDefaultsForMontage(oeMMFrame, ctData);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Loads the user's saved click-trading layout for this window type, if one exists. The layout
	 * is found under the window ID plus "Default", and the master view's part under that plus
	 * "OEMaster"; for example, window X uses XDefault and XDefaultOEMaster. After the layout
	 * loads, the ticket action properties are copied again from the view it configured.
	 */
	private static void setClickTradingLayoutForMontage(final OEMasterView oeMaster, final String windowID, ClickTradingData ctData)
	{
		if (oeMaster != null)
		{
			SettingsCollection setColl = UserData.getMasterUser().getSettingsCollection(0);

			if (setColl != null)
			{
				SettingsData settingsData = setColl.get(windowID + "Default");
				if (settingsData != null) 
				{
					String oeMasterWindowId = windowID + "Default" + "OEMaster";
					oeMaster.loadClickTradingLayout(oeMasterWindowId, settingsData);
					transferTicketActionProperties(oeMaster, ctData);
				}
			}
		}
	}

	/**
	 * Copies every property whose key contains "ticket.action", plus the reference-ID display and
	 * OTC destination settings, from the view's defaults into the click's defaults. The click
	 * defaults later pushed into the view therefore keep these values. The OTC destination is
	 * written even when empty.
	 */
	private static void transferTicketActionProperties(OEMasterView oeMasterView, ClickTradingData ctData)
	{
		OrderEntryDefaults def = oeMasterView.getCurrentView().getDefaults();
		
		Enumeration<?> keyEnum = def.getProperties().propertyNames();
		while (keyEnum.hasMoreElements())
		{
			String key = (String) keyEnum.nextElement();
			if (key.contains("ticket.action"))
			{
				String value = def.getProperty(null, key);
				ctData.getOEDefaults().setProperty(null, key, value);
			}
		}
		// Carry over the reference ID display setting
		String diplayRefIDString = def.getProperty(null, "oe.key.refrence.id.display", "false");
		ctData.getOEDefaults().setProperty(null, "oe.key.refrence.id.display", diplayRefIDString);
		// Carry over the OTC destination, blank if there is none
		String dest = def.getProperty(null, "oe.key.otcDestination", "");
		ctData.getOEDefaults().setProperty(null, "oe.key.otcDestination", dest);
	}

	private static void setPushPin(ClickTradingData ctData)
	{
		ctData.setAutoPin(ctData.isAutoPin());
	}

	/**
	 * In tab mode, the cached frame for this key is dropped only when it is unpinned and already
	 * hidden, so a visible unpinned frame is reused. Outside tab mode, MDI frames that are
	 * unpinned are disposed, and the whole cache is cleared, which leaves pinned frames open but
	 * no longer cached. The launcher then builds or reuses the ticket.
	 */
	public static void launchOrderEntry(ClickTradingData data)
	{
		if (data.isOpenAsTabs())
		{
			String frameKey = createFrameKey(data);
			OEParentFrame oeFrame = oeFrames.get(frameKey);
			if (oeFrame != null)
			{
				OEToolBar toolBar = oeFrame.getMasterView().getCurrentView().getToolBar();
				
				if (!toolBar.isPushPinSelected())
				{
					if (!oeFrame.isVisible())
					{
						oeFrames.remove(frameKey);
						oeFrame.dispose();
						oeFrame = null;
					}
				}
			}
		}
		else
		{
			if (ILFrame.getDefaultFrameType() == NFrameType.MDI)
			{
				for (OEParentFrame oeFrame : oeFrames.values())
				{
					OEToolBar toolBar = oeFrame.getMasterView().getCurrentView().getToolBar();
					if (!toolBar.isPushPinSelected())
					{
						oeFrame.dispose();
						oeFrame = null;
					}
				}
				oeFrames.clear();
			}
		}

		ClickTradingLauncher launcher = ClickTradingLauncherUtil.getOETicketLauncher(data);
		launcher.launch();
	}
	
	/**
	 * Returns the live cache, so changes made by callers affect which frames later clicks reuse.
	 */
	public static HashMap<String, OEParentFrame> getOEFrames()
	{
		return oeFrames;
	}
	
	/**
	 * Reuses an unpinned cached frame by clearing its symbol and reapplying the view type to the
	 * defaults. Otherwise it builds a floating frame that disposes on close, whose initial view
	 * type is taken from the click, listened to as both a window and a component. The new frame
	 * replaces any cached entry, so a pinned frame stays open but is no longer cached.
	 */
	private static OEParentFrame getOEParentFrame(final OrderEntryDefaults defaults, final String view, final String customTicketKey, final String viewType, boolean openAsTabs) throws Exception
	{
		String frameKey = createFrameKey(view, customTicketKey, viewType);
		OEParentFrame oeFrame = oeFrames.get(frameKey);
		if (oeFrame != null && !oeFrame.getMasterView().getCurrentView().getToolBar().isPushPinSelected())
		{
			oeFrame.getMasterView().getCurrentView().getSymbolTextField().setText("");
			setInitialView(defaults, view, customTicketKey, viewType);
		}
		else
		{
			frameCreated = true;
			oeFrame = new OEParentFrame(true, dockingState, openAsTabs, view)
		    { 
				@Override
		        protected void setInitalViewType(OrderEntryDefaults oeDefaults)
		        {
		            ClickTradingUtil.setInitialView(defaults, view, customTicketKey, viewType);
		        }
		    };
		    oeFrame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		    
		    ClickTradingWindowListener clickTradingWindowListener = new ClickTradingWindowListener(oeFrame);
		    oeFrame.addWindowListener(clickTradingWindowListener);
		    oeFrame.addComponentListener(clickTradingWindowListener);	
		    
		    oeFrames.put(frameKey, oeFrame);
		}
		
	    return oeFrame;
	}
	
	/**
	 * The key is the view and the view type joined by a colon, with the custom ticket key appended
	 * only when present. For example, view V, type T and key K give "V:T:K", and no key gives
	 * "V:T". A null ctData gives the empty key.
	 */
	public static String createFrameKey(ClickTradingData ctData)
	{
		if (ctData == null)
		{
			return "";
		}
		return createFrameKey(ctData.getView(), ctData.getCustomTicketKey(), ctData.getViewType());
	}
	
	public static String createFrameKey(String view, String customTicketKey, String viewType)
	{
		String frameKey = view + ":" + viewType;
		if (customTicketKey != null)
		{
			frameKey = frameKey + ":" + customTicketKey;
		}
		return frameKey;
	}

    /**
     * Reacts only to the global-defaults-changed service event. It refreshes both levels' cached
     * defaults and disposes every cached ticket frame, pinned or not, so the next click builds
     * frames with the new defaults. invokeAndWait blocks the event delivery until that work
     * finishes.
     */
    private static class ClickTradingPrefChangedListener extends EREventListener
    {
    	public ClickTradingPrefChangedListener(Object target)
		{
			super(target);
		}

		@Override
		public void doEvent(EventObject event) 
		{
			if (event instanceof OEServiceChangedEvent) 
			{
				OEServiceChangedEvent oeEvent = (OEServiceChangedEvent) event;
				Object service = oeEvent.getService();
				if (service instanceof String && ((String)service).equals("global.defaults.changed"))
				{
					try {
						new InvokeLater() 
				        {                
				            public void run() 
				            {
								// Refresh the custom defaults as they may have changed
								ClickTradingLevelIUtil.refreshDefaults();
								ClickTradingLevelIIUtil.refreshDefaults();
								
					    		for (OEParentFrame oeFrame : oeFrames.values())
					    		{
									oeFrame.dispose();
									oeFrame = null;
								}

					    		oeFrames.clear();
				            }                
				        }.invokeAndWait(); 
					} 
					catch (Exception e)
					{
						e.printStackTrace();
					}

				}
			}
		}
    }
    
	/**
	 * Maps a preferences ticket label to a stock view morph name; unknown labels give STANDARD.
	 * The split-button variants map to the same morph as their plain versions (for example, both
	 * alternate labels give STANDARD_2). useSplitButton is what tells them apart.
	 */
	public static String getStockViewType(String viewType)
	{
		String type = OEView.OEViewMorph.STANDARD.toString();
		if (viewType.equalsIgnoreCase(ClickTradingPrefsView.STANDARD_SV_STR))
		{
			type = OEView.OEViewMorph.STANDARD.toString();
		}
		else if (viewType.equalsIgnoreCase(ClickTradingPrefsView.ALTERNATE_STR))
		{
			type = OEView.OEViewMorph.STANDARD_2.toString();
		}
		else if (viewType.equalsIgnoreCase(ClickTradingPrefsView.ALTERNATE_SV_STR))
		{
			type = OEView.OEViewMorph.STANDARD_2.toString();
		}
		else if (viewType.equalsIgnoreCase(ClickTradingPrefsView.SIMPLE_STR))
		{
			type = OEView.OEViewMorph.SIMPLE.toString();
		}
		else if (viewType.equalsIgnoreCase(ClickTradingPrefsView.CONDENSED_STR))
		{
			type = OEView.OEViewMorph.CONDENSED.toString();
		}
		else if (viewType.equalsIgnoreCase(ClickTradingPrefsView.QUICK_ENTRY_STR))
		{
			type = OEView.OEViewMorph.MINI.toString();
		}
		else if (viewType.equalsIgnoreCase(ClickTradingPrefsView.PRO_STYLE_STR))
		{
			type = OEView.OEViewMorph.JANESTREET.toString();
		}
		else if (viewType.equalsIgnoreCase(ClickTradingPrefsView.CUSTOM_TICKET_STR))
		{
			type = OEView.OEViewMorph.STANDARD_CUSTOM.toString();
			// The custom ticket ID is set separately from the view type
		}

		return type;
	}
	
	/**
	 * Maps a preferences label to an options layout style; any unrecognised label gives styleA.
	 */
	public static String getOptionStyle(String viewType)
	{
		String type = "styleA";
		if (viewType.equalsIgnoreCase(ClickTradingPrefsView.STYLE_B_STR))
		{
			type = "styleB";
		}
		else if (viewType.equalsIgnoreCase(ClickTradingPrefsView.STYLE_C_STR))
		{
			type = "styleC";
		}
		else if (viewType.equalsIgnoreCase(ClickTradingPrefsView.CUSTOM_TICKET_STR))
		{
			type = "styleCustom";
			// The custom ticket ID is set separately from the view type
		}

		return type;
	}
	
	/**
	 * Maps a preferences label to a futures view style; any unrecognised label gives styleA.
	 */
	public static String getFuturesStyle(String viewType)
	{
		String type = "styleA";
		if (viewType.equalsIgnoreCase(ClickTradingPrefsView.STYLE_B_STR))
		{
			type = "styleB";
		}
		if (viewType.equalsIgnoreCase(ClickTradingPrefsView.STYLE_C_STR))
		{
			type = "styleC";
		}
		else if (viewType.equalsIgnoreCase(ClickTradingPrefsView.CUSTOM_TICKET_STR))
		{
			type = "styleCustom";
			// The custom ticket ID is set separately from the view type
		}
		

		return type;
	}
	
	/**
	 * Returns text rather than a boolean because the result is stored directly as a defaults
	 * property. Only the two split-button labels give "true".
	 */
	public static String useSplitButton(String viewType)
	{
		String type = "false";
		if (viewType.equalsIgnoreCase(ClickTradingPrefsView.STANDARD_SV_STR) ||
			viewType.equalsIgnoreCase(ClickTradingPrefsView.ALTERNATE_SV_STR))
		{
			type = "true";
		}		
		return type;
	}
	
	/**
	 * Injects the click's symbol, mouse event, parent frame, click-trading flag and focus into an
	 * action's attributes, then overrides size, price and account with values computed for the
	 * action. A multi-order action is updated on its own attributes and on each single-order
	 * child. A child gets the new symbol only if it already had one, and each child's side comes
	 * from its own attribute. A broker action is updated directly. A pairs action gets only the
	 * symbol and the caller's account.
	 */
	static void transferDataToNeoPlugin(ILFrame parentFrame, NeoPlugin neoPlugin, SymbolData symbolData, OrderEntryDefaults defaults, String columnName, boolean alsoLoad, boolean isStock, boolean fromTM, int tgtLvsQty, String accountName, double inPrice, long inSize, MouseEvent mouseEvent, NTarget target)
	{
		if (neoPlugin instanceof MultiOrderAction)
		{
			ActionData actionData = new ActionData();
	    	MultiOrderAction action = (MultiOrderAction) neoPlugin;
	    	OrderAttributes attributes = (OrderAttributes) action.getAttributes();
	        SymbolData oldSymbolData = getSymbolData(neoPlugin);
	        actionData.setSymbolData(oldSymbolData);
			attributes.put(65335, symbolData);
			attributes.put(61733, mouseEvent);
			attributes.put(65334, parentFrame);
			
			BooleanAttribute clickTradingAttr = new BooleanAttribute(65101, true);
			attributes.put(clickTradingAttr.getID(), clickTradingAttr);
			
			// Plugin actions never ask for cursor-over-buy/sell focus, so only price or size focus
			// is possible here.
			String focusField = getFocusField(columnName, false);
			StringAttribute focusAttr = new StringAttribute(212, focusField);
			attributes.put(focusAttr.getID(), focusAttr);

	        Iterator<NeoAction> iterator = action.actionIterator();
	        while (iterator.hasNext())
	        {
		        NeoAction nextAction = iterator.next(); 
		        if (nextAction instanceof SingleOrderAction)
		        {
			        actionData = new ActionData();
		        	SingleOrderAction singleOrderAction = (SingleOrderAction) nextAction;
		        	attributes = (OrderAttributes) singleOrderAction.getAttributes();
			        oldSymbolData = getSymbolData(singleOrderAction);
			        actionData.setSymbolData(oldSymbolData);
			        if (oldSymbolData != null)
			        {
			        	attributes.put(65335, symbolData);
			        }
					int side = 1;
					IntegerAttribute sideActionAttribute = (IntegerAttribute) attributes.get(26);
					if (sideActionAttribute != null) 
					{
						side = sideActionAttribute.getInteger();
					}
			        ClickTradingData actionTradeData = getActionTradeData(defaults, symbolData, attributes, columnName, side, alsoLoad, isStock, fromTM, tgtLvsQty, accountName, inPrice, inSize, target);
					// Size is written only when one was resolved and is narrowed to int for the
					// attribute. When a price is written, the attribute 65328 entry is removed
					// alongside it.
					if (actionTradeData.getSize() != -1)
			        {
						IntegerAttribute shares = (IntegerAttribute)attributes.get(22); 
						actionData.setShares(shares);
						shares = new IntegerAttribute(22, (int) actionTradeData.getSize()); 
						attributes.put(shares.getID(), shares);
			        }					
					if (actionTradeData.getPrice() != -1)
			        {
						IntegerAttribute priceType = (IntegerAttribute)attributes.get(65328);
						actionData.setPriceType(priceType);
						attributes.remove(65328);
						DoubleAttribute price = (DoubleAttribute)attributes.get(61); 
						actionData.setPrice(price);
						price = new DoubleAttribute(61, actionTradeData.getPrice()); 
						attributes.put(price.getID(), price);
					}
					if (actionTradeData.getAccountName() != null)
			        {
						StringAttribute accountNameAttr = (StringAttribute)attributes.get(24); 
						actionData.setAccountName(accountNameAttr);
						accountNameAttr = new StringAttribute(24, actionTradeData.getAccountName()); 
						attributes.put(accountNameAttr.getID(), accountNameAttr);
					}
					attributes.put(focusAttr.getID(), focusAttr);
		        }		        
	        }	        
		}
		else if (neoPlugin instanceof BrokerAction)
		{
			ActionData actionData = new ActionData();
	    	OrderAttributes attributes = (OrderAttributes) neoPlugin.getAttributes();
	        SymbolData oldSymbolData = (SymbolData)attributes.get(65335);
	        actionData.setSymbolData(oldSymbolData);
			attributes.put(65335, symbolData);
			attributes.put(61733, mouseEvent);
			attributes.put(65334, parentFrame);

			BooleanAttribute clickTradingAttr = new BooleanAttribute(65101, true);
			attributes.put(clickTradingAttr.getID(), clickTradingAttr);
			
			int side = 1;
			IntegerAttribute sideActionAttribute = (IntegerAttribute) attributes.get(26);
			if (sideActionAttribute != null) 
			{
				side = sideActionAttribute.getInteger();
			}
			        
	        ClickTradingData actionTradeData = getActionTradeData(defaults, symbolData, attributes, columnName, side, alsoLoad, isStock, fromTM, tgtLvsQty, accountName, inPrice, inSize, target);
	        if (actionTradeData.getSize() != -1)
			{
				IntegerAttribute shares = (IntegerAttribute)attributes.get(22); 
				actionData.setShares(shares);
				shares = new IntegerAttribute(22, (int) actionTradeData.getSize()); 
				attributes.put(shares.getID(), shares);
			}						
			if (actionTradeData.getPrice() != -1)
			{
				IntegerAttribute priceType = (IntegerAttribute)attributes.get(65328);
				actionData.setPriceType(priceType);
				attributes.remove(65328);
				DoubleAttribute price = (DoubleAttribute)attributes.get(61); 
				actionData.setPrice(price);
				price = new DoubleAttribute(61, actionTradeData.getPrice()); 
				attributes.put(price.getID(), price);
			}
			if (actionTradeData.getAccountName() != null)
			{
				StringAttribute accountNameAttr = (StringAttribute)attributes.get(24); 
				actionData.setAccountName(accountNameAttr);
				accountNameAttr = new StringAttribute(24, actionTradeData.getAccountName()); 
				attributes.put(accountNameAttr.getID(), accountNameAttr);
			}
			
			String focusField = getFocusField(columnName, false);
			StringAttribute focusAttr = new StringAttribute(212, focusField);
			attributes.put(focusAttr.getID(), focusAttr);
		}
		else if (neoPlugin instanceof PairsAction)
		{
			ActionData actionData = new ActionData();
	    	OrderAttributes attributes = (OrderAttributes) neoPlugin.getAttributes();
	        SymbolData oldSymbolData = (SymbolData)attributes.get(65335);
	        actionData.setSymbolData(oldSymbolData);
			attributes.put(65335, symbolData);
		        
			if (accountName != null)
	        {
				StringAttribute accountNameAttr = (StringAttribute)attributes.get(24); 
				actionData.setAccountName(accountNameAttr);
				accountNameAttr = new StringAttribute(24, accountName); 
				attributes.put(accountNameAttr.getID(), accountNameAttr);
			}
		}
		else
		{
			StringOut.println("unknown");
		}		
	}
	
	/**
	 * Returns the symbol stored on an action under attribute 65335, or null when that entry is
	 * missing or is not SymbolData.
	 */
	public static SymbolData getSymbolData(NeoPlugin action) 
	{
		SymbolData symbolData = null;
		OrderAttributes attributes = (OrderAttributes) action.getAttributes();
		Object temp = attributes.get(65335);
		if (temp instanceof SymbolData)
		{
			symbolData = (SymbolData) temp;
		}
		return symbolData;
	}
	
	/**
	 * Writes the view-type properties for the chosen master view into the defaults before the
	 * ticket is built. For example, a split-button standard label sets viewType STANDARD and
	 * splitbutton "true". A custom ticket key is stored only when the style resolves to custom and
	 * the key is non-empty.
	 */
	public static void setInitialView(ClickTradingData data)
	{
		setInitialView(data.getOEDefaults(), data.getView(), data.getCustomTicketKey(), data.getViewType());
	}
	private static void setInitialView(OrderEntryDefaults defaults, final String view, final String customTicketKey, final String viewType)
	{
		 if (view.equalsIgnoreCase(OEMasterView.STOCK_VIEW))
		 {
			String stockViewType = getStockViewType(viewType);
		    defaults.setProperty(null, "oe.view.viewType", stockViewType);
		    defaults.setProperty(null, "oe.view.splitbutton", useSplitButton(viewType));
		    // If the viewType is the custom stock ticket, set the saved key
		    if (stockViewType.equalsIgnoreCase(OEView.OEViewMorph.STANDARD_CUSTOM.toString()) &&
					customTicketKey != null && !customTicketKey.isEmpty())
			{
				defaults.setProperty(null, "oe.view.customTicketKey", customTicketKey);
			}
		 }
		 else if (view.equalsIgnoreCase(OEMasterView.OPTION_VIEW))
		 {
			String optionsStyle = getOptionStyle(viewType);
		    defaults.setProperty(null, "oe.view.optionsLayoutStyle", optionsStyle);
		    if (optionsStyle.equalsIgnoreCase("styleCustom") &&
				customTicketKey != null && !customTicketKey.isEmpty())
			{
				defaults.setProperty(null, "oe.view.options.customTicketKey", customTicketKey);
			}
		 }
		 else if (view.equalsIgnoreCase(OEMasterView.FUTURES_VIEW))
		 {
			String futuresStyle = getFuturesStyle(viewType);
		    defaults.setProperty(null, "oe.view.futures.viewStyle", futuresStyle);
		    if (futuresStyle.equalsIgnoreCase("styleCustom") &&
					customTicketKey != null && !customTicketKey.isEmpty())
			{
				defaults.setProperty(null, "oe.view.futures.customTicketKey", customTicketKey);
			}
		 }
	}
	
	/**
	 * Pushes the click defaults into the target master view and starts it in click-trading mode.
	 * The master view is the one passed in, else the last tab, else the frame's own. Each view's
	 * own reference-ID display setting, and for options the CMTA setting, is copied into the click
	 * defaults first so that setDefaults does not lose them. Options also turn off saving and
	 * cycling. If no master view is found, the defaults are edited but nothing else happens.
	 */
	public static void setInitialDefaultsForTicket(OEParentFrame oeFrame, OEMasterView inMasterView, ClickTradingData data)
	{
	    OrderEntryDefaults defaults = data.getOEDefaults();
		String view = data.getView();
		int sideType = data.getSideType();
		
		OEMasterView masterView = null;
		if (inMasterView != null)
		{
			masterView = inMasterView;
		}
		else if (oeFrame.getTabbedPanel() != null)
		{
	        NTabbedPanel tabbedPanel = oeFrame.getTabbedPanel(); 
	        TitledTab tab = (TitledTab)tabbedPanel.getTabAt(tabbedPanel.getTabCount() - 1);
	        if (tab != null && tab.getContentComponent() instanceof OEMasterView)
	        {
				masterView = (OEMasterView) tab.getContentComponent();
			}
		}
		else
		{
			masterView = oeFrame.getMasterView();
		}

	    if (view.equalsIgnoreCase(OEMasterView.FUTURES_VIEW))
	    {
		    if (masterView != null)
			{
			    // The futures ticket preselects buy only for side 1; any other side, including -1,
			    // selects sell.
			    defaults.setProperty(null, "oe.view.futures.selectBuy", Boolean.toString(sideType == 1));
				boolean displayRefID = masterView.getFuturesView().getDefaults().getBooleanProperty(null, "oe.key.refrence.id.display", false);
			    defaults.setBooleanProperty(null, "oe.key.refrence.id.display", displayRefID);
			    masterView.getFuturesView().setDefaults(defaults);
			}
	    }
	    else if (view.equalsIgnoreCase(OEMasterView.OPTION_VIEW))
	    {
	    	if (masterView != null)
			{
	    		boolean displayRefID = masterView.getOptionsView().getDefaults().getBooleanProperty(null,"oe.key.refrence.id.display",false);
	    		defaults.setBooleanProperty(null, "oe.key.refrence.id.display", displayRefID);
	    		boolean hideCmta = masterView.getOptionsView().getDefaults().getBooleanProperty(null, "oe.view.hideCMTA", false);
	    		defaults.setBooleanProperty(null, "oe.view.hideCMTA", hideCmta);
	    		defaults.setBooleanProperty(null, "oe.view.options.saveOptionInLayout", false); 
	    		defaults.setBooleanProperty(null, "oe.view.options.cycleOptionOutbound", false); 
				masterView.getOptionsView().setDefaults(defaults);
			}
		}
	    else
	    {
	    	if (masterView != null)
			{
	    		boolean  displayRefID = masterView.getOEView().getDefaults().getBooleanProperty(null, "oe.key.refrence.id.display", false );
	    		defaults.setBooleanProperty(null, "oe.key.refrence.id.display", displayRefID);
	    		masterView.getOEView().setDefaults(defaults);
			}
	    }
	    if(masterView == null)
	    	return;
	    
	    // The view is unlinked, unlocked and locked again after a delay only in locked-panel mode
	    // 2. A locally built message carrying "AlreadyConnected" is then handled as if it had been
	    // received, passing 17 to the event factory.
	    masterView.setCurrentView(view, false, true);
	    masterView.getCurrentView().updateDefaults(defaults, false);
		masterView.getCurrentView().setLaunchedByClickTrading(true);
		masterView.getCurrentView().getToolBar().getLinkButton().setLinked(0);
        masterView.getCurrentView().lockPanel(false);
        boolean lockOrderPanel = OESettingsData.isLockedOrderPanel();  
        int lockPanelMode = OESettingsData.getLockedOrderPanelMode();
        if (lockOrderPanel && lockPanelMode == 2)
        {
        	masterView.getCurrentView().delayLocked();
        }
        OEMessage alreadyConnectedMessage =  OEMessageFactory.createOEMessage(65);
        OEFieldString alreadyConnectedTag = new OEFieldString(508,"AlreadyConnected");
        alreadyConnectedMessage.addField(alreadyConnectedTag);
        OEMessageReceivedEvent event = OEMessageEventFactory.createOEMessageEvent(oeFrame, alreadyConnectedMessage, "OEMessageReceivedEvent", 17);
        masterView.getCurrentView().handleMessage(event);
	}
	
	/**
	 * Montage counterpart of setInitialDefaultsForTicket. It always uses the frame's master view,
	 * does not carry the reference-ID or CMTA settings over, and sends the same locally built
	 * message.
	 */
	private static void setInitialDefaultsForMontage(OEMMParentFrame oeMMFrame, ClickTradingData data)
	{
	    OrderEntryDefaults defaults = data.getOEDefaults();
		String view = data.getView();
		int sideType = data.getSideType();

	    if (view.equalsIgnoreCase(OEMasterView.FUTURES_VIEW))
	    {
		    defaults.setProperty(null, "oe.view.futures.selectBuy", Boolean.toString(sideType == 1));
		    oeMMFrame.getMasterView().getFuturesView().setDefaults(defaults);
	    }
	    else if (view.equalsIgnoreCase(OEMasterView.OPTION_VIEW))
	    {
			oeMMFrame.getMasterView().getOptionsView().setDefaults(defaults);
		}
	    else if (view.equalsIgnoreCase(OEMasterView.STOCK_VIEW))
	    {
	    	oeMMFrame.getMasterView().getOEView().setDefaults(defaults);
	    }
	    
	    oeMMFrame.getMasterView().setCurrentView(view, false, true);
	    oeMMFrame.getMasterView().getCurrentView().updateDefaults(defaults, false);
	    oeMMFrame.getMasterView().getCurrentView().setLaunchedByClickTrading(true);
	    oeMMFrame.getMasterView().getCurrentView().getToolBar().getLinkButton().setLinked(0);
        oeMMFrame.getMasterView().getCurrentView().lockPanel(false);
        boolean lockOrderPanel = OESettingsData.isLockedOrderPanel();  
        int lockPanelMode = OESettingsData.getLockedOrderPanelMode();
        if (lockOrderPanel && lockPanelMode == 2)
        {
        	oeMMFrame.getMasterView().getCurrentView().delayLocked();
        }
        OEMessage alreadyConnectedMessage =  OEMessageFactory.createOEMessage(65);
        OEFieldString alreadyConnectedTag = new OEFieldString(508,"AlreadyConnected");
        alreadyConnectedMessage.addField(alreadyConnectedTag);
        OEMessageReceivedEvent event = OEMessageEventFactory.createOEMessageEvent(oeMMFrame, alreadyConnectedMessage, "OEMessageReceivedEvent", 17);
        oeMMFrame.getMasterView().getCurrentView().handleMessage(event);
	}

	/**
	 * Gets a cached or new ticket frame and loads the default layout only for a new one, with
	 * symbol loading disabled so the click's symbol is set later. Failures are printed and logged;
	 * if the frame could not be obtained, null is returned.
	 */
	public static OEParentFrame getOEParentFrame(final ClickTradingData data)
	{
		OEParentFrame oeFrame = null;
		
		try
		{
			oeFrame = getOEParentFrame(data.getOEDefaults(), data.getView(), data.getCustomTicketKey(), data.getViewType(), data.isOpenAsTabs());
			if (frameCreated)
			{
				frameCreated = false;
				OpenWindowEvent openWindowEvent = new OpenWindowEvent(new Object(), "");
				openWindowEvent.setLoadSymbol(false);
				oeFrame.loadDefaultLayout(openWindowEvent);
			}
		}
		catch (Exception exception)
		{
			exception.printStackTrace();
			logger.error("Exception ", new ClickTradingException("Unknown exception! Couldn't create an OEParentFrame with ClickTradeSettings.", exception));

		}
		
		return oeFrame;
	}
	
	/**
	 * Only applies when the user clicked a target. The master view is taken from the ticket or
	 * montage frame when none is given, and the current view is asked to simulate cycling to that
	 * target.
	 */
	private static void notifyPluginsTargetCycled(final MainFrame frame, OEMasterView masterView, ClickTradingData data)
	{
		final NTarget target = data.getTargetClicked();
		if (target != null)
		{
			if ((masterView == null) && (frame != null))
			{
				if (frame instanceof OEParentFrame)
				{
					masterView = ((OEParentFrame)frame).getMasterView();
				}
				else if (frame instanceof OEMMParentFrame)
				{
					masterView = ((OEMMParentFrame)frame).getMasterView();
				}
			}
			if (masterView != null)
			{
				masterView.getCurrentView().simulateCycleTargetEvent(data.getSymbolData(), target);
			}
		}
	}

		/**
		 * Prefills a ticket in a fixed order. First it sets the symbol and waits until the view
		 * reports the change. Then it looks up a target, reloads the default layout for the first
		 * tab in tab mode, pushes defaults (options are skipped), and builds the prefill message
		 * with the reference ID in field 64789 when present. Finally it hands the message over and
		 * schedules showing. The master view must resolve to non-null.
		 */
		public static void setClickTradingDefaultsForTicketAsync(final OEParentFrame oeFrame, OEMasterView inMasterView, final ClickTradingData data, final boolean firstTab)
		{
			if (data.getParentFrame() instanceof KeyboardTradingFocusHandler)
			{
				oeFrame.setClickTradeDispatcher((KeyboardTradingFocusHandler) data.getParentFrame());
			}
			OEMasterView masterView = getOEMasterView(oeFrame, inMasterView);

			OEView oeView = masterView.getCurrentView();
			
			setSymbolAndAsyncWaitForReady(oeView, data, new ObjectReadyListener<Object>()
			{
				@Override
				public void objectReady(Object notUsed, int ccode)
				{
					ClickTradingUtil.getOrderEntryTradeDataTarget(data, new ObjectReadyListener<NTarget>() 
				    {
						@Override
				    	public void objectReady(NTarget target, int ccode)
						{
				        	String view = data.getView();
					    	
							if (data.isOpenAsTabs() && firstTab)
							{
								oeFrame.loadDefaultLayout();
								oeFrame.getMasterView().getCurrentView().lockPanel(false);    
							}
							
							if (!view.equalsIgnoreCase(OEMasterView.OPTION_VIEW))
							{
								masterView.getCurrentView().updateDefaults(data.getOEDefaults(), false);
							}
							
					    	OEMessage message = ClickTradingUtil.getOEMessage(data.getOEDefaults(), data.getSymbolData(), data.getColumnName(), data.getSideType(), data.isAlsoLoad(), 
					    															data.isStock(), data.isFromTM(), data.getTgtLvsQty(), data.getAccountName(), data.getPrice(), data.getSize(), 
					    															target, data.isCursorOverBuySell(), data.getClickTradingLevel());
							
					        if (!Util.isEmpty(data.getRefID()))
					        {
					        	message.addField(new OEFieldString(64789, data.getRefID()));
					        }
					        
							masterView.setClickTradingOEMessage(message);
							oeFrame.setClickTradingDefaults(masterView, message, view);
							notifyPluginsTargetCycled(oeFrame, masterView, data); 
							
							if (data.isAdjustSizeAfterLoad())
							{
								((DockingLayout)oeFrame.getContainerLayout()).adjustSize();
							}
							
							delayedSetVisible(oeFrame, masterView, data, firstTab);
							
							oeFrame.clickTradingInitDone();							
				        }
				    });				
				}
			});
		}
		
		/**
		 * Shows the ticket 200 ms later with a one-shot Swing timer, so the work runs on the event
		 * thread after the prefill has settled. If the view, toolbar or link button is missing,
		 * the frame stays hidden. Keyboard trades are placed over the calling window; mouse trades
		 * go near the click or the screen centre. An iconified frame is restored and brought to
		 * the front.
		 */
		private static void delayedSetVisible(final OEParentFrame oeFrame, final OEMasterView masterView, final ClickTradingData data, final boolean firstTab)
		{
			int delay = 200;
			Timer timer = new Timer(delay, new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent event) 
				{
					OEView oeView = masterView.getCurrentView();
					if (oeView == null)
					{
						StringOut.println("ClickTradingUtil: OEView is null");
						return;
					}

					OEToolBar toolbar = oeView.getToolBar();
					if (toolbar == null)
					{
						StringOut.println("ClickTradingUtil: OEToolBar is null");
						return;						
					}
					
					LinkButton linkButton = toolbar.getLinkButton();
					if (linkButton == null)
					{
						StringOut.println("ClickTradingUtil: LinkButton is null");
						return;						
					}
					linkButton.setLinked(0);
					masterView.getCurrentView().getToolBar().getPushPinToggleButton().setSelected(data.isAutoPin());
					String toolTip = ClickTradingUtil.TICKET_CLOSE_STR;
		   	        if (data.isAutoPin())
		   	        {
		   	        	toolTip = ClickTradingUtil.TICKET_OPEN_STR;
		   	        }
					masterView.getCurrentView().getToolBar().getPushPinToggleButton().setToolTipText(toolTip);
					masterView.getCurrentView().setLaunchedByClickTrading(true);
					
					if (oeFrame.getTabbedPanel() != null)
					{
				        NTabbedPanel tabbedPanel = oeFrame.getTabbedPanel();
						TitledTab tab = (TitledTab)tabbedPanel.getSelectedTab();
						if (tab != null && tab.getContentComponent() instanceof OEMasterView)
						{
							OEMasterView oeMaster = (OEMasterView)tab.getContentComponent();
							// With tabs, keyboard placement applies only to the first tab; later
							// tabs follow the mouse placement rule.
							if (firstTab && data.isKeyboardTrade())
							{
								setKeyboardTradingLocation(oeFrame, data.getParentFrame());
							}
							else
							{
								setClickTradingLocation(oeFrame, data);
							}
							
							oeMaster.packAgainLaterClickTrading(data.getMouseEvent());
							oeMaster.setTitle();
							oeFrame.setVisible(true);
							int currentState = oeFrame.getExtendedState();
							if ((currentState & Frame.ICONIFIED) == Frame.ICONIFIED)
							{
								oeFrame.setState(Frame.NORMAL);
								oeFrame.toFront();
							}

							checkOpenPaused(oeFrame, oeMaster, data.isOpenPaused());
							setCursorOverBuySellSendButton(oeMaster, data.isCursorOverBuySell());
							oeFrame.setBestFocus();
						}
					}
					else
					{	
						if (data.isKeyboardTrade())
						{
							setKeyboardTradingLocation(oeFrame, data.getParentFrame());
						}
						else
						{
							setClickTradingLocation(oeFrame, data);
						}
						
						masterView.packAgainLaterClickTrading(data.getMouseEvent());
				        oeFrame.pack();
						oeFrame.setVisible(true);
				        oeFrame.pack();
				        
						checkOpenPaused(oeFrame, masterView, data.isOpenPaused());
						setCursorOverBuySellSendButton(masterView, data.isCursorOverBuySell());
						oeFrame.setBestFocus();
					}
					if (data.getTargetClicked() != null)
					{
						notifyPluginsTargetCycled(oeFrame, masterView, data);
					}
				}
			});
			timer.setRepeats(false);	
			timer.start();
		}
		
		/**
		 * Same selection order as setInitialDefaultsForTicket: given view, else last tab, else the
		 * frame's master view. The result is null when the last tab holds something else.
		 */
		private static OEMasterView getOEMasterView(OEParentFrame oeFrame, OEMasterView inMasterView)
		{
			OEMasterView oeMasterView = null;

			if (inMasterView != null)
			{
				oeMasterView = inMasterView;
			}
			else if (oeFrame.getTabbedPanel() != null)
			{
		        NTabbedPanel tabbedPanel = oeFrame.getTabbedPanel(); 
		        TitledTab tab = (TitledTab) tabbedPanel.getTabAt(tabbedPanel.getTabCount() - 1);
		        if (tab != null && tab.getContentComponent() instanceof OEMasterView)
		        {
					oeMasterView = (OEMasterView) tab.getContentComponent();
				}
			}
			else
			{
				oeMasterView = oeFrame.getMasterView();
			}

			return oeMasterView;
		}
		
		/**
		 * The ready flag is reset before the symbol is set, so the wait cannot see a stale ready
		 * state from an earlier change. A pool thread then polls every 100 ms for up to 1000 ms,
		 * or 2000 ms for options. The listener is called on the event thread whether the view
		 * became ready or the wait timed out; for example, readiness at about 300 ms ends the wait
		 * after three polls.
		 */
		private static void setSymbolAndAsyncWaitForReady(OEView oeView, ClickTradingData data, ObjectReadyListener<Object> readyListener)
		{
			OEMessage oeMessage = ClickTradingUtil.getOEMessage(data.getSymbolData(), data.getSideType());
			
			  if (oeView instanceof OptionsTicket) 
			  {
				  ((OptionsTicket) oeView).setChangeOptionSymbolCalled(false); 
				  } 
			  else
			  { 
				  oeView.startTrackingChangeSymbolReady(); 
				  }
			  
			oeView.setClickTradingSymbol(oeMessage);
			CompletableFuture.runAsync(() ->
			{
			    // Prepare to notify when ready, and wait for ready
				long maxWait = 1000;
				if (oeView instanceof OptionsTicket)
				{
					maxWait = 2000;
				}
				
			    long startTime = System.currentTimeMillis();
			    long elapsedTime = 0;
				
			    boolean changeSymbolReady = false;
			    do
			    {
			    	try
			    	{
			    		// The loop sleeps before its first check, so at least 100 ms always
			    		// passes. An interrupt is printed and polling continues.
			    		Thread.sleep(100);
			    	}
			    	catch (InterruptedException e)
			    	{
						StringOut.printException(e);
			    	}
			        
			        if (oeView instanceof OptionsTicket)
			        {
			        	changeSymbolReady = ((OptionsTicket)oeView).isChangeOptionSymbolCalled();
			        }
			        else
			        {
			        	changeSymbolReady = oeView.isChangeSymbolReady();
			        }
			        
			        elapsedTime = (System.currentTimeMillis() - startTime);
			    } while (!changeSymbolReady && elapsedTime < maxWait);
			    
				SwingUtilities.invokeLater(() ->
			    {
			    	readyListener.objectReady(null, 0);
			    });
			});
		}
		
		/**
		 * Prefills a new montage. The symbol listener is registered first so that it sees the
		 * symbol change made by the first timer. On that first change it builds and applies the
		 * prefill message, then removes itself, so later symbol edits are not affected. The two
		 * timers run on separate java.util.Timer threads. For stocks both use 300 ms, so their
		 * relative order is not fixed.
		 */
		private static void setClickTradingDefaultsForMontage(final OEMMParentFrame oeMMFrame, final ClickTradingData ctData)
		{
			oeMMFrame.getMasterView().getCurrentView().getSymbolTextField().addSymbolTextFieldChangedListener(new SymbolTextFieldChangedListener()
			{
				@Override
				public void symbolChanged(String newSymbol) 
				{	
					final SymbolTextFieldChangedListener thisSymbolListener = this;
					ClickTradingUtil.getOrderEntryTradeDataTarget(ctData, new ObjectReadyListener<NTarget>()
					{
						@Override
						public void objectReady(NTarget target, int ccode) 
						{

							OEMessage message = ClickTradingUtil.getOEMessage(ctData.getOEDefaults(), ctData.getSymbolData(), ctData.getColumnName(), ctData.getSideType(), ctData.isAlsoLoad(), ctData.isStock(), ctData.isFromTM(), ctData.getTgtLvsQty(), ctData.getAccountName(), ctData.getPrice(), ctData.getSize(), target, ctData.isCursorOverBuySell(), ctData.getClickTradingLevel());
					        if (!Util.isEmpty(ctData.getRefID()))
					        {
					        	message.addField(new OEFieldString(64789, ctData.getRefID()));
					        }
							
					        OEMasterView oeMasterView = oeMMFrame.getMasterView();
							oeMasterView.getCurrentView().updateDefaults(ctData.getOEDefaults(), false);
							oeMasterView.setClickTradingOEMessage(message);
							oeMMFrame.setClickTradingDefaults(message, ctData.getView());	
							notifyPluginsTargetCycled(oeMMFrame, oeMasterView, ctData );
							
							// remove listener
							oeMasterView.getCurrentView().getSymbolTextField().removeSymbolTextFieldChangedListener(thisSymbolListener);
						}
					});
				}
				
				@Override
				public void targetChanged(NTarget newTarget)
				{
					//do nothing
				}
			});
						
			final SymbolData symbolData = ctData.getSymbolData();
			// Options get 1000 ms before the symbol is set, other symbols 300 ms. An option's
			// symbol string gets ",O" appended, and the montage panel is synced to the subscribed
			// symbol.
			final int delay = symbolData.isOption() ? 1000 : 300;
			
	        new java.util.Timer().schedule( 
	    		        new java.util.TimerTask() 
	    		        {
	    		        	public void run() 
	    		        	{
						        new InvokeLater() 
						        {                
						            public void run() 
						            {
						          	   OEMessage oeMessage = ClickTradingUtil.getOEMessage(symbolData, ctData.getSideType());
						        	   oeMMFrame.setClickTradingSymbol(oeMessage); 
						        	   
						        	   String symbolString = null;
									   OEMasterView masterView = oeMMFrame.getMasterView();
									   symbolString = symbolData.getRentazoSymbol();
									   if(symbolData.isOption())
									   {
										   symbolString = symbolString+",O";   
									   }							
									   masterView.setClickTradingSymbolString(symbolString);		        				      		
						        	   if (symbolData.isOption())
						        	   {
						        		   symbolString = symbolData.getSubscribedSymbolString();
						        		   oeMMFrame.getMMParentView().setSymbol(symbolString);
						        		   oeMMFrame.getMMParentView().syncSymbol(symbolString);
						        	   }	        	   
						            }                
						        }.invoke();                 
	    		        	}
	    		        }, 
	    		        delay);
			
	        new java.util.Timer().schedule( 
    		        new java.util.TimerTask() 
    		        {
    		        	public void run() 
    		        	{
					        new InvokeLater() 
					        {                
					            public void run() 
					            {
									oeMMFrame.getMasterView().packAgainLaterClickTrading(ctData.getMouseEvent());
									
								    oeMMFrame.getOEMMView().getMMView().getPushPinToggleButton().setSelected(ctData.isAutoPin());

								    String toolTip = ClickTradingUtil.TICKET_CLOSE_STR;
						   	        if (ctData.isAutoPin())
						   	        {
						   	        	toolTip = ClickTradingUtil.TICKET_OPEN_STR;
						   	        }
					   	            oeMMFrame.getOEMMView().getMMView().getPushPinToggleButton().setToolTipText(toolTip);
					   	            
						   	        NTabbedPanel tabbedPanel = oeMMFrame.getOEMMView().getTabbedPanel();
						   	        // The montage splitters are reset only when the montage shows
						   	        // at most one tab. Icons for the other ticket kinds are then
						   	        // removed so that only the click's view remains.
						   	        boolean setSpinnerSplitPane = true;
						   	        
								   	if (tabbedPanel != null)
						   	        {
								   		if (tabbedPanel.getTabCount() > 1)
								   		{
								   			setSpinnerSplitPane = false;
								   		}
						   	        }
								   	
									String view = ctData.getView();
									if (setSpinnerSplitPane)
									{
										oeMMFrame.getOEMMView().getMMView().updateClickTradeSplitterLocations();
									}
									if (view.equalsIgnoreCase(OEMasterView.STOCK_VIEW))
									{
										oeMMFrame.getMasterView().removeTicketIcons(false, true, true, true); // just show the stock view
									}
									else if (view.equalsIgnoreCase(OEMasterView.OPTION_VIEW))
									{
										oeMMFrame.getMasterView().removeTicketIcons(true, false, true, true); // just show the option view
									}
									else if (view.equalsIgnoreCase(OEMasterView.FUTURES_VIEW))
									{
										oeMMFrame.getMasterView().removeTicketIcons(true, true, false, true); // just show the futures view
									}
									
									oeMMFrame.setVisible(true);
									int currentState = oeMMFrame.getExtendedState();
									if ((currentState & Frame.ICONIFIED) == Frame.ICONIFIED)
									{
										oeMMFrame.setState(Frame.NORMAL);
										oeMMFrame.toFront();
									}

									checkOpenPaused(oeMMFrame, oeMMFrame.getMasterView(), ctData.isOpenPaused());
									setCursorOverBuySellSendButton(oeMMFrame.getMasterView(), ctData.isCursorOverBuySell());
					            }                
					        }.invoke();                 
    		        	}
    		        }, 
    		        300);    	
	        
	        // Called right away, before either timer has fired, so init-done does not wait for the
	        // symbol or for showing.
	        oeMMFrame.clickTradingInitDone();
		}

		
		/**
		 * Parses "key:value" pairs separated by "|" into a trade message. Keys are numeric IDs or
		 * field names. Only price, level, size, side, focus and account are kept, and commas are
		 * stripped from price and size. StringTokenizer merges repeated delimiters, so "22::100"
		 * still gives size 100, but a value containing a colon gives three tokens and is dropped.
		 * A non-numeric value for a numeric field throws. Field 61776 is added only for a
		 * non-empty string.
		 */
		public static OEMessage getOEMessageFromString(String messageStr)
		{
			OEMessage oeMessage = OEMessageFactory.createOETradeMessage();
			
			if ((messageStr != null) && (messageStr.length() > 0))
			{
				StringTokenizer barTokens = new StringTokenizer(messageStr, "|");
				
				// Iterate all the tokens from the custom message string
				while (barTokens.hasMoreTokens())
				{
					String token = barTokens.nextToken();
					
					if ((token != null) && (token.contains(":")))
					{
						StringTokenizer colonTokens = new StringTokenizer(token, ":");
						if (colonTokens.countTokens() == 2)
						{
							String key = colonTokens.nextToken();
							String value = colonTokens.nextToken();
							
							// Get the numeric key for the field
							int fieldID = -1;
							try
							{
								fieldID = Integer.valueOf(key);
							}
							catch (NumberFormatException ex)
							{
								Integer temp = OEFields.fieldIdOf(key);
								if ((temp != null) && (temp != -1))
								{
									fieldID = temp;
								}
							}
							
							if (fieldID != -1)
							{
								// Add the field to the OEMessage and convert to the appropriate type
								if (fieldID == 61)
								{
									value = value.replaceAll(",", "");
									oeMessage.addField(new OEFieldDouble(61, Double.valueOf(value).doubleValue())); 
								}
								
								else if (fieldID == 61773)
								{
									oeMessage.addField(new OEFieldLong(61773, Long.valueOf(value).longValue()));
								}
								
								else if (fieldID == 22)
								{
									value = value.replaceAll(",", "");
									oeMessage.addField(new OEFieldLong(22, Long.valueOf(value).longValue()));
								}
								
								else if (fieldID == 26)
								{
									oeMessage.addField(new OEFieldLong(26, Long.valueOf(value).longValue()));
								}
								
								else if (fieldID == 212)
								{
									oeMessage.addField(new OEFieldString(212, value));
								}
								
								else if (fieldID == 145)
								{
									oeMessage.addField(new OEFieldString(145, value));
								}
							}
						}
					}
				}
				
				oeMessage.addField(new OEFieldBoolean(61776, true));
			}
			
			return oeMessage;
		}
		
		/**
		 * After 300 ms, and only when user feature 74 is enabled, sets the held box of a stock,
		 * options or futures ticket to the requested paused state. If the view has no showing held
		 * box and paused was requested, the user is warned that the order will not go out paused.
		 * With the feature off, nothing happens.
		 */
		public static void checkOpenPaused(final MainFrame frame, final OEMasterView oeMaster, final boolean openPaused)
		{
			new java.util.Timer( 
			        ).schedule( 
			        new java.util.TimerTask() 
			        {
			            public void run() 
			            {
					        new InvokeLater() 
					        {                
					            public void run() 
					            {
					            	boolean heldOrderAllowed = UserData.getMasterUser().isFeatureEnabled(74);
									if (heldOrderAllowed)
									{
										OEView oeView = oeMaster.getCurrentView();
										HeldCheckBox heldCheckBox = null;
										if (oeView instanceof OrderEntryView)
										{
											heldCheckBox = ((OrderEntryView)oeView).getHeldCheckBox();
										}
										else if (oeView instanceof OptionsTicket)
										{
											heldCheckBox = ((OptionsTicket)oeView).getHeldCheckBox();
										}
										else if (oeView instanceof FuturesTicket)
										{
											heldCheckBox = ((FuturesTicket)oeView).getHeldCheckBox();
										}
										if ((heldCheckBox != null) && (heldCheckBox.isShowing()))
										{
											heldCheckBox.setHeld(openPaused);
										}
										else
										{
											if (openPaused)
											{
												JOptionPane.showMessageDialog(frame.getFrame(), "This ticket doesn't support paused orders, the order will not be sent out as paused.");
											} 
										}
									}
					            }                
					        }.invoke(); 
			            }
			        }, 
			        300);
		}
		
		/**
		 * When requested, finds the send button for the current ticket kind and moves the real
		 * mouse pointer to its centre with an AWT Robot. For example, a button at (100, 200) of
		 * size 80x30 puts the pointer at (140, 215). A button that is not showing is skipped,
		 * because getLocationOnScreen needs it on screen. If the platform refuses Robot, the move
		 * and the focus request are both skipped.
		 */
		public static void setCursorOverBuySellSendButton(final OEMasterView oeMaster, final boolean cursorOverBuySell)
		{
			if ((oeMaster != null) && (cursorOverBuySell))
			{
		        new java.util.Timer().schedule( 
		    		        new java.util.TimerTask() 
		    		        {
		    		        	public void run() 
		    		        	{
							        new InvokeLater() 
							        {                
							            public void run() 
							            {
										    JButton buySellSendButton = null;
										    if (oeMaster.getCurrentView() instanceof OptionsTicket)
										    {
										        OptionsTicket optionsTicket = (OptionsTicket)oeMaster.getCurrentView();
										        buySellSendButton = optionsTicket.getBuySellButton();
										    }
										    else if (oeMaster.getCurrentView() instanceof FuturesTicket)
										    {
										    	FuturesTicket futuresTicket = (FuturesTicket)oeMaster.getCurrentView();
										    	buySellSendButton = futuresTicket.getBuySellButton();
										    }
										    else if (oeMaster.getCurrentView() instanceof OEViewMini)
										    {
										    	OEViewMini miniView = (OEViewMini)oeMaster.getCurrentView();
										    	buySellSendButton = miniView.getSendButton();
										    }
										    else if (oeMaster.getCurrentView() instanceof OEViewStandard)
										    {
										    	OEViewStandard standardView = (OEViewStandard)oeMaster.getCurrentView();
										    	buySellSendButton = standardView.getSendButton();
										    }
										   	   
										    if ((buySellSendButton != null) && (buySellSendButton.isShowing()))
										    {
										    	// Move the mouse to the center of the button
										    	Point buttonPoint = buySellSendButton.getLocationOnScreen();
										    	Dimension buttonDimension = buySellSendButton.getSize();
										    	int x = buttonPoint.x + buttonDimension.width/2;
										    	int y = buttonPoint.y + buttonDimension.height/2;
										    	
										    	try 
										    	{
													Robot robot = new Robot();
													robot.mouseMove(x, y);
													
													buySellSendButtonRequestFocus(oeMaster, buySellSendButton);
												}
										    	catch (AWTException e) {}
										    }
							            }                
							        }.invoke();                 
		    		        	}
		    		        }, 1);
			}
		}
		
		/**
		 * Focus is requested 500 ms later, or 2000 ms for an options ticket inside a montage, so
		 * it arrives after the ticket finishes its own focus changes.
		 */
		private static void buySellSendButtonRequestFocus(final OEMasterView oeMaster, final JButton buySellSendButton)
		{
			long delay = 500;
			
			if ((oeMaster.getParentILFrame() instanceof OEMMParentFrame) && (oeMaster.getCurrentView() instanceof OptionsTicket))
			{
				delay = 2000;
			}
			
	        new java.util.Timer().schedule( 
			        new java.util.TimerTask() 
			        {	
			        	public void run() 
			        	{
					        new InvokeLater() 
					        {		              
					            public void run() 
					            {
							   	    buySellSendButton.requestFocusInWindow();
					            }
					        }.invoke();	              
			        	}
			        },delay);
		}
		
		/**
		 * Records an action attribute's previous value next to each value written by
		 * transferDataToNeoPlugin.
		 */
		private static class ActionData
		{
			private SymbolData symbolData = null;
			private IntegerAttribute priceType = null;
			private IntegerAttribute shares = null;
			private DoubleAttribute price = null;
			private StringAttribute accountName = null;

			public ActionData()
			{
			}

			public StringAttribute getAccountName()
			{
				return accountName;
			}

			public void setAccountName(StringAttribute accountName)
			{
				this.accountName = accountName;
			}

			public SymbolData getSymbolData()
			{
				return symbolData;
			}

			public void setSymbolData(SymbolData symbolData)
			{
				this.symbolData = symbolData;
			}

			public IntegerAttribute getPriceType()
			{
				return priceType;
			}

			public void setPriceType(IntegerAttribute priceType)
			{
				this.priceType = priceType;
			}

			public IntegerAttribute getShares()
			{
				return shares;
			}

			public void setShares(IntegerAttribute shares)
			{
				this.shares = shares;
			}

			public DoubleAttribute getPrice()
			{
				return price;
			}

			public void setPrice(DoubleAttribute price)
			{
				this.price = price;
			}
		}

		/**
		 * Accepts only non-Alt left or right button events; null gives false. Middle clicks and
		 * Alt-clicks never trade.
		 */
		public static boolean isClickTradingMouseEvent(MouseEvent mouseEvent)
		{
			boolean isClickTradingEvent = false;
			
			if ((mouseEvent != null) && (!mouseEvent.isAltDown()))
			{
				isClickTradingEvent = (mouseEvent.getButton() == MouseEvent.BUTTON1 || mouseEvent.getButton() == MouseEvent.BUTTON3);
			}

			return isClickTradingEvent;
		}
		
		/**
		 * Centres the ticket over the window the hot key came from, then applies the screen-bounds
		 * check to the placed frame.
		 */
		private static void setKeyboardTradingLocation(OEParentFrame frame, ILFrame calledFrom)
		{
			Point center = findCenterPoint(calledFrom);
			Dimension size = frame.getSize();
			Point location = ILFrame.getLocationForPopup(center.x, center.y, size);
	        frame.setLocation(location);
		    ScreenBoundsUtil.checkScreenBoundsFrame(frame, location);
		}
		
		/**
		 * A null frame gives (0, 0). For example, a frame at (100, 50) of size 400x300 has centre
		 * (300, 200).
		 */
		private static Point findCenterPoint(ILFrame frame)
		{
			if (frame == null)
			{
				return new Point(0,0);
			}
			Point topLeft = frame.getLocation();
			int width = frame.getWidth();
			int height = frame.getHeight();
			return new Point(topLeft.x + width/2, topLeft.y + height/2);
		}
		/**
		 * Finds the screen device whose bounds contain the mouse and centres the given size on it,
		 * using full device bounds. For example, a device at (1920, 0) of size 1920x1080 and a
		 * 400x300 ticket give (2680, 390). If the mouse is on no device, the result is null and
		 * the caller falls back to mouse placement.
		 */
		public static Point getCenterOnScreenPoint(Rectangle bounds, MouseEvent mouseEvent) 
		{
            GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
            Rectangle screenBounds = env.getMaximumWindowBounds();
            Point mousePosition = mouseEvent.getLocationOnScreen();
            
            GraphicsDevice[] deviceList = env.getScreenDevices();
            boolean found = false;
            
            for (GraphicsDevice gd : deviceList) 
            {
                GraphicsConfiguration gc = gd.getDefaultConfiguration();
                Rectangle vSpace = gc.getBounds();
                
                if (vSpace.contains(mousePosition.x, mousePosition.y)) 
                {
                	screenBounds = gc.getBounds();
                	found = true;
                	break;
                }
            }
            
    		int x, y;
            if (found)
            {
    			x = screenBounds.x + (screenBounds.width - bounds.width) / 2;
    			y = screenBounds.y + (screenBounds.height - bounds.height) / 2;
    			return new Point(x,y);
            }
            
    		return null;

		}
		
		/**
		 * Centring is tried only when it is enabled, the frame is not MDI and there is a mouse
		 * event. Otherwise an MDI frame uses the mouse position over the main content pane, and a
		 * floating frame uses the click's screen position; either is offset by (10, 15), so a
		 * click at (500, 400) places the ticket at (510, 415). With no usable position, the frame
		 * stays where it was.
		 */
		private static void setClickTradingLocation(MainFrame frame, ClickTradingData data)
		{
	        MouseEvent mouseEvent = data.getMouseEvent();
			Point location = null;
			if (isCenterOnScreen(data.getOEDefaults()) && !frame.isMDIFrame() && mouseEvent != null)
			{
				location = getCenterOnScreenPoint(frame.getBounds(), mouseEvent);
			}
			if (location == null)
			{
				if (frame.isMDIFrame())
				{
					location = ILFrame.getMainFrame().getContentPane().getMousePosition();
				}
				else if (mouseEvent != null)
				{
					location = mouseEvent.getLocationOnScreen();
				}
				
				if (location != null)
				{
					location.setLocation(location.x + 10, location.y + 15);
				}
			}
			
			if (location != null)
			{
				frame.setLocation(location);
			}
		}
}
