/*
 * Builds and runs the filter toolbar of a trade-manager view. The toolbar holds an account toggle,
 * a menu that opens basket panels, a symbol/issuer field with a link button, optional user,
 * destination, ref id, main order id and exchange filters, and search, clear and refresh buttons.
 * Edits in the fields, Enter in the symbol field and the search, clear and exchange-dialog actions
 * all end in toolbarView.updateQueryFilter(), which reads the current values back through this
 * class's getters. Filter visibility and values are stored to and restored from SettingsData under
 * a layout id. A DockPanels event on the shared TM event bus ticks the menu items of the basket
 * panels that are docked.
 */
package com.rentazo.fa.view.tm;

import com.google.common.collect.ImmutableMap;
import com.google.common.eventbus.Subscribe;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.StringAD;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OESearchCriteria;
import com.rentazo.fa.data.tm.BasketType;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.fa.resources.lang.TradeManagerLangBundle;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.InvokeSwing;
import com.rentazo.fa.view.LinkButton;
import com.rentazo.fa.view.SymbolTextField;
import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.checkboxlist.ExchangeFilterDialog;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.consolidator.resource.CBShowAccountAction;
import com.rentazo.fa.view.tb.NPopupButton;
import com.rentazo.fa.view.tm.action.TMRefreshAction;
import com.rentazo.fa.view.tm.container.ActionButtonTMPanel;
import com.rentazo.fa.view.tm.container.TMPanel;
import com.rentazo.fa.view.tm.eventbus.DockPanels;
import com.rentazo.fa.view.tm.mls.MLSChildTMPanel;
import com.rentazo.fa.view.tm.preferences.TMSettingsProvider;
import com.rentazo.fa.view.tm.resource.TMImageBundle;
import com.rentazo.fa.view.tm.resource.TMViewBundle;
import com.rentazo.fa.view.tm.table.TMTableUtil;
import com.rentazo.fa.view.tm.tasks.TaskPanel;
import com.rentazo.fa.view.tm.toolbar.GridButton;
import com.rentazo.fa.view.toolbar.BasicShelfButton;
import com.rentazo.fa.view.toolbar.NotifyToggleSButton;
import com.rentazo.fa.view.toolbar.ShelfButton;
import com.rentazo.fa.view.toolbar.ShelfButtonSymbolToggle;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.util.ExchangeCode;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

import org.jdesktop.swingx.JXButton;

/**
 * Lifecycle: the constructor builds every component and registers on the event bus, loadLayout and
 * saveLayout may then run any number of times, and dispose tears everything down once; after
 * dispose most component fields are null, so other methods must not be called.
 */
public class TMToolbar {

    /**
     * Language bundle for the label texts read just below, and the toolbar bundle handed to
     * ToolBar.addResourceTools as the source of extra resource-defined tools.
     */
    static final ResourceHandler VIEW_BUNDLE = Resource.getResource(TradeManagerLangBundle.class);
    static final ResourceHandler TOOLBAR_BUNDLE = Resource.getResource(TMViewBundle.class);

    /**
     * The label texts are looked up once, when the class loads, so a change of bundle afterwards
     * has no effect on existing or new toolbars.
     */
    static final String USER = VIEW_BUNDLE.getString("CB_User");
    static final String SEARCH = VIEW_BUNDLE.getString("CB_Search");
    static final String CLEAR = VIEW_BUNDLE.getString("CB_Clear");
    static final String DEST = VIEW_BUNDLE.getString("CB_Dest");
    static final String REFID = VIEW_BUNDLE.getString("CB_RefId");
    static final String MAIN_ORDER_ID = VIEW_BUNDLE.getString("CB_MainOrderId");
    static final String EXCHANGE = VIEW_BUNDLE.getString("CB_Exchange");
    static final String EXCHANGE_STRING = VIEW_BUNDLE.getString("CB_Exch");
    /**
     * The keys for filter values are appended to the layout id with no separator, so layout id
     * "tm1" stores the symbol under "tm1FilterSymbol".
     */
    static final String FILTER_SYMBOL_LID = "FilterSymbol";
    static final String FLITER_SYMBOL_TOGGLE_LID = "FilterSymbolType";
    static final String FILTER_USER_LID = "FilterUser";
    static final String FILTER_DEST_LID = "FilterDest";
    static final String FILTER_REFID_LID = "FilterRefId";
    static final String FILTER_MAIN_ORDERID_LID = "FilterMainOrderId";
    static final String FILTER_EXCHANGE_LID = "FilterExchange";
    /**
     * The keys for the filter switches are appended after a dot, so layout id "tm1" stores the
     * user switch under "tm1.filter.username"; the two key families therefore never collide.
     */
    static final String USERNAME_ENABLED_FILTER_LID = "filter.username";
    static final String DEST_ENABLED_FILTER_LID = "filter.dest";
    static final String REFID_ENABLED_FILTER_LID = "filter.refid";
    static final String MAIN_ORDERID_ENABLED_FILTER_LID = "filter.mainorderid";
    static final String EXCHANGE_ENABLED_FILTER_LID = "filter.exchange";
    static final String SHOW_BANNERS_LID = "filter.show.banners";
    static final String SHOW_COL_BANNERS_LID = "filter.show.column.banners";

    /**
     * Text shown next to the refresh icon; the icon itself is loaded separately in createToolbar
     * at the current toolbar icon height.
     */
    static final String REFRESH_BTN_TEXT =
            Resource.getResource(IdeaLinkBundle.class).getResourceString("toolbar.refresh");

    static final Icon REFRESH_IMG =
            ImageUtil.loadImageIcon("/com/rentazo/fa/resources/images/SVG/grefresh.svg", LAFSettings.getToolBarIconHeight());

    // Images
    static final ResourceHandler IMAGES = Resource.getResource(TMImageBundle.class);
    /**
     * Icon drawn on the exchange GridButton, sized to the look-and-feel toolbar icon height when
     * the class loads.
     */
    private static final Icon filterImage =
            ImageUtil.loadImageIcon(IMAGES.getResource("tm.toolbar.filter"), LAFSettings.getToolBarIconHeight());


    static final int GAP_SIZE = 4;
    static final int LABEL_GAP_SIZE = 2;
    static final int COMP_SIZE = 8;

    // components

    SymbolTextField symbolTextField = new SymbolTextField(4);
    /**
     * Created in createToolbar; it decides whether the symbol field text is treated as a symbol or
     * as an issuer, see isIssuer and getFilterString.
     */
    ShelfButtonSymbolToggle symbolToggleButton;
    JPanel filterUserPanel;
    JPanel filterDestPanel;
    JPanel filterRefIdPanel;
    JPanel filterMainOrderIdPanel;
    JPanel filterExchangePanel;
    ShelfButton startSearch;
    ShelfButton clearSearch;
    JTextField userName;
    JTextField destTextField;
    JTextField refIdTextField;
    JTextField mainOrderIdTextField;
    protected GridButton exchangeButton;
    /**
     * Live list of exchanges chosen for the exchange filter; it is shared by loadLayout,
     * saveLayout, the exchange dialog, doClearSymbol and getExchangeSelection, which hands out
     * this same list rather than a copy.
     */
    List<ExchangeCode> selectedExchangeCodeList = new ArrayList<>();
    /**
     * Supplied by the caller; createToolbar turns it into a toggle, installs the show-account
     * action on it and places it first on the toolbar, and dispose calls its cleanup.
     */
    NotifyToggleSButton accountSelect;

    ToolBar fToolbar;

    /**
     * Defaults match those used by loadLayout when a key is missing: only the user filter and both
     * banner flags start on.
     */
    private boolean filterUserName = true;
    private boolean filterDest = false;
    private boolean filterRefId = false;
    private boolean filterMainOrderId = false;
    private boolean filterExchange = false;
    private boolean showFilterBanner = true;
    private boolean showColBanners = true;

    private final TMToolbarView toolbarView;
    /**
     * Guards dispose so the teardown runs at most once even if dispose is called repeatedly or
     * from two threads.
     */
    private final AtomicBoolean isDisposed = new AtomicBoolean(false);
    private ShelfButton refreshButton;
    /**
     * Created with the instance; the constructor points it at the view when toolbarView is not
     * null, and createToolbar attaches it to the refresh button.
     */
    private final TMRefreshAction refreshAction = new TMRefreshAction();

    /**
     * Popup opened below the new-view button; it holds one item per basket type that can be
     * opened.
     */
    private final JPopupMenu showMenu;
    /**
     * Menu items keyed by basket type, used by handleDockPanels to tick the panels that are
     * docked; PORTFOLIO is not a key, so its item is never ticked.
     */
    private final Map<BasketType, JMenuItem> basketMenuItems;

    /**
     * Builds the toolbar before anything reads its fields: setComponentNames and
     * primeToolbarFilterComponents dereference buttons and panels that only createToolbar creates,
     * so this order must stay.
     */
    public TMToolbar(final TMToolbarView toolbarView, final NotifyToggleSButton accountSelect) {
        // Registration happens first, so handleDockPanels can receive events as soon as the
        // constructor is running; dispose is the matching unregister.
        TMViews.TMVIEW_EVENT_BUS.register(this);

        this.toolbarView = toolbarView;
        this.accountSelect = accountSelect;

        if (toolbarView != null) {
            refreshAction.setRefreshView(toolbarView.getView());
        }
        // createToolbar also dereferences toolbarView and accountSelect without a null check, so
        // both must be non-null here.
        fToolbar = createToolbar();
        setComponentNames();

        // prime the filter components
        primeToolbarFilterComponents(filterUserName, filterDest, filterRefId, filterMainOrderId, filterExchange, showFilterBanner,
                showColBanners);

        // Guava's ImmutableMap.Builder rejects duplicate keys when build is called; each basket
        // type is put at most once below.
        final ImmutableMap.Builder<BasketType, JMenuItem> builder = ImmutableMap.builder();

        showMenu = new JPopupMenu();
        // PORTFOLIO gets a plain item, not a check box, and it is not added to the builder, so it
        // can be opened but never shows a tick.
        showMenu.add(new JMenuItem(new OpenBasketTypeAction(BasketType.PORTFOLIO)));

        // JPopupMenu.add returns the item it added, so the same check box goes into the menu and
        // into the map in one step.
        builder.put(BasketType.TARGETS, showMenu.add(new JCheckBoxMenuItem(new OpenBasketTypeAction(BasketType.TARGETS))));
        builder.put(BasketType.ORDERS, showMenu.add(new JCheckBoxMenuItem(new OpenBasketTypeAction(BasketType.ORDERS))));
        builder.put(BasketType.POSITION, showMenu.add(new JCheckBoxMenuItem(new OpenBasketTypeAction(BasketType.POSITION))));
        builder.put(BasketType.OVERVIEW, showMenu.add(new JCheckBoxMenuItem(new OpenBasketTypeAction(BasketType.OVERVIEW))));

        // TASKS and MLS_CHILD entries exist only when their feature switches are on when this
        // toolbar is built; a switch changed later does not add or remove them.
        if (TaskPanel.isSellSideTaskViewEnabled()) {
            builder.put(BasketType.TASKS, showMenu.add(new JCheckBoxMenuItem(new OpenBasketTypeAction(BasketType.TASKS))));
        }
        if (MLSChildTMPanel.isMLSChildFeatureEnabled()) {
            builder.put(BasketType.MLS_CHILD, showMenu.add(new JCheckBoxMenuItem(new OpenBasketTypeAction(BasketType.MLS_CHILD))));
        }

        // The menu font is set on every mapped item and on the popup; the PORTFOLIO item is not in
        // the map and keeps its default font.
        basketMenuItems = builder.build();
        basketMenuItems.entrySet().forEach(e -> e.getValue().setFont(LAFSettings.getMenuFont()));

        showMenu.setFont(LAFSettings.getMenuFont());
    }

    /**
     * Unregisters from the event bus, releases the account and symbol controls, empties panels and
     * the exchange list, and nulls the component fields.
     */
    public void dispose() {
        // getAndSet(true) returns the previous value, so only the first call gets past this check.
        if (isDisposed.getAndSet(true)) {
            return;
        }

        TMViews.TMVIEW_EVENT_BUS.unregister(this);

        accountSelect.cleanup();
        symbolTextField.dispose();

        fToolbar.dispose();
        // A fresh SymbolTextField replaces the disposed one, so the link getters and getSymbol
        // still find a field to delegate to after dispose.
        symbolTextField = new SymbolTextField(4);
        // The filter panels are emptied before their references are dropped, so they no longer
        // hold their labels and text fields.
        filterUserPanel.removeAll();
        filterDestPanel.removeAll();
        filterRefIdPanel.removeAll();
        filterMainOrderIdPanel.removeAll();
        filterExchangePanel.removeAll();
        userName.removeAll();
        destTextField.removeAll();
        refIdTextField.removeAll();
        mainOrderIdTextField.removeAll();
        selectedExchangeCodeList.clear();
        // From here on getComponent returns null and any method that touches these fields throws
        // NullPointerException.
        fToolbar = null;
        symbolToggleButton = null;
        filterUserPanel = null;
        filterDestPanel = null;
        filterRefIdPanel = null;
        filterMainOrderIdPanel = null;
        filterExchangePanel = null;
        userName = null;
        destTextField = null;
        refIdTextField = null;
        mainOrderIdTextField = null;
        startSearch = null;
        clearSearch = null;
        exchangeButton = null;
        accountSelect = null;
    }

    /**
     * Returns the ToolBar built in the constructor, or null once dispose has run.
     */
    public ToolBar getComponent() {
        return fToolbar;
    }

    /**
     * Delegates to the link button's getLinkedValue; saveLayout stores this result through
     * View.setLinkedOut, next to the raw value from getLinked.
     */
    public int getLinkedValue() {
        return symbolTextField.getLinkButton()
                .getLinkedValue();
    }

    /**
     * Returns the link button's raw linked value, which saveLayout stores through
     * View.setLinkedValue; setLinked writes the same raw value back.
     */
    public int getLinked() {
        return symbolTextField.getLinkButton()
                .getRawLinkedValue();
    }

    public void setLinked(final int linked) {
        symbolTextField.getLinkButton()
                .setLinked(linked);
    }

    public boolean isLinked() {
        return symbolTextField.getLinkButton()
                .isLinked();
    }

    public LinkButton getLinkButton() {
        return symbolTextField.getLinkButton();
    }

    /**
     * The names give the clear and search buttons stable identifiers to look them up by; called
     * once from the constructor after createToolbar.
     */
    private void setComponentNames() {
        clearSearch.setName("button.clear.search");
        startSearch.setName("button.start.search");
    }

    /**
     * True only when the toggle is in its ISSUER state; getFilterString and getSymbologySymbolText
     * use it to decide how the symbol field text is read.
     */
    public boolean isIssuer() {
        return (symbolToggleButton.getButtonState() == ShelfButtonSymbolToggle.ButtonState.ISSUER);
    }

    /**
     * Restores switches and values from a layout; a missing or empty value leaves the field as it
     * is, except the exchange list, which is always cleared first.
     */
    public void loadLayout(final String layoutId, final SettingsData layout) {
        // Set toolbar view filter preferences
        filterUserName = layout.getBoolean(layoutId + "." + USERNAME_ENABLED_FILTER_LID, true);
        // Each getBoolean default matches the field's initial value, so a layout saved before a
        // switch existed restores that switch to its default.
        filterDest = layout.getBoolean(layoutId + "." + DEST_ENABLED_FILTER_LID, false);
        filterRefId = layout.getBoolean(layoutId + "." + REFID_ENABLED_FILTER_LID, false);
        filterMainOrderId = layout.getBoolean(layoutId + "." + MAIN_ORDERID_ENABLED_FILTER_LID, false);
        filterExchange = layout.getBoolean(layoutId + "." + EXCHANGE_ENABLED_FILTER_LID, false);
        showFilterBanner = layout.getBoolean(layoutId + "." + SHOW_BANNERS_LID, true);
        showColBanners = layout.getBoolean(layoutId + "." + SHOW_COL_BANNERS_LID, true);

        // Runs before the values are restored, because priming clears the fields of disabled
        // filters; reversing the order would wipe values just loaded.
        primeToolbarFilterComponents(filterUserName, filterDest, filterRefId, filterMainOrderId, filterExchange, showFilterBanner,
                showColBanners);

        // setText with false as its second argument is the field's two-argument variant; only
        // non-empty saved symbols are applied.
        final String symbolString = layout.get(layoutId + FILTER_SYMBOL_LID, "");
        if (!symbolString.isEmpty()) {
            symbolTextField.setText(symbolString, false);
        }

        // The saved string is the toggle's own state text, written by saveLayout from
        // getButtonStateText.
        final String symbolTypeString = layout.get(layoutId + FLITER_SYMBOL_TOGGLE_LID, "");
        if (!symbolTypeString.isEmpty()) {
            symbolToggleButton.setButtonState(symbolTypeString);
        }

        // user name
        final String userString = layout.get(layoutId + FILTER_USER_LID, "");
        if (!userString.isEmpty()) {
            userName.setText(userString);
        }

        // destination
        final String destString = layout.get(layoutId + FILTER_DEST_LID, "");
        if (!destString.isEmpty()) {
            destTextField.setText(destString);
        }

        // ref id
        final String refIdString = layout.get(layoutId + FILTER_REFID_LID, "");
        if (!refIdString.isEmpty()) {
            refIdTextField.setText(refIdString);
        }

        // main order id
        final String mainOrderIdString = layout.get(layoutId + FILTER_MAIN_ORDERID_LID, "");
        if (!mainOrderIdString.isEmpty()) {
            // The saved id is trimmed and upper-cased on load, the same form getMainOrderId
            // produces, so " ab12" is shown as "AB12".
            mainOrderIdTextField.setText(mainOrderIdString.trim().toUpperCase());
        }

        // exchange
        selectedExchangeCodeList.clear();
        // The value is a comma-separated list of exchange numbers, as written by saveLayout, for
        // example "3,17".
        final String exchangeString = layout.get(layoutId + FILTER_EXCHANGE_LID, "");
        if (!exchangeString.isEmpty()) {
            // split(",") on "3,17" yields "3" and "17"; tokens are not trimmed, so "3, 17" would
            // reach parseInt as " 17".
            final List<String> exchangeNumberStringList = Arrays.asList(exchangeString.split(","));

            for (final String exchangeNumberString : exchangeNumberStringList) {
                // Integer.parseInt throws NumberFormatException on any non-numeric token, which
                // ends loadLayout at this point with the list only partly filled.
                final int exchangeNumber = Integer.parseInt(exchangeNumberString);
                final ExchangeCode exchangeCode = ExchangeCode.getExchangeCode(exchangeNumber);
                // Numbers that getExchangeCode does not resolve are skipped, so a stale saved code
                // simply drops out of the selection.
                if (exchangeCode != null) {
                    selectedExchangeCodeList.add(exchangeCode);
                }
            }

            // The button is selected only if at least one code resolved; when no exchange string
            // is saved at all this block is skipped and the button keeps its current state.
            final boolean selected = (selectedExchangeCodeList.size() > 0);
            exchangeButton.setSelected(selected);
        }
    }

    /**
     * Writes the seven switches unconditionally, both link values, and each filter value only when
     * it is non-empty.
     */
    public void saveLayout(final String layoutId, final SettingsData layout) {
        // save off the filter settings
        layout.putBoolean(layoutId + "." + USERNAME_ENABLED_FILTER_LID, filterUserName);
        layout.putBoolean(layoutId + "." + DEST_ENABLED_FILTER_LID, filterDest);
        layout.putBoolean(layoutId + "." + REFID_ENABLED_FILTER_LID, filterRefId);
        layout.putBoolean(layoutId + "." + MAIN_ORDERID_ENABLED_FILTER_LID, filterMainOrderId);
        layout.putBoolean(layoutId + "." + EXCHANGE_ENABLED_FILTER_LID, filterExchange);
        layout.putBoolean(layoutId + "." + SHOW_BANNERS_LID, showFilterBanner);
        layout.putBoolean(layoutId + "." + SHOW_COL_BANNERS_LID, showColBanners);

        // Both the raw link value and the derived linked value are stored, through two separate
        // View helpers.
        final int rawValue = getLinked();
        View.setLinkedValue(layoutId, layout, rawValue);

        final int linkedValue = getLinkedValue();
        View.setLinkedOut(layoutId, layout, linkedValue);

        // The symbol's subscribe string is saved, not the field's display text, and is restored
        // with setText in loadLayout.
        final String symbolString = symbolTextField.getCurrentSubscribeString();
        if (symbolString != null && !symbolString.isEmpty()) {
            layout.put(layoutId + FILTER_SYMBOL_LID, symbolString);
        }

        // Stores the toggle's state text so loadLayout can hand it back to setButtonState.
        final String symbolToggleString = symbolToggleButton.getButtonStateText();
        if (symbolToggleString != null && !symbolToggleString.isEmpty()) {
            layout.put(layoutId + FLITER_SYMBOL_TOGGLE_LID, symbolToggleString);
        }

        final String userString = userName.getText();
        if (userString != null && !userString.isEmpty()) {
            layout.put(layoutId + FILTER_USER_LID, userString);
        }

        final String destString = destTextField.getText();
        if (destString != null && !destString.isEmpty()) {
            layout.put(layoutId + FILTER_DEST_LID, destString);
        }

        final String refIdString = refIdTextField.getText();
        if (refIdString != null && !refIdString.isEmpty()) {
            layout.put(layoutId + FILTER_REFID_LID, refIdString);
        }

        // getMainOrderId trims and upper-cases the field and writes the normalized text back into
        // it, so saving also tidies the visible field.
        final String mainOrderIdString = getMainOrderId();
        if (mainOrderIdString != null && !mainOrderIdString.isEmpty()) {
            layout.put(layoutId + FILTER_MAIN_ORDERID_LID, mainOrderIdString);
        }

        // Exchanges are stored by their integer codes, which loadLayout resolves back through
        // ExchangeCode.getExchangeCode.
        final List<String> exchangeNumberList = new ArrayList<>();
        for (final ExchangeCode exchangeCode : selectedExchangeCodeList) {
            final int exchangeCodeInt = exchangeCode.getExchangeCodeInt();
            exchangeNumberList.add(Integer.toString(exchangeCodeInt));
        }

        // String.join never returns null; with an empty list it returns "", so no exchange key is
        // written.
        final String exchangeString = String.join(",", exchangeNumberList);
        if (exchangeString != null && !exchangeString.isEmpty()) {
            layout.put(layoutId + FILTER_EXCHANGE_LID, exchangeString);
        }
    }

    /**
     * Creates each control, wires its listener to the view, and adds them left to right: account
     * toggle, new-view menu, symbol toggle, symbol field, separator, link button, the five filter
     * panels, search, clear, refresh, then resource tools.
     */
    private ToolBar createToolbar() {
        final ToolBar toolBar = new ToolBar(toolbarView.getView());
        toolBar.setFloatable(false);
        toolBar.setFont(TMTableUtil.defaultFont());
        toolBar.updateFont();

        // accounts
        accountSelect.setToggleMode(true);
        // The show-account action receives the toolbar view, so pressing the account toggle acts
        // on that view.
        accountSelect.installAction(new CBShowAccountAction(toolbarView));
        toolBar.add(accountSelect.getComponent());

        // create new view
        final BasicShelfButton createNewViewMenu = createNewViewMenu();
        // The new-view button opens showMenu; showMenu is assigned in the constructor only after
        // createToolbar returns, which works because the menu is read only when the button is
        // pressed.
        toolBar.add(createNewViewMenu.getComponent());

        // symbol/issuer toggle button
        symbolToggleButton = new ShelfButtonSymbolToggle();
        // Switching between symbol and issuer mode empties the field, since text typed for one
        // mode is not valid in the other.
        symbolToggleButton.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                final String symbol = symbolTextField.getText();
                if ((symbol != null) && !symbol.isEmpty()) {
                    symbolTextField.setText("");
                }
            }
        });
        toolBar.add(symbolToggleButton.getComponent());

        // symbol filter field
        final Dimension prefSize = symbolTextField.getPreferredSize();
        // Keeping the preferred width but allowing zero height lets the toolbar shrink the field
        // vertically without making it narrower than its text.
        symbolTextField.setMinimumSize(new Dimension(prefSize.width, 0));
        // Every child may shrink to zero and combo boxes lose their border, so the field fits the
        // toolbar row height.
        final Component[] components = symbolTextField.getComponents();
        for (Component child : components) {
            if (child instanceof JComboBox) {
                final JComboBox combo = ((JComboBox) child);
                combo.setBorder(BorderFactory.createEmptyBorder());
            }
            child.setMinimumSize(new Dimension(0, 0));
        }
        // MigLayout with zero gaps and insets; the row constraint "fill, sg" stretches the
        // children to the row and puts them in one size group.
        final MigLayout mig = new MigLayout("gapx 0:0:0, gapy 0:0:0, insets 0 0 0 0", "", "fill, sg");
        symbolTextField.setLayout(mig);
        symbolTextField.setBorder(BorderFactory.createEmptyBorder());
        // With fire-on-lost-focus the field acts on its text when focus leaves, and
        // select-all-on-focus means typing replaces the old symbol.
        symbolTextField.setFireOnLostFocus(true);
        symbolTextField.setFont(TMTableUtil.defaultFont());
        symbolTextField.setRequestFocusEnabled(true);
        symbolTextField.setSelectAllOnFocusGained(true);
        symbolTextField.enablePromptForExchange(false);
        // The link button is built with this toolbar as its owner and is then handed to the symbol
        // field, which is where getLinkButton and the link getters read it from.
        final LinkButton linkButton = new LinkButton(this);
        linkButton.setName("link.cbview");
        // The second argument true to add is ToolBar's own overload for the link button.
        toolBar.add(symbolTextField); 
        toolBar.addSeparator();
        toolBar.add(linkButton, true);
        // The field is given the toolbar, the toggle and the link button only after all three
        // exist and have been placed.
        symbolTextField.setToolBar(toolBar);
        symbolTextField.setToggleButton(symbolToggleButton);
        symbolTextField.setLinkButton(linkButton);
        // Enter in a plain JTextField fires an ActionEvent, but this composite field gets a key
        // listener instead; it fires on release of key code 10.
        symbolTextField.setKeyListener(new KeyAdapter() {
            public void keyReleased(final KeyEvent e) {
                // Selecting all before updating the query means the next typed symbol replaces the
                // current one.
                if (e.getKeyCode() == 10) {
                    symbolTextField.selectAll();
                    toolbarView.updateQueryFilter();
                }
            }
        });

        // user filter panel and components
        filterUserPanel = new JPanel();
        // Each filter panel is a transparent horizontal box: a 4 px strut, the label, a 2 px
        // strut, then the text field.
        filterUserPanel.setOpaque(false);
        filterUserPanel.setLayout(new BoxLayout(filterUserPanel, BoxLayout.X_AXIS));
        // The 79 px minimum width keeps the 8-column field usable when the toolbar is short of
        // room; the 1 px height lets the row decide the height.
        filterUserPanel.setMinimumSize(new Dimension(79, 1));
        userName = new JTextField(8);
        // JTextField fires this action on Enter; the text is selected and the query is rebuilt
        // from all current filter values.
        userName.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                userName.selectAll();
                toolbarView.updateQueryFilter();
            }
        });
        final JLabel userLabel = new JLabel(USER);
        userLabel.setFont(LAFSettings.getToolbarFont());
        userLabel.setForeground(LAFSettings.getToolBarFgColor());
        filterUserPanel.add(Box.createHorizontalStrut(4));
        filterUserPanel.add(userLabel);
        filterUserPanel.add(Box.createHorizontalStrut(2));
        filterUserPanel.add(userName);

        // destination filter panel and components
        filterDestPanel = new JPanel();
        filterDestPanel.setOpaque(false);
        filterDestPanel.setLayout(new BoxLayout(filterDestPanel, BoxLayout.X_AXIS));
        filterDestPanel.setMinimumSize(new Dimension(79, 1));
        destTextField = new JTextField(8);
        destTextField.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                destTextField.selectAll();
                toolbarView.updateQueryFilter();
            }
        });
        final JLabel destLabel = new JLabel(DEST);
        destLabel.setFont(LAFSettings.getToolbarFont());
        destLabel.setForeground(LAFSettings.getToolBarFgColor());
        filterDestPanel.add(Box.createHorizontalStrut(4));
        filterDestPanel.add(destLabel);
        filterDestPanel.add(Box.createHorizontalStrut(2));
        filterDestPanel.add(destTextField);

        // ref id filter panel and components
        filterRefIdPanel = new JPanel();
        filterRefIdPanel.setOpaque(false);
        filterRefIdPanel.setLayout(new BoxLayout(filterRefIdPanel, BoxLayout.X_AXIS));
        // The ref id and main order id panels get a wider 120 px minimum to match their 12-column
        // text fields.
        filterRefIdPanel.setMinimumSize(new Dimension(120, 1));
        refIdTextField = new JTextField(12);
        refIdTextField.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                refIdTextField.selectAll();
                toolbarView.updateQueryFilter();
            }
        });
        final JLabel refLabel = new JLabel(REFID);
        refLabel.setFont(LAFSettings.getToolbarFont());
        refLabel.setForeground(LAFSettings.getToolBarFgColor());
        filterRefIdPanel.add(Box.createHorizontalStrut(4));
        filterRefIdPanel.add(refLabel);
        filterRefIdPanel.add(Box.createHorizontalStrut(2));
        filterRefIdPanel.add(refIdTextField);

        // main order id filter panel and components
        filterMainOrderIdPanel = new JPanel();
        filterMainOrderIdPanel.setOpaque(false);
        filterMainOrderIdPanel.setLayout(new BoxLayout(filterMainOrderIdPanel, BoxLayout.X_AXIS));
        filterMainOrderIdPanel.setMinimumSize(new Dimension(120, 1));
        mainOrderIdTextField = new JTextField(12);
        mainOrderIdTextField.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                mainOrderIdTextField.selectAll();
                toolbarView.updateQueryFilter();
            }
        });
        final JLabel mainOrderIdLabel = new JLabel(MAIN_ORDER_ID);
        mainOrderIdLabel.setFont(LAFSettings.getToolbarFont());
        mainOrderIdLabel.setForeground(LAFSettings.getToolBarFgColor());
        filterMainOrderIdPanel.add(Box.createHorizontalStrut(4));
        filterMainOrderIdPanel.add(mainOrderIdLabel);
        filterMainOrderIdPanel.add(Box.createHorizontalStrut(2));
        filterMainOrderIdPanel.add(mainOrderIdTextField);

        // exchange filter panel and components
        filterExchangePanel = new JPanel();
        filterExchangePanel.setOpaque(false);
        filterExchangePanel.setLayout(new BoxLayout(filterExchangePanel, BoxLayout.X_AXIS));

        // exchange buttons
        exchangeButton = new GridButton(filterImage, EXCHANGE_STRING, false);
        // The exchange button is a toggle whose selected state shows that some exchange is chosen;
        // pressing it opens the dialog through the mouse adapter, not through an action listener.
        exchangeButton.setForeground(LAFSettings.getToolBarFgColor());
        exchangeButton.setToggleMode(true);
        exchangeButton.getComponent().addMouseListener(new GridButtonMouseAdapter());
        filterExchangePanel.add(Box.createHorizontalStrut(2));
        filterExchangePanel.add(exchangeButton.getComponent());

        // Search only rebuilds the query from the current values; Clear empties every filter
        // first, then rebuilds it.
        startSearch = new ShelfButton(SEARCH);
        startSearch.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                toolbarView.updateQueryFilter();
            }
        });
        clearSearch = new ShelfButton(CLEAR);
        clearSearch.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                doClearSymbol();
            }
        });

        // The refresh icon is loaded at the toolbar icon height current when the toolbar is built,
        // not at class load like REFRESH_IMG.
        final int buttonHeight = LAFSettings.getToolBarIconHeight();
        final Icon refreshIcon =
                ImageUtil.loadNSVGIcon("/com/rentazo/fa/resources/images/SVG/grefresh.svg", buttonHeight);
        refreshButton  = new ShelfButton(refreshIcon,REFRESH_BTN_TEXT);
        refreshButton.setToolTipText("Refresh Account+ Window");
        // The refresh action was pointed at the view in the constructor before this toolbar was
        // created; the second setToolTipText call replaces the first text.
        refreshButton.addActionListener(refreshAction);
        refreshButton.setToolTipText("Refresh Trade Manager Window");
        // Text sits to the right of the icon and both are centred vertically and aligned to the
        // left of the button.
        refreshButton.setPadding(new Insets(1, 1, 1, 1), new Insets(3, 1, 1, 3));
        refreshButton.setName("refresh");
        refreshButton.getComponent().setVerticalTextPosition(SwingConstants.CENTER);
        refreshButton.getComponent().setHorizontalTextPosition(SwingConstants.RIGHT);
        refreshButton.getComponent().setHorizontalAlignment(SwingConstants.LEFT);
        refreshButton.getComponent().setVerticalAlignment(SwingConstants.CENTER);

        // The filter panels are always added; primeToolbarFilterComponents later hides the ones
        // that are switched off.
        toolBar.add(filterUserPanel);
        toolBar.add(filterDestPanel);
        toolBar.add(filterRefIdPanel);
        toolBar.add(filterMainOrderIdPanel);
        toolBar.add(filterExchangePanel);
        toolBar.add(startSearch.getComponent());
        toolBar.add(clearSearch.getComponent());
        toolBar.add(refreshButton.getComponent());

        // Tools named by the "CBToolBar" resource key are appended after the built-in buttons.
        toolBar.addResourceTools(TOOLBAR_BUNDLE, "CBToolBar");
        // used to force the popup button to the end of the toolbar
        toolBar.addComponentListener(new ComponentAdapter() {
            // On every resize the NPopupButton is removed and re-added so it stays the last
            // component, after any tools that came later; if several exist, only the last one
            // found is moved.
            public void componentResized(final ComponentEvent e) {
                if (toolBar != null) {
                    NPopupButton nPop = null;
                    final Component[] comps = toolBar.getComponents();
                    for (Component comp : comps) {
                        if (comp instanceof NPopupButton) {
                            nPop = (NPopupButton) comp;
                        }
                    }
                    if (nPop != null) {
                        toolBar.remove(nPop);
                        toolBar.add(nPop);
                    }
                }
            }
        });
        return toolBar;
    }

    /**
     * Builds the button that opens showMenu, with a 10 px down-arrow shown after its text.
     */
    private BasicShelfButton createNewViewMenu(){
        final Icon downIcon = ImageUtil.loadImageIcon("/com/rentazo/fa/resources/images/SVG/down-arrow.svg",10);
        final BasicShelfButton createView = new BasicShelfButton(TMViewBundle.SHOW_TAB_TEXT,downIcon);
        createView.getComponent().setName("button.new.view");
        createView.setHorizontalTextPosition(SwingConstants.LEADING);
        final JXButton createViewComponent = createView.getComponent();

        // The popup opens at the button's lower-left corner, so it drops straight down from the
        // button.
        createViewComponent.addActionListener(e->showMenu.show(createViewComponent,0,createViewComponent.getHeight()));
        return createView;
    }

    /**
     * Builds a standalone toggle with the same clear-on-switch behaviour as the one built in
     * createToolbar, for a symbol field the caller supplies.
     */
    static ShelfButtonSymbolToggle createSymbolToggle(SymbolTextField symbolTextField) {
        final ShelfButtonSymbolToggle symbolToggleButton = new ShelfButtonSymbolToggle();
        symbolToggleButton.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                final String symbol = symbolTextField.getText();
                if ((symbol != null) && !symbol.isEmpty()) {
                    symbolTextField.setText("");
                }
            }
        });
        return symbolToggleButton;
    }

    /**
     * Returns a transparent panel that only holds a 20 px horizontal strut, for use as fixed
     * spacing.
     */
    public static JPanel createEmptySpace() {
        final JPanel empty = new JPanel();
        empty.setOpaque(false);
        empty.setLayout(new BoxLayout(empty, BoxLayout.X_AXIS));
        empty.add(Box.createHorizontalStrut(20));
        return empty;
    }

    /**
     * Applies the seven switches: each filter panel is shown or hidden, marked available or not in
     * the toolbar, and emptied when switched off; the banner flags are only stored.
     */
    public void primeToolbarFilterComponents(final boolean isFilterUser, final boolean isFilterDest, final boolean isFilterRefId,
            final boolean isFilterMainOrderId, final boolean isFilterExchange, final boolean isShowBanners,
            final boolean isShowColBanners) {
        // Set which filters are enabled
        // user name
        filterUserName = isFilterUser;
        filterUserPanel.setVisible(filterUserName);
        // findHideableComponent is expected to find each panel, because createToolbar added all
        // five before this is first called; a null result would throw here.
        fToolbar.findHideableComponent(filterUserPanel)
                .setAvailable(filterUserName);
        // A hidden filter is emptied so it cannot keep narrowing the query while the user cannot
        // see it.
        if (!filterUserName) {
            userName.setText("");
        }

        // destination
        filterDest = isFilterDest;
        filterDestPanel.setVisible(filterDest);
        fToolbar.findHideableComponent(filterDestPanel)
                .setAvailable(filterDest);
        if (!filterDest) {
            destTextField.setText("");
        }

        // ref id
        filterRefId = isFilterRefId;
        filterRefIdPanel.setVisible(filterRefId);
        fToolbar.findHideableComponent(filterRefIdPanel)
                .setAvailable(filterRefId);
        if (!filterRefId) {
            refIdTextField.setText("");
        }

        // main order id
        filterMainOrderId = isFilterMainOrderId;
        filterMainOrderIdPanel.setVisible(filterMainOrderId);
        fToolbar.findHideableComponent(filterMainOrderIdPanel)
                .setAvailable(filterMainOrderId);
        if (!filterMainOrderId) {
            mainOrderIdTextField.setText("");
        }

        // exchange markets
        filterExchange = isFilterExchange;
        filterExchangePanel.setVisible(filterExchange);
        fToolbar.findHideableComponent(filterExchangePanel)
                .setAvailable(filterExchange);
        // Switching the exchange filter off also clears the live selection and unselects the
        // button, so getExchangeSelection returns an empty list.
        if (!filterExchange) {
            selectedExchangeCodeList.clear();
            exchangeButton.setSelected(false);
        }

        // show or hide the filter banners
        showFilterBanner = isShowBanners;
        // These two flags are only stored here and returned by getShowToolbarFilterBanner and
        // getShowColumnFilterBanner.
        showColBanners = isShowColBanners;

        // invalidate followed by validate lays the toolbar out again at once after panels were
        // shown or hidden.
        fToolbar.invalidate();
        fToolbar.validate();
    }

    public boolean getFilterUserName() {
        return filterUserName;
    }

    public boolean getFilterDest() {
        return filterDest;
    }

    public boolean getFilterRefId() {
        return filterRefId;
    }

    public boolean getFilterMainOrderId() {
        return filterMainOrderId;
    }

    public boolean getFilterExchange() {
        return filterExchange;
    }

    public boolean getShowToolbarFilterBanner() {
        return showFilterBanner;
    }

    public boolean getShowColumnFilterBanner() {
        return showColBanners;
    }

    /**
     * Empties the symbol and every filter, including the exchange list and the button state, then
     * rebuilds the query once with nothing set.
     */
    private void doClearSymbol() {
        symbolTextField.setText("");
        userName.setText("");
        destTextField.setText("");
        refIdTextField.setText("");
        mainOrderIdTextField.setText("");
        selectedExchangeCodeList.clear();
        exchangeButton.setSelected(false);
        toolbarView.updateQueryFilter();
    }

    /**
     * Gives keyboard focus to the symbol field, so the user can type a symbol straight away.
     */
    public void setInitialFocus() {
        symbolTextField.requestFocusInWindow();
    }

    public String getUserName() {
        return userName.getText();
    }

    public String getDestination() {
        return destTextField.getText();
    }

    /**
     * Returns the live list, not a copy; changes made by a caller alter the filter and what
     * saveLayout writes.
     */
    public List<ExchangeCode> getExchangeSelection() {
        return selectedExchangeCodeList;
    }

    public String getRefId() {
        return refIdTextField.getText();
    }

    /**
     * Normalizes the id to trimmed upper case and, when that differs from the field text, writes
     * it back, so " ab12 " returns "AB12" and the field then shows "AB12".
     */
    public String getMainOrderId() {
        String value = mainOrderIdTextField.getText();
        if (value == null) {
            value = "";
        }
        // A null text is treated as "", so the result is never null.
        final String valueUpper = value.trim().toUpperCase();
        if (!valueUpper.equals(value)) {
            mainOrderIdTextField.setText(valueUpper);
        }

        return valueUpper;
    }

    /**
     * Joins exchange names with ", " for the banner, for example two selected exchanges give
     * "NameA, NameB"; an empty selection gives "".
     */
    private String getExchangeCodeFilterString() {
        String exchangeCodeString = "";
        final List<String> filerList = new ArrayList<>();
        final List<ExchangeCode> exchangeCodeList = getExchangeSelection();
        for (final ExchangeCode exchangeCode : exchangeCodeList) {
            filerList.add(exchangeCode.getExchangeName());
        }

        exchangeCodeString = String.join(", ", filerList);
        return exchangeCodeString;
    }

    /**
     * Gathers every filter value and passes them to OESearchCriteria to build the banner text.
     */
    public String getFilterString() {
        // The thread check runs before any Swing component is read.
        InvokeSwing.checkAccessThread();

        final String userNameFilter = getUserName();
        final String destinationFilter = getDestination();
        final String exchangeFilter = getExchangeCodeFilterString();
        final String refIdFilter = getRefId();
        final String orderIdFilter = getMainOrderId();
        final boolean isIssuer = isIssuer();

        // The symbol text goes into exactly one of the issuer and symbol slots, chosen by the
        // toggle, and the other slot gets "".
        final String symbologySymbolText = getSymbologySymbolText();
        final String issuerFilter = isIssuer ? symbologySymbolText : "";
        final String symbolFilter = !isIssuer ? symbologySymbolText : "";

        return OESearchCriteria.getFilterBannerString(symbolFilter, destinationFilter, refIdFilter, issuerFilter,
                userNameFilter, exchangeFilter, orderIdFilter);
    }

    public String getSymbol() {
        return symbolTextField.getCurrentSubscribeString();
    }

    /**
     * Resolves the subscribe string through the master user's portfolio; "" is returned when the
     * field is empty or the symbol is not in the portfolio.
     */
    private String getSymbologySymbolText() {
        final String subscribeString = symbolTextField.getCurrentSubscribeString();
        // This calls isEmpty on the subscribe string directly, so a null from
        // getCurrentSubscribeString would throw here, unlike saveLayout, which checks for null.
        if (subscribeString.isEmpty()) {
            return "";
        }

        final SymbolData symbolData = UserData.getMasterUser()
                .getPortfolio()
                .getSymbol(subscribeString);
        if (symbolData == null) {
            return "";
        }
        // In issuer mode the attribute read below is used when it is a StringAD; otherwise the
        // code falls through to the display symbol, so issuer mode can still return a plain
        // symbol.
        if (this.isIssuer())
        {
            // issuer attribute
            final SymbolAttributeData sadIssuer = symbolData.getAttribute(1589);
            if (sadIssuer instanceof StringAD) {
                return sadIssuer.getFormattedString();
            }
        }
        // false is passed to getDisplaySymbolString; this is the result for symbol mode and the
        // fallback for issuer mode.
        return symbolData.getDisplaySymbolString(false);
    }

    /**
     * Forwards an outside symbol change to the field, which handles it.
     */
    public void symbolChanged(final String inSymbol) {
        symbolTextField.symbolChanged(inSymbol);
    }

    public void setFont(final Font font) {
        fToolbar.setFont(font);
    }

    /**
     * Returns null when the field is empty or the portfolio does not know the symbol, so callers
     * must check for null.
     */
    public SymbolData getActiveSymbolData() {
        SymbolData retval = null;

        final String subscribeString = symbolTextField.getCurrentSubscribeString();
        if (!subscribeString.isEmpty()) {
            retval = UserData.getMasterUser()
                    .getPortfolio()
                    .getSymbol(subscribeString);
        }
        return retval;
    }

    public void setActiveSymbol(final String subscribeStr) {
        symbolTextField.setText(subscribeStr);
    }

    /**
     * Guava EventBus calls this for every DockPanels event posted on the shared TM bus, whichever
     * view posted it.
     */
    @Subscribe
    public void handleDockPanels(final DockPanels dockPanels) {
        // Events from other views are ignored, so each toolbar ticks only the panels of its own
        // view.
        if (!Objects.equals(toolbarView.getView(), dockPanels.getSourceView())) {
            return;
        }
        // Only dynamic basket types count and PORTFOLIO is excluded explicitly; duplicates
        // collapse in the set.
        final Set<BasketType> enabledBasketTypes = dockPanels.stream().map(p->p.getBasketType())
                .filter(BasketType::isDynamicType).filter(b->b!=BasketType.PORTFOLIO).collect(Collectors.toSet());
        // Every mapped item is set, not only the enabled ones, so items for panels no longer
        // docked are unticked.
        basketMenuItems.entrySet()
                .forEach(e->e.getValue().setSelected(enabledBasketTypes.contains(e.getKey())));
    }

    /**
     * Opens the exchange dialog on a left-button release and runs the button's hover animation
     * when the mouse enters or leaves.
     */
    private class GridButtonMouseAdapter extends MouseAdapter {

        @Override
        public void mouseReleased(final MouseEvent e) {
            // skip if popup trigger
            if (e.isPopupTrigger()) {
                // A popup-trigger release, a right click on many platforms, does not open the
                // dialog.
                return;
            }

            if (!SwingUtilities.isLeftMouseButton(e)) {
                return;
            }
            // The dialog is opened on release rather than press, and only for the left button.
            TMToolbar.this.launchExchangeFilter();

        }

        @Override
        public void mouseEntered(final MouseEvent e) {
            // The animation runs only while the button is enabled, so a disabled button gives no
            // hover feedback.
            if ((TMToolbar.this.exchangeButton.getComponent() != null) && TMToolbar.this.exchangeButton.isEnabled()) {
                TMToolbar.this.exchangeButton.doForwardAnimation();

            }
        }

        @Override
        public void mouseExited(final MouseEvent e) {
            if ((TMToolbar.this.exchangeButton.getComponent() != null) && TMToolbar.this.exchangeButton.isEnabled()) {
                TMToolbar.this.exchangeButton.doReverseAnimation();
            }
        }
    }

    /**
     * Callback interface to the owning view; every field action ends in updateQueryFilter, which
     * is expected to read the filters back through getTmToolbar.
     */
    public interface TMToolbarView extends TMSettingsProvider {

        public JFrame getParentFrame();

        public void toggleAccountSelection();

        /**
         * Called after every filter edit; this class never builds the query itself.
         */
        public void updateQueryFilter();

        public void setInitialFocus();

        public TMToolbar getTmToolbar();

        public void refresh();

        public void setHistoryQuery(String searchText, TMPanel mainPanel);

        ActionButtonTMPanel getMainActionPanel();
    }

    /**
     * Shows the exchange dialog for this view just below the exchange button and updates the
     * button and query when the dialog reports a change.
     */
    private void launchExchangeFilter() {
        // The dialog is opened on a later turn of the Swing event queue, after the current mouse
        // event has been handled.
        SwingUtilities.invokeLater(() -> {
            ExchangeFilterDialog<ExchangeCode> dialog =
                    ExchangeFilterDialog.getExchangeCodeInstance(toolbarView.getView());
            // The point is worked out when the dialog opens, so it follows the button if the
            // toolbar has moved.
            Point point = getLocationPoint();
            dialog.setLocation(point);
            // The dialog is given the live selection list; the callback then reads that same list
            // to set the button state and rebuild the query.
            dialog.editSelections(selectedExchangeCodeList, e -> {
                // The button shows as selected only while at least one exchange is in the list.
                final boolean setSelected = (selectedExchangeCodeList.size() > 0);
                exchangeButton.setSelected(setSelected);
                toolbarView.updateQueryFilter();
            });
        });
    }

    /**
     * Returns the screen point of the button's lower-left corner: a button at (300, 50) that is 24
     * px high gives (300, 74).
     */
    private Point getLocationPoint() {
        Point point = exchangeButton.getComponent().getLocationOnScreen();
        int hieght = exchangeButton.getComponent().getHeight();
        // getLocationOnScreen throws IllegalComponentStateException if the button is not showing,
        // so this works only while the toolbar is on screen.
        point.move(point.x, point.y + hieght);
        return point;
    }
}
