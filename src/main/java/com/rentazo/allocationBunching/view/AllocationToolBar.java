/*
 * Builds the filter toolbar for an allocation view and turns its inputs into searches. The inputs
 * are a symbol, user name, destination, ref ID and a set of chosen exchanges, and each search goes
 * to mainView.doToolBarSearchCriterea. Typing a symbol unsubscribes the old one and subscribes the
 * new one through the master user's portfolio. A search while the new symbol's data is still
 * pending is held back until the listener reports it, and then the listener runs the search
 * itself. Clearing, hiding filters, the exchange dialog and layout save/load all change the same
 * fields that doSearchLatent reads.
 */
package com.rentazo.allocationBunching.view;

import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OESearchCriteria;
import com.rentazo.fa.data.oe.ntarget.NTarget;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.InvokeSwing;
import com.rentazo.fa.view.LinkButton;
import com.rentazo.fa.view.SymbolTextFieldChangedListener;
import com.rentazo.fa.view.common.ui.checkboxlist.ExchangeFilterDialog;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.SymbolTFToolBar;
import com.rentazo.fa.view.oe.acct.AccountManagePanel;
import com.rentazo.fa.view.oe.acct.data.AccountModel;
import com.rentazo.fa.view.tm.resource.TMImageBundle;
import com.rentazo.fa.view.tm.toolbar.GridButton;
import com.rentazo.fa.view.toolbar.NotifyToggleSButton;
import com.rentazo.fa.view.toolbar.ShelfButton;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.ExchangeCode;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Serves as the ActionListener for its own search and clear buttons, and as the symbol text
 * field's change listener, so both button presses and symbol edits arrive here.
 */
public class AllocationToolBar extends SymbolTFToolBar implements ActionListener, SymbolTextFieldChangedListener
{
    /**
     * theStringBundle supplies the shared label texts, while resourceHandler is the toolbar's own
     * bundle, handed to addResourceTools.
     */
    protected static ResourceHandler theStringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
    protected static ResourceHandler resourceHandler = ResourceManager.getResourceHandler("com.rentazo.allocationBunching.resource.AllocationToolBarBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
    /**
     * These texts are read once when the class loads. actionPerformed compares the action command
     * against SEARCH_STRING and CLEAR_STRING, so those two texts also act as the commands it
     * recognizes.
     */
    public static final String LINK_TOOLTIP = theStringBundle.getString("LINK_TOOL_Str");
    public static final String SYMBOL_STRING = theStringBundle.getString("Symbol_lbl");
    public static final String USER_NAME_STRING = theStringBundle.getString("OEATTB_UserName_Str");
    public static final String REF_ID_STRING = theStringBundle.getString("OEATTB_RefID_Str");
    public static final String DEST_STRING = theStringBundle.getString("OEATTB_Dest_Str");
    public static final String SEARCH_STRING = theStringBundle.getString("OEATTB_Search_Str");
    public static final String CLEAR_STRING = theStringBundle.getString("OEATTB_Clear_Str");
    public static final String EXCHANGE_STRING = theStringBundle.getString("FB_Exchange_Title");
    static final String REFRESH_BTN_TEXT = Resource.getResource(IdeaLinkBundle.class).getResourceString("toolbar.refresh");
    static final Icon REFRESH_IMG = ImageUtil.loadImageIcon("/com/rentazo/fa/resources/images/SVG/grefresh.svg", 14);
    public static final String EMPTY_STRING = "";
    /**
     * Width in pixels of the struts placed between filter groups and before each label.
     */
    public static final int GAP_SIZE = 4;
    private final ABCView mainView;
    /**
     * The filter panels are kept as fields so that setVisibleFilterComponents can show or hide
     * each whole group, label and field together.
     */
    private final JPanel userNamePanel = new JPanel();
    private final JPanel refIdPanel = new JPanel();
    private final JPanel destPanel = new JPanel();
    private final JPanel exchangePanel = new JPanel();
    private ShelfButton searchButton, clearButton, refreshButton;
    private LinkButton linkButton;
    /**
     * Data of the subscribed symbol, or null when none is held; cleanup uses it to unregister the
     * listener and then nulls it.
     */
    private SymbolData currentSymbolData;
    /**
     * Identifies the most recently subscribed symbol; listener events for any other symbol are
     * ignored.
     */
    private SymbologyInfo currentSymbologyInfo;
    protected GridButton exchangeButton;
    /**
     * Holds exchange descriptions, not codes; they are converted to codes each time a search runs
     * or the layout is saved.
     */
    List<String> selectedExchangeNameList = new ArrayList<>();
    static final ResourceHandler IMAGES = Resource.getResource(TMImageBundle.class);

    private static final Icon filterImage = ImageUtil.loadImageIcon(IMAGES.getResource("tm.toolbar.filter"), 20);
    /**
     * A single listener instance is reused so the same object passed to addSymbolChangedListener
     * can be passed to removeSymbolChangedListener.
     */
    private final transient NSymbolChangedListener symbolChangeListener = new SymbolChangeListener();
    /**
     * False from the moment a symbol is subscribed until its data is reported; doSearch skips
     * searching while it is false and a symbol is held.
     */
    private boolean symbolIsReady = true;
    private NotifyToggleSButton accountSelect;
    /**
     * Last applied visibility flags; setVisibleFilterComponents compares new values against them
     * to decide whether the overflow button needs adjusting.
     */
    private boolean filterUserVisible = true;
    private boolean filterDestVisible = true;
    private boolean filterRefIdVisible = true;
    private boolean filterExchangeVisible = true;
    private boolean showFilterBanner = true;
    private final AllocateRefreshAction refreshAction = new AllocateRefreshAction();

    public AllocationToolBar(ABCView mainView, AccountModel accountModel)
    {
        super(mainView, false, true);
        this.mainView = mainView;
        addComponents();
        updateFont();
    }

    public NotifyToggleSButton getAccountSelect()
    {
        return accountSelect;
    }

    /**
     * Transparent horizontal row holding a leading gap and the button's component, used for the
     * exchange filter.
     */
    private static JPanel getFormattedPanel(JPanel panel, GridButton tf)
    {
        panel.setOpaque(false);
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        panel.add(Box.createHorizontalStrut(GAP_SIZE));
        panel.add(tf.getComponent());
        return panel;
    }

    /**
     * Lays out gap, label, a 2-pixel gap, then the field. Setting minimum, maximum and preferred
     * to the same dim fixes the field's size so BoxLayout neither stretches nor shrinks it, and a
     * null dim leaves the field's sizes alone.
     */
    private static JPanel getFormattedPanel(JPanel panel, JLabel label, JComponent tf, Dimension dim)
    {
        panel.setOpaque(false);
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        label.setForeground(LAFSettings.getToolBarFgColor());
        panel.add(Box.createHorizontalStrut(GAP_SIZE));
        panel.add(label);
        panel.add(Box.createHorizontalStrut(2));
        if (dim != null)
        {
            tf.setMaximumSize(dim);
            tf.setMinimumSize(dim);
            tf.setPreferredSize(dim);
        }
        panel.add(tf);
        return panel;
    }

    protected void addComponents()
    {
        // accountSelect is always created, but it is installed and added only when it reports
        // itself selectable.
        accountSelect = new NotifyToggleSButton(AccountManagePanel.ACCOUNTS_TITLE);
        boolean isAcctSelectable = accountSelect.isAcctSelectable();
        if (isAcctSelectable)
        {
            accountSelect.setToggleMode(true);
            accountSelect.installAction(new ABCShowAccountAction(mainView.getABCMainFrame()));
            add(accountSelect.getComponent());
        }

        // Symbology selectors
        JLabel symbolLabel = new JLabel(SYMBOL_STRING);
        add(symbolLabel);
        // Registering this toolbar makes edits in the symbol field arrive at symbolChanged.
        symbolTextField.addSymbolTextFieldChangedListener(this);
        add(symbolTextField);
        symbolTextField.setRequestFocusEnabled(true);
        linkButton = new LinkButton(mainView);
        linkButton.setName("link.allocation");

        setLinkButton(linkButton);
        add(linkButton, true);

        // The text field gets references to both the toolbar and the link button, matching the
        // link button set on the toolbar just above.
        symbolTextField.setToolBar(this);
        symbolTextField.setLinkButton(linkButton);

        linkButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // Pressing the link button forwards the button's linked value to the view.
                int linkedValue = linkButton.getLinkedValue();
                mainView.setLinked(linkedValue);
            }
        });

        // Button and view both start at 0, so they agree before any click.
        linkButton.setLinked(0);
        mainView.setLinked(0);

        addSeparator();

        // Filter on user name
        JLabel userLabel = new JLabel(USER_NAME_STRING);
        // Pressing Enter in the field selects its text, so the next typing replaces it, and then
        // runs a search; the destination and ref ID fields below follow the same pattern.
        userNameTextField.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                userNameTextField.selectAll();
                doSearch();
            }
        });
        // Keeps the field's preferred height with a width of 100; the same dim object is shared by
        // the three text filters so they come out the same size.
        Dimension textDim = userNameTextField.getPreferredSize();
        textDim.width = 100;
        add(getFormattedPanel(userNamePanel, userLabel, userNameTextField, textDim));
        add(Box.createHorizontalStrut(GAP_SIZE));

        // destination filter
        JLabel destLabel = new JLabel(DEST_STRING);
        destTextField.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                destTextField.selectAll();
                doSearch();
            }
        });
        add(getFormattedPanel(destPanel, destLabel, destTextField, textDim));
        add(Box.createHorizontalStrut(GAP_SIZE));

        // Filter on Ref ID
        JLabel refIDLabel = new JLabel(REF_ID_STRING);
        refIDTextField.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                refIDTextField.selectAll();
                doSearch();
            }
        });
        add(getFormattedPanel(refIdPanel, refIDLabel, refIDTextField, textDim));

        // exchange filter
        exchangeButton = new GridButton(filterImage, EXCHANGE_STRING, false);
        exchangeButton.setForeground(LAFSettings.getToolBarFgColor());
        exchangeButton.setToggleMode(true);

        exchangeButton.getComponent().addMouseListener(new GridButtonMouseAdapter());

        add(Box.createHorizontalStrut(GAP_SIZE));
        add(getFormattedPanel(exchangePanel, exchangeButton));
       
        // Search button
        Dimension dim = refIDTextField.getPreferredSize();
        int height = dim.height;
        add(Box.createHorizontalStrut(GAP_SIZE));
        searchButton = new ShelfButton(SEARCH_STRING);
        searchButton.addActionListener(this);
        add(searchButton.getComponent());
        dim = searchButton.getComponent().getPreferredSize();
        dim.height = height;

        // Clear button
        add(Box.createHorizontalStrut(GAP_SIZE));
        clearButton = new ShelfButton(CLEAR_STRING);
        clearButton.addActionListener(this);
        add(clearButton.getComponent());
        
        // The refresh icon is sized to the toolbar font size, so its height follows the font.
        int buttonHeight = LAFSettings.getToolbarFont().getSize();
        Icon refreshIcon = ImageUtil.loadNSVGIcon("/com/rentazo/fa/resources/images/SVG/grefresh.svg", buttonHeight);
        refreshButton = new ShelfButton(refreshIcon, REFRESH_BTN_TEXT);
        refreshButton.setToolTipText("Refresh Account+ Window");
        refreshButton.addActionListener(refreshAction);
        refreshButton.setPadding(new Insets(1, 1, 1, 1), new Insets(3, 1, 1, 3));
        add(refreshButton.getComponent());

        dim = clearButton.getComponent().getPreferredSize();
        dim.height = height;
        
        setFloatable(false);

        addResourceTools(resourceHandler, "allocToolBarBundle");

        // Runs after every button is created, since each name is set only on a non-null button.
        setNames();
    }


    public void doSearchLatent()
    {
        String symbolString = symbolTextField.getText();
        SymbolData symbolData = null;
        // When the field has text and a symbol is subscribed, the typed text is replaced by the
        // resolved display string of the subscribed symbol, and its SymbolData goes with it.
        // Otherwise, null symbol data and the raw text are passed instead.
        if (symbolString != null && symbolString.length() > 0 && currentSymbolData != null)
        {
            symbolData = currentSymbolData;
            symbolString = currentSymbolData.getDisplaySymbolString(false);
        }

        String userString = userNameTextField.getText();
        String refIDString = refIDTextField.getText();
        String destString = destTextField.getText();
        // Each description becomes an integer code in list order; with nothing selected the list
        // passed on is empty.
        List<Integer> exchangeCodeList = new ArrayList<>();
        for(String exchangeName: selectedExchangeNameList)
        {
            int exchangeCode = ExchangeCode.getExchangeCodeFromExchangeDescription(exchangeName);
            exchangeCodeList.add(exchangeCode);
        }
        mainView.doToolBarSearchCriterea(symbolData, symbolString, userString, refIDString, destString, exchangeCodeList);
    }

    /**
     * The condition reduces to currentSymbolData == null || symbolIsReady. For example, just after
     * subscribing a symbol whose data is pending, the search is skipped, and SymbolChangeListener
     * calls doSearchLatent once the data arrives.
     */
    @Override
    public void doSearch()
    {
        if ((currentSymbolData != null && symbolIsReady) || (currentSymbolData == null))
        {
            doSearchLatent();
        }
    }

    // public method to respond to user actions on the toolbar
    @Override
    public void actionPerformed(ActionEvent e)
    {
        // Only the search and clear commands are handled here; every other command goes to the
        // superclass.
        String command = e.getActionCommand();
        if (SEARCH_STRING.equals(command))
        {
            doSearch();
        }
        else if (CLEAR_STRING.equals(command))
        {
            // All filter inputs are emptied and the exchange button deselected before the search,
            // so it runs with no criteria.
            symbolTextField.setText(EMPTY_STRING);
            userNameTextField.setText(EMPTY_STRING);
            refIDTextField.setText(EMPTY_STRING);
            destTextField.setText(EMPTY_STRING);
            selectedExchangeNameList.clear();
            exchangeButton.setSelected(false);

            // stop listening to the current symbol
            cleanup(false);
            // cleanup has just nulled currentSymbolData, so this search passes the gate in
            // doSearch at once.
            doSearch();
        }
        else
        {
            super.actionPerformed(e);
        }
    }

    @Override
    public void setSymbolText(String symbol)
    {
        symbolTextField.setText(symbol);
        symbolTextField.selectAll();
    }

    @Override
    public void requestSymbolTextFocus()
    {
        if (isVisible())
        {
            symbolTextField.requestFocusInWindow();
        }
    }

    /**
     * The old subscription is always dropped first, so at most one listener registration is held
     * by this toolbar.
     */
    @Override
    public void symbolChanged(String newSubscribeSymbol)
    {
        this.cleanup(false);

        subscribeNewSymbol(newSubscribeSymbol);

        // user cleared the symbol, redo the search with the other search
        // operators
        if (newSubscribeSymbol == null || newSubscribeSymbol.length() == 0)
        {
            // For a non-empty symbol no search runs here; it is left to the listener when the
            // symbol's data is reported.
            doSearch();
        }
    }

    /**
     * Null or empty input does nothing, leaving currentSymbolData null after the cleanup done by
     * the caller. currentSymbologyInfo is set before registering so an event arriving during
     * registration can already match it.
     */
    private void subscribeNewSymbol(String newSubscribeSymbol)
    {
        if (newSubscribeSymbol != null && newSubscribeSymbol.length() > 0)
        {
            currentSymbologyInfo = new SymbologyInfo(newSubscribeSymbol);
            // Set false before registering; if the listener marks it true during registration, the
            // OR below keeps that result.
            symbolIsReady = false;
            // add a listener then get the symbol
            currentSymbolData = UserData.getMasterUser().getPortfolio().addSymbolChangedListener(currentSymbologyInfo, symbolChangeListener);
            // A symbol whose data is already complete may send no new complete event, so it is
            // ready at once.
            symbolIsReady = symbolIsReady || (currentSymbolData != null && currentSymbolData.isRequestComplete());
        }
    }

    /**
     * With prepareForDispose false only the symbol subscription is dropped and the text field
     * stays usable; pass true only when the toolbar is being discarded, since the text field is
     * then disposed. currentSymbologyInfo and symbolIsReady are left unchanged.
     */
    public void cleanup(boolean prepareForDispose)
    {
        if (currentSymbolData != null)
        {
            UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(currentSymbolData, symbolChangeListener);
            currentSymbolData = null;
        }

        if (prepareForDispose)
        {
            symbolTextField.dispose();
        }
    }


    /**
     * Receives portfolio notifications for the subscribed symbol and updates the toolbar's symbol
     * state from them.
     */
    class SymbolChangeListener implements NSymbolChangedListener
    {
        @Override
        public void symbolChanged(final SymbologyInfo symbologyInfo, final NSymbolChangedEvent event)
        {
            // The work is passed to symbolChangedNow through InvokeSwing.now.
            InvokeSwing.now(() -> symbolChangedNow(symbologyInfo, event));
        }

        private void symbolChangedNow(SymbologyInfo symbologyInfo, NSymbolChangedEvent event)
        {
            // Only events of type 1, the same value returned by getChangeTypeMask, for the current
            // symbol update state and search. An event for an earlier symbol fails the equals
            // check because each new subscription replaces currentSymbologyInfo.
            if (event.getType() == 1 && currentSymbologyInfo != null && symbologyInfo.equals(currentSymbologyInfo))
            {
                currentSymbolData = event.getSymbolData();
                symbolIsReady = true;
                doSearchLatent();
            }
            // Banners are rechecked for every event, whether or not it matched.
            mainView.checkBanners();
        }

        @Override
        public int getChangeTypeMask()
        {
            return 1;
        }
    }

    @Override
    public void targetChanged(NTarget newTarget)
    {
    }

    /**
     * The symbol shown is the field's display string, replaced by the subscribed symbol's display
     * string when one is held. Exchange selections are not part of the returned string.
     */
    public String getDisplayFilterString()
    {
        OESearchCriteria searchCriteria = new OESearchCriteria();
        searchCriteria.setToolBarSymbol(symbolTextField.getDisplayString());
        if (currentSymbolData != null)
        {
            searchCriteria.setToolBarSymbol(currentSymbolData.getDisplaySymbolString());
        }
        searchCriteria.setToolBarUserName(userNameTextField.getText());
        searchCriteria.setToolBarRefID(refIDTextField.getText());
        searchCriteria.setToolBarDest(destTextField.getText());

        return searchCriteria.getFilterBannerString();
    }

    public void setVisibleFilterComponents(boolean isUserName, boolean isDest, boolean isRefId, boolean isExchange, boolean isShowBanners)
    {
        boolean needsAdjust = false;
        // Computed before the flags are overwritten below, because it compares the old flags
        // against the new values.
        needsAdjust = filterUserVisible != isUserName || filterDestVisible != isDest || filterRefIdVisible != isRefId || filterExchangeVisible != isExchange || showFilterBanner != isShowBanners;

        filterUserVisible = isUserName;
        userNamePanel.setVisible(filterUserVisible);
        findHideableComponent(userNamePanel).setAvailable(filterUserVisible);
        // A hidden filter is emptied as well, so a value the user can no longer see does not keep
        // narrowing later searches; no search is run here.
        if (!filterUserVisible)
        {
            userNameTextField.setText(EMPTY_STRING);
        }

        filterDestVisible = isDest;
        destPanel.setVisible(filterDestVisible);
        findHideableComponent(destPanel).setAvailable(filterDestVisible);
        if (!filterDestVisible)
        {
            destTextField.setText(EMPTY_STRING);
        }

        filterRefIdVisible = isRefId;
        refIdPanel.setVisible(filterRefIdVisible);
        findHideableComponent(refIdPanel).setAvailable(filterRefIdVisible);
        if (!filterRefIdVisible)
        {
            refIDTextField.setText(EMPTY_STRING);
        }

        filterExchangeVisible = isExchange;
        exchangePanel.setVisible(filterExchangeVisible);
        findHideableComponent(exchangePanel).setAvailable(filterExchangeVisible);
        if (!filterExchangeVisible)
        {
            selectedExchangeNameList.clear();
            exchangeButton.setSelected(false);
        }
        // Only stored here; getShowFilterBanner reports it.
        showFilterBanner = isShowBanners;
        // The overflow button is adjusted only when at least one flag actually changed.
        if (needsAdjust)
        {
            adjustOverflowButton();
        }
    }

    public boolean getShowFilterBanner()
    {
        return showFilterBanner;
    }

    /**
     * Null when no symbol is subscribed or after cleanup.
     */
    public SymbolData getActiveSymbolData()
    {
        return currentSymbolData;
    }

    private void setNames()
    {
        if (clearButton != null)
        {
            clearButton.setName("button.clear");
        }
        if (refreshButton != null)
        {
            refreshButton.setName("button.refresh");
        }
        if (searchButton != null)
        {
            searchButton.setName("button.search");
        }
        if (exchangeButton != null)
        {
            exchangeButton.setName("field.button.exchange");
        }
    }

    /**
     * A left-button release that is not a popup trigger opens the exchange dialog; the hover
     * animations run only while the button is enabled.
     */
    private class GridButtonMouseAdapter extends MouseAdapter
    {
        @Override
        public void mouseReleased(MouseEvent e)
        {
            if (e.isPopupTrigger())
            {
                return;
            }
            if (!SwingUtilities.isLeftMouseButton(e))
            {
                return;
            }
            launchExchangeFilter();
        }

        @Override
        public void mouseEntered(MouseEvent e)
        {
            if (exchangeButton.getComponent() != null && exchangeButton.isEnabled())
            {
                exchangeButton.doForwardAnimation();
            }
        }

        @Override
        public void mouseExited(MouseEvent e)
        {
            if (exchangeButton.getComponent() != null && exchangeButton.isEnabled())
            {
                exchangeButton.doReverseAnimation();
            }
        }
    }

    private void launchExchangeFilter()
    {
        // Deferred with invokeLater, so the dialog opens after the current mouse event has
        // finished being handled.
        SwingUtilities.invokeLater(() ->
        {
            ExchangeFilterDialog<String> dialog = ExchangeFilterDialog.getExchangeNameInstance(this);
            Point point = getLocationPoint();
            dialog.setLocation(point);
            dialog.editSelections(selectedExchangeNameList, e ->
            {
                // Once the dialog reports back, the button is shown selected only when at least
                // one exchange remains in the list, and a search runs with the new selection.
                boolean setSelected = selectedExchangeNameList.size() > 0;
                exchangeButton.setSelected(setSelected);
                doSearch();
            });
        });
    }

    /**
     * Gives the point just below the button's lower-left corner: a button at screen (200, 50) with
     * height 24 yields (200, 74). getLocationOnScreen requires the component to be showing on
     * screen.
     */
    private Point getLocationPoint()
    {
        Point point = exchangeButton.getComponent().getLocationOnScreen();
        int hieght = exchangeButton.getComponent().getHeight();
        point.move(point.x, point.y + hieght);
        return point;
    }

    /**
     * Each filter is written only when it is non-empty, so a missing key means that filter was
     * empty. Exchanges are stored as comma-joined codes; two selected exchanges with codes 3 and 7
     * give "3,7".
     */
    @Override
    public void saveToolbarToLayout(SettingsData layout, String layoutName)
    {
        String symToggleStr = getSymbolButtonState();
        if (symToggleStr != null && !symToggleStr.isEmpty())
        {
            layout.put(layoutName + TOOLBAR_FILTER_SYMBOL_TOGGLE, symToggleStr);
        }
        String symStr = getCurrentSubscribeString();
        if (symStr != null && !symStr.isEmpty())
        {
            layout.put(layoutName + TOOLBAR_FILTER_SYMBOL, symStr);
        }
        String userStr = getUserNameTFText();
        if (userStr != null && !userStr.isEmpty())
        {
            layout.put(layoutName + TOOLBAR_FILTER_USERNAME, userStr);
        }
        String destStr = getDestTFText();
        if (destStr != null && !destStr.isEmpty())
        {
            layout.put(layoutName + TOOLBAR_FILTER_DEST, destStr);
        }
        String refStr = getRefIDTFText();
        if (refStr != null && !refStr.isEmpty())
        {
            layout.put(layoutName + TOOLBAR_FILTER_REFID, refStr);
        }
        List<String> exchangeCodeList = new ArrayList<>();
        for(String exchangeName: selectedExchangeNameList)
        {
            int exchangeCode = ExchangeCode.getExchangeCodeFromExchangeDescription(exchangeName);
            exchangeCodeList.add(Integer.toString(exchangeCode));
        }
        String exchangeStr = String.join(",", exchangeCodeList);

        if (exchangeStr != null && !exchangeStr.isEmpty())
        {
            layout.put(layoutName + TOOLBAR_FILTER_EXCHANGE, exchangeStr);
        }
    }

    /**
     * Returns true when at least one filter (user, destination, ref ID, symbol or a resolved
     * exchange) was restored; the symbol toggle state alone does not make it true. A missing key
     * leaves the matching field with whatever value it already had.
     */
    @Override
    public boolean loadToolbarFromLayout(SettingsData layout, String layoutName)
    {
        boolean doSearch = false;
        String symbolToggleStr = layout.get(layoutName + TOOLBAR_FILTER_SYMBOL_TOGGLE, "");
        if (!symbolToggleStr.isEmpty())
        {
            setSymbolButtonState(symbolToggleStr);
        }
        String userStr = layout.get(layoutName + TOOLBAR_FILTER_USERNAME, "");
        if (!userStr.isEmpty())
        {
            setUserNameTFText(userStr);
            doSearch = true;
        }
        String destStr = layout.get(layoutName + TOOLBAR_FILTER_DEST, "");
        if (!destStr.isEmpty())
        {
            setDestTFText(destStr);
            doSearch = true;
        }
        String refStr = layout.get(layoutName + TOOLBAR_FILTER_REFID, "");
        if (!refStr.isEmpty())
        {
            setRefIDTFText(refStr);
            doSearch = true;
        }
        String symStr = layout.get(layoutName + TOOLBAR_FILTER_SYMBOL, "");
        if (!symStr.isEmpty())
        {
            setCurrentSubscribeString(symStr, false);
            doSearch = true;
        }
        // The exchange list is always reset, so a layout without exchanges leaves none selected in
        // the list.
        selectedExchangeNameList.clear();
        String exchangeStr = layout.get(layoutName + TOOLBAR_FILTER_EXCHANGE, "");
        if (!exchangeStr.isEmpty())
        {
            List<String> exchangeNumberStringList = Arrays.asList(exchangeStr.split(","));
            for(String exchangeNumberString: exchangeNumberStringList)
            {
                // Each entry must be an integer, since Integer.parseInt throws
                // NumberFormatException otherwise; codes that getExchangeCode does not recognize
                // are dropped.
                int exchangeNumber = Integer.parseInt(exchangeNumberString);
                ExchangeCode exchangeCode = ExchangeCode.getExchangeCode(exchangeNumber);
                if (exchangeCode != null)
                {
                    String exchangeDescription = exchangeCode.getExchangeDescription();
                    selectedExchangeNameList.add(exchangeDescription);
                }
            }
            // With "3,7" where only code 3 resolves, the list holds one description, doSearch
            // becomes true and the button is shown selected.
            doSearch = doSearch || selectedExchangeNameList.size() > 0;
            boolean selected = selectedExchangeNameList.size() > 0;
            exchangeButton.setSelected(selected);
        }
        return doSearch;
    }
}
