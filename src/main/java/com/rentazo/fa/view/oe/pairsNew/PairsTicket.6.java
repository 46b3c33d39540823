package com.rentazo.fa.view.oe.pairsNew;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.oe.OEColorDefaults;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.algo.AlgoDestination;
import com.rentazo.fa.data.oe.algo.fixatdl.FXAlgoUtil;
import com.rentazo.fa.data.oe.algo.pairs.AlgoStrategyPairsXml;
import com.rentazo.fa.data.syntheticSymbol.multileg.pairs.MonitoredPair;
import com.rentazo.fa.data.syntheticSymbol.multileg.pairs.PairsConstants;
import com.rentazo.fa.data.syntheticSymbol.multileg.pairs.PairsScriptData;
import com.rentazo.fa.data.syntheticSymbol.multileg.pairs.PairsStrategyCache;
import com.rentazo.fa.view.ExcludeAutoFont;
import com.rentazo.fa.view.LinkButtonChangedListener;
import com.rentazo.fa.view.LinkedComponent;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.NColoredButton;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.fa.view.laf.LAFFocusLabel;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.algo.fixatdl.comp.FXCompHiddenField;
import com.rentazo.fa.view.oe.algo.fixatdl.comp.FXComponent;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.fa.view.util.ClickTradingData;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.FontUIResource;

public class PairsTicket extends View implements PairsViewID, NSymbolChangedListener,
	LinkedComponent, PairsConstants, LinkButtonChangedListener, ChangeListener
{

private CellConstraints cell = new CellConstraints();

private PairsViewType pairsViewType = null;

private PairsTicketPrefs prefs = null;

private final PairsScriptData pairsRuleData = new PairsScriptData();

private AlgoStrategyPairsXml algoStrategy = null;

private class FocusLabel extends LAFFocusLabel
{
    FocusLabel(String label)
    {
	super(label);
    }

    public Dimension getPreferredSize()
    {
	Dimension pref = super.getPreferredSize();
	// Raises the height to the checkbox's preferred height when that is taller, so labels line up
	// with checkbox rows.
	if (sizingCheckbox != null)
	{
	    Dimension pref2 = sizingCheckbox.getPreferredSize();
	    if (pref.height < pref2.height)
		pref.height = pref2.height;
	}
	return pref;
    }

}

private class InsetLabel extends JLabel
{
    InsetLabel(String text)
    {
	// Pads the text with one space on each side.
	this.setText(" " + text + " ");
    }
}

private class HeaderPanel extends JPanel implements ActionListener
{
    private Action saveAction = new SavePairSymbolAction();
    private Action saveAsAction = new SaveAsPairSymbolAction();

    private JRadioButton setupRadio = new JRadioButton("Setup", true);
    private JRadioButton unwindRadio = new JRadioButton("Unwind");

    // 0 for setup, 1 for unwind
    private int setupUnwind = 0;
    private boolean suppressNotify = false;

    private JPanel firstRowPanel = null;
    private PairsStrategySelector strategySelector = null;

    private JTextField symbolNameField;
    private JButton saveButton;
    private JButton saveAsButton;
    private JButton clearButton;

    private void setComponentNames()
    {
	this.setupRadio.setName("radio.setup");
	this.unwindRadio.setName("radio.unwind");
    }

    private String origMPairSymbolName = null;
    private boolean isExistingMPair = false;

    public void clearFields()
    {
	// Suppressed so that resetting to setup while clearing does not fire a setup/unwind change.
	this.suppressNotify = true;
	this.setIsSetup();
	this.strategySelector.clearSelections();
	this.suppressNotify = false;
    }

    public boolean isSetup()
    {
	return (setupUnwind == 0);
    }

    public boolean isUnwind()
    {
	return (setupUnwind == 1);
    }

    public void setIsSetup(boolean isSetup)
    {
	if (isSetup)
	    setIsSetup();
	else
	    setIsUnwind();
    }

    private void setIsSetup()
    {
	setSetupUnwind(0, true);
    }

    private void setIsUnwind()
    {
	setSetupUnwind(1, true);
    }

    private void setSetupUnwind(int inSetupUnwind, boolean updateRadio)
    {
	int prevSetupUnwind = setupUnwind;
	setupUnwind = inSetupUnwind;
	if (updateRadio)
	{
	    if (inSetupUnwind == 1)
		unwindRadio.setSelected(true);
	    else
		setupRadio.setSelected(true);
	}
	// Notifies only on a real change and only while suppressNotify is false, so loads and clears
	// that set the mode do not trigger handleSetupUnwindChanged.
	if (prevSetupUnwind != inSetupUnwind)
	{
	    if (!suppressNotify)
	    {
		handleSetupUnwindChanged();
	    }
	}
    }

    public void actionPerformed(ActionEvent e)
    {
	Object src = e.getSource();
	if (src == this.setupRadio)
	{
	    // The radio already reflects the click, so it is not set again here.
	    setSetupUnwind(0, false);
	}
	else if (src == this.unwindRadio)
	{
	    setSetupUnwind(1, false);
	}
	else if (src == this.clearButton)
	{
	    handleClearTicketAction();
	}
    }

    public void updateAfterSaveAction(MonitoredPair mPair)
    {
	loadMonitoredPairName(mPair);
    }

    public void loadMonitoredPairName(MonitoredPair mPair)
    {
	String pairName = null;
	if (mPair != null)
	{
	    pairName = nullIfEmpty(mPair.getName());
	}
	this.origMPairSymbolName = pairName;
	if (pairName == null)
	{
	    isExistingMPair = false;
	    pairName = "";
	}
	else
	{
	    isExistingMPair = true;
	}

	saveButton.setVisible(true);
	saveAsButton.setVisible(true);
	updateStateForTicketType();

	// Read after updateStateForTicketType, which may hide the save buttons again after they were
	// made visible above.
	boolean doSave = saveButton.isVisible();
	saveAction.setEnabled(doSave);
	// is enabled if ticket name exists for saving - can be saved with a different name
	boolean doSaveAs = isExistingMPair && saveAsButton.isVisible();
	saveAsButton.setVisible(doSaveAs);
	saveAsAction.setEnabled(doSaveAs);

	symbolNameField.setText(pairName);
	// first row is hidden for change and resend tickets, unless a pair name exists
	if ((pairName != null) && pairName.length() > 0)
	{
	    // For change and resend tickets, the first row is shown only when a name exists and hidden
	    // otherwise; other ticket types leave it alone.
	    if (isChangeTicket() || isResendTicket())
	    {
		firstRowPanel.setVisible(true);
	    }
	    symbolNameField.setCaretPosition(0);
	    symbolNameField.setToolTipText(pairName);
	}
	else
	{
	    if (isChangeTicket() || isResendTicket())
	    {
		firstRowPanel.setVisible(false);
	    }
	    symbolNameField.setToolTipText(null);
	}
	symbolNameField.invalidate();
    }

    public void loadFrom(MonitoredPair mPair, PairsViewParams params)
    {
	// Notification stays off for the whole load, so the mode set here fires no change handler.
	suppressNotify = true;
	this.loadMonitoredPairName(mPair);

	boolean isSetup = true;
	if (params != null)
	{
	    // Click-trade data takes precedence; isTargetUnwind is consulted only when it is absent. A
	    // side type of 2 selects unwind.
	    ClickTradingData data = params.clickTradeInfo;
	    if (data != null)
	    {
		{
		    int side = data.getSideType();
		    if (side == 2)
			isSetup = false;
		}
	    }
	    else
	    {
		if (params.isTargetUnwind())
		{
		    isSetup = false;
		}
	    }
	}
	if (isSetup)
	    setIsSetup();
	else
	    setIsUnwind();

	strategySelector.loadFrom(mPair);
	suppressNotify = false;
    }

    /**
     * Unlike loadFrom, notification is not suppressed here, so a mode change does fire
     * handleSetupUnwindChanged.
     */
    public void loadFromOrderData(PairsOrderData orderData)
    {
	if (orderData.isSetup())
	{
	    setIsSetup();
	}
	else
	{
	    setIsUnwind();
	}
    }

    /**
     * Both checks always run, so every missing item is added to errors rather than only the first.
     */
    public boolean saveToOrderData(PairsOrderData orderData, List<String> errors)
    {
	boolean isValid = true;

	// get destination
	AlgoDestination dest = getAlgoDestination();
	if (dest != null)
	{
	    orderData.setAlgoDestination(dest);
	}
	else
	{
	    isValid = false;
	    errors.add("Missing Destination");
	}

	AlgoStrategyPairsXml strategy = PairsTicket.this.getAlgoStrategy();
	if (strategy != null)
	{
	    orderData.setAlgoStrategy(strategy);
	}
	else
	{
	    isValid = false;
	    errors.add("Missing Strategy");
	}

	return (isValid);
    }

    public boolean saveToMonitoredPair(MonitoredPair mpair, List<String> errors)
    {
	boolean isValid = true;

	// get destination
	AlgoDestination dest = PairsTicket.this.getAlgoDestination();
	if (dest != null)
	{
	    mpair.setDest(dest.getName());
	}
	else
	{
	    isValid = false;
	    errors.add("Missing Destination");
	}

	AlgoStrategyPairsXml strategy = PairsTicket.this.getAlgoStrategy();
	if (strategy != null)
	{
	    // The strategy name is stored through setExDest.
	    mpair.setExDest(strategy.getName());
	}
	else
	{
	    isValid = false;
	    errors.add("Missing Strategy");
	}

	// The name is written even when validation fails.
	String origPairSymbolName = getSyntheticSymbolName();
	mpair.setName(origPairSymbolName);

	return (isValid);
    }

    /**
     * Only normal tickets restore layout. Empty stored values count as missing.
     */
    public void loadLayout(String name, SettingsData layout)
    {
	if (isNormalTicket())
	{
	    String dest = layout.get(name + ".lastDest");
	    if (dest != null && dest.length() == 0)
		dest = null;

	    String strategy = layout.get(name + ".lastStrategy");
	    if (strategy != null && strategy.length() == 0)
		strategy = null;

	    strategySelector.loadLayout(dest, strategy);

	    OEFieldDestination destField = PairsStrategyCache.getBrokerPlus(dest);
	    // A broker not found in PairsStrategyCache clears both selections.
	    if (destField == null)
	    {
		strategySelector.loadFrom(null, null);
	    }
	    else
	    {
		// check strategy to see if it exists in the loaded strategies
		// => it will not exist if the strategy has not been loaded

		boolean strategyFound = false;
		Collection<String> strategyNames = PairsStrategyCache.getStrategyNames(destField);
		if (strategy != null)
		{
		    for (String s : strategyNames)
		    {
			if (strategy != null && strategy.equals(s))
			{
			    strategyFound = true;
			    break;
			}
		    }

		}
		// The saved strategy is restored only if it is among the names cached for that broker;
		// otherwise only the broker is selected.
		if (strategyFound)
		{
		    strategySelector.loadFrom(destField, strategy);
		    userChangedBrokerOrStrategy(destField, strategy);
		}
		else
		{
		    strategySelector.loadFrom(destField, null);
		    userChangedBrokerOrStrategy(destField, null);
		}
	    }

	}
    }

    /**
     * Writes the keys loadLayout reads. A key is written only when its selection is non-null.
     */
    public void saveLayout(String name, SettingsData layout)
    {
	if (isNormalTicket())
	{
	    AlgoDestination algoDest = getAlgoDestination();
	    if (algoDest != null)
	    {
		debug("saving algoDestination : " + algoDest.getDisplayName());
		layout.put(name + ".lastDest", algoDest.getName());
		if (algoDest.isCustomDestination())
		{
		    layout.put(name + ".lastCustomDest", algoDest.getCustomDestinationName());
		}
	    }
	    AlgoStrategyPairsXml algoStrategy = getAlgoStrategy();
	    if (algoStrategy != null)
	    {
		debug("saving algoStrategy : " + algoStrategy.getDisplayName());
		layout.put(name + ".lastStrategy", algoStrategy.getName());
	    }
	}
    }

    public PairsStrategySelector getStrategySelector()
    {
	return (strategySelector);
    }

}

private class ExecuteOrderPanel extends JPanel
{
    private CellConstraints cell = new CellConstraints();

    private JLabel calcLimitLabel = new InsetLabel("Calculated Limits");
    private JLabel setupLabel = new InsetLabel("Setup");
    private JLabel unwindLabel = new InsetLabel("Unwind");
    private JPanel basketHolderPanel = null;
    private PairsLimitButtons limitButtons = null;
    private VerticalLimitButtons limitButtonsPanel = null;

    private AtomicBoolean needDefaultLimit = new AtomicBoolean(true);

    private FocusLabel limitLabel = new FocusLabel("Spread Limit");
    private JPanel limitHolder = new JPanel(new FormLayout("fill:default:grow",
	    "center:default:grow"));

    private FieldWrapper algoLimitField = null;

    private JPanel sendButtonPanel = new JPanel();

    private final NColoredButton sendButton = new NColoredButton("Send Order");
    private final NColoredButton cancelButton = new NColoredButton("   Cancel Order   ");
    private final ExpandButton showRuleButton = new ExpandButton();

    private InTheMoney inTheMoney = null;

    {
	initComponents();
	initListeners();
    }

    public ExecuteOrderPanel()
    {
    }

    /**
     * The send panel is rebuilt so the new field is placed below the send button.
     */
    private void setInTheMoneyField(InTheMoney inTheMoney)
    {
	this.inTheMoney = inTheMoney;
	initSendButtonPanel();
    }

    private void handleSetupUnwindChanged(boolean isSetup)
    {
	// Target tickets show neither label.
	setupLabel.setVisible(isSetup && !isTargetTicket());
	unwindLabel.setVisible(!isSetup && !isTargetTicket());

	limitButtons.getPairsUnwindFieldAggressive().setVisible(!isSetup);
	limitButtons.getPairsUnwindFieldLast().setVisible(!isSetup);
	limitButtons.getPairsUnwindFieldPassive().setVisible(!isSetup);

	limitButtons.getPairsSetupFieldAggressive().setVisible(isSetup);
	limitButtons.getPairsSetupFieldLast().setVisible(isSetup);
	limitButtons.getPairsSetupFieldPassive().setVisible(isSetup);
    }

    public void dispose()
    {
	removeListeners();

	if (limitButtons != null)
	{
	    limitButtons.dispose();
	    limitButtons = null;
	}
    }

    private void removeListeners()
    {
    }

    public void updateStateForTicketType()
    {
	// A change ticket relabels the send button and shows an enabled cancel button; initComponents
	// leaves the cancel button hidden and disabled otherwise.
	if (isChangeTicket())
	{
	    sendButton.setText("Change");
	    cancelButton.setVisible(true);
	    sendButton.setEnabled(true);
	    cancelButton.setEnabled(true);
	}
	else
	if (isTargetTicket())
	{
	    setupLabel.setVisible(false);
	    unwindLabel.setVisible(false);
	}
    }

    public void setCancelButtonEnabled(boolean setEnabled)
    {
	cancelButton.setEnabled(setEnabled);
    }

    public void setSendButtonEnabled(boolean setEnabled)
    {
	sendButton.setEnabled(setEnabled);
    }

    public void loadFromOrderData(PairsOrderData orderData)
    {
    }

    /**
     * Only validates that a visible limit has a value; nothing is written to mpair.
     */
    public boolean saveToMonitoredPair(MonitoredPair mpair, List<String> errors)
    {
	boolean isValid = true;
	if (hasVisibleSpreadLimitField())
	{
	    Double limit = getSpreadLimitNoCommit();
	    if (limit == null)
	    {
		errors.add(MessageFormat.format("Missing [{0}] value", this.limitLabel.getText()));
		isValid = false;
	    }
	}
	return (isValid);
    }

    public boolean saveToOrderData(PairsOrderData orderData, List<String> errors)
    {
	boolean isValid = true;

	// Defaults apply when no visible limit field exists: multiplier 1 and limit 0.0.
	orderData.setSizeMultiplier(1);
	orderData.setPairLimitValue(0.0);

	if (hasVisibleSpreadLimitField())
	{
	    Double limitNoCommit = getSpreadLimitNoCommit();
	    if (limitNoCommit == null)
	    {
		errors.add(MessageFormat.format("Missing [{0}] value", this.limitLabel.getText()));
		isValid = false;
	    }
	    else
	    {
		// The committed value wins. The uncommitted value is used only when the commit yields
		// null; for example, commit null and no-commit 1.5 gives 1.5.
		Double limitCommit = getSpreadLimitCommit();
		if (limitCommit == null)
		{
		    orderData.setPairLimitValue(limitNoCommit);
		}
		else
		{
		    orderData.setPairLimitValue(limitCommit);
		}
	    }
	}

	return (isValid);
    }

    public void updateBasketPanel()
    {
	JPanel ruleFieldsPanel = getRuleCommonFieldsPanel();
	// Replaces any previous contents, so repeated calls leave a single rule panel.
	basketHolderPanel.removeAll();
	basketHolderPanel.add(ruleFieldsPanel, cell.xy(1, 1));
    }

    private void initComponents()
    {
	sendButton.setPaintDisabledGray(true);
	cancelButton.setPaintDisabledGray(true);
	cancelButton.setEnabled(false);
	cancelButton.setVisible(false);
	cancelButton.setForeground(LAFSettings.getOrderColors().getTradeButtonFgColor(OEColorDefaults.TRADE_BUTTON.CANCELORDER));
	cancelButton.setBackground(LAFSettings.getOrderColors().getTradeButtonBgColor(OEColorDefaults.TRADE_BUTTON.CANCELORDER));

	showRuleButton.setToolTipText("Show/Hide Activation Rule");

	basketHolderPanel = new JPanel(new FormLayout("fill:default:grow",
		"fill:default:grow"));
	basketHolderPanel.setOpaque(false);

	this.limitHolder.setOpaque(false);

	// limitButtons must exist before VerticalLimitButtons is built, because its constructor adds
	// limitButtons' fields.
	limitButtons = new PairsLimitButtons(PairsTicket.this, pairsViewType);
	limitButtonsPanel = new VerticalLimitButtons();

	initSendButtonPanel();

	JPanel panel = new JPanel(new FormLayout(
		"5dlu, default, 5dlu, center:[60dlu, default], 5dlu, fill:default, 5dlu:grow, center:default, 2dlu, default, 10dlu",
		"1dlu, default, 1dlu, default, 2dlu"));
	panel.add(calcLimitLabel, cell.xy(2,2,"R,C"));
	panel.add(limitButtonsPanel, cell.xy(2,4,"F,C"));
	panel.add(limitLabel, cell.xy(4, 2));
	panel.add(limitHolder, cell.xy(4, 4));
	panel.add(basketHolderPanel, cell.xywh(6, 2, 1, 3));
	// setupLabel and unwindLabel share one cell; handleSetupUnwindChanged keeps at most one of
	// them visible.
	panel.add(setupLabel, cell.xy(8, 2));
	panel.add(unwindLabel, cell.xy(8, 2));
	panel.add(sendButtonPanel, cell.xy(8, 4));
	panel.add(showRuleButton, cell.xy(10, 4, "L,B"));

	setLayout(new BorderLayout());
	this.add(panel);
	setBorder(ViewDefaults.getTitleBorder());

	View.changeFontStatic(this, prefs.getViewFont());
    }

    public void setFont(Font font)
    {
	super.setFont(font);
	// Look-and-feel fonts arrive as FontUIResource, including from the JPanel constructor while
	// limitButtonsPanel is still null. Only fonts set explicitly are passed on.
	if (!(font instanceof FontUIResource))
	{
	    limitButtonsPanel.changeFont(font);
	}
    }
    
    /**
     * Excluded from automatic font changes; it gets its font only through changeFont.
     */
    private class VerticalLimitButtons extends JPanel implements ExcludeAutoFont
    {
	JPanel panel = null;

	public VerticalLimitButtons()
	{
	    this.panel = new JPanel(new FormLayout("right:default, 1dlu, fill:default",
		    "default, 1px, default, 1px, default"));

	    panel.add(new JLabel("Aggressive"), cell.xy(1, 1));
	    panel.add(new JLabel("Last"), cell.xy(1, 3));
	    panel.add(new JLabel("Passive"), cell.xy(1, 5));

	    // Setup and unwind fields share the same cells, so handleSetupUnwindChanged must keep
	    // exactly one set visible.
	    panel.add(limitButtons.getPairsSetupFieldAggressive(), cell.xy(3, 1));
	    panel.add(limitButtons.getPairsSetupFieldLast(), cell.xy(3, 3));
	    panel.add(limitButtons.getPairsSetupFieldPassive(), cell.xy(3, 5));
	    panel.add(limitButtons.getPairsUnwindFieldAggressive(), cell.xy(3, 1));
	    panel.add(limitButtons.getPairsUnwindFieldLast(), cell.xy(3, 3));
	    panel.add(limitButtons.getPairsUnwindFieldPassive(), cell.xy(3, 5));

	    this.setLayout(new BorderLayout());
	    this.add(panel);
	}

	public void changeFont(Font font)
	{
	    if (!(font instanceof FontUIResource))
	    {
		// The panel font is taken from an NLabel with a .85 size adjustment, so the limit rows
		// render smaller than the view font.
		NLabel label = new NLabel();
		label.setFontSizeAdjustPct(.85);
		label.setFont(font);
		Font adj = label.getFont();
		View.changeFontStatic(this.panel, adj);
	    }
	}

    }

    private void initSendButtonPanel()
    {
	// Cleared first so the panel can be rebuilt each time inTheMoney changes without duplicating
	// components.
	sendButtonPanel.removeAll();
	sendButtonPanel.setLayout(new FormLayout("default, 10dlu, fill:[60dlu,default]",
		"fill:[25dlu, pref]:grow, 1dlu, default"));
	sendButtonPanel.add(cancelButton, cell.xy(1,1,"c,c"));
	sendButtonPanel.add(sendButton, cell.xy(3, 1));
	if (inTheMoney != null)
	    sendButtonPanel.add(inTheMoney, cell.xy(3, 3));
    }

    private void initListeners()
    {
	sendButton.addActionListener(e -> {
	    handleSendOrderAction();
	});

	cancelButton.addActionListener(e -> {
	    handleCancelOrderAction();
	});

	showRuleButton.addActionListener(e -> {
	    // The preference is toggled before it is applied, so the view follows the stored value.
	    prefs.setShowActivationRule( !prefs.isShowActivationRule() );
	    updateShowActivationRule(prefs.isShowActivationRule());
	});
    }

    public void updateRuleFields(MonitoredPair mpair, PairsScriptData data)
    {
	limitButtons.updatePairSetupUnwind(mpair, pairsRuleData);

	// The default limit is applied only on the first call. Later rule updates keep whatever limit
	// the user has entered.
	if (needDefaultLimit.compareAndSet(true, false))
	{
	    resetLimitValue(data);
	}
    }


    // returns true if the limit field exists and is not a hidden field
    public boolean hasVisibleSpreadLimitField()
    {
	boolean hasField = true;
	// A wrapper whose fxcomp is null still counts as visible; only a missing wrapper or a hidden
	// field returns false.
	if (algoLimitField != null)
	{
	    FXComponent field = algoLimitField.fxcomp;
	    if (field != null)
	    {
		if (field instanceof FXCompHiddenField)
		{
		    hasField = false;
		}
	    }
	}
	else
	{
	    hasField = false;
	}
	return (hasField);
    }

    private Double getSpreadLimitCommit()
    {
	Double limit = null;
	// Null when no limit field exists.
	if (algoLimitField != null)
	{
	    Object value = algoLimitField.getValueCommit();
	    limit = FXAlgoUtil.toDoubleValue(value);
	}
	return (limit);
    }

    private Double getSpreadLimitNoCommit()
    {
	Double limit = null;
	if (algoLimitField != null)
	{
	    Object value = algoLimitField.getValueNoCommit();
	    limit = FXAlgoUtil.toDoubleValue(value);
	}
	return (limit);
    }

}


}
