/*
 * Builds a preferences panel with one card per security type (stocks, options, futures), switched
 * by three grouped toggle buttons. Each card lets the user move server destinations between an
 * available list and an excluded list and reorder the available list. It also lets the user add,
 * edit, delete, duplicate or rename custom destinations, which are shown in a tree grouped by
 * parent destination. A card fills its available list from OEServerConnection.getDestinations(),
 * filtered by its security type number. refreshDestinationTree() then rebuilds the tree from the
 * master user's stored custom destinations and appends the usable ones to that list. Exclusions
 * and the optional custom order are saved to and loaded from OrderEntryDefaults under keys built
 * from the context's settings prefix, the card's tags and its type number, and the outer panel
 * forwards saveSettings, loadSettings and enableSortButtons2 to all three cards.
 */
package com.rentazo.fa.view.oe;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.CustomDestinationUtils;
import com.rentazo.fa.data.oe.OEDestinations;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.algo.AlgoDateTimeHelper;
import com.rentazo.fa.data.oe.algo.AlgoStrategy;
import com.rentazo.fa.data.oe.algo.AlgoStrategyUtil;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.lang.DefaultActionsLangBundle;
import com.rentazo.fa.view.DNDListener;
import com.rentazo.fa.view.SelectedStringsDNDList;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.fa.view.laf.LookAndFeelUtil;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.MarketHours;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.TimeZone;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.DropMode;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.JTree;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.plaf.FontUIResource;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Panel used for configuring the custom destinations. Handles the security type toggle state and laying out the
 * sub-components.
 */
public class DestinationPrefsPanel extends JPanel implements ActionListener
{

    /**
     * Source of the localized captions and messages that the static constants below read once,
     * when the class is first loaded.
     */
    private static ResourceHandler theStringBundle =
            ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle",
                    IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    /**
     * Second bundle, looked up by the class name of DefaultActionsLangBundle, supplying the list
     * labels and the include and exclude action strings.
     */
    private static ResourceBundle actionStringBundle =
            ResourceBundle.getBundle(DefaultActionsLangBundle.class.getName());

    /**
     * Captions of the three toggle buttons; each also serves as the button's action command and as
     * its CardLayout card name, so the three must differ for the cards to be told apart.
     */
    private final static String STOCKS_STR = theStringBundle.getString("PL_SecurityStocks");

    private final static String OPTIONS_STR = theStringBundle.getString("PL_SecurityOptions");

    private final static String FUTURES_STR = theStringBundle.getString("PL_SecurityFutures");

    /**
     * Separator used when building per-parameter keys such as p0.name and p0.value in
     * refreshDestinationTree.
     */
    public static final String DOT = ".";

    public static final String TYPE = "type";

    private static final String DESTINATIONS_AVAILABLE_STR =
            theStringBundle.getString("OETDPP_DestinationsAvailable");

    private static final String USER_DEFINED_STR = theStringBundle.getString("OETDPP_UserDefined");

    private static final String ADD_STR = theStringBundle.getString("OETDPP_Add");

    private static final String EDIT_STR = theStringBundle.getString("OETDPP_Edit");

    private static final String DELETE_STR = theStringBundle.getString("OETDPP_Delete");

    private static final String DUPLICATE_STR = theStringBundle.getString("OETDPP_Duplicate");

    private static final String RENAME_STR = theStringBundle.getString("OETDPP_Rename");

    /**
     * Delete confirmation text; the custom destination's name and a question mark are appended to
     * it before it is shown.
     */
    private static final String CONFIRM_DELETE_TEXT_STR =
            theStringBundle.getString("OETDPP_ConfirmDeleteText");

    private static final String CONFIRM_DELETE_TITLE_STR =
            theStringBundle.getString("OETDPP_ConfirmDeleteTitle");

    /**
     * Prompt and title of the input dialog that getNewDestinationName repeats until it gets an
     * acceptable name.
     */
    private static final String RENAME_TEXT_STR = theStringBundle.getString("OETDPP_RenameText");

    private static final String RENAME_TITLE_STR = theStringBundle.getString("OETDPP_RenameTitle");

    /**
     * Shown when checkNameConflicts rejects a new name, after which the rename prompt comes back.
     */
    private static final String DEST_EXISTS_STR = theStringBundle.getString("OETDPP_DestExists");

    /**
     * Shown instead of the create dialog when Add is clicked while OEServerConnection reports no
     * connection.
     */
    private static final String OE_SERVER_CONNECTION_LOST_STR =
            theStringBundle.getString("OETDPP_OEServerConnectionLost");

    private static final String AVAIL_DESTINATION_LABEL =
            actionStringBundle.getString("BAP_AvailableDestinationsLabel");

    private static final String EXCLUDE_DESTINATION_LABEL =
            actionStringBundle.getString("BAP_ExcludeDestinationLabel");

    /**
     * Action commands of the include (left arrow) and exclude (right arrow) buttons;
     * actionPerformed dispatches on these strings, so they must differ from each other and from
     * the tree button captions.
     */
    private static final String INCLUDE_STR = actionStringBundle.getString("BAP_Remove_String");

    private static final String EXCLUDE_STR = actionStringBundle.getString("BAP_Add_String");

    private static final String USE_SORT_STR = "Enable Custom Sorting";

    /**
     * Action commands of the up and down arrow buttons, which carry icons but no text.
     */
    private static final String SORT_UP_STR = "SORT_UP";

    private static final String SORT_DOWN_STR = "SORT_DOWN";

    /**
     * At most one of these toggles is selected at a time through securityTypeButtonGroup, and
     * stocks starts selected.
     */
    private JToggleButton stocksButton = new JToggleButton(STOCKS_STR);

    private JToggleButton optionsButton = new JToggleButton(OPTIONS_STR);

    private JToggleButton futuresButton = new JToggleButton(FUTURES_STR);

    private ButtonGroup securityTypeButtonGroup = new ButtonGroup();

    /**
     * One card per security type, created in the constructor with type numbers 3, 2 and 1
     * respectively.
     */
    private DestinationSecurityTypePrefsPanel stocksPanel;

    private DestinationSecurityTypePrefsPanel optionsPanel;

    private DestinationSecurityTypePrefsPanel futuresPanel;

    /**
     * Holds the three cards in a CardLayout keyed by the toggle captions; showSecurityType and
     * actionPerformed both cast its layout to CardLayout.
     */
    JPanel mainPanel;

    /**
     * Arrow icons shared by all three cards: right for exclude, left for include, up and down for
     * reordering.
     */
    private final Icon excludeIcon = ViewDefaults.getMoveRightImageIcon();

    private final Icon includeIcon = ViewDefaults.getMoveLeftImageIcon();

    private final Icon upIcon = ViewDefaults.getMoveUpImageIcon();

    private final Icon downIcon = ViewDefaults.getMoveDownImageIcon();

    public DestinationPrefsPanel(OrderEntryDefaults defaults,
            boolean restrictUserDefineTreeSize, CustomDestinationUtils.Context context)
    {
        // Each card gets its own count key and per-entry key stem, so the three exclusion lists
        // are stored apart in the same OrderEntryDefaults.
        stocksPanel =
                new DestinationSecurityTypePrefsPanel(3,
                        defaults, restrictUserDefineTreeSize, context,
                        "excluded.stocks.dests.count",
                        "excluded.stocks.dest");
        optionsPanel =
                new DestinationSecurityTypePrefsPanel(2, defaults,
                        restrictUserDefineTreeSize, context,
                        "excluded.options.dests.count",
                        "excluded.options.dest");
        futuresPanel =
                new DestinationSecurityTypePrefsPanel(1, defaults,
                        restrictUserDefineTreeSize, context,
                        "excluded.futures.dests.count",
                        "excluded.futures.dest");

        // Empty border of 5 pixels at the top and 10 on the other three sides.
        setLayout(new BorderLayout());
        setBorder(new EmptyBorder(5, 10, 10, 10));

        // Toggle strip goes north; the card area below takes the center and so gets the remaining
        // space.
        final JPanel securityTypeSelectionPanel = createSecurityTypeSelectionPanel();
        add(securityTypeSelectionPanel, BorderLayout.NORTH);

        // Cards are added under the same captions the toggle buttons send as action commands,
        // which lets actionPerformed show a card straight from the command.
        mainPanel = new JPanel(new CardLayout());
        mainPanel.add(STOCKS_STR, stocksPanel);
        mainPanel.add(OPTIONS_STR, optionsPanel);
        mainPanel.add(FUTURES_STR, futuresPanel);
        add(mainPanel, BorderLayout.CENTER);
        // Called after all children are in place, so the dialog font call is given the finished
        // component tree.
        View.changeFontStatic(this, ViewDefaults.dialogFont);
    }

    private JPanel createSecurityTypeSelectionPanel()
    {
        // Each toggle's action command is its caption, and the outer panel listens to all three.
        final JPanel buttonPanel = new JPanel(new FlowLayout());
        buttonPanel.add(stocksButton);
        buttonPanel.add(optionsButton);
        buttonPanel.add(futuresButton);
        stocksButton.setActionCommand(STOCKS_STR);
        optionsButton.setActionCommand(OPTIONS_STR);
        futuresButton.setActionCommand(FUTURES_STR);
        stocksButton.addActionListener(this);
        optionsButton.addActionListener(this);
        futuresButton.addActionListener(this);
        securityTypeButtonGroup.add(stocksButton);
        securityTypeButtonGroup.add(optionsButton);
        securityTypeButtonGroup.add(futuresButton);
        // setSelected fires no action event, so no card switch happens here; CardLayout starts on
        // the first card added, which is stocks, so the button and the card agree.
        stocksButton.setSelected(true);
        return buttonPanel;
    }

    /**
     * Show the panel corresponding to the SECURITY_TYPE_ given.
     * 
     * @param securityType
     */
    public void showSecurityType(int securityType)
    {
        // Indexed by security type number: 1 futures, 2 options, 3 stocks, matching the numbers
        // given to the cards; slot 0 holds null, so callers must pass 1 to 3.
        JToggleButton[] btns =
                { null, futuresButton, optionsButton, stocksButton };
        // setSelected does not fire the toggle's action event, so the card is switched explicitly
        // below; the ButtonGroup deselects the other toggles.
        btns[securityType].setSelected(true);
        CardLayout cardLayout = (CardLayout) mainPanel.getLayout();
        // The button's text is the name its card was added under in the constructor.
        cardLayout.show(mainPanel, btns[securityType].getText());
    }

    /**
     * Handle the security type toggle button clicks
     * 
     * @param e -
     *            action event to handle
     */

    @Override
    public void actionPerformed(ActionEvent e)
    {
        // The command is the clicked toggle's caption, which is also its card's name in mainPanel.
        String actionCommand = e.getActionCommand();
        CardLayout cardLayout = (CardLayout) mainPanel.getLayout();
        cardLayout.show(mainPanel, actionCommand);
    }

    /**
     * Save settings
     * 
     * @param defaults
     *            - Settings object to save to
     */
    public void saveSettings(OrderEntryDefaults defaults)
    {
        // Each card writes under its own tags and type number, so the three calls write disjoint
        // keys and their order does not matter.
        stocksPanel.saveSettings(defaults);
        optionsPanel.saveSettings(defaults);
        futuresPanel.saveSettings(defaults);

    }

    /**
     * Load settings
     * 
     * @param defaults -
     *            settings object to load from
     */

    protected void loadSettings(OrderEntryDefaults defaults)
    {
        // Each card resets its lists from the server destinations and the stored custom
        // destinations before reading its saved exclusions and sort order.
        stocksPanel.loadSettings(defaults);
        optionsPanel.loadSettings(defaults);
        futuresPanel.loadSettings(defaults);
    }

    public void enableSortButtons2()
    {
        // Gives each card a first-row selection and sort-arrow state matching its checkbox.
        stocksPanel.enableSortButtons2();
        optionsPanel.enableSortButtons2();
        futuresPanel.enableSortButtons2();
    }

    /**
     * One card: an available list and an excluded list of destinations with arrow buttons between
     * them and sort controls, above a tree of custom destinations; it listens to its own buttons
     * and to tree selection, and is passed to both lists as their DNDListener.
     */
    public class DestinationSecurityTypePrefsPanel extends JPanel implements ActionListener,
            TreeSelectionListener, DNDListener
    {
        private JButton addButton = new JButton(ADD_STR);

        private JButton editButton = new JButton(EDIT_STR);

        private JButton deleteButton = new JButton(DELETE_STR);

        private JButton copyButton = new JButton(DUPLICATE_STR);

        private JButton renameButton = new JButton(RENAME_STR);

        /**
         * Security type number, 1 to 3, that picks the destination filter in updateAvailableDests
         * and forms the allowSorting and sortOrder keys; the constructor overwrites this default.
         */
        private int securityType = 3;

        /**
         * Created in initAvailDestPanel together with the sort buttons and both lists, so they are
         * null until addComponents runs.
         */
        private JButton excludeButton;

        private JButton includeButton;

        private JCheckBox cbxAllowSorting = new JCheckBox(USE_SORT_STR);

        private JButton sortUpButton;

        private JButton sortDownButton;

        private NLabel availDestinationLabel;

        private NLabel excludeDestinationLabel;

        /**
         * Both lists are created in initAvailDestPanel; until then they are null, which is why the
         * constructor builds the components before calling updateAvailableDests.
         */
        private SelectedStringsDNDList availableDestinationList = null;

        private SelectedStringsDNDList excludedDestinationList = null;

        /**
         * Reused for every FormLayout placement in initAvailDestPanel.
         */
        private final CellConstraints cell = new CellConstraints();

        /**
         * Display names of the server destinations offered for this security type, without
         * duplicates; refreshDestinationTree uses it to decide whether a custom destination's
         * parent is available.
         */
        private Vector<String> destinationNames = new Vector<String>();

        /**
         * Hidden root, one child per parent destination, and one leaf per custom destination;
         * leaves are created with allowsChildren false, which is how the handlers tell them from
         * parent nodes.
         */
        private JTree userDefinedTree;

        /**
         * Supplies the settings prefix that starts every key this card reads or writes.
         */
        private CustomDestinationUtils.Context context;

        /**
         * When true, the user-defined panel's preferred size is shrunk so the tree does not set
         * the dialog's size.
         */
        private boolean restrictUserDefineTreeSize = true;

        /**
         * Key suffix holding the number of excluded destinations, such as
         * excluded.stocks.dests.count.
         */
        String excludedCountTag;

        /**
         * Key stem for each excluded destination; entry i is stored under the stem, a dot and i.
         */
        String excludedTag;

        public DestinationSecurityTypePrefsPanel(int securityType, OrderEntryDefaults defaults,
                boolean restrictUserDefineTreeSize, CustomDestinationUtils.Context context,
                String excludedCountTag, String excludedTag)
        {
            this.securityType = securityType;
            this.restrictUserDefineTreeSize = restrictUserDefineTreeSize;
            this.excludedCountTag = excludedCountTag;
            this.excludedTag = excludedTag;
            this.context = context;
            // Fields are set first because building the tree panel reads
            // restrictUserDefineTreeSize, and the lists must exist before updateAvailableDests
            // clears and fills them.
            addComponents();
            updateAvailableDests();
        }

        private void addComponents()
        {
            // The destination lists go north at their preferred height and the tree panel takes
            // the center, so extra height goes to the tree.
            final JPanel topPanel = new JPanel(new BorderLayout());
            final JPanel destsPanel = createDestinationsAvailablePanel();
            topPanel.add(destsPanel, BorderLayout.CENTER);
            final JPanel userDefinedPanel = createUserDefinedPanel();
            // Local panel, separate from the outer class's mainPanel field, that holds everything
            // in this card.
            final JPanel mainPanel = new JPanel(new BorderLayout());
            mainPanel.setBorder(new EmptyBorder(5, 10, 10, 10));
            mainPanel.add(topPanel, BorderLayout.NORTH);
            mainPanel.add(userDefinedPanel, BorderLayout.CENTER);
            setLayout(new BorderLayout());
            add(mainPanel, BorderLayout.CENTER);

            // Runs after both create methods, since it names the buttons, lists and tree those
            // methods create.
            setComponentNames();
            View.changeFontStatic(mainPanel, ViewDefaults.dialogFont);
        }

        private void setComponentNames()
        {
            // Names are fixed identifiers that do not depend on the localized captions.
            this.addButton.setName("button.dest.add");
            this.editButton.setName("button.dest.edit");
            this.deleteButton.setName("button.dest.delete");
            this.copyButton.setName("button.dest.copy");
            this.renameButton.setName("button.dest.rename");

            this.excludeButton.setName("button.dest.exclude");
            this.includeButton.setName("button.dest.include");

            this.userDefinedTree.setName("tree.dest.userdefined");

            this.cbxAllowSorting.setName("checkbox.custom.sorting");

            // The exclude and include buttons were named above as well; these later names are the
            // ones they keep.
            this.excludeButton.setName("button.exclude");
            this.includeButton.setName("button.include");
            this.sortUpButton.setName("button.sort.up");
            this.sortDownButton.setName("button.sort.down");

            this.availableDestinationList.setName("list.available.dests");
            this.excludedDestinationList.setName("list.excluded.dests");

            // Every card names the shared outer toggle buttons, always with the same values.
            stocksButton.setName("button.stocks");
            optionsButton.setName("button.options");
            futuresButton.setName("button.futures");
        }

        private JPanel createDestinationsAvailablePanel()
        {
            final JPanel destsPanel = new JPanel(new BorderLayout());
            destsPanel.setBorder(ViewUtil.getTitleBorder(DESTINATIONS_AVAILABLE_STR));

            // Fills destinationNames with every server display name before the lists exist;
            // updateAvailableDests, run right after construction, clears it and refills it by
            // security type.
            final OEDestinations destinations = OEServerConnection.getDestinations();
            if (destinations != null)
            {
                // Only allow unique destinations into the list
                Vector<String> list = destinations.getDestinationDisplayNames();
                for (String displayName : list)
                {
                    if (!destinationNames.contains(displayName))
                    {
                        destinationNames.add(displayName);
                    }
                }

                // remove dest 'JPMS-FLEX'
                destinationNames.remove("JPMS-FLEX");
            }

            // The labels are created inside initAvailDestPanel, so they can only be made bold
            // after it returns.
            final JPanel availDestPanel = initAvailDestPanel(destinationNames);
            availDestinationLabel.setFontBold();
            excludeDestinationLabel.setFontBold();
            destsPanel.add(availDestPanel);
            return destsPanel;
        }

        @Override
        public void setFont(Font font)
        {
            super.setFont(font);
            // Only explicitly set fonts, not look-and-feel FontUIResource ones, reset the tree's
            // fixed row height to the new font's line height so rows fit the text.
            if (!(font instanceof FontUIResource))
            {
                FontMetrics fm = userDefinedTree.getFontMetrics(font);
                userDefinedTree.setRowHeight(fm.getHeight());
            }
        }

        private JPanel createUserDefinedPanel()
        {
            LookAndFeelUtil.refreshLookAndFeel();
            final JPanel userDefinedPanel = new JPanel(new BorderLayout());
            userDefinedPanel.setBorder(ViewUtil.getTitleBorder(USER_DEFINED_STR));

            // The root is not shown; its children are the parent destination nodes that
            // refreshDestinationTree adds.
            TreeNode root = new DefaultMutableTreeNode();
            userDefinedTree = new JTree(new DefaultTreeModel(root));
            userDefinedTree.setRootVisible(false);
            // A single click expands or collapses a parent node; double clicks are used for
            // editing below.
            userDefinedTree.setToggleClickCount(1);
            userDefinedTree.setShowsRootHandles(true);
            // Renderer without folder or leaf icons, so only the text shows; greyed nodes use HTML
            // text, which this label renderer displays.
            DefaultTreeCellRenderer renderer = new DefaultTreeCellRenderer();
            renderer.setClosedIcon(null);
            renderer.setOpenIcon(null);
            renderer.setLeafIcon(null);
            userDefinedTree.setCellRenderer(renderer);
            // Single selection, since Edit, Delete, Duplicate and Rename each act on the one node
            // from getSelectionPath.
            TreeSelectionModel tsm = new DefaultTreeSelectionModel();
            tsm.setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
            userDefinedTree.setSelectionModel(tsm);
            userDefinedTree.addTreeSelectionListener(this);

            userDefinedTree.addMouseListener(new MouseAdapter()
            {

                @Override
                public void mouseClicked(MouseEvent e)
                {
                    // Any click count above one opens the edit dialog; editSelectedDest itself
                    // ignores parent nodes and an empty selection.
                    if (e.getClickCount() > 1)
                    {
                        editSelectedDest();
                    }
                }
            });

            JScrollPane sp = new JScrollPane(userDefinedTree);
            userDefinedPanel.add(sp, BorderLayout.CENTER);

            // By default, the tree will set the preferred size of the panel
            // to be large enough to include all tree nodes,
            // so in the case of tabbed panes that can make the dialog huge.
            // so change the preferred size.
            if (restrictUserDefineTreeSize)
            {
                // A 10 by 10 preferred size is only a request; BorderLayout still stretches this
                // panel over the center area it is given.
                userDefinedPanel.setPreferredSize(new Dimension(10, 10));
            }

            JPanel userDefinedControlPanel = createUserDefinedControlPanel();
            userDefinedPanel.add(userDefinedControlPanel, BorderLayout.SOUTH);
            return userDefinedPanel;
        }

        private JPanel createUserDefinedControlPanel()
        {
            final JPanel buttonPanel = new JPanel(new FlowLayout());
            buttonPanel.add(addButton);
            buttonPanel.add(editButton);
            buttonPanel.add(deleteButton);
            buttonPanel.add(copyButton);
            buttonPanel.add(renameButton);
            // Action commands are the localized captions, which actionPerformed compares against
            // the same constants.
            addButton.setActionCommand(ADD_STR);
            editButton.setActionCommand(EDIT_STR);
            deleteButton.setActionCommand(DELETE_STR);
            copyButton.setActionCommand(DUPLICATE_STR);
            renameButton.setActionCommand(RENAME_STR);
            // Only Add works with nothing selected; valueChanged enables the other four when a
            // leaf is selected.
            editButton.setEnabled(false);
            deleteButton.setEnabled(false);
            copyButton.setEnabled(false);
            renameButton.setEnabled(false);
            addButton.addActionListener(this);
            editButton.addActionListener(this);
            deleteButton.addActionListener(this);
            copyButton.addActionListener(this);
            renameButton.addActionListener(this);
            return buttonPanel;
        }

        private JPanel initAvailDestPanel(List<String> destinationNames)
        {
            availDestinationLabel = new NLabel(AVAIL_DESTINATION_LABEL);
            // This card is passed to both lists as their DNDListener, whose two methods it
            // implements below.
            availableDestinationList = new SelectedStringsDNDList(true, this);
            availableDestinationList.addElements(destinationNames);
            // The available list asks for 8 visible rows and the excluded list for 10.
            availableDestinationList.setVisibleRowCount(8);

            final JScrollPane availScroll = new JScrollPane(availableDestinationList);
            availScroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);

            excludeDestinationLabel = new NLabel(EXCLUDE_DESTINATION_LABEL);
            excludedDestinationList = new SelectedStringsDNDList(true, this);
            excludedDestinationList.setVisibleRowCount(10);

            final JScrollPane excludeScroll = new JScrollPane(excludedDestinationList);
            excludeScroll
                    .setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);

            // These buttons carry icons only; the action commands are what actionPerformed
            // dispatches on.
            includeButton = new JButton(includeIcon);
            includeButton.setActionCommand(INCLUDE_STR);

            excludeButton = new JButton(excludeIcon);
            excludeButton.setActionCommand(EXCLUDE_STR);

            sortUpButton = new JButton(upIcon);
            sortUpButton.setActionCommand(SORT_UP_STR);

            sortDownButton = new JButton(downIcon);
            sortDownButton.setActionCommand(SORT_DOWN_STR);

            final JPanel availPanel = new JPanel(new BorderLayout());
            final JPanel availButtonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
            availButtonPanel.add(cbxAllowSorting);
            availButtonPanel.add(sortUpButton);
            availButtonPanel.add(sortDownButton);
            availPanel.add(availScroll, BorderLayout.CENTER);
            availPanel.add(availButtonPanel, BorderLayout.SOUTH);

            // One column and five rows: the growing first and last rows center the exclude and
            // include buttons, placed in rows 2 and 4 with a 5dlu gap between them.
            final JPanel buttonPanel =
                    new JPanel(new FormLayout("fill:default", "default:grow, default, 5dlu, "
                            + "default, default:grow"));
            buttonPanel.add(excludeButton, cell.xy(1, 2));
            buttonPanel.add(includeButton, cell.xy(1, 4));

            // Columns: available list, gap, arrow buttons, gap, excluded list, the two list
            // columns at least 75dlu and sharing extra width; rows: labels, a 1dlu gap, then the
            // lists filling the rest.
            final JPanel listPanel =
                    new JPanel(new FormLayout("fill:75dlu:grow, 5dlu, default, 5dlu, fill:75dlu:grow",
                            "default, 1dlu, fill:default:grow"));
            listPanel.add(availDestinationLabel, cell.xy(1, 1));
            listPanel.add(availPanel, cell.xy(1, 3));
            // The arrow column spans all three rows so its growing rows can center the buttons
            // against the lists.
            listPanel.add(buttonPanel, cell.xywh(3, 1, 1, 3));

            listPanel.add(excludeDestinationLabel, cell.xy(5, 1));
            listPanel.add(excludeScroll, cell.xy(5, 3));

            // 5px margins on the left and right of the list panel.
            final JPanel bottomPanel =
                    new JPanel(new FormLayout("5px, fill:default:grow, 5px",
                            "fill:default:grow, 5dlu, default"));
            bottomPanel.add(listPanel, cell.xy(2, 1));

            excludeButton.addActionListener(this);
            includeButton.addActionListener(this);
            sortUpButton.addActionListener(this);
            sortDownButton.addActionListener(this);
            // Each list is tied to the button that moves items out of it: excluded to include,
            // available to exclude.
            excludedDestinationList.setDoubleClickButton(includeButton);
            availableDestinationList.setDoubleClickButton(excludeButton);

            // The sort arrows start disabled; enableSortButtons turns them on only while the
            // checkbox is selected.
            sortUpButton.setEnabled(false);
            sortDownButton.setEnabled(false);

            availableDestinationList.addListSelectionListener(new ListSelectionListener()
            {

                @Override
                public void valueChanged(ListSelectionEvent e)
                {
                    // Only adjusting events trigger the update; the key listener below marks the
                    // list as adjusting on every key press, so keyboard selection changes are
                    // handled too.
                    if (e.getValueIsAdjusting())
                    {
                        enableSortButtons();
                    }
                }
            });

            availableDestinationList.addKeyListener(new KeyListener()
            {

                @Override
                public void keyTyped(KeyEvent e)
                {
                }

                @Override
                public void keyReleased(KeyEvent e)
                {
                }

                @Override
                public void keyPressed(KeyEvent e)
                {
                    availableDestinationList.setValueIsAdjusting(true);
                }
            });

            cbxAllowSorting.addActionListener(new ActionListener()
            {

                @Override
                public void actionPerformed(ActionEvent e)
                {
                    enableSortButtons();
                    // Drag stays on in both modes; with custom sorting, INSERT drops between rows
                    // and drops onto the list itself are accepted so rows can be dragged into a
                    // new order, otherwise ON drop mode and alphabetical sorting apply.
                    availableDestinationList.setDragEnabled(true);
                    availableDestinationList.setDropMode(cbxAllowSorting.isSelected() ? DropMode.INSERT
                            : DropMode.ON);
                    availableDestinationList.setAlphaSort(!cbxAllowSorting.isSelected());
                    availableDestinationList.setOkToDropOnSelf(cbxAllowSorting.isSelected());

                    // remove and re-add the data elements.
                    if (!cbxAllowSorting.isSelected())
                    {
                        // if custom ordering turned off, then sort the data elements.
                        Object[] objValues = availableDestinationList.getAllValues();
                        // Values are copied into a String array and sorted in natural String
                        // order, which is case-sensitive; for example B, a, C becomes B, C, a.
                        String[] values = Arrays.copyOf(objValues, objValues.length, String[].class);
                        Arrays.sort(values);
                        // Clearing and re-adding leaves the list in that sorted order.
                        availableDestinationList.removeAllValues();
                        availableDestinationList.addElements(Arrays.asList(values));
                    }
                }
            });

            return bottomPanel;
        }

        private void enableSortButtons2()
        {
            // With nothing selected in a non-empty list, row 0 is selected first so the arrows
            // have a row to act on; an empty list is left as it is.
            int[] indexes = availableDestinationList.getSelectedIndices();
            if ((indexes == null || indexes.length == 0)
                    && availableDestinationList.getModel().getSize() > 0)
            {
                availableDestinationList.setSelectedIndex(0);
            }
            enableSortButtons();
        }

        private void enableSortButtons()
        {
            // The arrows follow the checkbox alone; the current selection plays no part.
            boolean enabled = cbxAllowSorting.isSelected();
            sortUpButton.setEnabled(enabled);
            sortDownButton.setEnabled(enabled);
        }

        /**
         * updateAvailableDests. <br>
         * Update the available destinations with the destinations offered by the current
         * security type selected. Don't allow duplicate names in the list.
         * 
         */
        private void updateAvailableDests()
        {
            // All three lists and the name cache are emptied before refilling, so repeated calls
            // do not pile up entries; with no destinations object from the server they all stay
            // empty.
            final OEDestinations destinations = OEServerConnection.getDestinations();
            destinationNames.clear();
            availableDestinationList.clear();
            excludedDestinationList.clear();
            if (destinations != null)
            {
                // Read before the switch, but only types 2 and 1 walk it; type 3 uses the
                // display-name vector.
                Enumeration<OEField> destinationsEnum = destinations.findDestinations();
                switch (securityType)
                {
                // Type 3 keeps every display name, without duplicates.
                case 3:
                    Vector<String> list = destinations.getDestinationDisplayNames();
                    for (String displayName : list)
                    {
                        if (!destinationNames.contains(displayName))
                        {
                            destinationNames.add(displayName);
                        }
                    }

                    break;
                // Type 2 keeps destinations whose allows2 check passes for the flag below; each
                // element is cast to OEFieldDestination, so the enumeration must hold only that
                // type.
                case 2:
                    while (destinationsEnum.hasMoreElements())
                    {
                        OEFieldDestination dest =
                                (OEFieldDestination) destinationsEnum.nextElement();
                        if (dest != null)
                        {
                            String displayName = dest.getDisplayString();
                            if (dest.allows2(268435456))
                            {
                                if (!destinationNames.contains(displayName))
                                {
                                    destinationNames.add(displayName);
                                }
                            }
                        }
                    }
                    break;
                // Type 1 keeps destinations that pass the allows2 check or the allows3 check for
                // the flags below.
                case 1:
                    while (destinationsEnum.hasMoreElements())
                    {
                        OEFieldDestination dest =
                                (OEFieldDestination) destinationsEnum.nextElement();
                        if (dest != null)
                        {
                            String displayName = dest.getDisplayString();
                            boolean destSupported =
                                    dest.allows2(1073741824)
                                            || dest.allows3(1024)
                                            || dest.allows3(1024);
                            if (destSupported)
                            {
                                if (!destinationNames.contains(displayName))
                                {
                                    destinationNames.add(displayName);
                                }
                            }
                        }
                    }
                    break;
                // Any other type number leaves destinationNames empty, so nothing is added below.
                default:
                    break;
                }

                // remove dest 'JPMS-FLEX'
                destinationNames.remove("JPMS-FLEX");

                // Custom destinations are not added here; refreshDestinationTree appends the ones
                // whose parent and strategy are available.
                availableDestinationList.addElements(destinationNames);
            }
        }

        /**
         * Handle the button clicks
         * 
         * @param e -
         *            action event to handle
         */

        @Override
        public void actionPerformed(ActionEvent e)
        {
            // Dispatches on the command string set on each button; an unknown command is printed
            // to standard output and otherwise ignored.
            String actionCommand = e.getActionCommand();

            if (EXCLUDE_STR.equals(actionCommand))
            {
                // Show selected destinations in right pane "Exclude Destination"
                addItemsToDestination(excludedDestinationList);
            } else if (INCLUDE_STR.equals(actionCommand))
            {
                // In right pane "Exclude Destination", restore any/all selected destinations
                // back to "Available Destinations" left pane
                removeItemsFromSource();
            } else if (ADD_STR.equals(actionCommand))
            {
                // Creating requires OEServerConnection.isConnected(); otherwise only a message is
                // shown.
                if (OEServerConnection.isConnected())
                {
                    DestinationCreateDialog createDialog =
                            new DestinationCreateDialog(SwingUtilities.windowForComponent(userDefinedTree));
                    if (createDialog.okButtonClicked())
                    {
                        // The tree is rebuilt only when the dialog reports OK, which also appends
                        // the new destination to the available list if its parent and strategy are
                        // available.
                        refreshDestinationTree();
                    }
                } else
                {
                    JOptionPane.showMessageDialog(userDefinedTree, OE_SERVER_CONNECTION_LOST_STR);
                }

            } else if (EDIT_STR.equals(actionCommand))
            {
                editSelectedDest();
            } else if (DELETE_STR.equals(actionCommand))
            {
                // Each tree action needs the master user's data source; with none, with no
                // selection or with a parent node selected, nothing happens.
                final DataSource userData = UserData.getMasterUser();
                if (userData != null)
                {
                    final TreePath path = userDefinedTree.getSelectionPath();
                    if (path != null)
                    {
                        final DefaultMutableTreeNode node =
                                (DefaultMutableTreeNode) path.getLastPathComponent();
                        // If it's a leaf, it's actually a custom destination
                        if (!node.getAllowsChildren())
                        {
                            // First, read the name of the custom destination.
                            String destStr = removeHTML(node.getUserObject().toString());
                            // Leaf text always starts with the custom destination name followed by
                            // ' -- ', as built in refreshDestinationTree, so the text before it is
                            // the settings key; for example 'Fast -- Dest: X | Strategy: Y' gives
                            // 'Fast'.
                            int lastIndex = destStr.indexOf(" -- ");
                            String destName = destStr.substring(0, lastIndex);
                            int ans =
                                    JOptionPane.showConfirmDialog(userDefinedTree,
                                            CONFIRM_DELETE_TEXT_STR + destName + "?",
                                            CONFIRM_DELETE_TITLE_STR,
                                            JOptionPane.YES_NO_OPTION);
                            if (ans == JOptionPane.YES_OPTION)
                            {
                                // Now get the SettingsData so we can delete it
                                SettingsData sd =
                                        userData.getSettingsCollection(26).get(
                                                destName);
                                // A name with no entry in settings collection 26, where
                                // refreshDestinationTree reads custom destinations from, leaves
                                // everything unchanged.
                                if (sd != null)
                                {
                                    userData.deleteSetting(sd);
                                    // The tree is rebuilt after the delete so the leaf disappears,
                                    // then the name is removed from both lists, since either may
                                    // still hold it.
                                    refreshDestinationTree();
                                    availableDestinationList.removeElement(destName);
                                    excludedDestinationList.removeElement(destName);
                                }
                            }
                        }
                    }

                }
            } else if (DUPLICATE_STR.equals(actionCommand))
            {
                final DataSource userData = UserData.getMasterUser();
                if (userData != null)
                {
                    final TreePath path = userDefinedTree.getSelectionPath();
                    if (path != null)
                    {
                        final DefaultMutableTreeNode node =
                                (DefaultMutableTreeNode) path.getLastPathComponent();
                        if (!node.getAllowsChildren())
                        {
                            String destStr = removeHTML(node.getUserObject().toString());
                            final int lastIndex = destStr.indexOf(" -- ");
                            String destName = destStr.substring(0, lastIndex);
                            final SettingsData sd =
                                    userData.getSettingsCollection(26).get(destName);
                            if (sd != null)
                            {
                                // Candidate names are CopyOf plus the name, then the same with 1,
                                // 2 and so on appended until collection 26 has no such entry; for
                                // Fast with CopyOfFast taken, the result is CopyOfFast1.
                                String newDestName = "CopyOf" + destName;
                                // name already duplicate ? Then create a Different Name.
                                int newIndex = 1;
                                SettingsData newSD =
                                        userData.getSettingsCollection(26).get(
                                                newDestName);
                                while (newSD != null)
                                {
                                    // newIndex++ uses the current value and then increments, so
                                    // the suffixes run 1, 2, 3.
                                    newDestName = "CopyOf" + destName + newIndex++;
                                    newSD =
                                            userData.getSettingsCollection(26).get(
                                                    newDestName);
                                }

                                if (newDestName != null)
                                {
                                    // Provide the new name
                                    final SettingsData nsd =
                                            duplicateDestSettingsDataNew(newDestName, sd);
                                    StringOut.println("Duplicating Custom Destination: " + destName);
                                    StringOut.println(nsd);
                                    // The copy is stored under its new name and the tree rebuilt;
                                    // the original entry is kept.
                                    userData.saveSetting(nsd);
                                    refreshDestinationTree();
                                }
                            }

                        }
                    }
                }
            } else if (RENAME_STR.equals(actionCommand))
            {
                final DataSource userData = UserData.getMasterUser();
                if (userData != null)
                {
                    final TreePath path = userDefinedTree.getSelectionPath();
                    if (path != null)
                    {
                        final DefaultMutableTreeNode node =
                                (DefaultMutableTreeNode) path.getLastPathComponent();
                        if (!node.getAllowsChildren())
                        {
                            String destStr = removeHTML(node.getUserObject().toString());
                            final int lastIndex = destStr.indexOf(" -- ");
                            String destName = destStr.substring(0, lastIndex);
                            final SettingsData sd =
                                    userData.getSettingsCollection(26).get(destName);
                            if (sd != null)
                            {
                                // null means the user cancelled the prompt, which leaves the
                                // destination unchanged.
                                String newDestName = getNewDestinationName(destName);
                                if (newDestName != null)
                                {
                                    // Provide the new name
                                    final SettingsData nsd =
                                            duplicateDestSettingsDataNew(newDestName, sd);
                                    StringOut.println("Renaming Custom Destination from '"
                                            + destName + "' to '" + newDestName + "'");
                                    StringOut.println(nsd);
                                    // The renamed copy is saved before the old setting is deleted,
                                    // so the new entry is written before the old one goes.
                                    userData.saveSetting(nsd);
                                    userData.deleteSetting(sd);
                                    refreshDestinationTree();
                                    // Only the old name is removed from the lists; the rebuild
                                    // above has already appended the new name to the available
                                    // list if its parent and strategy are available.
                                    availableDestinationList.removeElement(destName);
                                    excludedDestinationList.removeElement(destName);
                                }
                            }

                        }
                    }
                }

            } else if (SORT_UP_STR.equals(actionCommand))
            {
                // Selected indices arrive in ascending order, so each row is moved after the rows
                // above it; limit is the lowest index a later row may move into.
                int[] indexes = availableDestinationList.getSelectedIndices();
                if (indexes != null && indexes.length > 0)
                {
                    int[] newIndexes = new int[indexes.length];
                    int i = 0;
                    SelectedStringsDNDList.SortableDefaultListModel dlm = (SelectedStringsDNDList.SortableDefaultListModel) availableDestinationList.getModel();
                    int limit = 0;
                    for (int index : indexes)
                    {
                        String dest = dlm.getElementAt(index);
                        dlm.removeElementAt(index);
                        // A row that cannot move up, at the top or right under a row that stayed,
                        // keeps its place. Example: with rows 0 and 2 selected, 0 stays at 0 and 2
                        // moves to 1.
                        int newIndex = index > limit ? index - 1 : index;
                        limit = newIndex + 1;
                        dlm.insertElementAt(dest, newIndex);
                        newIndexes[i++] = newIndex;
                    }

                    // Reselects the moved rows at their new positions and scrolls to the last of
                    // them, the lowest moved row.
                    availableDestinationList.setSelectedIndices(newIndexes);
                    // scroll to the last one.
                    availableDestinationList.ensureIndexIsVisible(newIndexes[newIndexes.length - 1]);
                    enableSortButtons();
                }
            } else if (SORT_DOWN_STR.equals(actionCommand))
            {
                int[] indexes = availableDestinationList.getSelectedIndices();
                if (indexes != null && indexes.length > 0)
                {
                    int[] newIndexes = new int[indexes.length];
                    int i = 0;
                    SelectedStringsDNDList.SortableDefaultListModel dlm = (SelectedStringsDNDList.SortableDefaultListModel) availableDestinationList.getModel();
                    // Rows are handled from the bottom up; limit starts at the last index and a
                    // row at or past it stays. Example with 5 rows and rows 2 and 4 selected: 4
                    // stays at 4, limit becomes 3, and 2 moves to 3.
                    int limit = dlm.getSize() - 1;
                    for (int x = indexes.length - 1; x >= 0; x--)
                    {
                        int index = indexes[x];
                        String dest = dlm.getElementAt(index);
                        dlm.removeElementAt(index);
                        int newIndex = index < limit ? index + 1 : index;
                        limit = newIndex - 1;
                        dlm.insertElementAt(dest, newIndex);
                        newIndexes[i++] = newIndex;
                    }
                    // newIndexes is filled bottom row first, so the scroll below goes to the
                    // highest moved row.
                    availableDestinationList.setSelectedIndices(newIndexes);
                    // scroll to the last one.
                    availableDestinationList.ensureIndexIsVisible(newIndexes[newIndexes.length - 1]);
                    enableSortButtons();
                }
            } else
            {
                System.out.println("Unexpected action command: " + actionCommand);
            }
        }

        private void editSelectedDest()
        {
            // Works on the tree's current selection; parent nodes and an empty selection are
            // ignored, and the name is cut from the leaf text the same way Delete does it.
            final TreePath path = userDefinedTree.getSelectionPath();
            if (path != null)
            {
                final DefaultMutableTreeNode node =
                        (DefaultMutableTreeNode) path.getLastPathComponent();
                // If it's a leaf, it's actually a custom destination
                if (!node.getAllowsChildren())
                {
                    String destStr = removeHTML(node.getUserObject().toString());
                    int lastIndex = destStr.indexOf(" -- ");
                    String destName = destStr.substring(0, lastIndex);
                    DestinationEditDialog editDialog =
                            new DestinationEditDialog(
                                    SwingUtilities.windowForComponent(userDefinedTree), destName);
                    // Only an OK result rebuilds the tree.
                    if (editDialog.okButtonClicked())
                    {
                        refreshDestinationTree();
                    }
                }
            }
        }

        private SettingsData duplicateDestSettingsDataNew(String newDestName, SettingsData sd)
        {
            // The new setting in collection 26 takes its properties from sd's byte form, so it
            // starts with all of sd's values.
            SettingsData nsd =
                    new SettingsData(26, newDestName, false);
            // this is duplicating the other sd, not creating a new one!
            nsd.setProperties(SettingsData.createProperties(sd.createByteArray()));

            // The name is set on the object and stored under both Name and
            // custom.destination.name; refreshDestinationTree labels leaves from
            // custom.destination.name, so without that put a copy would show the old name.
            nsd.setName(newDestName);

            // Make sure the name is set inside this as well
            nsd.put("Name", newDestName);
            nsd.put("custom.destination.name", newDestName);
            return nsd;
        }

        private void refreshDestinationTree()
        {
            // Rebuilds the tree from scratch: the root's children are cleared, then every stored
            // custom destination not in the excluded list becomes a leaf under a node for its
            // parent destination.
            DefaultMutableTreeNode root =
                    (DefaultMutableTreeNode) userDefinedTree.getModel().getRoot();
            root.removeAllChildren();
            List<String> parentDestNames = new ArrayList<String>();
            final DataSource userData = UserData.getMasterUser();
            if (userData != null)
            {
                List<String> settingNames =
                        userData.getSettingsCollection(26).getSettingNamesNoSort();
                for (String settingName : settingNames)
                {
                    // Each name is looked up again, and one with no entry is skipped.
                    SettingsData sd =
                            userData.getSettingsCollection(26).get(settingName);
                    if (sd != null)
                    {
                        // Decides whether the leaf and its parent are greyed; it becomes false
                        // when the parent is not in destinationNames for this security type.
                        boolean isParentDestAvailable = true;
                        StringBuilder sb = new StringBuilder();
                        String customDestName =
                                sd.get("custom.destination.name");

                        // Every leaf label starts with the name and ' -- ', which the tree
                        // handlers later split on to recover the name.
                        sb.append(customDestName).append(" -- ");

                        // Excluded destinations are not shown in the tree
                        if (excludedDestinationList.contains(customDestName))
                            continue;

                        String parentDestName =
                                sd.get("custom.destination.parent");
                        if (!destinationNames.contains(parentDestName))
                        {
                            isParentDestAvailable = false;
                        }

                        if (!parentDestNames.contains(parentDestName))
                        {
                            parentDestNames.add(parentDestName);
                        }
                        sb.append("Dest: ").append(parentDestName);
                        // Two strategy keys are read: the name used for the AlgoStrategy lookup
                        // and the name shown in the label.
                        String customDestStrategyName =
                                sd.get("custom.destination.strategy");
                        String customDestStrategyDisplayName =
                                sd.get("custom.destination.strategy.dispname");

                        // Fall back to whichever of the strategy names is present
                        if (Util.isEmpty(customDestStrategyDisplayName))
                            customDestStrategyDisplayName = customDestStrategyName;
                        if (Util.isEmpty(customDestStrategyName))
                            customDestStrategyName = customDestStrategyDisplayName;
                        // Example: strategy S with an empty display name is both shown as S and
                        // looked up as S.
                        sb.append(" | Strategy: ").append(customDestStrategyDisplayName);
                        // Used only when no AlgoStrategy matches; then the parameters come
                        // straight from the p<j>.name and p<j>.value keys.
                        int numParams =
                                sd.getInt("num.params", 0);

                        // Resolved from the parent destination and the strategy name; when one is
                        // found, its values loaded from sd supply the label's parameters.
                        AlgoStrategy algoStrategy =
                                AlgoStrategyUtil.getAlgoStrategy(parentDestName,
                                        customDestStrategyName);

                        if (algoStrategy != null)
                        {
                            algoStrategy.loadFrom(sd);
                            Map<String, String> displayNameValueMap =
                                    algoStrategy.getDisplayNameValueMap(false, false, false);
                            // A null or empty map adds no parameters to the label.
                            if (displayNameValueMap != null && displayNameValueMap.size() > 0)
                            {
                                for (Map.Entry<String, String> nameValue : displayNameValueMap.entrySet())
                                {
                                    if (nameValue != null)
                                    {
                                        sb.append(" | ");
                                        String paramName = nameValue.getKey();
                                        // A null name or value shows as Name or Value.
                                        sb.append(paramName != null ? paramName : "Name").append(
                                                ':');
                                        String paramValue = nameValue.getValue();
                                        // Parsed in the user's time zone from MarketHours; a value
                                        // that is not a date or time gives no calendar.
                                        GregorianCalendar cal =
                                                AlgoDateTimeHelper.findCalendar(paramValue, MarketHours.getUsersTimeZone());
                                        // Values containing ';' only have the semicolons stripped;
                                        // otherwise a value parsed as a calendar is shown as a
                                        // time in this machine's default time zone.
                                        if (paramValue != null && paramValue.indexOf(';') >= 0)
                                        {
                                            paramValue = paramValue.replaceAll(";", "");
                                        } else if (cal != null)
                                        {
                                            Date date = cal.getTime();
                                            GregorianCalendar localCal = new GregorianCalendar();
                                            localCal.setTime(date);
                                            paramValue = AlgoDateTimeHelper.getTimeString(localCal, true);
                                        }

                                        sb
                                                .append(" ")
                                                .append(paramValue != null ? paramValue : "Value");
                                    }
                                }
                            }

                        } else
                        {
                            // Parameters 0 to num.params minus 1 are read with Name and Value as
                            // defaults; for example num.params 2 appends ' | n0: v0 | n1: v1'.
                            int j = 0;
                            while (j < numParams)
                            {
                                sb.append(" | ");
                                String paramName =
                                        sd.get("p" + j + DOT + "name",
                                                "Name");
                                sb.append(paramName).append(':');
                                String paramValue =
                                        sd.get("p" + j + DOT + "value",
                                                "Value");
                                // This branch parses times in the fixed America/New_York zone
                                // rather than the user's zone used above.
                                GregorianCalendar cal =
                                        AlgoDateTimeHelper.findCalendar(paramValue, TimeZone.getTimeZone("America/New_York"));
                                if (paramValue.indexOf(';') >= 0)
                                {
                                    paramValue = paramValue.replaceAll(";", "");
                                } else if (cal != null)
                                {
                                    Date date = cal.getTime();
                                    GregorianCalendar localCal = new GregorianCalendar();
                                    localCal.setTime(date);
                                    paramValue = AlgoDateTimeHelper.getTimeString(localCal, true);
                                }
                                sb.append(' ').append(paramValue);
                                j++;

                            }
                        }
                        // Looks for an existing parent node by comparing its text, with any grey
                        // markup removed, to the parent name; the first match gets the leaf.
                        boolean parentDestNameFound = false;
                        int j = 0;
                        while (j < root.getChildCount()) // Check if there's already a node for this
                        // destination
                        {
                            DefaultMutableTreeNode parentDestNode =
                                    (DefaultMutableTreeNode) root.getChildAt(j);
                            String parentDestStr = removeHTML(parentDestNode.getUserObject().toString());
                            if (parentDestStr.equals(parentDestName))
                            {
                                parentDestNameFound = true;
                                if (isParentDestAvailable)
                                {
                                    parentDestNode.add(new DefaultMutableTreeNode(sb.toString(),
                                            false));
                                } else
                                {
                                    // Leaves under an unavailable parent are greyed with addHTML.
                                    parentDestNode.add(new DefaultMutableTreeNode(
                                            addHTML(sb.toString()), false));
                                }
                                break;

                            }
                            j++;
                        }
                        // First leaf for this parent: the parent node is created, greyed if
                        // unavailable, added and expanded.
                        if (!parentDestNameFound)
                        {
                            DefaultMutableTreeNode parentDestNode;
                            if (isParentDestAvailable)
                            {
                                parentDestNode = new DefaultMutableTreeNode(parentDestName);
                                parentDestNode.add(new DefaultMutableTreeNode(sb.toString(), false));
                            } else
                            {
                                parentDestNode =
                                        new DefaultMutableTreeNode(addHTML(parentDestName));
                                parentDestNode.add(new DefaultMutableTreeNode(addHTML(sb.toString()),
                                        false));
                            }
                            root.add(parentDestNode);
                            TreePath path = new TreePath(parentDestNode.getPath());
                            userDefinedTree.expandPath(path);
                        }

                        // If the parent destination and the strategy are available,
                        // put the custom destination on the available destination list.
                        if (isParentDestAvailable
                                && CustomDestinationUtils.isStrategyAvailable(parentDestName,
                                        customDestStrategyName))
                        {
                            // A missing custom.destination.name is not put on the list.
                            if (customDestName != null)
                            {
                                availableDestinationList.addElement(customDestName);
                            }
                        }
                    }
                }
            }

            // Tell the tree model that everything changed
            ((DefaultTreeModel) userDefinedTree.getModel()).reload();
            // Expand all top level dest nodes
            int parentCount = root.getChildCount();
            // The reload tells the tree its whole structure changed, so every parent node is
            // expanded again afterwards.
            for (int i = 0; i < parentCount; i++)
            {
                TreeNode[] nodes = ((DefaultMutableTreeNode) root.getChildAt(i)).getPath();
                TreePath path = new TreePath(nodes);
                userDefinedTree.expandPath(path);
            }
        }

        private String addHTML(String name)
        {
            // Wraps text in grey italic HTML; removeHTML recovers it by taking what lies between
            // the italic tags.
            return "<html><font color=\"888888\"><i>" + name + "</i></font></html>";
        }

        private String removeHTML(String str)
        {
            // Plain text has no italic tag, so start is -1 + 3 = 2 and end is -1, and the text
            // comes back unchanged; wrapped text yields just the part inside the italics.
            int start = str.indexOf("<i>") + 3;
            int end = str.indexOf("</i>");
            if (start >= 0 && end >= 0)
            {
                str = str.substring(start, end);
            }
            return str;
        }

        private String getNewDestinationName(String selectedName)
        {
            // Prompts with the old name filled in until the answer is acceptable or the user
            // cancels, which returns null.
            String newName = selectedName;
            boolean nameOK = false;
            while (!nameOK)
            {
                newName =
                        (String) JOptionPane.showInputDialog(userDefinedTree, RENAME_TEXT_STR,
                                RENAME_TITLE_STR,
                                JOptionPane.QUESTION_MESSAGE, null, null, selectedName);
                if (newName == null)
                    return null;

                // Input is cut to 23 characters before trimming; for example '  Fast2 ' becomes
                // 'Fast2'.
                if (newName.length() > 23)
                    newName = newName.substring(0, 23);
                newName = newName.trim();

                // The same name ignoring case, such as FAST for Fast, counts as unchanged and the
                // prompt repeats.
                if (newName.equalsIgnoreCase(selectedName))
                {
                    // unchanged name, ask again
                } else if (newName.length() <= 0)
                {
                    // empty name, ask again
                } else
                {
                    // Only a name that OETicketDestinationsPrefsPanel.checkNameConflicts accepts
                    // ends the loop; otherwise DEST_EXISTS_STR is shown and the prompt repeats.
                    if (OETicketDestinationsPrefsPanel.checkNameConflicts(newName))
                    {
                        nameOK = true;
                    } else
                    {
                        JOptionPane.showMessageDialog(userDefinedTree, DEST_EXISTS_STR);

                    }
                }
            }

            // Surrounding blanks were removed before the checks.
            return newName;
        }

        @Override
        public void valueChanged(TreeSelectionEvent e)
        {
            // All four buttons are disabled first and re-enabled only for a leaf being added to
            // the selection; a deselection or a parent node leaves them off.
            editButton.setEnabled(false);
            deleteButton.setEnabled(false);
            copyButton.setEnabled(false);
            renameButton.setEnabled(false);
            final TreePath path = e.getPath();
            if (path != null)
            {
                final DefaultMutableTreeNode node =
                        (DefaultMutableTreeNode) path.getLastPathComponent();
                // If it's a leaf, it's actually a custom destination
                if (!node.getAllowsChildren() && e.isAddedPath())
                {
                    editButton.setEnabled(true);
                    deleteButton.setEnabled(true);
                    copyButton.setEnabled(true);
                    renameButton.setEnabled(true);
                }
            }
        }

        /**
         * Save settings
         * 
         * @param defaults
         *            - OrderEntryDefaults object to save the settings to
         */
        public void saveSettings(OrderEntryDefaults defaults)
        {
            // Get the number of destination names in the list
            int excludedSize = excludedDestinationList.elementCount();
            // Keys are the context's settings prefix plus the card's tags; for stocks with two
            // exclusions it writes excluded.stocks.dests.count as 2, then excluded.stocks.dest.0
            // and excluded.stocks.dest.1, all after the prefix.
            defaults.setProperty(null, context.getSettingsPrefix() + excludedCountTag, Integer.toString(excludedSize));
            // Loop through all of the destinations and set them in defaults
            for (int i = 0; i < excludedSize; i++)
            {
                // Get the next destination name
                String excludedDest = excludedDestinationList.elementAt(i);
                defaults.setProperty(null, context.getSettingsPrefix() + excludedTag + "." + i, excludedDest);
            }

            // store allow sorting setting.
            String tag = context.getSettingsPrefix() + "allowSorting." + securityType;
            // Stored per security type, for example allowSorting.3 for stocks.
            defaults.setBooleanProperty(null, tag, cbxAllowSorting.isSelected());
            if (cbxAllowSorting.isSelected())
            {
                // remove all destSortOrder tags.
                int i;
                // Old entries sortOrder.<type>.0, .1 and so on are removed up to the first missing
                // index, within 1000000 iterations, before the list is written back in full.
                for (i = 0; i < 1000000; i++)
                {
                    tag = context.getSettingsPrefix() + "sortOrder." + securityType + "." + i;
                    String value = defaults.getProperty(null, tag, "not found");
                    if (value.equals("not found"))
                        break;
                    defaults.remove(null, tag);
                }

                // create new list of sorted dests.
                SelectedStringsDNDList.SortableDefaultListModel dlm = (SelectedStringsDNDList.SortableDefaultListModel) availableDestinationList.getModel();
                // The available list is written in its current order as sortOrder.<type>.i; when
                // the checkbox is off no sortOrder keys are touched.
                for (i = 0; i < dlm.getSize(); i++)
                {
                    tag = context.getSettingsPrefix() + "sortOrder." + securityType + "." + i;
                    String value = dlm.getElementAt(i).toString();
                    defaults.setProperty(null, tag, value);
                }
            }

        }

        /**
         * Load settings
         * 
         * @param defaults
         *            - OrderEntryDefaults to load the settings from
         */
        protected void loadSettings(OrderEntryDefaults defaults)
        {
            // First clear the list to ensure we don't duplicate values
            excludedDestinationList.clear();
            // The server names are reloaded and the tree rebuilt before the exclusions are read,
            // because the rebuild appends custom destinations to the available list and only names
            // already there can be moved to the excluded list.
            updateAvailableDests();
            refreshDestinationTree();
            // Get the number of destinations stored in properties;
            int excludedSize =
                    defaults.getIntProperty(null, context.getSettingsPrefix() + excludedCountTag, 0);

            // For every destination in the properties
            for (int i = 0; i < excludedSize; i++)
            {
                // Get the destination stored in properties
                String excludedDest = defaults.getProperty(null, context.getSettingsPrefix() + excludedTag + "." + i, "");
                // If we have this destination name in our list to add
                if (availableDestinationList.contains(excludedDest))
                {
                    // Stored names that are no longer offered are dropped, so the next save no
                    // longer writes them.
                    excludedDestinationList.addElement(excludedDest); // Add it to excludedDestinationList
                    availableDestinationList.removeElement(excludedDest); // and remove it from availableDestinationList
                }
            }
            // Rebuilding the tree hides the restored excluded custom destinations.
            refreshDestinationTree();

            // get if custom sorting selected
            String tag = context.getSettingsPrefix() + "allowSorting." + securityType;
            // Only a stored true changes anything here; the drop mode and the sort arrows are not
            // updated in this method.
            boolean customSorting = defaults.getBooleanProperty(null, tag, false);
            if (customSorting)
            {
                cbxAllowSorting.setSelected(true);
                availableDestinationList.setOkToDropOnSelf(cbxAllowSorting.isSelected());
                availableDestinationList.setAlphaSort(!cbxAllowSorting.isSelected());

                // apply the stored sort order to the list.
                SelectedStringsDNDList.SortableDefaultListModel dlm = (SelectedStringsDNDList.SortableDefaultListModel) availableDestinationList.getModel();
                // Each stored name is moved to index i, and reading stops at the first missing
                // key, which also ends the method. Example: list A, B, C with stored C then A: C
                // moves to 0 giving C, A, B, and A is then already at 1.
                for (int i = 0; i < dlm.getSize(); i++)
                {
                    tag = context.getSettingsPrefix() + "sortOrder." + securityType + "." + i;
                    String value = defaults.getProperty(null, tag, "not found");
                    if (value.equals("not found"))
                        return;
                    // move value to new target order Location.
                    if (availableDestinationList.contains(value))
                    {
                        dlm.remove(value);
                        // After the removal the list may be no longer than i, in which case the
                        // name is appended.
                        if (i < dlm.getSize())
                        {
                            dlm.insertElementAt(value, i);
                        } else
                        {
                            dlm.add(value);
                        }
                    }
                }
            }
        }

        /**
         * addItemsToDestination. <br>
         * Move the selected available destinations to the excluded destination list. <br>
         * 
         * @param destinationComp -
         *            The destination component to send the destination information to
         */

        @Override
        public void addItemsToDestination(JComponent destinationComp)
        {
            // Nothing happens for null or for the available list itself; for any other component
            // the selected items go into excludedDestinationList.
            if (destinationComp != null && destinationComp != availableDestinationList)
            {
                // Get all of the affected items
                Object[] selectedDestination = availableDestinationList.getSelectedValues();

                // Keep track of the selection while we rebuild the contents
                int[] selectedIndices = availableDestinationList.getSelectedIndices();

                // The excluded list's selection is cleared before the move.
                excludedDestinationList.clearSelection();

                // Null and empty entries are skipped.
                for (int i = 0; i < selectedDestination.length; i++)
                {
                    // If we have a destination selected
                    if (null != selectedDestination[i] &&
                    // And if it is not empty
                            selectedDestination[i].toString().length() != 0)
                    {
                        // add it to the destinationComp destination
                        excludedDestinationList.addElement(selectedDestination[i].toString());
                        // and remove it from our availableDestinationList
                        availableDestinationList.removeElement(selectedDestination[i].toString());
                    }
                }
                // The tree is rebuilt so custom destinations that are now excluded leave it.
                refreshDestinationTree();

                // Adjust selection to next after for the new list
                if (selectedIndices.length > 0)
                {
                    // The first old selected index is reselected, clamped to the last row; with 5
                    // rows and rows 3 and 4 moved, 3 rows remain and index 3 becomes 2.
                    int selectedIndex = selectedIndices[0];
                    if (selectedIndex >= this.availableDestinationList.elementCount())
                    {
                        selectedIndex = this.availableDestinationList.elementCount() - 1;
                    }
                    this.availableDestinationList.setSelectedIndex(selectedIndex);
                }
            }
        }

        /**
         * removeItemsFromSource. <br>
         * Move the selected destinations from the excluded list back to the available list.
         */

        @Override
        public void removeItemsFromSource()
        {
            // Get all of the affected items
            Object[] excludedDestination = excludedDestinationList.getSelectedValues();

            // Keep track of the selection while we rebuild the contents
            int[] selectedIndices = this.excludedDestinationList.getSelectedIndices();

            // Selected excluded names go back to the available list, where each is selected in
            // turn and scrolled into view, so the last one moved ends up selected.
            this.availableDestinationList.clearSelection();

            for (int i = 0; i < excludedDestination.length; i++)
            {
                String selectedDestination = excludedDestination[i].toString();
                if (selectedDestination != null && selectedDestination.length() > 0)
                {
                    availableDestinationList.addElement(selectedDestination);
                    excludedDestinationList.removeElement(selectedDestination);
                    availableDestinationList.setSelectedValue(selectedDestination, true);
                }
            }
            // Rebuilding brings the custom destinations just included back into the tree.
            refreshDestinationTree();
            if (selectedIndices.length > 0)
            {
                // Selection in the excluded list is restored at the first old index, clamped to
                // its last row.
                int selectedIndex = selectedIndices[0];
                if (selectedIndex >= this.excludedDestinationList.elementCount())
                {
                    selectedIndex = this.excludedDestinationList.elementCount() - 1;
                }
                this.excludedDestinationList.setSelectedIndex(selectedIndex);
            }
        }
    }

}
