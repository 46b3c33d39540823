/*
 * Provides the symbol step of an order change ticket: a panel whose symbol field resolves what the
 * user types and shows the resolved exchange, currency and description in read-only fields. Typing
 * fires symbolChanged(String), which registers the inner SymbolChangeListener with the master
 * user's portfolio; its callback stores currentSymbolData and passes it to symbolChangedNow, which
 * fills the fields on the Swing event thread, sets symbolHasBeenResolvedSuccessfully and asks
 * OrderTicketActionPanel to refresh its OK button. The panel itself also listens for symbol
 * changes, recording last trades of spread legs in lastTrades for the leg description. Focus and
 * key handlers restore or clear the resolved flag depending on whether the text differs from its
 * value when focus was gained.
 */
package com.rentazo.fa.view.action.defaultactions.orderchangeticket;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.common.data.TSymInfo;
import com.rentazo.fa.data.FutureSpreadInfoAD;
import com.rentazo.fa.data.FutureSpreadLegsAD;
import com.rentazo.fa.data.FutureSpreadRatioAD;
import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.PortfolioData;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.SymbolDataUtil;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.attribute.IntegerAttribute;
import com.rentazo.fa.data.attribute.StringAttribute;
import com.rentazo.fa.data.oc.OCPortfolio;
import com.rentazo.fa.data.oc.OptionData;
import com.rentazo.fa.data.oc.OptionDataAD;
import com.rentazo.fa.data.oc.OptionDataRefreshListener;
import com.rentazo.fa.data.oe.FuturesSpreadUtil;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.currencies.Currencies;
import com.rentazo.fa.data.oe.currencies.Currency;
import com.rentazo.fa.data.oe.ntarget.NTarget;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.lang.DefaultActionsLangBundle;
import com.rentazo.fa.view.SymbolTextField;
import com.rentazo.fa.view.SymbolTextFieldChangedListener;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.action.ActionUtil;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.ExchangeCode;

import java.awt.BorderLayout;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.HashMap;
import java.util.ResourceBundle;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

class UpdateSymbolPanel extends JPanel implements SymbolTextFieldChangedListener, OptionDataRefreshListener,
	NSymbolChangedListener, FocusListener, KeyListener {

    protected ResourceHandler mainStringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    protected static ResourceBundle theStringBundle = ResourceBundle.getBundle(DefaultActionsLangBundle.class.getName());

    /**
     * The put and call words come from the main bundle, while the labels below come from the
     * action bundle.
     */
    private final String PUT_STRING = mainStringBundle.getString("SNAD_PUT");
    private final String CALL_STRING = mainStringBundle.getString("SNAD_CALL");

    private final String SYMBOL_LABEL = theStringBundle.getString("USP_Symbol");
    private final String EXCHANGE_LABEL = theStringBundle.getString("USP_Exchange");
    private final String CURRENCY_LABEL = theStringBundle.getString("USP_Currency");
    private final String DESCRIPTION_LABEL = theStringBundle.getString("USP_Description");

    private final String UPDATE_SYMBOL_LABEL = theStringBundle.getString("USP_Update_Symbol");
    /**
     * ZERO, BUY and SELL prefix each leg in a derived spread description, giving for example "+1
     * A, -1 B".
     */
    private final String ZERO = "0 ";
    private final String SPACE = " ";
    private final String SELL = "-1 ";
    private final String BUY = "+1 ";
    private final String EMPTY_STR = "";

    /**
     * Separate from the panel's own listener role: this one handles resolution of the typed
     * symbol, while the panel's symbolChanged(SymbologyInfo, ...) only records leg last trades.
     */
    private final transient NSymbolChangedListener symbolChangeListener = new SymbolChangeListener();
    private SymbolTextField symbolTF = null;
    private JTextField exchangeTF = null;
    private JTextField currencyTF = null;
    private JTextField descriptionTF = null;
    /**
     * Maps a leg symbol to its last trade; 0 marks a leg that has been subscribed but has not
     * reported a trade yet.
     */
    private final HashMap<String, Long> lastTrades = new HashMap<String, Long>(0);
    /**
     * Leg subscriptions made by getSpreadDescription; setDescription removes them before building
     * a new spread description.
     */
    private transient SymbolData subscribedSymbol0;
    private transient SymbolData subscribedSymbol1;
    private OrderTicketActionPanel orderTicketActionPanel = null;
    /**
     * Exposed through isSymbolHasBeenResolvedSuccessfully; false from the start of each resolution
     * until symbolChangedNow succeeds or the focus and key handlers restore it.
     */
    private boolean symbolHasBeenResolvedSuccessfully = false;
    /**
     * Snapshot of the flag and of the text taken on focus gain, compared by keyReleased and
     * focusLost.
     */
    private boolean previousSymbolHasBeenResolvedSuccessfully = false;
    private String previousSymbol = null;
    
    /**
     * Replaced by each resolution callback; updateActionFromPanel reads it, so a symbol must have
     * resolved before the action is written.
     */
    SymbolData currentSymbolData = null;
    
    public UpdateSymbolPanel(OrderTicketActionPanel orderTicketActionPanel, NeoPlugin neoPlugin) {
	this.orderTicketActionPanel = orderTicketActionPanel;
	this.init();
	// Runs after init because it sets text on symbolTF, which initControls creates.
	this.updatePanelFromAction(neoPlugin);
    }

    private void init() {
	this.initControls();
	this.initListeners();
	this.initLayout();

	this.setComponentNames();

	View.changeFontStatic(this, ActionUtil.actionCreateDefaultFont);
	symbolTF.requestFocus();
    }

    private void initControls() {
	this.symbolTF = new SymbolTextField();

	this.exchangeTF = new JTextField();
	this.exchangeTF.setEditable(false);

	this.currencyTF = new JTextField();
	this.currencyTF.setEditable(false);

	this.descriptionTF = new JTextField();
	this.descriptionTF.setEditable(false);
    }

    private void initListeners() {
	this.symbolTF.addSymbolTextFieldChangedListener(this);
	this.symbolTF.addFocusListener(this);
	// Key events are taken from the inner text field, where the typing happens, rather than from
	// the composite SymbolTextField.
	this.symbolTF.getTextField().addKeyListener(this);
    }

    private void initLayout() {
	this.setLayout(new BorderLayout());

	CellConstraints cc = new CellConstraints();
	// The field column is held between 225px and 250px; gutters growing 30/70 keep the form left
	// of centre, and rows 2, 4, 6 and 8 hold the four label and field pairs.
	JPanel gridPane = new JPanel(new FormLayout(
		"10px:grow(30), right:default, 3dlu, fill:[225px, default, 250px], 10px:grow(70)",
		"50px, default, 3dlu, default, 3dlu, default, 3dlu, default, 10px"));
	gridPane.add(new JLabel(SYMBOL_LABEL), cc.xy(2, 2));
	gridPane.add(this.symbolTF, cc.xy(4, 2));
	gridPane.add(new JLabel(EXCHANGE_LABEL), cc.xy(2, 4));
	gridPane.add(this.exchangeTF, cc.xy(4, 4));
	gridPane.add(new JLabel(CURRENCY_LABEL), cc.xy(2, 6));
	gridPane.add(this.currencyTF, cc.xy(4, 6));
	gridPane.add(new JLabel(DESCRIPTION_LABEL), cc.xy(2, 8));
	gridPane.add(this.descriptionTF, cc.xy(4, 8));

	NLabel headerLabel = new NLabel(UPDATE_SYMBOL_LABEL);

	headerLabel.setFontBold();

	this.add(headerLabel, BorderLayout.NORTH);
	this.add(gridPane, BorderLayout.CENTER);
    }

    private void setComponentNames() {
	this.symbolTF.setName("tf.symbol");
	this.exchangeTF.setName("tf.exchange");
	this.currencyTF.setName("tf.currency");
	this.descriptionTF.setName("tf.description");
    }

    public void symbolChanged(String newSubscribeSymbol) {

	// Empty text registers nothing, so the fields keep whatever they showed before.
	if ((newSubscribeSymbol != null) && (newSubscribeSymbol.length() > 0)) {
	    SymbologyInfo symbologyInfo = new SymbologyInfo(newSubscribeSymbol);
	    // Resolution is asynchronous: the outcome arrives later in
	    // SymbolChangeListener.symbolChanged.
	    UserData.getMasterUser().getPortfolio().addSymbolChangedListener(symbologyInfo, this.symbolChangeListener);
	}
    }

    public void targetChanged(NTarget newTarget) {
    }

    class SymbolChangeListener implements NSymbolChangedListener {

	public void symbolChanged(SymbologyInfo symbologyInfo, NSymbolChangedEvent evt) {
	    // Cleared on every event, including events of other types; only a successful resolution or
	    // the focus and key handlers set it again.
	    symbolHasBeenResolvedSuccessfully = false;
	    if (evt.getType() == 1) {
		currentSymbolData = evt.getSymbolData();
		// An error code of 0 counts as success; the listener removes itself after the first event
		// of type 1, so each registration yields one resolution.
		symbolChangedNow(evt.getError() == 0, currentSymbolData);
		UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(currentSymbolData, this);
	    }
	}

	public int getChangeTypeMask() {
	    return 1;
	}

    }

    private void symbolChangedNow(final boolean enabled, final SymbolData symbolData) {

	// Swing components are to be changed only on the event thread, so field updates, the error
	// dialog and the OK refresh are queued with invokeLater.
	SwingUtilities.invokeLater(new Runnable() {

	    public void run() {
		// Blanked first so that a failed resolution, or a missing currency attribute, leaves the
		// fields empty.
		UpdateSymbolPanel.this.exchangeTF.setText(EMPTY_STR);
		UpdateSymbolPanel.this.currencyTF.setText(EMPTY_STR);
		UpdateSymbolPanel.this.descriptionTF.setText(EMPTY_STR);

		if (enabled) {

		    ExchangeCode exchangeCode = ExchangeCode.getExchangeCode(symbolData.getExchangeInt());
		    UpdateSymbolPanel.this.exchangeTF.setText(exchangeCode.getExchangeDescription());

		    // 258 is the currency attribute
		    SymbolAttributeData attribute = symbolData.getAttribute(258);
		    if ((attribute != null) && (attribute.getValue() != null)) {
			String currencyName = attribute.toString();
			// A name that Currencies recognises is shown by its full name; any other name is shown
			// unchanged.
			Currency currency = Currencies.getCurrencyByName(currencyName);
			if (currency != null) {
			    currencyName = currency.getFullName();
			}
			UpdateSymbolPanel.this.currencyTF.setText(currencyName);
		    }
		    setDescription(symbolData);
		    symbolHasBeenResolvedSuccessfully = true;
		}
		else {
		    JOptionPane.showMessageDialog(UpdateSymbolPanel.this,
			    OrderEntryStrings.CUSTOM_DEFAULT_UNABLE_RESOLVE_SYMBOL,
			    OrderEntryStrings.CUSTOM_DEFAULT_RESOLVE_SYMBOL, JOptionPane.ERROR_MESSAGE);
		}
		// Runs on both branches, so the OK button also reflects a failed resolution.
		orderTicketActionPanel.updateOKButton();
	    }
	});
    }

    private void setDescription(final SymbolData symbolData) {
	if (symbolData.isOption()) {
	    getOptionDescription(symbolData);
	}
	else {
	    TSymInfo info = symbolData.getTSymInfo();
	    // type 14 is a spread
	    if ((null != info) && (info.getType() == 14)) {
		// Earlier leg subscriptions are removed before getSpreadDescription may subscribe legs
		// again.
		PortfolioData portfolio = symbolData.getUserData().getPortfolio();
		if (subscribedSymbol0 != null) {
		    portfolio.removeSymbolChangedListener(subscribedSymbol0, this);
		    subscribedSymbol0 = null;
		}

		if (subscribedSymbol1 != null) {
		    portfolio.removeSymbolChangedListener(subscribedSymbol1, this);
		    subscribedSymbol1 = null;
		}
		String desc = getSpreadDescription(symbolData).toString();

		// An empty result leaves the description blank, as symbolChangedNow cleared it.
		if ((null != desc) && (desc.length() > 0)) {
		    this.descriptionTF.setText(desc);
		}
	    }
	    else {
		String retval = SymbolDataUtil.getSymbolDescription2(symbolData);
		this.descriptionTF.setText(retval);
	    }
	}
    }

    /**
     * Joins underlyer, expiry date, strike and the put or call word with single spaces; nothing is
     * written when the option or its underlyer string is null.
     */
    private void getOptionDescription(OptionData optionData) {
	String underlyer = null;
	if (null != optionData) {
	    underlyer = optionData.getUnderlierDisplayString();
	}
	if ((null != optionData) && (null != underlyer)) {
	    String putCallString = PUT_STRING;
	    if (optionData.isCall()) {
		putCallString = CALL_STRING;
	    }
	    String expireDate = optionData.getExpireDateString();
	    String securityDescription = underlyer + SPACE + expireDate + SPACE + optionData.getStrikePriceString()
		    + SPACE + putCallString;
	    this.descriptionTF.setText(securityDescription);
	}
    }

    private void getOptionDescription(SymbolData symbolData) {
	if (symbolData.isOption()) {
	    // 3868 is the option data attribute
	    OptionDataAD optionsAD = (OptionDataAD) symbolData.getAttribute(3868);
	    if (optionsAD != null) {
		OptionData optionData = (OptionData) optionsAD.getValue();
		getOptionDescription(optionData);
	    }
	}
    }

    /**
     * Unsubscribes this panel from the refreshed option through OCPortfolio, when present, before
     * showing the option's description.
     */
    public void dataRefreshed(OptionData refreshOptionData) {
	OCPortfolio ocPortfolio = (OCPortfolio) UserData.getMasterUser().getSubscriber("OCPortfolio");
	if (ocPortfolio != null) {
	    ocPortfolio.unsubscribeOrphanOptionData(refreshOptionData, this);
	}
	getOptionDescription(refreshOptionData);
    }

    /**
     * Uses the spread's legs, info or ratio attribute when one is present; only otherwise does it
     * derive leg weights from the symbol, read as two leg symbols joined by "-".
     */
    private Object getSpreadDescription(SymbolData symbolData) {
	if (SymbolDataUtil.isSpreadOrMultiLegType(symbolData)) {
	    SymbolAttributeData sadLegInfo = FuturesSpreadUtil.getFutureSpreadLegsAttribute(symbolData);
	    if (sadLegInfo instanceof FutureSpreadLegsAD) {
		FutureSpreadLegsAD legsAD = (FutureSpreadLegsAD) sadLegInfo;
		return legsAD.getDescription();
	    }
	    else if (sadLegInfo instanceof FutureSpreadInfoAD) {
		FutureSpreadInfoAD futureSpreadInfoAD = (FutureSpreadInfoAD) sadLegInfo;
		return futureSpreadInfoAD.getValue();
	    }
	    else if (sadLegInfo instanceof FutureSpreadRatioAD) {
		FutureSpreadRatioAD futureSpreadRatioAD = (FutureSpreadRatioAD) sadLegInfo;
		return futureSpreadRatioAD.getDescription();
	    }
	    else {
		TSymInfo info = symbolData.getTSymInfo();
		String spread = info.getSymbol();
		// Example: for symbol A-B with recorded lasts A = 100 and B = 105 and a spread last of -5,
		// last0 < last1 gives "+1 A, -1 B"; with a spread last of +5 the same legs give "-1 A, +1
		// B".
		String[] futures = spread.split("-");
		Long last0 = lastTrades.get(futures[0]);
		Long last1 = lastTrades.get(futures[1]);
		if ((null != last0) && (null != last1)) {
		    // A zero entry is the placeholder for a leg with no recorded trade, so no weights are
		    // built yet.
		    if ((last0.longValue() == 0) || (last1.longValue() == 0)) {
			return EMPTY_STR;
		    }
		    else {
			long last = symbolData.getLastTrade();
			if (last < 0) {
			    if (last0 < last1) {
				return BUY + futures[0] + ", " + SELL + futures[1];
			    }
			    else if (last0 > last1) {
				return SELL + futures[0] + ", " + BUY + futures[1];
			    }
			}
			if (last > 0) {
			    if (last0 < last1) {
				return SELL + futures[0] + ", " + BUY + futures[1];
			    }
			    if (last0 > last1) {
				return BUY + futures[0] + ", " + SELL + futures[1];
			    }
			}
			// Reached when the spread's last trade is 0 or both legs have the same last trade.
			return ZERO + futures[0] + ", " + ZERO + futures[1];
		    }
		}
		else {
		    // subscribe to the legs so their last trades get recorded
		    PortfolioData portfolio = symbolData.getUserData().getPortfolio();
		    // Each missing leg is seeded with 0 before subscribing, so a later call finds its
		    // entry and returns empty until a real trade is recorded.
		    if (last0 == null) {
			lastTrades.put(futures[0], Long.valueOf(0));
			SymbologyInfo symInfo = new SymbologyInfo(futures[0]);
			subscribedSymbol0 = portfolio.addSymbolChangedListener(symInfo, this);
		    }
		    if (last1 == null) {
			lastTrades.put(futures[1], Long.valueOf(0));
			SymbologyInfo symInfo = new SymbologyInfo(futures[1]);
			subscribedSymbol1 = portfolio.addSymbolChangedListener(symInfo, this);
		    }
		}
	    }
	}
	// Also the result while legs are being subscribed, so the first derived description of such a
	// spread is empty.
	return EMPTY_STR;
    }

    /**
     * Receives updates for the subscribed spread legs and stores each leg's latest last trade
     * under its symbol, overwriting the 0 placeholder.
     */
    public void symbolChanged(SymbologyInfo symbologyInfo, NSymbolChangedEvent evt) {
	SymbolData data = evt.getSymbolData();
	TSymInfo info = data.getTSymInfo();
	String symbol = info.getSymbol();
	Long last = Long.valueOf(data.getLastTrade());
	lastTrades.put(symbol, last);
    }

    public int getChangeTypeMask() {
	return -1;
    }

    /**
     * Reads attribute 19 as a StringAttribute and attribute 29, if present, as an
     * IntegerAttribute; -1 is passed to symbolTF when attribute 29 is absent.
     */
    private void updatePanelFromAction(NeoPlugin action) {
	
	if(action == null){
	    return;
	}

	OrderAttributes attributes = (OrderAttributes) action.getAttributes();
	
	if(attributes == null){
	    return;
	}

	StringAttribute symbolAttribute = (StringAttribute) attributes.get(19);
	if (symbolAttribute == null) {
	    return;
	}

	String symbol = symbolAttribute.toString();

	int exchange = -1;
	IntegerAttribute exchangeAttribute = (IntegerAttribute) attributes.get(29);
	if (exchangeAttribute != null) {
	    exchange = exchangeAttribute.getInteger();
	}

	this.symbolTF.setText(symbol, false, false, true, exchange);
    }

    public void updateActionFromPanel(NeoPlugin action) {
	if(action == null){
	    return;
	}

	OrderAttributes attributes = (OrderAttributes) action.getAttributes();
	String symbol = this.symbolTF.getText();

	// Option symbols get ",O" appended; the exchange is written only when positive, so otherwise
	// any existing attribute 29 is kept.
	if ((null != symbol) && (symbol.length() > 0)) {
	    if (currentSymbolData.isOption()) {
		symbol += ",O";
	    }

	    StringAttribute symbolAttribute = new StringAttribute(19, symbol);
	    attributes.put(Integer.valueOf(symbolAttribute.getID()), symbolAttribute);

	    int exchange = currentSymbolData.getExchangeInt();
	    if (exchange > 0) {
		attributes.put(new IntegerAttribute(29, exchange));
	    }
	}
    }

    public boolean isSymbolHasBeenResolvedSuccessfully() {
	return symbolHasBeenResolvedSuccessfully;
    }

    public void focusGained(FocusEvent e) {
	// The snapshot lets keyReleased and focusLost tell an edit that returns to the same text from
	// a real change.
	previousSymbolHasBeenResolvedSuccessfully = symbolHasBeenResolvedSuccessfully;
	previousSymbol = symbolTF.getText();
    }

    public void focusLost(FocusEvent e) {
	// Text is compared ignoring case; if it is unchanged and had resolved, the flag is restored
	// without a new resolution and the snapshot is cleared.
	if(previousSymbolHasBeenResolvedSuccessfully && previousSymbol.equalsIgnoreCase(symbolTF.getText())){
	    symbolHasBeenResolvedSuccessfully = true;
	    orderTicketActionPanel.updateOKButton();
	    previousSymbolHasBeenResolvedSuccessfully = false;
	    previousSymbol = null;
	}
    }

    public void keyPressed(KeyEvent e) {
    }

    public void keyReleased(KeyEvent e) {
	// Text differing from the snapshot marks the symbol unresolved until the next resolution;
	// typing back to the original text restores the flag only if it had resolved then.
	if(previousSymbol.equalsIgnoreCase(symbolTF.getText())){
	    if(previousSymbolHasBeenResolvedSuccessfully){
		symbolHasBeenResolvedSuccessfully = true;
	    }
	}else{
	    symbolHasBeenResolvedSuccessfully = false;	    
	}
	orderTicketActionPanel.updateOKButton();
    }

    public void keyTyped(KeyEvent e) {
    }
}
