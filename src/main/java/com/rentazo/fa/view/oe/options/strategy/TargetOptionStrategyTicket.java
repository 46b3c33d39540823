/*
 * Builds and runs a Swing order ticket that turns a set of existing target orders, one per option
 * leg, into one multi-leg option strategy order, either as a new order or as an edit of one
 * already working. The constructor wires up a ticket model, a toolbar, a risk graph, a target
 * query manager and a message handler. The strategy model comes later through setOptionStrategy,
 * whose ready callback moves to the event thread and then fills in the legs, defaults, account and
 * clearing broker. LegsPanel shows a block of LegFields for each target leg and writes quantity,
 * ratio and reference-id edits into the strategy model, whose change events refresh the totals and
 * the graph. TargetQueryManager keeps each leg's target current through a subscription keyed by
 * target id, and the send button is enabled only while every leg's target is present and large
 * enough.
 */
package com.rentazo.fa.view.oe.options.strategy;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.rentazo.fa.applet.AllApplet;
import com.rentazo.fa.data.FeatureData;
import com.rentazo.fa.data.PriceAD;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oc.OptionChain;
import com.rentazo.fa.data.oc.OptionConflictNode;
import com.rentazo.fa.data.oe.CustomDestinationUtils;
import com.rentazo.fa.data.oe.ExchangeUtil;
import com.rentazo.fa.data.oe.OEColorDefaults;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldComparator;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.TradeType;
import com.rentazo.fa.data.oe.helpers.OEAuthenticator;
import com.rentazo.fa.data.oe.ntarget.NTarget;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderDefaultSet;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.plugin.targetManager.RefreshCompleteListener;
import com.rentazo.fa.plugin.targetManager.TargetPluginService;
import com.rentazo.fa.plugin.targetManager.TargetPluginServiceImpl;
import com.rentazo.fa.resources.lang.IdeaLinkBundleFactory;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.SizeIncrementEditor;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.action.ClearingBrokerPanel;
import com.rentazo.fa.view.common.ui.NColoredButton;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.laf.LAFTexturePanel;
import com.rentazo.fa.view.laf.LAFTheme;
import com.rentazo.fa.view.laf.LookAndFeelUtil;
import com.rentazo.fa.view.oe.AlgoParameterFieldsPanel;
import com.rentazo.fa.view.oe.DestinationComboBox;
import com.rentazo.fa.view.oe.OEToolBar;
import com.rentazo.fa.view.oe.RefIDComboBox;
import com.rentazo.fa.view.oe.consolidator.confirm.rules.BaseSharesValidator;
import com.rentazo.fa.view.oe.consolidator.confirm.rules.ExposedQuantityUnavailableException;
import com.rentazo.fa.view.oe.options.TicketModel;
import com.rentazo.fa.view.oe.options.strategy.generator.OptionStrategyModel;
import com.rentazo.fa.view.oe.options.strategy.generator.TargetOptionStrategyModel;
import com.rentazo.fa.view.oe.options.strategy.generator.TargetOptionStrategyModel.TargetLegData;
import com.rentazo.util.ExchangeCode;
import com.rentazo.util.ScaleUtil;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ComboBoxModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.plaf.ColorUIResource;
import javax.swing.text.NumberFormatter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Acts as its own ChangeListener on the strategy model and passes itself to the RiskProfileGraph
 * it creates as that graph's risk profile source.
 */
public class TargetOptionStrategyTicket extends OptionStrategyView implements ChangeListener,RiskProfileProvider {
	
	private static Logger log = LoggerFactory.getLogger(TargetOptionStrategyTicket.class);


	/**
	 * Localized captions, each read once from the resource bundle when the class loads.
	 */
	private static final String SEND_TEXT = IdeaLinkBundleFactory.getString("OPSPREAD_Execute");
	private static final String EDIT_TEXT = IdeaLinkBundleFactory.getString("OPSPREAD_Edit");
	private static final String UNDERLIER = IdeaLinkBundleFactory.getString("OPSPREAD_Underlier");
	private static final String NUM_LEGS = IdeaLinkBundleFactory.getString("OPSPREAD_LegCount");
	private static final String DESTINATION = IdeaLinkBundleFactory.getString("OPSPREAD_Dest");
    private static final String EX_DEST = IdeaLinkBundleFactory.getString("OPSPREAD_ExDest");
	private static final String EXPIRE = IdeaLinkBundleFactory.getString("OPSPREAD_Expire");
	private static final String ORDER_TYPE = IdeaLinkBundleFactory.getString("OPSPREAD_OrderType");
	private static final String LIMIT_PRICE = IdeaLinkBundleFactory.getString("OPSPREAD_LimitPrice");
	private static final String FILL = IdeaLinkBundleFactory.getString("OPSPREAD_Fill");
	private static final String DEBIT_CREDIT = IdeaLinkBundleFactory.getString("OPSPREAD_DebitCredit");
	private static final String COLUMN_LEGNO = IdeaLinkBundleFactory.getString("OPSPREAD_LegIndex");
	private static final String COLUMN_BUY_SELL = IdeaLinkBundleFactory.getString("OPSPREAD_Side");
	private static final String COLUMN_QTY = IdeaLinkBundleFactory.getString("OPSPREAD_Quantity");
	private static final String COLUMN_RATIO = IdeaLinkBundleFactory.getString("OPSPREAD_Ratio");
    private static final String COLUMN_REFID = IdeaLinkBundleFactory.getString("OPSPREAD_RefId");
	private static final String COLUMN_CALL_PUT = IdeaLinkBundleFactory.getString("OPSPREAD_Type");
	private static final String COLUMN_EXP_DATE = IdeaLinkBundleFactory.getString("OPSPREAD_Exp");
	private static final String COLUMN_STRIKE = IdeaLinkBundleFactory.getString("OPSPREAD_Strike");
	private static final String COLUMN_POSITION = IdeaLinkBundleFactory.getString("OPSPREAD_Pos");
	private static final String COLUMN_SYMBOL = IdeaLinkBundleFactory.getString("OPSPREAD_Symbol");
	private static final String COLUMN_BID = IdeaLinkBundleFactory.getString("OPSPREAD_Bid");
	private static final String COLUMN_ASK = IdeaLinkBundleFactory.getString("OPSPREAD_Ask");
	private static final String COLUMN_MID = IdeaLinkBundleFactory.getString("OPSPREAD_Mid");
	
	
	private static final String BASE_QUANTITY = IdeaLinkBundleFactory.getString("OPSPREAD_Multiplier");

	private static final String CREDIT = IdeaLinkBundleFactory.getString("OPSPREAD_Credit");
	private static final String DEBIT = IdeaLinkBundleFactory.getString("OPSPREAD_Debit");
	/**
	 * Caption for the totals row that shows the strategy's market ratio price and its credit or
	 * debit tag in updateTotalsPanel.
	 */
	private static final String MARKET = "RATIO";
	
	
	/**
	 * Fixed captions and error texts for each leg's target summary row; these are not localized.
	 */
	private static final String TARGET_STR = "Target";
	private static final String TARGET_ID_STR = "ID:";
	private static final String TARGET_SIDE_STR = "Side:";
	private static final String TARGET_PRICE_STR = "Price:";
	private static final String TARGET_LEAVES_STR = "LvsQty:";

	private static final String TARGET_SIZE_ERROR = "Leg Quantity exceeds Target";
	private static final String NO_TARGET_ERROR = "Target removed or no longer available";
	private static final String SPACE = " ";
	
	/**
	 * Suffixes added to the layout name to build the keys that loadLayout and saveLayout read and
	 * write.
	 */
	private static final String TOOLBAR_VISIBLE_LID = ".toolbarVisible";
	private static final String RISK_GRAPH_VISIBLE_LID = ".riskGraphVisible";

	/**
	 * Ticket modes fixed at construction. NEW builds the execute layout and wires the send path.
	 * EDIT builds the cancel, change and close layout and ignores saved layouts.
	 */
	public static final int NEW = 0;
	public static final int EDIT = 1;
	
	/**
	 * Range of the base multiplier spinner. In ratio mode applyDefaults replaces its step with the
	 * configured tick multiplier.
	 */
	private static final int MULTIPLIER_MIN = 1;
	private static final int MULTIPLIER_MAX = 1000000;
	
	/**
	 * Shows at least two and at most four decimals, for example 1.5 as "1.50" and 1.23456 as
	 * "1.2346".
	 */
	private DecimalFormat priceFormat = new DecimalFormat("0.00##");
	
	/**
	 * Blend targets used to tint the mid-price column and the mid total button against the current
	 * theme background.
	 */
	private Color MID_BLEND_BG_DARKER = new Color(20,40,60);
	private Color MID_BLEND_BG_LIGHTER = new Color(40,80,120);

	/**
	 * One constraints object is reused for every add. FormLayout keeps its own copy of the
	 * constraints on each add, so reuse does not affect cells already placed.
	 */
	private CellConstraints cell = new CellConstraints(); // formbuilder basics

	private final JTextField underlierField = new JTextField(10);
	private final JTextField numLegsField = new JTextField(4);
	private final NColoredButton styleButton = new NColoredButton("Style");
	private final NColoredButton sendButton = new NColoredButton(SEND_TEXT);
	private final NColoredButton btnCancel = new NColoredButton(OrderEntryStrings.CANCEL_ORDER_STRING);
	private final NColoredButton btnChange = new NColoredButton(OrderEntryStrings.CHANGE_BUTTON_STRING);
	private final NColoredButton btnClose = new NColoredButton(OrderEntryStrings.resourceHandler.getString("label.button.close"));
	/**
	 * Starts with step 1. applyDefaults swaps in a new model whose step depends on ratio mode.
	 */
	private final JSpinner baseMultipier = new JSpinner(new SpinnerNumberModel(MULTIPLIER_MIN, MULTIPLIER_MIN, MULTIPLIER_MAX, MULTIPLIER_MIN));
	private final JRadioButton creditRadio = new JRadioButton(CREDIT);
	private final JRadioButton debitRadio = new JRadioButton(DEBIT);
	private final ButtonGroup creditDebitButtons = new ButtonGroup();
	
	// main sub-panels: mainPanel / centerPanel (legs + graph) / (bottom) panel
	private JPanel mainPanel;
	private JPanel centerPanel;
	private RiskProfileGraph graph;
	private LegsPanel legsPanel;

	private TargetOptionTicketModel ticketModel;
	private TargetOptionStrategyModel strategyModel;
	private TargetQueryManager targetQueryManager;
	private TargetOptionStrategyFrame parentFrame;
	private OptionStrategyMessageHandler msgHandler;

	/**
	 * Read once at construction. When false, the per-leg bid, ask and mid values and the market
	 * totals stay blank.
	 */
	private boolean isMarketDataAllowed = ! UserData.getMasterUser().isMarketDataDisabled();

	/**
	 * Taken from the option default "oe.default.option.ticket.useRatio". When true, the legs edit
	 * ratios and the base multiplier scales every leg size. When false, the legs edit quantities
	 * directly.
	 */
	private boolean isRatioBasedMode = false;
	/**
	 * Combined with the validity of every leg target in updateSendState to enable the send button.
	 */
	private boolean isExecutable = true;


	/**
	 * Set only while setBaseMultipierQuietly runs, so the multiplier's change listener skips
	 * updates made by code.
	 */
	private boolean blockQtyEvents = false;
	
	private int mode = NEW;

	/**
	 * Time of the last accepted send click. Used to drop a repeat click that comes within 400 ms.
	 */
	private long lastDoOrderTimestamp = 0L;

	/**
	 * Account resolved from the target legs in initAccount. The name and number may each stay
	 * null.
	 */
	private OEMessageAccount accountMessage = null;
	private String accountName = null;
	private Integer accountNumber = null;

	private final  AlgoParameterFieldsPanel algoStrategyParametersPanel = new AlgoParameterFieldsPanel(this);
	
    private OEFieldDestination customDestParent = null;
	
	/**
	 * Guards dispose so that its cleanup runs at most once.
	 */
	private AtomicBoolean disposed = new AtomicBoolean(false);

	/**
	 * Builds all components before any strategy exists. The legs, defaults and account appear only
	 * after setOptionStrategy delivers a ready model.
	 */
	public TargetOptionStrategyTicket(TargetOptionStrategyFrame frame, int mode)
	{
		this.parentFrame = frame;
		this.mode = mode;
		init();
		changeFont(LAFSettings.getThemeFont());
	}
	
	@Override
	public void dispose()
	{
		// compareAndSet turns repeat calls into no-ops. The target subscription is dropped before
		// the models are disposed, and the ticket removes itself as a model listener before the
		// model is disposed.
		if (disposed.compareAndSet(false, true))
		{
            super.dispose();
			if (targetQueryManager != null) targetQueryManager.dispose();
			if (msgHandler != null) msgHandler.close();
			if (legsPanel != null) legsPanel.dispose();
			if (ticketModel != null) ticketModel.dispose();
			if (strategyModel != null) {strategyModel.removeChangeListener(this); strategyModel.dispose();}
			if (algoStrategyParametersPanel != null) algoStrategyParametersPanel.dispose();
		}
	}
	
	/**
	 * A null model is ignored. The ready callback may fire on another thread, so the setup is
	 * moved to the event thread before any component is touched.
	 */
	public void setOptionStrategy(final TargetOptionStrategyModel strategyModel)
	{
		if (strategyModel == null) return;
		strategyModel.whenReady(new ActionListener(){

			public void actionPerformed(ActionEvent e)
			{
				SwingUtilities.invokeLater(new Runnable() { // shift to EDT 
					public void run()
					{
						optionStrategyReady(strategyModel);
						if (parentFrame != null) parentFrame.toFront();
					}
				});
			}});
	
	}
	
	/**
	 * The order of steps matters. The model field is set first because getOptionChain reads it.
	 * setStrategyModel builds the LegFields rows that applyDefaults and initQuantitiesAndRatios
	 * then go through. The account and clearing broker are resolved after the legs exist, and the
	 * send state is computed last.
	 */
	private void optionStrategyReady(TargetOptionStrategyModel strategyModel)
	{		
		this.strategyModel = strategyModel;
		
		OptionChain optionChain = getOptionChain();
		if (optionChain==null) 
		{
		    JOptionPane.showMessageDialog(this,
                    "Unable get Option Chain information.", "Option Chain Error",
                    JOptionPane.WARNING_MESSAGE);
		}
		
		OrderDefaultSet defaults = OptionStrategyUtils.getDefaults(optionChain);
		
		if (defaults != null) {
			// Ratio mode is read here as well, so the steps below see it even when applyDefaults
			// leaves early.
			isRatioBasedMode = Boolean.valueOf(defaults.getProperty("oe.default.option.ticket.useRatio",
					Boolean.FALSE.toString()));
		}		
		numLegsField.setText(Integer.toString(strategyModel.getLegCount()));
		legsPanel.setStrategyModel(strategyModel);
		strategyModel.addChangeListener(this);
		applyDefaults(defaults);

		// Only a new ticket loads destinations from the option chain, sets up the graph and
		// underlier, and derives the starting quantities. EDIT mode skips these steps.
		if (getMode() == NEW)
		{
			ticketModel.setOptionChain(optionChain);
			
			SymbolData underlierSymbolData = strategyModel.getUnderlierSymbolData();
			graph.setUnderlyer(underlierSymbolData.getDisplaySymbolString(), OptionStrategyUtils.getMid(underlierSymbolData));
			underlierField.setText(underlierSymbolData.getDisplaySymbolString(false));

			setGraphVisible(true);

			legsPanel.initQuantitiesAndRatios();
		}
		
		// Runs after the ticket model is set up because it writes the resolved account number into
		// the toolbar.
		initAccount(strategyModel.getTargetLegs()); 

		if(FeatureData.useClearingBroker())
			setClearingBroker(true);
		
		changeFont(LAFSettings.getThemeFont());
		updateSendState();
	}
	
	  
	
	/**
	 * Takes the first non-null account name and the first account number that can be read across
	 * the target legs, in leg order. It then looks up the account by name, or by number if the
	 * name lookup finds nothing. A found account replaces the number and name taken from the
	 * targets.
	 */
	private void initAccount(List<TargetOptionStrategyModel.TargetLegData> targetLegs) 
	{
	    // find an account name or number if one of targets has it set
	    Integer accountNumber = null;
	    String accountName = null;
	    for(TargetOptionStrategyModel.TargetLegData targetLeg : targetLegs) {
	        NTarget target = targetLeg.getTarget();
	        if(accountName == null) accountName = target.getAccountName(); // could return null

	        if (accountNumber == null) {
	            try {
	                // Failures are swallowed one leg at a time, so the next leg's target can still
	                // supply a number.
	                accountNumber = target.getAccountNumber(); // throws NFE if no value
	            } catch (Exception e) {
	                ; // no account number 
	            }
	        }
	    }
	    
        this.accountNumber = accountNumber;
        this.accountName = accountName;
        
        // If the account collection lookup fails, the exception is printed and the values taken
        // from the targets are kept.
        try {
            if(accountName != null) 
                accountMessage = OEServerConnection.getAccountCollection().getAccountByName(accountName); // null ok

            if(accountMessage == null && accountNumber != null) 
                accountMessage = OEServerConnection.getAccountCollection().getAccount(accountNumber); // null ok
            
            if(accountMessage != null) { 
                // have account message
                accountNumber = accountMessage.getAccountNumber(); // ensure non-null
                accountName = accountMessage.getAccountName(); // ok to be null
            }
        } catch (Exception e) {
            StringOut.printException(e); // in case account collection fails to get set up
        }
        
        // The toolbar account is set only when a number was found; otherwise the toolbar keeps its
        // current account.
        if(accountNumber != null) {
            ticketModel.getToolBar().setAccountNumber(accountNumber,false);
        }
        
	}
	

	/**
	 * Reads the strategy model directly, so it is meaningful only after optionStrategyReady has
	 * stored that model.
	 */
	@Override
	public OptionChain getOptionChain()
	{
		return strategyModel.getOptionChain();
	}

	@Override
	public SymbolData getUnderlierSymbolData()
	{
		if(strategyModel != null) {
			return strategyModel.getUnderlierSymbolData();			
		}
		return null;
	}

	@Override
	public SymbolData getSymbolData()
	{
		return getUnderlierSymbolData();
	}

	@Override
	public Object getSelectedDest()
	{
		if (ticketModel != null) return ticketModel.getSelectedDestination();
		return null;
	}
	
	/**
	 * Returns the clearing broker shared by every target leg, with a null broker counted as empty.
	 * It returns an empty string when there is no model or when the legs disagree. For example,
	 * brokers A and A give A, while A and B give an empty string.
	 */
	public String getCommonClearingBroker() {
		TargetOptionStrategyModel trgtModel = strategyModel;
		String commonClrBkr = "";
		boolean allCommon = true;
		
		if (trgtModel != null) {
			 List<TargetLegData> trgtLegs = strategyModel.getTargetLegs();
			if (trgtLegs != null) {	
				for(TargetLegData leg : trgtLegs) {	
					String trgtClrBkr = leg.getTarget().getClearingBrokerValue();
					if(trgtClrBkr == null) trgtClrBkr = "";
					if(commonClrBkr.isEmpty() && trgtClrBkr != null)
						commonClrBkr = trgtClrBkr;
					if(!trgtClrBkr.equals(commonClrBkr))
						allCommon = false;
				}               
			}
		}
		return allCommon?commonClrBkr:"";
	}

	@Override
	public boolean isCredit()
	{
		return creditRadio.isSelected();
	}

	/**
	 * Looks up the defaults again for the current option chain and does nothing when none are
	 * available.
	 */
	@Override
	public void applyDefaults()
	{
		if (strategyModel == null) return;
		OrderDefaultSet defaults = OptionStrategyUtils.getDefaults(strategyModel.getOptionChain());

		if (defaults == null) return; // defaults not available - login/server down?

		applyDefaults(defaults);		
	}

	/**
	 * In NEW mode it rebuilds the multiplier spinner, switches the legs between ratio and quantity
	 * editing, applies the defaults to the ticket model, derives the quantities again and fills in
	 * empty reference ids. Any exception is logged, so a bad default does not stop the ticket from
	 * opening. In EDIT mode only the ticket model receives the defaults.
	 */
	public void applyDefaults(OrderDefaultSet defaults)
	{
		if (strategyModel == null || defaults == null) return; // fxn expects non-null param			
		if (getMode() == NEW)
		{
			try
			{
				
				isRatioBasedMode = Boolean.valueOf(defaults.getProperty("oe.default.option.ticket.useRatio",
						Boolean.FALSE.toString()));

				((OEToolBar) getToolBar()).updateAccounts(); 

				if (isRatioBasedMode)
				{
					// A tick multiplier below 1, or a missing one, falls back to a step of 100.
					// For example, 0 becomes 100.
					int baseQuantityIcrement = defaults.getIntProperty("oe.default.tick.multiplier", 0);
					if (baseQuantityIcrement < 1){
						baseQuantityIcrement = 100;
					}			
					baseMultipier.setModel(new SpinnerNumberModel(MULTIPLIER_MIN, MULTIPLIER_MIN, MULTIPLIER_MAX, baseQuantityIcrement));
				} else {
					baseMultipier.setModel(new SpinnerNumberModel(MULTIPLIER_MIN, MULTIPLIER_MIN, MULTIPLIER_MAX, MULTIPLIER_MIN));
				}
				// The multiplier is editable only in ratio mode; in quantity mode it only shows
				// the value derived from the legs.
				baseMultipier.setEnabled(isRatioBasedMode);
				
				NSwingUtils.setSpinnerEditorColumns(baseMultipier, 5);

				legsPanel.setIsRatioEditMode(isRatioBasedMode);
				// The ticket model defaults must be applied before the quantities are derived
				// again below.
				ticketModel.setDefaults(defaults,false);

				legsPanel.initQuantitiesAndRatios();

				legsPanel.setDefaultLegsRefId(defaults);

			}
			catch (Exception e)
			{
				log.error("Unable to apply defaults to option strategy ticket", e);
			}
		}
		else
		{
			ticketModel.setDefaults(defaults,true);
		}
		
	}
	
	/**
	 * The ticket model is created first because the toolbar, combo boxes and limit field all come
	 * from it. The graph, target manager and message handler exist before the components and
	 * listeners that use them. The login waits at most 15000 ms, and a failure is only
	 * debug-logged, so the ticket still opens.
	 */
	private void init()
	{		
		ticketModel = new TargetOptionTicketModel(this);
		
		initToolBar();
		
		graph = new RiskProfileGraph(this);
		targetQueryManager = new TargetQueryManager();
		msgHandler = new OptionStrategyMessageHandler(ticketModel, this); 

		initComponents();
		setComponentNames();
		addListeners();
		
		try {
			OEAuthenticator.synchronousLogin(AllApplet.getMainWindowContainer(), 15000L);
		} catch (Exception e) {
			log.debug("Error connecting to OE", e);
		}
		
		// An edit keeps its existing clearing broker, so the broker panel is disabled.
		if (mode == EDIT) {
			ticketModel.getToolBar().getClearingBrokersPanel().setEnabled(false);
			baseMultipier.requestFocusInWindow();
		}
			
	}

	
	/**
	 * Removes the buttons that open other kinds of ticket and disables account selection, because
	 * the account comes from the targets.
	 */
	private void initToolBar() {

		toolBar = ticketModel.getToolBar();
		
		ticketModel.getToolBar().setExpertMode(true);
		
		Component c = ticketModel.getToolBar().getNamedButton("Stock Ticket");
		ticketModel.getToolBar().removeItem(c);
		
		c = ticketModel.getToolBar().getNamedButton("Option Ticket");
		ticketModel.getToolBar().removeItem(c);
		
		c = ticketModel.getToolBar().getNamedButton("Futures Ticket");
		ticketModel.getToolBar().removeItem(c);
		
		c = ticketModel.getToolBar().getNamedButton("Plugins");
		ticketModel.getToolBar().removeItem(c);
		
		ticketModel.getToolBar().setAccountEnabled(false);
		
		c = toolBar.getNamedButton("Preferences");
		if (c instanceof AbstractButton) {
			
			AbstractButton btn = (AbstractButton)c;
			// Every existing listener is removed first, so the Preferences button opens only the
			// strategy preferences.
			for(ActionListener l: ((AbstractButton)c).getActionListeners()) {
				btn.removeActionListener(l); // remove existing
			}
			
			((AbstractButton) c).addActionListener(new OptionStrategyPrefsAction(this));
		}
	}

	/**
	 * Set the component names
	 */
	private void setComponentNames()
	{
		underlierField.setName("field.underlier");
		numLegsField.setName("field.numLegs");
		sendButton.setName("button.option.strategy.execute");
		
		btnCancel.setName("button.option.strategy.cancel");
		btnChange.setName("button.option.strategy.change");
		btnClose.setName("button.option.strategy.close");

		baseMultipier.setName("spinner.option.strategy.base.quantity");
		creditRadio.setName("radio.button.credit");
		debitRadio.setName("radio.button.debit");		
	}

	/**
	 * Lays out a read-only top row with the underlier and leg count, an empty center that
	 * setGraphVisible fills later, and a bottom panel that depends on the mode. The whole body
	 * sits in a scroll pane under the toolbar.
	 */
	private void initComponents()
	{
		// toolBar assigned in initToolBar()
		
		styleButton.setIcon(initStyleImageIcon());
		styleButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				legsPanel.toggleStyle();
			}
		});
		
		underlierField.setEditable(false);
		numLegsField.setEditable(false);

		// top underlier field panel
		JLabel underlierLabel = new JLabel(UNDERLIER);
		JLabel numLegsLabel = new JLabel(NUM_LEGS);
		// Label and field pairs go in columns 2 and 4 for the underlier and in columns 6 and 8 for
		// the leg count.
		JPanel topFieldsPanel = new JPanel(new FormLayout("5px, default, " + "3px, fill:[100px,default], 8dlu, " + "default, 3px, fill:[50px,default], 15dlu, "
				+ "default, 5px",
				"2px, center:pref, 2px"));

		topFieldsPanel.add(underlierLabel, cell.xy(2, 2));
		topFieldsPanel.add(underlierField, cell.xy(4, 2));
		topFieldsPanel.add(numLegsLabel, cell.xy(6, 2));
		topFieldsPanel.add(numLegsField, cell.xy(8, 2));

		legsPanel = new LegsPanel();
		centerPanel = new JPanel();

		JPanel bottomFieldsPanel = getBottomPanel(mode);

		
		mainPanel = new JPanel(new FormLayout("fill:default:grow", "default, 1px, fill:default:grow, 1px, default"));
		mainPanel.add(topFieldsPanel, cell.xy(1, 1));
		
		mainPanel.add(centerPanel, cell.xy(1, 3));
		mainPanel.add(bottomFieldsPanel, cell.xy(1, 5));
		mainPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

		setLayout(new BorderLayout());
		
		add(ticketModel.getToolBar(), BorderLayout.NORTH);
		
		add(new JScrollPane(mainPanel), BorderLayout.CENTER);

	}

	/**
	 * Rebuilds the center from scratch, with the legs alone or with the legs beside the graph. The
	 * graph is recalculated only when it is shown.
	 */
	private void setGraphVisible(boolean graphVisible)
	{
		graph.setVisible(graphVisible);
	
		centerPanel.removeAll();
		if (graphVisible)
		{
			centerPanel.setLayout(new FormLayout("fill:default:grow, 2px, fill:default:grow", "fill:default:grow"));
			centerPanel.add(legsPanel, cell.xy(1, 1));
			centerPanel.add(graph, cell.xy(3, 1));
		}
		else
		{
			centerPanel.setLayout(new FormLayout("fill:default:grow", "fill:default:grow"));
			centerPanel.add(legsPanel, cell.xy(1, 1));
		}
		if (graphVisible) {
			graph.recalc();
		}
		revalidate();
	}

	private JPanel getBottomPanel(int previewMode)
	{
		NSwingUtils.setSpinnerEditorColumns(baseMultipier, 6);
		JFormattedTextField txt = ((JSpinner.NumberEditor)baseMultipier.getEditor()).getTextField();
		((NumberFormatter)txt.getFormatter()).setAllowsInvalid(false);  // do not allow multiplier to go beyond ranges (min/max)
		creditDebitButtons.add(creditRadio);
		creditDebitButtons.add(debitRadio);

		Insets insets = new Insets(0, 0, 0, 0);
		NSwingUtils.setMargin(creditRadio, insets);
		NSwingUtils.setMargin(debitRadio, insets);

		ticketModel.getExpireComboBox().setPrototypeDisplayValue(" DAY+ ");
		ticketModel.getOrderTypeComboBox().setPrototypeDisplayValue(" STOP MKT ");
		
		// The label and field arrays are read in parallel and must stay aligned and the same
		// length, nine entries each. An entry in a label array is either a caption string or a
		// component; creditRadio sits above debitRadio in the same slot.
		Object[] labelsNew = new Object[]
		{
			DESTINATION, EX_DEST, EXPIRE, BASE_QUANTITY, ORDER_TYPE, creditRadio, LIMIT_PRICE, FILL, " "
		};

		Object[] labelsEdit = new Object[]
		{
			" ", DESTINATION, EX_DEST, BASE_QUANTITY, ORDER_TYPE, creditRadio, LIMIT_PRICE, " ", " "
		};

		JComponent[] fieldsNew = new JComponent[]
		{ ticketModel.getDestComboBox(), ticketModel.getExDestComboBox(), ticketModel.getExpireComboBox(), baseMultipier, ticketModel.getOrderTypeComboBox(), debitRadio, ticketModel.getLimitPriceField(),
				ticketModel.getFillTypeRestrictionButton(), sendButton
		};

		JComponent[] fieldsEdit = new JComponent[]
		{ btnCancel, ticketModel.getDestComboBox(), ticketModel.getExDestComboBox(), baseMultipier, ticketModel.getOrderTypeComboBox(), debitRadio, ticketModel.getLimitPriceField(), btnChange, btnClose
		};

		Object[] labelsList = labelsNew;
		JComponent[] fieldsList = fieldsNew;

		// The edit action buttons start disabled.
		if (previewMode == EDIT)
		{
			labelsList = labelsEdit;
			fieldsList = fieldsEdit;
			
			btnCancel.setEnabled(false);
			btnChange.setEnabled(false);
			btnClose.setEnabled(false);
			btnCancel.setBackground(new Color(255, 50, 50));
		}

		// The spec has nineteen columns. Slot i of the arrays goes to column i*2+2, so slot 5, the
		// radios, gets the 70px column 12 and slot 6, the limit price, gets the growing 100px
		// column 14.
		String text = "3dlu, default:grow, 3dlu, default:grow, 3dlu, default:grow, 3dlu, "
			+ "default:grow, 3dlu, default:grow, 5dlu, fill:[70px,default], "
			+ "2dlu, fill:[100px,default]:grow, 3dlu, default:grow, 3dlu, default:grow, 3dlu";

		String rowSpec = "3dlu, fill:default, 3dlu, fill:default";

		JPanel bottomFieldsPanel = new JPanel(new FormLayout(text, rowSpec));
		for (int i = 0; i < labelsList.length; i++)
		{
			// For example, slot 0 goes in column 2 and slot 8 in column 18.
			int col = i * 2 + 2;
			JPanel fieldPanel = new JPanel(new FormLayout("fill:default:grow", "default, 1px, fill:default:grow"));
			
			if (labelsList[i] instanceof String)
			{
				fieldPanel.add(new JLabel(labelsList[i].toString()), cell.xy(1, 1));
			}
			else
			{
				fieldPanel.add((JComponent) labelsList[i], cell.xy(1, 1));
			}
			fieldPanel.add(fieldsList[i], cell.xy(1, 3));

			bottomFieldsPanel.add(fieldPanel, cell.xy(col, 2));
		}
	
		// The algo parameter panel spans row 4 from column 1 across labelsList.length*2 columns,
		// which is 18 for nine slots.
		bottomFieldsPanel.add(algoStrategyParametersPanel, cell.xyw(1, 4, labelsList.length*2));
	
		return bottomFieldsPanel;
	}

	/**
	 * The expert-mode toggle switches the graph, the multiplier writes its value into the model,
	 * and the radios recolor themselves. EDIT mode returns after wiring cancel, change and close,
	 * so the destination, account and send listeners are registered only for a new ticket.
	 */
	private void addListeners()
	{
		ticketModel.getToolBar().addExpertModeListener(new ActionListener()
		{

			public void actionPerformed(ActionEvent evt)
			{
				setGraphVisible(! graph.isVisible());
			}
		});

		baseMultipier.addChangeListener(new ChangeListener(){
			public void stateChanged(ChangeEvent e){
				if (!blockQtyEvents){
					// The cast holds because every spinner model here is built from int values. In
					// ratio mode the change also rescales each leg size from its ratio.
					int multiplier = (Integer)baseMultipier.getValue();				
					strategyModel.setGreatestCommonDenominator(multiplier);
					if (isRatioBasedMode){
						legsPanel.baseQuantityChanged();
					}
				}
			}
		});
					
		creditRadio.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
				creditRadio.setForeground(getCreditColor());
				debitRadio.setForeground(LAFSettings.getLabelFgColor());
			}
		});

		debitRadio.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
				creditRadio.setForeground(LAFSettings.getLabelFgColor());
				debitRadio.setForeground(getDebitColor());
			}
		});
		
		if (mode == EDIT) {
			btnCancel.addActionListener(new ActionListener() {
				   public void actionPerformed(ActionEvent evt) {

				        // Closes the ticket and its frame right after the cancel request.
				        msgHandler.doCancel();

				        dispose();
				        parentFrame.dispose();
				   } }
				);
			
			btnChange.addActionListener(new ActionListener() {
				   public void actionPerformed(ActionEvent evt) {

				        // The ticket closes only when the replace is reported as sent; otherwise
				        // it stays open so the values can be corrected.
				        if (msgHandler.doReplace(getOptionStrategyModel())) {
	
					        dispose();
					        parentFrame.dispose();
				        }
				   } }
				);	    			
			
			btnClose.addActionListener(new ActionListener() {
				   public void actionPerformed(ActionEvent evt) {
					   dispose();
				       parentFrame.dispose();
				   } }
				);	    

			return;
			
		}
				
		ticketModel.getExDestComboBox().addActionListener( new ActionListener()
        {           
            @Override
            public void actionPerformed(ActionEvent e)
            {
                updateBrokerStrategySettingsPanel();    
            }
        });
        
        ticketModel.getToolBar().getAccountComboBox().addActionListener( new ActionListener()
        {           
            @Override
            public void actionPerformed(ActionEvent e)
            {
                setClearingBroker(false);
            }
        });

        ticketModel.getDestComboBox().addActionListener( new ActionListener()
        {           
            @Override
            public void actionPerformed(ActionEvent e)
            {
                setClearingBroker(false);
            }
        });
       
		// Runs the checks in order: drop repeat clicks, require credit or debit, require a limit
		// price when that field is enabled, and commit pending edits. It then moves focus and
		// queues the order on the event thread.
		sendButton.addActionListener(new ActionListener()
		{

			public void actionPerformed(ActionEvent evt)
			{
				long timestamp = System.currentTimeMillis();
				// Boolean.getBoolean reads the JVM system property
				// ignoreOrderTicketLastOrderDelay; when it is true the repeat-click guard is
				// skipped.
				if(! Boolean.getBoolean("ignoreOrderTicketLastOrderDelay")) {
					// The timestamp is updated only for accepted clicks. Clicks at 1000 ms and
					// 1300 ms drop the second one, and a third click at 1450 ms is accepted
					// because 450 ms have passed since 1000 ms.
					if ((timestamp - lastDoOrderTimestamp) < 400)
					{
						StringOut.println("Send order happened within 400 msec of last Spreads order - ignoring");
						return;
					}
				}
				lastDoOrderTimestamp = timestamp;
				
				if (! creditRadio.isSelected() && ! debitRadio.isSelected())
				{
					JOptionPane.showMessageDialog(TargetOptionStrategyTicket.this, "Please select Credit or Debit for limit price", "Limit Price", JOptionPane.WARNING_MESSAGE);
					return;
				}
				if (ticketModel.getLimitPriceField().isEnabled() && (ticketModel.getLimitPriceField().getValue() == null || Util.isEmpty(ticketModel.getLimitPriceField().getText())))
				{
					JOptionPane.showMessageDialog(TargetOptionStrategyTicket.this, "Please enter Limit Price. Target Order cannot be sent.", "Error", JOptionPane.WARNING_MESSAGE);
					return;
				}
				try {
					commitEdits();
				} catch (ParseException e) {
					JOptionPane.showMessageDialog(TargetOptionStrategyTicket.this, "Invalid value in field was reverted. ["+e.getMessage()+"] \n\nPlease check your ticket values and Send again.", "Spinner Value Commit Error", JOptionPane.WARNING_MESSAGE);
					StringOut.printException(e);
					return;
				}
				// The order is queued after this focus move, so focus-loss validation of the
				// fields runs before DoOrder reads the model.
				setInitialFocus(); // to ensure that any pending focus change & associated validations complete before order 
				
				SwingUtilities.invokeLater(new DoOrder(strategyModel));
			}
		});
	}
	
	/**
	 * The multiplier is committed first, then the limit price, then the leg spinners. A
	 * ParseException from any of them stops the send.
	 */
	private void commitEdits() throws ParseException {
		baseMultipier.commitEdit();
		ticketModel.getLimitPriceField().commitEditNotEmpty();
		legsPanel.commitEdits();		
	}
	
	
	/**
	 * Holds the model captured at the click and closes the frame only when the handler reports the
	 * order as sent.
	 */
	private class DoOrder implements Runnable {

		private final OptionStrategyModel model;

		public DoOrder(OptionStrategyModel model)
		{
			this.model = model;
		}

		public void run()
		{
			boolean orderSent = msgHandler.doOrder(model);
			if (orderSent) parentFrame.dispose();
		}
	}

	/**
	 * Passes the value of the underlier's PriceAD attribute to the graph. It is skipped when there
	 * is no graph or no underlier symbol data.
	 */
	private void recalculateGraph()
	{
		
		if (graph != null)
		{
			
			SymbolData underlierSD = strategyModel.getUnderlierSymbolData();
			if (underlierSD != null)
			{
				PriceAD lastAD = (PriceAD) underlierSD.getAttribute(116);
				graph.recalc(lastAD.getDoubleValue());
			}
					
		}
	}

	/**
	 * The clicked component chooses the price. The bid, ask and mid total buttons copy their own
	 * total, and the market value fields use the market ratio price and side. In NEW mode a MKT or
	 * MOC limit first switches the order type to LMT. In EDIT mode such clicks are ignored while
	 * the limit shows MKT or MOC.
	 */
	private void resetLimitPrice(Object source)
	{
		String curValue = ticketModel.getLimitPriceField().getCurrentEditValue();
		boolean isMkt = curValue.equals("MKT") || curValue.equals("MOC");
		double mktPrice = getOptionStrategyModel().getMarketRatioPrice();
		boolean isCredit = getOptionStrategyModel().isCredit();

		if (mode == NEW)
		{		  
			if (isMkt)
			{
				ComboBoxModel m = ticketModel.getOrderTypeComboBox().getModel();
				for (int i = 0; i < m.getSize(); i++)
				{
					Object item = m.getElementAt(i);
					if (item.toString().equals("LMT"))
					{
						m.setSelectedItem(item);
						break;
					}
				}
			}
			if (source.equals(legsPanel.debitCreditBidField)) {
				updateLimitPriceFromBidAskMid(true, false, false);
			}
			else if (source.equals(legsPanel.debitCreditAskField)) {
				updateLimitPriceFromBidAskMid(false, true, false);
			}
			else if (source.equals(legsPanel.debitCreditMidField)) {
				updateLimitPriceFromBidAskMid(false, false, true);
			}
			else{
				setLimitPrice(mktPrice, isCredit);
			}
		}
		else if (mode == EDIT)
		{
			if (!isMkt) {
				
				if (source.equals(legsPanel.debitCreditBidField)) {
					updateLimitPriceFromBidAskMid(true, false, false);
				}
				else if (source.equals(legsPanel.debitCreditAskField)) {
					updateLimitPriceFromBidAskMid(false, true, false);
				}
				else if (source.equals(legsPanel.debitCreditMidField)) {
					updateLimitPriceFromBidAskMid(false, false, true);
				}
				else{
					setLimitPrice(mktPrice, isCredit);
				}
			}
				
		}
	}
	
	/**
	 * Selects the matching radio only when it is not already selected, so a click does not fire
	 * item events again for the side already chosen.
	 */
	public void setLimitPrice(double limitPrice, boolean isCredit)
	{
		ticketModel.setLimitPriceValue(limitPrice);
		if (isCredit && ! creditRadio.isSelected())
		{
			creditRadio.setSelected(true);
		}
		else if (! isCredit && ! debitRadio.isSelected())
		{
			debitRadio.setSelected(true);
		}
	}
	
	/**
	 * Blanks the limit with NaN, clears both radios and marks the limit as not set, so the next
	 * price calculation can supply a fresh initial value.
	 */
	public void clearLimitPrice() {
		getOptionStrategyModel().setLimitPriceInitialized(false);
		setLimitPrice(Double.NaN, true);
		creditDebitButtons.clearSelection();
		getOptionStrategyModel().calculatePrices();
	}
	
	
	/**
	 * The sign of the ratio string chooses the side. For example, "-1.25" sets 1.25 as a debit and
	 * "0.80" sets 0.8 as a credit. An empty string gives NaN with credit.
	 */
	private void updateLimitPriceFromBidAskMid(boolean isBid, boolean isAsk, boolean isMid) {
		
		String lmtPrice = "";
		
		if(isBid)
			lmtPrice = getOptionStrategyModel().getBidRatioString();		
		else if(isAsk)
			lmtPrice = getOptionStrategyModel().getAskRatioString();
		else if(isMid)
			lmtPrice = getOptionStrategyModel().getMidRatioString();
		
		double price = Util.isEmpty(lmtPrice)?Double.NaN:Double.valueOf(lmtPrice);
		setLimitPrice(Math.abs(price), Double.isNaN(price) || price >= 0);
		
	}

	
	public void strategyPropertyChanged()
	{
		recalculateGraph();
	}

	/**
	 * Saved layouts are ignored in EDIT mode. The graph and toolbar default to visible when their
	 * keys are missing, and the expert-mode toggle is set to match the graph so that the two stay
	 * in step.
	 */
	@Override
	public void loadLayout(String name, SettingsData layout)
	{
		if (mode == EDIT) return;
		
		super.loadLayout(name, layout);
		Font font = layout.getFont(name, LAFSettings.getThemeFont());
		boolean toolbarVisible = layout.getBoolean(name + TOOLBAR_VISIBLE_LID, true);
		boolean showGraph = layout.getBoolean(name + RISK_GRAPH_VISIBLE_LID, true);
		changeFont(font);
		ticketModel.getToolBar().setVisible(toolbarVisible);
		
		ticketModel.getToolBar().setExpertMode(showGraph);
		
		setGraphVisible(showGraph);
	}

	@Override
	public void saveLayout(String name, SettingsData layout)
	{
		super.saveLayout(name, layout);
		layout.putFont(name, getFont());
		layout.putBoolean(name + TOOLBAR_VISIBLE_LID, isToolBarVisible());
		layout.putBoolean(name + RISK_GRAPH_VISIBLE_LID, graph.isVisible());
	}

	/**
	 * Handles only limit price events in NEW mode. Only an event marked as the initial value
	 * overwrites the limit field and side; every such event recalculates the graph. LegsPanel
	 * listens separately to refresh the totals.
	 */
	@Override
	public void stateChanged(ChangeEvent e)
	{
		if (e instanceof OptionStrategyLimitPriceChangeEvent && mode == NEW)
		{
			OptionStrategyLimitPriceChangeEvent evt = (OptionStrategyLimitPriceChangeEvent) e;
			if (evt.isInitialValue())
			{
				setLimitPrice(evt.getLimitPrice(), evt.isCredit());
			}
			recalculateGraph();
		}
	}

	/**
	 * With no legs loaded yet, allTargetsValid reports true, so the button then depends on
	 * isExecutable alone.
	 */
	private void updateSendState()
	{
		boolean targetsValid = false;
		if (legsPanel != null)
		{
			targetsValid = legsPanel.allTargetsValid();
		}
		sendButton.setEnabled(isExecutable && targetsValid);
	}

	public void setExecutable(boolean isExecutable)
	{
		this.isExecutable = isExecutable;
		updateSendState();
	}

	@Override
	public void setInitialFocus()
	{
		if (baseMultipier.isEnabled())
		{
			baseMultipier.requestFocusInWindow();
		}
		else
		{
			ticketModel.getDestComboBox().requestFocusInWindow();
		}
	}

	/**
	 * legNo is one-based, so leg 1 updates the model leg at index 0.
	 */
	@Override
	public void updateLeaves(int msgId, int legNo, int leavesQty)
	{
		log.debug("updating leaves qty, leg= " + legNo + " leaves= " + leavesQty);
		OptionStrategyLeg leg = strategyModel.getLeg(legNo - 1);
		leg.setLeavesQty(leavesQty);
	}

	// sets the base multiplier without triggering its change listener
	private void setBaseMultipierQuietly(int qty)
	{
		// Depends on JSpinner firing its change event inside setValue, before the flag is cleared.
		blockQtyEvents = true;
		baseMultipier.setValue(qty);
		blockQtyEvents = false;
	}

	/**
	 * Owns the per-leg rows and the totals rows, lays them out in one of two styles, and listens
	 * to the strategy model and to each leg for price changes.
	 */
	private class LegsPanel extends JPanel implements ChangeListener
	{
		/**
		 * True gives the first header a left border edge as well.
		 */
		HeaderField legNumHeader = new HeaderField(COLUMN_LEGNO, true);
		HeaderField buySellHeader = new HeaderField(COLUMN_BUY_SELL);
		HeaderField quantityHeader = new HeaderField(COLUMN_QTY);
		HeaderField ratioHeader = new HeaderField(COLUMN_RATIO);
        HeaderField refIdHeader = new HeaderField(COLUMN_REFID);
		HeaderField callPutHeader = new HeaderField(COLUMN_CALL_PUT);
		HeaderField expDateHeader = new HeaderField(COLUMN_EXP_DATE);
		HeaderField strikeHeader = new HeaderField(COLUMN_STRIKE);
		HeaderField positionHeader = new HeaderField(COLUMN_POSITION);
		HeaderField symbolHeader = new HeaderField(COLUMN_SYMBOL);
		HeaderField bidHeader = new HeaderField(COLUMN_BID);
		HeaderField askHeader = new HeaderField(COLUMN_ASK);
		HeaderField midHeader = new HeaderField(COLUMN_MID);

		LabelField debitCreditLabel = new LabelField(DEBIT_CREDIT);
		/**
		 * Total debit and credit values for bid, ask and mid. Clicking one copies that value into
		 * the limit price.
		 */
		JButton debitCreditBidField = new NColoredButton(" ");
		JButton debitCreditAskField = new NColoredButton(" ");
		JButton debitCreditMidField = new NColoredButton(" ");
		

		LabelField marketValueLabel = new LabelField(MARKET);
		LabelField marketValueField = new LabelField(" ");
		LabelField marketValueDebitCreditField = new LabelField(" ");
		/**
		 * A LabelField used as a container that holds the market value and its credit or debit tag
		 * side by side.
		 */
		LabelField marketValuePanel = null;
		private MouseAdapter marketValueMouseListener = null;

		private java.util.List<LegFields> legFieldsList = null;
		/**
		 * setCurrentStyle falls back to 0 for any value outside 0 to STYLES_COUNT-1.
		 */
		private static final int STYLES_COUNT = 2; // to manually toggle - extend when additional styles added
		private int currentStyle = 0;
	
		private JPanel mainLegsPanel = new JPanel();

		LegsPanel()
		{
			super(new BorderLayout());
			add(mainLegsPanel);
			debitCreditLabel.setHorizontalAlignment(NLabel.RIGHT);
			marketValueLabel.setHorizontalAlignment(NLabel.RIGHT);
			marketValueField.setHorizontalAlignment(NLabel.RIGHT);
			marketValueDebitCreditField.setHorizontalAlignment(NLabel.LEFT);
			marketValuePanel = new LabelField();
			marketValuePanel.setLayout(new FormLayout("0px:grow, left:default, 5dlu, right:default, 0px:grow", "default"));
			marketValuePanel.add(marketValueField, cell.xy(2, 1));
			marketValuePanel.add(marketValueDebitCreditField, cell.xy(4, 1));

			setBorder(BorderFactory.createEtchedBorder());
			initMidButtonColor();

		}

		/**
		 * Stops at the first leg whose target is invalid. It returns true when no legs are loaded.
		 */
		public boolean allTargetsValid() {			
			boolean valid = true;
			if (legFieldsList != null) {
				for( LegFields legFields: legFieldsList)
				{
					if (! legFields.getLegData().isTargetValid()) {
						valid = false;
						break;
					} 
				}
			}
			return valid;
	    }

		public void dispose()
		{
			removeListeners();
		}

		/**
		 * Creates one LegFields per target leg, in model order, then registers the listeners and
		 * the target subscription. Style 0 lays the rows out last, because the layout reads
		 * legFieldsList.
		 */
		public void setStrategyModel(TargetOptionStrategyModel strategyModel)
		{
			java.util.List<TargetLegData> legs = strategyModel.getTargetLegs();
			legFieldsList = new ArrayList<LegFields>();
			for( TargetLegData data: legs )
			{
			    LegFields legFields = new LegFields(data);
			    legFieldsList.add(legFields);			    
			}
			addListeners();
			setCurrentStyle(0);
		}

		public void setIsRatioEditMode(boolean isRatioEdit)
		{
			for( LegFields legFields: legFieldsList )
			{
				legFields.setIsRatioEditMode(isRatioEdit);
			}
		}		
		
		public void setShowRefIdFields(boolean showRefIdOnLegs)
		{
		    refIdHeader.setVisible(showRefIdOnLegs);
		    FormLayout layout = (FormLayout) mainLegsPanel.getLayout();
		    // Column 5 holds the reference ids in style A. "F:D:G" is fill, default, grow, and
		    // "F:M:N" is fill, minimum, no grow, so the column shrinks when the fields are hidden.
		    layout.setColumnSpec(5,showRefIdOnLegs?ColumnSpec.decode("F:D:G"):ColumnSpec.decode("F:M:N"));		    
	            for( LegFields legFields: legFieldsList )
	            {
                        legFields.refIdField.setEnabled(showRefIdOnLegs);
                        legFields.refIdField.setVisible(showRefIdOnLegs);
                                               
                        legFields.refIdCombo.setEnabled(showRefIdOnLegs);
                        legFields.refIdCombo.setVisible(showRefIdOnLegs);
                    }
		}

		/**
		 * A limit price event refreshes only the totals. A change from a leg refreshes that leg's
		 * prices, recalculates the strategy prices and redraws the graph.
		 */
		@Override
		public void stateChanged(ChangeEvent event)
		{
			Object src = event.getSource();
			if (event instanceof OptionStrategyLimitPriceChangeEvent)
			{
				updateTotalsPanel();
			}
			else if (src instanceof OptionStrategyLeg) // call-back from strategyModel
			{
				OptionStrategyLeg leg = (OptionStrategyLeg) src;
				updateLegBidAsk(leg);
				strategyModel.calculatePrices();
				recalculateGraph();
			}
		}		
		
		private void updateLegBidAsk(OptionStrategyLeg leg)
		{
			if (leg == null || !isMarketDataAllowed) return;
			LegFields legFields = findLegFields(leg);
			if (legFields != null)
			{
				legFields.setBidFieldValue();
				legFields.setAskFieldValue();
				legFields.setMidFieldValue();
			}			
		}
		
		/**
		 * Commits only the spinner the current mode edits: ratios in ratio mode, quantities
		 * otherwise.
		 */
		public void commitEdits() throws ParseException {
			for( LegFields legFields: legFieldsList ) {				
				if (isRatioBasedMode) {
					legFields.ratioSpinner.commitEdit();
				} else {
					legFields.quantitySpinner.commitEdit();
				}
			}
		}

		/**
		 * Matches by leg number and returns null for a null leg or when no row has that number.
		 */
		private LegFields findLegFields(OptionStrategyLeg leg)
		{
			if (leg == null)
			{
				return null;
			}
			for( LegFields legFields: legFieldsList )
			{
				if (legFields.legData.getLeg().getLegNum() == leg.getLegNum()) return legFields;
			}
			return null;
		}
		
		/**
		 * Empty bid, ask or mid values become a single space. The market value is shown only once
		 * the model reports a complete market price; NaN shows as a space. The credit or debit tag
		 * appears only when the absolute price is above 0.0001, so 0.00003 shows as "0.00" with no
		 * tag.
		 */
		public void updateTotalsPanel()
		{
			strategyModel.calculatePrices(false);
			String debitCreditBidValue = null;
			String debitCreditAskValue = null;
			String debitCreditMidValue = null;
			if (isMarketDataAllowed) {
				debitCreditBidValue = (String) strategyModel.get("BID", true);
				debitCreditAskValue = (String) strategyModel.get("ASK", true);
				debitCreditMidValue = (String) strategyModel.get("MID", true);
			}
			if (Util.isEmpty(debitCreditBidValue)) {
				debitCreditBidValue = " ";
			}
			if (Util.isEmpty(debitCreditAskValue)) {
				debitCreditAskValue = " ";
			}
			if (Util.isEmpty(debitCreditMidValue)) {
				debitCreditMidValue = " ";
			}
			
			debitCreditBidField.setText(debitCreditBidValue);
			debitCreditAskField.setText(debitCreditAskValue);
			debitCreditMidField.setText(debitCreditMidValue);

			String marketValue = null;
			String marketValueCreditDebit = null;
			Color marketValueFgColor = LAFSettings.getLabelFgColor();
			if (isMarketDataAllowed) {
				Double price = (Double) strategyModel.get("MKT", true);
				if (strategyModel.isMarketPriceComplete()) {
					marketValue = price.isNaN()?" ":priceFormat.format(price); 
					if(Math.abs(price.doubleValue()) > 0.0001) {
						if(strategyModel.isCredit()) {
							marketValueCreditDebit = CREDIT;
							marketValueFgColor = getCreditColor();
						} else {
							marketValueCreditDebit = DEBIT;
							marketValueFgColor = getDebitColor();
						}
					}
				}
			}
			
			// When the price is not complete, the value and tag stay null, and LabelField.setText
			// shows a space for null.
			marketValueField.setText(marketValue);
			marketValueDebitCreditField.setText(marketValueCreditDebit);
			marketValueDebitCreditField.setForeground(marketValueFgColor);
			
		}

		/**
		 * One mouse listener serves all five total fields, so every click goes to resetLimitPrice
		 * with its source. Each leg gets document listeners on both spinners and an item listener
		 * on its reference-id combo. The target subscription starts last, once all rows exist.
		 */
		private void addListeners()
		{			
			strategyModel.addChangeListener(this);
			
			marketValueMouseListener = new MouseAdapter(){
				public void mouseClicked(MouseEvent e)
				{
					resetLimitPrice(e.getSource());
				}
			};			
			marketValueField.addMouseListener(marketValueMouseListener);
			marketValueDebitCreditField.addMouseListener(marketValueMouseListener);
			debitCreditAskField.addMouseListener(marketValueMouseListener);
			debitCreditBidField.addMouseListener(marketValueMouseListener);
			debitCreditMidField.addMouseListener(marketValueMouseListener);

			
			java.util.List<OptionStrategyLeg> legs = strategyModel.getLegs();
			for( OptionStrategyLeg leg : legs )
			{
				leg.addChangeListener(this);
			}

			for( LegFields legFields: legFieldsList )
			{
				
				legFields.quantitySpinner.addDocumentListener(new QuantityRatioListener(legFields, false));
				legFields.ratioSpinner.addDocumentListener(new QuantityRatioListener(legFields, true));
				legFields.refIdCombo.addItemListener(new RefIdListener(legFields));
			}

			targetQueryManager.subscribe(legFieldsList);
		}

		/**
		 * Detaches from the model, its legs and the total fields. Nothing is done if no model was
		 * ever set.
		 */
		private void removeListeners()
		{
			if (strategyModel != null) 
			{
				strategyModel.removeChangeListener(this);
				if (marketValueMouseListener != null){
					marketValueField.removeMouseListener(marketValueMouseListener);
					marketValueDebitCreditField.removeMouseListener(marketValueMouseListener);
					debitCreditAskField.removeMouseListener(marketValueMouseListener);
					debitCreditBidField.removeMouseListener(marketValueMouseListener);
					debitCreditMidField.removeMouseListener(marketValueMouseListener);
				}
				
				java.util.List<OptionStrategyLeg> legs = strategyModel.getLegs();
				for( OptionStrategyLeg leg : legs )
				{
					leg.removeChangeListener(this);
				}
			}		
			
		}

		public void toggleStyle()
		{
			// Cycles through the styles: from style 1 the next value is 2, which setCurrentStyle
			// resets to 0.
			int style = currentStyle;
            style ++;
			setCurrentStyle(style);
			View.changeFontStatic(this, getFont()); // ensures font set on each child component
			revalidate();
			repaint();
		}

		public void setCurrentStyle(int style)
		{
			if (style < 0 || style >= STYLES_COUNT) {
				style = 0;
			}
			currentStyle = style;
			if (style == 0) {
				initStyleA();
			} else if (style == 1) {
				initStyleB();
			}
			
			
		}
		
		/**
		 * Builds a 13-column grid with a header row. Each leg gets a row of fields, a 2px gap, its
		 * target summary across columns 2 to 11 and a 10px gap. The bid, mid and ask totals and
		 * the market value rows go under columns 10 to 13.
		 */
		private void initStyleA()
		{
			int r = 0;
			mainLegsPanel.removeAll();

				// styleA (default/grid)
			FormLayout layout = new FormLayout("F:D:G, F:D:G, F:D:G, F:D:G, F:D:G, F:D:G, F:D:G, F:D:G, " +
					"F:D:G, F:D:G, F:[60px,D]:G, F:[60px,D]:G, F:[60px,D]:G", "default");
			// Columns 11 to 13, bid, mid and ask, are grouped so they share one width.
			layout.setColumnGroups(new int[][]
			{
				{
					11, 12, 13
				}
			});

			mainLegsPanel.setLayout(layout);

			mainLegsPanel.add(legNumHeader, cell.xy(1, 1));
			mainLegsPanel.add(buySellHeader, cell.xy(2, 1));
			mainLegsPanel.add(quantityHeader, cell.xy(3, 1));
			mainLegsPanel.add(ratioHeader, cell.xy(4, 1));
			mainLegsPanel.add(refIdHeader, cell.xy(5, 1));
			mainLegsPanel.add(callPutHeader, cell.xy(6, 1));
			mainLegsPanel.add(expDateHeader, cell.xy(7, 1));
			mainLegsPanel.add(strikeHeader, cell.xy(8, 1));
			mainLegsPanel.add(positionHeader, cell.xy(9, 1));
			mainLegsPanel.add(symbolHeader, cell.xy(10, 1));
			mainLegsPanel.add(bidHeader, cell.xy(11, 1));
			mainLegsPanel.add(midHeader, cell.xy(12, 1));
			mainLegsPanel.add(askHeader, cell.xy(13, 1));

			layout.appendRow(RowSpec.decode("10px"));
			
			// fill rows for the system look and feel on Windows, centered rows otherwise
			String legRowSpec = null;
			if(LAFSettings.isSystemLookAndFeel() && LookAndFeelUtil.isWindows()) 
				legRowSpec = "fill:default";
			else
				legRowSpec = "center:default";

			for( LegFields legFields: legFieldsList )
			{
				legFields.legNumOnlyField.setLineBorder(true);
				legFields.buySellField.setLineBorder();
				legFields.quantityField.setLineBorder(true);
				legFields.ratioField.setLineBorder(true);
				legFields.refIdField.setLineBorder(true);
				// A full box when ratio mode is on; otherwise the left edge is left out.
				legFields.callPutField.setLineBorder(isRatioBasedMode);
				legFields.expDateField.setLineBorder();
				legFields.strikeField.setLineBorder();
				legFields.positionField.setLineBorder();
				legFields.symbolField.setLineBorder();
				legFields.bidField.setLineBorder();
				legFields.midField.setLineBorder();
				legFields.askField.setLineBorder();

				layout.appendRow(RowSpec.decode(legRowSpec));


				// The row count is the index of the row just added, so each leg's fields go on its
				// own new row.
				r = layout.getRowCount();
				mainLegsPanel.add(legFields.legNumOnlyField, cell.xy(1, r));

				mainLegsPanel.add(legFields.buySellField, cell.xy(2, r));
				// The spinner and the label share a cell. setIsRatioEditMode makes only one of
				// them visible.
				mainLegsPanel.add(legFields.quantitySpinner, cell.xy(3, r));
				mainLegsPanel.add(legFields.quantityField, cell.xy(3, r));
				mainLegsPanel.add(legFields.ratioSpinner, cell.xy(4, r));
				mainLegsPanel.add(legFields.ratioField, cell.xy(4, r));

				mainLegsPanel.add(legFields.refIdCombo, cell.xy(5, r));
				mainLegsPanel.add(legFields.refIdField, cell.xy(5, r));

				mainLegsPanel.add(legFields.callPutField, cell.xy(6, r));
				mainLegsPanel.add(legFields.expDateField, cell.xy(7, r));
				mainLegsPanel.add(legFields.strikeField, cell.xy(8, r));
				mainLegsPanel.add(legFields.positionField, cell.xy(9, r));
				mainLegsPanel.add(legFields.symbolField, cell.xy(10, r));
				mainLegsPanel.add(legFields.bidField, cell.xy(11, r));
				mainLegsPanel.add(legFields.midField, cell.xy(12, r));
				mainLegsPanel.add(legFields.askField, cell.xy(13, r));
				
				layout.appendRow(RowSpec.decode("2px"));

				layout.appendRow(RowSpec.decode("default"));
				r = layout.getRowCount();
				mainLegsPanel.add(legFields.targetSummary, cell.xyw(2, r, 10));
				
				layout.appendRow(RowSpec.decode("10px"));
			}

            // An empty value means the saved preference decides, which also applies the
            // reference-id visibility to the rows just built.
            setShowRefId(Optional.empty());
			
			debitCreditLabel.setLineBorder(1, 1, 1, 1);
			marketValueLabel.setLineBorder(1, 1, 1, 1);
			marketValuePanel.setLineBorder(1, 0, 1, 1);


			layout.appendRow(RowSpec.decode(legRowSpec));

			r = layout.getRowCount();
			mainLegsPanel.add(debitCreditLabel, cell.xy(10, r));
			mainLegsPanel.add(debitCreditBidField, cell.xy(11, r));
			mainLegsPanel.add(debitCreditMidField, cell.xy(12, r));
			mainLegsPanel.add(debitCreditAskField, cell.xy(13, r));

			layout.appendRow(RowSpec.decode(legRowSpec));

			r = layout.getRowCount();
			mainLegsPanel.add(marketValueLabel, cell.xy(10, r));
			mainLegsPanel.add(marketValuePanel, cell.xyw(11, r, 3));
			
		}		

		/**
		 * Lays out each leg as a card: leg number in column 1, quantity and ratio in column 3,
		 * symbol details in column 5, bid, ask and mid in column 7, and the target summary below
		 * across columns 3 to 8. Divider lines span all eight columns, and this style has no
		 * totals rows.
		 */
		private void initStyleB() {

			mainLegsPanel.removeAll();

			FormLayout layout = new FormLayout("center:[60px,default], 5dlu, fill:default, 15dlu, fill:default, 15dlu, fill:default, 5px:grow");

			mainLegsPanel.setLayout(layout);
			layout.appendRow(RowSpec.decode("top:8px"));
			int r = layout.getRowCount();
			
			Border dividerBorder = BorderFactory.createMatteBorder(1, 0, 0, 0, LAFSettings.getWindowBorderColor());

			JLabel dividerLabel = new JLabel();
			dividerLabel.setBorder(dividerBorder);
			
			mainLegsPanel.add(dividerLabel, cell.xyw(1, r, 8));
			
			for( LegFields legFields: legFieldsList )
			{
				legFields.legNumFullField.setNoBorder();
				legFields.buySellField.setNoBorder();
				legFields.callPutField.setNoBorder();
				legFields.expDateField.setNoBorder();
				legFields.strikeField.setNoBorder();
				legFields.positionField.setNoBorder();
				legFields.symbolField.setNoBorder();
				legFields.bidField.setNoBorder();
				legFields.askField.setNoBorder();
				legFields.midField.setNoBorder();

				legFields.quantityField.setFieldBorder();
				legFields.ratioField.setFieldBorder();

				JPanel legNumPanel = new JPanel(new FormLayout("center:default:grow", "default"));
				legNumPanel.setOpaque(false);								
				legNumPanel.add(legFields.legNumFullField, cell.xy(1, 1));// leg number
				
				JPanel buySellPositionPanel = new JPanel(new FormLayout("default, default, default", "default"));
				buySellPositionPanel.setOpaque(false);				
				buySellPositionPanel.add(legFields.buySellField, cell.xy(1, 1));// buy/sell
				buySellPositionPanel.add(new JLabel("  to  "), cell.xy(2, 1));
				buySellPositionPanel.add(legFields.positionField, cell.xy(3, 1));// position

				// call/put, exp date, strike price
				JPanel optionInfoPanel = new JPanel(new FormLayout("default, default, default, default, default", "default"));
				optionInfoPanel.setOpaque(false);
				optionInfoPanel.add(legFields.callPutField, cell.xy(1, 1));
				optionInfoPanel.add(new JLabel("  "), cell.xy(2, 1));
				optionInfoPanel.add(legFields.expDateField, cell.xy(3, 1));
				optionInfoPanel.add(new JLabel("  "), cell.xy(4, 1));
				optionInfoPanel.add(legFields.strikeField, cell.xy(5, 1));
				
				
				// symbol panel - buy/sell and position, option info, symbol
				JPanel symbolPanel = new JPanel(new FormLayout("5px, fill:default:grow", "default, 1dlu:grow, default, 1dlu:grow, default"));
				symbolPanel.setOpaque(false);

				
				symbolPanel.add(buySellPositionPanel, cell.xy(2, 1));
				symbolPanel.add(optionInfoPanel, cell.xy(2, 3));
				symbolPanel.add(legFields.symbolField, cell.xy(2, 5));

				// quantity/ratio panel - quantity label/spinner/field, ratio label/spinner/field
				JPanel qtyRatioPanel = new JPanel(new FormLayout("right:default, 5px, fill:default:grow", "default, 1px, default"));
				qtyRatioPanel.setOpaque(false);
				
				// The captions are copied from the style A headers, so both styles show the same
				// localized text.
				qtyRatioPanel.add(new JLabel(quantityHeader.getText()), cell.xy(1, 1));
				qtyRatioPanel.add(legFields.quantitySpinner, cell.xy(3, 1));
				qtyRatioPanel.add(legFields.quantityField, cell.xy(3, 1));
				qtyRatioPanel.add(new JLabel(ratioHeader.getText()), cell.xy(1, 3));
				qtyRatioPanel.add(legFields.ratioSpinner, cell.xy(3, 3));
				qtyRatioPanel.add(legFields.ratioField, cell.xy(3, 3));

				// add bid/ask/mid fields
				JPanel bidAskPanel = new JPanel(new FormLayout("left:default, 8px, fill:default:grow", "default, 1dlu, default, 1dlu, default"));
				bidAskPanel.setOpaque(false);

				bidAskPanel.add(new JLabel(bidHeader.getText()), cell.xy(1, 1));
				bidAskPanel.add(legFields.bidField, cell.xy(3, 1));
				bidAskPanel.add(new JLabel(askHeader.getText()), cell.xy(1, 3));
				bidAskPanel.add(legFields.askField, cell.xy(3, 3));
				bidAskPanel.add(new JLabel(midHeader.getText()), cell.xy(1, 5));
				bidAskPanel.add(legFields.midField, cell.xy(3, 5));

				
				layout.appendRow(RowSpec.decode("top:default"));
				r = layout.getRowCount();

				if(LAFSettings.isNimbusLookAndFeel()) { // hack to center fields under Nimbus
					Border topInsetBorder = BorderFactory.createEmptyBorder(3, 0, 0, 0);
					legNumPanel.setBorder(topInsetBorder);
					symbolPanel.setBorder(topInsetBorder);
					bidAskPanel.setBorder(topInsetBorder);
				}

				mainLegsPanel.add(legNumPanel, cell.xy(1, r));
				mainLegsPanel.add(symbolPanel, cell.xy(5, r));
				mainLegsPanel.add(qtyRatioPanel, cell.xy(3, r));
				mainLegsPanel.add(bidAskPanel, cell.xy(7, r));
				
				layout.appendRow(RowSpec.decode("6dlu"));

				layout.appendRow(RowSpec.decode("default"));
				r = layout.getRowCount();
				mainLegsPanel.add(legFields.targetSummary, cell.xyw(3, r, 6));
				
				layout.appendRow(RowSpec.decode("15px"));

				r = layout.getRowCount();
				dividerLabel = new JLabel();
				dividerLabel.setBorder(dividerBorder);
				mainLegsPanel.add(dividerLabel, cell.xyw(1, r, 8));

			}
		}
		
		/**
		 * One listener per spinner. isRatio chooses whether an edit updates the leg's ratio or its
		 * raw size.
		 */
		private class QuantityRatioListener implements DocumentListener
		{
			LegFields fields = null;
			boolean isRatio = false;

			public QuantityRatioListener(LegFields legFields, boolean isRatio)
			{
				this.fields = legFields;
				this.isRatio = isRatio;
			}

			public void insertUpdate(DocumentEvent e) {
				doEvent();
			}
			public void changedUpdate(DocumentEvent e) {				
				doEvent();
			}
			public void removeUpdate(DocumentEvent e) {
				doEvent();
			}
			
			private void doEvent() {
				// document events may arrive off the EDT, so the update is shifted there
				SwingUtilities.invokeLater(new Runnable() { public void run() {
					if (isRatio) {
						legRatioChanged(fields);
					} else {
						legQuantityChanged(fields);
					}
				}});
			}


			/**
			 * Writes the typed size into the leg and adjusts the other legs, keeping the current
			 * limit price.
			 */
			private void legQuantityChanged(LegFields legFields)
			{
				int size = legFields.getQuantity();
				legFields.legData.getLeg().setRawSize(size);
				adjustQuantitiesAndRatios(false);
			}

			/**
			 * A ratio change resets the limit price as well, because the strategy's price per unit
			 * of ratio changes.
			 */
			private void legRatioChanged(LegFields legFields)
			{
				int ratio = legFields.getRatio();
				legFields.legData.getLeg().setRatio(ratio);

				// recalculate quantities
				adjustQuantitiesAndRatios(true);
			}
		}

		/**
		 * Acts only on SELECTED events and stores the selected item's text as the leg's reference
		 * id.
		 */
		private class RefIdListener implements ItemListener 
		{         
		    LegFields fields = null;      
		    public RefIdListener(LegFields legFields)
    	        {
		     this.fields = legFields;
		    }
		    public void itemStateChanged(ItemEvent e) 
		    {        
		        SwingUtilities.invokeLater(new Runnable() { public void run() {
		             if(e.getStateChange() == ItemEvent.SELECTED)
		                  fields.legData.getLeg().setRefId(e.getItem().toString());
		        }});      
		    }    
		}
		
		/**
		 * Normalizes the sizes first, so the multiplier shows the model's greatest common
		 * denominator before the full adjustment also resets the limit price.
		 */
		public void initQuantitiesAndRatios()
		{
			OptionStrategyUtils.adjustSizes(strategyModel);
			setBaseMultipierQuietly(strategyModel.getGreatestCommonDenominator());
			adjustQuantitiesAndRatios(true);
		}

		/**
		 * In ratio mode it normalizes the ratios and tells the user if they changed; otherwise it
		 * normalizes the sizes. It then shows the model's denominator in the multiplier, refreshes
		 * every ratio and then every quantity, optionally resets the limit price, and updates the
		 * totals and graph.
		 */
		public void adjustQuantitiesAndRatios(boolean resetLimitPrice)
		{
			if (isRatioBasedMode)
			{
				boolean changed = OptionStrategyUtils.adjustRatios(strategyModel);
				if (changed){
					// The dialog is queued, so it appears after the current update has finished.
					SwingUtilities.invokeLater(new Runnable(){ public void run(){
						JOptionPane.showMessageDialog(TargetOptionStrategyTicket.this, "Your Ratios and Quantity have been reset\r\nbased on a new greatest common denominator");
					}});
				}
			} else {
				OptionStrategyUtils.adjustSizes(strategyModel);
			}
			setBaseMultipierQuietly(strategyModel.getGreatestCommonDenominator());
			
			for( LegFields fields: legFieldsList ) {				
				fields.updateRatio();
			}
			for( LegFields fields: legFieldsList ) {
				// updateQuantity also reloads the target summary, so each size check against its
				// target runs again with the new size.
				fields.updateQuantity();
			}

			if (resetLimitPrice)
			{
				strategyModel.setLimitPriceInitialized(false); // so that new limit price will be set
				strategyModel.calculatePrices();
			}
			updateTotalsPanel();
			recalculateGraph();
		}
		
		/**
		 * Uses "oe.default.ref.id", falling back to the global "oe.key.refrence.id". The value is
		 * applied only to legs where neither the leg nor its target has a reference id.
		 */
		public void setDefaultLegsRefId(OrderDefaultSet defaults) {
			
			String defaultRefID = defaults.getProperty("oe.default.ref.id", "");
			if (defaultRefID.isEmpty())
		    	defaultRefID = OESettingsData.getDefaults().getProperty(null, "oe.key.refrence.id", "");
			
			for(LegFields fields: legFieldsList){
				 NTarget legTarget = fields.getLegData().getTarget();
				 OptionStrategyLeg leg = fields.getLegData().getLeg();
				 if (Util.isEmpty(leg.getRefId()) && Util.isEmpty(legTarget.getUserRefID())) { 
					 leg.setRefId(defaultRefID);
					 fields.updateRefId();
				 }
			}
		}

		/**
		 * Rescales every leg as its ratio times the base. For example, ratios 1 and 2 with base
		 * 100 give sizes 100 and 200, and the limit price is kept.
		 */
		public void baseQuantityChanged()
		{
			// safety check
			if (!isRatioBasedMode)
				return;
			
			int baseQuantity = strategyModel.getGreatestCommonDenominator();
			java.util.List<OptionStrategyLeg> legs = strategyModel.getLegs();
			for( OptionStrategyLeg leg : legs )
			{
				int legRatio = leg.getRatio();
				int legSize = legRatio * baseQuantity;
				leg.setRawSize(legSize);
			}
			adjustQuantitiesAndRatios(false);
		}


		/**
		 * Tints the mid total button according to its current background. A dark background,
		 * luminosity below 128, is blended with weights 0.6 and 0.4 toward the darker color;
		 * otherwise it is blended with weights 0.8 and 0.2 toward the lighter color.
		 */
		private void initMidButtonColor() {
			Color origButtonBgColor = null;
			Color midButtonBgColor = null;			
			if (origButtonBgColor == null) {
				origButtonBgColor = debitCreditMidField.getBackground(); // button background default color/Nimbus color
				int lum = ImageUtil.getLuminosity(origButtonBgColor);
		        if (lum < 128){
		        	midButtonBgColor = LookAndFeelUtil.blendColor(origButtonBgColor, MID_BLEND_BG_DARKER, 0.6d, 0.4d);
		        }else {
		        	midButtonBgColor = LookAndFeelUtil.blendColor(origButtonBgColor, MID_BLEND_BG_LIGHTER, 0.8d, 0.2d);
		        }
			} 
			debitCreditMidField.setBackground(midButtonBgColor);
		}

	}

	// comprises all field components per leg
	private class LegFields
	{
		/**
		 * legNumOnlyField shows just the number for style A. legNumFullField shows the column
		 * caption plus the number for style B.
		 */
		LegNumLabel legNumOnlyField = new LegNumLabel();
		LegNumLabel legNumFullField = new LegNumLabel();
		BuySellLabel buySellField = new BuySellLabel();
		LabelField callPutField = new LabelField();
		LabelField expDateField = new LabelField();
		LabelField strikeField = new LabelField();
		LabelField positionField = new LabelField();
		LabelField symbolField = new LabelField();
		LabelField bidField = new LabelField();
		LabelField askField = new LabelField();
		LabelField midField = new LabelField();
		LabelField quantityField = new LabelField();
		QuantitySpinner quantitySpinner = new QuantitySpinner(5);
		LabelField ratioField = new LabelField();
		RatioSpinner ratioSpinner = new RatioSpinner(3);
		LabelField refIdField = new LabelField();
		RefIDComboBox refIdCombo = new RefIDComboBox();
		TargetSummaryPanel targetSummary = new TargetSummaryPanel();

		TargetLegData legData;

		public LegFields(TargetLegData data)
		{			
			legData = data;
			initFields();
		}
		public TargetLegData getLegData()
		{
			return legData;
		}
		/**
		 * Reloading the summary checks the leg size against its target again, so the send state is
		 * recomputed right after.
		 */
		public void updateTargetSummary()
		{
			targetSummary.loadFrom(legData.getTarget());
			updateSendState();
		}
		/**
		 * Exactly one of each pair is visible: in ratio mode the ratio spinner and the quantity
		 * label show; in quantity mode the quantity spinner and the ratio label show.
		 */
		public void setIsRatioEditMode(boolean isRatioEdit)
		{
			boolean isQuantityEdit = ! isRatioEdit;
			quantitySpinner.setEnabled(isQuantityEdit);
			quantitySpinner.setVisible(isQuantityEdit);
			quantityField.setVisible(isRatioEdit);

			ratioSpinner.setEnabled(isRatioEdit);
			ratioSpinner.setVisible(isRatioEdit);
			ratioField.setVisible(isQuantityEdit);
		}

		public int getQuantity()
		{
			return quantitySpinner.getInteger();
		}

		public void updateQuantity()
		{
			OptionStrategyLeg leg = legData.getLeg();
			quantitySpinner.setValue(leg.getSize());
			quantityField.setText(Integer.toString(leg.getSize()));
			updateTargetSummary();
		}

		public int getRatio()
		{
			return ratioSpinner.getInteger();
		}

		public void updateRatio()
		{
			OptionStrategyLeg leg = legData.getLeg();
			ratioSpinner.setValue(leg.getRatio());
			ratioField.setText(Integer.toString(leg.getRatio()));
		}

		public void updateRefId()
                {
                        OptionStrategyLeg leg = legData.getLeg();
                        refIdCombo.setSelectedRefID(leg.getRefId());
                        refIdField.setText(leg.getRefId());
                }

		/**
		 * Fills the fields once from the leg. The leg number color matches the graph line through
		 * getOptionLegColor(legNum-1). A BUY leg makes its ask bold in the credit color, and a
		 * SELL leg makes its bid bold in the debit color.
		 */
		private void initFields()
		{
			legNumOnlyField.setHorizontalAlignment(NLabel.CENTER);
			legNumFullField.setHorizontalAlignment(NLabel.CENTER);
			quantityField.setHorizontalAlignment(NLabel.CENTER);
			ratioField.setHorizontalAlignment(NLabel.CENTER);
			refIdField.setHorizontalAlignment(NLabel.CENTER);
			callPutField.setHorizontalAlignment(NLabel.CENTER);
			positionField.setHorizontalAlignment(NLabel.CENTER);
			bidField.setHorizontalAlignment(NLabel.RIGHT);
			askField.setHorizontalAlignment(NLabel.RIGHT);
			midField.setHorizontalAlignment(NLabel.RIGHT);
			

			setMidFieldColor();
			
			OptionStrategyLeg leg = legData.getLeg();

			int legNum = leg.getLegNum();
			Color legFg = RiskProfileGraph.getOptionLegColor(legNum - 1);// to match graph lines

			legNumOnlyField.setText(Integer.toString(legNum));
			legNumFullField.setText(COLUMN_LEGNO + " " + Integer.toString(legNum));
			legNumOnlyField.setForeground(legFg);
			legNumFullField.setForeground(legFg);

			buySellField.setSide(leg.getSide());
			
			quantitySpinner.initLegDefaults(legData);
			ratioSpinner.initLegDefaults(legData);
			quantitySpinner.setValue(leg.getSize());
			quantityField.setText(Integer.toString(leg.getSize()));
			ratioSpinner.setValue(leg.getRatio());
			ratioField.setText(Integer.toString(leg.getRatio()));
			
			callPutField.setText(leg.getCallPut());
			expDateField.setText(leg.getExpireDateDisplay());
			strikeField.setText(leg.getStrikePriceString());
			positionField.setText(leg.getPosition());
			symbolField.setText(leg.getSymbolDisplayString());

            updateRefId();
			
			setBidFieldValue();
			setAskFieldValue();
			setMidFieldValue();

			String side = leg.getSide();

			if (side != null)
			{
				if ("BUY".equalsIgnoreCase(side))
				{
					askField.setForeground(getCreditColor());
					askField.setFontBold();
				}
				else if ("SELL".equalsIgnoreCase(side))
				{
					bidField.setForeground(getDebitColor());
					bidField.setFontBold();
				}
			}

			NTarget target = legData.getTarget();
			// The leg data must be set before loadFrom, which checks the leg size against the
			// target.
			targetSummary.setLegData(legData);
			targetSummary.loadFrom(target);
		}


		/**
		 * Blends a lighter background, luminosity above 64, with weights 0.9 and 0.1 toward the
		 * darker tint; otherwise it blends with weights 0.7 and 0.3 toward the lighter tint.
		 */
		private void setMidFieldColor() {
			Color bg = midField.getBackground();
	        int lum = ImageUtil.getLuminosity(bg);
	        if(lum > 64){
	        	bg = LookAndFeelUtil.blendColor(bg, MID_BLEND_BG_DARKER, 0.9d, 0.1d);
	        }else{
	        	bg = LookAndFeelUtil.blendColor(bg, MID_BLEND_BG_LIGHTER, 0.7d, 0.3d);
	        }
	        midField.setBackground(bg);
		}
		
		
		public void setBidFieldValue() {
			bidField.setText(getPriceDisplayString(legData.getLeg().getBid()));
		}
		
		public void setAskFieldValue() {
			askField.setText(getPriceDisplayString(legData.getLeg().getAsk()));
		}

		public void setMidFieldValue() {
			midField.setText(getPriceDisplayString(legData.getLeg().getMid()));
		}

		private DecimalFormat priceFormat = new DecimalFormat("0.00##");

		/**
		 * Formats a price with up to four decimals and shows NaN as a single space.
		 */
		private String getPriceDisplayString(Double price) {
			String priceString = null;
			if (!price.isNaN()) {
				priceString = priceFormat.format(price);
			}
			if (priceString== null) {
				priceString = " ";
			}
			return priceString;
			
		}
		
		/**
		 * Bold leg number whose background is never filled, whatever border is applied.
		 */
		private class LegNumLabel extends LabelField {
			
			LegNumLabel() {
				super();
				setFontBold();
			}
			
			
			public void setLineBorder(boolean b) {
				super.setLineBorder(b);
				setOpaque(false); // no bg fill
			}
			
			public void setNoBorder(){
				super.setNoBorder();
				setOpaque(false); // no bg fill
			}
		}

		private class BuySellLabel extends LabelField {
			

			BuySellLabel() {}
			
			
			/**
			 * Upper-cases the side and pads it with spaces, then takes its colors from the trade
			 * button settings. A side with no trade button match gets the label color and no fill.
			 */
			public void setSide(String sideStr){
				String side = sideStr.toUpperCase();
				setText(" "+side+" ");
				OEColorDefaults.TRADE_BUTTON tradeEnum = getTradeButtonForColor(side); 
			
				if(tradeEnum != null) {				
					Color fg = LAFSettings.getOrderColors().getTradeButtonFgColor(tradeEnum);
					Color bg = LAFSettings.getOrderColors().getTradeButtonBgColor(tradeEnum);
					buySellField.setForeground(fg);
					buySellField.setBackground(bg); 
					buySellField.setOpaque(true);			
				} else {
					buySellField.setForeground(LAFSettings.getLabelFgColor());
					buySellField.setOpaque(false);							
				}
				
			
			}
			
			/**
			 * Keeps the opacity chosen by setSide, which LabelField.setNoBorder would otherwise
			 * clear.
			 */
			public void setNoBorder(){
				boolean opaque = super.isOpaque();
				super.setNoBorder();
				setOpaque(opaque); // retain
			}
		}
		
	}

	/**
	 * The background is the panel color blended toward white by luminosity band: below 64 with
	 * weights 0.9 and 0.1, above 200 with weights 0.7 and 0.3, and otherwise with weights 0.8 and
	 * 0.2.
	 */
	private static class LabelField extends NLabel
	{
		
		LabelField(String text)
		{
			this();
			setText(text);
		}

		LabelField()
		{			
			Color panelBg = LAFSettings.getPanelBgColor();
			Color fieldBg = panelBg;
			int lum = ImageUtil.getLuminosity(panelBg);
			if (lum < 64) {
				fieldBg = LAFTheme.blendColor(panelBg, Color.WHITE, 0.9, 0.1);
			} else if (lum > 200){
				fieldBg = LAFTheme.blendColor(panelBg, Color.WHITE, 0.7, 0.3);
			} else {
				fieldBg = LAFTheme.blendColor(panelBg, Color.WHITE, 0.8, 0.2);
			}
			
			setBackground(fieldBg);
			setOpaque(true);
		}

		@Override
		public void setText(String text)
		{
			// Null or empty text becomes a single space.
			if (text == null || text.length() == 0)
			{
				text = " ";
			}
			super.setText(text);
		}
				
		public void setLineBorder()
		{			
			setLineBorder(false);
		}
		
		/**
		 * True draws a full 1px box. False leaves out the left edge, so in a row the neighbour's
		 * right edge is the only divider.
		 */
		public void setLineBorder(boolean b) {			
			if (b) {				
				setLineBorder(1,1,1,1);
			} else {			
				setLineBorder(1,0,1,1);
			}
		}

		
		/**
		 * Makes the label opaque, draws a matte edge in the window border color and adds 1px
		 * vertical and 5px horizontal padding.
		 */
		public void setLineBorder(int T, int L, int B, int R)
		{
			setOpaque(true);
			setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(T, L, B, R, LAFSettings.getWindowBorderColor()),
					BorderFactory.createEmptyBorder(1, 5, 1, 5))); // to make legblocks distinct
		}
		
		public void setFieldBorder() {
			setOpaque(true);
			Color bg = LAFSettings.getPanelBgColor();
			Border normalBorder = BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, LAFSettings.getWindowBorderColor()),
					BorderFactory.createEmptyBorder(1, 5, 1, 5)); // to make legblocks distinct

			// workaround for jagged background edges under Nimbus
			if (LAFSettings.isNimbusLookAndFeel())
				setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(1, 2, 1, 2, bg), normalBorder));
			else
				setBorder(normalBorder);
		}
		
		/**
		 * Makes the label transparent with only 1px of padding above and below.
		 */
		public void setNoBorder()
		{
			setOpaque(false);
			setBorder(BorderFactory.createEmptyBorder(1, 0, 1, 0));
		}
	}


	/**
	 * Shows one row per leg with the target's id, side, price and leaves quantity, plus an error
	 * slot for a missing target or a leg larger than its target.
	 */
	private static class TargetSummaryPanel extends JPanel
	{
		TargetSummaryLabel targetLabel = new TargetSummaryLabel(TARGET_STR);
		TargetSummaryLabel targetIDLabel = new TargetSummaryLabel(TARGET_ID_STR);
		TargetSummaryLabel targetSideLabel = new TargetSummaryLabel(TARGET_SIDE_STR);
		TargetSummaryLabel targetPriceLabel = new TargetSummaryLabel(TARGET_PRICE_STR);
		TargetSummaryLabel targetLeavesLabel = new TargetSummaryLabel(TARGET_LEAVES_STR);
				
		TargetSummaryLabel targetIDField = new TargetSummaryLabel();
		TargetSummaryLabel targetSideField = new TargetSummaryLabel();
		TargetSummaryLabel targetPriceField = new TargetSummaryLabel();
		TargetSummaryLabel targetLeavesField = new TargetSummaryLabel();
		
		TargetSummaryLabel targetErrorField = new TargetSummaryLabel();

		TargetLegData legData;
		
		public TargetSummaryPanel()
		{
			setOpaque(false);
			targetLabel.setForeground(LAFSettings.getReadOnlyLabelColor());
			targetErrorField.setForeground(Color.MAGENTA);
			targetErrorField.setFontBold();

			CellConstraints cell = new CellConstraints();
			setLayout(new FormLayout("5px, default, 10px, default, 5px, default, 10px, default, " + "5px, default, 10px, default, " +
					"5px, default, 10px, default, " + "5px, default, 10px, default, " + "10px:grow", "0px, default"));
			add(targetLabel, cell.xy(2, 2));
			add(targetIDLabel, cell.xy(4, 2));
			add(targetIDField, cell.xy(6, 2));
			add(targetSideLabel, cell.xy(8, 2));
			add(targetSideField, cell.xy(10, 2));
			add(targetPriceLabel, cell.xy(12, 2));
			add(targetPriceField, cell.xy(14, 2));
			add(targetLeavesLabel, cell.xy(16, 2));
			add(targetLeavesField, cell.xy(18, 2));
			add(targetErrorField, cell.xy(20, 2));
		}
		
		public void setLegData(TargetLegData legData)
		{
			this.legData = legData;
		}
		
		/**
		 * A null target blanks every value and shows the no-target error. Otherwise the side is
		 * upper-cased, and the price is the display string of the OEFieldDouble found in the
		 * target's message, or "MKT" when that field is absent or zero. The leg size is then
		 * checked against the target.
		 */
		public void loadFrom(NTarget target)
		{
			String sideStr = null;
			String targetID = null;
			String leavesStr = null;
			String priceStr = null;
			String error = null;

			if (target != null)
			{
				String side = target.getSideString();
				if (side != null)
				{
					side = side.toUpperCase();
				}
				sideStr = side;
				targetID = target.getTargetIDStr();
				
				int leaves = target.getLeavesQuantity();
				leavesStr = Integer.toString(leaves);

				OEMessage oeMessage = target.getOEMessage();
				if (oeMessage != null)
				{
					OEFieldDouble priceF = (OEFieldDouble) oeMessage.findField(61);

					if (priceF != null && priceF.getDouble() != 0)
					{
						priceStr = priceF.getDisplayString();
					}
					else
					{
						priceStr = "MKT";
					}			
				}
				boolean isValid = validateTargetOrderSize(legData);
				if(!isValid)
					error = TARGET_SIZE_ERROR;
			} else {
				error = NO_TARGET_ERROR;
			}
			
			targetIDField.setText(targetID);
			targetSideField.setText(sideStr);
			targetPriceField.setText(priceStr);
			targetLeavesField.setText(leavesStr);
			targetErrorField.setText(error);	
			validate();
		}

		/**
		 * Invalidates on every text change, so the panel's validate in loadFrom lays out the new
		 * widths.
		 */
		private class TargetSummaryLabel extends NLabel
		{
			TargetSummaryLabel()
			{
			}

			TargetSummaryLabel(String text)
			{
				setText(text);
			}
			
			@Override
			public void setText(String text)
			{
				super.setText(text);
				invalidate();
			}
		}
		
	}
	
	/**
	 * A flat header cell in button colors. The border is one of two fixed greys chosen by the
	 * foreground luminosity, and only the first header gets a left edge.
	 */
	private static class HeaderField extends LAFTexturePanel
	{
		JLabel label = new JLabel();

		public HeaderField(String header)
		{
			this(header,false);
		}
		public HeaderField(String header,boolean isFirstLeftHeader)
		{
			super();

			super.setTextureStyle("theme.panel.texture.None");
			super.setGradientStyle("theme.panel.gradient.None");

			Color bg = LAFSettings.getButtonBgColor();
			Color fg = LAFSettings.getButtonFgColor();

			super.setBackground(bg);
			label.setText(header);
			label.setForeground(fg);
			
			label.setBorder(BorderFactory.createEmptyBorder(2,5,2,5));
			
			label.setHorizontalAlignment(NLabel.CENTER);
			label.setVerticalAlignment(NLabel.CENTER);
			
		    int lum = ImageUtil.getLuminosity(fg);
		    
		    Color borderColor = null;
		    if(lum < 128) 
		    	borderColor = new Color(96,96,96);
		    else
		    	borderColor = new Color(80,80,80);
		    
		    if(isFirstLeftHeader)
		    	setBorder(BorderFactory.createMatteBorder(1,1,1,1,borderColor));
		    else
		    	setBorder(BorderFactory.createMatteBorder(1,0,1,1,borderColor));
			
			setLayout(new BorderLayout());

			add(label);
		}
		public String getText()
		{
			return label.getText();
		}

		/**
		 * Only ColorUIResource values are accepted, so look-and-feel updates go through while
		 * plain colors set later are ignored. The constructor's color is set through super, which
		 * skips this filter.
		 */
		@Override
		public void setForeground(Color fg)
		{
			if (fg instanceof ColorUIResource) super.setForeground(fg);
		}

		@Override
		public void setBackground(Color bg)
		{
			if (bg instanceof ColorUIResource) super.setBackground(bg);
		}

		@Override
		public void setFont(Font font)
		{
			// label is null if setFont is called while the superclass constructor runs, before the
			// field initializers.
			if (label != null)
			{
				label.setFont(font);
				label.invalidate();
			}
			super.setFont(font);
		}

		@Override
		public Dimension getPreferredSize()
		{
		    return super.getPreferredSize();
		}

		/**
		 * Never shrinks below the preferred size, so the header text is not cut off.
		 */
		@Override
		public Dimension getMinimumSize()
		{
			return getPreferredSize();
		}

	}
	
	
	/**
	 * Ticket model limited to option strategy destinations.
	 */
	private static class TargetOptionTicketModel extends TicketModel
	{
		public TargetOptionTicketModel(OptionStrategyView ticketView)
		{
			super(ticketView);
		}

		@Override
		public void dispose()
		{
			super.dispose();
		}

		
		/**
		 * Fills the destinations from the chain's exchanges and then selects the default
		 * destination and exchange destination.
		 */
		public void setOptionChain(OptionChain optionChain)
		{
			updateDestinations(optionChain);
			
			getDestComboBox().setSelectedItem(getDefaultDest());
			getExDestComboBox().setSelectedItem(getDefaultExDest());
		}

		/**
		 * Combines the strategy destinations with the custom ones, sorts them, and puts NONE first
		 * and selected. A RuntimeException while loading is only debug-logged.
		 */
		@Override
		protected void updateDests(Enumeration<OEField> dests, DestinationComboBox destinationCombo, OrderEntryDefaults defaults)
		{
			// only option specific dests allowed
			destinationCombo.removeAllItems();
			Vector<Object> list = new Vector<Object>();
			list.addAll(OptionStrategyUtils.getOptionStrategyDestinations());
			list = CustomDestinationUtils.addCustomDests(list, defaults, 2);
			Collections.sort(list, new OEFieldComparator());
			
			// Inserted after sorting, so NONE always stays at index 0.
			list.add(0, OrderEntryStrings.NONE_STRING);
			
			try {
				for( Object field : list )
				{
					destModel.addElement(field);
				}
				
				getDestComboBox().setDestinationColorList(list); // required since ComboBox for OptionStrategy is custom
				getDestComboBox().setModel(destModel);
				getDestComboBox().getModel().setSelectedItem(OrderEntryStrings.NONE_STRING);
			} catch(RuntimeException e) {
				log.debug("Unable to load destinations, probably due to no OE login");
			}
		}

		/**
		 * When the user picked only some conflict nodes, their exchanges are used; otherwise all
		 * of the chain's option exchanges are used. A null chain leaves the combo empty, and here
		 * NONE comes first with the list in its original order.
		 */
		private void updateDestinations(OptionChain optionChain)
		{
			DestinationComboBox cboDest = getDestComboBox();
			cboDest.removeAllItems();

			if (optionChain != null)
			{
				cboDest.addItem(OrderEntryStrings.NONE_STRING);

				ExchangeCode[] symbolExchangeCodes = null;
				if (optionChain.getUserSelectedConflictData() != null)
				{
					if (optionChain.getUserSelectedConflictData().isAllSelected())
					{
						symbolExchangeCodes = optionChain.getOptionsExchanges().toArray(new ExchangeCode[optionChain.getOptionsExchanges().size()]);
					}
					else
					{
						List<OptionConflictNode> nodes = optionChain.getUserSelectedConflictData().getNodes();
						int sz = nodes.size();
						symbolExchangeCodes = new ExchangeCode[sz];
						int i =0;
						for(OptionConflictNode node: nodes){
							symbolExchangeCodes[i] = ExchangeUtil.getExchangeCode(node.getExchange());
							i++;
						}
					}
				}
				else
				{
					symbolExchangeCodes = optionChain.getOptionsExchanges().toArray(new ExchangeCode[optionChain.getOptionsExchanges().size()]);
				}

				Vector<Object> list = new Vector<Object>();

				// added custom exchange dest
				list.addAll(OptionStrategyUtils.getOptionStrategyDestinations(symbolExchangeCodes));
				CustomDestinationUtils.addCustomDests(list, OESettingsData.getDefaults(), 2);
				for( Object dest : list )
				{
					cboDest.addItem(dest);
				}
				
				cboDest.setDestinationColorList(list); // to ensure spreads/option colored content displays correctly
			}
		}

		
	}

	@Override
	public int getMode()
	{
		return mode;
	}

	@Override
	public OptionStrategyModel getOptionStrategyModel()
	{
		return strategyModel;
	}

	/**
	 * Quantity editor with a minimum of 1 and a step from the leg, or 1 when the leg gives none.
	 */
	private static class QuantitySpinner extends SizeIncrementEditor
	{
		public QuantitySpinner(int columns){
			super(columns);
			setMinimum(1.0);
		}

		public void initLegDefaults(TargetLegData legData){
			int increment = 0; 			
			if (legData != null && legData.getLeg() != null) {				
				increment = legData.getLeg().getQuantitySpinnerIncrement(legData.getSymbolData());			 
			}
			if (increment < 1)
				increment = 1;
			
			setIncrement(increment);
		}
		
		/**
		 * Converts the value to a Long first. A null or an unconvertible value is ignored, and an
		 * IllegalArgumentException from the editor is printed, not thrown.
		 */
		@Override
		public void setValue(Object value){
			if (value == null)
				return;
			Long longValue = TargetOptionStrategyTicket.toLongValue(value);
			if (longValue != null) {
				try {
					super.setValue(longValue);
				} catch(IllegalArgumentException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Ratio editor with the same rules as QuantitySpinner but a step taken from the leg's ratio
	 * increment.
	 */
	private static class RatioSpinner extends SizeIncrementEditor
	{		
		public RatioSpinner(int columns){
			super(columns);
			setMinimum(1.0);
		}

		public void initLegDefaults(TargetLegData legData){
			int increment = 0; 			
			if (legData != null && legData.getLeg() != null) {				
				increment = legData.getLeg().getRatioSpinnerIncrement(legData.getSymbolData());			
			}
			if (increment < 1)
				increment = 1;

			setIncrement(increment);
		}

		@Override
		public void setValue(Object value){
			if (value == null)
				return;
			Long longValue = TargetOptionStrategyTicket.toLongValue(value);
			if (longValue != null) {
				try {
					super.setValue(longValue);
				} catch(IllegalArgumentException e) {
					e.printStackTrace();
				}
			}
		}
  
	}
		
	private static Icon initStyleImageIcon()
	{
		return ImageUtil.loadImageIcon("/com/rentazo/fa/resources/images/SVG/grefresh.svg", 16);
	}

	/**
	 * Uses the sell button background. When both the sell foreground and the label foreground are
	 * dark, luminosity below 60, it is blended with weights 0.75 and 0.25 toward the label color.
	 */
	private static Color getDebitColor()
	{
		Color sellColor = LAFSettings.getOrderColors().getTradeButtonBgColor(OEColorDefaults.TRADE_BUTTON.SELL);
		Color sellFg = LAFSettings.getOrderColors().getTradeButtonFgColor(OEColorDefaults.TRADE_BUTTON.SELL);
		Color labelFg = LAFSettings.getLabelFgColor();
		int lumSellFg = ImageUtil.getLuminosity(sellFg);
		int lumLabelFg = ImageUtil.getLuminosity(labelFg);
		if (lumSellFg < 60 && lumLabelFg < 60)
		{
			
			sellColor = LAFTheme.blendColor(sellColor, labelFg, 0.75, 0.25);
		}
		return sellColor;
	}
	
	/**
	 * Same rule as getDebitColor, but based on the buy button colors.
	 */
	private static Color getCreditColor()
	{
		Color buyColor = LAFSettings.getOrderColors().getTradeButtonBgColor(OEColorDefaults.TRADE_BUTTON.BUY);
		Color buyFg = LAFSettings.getOrderColors().getTradeButtonFgColor(OEColorDefaults.TRADE_BUTTON.BUY);
		Color labelFg = LAFSettings.getLabelFgColor();
		int lumBuyFg = ImageUtil.getLuminosity(buyFg);
		int lumLabelFg = ImageUtil.getLuminosity(labelFg);
		if (lumBuyFg < 60 && lumLabelFg < 60)
		{
			buyColor = LAFTheme.blendColor(buyColor, labelFg, 0.75, 0.25);
		}
		return buyColor;
	}
	
	
	/**
	 * Maps the parsed trade type value to a button color: 3 and 6 both give SELLSHORT, and any
	 * value not listed, or a side that does not parse, gives null.
	 */
	private static OEColorDefaults.TRADE_BUTTON getTradeButtonForColor(String sideStr) {
		OEColorDefaults.TRADE_BUTTON tradeEnum = null;
		
		TradeType tt = TradeType.fromString(sideStr);
		if(tt != null) {
			int side = tt.getValue();
			switch(side) {
			case 1: tradeEnum = OEColorDefaults.TRADE_BUTTON.BUY; break;
			case 2: tradeEnum = OEColorDefaults.TRADE_BUTTON.SELL; break;
			case 3: tradeEnum = OEColorDefaults.TRADE_BUTTON.SELLSHORT; break;
			case 6: tradeEnum = OEColorDefaults.TRADE_BUTTON.SELLSHORT; break;
			case 99: tradeEnum = OEColorDefaults.TRADE_BUTTON.BUYCOVER; break;
			}
		}
		return tradeEnum;
	}
	
	
	/**
	 * A Long is returned as is, and another Number is truncated, so 2.9 gives 2. Any other value
	 * is trimmed and parsed as a long; if that fails, the default-locale NumberFormat is tried, so
	 * "1,000" gives 1000 in a US locale. A blank or unparseable value gives null.
	 */
	private static Long toLongValue(Object value) {
		Long number = null;
		if (value != null) {
			long i = 0;
			if (value instanceof Long) {
				number = (Long)value;
			} else if (value instanceof Number) {
				i = ((Number)value).longValue();
				number = i;
			} else {
				String str = value.toString();
				if (str != null) {
					str = str.trim();
				}
				if (str != null && str.length() > 0) {									
					try {
						i = Long.parseLong(str);
						number = i;
					} catch (Exception ex) {
						try {
							i = NumberFormat.getInstance().parse(str).longValue();
							number = i;
						} catch (Exception ex2) {
							ex.printStackTrace();
						}
					}
				}								
			}
		}
		return number;
	}
	
	
	
	
		
		/**
		 * Reports whether the master user has the feature with this id enabled.
		 */
		public static boolean isTargetSpreadTradingSupported() {
			return UserData.getMasterUser().isFeatureEnabled(123);
		}

		// maps a target subscription to ticket legFields
		// maintains instance per target ticket
		private static class TargetQueryManager implements RefreshCompleteListener, TargetPluginServiceImpl.TargetListListener
		{
			TargetPluginService targetService = null;
			long targetListSubscriptionKey = 0;
			/**
			 * Maps each target id to the row it updates. The map is rebuilt on every subscribe,
			 * and a later leg with the same target id replaces the earlier one.
			 */
			HashMap<Long, LegFields> targetLegMap = new HashMap<Long, LegFields>(); 

			AtomicBoolean disposed = new AtomicBoolean(false);

			public TargetQueryManager()
			{
				targetService = new TargetPluginServiceImpl(true);
				targetService.addTargetListListener(this);
			}
			/**
			 * Drops any previous subscription, then collects the symbol data of every leg that has
			 * both symbol data and a target, maps those target ids and takes the first non-null
			 * account name. It subscribes under a new key with this manager as the callback.
			 */
			public void subscribe(List<LegFields> legList)
			{
				unsubscribe();
				
				List<SymbolData> sdList = new ArrayList<SymbolData>();
				String accountName = null;
				for (LegFields legFields : legList)
				{
					// target itself requires valid symbol data pointer
					TargetLegData legData = legFields.getLegData();
					NTarget target = legData.getTarget();
					SymbolData sd = legData.getSymbolData(); 
					if (sd != null && target != null)
					{
						sdList.add(sd);
						
						Long targetId = target.getTargetID();
						targetLegMap.put(targetId, legFields);
						if (accountName == null) {
							accountName = target.getAccountName();	 // can be null
						}
					}
				}
				targetListSubscriptionKey = targetService.getTargetListSubscriptionKey();
				targetService.subscribeTargetList(targetListSubscriptionKey, sdList, accountName, this);
			}
			private void unsubscribe()
			{
				long lastSubscriptionKey = targetListSubscriptionKey;
				// The key is cleared before the service call, so a failing unsubscribe never
				// leaves the old key in place.
				targetListSubscriptionKey = 0;// subscriptionKey is 0 when unsubscribed
				if (targetService != null && lastSubscriptionKey != 0)
				{
					StringOut.println("TargetOptionStrategyModel unsubscribing query for key: " + lastSubscriptionKey);
					targetService.unsubscribeTargetList(lastSubscriptionKey);
				}
				if (targetLegMap != null)	targetLegMap.clear();
			}

			/**
			 * Runs once. After it, the add, remove and update callbacks are ignored through the
			 * disposed checks.
			 */
			public void dispose()
			{
				if (disposed.compareAndSet(false, true))
				{
					
					unsubscribe(); // unsubscribe query
					
					if (targetService != null)
					{
						targetService.removeTargetListListener(this);
						targetService.dispose();
						targetService = null;
					}
				}
			}

			private LegFields getTargetLegData(NTarget target)
			{
				if (!disposed.get())
				{
					Long targetID = target.getTargetID();
					return targetLegMap.get(targetID);		
				}
				return null;
			}

			/**
			 * Gives the incoming target its leg's symbol data, stores the target on the leg and
			 * refreshes that leg's summary and the send state.
			 */
			public void addTarget(NTarget target)
			{
				if (!disposed.get()) {
					LegFields legFields = getTargetLegData(target);
					if (legFields != null)
					{
						TargetLegData leg = legFields.getLegData(); //  associated targetleg 
						target.setSymbolData(leg.getSymbolData());
						leg.setTarget(target);
						fireTargetChanged(legFields);
					} 
				}
			}
			/**
			 * Clearing the leg's target makes its summary show the no-target error.
			 */
			public void removeTarget(NTarget target)
			{
				if (!disposed.get()) {
					LegFields legFields = getTargetLegData(target);
					if (legFields != null)
					{
						TargetLegData leg = legFields.getLegData();
						leg.setTarget(null);
						fireTargetChanged(legFields);
					} 
				}
			}

			/**
			 * The row is found by the new target's id, and the leg is refreshed the same way as in
			 * addTarget.
			 */
			public void updateTarget(NTarget oldTarget, NTarget target)
			{
				if (!disposed.get()) {
					LegFields legFields = getTargetLegData(target);
					if (legFields != null)
					{
						TargetLegData leg = legFields.getLegData(); //  associated targetleg 
						target.setSymbolData(leg.getSymbolData());
						leg.setTarget(target);
						fireTargetChanged(legFields);
						
					} 
				}
			}
			public void refreshComplete(int statusCode)
			{
			}
			
			private void fireTargetChanged(LegFields legFields) {
				legFields.updateTargetSummary();
			}
		}

		
		
	
		/**
		 * Stores the result on the leg data as well as returning it. A leg with no target counts
		 * as valid.
		 */
		private static boolean validateTargetOrderSize(TargetLegData legData) {
			boolean valid = true;
			try {
				OptionStrategyLeg leg = legData.getLeg();				
				int size = leg.getSize();
				NTarget target = legData.getTarget();
				if (target != null) {
					TargetOrderSizeValidator validator = new TargetOrderSizeValidator(target.getOEMessage(), size, leg);
					if (! validator.isValid()) {
						valid = false;
					}
				}
			} catch (Exception ex) {
				// validation failures are treated as valid
			}
			legData.setTargetSizeValid(valid);
			return valid;
		}	
		
		/**
		 * Builds on BaseSharesValidator's share counts; its constructor may throw
		 * ExposedQuantityUnavailableException, which validateTargetOrderSize catches.
		 */
		private static class TargetOrderSizeValidator extends BaseSharesValidator {
			private OptionStrategyLeg leg = null;
			public TargetOrderSizeValidator(OEMessage target, long size, OptionStrategyLeg leg) throws ExposedQuantityUnavailableException {
				super(target, size);
				this.leg = leg;
			}
			public boolean isValid() {
				// proposed shares should be <= shares; otherwise overfill 
				long orderSize = this.shares; // proposed shares 
				// The allowed size is (overfill minus targetShares) plus targetLeaves. With
				// targetShares 500, overfill 500 and leaves 300, up to 300 is allowed, so a leg of
				// 400 is invalid.
				long sizeOverOriginalQuantity = overfill - targetShares;
				long amountAbleToFill = sizeOverOriginalQuantity + targetLeaves;  
				boolean valid = (orderSize <= amountAbleToFill); 
				if (!valid) {
					StringOut.println("Leg quantity "+orderSize+" exceeds target size "+amountAbleToFill +" (overfills + target leaves) for: \n"+leg.toString());
				}
				leg = null;
				return valid;
			}
		}

		   /**
		    * A custom destination uses its parent destination and the custom strategy name;
		    * otherwise the selected destination is used when it is an OEFieldDestination. The algo
		    * panel is shown only when a strategy view exists and, for a custom destination, its
		    * parameters are viewable. The frame height is then adjusted.
		    */
		   public void updateBrokerStrategySettingsPanel()
		    {
		        
			    OEFieldDestination destination = null;
			    String strategyName = ticketModel.getExDestComboBox().getSelectedStrategyName();
			    if(isCustomDest)
			    {
			        destination = getCustomDestParent();
			        strategyName = customDestStrategy;
			    }
                else
                {
                    Object selectedItem = ticketModel.getSelectedDestination();
                    if(selectedItem instanceof OEFieldDestination)
                    {
                        destination = (OEFieldDestination) selectedItem;
                    }
                }
			    updateAlgoStrategyFieldsView(getUnderlierSymbolData(), destination ,strategyName ,mode == EDIT, null);
                if(algoStrategyParametersPanel != null)
                {
                    boolean show = true;
                    if(currentAlgoStrategyView == null)
                    {
                        show = false;
                    }
                    if(isCustomDest && !isViewableParams)
                    {
                        show = false;
                    }
                    if(show)
                    {
                        algoStrategyParametersPanel.updateAlgoStrategyView(currentAlgoStrategyView);
						algoStrategyParametersPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));
                    }
                    else
                    {
                        algoStrategyParametersPanel.updateAlgoStrategyView(null); 
						algoStrategyParametersPanel.setBorder(BorderFactory.createEmptyBorder()); 
                    }
                }
                packVertically(true);
		    }
		    
            /**
             * Keeps the frame width and sets the height to the ScaleUtil-derived 440 plus the algo
             * panel height when that panel is expanded, plus 41 more when not expanding. For
             * example, with a derived 440 and an expanded panel of 120, expanding gives 560 and
             * not expanding gives 601.
             */
            @Override
            public void packVertically(boolean isExpanding) {		

			revalidate();
					
            Dimension preferredDim = parentFrame.getPreferredSize(); 
            int standardHeight =  ScaleUtil.deriveSize(440); 
            preferredDim.height = standardHeight;
            
            Dimension currentDim = parentFrame.getSize();
            if( currentDim == null) {
                currentDim = preferredDim;
            }
            
            int algoHeight = 0;
            if(algoStrategyParametersPanel.isExpandedMode())
            algoHeight = (int) algoStrategyParametersPanel.getPreferredSize().getHeight();

			if(!isExpanding)
				algoHeight = algoHeight + 41;
            
            if( algoHeight < 0 ) {
                algoHeight = 0;
            }
            
            parentFrame.setSize(currentDim.width,preferredDim.height + algoHeight);
        }
            
        /**
         * An empty value reads the saved preference. The reference id is shown in exactly one
         * place, on the legs or in the toolbar.
         */
        public void setShowRefId(Optional<Boolean> showRefID) {
			showRefIdOnLegs = showRefID.isPresent()?showRefID.get():getShowRefIdOnLegs(true);
			 
			ticketModel.getToolBar().setVisibleRefID(!showRefIdOnLegs);
			
			legsPanel.setShowRefIdFields(showRefIdOnLegs); 
        }
        
    	/**
    	 * A new ticket refreshes the broker list on each call. It selects the legs' common broker
    	 * only when asked and when the destination neither has nor requires a default broker. It
    	 * is called with true once the strategy is ready, and with false on account or destination
    	 * changes, which only refreshes the list.
    	 */
    	public void setClearingBroker(boolean useCommonClrBkr) 
        {
			if(mode == EDIT) {
			        // should be disabled anyway
				ticketModel.getToolBar().getClearingBrokersPanel().getClearingBrokerComboBox().setEnabled(false);
				return;
			}
    	    
        	String commonClrBkr   = getCommonClearingBroker();
            Object dest = ticketModel.getSelectedDestination();
            boolean hasDefault    = false;
            boolean defaultRequired = false;
			ticketModel.getToolBar().updateClearingBrokers();
            //recognize if destination has or requires a default clearing broker
            if (dest != null && dest instanceof OEFieldDestination)

            {
            	String destString = ((OEFieldDestination)dest).getDestination();
        		hasDefault        = ClearingBrokerPanel.hasDefaultClearingBroker(destString); 
        		defaultRequired   = ClearingBrokerPanel.defaultBrokerRequiredByDestination(destString);
            }
            if(useCommonClrBkr && !commonClrBkr.isEmpty() && !hasDefault && !defaultRequired)
            	ticketModel.getToolBar().setSelectedClearingBroker(commonClrBkr);            				
        }
        
        
        
}
