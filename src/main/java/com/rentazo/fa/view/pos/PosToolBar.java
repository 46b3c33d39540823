package com.rentazo.fa.view.pos;

import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OELogViewItem;
import com.rentazo.fa.data.oe.ntarget.NTarget;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.LinkButton;
import com.rentazo.fa.view.SymbolTextFieldChangedListener;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.oe.OEPositionsFrame;
import com.rentazo.fa.view.oe.SymbolTFToolBar;
import com.rentazo.fa.view.oe.acct.AccountManagePanel;
import com.rentazo.fa.view.oe.acct.data.AccountModel;
import com.rentazo.fa.view.position.FieldFilterSelect;
import com.rentazo.fa.view.position.FieldFilterTextField;
import com.rentazo.fa.view.toolbar.NotifyToggleSButton;
import com.rentazo.fa.view.toolbar.ShelfButton;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.Box;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;

/**
 * Creates a toolbar for the positions screen
 *
 */
public class PosToolBar extends SymbolTFToolBar implements SymbolTextFieldChangedListener {
    private static ResourceHandler theStringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle",
                                                                                        IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
    private static ResourceHandler resourceHandler = ResourceManager.getResourceHandler("com.rentazo.fa.resources.position.PositionBundle",
                                                                                        IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
    private static final int GAP_SIZE = 4;
    private static final String SEARCH_STRING = theStringBundle.getString("POS_Filter");
    private static final String CLEAR_STRING = theStringBundle.getString("POS_Clear");
    private static final String USER_STRING = theStringBundle.getString("POS_UserName");
    private static final String OTHER_STRING = theStringBundle.getString("POS_Other");
    private static final String EMPTY_STRING = "";

    private static final String FILTER_USERNAME_LID = "filter.username";
    private static final String FILTER_SYMBOL_LID = "filter.symbol";
    private static final String FILTER_OTHER_LID = "filter.other";
    private static final String FILTER_OTHER_VALUE_LID = "filter.other.value";
    private static final String DOT = ".";


    private final PosToolBarView toolBarView;
    private LinkButton linkButton = null;
    private ShelfButton doFilters = null;
    private ShelfButton clearFilters = null;
    private JLabel otherFilterLabel = null;
    private JLabel userNameLabel = null;
    private JComboBox filterSelector = null;
    private FieldFilterTextField jtfFieldFilter = null;
    protected SymbolData currentSymbolData;
    protected String currentSymbol;
    protected NewSymInfoListener newSymListener;
    private NotifyToggleSButton accountSelect;
    private AccountModel accountModel;
    private boolean isUserNameFilter = true;
    private boolean isOtherFilter = true;

    /**
     * Creates a new PosToolBar object.
     * Default constructor creates an original layout PosToolBar without the tool toggle button
     *
     * @param toolBarView provides callbacks to containing View
     * @param accountModel Provides a broker independent interface to the account data
     */
    public PosToolBar(PosToolBarView toolBarView, AccountModel accountModel) {
        this(toolBarView, accountModel, true, false);
    }

    /**
     * Creates a new PosToolBar object with customizable layout.
     *
     * @param toolBarView provides callbacks to containing View
     * @param accountModel Provides a broker independent interface to the account data
     * @param useOriginalLayout true if original OE toolbar layout is under consideration, false otherwise
     * @param includeToolToggleButton true to include the tool toggle button, false otherwise
     */
    public PosToolBar(final PosToolBarView toolBarView, AccountModel accountModel, boolean useOriginalLayout,
            boolean includeToolToggleButton) {
        // toolBarView must not be null: it is dereferenced here, before any field of this toolbar
        // is assigned.
        super(toolBarView.getContainerView(), useOriginalLayout, includeToolToggleButton);

        this.accountModel = accountModel;
        this.toolBarView = toolBarView;
        // initComponents must not reach setSymbolText, because newSymListener is only created
        // after it returns and would be registered as null.
        initComponents();

        newSymListener = new NewSymInfoListener();
    }

    /**
     * Retrieves the notify toggle button that toggles the account view widget.
     *
     * @return Toggle button for account manage view
     */
    public NotifyToggleSButton getAccountSelect() {
        return accountSelect;
    }

    /**
     * Initializes the UI components of the toolbar.
     */
    private void initComponents() {
        this.setFloatable(false);
        this.accountSelect = new NotifyToggleSButton(AccountManagePanel.ACCOUNTS_TITLE);

        // the account overlay toggle is only added when account selection is available
        boolean isAcctSelectable = this.accountSelect.isAcctSelectable();
        if (isAcctSelectable) {
            this.accountSelect.setToggleMode(true);
            // The parent frame must be an OEPositionsFrame whenever account selection is
            // available, or this cast throws ClassCastException during construction.
            this.accountSelect.installAction(new PosShowAccountAction((OEPositionsFrame)this.toolBarView.getParentFrame()));
            this.add(this.accountSelect.getComponent());

        }

        // Symbol label
        JLabel label = new JLabel(theStringBundle.getString("Symbol_lbl"));
        this.add(label);

        // initialize symbol text field
        this.symbolTextField.setName("field.symbol");
        this.symbolTextField.addSymbolTextFieldChangedListener(this);
        this.symbolTextField.setFireOnLostFocus(true);
        this.symbolTextField.setRequestFocusEnabled(true);

        this.add(this.symbolTextField);
        this.addSeparator();

        this.linkButton = new LinkButton(this.toolBarView);
        this.linkButton.setName("link.pos");
        this.add(this.linkButton, true);
        this.linkButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                int linkedValue = PosToolBar.this.linkButton.getLinkedValue();
                toolBarView.getParentFrame().setLinked(linkedValue);
            }
        });
        // Button and parent frame are both set to 0 directly so they start out consistent without
        // relying on the listener above.
        this.linkButton.setLinked(0);
        this.toolBarView.getParentFrame().setLinked(0);

        // getLinked, getLinkedValue and setLinked reach the link button through symbolTextField,
        // so this wiring must happen before any of them is called.
        this.symbolTextField.setToolBar(this);
        this.symbolTextField.setLinkButton(this.linkButton);

        // User name label
        this.userNameLabel = new JLabel(USER_STRING);
        this.add(this.userNameLabel, true);

        // Pressing Enter in the user name field applies every filter, not just the user name.
        ActionListener action = new ActionListener() {
            /**
             * Applies the current filters
             *
             * @param e The action event
             */
            public void actionPerformed(ActionEvent e) {
                doFilters();
            }
        };
        this.userNameTextField.addActionListener(action);

        this.userNameTextField.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
            }
        });

        this.add(this.userNameTextField, true);
        this.addSeparator();

        // Other:
        this.otherFilterLabel = new JLabel(OTHER_STRING);
        this.add(this.otherFilterLabel, true);
        this.addSeparator();

        // Elements that are not OELogViewItem can still be selected, but getSelectedFilterItem
        // passes them on as null.
        this.filterSelector = new FieldFilterSelect(new DefaultComboBoxModel(toolBarView.getFieldList()));
        this.add(this.filterSelector, true);
        this.addSeparator();

        this.jtfFieldFilter = new FieldFilterTextField(6);
        this.jtfFieldFilter.addActionListener(new ActionListener() {
            /**
             * Applies the current filters
             *
             * @param e The action event
             */
            public void actionPerformed(ActionEvent e) {
                doFilters();
            }
        } );
        this.jtfFieldFilter.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
            }
        });

        this.add(this.jtfFieldFilter, true);
        this.addSeparator();

        this.doFilters = new ShelfButton(SEARCH_STRING);
        this.doFilters.addActionListener(new ActionListener() {
            /**
             * Called each time the filter button is clicked.
             *
             * @param e The action event
             */
            public void actionPerformed(ActionEvent e) {
                doFilters();
            }
        });

        this.clearFilters = new ShelfButton(CLEAR_STRING);
        this.clearFilters.addActionListener(new ActionListener() {
            /**
             * Called each time the clear button is clicked.
             *
             * @param e The action event
             */
            public void actionPerformed(ActionEvent e) {
                doClearFilters();
            }
        });

        this.add(Box.createHorizontalStrut(GAP_SIZE));
        this.add(this.doFilters.getComponent());
        this.add(Box.createHorizontalStrut(GAP_SIZE));
        this.add(this.clearFilters.getComponent());
        this.add(Box.createHorizontalStrut(GAP_SIZE));
        // Added last, so any tools defined in the resource bundle appear after the Clear button.
        this.addResourceTools(resourceHandler, "positionToolBar");

    }

    /**
     * Hidden filters have their text cleared because doFilters reads every field regardless of
     * visibility. The field selector keeps its selection, so its item is still passed with an
     * empty value.
     */
    public void setVisibleFilterComponents(boolean isUserName, boolean isOther) {
        // set up the user name label and text filter
        this.isUserNameFilter = isUserName;
        this.userNameLabel.setVisible(isUserName);
        this.userNameTextField.setVisible(isUserName);
        if (!isUserName) {
            this.userNameTextField.setText("");
        }

        // set up the other field filter components
        this.isOtherFilter = isOther;
        this.otherFilterLabel.setVisible(isOther);
        this.filterSelector.setVisible(isOther);
        this.jtfFieldFilter.setVisible(isOther);
        if (!isOther) {
            this.jtfFieldFilter.setText("");
        }
    }

    private void doSymbol(String symbolString) {
        this.setSymbolText(symbolString);
        this.doFilters();
    }

    /**
     * Existing filtering is reset before the new criteria are set. Empty strings are passed
     * through unchanged; the view decides what they mean.
     */
    private void doFilters() {

        toolBarView.resetFilters();
        // A resolved SymbolData takes precedence over whatever is typed in the symbol field.
        String symbolString = (this.currentSymbolData == null) ? this.symbolTextField.getText() : this.currentSymbolData.getDisplaySymbolString(false);
        String userString = this.userNameTextField.getText();
        OELogViewItem fieldLogItem = getSelectedFilterItem();
        String fieldValueString = this.jtfFieldFilter.getText();
        toolBarView.setSearchCriteria(this.currentSymbolData, symbolString, userString, fieldLogItem, fieldValueString);

    }

    private void doClearFilters() {
        // set components on screen to blank;
        this.symbolTextField.setText("");
        this.userNameTextField.setText("");
        this.jtfFieldFilter.setText("");

        toolBarView.clearAllFilters();

    }

    /**
     * The portfolio listener is removed before the text field is disposed.
     */
    public void dispose() {
        cleanup();
        if (this.symbolTextField != null) {
            this.symbolTextField.dispose();
        }
    }

    /**
     * Safe to call repeatedly; only the first call after a registration removes a listener.
     * currentSymbol is left unchanged.
     */
    public void cleanup() {
        if (this.currentSymbolData != null) {
            UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(this.currentSymbolData, this.newSymListener);
            this.currentSymbolData = null;
        }
        // The removal above is queued, so a new listener is used for the next symbol and events
        // still arriving for the old one are ignored.
        this.newSymListener = new NewSymInfoListener();
    }

    /**
     * Always drops the previous registration first, so at most one symbol listener is registered
     * at a time.
     */
    public void setSymbolText(String symbol) {
        cleanup();
        if ((symbol != null) && (symbol.length() > 0)) {
            this.currentSymbol = symbol;
            this.currentSymbolData = UserData.getMasterUser().getPortfolio().addSymbolChangedListener(new SymbologyInfo(symbol), this.newSymListener);
            // currentSymbolData stays null until the listener receives a type 1 event, and the
            // text field is left as typed.
            if (this.currentSymbolData != null) {
                // Shows the subscribed form of the symbol rather than the text as entered.
                this.symbolTextField.setText(this.currentSymbolData.getSubscribedSymbolString());
                this.symbolTextField.selectAll();
            }
        } else {
            // A null or empty symbol clears the field without registering a listener.
            this.currentSymbol = null;
            this.symbolTextField.setText("");
        }
    }

    public void requestSymbolTextFocus() {
        this.symbolTextField.requestFocusInWindow();
    }

    /**
     * Returns null when nothing is selected or the selection is not an OELogViewItem.
     */
    private OELogViewItem getSelectedFilterItem() {
        OELogViewItem returnLogItem = null;
        Object selectedItem = this.filterSelector.getSelectedItem();
        if (selectedItem instanceof OELogViewItem) {
            returnLogItem = (OELogViewItem)selectedItem;
        }

        return returnLogItem;
    }

    class NewSymInfoListener implements NSymbolChangedListener {
        public int getChangeTypeMask() {
            // All bits set, so no change type is masked out.
            return -1;
        }

        /**
         * Invoked when symbol data has changed.
         *
         * @param symbologyInfo
         * @param event
         */
        public void symbolChanged(SymbologyInfo symbologyInfo, NSymbolChangedEvent event) {
            // Only type 1 events replace the symbol data and rerun the filters; every other type
            // is ignored.
            if ((event.getType() == 1) && (PosToolBar.this.newSymListener == this)) {
                PosToolBar.this.currentSymbolData = event.getSymbolData();
                doFilters();
            }
        }
    }


    /**
     * Processes symbol change notification.
     *
     * @param newSubscribeSymbol The new symbol.
     */
    public void symbolChanged(String newSubscribeSymbol) {
        // Called when the text field reports a new symbol; it subscribes to it and applies all
        // filters.
        this.doSymbol(newSubscribeSymbol);
    }

    /**
     * Process change in target.
     *
     * @param newTarget
     */
    public void targetChanged(NTarget newTarget) {}

    public void doSearch() {
        //Not implemented
    }

    /**
     * Loads the UI settings of this view.
     *
     * @param layoutId The layout ID.
     * @param layout The layout data.
     */
     public void loadLayout(String layoutId, SettingsData layout) {
         // restore any link multi button settings
         int linkedValue = View.getLinkedValue(layoutId, layout);
         this.setLinked(linkedValue);
         int linkedOut = View.getLinkedOut(layoutId, layout);
         this.setLinked(linkedOut);
         // restore any custom toolbar settings (user-selected filters)
         String symbolString = layout.get(layoutId + FILTER_SYMBOL_LID, EMPTY_STRING);
         if(!symbolString.isEmpty()) {
           this.symbolTextField.setText(symbolString, false);
         }
         String userString = layout.get(layoutId + FILTER_USERNAME_LID, EMPTY_STRING);
         if(!userString.isEmpty()) {
           this.userNameTextField.setText(userString);
       }
         String otherString = layout.get(layoutId + FILTER_OTHER_LID, EMPTY_STRING);
         // Matches by toString, the same form saveLayout stores. The first match wins; with no
         // match the selection stays as it was.
         if(!otherString.isEmpty()) {
           ComboBoxModel cbm = this.filterSelector.getModel();
           int size = cbm.getSize();
           for(int i = 0; i < size; i++) {
               Object element = cbm.getElementAt(i);
               if(element.toString().equals(otherString)) {
                 this.filterSelector.setSelectedIndex(i);
                 break;
               }
           }
       }
         String otherValueString = layout.get(layoutId + FILTER_OTHER_VALUE_LID, EMPTY_STRING);
         if(!otherValueString.isEmpty()) {
           this.jtfFieldFilter.setText(otherValueString);
         }
         // do the initial search
         doFilters();
     }

     /**
      * Stores UI settings of this toolbar.
      *
      * @param layoutId The layout ID.
      * @param layout The layout data.
      */
     public void saveLayout(String layoutId, SettingsData layout) {
         // store any link multi button settings
         int rawValue = getLinked();
         View.setLinkedValue(layoutId, layout, rawValue);
         int isLinked = getLinkedValue();
         View.setLinkedOut(layoutId, layout, isLinked);
         // store any custom toolbar settings (user-selected filters)
         String symbolString = this.symbolTextField.getCurrentSubscribeString();
         if(!(symbolString == null) && !symbolString.isEmpty()) {
           layout.put(layoutId + FILTER_SYMBOL_LID, symbolString);
         }
         String userString = this.userNameTextField.getText();
         if(!(userString == null) && !userString.isEmpty()) {
           layout.put(layoutId + FILTER_USERNAME_LID, userString);
         }
         Object selectedOther = this.filterSelector.getSelectedItem();
         // A null selection is treated like an empty string and nothing is stored.
         String otherString = (selectedOther == null) ? null : selectedOther.toString();
         if(!(otherString == null) && !otherString.isEmpty()) {
           layout.put(layoutId + FILTER_OTHER_LID, otherString);
         }
         String otherValueString = this.jtfFieldFilter.getText();
         if(!(otherValueString == null) && !otherValueString.isEmpty()) {
           layout.put(layoutId + FILTER_OTHER_VALUE_LID, otherValueString);
        }
     }

        /**
         * Returns the currently linked channel.
         *
         * @return The linked channel.
         */
        public int getLinked() {
            // Raw value from the link button; saveLayout stores it alongside getLinkedValue under
            // separate keys.
            return this.symbolTextField.getLinkButton().getRawLinkedValue();
        }

    public int getLinkedValue() {
        return this.symbolTextField.getLinkButton().getLinkedValue();
    }

        /**
         * Sets the currently linked channel.
         *
         * @param linked The channel.
         */
        public void setLinked(int linked) {
            this.symbolTextField.getLinkButton().setLinked(linked);
        }

        /**
         * Null until a symbol resolves, and again after cleanup.
         */
        public SymbolData getActiveSymbolData() {
            return this.currentSymbolData;
        }
}
