package com.rentazo.fa.view.oe.pairsNew;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OEShortLocationsData;
import com.rentazo.fa.data.oe.algo.AlgoDestination;
import com.rentazo.fa.data.oe.algo.pairs.AlgoStrategyPairsXml;
import com.rentazo.fa.data.syntheticSymbol.SyntheticSymbolHandler;
import com.rentazo.fa.data.syntheticSymbol.multileg.pairs.MonitoredPair;
import com.rentazo.fa.data.syntheticSymbol.multileg.pairs.PairsConstants;
import com.rentazo.fa.data.syntheticSymbol.multileg.pairs.PairsScriptData;
import com.rentazo.fa.data.syntheticSymbol.multileg.pairs.PairsSyntheticSymbolHandler;
import com.rentazo.fa.view.LinkButtonChangedListener;
import com.rentazo.fa.view.LinkedComponent;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.NJComboBox;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.laf.LAFTheme;
import com.rentazo.fa.view.oe.algo.fixatdl.AlgoStrategyViewPairsXml;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.util.StringOut;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.event.ChangeListener;

/**
 * Pairs order ticket view. It listens to the loaded pair and to the link button, and keeps ticket
 * state in the header, execute, activation, leg and basket parts.
 */
public class PairsTicket extends View implements PairsViewID, NSymbolChangedListener, LinkedComponent, PairsConstants, LinkButtonChangedListener,
    ChangeListener
{
    private class LoadPairSymbolAction extends AbstractAction
    {
        public LoadPairSymbolAction()
        {
            putValue(Action.NAME, "Load Pair");
        }

        public void actionPerformed(ActionEvent e)
        {
            SelectMonitoredPairDialog dialog = new SelectMonitoredPairDialog(PairsTicket.this);
            // Cancelling the dialog leaves the current pair loaded. A chosen pair is loaded with
            // the default ticket parameters.
            if(dialog.okButtonClicked()) {
                MonitoredPair pair = dialog.getSelectedPair();
                loadFromMonitoredPairAction(pair, PairsViewParams.getDefaultTicketInstance());
            }
        }
    }

    private class SavePairSymbolAction extends AbstractAction
    {
        public SavePairSymbolAction()
        {
            putValue(Action.NAME, "Save Pair");
        }

        public void actionPerformed(ActionEvent e)
        {
            // Passes true only when the header holds no existing pair.
            handleSavePair("Save Pair", !headerPanel.isExistingMPair());
        }
    }

    private class SaveAsPairSymbolAction extends AbstractAction
    {
        public SaveAsPairSymbolAction()
        {
            putValue(Action.NAME, "Save Pair As...");
        }

        public void actionPerformed(ActionEvent e)
        {
            // Both branches pass true; the only difference is the title used.
            if (!headerPanel.isExistingMPair()) {
                handleSavePair("Save Pair", true);
            }
            else {
                handleSavePair("Save Pair As...", true);
            }
        }
    }

    private class InsetLabel extends JLabel
    {
        InsetLabel(String text)
        {
            // One space of padding on each side of the label text.
            setText(" " + text + " ");
        }
    }

    private PairsViewType pairsViewType = null;
    private PairsTicketPrefs prefs = null;

    private ReferenceIDPanel refIDPanel = null;
    private HeaderPanel headerPanel = null;
    private ExecuteOrderPanel executeOrderPanel = null;
    private ActivationRulePanel activationRulePanel = null;
    private final List<LegInfo> legList = new ArrayList<LegInfo>();
    private final BasketInfo basketInfo = new BasketInfo();
    private PairsSizeCalculator pairsSizeCalculator = null;
    private PairsTicket.UpdateQuotesTimer updateQuotesTimer = new PairsTicket.UpdateQuotesTimer();
    private MonitoredPair currentPair = null;
    private PairsSyntheticSymbolHandler currentStrategy = null;
    private final PairsScriptData pairsRuleData = new PairsScriptData();
    private String lastDestination = null;
    private String lastStrategy = null;

    // strategy view/destination model for the current pair
    private AlgoStrategyPairsXml algoStrategy = null;
    private AlgoDestination algoDestination = null;
    private AlgoStrategyViewPairsXml algoStrategyView = null;

    private int layoutAccountNumberLeg1 = 0;
    private int layoutAccountNumberLeg2 = 0;

    /**
     * While true, changes made by loading are not treated as user edits.
     */
    private boolean ignoreHasChanges = false;
    private boolean loading = false;

    /**
     * Atomic so the disposed check is reliable wherever it is read.
     */
    private AtomicBoolean disposed = new AtomicBoolean(false);

    // args: resetLegSize -> whether/not to reset default leg size when loading a pair, resetLegPrice -> whether/not
    // to reset leg pricing selectors when loading a pair
    private void loadFromMonitoredPair(MonitoredPair inPair, PairsViewParams viewParams, boolean resetLegSize, boolean resetLegPrice)
    {
        if(inPair != null) {
            print("Loading from Monitored Pair");
        }
        // The previous ignoreHasChanges value is kept and restored in finally rather than set back
        // to false, so a load that runs inside an outer suppressed section leaves that suppression
        // in place.
        boolean prevIgnore = ignoreHasChanges;
        ignoreHasChanges = true;
        loading = true;
        // Quote updates stay stopped for the whole reload. They restart at the end only when a
        // pair was loaded, so loading null leaves the timer stopped.
        updateQuotesTimer.stop();
        try {
            setPairsViewParams(viewParams);
            MonitoredPair prevPair = currentPair;
            PairsSyntheticSymbolHandler prevHandler = currentStrategy;
            if(prevPair != null) {
                prevPair.removeListener(this);
            }
            if(prevHandler != null) {
                prevHandler.cleanup();
            }
            // The view is disposed first, then the strategy, then the destination. This reverses
            // how they are built below: the destination comes from the strategy, and the view is
            // created from the strategy.
            if(algoStrategyView != null){
                algoStrategyView.dispose();
                algoStrategyView = null;
            }
            if(algoStrategy != null){
                algoStrategy.dispose();
                algoStrategy = null;
            }
            if(algoDestination != null){
                algoDestination.dispose();
                algoDestination = null;
            }

            currentPair = null;
            currentStrategy = null;
            algoStrategy = null;
            algoDestination = null;
            lastStrategy = null;
            lastDestination = null;

            MonitoredPair mPair = null;
            if(inPair != null) {
                // The ticket keeps the result of makeCopy as currentPair and registers on it.
                // inPair itself is only passed on to initAlgoStrategy.
                mPair = makeCopy(inPair);
                currentPair = mPair;
            }
            else {
                currentPair = null;
            }

            if(mPair != null) {
                SyntheticSymbolHandler handler = mPair.getHandler();
                // Only a PairsSyntheticSymbolHandler gets a strategy, destination and strategy
                // view. Any other handler leaves currentStrategy and algoStrategyView null.
                if(handler instanceof PairsSyntheticSymbolHandler) {
                    currentStrategy = (PairsSyntheticSymbolHandler) handler;
                    algoStrategy = initAlgoStrategy(inPair);
                    if(algoStrategy != null) {
                        algoDestination = algoStrategy.getAlgoDestination();
                        lastStrategy = algoStrategy.getName();
                        if(algoDestination != null) {
                            lastDestination = algoDestination.getName();
                        }
                    }
                    else {
                        StringOut.println("Pairs Ticket - algoStrategy was not initialized and is set to null.");
                    }
                    SymbolData sd = null;
                    // A pair with no legs passes null symbol data, and algoStrategy may also be
                    // null here. The view is still created with whatever is available.
                    if(mPair.getLegCount() > 0) {
                        sd = mPair.getLegSymbolData(0);
                    }
                    algoStrategyView = createAlgoStrategyView(algoStrategy, sd, pairsViewType);
                }
            }

            // Fields are initialised before the view style is applied, and both happen before the
            // values from the pair are loaded into them.
            initPairFields(mPair, resetLegSize, resetLegPrice);
            setViewStyle(prefs.getLegViewStyle());
            loadFieldsFromPair(mPair, viewParams);
            // loading is cleared before the setup/unwind handler runs, so the handler sees a
            // finished load. It is skipped once the ticket is disposed.
            loading = false;
            if(!disposed.get()) {
                handleSetupUnwindChanged();
            }
            // Rule data is rebuilt only after the fields are loaded, because it reads back from
            // the panels, basket and legs.
            saveToPairsData(pairsRuleData, mPair);

            if(mPair != null) {
                mPair.addListener(this);
                updateQuotesTimer.start();
                refIDPanel.applyPrefsMonitoredPair(prefs, mPair.getName());
            }
        }
        catch(Exception ex) {
            // A failure is logged and the ticket may stay partly loaded. No listener or timer is
            // attached in that case, and finally still resets the flags.
            error("Error loading ticket", ex);
        }
        finally {
            // This repeats the earlier reset because an exception can skip it.
            loading = false;
            ignoreHasChanges = prevIgnore;
        }
    }

    private void loadAlgoFieldsIfStillPresent(MonitoredPair prevPair)
    {
        for(LegInfo legInfo : legList) {
            legInfo.loadAlgoFieldsIfStillPresent(prevPair);
        }
        basketInfo.loadAlgoFieldsIfStillPresent(prevPair);
    }

    private void loadFieldsFromPair(MonitoredPair inPair, PairsViewParams viewParams)
    {
        headerPanel.loadFrom(inPair, viewParams);
        executeOrderPanel.loadFrom(inPair, viewParams);

        // The size calculator is preloaded before the legs and basket load and finished after
        // them. This happens only for normal and click-trade tickets; other ticket types never
        // touch it during a load.
        if(isNormalTicket() || isClickTradeTicket()) {
            pairsSizeCalculator.preloadFromMonitoredPair(inPair);
        }

        for(LegInfo legInfo : legList) {
            legInfo.loadFromMonitoredPair(inPair);
        }
        basketInfo.loadFromMonitoredPair(inPair);
        activationRulePanel.loadFrom(inPair);

        if(isNormalTicket() || isClickTradeTicket()) {
            pairsSizeCalculator.finishLoadFromMonitoredPair(inPair);
        }
    }

    private void saveToMonitoredPair(MonitoredPair mPair, MPairSaveSettings saveWhat)
    {
        // A pair without a handler is left untouched, including its leg and basket values.
        if(mPair == null || mPair.getHandler() == null) {
            return;
        }

        SyntheticSymbolHandler handler = mPair.getHandler();
        // Price and size rules are copied from the handler only when it is a pairs handler.
        if(handler instanceof PairsSyntheticSymbolHandler) {
            PairsSyntheticSymbolHandler pairsHandler = (PairsSyntheticSymbolHandler) handler;
            mPair.setUnwindPriceRule(pairsHandler.getUnwindPriceRule());
            mPair.setSetupPriceRule(pairsHandler.getSetupPriceRule());
            mPair.setLastPriceRule(pairsHandler.getLastPriceRule());
            mPair.setBSizeRule(pairsHandler.getBSizeRule());
            mPair.setASizeRule(pairsHandler.getASizeRule());
            mPair.setLSizeRule(pairsHandler.getLSizeRule());
        }

        for(LegInfo legInfo : legList) {
            legInfo.saveToMonitoredPair(mPair, saveWhat);
        }
        basketInfo.saveToMonitoredPair(mPair, saveWhat);
        pairsSizeCalculator.saveToMonitoredPair(mPair, saveWhat);

        // The fixup runs last, after legs, basket and sizes have been written into the pair.
        if(currentStrategy != null) {
            currentStrategy.fixupSyntheticSymbol(mPair);
        }
    }

    private void saveToPairsData(PairsScriptData pairsData, MonitoredPair mPair)
    {
        if(pairsData != null) {
            // The data is always cleared first, so a null pair leaves it empty rather than holding
            // the previous pair's values.
            pairsData.clear();
            if(mPair != null) {
                // Rules need a handler, but panel, basket and leg data are written whether or not
                // there is one.
                if(mPair.getHandler() != null) {
                    saveRulesToPairsData(pairsData, mPair);
                }
                executeOrderPanel.saveToPairsData(pairsData);
                basketInfo.saveToPairsData(pairsData);
                for(LegInfo legInfo : legList) {
                    legInfo.saveToPairsData(pairsData);
                }
            }
        }
    }

    private void saveRulesToPairsData(PairsScriptData pairsData, MonitoredPair mPair)
    {
        if(pairsData == null || mPair == null) {
            return;
        }

        SyntheticSymbolHandler handler = mPair.getHandler();
        if(handler instanceof PairsSyntheticSymbolHandler) {
            PairsSyntheticSymbolHandler pairsHandler = (PairsSyntheticSymbolHandler) handler;
            pairsData.setUnwindPriceRule(pairsHandler.getUnwindPriceRule());
            pairsData.setSetupPriceRule(pairsHandler.getSetupPriceRule());
            pairsData.setLastPriceRule(pairsHandler.getLastPriceRule());
            pairsData.setBSizeRule(pairsHandler.getBSizeRule());
            pairsData.setASizeRule(pairsHandler.getASizeRule());
            pairsData.setLSizeRule(pairsHandler.getLSizeRule());
        }
    }

    public int getLayoutAccountNumberLeg1()
    {
        return layoutAccountNumberLeg1;
    }

    public int getLayoutAccountNumberLeg2()
    {
        return layoutAccountNumberLeg2;
    }

    public void setInitialFocus()
    {
        if(headerPanel != null) {
            headerPanel.setInitialFocus();
        }
    }

    /**
     * Short locate selector for one leg. It is shown for sell and short sides but can be edited
     * only on a short side outside a change order.
     */
    private class ShortLocateField
    {
        private int side = 0;
        private JLabel shortLocateLabel = new InsetLabel("Short Locate");
        private NJComboBox shortLocateCB;
        private boolean enabled = true;
        private boolean isChangeOrder = false;

        ShortLocateField()
        {
            shortLocateCB = new NJComboBox<String>(OEShortLocationsData.getLocationsWithBlank());
            shortLocateCB.setEditable(true);
            shortLocateCB.setPrototypeDisplayValue("mmmmmmmm");
            NSwingUtils.setComboBoxEditorColumns(shortLocateCB, 8);
            shortLocateCB.setName("comboBox.shortLocate");
            // Side 0 is neither sell nor short, so the selector starts hidden and disabled with
            // the first entry selected.
            setSide(0);
        }

        public void clear(int side)
        {
            // The side is set before the locate is cleared, because setSide may reset the
            // selection itself.
            setSide(side);
            setShortLocate(null);
        }

        public JLabel getShortLocateLabel()
        {
            return shortLocateLabel;
        }

        public JComponent getShortLocateField()
        {
            return shortLocateCB;
        }

        public void setChangeOrder(boolean isChangeOrder)
        {
            this.isChangeOrder = isChangeOrder;
            // Leaving change-order mode resets to the first entry. The current enabled state is
            // then reapplied under the new mode.
            if(!isChangeOrder) {
                shortLocateCB.setSelectedIndex(0);
            }
            setEnabled(enabled);
        }

        private void setEnabled(boolean inEnabled)
        {
            enabled = inEnabled;
            // On a change order the selector is never editable. It stays visible on a sell or
            // short side so the existing locate can still be seen.
            boolean enable = inEnabled && !isChangeOrder;
            // side 3 is short, side 2 is sell
            boolean isAnySell = side == 3 || side == 2;
            boolean visible = inEnabled || (isChangeOrder && isAnySell);
            if(shortLocateCB != null) {
                shortLocateLabel.setEnabled(enable);
                shortLocateCB.setEnabled(enable);
                shortLocateLabel.setVisible(visible);
                shortLocateCB.setVisible(visible);
            }
        }

        public void setSide(int newSide)
        {
            side = newSide;
            boolean wasEnabled = enabled;
            boolean isShort = side == 3;
            boolean isSell = side == 2;
            boolean isAnySell = isSell || isShort;
            shortLocateLabel.setVisible(isAnySell);
            shortLocateCB.setVisible(isAnySell);
            // Enabled only for side 3, so a plain sell shows the selector disabled.
            setEnabled(isShort);
            // The selection is reset to the first entry when the side is not a sell or when
            // switching sides turned editing on or off. Moving between two sides with the same
            // enabled state keeps the value.
            if(!isAnySell || (wasEnabled != enabled)) {
                shortLocateCB.setSelectedIndex(0);
            }
        }

        public void setShortLocate(String shortLocate)
        {
            shortLocateCB.setSelectedItem(shortLocate);
        }

        public String getShortLocate()
        {
            // A short side still returns its value while the selector is disabled, for example on
            // a change order.
            if(shortLocateCB.isEnabled() || side == 3) {
                // Text typed but not yet committed is included before it is read.
                if(shortLocateCB.isEditable()) { shortLocateCB.commitEditQuietly(); }
                String shortLocate = (String) shortLocateCB.getSelectedItem();
                if(shortLocate != null) {
                    shortLocate = shortLocate.trim();
                }
                return shortLocate;
            }
            return null;
        }
    }

    // ----------------------------------------------------------------------

    private class HeaderPanel extends JPanel implements ActionListener
    {
        private Action loadAction = new LoadPairSymbolAction();
        private Action saveAction = new SavePairSymbolAction();
        private Action saveAsAction = new SaveAsPairSymbolAction();

        private JPanel setupUnwindPanel = null;
        private JRadioButton setupRadio = new JRadioButton("Setup", true);
        private JRadioButton unwindRadio = new JRadioButton("Unwind");
        private int setupUnwind = 0;
        private boolean suppressNotify = false;
        private JPanel firstRowPanel = null;
        private PairsStrategySelector strategySelector = null;
        private JLabel symbolNameLabel;
        private JTextField symbolNameField;
        private JButton loadButton;
        private JButton saveButton;
        private JButton saveAsButton;
        private JButton clearButton;

        private String origMPairSymbolName = null;
        private boolean isExistingMPair = false;

        HeaderPanel()
        {
            initComponents();
            initListeners();
            View.changeFontStatic(this, prefs.getViewFont());
        }

        public void dispose()
        {
            removeListeners();
        }

        public void setInitialFocus()
        {
            // Focus goes to the destination combo when it is showing and enabled, otherwise to the
            // symbol field if that is usable. If neither is usable, focus is not moved.
            if(!strategySelector.getDestinationCombo().isShowing() || !strategySelector.getDestinationCombo().isEnabled()) {
                if(symbolNameField.isShowing() && symbolNameField.isEnabled()) {
                    symbolNameField.requestFocusInWindow();
                }
            }
            else {
                strategySelector.getDestinationCombo().requestFocusInWindow();
            }
        }

        private void initListeners()
        {
            clearButton.addActionListener(this);
            setupRadio.addActionListener(this);
            unwindRadio.addActionListener(this);

            strategySelector.addStrategySelectionListener((brokerField, strategy) -> PairsTicket.this.userChangedBrokerOrStrategy(brokerField, strategy));
        }

        private void removeListeners()
        {
            if(strategySelector != null) {
                strategySelector.dispose();
                strategySelector = null;
            }
            setupRadio.removeActionListener(this);
            unwindRadio.removeActionListener(this);
            clearButton.removeActionListener(this);
        }

        public boolean isExistingMPair()
        {
            return isExistingMPair;
        }

        public String getSyntheticSymbolName()
        {
            return origMPairSymbolName;
        }

        public void updateStateForTicketType()
        {
            // Visibility and enabled state are reset to the defaults first, because each
            // ticket-type branch below only hides or disables.
            setupUnwindPanel.setVisible(true);
            setupRadio.setEnabled(true);
            unwindRadio.setEnabled(true);
            if(isChangeTicket()) {
                loadButton.setVisible(false);
                saveButton.setVisible(false);
                saveAsButton.setVisible(false);
                clearButton.setVisible(false);
                setupUnwindPanel.setVisible(false);
                strategySelector.setEnabled(false);
                AlgoStrategyPairsXml strategy = getAlgoStrategy();
                // On a change ticket the strategy can be changed only when the current strategy
                // allows it. The destination stays disabled.
                if(strategy != null && strategy.isMutableOnChangeOrder()) {
                    strategySelector.getStrategyCombo().setEnabled(true);
                }
            }
            else if(isResendTicket()) {
                loadButton.setVisible(false);
                saveButton.setVisible(false);
                saveAsButton.setVisible(false);
                clearButton.setVisible(false);
            }
            else if(isTargetTicket()) {
                loadButton.setVisible(false);
                saveButton.setVisible(false);
                saveAsButton.setVisible(false);
                clearButton.setVisible(false);
                firstRowPanel.setVisible(false);
                setupRadio.setEnabled(false);
                unwindRadio.setEnabled(false);
            }
        }

        private void initComponents()
        {
            CellConstraints cell = new CellConstraints();

            symbolNameLabel = new InsetLabel("Pair Symbol");
            symbolNameField = new JTextField(20);
            // The symbol name is read-only and coloured like disabled text.
            symbolNameField.setForeground(LAFTheme.blendColor(LAFSettings.getDisabledTextFgColor(), LAFSettings.getReadOnlyLabelColor(), .5, .5));
            symbolNameField.setBackground(LAFSettings.getDisabledTextBgColor());
            symbolNameField.setEditable(false);
            symbolNameField.setName("field.monitoredPair.symbolName");
            loadButton = PairsTicket.createButton(loadAction, "button.loadPair");
            saveButton = PairsTicket.createButton(saveAction, "button.saverPair");
            saveAsButton = PairsTicket.createButton(saveAsAction, "button.savePairAs");
            clearButton = PairsTicket.createButton("Clear Ticket", "button.clearTicket");

            Insets insets = new Insets(0, 0, 0, 0);
            NSwingUtils.setMargin(setupRadio, insets);
            NSwingUtils.setMargin(unwindRadio, insets);
            setupRadio.setIconTextGap(2);
            unwindRadio.setIconTextGap(2);
            setupRadio.setOpaque(false);
            unwindRadio.setOpaque(false);

            // The group makes Setup and Unwind mutually exclusive. setupUnwind 0 matches Setup
            // being selected.
            ButtonGroup group = new ButtonGroup();
            group.add(setupRadio);
            group.add(unwindRadio);
            setupRadio.setSelected(true);
            setupUnwind = 0;

            //  setup - unwind
            setupUnwindPanel = new JPanel(new FormLayout("2dlu, default, 5dlu, default, 5dlu", "1dlu, center:default:grow, 1dlu"));
            setupUnwindPanel.add(setupRadio, cell.xy(2, 2));
            setupUnwindPanel.add(unwindRadio, cell.xy(4, 2));
            setupUnwindPanel.setBorder(ViewDefaults.getTitleBorder());

            // destination - strategy
            strategySelector = new PairsStrategySelector(false);

            // Keeps the symbol and destination label columns the same width across the two row
            // panels. A separate instance is needed per panel because a Swing component has only
            // one parent.
            SizeMatchingComp row2WidthMatch1 = new SizeMatchingComp(symbolNameLabel, strategySelector.getDestinationLabel(), true, false);

            FormLayout destStrategyLayout = new FormLayout("1dlu, default, 1dlu, fill:[60dlu,default,100dlu], 5dlu, default, 1dlu, fill:[60dlu,default,100dlu], 5dlu:grow", "1dlu, center:default:grow, 1dlu");
            JPanel destStrategyPanel = new JPanel(destStrategyLayout);
            destStrategyPanel.add(strategySelector.getDestinationLabel(), cell.xy(2, 2));
            destStrategyPanel.add(strategySelector.getDestinationCombo(), cell.xy(4, 2));
            destStrategyPanel.add(row2WidthMatch1, cell.xy(2, 1));
            destStrategyPanel.add(strategySelector.getStrategyLabel(), cell.xy(6, 2));
            destStrategyPanel.add(strategySelector.getStrategyCombo(), cell.xy(8, 2));
            destStrategyPanel.setBorder(ViewDefaults.getTitleBorder());

            // first row panel: ----------------------------------------------------------
            SizeMatchingComp row1WidthMatch1 = new SizeMatchingComp(symbolNameLabel, strategySelector.getDestinationLabel(), true, false);

            firstRowPanel = new JPanel(new FormLayout("1dlu, default, 1dlu, default, 0dlu, default, 6dlu, default, 2dlu, default, 2dlu:grow, default, 2dlu", "1dlu, fill:pref:grow, 1dlu"));

            firstRowPanel.add(symbolNameLabel, cell.xy(2, 2));
            firstRowPanel.add(symbolNameField, cell.xy(4, 2));
            firstRowPanel.add(row1WidthMatch1, cell.xy(2, 3));
            firstRowPanel.add(saveButton, cell.xy(8, 2));
            firstRowPanel.add(saveAsButton, cell.xy(10, 2));
            firstRowPanel.add(clearButton, cell.xy(12, 2));
            firstRowPanel.setBorder(ViewDefaults.getTitleBorder());

            // second row panel: ----------------------------------------------------------
            JPanel secondRowPanel = new JPanel(new FormLayout("fill:default:grow, fill:default", "fill:pref:grow"));
            secondRowPanel.add(destStrategyPanel, cell.xy(1, 1));
            secondRowPanel.add(setupUnwindPanel, cell.xy(2, 1));

            // the main panel: ----------------------------------------------------------
            JPanel mainPanel = new JPanel(new FormLayout("fill:default:grow", "default, default"));
            mainPanel.add(firstRowPanel, cell.xy(1, 1));
            mainPanel.add(secondRowPanel, cell.xy(1, 2));

            // finally, this panel ----------------------------------------------------------
            FormLayout layout = new FormLayout("fill:default:grow",
                "default");
            setLayout(layout);
            add(mainPanel, cell.xy(1, 1));

            setComponentNames();
        }

    }

}
