/*
 * Builds and runs a compact stock order ticket made of four rows of Swing inputs, with a panel
 * below them for broker strategy parameters. Choosing a destination runs a chain of update
 * methods. These rebuild the order type, pegging and instruction lists and enable or disable
 * fields from the destination's allow flags; choosing an order type, instruction or peg then
 * narrows the fields further. Symbol changes, target selections, deferred messages and
 * click-trading messages fill the fields from per-symbol defaults, guided by flags shared with the
 * parent view such as clickTradingSymbolCycled, isCustomDest and deferredDefaults. Pressing a
 * trade button validates and commits the spinners, checks the symbol data, destination and
 * reference ID, then turns the enabled fields into an OEMessage and sends it. After a send the
 * frame closes unless its push pin is selected. Layouts save and restore the selections, the font,
 * the expert mode and the side texts.
 */
package com.rentazo.fa.view.oe;

import com.google.common.base.Strings;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.common.data.TSymInfo;
import com.rentazo.event.EventRegistry;
import com.rentazo.event.InvokeLater;
import com.rentazo.fa.data.CompanyBrand;
import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.StrictRoundDecimalFormat;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.SymbolDataUtil;
import com.rentazo.fa.data.oe.DataOEMessageFactory;
import com.rentazo.fa.data.oe.OEColorDefaults;
import com.rentazo.fa.data.oe.OEDestinations;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldAccountType;
import com.rentazo.fa.data.oe.OEFieldAction;
import com.rentazo.fa.data.oe.OEFieldBoolean;
import com.rentazo.fa.data.oe.OEFieldComparator;
import com.rentazo.fa.data.oe.OEFieldDateTime;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldOrderID;
import com.rentazo.fa.data.oe.OEFieldOrderType;
import com.rentazo.fa.data.oe.OEFieldRestrictions;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEFieldTerm;
import com.rentazo.fa.data.oe.OEFieldTradeType;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEPositionMessage;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.algo.AlgoStrategyList;
import com.rentazo.fa.data.oe.algo.AlgoStrategyUtil;
import com.rentazo.fa.data.oe.algo.extrainfo.AlgoStrategyNone;
import com.rentazo.fa.data.oe.listeners.OEMessageReceivedListener;
import com.rentazo.fa.data.oe.listeners.OEServiceChangedListener;
import com.rentazo.fa.data.oe.ntarget.NTarget;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderDefaultSet;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.plugin.AutoPluginActionEvent;
import com.rentazo.fa.data.symbol.SymbolDataFactory;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;
import com.rentazo.fa.event.oe.OEServiceChangedEvent;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.oe.OEViewBasicBundle;
import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.NumberSpinner;
import com.rentazo.fa.view.OESymbolTextField;
import com.rentazo.fa.view.PriceIncrementEditor;
import com.rentazo.fa.view.SizeIncrementEditor;
import com.rentazo.fa.view.SymbolTextFieldChangedListener;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.WindowManager;
import com.rentazo.fa.view.action.IncrementActionListener;
import com.rentazo.fa.view.action.IncrementEvent;
import com.rentazo.fa.view.action.OKButtonNotifier;
import com.rentazo.fa.view.action.defaultactions.orderchangeticket.OEActionUtil;
import com.rentazo.fa.view.autocomplete.AutoCompleteComboBox;
import com.rentazo.fa.view.common.ui.EnumComboBox;
import com.rentazo.fa.view.common.ui.LimitedLengthDocument;
import com.rentazo.fa.view.common.ui.NColoredButton;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.common.ui.headless.ToggleUtilityButton;
import com.rentazo.fa.view.mm.OEMMParentView;
import com.rentazo.fa.view.oe.algo.AlgoStrategyComboBox;
import com.rentazo.fa.view.oe.currencies.ActiveCurrencyComboBox;
import com.rentazo.fa.view.oe.futures.SpinnerSkin;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.CustomDefaultsUtil;
import com.rentazo.util.OEUtil;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Collections;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Basic (condensed) stock order entry ticket view.
 */
public class OEViewBasic extends OEView implements SymbolTextFieldChangedListener, OKButtonNotifier {
    /**
     * Resource handler for this ticket's labels and tooltips. The trade buttons, the side toggles
     * and the side texts saved in layouts all come from it, so renaming a key here changes what
     * loadLayout recognises when it reads a saved side back.
     */
    protected static ResourceHandler viewBasicBundle = ResourceManager.getResourceHandler(OEViewBasicBundle.class, IdeaLinkResourceLocationIdentifier
            .getResourceLocationIdentifier());

    protected static final String MM_TITLE = resources.getString("MM_Frame_Title");

    private static final String COMMA_SPACE = ", ";

    public static final String LAYOUT_ID = "OrderEntryBasicFrame";

    public static String FRAME_ID = ".order.entry.basic.frame";

    /**
     * Key suffix under which saveLayout stores the sell button's current text. loadLayout selects
     * the short toggle when the stored text equals the shortName resource, ignoring case.
     */
    public static String SELL_SHORT = ".sell.short";

    /**
     * Key suffix for the buy button's text. On load, a stored text equal to coverName selects the
     * cover toggle.
     */
    public static String BUY_COVER = ".buy.cover";

    /**
     * One listener is added to both trade buttons in addListeners. It picks the side from the text
     * of the clicked button, so the button texts must match the OrderEntryStrings trade labels for
     * a side to be found.
     */
    protected TradeActionListener tradeAL = null;

    /**
     * Created and registered with EventRegistry under the OEMessageReceivedEvent name in
     * addListeners; removeListeners sets it back to null.
     */
    protected OEMessageReceivedListener<?> messageListener;

    protected OEServiceChangedListener serviceChangedListener;

    protected AccountTypeListener accountTypeListener;

    /**
     * Kept in a field so removeToolBarListeners detaches the same instance that
     * addToolBarListeners attached.
     */
    protected ActionExpertActionListener expertActionListener;

    private JPanel mainPanel;

    private JPanel firstRow;

    private JPanel secondRow;

    private JPanel thirdRow;

    private JPanel fourthRow;

    private JPanel pluginPanel;

    /**
     * Left trade button. Its text and colour follow whichever sell toggle is side-selected, and
     * TradeActionListener turns that text into the trade side.
     */
    private SideColoredButton sellButton;

    private OESymbolTextField symbolField;

    private SizeIncrementEditor sizeField;

    private PriceIncrementEditor limitPriceField;

    private PriceIncrementEditor displayPriceField;

    /**
     * Instruction combo, refilled for each destination from an AlgoStrategyList. Its selected
     * strategy also decides which broker strategy panel appears under the rows.
     */
    private InstructionComboBox exDestCombo;

    private SideColoredButton buyButton;

    /**
     * The four side toggles form two pairs, sell/short and buy/cover.
     * SideToggleButton.setSideSelected keeps the two buttons of each pair in opposite states.
     */
    private SideToggleButton shortToggleButton;

    private SideToggleButton sellToggleButton;

    private SideToggleButton coverToggleButton;

    private SideToggleButton buyToggleButton;

    private NeoDestinationComboBox destinationCombo;

    private OrderTypeComboBox orderTypeCombo;

    private JComboBox pegCombo;

    private PriceIncrementEditor pegOffsetField;

    /**
     * Display size spinner. updateReserve enables it, and createOrderMessage sends its value only
     * while it is enabled and above zero.
     */
    private INCAIncrementEditor reserveField;

    private OETermComboBox termExpireCombo;

    private INCAIncrementEditor minFillField;

    /**
     * Shares one grid cell with displayField; updateDisplayRange makes exactly one of the two
     * visible.
     */
    private SizeIncrementEditor displayRangeField;

    private SizeIncrementEditor displayField;

    private PriceIncrementEditor displayOffsetField;

    private AutoCompleteComboBox priorityCombo;

    private PriceIncrementEditor stopPriceField;

    private JCheckBox prefmmCheckBox;

    private JTextField prefmmField;

    private JPanel prefmmPanel;

    private JTextField sessionsField;

    private JToggleButton cashMarginToggleButton;

    private JToggleButton partialAONToggleButton;

    private JCheckBox solicitedButton;

    private JCheckBox proactiveButton;

    protected OEView parentView;

    /**
     * Set by defaultPrice when it leaves a placeholder because the market is closed and loading
     * prices at market close is turned off. While it is true, updatePriceData retries defaultPrice
     * on each symbol update.
     */
    private boolean needsLimitPrice = false;

    /**
     * When true, the fourth row is shown. The toolbar's expert item toggles it, and layouts store
     * it under EXPAND_ID.
     */
    private boolean expertMode = false;

    /**
     * Backing list for pegCombo. updatePegging and updateIncaPegging both clear and refill this
     * one Vector, and the combo model wraps it.
     */
    protected Vector<String> peggingCollection = new Vector<>();

    /**
     * Overlay installed as the frame's glass pane while hints are visible.
     */
    private BasicViewOverlay hintOverlay;

    /**
     * Switched to MONTAGE in setParentFrame when the ticket is hosted by the montage parent frame;
     * computeTitle passes it on to build the title.
     */
    private OEViewMorph viewType = OEViewMorph.CONDENSED;

    /**
     * The frame's glass pane, captured in initComponents before the overlay exists, so hiding the
     * hints puts it back.
     */
    protected Component originalGlassPane;

    private String oeActionShortLocate = null;

    private String oeActionApprovalCode = null;

    protected Logger log = LoggerFactory.getLogger("oe.ticket.create");

    /**
     * Symbol of the most recently selected target. changeSymbol compares it with the new symbol,
     * ignoring the center; on a match it only refreshes the increments instead of cycling every
     * default. changeSymbol clears it afterwards, so the skip applies to one symbol change.
     */
    private SymbolData targetHasSetDefaultsSymbolData;

    /**
     * create a new ticket and put it in the workspace
     *
     * @param parentFrame the main frame for this ticket
     * @param showToolBar if the toolbar should be displayed for this ticket
     * @param defaults    the custom defaults for this ticket, will take precedence over the global defaults
     */
    protected OEViewBasic(MainFrame parentFrame, boolean showToolBar, OrderEntryDefaults defaults) throws Exception {
        log.debug("OEViewBasic created");
        // Sets mainFrame first, because initComponents calls getMainFrame().getFrame() to capture
        // the glass pane and build the overlay.
        setParentFrame(parentFrame);
        // The current font is passed as the fallback. The chosen font is written back into the
        // defaults so the defaults and the view hold the same font.
        Font font = defaults.getFont(getCurrentFont());
        defaults.setFont(font);
        setCurrentFont(font);
        // Components must exist before addListeners attaches to the trade and toggle buttons and
        // before updateDefaults writes into the combos and spinners.
        initComponents();
        addListeners();
        addHotKeys();
        updateDefaults(defaults, false);
        initFont(getCurrentFont());
        getToolBar().setVisible(showToolBar);
        // Cleared last, so code that checks isInitializing treats every change made above as part
        // of setup.
        isInitializing = false;
    }

    private void initComponents() {
        setLayout(new BorderLayout());
        pluginPanel = new JPanel();
        pluginPanel.setLayout(new BorderLayout());
        // algoStrategyParametersPanel is set by a field initializer, which runs before this
        // constructor body, so the panel already exists here even though it is declared near the
        // end of the class.
        pluginPanel.add(algoStrategyParametersPanel, BorderLayout.NORTH);
        // Each init method creates the components it lays out. The trade buttons and side toggles
        // it creates are placed here in oneTwoPanel, not in the row panels.
        firstRow = initFirstRow();
        secondRow = initSecondRow();
        thirdRow = initThirdRow();
        fourthRow = initFourthRow();
        initToolBar();
        // Runs after all four rows are built, because nameComponents dereferences every component.
        nameComponents();
        CellConstraints cell = new CellConstraints();
        // Two equal columns, at least 25px each and growing, with a 5px gap. They hold the long
        // and short toggles that sit under a trade button.
        JPanel sellTogglePanel = new JPanel(new FormLayout("fill:[25px,default]:grow, 5px, fill:[25px,default]:grow", "fill:pref"));
        sellTogglePanel.add(sellToggleButton, cell.xy(1, 1));
        sellTogglePanel.add(shortToggleButton, cell.xy(3, 1));
        JPanel buyTogglePanel = new JPanel(new FormLayout("fill:[25px,default]:grow, 5px, fill:[25px,default]:grow", "fill:pref"));
        buyTogglePanel.add(buyToggleButton, cell.xy(1, 1));
        buyTogglePanel.add(coverToggleButton, cell.xy(3, 1));
        // Five columns: sell button, gap, rows one and two, gap, buy button. Each trade button
        // spans rows 1–2 and each toggle pair spans rows 4–5, so the 1px rows give the side
        // columns a little extra height beside the centre rows.
        JPanel oneTwoPanel = new JPanel(new FormLayout("fill:default, 5px, fill:default:grow, 5px, fill:default", "fill:d, 1px, 3dlu, fill:d, 1px"));
        oneTwoPanel.add(sellButton, cell.xywh(1, 1, 1, 2));
        oneTwoPanel.add(firstRow, cell.xy(3, 1));
        oneTwoPanel.add(buyButton, cell.xywh(5, 1, 1, 2));
        oneTwoPanel.add(sellTogglePanel, cell.xywh(1, 4, 1, 2));
        oneTwoPanel.add(secondRow, cell.xy(3, 4));
        oneTwoPanel.add(buyTogglePanel, cell.xywh(5, 4, 1, 2));
        // Lenient parsing is turned off for the limit and stop prices, the two spinners that
        // checkSpinnersValid inspects before an order is built.
        limitPriceField.setLenientParse(false);
        stopPriceField.setLenientParse(false);
        // A 3dlu margin on both sides and one growing centre column. The first row is an empty
        // pref-sized spacer, and the ticket rows go into rows 3, 5 and 7.
        mainPanel = new JPanel(new FormLayout("3dlu, fill:default:grow, 3dlu", "p, 3dlu, fill:d, 3dlu, fill:d, 0dlu, fill:d, 3dlu"));
        mainPanel.add(oneTwoPanel, cell.xy(2, 3));
        mainPanel.add(thirdRow, cell.xy(2, 5));
        mainPanel.add(fourthRow, cell.xy(2, 7));
        add(mainPanel, BorderLayout.NORTH);
        add(pluginPanel, BorderLayout.CENTER);
        setVisible(true);
        symbolField.setToolBar(getToolBar());
        symbolField.setLinkButton(getToolBar().getLinkButton());
        // expertMode is still false here, so the fourth row starts hidden until a loaded layout or
        // the toolbar item turns it on.
        viewMore(expertMode);
        Container container = getMainFrame().getFrame();
        // Captured before the overlay is created, so setHintsVisible(false) can restore the
        // frame's own glass pane.
        originalGlassPane = getGlassPane();
        hintOverlay = new BasicViewOverlay(mainPanel, container);
    }

    private JPanel initFirstRow() {
        // The anonymous subclasses only change the border insets, giving the trade buttons 2px of
        // padding with 4px at the bottom.
        sellButton = new SideColoredButton(viewBasicBundle.getResourceString("sellName")) {
            @Override
            protected void initSubclass() {
                setBorderInsets(new Insets(2, 2, 4, 2));
            }
        };
        sellButton.setBackground(OEColorDefaults.getColor(OEColorDefaults.makeKey(OEColorDefaults.TRADE_BUTTON.SELL,
                OEColorDefaults.COLOR_TYPE.BACKGROUND)));
        sellButton.setForeground(OEColorDefaults.getColor(OEColorDefaults.makeKey(OEColorDefaults.TRADE_BUTTON.SELL,
                OEColorDefaults.COLOR_TYPE.FOREGROUND)));
        sellButton.setToolTipText(viewBasicBundle.getString("sellTooltip"));
        buyButton = new SideColoredButton(viewBasicBundle.getResourceString("buyName")) {
            @Override
            protected void initSubclass() {
                setBorderInsets(new Insets(2, 2, 4, 2));
            }
        };
        buyButton.setBackground(OEColorDefaults.getColor(OEColorDefaults.makeKey(OEColorDefaults.TRADE_BUTTON.BUY,
                OEColorDefaults.COLOR_TYPE.BACKGROUND)));
        buyButton.setForeground(OEColorDefaults.getColor(OEColorDefaults.makeKey(OEColorDefaults.TRADE_BUTTON.BUY,
                OEColorDefaults.COLOR_TYPE.FOREGROUND)));
        // Four columns wide. It fires when focus is lost, accepts option symbols and reports
        // changes back to this view through symbolChanged.
        symbolField = new OESymbolTextField(4);
        symbolField.setFireOnLostFocus(true);
        symbolField.setAcceptOptions(true);
        symbolField.setToolTipText(viewBasicBundle.getString("symbolTooltip"));
        symbolField.addSymbolTextFieldChangedListener(this);
        sizeField = SpinnerSkin.createStyledSizeSpinner(SpinnerSkin.Style.NORMAL, 5);
        sizeField.setToolTipText(viewBasicBundle.getString("sizeTooltip"));
        // SizeDocListener keeps the reserve and min-fill maximums equal to the size and tells
        // plugins about size edits.
        sizeField.addDocumentListener(new SizeDocListener());
        initSpinnerMinimumSize(sizeField);
        limitPriceField = SpinnerSkin.createStyledPriceSpinner(SpinnerSkin.Style.NORMAL, 5, true);
        limitPriceField.setToolTipText(viewBasicBundle.getString("limitPriceTooltip"));
        // Only "valueChanged" commands on a visible ticket reach the plugins, so a hidden ticket
        // sends them no price events.
        limitPriceField.addIncrementActionListener(new IncrementActionListener() {
            @Override
            public void incrementActionPerformed(IncrementEvent e) {
                if (e.getActionCommand().equals("valueChanged") && OEViewBasic.this.isVisible()) {
                    notifyPlugins(OEViewBasic.this, getPriceChangedPluginEvent(limitPriceField));
                }
            }
        });
        initSpinnerMinimumSize(limitPriceField);
        displayPriceField = SpinnerSkin.createStyledPriceSpinner(SpinnerSkin.Style.NORMAL, 5, false);
        displayPriceField.setToolTipText(viewBasicBundle.getString("displayPriceTooltip"));
        initSpinnerMinimumSize(displayPriceField);
        // Its entries are greyed out through enableInstruction, which depends on the destination
        // and the order type.
        exDestCombo = new InstructionComboBox();
        exDestCombo.setToolTipText(viewBasicBundle.getString("instructionTooltip"));
        exDestCombo.addActionListener(new InstructionComboListener());
        // The prototype value fixes the width at ten X characters, whatever the entries are. At
        // most 15 rows show before the list scrolls.
        exDestCombo.setPrototypeDisplayValue("XXXXXXXXXX");
        exDestCombo.setMaximumRowCount(15);
        initComboMinimumSize(exDestCombo);
        // The symbol column is pref-sized and grows; the other four columns are default-sized and
        // grow.
        FormLayout layout = new FormLayout("p:grow, d:grow, d:grow, d:grow, d:grow", "fill:p");
        JPanel firstRow = new JPanel(layout);
        CellConstraints cell = new CellConstraints();
        firstRow.add(symbolField, cell.xy(1, 1));
        firstRow.add(sizeField, cell.xy(2, 1));
        firstRow.add(limitPriceField, cell.xy(3, 1));
        firstRow.add(displayPriceField, cell.xy(4, 1));
        firstRow.add(exDestCombo, cell.xy(5, 1));
        return firstRow;
    }

    private JPanel initSecondRow() {
        // Each toggle's listener copies its own colours and label into the trade button on its
        // side, so clicking a toggle changes what that trade button sends.
        shortToggleButton = new SideToggleButton(viewBasicBundle.getString("sellShortName"));
        shortToggleButton.setBackground(OEColorDefaults.getColor(OEColorDefaults.makeKey(OEColorDefaults.TRADE_BUTTON.SELLSHORT,
                OEColorDefaults.COLOR_TYPE.BACKGROUND)));
        shortToggleButton.setForeground(OEColorDefaults.getColor(OEColorDefaults.makeKey(OEColorDefaults.TRADE_BUTTON.SELLSHORT,
                OEColorDefaults.COLOR_TYPE.FOREGROUND)));
        // Start state: the long sides (sell, buy) are side-selected and short and cover are not.
        shortToggleButton.setSideSelected(false);
        shortToggleButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                sellButton.setBackground(shortToggleButton.getBackground());
                sellButton.setForeground(shortToggleButton.getForeground());
                sellButton.setText(viewBasicBundle.getString("shortName"));
            }
        });
        sellToggleButton = new SideToggleButton(viewBasicBundle.getString("sellLongName"));
        sellToggleButton.setBackground(OEColorDefaults.getColor(OEColorDefaults.makeKey(OEColorDefaults.TRADE_BUTTON.SELL,
                OEColorDefaults.COLOR_TYPE.BACKGROUND)));
        sellToggleButton.setForeground(OEColorDefaults.getColor(OEColorDefaults.makeKey(OEColorDefaults.TRADE_BUTTON.SELL,
                OEColorDefaults.COLOR_TYPE.FOREGROUND)));
        sellToggleButton.setSideSelected(true);
        sellToggleButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                sellButton.setBackground(sellToggleButton.getBackground());
                sellButton.setForeground(sellToggleButton.getForeground());
                sellButton.setText(viewBasicBundle.getString("sellName"));
            }
        });
        coverToggleButton = new SideToggleButton(viewBasicBundle.getString("buyShortName"));
        coverToggleButton.setBackground(OEColorDefaults.getColor(OEColorDefaults.makeKey(OEColorDefaults.TRADE_BUTTON.BUYCOVER,
                OEColorDefaults.COLOR_TYPE.BACKGROUND)));
        coverToggleButton.setForeground(OEColorDefaults.getColor(OEColorDefaults.makeKey(OEColorDefaults.TRADE_BUTTON.BUYCOVER,
                OEColorDefaults.COLOR_TYPE.FOREGROUND)));
        coverToggleButton.setSideSelected(false);
        coverToggleButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                buyButton.setBackground(coverToggleButton.getBackground());
                buyButton.setForeground(coverToggleButton.getForeground());
                buyButton.setText(viewBasicBundle.getString("coverName"));
            }
        });
        buyToggleButton = new SideToggleButton(viewBasicBundle.getString("buyLongName"));
        buyToggleButton.setBackground(OEColorDefaults.getColor(OEColorDefaults.makeKey(OEColorDefaults.TRADE_BUTTON.BUY,
                OEColorDefaults.COLOR_TYPE.BACKGROUND)));
        buyToggleButton.setForeground(OEColorDefaults.getColor(OEColorDefaults.makeKey(OEColorDefaults.TRADE_BUTTON.BUY,
                OEColorDefaults.COLOR_TYPE.FOREGROUND)));
        buyToggleButton.setSideSelected(true);
        buyToggleButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                buyButton.setBackground(buyToggleButton.getBackground());
                buyButton.setForeground(buyToggleButton.getForeground());
                buyButton.setText(viewBasicBundle.getString("buyName"));
            }
        });
        // The pairs are linked only after all four toggles exist. setOppositeButton re-applies the
        // button's current state, which forces its partner to the opposite selection.
        sellToggleButton.setOppositeButton(shortToggleButton);
        shortToggleButton.setOppositeButton(sellToggleButton);
        buyToggleButton.setOppositeButton(coverToggleButton);
        coverToggleButton.setOppositeButton(buyToggleButton);
        // Its listener, DestinationActionListener2, runs the whole per-destination update chain.
        destinationCombo = new NeoDestinationComboBox(this);
        destinationCombo.setToolTipText(viewBasicBundle.getString("destinationTooltip"));
        destinationCombo.addActionListener(new DestinationActionListener2());
        orderTypeCombo = new OrderTypeComboBox(this);
        orderTypeCombo.setToolTipText(viewBasicBundle.getString("orderTypeTooltip"));
        orderTypeCombo.addActionListener(new OrderTypeComboActionListener());

        orderTypeCombo.setPrototypeDisplayValue("XXXXXX");
        orderTypeCombo.setMaximumRowCount(15);
        // Peg choices come from updatePegging or updateIncaPegging. The combo is enabled only for
        // order type 24 in OrderTypeComboActionListener.
        pegCombo = new JComboBox<>();
        pegCombo.setToolTipText(viewBasicBundle.getString("pegTypeTooltip"));
        pegCombo.addActionListener(new jcbPeggingActionListener());
        pegCombo.setPrototypeDisplayValue("XXXXXX");
        pegCombo.setMaximumRowCount(15);
        pegOffsetField = SpinnerSkin.createStyledPriceSpinner(SpinnerSkin.Style.NORMAL, 5, true);
        pegOffsetField.setToolTipText(viewBasicBundle.getString("pegOffsetTooltip"));
        initSpinnerMinimumSize(pegOffsetField);
        reserveField = SpinnerSkin.createStyledINCASpinner(SpinnerSkin.Style.NORMAL, 4); // default of 4 columns
        reserveField.setToolTipText(viewBasicBundle.getString("reserveTooltip"));
        initSpinnerMinimumSize(reserveField);
        // Term combo. TermComboActionListener reacts to its selection, and addTerm reads it when
        // building the order.
        termExpireCombo = new OETermComboBox(this);
        termExpireCombo.addActionListener(new TermComboActionListener());
        termExpireCombo.setToolTipText(viewBasicBundle.getString("termExpireTooltip"));
        termExpireCombo.setPrototypeDisplayValue("XXXXX");
        FormLayout layout = new FormLayout("d:grow, d:grow, d:grow, d:grow, d:grow, d:grow", "fill:pref");
        CellConstraints cell = new CellConstraints();
        JPanel secondRow = new JPanel(layout);
        secondRow.add(destinationCombo, cell.xy(1, 1));
        secondRow.add(orderTypeCombo, cell.xy(2, 1));
        secondRow.add(pegCombo, cell.xy(3, 1));
        secondRow.add(pegOffsetField, cell.xy(4, 1));
        secondRow.add(reserveField, cell.xy(5, 1));
        secondRow.add(termExpireCombo, cell.xy(6, 1));
        return secondRow;
    }

    private JPanel initThirdRow() {
        minFillField = SpinnerSkin.createStyledINCASpinner(SpinnerSkin.Style.NORMAL, 5);
        minFillField.setToolTipText(viewBasicBundle.getString("minFillTooltip"));
        displayRangeField = SpinnerSkin.createStyledSizeSpinner(SpinnerSkin.Style.NORMAL, 5);
        displayRangeField.setToolTipText(viewBasicBundle.getString("displayRangeTooltip"));
        // Starts hidden. It shares grid cell (2,1) with displayField, and updateDisplayRange
        // decides which of the two is visible.
        displayRangeField.setVisible(false);
        displayField = SpinnerSkin.createStyledSizeSpinner(SpinnerSkin.Style.NORMAL, 5);
        displayField.setToolTipText(viewBasicBundle.getString("displayTooltip"));
        displayOffsetField = SpinnerSkin.createStyledPriceSpinner(SpinnerSkin.Style.NORMAL, 5, false);
        displayOffsetField.setToolTipText(viewBasicBundle.getString("displayOffsetTooltip"));
        // Filled from priorityList. createOrderMessage maps ECN, TIME and SIZE to a field value
        // and ignores other entries.
        priorityCombo = new AutoCompleteComboBox(priorityList);
        priorityCombo.setToolTipText(viewBasicBundle.getString("priorityTooltip"));
        stopPriceField = SpinnerSkin.createStyledPriceSpinner(SpinnerSkin.Style.NORMAL, 5, true);
        stopPriceField.setColumns(5);
        stopPriceField.setToolTipText(viewBasicBundle.getString("stopPriceTooltip"));
        // The checkbox gates the preferred market maker text. The field stays disabled until the
        // box is ticked, and createOrderMessage reads it only when the box is ticked.
        prefmmCheckBox = new JCheckBox("");
        prefmmCheckBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                prefmmField.setEnabled(prefmmCheckBox.isSelected());
            }
        });
        prefmmField = new JTextField(6);
        prefmmField.setToolTipText(viewBasicBundle.getString("prefmmTooltip"));
        prefmmField.setEnabled(false);
        CellConstraints cell = new CellConstraints();
        prefmmPanel = new JPanel(new FormLayout("d, d:grow", "fill:d:grow"));
        prefmmPanel.add(prefmmCheckBox, cell.xy(1, 1));
        prefmmPanel.add(prefmmField, cell.xy(2, 1));
        FormLayout layout = new FormLayout("d:grow, d:grow, d:grow, d:grow, d:grow", "fill:d");
        JPanel thirdRow = new JPanel(layout);
        thirdRow.add(minFillField, cell.xy(1, 1));
        thirdRow.add(displayRangeField, cell.xy(2, 1));
        thirdRow.add(displayField, cell.xy(2, 1));
        thirdRow.add(displayOffsetField, cell.xy(3, 1));
        thirdRow.add(stopPriceField, cell.xy(4, 1));
        thirdRow.add(prefmmPanel, cell.xy(5, 1));
        return thirdRow;
    }

    private JPanel initFourthRow() {
        sessionsField = new JTextField(4);
        // LimitedLengthDocument caps the session text at 15 characters, even though the field is
        // only four columns wide.
        sessionsField.setDocument(new LimitedLengthDocument(15));
        sessionsField.setToolTipText(viewBasicBundle.getString("sessionsTooltip"));
        // These toggle texts, not their selection states, are what createOrderMessage and
        // saveLayout read. AccountTypeListener and PartialListener rewrite the text whenever the
        // selection changes.
        cashMarginToggleButton = new JToggleButton(OrderEntryStrings.LABEL_ATYPE_CASH);
        partialAONToggleButton = new JToggleButton(OrderEntryStrings.LABEL_ATYPE_MARGIN);
        solicitedButton = new JCheckBox(OrderEntryStrings.SOLICITED_STRING);
        proactiveButton = new JCheckBox(OrderEntryStrings.PROACTIVE_STRING);
        cashMarginToggleButton.setMargin(new Insets(2, 4, 2, 4));
        partialAONToggleButton.setMargin(new Insets(2, 4, 2, 4));
        solicitedButton.setMargin(new Insets(0, 0, 0, 0));
        proactiveButton.setMargin(new Insets(0, 0, 0, 0));
        solicitedButton.setBorder(BorderFactory.createEmptyBorder());
        proactiveButton.setBorder(BorderFactory.createEmptyBorder());
        // The brand flag greys out the solicited checkbox. createOrderMessage only looks at the
        // checkbox while it is enabled, so this also keeps the solicited value out of orders.
        if (CompanyBrand.booleanValue("disableSolicitedCheckbox")) {
            solicitedButton.setEnabled(false);
        }
        // Columns: sessions, gap, cash/margin toggle (at least 70px), part/AON toggle (at least
        // 60px), gap, solicited, gap, proactive, then a growing filler. The toggles span the 1px
        // bottom row too.
        FormLayout layout = new FormLayout("d, 3dlu, [70px,d], [60px,d], 5dlu, d, 5dlu, d, d:grow", "3dlu, fill:pref, 1px");
        JPanel fourthRow = new JPanel(layout);
        CellConstraints cell = new CellConstraints();
        fourthRow.add(sessionsField, cell.xy(1, 2));
        fourthRow.add(cashMarginToggleButton, cell.xywh(3, 2, 1, 2));
        fourthRow.add(partialAONToggleButton, cell.xywh(4, 2, 1, 2));
        fourthRow.add(solicitedButton, cell.xy(6, 2));
        fourthRow.add(proactiveButton, cell.xy(8, 2));
        return fourthRow;
    }

    public void initToolBar() {
        // The toolbar is built knowing whether the ticket was launched by click trading;
        // addToolBarListeners then hooks up the expert item.
        toolBar = new OEToolBar(this, 1, true, true, launchedByClickTrading());
        addToolBarListeners();
    }

    /**
     * Adds the listeners to the associated JToolBar.
     */
    @Override
    protected void addToolBarListeners() {
        super.addToolBarListeners();
        OEToolBar oetb = getToolBar();
        if (oetb != null) {
            expertActionListener = new ActionExpertActionListener();
            oetb.addActionListener(OEMenuConstants.MENU_ITEM_EXPERT, expertActionListener);
        }
    }

    /**
     * Removes the listeners to the associated JToolBar.
     */
    @Override
    protected void removeToolBarListeners() {
        super.removeToolBarListeners();
        OEToolBar oetb = getToolBar();
        if (oetb != null) {
            oetb.removeActionListener(OEMenuConstants.MENU_ITEM_EXPERT, expertActionListener);
        }
    }

    /**
     * Replaces the limit price with "MKT" and disables the field. It does nothing when the field
     * is already disabled, or while isLaunchedByClickTrading or clickTradingSymbolCycled is set,
     * so a price filled from a click-trading message is kept.
     */
    protected void disablePrice() {
        if (limitPriceField.isEnabled() && !isLaunchedByClickTrading && !clickTradingSymbolCycled) {
            limitPriceField.setText("MKT");
            limitPriceField.setEnabled(false);
        }
    }

    /**
     * Re-enabling refills the price through defaultPrice, replacing the MKT text. A field that is
     * already enabled keeps whatever it holds.
     */
    protected void enablePrice() {
        if (!limitPriceField.isEnabled()) {
            limitPriceField.setEnabled(true);
            defaultPrice();
        }
    }

    /**
     * Both stop methods refresh the price spinners' symbol data and clear the stop text, but only
     * when the field is changing state; a repeated call leaves the text alone.
     */
    protected void disableStopLimit() {
        if (stopPriceField.isEnabled()) {
            setPriceIncrementsPriceBase();
            stopPriceField.setText(OrderEntryStrings.EMPTY_STRING);
            stopPriceField.setEnabled(false);
        }
    }

    protected void enableStopLimit() {
        if (!stopPriceField.isEnabled()) {
            setPriceIncrementsPriceBase();
            stopPriceField.setText(OrderEntryStrings.EMPTY_STRING);
            stopPriceField.setEnabled(true);
        }
    }

    protected void disableDisplaySize() {
        reserveField.setEnabled(false);
    }

    /**
     * Enabling is conditional: updateReserve decides from the destination flag and the default
     * display size, so the field may stay disabled.
     */
    protected void enableDisplaySize(OEFieldDestination dest) {
        updateReserve(dest);
    }

    /**
     * Filter that InstructionComboBox uses to grey out entries. With destination kind 2 and order
     * type MKT, every name except "Brut-Out" is disabled. A null name, another destination or
     * another order type leaves the entry enabled.
     */
    protected boolean enableInstruction(final String valueStr) {
        boolean enableIt = true;
        if (valueStr != null && destinationIs(2)) {
            OEFieldOrderType orderTypeField = (OEFieldOrderType) orderTypeCombo.getSelectedItem();
            String itemStr = orderTypeField.getDisplayString();
            if (itemStr.equals("MKT")) {
                if (!valueStr.equals("Brut-Out")) {
                    enableIt = false;
                }
            }
        }
        return enableIt;
    }

    public void setParentFrame(MainFrame parentFrame) {
        mainFrame = parentFrame;
        // Montage frames switch the title style; any other frame keeps CONDENSED.
        if (mainFrame instanceof OEMMParentFrame) {
            viewType = OEViewMorph.MONTAGE;
        }
    }

    public void setExpertMode(boolean expert) {
        expertMode = expert;
    }

    public boolean getExpertMode() {
        return expertMode;
    }

    @Override
    public boolean isConnected() {
        // The ticket counts as connected only when the server connection reports authentication
        // status 1. loadLayout and saveLayout skip the account and order fields otherwise.
        return OEServerConnection.authenticationStatus() == 1;
    }

    /**
     * The reserve is enabled only when the destination allows flag 1024 and the symbol's default
     * display size is above zero. For example, a default of "200" enables it, while "0" or no
     * default leaves it disabled. Destination kind 3 uses increment type 2 and the others type 1.
     * The reserve increment is not reset after a click-trading symbol cycle, so a click-traded
     * value survives.
     */
    private void updateReserve(OEFieldDestination destination) {
        String symbolString = getSubscribedSymbolRootString();
        boolean allowit = destination.allows(1024);
        Double dispSize = 0.0;
        // The default is read per symbol and parsed with Double.valueOf, so it must be numeric
        // text; a missing value leaves dispSize at 0.0.
        String defaultDisplaySize = CustomDefaultsUtil.getStringProperty(getSymbolData(), getDefaults(), symbolString, "oe.default.displaySize");
        if (defaultDisplaySize != null) {
            dispSize = Double.valueOf(defaultDisplaySize);
        }
        ViewUtil.setEnabledComponent(reserveField, allowit);
        reserveField.setEnabled(allowit && dispSize.intValue() > 0);
        if (destinationIs(destination, 3)) {
            minFillField.setIncrementType(2, 0.0);
            if (!clickTradingSymbolCycled) {
                reserveField.setIncrementType(2, dispSize);
            }
        }
        else {
            minFillField.setIncrementType(1, 0.0);
            if (!clickTradingSymbolCycled) {
                reserveField.setIncrementType(1, dispSize);
            }
        }
        // Both maximums follow the current size so neither can exceed it. SizeDocListener updates
        // them again on every size edit.
        reserveField.setMaximum(sizeField.getDouble());
        minFillField.setMaximum(sizeField.getDouble());
    }

    /**
     * The panel is disabled first, then re-enabled according to flag 1 only when the destination
     * allows flag 4194304 and is not kind 3. The text and the checkbox are cleared on every
     * destination change, so a preferred market maker never carries over to another destination.
     */
    private void updateMM(OEFieldDestination destination) {
        ViewUtil.setEnabledComponent(prefmmPanel, false);
        boolean allowit = destination.allows(1);
        if (destination.allows(4194304) && !destinationIs(destination, 3)) {
            ViewUtil.setEnabledComponent(prefmmPanel, allowit);
        }
        prefmmField.setText(null);
        prefmmCheckBox.setSelected(false);
    }

    /**
     * The display quantity follows flag 32768, except that destination kind 2 disables it. The
     * value is reset to 0 either way.
     */
    private void updateDescret(OEFieldDestination destination) {
        boolean allowit = destination.allows(32768);
        if (destinationIs(destination, 2)) {
            allowit = false;
        }
        displayField.setDouble(0);
        ViewUtil.setEnabledComponent(displayField, allowit);
    }

    /**
     * Min fill is enabled by flag 536870912 alone. Its increment type and maximum are set in
     * updateReserve.
     */
    private void updateMinQty(OEFieldDestination destination) {
        boolean allowit = destination.allows(536870912);
        ViewUtil.setEnabledComponent(minFillField, allowit);
    }

    private void updateDisplay(OEFieldDestination destination) {
        OEFieldOrderType orderTypeF = (OEFieldOrderType) orderTypeCombo.getSelectedItem();
        boolean allowit = false;
        if (orderTypeF == null) {
            allowit = destination.allows(1073741824);
        }
        else {
            int orderType = orderTypeF.getInteger();
            allowit = destination.allows(1073741824) && (orderType == 1 || orderType == 24);
        }
        allowit = destination.allows2(2048);
        // Listed symbols at destination kind 2 never get a display offset.
        if (isListed() && destinationIs(destination, 2)) {
            allowit = false;
        }
        // For kind 3 the offset also needs order type 24. A missing order type maps to -1 here,
        // which keeps the field disabled.
        if (destinationIs(destination, 3)) {
            int orderType = orderTypeF != null ? orderTypeF.getInteger() : -1;
            allowit = allowit && (orderType == 24);
        }
        // The offset is reset to 0.0 whatever the outcome.
        ViewUtil.setEnabledComponent(displayOffsetField, allowit);
        displayOffsetField.setPrice(0.0);
    }

    /**
     * The checkbox reads "passive" for destination kind 1 and "proactive" for the others. It is
     * enabled by allows2 flag 1048576 and cleared, so a previous choice never carries over.
     */
    private void updateProactive(OEFieldDestination destination) {
        boolean allowit = destination.allows2(1048576);
        if (destinationIs(destination, 1)) {
            proactiveButton.setText(OrderEntryStrings.resourceHandler.getString("field.label." + "passive"));
        }
        else {
            proactiveButton.setText(OrderEntryStrings.resourceHandler.getString("field.label." + "proactive"));
        }
        ViewUtil.setEnabledComponent(proactiveButton, allowit);
        proactiveButton.setSelected(false);
    }

    private void updateSolicited(OEFieldDestination destination) {
        // Logs the destination on output channel 47 and clears the selection; whether the box is
        // enabled is left as initFourthRow set it.
        StringOut.println(47, destination.getDisplayString());
        solicitedButton.setSelected(false);
    }

    private void updateDisplayPrice(OEFieldDestination destination) {
        // Logs the destination and resets the display price to 0.0. Whether the field is enabled
        // is decided later by the order type and peg listeners.
        StringOut.println(47, destination.getDisplayString());
        displayPriceField.setPrice(0.0);
    }

    /**
     * The range field is shown in place of the display quantity when the destination allows the
     * range (allows2 flag 2097152) but not discretion (flag 32768). For kind 1 the range is
     * enabled only while the reserve is enabled, so updateReserve must run first, as it does in
     * DestinationActionListener2.
     */
    private void updateDisplayRange(OEFieldDestination destination) {
        if (destination != null) {
            boolean allowitD = destination.allows(32768);
            boolean allowitDR = destination.allows2(2097152);
            boolean showit = allowitDR && !allowitD;
            displayRangeField.setVisible(showit);
            displayField.setVisible(!showit);
            boolean enableIt = allowitDR;
            if (destinationIs(destination, 1)) {
                enableIt = enableIt && reserveField.isEnabled();
            }
            ViewUtil.setEnabledComponent(displayRangeField, enableIt);
            displayRangeField.setDouble(0);
        }
    }

    /**
     * Keeps the previous selection and re-selects it in the new list, which is sorted with
     * OEFieldComparator. If the previous type is missing from the new list, the combo keeps
     * whatever the new model selects.
     */
    private void updateOrderType(OEFieldDestination destination) {
        Object saveOType = orderTypeCombo.getSelectedItem();
        orderTypeCombo.removeAllItems();
        Vector<OEFieldOrderType> orderTypeList = getOrderTypeList(destination);
        Collections.sort(orderTypeList, new OEFieldComparator());
        orderTypeCombo.setModel(new DefaultComboBoxModel<OEFieldOrderType>(orderTypeList));
        orderTypeCombo.setSelectedItem(saveOType);
    }

    /**
     * Sessions are allowed by allows2 flag 16777216 and the text is cleared on each destination
     * change.
     */
    private void updateSessions(OEFieldDestination destination) {
        boolean allowit = destination.allows2(16777216);
        ViewUtil.setEnabledComponent(sessionsField, allowit);
        sessionsField.setText(null);
    }

    /**
     * Runs later on the event thread. It copies the services key from the global defaults into
     * this ticket's defaults and activates that service. It then refreshes the destinations,
     * copies the remaining global defaults, re-applies them and recolours the side buttons. The
     * order matters: the destinations must exist before updateDefaults selects defaults among
     * them.
     */
    @Override
    protected void updateService(boolean isSettingsChange) {
        new InvokeLater() {
            @Override
            public void run() {
                svcLog.debug("updating service");
                OrderEntryDefaults globalDefaults = OESettingsData.getDefaults();
                String serviceProp = globalDefaults.getProperty(null, "oe.key.services");
                getDefaults().setProperty(null, "oe.key.services", serviceProp);
                OEServerConnection.getActiveService(serviceProp);
                updateDests();
                copyGlobalDefaultsToLocal(globalDefaults);
                updateDefaults(getDefaults(), false);
                updateSideColors();
            }
        }.invoke();
    }

    /**
     * Returns -1 for a null message or a missing field, so callers can fall back to another field.
     * A field present with a negative value looks the same as a missing one.
     */
    @Override
    protected int OEMessageGetFieldIntValue(OEMessage message, int fieldID) {
        int retInt = -1;
        if (message != null) {
            OEFieldLong field = message.getLong(fieldID);
            if (field != null) {
                retInt = field.getInteger();
            }
        }
        return retInt;
    }

    /**
     * Size lookup order is 0xFF04, then 36, then 22. For example, a message without 0xFF04 or 36
     * but with 22=300 yields 300. A position message whose 0xFF04 is 0 returns 0 at once without
     * trying the other fields. The result is -1 when none is present, and callers skip negative
     * sizes.
     */
    @Override
    protected double getOrderSize(OEMessage message) {
        int position = OEMessageGetFieldIntValue(message, 0xFF04);
        if (position == 0 && message instanceof OEPositionMessage) {
            return position;
        }
        if (position < 0) {
            position = OEMessageGetFieldIntValue(message, 36);
        }
        if (position < 0) {
            position = OEMessageGetFieldIntValue(message, 22);
        }
        return position;
    }

    /**
     * A blank symbol falls back to the default set ID, so the per-symbol lookups still find
     * values. Any failure while applying is logged and printed, not thrown, leaving the fields set
     * before the failure in place.
     */
    @Override
    public void updateDefaults(OrderEntryDefaults localDefaults) {
        log.debug("OEViewBasic, updating defaults");
        try {
            String symbol = getSubscribedSymbolRootString();
            if (symbol == null || symbol.trim().length() <= 0) {
                symbol = OrderEntryDefaults.getDefaultSetID();
            }
            updateIncrementors(localDefaults, symbol);
            updateRefID(localDefaults);
            orderTypeCombo.setSelectedItem(CustomDefaultsUtil.getStringProperty(getSymbolData(), localDefaults, symbol, "oe.default.orderType"));
            termExpireCombo.setSelectedItem(CustomDefaultsUtil.getStringProperty(getSymbolData(), localDefaults, symbol, "oe.default.tif"));
            setAON(CustomDefaultsUtil.getStringProperty(getSymbolData(), localDefaults, symbol, "oe.default.part"));
            setAccountType();
        }
        catch (Exception e) {
            log.warn(e.getMessage());
            StringOut.printException(e);
        }
    }

    /**
     * With fractional increments, only the limit and stop prices take the fraction string.
     * Otherwise every price spinner gets the decimal step (default 0.1) and the tick multiplier
     * (default 1). The size-like spinners are set below in both cases.
     */
    protected void updateIncrementors(final OrderEntryDefaults defaults, final String defaultSetKey) {
        double increment;
        int multiplier;
        String incType = defaults.getProperty(null, "oe.key.incrementType");
        if (incType.equals("fractional")) {
            limitPriceField.setIncrementFraction(defaults.getProperty(null, "oe.key.fractionalAdjustAmount"));
            stopPriceField.setIncrementFraction(defaults.getProperty(null, "oe.key.fractionalAdjustAmount"));
        }
        else {
            increment = CustomDefaultsUtil.getDoubleProperty(getSymbolData(), defaults, defaultSetKey, "oe.default.decimal.adjust", 0.1);
            multiplier = CustomDefaultsUtil.getIntProperty(getSymbolData(), defaults, defaultSetKey, "oe.default.tick.multiplier", 1);
            limitPriceField.setIncrement(increment);
            limitPriceField.setIncrementMultiplier(multiplier);
            limitPriceField.setSymbolData(getSubscribedSymbolData());
            stopPriceField.setIncrement(increment);
            stopPriceField.setIncrementMultiplier(multiplier);
            stopPriceField.setSymbolData(getSubscribedSymbolData());
            displayPriceField.setIncrement(increment);
            displayPriceField.setIncrementMultiplier(multiplier);
            displayPriceField.setSymbolData(getSubscribedSymbolData());
            pegOffsetField.setIncrement(increment);
            pegOffsetField.setIncrementMultiplier(multiplier);
            pegOffsetField.setSymbolData(getSubscribedSymbolData());
            displayOffsetField.setIncrement(increment);
            displayOffsetField.setIncrementMultiplier(multiplier);
            displayOffsetField.setSymbolData(getSubscribedSymbolData());
        }
        double d;
        try {
            // Uses the default locale's NumberFormat, so in an English locale "1,000" parses as
            // 1000. Text that fails to parse falls back to a step of 100.
            Number numberVal = NumberFormat.getInstance().parse(CustomDefaultsUtil.getStringProperty(getSubscribedSymbolData(), defaults, defaultSetKey,
                    "oe.default.size"));
            d = numberVal.doubleValue();
        }
        catch (ParseException e) {
            d = 100;
        }

        // Size steps by lot size from the symbol data. Min fill, reserve and display range step by
        // the default size: a default of 100 moves them in 100s.
        sizeField.setLotSizeSpinning(true);
        sizeField.setIncrement(getSubscribedSymbolData());
        minFillField.setIncrement(d);
        reserveField.setIncrement(d);
        displayRangeField.setIncrement(d);
        // Gives the price spinners the subscribed symbol data again, for both increment modes.
        updateIncrementersSymbolData(subscribedSymbolData);
    }

    /**
     * One peg name is added per destination flag, from 2097152 (Best) to 134217728 (WinPeg). For
     * kind 3, Last is added only for listed symbols. An empty result becomes the single NONE
     * entry. The names are sorted before they become the model, so flags for Primary and Best give
     * [Best, Primary].
     */
    private void updatePegging(OEFieldDestination destination) {
        peggingCollection.clear();
        pegCombo.removeAllItems();
        if (destination.allows(2097152)) {
            peggingCollection.add("Best");
        }
        if (destination.allows(4194304)) {
            if (destinationIs(destination, 3)) {
                if (isListed()) {
                    peggingCollection.add("Last");
                }
            }
            else {
                peggingCollection.add("Last");
            }
        }
        if (destination.allows(8388608)) {
            peggingCollection.add("Market");
        }
        if (destination.allows(16777216)) {
            peggingCollection.add("Midp");
        }
        if (destination.allows(33554432)) {
            peggingCollection.add("Opening");
        }
        if (destination.allows(67108864)) {
            peggingCollection.add("Primary");
        }
        if (destination.allows(134217728)) {
            peggingCollection.add("WinPeg");
        }
        if (peggingCollection.isEmpty()) {
            peggingCollection.add(OrderEntryStrings.NONE_STRING);
        }
        Collections.sort(peggingCollection);
        pegCombo.setModel(new DefaultComboBoxModel<String>(peggingCollection));
    }

    /**
     * Narrower peg list for the AMI instruction at destination kind 3: Midp, Primary and WinPeg
     * from their flags, else NONE, sorted like updatePegging.
     */
    private void updateIncaPegging(OEFieldDestination destination) {
        peggingCollection.clear();
        pegCombo.removeAllItems();
        if (destination.allows(16777216)) {
            peggingCollection.add("Midp");
        }
        if (destination.allows(67108864)) {
            peggingCollection.add("Primary");
        }
        if (destination.allows(134217728)) {
            peggingCollection.add("WinPeg");
        }
        if (peggingCollection.isEmpty()) {
            peggingCollection.add(OrderEntryStrings.NONE_STRING);
        }
        Collections.sort(peggingCollection);
        pegCombo.setModel(new DefaultComboBoxModel<>(peggingCollection));
    }

    /**
     * A custom destination overrides the combo's selection. With a destination, the pegging
     * strategy list is loaded and kind 2 preselects "Brut-Out". Without one, an AlgoStrategyList
     * built from a null name and the symbol data is installed.
     */
    private void updateInstructionsForIncaPegging() {
        OEFieldDestination destField = null;
        String destName = null;
        Object obj = destinationCombo.getSelectedItem();
        if (obj instanceof OEFieldDestination) {
            destField = (OEFieldDestination) obj;
            destName = destField.getDestination();
        }
        if (isCustomDest) {
            destField = customDestParent;
            destName = customDestName;
        }
        if (destField != null) {
            AlgoStrategyList list = AlgoStrategyUtil.getStrategyListForIncaPegging(destName, getSubscribedSymbolData());
            exDestCombo.setAlgoStrategyList(list);
            if (destinationIs(2)) {
                exDestCombo.setSelectedItem("Brut-Out");
            }
        }
        else {
            AlgoStrategyList list = new AlgoStrategyList(destName, getSubscribedSymbolData());
            exDestCombo.setAlgoStrategyList(list);
        }
    }

    /**
     * The order fields are restored only when connected, because the symbol, destinations and
     * accounts depend on the server. The symbol is skipped for click-trading launches, so the
     * clicked symbol stays. The font, the side texts, the expert mode and the broker panel state
     * are restored whether or not the ticket is connected.
     */
    @Override
    public void loadLayout(String name, SettingsData layout) {
        super.loadLayout(name, layout);
        String layoutName = name;
        String layoutItem = null;
        if (isConnected()) {
            layoutItem = layout.get(layoutName + SYMBOL_ID);
            if (layoutItem != null && !launchedByClickTrading()) {
                symbolField.setText(layoutItem, false);
            }
            int linkedValue = getLinkedValue(name, layout);
            log.debug(name + ", linked= " + linkedValue);
            if (getToolBar() != null) {
                getToolBar().getLinkButton().setLinked(linkedValue);
            }
            layoutItem = layout.get(layoutName + ORDERTYPE_ID);
            if (layoutItem != null) {
                orderTypeCombo.setSelectedItem(layoutItem);
            }
            layoutItem = layout.get(layoutName + TIME_IN_FORCE);
            if (layoutItem != null) {
                termExpireCombo.setSelectedItem(layoutItem);
            }
            layoutItem = layout.get(layoutName + DESTINATION);
            if (layoutItem != null) {
                destinationCombo.setSelectedItem(layoutItem);
            }
            layoutItem = layout.get(layoutName + RESTRICTION);
            if (layoutItem != null) {
                setAON(layoutItem);
            }

            layoutItem = layout.get(layoutName + ACCOUNT_TYPE);
            if (layoutItem != null) {
                setAccountType(layoutItem);
            }

            layoutItem = layout.get(layoutName + ACCOUNT_NAME);
            if (layoutItem != null) {
                setAccountIfPresent(layoutItem);
            }
        }
        Font font = layout.getFont(layoutName, getCurrentFont());
        changeFont(font);
        // A saved short or cover text selects that side toggle. Any other saved text leaves the
        // long side selected.
        layoutItem = layout.get(layoutName + SELL_SHORT);
        if (layoutItem != null) {
            String shortName = viewBasicBundle.getString("shortName");
            if (shortName != null) {
                if (layoutItem.equalsIgnoreCase(shortName)) {
                    shortToggleButton.setSideSelected(true);
                }
            }
        }

        layoutItem = layout.get(layoutName + BUY_COVER);
        if (layoutItem != null) {
            String coverName = viewBasicBundle.getString("coverName");
            if (coverName != null) {
                if (layoutItem.equalsIgnoreCase(coverName)) {
                    coverToggleButton.setSideSelected(true);
                }
            }
        }

        // Expert mode is restored into the field and the toolbar button. The fourth row's
        // visibility itself follows later viewMore calls, not this method.
        layoutItem = layout.get(layoutName + EXPAND_ID);
        if (layoutItem != null) {
            Boolean expand = Boolean.valueOf(layoutItem);
            expertMode = expand.booleanValue();
            if (expertMode) {
                Component comp = getToolBar().getComponent(OEMenuConstants.MENU_ITEM_EXPERT);
                if (comp instanceof AbstractButton) {
                    ((AbstractButton) comp).setSelected(expertMode);
                }
            }
        }

        // Missing key defaults to expanded.
        boolean brokerFieldsExpanded = layout.getBoolean(layoutName + BROKER_FIELDS_EXPANDED_ID, true);
        setBrokerFieldsExpanded(brokerFieldsExpanded);
    }

    /**
     * Mirrors loadLayout: the order-related keys are written only when connected, and the font,
     * expert flag, side texts and broker panel state are written always. A custom destination is
     * saved by its combo string; a regular one by its destination name.
     */
    @Override
    public void saveLayout(String name, SettingsData layout) {
        super.saveLayout(name, layout);
        String layoutName = name;
        log.debug("Saving layout= " + layoutName);
        String tempString = null;
        if (isConnected()) {
            tempString = getSubscribedSymbolString();
            if (tempString != null) {
                layout.put(layoutName + SYMBOL_ID, tempString);
            }
            log.debug("Symbol= " + tempString);
            Object obj = orderTypeCombo.getSelectedItem();
            if (obj instanceof OEFieldOrderType) {
                OEFieldOrderType otypeF = (OEFieldOrderType) obj;
                layout.put(layoutName + ORDERTYPE_ID, otypeF.getDisplayString());
            }
            tempString = (String) termExpireCombo.getSelectedItem();
            if (tempString != null) {
                layout.put(layoutName + TIME_IN_FORCE, tempString);
            }
            obj = destinationCombo.getSelectedItem();
            if (obj instanceof OEFieldDestination) {
                OEFieldDestination destF = (OEFieldDestination) obj;
                layout.put(layoutName + DESTINATION, destF.getDestination());
            }
            else if (obj instanceof String) {
                layout.put(layoutName + DESTINATION, (String) destinationCombo.getSelectedItem());
            }

            // The restriction and account type are saved as the toggle texts, which setAON and
            // setAccountType(String) accept back on load.
            layout.put(layoutName + RESTRICTION, partialAONToggleButton.getText());

            String accountTypeString = cashMarginToggleButton.getText();
            if (accountTypeString != null) {
                layout.put(layoutName + ACCOUNT_TYPE, accountTypeString);
            }

            Object selectedItem = getAccountInfo();
            if (selectedItem instanceof OEMessageAccount) {
                OEMessageAccount account = (OEMessageAccount) selectedItem;
                String accountName = account.getDisplayName();
                if (accountName != null && accountName.length() > 0) {
                    layout.put(layoutName + ACCOUNT_NAME, accountName);
                }
            }
        }
        layout.putFont(layoutName, getCurrentFont());
        layout.put(layoutName + EXPAND_ID, String.valueOf(expertMode));
        layout.put(layoutName + SELL_SHORT, sellButton.getText());
        layout.put(layoutName + BUY_COVER, buyButton.getText());
        layout.putBoolean(layoutName + BROKER_FIELDS_EXPANDED_ID, isBrokerFieldsExpanded());
    }

    /**
     * Rebuilds the instruction combo for the current destination or custom destination. With
     * resetDefaults the previous selection is discarded, so the preference cascade in
     * getDefaultExDestSelection decides. A custom destination always gets its own strategy in the
     * list and selects index 0 there. The broker strategy panel is then refreshed for whatever
     * ended up selected.
     */
    private void updateInstructions(boolean resetDefaults) {
        Object obj = destinationCombo.getSelectedItem();
        String symbolString = getSubscribedSymbolRootString();
        // With no real destination selected, only the default instruction is applied, and the
        // broker panel is left alone.
        if (!(obj instanceof OEFieldDestination) && !isCustomDest) {
            exDestCombo.setSelectedItem(CustomDefaultsUtil.getStringProperty(getSymbolData(), getDefaults(), symbolString, "oe.default.instruction"));
        } else {
            exDestCombo.setEnabled(true);
            OEFieldDestination destField = null;
            String destName = null;
            if (isCustomDest) {
                destField = customDestParent;
                destName = customDestName;
            } else {
                destField = (OEFieldDestination) obj;
                destName = destField.getDestination();
            }
            String lastSelection = exDestCombo.getSelectedStrategyName();
            if (resetDefaults) {
                lastSelection = null;
            }
            SymbolData sd = getSubscribedSymbolData();
            AlgoStrategyList list = AlgoStrategyUtil.getStrategyList(destName, sd, true, true);
            // isStrategyList decides later whether createOrderMessage sends the strategy fields or
            // the plain instruction field.
            if (list.isStrategyList()) {
                isStrategyList = true;
            } else {
                isStrategyList = false;
            }
            if (isCustomDest) {
                list = new AlgoStrategyList(destName, sd);
                list.addAlgoStrategyIfMissing(customDestStrategy);
            }
            exDestCombo.setAlgoStrategyList(list);
            if (destinationIs(2)) {
                exDestCombo.setSelectedItem("Brut-Out");
                // market orders to this destination take no instruction
                Object otype = orderTypeCombo.getSelectedItem();
                if (otype instanceof OEFieldOrderType) {
                    OEFieldOrderType otypeF = (OEFieldOrderType) otype;
                    if (otypeF.getInteger() == 0) {
                        exDestCombo.setEnabled(false);
                    }
                }
            }
            String exdest = null;
            if (isCustomDest) {
                exdest = customDestStrategy;
            } else {
                exdest = getDefaultExDestSelection(destName, symbolString, list, isStrategyList, lastSelection);
            }
            // When no default matches, the first entry is chosen; an empty list selects index -1
            // (nothing).
            if (Util.isNotEmpty(exdest) && !isCustomDest) {
                exDestCombo.setSelectedItem(exdest);
            } else {
                if (exDestCombo.getItemCount() > 0) {
                    exDestCombo.setSelectedIndex(0);
                } else {
                    exDestCombo.setSelectedIndex(-1);
                }
            }

            if (!isCustomDest) {
                exdest = exDestCombo.getSelectedStrategyName();
            }
            updateBrokerStrategySettingsPanel(destField, exdest);
        }
    }

    /**
     * The choice cascades: the last selection if it is still listed; then the preferred exdest or
     * instruction, used only when the preferred destination equals this destination; then the
     * destination's configured default exdest; then NONE when listed. Each candidate must be in
     * the list. For example, a last selection "VWAP" that is missing falls through to the
     * preferences. The result can be null, and the caller then selects the first entry.
     */
    private String getDefaultExDestSelection(String destination, String symbolString, AlgoStrategyList exDestList, boolean isStrategy, String lastSelection) {
        String selection = null;
        if (Util.isNotEmpty(lastSelection) && exDestList.contains(lastSelection)) {
            selection = lastSelection;
        }
        if (Util.isEmpty(selection)) {
            String prefDest = CustomDefaultsUtil.getStringProperty(getSymbolData(), getDefaults(), symbolString, "oe.default.destination");
            if (Util.equals(destination, prefDest)) {
                String prefExDest;
                if (isStrategy) {
                    prefExDest = CustomDefaultsUtil.getStringProperty(getSymbolData(), getDefaults(), symbolString, "oe.default.exdest");
                } else {
                    prefExDest = CustomDefaultsUtil.getStringProperty(getSymbolData(), getDefaults(), symbolString, "oe.default.instruction");
                }
                if (Util.isNotEmpty(prefExDest) && exDestList.contains(prefExDest)) {
                    selection = prefExDest;
                }
            }
        }
        if (Util.isEmpty(selection)) {
            String defaultExDest = OEDestinations.getDefaultExDestination(destination, exDestList.getNameList());
            if (Util.isNotEmpty(defaultExDest) && exDestList.contains(defaultExDest)) {
                selection = defaultExDest;
            }
        }
        if (Util.isEmpty(selection)) {
            if (exDestList.contains(OrderEntryStrings.NONE_STRING)) {
                selection = OrderEntryStrings.NONE_STRING;
            }
        }
        return selection;
    }

    /**
     * Ignores events it sent itself, so a change it made does not bounce back to it.
     */
    @Override
    public void oeViewLockedChanged(boolean locked, Object source) {
        if (source == this) {
            return;
        }
        OEToolBar toolBar = getToolBar();
        if (toolBar != null) {
            toolBar.setWindowLayoutLocked(locked);
        }
    }

    @Override
    public void oeViewToolBarVisible(boolean visible, Object source) {
        if (source == this) {
            return;
        }
        // Toggles only when the state differs, which keeps repeated broadcasts idempotent.
        if (super.isToolBarVisible() != visible) {
            super.toggleToolBar();
        }
    }

    @Override
    public void oeViewAccountChanged(OEMessageAccount account, Object source) {
        if (source == this) {
            return;
        }
        OEToolBar oetb = getToolBar();
        if (oetb != null) {
            try {
                oetb.setAccountNumber(account.getAccountNumber());
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A null account is ignored. Otherwise the account type toggles and the frame title are
     * refreshed after the account is stored.
     */
    @Override
    public void setAccount(OEMessageAccount account) {
        if (account != null) {
            super.setAccountInfo(account);
            setAccountType();
            getMainFrame().setTitle(computeTitle());
        }
    }

    /**
     * Applies a message held back until the symbol was ready, then clears it, so it is applied
     * once. The account comes from field 64793 as a display name, else 60 as a number, else 24 as
     * a display name. Then the destination, order type, limit price, side, reference ID and size
     * are applied.
     */
    @Override
    public void setDefaultsDeferred() {
        OEMessage message = deferredDefaults;
        if (message != null) {
            // The current destination and the preferred market maker checkbox are read before
            // setAccount runs, because an account change can alter them.
            Object currentDest = destinationCombo.getSelectedItem();
            boolean selectNet = prefmmCheckBox.isSelected();
            OEField field = message.findField(64793);
            if (field instanceof OEFieldString) {
                setAccount(OEServerConnection.getAccountCollection().getAccountByDisplayName(((OEFieldString) field).getString()));
            }
            else {
                field = message.findField(60);
                if (field instanceof OEFieldLong) {
                    int accountNumber = ((OEFieldLong) field).getInteger();
                    setAccount(OEServerConnection.getAccountCollection().getAccount(accountNumber));
                }
                else {
                    field = message.findField(24);
                    if (field instanceof OEFieldString) {
                        setAccount(OEServerConnection.getAccountCollection().getAccountByDisplayName(((OEFieldString) field).getString()));
                    }
                }
            }

            // When the preferred market maker box is ticked, field 42 goes into that text field
            // instead. Otherwise the destination is selected only if destinationAvailable finds it
            // for the message's symbol.
            field = message.findField(42);
            if (field instanceof OEFieldString) {
                destinationCombo.setSelectedItem(currentDest);
                if (selectNet) {
                    prefmmField.setText(((OEFieldString) field).getString());
                }
                else {
                    String destString = ((OEFieldString) field).getString();
                    SymbolData sd = SymbolDataFactory.newInstance(OEUtil.getFullSymbol(message));
                    if (destinationAvailable(destString, destinationCombo, sd)) {
                        OEFieldDestination dest = AlgoStrategyUtil.getDestination(destString, sd, true);
                        destinationCombo.setSelectedItem(dest);
                    }
                }
            }
            field = message.findField(27);
            if (field instanceof OEFieldOrderType) {
                orderTypeCombo.setSelectedItem(((OEFieldOrderType) field).getDisplayString());
            }
            field = message.findField(61);
            if (field instanceof OEFieldDouble) {
                // A disabled limit price (for example a market order) keeps its MKT text.
                if (limitPriceField.isEnabled()) {
                    double price = ((OEFieldDouble) field).getDouble();
                    limitPriceField.setPrice(price);
                }
            }
            field = message.findField(26);
            if (field instanceof OEFieldTradeType) {
                int ttype = ((OEFieldTradeType) field).getInteger();
                // A contra side replaces the trade type. Clicking the long toggles (for 1 or 2) or
                // the short and cover toggles (for 99 or 3) sets both pairs from it.
                OEField contraSideField = message.findField(65172);
                if (contraSideField instanceof OEFieldLong) {
                    ttype = ((OEFieldLong) contraSideField).getInteger();
                    if (ttype == 1 || ttype == 2) // the contra (opposite) side is buy or sell
                    {
                        sellToggleButton.doClick();
                        buyToggleButton.doClick();
                    }
                    else if (ttype == 99 || ttype == 3) // the contra side is buy cover or sell short
                    {
                        shortToggleButton.doClick();
                        coverToggleButton.doClick();
                    }
                    clearDeferredDefaultsSide(false); // just reset this flag and not the message
                }
                // Types 1 and 4 start from the bid and types 2, 3, 5 and 6 from the ask. Other
                // types leave the price untouched.
                switch (ttype) {
                    case 4:
                    case 1:
                        setPriceIncrementsPriceBase();
                        limitPriceField.setText(getBidString());
                        break;
                    case 2:
                    case 3:
                    case 5:

                    case 6:
                        setPriceIncrementsPriceBase();
                        limitPriceField.setText(getAskString());
                        break;
                }
            }
            field = message.findField(64789);
            if (field instanceof OEFieldString) {
                deferredDefaultsPositionRefId = field.getDataAsString();
                OEToolBar oeToolBar = getToolBar();
                oeToolBar.setRefID(deferredDefaultsPositionRefId);
            }

            // Negative means no size field was found (see getOrderSize), so the size spinner keeps
            // its value.
            double size = getOrderSize(message);
            if (size >= 0) {
                sizeField.setValue(size);
            }
            deferredDefaults = null;
        }
    }

    /**
     * Retries the default price only while an earlier attempt left a placeholder, so live updates
     * do not overwrite a price the user typed.
     */
    public void updatePriceData(SymbolData symbolData) {
        if (getNeedsLimitPrice()) {
            defaultPrice();
        }
    }

    /**
     * The switch itself runs later on the event thread, while the master view is told about the
     * symbol immediately, before the switch has happened.
     */
    @Override
    public void setSymbol(final String symbol) {
        symLog.debug("setting symbol: " + symbol);
        new InvokeLater(symbol) {
            @Override
            public void run() {
                String symbol = (String) getObject();
                setSymbolNow(symbol);
            }
        }.invoke();
        if (getMasterView() != null) {
            getMasterView().notifySymbolChanged(symbol, this);
        }
    }

    public void setSymbolNow(final String symbol) {
        symLog.debug("setting now to:" + symbol);
        // A symbol matching the current order symbol on exchange and any symbology is ignored, so
        // retyping the same symbol does not resubscribe or reset defaults.
        if (SymbolDataUtil.isMatchForExchangeAndAnySymbology(getOrderSymbolData(), symbol)) {
            return;
        }
        switchSymbol(subscribedSymbolData, symbol);
        symbolField.selectAll();
    }

    /**
     * Applies every per-symbol default from the symbol's default set: increments, order type,
     * term, restriction, account type, account, initial size and display size. The display size
     * must be numeric text for Double.valueOf.
     */
    protected void defaultFields() {
        OrderDefaultSet defaultSet = getDefaults().getOrderDefaultSet(getSubscribedSymbolRootString());
        updateIncrementors(getDefaults(), defaultSet.getID());
        orderTypeCombo.setSelectedItem(CustomDefaultsUtil.getStringProperty(getSymbolData(), getDefaults(), defaultSet, "oe.default.orderType"));
        termExpireCombo.setSelectedItem(CustomDefaultsUtil.getStringProperty(getSymbolData(), getDefaults(), defaultSet, "oe.default.tif"));
        setAON(CustomDefaultsUtil.getStringProperty(getSymbolData(), getDefaults(), defaultSet, "oe.default.part"));
        setAccountType(CustomDefaultsUtil.getStringProperty(getSymbolData(), getDefaults(), defaultSet, "oe.default.accountType"));
        setAccount(CustomDefaultsUtil.getStringProperty(getSymbolData(), getDefaults(), defaultSet, "oe.account.name"));
        sizeField.setValue(CustomDefaultsUtil.getStringProperty(getSymbolData(), getDefaults(), defaultSet, "oe.default.initialSize"));
        reserveField.setValue(Double.valueOf(CustomDefaultsUtil.getStringProperty(getSymbolData(), getDefaults(), defaultSet, "oe.default.displaySize")));
    }

    protected void setAccountType(String key) {
        // The toggle is selected when the key equals the margin label; any other key is shown
        // unselected, with the key as its text.
        cashMarginToggleButton.setSelected(key.equals(OrderEntryStrings.LABEL_ATYPE_MARGIN));
        cashMarginToggleButton.setText(key);
    }

    /**
     * The cash/margin toggle is enabled only for accounts that are both cash and margin. The short
     * toggle is shown only when the account allows short. Without an account, or if the checks
     * throw, the toggle stays disabled and the short toggle keeps its visibility.
     */
    private void setAccountType() {
        boolean cashAccount = false;
        boolean marginAccount = false;
        cashMarginToggleButton.setEnabled(false);
        OEMessageAccount account = getAccountInfo();
        if (account != null) {
            try {
                marginAccount = account.isTypeMargin();
                cashAccount = account.isTypeCash();
                if (marginAccount && cashAccount) {
                    cashMarginToggleButton.setEnabled(true);
                }
                boolean accountIsShort = account.isTypeShort();
                shortToggleButton.setVisible(accountIsShort);
            }
            catch (Exception e) {
            }
        }
    }

    protected void setAON(String key) {
        // The toggle is selected when the key is "AON". The text keeps the key, so getAON sends
        // exactly what was set.
        partialAONToggleButton.setSelected(key.equals("AON"));
        partialAONToggleButton.setText(key);
    }

    protected OEFieldRestrictions getAON() {
        return new OEFieldRestrictions(partialAONToggleButton.getText());
    }

    private void setNeedsLimitPrice(boolean needsPrice) {
        needsLimitPrice = needsPrice;
    }

    private boolean getNeedsLimitPrice() {
        return needsLimitPrice;
    }

    /**
     * Order after a symbol change: plugins, price, destination filters, default destination and
     * instructions, reference IDs, per-symbol defaults, target events, click-trading defaults, and
     * last the deferred message, so messages override the defaults.
     */
    @Override
    protected void changeSymbol() {
        super.changeSymbol();
        symLog.debug("symbol changed");
        if (symbolField != null) {
            if (getMasterView() == null) {
                log.error("Master view not set, unable to generate symbol change event");
            } else {
                notifyPlugins(this, new AutoPluginActionEvent(symbolField, 1, subscribedSymbolData));
            }
        }
        updatePriceData(subscribedSymbolData);
        defaultPrice();
        destinationCombo.setDestinationFilter(null);
        destinationCombo.setExcludedDestinationFilter(null);
        OrderEntryDefaults localDefaults = getDefaults();
        // With cycling on (the default), every per-symbol default is re-applied, except after a
        // click-trading cycle. With cycling off, or when the symbol is the selected target's
        // symbol, only the increments are refreshed, so the target's values stay.
        boolean cycleDefaults = localDefaults.getBooleanProperty(null, "preference.defaults.cycle", true);
        defaultDestinationCombo(getDefaults(), subscribedSymbolData, destinationCombo, cycleDefaults);
        updateInstructions(cycleDefaults);
        OEToolBar oeToolBar = getToolBar();
        oeToolBar.getRefIDComboBox().updateDefaultRefIDList(subscribedSymbolData);
        if (targetHasSetDefaultsSymbolData != null &&
                targetHasSetDefaultsSymbolData.equalsIgnoreCenter(subscribedSymbolData)) {
            cycleDefaults = false;
        }
        if (cycleDefaults) {
            if (!clickTradingSymbolCycled) {
                defaultFields();
            }
        } else {
            OrderDefaultSet defaultSet = getDefaults().getOrderDefaultSet(getSubscribedSymbolRootString());
            if (defaultSet != null) {
                updateIncrementors(getDefaults(), defaultSet.getID());
            }
        }
        if (masterView != null) {
            notifyPlugins(this, new AutoPluginActionEvent(this, 11, subscribedSymbolData));
            NTarget cycledTarget = getSymbolTextField().getCycledTarget();
            if (cycledTarget != null) {
                notifyPlugins(this, new AutoPluginActionEvent(this, 12, cycledTarget));
                getSymbolTextField().clearCycledTarget();
            }
        }
        // Cleared on every symbol change, so a target match suppresses cycling for one change
        // only.
        targetHasSetDefaultsSymbolData = null;
        // The first symbol change of a click-trading launch marks the cycle done; later calls to
        // defaultPrice, notifyOKButton and disablePrice then leave the fields alone.
        if (isLaunchedByClickTrading) {
            clickTradingSymbolCycled = true;
            if (clickTradingMessage != null) {
                setClickTradingDefaultsDeferred();
            }
        }
        if (deferredDefaults != null) {
            setDefaultsDeferred();
        }
    }

    protected void updateIncrementersSymbolData(SymbolData symbolData) {
        limitPriceField.setSymbolData(symbolData);
        displayPriceField.setSymbolData(symbolData);
        pegOffsetField.setSymbolData(symbolData);
        displayOffsetField.setSymbolData(symbolData);
        stopPriceField.setSymbolData(symbolData);
    }

    @Override
    protected void updateSymbol(SymbolData symbolData) {
        updatePriceData(symbolData);
    }

    /**
     * Fills the limit price from the market. When no global-default key is set, or no side price
     * is configured, the priceLink setting is used; otherwise an offset string is applied to the
     * symbol's prices. A NaN price, or a negative one the field doesn't allow, becomes 0. A price
     * of zero, or a disabled field, leaves the text unchanged.
     */
    protected void defaultPrice() {
        if (clickTradingSymbolCycled) {
            return;
        }
        SymbolData sd = getOrderSymbolData();
        double priceVal = 0.00;
        boolean doLoadPrice = getDefaults().getBooleanProperty(null, "oe.view.load.price.market.close", true);
        // Prices load when loading at market close is on (the default) or the market is open.
        // Otherwise the field shows ".00" and needsLimitPrice is set so a later update can retry.
        if (doLoadPrice || (sd != null && sd.isMarketOpen())) {
            if (getDefaults().containsKey(null, "use.global.default_prices")) {  // when set, may use the global order ticket price defaults
                boolean useGlobalDefaults = getDefaults().getBooleanProperty(null, "use.global.default_prices", false);
                String noSidePriceDefault = useGlobalDefaults ? OEUtil.getGlobalOrderTicketPriceDefaults().get("no.side.price") : getDefaults().getProperty(null, "no.side.price");
                if (!Util.isEmpty(noSidePriceDefault)) {
                    priceVal = OEActionUtil.getPriceFromOffsetString(noSidePriceDefault, sd);
                    if (Double.isNaN(priceVal) || priceVal < 0 && !limitPriceField.isAllowNegative()) {
                        priceVal = 0.00;
                    }
                } else {
                    priceVal = getLegacyDefaultPrice();
                }
            } else {
                priceVal = getLegacyDefaultPrice();
            }
            if (priceVal != 0.00 && limitPriceField.isEnabled()) {
                String decimalPlaceString = getDefaults().getProperty(getSubscribedSymbolRootString(), "oe.default.decimal.places", "2");
                int decimalplace = Integer.parseInt(decimalPlaceString);
                StrictRoundDecimalFormat format = new StrictRoundDecimalFormat();
                String priceStringFormatted;
                // Four or more decimal places, or futures-related symbols, take their digits from
                // the display price base. Otherwise the configured places are used (default "2").
                // At least two digits are always shown, so 12.3 becomes "12.30".
                if (decimalplace >= 4 || SymbolDataUtil.isFuturesRelated(getSubscribedSymbolData())) {
                    limitPriceField.setSymbolData(getSubscribedSymbolData());
                    stopPriceField.setSymbolData(getSubscribedSymbolData());
                    format.setMaximumFractionDigits(NumberFormatUtil.getMaxNumFractionDigits(getSymbolDisplayPriceBase()));
                }
                else {
                    format.setMaximumFractionDigits(decimalplace);
                }
                format.setMinimumFractionDigits(2);
                setPriceIncrementsPriceBase();
                priceStringFormatted = format.format(Double.valueOf(priceVal));
                limitPriceField.setText(priceStringFormatted);
            }
            setNeedsLimitPrice(false);
        }
        else {
            if (limitPriceField.isEnabled()) {
                limitPriceField.setText(".00");
            }
            setNeedsLimitPrice(true);
        }
    }

    /**
     * Picks the price that "oe.key.priceLink" names: last (the default), bid or ask. Any other
     * value uses the mid price.
     */
    private double getLegacyDefaultPrice() {
        double priceVal = 0.00;
        String linkPrice = getDefaults().getProperty(null, "oe.key.priceLink", "last");
        if (linkPrice.equals("last")) {
            priceVal = getLastPrice();
        }
        else if (linkPrice.equals("bid")) {
            priceVal = getBidPrice();
        }
        else if (linkPrice.equals("ask")) {
            priceVal = getAskPrice();
        }
        else {
            priceVal = getMidPrice();
        }
        return priceVal;
    }

    /**
     * Gives the price spinners the current symbol data before their text is set, so parsing and
     * ticks use that symbol's price base.
     */
    private void setPriceIncrementsPriceBase() {
        SymbolData symbolData = getSymbolData();
        limitPriceField.setSymbolData(symbolData);
        stopPriceField.setSymbolData(symbolData);
        pegOffsetField.setSymbolData(symbolData);
        displayOffsetField.setSymbolData(symbolData);
        displayPriceField.setSymbolData(symbolData);
    }

    /**
     * Listeners are removed first so no events arrive while the symbol is unsubscribed and the
     * parts are disposed.
     */
    @Override
    public void dispose() {
        removeListeners();
        unsubscribeSymbol(subscribedSymbolData,true);
        symbolField.dispose();
        if (algoStrategyParametersPanel != null) {
            algoStrategyParametersPanel.dispose();
        }
        log.debug("disposed");
    }

    @Override
    public boolean isViewMore() {
        return expertMode;
    }

    /**
     * Shows or hides the fourth row and revalidates the parent. It does not change expertMode
     * itself.
     */
    @Override
    public void viewMore(boolean showit) {
        fourthRow.setVisible(showit);
        Container container = getParent();
        if (container != null) {
            container.validate();
        }
    }

    /**
     * Toggles expert mode and resizes the frame to fit. Montage frames are not packed, because
     * they host other views.
     */
    @Override
    public void viewMore() {
        setExpertMode(!getExpertMode());
        viewMore(getExpertMode());
        MainFrame frame = getMainFrame();
        if (frame != null && !(frame instanceof OEMMParentFrame)) {
            frame.pack();
        }
    }

    @Override
    public void requestInitialFocus() {
        requestInitialFocus(false);
    }

    /**
     * A component set by a click-trading message takes focus instead of the symbol field. inWindow
     * asks for focus right away; otherwise focus is set later on the event thread.
     */
    @Override
    public void requestInitialFocus(boolean inWindow) {
        Component focusComp = (symbolField != null ? symbolField : null);
        if (clickTradingFocusComponent != null) {
            focusComp = clickTradingFocusComponent;
        }
        if (focusComp != null) {
            if (inWindow) {
                focusComp.requestFocusInWindow();
            }
            else {
                NSwingUtils.setFocusInvokeLater(focusComp);
            }
        }
    }

    @Override
    public OEToolBar getToolBar() {
        return (OEToolBar) toolBar;
    }

    /**
     * Swaps the frame's glass pane between the hint overlay and the captured original. Both JFrame
     * and JInternalFrame hosts are handled; for other containers only the pane's visibility
     * changes.
     */
    public void setHintsVisible(boolean visible) {
        Component newGlassPane = null;
        if (visible) {
            newGlassPane = hintOverlay;
        }
        else {
            newGlassPane = originalGlassPane;
        }
        Container container = getMainFrame().getFrame();
        if (container instanceof JFrame) {
            JFrame frame = (JFrame) container;
            frame.getRootPane().setGlassPane(newGlassPane);
        }
        else if (container instanceof JInternalFrame) {
            JInternalFrame frame = (JInternalFrame) container;
            frame.getRootPane().setGlassPane(newGlassPane);
        }
        if (newGlassPane != null) {
            newGlassPane.setVisible(visible);
        }
    }

    /**
     * Returns null when the host is neither a JFrame nor a JInternalFrame.
     */
    protected Component getGlassPane() {
        Component glassPane = null;
        Container container = getMainFrame().getFrame();
        if (container instanceof JFrame) {
            JFrame frame = (JFrame) container;
            glassPane = frame.getRootPane().getGlassPane();
        }
        else if (container instanceof JInternalFrame) {
            JInternalFrame frame = (JInternalFrame) container;
            glassPane = frame.getRootPane().getGlassPane();
        }
        return glassPane;
    }

    protected void setGlassPane(JFrame frame, Component glassPane) {
        frame.getRootPane().setGlassPane(glassPane);
    }

    public void addHotKeys() {
        // Alt+A pressed shows the hint overlay, released hides it
        getInputMap(WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(65, 8, false), "showOverlay");
        getActionMap().put("showOverlay", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                setHintsVisible(true);
            }
        });
        getInputMap(WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(65, 8, true), "hideOverlay");
        getActionMap().put("hideOverlay", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                setHintsVisible(false);
            }
        });
    }

    /**
     * The parent's listeners are added first. The message and service listeners go to the global
     * EventRegistry; the trade and toggle listeners go on this ticket's buttons.
     */
    @Override
    public void addListeners() {
        StringOut.println(47, "-->Adding listeners to OEViewBasic<--");
        super.addListeners();
        messageListener = OEMessageReceivedListener.newListener(this, this);
        EventRegistry.addListener("OEMessageReceivedEvent", messageListener);
        serviceChangedListener = new OEServiceChangedListener(this, this);
        EventRegistry.addListener(OEServiceChangedEvent.EVENT_STRING, serviceChangedListener);
        tradeAL = new TradeActionListener();
        buyButton.addActionListener(tradeAL);
        sellButton.addActionListener(tradeAL);
        accountTypeListener = new AccountTypeListener();
        cashMarginToggleButton.addActionListener(accountTypeListener);
        partialAONToggleButton.addActionListener(new PartialListener());
    }

    /**
     * The event registrations are removed by this view and the listener references dropped, and
     * the toolbar listeners go last.
     */
    @Override
    public void removeListeners() {
        StringOut.println(47, "-->Removing listeners from OEViewBasic<--");
        super.removeListeners();
        EventRegistry.removeListener("OEMessageReceivedEvent", this);
        messageListener = null;
        EventRegistry.removeListener(OEServiceChangedEvent.EVENT_STRING, this);
        serviceChangedListener = null;
        removeToolBarListeners();
    }

    /**
     * Message 65 refreshes the title and layout and updates the toolbar. Unless it came from the
     * account listener, it then falls through to the service refresh of message 52, which is
     * skipped during a fast window load. Message 61700 shows "Connecting." while field 65310 is
     * zero or less, and otherwise appends a dot to the title on each message.
     */
    @Override
    public void handleMessage(OEMessageReceivedEvent event) {
        OEMessage message = event.getMessage();
        OEToolBar oetb = getToolBar();
        switch (message.getID()) {
            case 65:
                setTitle();
                loadLayout();
                oetb.handleMessage(event);
                Object source = event.getSource();
                if (source instanceof OEView.AccountListener) { // don't hand back messages from the account
                    return;
                }
            case 52:
                if (!WindowManager.isFastLoadInProgress()) {
                    updateService(false);
                }
                break;
            case 7:
            case 61701:
                setTitle();
                break;
            case 61700:
                OEFieldLong field = (OEFieldLong) message.findField(65310);
                if (field.getInteger() <= 0) {
                    setTitle("Order Entry : Connecting.");
                }
                else {
                    setTitle(getTitle() + ".");
                }
                break;
        }
    }

    /**
     * A String selection is a custom destination, which resolves to its parent, or otherwise a
     * destination created from the string with ID 0. Other selections, including null, return
     * null.
     */
    @Override
    public OEFieldDestination getSelectedDestination() {
        OEFieldDestination dest = null;
        Object obj = destinationCombo.getSelectedItem();
        if (obj instanceof OEFieldDestination) {
            dest = (OEFieldDestination) obj;
        }
        else if (obj instanceof String) {
            if (isCustomDest) {
                dest = customDestParent;
            } else {
                dest = new OEFieldDestination(0, (String) obj);
            }
        }
        return dest;
    }

    /**
     * Routes the strategy combo's enable check to enableInstruction, so the MKT restriction for
     * destination kind 2 applies in the dropdown.
     */
    private class InstructionComboBox extends AlgoStrategyComboBox {

        @Override
        public boolean enableStrategyDisplayName(String name) {
            return enableInstruction(name);
        }

    }

    @Override
    public String computeTitle() {
        return super.computeTitle(isConnected(), viewType);
    }

    /**
     * On each order type change, pegging starts disabled and the instruction enabled, then the
     * cases below re-enable what the type needs. Destinations of kind 2 and 3 also rebuild their
     * instructions with defaults reset. Nothing happens when no destination is selected.
     */
    class OrderTypeComboActionListener implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            Object obj = e.getSource();
            if (obj instanceof JComboBox) {
                JComboBox cb = (JComboBox) obj;
                Object itemObj = cb.getSelectedItem();
                if (itemObj instanceof OEFieldOrderType) {
                    ViewUtil.setEnabledComponent(pegCombo, false);
                    ViewUtil.setEnabledComponent(pegOffsetField, false);
                    ViewUtil.setEnabledComponent(exDestCombo, true);
                    OEFieldDestination dest = getSelectedDestination();
                    if (dest != null) {
                        updateDisplay(dest);
                        boolean isBrut = destinationIs(dest, 2);
                        boolean isInca = destinationIs(dest, 3);
                        if (isBrut) {
                            updateInstructions(true);
                            ViewUtil.setEnabledComponent(reserveField, false);
                        }
                        if (isInca) {
                            updateInstructions(true);
                            updatePegging(dest);
                        }
                        // Types 0 and 4 disable the limit, stop and reserve; 1 is limit only; 2 is
                        // stop only; 3 needs both prices; 24 adds pegging; 10 is limit without
                        // reserve; other types are treated like type 1 without its instruction
                        // checks.
                        switch (((OEFieldOrderType) itemObj).getInteger()) {
                            case 0:
                            case 4:
                                disablePrice();
                                disableStopLimit();
                                disableDisplaySize();
                                if (isInca) {
                                    ViewUtil.setEnabledComponent(displayPriceField, true);
                                }
                                break;
                            case 1:
                                enablePrice();
                                disableStopLimit();
                                enableDisplaySize(dest);
                                if (isBrut) {
                                    String instruction = exDestCombo.getSelectedStrategyDisplayName();
                                    // With "Brut-Out" at kind 2, the reserve follows flag 32768
                                    // instead of what enableDisplaySize decided.
                                    if (instruction.equalsIgnoreCase("Brut-Out")) {
                                        ViewUtil.setEnabledComponent(reserveField, dest.allows(32768));
                                    }
                                }
                                else if (isInca) {
                                    ViewUtil.setEnabledComponent(displayPriceField, true);
                                }
                                break;
                            case 2:
                                disablePrice();
                                enableStopLimit();
                                enableDisplaySize(dest);
                                break;
                            case 3:
                                enablePrice();
                                enableStopLimit();
                                enableDisplaySize(dest);
                                break;
                            case 24:
                                ViewUtil.setEnabledComponent(pegCombo, true);
                                // Re-selecting the current item fires jcbPeggingActionListener,
                                // which updates the peg offset and display price for the chosen
                                // peg.
                                pegCombo.setSelectedItem(pegCombo.getSelectedItem());
                                if (isInca) {
                                    updateInstructionsForIncaPegging();
                                    ViewUtil.setEnabledComponent(displayPriceField, true);
                                }
                                enablePrice();
                                disableStopLimit();
                                enableDisplaySize(dest);
                                break;
                            case 10:
                                enablePrice();
                                disableStopLimit();
                                disableDisplaySize();
                                break;
                            default:
                                enablePrice();
                                disableStopLimit();
                                enableDisplaySize(dest);
                                break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Applies instruction-specific rules. At kind 3: "Cross" sets GTC, "SelectNet" allows the
     * preferred market maker, "AMI" narrows the pegs, others restore the full peg list. At kind 2
     * the reserve and panel depend on the instruction and listing. Elsewhere only the panel
     * follows flag 1. Each change ends by refreshing the broker strategy panel.
     */
    class InstructionComboListener implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            String displayName = exDestCombo.getSelectedStrategyDisplayName();
            String name = exDestCombo.getSelectedStrategyName();
            OEFieldDestination dest = getSelectedDestination();
            if (destinationIs(dest, 3)) {
                ViewUtil.setEnabledComponent(prefmmPanel, false);
                if (displayName.equals("Cross")) {
                    termExpireCombo.setSelectedItem("GTC");
                }
                else if (displayName.equals("SelectNet")) {
                    if (dest != null) {
                        ViewUtil.setEnabledComponent(prefmmPanel, dest.allows(1));
                    }
                }
                else if (displayName.equals("AMI")) {
                    updateIncaPegging(dest);
                }
                else {
                    updatePegging(dest);
                }
            }
            else if (destinationIs(dest, 2)) {
                // Without a selected order type, 35 is used. It is not 24, so the peg offset stays
                // disabled.
                int orderType = 35;
                Object itemObj = orderTypeCombo.getSelectedItem();
                if (itemObj instanceof OEFieldOrderType) {
                    orderType = ((OEFieldOrderType) itemObj).getInteger();
                }
                ViewUtil.setEnabledComponent(pegOffsetField, orderType == 24);
                if (dest != null) {
                    ViewUtil.setEnabledComponent(prefmmPanel, dest.allows(1));
                    ViewUtil.setEnabledComponent(reserveField, dest.allows(1024));
                    ViewUtil.setEnabledComponent(displayField, false);
                }
                if (isListed()) {
                    if (displayName.equals("DOT")) {
                        ViewUtil.setEnabledComponent(reserveField, false);
                    }
                }
                else {
                    if (displayName.equals("Brut-Out")) {
                        if (orderType == 1) {
                            ViewUtil.setEnabledComponent(reserveField, dest.allows(32768));
                        }
                    }
                    else if (displayName.equals("Through")) {
                        // the preferred market maker panel stands in for this instruction
                        ViewUtil.setEnabledComponent(prefmmPanel, true);
                    }
                    else if (displayName.equals("Hunter")) {
                        ViewUtil.setEnabledComponent(reserveField, false);
                    }
                }
            }
            else {
                if (dest != null) {
                    ViewUtil.setEnabledComponent(prefmmPanel, dest.allows(1));
                }
            }

            updateBrokerStrategySettingsPanel(dest, name);
        }
    }

    @Override
    public void packVertically() {
        super.packVertically();
    }

    /**
     * The trade buttons are enabled only when the algo panel allows sending and at least one
     * toggle on that side is enabled, so a target that disables both toggles of a side also blocks
     * its button. This does nothing after a click-trading cycle, so the side chosen by the message
     * holds.
     */
    @Override
    public void notifyOKButton() {
        if (clickTradingSymbolCycled) {
            return;
        }

        boolean enable = allowAlgoEnableSendButton();
        buyButton.setEnabled(enable && (this.buyToggleButton.isEnabled() || this.coverToggleButton.isEnabled()));
        sellButton.setEnabled(enable && (this.sellToggleButton.isEnabled() || this.shortToggleButton.isEnabled()));
    }

    /**
     * Runs the per-destination update chain in a fixed order. updateOrderType comes first so later
     * steps see the new types, and updateReserve runs before updateDisplayRange, which reads the
     * reserve state. A NONE string selects nothing; another string sets up a custom destination
     * first.
     */
    private class DestinationActionListener2 implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            Object obj = e.getSource();
            if (obj instanceof DestinationComboBox) {
                isCustomDest = false;
                isViewableParams = true;
                OEFieldDestination dest = null;
                Object selectedItem = ((DestinationComboBox) obj).getSelectedItem();
                if (selectedItem instanceof OEFieldDestination) {
                    dest = (OEFieldDestination) selectedItem;
                } else if (selectedItem instanceof String && !OrderEntryStrings.NONE_STRING.equals(selectedItem)) {
                    initCustomDest((String) selectedItem);
                    dest = customDestParent;
                }
                if (dest != null) {
                    // The price text is saved before the updates. It is restored only if both the
                    // old and the new text start with a digit. For example, "12.50" replaced by
                    // "12.40" is restored to "12.50", while a switch to "MKT" is kept.
                    String priceText = limitPriceField.getText();

                    if (CompanyBrand.isSAC()) {
                        getToolBar().updateClearingBrokers(getAccountInfo(), defaultBrokerRequiredByDestination(dest.getDisplayString()), false);
                    }

                    updateOrderType(dest);
                    updatePegging(dest);
                    updateMM(dest);
                    updateReserve(dest);
                    updateDescret(dest);
                    updateMinQty(dest);
                    updateDisplay(dest);
                    updateProactive(dest);
                    updateSolicited(dest);
                    updateDisplayRange(dest);
                    updateDisplayPrice(dest);
                    updateSessions(dest);
                    updateInstructions(true);
                    updateExpire(dest, termExpireCombo);

                    String tempText = limitPriceField.getText();
                    if (!Util.isEmpty(tempText) && !Util.isEmpty(priceText)) {
                        if (Character.isDigit(tempText.charAt(0)) && Character.isDigit(priceText.charAt(0))) {
                            setPriceIncrementsPriceBase();
                            limitPriceField.setText(priceText);
                        }
                    }
                    notifyPlugins(OEViewBasic.this, new AutoPluginActionEvent(this, 6, dest));
                }
            }
        }
    }

    /**
     * Outside kind 3 the display price is disabled first, then re-enabled for WinPeg. "Market"
     * disables the peg offset at kind 3. The peg offset otherwise follows whether the peg combo is
     * enabled.
     */
    class jcbPeggingActionListener implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            OEFieldDestination dest = getSelectedDestination();
            boolean isInca = false;
            if (dest != null) {
                isInca = destinationIs(dest, 3);
            }
            if (!isInca) {
                ViewUtil.setEnabledComponent(displayPriceField, false);
            }
            Object obj = e.getSource();
            if (obj instanceof JComboBox) {
                JComboBox cb = (JComboBox) obj;
                Object itemObj = cb.getSelectedItem();
                if (itemObj instanceof String) {
                    ViewUtil.setEnabledComponent(pegOffsetField, pegCombo.isEnabled());
                    String item = (String) itemObj;
                    if (item.equals("WinPeg")) {
                        ViewUtil.setEnabledComponent(displayPriceField, true);
                    }
                    else if (item.equals("Market")) {
                        ViewUtil.setEnabledComponent(pegOffsetField, pegCombo.isEnabled() && !destinationIs(3));
                    }
                }
            }
        }
    }

    /**
     * alreadyGotFocus stops repeated focus gains from reselecting text until focus is lost. On
     * loss, the typed symbol is upper-cased and trimmed, and applied only if it differs from the
     * subscribed one.
     */
    protected class SymbolFocusListener implements FocusListener {
        protected boolean alreadyGotFocus = false;

        @Override
        public void focusGained(FocusEvent e) {
            if (symbolField != null && !alreadyGotFocus) {
                alreadyGotFocus = true;
                Component opposite = e.getOppositeComponent();
                // Focus arriving from np does not select the symbol text.
                if (opposite != np) {
                    symbolField.selectAll();
                }
            }
        }

        @Override
        public void focusLost(FocusEvent e) {
            if (symbolField != null) {
                alreadyGotFocus = false;
                String currentSymbol = symbolField.getText().toUpperCase().trim();
                if (!currentSymbol.equalsIgnoreCase(getSubscribedSymbolDisplayString())) {
                    setSymbol(currentSymbol);
                }
            }
        }
    }

    /**
     * Removals are ignored. Inserts and changes update the caps and notify plugins, unless the
     * spinner is committing.
     */
    class SizeDocListener implements DocumentListener {
        @Override
        public void insertUpdate(DocumentEvent e) {
            handleEvent();
        }

        @Override
        public void changedUpdate(DocumentEvent e) {
            handleEvent();
        }

        @Override
        public void removeUpdate(DocumentEvent e) { }

        private void handleEvent() {
            if (!sizeField.isCommitting()) {
                // Plugins are notified while isSizeBeingEdited is true, and updateSelectedTarget
                // checks that flag to skip its quantity override, so a user's typing isn't
                // replaced.
                isSizeBeingEdited = true;
                reserveField.setMaximum(sizeField.getDouble());
                minFillField.setMaximum(sizeField.getDouble());
                notifyPlugins(OEViewBasic.this, new AutoPluginActionEvent(sizeField, 4, String
                                .valueOf(sizeField.getDouble())));
                isSizeBeingEdited = false;
            }
        }
    }

    /**
     * Keeps the display price equal to the peg offset plus the limit price. For example, an offset
     * of 0.05 on a 10.00 limit shows 10.05. Removals leave it unchanged.
     */
    class PegOffDocListener implements DocumentListener {
        @Override
        public void insertUpdate(DocumentEvent e) {
            displayPriceField.setPrice(pegOffsetField.getDouble() + limitPriceField.getDouble());
        }

        @Override
        public void changedUpdate(DocumentEvent e) {
            displayPriceField.setPrice(pegOffsetField.getDouble() + limitPriceField.getDouble());
        }

        @Override
        public void removeUpdate(DocumentEvent e) { }
    }

    /**
     * Reads the command from any button source. Only the expert item's command toggles expert
     * mode; the packing rule matches viewMore().
     */
    class ActionExpertActionListener implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            Object obj = e.getSource();
            String command = "";
            boolean selected = false;
            if (obj instanceof JCheckBoxMenuItem) {
                command = ((JCheckBoxMenuItem) obj).getActionCommand();
                selected = ((JCheckBoxMenuItem) obj).isSelected();
            }
            else if (obj instanceof AbstractButton) {
                command = ((AbstractButton) obj).getActionCommand();
                selected = ((AbstractButton) obj).isSelected();
            }
            else if (obj instanceof ToggleUtilityButton) {
                command = ((ToggleUtilityButton) obj).getActionCommand();
                selected = ((ToggleUtilityButton) obj).isSelected();
            }
            if (command.equals(OEMenuConstants.MENU_ITEM_EXPERT)) {
                setExpertMode(!getExpertMode());
                viewMore(getExpertMode());
                MainFrame frame = getMainFrame();
                if (frame != null && !(frame instanceof OEMMParentFrame)) {
                    frame.pack();
                }
            }
        }
    }

    class TradeActionListener implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            // Sides from the button text: buy 1, sell 2, short sell 3, exempt short sell 6, buy
            // cover 99, buy minus 4, sell plus 5. An unknown text leaves 0.
            int side = 0;
            Object source = e.getSource();
            if (source instanceof JButton) {
                String buttonText = ((JButton) source).getText();
                if (buttonText.equalsIgnoreCase(OrderEntryStrings.BUY_BUTTON_STRING)) {
                    side = 1;
                }
                else if (buttonText.equalsIgnoreCase(OrderEntryStrings.SELL_BUTTON_STRING)) {
                    side = 2;
                }
                else if (buttonText.equalsIgnoreCase(OrderEntryStrings.SSELL_BUTTON_STRING)) {
                    side = 3;
                }
                else if (buttonText.equalsIgnoreCase(OrderEntryStrings.SSELL_EXEMPT_BUTTON_STRING)) {
                    side = 6;
                }
                else if (buttonText.equalsIgnoreCase(OrderEntryStrings.BCOVER_BUTTON_STRING)) {
                    side = 99;
                }
                else if (buttonText.equalsIgnoreCase(OrderEntryStrings.BUY_MINUS_BUTTON_STRING)) {
                    side = 4;
                }
                else if (buttonText.equalsIgnoreCase(OrderEntryStrings.SELL_PLUS_BUTTON_STRING)) {
                    side = 5;
                }
            }

            // before we send the order, validate the spinner fields
            if (!checkSpinnersValid()) {
                return;
            }

            // commit the spinners that have cached edits not yet committed
            commitSpinnerFields();

            // check again
            if (!checkSpinnersValid()) {
                return;
            }

            // Action 1 is sent. Afterwards the click-trading focus is cleared so the next order
            // starts at the symbol field.
            doOrder(side, 1);
            clickTradingFocusComponent = null;
            setInitialFocus();
        }
    }

    /**
     * Only the limit and stop prices are checked. Each check shows its own error label and the
     * first failure stops the order.
     */
    private boolean checkSpinnersValid() {
        if (!checkSpinnerLastCommitValid(limitPriceField, null, OrderEntryStrings.PRICE_STRING))
            return false;
        // verify last commit valid
        if (!checkSpinnerLastCommitValid(stopPriceField, null, OrderEntryStrings.STOP_TITLE_STRING))
            return false;

        return true;
    }

    /**
     * The toggle's text follows its selection: margin when selected, cash otherwise.
     * createOrderMessage sends this text as the account type.
     */
    class AccountTypeListener implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            if (cashMarginToggleButton.isSelected()) {
                cashMarginToggleButton.setText(OrderEntryStrings.LABEL_ATYPE_MARGIN);
            }
            else {
                cashMarginToggleButton.setText(OrderEntryStrings.LABEL_ATYPE_CASH);
            }
        }
    }

    /**
     * Carries only the validity result; the symbol data passed in is not kept.
     */
    private static class ServerDataInfo {
        private boolean validData = false;

        public ServerDataInfo(boolean valid, SymbolData symData) {
            validData = valid;
        }

        public boolean hasValidData() {
            return validData;
        }
    }

    /**
     * Fails without a message when there is no symbol data. With symbol data, it shows an error
     * and fails when the TSym info is missing or the symbol is a futures spread or multi-leg.
     */
    private ServerDataInfo checkValidServerData() {
        boolean returnVal = true;
        SymbolData symbolData = getSubscribedSymbolData();
        if (symbolData != null) {
            TSymInfo symInfo = symbolData.getTSymInfo();
            if (symInfo == null) {
                OEViewLogUtil.showErrorMessage("message.error.invalid.price", this);
                returnVal = false;
            } else {
                // test for spreads / no spreads allowed if stock ticket
                if (SymbolDataUtil.isFuturesRelated(symbolData) && SymbolDataUtil.isSpreadOrMultiLegType(symbolData)) {
                    OEViewLogUtil.showErrorMessage("message.error.noFuturesSpreadFromStockTicket", this);
                    returnVal = false;
                }
            }
        } else {
            returnVal = false;
        }
        return new ServerDataInfo(returnVal, symbolData);
    }

    /**
     * Both the order type and the term are checked, so both errors can appear for one order.
     * checkAfterHours is called first in the last expression, so it runs even after an earlier
     * failure. A combo holding a custom string skips every check. Building the term field throws
     * ValueUndefinedException when the term combo is disabled.
     */
    private boolean checkValidDestination() throws ValueUndefinedException {
        boolean retBool = true;
        OEFieldOrderType oTypeF = (OEFieldOrderType) orderTypeCombo.getSelectedItem();
        OEFieldTerm termF = (OEFieldTerm) createField(31, OrderEntryStrings.TIF_STRING, termExpireCombo);
        // check the destination
        Object obj = destinationCombo.getSelectedItem();
        if (obj instanceof OEFieldDestination) {
            OEFieldDestination destF = (OEFieldDestination) obj;
            int orderType = destF.verifyOrderType(oTypeF.getInteger());
            if (orderType != 0) {
                showDestinationError(orderType);
                retBool = false;
            }
            int term = destF.verifyTerm(termF.getInteger());
            if (term != 0) {
                showDestinationError(term);
                retBool = false;
            }
            retBool = checkAfterHours(destF) && retBool;
        }
        return retBool;
    }

    /**
     * Types 0 and 4 send the last trade price, since the limit price shows MKT. Types 1 and 32
     * send the limit. Type 2 sends the stop as both price (61) and stop (63). Type 3 sends the
     * limit and the stop. Other types send the limit.
     */
    private void addPrice(OEMessage message) throws ValueUndefinedException {
        OEFieldOrderType orderType = (OEFieldOrderType) orderTypeCombo.getSelectedItem();
        switch (orderType.getInteger()) {
            case 0:
            case 4:
                message.addField(new OEFieldDouble(61, getLastTradePrice()));
                break;
            case 1:
            case 32:
                message.addField(new OEFieldDouble(61, limitPriceField.getPrice()));
                break;
            case 2:
                message.addField(new OEFieldDouble(61, stopPriceField.getPrice()));
                message.addField(new OEFieldDouble(63, stopPriceField.getPrice()));
                break;
            case 3:
                message.addField(new OEFieldDouble(61, limitPriceField.getPrice()));
                message.addField(new OEFieldDouble(63, stopPriceField.getPrice()));
                break;
            default:
                message.addField(new OEFieldDouble(61, limitPriceField.getPrice()));
                break;
        }
    }

    /**
     * GTD terms also carry the end date, and a label in field 65256 when one exists. A null term
     * throws, naming field 31, and doOrder reports it as a missing value.
     */
    protected void addTerm(OEMessage message) throws ValueUndefinedException {
        String term = (String) termExpireCombo.getSelectedItem();
        if (term != null) {
            message.addField(createFieldTerm(term, termExpireCombo));
            if (termExpireCombo.isGTD()) {
                message.addField(termExpireCombo.getGTDEndDate());
                String label = getExpireGTDLabel(termExpireCombo);
                if (!Strings.isNullOrEmpty(label)) {
                    message.addField(new OEFieldString(65256, label));
                }
            }
        }
        else {
            throw new ValueUndefinedException(31, "OEFieldTerm", termExpireCombo);
        }
    }

    /**
     * The toolbar's reference ID wins; otherwise the one from the settings for this symbol is
     * used. replaceField means a repeated call leaves a single 104 field.
     */
    @Override
    protected void addUserData(OEMessage orderMessage) {
        boolean refIDSet = false;
        OEToolBar toolBar = getToolBar();
        if (toolBar != null) {
            String refID = toolBar.getRefID();
            if (refID != null && refID.length() > 0) {
                orderMessage.replaceField(new OEFieldString(104, refID));
                refIDSet = true;
            }
        }
        if (!refIDSet) {
            String refID = OESettingsData.getRefID(getSymbolData());
            if (refID != null && refID.length() > 0) {
                orderMessage.replaceField(new OEFieldString(104, refID));
            }
        }
    }

    /**
     * Builds message 23 from the ticket: account, symbol, destination, order type, prices, size,
     * term and side come first, then the optional fields in order. Each optional field is added
     * only when its component is enabled and, for numbers, above zero. A missing account or an
     * empty symbol or destination throws ValueUndefinedException.
     */
    private OEMessage createOrderMessage(int tradeType, int action) throws ValueUndefinedException {
        OEMessage orderMessage = null;
        orderMessage = DataOEMessageFactory.createOEMessage(23, getAccountInfo());
        SymbolData symbolData = getSubscribedSymbolData();
        OEMessageAccount currentAccount = getAccountInfo();
        if ((currentAccount) == null) {
            throw new ValueUndefinedException(24, "Account", null);
        }
        else {
            try {
                orderMessage.addField(new OEFieldString(24, currentAccount.getAccountName()));
                orderMessage.addField(new OEFieldLong(60, currentAccount.getAccountNumber()));
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (CompanyBrand.isSAC()) {
            OEToolBar toolbar = getToolBar();
            orderMessage.addField(new OEFieldString(826, toolbar.getSelectedClearingBroker()));
        }
        orderMessage.addField(createFieldAccountType(cashMarginToggleButton.getText()));
        // here symbol (internal symbol)
        orderMessage.addField(createFieldString(19, symbolData.getRentazoSymbol(), symbolField.getText(), symbolField));
        orderMessage.addField(new OEFieldLong(0x015E, getSymbolDisplayPriceBase()));
        // The destination goes into two fields from the same combo; createField resolves custom
        // destinations for both.
        orderMessage.addField(createField(42, OrderEntryStrings.DEST_STRING, destinationCombo));
        orderMessage.addField(createField(0x0375, OrderEntryStrings.DEST_STRING, destinationCombo));
        orderMessage.addField(OESettingsData.getIDNum());
        orderMessage.addField(new OEFieldOrderID(17, getConnectID(), getSeqNum())); // order ID/unique ID
        orderMessage.addField((OEFieldOrderType) orderTypeCombo.getSelectedItem());
        orderMessage.addField(new OEFieldLong(0x04B1, symbolData.getVolAve20()));
        orderMessage.addField(new OEFieldDouble(0x04B2, symbolData.getTickIncrement(getLastTradePrice())));
        // The security type is 3 unless the symbol is a future (1) or an option (2). Those two
        // also carry the contract size and tick value.
        int securityType = 3; //SECURITY_TYPE_STOCK
        if (symbolData.isFuture()) {
            securityType = 1; // SECURITY_TYPE_FUTURE
            OEUtil.addContractSize(orderMessage, symbolData);
            OEUtil.addTickValue(orderMessage, symbolData);
        }
        else if (symbolData.isOption()) {
            securityType = 2; //SECURITY_TYPE_OPTION;
            OEUtil.addContractSize(orderMessage, symbolData);
            OEUtil.addTickValue(orderMessage, symbolData);
        }
        OEUtil.addCMEMultiplier(orderMessage, symbolData);
        orderMessage.addField(new OEFieldLong(245, securityType));
        OEUtil.addInstrumentType(orderMessage, symbolData);
        addPrice(orderMessage);
        OEUtil.addCurrentPrice(orderMessage, symbolData);
        OEUtil.addCurrency(orderMessage, symbolData);
        orderMessage.addField(createField(22, OrderEntryStrings.SIZE_STRING, sizeField));
        SymbolAttributeData issuerAD = symbolData.getAttribute(1589);
        if (issuerAD != null) {
            orderMessage.addField(new OEFieldString(0x0372, issuerAD.toString()));
        }
        if (reserveField.isEnabled()) // display size
        {
            int reserve = reserveField.getInteger();
            if (reserve > 0) {
                orderMessage.addField(new OEFieldLong(0x0069, reserve));
            }
        }
        orderMessage.addField(new OEFieldAction(action));
        orderMessage.addField(createFieldExchange());  // make sure that exchange is present
        orderMessage.addField(getAON());
        addTerm(orderMessage);
        // Short sides send account type 4 over the toggle's value. Buy cover 99 is sent as trade
        // type 1 with account type 4.
        if (tradeType == 3 || tradeType == 6) {
            orderMessage.replaceField(new OEFieldAccountType(4));
        } else if (tradeType == 99) {
            tradeType = 1;
            orderMessage.replaceField(new OEFieldAccountType(4));
        }
        orderMessage.addField(new OEFieldTradeType(tradeType));
        orderMessage.addField(new OEFieldLong(0x0033, getConnectID()));
        addUserData(orderMessage);

        if (minFillField.isEnabled()) {
            int minFill = minFillField.getInteger();
            if (minFill > 0) {
                orderMessage.addField(new OEFieldLong(0x00AC, minFill));
            }
        }

        // The peg offset is sent for every enabled peg except WinPeg, whose price travels as the
        // display price below.
        if (pegCombo.isEnabled()) {
            String pegg = (String) pegCombo.getSelectedItem();
            orderMessage.addField(getRestrictionPegging((String) pegCombo.getSelectedItem()));
            if (pegOffsetField.isEnabled()) {
                if (!pegg.equals("WinPeg")) {
                    orderMessage.addField(new OEFieldDouble(0x009B, pegOffsetField.getPrice()));
                }
            }
        }
        // the destination name as the user selected it
        String userDest = "";
        if (isCustomDest) {
            userDest = customDestName;
        } else {
            Object dest = destinationCombo.getSelectedItem();
            if (dest instanceof OEFieldDestination) {
                userDest = ((OEFieldDestination) dest).getDisplayString();
            }
        }
        orderMessage.addField(new OEFieldString(0x0378, userDest));
        // With the instruction combo enabled, a strategy list sends the strategy name and display
        // name. Otherwise the name goes out as a plain instruction, and NONE sends nothing. A
        // disabled combo still sends its instruction for market orders (type 0) at destination
        // kind 2.
        if (exDestCombo.isEnabled()) {
            String name = exDestCombo.getSelectedStrategyName();
            String displayName = exDestCombo.getSelectedStrategyDisplayName();
            if (isCustomDest) {
                name = customDestStrategy;
            }
            if (name != null && name.length() > 0) {
                if (!name.equals(AlgoStrategyNone.NONE_NAME)) {
                    if (isStrategyList) {
                        orderMessage.addField(new OEFieldString(0x006A, name));
                        orderMessage.addField(new OEFieldString(0x04DC, displayName));
                    }
                    else {
                        orderMessage.addField(new OEFieldString(0x00AD, name));
                    }
                }
            }
        }
        else {
            Object dest = destinationCombo.getSelectedItem();
            if (dest instanceof OEFieldDestination) {
                Object otype = orderTypeCombo.getSelectedItem();
                if (otype instanceof OEFieldOrderType) {
                    if (destinationIs((OEFieldDestination) dest, 2)) {
                        if (((OEFieldOrderType) otype).getInteger() == 0) {
                            String instruction = exDestCombo.getSelectedStrategyName();
                            if (Util.isNotEmpty(instruction)) {
                                orderMessage.addField(new OEFieldString(0x00AD, instruction));
                            }
                        }
                    }
                }
            }
        }
        if (displayField.isEnabled()) {
            int value = displayField.getInteger();
            if (value > 0) {
                String displayPriceLabel = OrderEntryStrings.resourceHandler.getString("field.label." + "display.price");
                orderMessage.addField(createField(0x009F, displayPriceLabel, displayField));
            }
        }
        if (displayOffsetField.isEnabled()) {
            orderMessage.addField(new OEFieldDouble(0x009D, displayOffsetField.getPrice()));
        }
        if (displayPriceField.isEnabled()) {
            orderMessage.addField(new OEFieldDouble(0x009E, displayPriceField.getPrice()));
        }
        if (solicitedButton.isEnabled()) {
            if (solicitedButton.isSelected()) {
                orderMessage.addField(new OEFieldLong(0x007F, 8));
            }
        }
        // A ticked proactive box sends 0 for a regular destination and 1 for a custom one.
        if (proactiveButton.isEnabled()) {
            if (proactiveButton.isSelected()) {
                Object dest = destinationCombo.getSelectedItem();
                if (dest instanceof OEFieldDestination) {
                    orderMessage.addField(new OEFieldLong(0x00BA, 0));
                }
                else {
                    orderMessage.addField(new OEFieldLong(0x00BA, 1));
                }
            }
        }
        if (prefmmCheckBox.isSelected()) {
            String prefMM = prefmmField.getText().trim().toUpperCase();
            if (prefMM.length() > 0) {
                orderMessage.addField(new OEFieldString(0x006A, prefMM));
            }
        }
        if (priorityCombo.isEnabled()) {
            String priority = (String) priorityCombo.getSelectedItem();
            if (priority != null) {
                if (priority.equals("ECN")) {
                    orderMessage.addField(new OEFieldLong(0x00D5, 69)); // E
                }
                else if (priority.equals("TIME")) {
                    orderMessage.addField(new OEFieldLong(0x00D5, 84)); // T
                }
                else if (priority.equals("SIZE")) {
                    orderMessage.addField(new OEFieldLong(0x00D5, 90)); // Z
                }
            }
        }
        if (sessionsField.isEnabled()) {
            String session = sessionsField.getText().trim();
            if (session.length() > 0) {
                orderMessage.addField(new OEFieldString(0x00D6, session));
            }
        }
        if (displayRangeField.isEnabled()) {
            int displayRange = displayRangeField.getInteger();
            if (displayRange > 0) {
                orderMessage.addField(new OEFieldLong(0x00BB, displayRange));
            }
        }

        OEUtil.appendSymbology(symbolData, orderMessage);
        // The source tag lists every origin that applies. For example, a montage ticket launched
        // by click trading sends "oe-montage,stock-ticket,click-trade".
        String sourceString = (isOEMontage() ? "oe-montage,stock-ticket" : "stock-ticket");
        if (launchedByClickTrading()) sourceString += ",click-trade";
        String style = OEViewMorph.CONDENSED.getOrderSourceTicketStyle();
        OEUtil.appendOrderSource(orderMessage, sourceString, style);
        return orderMessage;
    }

    /**
     * The press time is captured before any check so field 434 records when the button was pushed.
     * Each failed check returns without sending. The algo fields are validated before they are
     * appended, and strategies that cannot be replaced add field 1241. Value errors get their own
     * dialogs, and any other exception shows a general order error.
     */
    protected void doOrder(int tradeType, int action) {
        try {
            long buttonTimeL = OEServerConnection.getOEServerDateTimeBestGuess();
            if (OEServerConnection.isConnected()) {
                // first check that the symbol data is valid for this ticket
                ServerDataInfo serverDataInfo = checkValidServerData();
                if (!serverDataInfo.hasValidData()) {
                    return;
                }
                if (!checkValidDestination()) {
                    return;
                }

                if ( !checkMandatoryRefIDValid() ){
                    OEViewLogUtil.showErrorString(getRefIDMandatoryErrorMessage(), this);
                    return;

                }

                OEMessage oeMessage = createOrderMessage(tradeType, action);
                OEFieldTradeType fieldTradeType = (OEFieldTradeType) oeMessage.findField(26);
                // first, validate the algo strategy fields, and return if validation doesn't pass
                if (!validateAlgoStrategyFields(oeMessage, getSubscribedSymbolData())) {
                    return;
                }
                // second append the additional fields to the message since they have been validated
                appendAlgoParameters(oeMessage);

                if (currentAlgoStrategy != null) {
                    if (!currentAlgoStrategy.supportsReplace()) { // the selected algo doesn't support replace
                        oeMessage.addField(new OEFieldBoolean(1241, true));
                    }
                }
                oeMessage.addField(new OEFieldDateTime(434, buttonTimeL));  // add the moment the button was pushed.
                Boolean orderSent = sendOrder(oeMessage);
                // After a send, the ticket closes unless its push pin is selected; montage frames
                // check the pin on their MM view.
                if (orderSent) {
                    if (mainFrame instanceof OEMMParentFrame){
                        OEMMParentFrame oeMMParentFrame = (OEMMParentFrame)mainFrame;
                        OEMMParentView oeMMParentView = oeMMParentFrame.getOEMMView().getMMView();
                        if (!oeMMParentView.isPushPinSelected()) {
                            oeMMParentFrame.dispose();
                        }
                    } else {
                        if (!getToolBar().isPushPinSelected() ) {
                            disposeParent();
                        }
                    }
                }
            }
            else { // disconnected message
                OEViewLogUtil.showErrorMessage("message.error.not.connected", this);
            }
        }
        catch (ValueIncorrectException vie) {
            incorrectValueError(vie);
        }
        catch (ValueUndefinedException vue) {
            missingValueError(vue);
        }
        catch (NullPointerException npe) {
            npe.printStackTrace();
            orderError();
        }
        catch (Exception ex) {
            ex.printStackTrace();
            orderError();
        }
    }

    /**
     * Dispatches on the component kind. Spinners give longs; text fields give strings, and empty
     * text throws. Combos give fields by type: 27, 30, 31 and 87 have dedicated builders, and
     * others depend on the item's class. A disabled combo, or a combination with no result, throws
     * "Unknown data".
     */
    @Override
    protected OEField createField(int type, Object errorHint, Object obj) throws ValueUndefinedException {
        if (obj instanceof NumberSpinner) {
            SizeIncrementEditor ie = (SizeIncrementEditor) obj;
            return new OEFieldLong(type, ie.getInteger());
        }
        else if (obj instanceof INCAIncrementEditor) {
            INCAIncrementEditor ie = (INCAIncrementEditor) obj;
            return new OEFieldLong(type, ie.getInteger());
        }
        else if (obj instanceof JTextField) {
            JTextField jt = (JTextField) obj;
            return createFieldString(type, jt.getText(), errorHint, obj);
        }
        else if (obj instanceof JComboBox) {
            JComboBox jcb = (JComboBox) obj;
            OEField retField = null;
            if (jcb.isEnabled()) {
                switch (type) {
                    case 27:
                        retField = createFieldOrderType((String) jcb.getSelectedItem(), jcb);
                        break;
                    case 30:
                        retField = createFieldTradeRestriction((String) jcb.getSelectedItem());
                        break;
                    case 31:
                        retField = createFieldTerm((String) jcb.getSelectedItem(), jcb);
                        break;
                    case 87:
                        retField = createFieldAccountType((String) jcb.getSelectedItem());
                        break;
                    default:
                        Object item = jcb.getSelectedItem();
                        if (item instanceof OEFieldString) {
                            if (type == 24) { // account name
                                retField = createFieldString(type, ((OEFieldString) item).getString(), errorHint, obj);
                            }
                            else if (type == 60) { // account number
                                retField = new OEFieldLong(type, ((OEFieldString) item).getID());
                            }
                        }
                        else if (item instanceof String) {
                            // For a custom destination, 42 sends the parent's destination, 885 its
                            // display string and 888 the custom name. Other types produce nothing
                            // and end in the throw.
                            if (isCustomDest) {
                                if (type == 42) {
                                    retField = createFieldString(type, customDestParent.getDestination(), errorHint, obj);
                                } else if (type == 885) {
                                    retField = createFieldString(type, customDestParent.getDisplayString(), errorHint, obj);
                                } else if (type == 888) {
                                    retField = createFieldString(type, customDestName, errorHint, obj);
                                }
                            } else {
                                retField = createFieldString(type, (String) item, errorHint, obj);
                            }
                        }
                        else if (item instanceof OEMessageAccount) {
                            try {
                                if (type == 24) { // account name
                                    retField = createFieldString(type, ((OEMessageAccount) item).getAccountName(), errorHint, obj);
                                }
                                else if (type == 60) { // account number
                                    retField = new OEFieldLong(type, ((OEMessageAccount) item).getAccountNumber());
                                }
                            }
                            catch (Exception e) {
                            }
                        }
                        else if (item instanceof OEFieldDestination) {
                            if (type == 42) {
                                retField = createFieldString(type, ((OEFieldDestination) item).getDestination(), errorHint, obj);
                            } else if (type == 885) {
                                retField = createFieldString(type, ((OEFieldDestination) item).getDisplayString(), errorHint, obj);
                            } else if (type == 888) {
                                retField = createFieldString(type, ((OEFieldDestination) item).getDisplayString(), errorHint, obj);
                            }
                        }
                }
            }
            if (retField != null) {
                return retField;
            }
        }
        throw new com.rentazo.fa.view.oe.ValueUndefinedException(type, "Unknown data", obj);
    }

    @Override
    protected OEFieldString createFieldString(int type, String str, Object errorHint, Object source) throws com.rentazo.fa.view.oe.ValueUndefinedException {
        // A null or empty string throws with the caller's hint, which the error dialog uses to
        // name the missing field.
        if (str != null && str.length() > 0) {
            return new OEFieldString(type, str);
        }
        throw new com.rentazo.fa.view.oe.ValueUndefinedException(type, errorHint, source);
    }

    @Override
    public boolean isFocusable() {
        return true;
    }

    class PartialListener implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            // The text becomes "AON" when selected and "Part" otherwise; getAON sends that text as
            // the restriction.
            if (partialAONToggleButton.isSelected()) {
                partialAONToggleButton.setText("AON");
            }
            else {
                partialAONToggleButton.setText("Part");
            }
        }
    }

    @Override
    public OESymbolTextField getSymbolTextField() {
        return symbolField;
    }

    /**
     * Without a target, every side button is enabled and the long sides are selected. With a
     * target that shouldUpdateSideButtonsWithTarget accepts, everything is disabled and only the
     * target's side is re-enabled and selected. For example, a "Sell" target enables the sell
     * button and sell toggle, plus short when isTargetSideMatchNormal holds. Colours and send
     * state are refreshed in both cases.
     */
    @Override
    protected void updateSideButtonsWithTarget(NTarget selectedSubTarget) {
        if (selectedSubTarget == null) {
            // reset all to allowed
            setAllSideButtonsEnabled(true);
            sellToggleButton.setSideSelected(true);
            buyToggleButton.setSideSelected(true);
        }
        else {
            // only enable the matching side
            if (shouldUpdateSideButtonsWithTarget(selectedSubTarget, false)) {
                setAllSideButtonsEnabled(false);
                if (selectedSubTarget.getSideString().equals("Buy")) {
                    buyButton.setEnabled(true);
                    buyToggleButton.setEnabled(true);
                    buyToggleButton.setSideSelected(true);
                    //Only allow cover for buy side if target is normal quantity
                    if (isTargetSideMatchNormal()) {
                        coverToggleButton.setEnabled(true);
                    }
                }
                else if (selectedSubTarget.getSideString().equals("Sell")) {
                    sellButton.setEnabled(true);
                    sellToggleButton.setEnabled(true);
                    sellToggleButton.setSideSelected(true);
                    //Only allow short for sell side if target is normal quantity.
                    if (isTargetSideMatchNormal()) {
                        shortToggleButton.setEnabled(true);
                    }
                }
                else if (selectedSubTarget.getSideString().equals("Buy Cover")) {
                    buyButton.setEnabled(true);
                    coverToggleButton.setEnabled(true);
                    coverToggleButton.setSideSelected(true);
                }
                else if (selectedSubTarget.getSideString().equals("Sell Short")) {
                    sellButton.setEnabled(true);
                    shortToggleButton.setEnabled(true);
                    shortToggleButton.setSideSelected(true);
                }
            }
        }
        updateSideColors();
        notifyOKButton();
    }

    /**
     * Applies a selected target. The sides are updated first, then the account is switched to the
     * target's account when it differs. With processOverridePrefs, the price and quantity
     * overrides follow the "tms." preferences. A failed price override, or overrides turned off,
     * falls back to defaultPrice only when the selection changed. Plugins are told last.
     */
    @Override
    public void updateSelectedTarget(NTarget selectedSubTarget, boolean processOverridePrefs, boolean isTargetSelectionChanged) {
        updateSideButtonsWithTarget(selectedSubTarget);

        if (selectedSubTarget != null) {
            // we have a target selected
            targetHasSetDefaultsSymbolData = selectedSubTarget.getSymbolData();
            log.debug("Target order selection: " + selectedSubTarget.getSide() + ", " + selectedSubTarget.getOrderLeaves() + ", " +
                    selectedSubTarget.getPreferredSymbol() + ", " + selectedSubTarget.getAccount());
            // first set the account to the order's account
            try {
                if (! selectedSubTarget.getAccount().equals(getAccountInfo().getAccountName())) {
                    log.debug("Setting account to: " + selectedSubTarget.getAccount());
                    getToolBar().getAccountComboBox().setSelectedAccount(selectedSubTarget.getAccount(), selectedSubTarget.getAccount());
                }
            } catch (Exception e) {
                // Any failure, including having no current account, is logged and the account is
                // left unchanged.
                log.error("Unable to set account to subTarget's account", e);
            }
            // now set any override attributes like Price or quantity
            if (processOverridePrefs) {
                boolean allowPriceOverride = getDefaults().getBooleanProperty(null, "tms.overridePriceWithTarget", false);
                log.debug("allowPriceOverride= " + allowPriceOverride);
                if (allowPriceOverride) {
                    // Get the order price from the target order
                    if (!doTargetPriceOverride(selectedSubTarget)) {
                        if (isTargetSelectionChanged) {
                            defaultPrice();
                        }
                    }
                }
                else {
                    if (isTargetSelectionChanged) {
                        defaultPrice();
                    }
                }

                boolean allowQuantityOverride = getDefaults().getBooleanProperty(null, "tms.overrideQuantity", false);
                boolean quantityOverrideMinimum = getDefaults().getBooleanProperty(null, "tms.overrideQuantity.minimum", false);
                // The quantity is overridden with the target's leaves quantity, but not while the
                // user is typing a size.
                if (allowQuantityOverride && !isSizeBeingEdited) {
                    int newSize = selectedSubTarget.getLeavesQuantity();
                    doSizeOverride(newSize, quantityOverrideMinimum);
                }
            }
        }
        notifyPlugins(OEViewBasic.this, new AutoPluginActionEvent(this, 13, selectedSubTarget));
        notifyOKButton();
    }

    /**
     * A target price of 0 counts as a market order. Mode 1 refuses market targets and returns
     * false, so the caller falls back. With no destination selected, the order type combo is
     * replaced by a one-item list, so "LMT" or "MKT" can be selected. For market, the price is
     * disabled only when "MKT" is in the list.
     */
    private boolean doTargetPriceOverride(NTarget target) {
        if (target != null) {
            OEMessage targetMessage = target.getOEMessage();
            if (targetMessage != null) {
                double targetPrice = target.getPrice();
                boolean targetIsLMT = targetPrice != 0;
                int overridePriceMode = getDefaults().getIntProperty(null, "tms.overridePriceMode", 0);
                if (overridePriceMode == 1 && !targetIsLMT) {
                    return false;
                }

                if (targetIsLMT) {
                    if (!isDestinationSelected()) {
                        OEFieldOrderType tmpField = new OEFieldOrderType("LMT");
                        Vector<OEFieldOrderType> tmpList = new Vector<>();
                        tmpList.add(tmpField);
                        orderTypeCombo.setModel(new DefaultComboBoxModel<>(tmpList));
                    }
                    orderTypeCombo.setSelectedItem("LMT");
                    limitPriceField.setPrice(targetPrice);
                    limitPriceField.setEnabled(true);
                }
                else {   // market price
                    if (!isDestinationSelected()) {
                        OEFieldOrderType tmpField = new OEFieldOrderType("MKT");
                        Vector<OEFieldOrderType> tmpList = new Vector<>();
                        tmpList.add(tmpField);
                        orderTypeCombo.setModel(new DefaultComboBoxModel<>(tmpList));
                    }
                    orderTypeCombo.setSelectedItem("MKT");
                    limitPriceField.setText("MKT");
                    int index = orderTypeCombo.getItemIndex("MKT");
                    if (index != -1) {
                        limitPriceField.setEnabled(false);
                    }
                }
                return true;
            }
        }
        return false;
    }

    private boolean isDestinationSelected() {
        Object obj = destinationCombo.getSelectedItem();
        // NONE counts as no destination.
        if (obj != null && !OrderEntryStrings.NONE_STRING.equals(obj)) {
            return true;
        }
        return false;
    }

    /**
     * With useMinimumValue the size is the smaller of the target's and the default size, or of the
     * click-trading size when one was given. For example, leaves of 500 and an initial size of 200
     * set 200. Negative results clamp to 0.
     */
    protected void doSizeOverride(int newSize, boolean useMinimumValue) {
        int minSize = newSize;
        if (useMinimumValue) {
            if (isLaunchedByClickTrading && clickTradingSize > 0) {
                // get the click trading size if available
                minSize = Math.min(minSize, clickTradingSize);
            } else {
                OrderDefaultSet defaultSet = getDefaults().getOrderDefaultSet(getSubscribedSymbolRootString());
                if (defaultSet != null) {
                    final String sizeString = CustomDefaultsUtil.getStringProperty(getSubscribedSymbolData(), getDefaults(), defaultSet, "oe.default.initialSize");
                    if (sizeString != null) {
                        int defaultSize = Double.valueOf(sizeString).intValue();
                        minSize = Math.min(minSize, defaultSize);
                    }
                }
            }
        }

        if (minSize < 0) {
            minSize = 0;
        }

        sizeField.setValue(minSize);
    }

    private void setAllSideButtonsEnabled(boolean b) {
        sellButton.setEnabled(b);
        sellToggleButton.setEnabled(b);
        shortToggleButton.setEnabled(b);
        buyButton.setEnabled(b);
        buyToggleButton.setEnabled(b);
        coverToggleButton.setEnabled(b);
    }

    /**
     * The toggle colours are re-read from the preferences first. Each trade button then takes the
     * colour and text of its selected toggle, as the toggles' own click listeners do.
     */
    private void updateSideColors() {
        // first update the toggle buttons with correct preference
        coverToggleButton.setBackground(OEColorDefaults.getTradeButtonColor(OEColorDefaults.TRADE_BUTTON.BUYCOVER, OEColorDefaults.COLOR_TYPE.BACKGROUND));
        coverToggleButton.setForeground(OEColorDefaults.getTradeButtonColor(OEColorDefaults.TRADE_BUTTON.BUYCOVER, OEColorDefaults.COLOR_TYPE.FOREGROUND));
        buyToggleButton.setBackground(OEColorDefaults.getTradeButtonColor(OEColorDefaults.TRADE_BUTTON.BUY, OEColorDefaults.COLOR_TYPE.BACKGROUND));
        buyToggleButton.setForeground(OEColorDefaults.getTradeButtonColor(OEColorDefaults.TRADE_BUTTON.BUY, OEColorDefaults.COLOR_TYPE.FOREGROUND));
        sellToggleButton.setBackground(OEColorDefaults.getTradeButtonColor(OEColorDefaults.TRADE_BUTTON.SELL, OEColorDefaults.COLOR_TYPE.BACKGROUND));
        sellToggleButton.setForeground(OEColorDefaults.getTradeButtonColor(OEColorDefaults.TRADE_BUTTON.SELL, OEColorDefaults.COLOR_TYPE.FOREGROUND));
        shortToggleButton.setBackground(OEColorDefaults.getTradeButtonColor(OEColorDefaults.TRADE_BUTTON.SELLSHORT, OEColorDefaults.COLOR_TYPE.BACKGROUND));
        shortToggleButton.setForeground(OEColorDefaults.getTradeButtonColor(OEColorDefaults.TRADE_BUTTON.SELLSHORT, OEColorDefaults.COLOR_TYPE.FOREGROUND));
        // now update the trade buttons with selected toggle preference
        if (coverToggleButton.isSideSelected()) {
            buyButton.setBackground(coverToggleButton.getBackground());
            buyButton.setText(viewBasicBundle.getString("coverName"));
        }
        else {
            buyButton.setBackground(buyToggleButton.getBackground());
            buyButton.setText(viewBasicBundle.getString("buyName"));
        }
        if (shortToggleButton.isSideSelected()) {
            sellButton.setBackground(shortToggleButton.getBackground());
            sellButton.setText(viewBasicBundle.getString("shortName"));
        }
        else {
            sellButton.setBackground(sellToggleButton.getBackground());
            sellButton.setText(viewBasicBundle.getString("sellName"));
        }
    }

    @Override
    public void symbolChanged(String newSubscribeSymbol) {
        // Hidden tickets ignore symbol changes from the symbol field.
        if (isVisible()) {
            setSymbol(newSubscribeSymbol);
        }
    }

    /**
     * Without a master view, no plugin events are fired. Event 4 sends the size text being edited,
     * which may not be committed yet; event 5 sends the limit price. Others go to the parent.
     */
    @Override
    public void fireAutoPluginActionEvent(int actionEventId) {
        OEMasterView masterView = getMasterView();
        if (masterView == null) {
            return;
        }

        switch (actionEventId) {
            case 4:
                String size = sizeField.getCurrentEditValue();
                notifyPlugins(this, new AutoPluginActionEvent(sizeField,
                        4, size));
                break;
            case 5:
                notifyPlugins(this, getPriceChangedPluginEvent(limitPriceField));
                break;
            default:
                super.fireAutoPluginActionEvent(actionEventId);
        }
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        if (visible) {
            // Each time the ticket is shown, the plugins get the full state in this order: 1, 11,
            // then 2 to 7.
            fireAutoPluginActionEvent(1);
            fireAutoPluginActionEvent(11);
            fireAutoPluginActionEvent(2);
            fireAutoPluginActionEvent(3);
            fireAutoPluginActionEvent(4);
            fireAutoPluginActionEvent(5);
            fireAutoPluginActionEvent(6);
            fireAutoPluginActionEvent(7);
        }
    }

    /**
     * Commits pending edits in every spinner. TradeActionListener runs checkSpinnersValid before
     * and after this, so a commit that leaves an invalid value stops the order.
     */
    @Override
    public void commitSpinnerFields() {
        sizeField.commitEditNotEmpty();
        limitPriceField.commitEditNotEmpty();
        displayPriceField.commitEditNotEmpty();
        pegOffsetField.commitEditNotEmpty();
        reserveField.commitEditNotEmpty();
        minFillField.commitEditNotEmpty();
        displayRangeField.commitEditNotEmpty();
        displayField.commitEditNotEmpty();
        displayOffsetField.commitEditNotEmpty();
        stopPriceField.commitEditNotEmpty();
    }

    /**
     * Only plugins hear about a cycled target. The target is then cleared from the symbol field so
     * changeSymbol does not send event 12 again.
     */
    @Override
    public void targetChanged(NTarget cycledTarget) {
        symLog.info("target cycled");
        if (cycledTarget != null) {
            // first trigger target changed so any calculations can happen before order ticket is updated with defaults
            notifyPlugins(this, new AutoPluginActionEvent(this, 12, cycledTarget));
            // need to clean up the cycledTarget on the symbolField, so clear it here
            getSymbolTextField().clearCycledTarget();
        }
    }

    @Override
    protected void notifyPlugins(OEView source, AutoPluginActionEvent event) {
        super.notifyPlugins(source, event);
    }

    @Override
    public JComponent getOrderSizeComponent() {
        return this.sizeField;
    }

    @Override
    public JComponent getOrderPriceComponent() {
        return this.limitPriceField;
    }

    /**
     * Keeps its own side selection, separate from the button's selected state, and keeps its
     * partner opposite. Setting sell to true while short is true flips short to false; short then
     * sees sell true, not equal to its own false, and stops, so the recursion is one step deep.
     * The overridden setSelected goes through the side logic.
     */
    private static class SideToggleButton extends NColoredButton {
        boolean sideSelected = false;
        public SideToggleButton oppositeButton = null;

        public SideToggleButton(String text) {
            super(text);
            super.setSelected(false);
            setPaintDisabledGray(true);
        }

        public void setOppositeButton(final SideToggleButton oppositeButton) {
            this.oppositeButton = oppositeButton;
            // make sure the opposite button is updated with the opposite select state.
            setSideSelected(isSideSelected());
        }

        public boolean isSideSelected() {
            return sideSelected;
        }

        public void setSideSelected(final boolean sideSelected) {
            this.sideSelected = sideSelected;
            if (oppositeButton != null) {
                if (oppositeButton.isSideSelected() == sideSelected) {
                    oppositeButton.setSideSelected(!sideSelected);
                }
            }
        }

        @Override
        @Deprecated
        public boolean isSelected() {
            return super.isSelected();
        }

        @Override
        @Deprecated
        public void setSelected(final boolean sideSelected) {
            setSideSelected(sideSelected);
        }
    }

    /**
     * Trade button whose preferred width fits the widest of the translated trade labels,
     * so the button keeps the same size whichever side text it shows.
     */
    private class SideColoredButton extends NColoredButton {

        private String maxWidthTradeType = "";

        public SideColoredButton(String text) {
            super(text);
            setPaintDisabledGray(true);
            String strs[] = new String[4];
            strs[0] = viewBasicBundle.getString("coverName");
            strs[1] = viewBasicBundle.getString("buyName");
            strs[2] = viewBasicBundle.getString("sellName");
            strs[3] = viewBasicBundle.getString("shortName");
            for (String tradeType : strs) {
                if (tradeType.length() > maxWidthTradeType.length()) {
                    maxWidthTradeType = tradeType;
                }
            }
        }

        /**
         * The width is never smaller than the longest trade label (by character count) plus two
         * spaces in the ticket's current font, so switching between buy and cover, say, doesn't
         * resize the button. The class is an inner class so it can read getCurrentFont().
         */
        @Override
        public Dimension getPreferredSize() {
            Dimension pref = super.getPreferredSize();
            FontMetrics metrics = super.getFontMetrics(getCurrentFont());
            int width = metrics.stringWidth(maxWidthTradeType + "  ");
            if (pref.width < width) {
                pref.width = width;
            }
            return new Dimension(pref.width, pref.height);
        }
    }

    /**
     * Field 212 "price" focuses the limit price; any other value focuses the size. The message is
     * stored, and applied now only when the frame was launched by click trading or the symbol
     * cycle is done; otherwise changeSymbol applies it.
     */
    @Override
    public void setClickTradingDefaultsDeferred(OEMessage message) {
        OEFieldString sField = (OEFieldString) message.findField(212);
        if (sField != null) {
            boolean priceFieldFocused = sField.getDataAsString().equalsIgnoreCase("price");
            if (priceFieldFocused) {
                clickTradingFocusComponent = limitPriceField;
            } else {
                clickTradingFocusComponent = sizeField;
            }
        }

        clickTradingMessage = message;
        if (mainFrame instanceof OEParentFrame) {
            if ( ( ( OEParentFrame) mainFrame ).isLaunchedByClickTrading() || clickTradingSymbolCycled ) {
                setClickTradingDefaultsDeferred();
            }
        } else if (mainFrame instanceof OEMMParentFrame) {
            if ( ( ( OEMMParentFrame) mainFrame ).isLaunchedByClickTrading() || clickTradingSymbolCycled ) {
                setClickTradingDefaultsDeferred();
            }
        }
    }

    /**
     * Applies the stored click-trading message. It sets the order type (the default, or "LMT"),
     * the price (re-enabling the field), the size when overrideClickTradingSize allows it, the
     * account and the side. The side is applied later on the event thread, so it runs after
     * pending updates. clearClickTradingFlags(2000) runs after the last deferred update; the focus
     * check always starts.
     */
    protected void setClickTradingDefaultsDeferred() {
        OEMessage message = clickTradingMessage;
        if (message != null) {
            if (orderTypeCombo != null) {
                OrderDefaultSet defaultSet = getDefaults().getOrderDefaultSet(getSubscribedSymbolRootString());
                String orderTypeString = CustomDefaultsUtil.getStringProperty(getSymbolData(), getDefaults(), defaultSet, "oe.default.orderType");
                if (orderTypeString != null && !orderTypeString.isEmpty()) {
                    orderTypeCombo.setSelectedItem(orderTypeString);
                } else {
                    orderTypeCombo.setSelectedItem("LMT");
                }
            }

            OEField field = message.findField(61);
            if (field instanceof OEFieldDouble) {
                if (!limitPriceField.isEnabled()) {
                    limitPriceField.setEnabled(true);
                }
                double price = ((OEFieldDouble) field).getDouble();
                limitPriceField.setPrice(price);
            }

            if (overrideClickTradingSize(message)) {
                // Only update the size if the global preference is configured
                double size = getOrderSize(message);
                if (size >= 0) {
                    sizeField.setValue(size);
                }
            }

            // have to select all for value to take
            sizeField.getTextField().selectAll();

            OEFieldString sField = (OEFieldString) message.findField(145);
            if (sField != null) {
                setAccount(sField.getString());
            }

            final OEFieldLong sideField = (OEFieldLong) message.findField(26);
            if (sideField != null) {
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        int iSide = sideField.getInteger();
                        // Only the clicked side's trade button stays enabled, in that side's
                        // colour and text; sides other than 1, 99, 2 and 3 leave both buttons
                        // disabled.
                        setAllSideButtonsEnabled(false);
                        if (iSide == 1) {
                            buyButton.setEnabled(true);
                            buyButton.setBackground(buyToggleButton.getBackground());
                            buyButton.setText(viewBasicBundle.getString("buyName"));
                        } else if (iSide == 99) {
                            buyButton.setEnabled(true);
                            buyButton.setBackground(coverToggleButton.getBackground());
                            buyButton.setText(viewBasicBundle.getString("coverName"));
                        } else if (iSide == 2) {
                            sellButton.setEnabled(true);
                            sellButton.setBackground(sellToggleButton.getBackground());
                            sellButton.setText(viewBasicBundle.getString("sellName"));
                        } else if (iSide == 3) {
                            sellButton.setEnabled(true);
                            sellButton.setBackground(shortToggleButton.getBackground());
                            sellButton.setText(viewBasicBundle.getString("shortName"));
                        }
                    }
                });
            }

            // update the title (for non-custom symbol tickets)
            setTitle();

            clearClickTradingFlags(2000); // success, call this after the last possible deferred value update
        }

        startClickTradingFocusCheck();
    }

    /**
     * Montage frames are closed by doOrder itself; other frame kinds are left open.
     */
    protected void disposeParent() {
        if (mainFrame instanceof OEParentFrame) {
            ((OEParentFrame) mainFrame).dispose();
        }
    }

    @Override
    public void resendOrderMessage(OEMessage message) {
        // not implemented for this ticket
    }

    @Override
    public void setInitialFocus() {
        symbolField.requestFocusInWindow();
    }

    // broker strategy parameter fields
    private final AlgoParameterFieldsPanel algoStrategyParametersPanel = new AlgoParameterFieldsPanel(this);

    @Override
    protected void refreshSummaryView() {
        if (algoStrategyParametersPanel != null) {
            algoStrategyParametersPanel.refreshSummary();
        }
    }

    /**
     * Reports expanded when there is no panel.
     */
    @Override
    public boolean isBrokerFieldsExpanded() {
        boolean expanded = true;
        if (algoStrategyParametersPanel != null) {
            return algoStrategyParametersPanel.isExpandedMode();
        }
        return expanded;
    }

    @Override
    public void setBrokerFieldsExpanded(boolean expanded) {
        super.setBrokerFieldsExpanded(expanded);
        if (algoStrategyParametersPanel != null) {
            algoStrategyParametersPanel.setExpandedMode(expanded);
        }
    }

    /**
     * Refreshes the current algo strategy for the destination and strategy, then shows its view.
     * No view, or a custom destination with non-viewable parameters, shows an empty panel without
     * its bottom border. The buttons are re-enabled first, then notifyOKButton re-applies the send
     * rules after the layout updates.
     */
    private void updateBrokerStrategySettingsPanel(OEFieldDestination dest, String strategyName) {
        // re-enable the trade buttons while an algo strategy view is showing
        if (currentAlgoStrategyView != null) {
            buyButton.setEnabled(true);
            sellButton.setEnabled(true);
        }
        // update the currentAlgoStrategy
        updateAlgoStrategyFieldsView(this, getSymbolData(), dest, strategyName, false, null);
        // update the broker strategy fields panel
        if (algoStrategyParametersPanel != null) {
            boolean show = true;
            if (currentAlgoStrategyView == null) {
                show = false;
            }
            if (isCustomDest && !isViewableParams) {
                show = false;
            }
            if (show) {
                algoStrategyParametersPanel.updateAlgoStrategyView(currentAlgoStrategyView);
                algoStrategyParametersPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));
            }
            else {
                algoStrategyParametersPanel.updateAlgoStrategyView(null);
                algoStrategyParametersPanel.setBorder(BorderFactory.createEmptyBorder());
            }
        }
        // force update of layout and repaint
        pluginPanel.revalidate();
        pluginPanel.repaint();
        notifyOKButton();
        packVertically();
    }

    @Override
    public NeoDestinationComboBox getDestinationCB() {
        return destinationCombo;
    }

    @Override
    public AlgoStrategyComboBox getExDestCB() {
        return null;
    }

    @Override
    public OrderTypeComboBox getOrderTypeCB() {
        return orderTypeCombo;
    }

    @Override
    public PriceIncrementEditor getLimitPriceField() {
        return limitPriceField;
    }

    @Override
    public OETermComboBox getExpireCB() {
        return termExpireCombo;
    }

    @Override
    public SizeIncrementEditor getSizeField() {
        return sizeField;
    }

    @Override
    public PriceIncrementEditor getStopPriceField() {
        return stopPriceField;
    }

    @Override
    public JComboBox getPeggingCB() {
        return pegCombo;
    }

    @Override
    public PriceIncrementEditor getPegOffsetField() {
        return pegOffsetField;
    }

    @Override
    public INCAIncrementEditor getReserveField() {
        return reserveField;
    }

    @Override
    public INCAIncrementEditor getMinFillField() {
        return minFillField;
    }

    @Override
    public PriceIncrementEditor getDiscrOffsetField() {
        return displayOffsetField;
    }

    @Override
    public SizeIncrementEditor getDiscrQtyField() {
        return displayField;
    }

    @Override
    public void setOEActionShortLocate(String shortLocate) {
        this.oeActionShortLocate = shortLocate;
    }

    @Override
    public String getOEActionShortLocate() {
        return oeActionShortLocate;
    }

    @Override
    public void setOEActionApprovalCode(String approvalCode) {
        this.oeActionApprovalCode = approvalCode;
    }

    @Override
    public String getOEActionApprovalCode() {
        return oeActionApprovalCode;
    }

    @Override
    public JCheckBox getReserveCheckBox() {
        return null;
    }

    @Override
    public JCheckBox getDiscrOffsetCheckBox() {
        return null;
    }

    @Override
    public JCheckBox getDiscrQtyCheckBox() {
        return null;
    }

    @Override
    public ActiveCurrencyComboBox getSettlementCcyCB() {
        return null;
    }

    @Override
    public EnumComboBox getSettlementTypeCB() {
        return null;
    }

    private void initSpinnerMinimumSize(JSpinner spinner) {
        initCompMinimumSize(spinner, 40);
    }

    private void initComboMinimumSize(JComboBox combo) {
        initCompMinimumSize(combo, 60);
    }

    /**
     * Minimum height is 18px; widths are 40px for spinners and 60px for combos.
     */
    private void initCompMinimumSize(JComponent comp, int minWidth) {
        comp.setMinimumSize(new Dimension(minWidth, 18));
    }

    @Override
    public DestinationRecommendationsPanel getDRPanel() {
        return null;
    }

    /**
     * Component names give stable lookup keys that don't depend on the labels; the display range
     * field is named "field.display.name".
     */
    private void nameComponents(){
        sellButton.setName("button.sell");
        symbolField.setName("ticket.oe.field.symbol");
        sizeField.setName("field.size");
        limitPriceField.setName("field.limit.price");
        displayPriceField.setName("field.display.price");
        exDestCombo.setName("field.sub.destination");
        buyButton.setName("button.buy");
        shortToggleButton.setName("toggle.button.sellshort");
        sellToggleButton.setName("toggle.button.sell");
        coverToggleButton.setName("toggle.button.buycover");
        buyToggleButton.setName("toggle.button.buy");
        destinationCombo.setName("field.destination");
        orderTypeCombo.setName("field.order.type");
        pegCombo.setName("field.pegging");
        pegOffsetField.setName("field.peg.offset");
        reserveField.setName("field.reserve");
        termExpireCombo.setName("field.expire");
        minFillField.setName("field.min.fill");
        displayRangeField.setName("field.display.name");
        displayField.setName("field.disc.qty");
        displayOffsetField.setName("field.display.offset");
        priorityCombo.setName("field.priority");
        stopPriceField.setName("field.stop.price");
        prefmmCheckBox.setName("checkbox.pref.mm");
        prefmmField.setName("field.pref.mm");
        sessionsField.setName("field.sessions");
        cashMarginToggleButton.setName("button.cashMargin");
        partialAONToggleButton.setName("button.part");
        solicitedButton.setName("checkbox.solicited");
        proactiveButton.setName("checkbox.proactive");
    }
}
