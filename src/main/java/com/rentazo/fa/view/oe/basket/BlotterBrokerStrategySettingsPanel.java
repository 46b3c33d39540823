/*
 * Shows the algo strategy parameter panel for the rows selected in a basket table and writes the
 * panel's values back into those rows. Selection and entry-update events from the table drive
 * findSelectedAction. It first looks for one single-legged action that every selected row shares
 * by name. Otherwise it falls back to a destination, strategy and options triple shared by all
 * rows that have a known algo strategy. Both paths end in the five-argument
 * createBrokerStrategySettingsPanel, which rebuilds the AlgoStrategyView, loads values into it,
 * resizes the enclosing frame by the change in preferred height and then pushes the values to the
 * selected rows. The Update button repeats that write with validation on, so invalid parameters
 * stop the write and open an error dialog.
 */
package com.rentazo.fa.view.oe.basket;

import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.attribute.StringAttribute;
import com.rentazo.fa.data.oe.CustomDestination;
import com.rentazo.fa.data.oe.CustomDestinationUtils;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.algo.AlgoLog;
import com.rentazo.fa.data.oe.algo.AlgoStrategy;
import com.rentazo.fa.data.oe.algo.AlgoStrategyUtil;
import com.rentazo.fa.data.oe.algo.extrainfo.AlgoStrategyNone;
import com.rentazo.fa.data.oe.algo.fixatdl.rules.TicketBridge;
import com.rentazo.fa.data.oe.basket.BasketConstants;
import com.rentazo.fa.data.oe.basket.BasketEntry;
import com.rentazo.fa.data.oe.basket.BrokerStrategyOEBAD;
import com.rentazo.fa.data.oe.basket.BrokerStrategyOptionsOEBAD;
import com.rentazo.fa.data.oe.basket.DestinationOEBAD;
import com.rentazo.fa.data.oe.basket.PluginOEBAD;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.data.plugin.action.NeoAction;
import com.rentazo.fa.data.plugin.action.OrderAction;
import com.rentazo.fa.data.plugin.action.defaultactions.SingleLeggedOrderAction;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.FontList;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.action.ConfirmOrderPanel;
import com.rentazo.fa.view.oe.algo.AlgoLogDialog;
import com.rentazo.fa.view.oe.algo.AlgoStrategyView;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.Util;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registered as the table's selection listener, the table's entries-updated listener and the
 * Update button's listener; all three callbacks lead into findSelectedAction or
 * updateSelectedEntries.
 */
public class BlotterBrokerStrategySettingsPanel extends JPanel
        implements BasketTableSelectionChangedListener, BasketEntriesUpdatedListener, ActionListener {

    private static ResourceHandler theStringBundle = ResourceManager.getResourceHandler(
            "com.rentazo.fa.resources.lang.IdeaLinkBundle",
            IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    private static final String TITLE = theStringBundle.getString("BBSSP_Title");
    private static final String UPDATE_STRING = theStringBundle.getString("THEC_Update");

    private static Logger log = LoggerFactory.getLogger("oe.montage.view");

    /**
     * Applied to the algo panel each time adjustDestinationPanel adds one.
     */
    private static Font defaultFont = FontList.getMasterList().getFont("Basket");


    private BasketTable table;
    private BasketBottomView basketBottomView;

    /**
     * The button sets no action command, so Swing reports its text as the command, which is why
     * actionPerformed compares against UPDATE_STRING.
     */
    private JButton updateButton = new JButton(UPDATE_STRING);

    /**
     * Holds at most the current algo panel, in its centre cell; emptied at the start of every
     * rebuild.
     */
    private JPanel destinationInfoPanel = new JPanel(new BorderLayout());
    private JPanel mainPanel = null;

    /**
     * The strategy and its view are swapped together in updateAlgoStrategyFieldsView, which
     * disposes the previous pair; a null view means the selection has no strategy panel and makes
     * write-back a no-op.
     */
    private AlgoStrategy currentAlgoStrategy = null;
    private AlgoStrategyView currentAlgoStrategyView = null;
    private String brokerDestination = null;
    private String brokerStrategy = null;

    // for custom destinations
    private boolean isCustomDest = false;
    /**
     * Read only while isCustomDest is true; initCustomDest overwrites these when a custom
     * destination is found and otherwise leaves them as they were.
     */
    private boolean isCustomDestParamsViewable = true;
    private String customDestName = "";
    private String customDestStrategy = "";
    private OEFieldDestination customDestParent = null;

    /**
     * True only for the duration of an Update click, so writes caused by selection or entry
     * changes skip validation.
     */
    private boolean doValidation = false;
    /**
     * Re-entry guard, true while updateSelectedEntries is running.
     */
    private boolean updatingSelectedEntries = false;


    public BlotterBrokerStrategySettingsPanel(BasketTable table, BasketBottomView basketBottomView) {
        super(new BorderLayout());
        // Layout does not need the table, but listeners are attached after both fields are set
        // because setupListeners skips registration when table is null.
        initLayout();
        this.table = table;
        this.basketBottomView = basketBottomView;
        setupListeners();
    }

    private void initLayout() {
        // Replaces the instance made by the field initializer, so only this one is ever placed
        // inside mainPanel.
        destinationInfoPanel = new JPanel(new BorderLayout());

        JPanel buttonPanel = new JPanel(new FormLayout("default", "center:default:grow"));
        buttonPanel.add(updateButton, "1,1");
        updateButton.setName("button.update");

        mainPanel = new JPanel(new BorderLayout());

        mainPanel.setBorder(ViewUtil.getTitleBorder(TITLE));
        mainPanel.add(buttonPanel, BorderLayout.EAST);
        mainPanel.add(destinationInfoPanel, BorderLayout.CENTER);
        // Stays hidden until a selection yields a strategy view.
        mainPanel.setVisible(false);

        add(mainPanel, BorderLayout.CENTER);
    }

    private void setupListeners() {
        updateButton.addActionListener(this);
        if (table != null) {
            table.addSelectionChangedListener(this);
            table.addEntriesUpdatedListener(this);
        }
    }

    private void createBrokerStrategySettingsPanel(NeoPlugin foundAction) {
        // if the found action is a single legged action and the action has a broker destination and a broker strategy.. show the settings panel
        boolean setBrokerPanel = false;
        if (foundAction instanceof SingleLeggedOrderAction) {
            SingleLeggedOrderAction singleLeggedAction = (SingleLeggedOrderAction) foundAction;
            // get the first action
            Iterator<NeoAction> actionIterator = singleLeggedAction.actionIterator();
            // Only the plugin's first order action is inspected; any later legs are ignored.
            if (actionIterator.hasNext()) {
                OrderAction singleAction = (OrderAction) actionIterator.next();
                OrderAttributes attributes = (OrderAttributes) singleAction.getAttributes();
                // Attribute 42 is read as the destination and 106 as the strategy; both must be
                // present and non-empty, otherwise the panel is removed, e.g. a destination with
                // an empty strategy string hides it.
                StringAttribute brokerDestAttribute = (StringAttribute) attributes.getAttribute(42);
                StringAttribute brokerStrategyAttribute = (StringAttribute) attributes.getAttribute(106);
                if (brokerDestAttribute != null && brokerStrategyAttribute != null) {
                    String brokerDestString = brokerDestAttribute.getString();
                    String brokerStrategyString = brokerStrategyAttribute.getString();
                    if (brokerDestString != null && brokerStrategyString != null &&
                            brokerDestString.length() > 0 && brokerStrategyString.length() > 0) {
                        // Passes the action with null attributes, so the overload below loads the
                        // view from this action's own attributes.
                        createBrokerStrategySettingsPanel(brokerDestString, brokerStrategyString, singleAction, null, null);
                        setBrokerPanel = true;
                    }
                }
            }
        } else {
            log.error("Basket action was not a SingleLeggedOrderAction.");
        }

        if (!setBrokerPanel) {
            removeBrokerStrategySettingsPanel();
        }
    }

    private void createBrokerStrategySettingsPanel(String destination, String strategy, OrderAction singleAction,
                                                   OrderAttributes attributes, SymbolData symbolData) {

        // For a custom destination the view is built from the parent destination and the custom
        // destination's fixed strategy, replacing whatever the row carried.
        initCustomDest(destination);
        if (isCustomDest) {
            destination = customDestParent.getDestination();
            strategy = customDestStrategy;
        }

        this.brokerDestination = destination;
        this.brokerStrategy = strategy;

        // this panel includes the algo panel ( for custom destinations it probably does not )
        Dimension prefBefore = this.getPreferredSize();

        // Preferred height is measured before and after the rebuild so reSizeParent can change the
        // frame by the difference, e.g. 60 before and 260 after adds 200 pixels.
        adjustDestinationPanel(brokerDestination, brokerStrategy, symbolData);

        if (currentAlgoStrategyView != null) {
            this.mainPanel.setVisible(true);
            // Value source by priority: non-empty attributes passed in, else the action's own
            // attributes, else, with no action, the strategy's values via loadFromStrategy. The
            // plugin path passes null attributes, so the action's attributes are taken here and
            // loaded below.
            if (singleAction != null && (attributes == null || attributes.size() == 0)) {
                attributes = (OrderAttributes) singleAction.getAttributes();
            } else if (singleAction == null && (attributes == null || attributes.size() == 0)) {
                currentAlgoStrategyView.loadFromStrategy();
            }
            if (attributes != null && attributes.size() > 0) {
                currentAlgoStrategyView.loadFrom(attributes);
            }
        } else {
            // No view for this destination and strategy, so the whole titled panel, Update button
            // included, is hidden.
            this.mainPanel.setVisible(false);
        }
        // The layout is invalidated and revalidated before the second measurement so the new
        // preferred size reflects the swapped panel.
        this.destinationInfoPanel.invalidate();

        this.mainPanel.revalidate();
        this.mainPanel.repaint();

        Dimension prefAfter = this.getPreferredSize();

        reSizeParent(prefAfter.height - prefBefore.height);

        // skip when the selected entries are already being updated
        if (!updatingSelectedEntries) {
            // Freshly loaded values are written straight back to every selected row, unvalidated
            // unless reached from Update; the guard stops this when the rebuild happens inside a
            // write already in progress.
            updateSelectedEntries();
        }
    }

    private void removeBrokerStrategySettingsPanel() {
        Dimension prefBefore = this.getPreferredSize();
        // Hiding mainPanel lowers the preferred height, so the delta is zero or negative and the
        // frame shrinks.
        this.mainPanel.setVisible(false);
        Dimension prefAfter = this.getPreferredSize();

        reSizeParent(prefAfter.height - prefBefore.height);
    }

    private void reSizeParent(int adjustHeight) {
        // Only the height changes; outside an ILFrame nothing is resized.
        ILFrame ilFrame = View.getParentILFrame(this);
        if (ilFrame != null) {
            Container basketFrame = ilFrame.getFrame();
            Dimension currentSize = basketFrame.getSize();
            currentSize.height += adjustHeight;
            basketFrame.setSize(currentSize);
        }
    }


    // find the selected action, if it exists in all selected elements ( and is the same )..
    // if it doesn't exist in any select entry .. remove these components
    private void findSelectedAction() {
        // Set on the first row with no action attribute, a null plugin, or a plugin whose name
        // differs from the first one found; the loop stops there.
        boolean atLeastOneRowMissingAction = false;

        // is the broker dest and strategy in the actions for each selected element??
        NeoPlugin foundAction = null;
        int[] selectedRows = table.getSelectedRows();

        // Ends up holding the symbol data of the last row visited, and is used only by the
        // fallback path.
        SymbolData symbolData = null;

        for (int i = 0; i < selectedRows.length && !atLeastOneRowMissingAction; i++) {
            BasketEntry entry = table.getEntryAt(selectedRows[i]);

            // Null entries are skipped and do not break the match.
            if (entry != null) {
                PluginOEBAD actionAttribute = (PluginOEBAD) entry.getAttribute(BasketConstants.SINGLE_ACTION);
                symbolData = entry.getSymbolDataBlocking(); // needed to create the panels

                if (actionAttribute != null) {
                    NeoPlugin plugin = (NeoPlugin) actionAttribute.getValue();
                    if (plugin != null) {
                        if (foundAction == null) {
                            foundAction = plugin;
                        } else {
                            // are the actions the same ? compared by name
                            String pluginName = plugin.getName();
                            String foundActionName = foundAction.getName();
                            if (!pluginName.equals(foundActionName)) {
                                atLeastOneRowMissingAction = true;
                            }
                        }
                    } else {
                        atLeastOneRowMissingAction = true;
                    }
                } else {
                    atLeastOneRowMissingAction = true;
                }
            }
        }

        // Example: two rows whose actions share a name take the plugin path; if the second row has
        // no action the fallback compares destination, strategy and options instead; with no rows
        // selected both paths find nothing and the panel is removed.
        if (!atLeastOneRowMissingAction && foundAction != null) {
            createBrokerStrategySettingsPanel(foundAction);
        } else {
            FoundBrokerStrategyOptions foundBrokerStrategyOptions = brokerStrategyExists();
            // The first matching row's saved options, if any, seed the view; with none, attributes
            // stay null and the view loads from the strategy itself.
            if (foundBrokerStrategyOptions != null && foundBrokerStrategyOptions.firstFoundEntry != null) {
                OrderAttributes attributes = null;
                BrokerStrategyOptionsOEBAD optionsOEBAD = (BrokerStrategyOptionsOEBAD) foundBrokerStrategyOptions.firstFoundEntry.getAttribute(BasketConstants.BROKER_STRATEGY_FIELD_OPTIONS);
                if (optionsOEBAD != null) {
                    attributes = (OrderAttributes) optionsOEBAD.getValue();
                }
                createBrokerStrategySettingsPanel(foundBrokerStrategyOptions.destination, foundBrokerStrategyOptions.brokerStrategy, null, attributes, symbolData);
            } else {
                removeBrokerStrategySettingsPanel();
            }
        }
    }

    /**
     * Result of brokerStrategyExists; the first entry is kept so its saved options can be read,
     * while the options text used for matching is not returned.
     */
    private class FoundBrokerStrategyOptions {
        public BasketEntry firstFoundEntry;
        public String destination;
        public String brokerStrategy;
    }

    /**
     * Returns the shared destination and strategy when every selected row whose destination and
     * strategy resolve to a known AlgoStrategy agrees on destination name, strategy name and
     * options text; returns null at the first disagreement or when no row qualifies.
     */
    private FoundBrokerStrategyOptions brokerStrategyExists() {
        BasketEntry firstFoundEntry = null;
        String firstFoundDestination = null;
        String firstFoundStrategy = null;
        String firstFoundStrategyOptions = null;

        boolean allSelectedMatchExactly = true;

        int[] selectedRows = table.getSelectedRows();

        for (int i = 0; i < selectedRows.length && allSelectedMatchExactly; i++) {
            BasketEntry entry = table.getEntryAt(selectedRows[i]);

            if (entry != null) {
                // do we have a destination /broker strategy that is valid?
                DestinationOEBAD destinationAttr = (DestinationOEBAD) entry.getAttribute(BasketConstants.DESTINATION);
                BrokerStrategyOEBAD strategyAttr = (BrokerStrategyOEBAD) entry.getAttribute(BasketConstants.BROKER_STRATEGY);
                BrokerStrategyOptionsOEBAD strategyOptionsOEBAD = (BrokerStrategyOptionsOEBAD) entry.getAttribute(BasketConstants.BROKER_STRATEGY_FIELD_OPTIONS);

                if (destinationAttr != null && strategyAttr != null) {
                    String destName = null;
                    String strategyName = null;
                    OEFieldDestination destField = (OEFieldDestination) destinationAttr.getValue();
                    if (destField != null) {
                        destName = destField.getDestination();
                    }
                    strategyName = (String) strategyAttr.getValue();

                    // only entries with a known algo strategy are compared
                    AlgoStrategy strategy = AlgoStrategyUtil.getAlgoStrategy(destField, strategyName);
                    if (strategy != null) {
                        String strategyOptions = null;
                        if (strategyOptionsOEBAD != null) {
                            // Options are compared by their string form, so rows match only if
                            // their options render the same; a row without options contributes
                            // null.
                            strategyOptions = strategyOptionsOEBAD.toString();
                        }
                        // The first qualifying row is recorded and then compared against itself,
                        // which always passes.
                        if (firstFoundEntry == null) {
                            firstFoundEntry = entry;
                            firstFoundDestination = destName;
                            firstFoundStrategy = strategyName;
                            firstFoundStrategyOptions = strategyOptions;
                        }

                        if (Util.notEqual(firstFoundDestination, destName) ||
                                Util.notEqual(firstFoundStrategy, strategyName) ||
                                Util.notEqual(firstFoundStrategyOptions, strategyOptions)) {
                            allSelectedMatchExactly = false;
                        }
                    }
                }
            }
        }

        FoundBrokerStrategyOptions returnOptions = null;
        if (allSelectedMatchExactly && firstFoundEntry != null) { // make sure the first found entry isn't null
            returnOptions = new FoundBrokerStrategyOptions();
            returnOptions.firstFoundEntry = firstFoundEntry;
            returnOptions.destination = firstFoundDestination;
            returnOptions.brokerStrategy = firstFoundStrategy;
        }

        return returnOptions;
    }

    // BasketTableSelectionChangedListener
    @Override
    public void selectionChanged(ListSelectionEvent e) {
        // Events from a selection still being adjusted are ignored, so only the final selection
        // triggers a rebuild.
        if (!e.getValueIsAdjusting()) {
            findSelectedAction();
        }
    }

    private void updateSelectedEntries() {
        updatingSelectedEntries = true;
        table.stopEditing();
        int[] selectedRows = table.getSelectedRows();
        // Once an explicit Update finds invalid algo parameters, no further rows are written.
        boolean valid = true;
        // Rows written before a row fails validation stay written; the rows after it are not
        // touched.
        for (int i = 0; i < selectedRows.length && valid; i++) {
            BasketEntry entry = table.getEntryAt(selectedRows[i]);
            valid = updateEntryFromEnabledItems(entry);
        }

        // JTable returns selected indices in ascending order, so one contiguous range is
        // refreshed: selecting 2, 5 and 9 refreshes rows 2 through 9.
        if (selectedRows.length > 0) {
            table.fireTableRowsUpdated(selectedRows[0], selectedRows[selectedRows.length - 1]);
        }
        updatingSelectedEntries = false;
    }

    /**
     * Rows with a single-legged action get the panel values written into its first order's
     * attributes; rows without one get a fresh OrderAttributes stored as their
     * BROKER_STRATEGY_FIELD_OPTIONS, replacing any earlier options. Returns false when the algo
     * parameters fail validation.
     */
    private boolean updateEntryFromEnabledItems(BasketEntry entry) {
        boolean valid = true;
        OrderAttributes attributes = null;
        PluginOEBAD actionAttribute = (PluginOEBAD) entry.getAttribute(BasketConstants.SINGLE_ACTION);
        if (actionAttribute != null) {
            // A plugin that is not single-legged is treated like no action, and the row gets fresh
            // attributes below.
            SingleLeggedOrderAction singleLeggedAction = actionAttribute.getValue() instanceof SingleLeggedOrderAction
                    ? (SingleLeggedOrderAction) actionAttribute.getValue() : null;
            if (singleLeggedAction != null) {
                // get the first action
                Iterator<NeoAction> actionIterator = singleLeggedAction.actionIterator();
                if (actionIterator.hasNext()) {
                    OrderAction singleAction = (OrderAction) actionIterator.next();
                    attributes = (OrderAttributes) singleAction.getAttributes();
                    // Values are saved into the object returned by the first order's
                    // getAttributes; no options attribute is stored for such rows.
                    if (currentAlgoStrategyView != null && attributes != null) {
                        valid = appendAlgoParameters(attributes, entry.getSymbolDataBlocking());
                    }
                }
            }
        }

        // Reached for rows with no usable action or whose first order has null attributes; with no
        // view nothing is stored, and on failed validation the row keeps its earlier options.
        if (attributes == null) {
            attributes = new OrderAttributes();
            if (currentAlgoStrategyView != null && attributes != null) {
                valid = appendAlgoParameters(attributes, entry.getSymbolDataBlocking());
                if (valid) {
                    entry.putAttribute(new BrokerStrategyOptionsOEBAD(BasketConstants.BROKER_STRATEGY_FIELD_OPTIONS,
                            attributes));
                }
            }
        }
        return valid;
    }

    public void cleanup() {

    }

    @Override
    public void actionPerformed(ActionEvent e) {
        String command = e.getActionCommand();
        // Validation is switched on only around this one write.
        if (UPDATE_STRING.equals(command)) {
            doValidation = true;
            updateSelectedEntries();
            doValidation = false;
        }
    }

    @Override
    public void entriesUpdated() {
        // Any change to the entries reruns the selection analysis, rebuilding the panel and,
        // outside a running write, rewriting the selected rows.
        findSelectedAction();
    }

    private void initCustomDest(String destinationString) {
        // A null lookup means an ordinary destination.
        CustomDestination customDest = CustomDestinationUtils.findCustomDestination(destinationString);
        isCustomDest = customDest != null;
        if (isCustomDest) {
            customDestName = destinationString;
            customDestParent = customDest.getParentDest();
            customDestStrategy = customDest.getStrategy();
            isCustomDestParamsViewable = customDest.isViewableParams();
        }
    }

    private void updateAlgoStrategyFieldsView(SymbolData sd, String brokerDestination, String brokerStrategy) {
        OEFieldDestination destination = null;
        // The NONE name in any letter case counts as no destination, and an empty or NONE strategy
        // is passed to getAlgoStrategy as null.
        if (brokerDestination != null && !brokerDestination.equalsIgnoreCase(AlgoStrategyNone.NONE_NAME)) {
            destination = AlgoStrategyUtil.getDestination(brokerDestination, sd, false);
        }
        if (brokerStrategy != null && (brokerStrategy.length() == 0 || brokerStrategy.equalsIgnoreCase(AlgoStrategyNone.NONE_NAME))) {
            brokerStrategy = null;
        }

        AlgoStrategy lastAlgoStrategy = currentAlgoStrategy;
        AlgoStrategyView lastAlgoStrategyView = currentAlgoStrategyView;

        String destinationName = null;
        // Custom destinations look up the strategy by their own name, not the parent's, even
        // though the caller has already swapped in the parent destination.
        if (isCustomDest) {
            destinationName = customDestName;
        } else if (destination != null) {
            destinationName = destination.getDestination();
        }
        currentAlgoStrategy = AlgoStrategyUtil.getAlgoStrategy(destinationName, brokerStrategy);
        currentAlgoStrategyView = AlgoStrategyView.getAlgoStrategyView(currentAlgoStrategy);
        if (currentAlgoStrategyView != null) {
            Map<String, Object> customData = new HashMap<String, Object>();
            customData.put("INCLUDE_LOGO_GRAPHIC", Boolean.TRUE);
            customData.put("USE_PRICE_OFFSET_FIELD", Boolean.TRUE);

            // Built as a new-order view with the selection's symbol data and the two flags in
            // customData.
            currentAlgoStrategyView.createAlgoPanel(AlgoStrategyView.ViewType.NEW_ORDER, null, sd, customData);
        }

        // The previous view and strategy are disposed after the replacement is built, whether or
        // not a replacement was found.
        if (lastAlgoStrategyView != null) {
            lastAlgoStrategyView.dispose();
        }
        if (lastAlgoStrategy != null) {
            lastAlgoStrategy.dispose();
        }
    }

    private void loadCustomDestAlgoFields() {
        if (this.currentAlgoStrategyView != null) {
            DataSource userData = UserData.getMasterUser();
            if (userData != null) {
                // the id is the name of the custom destination
                SettingsData settingsData = userData.getSettingsCollection(26).get(customDestName);
                if (settingsData != null) {
                    boolean customParametersMatched = this.currentAlgoStrategyView.loadFrom(settingsData);
                    // When the saved values do not match the view, a warning naming the
                    // destination and strategy is shown and the parameters are made viewable,
                    // which makes adjustDestinationPanel add the panel even for a destination that
                    // hides them.
                    if (!customParametersMatched) {
                        Component parent = SwingUtilities.windowForComponent(this);
                        ConfirmOrderPanel.showOutOfSyncWarning(parent, customDestName, customDestStrategy);
                        isCustomDestParamsViewable = true;
                    }
                }
            }
        }
    }

    /**
     * One shared layout, set whenever the panel is emptied.
     */
    private FormLayout emptyLayout = new FormLayout("default", "default");

    private void adjustDestinationPanel(String brokerDestination, String brokerStrategy, SymbolData symbolData) {
        // Clearing first means a stale algo panel never survives a rebuild that finds no view.
        destinationInfoPanel.removeAll();
        destinationInfoPanel.setLayout(emptyLayout);

        updateAlgoStrategyFieldsView(symbolData, brokerDestination, brokerStrategy);

        // Must run after the view is rebuilt and before the visibility check below, since loading
        // can switch isCustomDestParamsViewable to true.
        if (isCustomDest) {
            loadCustomDestAlgoFields();
        }
        if (currentAlgoStrategyView != null && currentAlgoStrategyView.getAlgoPanel() != null) {
            // A custom destination with hidden parameters gets no panel here, yet the outer panel
            // and Update button still show because a view exists.
            if (!isCustomDest || isCustomDestParamsViewable) {
                destinationInfoPanel.setLayout(new FormLayout("5px:grow, fill:default:grow, 5px:grow", "5px, fill:default:grow, 5px"));
                destinationInfoPanel.add(currentAlgoStrategyView.getAlgoPanel(), "2,2");
            }
            View.changeFontStatic(destinationInfoPanel, defaultFont);
        }
    }

    /**
     * On an explicit Update, panel values are written into the attributes only after they validate.
     * Returns false when they fail validation.
     */
    private boolean appendAlgoParameters(OrderAttributes attributes, SymbolData sd) {
        // With no view or no attributes nothing is written and true is returned.
        if (attributes != null && currentAlgoStrategyView != null) {
            if (doValidation && !validateAlgoStrategyFields(attributes, sd)) {
                return false;
            }
            currentAlgoStrategyView.saveTo(attributes);
        }
        return true;
    }

    private boolean validateAlgoStrategyFields(OrderAttributes attributes, SymbolData sd) {
        boolean valid = true;
        if (currentAlgoStrategyView != null) {
            AlgoLog log = new AlgoLog();
            // TicketBridge wraps the target attributes and symbol data for the strategy's rules;
            // the dialog opens whenever the log has errors, regardless of the returned flag.
            valid = currentAlgoStrategyView.validate(log, new TicketBridge(attributes, sd));

            if (log.hasErrors()) {
                AlgoLogDialog.showLog(SwingUtilities.windowForComponent(this), log);
            }
        }
        return valid;
    }
}
