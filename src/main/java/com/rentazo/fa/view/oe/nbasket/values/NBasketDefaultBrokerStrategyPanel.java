/*
 * Builds and hosts the algorithmic-strategy parameter panel for the broker destination and
 * strategy chosen for basket entries, then writes the entered parameters back onto entries.
 * createBrokerStrategySettingsPanel resolves a custom destination to its parent destination and
 * stored strategy and swaps in a new strategy and view, disposing the previous pair. It then fills
 * the view from the given order attributes or from defaults, and lays the panel out again.
 * saveToBasketEntry later copies the view's values into the entry's single-action order attributes
 * or into a new broker-strategy-options attribute, validating them and showing any errors in a log
 * dialog. The methods share the current strategy/view pair, the custom-destination fields and the
 * template flag.
 */
package com.rentazo.fa.view.oe.nbasket.values;

import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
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
import com.rentazo.fa.data.oe.basket.BrokerStrategyOptionsOEBAD;
import com.rentazo.fa.data.oe.basket.PluginOEBAD;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.plugin.action.NeoAction;
import com.rentazo.fa.data.plugin.action.OrderAction;
import com.rentazo.fa.data.plugin.action.defaultactions.SingleLeggedOrderAction;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.action.ConfirmOrderPanel;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.algo.AlgoLogDialog;
import com.rentazo.fa.view.oe.algo.AlgoStrategyView;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Settings panel for broker strategy settings.
 */

public class NBasketDefaultBrokerStrategyPanel extends JPanel
{
    /**
     * Font applied to the parameter panel each time it is shown; the constructors that take a font
     * replace the look-and-feel dialog font.
     */
    private Font defaultFont = LAFSettings.getDialogFont();

    /**
     * Shared placeholder layout reinstalled whenever the parameter panel is cleared.
     */
    private FormLayout emptyLayout = new FormLayout("default", "default");
    /**
     * initLayout replaces this panel with one using emptyLayout before adding it.
     */
    private JPanel algoViewPanel = new JPanel(new BorderLayout());

    /**
     * Strategy and view for the last destination/strategy pair; every rebuild swaps both and
     * disposes the old ones.
     */
    private AlgoStrategy currentAlgoStrategy = null;
    private AlgoStrategyView currentAlgoStrategyView = null;

    private String brokerDestination = null;
    private String brokerStrategy = null;

    /**
     * Filled by initCustomDest, which only overwrites the name, parent and strategy for a custom
     * destination; for other destinations they keep the values of an earlier custom destination.
     */
    private boolean isCustomDest = false;
    private boolean isCustomDestParamsViewable = true;
    private String customDestName = "";
    private String customDestStrategy = "";
    private OEFieldDestination customDestParent = null;

    /**
     * When null, the view is built as a template rather than for a specific symbol.
     */
    private SymbolData symbolData = null;

    /**
     * True when the current view was built as a template; appendAlgoParameters then resolves
     * values through the strategy for each entry's symbol.
     */
    private AtomicBoolean isTemplate = new AtomicBoolean(false);

    public NBasketDefaultBrokerStrategyPanel()
    {
        super();
        initLayout();
    }

    public NBasketDefaultBrokerStrategyPanel(Font font)
    {
        this.defaultFont = font;
        initLayout();
    }

    public NBasketDefaultBrokerStrategyPanel(SymbolData symbolData, Font font)
    {
        this.symbolData = symbolData;
        this.defaultFont = font;
        initLayout();
    }

    /**
     * Takes effect only on the next rebuild; the current view keeps its symbol or template mode.
     */
    public void setSymbolData(SymbolData symbolData)
    {
        this.symbolData = symbolData;
    }

    private void initLayout()
    {
        algoViewPanel = new JPanel(emptyLayout);
        algoViewPanel.setBorder(ViewUtil.getEtchedGapBorder());
        setLayout(new FormLayout("fill:default:grow", "fill:default:grow"));
        add(algoViewPanel, "1, 1");
    }

    public void createBrokerStrategySettingsPanel(String destination, String strategy, OrderAttributes attributes)
    {
        // Must run first: it sets isCustomDest and the custom fields that the rest of this method
        // and adjustAlgoViewPanel read.
        initCustomDest(destination);
        if (isCustomDest)
        {
            // A custom destination is displayed with its parent's destination and its own stored
            // strategy, replacing the caller's strategy argument.
            destination = customDestParent.getDestination();
            strategy = customDestStrategy;
        }

        brokerDestination = destination;
        brokerStrategy = strategy;
        adjustAlgoViewPanel(brokerDestination, brokerStrategy);

        if (currentAlgoStrategyView != null)
        {
            // With no attributes the view shows the strategy's defaults, which for a custom
            // destination are first prepared for the symbol; otherwise the attributes are loaded
            // into the strategy and prepared before the view reads them back.
            if (attributes == null || attributes.size() == 0)
            {
                if (currentAlgoStrategy != null && isCustomDest)
                {
                    currentAlgoStrategy.prepareValuesForOrder(symbolData, false);
                }

                currentAlgoStrategyView.loadFromStrategy();
            }
            else
            {
                if (currentAlgoStrategy != null)
                {
                    currentAlgoStrategy.loadFrom(attributes);
                    currentAlgoStrategy.prepareValuesForOrder(symbolData, false);
                }

                currentAlgoStrategyView.loadFromStrategy();
            }
        }

        // The children were replaced, so the panel is invalidated, revalidated and repainted to
        // lay out the new content.
        algoViewPanel.invalidate();
        revalidate();
        repaint();
    }

    private void adjustAlgoViewPanel(String brokerDestination, String brokerStrategy)
    {
        // Each call starts from an empty, hidden panel, which becomes visible only if the new
        // strategy has parameters and its view has a panel.
        algoViewPanel.removeAll();
        algoViewPanel.setLayout(emptyLayout);
        algoViewPanel.setVisible(false);
        updateAlgoStrategyFieldsView(brokerDestination, brokerStrategy);

        // Saved custom-destination parameters are loaded into the freshly built view before
        // visibility is decided.
        if (isCustomDest)
        {
            loadCustomDestAlgoFields();
        }

        if (currentAlgoStrategy != null && currentAlgoStrategy.hasAlgoParameters()
                && currentAlgoStrategyView != null && currentAlgoStrategyView.getAlgoPanel() != null)
        {
            // For a custom destination with non-viewable parameters, the panel is still made
            // visible but holds no parameter view.
            if (!isCustomDest || isCustomDestParamsViewable)
            {
                algoViewPanel.setLayout(new FormLayout("5dlu:grow, fill:default:grow, 5dlu:grow", "5dlu, fill:default:grow, 5dlu"));
                algoViewPanel.add(currentAlgoStrategyView.getAlgoPanel(), "2, 2");
            }

            View.changeFontStatic(algoViewPanel, defaultFont);
            algoViewPanel.setVisible(true);
        }
    }

    private void updateAlgoStrategyFieldsView(String brokerDestination, String brokerStrategy)
    {
        OEFieldDestination destination = null;

        // A "None" destination, in any case, skips the destination lookup and leaves destination
        // null.
        if (brokerDestination != null && !brokerDestination.equalsIgnoreCase(AlgoStrategyNone.NONE_NAME))
            destination = AlgoStrategyUtil.getDestination(brokerDestination, symbolData, false);

        // An empty or "None" strategy is normalised to null before the strategy lookup; a null
        // strategy stays null.
        if (brokerStrategy != null &&
                (brokerStrategy.length() == 0 || brokerStrategy.equalsIgnoreCase(AlgoStrategyNone.NONE_NAME)))
            brokerStrategy = null;

        // The previous pair is held so it is disposed only after its replacement has been created.
        AlgoStrategy lastAlgoStrategy = currentAlgoStrategy;
        AlgoStrategyView lastAlgoStrategyView = currentAlgoStrategyView;

        String destinationName = null;
        // A custom destination looks up its strategy under the custom name rather than the
        // resolved parent destination.
        if (isCustomDest)
        {
            destinationName = customDestName;
        }
        else if (destination != null)
        {
            destinationName = destination.getDestination();
        }

        currentAlgoStrategy = AlgoStrategyUtil.getAlgoStrategy(destinationName, brokerStrategy);
        currentAlgoStrategyView = AlgoStrategyView.getAlgoStrategyView(currentAlgoStrategy);
        if (currentAlgoStrategyView != null)
        {
            // With symbol data the view is a new-order view for that symbol; without it, a
            // template view, and isTemplate records which was built.
            if (symbolData != null)
            {
                currentAlgoStrategyView.setSymbolData(symbolData);
                currentAlgoStrategyView.createAlgoPanel(AlgoStrategyView.ViewType.NEW_ORDER, null, symbolData, null);
                isTemplate.set(false);
            }
            else
            {
                currentAlgoStrategyView.createAlgoPanel(AlgoStrategyView.ViewType.TEMPLATE, null, null, null);
                isTemplate.set(true);
            }
        }

        if (lastAlgoStrategyView != null)
        {
            lastAlgoStrategyView.dispose();
        }

        if (lastAlgoStrategy != null)
        {
            lastAlgoStrategy.dispose();
        }
    }

    /**
     * Loads the saved settings of the custom destination into the current
     * algo view and shows an out-of-sync warning if they don't match.
     */
    private void loadCustomDestAlgoFields()
    {
        if (currentAlgoStrategyView != null)
        {
            DataSource userData = UserData.getMasterUser();
            if (userData != null)
            {
                // Saved settings are keyed by the custom destination name; if none are found the
                // view stays as built.
                SettingsData settingsData = userData.getSettingsCollection(26).get(customDestName);
                if (settingsData != null)
                {
                    boolean customParametersMatched = currentAlgoStrategyView.loadFrom(settingsData);
                    // When the saved parameters no longer match, the user is warned and the
                    // parameters are forced viewable so adjustAlgoViewPanel shows them.
                    if (!customParametersMatched)
                    {
                        Component parent = SwingUtilities.windowForComponent(this);
                        ConfirmOrderPanel.showOutOfSyncWarning(parent, customDestName, customDestStrategy);
                        isCustomDestParamsViewable = true;
                    }
                }
            }
        }
    }

    private void initCustomDest(String destinationString)
    {
        CustomDestination customDest = CustomDestinationUtils.findCustomDestination(destinationString);
        // A non-null lookup marks the destination as custom; otherwise only this flag changes.
        isCustomDest = (customDest != null);
        if (isCustomDest)
        {
            customDestName = destinationString;
            customDestParent = customDest.getParentDest();
            customDestStrategy = customDest.getStrategy();
            isCustomDestParamsViewable = customDest.isViewableParams();
        }
    }

    public void saveToBasketEntry(BasketEntry entry)
    {
        OrderAttributes attributes = null;

        // The casts assume SINGLE_ACTION holds a PluginOEBAD whose value is a
        // SingleLeggedOrderAction and whose first action is an OrderAction; any other types throw
        // ClassCastException.
        PluginOEBAD actionAttribute = (PluginOEBAD) entry.getAttribute(BasketConstants.SINGLE_ACTION);
        if (actionAttribute != null)
        {
            SingleLeggedOrderAction singleLeggedAction = (SingleLeggedOrderAction) actionAttribute.getValue();

            if (singleLeggedAction != null)
            {
                Iterator<NeoAction> actionIterator = singleLeggedAction.actionIterator();

                // Only the first action of the single-legged action receives the parameters.
                if (actionIterator.hasNext())
                {
                    OrderAction singleAction = (OrderAction) actionIterator.next();
                    attributes = (OrderAttributes) singleAction.getAttributes();

                    if (currentAlgoStrategyView != null && attributes != null)
                    {
                        appendAlgoParameters(attributes, entry.getSymbolDataNoWait());
                    }
                }
            }
        }

        // Without action attributes, the parameters go into a fresh OrderAttributes stored as the
        // entry's broker-strategy-options attribute; with no current view nothing is stored.
        if (attributes == null)
        {
            attributes = new OrderAttributes();
            if (currentAlgoStrategyView != null && attributes != null)
            {
                appendAlgoParameters(attributes, entry.getSymbolDataNoWait());
                entry.putAttribute(new BrokerStrategyOptionsOEBAD(BasketConstants.BROKER_STRATEGY_FIELD_OPTIONS, attributes));
            }
        }
    }

    private void appendAlgoParameters(OrderAttributes attributes, SymbolData sd)
    {
        if (attributes != null && currentAlgoStrategyView != null)
        {
            // Values flow from the view into the attributes; for a template view they are then
            // loaded into the strategy, prepared for this entry's symbol and saved back, so values
            // that depend on the symbol are worked out per entry.
            currentAlgoStrategyView.saveTo(attributes);
            if (isTemplate.get())
            {
                currentAlgoStrategy.loadFrom(attributes);
                currentAlgoStrategy.prepareValuesForOrder(sd, false);
                currentAlgoStrategy.saveTo(attributes, sd);
            }

            if (!validateAlgoStrategyFields(attributes, sd))
            {
            }
        }
    }

    /**
     * Returns true when there is no current strategy; otherwise the strategy validates the
     * attributes and symbol through a TicketBridge.
     */
    private boolean validateAlgoStrategyFields(OrderAttributes attributes, SymbolData sd)
    {
        boolean valid = true;
        if (currentAlgoStrategy != null)
        {
            AlgoLog log = new AlgoLog();
            valid = currentAlgoStrategy.validate(log, false, new TicketBridge(attributes, sd));
            // The dialog depends on logged errors rather than on the returned flag, so an invalid
            // result with an empty log shows nothing.
            if (log.hasErrors())
            {
                AlgoLogDialog.showLog(SwingUtilities.windowForComponent(this), log);
            }
        }
        return valid;
    }

}
