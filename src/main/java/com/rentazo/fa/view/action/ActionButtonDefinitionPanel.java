package com.rentazo.fa.view.action;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.allocationBunching.AllocationBunchingAction;
import com.rentazo.allocationBunching.MultiAllocationAction;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.attribute.IntegerAttribute;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.account.filter.AccountAction;
import com.rentazo.fa.data.oe.securitiesAndExchanges.SecuritiesAndExchanges;
import com.rentazo.fa.data.oe.securitiesAndExchanges.SecurityAndExchange;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.data.plugin.NeoPluginDescription;
import com.rentazo.fa.data.plugin.NeoPluginNamedList;
import com.rentazo.fa.data.plugin.NeoPluginNamedListCollection;
import com.rentazo.fa.data.plugin.PluginAttributes;
import com.rentazo.fa.data.plugin.action.MultiAction;
import com.rentazo.fa.data.plugin.action.NeoAction;
import com.rentazo.fa.data.plugin.action.NeoActionSupport;
import com.rentazo.fa.data.plugin.action.OrderAction;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.lang.DefaultActionsLangBundle;
import com.rentazo.fa.view.FontList;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.action.defaultactions.PriceEnabled;
import com.rentazo.fa.view.action.defaultactions.RouteEnabled;
import com.rentazo.fa.view.action.defaultactions.SizeEnabled;
import com.rentazo.fa.view.common.ui.NColorChooserButton;
import com.rentazo.fa.view.common.ui.NColoredToggleButton;
import com.rentazo.fa.view.common.ui.NTextField;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.laf.LookAndFeelUtil;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.fa.view.plugin.PluginListPanelRedux;
import com.rentazo.fa.view.plugin.PluginListPanelStrings;
import com.rentazo.fa.view.tm.container.AbstractTMPanel;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.OEUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.miginfocom.swing.MigLayout;

/**
 * Listens for keys on the name field and on every toggle row, and for actions from the check
 * boxes, radio buttons and list-edit buttons. Buttons whose action command is not set explicitly
 * report their label text, which is why actionPerformed compares commands against the localized
 * label constants.
 */
public class ActionButtonDefinitionPanel extends JPanel implements KeyListener, ActionListener
{

	private static final long		serialVersionUID	= 3305992893431904688L;
	/**
	 * Every label constant below is read from this bundle during class initialization, so a key
	 * missing from the bundle makes ResourceBundle.getString throw and the class fail to
	 * initialize.
	 */
	protected static ResourceBundle	theStringBundle		= ResourceBundle.getBundle(DefaultActionsLangBundle.class.getName());
	protected static ResourceHandler mainStringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle",
																						  IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
	protected static ResourceHandler	imageBundle		= ResourceManager.getResourceHandler("com.rentazo.fa.resources.ImageBundle",
																						   IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

	private static final Icon		RED_X_ICON			= ViewDefaults.getRedX();
	protected static final Icon		UP_ARROW_ICON		= ViewDefaults.getMoveAllUpImageIcon();
	protected static final Icon		DOWN_ARROW_ICON		= ViewDefaults.getMoveALLDownImageIcon();
	
	/**
	 * The arrow buttons show icons only, so they get these explicit commands for actionPerformed
	 * to match instead of label text.
	 */
	private static final String 	UP_COMMAND					= "MoveUp";
	private static final String 	DOWN_COMMAND				= "MoveDown";

	private static final String		NAME_LABEL					= theStringBundle.getString("ALDP_NameLabel");
	private static final String		ACTION_LABEL				= theStringBundle.getString("ALDP_ActionLabel");
	private static final String		LIST_LABEL					= theStringBundle.getString("ALDP_ListLabel");
	private static final String		FOREGROUND_COLOR_LABEL		= theStringBundle.getString("ALDP_ForegroundColor");
	private static final String		BACKGROUND_COLOR_LABEL		= theStringBundle.getString("ALDP_BackgroundColor");
	private static final String		MAIN_PANEL_TITLE			= theStringBundle.getString("ALDP_MainPanelTitle");
	private static final String		ENABLE_SIZE_LABEL			= theStringBundle.getString("ALDP_EnableSizeLabel");
	private static final String		ENABLE_SIZE_ACTION_LABEL  	= theStringBundle.getString("ALDP_EnableSizeActionLabel");
	private static final String		ENABLE_SIZE_ORIGINAL_PCT_LABEL	= theStringBundle.getString("ALDP_EnableSizeOriginalPctLabel");
	private static final String		ENABLE_SIZE_TRUE_UP_PCT_LABEL	= theStringBundle.getString("ALDP_EnableSizeTrueUpPctLabel");
	private static final String		ENABLE_SIZE_LEAVES_PCT_LABEL    = theStringBundle.getString("ALDP_EnableSizeLeavesPctLabel");
	private static final String		ENABLE_PRICE_LABEL			= theStringBundle.getString("ALDP_EnablePriceLabel");
	private static final String		ENABLE_PRICE_STATIC_LABEL	= theStringBundle.getString("ALDP_EnablePriceStaticLabel");
	private static final String		ENABLE_PRICE_TARGET_LABEL	= theStringBundle.getString("ALDP_EnablePriceTargetLabel");
	private static final String		ENABLE_PRICE_DYNAMIC_LABEL	= theStringBundle.getString("ALDP_EnablePriceDynamicLabel");
	private static final String		ENABLE_ROUTE_LABEL			= theStringBundle.getString("ALDP_EnableRouteLabel");
	private static final String		ENABLE_ROUTE_ALL_LABEL		= theStringBundle.getString("ALDP_EnableRouteAllLabel");
	private static final String		ENABLE_ROUTE_DEST_LABEL		= theStringBundle.getString("ALDP_EnableRouteDestLabel");
	private static final String		PRE_LOAD_LABEL				= theStringBundle.getString("ALDP_PreLoadLabel");
	private static final String		DISABLE_LEVELING_LABEL		= theStringBundle.getString("ALDP_DisableLevelingLabel");
	private static final String		BUY_LABEL					= theStringBundle.getString("ALDP_BuyLabel");
	private static final String		SELL_LABEL					= theStringBundle.getString("ALDP_SellLabel");
	private static final String		SELECT_ALL_LABEL			= theStringBundle.getString("ALDP_SelectAllLabel");
	/**
	 * Prefixes that turn a security/exchange key into the trade-manager row keys, so key 'otc'
	 * yields 'buyotc' and 'sellotc'; setSelectedOrderAction and the buy/sell rule check test these
	 * prefixes with startsWith.
	 */
	private static final String  		BUY_ID_LABEL		      = "buy";
    private static final String  		SELL_ID_LABEL		      = "sell";
    
	/**
	 * Text shown in a row's description label when no action is assigned to it;
	 * clearAllActionNames writes it into every row before the assigned names are painted back.
	 */
	protected static final String	NONE						= theStringBundle.getString("ALDP_None");
	private static final String		EMPTY_STR					= "";

	private static final String		EDIT_BUTTON_LIST_LABEL		= theStringBundle.getString("ALDP_EditButtonList");
	private static final String		HIDE_BUTTON_LIST_LABEL		= theStringBundle.getString("ALDP_HideButtonList");
	private static final String		ADD_LIST_BUTTON_LABEL		= theStringBundle.getString("ALDP_ListAddButton");
	private static final String		COPY_LIST_BUTTON_LABEL		= theStringBundle.getString("ALDP_ListCopyButton");
	private static final String		RENAME_LIST_BUTTON_LABEL	= theStringBundle.getString("ALDP_ListRenameButton");
	private static final String		DELETE_LIST_BUTTON_LABEL	= theStringBundle.getString("ALDP_ListDeleteButton");
	private static final String		SPACER_LIST_BUTTON_LABEL	= theStringBundle.getString("ALDP_ListSpacerButton");

	/**
	 * Display name given to every spacer entry in the button list.
	 */
	private static final String		SPACER_NAME					= theStringBundle.getString("ALDP_ListSpacerName");

	private static final String		NEW_BUTTON_PROMPT_STRING	= theStringBundle.getString("ALDP_ListAddPromptTitle");
	private static final String		RENAME_BUTTON_PROMPT_STRING	= theStringBundle.getString("ALDP_ListRenamePromptTitle");
	private static final String 	COPY_BUTTON_SUFFIX_STRING	= theStringBundle.getString("ALDP_ListCopySuffixLabel");

	private static final String		DELETE_BUTTON_ERROR_STRING	= theStringBundle.getString("ALDP_ListDeleteErrorTitle");
	private static final String		DELETE_BUTTON_ERROR_PROMPT_STRING	= theStringBundle.getString("ALDP_ListDeleteErrorPrompt");
	private static final String		OPEN_ABOVE_STRING			= theStringBundle.getString("ALDP_ListOpenAboveLabel");
	private static final String 	ALL_LOCKS_FIELDS_MSG	    = theStringBundle.getString("ALDP_AllLocksFields");
	private static final String		WARNING_TITLE				= theStringBundle.getString("ALDP_WarningTitle");
    private static final String		PERCENT_FIELD_MSG			= theStringBundle.getString("ALDP_PercentFieldMsg");
    
    protected static final String	ACTION_VARIETY				= theStringBundle.getString("ALP_Action_Variety");
	protected static final String	ACTION_NOT_FOUND_ERROR		= theStringBundle.getString("ABLP_ActionNotFoundError");
	protected static final String	NAME_CONFLICT_PROMPT		= mainStringBundle.getString("ARD_NameConflictPrompt");

	/**
	 * Key order is the positional contract for action arrays. Outside trade-manager mode entry i
	 * belongs to key i; inside it, buy sits at 2*i and sell at 2*i+1. This holds both when loading
	 * IDs and in getSelectedOrderActions.
	 */
	protected String[]				securitiesAndExchangesKeys	= SecuritiesAndExchanges.getSecuritiesAndExchangesKeys("securitiesAndExchanges");
	/**
	 * Read once per panel; an account's index in this list times buttonHeight is the scroll offset
	 * that brings its row into view.
	 */
	protected List<OEMessageAccount>				tradingAccounts				= OEServerConnection.getAccountCollection().getAccountListMinusReadOnly();

	/**
	 * Names handed to the plugin list panel through pluginListPanelStrings, together with the
	 * conflict and not-found texts.
	 */
	protected static final String[]	ILLEGAL_NAMES				= new String[] {
															mainStringBundle.getString("Component_OrderEntry"),
															mainStringBundle.getString("Component_Quote"),
															mainStringBundle.getString("Component_Other"),
															mainStringBundle.getString("Component_AccountAction"),
															mainStringBundle.getString("Component_Slicing"),
															mainStringBundle.getString("PluginVariety_AccountQuery"),
															mainStringBundle.getString("PluginVariety_OrderBroker"),
															mainStringBundle.getString("PluginVariety_OrderSingle"),
															mainStringBundle.getString("PluginVariety_OrderMulti"),
															mainStringBundle.getString("PluginVariety_QuoteFilter"),
															mainStringBundle.getString("Component_OrderChangeAction"),
															theStringBundle.getString("ALDP_None"), };

	protected static final PluginListPanelStrings 
									pluginListPanelStrings	= new PluginListPanelStrings
																		(
																		ACTION_VARIETY,
																		ACTION_NOT_FOUND_ERROR,
																		NAME_CONFLICT_PROMPT,
																		ILLEGAL_NAMES
																		);
    
	protected static final int		GAP_SIZE					= 4;
	protected static final int		DIVIDER_SIZE				= 8;
	
	/**
	 * Set only by createAccountToggleButtons; initAllocationActions and scrollToButton scroll it,
	 * so both depend on the allocation layout having been built.
	 */
	protected JScrollPane			buttonScroller;
	/**
	 * Starts at 20 and is replaced by the preferred height of the first row panel once rows exist.
	 * It sizes the visible area to at most four rows and sets both the scroll unit and each row's
	 * scroll offset.
	 */
	protected int					buttonHeight				= 20;
    /**
     * Type-ahead buffer for jumping to an account row. scrollToButton sets typing, extends the
     * buffer and clicks the matching row; OrderToggleButtonAction keeps the buffer only for that
     * typed click and then resets typing, so any mouse click starts a new search.
     */
    protected StringBuilder    accountStringBuilder       = new StringBuilder();
    protected boolean            typing                     = false;
    protected PluginListPanelRedux actionListPanel;
	protected NTextField		nameTF;
	protected JCheckBox			enableSizeCB;
	private JRadioButton		enableSizeActionRB;
	private JRadioButton		enableSizeOriginalPctRB;
	private JRadioButton		enableSizeTrueUpPctRB;
	private JRadioButton		enableSizeLeavesPctRB;
	private JTextField			enableSizeOriginalPctTF;
	private JTextField			enableSizeTrueUpPctTF;
	private JTextField			enableSizeLeavesPctTF;
	private ButtonGroup			priceButtonGroup;
	private ButtonGroup			sizeButtonGroup;
	private ButtonGroup			routeButtonGroup;
	private JCheckBox			enablePriceCB;
	private JRadioButton		enableStaticPriceRB;
	private JRadioButton		enableTargetPriceRB;
	private JRadioButton		enableDynamicPriceRB;
	private JCheckBox			enableRouteCB;
	private JRadioButton		routeAllRB;
	private JRadioButton		routeDestRB;
	private JCheckBox			preLoadCB;
	private JCheckBox			disableLevelingCheckBox;
	/**
	 * The user's own leveling choice, kept so adjustActionSelected can restore it after the check
	 * box was forced on and disabled for an action that failed validateLeveling.
	 */
	private boolean				disableLevelingSelection;
	private JTextField			actionNameText;
	private JButton				adjustButton;
	private Color				currentForeground;
	private Color				currentBackground;
	private NColorChooserButton	foregroundButton;
	private NColorChooserButton	backgroundButton;
	/**
	 * Last action name copied into the name field; while the field still equals it, a newly chosen
	 * action may replace the name.
	 */
	private String				previousActionName		= null;
	/**
	 * Action classes this definition accepts; addComponents picks the layout from them and most
	 * getters branch on them.
	 */
	private Collection<Class<?>>		actionTypesAccepted;
	private NeoActionSupport		actionTypeSupport;
	private boolean				onlyAccountAction		= false;
	private Container			parent;

	/**
	 * Width added to the dialog when the list editor is shown and removed when it is hidden; also
	 * the width of the placeholder above that editor.
	 */
	private static final int SHOW_LIST_EXTRA_WIDTH	= 200;
	private JButton showHideButton 	= new JButton(EDIT_BUTTON_LIST_LABEL);
	private JPanel listButtonPanel;
	private JList listButtonList;
	/**
	 * Index of the entry whose percent values are showing in the size fields, so the selection
	 * listener can save them back before loading the next entry. The value -1 skips that save; it
	 * is set before removing or moving entries because the old index then points elsewhere.
	 */
	private int		oldListSelection			= -1;
	/**
	 * One ListButtonData per button; a single entry means a plain button and more than one means a
	 * button list, as getIsActionButtonList reports.
	 */
	private ListButtonModel listButtonModel 	= new ListButtonModel();
	private JCheckBox listOpenAbove = new JCheckBox(OPEN_ABOVE_STRING);
    /**
     * Stack of selected toggle buttons with the most recently selected on top, maintained by
     * OrderToggleButtonPanel.stateChanged and read by shift-click range selection.
     */
    private ArrayDeque<AbstractButton> lastSelectedToggleButton = new ArrayDeque<>();
    
	/**
	 * Row panels keyed by the action command that also keys the entry maps: a security/exchange
	 * key, that key with a buy or sell prefix, or an account name.
	 */
	protected HashMap<String, JPanel> toggleButtons = new HashMap<>();
	/**
	 * Every row's toggle button in creation order. regionSecuritiesGroup receives a row's region
	 * text in the same constructor call, but only when that text is non-null; the region and
	 * select-all buttons pair the two lists by index.
	 */
	protected ArrayList<AbstractButton> orderSecuritiesButtonGroup			= new ArrayList<>();
	protected ArrayList<String> regionSecuritiesGroup				= new ArrayList<>();
	
    /**
     * Shared constraint helper reused for every cell placed in the size, price and route panels.
     */
    CellConstraints cell = new CellConstraints();
    private boolean isTradeManager = false;
   
/**
 * Builds the panel for one action definition. It detects trade-manager mode, builds the layout,
 * loads the selected actions and per-button options into the list model, and, when the parent is a
 * list button, adds one list entry per contained button. The field setup before addComponents must
 * stay first because the builders read the colors, accepted types and mode.
 */
public ActionButtonDefinitionPanel(Container parent, JButton adjustButton, ActionButtonDefinition actionDef)
{
	super();
	this.parent = parent;
    //the only way to make this work for all is to iterate up to the parent dialog annd if it is trade manager
    //we know it is trade manager by the fact the calling parent is abstract TM panel
    for (Component parentComp = parent; parentComp != null; parentComp = parentComp.getParent())
    {
        // Trade-manager mode is recognized by walking up from the given parent until an
        // AbstractTMPanel is found; the walk stops at the first match or at the top of the
        // hierarchy.
        if (parentComp instanceof AbstractTMPanel)
        {
            isTradeManager = true;
            break;
        }
    }

	this.adjustButton    = adjustButton;
	this.currentForeground = actionDef.getCurrentForeground();
	this.currentBackground = actionDef.getCurrentBackground();
	actionTypesAccepted  = actionDef.getActionTypesAccepted();
	actionTypeSupport    = actionDef.getActionsSupported();
	onlyAccountAction    = actionDef.getAccountSelectionOnly();
	// When the definition carries an action-support object, its category classes replace the
	// accepted types read just above.
	if (actionTypeSupport != null)
	{
		actionTypesAccepted  = actionTypeSupport.getSupportedCategoryClasses();
	}
	disableLevelingSelection = !actionDef.isEnableLeveling();

	// Runs before addComponents because createButtonColorPanel builds its chooser buttons from
	// these two colors.
	validateColors();
	
	// A trade-manager definition with no accepted types is given AccountAction; the class is added
	// to the collection obtained above rather than to a new one.
	if (isTradeManager && actionTypesAccepted.isEmpty())
	{
		actionTypesAccepted.add(AccountAction.class);
	}
    
	// The layout must exist before the actions are loaded, since loading labels rows through
	// toggleButtons and scrolls buttonScroller. The first call to getActiveOrderActionCollection
	// during loading finds the model empty and creates entry 0, named from the name field.
	addComponents(actionDef);
	if (isTradeManager)
	{
		initCBOrderActions(actionDef.getSelectedActions());
	}
	else
	{
		initOrderActions(actionDef.getSelectedActions());
	}
	initAllocationActions(actionDef.getSelectedActions());
	// Entry 0 now holds the definition's own options, so a plain button keeps its confirm,
	// leveling, size, price, route and percent settings when the list listener loads them into the
	// controls.
	if (listButtonModel.size() > 0)
	{
		ListButtonData data = (ListButtonData) listButtonModel.get(0);
		data.setRequireConfirm(actionDef.isRequireConfirm());
		data.setDisableLeveling(!actionDef.isEnableLeveling());
		data.setSizeEnabled(actionDef.getEnableSize());
		data.setPriceEnabled(actionDef.getEnablePrice());
		data.setRouteEnabled(actionDef.getEnableRoute());
		data.setOriginalPct(actionDef.getOriginalPct());
		data.setTrueUpPct(actionDef.getTrueUpPct());
		data.setLeavesPct(actionDef.getLeavesPct());
	}

    // Editing an existing list button: each contained component becomes the entry at its position,
    // with index 0 reusing the entry created above. The plugin list panel is then told to select
    // the action IDs of the first real button.
    if (parent instanceof ActionListButtonPanel)
	{
		ActionListButtonPanel listButton = (ActionListButtonPanel) parent;
		setListOpenAbove(listButton.isOpenAbove());
		boolean foundFirstButton = false;
		for (int i=0; i<listButton.getButtonListLength(); i++)
		{
			addButton(listButton.getButtonAt(i), i);
			if (!foundFirstButton)
			{
				JComponent comp = listButton.getButtonAt(i);
				if (comp instanceof ActionButtonPanel)
				{
					actionListPanel.selectPlugins(((ActionButtonPanel) comp).getButton().getNeoActionIDs());
					foundFirstButton = true;
				}
			}
		}
		listButtonList.setSelectedIndex(0);
	}
	// Selecting entry 0 runs the list listener when the selection changes, which repaints the row
	// labels from entry 0's map and loads its options into the controls.
	listButtonList.setSelectedIndex(0);

	nameComponents();

	// Routing to all locks price, so the price controls start disabled when route-all is already
	// chosen; the null checks cover layouts that never built the route panel.
	if ((routeAllRB != null && enableRouteCB != null) && (routeAllRB.isSelected() && enableRouteCB.isSelected()))
	{
		enablePriceCB.setEnabled(false);
		enableStaticPriceRB.setEnabled(false);
		enableTargetPriceRB.setEnabled(false);
		enableDynamicPriceRB.setEnabled(false);
	}

	View.changeFontStatic(this, LAFSettings.getDialogFont());
}

/**
 * Gives the swing components fixed names so that they can be found by automated tests.
 */
	private void nameComponents()
	{
		if (nameTF != null)
		{
			nameTF.setName("field.name");
		}
		if (enableSizeCB != null)
		{
			enableSizeCB.setName("field.enable.size");
		}
		if (enablePriceCB != null)
		{
			enablePriceCB.setName("field.enable.price");
		}
		if (enableStaticPriceRB != null)
		{
			enableStaticPriceRB.setName("button.enable.static.price");
		}
		if (enableTargetPriceRB != null)
		{
			enableTargetPriceRB.setName("button.enable.target.price");
		}
		if (enableDynamicPriceRB != null)
		{
			enableDynamicPriceRB.setName("button.enable.dynamic.price");
		}
		if (enableRouteCB != null)
		{
			enableRouteCB.setName("field.enable.route");
		}
		if (routeAllRB != null)
		{
			routeAllRB.setName("button.route.all");
		}
		if (routeDestRB != null)
		{
			routeDestRB.setName("button.route.dest");
		}
		if (preLoadCB != null)
		{
			preLoadCB.setName("field.preload");
		}
		if (disableLevelingCheckBox != null)
		{
			disableLevelingCheckBox.setName("field.disable.leveling");
		}
		if (actionNameText != null)
		{
			actionNameText.setName("field.action.name");
		}
		if (adjustButton != null)
		{
			adjustButton.setName("button.adjust");
		}
		if (foregroundButton != null)
		{
			foregroundButton.setName("button.foreground.color");
		}
		if (backgroundButton != null)
		{
			backgroundButton.setName("button.background.color");
		}
		if (showHideButton != null)
		{
			showHideButton.setName("button.show.hide");
		}
	}

/**
 * Assigns selected action IDs to security/exchange keys by position. With keys k0..k4 and two IDs,
 * k0 and k1 get the looked-up descriptions and k2..k4 get null, as does any key whose ID is not in
 * the complete actions list. When the guard below holds, every key ends up present in the active
 * entry's map.
 */
private void initOrderActions(Collection<String> selectedActions)
{
    NeoPluginNamedList pluginList = null;
    if (isOrderTypeAccepted() && selectedActions != null)
    {
    	pluginList = NeoPluginNamedListCollection.getCompleteActionsList(UserData.getMasterUser());
    	Object[] plugins = selectedActions.toArray();
    	for(int i = 0; i < securitiesAndExchangesKeys.length; i++)
    	{
    		if((plugins.length > i) && (plugins[i] != null))
    		{
    			NeoPluginDescription pluginDescription = pluginList.getDescription((String)plugins[i]);
                if (pluginDescription != null)
                {
                    getActiveOrderActionCollection().put(securitiesAndExchangesKeys[i], pluginDescription);
                    setButtonPanelDescription(securitiesAndExchangesKeys[i], pluginDescription.getName());
                }
                else
                {
                    getActiveOrderActionCollection().put(securitiesAndExchangesKeys[i], null);
                }
    		}
    		else
    		{
                getActiveOrderActionCollection().put(securitiesAndExchangesKeys[i], null);
    		}
    	}
    }
    
    // When only the 'otc' key got an action, 'listed' did not, and at most one ID was supplied,
    // the same action is also given to 'listed' and 'bulletin'.
    NeoPluginDescription otcPluginDesc = getActiveOrderActionCollection().get("otc");
    NeoPluginDescription listedPluginDesc = getActiveOrderActionCollection().get("listed");
    if ((otcPluginDesc != null) && (listedPluginDesc == null) && (selectedActions.size() <= 1))
    {
        getActiveOrderActionCollection().put("listed", otcPluginDesc);
        setButtonPanelDescription("listed", otcPluginDesc.getName());
        getActiveOrderActionCollection().put("bulletin", otcPluginDesc);
        setButtonPanelDescription("bulletin", otcPluginDesc.getName());
    }
    
    // Clicking the 'otc' row toggles its button, selecting it when it starts unselected, and
    // focuses it so the next action choice lands on that row.
    OrderToggleButtonPanel buttonPanel = (OrderToggleButtonPanel) toggleButtons.get("otc");
    if (buttonPanel != null)
    {
        buttonPanel.doClick();
    }    
}

/**
 * Trade-manager variant that reads the IDs in buy/sell pairs. With IDs [A, B, C], key 0 gets buy A
 * and sell B, key 1 gets buy C and no sell entry because index 3 is past the end, and key 2 gets
 * null for both.
 */
private void initCBOrderActions(Collection<String> selectedActions)
{
    NeoPluginNamedList pluginList = null;
    if (isOrderTypeAccepted() && selectedActions != null)
    {
    	pluginList = NeoPluginNamedListCollection.getCompleteActionsList(UserData.getMasterUser());
    	Object[] plugins = selectedActions.toArray();
    	for(int i = 0; i < securitiesAndExchangesKeys.length; i++)
    	{
    		boolean hasBuy = false;
    		boolean hasSell = false;
        	int buyIndex = (i * 2);
    		if((plugins.length > buyIndex))
    		{
    		    hasBuy = true;
    			if(plugins[buyIndex] != null)
    			{
	    			NeoPluginDescription pluginDescription = pluginList.getDescription((String)plugins[buyIndex]);
	                if (pluginDescription != null)
	                {
	                    getActiveOrderActionCollection().put(BUY_ID_LABEL + securitiesAndExchangesKeys[i], pluginDescription);
	                    setButtonPanelDescription(BUY_ID_LABEL + securitiesAndExchangesKeys[i], pluginDescription.getName());
	                }
	                else
	                {
	                    getActiveOrderActionCollection().put(BUY_ID_LABEL + securitiesAndExchangesKeys[i], null);
	                }	    			
    			}
    			else
	    		{
                    getActiveOrderActionCollection().put(BUY_ID_LABEL + securitiesAndExchangesKeys[i], null);
	    		}    			
    		}
    		
        	int sellIndex = (i * 2) + 1;
    		if((plugins.length > sellIndex))
    		{
    		    hasSell = true;
    			if(plugins[sellIndex] != null)
    			{
	    			NeoPluginDescription pluginDescription = pluginList.getDescription((String)plugins[sellIndex]);
	                if (pluginDescription != null)
	                {
	                    getActiveOrderActionCollection().put(SELL_ID_LABEL + securitiesAndExchangesKeys[i], pluginDescription);
	                    setButtonPanelDescription(SELL_ID_LABEL + securitiesAndExchangesKeys[i], pluginDescription.getName());
	                }
	                else
	                {
	                    getActiveOrderActionCollection().put(SELL_ID_LABEL + securitiesAndExchangesKeys[i], null);
	                }	    			
    			}
    			else
	    		{
                    getActiveOrderActionCollection().put(SELL_ID_LABEL + securitiesAndExchangesKeys[i], null);
	    		}    			
    		}

            // When neither slot existed in the ID array, both prefixed keys are still written as
            // null so the key appears in the map.
            if (!hasBuy && !hasSell)
            {
                getActiveOrderActionCollection().put(BUY_ID_LABEL + securitiesAndExchangesKeys[i], null);
                getActiveOrderActionCollection().put(SELL_ID_LABEL + securitiesAndExchangesKeys[i], null);                
            }
    		
    	}
    }
    
    // Same single-action fallback as initOrderActions, applied only to the buy rows.
    NeoPluginDescription otcPluginDesc = getActiveOrderActionCollection().get(BUY_ID_LABEL + "otc");
    NeoPluginDescription listedPluginDesc = getActiveOrderActionCollection().get(BUY_ID_LABEL + "listed");
    if ((otcPluginDesc != null) && (listedPluginDesc == null) && (selectedActions.size() <= 1))
    {
        getActiveOrderActionCollection().put(BUY_ID_LABEL + "listed", otcPluginDesc);
        setButtonPanelDescription(BUY_ID_LABEL + "listed", otcPluginDesc.getName());
        getActiveOrderActionCollection().put(BUY_ID_LABEL + "bulletin", otcPluginDesc);
        setButtonPanelDescription(BUY_ID_LABEL + "bulletin", otcPluginDesc.getName());
    }
    
    OrderToggleButtonPanel buttonPanel = (OrderToggleButtonPanel) toggleButtons.get(BUY_ID_LABEL + "otc");
    if (buttonPanel != null)
    {
        buttonPanel.doClick();
    }    
}

/**
 * Matches selected actions to trading accounts through the account number on each action. For each
 * account, the first selected action whose account name equals it is stored under the account
 * name; otherwise null is stored. The first account that matched becomes the row scrolled into
 * view and clicked.
 */
private void initAllocationActions(Collection<String> selectedActions)
{
	int buttonIndex = 0;
	String buttonKey = EMPTY_STR;
	boolean buttonKeyFound = false;
    if (actionTypesAccepted.contains(AllocationBunchingAction.class) && selectedActions != null)
    {
    	NeoPluginNamedList pluginList = NeoPluginNamedListCollection.getCompleteActionsList(UserData.getMasterUser());
    	for(int i = 0; i < tradingAccounts.size(); i++)
    	{
    		// Errors for one account are printed and the loop goes on with the next account.
    		try
    		{
                boolean actionFound = false;
    			String accountName = tradingAccounts.get(i).getAccountName();
    			Iterator<String> iterator = selectedActions.iterator();
    			while (iterator.hasNext())
    			{
    				String actionID = iterator.next();
    				if (actionID == null)
    				{
    					continue;
    				}
    				NeoPluginDescription pluginDescription = pluginList.getDescription(actionID);
    				if (pluginDescription == null)
    				{
    					continue;
    				}
                	// Passing false returns the account name rather than the display name,
                	// matching the names used as row keys.
                	String actionAccountName = getAccountName(pluginDescription, false);
                    if (accountName != null && accountName.equals(actionAccountName))
                    {
                    	getActiveOrderActionCollection().put(accountName, pluginDescription);
                        setButtonPanelDescription(accountName, pluginDescription.getName());
                        actionFound = true;
                    	if (!buttonKeyFound)
                    	{
                    		buttonKey = actionAccountName;
                    		buttonKeyFound = true;
                    		buttonIndex = i;
                    	}
                        break;
                    }
    			}
    			if (!actionFound)
    			{
                    getActiveOrderActionCollection().put(accountName, null);
    			}
    		}
    		catch (Exception ex)
    		{ex.printStackTrace();}
    	}
    }
    
	// This forces the button to match the button list selection
    // we really should have an action button list model to go with this
    // button list panel
    if (buttonKeyFound)
	{
    	// Sets the scroll range to one row height per account before positioning; for example,
    	// 20-pixel rows and a first match at index 7 give value 140. That account's row is then
    	// clicked.
    	buttonScroller.getVerticalScrollBar().setMaximum(tradingAccounts.size() * buttonHeight);
    	int value = buttonHeight * buttonIndex;
    	buttonScroller.getVerticalScrollBar().setValue(value);
        OrderToggleButtonPanel buttonPanel = (OrderToggleButtonPanel) toggleButtons.get(buttonKey);
        if (buttonPanel != null)
        {
            buttonPanel.doClick();
        }
    }
}

/**
 * Keys with no row panel, such as account names outside the current layout, are ignored.
 */
private void setButtonPanelDescription(String key, String description)
{
    OrderToggleButtonPanel buttonPanel = (OrderToggleButtonPanel) toggleButtons.get(key);
    if (buttonPanel != null)
    {
        buttonPanel.setDescription(description);
    }
}

/**
 * If either color is missing, both are replaced, giving black on white rather than a mix of a
 * stored and a default color.
 */
protected void validateColors()
{
	if ((currentForeground == null) || (currentBackground == null))
	{
		currentForeground = Color.BLACK;
		currentBackground = Color.WHITE;
	}
}
/**
 * Portfolio and row type checks apply only in trade-manager mode and are true when any class from
 * the dialog's respective type list is accepted.
 */
private boolean isPortfolioTypeAccepted()
{
	if (! isTradeManager)
	{
		return false;
	}
    for (Class<?> pluginClass : ActionButtonDefinitionDialog.TM_PORTFOLIO_TYPES)
    {
        if (actionTypesAccepted.contains(pluginClass))
        {
        	return true;
        }
    }
    return false;
}
private boolean isRowTypeAccepted()
{
	if (! isTradeManager)
	{
		return false;
	}
    for (Class<?> pluginClass : ActionButtonDefinitionDialog.TM_ROW_TYPES)
    {
        if (actionTypesAccepted.contains(pluginClass))
        {
        	return true;
        }
    }
    return false;
}
private boolean isOrderTypeAccepted()
{
	return ActionButtonDefinitionDialog.isOrderTypeAccepted(actionTypesAccepted);
}
/**
 * Chooses one of five layouts, checked in this order: trade-manager orders with buy/sell rows,
 * trade-manager row types, plain order actions, allocation actions by account, and otherwise a
 * name panel alone without a split pane. The chosen name panel sits above the plugin list on the
 * left; the rows, the Unassign button, the show/hide button and the hidden list editor sit on the
 * right.
 */
protected void addComponents(ActionButtonDefinition actionDef)
{
    boolean useSplitPane = true;
    JPanel nameParentPanel = null;
    JPanel buttonActionPanel;
    
	if (isTradeManager && isOrderTypeAccepted())
	{
        nameParentPanel  = createCBOrderActionNamePanel(actionDef);
        buttonActionPanel = createCBOrderButtonActionPanel();        
	}
	else if (isRowTypeAccepted())
    {
        nameParentPanel  = createOrderActionNamePanel(actionDef.getCurrentName());
        buttonActionPanel = createOrderButtonActionPanel(actionDef.getCurrentName());        
    }
    else if (actionTypesAccepted.contains(OrderAction.class))
	{
        nameParentPanel  = createOrderActionNamePanel(actionDef.getCurrentName());
        buttonActionPanel = createOrderButtonActionPanel(actionDef.getCurrentName());        
	}
	else if (actionTypesAccepted.contains(AllocationBunchingAction.class))
	{
        nameParentPanel  = createAllocationBunchingActionNamePanel(actionDef);
        buttonActionPanel = createAllocationBunchingButtionActionPanel(actionDef);        
	}
    else
    {
        useSplitPane = false;
        nameParentPanel = createNamePanel(actionDef.getCurrentName());
        buttonActionPanel = null;
    }
    
	//Create list panel...
	actionListPanel = new PluginListPanelRedux(parent, NeoPluginNamedListCollection.getCompleteActionsList(UserData.getMasterUser()), actionDef.getSelectedActions(), this, GAP_SIZE, pluginListPanelStrings, NeoAction.class, ActionCreateDialog.class, actionTypesAccepted, actionDef.getActionsSupported());
	//Create panel for list panel - hot key buttons...
	JPanel actionsPanel = new JPanel();
	// Built for every layout, but the Unassign strip is hidden in the name-only layout below.
	actionsPanel.setLayout(new BorderLayout());
	JPanel buttonPanel = new JPanel();
	buttonPanel.setOpaque(false);
	BoxLayout boxLayout = new BoxLayout(buttonPanel, BoxLayout.X_AXIS);
	buttonPanel.setLayout(boxLayout);

	JPanel actionsList = new JPanel();
	actionsList.setLayout(new BorderLayout());
	actionsList.add(nameParentPanel, BorderLayout.NORTH);
	actionsList.add(actionListPanel, BorderLayout.CENTER); // added hot key
															// buttons to
															// Quick Link Panel
    
	//Create Unassign button and add to panel...
	JButton unassignSelectionButton = new JButton(new UnassignSelectionAction("Unassign"));
	
	// Unassign clears the plugin list selection through UnassignSelectionAction.
	buttonPanel.add(Box.createHorizontalGlue());
	buttonPanel.add(Box.createHorizontalStrut(3));
	buttonPanel.add(unassignSelectionButton);
	
	if (buttonActionPanel != null)
	{
		actionsPanel.add(buttonActionPanel, BorderLayout.CENTER);
	}
	actionsPanel.add(buttonPanel, BorderLayout.SOUTH);
	
	

    showHideButton.addActionListener(this);
	
    JPanel showHidePanel = new JPanel(new BorderLayout());
    showHidePanel.add(showHideButton, BorderLayout.EAST);
    actionsPanel.add(showHidePanel, BorderLayout.NORTH);

    // Create show/hide button list panel on the right
    //
    JPanel 		topPlaceHolder		= new JPanel();
    // The placeholder above the list editor takes the show/hide button's height and the extra
    // width, and the one below takes the Unassign button's size, so the list lines up with the
    // action rows between them.
    Dimension 	placeHolderSize 	= showHideButton.getPreferredSize();
    placeHolderSize.width = SHOW_LIST_EXTRA_WIDTH;
    topPlaceHolder.setPreferredSize(placeHolderSize);

    // Put in the same size place holder as to the qlp to get the list center
    // aligned with the actions list
    //
    JPanel bottomPlaceHolder = new JPanel();
    bottomPlaceHolder.setPreferredSize(unassignSelectionButton.getPreferredSize());

    listButtonPanel  = new JPanel(new BorderLayout());
    listButtonPanel.add(topPlaceHolder, BorderLayout.NORTH);
    listButtonPanel.add(bottomPlaceHolder, BorderLayout.SOUTH);
    listButtonPanel.setVisible(false);
    
    JPanel listPanel = new JPanel(new BorderLayout());
    Border listBorder = BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(0, GAP_SIZE, 0, 0),
                                                           ViewUtil.getTitleBorder(LIST_LABEL));

    listButtonList 	= new JList<>(listButtonModel);
    listButtonList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    // Order matters on a selection change. Labels are cleared and repainted from the newly
    // selected entry's map; the percent fields, still showing the old entry, are saved into
    // oldListSelection; only then are the new entry's options loaded into the controls.
    listButtonList.addListSelectionListener(new ListSelectionListener()
    {
        public void valueChanged(ListSelectionEvent e)
        {
            clearAllActionNames();
            updateActionNames();

            if(oldListSelection != -1)	// get entries on the update
			{
				saveSizeEnabledOriginalPct(oldListSelection);
				saveSizeEnabledTrueUpPct(oldListSelection);
		    	saveSizeEnabledLeavesPct(oldListSelection);
		    }
		    int index = listButtonList.getSelectedIndex();
			oldListSelection = index;	// get entries from the base
			
            if (index >= 0 && index < listButtonModel.size())
            {
            	ListButtonData data = (ListButtonData) listButtonModel.get(index);
            	updateTradeManagerOptions(data);
            	
    	    	// A spacer has no actions, so all rows are disabled and deselected; any other
    	    	// entry re-enables them.
    	    	if(data.isSpacer())
    	    	{
    	    		setActionButtonsEnabled(false);
        		}
    	    	else
    	    	{
        		    setActionButtonsEnabled(true);
    	    	}
			}
        }
    });
	JScrollPane listSP = new JScrollPane(listButtonList);
	Dimension listDim = listSP.getPreferredSize();
	// Fixed list width of 142 pixels, keeping the preferred height computed by the scroll pane.
	listDim.width = 142;
	listSP.setPreferredSize(listDim);

    JPanel listButtonsPanel = new JPanel(new MigLayout("fill, inset 3 0 0 0, gap 3"));
    
    JButton addButton = new JButton(ADD_LIST_BUTTON_LABEL);
    addButton.addActionListener(this);
    listButtonsPanel.add(addButton, "growx");
    
    JButton copyButton = new JButton(COPY_LIST_BUTTON_LABEL);
    copyButton.addActionListener(this);
    listButtonsPanel.add(copyButton, "growx, wrap");
    
    JButton renameButton = new JButton(RENAME_LIST_BUTTON_LABEL);
    renameButton.addActionListener(this);
    listButtonsPanel.add(renameButton, "growx");
    
    JButton delButton = new JButton(DELETE_LIST_BUTTON_LABEL);
    delButton.addActionListener(this);
    listButtonsPanel.add(delButton, "growx, wrap");
    
    JButton spacerButton = new JButton(SPACER_LIST_BUTTON_LABEL);
    spacerButton.addActionListener(this);
    listButtonsPanel.add(spacerButton, "growx, spanx 2, wrap");
    
    listButtonsPanel.add(listOpenAbove, "growx, spanx 2");

    // The up and down buttons move the selected entry by one place through UP_COMMAND and
    // DOWN_COMMAND.
    JPanel upDownPanel = new JPanel(new MigLayout("aligny 40%, inset 0 3 0 0, gap 3"));

    JButton upButton = new JButton();
    upButton.setActionCommand(UP_COMMAND);
    upButton.setIcon(UP_ARROW_ICON);
    upButton.addActionListener(this);
    upDownPanel.add(upButton, "wmax 35, wrap");

    JButton downButton = new JButton();
    downButton.setActionCommand(DOWN_COMMAND);
    downButton.setIcon(DOWN_ARROW_ICON);
    downButton.addActionListener(this);
    upDownPanel.add(downButton, "wmax 35, wrap");
    
    JPanel listPanel2 = new JPanel(new BorderLayout());
    listPanel.add(listButtonsPanel, BorderLayout.SOUTH);
    listPanel.add(listSP, BorderLayout.CENTER);
    listPanel2.add(listPanel, BorderLayout.CENTER);
    listPanel2.add(upDownPanel, BorderLayout.EAST);
    listPanel2.setBorder(listBorder);
    listButtonPanel.add(listPanel2, BorderLayout.CENTER);
    setLayout(new BorderLayout());
    
    // The split pane holds the name panel and plugin list on the left, and the rows plus the list
    // editor on the right.
    if (useSplitPane)
    {
        JPanel fullActionPanel = new JPanel(new BorderLayout());
        fullActionPanel.add(actionsPanel, BorderLayout.CENTER);
        fullActionPanel.add(listButtonPanel, BorderLayout.EAST);
        JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true, actionsList, fullActionPanel);
        splitPane.setDividerSize(DIVIDER_SIZE);        
        View.changeFontStatic(splitPane, LAFSettings.getDialogFont());
        // The divider starts at the wider of the left side's minimum width and the name panel's
        // preferred width, so the name panel is not cut off at first display.
        int preferredWidth = actionsList.getMinimumSize().width; 
        int width2 = nameParentPanel.getPreferredSize().width;
        splitPane.setDividerLocation(Math.max(preferredWidth, width2));
        add(splitPane, BorderLayout.CENTER);
    }
    else
    {
        add(actionsList, BorderLayout.CENTER);
        // Without actions per row there is nothing to unassign, so the strip is hidden.
        buttonPanel.setVisible(false);
    }
}

/**
 * Builds one toggle row per key whose security/exchange entry exists and does not support options,
 * all inside a scroller at most four rows high. A region header row is added each time the region
 * text changes from the previous row, so keys of one region must be adjacent to share a header.
 */
private JComponent createToggleButtons(String[] keys)
{
	JPanel actionNamePanel = new JPanel();
	// This applies to the outer panel, not to actionNamePanel.
	setOpaque(false);
	actionNamePanel.setLayout(new BoxLayout(actionNamePanel, BoxLayout.Y_AXIS));

	SecurityAndExchange sande;

    String savedRegionText = EMPTY_STR;
    // This is the Quick Links Panel - "Select ALL"
    JPanel selectAllPanel = new JPanel(new BorderLayout());
    JButton selectAllButton = new JButton(SELECT_ALL_LABEL);
    // Select All selects every enabled row, walking positions up to the size of
    // regionSecuritiesGroup.
    selectAllButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
    	  for(int i = 0; i < regionSecuritiesGroup.size(); i++)
    	  {
      		AbstractButton orderButton = orderSecuritiesButtonGroup.get(i);
      		if(orderButton.isEnabled())
      			orderButton.setSelected(true);
    	  }
      }
    });
    selectAllPanel.add(selectAllButton);
    actionNamePanel.add(selectAllPanel);

	for (String key : keys)
    {
        sande = SecuritiesAndExchanges.getSecurityAndExchange(key, "securitiesAndExchanges");
	    if (sande != null)
	    {
		    boolean permission = true;
		    // Ignore these securities and exchanges
		    if (sande.isOptionsSupported())
		    {
		    	// Options-capable entries get no row and no toggleButtons entry, so their keys are
		    	// handled only through the map.
		    	permission = false;
		    }
		    if (permission)
		    {
				// Fixed sample strings make every row button the same width, sized by resizeField2
				// in OrderToggleButtonPanel.
				String widestExchangeName = "Amsterdam Futures (AMF)";
				String widestRegionName = "Americas Futures";
				
			    String newRegion = sande.getRegionNameAndAssetClass();
                // Region comparison ignores case; a null region adds no header.
                if (!savedRegionText.equalsIgnoreCase(newRegion) && newRegion !=null)
                {
                    JPanel regionButtonPanel = new RegionButtonPanel(newRegion);
                    actionNamePanel.add(regionButtonPanel);
                    savedRegionText = newRegion;
                }
				
				    JPanel buttonPanel = new OrderToggleButtonPanel(sande.getName(),
				                                                    newRegion,
						                                            sande.getID(),
						                                            widestExchangeName,
						                                            widestRegionName);
				    if (buttonPanel != null)
				    {
					    toggleButtons.put(key, buttonPanel);
					    actionNamePanel.add(buttonPanel);
				    }

			}
	    }
    }

	// Row height comes from the first key's panel; if that key was skipped, the default or
	// previous height stays.
	if (toggleButtons.size() > 0)
	{
		JPanel panel = toggleButtons.get(keys[0]);
		if (panel != null)
		{
			Dimension dim = panel.getPreferredSize();
			buttonHeight = dim.height;
		}
	}

	// The visible height is four rows plus the title border insets; for example, 20-pixel rows and
	// insets of 18 and 4 give 102.
	Dimension dim = actionNamePanel.getPreferredSize();
	dim.height = buttonHeight * 4;

	JViewport view = new JViewport();
	view.setOpaque(false);
	view.add(actionNamePanel);
	JScrollPane scroller = new JScrollPane(view);
	scroller.setPreferredSize(dim);
	Border border = ViewUtil.getTitleBorder(ACTION_LABEL);
	Insets insets = border.getBorderInsets(scroller);
	dim.height += (insets.bottom + insets.top);
	scroller.setBorder(ViewUtil.getTitleBorder(ACTION_LABEL));
	scroller.setPreferredSize(dim);

	scroller.getVerticalScrollBar().setUnitIncrement(buttonHeight);
	scroller.setOpaque(false);
	return scroller;
}


/**
 * Trade-manager variant that creates a buy row and a sell row per key. Buy rows follow a 'Buy'
 * region header as they come; sell rows are held back and emitted under a 'Sell' header when the
 * region changes and once at the end. Regions A, A, B give: Buy A, two buy rows, Sell A, two sell
 * rows, Buy B, one buy row, Sell B, one sell row.
 */
private JComponent createCBToggleButtons(String[] keys)
{
	JPanel actionNamePanel = new JPanel();
	actionNamePanel.setLayout(new BoxLayout(actionNamePanel, BoxLayout.Y_AXIS));

	SecurityAndExchange sande;

    JPanel selectAllPanel = new JPanel(new BorderLayout());
    JButton selectAllButton = new JButton(SELECT_ALL_LABEL);
    selectAllButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
    	  for(int i = 0; i < regionSecuritiesGroup.size(); i++)
    	  {
      		AbstractButton orderButton = orderSecuritiesButtonGroup.get(i);
      		if(orderButton.isEnabled())
      			orderButton.setSelected(true);
    	  }
      }
    });
    selectAllPanel.add(selectAllButton);
    actionNamePanel.add(selectAllPanel);

    ArrayList<JPanel> sellPanels = new ArrayList<>();
    String lastRegion = null;
    for(String key : keys)
    {
        sande = SecuritiesAndExchanges.getSecurityAndExchange(key, "securitiesAndExchanges");
	    if (sande != null)
	    {
		    boolean permission = true;
		    // Ignore these securities and exchanges
		    if (sande.isOptionsSupported())
		    {
		    	permission = false;
		    }
		    if (permission)
		    {
			    String newRegion = sande.getRegionNameAndAssetClass();
                // The first accepted key opens the first buy header.
                if (lastRegion == null)
                {
                	lastRegion = newRegion;
                	JPanel regionButtonPanel = new RegionButtonPanel(BUY_LABEL + newRegion);
                	actionNamePanel.add(regionButtonPanel);
                	lastRegion = newRegion;
                }
                else if (!lastRegion.equalsIgnoreCase(sande.getRegionNameAndAssetClass()))
                {
                	// Region changed: the sell rows of the finished region are flushed under their
                	// header before the next buy header opens.
                	if (sellPanels.size() > 0)
                	{
	                	JPanel regionButtonPanel = new RegionButtonPanel(SELL_LABEL + lastRegion);
	                	actionNamePanel.add(regionButtonPanel);
	                	Iterator<JPanel> panelIterator = sellPanels.iterator();
	                	while (panelIterator.hasNext())
	                	{
	        				JPanel panel =  panelIterator.next();
	        				actionNamePanel.add(panel);
	                	}
                	}
                	sellPanels.clear();
                	lastRegion = newRegion;
                	JPanel regionButtonPanel = new RegionButtonPanel(BUY_LABEL + newRegion);
                	actionNamePanel.add(regionButtonPanel);
                }
                // Wider samples than in the plain layout, to fit the Buy or Sell prefix.
                String widestExchangeName = "Buy Amsterdam Futures (AMF)";
				String widestRegionName = "Buy Ammericas Futures";
				JPanel buttonPanel = new OrderToggleButtonPanel(BUY_LABEL + sande.getName(),
				                                                BUY_LABEL + sande.getRegionNameAndAssetClass(),
						                                        (BUY_ID_LABEL + sande.getID()),
						                                        widestExchangeName,
						                                        widestRegionName);
				if (buttonPanel != null)
				{
					toggleButtons.put((BUY_ID_LABEL + key), buttonPanel);
					actionNamePanel.add(buttonPanel);
				}
				JPanel sellPanel = new OrderToggleButtonPanel(SELL_LABEL + sande.getName(),
						                                      SELL_LABEL + sande.getRegionNameAndAssetClass(),
						                                      (SELL_ID_LABEL + sande.getID()),
						                                      widestExchangeName,
						                                      widestRegionName);
				if (sellPanel != null)
				{
				    toggleButtons.put((SELL_ID_LABEL + key), sellPanel);
				    sellPanels.add(sellPanel);
				}
			}
	    }
    }
    
    // Flushes the sell rows of the last region, which no region change follows.
    if (sellPanels.size() > 0)
	{
			JPanel regionButtonPanel = new RegionButtonPanel(SELL_LABEL + lastRegion);
			actionNamePanel.add(regionButtonPanel);
			Iterator<JPanel> panelIterator = sellPanels.iterator();
			while (panelIterator.hasNext())
			{
				JPanel panel =  panelIterator.next();
				actionNamePanel.add(panel);
			}
	}
	

	if (toggleButtons.size() > 0)
	{
		// Height is taken from the first key's buy row.
		JPanel panel = toggleButtons.get(BUY_ID_LABEL + keys[0]);

		if (panel != null)
		{
			Dimension dim = panel.getPreferredSize();
			buttonHeight = dim.height;
		}
	}

	Dimension dim = actionNamePanel.getPreferredSize();
	dim.height = buttonHeight * 4;

	JViewport view = new JViewport();
	view.add(actionNamePanel);
	JScrollPane scroller = new JScrollPane(view);
	scroller.setPreferredSize(dim);
	Border border = ViewUtil.getTitleBorder(ACTION_LABEL);
	Insets insets = border.getBorderInsets(scroller);
	dim.height += (insets.bottom + insets.top);
	scroller.setBorder(ViewUtil.getTitleBorder(ACTION_LABEL));
	scroller.setPreferredSize(dim);

	scroller.getVerticalScrollBar().setUnitIncrement(buttonHeight);
	scroller.setOpaque(false);
	return scroller;
}

/**
 * Builds one toggle row per non-null account, keyed by account name and labeled with the display
 * name, and stores the resulting scroller in buttonScroller.
 */
private JComponent createAccountToggleButtons(List<OEMessageAccount> accounts)
{
	String accountName = EMPTY_STR;
	
	JPanel actionNamePanel = new JPanel();
	actionNamePanel.setOpaque(false);
	actionNamePanel.setLayout(new BoxLayout(actionNamePanel, BoxLayout.Y_AXIS));

	// Determine the widest account name to size the buttons to
	if (accounts != null)
	{
		// All rows are sized to the widest display name measured with the Button font. When the
		// widest is narrower than 30 pixels, 'MMMM' is appended so very short names still get a
		// usable button width.
		JToggleButton button = new JToggleButton();
		Font theFont = FontList.getMasterList().getFont("Button");
		FontMetrics fm = button.getFontMetrics(theFont);
		int widestDisplayWidth	= 0;
		String widestDisplayName 	= "";

		Iterator<OEMessageAccount> iterator = accounts.iterator();
		while (iterator.hasNext())
		{
			OEMessageAccount account = iterator.next();
			if (account == null)
			{
				continue;
			}
			int width = fm.stringWidth(account.getDisplayName());
			if (width > widestDisplayWidth)
			{
				widestDisplayWidth 	= width;
				widestDisplayName 	= account.getDisplayName();
			}
		}
		//Allow for some extra chars although font may not need it
		if (widestDisplayWidth < 30)
			widestDisplayName += "MMMM";
		
		iterator = accounts.iterator();
		while (iterator.hasNext())
		{
			OEMessageAccount account = iterator.next();
			if (account == null)
			{
				continue;
			}
			try
			{
				// Errors building one account's row are printed and the loop moves to the next
				// account.
				accountName = account.getAccountName();
				JPanel buttonPanel = new OrderToggleButtonPanel(account.getDisplayName(),
						null,
						accountName,
																widestDisplayName,
                                                   				null);
				if (buttonPanel != null)
				{
					toggleButtons.put(accountName, buttonPanel);
					actionNamePanel.add(buttonPanel);
				}
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}

	// accountName holds the last account processed, so its row supplies the row height.
	if (toggleButtons.size() > 0)
	{
		JPanel panel = toggleButtons.get(accountName);
		if (panel != null)
		{
			Dimension dim = panel.getPreferredSize();
			buttonHeight = dim.height;
		}
	}

	Dimension dim = actionNamePanel.getPreferredSize();
	// Visible rows are the account count, capped at four: 2 accounts of 20 pixels give 40 and 9
	// accounts give 80, before the border insets are added.
	dim.height = accounts.size() < 4 ? buttonHeight * accounts.size() : buttonHeight * 4;

	JViewport view = new JViewport();
	view.add(actionNamePanel);
	buttonScroller = new JScrollPane(view);
	buttonScroller.setPreferredSize(dim);
	Border border = ViewUtil.getTitleBorder(ACTION_LABEL);
	Insets insets = border.getBorderInsets(buttonScroller);
	dim.height += (insets.bottom + insets.top);
	buttonScroller.setBorder(ViewUtil.getTitleBorder(ACTION_LABEL));
	buttonScroller.setPreferredSize(dim);

	buttonScroller.getVerticalScrollBar().setUnitIncrement(buttonHeight);
	buttonScroller.setOpaque(false);
	return buttonScroller;
	}

/**
 * Name label, name field and color choosers in a single form row under the main title border.
 */
protected JPanel createOrderActionNamePanel(String currentName)
{
	Border border = ViewUtil.getTitleBorder(MAIN_PANEL_TITLE);
	JLabel nameLabel = new JLabel(NAME_LABEL);
	nameTF = new NTextField(10);
	if (currentName != null)
	{
		nameTF.setText(currentName);
	}
	nameTF.addKeyListener(this);
	// Read-only action name field, created so setActionNameText has a target; this layout does not
	// place it.
	actionNameText = new JTextField();
	actionNameText.setEditable(false);

	JPanel colorpanel = createButtonColorPanel();

	JPanel panel = new JPanel(new FormLayout("default, 5px, default, 5px, default",
	                                         "default"))
	               {
		               // Minimum size equals preferred size so the split pane divider cannot
		               // squeeze the name row.
		               public Dimension getMinimumSize()
		               {
			               return super.getPreferredSize();
		               }
	               };
	CellConstraints cell = new CellConstraints();
	panel.add(nameLabel, cell.xy(1, 1));
	panel.add(nameTF, cell.xy(3, 1));
	panel.add(colorpanel, cell.xy(5, 1));
	panel.setBorder(border);
	return panel;
}

protected JPanel createOrderButtonActionPanel(String currentName)
{
	JPanel parentPanel = new JPanel(new BorderLayout(8, 4));
	JComponent actionNamePanel = createToggleButtons(securitiesAndExchangesKeys);
	parentPanel.add(actionNamePanel, BorderLayout.CENTER);
	return parentPanel;
}

/**
 * Builds the name field, the color choosers and the size, price and route panels. The option
 * panels always exist, so their controls are non-null, but they are placed only when a portfolio
 * type is accepted.
 */
protected JPanel createCBOrderActionNamePanel(ActionButtonDefinition actionDef)
{
    Border border = ViewUtil.getTitleBorder(MAIN_PANEL_TITLE);
    JPanel namePanel = createNameTFPanel(actionDef.getCurrentName());
    JPanel sizePanel = createSizePanel(actionDef.getEnableSize(),
    								   actionDef.getOriginalPct(),
    								   actionDef.getTrueUpPct(),
    								   actionDef.getLeavesPct());
    JPanel pricePanel = createPricePanel(actionDef.getEnablePrice());
    JPanel routePanel = createRoutePanel(actionDef.getEnableRoute());
    JPanel cbPanel = new JPanel();
    BoxLayout cbLayout = new BoxLayout(cbPanel, BoxLayout.X_AXIS);
    cbPanel.setLayout(cbLayout);
    cbPanel.add(sizePanel);
    cbPanel.add(Box.createHorizontalStrut(GAP_SIZE));
    cbPanel.add(pricePanel);
    cbPanel.add(Box.createHorizontalStrut(GAP_SIZE));
    cbPanel.add(routePanel);
    
    JPanel nameParentPanel = new JPanel();
    nameParentPanel.setBorder(border);
    BoxLayout nameParentPanelLayout = new BoxLayout(nameParentPanel, BoxLayout.X_AXIS);
    nameParentPanel.setLayout(nameParentPanelLayout);
	// This MigLayout replaces the BoxLayout set just above and is the one in effect.
	nameParentPanel.setLayout(new MigLayout());
    nameParentPanel.add(namePanel);
    JPanel colorpanel = createButtonColorPanel();
    nameParentPanel.add(colorpanel, "wrap");
   
    if (isPortfolioTypeAccepted())
    {
        nameParentPanel.add(cbPanel, "span 2");
    }
    
    return nameParentPanel;
}

protected JPanel createCBOrderButtonActionPanel()
{
	JComponent actionNamePanel = createCBToggleButtons(securitiesAndExchangesKeys);
	JPanel parentPanel = new JPanel(new BorderLayout(8, 4));
	parentPanel.add(actionNamePanel, BorderLayout.CENTER);

	return parentPanel;
}

private JPanel createNameTFPanel(String currentName)
{
    JPanel mainPanel = new JPanel();
    BoxLayout mainLayout = new BoxLayout(mainPanel, BoxLayout.Y_AXIS);
    mainPanel.setLayout(mainLayout);
    JPanel namePanel = new JPanel();
    BoxLayout nameLayout = new BoxLayout(namePanel, BoxLayout.X_AXIS);
    namePanel.setLayout(nameLayout);
    JLabel nameLabel = new JLabel(NAME_LABEL);
    nameTF = new NTextField();
    if (currentName != null)
    {
        nameTF.setText(currentName);
    }
    // Width is set from a sample string, not from the current name.
    ViewUtil.resizeField2(nameTF.getFont(), nameTF, "Probably a good length...");
    nameTF.addKeyListener(this);
    namePanel.add(nameLabel);
    namePanel.add(nameTF);
    actionNameText = new JTextField();
    actionNameText.setEditable(false);
    Dimension prefDim = namePanel.getPreferredSize();
    Dimension maxDim = namePanel.getMaximumSize();
    // Caps the row's height at its preferred height so the vertical glue below takes any extra
    // space.
    maxDim.height = prefDim.height;
    namePanel.setMaximumSize(maxDim);
    mainPanel.add(namePanel);
    mainPanel.add(Box.createVerticalGlue());

    return mainPanel;
}

/**
 * Size options: a check box enabling them, four mutually exclusive radio buttons and three percent
 * fields. adjustSizeRB enables only the field that matches the selected radio button.
 */
private JPanel createSizePanel(SizeEnabled enableSize, String originalPct, String trueUpPct, String leavesPct)
{
    JPanel parentPanel = new JPanel();
    BoxLayout vBoxLayout = new BoxLayout(parentPanel, BoxLayout.Y_AXIS);
    parentPanel.setLayout(vBoxLayout);
	parentPanel.setBorder(ViewUtil.getTitleBorder(""));

    sizeButtonGroup = new ButtonGroup();
    // Any size mode other than SizeNotEnabled ticks the check box.
    boolean booleanEnableSize = (SizeEnabled.SizeNotEnabled == enableSize) ? false : true;
    enableSizeCB = new JCheckBox(ENABLE_SIZE_LABEL, booleanEnableSize);
	enableSizeActionRB = new JRadioButton(ENABLE_SIZE_ACTION_LABEL); 
	enableSizeOriginalPctRB = new JRadioButton(ENABLE_SIZE_ORIGINAL_PCT_LABEL);
	enableSizeTrueUpPctRB = new JRadioButton(ENABLE_SIZE_TRUE_UP_PCT_LABEL);
	enableSizeLeavesPctRB = new JRadioButton(ENABLE_SIZE_LEAVES_PCT_LABEL);
	enableSizeOriginalPctTF = new JTextField(originalPct);
	// On focus loss, a value outside 1..100 or a non-numeric value is reported and replaced by
	// entry 0's value, or '100' when the list is empty, and focus returns to the field with its
	// text selected. A valid value is saved into the selected entry.
	enableSizeOriginalPctTF.addFocusListener( new FocusListener()
		 {
             public void focusLost(FocusEvent e)
             {
            	 String value = "100";
        		 if (listButtonModel.size() > 0)
        		 {	
            		 ListButtonData data = (ListButtonData) listButtonModel.get(0);
            		 value = data.getOriginalPct();
        		 }
            	 if(!validateIntValue( ( (JTextField) e.getSource() ), value ))
                 {
                     ( (JTextField) e.getSource() ).requestFocusInWindow();
                     ( (JTextField) e.getSource() ).selectAll();
                 }
            	 else
            		 saveSizeEnabledOriginalPct(listButtonList.getSelectedIndex());
             }
             public void focusGained(FocusEvent e)
             {
                 ((JTextField) e.getSource()).selectAll();
             }
		});
	
	// Same validation and save as the original-percent field, for the true-up value.
	enableSizeTrueUpPctTF = new JTextField(trueUpPct);
	enableSizeTrueUpPctTF.addFocusListener( new FocusListener()
		 {
             public void focusLost(FocusEvent e)
             {
            	 String value = "100";
        		 if (listButtonModel.size() > 0)
        		 {	
            		 ListButtonData data = (ListButtonData) listButtonModel.get(0);
            		 value = data.getTrueUpPct();
        		 }
            	 if(!validateIntValue( ( (JTextField) e.getSource() ), value ))
                 {
                     ( (JTextField) e.getSource() ).requestFocusInWindow();
                     ( (JTextField) e.getSource() ).selectAll();
                 }
            	 else
            		 saveSizeEnabledTrueUpPct(listButtonList.getSelectedIndex());
             }
             public void focusGained(FocusEvent e)
             {
                 ((JTextField) e.getSource()).selectAll();
             }
		});
	
	// Same validation and save, for the leaves value.
	enableSizeLeavesPctTF = new JTextField(leavesPct);
	enableSizeLeavesPctTF.addFocusListener( new FocusListener()
		 {
             public void focusLost(FocusEvent e)
             {
            	 String value = "100";
        		 if (listButtonModel.size() > 0)
        		 {	
            		 ListButtonData data = (ListButtonData) listButtonModel.get(0);
            		 value = data.getLeavesPct();
        		 }
            	 if(!validateIntValue( ( (JTextField) e.getSource() ), value ))
                 {
                     ( (JTextField) e.getSource() ).requestFocusInWindow();
                     ( (JTextField) e.getSource() ).selectAll();
                 }
            	 else
            		 saveSizeEnabledLeavesPct(listButtonList.getSelectedIndex());
             }
             public void focusGained(FocusEvent e)
             {
                 ((JTextField) e.getSource()).selectAll();
             }
		});
	sizeButtonGroup.add(enableSizeActionRB);
	sizeButtonGroup.add(enableSizeOriginalPctRB);
	sizeButtonGroup.add(enableSizeTrueUpPctRB);
	sizeButtonGroup.add(enableSizeLeavesPctRB);
	enableSizeCB.addActionListener(this);

	JPanel rbPanel = new JPanel();
    rbPanel.setLayout(new FormLayout("default, 1dlu, 18dlu",
            "12dlu, 2dlu, 12dlu, 2dlu, 12dlu, 2dlu, 12dlu"));
	rbPanel.add(enableSizeActionRB, cell.xy(1, 1));
	rbPanel.add(new JLabel(), cell.xy(3, 1));	
	rbPanel.add(enableSizeOriginalPctRB, cell.xy(1, 3));
	rbPanel.add(enableSizeOriginalPctTF, cell.xy(3, 3));
	rbPanel.add(enableSizeTrueUpPctRB, cell.xy(1, 5));
	rbPanel.add(enableSizeTrueUpPctTF, cell.xy(3, 5));
	rbPanel.add(enableSizeLeavesPctRB, cell.xy(1, 7));
	rbPanel.add(enableSizeLeavesPctTF, cell.xy(3, 7));
	
    JPanel cbPanel = new JPanel();
    BoxLayout cbBoxLayout = new BoxLayout(cbPanel, BoxLayout.X_AXIS);
    cbPanel.setLayout(cbBoxLayout);
    cbPanel.add(enableSizeCB);
    cbPanel.add(Box.createHorizontalGlue());
    JPanel rbParentPanel = new JPanel();
    BoxLayout rbBoxLayout = new BoxLayout(rbParentPanel, BoxLayout.X_AXIS);
    rbParentPanel.setLayout(rbBoxLayout);
    rbParentPanel.add(Box.createHorizontalStrut(10));
    rbParentPanel.add(rbPanel);
    
    parentPanel.add(cbPanel);
    parentPanel.add(rbParentPanel);

	// Action sizing is the default, replaced when the stored mode is one of the percent modes;
	// SizeNotEnabled leaves it selected with the group disabled.
	enableSizeActionRB.setSelected(true);
	
	if(enableSize == SizeEnabled.SizeOriginal)
		enableSizeOriginalPctRB.setSelected(true);
	else if(enableSize == SizeEnabled.SizeTrueUp)
		enableSizeTrueUpPctRB.setSelected(true);
	else if(enableSize == SizeEnabled.SizeLeaves)
		enableSizeLeavesPctRB.setSelected(true);
	
	enableSizeActionRB.addActionListener(this);
	enableSizeOriginalPctRB.addActionListener(this);
	enableSizeTrueUpPctRB.addActionListener(this);
	enableSizeLeavesPctRB.addActionListener(this);
	// Enables or disables the radio buttons and percent fields to match the check box and the
	// chosen mode.
	adjustSizeRB();
    
    return parentPanel;
}

/**
 * Price options: an enabling check box and static, target or dynamic pricing, with static
 * preselected unless the stored mode is dynamic or target.
 */
private JPanel createPricePanel(PriceEnabled enablePrice)
{
    JPanel parentPanel = new JPanel();
    BoxLayout vBoxLayout = new BoxLayout(parentPanel, BoxLayout.Y_AXIS);
    parentPanel.setLayout(vBoxLayout);
	parentPanel.setBorder(ViewUtil.getTitleBorder(""));

    priceButtonGroup = new ButtonGroup();
	boolean booleanEnablePrice = (PriceEnabled.PriceNotEnabled == enablePrice) ? false : true;
	enablePriceCB = new JCheckBox(ENABLE_PRICE_LABEL, booleanEnablePrice);
	enableStaticPriceRB = new JRadioButton(ENABLE_PRICE_STATIC_LABEL);
	enableTargetPriceRB = new JRadioButton(ENABLE_PRICE_TARGET_LABEL);
	enableDynamicPriceRB = new JRadioButton(ENABLE_PRICE_DYNAMIC_LABEL);
	priceButtonGroup.add(enableStaticPriceRB);
	priceButtonGroup.add(enableTargetPriceRB);
	priceButtonGroup.add(enableDynamicPriceRB);
	enablePriceCB.addActionListener(this);

	JPanel rbPanel = new JPanel();
    rbPanel.setLayout(new FormLayout("default",
            "12dlu, 2dlu, 12dlu, 2dlu, 12dlu"));

	rbPanel.add(enableStaticPriceRB, cell.xy(1, 1));
	rbPanel.add(enableTargetPriceRB, cell.xy(1, 3));
	rbPanel.add(enableDynamicPriceRB, cell.xy(1, 5));
	
    JPanel cbPanel = new JPanel();
    BoxLayout cbBoxLayout = new BoxLayout(cbPanel, BoxLayout.X_AXIS);
    cbPanel.setLayout(cbBoxLayout);
    cbPanel.add(enablePriceCB);
    cbPanel.add(Box.createHorizontalGlue());
    JPanel rbParentPanel = new JPanel();
    BoxLayout rbBoxLayout = new BoxLayout(rbParentPanel, BoxLayout.X_AXIS);
    rbParentPanel.setLayout(rbBoxLayout);
    rbParentPanel.add(Box.createHorizontalStrut(10));
    rbParentPanel.add(rbPanel);
    
    parentPanel.add(cbPanel);
    parentPanel.add(rbParentPanel);


	enableStaticPriceRB.setSelected(true);
	
	if(enablePrice == PriceEnabled.PriceDynamic)
		enableDynamicPriceRB.setSelected(true);
	else if(enablePrice == PriceEnabled.PriceTarget)
		enableTargetPriceRB.setSelected(true);

	enableStaticPriceRB.addActionListener(this);
	enableTargetPriceRB.addActionListener(this);
	enableDynamicPriceRB.addActionListener(this);
	// Radio buttons are enabled only while the check box is both selected and enabled.
	adjustPriceRB();
	
    return parentPanel;
}

/**
 * Route options: an enabling check box, with route-to-destination listed above route-to-all;
 * route-all is preselected unless the stored mode is RouteDest.
 */
private JPanel createRoutePanel(RouteEnabled enableRoute)
{
    JPanel parentPanel = new JPanel();
    BoxLayout vBoxLayout = new BoxLayout(parentPanel, BoxLayout.Y_AXIS);
    parentPanel.setLayout(vBoxLayout);
	parentPanel.setBorder(ViewUtil.getTitleBorder(""));

    routeButtonGroup = new ButtonGroup();
	boolean booleanEnableRoute = (RouteEnabled.RouteNotEnabled == enableRoute) ? false : true;
	enableRouteCB = new JCheckBox(ENABLE_ROUTE_LABEL, booleanEnableRoute);
	routeAllRB = new JRadioButton(ENABLE_ROUTE_ALL_LABEL);
	routeDestRB = new JRadioButton(ENABLE_ROUTE_DEST_LABEL);
	routeButtonGroup.add(routeAllRB);
	routeButtonGroup.add(routeDestRB);
	enableRouteCB.addActionListener(this);

	JPanel rbPanel = new JPanel();
    rbPanel.setLayout(new FormLayout("default",
            "12dlu, 2dlu, 12dlu"));
	rbPanel.add(routeDestRB, cell.xy(1, 1));
	rbPanel.add(routeAllRB, cell.xy(1, 3));
	
    JPanel cbPanel = new JPanel();
    BoxLayout cbBoxLayout = new BoxLayout(cbPanel, BoxLayout.X_AXIS);
    cbPanel.setLayout(cbBoxLayout);
    cbPanel.add(enableRouteCB);
    cbPanel.add(Box.createHorizontalGlue());
    JPanel rbParentPanel = new JPanel();
    BoxLayout rbBoxLayout = new BoxLayout(rbParentPanel, BoxLayout.X_AXIS);
    rbParentPanel.setLayout(rbBoxLayout);
    rbParentPanel.add(Box.createHorizontalStrut(10));
    rbParentPanel.add(rbPanel);
    
    parentPanel.add(cbPanel);
    parentPanel.add(rbParentPanel);


	routeAllRB.setSelected(true);
	
	if(enableRoute == RouteEnabled.RouteDest)
		routeDestRB.setSelected(true);

	routeAllRB.addActionListener(this);
	routeDestRB.addActionListener(this);
	adjustRouteRB();
	
    return parentPanel;
}

/**
 * Allocation layout header: name field, confirmation and leveling check boxes, and color choosers.
 * Confirmation and leveling start from the definition, with leveling inverted because the box
 * means disable.
 */
protected JPanel createAllocationBunchingActionNamePanel(ActionButtonDefinition actionDef)
{
	FontList accountList = FontList.getMasterList();
	accountList.getFont("Button");
	Border border = ViewUtil.getTitleBorder(MAIN_PANEL_TITLE);
	JPanel namePanel = new JPanel(new BorderLayout(GAP_SIZE, GAP_SIZE));
	namePanel.setOpaque(false);
	JLabel nameLabel = new JLabel(NAME_LABEL);
	nameTF = new NTextField();
	if (actionDef.getCurrentName() != null)
	{
		nameTF.setText(actionDef.getCurrentName());
	}
    ViewUtil.resizeField2(nameTF.getFont(), nameTF, "Probably a good length...");
	nameTF.addKeyListener(this);

	preLoadCB = new JCheckBox(PRE_LOAD_LABEL, actionDef.isRequireConfirm());
	preLoadCB.addActionListener(this);

    disableLevelingCheckBox = new JCheckBox(DISABLE_LEVELING_LABEL, !actionDef.isEnableLeveling());
    // Two listeners: this one remembers the user's choice for adjustActionSelected, and the panel
    // listener saves it into the selected entry.
    disableLevelingCheckBox.addActionListener(new ActionListener()
    {
        public void actionPerformed(ActionEvent e)
        {
            disableLevelingSelection = disableLevelingCheckBox.isSelected();
        }
    });
    disableLevelingCheckBox.addActionListener(this);
	
	JPanel nameParentPanel = new JPanel();
	nameParentPanel.setBorder(border);
	nameParentPanel.setOpaque(false);
	nameParentPanel.setLayout(new BorderLayout(GAP_SIZE * 6, GAP_SIZE));
	namePanel.add(nameLabel, BorderLayout.WEST);
	namePanel.add(nameTF, BorderLayout.CENTER);	
	actionNameText = new JTextField();
	actionNameText.setEditable(false);

	createAccountToggleButtons(tradingAccounts);

	nameParentPanel.add(namePanel, BorderLayout.WEST);
	JPanel cbPanel = new JPanel(new BorderLayout(GAP_SIZE * 6, GAP_SIZE));
	cbPanel.setOpaque(false);
	cbPanel.add(preLoadCB, BorderLayout.CENTER);
	cbPanel.add(disableLevelingCheckBox, BorderLayout.WEST);
	JPanel colorpanel = createButtonColorPanel();
    colorpanel.setOpaque(false);
	nameParentPanel.add(colorpanel, BorderLayout.EAST);
	nameParentPanel.add(cbPanel, BorderLayout.SOUTH);
	
	return nameParentPanel;
}

protected JPanel createAllocationBunchingButtionActionPanel(ActionButtonDefinition actionDef)
{
	JPanel parentPanel = new JPanel(new BorderLayout(8, 4));
	JComponent actionNamePanel = createAccountToggleButtons(tradingAccounts);
	parentPanel.add(actionNamePanel, BorderLayout.CENTER);
	parentPanel.setOpaque(false);
	
	return parentPanel;
}

/**
 * Fallback layout for action types without rows: name field and colors on top, and a read-only
 * field with the chosen action's name below.
 */
protected JPanel createNamePanel(String currentName)
{
	FontList accountList = FontList.getMasterList();
	accountList.getFont("Button");
	Border border = ViewUtil.getTitleBorder(MAIN_PANEL_TITLE);
	JPanel parentPanel = new JPanel(new BorderLayout(8, 4));
	parentPanel.setBorder(BorderFactory.createCompoundBorder(border, new EmptyBorder(0,GAP_SIZE,GAP_SIZE,GAP_SIZE)));
	JPanel namePanel = new JPanel(new BorderLayout(4, 4));
	JLabel nameLabel = new JLabel(NAME_LABEL);
	nameTF = new NTextField();
	if (currentName != null)
	{
		nameTF.setText(currentName);
	}
    ViewUtil.resizeField2(nameTF.getFont(), nameTF, "Probably a good length...");
	nameTF.addKeyListener(this);
	
	JPanel nameParentPanel = new JPanel();
	nameParentPanel.setLayout(new BorderLayout(4, 4));
	namePanel.add(nameLabel, BorderLayout.WEST);
	namePanel.add(nameTF, BorderLayout.CENTER);	

	
	//Action name is read only
	JPanel actionNamePanel = new JPanel(new BorderLayout(4, 4));
	// Label for the read-only action name field, which adjustActionSelected fills through
	// setActionNameText.
	JLabel actionNameLabel = new JLabel(ACTION_LABEL);
	actionNameText = new JTextField();
	actionNameText.setEditable(false);
	actionNamePanel.add(actionNameLabel, BorderLayout.WEST);
	actionNamePanel.add(actionNameText, BorderLayout.CENTER);
	
	nameParentPanel.add(namePanel, BorderLayout.WEST);
	JPanel colorpanel = createButtonColorPanel();
	nameParentPanel.add(colorpanel, BorderLayout.EAST);
	
	parentPanel.add(nameParentPanel, BorderLayout.NORTH);
	parentPanel.add(actionNamePanel, BorderLayout.SOUTH);
	return parentPanel;
}

protected JPanel createActionPanel(String currentName)
{
	return new JPanel();
}

/**
 * Each call creates new chooser buttons and rebinds foregroundButton and backgroundButton, so the
 * color getters read the choosers of the last panel built.
 */
protected JPanel createButtonColorPanel()
{
	foregroundButton = new NColorChooserButton(currentForeground);
	backgroundButton = new NColorChooserButton(currentBackground);

	JLabel foregroundLabel = new JLabel(FOREGROUND_COLOR_LABEL);
	JLabel backgroundLabel = new JLabel(BACKGROUND_COLOR_LABEL);

	JPanel panel = new JPanel(new FormLayout("default, 5px, default, 5px, default, 5px, default", "default"));
	CellConstraints cell = new CellConstraints();
	panel.add(foregroundLabel, cell.xy(1, 1));
	panel.add(foregroundButton, cell.xy(3, 1));
	panel.add(backgroundLabel, cell.xy(5, 1));
	panel.add(backgroundButton, cell.xy(7, 1));
	return panel;
}

public Color getButtonForeground()
{
	return foregroundButton.getColor();
}

public Color getButtonBackground()
{
	return backgroundButton.getColor();
}

public String getButtonName()
{
	return nameTF.getText();
}

/**
 * Without the confirmation check box, which only the allocation layout builds, confirmation reads
 * as not required.
 */
public boolean isConfirmRequired()
{
	boolean confirmRequired = false;
	if (preLoadCB != null)
	{
		confirmRequired = preLoadCB.isSelected();
	}
	
	return confirmRequired;
}
/**
 * Indexed getters read the stored entry at that list position and return a fixed default for any
 * index outside the list: false for confirm and spacer, true for leveling, not-enabled for size,
 * price and route, and '100' for the percent values.
 */
public boolean isConfirmRequired(int index)
{
	boolean confirmRequired = false;
	if (index >= 0 && index < listButtonModel.size())
	{
		ListButtonData data = (ListButtonData) listButtonModel.get(index);
		confirmRequired = data.isRequireConfirm();
	}
	
	return confirmRequired;
}
public boolean isLevelingEnabled()
{
	boolean levelingEnabled = true;
	if (disableLevelingCheckBox != null)
	{
		levelingEnabled = ! disableLevelingCheckBox.isSelected();
	}
	
	return levelingEnabled;
}
public boolean isLevelingEnabled(int index)
{
	boolean levelingEnabled = true;
	if (index >= 0 && index < listButtonModel.size())
	{
		ListButtonData data = (ListButtonData) listButtonModel.get(index);
		levelingEnabled = ! data.isDisableLeveling();
	}
	
	return levelingEnabled;
}
public boolean isButtonSpacer(int index)
{
	boolean spacer = false;
	if (index >= 0 && index < listButtonModel.size())
	{
		ListButtonData data = (ListButtonData) listButtonModel.get(index);
		spacer = data.isSpacer();
	}
	
	return spacer;
}
public SizeEnabled getSizeEnabled(int index)
{
	SizeEnabled sizeEnabled = SizeEnabled.SizeNotEnabled;
	if (index >= 0 && index < listButtonModel.size())
	{
		ListButtonData data = (ListButtonData) listButtonModel.get(index);
		sizeEnabled = data.getSizeEnabled();
	}
	
	return sizeEnabled;
}
public String getOriginalPct(int index)
{
	String originalPct = "100";
	if (index >= 0 && index < listButtonModel.size())
	{
		ListButtonData data = (ListButtonData) listButtonModel.get(index);
		originalPct = data.getOriginalPct();
	}
	
	return originalPct;
}
public String getTrueUpPct(int index)
{
	String trueUpPct = "100";
	if (index >= 0 && index < listButtonModel.size())
	{
		ListButtonData data = (ListButtonData) listButtonModel.get(index);
		trueUpPct = data.getTrueUpPct();
	}
	
	return trueUpPct;
}
public String getLeavesPct(int index)
{
	String leavesPct = "100";
	if (index >= 0 && index < listButtonModel.size())
	{
		ListButtonData data = (ListButtonData) listButtonModel.get(index);
		leavesPct = data.getLeavesPct();
	}
	
	return leavesPct;
}
/**
 * Maps the check box and radio buttons to a size mode. An unticked or missing check box gives
 * SizeNotEnabled; otherwise the first selected radio button in the order action, original,
 * true-up, leaves decides, and no selection also gives SizeNotEnabled.
 */
public SizeEnabled getSizeEnabled()
{
	SizeEnabled sizeEnabled = SizeEnabled.SizeNotEnabled;
	
	if (enableSizeCB != null && enableSizeCB.isSelected())
	{
		if(enableSizeActionRB.isSelected())
			sizeEnabled = SizeEnabled.SizeAction;
		else if(enableSizeOriginalPctRB.isSelected())
			sizeEnabled = SizeEnabled.SizeOriginal;
		else if(enableSizeTrueUpPctRB.isSelected())
			sizeEnabled = SizeEnabled.SizeTrueUp;
		else if(enableSizeLeavesPctRB.isSelected())
			sizeEnabled = SizeEnabled.SizeLeaves;
	}
	
	return sizeEnabled;
}
/**
 * Same mapping for price, in the order static, target, dynamic.
 */
public PriceEnabled getPriceEnabled()
{
	PriceEnabled priceEnabled = PriceEnabled.PriceNotEnabled;
	
	if (enablePriceCB != null && enablePriceCB.isSelected())
	{
		if(enableStaticPriceRB.isSelected())
			priceEnabled = PriceEnabled.PriceStatic;
		else if(enableTargetPriceRB.isSelected())
			priceEnabled = PriceEnabled.PriceTarget;
		else if(enableDynamicPriceRB.isSelected())
			priceEnabled = PriceEnabled.PriceDynamic;
	}
	
	return priceEnabled;
}
public PriceEnabled getPriceEnabled(int index)
{
	PriceEnabled priceEnabled = PriceEnabled.PriceNotEnabled;
	if (index >= 0 && index < listButtonModel.size())
	{
		ListButtonData data = (ListButtonData) listButtonModel.get(index);
		priceEnabled = data.getPriceEnabled();
	}
	
	return priceEnabled;
}
public RouteEnabled getRouteEnabled()
{
	RouteEnabled routeEnabled = RouteEnabled.RouteNotEnabled;
	
	if (enableRouteCB != null && enableRouteCB.isSelected())
	{
		if(routeAllRB.isSelected())
			routeEnabled = RouteEnabled.RouteAll;
		else if(routeDestRB.isSelected())
			routeEnabled = RouteEnabled.RouteDest;
	}

	return routeEnabled;
}
public RouteEnabled getRouteEnabled(int index)
{
	RouteEnabled routeEnabled = RouteEnabled.RouteNotEnabled;
	if (index >= 0 && index < listButtonModel.size())
	{
		ListButtonData data = (ListButtonData) listButtonModel.get(index);
		routeEnabled = data.getRouteEnabled();
	}

	return routeEnabled;
}
/**
 * Returns the field text as typed, validated only by the focus listeners, or '100' when the size
 * panel was never built.
 */
public String getOriginalPct()
{
	String pct = "100";
	if (enableSizeOriginalPctTF != null)
		pct = enableSizeOriginalPctTF.getText();
	return pct;
}
public String getTrueUpPct()
{
	String pct = "100";
	if (enableSizeTrueUpPctTF != null)
		pct = enableSizeTrueUpPctTF.getText();
	return pct;
}
public String getLeavesPct()
{
	String pct = "100";
	if (enableSizeLeavesPctTF != null)
		pct = enableSizeLeavesPctTF.getText();
	return pct;
}
public boolean getListOpenAbove()
{
	return listOpenAbove.isSelected();
}
public void setListOpenAbove(boolean openAbove)
{
	listOpenAbove.setSelected(openAbove);
}

public JTextField getActionNameText()
{
    return actionNameText;
}

public void setActionNameText(String textStr)
{
	actionNameText.setText(textStr);
}
/**
 * Disabling also deselects each row, so no row stays a target of the next action choice.
 */
public void setActionButtonsEnabled(boolean enabled)
{
	Iterator<AbstractButton> iterator = orderSecuritiesButtonGroup.iterator();
	while (iterator.hasNext())
	{
		AbstractButton tmpButton = iterator.next();
		tmpButton.setEnabled(enabled);
		if(!enabled)
			tmpButton.setSelected(false);
	}
}
/**
 * Resets every row label to NONE without touching any entry map; updateActionNames then paints
 * back the assigned names.
 */
public void clearAllActionNames()
{
	if (isTradeManager)
	{
	    clearAllTradeManageActionNames();
	}
	else
	{
	    clearAllOrderActionNames();
	}
	clearAllAllocationActions();
}
private void clearAllTradeManageActionNames()
{

	for (int i = 0; i < securitiesAndExchangesKeys.length; i++)
	{
			setButtonPanelDescription(BUY_ID_LABEL + securitiesAndExchangesKeys[i], NONE);
			setButtonPanelDescription(SELL_ID_LABEL + securitiesAndExchangesKeys[i], NONE);
	}
}
private void clearAllOrderActionNames()
{
	for(int i = 0; i < securitiesAndExchangesKeys.length; i++)
	{
        setButtonPanelDescription(securitiesAndExchangesKeys[i], NONE);
	}
}
private void clearAllAllocationActions()
{
    if (actionTypesAccepted.contains(AllocationBunchingAction.class))
    {
    	for(int i = 0; i < tradingAccounts.size(); i++)
    	{
    		try
    		{
    			String accountName = tradingAccounts.get(i).getAccountName();
    			setButtonPanelDescription(accountName, NONE);
    		}
    		catch (Exception ex)
    		{ex.printStackTrace();}
    	}
    }
}
/**
 * Only non-null assignments are painted, so a row whose value is null keeps whatever label it had,
 * which is why clearAllActionNames runs first.
 */
public void updateActionNames()
{
    Set<String> keySet = getActiveOrderActionCollection().keySet();
    for (String key : keySet)
    {
        NeoPluginDescription description = getActiveOrderActionCollection().get(key);
        if (description != null)
        {
           setButtonPanelDescription(key, description.getName()); 
        }
    }
}
/**
 * Copies one button of an existing list into the entry at index, creating the entry by appending
 * when index equals the current size. Toggle buttons carry size, price, route and percent
 * settings; ordinary buttons carry confirm and leveling. A JSeparator becomes a spacer entry that
 * replaces, or is inserted at, index.
 */
private void addButton(JComponent comp, int index)
{
	if (comp instanceof ActionButtonPanel)
	{
		ActionButtonPanel actionButton = (ActionButtonPanel) comp;
		ListButtonData data;
		if(index < listButtonModel.size())
		{
			data = (ListButtonData) listButtonModel.get(index);
			data.setName(actionButton.button.getText());
		}
		else
		{
			data = new ListButtonData(actionButton.button.getText());
			listButtonModel.addElement(data);
		}
		// The specific subtype is tested first; any other ActionButtonPanel takes the second
		// branch.
		if (actionButton instanceof CBActionButtonPanel)
		{
			CBActionButton cbButton = (CBActionButton) actionButton.button;
			data.setSizeEnabled(cbButton.getSizeEnabled());
			data.setPriceEnabled(cbButton.getPriceEnabled());
			data.setRouteEnabled(cbButton.getRouteEnabled());
			data.setOriginalPct(cbButton.getOriginalPct());
			data.setTrueUpPct(cbButton.getTrueUpPct());
			data.setLeavesPct(cbButton.getLeavesPct());
		}
		else if (actionButton instanceof ActionButtonPanel)
		{
			NActionButton button = actionButton.button; 
			data.setRequireConfirm(button.isConfirmRequired());
			data.setDisableLeveling(! button.isLevelingEnabled());
		}
		// The entry is selected before its actions are loaded, because the init methods write
		// through getActiveOrderActionCollection, which reads the current selection.
		listButtonList.setSelectedIndex(index);
        if (isTradeManager)
        {
        	initCBOrderActions(actionButton.button.getNeoActionIDs());
        }
        else
        {
    		initOrderActions(actionButton.button.getNeoActionIDs());
        }
		initAllocationActions(actionButton.button.getNeoActionIDs());
	}
	else if (comp instanceof JSeparator)
	{
		// A separator in the existing list becomes a spacer entry, and any entry already at that
		// position is replaced.
		ListButtonData newData = new ListButtonData(true);
		if(index < listButtonModel.size())
		{
			listButtonModel.remove(index);
		}
		listButtonModel.add(index, newData);
	}
}
/**
 * Builds the action array for the selected entry in one of three shapes. Allocation: only non-null
 * descriptions, in account order, so the array can be shorter than the account list. Trade
 * manager: buy and sell for key i at 2*i and 2*i+1, so three keys give six slots. Otherwise: one
 * slot per key. The two non-allocation shapes keep null slots so positions still match keys.
 */
public Object[] getSelectedOrderActions()
{
    Object[] plugins = null;
    if (actionTypesAccepted.contains(AllocationBunchingAction.class))
    {
    	List<NeoPluginDescription> pluginDescriptions = new Vector<>();
    	for (int i = 0; i < tradingAccounts.size(); i++)
    	{
    		try
    		{
	    		String accountName = tradingAccounts.get(i).getAccountName();
		    	NeoPluginDescription pluginDesc = getActiveOrderActionCollection().get(accountName);
		    	if (pluginDesc != null)
		    	{
		    		pluginDescriptions.add(pluginDesc);
		    	}
    		}
    		catch (Exception ex)
    		{ex.printStackTrace();}
    	}
    	plugins = new Object[pluginDescriptions.size()];
    	for (int i = 0; i < pluginDescriptions.size(); i++)
    	{
    		plugins[i] = pluginDescriptions.get(i);
    	}

    }
    else if (isTradeManager)
    {
	    plugins = new Object[securitiesAndExchangesKeys.length * 2];
	    for (int i = 0; i < securitiesAndExchangesKeys.length; i++)
	    {
	    	NeoPluginDescription buyPluginDescription = getActiveOrderActionCollection().get(BUY_ID_LABEL + securitiesAndExchangesKeys[i]);
	        NeoPluginDescription sellPluginDescription = getActiveOrderActionCollection().get(SELL_ID_LABEL + securitiesAndExchangesKeys[i]);
	        int buyIndex = i * 2;
	        final int sellIndex = buyIndex + 1;
	    	plugins[buyIndex] = buyPluginDescription;
	    	plugins[sellIndex] = sellPluginDescription;
	    }
    }
    else
    {
	    plugins = new Object[securitiesAndExchangesKeys.length];
	    for (int i = 0; i < securitiesAndExchangesKeys.length; i++)
	    {
		    NeoPluginDescription pluginDescription = getActiveOrderActionCollection().get(securitiesAndExchangesKeys[i]);
	    	plugins[i] = pluginDescription;	
	    }
    }

    return plugins;
}
/**
 * Same shapes as above, read from the entry at index instead of the selected one; index is
 * expected to be a valid list position.
 */
public Object[] getSelectedOrderActions(int index)
{
	Object[] plugins = null;
	if (actionTypesAccepted.contains(AllocationBunchingAction.class))
	{
		List<NeoPluginDescription> pluginDescriptions = new Vector<>();
		for (int i = 0; i < tradingAccounts.size(); i++)
		{
			try
			{
				String accountName = (tradingAccounts.get(i)).getAccountName();
				NeoPluginDescription pluginDesc = getOrderActionCollection(index).get(accountName);
				if (pluginDesc != null)
				{
					pluginDescriptions.add(pluginDesc);
				}
			}
			catch (Exception ex)
			{ex.printStackTrace();}
		}
		plugins = new Object[pluginDescriptions.size()];
		for (int i = 0; i < pluginDescriptions.size(); i++)
		{
			plugins[i] = pluginDescriptions.get(i);
		}

	}
	else if (isTradeManager)
	{
		plugins = new Object[securitiesAndExchangesKeys.length * 2];
		for (int i = 0; i < securitiesAndExchangesKeys.length; i++)
		{
			NeoPluginDescription buyPluginDescription = getOrderActionCollection(index).get(BUY_ID_LABEL + securitiesAndExchangesKeys[i]);
			NeoPluginDescription sellPluginDescription = getOrderActionCollection(index).get(SELL_ID_LABEL + securitiesAndExchangesKeys[i]);
			int buyIndex = i * 2;
			int sellIndex = (i * 2) + 1;
			plugins[buyIndex] = buyPluginDescription;
			plugins[sellIndex] = sellPluginDescription;
		}
	}
	else
	{
		plugins = new Object[securitiesAndExchangesKeys.length];
		for (int i = 0; i < securitiesAndExchangesKeys.length; i++)
		{
			NeoPluginDescription pluginDescription = (getOrderActionCollection(index)).get(securitiesAndExchangesKeys[i]);
			plugins[i] = pluginDescription;
		}
	}

	return plugins;
}
/**
 * Types without rows take their selection from the plugin list panel; row-based types go through
 * the entry maps.
 */
public Object[] getSelectedActions()
{
	Object[] plugins = new Object[0];
	if (! isOrderTypeAccepted() && ! actionTypesAccepted.contains(AllocationBunchingAction.class))
	{
		plugins = actionListPanel.getSelectedPlugins();
	}
	else
	{
		plugins = getSelectedOrderActions();
	}
	
	return plugins;
}
/**
 * For row-less types the plugin list selection is returned whatever the index.
 */
public Object[] getSelectedActions(int index)
{
	Object[] plugins = new Object[0];
	if (! isOrderTypeAccepted() && ! actionTypesAccepted.contains(AllocationBunchingAction.class))
	{
		plugins = actionListPanel.getSelectedPlugins();
	}
	else
	{
		plugins = getSelectedOrderActions(index);
	}
	
	return plugins;
}
/**
 * Type-ahead over the account rows. Backspace drops the last buffered character and any other
 * character is appended; the first account whose display name starts with the buffer, ignoring
 * case, is scrolled to. With 20-pixel rows, buffer 'ab' matching the account at index 3 scrolls to
 * 60. A space only scrolls; other characters also click that row.
 */
private void scrollToButton(char keyChar)
{
    typing = true;
    if (keyChar == KeyEvent.VK_BACK_SPACE)
    {
    	if (accountStringBuilder.length() > 0)
    	{
    		accountStringBuilder.deleteCharAt(accountStringBuilder.length() - 1);
    	}
    }
    else
    {
    	accountStringBuilder.append(keyChar);
    }
    
    String keyStr = accountStringBuilder.toString();
    for (int i = 0; i < tradingAccounts.size(); i++)
    {
    	OEMessageAccount account = tradingAccounts.get(i);
    	String name = account.getDisplayName();
    	// Names shorter than the buffer cannot match and are skipped.
    	if (name.length() >= accountStringBuilder.length())
    	{
	    	String substring = name.substring(0, accountStringBuilder.length());
	    	if (keyStr.equalsIgnoreCase(substring))
	    	{
	    		int value = buttonHeight * i;
	    		buttonScroller.getVerticalScrollBar().setValue(value);
	    		if (keyChar != KeyEvent.VK_SPACE)
	    		{
	    			try
		    		{
		    			String accountName = (account.getAccountName());
		        		OrderToggleButtonPanel buttonPanel = (OrderToggleButtonPanel) toggleButtons.get(accountName);
		        		if (buttonPanel != null)
		        		{
		        			buttonPanel.doClick();
		        		}
		    		}
		    		catch (Exception ex)
		    		{ex.printStackTrace();}
	    		}
	    		return;
	    	}
    	}
    }
}
/**
 * Only key presses on toggle rows feed the type-ahead; every typed key also mirrors the name field
 * into a single-entry list.
 */
public void keyTyped(KeyEvent e)
{
	Object source = e.getSource();
	if (source instanceof JToggleButton)
	{
		char keyChar = e.getKeyChar();
		scrollToButton(keyChar);
	}
	updateListName(nameTF.getText());
}

public void keyPressed(KeyEvent e)
{
}

/**
 * Re-evaluates the external enable button and mirrors the name again once the key is released, so
 * the list entry ends up with the field's final text.
 */
public void keyReleased(KeyEvent e)
{
	if (adjustButton != null)
		adjustButton();
    updateListName(nameTF.getText());
}
/**
 * The list entry follows the name field only while the list has exactly one entry; with several
 * entries each keeps its own name.
 */
protected void updateListName(String name)
{
		if (listButtonModel.getSize() == 1)
		{
			ListButtonData data = ((ListButtonData) listButtonModel.getElementAt(0));
			data.setName(name);
			listButtonModel.updateNow(0);
		}
}

/**
 * Updates a row label after an assignment change, showing NONE for null. In trade-manager order
 * mode with an action, a MultiAction is judged by its first leg and an OrderAction by itself. The
 * label changes only if the trade type attribute fits the row: 1 or 99 for 'buy' rows, 2, 3 or 6
 * for 'sell' rows. A missing or non-integer trade type leaves the label unchanged, while a plugin
 * of neither kind has its name shown without a check.
 */
protected void setSelectedOrderAction(String command, NeoPluginDescription actionDescription)
{
    String name = actionDescription == null ? NONE : actionDescription.getName();
	if (isTradeManager && isOrderTypeAccepted()  && actionDescription != null)
	{
		NeoAction action = null;
		NeoPlugin plugin = actionDescription.getPlugin();
		if (plugin instanceof MultiAction)
		{
			action = ((MultiAction) actionDescription.getPlugin()).getActionAt(0);
		}
		else if (plugin instanceof OrderAction)
		{
			action = (OrderAction) plugin;
		}
		if (action == null)
		{
	        setButtonPanelDescription(command, name);
		    return;
		}
		PluginAttributes atts = action.getAttributes();
		// 26 is the trade type attribute
		Object obj = atts.get(26);
		if (obj instanceof IntegerAttribute)
		{
			int ttype = ((IntegerAttribute) obj).getInteger();
			if (command.startsWith("buy") && (ttype == 1 || ttype == 99))
			{
		        setButtonPanelDescription(command, name);
			}
			else if (command.startsWith("sell") && (ttype == 2 || ttype == 3 || ttype == 6))
			{
		        setButtonPanelDescription(command, name);
			}
		}
	}
	else
	{
        setButtonPanelDescription(command, name);
	}
}
/**
 * Removes every row assignment of the given action from the selected entry and resets those row
 * labels. Matching keys are collected first and removed afterwards, because removing from a
 * HashMap while iterating its keySet would throw ConcurrentModificationException.
 */
public void deleteAction(NeoPluginDescription pluginToRemove) 
{
	ArrayList<String> buttonsToClear = new ArrayList<>();
	Collection<String> buttonKeys = getActiveOrderActionCollection().keySet();

	for (String key : buttonKeys)
	{
		NeoPluginDescription description = getActiveOrderActionCollection().get(key);
		if (description != null && description.equals(pluginToRemove))
		{
			buttonsToClear.add(key);
		}
	}
	for (String key : buttonsToClear)
	{
		getActiveOrderActionCollection().remove(key);
        setSelectedOrderAction(key, null);
    }
	
}

public void adjustActionSelected()
{
    adjustActionSelected(null);    
}

/**
 * Applies a chosen action, or the first plugin selected in the plugin list when null is passed, to
 * every selected row with a non-blank command, then updates leveling and possibly the button name.
 * In trade-manager order mode a row accepts the action only if actionMeetsTradeManagerBuySellRules
 * allows it, but clearing with null is always stored.
 */
public void adjustActionSelected(NeoPluginDescription actionDescription)
{
	String actionName;

    if (actionDescription == null)
    {
    	actionDescription = actionListPanel.getFirstSelectedPlugin();
    }
    	
    actionName = EMPTY_STR;
	if (actionDescription != null)
	{
	actionName = actionDescription.getName();
	}
	setActionNameText(actionName);
	if (isOrderTypeAccepted() )
	{
		Iterator<AbstractButton> iterator = orderSecuritiesButtonGroup.iterator();
		while (iterator.hasNext())
		{
			AbstractButton tmpButton = iterator.next();
			if (tmpButton instanceof JToggleButton)
			{
			    if (tmpButton.isSelected())
			    {
			        String actionCommand = tmpButton.getActionCommand();
		            if (actionCommand != null && actionCommand.trim().length() > 0)
		            {
			            boolean putInActiveOrders = true;
			            if (isTradeManager && isOrderTypeAccepted())
			            {
			                putInActiveOrders = actionMeetsTradeManagerBuySellRules(actionDescription, actionCommand); 
			            }
			            if (putInActiveOrders || actionDescription == null)
			            {
							getActiveOrderActionCollection().put(actionCommand, actionDescription);
			            }
						// The label is still updated for rejected rows; setSelectedOrderAction
						// applies its own trade-type check and leaves the label unchanged when
						// that check fails.
						setSelectedOrderAction(actionCommand, actionDescription);
		            }
			    }
			}
		}
	}

	if (actionTypesAccepted.contains(AllocationBunchingAction.class))
	{
		Iterator<AbstractButton> iterator = orderSecuritiesButtonGroup.iterator();
		while (iterator.hasNext())
		{
			AbstractButton tmpButton = iterator.next();
			if (tmpButton instanceof JToggleButton)
			{
			    if (tmpButton.isSelected())
			    {
				    // Allocation rows accept only an action whose account display name equals the
				    // row's text; clearing with null applies to every selected row.
				    String buttonText = tmpButton.getText();
				    String accountName = getAccountName(actionDescription, true);
			        if (actionDescription != null && (buttonText == null || ! buttonText.equals(accountName)))
			        {
			        	continue;
			        }
		            String actionCommand = tmpButton.getActionCommand();
		            if (actionCommand != null && actionCommand.trim().length() > 0)
		            {
		                getActiveOrderActionCollection().put(actionCommand, actionDescription);
		                setSelectedOrderAction(actionCommand, actionDescription);
		            }
			    }
			}
		}
	    // Leveling may be chosen only when validateLeveling passes; otherwise the box is forced on
	    // and disabled, and a null action always fails. When it passes, the user's remembered
	    // choice is restored.
	    if (!validateLeveling(actionDescription))
	    {
	    	disableLevelingCheckBox.setEnabled(false);
	    	disableLevelingCheckBox.setSelected(true);
	    	disableLevelingCheckBox.setToolTipText("Leveling cannot be selected due to missing Position Account configuration");
	    }
	    else
	    {
	    	disableLevelingCheckBox.setEnabled(true);
	    	disableLevelingCheckBox.setSelected(disableLevelingSelection);
	    	disableLevelingCheckBox.setToolTipText("Leveling may be disabled by selecting this");
	    }
	}
	
	// Copies the action name into the name field when the field is empty or still holds the last
	// copied name, so a name typed by the user is kept. Example: choosing 'A' fills 'A', choosing
	// 'B' next replaces it, and typing 'Mine' stops further copying.
	String currentName = nameTF.getText();
	// Set the name to empty if a null action is selected while an undefined name exists
	if ((currentName == null) || (currentName.length() == 0) || ((previousActionName != null && (previousActionName.compareTo(currentName)==0))))
	{
		// An empty action name does not blank the field while some assignment still enables the
		// button.
		if (!(actionName.length() <= 0 && calcEnableButton()))
		{
			nameTF.setText(actionName);
			updateListName(actionName);
		}
		previousActionName = actionName;
	}
	
}

/**
 * A 'buy' row needs a trade type that OEUtil.isTradeTypeBuy accepts, and a 'sell' row one it
 * rejects; null descriptions and plugins that yield no order action fail.
 */
private boolean actionMeetsTradeManagerBuySellRules(NeoPluginDescription actionDescription, String actionCommand)
{
	boolean isValid = false;
	if (actionDescription != null)
	{
		NeoAction action = getOrderActionFromPlugin(actionDescription.getPlugin());
		if (action != null)
		{
			int ttype = getTradeTypeFromAction(action);

			if ((actionCommand.startsWith("buy") && OEUtil.isTradeTypeBuy(ttype)) || (actionCommand.startsWith("sell") && ! OEUtil.isTradeTypeBuy(ttype)))
			{
				isValid = true;
			}
		}
	}
	
	return isValid;
}

/**
 * Returns -1 when the trade type attribute is missing or is not an IntegerAttribute.
 */
private int getTradeTypeFromAction(NeoAction action)
{
	int ttype = -1;
	PluginAttributes atts = action.getAttributes();
	// 26 is the trade type attribute
	Object obj = atts.get(26);
	if (obj instanceof IntegerAttribute)
	{
		ttype = ((IntegerAttribute) obj).getInteger();
	}
	
	return ttype;
}
/**
 * Multi actions are represented by their first leg; other plugin kinds give null.
 */
private NeoAction getOrderActionFromPlugin(NeoPlugin plugin)
{
	NeoAction action = null;
	if (plugin instanceof MultiAction)
	{
		MultiAction mAction = (MultiAction) plugin;
		action = (mAction.getActionAt(0));
	}
	else if (plugin instanceof OrderAction)
	{
		action = (OrderAction) plugin;
	}
	
	return action;
}
/**
 * Passes only when every leg of the multi-allocation action has a position account attribute above
 * zero. A null description or an action with no legs fails, and the first failing leg ends the
 * scan.
 */
protected boolean validateLeveling(NeoPluginDescription actionDescription)
{
	boolean isValid = false;
	if (actionDescription != null)
	{
		MultiAllocationAction action = (MultiAllocationAction) actionDescription.getPlugin();
		List<NeoAction> actions = action.getActions();
		Iterator<NeoAction> iterator = actions.iterator(); 
		while (iterator.hasNext())
		{
			NeoAction legAction = iterator.next();
			PluginAttributes attributes = legAction.getAttributes();
			// 812 is the position account attribute
			IntegerAttribute positionAccountAtt = (IntegerAttribute) attributes.get(812);
			isValid = (positionAccountAtt != null && positionAccountAtt.getInteger() > 0);
			if (! isValid)
			{
				break;
			}
		}
	}
	
	return isValid;
}
/**
 * Resolves the action's account number attribute through the server connection's account
 * collection and returns the display name or the account name, as asked; any missing piece yields
 * an empty string.
 */
protected String getAccountName(NeoPluginDescription actionDescription, boolean getDisplayName)
{
	String accountName = EMPTY_STR;
	if (actionDescription != null)
	{
		MultiAllocationAction action = (MultiAllocationAction) actionDescription.getPlugin();
		PluginAttributes attributes = action.getAttributes();
		if (attributes != null)
		{
			// 60 is the account number attribute
			IntegerAttribute accountNumAttribute = (IntegerAttribute) attributes.get(60);
			if (accountNumAttribute != null)
			{
				int accountNum = accountNumAttribute.getInteger();
				OEMessageAccount account = OEServerConnection.getAccountCollection().getAccount(accountNum);
				if (account != null)
				{
					if (getDisplayName)
					{
						accountName = account.getDisplayName();
					}
					else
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
	
	return accountName;
}
/**
 * The button is enabled when any slot of the selected entry holds an action, or, for a list, when
 * any entry has at least one.
 */
protected boolean calcEnableButton()
{
    boolean enabled = false;
	Object[] actions = getSelectedActions();
	for (int i = 0; i < actions.length; i++)
	{
		if (actions[i] !=  null) 
		{
			enabled = true;
			break;
		}
	}
	if (listButtonModel.size() > 1)
	{
		for (int i = 0; i < listButtonModel.size(); i++)
		{
			Object[] listActions = getSelectedActions(i);
			for (int j = 0; j < listActions.length; j++)
			{
				if (listActions[j] !=  null) 
				{
					enabled = true;
					break;
				}
			}
			if (enabled)
			{
				break;
			}
		}
	}
	return enabled;
}
public void adjustButton()
{
	boolean enabled = calcEnableButton();
	adjustButton.setEnabled(enabled);
}
/**
 * Opens the list editor automatically for existing lists. While the show/hide button still shows
 * its edit label, the click widens the dialog and shows the editor.
 */
public void showListPanelIfNeeded()
{
	if (listButtonModel.size() > 1)
	{
		showHideButton.doClick();
	}
}

public NTextField getNameTF()
{
	return nameTF;
}

public void setNameTF(NTextField nameTF)
{
	this.nameTF = nameTF;
}

/**
 * State of one list entry: its name, spacer flag, confirmation and leveling flags, size, price and
 * route modes with the three percent values, and its own map from row key to assigned action. New
 * entries start unconfirmed, with leveling on, all modes not enabled and percents at '100'.
 */
private class ListButtonData
{
	protected String	name;
    protected boolean 	spacer = false;
	protected boolean	requireConfirm = false;
    protected boolean	disableLeveling = false;
	protected SizeEnabled sizeEnabled = SizeEnabled.SizeNotEnabled;
	protected PriceEnabled priceEnabled = PriceEnabled.PriceNotEnabled;
	protected RouteEnabled routeEnabled = RouteEnabled.RouteNotEnabled;
	private String		originalPct = "100";
	private String		trueUpPct = "100";
	private String		leavesPct = "100";

	/**
	 * Owned by this entry; COPY creates a new map holding the same descriptions, so later edits to
	 * either entry do not affect the other.
	 */
	protected final HashMap<String, NeoPluginDescription>		orderActionCollection 	= new HashMap<>();

	public ListButtonData(String name)
	{
		this.name = name;
	}
	/**
	 * Spacer entries are all named SPACER_NAME; the flag passed in becomes isSpacer.
	 */
	public ListButtonData(boolean spacer)
	{
		this.name = SPACER_NAME;
		this.spacer = spacer;
	}
	public NeoPluginDescription getFirstPlugin()
	{
		return null;
	}
	public boolean isSpacer()
	{
		return spacer;
	}
	public void setName(String name)
	{
		this.name = name;
	}
	public String getName()
	{
		return name;
	}
	public void setRequireConfirm(boolean requireConfirm)
	{
		this.requireConfirm = requireConfirm;
	}
	public boolean isRequireConfirm()
	{
		return requireConfirm;
	}
	public void setDisableLeveling(boolean disableLeveling)
	{
		this.disableLeveling = disableLeveling;
	}
	public boolean isDisableLeveling()
	{
		return disableLeveling;
	}
	public void setSizeEnabled(SizeEnabled sizeEnabled)
	{
		this.sizeEnabled = sizeEnabled;
	}
	public SizeEnabled getSizeEnabled()
	{
		return sizeEnabled;
	}
	public void setPriceEnabled(PriceEnabled priceEnabled)
	{
		this.priceEnabled = priceEnabled;
	}
	public PriceEnabled getPriceEnabled()
	{
		return priceEnabled;
	}
	public void setRouteEnabled(RouteEnabled routeEnabled)
	{
		this.routeEnabled = routeEnabled;
	}
	public RouteEnabled getRouteEnabled()
	{
		return routeEnabled;
	}
	/**
	 * The JList renders entries with this name.
	 */
	public String toString()
	{
		return name;
	}
	public String getOriginalPct()
	{
		return originalPct;
	}
	public void setOriginalPct(String originalPct)
	{
		this.originalPct = originalPct;
	}
	public String getTrueUpPct()
	{
		return trueUpPct;
	}
	public void setTrueUpPct(String trueUpPct)
	{
		this.trueUpPct = trueUpPct;
	}
	public String getLeavesPct()
	{
		return leavesPct;
	}
	public void setLeavesPct(String leavesPct)
	{
		this.leavesPct = leavesPct;
	}

}
/**
 * updateNow fires a contents-changed event so the list repaints an entry renamed in place.
 */
private class ListButtonModel extends DefaultListModel
{
	public void updateNow()
	{
		fireContentsChanged(this, 0, this.getSize());
	}
	public void updateNow(int index)
	{
		fireContentsChanged(this, index, index);
	}
}
/**
 * Header row acting as a momentary button: pressing it selects the enabled rows of its region,
 * deselects the other enabled rows, and then pops back up.
 */
protected class RegionButtonPanel extends JPanel implements ChangeListener
{
	private static final long serialVersionUID = -8136708400926089174L;
	protected JToggleButton button = null;
	protected String regionText;

	public RegionButtonPanel(String regionText)
	{
		this.setOpaque(false);
		this.regionText = regionText;
		button = new JToggleButton("--- " + regionText + " ---");
		button.addChangeListener(this);
		
		// Component name for lookup: lower case with spaces removed, so 'Buy Europe' becomes
		// 'button.region.buyeurope'.
		String name = regionText.toLowerCase().replace(" ","");
		button.setName("button.region." + name);
		
		this.setBorder(new EmptyBorder(3,0,0,0));
		
		this.setLayout(new BorderLayout());
		this.add(button, BorderLayout.CENTER);
	}
	
	public void stateChanged(ChangeEvent e)
	{
		Object source = e.getSource();

		if (source == button)
		{
			// Resetting the selection fires another change event, which is ignored because the
			// button is then unselected.
			if(button.isSelected())
			{
				selectRegion(regionText);
				button.setSelected(false);
			}
		}
	}
	/**
	 * Pairs rows and region texts by list position; disabled rows keep their state.
	 */
	public void selectRegion(String region)
	{
		if (region == null)
		{
			return;
		}
		for(int i = 0; i < regionSecuritiesGroup.size(); i++)
		{
			String regionList = regionSecuritiesGroup.get(i);
			AbstractButton orderButton = orderSecuritiesButtonGroup.get(i);
			if(orderButton.isEnabled())
			{
				boolean selectOn = region.equalsIgnoreCase(regionList);
				orderButton.setSelected(selectOn );
			}
		}
	}
}
/**
 * Action bound to every row's toggle button; it carries the row key as its name and only manages
 * the type-ahead buffer.
 */
protected class OrderToggleButtonAction extends AbstractAction
{
	private static final long	serialVersionUID	= -3314291863816161860L;

	public OrderToggleButtonAction(String command)
	{
		super(command);
	}

	/**
	 * Clicks that did not come from scrollToButton start a new type-ahead search; typing is reset
	 * after every click.
	 */
	public void actionPerformed(ActionEvent e)
	{
	    if (!typing)
	    {
			accountStringBuilder = new StringBuilder();
	    }
        typing = false;
	}
}
/**
 * Red-X button of a row: deselects all rows, clicks this row so it is the only selected one, and
 * clears the plugin list selection.
 */
protected class ClearButtonAction extends AbstractAction
{
	private static final long	serialVersionUID	= 6170874702448144774L;

	public ClearButtonAction(String command)
	{
		super(command);
	}

	public void actionPerformed(ActionEvent e)
	{
		Iterator<AbstractButton> iterator = orderSecuritiesButtonGroup.iterator();
		while (iterator.hasNext())
		{
			AbstractButton tmpButton = iterator.next();
			if (tmpButton instanceof JToggleButton)
			{
			    if (tmpButton.isSelected())
			    {
			    	tmpButton.setSelected(false);
			    }
			}
		}
		// Deselecting first makes the click below select this row rather than toggle it off.
		OrderToggleButtonPanel buttonPanel = (OrderToggleButtonPanel) toggleButtons.get(e.getActionCommand());
		buttonPanel.doClick();
		actionListPanel.selectPlugin(null);
	}
}

protected class UnassignSelectionAction extends AbstractAction
{

        private static final long   serialVersionUID = 6170874702448144777L;

        public UnassignSelectionAction(String command)
        {
            super(command);
        }

        public void actionPerformed(ActionEvent e)
        {
            actionListPanel.selectPlugin(null);
        }
}

/**
 * One row: toggle button on the left, assigned action name in the middle, red-X clear button on
 * the right. The constructor registers the button in orderSecuritiesButtonGroup, and its region
 * text, when present, in regionSecuritiesGroup, and hooks this panel's key, mouse and change
 * listeners.
 */
protected class OrderToggleButtonPanel extends JPanel implements ChangeListener
{
	private static final long serialVersionUID = -966226674029193426L;
	protected NColoredToggleButton button = null;
	protected String regionText;
	protected JLabel actionDescription = null;

	public OrderToggleButtonPanel(String buttonText, String regionText, String actionCommand, String widthControl, String regionWidthControl)
	{
		this.setOpaque(false);
		OrderToggleButtonAction buttonAction = new OrderToggleButtonAction(actionCommand);
		button = new NColoredToggleButton();
		button.setHorizontalAlignment(JToggleButton.LEADING);
		button.setAction(buttonAction);
		// setAction labels the button with the action's name, which is the row key, so the visible
		// text must be set after it.
		button.setText(buttonText);
		button.setActionCommand(actionCommand);
		button.setUseMargins(false);
		button.setMargin(new Insets(0,0,0,0));
		
		// Nimbus gets slightly smaller border insets than other looks.
		if (LAFSettings.isNimbusLookAndFeel())
		{
			button.setBorderInsets(new Insets(2,5,2,5));
		}
		else
		{		
			button.setBorderInsets(new Insets(3,5,3,6));
		}
		
		button.addKeyListener(ActionButtonDefinitionPanel.this);
		button.addMouseListener(new OrderToggleButtonMouseListener(this));
		addMouseListener(new OrderToggleButtonPanelMouseListener(this));
		button.addChangeListener(this);

		if(regionText != null)
		{
			regionSecuritiesGroup.add(regionText.toString());
			this.regionText = regionText;
		}

		
		ViewUtil.resizeField2(FontList.getDefaultFont("Button"), button, widthControl);
		
		actionDescription = new JLabel(NONE);
		ClearButtonAction clearAction = new ClearButtonAction(actionCommand);
		JButton clearButton = new JButton(clearAction);
		clearButton.setIcon(RED_X_ICON);
		clearButton.setText(null);
		clearButton.setMargin(new Insets(0,0,0,0));
		clearButton.setActionCommand(actionCommand);
		setLayout(new BorderLayout());
		add(button, BorderLayout.WEST);
		add(actionDescription, BorderLayout.CENTER);
		add(clearButton, BorderLayout.EAST);

		orderSecuritiesButtonGroup.add(button);
    
		// Component names are derived from the label, so 'Buy Listed' gives 'button.buylisted',
		// 'button.clear.buylisted' and 'label.buylisted'.
		if (buttonText != null && ! buttonText.isEmpty())
		{
			String name = buttonText.toLowerCase().replace(" ","");
				button.setName("button." + name);
			clearButton.setName("button.clear."+ name);
				actionDescription.setName("label."+ name);
			
		}
	}

	public void setDescription(String description)
	{
		actionDescription.setText(description);
	}
	
	public String getDescription()
	{
	    return actionDescription.getText();
	}
	
	/**
	 * doClick toggles, so calling it on a selected row deselects it; focus moves to the button.
	 */
	public void doClick()
	{
		button.doClick();
		button.requestFocus();
	}
	
	/**
	 * Reserves 80 extra pixels so the action name label has room beside the button.
	 */
	public Dimension getPreferredSize()
	{
		Dimension dim = super.getPreferredSize();
		final int EXTRA_WIDTH  = 80;
		dim.width += EXTRA_WIDTH;
		return dim;
	}
       
    /**
     * Selected rows get a blended highlight and are pushed onto lastSelectedToggleButton unless
     * already on top; deselected rows are removed from the stack wherever they sit and lose the
     * highlight.
     */
    public void stateChanged(ChangeEvent e)
    {
		Object source = e.getSource();

		if (source == button)
		{
			if(button.isSelected())
			{
				this.setOpaque(true);
				Color bg = LookAndFeelUtil.blendColor(LAFSettings.getPanelBgColor(), LAFSettings.getSelectedTextBgColor(), .25, .75);
				this.setBackground(bg);
				actionDescription.setForeground(LAFSettings.getSelectedTextFgColor());
			
				AbstractButton topElement = lastSelectedToggleButton.peek();
				if (topElement == null || !topElement.equals(button))
					lastSelectedToggleButton.push(button);
			}
			else
			{
				lastSelectedToggleButton.remove(button);
				this.setOpaque(false);
				this.setBackground(null);
				actionDescription.setForeground(LAFSettings.getLabelFgColor());
			}
		}
    }

    /**
     * Range selection between two buttons. Walking the rows in creation order, a flag flips at
     * each endpoint; rows between the endpoints are selected, all others are deselected, and the
     * endpoints are left as they are. With rows b0..b5 and endpoints b4 and b1, b2 and b3 end
     * selected and b0 and b5 deselected.
     */
    public void selectAll(AbstractButton first, AbstractButton second)
    {
    	boolean selectOn = false;
        Iterator<AbstractButton> iterator = orderSecuritiesButtonGroup.iterator();
        while (iterator.hasNext())
		{
			AbstractButton tmpButton = iterator.next();
			if (tmpButton.equals(first) || tmpButton.equals(second))
				selectOn = ! selectOn;
			else
				tmpButton.setSelected(selectOn);
		}
    }
    /**
     * Deselects every row except this one.
     */
    public void unSelectAll()
    {
        Iterator<AbstractButton> iterator = orderSecuritiesButtonGroup.iterator();
        while (iterator.hasNext())
        {
            AbstractButton tmpButton = iterator.next();
            if (tmpButton.isSelected() && !tmpButton.equals(button))
            {
                tmpButton.setSelected(false);
            }
        }
    }

}


/**
 * Turns a press and release inside the same component into a click: entering or leaving resets the
 * pressed flag, and a release without it is ignored.
 */
protected class OrderToggleButtonMouseListener extends MouseAdapter
{
	OrderToggleButtonPanel		buttonPanel;
	boolean mousePressed = false;

	public OrderToggleButtonMouseListener(OrderToggleButtonPanel buttonPanel)
	{
		this.buttonPanel = buttonPanel;
	}

	public void mousePressed(MouseEvent e)
	{
		mousePressed = true;
	}
	
	public void mouseReleased(MouseEvent e)
	{
		// Ignore a release without a matching press inside the component
		if (! mousePressed)
		{
			return;
		}
		mousePressed = false;
		handleClickLikeEvent(e);
	}
	public void mouseEntered(MouseEvent e)
    {
        mousePressed = false;
	}
    public void mouseExited(MouseEvent e)
    {
        mousePressed = false;
    }

	/**
	 * Shift-click selects the range between the two most recently selected rows. A plain click
	 * deselects all other rows; a control or meta click leaves the others selected.
	 */
	protected void handleClickLikeEvent(MouseEvent e)
	{
	    boolean metaDown = (e.isControlDown() || e.isMetaDown());
	    if (e.isShiftDown())
	    {
	        // ArrayDeque.push adds at the head and toArray lists from the head, so index 0 is the
	        // newest selection and index 1 the one before it.
	        AbstractButton[] selectedButtons = lastSelectedToggleButton.toArray(new AbstractButton[lastSelectedToggleButton.size()]);
	        if (selectedButtons.length > 1)
	        {
	            buttonPanel.selectAll(selectedButtons[0], selectedButtons[1]);
	        }
	    }
	    else if (!metaDown)
	    {
	        buttonPanel.unSelectAll();
	    }
	}
}
/**
 * Clicks on the row background outside its button first toggle the button, then apply the same
 * shift, control and plain rules.
 */
protected class OrderToggleButtonPanelMouseListener extends OrderToggleButtonMouseListener
{

    public OrderToggleButtonPanelMouseListener(OrderToggleButtonPanel buttonPanel)
    {
        super(buttonPanel);
    }

    protected void handleClickLikeEvent(MouseEvent e)
    {
        buttonPanel.doClick();
        super.handleClickLikeEvent(e);
    }
	
}
public void saveHotKeys()
{
	actionListPanel.saveHotKeys();
}
/**
 * Loads an entry's options into the controls; each group is skipped when its controls were never
 * built, which happens in every layout that does not create them.
 */
private void updateTradeManagerOptions(ListButtonData data)
{
	if (data == null)
	{
		return;
	}
	if (preLoadCB != null)
	{
		preLoadCB.setSelected(data.isRequireConfirm());
	}
	if (disableLevelingCheckBox != null)
	{
		disableLevelingCheckBox.setSelected(data.isDisableLeveling());
	}
	SizeEnabled sizeEnabled = data.getSizeEnabled();
	if (enableSizeCB != null)
	{
		enableSizeCB.setSelected(sizeEnabled != SizeEnabled.SizeNotEnabled);
		enableSizeActionRB.setSelected(sizeEnabled == SizeEnabled.SizeAction);
		enableSizeOriginalPctRB.setSelected(sizeEnabled == SizeEnabled.SizeOriginal);
		enableSizeTrueUpPctRB.setSelected(sizeEnabled == SizeEnabled.SizeTrueUp);
		enableSizeLeavesPctRB.setSelected(sizeEnabled == SizeEnabled.SizeLeaves);
		enableSizeOriginalPctTF.setText(data.getOriginalPct());
		enableSizeTrueUpPctTF.setText(data.getTrueUpPct());
		enableSizeLeavesPctTF.setText(data.getLeavesPct());
		adjustSizeRB();
	}
	PriceEnabled priceEnabled = data.getPriceEnabled();
	if (enablePriceCB != null)
	{
		enablePriceCB.setSelected(priceEnabled !=PriceEnabled.PriceNotEnabled);
		enableStaticPriceRB.setSelected(priceEnabled == PriceEnabled.PriceStatic);
		enableTargetPriceRB.setSelected(priceEnabled == PriceEnabled.PriceTarget);
		enableDynamicPriceRB.setSelected(priceEnabled == PriceEnabled.PriceDynamic);
		adjustPriceRB();
	}
	RouteEnabled routeEnabled = data.getRouteEnabled();
	if (enableRouteCB != null)
	{
		enableRouteCB.setSelected(routeEnabled !=RouteEnabled.RouteNotEnabled);
		routeAllRB.setSelected(routeEnabled == RouteEnabled.RouteAll);
		routeDestRB.setSelected(routeEnabled == RouteEnabled.RouteDest);
        adjustRouteRB();
	}
}
/**
 * Save methods copy the current control state into the selected entry; nothing is saved when no
 * entry is selected.
 */
private void saveConfirmRequired()
{
	int index = listButtonList.getSelectedIndex();
	if (index >= 0 && index < listButtonModel.size())
	{
		ListButtonData data = (ListButtonData) listButtonModel.get(index);
		data.setRequireConfirm(isConfirmRequired());
	}
}
private void saveDisableLeveling()
{
	int index = listButtonList.getSelectedIndex();
	if (index >= 0 && index < listButtonModel.size())
	{
		ListButtonData data = (ListButtonData) listButtonModel.get(index);
		data.setDisableLeveling(!isLevelingEnabled());
	}
}
private void saveSizeEnabled()
{
	int index = listButtonList.getSelectedIndex();
	if (index >= 0 && index < listButtonModel.size())
	{
		ListButtonData data = (ListButtonData) listButtonModel.get(index);
		data.setSizeEnabled(getSizeEnabled());
	}
}
/**
 * Percent savers take an explicit index because the selection listener saves into the previous
 * entry, not the selected one.
 */
private void saveSizeEnabledOriginalPct(int index)
{
	if (enableSizeOriginalPctTF != null)
	{
		if (index >= 0 && index < listButtonModel.size())
		{
			ListButtonData data = (ListButtonData) listButtonModel.get(index);
			data.setOriginalPct(enableSizeOriginalPctTF.getText());
		}
	}
}
private void saveSizeEnabledTrueUpPct(int index)
{
	if (enableSizeTrueUpPctTF != null)
	{
		if (index >= 0 && index < listButtonModel.size())
		{
			ListButtonData data = (ListButtonData) listButtonModel.get(index);
			data.setTrueUpPct(enableSizeTrueUpPctTF.getText());
		}
	}
}
private void saveSizeEnabledLeavesPct(int index)
{
	if (enableSizeLeavesPctTF != null)
	{
		if (index >= 0 && index < listButtonModel.size())
		{
			ListButtonData data = (ListButtonData) listButtonModel.get(index);
			data.setLeavesPct(enableSizeLeavesPctTF.getText());
		}
	}
}
/**
 * Price radio buttons stay disabled while the check box is locked by route-all, even if it is
 * ticked.
 */
private void adjustPriceRB()
{
	boolean enable = (enablePriceCB.isSelected() & enablePriceCB.isEnabled());
	enableStaticPriceRB.setEnabled(enable);
	enableTargetPriceRB.setEnabled(enable);
	enableDynamicPriceRB.setEnabled(enable);
}
/**
 * Radio buttons follow the check box; when enabled, only the field of the chosen percent mode is
 * editable, and action sizing leaves all three fields disabled.
 */
private void adjustSizeRB()
{
	boolean enable = enableSizeCB.isSelected();
	enableSizeActionRB.setEnabled(enable);
	enableSizeOriginalPctRB.setEnabled(enable);
	enableSizeTrueUpPctRB.setEnabled(enable);
	enableSizeLeavesPctRB.setEnabled(enable);

	if (enable)
	{
		if(enableSizeActionRB.isSelected())
		{
			enableSizeOriginalPctTF.setEnabled(false);
			enableSizeTrueUpPctTF.setEnabled(false);
			enableSizeLeavesPctTF.setEnabled(false);
		}
		else if(enableSizeOriginalPctRB.isSelected())
		{
			enableSizeOriginalPctTF.setEnabled(true);
			enableSizeTrueUpPctTF.setEnabled(false);
			enableSizeLeavesPctTF.setEnabled(false);
		}
		else if(enableSizeTrueUpPctRB.isSelected())
		{
			enableSizeOriginalPctTF.setEnabled(false);
			enableSizeTrueUpPctTF.setEnabled(true);
			enableSizeLeavesPctTF.setEnabled(false);
		}
		else if(enableSizeLeavesPctRB.isSelected())
		{
			enableSizeOriginalPctTF.setEnabled(false);
			enableSizeTrueUpPctTF.setEnabled(false);
			enableSizeLeavesPctTF.setEnabled(true);
		}
	}
	else
	{
		enableSizeOriginalPctTF.setEnabled(false);
		enableSizeTrueUpPctTF.setEnabled(false);
		enableSizeLeavesPctTF.setEnabled(false);
	}
}
/**
 * Route-all locks price to dynamic: the check box is ticked, dynamic is chosen, and the whole
 * price group is disabled.
 */
private void updatePriceRB()
{
	enablePriceCB.setSelected(true);
	enableDynamicPriceRB.setSelected(true);
	enablePriceCB.setEnabled(false);
	enableStaticPriceRB.setEnabled(false);
	enableTargetPriceRB.setEnabled(false);
	enableDynamicPriceRB.setEnabled(false);
}
/**
 * Returns when the list has not been created yet.
 */
private void savePriceEnabled()
{
	if (listButtonList == null)
	{
		return;
	}
	int index = listButtonList.getSelectedIndex();
	if (index >= 0 && index < listButtonModel.size())
	{
		ListButtonData data = (ListButtonData) listButtonModel.get(index);
		data.setPriceEnabled(getPriceEnabled());
	}
}
private void adjustRouteRB()
{
	boolean enable = enableRouteCB.isSelected();
	routeAllRB.setEnabled(enable);
	routeDestRB.setEnabled(enable);
}
/**
 * Route on with route-all forces price on and to dynamic, with its check box disabled; any other
 * route state re-enables the check box. The radio states and the selected entry are then updated.
 */
private void setupAllLockFields()	//price follows route
{
	boolean enable = enableRouteCB.isSelected();
	
	if (enable && routeAllRB.isSelected())
	{
		enablePriceCB.setEnabled(false);
		enablePriceCB.setSelected(true);
		enableDynamicPriceRB.setSelected(true);
	}
	else if(! enablePriceCB.isEnabled())
	{
		enablePriceCB.setEnabled(true);
	}

	adjustPriceRB();
	savePriceEnabled();
}
private void saveRouteEnabled()
{
	int index = listButtonList.getSelectedIndex();
	if (index >= 0 && index < listButtonModel.size())
	{
		ListButtonData data = (ListButtonData) listButtonModel.get(index);
		data.setRouteEnabled(getRouteEnabled());
	}
}
/**
 * Dispatches on the action command, which for the option controls and list-edit buttons is their
 * label text, and saves each change into the selected entry.
 */
public void actionPerformed(ActionEvent e)
{
	final String actionCommand = e.getActionCommand();

	// The price check box toggles the radio buttons' enabled state and saves the price mode.
	if (ENABLE_PRICE_LABEL.equals(actionCommand))
	{
		adjustPriceRB();
	    savePriceEnabled();
	}
	else if (ENABLE_ROUTE_LABEL.equals(actionCommand))
	{
		// The route check box also applies or releases the price lock before saving the route
		// mode.
		adjustRouteRB();
		setupAllLockFields();
		saveRouteEnabled();
	}
	else if (	ENABLE_PRICE_STATIC_LABEL.equals(actionCommand) || ENABLE_PRICE_TARGET_LABEL.equals(actionCommand) || ENABLE_PRICE_DYNAMIC_LABEL.equals(actionCommand))
	{
		savePriceEnabled();
	}
	else if (ENABLE_ROUTE_ALL_LABEL.equals(actionCommand) || ENABLE_ROUTE_DEST_LABEL.equals(actionCommand))
	{
		saveRouteEnabled();
		// Route-all shows an information message and then locks price to dynamic;
		// route-to-destination releases the price lock through setupAllLockFields.
		if (ENABLE_ROUTE_ALL_LABEL.equals(actionCommand))
		{
			JOptionPane.showMessageDialog(this,  ALL_LOCKS_FIELDS_MSG, WARNING_TITLE, JOptionPane.INFORMATION_MESSAGE);
			updatePriceRB();
			savePriceEnabled();
		}
		else
			setupAllLockFields();
	}
	else if (ENABLE_SIZE_LABEL.equals(actionCommand))
	{
			adjustSizeRB();
			saveSizeEnabled();
	}
	else if (PRE_LOAD_LABEL.equals(actionCommand))
	{
		saveConfirmRequired();
	}
	else if (DISABLE_LEVELING_LABEL.equals(actionCommand))
	{
		saveDisableLeveling();
	}
	else if (EDIT_BUTTON_LIST_LABEL.equals(actionCommand))
	{
		// Showing the list editor widens the enclosing dialog by SHOW_LIST_EXTRA_WIDTH; hiding it
		// narrows the dialog by the same amount.
		showHideButton.setText(HIDE_BUTTON_LIST_LABEL);

		// show panel on right
		Dimension newDim = getParentFrame().getSize();
		newDim.width += SHOW_LIST_EXTRA_WIDTH;
		getParentFrame().setSize(newDim);
		listButtonPanel.setVisible(true);
	}
	else if (HIDE_BUTTON_LIST_LABEL.equals(actionCommand))
	{
		showHideButton.setText(EDIT_BUTTON_LIST_LABEL);
		Dimension newDim = getParentFrame().getSize();
		newDim.width -= SHOW_LIST_EXTRA_WIDTH;
		getParentFrame().setSize(newDim);
		listButtonPanel.setVisible(false);
	}
	else if (ADD_LIST_BUTTON_LABEL.equals(actionCommand))
	{
		// The new empty entry goes right after the selection, or at position 0 when nothing is
		// selected, and becomes selected.
		String newName = JOptionPane.showInputDialog(this, null, NEW_BUTTON_PROMPT_STRING, JOptionPane.QUESTION_MESSAGE);
		if (newName != null && ! newName.isEmpty())
		{
			int index = listButtonList.getSelectedIndex();
			ListButtonData newData = new ListButtonData(newName);
			listButtonModel.add(index + 1, newData);
			listButtonList.setSelectedIndex(index + 1);
		}
	}
	else if (COPY_LIST_BUTTON_LABEL.equals(actionCommand))
	{
		// The copy is named with the copy suffix and gets the same assignments in a new map, but
		// its options start at the defaults rather than the original's.
		int index = listButtonList.getSelectedIndex();
		if (index >= 0 && index < listButtonModel.size())
		{
			ListButtonData currentButton = (ListButtonData) listButtonModel.get(index);
			ListButtonData newButton = new ListButtonData(currentButton.getName() + COPY_BUTTON_SUFFIX_STRING);
			
			Set<String> keySet = currentButton.orderActionCollection.keySet();
			for (String key : keySet)
			{
				NeoPluginDescription value = currentButton.orderActionCollection.get(key);
				newButton.orderActionCollection.put(key, value);
			}
			
			listButtonModel.add(index + 1, newButton);
			listButtonList.setSelectedIndex(index + 1);
		}
	}
	else if (RENAME_LIST_BUTTON_LABEL.equals(actionCommand))
	{
		int index = listButtonList.getSelectedIndex();
		if (index >= 0 && index < listButtonModel.size())
		{
		    // Renaming the only entry also sets the name field.
		    String currentName = ((ListButtonData) listButtonModel.get(index)).getName();
			String newName = (String) JOptionPane.showInputDialog(this, null, RENAME_BUTTON_PROMPT_STRING, JOptionPane.QUESTION_MESSAGE, null, null, currentName);
			if (newName != null && ! newName.isEmpty())
			{
				((ListButtonData) listButtonModel.get(index)).setName(newName);
				listButtonModel.updateNow(index);
				if (listButtonModel.size() == 1)
				{
				    nameTF.setText(newName);
				}
			}
		}
	}
	else if (DELETE_LIST_BUTTON_LABEL.equals(actionCommand))
	{
		int index = listButtonList.getSelectedIndex();
		// Deleting requires more than one entry and must not remove the last non-spacer: with [A,
		// spacer], deleting A is refused and deleting the spacer is allowed. After removal the
		// previous entry, or the first, is selected.
		if (index >= 0 && index < listButtonModel.size() && listButtonModel.size() > 1)
		{	
			ListButtonData data = (ListButtonData) listButtonModel.get(index);
			if(getRealActionButtonLength() <= 1 && ! data.isSpacer())
			{
				JOptionPane.showMessageDialog(this, DELETE_BUTTON_ERROR_PROMPT_STRING, DELETE_BUTTON_ERROR_STRING, JOptionPane.ERROR_MESSAGE);
			}
			else
			{
				// Cleared so the selection listener does not save the percent fields into the
				// entry now at the removed index.
				oldListSelection = -1;
				listButtonModel.remove(index);
			    listButtonList.setSelectedIndex(Math.max(index - 1, 0));
				updateListName(nameTF.getText());
				adjustButton();
			}
		}
		else if (listButtonModel.size() == 1)
		{
			JOptionPane.showMessageDialog(this, DELETE_BUTTON_ERROR_PROMPT_STRING, DELETE_BUTTON_ERROR_STRING, JOptionPane.ERROR_MESSAGE);
		}
	}
	else if (SPACER_LIST_BUTTON_LABEL.equals(actionCommand))
	{
		// Spacers are inserted after the selection, or at 0 when nothing is selected.
		int index = listButtonList.getSelectedIndex();
		ListButtonData newData = new ListButtonData(true);
		listButtonModel.add(index + 1, newData);
		listButtonList.setSelectedIndex(index + 1);
	}
	else if (UP_COMMAND.equals(actionCommand))
	{
		int index = listButtonList.getSelectedIndex();
		if(index >= 1 && index < listButtonModel.size())
		{
			// Moving removes the entry and reinserts it one place up or down, keeping it selected;
			// oldListSelection is cleared first because the saved index no longer names the same
			// entry.
			oldListSelection = -1;
			ListButtonData data = (ListButtonData) listButtonModel.remove(index);
			listButtonModel.add(index - 1, data);
		    listButtonList.setSelectedIndex(index - 1);
		}
	}
	else if (DOWN_COMMAND.equals(actionCommand))
	{
		int index = listButtonList.getSelectedIndex();
		if(index >= 0 && index < (listButtonModel.size() - 1))
		{
			oldListSelection = -1;
			ListButtonData data = (ListButtonData) listButtonModel.remove(index);
			listButtonModel.add(index + 1, data);
		    listButtonList.setSelectedIndex(index + 1);
		}
	}
	else if (ENABLE_SIZE_ACTION_LABEL.equals(actionCommand))
	{
		// Each size mode button enables only its own percent field (action sizing enables none)
		// and saves the mode.
		enableSizeOriginalPctTF.setEnabled(false);
		enableSizeTrueUpPctTF.setEnabled(false);
		enableSizeLeavesPctTF.setEnabled(false);
		saveSizeEnabled();
	}
	else if (ENABLE_SIZE_ORIGINAL_PCT_LABEL.equals(actionCommand))
	{
		enableSizeOriginalPctTF.setEnabled(true);
		enableSizeTrueUpPctTF.setEnabled(false);
		enableSizeLeavesPctTF.setEnabled(false);
		saveSizeEnabled();
	}
	else if (ENABLE_SIZE_TRUE_UP_PCT_LABEL.equals(actionCommand))
	{
		enableSizeOriginalPctTF.setEnabled(false);
		enableSizeTrueUpPctTF.setEnabled(true);
		enableSizeLeavesPctTF.setEnabled(false);
		saveSizeEnabled();
	}
	else if (ENABLE_SIZE_LEAVES_PCT_LABEL.equals(actionCommand))
	{
		enableSizeOriginalPctTF.setEnabled(false);
		enableSizeTrueUpPctTF.setEnabled(false);
		enableSizeLeavesPctTF.setEnabled(true);
		saveSizeEnabled();
	}
}
/**
 * True only for a real list of more than one entry.
 */
public boolean getIsActionButtonList()
{
	return listButtonModel != null && listButtonModel.size() > 1;
}
public int getActionButtonListLength()
{
	return listButtonModel != null ? (listButtonModel.size()) : (0) ;
}
/**
 * Counts entries that are not spacers.
 */
public int getRealActionButtonLength()
{
	int count = 0;
	for (int i=0; i<listButtonModel.size(); i++)
	{
		ListButtonData data = (ListButtonData) listButtonModel.get(i);
		if(!data.isSpacer())
			count++;
	}
	
	return count ;
}

public String getActionButtonListName(int index)
{
	String returnName = null;
	if(index >= 0 && index <listButtonModel.size())
	{
		ListButtonData data = (ListButtonData) listButtonModel.get(index);
		if (data != null)
		{
			returnName = data.getName(); 
		}
	}
	return returnName;
}

/**
 * Nearest enclosing JDialog, or null when the panel is not inside one.
 */
public Container getParentFrame()
{
	Container c2 = this.getParent();
	while(c2 != null && !(c2 instanceof JDialog))
	{
		c2 = c2.getParent();
	}
	return c2;
}

    /**
     * Returns the map of the selected entry, else that of entry 0; if the model is empty, it
     * creates entry 0 named from the name field and returns its map, so callers can add an entry
     * as a side effect.
     */
    protected HashMap<String, NeoPluginDescription> getActiveOrderActionCollection()
    {
        int index = listButtonList.getSelectedIndex();
        if (index >= 0 && index < listButtonModel.size())
        {
            return ((ListButtonData) listButtonModel.get(index)).orderActionCollection;
        }
        else if (listButtonModel.size() > 0)
        {
            return ((ListButtonData) listButtonModel.get(0)).orderActionCollection;
        }
        else
        {
            ListButtonData newListData = new ListButtonData(nameTF.getText());
            listButtonModel.addElement(newListData);
            return newListData.orderActionCollection;
        }
    }

    /**
     * Returns null for an index outside the list.
     */
    protected HashMap<String, NeoPluginDescription> getOrderActionCollection(int index)
    {
        if (index >= 0 && index < listButtonModel.size())
        {
            return ((ListButtonData) listButtonModel.get(index)).orderActionCollection;
        }
        return null;
    }
    /**
     * Accepts whole numbers from 1 to 100 inclusive, so '0', '101' and 'ten' fail. On failure it
     * shows the percent message and puts defaultValue back into the field before returning false.
     */
    private boolean validateIntValue(JTextField textField, String defaultValue)
    {
        boolean valid = true;
        try
        {
	        if (Integer.parseInt(textField.getText()) < 1 || Integer.parseInt(textField.getText()) > 100)
	        {
	        	valid = false;
	        }
        }
        catch (NumberFormatException nfe)
        {
        	valid = false;
        }
        if (! valid)
        {
            JOptionPane.showMessageDialog(this, PERCENT_FIELD_MSG, WARNING_TITLE, JOptionPane.INFORMATION_MESSAGE);
    		textField.setText(defaultValue);
        }
        
        return valid;
    }
}
