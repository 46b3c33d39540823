package com.rentazo.fa.view.oe;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.BlotterCodes;
import com.rentazo.fa.data.FeatureData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oc.OCDataReceivedListener;
import com.rentazo.fa.data.oc.OptionDataRefreshListener;
import com.rentazo.fa.data.oe.OEDoneAwayDestinations;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.plugin.AutoPluginList;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.plugin.targetManager.TargetPlugin;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.DoneAwayLangBundle;
import com.rentazo.fa.view.NComboBoxRenderer;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.SizeIncrementEditor;
import com.rentazo.fa.view.action.ClearingBrokerPanel;
import com.rentazo.fa.view.action.PluginParentPanelInterface;
import com.rentazo.fa.view.common.ui.NJComboBox;
import com.rentazo.fa.view.oe.currencies.CurrencyComboBox;
import com.rentazo.fa.view.oe.helpers.AccountComboBox;
import com.rentazo.fa.view.oe.options.ExpireMonthComboBoxItem;
import com.rentazo.fa.view.oe.options.OptionTypeToggleButton;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.util.ExchangeCode;
import java.awt.Insets;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class OEAccountOptionsDoneAway extends NDialog implements OCDataReceivedListener, OptionDataRefreshListener, OEAccountDoneAwayInterface, PluginParentPanelInterface {
    private final static ResourceHandler doneAwayBundle = Resource.getResource(DoneAwayLangBundle.class);
    private static final String sizeErrStr = doneAwayBundle.getString("DoneAway_SizeErr");
    private static final String sizeErrTitleStr = doneAwayBundle.getString("DoneAway_SizeErrTitle");

    private final CellConstraints cell = new CellConstraints();

    private final NJComboBox<String> sideComboBox = new NJComboBox<>();
    private final SizeIncrementEditor incOrderSize = new SizeIncrementEditor();
    private final SizeIncrementEditor incFillSize = new SizeIncrementEditor();
    private final NJComboBox<String> destinationComboBox = new NJComboBox<>();
    private final AccountComboBox accountComboBox = new AccountComboBox(false);

    private DestinationComboBox.DestinationColors defaultDestinationColors = new DestinationComboBox.DestinationColors();
    private final NJComboBox<String> positionComboBox = new NJComboBox<>();

    private final JRadioButton underlierRB = new JRadioButton(doneAwayBundle.getString("AODA_Underlyer"));
    private final JTextField underlierTextField = new JTextField();

    private final NJComboBox<ExpireMonthComboBoxItem> expMonthCB = new NJComboBox<>(expMonthModel);
    private final NJComboBox<StrikePriceItem> strikePriceCB = new NJComboBox<>(strikePriceModel);
    private final NJComboBox exchangeComboBox = new NJComboBox();

    private final OptionTypeToggleButton callPutButton = new OptionTypeToggleButton();

    private final JRadioButton symbolRB = new JRadioButton(doneAwayBundle.getString("AODA_Options_Symbol"));
    private final JTextField symbolField = new JTextField();

    private final CurrencyComboBox currencyComboBox = new CurrencyComboBox();

    private final NJComboBox<String> blotterCodeComboBox = new NJComboBox<String>(BlotterCodes.getCodes().toArray(new String[0]));
    private final List<NeoPlugin> allAutoPlugins = AutoPluginList.getAutoPluginsList(1);
    private final List<NeoPlugin> registeredHelperPlugins = new Vector<>();

    private String subscribeString;

    private SymbolData subscribedSymbolData = null;
    private OEAccountDoneAway.MODE currentMode;
    private boolean ignoreFillSizeChange = false;
    private boolean ignoreOrderSizeChange = false;
    private boolean orderSizeIsSet = false;
    private JComponent pluginPanel;
    private ExchangeCode previousExchangeCode;
    protected ClearingBrokerPanel clearingBrokerPanel;

    private class OptionSymbolKeyListener extends KeyAdapter {
        @Override
        public void keyTyped(KeyEvent e) {
            if (e.getSource() == symbolField) {
                char keyChar = e.getKeyChar();
                if (keyChar == KeyEvent.VK_ENTER) {
                    // Symbols are trimmed and upper-cased before subscribing, on Enter and on
                    // focus loss alike.
                    String symbol = symbolField.getText().trim().toUpperCase();
                    symbolField.setText(symbol);
                    subscribeOptionSymbol(symbol);
                }
            }
        }
    }

    private class OptionSymbolMouseListener extends MouseAdapter {
        @Override
        public void mouseClicked(MouseEvent mouseEvent) {
            // Clicking a field selects its own radio button, then the enablement is recomputed.
            if (mouseEvent.getSource() == underlierTextField) {
                underlierRB.setSelected(true);
            } else if (mouseEvent.getSource() == symbolField) {
                symbolRB.setSelected(true);
            }
            setDoneAwayEnabledFields();
        }
    }

    private class OptionSymbolFocusListener extends FocusAdapter {
        @Override
        public void focusLost(FocusEvent e) {
            if (e.getSource() == symbolField) {
                String symbol = symbolField.getText().trim().toUpperCase();
                symbolField.setText(symbol);
                subscribeOptionSymbol(symbol);
            }
        }
    }

    private class UnderlyerKeyListener extends KeyAdapter {
        @Override
        public void keyTyped(KeyEvent e) {
            if (e.getSource() == underlierTextField) {
                char keyChar = e.getKeyChar();
                if (keyChar == KeyEvent.VK_ENTER) {
                    // Unlike the option symbol, the underlier text is passed on as typed, without
                    // trimming or upper-casing.
                    String newUnderlyer = underlierTextField.getText();
                    subscribeUnderlierSymbol(newUnderlyer);
                }
            }
        }
    }

    /**
     * With the feature off this returns an empty panel and clearingBrokerPanel stays null, which
     * callers must check.
     */
    protected JPanel createClearingBrokerPanel() {
        final JPanel panel = new JPanel(new FormLayout("default, 2px, pref", "fill:pref:grow"));
        if (FeatureData.useClearingBroker()) {
            clearingBrokerPanel = new ClearingBrokerPanel();
            clearingBrokerPanel.getClearingBrokerComboBox().setName("field.combobox.clearingBroker");
            panel.add(clearingBrokerPanel, "3,1");
        }
        return panel;
    }

    /**
     * Returns "" when the clearing-broker feature is off or the panel was never built. Otherwise
     * it returns the panel's current selection, even when the destination is empty and no update
     * happened.
     */
    private Object destinationComboxActionPerformed() {
        if (FeatureData.useClearingBroker() && clearingBrokerPanel != null) {
            // Stays 0 when no symbol is subscribed yet.
            int exchangeCode = 0;
            if (subscribedSymbolData != null) {
                exchangeCode = subscribedSymbolData.getExchangeInt();
            }
            String destination = (String) destinationComboBox.getSelectedItem();
            if ((destination != null) && (!destination.isEmpty())) {                
                clearingBrokerPanel.updateClearingBrokers(accountComboBox.getSelectedAccount(), ClearingBrokerPanel.defaultBrokerRequiredByDestination(destination), exchangeCode);
                clearingBrokerPanel.setDefaultClearBroker(destination);
            }
            return clearingBrokerPanel.getSelectedClearingBroker();
        } else {
            return "";
        }
    }

    /**
     * Keeps fill size at or below order size. Example with order 100 and fill 150: if the user
     * already set the order size, the fill goes back to 100 and an error is shown; otherwise the
     * order is raised to 150.
     */
    private void incFillSizeChanged() {
        // Set while this method writes the sizes itself, so the resulting change event does not
        // run the check again.
        if (ignoreFillSizeChange) {
            return;
        }
        if (incFillSize.getInteger() > incOrderSize.getInteger()) {
            boolean orderSizeChanged = false;
            // Both ignore flags stay raised only around the programmatic sets below and are
            // cleared before the validity check runs.
            ignoreFillSizeChange = true;
            ignoreOrderSizeChange = true;
            if (orderSizeIsSet) {
                setFillSize(incOrderSize.getInteger());
                JOptionPane.showMessageDialog(getContentPane(), sizeErrStr, sizeErrTitleStr, JOptionPane.ERROR_MESSAGE);
            } else {
                orderSizeChanged = true;
                setOrderSize(incFillSize.getInteger());
            }
            ignoreFillSizeChange = false;
            ignoreOrderSizeChange = false;
            // The order-size check is run here by hand because its change was made while
            // order-size changes were being ignored.
            if (orderSizeChanged) {
                orderSizeChangedCheckValid();
            }
        }
        adjustTotalCommission();
        updateOKButtonState();
    }


    private void initRadioOrCheckBox(AbstractButton radioOrCheckBox) {
        radioOrCheckBox.setMargin(new Insets(0, 0, 0, 0));
        radioOrCheckBox.setBorder(BorderFactory.createEmptyBorder());
    }

    /**
     * Returns null outside CREATE and CREATE_WITH_TARGET. Otherwise it returns the panel found for
     * the last helper plugin, even if that is null.
     */
    private JComponent initTargetPluginPanel(){
        JComponent pluginPanel = null;
        //refresh panel
        if (OEAccountDoneAway.MODE.CREATE == this.currentMode || OEAccountDoneAway.MODE.CREATE_WITH_TARGET == this.currentMode) {
            for (NeoPlugin plugin : allAutoPlugins) {
                if (plugin instanceof TargetPlugin) {
                    plugin.initAction();
                    // The dialog is registered before the confirm-prep ability runs, so the
                    // ability can reach it under this key.
                    plugin.getUiComponents().put("ConfirmOrderPanel", this);
                    plugin.getAbilityCollection().getConfirmPrepAbility().performAbility(plugin);
                }
            }

            // Iterates over a copy, so changes to the registered list during the loop do not
            // affect it.
            NeoPlugin[] pluginList = registeredHelperPlugins.toArray(new NeoPlugin[registeredHelperPlugins.size()]);
            for (NeoPlugin plugin : pluginList) {
                HashMap<?, ?> freshUiComponents = plugin.getUiComponents();

                pluginPanel = (JComponent) freshUiComponents.get("ConfirmPrepAbilityConfirmPanel");
                if (pluginPanel != null) {
                    pluginPanel.setName(plugin.getName());
                    pluginPanel.setVisible(true);
                }
            }
        }
        return pluginPanel;
    }

    private JPanel getOptionsDoneAwayPanel() {
        JLabel expMonthLabel = new JLabel(doneAwayBundle.getString("AODA_ExpMonth"));
        JLabel strikeLabel = new JLabel(doneAwayBundle.getString("AODA_Strike"));
        JLabel exchangeLabel = new JLabel(doneAwayBundle.getString("ExchangeComboBox_label"));

        expMonthLabel.setHorizontalTextPosition(JLabel.LEFT);
        strikeLabel.setHorizontalTextPosition(JLabel.LEFT);
        exchangeLabel.setHorizontalTextPosition(JLabel.LEFT);

        initExchangeCodeList();
        exchangeComboBox.setMaximumRowCount(25);
        exchangeComboBox.setRenderer(new NComboBoxRenderer());
        // previousExchangeCode is seeded from this initial selection, so the first focus loss
        // compares against it.
        exchangeComboBox.setSelectedItem(ExchangeCode.findExchangeCode(12));
        previousExchangeCode = getExchangeCode();
        exchangeComboBox.addFocusListener(new ExchangeFocusListener());        
        
        underlierRB.setSelected(true);
        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(underlierRB);
        buttonGroup.add(symbolRB);

        initRadioOrCheckBox(underlierRB);
        initRadioOrCheckBox(symbolRB);

        symbolField.setColumns(10);
        underlierTextField.setColumns(10);

        FormLayout topLayout = new FormLayout("right:default, 5dlu, fill:200px:grow, 10dlu, default, 5dlu, fill:200px:grow, 4dlu", "2dlu, default, 2dlu, default, 2dlu, fill:default, 2dlu, default, 2dlu");
        // Ties the two label columns and the two field columns to equal widths, so both halves
        // line up.
        topLayout.setColumnGroups(new int[][]{{1, 5}, {3, 7}});

        JPanel topPanel = new JPanel(topLayout);
        topPanel.add(underlierRB, cell.xy(1, 2));
        topPanel.add(underlierTextField, cell.xy(3, 2));

        topPanel.add(expMonthLabel, cell.xy(1, 4));
        topPanel.add(expMonthCB, cell.xy(3, 4));

        topPanel.add(strikeLabel, cell.xy(1, 6));
        topPanel.add(strikePriceCB, cell.xy(3, 6));
        topPanel.add(callPutButton, cell.xyw(4, 6, 3, "L,F"));
        
        topPanel.add(exchangeLabel, cell.xy(1, 8));
        topPanel.add(exchangeComboBox, cell.xy(3, 8));
                
        topPanel.add(symbolRB, cell.xy(5, 2));
        topPanel.add(symbolField, cell.xy(7, 2));

        topPanel.setBorder(ViewDefaults.getTitleBorder(""));

        MouseListener mouseListener = new OptionSymbolMouseListener();

        underlierRB.addActionListener(ev -> setDoneAwayEnabledFields());
        symbolRB.addActionListener(ev -> setDoneAwayEnabledFields());

        underlierTextField.addKeyListener(new UnderlyerKeyListener());
        underlierTextField.addFocusListener(new UnderlyerFocusListener());
        underlierTextField.addMouseListener(mouseListener);

        symbolField.addKeyListener(new OptionSymbolKeyListener());
        symbolField.addFocusListener(new OptionSymbolFocusListener());
        symbolField.addMouseListener(mouseListener);

        callPutButton.addActionListener(ev -> callButtonActionPerformed());

        expMonthCB.getEditor().getEditorComponent().addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                // While an error dialog is up, autocomplete is turned back on and the pending
                // editor text is committed without events.
                if (isErrorDialogShowing()) {
                    expMonthCB.setAutoCompleteEnabled(true);
                    expMonthCB.commitEditQuietly();
                }
            }
        });

        strikePriceCB.getEditor().getEditorComponent().addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                if (isErrorDialogShowing()) {
                    strikePriceCB.setAutoCompleteEnabled(true);
                    strikePriceCB.commitEditQuietly();
                }
            }
        });

        sideComboBox.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                if (isErrorDialogShowing()) {
                    // The selection is captured first and put back after the commit, so committing
                    // editor text cannot leave a different item selected.
                    Object item = sideComboBox.getSelectedItem();
                    sideComboBox.setAutoCompleteEnabled(true);
                    sideComboBox.commitEditQuietly();
                    sideComboBox.setSelectedItem(item);
                }
            }
        });

        destinationComboBox.getEditor().getEditorComponent().addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                if (isErrorDialogShowing()) {
                    Object item = destinationComboBox.getSelectedItem();
                    destinationComboBox.setAutoCompleteEnabled(true);
                    destinationComboBox.commitEditQuietly();
                    destinationComboBox.setSelectedItem(item);
                }
            }
        });

        positionComboBox.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                if (isErrorDialogShowing()) {
                    Object item = positionComboBox.getSelectedItem();
                    positionComboBox.setAutoCompleteEnabled(true);
                    positionComboBox.commitEditQuietly();
                    positionComboBox.setSelectedItem(item);
                }
            }
        });

        currencyComboBox.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                if (isErrorDialogShowing()) {
                    Object item = currencyComboBox.getSelectedItem();
                    currencyComboBox.setAutoCompleteEnabled(true);
                    currencyComboBox.commitEditQuietly();
                    currencyComboBox.setSelectedItem(item);
                }
            }
        });

        blotterCodeComboBox.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                if (isErrorDialogShowing()) {
                    Object item = blotterCodeComboBox.getSelectedItem();
                    blotterCodeComboBox.setAutoCompleteEnabled(true);
                    blotterCodeComboBox.commitEditQuietly();
                    blotterCodeComboBox.setSelectedItem(item);
                }
            }
        });

        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
        panel.add(topPanel);
        panel.add(getDoneAwayBasePanel());

        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
        mainPanel.add(panel);

        // The plugin panel is added only when it exists. Without the feature, or when no helper
        // supplies one, the dialog has no plugin section.
        if (UserData.getMasterUser().isFeatureEnabled(99)) {
            pluginPanel = initTargetPluginPanel();
            if (pluginPanel != null) {
                mainPanel.add(pluginPanel);
            }
        }

        setDoneAwayEnabledFields();
        return mainPanel;
    }

    /**
     * Tracks the exchange held before each edit, so a new symbology is built only when the
     * exchange really changes.
     */
    class ExchangeFocusListener implements FocusListener{

        @Override
        public void focusGained(FocusEvent e) {
            // Records the exchange on entry, so focusLost can tell whether the user changed it.
            previousExchangeCode = getExchangeCode();
            if (isErrorDialogShowing()) {
                Object item = exchangeComboBox.getSelectedItem();
                exchangeComboBox.setAutoCompleteEnabled(true);
                exchangeComboBox.commitEditQuietly();
                exchangeComboBox.setSelectedItem(item);
            }
        }

        @Override
        public void focusLost(FocusEvent e) {
            SymbologyInfo symbologyInfo;
            final ExchangeCode exchangeCode = getExchangeCode();
            // Nothing is updated when the selection is not an ExchangeCode, so
            // previousExchangeCode keeps its old value.
            if (exchangeCode == null){
                return;
            }
            
            String symbolString = underlierTextField.getText();
            // Needs non-blank underlier text and an exchange that differs from the previous one,
            // compared by exchange int.
            if (symbolString != null && symbolString.trim().length() > 0 && (previousExchangeCode == null ||
                                                                            previousExchangeCode.getExchangeCodeInt() != exchangeCode.getExchangeCodeInt())) {
                // Side effect: this overwrites the dialog's subscribeString field.
                subscribeString = UserData.getMasterUser().getPortfolio().getSubscribeString(symbolString);
                symbologyInfo = new SymbologyInfo(subscribeString);
 
                if (exchangeCode != null) {
                    symbologyInfo.setExchangeCode(exchangeCode.getExchangeCodeInt());
                }   
            } 
            // Always updated, so the same exchange is not acted on twice.
            previousExchangeCode = exchangeCode;      
        }
        
    }

    /**
     * Returns null when nothing is selected or the selection is not an ExchangeCode, for example
     * typed text.
     */
    private ExchangeCode getExchangeCode(){
        ExchangeCode exchangeCode = null;
        final Object tmpExchangeCode = exchangeComboBox.getSelectedItem();
        if (tmpExchangeCode instanceof ExchangeCode)
        {
            exchangeCode = (ExchangeCode)tmpExchangeCode;
        }     
        return exchangeCode;
    }

    /**
     * Acts only in CREATE mode. In other modes the field enablement is left as it is.
     */
    public void setDoneAwayEnabledFields() {
        if (currentMode == OEAccountDoneAway.MODE.CREATE) {
            // The two radio buttons share a ButtonGroup, so at most one of the two input groups is
            // enabled.
            boolean enableUnderlier = underlierRB.isSelected() && underlierRB.isEnabled();
            underlierTextField.setEnabled(enableUnderlier);
            underlierTextField.setEditable(enableUnderlier);

            expMonthCB.setEnabled(enableUnderlier);

            strikePriceCB.setEnabled(enableUnderlier);

            callPutButton.setEnabled(enableUnderlier);

            boolean enableSymbol = symbolRB.isSelected() && symbolRB.isEnabled();
            symbolField.setEnabled(enableSymbol);
            symbolField.setEditable(enableSymbol);

            // Deferred so the focus request runs after the current event, such as a radio click or
            // mouse click, has finished.
            SwingUtilities.invokeLater(() -> {
                if (enableUnderlier) {
                    underlierTextField.requestFocusInWindow();
                }
                if (enableSymbol) {
                    symbolField.requestFocusInWindow();
                }
            });
        }
    }

    public void addDoneAwayDests() {
        OEDoneAwayDestinations doneAwayDests = OEServerConnection.getDoneAwayDestinations();
        if (doneAwayDests == null) {
            return;
        }

        List<String> destList = doneAwayDests.getDestinations();
        if (destList == null){
            return;
        }

        // A single "~"-prefixed entry switches the whole list to option-only destinations.
        boolean haveOptionOnlyDest = false;
        for (String item : destList){
            if (item != null && item.startsWith("~")){
                haveOptionOnlyDest = true;
                break;
            }
        }

        // When option-only destinations ("~" prefix) exist, only those are listed, without the prefix
        for (String item : destList){
            // Keeps an item only when its "~" prefix matches the mode. Example with ["~A", "B"]:
            // only "A" is listed. With ["A", "B"]: both are listed. Null items are always skipped.
            if (item != null && (item.startsWith("~") == haveOptionOnlyDest)){
                if (haveOptionOnlyDest){
                    destinationComboBox.addItem(item.substring(1));
                } else {
                    destinationComboBox.addItem(item);
                }
            }
        }

        // The colour list gets every destination as received, prefixes and filtered-out entries
        // included, not just what the combo box shows.
        defaultDestinationColors.setDestinationList(new ArrayList<>(destList));
    }
}
