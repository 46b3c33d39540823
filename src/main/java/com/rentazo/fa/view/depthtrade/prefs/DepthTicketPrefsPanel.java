/*
 * Builds the tabbed preferences dialog for the depth trading view and moves settings between it
 * and one DepthTradingPrefs object. The constructor creates every tab and then loads the prefs
 * into them. On OK, the prefs are reset to defaults and each tab writes its controls back; on
 * Cancel, only the live color-scheme previews are undone. OECustomTicketPrefs reports
 * custom-ticket list changes to this panel, and they pass through GeneralTab to
 * ClickPadTicketPanel, which rebuilds its combo with a "(none)" entry first. dispose tears the
 * tabs down and must be the last call on the panel.
 */
package com.rentazo.fa.view.depthtrade.prefs;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.view.ColorScheme;
import com.rentazo.fa.view.ColorSchemePane;
import com.rentazo.fa.view.ColorSchemePreviewListener;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.NTabbedPane;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.NFontPane;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.common.ui.NVIntegerField;
import com.rentazo.fa.view.common.ui.SettingsPanel;
import com.rentazo.fa.view.depthtrade.DepthTicketView;
import com.rentazo.fa.view.depthtrade.DepthTradingPrefs;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.customTicket.cm.CustomRowTicket;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicket;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicketLayoutField;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicketPrefs;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;

/**
 * Settings dialog for the depth trader. It also acts as the listener that OECustomTicketPrefs
 * notifies when the list of saved custom tickets changes.
 */
@SuppressWarnings("serial")
public class DepthTicketPrefsPanel extends SettingsPanel implements OECustomTicketPrefs.CustomTicketListChanged {

    private static final String TITLE = "Depth Trader Preferences";
    private static final String GENERAL_TAB = "General";
    private static final String FONT_TAB = "Font";
    private static final String COLORS_TAB = "Colors";
    private static final String COLOR_SCHEME_TAB = "Color Schemes";
    private static final String ORDERS_TAB = "Orders";
    private static final String ACTIONS_TAB = "Actions";

    private static final String GENERAL_SETTINGS = "General Settings";
    private static final String TICKET_SETTINGS = "Depth Ticket Settings";
    private static final String CLICKPAD_STYLE_A_LABEL = "Ticket Style A";
    private static final String CLICKPAD_STYLE_A__OPTIONS_LABEL = "Ticket Style A (With Options Fields)";
    private static final String CLICKPAD_STYLE_B_LABEL = "Ticket Style B";
    private static final String CLICKPAD_CUSTOM_LABEL = "Custom Ticket";

    /**
     * HTML help text. It is shown in a JLabel inside the message dialog that opens from the info
     * button in CenterDepthPanel.
     */
    private static final String centeringModeInfo =
            "<html>" +
            "<b>Automatic Centering</b>:<br>" +
            "Auto centers at your defined Center Price three seconds after your mouse cursor <br>" +
            "has left the Depth Trader price view.<br><br>" +
            "<b>User Manual Centering</b>:<br>" +
            "Centers at your defined Center Price only with a manual center command using <br>" +
            "the Center Depth button, Ctrl+Space, or menu selection.<br><br>" +
            "<b>Auto-recenter when the Center Price moves off view</b><br>" +
            "In Manual Centering mode, this will Auto center if your mouse cursor is no longer <br>" +
            "in the view and your defined Center Price has moved away from the price view area." +
            "     <br>" +
            "</html>";

    /**
     * Starts false and stays false until OK is pressed. Cancel sets it back to false, and callers
     * read it through getOkButtonClicked after the dialog closes.
     */
    private boolean okButtonClicked = false;

    /**
     * Shared by every nested panel. Each xy or xyw call reconfigures this one object just before
     * it is handed to add, so it is never kept between calls.
     */
    private static CellConstraints cell = new CellConstraints();

    private NTabbedPane tabbedPanel = new NTabbedPane();

    private GeneralTab generalPrefs = null;
    private FontOptionsTab fontOptionsPane = null;
    private DepthTradingColorPrefsPanel colorsPane = null;
    private DepthTradingOrderPrefsPanel ordersPane = null;
    private DepthTradingActionPrefsPanel actionsPane = null;
    private ColorSchemeTab colorSchemeTab = null;
    private OECustomTicketPrefs customTicketPrefs = null;


    /**
     * The view that opened the dialog. Color-scheme previews reach it only when it is a
     * DepthTicketView, and it is set to null by dispose.
     */
    private Container parent = null;
    /**
     * Edited in place: tabs read from it on load and write into it on OK. It is never null after
     * the constructor.
     */
    private DepthTradingPrefs preferences = null;


    // Constructors -------------------------------------------------------------------------------


    public DepthTicketPrefsPanel(View view, DepthTradingPrefs prefs) {
        // With null prefs, a fresh DepthTradingPrefs is created so the tabs always have values to
        // load. Edits then go into that object, which only this panel holds.
        super();
        this.parent = view;
        setTitle(TITLE);

        if (prefs == null) {
            prefs = new DepthTradingPrefs();
        }

        this.preferences = prefs;

        // Tabs must exist before loadPreferences calls into them. FontOptionsTab and
        // ColorSchemeTab also read the prefs in their own constructors.
        setupPanels();
        loadPreferences();
    }

    // Public Methods -----------------------------------------------------------------------------


    @Override
    public void dispose() {
        // Each tab releases its resources; colorsPane does this through cleanup rather than
        // dispose. The fields are then nulled, so no load, save or cancel may follow.
        // customTicketListChanged checks generalPrefs for null and ignores any late events.
        generalPrefs.dispose();
        fontOptionsPane.dispose();
        colorsPane.cleanup();
        ordersPane.dispose();
        actionsPane.dispose();
        colorSchemeTab.dispose();
        customTicketPrefs.dispose();

        generalPrefs = null;
        fontOptionsPane = null;
        colorsPane = null;
        ordersPane = null;
        actionsPane = null;
        colorSchemeTab = null;
        customTicketPrefs = null;

        tabbedPanel = null;
        parent = null;
    }

    /**
     * Creates the seven tabs, names them and adds them to the tabbed pane in display order. The
     * OECustomTicketPrefs tab receives this panel as its list-change listener.
     */
    private void setupPanels() {
        generalPrefs = new GeneralTab();
        generalPrefs.setName(GENERAL_TAB);

        fontOptionsPane = new FontOptionsTab( preferences );
        fontOptionsPane.setName(FONT_TAB);

        colorsPane = new DepthTradingColorPrefsPanel();
        colorsPane.setName(COLORS_TAB);

        ordersPane = new DepthTradingOrderPrefsPanel();
        ordersPane.setName(ORDERS_TAB);

        actionsPane = new DepthTradingActionPrefsPanel();
        actionsPane.setName(ACTIONS_TAB);

        colorSchemeTab = new ColorSchemeTab( preferences );
        colorSchemeTab.setName(COLOR_SCHEME_TAB);

        // Built after generalPrefs, so any list-change callback from it already finds a GeneralTab
        // to forward to.
        customTicketPrefs = new OECustomTicketPrefs( this, "clickpad" );

        // Tabs appear in insertion order, so Colors is followed by Color Schemes and then Orders,
        // matching neither construction nor load order.
        tabbedPanel.add(generalPrefs);
        tabbedPanel.add(fontOptionsPane);
        tabbedPanel.add(colorsPane);
        tabbedPanel.add(colorSchemeTab);
        tabbedPanel.add(ordersPane);
        tabbedPanel.add(customTicketPrefs);
        tabbedPanel.add(actionsPane);

        // Opens on General; the scroll policy keeps all seven tabs on one row with scroll arrows
        // instead of wrapping.
        tabbedPanel.setSelectedIndex(0);
        tabbedPanel.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);

        JPanel panel = new JPanel( new BorderLayout() );
        panel.add(tabbedPanel);

        panel.setBorder(ViewDefaults.getTabbedPaneInsetsBorder());

        setLayout( new BorderLayout() );
        add(panel);

        // Runs after every tab has been added, so the dialog font reaches the whole component
        // tree, including nested panels.
        View.changeFontStatic(panel, LAFSettings.getDialogFont());
    }

    // Private Methods ----------------------------------------------------------------------------


    private void loadPreferences() {

        // colorSchemeTab is not loaded here because its panes received their schemes when it was
        // constructed. The general tab loads before customTicketPrefs, so the ticket panel already
        // holds the saved custom-ticket key when the ticket list is loaded.
        generalPrefs.loadFrom(preferences);

        fontOptionsPane.loadFrom(preferences);

        colorsPane.loadFrom(preferences);

        ordersPane.loadFrom(preferences);

        actionsPane.loadFrom(preferences.getActionPrefs());

        customTicketPrefs.loadPrefs();
    }

    /**
     * Clears the prefs and then lets each tab write its current controls. Any value no tab writes
     * back is left as resetDefaults leaves it, except for the two booleans copied around the
     * reset.
     */
    private void savePreferences() {
        // Reset Prefs to Defaults, but keep boolean settings.

        boolean origHide = preferences.isHidePricesBetweenSpread();
        boolean origCollapse = preferences.getOrderPrefs().isCollapseOrders();

        // Reset happens after the two values are read and before they are written back; swapping
        // these steps would lose them.
        preferences.resetDefaults();

        preferences.setHidePricesBetweenSpread(origHide);
        preferences.getOrderPrefs().setCollapseOrders(origCollapse);

        // Save Prefs.
        generalPrefs.saveTo(preferences);

        fontOptionsPane.saveTo(preferences);

        colorsPane.saveTo(preferences);

        colorSchemeTab.saveTo(preferences);

        ordersPane.saveTo(preferences);

        actionsPane.saveTo(preferences.getActionPrefs());

        // Runs last and takes no prefs argument, so the custom ticket definitions are saved
        // separately from the DepthTradingPrefs values written above.
        customTicketPrefs.savePrefs();
    }

    // Overriding Methods from SettingsPanel ------------------------------------------------------


    @Override
    public boolean verifyDoClose() {
        // No field validation blocks closing; the dialog always closes.
        return true;
    }

    @Override
    public void doCancelClicked() {
        // Only the color schemes are reverted, because they are the only tab that pushes changes
        // to the live view before OK. The other tabs write to the prefs only in savePreferences.
        okButtonClicked = false;
        colorSchemeTab.revert();
    }

    @Override
    public void doOkClicked() {
        // The flag is set before saving, so it reads true even while savePreferences runs.
        okButtonClicked = true;
        savePreferences();
    }

    /**
     * True only when the last button pressed was OK.
     */
    public boolean getOkButtonClicked() {
        return okButtonClicked;
    }

    @Override
    @SuppressWarnings("nls")
    public void customTicketListChanged(OECustomTicket.SecurityType securityType,
                                        List<OECustomTicket> customTickets) {
        // Lists for other security types are ignored. generalPrefs is null only after dispose, so
        // late notifications do nothing.
        if (generalPrefs != null && OECustomTicket.SecurityType.DEPTH_TRADE == securityType) {
            generalPrefs.customTicketListChanged(customTickets);
        }
    }

    // Inner Classes ------------------------------------------------------------------------------

    private class FontOptionsTab extends JPanel {

        /**
         * Four independent font pickers, one per display area. Each starts from its own prefs font
         * in the constructor and is set again in loadFrom.
         */
        private NFontPane fontOptionsPane = null;
        private NFontPane fontOptionsPaneDepth = null;
        private NFontPane fontOptionsPaneQQ = null;
        private NFontPane fontOptionsPaneTicker = null;

        public FontOptionsTab(DepthTradingPrefs prefs) {
            // Three-by-three form with 5px gutters; cell 2,2 is the only growing cell, so the
            // inner tab pane takes all extra space.
            super(new FormLayout("5px, fill:default:grow, 5px", "5px, fill:default:grow, 5px"));

            fontOptionsPane = new NFontPane( prefs.getViewFont() );
            fontOptionsPaneDepth = new NFontPane( prefs.getViewFontDepth() );
            fontOptionsPaneQQ = new NFontPane( prefs.getViewFontQQ() );
            fontOptionsPaneTicker = new NFontPane( prefs.getViewFontTicker() );

            NTabbedPane tabPane = new NTabbedPane();
            tabPane.add(GENERAL_TAB, fontOptionsPane);
            tabPane.add("Depth Level II", fontOptionsPaneDepth);
            tabPane.add("Quick Quote", fontOptionsPaneQQ);
            tabPane.add("Time & Quotes", fontOptionsPaneTicker);

            add(tabPane, "2,2");
        }

        /**
         * Releases each picker; the tab must not be used afterwards.
         */
        @SuppressWarnings("nls")
        public void dispose() {
            fontOptionsPane.dispose();
            fontOptionsPaneDepth.dispose();
            fontOptionsPaneQQ.dispose();
            fontOptionsPaneTicker.dispose();
        }

        /**
         * Pushes the four prefs fonts into the pickers, replacing any change made since the last
         * load.
         */
        public void loadFrom(DepthTradingPrefs prefs) {
            fontOptionsPane.setSelectedFont( prefs.getViewFont() );
            fontOptionsPaneDepth.setSelectedFont( prefs.getViewFontDepth() );
            fontOptionsPaneQQ.setSelectedFont( prefs.getViewFontQQ() );
            fontOptionsPaneTicker.setSelectedFont( prefs.getViewFontTicker() );
        }

        /**
         * Copies each picker's current font into the matching prefs setter, one to one.
         */
        public void saveTo(DepthTradingPrefs prefs) {
            prefs.setViewFont( fontOptionsPane.getSelectedFont() );
            prefs.setViewFontDepth( fontOptionsPaneDepth.getSelectedFont() );
            prefs.setViewFontQQ( fontOptionsPaneQQ.getSelectedFont() );
            prefs.setViewFontTicker( fontOptionsPaneTicker.getSelectedFont() );
        }

    }

    /**
     * Two color-scheme editors, for Quick Quote and for Ticker. Each change is previewed at once
     * on the parent view through its listener. saveTo commits the chosen schemes on OK, and revert
     * undoes the previews on Cancel.
     */
    private class ColorSchemeTab extends JPanel {

        private ColorSchemePane colorSchemePaneQQ;
        private ColorSchemePane colorSchemePaneTicker;

        public ColorSchemeTab(DepthTradingPrefs prefs) {
            super(new FormLayout("5px, fill:default:grow, 5px", "5px, fill:default:grow, 5px"));

            colorSchemePaneQQ = new ColorSchemePane(prefs.getColorPrefs().getColorSchemeQQ(),
                                                    new ColorSchemePreviewListener() {
                                                        @Override
                                                        public void colorSchemeChanged(ColorScheme scheme) {
                                                            // The instanceof test also fails once dispose has
                                                            // set parent to null, so previews stop after
                                                            // teardown without extra null checks.
                                                            if (parent instanceof DepthTicketView) {
                                                                ((DepthTicketView) parent)
                                                                        .setCurrentColorSchemeQQ(scheme);
                                                            }
                                                        }
                                                    }
                    );

            colorSchemePaneTicker = new ColorSchemePane(prefs.getColorPrefs().getColorSchemeTicker(),
                                                        new ColorSchemePreviewListener() {
                                                            @Override
                                                            public void colorSchemeChanged(ColorScheme scheme) {
                                                                // Same preview path as the Quick Quote pane, but it
                                                                // updates the ticker scheme on the parent.
                                                                if (parent instanceof DepthTicketView) {
                                                                    ((DepthTicketView) parent)
                                                                            .setCurrentColorSchemeTicker(scheme);
                                                                }
                                                            }
                                                        }
                    );

            NTabbedPane tabPane = new NTabbedPane();
            tabPane.add("Quick Quote", colorSchemePaneQQ);
            tabPane.add("Ticker", colorSchemePaneTicker);

            add(tabPane, "2,2");
        }

        /**
         * Calls cleanup on both panes; ColorSchemePane has no dispose call here.
         */
        public void dispose() {
            colorSchemePaneQQ.cleanup();
            colorSchemePaneTicker.cleanup();
        }

        /**
         * Writes only the two schemes; the rest of the color prefs are left to colorsPane.saveTo,
         * which runs earlier.
         */
        public void saveTo(DepthTradingPrefs prefs) {
            prefs.getColorPrefs().setColorSchemeQQ(colorSchemePaneQQ.getSelectedColorScheme());
            prefs.getColorPrefs().setColorSchemeTicker(colorSchemePaneTicker.getSelectedColorScheme());
        }

        /**
         * For each pane, revert is called before cleanup, so the pane is reverted while it is
         * still set up.
         */
        public void revert() {
            colorSchemePaneQQ.revert();
            colorSchemePaneQQ.cleanup();
            colorSchemePaneTicker.revert();
            colorSchemePaneTicker.cleanup();
        }
    }

    /**
     * Stacks four sections in rows 2, 4, 6 and 8 with 5dlu gaps. The last row grows, so extra
     * height gathers below the sections. Load, save and dispose go to each section in the same
     * top-to-bottom order.
     */
    private static class GeneralTab extends JPanel {

        /**
         * Package-private fields, set once in initComponents.
         */
        DepthViewDisplayPanel depthViewPanel = null;
        CenterDepthPanel centerDepthPanel = null;
        GridLineDisplayPanel gridLinePanel = null;
        ClickPadTicketPanel ticketPanel = null;


        public GeneralTab() {
            super();
            initComponents();
        }

        private void initComponents() {
            depthViewPanel = new DepthViewDisplayPanel();
            centerDepthPanel = new CenterDepthPanel();
            gridLinePanel = new GridLineDisplayPanel();
            ticketPanel = new ClickPadTicketPanel();

            JPanel panel = new JPanel( new FormLayout( "5dlu, fill:default:grow, 5dlu",
                                                       "5dlu, default, 5dlu, default, 5dlu, default, 5dlu, default, 5dlu:grow" ) );
            panel.add(depthViewPanel, cell.xy(2, 2));
            panel.add(centerDepthPanel, cell.xy(2, 4));
            panel.add(gridLinePanel, cell.xy(2, 6));
            panel.add(ticketPanel, cell.xy(2, 8));

            setLayout( new BorderLayout() );
            add( panel, BorderLayout.CENTER );
        }

        public void dispose() {
            depthViewPanel.dispose();
            centerDepthPanel.dispose();
            gridLinePanel.dispose();
            ticketPanel.dispose();
        }

        public void loadFrom(DepthTradingPrefs prefs) {
            depthViewPanel.loadFrom(prefs);
            centerDepthPanel.loadFrom(prefs);
            gridLinePanel.loadFrom(prefs);
            ticketPanel.loadFrom(prefs);
        }

        public void saveTo(DepthTradingPrefs prefs) {
            depthViewPanel.saveTo(prefs);
            centerDepthPanel.saveTo(prefs);
            gridLinePanel.saveTo(prefs);
            ticketPanel.saveTo(prefs);
        }

        /**
         * Only the ticket section shows custom tickets, so the list goes there alone.
         */
        public void customTicketListChanged(List<OECustomTicket> customTickets) {
            if (ticketPanel != null) {
                ticketPanel.customTicketListChanged(customTickets);
            }
        }
    }

    // General Display ----------------------------------------------------------------------------

    @SuppressWarnings("serial")
    private static class DepthViewDisplayPanel extends JPanel {

        /**
         * Holds the view display options. Together with a price-level field and three tool-panel
         * toggles, this section maps one to one onto prefs getters and setters.
         */
        private JCheckBox hidePricesWithoutBidAsk = new JCheckBox("Hide prices without a current Bid/Ask (excluding Bid/Ask Spread)");

        private JLabel defaultPriceLevelsLabel = new JLabel("Default number of price levels to display outside of market");
        private NVIntegerField defaultPriceLevelsField = new NVIntegerField(100, 10, 400);

        private JLabel toolsLabel = new JLabel("Status/Tools Panel");
        private JCheckBox showCenterDepth = new JCheckBox("Display button for Center Depth");
        private JCheckBox showDisplayOptions = new JCheckBox("Display controls for Collapse Orders and Show Spread");
        private JCheckBox showOrderSummary = new JCheckBox("Display Buy/Sell Orders Summary");


        public DepthViewDisplayPanel() {
            super();
            initComponents();
        }

        public void dispose() {
        }

        private void initComponents() {
            initRadioOrCheckBoxInsets(hidePricesWithoutBidAsk);

            initRadioOrCheckBoxInsets(showCenterDepth);
            initRadioOrCheckBoxInsets(showOrderSummary);
            initRadioOrCheckBoxInsets(showDisplayOptions);

            defaultPriceLevelsField.setColumns(5);
            JPanel defaultPriceLevelsPanel = new JPanel( new FormLayout( "default, 5dlu, default", "default" ) );
            defaultPriceLevelsPanel.add(defaultPriceLevelsLabel, cell.xy(1, 1));
            defaultPriceLevelsPanel.add(defaultPriceLevelsField, cell.xy(3, 1));

            // The 10dlu first column indents the three checkboxes under the header, which spans
            // both columns.
            JPanel toolsPanel = new JPanel( new FormLayout( "10dlu, left:default:grow",
                                                            "default, 2dlu, default, 2dlu, default, 2dlu, default" ) );
            toolsPanel.add(toolsLabel, cell.xyw(1, 1, 2));
            toolsPanel.add(showCenterDepth, cell.xy(2, 3));
            toolsPanel.add(showDisplayOptions, cell.xy(2, 5));
            toolsPanel.add(showOrderSummary, cell.xy(2, 7));

            // Row 2 is left empty and row 3 is zero height, so the checkbox sits just under the
            // border title.
            JPanel panel = new JPanel( new FormLayout( "5dlu, left:default:grow, 5dlu",
                                                       "2dlu, default, 0dlu, default, 2dlu, default, 4dlu, default, 3dlu" ) );

            panel.add(hidePricesWithoutBidAsk, cell.xy(2, 4));
            panel.add(defaultPriceLevelsPanel, cell.xy(2, 6));

            panel.add(toolsPanel, cell.xy(2, 8));

            panel.setBorder(ViewDefaults.getTitleBorder("Depth View Display"));

            setLayout( new BorderLayout() );
            add( panel, BorderLayout.CENTER );
        }

        /**
         * Sets every control from prefs; nothing here fires listeners that change other controls.
         */
        public void loadFrom(DepthTradingPrefs prefs) {
            hidePricesWithoutBidAsk.setSelected(prefs.isHidePricesWithoutBidAsk());
            defaultPriceLevelsField.setValue(prefs.getDefaultPriceLevels());
            showCenterDepth.setSelected(prefs.isShowToolsRecenterButton());
            showOrderSummary.setSelected(prefs.isShowToolsOrderSummary());
            showDisplayOptions.setSelected(prefs.isShowToolsDisplayOptions());
        }

        public void saveTo(DepthTradingPrefs prefs) {
            prefs.setHidePricesWithoutBidAsk(hidePricesWithoutBidAsk.isSelected());
            // 100 is passed to getInt, the same value the field was constructed with.
            prefs.setDefaultPriceLevels(defaultPriceLevelsField.getInt(100));
            prefs.setShowToolsRecenterButton(showCenterDepth.isSelected());
            prefs.setShowToolsOrderSummary(showOrderSummary.isSelected());
            prefs.setShowToolsDisplayOptions(showDisplayOptions.isSelected());
        }
    }

    /**
     * Two independent choices: where the center price sits (Last+ or between best bid and ask) and
     * when centering happens (automatic or manual). The off-view auto-recenter checkbox applies
     * only in manual mode and is enabled only then.
     */
    @SuppressWarnings("serial")
    private static class CenterDepthPanel extends JPanel {

        private JRadioButton centerDepthOnLastRadio = new JRadioButton("On Last+");
        private JRadioButton centerDepthOnBidAskRadio = new JRadioButton("Between Best Bid/Ask");

        private JRadioButton autoCenterRadio = new JRadioButton("Automatic Centering");
        private JRadioButton manualCenterRadio = new JRadioButton("User Manual Centering");
        /**
         * Meaningful only in manual mode. It is disabled otherwise and saved as false whenever
         * automatic centering is chosen.
         */
        private JCheckBox autoCenterPriceOffscreenCheckBox = new JCheckBox("Auto-recenter when the Center Price moves off view");

        public CenterDepthPanel() {
            super();
            initComponents();

            // ItemListener fires on both selection and deselection. Choosing Automatic deselects
            // Manual through the button group, so this one listener covers switching either way.
            manualCenterRadio.addItemListener(
                    new ItemListener() {
                        @Override
                        public void itemStateChanged(ItemEvent event) {
                            updateStates();
                        }
                    }
            );

            // Automatic is preselected in initComponents, so the checkbox starts disabled until
            // prefs say otherwise.
            updateStates();
        }

        private void updateStates() {
            autoCenterPriceOffscreenCheckBox.setEnabled( manualCenterRadio.isSelected() );
        }

        public void dispose() {
        }

        private void initComponents() {

            Icon browseInfo = ImageUtil.loadImageIcon("/com/rentazo/fa/resources/images/SVG/informational001.svg", 16);
            JButton infoButton = new JButton(browseInfo);

            infoButton.addActionListener(
                    new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent event) {

                            JLabel infoLabel = new JLabel(centeringModeInfo);

                            // The panel owns the dialog, so it opens centered over the preferences
                            // window.
                            JOptionPane.showMessageDialog(DepthTicketPrefsPanel.CenterDepthPanel.this,
                                                          infoLabel, "Centering Mode Information",
                                                          JOptionPane.INFORMATION_MESSAGE);
                        }
                    }
            );


            initRadioOrCheckBoxInsets(centerDepthOnBidAskRadio);
            initRadioOrCheckBoxInsets(centerDepthOnLastRadio);

            initRadioOrCheckBoxInsets(autoCenterRadio);
            initRadioOrCheckBoxInsets(manualCenterRadio);
            initRadioOrCheckBoxInsets(autoCenterPriceOffscreenCheckBox);


            // Two separate groups keep the centering-mode and center-price choices exclusive from
            // each other.
            ButtonGroup centerGroup1 = new ButtonGroup();
            centerGroup1.add(centerDepthOnBidAskRadio);
            centerGroup1.add(centerDepthOnLastRadio);

            ButtonGroup centerGroup2 = new ButtonGroup();
            centerGroup2.add(autoCenterRadio);
            centerGroup2.add(manualCenterRadio);

            // Defaults used until loadFrom runs. The center-price group starts with neither radio
            // selected.
            autoCenterRadio.setSelected(true);
            manualCenterRadio.setSelected(false);

            autoCenterPriceOffscreenCheckBox.setSelected(false);


            JPanel centeringModeHeaderPanel = new JPanel( new FormLayout( "default, 20dlu, default, 5dlu:grow", "default" ) );
            centeringModeHeaderPanel.add(new JLabel("Centering Mode"), cell.xy(1, 1));
            centeringModeHeaderPanel.add(infoButton, cell.xy(3, 1));

            JPanel centeringModePanel = new JPanel( new FormLayout( "10dlu, 10dlu, left:default:grow",
                                                                    "default, 2dlu, default, 1dlu, default, 1dlu, default, 1dlu, default" ) );
            centeringModePanel.add(centeringModeHeaderPanel, cell.xyw(1, 1, 3));
            centeringModePanel.add(autoCenterRadio, cell.xyw(2, 3, 2, "L,C") );

            centeringModePanel.add(manualCenterRadio, cell.xyw(2, 5, 2, "L,C") );
            centeringModePanel.add(autoCenterPriceOffscreenCheckBox, cell.xy(3, 7));


            JPanel centerPriceOnPanel = new JPanel( new FormLayout( "default, 10dlu, left:default:grow",
                                                                    "default, 2dlu, default, 1dlu, default" ) );
            centerPriceOnPanel.add(new JLabel("Center Price Options"), cell.xyw(1, 1, 3));
            centerPriceOnPanel.add(centerDepthOnLastRadio, cell.xy(3, 3));
            centerPriceOnPanel.add(centerDepthOnBidAskRadio, cell.xy(3, 5));


            JPanel panel = new JPanel( new FormLayout( "5dlu, left:default:grow, 5dlu", "2dlu, default, 5dlu, default, 3dlu" ) );
            panel.add(centeringModePanel, cell.xy(2, 2));
            panel.add(centerPriceOnPanel, cell.xy(2, 4));

            panel.setBorder(ViewDefaults.getTitleBorder("Depth Centering"));

            setLayout( new BorderLayout() );
            add( panel, BorderLayout.CENTER );
        }

        public void loadFrom(DepthTradingPrefs prefs) {

            // Only 1 and 0 are written back by saveTo, so any other stored value shows as On Last+
            // and is saved as 0. For example, a stored 2 loads as Last+ and saves as 0.
            int centerMode = prefs.getCenterDepthMode();

            // mode 1 centers between best bid/ask, anything else on last
            if (centerMode == 1) {
                centerDepthOnBidAskRadio.setSelected(true);
            } else {
                centerDepthOnLastRadio.setSelected(true);
            }

            // Both radios are set explicitly from the same flag, so the result does not depend on
            // which was selected before.
            autoCenterRadio.setSelected(prefs.isAutoCentering());
            manualCenterRadio.setSelected( !prefs.isAutoCentering() );

            autoCenterPriceOffscreenCheckBox.setSelected(prefs.isAutoCenterPriceOffscreen());

            // Called directly because setSelected on an already selected radio fires no item
            // event, which would leave the checkbox enabled state stale.
            updateStates();
        }

        public void saveTo(DepthTradingPrefs prefs) {
            // 1 means between best bid and ask and 0 means Last+, the reverse of the load mapping.
            if (centerDepthOnBidAskRadio.isSelected()) {
                prefs.setCenterDepthMode(1);
            } else {
                prefs.setCenterDepthMode(0);
            }

            prefs.setAutoCentering( autoCenterRadio.isSelected() );

            // The checkbox keeps its tick while disabled, so this AND stores false for automatic
            // mode even if the box was ticked earlier.
            prefs.setAutoCenterPriceOffscreen( manualCenterRadio.isSelected() && autoCenterPriceOffscreenCheckBox.isSelected() );
        }
    }

    /**
     * Four exclusive gridline styles. The four column checkboxes are enabled only when Specific
     * Columns is chosen. The panel is its own ActionListener on the radios, so clicks re-run
     * updateState.
     */
    @SuppressWarnings("serial")
    private static class GridLineDisplayPanel extends JPanel implements ActionListener {

        private JRadioButton gridOffRadio = new JRadioButton("Gridlines OFF");
        private JRadioButton gridRowsRadio = new JRadioButton("Horizontal Row Gridlines");
        private JRadioButton gridAllColumnsRadio = new JRadioButton("Gridlines All Columns");
        private JRadioButton gridSpecColumnsRadio = new JRadioButton("Gridlines Specific Columns");

        private JCheckBox orderColumnsCheckBox = new JCheckBox("Orders");
        private JCheckBox priceColumnCheckBox = new JCheckBox("Price");
        private JCheckBox sizeColumnsCheckBox = new JCheckBox("ASize/BSize");
        private JCheckBox infoColumnCheckBox = new JCheckBox("Info");


        public GridLineDisplayPanel() {
            super();
            initComponents();
            updateState();
        }

        @SuppressWarnings("nls")
        public void dispose() {
            // Removes exactly the four listeners added in initComponents; the checkboxes never had
            // one.
            gridOffRadio.removeActionListener(this);
            gridRowsRadio.removeActionListener(this);
            gridAllColumnsRadio.removeActionListener(this);
            gridSpecColumnsRadio.removeActionListener(this);
        }

        private void initComponents() {
            initRadioOrCheckBoxInsets(gridOffRadio);
            initRadioOrCheckBoxInsets(gridRowsRadio);
            initRadioOrCheckBoxInsets(gridAllColumnsRadio);
            initRadioOrCheckBoxInsets(gridSpecColumnsRadio);

            initRadioOrCheckBoxInsets(orderColumnsCheckBox);
            initRadioOrCheckBoxInsets(priceColumnCheckBox);
            initRadioOrCheckBoxInsets(sizeColumnsCheckBox);
            initRadioOrCheckBoxInsets(infoColumnCheckBox);

            // Off is the default so that one style is always selected before prefs load.
            gridOffRadio.setSelected(true);
            ButtonGroup group = new ButtonGroup();
            group.add(gridOffRadio);
            group.add(gridRowsRadio);
            group.add(gridAllColumnsRadio);
            group.add(gridSpecColumnsRadio);

            // ActionEvents fire on user clicks but not on setSelected, which is why loadFrom calls
            // updateState itself.
            gridOffRadio.addActionListener(this);
            gridRowsRadio.addActionListener(this);
            gridAllColumnsRadio.addActionListener(this);
            gridSpecColumnsRadio.addActionListener(this);

            JPanel specificColumnsPanel = new JPanel( new FormLayout( "20dlu, left:default:grow",
                                                                      "default, 2dlu, default, 2dlu, default, 2dlu, default, 2dlu, default" ) );
            specificColumnsPanel.add(gridSpecColumnsRadio, cell.xyw(1, 1, 2, "L,C"));
            specificColumnsPanel.add(orderColumnsCheckBox, cell.xy(2, 3));
            specificColumnsPanel.add(priceColumnCheckBox, cell.xy(2, 5));
            specificColumnsPanel.add(sizeColumnsCheckBox, cell.xy(2, 7));
            specificColumnsPanel.add(infoColumnCheckBox, cell.xy(2, 9));

            JPanel panel = new JPanel( new FormLayout( "5dlu, left:default:grow, 5dlu",
                                                       "2dlu, default, 2dlu, default, 2dlu, default, 2dlu, default, 3dlu" ) );
            panel.add(gridOffRadio, cell.xy(2, 2));
            panel.add(gridRowsRadio, cell.xy(2, 4));
            panel.add(gridAllColumnsRadio, cell.xy(2, 6));
            panel.add(specificColumnsPanel, cell.xy(2, 8));

            panel.setBorder(ViewDefaults.getTitleBorder("Gridline Display"));

            setLayout( new BorderLayout() );
            add( panel, BorderLayout.CENTER );
        }

        public void loadFrom(DepthTradingPrefs prefs) {
            // In a ButtonGroup, setSelected(false) on the selected radio is ignored and a later
            // true wins. If all four flags are false, the earlier selection stays; if rows and
            // all-columns are both true, all-columns ends up selected.
            gridOffRadio.setSelected(prefs.isGridStyleOFF());
            gridRowsRadio.setSelected(prefs.isGridStyleRows());
            gridAllColumnsRadio.setSelected(prefs.isGridStyleAllColumns());
            gridSpecColumnsRadio.setSelected(prefs.isGridStyleSelectColumns());

            // Column flags load even when disabled, so a user switching to Specific Columns sees
            // the stored choice.
            orderColumnsCheckBox.setSelected(prefs.isGridColumnOrders());
            priceColumnCheckBox.setSelected(prefs.isGridColumnPrice());
            sizeColumnsCheckBox.setSelected(prefs.isGridColumnSizes());
            infoColumnCheckBox.setSelected(prefs.isGridColumnInfo());

            updateState();
        }

        public void saveTo(DepthTradingPrefs prefs) {
            // Off is written first as the base. At most one branch below overrides it, and if no
            // radio were selected the style would stay Off.
            prefs.setGridStyleOff();

            if (gridRowsRadio.isSelected()) {
                prefs.setGridStyleRows();
            } else if (gridAllColumnsRadio.isSelected()) {
                prefs.setGridStyleAllColumns();
            } else if (gridSpecColumnsRadio.isSelected()) {
                prefs.setGridStyleSelectColumns();
            }

            // Saved whatever the style, so the column picks survive switching away from and back
            // to Specific Columns.
            prefs.setGridColumnOrders(orderColumnsCheckBox.isSelected());
            prefs.setGridColumnPrice(priceColumnCheckBox.isSelected());
            prefs.setGridColumnSizes(sizeColumnsCheckBox.isSelected());
            prefs.setGridColumnInfo(infoColumnCheckBox.isSelected());
        }

        // Overriding Methods from java.awt.event.ActionListener ------------------------------


        @Override
        public void actionPerformed(ActionEvent event) {
            updateState();
        }

        /**
         * Enables the column checkboxes only while the Specific Columns radio is selected; they
         * keep their ticks while disabled.
         */
        private void updateState() {
            boolean enableColumns = gridSpecColumnsRadio.isSelected();

            orderColumnsCheckBox.setEnabled(enableColumns);
            priceColumnCheckBox.setEnabled(enableColumns);
            sizeColumnsCheckBox.setEnabled(enableColumns);
            infoColumnCheckBox.setEnabled(enableColumns);
        }
    }

    /**
     * Titled General Settings panel holding one blank label; its load, save and dispose methods
     * have empty bodies.
     */
    @SuppressWarnings( "serial" )
    private static class OEDefaultsPanel extends JPanel {

        public OEDefaultsPanel()  {
            super();
            initComponents();
        }

        public void dispose() {
        }

        private void initComponents() {

            JPanel panel = new JPanel( new FormLayout( "5dlu, default, 5dlu:grow", "5dlu, default, 5dlu:grow" ) );
            panel.add( new JLabel(" "), cell.xy( 2, 2 ) );

            panel.setBorder( ViewDefaults.getTitleBorder( GENERAL_SETTINGS ) );

            setLayout( new BorderLayout() );
            add( panel, BorderLayout.CENTER );

        }

        public void loadFrom(DepthTradingPrefs prefs) {
        }

        public void saveTo(DepthTradingPrefs prefs) {
        }

    }

    /**
     * Picks the depth ticket layout from four exclusive styles, with a combo naming the custom
     * ticket. Styles are stored as the strings styleA, styleAOptions, styleB and styleCustom. The
     * combo is filled only through customTicketListChanged.
     */
    @SuppressWarnings({ "serial", "UnusedDeclaration" })
    private static class ClickPadTicketPanel extends JPanel {

        private JRadioButton styleARadio = new JRadioButton(CLICKPAD_STYLE_A_LABEL);
        private JRadioButton styleAOptionsRadio = new JRadioButton(CLICKPAD_STYLE_A__OPTIONS_LABEL);
        private JRadioButton styleBRadio = new JRadioButton(CLICKPAD_STYLE_B_LABEL);
        private JRadioButton customRadio = new JRadioButton(CLICKPAD_CUSTOM_LABEL);
        // Empty until customTicketListChanged installs a model, so loadFrom may find nothing to
        // select yet.
        private JComboBox customTicketCombo = new JComboBox();

        // Saved ticket key kept from loadFrom, so a combo rebuilt later can still reselect it. It
        // is not updated when the user picks another ticket.
        private String customTicketKey = null;

        public ClickPadTicketPanel() {
            super();
            initComponents();
        }

        public void dispose() {
        }

        private void initComponents() {
            initRadioOrCheckBoxInsets(styleARadio);
            initRadioOrCheckBoxInsets(styleAOptionsRadio);
            initRadioOrCheckBoxInsets(styleBRadio);
            initRadioOrCheckBoxInsets(customRadio);

            ButtonGroup optionsButtonGroup = new ButtonGroup();
            optionsButtonGroup.add(styleARadio);
            optionsButtonGroup.add(styleAOptionsRadio);
            optionsButtonGroup.add(styleBRadio);
            optionsButtonGroup.add(customRadio);

            styleARadio.setSelected(true);
            customTicketCombo.setMinimumSize(new Dimension(100, 20));
            // On the empty combo this clears any selection, so saveTo sees null until a list
            // arrives.
            customTicketCombo.setSelectedIndex(-1);

            // The combo column is bounded between 100px and 300px while still taking leftover
            // width.
            JPanel customPanel = new JPanel( new FormLayout( "default, 5dlu, left:[100px,default,300px]:grow",
                                                             "default" ) );
            customPanel.add(customRadio, cell.xy(1, 1));
            customPanel.add(customTicketCombo, cell.xy(3, 1));
            FormLayout layout =  new FormLayout( "5dlu, left:default:grow, 5dlu",
                                                 "2dlu, default, 0dlu, default, " +
                                                 "0dlu, default, 0dlu, default, " +
                                                 "3dlu" );

            // Grouping the four content rows gives every style row the same height, including the
            // row holding the combo.
            layout.addGroupedRow(2);
            layout.addGroupedRow(4);
            layout.addGroupedRow(6);
            layout.addGroupedRow(8);

            JPanel panel = new JPanel( layout );
            panel.add(styleARadio, cell.xy(2, 2));
            panel.add(styleAOptionsRadio, cell.xy(2, 4));
            panel.add(styleBRadio, cell.xy(2, 6));
            // F,C stretches the custom row across the cell width and centers it vertically.
            panel.add(customPanel, cell.xy(2, 8, "F,C"));

            panel.setBorder(ViewDefaults.getTitleBorder(TICKET_SETTINGS));

            setLayout( new BorderLayout() );
            add( panel, BorderLayout.CENTER );

            addComponentNames();
        }

        @SuppressWarnings("nls")
        private void addComponentNames() {
            // Names give each control an identifier that does not depend on its label text.
            styleARadio.setName("radio.style.a");
            styleAOptionsRadio.setName("radio.style.a.options");
            styleBRadio.setName("radio.style.b");
            customRadio.setName("radio.style.custom");
            customTicketCombo.setName("combo.custom.tickets");
        }

        @SuppressWarnings("nls")
        public void loadFrom(DepthTradingPrefs prefs) {

            // Null and unknown style strings both fall back to Style A; unknown ones are also
            // logged.
            String style = prefs.getTicketStyle();

            if (style != null) {
                if ("styleA".equals(style)) {
                    styleARadio.setSelected(true);
                } else if ("styleAOptions".equals(style)) {
                    styleAOptionsRadio.setSelected(true);
                } else if ("styleB".equals(style)) {
                    styleBRadio.setSelected(true);
                } else if ("styleCustom".equals(style)) {
                    customRadio.setSelected(true);
                } else {
                    StringOut.println("Unsupported ticket layout style in preferences: " + style + ", using Style A");
                    styleARadio.setSelected(true);
                }
            } else {
                styleARadio.setSelected(true);
            }

            customTicketKey = prefs.getCustomTicketKey();

            // Selects the first combo entry whose key equals the saved key. The "(none)" entry has
            // a null key and never matches. If the list is still empty, nothing is selected here
            // and customTicketListChanged retries with the stored key.
            if (Util.isNotEmpty(customTicketKey)) {
                int count = customTicketCombo.getItemCount();
                for (int x = 0; x < count; x++) {
                    OECustomTicket ticket = (OECustomTicket) customTicketCombo.getItemAt(x);
                    if (customTicketKey.equals(ticket.getTicketKey())) {
                        customTicketCombo.setSelectedIndex(x);
                        break;
                    }
                }
            }

        }

        @SuppressWarnings("nls")
        public void saveTo(DepthTradingPrefs prefs) {
            // Records whether a real ticket is chosen, so the custom style is never saved without
            // a key.
            boolean hasCustomOptionsTicketKeySelected = false;
            OECustomTicket ticket = (OECustomTicket) customTicketCombo.getSelectedItem();
            // The key is stored whenever a keyed ticket is selected, even if another style radio
            // is chosen. Selecting "(none)" writes no key.
            if (ticket != null && Util.isNotEmpty(ticket.getTicketKey())) {
                prefs.setCustomTicketKey(ticket.getTicketKey());
                hasCustomOptionsTicketKeySelected = true;
            }

            // Style A is the result when no other radio is selected and when Custom is chosen with
            // no usable ticket.
            String ticketStyle = "styleA";

            if (styleAOptionsRadio.isSelected()) {
                ticketStyle = "styleAOptions";
            } else if (styleBRadio.isSelected()) {
                ticketStyle = "styleB";
            } else if (customRadio.isSelected()) {
                if ( !hasCustomOptionsTicketKeySelected) {
                    // style a panel must be selected if custom ticket option has not been set correctly
                    ticketStyle = "styleA";
                } else {
                    ticketStyle = "styleCustom";
                }
            }

            prefs.setTicketStyle(ticketStyle);
        }

        // Rebuilds the combo from a copy of the given list with a "(none)" entry prepended, so the
        // caller's list is not changed. It then tries to keep the previous selection, then the
        // saved key, and finally falls back to index 0.
        public void customTicketListChanged(List<OECustomTicket> customTickets) {
            OECustomTicket lastSelectedTicket = (OECustomTicket) customTicketCombo.getSelectedItem();
            Vector<OECustomTicket> vector = new Vector<OECustomTicket>(customTickets);
            vector.add(0, new NoneCustomTicket());
            // indexOf matches by equals in the new vector. It returns -1 when the previous ticket
            // is gone or nothing was selected, and setSelectedIndex(-1) then clears the selection.
            int index = vector.indexOf(lastSelectedTicket);
            DefaultComboBoxModel model = new DefaultComboBoxModel(vector);
            customTicketCombo.setModel(model);
            customTicketCombo.setSelectedIndex(index);
            index = customTicketCombo.getSelectedIndex();
            // The loop has no break, so if several tickets share the key the last match is
            // selected.
            if (index == -1 && Util.isNotEmpty(customTicketKey)) {
                for (int x = 0; x < vector.size(); x++) {
                    OECustomTicket ticket = vector.get(x);
                    if (customTicketKey.equals(ticket.getTicketKey())) {
                        index = x;
                        customTicketCombo.setSelectedIndex(index);
                    }
                }
            }
            // The combo always holds at least the "(none)" entry, so this fallback selects
            // "(none)". For example, a deleted ticket with no saved key ends on "(none)".
            if (index == -1) {
                if (customTicketCombo.getItemCount() > 0) {
                    customTicketCombo.setSelectedIndex(0);
                }
            }
        }
    }

    /**
     * Placeholder first entry of the ticket combo. Its key is null, so it never matches a saved
     * key and saveTo treats it as no selection. Setters do nothing, and toString returns the name
     * so the combo shows "(none)".
     */
    private static class NoneCustomTicket extends CustomRowTicket {

        @Override
        public String getTicketName() {
            return "(none)";
        }

        @Override
        public void setTicketName(String ticketName) {
        }

        @Override
        public void initTicketKey(boolean forceNewKey) {
        }

        @Override
        public String getTicketKey() {
            return null;
        }

        @Override
        public void setTicketKey(String ticketKey) {
        }

        @Override
        public boolean containsFieldKey(String key) {
            return false;
        }

        /**
         * Returns null because this entry has no layout; only its name is used.
         */
        @Override
        public JPanel layoutTicket(Map<String, OECustomTicketLayoutField> comps) {
            return null;
        }

        @Override
        public String toString() {
            return getTicketName();
        }

        @Override
        public List<String> getDefaultFocusOrderKeys() {
            return null;
        }

    }

    // Static Methods -----------------------------------------------------------------------------

    @SuppressWarnings("serial")
    public static void initRadioOrCheckBoxInsets(AbstractButton radioOrCheckBox) {
        // Applies zero insets through NSwingUtils so radio buttons and checkboxes line up with the
        // plain labels in the forms. Every nested panel calls this static helper.
        NSwingUtils.setMargin(radioOrCheckBox, new Insets(0, 0, 0, 0));
    }

}
