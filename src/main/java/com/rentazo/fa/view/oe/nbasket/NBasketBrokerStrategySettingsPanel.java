/*
 * Shows the algorithmic strategy parameters for the basket rows selected in the table, and writes
 * edited values back into those rows. Table selection changes and entry updates both call
 * findSelectedAction. It uses either the single-legged order action that every selected row
 * shares, or a destination, strategy and options combination that all qualifying selected rows
 * agree on. The chosen destination and strategy drive the creation of an AlgoStrategyView, which
 * is laid into destinationInfoPanel and loaded from order attributes, from strategy defaults or
 * from saved custom-destination settings. The enclosing frame is resized by the change in
 * preferred height, and the Update button reruns the write-back with validation switched on.
 */
package com.rentazo.fa.view.oe.nbasket;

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
import com.rentazo.fa.view.FontList;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.action.ConfirmOrderPanel;
import com.rentazo.fa.view.oe.algo.AlgoLogDialog;
import com.rentazo.fa.view.oe.algo.AlgoStrategyView;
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
 * Listens to the basket table and to its own Update button, and keeps exactly one current strategy
 * and view in the fields below.
 */
public class NBasketBrokerStrategySettingsPanel extends JPanel implements NBasketTableSelectionChangedListener,
        NBasketEntriesUpdatedListener, ActionListener {
    private static final String TITLE = NBasketFrame.theStringBundle.getString("BBSSP_Title");
    /**
     * Also acts as the Update button's action command, since a JButton with no explicit command
     * reports its label text, and actionPerformed compares against this string.
     */
    private static final String UPDATE_STRING = NBasketFrame.theStringBundle.getString("THEC_Update");
    private static Logger log = LoggerFactory.getLogger("oe.montage.view");
    private static Font defaultFont = FontList.getMasterList().getFont("Basket");

    private NBasketTable table;
    private JButton updateButton = new JButton(UPDATE_STRING);
    /**
     * Holds the strategy's parameter panel; adjustDestinationPanel replaces its contents and
     * layout on every rebuild.
     */
    private JPanel destinationInfoPanel = new JPanel(new BorderLayout());
    /**
     * Titled wrapper around the parameters and the Update button; it is hidden whenever no
     * strategy view applies, so the panel takes up no height.
     */
    private JPanel mainPanel = null;

    // Destination and Strategy 
    private AlgoStrategy currentAlgoStrategy = null;
    /**
     * The view currently shown; updateAlgoStrategyFieldsView disposes the previous view and
     * strategy when it replaces these.
     */
    private AlgoStrategyView currentAlgoStrategyView = null;

    /**
     * For a custom destination, this holds the parent's destination rather than the custom name
     * the row carried, and brokerStrategy holds the custom destination's strategy.
     */
    private String brokerDestination = null;
    private String brokerStrategy = null;

    //todo turn all of this into a custom handler
    private boolean isCustomDest = false;
    /**
     * Set by initCustomDest; when a later destination is not custom, only isCustomDest is reset
     * and these keep their old values.
     */
    private boolean isCustomDestParamsViewable = true;
    private String customDestName = "";
    private String customDestStrategy = "";
    private OEFieldDestination customDestParent = null;

    /**
     * True only while the Update button handler runs, so validation and its error dialog happen
     * for explicit updates but not for selection-driven write-backs.
     */
    private boolean doValidation = false;
    /**
     * Set while updateSelectedEntries runs, so createBrokerStrategySettingsPanel does not start a
     * nested write-back.
     */
    private boolean updatingSelectedEntries = false;

    /**
     * Listeners are registered last, after the layout and table are in place; with a null table
     * only the Update button listener is added.
     */
    public NBasketBrokerStrategySettingsPanel(NBasketTable table) {
        super(new BorderLayout());
        initLayout();
        this.table = table;
        setupListeners();
    }

    /**
     * Puts the Update button east of the parameter area; the titled panel starts hidden until a
     * strategy view is found.
     */
    private void initLayout() {
        destinationInfoPanel = new JPanel(new BorderLayout());

        JPanel buttonPanel = new JPanel(new FormLayout("default", "center:default:grow"));
        buttonPanel.add(updateButton, "1,1");
        updateButton.setName("nbasket.button.update");

        mainPanel = new JPanel(new BorderLayout());
        mainPanel.setBorder(ViewUtil.getTitleBorder(TITLE));
        mainPanel.add(buttonPanel, BorderLayout.EAST);
        mainPanel.add(destinationInfoPanel, BorderLayout.CENTER);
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

    /**
     * Reads destination and strategy from the first inner action of a single-legged order action.
     * The panel is hidden when the action is another kind, has no inner action, or either
     * attribute is missing or empty.
     */
    private void createBrokerStrategySettingsPanel(NeoPlugin foundAction) {
        boolean setBrokerPanel = false;
        if (foundAction instanceof SingleLeggedOrderAction) {

            SingleLeggedOrderAction singleLeggedAction = (SingleLeggedOrderAction) foundAction;

            Iterator<NeoAction> actionIterator = singleLeggedAction.actionIterator();
            if (actionIterator.hasNext()) {
                OrderAction singleAction = (OrderAction) actionIterator.next();
                OrderAttributes attributes = (OrderAttributes) singleAction.getAttributes();

                // Get destination (42) and strategy (106) so we have enough information to create the panel
                StringAttribute brokerDestAttribute = (StringAttribute) attributes.getAttribute(42);
                StringAttribute brokerStrategyAttribute = (StringAttribute) attributes.getAttribute(106);
                if (brokerDestAttribute != null && brokerStrategyAttribute != null) {
                    String brokerDestString = brokerDestAttribute.getString();
                    String brokerStrategyString = brokerStrategyAttribute.getString();
                    if (brokerDestString != null && brokerStrategyString != null &&
                            brokerDestString.length() > 0 && brokerStrategyString.length() > 0) {
                        // Null attributes make the overload read them from singleAction itself.
                        createBrokerStrategySettingsPanel(brokerDestString, brokerStrategyString, singleAction, null, null);
                        setBrokerPanel = true;
                    }
                }
            }
        } else {
            // TODO : what if found action is not a SingleLeggedOrderAction
            log.error("Basket action was not a SingleLeggedOrderAction.");
        }

        if (!setBrokerPanel) {
            removeBrokerStrategySettingsPanel();
        }
    }

    /**
     * Rebuilds the view for the destination and strategy, then fills it from the given attributes
     * if they are non-empty, otherwise from singleAction's attributes, or from the strategy's own
     * defaults when there is no action at all.
     */
    private void createBrokerStrategySettingsPanel(String destination,
                                                   String strategy,
                                                   OrderAction singleAction,
                                                   OrderAttributes attributes,
                                                   SymbolData symbolData) {

        initCustomDest(destination);
        // A custom destination name is swapped for its parent's destination and its configured
        // strategy; in that case the incoming strategy is ignored.
        if (isCustomDest) {
            destination = customDestParent.getDestination();
            strategy = customDestStrategy;
        }

        brokerDestination = destination;
        brokerStrategy = strategy;

        // Preferred height is measured before and after the rebuild so the frame changes by
        // exactly the difference; for example, growing from 40 to 220 pixels makes the frame 180
        // pixels taller.
        Dimension prefBefore = getPreferredSize();

        adjustDestinationPanel(brokerDestination, brokerStrategy, symbolData);

        if (currentAlgoStrategyView != null) {

            mainPanel.setVisible(true);

            if (singleAction != null && (attributes == null || attributes.size() == 0)) {

                attributes = (OrderAttributes) singleAction.getAttributes();
            } else if (singleAction == null && (attributes == null || attributes.size() == 0)) {

                // There is no order to read from, so the view takes the strategy's default values.
                currentAlgoStrategyView.loadFromStrategy();
            }

            if (attributes != null && attributes.size() > 0) {
                currentAlgoStrategyView.loadFrom(attributes);
            }
        } else {
            mainPanel.setVisible(false);
        }

        // Children were swapped while the panel may already be on screen, so layout and painting
        // must be redone for the new view to appear.
        destinationInfoPanel.invalidate();
        mainPanel.revalidate();
        mainPanel.repaint();

        Dimension prefAfter = getPreferredSize();
        reSizeParent(prefAfter.height - prefBefore.height);

        // Writes the freshly loaded view back into the selected rows, except when this rebuild
        // happens during updateSelectedEntries.
        if (!updatingSelectedEntries) {
            updateSelectedEntries();
        }
    }

    /**
     * Hides the panel rather than discarding it, so the last strategy view stays held until a new
     * one replaces it; the frame shrinks by the lost height.
     */
    private void removeBrokerStrategySettingsPanel() {
        Dimension prefBefore = getPreferredSize();
        mainPanel.setVisible(false);
        Dimension prefAfter = getPreferredSize();
        reSizeParent(prefAfter.height - prefBefore.height);
    }

    /**
     * Changes only the height of the enclosing frame, and a negative value shrinks it; nothing
     * happens when the panel is not inside an ILFrame.
     */
    private void reSizeParent(int adjustHeight) {

        ILFrame ilFrame = View.getParentILFrame(this);
        if (ilFrame != null) {
            Container basketFrame = ilFrame.getFrame();
            Dimension currentSize = basketFrame.getSize();
            currentSize.height += adjustHeight;
            basketFrame.setSize(currentSize);
        }
    }

    /**
     * Chooses what feeds the panel: one plugin action shared by name across all selected rows,
     * otherwise a match found by brokerStrategyExists, otherwise nothing, and the panel is hidden.
     */
    private void findSelectedAction() {
        boolean atLeastOneRowMissingAction = false;
        NeoPlugin foundAction = null;

        int[] selectedRows = table.getSelectedRows();
        SymbolData symbolData = null;
        // Stops at the first row whose action is missing or named differently from the first one
        // found; rows the table returns as null are skipped.
        for (int i = 0; i < selectedRows.length && !atLeastOneRowMissingAction; i++) {

            BasketEntry entry = table.getEntryAt(selectedRows[i]);
            if (entry != null) {
                PluginOEBAD actionAttribute = (PluginOEBAD) entry.getAttribute(BasketConstants.SINGLE_ACTION);
                // Symbol data ends up coming from the last row visited, and it is used only on the
                // fallback path below.
                symbolData = entry.getSymbolDataBlocking();
                if (actionAttribute != null) {
                    NeoPlugin plugin = (NeoPlugin) actionAttribute.getValue();
                    if (plugin != null) {
                        if (foundAction == null) {
                            foundAction = plugin;
                        } else {
                            String pluginName = plugin.getName();
                            String foundActionName = foundAction.getName();
                            // For example, rows with actions named A, A, B end the loop at the
                            // third row and send control to the fallback.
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

        // got back an action for the selected entries
        if (!atLeastOneRowMissingAction && foundAction != null) {
            createBrokerStrategySettingsPanel(foundAction);

        } else {

            // TODO : is there a destination/strategy in common

            FoundBrokerStrategyOptions foundBrokerStrategyOptions = brokerStrategyExists();
            // Options stored on the first matching row seed the view; if there are none,
            // attributes stay null and the strategy defaults are loaded instead.
            if (foundBrokerStrategyOptions != null && foundBrokerStrategyOptions.firstFoundEntry != null) {

                OrderAttributes attributes = null;
                BrokerStrategyOptionsOEBAD optionsOEBAD = (BrokerStrategyOptionsOEBAD) foundBrokerStrategyOptions.firstFoundEntry.getAttribute(BasketConstants.BROKER_STRATEGY_FIELD_OPTIONS);
                if (optionsOEBAD != null) {
                    attributes = (OrderAttributes) optionsOEBAD.getValue();
                }

                createBrokerStrategySettingsPanel(foundBrokerStrategyOptions.destination,
                        foundBrokerStrategyOptions.brokerStrategy,
                        null,
                        attributes,
                        symbolData);

            } else {
                removeBrokerStrategySettingsPanel();
            }
        }
    }

    /**
     * Result of brokerStrategyExists, built only when all qualifying rows agree.
     */
    private class FoundBrokerStrategyOptions {
        public BasketEntry firstFoundEntry;
        public String destination;
        public String brokerStrategy;
    }

    /**
     * Returns the shared destination and strategy of the selected rows, or null when they differ
     * or no row qualifies. A row qualifies only when it has both destination and strategy
     * attributes and they resolve to an AlgoStrategy. Options are compared by their string form,
     * so rows with the same strategy but different saved options do not match.
     */
    private FoundBrokerStrategyOptions brokerStrategyExists() {
        FoundBrokerStrategyOptions returnOptions;
        BasketEntry firstFoundEntry = null;
        String firstFoundDestination = null;
        String firstFoundStrategy = null;
        String firstFoundStrategyOptions = null;

        boolean allSelectedMatchExactly = true;
        int[] selectedRows = table.getSelectedRows();
        for (int i = 0; i < selectedRows.length && allSelectedMatchExactly; i++) {
            BasketEntry entry = table.getEntryAt(selectedRows[i]);
            if (entry != null) {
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
                    AlgoStrategy strategy = AlgoStrategyUtil.getAlgoStrategy(destField, strategyName);

                    // Rows that resolve to no strategy are ignored rather than counted as a
                    // mismatch, so a selection of one algo row and one plain row still yields the
                    // algo row's settings.
                    if (strategy != null) {
                        String strategyOptions = null;
                        if (strategyOptionsOEBAD != null) {
                            strategyOptions = strategyOptionsOEBAD.toString();
                        }

                        // The first qualifying row always compares equal to itself, so a mismatch
                        // can only come from a later row.
                        if (firstFoundEntry == null) {
                            firstFoundEntry = entry;
                            firstFoundDestination = destName;
                            firstFoundStrategy = strategyName;
                            firstFoundStrategyOptions = strategyOptions;
                        }

                        // Check if we have the same destination/strategy/options
                        if (Util.notEqual(firstFoundDestination, destName) ||
                                Util.notEqual(firstFoundStrategy, strategyName) ||
                                Util.notEqual(firstFoundStrategyOptions, strategyOptions)) {
                            allSelectedMatchExactly = false;
                        }
                    }
                }
            }
        }

        returnOptions = null;
        if (allSelectedMatchExactly && firstFoundEntry != null) {
            returnOptions = new FoundBrokerStrategyOptions();
            returnOptions.firstFoundEntry = firstFoundEntry;
            returnOptions.destination = firstFoundDestination;
            returnOptions.brokerStrategy = firstFoundStrategy;
        }

        return returnOptions;
    }

    /* Select Changed Listener */
    public void selectionChanged(ListSelectionEvent e) {
        // TODO: should refactor this so we do the fireTableRowsUpdated in the NBasketTable.selectionChanged()
        // This will reduced the number of firetablerowsupdated called when there are multi-selects (only fires one time)
        if (!e.getValueIsAdjusting()) {
            // Reacts only once the selection gesture has settled, so dragging across rows does not
            // rebuild the panel for every intermediate selection.
            findSelectedAction();
        }
    }

    /**
     * Pushes the current view's values into the selected rows in order and stops at the first row
     * that fails validation, leaving earlier rows updated. It then refreshes the range from the
     * first to the last entry of the selected-row array.
     */
    private void updateSelectedEntries() {
        updatingSelectedEntries = true;
        table.stopEditing();

        int[] selectedRows = table.getSelectedRows();
        for (int i = 0; i < selectedRows.length; i++) {
            BasketEntry entry = table.getEntryAt(selectedRows[i]);
            if (!updateEntryFromEnabledItems(entry)) {
                break;
            }
        }

        if (selectedRows.length > 0) {
            table.fireTableRowsUpdated(selectedRows[0], selectedRows[selectedRows.length - 1]);
        }
        updatingSelectedEntries = false;
    }

    /**
     * Saves the view into the attributes taken from the row's single-legged order action when one
     * with an inner action exists. Otherwise the values go into a new OrderAttributes stored on
     * the row as its broker strategy field options. Returns false only when validation ran and
     * failed.
     */
    private boolean updateEntryFromEnabledItems(BasketEntry entry) {
        boolean valid = true;
        OrderAttributes attributes = null;
        PluginOEBAD actionAttribute = (PluginOEBAD) entry.getAttribute(BasketConstants.SINGLE_ACTION);
        if (actionAttribute != null) {
            SingleLeggedOrderAction singleLeggedAction = actionAttribute.getValue() instanceof SingleLeggedOrderAction
                    ? (SingleLeggedOrderAction) actionAttribute.getValue() : null;
            if (singleLeggedAction != null) {
                Iterator<NeoAction> actionIterator = singleLeggedAction.actionIterator();
                if (actionIterator.hasNext()) {
                    OrderAction singleAction = (OrderAction) actionIterator.next();
                    // This is moderately expensive but we don't care when its used by the update button
                    // when this is used for updating the entry for processing it can be expensive
                    attributes = (OrderAttributes) singleAction.getAttributes();

                    // Apply the Algo settings to order
                    if (currentAlgoStrategyView != null && attributes != null) {
                        valid = appendAlgoParameters(attributes, entry.getSymbolDataBlocking());
                    }
                }
            }
        }

        // If we don't have any attributes to put settings in then output them in a new attributes object as a generic field options attr
        if (attributes == null) {
            attributes = new OrderAttributes();
            if (currentAlgoStrategyView != null && attributes != null) {
                valid = appendAlgoParameters(attributes, entry.getSymbolDataBlocking());
                if (valid) {
                    // Stored only on success, so a failed validation leaves the row's previous
                    // options in place.
                    entry.putAttribute(new BrokerStrategyOptionsOEBAD(BasketConstants.BROKER_STRATEGY_FIELD_OPTIONS, attributes));
                }
            }
        }
        return valid;
    }

    public void cleanup() {
    }

    /* Action Listener */
    public void actionPerformed(ActionEvent e) {
        String command = e.getActionCommand();
        if (UPDATE_STRING.equals(command)) {
            // Validation is switched on just around this write-back, so errors are shown and the
            // loop stops at the first invalid row.
            doValidation = true;

            updateSelectedEntries();

            doValidation = false;
        }
    }

    public void entriesUpdated() {
        // Row contents changed, so the panel is rebuilt from the selection, which in turn writes
        // the view back unless a write-back is already running.
        findSelectedAction();
    }

    // Destinations related methods

    private void initCustomDest(String destinationString) {

        // A match marks the destination as custom and copies its parent, strategy and viewability;
        // no match only clears isCustomDest.
        CustomDestination customDest = CustomDestinationUtils.findCustomDestination(destinationString);

        isCustomDest = customDest != null;
        if (isCustomDest) {
            customDestName = destinationString;
            customDestParent = customDest.getParentDest();
            customDestStrategy = customDest.getStrategy();
            isCustomDestParamsViewable = customDest.isViewableParams();
        }
    }


    /**
     * Builds a new strategy and view, then disposes the previous pair. The NONE name in any case,
     * and also an empty strategy, count as no value. For a custom destination, the custom name
     * rather than the resolved parent is used to look up the strategy.
     */
    private void updateAlgoStrategyFieldsView(SymbolData sd, String brokerDestination, String brokerStrategy) {

        OEFieldDestination destination = null;
        if (brokerDestination != null && !brokerDestination.equalsIgnoreCase(AlgoStrategyNone.NONE_NAME)) {
            destination = AlgoStrategyUtil.getDestination(brokerDestination, sd, false);
        }

        if (brokerStrategy != null && (brokerStrategy.length() == 0 || brokerStrategy.equalsIgnoreCase(AlgoStrategyNone.NONE_NAME))) {
            brokerStrategy = null;
        }

        AlgoStrategy lastAlgoStrategy = currentAlgoStrategy;
        AlgoStrategyView lastAlgoStrategyView = currentAlgoStrategyView;

        String destinationName = null;
        if (isCustomDest) {
            destinationName = customDestName;
        } else if (destination != null) {
            destinationName = destination.getDestination();
        }

        currentAlgoStrategy = AlgoStrategyUtil.getAlgoStrategy(destinationName, brokerStrategy);
        currentAlgoStrategyView = AlgoStrategyView.getAlgoStrategyView(currentAlgoStrategy);
        // The view is null when no strategy applies, and createBrokerStrategySettingsPanel then
        // hides the panel.
        if (currentAlgoStrategyView != null) {
            Map<String, Object> customData = new HashMap<String, Object>();
            customData.put("INCLUDE_LOGO_GRAPHIC", Boolean.TRUE);
            customData.put("USE_PRICE_OFFSET_FIELD", Boolean.TRUE);
            currentAlgoStrategyView.createAlgoPanel(AlgoStrategyView.ViewType.NEW_ORDER, null, sd, customData);
        }

        if (lastAlgoStrategyView != null) {
            lastAlgoStrategyView.dispose();
        }
        if (lastAlgoStrategy != null) {
            lastAlgoStrategy.dispose();
        }
    }

    /**
     * Overlays the user's saved settings for this custom destination onto the new view. When they
     * do not match the view's parameters, a warning names the destination and strategy, and the
     * parameters are made viewable.
     */
    private void loadCustomDestAlgoFields() {

        if (currentAlgoStrategyView != null) {
            DataSource userData = UserData.getMasterUser();
            if (userData != null) {
                // 26 selects the custom destination settings collection
                SettingsData settingsData = userData.getSettingsCollection(26).get(customDestName);
                if (settingsData != null) {
                    boolean customParametersMatched = currentAlgoStrategyView.loadFrom(settingsData);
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
     * Placeholder layout used whenever the panel is emptied; it is replaced by a padded layout
     * when a view is shown.
     */
    private FormLayout emptyLayout = new FormLayout("default", "default");

    /**
     * Clears the panel and builds the view. The view is added with 5px padding only when the
     * destination is not custom or its parameters are viewable; otherwise the panel stays empty
     * while the view still holds the values that are saved to rows.
     */
    private void adjustDestinationPanel(String brokerDestination, String brokerStrategy, SymbolData symbolData) {
        destinationInfoPanel.removeAll();
        destinationInfoPanel.setLayout(emptyLayout);

        updateAlgoStrategyFieldsView(symbolData, brokerDestination, brokerStrategy);

        if (isCustomDest) {
            loadCustomDestAlgoFields();
        }

        if (currentAlgoStrategyView != null && currentAlgoStrategyView.getAlgoPanel() != null) {
            if (!isCustomDest || isCustomDestParamsViewable) {
                FormLayout customLayout = new FormLayout("5px:grow, fill:default:grow, 5px:grow", "5px, fill:default:grow, 5px");
                destinationInfoPanel.setLayout(customLayout);
                destinationInfoPanel.add(currentAlgoStrategyView.getAlgoPanel(), "2,2");
            }

            View.changeFontStatic(destinationInfoPanel, defaultFont);
        }
    }


    /**
     * Saves the view into the attributes, validating first only while doValidation is set; it
     * returns false only for a failed validation, and in that case nothing is saved.
     */
    private boolean appendAlgoParameters(OrderAttributes attributes, SymbolData sd) {
        if (attributes != null && currentAlgoStrategyView != null) {
            if (doValidation && !validateAlgoStrategyFields(attributes, sd)) {
                // Invalid parameters are not saved, and the remaining selected entries are left as they are.
                return false;
            }
            currentAlgoStrategyView.saveTo(attributes);
        }
        return true;
    }

    /**
     * Validates against the order attributes and symbol data through a TicketBridge and shows any
     * logged errors in a dialog; it returns true when there is no view.
     */
    private boolean validateAlgoStrategyFields(OrderAttributes attributes, SymbolData sd) {
        boolean valid = true;

        if (currentAlgoStrategyView != null) {
            AlgoLog log = new AlgoLog();

            valid = currentAlgoStrategyView.validate(log, new TicketBridge(attributes, sd));

            if (log.hasErrors()) {
                AlgoLogDialog.showLog(SwingUtilities.windowForComponent(this), log);
            }
        }

        return valid;
    }
}
