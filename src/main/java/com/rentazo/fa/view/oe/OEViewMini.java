/*
 * Builds a compact one-row order ticket (side, quantity, symbol, limit price, destination, time in
 * force) with a status line and Clear/Send buttons, and turns its values into an order message.
 * Each edit calls updateStatusLine, which rebuilds the confirmation text and enables Send only
 * when every field passes its check; Send asks for confirmation, commits the spinners and hands a
 * type-23 message built by doOrder to sendOrder. Symbol edits reach setSymbol, are applied later
 * on the event thread, and changeSymbol then reapplies destination, account and increment defaults
 * before any deferred or cycled-target overrides. Registry, focus and key listeners attached in
 * addListeners are detached through dispose and removeListeners. The nested side combo box greys
 * out short-sale and buy-cover sides the account does not allow and maps letter keys to sides.
 */
package com.rentazo.fa.view.oe;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.common.data.TSymInfo;
import com.rentazo.event.EREventListener;
import com.rentazo.event.EventRegistry;
import com.rentazo.event.InvokeLater;
import com.rentazo.fa.applet.GlobalHotKeyHandler;
import com.rentazo.fa.data.CompanyBrand;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.StrictRoundDecimalFormat;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.SymbolDataUtil;
import com.rentazo.fa.data.oe.DataOEMessageFactory;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldAccountType;
import com.rentazo.fa.data.oe.OEFieldAction;
import com.rentazo.fa.data.oe.OEFieldDateTime;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldOrderID;
import com.rentazo.fa.data.oe.OEFieldOrderType;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEFieldTerm;
import com.rentazo.fa.data.oe.OEFieldTradeType;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.TradeType;
import com.rentazo.fa.data.oe.algo.AlgoStrategyUtil;
import com.rentazo.fa.data.oe.listeners.OEMessageReceivedListener;
import com.rentazo.fa.data.oe.listeners.OEServiceChangedListener;
import com.rentazo.fa.data.oe.ntarget.NTarget;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderDefaultSet;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.plugin.AutoPluginActionEvent;
import com.rentazo.fa.data.symbol.SymbolDataFactory;
import com.rentazo.fa.event.CycleEventManager;
import com.rentazo.fa.event.NavigationEvent;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;
import com.rentazo.fa.event.oe.OEServiceChangedEvent;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.OESymbolTextField;
import com.rentazo.fa.view.PriceIncrementEditor;
import com.rentazo.fa.view.SizeIncrementEditor;
import com.rentazo.fa.view.SymbolTextFieldChangedListener;
import com.rentazo.fa.view.WindowManager;
import com.rentazo.fa.view.action.IncrementActionListener;
import com.rentazo.fa.view.action.IncrementEvent;
import com.rentazo.fa.view.action.OKButtonNotifier;
import com.rentazo.fa.view.common.ui.EnumComboBox;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.mm.OEMMParentView;
import com.rentazo.fa.view.oe.algo.AlgoStrategyComboBox;
import com.rentazo.fa.view.oe.currencies.ActiveCurrencyComboBox;
import com.rentazo.fa.view.oe.futures.SpinnerSkin;
import com.rentazo.fa.view.oe.listeners.OEViewUpdateListener;
import com.rentazo.util.CustomDefaultsUtil;
import com.rentazo.util.OEUtil;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.KeyboardFocusManager;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.EnumSet;
import java.util.EventObject;

import javax.swing.ComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.ListCellRenderer;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements SymbolTextFieldChangedListener so the symbol field can report edits straight to
 * symbolChanged, and OKButtonNotifier, whose notifyOKButton does nothing in this ticket.
 */
public class OEViewMini extends OEView implements SymbolTextFieldChangedListener, OKButtonNotifier  {

/**
 * These four resource strings are printed by send together with the confirmation text and the
 * user's Yes/No answer, so the console output records both the prompt and the reply.
 */
private static final String USER_VERIFICATION_PROMPT		= resources.getResourceString("USER_VERIFICATION_Prompt"); //$NON-NLS-1$
private static final String USER_VERIFICATION_RESPONSE		= resources.getResourceString("USER_VERIFICATION_Response"); //$NON-NLS-1$
private static final String YES_STR		= resources.getResourceString("Yes_Str"); //$NON-NLS-1$
private static final String NO_STR		= resources.getResourceString("No_Str"); //$NON-NLS-1$

public static final String LAYOUT_ID = "OEViewMiniF"; //$NON-NLS-1$

public static final String FRAME_ID = ".order.entry.mini.frame"; //$NON-NLS-1$
/**
 * Names given to the ticket's components in setComponentNames; for the size and limit price
 * spinners they replace the names set earlier in setNames, because setComponentNames runs last in
 * the constructor.
 */
private static final String SYMBOL_FIELD 		= "ticket.oe.field.symbol"; //$NON-NLS-1$
private static final String SIZE_FIELD 			= "field.size"; //$NON-NLS-1$
private static final String DESTINATION_FIELD 	= "field.destination"; //$NON-NLS-1$
private static final String EXPIRE_FIELD 		= "field.expire"; //$NON-NLS-1$
private static final String LIMIT_PRICE_FIELD 	= "field.limit.price"; //$NON-NLS-1$
private static final String SIDE_FIELD 			= "field.side"; //$NON-NLS-1$
private static final String SEND_BUTTON 		= "button.send"; //$NON-NLS-1$
private static final String CLEAR_BUTTON 		= "button.clear"; //$NON-NLS-1$
private static final String TXT_STATUS_FIELD 	= "field.text.status"; //$NON-NLS-1$

/**
 * Holds the target taken from the symbol field during changeSymbol, kept only when its symbol data
 * matches the newly subscribed symbol; changeSymbol reads it into a local and sets it back to null
 * before returning.
 */
private NTarget cycledTarget = null;

private final OEViewMiniSideComboBox cboSide 	= new OEViewMiniSideComboBox();
private final SizeIncrementEditor sieSize		= SpinnerSkin.createStyledSizeSpinner(SpinnerSkin.Style.NORMAL, 5);
private final OESymbolTextField stfSymbol		= new OESymbolTextField(4);
/**
 * The price spinner doubles as the order-type selector: its text can be the market text, "CLO" or
 * a number, and getOrderType reads that text to choose the order type.
 */
private final PriceIncrementEditor pieLimitPrice = SpinnerSkin
		.createStyledPriceSpinner(SpinnerSkin.Style.NORMAL, 5, true); 		// Limit orders
private final OETermComboBox cboTif				= new OETermComboBox(this);
private final NeoDestinationComboBox cboDest	= new NeoDestinationComboBox(this);

/**
 * Start permissive so every side is usable until setAccountType reads an account; the values are
 * pushed into the side combo box through setAllows.
 */
private boolean accountAllowsBuyCover 		= true;
private boolean accountAllowsSellShort 		= true;
private boolean accountAllowsSSX 			= true;

/**
 * Attached in addListeners to the inputs, both buttons and the account combo box; Escape clears
 * the ticket and is consumed so no later key handler acts on it.
 */
private final transient KeyAdapter escKeyListener = new KeyAdapter() {
	public void keyPressed(KeyEvent keyEvent) {
		OEViewMini.evtLog.debug("key event: " + keyEvent.getKeyCode()); //$NON-NLS-1$
		if (keyEvent.getKeyCode() == KeyEvent.VK_ESCAPE) {
			OEViewMini.this.clear();
			keyEvent.consume();
		}
	}
};

/**
 * Read-only and not focusable (set in the constructor); updateStatusLine writes the confirmation
 * text here, prefixed with "Ready: " when the order can be sent.
 */
private final JTextField txtStatus		= new JTextField(25); // Reports order status.
private final JButton btnClear			= new JButton("Clear/Esc"); // Clears the order fields.  //$NON-NLS-1$
/**
 * Starts disabled in the constructor; only updateStatusLine turns it on, once every field passes
 * its check.
 */
private final JButton btnSend			= new JButton("SEND"); //$NON-NLS-1$

/**
 * Also stored as the inherited mainFrame; used for the root pane's default button and as the
 * source frame of cycled messages.
 */
private final MainFrame parentFrame;

/**
 * Listener objects registered with EventRegistry under string keys in addListeners; they call back
 * into this view when their events arrive.
 */
protected final OEMessageReceivedListener<OEMessageReceivedEvent> messageListener = OEMessageReceivedListener.newListener(this, this);
protected final OEServiceChangedListener serviceChangedListener = new OEServiceChangedListener(this, this);
protected final OEViewUpdateListener updateListener = new OEViewUpdateListener(this, this);

private final Logger mLog = LoggerFactory.getLogger(OEViewMini.class);

private final OEViewMorph viewType = OEViewMorph.MINI;

/**
 * Set from the selected target in updateSelectedTarget; changeSymbol compares it with the new
 * subscription (ignoring center) and, when they match, skips the account reset so the target's
 * account stays, then clears it.
 */
private SymbolData targetHasSetDefaultsSymbolData; 
private final KeyboardFocusManager focusManager;
/**
 * Plain storage for the short-locate and approval-code values set through the interface setters
 * below.
 */
private String oeActionShortLocate = null;
private String oeActionApprovalCode = null;
private int lastSelectedTradeType = 0;
private String lastSelectedAccountName = "";

/**
 * Registered on the application-wide keyboard focus manager, so the status line is recomputed
 * whenever the permanent focus owner changes anywhere, not just inside this ticket;
 * removeListeners detaches it.
 */
private final transient PropertyChangeListener focusChangeListener = new PropertyChangeListener() {
	public void propertyChange(PropertyChangeEvent event) {
		String prop = event.getPropertyName();
		if("permanentFocusOwner".equals(prop)) { //$NON-NLS-1$
			updateStatusLine();
		}
	}
};

/**
 * Clears the ticket when a navigation hot key names the "Orders" window; clear itself returns
 * early when the ticket is hidden.
 */
private final transient EREventListener navigationKeyListener = new EREventListener(this) {
	public void doEvent(EventObject event) {
		if (event instanceof NavigationEvent) {
			doEvent((NavigationEvent) event);
		}
	}

	public void doEvent(NavigationEvent event) {
		OEView.evtLog.debug("global hot key: " + event.getWindowName()); //$NON-NLS-1$
		if ("Orders".equals(event.getWindowName())) { //$NON-NLS-1$
			OEViewMini.this.clear();
		}
	}
};

/**
 * Target last passed to updateSelectedTarget; isSideValidForTarget reads it to limit which sides
 * may be sent, and null means no limit.
 */
private NTarget currentSelectedSubTarget;

/**
 * Order matters: the font is settled before components are built, addComponents creates the
 * toolbar that addListeners and the symbol field setup read, and defaults are applied only after
 * every listener is attached.
 */
public OEViewMini(MainFrame parentFrame, OrderEntryDefaults defaults) throws Exception {
	super();
	log.debug("Mini ticket created"); //$NON-NLS-1$
	this.parentFrame = parentFrame;
	mainFrame = parentFrame;

	// The font resolved from the defaults is written back into them, so later readers of the
	// defaults see the same font this ticket uses.
	Font font = defaults.getFont(this.getCurrentFont());
	defaults.setFont(font);
	this.setCurrentFont(font);
    addComponents();
	addListeners();
	// JComboBox fires an action event on every setSelectedItem, even when index 0 is already
	// selected, so this runs the side listener once to set the field colors, send a recommendation
	// update and fill the status line.
	this.cboSide.setSelectedIndex(0); 

	this.txtStatus.setEditable(false);
	this.txtStatus.setFocusable(false);
	this.btnSend.setEnabled(false);
	this.stfSymbol.addSymbolTextFieldChangedListener(this);
	this.stfSymbol.setAcceptOptions(true);
	this.stfSymbol.setToolBar(this.toolBar);
	this.stfSymbol.setLinkButton(this.toolBar.getLinkButton());
	this.stfSymbol.setSelectAllOnFocusGained(false);
	this.stfSymbol.setFireOnLostFocus(true);
	this.pieLimitPrice.setMarketOnCloseAllowed(true);
	this.pieLimitPrice.setTypeAheadForOrderType(true);
	this.pieLimitPrice.setLenientParse(false);
	// The prototype value fixes the TIF combo's width regardless of its items, and up to 15
	// entries show in the popup before it scrolls.
	this.cboTif.setPrototypeDisplayValue("XXXXXX"); //$NON-NLS-1$
	this.cboTif.setMaximumRowCount(15);
	this.cboSide.requestFocusInWindow();
	// Kept in a field so removeListeners can detach the same listener from the same manager.
	this.focusManager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
	this.focusManager.addPropertyChangeListener(this.focusChangeListener);

	// Reacts only to SELECTED, so the DESELECTED event that accompanies each change does not
	// refresh the status line a second time.
	ItemListener itemListener = new ItemListener() {
		public void itemStateChanged(ItemEvent e) {
			if (e.getStateChange() == ItemEvent.SELECTED) {
				updateStatusLine();
			}
		}
	};

	// Refreshes the status line and sends recommendation criteria event type 1 whenever the symbol
	// text changes; cycled targets are ignored by this listener.
	SymbolTextFieldChangedListener symbolListener = new SymbolTextFieldChangedListener() {
		public void symbolChanged(String symbol) {
			updateStatusLine();
			cycleDestRecommendMessage(1);
		}
		@Override
		public void targetChanged(NTarget newTarget) {
			
		}
	};

	// Shared by the size and price spinners; both report recommendation event type 4 along with
	// the status refresh.
	IncrementActionListener incrementListener = new IncrementActionListener() {
		public void incrementActionPerformed(IncrementEvent e) {
				updateStatusLine();
				cycleDestRecommendMessage(4);
		}
	};

	this.cboSide.addItemListener(itemListener);
	this.cboDest.addItemListener(itemListener);
	this.cboTif.addItemListener(itemListener);

	this.stfSymbol.addSymbolTextFieldChangedListener(symbolListener);
	this.sieSize.addIncrementActionListener(incrementListener);
	// Reports typed quantities to plugins as they change; see SizeDocListener.
	this.sieSize.addDocumentListener(new SizeDocListener());
	this.pieLimitPrice.addIncrementActionListener(incrementListener);

	// Runs after all listeners are attached, so selections it makes on the side, destination or
	// TIF combos fire the status-line listeners above.
	updateDefaults(defaults, false);

	this.initFont(this.getCurrentFont());

	// Must stay last: it renames the size and price spinners after setNames, leaving them as
	// field.size and field.limit.price.
	setComponentNames();
}

private void setComponentNames() {
	this.cboSide.setName(SIDE_FIELD);
	this.cboDest.setName(DESTINATION_FIELD);
	this.cboTif.setName(EXPIRE_FIELD);
	this.stfSymbol.setName(SYMBOL_FIELD);
	this.sieSize.setName(SIZE_FIELD);
	this.btnClear.setName(CLEAR_BUTTON);
	this.btnSend.setName(SEND_BUTTON);
	this.pieLimitPrice.setName(LIMIT_PRICE_FIELD);
	this.txtStatus.setName(TXT_STATUS_FIELD);
}

/**
 * Creates the toolbar first, then a two-row form with labels in row 2 and inputs in row 4 on even
 * columns 2 to 12, and a button row below; the form sits at NORTH and the recommendation panel
 * fills CENTER.
 */
private void addComponents() {
	this.toolBar = new OEToolBar(this, JToolBar.VERTICAL, true, false, launchedByClickTrading());

    // Thirteen columns: 5px margins, 1dlu gaps on odd columns and content on even ones; the
    // destination column is at least 60 dialog units wide or its preferred width, whichever is
    // larger.
    FormLayout layout = new FormLayout(
			"5px, p:grow, 1dlu, p:grow, 1dlu, p:grow, 1dlu, p:grow, 1dlu, max(60dlu;p):grow, 1dlu, p:grow, 5px", //$NON-NLS-1$
 	       "2dlu, p, 2dlu, fill:p, 5dlu"); //$NON-NLS-1$

	CellConstraints cell = new CellConstraints();
    JPanel fieldPanel = new JPanel(layout);
    fieldPanel.add(new JLabel("Side"), cell.xy(2, 2));
    fieldPanel.add(new JLabel("Quantity"), cell.xy(4, 2));
    fieldPanel.add(new JLabel("Symbol"), cell.xy(6, 2));
    fieldPanel.add(new JLabel("Limit Price"), cell.xy(8, 2));
    fieldPanel.add(new JLabel("Dest"), cell.xy(10, 2));
    fieldPanel.add(new JLabel("TIF"), cell.xy(12, 2));


    fieldPanel.add(this.cboSide, cell.xy(2, 4));
    fieldPanel.add(this.sieSize, cell.xy(4, 4));
    fieldPanel.add(this.stfSymbol, cell.xy(6, 4));
    fieldPanel.add(this.pieLimitPrice, cell.xy(8, 4));
    fieldPanel.add(this.cboDest,  cell.xy(10, 4));
    fieldPanel.add(this.cboTif, cell.xy(12, 4));

    // The status field's column grows to take spare width while the Clear and Send columns keep
    // their default size.
    JPanel buttonPanel = new JPanel(new FormLayout(
    		"5px, fill:default:grow, 5px, default, 5px, default, 5px",  //$NON-NLS-1$
    		"2px, default, 2px")); //$NON-NLS-1$
    	
	buttonPanel.add(this.txtStatus, "2,2"); //$NON-NLS-1$
	buttonPanel.add(this.btnClear, "4,2"); //$NON-NLS-1$
	buttonPanel.add(this.btnSend, "6,2"); //$NON-NLS-1$

    JPanel p = new JPanel(new BorderLayout());
    p.add(fieldPanel, BorderLayout.CENTER);
    p.add(buttonPanel, BorderLayout.SOUTH);

    setLayout(new BorderLayout());
    add(p, BorderLayout.NORTH);
    // The recommendation panel takes all vertical space not used by the fields and buttons.
    add(getDRInstance().getDRPanel(), BorderLayout.CENTER);
	
	setNames();
}

/**
 * Called from addComponents; these names are later replaced by setComponentNames in the
 * constructor.
 */
private void setNames() {
	this.sieSize.setName("spinner.quantity"); //$NON-NLS-1$
	this.pieLimitPrice.setName("spinner.limit.price"); //$NON-NLS-1$
}

/**
 * With auto-tab on, focus chains side to size to symbol to price and multiplier keys on the size
 * spinner are off; with it off, only size to symbol remains and multiplier keys are on. A
 * RuntimeException is only logged.
 */
public void enableAutoTab(boolean isEnabled) {
	try {
		if (isEnabled) {
			this.cboSide.setAutoTabOutComponent(this.sieSize);
			this.sieSize.setAutoTabOutComponent(this.stfSymbol);
			this.stfSymbol.setAutoTabOutComponent(this.pieLimitPrice);
			this.sieSize.setMultiplierKeysEnabled(false);
		}
		else {
			this.cboSide.setAutoTabOutComponent(null);
			this.sieSize.setAutoTabOutComponent(this.stfSymbol);
			this.stfSymbol.setAutoTabOutComponent(null);
			this.sieSize.setMultiplierKeysEnabled(true);
		}
	}
	catch(RuntimeException e) {
		log.debug("exception enalbing autotab, symbol field null?");
	}
}

/**
 * Calls the base wiring first, then hooks up the buttons, toolbar, symbol, destination and TIF
 * listeners, subscribes to four registry keys plus navigation events, and attaches the Escape
 * handler; removeListeners undoes each part.
 */
@Override
public void addListeners() {
	super.addListeners();

	log.debug("adding listeners"); //$NON-NLS-1$
	// On a side change, recolors the symbol, price, destination and TIF fields in the side color,
	// sends recommendation event type 17 and refreshes the status line.
	this.cboSide.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent evt) {
			TradeType s = (TradeType)OEViewMini.this.cboSide.getSelectedItem(); 
			OEViewMini.this.setSideColor(OEViewMini.this.cboSide.getSideColor(s.toString()));
			OEViewMini.this.cycleDestRecommendMessage(17);
			OEViewMini.this.updateStatusLine();
		}
	});

	this.btnClear.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent evt) {
			OEViewMini.this.clear();
		}
	});
	this.btnSend.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent evt) {
			OEViewMini.this.send();
		}
	});

	addToolBarListeners();

	this.stfSymbol.addSymbolTextFieldChangedListener(new SymbolAction());
	this.cboDest.addActionListener(new DestinationActionListener());
	this.cboTif.addActionListener(new TermComboActionListener());

	// Only increments with action command "valueChanged" notify plugins of a new price; any other
	// command is ignored here.
	this.pieLimitPrice.addIncrementActionListener(new IncrementActionListener(){
		public void incrementActionPerformed(IncrementEvent e){
			if (e.getActionCommand().equals("valueChanged")) { //$NON-NLS-1$
				OEView.evtLog.debug("increment action"); //$NON-NLS-1$
				notifyPlugins(OEViewMini.this, getPriceChangedPluginEvent(OEViewMini.this.pieLimitPrice));
			}
		}
	});

    // Removed again under the same keys in removeListeners, which dispose calls first.
    EventRegistry.addListener("OEMessageReceivedEvent", messageListener); //$NON-NLS-1$
    EventRegistry.addListener(OEServiceChangedEvent.EVENT_STRING, this.serviceChangedListener);
    EventRegistry.addListener(OEViewUpdateListener.ORDER_ENTRY_UPDATE, this.updateListener);
    EventRegistry.addListener(OEViewUpdateListener.SELECT_ACCOUNT, this.updateListener);
 
    EventRegistry.addListener(NavigationEvent.class.getSimpleName(), this.navigationKeyListener);
	// Key events reach the editor component that has focus, so the Escape handler is put on
	// editors and on the spinners' inner text fields rather than on the wrapping widgets.
	this.cboSide.getEditor().getEditorComponent().addKeyListener(this.escKeyListener);
	((JSpinner.DefaultEditor)sieSize.getEditor()).getTextField().addKeyListener(escKeyListener);
	this.stfSymbol.setKeyListener(this.escKeyListener);
	((JSpinner.DefaultEditor)this.pieLimitPrice.getEditor()).getTextField().addKeyListener(escKeyListener);
	this.cboDest.addKeyListener(escKeyListener);
	this.cboTif.addKeyListener(escKeyListener);
	this.btnClear.addKeyListener(escKeyListener);
	this.btnSend.addKeyListener(escKeyListener);
	((OEToolBar) this.toolBar).getAccountComboBox().getEditor().getEditorComponent().addKeyListener(escKeyListener);
}

/**
 * Ignored while hidden. Resets side to the first entry, size to 0, symbol to empty, price to the
 * market text and destination to "None", then tells plugins through events 1 and 11 on the symbol,
 * 4 with "0" on size and 6 on destination, and returns focus to side.
 */
private void clear() {
	if (!this.isVisible()) {
		return;
	}
	this.mLog.debug("Clear clicked."); //$NON-NLS-1$
	this.cboSide.setSelectedIndex(0);
	this.sieSize.setValue(0);
	this.stfSymbol.setText("");
	this.pieLimitPrice.setText(PriceIncrementEditor.MARKET_TEXT);
	// Selecting the "None" string keeps Send disabled, since updateStatusLine refuses a "None"
	// destination.
	this.cboDest.setSelectedItem("None"); //$NON-NLS-1$
	// JComboBox.setSelectedIndex(0) throws IllegalArgumentException on an empty combo, so the TIF
	// reset is skipped when there are no items.
	if (this.cboTif.getItemCount() > 0) {
		this.cboTif.setSelectedIndex(0);
	}
	this.notifyPlugins(this, new AutoPluginActionEvent(this.stfSymbol, 1, null));
	this.notifyPlugins(this, new AutoPluginActionEvent(this.stfSymbol, 11, null));
	this.notifyPlugins(this, new AutoPluginActionEvent(this.sieSize, 4, "0")); //$NON-NLS-1$
	this.notifyPlugins(this, new AutoPluginActionEvent(this.cboDest, 6, null));
	this.cboSide.requestFocusInWindow();
}

/**
 * Rejects futures spreads and multi-leg symbols, checks the limit price, and asks for
 * confirmation. On Yes it commits the spinners, checks again and sends with action 1, clearing
 * only on success; on No it clears unless the ticket came from click trading, so click-trade
 * prefills survive a cancel.
 */
private void send() {
	
	SymbolData symbolData = getSymbolData();
	if (symbolData != null) {
		TSymInfo symInfo = symbolData.getTSymInfo();
		// The spread check runs only when TSymInfo is present; doOrder repeats it after its own
		// null checks.
		if ((symInfo != null) && (SymbolDataUtil.isFuturesRelated(symbolData) && SymbolDataUtil.isSpreadOrMultiLegType(symbolData))) {
			OEViewLogUtil.showErrorMessage("message.error.noFuturesSpreadFromStockTicket", this); //$NON-NLS-1$
			return;
		}
	}

	this.mLog.debug("Send clicked."); //$NON-NLS-1$
	if (!this.checkSpinnersValid()) {
		return;
	}
	
	// The confirmation text is built twice, once for the dialog and once for the console log.
	int answer = JOptionPane.showConfirmDialog(this, this.getConfirmText() + "?", "Confirm Order", JOptionPane.YES_NO_OPTION); //$NON-NLS-1$ //$NON-NLS-2$
	StringOut.println(USER_VERIFICATION_PROMPT + this.getConfirmText() + "?"); //$NON-NLS-1$
	StringOut.println(USER_VERIFICATION_RESPONSE + ((answer == JOptionPane.YES_OPTION) ? YES_STR : NO_STR)); 

	boolean orderSent = false;
	if (answer == JOptionPane.YES_OPTION) {
		// The spinners' edit text is committed only now, so the limit price is checked a second
		// time against the committed value before the order is built.
		this.commitSpinnerFields();
		if (!this.checkSpinnersValid()) {
			return;
		}

		orderSent = this.doOrder(cboSide.getTradeType(), 1);

		if (orderSent) {
			this.clear();
		}
	} else if (!isLaunchedByClickTrading) {
		this.clear();
	}
}

/**
 * Only the limit price spinner is checked here; quantity is checked by updateStatusLine before
 * Send can be enabled.
 */
private boolean checkSpinnersValid() {
	if (!checkSpinnerLastCommitValid(this.pieLimitPrice, null,
				"Limit Price")) { //$NON-NLS-1$
		return false;
	}
	return true;
}

/**
 * Colors only the four fields after the side; the side combo colors itself through
 * updateComboBoxColor.
 */
public void setSideColor(Color color) {
	try {
		this.stfSymbol.setForeground(color);
		this.pieLimitPrice.setForeground(color);
		this.cboDest.setForeground(color);
		this.cboTif.setForeground(color);
	}
	catch (NullPointerException e) {
		//--- Some components may not have been instantiated yet.
	}
}

/**
 * Each part falls back to a brace placeholder when missing: with no symbol, size 0, price 0, a
 * plain string destination and no TIF the text becomes "{Side}  {Size}  {Symbol}  at {Limit Price}
 * at {Destination} for {TIF}" if the side is disabled. Any exception yields an empty string.
 */
private String getConfirmText() {
	try {

	String side = "{Side}"; //$NON-NLS-1$
	// A side greyed out for the current account shows as "{Side}" even though it is selected.
	if (this.cboSide.sideIsValid()) {
		side = cboSide.getSelectedItem().toString();
	}

	String symbol = "{Symbol}"; //$NON-NLS-1$
	if (this.stfSymbol.getText().trim().length() > 0) {
		symbol = this.stfSymbol.getText();
	}
	String size = "{Size}"; //$NON-NLS-1$
	if (this.sieSize.getInteger() > 0) {
		size = String.valueOf(this.sieSize.getInteger());
	}
	String price = "{Limit Price}"; //$NON-NLS-1$
	// Market and "CLO" text is shown as typed, ignoring case; otherwise a non-zero price shows the
	// editor's current text and zero keeps the placeholder.
	if (pieLimitPrice.getText().equalsIgnoreCase(PriceIncrementEditor.MARKET_TEXT)
			|| pieLimitPrice.getText().equalsIgnoreCase("CLO")) { //$NON-NLS-1$
		price = pieLimitPrice.getText();
	}
	else if (pieLimitPrice.getDouble() != 0.0) {
		price = pieLimitPrice.getCurrentEditValue();
	}
	String dest = "{Destination}"; //$NON-NLS-1$
	// A plain string destination appears only when it is a custom destination, so the "None"
	// string shows "{Destination}".
	if ((cboDest.getSelectedItem() instanceof OEFieldDestination) || isCustomDest) {
		dest = cboDest.getSelectedItem().toString();
	}
	String tif = "{TIF}"; //$NON-NLS-1$
	if (cboTif.getSelectedItem() != null) {
		tif = cboTif.getSelectedItem().toString();
	}

	return side + "  " + size + "  " +  //$NON-NLS-1$ //$NON-NLS-2$
		symbol + "  at " + price + " at " //$NON-NLS-1$ //$NON-NLS-2$
		+ dest + " for " + tif; //$NON-NLS-1$
	}
	catch (Exception ex) {
		return "";
	}
}

/**
 * Enables Send only when the side is allowed for both the account and the selected target, size is
 * positive, the symbol is not blank, the price is valid and the destination is set, not blank and
 * not "None". On success Send also becomes the root pane's default button, so Enter sends. Always
 * returns true.
 */
public boolean updateStatusLine(){
	evtLog.debug("updating status line"); //$NON-NLS-1$
	StringBuffer sbuf = new StringBuffer(this.getConfirmText());

	String symbol = null;
	String dest = null;

	if (stfSymbol != null) {
		symbol = stfSymbol.getText();
	}
	if (cboDest.getSelectedItem() != null) {
		// A destination object contributes its destination string; any other item uses toString,
		// which is how the "None" check below sees the cleared state.
		if (cboDest.getSelectedItem() instanceof OEFieldDestination) {
			dest = ((OEFieldDestination) cboDest.getSelectedItem()).getDestination();
		}
		else {
			dest = cboDest.getSelectedItem().toString();
		}
	}

	boolean isPriceOk = false;

	// A price is acceptable when positive, or when the text is exactly the market text or "CLO".
	if (this.pieLimitPrice.getDouble() > 0
			|| this.pieLimitPrice.getText().equals(PriceIncrementEditor.MARKET_TEXT)
			|| this.pieLimitPrice.getText().equals("CLO")) { //$NON-NLS-1$
		isPriceOk = true;
	}

	if (this.cboSide.sideIsValid()
			&& isSideValidForTarget()
			&& this.sieSize.getInteger() > 0
			&& symbol != null
			&& symbol.trim().length() > 0
			&& isPriceOk 
			&& dest != null
			&& dest.trim().length() > 0
			&& !dest.equals("None")) { //$NON-NLS-1$
		sbuf.insert(0, "Ready: "); //$NON-NLS-1$
		this.btnSend.setEnabled(true);
		if (this.parentFrame.getRootPane() != null) { 
			this.parentFrame.getRootPane().setDefaultButton(this.btnSend);
		}
	} 
	else {
		this.btnSend.setEnabled(false);
	}

	this.txtStatus.setText(sbuf.toString());
	return true;
}

/**
 * Returns a clone of the global defaults, reset to order-ticket defaults unless the global shift
 * state equals 402, so the global settings themselves are never changed here.
 */
protected OrderEntryDefaults getInitialDefaults() {
	OrderEntryDefaults defaults = OESettingsData.getClonedDefaults();
	if(GlobalHotKeyHandler.getShiftState() != 402 ) {
		OrderEntryDefaults.resetOrderTicketDefaults(defaults);
	}
	return defaults;
}

/**
 * Reports typed quantity changes to plugins as event 4 with the spinner's double value; removals
 * are not reported.
 */
class SizeDocListener implements DocumentListener {
	public void insertUpdate(DocumentEvent e) {
		handleEvent();
	}
	public void changedUpdate(DocumentEvent e) {
		handleEvent();
	}
	public void removeUpdate(DocumentEvent e) {
	}
	private void handleEvent() {
		// Skips document events caused by the spinner's own commit, and sets isSizeBeingEdited
		// around the notification so any target quantity override reached during it is skipped.
		if (!OEViewMini.this.sieSize.isCommitting()) {
			OEViewMini.this.isSizeBeingEdited = true;
			notifyPlugins(OEViewMini.this,
					new AutoPluginActionEvent(OEViewMini.this.sieSize, 4, String
							.valueOf(OEViewMini.this.sieSize.getDouble())));
			OEViewMini.this.isSizeBeingEdited = false;
		}
	}

}

/**
 * Removes listeners first so no events arrive while tearing down. If a symbol is subscribed, it
 * cycles a type-23 message marked "ticketDisposed" in field 19 to the linked windows before
 * unsubscribing, then disposes the toolbar, symbol field and recommendation instance.
 */
@Override
public void dispose() {
	this.removeListeners();

	if (this.subscribedSymbolData != null) {
		OEMessage orderMessage = OEMessageFactory.createOEMessage(23);
		orderMessage.addField(new OEFieldString(19, "ticketDisposed")); //$NON-NLS-1$
		CycleEventManager.cycle(
				new CycleEventManager.CycleEventMap(this.parentFrame, this.subscribedSymbolData.getDisplaySymbolString())
					.put(CycleEventManager.PARAMS.WINDOWNUM, this.getLinked())
					.put(CycleEventManager.PARAMS.DR_OEMESSAGE, orderMessage));
	}
	this.unsubscribeSymbol(this.subscribedSymbolData, true);

	OEToolBar toolbar = this.getToolBar();
	if (toolbar != null) {
		toolbar.dispose();
	}

	if (this.stfSymbol != null) {
		this.stfSymbol.dispose();
	}

	getDRInstance().dispose();
	this.log.debug("disposed"); //$NON-NLS-1$
}

/**
 * A destination object is returned as is; a string becomes the custom destination parent when the
 * custom flag is set, otherwise a new destination built from the string with 0 as its first
 * argument; null or any other item gives null.
 */
@Override
protected OEFieldDestination getSelectedDestination() {
	OEFieldDestination dest = null;

	Object obj = this.cboDest.getSelectedItem();
	if (obj instanceof OEFieldDestination) {
		dest = (OEFieldDestination)obj;
	}
	else if (obj instanceof String) {
		if (isCustomDest) {
			dest = customDestParent;
		}
		else {
			dest = new OEFieldDestination(0, (String)obj);
		}
	}
	return dest;
}

@Override
public OESymbolTextField getSymbolTextField() {
	return this.stfSymbol;
}

@Override
public OEToolBar getToolBar() {
	return (OEToolBar) this.toolBar;
}

@Override
public void removeListeners() {
	super.removeListeners();
	this.log.debug("Removing listeners from OEViewMini"); //$NON-NLS-1$

	EventRegistry.removeListener("OEMessageReceivedEvent", this); //$NON-NLS-1$
	EventRegistry.removeListener(OEServiceChangedEvent.EVENT_STRING, this);
	EventRegistry.removeListener(OEViewUpdateListener.ORDER_ENTRY_UPDATE, this);
	EventRegistry.removeListener(OEViewUpdateListener.SELECT_ACCOUNT, this);

	EventRegistry.removeListener(NavigationEvent.class.getSimpleName(), this);
	this.focusManager.removePropertyChangeListener(this.focusChangeListener);
	removeToolBarListeners();

	this.cboSide.getEditor().getEditorComponent().removeKeyListener(this.escKeyListener);
	((JSpinner.DefaultEditor)sieSize.getEditor()).getTextField().removeKeyListener(escKeyListener);
	((JSpinner.DefaultEditor)this.pieLimitPrice.getEditor()).getTextField().removeKeyListener(escKeyListener);
	this.cboDest.removeKeyListener(escKeyListener);
	this.cboTif.removeKeyListener(escKeyListener);
	this.btnClear.removeKeyListener(escKeyListener);
	this.btnSend.removeKeyListener(escKeyListener);
	((OEToolBar) this.toolBar).getAccountComboBox().getEditor().getEditorComponent().removeKeyListener(escKeyListener);
}

@Override
public void requestInitialFocus() {
	requestInitialFocus(false);
}

/**
 * A focus target chosen by click trading takes priority over the side combo; inWindow asks for
 * focus at once, otherwise the request is deferred through NSwingUtils.
 */
@Override
public void requestInitialFocus(boolean inWindow) {
	Component focusComp = this.cboSide;

	if (this.clickTradingFocusComponent != null) {
		focusComp = this.clickTradingFocusComponent;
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

/**
 * The symbol is applied later on the event thread, but the master view is told at once, so it may
 * hear of the change before this ticket's fields reflect it.
 */
@Override
public void setSymbol(final String symbol) {
	symLog.debug("setting symbol: " + symbol); //$NON-NLS-1$
	new InvokeLater(symbol) {
		public void run() {
			String symbol = (String)getObject();
			OEViewMini.this.setSymbolNow(symbol);
		}
	}.invoke();

	if (getMasterView() != null) {
		getMasterView().notifySymbolChanged(symbol, this);
	}
}

/**
 * Per-symbol settings are looked up under the subscribed root symbol, or under the default set ID
 * when none is subscribed; then the reference ID, TIF, increments, account sides and auto-tab (off
 * by default) are applied.
 */
@Override
public void updateDefaults(OrderEntryDefaults localDefaults) {
	String symbol = this.getSubscribedSymbolRootString();
	if (symbol == null || symbol.trim().length() <= 0) {
		symbol = OrderEntryDefaults.getDefaultSetID();
	}

	this.updateRefID(localDefaults);

	// time in force
	this.cboTif.setSelectedItem(CustomDefaultsUtil.getStringProperty(this.getSymbolData(),
			localDefaults, symbol, "oe.default.tif")); //$NON-NLS-1$
	this.updateIncrementors(localDefaults, symbol);
	this.setAccountType();

	boolean isAutoTab = localDefaults.getBooleanProperty(null, "oe.view.autotab", false); //$NON-NLS-1$
	enableAutoTab(isAutoTab);
}

/**
 * Only refreshes the status line, which re-checks the selected side against the new target.
 */
@Override
protected void updateSideButtonsWithTarget(final NTarget selectedSubTarget) {
	updateStatusLine();
}

/**
 * The target is stored first so the status refresh below checks sides against it. For a non-null
 * target this records its symbol data for changeSymbol, selects its side and account, optionally
 * overrides price and size, then refreshes. Plugins always get event 13, with null when the
 * selection is cleared.
 */
@Override
public void updateSelectedTarget(final NTarget selectedSubTarget, boolean processOverridePrefs, boolean isTargetSelectionChanged) {
	setCurrentSelectedSubTarget(selectedSubTarget);

	if (selectedSubTarget == null) {
		log.debug("Clearing target order selection (subTarget==null)"); //$NON-NLS-1$
		updateStatusLine();
	}
	else {
		targetHasSetDefaultsSymbolData = selectedSubTarget.getSymbolData();
		log.debug("Target order selection: " + selectedSubTarget.getSide() + ", " + selectedSubTarget.getOrderLeaves() + ", " //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				+ selectedSubTarget.getPreferredSymbol() + ", " + selectedSubTarget.getAccount()); //$NON-NLS-1$

		int tradeType = selectedSubTarget.getSide();
		// A pending deferred-defaults side takes precedence over the target's side.
		if (deferredDefaultsSide == 0) {
		    cboSide.selectTradeType(tradeType);
		}

		// set the target's account
		try {
			// A target whose account is null throws here; the exception is only logged and the
			// current account stays.
			if (!selectedSubTarget.getAccount().equals(
					getAccountInfo().getAccountName())) {
				log.debug("Setting account to: " + selectedSubTarget.getAccount()); //$NON-NLS-1$
				this.getToolBar().getAccountComboBox().setSelectedAccount(
						selectedSubTarget.getAccount(),
						selectedSubTarget.getAccount());
			}
		}
		catch (Exception e) {
			log.error("Unable to set account to subTarget's account", e); //$NON-NLS-1$
		}

		if (processOverridePrefs) {
			boolean doPriceOverride = getDefaults().getBooleanProperty(null, "tms.overridePriceWithTarget", false); //$NON-NLS-1$
			if (doPriceOverride) {
				doTargetPriceOverride(selectedSubTarget);
			}

			boolean allowQuantityOverride = getDefaults().getBooleanProperty(null, "tms.overrideQuantity", false); //$NON-NLS-1$
			boolean quantityOverrideMinimum = getDefaults().getBooleanProperty(null,
					"tms.overrideQuantity.minimum", false); //$NON-NLS-1$
			// The quantity override is skipped while the user is typing a size, so typing is not
			// overwritten.
			if (allowQuantityOverride && !this.isSizeBeingEdited) {
				int newSize = selectedSubTarget.getLeavesQuantity();
				doSizeOverride(newSize, quantityOverrideMinimum);
			}
		}

		updateStatusLine();

	}
	notifyPlugins(this, new AutoPluginActionEvent(this, 13, selectedSubTarget));
}

@Override
protected void notifyPlugins(OEView source, AutoPluginActionEvent event) {
	super.notifyPlugins(source, event);
}

/**
 * Without the minimum flag the target size is used as is. With it, the size is capped by the
 * click-trading size when launched that way and positive, else by the default set's initial size.
 * Example: 500 leaves with initial size "200.0" gives 200; a negative result becomes 0.
 */
protected void doSizeOverride(int newSize, boolean useMinimumValue) {		
	// with minimum checked, the size doesn't go above the click trading or default size

	int minSize = newSize;
	if (useMinimumValue) {
		if (this.isLaunchedByClickTrading && (this.clickTradingSize > 0)) {
			minSize = Math.min(minSize, this.clickTradingSize);
		}
		else {
			OrderDefaultSet defaultSet = getDefaults().getOrderDefaultSet(this.getSubscribedSymbolRootString());
			if (defaultSet != null) {
				String sizeString = CustomDefaultsUtil.getStringProperty(this.getSubscribedSymbolData(),getDefaults(),
						defaultSet, "oe.default.initialSize"); //$NON-NLS-1$
				if (sizeString != null) {
					// The setting is parsed as a double and truncated, so "150.7" caps at 150; a
					// non-numeric setting throws NumberFormatException, which is not caught here.
					int defaultSize = Double.valueOf(sizeString).intValue();
					minSize = Math.min(minSize, defaultSize);
				}
			}
		}
	}
	
	if (minSize < 0) {
		minSize = 0;
	}
	
	this.sieSize.setValue(minSize);
}

@Override
public void viewMore(boolean showit) {
	// No more views on Mini ticket
}

@Override
public boolean isViewMore() {
	return false;
}

@Override
public String computeTitle() {
	return super.computeTitle(this.isConnected(), this.viewType);
}

/**
 * Dispatches on the message ID: 7 and 61701 refresh the title, 65 refreshes title and toolbar, 52
 * reloads the service, 1547 feeds the recommendation panel, and 61700 updates the connecting
 * title; other IDs are ignored.
 */
@Override
public void handleMessage(OEMessageReceivedEvent event) {

	OEMessage message = event.getMessage();
	OEToolBar oetb = getToolBar();

	int type = message.getID();
	switch (type) {
		case 7:
		case 61701:
			//--- Reapply the "Logged On" or "Logged Off" to the title:
			setTitle();
			break;

		// Messages from an OEView.AccountListener stop after the toolbar update; all others fall
		// through and also reload the service.
		case 65: {
			setTitle();
			oetb.handleMessage(event);
			Object source = event.getSource();
			if (source instanceof OEView.AccountListener) {
				break;
			}
		}
		// falls through to the service update

		case 52: {
			svcLog.debug("msg type= " + type); //$NON-NLS-1$
			// Service reloads are skipped while a fast layout load is in progress.
			if (!WindowManager.isFastLoadInProgress()) {
				updateService(false);
			}
		} break;

		case 1547:
			this.drSetJexlImpl(message);
			getDRInstance().handleDRMessage(message);
			break;

		// A count of zero or less resets the title to "Order Entry : Connecting."; each later
		// message with a positive count adds one dot, so three such messages give "Order Entry :
		// Connecting....".
		case 61700: {
			OEFieldLong secondsSinceLastF = (OEFieldLong) message.findField(65310);
			if (secondsSinceLastF.getInteger() <= 0) {
				this.setTitle("Order Entry : Connecting."); //$NON-NLS-1$
			}
			else {
				this.setTitle(this.getTitle() + "."); //$NON-NLS-1$
			}
		} break;

		default:
			break;
	}
}
/**
 * Runs later on the event thread: copies the service key from freshly read global defaults into
 * the local defaults, activates that service, copies the rest of the global defaults over and
 * reapplies them. Any failure is only logged.
 */
@Override
protected void updateService(boolean isSettingsChange) {
	new InvokeLater(){
		public void run() {
			svcLog.debug("updating service"); //$NON-NLS-1$
			try {
				OrderEntryDefaults globalDefaults = OEViewMini.this.getInitialDefaults();
				String serviceProp = globalDefaults.getProperty(null, "oe.key.services"); //$NON-NLS-1$
				OEViewMini.this.getDefaults().setProperty(null, "oe.key.services", serviceProp); //$NON-NLS-1$
				OEServerConnection.getActiveService(serviceProp);
				OEViewMini.this.copyGlobalDefaultsToLocal(globalDefaults);
				OEViewMini.this.updateDefaults(OEViewMini.this.getDefaults(), false);
			}
			catch (Exception ex) {
				log.error("Error updating service", ex); //$NON-NLS-1$
			} 
		}
	}.invoke();
	
}

/**
 * Account, lock and toolbar visibility callbacks do nothing here beyond an empty debug log line.
 */
@Override
public void oeViewAccountChanged(OEMessageAccount account, Object source) {
	mLog.debug(""); //$NON-NLS-1$
}

@Override
public void oeViewLockedChanged(final boolean locked, Object source) {
	mLog.debug(""); //$NON-NLS-1$
}

@Override
public void oeViewToolBarVisible(final boolean visible, Object source) {
	mLog.debug(""); //$NON-NLS-1$
}

/**
 * In "fractional" mode the price step comes from the fractional adjust setting; otherwise it is
 * the symbol's decimal adjust (default 0.10) times its tick multiplier (default 1). The size
 * spinner always steps by the subscribed symbol's lot size.
 */
protected void updateIncrementors(OrderEntryDefaults defaults, String defaultSetKey) {
	String incType = defaults.getProperty(null, "oe.key.incrementType"); //$NON-NLS-1$
	if (incType.equals("fractional")) { //$NON-NLS-1$
    	this.pieLimitPrice.setIncrementFraction(defaults.getProperty(null, "oe.key.fractionalAdjustAmount")); //$NON-NLS-1$
	}
	else {
		double d = CustomDefaultsUtil.getDoubleProperty(this.getSymbolData(), defaults, defaultSetKey,
				"oe.default.decimal.adjust", 0.10); //$NON-NLS-1$
		int multiplier = CustomDefaultsUtil.getIntProperty(this.getSymbolData(), defaults, defaultSetKey,
				"oe.default.tick.multiplier", 1); //$NON-NLS-1$
		this.pieLimitPrice.setIncrement(d);
		this.pieLimitPrice.setIncrementMultiplier(multiplier);
		this.pieLimitPrice.setSymbolData(this.getSubscribedSymbolData());
	}
	this.sieSize.setLotSizeSpinning(true);
	this.sieSize.setIncrement(this.getSubscribedSymbolData());
}

/**
 * Display and edit flags are true only for a case-insensitive "true"; a missing or other value
 * means false. When display visibility changes, a visible ticket's parent frame is repacked to
 * fit, except inside an OEMMParentFrame.
 */
@Override
protected void updateRefID(OrderEntryDefaults defaults) {
	mLog.debug(""); //$NON-NLS-1$
	//ref id ....
    String defaultRefIDString = OESettingsData.getRefID(this.getSymbolData());
    
    String diplayRefIDString = defaults.getProperty(null,  "oe.key.refrence.id.display"); //$NON-NLS-1$
    boolean displayRefID = false;
    if (Boolean.TRUE.toString().equalsIgnoreCase(diplayRefIDString)) {
		displayRefID = true;
    }

    String refIDEditableString = defaults.getProperty(null,  "oe.key.refrence.id.allow.edit.cb"); //$NON-NLS-1$
    boolean refIDEditable = false;
    if (Boolean.TRUE.toString().equalsIgnoreCase(refIDEditableString)) {
		 refIDEditable = true;
    }

    OEToolBar oeToolBar = getToolBar();
    if (oeToolBar != null) {
	    boolean currentDisplayRefID = oeToolBar.isVisibleRefID();
	    oeToolBar.setVisibleRefID(displayRefID);
	    oeToolBar.setRefID(defaultRefIDString);
	    oeToolBar.setRefIDEditable(refIDEditable);
	    if (currentDisplayRefID != displayRefID) {
			// resize current mini window
			ILFrame parent = getParentILFrame();
			if ((parent != null) && (isVisible()) && !(parent instanceof OEMMParentFrame)) {
				parent.pack();
			}
	    }
    }
}

/**
 * Symbol, link state, destination, TIF and account are restored only while connected, and the
 * symbol is not restored for a click-trading ticket so its click-trade symbol stays; the font is
 * always restored.
 */
@Override
public void loadLayout(final String name, SettingsData layout) {
		super.loadLayout(name, layout);
		String layoutName = name;
		String layoutItem = null;

	log.debug("layout name: " + layoutName); //$NON-NLS-1$
		if (isConnected()) {
			// first symbol
			layoutItem = layout.get(layoutName + SYMBOL_ID);
			if ((layoutItem != null) && !launchedByClickTrading()) {
				this.stfSymbol.setText(layoutItem, false);
			}
			log.debug("symbol=" + layoutItem); //$NON-NLS-1$

			// now linked
			int linkedValue = getLinkedValue(name, layout);
			log.debug(name + ", linked= " + linkedValue); //$NON-NLS-1$

			// Initialize to the value set from the settings file.
			if (getToolBar() != null) {
				getToolBar().getLinkButton().setLinked(linkedValue);
			}

			// destination
			layoutItem = layout.get(layoutName + DESTINATION);
			if (layoutItem != null) {
				this.cboDest.setSelectedItem(layoutItem);
			}
			log.debug("layout, destination=" + layoutItem); //$NON-NLS-1$

			// time in force
			layoutItem = layout.get(layoutName + TIME_IN_FORCE);
			if (layoutItem != null) {
				this.cboTif.setSelectedItem(layoutItem);
			}
			log.debug("layout, time in force=" + layoutItem); //$NON-NLS-1$

			// Set Account name if present 
			layoutItem = layout.get(layoutName + ACCOUNT_NAME);
			if (layoutItem != null) {
				setAccountIfPresent(layoutItem);
			}
		}

		Font font = layout.getFont(layoutName, this.getCurrentFont());

		changeFont(font);
}

/**
 * Mirrors loadLayout: symbol, TIF, destination and account are saved only while connected, and the
 * font always.
 */
@Override
public void saveLayout(final String name, SettingsData layout) {
	log.debug("layout name: " + name); //$NON-NLS-1$
		super.saveLayout(name, layout);
		String layoutName = name;
		String tempString = null;

		if (isConnected()) {
			tempString = this.getSubscribedSymbolString();
			if (tempString != null) {
				layout.put(layoutName + SYMBOL_ID, tempString);
			}
			log.debug("layout, symbol=" + tempString); //$NON-NLS-1$

			tempString = (String)cboTif.getSelectedItem();
			if (tempString != null) {
				layout.put(layoutName + TIME_IN_FORCE, tempString);
			}
			log.debug("layout, time in force=" + tempString); //$NON-NLS-1$

			// A destination object is saved as its full destination string rather than its display
			// text, so loadLayout can select it again by that string.
			Object obj = this.cboDest.getSelectedItem();

			// manually get the full destination string from the OEFieldObject
			if (obj instanceof OEFieldDestination) {
				OEFieldDestination destF = (OEFieldDestination)obj;
				tempString = destF.getDestination();
			}
			else if (obj instanceof String) {
				tempString = (String)cboDest.getSelectedItem();
			}

			if (tempString != null) {
				layout.put(layoutName
						+ DESTINATION, tempString);
			}
			log.debug("layout, destination=" + tempString); //$NON-NLS-1$

			// Get Account name if present 
			Object selectedItem = getToolBar().getAccountComboBox().getSelectedItem();
			// Only a non-empty display name of a real account object is saved.
			if (selectedItem instanceof OEMessageAccount) {
				OEMessageAccount account = (OEMessageAccount) selectedItem;
				String accountName = account.getDisplayName();
				if ((accountName != null) && (accountName.length() > 0)) {
					layout.put(layoutName + ACCOUNT_NAME, accountName);
				}
			}

		}

		layout.putFont(layoutName, this.getCurrentFont());
}

/**
 * Does nothing but log; the ticket shows no live price data.
 */
protected void updatePriceData(SymbolData symbolData) {
	mLog.debug(""); //$NON-NLS-1$
}

/**
 * After the base change, takes the symbol field's cycled target once, notifies plugins, resets
 * price to market and re-derives destination, reference IDs, account and increments. Click-trading
 * and deferred defaults are applied next, and the cycled target's overrides last so they win over
 * both.
 */
@Override
protected void changeSymbol() {
	super.changeSymbol();
	symLog.debug("symbol changed"); //$NON-NLS-1$

		this.cycledTarget = null;
		if (this.getSymbolTextField() != null) {
			NTarget target = this.getSymbolTextField().getCycledTarget();
			// The field's cycled target is cleared at once so it is consumed only by this symbol
			// change.
			this.getSymbolTextField().clearCycledTarget();
			if (doesTargetSymbolDataMatch(target, this.subscribedSymbolData)) {
				this.cycledTarget = target;
			}
		}

		// Plugins hear of the symbol only while the ticket is visible; setVisible replays the
		// event when it is shown.
		if (this.isVisible() && this.stfSymbol != null) {
			this.notifyPlugins(this, new AutoPluginActionEvent(this.stfSymbol, 1,
					this.subscribedSymbolData));
		}

		updatePriceData(this.subscribedSymbolData);
		// Every new symbol starts at a market price.
		this.pieLimitPrice.setText(PriceIncrementEditor.MARKET_TEXT);

		// clear these filter so we can defaultDestinationCombo() to determine their correct value again
		this.cboDest.setDestinationFilter(null);
		this.cboDest.setExcludedDestinationFilter(null);
		OrderEntryDefaults localDefaults = this.getDefaults();

		// When cycling defaults is on (the default), the account below is reset from the symbol's
		// default set.
		boolean cycleDefaults = localDefaults.getBooleanProperty(null, "preference.defaults.cycle", true); //$NON-NLS-1$
		defaultDestinationCombo(getDefaults(), subscribedSymbolData, this.cboDest, cycleDefaults);
		
		OEToolBar oeToolBar = getToolBar();
        oeToolBar.getRefIDComboBox().updateDefaultRefIDList(subscribedSymbolData);
		// if the target has set symbol, we don't want to reset these settings
		if (targetHasSetDefaultsSymbolData != null) {
			// When the selected target already set this symbol, its account is kept and the
			// default account is not applied.
			if (targetHasSetDefaultsSymbolData.equalsIgnoreCenter(this.subscribedSymbolData)) {
				cycleDefaults = false;
			}
		}

		if (cycleDefaults) {
			// get account
			OrderDefaultSet defaultSet = this.getDefaults().getOrderDefaultSet(
					this.getSubscribedSymbolRootString());
			this.setAccount(CustomDefaultsUtil.getStringProperty(this.getSymbolData(),
							this.getDefaults(), defaultSet, "oe.account.name")); //$NON-NLS-1$
		}
		this.updateIncrementors(localDefaults, this.getSubscribedSymbolRootString());

		// take the cycled target and clear the field
		NTarget target = this.cycledTarget;
		this.cycledTarget = null;

		// Plugin events 11 and 12 are sent only while a master view is attached.
		if (this.masterView != null) {
			this.notifyPlugins(this, new AutoPluginActionEvent(this, 11,
					this.subscribedSymbolData));
	
			if (target != null) {
				this.notifyPlugins(this, new AutoPluginActionEvent(this, 12, target));
			}
		}

		// Cleared so a later symbol change that does not come from a target resets the account
		// again.
		targetHasSetDefaultsSymbolData = null;

		// Marks that the symbol has cycled, which lets setClickTradingDefaultsDeferred apply a
		// click-trade message at once, and applies any message that arrived before the cycle.
		if (this.isLaunchedByClickTrading) {
			this.clickTradingSymbolCycled = true;
			if (this.clickTradingMessage != null) {
				this.setClickTradingDefaultsDeferred();	
			}
		}
		if (this.deferredDefaults != null) {
			this.setDefaultsDeferred();
		}
        // let the cycled target override any new defaults being set
		if (target != null) {
			recheckTargetOverrides(target);
		}
	
}

/**
 * Re-applies the cycled target's account, size and price, each behind its own preference (all off
 * by default), and only when shouldDoCycledTargetOverrides allows it. The account changes only
 * when the target's account is non-empty and differs; size is skipped while the user is typing.
 */
private void recheckTargetOverrides(NTarget target) {
	if (target == null) {
		return;
	}
	if (!shouldDoCycledTargetOverrides(target, false)) {
		return;
	}
	
	boolean doAccountOverride = getDefaults().getBooleanProperty(null, "tms.overrideDefaultAccount", false); //$NON-NLS-1$
	boolean doPriceOverride = getDefaults().getBooleanProperty(null, "tms.overridePriceWithTarget", false); //$NON-NLS-1$
	boolean doQuantityOverride = getDefaults().getBooleanProperty(null, "tms.overrideQuantity", false); //$NON-NLS-1$

	// handle account override
	if (doAccountOverride) {
		try {
			String targetAccount = target.getAccount();
			boolean sameAccounts = doesTargetAccountMatchCurrent(targetAccount);

			if (Util.isNotEmpty(targetAccount) && !sameAccounts) {
				log.debug("Setting target account: " + targetAccount); //$NON-NLS-1$
				this.getToolBar().getAccountComboBox().setSelectedAccount(targetAccount, targetAccount);
			}
		}
		catch (Exception e) {
			log.error("Unable to set target account", e); //$NON-NLS-1$
		}
	}
	if (doQuantityOverride && !this.isSizeBeingEdited) {
		doTargetSizeOverride(target);
	}

	if (doPriceOverride) {
		doTargetPriceOverride(target);
	}
}

/**
 * Needs a target with an order message. When the size field has focus its text is selected, so the
 * next keystroke replaces the new value; plugins then get event 4 with the size.
 */
private void doTargetSizeOverride(NTarget target) {
	if ((target == null)
			|| (target.getOEMessage() == null)) {
		return;
	}
	Integer size = getCycledTargetOverrideSize(target);
	if (size != null) {
		this.sieSize.setValue(size);
		if (this.sieSize.hasFocus()) {
			this.sieSize.selectAll();
		}
		this.notifyPlugins(this, new AutoPluginActionEvent(this, 4, Integer.toString(size)));
	}
}

/**
 * A target price of 0 means a market target. With price mode 1 only limit targets change the
 * field; any other mode also sets the market text for market targets. Example: mode 0, price 0
 * shows market; price 25.5 shows 25.5; mode 1, price 0 leaves the field unchanged.
 */
private void doTargetPriceOverride(NTarget target) {
	if ((target == null)
			|| (target.getOEMessage() == null)) {
		return;
	}

	double targetPrice = target.getPrice();
	boolean targetIsLMT = targetPrice != 0;
	int overridePriceMode = getDefaults().getIntProperty(null, "tms.overridePriceMode", 0); //$NON-NLS-1$

	if (overridePriceMode == 1
			&& !targetIsLMT) {
		return;
	}

	if (targetIsLMT) {
		this.pieLimitPrice.setPrice(targetPrice);
	}
	else {
		this.pieLimitPrice.setText(PriceIncrementEditor.MARKET_TEXT);
	}
}

/**
 * Derive the cycled target override size, while respecting the minimum quantity
 * rules
 * 
 * @param target the cycled target
 * @return the override size, or null if none applies
 */
private Integer getCycledTargetOverrideSize(NTarget target) {
	// -1 means no default initial size; only positive defaults cap the size. Example: 300 leaves
	// with the minimum flag on, no click trading and default 100 gives 100; with no default it
	// gives 300.
	int defaultSize = -1;
	OrderEntryDefaults localDefaults = this.getDefaults();
	if (localDefaults != null) {
		OrderDefaultSet defaultSet = localDefaults.getOrderDefaultSet(getSubscribedSymbolRootString());
		if (defaultSet != null) {
			defaultSize = CustomDefaultsUtil.getIntProperty(this.getSubscribedSymbolData(), localDefaults, defaultSet,
					"oe.default.initialSize", -1); //$NON-NLS-1$
		}
	}

	Integer size = null;
	if (shouldDoCycledTargetOverrides(target, false)) {
		boolean doQuantityOverride = localDefaults.getBooleanProperty(null, "tms.overrideQuantity", false); //$NON-NLS-1$
		boolean doQuantityMinimum = localDefaults.getBooleanProperty(null, "tms.overrideQuantity.minimum", false); //$NON-NLS-1$
		if (doQuantityOverride && !this.isSizeBeingEdited) {
			int targetLeavesSize = target.getLeavesQuantity();
			size = targetLeavesSize;
			if (doQuantityMinimum) {
				if (this.isLaunchedByClickTrading && (this.clickTradingSize > 0)) {
					size = Math.min(targetLeavesSize, this.clickTradingSize);
				}
				else if (defaultSize > 0) {
					size = Math.min(targetLeavesSize, defaultSize);
				}
			}
		}
	}
	// A negative result becomes null, so callers leave the size field unchanged.
	if ((size != null)
			&& (size < 0)) {
		size = null;
	}
	
	return size;
}

/**
 * Delegates to updatePriceData, which only logs.
 */
@Override
protected void updateSymbol(SymbolData symbolData) {
	updatePriceData(symbolData);
}

/**
 * Symbol edits are applied only while the ticket is visible; a cycled target is passed to plugins
 * as event 12 when the base view says it should be processed.
 */
class SymbolAction implements SymbolTextFieldChangedListener {
	public void symbolChanged(String newSubscribeSymbol) {
		if (OEViewMini.this.isVisible()) {
			OEViewMini.this.setSymbol(newSubscribeSymbol);
		}
	}
	public void targetChanged(NTarget cycledTarget) {
		if (OEViewMini.this.shouldProcessCycledTarget(cycledTarget, false)) {
			OEViewMini.this.notifyPlugins(OEViewMini.this, new AutoPluginActionEvent(
					this, 12, cycledTarget));
		}
	}
}

/**
 * Skips the switch when the text already names the current order symbol on the same exchange under
 * any symbology, so the same instrument is not subscribed again.
 */
public void setSymbolNow(String symbol) {
	symLog.debug("setting now to:" + symbol); //$NON-NLS-1$

	if (SymbolDataUtil.isMatchForExchangeAndAnySymbology(getOrderSymbolData(),symbol) == true) {
		//no need to process any further.
		return;
	}
	switchSymbol(this.subscribedSymbolData,symbol);
}

/**
 * Called to set defaults that have been deferred, such as NBBO deferred orders
 */
@Override
public void setDefaultsDeferred() {
	log.debug(""); //$NON-NLS-1$

	// Applies a deferred message once and then clears it. The account comes from field 64793 by
	// display name, else field 60 by number, else field 24 by display name, whichever is found
	// first.
	OEMessage message = deferredDefaults;
	if (message != null) {
		Object currentDest = this.cboDest.getSelectedItem();

		//--- Set account:
		OEField field = message.findField(64793);
		if (field instanceof OEFieldString) {
			this.setAccount(OEServerConnection.getAccountCollection().getAccountByDisplayName(
							((OEFieldString) field).getString()));
		}
		else {
			field = message.findField(60);
			if (field instanceof OEFieldLong) {
				int accountNumber = ((OEFieldLong)field).getInteger();
				this.setAccount(OEServerConnection.getAccountCollection().getAccount(
								accountNumber));
			}
			else {
				field = message.findField(24);
				if (field instanceof OEFieldString) {
					this.setAccount(OEServerConnection.getAccountCollection()
							.getAccountByDisplayName(((OEFieldString) field).getString()));
				}
			}
		}

		//--- Set destination:
		field = message.findField(42);
		if (field instanceof OEFieldString) {
			String destString = ((OEFieldString) field).getString();
			SymbolData sd = SymbolDataFactory.newInstance(OEUtil.getFullSymbol(message));
			// The current destination is selected again before the availability check, so an
			// unavailable destination leaves the earlier choice in place.
			this.cboDest.setSelectedItem(currentDest);

			if (destinationAvailable(destString, this.cboDest, sd)) {
				OEFieldDestination dest =
						AlgoStrategyUtil.getDestination(destString, sd, true);
				this.cboDest.setSelectedItem(dest);
			}
		}

		//--- Set price:
		field = message.findField(61);
		// The price is applied only while the price field is enabled, formatted with the symbol's
		// decimal-places setting (default "2") and at least two fractional digits, so 12.5 with
		// four places shows "12.50".
		if (field instanceof OEFieldDouble && this.pieLimitPrice.isEnabled()) {
			double price = ((OEFieldDouble) field).getDouble();

			//--- Round the price:
			String decimalPlaceString = this.getDefaults().getProperty(this.getSubscribedSymbolRootString(),
							"oe.default.decimal.places", "2"); //$NON-NLS-1$ //$NON-NLS-2$
			int decimalplace = Integer.parseInt(decimalPlaceString);
			StrictRoundDecimalFormat format = new StrictRoundDecimalFormat();
			format.setMaximumFractionDigits(decimalplace);
			format.setMinimumFractionDigits(2);
			String priceStringFormatted = format.format(Double.valueOf(price));

			//--- Set the price field with the rounded price:
			this.pieLimitPrice.setText(priceStringFormatted);
		}

		//--- Set side:
		field = message.findField(26);
		// The side is set only when field 26 is a trade type and a contra-side field is present;
		// the contra value decides: 1 buy, 99 buy cover, 2 sell, 3 sell short, 0 the first entry.
		if (field instanceof OEFieldTradeType) {
			int ttype = ((OEFieldTradeType) field).getInteger();
			OEField contraSideField = message.findField(65172);
			if (contraSideField instanceof OEFieldLong) {
				ttype = ((OEFieldLong) contraSideField).getInteger();
				if (ttype == 1) {
					this.cboSide.setSelectedItem(TradeType.BUY);
				}
				else if (ttype == 99) {
					this.cboSide.setSelectedItem(TradeType.BUY_COVER);
				}
				else if (ttype == 2) {
					this.cboSide.setSelectedItem(TradeType.SELL);
				}
				else if (ttype == 3) {
					this.cboSide.setSelectedItem(TradeType.SELL_SHORT);
				}
				else if (ttype == 0) {
					this.cboSide.setSelectedIndex(0);
				}
				clearDeferredDefaultsSide(false);
			}
		}

		//--- Set reference id:
		field = message.findField(64789);
		if (field instanceof OEFieldString) {
			// Kept in deferredDefaultsPositionRefId and shown on the toolbar as the reference ID.
			this.deferredDefaultsPositionRefId = field.getDataAsString();
			OEToolBar oeToolBar = getToolBar();
			oeToolBar.setRefID(this.deferredDefaultsPositionRefId);
		}

		//--- Set order size from message:
		double size = this.getOrderSize(message);
		// A negative size from getOrderSize leaves the size field unchanged.
		if (size >= 0.0) {
			this.sieSize.setValue(Double.valueOf(size));
			this.notifyPlugins(this, new AutoPluginActionEvent(this.sieSize, 4, String.valueOf(this.sieSize
							.getDouble())));
		}

		deferredDefaults = null;
	}
}

@Override
public void symbolChanged(String newSubscribeSymbol) {
	if (this.isVisible()) {
		setSymbol(newSubscribeSymbol);
	}
}

@Override
public void targetChanged(NTarget newTarget) {
}

/**
 * Each selection first clears the custom flag. A plain string other than the none string becomes a
 * custom destination and refreshes the algo fields. Once a destination is known, the TIF choices
 * are rebuilt for it and plugins get event 6.
 */
class DestinationActionListener implements ActionListener {

	public void actionPerformed(ActionEvent e) {
		Object obj = e.getSource();
		if (obj instanceof DestinationComboBox) {
			OEViewMini.this.isCustomDest = false;
			OEFieldDestination dest = null;
			Object selectedItem = ((DestinationComboBox)obj).getSelectedItem();
			if (selectedItem instanceof OEFieldDestination) {
				dest = (OEFieldDestination)selectedItem;
			}
			else  if (selectedItem instanceof String) {
				if (!OrderEntryStrings.NONE_STRING.equals(selectedItem)) {
					initCustomDest((String)selectedItem);
					dest = OEViewMini.this.customDestParent;
					OEViewMini.this.updateAlgoStrategyFieldsView(OEViewMini.this, OEViewMini.this.getSymbolData(), dest, OEViewMini.this.customDestStrategy,
							false, null);
				}
			}

			if (dest != null) {
				svcLog.debug("destination selected: " + dest); //$NON-NLS-1$

				// Clearing brokers are refreshed for the destination only when the brand check
				// passes.
				if (CompanyBrand.isSAC()) {
					OEToolBar toolbar = OEViewMini.this.getToolBar();
					toolbar.updateClearingBrokers(OEViewMini.this.getAccountInfo(),
							OEViewMini.this.defaultBrokerRequiredByDestination(dest.getDisplayString()), false);
				}

				// The TIF selection is cleared before updateExpire fills the choices for this
				// destination.
				OEViewMini.this.cboTif.setSelectedIndex(-1);
				OEViewMini.this.updateExpire(dest, OEViewMini.this.cboTif);
				//--- let plugins know where we are now
				OEViewMini.this.notifyPlugins(OEViewMini.this, new AutoPluginActionEvent(OEViewMini.this.cboDest, 6, dest));

			}
		}
	}
}

/**
 * Reads the price text ignoring case: the market text gives order type 0, "CLO" gives 4, and
 * anything else stays 1.
 */
OEFieldOrderType getOrderType() {
	OEFieldOrderType orderType = new OEFieldOrderType(1); // Default == Limit Order
	if (this.pieLimitPrice.getText().equalsIgnoreCase(PriceIncrementEditor.MARKET_TEXT)) {
		orderType = new OEFieldOrderType(0);
	}
	else if (this.pieLimitPrice.getText().equalsIgnoreCase("CLO")) { //$NON-NLS-1$
		orderType = new OEFieldOrderType(4);
	}
	return orderType;
}

/**
 * Checks the connection, symbol data, price info, spread rule and destination before building
 * anything. Missing-value and incorrect-value exceptions get their own messages; any other failure
 * prints a stack trace and shows a generic error. Returns true only when sendOrder accepted the
 * message.
 */
protected boolean doOrder(int tradeType, int action) {

	boolean orderSent = false;

	try {
		// Taken before any checks and stored in field 434; field 435 gets a second reading just
		// before sending, so the pair brackets the time spent building the order.
		long buttonTimeL = OEServerConnection.getOEServerDateTimeBestGuess();
		if (OEServerConnection.isConnected() == false) {
			//-- Show error message if not connected.
			OEViewLogUtil.showErrorMessage("message.error.not.connected");
			return orderSent;
		}

		SymbolData symbolData = this.getSymbolData();
		if (symbolData == null) {

			//-- Show error if no symbol data is available.
			OEViewLogUtil.showErrorMessage("message.error.missing.symbol.data", this);
			return orderSent;
		}

		TSymInfo symInfo = symbolData.getTSymInfo();
		if (symInfo == null) {

			//-- Show error if price info for symbol is not valid.
			OEViewLogUtil.showErrorMessage("message.error.invalid.price", this);
			return orderSent;
		}

		if ( SymbolDataUtil.isFuturesRelated(symbolData) && SymbolDataUtil.isSpreadOrMultiLegType(symbolData)) {
			OEViewLogUtil.showErrorMessage("message.error.noFuturesSpreadFromStockTicket", this);
			return false;
		}

		if (this.checkDestination() == false) {
			return orderSent;
		}

		OEMessage orderMessage = DataOEMessageFactory.createOEMessage(
				23, this.getAccountInfo());

		OEMessageAccount currentAccount = getAccountInfo();
		if (currentAccount == null) {
			// A missing account throws ValueUndefinedException for field 24, which the catch below
			// reports as a missing value.
			throw new ValueUndefinedException(24, "Account", null);
		}
		orderMessage.addField(new OEFieldString(24, currentAccount.getAccountName()));
		orderMessage.addField(new OEFieldLong(60, currentAccount.getAccountNumber()));
		if (CompanyBrand.isSAC()) {
			OEToolBar toolbar = getToolBar();
			orderMessage.addField(new OEFieldString(826, toolbar.getSelectedClearingBroker()));	
		}
		// Field 19 carries the symbol, built from the symbol data's own symbol and the typed text.
		orderMessage.addField(createFieldString(19, symbolData.getRentazoSymbol(),
				this.stfSymbol.getText(), this.stfSymbol));

		orderMessage.addField(new OEFieldLong(350, this.getSymbolDisplayPriceBase()));
		orderMessage.addField(createField(42, OrderEntryStrings.DEST_STRING, this.cboDest));
		
		// Custom destinations add the destination name in field 888, the strategy in field 106 and
		// the algo parameters.
		if (this.isCustomDest) {

			orderMessage.addField(new OEFieldString(888,this.customDestName));
			orderMessage.addField(new OEFieldString(106, this.customDestStrategy));

			appendAlgoParameters(orderMessage);
		}

		orderMessage.addField(OESettingsData.getIDNum());
		orderMessage.addField(new OEFieldOrderID(17, this.getConnectID(),
				this.getSeqNum()));

		OEFieldOrderType orderType = this.getOrderType();
		orderMessage.addField(orderType);

		// Field 882 carries the symbol's attribute 1589 when present, field 1201 the 20-day
		// average volume, and field 1202 the tick increment at the last trade price.
		SymbolAttributeData issuerAD = this.getSubscribedSymbolData().getAttribute(1589);
		if (issuerAD != null) {
			orderMessage.addField(new OEFieldString(882, issuerAD.toString()));
		}

		orderMessage.addField(new OEFieldLong(1201, symbolData.getVolAve20()));

		orderMessage.addField(new OEFieldDouble(1202, symbolData.getTickIncrement(this.getLastTradePrice())));

		this.addPrice(orderMessage, orderType, this.pieLimitPrice, this.pieLimitPrice);
		orderMessage.addField(this.createField(22, this.sieSize.getText(), this.sieSize));

		orderMessage.addField(new OEFieldAction(action));
		orderMessage.addField(this.createFieldExchange());
		this.addTerm(orderMessage, this.cboTif);

		// Trade types 3 and 6 set account type 4; 99 is rewritten to trade type 1 with account
		// type 4; every other type sets account type 1. Example: a buy cover is sent as trade type
		// 1 with account type 4.
		if (tradeType == 3 || tradeType == 6) {
			orderMessage.replaceField(new OEFieldAccountType(4));
		}
		else if (tradeType == 99) {
			tradeType = 1;

			orderMessage.replaceField(new OEFieldAccountType(4));
		}
		else {
			orderMessage.replaceField(new OEFieldAccountType(1));
		}

		orderMessage.addField(new OEFieldTradeType(tradeType));

		orderMessage.addField(new OEFieldLong(51, this.getConnectID()));

		OEUtil.addCurrentPrice(orderMessage, symbolData);
		OEUtil.addCurrency(orderMessage, symbolData);

		// The reference-ID check runs after the message is built but before anything is sent; on
		// failure the message is dropped and false returned.
		if (this.checkMandatoryRefIDValid() == false) {
			OEViewLogUtil.showErrorString(this.getRefIDMandatoryErrorMessage(), this);
			return false;
		}

		addUserData(orderMessage);
		// The security type stays 3 unless the symbol is a future (1) or an option (2), which also
		// add contract size and tick value.
		int securityType = 3;
		if (symbolData.isFuture()) {
			securityType = 1;
			OEUtil.addContractSize(orderMessage, symbolData);
			OEUtil.addTickValue(orderMessage, symbolData);
		}
		else if (symbolData.isOption()) {
			securityType = 2;
			OEUtil.addContractSize(orderMessage, symbolData);
			OEUtil.addTickValue(orderMessage, symbolData);
		}
		OEUtil.addCMEMultiplier(orderMessage, symbolData);

		orderMessage.addField(new OEFieldLong(245, securityType));

		OEUtil.addInstrumentType(orderMessage, symbolData);

		OEUtil.appendSymbology(symbolData, orderMessage);

		// append order source
		String sourceString = isOEMontage() ? "oe-montage,stock-ticket" : "stock-ticket"; //$NON-NLS-1$ //$NON-NLS-2$
		if (launchedByClickTrading()) {
			sourceString = sourceString + ",click-trade"; //$NON-NLS-1$
		}
		String style = OEViewMorph.MINI.getOrderSourceTicketStyle();
		OEUtil.appendOrderSource(orderMessage, sourceString, style);

		long sentTimeL = OEServerConnection.getOEServerDateTimeBestGuess();

		orderMessage.addField(new OEFieldDateTime(434, buttonTimeL));
		orderMessage.addField(new OEFieldDateTime(435, sentTimeL));

		orderSent = this.sendOrder(orderMessage);

		// After a successful send the hosting frame closes unless its push pin is selected;
		// montage frames are checked through their montage view.
		if (orderSent == true) {
			if (mainFrame instanceof OEMMParentFrame) {
				OEMMParentFrame oeMMParentFrame = (OEMMParentFrame) mainFrame;
				OEMMParentView oeMMParentView = oeMMParentFrame.getOEMMView().getMMView();
				if (!oeMMParentView.isPushPinSelected()) {
					oeMMParentFrame.dispose();
				}
			}
			else if (!getToolBar().isPushPinSelected()) {
				disposeParent();
			}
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

	return orderSent;
}

/**
 * Only destination objects are checked: order type and term must each verify to 0, otherwise an
 * error is shown, and after-hours rules apply. All three checks run, so several errors can show;
 * string destinations pass.
 */
protected boolean checkDestination() throws ValueUndefinedException {
	boolean retBool = true;

	OEFieldOrderType oTypeF = this.getOrderType();
	// Building the TIF field can throw ValueUndefinedException, which propagates to doOrder's
	// catch.
	OEFieldTerm termF = (OEFieldTerm) this.createField(31, OrderEntryStrings.TIF_STRING,this.cboTif);
	Object obj = this.cboDest.getSelectedItem();
	if (obj instanceof OEFieldDestination) {
		OEFieldDestination destF = (OEFieldDestination) obj;

		int orderType = destF.verifyOrderType(oTypeF.getInteger());
		if (orderType != 0) {
			this.showDestinationError(orderType);
			retBool = false;
		}

		int term = destF.verifyTerm(termF.getInteger());
		if (term != 0) {
			this.showDestinationError(term);
			retBool = false;
		}

		if (!this.checkAfterHours(destF)) {
			retBool = false;
		}
	}

	return retBool;
}

@Override
public void fireAutoPluginActionEvent(int actionEventId) {
	// if we are disposed, don't throw an exception here...
	OEMasterView masterView = this.getMasterView(); 
	if (masterView == null) {
		return;
	}

	// Event 4 sends the size editor's current text and 5 the price; every other ID is handled by
	// the base view.
	switch (actionEventId) {
		case 4: {
			String size = sieSize.getCurrentEditValue();
			this.notifyPlugins(this, new AutoPluginActionEvent(this.sieSize, 4, size));
		} break;
		
		case 5:
			this.notifyPlugins(this, this.getPriceChangedPluginEvent(this.pieLimitPrice));
			break;

		default:
			super.fireAutoPluginActionEvent(actionEventId);
	}
}

/**
 * Showing the ticket replays plugin events 1, 11 and 2 to 7 so plugins receive its whole state;
 * hiding sends nothing.
 */
@Override
public void setVisible(boolean visible){
	super.setVisible(visible);
	if(visible){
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
 * Commits both spinners' edit text to their values.
 */
@Override
public void commitSpinnerFields() {
	this.sieSize.commitEditNotEmpty();
	this.pieLimitPrice.commitEditNotEmpty();
}

/**
 * Holds seven sides; because an EnumSet iterates in enum declaration order, the list follows
 * TradeType's order, not the order written here. Disallowed sides stay selectable but are drawn
 * grey and italic and fail sideIsValid.
 */
private class OEViewMiniSideComboBox extends JComboBox {
	private final TradeType maxWidthTradeType;
	private Component autoTabOutComponent;
	private boolean allowSellShort = true;
	private boolean allowBuyCover = true;
	private boolean allowSSX = true;

	public OEViewMiniSideComboBox() {
		super(EnumSet.of(
							TradeType.BUY, TradeType.BUY_COVER,
							TradeType.BUY_MINUS, TradeType.SELL,
							TradeType.SELL_SHORT, TradeType.SELL_SHORT_EXEMPT,
							TradeType.SELL_PLUS).
						toArray(new TradeType[0]));
		
		
		setEditable(false);

		// The prototype is the longest name among all TradeType values, not only the seven listed,
		// so every side fits the width.
		this.maxWidthTradeType = getMaxWidthTradeType();
		setPrototypeDisplayValue(this.maxWidthTradeType.getName());
		setRenderer(new TradeTypeComboBoxRenderer());

		this.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				updateComboBoxColor();
			}
		});

		setKeySelectionManager(new LocalTradeTypeKeySelectionManager());

		// A digit typed on the side combo moves focus to the auto-tab component and passes the
		// keystroke on, so quantity typing can start from the side field.
		addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent keyEvent) {
				if (!keyEvent.isConsumed()) {
					OEView.log.debug("keyTyped: " + keyEvent.getKeyChar() + " (" + keyEvent.getKeyCode() + ")");
					if (Character.isDigit(keyEvent.getKeyChar())) {
						OEView.forwardFocusWithKeystroke(OEViewMiniSideComboBox.this.autoTabOutComponent, keyEvent);
					}
				}
			}
		});
		getEditor().getEditorComponent().addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent focusEvent) {
				OEView.log.debug("side focus lost");
			}
		});

		updateComboBoxColor();
	}

	/**
	 * Allowed sides take the side color, disallowed ones grey; a null selection leaves the color
	 * as it is.
	 */
	public void updateComboBoxColor() {
		TradeType selectedTradeType = (TradeType) getSelectedItem();
		if (selectedTradeType != null) {
			if (isTradeTypeEnabled(selectedTradeType)) {
				setForeground(getSideColor(selectedTradeType.getName()));
			}
			else {
				setForeground(Color.gray);
			}
		}
	}

	/**
	 * Returns the selected side's numeric value, which doOrder maps to account and trade type
	 * fields.
	 */
	public int getTradeType() {
		return ((TradeType) getSelectedItem()).getValue().intValue();
	}

	/**
	 * Repaints so the renderer redraws each side with the new allowed state.
	 */
	public void setAllows(boolean allowBuyCover, boolean allowSellShort, boolean allowSSX) {
		this.allowBuyCover = allowBuyCover;
		this.allowSellShort = allowSellShort;
		this.allowSSX = allowSSX;
		repaint();
	}

	/**
	 * Only sell short, sell short exempt and buy cover can be disallowed; any other value,
	 * including null, counts as allowed.
	 */
	public boolean isTradeTypeEnabled(TradeType tradeType) {
		if (tradeType == TradeType.SELL_SHORT) {
			return this.allowSellShort;
		}
		else if (tradeType == TradeType.SELL_SHORT_EXEMPT) {
			return this.allowSSX;
		}
		else if (tradeType == TradeType.BUY_COVER) {
			return this.allowBuyCover;
		}

		return true;
	}

	/**
	 * Width is three times the preferred width whenever a font is set; height stays at the
	 * preferred height.
	 */
	@Override
	public Dimension getMaximumSize() {
		Dimension d = super.getPreferredSize();
		if (getFont() != null) {
			d.width = d.width * 3;
		}
		return d;
	}

	/**
	 * Unknown values, for which fromValue gives null, leave the selection unchanged.
	 */
	public void selectTradeType(int tradeType) {
		TradeType item = TradeType.fromValue(tradeType);
		if (item != null) {
			setSelectedItem(item);
		}
	}

	public boolean sideIsValid() {
		return isTradeTypeEnabled((TradeType)getSelectedItem());
	}

	public void setAutoTabOutComponent(Component autoTabOutComponent) {
		this.autoTabOutComponent = autoTabOutComponent;
	}

    /**
     * Selected rows use the list's selection colors; other rows take the side color, or grey when
     * disallowed, on white under Nimbus. Disallowed sides use an italic font that is derived once
     * and cached.
     */
    private class TradeTypeComboBoxRenderer extends JLabel implements ListCellRenderer {
    	private static final long serialVersionUID = -5173744337940587415L;
		private Font italicFont = null;

		public TradeTypeComboBoxRenderer() {
			setOpaque(true);
			setBorder(new EmptyBorder(1, 3, 1, 1));
		}

		public Component getListCellRendererComponent(JList list, Object value, int index,
				boolean isSelected, boolean cellHasFocus) {

			boolean isEnabled = true;

			if (value instanceof TradeType) {
				TradeType tradeType = (TradeType) value;
				if (tradeType != null) {
					isEnabled = isTradeTypeEnabled(tradeType);
				}
			}

			// Set the background and foreground colors depending on the
			// cell's state.
			Color bg = list.getBackground();
			Color fg = list.getForeground();

			String viewString;
			if (value == null) {
				viewString = "";
			}
			else {
				viewString = value.toString();
			}

			if (isSelected) {
				bg = list.getSelectionBackground();
				fg = list.getSelectionForeground();
			}
			else {
				if(LAFSettings.isNimbusLookAndFeel()){
					bg =Color.white;
				}
				if (value != null) {
					fg = getSideColor(viewString);
				}

				if (!isEnabled) {
					fg = Color.GRAY;
				}
			}

			setForeground(fg);
			setBackground(bg);

			Font font = list.getFont();
			if (!isEnabled) {
				if (this.italicFont == null) {
					// OR-ing ITALIC with the current style keeps any bold.
					this.italicFont = font.deriveFont(Font.ITALIC | font.getStyle());
				}
				font = this.italicFont;
			}
			setFont(font);

			// now set the text to display
			setText(viewString);
			return this;
		}

        /**
         * Outside Nimbus, draws a dotted one-pixel black outline while the combo has focus and its
         * popup is closed; the dash pattern {1} alternates one pixel drawn with one pixel skipped.
         */
        public void paint(Graphics g){
			super.paint(g);

			if (!LAFSettings.isNimbusLookAndFeel()) {
				if (OEViewMiniSideComboBox.this.hasFocus() && !OEViewMiniSideComboBox.this.isPopupVisible()) {
					Graphics2D g2d = (Graphics2D) g.create();
					Rectangle2D rectangle = new Rectangle2D.Double(0, 0, getWidth() - 1, getHeight() - 1);
					g2d.setColor(Color.BLACK);
					g2d.setStroke(new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1f, new float[]{1}, 0f));
					g2d.draw(rectangle);
					g2d.dispose();
				}
			}
        }

        /**
         * Under Nimbus, fills a rounded background at alpha 220 before the label paints. The
         * rectangle extends 10 pixels past the right edge and is clipped, so only the left corners
         * show rounded; cells of 10 pixels or less get a plain fill.
         */
        public void paintComponent(Graphics g){
			if (LAFSettings.isNimbusLookAndFeel()) {
				Graphics2D g2d = (Graphics2D) g.create();
				int w = getWidth();
				int h = getHeight();
	
				Color bg = getBackground();
				Color color = new Color(bg.getRed(), bg.getGreen(), bg.getBlue(), 220);
				g2d.setColor(color);
	
				Shape clip = new Rectangle2D.Float(0, 0, w, h);
				g2d.clip(clip);

				if (w > 10 && h > 10) {
					g2d.fillRoundRect(2, 1, w + 10, h - 2, 4, 3);
				} else {
					g2d.fillRect(0, 0, w, h);
				}

				g2d.dispose();
			}

			super.paintComponent(g);
        }
    }
	
    /**
     * Blue for any side name starting with "B", red for all others, so every sell side is red.
     */
    public Color getSideColor(String side) {
    	Color c = Color.red;
    	if (side.startsWith("B")) { //$NON-NLS-1$
    		c = Color.blue;
    	}
    	return c;
    }

    /**
     * Starts at BUY and replaces only on a strictly longer name, so ties keep the earlier value.
     */
    private TradeType getMaxWidthTradeType() {
    	TradeType rValue = TradeType.BUY;

    	for (TradeType tradeType : TradeType.values()) {
    		if (tradeType.getName().length() > rValue.getName().length()) {
    			rValue = tradeType;
    		}
    	}
    	
    	return rValue;
    }

    /**
     * Maps keys case-insensitively, with '-' also for buy minus and '+' for sell plus; the item is
     * found by identity in the model, and -1 (no change) is returned for other keys or absent
     * items.
     */
    private class LocalTradeTypeKeySelectionManager implements KeySelectionManager {
		@Override
		public int selectionForKey(char aKey, ComboBoxModel cbModel) {
			int rValue = -1;
			TradeType itemToFind = null;

			switch(aKey) {
				case 'b':
				case 'B':
					itemToFind = TradeType.BUY;
					break;

				case 'm':
				case 'M':
				case '-':
					itemToFind = TradeType.BUY_MINUS;
					break;

				case 's':
				case 'S':
					itemToFind = TradeType.SELL;
					break;

				case 't':
				case 'T':
					itemToFind = TradeType.SELL_SHORT;
					break;

				case 'x':
				case 'X':
					itemToFind = TradeType.SELL_SHORT_EXEMPT;
					break;

				case 'p':
				case 'P':
				case '+':
					itemToFind = TradeType.SELL_PLUS;
					break;

				case 'c':
				case 'C':
					itemToFind = TradeType.BUY_COVER;
					break;

				default:
					break;
			}
			
			if (itemToFind != null) {
				int modelSize = cbModel.getSize();
				
				for (int index = 0; index < modelSize; index++) {
					if (cbModel.getElementAt(index) == itemToFind) {
						rValue = index;
						break;
					}
				}				
			}
				
			return rValue;
		}
    	
	}
}

@Override
public JComponent getOrderSizeComponent() {
	return this.sieSize;
}

@Override
public JComponent getOrderPriceComponent() {
	return this.pieLimitPrice;
}

public NTarget getCurrentSelectedSubTarget() {
	return this.currentSelectedSubTarget;
}

private void setCurrentSelectedSubTarget(final NTarget currentSelectedSubTarget) {
	this.currentSelectedSubTarget = currentSelectedSubTarget;
}
	/**
	 * No target means any side; no selected side means none. Equal sides always match. A buy
	 * target also takes sides 99 or 4, and a sell target sides 3, 6 or 5, only when
	 * isTargetSideMatchNormal holds; targets 99 and 3 take those groups always. Example: target 1
	 * with order side 2 returns false.
	 */
	public boolean isSideValidForTarget() {
		NTarget selectedTarget = getCurrentSelectedSubTarget();
		if (selectedTarget == null) {
			return true;
		}

		TradeType orderSide = (TradeType)this.cboSide.getSelectedItem();
		TradeType targetType =TradeType.fromValue(selectedTarget.getSide());

		if (orderSide == null) {
			return false;
		}

		// A target side that TradeType does not recognise places no restriction.
		if (targetType == null) {
			return true;
		}

		int orderSideValue = orderSide.getValue().intValue();
		int targetSideValue = targetType.getValue().intValue();

		if (orderSideValue == targetSideValue) {
			return true;
		}

		if (targetSideValue == 1) {
			if (orderSideValue == 1) {
				return true;
			}
			else if (isTargetSideMatchNormal()
					&& ((orderSideValue == 99) 
							|| (orderSideValue == 4))) {
				return true;
			}
		}
		else if (targetSideValue == 2) {
			if (orderSideValue == 2) {
				return true;
			}
			else if (isTargetSideMatchNormal() && 
					 ((orderSideValue == 3)
							|| (orderSideValue == 6)
							|| (orderSideValue == 5))) {
				return true;					
			}
		}
		else if (targetSideValue == 99) {
			if ((orderSideValue == 99)
					|| (orderSideValue == 4)) {
				return true;
			}			
		}
		else if (targetSideValue == 3) {
			if ((orderSideValue == 3) 
					|| (orderSideValue == 6) 
					|| (orderSideValue == 5)) {
					return true;
			}			
		}
		return false;
	}

@Override
public void resendOrderMessage(OEMessage message) {
}

/**
 * Field 212 picks the click-trade focus: "buySellSend" chooses Send only if it is showing and
 * enabled, "price" the price field, any other value the size field. The message is applied now
 * only if the parent frame was launched by click trading or the symbol has already cycled;
 * otherwise changeSymbol applies it later.
 */
@Override
public void setClickTradingDefaultsDeferred(OEMessage message) {
	OEFieldString sField = (OEFieldString) message.findField(212);
	if (sField != null) {
		String focusField = sField.getDataAsString();

		if (focusField.equalsIgnoreCase("buySellSend")) { //$NON-NLS-1$
			if (this.btnSend.isShowing() && this.btnSend.isEnabled()) {
				this.clickTradingFocusComponent = this.btnSend;
			}
		}
		else if (focusField.equalsIgnoreCase("price")) { //$NON-NLS-1$
			this.clickTradingFocusComponent = this.pieLimitPrice;
		}
		else {
			this.clickTradingFocusComponent = this.sieSize;
		} 
	}
		
	this.clickTradingMessage = message;
	if (this.mainFrame instanceof OEParentFrame) {
		if ((((OEParentFrame) mainFrame).isLaunchedByClickTrading()) || (this.clickTradingSymbolCycled)) {
			setClickTradingDefaultsDeferred();
		}
	}
	else if (this.mainFrame instanceof OEMMParentFrame) {
		if ((((OEMMParentFrame) mainFrame).isLaunchedByClickTrading()) || (this.clickTradingSymbolCycled)) {
			setClickTradingDefaultsDeferred();
		}
	}		
}

/**
 * Applies price (field 61, only while the price field is enabled), size when an override is
 * allowed and non-negative, account (field 145) and side (field 26), then resets the click-trading
 * flags with 2000. The focus check starts even with no stored message.
 */
protected void setClickTradingDefaultsDeferred() {
	OEMessage message = this.clickTradingMessage;
	if (message != null) {
		OEField field = message.findField(61);
		if (field instanceof OEFieldDouble && this.pieLimitPrice.isEnabled()) {
			double price = ((OEFieldDouble) field).getDouble();
			this.pieLimitPrice.setPrice(price);
		}

		if (this.overrideClickTradingSize(message)) {
			double size = this.getOrderSize(message);
			if (size >= 0.0) {
				this.sieSize.setValue(Double.valueOf(size));
			}
		}

		OEFieldString sField = (OEFieldString) message.findField(145);
		if (sField != null) {
			this.setAccount(sField.getString());
		}

		OEFieldLong sideField = (OEFieldLong) message.findField(26);
		if (sideField != null) {
			int iSide = sideField.getInteger();
			this.cboSide.selectTradeType(iSide);
		}

		setTitle();
		clearClickTradingFlags(2000);
	}
	startClickTradingFocusCheck();	
}

/**
 * Only OEParentFrame hosts are closed here; montage frames are closed directly in doOrder.
 */
protected void disposeParent() {
	if (mainFrame instanceof OEParentFrame) {
		((OEParentFrame) mainFrame).dispose();
	}
}

@Override
public void notifyOKButton() {
}

@Override
public void setInitialFocus() {
	this.stfSymbol.requestFocusInWindow();	
}

@Override
public NeoDestinationComboBox getDestinationCB() {
	return cboDest;
}

/**
 * The ticket has no algo strategy, order type, stop, peg, reserve, minimum-fill, discretion or
 * settlement controls, so this and the matching getters below return null and callers must allow
 * for that.
 */
@Override
public AlgoStrategyComboBox getExDestCB() {
	return null;
}

@Override
public OrderTypeComboBox getOrderTypeCB() {
	return null;
}

@Override
public PriceIncrementEditor getLimitPriceField() {
	return pieLimitPrice;
}

@Override
public OETermComboBox getExpireCB() {
	return cboTif;
}

@Override
public SizeIncrementEditor getSizeField() {
	return sieSize;
}

@Override
public PriceIncrementEditor getStopPriceField() {
	return null;
}

@Override
public JComboBox getPeggingCB() {
	return null;
}

@Override
public PriceIncrementEditor getPegOffsetField() {
	return null;
}

@Override
public INCAIncrementReserveEditor getReserveField(){
	return null;
}

@Override
public INCAIncrementEditor getMinFillField() {
	return null;
}

@Override
public PriceIncrementEditor getDiscrOffsetField() {
	return null;
}

@Override
public void viewMore() {
}

@Override
public SizeIncrementEditor getDiscrQtyField() {
	return null;
}

@Override
public void setOEActionShortLocate(String shortLocate) {
	this.oeActionShortLocate = shortLocate;
}

@Override
public String getOEActionShortLocate() {
	return this.oeActionShortLocate;
}

@Override
public void setOEActionApprovalCode(String approvalCode) {
	this.oeActionApprovalCode = approvalCode;
}

@Override
public String getOEActionApprovalCode() {
	return this.oeActionApprovalCode;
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

public JButton getSendButton(){
	return this.btnSend;
}

/**
 * A null account is ignored; otherwise the account is stored, the allowed sides recomputed and
 * recommendation event type 2 sent.
 */
@Override
public void setAccount(OEMessageAccount account) {
	if (account != null) {
		super.setAccountInfo(account);
		this.setAccountType();
		this.cycleDestRecommendMessage(2);
	}
}
	
/**
 * Sell short and sell short exempt follow the account's short flag, and buy cover needs both the
 * short flag and the buy-cover flag. Example: a short account without buy cover leaves buy cover
 * grey. Any exception is swallowed, keeping the flags set so far.
 */
private void setAccountType() {
	OEMessageAccount account = getAccountInfo();
	boolean accountIsShort;
	if (account != null) {
		try {
			accountIsShort = account.isTypeShort();
			this.accountAllowsSellShort = accountIsShort;
			this.accountAllowsSSX = accountIsShort;
	
			this.accountAllowsBuyCover = accountIsShort && account.isTypeAllowByCover();
	
			this.cboSide.setAllows(this.accountAllowsBuyCover, this.accountAllowsSellShort, this.accountAllowsSSX);
		}
		catch (Exception e) {
			// NO report;
		}
	}
}

/**
 * Always passes the event type to the recommendation panel; callers use 1 for symbol, 2 for
 * account, 4 for size or price and 17 for side. When linked, with an allowed side, a positive
 * size, a symbol, symbol data and an account, it cycles a partial order to linked windows;
 * failures are swallowed.
 */
private void cycleDestRecommendMessage(int eventType) {
	getDRInstance().handleDRCriteriaChange(eventType);
	int linked = getLinked();
	if (linked != 0) {
		try {
			String symbol = null;
	
			if (this.stfSymbol != null) {
				symbol = this.stfSymbol.getText();
			}
			if (this.cboSide.sideIsValid() &&
					(this.sieSize.getInteger() > 0) && 
					(symbol != null && symbol.trim().length() > 0)) {
				SymbolData symbolData = this.getSymbolData();
				if (symbolData != null) {
					OEMessageAccount currentAccount = getAccountInfo();
					if (currentAccount != null) {
						
						OEMessage orderMessage = DataOEMessageFactory.createOEMessage(23, currentAccount);
						orderMessage.addField(new OEFieldString(24, currentAccount.getAccountName()));
						orderMessage.addField(new OEFieldLong(60, currentAccount.getAccountNumber()));

						orderMessage.addField(createFieldString(19, symbolData.getRentazoSymbol(),
								this.stfSymbol.getText(), this.stfSymbol));
						TradeType orderSide = (TradeType)this.cboSide.getSelectedItem();
						orderMessage.addField(new OEFieldTradeType(orderSide.getValue().intValue()));
						orderMessage.addField(this.createField(22, this.sieSize.getText(), this.sieSize));
		
						CycleEventManager.cycle(
								new CycleEventManager.CycleEventMap(this.parentFrame, symbolData.getSubscribedSymbolString())
									.put(CycleEventManager.PARAMS.WINDOWNUM, this.getLinked())
									.put(CycleEventManager.PARAMS.DR_OEMESSAGE, orderMessage));
					}
				}
			}
		}
		catch (Exception e) {
			// NO report
		}
	}
}

/**
 * Delegates to the side combo, whose getTradeType reads the selected side's numeric value.
 */
public int getTradeType() {
	return cboSide.getTradeType();
}

public int getLastSelectedTradeType() {
	return this.lastSelectedTradeType;
}

public void setLastSelectedTradeType(int lastSelectedTradeType) {
	this.lastSelectedTradeType = lastSelectedTradeType;
}

public String getLastSelectedAccountName() {
	return this.lastSelectedAccountName;
}

public void setLastSelectedAccountName(String lastSelectedAccountName) {
	this.lastSelectedAccountName = lastSelectedAccountName;
}
}
