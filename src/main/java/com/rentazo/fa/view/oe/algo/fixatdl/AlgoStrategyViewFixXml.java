package com.rentazo.fa.view.oe.algo.fixatdl;

import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.algo.AlgoLog;
import com.rentazo.fa.data.oe.algo.AlgoParameterSummary;
import com.rentazo.fa.data.oe.algo.AlgoStrategy;
import com.rentazo.fa.data.oe.algo.fixatdl.AlgoParameterDataFixXml;
import com.rentazo.fa.data.oe.algo.fixatdl.AlgoStrategyFixXml;
import com.rentazo.fa.data.oe.algo.fixatdl.rules.TicketBridge;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.view.action.OKButtonNotifier;
import com.rentazo.fa.view.oe.algo.AlgoStrategyView;
import com.rentazo.util.StringOut;

import java.awt.Color;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * View:
 * <p><ul>
 * <li>Figure out what kind of view is appropriate based on the associated strategy</li>
 * <li>Create view panel of appropriate type</li>
 * <li>Map UI elements to  parameter element fields</li>
 * </ul></p>
 *
 */
@SuppressWarnings("Duplicates")
public class AlgoStrategyViewFixXml extends AlgoStrategyView {

    private AlgoStrategyFixXml algoStrategy = null;
    private AlgoParameterDataFixXml algoParameters = null;
    protected FXStrategy fxStrategy = null;
    private ViewType viewType = ViewType.NEW_ORDER;
    private JPanel algoPanel = null;
    private SymbolData symbolData = null;
    private boolean warnOnceDateTimeWasReset = true;

    /**
     * compareAndSet lets only the first dispose() call release the strategy, even if dispose is
     * called twice or from two threads at once.
     */
    private AtomicBoolean disposed = new AtomicBoolean(false);

    /**
     * Creates a new view based on a strategy.
     *
     * @param inStrategy a non {@code null} strategy that uses fiXatdl
     */
    public AlgoStrategyViewFixXml(AlgoStrategyFixXml inStrategy) {
        super();
        algoStrategy = inStrategy;
        fxStrategy = new FXStrategy(inStrategy.getStrategyDef());
        algoParameters = (AlgoParameterDataFixXml) inStrategy.getAlgoParameterData();
    }

    public TicketBridge getTicketBridge() {
        if(fxStrategy != null) {
            return fxStrategy.getTicketBridge();
        } else {
            return null;
        }
    }

    public AlgoStrategy getAlgoStrategy() {
        return algoStrategy;
    }

    /**
     * called when the view is no longer needed
     */
    public void dispose() {
        if (disposed.compareAndSet(false,true)) {
            if(fxStrategy != null) {
                fxStrategy.dispose();
            }
            // After these references are cleared, any method that dereferences fxStrategy,
            // algoStrategy or algoParameters must check isDisposed() first, or it will hit a null.
            fxStrategy = null;
            algoStrategy = null;
            algoParameters = null;
        }
    }

    // is the viewType CHANGE_ORDER?
    public boolean isChangeOrder() {
        return ViewType.CHANGE_ORDER == viewType;
    }

    // is the viewType TEMPLATE?
    public boolean isTemplate() {
        return ViewType.TEMPLATE == viewType;
    }

    // is the viewType TEMPLATE and does the strategy report a wheel template?
    public boolean isWheelTemplate() {
        return isTemplate() && fxStrategy != null && fxStrategy.isWheelTemplate();
    }

    /**
     * Create an "algo" panel for the given view type.
     *
     * @param inViewType              the view type
     * @param inOKButtonNotifier      the Ok button notifier
     * @param inSymbolData            the symbol data
     * @param inCustomData            the custom data (extra options)
     *                                <p> - Boolean (default false) = USE_CUSTOM_FUTURES_TIME_FIELD,
     *                                <p> - Boolean (default false) = USE_PRICE_OFFSET_FIELD,
     *                                <p> - Integer (default 0) = PRICE_OFFSET_OTHER_MASK,
     *                                <p> - Boolean (default false) = INCLUDE_LOGO_GRAPHIC
     *                                <p> - Boolean (default false) = WHEEL_BROKER_ROUTE_TEMPLATE
     * @note when {@code inViewType} is {@link ViewType#NEW_ORDER} or {@link ViewType#CHANGE_ORDER}, and
     * no non-panel components are present, the algo panel will be set to {@code null}.
     */
    @SuppressWarnings({"VariableNotUsedInsideIf", "NestedAssignment"})
    public void createAlgoPanel(ViewType inViewType, OKButtonNotifier inOKButtonNotifier, SymbolData inSymbolData, Map<String, Object> inCustomData) {
        if(isDisposed()) {
            return;
        }
        // Cleared first so that a rebuild which yields no usable panel leaves null rather than the
        // previous panel.
        algoPanel = null;
        // A null view type is treated as NEW_ORDER, and that value is also stored in viewType.
        if (inViewType == null) {
            inViewType = ViewType.NEW_ORDER;
        }
        viewType = inViewType;
        symbolData = inSymbolData;
        fxStrategy.setSymbolData(inSymbolData);

        Boolean isUseCustomFuturesTimeField = Boolean.valueOf(false);
        Boolean isUsePriceOffsetField = Boolean.valueOf(false);
        Integer isPriceOffsetOtherMask = Integer.valueOf(0);
        Boolean isIncludeLogoGraphic = Boolean.valueOf(false);
        boolean isWheelBrokerRouteTemplate = false;
        Object _data;
        // A null map, a missing key or a value of the wrong type leaves the default shown above.
        // Only the logo and wheel-template flags change what this method builds.
        if(inCustomData != null) {
            _data = inCustomData.get("USE_CUSTOM_FUTURES_TIME_FIELD");
            if (_data instanceof Boolean) {
                isUseCustomFuturesTimeField = (Boolean) _data;
            }
            _data = inCustomData.get("USE_PRICE_OFFSET_FIELD");
            if (_data instanceof Boolean) {
                isUsePriceOffsetField = (Boolean) _data;
            }
            _data = inCustomData.get("PRICE_OFFSET_OTHER_MASK");
            if (_data instanceof Integer) {
                isPriceOffsetOtherMask = (Integer) _data;
            }
            _data = inCustomData.get("INCLUDE_LOGO_GRAPHIC");
            if (_data instanceof Boolean) {
                isIncludeLogoGraphic = (Boolean) _data;
            }
            _data = inCustomData.get("WHEEL_BROKER_ROUTE_TEMPLATE");
            if (_data instanceof Boolean) {
                isWheelBrokerRouteTemplate = (Boolean) _data;
            }
        }
        // For new and change orders, a panel is kept only if it has children and at least one
        // non-panel component. Otherwise algoPanel stays null, so callers see no parameter UI. The
        // wheel-template flag is passed only for TEMPLATE.
        if( inViewType == ViewType.NEW_ORDER || inViewType == ViewType.CHANGE_ORDER) {
            JPanel _panel = fxStrategy.createAlgoPanel(inViewType,false);
            if(_panel != null && _panel.getComponentCount() > 0) {
                // must be a panel that has at least 1 non-panel component (eg edit box)
                if( fxStrategy.hasNonPanelComponents()) {
                    algoPanel = _panel;
                }
            }
        } else if(inViewType == ViewType.TEMPLATE) {
            JPanel _panel = fxStrategy.createAlgoPanel(inViewType,isWheelBrokerRouteTemplate);
            if(_panel != null) {
                algoPanel = _panel;
            }
        } else if(inViewType == ViewType.AG_VIEW) {
            JPanel _panel = fxStrategy.createAlgoPanel(inViewType, false);
            if (_panel != null) {
                algoPanel = _panel;
            }
        }
        // The composite uses 5px spacer rows. The 400x72 graphic is centred in row 2, and the algo
        // panel fills the growing row 4. algoPanel is replaced by the wrapper, so getAlgoPanel()
        // returns the composite.
        if (isIncludeLogoGraphic && algoPanel != null) {
            JComponent graphicComp = getAlgoStrategyGraphicComponent(algoStrategy, 400,72);
            if (graphicComp != null) {
                JPanel _compositePanel = new JPanel(new FormLayout("fill:default:grow", "5px, default, 5px, fill:default:grow"));
                _compositePanel.add(graphicComp, "1,2,C,C");
                _compositePanel.add(algoPanel, "1,4");
                algoPanel = _compositePanel;
            }
        }
    }

    /**
     * Gets the algo panel.
     *
     * @return the algo panel, or {@code null} if none was created or the view is disposed
     */
    public JPanel getAlgoPanel() {
        if(isDisposed()) {
            return null;
        }
        return algoPanel;
    }

    /**
     * @return {@code true} if the view has algo parameters
     */
    public boolean hasAlgoParameters() {
       if(isDisposed()) {
           return false;
       }
       return algoParameters.hasAlgoParameters();
    }

    /**
     * Get the parameter summary.
     *
     * @param summary the parameter summary
     */
    public void getParameterSummary(AlgoParameterSummary summary) {
        // The summary is cleared even when disposed, so the caller never reads stale entries.
        summary.clear();
        if(isDisposed()) {
            return;
        }
        fxStrategy.getParameterSummary(summary);
    }

    /**
     * Print the parameter values data.
     *
     * @param algolog the Algo log
     */
    public void printParameterValues(AlgoLog algolog) {
        if(isDisposed()) {
            return;
        }
        // The on-screen values are copied into the parameter data first, so the printed values
        // match what the user currently sees.
        AlgoLog _algolog = saveViewFieldsTo(algoParameters);
        if(_algolog != null) {
            algolog.append(_algolog);
        }
        algoParameters.printParameterValues(algolog);
    }

    /**
     * Load the parameter view data from the strategy object.
     */
    public void loadFromStrategy() {
        if(isDisposed()) {
            return;
        }
        // loadViewFieldsFrom never returns null, so no check is needed before print().
        AlgoLog algolog = loadViewFieldsFrom(algoParameters);
        algolog.print();
    }

    /**
     * Save the parameter view data to the strategy object.
     */
    public void saveToStrategy() {
        if(isDisposed()) {
            return;
        }
        AlgoLog _algolog = saveViewFieldsTo(algoParameters);
        if(_algolog != null) {
            _algolog.print();
        }
    }

    /* ------------- write order message/settings data -------------------- */

    /**
     * Save algo strategy parameter attributes to the corresponding order message.
     *
     * @param message a required OE message
     */
    public void saveTo(OEMessage message) {
        if(isDisposed()) {
            return;
        }
        if (message == null) {
            return;
        }
        AlgoLog _algolog = saveViewFieldsTo(algoParameters);
        if(_algolog != null) {
            _algolog.print();
        }
        algoParameters.saveTo(message, symbolData, isChangeOrder(), false);
    }

    /**
     * Save algo strategy parameter attributes to the corresponding order attributes.
     *
     * @param orderAttributes a required OE order attributes
     */
    public void saveTo(OrderAttributes orderAttributes) {
        if(isDisposed()) {
            return;
        }
        if (orderAttributes == null) {
            return;
        }
        AlgoLog _algolog = saveViewFieldsTo(algoParameters);
        if(_algolog != null) {
            _algolog.print();
        }
        algoParameters.saveTo(orderAttributes, symbolData);
    }

    /**
     * Save algo strategy parameter attributes to settings data.
     *
     * @param settingsData a non-{@code null} settings data
     */
    public void saveTo(SettingsData settingsData) {
        if(isDisposed()) {
            return;
        }
        if (settingsData == null) {
            return;
        }
        AlgoLog _algolog = saveViewFieldsTo(algoParameters);
        if(_algolog != null) {
            _algolog.print();
        }
        algoParameters.saveTo(settingsData);
    }

    /* ------------- read order message/settings data -------------------- */

    /**
     * Load algo strategy view data from order message
     *
     * @param message a required OE message
     */
    public void loadFrom(OEMessage message) {
        if(isDisposed()) {
            return;
        }
        if (message == null) {
            return;
        }
        // Clearing first keeps values that are absent from this message from surviving an earlier
        // load.
        algoStrategy.clearParameterValues();
        algoStrategy.loadFrom(message, isChangeOrder());

        // the strategy decides whether the message's date/time values need checking
        boolean resetDateTimeIfOld = algoStrategy.isResetDateTimeValues(message, isChangeOrder());
        if (resetDateTimeIfOld) {
            // outdated date/time values are reset by the strategy; warn once on change orders
            boolean wasDateTimeReset = algoStrategy.resetDateTimeValuesIfNeeded(symbolData, isChangeOrder());
            // This warns only for change orders, and at most once per view instance. invokeLater
            // shows the dialog after the current load has finished.
            if (wasDateTimeReset && isChangeOrder() && warnOnceDateTimeWasReset) {
                warnOnceDateTimeWasReset = false;
                SwingUtilities.invokeLater(new Runnable(){
                    public void run() {
                        JPanel _panel = getAlgoPanel();
                        JOptionPane.showMessageDialog(_panel != null ? SwingUtilities.windowForComponent(_panel) : null,
                                "One or more Algo Strategy Date/Time values have been altered. Please verify.",
                                "Warning", JOptionPane.WARNING_MESSAGE);
                    }
                });
            }
        }

        // The view is filled only after any date/time reset, so it shows the corrected values.
        AlgoLog algolog = loadViewFieldsFrom(algoParameters);
        algolog.print();
    }

    /**
     * Load algo strategy view data from order attributes.
     *
     * @param orderAttributes a required OE order attributes
     */
    public void loadFrom(OrderAttributes orderAttributes) {
        if(isDisposed()) {
            return;
        }
        if (orderAttributes == null) {
            return;
        }
        algoParameters.clearParameterValues();
        algoParameters.loadFrom(orderAttributes);
        AlgoLog algolog = loadViewFieldsFrom(algoParameters);
        algolog.print();
    }

    /**
     * Load algo strategy view data from settings data.
     *
     * @param settingsData a required OE settings data
     * @return {@code false} if loading logged errors
     */
    public boolean loadFrom(SettingsData settingsData) {
        // A disposed view or null settings counts as success (true). Only logged errors return
        // false.
        if(isDisposed()) {
            return true;
        }
        if (settingsData == null) {
            return true;
        }
        algoParameters.clearParameterValues();
        algoParameters.loadFrom(settingsData);
        AlgoLog algolog = loadViewFieldsFrom(algoParameters);
        algolog.print();
        return ( !algolog.hasErrors() );
    }

    /**
     * Save the view's data to the parameter data.
     *
     * @param pdata          the parameter data
     * @return an algo log
     */
    private AlgoLog saveViewFieldsTo(AlgoParameterDataFixXml pdata) {
        // Cleared before refilling, so parameters no longer present in the view do not keep old
        // values. The returned log may be null, and callers check for that.
        pdata.clearParameterValues();
        return fxStrategy.getParameterData(pdata);
    }

    /**
     * Load the view's data from the parameter data.
     *
     * @param pdata the parameter data
     * @return a non {@code null} algo log
     */
    private AlgoLog loadViewFieldsFrom(AlgoParameterDataFixXml pdata) {
        AlgoLog algolog = new AlgoLog();
        // Uninitialized or null data loads nothing and yields an empty log, so callers can always
        // print the result.
        if (pdata != null && pdata.isDataInitialized()) {
            algolog = fxStrategy.loadParameterData(pdata);
        }
        return algolog;
    }

    /**
     * Basic data validation
     *
     * @param outalgolog a required algo log to recieve any errors detected by validation
     * @param ticketBridge a required ticket bridge
     * @return {@code true} if algo parameter data are ok for submission
     */
    public boolean validate(AlgoLog outalgolog, TicketBridge ticketBridge) {
        // A disposed view reports validation as passed.
        if(isDisposed()) {
            return true;
        }
        boolean hasErrors = false;
        boolean hasParameterEntries = false;
        AlgoLog errlog = new AlgoLog();
        try {
            saveViewFieldsTo(algoParameters);
            algoParameters.validate(errlog, isTemplate(), ticketBridge);
            // A parameter summary is attached later only when the parameter checks themselves
            // logged errors or warnings, not when only the order-type check did.
            if (errlog.hasErrors() || errlog.hasWarnings()) {
                hasParameterEntries = true;
            }
            algoStrategy.validateOrderTypeSupported(errlog, isTemplate(), ticketBridge);
        } catch (Exception e) {
            e.printStackTrace();
            errlog.error("Validation could not be completed", e);
        }
        List<AlgoLog.Entry> loglist = errlog.getLogEntryList();
        if (loglist != null && loglist.size() > 0) {
            // Warnings alone do not fail validation. They are appended to the output log, but true
            // is still returned.
            hasErrors = errlog.hasErrors();
            outalgolog.append(loglist);
            if (hasParameterEntries) {
                AlgoParameterSummary summary = new AlgoParameterSummary();
                getParameterSummary(summary);
                outalgolog.setParameterSummary(summary);
            }
        } else {
            outalgolog.info("Validation successful");
        }
        return (! hasErrors );
    }

    /**
     * Allow enable of the SEND button ?
     *
     * @return always {@code true}
     */
    public boolean allowEnableSendButton() {
        return true;
    }

    /**
     * Set big button spinner colour.
     *
     * @param color the colour
     */
    public void setBigButtonSpinnerColor(Color color) {
        if(fxStrategy != null && ! isDisposed()) {
            fxStrategy.setBigButtonSpinnerColor(color);
        }
    }

    /**
     * Reset the view type of the algo panel
     *
     * @param viewType the view type
     */
    public void resetViewType(ViewType viewType) {
        if(isDisposed()) {
            return;
        }
        if(viewType ==null) {
            return;
        }
        this.viewType = viewType;
    }

    /**
     * Set the symbol data and update associated components
     *
     * @param symbolData the symbol data
     */
    public void setSymbolData(SymbolData symbolData) {
        this.symbolData = symbolData;
        super.setSymbolData(symbolData);
    }

    /**
     * Update the symbol data and notify the strategy components if a panel exists.
     *
     * @param symbolData a non {@code null} symbol data
     */
    public void updateSymbolData(SymbolData symbolData) {
        this.symbolData = symbolData;
        // This keeps the base view's copy of the symbol data in step with this class's field.
        super.setSymbolData(symbolData); // update view's stored symbol data reference;
        // Components are notified only once a panel exists and the view has not been disposed.
        if(algoPanel != null && fxStrategy != null) {
            fxStrategy.notifySymbolDataChanged();
        }
    }

    /**
     * Update the symbol data pairs and update associated components.
     *
     * @param symbolData a non {@code null} symbol data pairs
     */
    public void updateSymbolDataPairs(final SymbolData symbolData) {
        // Pairs need no extra handling here. This behaves exactly like updateSymbolData.
        updateSymbolData(symbolData);
    }

    /**
     * This logs a stack trace every time it reports true, so each guarded call made after dispose
     * leaves a trace in the log. Callers that test fxStrategy != null first never reach it once
     * disposed.
     */
    protected boolean isDisposed() {
        if(disposed.get() ) {
            StringOut.stackTrace(getClass().getSimpleName() + " called after disposed");
            return true;
        }
        return false;
    }
}
