/*
 * Builds the wizard page where the user names a symbol list and picks its type. There are seven
 * types: basic, from file, customer field, accounts, LME metals, monitored pairs and user
 * strategies. Each type is a BaseGroupPanel paired with a radio button in one ButtonGroup.
 * Selecting a radio runs updateState, which highlights and enables the chosen panel and pushes
 * that panel's suggested name into the name panel. load() picks the radio from the stored list's
 * type and then lets every panel read the list. checkValid() checks the name and then only the
 * chosen panel. save() copies the list if it was renamed, then writes the name and only the chosen
 * panel's settings. The groupList, editMode and showLME fields come from the base panel.
 * ignoreUpdateState keeps radio events quiet while the page is being built.
 */
package com.rentazo.fa.view.qw.wizard;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.CustomerFieldGroups;
import com.rentazo.fa.data.CustomerFieldID;
import com.rentazo.fa.data.GroupList;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.lme.LMEMetal;
import com.rentazo.fa.data.lme.LMEMetalsList;
import com.rentazo.fa.data.lme.LMEMetalsUtil;
import com.rentazo.fa.data.oe.OEAccountCollection;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEMessageAccountGroup;
import com.rentazo.fa.data.oe.OEMessageAccountRoot;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.oe.userspread.UserSpreadDataUtils;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.fa.view.DNDListener;
import com.rentazo.fa.view.DNDTransferHandler;
import com.rentazo.fa.view.NumberSpinner;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.common.ui.DividerTitle;
import com.rentazo.fa.view.common.ui.NJComboBox;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.filefilters.CustomFilter;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.OEAccountTreeInterface;
import com.rentazo.fa.view.oe.OEAccountTreeView;
import com.rentazo.fa.view.oe.helpers.AccountDNDList;
import com.rentazo.fa.view.oe.pairsNew.PairsUtil;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.fa.view.oe.renderers.AllAccountRenderer;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * SymbolListWizardDetailsPanel is the panel where the user selects the type of symbol
 * list group to be created and sets the properties of a symbol list group
 */
public class SymbolListWizardDetailsPanel extends SymbolListWizardBasePanel {

    /**
     * When true, getPreferredSize recomputes the height and BaseGroupPanel.setSelected hides the
     * content of unselected options. It starts false and nothing in this class assigns it.
     */
    private boolean HIDE_IF_NOT_SELECTED = false;

    /**
     * Static fields are initialised in textual order, so the bundle must be declared above the
     * string constants that read from it during class initialisation.
     */
    protected static ResourceHandler theStringBundle = ResourceManager.getResourceHandler(
            IdeaLinkBundle.class,
            IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    private static final String TITLE = "Symbol List";

    /**
     * Localised labels are resolved once, when the class loads, and shared by every instance.
     */
    private static final String BROWSE = theStringBundle.getString("MGLD_Browse");
    private static final String FROM_FILE_PROMPT = theStringBundle.getString("MGLD_TitledPrompt");
    private static final String CUSTOMER_FIELD_STR = theStringBundle.getString("MGLD_CustomerFields");
    private static final String ACCOUNT_TITLE_STR = theStringBundle.getString("MGLD_AccountTitle");
    private static final String RELOAD_PROMPT = theStringBundle.getString("MGLD_ReloadPrompt");
    private static final String MINUTE_STRING = theStringBundle.getString("MGLD_Minute");
    private static final String AVAILABLE_ACCOUNTS_STR = theStringBundle.getString("MGLD_AvailableAccounts");
    private static final String SELECTED_ACCOUNTS_STR = theStringBundle.getString("MGLD_SelectedAccounts");
    private static final String LOGIN_REQUIRED_STR = theStringBundle.getString("MGLD_LoginRequired");

    private static final String ADD_STR = theStringBundle.getString("MGLD_Add");
    private static final String REMOVE_STR = theStringBundle.getString("MGLD_Remove");

    private static final String SYMBOL_SETS_TO_INCLUDE_STR =  theStringBundle.getString("MGLD_SymbolSetsToInclude");


    /**
     * Separates account names in the stored market data accounts property. getDefaultAccounts
     * escapes it with a backslash because a bare "|" is regex alternation in String.split.
     */
    private static final String DELIMITER = "|";

    private static final String PENDING_ORDERS_STR = theStringBundle.getString("MGLD_PendingOrders");
    private static final String OPEN_TARGETS_STR = theStringBundle.getString("MGLD_OpenTargets");
    private static final String PENDING_TARGETS_STR = theStringBundle.getString("MGLD_PendingTargets");
    private static final String ALL_TARGETS_STR = theStringBundle.getString("MGLD_AllTargets");
    private static final String OPEN_POSITIONS_STR = theStringBundle.getString("MGLD_OpenPositions");
    private static final String CLOSED_POSITIONS_STR = theStringBundle.getString("MGLD_ClosedPositions");
    private static final String TRADED_TODAY_STR = theStringBundle.getString("MGLD_TradedToday");

    private static final String MY_PENDING_ORDERS_STR = theStringBundle.getString("MGLD_MyPendingOrders");
    private static final String MY_OPEN_TARGETS_STR = theStringBundle.getString("MGLD_MyOpenTargets");
    private static final String MY_PENDING_TARGETS_STR = theStringBundle.getString("MGLD_MyPendingTargets");
    private static final String MY_TARGETS_STR = theStringBundle.getString("MGLD_MyTargets");

    /**
     * One size is shared by the account tree, the selected-accounts scroller and the login notice,
     * so the two columns line up.
     */
    private static final Dimension ACCOUNT_VIEW_SIZE = new Dimension(250, 120);

    /**
     * Static, so every wizard instance shares it. It remembers the last file chosen so the next
     * chooser opens beside it. While it is null, JFileChooser starts in its default directory.
     */
    private static File previousFileLocation = null;

    /** the panel that stores the basic user symbol list option */
    private JPanel userSymbolListRadioPanel;
    /** the panel that stores the symbol list group from file option */
    private JPanel fileSymbolGroupRadioPanel;
    /** the panel that stores the customer field option */
    private JPanel customerFieldRadioPanel;
    /** the panel that stores the symbol list grouped by defined accounts option */
    private JPanel oeAccountGroupRadioPanel;
    /** the panel that stores the LME metals option */
    private JPanel lmeMetalGroupRadioPanel;
    /** the panel that stores the Monitored Pairs option */
    private JPanel pairsSymbolGroupRadioPanel;
    /** the panel that stores the User Spreads/Strategies option */
    private JPanel spreadsGroupRadioPanel;

    /** the panel that prompts user to enter the new group name */
    SymbolListNamePanel listNamePanel;

    /** the panel that displays the basic user symbol list option */
    UserSymbolListPanel userSymbolListPanel;

    /** the panel that displays the symbol list group from file option */
    FileSymbolGroupList fileSymbolGroupPanel;

    /** the panel that displays the Customer Field option */
    CustomerFieldSymbolGroupList customerFieldPanel;

    /** the panel that displays the symbol list grouped by defined accounts option */
    OEAccountSymbolGroupList oeAccountGroupPanel;

    /** the panel that displays the LME metals option */
    LMESymbolGroupList lmeMetalGroupPanel;

    /** the panel that displays the Monitored Pairs option */
    PairsSymbolGroupPanel pairsSymbolGroupPanel;

    /** the panel that displays the User Spreads/Strategies option */
    UserSpreadsSymbolGroupPanel spreadsGroupPanel;

    /** the radio button for basic symbol group list option */
    private JRadioButton userSymbolRadioButton;
    /** the radio button for the symbol list group from file option */
    private JRadioButton fileRadioButton;
    /** the radio button for the symbol list grouped by defined accounts option */
    private JRadioButton accountRadioButton;
    /** the radio button for Customer field option */
    private JRadioButton customerFieldRadioButton;
    /** the radio button for LME metals option */
    private JRadioButton lmeMetalRadioButton;
    /** the radio button for Monitored Pairs option */
    private JRadioButton pairsSymbolRadioButton;
    /** the radio button for User Spreads/Strategies option */
    private JRadioButton spreadsRadioButton;

    /** button group for all the radio buttons */
    private ButtonGroup buttonGroup;

    /**
     * True while initComponents runs. Selecting the default radio at that point fires an item
     * event, and updateState must not run before the option panels exist.
     */
    private boolean ignoreUpdateState = false;

    /**
     * A single constraints object is reused for every add in this class and its inner panels. Each
     * xy or xyw call resets it before it is passed to add.
     */
    private CellConstraints cell = new CellConstraints();

    public SymbolListWizardDetailsPanel(SymbolListWizard parentWizard, GroupList inGroupList, SymbolListWizard.Mode editMode, boolean showLME)
    {
        // The base class stores the wizard, group list, mode and LME flag. initComponents reads
        // editMode and updateState reads showLME, so this call must come first.
        super(parentWizard, inGroupList, editMode, showLME);
        ignoreUpdateState = true;
        initComponents();
        ignoreUpdateState = false;
        // Runs once with updates enabled, so the initial selection, borders and visibility are
        // applied after every panel exists.
        updateState();

        // Applied last so the dialog font reaches every child component built above.
        View.changeFontStatic(this, LAFSettings.getDialogFont());
    }

    /** Provides a preferred size at least 500 pixels wide */
    public Dimension getPreferredSize()
    {
        // Width is raised to at least 500, but a larger width from the layout is kept.
        Dimension pref = super.getPreferredSize();
        if (pref.width < 500) pref.width = 500;

        // Always false as initialised, so in practice only the width floor applies.
        if (HIDE_IF_NOT_SELECTED) {
            // getAdjPreferredSize takes the larger of header and content on each axis rather than
            // a sum. For example, a 300x20 header over 280x150 content gives 300x150.
            Dimension pref1 = userSymbolListPanel.getAdjPreferredSize(true);
            Dimension pref2 = fileSymbolGroupPanel.getAdjPreferredSize(true);
            Dimension pref3 = customerFieldPanel.getAdjPreferredSize(true);
            Dimension pref4 = oeAccountGroupPanel.getAdjPreferredSize(true);
            Dimension pref5 = lmeMetalGroupPanel.getAdjPreferredSize(true);
            Dimension pref6 = pairsSymbolGroupPanel.getAdjPreferredSize(true);
            Dimension pref7 = spreadsGroupPanel.getAdjPreferredSize(true);
            Dimension headerOnlyPref = userSymbolListPanel.getAdjPreferredSize(false);

            // The selected option's full height is swapped for a header-only height. For example,
            // with layout height 600, a selected file option of height 150 and a header of 20, the
            // height becomes 470.
            if (userSymbolRadioButton.isSelected()) {
                pref.height -= pref1.height;
                pref.height += headerOnlyPref.height;
            } else if (fileRadioButton.isSelected()) {
                pref.height -= pref2.height;
                pref.height += headerOnlyPref.height;
            } else if (customerFieldRadioButton.isSelected()) {
                pref.height -= pref3.height;
                pref.height += headerOnlyPref.height;
            } else if (accountRadioButton.isSelected()) {
                pref.height -= pref4.height;
                pref.height += headerOnlyPref.height;
            } else if (lmeMetalRadioButton.isSelected()) {
                pref.height -= pref5.height;
                pref.height += headerOnlyPref.height;
            } else if (pairsSymbolRadioButton.isSelected()) {
                pref.height -= pref6.height;
                pref.height += headerOnlyPref.height;
            } else if (spreadsRadioButton.isSelected()) {
                pref.height -= pref7.height;
                pref.height += headerOnlyPref.height;
            }     

            //should be max height of each item plus the top symbol list name panel
            pref.height += pref4.height;
        }

        return pref;        
    }

    /** initialize the components */
    private void initComponents()
    {
        //create buttons
        userSymbolRadioButton = new GroupRadio();
        // Each GroupRadio listens to itself, so it calls updateState as soon as it becomes
        // selected.
        fileRadioButton = new GroupRadio();
        customerFieldRadioButton = new GroupRadio();
        accountRadioButton = new GroupRadio();
        lmeMetalRadioButton = new GroupRadio();
        pairsSymbolRadioButton = new GroupRadio();
        spreadsRadioButton = new GroupRadio();

        // The group allows one selected option at a time. Clearing it first means the basic option
        // becomes the only starting choice.
        buttonGroup = new ButtonGroup();
        buttonGroup.add(userSymbolRadioButton);
        buttonGroup.add(fileRadioButton);
        buttonGroup.add(customerFieldRadioButton);
        buttonGroup.add(accountRadioButton);
        buttonGroup.add(lmeMetalRadioButton);
        buttonGroup.add(pairsSymbolRadioButton);
        buttonGroup.add(spreadsRadioButton);
        buttonGroup.clearSelection();

        // This fires updateState through GroupRadio, which returns at once because
        // ignoreUpdateState is still true. listNamePanel does not exist yet.
        userSymbolRadioButton.setSelected(true);
        fileRadioButton.setSelected(false);
        accountRadioButton.setSelected(false);
        customerFieldRadioButton.setSelected(false);
        lmeMetalRadioButton.setSelected(false);
        pairsSymbolRadioButton.setSelected(false);
        spreadsRadioButton.setSelected(false);

        //create panels
        listNamePanel = new SymbolListNamePanel();
        userSymbolListPanel = new UserSymbolListPanel();
        fileSymbolGroupPanel = new FileSymbolGroupList();        
        customerFieldPanel = new CustomerFieldSymbolGroupList();        
        oeAccountGroupPanel = new OEAccountSymbolGroupList();
        lmeMetalGroupPanel = new LMESymbolGroupList();
        pairsSymbolGroupPanel = new PairsSymbolGroupPanel();
        spreadsGroupPanel = new UserSpreadsSymbolGroupPanel();

        // Each option becomes a row with its radio on the left and its panel filling the rest.
        userSymbolListRadioPanel = createGroupPanel(userSymbolRadioButton, userSymbolListPanel);
        fileSymbolGroupRadioPanel = createGroupPanel(fileRadioButton, fileSymbolGroupPanel); 
        customerFieldRadioPanel = createGroupPanel(customerFieldRadioButton,customerFieldPanel);
        oeAccountGroupRadioPanel = createGroupPanel(accountRadioButton, oeAccountGroupPanel);
        lmeMetalGroupRadioPanel = createGroupPanel(lmeMetalRadioButton, lmeMetalGroupPanel);
        pairsSymbolGroupRadioPanel = createGroupPanel(pairsSymbolRadioButton, pairsSymbolGroupPanel);
        spreadsGroupRadioPanel = createGroupPanel(spreadsRadioButton, spreadsGroupPanel);

        // Rows hold the name panel (1), a 0px spacer, the "Symbol List Type" label (3), a 10px
        // gap, and then one row per option (5 to 11). An option whose feature is unsupported
        // leaves its row empty.
        JPanel panel = new JPanel(new FormLayout("fill:default:grow",
            "default, 0px, default, 10px, default, default, default, default, default, default, default"));

        JLabel symbolListTypeLabel = new JLabel("Symbol List Type");

        panel.add(listNamePanel, cell.xy(1, 1));
        panel.add(symbolListTypeLabel, cell.xy(1, 3));
        panel.add(userSymbolListRadioPanel, cell.xy(1, 5));
        panel.add(fileSymbolGroupRadioPanel, cell.xy(1, 6));
        // Optional options are only placed on screen when their feature is available. Their panels
        // still exist, and updateState and load still call them.
        if (isCustomerFieldFeatureAvailable())
        {
            panel.add(customerFieldRadioPanel, cell.xy(1, 7));
        }
        panel.add(oeAccountGroupRadioPanel, cell.xy(1, 8));
        if (LMEMetalsUtil.isFeatureSupported())
        {
            panel.add(lmeMetalGroupRadioPanel, cell.xy(1, 9));
        }
        if (PairsUtil.isFeatureSupported())
        {
            panel.add(pairsSymbolGroupRadioPanel, cell.xy(1, 10));
        }
        if (isUserSpreadFeatureSupported())
        {
            panel.add(spreadsGroupRadioPanel, cell.xy(1, 11));
        }
        
        // Every mode other than NEW, including a copy, gets the edit title.
        if (editMode != SymbolListWizard.Mode.NEW)
        {
            setContent("Edit Symbol List", panel);
        }
        else
        {
            setContent("Create New Symbol List", panel);
        }
    }

    private boolean isUserSpreadFeatureSupported()
    {
        // Delegates to the user spread utilities. The same check decides both placement on screen
        // and whether load may select this option.
        return UserSpreadDataUtils.isFeatureSupported();                
    }

    /**
     * A radio that refreshes the whole page when it is chosen.
     */
    private class GroupRadio extends JRadioButton implements ItemListener
    {
        public GroupRadio()
        {
            // The 5 pixel right margin separates the radio from the bordered option panel beside
            // it.
            NSwingUtils.setMargin(this, new Insets(0, 0, 0, 5));
            addItemListener(this);
        }

        public void itemStateChanged(ItemEvent e)
        {
            // A switch fires DESELECTED for the old button and SELECTED for the new one. Reacting
            // only to SELECTED makes updateState run once per switch.
            if (e.getStateChange() == ItemEvent.SELECTED)
                updateState();
        }
    }
    
    private void setDefaultSymbolListName(String defaultName)
    {            
        // Called by FileSymbolGroupList after a browse, so the name follows the chosen file
        // without a radio change.
        listNamePanel.setDefaultSymbolListName(defaultName);
    }

    private void updateState()
    {
        if (ignoreUpdateState)
            return;

        // Clears the suggestion first. If the newly chosen option offers none, an untouched name
        // field empties instead of keeping the last option's name. For example, going from Pairs
        // to Basic changes "Pairs" to "".
        listNamePanel.setDefaultSymbolListName(null);

        // Every option is refreshed on each call. Only the selected one pushes a default name, so
        // the order of these calls does not matter.
        updateState(userSymbolListRadioPanel, userSymbolListPanel, userSymbolRadioButton);
        updateState(fileSymbolGroupRadioPanel, fileSymbolGroupPanel, fileRadioButton);
        updateState(oeAccountGroupRadioPanel, oeAccountGroupPanel, accountRadioButton);
        updateState(customerFieldRadioPanel, customerFieldPanel, customerFieldRadioButton);
        updateState(lmeMetalGroupRadioPanel, lmeMetalGroupPanel, lmeMetalRadioButton);
        updateState(pairsSymbolGroupRadioPanel, pairsSymbolGroupPanel, pairsSymbolRadioButton);
        updateState(spreadsGroupRadioPanel, spreadsGroupPanel, spreadsRadioButton);
    }

    private void updateState(JPanel mainPanel, BaseGroupPanel panel, JRadioButton radio)
    {
        // The LME option only counts as selected when the wizard was opened with showLME.
        // Otherwise it is treated as unselected even if its radio is set.
        boolean isSelected = radio.isSelected();
        if (lmeMetalRadioButton == radio){
            isSelected = radio.isSelected() && showLME;
        }

        // Highlights the chosen panel's border and enables its controls. All other panels are
        // disabled so their inputs cannot be changed.
        panel.setSelected(isSelected);
        ViewUtil.setEnabledComponent(panel, isSelected);

        if (isSelected)
        {
            // The panel's suggestion may be null, which the name panel turns into "". It only
            // replaces the name if the user has not typed one.
            listNamePanel.setDefaultSymbolListName(panel.getDefaultSymbolListName());
        }

        // When editing or copying, the type cannot change. Radios are hidden and only the selected
        // option stays on screen. Its highlight border is then removed, but it stays enabled.
        if (editMode != SymbolListWizard.Mode.NEW)
        {
            radio.setVisible(false);
            mainPanel.setVisible(isSelected);
            panel.setVisible(isSelected);

            panel.setSelected(false);
        }
        else
        {
            // In NEW mode the LME option is hidden and unselected when showLME is false. All other
            // options stay visible so the user can pick any of them.
            if (lmeMetalRadioButton == radio && !showLME){
                radio.setVisible(false);
                mainPanel.setVisible(false);
                panel.setVisible(false);
                panel.setSelected(false);
            }
            else
            {
                radio.setVisible(true);
                panel.setVisible(true);
                mainPanel.setVisible(true);
            }
        }
    }

    // =========================================================================
    // WINDOW TITLE value.
    // =========================================================================
    public String getTitle()
    {
        return TITLE;
    }

    // =========================================================================
    // Load the panels from the given existing user symbol list
    // =========================================================================
    public void load()
    {
        // Resets the header on each load, because the wizard may show this page again.
        if (editMode != SymbolListWizard.Mode.NEW)
        {
            setContentHeader("Edit Symbol List");
        }
        else
        {
            setContentHeader("Create New Symbol List");
        }
                
        // When there is no list, only updateState runs. The name panel is not cleared and no radio
        // is changed.
        if (groupList != null)
        {
            listNamePanel.loadFrom(groupList);
            // Clears the group so exactly one radio is chosen below, whatever was selected before.
            buttonGroup.clearSelection();

            // Types are tested in this order and the first match wins. A customer field list keeps
            // its type in edit or copy mode even when the feature is off. LME, pairs and spread
            // lists need their feature, or they fall back to the basic option.
            if (groupList.isFileGroup())            
                fileRadioButton.setSelected(true);
            else if (groupList.isCustomerFieldGroup() && (isCustomerFieldFeatureAvailable() || editMode != SymbolListWizard.Mode.NEW))
                customerFieldRadioButton.setSelected(true);
            else if (groupList.isGlobalGroup())
                accountRadioButton.setSelected(true);
            else if (groupList.isLMEGroup() && LMEMetalsUtil.isFeatureSupported())
                lmeMetalRadioButton.setSelected(true);
            else if (groupList.isMonitoredPairsGroup() && PairsUtil.isFeatureSupported())
                pairsSymbolRadioButton.setSelected(true);
            else if (groupList.isUserSpreadsGroup() && isUserSpreadFeatureSupported())
                spreadsRadioButton.setSelected(true);
            else
                userSymbolRadioButton.setSelected(true);

            // Every panel reads the list, not just the chosen one. Each panel checks the list's
            // type itself and ignores lists of other types.
            userSymbolListPanel.loadFrom(groupList);
            fileSymbolGroupPanel.loadFrom(groupList);
            customerFieldPanel.loadFrom(groupList);
            oeAccountGroupPanel.loadFrom(groupList);
            lmeMetalGroupPanel.loadFrom(groupList);
            pairsSymbolGroupPanel.loadFrom(groupList);
            spreadsGroupPanel.loadFrom(groupList);
        }

        // The radio changes above already ran updateState before the panels were loaded. Running
        // it again here takes the default name from the loaded data, such as a file name or a
        // metal group name.
        updateState();
    }

    private boolean isCustomerFieldFeatureAvailable()
    {
        // Reads the availability flag from the shared customer field groups instance.
        return CustomerFieldGroups.getInstance().isFeatureAvailable();
    }


    // =========================================================================
    // Save the data in the panels to the symbol list currently being edited.
    // A renamed copy is made when an existing or copied list gets a new name.
    // =========================================================================
    public GroupList save()
    {
        // groupList must not be null here, because its name is read at once. The comparison uses
        // the trimmed text from the name field.
        GroupList group = groupList;
        String origName = groupList.getName();
        String nameNow = listNamePanel.getGroupName();
        boolean nameChanged = ! nameNow.equals(origName);

        // A list that is edited or copied and then renamed is saved into a copy made under the new
        // name. The field is repointed so later saves from this wizard use the copy. A NEW list is
        // written in place.
        if (nameChanged &&
            ((editMode == SymbolListWizard.Mode.COPIED_NEW) ||
            (editMode == SymbolListWizard.Mode.EDIT))
        )
        {
            group = groupList.makeCopy(origName, nameNow);
            groupList = group;
        }

        // The name is written before the type settings so both land on the same list, the copy
        // when there is one.
        listNamePanel.saveTo(group);

        // Only the chosen option writes its settings. The type setters inside each saveTo mark the
        // list's type. The basic option writes nothing, so only the name is stored for it.
        if (userSymbolRadioButton.isSelected())
        {
            userSymbolListPanel.saveTo(group);
        }
        else if (fileRadioButton.isSelected())
        {
            fileSymbolGroupPanel.saveTo(group);            
        }
        else if (customerFieldRadioButton.isSelected())
        {                                                   
            customerFieldPanel.saveTo(group);
        }
        else if (accountRadioButton.isSelected())
        {
            oeAccountGroupPanel.saveTo(group);
        }
        else if (lmeMetalRadioButton.isSelected())
        {
            lmeMetalGroupPanel.saveTo(group);
        }
        else if (pairsSymbolRadioButton.isSelected())
        {
            pairsSymbolGroupPanel.saveTo(group);
        }
        else if (spreadsRadioButton.isSelected())
        {
            spreadsGroupPanel.saveTo(group);
        }


        return group;
    }

    // =========================================================================
    // Processing for validity test on the panel
    // =========================================================================
    public boolean checkValidPrevPage() {
        // Going back from this page is never blocked.
        return true;
    }

    public boolean checkValid() {
        ArrayList<String> errors = new ArrayList<String>();

        // Check if the name entered is OK
        boolean valid = listNamePanel.checkValid(errors);

        if (valid)
        {
            // Only the option the user chose is validated, matching what save() writes.
            if (userSymbolRadioButton.isSelected())
            {
                valid = userSymbolListPanel.checkValid(errors);
            }
            else if (fileRadioButton.isSelected())
            {
                valid = fileSymbolGroupPanel.checkValid(errors);
            }
            else if (customerFieldRadioButton.isSelected())
            {
                valid = customerFieldPanel.checkValid(errors);
            }
            else if (accountRadioButton.isSelected())
            {
                valid = oeAccountGroupPanel.checkValid(errors);
            }
            else if (lmeMetalRadioButton.isSelected())
            {
                valid = lmeMetalGroupPanel.checkValid(errors);
            }

            else if (pairsSymbolRadioButton.isSelected())
            {
                valid = pairsSymbolGroupPanel.checkValid(errors);
            }
            else if (spreadsRadioButton.isSelected())
            {
                valid = spreadsGroupPanel.checkValid(errors);
            }
        }

        // Only the first message is shown. A panel that returns false without adding a message
        // blocks the page with no dialog, as the LME panel does.
        if (! valid && errors.size() > 0) showError(errors.get(0));

        return valid;
    }

    private JPanel createGroupPanel(JRadioButton inRadioButton, JPanel containerPanel)
    {
        // A null panel gives a null row.
        if (containerPanel == null) return null;

        JPanel radioPanel = new JPanel(new BorderLayout());
        // Placing the radio at NORTH of its own panel keeps it at the top-left beside a tall
        // option panel instead of centred vertically.
        radioPanel.add(inRadioButton, BorderLayout.NORTH);

        JPanel optionPanel = new JPanel(new BorderLayout(0, 0));
        optionPanel.add(radioPanel, BorderLayout.WEST);
        optionPanel.add(containerPanel, BorderLayout.CENTER);

        // A 10 pixel gap below each option row.
        optionPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));

        return optionPanel;
    }

    /**
     * Tracks whether the name field still holds a suggested name or text the user typed, so
     * suggestions never overwrite the user's own name.
     */
    public class SymbolListNamePanel extends BaseGroupPanel
    {
        /**
         * 20 columns sets only the preferred width. The field grows with its layout column.
         */
        private JTextField symbolListNameField = new JTextField(20);        

        private String defaultName = null;

        private String origListName = null;

        /**
         * True until the user edits the field. Only then do type suggestions stop replacing the
         * text.
         */
        private boolean currentIsDefaultName = true;

        /**
         * Set around programmatic setText, so the document events it fires are not taken as user
         * edits.
         */
        private boolean ignoreDefaultNameUpdate = false;

        public SymbolListNamePanel()
        {
            super();
            initComponents();
        }
        
        private void setDefaultSymbolListName(String name)
        {
            // Null becomes "" and other names are trimmed. For example, a suggestion of " Pairs "
            // is stored and shown as "Pairs".
            if (name != null) name = name.trim();
            if (name == null) name = "";

            defaultName = name;

            // A name the user typed, such as "Metals", survives later type changes because
            // currentIsDefaultName is false then.
            if (currentIsDefaultName)
            {                
                ignoreDefaultNameUpdate = true;
                symbolListNameField.setText(name);
                ignoreDefaultNameUpdate = false;
            }
        }

        private void initComponents()
        {
           JLabel label = new JLabel("Symbol List Name");

           JLabel noteLabel = new JLabel("( the list name is also used as the text for Quote Watch buttons )");

           // Selecting all on focus lets typing replace a suggested name in one step.
           symbolListNameField.addFocusListener(new FocusListener() {
                public void focusLost(FocusEvent e) { }

                public void focusGained(FocusEvent e) {
                    symbolListNameField.selectAll();
                }
            });

           symbolListNameField.getDocument().addDocumentListener(new DocumentListener(){
                   // Any insert or removal not caused by setDefaultSymbolListName counts as a user
                   // edit. setText fires both a remove and an insert.
                   public void removeUpdate(DocumentEvent e) {
                       if (! ignoreDefaultNameUpdate)
                            currentIsDefaultName = false;
                   }

                   public void insertUpdate(DocumentEvent e) {
                       if (! ignoreDefaultNameUpdate)
                            currentIsDefaultName = false;
                   }

                   // Only attribute changes arrive here, not typed text, so it is ignored.
                   public void changedUpdate(DocumentEvent e) {
                   }
                }
           );

           // Columns are label, gap, growing field, gap and an empty fifth column. Grouping
           // columns 1 and 5 gives them equal widths, which centres the field.
           FormLayout layout = new FormLayout(
               "default, 5dlu, fill:default:grow, 5dlu, default",
               "default, 3dlu, default, 10dlu");

           layout.addGroupedColumn(1);
           layout.addGroupedColumn(5);
           
           JPanel panel = new JPanel(layout);           
                      
           panel.add(label, cell.xy(1, 1));
           panel.add(symbolListNameField, cell.xy(3, 1));

           // The note spans all five columns and is centred under the field.
           panel.add(noteLabel, cell.xyw(1, 3, 5, "C,C"));
           
           setContent(null, panel);
       }

        private String getSymbolListName()
        {
            // Every name read goes through here, so comparisons and saves always use the trimmed
            // text. Null becomes "".
            String name = symbolListNameField.getText();
            if (name != null) name = name.trim();
            if (name == null) name = "";
            return name;
        }

        public void loadFrom(GroupList groupList)
        {
            // This setText is not guarded, so the listener marks the text as user-entered. The
            // next branch sets the flag explicitly either way.
            symbolListNameField.setText("");

            if (groupList != null)
            {                
                // origListName is only replaced when a list is given. checkValid uses it to accept
                // an unchanged name in edit mode.
                origListName = groupList.getName();
                symbolListNameField.setText(origListName);
                currentIsDefaultName = false;
            }

            String name = getSymbolListName();
            // A stored list with an empty name goes back to accepting suggestions, so the chosen
            // type can fill it in.
            if (name.length() == 0) {
                currentIsDefaultName = true;
            }
        }

        public void saveTo(GroupList groupList)
        {
            if (groupList != null)
            {
                String name = getSymbolListName();
                // The name is written both as the "Name" property and through setName.
                groupList.put("Name", name);
                groupList.setName(name);
            }
        }

        public String getGroupName()
        {            
            return getSymbolListName();                      
        }

        public boolean checkValid(List<String> errors)
        {
            String name = getSymbolListName();
            if (name != null) name = name.trim();

            // A blank name, or one made only of spaces, always fails.
            if (name == null || name.length() == 0)
            {
                errors.add("Please enter a symbol list name.");
                return false;
            }
            else
            {
                // check if such a group already exists

                // if the group name is unchanged, hence we're editing it, we want to return OK.
                boolean sameName = (origListName != null && origListName.equals(name));

                // Only EDIT skips the uniqueness check for an unchanged name. In COPIED_NEW mode
                // the copied name still matches the stored original, so it is rejected and the
                // copy must be renamed.
                if (sameName && (editMode == SymbolListWizard.Mode.EDIT))
                    return true;                           

                // any other symbol list with the same name makes it invalid
                boolean valid = true;

                // Looks the trimmed name up among the master user's stored symbol lists by exact
                // key. Any hit fails, including another existing list when an edit renames onto
                // it.
                SettingsCollection settingsCollection = UserData.getMasterUser().getSettingsCollection(2);
                GroupList groupList = (GroupList) settingsCollection.get(name);

                if (groupList != null) {
                    valid = false;
                }

                if (! valid)
                {
                    errors.add("The symbol list name is already used. Please enter a unique name.");
                }

                return valid;
            }
        }

        public String getDefaultSymbolListName()
        {
            // The name panel never offers a suggestion of its own.
            return null;
        }

        /**
         * Wraps a list for display. toString gives the list name, or "" when the wrapped list is
         * null.
         */
        class GroupListWrapper
        {
            public GroupListWrapper(GroupList groupList)
            {
                this.groupList = groupList;
            }

            GroupList groupList = null;

            @Override
            public String toString()
            {
                if (groupList != null)
                    return groupList.getName();
                else
                    return "";
            }
        }
    }    

    /**
     * The basic option has no settings. Loading and saving do nothing and validation always
     * passes.
     */
    private class UserSymbolListPanel extends BaseGroupPanel
    {
        public UserSymbolListPanel()
        {
            super();
            initComponents();
        }

        private void initComponents()
        {
            JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 5));
            panel.add(new JLabel("Basic symbol list with symbols manually entered by user."));            

            setContent("Basic Symbol List", panel);
        }

        public void loadFrom(GroupList groupList) {            
        }

        public void saveTo(GroupList groupList) {     
        }

        public boolean checkValid(List<String> errors) {
            return true;
        }

        public String getDefaultSymbolListName()
        {
            // No suggestion, so choosing this option clears a name the user has not typed.
            return null;
        }
    }
    
    /**
     * The option for lists built from monitored pair symbols. It has no settings beyond the type.
     */
    private class PairsSymbolGroupPanel extends BaseGroupPanel
    {
        public PairsSymbolGroupPanel()
        {
            super();
            initComponents();
        }

        private void initComponents()
        {
            JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 5));
            panel.add(new JLabel("Symbol List with custom Pair Symbols created in the Pairs ticket"));

            setContent("Include Monitored Pair Symbols", panel);
        }

        public void loadFrom(GroupList groupList) {

            if (groupList.isMonitoredPairsGroup())
            {
            }
        }

        public void saveTo(GroupList groupList) {
            // The list is only marked as a pairs group while this radio is chosen. save() already
            // calls this only in that case.
            if (pairsSymbolRadioButton.isSelected())
                groupList.setMonitoredPairsGroup();
        }

        public boolean checkValid(List<String> errors) {
            return true;
        }

        public String getDefaultSymbolListName()
        {
            // Suggested list name when this option is chosen and the user has not typed a name.
            return "Pairs";
        }
    }


    /**
     * The option for lists built from user strategy symbols. It behaves like the pairs option with
     * its own type and name.
     */
    private class UserSpreadsSymbolGroupPanel extends BaseGroupPanel
    {
        public UserSpreadsSymbolGroupPanel()
        {
            super();
            initComponents();
        }

        private void initComponents()
        {
            JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 5));
            panel.add(new JLabel("Symbol List containing symbols from the User Strategies window"));

            setContent("Include User Defined Strategy Symbols", panel);
        }

        public void loadFrom(GroupList groupList) {

            if (groupList.isUserSpreadsGroup())
            {
            }
        }

        public void saveTo(GroupList groupList) {
            // The type is set only while this option's radio is chosen.
            if (spreadsRadioButton.isSelected())
                groupList.setUserSpreadsGroup();
        }

        public boolean checkValid(List<String> errors) {
            return true;
        }

        public String getDefaultSymbolListName()
        {
            return "User Strategies";
        }
    }

    private class FileSymbolGroupList extends BaseGroupPanel
    {
        /**
         * browseButton opens the chooser. currentFile is the last file loaded or browsed and is
         * the source of the suggested name. dialogResult holds the last chooser result.
         */
        private JButton browseButton; // buttons to browse for a custom file
        private JTextField fileNameField;
        private JCheckBox reloadCB;
        private NumberSpinner minuteSpinner;
        private int dialogResult;
        private File currentFile;

        public FileSymbolGroupList()
        {
            super();
            initComponents();
        }

        private void initComponents()
        {
            browseButton = new JButton(BROWSE);
            browseButton.addActionListener(new ActionListener() {
               public void actionPerformed(ActionEvent e)
               {
                  fileDialog(FileSymbolGroupList.this);
               }
            });

            fileNameField = new JTextField();

            JPanel filePanel = new JPanel(new BorderLayout(5, 5));
            filePanel.add(browseButton, BorderLayout.WEST);
            filePanel.add(fileNameField, BorderLayout.CENTER);

            reloadCB = new JCheckBox(RELOAD_PROMPT);

            minuteSpinner = new NumberSpinner();
            // Minutes between reloads: initial value 5, range 1 to 10000, step 1.
            minuteSpinner.setModel(new SpinnerNumberModel(5, 1, 10000, 1));
            minuteSpinner.setValue(new Integer(5));
            NSwingUtils.setSpinnerEditorColumns(minuteSpinner, 3);

            JLabel minuteLabel = new JLabel(MINUTE_STRING);

            JPanel reloadPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));                 
            reloadPanel.add(reloadCB);
            reloadPanel.add(minuteSpinner);
            reloadPanel.add(minuteLabel);

            JPanel panel = new JPanel(new BorderLayout());
            panel.add(filePanel, BorderLayout.NORTH);
            panel.add(reloadPanel, BorderLayout.SOUTH);
            panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

            setContent(FROM_FILE_PROMPT, panel);
        }

        public void loadFrom(GroupList groupList) {
            // Cleared first so a list of another type offers no file-based suggestion. The path
            // text and reload controls are left as they were for such lists.
            this.currentFile = null;

            if (groupList != null && groupList.isFileGroup())
            {
                String fileName = groupList.getFileName();
                if (fileName != null)
                {
                    fileNameField.setText(fileName);
                    this.currentFile = new File(fileName);
                }

                reloadCB.setSelected(groupList.isFileReload());
                // The stored reload minutes are shown as is in the spinner.
                minuteSpinner.setValue(groupList.getFileReloadTime());
            }
        }

        public void saveTo(GroupList groupList) {

            // Marks the list as a file group, then stores the trimmed path, the reload flag and
            // the minutes.
            groupList.setFileGroup();
            groupList.setFileSettings(fileNameField.getText().trim(), reloadCB.isSelected(), getReloadTime());
        }

        /**
         * return the reload time in minutes from the spinner, or 5 if it cannot be read
        */

       private int getReloadTime()
       {
           // 5 is kept when the spinner value is null or cannot be read. A Number is truncated
           // with intValue. Any other value is parsed from its text, so "12" gives 12 and "abc"
           // keeps 5 after printing the stack trace.
           int reloadTime = 5;

           Object value = minuteSpinner.getValue();
           if (value != null)
           {
               try
               {
                   if (value instanceof Number)
                       reloadTime = ((Number) value).intValue();
                   else
                       reloadTime = Integer.parseInt(value.toString());
               }
               catch (Exception e)
               {
                   e.printStackTrace();
               }
           }

           return reloadTime;
       }

        private void fileDialog(Container parent)
        {
              // JFileChooser uses the parent folder when given a file, so browsing reopens where
              // the last file was picked. The chosen font is applied before the dialog shows.
              JFileChooser fileChooser = new JFileChooser(previousFileLocation);
              View.changeFontStatic(fileChooser, LAFSettings.getDialog_UniCode_Font());
              fileChooser.setMultiSelectionEnabled(false);

              // Adds a "txt" filter to the chooser's file type choices.
              CustomFilter filterText = new CustomFilter("txt", "Text");
              fileChooser.addChoosableFileFilter(filterText);

              dialogResult = fileChooser.showOpenDialog(parent);

              // Cancelling or closing the dialog leaves the path, currentFile and the remembered
              // location unchanged.
              if (dialogResult == JFileChooser.APPROVE_OPTION) {
                 File groupFile = fileChooser.getSelectedFile();

                 // Stored in the static field, so every later chooser in any wizard starts here.
                 previousFileLocation = groupFile;

                 processFile(groupFile);
              }
        }

        private void processFile(File groupFile)
        {
            this.currentFile = groupFile;

            // The field shows the absolute path, which is what saveTo stores.
            String filePath = groupFile.getAbsolutePath();
            fileNameField.setText(filePath);

            // A suggestion is only pushed while the file option is chosen. For example, picking
            // metals.txt suggests "metals.txt", with its extension.
            if (fileRadioButton.isSelected())
                SymbolListWizardDetailsPanel.this.setDefaultSymbolListName(getDefaultSymbolListName());
        }

        public boolean checkValid(List<String> errors) {

           boolean valid = false;

           // Only a non-blank path is required. The file itself is not checked here.
           String file = fileNameField.getText();
           if (file != null)
           {
               file = file.trim();
           }

           valid = (file != null && file.length() > 0);

            if (! valid)
            {
                errors.add("Please select the symbol file location.");
            }

            return valid;
        }

        public String getDefaultSymbolListName()
        {
            // currentFile changes only on load or browse, so a typed path does not change the
            // suggestion.
            if (this.currentFile != null)
            {
                return currentFile.getName();
            }

            return null;
        }
    }

    /**
     * The option that builds a list from a customer field chosen in a combo.
     */
    private class CustomerFieldSymbolGroupList extends BaseGroupPanel {

       private NJComboBox customerFieldCombo = new NJComboBox();

       public CustomerFieldSymbolGroupList()
       {
           super();
           initComponents();
       }

       private void initComponents() {

          // Fills the combo once, at construction, from the shared customer field groups instance.
          // Null entries are skipped, and a null or empty list leaves the combo empty.
          List<CustomerFieldID> list = CustomerFieldGroups.getInstance().getFieldIDList();

          if (list != null && list.size() > 0)
          {
              for (CustomerFieldID field : list)
              {
                  if (field != null)
                      customerFieldCombo.addItem(field);
              }
          }

          // Starts with no choice, so validation fails until the user picks a field.
          customerFieldCombo.setSelectedIndex(-1);

          JPanel panel = new JPanel(new FormLayout(
                  "5px, default, 5px, default, 5px:grow",
                  "5px, default, 5px:grow"));

          panel.add(new JLabel("Customer Field"), cell.xy(2, 2));
          panel.add(customerFieldCombo, cell.xy(4, 2));

          setContent(CUSTOMER_FIELD_STR, panel);
       }

       private CustomerFieldID getCustomerField()
       {
           return (CustomerFieldID) customerFieldCombo.getSelectedItem();
       }

        public void loadFrom(GroupList inGroupList) {

            // -1 means no selection. It stays -1 for other list types or when the stored ID is not
            // in the combo.
            int selectIndex = -1;

            int selectFieldID = -1;

            if (inGroupList != null && inGroupList.isCustomerFieldGroup())
            {
                selectFieldID = inGroupList.getCustomerFieldID();
            }
            
            if (selectFieldID != -1)
            {
                // Finds the combo entry with the stored ID. For example, stored ID 7 held by the
                // third entry selects index 2. An ID no longer offered leaves the combo empty.
                for (int index = 0; index < customerFieldCombo.getItemCount(); ++index)
                {
                    CustomerFieldID field = (CustomerFieldID) customerFieldCombo.getItemAt(index);
                    if (selectFieldID == field.getID())
                    {
                        selectIndex = index;
                        break;
                    }
                }
            }

            customerFieldCombo.setSelectedIndex(selectIndex);            
        }

        public void saveTo(GroupList groupList) {
            // The type is set even with no field chosen. The ID is only written when a field is
            // selected, which checkValid requires first.
            groupList.setCustomerFieldGroup();
            CustomerFieldID field = getCustomerField();            
            if (field != null)            
                groupList.setCustomerFieldID(field.getID());
        }

        public boolean checkValid(List<String> errors) {

            boolean valid = false;
            if (customerFieldCombo.getSelectedItem() != null) {
                valid = true;
            }

            if (! valid)
            {
                errors.add("Please select customer field.");
            }

            return valid;
        }

        public String getDefaultSymbolListName()
        {
            CustomerFieldID field = getCustomerField();
            if (field != null)
            {
                // The chosen field's title becomes the suggested list name.
                return field.getTitle();
            }

            return null;
        }
    }
    
    /**
     * The accounts option. Available accounts are shown in a tree on the left and chosen accounts
     * in a list on the right, with checkboxes for which symbol sets to include. The class is the
     * action listener for the add and remove buttons, the tree's callback interface and the
     * drag-and-drop listener.
     */
    private class OEAccountSymbolGroupList extends BaseGroupPanel implements ActionListener, OEAccountTreeInterface, DNDListener
    {
       private OEAccountTreeView accountTreeView = null;
       private AccountDNDList selectedList = null;
       private JButton removeButton;
       private JButton addButton;    
       /**
        * Eleven symbol set checkboxes. Each maps to one show flag on GroupList in loadFrom, saveTo
        * and checkValid.
        */
       private JCheckBox pendingOrdersCB, openTargetsCB, pendingTargetsCB, allTargetsCB, openPositionsCB, closedPositionsCB, tradedTodayCB,
       myPendingOrdersCB, myOpenTargetsCB, myPendingTargetsCB, myTargetsCB;
       
       public OEAccountSymbolGroupList()
       {
          super();
          initComponents();           
       }
       
       private void initComponents()
       {
           pendingOrdersCB = new JCheckBox(PENDING_ORDERS_STR);
           myPendingOrdersCB = new JCheckBox(MY_PENDING_ORDERS_STR);
           openTargetsCB = new JCheckBox(OPEN_TARGETS_STR);
           pendingTargetsCB = new JCheckBox(PENDING_TARGETS_STR);
           allTargetsCB = new JCheckBox(ALL_TARGETS_STR);
           myOpenTargetsCB = new JCheckBox(MY_OPEN_TARGETS_STR);
           myPendingTargetsCB = new JCheckBox(MY_PENDING_TARGETS_STR);
           myTargetsCB = new JCheckBox(MY_TARGETS_STR);
           openPositionsCB = new JCheckBox(OPEN_POSITIONS_STR);
           closedPositionsCB = new JCheckBox(CLOSED_POSITIONS_STR);
           tradedTodayCB = new JCheckBox(TRADED_TODAY_STR);

           initCheckBoxOrRadio(pendingOrdersCB);
           initCheckBoxOrRadio(myPendingOrdersCB);
           initCheckBoxOrRadio(openTargetsCB);
           initCheckBoxOrRadio(pendingTargetsCB);
           initCheckBoxOrRadio(allTargetsCB);
           initCheckBoxOrRadio(myOpenTargetsCB);
           initCheckBoxOrRadio(myPendingTargetsCB);
           initCheckBoxOrRadio(myTargetsCB);
           initCheckBoxOrRadio(openPositionsCB);
           initCheckBoxOrRadio(closedPositionsCB);
           initCheckBoxOrRadio(tradedTodayCB);

           // Overrides insertion so that dropping an account group adds its accounts instead of
           // the group itself.
           selectedList = new AccountDNDList()
           {
               public int insertElement(Object element)
               {
                   int value = 0;

                   // a dropped account group adds every account of the selected groups
                   if (element instanceof OEMessageAccountGroup)
                   {
                       // The dropped group object is not used. Every group selected in the tree is
                       // expanded and each child's user object is inserted. For example, two
                       // selected groups with 3 and 2 accounts give 5 inserts.
                       TreePath[] groupPaths = accountTreeView.getTree().getSelectionPaths();

                       for (TreePath groupPath : groupPaths)
                       {
                           Object groupNodeObj = groupPath.getLastPathComponent();

                           if (groupNodeObj instanceof DefaultMutableTreeNode)
                           {                        
                               DefaultMutableTreeNode groupNode = (DefaultMutableTreeNode) groupNodeObj;                               

                               int numAccountsInGroup = groupNode.getChildCount();
                               for (int i=0;i<numAccountsInGroup;i++)
                               {
                                   TreeNode childNode = groupNode.getChildAt(i);
                                   if (childNode instanceof DefaultMutableTreeNode)
                                   {
                                       DefaultMutableTreeNode accountNode = (DefaultMutableTreeNode) childNode;

                                       Object account = accountNode.getUserObject();
                                       value = super.insertElement(account);
                                   }
                               }
                           }
                       }
                   }
                   else
                   {
                       value = super.insertElement(element);
                   }

                   // Returns the result of the last insert, or 0 if nothing was inserted.
                   return value;
               }
           };

           selectedList.addMouseListener(new MouseAdapter()
           {
              public void mouseClicked(MouseEvent e)
              {
                 // A double-click removes the selected entries, the same as the remove button.
                 if (e.getClickCount() >= 2)
                 {
                    removeItemsFromSource();
                 }
              }
           });

           selectedList.setCellRenderer(new AllAccountRenderer());

           // A new list starts with the accounts named in the order entry defaults. loadFrom
           // replaces them for a stored accounts list.
           selectedList.setListData( getDefaultAccounts() );

           // The action commands are the localised labels, which actionPerformed compares. The
           // buttons themselves show only icons.
           addButton = new JButton(ViewDefaults.getMoveAllRightImageIcon());
           removeButton = new JButton(ViewDefaults.getMoveAllLeftImageIcon());
           addButton.addActionListener(this);
           addButton.setActionCommand(ADD_STR);
           removeButton.addActionListener(this);
           removeButton.setActionCommand(REMOVE_STR);

           // Read once, at construction. An empty list disables the accounts option, as checked
           // below.
           List<OEMessageAccount> accounts = OEServerConnection.getAccountCollection().getAccountList();

           accountTreeView = new OEAccountTreeView(this);
           accountTreeView.setPreferredSize(ACCOUNT_VIEW_SIZE);
           accountTreeView.setSendSelectedEvent(false);

           DNDTransferHandler dndHandler = null;
                    
           // If the handler cannot be built, the stack trace is printed and drag and drop stays
           // off. The buttons, double-click and tree callbacks still work.
           try {
               dndHandler = new DNDTransferHandler(this);
           } catch (ClassNotFoundException ex) {
               ex.printStackTrace();
           }
           if (dndHandler != null)
           {
                // The same handler serves the tree as a drag source and the list as a drop target.
                // Drag is also enabled on the list itself.
                accountTreeView.setTransferHandler(dndHandler); //this is for the sending side
                selectedList.setTransferHandler(dndHandler); //this is for the receiving side    
                selectedList.setDragEnabled(true);                
           }

           JPanel availableAccountsPanel = new JPanel(new BorderLayout());
           availableAccountsPanel.add(new DividerTitle(AVAILABLE_ACCOUNTS_STR, 2), BorderLayout.NORTH);

           JPanel selectedAccountsPanel = new JPanel(new BorderLayout());
           selectedAccountsPanel.add(new DividerTitle(SELECTED_ACCOUNTS_STR, 2), BorderLayout.NORTH);

           JScrollPane scroller = new JScrollPane(selectedList, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
           scroller.setPreferredSize(ACCOUNT_VIEW_SIZE);

           // With no accounts, the option cannot be chosen, and a read-only wrapped notice
           // replaces the tree at the same size.
           if (accounts.size() == 0)
           {
               accountRadioButton.setEnabled(false);

               JTextArea textArea = new JTextArea(LOGIN_REQUIRED_STR);
               textArea.setBorder(new LineBorder(Color.GRAY));
               textArea.setEditable(false);
               textArea.setWrapStyleWord(true);
               textArea.setLineWrap(true);
               textArea.setPreferredSize(ACCOUNT_VIEW_SIZE);
               availableAccountsPanel.add(textArea, BorderLayout.CENTER);
           }
           else
           {
               accountRadioButton.setEnabled(true);
               availableAccountsPanel.add(accountTreeView, BorderLayout.CENTER);
           }

           selectedAccountsPanel.add(scroller, BorderLayout.CENTER);

           // Growing rows above and below centre the two buttons vertically between the columns.
           JPanel buttonPanel = new JPanel(new FormLayout(
                   "5px, fill:default, 5px",
                   "5px:grow, default,  10px, default, 5px:grow"));

           buttonPanel.add(addButton, cell.xy(2, 2));
           buttonPanel.add(removeButton, cell.xy(2, 4));

           JPanel symbolSetsPanel = createCheckBoxPanel();

           // Tree, buttons and list sit side by side in row 2. The symbol set box spans all three
           // columns in row 4 and is centred.
           JPanel accountOptionPanel = new JPanel(new FormLayout(
                   "5px, default, default, default, 5px",
                   "5px, fill:pref:grow, 10px, default, 5px"));           
           accountOptionPanel.add(availableAccountsPanel, cell.xy(2, 2));
           accountOptionPanel.add(buttonPanel, cell.xy(3, 2));
           accountOptionPanel.add(selectedAccountsPanel, cell.xy(4, 2));
           accountOptionPanel.add(symbolSetsPanel, cell.xyw(2, 4, 3, "C,C"));

           setContent(ACCOUNT_TITLE_STR, accountOptionPanel);
       }

        private JPanel createCheckBoxPanel()
        {
            JPanel dividerLine1 = new JPanel();
            dividerLine1.setBorder(new LineBorder(Color.GRAY));
            // Each divider is a 1 pixel tall bordered panel. The minimum size keeps it visible
            // when the layout is tight.
            dividerLine1.setPreferredSize(new Dimension(10, 1));
            dividerLine1.setMinimumSize(new Dimension(10, 1));
            
            JPanel dividerLine2 = new JPanel();
            dividerLine2.setBorder(new LineBorder(Color.GRAY));
            dividerLine2.setPreferredSize(new Dimension(10, 1));
            dividerLine2.setMinimumSize(new Dimension(10, 1));

            // Growing outer columns centre two checkbox columns. The left column holds the general
            // sets and the right column the "my" versions.
            JPanel panel = new JPanel(new FormLayout(
               "10px:grow, default, 20px, default, 10px:grow",
                   "5px, default, 1dlu, default, 1dlu, default, 1dlu, default, 1dlu, default, 1dlu, default, 1dlu, default, 1dlu, default, 5px"));
            panel.setBorder(ViewDefaults.getTitleBorder(SYMBOL_SETS_TO_INCLUDE_STR));

            // Row 2 holds the pending orders pair and row 4 the first divider. Rows 6 to 10 hold
            // targets, row 12 the second divider, and rows 14 and 16 positions and traded today.
            panel.add(pendingOrdersCB, cell.xy(2, 2));            
            panel.add(myPendingOrdersCB, cell.xy(4, 2));
            panel.add(dividerLine1, cell.xyw(2, 4, 3));

            panel.add(openTargetsCB, cell.xy(2, 6));
            panel.add(pendingTargetsCB, cell.xy(2, 8));
            panel.add(allTargetsCB, cell.xy(2, 10));

            panel.add(myOpenTargetsCB, cell.xy(4, 6));
            panel.add(myPendingTargetsCB, cell.xy(4, 8));
            panel.add(myTargetsCB, cell.xy(4, 10));

            panel.add(dividerLine2, cell.xyw(2, 12, 3));

            panel.add(openPositionsCB, cell.xy(2, 14));
            panel.add(closedPositionsCB, cell.xy(2, 16));
            panel.add(tradedTodayCB, cell.xy(4, 14));            

            return panel;
        }

        private Vector<OEMessageAccount> getDefaultAccounts()
        {
            // return the accounts named in the market data accounts list of the order entry defaults

            OrderEntryDefaults defaults = OESettingsData.getDefaults();            

            // An empty vector is returned when there are no defaults or no account collection.
            Vector<OEMessageAccount> list = new Vector<OEMessageAccount>();

            if (defaults != null)
            {   
                OEAccountCollection allAccounts = OEServerConnection.getAccountCollection();

                if (allAccounts != null)
                {
                    // The property holds names joined by "|". For example, "A|B|C" where B is
                    // unknown gives accounts [A, C], because names that do not resolve are
                    // skipped.
                    String accountsList = defaults.getProperty(null, "market.data.accounts.list", "");
                    String [] accountNames = accountsList.split("\\" + DELIMITER);

                    for (String accountName : accountNames)
                    {
                        OEMessageAccount account = allAccounts.getAccountByName(accountName);
                        if (account != null)
                            list.add(account);
                    }
                }
            }

            return list;
        }

        private Vector<OEMessageAccount> getSavedAccounts(GroupList inGroupList)
        {
            Vector<OEMessageAccount> vector = new Vector<OEMessageAccount>();
            // The list fills the supplied vector.
            inGroupList.getAccountList(vector);
            return vector;
        }

        public void loadFrom(GroupList inGroupList) {
            // Lists of other types leave the default accounts and the current checkbox states
            // untouched.
            if (inGroupList != null && inGroupList.isGlobalGroup())
            {
                selectedList.setListData(getSavedAccounts(inGroupList));

                pendingOrdersCB.setSelected(inGroupList.isShowPendingOrders());
                openTargetsCB.setSelected(inGroupList.isShowOpenTargets());
                pendingTargetsCB.setSelected(inGroupList.isShowPendingTargets());
                allTargetsCB.setSelected(inGroupList.isShowAllTargets());
                openPositionsCB.setSelected(inGroupList.isShowOpenPositions());
                closedPositionsCB.setSelected(inGroupList.isShowClosedPositions());
                tradedTodayCB.setSelected(inGroupList.isShowTradedToday());

                myPendingOrdersCB.setSelected(inGroupList.isShowMyPendingOrders());
                myOpenTargetsCB.setSelected(inGroupList.isShowMyOpenTargets());
                myPendingTargetsCB.setSelected(inGroupList.isShowMyPendingTargets());
                myTargetsCB.setSelected(inGroupList.isShowMyTargets());
            }
        }

        public void saveTo(GroupList groupList)
        {
            ArrayList<OEMessageAccount> selectedAccounts = new ArrayList<OEMessageAccount>();
            
            // Copies the list in its displayed order and skips null entries.
            for (int i=0; i<selectedList.getModel().getSize(); i++)
            {
                OEMessageAccount account = (OEMessageAccount) selectedList.getModel().getElementAt(i);
                if (account != null)
                    selectedAccounts.add(account);
            }

            // Marks the list as an accounts group before storing the accounts and the eleven
            // flags.
            groupList.setGlobalGroup();
            groupList.setAccountList(selectedAccounts);

            groupList.setShowPendingOrders(pendingOrdersCB.isSelected());
            groupList.setShowOpenTargets(openTargetsCB.isSelected());
            groupList.setShowPendingTargets(pendingTargetsCB.isSelected());
            groupList.setShowAllTargets(allTargetsCB.isSelected());
            groupList.setShowOpenPositions(openPositionsCB.isSelected());
            groupList.setShowClosedPositions(closedPositionsCB.isSelected());
            groupList.setShowTradedToday(tradedTodayCB.isSelected());

            groupList.setShowMyPendingOrders(myPendingOrdersCB.isSelected());
            groupList.setShowMyOpenTargets(myOpenTargetsCB.isSelected());
            groupList.setShowMyPendingTargets(myPendingTargetsCB.isSelected());
            groupList.setShowMyTargets(myTargetsCB.isSelected());
        }

        public boolean checkValid(List<String> errors) {

           boolean valid = false;

           // Accounts are checked first. An empty list only reports the account message, even when
           // no box is ticked.
           if (selectedList.getModel().getSize() > 0)
           {
               if (!(pendingOrdersCB.isSelected() || openTargetsCB.isSelected() || pendingTargetsCB.isSelected()
                   || allTargetsCB.isSelected() || openPositionsCB.isSelected() || closedPositionsCB.isSelected()
                   || tradedTodayCB.isSelected()
                   || myPendingOrdersCB.isSelected() || myOpenTargetsCB.isSelected() || myPendingTargetsCB.isSelected()
                   || myTargetsCB.isSelected()
                   ))
               {
                    errors.add("You must select at least one Symbol Set to include.");
               }
               else
               {
                    valid = true;
               }               
           }
           else
           {
                errors.add("You must select at least one Account.");
           }        

           return valid;
        }

       public void actionPerformed(ActionEvent e) {
           String actionCommand = e.getActionCommand();

           // Add only asks the tree view to refresh. Accounts reach selectedList through
           // insertElement, which accountChanged calls.
           if (ADD_STR.equals(actionCommand))
           {
              addItemsToDestination(null);
           }
           else if (REMOVE_STR.equals(actionCommand))
           {
              removeItemsFromSource();
           }
       }

       public void accountChanged(OEMessage orderMessage) {

           // The root adds every known account. A group message adds the accounts whose long IDs
           // it carries in fields of type 60. A single account is inserted directly.
           if (orderMessage instanceof OEMessageAccountRoot)
           {
               OEAccountCollection accountCollection = OEServerConnection.getAccountCollection();

               for (OEMessageAccount account : accountCollection.getAccountList())
               {
                   selectedList.insertElement(account);
               }
           }
           else if (orderMessage instanceof OEMessageAccountGroup)
           {
               Vector<OEField> accountList = orderMessage.findFieldsVector(60);

               OEAccountCollection accountCollection = OEServerConnection.getAccountCollection();
               if (accountCollection != null)
               {
                   for (OEField field : accountList)
                   {
                       if (field instanceof OEFieldLong)
                       {
                           OEMessageAccount account = accountCollection.getAccount( ((OEFieldLong) field).getInteger() );
                           selectedList.insertElement(account);
                       }
                   }
               }
           }
           else if (orderMessage instanceof OEMessageAccount)
           {
               selectedList.insertElement(orderMessage);
           }
       }

       /**
        * Tree callback answers: show read-only accounts, use the dialog font, and report no link
        * (0 and false).
        */
       public boolean displayReadOnlyAccounts() {
           return true;
       }

       public Font getAccountFont() {
           return LAFSettings.getDialogFont();
       }

       public int getLinked() {
           return 0;
       }

       public boolean isAccountLinked() {
           return false;
       }

        public String getDefaultSymbolListName()
        {
            return null;
        }

       public void addItemsToDestination(JComponent destComp)
       {
           // destComp is ignored. The call goes straight to the tree view.
           accountTreeView.refreshAccount();
       }

       public void removeItemsFromSource()
       {           
           // Removes every selected entry. Nothing happens when nothing is selected.
           List<Object> selectedObjects = selectedList.getSelectedValuesList();
           if (selectedObjects != null && !selectedObjects.isEmpty())
           {
               for (Object obj : selectedObjects)
               {
                   selectedList.removeElement(obj);
               }
           }
       }              
    }

    /**
     * The LME option. One radio picks a metal for a watch list and the other a metal for an active
     * list. The watch combo also offers a general watch entry.
     */
    private class LMESymbolGroupList extends BaseGroupPanel
    {
        /**
         * The general watch pseudo-metal. MetalWrapper compares against this exact instance, and
         * saveTo stores it as an empty metal name.
         */
        private LMEMetal generalWatch = new LMEMetal("LME Watch", "LME Watch");
                        
        JRadioButton metalWatchRadio = new JRadioButton("LME Watch List");
        JRadioButton metalActiveRadio = new JRadioButton("LME Active List");

        JComboBox metalWatchComboBox = new JComboBox();
        JComboBox metalActiveComboBox = new JComboBox();

        public LMESymbolGroupList()
        {
            super();
            initComponents();            
        }

        private void initComponents() {

           // Both combos built at field initialisation are replaced here before being laid out.
           metalWatchComboBox = createMetalsComboBox(true);
           metalActiveComboBox = createMetalsComboBox(false);

           ButtonGroup group = new ButtonGroup();
           group.add(metalWatchRadio);
           group.add(metalActiveRadio);

           initCheckBoxOrRadio(metalWatchRadio);
           initCheckBoxOrRadio(metalActiveRadio);

           JPanel panel = new JPanel(new FormLayout(
                "5px, default, 15dlu, default, 5px",
                "5px, default, 2px, default, 2px, default, 5px"));

           panel.add(metalWatchRadio, cell.xy(2, 2));
           panel.add(metalWatchComboBox, cell.xy(4, 2, "L,C"));

           panel.add(metalActiveRadio, cell.xy(2, 4));
           panel.add(metalActiveComboBox, cell.xy(4, 4, "L,C"));

           setContent("LME Metals Watch or Active List", panel);

           // Starts with the watch radio chosen and neither combo selected.
           reset();
        }

        private JComboBox<MetalWrapper> createMetalsComboBox(boolean isWatchList)
        {            
            // The suffix builds group names, such as "Copper Watch" or "Copper Active".
            String suffix = "Active";
                       
            List<LMEMetal> list = LMEMetalsList.getMetalsList();

            if (isWatchList)
            {
                suffix = "Watch";
                // The general watch entry is added only to the watch list, after the metals.
                list.add(generalWatch);
            }   

            NJComboBox<MetalWrapper> comboBox = new NJComboBox<MetalWrapper>();
            comboBox.setMaximumRowCount(20);
                        
            for (LMEMetal metal : list)
            {
                MetalWrapper wrapper = new MetalWrapper(metal, suffix);
                comboBox.addItem(wrapper);
            }

            // The combo's width is taken from the general watch text rather than from every item.
            comboBox.setPrototypeDisplayValue(new MetalWrapper(generalWatch, suffix));
            //End with no selection since after the default selection this will be the largest size to display (and unfortunately fixed size in this case)
            comboBox.setSelectedIndex(-1);

            return comboBox;            
        }

        private void reset()
        {
            metalWatchRadio.setSelected(true);
            metalWatchComboBox.setSelectedIndex(-1);
            metalActiveComboBox.setSelectedIndex(-1);
        }

        public void loadFrom(GroupList inGroupList) {

            // Resetting first means a list of another type leaves the panel blank.
            reset();
            
            if (inGroupList != null && inGroupList.isLMEGroup())
            {
                String suffix = inGroupList.isLMEWatchList() ? "Watch" : "Active";

                if (inGroupList.isLMEGeneralWatchList())
                {
                    metalWatchRadio.setSelected(true);
                    // A new wrapper matches the combo entry because MetalWrapper equality compares
                    // only the metal.
                    metalWatchComboBox.setSelectedItem(new MetalWrapper(generalWatch, "Watch"));
                }
                else
                {
                    MetalWrapper selectedMetal = null;

                    // An unknown metal name leaves selectedMetal null, so the combo ends with no
                    // selection.
                    LMEMetal metal = LMEMetalsUtil.getMetalForName(inGroupList.getLMEMetal());
                    if (metal != null)
                    {
                        selectedMetal = new MetalWrapper(metal, suffix);
                    }                    

                    // Any LME list that is not an active list is loaded into the watch side.
                    if (inGroupList.isLMEActiveList())
                    {
                        metalActiveRadio.setSelected(true);
                        metalActiveComboBox.setSelectedItem(selectedMetal);
                    }
                    else
                    {
                        metalWatchRadio.setSelected(true);
                        metalWatchComboBox.setSelectedItem(selectedMetal);
                    }
                }
            }
        }

        public void saveTo(GroupList groupList)
        {
            if (metalWatchRadio.isSelected())
            {               
                MetalWrapper wrapper = (MetalWrapper) metalWatchComboBox.getSelectedItem();
                // With no metal chosen nothing is written, and the list keeps its previous type.
                if (wrapper == null) return;
                
                LMEMetal metal = wrapper.metal;

                // the general watch list is saved with an empty metal name
                String metalName = "";
                // For example, choosing "LME Watch" stores "" and choosing a metal stores its
                // name.
                if ( ! generalWatch.equals(metal) )
                {
                    metalName = metal.getName();
                }

                groupList.setLMEWatch(metalName);
                groupList.setLMEGroup();
            }
            else if (metalActiveRadio.isSelected())
            {
                MetalWrapper wrapper = (MetalWrapper) metalActiveComboBox.getSelectedItem();
                if (wrapper == null) return;                

                LMEMetal metal = wrapper.metal;

                String metalName = metal.getName();

                groupList.setLMEActive(metalName);
                groupList.setLMEGroup();
            }            
        }

        public boolean checkValid(List<String> errors)
        {
            // Only the combo beside the chosen radio must have a selection. No message is added,
            // so the page is blocked without a dialog.
            if (metalActiveRadio.isSelected())
            {
                return metalActiveComboBox.getSelectedIndex() != -1;
            }
            else if (metalWatchRadio.isSelected())
            {
                return metalWatchComboBox.getSelectedIndex() != -1;                
            }

            return false;
        }

        /**
         * Shows the metal name in the combo and carries the group name suggested for it.
         */
        private class MetalWrapper
        {
            LMEMetal metal;
            String display = null;
            String groupName = null;

            public MetalWrapper(LMEMetal metal, String suffix)
            {
                this.metal = metal;

                // The general watch entry keeps its own name as the group name. Other metals get
                // the suffix, so "Copper" with "Active" gives "Copper Active".
                if (metal == generalWatch)
                {
                    display = metal.getName();
                    groupName = display;                    
                }
                else
                {
                    display = metal.getName();
                    groupName = metal.getName() + " " + suffix;
                }
            }            

            public String getGroupName()
            {
                return groupName;
            }

            @Override
            public String toString() {
                return display;
            }

            @Override
            public int hashCode() {
                // The hash, like equals, depends only on the metal, so wrappers for the same metal
                // with different suffixes are equal.
                final int prime = 31;
                int result = 1;
                result = prime * result + ((metal == null) ? 0 : metal.hashCode());
                return result;
            }

            @Override
            public boolean equals(Object obj) {
                if (this == obj)
                    return true;
                if (obj == null)
                    return false;
                if (getClass() != obj.getClass())
                    return false;
                MetalWrapper other = (MetalWrapper) obj;
                if (metal == null) {
                    if (other.metal != null)
                        return false;
                } else if (!metal.equals(other.metal))
                    return false;
                return true;
            }         
        }

        public String getDefaultSymbolListName()
        {                  
           // The suggestion comes from the combo beside the chosen radio. It is null when that
           // combo has no selection.
           if (metalWatchRadio.isSelected())
           {               
               MetalWrapper wrapper = (MetalWrapper) metalWatchComboBox.getSelectedItem();
               if (wrapper != null)
               {
                   return wrapper.getGroupName();
               }
           }
           else if (metalActiveRadio.isSelected())
           {
                MetalWrapper wrapper = (MetalWrapper) metalActiveComboBox.getSelectedItem();
                if (wrapper != null)
                {
                    return wrapper.getGroupName();
                }
           }

           return null;
        }        
    }

    /**
     * The common frame for every option. It has an optional title divider above a content panel,
     * and a border that marks the chosen option. setContent must run in each subclass constructor
     * before setSelected or getAdjPreferredSize is used.
     */
    private abstract class BaseGroupPanel extends JPanel
    {
        // ----- control border for whether "selected" or not -----
        Border selectedBorder    = BorderFactory.createLineBorder(LAFSettings.getFocusColor());
        /**
         * Both borders are one pixel wide, so switching between them does not shift the layout.
         */
        Border notSelectedBorder = BorderFactory.createEmptyBorder(1, 1, 1, 1);

        JPanel contentPanel = null;
        JComponent headerComp = null;

        public void setContent(String header, JPanel panel)
        {
            // With a title, the content gets a side and bottom line that joins the divider above
            // it, plus 5 pixel padding. Without a title, as for the name panel, there is no
            // border.
            if (header != null) headerComp = ViewDefaults.getTitleDivider(header, 0);
            contentPanel = new JPanel(new BorderLayout());
            contentPanel.add(panel, BorderLayout.CENTER);
            if (header != null)
                contentPanel.setBorder(BorderFactory.createCompoundBorder(
                        BorderFactory.createMatteBorder(0, 1, 1, 1, LAFSettings.getWindowBorderColor()),
                        BorderFactory.createEmptyBorder(5,5,5,5)
                        ));

            JPanel containerPanel = new JPanel(new BorderLayout());
            if (headerComp != null) containerPanel.add(headerComp, BorderLayout.NORTH);
            containerPanel.add(contentPanel, BorderLayout.CENTER);

            // The container is added once. A second call would add a second container to the
            // panel.
            this.setLayout(new BorderLayout());
            this.add(containerPanel);

            // Every option starts unhighlighted until updateState chooses one.
            setSelected(false);
        }

        public Dimension getAdjPreferredSize(boolean includeContent)
        {
            // Takes the larger width and the larger height of the header and, when asked, the
            // content.
            Dimension pref = new Dimension(0, 0);

            if (headerComp != null)
            {
               Dimension dim = headerComp.getPreferredSize();
               if (pref.width < dim.width)
                    pref.width = dim.width;
               if (pref.height < dim.height)
                    pref.height = dim.height;
            }

            if (includeContent)
            {
                Dimension dim = contentPanel.getPreferredSize();
                if (pref.width < dim.width)
                     pref.width = dim.width;
                if (pref.height < dim.height)
                     pref.height = dim.height;
            }

            return pref;
        }

        public void setSelected(boolean selected)
        {
            // The content is only shown or hidden when HIDE_IF_NOT_SELECTED is set. Otherwise only
            // the border changes.
            if (selected)
            {
                this.setBorder(selectedBorder);
                if (HIDE_IF_NOT_SELECTED) this.contentPanel.setVisible(true);
            }
            else
            {
                this.setBorder(notSelectedBorder);
                if (HIDE_IF_NOT_SELECTED) this.contentPanel.setVisible(false);
            }            
        }

        /**
         * Subclass contract. load() passes a non-null list. saveTo is only called for the chosen
         * option. checkValid adds messages to errors. getDefaultSymbolListName returns null when
         * there is no suggestion.
         */
        public abstract void loadFrom(GroupList inGroupList);

        public abstract void saveTo(GroupList groupList);

        public abstract boolean checkValid(List<String> errors);

        public abstract String getDefaultSymbolListName();
    }
}
