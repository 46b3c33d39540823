package com.rentazo.fa.view.oe.preferences;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.helpers.OEAuthenticator;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.data.plugin.NeoPluginDescription;
import com.rentazo.fa.data.plugin.action.NeoAction;
import com.rentazo.fa.data.plugin.action.OrderAction;
import com.rentazo.fa.data.plugin.action.defaultactions.RoutingAction;
import com.rentazo.fa.data.properties.ExtendedProperties;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.action.ActionButtonDefinitionDialog;
import com.rentazo.fa.view.action.NActionButton;
import com.rentazo.fa.view.action.defaultactions.PriceEnabled;
import com.rentazo.fa.view.action.defaultactions.RouteEnabled;
import com.rentazo.fa.view.action.defaultactions.SizeEnabled;
import com.rentazo.fa.view.common.ui.NColoredButton;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.laf.LAFTheme;
import com.rentazo.fa.view.oe.customTicket.cm.CustomRowTicket;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicket;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicketUtil;
import com.rentazo.fa.view.preferences.PreferencePanel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.Border;

/**
 * The no-argument constructor leaves every panel and button field null, so only the two-argument
 * constructor gives a view that can be laid out or shown.
 */
public class ClickTradingPrefsView extends PreferencePanel {
	/**
	 * The page title key; the dotted form below is the prefix of every resource key looked up in
	 * this class except the warning title.
	 */
	public static final String CLICK_TRADING_KEY = "click.trading";
	public static final String CLICK_TRADING = "click.trading.";
	
	/**
	 * Every label here is read from the order entry resource bundle once, when the class loads,
	 * and stays fixed for the life of the loaded class.
	 */
	public static final String CLICK_TRADING_STR = OrderEntryStrings.resourceHandler.getString( "click.trading" );
	public static final String CONFIGURE_STR = OrderEntryStrings.resourceHandler.getString( "click.trading.configure" );

	public static final String LEFT_CLICK_STR = OrderEntryStrings.resourceHandler.getString( "click.trading.left.click" );
	public static final String RIGHT_CLICK_STR = OrderEntryStrings.resourceHandler.getString( "click.trading.right.click" );

	public static final String PRODUCT_STR = OrderEntryStrings.resourceHandler.getString( "click.trading.product" );
	public static final String TICKET_STR = OrderEntryStrings.resourceHandler.getString( "click.trading.ticket" );
	
	public static final String BID_STR = OrderEntryStrings.resourceHandler.getString( "click.trading.bid" );
	public static final String OTHER_BID_STR = OrderEntryStrings.resourceHandler.getString( "click.trading.otherbid" );
	public static final String BSIZE_STR = OrderEntryStrings.resourceHandler.getString( "click.trading.bsize" );
	public static final String ASK_STR = OrderEntryStrings.resourceHandler.getString( "click.trading.ask" );
	public static final String ASIZE_STR = OrderEntryStrings.resourceHandler.getString( "click.trading.asize" );
	public static final String OTHER_ASK_STR = OrderEntryStrings.resourceHandler.getString( "click.trading.otherask" );
	public static final String LAST_CLICK_STR = OrderEntryStrings.resourceHandler.getString( "click.trading.last" );
	public static final String LSIZE_CLICK_STR = OrderEntryStrings.resourceHandler.getString( "click.trading.lsize" );

	public static final String MONTAGE_OPTION_STR = OrderEntryStrings.resourceHandler.getString("click.trading.montage.option");
	public static final String COMBO_OPTION_STR = OrderEntryStrings.resourceHandler.getString("click.trading.combo.option");
	public static final String USE_ATTACHED_TICKET_STR = OrderEntryStrings.resourceHandler.getString("click.trading.use.attached.ticket");
	public static final String USE_TOTALS_STR = OrderEntryStrings.resourceHandler.getString("click.trading.use.totals");
	public static final String TOTALS_STR = OrderEntryStrings.resourceHandler.getString("click.trading.totals");
	public static final String USE_STR = OrderEntryStrings.resourceHandler.getString( "click.trading.use" );

	public static final String LEFT_CLICK_SETTINGS_STR = OrderEntryStrings.resourceHandler.getString("click.trading.left.click.settings");
	public static final String RIGHT_CLICK_SETTINGS_STR = OrderEntryStrings.resourceHandler.getString("click.trading.right.click.settings");

	public static final String BID_CP_STR = OrderEntryStrings.resourceHandler.getString("click.trading.cp.bid");
	public static final String ASK_CP_STR = OrderEntryStrings.resourceHandler.getString("click.trading.cp.ask");

	public static final String BID_CQ_STR = OrderEntryStrings.resourceHandler.getString("click.trading.cq.bid");
	public static final String ASK_CQ_STR = OrderEntryStrings.resourceHandler.getString("click.trading.cq.ask");

	public static final String BID_IP_STR = OrderEntryStrings.resourceHandler.getString("click.trading.ip.bid");
	public static final String ASK_IP_STR = OrderEntryStrings.resourceHandler.getString("click.trading.ip.ask");

	public static final String BID_IQ_STR = OrderEntryStrings.resourceHandler.getString("click.trading.iq.bid");
	public static final String ASK_IQ_STR = OrderEntryStrings.resourceHandler.getString("click.trading.iq.ask");

	public static final String ALSO_LOAD_STR = OrderEntryStrings.resourceHandler.getString( "click.trading.also.load" );

	public static final String STOCKS_STR = OrderEntryStrings.resourceHandler.getString( "click.trading.stocks" );
	public static final String OPTIONS_STR = OrderEntryStrings.resourceHandler.getString( "click.trading.options" );
	public static final String FUTURES_STR = OrderEntryStrings.resourceHandler.getString( "click.trading.futures" );
	public static final String LME_FUTURES_STR = OrderEntryStrings.resourceHandler.getString( "click.trading.lmefutures" );
	public static final String SYNTHETICS_STR = OrderEntryStrings.resourceHandler.getString( "click.trading.synthetics" );

	/**
	 * Stock ticket style names: addStocksTicketComboItems offers them, and addStocksComboItems
	 * singles out QUICK_ENTRY_STR and PRO_STYLE_STR.
	 */
	public static final String STANDARD_STR = OrderEntryStrings.resourceHandler.getString( "click.trading.standard" );
	public static final String STANDARD_SV_STR = OrderEntryStrings.resourceHandler.getString( "click.trading.standard.sv" );
	public static final String ALTERNATE_STR = OrderEntryStrings.resourceHandler.getString( "click.trading.alternate" );
	public static final String ALTERNATE_SV_STR = OrderEntryStrings.resourceHandler.getString( "click.trading.alternate.sv" );
	public static final String CONDENSED_STR = OrderEntryStrings.resourceHandler.getString( "click.trading.condensed" );
	public static final String SIMPLE_STR = OrderEntryStrings.resourceHandler.getString("click.trading.simple");
	public static final String QUICK_ENTRY_STR = OrderEntryStrings.resourceHandler.getString("click.trading.quick.entry");
	public static final String PRO_STYLE_STR = OrderEntryStrings.resourceHandler.getString("click.trading.pro.style");
	public static final String ACTION_STR = OrderEntryStrings.resourceHandler.getString( "click.trading.action" );
	public static final String CUSTOM_TICKET_STR = OrderEntryStrings.resourceHandler.getString( "click.trading.custom.ticket" );

	public static final String OPEN_MONTAGE_STR = OrderEntryStrings.resourceHandler.getString("click.trading.open.montage");

	public static final String AUTO_PIN_STR = OrderEntryStrings.resourceHandler.getString("click.trading.auto.pin");
	public static final String OPEN_PAUSED_STR = OrderEntryStrings.resourceHandler.getString("click.trading.open.paused");

	public static final String CURSOR_OVER_BUY_SELL_STR = OrderEntryStrings.resourceHandler.getString("click.trading.cursor.over.buy.sell");
	public static final String OPEN_AS_TABS_STR = OrderEntryStrings.resourceHandler.getString("click.trading.open.as.tabs");

	public static final String CUSTOM_STR = OrderEntryStrings.resourceHandler.getString( "click.trading.custom" );

	/**
	 * Options and futures ticket styles: STYLE_B_STR gets a buy/sell side list for both, and
	 * STYLE_A_STR gets one only for futures.
	 */
	public static final String STYLE_A_STR = OrderEntryStrings.resourceHandler.getString( "click.trading.style.a" );
	public static final String STYLE_B_STR = OrderEntryStrings.resourceHandler.getString( "click.trading.style.b" );
	public static final String STYLE_C_STR = OrderEntryStrings.resourceHandler.getString( "click.trading.style.c" );

	/**
	 * DISABLED_STR is the first entry of every side combo built here, and it is the value that
	 * setComboInfo and ComboBoxItemListener paint red.
	 */
	public static final String DISABLED_STR = OrderEntryStrings.resourceHandler.getString( "click.trading.disabled" );
	public static final String ENABLED_STR = OrderEntryStrings.resourceHandler.getString( "click.trading.enabled" );

	public static final String BUY_STR = OrderEntryStrings.resourceHandler.getString( "click.trading.buy" );
	public static final String BCOVER_STR = OrderEntryStrings.resourceHandler.getString( "click.trading.bcover" );
	public static final String SELL_STR = OrderEntryStrings.resourceHandler.getString( "click.trading.sell" );
	public static final String SSHORT_STR = OrderEntryStrings.resourceHandler.getString( "click.trading.sshort" );

	public static final String RESTORE_ALL_DEFAULTS_STR = OrderEntryStrings.resourceHandler.getString( "click.trading.restore.all.defaults" );
	public static final String RESTORE_LEVEL_I_DEFAULTS_STR = OrderEntryStrings.resourceHandler.getString( "click.trading.restore.level.i.defaults" );
	public static final String RESTORE_LEVEL_II_DEFAULTS_STR = OrderEntryStrings.resourceHandler.getString( "click.trading.restore.level.ii.defaults" );

	public static final String WARNING_STR = OrderEntryStrings.resourceHandler.getString("message.title.warning");
	/**
	 * Body of the Yes/No warning shown before a right click clears a configured action button.
	 */
	public static final String CLEAR_WARNING_MSG = OrderEntryStrings.resourceHandler.getString("click.trading.clear.action.warning");
	
	public static final String LEVEL_I_STR = OrderEntryStrings.resourceHandler.getString( "click.trading.level.i" );
	public static final String LEVEL_II_STR = OrderEntryStrings.resourceHandler.getString( "click.trading.level.ii" );
	public static final String NOTE1_LEVEL_II_STR = OrderEntryStrings.resourceHandler.getString( "click.trading.note1.level.ii" );
	public static final String NOTE2_LEVEL_II_STR = OrderEntryStrings.resourceHandler.getString( "click.trading.note2.level.ii" );

	/**
	 * Blank first entry of the ticket combos; when it is chosen, the matching side combo is
	 * reduced to a locked DISABLED_STR.
	 */
	public static final String EMPTY_STR = "";

	/**
	 * One constraints object is reused for every add, and cc.xy sets its column and row just
	 * before each add.
	 */
	private final CellConstraints cc = new CellConstraints();

	// GUI objects
	private NColoredButton levelIButton;
	private NColoredButton levelIIButton;
	private static final Color SELECTED_COLOR = new Color(138, 172, 254); // highlight color of the selected Level button

	/**
	 * Static, so initGUI in each new view reassigns it for every view in the process.
	 */
	private static Color RED_FOREGROUND = new Color(220, 0, 0);
    /**
     * The plain font is applied to everything; the bold one marks the selected level button.
     */
    private Font fontDefault = LAFSettings.getDialogFont();
    private Font fontBoldDefault = LAFSettings.getDialogFont().deriveFont(Font.BOLD);

	/**
	 * Both panels sit in cell (2, 4), and the level listener keeps only one of them visible.
	 */
	private ClickTradingPrefsLevelIPanel levelIPanel;
	private ClickTradingPrefsLevelIIPanel levelIIPanel;

	private JPanel levelButtonPanel;
	/**
	 * Holds restoreAllDefaultsButton at component index 0 and one level-specific restore button at
	 * index 1; the level listener swaps the button at index 1.
	 */
	private JPanel restoreButtonPanel;

	// form layouts (GUI objects)
	private FormLayout formLayoutMain;

	// restore button objects
	private JButton restoreAllDefaultsButton;
	private JButton restoreLevelIDefaultsButton;
	/**
	 * Only one of the two level restore buttons is inside restoreButtonPanel at a time; the Level
	 * II button enters it only when Level II is selected.
	 */
	private JButton restoreLevelIIDefaultsButton;

	// action listener objects
	private LevelButtonActionListener levelButtonActionListener = new LevelButtonActionListener();
	private RestoreAllDefaultsActionListener restoreAllDefaultsActionListener = new RestoreAllDefaultsActionListener();
	private RestoreLevelIDefaultsActionListener restoreLevelIDefaultsActionListener = new RestoreLevelIDefaultsActionListener();
	private RestoreLevelIIDefaultsActionListener restoreLevelIIDefaultsActionListener = new RestoreLevelIIDefaultsActionListener();

	// non-GUI objects
	EmptyCustomTicket emptyCustomTicket = new EmptyCustomTicket();
	
	/**
	 * Passed to both level panels when they are built; it stays null when the no-argument
	 * constructor is used.
	 */
	private OrderEntryDefaults defaults;

	public ClickTradingPrefsView() {
		// do nothing
	}
	
	/**
	 * defaults must be set before init, because initGUI hands it to the level panels together with
	 * viewKey.
	 */
	public ClickTradingPrefsView(OrderEntryDefaults defaults, String viewKey) {
		this.defaults = defaults;
		init(viewKey);
	}
	
	/**
	 * Reserves room for whichever level panel is hidden. It swaps the visible panel's preferred
	 * size for the hidden one's, per dimension, and keeps the larger result, so switching levels
	 * needs no extra space.
	 */
	@Override
	public Dimension getPreferredSize() {
		// only one level panel is visible at a time, so make room for the hidden one as well
		// so that switching levels does not need more space than the preferred size
		Dimension superPreferred = super.getPreferredSize();
		
		Dimension levelIPrefDim = levelIPanel.getPreferredSize();
		Dimension levelIIPrefDim = levelIIPanel.getPreferredSize();
		
		// Example: super 400x300, visible Level I 380x250, hidden Level II 420x200. Width becomes
		// 400-380+420=440, which replaces 400. Height would be 300-250+200=250, which is smaller,
		// so 300 stays. After the extra 10 the result is 450x300. With neither panel visible, only
		// the extra 10 is applied.
		if ( levelIPanel.isVisible() ) {
			int width = superPreferred.width - levelIPrefDim.width + levelIIPrefDim.width; 
			if (superPreferred.width < width) {
				superPreferred.width = width;
			}
			int height = superPreferred.height - levelIPrefDim.height + levelIIPrefDim.height;
			if (superPreferred.height < height) {
				superPreferred.height = height;
			}
		} else if (levelIIPanel.isVisible()) {
			int width = superPreferred.width - levelIIPrefDim.width + levelIPrefDim.width; 
			if (superPreferred.width < width) {
				superPreferred.width = width;
			}
			int height = superPreferred.height - levelIIPrefDim.height + levelIPrefDim.height;
			if (superPreferred.height < height) {
				superPreferred.height = height;
			}
		}
		// a little extra width
		superPreferred.width += 10;
		return (superPreferred);
	}

	////////////////////////// GUI initialization methods /////////////////////////////////////////////////////////

	private void init(String viewKey) {
		// initFont, initListeners and setComponentNames all use buttons and panels that initGUI
		// creates, so initGUI must run first.
		initGUI(viewKey);
		initFont();
		initListeners();
		initPreferenceSearchTags();
	}

	private void initGUI(String viewKey) {
		// The disabled-choice red depends on the label colour. If its luminosity is below 128, red
		// is blended with black using weights 0.8 and 0.2; otherwise plain red is used.
		Color c = LAFSettings.getLabelFgColor();
		int lum = ImageUtil.getLuminosity(c);
		if (lum < 128){
			RED_FOREGROUND = LAFTheme.blendColor(Color.RED, Color.BLACK, 0.8, 0.2);
		}else{
			RED_FOREGROUND = Color.RED;
		}
		this.setName(CLICK_TRADING_STR);
		levelButtonPanel = initLevelButtonPanel();
		levelIPanel = new ClickTradingPrefsLevelIPanel(this, defaults, viewKey);
		levelIIPanel = new ClickTradingPrefsLevelIIPanel(this, defaults, viewKey);
		restoreButtonPanel = initRestoreButtonPanel();

		// Rows: a top gap, the level buttons in row 2, the level panels in row 4, a growing gap in
		// row 5 that takes any extra height, the restore buttons in row 6, and a bottom gap.
		formLayoutMain = new FormLayout(
				"5px, fill:default:grow, 5px",		// columns
				"10px, default, 3dlu, default, 10px:grow, default, 10px");	// rows

		this.setLayout(formLayoutMain);

		// start with level I shown and level II hidden
		levelIIPanel.setVisible(true);
		levelIIPanel.setVisible(false);
		this.add(levelButtonPanel, cc.xy(2, 2));
		this.add(levelIPanel, cc.xy(2, 4));
		this.add(levelIIPanel, cc.xy(2, 4));
		this.add(restoreButtonPanel, cc.xy(2, 6));
		
		// This runs after both button panels are built, because it names buttons that they create.
		this.setComponentNames();
	}

	private void initFont() {
		View.changeFontStatic(this, fontDefault);
		levelIButton.setFont(fontBoldDefault);
		levelIIButton.setFont(fontDefault); 
		levelIPanel.initFont();
		levelIIPanel.initFont();
	}

	private void setComponentNames(){
		restoreAllDefaultsButton.setName("button.restore.defaults");
		restoreLevelIDefaultsButton.setName("button.restore.level.one");
		restoreLevelIIDefaultsButton.setName("button.restore.level.two");
		levelIButton.setName("button.level.one");
		levelIIButton.setName("button.level.two");
	}
	
	/**
	 * One listener serves both level buttons and tells them apart by the event source.
	 */
	private void initListeners() {
		// level buttons
		levelIButton.addActionListener(levelButtonActionListener);
		levelIIButton.addActionListener(levelButtonActionListener);
		// action buttons
		restoreAllDefaultsButton.addActionListener(restoreAllDefaultsActionListener);
		restoreLevelIDefaultsButton.addActionListener(restoreLevelIDefaultsActionListener);
		restoreLevelIIDefaultsButton.addActionListener(restoreLevelIIDefaultsActionListener);
	}

	private JPanel initLevelButtonPanel() {
		levelIButton = new NColoredButton(LEVEL_I_STR);
		levelIIButton = new NColoredButton(LEVEL_II_STR);

		levelIButton.setBackground(SELECTED_COLOR);
		levelIButton.setForeground(Color.BLACK);
		levelIIButton.setBackground(LAFSettings.getButtonBgColor());
		levelIIButton.setForeground(LAFSettings.getButtonFgColor());

		// Clicking a level button does not move keyboard focus onto it.
		levelIButton.setFocusable(false);
		levelIIButton.setFocusable(false);

		// Two fixed 50dlu button columns sit between growing side columns, which keeps the pair
		// centred.
		FormLayout formLayout = new FormLayout(
				"10dlu:grow, 50dlu, 5dlu, 50dlu, 10dlu:grow",		// columns
				"default");	// rows

		PanelBuilder panelBuilder = new PanelBuilder(formLayout);
		panelBuilder.add(levelIButton, cc.xy(2, 1));
		panelBuilder.add(levelIIButton, cc.xy(4, 1));
		return (panelBuilder.getPanel());
	}

	private JPanel initRestoreButtonPanel() {
		// All three buttons are created here, but only the first two are placed; the Level II
		// restore button is added when Level II is selected.
		restoreAllDefaultsButton = new JButton(RESTORE_ALL_DEFAULTS_STR);
		restoreLevelIDefaultsButton = new JButton(RESTORE_LEVEL_I_DEFAULTS_STR);
		restoreLevelIIDefaultsButton = new JButton(RESTORE_LEVEL_II_DEFAULTS_STR);

		// Column 3 holds whichever level restore button is current.
		FormLayout formLayout = new FormLayout(
				"85dlu, 5dlu, 105dlu",		// columns
				"15dlu");	// rows

		PanelBuilder panelBuilder = new PanelBuilder(formLayout);
		panelBuilder.add(restoreAllDefaultsButton, cc.xy(1, 1));
		panelBuilder.add(restoreLevelIDefaultsButton, cc.xy(3, 1));
		return (panelBuilder.getPanel());
	}

	/////////////////////// action listeners /////////////////////////////////////////////////
	protected class LevelButtonActionListener implements ActionListener {
		/**
		 * Both buttons are reset to the theme look before the clicked one is styled, so the
		 * previously selected button loses its highlight. An event from any other source leaves
		 * both unhighlighted and neither panel changes.
		 */
		@Override
		public void actionPerformed(ActionEvent e) {
			// reset all the formatting
			levelIButton.setBackground(LAFSettings.getButtonBgColor());
			levelIIButton.setBackground(LAFSettings.getButtonBgColor());
			levelIButton.setForeground(LAFSettings.getButtonFgColor());
			levelIIButton.setForeground(LAFSettings.getButtonFgColor());
			levelIButton.setFont(fontDefault);
			levelIIButton.setFont(fontDefault);

			Object source = e.getSource();
			if (source == levelIButton) {
				// set the GUI to reflect Level I clicked
				levelIButton.setBackground(SELECTED_COLOR);
				levelIButton.setForeground(Color.BLACK);
				levelIButton.setFont(fontBoldDefault);
				levelIPanel.setVisible(true);
				levelIIPanel.setVisible(false);
				levelIPanel.invalidate();
				
				// Index 1 is the level restore button, because restoreAllDefaultsButton was added
				// first at index 0. Removing it and adding the chosen button at cell (3, 1) swaps
				// them, even when the same button was already there.
				restoreButtonPanel.remove(1);
				restoreButtonPanel.add(restoreLevelIDefaultsButton, cc.xy(3, 1));
			} else if (source == levelIIButton) {
				// set the GUI to reflect Level II clicked
				levelIIButton.setBackground(SELECTED_COLOR);
				levelIIButton.setForeground(Color.BLACK);
				levelIIButton.setFont(fontBoldDefault);
				levelIPanel.setVisible(false);
				levelIIPanel.setVisible(true);
				levelIIPanel.invalidate();
				
				restoreButtonPanel.remove(1);
				restoreButtonPanel.add(restoreLevelIIDefaultsButton, cc.xy(3, 1));
			}
			// validate lays the container out again after the visibility and child changes, and
			// repaint draws the new button colours.
			ClickTradingPrefsView.this.validate();
			ClickTradingPrefsView.this.repaint();
		}
	}

	///////////// action button actions
	protected class RestoreAllDefaultsActionListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			// restore all defaults
			restoreAllDefaults();
		}
	}

	protected class RestoreLevelIDefaultsActionListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			// restore Level I defaults
			restoreDefaultsLevelI(false);
		}
	}
	
	protected class RestoreLevelIIDefaultsActionListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			// restore Level II defaults
			restoreDefaultsLevelII();
		}
	}

	/////////////////////////////////   settings persistence methods /////////////////////////////////////////////////////////////////////
	public OrderEntryDefaults saveTo(OrderEntryDefaults orderEntryDefaults) {
		orderEntryDefaults = saveToLevelI(orderEntryDefaults);
		orderEntryDefaults = saveToLevelII(orderEntryDefaults);
		return (orderEntryDefaults);
	}
	
	public OrderEntryDefaults saveToLevelI(OrderEntryDefaults orderEntryDefaults) {
		levelIPanel.saveTo(orderEntryDefaults);
		return(orderEntryDefaults);
	}

	public OrderEntryDefaults saveToLevelII(OrderEntryDefaults orderEntryDefaults) {
		levelIIPanel.saveTo(orderEntryDefaults);
		return(orderEntryDefaults);
	}
	
	private void restoreAllDefaults() {
		restoreDefaultsLevelI(true);
		restoreDefaultsLevelII();
	}
	
	private void restoreDefaultsLevelI(boolean allDefaults) {
		// Restoring is delegated entirely to the panel's clearFields.
		levelIPanel.clearFields();
	}

	private void restoreDefaultsLevelII() {
		levelIIPanel.clearFields();
	}

	// utility methods //////////////////////////////////////////////////////////////////
	protected boolean setNeoActions(NActionButton button, Object[] neoActionDescriptions) {
		// Rebuilds the button's action list in array order. A description adds the ID of its
		// NeoAction plugin, a plugin adds its own ID, null adds a null ID, and any other object is
		// skipped. The result is false if any description has no NeoAction plugin, but the other
		// entries are still added. Example: [pluginA, null, descWithoutPlugin] gives the IDs [A,
		// null] and false.
		boolean succsess = true;
		button.removeAllNeoActions();
		for (Object neoActionDescription : neoActionDescriptions) {
			if (neoActionDescription instanceof NeoPluginDescription) {
				NeoPluginDescription description = (NeoPluginDescription)neoActionDescription;
				NeoPlugin plugin = description.getPlugin(NeoAction.class);
				if (plugin != null) {
					button.addNeoActionID(plugin.getID());
				} else {
					succsess = false;
				}
			} else if (neoActionDescription instanceof NeoPlugin) {
				button.addNeoActionID(((NeoPlugin)neoActionDescription).getID());
			} else if (neoActionDescription == null) {
				button.addNeoActionID(null);
			}
		}
		return(succsess);
	}

	// open the button configuration dialog
	protected void getActionButtonName(NActionButton button) {
		// OrderAction is always in this list, so needsOEConnection returns true here and an order
		// entry login is tried before any dialog opens.
		List<Class<?>> buttonTypesAccepted = new ArrayList<Class<?>>();
		buttonTypesAccepted.add(ExtendedProperties.class);
		buttonTypesAccepted.add(OrderAction.class);
		buttonTypesAccepted.add(RoutingAction.class);
		boolean needsOE = needsOEConnection(buttonTypesAccepted);
		boolean loggedOn = false;
		if (needsOE) {
			// The call waits until the login is done. If it fails, no dialog opens and the button
			// is left as it was.
			loggedOn = OEAuthenticator.synchronousLogin(this);
		}
		if (loggedOn || needsOE == false) {
			ActionButtonDefinitionDialog actionButtonDefinitionDialog = null;
			// A button still reading CONFIGURE_STR is treated as unconfigured, so the dialog opens
			// empty. Otherwise it is seeded with the button's text, confirm flag, colours, action
			// IDs and leveling flag, with size, price and route entry turned off.
			if (button.getText().equalsIgnoreCase(CONFIGURE_STR)) {
				actionButtonDefinitionDialog = new ActionButtonDefinitionDialog(this, null, false, null, null, null, buttonTypesAccepted);
			} else {
				actionButtonDefinitionDialog = new ActionButtonDefinitionDialog(this, 
						button.getText(), 
						button.isConfirmRequired(), 
						button.getForeground(), 
						button.getBackground(), 
						button.getNeoActionIDs(), 
						buttonTypesAccepted,
						SizeEnabled.SizeNotEnabled,
						PriceEnabled.PriceNotEnabled,
						RouteEnabled.RouteNotEnabled,
						button.isLevelingEnabled());
			}

			// Changes are applied only on OK. A null or empty name turns the button back into
			// CONFIGURE_STR and drops its actions, but keeps its colours and flags. Any other name
			// copies every dialog value onto the button, and the tooltip then always matches the
			// text.
			if (actionButtonDefinitionDialog.getOkButtonClicked()) {
				String buttonName = actionButtonDefinitionDialog.getButtonName();
				if (buttonName == null || buttonName.isEmpty()) {
					buttonName = CONFIGURE_STR;
					button.removeAllNeoActions();
				} else {
					button.setConfirmRequired(actionButtonDefinitionDialog.isConfirmRequired());
					button.setLevelingEnabled(actionButtonDefinitionDialog.isLevelingEnabled());
					button.setForeground(actionButtonDefinitionDialog.getButtonForeground());
					button.setBackground(actionButtonDefinitionDialog.getButtonBackground());
					setNeoActions(button, actionButtonDefinitionDialog.getSelectedActions());
				}
				button.setText(buttonName);
				button.setToolTipText(buttonName);
			}
		}
	}

	// determine if any of the accepted action types needs an order entry connection
	protected boolean needsOEConnection(List<Class<?>> buttonTypesAccepted) {
		// Returns true as soon as one accepted type is OrderAction or a subtype of it.
		boolean needsOE = false;
		for (Class<?> buttonType : buttonTypesAccepted) {
			if (OrderAction.class.isAssignableFrom(buttonType)) {
				needsOE = true;
				break;
			}
		}
		return(needsOE);
	}

	protected void removeItemsAndDisableComboBox(JComboBox comboBox) {
		// Leaves a single selected DISABLED_STR entry and locks the combo until it is refilled.
		comboBox.removeAllItems();
		comboBox.addItem(DISABLED_STR);
		comboBox.setSelectedIndex(0);
		comboBox.setEnabled(false);
	}

	/**
	 * Blank placeholder for the custom ticket combos. The add...CustomComboItems methods share the
	 * emptyCustomTicket instance of it, and because its name is empty, ComboBoxItemListener clears
	 * the tooltip when it is picked.
	 */
	protected class EmptyCustomTicket extends CustomRowTicket {

		@Override
		public String getTicketName() {
			return("");
		}

		/**
		 * Shown as the empty entry of the custom ticket combo boxes
		 */
		@Override
		public String toString() {
			return getTicketName();
		}

	}

	protected void restoreCustomCombo(JComboBox comboBox) {
		comboBox.removeAllItems();
		// Unlike the add...CustomComboItems methods, this adds a new blank ticket rather than the
		// shared one, and it keeps the combo's current model.
		comboBox.addItem(new EmptyCustomTicket());
		comboBox.setSelectedIndex(0);	
	}
	
	// futures custom combo box methods
	protected void addFuturesCustomComboItems(JComboBox comboBox) {
		// Replaces the whole model with the blank ticket at index 0 followed by the stored futures
		// tickets in list order, so index 0 always means no custom ticket. Example: two stored
		// tickets give three entries, with the blank first.
		comboBox.removeAllItems();
		List<OECustomTicket> customTicketList = OECustomTicketUtil.getCustomFuturesTicketList(false);
		comboBox.setEnabled(true);
		// The list is copied into a new Vector, so inserting the blank leaves the returned list
		// untouched; a DefaultComboBoxModel built from a non-empty Vector selects its first
		// element, the blank.
		Vector<OECustomTicket> vector = new Vector<OECustomTicket>(customTicketList);
		vector.add(0, emptyCustomTicket);
		DefaultComboBoxModel model = new DefaultComboBoxModel(vector);
		comboBox.setModel(model);
	}

	/**
	 * true gives the trade side list DISABLED, BUY, SELL, and false gives DISABLED, ENABLED.
	 * Either way the combo is enabled, and DISABLED_STR, being added first, becomes the selection.
	 */
	protected void setFutureCustomTicketSide(JComboBox comboBox, boolean tradeTypeCombobox) {
		comboBox.removeAllItems();
		comboBox.setEnabled(true);
		if (tradeTypeCombobox) {
			comboBox.addItem(DISABLED_STR);
			comboBox.addItem(BUY_STR);
			comboBox.addItem(SELL_STR);
		} else {
			comboBox.addItem(DISABLED_STR);
			comboBox.addItem(ENABLED_STR);
		}
	}
	
	// stocks custom combo box methods
	protected void addStocksCustomComboItems(JComboBox comboBox) {
		// Same model rebuild as for futures, but with the stored stock tickets.
		comboBox.removeAllItems();
		List<OECustomTicket> customTicketList = OECustomTicketUtil.getCustomStockTicketList(false);
		comboBox.setEnabled(true);
		Vector<OECustomTicket> vector = new Vector<OECustomTicket>(customTicketList);
		vector.add(0, emptyCustomTicket);
		DefaultComboBoxModel model = new DefaultComboBoxModel(vector);
		comboBox.setModel(model);
	}

	/**
	 * Stocks add buy-to-cover and sell-short, giving five trade choices instead of three.
	 */
	protected void setStockCustomTicketSide(JComboBox comboBox, boolean tradeTypeCombobox) {
		comboBox.removeAllItems();
		comboBox.setEnabled(true);
		if (tradeTypeCombobox) {
			comboBox.addItem(DISABLED_STR);
			comboBox.addItem(BUY_STR);
			comboBox.addItem(BCOVER_STR);
			comboBox.addItem(SELL_STR);
			comboBox.addItem(SSHORT_STR);
		} else {
			comboBox.addItem(DISABLED_STR);
			comboBox.addItem(ENABLED_STR);
		}
	}

	// options custom combo box methods
	protected void addOptionsTicketComboItems(JComboBox comboBox) {
		// Appends without clearing, so a second call would list every entry twice.
		comboBox.addItem(EMPTY_STR);	
		comboBox.addItem(STYLE_A_STR);
		comboBox.addItem(STYLE_B_STR);
		comboBox.addItem(STYLE_C_STR);
		comboBox.addItem(CUSTOM_TICKET_STR);
	}
	
	/**
	 * The side choices follow the chosen options ticket. Blank gives a locked DISABLED_STR,
	 * STYLE_B_STR gives DISABLED, BUY, SELL, and every other value gives DISABLED, ENABLED.
	 * Matching ignores case, and the argument must not be null.
	 */
	protected void addOptionsComboItems(JComboBox comboBox, String selectedOptionTicketItem) {
		comboBox.removeAllItems();
		if (selectedOptionTicketItem.equalsIgnoreCase(EMPTY_STR)) {
			comboBox.addItem(DISABLED_STR);
			comboBox.setSelectedIndex(0);
			comboBox.setEnabled(false);
		} else if (selectedOptionTicketItem.equalsIgnoreCase(STYLE_B_STR)) {  // this is the only option ticket that supports more then enable/disable
			comboBox.addItem(DISABLED_STR);
			comboBox.addItem(BUY_STR);
			comboBox.addItem(SELL_STR);		
		} else {
			comboBox.removeAllItems();
			comboBox.addItem(DISABLED_STR);
			comboBox.addItem(ENABLED_STR);		
		}
	}
	
	protected void addOptionsCustomComboItems(JComboBox comboBox) {
		comboBox.removeAllItems();
		List<OECustomTicket> customTicketList = OECustomTicketUtil.getCustomOptionsTicketList(false);
		comboBox.setEnabled(true);
		Vector<OECustomTicket> vector = new Vector<OECustomTicket>(customTicketList);
		vector.add(0, emptyCustomTicket);
		DefaultComboBoxModel model = new DefaultComboBoxModel(vector);
		comboBox.setModel(model);
	}

	protected void setOptionCustomTicketSide(JComboBox comboBox, boolean tradeTypeCombobox) {
		comboBox.removeAllItems();
		comboBox.setEnabled(true);
		if (tradeTypeCombobox) {
			comboBox.addItem(DISABLED_STR);
			comboBox.addItem(BUY_STR);
			comboBox.addItem(SELL_STR);
		} else {
			comboBox.addItem(DISABLED_STR);
			comboBox.addItem(ENABLED_STR);
		}
	}
	
	// futures ticket combobox methods
	protected void addFuturesTicketComboItems(JComboBox comboBox) {
		// Same entries as the options ticket list, with ACTION_STR added at the end; it also
		// appends without clearing.
		comboBox.addItem(EMPTY_STR);	
		comboBox.addItem(STYLE_A_STR);
		comboBox.addItem(STYLE_B_STR);
		comboBox.addItem(STYLE_C_STR);
		comboBox.addItem(CUSTOM_TICKET_STR);
		comboBox.addItem(ACTION_STR);
	}
	
	/**
	 * Unlike the options version, both STYLE_A_STR and STYLE_B_STR get the buy/sell list here,
	 * while STYLE_C_STR, custom and action fall to enable/disable.
	 */
	protected void addFuturesComboItems(JComboBox comboBox, String selectedFutureTicketItem) {
		comboBox.removeAllItems();
		if (selectedFutureTicketItem.equalsIgnoreCase(EMPTY_STR)) {
			comboBox.addItem(DISABLED_STR);
			comboBox.setSelectedIndex(0);
			comboBox.setEnabled(false);
		} else if (selectedFutureTicketItem.equalsIgnoreCase(STYLE_A_STR) || selectedFutureTicketItem.equalsIgnoreCase(STYLE_B_STR)) {
			comboBox.addItem(DISABLED_STR);
			comboBox.addItem(BUY_STR);
			comboBox.addItem(SELL_STR);		
		} else {
			comboBox.removeAllItems();
			comboBox.addItem(DISABLED_STR);
			comboBox.addItem(ENABLED_STR);		
		}
	}
	
	// MLS combobox methods
	protected void addMLSComboItems(JComboBox comboBox) {
		// Always resets to DISABLED, BUY, SELL with DISABLED selected and the combo enabled,
		// whatever ticket is chosen.
		comboBox.removeAllItems();
		comboBox.addItem(DISABLED_STR);
		comboBox.addItem(BUY_STR);
		comboBox.addItem(SELL_STR);
		comboBox.setSelectedIndex(0);
		comboBox.setEnabled(true);
	}
	
	protected Border getTitleBorder(String title) {
		return (ViewDefaults.getTitleBorder(title));
	}

	// stocks combobox methods
	protected void addStocksTicketComboItems(JComboBox comboBox) {
		// The four alternate entries appear only when a master user exists and reports market data
		// disabled, and PRO_STYLE_STR needs a master user with feature 55. With no master user,
		// the list is blank, standard, standard SV, simple, action, custom.
		comboBox.addItem(EMPTY_STR);
		comboBox.addItem(STANDARD_STR);
		comboBox.addItem(STANDARD_SV_STR);
		comboBox.addItem(SIMPLE_STR);
		
		DataSource user = UserData.getMasterUser();
		if (user != null && user.isMarketDataDisabled()) {
			comboBox.addItem(ALTERNATE_STR);
			comboBox.addItem(ALTERNATE_SV_STR);
			comboBox.addItem(CONDENSED_STR);
			comboBox.addItem(QUICK_ENTRY_STR);
		}
		// feature 55 enables the pro style ticket
		if (user != null && UserData.getMasterUser().isFeatureEnabled(55)) {
			comboBox.addItem(PRO_STYLE_STR);
		}

		comboBox.addItem(ACTION_STR);
		comboBox.addItem(CUSTOM_TICKET_STR);	
	}

	protected void setComboInfo(JComboBox comboBox, String selectedItem) {
		// Selection is set first. The tooltip shows the item text unless it is null or empty, and
		// the colour turns red only for DISABLED_STR, ignoring case. For a non-editable combo, an
		// item not in the list leaves the selection unchanged, but the tooltip and colour still
		// follow selectedItem.
		comboBox.setSelectedItem(selectedItem);
		if (selectedItem != null && !selectedItem.isEmpty()) {
			comboBox.setToolTipText(selectedItem);
		} else {
			comboBox.setToolTipText(null);
		}
		if (selectedItem != null && selectedItem.equalsIgnoreCase(DISABLED_STR)) {
			comboBox.setForeground(RED_FOREGROUND);
		} else {
			comboBox.setForeground(LAFSettings.getLabelFgColor());
		}
	}
	
	protected void addStocksComboItems(JComboBox comboBox, String selectedStockTicketItem) {
		// Quick entry and pro style get the five-way trade list, every other non-blank ticket gets
		// DISABLED, ENABLED, and a blank ticket locks the combo on DISABLED_STR. The argument must
		// not be null.
		comboBox.removeAllItems();
		if (selectedStockTicketItem.equalsIgnoreCase(EMPTY_STR)) {
			comboBox.addItem(DISABLED_STR);
			comboBox.setSelectedIndex(0);
			comboBox.setEnabled(false);
		} else if (selectedStockTicketItem.equalsIgnoreCase(QUICK_ENTRY_STR) || selectedStockTicketItem.equalsIgnoreCase(PRO_STYLE_STR)) {
			comboBox.addItem(DISABLED_STR);
			comboBox.addItem(BUY_STR);
			comboBox.addItem(BCOVER_STR);
			comboBox.addItem(SELL_STR);		
			comboBox.addItem(SSHORT_STR);
		} else {
			comboBox.removeAllItems();
			comboBox.addItem(DISABLED_STR);
			comboBox.addItem(ENABLED_STR);		
		}
	}
	
	protected void setButtonInsets(JButton button) {
		// Narrows only the left and right margins to 2 pixels and keeps the current top and
		// bottom.
		Insets insets = button.getMargin();
		insets.left = 2;
		insets.right = 2;
		button.setMargin(insets);
	}
	
	/**
	 * Keeps a combo's tooltip and colour in step with its selection, as setComboInfo does for
	 * strings. Only SELECTED events are handled, so the deselect event fired on each change is
	 * ignored. An empty string clears the tooltip but keeps the colour, and a custom ticket sets
	 * only the tooltip, from its name.
	 */
	protected class ComboBoxItemListener implements ItemListener {

		@Override
		public void itemStateChanged(ItemEvent event) {
			if (event.getSource() instanceof JComboBox) {
				if (event.getStateChange() ==  ItemEvent.SELECTED) { 
					JComboBox comboBox = (JComboBox)event.getSource();
					if (event.getItem() instanceof String) {
						String selectedItem = (String)event.getItem();
						if (!selectedItem.isEmpty()) {
							comboBox.setToolTipText(selectedItem);
							if (selectedItem.equalsIgnoreCase(DISABLED_STR)) {
								comboBox.setForeground(RED_FOREGROUND);
							} else {
								comboBox.setForeground(LAFSettings.getLabelFgColor());
							}
						} else {
							comboBox.setToolTipText(null);
						}
					} else if (event.getItem() instanceof OECustomTicket) {
						OECustomTicket customTicket = (OECustomTicket)event.getItem();
						if (!customTicket.getTicketName().isEmpty()) {
							comboBox.setToolTipText(customTicket.getTicketName());
						} else {
							comboBox.setToolTipText(null);
						}
					}
				}
			}
		}
	}

	/**
	 * A left click opens the configuration dialog. A right click on a configured button asks for
	 * confirmation and, on Yes, resets its text and tooltip to CONFIGURE_STR. Other buttons, and
	 * right clicks on an unconfigured button, do nothing.
	 */
	protected class ActionButtonMouseListener extends MouseAdapter {
		
		@Override
		public void mousePressed(MouseEvent event) {
			if (event.getSource() instanceof NActionButton) {
				NActionButton button = (NActionButton)event.getSource();
				if (event.getButton() == MouseEvent.BUTTON1) {
					getActionButtonName(button);
				} else if (event.getButton() == MouseEvent.BUTTON3
						&& !button.getText().equalsIgnoreCase(CONFIGURE_STR)) {
					int retOption = JOptionPane.showOptionDialog(button, 
							CLEAR_WARNING_MSG, WARNING_STR, 
							JOptionPane.YES_NO_OPTION, 
							JOptionPane.WARNING_MESSAGE, 
							null, null, null);
					// JOptionPane's OK_OPTION and YES_OPTION share the value 0, so Yes passes this
					// test, while No or closing the dialog does not.
					if (retOption == JOptionPane.OK_OPTION) {
						button.setText(CONFIGURE_STR);
						button.setToolTipText(CONFIGURE_STR);
					}
				}
			}
		}
	}

	// main method /////////////////////////////////////////////////////////////////////////////////////	
	public static void main(String[] args) {
		// Opens the page in its own frame with fresh defaults and the "options." view key; closing
		// the frame exits the JVM.
		OrderEntryDefaults defaults = new OrderEntryDefaults();
		JFrame frame = new JFrame();
		frame.setContentPane(new ClickTradingPrefsView(defaults, "options."));
		frame.pack();
		frame.setLocation(600, 200);
		frame.setVisible(true);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	}
}
