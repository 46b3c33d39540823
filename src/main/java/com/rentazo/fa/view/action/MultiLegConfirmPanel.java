/*
 * Builds and drives a confirmation panel for an order made of several legs. It stacks an optional
 * target-details area, a top area of override controls beside the send, cancel, detail-toggle and
 * held controls, a leg table with a per-leg editor and a destination section, and a summary, then
 * wires these together as change listeners. updatePanelFromAction(MultiOrderAction) reads each
 * child SingleOrderAction's attributes into one OrderLegInfo row, merging side and account across
 * legs, then applies the action-level overrides and resolves prices that point at other legs.
 * updateActionFromPanel goes the other way: it clears each leg's attributes and rebuilds them from
 * the symbol, the leg row and the override panel, aborting when a destination, algo validation or
 * requested short check fails. The shared symbolData field, set through setSymbolData, feeds every
 * price lookup, so it is set before legs are read or written.
 */
package com.rentazo.fa.view.action;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.CompanyBrand;
import com.rentazo.fa.data.CustomerFieldCompanyID;
import com.rentazo.fa.data.CustomerFieldID;
import com.rentazo.fa.data.FeatureData;
import com.rentazo.fa.data.FieldIDList;
import com.rentazo.fa.data.MontageEntry;
import com.rentazo.fa.data.MontageEntryOptions;
import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.PriceAD;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.SymbolDataUtil;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.attribute.Attribute;
import com.rentazo.fa.data.attribute.BooleanAttribute;
import com.rentazo.fa.data.attribute.DoubleAttribute;
import com.rentazo.fa.data.attribute.IntegerAttribute;
import com.rentazo.fa.data.attribute.RawAttribute;
import com.rentazo.fa.data.attribute.StringAttribute;
import com.rentazo.fa.data.mm.MMSubCollectionData;
import com.rentazo.fa.data.oe.CustomDestination;
import com.rentazo.fa.data.oe.CustomDestinationUtils;
import com.rentazo.fa.data.oe.OEFieldDateTime;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEFieldOrderType;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OERefIDsData;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OEServerConnectionImpl;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.algo.AlgoDestination;
import com.rentazo.fa.data.oe.algo.AlgoLog;
import com.rentazo.fa.data.oe.algo.AlgoStrategy;
import com.rentazo.fa.data.oe.algo.AlgoStrategyUtil;
import com.rentazo.fa.data.oe.algo.fixatdl.rules.TicketBridge;
import com.rentazo.fa.data.oe.currencies.Currencies;
import com.rentazo.fa.data.oe.helpers.HardToBorrowHelper;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributeFactory;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.oe.pending.OEMontageEntry;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.plugin.AutoPluginActionEvent;
import com.rentazo.fa.data.plugin.AutoPluginTag;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.data.plugin.action.NeoAction;
import com.rentazo.fa.data.plugin.action.OrderAction;
import com.rentazo.fa.data.plugin.action.defaultactions.MultiOrderAction;
import com.rentazo.fa.data.plugin.action.defaultactions.ScaledOrderAction;
import com.rentazo.fa.data.plugin.action.defaultactions.SingleLeggedOrderAction;
import com.rentazo.fa.data.plugin.action.defaultactions.SingleOrderAction;
import com.rentazo.fa.plugin.targetManager.TargetDetailPanel;
import com.rentazo.fa.plugin.targetManager.TargetPluginPanel;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.lang.DefaultActionsLangBundle;
import com.rentazo.fa.view.ComboFrame;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.NiDialog;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.autocomplete.AutoCompleteComboBox;
import com.rentazo.fa.view.common.ui.NColoredButton;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.laf.LAFToolbarPanel;
import com.rentazo.fa.view.mm.IMMParentView;
import com.rentazo.fa.view.mm.MMFrame;
import com.rentazo.fa.view.mm.MMParentView;
import com.rentazo.fa.view.mm.MMView;
import com.rentazo.fa.view.oe.OEMMParentFrame;
import com.rentazo.fa.view.oe.algo.AlgoStrategyComboBox;
import com.rentazo.fa.view.oe.algo.AlgoStrategyView;
import com.rentazo.fa.view.oe.helpers.AccountComboBox;
import com.rentazo.fa.view.oe.helpers.HardToBorrowHandler;
import com.rentazo.fa.view.oe.helpers.OEConfirmPane;
import com.rentazo.fa.view.oe.pretrade.PretradeSizeLink;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.MarketHours;
import com.rentazo.util.OEUtil;
import com.rentazo.util.PanelBorderDisplayer;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.UIManager;

import org.slf4j.LoggerFactory;

/**
 * Adds per-panel state on top of ConfirmOrderPanel: the current symbol, the side and account
 * merged across legs, the field to focus first, the expanded flag and the held flag. The
 * constructor hands sendButton and cancelButton to the dialog right after init() returns, so they
 * are expected to exist by then.
 */
public class MultiLegConfirmPanel extends ConfirmOrderPanel {

    /**
     * Side codes compared with a leg's integer side attribute. SIDE_MULTI marks legs that disagree
     * on side; the separate starting value -1 of multiSideType means no leg side has been read
     * yet, and getSideString reports both as "MULTI".
     */
    private final static int BUY = 1;
    private final static int SELL = 2;
    private final static int SHORT = 3;
    private final static int SIDE_MULTI = 0;


    // resource bundle.
    protected static ResourceHandler theStringBundle = ResourceManager
            .getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle",
                    IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    /**
     * The send label comes from the default-actions bundle, while the cancel label comes from the
     * shared resource handler above.
     */
    protected static ResourceBundle actionStringBundle = ResourceBundle.getBundle(DefaultActionsLangBundle.class.getName());
    protected final static String OK_STRING = actionStringBundle.getString("BCOD_Send_Str");
    protected final static String CANCEL_STRING = theStringBundle.getString("Cancel_Str");
    /**
     * The show and hide labels are literal, not looked up in a bundle; ShowDetailToggleButton
     * measures both so the toggle keeps one width whichever label it shows.
     */
    protected final static String SHOW_DETAIL_STRING = "Show Detail";
    protected final static String HIDE_DETAIL_STRING = "Hide Detail";

    public static final String LOAD = null;

    /**
     * Loaded in addComponents at size 10; the toggle shows the up arrow while the details are
     * expanded and the down arrow while collapsed.
     */
    private Icon upIcon = null;
    private Icon downIcon = null;

    /**
     * Whether the leg details area is visible. It is flipped by the toggle button, forced by flag
     * bit 4 in updateOverrideInfo, and read by PluginPanelActivator when deciding whether to
     * activate a helper plugin.
     */
    protected boolean isExpanded = false;
    /**
     * Same object as parent. It is packed after every visibility change, and when it implements
     * ActionListener it receives every send and cancel click.
     */
    protected Window parentFrame = null;

    /**
     * When true, addComponents asks PanelBorderDisplayer to draw the borders of this panel.
     */
    private boolean showBorders = false;

    /**
     * Symbol shared by all legs; getPrice and getMarketPrice return 0 while it is null. Each leg
     * read in updatePanelFromAction(SingleOrderAction) may replace it with the symbol carried by
     * that leg.
     */
    private SymbolData symbolData;
    /**
     * Name of the field to focus in the override panel; defaults to "size" and is replaced by the
     * string in attribute 212 of the multi action when present.
     */
    private String focusField = "size";
    /**
     * Side merged across legs: -1 before any leg side is read, then the first leg's side, then
     * SIDE_MULTI as soon as a leg differs. Example: sides BUY, BUY give 1; BUY, SELL give 0, and a
     * third BUY leaves it at 0.
     */
    private int multiSideType = -1;
    /**
     * Account merged across legs in the same way: multiAccount keeps the first resolved account
     * number, and sameAccount turns false once a later leg resolves to a different one. Example:
     * accounts 7, 7 give 7 and true; 7, 9 give 7 and false.
     */
    private int multiAccount = -1;
    private boolean sameAccount = true;
    /**
     * Window the dialog was opened from; getMMPrice looks through it for a montage view to take
     * bid or ask prices from.
     */
    private ILFrame dialogParentWindow;
    /**
     * Dialog hosting this panel; packed by resizePanel and returned by getWindow. It is null when
     * built by the no-argument constructor or main.
     */
    private NDialog parent;
    /**
     * Top override area that updateOverrideInfo fills with size, price, display price, ref ID,
     * account and side, and whose values updateActionFromPanel reads back.
     */
    private ConfirmOverridePanel confirmOverridePanel;
    /**
     * Filled by initTargetDetailsPanel and hidden whenever there are no target details to show.
     */
    private JPanel targetDetailsHolderPanel = new JPanel();
    private JPanel orderDetailsHolderPanel = new JPanel();
    /**
     * Header labelled "Order Information" that initTargetDetailsPanel shows only when target
     * details sit above the order; otherwise it is hidden and removed from
     * orderDetailsHolderPanel.
     */
    private JPanel orderDetailsHeaderPanel;
    /**
     * Holds the leg table, the per-leg editor and the destination section; its visibility is the
     * expanded state.
     */
    private JPanel orderLegDetailsPanel;
    /**
     * Table of OrderLegInfo rows, looked up by action ID or by zero-based index;
     * updateActionFromPanel takes every per-leg value from these rows.
     */
    private OrderLegListPanel orderLegListPanel;
    private OrderLegOverridePanel orderLegOverridePanel;
    private OrderLegBrokerConfirmPanel destinationInfoPanel;
    private ConfirmMultiOrderSummaryPanel summaryPanel;
    private JButton cancelButton;
    private NColoredButton sendButton;
    private NColoredButton hideShowToggle;
    /**
     * Held flag; updateOverrideInfo and updatePanelFromAction copy it from the action only when
     * feature 74 is enabled for the master user, and clear it otherwise.
     */
    private HeldCheckBox heldCB;
    /**
     * Receives every size change made through setSize and setSizeProtected; null until
     * setPretradeSizeLink is called and again after removePretradeSizeLink.
     */
    private PretradeSizeLink pretradeLink;

    /**
     * Makes the invalid-strategy warning appear at most once per panel, even when several legs
     * carry an invalid strategy.
     */
    private boolean warningShown = false;
    /**
     * Derived from the action's class in the constructor. isSingleAction enables the PMS
     * compliance plugin, keeps the original action ID in updateActionFromPanel and turns off ref
     * ID generation for the SAC brand; either flag allows target details to be shown.
     */
    private boolean isSingleAction = false;
    private boolean isBundleAction = false;

    /**
     * Static, so when the constructor re-derives them for the SAC brand the larger fonts apply to
     * every panel built afterwards, not only this one.
     */
    private static Font defaultFont1 = LAFSettings.getDefaultFont();
    private static Font defaultFont2 = defaultFont1;
    private static Font defaultFontBold = defaultFont2.deriveFont(Font.BOLD);

    /**
     * Shared SecureRandom, created on first use by getGeneratorInstance and reused for every ref
     * ID.
     */
    private static SecureRandom generatorInstance = null;

    /**
     * Stores the windows, records which action subclass is being confirmed, then builds the panel
     * with init(). For a NiDialog parent it installs keyboard actions on send and cancel and turns
     * a window close into a cancel click; with a null parent none of this happens.
     */
    public MultiLegConfirmPanel(final NDialog parent, ILFrame dialogParentWindow, boolean expanded,
                                MultiOrderAction action) {
        super(action);
        // For the SAC brand the fonts are one point larger than the look-and-feel default, for
        // example 11 becomes 12, and the bold font derives from that.
        if (CompanyBrand.isSAC()) {
            defaultFont1 = LAFSettings.getDefaultFont();
            defaultFont2 = defaultFont1.deriveFont((float) (defaultFont1.getSize() + 1));
            defaultFontBold = defaultFont2.deriveFont(Font.BOLD);
        }
        this.dialogParentWindow = dialogParentWindow;
        this.parent = parent;
        this.parentFrame = parent;
        this.isExpanded = expanded;
        // A null action matches neither instanceof test, so both flags stay false.
        this.isSingleAction = action instanceof SingleLeggedOrderAction;
        this.isBundleAction = action instanceof ScaledOrderAction;
        init();
        if (parent instanceof NiDialog) {
            NiDialog dialog = (NiDialog) parent;
            dialog.installKeyboardActions(this, sendButton, cancelButton);
            // Closing the window clicks cancel so the same listeners, including the parent when it
            // is an ActionListener, handle a close exactly as a cancel; any exception is printed
            // rather than stopping the close.
            dialog.addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosing(WindowEvent e) {
                    try {
                        cancelButton.doClick();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Releases the override and summary panels; each is checked for null because either may not
     * have been created.
     */
    @Override
    public void cleanup() {
        if (confirmOverridePanel != null) {
            confirmOverridePanel.cleanup();
        }
        if (summaryPanel != null) {
            summaryPanel.dispose();
        }
    }

    /**
     * Packs only a NiDialog parent; other parents are left as sized.
     */
    public void repack() {
        if (parent instanceof NiDialog) {
            ((NiDialog) parent).pack();
        }
    }

    /**
     * Builds a collapsed panel with no parent, window or action, so no keyboard or close handling
     * is installed and neither action flag is set.
     */
    public MultiLegConfirmPanel() {
        this(null, null, false, null);
    }

    protected void addTextArea() {
    }

    /**
     * Creates the child panels and buttons, lays them out top to bottom, then connects the change
     * listeners. The per-leg editor is created first because ConfirmOverridePanel takes it, and
     * resizeParent runs only after the leg table exists since it reads the selected row.
     */
    @Override
    protected void addComponents() {
        CellConstraints cell = new CellConstraints();

        // Both icons are loaded here because the toggle's initial state and every later
        // resizeParent call switch between them.
        upIcon = ImageUtil.loadImageIcon("/com/rentazo/fa/resources/images/SVG/up-arrow.svg", 10);
        downIcon = ImageUtil.loadImageIcon("/com/rentazo/fa/resources/images/SVG/down-arrow.svg", 10);

        // Created before confirmOverridePanel, whose constructor receives it.
        orderLegOverridePanel = new OrderLegOverridePanel(this);

        confirmOverridePanel = new ConfirmOverridePanel(this, orderLegOverridePanel);
        destinationInfoPanel = new OrderLegBrokerConfirmPanel(this);
        summaryPanel = new ConfirmMultiOrderSummaryPanel();
        orderLegListPanel = new OrderLegListPanel();
        orderLegListPanel.setPreferredRows(10);

        // send button.
        sendButton = new NColoredButton(OK_STRING);
        sendButton.setFont(defaultFontBold);
        // Registers the send button with the base class as well as keeping it in this panel's
        // field.
        setSendButton(sendButton);

        // cancel button.
        cancelButton = new NColoredButton();
        cancelButton.setText(CANCEL_STRING);
        cancelButton.setFont(defaultFontBold);

        // The toggle subclass fixes its width to the wider of the two labels, so switching labels
        // does not resize the button row.
        hideShowToggle = new ShowDetailToggleButton();
        hideShowToggle.setFocusPainted(false);

        // Sets the starting label and icon from the constructor's expanded flag; resizeParent at
        // the end of this method applies the same choice again.
        if (isExpanded) {
            hideShowToggle.setText(HIDE_DETAIL_STRING);
            hideShowToggle.setIcon(upIcon);
        } else {
            hideShowToggle.setText(SHOW_DETAIL_STRING);
            hideShowToggle.setIcon(downIcon);
        }
        hideShowToggle.setFont(defaultFont1);

        // Each click flips the expanded flag and calls resizeParent, which also activates or
        // deactivates the selected leg's helper plugins and packs the window.
        hideShowToggle.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                isExpanded = !isExpanded;
                resizeParent(isExpanded);
            }
        });

        heldCB = new HeldCheckBox();
        heldCB.setFocusPainted(false);
        heldCB.setFont(defaultFont1);

        // right side panel.
        FormLayout sendCancelLayout = new FormLayout(
                "2dlu, fill:default, 2dlu, fill:default, 2dlu",
                // the rows.
                "3dlu, fill:[20dlu,default], 2dlu, default, 2dlu");
        JPanel sendCancelHidePanel = new JPanel(sendCancelLayout);
        // Columns 2 and 4 are grouped so send and cancel get equal widths; row 2, at least 20dlu
        // high, holds the two buttons and row 4 holds the detail toggle and the centred held
        // checkbox.
        sendCancelLayout.addGroupedColumn(2);
        sendCancelLayout.addGroupedColumn(4);
        sendCancelHidePanel.add(sendButton, cell.xy(2, 2));
        sendCancelHidePanel.add(cancelButton, cell.xy(4, 2));

        sendCancelHidePanel.add(hideShowToggle, cell.xy(2, 4));
        sendCancelHidePanel.add(heldCB, cell.xy(4, 4, "C,C"));

        // Order Panel.
        orderLegDetailsPanel = new JPanel(new BorderLayout());
        // The leg table fills the centre, the per-leg editor sits to its right and the destination
        // section below, all hidden together when collapsed.
        orderLegDetailsPanel.add(orderLegListPanel, BorderLayout.CENTER);
        orderLegDetailsPanel.add(orderLegOverridePanel, BorderLayout.EAST);
        orderLegDetailsPanel.add(destinationInfoPanel, BorderLayout.SOUTH);

        // Places the override area to the left of the button block in one row.
        JPanel orderTopPanel = new JPanel(new FormLayout(
                "default, default", // the columns.
                // the rows.
                "default, fill:default, 2dlu"));
        orderTopPanel.add(confirmOverridePanel, cell.xy(1, 2));
        orderTopPanel.add(sendCancelHidePanel, cell.xy(2, 2));

        // Hidden at first; only initTargetDetailsPanel makes it visible.
        orderDetailsHeaderPanel = new LAFToolbarPanel();
        orderDetailsHeaderPanel.setVisible(false);
        orderDetailsHolderPanel.setLayout(new FormLayout(
                // columns.
                "fill:default:grow",
                // rows.
                "default, default, default, 2dlu"));
        orderDetailsHolderPanel.add(orderDetailsHeaderPanel, cell.xy(1, 1));
        orderDetailsHolderPanel.add(orderTopPanel, cell.xy(1, 2));
        orderDetailsHolderPanel.add(orderLegDetailsPanel, cell.xy(1, 3));

        // Stacks, from top to bottom, the target details, the order details, the summary, a
        // 5-pixel gap and, for single-legged actions, the PMS compliance plugin with its own gap.
        JPanel mainPanel = new JPanel();
        BoxLayout mainBoxLayout = new BoxLayout(mainPanel, BoxLayout.Y_AXIS);
        mainPanel.setLayout(mainBoxLayout);
        mainPanel.add(targetDetailsHolderPanel);
        mainPanel.add(orderDetailsHolderPanel);
        mainPanel.add(summaryPanel);

        mainPanel.add(Box.createVerticalStrut(5));
        // The plugin is added only when the action is single-legged, the base class supports it
        // and its initialisation produced a plugin.
        if (isSingleAction && supportPMSComplianceOrderPlugin()) {
            initPMSComplianceOrderPlugin();
            if (pmsComplianceOrderPlugin != null) {
                mainPanel.add(pmsComplianceOrderPlugin);
                mainPanel.add(Box.createVerticalStrut(5));
            }
        }

        setLayout(new BorderLayout());
        add(mainPanel, BorderLayout.CENTER);

        if (parentFrame instanceof NiDialog) {
            ((NiDialog) parentFrame).installKeyboardActions(sendButton, cancelButton);
        }
        // This is how send and cancel clicks reach the hosting dialog; a parent that is not an
        // ActionListener gets no clicks from these buttons here.
        if (parentFrame instanceof ActionListener) {
            sendButton.addActionListener((ActionListener) parentFrame);
            cancelButton.addActionListener((ActionListener) parentFrame);
        }

        if (showBorders) {
            PanelBorderDisplayer.displayPanelBorders(this);
        }

        // dimension for the multileg panel.
        setMaximumSize(new Dimension(640, 480));

        // Applies the initial expanded state, which also packs the parent window.
        resizeParent(isExpanded);

        // Override changes update the leg table and the summary; edits in the per-leg editor
        // update the table, the override area and the summary; leg selection changes update the
        // editor, the helper plugins and the destination section.
        confirmOverridePanel.addChangeListener(orderLegListPanel);
        confirmOverridePanel.addChangeListener(summaryPanel);

        orderLegOverridePanel.addSingleOrderEditListener(orderLegListPanel);
        orderLegOverridePanel.addSingleOrderEditListener(confirmOverridePanel);
        orderLegOverridePanel.addSingleOrderEditListener(summaryPanel);

        orderLegListPanel.addOrderLegChangeListener(orderLegOverridePanel);
        orderLegListPanel.addOrderLegChangeListener(new PluginPanelActivator());
        orderLegListPanel.addOrderLegChangeListener(destinationInfoPanel);

        addComponentNames();
    }
    /**
     * Fixed component names let the send and cancel buttons be found by name.
     */
    private void addComponentNames() {
        sendButton.setName("button.send");
        cancelButton.setName("button.cancel");
    }

    /**
     * Shows or hides the leg details, then handles the helper plugins of the selected leg's
     * action: all are activated when expanding, and when collapsing each is deactivated unless it
     * is an AutoPluginTag marked show-always. With no row selected only the visibility, pack and
     * toggle label change.
     */
    protected void resizeParent(boolean expand) {
        orderLegDetailsPanel.setVisible(expand);

        int selectedIndex = orderLegListPanel.getSelectedRow();

        if (selectedIndex > -1) {
            OrderLegInfo orderLegInfo = orderLegListPanel.getOrderLeg(selectedIndex);
            NeoAction action = getActionForLeg(orderLegInfo);
            // Plugins are only touched when the selected row maps to an action in the current
            // order action and that action has helpers.
            if ((action != null) && (action.getHelperPluginMap().size() > 0)) {
                Collection<Object> helpers = action.getHelperPluginMap().values();
                Iterator<Object> iter = helpers.iterator();

                while (iter.hasNext()) {
                    Object helper = iter.next();

                    if (helper instanceof NeoPlugin) {
                        NeoPlugin helperPlugin = (NeoPlugin) helper;
                        if (expand) {
                            activateRegisteredPlugin(helperPlugin);
                        } else {
                            boolean wantDeactivation = true;

                            // A show-always plugin stays active while the details are collapsed.
                            if (helperPlugin instanceof AutoPluginTag) {
                                if (((AutoPluginTag) helperPlugin).isShowAlways() == true) {
                                    wantDeactivation = false;
                                }
                            }
                            if (wantDeactivation) {
                                deactivateRegisteredPlugin(helperPlugin);
                            }
                        }
                    }
                }
            }
        }

        // Packs after the visibility change so the window grows or shrinks to fit.
        if (parentFrame != null) {
            parentFrame.pack();
        }


        if (expand) {
            hideShowToggle.setText(HIDE_DETAIL_STRING);
            hideShowToggle.setIcon(upIcon);
        } else {
            hideShowToggle.setText(SHOW_DETAIL_STRING);
            hideShowToggle.setIcon(downIcon);
        }
    }


    /**
     * Applies the action-level overrides to the top panel. Flag bit 0x10 turns on exchange
     * rounding, bit 2 requests a generated ref ID and bit 4 collapses the details. Size, price and
     * display price are each shown only when the action reports that attribute as collectively
     * permissible, and the account merged from the legs is applied even when the action is null.
     */
    public void updateOverrideInfo(MultiOrderAction action) {
        if (action != null) {
            // size.
            int flag = action.getActionFlag();
            // Rounding is only switched on here, never off, so a later action without the bit
            // leaves it on.
            if ((flag & 0x10) == 16) {
                orderLegListPanel.setUseExchangeRounding(true);
            }
            // The summary and the override area share the leg table's model rather than keeping
            // their own copies.
            summaryPanel.setOrderModel(orderLegListPanel.getOrderModel());
            confirmOverridePanel.setOrderModel(orderLegListPanel.getOrderModel());

            // The override size text is the action's override size, and the field is editable only
            // when the action allows size overrides.
            if (action.isCollectivelyPermissibleAttribute(1)) {
                boolean canOverrideSize = action.overrideSize();
                confirmOverridePanel.setSizeString(String.valueOf(action.getOverrideSize()),
                        canOverrideSize);
                confirmOverridePanel.setSizeEnabled(action.overrideSize());
            } else {
                confirmOverridePanel.setSizeEnabled(false);
            }

            // Stays 0 when price is not permissible; the display-price step below still compares
            // against this value.
            double price = 0;
            // price.
            if (action.isCollectivelyPermissibleAttribute(8)) {
                // The override price is derived in order: base price for the configured price
                // type, then the operator and offset, then snapping to the tick increment, then
                // rounding to the chosen decimal places.
                int priceType = action.getOverridePriceType();

                price = getPrice(priceType);

                // The tick increment is looked up for the base price, before the offset is
                // applied.
                double tickIncrement = symbolData.getTickIncrementForUISpinnersOnly(price);

                boolean canOverridePrice = action.overridePrice();
                double priceOffset = action.getOverridePriceOffset();
                int priceOperator = action.getOverridePriceOperator();

                OrderAttributes attributes = (OrderAttributes) action.getAttributes();
                price = OrderAction.getPriceValueFromMathAttribute(priceOperator, price,
                        priceOffset, symbolData);

                price = OrderAction.getTickIncrementPrice(price, tickIncrement);

                // round price
                int decimalplace = symbolData != null
                        ? NumberFormatUtil.getMaxNumFractionDigits(symbolData.getDisplayPriceBase())
                        : 2;
                // The decimal places start from the digits the symbol's display price base allows,
                // or 2 when there is no symbol.
                final OrderEntryDefaults defaults = OESettingsData.getDefaults();
                final String oeDefaultSetKey = symbolData.getSubscribedSymbolString();
                // The workspace preference, default "2", replaces those digits only for
                // non-futures symbols with a subscribed symbol string and a decimal price base,
                // and only when below 4. Example: preference 3 gives 3 places, preference 5 keeps
                // the base's digits. A non-numeric preference makes Integer.parseInt throw
                // NumberFormatException.
                if ((oeDefaultSetKey != null) && (!SymbolDataUtil.isFuturesRelated(symbolData))) {
                    // workspace property.
                    String decimalPlaceString = defaults.getProperty(oeDefaultSetKey,
                            "oe.default.decimal.places", "2");

                    if (NumberFormatUtil.isDecimal(symbolData.getDisplayPriceBase())) {
                        int prefDecimalplace = Integer.parseInt(decimalPlaceString);
                        if (prefDecimalplace < 4) {
                            decimalplace = prefDecimalplace;
                        }
                    }
                }

                price = Util.round(price, decimalplace);

                // When the preference to load prices at market close is off and the symbol's
                // market is closed, the price is shown as 0 instead.
                boolean doLoadPrice = OESettingsData.getDefaults().getBooleanProperty(null, "oe.view.load.price.market.close", true);
                // When it is required to avoid loading price for closed market and market is closed then set price to 0.
                if (!doLoadPrice && (symbolData != null) && (!symbolData.isMarketOpen())) {
                    price = 0;
                }

                // Sets the value together with its override flag, then enables the spinner only
                // when overriding is allowed.
                confirmOverridePanel.setPrice(price, canOverridePrice);
                confirmOverridePanel.setPriceEnabled(canOverridePrice);

            } else {
                confirmOverridePanel.setPriceEnabled(false);
            }

            // display price.
            if (action.isCollectivelyPermissibleAttribute(4096)) {
                // The display price uses its own price type, operator and offset, but is not
                // snapped to ticks or rounded here.
                int priceType = action.getOverrideDisplayPriceType();
                double displayPrice = getPrice(priceType);

                boolean canOverrideDisplayPrice = action.overrideDisplayPrice();
                double priceOffset = action.getOverrideDisplayPriceOffset();
                int priceOperator = action.getOverrideDisplayPriceOperator();

                displayPrice = OrderAction.getPriceValueFromMathAttribute(priceOperator,
                        displayPrice, priceOffset, symbolData);

                if (canOverrideDisplayPrice) {
                    // Buys keep the display price at or below the price, other sides at or above it

                    if ((getSideType() == BUY) || (getSideType() == 99)) {
                        // Example: BUY at price 10.00 with display price 10.05 becomes 10.00; SELL
                        // at 10.00 with display price 9.95 becomes 10.00. When legs disagree,
                        // getSideType() is SIDE_MULTI and the at-or-above rule is used.
                        if (displayPrice > price) {
                            displayPrice = price;
                        }
                    } else {
                        if (displayPrice < price) {
                            displayPrice = price;
                        }
                    }
                }

                confirmOverridePanel.setDisplayPrice(displayPrice,
                        canOverrideDisplayPrice);
                confirmOverridePanel.setDisplayPriceEnabled(canOverrideDisplayPrice);
            } else {
                confirmOverridePanel.setDisplayPriceEnabled(false);
            }

            // Order reference IDs are not generated when they are assigned per account
            if (
                    ((flag & 2) == 2)
                    &&
                    !OERefIDsData.hasRefIdByAccount()
                    ) {
                // For the SAC brand, single-legged actions get no generated ID even when flag bit
                // 2 asks for one; otherwise a fresh seven-character ID is placed in the override
                // panel with its override flag false.
                boolean generateID = true;
                if (CompanyBrand.isSAC()) {
                    if (action instanceof SingleLeggedOrderAction) {
                        generateID = false;
                    }
                }

                if (generateID) confirmOverridePanel.setRefID(generateRefID(), false);
            }

            // Expand or Collapse Order Panel.
            if ((flag & 4) == 4) {
                // Collapse the panel.
                setExpanded(false);
            } else {
                // Without flag bit 4 the details are expanded; with it the branch above collapses
                // them, so every call replaces the expanded state chosen in the constructor and
                // repacks the window.
                setExpanded(true);
            }


            // The held flag is taken from the action only when feature 74 is enabled; otherwise it
            // is cleared.
            if (UserData.getMasterUser().isFeatureEnabled(74)) {
                setHeld(action.isHeld());
            } else {
                setHeld(false);
            }

        }

        // Runs even for a null action, passing the first leg's account and whether all legs agreed
        // on it.
        confirmOverridePanel.setOverrideAccount(multiAccount, sameAccount);
    }


    /**
     * Prefers the symbol's attribute 202. Otherwise it chooses a price type from the side in
     * attribute 26 and looks it up through getPrice. Returns 0 when there is no symbol, and also
     * when there is no side attribute, after printing a message.
     */
    private double getMarketPrice(OrderAttributes attributes) {
        double marketPrice = 0;
        if (symbolData != null) {

            PriceAD attribute = (PriceAD) symbolData.getAttribute(202);

            if (attribute != null) {
                marketPrice = attribute.getDoubleValue();
            } else {

                IntegerAttribute tradeTypeAttribute = (IntegerAttribute) attributes.get(26);

                // Sides 1, 4 and 99 use price type 65330, sides 2, 3, 5 and 6 use 65329, and any
                // other side value keeps the 65330 default set here.
                int priceType = 65330;

                if (tradeTypeAttribute != null) {
                    switch (tradeTypeAttribute.getInteger()) {
                        case 1:
                        case 4:
                        case 99:
                            priceType = 65330;
                            break;

                        case 2:
                        case 3:
                        case 5:
                        case 6:
                            priceType = 65329;
                            break;

                    }
                    marketPrice = getPrice(priceType);
                } else {
                    StringOut.println("!NO TRADE TYPE *****(setMarketPrice - " + getClass().getName() + ")");
                }
            }
        }

        return marketPrice;
    }

    /**
     * Passes the cancel notice on to the override panel when it exists.
     */
    @Override
    public void notifyCanceled() {
        if (confirmOverridePanel != null) {
            confirmOverridePanel.notifyCanceled();
        }
    }


    /**
     * Turns one child action into an OrderLegInfo row and appends it to the leg table and the
     * destination section. Nothing is added when the action or its attributes are null. Reading a
     * leg can replace the panel symbol and also updates the merged side and account, so the order
     * in which legs are read matters.
     */
    protected void updatePanelFromAction(SingleOrderAction action) {
        if (action != null) {

            OrderAttributes attributes = (OrderAttributes) action.getAttributes();
            OrderLegInfo legInfo = null;

            if (attributes != null) {
                // The leg's own symbol replaces the panel symbol, so with several legs the last
                // one carrying a symbol decides the symbol used for all later price lookups.
                Object temp = attributes.get(65335);

                if (temp instanceof SymbolData) {
                    SymbolData symbolData = (SymbolData) temp;

                    setSymbolData(symbolData);
                }

                legInfo = new OrderLegInfo(action);
                // The leg's market price is computed before its own price fields, from the same
                // attributes.
                legInfo.setMarketPrice(getMarketPrice(attributes));

                if (this.symbolData != null) {

                    // per leg price base
                    action.getAttributes().put(350,
                            this.symbolData.getDisplayPriceBase());
                    // Attribute 350 is also written back into the leg action; the summary takes
                    // its trading currency from the symbol's currency attribute.
                    summaryPanel.setTradingCurrency(Currencies.getCurrencyByName(getCurrency(getSymbolData())));
                }

                IntegerAttribute accountTypeAttribute = (IntegerAttribute) attributes.get(87);

                // Account type 1 is used when the leg has no attribute 87.
                int accountType = 1;

                if (accountTypeAttribute != null) {
                    accountType = accountTypeAttribute.getInteger();
                }
                legInfo.setAccountType(accountType);

                IntegerAttribute side = (IntegerAttribute) attributes.get(26);

                // Without a side attribute the leg keeps its own default side, the merged side is
                // unchanged, and SIDE_MULTI (0) is what the summary receives with the size below.
                int sideType = SIDE_MULTI;
                if (side != null) {
                    sideType = side.getInteger();

                    // Example: with no earlier side, a SELL leg sets the merged side to 2; a
                    // following BUY leg turns it into SIDE_MULTI, where it then stays.
                    if (multiSideType == -1) {
                        multiSideType = sideType;
                    } else if (multiSideType != sideType) {
                        multiSideType = SIDE_MULTI;
                    }

                    legInfo.setSide(sideType);
                    confirmOverridePanel.setSideEnable(sideType);
                }

                // The size is read only when permission 1 is set on the leg's attributes and
                // attribute 22 is present; the summary then adds it under the leg's side.
                if (attributes.isPermissibleAttribute(1)) {
                    IntegerAttribute size = (IntegerAttribute) attributes.get(22);

                    if (size != null) {
                        int orderSize = size.getInteger();
                        legInfo.setOrderSize(orderSize);
                        summaryPanel.setSideType(sideType, orderSize);
                    }

                }

                // Follows the same steps as the override price: base price for attribute 65328 (0
                // when absent), the operator from 65281 with offset 61, tick snapping and
                // rounding.
                if (attributes.isPermissibleAttribute(8)) {
                    IntegerAttribute priceType = (IntegerAttribute) attributes.get(65328);

                    double price = 0.0;

                    if (priceType != null) {
                        price = getPrice(priceType.getInteger());
                    }

                    DoubleAttribute priceOffset = (DoubleAttribute) attributes.get(61);
                    double pOffset = 0.0;

                    if (priceOffset != null) {
                        pOffset = priceOffset.getDouble();
                    }

                    // The tick increment is taken for the base price, before the offset is
                    // applied.
                    double tickIncrement = symbolData.getTickIncrementForUISpinnersOnly(price);

                    IntegerAttribute priceOperator = (IntegerAttribute) attributes.get(65281);

                    // A missing operator attribute is passed on as operator 0 by the private
                    // helper.
                    price = getPriceValueFromMathAttribute(priceOperator, price, pOffset, symbolData);

                    price = OrderAction.getTickIncrementPrice(price, tickIncrement);

                    // round price
                    int decimalplace = symbolData != null
                            ? NumberFormatUtil.getMaxNumFractionDigits(symbolData.getDisplayPriceBase())
                            : 2;
                    final OrderEntryDefaults defaults = OESettingsData.getDefaults();
                    final String oeDefaultSetKey = symbolData.getSubscribedSymbolString();
                    // Same decimal rule as the override price: the preference applies only to
                    // non-futures symbols with a decimal price base and only below 4 places.
                    if ((oeDefaultSetKey != null) && (!SymbolDataUtil.isFuturesRelated(symbolData))) {

                        // workspace property.
                        String decimalPlaceString = defaults.getProperty(oeDefaultSetKey,
                                "oe.default.decimal.places", "2");

                        if (NumberFormatUtil.isDecimal(symbolData.getDisplayPriceBase())) {
                            int prefDecimalplace = Integer.parseInt(decimalPlaceString);
                            if (prefDecimalplace < 4) {
                                decimalplace = prefDecimalplace;
                            }
                        }
                    }

                    price = Util.round(price, decimalplace);

                    legInfo.setPrice(price);
                }

                // The display price is computed only when its price type is present and non-zero;
                // otherwise it stays 0. Its rounding rule differs from the price rule below.
                if (attributes.isPermissibleAttribute(4096)) {
                    IntegerAttribute displayPriceType = (IntegerAttribute) attributes.get(65331);

                    double displayPrice = 0.0;

                    if (displayPriceType != null) {
                        int dispPrice = displayPriceType.getInteger();
                        if (dispPrice != 0) {
                            displayPrice = getPrice(dispPrice);

                            double dPriceOffset = 0.0;

                            DoubleAttribute displayPriceOffset = (DoubleAttribute) attributes.get(312);

                            if (displayPriceOffset != null) {
                                dPriceOffset = displayPriceOffset.getDouble();
                            }

                            IntegerAttribute displayPriceOperator = (IntegerAttribute) attributes.get(65282);

                            displayPrice = getPriceValueFromMathAttribute(displayPriceOperator,
                                    displayPrice, dPriceOffset, symbolData);
                        }
                    }

                    // round price
                    int decimalplace = symbolData != null
                            ? NumberFormatUtil.getMaxNumFractionDigits(symbolData.getDisplayPriceBase())
                            : 2;
                    final OrderEntryDefaults defaults = OESettingsData.getDefaults();
                    final String oeDefaultSetKey = symbolData.getSubscribedSymbolString();
                    // With a subscribed symbol string, a non-decimal price base rounds to 12
                    // places, a decimal non-futures symbol uses the preference with no upper
                    // limit, and futures keep the base's digits. Example: preference 5 gives 5
                    // places here, while the price above would keep the base's digits.
                    if (oeDefaultSetKey != null) {

                        // workspace property.
                        String decimalPlaceString = defaults.getProperty(oeDefaultSetKey,
                                "oe.default.decimal.places", "2");

                        if (!NumberFormatUtil.isDecimal(symbolData.getDisplayPriceBase())) {
                            decimalplace = 12;
                        } else if (!SymbolDataUtil.isFuturesRelated(symbolData)) {
                            decimalplace = Integer.parseInt(decimalPlaceString);
                        }
                    }

                    displayPrice = Util.round(displayPrice, decimalplace);

                    legInfo.setDisplayPrice(displayPrice);
                }

                // The leg account is the account whose name matches attribute 24. If
                // getAccountNumber throws, the number stays -1 and the leg's account and the
                // merged account are left unchanged.
                StringAttribute defaultAccountName = (StringAttribute) attributes.get(24);

                if (defaultAccountName != null) {
                    OEMessageAccount account = OEServerConnection.getAccountCollection().getAccountByName(defaultAccountName.toString());

                    if (account != null) {

                        int accountNumber = -1;
                        try {
                            accountNumber = account.getAccountNumber();
                        } catch (Exception e) {
                            // leave accountnumber as is.
                        }

                        if (accountNumber > -1) {
                            legInfo.setAccount(accountNumber);

                            // Only a non-negative account number takes part in the merge.
                            if (multiAccount == -1) {
                                multiAccount = accountNumber;
                            } else
                            if (multiAccount != accountNumber) {
                                sameAccount = false;
                            }
                        }
                    }
                }

                // The stop price starts from its price type (0 when absent); the operator and
                // offset are applied only when the offset attribute 63 is present, and no tick
                // snapping or rounding follows.
                if (attributes.isPermissibleAttribute(16)) {
                    double stopPrice = 0.0;

                    IntegerAttribute stopPriceType = (IntegerAttribute) attributes.get(65332);

                    if (stopPriceType != null) {
                        stopPrice = getPrice(stopPriceType.getInteger());
                    }

                    DoubleAttribute stopPriceOffset = (DoubleAttribute) attributes.get(63);

                    if (stopPriceOffset != null) {
                        double sPriceOffset = stopPriceOffset.getDouble();

                        IntegerAttribute stopPriceOperator = (IntegerAttribute) attributes.get(65283);

                        stopPrice = getPriceValueFromMathAttribute(stopPriceOperator, stopPrice, sPriceOffset, symbolData);
                    }
                    legInfo.setStopPrice(stopPrice);
                }


                // peg amount
                if (attributes.isPermissibleAttribute(128)) {
                    // The peg offset is also written to the debug log.
                    DoubleAttribute pegOffset = (DoubleAttribute)
                            attributes.get(155);

                    if (pegOffset != null) {
                        LoggerFactory.getLogger(getClass().getName()).debug("added Att: " + pegOffset.getID() + ", " + pegOffset.toString());
                        legInfo.setPegOffset(pegOffset.getDouble());
                    }
                }

                // peg type
                if (attributes.isPermissibleAttribute(4)) {
                    IntegerAttribute pegType = (IntegerAttribute)
                            attributes.get(309);

                    if (pegType != null) {
                        LoggerFactory.getLogger(getClass().getName()).debug("added Att: " + pegType.getID() + ", " + pegType.toString());
                        legInfo.setPegType(pegType.getInteger());
                    }
                }


                // discretionary offset
                if (attributes.isPermissibleAttribute(8192)) {
                    DoubleAttribute discretionOffset = (DoubleAttribute)
                            attributes.get(157);

                    if (discretionOffset != null) {
                        legInfo.setDiscretionaryOffset(discretionOffset.getDouble());
                    }
                }

                // discretionary qty
                if (attributes.isPermissibleAttribute(2048)) {
                    IntegerAttribute discretionQuant = (IntegerAttribute)
                            attributes.get(159);

                    if (discretionQuant != null) {
                        legInfo.setDiscretionaryQty(discretionQuant.getInteger());
                    }
                }

                // Attribute 888 is preferred over 42 for the leg's destination.
                if (attributes.isPermissibleAttribute(32)) {
                    StringAttribute defaultDestination = (StringAttribute) attributes.get(888);
                    if (defaultDestination == null) {
                        defaultDestination = (StringAttribute) attributes.get(42);
                    }

                    if (defaultDestination != null) {
                        legInfo.setDestination(defaultDestination.toString());
                    }
                }

                if (attributes.isPermissibleAttribute(64)) {
                    StringAttribute defaultInstruction = (StringAttribute) attributes.get(173);

                    if (defaultInstruction != null) {
                        legInfo.setInstruction(defaultInstruction.toString());
                    }
                }

                // Setting the order type also refreshes the PMS compliance plugin with this leg's
                // symbol and order type.
                if (attributes.isPermissibleAttribute(2)) {
                    IntegerAttribute orderType = (IntegerAttribute)
                            attributes.get(27);

                    if (orderType != null) {
                        legInfo.setOrderType(orderType.getInteger());

                        // update PMS Compliance plugin
                        updatePMSComplianceOrderPlugin(symbolData, legInfo.getOrderType());
                    }
                }

                if (attributes.isPermissibleAttribute(1024)) {
                    IntegerAttribute minFill = (IntegerAttribute)
                            attributes.get(172);

                    if (minFill != null) {
                        legInfo.setMinFill(minFill.getInteger());
                    }
                }

                if (attributes.isPermissibleAttribute(512)) {
                    IntegerAttribute displayQty = (IntegerAttribute)
                            attributes.get(311);

                    if (displayQty != null) {
                        legInfo.setDisplayQty(displayQty.getInteger());
                    }
                }

                // percent size
                DoubleAttribute percentSize = (DoubleAttribute)
                        attributes.get(65336);

                // Unlike the fields above, the percent size is read without any permission check.
                if (percentSize != null) {
                    legInfo.setPercentSize(percentSize.getDouble());
                }

                // The leg's strategy comes from its destination when that is a custom destination,
                // which supplies both the strategy name and its display name; otherwise the name
                // comes from attribute 106 and no display name is known yet.
                String dest = legInfo.getDestination();

                // set strategy based on the custom destination or the leg attributes.

                String exDestName = null;
                String exDestDisplayName = null;

                CustomDestination customDest = CustomDestinationUtils.findCustomDestination(dest);
                if (customDest != null) {
                    exDestName = customDest.getStrategy();
                    exDestDisplayName = customDest.getStrategyDisplayName();
                } else {
                    StringAttribute attr = (StringAttribute) attributes.get(106);
                    if (attr != null) {
                        exDestName = attr.toString();
                    }
                }

                // The name becomes a broker strategy when attribute 437 is true or the destination
                // is custom; otherwise it is stored as the leg's preferred market maker.
                if (exDestName != null) {
                    // broker strategy, otherwise an exchange destination (prefmm)

                    BooleanAttribute isBrokerStrategy = (BooleanAttribute) attributes.get(437);

                    if (((isBrokerStrategy != null) && (isBrokerStrategy.getBoolean()))
                            || (customDest != null)) {
                        // A missing display name falls back to attribute 1244, and to the strategy
                        // name itself when that is empty.
                        if (exDestDisplayName == null) {
                            StringAttribute exDestinationDisplayAttr = (StringAttribute) attributes.get(1244);
                            if (exDestinationDisplayAttr != null) {
                                exDestDisplayName = exDestinationDisplayAttr.toString();
                            }
                            if (Util.isEmpty(exDestDisplayName)) {
                                exDestDisplayName = exDestName;
                            }
                        }


                        // An invalid strategy is cleared from the leg, which is still added; the
                        // warning is shown only for the first such leg this panel sees.
                        if (!isValidStrategy(dest, exDestName, symbolData)) {
                            if (!warningShown) {
                                warningShown = true;
                                handleInvalidStrategyWarning(exDestDisplayName);
                            }
                            exDestName = null;
                            exDestDisplayName = null;
                        }
                        legInfo.setBrokerStrategy(exDestName, exDestDisplayName);
                    } else {
                        legInfo.setPrefMM(exDestName);
                    }
                }

                // The destination section gets one entry per leg, created right after the row is
                // added.
                orderLegListPanel.addOrderLeg(legInfo);
                destinationInfoPanel.createDestinationPanel(legInfo);
            }
        }
    }

    /**
     * Treats a missing operator attribute as operator 0 before delegating to OrderAction.
     */
    private double getPriceValueFromMathAttribute(IntegerAttribute operatorAttribute, double displayPrice, double offset, SymbolData symbolData) {
        int operator = 0;
        if (operatorAttribute != null) {
            operator = operatorAttribute.getInteger();
        }
        return OrderAction.getPriceValueFromMathAttribute(operator, displayPrice, offset, symbolData);
    }

    @Override
    public String getShortLocatorString() {
        return confirmOverridePanel.getShortLocatorString();
    }

    /**
     * True when customer field 30055 is not defined or there is no symbol; otherwise the
     * hard-to-borrow check runs for the company of the currently selected account.
     */
    protected boolean noHardToBorrowFieldOrIsHardToBorrowSymbol() {
        boolean noHardToBorrowFieldOrIsHardToBorrowSymbol = true;
        CustomerFieldID hardToBorrowField = (CustomerFieldID) FieldIDList.get(30055, 4);
        if (hardToBorrowField != null && symbolData != null) {
            noHardToBorrowFieldOrIsHardToBorrowSymbol =
                    HardToBorrowHelper.isHardToBorrowCustomerFieldSymbol(symbolData, getCompanyName());
        }
        return noHardToBorrowFieldOrIsHardToBorrowSymbol;
    }

    /**
     * The account box may hold either an account name or an OEMessageAccount; any other selection,
     * or a name that matches no account, yields a null company.
     */
    private CustomerFieldCompanyID getCompanyName() {
        OEMessageAccount messageAccount = null;
        AccountComboBox accountCB = getAccountComboBox();
        Object selectedObj = accountCB.getSelectedItem();
        if (selectedObj instanceof String) {
            messageAccount = OEServerConnection.getAccountCollection().getAccountByName((String) selectedObj);
        } else if (selectedObj instanceof OEMessageAccount) {
            messageAccount = (OEMessageAccount) selectedObj;
        }
        CustomerFieldCompanyID companyID = null;
        if (messageAccount != null) {
            companyID = new CustomerFieldCompanyID(messageAccount);
        }
        return companyID;
    }

    /**
     * Copies only hour, minute and second into calendar, keeping its date and milliseconds, and
     * returns the same calendar object it changed.
     */
    private GregorianCalendar setTimeOfDay(GregorianCalendar calendar, GregorianCalendar parsedCalendar) {
        calendar.set(Calendar.HOUR_OF_DAY, parsedCalendar.get(Calendar.HOUR_OF_DAY));
        calendar.set(Calendar.MINUTE, parsedCalendar.get(Calendar.MINUTE));
        calendar.set(Calendar.SECOND, parsedCalendar.get(Calendar.SECOND));

        return calendar;
    }

    /**
     * Delegates to MarketHours; only computeGTT uses it.
     */
    private GregorianCalendar getNextTradingDay() {
        return MarketHours.calculateNextTradingDay();
    }

    /**
     * Parses the time with "HH:mm:ss"; only its hour, minute and second are used afterwards. Text
     * that does not match, such as "16:30", falls back to 23:59:00.000 on the current date and
     * prints the exception. Example: "16:30:00" gives 16:30:00.
     */
    private GregorianCalendar parseGTT(String timeString) {
        GregorianCalendar calendar = new GregorianCalendar();
        Date date = new Date();
        SimpleDateFormat simpleFormat = new SimpleDateFormat("HH:mm:ss");

        try {
            date = simpleFormat.parse(timeString);
            calendar.setTime(date);
        } catch (ParseException e) {
            calendar.set(Calendar.HOUR_OF_DAY, 23);
            calendar.set(Calendar.MINUTE, 59);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);

            StringOut.printException("didn't parse GTT field, will use default of 23:59:00", e);
        }

        return calendar;
    }

    /**
     * Takes the trading day offset days from today, sets its time of day from the parsed string,
     * and wraps the result as a raw attribute built from field 111. Example: offset 2 and
     * "15:00:00" give the second trading day after today at 15:00:00.
     */
    protected Attribute computeGTD(int dateOffset, String timeString) {
        GregorianCalendar calendar = MarketHours.calculateTradingDayTodayPlus(dateOffset);

        GregorianCalendar date = parseGTT(timeString);
        calendar = setTimeOfDay(calendar, date);

        OEFieldDateTime dateTimeField = new OEFieldDateTime(111, calendar.getTime());
        RawAttribute attribute = new RawAttribute(dateTimeField.getID(), dateTimeField.getData());
        return attribute;
    }

    /**
     * Same as computeGTD but anchored on the next trading day, so "10:00:00" gives 10:00:00 on
     * that day.
     */
    protected Attribute computeGTT(String timeString) {
        RawAttribute attribute = null;

        GregorianCalendar calendar = getNextTradingDay();
        GregorianCalendar parsedCalendar = parseGTT(timeString);
        calendar = setTimeOfDay(calendar, parsedCalendar);

        OEFieldDateTime dateTimeField = new OEFieldDateTime(111, calendar.getTime());
        attribute = new RawAttribute(dateTimeField.getID(), dateTimeField.getData());

        return attribute;
    }

    /**
     * Runs the full update including the short confirmation.
     */
    protected void updateActionFromPanel(SingleOrderAction action) {
        updateActionFromPanel(action, true);
    }


    /**
     * Returns the symbol's attribute 258 as upper-case text, or null when the symbol, the
     * attribute or its formatted string is missing.
     */
    public String getCurrency(SymbolData symbolData) {
        String symbolCurrency = null;

        if (symbolData != null) {

            SymbolAttributeData sad = symbolData.getAttribute(258);

            if ((sad != null) && (sad.getFormattedString() != null)) {

                symbolCurrency = sad.getFormattedString().toUpperCase();
            }
        }
        return symbolCurrency;
    }


    /**
     * Rebuilds one leg's attributes from the panel and returns true when the action ends up
     * aborted, or when it is null. The term, good-till values and two permission-flag attributes
     * are saved before the clear because the rebuild needs them. Destination, algo validation and,
     * when confirmShorts is true, short requirements can abort the action, yet the remaining steps
     * still run.
     */
    protected boolean updateActionFromPanel(SingleOrderAction action, boolean confirmShorts) {
        if (action != null) {

            OrderAttributes attributes = (OrderAttributes) action.getAttributes();
            IntegerAttribute termAttribute = (IntegerAttribute) attributes.get(31);
            Object gtdAttribute = attributes.get(65363);
            Object gttAttribute = attributes.get(65364);

            IntegerAttribute permissionFlags1Attribute = (IntegerAttribute) attributes.get(303);
            IntegerAttribute permissionFlags2Attribute = (IntegerAttribute) attributes.get(304);

            // Everything not written again below is dropped from the leg.
            attributes.clear();    //clearing attributes here

            // The symbol object goes back under attribute 65335 first, the same key
            // updatePanelFromAction and getSymbolData(NeoAction) read it from.
            attributes.put(65335, getSymbolData());

            // Attribute 434 records the best guess of server time when send was pressed.
            long buttonPressTime = OEServerConnection.getOEServerDateTimeBestGuess();

            OEFieldDateTime dateTimeField = new OEFieldDateTime(434, buttonPressTime);
            RawAttribute attribute = new RawAttribute(dateTimeField.getID(), dateTimeField.getData());
            attributes.put(434, attribute);

            // The two permission-flag attributes are put back right after the clear and removed
            // again near the end, so they are present for every isPermissibleAttribute check in
            // between but not left in the final attributes.
            if (permissionFlags1Attribute != null) {
                attributes.put(permissionFlags1Attribute.getID(), permissionFlags1Attribute);
            }
            if (permissionFlags2Attribute != null) {
                attributes.put(permissionFlags2Attribute.getID(), permissionFlags2Attribute);
            }


            // Term 5 with an integer day offset and a time string yields a computed good-till
            // date; term 9 with a time string yields a time on the next trading day; the term
            // itself is written back in either case.
            if (attributes.isPermissibleAttribute(256)) {

                if ((termAttribute.getInteger() == 5) &&
                        (gtdAttribute instanceof IntegerAttribute) &&
                        (gttAttribute instanceof StringAttribute)) {
                    Attribute goodTillDateAttribute = computeGTD(((IntegerAttribute) gtdAttribute).getInteger(),
                            ((StringAttribute) gttAttribute).getString());
                    attributes.put(goodTillDateAttribute.getID(), goodTillDateAttribute);
                }

                if ((termAttribute.getInteger() == 9) &&
                        (gttAttribute instanceof StringAttribute)) {
                    Attribute goodTillTimeAttribute = computeGTT(((StringAttribute) gttAttribute).getString());
                    attributes.put(goodTillTimeAttribute.getID(), goodTillTimeAttribute);
                }

                attributes.put(termAttribute.getID(), termAttribute);
            }

            SymbolData symbolData = getSymbolData();

            if (symbolData != null) {

                // Symbol-derived attributes are written only when there is a symbol.
                StringAttribute symbolAttribute = new StringAttribute(19, symbolData.getRentazoSymbol());
                attributes.put(symbolAttribute.getID(), symbolAttribute);

                IntegerAttribute priceBaseAttribute = new IntegerAttribute(350, symbolData.getDisplayPriceBase());
                attributes.put(priceBaseAttribute.getID(), priceBaseAttribute);

                // SECURITY TYPE
                Integer iattr;
                // Security type defaults to 3, becomes 1 for futures and 2 for options; futures
                // and options also get contract size and tick value, each only when positive.
                int securityType = 3;
                if (symbolData.isFuture()) {
                    securityType = 1;
                    // extra subscribe symbol attributes depending on if its future or option.
                    int contractSize = OEUtil.getContractSize(symbolData);
                    if (contractSize > 0) {
                        attributes.put(1298, new IntegerAttribute(1298, contractSize));
                    }

                    double tickValue = OEUtil.getTickValue(symbolData);
                    if (tickValue > 0.0) {
                        attributes.put(1342, new DoubleAttribute(1342, tickValue));
                    }
                } else if (symbolData.isOption()) {
                    securityType = 2;

                    int contractSize = OEUtil.getContractSize(symbolData);
                    if (contractSize > 0) {
                        attributes.put(1298, new IntegerAttribute(1298, contractSize));
                    }

                    double tickValue = OEUtil.getTickValue(symbolData);
                    if (tickValue > 0.0) {
                        attributes.put(1342, new DoubleAttribute(1342, tickValue));
                    }
                }

                // Whether the override side counts as a buy decides which closing or other price
                // OEUtil returns for attribute 1343; nothing is written when it returns null.
                Double pCloseOrOther = OEUtil.getPCloseOrOther(symbolData, OEUtil.isTradeTypeBuy(getSide()));
                if (pCloseOrOther != null) {
                    attributes.put(1343, new DoubleAttribute(1343, pCloseOrOther.doubleValue()));
                }

                iattr = new Integer(securityType);
                IntegerAttribute securityTypeAtt = new IntegerAttribute(245, iattr.intValue());
                attributes.put(securityTypeAtt.getID(), securityTypeAtt);

                int itype = OEUtil.getInstrumentType(symbolData);
                iattr = new Integer(itype);
                IntegerAttribute instrumentTypeAtt = new IntegerAttribute(1344, iattr.intValue());
                attributes.put(instrumentTypeAtt.getID(), instrumentTypeAtt);

                String maturityDay = OEUtil.getFuturesMaturityDay(symbolData);
                if (maturityDay != null) {
                    attributes.put(new StringAttribute(836, maturityDay));
                }

                String currencyString = getCurrency(symbolData);
                if (currencyString != null) {
                    StringAttribute currency = new StringAttribute(348, currencyString);
                    attributes.put(currency.getID(), currency);
                }

                // Symbology is added last, after the other symbol-derived attributes.
                OrderAttributeFactory.addSymbology(symbolData, attributes);    // add symbology
            }

            // The ref ID from the override area is trimmed; a null or blank ID writes nothing.
            String refID = confirmOverridePanel.getRefID();
            if ((refID != null) && (refID.trim().length() > 0)) {
                StringAttribute refIDAttribute = new StringAttribute(104, refID.trim());
                attributes.put(refIDAttribute.getID(), refIDAttribute);
            }

            OrderLegInfo legInfo = null;

            // The leg row is found by this action's ID; when no row matches, none of the per-leg
            // fields below are written.
            if (orderLegListPanel != null) {
                legInfo = orderLegListPanel.getOrderLeg(action.getID());
            }

            if (legInfo != null) {
                // Writes the leg row's price and size, each only when permitted.
                if (attributes.isPermissibleAttribute(8)) {
                    DoubleAttribute priceAttribute = new DoubleAttribute(
                            61, legInfo.getPrice());
                    attributes.put(priceAttribute.getID(), priceAttribute);
                }

                if (attributes.isPermissibleAttribute(1)) {
                    IntegerAttribute sizeAttribute = new IntegerAttribute(
                            22, legInfo.getOrderSize());
                    attributes.put(sizeAttribute.getID(), sizeAttribute);
                }

                int side = legInfo.getSide();

                int accountType = legInfo.getAccountType();

                // Sides 3 and 6 force account type 4; side 99 is sent as BUY with account type 4;
                // every other side keeps the leg's own account type. Example: side 99 with account
                // type 1 is sent as side 1 with account type 4.
                switch (side) {
                    case 3:
                    case 6:
                        accountType = 4;
                        break;

                    case 99:
                        side = BUY;
                        accountType = 4;
                        break;


                    default:
                        // take whatever was selected, no fixup necessary
                        break;
                }

                IntegerAttribute accountTypeAttribute = new IntegerAttribute(87, accountType);
                attributes.put(accountTypeAttribute.getID(), accountTypeAttribute);

                IntegerAttribute sideTypeAttribute = new IntegerAttribute(26, side);
                attributes.put(sideTypeAttribute.getID(), sideTypeAttribute);

                // A display price of exactly 0 is left out.
                if (attributes.isPermissibleAttribute(4096)) {
                    double dispPrice = legInfo.getDisplayPrice();
                    if (dispPrice != 0.0) {
                        DoubleAttribute displayPriceAttribute = new DoubleAttribute(158, dispPrice);
                        attributes.put(displayPriceAttribute.getID(), displayPriceAttribute);
                    }
                }

                // The account number is written without a permission check, whatever value the leg
                // holds.
                int accountNumber = legInfo.getAccount();

                IntegerAttribute aNumberAttribute = new IntegerAttribute(
                        60, accountNumber);
                attributes.put(aNumberAttribute.getID(), aNumberAttribute);

                // add clearing broker
                addClearingBroker(attributes, legInfo);

                // Only a stop price above 0 is written.
                if (attributes.isPermissibleAttribute(16)) {
                    DoubleAttribute stopPriceAttribute = new DoubleAttribute(
                            63, legInfo.getStopPrice());

                    if ((stopPriceAttribute != null) && (stopPriceAttribute.getDouble() > 0)) {
                        attributes.put(stopPriceAttribute.getID(), stopPriceAttribute);
                    }
                }

                // peg amount
                if (attributes.isPermissibleAttribute(128)) {
                    DoubleAttribute pegOffsetAttribute = new DoubleAttribute(
                            155, legInfo.getPegOffset());

                    attributes.put(pegOffsetAttribute.getID(), pegOffsetAttribute);
                }

                // peg type
                if (attributes.isPermissibleAttribute(4)) {
                    IntegerAttribute pegTpeAttribute = new IntegerAttribute(
                            30, legInfo.getPegType());

                    attributes.put(pegTpeAttribute.getID(), pegTpeAttribute);
                }

                // discretionary offset
                if (attributes.isPermissibleAttribute(8192)) {
                    DoubleAttribute discretionOffsetAttribute = new DoubleAttribute(
                            157, legInfo.getDiscretionaryOffset());

                    attributes.put(discretionOffsetAttribute.getID(), discretionOffsetAttribute);
                }

                // discretionary qty
                if (attributes.isPermissibleAttribute(2048)) {
                    int descretQuant = legInfo.getDiscretionaryQty();

                    // A discretionary quantity of 0 or less is left out.
                    if (descretQuant > 0) {
                        IntegerAttribute DiscretionaryQtyAttribute = new IntegerAttribute(
                                159, descretQuant);

                        attributes.put(DiscretionaryQtyAttribute.getID(), DiscretionaryQtyAttribute);
                    }
                }

                // A custom destination is resolved to its parent: attribute 42 gets the parent's
                // destination, 885 the parent's display string, and 888 the leg's own destination.
                // Example: a leg at custom destination X under parent Y sends 42 = Y and 888 = X.
                if (attributes.isPermissibleAttribute(32)) {

                    // a custom destination is sent as its parent destination, keeping the display name.
                    String dest = legInfo.getDestination();
                    String displayDest = dest;
                    String userDest = dest;

                    CustomDestination customDest = CustomDestinationUtils.findCustomDestination(dest);
                    if (customDest != null) {
                        dest = customDest.getParentDest().getDestination();
                        displayDest = customDest.getParentDest().getDisplayString();
                    }

                    // An inactive destination aborts the action and tells the user, but the
                    // destination attributes are still written and the method carries on.
                    if (!confirmDestinationAvailable(dest)) {
                        action.abort();
                        StringBuffer errorMsg = new StringBuffer();
                        errorMsg.append("Destination not available on Leg: ").append(legInfo.getSideString()).append(" ").append(legInfo.getOrderSize()).append(" @ ").append(legInfo.getPrice()).append(" for ").append(legInfo.getDestination()).append("/").append(legInfo.getBrokerStrategy() + "\n\n");
                        errorMsg.append("\nNo orders will be sent.");
                        JOptionPane.showMessageDialog(this, errorMsg.toString());
                    }

                    StringAttribute destinationAttribute = new StringAttribute(42, dest);
                    attributes.put(destinationAttribute.getID(), destinationAttribute);

                    // display destination
                    StringAttribute displayDestinationAttribute = new StringAttribute(885, displayDest);
                    attributes.put(displayDestinationAttribute.getID(), displayDestinationAttribute);

                    // user destination
                    StringAttribute userDestAttribute = new StringAttribute(888, userDest);
                    attributes.put(userDestAttribute.getID(), userDestAttribute);
                }

                if (attributes.isPermissibleAttribute(2)) {

                    int intOrderType = legInfo.getOrderType();
                    IntegerAttribute orderTypeAttribute = new IntegerAttribute(
                            27, intOrderType);
                    attributes.put(orderTypeAttribute.getID(), orderTypeAttribute);

                    // For order type 0 the price is replaced with the market price, which reads
                    // the side attribute written a few steps above.
                    if (intOrderType == 0) {
                        DoubleAttribute priceAttribute = new DoubleAttribute(
                                61, getMarketPrice(attributes));
                        attributes.put(priceAttribute.getID(), priceAttribute);
                    }
                }

                if (attributes.isPermissibleAttribute(1024)) {
                    IntegerAttribute minFillAttribute = new IntegerAttribute(
                            172, legInfo.getMinFill());
                    attributes.put(minFillAttribute.getID(), minFillAttribute);
                }

                // The display quantity is written under attribute 105, and only when positive.
                if (attributes.isPermissibleAttribute(512)) {
                    if (legInfo.getDisplayQty() > 0) {
                        IntegerAttribute displayQtyAttribute = new IntegerAttribute(
                                105, legInfo.getDisplayQty());
                        attributes.put(displayQtyAttribute.getID(), displayQtyAttribute);
                    }
                }

                // percent size
                DoubleAttribute percentSize = new DoubleAttribute(
                        65336, legInfo.getPercentSize());
                // The percent size is always written, without a permission check.
                attributes.put(percentSize.getID(), percentSize);

                // The short locate string is sent only for side 3, when the override area has a
                // locator, feature 70 is off and the string is not empty; auto-borrow attributes
                // are saved only when there is at most one leg.
                if (legInfo.getSide() == 3) {
                    if (confirmOverridePanel.hasShortLocator()) {
                        if (!UserData.getMasterUser().isFeatureEnabled(70)) {
                            String shortLocation = confirmOverridePanel.getShortLocatorString();

                            if ((shortLocation != null) && (shortLocation.length() > 0)) {

                                // auto borrow feature
                                if (orderLegListPanel.getNumOrderLegs() <= 1) {
                                    confirmOverridePanel.saveAutoBorrowAttributes(attributes, shortLocation);
                                }

                                StringAttribute locationAttribute = new StringAttribute(384, shortLocation);
                                attributes.put(384, locationAttribute);
                            }
                        }
                    }
                }

                if (attributes.isPermissibleAttribute(64)) {

                    String instructionString = legInfo.getInstruction();
                    // An instruction equal to NONE_STRING is not sent.
                    if ((instructionString != null) && !instructionString.equals(OrderEntryStrings.NONE_STRING)) {
                        StringAttribute stringAttribute = new StringAttribute(173, legInfo.getInstruction());
                        attributes.put(stringAttribute.getID(), stringAttribute);
                    }
                }

                addCurrentPrice(attributes, symbolData);
                // Held applies to this leg action from the shared checkbox.
                action.setHeld(isHeld());
            }

            // add market price
            DoubleAttribute marketPrice =
                    new DoubleAttribute(65347, legInfo.getMarketPrice());
            // The market price stored on the leg when it was read is written under attribute
            // 65347.
            attributes.put(marketPrice.getID(), marketPrice);

            // The multi-action path passes false here, leaving short checks to verifyShorts.
            if (confirmShorts) {
                if (!OEConfirmPane.shortRequirementsHandled(this, null, null, "", 0, 3, true)) {
                    action.abort();
                }
            }


            // validate the destination info so the action can be aborted.
            confirmDestinationExtraInfo(action, legInfo);

            // Wheel fields and PMS compliance fields are added after destination validation,
            // whether or not the action was aborted.
            OEUtil.addWheelFields(attributes, symbolData);
            appendPMSComplianceFields(attributes);

            // Wraps this leg's attributes in a new one-leg ScaledOrderAction and makes it the
            // panel's order action. From then on getOrderAction(), and so getActionForLeg and
            // getMultiOrderAction, see this wrapper rather than the action the panel was filled
            // from.
            ScaledOrderAction multiOrderAction = new ScaledOrderAction("multileg");
            multiOrderAction.createSingleActionList(1);

            SingleOrderAction singleAction = (SingleOrderAction) multiOrderAction.getActionAt(0);
            singleAction.setAttributes(action.getAttributes());

            // Keeps the single action's ID so lookups of the leg row by action ID still match.
            if (isSingleAction) {
                // keep the ID of the original single order action.
                singleAction.setID(action.getID());
            }

            setOrderAction(multiOrderAction);


            multiOrderAction.getAttributes().put(65335, symbolData);

            // Helper plugins confirm only for actions still not aborted.
            if (!action.isAborted()) {
                confirmHelperPlugins(action);
            }

            if (permissionFlags1Attribute != null) {
                attributes.remove(permissionFlags1Attribute.getID());
            }
            if (permissionFlags2Attribute != null) {
                attributes.remove(permissionFlags2Attribute.getID());
            }

            // True means the caller must not send; the multi-action update aborts the whole order
            // on it.
            return action.isAborted();
        }
        return true;
    }

    /**
     * Adds attribute 826 only when clearing brokers are in use. With several legs the leg's broker
     * for its account is used, otherwise the top panel's; when neither gives one, the selected
     * account's default locate prime broker is tried, and nothing is written if that is null too.
     */
    private void addClearingBroker(final OrderAttributes attributes, OrderLegInfo legInfo) {
        if (FeatureData.useClearingBroker()) {
            String clearingBroker = null;

            // with several legs use the leg's clearing broker,
            // else the clearing broker defined in the top panel
            if (orderLegListPanel.getNumOrderLegs() > 1) {
                int accountNumber = legInfo.getAccount();
                clearingBroker = legInfo.getClearingBroker(accountNumber);
            } else {
                clearingBroker = confirmOverridePanel.getClearingBroker();
            }
            // If no clearing broker selected, use the account's default locate prime broker
            if (clearingBroker == null) {
                OEMessageAccount account = confirmOverridePanel.getAccountComboBox().getSelectedAccount();
                if (account != null) {
                    clearingBroker = account.getDefaultLocatePrimeBroker(0);
                }
            }

            if (clearingBroker != null) {
                StringAttribute clearingBrokerAtt = new StringAttribute(826,
                        clearingBroker);
                attributes.put(clearingBrokerAtt.getID(), clearingBrokerAtt);
            }
        }
    }

    /**
     * Resolves the destination string for the current symbol and reports whether the server
     * connection lists it as active.
     */
    protected boolean confirmDestinationAvailable(String destStr) {
        SymbolData symbolData = getSymbolData();
        OEFieldDestination destination = AlgoStrategyUtil.getDestination(destStr, symbolData, false);
        return OEServerConnectionImpl.isActiveDestination(destination);
    }

    /**
     * carefully validate the destination info of the order panel for this leg/action
     *
     * @param action
     * @param legInfo
     */
    protected void confirmDestinationExtraInfo(NeoAction action, OrderLegInfo legInfo) {
        // Nothing to check without an action, a leg or an algo strategy view on the leg.
        if ((action == null) || (legInfo == null)) return;

        AlgoStrategyView view = legInfo.getAlgoStrategyView();

        if (view == null) return;

        // The validation sees the leg's price, size, order type, side, time in force and the panel
        // symbol.
        TicketBridge ticketBridge = new TicketBridge(legInfo.getPrice(), // price
                legInfo.getOrderSize(), // qty
                legInfo.getOrderType(), // order type (MKT, LMT, etc)
                legInfo.getSide(), // trade type (BUY, SELL, etc)
                legInfo.getExpiresTermTIF(), // tif
                symbolData); // symbol data


        AlgoLog log = new AlgoLog();
        boolean valid = view.validate(log, ticketBridge);

        // A failed validation always aborts; the dialog listing each log entry appears only when
        // the log holds errors.
        if (!valid) {
            action.abort();

            if (log.hasErrors()) {
                StringBuffer errorMsg = new StringBuffer();
                errorMsg.append("Errors found on Leg: ")
                        .append(legInfo.getSideString()).append(" ")
                        .append(legInfo.getOrderSize()).append(" @ ")
                        .append(legInfo.getPrice()).append(" for ")
                        .append(legInfo.getDestination()).append("/").append(legInfo.getBrokerStrategy() + "\n\n");

                for (AlgoLog.Entry entry : log.getLogEntryList()) {
                    errorMsg.append("      ").append(entry.toString()).append("\n");
                }
                errorMsg.append("\nNo orders will be sent.");

                JOptionPane.showMessageDialog(this, errorMsg.toString());
            }
        }

        // Returns on any abort, including one from an unavailable destination or the short check
        // earlier in updateActionFromPanel.
        if (action.isAborted()) {
            return;
        }

        // visual validation ok and data entry ok, save data into action
        OrderAttributes attributes = (OrderAttributes) action.getAttributes();

        // With algo parameters the view saves them, then the strategy goes to 106, its display
        // name (or the strategy itself) to 1244 and true to 437. A custom destination supplies the
        // strategy and the view's strategy supplies the display name; otherwise both come from the
        // leg.
        if (view.hasAlgoParameters()) {
            view.saveTo(attributes);

            // also save a few other aspects of the dest
            // if part of a custom destination, then use those settings instead
            String strategyDisplayName = null;

            String strategy;
            CustomDestination customDest = CustomDestinationUtils.findCustomDestination(legInfo.getDestination());
            if (customDest != null) {
                strategy = customDest.getStrategy();
                AlgoStrategy algoStrategy = view.getAlgoStrategy();
                if (algoStrategy != null) {
                    strategyDisplayName = algoStrategy.getDisplayName();
                }
            } else {
                strategy = legInfo.getBrokerStrategy();
                strategyDisplayName = legInfo.getBrokerStrategyDisplayName();
            }

            if (strategy != null) {
                StringAttribute exDestAttribute = new StringAttribute(
                        106, strategy);
                attributes.put(106, exDestAttribute);

                if (strategyDisplayName == null) strategyDisplayName = strategy;

                StringAttribute exDestDispAttribute = new StringAttribute(1244, strategyDisplayName);
                attributes.put(exDestDispAttribute);


                BooleanAttribute brokerStrategyFlagAttribute = new BooleanAttribute(437, true);
                attributes.put(437, brokerStrategyFlagAttribute);


            }
        } else {
            // Without algo parameters a non-empty leg strategy other than NONE_STRING writes 106
            // and 1244 but not 437; with no strategy, the preferred market maker, when set, is
            // written to 106.
            if (legInfo.getBrokerStrategy() != null) {
                String strategy = legInfo.getBrokerStrategy();
                String strategyDisplayName = legInfo.getBrokerStrategyDisplayName();

                if ((strategy != null) &&
                        (strategy.length() > 0) &&
                        (!(OrderEntryStrings.NONE_STRING.equalsIgnoreCase(strategy)))) {
                    StringAttribute exDestAttribute = new StringAttribute(
                            106, strategy);
                    attributes.put(106, exDestAttribute);

                    if (strategyDisplayName == null) {
                        strategyDisplayName = strategy;
                    }

                    StringAttribute exDestDispAttribute = new
                            StringAttribute(1244, strategyDisplayName);
                    attributes.put(exDestDispAttribute);
                }
            } else if (legInfo.getPrefMM() != null) {
                StringAttribute exDestAttribute = new StringAttribute(
                        106, legInfo.getPrefMM());
                attributes.put(106, exDestAttribute);
            }
        }
    }

    /**
     * Returns the previous state, so callers can restore it later.
     */
    public boolean setExpanded(boolean expand) {
        boolean oldExpanded = isExpanded;

        isExpanded = expand;
        resizeParent(isExpanded);

        return oldExpanded;
    }

    private SecureRandom getGeneratorInstance() {
        if (generatorInstance == null) {
            generatorInstance = new SecureRandom();
        }

        return generatorInstance;
    }

    /**
     * Builds a seven-character ID in the pattern digit, digit, four upper-case letters, digit, for
     * example "07KQZA3". Each character takes a non-negative random int modulo the size of its
     * range, 10 digits or 26 letters, added to the range's first character.
     */
    public String generateRefID() {
        // Generate char alpha numeric string of 'n' chars that facilitates
        // keeping track of orders

        int iNumStart = 48;    // 0
        int iNumEnd = 57;     // 9
        int iCharStart = 65;  // A
        int iCharEnd = 90;    // Z

        int int_RefID_Len = 7;
        char[] randID = new char[int_RefID_Len];
        SecureRandom generator = getGeneratorInstance();

        randID[0] = (char) ((generator.nextInt(Integer.MAX_VALUE) % (1 + iNumEnd - iNumStart)) + iNumStart);
        randID[1] = (char) ((generator.nextInt(Integer.MAX_VALUE) % (1 + iNumEnd - iNumStart)) + iNumStart);
        randID[2] = (char) ((generator.nextInt(Integer.MAX_VALUE) % (1 + iCharEnd - iCharStart)) + iCharStart);
        randID[3] = (char) ((generator.nextInt(Integer.MAX_VALUE) % (1 + iCharEnd - iCharStart)) + iCharStart);
        randID[4] = (char) ((generator.nextInt(Integer.MAX_VALUE) % (1 + iCharEnd - iCharStart)) + iCharStart);
        randID[5] = (char) ((generator.nextInt(Integer.MAX_VALUE) % (1 + iCharEnd - iCharStart)) + iCharStart);
        randID[6] = (char) ((generator.nextInt(Integer.MAX_VALUE) % (1 + iNumEnd - iNumStart)) + iNumStart);

        StringBuffer stringBuff = new StringBuffer();
        stringBuff.append(randID);
        return stringBuff.toString();
    }

    /**
     * Fills the whole panel from a multi action. The symbol and focus field come from the parent
     * action, then every child SingleOrderAction becomes a leg row, then the action-level
     * overrides apply. A second pass writes sizes back into each child, prepares helper plugins
     * and resolves prices that refer to other legs, which needs every row to exist first.
     */
    public void updatePanelFromAction(MultiOrderAction action) {
        SymbolData symData = getSymbolData(action);

        setSymbolData(symData);

        OrderAttributes attributes = (OrderAttributes) action.getAttributes();
        StringAttribute focusAttr = (StringAttribute) attributes.get(212);

        if (focusAttr != null) {
            focusField = focusAttr.getString();
        }

        Iterator<NeoAction> iterator = action.actionIterator();

        while (iterator.hasNext()) {
            NeoAction obj = iterator.next();

            if (obj instanceof SingleOrderAction) {
                updatePanelFromAction((SingleOrderAction) obj);
            }
        }

        updateOverrideInfo(action);

        // update the side type.
        confirmOverridePanel.setOverrideSideType(getSideType());
        confirmOverridePanel.updateEnableControls();
        // The side toggle is hidden when the legs disagree on side; if no leg had a side, the
        // merged value is -1 and the toggle stays.
        if (getSideType() == SIDE_MULTI) {
            confirmOverridePanel.setSideToggleVisible(false);
        }

        String symbolString = null;
        if (symData != null) {
            symbolString = symData.getDisplaySymbolString();
            summaryPanel.setTradingCurrency(Currencies.getCurrencyByName(getCurrency(getSymbolData())));
        }
        // The summary always receives the symbol string, which is null when the action has no
        // symbol.
        summaryPanel.setSymbol(symbolString);

        boolean isSingle = action.getActions().size() == 1;

        double singlePrice = 0.0;
        boolean allMarket = true;

        Iterator<NeoAction> iter = action.actionIterator();

        while (iter.hasNext()) {
            NeoAction subAction = iter.next();
            attributes = (OrderAttributes) subAction.getAttributes();

            // Leg rows are matched to child actions by action ID.
            OrderLegInfo orderLegInfo = orderLegListPanel.getOrderLeg(subAction.getID());

            // update action's leg with modifications from panel
            IntegerAttribute shareSizeAtt = (IntegerAttribute) attributes.get(22);
            // Changes the child's existing size attribute to the row's size; a child without
            // attribute 22 gets none.
            if (shareSizeAtt != null) {
                shareSizeAtt.setInteger(orderLegInfo.getOrderSize());
            }

            // Call Helper Plugins for the params they may have used from the UI
            confirmPrepHelperPlugins(subAction);

            // allMarket stays true only when every leg's order type displays as market, and also
            // when there are no child actions.
            if (!OEFieldOrderType.isDisplayAsMKT(orderLegInfo.getOrderType())) {
                allMarket = false;
            }

            // Dependencies are resolved in child order, so a leg that points at a later leg reads
            // that leg's value before the later leg's own dependency is applied.
            adjustPriceDependency(action, attributes, orderLegInfo);       // change the single leg price if its dependant on another leg
            adjustDisplayPriceDependency(action, attributes, orderLegInfo);       // change the single leg price if its dependant on another leg
            adjustStopPriceDependency(action, attributes, orderLegInfo);       // change the single leg price if its dependant on another leg

            singlePrice = orderLegInfo.getPrice();

        }

        if (allMarket) {
            confirmOverridePanel.setPriceMarket();
        }

        // Clears edit markers and row selection after loading so the table starts unchanged and
        // unselected.
        orderLegListPanel.resetDirtyFields();
        orderLegListPanel.clearAllSelections();

        if (UserData.getMasterUser().isFeatureEnabled(74)) {
            setHeld(action.isHeld());
        } else {
            setHeld(false);
        }
    }

    /**
     * A price type from 1 to the number of child actions names another leg by its 1-based number;
     * the dependent leg then takes that leg's price, passed through its own operator and offset
     * when an offset attribute is present. Example: with three legs, price type 2 reads row 1; 4,
     * or a price type such as 65330, is ignored. A referenced price of 0 or less leaves the
     * dependent leg unchanged.
     */
    private void adjustPriceDependency(MultiOrderAction action, OrderAttributes attributes, OrderLegInfo dependentOrderLeg) {
        final int actionOrderSize = action.size();
        // price type values 1..n refer to another leg.
        Object obj = attributes.get(65328);
        if (obj instanceof IntegerAttribute) {
            IntegerAttribute priceTypeAttribute = (IntegerAttribute) obj;
            int priceLegIndex = priceTypeAttribute.getInteger();


            if ((priceLegIndex >= 1) && (priceLegIndex < (1 + actionOrderSize))) {
                // leg numbers are 1-based
                OrderLegInfo legDep = orderLegListPanel.getOrderLeg(priceLegIndex - 1);
                if (legDep != null) {
                    double originalPrice = legDep.getPrice();
                    if (originalPrice > 0) {
                        DoubleAttribute priceOffset = (DoubleAttribute) attributes.get(61);
                        double pOffset = 0;
                        if (priceOffset != null) {
                            pOffset = priceOffset.getDouble();
                            IntegerAttribute priceOperator = (IntegerAttribute) attributes.get(65281);
                            originalPrice = getPriceValueFromMathAttribute(priceOperator, originalPrice, pOffset, symbolData);
                        }
                        dependentOrderLeg.setPrice(originalPrice);
                    }
                }
            }
        }
    }

    /**
     * Same leg reference rule for display prices, read from attribute 65331, but without the
     * positive-price check: a referenced display price of 0 is still copied.
     */
    private void adjustDisplayPriceDependency(MultiOrderAction action, OrderAttributes attributes, OrderLegInfo dependentOrderLeg) {
        final int actionOrderSize = action.size();

        // price type values 1..n refer to another leg.
        Object obj = attributes.get(65331);

        if (obj instanceof IntegerAttribute) {
            IntegerAttribute priceTypeAttribute = (IntegerAttribute) obj;
            int priceLegIndex = priceTypeAttribute.getInteger();

            if ((priceLegIndex >= 1) && (priceLegIndex < (1 + actionOrderSize))) {
                // leg numbers are 1-based
                OrderLegInfo legDep = orderLegListPanel.getOrderLeg(priceLegIndex - 1);
                if (legDep != null) {
                    double originalPrice = legDep.getDisplayPrice();
                    DoubleAttribute dPriceOffset = (DoubleAttribute) attributes.get(312);
                    if (dPriceOffset != null) {
                        double pOffset = dPriceOffset.getDouble();
                        IntegerAttribute priceOperator = (IntegerAttribute) attributes.get(65282);
                        originalPrice = getPriceValueFromMathAttribute(priceOperator, originalPrice, pOffset, symbolData);
                    }

                    dependentOrderLeg.setDisplayPrice(originalPrice);
                }
            }
        }
    }

    /**
     * Same leg reference rule for stop prices, read from attribute 65332, also copying a
     * referenced value of 0.
     */
    private void adjustStopPriceDependency(MultiOrderAction action, OrderAttributes attributes, OrderLegInfo dependentOrderLeg) {
        final int actionOrderSize = action.size();

        // price type values 1..n refer to another leg.
        Object obj = attributes.get(65332);

        if (obj instanceof IntegerAttribute) {
            IntegerAttribute priceTypeAttribute = (IntegerAttribute) obj;
            int priceLegIndex = priceTypeAttribute.getInteger();

            if ((priceLegIndex >= 1) && (priceLegIndex < (1 + actionOrderSize))) {
                // leg numbers are 1-based
                OrderLegInfo legDep = orderLegListPanel.getOrderLeg(priceLegIndex - 1);
                if (legDep != null) {
                    double originalPrice = legDep.getStopPrice();
                    DoubleAttribute sPriceOffset = (DoubleAttribute) attributes.get(63);
                    if (sPriceOffset != null) {
                        double pOffset = sPriceOffset.getDouble();
                        IntegerAttribute priceOperator = (IntegerAttribute) attributes.get(65283);
                        originalPrice = getPriceValueFromMathAttribute(priceOperator, originalPrice, pOffset, symbolData);
                    }

                    dependentOrderLeg.setStopPrice(originalPrice);
                }
            }
        }
    }


    /**
     * Returns the SymbolData stored under attribute 65335, or null when that value is missing or
     * of another type.
     */
    public SymbolData getSymbolData(NeoAction action) {
        SymbolData symbolData = null;

        OrderAttributes attributes = (OrderAttributes) action.getAttributes();

        Object temp = attributes.get(65335);

        if (temp instanceof SymbolData) {
            symbolData = (SymbolData) temp;
        }

        return symbolData;
    }

    public SymbolData getSymbolData() {
        return symbolData;
    }

    /**
     * Sets the symbol from the parent action first so price offsets use it, then rebuilds every
     * child without short confirmation; any child that aborts aborts the parent, and the loop
     * still processes the rest.
     */
    public void updateActionFromPanel(MultiOrderAction action) {
        // update symbol data first to it can be used in price offset.
        setSymbolData(getSymbolData(action));

        Iterator<NeoAction> iterator = action.actionIterator();

        while (iterator.hasNext()) {
            NeoAction obj = iterator.next();

            // update action
            if (obj instanceof SingleOrderAction) {
                if (updateActionFromPanel((SingleOrderAction) obj, false)) {
                    action.abort();
                }
            }

        }
    }


    /**
     * Runs only when some leg is a short. The forced short verification preference, when on, must
     * succeed first, and the hard-to-borrow check then runs only if that did not fail; either
     * failure aborts the action.
     */
    protected void verifyShorts(MultiOrderAction action) {
        if (containsShorts(action)) {
            SymbolData symData = getSymbolData(action);
            boolean doAbort = false;

            boolean forceVerify = OESettingsData.forceShortVerify();
            if (forceVerify) {
                if (!OEConfirmPane.shortRequirementsHandled(this, null, null, "", 0, 3, true)) {
                    doAbort = true;
                }
            }
            if (!doAbort) {
                if (!HardToBorrowHandler.hardToBorrowHandled(this, symData, action, 3)) {
                    doAbort = true;
                }
            }

            if (doAbort == true) {
                action.abort();
            }
        }
    }

    /**
     * Puts a separate copy of the attribute into each single leg, replacing any attribute with the
     * same ID, so legs never share one attribute object.
     */
    protected void addAttributeToAllActions(MultiOrderAction action, StringAttribute overrideAttribute) {
        Iterator<NeoAction> iterator = action.actionIterator();
        while (iterator.hasNext()) {
            NeoAction obj = iterator.next();


            if (obj instanceof SingleOrderAction) {
                SingleOrderAction singleAction = (SingleOrderAction) obj;
                OrderAttributes attributes = (OrderAttributes) singleAction.getAttributes();

                StringAttribute newStringAttribute = new StringAttribute(overrideAttribute.getID(), overrideAttribute.getString());
                attributes.put(overrideAttribute.getID(), newStringAttribute);
            }
        }
    }

    /**
     * Stops at the first single leg whose side is 3 or 6; legs without a side attribute do not
     * count.
     */
    protected boolean containsShorts(MultiOrderAction action) {
        boolean containsShorts = false;
        Iterator<NeoAction> iterator = action.actionIterator();

        while (!containsShorts && iterator.hasNext()) {
            NeoAction obj = iterator.next();

            if (obj instanceof SingleOrderAction) {

                SingleOrderAction singleAction = (SingleOrderAction) obj;
                OrderAttributes attributes = (OrderAttributes) singleAction.getAttributes();

                IntegerAttribute sideTypeAttribute = (IntegerAttribute) attributes.getAttribute(26);

                if ((sideTypeAttribute != null) &&
                        ((sideTypeAttribute.getInteger() == 3) ||
                                (sideTypeAttribute.getInteger() == 6))) {
                    containsShorts = true;
                }
            }
        }

        return containsShorts;
    }

    /**
     * Passes the symbol to the per-leg editor and the table every time, but to the summary only
     * when not null, so a null symbol leaves the summary on its previous one.
     */
    public void setSymbolData(SymbolData symbolData) {
        this.symbolData = symbolData;

        orderLegOverridePanel.setSymbolData(symbolData);
        orderLegListPanel.setSymbolData(symbolData);

        if (symbolData != null) {
            summaryPanel.setSymbolData(symbolData.getSubscribedSymbolString());
        }
    }


    public int getSideType() {
        return multiSideType;
    }

    protected void setSideType(int sideType) {
        multiSideType = sideType;
    }

    /**
     * Any value other than the three sides, including -1 and SIDE_MULTI, reads as "MULTI".
     */
    protected String getSideString() {
        switch (multiSideType) {
            case BUY:
                return "BUY";

            case SELL:
                return "SELL";

            case SHORT:
                return "SHORT";

            default:
                return "MULTI";
        }
    }

    /**
     * For the two montage price types, 65330 and 65329, the best montage price is tried first.
     * When that is 0, or for any other type, the price comes from a symbol attribute chosen by the
     * switch, with 116 as the default. Example: type 65329 with an empty montage reads attribute
     * 35. Returns 0 with no symbol or a missing attribute.
     */
    public double getPrice(int priceType) {
        double price = 0.0;

        if (symbolData != null) {
            if ((priceType == 65330) || (priceType == 65329)) {
                price = getMMPrice(priceType);
            }

            if (price == 0.0) {
                int priceAttribute = 116;

                switch (priceType) {
                    case 45167:
                        priceAttribute = 111;
                        break;

                    case 45177:
                        priceAttribute = 121;
                        break;

                    case 65286:
                        priceAttribute = 35;
                        break;

                    case 65287:
                        priceAttribute = 34;
                        break;

                    case 65327:
                        priceAttribute = 3851;
                        break;

                    case 65329:
                        priceAttribute = 35;
                        break;

                    case 65330:
                        priceAttribute = 34;
                        break;

                    default:
                        priceAttribute = 116;
                        break;
                }

                PriceAD priceAD = (PriceAD) symbolData.getAttribute(priceAttribute);

                if (priceAD != null) {
                    price = priceAD.getDoubleValue();
                }

            }
        }

        return price;
    }

    /**
     * Finds a montage view through the source window and returns the first price from its bid sort
     * for 65329 or its ask sort for 65330, or 0 when there is no view, another price type or no
     * usable entry.
     */
    private double getMMPrice(int priceType) {
        double price = 0;
        IMMParentView mmParentView = null;

        if (dialogParentWindow instanceof ComboFrame) {
            View lastView = ((ComboFrame) dialogParentWindow).getComboView().getLastSelectedView();

            if (lastView instanceof MMParentView) {
                mmParentView = (MMParentView) lastView;
            }
        }

        // When the window is also an MMFrame or OEMMParentFrame, its own montage view replaces the
        // one found through the combo view.
        if (dialogParentWindow instanceof MMFrame) {
            mmParentView = ((MMFrame) dialogParentWindow).getMMParentView();
        } else if (dialogParentWindow instanceof OEMMParentFrame) {
            mmParentView = ((OEMMParentFrame) dialogParentWindow).getMMParentView();
        }

        MMSubCollectionData subCollection = null;

        if (mmParentView != null) {
            MMView mmView = mmParentView.getMmView();

            subCollection = mmView.getTableModel().getSubCollection();
        }

        if (subCollection != null) {
            MontageEntryOptions entryOptions = subCollection.getEntryOptions();
            MontageEntry[] sortEntries = null;

            switch (priceType) {
                case 65329:
                    sortEntries = subCollection.calcBidSort(entryOptions);
                    break;

                case 65330:
                    sortEntries = subCollection.calcAskSort(entryOptions);
                    break;
            }

            if ((sortEntries != null) && (sortEntries.length > 0)) {
                price = getFirstNonOEMontagePrice(sortEntries);
            }
        }

        return price;
    }

    /**
     * Returns the first entry that is not an OEMontageEntry; because the loop runs while the price
     * is 0, an entry priced at 0 is skipped and the search continues.
     */
    private double getFirstNonOEMontagePrice(MontageEntry[] sortEntries) {
        double price = 0;

        for (int i = 0; (i < sortEntries.length) && (price == 0); i++) {
            if (!(sortEntries[i] instanceof OEMontageEntry)) {
                price = sortEntries[i].getDoubleValue();
            }
        }

        return price;
    }

    /**
     * Focuses the override field named by focusField, "size" unless the action named another.
     */
    public void setDefaultFocusPanel() {
        confirmOverridePanel.setDefaultFocusComponent(focusField);
    }

    /**
     * Shows the panel in a bare frame with no dialog or action; a failure to set the Windows look
     * and feel is ignored.
     */
    public static void main(String[] args) {
        try {
            UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
        } catch (Exception e) {

        }
        ILFrame frame = new ILFrame();
        MultiLegConfirmPanel multiLegConfirmPanel = new MultiLegConfirmPanel(null, frame, true, null);

        frame.getContentPane().setLayout(new BorderLayout());
        frame.getContentPane().add(multiLegConfirmPanel, BorderLayout.CENTER);

        frame.setVisible(true);
    }

    /**
     * These accessors return the override area's controls, or null while that area does not exist.
     */
    @Override
    public JComponent getOrderSizeComponent() {
        JComponent sizeComponent = null;
        if (confirmOverridePanel != null) {
            sizeComponent = confirmOverridePanel.getSizeSpinner();
        }
        return sizeComponent;
    }

    @Override
    public JComponent getOrderPriceComponent() {
        JComponent priceComponent = null;
        if (confirmOverridePanel != null) {
            priceComponent = confirmOverridePanel.getPriceSpinner();
        }
        return priceComponent;
    }

    @Override
    public AccountComboBox getAccountComboBox() {
        AccountComboBox tmpComboBox = null;
        if (confirmOverridePanel != null) {
            tmpComboBox = confirmOverridePanel.getAccountComboBox();
        }
        return tmpComboBox;
    }

    /**
     * The apply controls come from the per-leg editor rather than the top override area.
     */
    @Override
    public JComponent getApplyComponent() {
        return orderLegOverridePanel.getUpdateButton();
    }

    @Override
    public JComponent getOrderSizeApplyComponent() {
        return orderLegOverridePanel.getSizeSpinner();
    }

    @Override
    public JComponent getOrderPriceApplyComponent() {
        return orderLegOverridePanel.getPriceSpinner();
    }

    @Override
    public AccountComboBox getAccountApplyComboBox() {
        return orderLegOverridePanel.getAccountComboBox();
    }

    /**
     * Listeners interested in override value changes register on the top override area.
     */
    @Override
    public Object getOverrideValueChangedEventBroadcaster() {
        return confirmOverridePanel;
    }

    /**
     * Simulates pressing send, so the same listeners run as for a real click.
     */
    public void enterDoClick() {
        sendButton.doClick();
    }

    /**
     * Reacts to leg selection changes for the selected leg's action. Event 4001 activates each
     * helper plugin when the details are expanded or the plugin is show-always, then refreshes the
     * auto plugin fields; any other event deactivates them. Target details are rebuilt and the
     * window packed when something was activated or no row remains selected.
     */
    public class PluginPanelActivator implements OrderLegChangeListener {
        @Override
        public void orderLegChanged(OrderLegChangedEvent e) {
            boolean needPack = false;

            // A negative index ends the handling here, before the target details are rebuilt.
            if (e.getSelectedIndex() < 0) return;


            OrderLegInfo orderLegInfo = orderLegListPanel.getOrderLeg(e.getSelectedIndex());
            NeoAction action = getActionForLeg(orderLegInfo);

            if ((action != null) && (action.getHelperPluginMap().size() > 0)) {
                Collection<Object> helpers = action.getHelperPluginMap().values();
                Iterator<Object> helperIterator = helpers.iterator();

                while (helperIterator.hasNext()) {
                    Object helper = helperIterator.next();

                    if (helper instanceof NeoPlugin) {
                        NeoPlugin helperPlugin = (NeoPlugin) helper;
                        if (e.getID() == 4001) {
                            boolean wantActivation = true;
                            if (!isExpanded) {
                                wantActivation = false;
                            }

                            if (helperPlugin instanceof AutoPluginTag) {
                                if (((AutoPluginTag) helperPlugin).isShowAlways() == true) {
                                    wantActivation = true;
                                }
                            }

                            if (wantActivation) {
                                activateRegisteredPlugin(helperPlugin);
                                needPack = true;
                                confirmOverridePanel.updateAutoPluginFields();
                            }
                        } else {
                            // A NullPointerException from deactivation is printed so the remaining
                            // helpers are still processed.
                            try {
                                deactivateRegisteredPlugin(helperPlugin);
                            } catch (NullPointerException npe) {
                                npe.printStackTrace();
                            }
                            if (orderLegListPanel.getSelectedRowCount() == 0) {
                                needPack = true;
                            }
                        }
                    }
                }
            }

            initTargetDetailsPanel();


            if (needPack) {
                parentFrame.pack();
            }
        }
    }

    /**
     * Returns an array as long as the collection, with each Comparable element placed at its
     * iteration position and a null slot for every other element, then sorted by Util.sortArray.
     */
    public static Comparable<?>[] sort(Collection<Object> collection) {
        Comparable[] comparableArray = new Comparable[collection.size()];

        Iterator<Object> iterator = collection.iterator();

        int i = 0;
        while (iterator.hasNext()) {
            Object obj = iterator.next();

            if (obj instanceof Comparable) {
                comparableArray[i] = (Comparable) obj;
            }

            i++;
        }

        Util.sortArray(comparableArray);

        return comparableArray;
    }

    /**
     * Returns the child of the current multi order action whose leg row is the same object as
     * orderLegInfo, or null when none matches or the current order action is not a
     * MultiOrderAction.
     */
    protected NeoAction getActionForLeg(OrderLegInfo orderLegInfo) {
        NeoAction matchingAction = null;

        NeoPlugin orderAction = getOrderAction();

        if (orderAction instanceof MultiOrderAction) {
            MultiOrderAction multiOrderAction = (MultiOrderAction) orderAction;

            Iterator<NeoAction> iterator = multiOrderAction.actionIterator();

            while (iterator.hasNext()) {
                NeoAction legAction = iterator.next();

                OrderLegInfo anOrderLegInfo = orderLegListPanel.getOrderLeg(legAction.getID());

                if (anOrderLegInfo == orderLegInfo) {
                    matchingAction = legAction;
                    break;
                }
            }
        }

        return matchingAction;
    }


    /**
     * Selects one row by its zero-based index in the leg table.
     */
    public void selectLeg(int legNum) {
        orderLegListPanel.getOrderLegTable().setRowSelectionInterval(legNum, legNum);
    }

    public OrderLegInfo getOrderLegInfo(NeoAction confirmingAction) {
        return orderLegListPanel.getOrderLeg(confirmingAction.getID());
    }

    public void setEnablePriceSpinner(boolean bValue) {
        confirmOverridePanel.setPriceEnabled(bValue);
    }

    public void changeOrderPriceOffset(OrderLegInfo orderLegInfo, double price) {
        orderLegListPanel.changeOrderPriceOffset(orderLegInfo, price);
    }

    /**
     * Follows price-type references from the given leg to find the price-type attribute where the
     * chain ends. Each pass checks the current leg and the leg it names. Example: leg 3 points to
     * leg 2, which holds 65330, so leg 2's attribute is returned; if leg 2 instead points to leg 1
     * with no attribute, null is returned. A leg not in the table starts the walk at row 0.
     */
    public IntegerAttribute getRelatedLegAttribute(OrderLegInfo orderLegInfoIn) {
        int orderLegIndex = 0;
        for (int i = 0; i < orderLegListPanel.getNumOrderLegs(); i++) {
            OrderLegInfo oli = orderLegListPanel.getOrderLeg(i);
            if (orderLegInfoIn == oli) {
                orderLegIndex = i;
                break;
            }
        }

        IntegerAttribute priceTypeAttr = ((IntegerAttribute) ((orderLegInfoIn.getAction().getAttributes())).get(65328));

        while (orderLegIndex >= 0) {
            OrderLegInfo orderLegInfo = orderLegListPanel.getOrderLeg(orderLegIndex);
            priceTypeAttr = ((IntegerAttribute) ((orderLegInfo.getAction().getAttributes())).get(65328));
            if (priceTypeAttr == null) {
                // no Leg Dep
                break;
            }

            int iPriceType = priceTypeAttr.getInteger();
            if ((iPriceType > 0) && (iPriceType < (orderLegListPanel.getNumOrderLegs() + 1))) {
                // has Leg Dep, look at the referenced leg
                OrderLegInfo oli = orderLegListPanel.getOrderLeg(iPriceType - 1);
                priceTypeAttr = ((IntegerAttribute) ((oli.getAction().getAttributes())).get(65328));
                if (priceTypeAttr == null) {
                    // no Leg Dep
                    break;
                }
                iPriceType = priceTypeAttr.getInteger();
                if ((iPriceType > 0) && (iPriceType < (orderLegListPanel.getNumOrderLegs() + 1))) {
                    // has Leg Dep, continue with the leg it references
                    orderLegIndex = iPriceType - 1;

                } else {
                    break;
                }
            } else {
                break;
            }
        }

        return priceTypeAttr;
    }

    /**
     * Both setters also pass the new size to the pretrade link when one is attached.
     */
    protected void setSize(int size) {
        confirmOverridePanel.setSize(size);
        if (pretradeLink != null) {
            pretradeLink.setSize(this, size);
        }
    }

    protected void setSizeProtected(int size) {
        confirmOverridePanel.setSizeProtected(size);
        if (pretradeLink != null) {
            pretradeLink.setSize(this, size);
        }
    }

    /**
     * Returns the override area's price, not a symbol price as getPrice(int) does.
     */
    public double getPrice() {
        return confirmOverridePanel.getPrice();
    }

    protected void setPrice(double price) {
        confirmOverridePanel.setPrice(price);
    }

    protected void setPrice(double price, boolean override) {
        confirmOverridePanel.setPrice(price, override);
    }

    protected void setDisplayPrice(double price) {
        confirmOverridePanel.setDisplayPrice(price);
    }

    /**
     * Answers from the leg table, unlike containsShorts, which inspects a given action.
     */
    @Override
    public boolean containsShort() {
        return orderLegListPanel.containsShort();
    }

    /**
     * Returns the panel's current order action, which is the one-leg wrapper after
     * updateActionFromPanel(SingleOrderAction) has run.
     */
    public NeoAction getMultiOrderAction() {
        return super.getOrderAction();
    }

    /**
     * Edit listeners register on the per-leg editor, the source of single-order edit events.
     */
    public void addSingleOrderEditListener(SingleOrderEditListener listener) {
        orderLegOverridePanel.addSingleOrderEditListener(listener);
    }

    public void removeSingleOrderEditListener(SingleOrderEditListener listener) {
        orderLegOverridePanel.removeSingleOrderEditListener(listener);
    }

    @Override
    public void addDestinationChangedListener(DestinationChangedListener listener) {
        orderLegOverridePanel.addDestinationChangedListener(listener);
    }

    @Override
    public void removeDestinationChangedListener(DestinationChangedListener listener) {
        orderLegOverridePanel.removeDestinationChangedListener(listener);
    }

    public OrderLegTableModel getOrderLegTableModel() {
        return orderLegListPanel.getOrderModel();
    }

    /**
     * Packs the hosting dialog, unlike repack, which packs only a NiDialog.
     */
    @Override
    public void resizePanel() {
        parent.pack();
    }

    public void validateData() {
        orderLegListPanel.validateData();
    }


    /**
     * Does nothing while the user is editing the size. With useMinimumValue the smaller of the new
     * and current size is kept, for example new 500 and current 300 keep 300.
     */
    @Override
    protected void doSizeOverride(int newSize, boolean useMinimumValue) {

        SizeSpinnerWithIsEditing sizeSpinner = confirmOverridePanel.getSizeSpinner();
        if (!sizeSpinner.isEditing()) {
            int minSize = newSize;
            if (useMinimumValue) {
                int currentSize = sizeSpinner.getInteger();
                minSize = Math.min(newSize, currentSize);
            }
            setSizeProtected(minSize);
        }
    }

    /**
     * An account name that matches no account is ignored; an exception from reading its number is
     * printed.
     */
    @Override
    protected void doAccountOverride(String account) {
        OEMessageAccount messageAccount = OEServerConnectionImpl.getAccountCollection().getAccountByName(account);
        if (messageAccount != null) {
            try {
                confirmOverridePanel.setAccount(messageAccount.getAccountNumber());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Applies to the top area when it currently has a clearing broker, otherwise to the per-leg
     * editor, and only when clearing brokers are in use.
     */
    @Override
    protected void doClearBrokerOverride(String clrBkr) {
        if (FeatureData.useClearingBroker()) {
            if (confirmOverridePanel.getClearingBroker() != null) {
                confirmOverridePanel.setClearingBroker(clrBkr);
            } else {
                try {
                    orderLegOverridePanel.setClearingBroker(clrBkr);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Skipped entirely while the user is editing. The price is set only when the spinner is
     * enabled and the price is positive, but the text is still selected if focused.
     */
    @Override
    protected void doPriceOverride(double price) {
        PriceSpinnerWithIsEditing priceSpinner = confirmOverridePanel.getPriceSpinner();
        if (!priceSpinner.isEditing()) {
            if (priceSpinner.isEnabled()) {
                if (price > 0) {
                    priceSpinner.setPrice(price);
                }
            }
            priceSpinner.selectAllIfFocused();
        }
    }

    @Override
    protected void doSideOverride(int side) {
        confirmOverridePanel.doSideOverride(side);
    }

    /**
     * The destination, target strategy, destination panel and default strategy hooks do nothing in
     * this panel, and the broker destination and strategy getters return null.
     */
    @Override
    protected void doDestOverride(String dest) {

    }

    @Override
    protected void doTargetStrategyAndParametersOverride(OEMessage messageForOverride, SymbolData symbolData, AlgoDestination targetAlgoDest) {

    }

    @Override
    protected void adjustDestinationPanel() {

    }

    @Override
    protected AutoCompleteComboBox getBrokerDestinationCB() {
        return null;
    }

    @Override
    protected AlgoStrategyComboBox getBrokerStrategyCB() {
        return null;
    }

    @Override
    protected void setDefaultStrategyName(String defaultStrategy) {

    }

    /**
     * Uses the current order action's attributes and the panel symbol.
     */
    public void doCycledTargetIfNeeded() {
        OrderAttributes attributes = (OrderAttributes) getMultiOrderAction().getAttributes();
        doCycledTargetIfNeeded(attributes, getSymbolData());
    }

    @Override
    protected int getSide() {
        return confirmOverridePanel.getSide();
    }

    @Override
    protected void setShortLocatorString(String shortLocate) {
        confirmOverridePanel.setShortLocatorString(shortLocate);
    }

    @Override
    public void handleAutoPluginActionEvent(AutoPluginActionEvent pluginEvent) {
        super.handleAutoPluginActionEvent(pluginEvent);
        // Event type 9 also pushes the currently selected target into the override area.
        if (pluginEvent.getEventType() == 9) {
            confirmOverridePanel.updatePanelWithSelectedTarget(getCurrentSelectedTarget());
        }
    }

    @Override
    public void setPretradeOrderSize(int size) {
        setSize(size);
    }

    /**
     * The link is both stored for size updates and registered for plugin events;
     * removePretradeSizeLink undoes both.
     */
    @Override
    public void setPretradeSizeLink(PretradeSizeLink link) {
        pretradeLink = link;
        addAutoPluginActionEventListener(link);
    }

    @Override
    public void removePretradeSizeLink() {
        removeAutoPluginActionEventListener(pretradeLink);
        pretradeLink = null;
    }

    @Override
    public Window getWindow() {
        return parent;
    }

    /**
     * No-op here.
     */
    @Override
    protected void setCanSend(boolean canSend) {
    }

    public boolean isHeld() {
        return heldCB.isHeld();
    }

    public void setHeld(boolean held) {
        heldCB.setHeld(held);
    }

    //not used in multi leg confirm
    @Override
    public void setDefaultFocusComponent() {

    }

    /**
     * A detail toggle whose width never drops below the wider of its two labels. A hidden scratch
     * button measures both labels with the current font and icon, and the width only grows
     * afterwards, so switching labels does not move the buttons beside it.
     */
    private class ShowDetailToggleButton extends NColoredButton {
        private NColoredButton tmpButton = null;
        private int maxPrefWidth = 0;

        public ShowDetailToggleButton() {
            super();
        }

        /**
         * The icon is copied to the scratch button so later measurements include it.
         */
        @Override
        public void setIcon(Icon icon) {
            if (icon != null) {
                if (tmpButton == null) {
                    tmpButton = new NColoredButton();
                }

                tmpButton.setIcon(icon);
            }
            super.setIcon(icon);
        }

        /**
         * Measures both labels in the new font and stores the wider one plus 8 pixels. Example: 70
         * and 64 pixels give a floor of 78.
         */
        @Override
        public void setFont(Font font) {
            if (tmpButton == null) {
                tmpButton = new NColoredButton();
            }

            tmpButton.setFont(font);

            int max = 0;
            Dimension pref = null;

            tmpButton.setText(HIDE_DETAIL_STRING);
            pref = tmpButton.getPreferredSize();
            if (pref.width > max) {
                max = pref.width;
            }

            tmpButton.setText(SHOW_DETAIL_STRING);
            pref = tmpButton.getPreferredSize();
            if (pref.width > max) {
                max = pref.width;
            }

            maxPrefWidth = max + 8;

            super.setFont(font);
        }

        /**
         * Widens a narrower preferred size to the floor; a wider one raises the floor, so the
         * button can grow but never shrink. Example: floor 78 and natural 90 return 90 and make 90
         * the new floor.
         */
        @Override
        public Dimension getPreferredSize() {
            Dimension dim = super.getPreferredSize();
            if (dim.width < maxPrefWidth) {
                dim.width = maxPrefWidth;
            } else {
                maxPrefWidth = dim.width;
            }
            return dim;
        }

        /**
         * Matching the preferred size keeps layouts from squeezing the button below it.
         */
        @Override
        public Dimension getMinimumSize() {
            return getPreferredSize();
        }
    }

    @Override
    protected void doSpecialHandlingOverride(OEMessage message) {
        //no-op
    }

    @Override
    protected void doMemoOverride(OEMessage message) {
        //no-op
    }

    @Override
    protected void doSubAccountOverride(OEMessage targetMessage) {
        //no-op
    }

    @Override
    protected void doSettlementTypeOverride(OEMessage message) {
        //no-op
    }


    /**
     * Rebuilds the target details area on each call. Details are shown only for single-legged or
     * scaled actions, when the preference to place target details above the action is on and the
     * target plugin panel provides details; they then get the panel font, and the order part gets
     * the "Order Information" header and side borders.
     */
    private void initTargetDetailsPanel() {
        boolean hasTargetDetails = false;
        targetDetailsHolderPanel.removeAll();

        if (isSingleAction || (isBundleAction)) {
            final OrderEntryDefaults defaults = OESettingsData.getDefaults();

            boolean targetPluginAboveAction = defaults.getBooleanProperty(null,
                    "preference.defaults.placeTargetDetailsAboveAction",
                    false);

            if (targetPluginAboveAction) {
                TargetPluginPanel targetPlugin = getTargetPluginPanel();

                if (targetPlugin != null) {
                    TargetDetailPanel targetDetails = targetPlugin.getTargetDetailPanel();

                    if (targetDetails != null) {
                        hasTargetDetails = true;
                        targetDetailsHolderPanel.setLayout(new FormLayout(
                                // columns.
                                "fill:default:grow",
                                // rows.
                                "default"));
                        targetDetailsHolderPanel.add(targetDetails, "1,1");

                        View.changeFontStatic(targetDetails, defaultFont1);


                        NLabel orderInfo = new NLabel("Order Information");
                        orderInfo.setFontBold();
                        orderDetailsHeaderPanel.setLayout(new FormLayout(
                                // columns.
                                "3dlu, default, 3dlu",
                                // rows.
                                "1px, default, 1px"));
                        orderDetailsHeaderPanel.add(orderInfo, "2,2");

                        View.changeFontStatic(orderDetailsHeaderPanel, defaultFont1);

                        Color borderColor = new Color(96, 96, 96);

                        orderDetailsHeaderPanel.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, borderColor));
                        orderDetailsHolderPanel.setBorder(BorderFactory.createMatteBorder(0, 1, 0, 1, borderColor));
                    }
                }
            }
        }

        // Without target details both the holder and the header are hidden, and the header is
        // removed from the order details holder.
        targetDetailsHolderPanel.setVisible(hasTargetDetails);
        orderDetailsHeaderPanel.setVisible(hasTargetDetails);
        if (hasTargetDetails == false) {
            orderDetailsHolderPanel.remove(orderDetailsHeaderPanel);
        }
    }

    /**
     * After the base class notifies plugins, event types 4, 1 and 17 also refresh the PMS
     * compliance plugin.
     */
    @Override
    public void notifyPlugins(AutoPluginActionEvent pluginEvent) {
        super.notifyPlugins(pluginEvent);
        if (pmsComplianceOrderPlugin != null
                && (pluginEvent.getEventType() == 4 ||
                pluginEvent.getEventType() == 1 ||
                pluginEvent.getEventType() == 17)) {
            updatePMSComplianceOrderPlugin();
        }
    }

    /**
     * Uses the first leg's order type, or 0 when there are no legs, together with the panel
     * symbol.
     */
    private void updatePMSComplianceOrderPlugin() {
        if (pmsComplianceOrderPlugin != null) {
            int orderType = 0;
            if (orderLegListPanel != null) {
                if (orderLegListPanel.getNumOrderLegs() >= 1) {
                    // the first leg gives the order type
                    OrderLegInfo leg = orderLegListPanel.getOrderLeg(0);
                    if (leg != null) {
                        orderType = leg.getOrderType();
                    }
                }
            }
            updatePMSComplianceOrderPlugin(symbolData, orderType);
        }
    }
}
