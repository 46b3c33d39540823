/*
 * Builds and drives the filter toolbar of an account window: an account-select button, a Show
 * dropdown of view checkboxes, a symbol field with link button, user, destination, ref ID and main
 * order ID fields, an exchange filter button, and Search, Clear and Refresh buttons. A search
 * starts in doSearch, which needs a server connection and a resolved symbol, then goes through
 * doSearchLatent to doSearchLatentInvokeLater, which reads every field, turns the selected
 * exchange names into codes and hands all criteria to the tabbed view. Entering a symbol registers
 * a NewSymInfoListener with the portfolio. That listener's first matching event stores the
 * resolved SymbolData, marks the symbol ready and starts the search. currentSymbolData,
 * symbolIsReady and the listener are shared between setSymbolText, the listener and cleanup, so a
 * listener is always removed before a new one replaces it. The filter values can also be written
 * to and read back from a saved layout.
 */
package com.rentazo.fa.view.oe;

import com.rentazo.event.InvokeLater;
import com.rentazo.fa.applet.AllApplet;
import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.ntarget.NTarget;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.fa.resources.oe.OEAccountBundle;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.LinkButton;
import com.rentazo.fa.view.LinkedComponent;
import com.rentazo.fa.view.SymbolTextFieldChangedListener;
import com.rentazo.fa.view.ViewAction;
import com.rentazo.fa.view.common.ui.checkboxlist.ExchangeFilterDialog;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.acct.AccountManagePanel;
import com.rentazo.fa.view.oe.acct.data.AccountModel;
import com.rentazo.fa.view.swingx.JXButton;
import com.rentazo.fa.view.tm.resource.TMImageBundle;
import com.rentazo.fa.view.tm.toolbar.GridButton;
import com.rentazo.fa.view.toolbar.BasicShelfButton;
import com.rentazo.fa.view.toolbar.NotifyToggleSButton;
import com.rentazo.fa.view.toolbar.ShelfButton;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.ExchangeCode;

import java.awt.Container;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Text typed into the symbol field reaches this toolbar through symbolChanged, which passes it to
 * setSymbolText, so typed and programmatic symbols take the same path.
 */
public class OEAccountToolBar extends SymbolTFToolBar implements SymbolTextFieldChangedListener
{
    /******************************************************************************************************************
     * Resources
     *****************************************************************************************************************/
    protected static ResourceHandler stringBundle = ResourceManager.getResourceHandler(IdeaLinkBundle.class.getName(),
        IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    /**
     * Passed to addResourceTools with the key "oeAccountTabbedToolBar" at the end of
     * addComponents.
     */
    protected static ResourceHandler tooBarBundle = ResourceManager.getResourceHandler(OEAccountBundle.class.getName(),
        IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    /**
     * These labels are looked up once, when the class loads, so a bundle change later in the
     * session does not reach toolbars built afterwards.
     */
    public static final String LINK_TOOLTIP = stringBundle.getString("LINK_TOOL_Str");
    public static final String SYMBOL_STRING = stringBundle.getString("Symbol_lbl");
    public static final String USER_NAME_STRING = stringBundle.getString("OEATTB_UserName_Str");
    public static final String REF_ID_STRING = stringBundle.getString("OEATTB_RefID_Str");
    public static final String MAIN_ORDER_ID_STRING = stringBundle.getString("OEATTB_MainOrderID_Str");
    public static final String DEST_STRING = stringBundle.getString("OEATTB_Dest_Str");
    public static final String EXCHANGE_STRING = stringBundle.getString("FB_Exchange_Title");
    public static final String SEARCH_STRING = stringBundle.getString("OEATTB_Search_Str");
    public static final String CLEAR_STRING = stringBundle.getString("OEATTB_Clear_Str");
    /**
     * Written into every field that Clear or a hidden filter resets.
     */
    public static final String EMPTY_STRING = "";
    static final String REFRESH_BTN_TEXT = Resource.getResource(IdeaLinkBundle.class).getResourceString("toolbar.refresh");

    /**
     * FIELD_GAP_SIZE is the strut before each filter panel and between the trailing buttons;
     * LABEL_GAP_SIZE is the smaller strut between a label and its field.
     */
    public static final int FIELD_GAP_SIZE = 4;
    public static final int LABEL_GAP_SIZE = 2;

    private JPanel userNamePanel;
    private JPanel refIdPanel;
    private JPanel mainOrderIdPanel;
    private JPanel destPanel;
    private JPanel exchangePanel;
    /**
     * Built lazily on the first Refresh click and then reused for every later click.
     */
    private OERefreshAction refreshAction;
    private ShelfButton refreshButton;
    private ShelfButton searchButton;
    private ShelfButton clearButton;
    private AccountLinkButton linkButton;

    /**
     * Supplies the parent frames that the toolbar's actions use and receives every search through
     * doToolBarSearchCriteria.
     */
    private final OEAccountTabbedView mainView;

    /**
     * Null when no symbol is entered or after cleanup. Otherwise it holds the SymbolData returned
     * by the portfolio registration, which the listener then replaces with the data from its
     * event.
     */
    private SymbolData currentSymbolData;
    /**
     * The single listener currently registered with the portfolio; cleanup removes it using
     * currentSymbolData, so the two are set and cleared together.
     */
    private NewSymInfoListener newSymListener;

    /**
     * These flags remember the last values passed to setVisibleFilterComponents; comparing against
     * them decides whether the overflow button must be adjusted.
     */
    private boolean filterUserVisible = true;
    private boolean filterDestVisible = true;
    private boolean filterRefIdVisible = true;
    private boolean filterMainOrderIdVisible = true;
    private boolean filterExchangeVisible = true;

    //Filter Banner 
    private boolean showFilterBanner = true;
    /**
     * Stays null unless one of the overnight or done-away options was passed to
     * setVisibleFilterComponents.
     */
    private String miscBannerStr = null;

    /**
     * False from the moment setSymbolText registers a listener until that listener sees its first
     * type-1 event. While it is false and symbol data exists, doSearch does nothing.
     */
    private boolean symbolIsReady = true;
    /**
     * The symbology requested by the last setSymbolText call; the listener compares each incoming
     * event against it.
     */
    private SymbologyInfo currentSymbologyInfo;
    private NotifyToggleSButton accountSelect;
    
    public NotifyToggleSButton getAccountSelect() {
		return accountSelect;
	}

	// Exchange Dropdown List
    protected GridButton exchangeButton;
    /**
     * Holds exchange descriptions, not codes. The filter dialog edits this same list in place, and
     * search and layout saving convert each entry to a code.
     */
    List<String> selectedExchangeNameList = new ArrayList<String>();

    static final ResourceHandler IMAGES = Resource.getResource(TMImageBundle.class);

    private static final Icon filterImage = ImageUtil.loadImageIcon(IMAGES.getResource("tm.toolbar.filter"), LAFSettings.getToolBarIconHeight());

    /**
     * One checkbox per AccountView. They are created in createViewsDropdown during construction,
     * so the menu-update methods need construction to have finished.
     */
    private JCheckBoxMenuItem showSummary;
    private JCheckBoxMenuItem showOrderLog;
    private JCheckBoxMenuItem showPending;
    private JCheckBoxMenuItem showTradeHistory;
    private JCheckBoxMenuItem showOpenPositions;
    private JCheckBoxMenuItem showClosedPositions;
    private JCheckBoxMenuItem showAveragePrices;

    private final String showText = "Show";
    

    /**
     * Each constant carries the default display name of one account tab. That name becomes the
     * checkbox action name, and updateTabName(String) matches against it.
     */
    public enum AccountView {

        SUMMARY(OrderEntryStrings.TAB_SHOW_SUMMARY), ORDER_LOG(OrderEntryStrings.TAB_ORDER_LOG_STRING), ORDERS_PENDING(OrderEntryStrings.TAB_SHOW_PENDING), TRADE_HISTORY(
            OrderEntryStrings.TAB_SHOW_HISTORY), OPEN_POSITIONS(OrderEntryStrings.TAB_SHOW_OPEN), CLOSED_POSITIONS(OrderEntryStrings.TAB_SHOW_CLOSE), AVERAGE_PRICES(
            OrderEntryStrings.TAB_SHOW_AVERAGE);

        private final String name;

        AccountView(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * mainView is assigned before addComponents runs because building the components reads the
     * parent frame from it. Fonts are updated last so that they reach every added component.
     */
    public OEAccountToolBar(OEAccountTabbedView mainView, AccountModel accountModel) {
        super(mainView, false, true);
        this.mainView = mainView;

        addComponents();

        // set properties
        updateFont();
    }


    /**
     * The order of the add calls sets the left-to-right order on the toolbar. addComponentNames
     * has to run last because it names components created here.
     */
    protected void addComponents() {

    	 // ACCOUNT List
        accountSelect = new NotifyToggleSButton(AccountManagePanel.ACCOUNTS_TITLE);
        
        // Both branches turn on toggle mode and add the same button. Only the installed action
        // differs: an Account+ show action when accounts are selectable, otherwise the account
        // list dialog action.
        boolean isAcctSelectable = accountSelect.isAcctSelectable();
        // The older Account window (OEAccountTabbedFrameZ) shares this tool bar; its actions then
        // get no Account+ frame, which they take as no target.
        OEAccountTabbedFrame accountPlusFrame = mainView.getOEParentFrame() instanceof OEAccountTabbedFrame
                ? (OEAccountTabbedFrame) mainView.getOEParentFrame() : null;
        
        if (isAcctSelectable) {           		 
        	accountSelect.setToggleMode(true);
        	accountSelect.installAction(new AccountPlusShowAccountAction(accountPlusFrame));
            add(accountSelect.getComponent());        
        }
        else {
        	accountSelect.setToggleMode(true);        	
        	accountSelect.installAction(new ShowAccountListDialogAction(accountPlusFrame));
        	add(accountSelect.getComponent());                	
        }
        
		createViewsDropdown();
		
        // Pressing the symbol button empties the symbol field.
        symbolButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                
                symbolTextField.setText(EMPTY_STRING);
            }
            
        });
        add(symbolButton.getComponent());
        
        // Registered so that a changed symbol comes back into symbolChanged and from there into
        // setSymbolText.
        symbolTextField.addSymbolTextFieldChangedListener(this);
        add(symbolTextField);
        
        symbolTextField.setRequestFocusEnabled(true);

        linkButton = new AccountLinkButton(mainView.getOEParentFrame());
        linkButton.setName("link.account");
        setLinkButton(linkButton);
        
        add(linkButton, true);

        linkButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Sends the link state to the parent frame. setLinkedOut receives the combo
                // selection index plus one, so the first entry (index 0) is sent as 1.
                int linkedValue = linkButton.getLinkedValue();
                mainView.getOEParentFrame().setLinked(linkedValue);
                mainView.getOEParentFrame().setLinkedOut(linkButton.getTrueLinkButton());
            }
        });
        
        symbolTextField.setToolBar(this);
        symbolTextField.setLinkButton(linkButton);
        symbolTextField.setToggleButton(symbolButton);
        
        // Button and frame both start unlinked (0), so they agree before any user choice.
        linkButton.setLinked(0);
        mainView.getOEParentFrame().setLinked(0);
        
        // USER NAME
        userNamePanel = new JPanel();
        userNamePanel.setOpaque(false);
        userNamePanel.setLayout(new BoxLayout(userNamePanel, BoxLayout.X_AXIS));

        JLabel userLabel = new JLabel(USER_NAME_STRING);
        userLabel.
            setForeground(LAFSettings.getToolBarFgColor());

        // Pressing Enter in the field selects its text, so the next typing replaces it, and then
        // runs a search.
        userNameTextField.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                userNameTextField.selectAll();
                doSearch();
            }
        });
        // The widths in columns differ per field: 8 for user and destination, 10 for ref ID and 11
        // for main order ID.
        userNameTextField.setColumns(8);
        
        userNamePanel.add(Box.createHorizontalStrut(FIELD_GAP_SIZE));
        userNamePanel.add(userLabel);
        userNamePanel.add(Box.createHorizontalStrut(LABEL_GAP_SIZE));
        userNamePanel.add(userNameTextField);

        add(userNamePanel);

        //DEST
        destPanel = new JPanel();
        destPanel.setOpaque(false);
        destPanel.setLayout(new BoxLayout(destPanel, BoxLayout.X_AXIS));

        JLabel destLabel = new JLabel(DEST_STRING);
        destLabel.
            setForeground(LAFSettings.getToolBarFgColor());

        destTextField.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                 destTextField.selectAll();
                 doSearch();
             }
         });
        destTextField.setColumns(8);
        
        destPanel.add(Box.createHorizontalStrut(FIELD_GAP_SIZE));
        destPanel.add(destLabel);
        destPanel.add(Box.createHorizontalStrut(LABEL_GAP_SIZE));
        destPanel.add(destTextField);

        add(destPanel);

        //REF ID
        refIdPanel = new JPanel();
        refIdPanel.setOpaque(false);
        refIdPanel.setLayout(new BoxLayout(refIdPanel, BoxLayout.X_AXIS));

        JLabel refIDLabel = new JLabel(REF_ID_STRING);
        refIDLabel.
            setForeground(LAFSettings.getToolBarFgColor());

        refIDTextField.addActionListener(new ActionListener() {
            
            @Override
            public void actionPerformed(ActionEvent e) {
                 refIDTextField.selectAll();
                 doSearch();
             }
         });

        refIDTextField.setColumns(10);
        
        refIdPanel.add(Box.createHorizontalStrut(FIELD_GAP_SIZE));
        refIdPanel.add(refIDLabel);
        refIdPanel.add(Box.createHorizontalStrut(LABEL_GAP_SIZE));
        refIdPanel.add(refIDTextField);

        add(refIdPanel);

        //MAIN ORDER ID
        mainOrderIdPanel = new JPanel();
        mainOrderIdPanel.setOpaque(false);
        mainOrderIdPanel.setLayout(new BoxLayout(mainOrderIdPanel, BoxLayout.X_AXIS));

        JLabel mainOrderIDLabel = new JLabel(MAIN_ORDER_ID_STRING);
        mainOrderIDLabel.
            setForeground(LAFSettings.getToolBarFgColor());

        mainOrderIDTextField.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                getOrderIDTFText();
                mainOrderIDTextField.selectAll();
                doSearch();
            }

        });

        mainOrderIDTextField.setColumns(11);
        
        mainOrderIdPanel.add(Box.createHorizontalStrut(FIELD_GAP_SIZE));
        mainOrderIdPanel.add(mainOrderIDLabel);
        mainOrderIdPanel.add(Box.createHorizontalStrut(LABEL_GAP_SIZE));
        mainOrderIdPanel.add(mainOrderIDTextField);

        add(mainOrderIdPanel);

        // EXCHANGE
        exchangePanel = new JPanel();
        exchangePanel.setOpaque(false);
        exchangePanel.setLayout(new BoxLayout(exchangePanel, BoxLayout.X_AXIS));

        // Set to toggle mode so its selected look can show that an exchange filter is active.
        // Clicks reach it through GridButtonMouseAdapter rather than an action listener.
        exchangeButton = new GridButton(filterImage, EXCHANGE_STRING, false);
        exchangeButton.setForeground(LAFSettings.getToolBarFgColor());
        exchangeButton.setToggleMode(true);
        exchangeButton.getComponent().addMouseListener(new OEAccountToolBar.GridButtonMouseAdapter());

        exchangePanel.add(exchangeButton.getComponent());

        add(exchangePanel);


        add(Box.createHorizontalStrut(FIELD_GAP_SIZE));

        searchButton = new ShelfButton(SEARCH_STRING);
        // Search and Clear use lambdas. Clear also resets the symbol state and then searches
        // again.
        searchButton.addActionListener((ev) -> doSearch());
        add(searchButton.getComponent());
        

        add(Box.createHorizontalStrut(FIELD_GAP_SIZE));

        clearButton = new ShelfButton(CLEAR_STRING);
        clearButton.addActionListener((ev) -> doClear());
        add(clearButton.getComponent());

        int buttonHeight = LAFSettings.getToolBarIconHeight();
        // The icon is scaled to the toolbar icon height so it lines up with the other buttons.
        Icon refreshIcon = ImageUtil.loadNSVGIcon("/com/rentazo/fa/resources/images/SVG/grefresh.svg", buttonHeight);
        
        refreshButton = new ShelfButton(refreshIcon, REFRESH_BTN_TEXT);
        refreshButton.setToolTipText("Refresh Account+ Window");        
        refreshButton.addActionListener((ev)->doRefresh(ev));
        add(refreshButton.getComponent());

        // The toolbar cannot be dragged out of its window.
        setFloatable(false);

        addResourceTools(tooBarBundle, "oeAccountTabbedToolBar");

        addComponentNames();
    }

    
	/**
	 * Views dropdown
	 */
	private BasicShelfButton createViewsDropdown() {

		// The seven checkboxes start checked and are listed in AccountView order. The button
		// created here is added to the toolbar directly, and addComponents does not use the
		// returned value.
		JPopupMenu showMenu = new JPopupMenu();

		showSummary = new JCheckBoxMenuItem(new OpenAccountViewAction(AccountView.SUMMARY));
		showOrderLog = new JCheckBoxMenuItem(new OpenAccountViewAction(AccountView.ORDER_LOG));
		showPending = new JCheckBoxMenuItem(new OpenAccountViewAction(AccountView.ORDERS_PENDING));
		showTradeHistory = new JCheckBoxMenuItem(new OpenAccountViewAction(AccountView.TRADE_HISTORY));
		showOpenPositions = new JCheckBoxMenuItem(new OpenAccountViewAction(AccountView.OPEN_POSITIONS));
		showClosedPositions = new JCheckBoxMenuItem(new OpenAccountViewAction(AccountView.CLOSED_POSITIONS));
		showAveragePrices = new JCheckBoxMenuItem(new OpenAccountViewAction(AccountView.AVERAGE_PRICES));

		// Selected by default
		showSummary.setSelected(true);
		showOrderLog.setSelected(true);
		showPending.setSelected(true);
		showTradeHistory.setSelected(true);
		showOpenPositions.setSelected(true);
		showClosedPositions.setSelected(true);
		showAveragePrices.setSelected(true);

		showMenu.add(showSummary);
		showMenu.add(showOrderLog);
		showMenu.add(showPending);
		showMenu.add(showTradeHistory);
		showMenu.add(showOpenPositions);
		showMenu.add(showClosedPositions);
		showMenu.add(showAveragePrices);

		// A 10-pixel arrow; leading text position below puts the arrow to the right of "Show".
		Icon downIcon = ImageUtil.loadImageIcon("/com/rentazo/fa/resources/images/SVG/down-arrow.svg", 10);
		BasicShelfButton createView = new BasicShelfButton(showText, downIcon);
		createView.getComponent().setName("show.views.dropdown");
		createView.setHorizontalTextPosition(SwingConstants.LEADING);

		JXButton createViewComponent = createView.getComponent();
		// Opens the popup directly under the button, at x 0 and y equal to the button height.
		createViewComponent.addActionListener(e -> showMenu.show(createViewComponent, 0, createViewComponent.getHeight()));

		add(createViewComponent);
		return createView;
	}

    /**
     * Does nothing when defaults is null. Otherwise each checkbox is set from its stored boolean,
     * which is false when missing, and each label is rebuilt from its stored name, which falls
     * back to the view's default name. Example: a stored name equal to the default leaves the
     * label as just that default.
     */
    public void updateViewMenuWithPrefs(OrderEntryDefaults defaults) {
        if (defaults != null) {
            this.showSummary.setSelected(defaults.getBooleanProperty(null, "account.view.show.summary", false));
            this.showOrderLog.setSelected(defaults.getBooleanProperty(null, "account.view.show.order.log", false));
            this.showPending.setSelected(defaults.getBooleanProperty(null, "account.view.show.pending", false));
            this.showTradeHistory.setSelected(defaults.getBooleanProperty(null, "account.view.show.history", false));
            this.showOpenPositions.setSelected(defaults.getBooleanProperty(null, "account.view.show.open.pos", false));
            this.showClosedPositions.setSelected(defaults.getBooleanProperty(null, "account.view.show.closed.pos", false));
            this.showAveragePrices.setSelected(defaults.getBooleanProperty(null, "account.view.show.average.prices", false));

            // Update the tab names
            updateTabName(AccountView.SUMMARY, defaults.getProperty(null, "account.view.summary.name", OrderEntryStrings.TAB_SHOW_SUMMARY));
            updateTabName(AccountView.ORDER_LOG, defaults.getProperty(null, "account.view.order.log.name", OrderEntryStrings.TAB_ORDER_LOG_STRING));
            updateTabName(AccountView.ORDERS_PENDING, defaults.getProperty(null, "account.view.orders.pending.name", OrderEntryStrings.TAB_SHOW_PENDING));
            updateTabName(AccountView.TRADE_HISTORY, defaults.getProperty(null, "account.view.trade.history.name", OrderEntryStrings.TAB_SHOW_HISTORY));
            updateTabName(AccountView.OPEN_POSITIONS, defaults.getProperty(null, "account.view.open.positions.name", OrderEntryStrings.TAB_SHOW_OPEN));
            updateTabName(AccountView.CLOSED_POSITIONS, defaults.getProperty(null, "account.view.closed.positions.name", OrderEntryStrings.TAB_SHOW_CLOSE));
            updateTabName(AccountView.AVERAGE_PRICES, defaults.getProperty(null, "account.view.average.prices.name", OrderEntryStrings.TAB_SHOW_AVERAGE));
        }
    }

    /**
     * Unchecks every item first, so any view that is not in oeViews ends up unchecked. Each view
     * name is then compared without regard to case against the seven default names, and names that
     * match none are skipped.
     */
    public void updateViewMenu(OEAccountView[] oeViews, boolean isSummaryShowing) {

        showSummary.setSelected(false);
        showOrderLog.setSelected(false);
        showPending.setSelected(false);
        showTradeHistory.setSelected(false);
        showOpenPositions.setSelected(false);
        showClosedPositions.setSelected(false);
        showAveragePrices.setSelected(false);

        // check which tabs are showing and update the checked menu items
        boolean summaryUpdated = false;
        for (OEAccountView oeView : oeViews) {
            String viewName = oeView.getViewName();
            JCheckBoxMenuItem itemToUpdate = null;
            if (OrderEntryStrings.TAB_SHOW_SUMMARY.equalsIgnoreCase(viewName)) {
                itemToUpdate = showSummary;
                summaryUpdated = true;
            } else if (OrderEntryStrings.TAB_ORDER_LOG_STRING.equalsIgnoreCase(viewName)) {
                itemToUpdate = showOrderLog;
            } else if (OrderEntryStrings.TAB_SHOW_PENDING.equalsIgnoreCase(viewName)) {
                itemToUpdate = showPending;
            } else if (OrderEntryStrings.TAB_SHOW_HISTORY.equalsIgnoreCase(viewName)) {
                itemToUpdate = showTradeHistory;
            } else if (OrderEntryStrings.TAB_SHOW_OPEN.equalsIgnoreCase(viewName)) {
                itemToUpdate = showOpenPositions;
            } else if (OrderEntryStrings.TAB_SHOW_CLOSE.equalsIgnoreCase(viewName)) {
                itemToUpdate = showClosedPositions;
            } else if (OrderEntryStrings.TAB_SHOW_AVERAGE.equalsIgnoreCase(viewName)) {
                itemToUpdate = showAveragePrices;
            }
            if (itemToUpdate != null) {
                itemToUpdate.setSelected(true);
            }
        }

        // If the summary is showing but was not among the views,
        // its menu item must still be checked
        if (isSummaryShowing && !summaryUpdated) {
            showSummary.setSelected(true);
        }

    }

    /**
     * Looks up the view by exact, case-sensitive equality with a default name. When no name
     * matches, viewToUse stays null and the overload below returns without changing anything.
     */
    public void updateTabName(String view, String titleName) {
        AccountView viewToUse = null;
        for (AccountView accountView : AccountView.values()) {
            if (accountView.getName().equals(view)) {
                viewToUse = accountView;
                break;
            }
        }
        updateTabName(viewToUse, titleName);
    }

    /**
     * A null view is ignored. The label shows the default name alone when titleName equals it, and
     * "default (title)" otherwise. Example: default "Order Log" with title "Fills" gives "Order
     * Log (Fills)".
     */
    public void updateTabName(AccountView view, String titleName) {

        if (view == null) {
            return;
        }

        JCheckBoxMenuItem menuItemToUpdate;

        switch (view) {
            case SUMMARY:
                menuItemToUpdate = showSummary;
                break;
            case ORDER_LOG:
                menuItemToUpdate = showOrderLog;
                break;
            case ORDERS_PENDING:
                menuItemToUpdate = showPending;
                break;
            case TRADE_HISTORY:
                menuItemToUpdate = showTradeHistory;
                break;
            case OPEN_POSITIONS:
                menuItemToUpdate = showOpenPositions;
                break;
            case CLOSED_POSITIONS:
                menuItemToUpdate = showClosedPositions;
                break;
            case AVERAGE_PRICES:
                menuItemToUpdate = showAveragePrices;
                break;
            default:
                menuItemToUpdate = null;
                break;
        }

        if (menuItemToUpdate != null) {
            String menuItemName = view.getName();
            if (!view.getName().equals(titleName)) {
                menuItemName = menuItemName + " (" + titleName + ")";
            }
            menuItemToUpdate.setText(menuItemName);
        }
    }

    /**
     * Each component gets a fixed name. Every field used here must already exist, so this runs at
     * the end of addComponents.
     */
    private void addComponentNames() {
        symbolButton.setName("button.symbol");
        symbolTextField.setName("field.symbol");
        userNameTextField.setName("field.user.name");
        refIDTextField.setName("field.refid");
        mainOrderIDTextField.setName("field.mainorderid");
        destTextField.setName("field.dest");
        exchangeButton.setName("field.button.exchange");
        searchButton.setName("button.search");
        clearButton.setName("button.clear");
        refreshButton.setName("button.oeaccount.refresh");
    }

    /**
     * Wraps the real search in an InvokeLater task and does not wait for it to run.
     */
    public void doSearchLatent() {

        new InvokeLater() {

            @Override
            public void run() {
                doSearchLatentInvokeLater();
            }

        }.invoke();
    }

    /**
     * The field texts are read when the task runs, not when the search was requested.
     */
    private void doSearchLatentInvokeLater() {

        String symbolString = symbolTextField.getText();
        SymbolData symbolData = null;
        // Resolved symbol data goes along only while the field is non-empty. With an empty field
        // symbolData stays null, even if currentSymbolData is set.
        if (symbolString != null && symbolString.length() > 0) {
                symbolData = currentSymbolData;
        }

        String userString = userNameTextField.getText();
        String refIDString = refIDTextField.getText();
        String mainOrderIDString = getOrderIDTFText();
        String destString = destTextField.getText();

        List<Integer> exchangeCodeList = new ArrayList<Integer>();
        // Each selected description becomes one exchange code, so the code list has the same size
        // and order as the selection.
        for (String exchangeName : selectedExchangeNameList) {
            int exchangeCode = ExchangeCode.getExchangeCodeFromExchangeDescription(exchangeName);
            exchangeCodeList.add(exchangeCode);
        }

        // The symbol button state is passed along with the typed symbol text.
        mainView.doToolBarSearchCriteria(symbolData, symbolButton.getButtonState(), symbolString, userString, refIDString, mainOrderIDString, destString, exchangeCodeList);
    }

    @Override
    public void doSearch() {
        // Without a server connection a search request is dropped entirely.
        if (OEServerConnection.isConnected()) {
            // This comes down to running when no symbol data is held, or when the held data has
            // been confirmed by the listener. It skips only while a new symbol is still resolving.
            if (((currentSymbolData != null) && symbolIsReady) || (currentSymbolData == null)) {
                doSearchLatent();
            }
        }
    }

    
    /**
     * The parent frame is cast to OEAccountFrame, and null is used when mainView is null. The
     * action is built on the first click and the same instance handles every later click.
     */
    private void doRefresh(ActionEvent event) {

        if (null == refreshAction) {

            refreshAction = new OERefreshAction();

            OEAccountFrame parentFrame = (mainView == null) ? null : (OEAccountFrame) mainView.getParentILFrame();

            refreshAction.setMMParentView(parentFrame);
        }

        refreshAction.actionPerformed(event);
    }


    /**
     * Fields and the exchange selection are reset before cleanup. cleanup drops the symbol data,
     * so the final doSearch finds currentSymbolData null and searches at once instead of waiting
     * for a symbol.
     */
    private void doClear() {
        symbolTextField.setText(EMPTY_STRING);
        userNameTextField.setText(EMPTY_STRING);
        refIDTextField.setText(EMPTY_STRING);
        mainOrderIDTextField.setText(EMPTY_STRING);
        destTextField.setText(EMPTY_STRING);
        selectedExchangeNameList.clear();
        exchangeButton.setSelected(false);
        cleanup(false);
        doSearch();
    }

    /**
     * Ignored completely when the server is not connected, so the field keeps its old text.
     */
    @Override
    public void setSymbolText(final String symbol) {

        if (OEServerConnection.isConnected()) {
            // Removes the previous listener first, so at most one listener is registered with the
            // portfolio at a time.
            cleanup(false);

            // For a non-empty symbol, symbolIsReady is set false and the search is left to
            // NewSymInfoListener. For null or empty input the field is cleared and a search runs
            // at once.
            if (null != symbol && symbol.length() > 0) {
                // get the symbol data for the new symbol and replace the old symbol data
                currentSymbologyInfo = new SymbologyInfo(symbol);
                symbolIsReady = false;
                newSymListener = new NewSymInfoListener();
                // The portfolio returns the current SymbolData when the listener is added. That
                // value is kept for cleanup to unregister with, and it also makes doSearch wait
                // until the listener marks it ready.
                currentSymbolData = UserData.getMasterUser().getPortfolio().addSymbolChangedListener(currentSymbologyInfo, newSymListener);
                // The field shows the subscribed form of the symbol, which may differ from what
                // was typed, and its text is selected.
                symbolTextField.setText(currentSymbologyInfo.getSubscribedString());
                symbolTextField.selectAll();
            } else {
                symbolTextField.setText(EMPTY_STRING);
                doSearch();
            }

        }
    }

    @Override
    public void requestSymbolTextFocus() {
        // Focus is requested only while the toolbar is visible.
        if (isVisible()) {
            symbolTextField.requestFocusInWindow();
        }
    }

    /**
     * The listener is removed only when both it and the symbol data are set; all three symbol
     * fields are cleared together. Passing true also disposes the symbol field.
     */
    public void cleanup(boolean prepareForDispose) {

        if (null != newSymListener && null != currentSymbolData) {
            UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(currentSymbolData, newSymListener);
            newSymListener = null;
            currentSymbolData = null;
            currentSymbologyInfo = null;
        }

        if (prepareForDispose && symbolTextField != null) {
            symbolTextField.dispose();
        }
    }

    /**
     * The plain link value goes to setLinked, while getTrueLinkButton returns the link combo's
     * selected index plus one.
     */
    public class AccountLinkButton extends LinkButton {
        public AccountLinkButton(LinkedComponent linkedComponent) {
            super(linkedComponent);
        }

        public int getTrueLinkButton() {
            return linkOptionCB.getSelectedIndex() + 1;
        }
    }

    /**
     * Each instance acts on at most one event. The AtomicBoolean is flipped by the first event of
     * type 1 that reaches the getAndSet test, and later events are ignored.
     */
    class NewSymInfoListener implements NSymbolChangedListener {
        private final AtomicBoolean processedSymbol = new AtomicBoolean(false);

        @Override
        public int getChangeTypeMask() {
            // All bits set, so this listener asks for every change type; the filtering happens in
            // symbolChanged.
            return ~0;
        }

        @Override
        public void symbolChanged(SymbologyInfo symbologyInfo, NSymbolChangedEvent event) {

            // The event must also be for the symbology last requested through setSymbolText, so an
            // event for a symbol that has since been replaced does not store its data.
            if ((event.getType() == 1) && !processedSymbol.getAndSet(true) && currentSymbologyInfo != null
                    && currentSymbologyInfo.equals(symbologyInfo)) {
                // Replaces the registration-time data, sets the ready flag and starts the search
                // that setSymbolText left waiting.
                currentSymbolData = event.getSymbolData();
                symbolIsReady = true;
                doSearchLatent();
            }
        }
    }


    // shows or hides the filter fields and sets the banner options
    public void setVisibleFilterComponents(boolean isUserName, boolean isDest, boolean isRefId
                                            , boolean isMainOrderId, boolean isExchange, boolean isShowBanners
                                            , boolean isShowOverNight, boolean isShowDoneAway) {

        boolean needsAdjust = false;
        // Computed before any flag is overwritten, so it compares old and new values. The
        // overnight and done-away options are left out and do not trigger an adjustment.
        needsAdjust = (filterUserVisible != isUserName) || (filterDestVisible != isDest)
                      || (filterRefIdVisible != isRefId) || (filterMainOrderIdVisible != isMainOrderId)
                      || (filterExchangeVisible != isExchange) || (showFilterBanner != isShowBanners);

        filterUserVisible = isUserName;
        userNamePanel.setVisible(filterUserVisible);
        findHideableComponent(userNamePanel).setAvailable(filterUserVisible);
        if (!filterUserVisible) {
            userNameTextField.setText("");
        }

        filterDestVisible = isDest;
        destPanel.setVisible(filterDestVisible);
        findHideableComponent(destPanel).setAvailable(filterDestVisible);
        if (!filterDestVisible) {
            destTextField.setText("");
        }

        filterRefIdVisible = isRefId;
        refIdPanel.setVisible(filterRefIdVisible);
        findHideableComponent(refIdPanel).setAvailable(filterRefIdVisible);
        if (!filterRefIdVisible) {
            refIDTextField.setText("");
        }

        filterMainOrderIdVisible = isMainOrderId;
        mainOrderIdPanel.setVisible(filterMainOrderIdVisible);
        findHideableComponent(mainOrderIdPanel).setAvailable(filterMainOrderIdVisible);
        if (!filterMainOrderIdVisible) {
            mainOrderIDTextField.setText("");
        }

        filterExchangeVisible = isExchange;
        exchangePanel.setVisible(filterExchangeVisible);
        findHideableComponent(exchangePanel).setAvailable(filterExchangeVisible);
        if (!filterExchangeVisible) {
            selectedExchangeNameList.clear();
            exchangeButton.setSelected(false);
        }

        showFilterBanner = isShowBanners;

        // The overnight option wins when both options are true; when neither is set the banner
        // text is cleared to null.
        if (isShowOverNight) {
            miscBannerStr = "View filtered by:  Show Overnight Positions Only (Open Positions)";
        } else if (isShowDoneAway) {
            miscBannerStr = "View filtered by:  Show Done Away Orders Only (Trade History)";
        } else {
            miscBannerStr = null;
        }

        // The overflow button is recomputed only when a filter's visibility or the banner flag
        // actually changed.
        if (needsAdjust) {
            adjustOverflowButton();
        }

    }

    public boolean getShowFilterBanner() {
        return showFilterBanner;
    }

    public String getMiscBannerString() {
        return miscBannerStr;
    }

    @Override
    public void symbolChanged(String newSymbolString) {
        setSymbolText(newSymbolString);
    }

    /**
     * Target changes have no effect on this toolbar.
     */
    @Override
    public void targetChanged(NTarget newTarget) {
        // not used
    }

    /**
     * May be null, or still the registration-time data while symbolIsReady is false.
     */
    public SymbolData getActiveSymbolData() {
        return currentSymbolData;
    }

    /**
     * Opens the exchange filter on a left-button release that is not a popup trigger. Hover plays
     * the button's forward and reverse animations only while the button exists and is enabled.
     */
    private class GridButtonMouseAdapter extends MouseAdapter {

        @Override
        public void mouseReleased(MouseEvent e) {

            if (e.isPopupTrigger()) {
                return;
            }

            if (!SwingUtilities.isLeftMouseButton(e)) {
                return;
            }

            launchExchangeFilter();

        }

        @Override
        public void mouseEntered(MouseEvent e) {
            if ((OEAccountToolBar.this.exchangeButton.getComponent() != null) && OEAccountToolBar.this.exchangeButton.isEnabled()) {
                OEAccountToolBar.this.exchangeButton.doForwardAnimation();
            }
        }

        @Override
        public void mouseExited(MouseEvent e) {
            if ((OEAccountToolBar.this.exchangeButton.getComponent() != null) && OEAccountToolBar.this.exchangeButton.isEnabled()) {
                OEAccountToolBar.this.exchangeButton.doReverseAnimation();
            }
        }
    }

    /**
     * Runs later on the Swing event thread and places the dialog just below the exchange button.
     * The dialog edits the live selection list, and when it is done the callback selects the
     * button if the list is non-empty and then searches.
     */
    private void launchExchangeFilter() {

        SwingUtilities.invokeLater(() -> {
            ExchangeFilterDialog<String> dialog = ExchangeFilterDialog.getExchangeNameInstance(this);
            Point point = getLocationPoint();
            dialog.setLocation(point);
            dialog.editSelections(this.selectedExchangeNameList, e -> {
                boolean setSelected = this.selectedExchangeNameList.size() > 0;
                this.exchangeButton.setSelected(setSelected);
                doSearch();
            });
        });

    }

    /**
     * Converts to screen coordinates and moves down by the button height. Example: a button at
     * (200, 50) with height 24 gives (200, 74).
     */
    private Point getLocationPoint() {

        Point point = this.exchangeButton.getComponent().getLocationOnScreen();

        int hieght = this.exchangeButton.getComponent().getHeight();

        point.move(point.x, point.y + hieght);

        return point;
    }


    // ----------  LAYOUT ------------------------------------------------------------------- 

    @Override
    public void saveToolbarToLayout(SettingsData layout, String layoutName) {

        // Each value is written only when non-empty, so a cleared filter leaves its key out of the
        // layout rather than storing an empty string.
        String symToggleStr = getSymbolButtonState();
        if (symToggleStr != null && !symToggleStr.isEmpty())
            layout.put(layoutName + TOOLBAR_FILTER_SYMBOL_TOGGLE, symToggleStr);

        // The symbol is stored as its subscribe string, which loading passes back to
        // setCurrentSubscribeString.
        String symStr = getCurrentSubscribeString();
        if (symStr != null && !symStr.isEmpty())
            layout.put(layoutName + TOOLBAR_FILTER_SYMBOL, symStr);

        String userStr = getUserNameTFText();
        if (userStr != null && !userStr.isEmpty())
            layout.put(layoutName + TOOLBAR_FILTER_USERNAME, userStr);

        String destStr = getDestTFText();
        if (destStr != null && !destStr.isEmpty())
            layout.put(layoutName + TOOLBAR_FILTER_DEST, destStr);

        String refStr = getRefIDTFText();
        if (refStr != null && !refStr.isEmpty())
            layout.put(layoutName + TOOLBAR_FILTER_REFID, refStr);

        String orderIDStr = getOrderIDTFText();
        if (orderIDStr != null && !orderIDStr.isEmpty())
            layout.put(layoutName + TOOLBAR_FILTER_MAIN_ORDERID, orderIDStr);

        // Exchanges are stored as codes joined by commas. Example: two selections with codes 4 and
        // 9 are saved as "4,9", and an empty selection writes nothing.
        List<String> exchangeCodeList = new ArrayList<String>();
        for (String exchangeName : selectedExchangeNameList) {
            int exchangeCode = ExchangeCode.getExchangeCodeFromExchangeDescription(exchangeName);
            exchangeCodeList.add(Integer.toString(exchangeCode));
        }

        String exchangeStr = String.join(",", exchangeCodeList);
        if (exchangeStr != null && !exchangeStr.isEmpty())
            layout.put(layoutName + TOOLBAR_FILTER_EXCHANGE, exchangeStr);

    }

    /**
     * Returns true when any text filter, symbol or exchange was restored, and a restored symbol
     * toggle alone does not count. The search itself is left to the caller.
     */
    @Override
    public boolean loadToolbarFromLayout(SettingsData layout, String layoutName) {

        boolean doSearch = false;

        String symbolToggleStr = SettingsData.getLayout(layout, layoutName + TOOLBAR_FILTER_SYMBOL_TOGGLE, "");
        if (!symbolToggleStr.isEmpty()) {
            setSymbolButtonState(symbolToggleStr);
        }

        String userStr = SettingsData.getLayout(layout, layoutName + TOOLBAR_FILTER_USERNAME, "");
        if (!userStr.isEmpty()) {
            setUserNameTFText(userStr);
            doSearch = true;
        }

        String destStr = SettingsData.getLayout(layout, layoutName + TOOLBAR_FILTER_DEST, "");
        if (!destStr.isEmpty()) {
            setDestTFText(destStr);
            doSearch = true;
        }

        String refStr = SettingsData.getLayout(layout, layoutName + TOOLBAR_FILTER_REFID, "");
        if (!refStr.isEmpty()) {
            setRefIDTFText(refStr);
            doSearch = true;
        }

        String orderIDStr = SettingsData.getLayout(layout, layoutName + TOOLBAR_FILTER_MAIN_ORDERID, "");
        if (!orderIDStr.isEmpty()) {
            setOrderIDTFText(orderIDStr);
            doSearch = true;
        }

        // The symbol is restored after the text fields.
        String symStr = SettingsData.getLayout(layout, layoutName + TOOLBAR_FILTER_SYMBOL, "");
        if (!symStr.isEmpty()) {
            setCurrentSubscribeString(symStr, false);
            doSearch = true;
        }

        // The selection is cleared even when the layout has no exchange key. In that case the
        // exchange button keeps its previous selected state.
        selectedExchangeNameList.clear();
        String exchangeStr = SettingsData.getLayout(layout, layoutName + TOOLBAR_FILTER_EXCHANGE, "");
        if (!exchangeStr.isEmpty()) {
            List<String> exchangeNumberStringList = Arrays.asList(exchangeStr.split(","));
            for (String exchangeNumberString : exchangeNumberStringList) {
                // Each entry must parse as an integer or parseInt throws NumberFormatException.
                // Codes for which getExchangeCode returns null are dropped.
                int exchangeNumber = Integer.parseInt(exchangeNumberString);
                ExchangeCode exchangeCode = ExchangeCode.getExchangeCode(exchangeNumber);
                if (exchangeCode != null) {
                    String exchangeDescription = exchangeCode.getExchangeDescription();
                    selectedExchangeNameList.add(exchangeDescription);
                }
            }
            // The button is selected when at least one code turned into a name.
            doSearch = doSearch || (selectedExchangeNameList.size() > 0);
            boolean selected = selectedExchangeNameList.size() > 0;
            exchangeButton.setSelected(selected);
        }

        return doSearch;
    }


    /**
     * The action name shown on the checkbox is the view's default name, and a later updateTabName
     * call can change that text.
     */
    class OpenAccountViewAction extends AbstractAction {

        private AccountView toggledView;

        public OpenAccountViewAction(AccountView viewToOpen) {
            toggledView = viewToOpen;
            putValue(Action.NAME, toggledView.getName());
        }

        @Override
        public void actionPerformed(ActionEvent e) {

            // The checkbox has already toggled when this runs, so isSelected gives the new state:
            // checked shows the view, unchecked hides it.
            if (e.getSource() instanceof JCheckBoxMenuItem) {

                JCheckBoxMenuItem item = (JCheckBoxMenuItem) e.getSource();

                doViewAction(item.isSelected(), toggledView);

            }
        }

        private void doViewAction(boolean showView, AccountView toggledView) {
            // This action only applies inside an OEAccountTabbedFrame. Other parent frames,
            // such as the older Account window, take no action.
            if (mainView.getOEParentFrame() instanceof OEAccountTabbedFrame) {
                OEAccountTabbedFrame tabbedFrame = (OEAccountTabbedFrame) mainView.getOEParentFrame();
                tabbedFrame.doToggleViewAction(showView, toggledView);
            }

        }

    }
    
    
    /**
     * The dialog is parented to the Account+ window's frame when one exists and returns a frame,
     * and to the application's main window container otherwise. The clicked button is passed along
     * when the event came from a JXButton, and null in all other cases.
     */
    public class ShowAccountListDialogAction extends ViewAction {
		private OEAccountTabbedFrame accountPlusFrame;

		public ShowAccountListDialogAction(OEAccountTabbedFrame frame) {        	
        	accountPlusFrame = frame;        	
            putValue(Action.NAME, "ShowAccountListDialogAction");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            Object source = e.getSource();
            JXButton button = null;

            if (source instanceof JXButton) {
                button = (JXButton) source;
            }
            
            Container parent = null;
            
            if (accountPlusFrame != null)
            	parent = accountPlusFrame.getFrame();
            
            if (parent != null) {                       
                OEAccountListDialog dialog = OEAccountListDialog.getInstance(parent, button);

                // getInstance may return null, in which case nothing is shown.
                if (dialog != null) {
                	dialog.setVisible(true);                     
                }
            } else {
                OEAccountListDialog dialog = OEAccountListDialog.getInstance(AllApplet.getMainWindowContainer(), button);

                if (dialog != null) {
                    dialog.setVisible(true);                                   
                }
            }
        }
    }

}
