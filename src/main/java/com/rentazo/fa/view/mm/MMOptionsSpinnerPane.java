/*
 * Builds a Swing options panel for spinner orders, copying the values of an MMSpinnerOptions into
 * checkboxes, radio buttons, color choosers, a font-size spinner and three pairs of
 * available/selected lists, and writing them back on request. The constructor fills every control
 * field through the create methods, and only then runs the enable/disable pass and the naming pass
 * that read those fields. Accounts and user names move between paired lists by double click, by
 * drag and drop (the DNDListener callback) and by the Add/Remove buttons. actionPerformed keeps
 * the enabled state of each group in step with its governing checkbox or radio button.
 * setViewOptionsToSettings and getFontSize are how the caller reads the result.
 */
package com.rentazo.fa.view.mm;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.oe.OEConnected;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.MMOptionsSpinnerPaneBundle;
import com.rentazo.fa.view.DNDListener;
import com.rentazo.fa.view.FontList;
import com.rentazo.fa.view.NTabbedPane;
import com.rentazo.fa.view.NumberSpinner;
import com.rentazo.fa.view.SelectedStringsDNDList;
import com.rentazo.fa.view.common.ui.NColorChooserButton;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.fa.view.oe.futures.SpinnerSkin;
import com.rentazo.fa.view.oe.helpers.AccountDNDList;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.fa.view.oe.renderers.AllAccountRenderer;
import com.rentazo.resources.ResourceHandler;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.ListModel;
import javax.swing.ScrollPaneConstants;

/**
 * Encapsulates the panel for options pertaining to spinner orders.
 */

public class MMOptionsSpinnerPane extends JComponent implements ActionListener, DNDListener
{

    /**
     * Supplies the localized text for every constant below that comes from the bundle. It is
     * resolved once when the class loads, so all panes share it.
     */
    private static final ResourceHandler theStringBundle = Resource.getResource(MMOptionsSpinnerPaneBundle.class);

    /**
     * These two literals are used directly as the row labels next to the order color buttons.
     * Unlike the constants below, they are not looked up in the bundle.
     */
    private static final String BACKGROUND = "Background";
    private static final String FOREGROUND = "Foreground";

    private static final String SHOW_ORDERS_STRING = theStringBundle.getString("MMOSP_ShowOrders");
    private static final String SHOW_HIDDEN_STRING = theStringBundle.getString("MMOSP_ShowHidden");
    private static final String SUPPRESS_HELD_STRING = theStringBundle.getString("MMOSP_SuppressHeld");
    private static final String SUPPRESS_STOP_STRING = theStringBundle.getString("MMOSP_SuppressStop");
    private static final String ALL_ACCOUNTS_STRING = theStringBundle.getString("MMOSP_AllAccounts");
    private static final String SELECTED_ACCOUNTS_STRING = theStringBundle.getString("MMOSP_SelectedAccounts");
    private static final String ALL_USERS_STRING = theStringBundle.getString("MMOSP_AllUsers");
    private static final String SELECTED_USERS_STRING = theStringBundle.getString("MMOSP_SelectedUsers");
    private static final String DISPLAYMMID_STRING = theStringBundle.getString("MMOSP_DisplayMMIDPrompt");
    private static final String ACCOUNT_NAME_STRING = theStringBundle.getString("MMOSP_AccountName");
    /**
     * This label comes from OrderEntryStrings rather than from this pane's bundle, so changing the
     * bundle entry does not change the user-name radio text.
     */
    private static final String USER_NAME_STRING = OrderEntryStrings.PREF_FILTER_USER;
    private static final String DEST_STRING = theStringBundle.getString("MMOSP_Dest");
    private static final String DISPLAY_LEAVES_STRING = theStringBundle.getString("MMOSP_DisplayLeaves");
    private static final String AVAILABLE_STRING = theStringBundle.getString("MMOSP_Available");
    private static final String SELECTED_STRING = theStringBundle.getString("MMOSP_Selected");
    private static final String ACCOUNTS_STRING = theStringBundle.getString("MMOSP_Accounts");
    private static final String VIEW_USERS_STRING = theStringBundle.getString("MMOSP_ViewUsers");
    private static final String EDIT_USERS_STRING = theStringBundle.getString("MMOSP_EditUsers");
    private static final String DISPLAY_TITLE_STRING = theStringBundle.getString("MMOSP_OptionsTitle");
    private static final String SHOW_SPINNERS_STRING = theStringBundle.getString("MMOSP_ShowSpinners");
    private static final String SHOW_BUY_SELL_SPINNERS_STRING = theStringBundle.getString("MMOSP_ShowDualSpinners");
    private static final String ADD_STRING = theStringBundle.getString("MMOSP_Add");
    private static final String REMOVE_STRING = theStringBundle.getString("MMOSP_Remove");
    private static final String NEW_USER_PROMPT_STRING = theStringBundle.getString("MMOSP_NewUserPrompt");
    private static final String FONT_SIZE_STRING = theStringBundle.getString("MMOSP_FontSize");
    private static final String COLOR_ORDER_STRING = theStringBundle.getString("MMOSP_ColorOrder");
    private static final String AUTO_SELECT_STRING = theStringBundle.getString("MMOSP_AutoSelect");
    private static final String MISC_STRING = theStringBundle.getString("MMOSP_Misc");


    /**
     * The text color given to the Available/Selected headings above each pair of lists.
     */
    private Color FG_COLOR = new Color(32, 64, 160);
    /**
     * A single CellConstraints instance shared by every create method. Each xy or xyw call sets it
     * again just before the add that uses it.
     */
    private CellConstraints cell = new CellConstraints();
    private JCheckBox showCB;
    private JCheckBox showHiddenCB;
    private JCheckBox showSpinnersCB;
    private JCheckBox showBuySellSpinnersCB;
    private JCheckBox suppressHeldCB;
    private JCheckBox suppressStopCB;
    private JCheckBox colorCB;
    /**
     * The color buttons are created with the field and keep their own default color unless
     * createOptionsPane finds a non-null color in the options.
     */
    private NColorChooserButton orderBgColorButton = new NColorChooserButton();
    private NColorChooserButton orderFgColorButton = new NColorChooserButton();
    private JCheckBox autoSelectCB;
    private JRadioButton allAccountsRB;
    private JRadioButton selectedAccountsRB;
    private JRadioButton viewAllUsersRB;
    private JRadioButton viewSelectedUsersRB;
    private JRadioButton editAllUsersRB;
    private JRadioButton editSelectedUsersRB;
    private JButton viewAddButton;
    private JButton viewRemoveButton;
    private JButton editAddButton;
    private JButton editRemoveButton;
    private JRadioButton displayAccountNameRB;
    private AccountDNDList availableAccountList;
    private AccountDNDList selectedAccountList;
    private NLabel availableAccountsLabel = new NLabel(AVAILABLE_STRING);
    private NLabel selectedAccountsLabel = new NLabel(SELECTED_STRING);
    private JRadioButton displayUserNameRB;
    private JRadioButton displayDestRB;
    private SelectedStringsDNDList viewAvailableUsersList;
    private SelectedStringsDNDList viewSelectedUserList;
    private SelectedStringsDNDList editAvailableUsersList;
    private SelectedStringsDNDList editSelectedUserList;
    private NLabel availableEditUsersLabel = new NLabel(AVAILABLE_STRING);
    private NLabel selectedEditUsersLabel = new NLabel(SELECTED_STRING);
    private NLabel availableViewUsersLabel = new NLabel(AVAILABLE_STRING);
    private NLabel selectedViewUsersLabel = new NLabel(SELECTED_STRING);
    private JCheckBox displayLeavesCB;
    private JSpinner fontSizeSpinner;
    private JLabel fontSizeLabel;
    private NTabbedPane tabbedPane = new NTabbedPane();
    /**
     * Holds every account from the server connection, sorted by display name. It is assigned
     * inside createAccountPane before findSelectedAccounts runs, because findAccount scans it to
     * turn stored names back into account objects.
     */
    private Vector<OEMessageAccount> allAccounts;
    /**
     * A static font that every label and toggle control in the pane is set to. Its size is also
     * the fallback starting value of oldFontSize.
     */
    private static Font defaultFont = FontList.getMasterList().getFont("Dialog");
    /**
     * The constructor overwrites this value before any pane is built. createOptionsPane then
     * copies it into the font-size spinner.
     */
    private int oldFontSize = defaultFont.getSize();


    /**
     * fontSize must be stored before addComponents runs, because createOptionsPane reads
     * oldFontSize while building the spinner.
     */
    public MMOptionsSpinnerPane(MMSpinnerOptions options, int fontSize)
    {
        oldFontSize = fontSize;
        addComponents(options);
    }

    private void addComponents(MMSpinnerOptions options)
    {
        // The options reload their available-user lists here, before createViewUserPane and
        // createEditUserPane read them.
        options.loadAvailableUsers();
        setLayout(new BorderLayout(5, 5));
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        // Each create method assigns the control fields for its section. All five must finish
        // before adjustEverything and addComponentNames, which dereference fields from every
        // section.
        JPanel showPane = createShowPane(options);
        JPanel accountPane = createAccountPane(options);
        JPanel viewUserPane = createViewUserPane(options);
        JPanel editUserPane = createEditUserPane(options);
        JPanel optionsPane = createOptionsPane(options);
        // The account and the two user panes become tabs in the center. The show pane sits above
        // them and the display/misc pane below.
        tabbedPane.add(ACCOUNTS_STRING, accountPane);
        tabbedPane.add(VIEW_USERS_STRING, viewUserPane);
        tabbedPane.add(EDIT_USERS_STRING, editUserPane);
        add(showPane, BorderLayout.NORTH);
        add(tabbedPane, BorderLayout.CENTER);
        add(optionsPane, BorderLayout.SOUTH);
        // Sets the starting enabled state from the loaded values. For example, if show-orders is
        // unchecked, every governed control starts disabled.
        adjustEverything();
        addComponentNames();
        
        // Runs last so the buy/sell checkbox starts disabled when the show-spinners checkbox was
        // loaded unchecked.
        updateShowSpinnersState();
        
    }

    /**
     * Gives each interactive control a fixed Component name, so code that looks components up by
     * name can find them. The list lookups rely on the account lists having been built, so this
     * must run after createAccountPane.
     */
    private void addComponentNames()
    {
        showCB.setName("checkbox.show");
        showHiddenCB.setName("checkbox.show.hidden");
        showSpinnersCB.setName("checkbox.show.spinners");
        showBuySellSpinnersCB.setName("checkbox.show.buy.sell.spinners");
        suppressHeldCB.setName("checkbox.suppress.held");
        suppressStopCB.setName("checkbox.suppress.stop");
        colorCB.setName("checkbox.color");
        orderBgColorButton.setName("button.order.color");
        orderFgColorButton.setName("button.order.fgcolor");
        autoSelectCB.setName("checkbox.auto.select");
        allAccountsRB.setName("button.all.accounts");
        selectedAccountsRB.setName("button.selected.accounts");
        viewAllUsersRB.setName("button.view.all.users");
        viewSelectedUsersRB.setName("button.view.selected.users");
        editAllUsersRB.setName("button.edit.all.users");
        editSelectedUsersRB.setName("button.edit.selected.users");
        viewAddButton.setName("button.view.add");
        viewRemoveButton.setName("button.view.remove");
        editAddButton.setName("button.edit.add");
        editRemoveButton.setName("button.edit.remove");
        displayAccountNameRB.setName("button.display.account");
        availableAccountList.setName("list.available.accounts");
        selectedAccountList.setName("list.selected.accounts");
        displayUserNameRB.setName("button.username");
        displayDestRB.setName("button.destination");
        displayLeavesCB.setName("checkbox.display.leaves");
        fontSizeSpinner.setName("spinner.font.size");
        
    }

    private JPanel createShowPane(MMSpinnerOptions options)
    {
        // Only showCB reports to this class's actionPerformed. The suppress and show-hidden
        // checkboxes have no listener and are read only when settings are saved.
        showCB = new JCheckBox(SHOW_ORDERS_STRING);
        showCB.setFont(defaultFont);
        showCB.setSelected(options.isShowOrders());
        showCB.addActionListener(this);
        
        showSpinnersCB = new JCheckBox(SHOW_SPINNERS_STRING);
        showSpinnersCB.setFont(defaultFont);
        showSpinnersCB.setSelected(options.isShowSpinners());
        // The show-spinners checkbox has its own listener rather than going through
        // actionPerformed. It only toggles whether the buy/sell checkbox can be used.
        showSpinnersCB.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                updateShowSpinnersState();
            }
        });
        
        showBuySellSpinnersCB = new JCheckBox(SHOW_BUY_SELL_SPINNERS_STRING);
        showBuySellSpinnersCB.setFont(defaultFont);
        // No listener is attached here. Its value is read straight from isSelected when the
        // options are saved.
        showBuySellSpinnersCB.setSelected(options.isShowBuySellSpinners());
       
        suppressHeldCB = new JCheckBox(SUPPRESS_HELD_STRING);
        suppressHeldCB.setFont(defaultFont);
        suppressHeldCB.setSelected(options.isHeldSuppressed());

        suppressStopCB = new JCheckBox(SUPPRESS_STOP_STRING);
        suppressStopCB.setFont(defaultFont);
        suppressStopCB.setSelected(options.isStopSuppressed());

        showHiddenCB = new JCheckBox(SHOW_HIDDEN_STRING);
        showHiddenCB.setFont(defaultFont);
        showHiddenCB.setSelected(options.isShowHiddden());
       

        // Strips margins and borders so these checkboxes line up flush in their form cells.
        initComponent(showCB);
        initComponent(showSpinnersCB);
        initComponent(showBuySellSpinnersCB);
        initComponent(suppressHeldCB);
        initComponent(suppressStopCB);
        initComponent(showHiddenCB);

        // Visibility is decided once, at construction. A missing connected message hides the
        // checkbox just as a denied permission does, and a change in the connection afterwards
        // does not update it.
        OEConnected oeConn = OEServerConnection.getConnectedMessage();
        //Only allow hidden option if hazy account access is enabled
        if (oeConn != null && oeConn.canAccessHazyAccounts())
        {
            showHiddenCB.setVisible(true);

        } else
        {
            showHiddenCB.setVisible(false);
        }

        // Three rows hold the show and suppress checkboxes, separated by two 2dlu gap rows. That
        // is why the controls land on rows 1, 3 and 5.
        JPanel leftPanel = new JPanel(new FormLayout("left:pref:grow",
                                                     "pref, 2dlu, pref, 2dlu, pref"));
        leftPanel.add(showCB, cell.xy(1, 1));
        leftPanel.add(suppressHeldCB, cell.xy(1, 3));
        leftPanel.add(suppressStopCB, cell.xy(1, 5));

        //making an indented sub-panel for the buy sell spinners option
        JPanel buySellIndentPanel = new JPanel(new FormLayout("20px, left:pref:grow",
        "pref"));
        buySellIndentPanel.add(showBuySellSpinnersCB, cell.xy(2, 1));

        JPanel rightPanel = new JPanel(new FormLayout("left:pref:grow",
        "pref, 2dlu, pref, 2dlu, pref"));
        rightPanel.add(showSpinnersCB, cell.xy(1, 1));
        rightPanel.add(buySellIndentPanel, cell.xy(1, 3));
        rightPanel.add(showHiddenCB, cell.xy(1, 5));



        // Margin columns of 5px surround two content columns split by a 10dlu gap. Grouping
        // columns 2 and 4 makes the left and right checkbox stacks equal in width.
        FormLayout layout = new FormLayout("5px, left:pref:grow, 10dlu, left:pref:grow, 5px",
                                           "0px, top:pref, 5dlu");
        layout.addGroupedColumn(2);
        layout.addGroupedColumn(4);

        JPanel mainPanel = new JPanel(layout);
        mainPanel.add(leftPanel, cell.xy(2, 2));
        mainPanel.add(rightPanel, cell.xy(4, 2));

        return mainPanel;
    }

    //logic to disable the "show buy and sell spinners" option, if the spinners are turned off
    private void updateShowSpinnersState() {
        // Only the enabled flag follows show-spinners; the checked state is left alone. So
        // setViewOptionsToSettings still saves the buy/sell value the user last chose, even while
        // spinners are off.
        showBuySellSpinnersCB.setEnabled(showSpinnersCB.isSelected());
    }



    private JPanel createAccountPane(MMSpinnerOptions options)
    {
        // The heading labels are fields, so adjustAccounts and setAllEnabled can grey them along
        // with the lists.
        availableAccountsLabel.setForeground(FG_COLOR);
        selectedAccountsLabel.setForeground(FG_COLOR);
        availableAccountsLabel.setFont(defaultFont);
        selectedAccountsLabel.setFont(defaultFont);

        // Both radio buttons report to actionPerformed. Either one calls adjustAccounts, which
        // enables the two lists only when the selected-accounts choice is made.
        ButtonGroup radioGroup = new ButtonGroup();
        allAccountsRB = new JRadioButton(ALL_ACCOUNTS_STRING);
        allAccountsRB.setFont(defaultFont);
        allAccountsRB.addActionListener(this);

        selectedAccountsRB = new JRadioButton(SELECTED_ACCOUNTS_STRING);
        selectedAccountsRB.setFont(defaultFont);
        selectedAccountsRB.addActionListener(this);

        radioGroup.add(allAccountsRB);
        radioGroup.add(selectedAccountsRB);

        initComponent(allAccountsRB);
        initComponent(selectedAccountsRB);

        availableAccountList = new AccountDNDList(this);
        availableAccountList.setCellRenderer(new AllAccountRenderer());

        availableAccountList.setModel(new DefaultComboBoxModel());
        availableAccountList.setVisibleRowCount(8);
        // This must come before findSelectedAccounts, because findAccount reads the allAccounts
        // field assigned here.
        allAccounts = getAccounts();
        availableAccountList.setListData(allAccounts);

        JScrollPane availableAccountsScrollPane = new JScrollPane(availableAccountList, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

        // Stored account names are matched against the fetched accounts. Names with no match are
        // dropped, so they disappear from the options the next time they are saved.
        Vector<OEMessageAccount> selectedAccounts = findSelectedAccounts(options.getSelectedAccounts());

        selectedAccountList = new AccountDNDList(this);
        selectedAccountList.setCellRenderer(new AllAccountRenderer());

        selectedAccountList.setModel(new DefaultComboBoxModel());
        selectedAccountList.setListData(selectedAccounts);
        selectedAccountList.setVisibleRowCount(8);

        JScrollPane selectedAccountsScrollPane = new JScrollPane(selectedAccountList, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

        // A double click moves the clicked (selected) account from the available list to the
        // selected list. The listener on the selected list moves it back the other way.
        availableAccountList.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseClicked(MouseEvent e)
            {
                if (e.getClickCount() >= 2)
                {
                    addAccountToList(availableAccountList, selectedAccountList);
                }
            }
        });

        selectedAccountList.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseClicked(MouseEvent e)
            {
                if (e.getClickCount() >= 2)
                {
                    addAccountToList(selectedAccountList, availableAccountList);
                }
            }
        });

        // This local boolean shadows the allAccounts Vector field, so only the radio choice is
        // read here. The removal below runs after both lists are filled, so an account never shows
        // in both lists at once.
        boolean allAccounts = options.isAllAccounts();

        if (allAccounts)
        {
            allAccountsRB.setSelected(true);
        } else
        {
            selectedAccountsRB.setSelected(true);
        }

        //remove the selected accounts from the list of available accounts
        removeSelectedAccounts(selectedAccounts);

        JPanel radioPanel = new JPanel(new FormLayout("pref", "pref, 1dlu, pref"));
        radioPanel.add(allAccountsRB, cell.xy(1, 1));
        radioPanel.add(selectedAccountsRB, cell.xy(1, 3));

        // The columns are a 5px margin, an 18px indent, two growable 160px list columns separated
        // by 8dlu, and a 20px right margin. Grouping 3 and 5 keeps the two lists equally wide. Row
        // 6 is the only row that grows vertically, so extra height goes to the lists.
        FormLayout panelLayout = new FormLayout("5px, 18px, fill:160px:grow, 8dlu, fill:160px:grow, 20px",   // columns
                                                "0px, pref, 2dlu, pref, 1px, fill:default:grow, 5px"); // rows
        panelLayout.addGroupedColumn(3);
        panelLayout.addGroupedColumn(5);

        JPanel panel = new JPanel(panelLayout);

        // The radio panel spans four columns (2 to 5) and is aligned left and centered vertically,
        // so it starts in the indent column above both lists.
        panel.add(radioPanel, cell.xyw(2, 2, 4, "L,C"));
        panel.add(availableAccountsLabel, cell.xy(3, 4));
        panel.add(selectedAccountsLabel, cell.xy(5, 4));
        panel.add(availableAccountsScrollPane, cell.xy(3, 6));
        panel.add(selectedAccountsScrollPane, cell.xy(5, 6));
        panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5),
                                                           ViewDefaults.getTitleBorder(ACCOUNTS_STRING)));
        return panel;

    }

    /**
     * Walks the selected accounts and takes each one out of the available list. It is called once
     * during construction.
     */
    private void removeSelectedAccounts(Vector<OEMessageAccount> selectedAccounts)
    {
        Enumeration<OEMessageAccount> enumeration = selectedAccounts.elements();

        while (enumeration.hasMoreElements())
        {
            OEMessageAccount selectedAccount = enumeration.nextElement();
            availableAccountList.removeElement(selectedAccount);
        }

    }

    private JPanel createViewUserPane(MMSpinnerOptions options)
    {
        // The view-users tab mirrors the edit-users tab below, but works on its own lists, radio
        // buttons and buttons.
        availableViewUsersLabel.setForeground(FG_COLOR);
        selectedViewUsersLabel.setForeground(FG_COLOR);
        availableViewUsersLabel.setFont(defaultFont);
        selectedViewUsersLabel.setFont(defaultFont);

        ButtonGroup radioGroup = new ButtonGroup();
        viewAllUsersRB = new JRadioButton(ALL_USERS_STRING);
        viewAllUsersRB.setFont(defaultFont);
        viewAllUsersRB.addActionListener(this);

        viewSelectedUsersRB = new JRadioButton(SELECTED_USERS_STRING);
        viewSelectedUsersRB.setFont(defaultFont);
        viewSelectedUsersRB.addActionListener(this);

        radioGroup.add(viewAllUsersRB);
        radioGroup.add(viewSelectedUsersRB);

        initComponent(viewAllUsersRB);
        initComponent(viewSelectedUsersRB);

        // The selected names are removed from the available list so the two lists start out
        // disjoint. For example, available [a, b, c] with selected [b] shows a and c on the left
        // and b on the right.
        List<String> availableUsersVector = options.getViewAvailableUsers();
        
        availableUsersVector.removeAll(options.getSelectedViewUsers());
        
        // Both lists take this pane as their DNDListener, so a drop on either one arrives in
        // addItemsToDestination.
        viewAvailableUsersList = new SelectedStringsDNDList(false, this);
        viewAvailableUsersList.addElements(availableUsersVector);

        JScrollPane availableUsersScrollPane = new JScrollPane(viewAvailableUsersList, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

        List<String> selectedViewUsers = options.getSelectedViewUsers();

        viewSelectedUserList = new SelectedStringsDNDList(false, this);
        viewSelectedUserList.addElements(selectedViewUsers);

        JScrollPane selectedUsersScrollPane = new JScrollPane(viewSelectedUserList, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

        // Add and Remove report to actionPerformed. There, Add prompts for a name and Remove calls
        // removeViewUser.
        viewAddButton = new JButton(ADD_STRING);
        viewAddButton.setFont(defaultFont);
        viewAddButton.addActionListener(this);
        viewRemoveButton = new JButton(REMOVE_STRING);
        viewRemoveButton.addActionListener(this);
        viewRemoveButton.setFont(defaultFont);
        initComponent(viewAddButton);
        initComponent(viewRemoveButton);

        // A double click moves the selected user to the opposite list through addUserToList. This
        // is the same route a drop takes.
        viewAvailableUsersList.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseClicked(MouseEvent e)
            {
                if (e.getClickCount() >= 2)
                {
                    addUserToList(viewAvailableUsersList, viewSelectedUserList);
                }
            }
        });

        viewSelectedUserList.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseClicked(MouseEvent e)
            {
                if (e.getClickCount() >= 2)
                {
                    addUserToList(viewSelectedUserList, viewAvailableUsersList);
                }
            }
        });

        // The stored all-users flag picks the starting radio button. adjustEverything then enables
        // the lists only for the selected-users choice.
        boolean allUsers = options.isViewAllUsers();

        if (allUsers)
        {
            viewAllUsersRB.setSelected(true);
        } else
        {
            viewSelectedUsersRB.setSelected(true);
        }

        JPanel radioPanel = new JPanel(new FormLayout("pref", "pref, 1dlu, pref"));
        radioPanel.add(viewAllUsersRB, cell.xy(1, 1));
        radioPanel.add(viewSelectedUsersRB, cell.xy(1, 3));

        // The flexible columns on each side center the two buttons. Each button is at least 60px
        // wide, or its preferred width if that is larger.
        JPanel buttonPanel = new JPanel(new FormLayout("0px:grow, [60px,pref], 5dlu, [60px,pref], 0px:grow", "default"));
        buttonPanel.add(viewAddButton, cell.xy(2, 1));
        buttonPanel.add(viewRemoveButton, cell.xy(4, 1));

        // This layout matches the account tab's, except for the narrower 5dlu gap between the
        // lists and the extra row 8 for the button panel under the left list.
        FormLayout panelLayout = new FormLayout(
                                                "5px, 18px, fill:160px:grow, 5dlu, fill:160px:grow, 20px",   // columns
                                                "0px, pref, 2dlu, pref, 1px, fill:default:grow, 5px, pref, 0px"); // rows
        panelLayout.addGroupedColumn(3);
        panelLayout.addGroupedColumn(5);

        JPanel panel = new JPanel(panelLayout);

        panel.add(radioPanel, cell.xyw(2, 2, 4, "L,C"));
        panel.add(availableViewUsersLabel, cell.xy(3, 4));
        panel.add(selectedViewUsersLabel, cell.xy(5, 4));
        panel.add(availableUsersScrollPane, cell.xy(3, 6));
        panel.add(selectedUsersScrollPane, cell.xy(5, 6));
        // The Add/Remove buttons sit under the available list only, in column 3 of row 8.
        panel.add(buttonPanel, cell.xy(3, 8));

        panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5),
                                                           ViewDefaults.getTitleBorder(VIEW_USERS_STRING)));
        return panel;
    }

    private JPanel createEditUserPane(MMSpinnerOptions options)
    {
        availableEditUsersLabel.setForeground(FG_COLOR);
        selectedEditUsersLabel.setForeground(FG_COLOR);
        availableEditUsersLabel.setFont(defaultFont);
        selectedEditUsersLabel.setFont(defaultFont);

        editAllUsersRB = new JRadioButton(ALL_USERS_STRING);
        editAllUsersRB.setFont(defaultFont);
        editAllUsersRB.addActionListener(this);

        editSelectedUsersRB = new JRadioButton(SELECTED_USERS_STRING);
        editSelectedUsersRB.setFont(defaultFont);
        editSelectedUsersRB.addActionListener(this);

        ButtonGroup radioGroup = new ButtonGroup();

        radioGroup.add(editAllUsersRB);
        radioGroup.add(editSelectedUsersRB);
        initComponent(editAllUsersRB);
        initComponent(editSelectedUsersRB);

        // As in the view tab, the selected edit users are removed so each name starts in exactly
        // one of the two edit lists.
        List<String> availableUsersVector = options.getEditAvailableUsers();
        availableUsersVector.removeAll(options.getSelectedEditUsers());

        editAvailableUsersList = new SelectedStringsDNDList(false, this);
        editAvailableUsersList.addElements(availableUsersVector);

        JScrollPane availableUsersScrollPane = new JScrollPane(editAvailableUsersList, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

        // Despite its name, this local holds the selected edit users that fill the edit selected
        // list.
        List<String> selectedViewUsers = options.getSelectedEditUsers();

        editSelectedUserList = new SelectedStringsDNDList(false, this);
        editSelectedUserList.addElements(selectedViewUsers);

        JScrollPane selectedUsersScrollPane = new JScrollPane(editSelectedUserList, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

        editAddButton = new JButton(ADD_STRING);
        editAddButton.setFont(defaultFont);
        // editAddButton goes through addEditUser, which may add the name to both the view and the
        // edit available lists. editRemoveButton acts only on the edit available list.
        editAddButton.addActionListener(this);
        editRemoveButton = new JButton(REMOVE_STRING);
        editRemoveButton.addActionListener(this);
        editRemoveButton.setFont(defaultFont);
        initComponent(editAddButton);
        initComponent(editRemoveButton);

        editAvailableUsersList.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseClicked(MouseEvent e)
            {
                if (e.getClickCount() >= 2)
                {
                    addUserToList(editAvailableUsersList, editSelectedUserList);
                }
            }
        });

        editSelectedUserList.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseClicked(MouseEvent e)
            {
                if (e.getClickCount() >= 2)
                {
                    addUserToList(editSelectedUserList, editAvailableUsersList);
                }
            }
        });

        // The stored edit-all flag selects the matching radio button. adjustEditUsers later uses
        // that choice to enable or disable the edit lists.
        boolean allUsers = options.isEditAllUsers();

        if (allUsers)
        {
            editAllUsersRB.setSelected(true);
        } else
        {
            editSelectedUsersRB.setSelected(true);
        }

        JPanel radioPanel = new JPanel(new FormLayout("pref", "pref, 1dlu, pref"));
        radioPanel.add(editAllUsersRB, cell.xy(1, 1));
        radioPanel.add(editSelectedUsersRB, cell.xy(1, 3));

        JPanel buttonPanel = new JPanel(new FormLayout("0px:grow, [60px,pref], 5dlu, [60px,pref], 0px:grow", "default"));
        buttonPanel.add(editAddButton, cell.xy(2, 1));
        buttonPanel.add(editRemoveButton, cell.xy(4, 1));

        FormLayout panelLayout = new FormLayout("5px, 18px, fill:160px:grow, 5dlu, fill:160px:grow, 20px",   // columns
                                                "0px, pref, 2dlu, pref, 1px, fill:default:grow, 5px, pref, 0px"); // rows
        panelLayout.addGroupedColumn(3);
        panelLayout.addGroupedColumn(5);

        JPanel panel = new JPanel(panelLayout);

        panel.add(radioPanel, cell.xyw(2, 2, 4, "L,C"));
        panel.add(availableEditUsersLabel, cell.xy(3, 4));
        panel.add(selectedEditUsersLabel, cell.xy(5, 4));
        panel.add(availableUsersScrollPane, cell.xy(3, 6));
        panel.add(selectedUsersScrollPane, cell.xy(5, 6));
        panel.add(buttonPanel, cell.xy(3, 8));

        panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5),
                                                           ViewDefaults.getTitleBorder(EDIT_USERS_STRING)));
        return panel;
    }

    /**
     * None of the controls built here has an action listener. They are read only in
     * setViewOptionsToSettings, apart from the enabling done by setAllEnabled.
     */
    private JPanel createOptionsPane(MMSpinnerOptions options)
    {
        // The three display-ID radio buttons share one group, so at most one can be selected.
        ButtonGroup radioGroup = new ButtonGroup();
        displayAccountNameRB = new JRadioButton(ACCOUNT_NAME_STRING);
        displayAccountNameRB.setFont(defaultFont);

        radioGroup.add(displayAccountNameRB);

        displayUserNameRB = new JRadioButton(USER_NAME_STRING);
        displayUserNameRB.setFont(defaultFont);
        radioGroup.add(displayUserNameRB);

        displayDestRB = new JRadioButton(DEST_STRING);
        displayDestRB.setFont(defaultFont);
        radioGroup.add(displayDestRB);

        displayLeavesCB = new JCheckBox(DISPLAY_LEAVES_STRING);
        displayLeavesCB.setFont(defaultFont);

        autoSelectCB = new JCheckBox(AUTO_SELECT_STRING);
        autoSelectCB.setFont(defaultFont);
        autoSelectCB.setSelected(options.isAutoSelect());

        colorCB = new JCheckBox(COLOR_ORDER_STRING);
        colorCB.setFont(defaultFont);
        colorCB.setSelected(options.isDoOrderColors());
        // A null color from the options leaves the button's own default color, and saving later
        // writes that default back.
        if (options.getOrderBackgroundColor() != null)
        {
        	orderBgColorButton.setColor(options.getOrderBackgroundColor());
        }
        if (options.getOrderForegroundColor() != null)
        {
        	orderFgColorButton.setColor(options.getOrderForegroundColor());
        }
        // The color checkbox sits in column 1 of the first row. The Background and Foreground
        // labels and their chooser buttons stack in columns 3 and 5 across both rows.
        JPanel colorPanel = new JPanel(new FormLayout("pref, 8dlu, pref, 3dlu, pref", "pref, pref" ));
        colorPanel.add(colorCB, cell.xy(1, 1));
        colorPanel.add(new JLabel(BACKGROUND), cell.xy(3, 1));
        colorPanel.add(new JLabel(FOREGROUND), cell.xy(3, 2));
        colorPanel.add(orderBgColorButton, cell.xy(5, 1));
        colorPanel.add(orderFgColorButton, cell.xy(5, 2));

        // The number model is built with fixed arguments. The setValue call below then replaces
        // its starting value with the font size passed to the constructor.
        NumberSpinner.NeoSpinnerNumberModel integerModel = new NumberSpinner.NeoSpinnerNumberModel(12, 6, 36, 1, false);

        // SpinnerSkin builds the styled spinner around the model. The 4 is passed through to it
        // unchanged.
        fontSizeSpinner = SpinnerSkin.createStyledNumberSpinner(SpinnerSkin.Style.NORMAL, 4, integerModel);
        fontSizeSpinner.setValue(oldFontSize);
        fontSizeLabel = new JLabel(FONT_SIZE_STRING);
        fontSizeLabel.setFont(defaultFont);

        initComponent(displayAccountNameRB);
        initComponent(displayUserNameRB);
        initComponent(displayDestRB);
        initComponent(colorCB);
        initComponent(displayLeavesCB);
        initComponent(autoSelectCB);

        JPanel fontPanel = new JPanel(new FormLayout("pref, 3dlu, pref", "pref"));

        fontPanel.add(fontSizeLabel, cell.xy(1, 1));

        fontPanel.add(fontSizeSpinner, cell.xy(3, 1));

        // A stored type outside 1 to 3 leaves all three radio buttons unselected. When the options
        // are saved with no change, setViewOptionsToSettings then falls back to writing 2. For
        // example, a stored 0 is saved back as 2.
        int idType = options.getDisplayIDType();

        // 1 = account name, 2 = user name, 3 = destination
        switch (idType)
        {
            case 1:
                displayAccountNameRB.setSelected(true);
                break;
            case 2:
                displayUserNameRB.setSelected(true);
                break;
            case 3:
                displayDestRB.setSelected(true);
                break;
        }

        displayLeavesCB.setSelected(options.isDisplayLeaves());

        // The growing first and last rows push the three radio buttons to the vertical middle of
        // the titled box.
        JPanel displayIDPanel = new JPanel(new FormLayout("5px, left:pref:grow, 5px",
                                                          "0px:grow, pref, 3dlu, pref, 3dlu, pref, 5px:grow"));

        displayIDPanel.setBorder(ViewDefaults.getTitleBorder(DISPLAYMMID_STRING));
        displayIDPanel.add(displayAccountNameRB, cell.xy(2, 2));
        displayIDPanel.add(displayUserNameRB, cell.xy(2, 4));
        displayIDPanel.add(displayDestRB, cell.xy(2, 6));

        // Four content rows hold the font row, the color panel, the display-leaves checkbox and
        // the auto-select checkbox. The last row grows and takes any spare height.
        JPanel miscPanel = new JPanel(new FormLayout("5px, left:pref:grow, 5px",
                                                          "0px, pref, 2dlu, pref, 2dlu, pref, 3dlu, pref, 5px:grow"));

        miscPanel.setBorder(ViewDefaults.getTitleBorder(MISC_STRING));
        miscPanel.add(fontPanel, cell.xy(2, 2));
        miscPanel.add(colorPanel, cell.xy(2, 4));
        miscPanel.add(displayLeavesCB, cell.xy(2, 6));
        miscPanel.add(autoSelectCB, cell.xy(2, 8));
        

        // Grouping columns 1 and 3 gives the display-ID box and the misc box equal widths,
        // separated by 8px.
        FormLayout mainLayout = new FormLayout("fill:pref:grow, 8px, fill:pref:grow",   // columns
        "fill:pref:grow"); // rows
        mainLayout.addGroupedColumn(1);
        mainLayout.addGroupedColumn(3);
        
        JPanel mainPanel = new JPanel(mainLayout);
        mainPanel.add(displayIDPanel, cell.xy(1, 1));
        mainPanel.add(miscPanel, cell.xy(3, 1));
        
        return mainPanel;
    }

    /**
     * Enables or disables every control that show-orders governs. showCB itself, the
     * show-spinners, buy/sell and show-hidden checkboxes, and the color chooser buttons are not
     * listed, so they stay usable whatever this sets.
     */
    private void setAllEnabled(boolean enabled)
    {

        suppressHeldCB.setEnabled(enabled);
        suppressStopCB.setEnabled(enabled);

        allAccountsRB.setEnabled(enabled);
        selectedAccountsRB.setEnabled(enabled);

        availableAccountsLabel.setEnabled(enabled);
        selectedAccountsLabel.setEnabled(enabled);

        viewAllUsersRB.setEnabled(enabled);
        viewSelectedUsersRB.setEnabled(enabled);
        viewAddButton.setEnabled(enabled);
        viewRemoveButton.setEnabled(enabled);
        viewAvailableUsersList.setEnabled(enabled);
        viewSelectedUserList.setEnabled(enabled);
        selectedViewUsersLabel.setEnabled(enabled);
        availableViewUsersLabel.setEnabled(enabled);

        editAllUsersRB.setEnabled(enabled);
        editSelectedUsersRB.setEnabled(enabled);
        editAddButton.setEnabled(enabled);
        editRemoveButton.setEnabled(enabled);
        editAvailableUsersList.setEnabled(enabled);
        editSelectedUserList.setEnabled(enabled);
        selectedEditUsersLabel.setEnabled(enabled);
        availableEditUsersLabel.setEnabled(enabled);

        displayAccountNameRB.setEnabled(enabled);
        displayUserNameRB.setEnabled(enabled);
        displayDestRB.setEnabled(enabled);

        displayLeavesCB.setEnabled(enabled);
        autoSelectCB.setEnabled(enabled);
        fontSizeSpinner.setEnabled(enabled);
        colorCB.setEnabled(enabled);
        fontSizeLabel.setEnabled(enabled);
    }

    private void adjustForShowOrders()
    {
        // Called with true, this enables every list. Callers must then run adjustAccounts and
        // adjustUsers to disable the lists whose radio button is set to all.
        setAllEnabled(showCB.isSelected());
    }

    private void adjustAccounts()
    {
        // The lists and their headings are enabled only for the selected-accounts choice. Picking
        // all accounts greys them but keeps their contents, so the selected accounts are still
        // saved.
        boolean selected = selectedAccountsRB.isSelected();

        availableAccountList.setEnabled(selected);
        selectedAccountList.setEnabled(selected);

        availableAccountsLabel.setEnabled(selected);
        selectedAccountsLabel.setEnabled(selected);
    }

    private void adjustUsers()
    {
        adjustViewUsers();
        adjustEditUsers();
    }

    private void adjustViewUsers()
    {
        // The view user lists and their headings are enabled only when selected-users is chosen.
        // The Add and Remove buttons are not touched here.
        boolean selected = viewSelectedUsersRB.isSelected();

        viewAvailableUsersList.setEnabled(selected);
        viewSelectedUserList.setEnabled(selected);
        selectedViewUsersLabel.setEnabled(selected);
        availableViewUsersLabel.setEnabled(selected);
    }

    private void adjustEditUsers()
    {
        // Does the same as adjustViewUsers, but for the edit lists and headings.
        boolean selected = editSelectedUsersRB.isSelected();

        editAvailableUsersList.setEnabled(selected);
        editSelectedUserList.setEnabled(selected);
        selectedEditUsersLabel.setEnabled(selected);
        availableEditUsersLabel.setEnabled(selected);
    }

    /**
     * The order matters. setAllEnabled first sets the whole group from showCB, and then, only when
     * showCB is checked, the radio-driven methods narrow it down. Running them in the other order
     * would leave every list enabled.
     */
    private void adjustEverything()
    {
        adjustForShowOrders();
        if (showCB.isSelected())
        {
            adjustAccounts();
            adjustUsers();
        }
    }

    private void addEditUser()
    {
        // A cancelled dialog returns null and nothing is added.
        String newUserName = JOptionPane.showInputDialog(this, NEW_USER_PROMPT_STRING);
        if (newUserName == null)
        {
            return;
        }
        // The name is added to each available list only when it is in neither list of that tab. A
        // name that is already selected for viewing can therefore still be added as an edit user.
        if (viewAvailableUsersList.contains(newUserName) == false && viewSelectedUserList.contains(newUserName) == false)
        {
            viewAvailableUsersList.addElement(newUserName);
        }
        if (editAvailableUsersList.contains(newUserName) == false && editSelectedUserList.contains(newUserName) == false)
        {
            editAvailableUsersList.addElement(newUserName);
        }
    }

    private void removeViewUser()
    {
        // Works only on the highlighted entry of the view available list. Names in the view
        // selected list cannot be removed through this button.
        String value = viewAvailableUsersList.getSelectedValue();

        if (value != null)
        {
            // Only when selected-users is chosen for viewing is the same name also taken out of
            // both edit lists.
            if (viewSelectedUsersRB.isSelected())
            {
                editAvailableUsersList.removeElement(value);
                editSelectedUserList.removeElement(value);
            }
        }

        // This runs whether or not value was null, and whichever radio button is selected.
        viewAvailableUsersList.removeElement(value);
    }

    /**
     * Sends each source control to its handler by identity comparison. The showCB branch repeats
     * adjustEverything. The two account radio buttons both call adjustAccounts, and all four user
     * radio buttons call adjustUsers, which refreshes both tabs.
     */
    @Override
    public void actionPerformed(ActionEvent e)
    {
        Object sourceObject = e.getSource();

        if (sourceObject == showCB)
        {
            adjustForShowOrders();

            if (showCB.isSelected())
            {
                adjustAccounts();
                adjustUsers();
            }

        } else if (sourceObject == allAccountsRB)
        {
            adjustAccounts();
        } else if (sourceObject == selectedAccountsRB)
        {
            adjustAccounts();
        } else if (sourceObject == viewAllUsersRB || sourceObject == viewSelectedUsersRB)
        {
            adjustUsers();
        } else if (sourceObject == editAllUsersRB || sourceObject == editSelectedUsersRB)
        {
            adjustUsers();
        } else if (sourceObject == viewAddButton)
        {
            // Unlike addEditUser, this path checks for no duplicates and touches only the view
            // available list. Entering an existing name adds it a second time.
            String newUserName = JOptionPane.showInputDialog(this, NEW_USER_PROMPT_STRING);
            if (newUserName != null)
            {
                viewAvailableUsersList.addElement(newUserName);
            }
        } else if (sourceObject == editAddButton)
        {
            addEditUser();
        } else if (sourceObject == viewRemoveButton)
        {
            removeViewUser();
        } else if (sourceObject == editRemoveButton)
        {
            // Only the edit available list is changed. The view lists and the edit selected list
            // stay as they are.
            editAvailableUsersList.removeElements();
        }
    }

    /**
     * Keeps the order of the stored names and skips any name that findAccount cannot resolve. An
     * empty input list gives an empty Vector.
     */
    private Vector<OEMessageAccount> findSelectedAccounts(List<String> selectedAccountStrings)
    {
        Vector<OEMessageAccount> returnAccounts = new Vector<OEMessageAccount>();

        for (String accountName : selectedAccountStrings)
        {
            OEMessageAccount messageAccount = findAccount(accountName);

            if (messageAccount != null)
            {
                returnAccounts.add(messageAccount);
            }
        }

        return returnAccounts;
    }

    /**
     * A linear scan that stops at the first account whose display name equals the given name
     * exactly, with case counting. If nothing matches, it returns null.
     */
    private OEMessageAccount findAccount(String accountName)
    {
        OEMessageAccount foundAccount = null;
        Enumeration<OEMessageAccount> enumeration = allAccounts.elements();

        while (enumeration.hasMoreElements() && foundAccount == null)
        {
            OEMessageAccount account = enumeration.nextElement();
            String accountDisplayName = account.getDisplayName();

            if (accountDisplayName.equals(accountName))
            {
                foundAccount = account;
            }
        }

        return foundAccount;
    }
    private Vector<OEMessageAccount> getAccounts()
    {
        // The vector comes from the server's account collection, and Collections.sort below
        // reorders that same vector in place.
        Vector<OEMessageAccount> accounts = OEServerConnection.getAccountCollection().getAccountVector();

        Comparator<OEMessageAccount> comp = new Comparator<OEMessageAccount>()
        {
            @Override
            public int compare(OEMessageAccount account1, OEMessageAccount account2)
            {
                // The comparison ignores case. For example, display names "beta" and "Alpha" sort
                // as Alpha, beta.
                return account1.getDisplayName().compareToIgnoreCase(account2.getDisplayName());
            }
        };
        Collections.sort(accounts, comp);

        return accounts;
    }

    /**
     * Turns the selected account list back into display names in list order. These are the strings
     * that findSelectedAccounts matches the next time the pane is built.
     */
    private List<String> getSelectedAccounts()
    {


        List<String> accounts = new Vector<String>();
        ListModel model = selectedAccountList.getModel();
        for (int i = 0; i < model.getSize(); i++)
        {
            // Every element of the selected model is expected to be an OEMessageAccount, because
            // only accounts are put into that list.
            OEMessageAccount account = (OEMessageAccount)model.getElementAt(i);
            String accountName = account.getDisplayName();
            accounts.add(accountName);
        }

        return accounts;
    }

    /**
     * Stores the union of both view lists as the available users, with the selected names appended
     * after the available ones. For example, available [a, c] and selected [b] are saved as [a, c,
     * b]. On the next construction, removeAll splits them apart again.
     */
    private List<String> getViewAvailableUsers()
    {
        List<String> availableUsers = viewAvailableUsersList.getStrings();
        List<String> selectedUsers = viewSelectedUserList.getStrings();

        availableUsers.addAll(selectedUsers);

        return availableUsers;
    }

    /**
     * Does the same as getViewAvailableUsers, for the edit lists.
     */
    private List<String> getEditAvailableUsers()
    {
        List<String> availableUsers = editAvailableUsersList.getStrings();
        List<String> selectedUsers = editSelectedUserList.getStrings();

        availableUsers.addAll(selectedUsers);

        return availableUsers;
    }

    private List<String> getViewSelectedUsers()
    {

        return viewSelectedUserList.getStrings();
    }

    private List<String> getEditSelectedUsers()
    {

        return editSelectedUserList.getStrings();
    }

    /**
     * Copies every control's current state into options, including the values of disabled
     * controls.
     */
    public void setViewOptionsToSettings(MMSpinnerOptions options)
    {
        options.setShowOrders(showCB.isSelected());
        options.setShowHidden(showHiddenCB.isSelected());
        options.setHeldSuppressed(suppressHeldCB.isSelected());
        options.setStopSuppressed(suppressStopCB.isSelected());
        options.setShowSpinners(showSpinnersCB.isSelected());
        options.setShowBuySellSpinners(showBuySellSpinnersCB.isSelected());

        options.setAllAccounts(allAccountsRB.isSelected());
        // The selected-account names are saved whether or not all accounts is chosen.
        options.setSelectedAccounts(getSelectedAccounts());

        options.setViewAllUsers(viewAllUsersRB.isSelected());
        options.setEditAllUsers(editAllUsersRB.isSelected());
        options.setViewAvailableUsers(getViewAvailableUsers());
        options.setEditAvailableUsers(getEditAvailableUsers());

        options.setSelectedViewUsers(getViewSelectedUsers());
        options.setSelectedEditUsers(getEditSelectedUsers());

        // 1 = account name, 2 = user name, 3 = destination
        int displayType = 2;
        // Starts from 2 so that a state with no radio button selected, as left by an out-of-range
        // stored type, is saved as 2.
        if (displayAccountNameRB.isSelected())
        {
            displayType = 1;
        } else if (displayUserNameRB.isSelected())
        {
            displayType = 2;
        } else if (displayDestRB.isSelected())
        {
            displayType = 3;
        }
        options.setDisplayIDType(displayType);

        options.setDisplayLeaves(displayLeavesCB.isSelected());

        // This runs after the available and selected user lists have been written, so it sees the
        // values from this pane.
        options.saveAvailableUsers();
        options.setDoOrderColors(colorCB.isSelected());

        options.setOrderBackgroundColor(orderBgColorButton.getColor());
        options.setOrderForegroundColor(orderFgColorButton.getColor());
        options.setAutoSelect(autoSelectCB.isSelected());

    }

    /**
     * Returns the spinner's value, falling back to 12 if that value is not an Integer.
     */
    public int getFontSize()
    {
        int retVal = 12;

        Object fontSizeObject = fontSizeSpinner.getValue();

        if (fontSizeObject instanceof Integer)
        {
            Integer fontSizeInt = (Integer) fontSizeObject;
            retVal = fontSizeInt.intValue();
        }
        return retVal;
    }

    /**
     * Add the Selected Value From listFrom to listTo, removes it from listFrom
     */

    private void addUserToList(SelectedStringsDNDList listFrom, SelectedStringsDNDList listTo)
    {

        // The selected value is read before removeElements runs, so the item added to listTo is
        // the one that was highlighted in listFrom.
        listTo.addElement(listFrom.getSelectedValue());

        listFrom.removeElements();
    }

    /**
     * Add the Selected Value From listFrom to listTo, removes it from listFrom
     */

    private void addAccountToList(AccountDNDList listFrom, AccountDNDList listTo)
    {

        // As in addUserToList, the value is read from the source before that list's removeElement
        // changes it.
        listTo.insertElement(listFrom.getSelectedValue());

        listFrom.removeElement();
    }

    /**
     * JButtons keep a small 1-by-4 margin. Checkboxes and radio buttons lose their margin and
     * border, so they sit flush in their form cells.
     */
    private void initComponent(AbstractButton comp)
    {
        if (comp instanceof JButton)
        {
            comp.setMargin(new Insets(1, 4, 1, 4));

        } else
        {
            comp.setMargin(new Insets(0, 0, 0, 0));
            comp.setBorder(null);
        }
    }

    /**
     * Called when items are dropped on one of the lists. The destination component decides the
     * direction, and the item always moves from the paired list into destComp. For example, a drop
     * on viewSelectedUserList moves the highlighted name from viewAvailableUsersList. A drop on
     * any other component does nothing.
     */
    @Override
    public void addItemsToDestination(JComponent destComp)
    {
        if (destComp == viewAvailableUsersList)
        {
            addUserToList(viewSelectedUserList, viewAvailableUsersList);
        } else if (destComp == viewSelectedUserList)
        {
            addUserToList(viewAvailableUsersList, viewSelectedUserList);
        } else if (destComp == availableAccountList)
        {
            addAccountToList(selectedAccountList, availableAccountList);
        } else if (destComp == selectedAccountList)
        {
            addAccountToList(availableAccountList, selectedAccountList);
        } else if (destComp == editSelectedUserList)
        {
            addUserToList(editAvailableUsersList, editSelectedUserList);
        } else if (destComp == editAvailableUsersList)
        {
            addUserToList(editSelectedUserList, editAvailableUsersList);
        }

    }

    /**
     * This is left empty because addUserToList and addAccountToList already remove the item from
     * the source list during addItemsToDestination.
     */
    @Override
    public void removeItemsFromSource()
    {
    }

}
