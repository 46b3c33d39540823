/*
 * Builds the Level II click-trading preferences panel as two stacked sections, left click above
 * right click, each with a bold header row over an editor row. Each section picks its editor by
 * view key: "mls." (any case) gets a four-combo bid/ask editor, and any other key gets the full
 * editor with ticket style, custom ticket, bid/ask combos or action buttons, and check boxes.
 * Editors read their starting values from a Level II ClickTradingDefaults built from the side key
 * and view key. On save they write to a fresh instance built over the defaults passed to saveTo.
 * Calls on the outer panel fan out to both sections and then to whichever editor each section
 * holds, and the shared column specs and layoutBidAskColumnsPanel keep header and editor columns
 * aligned.
 */
package com.rentazo.fa.view.oe.preferences;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.clicktrading.Level;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.action.NActionButton;
import com.rentazo.fa.view.common.ui.NJComboBox;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.laf.LAFThemeFactory;
import com.rentazo.fa.view.laf.LookAndFeelUtil;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicket;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicketUtil;
import com.rentazo.fa.view.util.ClickTradingDefaults;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.border.Border;

/**
 * Panel for displaying/editing click-trading Level II settings included in the configuration view.
 * 
 * @see OrderEntryDefaults
 * @see ClickTradingDefaults
 */
public class ClickTradingPrefsLevelIIPanel extends JPanel {
    //
    // Constants
    // 
    private static final String PRODUCT_COLUMN_SPEC  = "45dlu";
    /**
     * Both column specs are reused by the header row and by each editor's main layout, so the
     * header labels stay over their columns only while every layout builds from these same two
     * strings.
     */
    private static final String TICKET_COLUMN_SPEC   = "fill:65dlu";

    // 
    // Members
    //
    private static final CellConstraints cell = new CellConstraints();

    /**
     * Both sections are created in the constructor through initGUI, so the public methods below
     * call them without null checks.
     */
    private LevelIIPanel leftClickPanel;
    private LevelIIPanel rightClickPanel;
    /**
     * May be null, as in main; the editors then skip loading saved values and attaching the parent
     * view's listeners.
     */
    private ClickTradingPrefsView parentView;
    private OrderEntryDefaults defaults;

    // 
    // Constructors
    //
    /**
     * Constructor
     */
    public ClickTradingPrefsLevelIIPanel(ClickTradingPrefsView parentView,
                                         OrderEntryDefaults defaults,
                                         String viewKey) {
        // The fields must be set before initGUI, because initGUI passes them on to each section's
        // constructor.
        this.parentView = parentView;
        this.defaults = defaults;
        initGUI(viewKey);
    }

    //
    // Public methods
    //
    /**
     * Prepare panel for disposal
     */
    public void dispose() {
        // Each section forwards to its editor, which detaches the listeners it registered on its
        // combos, buttons and check boxes.
        leftClickPanel.dispose();
        rightClickPanel.dispose();
    }

    /**
     * Reapplies the current dialog font to the involved components.
     */
    public void initFont() {
        // Rebuilds the bold header fonts and the editor's smaller fonts from the current dialog
        // font, in the same way as at construction.
        leftClickPanel.initFonts();
        rightClickPanel.initFonts();
    }

    /**
     * Clears all user input
     */
    public void clearFields() {
        // Resets both editors to blank values; nothing is written to the defaults until saveTo is
        // called.
        leftClickPanel.clearFields();
        rightClickPanel.clearFields();
    }

    /**
     * Saves any user customizations to the specified <code>OrderEntryDefaults</code>
     * instance.
     */
    public void saveTo(OrderEntryDefaults defaults) {
        // Both editors write into the same defaults object, each through a ClickTradingDefaults
        // built with its own side key, so left and right settings go in separately.
        leftClickPanel.saveTo(defaults);
        rightClickPanel.saveTo(defaults);
    }
    
    // 
    // Helper methods
    //
    /**
     * Layout the components
     */
    private void initGUI(String viewKey) {

        // The boolean marks the left-click section, which picks the "left." key and the left-click
        // title; the second section gets "right.".
        leftClickPanel = new LevelIIPanel(parentView, defaults, true, viewKey);
        rightClickPanel = new LevelIIPanel(parentView, defaults, false, viewKey);
        // One column that stretches to the panel width and two natural-height rows, with the
        // left-click section in row 1 and right-click in row 2.
        FormLayout formLayout = new FormLayout("fill:default:grow", 
                                               "default, default");
        this.setLayout(formLayout);
        this.add(leftClickPanel, cell.xy(1,1));
        this.add(rightClickPanel, cell.xy(1,2));
    }


    /**
     * This inner class is a JPanel which holds the column headers and the Level II
     * settings for one mouse button (left or right click).
     *
     */
    private static class LevelIIPanel extends JPanel {
    	

        // 
        // Members
        //

        // Header labels:
        private JLabel productHeaderLabel = new JLabel(ClickTradingPrefsView.PRODUCT_STR);
        /**
         * Header labels are created with the instance so initFonts can bold them. The six bid/ask
         * headers go through the same column helper as the editor's controls, so each one sits
         * over the combo or button below it.
         */
        private JLabel ticketHeaderLabel = new JLabel(ClickTradingPrefsView.TICKET_STR);
        private JLabel bidHeaderLabel = new JLabel(ClickTradingPrefsView.BID_STR);
        private JLabel bSizeHeaderLabel = new JLabel(ClickTradingPrefsView.BSIZE_STR);
        private JLabel bidOtherHeaderLabel = new JLabel(ClickTradingPrefsView.OTHER_BID_STR);
        private JLabel askHeaderLabel = new JLabel(ClickTradingPrefsView.ASK_STR);
        private JLabel aSizeHeaderLabel = new JLabel(ClickTradingPrefsView.ASIZE_STR);
        private JLabel askOtherHeaderLabel = new JLabel(ClickTradingPrefsView.OTHER_ASK_STR);

        private ClickTradingPrefsView parentView;
        private OrderEntryDefaults defaults;
        
        /**
         * Chooses both the component key prefix ("left." or "right.") and the titled border text
         * in initGUI.
         */
        private boolean isLeftClick = true;
        /**
         * Set only in initGUI, and only for the "mls." view key; dispose, clearFields, saveTo and
         * initFonts cast viewPanel by this flag, so it has to match the editor type that was
         * actually built.
         */
        private boolean isMLSPanel = false;
        /**
         * Holds either an MLSLevelIIPanel or a BaseLevelIIPanel, declared as JPanel so both fit
         * the same layout slot.
         */
        private JPanel viewPanel;
        

        // 
        // Constructors
        //
        /**
         * Constructor
         */
        public LevelIIPanel(ClickTradingPrefsView parentView,
                            OrderEntryDefaults defaults,
                            boolean isLeftClick,
                            String viewKey) {
            // isLeftClick has to be stored before initGUI runs, because initGUI reads it to build
            // the side key and the title.
            this.parentView = parentView;
            this.defaults = defaults;
            this.isLeftClick = isLeftClick;
            initGUI(viewKey);
        }

        //
        // Public methods
        //
        /**
         * Prepare panel for disposal
         */
        public void dispose() {
            // A cast that does not match the editor's real class would throw ClassCastException,
            // so the flag and the construction branch in initGUI must stay in step.
            if (isMLSPanel) {
                ((MLSLevelIIPanel)viewPanel).dispose();
            } else {
                ((BaseLevelIIPanel)viewPanel).dispose();
            }
        }

        /**
         * Clears all user input
         */
        public void clearFields() {
            // Forwards to the editor chosen in initGUI, using the same flag-based cast as dispose.
            if (isMLSPanel) {
                ((MLSLevelIIPanel)viewPanel).clearFields();
            } else {
                ((BaseLevelIIPanel)viewPanel).clearFields();
            }
        }

        /**
         * Saves any user customizations to the specified <code>OrderEntryDefaults</code>
         * instance.
         */
        public void saveTo(OrderEntryDefaults defaults) {
            // The caller's defaults object goes straight to the editor, which wraps it in a new
            // ClickTradingDefaults for this side and view key.
            if (isMLSPanel) {
                ((MLSLevelIIPanel)viewPanel).saveTo(defaults);
            } else {
                ((BaseLevelIIPanel)viewPanel).saveTo(defaults);
            }
        }
        
        // 
        // Helper methods
        //
        /**
         * Layout the components
         */
        private void initGUI(String viewKey) {
            // The trailing dot lets the key be concatenated directly with the view key; for
            // example "left." plus "mls." names the bid combo "combo.left.mls.bid.ii".
            String leftRightKey = (isLeftClick ? "left." : "right.");

            // The header is built before the editor so both get their borders in the same pass
            // below.
            JPanel headerPanel = getHeaderPanel();
            
            // equalsIgnoreCase returns false for a null argument, so a null view key (as in main)
            // builds the full base editor.
            if ("mls.".equalsIgnoreCase(viewKey)) {
                isMLSPanel = true;
                // The view key is passed as the editor's product type key, so it takes part in
                // both the settings keys and the component names.
                viewPanel = new MLSLevelIIPanel(parentView, defaults, leftRightKey, viewKey);
            } else {
                viewPanel = new BaseLevelIIPanel(parentView, defaults, leftRightKey, viewKey);
            }

            // The header gets padding only, while the editor gets a one-pixel top line in the
            // window border color plus larger padding, which separates the header row from the
            // settings row.
            addPanelBorder(false, headerPanel);
            addPanelBorder(true, viewPanel);

            // Header in row 1 and editor in row 2 of a single growing column; this inner panel is
            // then placed in the section's BorderLayout center.
            JPanel panel = new JPanel(new FormLayout("fill:default:grow", "default, default"));
            panel.add(headerPanel, cell.xy(1,1));
            panel.add(viewPanel, cell.xy(1,2));

            // Must run after viewPanel is assigned, because initFonts casts viewPanel and passes
            // the fonts on to the editor.
            initFonts();

            this.setLayout(new BorderLayout());
            this.add(panel);
            
            String leftRightTitle = (isLeftClick ? ClickTradingPrefsView.LEFT_CLICK_STR : ClickTradingPrefsView.RIGHT_CLICK_STR);
            // The titled border wraps the whole section, so each mouse button's settings appear in
            // a separately labelled box.
            this.setBorder(ViewDefaults.getTitleBorder(leftRightTitle));
        }
        

        /**
         * Lays out the column headers: product label, ticket label, and the six bid/ask labels in
         * their own equal-width sub-panel.
         */
        private JPanel getHeaderPanel() {
            JPanel bidAskHeaderPanel = layoutBidAskColumnsPanel(bidHeaderLabel, 
                    bSizeHeaderLabel,
                    bidOtherHeaderLabel,
                    askHeaderLabel, 
                    aSizeHeaderLabel, 
                    askOtherHeaderLabel);
            
            // Columns are product (1), gap, ticket (3), gap, bid/ask block (5), 1dlu gap, and a
            // trailing left-aligned column (7). Columns 1 through 5 match the base editor layout,
            // which keeps the header text aligned with the controls.
            FormLayout mainLayout = new FormLayout(PRODUCT_COLUMN_SPEC  + ", 5dlu, " + 
                                                   TICKET_COLUMN_SPEC   + ", 5dlu, " +
                                                   "fill:default, 1dlu, " + "left:default",
                                                   "default");

            JPanel mainPanel = new JPanel(mainLayout);
            mainPanel.add(productHeaderLabel, cell.xy(1,1));   // column 1
            mainPanel.add(ticketHeaderLabel, cell.xy(3,1));    // column 3
            mainPanel.add(bidAskHeaderPanel, cell.xy(5,1));    // column 5

            return mainPanel;
        }
        
        /**
         * Gives the editor a separator line and padding, or gives the header padding only,
         * depending on the flag.
         */
        private void addPanelBorder(boolean addSeparator, JPanel panel) {
            Border border = null;
            if (addSeparator) {
                // Read from the look-and-feel settings at build time, so the line takes the window
                // border color of the theme active when the panel was created.
                Color color = LAFSettings.getWindowBorderColor();
                border = BorderFactory.createCompoundBorder( 
                        BorderFactory.createMatteBorder(1,0,0,0, color), 
                        BorderFactory.createEmptyBorder(8,10,8,10) );
            } else {
                // Top and bottom padding is 2 here against 8 for the editor, so the header stays
                // compact above the settings row.
                border = BorderFactory.createEmptyBorder(2,10,2,10);
            }
            panel.setBorder(border);
        }


        /**
         * Rebuilds the section's fonts from the current dialog font; initFont on the outer panel
         * calls this again after a font change.
         */
        private void initFonts() {
            Font font = LAFSettings.getDialogFont();
            // OR-ing in BOLD keeps any existing style bits: PLAIN (0) becomes 1 (bold), and ITALIC
            // (2) becomes 3 (bold italic).
            Font fontBold = font.deriveFont(font.getStyle() | Font.BOLD);
            
            productHeaderLabel.setFont(fontBold);
            ticketHeaderLabel.setFont(fontBold);
            bidHeaderLabel.setFont(fontBold);
            bSizeHeaderLabel.setFont(fontBold);
            bidOtherHeaderLabel.setFont(fontBold);
            askHeaderLabel.setFont(fontBold);
            aSizeHeaderLabel.setFont(fontBold);
            askOtherHeaderLabel.setFont(fontBold);

            // Passes both the base and bold fonts down so the editor can derive its smaller sizes
            // from the same source.
            if (isMLSPanel) {
                ((MLSLevelIIPanel)viewPanel).initFonts(font, fontBold);
            } else {
                ((BaseLevelIIPanel)viewPanel).initFonts(font, fontBold);
            }
        }
    }


    /**
     * This inner class is a JPanel which contains the Level II configuration for
     * stocks, options and futures: ticket style, custom ticket, bid/ask combo boxes
     * or action buttons, and the related check boxes.
     * 
     *
     */
    private static class BaseLevelIIPanel extends JPanel {
        // 
        // Members
        //
        private JLabel productTypeLabel;
        /**
         * Row captions for the custom ticket, also-load and use-totals rows; their fonts are
         * reduced in initFonts.
         */
        private JLabel customLabel = new JLabel(ClickTradingPrefsView.CUSTOM_STR);
        private JLabel alsoLoadLabel = new JLabel(ClickTradingPrefsView.ALSO_LOAD_STR);
        private JLabel useTotalsLabel = new JLabel(ClickTradingPrefsView.USE_STR);
        /**
         * The six bid/ask combos are built as MyJComboBox, and the ticket style combo is built as
         * NJComboBox in initComponents.
         */
        private JComboBox ticketStyleCombo, bidCombo, bsizeCombo, bidOtherCombo;
        private JComboBox askCombo, asizeCombo, askOtherCombo;
        private NJComboBox customTicketCombo;
        /**
         * Both panels are added to the same layout cell; switchToComboBoxes and
         * switchToActionButtons toggle their visibility so only one shows.
         */
        private JPanel bidAskComboPanel, bidAskActionPanel;
        private NActionButton bidActionButton, bsizeActionButton, bidOtherActionButton;
        private NActionButton askActionButton, asizeActionButton, askOtherActionButton;
        /**
         * Each also-load box owns its paired totals box, which is reached through
         * getTotalsCheckBox.
         */
        private AlsoLoadCheckBox alsoLoadBsizeForBidCheck;
        private AlsoLoadCheckBox alsoLoadBsizeForBsizeCheck;
        private AlsoLoadCheckBox alsoLoadBsizeForBidOtherCheck;
        private AlsoLoadCheckBox alsoLoadAsizeForAskCheck;
        private AlsoLoadCheckBox alsoLoadAsizeForAsizeCheck;
        private AlsoLoadCheckBox alsoLoadAsizeForAskOtherCheck;
        /**
         * These six fields hold the same objects as the totals boxes owned by the also-load boxes;
         * they are assigned in initComponents, not created separately.
         */
        private JCheckBox useTotalsBsizeForBidCheck;
        private JCheckBox useTotalsBsizeForBsizeCheck;
        private JCheckBox useTotalsBsizeForBidOtherCheck;
        private JCheckBox useTotalsAsizeForAskCheck;
        private JCheckBox useTotalsAsizeForAsizeCheck;
        private JCheckBox useTotalsAsizeForAskOtherCheck;
        private JCheckBox autoPinCheck;
        private JCheckBox cursorOverBuySellCheck;
        private JCheckBox openPausedCheck;
        private JLabel useAttachedTicketLabel = new JLabel(ClickTradingPrefsView.MONTAGE_OPTION_STR + ":");
        private JCheckBox useAttachedTicketCheck;
        /**
         * Set while code changes the ticket or custom ticket selection itself, so the two item
         * listeners return without acting. It is saved and restored rather than reset to false, so
         * a nested call does not clear the flag early.
         */
        private boolean ignoreTicketListeners = false;

        /**
         * Created with the instance. removeListeners sets each one to null after detaching it, so
         * a second dispose skips the already-removed ones.
         */
        private TicketStyleItemListener ticketItemListener = new TicketStyleItemListener();
        private CustomTicketItemListener customTicketItemListener = new CustomTicketItemListener();
        private AlsoLoadActionListener alsoLoadActionListener = new AlsoLoadActionListener();
        /**
         * Both parent-view listeners stay null when parentView is null, and removeListeners checks
         * for that.
         */
        private ClickTradingPrefsView.ActionButtonMouseListener actionButtonMouseListener;
        private ClickTradingPrefsView.ComboBoxItemListener comboBoxItemListener;
        
        private ClickTradingPrefsView parentView;
        /**
         * Built once in the constructor and read during loading and whenever a ticket change
         * compares against the last saved style; saveTo builds a separate instance instead of
         * writing through this one.
         */
        private ClickTradingDefaults settings;

        /**
         * The side key (for example "left.") and the view key, used for both settings lookup and
         * component names.
         */
        String leftRightKey, productTypeKey;
        

        // 
        // Constructors
        //
        /**
         * Constructor
         */
        public BaseLevelIIPanel(ClickTradingPrefsView parentView,
                                OrderEntryDefaults defaults,
                                String leftRightKey,
                                String productTypeKey) {
            // The order matters: components must exist before loading, and listeners are attached
            // after loading so the values set programmatically at startup do not reach the parent
            // view's listeners.
            this.parentView = parentView;
            this.leftRightKey = leftRightKey;
            this.productTypeKey = productTypeKey;
            this.settings = new ClickTradingDefaults(Level.II, defaults, leftRightKey, productTypeKey);
            initGUI();
            loadFromSettings();
            initListeners();
        }

        //
        // Public methods
        //
        /**
         * Prepare panel for disposal
         */
        public void dispose() {
            // Only detaches listeners; the components stay in place.
            removeListeners();
        }


        // 
        // Helper methods
        //
        /**
         * Layout the components
         */
        private void initGUI() {
            // Components must exist before they are named and laid out, so these two calls come
            // first.
            initComponents();
            setComponentNames();

            // Six combos across the bid/ask columns: bid, bid size, other bid, ask, ask size,
            // other ask.
            bidAskComboPanel = layoutBidAskColumnsPanel(bidCombo,
                                                        bsizeCombo,
                                                        bidOtherCombo,
                                                        askCombo,
                                                        asizeCombo,
                                                        askOtherCombo);

            // Action buttons go in the same six-column order, so either panel lines up with the
            // header when it is the visible one.
            bidAskActionPanel = layoutBidAskColumnsPanel(bidActionButton, 
                                                         bsizeActionButton,
                                                         bidOtherActionButton,
                                                         askActionButton,
                                                         asizeActionButton,
                                                         askOtherActionButton);
            
            // Starts with the combo panel visible; loadFromSettings then switches to buttons if
            // the saved style is the action style and the settings support actions.
            switchToComboBoxes();

            // The also-load boxes sit in the same columns as the combos above them, so each box
            // lines up with the price or size it applies to.
            JPanel bidAskAlsoLoadPanel = layoutBidAskColumnsPanel(alsoLoadBsizeForBidCheck,
                                                                  alsoLoadBsizeForBsizeCheck,
                                                                  alsoLoadBsizeForBidOtherCheck,
                                                                  alsoLoadAsizeForAskCheck,
                                                                  alsoLoadAsizeForAsizeCheck,
                                                                  alsoLoadAsizeForAskOtherCheck);
            
            // The totals boxes get a row of their own with the same columns, each under its
            // matching also-load box.
            JPanel bidAskUseTotalsPanel = layoutBidAskColumnsPanel(useTotalsBsizeForBidCheck,
                                                                   useTotalsBsizeForBsizeCheck,
                                                                   useTotalsBsizeForBidOtherCheck,
                                                                   useTotalsAsizeForAskCheck,
                                                                   useTotalsAsizeForAsizeCheck,
                                                                   useTotalsAsizeForAskOtherCheck);


            JPanel miscPanel = null;
            // Three checkbox slots with 10dlu gaps: auto pin, cursor over buy/sell, and (when
            // allowed) open paused.
            miscPanel = new JPanel(new FormLayout("default, 10dlu, default, 10dlu, default, 10dlu", "default"));
            miscPanel.add(autoPinCheck, cell.xy(1,1));
            miscPanel.add(cursorOverBuySellCheck, cell.xy(3,1));

            // When held orders are not allowed, the open-paused box is simply left out of the
            // layout; it is still created, loaded and saved.
            if (allowHeldOrders()) {
                miscPanel.add(openPausedCheck, cell.xy(5,1));
            }

            // Six columns that match the header's first five plus a 1dlu gap. The nine rows
            // alternate content (1, 3, 5, 7, 9) with 2dlu spacers.
            FormLayout mainLayout = new FormLayout(PRODUCT_COLUMN_SPEC  + ", 5dlu, " + 
                                                   TICKET_COLUMN_SPEC   + ", 5dlu, " +
                                                   "fill:default, 1dlu",
                                                   "default, 2dlu, default, 2dlu, " + 
                                                   "default, 2dlu, default, 2dlu, default");

            JPanel mainPanel = new JPanel(mainLayout);
            mainPanel.add(productTypeLabel, cell.xy(1,1));   // row 1
            mainPanel.add(ticketStyleCombo, cell.xy(3,1));   // row 1
            mainPanel.add(bidAskComboPanel, cell.xy(5,1));   // row 1
            // Shares cell (5,1) with the combo panel; the visibility toggles decide which of the
            // two is shown.
            mainPanel.add(bidAskActionPanel, cell.xy(5,1));  // row 1
            // "R,C" right-aligns the caption and centers it vertically, so it sits next to the
            // also-load boxes in column 5.
            mainPanel.add(alsoLoadLabel, cell.xy(3,3,"R,C")); // row 3
            mainPanel.add(bidAskAlsoLoadPanel, cell.xy(5,3)); // row 3
            mainPanel.add(useTotalsLabel, cell.xy(3,5,"R,C"));// row 5
            mainPanel.add(bidAskUseTotalsPanel, cell.xy(5,5));// row 5
            mainPanel.add(customLabel, cell.xy(1,7, "R,C"));  // row 7
            mainPanel.add(customTicketCombo, cell.xy(3,7));   // row 7
            mainPanel.add(miscPanel, cell.xy(5,7));           // row 7
            // Spans columns 1 through 3 so the longer attached-ticket caption has room before its
            // checkbox.
            mainPanel.add(useAttachedTicketLabel, cell.xyw(1,9,3, "R,C"));  // row 9
            mainPanel.add(useAttachedTicketCheck, cell.xy(5,9));// row 9

            // One growing cell lets the main panel fill the editor's space.
            this.setLayout(new FormLayout("fill:default:grow", "fill:default:grow"));
            this.add(mainPanel, cell.xy(1,1));
        }

        private void setComponentNames() {
            // Names are built as prefix, side key, view key, and suffix; for side "right." and a
            // key K, the bid combo becomes "combo.right." + K + "bid.ii".
            String leftRightProduct = leftRightKey + productTypeKey;
            ticketStyleCombo.setName("combo." + leftRightProduct + "ticket.ii");
            customTicketCombo.setName("combo." + leftRightProduct + "custom.ticket.ii");
            bidCombo.setName("combo." + leftRightProduct + "bid.ii");
            bsizeCombo.setName("combo." + leftRightProduct + "bsize.ii");
            bidOtherCombo.setName("combo." + leftRightProduct + "other.bid.ii");
            askCombo.setName("combo." + leftRightProduct + "ask.ii");
            asizeCombo.setName("combo." + leftRightProduct + "asize.ii");
            askOtherCombo.setName("combo." + leftRightProduct + "other.ask.ii");

            bidActionButton.setName("button." + leftRightProduct + "bid.ii");
            bsizeActionButton.setName("button." + leftRightProduct + "bsize.ii");
            bidOtherActionButton.setName("button." + leftRightProduct + "other.bid.ii");
            askActionButton.setName("button." + leftRightProduct + "ask.ii");
            asizeActionButton.setName("button." + leftRightProduct + "asize.ii");
            askOtherActionButton.setName("button." + leftRightProduct + "other.ask.ii");

            alsoLoadBsizeForBidCheck.setName("check." + leftRightProduct + "bid.ii");
            alsoLoadBsizeForBsizeCheck.setName("check." + leftRightProduct + "bsize.ii");
            alsoLoadBsizeForBidOtherCheck.setName("check." + leftRightProduct + "other.bid.ii");
            alsoLoadAsizeForAskCheck.setName("check." + leftRightProduct + "ask.ii");
            alsoLoadAsizeForAsizeCheck.setName("check." + leftRightProduct + "asize.ii");
            alsoLoadAsizeForAskOtherCheck.setName("check." + leftRightProduct + "other.ask.ii");

            // The use-totals names add a dot after the combined keys, unlike the names above.
            useTotalsBsizeForBidCheck.setName("check." + leftRightProduct + ".bid.use.totals.ii");
            useTotalsBsizeForBsizeCheck.setName("check." + leftRightProduct + ".bsize.use.totals.ii");
            useTotalsBsizeForBidOtherCheck.setName("check." + leftRightProduct + ".other.bid.use.totals.ii");
            useTotalsAsizeForAskCheck.setName("check." + leftRightProduct + ".ask.use.totals.ii");
            useTotalsAsizeForAsizeCheck.setName("check." + leftRightProduct + ".asize.use.totals.ii");
            useTotalsAsizeForAskOtherCheck.setName("check." + leftRightProduct + ".other.ask.use.totals.ii");
            
            autoPinCheck.setName("check." + leftRightProduct + "auto.pin.ii");
            openPausedCheck.setName("check." + leftRightProduct + "open.paused.ii");
            cursorOverBuySellCheck.setName("check." + leftRightProduct + "cursor.over.ii");
            
            // Built from the side key only, without the view key.
            useAttachedTicketCheck.setName("check." + leftRightKey + ".attached.ticket.ii");
        }

        private void initComponents() {
            // The label text comes from the settings object, so it depends on the product type key
            // passed at construction.
            this.productTypeLabel = new JLabel(settings.getProductTypeDisplayString());
            this.ticketStyleCombo = new NJComboBox();
            this.customTicketCombo = new NJComboBox();
            
            // A prototype value makes the combo take its preferred width from this nine-character
            // string instead of from its items, so the width does not change as items are swapped
            // in and out.
            ticketStyleCombo.setPrototypeDisplayValue("mmmmmmmmm");
            customTicketCombo.setPrototypeDisplayValue("mmmmmmmmm");

            // MyJComboBox installs a custom renderer under Nimbus so the closed combo shows the
            // combo's own foreground color.
            bidCombo = new MyJComboBox();
            bsizeCombo = new MyJComboBox();
            bidOtherCombo = new MyJComboBox();
            askCombo = new MyJComboBox();
            asizeCombo = new MyJComboBox();
            askOtherCombo = new MyJComboBox();

            // Buttons start with empty text; ticketStyleChangedAction, the settings load calls, or
            // clearFields later set their text.
            this.bidActionButton = new NActionButton("");
            this.bsizeActionButton = new NActionButton("");
            this.bidOtherActionButton = new NActionButton("");
            this.askActionButton = new NActionButton("");
            this.asizeActionButton = new NActionButton("");
            this.askOtherActionButton = new NActionButton("");

            // reduce width of margins to allow more text to fit
            setButtonInsets(bidActionButton);
            // Shrinks only the left and right margins; the top and bottom margins keep whatever
            // the look and feel gave the button.
            setButtonInsets(bsizeActionButton);
            setButtonInsets(bidOtherActionButton);
            setButtonInsets(askActionButton);
            setButtonInsets(asizeActionButton);
            setButtonInsets(askOtherActionButton);

            alsoLoadBsizeForBidCheck = new AlsoLoadCheckBox(ClickTradingPrefsView.BSIZE_STR);
            alsoLoadBsizeForBsizeCheck = new AlsoLoadCheckBox(ClickTradingPrefsView.BSIZE_STR);
            alsoLoadBsizeForBidOtherCheck = new AlsoLoadCheckBox(ClickTradingPrefsView.BSIZE_STR);
            alsoLoadAsizeForAskCheck = new AlsoLoadCheckBox(ClickTradingPrefsView.ASIZE_STR);
            alsoLoadAsizeForAsizeCheck = new AlsoLoadCheckBox(ClickTradingPrefsView.ASIZE_STR);
            alsoLoadAsizeForAskOtherCheck = new AlsoLoadCheckBox(ClickTradingPrefsView.ASIZE_STR);

            // The totals boxes are taken from the also-load boxes, so the also-load listener and
            // these fields act on the same components.
            useTotalsBsizeForBidCheck = alsoLoadBsizeForBidCheck.getTotalsCheckBox();
            useTotalsBsizeForBsizeCheck = alsoLoadBsizeForBsizeCheck.getTotalsCheckBox();
            useTotalsBsizeForBidOtherCheck = alsoLoadBsizeForBidOtherCheck.getTotalsCheckBox();
            useTotalsAsizeForAskCheck = alsoLoadAsizeForAskCheck.getTotalsCheckBox();
            useTotalsAsizeForAsizeCheck = alsoLoadAsizeForAsizeCheck.getTotalsCheckBox();
            useTotalsAsizeForAskOtherCheck = alsoLoadAsizeForAskOtherCheck.getTotalsCheckBox();

            // adjust margin on checkboxes
            initCheckBox(alsoLoadBsizeForBidCheck);
            initCheckBox(alsoLoadBsizeForBsizeCheck);
            initCheckBox(alsoLoadBsizeForBidOtherCheck);
            initCheckBox(alsoLoadAsizeForAskCheck);
            initCheckBox(alsoLoadAsizeForAsizeCheck);
            initCheckBox(alsoLoadAsizeForAskOtherCheck);
            // The totals boxes receive the same small margin and icon gap as the also-load boxes
            // so the two rows line up.
            initCheckBox(useTotalsBsizeForBidCheck);
            initCheckBox(useTotalsBsizeForBsizeCheck);
            initCheckBox(useTotalsBsizeForBidOtherCheck);
            initCheckBox(useTotalsAsizeForAskCheck);
            initCheckBox(useTotalsAsizeForAsizeCheck);
            initCheckBox(useTotalsAsizeForAskOtherCheck);
            
            // create check boxes using custom text
            this.autoPinCheck = initCheckBox(ClickTradingPrefsView.AUTO_PIN_STR);
            // Created whether or not held orders are allowed; allowHeldOrders only controls
            // whether it is added to the layout.
            this.openPausedCheck = initCheckBox(ClickTradingPrefsView.OPEN_PAUSED_STR);
            this.cursorOverBuySellCheck = initCheckBox(ClickTradingPrefsView.CURSOR_OVER_BUY_SELL_STR);
            this.useAttachedTicketCheck = initCheckBox(ClickTradingPrefsView.USE_ATTACHED_TICKET_STR);
        }
        
        /**
         * Creates a new checkbox with a 1-pixel left margin and a 2-pixel gap between icon and
         * text.
         */
        private JCheckBox initCheckBox(String text) {
            JCheckBox checkbox = new JCheckBox(text);
            // adjust margin on checkbox
            NSwingUtils.setMargin(checkbox, new Insets(0,1,0,0));
            checkbox.setIconTextGap(2);
            return checkbox;
        }

        /**
         * Applies the same margin and gap to an existing box, such as an AlsoLoadCheckBox or its
         * totals box.
         */
        private JCheckBox initCheckBox(JCheckBox checkbox) {
            // adjust margin on checkbox
            NSwingUtils.setMargin(checkbox, new Insets(0,1,0,0));
            checkbox.setIconTextGap(2);
            return checkbox;
        }

        private void setButtonInsets(JButton button) {
            // The margin Insets is changed in place and then set back, so only left and right
            // change to 2 and the look-and-feel top and bottom are kept.
            Insets insets = button.getMargin();
            insets.left = 2;
            insets.right = 2;
            button.setMargin(insets);
        }

        /**
         * Without a parent view (the standalone test), the open-paused box is always shown;
         * otherwise it needs a master user with feature 74 enabled.
         */
        private boolean allowHeldOrders() {
            if (parentView == null) {
                return true;
            }
            return UserData.getMasterUser() != null && 
                   UserData.getMasterUser().isFeatureEnabled(74);
        }

        private void initFonts(Font font, Font fontBold) {
            // Sizes are one and two points below the dialog font; a 12-point font gives 11-point
            // labels, 10-point combos and buttons, and 11-point bold captions.
            Font smallerFont = font.deriveFont((float)(font.getSize()-1));
            Font smallestFont = font.deriveFont((float)(font.getSize()-2));
            Font smallerBold = fontBold.deriveFont((float)(fontBold.getSize()-1));

            // The whole panel is set to the smaller font first, and the lines below then override
            // specific components; calling this after them would undo those overrides.
            View.changeFontStatic(this, smallerFont);

            productTypeLabel.setFont(fontBold);
            customLabel.setFont(smallerBold);
            alsoLoadLabel.setFont(smallerBold);
            useTotalsLabel.setFont(smallerBold);
            useAttachedTicketLabel.setFont(smallerBold);
            ticketStyleCombo.setFont(smallestFont);
            customTicketCombo.setFont(smallestFont);

            bidCombo.setFont(smallestFont);
            bsizeCombo.setFont(smallestFont);
            bidOtherCombo.setFont(smallestFont);
            askCombo.setFont(smallestFont);
            asizeCombo.setFont(smallestFont);
            askOtherCombo.setFont(smallestFont);

            bidActionButton.setFont(smallestFont);
            bsizeActionButton.setFont(smallestFont);
            bidOtherActionButton.setFont(smallestFont);
            askActionButton.setFont(smallestFont);
            asizeActionButton.setFont(smallestFont);
            askOtherActionButton.setFont(smallestFont);
        }

        /**
         * Fills every control from the saved settings. It returns at once without a parent view,
         * because the ticket and combo items come from that view.
         */
        void loadFromSettings() {
            if (parentView == null) {
                return;
            }
            
            // The listeners stay muted for the whole load. The previous flag value is restored in
            // finally, so an exception part way through does not leave them muted.
            boolean prevIgnore = ignoreTicketListeners;
            ignoreTicketListeners = true;
            try {
                // Ticket style items depend on product type, and futures and LME share one list;
                // if the settings match none of these, the combo stays empty.
                if (settings.isStocks()) {
                    parentView.addStocksTicketComboItems(ticketStyleCombo);
                } else if (settings.isOptions()) {
                    parentView.addOptionsTicketComboItems(ticketStyleCombo);
                } else if (settings.isFutures() || settings.isLME()) {
                    parentView.addFuturesTicketComboItems(ticketStyleCombo);
                }

                String ticketStyle = settings.getTicketType();
                // Selecting the saved style while the flag is set makes the ticket listener return
                // early, so the dependent rebuild runs exactly once through the explicit call
                // below.
                ticketStyleCombo.setSelectedItem(ticketStyle);

                // Swaps between buttons and combos, fills the custom ticket and bid/ask combos,
                // and restores saved combo values when the style matches the saved one.
                ticketStyleChangedAction();

                // Runs after the style handling, so the button text loaded here replaces whatever
                // ticketStyleChangedAction set.
                settings.loadBidAction(bidActionButton);
                settings.loadBSizeAction(bsizeActionButton);
                settings.loadAskAction(askActionButton);
                settings.loadASizeAction(asizeActionButton);
                settings.loadBidOtherAction(bidOtherActionButton);
                settings.loadAskOtherAction(askOtherActionButton);

                alsoLoadBsizeForBidCheck.setSelected(settings.isAlsoLoadSizeForBid());
                alsoLoadBsizeForBsizeCheck.setSelected(settings.isAlsoLoadSizeForBSize());
                alsoLoadBsizeForBidOtherCheck.setSelected(settings.isAlsoLoadSizeForBidOther());
                alsoLoadAsizeForAskCheck.setSelected(settings.isAlsoLoadSizeForAsk());
                alsoLoadAsizeForAsizeCheck.setSelected(settings.isAlsoLoadSizeForASize());
                alsoLoadAsizeForAskOtherCheck.setSelected(settings.isAlsoLoadSizeForAskOther());

                // A totals box is checked only if its also-load box is checked, and enabled only
                // then. For example, also-load false with saved totals true gives an unchecked,
                // disabled totals box.
                loadUseTotalsCheck(alsoLoadBsizeForBidCheck, useTotalsBsizeForBidCheck, settings.isUseTotalsForBid());
                loadUseTotalsCheck(alsoLoadBsizeForBsizeCheck, useTotalsBsizeForBsizeCheck, settings.isUseTotalsForBSize());
                loadUseTotalsCheck(alsoLoadBsizeForBidOtherCheck, useTotalsBsizeForBidOtherCheck, settings.isUseTotalsForBidOther());
                loadUseTotalsCheck(alsoLoadAsizeForAskCheck, useTotalsAsizeForAskCheck, settings.isUseTotalsForAsk());
                loadUseTotalsCheck(alsoLoadAsizeForAsizeCheck, useTotalsAsizeForAsizeCheck, settings.isUseTotalsForASize());
                loadUseTotalsCheck(alsoLoadAsizeForAskOtherCheck, useTotalsAsizeForAskOtherCheck, settings.isUseTotalsForAskOther());

                this.useAttachedTicketCheck.setSelected(settings.isUseAttachedTicket());
                
                autoPinCheck.setSelected(settings.isAutoPin());
                openPausedCheck.setSelected(settings.isOpenPaused());

                // The box is enabled only for ticket styles that support it, and it is checked
                // only when it is enabled and the saved value is true.
                boolean enable = shouldEnableCursorOverBuySellCheckBox(settings, ticketStyle);
                cursorOverBuySellCheck.setEnabled(enable);
                cursorOverBuySellCheck.setSelected(enable && settings.isCursorOverBuySell());
            } finally {
                // Restores the flag to its previous value instead of false, so a caller that had
                // already set it keeps its muting.
                ignoreTicketListeners = prevIgnore;
            }
        }


        private void loadUseTotalsCheck(JCheckBox alsoLoadCheckBox, JCheckBox useTotalsCheckBox,
                boolean useTotals) {
            // Keeps totals tied to also-load: with also-load off, the totals box ends both
            // unchecked and disabled whatever the requested value.
            useTotalsCheckBox.setSelected(useTotals && alsoLoadCheckBox.isSelected());
            useTotalsCheckBox.setEnabled(alsoLoadCheckBox.isSelected());
        }


        public void saveTo(OrderEntryDefaults defaults) {
            // Builds its settings over the defaults supplied by the caller rather than using the
            // instance loaded at construction, so the caller decides where the values are written.
            ClickTradingDefaults settings = 
                       new ClickTradingDefaults(Level.II, defaults, leftRightKey, productTypeKey);
            
            String ticketStyle = (String) ticketStyleCombo.getSelectedItem();
            settings.setTicketType(ticketStyle);

            // an empty custom ticket name saves an empty key
            OECustomTicket customTicket = (OECustomTicket) customTicketCombo.getSelectedItem();
            // A selected item with an empty ticket name saves an empty key, so the placeholder
            // entry never stores a ticket key.
            String customTicketKey = customTicket.getTicketName().isEmpty() ? 
                                     "" : 
                                     customTicket.getTicketKey();
            settings.setCustomTicketKey(customTicketKey);

            // Only one input style is kept per ticket: the action style clears the saved combo
            // values, and any other style saves the combos and clears the action values.
            if (ClickTradingPrefsView.ACTION_STR.equalsIgnoreCase(ticketStyle)) {
                // clear out combo values for action buttons
                settings.setBidComboValue(null);
                settings.setBSizeComboValue(null);
                settings.setBidOtherComboValue(null);
                settings.setAskComboValue(null);
                settings.setASizeComboValue(null);
                settings.setAskOtherComboValue(null);
            } else {
                // Non-String items (for example null when nothing is selected) are stored as an
                // empty string by getComboBoxSelectedText.
                settings.setBidComboValue(getComboBoxSelectedText(bidCombo));
                settings.setBSizeComboValue(getComboBoxSelectedText(bsizeCombo));
                settings.setBidOtherComboValue(getComboBoxSelectedText(bidOtherCombo));
                settings.setAskComboValue(getComboBoxSelectedText(askCombo));
                settings.setASizeComboValue(getComboBoxSelectedText(asizeCombo));
                settings.setAskOtherComboValue(getComboBoxSelectedText(askOtherCombo));
                // clear out action values for combo boxes
                settings.setBidActionValue(null);
                settings.setBSizeActionValue(null);
                settings.setAskActionValue(null);
                settings.setASizeActionValue(null);
                settings.setBidOtherActionValue(null);
                settings.setAskOtherActionValue(null);
            }

            // Runs for both branches, so the buttons' state is passed to the settings whether or
            // not the action style is selected.
            settings.saveBidAction(bidActionButton);
            settings.saveBSizeAction(bsizeActionButton);
            settings.saveBidOtherAction(bidOtherActionButton);
            settings.saveAskAction(askActionButton);
            settings.saveASizeAction(asizeActionButton);
            settings.saveAskOtherAction(askOtherActionButton);

            settings.setAlsoLoadSizeForBid(alsoLoadBsizeForBidCheck.isSelected());
            settings.setAlsoLoadSizeForBSize(alsoLoadBsizeForBsizeCheck.isSelected());
            settings.setAlsoLoadSizeForBidOther(alsoLoadBsizeForBidOtherCheck.isSelected());
            settings.setAlsoLoadSizeForAsk(alsoLoadAsizeForAskCheck.isSelected());
            settings.setAlsoLoadSizeForASize(alsoLoadAsizeForAsizeCheck.isSelected());
            settings.setAlsoLoadSizeForAskOther(alsoLoadAsizeForAskOtherCheck.isSelected());

            // Saved exactly as shown; a totals box whose also-load box is off has already been
            // unchecked by the load logic or the also-load listener.
            settings.setUseTotalsForBid(useTotalsBsizeForBidCheck.isSelected());
            settings.setUseTotalsForBSize(useTotalsBsizeForBsizeCheck.isSelected());
            settings.setUseTotalsForBidOther(useTotalsBsizeForBidOtherCheck.isSelected());
            settings.setUseTotalsForAsk(useTotalsAsizeForAskCheck.isSelected());
            settings.setUseTotalsForASize(useTotalsAsizeForAsizeCheck.isSelected());
            settings.setUseTotalsForAskOther(useTotalsAsizeForAskOtherCheck.isSelected());

            settings.setAutoPin(autoPinCheck.isSelected());
            settings.setOpenPaused(openPausedCheck.isSelected());

            // The saved value is whatever the box shows, and a disabled box was left unchecked
            // when its state was last updated.
            settings.setCursorOverBuySell(cursorOverBuySellCheck.isSelected());

            settings.setUseAttachedTicket(useAttachedTicketCheck.isSelected());
        }

        /**
         * Selecting index 0 runs with listeners active, so if the selection changes the ticket
         * listener rebuilds the panel before the lines below reset the bid/ask combos to a single
         * disabled entry.
         */
        public void clearFields() {
            ticketStyleCombo.setSelectedIndex(0); 
            ticketStyleCombo.setToolTipText(null);
            parentView.restoreCustomCombo(customTicketCombo);
            customTicketCombo.setToolTipText(null);

            clearBidAskCombo(bidCombo);
            clearBidAskCombo(bsizeCombo);
            clearBidAskCombo(bidOtherCombo);
            clearBidAskCombo(askCombo);
            clearBidAskCombo(asizeCombo);
            clearBidAskCombo(askOtherCombo);

            // Resets the button captions to the configure text, the same text used when no action
            // is saved.
            bidActionButton.setText(ClickTradingPrefsView.CONFIGURE_STR);
            bsizeActionButton.setText(ClickTradingPrefsView.CONFIGURE_STR);
            bidOtherActionButton.setText(ClickTradingPrefsView.CONFIGURE_STR);
            askActionButton.setText(ClickTradingPrefsView.CONFIGURE_STR);
            asizeActionButton.setText(ClickTradingPrefsView.CONFIGURE_STR);
            askOtherActionButton.setText(ClickTradingPrefsView.CONFIGURE_STR);

            alsoLoadBsizeForBidCheck.setSelected(false);
            alsoLoadBsizeForBsizeCheck.setSelected(false);
            alsoLoadBsizeForBidOtherCheck.setSelected(false);
            alsoLoadAsizeForAskCheck.setSelected(false);
            alsoLoadAsizeForAsizeCheck.setSelected(false);
            alsoLoadAsizeForAskOtherCheck.setSelected(false);

            // Passing false with every also-load box cleared leaves each totals box unchecked and
            // disabled.
            loadUseTotalsCheck(alsoLoadBsizeForBidCheck, useTotalsBsizeForBidCheck, false);
            loadUseTotalsCheck(alsoLoadBsizeForBsizeCheck, useTotalsBsizeForBsizeCheck, false);
            loadUseTotalsCheck(alsoLoadBsizeForBidOtherCheck, useTotalsBsizeForBidOtherCheck, false);
            loadUseTotalsCheck(alsoLoadAsizeForAskCheck, useTotalsAsizeForAskCheck, false);
            loadUseTotalsCheck(alsoLoadAsizeForAsizeCheck, useTotalsAsizeForAsizeCheck, false);
            loadUseTotalsCheck(alsoLoadAsizeForAskOtherCheck, useTotalsAsizeForAskOtherCheck, false);

            autoPinCheck.setSelected(false);
            openPausedCheck.setSelected(false);
            cursorOverBuySellCheck.setSelected(false);
            
            useAttachedTicketCheck.setSelected(false);
        }

        /**
         * Returns the selected item if it is a String and an empty string otherwise, including
         * when nothing is selected.
         */
        private String getComboBoxSelectedText(JComboBox comboBox) {
            String text = "";
            Object item = comboBox.getSelectedItem();
            if (item instanceof String) {
                text = (String) item;
            }
            return(text);
        }


        /**
         * Attach listeners to components
         */
        private void initListeners() {
            // Listeners owned by the parent view are attached only when one exists; the ticket,
            // custom ticket and also-load listeners below are attached in every case.
            if (parentView != null) {
                // The qualified new syntax makes these inner-class instances of the parent view,
                // so they act on that view's state.
                actionButtonMouseListener = parentView.new ActionButtonMouseListener();

                comboBoxItemListener = parentView.new ComboBoxItemListener();
                bidCombo.addItemListener(comboBoxItemListener);
                bsizeCombo.addItemListener(comboBoxItemListener);
                bidOtherCombo.addItemListener(comboBoxItemListener);
                askCombo.addItemListener(comboBoxItemListener);
                asizeCombo.addItemListener(comboBoxItemListener);
                askOtherCombo.addItemListener(comboBoxItemListener);

                bidActionButton.addMouseListener(actionButtonMouseListener);
                bsizeActionButton.addMouseListener(actionButtonMouseListener);
                bidOtherActionButton.addMouseListener(actionButtonMouseListener);
                askActionButton.addMouseListener(actionButtonMouseListener);
                asizeActionButton.addMouseListener(actionButtonMouseListener);
                askOtherActionButton.addMouseListener(actionButtonMouseListener);
            }
            // These three listeners belong to this panel and update the panel itself, so they are
            // attached without a parent view as well.
            ticketStyleCombo.addItemListener(ticketItemListener);
            customTicketCombo.addItemListener(customTicketItemListener);
            alsoLoadBsizeForBidCheck.addActionListener(alsoLoadActionListener);
            alsoLoadBsizeForBsizeCheck.addActionListener(alsoLoadActionListener);
            alsoLoadBsizeForBidOtherCheck.addActionListener(alsoLoadActionListener);
            alsoLoadAsizeForAskCheck.addActionListener(alsoLoadActionListener);
            alsoLoadAsizeForAsizeCheck.addActionListener(alsoLoadActionListener);
            alsoLoadAsizeForAskOtherCheck.addActionListener(alsoLoadActionListener);
        }

        /**
         * Detach listeners from components
         */
        private void removeListeners() {
            // Each block detaches one listener and then clears the field, so calling dispose twice
            // does not repeat the removal.
            if (comboBoxItemListener != null) {
                bidCombo.removeItemListener(comboBoxItemListener);
                bsizeCombo.removeItemListener(comboBoxItemListener);
                bidOtherCombo.removeItemListener(comboBoxItemListener);
                askCombo.removeItemListener(comboBoxItemListener);
                asizeCombo.removeItemListener(comboBoxItemListener);
                askOtherCombo.removeItemListener(comboBoxItemListener);
                comboBoxItemListener = null;
            }
            if (actionButtonMouseListener != null) {
                bidActionButton.removeMouseListener(actionButtonMouseListener);
                bsizeActionButton.removeMouseListener(actionButtonMouseListener);
                bidOtherActionButton.removeMouseListener(actionButtonMouseListener);
                askActionButton.removeMouseListener(actionButtonMouseListener);
                asizeActionButton.removeMouseListener(actionButtonMouseListener);
                askOtherActionButton.removeMouseListener(actionButtonMouseListener);
                actionButtonMouseListener = null;
            }
            if (alsoLoadActionListener != null) {
                alsoLoadBsizeForBidCheck.removeActionListener(alsoLoadActionListener);
                alsoLoadBsizeForBsizeCheck.removeActionListener(alsoLoadActionListener);
                alsoLoadBsizeForBidOtherCheck.removeActionListener(alsoLoadActionListener);
                alsoLoadAsizeForAskCheck.removeActionListener(alsoLoadActionListener);
                alsoLoadAsizeForAsizeCheck.removeActionListener(alsoLoadActionListener);
                alsoLoadAsizeForAskOtherCheck.removeActionListener(alsoLoadActionListener);
                alsoLoadActionListener = null;
            }
            if (ticketItemListener != null) {
                ticketStyleCombo.removeItemListener(ticketItemListener);
                ticketItemListener = null;
            }
            if (customTicketItemListener != null) {
                customTicketCombo.removeItemListener(customTicketItemListener);
                customTicketItemListener = null;
            }
        }


        /**
         * Reacts to selection changes in the ticket style combo box.
         */
        private class TicketStyleItemListener implements ItemListener {

            /**
             * Responds to user changes of ticket style; programmatic changes made while the flag
             * is set are ignored here.
             */
            public void itemStateChanged(ItemEvent event) {
                // Be sure to ignore these item listener events if 'ignoreTicketListeners' is set.
                if (ignoreTicketListeners) {
                    return;
                }
                // Only respond to the selection event; deselection events are ignored.
                if (event.getStateChange() != ItemEvent.SELECTED) return;
                
                ticketStyleChangedAction();

                // The visible bid/ask panel may have changed, so the layout is invalidated and the
                // panel repainted.
                invalidate();
                repaint();
            }
        }

        /**
         * Reacts to selection changes in the custom ticket combo box.
         */
        private class CustomTicketItemListener implements ItemListener {

            /**
             * Responds to user choice of a custom ticket and leaves the ticket style as it is.
             */
            public void itemStateChanged(ItemEvent event) {
                // Be sure to ignore these item listener events if 'ignoreTicketListeners' is set.
                if (ignoreTicketListeners) {
                    return;
                }
                // Only respond to the selection event; deselection events are ignored.
                if (event.getStateChange() != ItemEvent.SELECTED) return;
                
                customTicketSelectionChanged();
            }
        }

        private class AlsoLoadActionListener implements ActionListener {

            /**
             * Unchecking an also-load box also clears and disables its totals box, and checking it
             * only enables the totals box without checking it.
             */
            public void actionPerformed(ActionEvent actionEvent) {
                if (actionEvent.getSource() instanceof AlsoLoadCheckBox) {
                    AlsoLoadCheckBox alsoLoadCheckBox = (AlsoLoadCheckBox) actionEvent.getSource();
                    JCheckBox totalsCheckBox = alsoLoadCheckBox.getTotalsCheckBox();

                    if (alsoLoadCheckBox.isSelected()) {
                        totalsCheckBox.setEnabled(true);
                    } else {
                        totalsCheckBox.setEnabled(false);
                        totalsCheckBox.setSelected(false);
                    }
                }
            }
        }


        /**
         * Rebuilds everything that depends on the ticket style. Saved values are restored only
         * when the chosen style is the one last saved, and otherwise the controls start fresh.
         */
        private void ticketStyleChangedAction() {
            // signal to event listeners: ignore ticket item listener events
            boolean prevIgnore = ignoreTicketListeners;
            // Mutes both ticket listeners while this method changes the custom ticket selection,
            // so those changes do not trigger customTicketSelectionChanged.
            ignoreTicketListeners = true;
            try {
                String selectedTicketStyle = (String) ticketStyleCombo.getSelectedItem();
                // Case-insensitive match between the selected style and the saved style; for
                // example, picking a different style and then returning to the saved one restores
                // its saved values.
                String lastSavedTicketStyle = settings.getTicketType();
                boolean ticketStyleMatches = lastSavedTicketStyle.equalsIgnoreCase(selectedTicketStyle);
                
                // The custom ticket combo is rebuilt first, so the selection below picks from the
                // items of the current style.
                populateCustomTickets(selectedTicketStyle);
                
                if (selectedTicketStyle.equals(ClickTradingPrefsView.ACTION_STR)) {
                    switchToActionButtons();
                    if (ticketStyleMatches) {
                        // Each button shows its saved action, or the configure text when none is
                        // saved, and only when returning to the saved action style.
                        bidActionButton.setText(settings.getBidActionValue(ClickTradingPrefsView.CONFIGURE_STR));
                        bsizeActionButton.setText(settings.getBSizeActionValue(ClickTradingPrefsView.CONFIGURE_STR));
                        askActionButton.setText(settings.getAskActionValue(ClickTradingPrefsView.CONFIGURE_STR));
                        asizeActionButton.setText(settings.getASizeActionValue(ClickTradingPrefsView.CONFIGURE_STR));
                        bidOtherActionButton.setText(settings.getBidOtherActionValue(ClickTradingPrefsView.CONFIGURE_STR));
                        askOtherActionButton.setText(settings.getAskOtherActionValue(ClickTradingPrefsView.CONFIGURE_STR));
                    }
                } else {
                    // Any non-action style shows the combos, which populateBidAskComboBoxItems
                    // then fills or empties.
                    switchToComboBoxes();

                    boolean reloadDefaults = false;
                    OECustomTicket customTicket = null;
                    
                    // For the custom style, saved combo values are reloaded only if the saved
                    // style is also custom and the saved key resolves to an existing custom
                    // ticket.
                    if (ClickTradingPrefsView.CUSTOM_TICKET_STR.equalsIgnoreCase(selectedTicketStyle)) {
                        // only reload saved combo info if we are again showing saved custom info
                        if (ticketStyleMatches) {
                            String customTicketKey = settings.getCustomTicketKey();
                            if (customTicketKey != null && customTicketKey.length() > 0) {
                                customTicket = OECustomTicketUtil.getCustomTicketFromKey(customTicketKey);
                            } 
                            if (customTicket != null) {
                                reloadDefaults = true;
                            }
                        }
                    } else {
                        // For built-in styles a matching saved style is enough to reload the saved
                        // combo values.
                        if (ticketStyleMatches) {
                            reloadDefaults = true;
                        }
                    }

                    // Picks the saved custom ticket if one was resolved, or otherwise the first
                    // entry; the listener is muted, so this does not trigger
                    // customTicketSelectionChanged.
                    if (customTicket != null) {
                        customTicketCombo.setSelectedItem(customTicket);
                    } else {
                        customTicketCombo.setSelectedIndex(0);
                    }

                    // Items are filled before setComboInfo runs, so the saved values are chosen
                    // from the refreshed item lists.
                    populateBidAskComboBoxItems(selectedTicketStyle, customTicket);
                    
                    if (reloadDefaults) {
                        // Every combo without a saved value falls back to the disabled string.
                        String defaultValue = getDefaultBidAskComboValue(selectedTicketStyle);
                        
                        parentView.setComboInfo(bidCombo, settings.getBidComboValue(defaultValue));
                        parentView.setComboInfo(bsizeCombo, settings.getBSizeComboValue(defaultValue));
                        parentView.setComboInfo(askCombo, settings.getAskComboValue(defaultValue));
                        parentView.setComboInfo(asizeCombo, settings.getASizeComboValue(defaultValue));
                        parentView.setComboInfo(bidOtherCombo, settings.getBidOtherComboValue(defaultValue));
                        parentView.setComboInfo(askOtherCombo, settings.getAskOtherComboValue(defaultValue));

                        // When the combos are reloaded, the button captions return to the
                        // configure text so the hidden buttons carry no stale actions.
                        bidActionButton.setText(ClickTradingPrefsView.CONFIGURE_STR);
                        bsizeActionButton.setText(ClickTradingPrefsView.CONFIGURE_STR);
                        askActionButton.setText(ClickTradingPrefsView.CONFIGURE_STR);
                        asizeActionButton.setText(ClickTradingPrefsView.CONFIGURE_STR);
                        bidOtherActionButton.setText(ClickTradingPrefsView.CONFIGURE_STR);
                        askOtherActionButton.setText(ClickTradingPrefsView.CONFIGURE_STR);
                    }
                }
                // Tooltips and the cursor box are updated last so they reflect the final ticket
                // and custom ticket selections.
                updateTicketTooltips();
                updateCursorOverBuySellCheckBoxState();
                
            } finally {
                // reset 'ignoreTicketListeners' flag
                ignoreTicketListeners = prevIgnore;
            }
        }
        

        /**
         * Rebuilds the bid/ask combos for the newly chosen custom ticket, and reloads saved values
         * only when the saved style is custom, the style still matches, and the saved key equals
         * this ticket's key.
         */
        private void customTicketSelectionChanged() {
            boolean reloadDefaults = false;
            String selectedTicketStyle = (String) ticketStyleCombo.getSelectedItem();
            OECustomTicket selectedCustomTicket = (OECustomTicket) customTicketCombo.getSelectedItem();
            // The placeholder entry counts as no ticket, which leaves the combos empty and
            // disabled in populateBidAskComboBoxItems.
            if (selectedCustomTicket instanceof ClickTradingPrefsView.EmptyCustomTicket) {
                selectedCustomTicket = null;
            }
            if (selectedCustomTicket != null) {
                String lastSavedTicketStyle = settings.getTicketType();
                if (lastSavedTicketStyle.equalsIgnoreCase(selectedTicketStyle) &&
                    ClickTradingPrefsView.CUSTOM_TICKET_STR.equalsIgnoreCase(lastSavedTicketStyle)) {
                    // only reload saved combo info if we are again showing the saved custom ticket
                    String lastCustomTicketKey = settings.getCustomTicketKey();
                    if (lastCustomTicketKey != null && 
                        lastCustomTicketKey.length() > 0 &&
                        lastCustomTicketKey.equalsIgnoreCase(selectedCustomTicket.getTicketKey())) {
                        reloadDefaults = true;
                    }
                } 
            }

            // Runs even without a reload, so the combos always match the selected custom ticket's
            // side options.
            populateBidAskComboBoxItems(selectedTicketStyle, selectedCustomTicket);
            
            if (reloadDefaults) {
                String defaultValue = getDefaultBidAskComboValue(selectedTicketStyle);
                parentView.setComboInfo(bidCombo, settings.getBidComboValue(defaultValue));
                parentView.setComboInfo(bsizeCombo, settings.getBSizeComboValue(defaultValue));
                parentView.setComboInfo(bidOtherCombo, settings.getBidOtherComboValue(defaultValue));
                parentView.setComboInfo(askCombo, settings.getAskComboValue(defaultValue));
                parentView.setComboInfo(asizeCombo, settings.getASizeComboValue(defaultValue));
                parentView.setComboInfo(askOtherCombo, settings.getAskOtherComboValue(defaultValue));

                bidActionButton.setText(ClickTradingPrefsView.CONFIGURE_STR);
                bsizeActionButton.setText(ClickTradingPrefsView.CONFIGURE_STR);
                bidOtherActionButton.setText(ClickTradingPrefsView.CONFIGURE_STR);
                askActionButton.setText(ClickTradingPrefsView.CONFIGURE_STR);
                asizeActionButton.setText(ClickTradingPrefsView.CONFIGURE_STR);
                askOtherActionButton.setText(ClickTradingPrefsView.CONFIGURE_STR);
            }
            updateTicketTooltips();
            updateCursorOverBuySellCheckBoxState();
        }
        

        /**
         * Each combo's tooltip repeats its selected text, and is cleared when the selection is
         * null, empty, or the placeholder ticket.
         */
        private void updateTicketTooltips() {
            String selectedTicketStyle = (String) ticketStyleCombo.getSelectedItem();
            if (selectedTicketStyle != null && !selectedTicketStyle.isEmpty()) {
                ticketStyleCombo.setToolTipText(selectedTicketStyle);
            } else {
                ticketStyleCombo.setToolTipText(null);
            }
            
            String customTicketName = null;
            OECustomTicket customTicket = (OECustomTicket) customTicketCombo.getSelectedItem();                        
            if (customTicket != null && !(customTicket instanceof ClickTradingPrefsView.EmptyCustomTicket)) {
                customTicketName = customTicket.getTicketName();
            }
            if (customTicketName != null && customTicketName.length() > 0) {
                customTicketCombo.setToolTipText(customTicketName);
            } else {
                customTicketCombo.setToolTipText(null);
            }
        }


        /**
         * When the settings do not support actions, the combo panel stays visible; the action
         * style has already disabled and emptied the combos through populateBidAskComboBoxItems.
         */
        private void switchToActionButtons() {
            if (settings.supportsActions()) {
                bidAskComboPanel.setVisible(false);
                bidAskActionPanel.setVisible(true);
            }
        }



        /**
         * Combos are shown unconditionally for every non-action style.
         */
        private void switchToComboBoxes() {
            bidAskComboPanel.setVisible(true);
            bidAskActionPanel.setVisible(false);
        }


        /**
         * The custom combo is reset and disabled first, then enabled and filled for the product
         * type only when the custom style is selected.
         */
        private void populateCustomTickets(String selectedTicketStyle) {
            parentView.restoreCustomCombo(customTicketCombo);
            customTicketCombo.setEnabled(false);
            if (ClickTradingPrefsView.CUSTOM_TICKET_STR.equalsIgnoreCase(selectedTicketStyle)) {
                customTicketCombo.setEnabled(true); 
                if (settings.isStocks()) {
                    parentView.addStocksCustomComboItems(customTicketCombo);
                } else if (settings.isOptions()) {
                    parentView.addOptionsCustomComboItems(customTicketCombo);
                } else if (settings.isFutures() || settings.isLME()) {
                    parentView.addFuturesCustomComboItems(customTicketCombo);
                }
            }
        }


        /**
         * Decides whether the bid/ask combos are usable. No style, the action style, or custom
         * without a real ticket empties and disables them, while a real custom ticket sets their
         * side options and a built-in style refills their items.
         */
        private void populateBidAskComboBoxItems(String selectedTicketStyle, OECustomTicket customTicket) {
            boolean enableCombos = true;
            // A custom ticket sets the combo sides depending on whether it has a buy/sell selector field.
            if (selectedTicketStyle == null || selectedTicketStyle.isEmpty()) {
                enableCombos = false;
            } else if (ClickTradingPrefsView.ACTION_STR.equalsIgnoreCase(selectedTicketStyle)) {
                enableCombos = false;
            } else if (ClickTradingPrefsView.CUSTOM_TICKET_STR.equalsIgnoreCase(selectedTicketStyle)) {
                if (customTicket != null && !(customTicket instanceof ClickTradingPrefsView.EmptyCustomTicket)) {
                    enableCombos = true;
                    if (settings.isStocks()){
                        // Stocks ask ClickTradingDefaults whether the ticket has a buy/sell
                        // selector, options look for either of two field keys, and futures and LME
                        // look for the button key only.
                        boolean hasSideSelectorField = ClickTradingDefaults.hasBuySellSelectorField(settings, selectedTicketStyle, customTicket);
                        parentView.setStockCustomTicketSide(bidCombo, hasSideSelectorField);
                        parentView.setStockCustomTicketSide(bsizeCombo, hasSideSelectorField);
                        parentView.setStockCustomTicketSide(bidOtherCombo, hasSideSelectorField);
                        parentView.setStockCustomTicketSide(askCombo, hasSideSelectorField);
                        parentView.setStockCustomTicketSide(asizeCombo, hasSideSelectorField);
                        parentView.setStockCustomTicketSide(askOtherCombo, hasSideSelectorField);
                    } else if (settings.isOptions()) {
                        boolean hasSideSelectorField =    customTicket.containsFieldKey("radio.buy.sell")
                                                       || customTicket.containsFieldKey("button.buy.sell"); 
                        parentView.setOptionCustomTicketSide(bidCombo, hasSideSelectorField);
                        parentView.setOptionCustomTicketSide(bsizeCombo, hasSideSelectorField);
                        parentView.setOptionCustomTicketSide(bidOtherCombo, hasSideSelectorField);
                        parentView.setOptionCustomTicketSide(askCombo, hasSideSelectorField);
                        parentView.setOptionCustomTicketSide(asizeCombo, hasSideSelectorField);
                        parentView.setOptionCustomTicketSide(askOtherCombo, hasSideSelectorField);
                    } else if (settings.isFutures() || settings.isLME()) {
                        boolean hasSideSelectorField = customTicket.containsFieldKey("button.buy.sell");
                        parentView.setFutureCustomTicketSide(bidCombo, hasSideSelectorField);
                        parentView.setFutureCustomTicketSide(bsizeCombo, hasSideSelectorField);
                        parentView.setFutureCustomTicketSide(bidOtherCombo, hasSideSelectorField);
                        parentView.setFutureCustomTicketSide(askCombo, hasSideSelectorField);
                        parentView.setFutureCustomTicketSide(asizeCombo, hasSideSelectorField);
                        parentView.setFutureCustomTicketSide(askOtherCombo, hasSideSelectorField);
                    }
                } else {
                    enableCombos = false;
                }
            } else {
                // Built-in styles load the product's item list for that style into all six combos.
                enableCombos = true;
                if (settings.isStocks()) {
                    parentView.addStocksComboItems(bidCombo, selectedTicketStyle);
                    parentView.addStocksComboItems(bsizeCombo, selectedTicketStyle);
                    parentView.addStocksComboItems(bidOtherCombo, selectedTicketStyle);
                    parentView.addStocksComboItems(askCombo, selectedTicketStyle);
                    parentView.addStocksComboItems(asizeCombo, selectedTicketStyle);
                    parentView.addStocksComboItems(askOtherCombo, selectedTicketStyle);
                } else if (settings.isOptions()) {
                    parentView.addOptionsComboItems(bidCombo, selectedTicketStyle);
                    parentView.addOptionsComboItems(bsizeCombo, selectedTicketStyle);
                    parentView.addOptionsComboItems(bidOtherCombo, selectedTicketStyle);
                    parentView.addOptionsComboItems(askCombo, selectedTicketStyle);
                    parentView.addOptionsComboItems(asizeCombo, selectedTicketStyle);
                    parentView.addOptionsComboItems(askOtherCombo, selectedTicketStyle);
                } else if (settings.isFutures() || settings.isLME()) {
                    parentView.addFuturesComboItems(bidCombo, selectedTicketStyle);
                    parentView.addFuturesComboItems(bsizeCombo, selectedTicketStyle);
                    parentView.addFuturesComboItems(bidOtherCombo, selectedTicketStyle);
                    parentView.addFuturesComboItems(askCombo, selectedTicketStyle);
                    parentView.addFuturesComboItems(asizeCombo, selectedTicketStyle);
                    parentView.addFuturesComboItems(askOtherCombo, selectedTicketStyle);
                }
            }

            // Enabled combos keep the items set above, while disabled ones are emptied through the
            // parent view.
            if (enableCombos) {
                bidCombo.setEnabled(enableCombos);
                bsizeCombo.setEnabled(enableCombos);
                bidOtherCombo.setEnabled(enableCombos);
                askCombo.setEnabled(enableCombos);
                asizeCombo.setEnabled(enableCombos);
                askOtherCombo.setEnabled(enableCombos);
            } else {
                parentView.removeItemsAndDisableComboBox(bidCombo);
                parentView.removeItemsAndDisableComboBox(bsizeCombo);
                parentView.removeItemsAndDisableComboBox(bidOtherCombo);
                parentView.removeItemsAndDisableComboBox(askCombo);
                parentView.removeItemsAndDisableComboBox(asizeCombo);
                parentView.removeItemsAndDisableComboBox(askOtherCombo);
            }
        }

        /**
         * Returns the disabled string for every ticket style.
         */
        private String getDefaultBidAskComboValue(String selectedTicketStyle) {
                return ClickTradingPrefsView.DISABLED_STR;
        }
        
        
        /**
         * Recomputes the cursor box from the current selections and the saved flag, so a tick made
         * before changing the ticket is replaced by the saved value.
         */
        private void updateCursorOverBuySellCheckBoxState() {
            String ticketStyle = (String) ticketStyleCombo.getSelectedItem();
            boolean shouldEnableCursorOverBuySell = shouldEnableCursorOverBuySellCheckBox(settings, ticketStyle);
            boolean selectCursorOverBuySell = this.settings.isCursorOverBuySell();

            this.cursorOverBuySellCheck.setEnabled(shouldEnableCursorOverBuySell);
            this.cursorOverBuySellCheck.setSelected(shouldEnableCursorOverBuySell && selectCursorOverBuySell);
        }


        /**
         * Example results: stocks with quick entry or pro style give true, options with style A
         * give false, and futures with style B give true. The custom style depends on whether the
         * chosen ticket has a buy/sell selector.
         */
        private boolean shouldEnableCursorOverBuySellCheckBox(ClickTradingDefaults settings, String selectedTicketStyle) {
            boolean enable = false;

            if (selectedTicketStyle == null || selectedTicketStyle.isEmpty()) {
                enable = false;
            } else if (selectedTicketStyle.equalsIgnoreCase(ClickTradingPrefsView.ACTION_STR)) {
                enable = false;
            } else if (settings.isStocks()) {
                if (selectedTicketStyle.equalsIgnoreCase(ClickTradingPrefsView.QUICK_ENTRY_STR) ||
                    selectedTicketStyle.equalsIgnoreCase(ClickTradingPrefsView.PRO_STYLE_STR)) {
                    enable = true;
                } else if (selectedTicketStyle.equalsIgnoreCase(ClickTradingPrefsView.STANDARD_STR) || 
                        selectedTicketStyle.equalsIgnoreCase(ClickTradingPrefsView.STANDARD_SV_STR) ||
                        selectedTicketStyle.equalsIgnoreCase(ClickTradingPrefsView.ALTERNATE_STR) ||
                        selectedTicketStyle.equalsIgnoreCase(ClickTradingPrefsView.ALTERNATE_SV_STR) ||
                        selectedTicketStyle.equalsIgnoreCase(ClickTradingPrefsView.SIMPLE_STR) ||
                        selectedTicketStyle.equalsIgnoreCase(ClickTradingPrefsView.CONDENSED_STR)) {
                    enable = false;
                } else if (selectedTicketStyle.equalsIgnoreCase(ClickTradingPrefsView.CUSTOM_TICKET_STR)) {
                    enable = false;
                    Object selectedCustomItem = customTicketCombo.getSelectedItem(); 
                    if (selectedCustomItem instanceof OECustomTicket) {
                        OECustomTicket customTicket = (OECustomTicket) selectedCustomItem;
                        // A ticket with an empty name is the placeholder, and it leaves the box
                        // disabled.
                        if (!customTicket.getTicketName().isEmpty()) {
                            enable = ClickTradingDefaults.hasBuySellSelectorField(settings, selectedTicketStyle, customTicket);
                        }
                    } 
                } else {
                    enable = false;
                }
            } else if (settings.isOptions()) {
                // For options only style B enables the box among the built-in styles; any other
                // non-custom style falls through with false.
                if (selectedTicketStyle.equalsIgnoreCase(ClickTradingPrefsView.STYLE_B_STR)) {
                    enable = true;
                } else if (selectedTicketStyle.equalsIgnoreCase(ClickTradingPrefsView.STYLE_A_STR) || 
                        selectedTicketStyle.equalsIgnoreCase(ClickTradingPrefsView.STYLE_C_STR)) {
                    enable = false;
                } else if (selectedTicketStyle.equalsIgnoreCase(ClickTradingPrefsView.CUSTOM_TICKET_STR)) {
                    enable = false;
                    Object selectedCustomItem = customTicketCombo.getSelectedItem(); 
                    if (selectedCustomItem instanceof OECustomTicket) {
                        OECustomTicket customTicket = (OECustomTicket) selectedCustomItem;
                        if (!customTicket.getTicketName().isEmpty()) {
                            enable = ClickTradingDefaults.hasBuySellSelectorField(settings, selectedTicketStyle, customTicket);
                        }
                    } 
                }
            } else if (settings.isFutures() || settings.isLME()) {
                if (selectedTicketStyle.equalsIgnoreCase(ClickTradingPrefsView.STYLE_A_STR) ||
                    selectedTicketStyle.equalsIgnoreCase(ClickTradingPrefsView.STYLE_B_STR)) {
                    enable = true;
                } else if (selectedTicketStyle.equalsIgnoreCase(ClickTradingPrefsView.STYLE_C_STR)) {
                    enable = false;
                } else if (selectedTicketStyle.equalsIgnoreCase(ClickTradingPrefsView.CUSTOM_TICKET_STR)) {
                    enable = false;
                    Object selectedCustomItem = customTicketCombo.getSelectedItem(); 
                    if (selectedCustomItem instanceof OECustomTicket) {
                        OECustomTicket customTicket = (OECustomTicket) selectedCustomItem;
                        if (!customTicket.getTicketName().isEmpty()) {
                            // Futures and LME tickets count as having a side selector only through
                            // the button key, without asking ClickTradingDefaults as stocks and
                            // options do.
                            enable = customTicket.containsFieldKey("button.buy.sell");
                        }
                    }
                }
            }

            return(enable);
        }
    }
   

    /**
     * This inner class is a JPanel which contains MLS Level II configuration
     * 
     *
     */
    private static class MLSLevelIIPanel extends JPanel {
        
        // 
        // Members
        //
        private JLabel productTypeLabel;
        /**
         * Only four combos; the other-bid and other-ask columns stay empty in this editor.
         */
        private JComboBox bidCombo, bsizeCombo, askCombo, asizeCombo;
        /**
         * Stays null without a parent view, and removeListeners checks for that.
         */
        private ClickTradingPrefsView.ComboBoxItemListener comboBoxItemListener;
        
        private ClickTradingPrefsView parentView;
        private ClickTradingDefaults settings;
        private String leftRightKey;
        private String productTypeKey;
        

        // 
        // Constructors
        //
        /**
         * Constructor
         */
        public MLSLevelIIPanel(ClickTradingPrefsView parentView,
                            OrderEntryDefaults defaults,
                            String leftRightKey,
                            String productTypeKey) {
            // Same order as the base editor: build, load saved values, then attach listeners so
            // the initial load does not reach them.
            this.parentView = parentView;
            this.leftRightKey = leftRightKey;
            this.productTypeKey = productTypeKey;
            this.settings = new ClickTradingDefaults(Level.II, defaults, leftRightKey, productTypeKey);
            initGUI();
            loadFromSettings();
            initListeners();
        }

        //
        // Public methods
        //
        /**
         * Prepare panel for disposal
         */
        public void dispose() {
            // Only detaches the combo listener.
            removeListeners();
        }


        // 
        // Helper methods
        //
        /**
         * Layout the components
         */
        private void initGUI() {
            initComponents();
            setComponentNames();
            
            // Passing null for the other-bid and other-ask slots leaves columns 5 and 11 empty, so
            // the four combos still line up under their headers.
            JPanel bidAskColumnsPanel = layoutBidAskColumnsPanel(
                    bidCombo, bsizeCombo, null, askCombo, asizeCombo, null);

            // The same columns as the header row; "top:default" aligns the row's content to its
            // top.
            FormLayout mainLayout = new FormLayout(PRODUCT_COLUMN_SPEC  + ", 5dlu, " + 
                                                   TICKET_COLUMN_SPEC   + ", 5dlu, " +
                                                   "fill:default, 1dlu, " + "left:default",
                                                   "top:default");

            JPanel mainPanel = new JPanel(mainLayout);
            // The product label spans the product and ticket columns, since this editor has no
            // ticket style combo.
            mainPanel.add(productTypeLabel, cell.xyw(1,1,3,"L,C"));
            mainPanel.add(bidAskColumnsPanel, cell.xy(5,1));

            this.setLayout(new FormLayout("fill:default:grow", "fill:default:grow"));
            this.add(mainPanel, cell.xy(1,1));
        }

        private void initComponents() {

            this.productTypeLabel = new JLabel(settings.getProductTypeDisplayString());
            this.bidCombo = new MyJComboBox();
            this.bsizeCombo = new MyJComboBox();
            this.askCombo = new MyJComboBox();
            this.asizeCombo = new MyJComboBox();
            
            // Items come from the parent view, so without one the combos are created empty.
            if (parentView != null) {
                parentView.addMLSComboItems(bidCombo);
                parentView.addMLSComboItems(bsizeCombo);
                parentView.addMLSComboItems(askCombo);
                parentView.addMLSComboItems(asizeCombo);
            }
        }

        
        /**
         * The whole panel gets the smaller font first, then the label and combos are overridden,
         * as in the base editor.
         */
        private void initFonts(Font font, Font fontBold) {
            Font smallerFont = font.deriveFont((float)(font.getSize()-1));
            Font smallestFont = font.deriveFont((float)(font.getSize()-2));
            
            View.changeFontStatic(this, smallerFont);
            
            productTypeLabel.setFont(fontBold);
            bidCombo.setFont(smallestFont);
            bsizeCombo.setFont(smallestFont);
            askCombo.setFont(smallestFont);
            asizeCombo.setFont(smallestFont);
        }

        /**
         * Uses the same name pattern as the base editor; for example, the "left." side with the
         * "mls." key gives "combo.left.mls.ask.ii".
         */
        private void setComponentNames() {
            String leftRightProduct = leftRightKey + productTypeKey;
            bidCombo.setName("combo." + leftRightProduct + "bid.ii");
            bsizeCombo.setName("combo." + leftRightProduct + "bsize.ii");
            askCombo.setName("combo." + leftRightProduct + "ask.ii");
            asizeCombo.setName("combo." + leftRightProduct + "asize.ii");
        }
        
        /**
         * Without a parent view nothing is loaded; otherwise each combo gets its saved value, or
         * the disabled string when none is saved.
         */
        private void loadFromSettings() {
            if (parentView == null) {
                return;
            }
            String defaultValue = ClickTradingPrefsView.DISABLED_STR;
            parentView.setComboInfo(bidCombo, settings.getBidComboValue(defaultValue));
            parentView.setComboInfo(bsizeCombo, settings.getBSizeComboValue(defaultValue));
            parentView.setComboInfo(askCombo, settings.getAskComboValue(defaultValue));
            parentView.setComboInfo(asizeCombo, settings.getASizeComboValue(defaultValue));
        }


        /**
         * Writes the four combo values through a new settings object over the caller's defaults; a
         * non-String selection is saved as an empty string.
         */
        public void saveTo(OrderEntryDefaults defaults) {
            ClickTradingDefaults settings = 
                       new ClickTradingDefaults(Level.II, defaults, leftRightKey, productTypeKey);
            
            settings.setBidComboValue(getComboBoxSelectedText(bidCombo));
            settings.setBSizeComboValue(getComboBoxSelectedText(bsizeCombo));
            settings.setAskComboValue(getComboBoxSelectedText(askCombo));
            settings.setASizeComboValue(getComboBoxSelectedText(asizeCombo));
        }

        /**
         * Each combo is left holding a single selected disabled entry.
         */
        public void clearFields() {
            clearBidAskCombo(bidCombo);
            clearBidAskCombo(bsizeCombo);
            clearBidAskCombo(askCombo);
            clearBidAskCombo(asizeCombo);
        }

        private String getComboBoxSelectedText(JComboBox comboBox) {
            String text = "";
            Object item = comboBox.getSelectedItem();
            if (item instanceof String) {
                text = (String) item;
            }
            return(text);
        }


        /**
         * Attach listeners to components
         */
        private void initListeners() {
            // Attached after loading, so the initial setComboInfo calls do not reach the parent
            // view's listener.
            if (parentView != null) {
                comboBoxItemListener = parentView.new ComboBoxItemListener();
                bidCombo.addItemListener(comboBoxItemListener);
                bsizeCombo.addItemListener(comboBoxItemListener);
                askCombo.addItemListener(comboBoxItemListener);
                asizeCombo.addItemListener(comboBoxItemListener);
            }
        }

        /**
         * Detach listeners from components
         */
        private void removeListeners() {
            // Clears the field after detaching, so a repeated dispose does nothing.
            if (comboBoxItemListener != null) {
                bidCombo.removeItemListener(comboBoxItemListener);
                bsizeCombo.removeItemListener(comboBoxItemListener);
                askCombo.removeItemListener(comboBoxItemListener);
                asizeCombo.removeItemListener(comboBoxItemListener);
                comboBoxItemListener = null;
            }
        }
    }



    /**
     * A checkbox that owns its paired totals checkbox, so the also-load listener can reach the
     * matching totals box from the event source alone.
     */
    private static class AlsoLoadCheckBox extends JCheckBox {      
        private JCheckBox totalsCheckBox = null;

        /**
         * Constructor for class AlsoLoadCheckBox
         * 
         * @param text the check box label
         */
        public AlsoLoadCheckBox(String text) {
            super(text);
            // The totals box is created here but laid out by the editor in a separate row.
            this.totalsCheckBox = new JCheckBox(ClickTradingPrefsView.TOTALS_STR);
        }

        public JCheckBox getTotalsCheckBox() {
            return totalsCheckBox;
        }
    }


	// these classes allow us to change the foreground color based on the
	// selected index
	private static class MyJComboBox extends JComboBox {
		
		/**
		 * The custom renderer is installed only under Nimbus; other looks and feels keep their
		 * default renderer.
		 */
		public MyJComboBox() {
			if (LAFSettings.isNimbusLookAndFeel()) {
				setRenderer(new MyJComboBoxRenderer(this));
			}
		}
	}

	private static class MyJComboBoxRenderer extends DefaultListCellRenderer {
		MyJComboBox combo = null;

		MyJComboBoxRenderer(MyJComboBox combo) {
			this.combo = combo;
		}

		/**
		 * An index below zero means the combo's closed display area, which takes the combo's own
		 * foreground color; the popup list rows keep the default colors.
		 */
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			Component comp = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			if (index < 0) {
				comp.setForeground(combo.getForeground());
			}
			return comp;
		}
	}


    /**
     * Leaves the combo with one selected disabled entry; the item listeners attached to it see
     * these changes.
     */
    private static void clearBidAskCombo(JComboBox comboBox) {
        comboBox.removeAllItems();
        comboBox.addItem(ClickTradingPrefsView.DISABLED_STR);
        comboBox.setSelectedIndex(0);
    }


    /**
     * Lays out up to six components in equal-width columns at odd positions 1 through 11; a null
     * argument leaves its slot empty but keeps the column.
     */
    private static JPanel layoutBidAskColumnsPanel(Component compA,
                                                   Component compB, 
                                                   Component compC,
                                                   Component compD, 
                                                   Component compE, 
                                                   Component compF) {
        FormLayout bidAskLastLayout = null;

        // The two branches differ only in the gap columns, 0dlu under Nimbus and 2dlu otherwise,
        // and the column specs are identical in both.
        if (LAFSettings.isNimbusLookAndFeel()) {
            String COL = "fill:45dlu:grow";
            bidAskLastLayout = new FormLayout( COL + ", 0dlu, " + 
                    COL + ", 0dlu, " + COL + ", 0dlu, " + COL + ", 0dlu, " + COL + ", 0dlu, " + COL,
                     "default");

        } else {
            String COL = "fill:45dlu:grow";
            bidAskLastLayout = new FormLayout( COL + ", 2dlu, " + 
                    COL + ", 2dlu, " + COL + ", 2dlu, " + COL + ", 2dlu, " + COL + ", 2dlu, " + COL,
                     "default");
        }

        // Grouping the six content columns gives them the same width, so the header, combos,
        // buttons and check boxes line up whatever their contents.
        bidAskLastLayout.addGroupedColumn(1);
        bidAskLastLayout.addGroupedColumn(3);
        bidAskLastLayout.addGroupedColumn(5);
        bidAskLastLayout.addGroupedColumn(7);
        bidAskLastLayout.addGroupedColumn(9);
        bidAskLastLayout.addGroupedColumn(11);

        JPanel bidAskLastPanel = new JPanel(bidAskLastLayout);

        if (compA != null) {
            bidAskLastPanel.add(compA, cell.xy(1,1));   // row 1
        }
        if (compB != null) {
            bidAskLastPanel.add(compB, cell.xy(3,1));   // row 1
        }
        if (compC != null) {
            bidAskLastPanel.add(compC, cell.xy(5,1));   // row 1
        }
        if (compD != null) {
            bidAskLastPanel.add(compD, cell.xy(7,1));   // row 1
        }
        if (compE != null) {
            bidAskLastPanel.add(compE, cell.xy(9,1));   // row 1
        }
        if (compF != null) {
            bidAskLastPanel.add(compF, cell.xy(11,1));   // row 1
        }

        return bidAskLastPanel;
    }



    /**
     * Simple test stub for the class.
     */
    public static void main(String[] args) {
        /*Look and Feel*/
        try{
            // Any failure to set the theme is ignored, and the frame opens with whatever look and
            // feel is current.
            LookAndFeelUtil.setLookAndFeel(LAFThemeFactory.getPredefinedTheme("theme.default.Charcoal"));
        } catch(Exception e){

        }
        
        // Null parent view and defaults skip loading and the parent listeners, and the null view
        // key builds base editors for both sections.
        ClickTradingPrefsLevelIIPanel prefPanel = new ClickTradingPrefsLevelIIPanel(null, null, null);
        // The 0px border rows and columns frame the panel, and the "2,2" constraint places it in
        // the growing center cell.
        JPanel panel = new JPanel(new FormLayout("0px, fill:default:grow, 0px", "0px, fill:default:grow, 0px"));
        panel.add(prefPanel, "2,2");
        JFrame frame = new JFrame();
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.getContentPane().setLayout(new BorderLayout());
        frame.getContentPane().add(panel);
        // pack sizes the frame to the panel's preferred size before it is placed and shown.
        frame.pack();
        frame.setLocation(800,300);
        frame.setVisible(true);
    }
}
