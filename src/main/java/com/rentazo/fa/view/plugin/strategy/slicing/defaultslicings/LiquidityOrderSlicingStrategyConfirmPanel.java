/*
 * Shows and edits the settings of a liquidity-sliced order inside an order confirmation panel,
 * then writes them back onto the confirming action. updatePanelFromSlicing reads a slicing
 * plugin's attributes and the action's attributes into the spinners and check boxes. Along the way
 * it turns the action's price and price operator into an offset from a live reference price.
 * updateSlicingFromPanel later copies the edited values onto the action's attributes and detaches
 * the panel's listeners. While visible, the panel listens to the host panel's size, price and
 * apply controls, and to override events for multi-leg hosts, so size and price edits there reach
 * the share limits and offset spinner.
 */
package com.rentazo.fa.view.plugin.strategy.slicing.defaultslicings;

import com.rentazo.fa.data.PriceAD;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.USNumberFormatUtil;
import com.rentazo.fa.data.attribute.DoubleAttribute;
import com.rentazo.fa.data.attribute.IntegerAttribute;
import com.rentazo.fa.data.attribute.StringAttribute;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.data.plugin.action.NeoAction;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.ImageBundle;
import com.rentazo.fa.resources.lang.LiquiditySlicingLangBundle;
import com.rentazo.fa.view.FontList;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.NumberSpinner;
import com.rentazo.fa.view.PriceIncrementEditor;
import com.rentazo.fa.view.SizeIncrementEditor;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.action.BrokerConfirmOrderPanel;
import com.rentazo.fa.view.action.ConfirmOrderPanel;
import com.rentazo.fa.view.action.ConfirmOverridePanel;
import com.rentazo.fa.view.action.MultiLegConfirmPanel;
import com.rentazo.fa.view.action.MultiOrderEditListener;
import com.rentazo.fa.view.action.OrderLegInfo;
import com.rentazo.fa.view.action.OverrideValueEvent;
import com.rentazo.fa.view.action.PriceTypes;
import com.rentazo.fa.view.plugin.PluginDisplayTag;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.net.URL;
import java.util.ResourceBundle;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Acts as the ItemListener for the two optional price check boxes; the display order required by
 * PluginDisplayTag is fixed at 0.
 */
public class LiquidityOrderSlicingStrategyConfirmPanel extends JPanel implements ItemListener, PluginDisplayTag {

    /**
     * Every label text below is looked up once, at class initialization; a key missing from the
     * bundle makes getString throw MissingResourceException, so the class fails to load.
     */
    private static final ResourceBundle theStringBundle = ResourceBundle.getBundle(LiquiditySlicingLangBundle.class.
            getName());

    private static final String PRICE_INFORMATIONAL_STRING =
            theStringBundle.getString("LOSSCP_PriceInformationLabel");
    private static final String MIN_SHARES_LABEL = theStringBundle.getString("LOSSCP_MinSharesLabel");
    private static final String MAX_SHARES_LABEL = theStringBundle.getString("LOSSCP_MaxSharesLabel");

    private static final String MAX_DELAY_LABEL = theStringBundle.getString("LOSSCP_MaxDelayLabel");
    private static final String MIN_DELAY_LABEL = theStringBundle.getString("LOSSCP_MinDelayLabel");

    private static final String OPTIONAL_LABEL = theStringBundle.getString("LOSSCP_OptionalLabel");
    private static final String MIN_PRICE_LABEL = theStringBundle.getString("LOSSCP_MinPriceLabel");
    private static final String MAX_PRICE_LABEL = theStringBundle.getString("LOSSCP_MaxPriceLabel");

    private static final String MMBID_SUB_LABEL = theStringBundle.getString("LOSSCP_MMBID_Substitution");
    private static final String MMASK_SUB_LABEL = theStringBundle.getString("LOSSCP_MMASK_Substitution");
    private static final String MARKET_TIME_AWAY_LABEL = theStringBundle.getString("LOSSCP_MarketTimeAwayLable");
    private static final String MARKET_OFFSET_AWAY_LABEL = theStringBundle.getString("LOSSCP_MarketOffsetAwayLable");
    /**
     * Lower bound, in minutes, for marketTimeAwaySpinner; updateSlicingFromPanel multiplies the
     * minutes by 60 before storing them.
     */
    private static final double MARKET_AWAY_MINIMUM = 1.0;

    /**
     * Number of decimal places kept by Util.round when the min, max and offset prices are written
     * as text.
     */
    private final static int ROUNDING_PRECISION = 4;
    /**
     * Codes of the price operator attribute read in convertToPriceOffset; each selects how the
     * action's operand turns into an additive offset from the reference price.
     */
    private final static int PRICE_ADD = 0;
    private final static int PRICE_SUB = 1;
    private final static int PRICE_MUL = 2;
    private final static int PRICE_DIV = 3;

    /**
     * Bold form of the default font, used only for the title of the optional price border.
     */
    private static final Font frameFont = FontList.getDefaultFont().deriveFont(Font.BOLD);
    /**
     * Package-visible so the listener classes below can adjust them; steps of 100 shares and 5 for
     * delays are set in addComponents.
     */
    final SizeIncrementEditor minShareSizeSpinner = new SizeIncrementEditor(5);
    final SizeIncrementEditor maxShareSizeSpinner = new SizeIncrementEditor(5);
    final SizeIncrementEditor minDelaySpinner = new SizeIncrementEditor(3);
    final SizeIncrementEditor maxDelaySpinner = new SizeIncrementEditor(3);
    /**
     * Optional price bounds: each is enabled only while its check box is selected, and only a
     * selected bound is written back in updateSlicingFromPanel.
     */
    final PriceIncrementEditor minPriceSpinner = new PriceIncrementEditor(0.0, false, 0.01, false);
    final PriceIncrementEditor maxPriceSpinner = new PriceIncrementEditor(0.0, false, 0.01, false);
    /**
     * Market-away time in minutes; floored at MARKET_AWAY_MINIMUM and converted to seconds on
     * write.
     */
    private final SizeIncrementEditor marketTimeAwaySpinner = new SizeIncrementEditor(3);
    /**
     * Offset-from-market limit, floored at 0.0 in addComponents and stored as attribute 276
     * without rounding.
     */
    private final PriceIncrementEditor offsetFromMarketSpinner =
            new PriceIncrementEditor(0.0, false, 0.01, true);
    private final JCheckBox minPriceCheckBox = new JCheckBox();
    private final JCheckBox maxPriceCheckBox = new JCheckBox();
    private final JLabel minPriceLabel = new JLabel(MIN_PRICE_LABEL);
    private final JLabel maxPriceLabel = new JLabel(MAX_PRICE_LABEL);

    /**
     * One instance serves all seven internal spinners and tells them apart by identity, so
     * registration in setupListeners and removal in shutdownListeners must stay paired.
     */
    private final SpinnerValuesListener spinnerValuesListener = new SpinnerValuesListener();
    /**
     * Attached to the host panel's order size and price spinners only while this panel is visible.
     */
    private final ConfirmOrderPanelSpinnerValuesListener cop_spinnerValuesListener =
            new ConfirmOrderPanelSpinnerValuesListener();
    /**
     * Attached to the host's apply button only while this panel is visible.
     */
    private final ConfirmOrderPanelButtonListener cop_buttonListener = new ConfirmOrderPanelButtonListener();

    /**
     * Host confirmation panel; its size, price and apply components are borrowed while this panel
     * is shown and handed back in their saved enabled state when it is hidden.
     */
    final ConfirmOrderPanel cop;
    /**
     * Set by setVisible(true) and cleared to null on hide; the listeners compare event sources
     * against these references, so events from a hidden panel's host controls no longer match.
     */
    JComponent cop_orderSizeComponent;
    private JComponent cop_orderPriceComponent;
    JComponent cop_applyComponent;
    JComponent cop_applyOrderPriceComponent;
    // enabled states of the order price components before this panel disabled them
    private boolean cop_orderPriceEnabled;
    private boolean cop_applyOrderPriceEnabled;

    /**
     * Built by updatePanelFromSlicing from the slicing's fixed and percentage share limits; every
     * later host size change is passed through them to refill the min and max share spinners, so
     * they must exist before any size event arrives.
     */
    LesserValueCalculator minSharesCalculator;
    LesserValueCalculator maxSharesCalculator;
    /**
     * Hold the stored min and max price offsets; the shown bound is each calculator's result for
     * the current reference price.
     */
    private PriceOffsetCalculator minPriceCalculator;
    private PriceOffsetCalculator maxPriceCalculator;

    /**
     * Reference price type selector; choosing a type rewrites originalActionData's price type
     * through tradeTypeActionListener.
     */
    private PriceTypes tradeTypeFieldCombo;

    /**
     * Forwards combo selections to tradeTypeActionPerformed; registered in setupListeners and
     * removed in shutdownListeners.
     */
    private final transient ActionListener tradeTypeActionListener = new ActionListener() {
        public void actionPerformed(final ActionEvent evt) {
            tradeTypeActionPerformed();
        }
    };
    /**
     * Offset of the order price from the reference price chosen in tradeTypeFieldCombo; this
     * value, rounded, is what updateSlicingFromPanel stores as attribute 266.
     */
    PriceIncrementEditor marketOffsetSpinner;
    /**
     * Last computed offset, written by convertToPriceOffset and by both updateOffsetSpinnerValue
     * methods.
     */
    private double priceOffset;


    /**
     * Created only when the host exposes a ConfirmOverridePanel broadcaster; null otherwise and
     * after shutdownListeners.
     */
    private OverrideValueChangedEventListener cop_overrideValueChangedEventListener;


    /**
     * Action being confirmed; the multi-leg paths use it to look up the matching order leg.
     */
    NeoAction confirmingAction;

    /**
     * Snapshot of the symbol data and current reference price type; null until
     * updatePanelFromSlicing runs, yet most price conversions dereference it.
     */
    private OriginalActionData originalActionData;
    private PriceTypeMismatchPanel priceTypeMismatchPanel;

    /**
     * Starts hidden: a JPanel is visible by default, so this setVisible(false) runs the hide
     * branch while the borrowed host component fields are still null.
     */
    public LiquidityOrderSlicingStrategyConfirmPanel(final ConfirmOrderPanel cop) {
        this.cop = cop;
        this.setVisible(false);
        addComponents();
        setupListeners();
    }

    /**
     * Stacks three rows vertically: the reference price type and offset; share limits, delays and
     * optional price bounds side by side; then the market-away settings. Sizes are capped at
     * minimum sizes so the BoxLayouts do not stretch the spinners.
     */
    private void addComponents() {
        final JPanel topPanel = new JPanel();
        topPanel.setLayout(new BoxLayout(topPanel, BoxLayout.LINE_AXIS));
        final JLabel priceInformation = new JLabel(PRICE_INFORMATIONAL_STRING);
        tradeTypeFieldCombo = new PriceTypes(0);
        // Created here rather than at declaration; setupListeners registers a listener on it, so
        // addComponents must run first, as the constructor does.
        marketOffsetSpinner = new PriceIncrementEditor(0.0, false, 0.01, true);

        marketOffsetSpinner.setMaximumSize(marketOffsetSpinner.getMinimumSize());
        topPanel.add(priceInformation);
        topPanel.add(Box.createRigidArea(new Dimension(5, 0)));
        topPanel.add(tradeTypeFieldCombo);
        tradeTypeFieldCombo.setMaximumSize(tradeTypeFieldCombo.getMinimumSize());
        topPanel.add(Box.createRigidArea(new Dimension(5, 0)));
        topPanel.add(marketOffsetSpinner);
        marketOffsetSpinner.setMaximumSize(marketOffsetSpinner.getMinimumSize());
        topPanel.add(Box.createHorizontalGlue());

        final JLabel minSharesLabel = new JLabel(MIN_SHARES_LABEL);
        // Share limits step by 100 per spinner click and delays by 5.
        minShareSizeSpinner.setIncrement(100);
        minShareSizeSpinner.setMaximumSize(minShareSizeSpinner.getMinimumSize());
        final JLabel maxSharesLabel = new JLabel(MAX_SHARES_LABEL);
        maxShareSizeSpinner.setIncrement(100);
        maxShareSizeSpinner.setMaximumSize(maxShareSizeSpinner.getMinimumSize());

        final JLabel minDelayLabel = new JLabel(MIN_DELAY_LABEL);
        minDelaySpinner.setIncrement(5);
        minDelaySpinner.setMaximumSize(minDelaySpinner.getMinimumSize());
        final JLabel maxDelayLabel = new JLabel(MAX_DELAY_LABEL);
        maxDelaySpinner.setIncrement(5);
        maxDelaySpinner.setMaximumSize(maxDelaySpinner.getMinimumSize());

        // Two-row grids keep the min label level with the min spinner and the max label level with
        // the max spinner.
        final JPanel sharesLabelPanel = new JPanel(new GridLayout(2, 1));
        sharesLabelPanel.add(minSharesLabel);
        sharesLabelPanel.add(maxSharesLabel);

        final JPanel sharesSpinnerPanel = new JPanel(new GridLayout(2, 1));
        sharesSpinnerPanel.add(minShareSizeSpinner);
        sharesSpinnerPanel.add(maxShareSizeSpinner);

        // Match the label height to the spinner height.
        Dimension spinnerSize = minShareSizeSpinner.getMinimumSize();
        // GridLayout's minimum size follows its largest cell, so raising the first label to the
        // spinner's height makes the label column as tall as the spinner column, keeping each
        // label beside its spinner once both panels are capped at minimum size.
        Dimension labelSize = minSharesLabel.getMinimumSize();
        labelSize.height = spinnerSize.height;
        minSharesLabel.setMinimumSize(labelSize);

        // Capping maximum at minimum stops midPanel's horizontal BoxLayout from stretching the
        // grids.
        sharesLabelPanel.setMaximumSize(sharesLabelPanel.getMinimumSize());
        sharesSpinnerPanel.setMaximumSize(sharesSpinnerPanel.getMinimumSize());

        // Same pairing and height matching as the share grids, applied to the delay spinners.
        final JPanel delayLabelPanel = new JPanel(new GridLayout(2, 1));
        delayLabelPanel.add(minDelayLabel);
        delayLabelPanel.add(maxDelayLabel);

        final JPanel delaySpinnerPanel = new JPanel(new GridLayout(2, 1));
        delaySpinnerPanel.add(minDelaySpinner);
        delaySpinnerPanel.add(maxDelaySpinner);

        // Match the label height to the spinner height.
        spinnerSize = minDelaySpinner.getMinimumSize();
        labelSize = minDelayLabel.getMinimumSize();
        labelSize.height = spinnerSize.height;
        minDelayLabel.setMinimumSize(labelSize);

        delayLabelPanel.setMaximumSize(delayLabelPanel.getMinimumSize());
        delaySpinnerPanel.setMaximumSize(delaySpinnerPanel.getMinimumSize());

        // The titled etched border groups the mismatch banner and both optional price bounds.
        final JPanel pricePanel = new JPanel();
        pricePanel.setLayout(new BoxLayout(pricePanel, BoxLayout.Y_AXIS));
        final TitledBorder priceBorder =
                new TitledBorder(new EtchedBorder(), OPTIONAL_LABEL, TitledBorder.DEFAULT_JUSTIFICATION,
                        TitledBorder.TOP, frameFont);
        pricePanel.setBorder(priceBorder);

        // Keeps the price spinners at their minimum size inside the horizontal bound rows.
        minPriceSpinner.setMaximumSize(minPriceSpinner.getMinimumSize());
        maxPriceSpinner.setMaximumSize(maxPriceSpinner.getMinimumSize());

        // Set these two labels to the max size of the two
        int priceLabelWidth = minPriceLabel.getMinimumSize().width;
        // Both labels get the wider of the two widths so the min and max price spinners line up in
        // one column; widths 60 and 72, for example, give both labels 72.
        if (maxPriceLabel.getMinimumSize().width > priceLabelWidth) {
            priceLabelWidth = maxPriceLabel.getMinimumSize().width;
        }
        // The height comes from the min label; only the width is widened before the size is
        // applied to both labels.
        final Dimension priceLabelDim = minPriceLabel.getMinimumSize();
        priceLabelDim.width = priceLabelWidth;
        minPriceLabel.setMaximumSize(priceLabelDim);
        maxPriceLabel.setMaximumSize(priceLabelDim);
        minPriceLabel.setPreferredSize(priceLabelDim);
        maxPriceLabel.setPreferredSize(priceLabelDim);

        // Upper Price panel
        final JPanel upperPricePanel = new JPanel();
        upperPricePanel.setLayout(new BoxLayout(upperPricePanel, BoxLayout.X_AXIS));
        upperPricePanel.add(minPriceCheckBox);
        upperPricePanel.add(minPriceLabel);
        upperPricePanel.add(minPriceSpinner);

        // Lower Price panel
        final JPanel lowerPricePanel = new JPanel();
        lowerPricePanel.setLayout(new BoxLayout(lowerPricePanel, BoxLayout.X_AXIS));
        lowerPricePanel.add(maxPriceCheckBox);
        lowerPricePanel.add(maxPriceLabel);
        lowerPricePanel.add(maxPriceSpinner);

        // Hidden until updatePanelFromSlicing replaces a market maker bid or ask type with plain
        // bid or ask.
        priceTypeMismatchPanel = new PriceTypeMismatchPanel();

        pricePanel.add(priceTypeMismatchPanel);
        priceTypeMismatchPanel.setVisible(false);

        pricePanel.add(upperPricePanel);
        pricePanel.add(lowerPricePanel);
        pricePanel.add(Box.createHorizontalGlue());

        // Left-aligned flow rows keep each market-away label right next to its spinner.
        final JPanel marketTimeAwayPanel = new JPanel();
        marketTimeAwayPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        final JLabel marketTimeAwayMessageLabel = new JLabel(MARKET_TIME_AWAY_LABEL);
        marketTimeAwaySpinner.setIncrement(1);
        marketTimeAwaySpinner.setMaximumSize(marketTimeAwaySpinner.getMinimumSize());
        // The market-away time cannot be set below one minute.
        marketTimeAwaySpinner.setMinimum(MARKET_AWAY_MINIMUM);
        marketTimeAwayPanel.add(marketTimeAwayMessageLabel);
        marketTimeAwayPanel.add(marketTimeAwaySpinner);

        final JPanel offsetFromMarketPanel = new JPanel();
        offsetFromMarketPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        final JLabel offsetFromMarketMessageLabel = new JLabel(MARKET_OFFSET_AWAY_LABEL);
        offsetFromMarketSpinner.setMaximumSize(offsetFromMarketSpinner.getMinimumSize());
        offsetFromMarketSpinner.setMinimum(0.0);
        offsetFromMarketPanel.add(offsetFromMarketMessageLabel);
        offsetFromMarketPanel.add(offsetFromMarketSpinner);

        final JPanel marketPanel = new JPanel();
        marketPanel.setLayout(new BoxLayout(marketPanel, BoxLayout.X_AXIS));
        marketPanel.add(marketTimeAwayPanel, "North");
        marketPanel.add(offsetFromMarketPanel, "South");

        final JPanel midPanel = new JPanel();
        midPanel.setLayout(new BoxLayout(midPanel, BoxLayout.X_AXIS));
        midPanel.add(sharesLabelPanel);
        midPanel.add(sharesSpinnerPanel);
        midPanel.add(Box.createHorizontalGlue());
        midPanel.add(Box.createHorizontalStrut(10)); // fixed width component
        midPanel.add(delayLabelPanel);
        midPanel.add(delaySpinnerPanel);
        midPanel.add(Box.createHorizontalGlue());
        midPanel.add(Box.createHorizontalStrut(10)); // fixed width component
        midPanel.add(pricePanel);
        final JPanel botPanel = new JPanel();
        botPanel.setLayout(new BoxLayout(botPanel, BoxLayout.X_AXIS));
        botPanel.add(marketPanel);

        // Vertical stack of the three rows inside an etched gap border.
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        setBorder(ViewUtil.getEtchedGapBorder());
        add(topPanel);
        add(midPanel);
        add(botPanel);

        // Clearing backgrounds to null makes each child report its parent's background, so a
        // feedback color later set on this panel also shows behind the nested panels.
        setComponentsBackground(this, null);
    }


    /**
     * Recurses depth-first and sets the color on each nested container after its children.
     */
    private void setComponentsBackground(Container container, Color color) {
        for (Component component : container.getComponents()) {
            if (component instanceof Container) {
                setComponentsBackground((Container) component, color);
            } else {
                setBackground(color);
            }
        }
        container.setBackground(color);
    }


    /**
     * Wires the check boxes, seven internal spinners and the reference type combo, then subscribes
     * to the host's override broadcaster only when it is a ConfirmOverridePanel; runs once, from
     * the constructor.
     */
    private void setupListeners() {
        minPriceCheckBox.addItemListener(this);
        maxPriceCheckBox.addItemListener(this);
        minShareSizeSpinner.addChangeListener(spinnerValuesListener);
        maxShareSizeSpinner.addChangeListener(spinnerValuesListener);
        minDelaySpinner.addChangeListener(spinnerValuesListener);
        maxDelaySpinner.addChangeListener(spinnerValuesListener);
        minPriceSpinner.addChangeListener(spinnerValuesListener);
        maxPriceSpinner.addChangeListener(spinnerValuesListener);
        marketOffsetSpinner.addChangeListener(spinnerValuesListener);
        tradeTypeFieldCombo.addActionListener(tradeTypeActionListener);

        // Get the slicing ConfirmOrderPanel override value change broadcaster
        final Object overrideEventBroadcaster = cop.getOverrideValueChangedEventBroadcaster();
        // If the confirm panel has the capability to broadcast this, then listen to it..
        if (overrideEventBroadcaster instanceof ConfirmOverridePanel) {
            final ConfirmOverridePanel confirmOverridePanel = (ConfirmOverridePanel)overrideEventBroadcaster;
            cop_overrideValueChangedEventListener = new OverrideValueChangedEventListener();
            confirmOverridePanel.addChangeListener(cop_overrideValueChangedEventListener);
        }
    }

    /**
     * Counterpart of setupListeners, called at the end of updateSlicingFromPanel; since
     * setupListeners runs only from the constructor, the min/max coupling and override handling
     * stay off for this instance afterwards.
     */
    private void shutdownListeners() {
        minPriceCheckBox.removeItemListener(this);
        maxPriceCheckBox.removeItemListener(this);
        minShareSizeSpinner.removeChangeListener(spinnerValuesListener);
        maxShareSizeSpinner.removeChangeListener(spinnerValuesListener);
        minDelaySpinner.removeChangeListener(spinnerValuesListener);
        maxDelaySpinner.removeChangeListener(spinnerValuesListener);
        minPriceSpinner.removeChangeListener(spinnerValuesListener);
        maxPriceSpinner.removeChangeListener(spinnerValuesListener);
        marketOffsetSpinner.removeChangeListener(spinnerValuesListener);
        tradeTypeFieldCombo.removeActionListener(tradeTypeActionListener);

        // Get the slicing ConfirmOrderPanel override value change broadcaster
        final Object overrideEventBroadcaster = cop.getOverrideValueChangedEventBroadcaster();
        // If the confirm panel can broadcast this, stop listening to it
        if (overrideEventBroadcaster instanceof ConfirmOverridePanel) {
            final ConfirmOverridePanel confirmOverridePanel = (ConfirmOverridePanel)overrideEventBroadcaster;
            // Skips removal when no override listener was added or an earlier call already removed
            // it.
            if (cop_overrideValueChangedEventListener != null) {
                confirmOverridePanel.removeChangeListener(cop_overrideValueChangedEventListener);
                cop_overrideValueChangedEventListener = null;
            }
        }
    }

    /**
     * Set the visibility of this panel. If this panel is being hidden, it will also do necessary
     * tear down and remove listeners from any shared objects. If this panel is being shown, it will
     * set up the necessary listeners on outside objects so that values can be connected back to this panel.
     *
     * @param visible <code>true</code> if visible, <code>false</code> to hide
     */
    public void setVisible(final boolean visible) {
        // Only a real change of visibility runs the attach or detach branch, so repeated calls
        // never add host listeners twice or restore enabled states from a stale snapshot.
        if (visible != isVisible()) {

            super.setVisible(visible);
            if (visible) {
                // Host components are fetched again on every show, so whatever the host currently
                // returns is what gets borrowed.
                cop_orderSizeComponent = cop.getOrderSizeComponent();
                cop_orderPriceComponent = cop.getOrderPriceComponent();

                // A host whose size component is not a JSpinner gets no size sync from this panel.
                if (cop_orderSizeComponent instanceof JSpinner) {
                    ((JSpinner)cop_orderSizeComponent).addChangeListener(cop_spinnerValuesListener);
                }

                if (cop_orderPriceComponent instanceof JSpinner) {
                    // Seeds the offset from the host's current order price; this dereferences
                    // originalActionData, so updatePanelFromSlicing must have run before the panel
                    // is shown. The cast expects the host price spinner to be a
                    // PriceIncrementEditor.
                    updateOffsetSpinnerValue(((PriceIncrementEditor)cop_orderPriceComponent).getDouble());
                    // Saves the enabled state for the hide branch before locking the host price,
                    // since while shown the offset spinner here sets the price.
                    cop_orderPriceEnabled = cop_orderPriceComponent.isEnabled();
                    cop_orderPriceComponent.setEnabled(false);
                    ((JSpinner)cop_orderPriceComponent).addChangeListener(cop_spinnerValuesListener);
                }

                // Multi-leg hosts have a separate price spinner, which is locked the same way.
                if (cop instanceof MultiLegConfirmPanel) {
                    final MultiLegConfirmPanel mcop = (MultiLegConfirmPanel)cop;
                    mcop.setEnablePriceSpinner(false);
                }

                // Apply clicks make ConfirmOrderPanelButtonListener resync the share limits and
                // offset from the host's apply components.
                cop_applyComponent = cop.getApplyComponent();
                if (cop_applyComponent instanceof JButton) {
                    ((JButton)cop_applyComponent).addActionListener(cop_buttonListener);
                }

                // Only the enabled state of the apply-price component is saved and changed; no
                // listener is attached to it.
                cop_applyOrderPriceComponent = cop.getOrderPriceApplyComponent();
                if (cop_applyOrderPriceComponent != null) {
                    cop_applyOrderPriceEnabled = cop_applyOrderPriceComponent.isEnabled();
                    cop_applyOrderPriceComponent.setEnabled(false);
                }
            } else {
                // Reverses the show branch: removes the host listeners and restores the enabled
                // states saved when the panel was shown.
                if (cop_orderSizeComponent instanceof JSpinner) {
                    ((JSpinner)cop_orderSizeComponent).removeChangeListener(cop_spinnerValuesListener);
                }

                if (cop_orderPriceComponent instanceof JSpinner) {
                    cop_orderPriceComponent.setEnabled(cop_orderPriceEnabled);
                    ((JSpinner)cop_orderPriceComponent).removeChangeListener(cop_spinnerValuesListener);
                }

                // Multi-leg hosts get back the order price component's saved state, as no separate
                // state was saved for their price spinner.
                if (cop instanceof MultiLegConfirmPanel) {
                    ((MultiLegConfirmPanel)cop).setEnablePriceSpinner(cop_orderPriceEnabled);
                }

                if (cop_applyOrderPriceComponent != null) {
                    cop_applyOrderPriceComponent.setEnabled(cop_applyOrderPriceEnabled);
                }

                if (cop_applyComponent instanceof JButton) {
                    ((JButton)cop_applyComponent).removeActionListener(cop_buttonListener);
                }

                // Clearing these makes the listeners' identity checks fail while hidden;
                // cop_applyOrderPriceComponent is not cleared, so the override listener still
                // disables it after hiding.
                cop_orderSizeComponent = null;
                cop_orderPriceComponent = null;
                cop_applyComponent = null;
            }
        }
    }

    /**
     * Falls back to a fixed base when symbolData is null; in updatePanelFromSlicing getPrice
     * already throws for null symbol data before this is reached.
     */
    private int getDisplayPriceBase(SymbolData symbolData) {
        int returnPriceBase = 22;
        if (symbolData != null) {
            returnPriceBase = symbolData.getDisplayPriceBase();
        }
        return returnPriceBase;
    }

    /**
     * Returns -1 as the server base when no symbol data is given.
     */
    private int getServerPriceBase(SymbolData symbolData) {
        int returnPriceBase = -1;
        if (symbolData != null) {
            returnPriceBase = symbolData.getServerPriceBase();
        }
        return returnPriceBase;
    }

    /**
     * Fills every control from the slicing and action attributes. A null slicing or a slicing
     * without attributes changes nothing; confirmingAction must be non-null, since its attributes
     * are read before that check.
     */
    public void updatePanelFromSlicing(final NeoPlugin slicing, final NeoAction confirmingAction,
            final SymbolData symbolData) {
        if (slicing != null) {
            this.confirmingAction = confirmingAction;
            final OrderAttributes attributes = (OrderAttributes)slicing.getAttributes();
            final OrderAttributes actionAttributes = (OrderAttributes)confirmingAction.getAttributes();
            if (attributes != null) {
                // get the shares per order values from the slicing
                final StringAttribute minSharesPerOrder = (StringAttribute)attributes.get(268);
                final StringAttribute minSharesPerOrderPercent =
                        (StringAttribute)attributes.get(273);
                // The four share-limit attributes are read without null checks, so the slicing
                // must supply them; unparsable text becomes 0 through parseInt.
                final int minShareSize = parseInt(minSharesPerOrder.getString());
                final int minSharesPercent = parseInt(minSharesPerOrderPercent.getString());
                // Keeps the fixed and percentage limits so later order size changes can refill the
                // spinner without rereading the slicing.
                minSharesCalculator = new LesserValueCalculator(minShareSize, minSharesPercent);

                final IntegerAttribute shareSizeAtt = (IntegerAttribute)actionAttributes.get(22);
                // A missing share attribute is logged and treated as an order size of 0.
                int orderShareSize = 0;
                if (shareSizeAtt != null) {
                    orderShareSize = shareSizeAtt.getInteger();
                } else {
                    System.err.println("Error: Action has no iOE_SHARES attribute");
                }
                minShareSizeSpinner.setValue(minSharesCalculator.getLesserValueAsString(orderShareSize));

                final StringAttribute maxSharesPerOrder = (StringAttribute)attributes.get(267);
                final StringAttribute maxSharesPerOrderPercent =
                        (StringAttribute)attributes.get(272);
                final int maxShareSize = parseInt(maxSharesPerOrder.getString());
                final int maxSharesPercent = parseInt(maxSharesPerOrderPercent.getString());
                maxSharesCalculator = new LesserValueCalculator(maxShareSize, maxSharesPercent);
                maxShareSizeSpinner.setValue(maxSharesCalculator.getLesserValueAsString(orderShareSize));

                // get the optional price values from the slicing
                final IntegerAttribute minPriceType = (IntegerAttribute)attributes.get(65340);
                // If the min price attribute is not null, check off the 'Optional Price' box.
                if (minPriceType != null) {
                    // A present min price type marks the bound as in use; its offset defaults to
                    // 0.0 when the offset attribute is absent.
                    final DoubleAttribute minPriceOffset =
                            (DoubleAttribute)attributes.get(65341);
                    double minPriceOffsetValue = 0.0;
                    if (minPriceOffset != null) {
                        minPriceOffsetValue = minPriceOffset.getDouble();
                    }
                    minPriceCalculator = new PriceOffsetCalculator(minPriceOffsetValue);

                    // Reference price for the stored type; getPrice throws NullPointerException
                    // when symbolData is null.
                    final double minPrice = getPrice(minPriceType.getInteger(), symbolData);
                    minPriceSpinner.setValue(minPriceCalculator.getPriceOffsetAsString(minPrice),
                            getServerPriceBase(symbolData), getDisplayPriceBase(symbolData));
                    minPriceLabel.setEnabled(true);
                    minPriceSpinner.setEnabled(true);
                    minPriceCheckBox.setSelected(true);
                } else { // otherwise uncheck ...
                    // An unused bound still gets a value, the price of type 65285 with a zero
                    // offset, so ticking its box later starts from that price rather than 0.
                    minPriceCalculator = new PriceOffsetCalculator(0.0);
                    minPriceLabel.setEnabled(false);
                    minPriceSpinner.setEnabled(false);
                    minPriceCheckBox.setSelected(false);
                    final double disabledMinPrice = getPrice(65285, symbolData);
                    minPriceSpinner.setValue(minPriceCalculator.getPriceOffsetAsString(disabledMinPrice),
                            getServerPriceBase(symbolData), getDisplayPriceBase(symbolData));
                }

                // Same handling as the min bound, read from attributes 65338 and 65339.
                final IntegerAttribute maxPriceType = (IntegerAttribute)attributes.get(65338);
                if (maxPriceType != null) {
                    final DoubleAttribute maxPriceOffset =
                            (DoubleAttribute)attributes.get(65339);
                    double maxPriceOffsetValue = 0.0;
                    if (maxPriceOffset != null) {
                        maxPriceOffsetValue = maxPriceOffset.getDouble();
                    }
                    maxPriceCalculator = new PriceOffsetCalculator(maxPriceOffsetValue);

                    final double maxPrice = getPrice(maxPriceType.getInteger(), symbolData);
                    maxPriceSpinner.setValue(maxPriceCalculator.getPriceOffsetAsString(maxPrice),
                            getServerPriceBase(symbolData), getDisplayPriceBase(symbolData));
                    maxPriceLabel.setEnabled(true);
                    maxPriceSpinner.setEnabled(true);
                    maxPriceCheckBox.setSelected(true);

                } else { // otherwise uncheck ...
                    maxPriceCalculator = new PriceOffsetCalculator(0.0);
                    maxPriceLabel.setEnabled(false);
                    maxPriceSpinner.setEnabled(false);
                    maxPriceCheckBox.setSelected(false);
                    final double disabledMaxPrice = getPrice(65285, symbolData);
                    maxPriceSpinner.setValue(maxPriceCalculator.getPriceOffsetAsString(disabledMaxPrice),
                            getServerPriceBase(symbolData), getDisplayPriceBase(symbolData));
                }

                // get the delay values from the slicing and set them into the delay spinners
                final StringAttribute minDelaySeconds = (StringAttribute)attributes.get(274);
                // Delay texts go straight into the spinners; a missing attribute leaves the
                // previous value in place.
                if (minDelaySeconds != null) {
                    if (minDelaySpinner != null) {
                        minDelaySpinner.setValue(minDelaySeconds.getString());
                    }
                }
                final StringAttribute maxDelaySeconds = (StringAttribute)attributes.get(269);
                if (maxDelaySeconds != null) {
                    if (maxDelaySpinner != null) {
                        maxDelaySpinner.setValue(maxDelaySeconds.getString());
                    }
                }

                // get the market away time from the slicing and set it into the spinner
                int marketTimeAway = 1; // default to one minute
                final StringAttribute marketTimeAwayAttr =
                        (StringAttribute)attributes.get(275);
                if (marketTimeAwayAttr != null) {
                    if (marketTimeAwaySpinner != null) {
                        try {
                            // Stored seconds become whole minutes by integer division, so 120
                            // gives 2 and 90 gives 1; values under 60 are kept as they are. A
                            // parse failure is printed and the default of 1 is used.
                            marketTimeAway = USNumberFormatUtil.parseInt(marketTimeAwayAttr.getString());
                            // turn this into minutes
                            if (marketTimeAway >= 60.0) {
                                marketTimeAway = marketTimeAway / 60;
                            }
                        } catch (NumberFormatException e) {
                            StringOut.printException(e);
                        }
                    }
                }
                // Set even when the attribute is missing, resetting the spinner to the one-minute
                // default.
                marketTimeAwaySpinner.setValue(Integer.valueOf(marketTimeAway));

                // get the market offset away from the slicing and set it into the spinner
                final StringAttribute offsetFromMarketAttr =
                        (StringAttribute)attributes.get(276);
                if (offsetFromMarketAttr != null) {
                    if (offsetFromMarketSpinner != null) {
                        offsetFromMarketSpinner.setValue(offsetFromMarketAttr.getString());
                    }
                }

                // do the slicings color ...
                final IntegerAttribute feedbackColorAttr =
                        (IntegerAttribute)attributes.get(65343);

                // Since addComponents cleared the children's backgrounds to null, the nested
                // panels show this feedback color too.
                if (feedbackColorAttr != null) {
                    Color feedbackColor = new Color(feedbackColorAttr.getInteger());
                    setBackground(feedbackColor);
                }

                IntegerAttribute priceTypeAttr = null;

                // Multi-leg hosts take the price type from the leg matching the confirming action
                // rather than from the action's own attributes.
                if (this.cop instanceof MultiLegConfirmPanel) {
                    final MultiLegConfirmPanel mcop = (MultiLegConfirmPanel)this.cop;
                    final OrderLegInfo orderLegInfo = mcop.getOrderLegInfo(confirmingAction);
                    priceTypeAttr = mcop.getRelatedLegAttribute(orderLegInfo);
                } else {
                    // Single-order hosts read the price type from the action's attribute 65328.
                    priceTypeAttr = (IntegerAttribute)actionAttributes.get(65328);
                }

                // market maker bid/ask price types are substituted by plain bid/ask
                int iPriceType = 65285;
                // Without a price type attribute the reference stays 65285, which
                // updateSlicingFromPanel writes as "last".
                if (priceTypeAttr != null) {
                    iPriceType = priceTypeAttr.getInteger();
                    // For example, type 65329 is shown and stored as 65286, written back as "bid",
                    // and the banner shows the substitution text.
                    if (iPriceType == 65329) {
                        iPriceType = 65286;
                        priceTypeMismatchPanel.setInnerLabelText(MMBID_SUB_LABEL);
                        priceTypeMismatchPanel.setVisible(true);
                    } else if (iPriceType == 65330) {
                        iPriceType = 65287;
                        priceTypeMismatchPanel.setInnerLabelText(MMASK_SUB_LABEL);
                        priceTypeMismatchPanel.setVisible(true);
                    }
                }

                // Must be assigned before convertToPriceOffset, whose multiply and divide cases
                // read the symbol data from it.
                originalActionData = new OriginalActionData(symbolData, iPriceType);
                tradeTypeFieldCombo.setPriceType(iPriceType);
                convertToPriceOffset(actionAttributes, iPriceType);

            }
        }
    }

    /**
     * Writes the panel's values onto the confirming action's attributes; the slicing itself is
     * only tested for null. Ends by detaching the panel's listeners.
     */
    public void updateSlicingFromPanel(final NeoPlugin slicing, final NeoAction confirmingAction) {
        if (slicing != null) {
            // When the host is frozen, the spinners' edited text is committed first so the values
            // read below match what is displayed.
            if (cop.isFrozen()) {
                commitEdits();
            }
            // Each value is put under its own numeric attribute id; share limits and delays are
            // written as whole-number text.
            final OrderAttributes actionAttributes = (OrderAttributes)confirmingAction.getAttributes();
            //Set the Minimum Shares Per Order
            final StringAttribute minSharesPerOrder =
                    new StringAttribute(268, Integer.toString(minShareSizeSpinner.getInteger()));
            actionAttributes.put(Integer.valueOf(minSharesPerOrder.getID()), minSharesPerOrder);

            // Set the Maximum Shares Per Order
            final StringAttribute maxSharesPerOrder =
                    new StringAttribute(267, Integer.toString(maxShareSizeSpinner.getInteger()));
            actionAttributes.put(Integer.valueOf(maxSharesPerOrder.getID()), maxSharesPerOrder);

            // Set the minimum price
            if (minPriceCheckBox.isSelected()) {
                // Prices are rounded to ROUNDING_PRECISION decimals and stored as text; an
                // unchecked bound writes nothing.
                final double roundedMinPrice = Util.round(minPriceSpinner.getDouble(), ROUNDING_PRECISION);
                final StringAttribute minPriceValue =
                        new StringAttribute(271, Double.toString(roundedMinPrice));
                actionAttributes.put(Integer.valueOf(minPriceValue.getID()), minPriceValue);
            }

            // Set the maximum price
            if (maxPriceCheckBox.isSelected()) {
                final double roundedMaxPrice = Util.round(maxPriceSpinner.getDouble(), ROUNDING_PRECISION);
                final StringAttribute maxPriceValue =
                        new StringAttribute(270, Double.toString(roundedMaxPrice));
                actionAttributes.put(Integer.valueOf(maxPriceValue.getID()), maxPriceValue);
            }

            // Set the two delay values
            final StringAttribute minDelaySeconds =
                    new StringAttribute(274, Integer.toString(minDelaySpinner.getInteger()));
            // Delays come from the spinners as integers and are written without rounding or unit
            // conversion.
            actionAttributes.put(Integer.valueOf(minDelaySeconds.getID()), minDelaySeconds);
            final StringAttribute maxDelaySeconds =
                    new StringAttribute(269, Integer.toString(maxDelaySpinner.getInteger()));
            actionAttributes.put(Integer.valueOf(maxDelaySeconds.getID()), maxDelaySeconds);

            // Set the order strategy type to liquidity sliced
            actionAttributes.put(Integer.valueOf(321),
                    new StringAttribute(321, "LiquiditySliced"));

            // Set the slicing aggressiveness
            actionAttributes.put(Integer.valueOf(198),
                    new IntegerAttribute(198, 2));

            // Price type, offset and market-away settings are written only after
            // updatePanelFromSlicing has recorded originalActionData; otherwise a stack trace is
            // printed and these attributes are left untouched.
            if (originalActionData != null) {
                String priceTypeStr = "last";
                // Maps the reference type to text: 65286 bid, 65287 ask, 65327 mid, anything else
                // last. Market maker types should already have been substituted, so meeting one
                // prints a stack trace and keeps "last".
                switch (originalActionData.getPriceType()) {
                    case 65286:
                        priceTypeStr = "bid";
                        break;
                    case 65287:
                        priceTypeStr = "ask";
                        break;
                    case 65327:
                        priceTypeStr = "mid";
                        break;
                    case 65329:
                    case 65330:
                        new Exception("Unexpected price type: " +
                                originalActionData.getPriceType()).printStackTrace();
                        break;
                    default:
                        // do nothing ....
                }
                final StringAttribute priceTypeAttr = new StringAttribute(265, priceTypeStr);
                actionAttributes.put(Integer.valueOf(priceTypeAttr.getID()), priceTypeAttr);

                double slicingPriceOffset = 0.0;

                // Only the market offset spinner contributes to the stored offset.
                slicingPriceOffset += marketOffsetSpinner.getPrice();

                slicingPriceOffset = Util.round(slicingPriceOffset, ROUNDING_PRECISION);

                System.out.println("slicingPriceOffset  : " + slicingPriceOffset + " priceTypeStr : " + priceTypeStr);

                final StringAttribute priceOffsetAttr =
                        new StringAttribute(266, Double.toString(slicingPriceOffset));
                actionAttributes.put(Integer.valueOf(priceOffsetAttr.getID()), priceOffsetAttr);

                // Minutes back to seconds, so 3 becomes 180, matching the division done when the
                // panel was filled.
                final int marketTimeAwaySeconds = marketTimeAwaySpinner.getInteger() * 60;
                final StringAttribute marketTimeAwayAtt =
                        new StringAttribute(275, Integer.toString(marketTimeAwaySeconds));
                actionAttributes.put(Integer.valueOf(marketTimeAwayAtt.getID()), marketTimeAwayAtt);

                // The offset-from-market limit is stored as plain double text, without rounding.
                final StringAttribute offsetAwayAtt = new StringAttribute(276,
                        Double.toString(offsetFromMarketSpinner.getDouble()));
                actionAttributes.put(Integer.valueOf(offsetAwayAtt.getID()), offsetAwayAtt);

            } else {
                new Exception("originalActionData is missing.").printStackTrace();
            }
            // After this the panel no longer reacts to its own controls or to host override
            // events.
            shutdownListeners();
        }
    }

    /**
     * Covers all nine internal spinners, including the two market-away ones that have no change
     * listener.
     */
    private void commitEdits() {
        marketOffsetSpinner.commitEditNotEmpty();
        marketTimeAwaySpinner.commitEditNotEmpty();
        maxDelaySpinner.commitEditNotEmpty();
        maxPriceSpinner.commitEditNotEmpty();
        maxShareSizeSpinner.commitEditNotEmpty();
        minDelaySpinner.commitEditNotEmpty();
        minPriceSpinner.commitEditNotEmpty();
        minShareSizeSpinner.commitEditNotEmpty();
        offsetFromMarketSpinner.commitEditNotEmpty();
    }

    /**
     * Turns the action's price operator and operand into an additive offset from the current
     * reference price and shows it in marketOffsetSpinner.
     */
    private void convertToPriceOffset(final OrderAttributes actionAttributes, final int iPriceType) {
        final IntegerAttribute priceOperatorAttr =
                (IntegerAttribute)actionAttributes.get(65281);
        final DoubleAttribute priceOffsetAttr = (DoubleAttribute)actionAttributes.get(61);

        // Reset on each call, so a missing operand means an offset of 0 for add and subtract.
        priceOffset = 0;
        double mathValue = 0;
        if (priceOffsetAttr != null) {
            priceOffset = priceOffsetAttr.getDouble();
            mathValue = priceOffset; // add case
        }

        // A missing or zero operand becomes 1 for multiply and divide, leaving the price unchanged
        // and the offset 0.
        if (mathValue == 0) {
            mathValue = 1;
        }

        // Without an operator attribute the operand is used directly as an additive offset.
        if (priceOperatorAttr != null) {
            double result;
            switch (priceOperatorAttr.getInteger()) {
                case PRICE_ADD:
                    break; // already set
                // Subtract: an operand of 0.05 becomes an offset of -0.05.
                case PRICE_SUB:
                    priceOffset = -1 * priceOffset;
                    break;
                // Multiply: with a reference price of 50 and operand 1.02 the price becomes 51, so
                // the offset is 1.0.
                case PRICE_MUL:
                    final double actionPriceValue = getPrice(iPriceType, originalActionData.getSymbolData());
                    result = actionPriceValue * mathValue;
                    priceOffset = result - actionPriceValue;
                    break;
                // Divide: with a reference price of 50 and operand 2 the price becomes 25, so the
                // offset is -25. An unlisted operator code leaves the raw operand as the offset.
                case PRICE_DIV:
                    final double actionPriceValue1 = getPrice(iPriceType, originalActionData.getSymbolData());
                    result = actionPriceValue1 / mathValue;
                    priceOffset = result - actionPriceValue1;
                    break;
            }
        }
        marketOffsetSpinner.setPrice(priceOffset);
    }

    /**
     * This panel's rank among plugin display panels; how the value is ordered is up to the caller.
     */
    public int getPreferredDisplayOrder() {
        return 0;
    }

    /**
     * Looks up the live price for an order price type; unlisted types fall back to the same symbol
     * attribute as 65285. Null symbol data throws NullPointerException.
     */
    private static double getPrice(final int priceType, final SymbolData symbolData) {
        double price = 0.0;
        if (symbolData != null) {
            // map the order price type to the symbol data attribute
            int priceAttribute = 116;
            switch (priceType) {
                case 65285:
                    priceAttribute = 116;
                    break;
                case 65286:
                    priceAttribute = 35;
                    break;
                case 65287:
                    priceAttribute = 34;
                    break;
                case 65327:
                    priceAttribute = 3851;
                    break;
                default:
                    // do nothing
            }
            // The attribute is cast to PriceAD and dereferenced without a check, so the symbol
            // must carry it.
            final PriceAD p_priceAD = (PriceAD)symbolData.getAttribute(priceAttribute);
            price = p_priceAD.getDoubleValue();
        } else {
            throw new NullPointerException("SymbolData is missing");
        }
        return price;
    }


    /**
     * Accepts integer text first, then decimal text truncated toward zero, so "250.9" gives 250;
     * anything else is logged and yields 0.
     */
    private int parseInt(final String numberStr) {
        int intValue = 0;
        try {
            intValue = Util.parseInt(numberStr);
        } catch (NumberFormatException e) {
            // try parsing it as a decimal
            try {
                // The cast truncates the fraction rather than rounding.
                intValue = (int)Util.parseDouble(numberStr);
            }
            catch (final NumberFormatException e1) {
                System.err.println("Unable to parse a number: [" + numberStr + "] " + e1);
                e1.printStackTrace();
            }
        }
        return intValue;
    }

    /**
     * Enables or disables the label and spinner of the bound whose check box changed; the bound's
     * value is kept while disabled.
     */
    public void itemStateChanged(final ItemEvent e) {
        final Object eventSource = e.getSource();
        final boolean isChecked = e.getStateChange() == ItemEvent.SELECTED;

        if (eventSource == minPriceCheckBox) {
            minPriceLabel.setEnabled(isChecked);
            minPriceSpinner.setEnabled(isChecked);
        } else if (eventSource == maxPriceCheckBox) {
            maxPriceLabel.setEnabled(isChecked);
            maxPriceSpinner.setEnabled(isChecked);
        }
    }

    /**
     * Keeps each min/max pair ordered by moving the other end: raising min shares to 800 while max
     * is 500 sets max to 800, and lowering max below min pulls min down. Changes to
     * marketOffsetSpinner go to the no-argument updateOffsetSpinnerValue instead.
     */
    class SpinnerValuesListener implements ChangeListener {
        public void stateChanged(final ChangeEvent e) {
            final NumberSpinner modifiedSpinner = (NumberSpinner)e.getSource();
            // Ignore the state changes fired while a SizeIncrementEditor is committing its edit,
            // otherwise the min and max values would be recalculated endlessly.
            if (modifiedSpinner instanceof SizeIncrementEditor && ((SizeIncrementEditor)modifiedSpinner).isCommitting()) {
                return;
            }
            if (modifiedSpinner == minShareSizeSpinner) {
                // If the adjusted spinner fires a change in turn, its own check finds the pair
                // already ordered, so the adjustment stops after one step.
                if (minShareSizeSpinner.getInteger() > maxShareSizeSpinner.getInteger()) {
                    // make min and max equal
                    maxShareSizeSpinner.setDouble(minShareSizeSpinner.getInteger());
                }
            } else if (modifiedSpinner == maxShareSizeSpinner) {
                if (maxShareSizeSpinner.getInteger() < minShareSizeSpinner.getInteger()) {
                    // make min and max equal
                    minShareSizeSpinner.setDouble(maxShareSizeSpinner.getInteger());
                }
            } else if (modifiedSpinner == minPriceSpinner) {
                // Price bounds are kept ordered even when a bound's check box is clear.
                if (minPriceSpinner.getDouble() > maxPriceSpinner.getDouble()) {
                    // make min and max equal
                    maxPriceSpinner.setPrice(minPriceSpinner.getDouble());
                }
            } else if (modifiedSpinner == maxPriceSpinner) {
                if (maxPriceSpinner.getDouble() < minPriceSpinner.getDouble()) {
                    // make min and max equal
                    minPriceSpinner.setPrice(maxPriceSpinner.getDouble());
                }
            } else if (modifiedSpinner == minDelaySpinner) {
                if (minDelaySpinner.getInteger() > maxDelaySpinner.getInteger()) {
                    // make min and max equal
                    maxDelaySpinner.setDouble(minDelaySpinner.getInteger());
                }
            } else if (modifiedSpinner == maxDelaySpinner) {
                if (maxDelaySpinner.getInteger() < minDelaySpinner.getInteger()) {
                    // make min and max equal
                    minDelaySpinner.setDouble(maxDelaySpinner.getInteger());
                }
            } else if (modifiedSpinner == marketOffsetSpinner) {
                updateOffsetSpinnerValue();
            }
        }
    }

    /**
     * Only changes to the host's order size spinner act here; price spinner changes, including the
     * zeroing done by updateOffsetSpinnerValue(), pass through without effect.
     */
    class ConfirmOrderPanelSpinnerValuesListener implements ChangeListener {
        /* When the order size of an order is changed in the stand-alone panel,
         * then sync the fields by transferring the min and max order size values.
         */
        public void stateChanged(final ChangeEvent e) {
            if (e.getSource() instanceof NumberSpinner) {
                // Size changes on a frozen host are not carried into the share limits.
                if (!cop.isFrozen()) {
                    final NumberSpinner modifiedSpinner = (NumberSpinner)e.getSource();
                    if (modifiedSpinner == cop_orderSizeComponent) {
                        final Object value = modifiedSpinner.getValue();
                        if (value instanceof Number) {
                            // For example, a new order size of 2000 is passed to both calculators,
                            // and their results replace the current min and max shares.
                            final int targetShareSize = ((Number)value).intValue();
                            minShareSizeSpinner.setValue(
                                    minSharesCalculator.getLesserValueAsString(targetShareSize));
                            maxShareSizeSpinner.setValue(
                                    maxSharesCalculator.getLesserValueAsString(targetShareSize));
                        }
                    }
                }
            }
        }
    }

    /**
     * Fires only for the host's apply button; other buttons and other sources are ignored.
     */
    class ConfirmOrderPanelButtonListener implements ActionListener {
        /*
         * When the Apply button is hit on the stand-alone confirm panel, then the order size of an order
         * is potentially changed.  Sync the slicing min and max order size values in here.
         */
        public void actionPerformed(final ActionEvent e) {
            if (e.getSource() instanceof JButton) {
                final JButton aButton = (JButton)e.getSource();
                if (aButton == cop_applyComponent) {
                    // The size is read from the host's separate apply-size component, not from
                    // cop_orderSizeComponent.
                    final JComponent cop_applyOrderSizeComponent = cop.getOrderSizeApplyComponent();
                    if (cop_applyOrderSizeComponent instanceof JSpinner) {
                        final Object value = ((JSpinner)cop_applyOrderSizeComponent).getValue();
                        if (value instanceof Number) {
                            final int targetShareSize = ((Number)value).intValue();
                            minShareSizeSpinner.setValue(
                                    minSharesCalculator.getLesserValueAsString(targetShareSize));
                            maxShareSizeSpinner.setValue(
                                    maxSharesCalculator.getLesserValueAsString(targetShareSize));
                        }
                    }
                    // A numeric apply price becomes a new offset from the reference price, as when
                    // the panel is shown.
                    if (cop_applyOrderPriceComponent instanceof JSpinner) {
                        final Object value = ((JSpinner)cop_applyOrderPriceComponent).getValue();
                        if (value instanceof Number) {
                            updateOffsetSpinnerValue(((Number)value).doubleValue());
                        }
                    }
                }
            }
        }
    }

    /**
     * Registered on the host's override broadcaster in setupListeners and kept until
     * shutdownListeners, whether the panel is visible or not.
     */
    class OverrideValueChangedEventListener implements MultiOrderEditListener {

        /**
         * Detect size and price changes on the slicing order for MLeg.
         *
         * @param event the override value event
         */
        public void overrideValueActionPerformed(final OverrideValueEvent event) {
            // Detect if it was a size change
            if (event.getID() == 3001) {
                // Validate cop and slicing are compatible
                if (cop instanceof MultiLegConfirmPanel) {
                    // Event 3001 refreshes the share limits from the matching leg's order size;
                    // hosts that are not multi-leg ignore it.
                    final MultiLegConfirmPanel mcop = (MultiLegConfirmPanel)cop;
                    // Get orderleg info
                    final OrderLegInfo orderLegInfo = mcop.getOrderLegInfo(confirmingAction);
                    // Update the min and max value of the slicing with the new quantity
                    minShareSizeSpinner.setValue(
                            minSharesCalculator.getLesserValueAsString(orderLegInfo.getOrderSize()));
                    maxShareSizeSpinner.setValue(
                            maxSharesCalculator.getLesserValueAsString(orderLegInfo.getOrderSize()));
                }
            }

            // Detect if it was a price change
            if (event.getID() == 3002) {
                // Event 3002 turns the host's current price into an offset from the reference
                // price.
                if (cop instanceof MultiLegConfirmPanel) {
                    final MultiLegConfirmPanel mcop = (MultiLegConfirmPanel)cop;
                    updateOffsetSpinnerValue(mcop.getPrice());
                }

            }
            // disable the apply price spinner
            if (cop_applyOrderPriceComponent != null) {
                // Runs after every override event, whatever its id.
                cop_applyOrderPriceComponent.setEnabled(false);
            }

        }

        // no implement necessary
        public void setFilter(final int side, final boolean bValue) {
        }
    }

    /**
     * Turns an absolute order price into an offset from the live reference price: a price of 10.25
     * with a reference of 10.00 gives 0.25. Zero, negative or Double.MAX_VALUE prices reset the
     * spinner to 0 and leave priceOffset unchanged. Needs originalActionData to be set.
     */
    private void updateOffsetSpinnerValue(double price) {
        final double actionPriceValue =
                getPrice(originalActionData.getPriceType(), originalActionData.getSymbolData());
        if (price > 0 && price < Double.MAX_VALUE) {
            price = price - actionPriceValue;
            priceOffset = price;
            marketOffsetSpinner.setValue(Double.valueOf(price));
        } else {
            marketOffsetSpinner.setValue(Double.valueOf(0.0));
        }
    }


    /**
     * Records the spinner's offset and zeroes the host's own leg offset (multi-leg) or order price
     * (broker); other host types are left alone. Also reached from tradeTypeActionPerformed.
     */
    void updateOffsetSpinnerValue() {
        if (this.cop instanceof MultiLegConfirmPanel) {
            final MultiLegConfirmPanel mcop = (MultiLegConfirmPanel)this.cop;
            final OrderLegInfo orderLegInfo = mcop.getOrderLegInfo(confirmingAction);
            priceOffset = marketOffsetSpinner.getPrice();
            mcop.changeOrderPriceOffset(orderLegInfo, 0.0);
        }
        if (this.cop instanceof BrokerConfirmOrderPanel) {
            priceOffset = marketOffsetSpinner.getPrice();
            // The host price component is set only while the panel is visible.
            if (cop_orderPriceComponent != null) {
                ((PriceIncrementEditor)cop_orderPriceComponent).setPrice(0.0);
            }
        }

    }

    /**
     * Snapshot used for every reference-price lookup; the price type can change through the trade
     * type combo, while the symbol data stays fixed until the next updatePanelFromSlicing.
     */
    private static class OriginalActionData {
        private SymbolData symbolData;
        private int priceType;

        public OriginalActionData(final SymbolData symbolData, final int priceType) {
            this.symbolData = symbolData;
            this.priceType = priceType;
        }

        public int getPriceType() {
            return priceType;
        }

        public void setPriceType(final int priceType) {
            this.priceType = priceType;
        }

        public SymbolData getSymbolData() {
            return symbolData;
        }
    }

    /**
     * Ignored before updatePanelFromSlicing has run. Switching the type records the new type and
     * zeroes the host price; the offset value itself is not recomputed against the new reference.
     */
    void tradeTypeActionPerformed() {
        if (originalActionData != null) {
            originalActionData.setPriceType(tradeTypeFieldCombo.getPriceType());
            updateOffsetSpinnerValue();
        }
    }

    /**
     * Banner of a text label between two arrow icons, shown above the price bounds when a market
     * maker price type was replaced.
     */
    static class PriceTypeMismatchPanel extends JPanel {
        private static final ResourceHandler resourceHandler = ResourceManager.getResourceHandler(
                ImageBundle.class, IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
        protected JLabel innerLabel;

        public PriceTypeMismatchPanel() {
            setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
            // Both icons are loaded through the shared image bundle handler at size 16 each time a
            // banner is built.
            URL url = resourceHandler.getResource("REDARROWLEFT");
            final Icon leftImageIcon = ImageUtil.loadSVGIcon(url, Integer.valueOf(16));
            url = resourceHandler.getResource("REDARROWFORWARD");
            final Icon rightImageIcon = ImageUtil.loadSVGIcon(url, Integer.valueOf(16));

            add(new JLabel(rightImageIcon));
            innerLabel = new JLabel();
            add(innerLabel);
            add(new JLabel(leftImageIcon));
        }

        public void setInnerLabelText(final String innerLabelText) {
            // Ignored while innerLabel is null.
            if (innerLabel != null) {
                innerLabel.setText(innerLabelText);
            }
        }
    }

}
