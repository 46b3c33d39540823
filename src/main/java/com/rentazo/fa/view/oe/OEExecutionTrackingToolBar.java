/*
 * Builds the execution-tracking toolbar: an optional account toggle, a symbol-list toggle, a link
 * button, a symbol/issuer toggle with its text field, user name, destination and ref ID filter
 * fields, Search and Clear buttons, and a start/end time range picker on the right. Field entries,
 * button presses and resolved symbols all lead to doSearch, which on the event thread copies the
 * field contents into the parent frame's filter search criteria and then asks the frame to run the
 * search. A typed symbol is resolved by registering a listener with the master user's portfolio,
 * and that listener's first matching event stores the resolved SymbolData and starts a search.
 * getBannerString summarises the active criteria as text, loadLayout and saveLayout store
 * visibility flags, toggle state and field text under a dotted key prefix, and cleanup drops the
 * symbol subscription.
 */
package com.rentazo.fa.view.oe;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OESearchCriteria;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.ntarget.NTarget;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.fa.resources.oe.ExecutionTrackingBundle;
import com.rentazo.fa.view.LinkButton;
import com.rentazo.fa.view.LinkedComponent;
import com.rentazo.fa.view.SymbolTextField;
import com.rentazo.fa.view.SymbolTextFieldChangedListener;
import com.rentazo.fa.view.TimeButton;
import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.ViewAction;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.acct.AccountManagePanel;
import com.rentazo.fa.view.toolbar.NotifyToggleSButton;
import com.rentazo.fa.view.toolbar.ShelfButton;
import com.rentazo.fa.view.toolbar.ShelfButtonSymbolToggle;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class OEExecutionTrackingToolBar extends ToolBar
    implements ActionListener, SymbolTextFieldChangedListener
{

    /**
     * Label strings for the toolbar; the static String constants below are read from this handler
     * when the class loads, so it must be resolvable before the class is first used.
     */
    private static ResourceHandler stringBundle =
        ResourceManager.getResourceHandler( IdeaLinkBundle.class.getName(), IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier() );

    /**
     * Second bundle, handed to addResourceTools under the "executionTrackingToolBar" key at the
     * end of addComponents.
     */
    private static ResourceHandler toolbarBundle = ResourceManager.getResourceHandler( ExecutionTrackingBundle.class.getName(),
                                                                                      IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier() );

    /**
     * Layout key suffixes. loadLayout and saveLayout append each one to a prefix that ends in a
     * dot, so the prefix "oe" gives the key "oe.toolbar.filter.symbol".
     */
    private static final String TOOLBAR_FILTER_SYMBOL_TOGGLE = "toolbar.filter.isSymbolToggle";
    private static final String TOOLBAR_FILTER_SYMBOL = "toolbar.filter.symbol";
    private static final String TOOLBAR_FILTER_REFID = "toolbar.filter.refid";
    private static final String TOOLBAR_FILTER_USERNAME = "toolbar.filter.username";
    private static final String TOOLBAR_FILTER_DEST = "toolbar.filter.dest";

    /**
     * Visibility keys for the three filter fields and the banner; loadLayout defaults each to true
     * when the key is missing.
     */
    private static final String FILTER_SHOW_USERNAME = "filter.show.username";
    private static final String FILTER_SHOW_DEST = "filter.show.dest";
    private static final String FILTER_SHOW_REFID = "filter.show.refid";
    private static final String FILTER_SHOW_BANNERS = "filter.show.banners";

    /**
     * Key for the symbol-list toolbar flag; loadLayout defaults it to false.
     */
    private static final String SHOW_SYMBOL_LISTS = "show.symbolListToolbar";

    /**
     * These labels are shown in the toolbar and are also used as banner labels in getBannerString,
     * where appendBannerMsg adds a colon only if the label has none.
     */
    private static final String USER_NAME_STRING = stringBundle.getString("OEATTB_UserName_Str");
    private static final String REF_ID_STRING = stringBundle.getString("OEATTB_RefID_Str");
    private static final String DEST_STRING = stringBundle.getString("OEATTB_Dest_Str");
    private static final String SEARCH_STRING = stringBundle.getString("OEATTB_Search_Str");
    private static final String CLEAR_STRING = stringBundle.getString("OEATTB_Clear_Str");

    /**
     * Used to clear fields and as the default for missing layout keys, so an absent key leaves a
     * field as it is.
     */
    private static final String EMPTY_STRING = "";

    /**
     * Banner-only labels with no colon; appendBannerMsg turns "Symbol" into "Symbol: ".
     */
    private final static String STRING_SYMBOL = "Symbol";
    private final static String STRING_ISSUER = "Issuer";
    private final static String STRING_SYMBOL_LIST = "Symbol List";
    private final static String STRING_TIME_RANGE = "Time Range";

    /**
     * FIELD_GAP_SIZE separates control groups; LABEL_GAP_SIZE sits between a filter label and its
     * field.
     */
    private static final int FIELD_GAP_SIZE = 4;    // pixels
    private static final int LABEL_GAP_SIZE = 2;    // pixels
    /**
     * Added to the toolbar and wired to ShowAccountAction only when isAcctSelectable reports true
     * at build time.
     */
    private NotifyToggleSButton accountSelect =
        new NotifyToggleSButton( AccountManagePanel.ACCOUNTS_TITLE );

    // For Symbol List lookup
    private ShelfButton symbolListsButton = null;

    // To search for either Symbols "Symbol:" or for Inverse (Issuer) "Issuer:"
    private ShelfButtonSymbolToggle symbolButton = null;
    /**
     * The symbol field calls back into symbolChanged on this toolbar, which starts the symbol
     * subscription.
     */
    private SymbolTextField symbolTextField = null;
    private MyLinkButton linkButton = null;
    /**
     * Key of the pending subscription. unsubscribeSymbol nulls it, and the listener compares
     * incoming events against it, so events for a replaced symbol are ignored.
     */
    private SymbologyInfo currentSymbologyInfo = null;
    /**
     * Resolved data for the current symbol: first the value returned by addSymbolChangedListener,
     * then the event's data. Used by the banner and copied into the search criteria.
     */
    private SymbolData currentSymbolData = null;
    /**
     * Listener currently registered with the portfolio. unsubscribeSymbol removes it only while
     * currentSymbolData is also set.
     */
    private SymbolSubscribeListener symbolListener = null;

    // UserName "User Name:" field
    private JPanel userNamePanel;

    // Reference ID "Ref Id:" field
    private JPanel refIdPanel;

    // Destination "Dest:" field
    private JPanel destPanel;

    // Search Filter Criteria Fields "User Name:, Dest:, Ref ID"
    private MyTextField userNameTextField;
    private MyTextField refIDTextField;
    private MyTextField destTextField;

    // Visibility of the Filter fields "User Name:, Dest:, Ref ID" and of the banner
    private boolean filterUserVisible = true;
    private boolean filterDestVisible = true;
    private boolean filterRefIdVisible = true;
    private boolean showFilterBanner = true;
    /**
     * Flipped by the Symbol Lists button and restored by loadLayout; both push the new value to
     * parentView.showSymbolListToolbar.
     */
    private boolean showSymbolLists = false;

    // Buttons
    private ShelfButton searchButton;
    private ShelfButton clearButton;

    // Time Date Range currently "Select Time Range:"
    private TimeDateRange timeDateRange;

    /**
     * parentFrame supplies the filter search criteria and runs searches and link changes;
     * parentView takes symbol-list visibility and time range changes and reports the selected
     * symbol list.
     */
    private OEExecutionTrackingParentFrame parentFrame;
    private OEExecutionTrackingView parentView;

    /**
     * Both parents are stored before addComponents because the listeners and MyLinkButton built
     * there use parentFrame and parentView. updateFont runs last so every component already
     * exists.
     */
    public OEExecutionTrackingToolBar(OEExecutionTrackingParentFrame parentFrame, OEExecutionTrackingView mainView)
    {
        super(mainView);
        this.parentFrame = parentFrame;
        this.parentView = mainView;

        addComponents();

        updateFont();
    }

    /**
     * Call when the toolbar is discarded. unsubscribeSymbol detaches the portfolio listener so a
     * late symbol event cannot start another search.
     */
    public void cleanup()
    {
        unsubscribeSymbol();

        if (symbolTextField != null)
        {
            symbolTextField.dispose();
        }

        if (timeDateRange != null)
        {
            timeDateRange.dispose();
        }
    }

    public NotifyToggleSButton getAccountSelect()
    {
        return (accountSelect);
    }

    private void addComponents()
    {
        // Read once and reused below, so the toggle mode, the action and the add to the toolbar
        // are all decided by the same answer.
        boolean isAcctSelectable = accountSelect.isAcctSelectable();
        if (isAcctSelectable)
        {
            accountSelect.setToggleMode(true);
            accountSelect.installAction(new ShowAccountAction());
        }

        // Each press flips showSymbolLists and tells parentView to show or hide the symbol-list
        // bar; the view's state is not read back.
        symbolListsButton = new ShelfButton("Symbol Lists");
        symbolListsButton.setToolTipText("Show/Hide Symbol List Lookup Bar");
        symbolListsButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                showSymbolLists = !showSymbolLists;
                parentView.showSymbolListToolbar(showSymbolLists);
            }
        });

        // Switching between symbol and issuer mode empties the text field, so text typed for one
        // mode is not carried into the other.
        symbolButton = new ShelfButtonSymbolToggle();
        symbolButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                symbolTextField.setText(EMPTY_STRING);
            }
        });

        // The field gets this toolbar, the link button and the toggle so it can work with them; it
        // is 8 columns wide.
        symbolTextField = new SymbolTextField(8);
        symbolTextField.addSymbolTextFieldChangedListener(this);
        symbolTextField.setRequestFocusEnabled(true);
        linkButton = new MyLinkButton(parentFrame);
        linkButton.setName("link.trackExecutions");
        setLinkButton(linkButton);
        // Pushes the button's linked value to the frame, then the combo-based link index from
        // getTrueLinkButton.
        linkButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                int linkedValue = linkButton.getLinkedValue();
                parentFrame.setLinked(linkedValue);
                parentFrame.setLinkedOut(linkButton.getTrueLinkButton());
            }
        });
        symbolTextField.setToolBar(this);
        symbolTextField.setLinkButton(linkButton);
        symbolTextField.setToggleButton(symbolButton);
        // Button and frame both start at linked value 0, so they agree before any layout is
        // loaded.
        linkButton.setLinked(0);
        parentFrame.setLinked(0);

        // Each filter field is wrapped in a non-opaque X-axis panel (strut, label, strut, field),
        // so setShowFilterFields can hide the whole group at once. Pressing Enter in the field
        // fires actionPerformed on this toolbar.
        JLabel userLabel = new JLabel(USER_NAME_STRING);
        userLabel.setForeground(LAFSettings.getToolBarFgColor());
        userNameTextField = new MyTextField(8);
        userNameTextField.addActionListener(this);
        userNamePanel = new JPanel();
        userNamePanel.setOpaque(false);
        userNamePanel.setLayout(new BoxLayout(userNamePanel, BoxLayout.X_AXIS));
        userNamePanel.add(Box.createHorizontalStrut(FIELD_GAP_SIZE));
        userNamePanel.add(userLabel);
        userNamePanel.add(Box.createHorizontalStrut(LABEL_GAP_SIZE));
        userNamePanel.add(userNameTextField);

        JLabel destLabel = new JLabel(DEST_STRING);
        destLabel.setForeground(LAFSettings.getToolBarFgColor());
        destTextField = new MyTextField(8);
        destTextField.addActionListener(this);
        destPanel = new JPanel();
        destPanel.setOpaque(false);
        destPanel.setLayout(new BoxLayout(destPanel, BoxLayout.X_AXIS));
        destPanel.add(Box.createHorizontalStrut(FIELD_GAP_SIZE));
        destPanel.add(destLabel);
        destPanel.add(Box.createHorizontalStrut(LABEL_GAP_SIZE));
        destPanel.add(destTextField);

        JLabel refIDLabel = new JLabel(REF_ID_STRING);
        refIDLabel.setForeground(LAFSettings.getToolBarFgColor());
        // The ref ID field is 10 columns wide; user name and destination are 8.
        refIDTextField = new MyTextField(10);
        refIDTextField.addActionListener(this);
        refIdPanel = new JPanel();
        refIdPanel.setOpaque(false);
        refIdPanel.setLayout(new BoxLayout(refIdPanel, BoxLayout.X_AXIS));
        refIdPanel.add(Box.createHorizontalStrut(FIELD_GAP_SIZE));
        refIdPanel.add(refIDLabel);
        refIdPanel.add(Box.createHorizontalStrut(LABEL_GAP_SIZE));
        refIdPanel.add(refIDTextField);

        searchButton = new ShelfButton(SEARCH_STRING);
        searchButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                doSearch();
            }
        });
        // Clear empties only the three filter fields, not the symbol field or the time range, and
        // then searches again.
        clearButton = new ShelfButton(CLEAR_STRING);
        clearButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                userNameTextField.setText(EMPTY_STRING);
                refIDTextField.setText(EMPTY_STRING);
                destTextField.setText(EMPTY_STRING);

                doSearch();
            }
        });

        CellConstraints cell = new CellConstraints();

        timeDateRange = new TimeDateRange();
        JPanel timeDateComp = timeDateRange.getToolBarComponent();

        // The growing first column takes the spare width, which pushes the time range panel in
        // column 2 to the right.
        JPanel rightPanel = new JPanel(new FormLayout("5dlu:grow, default", "default"));
        rightPanel.add(timeDateComp, cell.xy(2, 1));

        // The order of these add calls sets the left-to-right order of the controls.
        if (isAcctSelectable)
        {
            add(accountSelect.getComponent());
        }
        add(symbolListsButton.getComponent());
        add(Box.createHorizontalStrut(FIELD_GAP_SIZE));
        add(linkButton, true);
        add(Box.createHorizontalStrut(FIELD_GAP_SIZE));
        add(symbolButton.getComponent());
        add(symbolTextField);
        add(userNamePanel);
        add(destPanel);
        add(refIdPanel);
        add(Box.createHorizontalStrut(FIELD_GAP_SIZE));
        add(searchButton.getComponent());
        add(Box.createHorizontalStrut(FIELD_GAP_SIZE));
        add(clearButton.getComponent());
        setFloatable(false);

        // Resource tools are added after the main controls, and the time range panel is handed to
        // addRight last.
        addResourceTools(toolbarBundle, "executionTrackingToolBar");
        addRight(rightPanel);
        addComponentNames();
    }

    private void addComponentNames()
    {
        symbolButton.setName("button.symbol");
        symbolTextField.setName("field.symbol");
        userNameTextField.setName("field.user.name");
        refIDTextField.setName("field.refid");
        destTextField.setName("field.dest");
        searchButton.setName("button.search");
        clearButton.setName("button.clear");
    }

    /**
     * Public setter for field visibility. A hidden field has its text cleared, so it stops
     * filtering later searches, and then the toolbar is laid out again. Unlike
     * setVisibleFilterComponents, it does not touch the hideable wrappers. showBanner is only
     * stored, for isShowFilterBanner and saveLayout.
     */
    public void setShowFilterFields(boolean showFilterUser, boolean showFilterDest, boolean showFilterRefId, boolean showBanner)
    {
        filterUserVisible = showFilterUser;
        filterDestVisible = showFilterDest;
        filterRefIdVisible = showFilterRefId;
        showFilterBanner = showBanner;

        if (!showFilterUser)
        {
            userNameTextField.setText("");
        }
        if (!showFilterDest)
        {
            destTextField.setText("");
        }
        if (!showFilterRefId)
        {
            refIDTextField.setText("");
        }
        userNamePanel.setVisible(showFilterUser);
        destPanel.setVisible(showFilterDest);
        refIdPanel.setVisible(showFilterRefId);

        // Re-layout the toolbar after the visibility change
        userNamePanel.invalidate();
        validate();
        repaint();
    }

    /**
     * Used by loadLayout. Clears hidden fields and sets visibility as setShowFilterFields does,
     * and also marks each panel's hideable wrapper available or not, but does no re-layout.
     */
    private void setVisibleFilterComponents(boolean showFilterUser, boolean showFilterDest, boolean showFilterRefId, boolean showBanner)
    {
        filterUserVisible = showFilterUser;
        filterDestVisible = showFilterDest;
        filterRefIdVisible = showFilterRefId;
        showFilterBanner = showBanner;

        if (!showFilterUser)
        {
            userNameTextField.setText("");
        }
        if (!showFilterDest)
        {
            destTextField.setText("");
        }
        if (!showFilterRefId)
        {
            refIDTextField.setText("");
        }

        // Change the visibility and also mark the hideable wrappers of the panels as available or not
        userNamePanel.setVisible(showFilterUser);
        destPanel.setVisible(showFilterDest);
        refIdPanel.setVisible(showFilterRefId);
        findHideableComponent(userNamePanel).setAvailable(filterUserVisible);
        findHideableComponent(destPanel).setAvailable(filterDestVisible);
        findHideableComponent(refIdPanel).setAvailable(filterRefIdVisible);
    }

    public boolean isFilterUserVisible()
    {
        return (filterUserVisible);
    }

    public boolean isFilterDestVisible()
    {
        return (filterDestVisible);
    }

    public boolean isFilterRefIdVisible()
    {
        return (filterRefIdVisible);
    }

    public boolean isShowFilterBanner()
    {
        return (showFilterBanner);
    }

    public boolean isShowSymbolLists()
    {
        return showSymbolLists;
    }

    /**
     * Builds the banner with appendBannerMsg in this order: symbol or issuer, symbol list, user
     * name, destination, ref ID, time range. For example, symbol mode with resolved symbol ABC, no
     * list, empty fields and no time range gives "Symbol: ABC". In symbol mode the text comes from
     * currentSymbolData, not from the field, so a typed but unresolved symbol with no list
     * selected gives "Symbol is required".
     */
    public String getBannerString()
    {
        StringBuilder builder = new StringBuilder();

        // Symbol or Issuer
        boolean hasSymbolListSymbols = parentView.hasSymbolListSelected();

        if (isSymbolSearch())
        {
            SymbolData symbolData = currentSymbolData;
            String symbol = null;
            if (symbolData != null)
            {
                symbol = symbolData.getDisplaySymbolString(false);
            }

            // A symbol made only of spaces counts as missing.
            if ((symbol != null) && (symbol.trim().length() > 0))
            {
                appendBannerMsg(builder, STRING_SYMBOL, symbol);
            }
            else if (hasSymbolListSymbols == false)
            {
                builder.append("Symbol is required");
            }
        }
        else
        {
            String issuer = symbolTextField.getText();
            if ((issuer != null) && (issuer.trim().length() > 0))
            {
                appendBannerMsg(builder, STRING_ISSUER, issuer);
            }
            else if (hasSymbolListSymbols == false)
            {
                // When the symbol-list bar is shown, the message says a list can also supply
                // symbols.
                if (isShowSymbolLists())
                {
                    builder.append("Issuer or Symbol is required");
                }
                else
                {
                    builder.append("Issuer is required");
                }
            }
        }

        // Symbol List
        if (hasSymbolListSymbols)
        {
            String symbolListName = parentView.getSymbolListName();
            appendBannerMsg(builder, STRING_SYMBOL_LIST, symbolListName);
        }

        // Field text is passed untrimmed; appendBannerMsg skips empty values.
        String user = userNameTextField.getText();
        String refID = refIDTextField.getText();
        String dest = destTextField.getText();

        appendBannerMsg(builder, USER_NAME_STRING, user);
        appendBannerMsg(builder, DEST_STRING, dest);
        appendBannerMsg(builder, REF_ID_STRING, refID);

        // Time Range
        String timeRangeBannerText = timeDateRange.getBannerText();
        appendBannerMsg(builder, STRING_TIME_RANGE, timeRangeBannerText);

        return (builder.toString());
    }

    /**
     * Skips null or empty values; a value of spaces is still appended. Puts ",  " (comma and two
     * spaces) before every entry except the first, then the label, then fixes the colon: "Symbol"
     * becomes "Symbol: ", "Dest:" becomes "Dest: ", and a label already holding ": " is kept. For
     * example, builder "Symbol: ABC" with label "Dest:" and value "X" becomes "Symbol: ABC,  Dest:
     * X".
     */
    private void appendBannerMsg(StringBuilder builder, String label, String value)
    {
        if ((value == null) || value.isEmpty())
        {
            return;
        }
        if (builder.length() > 0)        // Append a spacer if there is already content
        {
            builder.append(",  ");
        }
        builder.append(label);
        if (label.indexOf(":") == -1) // If there is no colon in the label add one
        {
            builder.append(": ");
        }
        else if (label.indexOf(": ") == -1)
        {
            builder.append(" ");
        }

        builder.append(value);
    }

    /**
     * A null toggle state counts as SYMBOL, so this returns true and isIssuerSearch returns false.
     */
    private boolean isSymbolSearch()
    {
        ShelfButtonSymbolToggle.ButtonState state = symbolButton.getButtonState();
        if (state == null)
        {
            state = ShelfButtonSymbolToggle.ButtonState.SYMBOL;
        }
        return (state == ShelfButtonSymbolToggle.ButtonState.SYMBOL);
    }

    private boolean isIssuerSearch()
    {
        ShelfButtonSymbolToggle.ButtonState state = symbolButton.getButtonState();
        if (state == null)
        {
            state = ShelfButtonSymbolToggle.ButtonState.SYMBOL;
        }
        return (state == ShelfButtonSymbolToggle.ButtonState.ISSUER);
    }

    /**
     * doClick(500) shows the button pressed for 500 ms and fires its listeners, which leads to
     * doSearch.
     */
    public void clickSearchButton()
    {
        if ((searchButton != null) && (searchButton.getComponent() != null))
        {
            searchButton.getComponent().doClick(500);
        }
    }

    public void refreshSearch()
    {
        doSearch();
    }

    /**
     * The work is deferred to the event thread so it runs after pending UI events. Selecting all
     * text in a focused symbol field lets the next typing replace it. The criteria must be saved
     * before doFilterSearch so the frame searches with the current field contents.
     */
    private void doSearch()
    {
        SwingUtilities.invokeLater(() ->
        {
            if (symbolTextField.hasFocus())
            {
                symbolTextField.selectAll();
            }

            OESearchCriteria searchCriteria = parentFrame.getFilter().getSearchCriteria();

            saveCurrentSearchCriteria(searchCriteria);

            // Let the parent frame run the search with the saved criteria
            parentFrame.doFilterSearch();
        });
    }

    /**
     * Saves the toolbar criteria as doSearch does, then hands the list to the frame instead of
     * starting a plain search.
     */
    public void addSymbolsToFilterSearch(List<SymbolData> symbolDataList)
    {
        SwingUtilities.invokeLater(() ->
        {
            OESearchCriteria searchCriteria = parentFrame.getFilter().getSearchCriteria();

            saveCurrentSearchCriteria(searchCriteria);

            // Pass the Symbol List onto the parent frame so it can apply them to the filter search criteria
            parentFrame.addSymbolsToFilterSearch(symbolDataList);
        });
    }

    /**
     * Writes the toolbar's fields into the frame's criteria. In SYMBOL state the resolved data is
     * passed only while the field has text, so an emptied field also drops stale data; in issuer
     * mode the symbol entries are cleared and the raw text becomes the issuer. Filter text is
     * stored untrimmed, and the exchange is reset to 0 on every save.
     */
    private void saveCurrentSearchCriteria(OESearchCriteria searchCriteria)
    {
        SymbolData symbolData = null;

        String symbol = symbolTextField.getText();
        if ((symbol != null) && (symbol.length() > 0))
        {
            symbolData = currentSymbolData;
        }
        String user = userNameTextField.getText();
        String refID = refIDTextField.getText();
        String dest = destTextField.getText();

        if (symbolButton.getButtonState() == ShelfButtonSymbolToggle.ButtonState.SYMBOL)
        {
            searchCriteria.setToolBarSymbolData(symbolData);
            searchCriteria.setToolBarSymbol(symbol);
            searchCriteria.setToolBarIssuer(null);
        }
        else
        {
            searchCriteria.setToolBarSymbolData(null);
            searchCriteria.setToolBarSymbol(null);
            searchCriteria.setToolBarIssuer(symbol);
        }
        searchCriteria.setToolBarUserName(user);
        searchCriteria.setToolBarRefID(refID);
        searchCriteria.setToolBarDest(dest);
        searchCriteria.setToolBarExchange(0); // Reset the exchange
    }

    /**
     * Enter in a filter field selects its text, so the next typing replaces it, and searches.
     * Events from other sources are ignored.
     */
    public void actionPerformed(ActionEvent e)
    {
        Object src = e.getSource();

        if (src == userNameTextField)
        {
            userNameTextField.selectAll();
            doSearch();
        }
        else if (src == destTextField)
        {
            destTextField.selectAll();
            doSearch();
        }
        else if (src == refIDTextField)
        {
            refIDTextField.selectAll();
            doSearch();
        }
    }

    /**
     * Always drops the previous subscription first. In symbol mode with text, it registers a new
     * listener, and the search waits for that listener's first matching event. Empty text or
     * issuer mode searches at once, with no subscription.
     */
    private void subscribeSymbol(String symbol)
    {
        unsubscribeSymbol();
        if (isIssuerSearch() == false)
        {
            if ((symbol != null) && (symbol.length() > 0)) // Symbol Search
            {
                currentSymbologyInfo = new SymbologyInfo(symbol);
                symbolListener = new SymbolSubscribeListener();
                currentSymbolData = UserData.getMasterUser().getPortfolio().addSymbolChangedListener(currentSymbologyInfo, symbolListener);
            }
            else
            {
                // Empty symbol, search without the symbol criteria
                doSearch();
            }
        }
        else
        {
            // Issuer search needs no symbol subscription
            doSearch();
        }
    }

    /**
     * currentSymbologyInfo is cleared every time, so a late event from the old listener fails the
     * listener's equality check. Removal and the reset of listener and data happen only when both
     * are non-null.
     */
    private void unsubscribeSymbol()
    {
        currentSymbologyInfo = null;
        if ((symbolListener != null) && (currentSymbolData != null))
        {
            UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(currentSymbolData, symbolListener);
            symbolListener = null;
            currentSymbolData = null;
        }
    }

    /**
     * Prefers the subscribed string of the resolved data; if there is no data or that string is
     * null, it derives one from the raw field text through a new SymbologyInfo.
     */
    public String getActiveSymbolDataString()
    {
        String retval = (currentSymbolData == null) ? null : currentSymbolData.getSubscribedSymbolString();
        if (retval == null)
        {
            SymbologyInfo si = new SymbologyInfo(symbolTextField.getText());
            retval = si.getSubscribedString();
        }
        return (retval);
    }

    /**
     * Does nothing unless OEServerConnection reports a connection. Non-empty input replaces the
     * subscription, writes the subscribed form into the field and selects it, and the search
     * follows when the listener gets its event. It subscribes whatever the symbol/issuer toggle
     * shows. Empty input clears the field and searches at once.
     */
    public void setSymbolText(String symbol)
    {
        if (OEServerConnection.isConnected() == true)
        {
            if ((symbol != null) && (symbol.length() > 0))
            {
                unsubscribeSymbol();
                currentSymbologyInfo = new SymbologyInfo(symbol);
                symbolListener = new SymbolSubscribeListener();
                currentSymbolData = UserData.getMasterUser().getPortfolio().addSymbolChangedListener(currentSymbologyInfo, symbolListener);
                symbolTextField.setText(currentSymbologyInfo.getSubscribedString());
                symbolTextField.selectAll();
            }
            else
            {
                symbolTextField.setText(EMPTY_STRING);
                doSearch();
            }
        }
    }

    /**
     * Called when the symbol field's text changes; the subscription is deferred to the event
     * thread, where the other subscription state is also changed.
     */
    public void symbolChanged(String newSymbolString)
    {
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                subscribeSymbol(newSymbolString);
            }
        });
    }

    public void targetChanged(NTarget newTarget)
    {
        // Targets are not used by this toolbar
    }

    /**
     * One instance per subscription; it reacts at most once, to the first event of type 1.
     */
    private class SymbolSubscribeListener
        implements NSymbolChangedListener
    {

        // Only the first matching symbol event of this subscription is processed
        private AtomicBoolean processedSymbol = new AtomicBoolean(false);

        /**
         * Asks for change type mask 1, the same type that symbolChanged checks for.
         */
        @Override
        public int getChangeTypeMask()
        {
            return (1);
        }

        @Override
        public void symbolChanged(SymbologyInfo symbologyInfo, NSymbolChangedEvent event)
        {
            // The flag is set before the SymbologyInfo comparison, so a first event for another
            // symbol also uses up the single pass.
            if (event.getType() == 1)
            {
                if (processedSymbol.getAndSet(true) == false)
                {
                    // Read once into a local so a concurrent unsubscribe that nulls the field
                    // cannot cause a failure between the null check and equals.
                    SymbologyInfo currentInfo = currentSymbologyInfo;

                    if ((currentInfo != null) && currentInfo.equals(symbologyInfo))
                    {
                        // Stores the resolved data before doSearch, which then copies it into the
                        // criteria on the event thread.
                        currentSymbolData = event.getSymbolData();
                        doSearch();
                    }
                }
            }
        }
    }

    /**
     * getTrueLinkButton returns the selected index of the inherited linkOptionCB plus one, so
     * index 0 gives 1.
     */
    private class MyLinkButton extends LinkButton
    {

        public MyLinkButton(LinkedComponent linkedComponent)
        {
            super(linkedComponent);
        }

        public int getTrueLinkButton()
        {
            return linkOptionCB.getSelectedIndex() + 1;
        }
    }

    /**
     * The prefix is given a trailing dot if it has none, so "oe" and "oe." read the same keys.
     * Visibility is set first, and it clears the text of hidden fields; the toggle comes next,
     * then the field text. A missing or empty text key leaves that field unchanged rather than
     * clearing it.
     */
    public void loadLayout(String name, SettingsData layout)
    {
        if (!name.endsWith("."))
        {
            name = name + ".";
        }

        super.loadLayout(name, layout);
        linkButton.loadLayout(name + "Linked", layout);

        // First setup the visible fields
        boolean isUserName = layout.getBoolean(name + FILTER_SHOW_USERNAME, true);
        boolean isDest = layout.getBoolean(name + FILTER_SHOW_DEST, true);
        boolean isRefId = layout.getBoolean(name + FILTER_SHOW_REFID, true);
        boolean isBanners = layout.getBoolean(name + FILTER_SHOW_BANNERS, true);
        setVisibleFilterComponents(isUserName, isDest, isRefId, isBanners);

        // Second set the symbol toggle
        boolean isSymbol = layout.getBoolean(name + TOOLBAR_FILTER_SYMBOL_TOGGLE, true);
        ShelfButtonSymbolToggle.ButtonState state = isSymbol ? ShelfButtonSymbolToggle.ButtonState.SYMBOL : ShelfButtonSymbolToggle.ButtonState.ISSUER;
        symbolButton.setButtonState(state);

        // Third and lastly the text contents of the fields
        String symbol = layout.get(name + TOOLBAR_FILTER_SYMBOL, EMPTY_STRING);
        if (!symbol.isEmpty())
        {
            // The symbol text is written through the two-argument setText with false; the user,
            // destination and ref ID fields use plain setText.
            symbolTextField.setText(symbol, false);
        }
        String user = layout.get(name + TOOLBAR_FILTER_USERNAME, EMPTY_STRING);
        if (!user.isEmpty())
        {
            userNameTextField.setText(user);
        }
        String dest = layout.get(name + TOOLBAR_FILTER_DEST, EMPTY_STRING);
        if (!dest.isEmpty())
        {
            destTextField.setText(dest);
        }
        String refID = layout.get(name + TOOLBAR_FILTER_REFID, EMPTY_STRING);
        if (!refID.isEmpty())
        {
            refIDTextField.setText(refID);
        }
        // Restores the symbol-list flag and pushes it to the view, as a press of the Symbol Lists
        // button would.
        showSymbolLists = layout.getBoolean(name + SHOW_SYMBOL_LISTS, false);
        parentView.showSymbolListToolbar(showSymbolLists);
    }

    /**
     * Uses the same dotted prefix as loadLayout. Flags are written every time; the toggle key is
     * false only in issuer mode, so a null state saves as symbol. The symbol is saved in its
     * subscribed form, and filter text is trimmed; empty values are not written by this method.
     */
    public void saveLayout(String name, SettingsData layout)
    {
        if (!name.endsWith("."))
        {
            name = name + ".";
        }
        super.saveLayout(name, layout);
        linkButton.saveLayout(name + "Linked", layout);
        layout.putBoolean(name + FILTER_SHOW_USERNAME, filterUserVisible);
        layout.putBoolean(name + FILTER_SHOW_DEST, filterDestVisible);
        layout.putBoolean(name + FILTER_SHOW_REFID, filterRefIdVisible);
        layout.putBoolean(name + FILTER_SHOW_BANNERS, showFilterBanner);
        layout.putBoolean(name + SHOW_SYMBOL_LISTS, showSymbolLists);
        if (isIssuerSearch())
        {
            layout.putBoolean(name + TOOLBAR_FILTER_SYMBOL_TOGGLE, false);
        }
        else
        {
            layout.putBoolean(name + TOOLBAR_FILTER_SYMBOL_TOGGLE, true);
        }

        String symbol = symbolTextField.getCurrentSubscribeString();
        if ((symbol != null) && (!symbol.isEmpty()))
        {
            layout.put(name + TOOLBAR_FILTER_SYMBOL, symbol);
        }
        String userStr = userNameTextField.getTextTrim();
        if ((userStr != null) && (!userStr.isEmpty()))
        {
            layout.put(name + TOOLBAR_FILTER_USERNAME, userStr);
        }
        String destStr = destTextField.getTextTrim();
        if ((destStr != null) && (!destStr.isEmpty()))
        {
            layout.put(name + TOOLBAR_FILTER_DEST, destStr);
        }
        String refStr = refIDTextField.getTextTrim();
        if ((refStr != null) && (!refStr.isEmpty()))
        {
            layout.put(name + TOOLBAR_FILTER_REFID, refStr);
        }
    }

    /**
     * Installed on the account toggle only when accounts are selectable; each action toggles the
     * frame's account overlay.
     */
    private class ShowAccountAction extends ViewAction
    {

        public ShowAccountAction()
        {
            putValue(Action.NAME, "Track Executions Show Account Action");
        }

        public void actionPerformed(ActionEvent e)
        {
            parentFrame.toggleAccountOverlay();
        }
    }

    /**
     * getTextTrim trims the text for saveLayout and passes a null text through unchanged.
     */
    private static class MyTextField extends JTextField
    {
        public MyTextField(int columns)
        {
            super(columns);
        }

        public String getTextTrim()
        {
            String str = getText();
            if (str != null)
            {
                str = str.trim();
            }
            return (str);
        }
    }

    /**
     * Sends (0, 0) when no valid range is set. Otherwise an unchecked or empty side is sent as 0,
     * so with only the end set the view gets (0, endMillis).
     */
    private void handleSelectTimeRangeChanged()
    {
        if (!timeDateRange.isTimeRangeSet())
        {
            parentView.handleSelectTimeRangeChanged(0L, 0L);
            return;
        }
        parentView.handleSelectTimeRangeChanged(timeDateRange.getStartTimestamp(), timeDateRange.getEndTimestamp());
    }

    /**
     * Two checkbox and time button pairs. A checkbox enables its button and decides whether that
     * side is a bound, and a timestamp of 0 means no bound on that side.
     */
    private class TimeDateRange
        implements ActionListener
    {

        private JCheckBox startRangeCheckBox;
        private MyTimeButton startRangeTimeButton;
        private JCheckBox endRangeCheckBox;
        private MyTimeButton endRangeTimeButton;

        // Overall Panel
        private JPanel timeDatePanel;

        /**
         * initComponents must run first because updateState reads the checkboxes and buttons it
         * creates.
         */
        TimeDateRange()
        {
            initComponents();
            updateState();
        }

        public void dispose()
        {
        }

        JPanel getToolBarComponent()
        {
            return (timeDatePanel);
        }

        private void initComponents()
        {
            JLabel timeDateLabel = new JLabel("Select Time Range:");

            startRangeCheckBox = new JCheckBox();
            endRangeCheckBox = new JCheckBox();
            setInsets(startRangeCheckBox);
            setInsets(endRangeCheckBox);
            startRangeTimeButton = new MyTimeButton(true, true);
            endRangeTimeButton = new MyTimeButton(true, false);

            timeDateLabel.setForeground(LAFSettings.getToolBarFgColor());
            startRangeCheckBox.setForeground(LAFSettings.getToolBarFgColor());
            endRangeCheckBox.setForeground(LAFSettings.getToolBarFgColor());

            CellConstraints cell = new CellConstraints();
            // Nine columns: the label, start checkbox, start button, end checkbox and end button
            // sit in the odd columns, with 2px and 1px spacer columns between them.
            timeDatePanel = new JPanel(new FormLayout("default, 2px, default, 1px, default, 2px, default, 1px, default", "default"));
            timeDatePanel.setOpaque(false);
            timeDatePanel.add(timeDateLabel, cell.xy(1, 1));
            timeDatePanel.add(startRangeCheckBox, cell.xy(3, 1));
            timeDatePanel.add(startRangeTimeButton, cell.xy(5, 1));
            timeDatePanel.add(endRangeCheckBox, cell.xy(7, 1));
            timeDatePanel.add(endRangeTimeButton, cell.xy(9, 1));

            // Only checkbox changes are handled here; time picks reach the view through
            // MyTimeButton.actionPerformed.
            startRangeCheckBox.addActionListener(this);
            endRangeCheckBox.addActionListener(this);
        }

        /**
         * Zero margins keep the checkboxes compact in the toolbar row.
         */
        private void setInsets(JCheckBox checkbox)
        {
            NSwingUtils.setMargin(checkbox, new Insets(0, 0, 0, 0));
        }

        /**
         * Uses the buttons' shown text. With both sides set it gives "starting from <start> ending
         * at <end>"; with only the end set it gives "ending at <end>"; it returns null when the
         * range is invalid or unset.
         */
        String getBannerText()
        {
            if (!isTimeRangeSet())
            {
                return (null);
            }
            long startTimestamp = getStartTimestamp();
            long endTimestamp = getEndTimestamp();
            if ((startTimestamp == 0) && (endTimestamp == 0))
            {
                return (null);
            }

            StringBuilder builder = new StringBuilder();
            if (startTimestamp != 0)
            {
                builder.append("starting from ").append(startRangeTimeButton.getText());
                if (endTimestamp != 0)
                {
                    builder.append(" ending at ").append(endRangeTimeButton.getText());
                }
            }
            else if (endTimestamp != 0)
            {
                // Earlier than time
                builder.append("ending at ").append(endRangeTimeButton.getText());
            }

            return (builder.toString());
        }

        /**
         * True when at least one checked side has a calendar and, if both do, start is not after
         * end. Milliseconds are set to 0 on each calendar first, so 10:00:00.700 and 10:00:00.200
         * compare as equal and are valid. A reversed range returns false, and callers then treat
         * it as no range.
         */
        boolean isTimeRangeSet()
        {
            boolean startSelected = startRangeCheckBox.isSelected();
            boolean endSelected = endRangeCheckBox.isSelected();

            if (!startSelected && !endSelected)
            {
                return (false);
            }

            boolean hasStart = false;
            boolean hasEnd = false;
            GregorianCalendar startCalendar = null;
            GregorianCalendar endCalendar = null;

            if (startSelected)
            {
                startCalendar = startRangeTimeButton.getCalendar();
                if (startCalendar != null)
                {
                    startCalendar.set(Calendar.MILLISECOND, 0);
                    hasStart = true;
                }
            }
            if (endSelected)
            {
                endCalendar = endRangeTimeButton.getCalendar();
                if (endCalendar != null)
                {
                    endCalendar.set(Calendar.MILLISECOND, 0);
                    hasEnd = true;
                }
            }
            if (hasStart && hasEnd)
            {
                // Start must be <= the end
                long startTimestamp = startCalendar.getTimeInMillis();
                long endTimestamp = endCalendar.getTimeInMillis();

                if (startTimestamp > endTimestamp)
                {
                    return (false);
                }
            }

            return (hasStart || hasEnd);
        }

        /**
         * Returns 0 when the box is unchecked or the button is empty. Order is not checked here,
         * so callers ask isTimeRangeSet first.
         */
        long getStartTimestamp()
        {
            if (startRangeCheckBox.isSelected() == false)
            {
                return (0);
            }

            GregorianCalendar startCalendar = startRangeTimeButton.getCalendar();
            if (startCalendar == null)
            {
                return (0);
            }
            startCalendar.set(Calendar.MILLISECOND, 0);

            return (startCalendar.getTimeInMillis());
        }

        long getEndTimestamp()
        {
            if (endRangeCheckBox.isSelected() == false)
            {
                return (0);
            }

            GregorianCalendar endCalendar = endRangeTimeButton.getCalendar();
            if (endCalendar == null)
            {
                return (0);
            }
            endCalendar.set(Calendar.MILLISECOND, 0);

            return (endCalendar.getTimeInMillis());
        }

        /**
         * A checkbox toggle first enables or disables its button, then reports the new range to
         * the view.
         */
        @Override
        public void actionPerformed(ActionEvent e)
        {
            updateState();
            handleSelectTimeRangeChanged();
        }

        /**
         * Each button's enabled state follows its checkbox, and both are asked to refresh their
         * text; MyTimeButton.getTimeText returns the "Start" or "End" placeholder while a button
         * is disabled or empty.
         */
        private void updateState()
        {
            boolean startEnabled = startRangeCheckBox.isSelected();
            boolean endEnabled = endRangeCheckBox.isSelected();

            startRangeTimeButton.setEnabled(startEnabled);
            endRangeTimeButton.setEnabled(endEnabled);

            startRangeTimeButton.updateTimeText();
            endRangeTimeButton.updateTimeText();
        }

        /**
         * Adds an empty state on top of TimeButton. While empty, getCalendar returns null and the
         * text shows a placeholder, while the superclass still holds a current-time calendar.
         */
        private class MyTimeButton extends TimeButton
        {
            private String emptyText = " ";
            private boolean isEmpty = true;

            /**
             * setCalendar(null) starts the button empty.
             */
            public MyTimeButton(boolean timeAndDate, boolean isStartTime)
            {
                super(timeAndDate);
                emptyText = isStartTime ? "Start" : "End";
                setCalendar(null);
            }

            /**
             * After the superclass handles the press, the new range is reported to the view.
             */
            @Override
            public void actionPerformed(ActionEvent e)
            {
                super.actionPerformed(e);
                handleSelectTimeRangeChanged();
            }

            @Override
            public String getTimeText()
            {
                if (isEmpty || !isEnabled())
                {
                    return (emptyText);
                }
                return (super.getTimeText());
            }

            /**
             * A null calendar marks the button empty but gives the superclass a new current-time
             * calendar, so it never holds null.
             */
            @Override
            public void setCalendar(GregorianCalendar calendar)
            {
                if (calendar != null)
                {
                    isEmpty = false;
                    super.setCalendar(calendar);
                }
                else
                {
                    isEmpty = true;
                    super.setCalendar(new GregorianCalendar());
                }
            }

            @Override
            public GregorianCalendar getCalendar()
            {
                if (isEmpty)
                {
                    return (null);
                }
                else
                {
                    return (super.getCalendar());
                }
            }

            @Override
            public boolean wantsNow()
            {
                return (true);
            }

            @Override
            public boolean isNow()
            {
                return (isEmpty);
            }

            public boolean isEmpty()
            {
                return (isEmpty);
            }

            /**
             * Keeps the width at least that of " 23:59:59 " plus insets, so a button showing a
             * short placeholder is not narrower than one showing a time.
             */
            @Override
            public Dimension getPreferredSize()
            {
                Insets insets = getInsets();
                FontMetrics fm = getFontMetrics(getFont());
                int w = fm.stringWidth(" 23:59:59 ") + insets.left + insets.right;
                Dimension dim = super.getPreferredSize();
                if (dim.width < w)
                {
                    dim.width = w;
                }
                return (dim);
            }

            /**
             * Minimum equals preferred, so the layout cannot squeeze the button below that width.
             */
            @Override
            public Dimension getMinimumSize()
            {
                return (getPreferredSize());
            }
        }
    }
}
