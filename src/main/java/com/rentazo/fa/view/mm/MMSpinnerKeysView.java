/*
 * Builds and drives a panel of spinner keys and buttons that change the price or size of the order
 * selected in the parent MMView, cancel that order or its group, cancel all of the symbol's orders
 * or one side's orders, or move the montage selection to the top or next bid or ask. The view type
 * chooses one of three layouts, a combined one, a buy-only one or a sell-only one, and the same
 * type is passed to parentView.getSelectedOrder whenever the selected order is looked up. Button
 * presses arrive in actionPerformed and spinner steps arrive in valueChanged. Both end in
 * changePriceTo, changeSizeBy/changeSizeTo or cancelOrder, which run a chain of confirmations and
 * then either hand the change to a scaled group action or build a modify or cancel message and
 * send it through OEServerConnection. After a send the selected entry is marked non-changeable,
 * and newSelectedOrder, typeChanged and adjustButtons keep enabled states and colors in step with
 * the selection on the Swing event thread.
 */
package com.rentazo.fa.view.mm;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.CompanyBrand;
import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.FieldIDList;
import com.rentazo.fa.data.MontageEntry;
import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.PriceAD;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.StrictRoundDecimalFormat;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.USNumberFormatUtil;
import com.rentazo.fa.data.UniversalNumberFormat;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.DataOEMessageFactory;
import com.rentazo.fa.data.oe.DependentOrder;
import com.rentazo.fa.data.oe.DependentOrderManager;
import com.rentazo.fa.data.oe.OEColorDefaults;
import com.rentazo.fa.data.oe.OEConnected;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldAction;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldOrderID;
import com.rentazo.fa.data.oe.OEFieldPrice;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OEMessageUserVerifier;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.TradeType;
import com.rentazo.fa.data.oe.pending.OEMontageEntry;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.plugin.PluginAttributes;
import com.rentazo.fa.data.plugin.action.NeoAction;
import com.rentazo.fa.data.plugin.action.defaultactions.MultiOrderAction;
import com.rentazo.fa.data.plugin.action.defaultactions.ScaledOrderAction;
import com.rentazo.fa.data.plugin.aggregationGroupPosition.AGPositionPendingQuantityData;
import com.rentazo.fa.data.plugin.aggregationGroupPosition.AGPositionPendingQuantityHelper;
import com.rentazo.fa.data.spinnerkeys.SpinnerKeyAction;
import com.rentazo.fa.data.spinnerkeys.SpinnerKeysHelper;
import com.rentazo.fa.event.mm.SelectMMOrderEvent;
import com.rentazo.fa.plugin.longQuantity.AGLongQuantityHelper;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.ImageBundle;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.fa.view.FontList;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.autoborrow.AutoBorrowData;
import com.rentazo.fa.view.autoborrow.AutoBorrowSingleOrderImpl;
import com.rentazo.fa.view.common.ui.ColoredButtonUtil;
import com.rentazo.fa.view.common.ui.ColoredRoundBorder;
import com.rentazo.fa.view.common.ui.NColoredButton;
import com.rentazo.fa.view.common.ui.NGradientPanel;
import com.rentazo.fa.view.common.ui.UIResourceFactory;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.laf.LAFTheme;
import com.rentazo.fa.view.laf.LookAndFeelUtil;
import com.rentazo.fa.view.oe.OEViewLogUtil;
import com.rentazo.fa.view.oe.helpers.HardToBorrowHandler;
import com.rentazo.fa.view.oe.helpers.OEConfirmPane;
import com.rentazo.fa.view.spinnerkeys.SpinnerChangeVerifier;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.CustomDefaultsUtil;
import com.rentazo.util.OEUtil;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MMSpinnerKeysView extends JPanel implements MMPriceChangedListener, ActionListener, NewSelectedOrderListener, MMSpinnerTypeChangedListener
{
	private static final Logger log = LoggerFactory.getLogger("oe.montage.spinnerKeys");

    protected static final ResourceHandler stringBundle = ResourceManager.getResourceHandler(IdeaLinkBundle.class,
    		IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
    
    protected static final ResourceHandler imageBundle = ResourceManager.getResourceHandler(ImageBundle.class,
    		IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    public static final String MM_LEVEL_STRING = stringBundle.getString("MMSKV_MMLevel");

    /**
     * These labels double as action commands. A JButton with no explicit action command reports
     * its text, so actionPerformed compares e.getActionCommand() against these same strings.
     * Relabelling a button, as createButtonPanel and adjustButtonsNow do, therefore changes which
     * branch its press takes.
     */
    private static final String JOIN_BID_STRING = stringBundle.getString("MMSKV_JoinBid");

    private static final String JOIN_ASK_STRING = stringBundle.getString("MMSKV_JoinAsk");

    private static final String CANCEL_SYM_STRING = stringBundle.getString("MMSKV_CancelSym");

    private static final String BID_STRING = stringBundle.getString("MMSKV_Bid");

    private static final String NEXT_BID_STRING = stringBundle.getString("MMSKV_NextBid");

    private static final String ASK_STRING = stringBundle.getString("MMSKV_Ask");

    private static final String NEXT_ASK_STRING = stringBundle.getString("MMSKV_NextAsk");

    private static final String HIT_BID_STRING = stringBundle.getString("MMSKV_HitBid");

    private static final String TAKE_OFFER_STRING = stringBundle.getString("MMSKV_TakeOffer");

    private static final String JOIN_OFFER_STRING = stringBundle.getString("MMSKV_JoinOffer");

    private static final String TOP_STRING = stringBundle.getString("MMSKV_Top");

    private static final String SELECT_TOPBID_TOOLTIP = stringBundle.getString("MMSKV_TopBidTT");

    private static final String SELECT_NEXTBID_TOOLTIP = stringBundle.getString("MMSKV_NextBidTT");

    private static final String SELECT_TOPASK_TOOLTIP = stringBundle.getString("MMSKV_TopAskTT");

    private static final String SELECT_NEXTASK_TOOLTIP = stringBundle.getString("MMSKV_NextAskTT");

    private static final String CONFIRM_PRICE_STRING = stringBundle.getString("MMSKV_ConfirmPriceChange");

    private static final String CONFIRM_PRICE_STRING_NO_FORMAT = stringBundle.getString("MMSKV_ConfirmPriceChangeNoFormat");

    /**
     * Used as a MessageFormat pattern by confirmSizeChange with two arguments, the current size
     * and the new size.
     */
    private static final String CONFIRM_SIZE_STRING = stringBundle.getString("MMSKV_ConfrimSizeChange");

    private static final String CONFIRM_SYMBOL_CANCEL_STRING = stringBundle.getString("MMSKV_ConfrimSymbolCancel");

    /**
     * Formatted by confirmSymbolSideCancel with a single argument, BUY_STRING in the buy view and
     * SELL_STRING otherwise.
     */
    private static final String CONFIRM_SYMBOL_SIDE_CANCEL_STRING = stringBundle.getString("MMSKV_ConfrimSymbolSideCancel");

    private static final String BUY_STRING = stringBundle.getString("MMSKV_Buy");

    private static final String SELL_STRING = stringBundle.getString("MMSKV_Sell");
    
    /**
     * Appended to the layout name by saveLayout and loadLayout, so buy-only and sell-only panels
     * keep separate stored spinner settings while the combined view uses the bare name.
     */
    private static final String BUY_SIDE_SPINNER_LID = "MMSKVBuydSide";

    private static final String SELL_SIDE_SPINNER_LID = "MMSKVSellSide";    

    /**
     * The accepted view types. The value kept in viewType is also passed to
     * MMSpinnerKeyOrderSummary, parentView.getSelectedOrder and parentView.getCanCancel.
     */
    public static final int VIEW_TYPE_BOTH = 0;
    
    public static final int VIEW_TYPE_BUY = 1;
    
    public static final int VIEW_TYPE_SELL = 2;

    private static final int GAP_PIXELS = 3;

    private static final Font defaultButtonFont_deprecated = FontList.getMasterList().getFont("Button");

    /**
     * Side tints for the select-top and select-next buttons and for the gradient panel. They are
     * read once here and read again by every setBackground call, so a color change in
     * OEColorDefaults shows after setBackground runs.
     */
    Color buyBG = OEColorDefaults.getTradeButtonColor(OEColorDefaults.TRADE_BUTTON.BUY, OEColorDefaults.COLOR_TYPE.BACKGROUND);

    Color sellBG = OEColorDefaults.getTradeButtonColor(OEColorDefaults.TRADE_BUTTON.SELL, OEColorDefaults.COLOR_TYPE.BACKGROUND);

    Color buyFG = OEColorDefaults.getTradeButtonColor(OEColorDefaults.TRADE_BUTTON.BUY, OEColorDefaults.COLOR_TYPE.FOREGROUND);

    Color sellFG = OEColorDefaults.getTradeButtonColor(OEColorDefaults.TRADE_BUTTON.SELL, OEColorDefaults.COLOR_TYPE.FOREGROUND);

    /**
     * Static, so one captured pair serves every instance: whichever instance last ran
     * initOriginalColors decides the neutral button colors that adjustButtonsNow and setBackground
     * fall back to.
     */
    private static Color originalBgColor;

    private static Color originalFgColor;

    private final CellConstraints cell = new CellConstraints();

    /**
     * Built with allowFocus false, so the join, hit and take buttons never take keyboard focus
     * from the symbol field.
     */
    private final JButton joinBid = new SpinnerKeyButton(JOIN_BID_STRING, false);

    private final JButton joinAsk = new SpinnerKeyButton(JOIN_ASK_STRING, false);

    private final JButton hitBid = new SpinnerKeyButton(HIT_BID_STRING, false);

    private final JButton takeOffer = new SpinnerKeyButton(TAKE_OFFER_STRING, false);

    /**
     * Built in a field initializer with the cancel-order colors; updateOrderActionButtonColors
     * applies them again later.
     */
    private final JButton cancelOrderButton = createCancelButton(OrderEntryStrings.CANCEL_ORDER_BUTTON_STRING,
            OEColorDefaults.getColor(OEColorDefaults.makeKey(OEColorDefaults.TRADE_BUTTON.CANCELORDER, OEColorDefaults.COLOR_TYPE.BACKGROUND)),
            OEColorDefaults.getColor(OEColorDefaults.makeKey(OEColorDefaults.TRADE_BUTTON.CANCELORDER, OEColorDefaults.COLOR_TYPE.FOREGROUND)));

    /**
     * Image-only buttons with no text, so createSelectBidPanel and createSelectAskPanel give them
     * explicit action commands for actionPerformed to match.
     */
    private final JButton selectNextAskButton = UIResourceFactory.createColoredButton(imageBundle, "spinnerdown");

    private final JButton selectNextBidButton = UIResourceFactory.createColoredButton(imageBundle, "spinnerdown");    

    /**
     * Created in createButtonPanel, createSelectBidPanel and createSelectAskPanel, and null before
     * addComponents runs.
     */
    private JButton cancelAllButton;

    private JButton selectTopBidButton;

    private JButton selectTopAskButton;

    private NGradientPanel buttonPanel;

    private final MMSpinnerKeyOrderSummary mmSpinnerKeyOrderSummary;

    private final MMView parentView;

    private final MMSpinnerKeysOptions keyOptions = new MMSpinnerKeysOptions();
    
	/**
	 * Field initializers run in textual order, so keyOptions above already exists when these keys
	 * read their starting values from it. The first argument is the spinner type that valueChanged
	 * switches on: 1 for these two, 3 for the size key.
	 */
	private final MMSpinnerKey firstIncrement = new MMSpinnerKey(1, keyOptions.getFirstIncrementValue());

    private final MMSpinnerKey secondIncrement = new MMSpinnerKey(1, keyOptions.getSecondIncrementValue());

    private final MMSpinnerKey sizeSpinner = new MMSpinnerKey(3, keyOptions.getSizeIncrementValue());

    /**
     * Created, with type 2, only in the combined view and null otherwise, so each later use is
     * guarded by isViewTypeBoth, a VIEW_TYPE_BOTH check or a null check.
     */
    private MMSpinnerKey mmLevelSpinner;

    /**
     * Set only by newSelectedOrder. adjustButtonsNow, setBackground and valueChanged read it,
     * while most other methods look the selection up from parentView instead.
     */
    private OEMontageEntry currentSelectedOrder = null;
    
    private final int viewType;
    
    /**
     * Exactly one of these three flags is true once either constructor has finished.
     */
    private boolean isViewTypeBoth = false;

    private boolean isViewTypeBuy = false;

    private boolean isViewTypeSell = false;
        
    private final FieldID tickIncrementField = FieldIDList.get("tickincrement");
    
    public MMSpinnerKeysView(MMView parentView, int viewType)
    {
        this.parentView = parentView;        
        initOriginalColors();
        
        // An unsupported value is logged and replaced before it is stored, so the final field and
        // the order summary both see the corrected type; for example a type of 7 logs a warning
        // and becomes VIEW_TYPE_BOTH (0).
        switch (viewType)
        {
            case VIEW_TYPE_BOTH :
                isViewTypeBoth = true;
                break;
            case VIEW_TYPE_BUY :
                isViewTypeBuy = true;
                break;
            case VIEW_TYPE_SELL :
                isViewTypeSell = true;
                break;
            default :
                log.warn(getClass().getSimpleName() + " - unsupported view type: " + viewType + ", defaulting to VIEW_TYPE_BOTH\n");
                viewType = VIEW_TYPE_BOTH;
                isViewTypeBoth = true;
                break;
        }

        this.viewType = viewType;
        mmSpinnerKeyOrderSummary = new MMSpinnerKeyOrderSummary(viewType);        
        addComponents();
        // Must follow addComponents, because createButtonPanel is what creates cancelAllButton,
        // both select-top buttons and mmLevelSpinner; before that they are null and would be
        // skipped.
        setComponentNames(viewType);
        // With no selection yet, adjustButtonsNow still forces every change key off. It also sets
        // the select buttons' colors and enabled states from the table's editable bid and ask
        // counts.
        adjustButtons(true);        
    }
    
    @Override
    public void updateUI()
    {
      // JPanel's constructor calls updateUI before this class's fields are initialized, and a
      // look-and-feel switch calls it again. Either way the neutral colors are captured anew here.
      super.updateUI();

      initOriginalColors();
    }

    private void initOriginalColors()
    {
      // Null during that first call from the JPanel constructor, because field initializers have
      // not run yet.
      if (joinBid != null)
      {
        originalBgColor = joinBid.getBackground();
        originalFgColor = joinBid.getForeground();
      }

      LAFTheme theme = LookAndFeelUtil.getCurrentTheme();

      // Under Nimbus the theme's button colors replace whatever was read from joinBid.
      if ((theme != null) && (theme.isNimbusLookAndFeel()))
      {
        originalBgColor = theme.getButtonBgColor();
        originalFgColor = theme.getButtonFgColor();
      }
    }

    /**
     * Creates a view showing both the buy and the sell side.
     */
    public MMSpinnerKeysView(MMView parentView)
    {        
        // Unlike the two-argument constructor this one does not call initOriginalColors itself;
        // createButtonPanel fills the shared colors only if they are still null. It also builds
        // the summary with its no-argument constructor.
        this.parentView = parentView;
        viewType = VIEW_TYPE_BOTH;
		isViewTypeBoth = true;
		mmSpinnerKeyOrderSummary = new MMSpinnerKeyOrderSummary();
		addComponents();
        setComponentNames(viewType);
		adjustButtons(true);
    }

    private void addComponents()
    {              
		// Must run after the summary is created in the constructor. setSpinnerFont and
		// setBackground come after createButtonPanel because they touch buttons and a buttonPanel
		// that it creates.
		mmSpinnerKeyOrderSummary.setOpaque(false);
		buttonPanel = createButtonPanel();
		// A single growing cell lets the button panel fill the whole view.
		setLayout(new FormLayout("fill:default:grow", "fill:default:grow"));
		this.add(buttonPanel, cell.xy(1, 1));
		setSpinnerFont(LAFSettings.getDialogFont());
		setOrderSummaryFont(LAFSettings.getDefaultFont());
		setBackground();
    }
    
    /**
     * Side-specific names keep a buy panel and a sell panel in one window apart, while buttons
     * shared by all views keep unsuffixed names. Each spinner key gets its own name with a
     * "mm.spinner." prefix and passes the bare name down for its inner parts; in the sell view the
     * size key becomes "mm.spinner.size.sell" with inner name "size.sell".
     */
    private void setComponentNames(int viewType)
    {        
        if (joinBid != null)
        {
            joinBid.setName("mm.spinner.join.bid");
        }
        
        if (joinAsk != null)
        {
            joinAsk.setName("mm.spinner.join.ask");
        }
        
        if (hitBid != null)
        {
            hitBid.setName("mm.button.hit.bid");
        }
        
        if (takeOffer != null)
        {
            takeOffer.setName("mm.button.take.offer");
        }
        
        if (cancelOrderButton != null)
        {
            String name = "mm.button.cancel.order";

            if (viewType == VIEW_TYPE_BUY)
            {
               name += ".buy";
            }
            else if (viewType == VIEW_TYPE_SELL)
            {
                name += ".sell";
            }
            
            cancelOrderButton.setName(name);
        }
        
        if (selectNextAskButton != null)
        {
            selectNextAskButton.setName("mm.button.select.next.ask");
        }
        
        if (selectNextBidButton != null)
        {
            selectNextBidButton.setName("mm.button.select.next.bid");
        }
        
        if (cancelAllButton != null)
        {
            String name = "mm.button.cancel.all";

            if (viewType == VIEW_TYPE_BUY)
            {
               name += ".buy";
            }
            else if (viewType == VIEW_TYPE_SELL)
            {
               name += ".sell";
            }
            
            cancelAllButton.setName(name);
        }
        
        if (selectTopBidButton != null)
        {
            selectTopBidButton.setName("mm.button.select.top.bid");
        }
        
        if (selectTopAskButton != null)
        {
            selectTopAskButton.setName("mm.button.select.top.ask");
        }
        
        if (firstIncrement != null)
        {
        	String name = "firstIncrement";
        	
            if (viewType == VIEW_TYPE_BUY)
            {
               name += ".buy";
            }
            else if (viewType == VIEW_TYPE_SELL)
            {
                name += ".sell";
            }
            
        	firstIncrement.setName("mm.spinner." + name);
            firstIncrement.setComponentNames(name);
        }
        
        if (secondIncrement != null)
        {
        	String name ="secondIncrement";
        	
            if (viewType == VIEW_TYPE_BUY)
            {
                name += ".buy";
            }
            else if (viewType == VIEW_TYPE_SELL)
            {
                name += ".sell";
            }
            
        	secondIncrement.setName("mm.spinner." + name);
            secondIncrement.setComponentNames(name);
        }
        
        if (sizeSpinner != null)
        {
        	String name = "size";
        	
            if (viewType == VIEW_TYPE_BUY)
            {
                name += ".buy";
            }
            else if (viewType == VIEW_TYPE_SELL)
            {
                name += ".sell";
            }
            
        	sizeSpinner.setName("mm.spinner." + name);
            sizeSpinner.setComponentNames(name);
        }
        
        if (mmLevelSpinner != null)
        {
        	mmLevelSpinner.setName("mm.spinner.MMLvl");
            mmLevelSpinner.setComponentNames("MMLvl");
        }
    }

    /**
     * Locks the parent panel if the order entry settings require it.
     */
    protected void lockParentPanel()
    {
        // Only an MMParentView container is touched. The lock goes on only when the
        // locked-order-panel setting is on and its mode is 1; in every other case the panel is
        // explicitly unlocked. Called after each modify or cancel is sent.
        MMViewContainer mmvc = parentView.getParentView();
        if (mmvc instanceof MMParentView)
        {
            boolean lock = OESettingsData.isLockedOrderPanel() && OESettingsData.getLockedOrderPanelMode() == 1;
            ((MMParentView) mmvc).setPanelLocked(lock);
        }
    }

    private NGradientPanel createButtonPanel()
    {
        // The select panels are built first because they create selectTopBidButton and
        // selectTopAskButton, which the buy and sell branches below relabel.
        JPanel selectBidPanel = createSelectBidPanel();
        JPanel selectAskPanel = createSelectAskPanel();

        if (isViewTypeBoth)
        {
        	mmLevelSpinner = new MMSpinnerKey(2, MM_LEVEL_STRING);
        }
        
        joinBid.setOpaque(false);
        joinAsk.setOpaque(false);
        hitBid.setOpaque(false);
        takeOffer.setOpaque(false);
        hitBid.setOpaque(false);
        takeOffer.setOpaque(false);

      // Still null when no earlier instance has captured colors and the call from JPanel's
      // constructor found no joinBid and no Nimbus theme.
      if (originalBgColor == null)
        initOriginalColors();

      NGradientPanel buttonPanel;

      // The cancel-all label decides the action too: CANCEL_SYM_STRING goes to cancelSymbol and
      // the buys or sells label goes to cancelSide.
      switch (viewType)
      {
        case VIEW_TYPE_BUY:
          cancelAllButton = createCancelButton(OrderEntryStrings.CANCEL_BUYS_BUTTON_STRING,
            OEColorDefaults.getColor(OEColorDefaults.makeKey(OEColorDefaults.TRADE_BUTTON.CANCELSIDE, OEColorDefaults.COLOR_TYPE.BACKGROUND)),
                  OEColorDefaults.getColor(OEColorDefaults.makeKey(OEColorDefaults.TRADE_BUTTON.CANCELSIDE, OEColorDefaults.COLOR_TYPE.FOREGROUND)));
          break;
        case VIEW_TYPE_SELL:
          cancelAllButton = createCancelButton(OrderEntryStrings.CANCEL_SELLS_BUTTON_STRING,
            OEColorDefaults.getColor(OEColorDefaults.makeKey(OEColorDefaults.TRADE_BUTTON.CANCELSIDE, OEColorDefaults.COLOR_TYPE.BACKGROUND)),
                  OEColorDefaults.getColor(OEColorDefaults.makeKey(OEColorDefaults.TRADE_BUTTON.CANCELSIDE, OEColorDefaults.COLOR_TYPE.FOREGROUND)));
          break;
        default:
          cancelAllButton = createCancelButton(CANCEL_SYM_STRING,
              OEColorDefaults.getColor(OEColorDefaults.makeKey(OEColorDefaults.TRADE_BUTTON.CANCELSYMBOL, OEColorDefaults.COLOR_TYPE.BACKGROUND)),
                  OEColorDefaults.getColor(OEColorDefaults.makeKey(OEColorDefaults.TRADE_BUTTON.CANCELSYMBOL, OEColorDefaults.COLOR_TYPE.FOREGROUND)));
          break;
      }

      buttonPanel = new NGradientPanel();
        
		if (isViewTypeBoth)
		{
			// Join Bid   |  spin 1  |  spin 2  |  MMLvl       |  Join Ask
			// Bid select |  Cancel  |  Size    |  Cancel Sym  |  Ask select
			//                      Summary
			JPanel topPanel = new JPanel(new GridLayout(2, 5, GAP_PIXELS, GAP_PIXELS));
			topPanel.setOpaque(false);        

			topPanel.add(joinBid);
			topPanel.add(firstIncrement);            
			topPanel.add(secondIncrement);            
			topPanel.add(mmLevelSpinner);
			topPanel.add(joinAsk);
			topPanel.add(selectBidPanel);
			topPanel.add(cancelOrderButton);
			topPanel.add(sizeSpinner);
			topPanel.add(cancelAllButton);
			topPanel.add(selectAskPanel);

			// Five-pixel margins, the grid in row 2 and the order summary in row 4, filled
			// horizontally and centered vertically.
			buttonPanel.setLayout(new FormLayout("5px, center:default:grow, 5px", "5px, default, 3px, default, 5px"));
			buttonPanel.add(topPanel, cell.xy(2, 2));
			buttonPanel.add(mmSpinnerKeyOrderSummary, cell.xy(2, 4, "f,c"));
		}
		else
		{
			// Buy Panel
			// Take Offer   |  spin 1      |  spin 2
			// Join Bid     |  Bid select  |  Size
			// Cancel       |  Cancel Buys
			//           Summary
			//
			// Sell Panel
			// spin 2       |  spin 1      |  Hit Bid
			// Size         |  Ask select  |  Join Offer
			// Cancel       |  Cancel Sells
			//           Summary
			JPanel topPanel = new JPanel(new GridLayout(2, 3, GAP_PIXELS, GAP_PIXELS));
			topPanel.setOpaque(false);

			// In the buy view the top-bid button shows TOP_STRING, and actionPerformed treats
			// TOP_STRING as a top-bid selection only when viewType is VIEW_TYPE_BUY; the sell view
			// maps it to the top ask instead.
			if (isViewTypeBuy)
			{
				selectTopBidButton.setText(TOP_STRING);
				topPanel.add(takeOffer);	
				topPanel.add(firstIncrement);				
				topPanel.add(secondIncrement);
				topPanel.add(joinBid);
				topPanel.add(selectBidPanel);
				topPanel.add(sizeSpinner);
			}
			else
			{
				selectTopAskButton.setText(TOP_STRING);
				// JOIN_OFFER_STRING routes to joinAsk in every view, so this relabel keeps the
				// button's behavior unchanged.
				joinAsk.setText(JOIN_OFFER_STRING);
				topPanel.add(secondIncrement);
				topPanel.add(firstIncrement);				
				topPanel.add(hitBid);
				topPanel.add(sizeSpinner);
				topPanel.add(selectAskPanel);
				topPanel.add(joinAsk);
			}
			
	        JPanel cancelPanel = new JPanel(new GridLayout(1, 2, GAP_PIXELS, GAP_PIXELS));
	        cancelPanel.setOpaque(false);

	        cancelPanel.add(cancelOrderButton);
			cancelPanel.add(cancelAllButton);					

			buttonPanel.setLayout(new FormLayout("5px, center:default:grow, 5px", "5px, default, 3px, default, 3px, default, 5px"));
			buttonPanel.add(topPanel, cell.xy(2, 2));
			buttonPanel.add(cancelPanel, cell.xy(2, 4));
	        buttonPanel.add(mmSpinnerKeyOrderSummary, cell.xy(2, 6, "f,c"));				
		}

		// Price keys report both value steps and type switches, so a type switch re-evaluates the
		// buttons. The size key reports value steps only, and the MM-level key exists only in the
		// combined view.
		firstIncrement.addChangeListener(this);
		firstIncrement.addTypeChangeListener(this);
		secondIncrement.addChangeListener(this);
		secondIncrement.addTypeChangeListener(this);
		
		if (isViewTypeBoth)
		{
			mmLevelSpinner.addChangeListener(this);
			mmLevelSpinner.addTypeChangeListener(this);
		}
		
		// Every action button is registered, including those the chosen layout leaves out, such as
		// hitBid in the combined view.
		joinBid.addActionListener(this);
		joinAsk.addActionListener(this);
		hitBid.addActionListener(this);
		takeOffer.addActionListener(this);
		cancelOrderButton.addActionListener(this);        
		cancelAllButton.addActionListener(this);
        sizeSpinner.addChangeListener(this);
        
        return buttonPanel;
    }

    private JPanel createSelectBidPanel()
    {
        // The rounded border is painted from this panel's background, which is why
        // adjustButtonsNow colors the button's parent as well as the button.
        JPanel compPanel = new JPanel(new BorderLayout());

        // Nimbus gets wider border insets than other look and feels
        ColoredRoundBorder roundBorder = new ColoredRoundBorder();
        if (LAFSettings.isNimbusLookAndFeel())
        {
            roundBorder.setBorderInsets(new Insets(3, 4, 3, 4));
        }
        else
        {
            roundBorder.setBorderInsets(new Insets(2, 3, 2, 3));
        }

        compPanel.setBorder(roundBorder);
        compPanel.setOpaque(false);

        // Keeps the enclosing panel's enabled state in sync with the button
        selectTopBidButton = new NColoredButton(BID_STRING)
        {
        	@Override
           	public void setEnabled(boolean b)
         	{
        		compPanel.setEnabled(b);
        		super.setEnabled(b);
         	}
        };

        // Rounded border without outline for the inner buttons
        ColoredRoundBorder roundNoOutlineBorder = new ColoredRoundBorder(false);
        roundNoOutlineBorder.setBorderInsets(new Insets(1, 1, 1, 1));

        ((NColoredButton) selectTopBidButton).setMyBorder(roundNoOutlineBorder);
        selectTopBidButton.setToolTipText(SELECT_TOPBID_TOOLTIP);
        selectTopBidButton.setFocusPainted(false);

        ((NColoredButton) selectNextBidButton).setMyBorder(roundNoOutlineBorder);
        // Without this command the text-less arrow button would report no label; NEXT_BID_STRING
        // makes actionPerformed fire a next-bid selection.
        selectNextBidButton.setActionCommand(NEXT_BID_STRING);
        selectNextBidButton.setToolTipText(SELECT_NEXTBID_TOOLTIP);
               
        selectTopBidButton.addActionListener(this);
        selectNextBidButton.addActionListener(this);

        compPanel.setLayout(new FormLayout("pref, pref, fill:default:grow", "fill:default:grow"));

        compPanel.add(selectNextBidButton, "1,1");
        compPanel.add(ColoredButtonUtil.getVerticalSpinnerDivider(), "2,1");        
        compPanel.add(selectTopBidButton, "3,1");

        return compPanel;
    }

    /**
     * Mirror of createSelectBidPanel for the ask side, with the top-ask button on the left and the
     * next-ask arrow on the right.
     */
    private JPanel createSelectAskPanel()
    {
        JPanel compPanel = new JPanel(new BorderLayout());

        // Nimbus gets wider border insets than other look and feels
        ColoredRoundBorder roundBorder = new ColoredRoundBorder();
        if (LAFSettings.isNimbusLookAndFeel())
        {
            roundBorder.setBorderInsets(new Insets(3, 4, 3, 4));
        }
        else
        {
            roundBorder.setBorderInsets(new Insets(2, 3, 2, 3));
        }

        compPanel.setBorder(roundBorder);

        compPanel.setOpaque(false);

        // Keeps the enclosing panel's enabled state in sync with the button
        selectTopAskButton = new NColoredButton(ASK_STRING)
        {
        	@Override
           	public void setEnabled(boolean b)
         	{
        		compPanel.setEnabled(b);
        		super.setEnabled(b);
         	} 
        };

        // Rounded border without outline for the inner buttons
        ColoredRoundBorder roundNoOutlineBorder = new ColoredRoundBorder(false);
        roundNoOutlineBorder.setBorderInsets(new Insets(1, 1, 1, 1));

        ((NColoredButton) selectTopAskButton).setMyBorder(roundNoOutlineBorder);
        selectTopAskButton.setToolTipText(SELECT_TOPASK_TOOLTIP);
        selectTopAskButton.setFocusPainted(false);

        ((NColoredButton) selectNextAskButton).setMyBorder(roundNoOutlineBorder);
        selectNextAskButton.setActionCommand(NEXT_ASK_STRING);
        selectNextAskButton.setToolTipText(SELECT_NEXTASK_TOOLTIP);

        selectTopAskButton.addActionListener(this);
        selectNextAskButton.addActionListener(this);

        compPanel.setLayout(new FormLayout("fill:default:grow, pref, pref", "fill:default:grow"));

        compPanel.add(selectTopAskButton, "1,1");
        compPanel.add(ColoredButtonUtil.getVerticalSpinnerDivider(), "2,1");
        compPanel.add(selectNextAskButton, "3,1");

        return compPanel;
    }

    /**
     * The one-argument SpinnerKeyButton constructor leaves focus enabled, so cancel buttons are
     * made non-focusable here.
     */
    private JButton createCancelButton(String title, Color backgroundColor, Color foregroundColor)
    {
        JButton button = new SpinnerKeyButton(title);
        button.setBackground(backgroundColor);
        button.setForeground(foregroundColor);
        button.setFocusable(false);
        return button;
    }
    
    /**
     * A copy-on-write list, so listeners can be added or removed, even during a notification,
     * without a ConcurrentModificationException; each loop walks a snapshot.
     */
    protected final Collection<SelectOrderListener> selectOrderListeners = new CopyOnWriteArrayList<>();
    
    void addSelectOrderListener(SelectOrderListener listener)
    {
    	selectOrderListeners.add(listener);
    }
    
    void removeSelectOrderListener(SelectOrderListener listener)
    {
    	selectOrderListeners.remove(listener);
    }
    
    private void notifySelectOrderListeners(SelectMMOrderEvent event)
    {
    	for(SelectOrderListener listener : selectOrderListeners)
    	{
    		// The copy-on-write list accepts null elements, so null entries are skipped here.
    		if (listener != null)
    		{
    			listener.selectOrder(event);
    		}
    	}
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        // Dispatch goes by the command text and the first matching branch wins.
        String command = e.getActionCommand();
        Object source = e.getSource();

        if ((source instanceof JButton) && (!((JButton) source).isEnabled()))
        {
            // Never act on an event coming from a disabled button
            StringOut.println(command + "Action for " + command + " invoked but button is disabled");
            return;
        }

        // In every SelectMMOrderEvent below, the second argument is true for the "next" commands
        // and the third is true for the ask side.
        if (BID_STRING.equals(command) || (viewType == VIEW_TYPE_BUY && TOP_STRING.equals(command)))
        {
        	notifySelectOrderListeners(new SelectMMOrderEvent(this, false, false));
        }
        else if (NEXT_BID_STRING.equals(command))
        {
        	notifySelectOrderListeners(new SelectMMOrderEvent(this, true, false));
        }
        else if (ASK_STRING.equals(command) || (viewType == VIEW_TYPE_SELL && TOP_STRING.equals(command)))
        {
        	notifySelectOrderListeners(new SelectMMOrderEvent(this, false, true));
        }
        else if (NEXT_ASK_STRING.equals(command))
        {
        	notifySelectOrderListeners(new SelectMMOrderEvent(this, true, true));
        }
        else if (JOIN_BID_STRING.equals(command) || (viewType == VIEW_TYPE_SELL && HIT_BID_STRING.equals(command)) || (viewType == VIEW_TYPE_BOTH && HIT_BID_STRING.equals(command)))
        {
            joinBid(command);
        }
        else if (JOIN_ASK_STRING.equals(command) || JOIN_OFFER_STRING.equals(command) || (viewType == VIEW_TYPE_BUY && TAKE_OFFER_STRING.equals(command)) || (viewType == VIEW_TYPE_BOTH && TAKE_OFFER_STRING.equals(command)))
        {
            joinAsk(command);
        }
        else if (OrderEntryStrings.CANCEL_ORDER_BUTTON_STRING.equals(command))
        {
            cancelOrder();
        }
        else if (CANCEL_SYM_STRING.equals(command))
        {
            cancelSymbol();
        }
        else if (OrderEntryStrings.CANCEL_BUYS_BUTTON_STRING.equals(command) || OrderEntryStrings.CANCEL_SELLS_BUTTON_STRING.equals(command))
        {
            cancelSide();
        }
        else
        {
            log.warn("Unsupported action: " + command);
        }
    }

    /**
     * Asks the table model for the price numberOfLevels levels away from the selected entry,
     * toward the market when closerToTheMarket is true; for example two upward clicks request the
     * level two steps closer. Nothing happens when there is no selection or the entry is not
     * changeable.
     */
    private void changeToNextMMLevel(boolean closerToTheMarket, int numberOfLevels)
    {
        MMView mmView = parentView;
        MontageEntry montageEntry = mmView.getSelectedOrder(viewType);
        boolean isChangeable = isSelectedOEEntryChangeable();
        if (montageEntry != null && isChangeable)
        {
            double newPrice = mmView.getTableModel().getNextMarketLevel(montageEntry, closerToTheMarket, numberOfLevels);
            OEMessage selectedMessage = findSelectedOEMessage();
            if (selectedMessage != null)
            {
                changePriceTo(selectedMessage, newPrice);
            }
        }
    }

    private void joinBid(String command)
    {
        MMView mmView = parentView;
        // No selected OE order or no top bid means nothing happens. Otherwise the selected order's
        // price becomes the top bid's price, and focus goes back to the parent's symbol field.
        MontageEntry entry = mmView.getTableModel().getTopBid(false);
        if (entry != null)
        {
            StringOut.println(command);
            mmView.printBidSide();
            double bidPrice = entry.getDoubleValue();

            OEMessage selectedMessage = findSelectedOEMessage();
            if (selectedMessage != null)
            {
                changePriceTo(selectedMessage, bidPrice);
                setFocusOnParentSymbolField();
            }
        }
    }

    private void joinAsk(String command)
    {
        MMView mmView = parentView;
        // Ask-side mirror of joinBid, using the top ask's price.
        MontageEntry entry = mmView.getTableModel().getTopAsk(false);
        if (entry != null)
        {
            StringOut.println(command);
            mmView.printAskSide();
            double askPrice = entry.getDoubleValue();
            OEMessage selectedMessage = findSelectedOEMessage();
            if (selectedMessage != null)
            {

                changePriceTo(selectedMessage, askPrice);
                setFocusOnParentSymbolField();
            }
        }
    }

    private void cancelOrder()
    {
        OEMessage selectedMessage = findSelectedOEMessage();
        // A single-order cancel from the button asks for confirmation and, for a scaled group,
        // cancels through the group action.
        cancelOrder(selectedMessage, true, true);
    }

    private void cancelSymbol()
    {
        MMSpinnerOptions spinnerOptions = parentView.getViewOptions().getSpinnerOptions();

        MMViewModel tableModel = parentView.getTableModel();
        // Confirmation is asked once, before the loop, even when the list is empty. The orders are
        // then cancelled one at a time with no per-order confirmation and no group handling, and
        // only those the spinner options mark as user-cancelable.
        List<OEMontageEntry> allOrders = tableModel.findAllOrders();

        if (!confirmSymbolCancel(allOrders))
        {
            return;
        }

        for (OEMontageEntry montageEntry : allOrders)
        {
            if (spinnerOptions.isUserCancelable(montageEntry))
            {
                OEMessage oeMessage = montageEntry.getMessage();
                cancelOrder(oeMessage, false, false);
            }
        }
    }

    private void cancelSide()
    {
        // Confirms before fetching the orders.
        if (!confirmSymbolSideCancel())
        {
            return;
        }

        MMSpinnerOptions spinnerOptions = parentView.getViewOptions().getSpinnerOptions();

        MMViewModel tableModel = parentView.getTableModel();

        List<OEMontageEntry> allOrders = tableModel.findAllOrders();
        for (OEMontageEntry montageEntry : allOrders)
        {
            // The buy view cancels non-sell orders and the sell view cancels sell orders. In the
            // combined view neither clause holds, so nothing would be cancelled, but that view
            // never shows a buys or sells label.
            if ((isViewTypeBuy && !montageEntry.getIsSell() || isViewTypeSell && montageEntry.getIsSell()) && spinnerOptions.isUserCancelable(montageEntry))
            {
                OEMessage oeMessage = montageEntry.getMessage();
                cancelOrder(oeMessage, false, false);
            }
        }
    }

    public static boolean isConnected()
    {
        // True only when the server connection's authentication status equals 1.
        return OEServerConnection.authenticationStatus() == 1;
    }

    public void setSpinnerFont(final Font inFont)
    {
        // Applies one font to every spinner and button, then invalidates and validates the
        // enclosing frame so the new sizes are laid out.
        if (firstIncrement != null)
        {
            firstIncrement.setFont(inFont);
            secondIncrement.setFont(inFont);
            if (isViewTypeBoth)
            {
            	mmLevelSpinner.setFont(inFont);
            }
            sizeSpinner.setFont(inFont);
          
            joinBid.setFont(inFont);
            joinAsk.setFont(inFont);
            takeOffer.setFont(inFont);
            hitBid.setFont(inFont);
            cancelOrderButton.setFont(inFont);
            cancelAllButton.setFont(inFont);
            selectTopBidButton.setFont(inFont);
            selectTopAskButton.setFont(inFont);
            
            ILFrame ilFrame = View.getParentILFrame(this);

            if (ilFrame != null)
            {
                ilFrame.invalidate();
                ilFrame.validate();
            }
        }
    }
    
    public void setOrderSummaryFont(final Font inFont)
    {
        if (mmSpinnerKeyOrderSummary != null)
        {
            mmSpinnerKeyOrderSummary.setFont(inFont);
        }
    }
    
    private void changePriceTo(OEMessage sourceMessage, double newPrice)
    {
       // Nothing is sent for an absent or non-editable order, or when the price is exactly
       // unchanged under Double.compare; for example moving 10.25 to 10.25 is a no-op.
       if (sourceMessage != null && sourceMessage.canEdit() && Double.compare(sourceMessage.findEntryPrice(), newPrice) != 0)
        {
            // With general verification or future-spread verification required for code 9,
            // SpinnerChangeVerifier must approve the change or the method stops.
            if ((OESettingsData.requireVerify(9) || (sourceMessage.isFutureSpread() &&
                                                    OESettingsData.requireVerifyFutureSpread(9))) &&
                !SpinnerChangeVerifier.verifyPriceChange(
                parentView, OESettingsData.getDefaults(), sourceMessage, newPrice, parentView.getSymbolData()))
            {
                return;
            }

            // verifyPrice checks the new price against the market band. Then, if the symbol needs
            // it, OEConfirmPane.verifyTick must pass; a refusal from either stops the change.
            if (verifyPrice(sourceMessage, newPrice))
            {
                if (OESettingsData.requireTickVerify(parentView.getSymbolData()))
                {
                    if (!OEConfirmPane.verifyTick(parentView, sourceMessage.getTradeType(), parentView.getSymbolData(), newPrice, OESettingsData.getDefaults()))
                    {
                        return;
                    }
                }

                // need to round off the price to remove noise from the spinner (ie 0.5400000001)
                if (parentView.getSymbolData() != null)
                {
                    newPrice = NumberFormatUtil.roundToDollarDisplay(newPrice, parentView.getSymbolData().getDisplayPriceBase());
                }
                else
                {
                    newPrice = NumberFormatUtil.roundToDollarDisplay(newPrice);
                }

                // Prevent modify if the user's Agg group would be split
                if(AGPositionPendingQuantityHelper.isFeatureEnabled())
                {
                    // The split check runs on a deep copy whose action field is replaced, so the
                    // order's own message is left untouched.
                    OEMessage agMessage = sourceMessage.deepCopy();
                    agMessage.replaceField(new OEFieldAction(9));
                    AGPositionPendingQuantityData agData = new AGPositionPendingQuantityData(agMessage, parentView.getSymbolData());

                    if (AGPositionPendingQuantityHelper.orderNeedsSplitting(agData))
                    {
                        StringOut.println("Spinner Key - Order Split: Firm Position Has Changed ");
                        JOptionPane.showMessageDialog(null, "Firm Position has changed. If you would like to change your order please cancel and resubmit.");
                        return;
                    }
                }


                double currentPrice = sourceMessage.findEntryPrice();
                int displayPriceBase = parentView.getSymbolData().getDisplayPriceBase();
                int serverPriceBase = parentView.getSymbolData().getServerPriceBase();
                // The offset is rounded to the display base's fraction digits so spinner noise
                // does not leak through; moving from 10.20 to 10.27 gives an offset of 0.07.
                double priceOffset = Util.round((newPrice - currentPrice), NumberFormatUtil.getMaxNumFractionDigits(displayPriceBase));

                String mainOrderID = sourceMessage.getString(253);
                DependentOrderManager depOrderManager = DependentOrderManager.getOrderManager();
                DependentOrder depOrder = depOrderManager.getDependentOrderFromMainID(mainOrderID);
                // For a scaled group the offset is applied by the group's action, which gets this
                // frame and symbol before modifyPrice and edit. An offset that rounds to 0 sends
                // nothing.
                if (depOrder != null && depOrder.getMultiAction() instanceof ScaledOrderAction)
                {
                    MultiOrderAction scaledAction = (MultiOrderAction) depOrder.getMultiAction();

                    if (priceOffset != 0)
                    {
                        updateCallingParentFrame(scaledAction);
                        updateSymbolData(scaledAction);
                        scaledAction.modifyPrice(priceOffset, mainOrderID, serverPriceBase, displayPriceBase);
                        scaledAction.edit();
                    }
                }
                else
                {
                    // Otherwise a modify message is built from the connection id, the new price,
                    // the order id from source field 17, and source fields 60 and 29.
                    OEMessage newOEMessage = DataOEMessageFactory.createOEMessage(56, sourceMessage.findField(60));
                    newOEMessage.addField(new OEFieldLong(51, OEServerConnection.getConnectionID()));
                    // The new price goes into field 63 when the source order carries field 63, and
                    // into field 61 otherwise.
                    int priceFieldID = 61;
                    OEField field1 = sourceMessage.findField(63);
                    if (field1 != null)
                    {
                        priceFieldID = 63;
                    }
                    newOEMessage.addField(new OEFieldDouble(priceFieldID, newPrice));
                    OEFieldOrderID orderID = new OEFieldOrderID(sourceMessage.findField(17));
                    newOEMessage.addField(orderID);
                    newOEMessage.addField(sourceMessage.findField(60));
                    newOEMessage.replaceField(sourceMessage.findField(29));

                    SymbolData symbolData = parentView.getSymbolData();

                    // Market context is attached: the current price via OEUtil,
                    // symbolData.getVolAve20() as field 1201, and the tick increment at the price
                    // in symbol attribute 116 as field 1202.
                    OEUtil.addCurrentPrice(newOEMessage, symbolData);
                    newOEMessage.addField(new OEFieldLong(1201, symbolData.getVolAve20()));
                    double  currPrice = ((PriceAD)symbolData.getAttribute(116)).getDoubleValue();
                    newOEMessage.addField(new OEFieldDouble(1202,  symbolData.getTickIncrement(currPrice)));

                    // Fields 104, 19, 24, 26 and 87 are copied over unchanged from the source
                    // order.
                    newOEMessage.addField(sourceMessage.findField(104));
                    newOEMessage.addField(sourceMessage.findField(19));
                    newOEMessage.addField(sourceMessage.findField(24));
                    newOEMessage.addField(sourceMessage.findField(26));
                    newOEMessage.addField(sourceMessage.findField(87));

                    // verifyMarketValue may add fields from the source order to newOEMessage while
                    // computing trade cost, and some of them remain in the message that is sent.
                    if (verifyMarketValue(newOEMessage, sourceMessage))
                    {
                        // Marking the entry non-changeable disables the change keys and makes
                        // changeSizeBy and changeToNextMMLevel ignore it until something marks it
                        // changeable again. This keeps a second modify from going out right after
                        // the first; it is marked before the send, so the order's next message,
                        // however soon it comes, marks it changeable again.
                        setSelectedOEEntryNonChangeable();
                        OEServerConnection.sendMessage(newOEMessage, new OEMessageUserVerifier(this, sourceMessage, 9));
                        lockParentPanel();
                    }
                }
            }
        }
    }

    private void changeSizeBy(int changeByValue)
    {
        // The current size is read from field 22 only when that field is an OEFieldLong. An absent
        // field or a size of 0 makes the whole step a no-op.
        OEMessage selectedMessage = findSelectedOEMessage();
        boolean isChangeable = isSelectedOEEntryChangeable();
        if (selectedMessage != null && isChangeable)
        {
            int sharesSize = 0;
            OEField field = selectedMessage.findField(22);
            if (field instanceof OEFieldLong)
            {
                sharesSize = ((OEFieldLong) field).getInteger();
            }

            if (sharesSize > 0)
            {
                // With a size of 300, a step of -100 gives 200, and a step of -300 gives 0. A
                // result of 0 skips the scaled branch and reaches changeSizeTo, which cancels just
                // this order.
                int newSize = sharesSize + changeByValue;
                if (verifySize(sharesSize, newSize))
                {
                    String mainOrderID = selectedMessage.getString(253);
                    DependentOrderManager depOrderManager = DependentOrderManager.getOrderManager();
                    DependentOrder depOrder = depOrderManager.getDependentOrderFromMainID(mainOrderID);
                    // Only a positive new size goes through the scaled group's modifySize;
                    // shrinking to zero or below always falls through to changeSizeTo.
                    if (depOrder != null && newSize > 0 && depOrder.getMultiAction() instanceof ScaledOrderAction)
                    {
                        ScaledOrderAction scaledAction = (ScaledOrderAction) depOrder.getMultiAction();

                        if (changeByValue != 0)
                        {
                            updateCallingParentFrame(scaledAction);
                            updateSymbolData(scaledAction);
                            scaledAction.modifySize(changeByValue, mainOrderID);
                            scaledAction.edit();
                        }
                    }
                    else
                    {
                        changeSizeTo(selectedMessage, newSize);
                    }
                }
            }
        }
    }

    @Override
    public int getViewType()
    {
        return viewType;
    }

    @Override
    public void newSelectedOrder(MontageEntry selectedOrder)
    {
        // Any non-null entry passed in must be an OEMontageEntry, or the cast throws
        // ClassCastException. The summary and the buttons follow the new selection, and a null
        // selection disables the change keys.
        if (selectedOrder != null)
        {
            OEMontageEntry oeMontageEntry = (OEMontageEntry) selectedOrder;
            currentSelectedOrder = oeMontageEntry;
            mmSpinnerKeyOrderSummary.setCurrentSelectedOrder(currentSelectedOrder);
            adjustButtons(true);
        }
        else
        {
            currentSelectedOrder = null;
            mmSpinnerKeyOrderSummary.setCurrentSelectedOrder(currentSelectedOrder);
            adjustButtons(false);
        }
    }

    void adjustButtons(final boolean enable)
    {
        // Swing components may only be touched on the event dispatch thread, so calls from other
        // threads are queued with invokeLater and run later, not at once.
        if (!SwingUtilities.isEventDispatchThread())
        {
            SwingUtilities.invokeLater(new Runnable()
            {
                @Override
                public void run()
                {
                    adjustButtonsNow(enable);
                }
            });
        }
        else
        {
            adjustButtonsNow(enable);
        }
    }

    void adjustButtonsNow(final boolean inEnable)
    {
        // Starts from the neutral colors. The side of an editable selection gets the buy or sell
        // tint, and any of no selection, no spinner options or a non-editable order forces enable
        // to false.
        boolean enable = inEnable;
        boolean isSell = false;
        Color topBidColor = originalBgColor;
        Color topAskColor = originalBgColor;
        Color topBidFg = originalFgColor;
        Color topAskFg = originalFgColor;

        if (currentSelectedOrder != null)
        {
            // Sets the spinners' tick increment for the selected order's price before their
            // enabled state is decided.
            adjustMultiChangeOrderButtons(enable, currentSelectedOrder);

            MMSpinnerOptions spinnerOptions = parentView.getViewOptions().getSpinnerOptions();

            if (spinnerOptions != null && spinnerOptions.isUserEditable(currentSelectedOrder))
            {
            	// Only in non-dual spinner mode is the selection's side tinted; in dual mode both
            	// sides stay neutral.
            	if (!parentView.isDualSpinnerViewMode)
            	{
            		isSell = currentSelectedOrder.getIsSell();
            		if (isSell)
            		{
            			topAskColor = sellBG;
            			topAskFg = sellFG;
            		}
            		else
            		{
            			topBidColor = buyBG;
            			topBidFg = buyFG;
            		}
            	}
            }
            else
            {
                enable = false;
            }
        }
        else
        {
            enable = false;
        }

        adjustChangeOrderButtons(enable);        

        int bidCount = parentView.getTableModel().getEditableBidCount();
        int askCount = parentView.getTableModel().getEditableAskCount();
        
        // With no editable bids or asks, that side goes back to neutral even if the selection's
        // side was tinted.
        if (bidCount == 0)
        {
        	topBidColor = originalBgColor;
        	topBidFg = originalFgColor;
        }
        
        if (askCount == 0)
        {
        	topAskColor = originalBgColor;
        	topAskFg = originalFgColor;
        }
                       
        selectTopBidButton.setForeground(topBidFg);
        selectTopBidButton.setBackground(topBidColor);
        
        // Required to set the parentPanel color which allows the border to be painted
        selectTopBidButton.getParent().setBackground(topBidColor);
        
        selectNextBidButton.setBackground(topBidColor);
        
        selectTopAskButton.setForeground(topAskFg);
        selectTopAskButton.setBackground(topAskColor);
        
        // Required to set the parentPanel color which allows the border to be painted
        selectTopAskButton.getParent().setBackground(topAskColor);
        
        selectNextAskButton.setBackground(topAskColor);
               
        if(viewType == VIEW_TYPE_BOTH)
        {
            // In the combined view the join buttons relabel to match the selection: a selected
            // sell shows Hit Bid and Join Offer, a selected buy shows Join Bid and Take Offer, and
            // no selection shows the two join labels. Those labels in turn decide the
            // actionPerformed branch.
            if (currentSelectedOrder != null)
            {
                if (currentSelectedOrder.getIsSell())
                {
                    joinBid.setText(HIT_BID_STRING);
                    joinAsk.setText(JOIN_OFFER_STRING);
                }
                else
                {
                    joinBid.setText(JOIN_BID_STRING);
                    joinAsk.setText(TAKE_OFFER_STRING);
                }
            }
            else
            {
                joinBid.setText(JOIN_BID_STRING);
                joinAsk.setText(JOIN_ASK_STRING);                
            }
        }

        if(viewType == VIEW_TYPE_BOTH)
        {
            selectTopBidButton.setEnabled(bidCount > 0);
            selectTopAskButton.setEnabled(askCount > 0);
        }
        else
        {
        	selectTopBidButton.setEnabled(bidCount > 0);          
            selectTopAskButton.setEnabled(askCount > 0);      
        }
        
        // Selecting the next bid or ask needs at least two editable entries on that side, while
        // selecting the top needs one.
        selectNextBidButton.setEnabled(bidCount > 1);      
        selectNextAskButton.setEnabled(askCount > 1);        
    }

    private void adjustMultiChangeOrderButtons(boolean enable, OEMontageEntry selectedOrder)
    {
        // Sets no enabled state. When enabled, it only sets the spinners' tick increment from the
        // symbol data at the selected order's price.
        if (enable)
        {
            if (selectedOrder != null)
            {
                SymbolData parentSymbolData = parentView.getSymbolData();

                if (parentSymbolData != null)
                {
                    double tickIncrement = parentSymbolData.getTickIncrementForUISpinnersOnly(selectedOrder.getPriceDoubleValue());
                    setSpinnerTickIncrement(tickIncrement);
                }
            }
        }
    }

    private boolean adjustChangeOrderButtons(boolean enable)
    {
        boolean priceEnable = enable;
        boolean canCancel = enable;
        // canCancel is worked out apart from the edit state, so cancelling stays possible while an
        // entry is marked non-changeable after a send. The general enable flag computed here is
        // returned.
        OEMontageEntry oeEntry = findSelectedOEMontageEntry();
        if (enable)
        {
            if (oeEntry != null)
            {
                // Editing needs both the changeable flag, which setSelectedOEEntryNonChangeable
                // clears after a send, and canEdit on the entry.
                enable = oeEntry.isChangeable() && oeEntry.canEdit();
                canCancel = oeEntry.canCancel();
            }
            else
            {
                enable = false;
                canCancel = false;
            }
            priceEnable = enable;

            // Price changes are locked for market orders and option strategies
            if (enable && oeEntry != null)
            {
                if (oeEntry.isMarketOrder() || oeEntry.getMessage().isOptionStrategy())
                {
                    priceEnable = false;
                }
            }
        }

        if (!enable)
        {
            long start = System.currentTimeMillis();
        }

        // Price spinners of types 1, 4 and 5 follow priceEnable. Type 2 also needs a known market
        // level, through adjustMMLevelButton, and other types are left as they are.
        if (firstIncrement.isType(1))
		{
        	firstIncrement.setEnabled(priceEnable);
		}
        else if (firstIncrement.isType(4))
        {
            firstIncrement.setEnabled(priceEnable);
        }
        else if (firstIncrement.isType(5))
        {
            firstIncrement.setEnabled(priceEnable);
        }
        else if (firstIncrement.isType(2))
		{
			adjustMMLevelButton(firstIncrement, priceEnable);
		}		
        
        if (secondIncrement.isType(1))
        {
        	secondIncrement.setEnabled(priceEnable);
        }
        else if (secondIncrement.isType(4))
        {
            secondIncrement.setEnabled(priceEnable);
        }
        else if (secondIncrement.isType(5))
        {
            secondIncrement.setEnabled(priceEnable);
        }
		else if (secondIncrement.isType(2))
		{
			adjustMMLevelButton(secondIncrement, priceEnable);
		}
				
        // The third price control depends on the view: the MM-level key in the combined view, Take
        // Offer in the buy view and Hit Bid in the sell view.
        switch (viewType)
        {
            case VIEW_TYPE_BOTH :            	
                if (mmLevelSpinner.isType(1))
                {
                	mmLevelSpinner.setEnabled(priceEnable);
                }
                else if (mmLevelSpinner.isType(4))
                {
                    mmLevelSpinner.setEnabled(priceEnable);
                }
                else if (mmLevelSpinner.isType(5))
                {
                    mmLevelSpinner.setEnabled(priceEnable);
                }
    			else if (mmLevelSpinner.isType(2))
    			{
    				adjustMMLevelButton(mmLevelSpinner, priceEnable);
    			}
                break;
            case VIEW_TYPE_BUY :
                takeOffer.setEnabled(priceEnable);
                break;
            case VIEW_TYPE_SELL :
                hitBid.setEnabled(priceEnable);
                break;
            default:
            	break;
        }

      // The size key is off for option strategies and otherwise follows the general flag rather
      // than priceEnable, so a market order's size can still change while its price is locked.
      if (oeEntry != null && oeEntry.getMessage().isOptionStrategy())
      {
        sizeSpinner.setEnabled(false);
      }
      else
      {
        sizeSpinner.setEnabled(enable);
      }

        joinBid.setEnabled(priceEnable);
        joinAsk.setEnabled(priceEnable);
        // Cancel-order is also enabled for an MLS message even when canCancel is false.
        cancelOrderButton.setEnabled(canCancel || (oeEntry != null && oeEntry.getMessage().isMLS()));

        // When the selected order cannot be cancelled, the cancel-all button asks the parent view
        // whether anything on this view's side can be.
        if (canCancel)
        {
        	cancelAllButton.setEnabled(canCancel);
        }
        else
        {
            MMView mmView = parentView;
            if (mmView != null)
            {
                canCancel = mmView.getCanCancel(viewType);
            }

            cancelAllButton.setEnabled(canCancel);
        }

        return enable;
    }

    private void adjustMMLevelButton(MMSpinnerKey spinner, boolean enable)
    {
        boolean enableMM = enable;
        // With a selection whose market level the table reports as -1, the MM-level key is
        // disabled. Without a selection the requested state passes through unchanged.
        if (enable)
        {
            MMView mmView = parentView;
            MontageEntry montageEntry = mmView.getSelectedOrder(viewType);
            if (montageEntry != null)
            {
                int currentMMLevel = mmView.getTableModel().getCurrentMarketLevel(montageEntry);

                if (currentMMLevel == -1)
                {
                    enableMM = false;
                }
            }
        }
        spinner.setEnabled(enableMM);
    }

    private boolean isSelectedOEEntryChangeable()
    {
        // False when no OE entry is selected.
        boolean isChangable = false;
        OEMontageEntry entry = findSelectedOEMontageEntry();
        if (entry != null)
        {
            isChangable = entry.isChangeable();
        }
        return isChangable;
    }

    private void setSelectedOEEntryNonChangeable()
    {
        // Also re-evaluates the buttons straight away, so the change keys disable before the send
        // goes out.
        OEMontageEntry entry = findSelectedOEMontageEntry();
        if (entry != null)
        {
            entry.setChangeable(false);
            adjustButtons(true);
        }
    }

    private OEMontageEntry findSelectedOEMontageEntry()
    {
        // Reads the parent view's selection for this view type, not currentSelectedOrder. Entries
        // of any other MontageEntry type, or a null parent view, give null.
        OEMontageEntry oeMessage = null;
        MMView mmView = parentView;
        if (mmView != null)
        {
            MontageEntry montageEntry = mmView.getSelectedOrder(viewType);
            if (montageEntry instanceof OEMontageEntry)
            {
                oeMessage = (OEMontageEntry) montageEntry;
            }
        }
        return oeMessage;
    }

    private OEMessage findSelectedOEMessage()
    {
        // Same lookup as findSelectedOEMontageEntry, but returns the entry's message.
        OEMessage oeMessage = null;
        MMView mmView = parentView;
        if (mmView != null)
        {
            MontageEntry montageEntry = mmView.getSelectedOrder(viewType);
            if (montageEntry instanceof OEMontageEntry)
            {
                oeMessage = ((OEMontageEntry) montageEntry).getMessage();
            }
        }
        return oeMessage;
    }

    private void changeSizeTo(OEMessage sourceMessage, int changeToValue)
    {
        // A target size of zero or less turns into a single-order cancel with confirmation. A
        // positive size builds a modify that, unlike changePriceTo, sets OEFieldAction(9) and also
        // copies source field 61.
        if (sourceMessage != null && sourceMessage.canEdit())
        {
            if (changeToValue > 0)
            {
                // Firm Position Splitting - Check that modify order wouldn't cause order to split
                if (AGPositionPendingQuantityHelper.isFeatureEnabled())
                {
                    // As in changePriceTo, the split check runs on a deep copy, which here also
                    // carries the new size in field 22.
                    OEMessage agMessage = sourceMessage.deepCopy();
                    agMessage.replaceField(new OEFieldAction(9));
                    agMessage.replaceField(new OEFieldLong(22, changeToValue));
                    AGPositionPendingQuantityData agData = new AGPositionPendingQuantityData(agMessage, parentView.getSymbolData());

                    if (AGPositionPendingQuantityHelper.orderNeedsSplitting(agData))
                    {
                        StringOut.println("Spinner Key - Order Split: Firm Position Has Changed ");
                        JOptionPane.showMessageDialog(null, "Firm Position has changed. If you would like to change your order please cancel and resubmit.");
                        return;
                    }
                }

                OEMessage newOEMessage = DataOEMessageFactory.createOEMessage(56, sourceMessage.findField(60));
                newOEMessage.addField(new OEFieldAction(9));
                newOEMessage.addField(new OEFieldLong(51, OEServerConnection.getConnectionID()));
                newOEMessage.addField(new OEFieldLong(22, changeToValue));
                OEFieldOrderID orderID = new OEFieldOrderID(sourceMessage.findField(17));
                newOEMessage.addField(orderID);
                newOEMessage.addField(sourceMessage.findField(60));
                newOEMessage.replaceField(sourceMessage.findField(29));
                SymbolData symbolData = parentView.getSymbolData();
                newOEMessage.addField(new OEFieldLong(1201, symbolData.getVolAve20()));
                double  currPrice = ((PriceAD)symbolData.getAttribute(116)).getDoubleValue();
                newOEMessage.addField(new OEFieldDouble(1202,  symbolData.getTickIncrement(currPrice)));
                newOEMessage.addField(sourceMessage.findField(104));
                newOEMessage.addField(sourceMessage.findField(19));
                newOEMessage.addField(sourceMessage.findField(24));
                newOEMessage.addField(sourceMessage.findField(26));
                newOEMessage.addField(sourceMessage.findField(87));
                newOEMessage.addField(sourceMessage.findField(61));

                // With field 22 at 500, field 37 at 300 and a target of 700: sizeChange is 200 and
                // newLeavesSize is 500. Without field 22 the change counts as 0, and without field
                // 37 the target itself is used.
                int sizeChange = 0;
                int oldSize = changeToValue;
                OEFieldLong oldSizeField = (OEFieldLong) sourceMessage.findField(22);
                if (oldSizeField != null)
                {
                    oldSize = oldSizeField.getInteger();
                    sizeChange = changeToValue - oldSize;
                }
                OEField leavesField = sourceMessage.findField(37);
                int newLeavesSize = changeToValue;
                if (leavesField != null)
                {
                    int leavesSize = ((OEFieldLong) leavesField).getInteger();
                    newLeavesSize = (leavesSize + sizeChange);
                }

                // Each later check runs only while every earlier one has passed.
                boolean continueChangeSize = true;

                // support handling HTB confirmation at real time order checkpoint (SAC only)
                if (CompanyBrand.isSAC() && changeToValue > oldSize)
                {
                    continueChangeSize = HardToBorrowHandler.hardToBorrowHandled(
                            null, this, parentView.getSymbolData(), sourceMessage, null, sourceMessage.getTradeType(), true);
                }

                if (continueChangeSize && !OEConfirmPane.sellRequirementsHandled(parentView, sourceMessage, parentView.getSymbolData(), newLeavesSize, sourceMessage.getTradeType(), sourceMessage.getDestination(), false))
                {
                    continueChangeSize = false;
                }

                // Buy requirements are checked only when user feature 59 is enabled.
                if (continueChangeSize && UserData.getMasterUser().isFeatureEnabled(59))
                {
                    if (!OEConfirmPane.buyRequirementsHandled(parentView, sourceMessage, parentView.getSymbolData(), newLeavesSize, sourceMessage.getTradeType(), sourceMessage.getDestination(), false))
                    {
                        continueChangeSize = false;
                    }
                }

                // The long-quantity threshold check runs only for an increase and only when that
                // feature is on.
                if (continueChangeSize && sizeChange > 0 && AGLongQuantityHelper.isFeatureEnabled())
                {
                    if (!OEConfirmPane.longQtyThresholdSizeChangeHandled(parentView, sourceMessage, parentView.getSymbolData(), oldSize, changeToValue, sourceMessage.getTradeType()))
                    {
                        continueChangeSize = false;
                    }
                }

                if (continueChangeSize && OESettingsData.requireVerifyOddLotOrder())
                {
                    continueChangeSize = OEConfirmPane.verifyOddLot(this, symbolData, changeToValue, OESettingsData.getDefaults(), false);
                }

                if (continueChangeSize)
                {
                    continueChangeSize = false; // false until further notice
                    boolean confirm = confirmPass();
                    // When confirmPass succeeds and code 9 verification applies,
                    // SpinnerChangeVerifier decides. In every other case confirmSizeChange
                    // decides, and it runs confirmPass itself.
                    if (confirm && (OESettingsData.requireVerify(9) || (sourceMessage.isFutureSpread() &&
                                                                       OESettingsData.requireVerifyFutureSpread(9))))
                    {
                        continueChangeSize = SpinnerChangeVerifier.verifySizeChange(
                                parentView, OESettingsData.getDefaults(), sourceMessage, changeToValue, parentView.getSymbolData());
                        if (continueChangeSize)
                        {
                            newOEMessage.replaceField(sourceMessage.findField(104));
                        }
                    }
                    else
                    {
                        continueChangeSize = confirmSizeChange(sourceMessage, changeToValue);
                    }

                    // Auto borrow confirmation comes after the other checks
                    if (continueChangeSize && verifyMarketValue(newOEMessage, sourceMessage))
                    {
                        AutoBorrowSingleOrderImpl abImpl = new AutoBorrowSingleOrderImpl();
                        // cleanup runs whether or not the auto-borrow dialog confirms. On
                        // confirmation the source order's auto-borrow data is copied onto the
                        // modify before it is marked, sent and the panel locked.
                        boolean confirmed = abImpl.confirmSizeChangeAutoBorrow(
                                SwingUtilities.windowForComponent(this), changeToValue, sourceMessage, parentView.getSymbolData());
                        abImpl.cleanup();
                        if (confirmed)
                        {
                            AutoBorrowData autoBorrowData = new AutoBorrowData();
                            autoBorrowData.loadFrom(sourceMessage);
                            autoBorrowData.saveTo(newOEMessage);

                            setSelectedOEEntryNonChangeable();
                            OEServerConnection.sendMessage(newOEMessage, new OEMessageUserVerifier(this, sourceMessage, 9));
                            lockParentPanel();
                        }
                    }
                }
            }
            else
            {
                cancelOrder(sourceMessage, true, false);
            }
        }
    }

    private void cancelOrder(OEMessage sourceMessage, boolean doConfirm, boolean groupCancel)
    {
        // Nothing happens unless the order can be cancelled and, when doConfirm is set,
        // confirmCancel agrees.
        if (sourceMessage != null && sourceMessage.canCancel())
        {
            if (doConfirm && !confirmCancel(sourceMessage))
            {
                return;
            }

            String mainOrderID = sourceMessage.getString(253);
            DependentOrder depOrder = DependentOrderManager.getOrderManager().getDependentOrderFromMainID(mainOrderID);

            // Group cancel goes through the scaled action only when requested and the group is
            // valid. A scaled order whose group is not valid gets no cancel at all on this path.
            if (depOrder != null && depOrder.getMultiAction() instanceof ScaledOrderAction && groupCancel)
            {
                ScaledOrderAction scaledAction = (ScaledOrderAction) depOrder.getMultiAction();

                if (scaledAction.isValidGroup())
                {
                    updateCallingParentFrame(scaledAction);
                    updateSymbolData(scaledAction);
                    scaledAction.cancelOrder(mainOrderID);
                    scaledAction.edit();
                }
            }
            else
            {
                // Otherwise a cancel message is built with the reference id from the settings,
                // using code 4 for the user verifier where modifies use 9.
                String refID = OESettingsData.getRefID(sourceMessage);
                OEMessage cancelMessage = OEMessageFactory.createCancelMessage(sourceMessage, refID);

                // Same lock as for a modify.
                setSelectedOEEntryNonChangeable();
                OEServerConnection.sendMessage(cancelMessage, new OEMessageUserVerifier(this, sourceMessage, 4));
                lockParentPanel();
            }
        }
    }

    /**
     * Points the calling frame attribute of the action at the current frame.
     *
     * @param multiAction the action to update
     */
    private void updateCallingParentFrame(MultiOrderAction multiAction)
    {
        PluginAttributes pluginAttributes = multiAction.getAttributes();

        ILFrame ilFrame = parentView.getParentView().getParentILFrame();

        // Fall back to the frame containing this view
        if (ilFrame == null)
        {
            ilFrame = View.getParentILFrame(this);
        }

        if (ilFrame != null)
        {
            // Attribute 65334 is removed and then put, and is pointed at the montage parent's
            // frame or else the frame holding this view. With no frame at all the attribute keeps
            // its old value.
            pluginAttributes.remove(Integer.valueOf(65334));
            pluginAttributes.put(65334, ilFrame);
        }
    }

    private void updateSymbolData(MultiOrderAction multiAction)
    {
        assert (multiAction != null) : "parameter 'multiAction' may not be null";
        PluginAttributes pluginAttributes = multiAction.getAttributes();
        // Attribute 65335 gets the parent's current symbol data, on the group action and on each
        // sub-action.
        pluginAttributes.remove(Integer.valueOf(65335));
        pluginAttributes.put(65335, parentView.getSymbolData());

        // sub-actions keep their own attributes, so update them too
        for (NeoAction subAction : multiAction.getActions())
        {
            subAction.getAttributes().put(65335, parentView.getSymbolData());
        }
    }

    @Override
    public void typeChanged()
    {
        // A type switch can move a key between price types and the MM-level type, so the enabled
        // states are worked out again.
        adjustButtons(true);
    }

    @Override
    public void valueChanged(int type, String value, boolean up, int numberOfClicks)
    {
        // Routes a spinner step by type. Type 1 is a fixed amount, 2 an MM level, 3 a size step, 4
        // a multiple of ticks, 5 basis points, 6 an absolute price and 7 an absolute size. up
        // gives the direction and numberOfClicks scales the step. The price types use
        // currentSelectedOrder, while size and MM-level steps look the order up from parentView.
        switch (type)
        {
            case 1 :
                try
                {
                    double doubleValue = 0;
                    try
                    {
                        // Parsed with the symbol's server and display price bases when there is
                        // symbol data. A parse failure leaves the amount at 0.
                        UniversalNumberFormat format = new UniversalNumberFormat(new StrictRoundDecimalFormat());
                        if (parentView.getSymbolData() != null)
                        {
                            format.setPriceBases(
                                parentView.getSymbolData().getServerPriceBase(), parentView.getSymbolData().getDisplayPriceBase());
                        }
                        Number numberValue = format.parse(value);
                        doubleValue = numberValue.doubleValue();
                    }
                    catch (ParseException e)
                    {
                        // ignore it
                    }

                    OEMessage message = getCurrentSelectedOrder().getMessage();
                    double newPrice = SpinnerKeysHelper.getPriceModifiedByFixedAmount(parentView.getSymbolData(), message.findEntryPrice(),
                                                                                      (up) ? SpinnerKeyAction.INCREMENTED : SpinnerKeyAction.DECREMENTED,
                                                                                      doubleValue, numberOfClicks,
                                                                                      TradeType.fromValue(message.getTradeType()));
                    changePriceTo(message, newPrice);
                }
                catch (NumberFormatException e)
                {
                    e.printStackTrace();
                }
                break;
            case 2 :
                changeToNextMMLevel(up, numberOfClicks);
                break;
            case 3 :
                try
                {
                    boolean multiplier = false;
                    String tokenValue = value;
                    // A value containing a lowercase x is a lot multiple. Splitting on
                    // parentheses, X and x leaves an empty first token, so "x5" gives tokens[1] =
                    // "5".
                    if (value.contains("x"))
                    {
                        multiplier = true;
                        String[] tokens = value.split("(\\(|\\)|X|x)");
                        tokenValue = tokens[1];
                    }
                    int intValue = Util.parseInt(tokenValue);
                    // With "x5", three clicks down and symbol attribute 2352 at 100: 5 × 3 = 15,
                    // negated to -15, times 100 = -1500, passed to changeSizeBy.
                    intValue = (intValue * numberOfClicks);
                    if (up == false)
                    {
                        intValue = intValue * -1;
                    }

                    if (multiplier == true)
                    {
                        SymbolAttributeData roundLotSize = parentView.getSymbolData().getAttribute(2352);

                        if (roundLotSize != null && (((Long) roundLotSize.getValue()).longValue() != 0))
                        {
                            intValue = (int) (intValue * ((Long) roundLotSize.getValue()).longValue());
                        }
                        else
                        {
                            // Round lot size Is null or 0
                            OrderEntryDefaults defaults = OESettingsData.getDefaults();
                            intValue = (int) (intValue * CustomDefaultsUtil.getDoubleProperty(
                                                parentView.getSymbolData(), defaults, parentView.getSymbolData().getSubscribedSymbolString(),
                                                "oe.default.size", 100.0));
                        }
                    }
                    changeSizeBy(intValue);
                }
                catch (NumberFormatException e)
                {
                    e.printStackTrace();
                }
                break;
            case 4 :
                try
                {
                    // The value has the form setIncrementValue writes for type 4: "X2" splits into
                    // "" and "2", so the tick count is 2.0.
                    String[] tokens = value.split("(\\(|\\)|X|x)");
                    double doubleValue = Util.parseDouble(tokens[1]);

                    OEMessage message = getCurrentSelectedOrder().getMessage();
                    double newPrice = SpinnerKeysHelper.getPriceModifiedByTickIncrement(parentView.getSymbolData(), message.findEntryPrice(),
                                                                                        (up) ? SpinnerKeyAction.INCREMENTED : SpinnerKeyAction.DECREMENTED,
                                                                                        doubleValue, numberOfClicks,
                                                                                        TradeType.fromValue(message.getTradeType()));
                    changePriceTo(message, newPrice);
                }
                catch (NumberFormatException e)
                {
                    e.printStackTrace();
                }
                break;
            case 5 :
                try
                {
                    double doubleValue = Util.parseDouble(value);
                    OEMessage message = getCurrentSelectedOrder().getMessage();
    
                    double newPrice = SpinnerKeysHelper.getPriceModifiedByBasisPoints(parentView.getSymbolData(), message.findEntryPrice(),
                                                                                           (up) ? SpinnerKeyAction.INCREMENTED : SpinnerKeyAction.DECREMENTED, doubleValue,
                                                                                           numberOfClicks, TradeType.fromValue(message.getTradeType()));
                    changePriceTo(message, newPrice);
                }
                catch (NumberFormatException e)
                {
                    e.printStackTrace();
                }
                break;
            case 6 :
                try
                {
                    double newPrice = 0;
                    try
                    {
                        // A parse failure leaves newPrice at 0, which is then handed to
                        // changePriceTo.
                        UniversalNumberFormat format = new UniversalNumberFormat(new StrictRoundDecimalFormat());
                        Number numberValue = format.parse(value);
                        newPrice = numberValue.doubleValue();
                    }
                    catch (ParseException e)
                    {
                        // ignore it
                    }

                    OEMessage message = getCurrentSelectedOrder().getMessage();
                    changePriceTo(message, newPrice);
                }
                catch (NumberFormatException e)
                {
                    e.printStackTrace();
                }
                break;
            case 7:
                try
                {
                    int newSize = Util.parseInt(value);
                    OEMessage message = getCurrentSelectedOrder().getMessage();
                    int leaves = message.findSharesLeaves();
                    // The typed size is turned into a step against the order's leaves. Typing 800
                    // with 500 leaves passes +300 to changeSizeBy, which adds it to the field 22
                    // size.
                    int delta = newSize - leaves;
                    changeSizeBy(delta);
                }
                catch (NumberFormatException e)
                {
                    e.printStackTrace();
                }
                break;
                default:
                break;
        }
    }

    void cleanup(boolean stopThread)
    {
        // Nothing is released unless stopThread is set. Then each spinner key is cleaned up and
        // this view is removed as action listener from every button it registered on.
        if (stopThread)
        {
        	firstIncrement.cleanup();
        	secondIncrement.cleanup();
            
            if (isViewTypeBoth)
            {
            	mmLevelSpinner.cleanup();
            }
            
           	sizeSpinner.cleanup();

            joinBid.removeActionListener(this);
            joinAsk.removeActionListener(this);
            hitBid.removeActionListener(this);
            takeOffer.removeActionListener(this);
            cancelOrderButton.removeActionListener(this);            
            cancelAllButton.removeActionListener(this);
            selectTopAskButton.removeActionListener(this);
            selectTopBidButton.removeActionListener(this);
        	selectNextAskButton.removeActionListener(this);
            selectNextBidButton.removeActionListener(this);            
        }
    }

    private OEMontageEntry getCurrentSelectedOrder()
    {
        return currentSelectedOrder;
    }

    void saveLayout(String name, SettingsData layout)
    {
        String prefix = name;

        // For a name of "mm1" the buy view saves under "mm1MMSKVBuydSide" and the combined view
        // under "mm1".
        if (viewType == VIEW_TYPE_BUY)
        {
            prefix += BUY_SIDE_SPINNER_LID;
        }
        if (viewType == VIEW_TYPE_SELL)
        {
            prefix += SELL_SIDE_SPINNER_LID;
        }

    	int firstIncType = firstIncrement.getIncrementType();
    	int secondIncType = secondIncrement.getIncrementType();    	
    	// For type 4 the multi-tick count is stored in place of the increment value.
    	double firstIncValue = (firstIncType == 4) ? firstIncrement.getMultiTick() : firstIncrement.getIncrementValue();
    	double secondIncValue = (secondIncType == 4) ? secondIncrement.getMultiTick() : secondIncrement.getIncrementValue();        
        keyOptions.setFirstIncrementValue(firstIncValue);
        keyOptions.setSecondIncrementValue(secondIncValue);
        
        if (mmLevelSpinner != null)
        {
        	int thirdIncType = mmLevelSpinner.getIncrementType();
       		double thirdIncValue = (thirdIncType == 4) ? mmLevelSpinner.getMultiTick() : mmLevelSpinner.getIncrementValue();
           	keyOptions.setThirdIncrementValue(thirdIncValue);
        	keyOptions.setThirdIncrementType(thirdIncType);            
        }

        boolean isSizeMultiply = sizeSpinner.isSizeMultiple();
        int sizeIncValue = sizeSpinner.getIntValue();
        keyOptions.setSizeMultiple(isSizeMultiply);
        keyOptions.setSizeIncrementValue(sizeIncValue);
        
        keyOptions.setFirstIncrementType(firstIncType);
        keyOptions.setSecondIncrementType(secondIncType);
              
        keyOptions.saveLayout(prefix, layout);
    }

    boolean loadLayout(String name, SettingsData layout)
    {
        boolean needToShowBPSModeWarning = false;

        String prefix = name;

        if (viewType == VIEW_TYPE_BUY)
        {
            prefix += BUY_SIDE_SPINNER_LID;
        }
        if (viewType == VIEW_TYPE_SELL)
        {
            prefix += SELL_SIDE_SPINNER_LID;
        }

        // Mirrors saveLayout's prefix. The stored values are applied through setIncrementValue,
        // and true is returned when any of them asked for the basis-point warning.
        keyOptions.loadLayout(prefix, layout);
        if (setIncrementValue(firstIncrement, keyOptions.getFirstIncrementType(), keyOptions.getFirstIncrementValue()))
		{
			needToShowBPSModeWarning = true;
		}
        
        if (setIncrementValue(secondIncrement, keyOptions.getSecondIncrementType(), keyOptions.getSecondIncrementValue()))
        {
        	needToShowBPSModeWarning = true;
        }

        if (mmLevelSpinner != null)
        {
        	if (setIncrementValue(mmLevelSpinner, keyOptions.getThirdIncrementType(), keyOptions.getThirdIncrementValue()))
        	{
        		needToShowBPSModeWarning = true;
        	}
        }

		boolean isSizeMultiple = keyOptions.isSizeMultiple();
		// The size-multiple flag is set before the value because setIncrementValue's type 3 branch
		// reads it.
		sizeSpinner.setSizeMultiple(isSizeMultiple);
		setIncrementValue(sizeSpinner, 3, keyOptions.getSizeIncrementValue());

        return needToShowBPSModeWarning;
    }

    private boolean setIncrementValue(MMSpinnerKey increment, final int type, final double value)
    {
        boolean needToShowBPSModeWarning = false;

        if (increment == null)
        {
            return needToShowBPSModeWarning;
        }
        
        // The value -1 is checked first, so it shows "M" whatever the type. Otherwise type 4 with
        // 3.0 shows "X3", a size-multiple type 3 with 2.0 shows "2X", and type 5 shows the rounded
        // long with "bps", whose setTextField result is returned. Anything else is rounded to 8
        // digits.
        if (value == -1)
        {
            increment.setTextField("M");
        }
        else if (type == 4)
        {
        	increment.setTextField("X"+(int) value);
        }        
        else if (type == 3 && increment.isSizeMultiple())
        {
        	increment.setTextField((int) value+"X");
        }        
        else if (type == 5)
        {
			long bpsLong = (long) value;
			String stringValue = NumberFormatUtil.roundLongTo(bpsLong);
            needToShowBPSModeWarning = increment.setTextField(stringValue + "bps", false);
        }
        else
        {
			String stringValue = NumberFormatUtil.roundDoubleTo(value, 8);
        	increment.setTextField(stringValue);
        }

        return needToShowBPSModeWarning;
    }

    private boolean confirmPass()
    {
        // With no password required this returns true. A verifyOwner result of -1 shows an error
        // and returns false, 0 returns false, and any other result returns true.
        if (OESettingsData.requirePass())
        {
            switch (OEViewLogUtil.verifyOwner(this, "username.password.order.entry.dialog.title"))
            {
                case -1:
                    OEViewLogUtil.showErrorMessage("message.error.not.authorized");
                    break;
                case 0:
                    break;
                default:
                    return true;
            }
            return false;
        }
        return true;
    }

    private boolean confirmSymbolSideCancel()
    {
        Object[] parameters = new Object[1];
        if (isViewTypeBuy)
        {
            parameters[0] = BUY_STRING;
        }
        else
        {
            parameters[0] = SELL_STRING;
        }

        String confirmMessageText = MessageFormat.format(CONFIRM_SYMBOL_SIDE_CANCEL_STRING, parameters);
        // The side dialog appears only when code 4 verification is required; the password step
        // follows in either case.
        if (OESettingsData.requireVerify(4) && !OEConfirmPane.confirmCancel(this, confirmMessageText, false))
        {
            return false;
        }

        return confirmPass();
    }

    private boolean confirmSymbolCancel(List<OEMontageEntry> allOrders)
    {
        // Java binds && before ||, so with no general code 4 verification and no future-spread
        // verification that applies, no dialog is shown. Otherwise the dialog runs, and
        // confirmPass is reached only if it is accepted.
        if (!OESettingsData.requireVerify(4) && !(OESettingsData.requireVerifyFutureSpread(4) &&
                                                  containsFutureSpread(allOrders)) ||
            OEConfirmPane.confirmCancel(this, CONFIRM_SYMBOL_CANCEL_STRING, false))
        {
            return confirmPass();
        }

        return false;
    }

    private boolean containsFutureSpread(List<OEMontageEntry> allOrders)
    {
        // Stops at the first future spread; an empty list gives false.
        boolean containsFutureSpread = false;

        for (OEMontageEntry entry : allOrders)
        {
            OEMessage message = entry.getMessage();
            if (message.isFutureSpread())
            {
                containsFutureSpread = true;
                break;
            }
        }

        return containsFutureSpread;
    }

    private boolean confirmCancel(OEMessage orderMessage)
    {
        // With field 37 present, a cancel dialog showing that count appears when verification
        // applies. Without field 37, required code 4 verification makes the method return false
        // with no dialog.
        Container parent = View.getParentILFrame(this).getFrame();
        int leaves = -1;
        OEFieldLong leavesField = (OEFieldLong) orderMessage.findField(37);
        if (leavesField != null)
        {
            leaves = leavesField.getInteger();
            if (OESettingsData.requireVerify(4) ||
                (OESettingsData.requireVerifyFutureSpread(4) && orderMessage.isFutureSpread()))
            {
                if (!OEConfirmPane.confirmCancel(parent, orderMessage, false, leaves))
                {
                    return false;
                }
            }
        }
        else if (OESettingsData.requireVerify(4))
        {
            return false;
        }

        return confirmPass();
    }

    private boolean confirmPriceChange(OEMessage orderMessage, double newPrice)
    {
        boolean confirm = confirmPass();
        if (confirm && (OESettingsData.requireVerify(9) || (orderMessage.isFutureSpread() &&
                                                           OESettingsData.requireVerifyFutureSpread(9))))
        {
            double currentPrice = orderMessage.findEntryPrice();

            StringBuffer message = new StringBuffer("<HTML>");
            StringBuilder sb = new StringBuilder();

            SymbolData symbolData = parentView.getSymbolData();

            if (symbolData != null)
            {
                MessageFormat form = new MessageFormat(CONFIRM_PRICE_STRING_NO_FORMAT);
                MessageFormat form2 = new MessageFormat(CONFIRM_PRICE_STRING_NO_FORMAT);

                message.append(form.format(new Object[]{
                        NumberFormatUtil.roundDoubleToDollarDisplay(currentPrice, symbolData.getServerPriceBase(), symbolData.getDisplayPriceBase()),
                        NumberFormatUtil.roundDoubleToDollarDisplay(newPrice, symbolData.getServerPriceBase(), symbolData.getDisplayPriceBase())}));
                sb.append(form2.format(new Object[]{
                        NumberFormatUtil.roundDoubleToDollarDisplay(currentPrice, symbolData.getServerPriceBase(), symbolData.getDisplayPriceBase()),
                        NumberFormatUtil.roundDoubleToDollarDisplay(newPrice, symbolData.getServerPriceBase(), symbolData.getDisplayPriceBase())}));
                message.append("</HTML>");
            }
            else
            {
                MessageFormat form = new MessageFormat(CONFIRM_PRICE_STRING);
                MessageFormat form2 = new MessageFormat(CONFIRM_PRICE_STRING);

                message.append(form.format(new Object[]{currentPrice, newPrice}));
                sb.append(form2.format(new Object[]{currentPrice, newPrice}));
                message.append("</HTML>");
            }

            String plainText = sb.toString();

            confirm = OEConfirmPane.confirmWithMessage(this, message.toString(), plainText, true);
        }

        if (confirm && OESettingsData.requireOrderPriceVerification())
        {
            confirm = SpinnerChangeVerifier.verifyPriceAgainstTarget(this, OESettingsData.getDefaults(), orderMessage, newPrice);
        }

        return confirm;
    }

    private boolean confirmSizeChange(OEMessage orderMessage, int newSize)
    {
        boolean confirm = confirmPass();
        // The sizes come from field 22 of the order, or 0 when it is absent. The HTML text gets
        // them as integers and the plain text as doubles.
        if (confirm && (OESettingsData.requireVerify(9) || (orderMessage.isFutureSpread() &&
                                                           OESettingsData.requireVerifyFutureSpread(9))))
        {
            int currentSize = 0;
            OEFieldLong sizeField = orderMessage.getLong(22);
            if (sizeField != null)
            {
                currentSize = sizeField.getInteger();
            }

            StringBuffer message = new StringBuffer("<HTML>");
            MessageFormat form = new MessageFormat(CONFIRM_SIZE_STRING);
            message.append(form.format(new Object[]{currentSize, newSize}));
            message.append("</HTML>");

            StringBuilder sb = new StringBuilder();
            MessageFormat form2 = new MessageFormat(CONFIRM_SIZE_STRING);
            sb.append(form2.format(new Object[]{(double) currentSize, (double) newSize}));
            String plainText = sb.toString();
            confirm = OEConfirmPane.confirmWithMessage(this, message.toString(), plainText, true);
        }

        return confirm;
    }

    private boolean verifyPrice(OEMessage sourceMessage, double price)
    {
        boolean returnValue = true;
        // The compared price is field 61 only when that field is an OEFieldPrice, and 0 otherwise,
        // so an unchanged price skips the check.
        double originalPrice = 0;
        OEField field = sourceMessage.findField(61);
        if (field instanceof OEFieldPrice)
        {
            originalPrice = field.getDataAsDouble();
        }

        if ((originalPrice != price) && OESettingsData.requirePriceVerify(parentView.getSymbolData()))
        {
            MMView mmView = parentView;
            MontageEntry entry = null;
            MontageEntry montageEntry = mmView.getSelectedOrder(viewType);

            int symbolAttributeID = 0;
            int tradeType = 1;
            // A sell is compared with the top bid, or symbol attribute 35 when the table has none,
            // with trade type 2. A buy is compared with the top ask or attribute 34, with trade
            // type 1. A market price of 0 skips the check.
            if (montageEntry.getIsSell())
            {
                entry = mmView.getTableModel().getTopBid(false);
                symbolAttributeID = 35;
                tradeType = 2;
            }
            else
            {
                entry = mmView.getTableModel().getTopAsk(false);
                symbolAttributeID = 34;
                tradeType = 1;
            }

            double marketPrice = 0;

            if (entry != null)
            {
                marketPrice = entry.getDoubleValue();
            }
            else
            {
                SymbolData symbolData = parentView.getSymbolData();
                if (symbolData != null)
                {
                    PriceAD priceAD = (PriceAD) symbolData.getAttribute(symbolAttributeID);
                    if (priceAD != null)
                    {
                        marketPrice = priceAD.getDoubleValue();
                    }
                }
            }

            if (marketPrice != 0)
            {
                double percentPrice = 0;

                OEConnected connMsg = OEServerConnection.getConnectedMessage();

                // A server-forced percent wins. Otherwise the per-symbol custom value is used, and
                // "[general]" falls back to the general default, which is itself 100.0. An
                // unparsable custom value leaves the percent at 0.
                if (connMsg != null && connMsg.isForce2OutboundPricePercent())
                {
                    percentPrice = connMsg.getValueOutboundPricePercent();
                }
                else
                {
                    OrderEntryDefaults defaults = OESettingsData.getDefaults();
                    String customPercentPrice = new CustomDefaultsUtil().getCustomProperty(
                            parentView.getSymbolData(), defaults, "oe.key.priceVerificationPercent");
                    if (customPercentPrice.equals("[general]"))
                    {
                        percentPrice = defaults.getDoubleProperty(null, "oe.key.priceVerificationPercent", 100.0);
                    }
                    else
                    {
                        try
                        {
                            percentPrice = USNumberFormatUtil.parseDouble(customPercentPrice);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }

                    }
                }


                // Outside the band the user decides through confirmPrice; inside it the price
                // passes.
                if (!OEConfirmPane.verifyPrice(marketPrice, price, percentPrice, tradeType))
                {
                    returnValue = OEConfirmPane.confirmPrice(null, parentView.getSymbolData(), tradeType, marketPrice,
                                                             price, percentPrice, false);
                }
            }
        }
        return returnValue;
    }

    private boolean verifyMarketValue(OEMessage orderMessage, OEMessage sourceMessage)
    {
        boolean isValid = true;

        SymbolData symbolData = parentView.getSymbolData();
        // The currency limit check applies only when the settings require it. An absent or blank
        // currency field uses "NONE", and no limit for that currency skips the check.
        if (OESettingsData.requireVerifyCurrencyLimits(symbolData))
        {
            OEFieldString currencyField = ((OEFieldString) sourceMessage.findField(348));
            String currencyName = (currencyField == null) ? "NONE" : currencyField.getDisplayString();
            //Adding a default if the currencyName is null or empty string
            if ((currencyName == null) || (currencyName.trim().length() == 0))
            {
                currencyName = "NONE";
            }

            Long currencyLimit = OESettingsData.getCurrencyLimit(currencyName, symbolData);
            if (currencyLimit != null)
            {
                // copy the fields the trade cost computation needs from the source order ( if need be )
                OEFieldLong sharesField = orderMessage.getLong(22);
                if (sharesField == null)
                {
                    orderMessage.addField(sourceMessage.findField(22));
                }

                OEFieldLong orderTypeField = orderMessage.getLong(27);
                if (orderTypeField == null)
                {
                    orderMessage.addField(sourceMessage.findField(27));
                }

                OEFieldDouble priceField = orderMessage.getDouble(61);
                if (priceField == null)
                {
                    orderMessage.addField(sourceMessage.findField(61));
                }

                OEFieldLong tradeTypeField = orderMessage.getLong(26);
                if (tradeTypeField == null)
                {
                    orderMessage.addField(sourceMessage.findField(26));
                }

                OEFieldLong longField = null;

                longField = orderMessage.getLong(245);
                if (longField == null)
                {
                    orderMessage.addField(sourceMessage.findField(245));
                }

                longField = orderMessage.getLong(1344);
                if (longField == null)
                {
                    orderMessage.addField(sourceMessage.findField(1344));
                }

                orderMessage.replaceField(sourceMessage.findField(836));

                double tradeCost = OEUtil.computeTradeCost(orderMessage, symbolData);

                // remove the size, order type and price fields again if they were added above
                if (sharesField == null)
                {
                    orderMessage.deleteField(22);
                }
                if (orderTypeField == null)
                {
                    orderMessage.deleteField(27);
                }
                if (priceField == null)
                {
                    orderMessage.deleteField(61);
                }

                // A stock whose cost is above the limit needs confirmation, and a cost of -1 means
                // the price could not be found and also needs confirmation.
                if (symbolData.isStock() && ((tradeCost > currencyLimit)))
                {
                    if (!OEConfirmPane.confirmCurrencyLimit(this, tradeCost, currencyLimit, currencyName))
                    {
                        isValid = false;
                    }
                }

                if (tradeCost == -1)
                {
                    if (!OEConfirmPane.confirmWithMessage(this, "Trade price cannot be determined.\nDo you want to continue?",
                                                          "Trade price cannot be determined. Do you want to continue?"))
                    {
                        isValid = false;
                    }
                }
            }
        }

        // The notional limit check runs whether or not currency limits apply, and is skipped once
        // isValid is already false.
        isValid = isValid && OEConfirmPane.confirmNotionalLimit(parentView, sourceMessage, orderMessage.getLong(22), orderMessage.getDouble(61),
                                                                symbolData, OESettingsData.getDefaults());

        return isValid;
    }

    private boolean verifySize(int sharesSize, int newSize)
    {
        boolean returnValue = true;

        // Without symbol data the size change fails.
        SymbolData symbolData = parentView.getSymbolData();


        if (symbolData != null)
        {
            if (UserData.getMasterUser().isFeatureEnabled(70))
            {
                OEMessage orderMessage = findSelectedOEMessage();
                if (orderMessage == null)
                {
                    return false;
                }

                int oldSize = newSize;
                OEFieldLong oldSizeField = (OEFieldLong) orderMessage.findField(22);
                if (oldSizeField != null)
                {
                    oldSize = oldSizeField.getInteger();
                }

                // Under feature 70 an increase is checked for hard-to-borrow. The extra amount,
                // 300 for 200 to 500, is added as field 65036 to the selected message for the
                // handler and deleted once it passes.
                if (newSize > oldSize)
                {
                    // Add the real sizeChange to the message for validation only
                    orderMessage.addField(new OEFieldLong(65036, newSize - oldSize));
                    if (!HardToBorrowHandler.hardToBorrowHandled(null, this, symbolData, orderMessage, null, orderMessage.getTradeType(), true))
                    {
                        return false;
                    }

                    orderMessage.deleteField(65036);
                }
            }

            // The size confirmation runs only when the size really changes and the symbol requires
            // it.
            if (sharesSize != newSize && OESettingsData.requireSizeVerify(symbolData))
            {
                if (!OEConfirmPane.verifySize(this, symbolData, newSize, OESettingsData.getDefaults(), true))
                {
                    returnValue = false;
                }
            }
        }
        else
        {
            returnValue = false;
            StringOut.println("Can't verify spinner price, no symbol data!");
        }

        return returnValue;
    }

    void setBackground()
    {
        // Re-reads the side tints. The combined view repaints the select buttons neutral and then
        // tints the selection's side when it is editable, which mirrors adjustButtonsNow without
        // its editable-count checks.
        buyBG = OEColorDefaults.getTradeButtonColor(OEColorDefaults.TRADE_BUTTON.BUY, OEColorDefaults.COLOR_TYPE.BACKGROUND);
        sellBG = OEColorDefaults.getTradeButtonColor(OEColorDefaults.TRADE_BUTTON.SELL, OEColorDefaults.COLOR_TYPE.BACKGROUND);
        buyFG = OEColorDefaults.getTradeButtonColor(OEColorDefaults.TRADE_BUTTON.BUY, OEColorDefaults.COLOR_TYPE.FOREGROUND);
        sellFG = OEColorDefaults.getTradeButtonColor(OEColorDefaults.TRADE_BUTTON.SELL, OEColorDefaults.COLOR_TYPE.FOREGROUND);

        // Set it Here for the Order Panel Spinners
        if (viewType == VIEW_TYPE_BOTH)
        {
            if (currentSelectedOrder != null)
            {
				selectTopBidButton.setBackground(originalBgColor);				
				selectTopAskButton.setBackground(originalBgColor);				

				selectTopBidButton.setForeground(originalFgColor);				
				selectTopAskButton.setForeground(originalFgColor);

				selectNextAskButton.setBackground(originalBgColor);
				selectNextBidButton.setBackground(originalBgColor);

				MMSpinnerOptions spinnerOptions = parentView.getViewOptions().getSpinnerOptions();				

                if (spinnerOptions != null && spinnerOptions.isUserEditable(currentSelectedOrder))
                {                                    
                    if (currentSelectedOrder.getIsSell())
                    {                        
    					selectTopAskButton.setBackground(sellBG);
     					selectTopAskButton.setForeground(sellFG);
     					selectNextAskButton.setBackground(sellBG);
                    }
                    else
                    {
    					selectTopBidButton.setBackground(buyBG);
    					selectTopBidButton.setForeground(buyFG);
    					selectNextBidButton.setBackground(buyBG);
                    }					
                }
            }
        }
        else
        {

            // The gradient's second color comes from a fresh JPanel, so it matches the current
            // look and feel.
            Color normalBg = new JPanel().getBackground();

            if (isViewTypeSell)
            {
                buttonPanel.setBackground(sellBG, normalBg);
                
            }
            else if (isViewTypeBuy)
            {
                buttonPanel.setBackground(buyBG, normalBg);
            }
            else
            {
             	buttonPanel.setBackground(Color.GRAY, normalBg);
            }
        }
    }

    public static void main(String[] args)
    {
        try
        {
            // Standalone preview: it tries the Windows look and feel, ignores any failure, and
            // shows a view built with a null parent.
            UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
        }
        catch (Exception e)
        {
            // ignore
        }

        JFrame frame = new JFrame();
        MMSpinnerKeysView brokerActionPanel = new MMSpinnerKeysView(null);

        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.getContentPane().setLayout(new BorderLayout());
        frame.getContentPane().add(brokerActionPanel, BorderLayout.CENTER);
        frame.setSize(400, 500);
        frame.setVisible(true);
    }

    private class SpinnerKeyButton extends NColoredButton
    {
        /**
         * Focusable by default; cancel buttons turn focus off in createCancelButton.
         */
        public SpinnerKeyButton(String title)
        {
            super(title);
        }

        public SpinnerKeyButton(String title, boolean allowFocus)
        {
            super(title);
            if (!allowFocus)
            {
                setFocusable(false);
            }
        }

        @Override
        public void setEnabled(boolean enabled)
        {
            // A focused button that is being disabled first sends focus to the parent's best focus
            // target, so the keyboard is not left on a button that ignores input.
            if (!enabled && hasFocus())
            {
                setFocusOnParentSymbolField();
            }
            super.setEnabled(enabled);
        }
    }

    void setSpinnerTickIncrement(double tickIncrement)
    {
    	// The MM-level key, present only in the combined view, gets the increment too; the size
    	// key never does.
    	firstIncrement.setTickIncrement(tickIncrement);
    	secondIncrement.setTickIncrement(tickIncrement);
        
        if (mmLevelSpinner != null)
        {
        	mmLevelSpinner.setTickIncrement(tickIncrement);
        }
    }
        
    void setSymbolData(SymbolData symbolData)
    {
    	// Passes the symbol to each spinner key, including the size key.
    	firstIncrement.setSymbolData(symbolData);
    	secondIncrement.setSymbolData(symbolData);
        
        if (mmLevelSpinner != null)
        {
        	mmLevelSpinner.setSymbolData(symbolData);
        } 
       
        sizeSpinner.setSymbolData(symbolData);
    }
    	
    void updateOrderActionButtonColors()
    {
        // Re-reads the cancel colors: the side colors in the buy and sell views, the symbol colors
        // in the combined view, and always the cancel-order colors.
        switch (viewType)
        {
            case VIEW_TYPE_BUY :
            case VIEW_TYPE_SELL :
                cancelAllButton.setBackground(OEColorDefaults.getColor(OEColorDefaults.makeKey(OEColorDefaults.TRADE_BUTTON.CANCELSIDE, OEColorDefaults.COLOR_TYPE.BACKGROUND)));
                cancelAllButton.setForeground(OEColorDefaults.getColor(OEColorDefaults.makeKey(OEColorDefaults.TRADE_BUTTON.CANCELSIDE, OEColorDefaults.COLOR_TYPE.FOREGROUND)));
                break;
            default :
                cancelAllButton.setBackground(OEColorDefaults.getColor(OEColorDefaults.makeKey(OEColorDefaults.TRADE_BUTTON.CANCELSYMBOL, OEColorDefaults.COLOR_TYPE.BACKGROUND)));
                cancelAllButton.setForeground(OEColorDefaults.getColor(OEColorDefaults.makeKey(OEColorDefaults.TRADE_BUTTON.CANCELSYMBOL, OEColorDefaults.COLOR_TYPE.FOREGROUND)));
                break;
        }

        cancelOrderButton.setBackground(OEColorDefaults.getColor(OEColorDefaults.makeKey(OEColorDefaults.TRADE_BUTTON.CANCELORDER, OEColorDefaults.COLOR_TYPE.BACKGROUND)));
        cancelOrderButton.setForeground(OEColorDefaults.getColor(OEColorDefaults.makeKey(OEColorDefaults.TRADE_BUTTON.CANCELORDER, OEColorDefaults.COLOR_TYPE.FOREGROUND)));
    }

    private void setFocusOnParentSymbolField()
    {
        // Nothing happens when there is no parent view, as in the standalone preview.
        MMView parent = parentView;
        if (parent != null)
        {
            parent.setBestFocus();
        }
    }
}
